/*
 * Abstract base for project-role validators that runs per-role checks and turns the result keys
 * into localized error messages. The checks cover name validity and repeats, number uniqueness,
 * the parent role, collaboration rules, dates, the main leader and whether the role is enabled.
 * initBaseData must run before any check, because every check reads proRoleDyn and attaches errors
 * to extendedDataEntity. Most checks ask ProjectRoleValidateHelper for a list of check keys, and
 * getErrMsgInfo maps each key to a formatted message. Name-validity messages collect in
 * nameValidityErrMsgSb, while the other checks add their errors at once. Subclasses supply the
 * wording for one key through getAddAnotherLeaderMsg.
 */
package kd.hrmp.hbpm.opplugin.web.validate.projectrole;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hrmp.hbpm.business.domain.repository.position.ProjectRoleQueryRepository;
import kd.hrmp.hbpm.business.service.projectrole.ProjectRoleValidateHelper;
import kd.hrmp.hbpm.common.constants.ProjectRoleConstants;

/**
 * Description：项目角色数据校验基础类
 */
public abstract class ProRoleBaseValidator extends HRDataBaseValidator implements ProjectRoleConstants {
    /**
     * Shared logger for the validator hierarchy.
     */
    static final Log LOG = LogFactory.getLog(ProRoleBaseValidator.class);
    /**
     * Every entity handed to this validator, captured by initBaseData.
     */
    ExtendedDataEntity[] extendedDataEntities;
    /**
     * Role being checked, read by every check method; extendedDataEntity is the wrapper that
     * errors are attached to, so the two must refer to the same role.
     */
    DynamicObject proRoleDyn; // 项目角色
    ExtendedDataEntity extendedDataEntity;
    /**
     * Seeded by initBaseData with the first role's number only.
     */
    Set<String> numberSet; // 当前编码集合
    /**
     * Seeded by initBaseData with the first role's team id only.
     */
    Set<Long> proTeamIdSet; // 当前项目团队集合
    /**
     * checkNameValidity appends one line per problem, each ending in "\n"; nothing here clears it,
     * so repeated calls keep accumulating.
     */
    StringBuilder nameValidityErrMsgSb = new StringBuilder();
    /**
     * Passed as the resource-group argument to every ResManager.loadKDString call in this class.
     */
    static final String SYSTEM_TYPE = "hrmp-hbpm-opplugin";

    /**
     * Precondition: getDataEntities returns at least one entity, otherwise reading index 0 throws
     * ArrayIndexOutOfBoundsException.
     */
    protected void initBaseData() {
        this.extendedDataEntities = this.getDataEntities();
        // The checks below apply to the role held in proRoleDyn / extendedDataEntity: the first one
        // here; ProRoleSaveValidator points them at each role in turn.
        this.extendedDataEntity = this.extendedDataEntities[0];
        this.proRoleDyn = this.extendedDataEntity.getDataEntity();
        // Sets are pre-sized to the entity count so later additions for the other roles need no
        // rehash.
        this.numberSet = new HashSet(this.extendedDataEntities.length);
        this.proTeamIdSet = new HashSet(this.extendedDataEntities.length);
        this.numberSet.add(this.proRoleDyn.getString("number"));
        this.proTeamIdSet.add(this.proRoleDyn.getLong("projteam.id"));
    }

    /**
     * Null or empty messages are dropped, so an unrecognised key (which getErrMsgInfo turns into
     * null) adds no error.
     */
    void addBizErrorMessage(ExtendedDataEntity dataEntity, String errMsg) {
        if (!StringUtils.isEmpty(errMsg)) {
            this.addErrorMessage(dataEntity, errMsg);
        }
    }

    /**
     * Errors are attached to the role being checked (extendedDataEntity), whatever role dyn holds.
     */
    void addBizErrMessage(List<String> checkKeys, DynamicObject dyn, String systemType) {
        // A null or empty key list means the helper found nothing, so no error is added.
        if (ObjectUtils.isEmpty(checkKeys)) {
            return;
        }
        for (String checkKey : checkKeys) {
            this.addBizErrorMessage(extendedDataEntity, getErrMsgInfo(dyn, systemType, checkKey));
        }
    }

