/*
 * Declares position operations: saving, several kinds of change (plain, integration, main,
 * organization, relation and enable state), delete, revise, future effect and revoke, and setting
 * default values. Saving and most change methods take positions as DynamicObject lists, while the
 * enable change, delete, revise, future effect and the two setters take arrays.
 */
package kd.hrmp.hbpm.business.application.position;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IPositionServiceApplication {

    Map<String, Object> savePosition(List<DynamicObject> positions, Map<String, DynamicObjectCollection> dataMap);

    DynamicObject[] changePosition(List<DynamicObject> positions, boolean fromPage);

    List<DynamicObject> integrationChangePosition(List<DynamicObject> vos);

    DynamicObject[] changeMainPosition(List<DynamicObject> positions, boolean updateOrg, boolean updateWorkRole);

    DynamicObject[] changePositionOrg(List<DynamicObject> positions, boolean newEntity, boolean fromPage);

    void changePositionRelation(List<DynamicObject> positions, Map<String, DynamicObjectCollection> dataMap, boolean fromPage);

    /**
     * enable is passed as a plain String.
     */
    void changePositionEnable(DynamicObject[] positions, String enable);

    void deletePosition(DynamicObject[] positions);

    void revisePosition(DynamicObject[] positions);

    void positionFutureEffect(DynamicObject[] positions);

    /**
     * This is the only member that takes ids instead of position objects, and the caller sets the
     * changeStatus flag.
     */
    void positionFutureRevoke(List<Long> ids, boolean changeStatus);

    void setFutureEffectChangeProp(DynamicObject[] positions);

    void setMustInputFieldDefaultValue(DynamicObject[] positions);
}
