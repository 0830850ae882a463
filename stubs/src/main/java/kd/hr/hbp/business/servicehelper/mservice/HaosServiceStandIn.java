// Stand-in for the haos app's services (IHAOSBatchAdminOrgInfoQueryService, IHAOSBatchAdminOrgStructQueryService, IHAOSOrgTeamService): admin orgs and their structure from haos_adminorghr in the store.
package kd.hr.hbp.business.servicehelper.mservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HaosServiceStandIn extends MServiceStandIn {
    static final String ADMIN_ORG = "haos_adminorghr";
    private static final String ORG_FIELDS = "number,name,org,parentorg,enable,structlongnumber";
    /** The cooperation type of the admin structure (parent org). */
    private static final long COOP_TYPE_STRUCT = 1010L;

    @Override
    public Object invoke(String service, String method, Object[] args) {
        switch (service + "." + method) {
            case "IHAOSBatchAdminOrgInfoQueryService.adminOrgInfoQuery":
                return adminOrgInfoQuery(ids(arg(args, 0)), date(arg(args, 1)));
            case "IHAOSBatchAdminOrgInfoQueryService.batchQuerySubOrg":
                Object level = arg(args, 2);
                return batchQuerySubOrg(ids(arg(args, 0)), date(arg(args, 1)), level == null ? 0 : (int) id(level));
            case "IHAOSBatchAdminOrgInfoQueryService.batchGetAllSubOrg":
                return batchQuerySubOrg(ids(arg(args, 0)), date(arg(args, 1)), 0);
            case "IHAOSBatchAdminOrgStructQueryService.adminOrgStructQuery":
                return adminOrgStructQuery(ids(arg(args, 0)), date(arg(args, 1)), Boolean.TRUE.equals(arg(args, 2)));
            case "IHAOSOrgTeamService.batchGetSupOrgTeamInfo":
                return batchGetSupOrgTeamInfo(ids(arg(args, 0)), date(arg(args, 1)), id(arg(args, 2)));
            default:
                throw unknown(service, method);
        }
    }

    /**
     * Keyed by the org id as text: id and boid (the org), vid (the version valid on the date), number, name,
     * org (business org id), parentorg (parent org id, 0 for a root), enable, bsed, bsled, longnumber.
     * Orgs without a version on the date are absent.
     */
    public Map<String, Map<String, Object>> adminOrgInfoQuery(List<Long> orgIds, Date date) {
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        Map<Long, DynamicObject> versions = HisVersions.at(ADMIN_ORG, ORG_FIELDS, orgIds, date);
        Map<Long, String> longNumbers = new LinkedHashMap<>();
        versions.forEach((boid, row) -> {
            Map<String, Object> org = new LinkedHashMap<>();
            org.put("id", boid);
            org.put("boid", boid);
            org.put("vid", row.getLong("id"));
            org.put("number", row.getString("number"));
            org.put("name", row.getString("name"));
            org.put("org", row.getLong("org"));
            org.put("parentorg", row.getLong("parentorg"));
            org.put("enable", row.getString("enable"));
            org.put("bsed", row.getDate("bsed"));
            org.put("bsled", row.getDate("bsled"));
            org.put("longnumber", longNumber(boid, row, date, longNumbers));
            result.put(String.valueOf(boid), org);
        });
        return result;
    }

    /** Keyed by the org id as text: boid, vid, parentorg (0 for a root) and, when asked, longnumber. */
    public Map<String, Map<String, Object>> adminOrgStructQuery(List<Long> orgIds, Date date, boolean needLongInfo) {
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        Map<Long, DynamicObject> versions = HisVersions.at(ADMIN_ORG, ORG_FIELDS, orgIds, date);
        Map<Long, String> longNumbers = new LinkedHashMap<>();
        versions.forEach((boid, row) -> {
            Map<String, Object> struct = new LinkedHashMap<>();
            struct.put("boid", boid);
            struct.put("vid", row.getLong("id"));
            struct.put("parentorg", row.getLong("parentorg"));
            if (needLongInfo) {
                struct.put("longnumber", longNumber(boid, row, date, longNumbers));
            }
            result.put(String.valueOf(boid), struct);
        });
        return result;
    }

    /**
     * The orgs below each given org on the date, down to level levels (0 or less: all levels), each as
     * {orgId, parentOrgId, level}, parentOrgId being the given org they were found under.
     */
    public List<Map<String, Long>> batchQuerySubOrg(List<Long> orgIds, Date date, int level) {
        List<Map<String, Long>> result = new ArrayList<>();
        for (Long root : orgIds) {
            Set<Long> seen = new HashSet<>(Collections.singleton(root));
            List<Long> frontier = Collections.singletonList(root);
            for (int depth = 1; !frontier.isEmpty() && (level <= 0 || depth <= level); depth++) {
                List<Long> next = new ArrayList<>();
                for (Long child : children(frontier, date)) {
                    if (seen.add(child)) {
                        next.add(child);
                        Map<String, Long> sub = new LinkedHashMap<>();
                        sub.put("orgId", child);
                        sub.put("parentOrgId", root);
                        sub.put("level", (long) depth);
                        result.add(sub);
                    }
                }
                frontier = next;
            }
        }
        return result;
    }

    /**
     * For each org and each of its superiors with a parent on the date (admin structure, cooperation type 1010), once:
     * {orgTeamId, coopOrgTeamId, coopType}.
     */
    public List<Map<String, Object>> batchGetSupOrgTeamInfo(List<Long> orgIds, Date date, long coopType) {
        List<Map<String, Object>> result = new ArrayList<>();
        if (coopType != COOP_TYPE_STRUCT && coopType != 0L) {
            return result;
        }
        Set<Long> seen = new HashSet<>(orgIds);
        List<Long> level = orgIds;
        while (!level.isEmpty()) {
            List<Long> parents = new ArrayList<>();
            HisVersions.at(ADMIN_ORG, "parentorg", level, date).forEach((boid, row) -> {
                long parent = row.getLong("parentorg");
                if (parent != 0L) {
                    Map<String, Object> info = new LinkedHashMap<>();
                    info.put("orgTeamId", boid);
                    info.put("coopOrgTeamId", parent);
                    info.put("coopType", COOP_TYPE_STRUCT);
                    result.add(info);
                    if (seen.add(parent)) {
                        parents.add(parent);
                    }
                }
            });
            level = parents;
        }
        return result;
    }

    /** The orgs whose version on the date has one of parents as parent org. */
    private List<Long> children(List<Long> parents, Date date) {
        DynamicObject[] rows = new HRBaseServiceHelper(ADMIN_ORG).queryOriginalArray("id,boid",
                new QFilter[]{new QFilter("parentorg", "in", parents)});
        Set<Long> candidates = new java.util.LinkedHashSet<>();
        for (DynamicObject row : rows) {
            candidates.add(row.getLong("boid") != 0L ? row.getLong("boid") : row.getLong("id"));
        }
        List<Long> children = new ArrayList<>();
        HisVersions.at(ADMIN_ORG, "parentorg", candidates, date).forEach((boid, row) -> {
            if (parents.contains(row.getLong("parentorg"))) {
                children.add(boid);
            }
        });
        return children;
    }

    /** The stored structlongnumber, else the numbers from the root down to the org joined with "!". */
    private String longNumber(Long boid, DynamicObject row, Date date, Map<Long, String> known) {
        String stored = row.getString("structlongnumber");
        if (stored != null && !stored.isEmpty()) {
            return stored;
        }
        if (known.containsKey(boid)) {
            return known.get(boid);
        }
        List<String> numbers = new ArrayList<>();
        Set<Long> seen = new HashSet<>();
        DynamicObject at = row;
        Long atId = boid;
        while (at != null && seen.add(atId)) {
            numbers.add(0, at.getString("number") == null ? "" : at.getString("number"));
            long parent = at.getLong("parentorg");
            if (parent == 0L) {
                break;
            }
            atId = parent;
            at = HisVersions.at(ADMIN_ORG, ORG_FIELDS, Collections.singletonList(parent), date).get(parent);
        }
        String longNumber = String.join("!", numbers);
        known.put(boid, longNumber);
        return longNumber;
    }
}