    /**
     * Returns a new list holding one message per key, in key order; it is empty for null or empty
     * input, and unrecognised keys give null entries.
     */
    List<String> getErrMsgInfo(List<String> checkKeys, DynamicObject dyn, String systemType) {
        List<String> errMsgList = new ArrayList(0);
        if (ObjectUtils.isEmpty(checkKeys)) {
            return errMsgList;
        }
        for (String checkKey : checkKeys) {
            errMsgList.add(getErrMsgInfo(dyn, systemType, checkKey));
        }
        return errMsgList;
    }

    /**
     * Builds the message for one check key from fields of dyn; a null key makes the String switch
     * throw NullPointerException.
     */
    String getErrMsgInfo(DynamicObject dyn, String systemType, String checkKey) {
        String errMsg = null;
        String formatStr;
        switch (checkKey) {
            case NUMBER_EXIST:
                errMsg = String.format(Locale.ROOT,
                            ResManager.loadKDString("%s：项目角色编码已存在，请修改", "ProRoleBaseValidator_0", systemType, dyn.getString("number")));
                break;
            case EXIST:
                errMsg = String.format(Locale.ROOT,
                            ResManager.loadKDString("%s：项目角色名称已存在，请修改", "ProRoleBaseValidator_1", systemType, dyn.getString("number")));
                break;
            case SPECIAL_SYMBOLS:
                // The role's name is the one format argument.
                formatStr = ResManager.loadKDString("%s：项目角色名称不允许有特殊的分隔符（!_/\\），请修改", "ProRoleBaseValidator_2", systemType);
                errMsg = String.format(Locale.ROOT, formatStr, dyn.getString("name"));
                break;
            case PROJTEAM:
                // Uses the team name, since the problem lies with the team rather than the role.
                formatStr = ResManager.loadKDString("%1$s：所属项目团队已禁用，请修改", "ProRoleBaseValidator_3", systemType);
                errMsg = String.format(Locale.ROOT, formatStr, dyn.getString("projteam.name"));
                break;
            case SUPERROLES:
                formatStr = ResManager.loadKDString("%1$s：上级角色已禁用，请修改", "ProRoleBaseValidator_4", systemType);
                errMsg = String.format(Locale.ROOT, formatStr, dyn.getString("name"));
                break;
            case SUBORDINATE_RELATIONS:
                formatStr = ResManager.loadKDString("%1$s：不能选择自己的下级角色为上级角色，请修改", "ProRoleBaseValidator_5", systemType);
                errMsg = String.format(Locale.ROOT, formatStr, dyn.getString("name"));
                break;
            case DESIGN_BEFORE_EST:
                // Two arguments: the role number and the team's establishment date, formatted with
                // DEFAULT_DATA_PATTERN.
                formatStr = ResManager.loadKDString("%1$s：设立日期不能早于所属项目团队的成立日期%2$s，请修改", "ProRoleBaseValidator_6", systemType);
                errMsg = String.format(Locale.ROOT, formatStr, dyn.getString("number"),
                                HRDateTimeUtils.format(dyn.getDate("projteam.establishmentdate"),
                                DEFAULT_DATA_PATTERN));
                break;
            case EFI_BEFORE_DESIGN:
                formatStr = ResManager.loadKDString("%1$s：生效日期不能早于项目角色的设立日期%2$s，请修改", "ProRoleBaseValidator_7", systemType);
                errMsg = String.format(Locale.ROOT, formatStr, dyn.getString("number"),
                                HRDateTimeUtils.format(dyn.getDate("design"), DEFAULT_DATA_PATTERN));
                break;
            case EFI_BEFORE_PRO_EARLIEST_EFI:
                formatStr = ResManager.loadKDString("%1$s：生效日期不能早于所属项目团队的最早生效日期%2$s，请修改", "ProRoleBaseValidator_8", systemType);
                errMsg = String.format(Locale.ROOT, formatStr,
                                dyn.getString("number"),
                                HRDateTimeUtils.format(dyn.getDate("projteam.firstbsed"),
                                DEFAULT_DATA_PATTERN));
                break;
            case DESIGN_BEFORE_PRO_EARLIEST_EFI:
                formatStr = ResManager.loadKDString("%1$s：设立日期不能早于所属项目团队的最早生效日期%2$s，请修改", "ProRoleBaseValidator_9", systemType);
                errMsg = String.format(Locale.ROOT, formatStr, dyn.getString("number"),
                                HRDateTimeUtils.format(dyn.getDate("projteam.firstbsed"), DEFAULT_DATA_PATTERN));
                break;
            case AT_LEAST_ONE_LEADER:
                formatStr = ResManager.loadKDString("%1$s：项目团队中至少需要有一个主负责角色", "ProRoleBaseValidator_10", systemType);
                errMsg = String.format(Locale.ROOT, formatStr, dyn.getString("projteam.name"));
                break;
            case ADD_ANOTHER_LEADER_NOT_TODAY_EFFECT:
                // The template comes from the subclass and must take the role number as its only
                // argument.
                formatStr = this.getAddAnotherLeaderMsg();
                errMsg = String.format(Locale.ROOT, formatStr, dyn.getString("number"));
                break;
            // Unknown keys leave errMsg null; addBizErrorMessage then ignores it.
            default:
                break;
        }
        return errMsg;
    }

