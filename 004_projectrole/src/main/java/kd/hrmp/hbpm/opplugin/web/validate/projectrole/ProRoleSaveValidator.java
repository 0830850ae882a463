/*
 * Checks project roles one at a time when they are saved. validate loads the shared base data
 * once, then points the inherited fields at each role in turn, with one-element number and team
 * sets, so every check in ProRoleBaseValidator queries and reports against that role alone.
 * validateRole picks the checks by operation key. getAddAnotherLeaderMsg supplies this validator's
 * wording for a second main leader.
 */
package kd.hrmp.hbpm.opplugin.web.validate.projectrole;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hbpm.business.domain.repository.position.ProjectRoleQueryRepository;

/**
 * Description：项目角色保存校验（新增保存 save_donothing / donothing_saveandnew，变更保存 save_change，协同关系变更保存 save_coop_change）
 */
public class ProRoleSaveValidator extends ProRoleBaseValidator {

    @Override
    protected String getAddAnotherLeaderMsg() {
        // In the test expectations the role number takes the place of %s.
        return ResManager.loadKDString("%s：项目团队已有主负责角色，新的主负责角色须当天生效，请修改", "ProRoleSaveValidator_0", SYSTEM_TYPE);
    }

    @Override
    public void validate() {
        this.initBaseData();
        for (ExtendedDataEntity dataEntity : this.extendedDataEntities) {
            // 逐个角色校验，错误记在该角色上
            this.extendedDataEntity = dataEntity;
            this.proRoleDyn = dataEntity.getDataEntity();
            this.numberSet = Collections.singleton(this.proRoleDyn.getString(NUMBER));
            this.proTeamIdSet = Collections.singleton(this.proRoleDyn.getLong(PROJTEAM_ID));
            // Clears name errors left by the previous role, since the builder is reused across the
            // loop.
            this.nameValidityErrMsgSb.setLength(0);
            this.validateRole();
        }
    }

    private void validateRole() {
        String operateKey = this.getOperateKey();
        boolean isNewSave = SAVE_DO_NOTHING.equals(operateKey) || DONOTHING_SAVE_AND_NEW.equals(operateKey);
        boolean isCoopChange = SAVE_COOP_CHANGE.equals(operateKey);
        // Only save_donothing and donothing_saveandnew count as new; every other key, save_change
        // among them, gets the availability check.
        if (!isNewSave) {
            this.checkAvailability();
        }
        // The cooperation-only change skips the number, name, hierarchy and leader checks and goes
        // straight to the cooperation and date checks.
        if (!isCoopChange) {
            this.checkNumberUnique(this.isExistProRoleNumber());
            this.checkNameRepeat(this.getProRoleByProTeam());
            this.checkNameValidity();
            // Name problems gathered in the builder become one trimmed message on the role.
            this.addBizErrorMessage(this.extendedDataEntity, this.nameValidityErrMsgSb.toString().trim());
            this.checkParentValidity();
            this.checkSubordinateRelValidity();
            this.checkMainLeader();
        }
        // Only the remaining keys, such as save_change, compare against the current effective
        // date.
        if (!isNewSave && !isCoopChange) {
            this.checkProRoleItemChgCurEffDate();
        }
        this.checkCollaborationValidity();
        this.checkCollaborationCycle();
        this.checkCommonDateValidity();
        this.checkCoopRelDateValidity();
    }

    /** 编码是否已被其他项目角色使用 */
    private boolean isExistProRoleNumber() {
        long boId = this.proRoleDyn.getLong(BO_ID);
        DynamicObject[] sameNumberRoles = ProjectRoleQueryRepository.getInstance().queryOriginalByNumber(BO_ID, this.numberSet);
        // Versions of one role share its boid, so only a role with another boid counts as a clash;
        // a new role numbered R60010 clashes with stored role 60010.
        return Arrays.stream(sameNumberRoles).anyMatch(role -> role.getLong(BO_ID) != boId);
    }

    /** 所属项目团队下的当前项目角色，以项目团队id为key */
    private Map<Long, List<DynamicObject>> getProRoleByProTeam() {
        DynamicObject[] proRoles = new HRBaseServiceHelper(HBPM_PROJECTROLES).query("id,name,projteam",
                new QFilter[]{new QFilter(PROJTEAM, "in", this.proTeamIdSet), FILTER_IS_CURRENT_VERSION});
        // proTeamIdSet holds one team, so the map has at most that one key and is empty when the
        // team has no current role.
        return Arrays.stream(proRoles).collect(Collectors.groupingBy(proRole -> proRole.getLong(PROJTEAM_ID)));
    }
}
