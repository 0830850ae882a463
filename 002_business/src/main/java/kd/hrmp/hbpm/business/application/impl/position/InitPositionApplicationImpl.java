/*
 * Drives the init lifecycle of one import batch of position data across four entities: positions,
 * duty work roles, work roles and reporting relations. refreshInitStatus checks the request map
 * and writes the new init status to the batch's rows in all four tables inside one transaction.
 * For status "2" it then starts standard position generation. rollbackPosition deletes the batch's
 * rows from the same four entities, either in one shared new transaction or in one new transaction
 * per entity. Both answer with a map from buildSuccessResult: code 200 for success, 201 for any
 * rejection or failure.
 */
package kd.hrmp.hbpm.business.application.impl.position;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbpm.business.application.position.IInitPositionApplication;

/**
 * 岗位初始化应用接口实现
 */
public class InitPositionApplicationImpl implements IInitPositionApplication {

    private static final Log logger = LogFactory.getLog(InitPositionApplicationImpl.class);

    /**
     * Expects "initbatch" as a non-zero number and "initstatus" as the string "0", "1" or "2".
     * Each rejection returns 201 with a localized message and the empty resultMap. A failed update
     * returns 201 with the exception message and null data. resultMap is never filled, so success
     * always carries an empty map.
     */
    @Override
    public Map<String, Object> refreshInitStatus(Map<String, Object> info) {
        logger.info("darkposition refresh param:{}", info);

        Map<String, List<Long>> resultMap = new HashMap<>();
        // Only key presence is checked here; null comes back when all keys exist, so the value
        // checks below still run.
        String errorMsg = checkRequestParam(info);
        if (!StringUtils.isEmpty(errorMsg)) {
            return buildSuccessResult(201, errorMsg, resultMap);
        }

        // Any numeric type is taken; a missing or non-numeric value counts as 0 and is rejected below.
        Object batch = info.get("initbatch");
        long initBatch = batch instanceof Number ? ((Number) batch).longValue() : 0L;
        String initStatus = (String) info.get("initstatus");
        //初始化批次号不能为空
        if (initBatch == 0) {
            String msg =  ResManager.loadKDString("初始化批次号不能为空；", "InitPositionApplicationImpl_1", "hrmp-hbpm-business");
            return buildSuccessResult(201, msg, resultMap);
        }
        //初始化状态值不在有效范围内
        if (!Arrays.asList("0", "1", "2").contains(initStatus)) {
            String msg =  ResManager.loadKDString("初始化状态值不在有效范围内；", "InitPositionApplicationImpl_2", "hrmp-hbpm-business");
            return buildSuccessResult(201, msg, resultMap);
        }
        logger.info("darkposition refresh_start initbatch:{}, initstatus: {}", initBatch, initStatus);
        long startTime = System.currentTimeMillis();
        // All four updates share one transaction, so if a later update throws, markRollback
        // discards the earlier ones too. The early return still closes the handle first.
        try (TXHandle required = TX.required()) {
            try {
                //更新岗位状态
                updateInitStatusByInitBatch("hbpm_positionhr", initBatch, initStatus);
                //更新岗位担任角色
                updateInitStatusByInitBatch("hbpm_dutyworkroles", initBatch, initStatus);
                //更新岗位任岗角色
                updateInitStatusByInitBatch("hbpm_workroleshr", initBatch, initStatus);
                //更新岗位汇报关系
                updateInitStatusByInitBatch("hbpm_reportingrelation", initBatch, initStatus);
            } catch (Exception ex) {
                required.markRollback();
                logger.error(ex);
                return buildSuccessResult(201, ex.getMessage(), null);
            }

        }
        //标准岗位生成
        if (HRStringUtils.equals(initStatus, "2")) {
            StandardPositionApplicationImpl standardPositionApplication = new StandardPositionApplicationImpl();
            standardPositionApplication.darkstandarpositioncreate(initBatch);
        }
        logger.info("darkposition refresh_end, initbatch:{},total cost time {} ms", initBatch, System.currentTimeMillis() - startTime);
        return buildSuccessResult(200, "success", resultMap);
    }