    /**
     * Must return a format string with one placeholder, which receives the role number.
     */
    protected abstract String getAddAnotherLeaderMsg();

    /** 校验角色名称的合法性 */
    void checkNameValidity() {
        // The name is a multi-language value, so the helper checks every locale's text and returns
        // check keys.
        List<String> checkRetList = ProjectRoleValidateHelper
                    .checkNameValidity((OrmLocaleValue)this.proRoleDyn.get("name"));
        List<String> errMsgInfoList = this.getErrMsgInfo(checkRetList, this.proRoleDyn, SYSTEM_TYPE);
        if (!ObjectUtils.isEmpty(errMsgInfoList)) {
            // Messages are buffered, not attached to the entity, so the caller must read
            // nameValidityErrMsgSb to report them.
            errMsgInfoList.stream().forEach((msg) -> this.nameValidityErrMsgSb.append(msg).append("\n"));
        }
    }

    /**
     * The caller decides whether the number exists; this method only reports it.
     */
    void checkNumberUnique(boolean isExistProRoleNumber) {
        if (isExistProRoleNumber) {
            this.addBizErrorMessage(this.extendedDataEntity, this.getErrMsgInfo(this.proRoleDyn, SYSTEM_TYPE, NUMBER_EXIST));
        }
    }

    /**
     * proRoleByProTeam maps a team id to roles in that team; any locale value of the current name
     * that equals any locale value of another role's name counts as a repeat.
     */
    void checkNameRepeat(Map<Long, List<DynamicObject>> proRoleByProTeam) {
        Long projTeamId = this.proRoleDyn.getLong("projteam.id");
        List<DynamicObject> proRoleDynList = proRoleByProTeam.get(projTeamId);
        // No roles for this team means there is nothing to compare against.
        if (ObjectUtils.isEmpty(proRoleDynList)) {
            return;
        }
        OrmLocaleValue dataNameObj = (OrmLocaleValue)this.proRoleDyn.get("name");
        long curProRoleId = this.proRoleDyn.getLong("id");
        nextRole:
        for (DynamicObject proDyn : proRoleDynList) {
            OrmLocaleValue roleName = (OrmLocaleValue)proDyn.get("name");
            Long dataId = proDyn.getLong("id");
            // curProRoleId is a primitive long, so dataId is unboxed; skipping equal ids keeps a
            // role from clashing with its own stored copy.
            if (curProRoleId != dataId) {
                // 遍历重复
                Set<Map.Entry<String, String>> dataNameEntries = dataNameObj.entrySet(); // 实体里的数据
                for (Map.Entry<String, String> dataEntry : dataNameEntries) {
                    for (Map.Entry<String, String> roleNameEntry : roleName.entrySet()) {
                        String nameValue = dataEntry.getValue();
                        // Locales are compared across languages: current {zh_CN:"A", en_US:"B"}
                        // against other {zh_CN:"B"} matches on "B". Blank values are skipped so
                        // two roles missing a translation don't clash.
                        if (HRStringUtils.isNotEmpty(nameValue) && nameValue.equals(roleNameEntry.getValue())) {
                            this.addBizErrorMessage(this.extendedDataEntity, this.getErrMsgInfo(this.proRoleDyn, SYSTEM_TYPE, EXIST));
                            // Jumps to the next role, so one other role yields at most one error
                            // even if several locales match; several matching roles each add one.
                            continue nextRole;
                        }
                    }
                }
            }
        }
    }

