// Stand-in for the platform's kd.hr.hbp.business.application.impl.newhismodel.HisModelController: saves, enables/disables and deletes versioned business objects.
package kd.hr.hbp.business.application.impl.newhismodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.domain.model.newhismodel.BatchVersionChangeRespData;
import kd.hr.hbp.business.domain.model.newhismodel.HisBaseBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamListBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.domain.model.newhismodel.enable.HisEnableParamBo;
import kd.hr.hbp.business.domain.service.impl.newhismodel.HisEffDateCommonService;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.constants.newhismodel.EnumHisDataVersionStatus;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;

/**
 * The history model. A business object (boid) has one current row (iscurrentversion true, id = boid) and version
 * rows (iscurrentversion false, own id, boid, bsed..bsled whole days, sourcevid = the version it was derived from,
 * hisversion, datastatus). Live versions of an object never overlap. datastatus: "0" starts after today, "1" covers
 * today, "2" ended before today, "-2" replaced by a version saved with the same start date. The current row holds
 * the values of the version covering today (else the earliest future one, else the latest), with sourcevid = that
 * version's id.
 */
public class HisModelController {
    private static final HisModelController INSTANCE = new HisModelController();

    private static final String TO_BE_EFFECTIVE = EnumHisDataVersionStatus.TO_BE_EFFECTIVE.getStatus();
    private static final String EFFECTING = EnumHisDataVersionStatus.EFFECTING.getStatus();
    private static final String INVALIDED = EnumHisDataVersionStatus.INVALIDED.getStatus();
    private static final String DISCARDED = EnumHisDataVersionStatus.DISCARDED.getStatus();
    private static final List<String> LIVE_STATUSES = Arrays.asList(TO_BE_EFFECTIVE, EFFECTING, INVALIDED);
    private static final Set<String> VERSION_FIELDS = new HashSet<>(Arrays.asList("id", "boid", "iscurrentversion",
            "datastatus", "hisversion", "sourcevid", "bsed", "bsled", "firstbsed"));
    private static final Map<String, String> STORAGE_ENTITIES = new ConcurrentHashMap<>();
    private static final Pattern DIGITS = Pattern.compile("(\\d+)");

    public static HisModelController getInstance() {
        return INSTANCE;
    }

    /**
     * Saves each row as a version of its business object from its bsed (SAVE_VERSION). A row whose id is not a
     * stored row and whose boid is 0 or its own id starts a new object (current row id = that id). A row of an
     * existing object cuts the version it falls into at bsed - 1 and runs to its own bsled, else to the end of
     * that version (2999-12-31 when none); versions it covers wholly become "-2". A row whose id is a live version
     * of the object with the same bsed updates that version in place. Answers the saved version rows, then the
     * current rows of their objects.
     */
    public HisResponse<VersionChangeRespData> hisVersionChange(HisVersionParamBo param) {
        checkOperateType(param.getOperateType());
        return HisResponse.success(saveVersions(param.getEntityNumber(), param.getHisDyns(), null));
    }

    /** hisVersionChange for each group in order; the event id, when given, is set on rows that have none. */
    public HisResponse<BatchVersionChangeRespData> batchHisVersionChange(HisVersionParamListBo param) {
        List<VersionChangeRespData> answers = new ArrayList<>();
        if (param.getListHisVersionParamBo() != null) {
            for (HisVersionParamBo group : param.getListHisVersionParamBo()) {
                checkOperateType(group.getOperateType());
                String entityNumber = group.getEntityNumber() != null ? group.getEntityNumber() : param.getMainEntityNumber();
                answers.add(saveVersions(entityNumber, group.getHisDyns(), param.getEventId()));
            }
        }
        return HisResponse.success(new BatchVersionChangeRespData(answers));
    }

