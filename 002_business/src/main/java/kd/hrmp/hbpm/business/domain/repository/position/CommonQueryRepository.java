/*
 * Singleton repository of generic loaders that take the entity name as a parameter. They read
 * current versions by boid, rows by id, or selected columns by id, and they collect a batch's rows
 * for rollback or status change. The status-change method only edits the loaded objects in memory;
 * saving them is left to the caller.
 */
package kd.hrmp.hbpm.business.domain.repository.position;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 通用信息查询仓库层
 * 查询所有模板的通用方法
 * @description 岗位通用的仓库层
 */
public class CommonQueryRepository {


    private CommonQueryRepository(){

    }
    private static class CommonQueryInstance{
        private static CommonQueryRepository INSTANCE = new CommonQueryRepository();
    }

    public static CommonQueryRepository getInstance(){
        return CommonQueryInstance.INSTANCE;
    }

    /**
     * Only current versions are returned, so each boid maps to its live row, not its history.
     */
    public DynamicObject[] loadDynByEntityNumber(Set<Long> boidSet,String entityNumber){
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityNumber);
        QFilter boidQFilter = new QFilter("boid", "in", boidSet);
        QFilter isCurrentQFiter = new QFilter("iscurrentversion", "=", "1");
        return hrBaseServiceHelper.loadDynamicObjectArray(new QFilter[]{boidQFilter, isCurrentQFiter});
    }

    /**
     * There is no version filter here, so any version whose primary key is in idSet is loaded.
     */
    public DynamicObject[] loadDyById(String entityName, Set<Long> idSet) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
        return hrBaseServiceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", idSet)});
    }

    /**
     * Joins the column names with commas into one select string. For example, {"id","name"}
     * becomes "id,name" or "name,id", following the set's iteration order.
     */
    public DynamicObject[] loadColsInfoById(String entityName, Set<String> cols, Set<Long> idSet) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
        return hrBaseServiceHelper.query(StringUtils.join(cols.toArray(), ","), new QFilter[]{new QFilter("id", "in", idSet)});
    }

    /**
     * 查询转批次并回滚需要执行的动态对象
     * @param entityNumber 实体编码
     * @param batchNumber  批次id
     */
    public DynamicObject[] queryInitWaitRollBackIds(String entityNumber, long batchNumber) {
        // Selects only id and boid for rows of this batch that are current versions and whose
        // initstatus is anything but "2".
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
        return helper.queryOriginalArray(
                "id, boid"
                , new QFilter[]{new QFilter("initbatch", "=", Long.valueOf(batchNumber)),
                        new QFilter("initstatus", "!=", "2"),
                        new QFilter("iscurrentversion", "=", "1")}
        );
    }


    /**
     * 根据批次id，将旧岗位状态改为新岗位状态
     * @param entityNumber 实体编码
     * @param batchNumber  批次id
     * @param sourceStatus 旧岗位状态
     * @param targetStatus 新岗位状态
     */
    public DynamicObject[] queryInitWaitChangeStatus(String entityNumber, long batchNumber, String sourceStatus, String targetStatus) {
        // Loads full objects of the batch whose initstatus equals sourceStatus. It filters on no
        // version flag, so non-current versions are included too.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityNumber);
        DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("initbatch", "=", batchNumber),
                new QFilter("initstatus", "=", sourceStatus)});
        // Only the in-memory status changes here; nothing is saved. The caller must persist the
        // returned array for the change to take effect.
        for (DynamicObject dynamicObject : dynamicObjects) {
            dynamicObject.set("initstatus", targetStatus);
        }
        return dynamicObjects;
    }
}