    /** 校验上级角色的有效性 */
    void checkParentValidity() {
        // Checks the parent role against the team; each returned key becomes one error on the
        // checked role.
        List<String> checkEffectiveness = ProjectRoleValidateHelper.checkEffectiveness(this.proRoleDyn.getDynamicObject("superroles"),
                this.proRoleDyn.getDynamicObject("projteam"));
        this.addBizErrMessage(checkEffectiveness, this.proRoleDyn, SYSTEM_TYPE);
    }

    /** 校验协同关系的有效性及唯一性 */
    void checkCollaborationValidity() {
        // The result of the effectiveness check is passed in to build the disabled-collaboration
        // message; a null or empty result adds nothing.
        String errMsg = ProjectRoleValidateHelper.checkCollaborationDisable(ProjectRoleValidateHelper.checkCollaborationEffective(this.proRoleDyn), SYSTEM_TYPE);
        this.addBizErrorMessage(this.extendedDataEntity, errMsg);
        // Uniqueness is checked among collaborations of the same type.
        String errUniqMsg = ProjectRoleValidateHelper.checkCollaborationUnique(ProjectRoleValidateHelper.checkSameTypeCollaborationUnique(this.proRoleDyn), SYSTEM_TYPE);
        this.addBizErrorMessage(this.extendedDataEntity, errUniqMsg);
    }

    /** 校验下级关系的有效性 */
    void checkSubordinateRelValidity() {
        // Each key returned by the helper is reported against the checked role.
        List<String> checkSubordinateRelations = ProjectRoleValidateHelper.checkSubordinateRelations(this.proRoleDyn);
        this.addBizErrMessage(checkSubordinateRelations, this.proRoleDyn, SYSTEM_TYPE);
    }

    void checkCollaborationCycle() {
        // Cycle detection runs only over collaborations of the same type.
        String errCycleMsg = ProjectRoleValidateHelper.checkCollaborationCycle(ProjectRoleValidateHelper.checkSameTypeCollaborationCycle(this.proRoleDyn), SYSTEM_TYPE);
        this.addBizErrorMessage(this.extendedDataEntity, errCycleMsg);
    }

    /**
     * Which date checks run depends on the operation key.
     */
    void checkCommonDateValidity() {
        String operateKey = getOperateKey();
        if (HRStringUtils.equals(SAVE_COOP_CHANGE, operateKey)) {
            // 协同关系变更
            DynamicObjectCollection coopInfoList = this.proRoleDyn.getDynamicObjectCollection("entryentity");
            // An entry row with id 0 has not been stored yet, so this looks for newly added
            // collaborations.
            Optional<DynamicObject> anyOptional = coopInfoList.stream().filter(dyn -> dyn.getLong("id") == 0L).findAny();
            if (anyOptional.isPresent()) {
                // 如果有新增的协同关系，则校验设立日期
                this.addBizErrMessage(ProjectRoleValidateHelper.checkProRoleDesignDate(this.proRoleDyn), this.proRoleDyn, SYSTEM_TYPE);
            }
        } else {
            // Outside a collaboration change, the establishment-date and design-date checks both
            // run.
            this.addBizErrMessage(ProjectRoleValidateHelper.checkEstablishDate(this.proRoleDyn), this.proRoleDyn, SYSTEM_TYPE);
            this.addBizErrMessage(ProjectRoleValidateHelper.checkProRoleDesignDate(this.proRoleDyn), this.proRoleDyn, SYSTEM_TYPE);
            Date designDate = this.proRoleDyn.getDate("design");
            // The parent-role date rule applies only to the SAVE_DO_NOTHING operation; the message
            // shows the parent's superroles.firstbsed date.
            if (HRStringUtils.equals(SAVE_DO_NOTHING, operateKey)
                        && !ProjectRoleValidateHelper.checkSuperRolesEffDate(this.proRoleDyn.getLong("superroles.id"), designDate)) {
                Date superRoleDesignDate = this.proRoleDyn.getDate("superroles.firstbsed");
                String errMsg = String.format(Locale.ROOT,
                                ResManager.loadKDString("%1$s：设立日期不能早于上级角色的设立日期%2$s，请修改", "ProRoleBaseValidator_11", SYSTEM_TYPE),
                                new Object[] { this.proRoleDyn.getString("number"), HRDateTimeUtils.format(superRoleDesignDate, DEFAULT_DATA_PATTERN) });
                this.addErrorMessage(this.extendedDataEntity, errMsg);
            }
        }
    }

