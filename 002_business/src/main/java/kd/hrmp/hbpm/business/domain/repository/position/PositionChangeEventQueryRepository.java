/*
 * Looks up a single change type, change operation or change scene record by id. All three share
 * queryDataById and differ only in the entity name they pass.
 */
package kd.hrmp.hbpm.business.domain.repository.position;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * description: 岗位变动事件类型
 */
public class PositionChangeEventQueryRepository {
    private PositionChangeEventQueryRepository() {
    }

    private static class PositionQueryInstance {
        private static PositionChangeEventQueryRepository INSTANCE = new PositionChangeEventQueryRepository();
    }

    public static PositionChangeEventQueryRepository getInstance() {
        return PositionChangeEventQueryRepository.PositionQueryInstance.INSTANCE;
    }


    /**
     * 根据ID查询变动类型
     */
    public DynamicObject queryChangeType(Long id) {
        return queryDataById("hbpm_changetype", id);
    }

    /**
     * 根据ID查询变动操作
     */
    public DynamicObject queryChangeOperation(Long id) {
        return queryDataById("hbpm_changeoperate", id);
    }

    /**
     * 根据ID查询变动场景
     */
    public DynamicObject queryChangeScene(Long id) {
        return queryDataById("hbpm_changescene", id);
    }


    /**
     * The Long argument is unboxed into long here, so a null id throws NullPointerException before
     * any query runs. It is boxed again for queryOne.
     */
    private DynamicObject queryDataById(String entityNumber, long id){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityNumber);
        return serviceHelper.queryOne(Long.valueOf(id));
    }



}