    /**
     * A zero batch is rejected with 201 and the batch number as data. In per-entity mode all four
     * deletes are attempted, and each commits or rolls back on its own, so one failure leaves the
     * other deletions in place. Any failure then gives 201 with an empty message. In the default
     * mode one new transaction covers all four deletes, and the first exception rolls them all
     * back and returns its message.
     */
    @Override
    public Map<String, Object> rollbackPosition(long initBatch) {

        logger.info("delete_start initbatch:{}", initBatch);
        long startTime = System.currentTimeMillis();

        //初始化批次号不能为空
        if (initBatch == 0) {
            String msg =  ResManager.loadKDString("初始化批次号不能为空；", "InitPositionApplicationImpl_1", "hrmp-hbpm-business");
            return buildSuccessResult(201, msg, initBatch);
        }

        boolean openNewTX = isOpenNewTX();
        if(openNewTX) {
            boolean positionDelFail = deleteDataByInitBatchInNewTX("hbpm_positionhr", initBatch);
            boolean dutyWorkRoleDelFail = deleteDataByInitBatchInNewTX("hbpm_dutyworkroles", initBatch);
            boolean workRoleDelFail = deleteDataByInitBatchInNewTX("hbpm_workroleshr", initBatch);
            boolean relationDelFail = deleteDataByInitBatchInNewTX("hbpm_reportingrelation", initBatch);

            if(positionDelFail == true || dutyWorkRoleDelFail == true || workRoleDelFail == true || relationDelFail == true ) {
                return buildSuccessResult(201, "", null);
            }
        } else {
            logger.info("delete_start initbatch:{}", initBatch);
            try (TXHandle required = TX.requiresNew()) {
                try {
                    //删除岗位
                    deleteDataByInitBatch("hbpm_positionhr", initBatch);
                    //删除岗位担任角色
                    deleteDataByInitBatch("hbpm_dutyworkroles", initBatch);
                    //删除岗位任岗角色
                    deleteDataByInitBatch("hbpm_workroleshr", initBatch);
                    //删除岗位汇报关系
                    deleteDataByInitBatch("hbpm_reportingrelation", initBatch);
                } catch (Exception ex) {
                    required.markRollback();
                    logger.error(ex);
                    return buildSuccessResult(201, ex.getMessage(), null);
                }
            }
        }


        logger.info("delete_end, initbatch: {}, total cost time {} ms", initBatch, System.currentTimeMillis() - startTime);
        return buildSuccessResult(200, "success", null);
    }

    /**
     * Returns the first problem found, checked in the order null map, missing initbatch, missing
     * initstatus. Returns null when all are present.
     */
    private String checkRequestParam(Map<String, Object> info) {
        String errorMsg = "";
        if (info == null) {
            errorMsg =  ResManager.loadKDString("参数不能为空；", "InitPositionApplicationImpl_3", "hrmp-hbpm-business");
            return errorMsg;
        }
        if (!info.containsKey("initbatch")) {
            errorMsg = ResManager.loadKDString("初始化批次号不能为空；", "InitPositionApplicationImpl_1", "hrmp-hbpm-business");
            return errorMsg;
        }
        if (!info.containsKey("initstatus")) {
            errorMsg =  ResManager.loadKDString("初始化状态不能为空；", "InitPositionApplicationImpl_4", "hrmp-hbpm-business");
            return errorMsg;
        }
        return null;
    }

    /**
     * Used for error answers as well as success; the message sits under "ErrMsg" in both cases.
     */
    private Map<String, Object> buildSuccessResult(int code, String ErrMsg, Object data) {
        Map<String, Object> result = new HashMap<>();
        result.put("code", code);
        result.put("ErrMsg", ErrMsg);
        result.put("data", data);
        return result;
    }

    /**
     * Issues one raw SQL update on the table named by the entity metadata's alias, on the route
     * the metadata gives. Status is added before batch to match the placeholder order; swapping
     * them would write the batch number into finitstatus.
     */
    private void updateInitStatusByInitBatch(String entityNumber, long initBatch, String initStatus) {
        logger.info("{} update_start initbatch:{}, initstatus: {}", entityNumber, initBatch, initStatus);
        long startTime = System.currentTimeMillis();
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        String dbRouteKey = dataEntityType.getDBRouteKey();
        String table = dataEntityType.getAlias();
        List<Object> paramList = new ArrayList<>();
        paramList.add(initStatus);
        paramList.add(initBatch);
        String sql = "update " + table + " set finitstatus = ? WHERE finitbatch = ? ";
        HRDBUtil.update(new DBRoute(dbRouteKey), sql, paramList.toArray(new Object[paramList.size()]));
        logger.info("{} update_end, initbatch: {}, cost time {} ms", entityNumber, initBatch, System.currentTimeMillis() - startTime);
    }

    /**
     * The result is inverted from the usual sense: true means this entity's delete failed and was
     * rolled back alone.
     */
    private boolean deleteDataByInitBatchInNewTX(String entityNumber, long initBatch) {
        logger.info("{} delete_start initbatch:{}", entityNumber, initBatch);
        long startTime = System.currentTimeMillis();
        try (TXHandle required = TX.requiresNew()) {
            try {
                deleteDataByInitBatch(entityNumber, initBatch);
            } catch (Exception ex) {
                required.markRollback();
                logger.error(ex);
                return true;
            }
        }
        logger.info("{} delete_end, initbatch: {}, cost time {} ms", entityNumber, initBatch, System.currentTimeMillis() - startTime);
        return false;
    }

    /**
     * Deletes through the entity service by the "initbatch" property, not with raw SQL on
     * finitbatch as the update does.
     */
    private void deleteDataByInitBatch(String entityNumber, long initBatch) {
        logger.info("{} delete_start initbatch:{}", entityNumber, initBatch);
        long startTime = System.currentTimeMillis();
        QFilter[] qFilters = new QFilter[]{
                new QFilter("initbatch", "=", initBatch)
        };
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityNumber);
        serviceHelper.deleteByFilter(qFilters);
        logger.info("{} delete_end, initbatch: {}, cost time {} ms", entityNumber, initBatch, System.currentTimeMillis() - startTime);
    }

    /**
     * Read on each call from a JVM system property; only "true" selects per-entity transactions.
     */
    private boolean isOpenNewTX() {
        String param = System.getProperty("openNewTX");
        logger.info("isopenNewTX {}", param);
        return HRStringUtils.equals("true", param);
    }
}
