/*
 * Moves one initialization batch of position data from a source status to a target status, or
 * rolls the batch back. This covers the position entity and its work-role, duty-role and
 * reporting-relation entities. changeInitStatus also covers the change-record entity: it saves the
 * records of the batch that the repository finds waiting for the change and returns only the
 * position ids. rollback deletes each entity's business objects for the batch through the
 * history-model controller. Only on the position pass does it also remove change events and change
 * details.
 */
package kd.hrmp.hbpm.business.application.impl.position;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisBaseBo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hbpm.business.application.position.IPositionInitServiceApplication;
import kd.hrmp.hbpm.business.domain.repository.position.CommonQueryRepository;
import kd.hrmp.hbpm.business.domain.service.impl.position.ChangeEventServiceImpl;
import kd.hrmp.hbpm.business.domain.service.impl.position.PositionChangeDetailServiceImpl;
import kd.hrmp.hbpm.business.domain.service.position.ChangeEventService;
import kd.hrmp.hbpm.business.domain.service.position.IChangeDetailService;

public class PositionInitServiceApplication implements IPositionInitServiceApplication {

    private static final Log LOG = LogFactory
            .getLog(PositionInitServiceApplication.class);

    private CommonQueryRepository commonQueryRepository = CommonQueryRepository.getInstance();
    private ChangeEventService changeEventService = new ChangeEventServiceImpl();
    private IChangeDetailService changeDetailService = new PositionChangeDetailServiceImpl();

    @Override
    public List<Long> changeInitStatus(long batchNumber, String sourceStatus, String targetStatus) {
        LOG.info("position changeInitStatus: batchnumber:{}, sourceStatus:{}, targetStatus:{}", batchNumber, sourceStatus, targetStatus);
        // Only the position ids are returned. The other four calls are made for their saves alone,
        // and each call is independent of the others.
        List<Long> positionIds = changeStatus("hbpm_positionhr", batchNumber, sourceStatus, targetStatus);
        changeStatus("hbpm_workroleshr", batchNumber, sourceStatus, targetStatus);
        changeStatus("hbpm_dutyworkroles", batchNumber, sourceStatus, targetStatus);
        changeStatus("hbpm_reportingrelation", batchNumber, sourceStatus, targetStatus);
        changeStatus("hbpm_chgrecord", batchNumber, sourceStatus, targetStatus);
        return positionIds;
    }

    @Override
    public List<Long> rollback(long batchNumber) {
        LOG.info("position changeInitStatus: batchnumber:{}", batchNumber);
        // Only the position pass uses true, so events and change details are removed once per
        // batch, with the events keyed by position bo ids.
        List<Long> positionIds = handleRollBack("hbpm_positionhr", batchNumber, true);
        handleRollBack("hbpm_workroleshr", batchNumber, false);
        handleRollBack("hbpm_dutyworkroles", batchNumber, false);
        handleRollBack("hbpm_reportingrelation", batchNumber, false);

        return positionIds;
    }

    public List<Long> changeStatus(String entityNumber, long batchNumber, String sourceStatus, String targetStatus) {
        // The returned objects are saved as they come; no field is set in this method.
        DynamicObject[] dynamicObjects = commonQueryRepository.queryInitWaitChangeStatus(entityNumber, batchNumber, sourceStatus, targetStatus);
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            // With nothing in the batch, the method returns an empty list and makes no save.
            return Lists.newArrayListWithExpectedSize(0);
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityNumber);
        hrBaseServiceHelper.save(dynamicObjects);
        return Arrays.stream(dynamicObjects).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
    }

    public List<Long> handleRollBack(String entityNumber, long batchNumber,
                                     boolean isRollBackEvent) {
        // Several version rows can share one boid, so ids are deduplicated in first-seen order.
        // For example, rows with boids 5, 5 and 7 give [5, 7].
        DynamicObject[] dynamicObjects = commonQueryRepository.queryInitWaitRollBackIds(entityNumber, batchNumber);
        List<Long> boIdList = Lists.newArrayListWithExpectedSize(16);
        for (DynamicObject dynamicObject : dynamicObjects) {
            if (!boIdList.contains(dynamicObject.getLong("boid"))) {
                boIdList.add(dynamicObject.getLong("boid"));
            }
        }
        // The delete is skipped for an empty list, but the event and detail rollback below still
        // runs when it is requested.
        if (!CollectionUtils.isEmpty(boIdList)) {
            deleteBo(entityNumber, boIdList);
        }

        if (isRollBackEvent) {
            /*事件和变更明细回滚*/
            changeEventService.delEvent(boIdList);
            changeDetailService.rollbackChangeDetailByBatchNumber(batchNumber);
        }

        return boIdList;
    }

    private void deleteBo(String entityNumber, List<Long> boIdList) {
        // Builds the request that the history-model controller's deleteBo takes: the entity number
        // plus the list of bo ids.
        HisBaseBo hisBaseBo = new HisBaseBo();
        hisBaseBo.setEntityNumber(entityNumber);
        hisBaseBo.setBoIdList(boIdList);
        HisModelController.getInstance().deleteBo(hisBaseBo);
    }
}