    /** 校验协同关系的生效日期 */
    void checkCoopRelDateValidity() {
        DynamicObject workRoleDyn = null;
        String operateKey = getOperateKey();
        // For a new save there is no stored role, so workRoleDyn stays null and the
        // stored-relation checks after the first loop are skipped.
        if (!isNewSaveChangeType(operateKey)) {
            // 非新增保存时才从数据库查询原有角色
            workRoleDyn = ProjectRoleValidateHelper.getWorkRoleDyn(this.proRoleDyn.getLong("id"));
        }
        // Dates are cut to the day, so a role effective at 15:00 is not earlier than a
        // collaborator effective at 00:00 on the same day.
        Date curProCoopEffDate = ProjectRoleValidateHelper.formatDateYYYYMMDD(this.proRoleDyn.getDate("bsed"));
        DynamicObjectCollection coopInfoList = this.proRoleDyn.getDynamicObjectCollection("entryentity");
        // The template is loaded once, outside the loop; it takes the role number, the
        // collaborating role's name and that role's earliest effective date.
        String newSaveErrMsg = ResManager.loadKDString("%1$s：生效日期不能早于协作角色[%2$s]的最早生效日期%3$s，请修改","ProRoleBaseValidator_12", SYSTEM_TYPE);
        for (DynamicObject coopInfo : coopInfoList) {
            // 新增的协同关系不能早于协作角色的最早生效日期
            Date coopRoleFirstBsed = ProjectRoleValidateHelper.formatDateYYYYMMDD(coopInfo.getDate("parent.firstbsed"));
            // Only unsaved rows (id 0) are checked here; an equal day passes because before() is
            // strict.
            if (coopInfo.getLong("id") == 0 && curProCoopEffDate.before(coopRoleFirstBsed)) {
                String message = String.format(Locale.ROOT, newSaveErrMsg,
                    this.proRoleDyn.getString("number"),
                    coopInfo.getString("parent.name"),
                    DateUtils.formatDate(coopRoleFirstBsed, DEFAULT_DATA_PATTERN));
                this.addErrorMessage(this.extendedDataEntity, message);
            }
        }

        // Stays empty for new saves, which leads to the early return below.
        Map<Long, DynamicObject> roleCoopRelMap = new HashMap<>(16); // 该角色原来的协同关系
        if (workRoleDyn != null) {
            roleCoopRelMap = ProjectRoleValidateHelper.getRoleCoopRelMap(workRoleDyn.getLong("id"));
        }
        if (ObjectUtils.isEmpty(roleCoopRelMap)) {
            return; // 数据为空直接返回
        }

        List<DynamicObject> proTeamChgSaveErrList = new ArrayList<>(16); // 项目团队协同角色变更保存
        List<DynamicObject> proTeamDelErrList = new ArrayList<>(16); // 删除的协同关系
        Map<Long, Date> coopRelChgLastDateMap = new HashMap<>(16); // 已变化的协同角色，使用最新的
        // The helper compares current rows with the stored relations and fills both error lists
        // and the date map; this method only formats the results.
        ProjectRoleValidateHelper.addCoopRelErrInfo(coopInfoList, this.proRoleDyn, roleCoopRelMap, proTeamChgSaveErrList, coopRelChgLastDateMap, proTeamDelErrList);
        proTeamChgSaveErrList.stream().forEach(coopInfo -> {
            // The date shown is looked up by the entry id in the map the helper filled.
            Date lastDate = coopRelChgLastDateMap.get(coopInfo.getLong("id"));
            String message = String.format(Locale.ROOT, ResManager.loadKDString("%1$s：生效日期不能早于当前生效日期%2$s，请修改", "ProRoleBaseValidator_13", SYSTEM_TYPE),
                this.proRoleDyn.getString("number"),
                DateUtils.formatDate(lastDate, DEFAULT_DATA_PATTERN));
            this.addErrorMessage(this.extendedDataEntity, message);
        });

        proTeamDelErrList.forEach(coopInfo -> {
            // Deleted relations report their own stored effective date.
            Date coopRelEffDate = coopInfo.getDate("bsed");
            String message = String.format(Locale.ROOT, ResManager.loadKDString("%1$s：生效日期不能早于当前生效日期%2$s，请修改", "ProRoleBaseValidator_14", SYSTEM_TYPE),
                this.proRoleDyn.getString("number"),
                DateUtils.formatDate(coopRelEffDate, DEFAULT_DATA_PATTERN));
            this.addErrorMessage(this.extendedDataEntity, message);
        });
    }

