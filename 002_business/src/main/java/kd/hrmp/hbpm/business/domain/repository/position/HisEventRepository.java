/*
 * Singleton repository for position history events. It saves objects to a table named by the
 * caller, reads event rows by id, reads operation details for given events, and reads detail rows
 * outside a set of events. It can also build blank objects of any entity type for the caller to
 * fill and save.
 */
package kd.hrmp.hbpm.business.domain.repository.position;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 岗位历史事件仓库 岗位，角色，岗位应编，角色应编，维护队列表（事件两个表，使用entityPage区分）
 * 操作详情，情况汇总，情况详情，功能共用
 */
public class HisEventRepository {
    /**
     * The holder class creates the instance on first call to getInstance.
     */
    private static class HisEventINSTANCE{
        private static HisEventRepository INSTANCE = new HisEventRepository();
    }
    public static HisEventRepository getInstance(){
        return HisEventINSTANCE.INSTANCE;
    }

    /**
     * 批量保存操作
     * @param dynamicObjects 数据主体
     */
    public void saveBatch(String entityPage, List<DynamicObject> dynamicObjects){
        // The same helper save path is used for any entity name passed in, so the list must hold
        // objects of that entity.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityPage);
        serviceHelper.save(dynamicObjects.toArray(new DynamicObject[0]));
    }
    public DynamicObject[] getEventDataByIds(String entityPage, List<Long> ids){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityPage);
        QFilter idFilter = new QFilter("id", "in", ids);
        // Calls query with filters only and no field list, so which fields come back depends on
        // the helper's default.
        return serviceHelper.query(new QFilter[]{idFilter});
    }
    public DynamicObject[] getOpDetailDataByEventIds(Set<Long> eventIds){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_changeoperdetail");
        QFilter idFilter = new QFilter("event", "in", eventIds);
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{idFilter});
    }
    public DynamicObject[] getEventDetailDataByExcludeEventIds(List<Long> eventIds){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_changetrandetail");
        // The "not in" filter returns every detail row whose event is outside the list, which can
        // be most of the table.
        QFilter idFilter = new QFilter("event", "not in", eventIds);
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{idFilter});
    }

    public List<DynamicObject> generateEmptyObject(String entityPage,int size){
        // Returns null rather than an empty list when the name is empty or size is zero or
        // negative.
        if(HRStringUtils.isEmpty(entityPage) || size <= 0){
            return null;
        }
        // The entity type is resolved once, and every new object shares it. With size 3, the
        // method returns three separate blank objects, none of them saved.
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityPage);
        List<DynamicObject> lists=new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            DynamicObject dy=new DynamicObject(dataEntityType);
            lists.add(dy);
        }
        return lists;
    }
}
