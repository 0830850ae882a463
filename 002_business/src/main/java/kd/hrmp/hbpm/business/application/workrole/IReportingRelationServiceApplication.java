/*
 * Declares reporting relation operations for positions and work roles. These cover creating system
 * report relations and creating or updating position report relations from entry collections keyed
 * by String. They also cover revising, enabling or disabling, deleting by work role ids, changing
 * properties and importing.
 */
package kd.hrmp.hbpm.business.application.workrole;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hrmp.hbpm.common.constants.EffectiveStatusEnum;

public interface IReportingRelationServiceApplication {

    List<DynamicObject> createSysReportRel(List<DynamicObject> workRoles);

    /**
     * Takes the positions with their report relation entries and the new work roles, so both kinds
     * of relation are created through one call.
     */
    List<DynamicObject> createNewReportRelationAndSysReportRel(List<DynamicObject> positions, Map<String, DynamicObjectCollection> reportRelationEntryEntity, List<DynamicObject> newWorkRole);

    void updateReportRelation(List<DynamicObject> positions, Map<String, DynamicObjectCollection> reportRelationEntryEntity);

    void updateSysReportRel(List<DynamicObject> positions, EffectiveStatusEnum status);

    /**
     * Handles one position together with the id of its previous parent role, whereas
     * batchReviseSysReportRel takes a list of positions and no old parent id.
     */
    void reviseSysReportRel(DynamicObject position, Long oldParentRoleId);

    void batchReviseSysReportRel(List<DynamicObject> positions);

    void addReportRelations(List<DynamicObject> reportRelations);

    void enableOrDisableReportRelations(List<DynamicObject> reportRelations, String opStatus);

    /**
     * Overload that also passes needCheckVersionDate, as the duty role service does.
     */
    void enableOrDisableReportRelations(List<DynamicObject> reportRelations, String opStatus, Date needCheckVersionDate);

    void deleteAllReportingRelationByWorkRoles(List<Long> deleteIds);

    void changeReportRelationsProp(String msgMode, List<DynamicObject> reportRelations);

    void importRelation(List<DynamicObject> positions);
}
