/*
 * Singleton repository for position change events. It saves objects to a table named by the
 * caller, deletes rows matched by event ids from the change summary, change detail and operation
 * detail tables, and loads operation details by event.
 */
package kd.hrmp.hbpm.business.domain.repository.position;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @description 岗位事件仓库
 */
public class HBPMEventRepository {


    /**
     * The holder class creates the instance on first call to getInstance.
     */
    private static class HBPMEventInstance{
        private static HBPMEventRepository INSTANCE = new HBPMEventRepository();
    }
    public static HBPMEventRepository getInstance(){
        return HBPMEventInstance.INSTANCE;
    }


    /**
     * 根据实体编码批量保存
     * @param entityPage 实体编码
     * @param dynamicObjects 具体数据
     */
    public void saveBatch(String entityPage, List<DynamicObject> dynamicObjects) {
        // The list is copied into an array because the helper's save takes an array.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityPage);
        serviceHelper.save(dynamicObjects.toArray(new DynamicObject[0]));
    }


    /**
     * Deletes every summary row whose event is in eventIds, without loading the rows first.
     */
    public void delEventSum(Set<Long> eventIds){
        HRBaseServiceHelper eventsumHelper = new HRBaseServiceHelper("hbpm_changetransum");
        QFilter [] qFilters=new QFilter[]{
            new QFilter("event","in", eventIds)
        };
        eventsumHelper.deleteByFilter(qFilters);
    }

    /**
     * Same delete by event id as delEventSum, applied to the change-detail table.
     */
    public void delEventDetail(Set<Long> eventIds){
        HRBaseServiceHelper eventDetailHelper = new HRBaseServiceHelper("hbpm_changetrandetail");
        QFilter [] qFilters=new QFilter[]{
            new QFilter("event","in", eventIds)
        };
        eventDetailHelper.deleteByFilter(qFilters);
    }

    /**
     * Same delete by event id, applied to the operation-detail table that selectOpDetail reads.
     */
    public void delOpDetail(Set<Long> eventIds){
        HRBaseServiceHelper opDetailHelper = new HRBaseServiceHelper("hbpm_changeoperdetail");
        QFilter [] qFilters=new QFilter[]{
            new QFilter("event","in", eventIds)
        };
        opDetailHelper.deleteByFilter(qFilters);
    }


    public DynamicObject[] selectOpDetail(List<Long> eventIds){
        HRBaseServiceHelper opDetailHelper = new HRBaseServiceHelper("hbpm_changeoperdetail");
        QFilter [] qFilters=new QFilter[]{
            new QFilter("event","in", eventIds)
        };
       // Loads full operation-detail objects, possibly several per event id.
       return opDetailHelper.loadDynamicObjectArray(qFilters);
    }
}
