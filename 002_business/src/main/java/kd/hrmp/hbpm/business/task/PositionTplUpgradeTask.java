/*
 * One-off schedule task that fills organisation and status data on position templates and template
 * types returned by the repositories' upgrade queries. execute resolves the root organisation of
 * an org tree view, then updates templates and types inside one transaction. Finally it disables
 * its own job and schedule so that it does not run again. If no root organisation is found, the
 * task stops before the transaction and before disabling itself.
 */
package kd.hrmp.hbpm.business.task;

import java.util.Arrays;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.hrmp.hbpm.business.domain.repository.position.PositionTplFieldRepository;
import kd.hrmp.hbpm.business.domain.repository.position.PositionTplRepository;
import kd.hrmp.hbpm.business.domain.repository.position.PositionTplTypeRepository;

public class PositionTplUpgradeTask extends AbstractTask {


    private static final Log LOGGER = LogFactory.getLog(PositionTplUpgradeTask.class);

    @Override
    public void execute(RequestContext reqCtx, Map<String, Object> map) throws KDException {
        LOGGER.info("start execute positionTplUpgrade");
        Long rootOrgId = getRootOrgId();
        // getRootOrgId returns 0 both when the lookup fails and when the root map has no id; in
        // that case the job stays enabled and runs again on its next schedule.
        if (rootOrgId == 0) {
            LOGGER.info("execute positionTplUpgrade terminal ");
            return;
        }
        // Templates and types are written in one transaction; any exception marks it for rollback
        // so that neither update is kept, and it is logged rather than rethrown.
        try (TXHandle required = TX.required()) {
            try {
                upgradePositionTpl(rootOrgId);
                upgradePositionTplType(rootOrgId);
            } catch (Exception e) {
                required.markRollback();
                LOGGER.error("PositionTplUpgradeTask upgrade error", e);
            }
        }
        // Disabling happens whether the upgrade succeeded or was rolled back.
        LOGGER.info("start disable task");
        disableTask();
        LOGGER.info("end disable task");
    }

    private Long getRootOrgId() {
        LOGGER.info("start getRootOrgId");
        long rootOrgId = 0;
        try {
            OrgTreeParam param = new OrgTreeParam();
            param.setOrgViewNumber("21");
            Map<String, Object> rootInfoMap = OrgUnitServiceHelper.getTreeRootNodeMapById(param);
            // A lookup error is caught below and leaves rootOrgId at 0.
            rootOrgId = (Long) rootInfoMap.getOrDefault("id", 0L);
        } catch (Exception exception) {
            LOGGER.error("getRootOrgId error errorinfo:", exception);
        }
        return rootOrgId;
    }

    private void upgradePositionTpl(Long orgId) {

        DynamicObject[] tplDatas = PositionTplRepository.getInstance().queryUpgradeData();
        // With no templates to upgrade this returns early, and upgradePositionTplType still runs
        // afterwards.
        if (tplDatas == null || tplDatas.length == 0) {
            return;
        }
        //查出所有字段
        DynamicObject[] fields = PositionTplFieldRepository.getInstance().queryAll();

        //补数据操作组织、状态，默认全字段权控，适用范围为本组织及下级
        Arrays.asList(tplDatas).forEach(tpl -> {
            tpl.set("org", orgId);
            tpl.set("status", "C");
            tpl.set("issetscope", "1");
            tpl.set("ablemodifyfield", "1");
            DynamicObjectCollection fieldrangeDynCollection = tpl.getDynamicObjectCollection("fieldrange");
            // The field range is rebuilt from scratch: existing rows are removed and one row is
            // added per field from queryAll, each pointing at that field's id.
            fieldrangeDynCollection.clear();
            DynamicObjectType fieldrangeDynType = fieldrangeDynCollection.getDynamicObjectType();
            for (DynamicObject field : fields) {
                DynamicObject fieldrangeDyn = new DynamicObject(fieldrangeDynType);
                fieldrangeDyn.set("fbasedataid", tpl.getLong("id"));
                fieldrangeDyn.set("fbasedataid_id", field.getLong("id"));
                fieldrangeDynCollection.add(fieldrangeDyn);
            }

            DynamicObjectCollection applicationscope = tpl.getDynamicObjectCollection("applicationscope");
            // The application scope is likewise replaced by a single row for the root
            // organisation.
            applicationscope.clear();
            DynamicObjectType applicationscopeType = applicationscope.getDynamicObjectType();
            DynamicObject dynamicObject = new DynamicObject(applicationscopeType);
            dynamicObject.set("adminorg", orgId);
            dynamicObject.set("containssubordinate", "1");
            applicationscope.add(dynamicObject);
        });
        PositionTplRepository.getInstance().update(tplDatas);


    }

    private void upgradePositionTplType(Long orgId) {

        //补数据创建组织、操作组织、适用组织,管控策略
        DynamicObject[] tplTypeDatas = PositionTplTypeRepository.getInstance().queryUpgradeData();

        // Every returned type gets the root organisation as its creating, operating and using org,
        // along with fixed control strategy and status codes.
        Arrays.asList(tplTypeDatas).forEach(tplType -> {
            tplType.set("createorg", orgId);
            tplType.set("org", orgId);
            tplType.set("useorg", orgId);
            tplType.set("ctrlstrategy", "5");
            tplType.set("status", "C");
        });
        PositionTplTypeRepository.getInstance().updateTplType(tplTypeDatas);

    }

    private void disableTask() {
        ScheduleManager scheduleManager = (ScheduleManager) ServiceFactory.getService(ScheduleManager.class);
        scheduleManager.disableJob("3QR42V9Z8FSZ");
        scheduleManager.disableSchedule("3QR47UQ=613Y");
    }

}