    /** 操作类型是否为新增保存 */
    private boolean isNewSaveChangeType(String operateKey) {
        // Two operation keys count as a new save.
        return SAVE_DO_NOTHING.equals(operateKey) || DONOTHING_SAVE_AND_NEW.equals(operateKey);
    }

    /** 校验主负责角色 */
    void checkMainLeader() {
        // Each key returned for the team's leader rule becomes an error on the checked role.
        List<String> checkTheMainLeader = ProjectRoleValidateHelper.checkTheMainLeader(this.proRoleDyn);
        this.addBizErrMessage(checkTheMainLeader, this.proRoleDyn, SYSTEM_TYPE);
    }

    void checkProRoleItemChgCurEffDate() {
        HRBaseServiceHelper proRoleHelper = new HRBaseServiceHelper("hbpm_projectroles");
        // Assumes a stored row exists for this id; only id and bsed are fetched.
        DynamicObject dyn = proRoleHelper.queryOne("id,bsed", new QFilter("id", "=", this.proRoleDyn.get("id")));
        Date dbEffDate = ProjectRoleValidateHelper.formatDateYYYYMMDD(dyn.getDate("bsed"));
        Date effDate = ProjectRoleValidateHelper.formatDateYYYYMMDD(this.proRoleDyn.getDate("bsed"));
        // Only a strictly earlier day is rejected, so keeping the same effective date passes.
        if (effDate.before(dbEffDate)) {
            String message = String.format(Locale.ROOT, ResManager.loadKDString("%1$s：生效日期不能早于当前生效日期%2$s，请修改", "ProRoleBaseValidator_14", SYSTEM_TYPE),
                    this.proRoleDyn.getString("number"), DateUtils.formatDate(dbEffDate, DEFAULT_DATA_PATTERN));
            this.addBizErrorMessage(this.extendedDataEntity, message);
        }
    }

    /** 单数据校验角色是否可用 */
    void checkAvailability() {
        // The lookup uses boid, so the stored original record decides availability, not the edited
        // copy.
        long boid = this.proRoleDyn.getLong("boid");
        DynamicObject dbCurRole = ProjectRoleQueryRepository.getInstance().queryOriginalOneById("enable", boid);
        // Any value other than "1", including null, is treated as disabled; calling equals on the
        // literal cannot throw on a null value.
        if (!"1".equals(dbCurRole.getString("enable"))) {
            String formatStr = ResManager.loadKDString("%s：数据已为禁用状态，不可变更", "ProRoleBaseValidator_17", SYSTEM_TYPE);
            String message = String.format(Locale.ROOT, formatStr, this.proRoleDyn.getString("number"));
            this.addBizErrorMessage(this.extendedDataEntity, message);
        }
    }
}