    /** Deletes the business objects: their current rows and all their version rows. */
    public HisResponse<Void> deleteBo(HisBaseBo hisBaseBo) {
        List<Long> boIds = hisBaseBo.getBoIdList();
        if (boIds == null || boIds.isEmpty()) {
            return HisResponse.success(null);
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(storageEntity(hisBaseBo.getEntityNumber()));
        helper.deleteByFilter(new QFilter[]{new QFilter("boid", "in", boIds)});
        helper.deleteByFilter(new QFilter[]{new QFilter("id", "in", boIds)});
        return HisResponse.success(null);
    }

    /**
     * Sets enable ("0" when disabled, else "1") on the business objects from the effect date (today when none):
     * the version covering that date is split there into a new version with the new value (with disabler/
     * disabledate or enabler/enabledate when the entity has them), later versions take the value, and the current
     * row follows.
     */
    public HisResponse<Void> disableOrEnableBo(HisEnableParamBo param) {
        HisBaseBo hisBaseBo = param.getHisBaseBo();
        List<Long> boIds = hisBaseBo.getBoIdList();
        if (boIds == null || boIds.isEmpty()) {
            return HisResponse.success(null);
        }
        String entityNumber = storageEntity(hisBaseBo.getEntityNumber());
        MainEntityType type = versionedType(entityNumber);
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
        Date effectDate = param.getEffectDate() == null ? today() : truncate(param.getEffectDate());
        String enable = param.isDisabled() ? "0" : "1";
        for (Long boId : new LinkedHashSet<>(boIds)) {
            List<DynamicObject> versions = liveVersions(helper, boId);
            DynamicObject current = loadOne(helper, boId);
            if (versions.isEmpty() && current == null) {
                continue;
            }
            List<DynamicObject> later = new ArrayList<>();
            for (DynamicObject version : versions) {
                if (version.getDate("bsed").after(effectDate) && !enable.equals(version.getString("enable"))) {
                    version.set("enable", enable);
                    stampEnable(type, version, param.isDisabled(), version.getDate("bsed"));
                    later.add(version);
                }
            }
            if (!later.isEmpty()) {
                helper.save(later.toArray(new DynamicObject[0]));
            }
            DynamicObject covering = covering(versions, effectDate);
            DynamicObject base = covering != null ? covering : versions.isEmpty() ? current : null;
            if (base != null && !enable.equals(base.getString("enable"))) {
                DynamicObject row = HistoryEntityUtils.copyHisDynamicObjectWithIgnoreKeySet(base,
                        new HashSet<>(Arrays.asList("id", "bsled", "sourcevid")));
                row.set("boid", boId);
                row.set("bsed", effectDate);
                row.set("enable", enable);
                stampEnable(type, row, param.isDisabled(), effectDate);
                saveVersion(type, helper, row, null);
            }
            refresh(type, helper, boId);
        }
        return HisResponse.success(null);
    }

    private VersionChangeRespData saveVersions(String entityNumber, DynamicObject[] rows, Long eventId) {
        if (rows == null || rows.length == 0) {
            return new VersionChangeRespData(new DynamicObject[0]);
        }
        if (entityNumber == null) {
            entityNumber = rows[0].getDynamicObjectType().getName();
        }
        entityNumber = storageEntity(entityNumber);
        MainEntityType type = versionedType(entityNumber);
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
        List<Long> versionIds = new ArrayList<>(rows.length);
        Set<Long> boIds = new LinkedHashSet<>();
        for (DynamicObject row : rows) {
            DynamicObject version = saveVersion(type, helper, row, eventId);
            versionIds.add(version.getLong("id"));
            boIds.add(version.getLong("boid"));
        }
        for (Long boId : boIds) {
            refresh(type, helper, boId);
        }
        List<DynamicObject> answer = new ArrayList<>(versionIds.size() + boIds.size());
        answer.addAll(loadInOrder(helper, versionIds));
        answer.addAll(loadInOrder(helper, new ArrayList<>(boIds)));
        return new VersionChangeRespData(answer.toArray(new DynamicObject[0]));
    }

    /** Writes one version row (and the cuts it makes in the others); answers the row. */
    private DynamicObject saveVersion(MainEntityType type, HRBaseServiceHelper helper, DynamicObject input, Long eventId) {
        long inputId = input.getLong("id");
        long boId = input.getDynamicObjectType().getProperty("boid") != null ? input.getLong("boid") : 0L;
        DynamicObject stored = inputId != 0L ? loadOne(helper, inputId) : null;
        boolean storedIsVersion = stored != null && !stored.getBoolean("iscurrentversion");
        if (boId == 0L) {
            boId = storedIsVersion ? stored.getLong("boid") : inputId;
        }
        if (boId == 0L) {
            boId = newId(type);
        }
        if (inputId == 0L) {
            input.set("id", boId);
        }
        if (input.getDynamicObjectType().getProperty("boid") != null && input.getLong("boid") == 0L) {
            input.set("boid", boId);
        }
        DynamicObject current = stored != null && !storedIsVersion && inputId == boId ? stored : loadOne(helper, boId);
        List<DynamicObject> versions = liveVersions(helper, boId);

        Date bsed = input.getDate("bsed") != null ? truncate(input.getDate("bsed")) : null;
        DynamicObject same = null;
        if (storedIsVersion && stored.getLong("boid") == boId) {
            for (DynamicObject version : versions) {
                if (version.getLong("id") == inputId
                        && (bsed == null || sameDay(version.getDate("bsed"), bsed))) {
                    same = version;
                }
            }
        }
        if (bsed == null) {
            bsed = same != null ? truncate(same.getDate("bsed")) : today();
        }
        Date bsled = input.getDate("bsled") != null ? truncate(input.getDate("bsled")) : null;
        if (bsled != null && bsled.before(bsed)) {
            bsled = null;
        }
        List<DynamicObject> others = new ArrayList<>(versions);
        others.remove(same);
        DynamicObject covering = covering(others, bsed);
        if (bsled == null) {
            if (same != null) {
                bsled = truncate(same.getDate("bsled"));
            } else if (covering != null) {
                bsled = truncate(covering.getDate("bsled"));
            } else {
                DynamicObject next = null;
                for (DynamicObject version : others) {
                    if (version.getDate("bsed").after(bsed) && next == null) {
                        next = version;
                    }
                }
                bsled = next != null ? addDays(next.getDate("bsed"), -1) : date2999();
            }
        }
        DynamicObject before = null;
        for (DynamicObject version : others) {
            if (version.getDate("bsed").before(bsed)) {
                before = version;
            }
        }

        int hisVersion = maxHisVersion(helper, boId);
        List<DynamicObject> toSave = new ArrayList<>();
        for (DynamicObject version : others) {
            Date start = truncate(version.getDate("bsed"));
            Date end = truncate(version.getDate("bsled"));
            if (end.before(bsed) || start.after(bsled)) {
                continue;
            }
            boolean startsInside = !start.before(bsed);
            boolean endsInside = !end.after(bsled);
            if (startsInside && endsInside) {
                version.set("datastatus", DISCARDED);
            } else if (!startsInside && !endsInside) {
                DynamicObject tail = HistoryEntityUtils.copyHisDynamicObjectWithIgnoreKeySet(version,
                        Collections.singleton("id"));
                tail.set("id", newId(type));
                tail.set("bsed", addDays(bsled, 1));
                tail.set("bsled", end);
                tail.set("sourcevid", version.getLong("id"));
                setHisVersion(type, tail, ++hisVersion);
                version.set("bsled", addDays(bsed, -1));
                toSave.add(tail);
            } else if (!startsInside) {
                version.set("bsled", addDays(bsed, -1));
            } else {
                version.set("bsed", addDays(bsled, 1));
            }
            toSave.add(version);
        }

        DynamicObject row = new DynamicObject(type);
        DynamicObject base = same != null ? same : covering != null ? covering : before != null ? before : current;
        if (base != null) {
            HistoryEntityUtils.copyValues(base, row, Collections.emptySet());
        }
        HistoryEntityUtils.copyValues(input, row, VERSION_FIELDS);
        long versionId;
        if (same != null) {
            versionId = same.getLong("id");
        } else if (inputId != 0L && inputId != boId && stored == null) {
            versionId = inputId;
        } else {
            versionId = newId(type);
        }
        row.set("id", versionId);
        row.set("boid", boId);
        row.set("iscurrentversion", Boolean.FALSE);
        row.set("bsed", bsed);
        row.set("bsled", bsled);
        if (same != null) {
            row.set("sourcevid", same.getLong("sourcevid"));
            row.set("hisversion", same.get("hisversion"));
        } else {
            DynamicObject source = covering != null ? covering : before;
            row.set("sourcevid", source != null ? source.getLong("id") : 0L);
            setHisVersion(type, row, ++hisVersion);
        }
        row.set("datastatus", status(bsed, bsled));
        if (eventId != null && eventId != 0L && type.getProperty("eventid") != null && row.getLong("eventid") == 0L) {
            row.set("eventid", eventId);
        }
        toSave.add(row);
        helper.save(toSave.toArray(new DynamicObject[0]));
        if (type.getHisEventEntity() != null) {
            HRBaseServiceHelper events = new HRBaseServiceHelper(type.getHisEventEntity());
            DynamicObject event = events.generateEmptyDynamicObject();
            event.set("vid", versionId);
            event.set("modifier", RequestContext.get().getCurrUserId());
            event.set("modifytime", new Date());
            events.save(new DynamicObject[]{event});
        }
        return row;
    }

    /**
     * Sets datastatus of the object's live versions from today, firstbsed from the earliest, and writes the current
     * row from the version covering today (else the earliest future one, else the latest).
     */
    private void refresh(MainEntityType type, HRBaseServiceHelper helper, long boId) {
        List<DynamicObject> versions = liveVersions(helper, boId);
        if (versions.isEmpty()) {
            return;
        }
        Date firstBsed = truncate(versions.get(0).getDate("bsed"));
        boolean hasFirstBsed = type.getProperty("firstbsed") != null;
        List<DynamicObject> toSave = new ArrayList<>();
        DynamicObject effecting = null;
        DynamicObject future = null;
        for (DynamicObject version : versions) {
            String status = status(version.getDate("bsed"), version.getDate("bsled"));
            boolean changed = !status.equals(version.getString("datastatus"));
            if (changed) {
                version.set("datastatus", status);
            }
            if (hasFirstBsed && !sameDay(firstBsed, version.getDate("firstbsed"))) {
                version.set("firstbsed", firstBsed);
                changed = true;
            }
            if (changed) {
                toSave.add(version);
            }
            if (EFFECTING.equals(status)) {
                effecting = version;
            } else if (TO_BE_EFFECTIVE.equals(status) && future == null) {
                future = version;
            }
        }
        DynamicObject source = effecting != null ? effecting : future != null ? future : versions.get(versions.size() - 1);
        DynamicObject current = new DynamicObject(type);
        HistoryEntityUtils.copyValues(source, current, Collections.emptySet());
        current.set("id", boId);
        current.set("boid", boId);
        current.set("iscurrentversion", Boolean.TRUE);
        current.set("sourcevid", source.getLong("id"));
        if (hasFirstBsed) {
            current.set("firstbsed", firstBsed);
        }
        toSave.add(current);
        helper.save(toSave.toArray(new DynamicObject[0]));
    }

    private static void checkOperateType(String operateType) {
        if (operateType != null && !EnumHisOperateType.SAVE_VERSION.getType().equals(operateType)) {
            throw new IllegalArgumentException("history model: unsupported operate type " + operateType);
        }
    }

    /**
     * The entity to read and write through: among the entities stored in the same table, the one with the most
     * fields (e.g. homs_position_future -> hbpm_positionhr), so that a narrower view never drops the other columns.
     */
    private static String storageEntity(String entityNumber) {
        return STORAGE_ENTITIES.computeIfAbsent(entityNumber, name -> {
            MainEntityType type = MetadataServiceHelper.getDataEntityType(name);
            String widest = name;
            int width = type.getProperties().size();
            for (String other : EntityMetadataCache.allEntityNumbers()) {
                MainEntityType otherType;
                try {
                    otherType = EntityMetadataCache.getDataEntityType(other);
                } catch (RuntimeException e) {
                    continue;
                }
                if (otherType.getAlias().equalsIgnoreCase(type.getAlias()) && otherType.getProperties().size() > width) {
                    widest = other;
                    width = otherType.getProperties().size();
                }
            }
            return widest;
        });
    }

    private static MainEntityType versionedType(String entityNumber) {
        MainEntityType type = MetadataServiceHelper.getDataEntityType(entityNumber);
        for (String field : Arrays.asList("boid", "iscurrentversion", "bsed", "bsled", "datastatus", "sourcevid")) {
            if (type.getProperty(field) == null) {
                throw new IllegalArgumentException("history model: entity " + entityNumber + " has no field " + field);
            }
        }
        return type;
    }

    private static DynamicObject loadOne(HRBaseServiceHelper helper, long id) {
        DynamicObject[] rows = helper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "=", id)});
        return rows == null || rows.length == 0 ? null : rows[0];
    }

    private static List<DynamicObject> loadInOrder(HRBaseServiceHelper helper, List<Long> ids) {
        DynamicObject[] rows = helper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", ids)});
        Map<Long, DynamicObject> byId = new HashMap<>();
        for (DynamicObject row : rows) {
            byId.put(row.getLong("id"), row);
        }
        List<DynamicObject> ordered = new ArrayList<>(ids.size());
        for (Long id : ids) {
            if (byId.containsKey(id)) {
                ordered.add(byId.get(id));
            }
        }
        return ordered;
    }

    /** The object's version rows with datastatus 0, 1 or 2, by bsed. */
    private static List<DynamicObject> liveVersions(HRBaseServiceHelper helper, long boId) {
        DynamicObject[] rows = helper.loadDynamicObjectArray(new QFilter[]{new QFilter("boid", "=", boId),
                new QFilter("iscurrentversion", "=", "0"), new QFilter("datastatus", "in", LIVE_STATUSES)});
        List<DynamicObject> versions = new ArrayList<>(Arrays.asList(rows));
        versions.removeIf(version -> version.getDate("bsed") == null || version.getDate("bsled") == null);
        versions.sort(Comparator.comparing((DynamicObject version) -> version.getDate("bsed"))
                .thenComparing(version -> version.getLong("id")));
        return versions;
    }

    private static DynamicObject covering(List<DynamicObject> versions, Date date) {
        for (DynamicObject version : versions) {
            if (!truncate(version.getDate("bsed")).after(date) && !truncate(version.getDate("bsled")).before(date)) {
                return version;
            }
        }
        return null;
    }

    /** The highest version number among all the object's version rows. */
    private static int maxHisVersion(HRBaseServiceHelper helper, long boId) {
        DynamicObject[] rows = helper.loadDynamicObjectArray(new QFilter[]{new QFilter("boid", "=", boId),
                new QFilter("iscurrentversion", "=", "0")});
        int max = 0;
        for (DynamicObject row : rows) {
            Matcher matcher = DIGITS.matcher(String.valueOf(row.get("hisversion")));
            if (matcher.find()) {
                max = Math.max(max, Integer.parseInt(matcher.group(1)));
            }
        }
        return Math.max(max, rows.length);
    }

    /** hisversion: "V0001", "V0002"... for a text field, the number for a numeric one. */
    private static void setHisVersion(MainEntityType type, DynamicObject row, int number) {
        if (type.getProperty("hisversion") == null) {
            return;
        }
        Class<?> kind = type.getProperty("hisversion").getPropertyType();
        if (kind != null && Number.class.isAssignableFrom(kind) || kind == int.class || kind == long.class) {
            row.set("hisversion", number);
        } else {
            row.set("hisversion", String.format(Locale.ROOT, "V%04d", number));
        }
    }

    private static void stampEnable(MainEntityType type, DynamicObject row, boolean disabled, Date date) {
        String user = disabled ? "disabler" : "enabler";
        String day = disabled ? "disabledate" : "enabledate";
        if (type.getProperty(user) != null) {
            row.set(user, RequestContext.get().getCurrUserId());
        }
        if (type.getProperty(day) != null) {
            row.set(day, date);
        }
    }

    private static String status(Date bsed, Date bsled) {
        Date today = today();
        if (truncate(bsled).before(today)) {
            return INVALIDED;
        }
        return truncate(bsed).after(today) ? TO_BE_EFFECTIVE : EFFECTING;
    }

    private static long newId(MainEntityType type) {
        return ORM.create().genLongIds(type.getName(), 1)[0];
    }

    private static Date date2999() {
        return HisEffDateCommonService.getInstance().getDate2999(null);
    }

    private static Date today() {
        return truncate(new Date());
    }

    private static Date truncate(Date date) {
        return HRDateTimeUtils.truncateDate(date);
    }

    private static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(truncate(date));
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    private static boolean sameDay(Date left, Date right) {
        return left != null && right != null && truncate(left).getTime() == truncate(right).getTime();
    }
}
