/*
 * Changes the positions of organisations affected by an organisation event. orgDisablePosition
 * deletes or disables positions. orgChangePosition marks positions as pending disable and records
 * position bills. positionChangeOrg moves an administrative organisation's positions to a new
 * transaction organisation, routing each record by init status, create mode, data status and
 * enable flag. All three write through the shared positionServiceApplication inside a required
 * transaction. On any exception they mark rollback, call clear on a fresh ChangeMsgServiceImpl,
 * log the message and rethrow; only after the block ends without error do they call sendMsg.
 */
package kd.hrmp.hbpm.business.application.impl.position;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbpm.business.application.position.IOrgPositionMessageApplication;
import kd.hrmp.hbpm.business.domain.repository.position.PositionQueryRepository;
import kd.hrmp.hbpm.business.domain.service.impl.position.ChangeMsgServiceImpl;
import kd.hrmp.hbpm.business.domain.service.position.ChangeMsgService;
import kd.hrmp.hbpm.business.service.position.PositionServiceHelper;
import kd.hrmp.hbpm.business.utils.PositionUtils;
import kd.hrmp.hbpm.business.utils.SystemParamHelper;

public class OrgPositionMessageApplicationImpl implements IOrgPositionMessageApplication {

    private static final Log LOGGER = LogFactory.getLog(OrgPositionMessageApplicationImpl.class);

    /**
     * One instance per object, used by all three methods for deletes, enable changes and position
     * changes.
     */
    private PositionServiceApplicationImpl positionServiceApplication = new PositionServiceApplicationImpl();

    /**
     * 组织停用触发岗位停用
     *
     * @param orgIds 组织id
     */
    @Override
    public void orgDisablePosition(List<Long> orgIds) {

        // Does nothing for an empty id list or when the org-position disable system parameter is
        // off.
        if (CollectionUtils.isEmpty(orgIds)) {
            return;
        }

        if (!SystemParamHelper.getOrgPositionDisableParameter()) {
            return;
        }

        DynamicObject[] positionInfos = PositionQueryRepository.getInstance().queryPositionInfoByOrgIds(orgIds);
        if (PositionUtils.isArrayEmpty(positionInfos)) {
            return;
        }

        // Records already at enable "0" are dropped. Of the rest, "10" records are deleted and "1"
        // records are set to "0"; any other value passes this filter but lands in neither group.
        // Example: enables 0, 1, 10, 1 give one delete and two disables.
        DynamicObject[] positions = Arrays.stream(positionInfos)
                .filter(position -> !HRStringUtils.equals("0", position.getString("enable")))
                .toArray(DynamicObject[]::new);
        if (PositionUtils.isArrayEmpty(positions)) {
            return;
        }

        ChangeMsgService changeMsgServiceImpl = new ChangeMsgServiceImpl();
        try (TXHandle txHandle = TX.required()) {
            try {
                DynamicObject[] deletePositions = Arrays.stream(positions)
                        .filter(position -> HRStringUtils.equals("10", position.getString("enable")))
                        .toArray(DynamicObject[]::new);
                DynamicObject[] disablePositions = Arrays.stream(positions)
                        .filter(position -> HRStringUtils.equals("1", position.getString("enable")))
                        .toArray(DynamicObject[]::new);

                // Deletes run before the disable. Both share the transaction, so a failure in the
                // disable also undoes the deletes.
                positionServiceApplication.deletePosition(deletePositions);

                positionServiceApplication.changePositionEnable(disablePositions, "0");
            } catch (Exception ex) {
                txHandle.markRollback();
                changeMsgServiceImpl.clear();
                LOGGER.info(ex.getMessage());
                throw ex;
            }
        }

        // Skipped when the catch rethrows, so messages go out only after the writes succeed.
        changeMsgServiceImpl.sendMsg();
    }

    /**
     * 组织变更触发岗位变更申请单
     *
     * @param orgIds 组织id
     * @param toBeDisable 组织变更发生相关事件
     */
    @Override
    public void orgChangePosition(List<Long> orgIds, String toBeDisable) {

        // orgIds and toBeDisable go straight to the query with no empty check. Each returned
        // position is stamped with the pending-disable value, change type 1020 and today's date as
        // effective date, then changed as a main position. The new versions become position bills
        // saved to homs_positionbill in the same transaction, so bills and position changes commit
        // or roll back together.
        DynamicObject[] positions = PositionQueryRepository.getInstance().queryToBeDisablePosition(orgIds, toBeDisable);
        if (PositionUtils.isArrayEmpty(positions)) {
            return;
        }
        ChangeMsgService changeMsgServiceImpl = new ChangeMsgServiceImpl();
        try (TXHandle txHandle = TX.required()) {
            try {
                //设置待停用
                for (DynamicObject position : positions) {
                    position.set("toBeDisable", toBeDisable);
                    //设置类型为上级组织变动
                    position.set("changetype", 1020L);
                    //生效日期为当天
                    position.set("bsed", HRDateTimeUtils.truncateDate(new Date()));
                }

                DynamicObject[] newDynamicObjects = positionServiceApplication.changeMainPosition(Arrays.asList(positions), false, true);
                List<DynamicObject> newPositionBills = PositionServiceHelper.transferPositionToPositionBill(Arrays.asList(newDynamicObjects));
                HRBaseServiceHelper positionBillServiceHelper = new HRBaseServiceHelper("homs_positionbill");
                positionBillServiceHelper.save(newPositionBills.toArray(new DynamicObject[0]));
            } catch (Exception ex) {
                txHandle.markRollback();
                changeMsgServiceImpl.clear();
                LOGGER.info(ex.getMessage());
                throw ex;
            }
        }

        changeMsgServiceImpl.sendMsg();
    }

    /**
     * 岗位根据组织的变更而变更组织
     *
     * @param adminOrgId 行政组织id
     * @param orgId 事务组织id
     */
    @Override
    public void positionChangeOrg(Long adminOrgId, Long orgId, Date bsed) {
        // Every record found for adminOrgId at bsed gets the new org id and loaded org object,
        // change type 1020, and its own id as sourcevid. Init status other than "2" only collects
        // the boid. Init-complete records with create mode "3", or with a data status other than
        // "1", count as dark positions. The remaining records split on enable "1" into enabled and
        // not enabled.
        DynamicObject[] positions = PositionQueryRepository.getInstance().queryOrgPosition(adminOrgId, bsed);
        if (PositionUtils.isArrayEmpty(positions)) {
            return;
        }
        HRBaseServiceHelper bosOrgHelper = new HRBaseServiceHelper("bos_org");
        QFilter qFilter = new QFilter("id", "=", orgId);
        DynamicObject org = bosOrgHelper.loadDynamicObject(qFilter);
        // Grouping by boid only sets the visiting order. Each record is still classified on its
        // own, so a boid with several such records can add its id to initCompletingBoids more than
        // once.
        Map<Long, List<DynamicObject>> boToHisMap = Arrays.stream(positions).collect(Collectors.groupingBy(pos -> pos.getLong("boid")));
        List<DynamicObject> enabledInitCompletePos = new ArrayList<>(positions.length);
        List<DynamicObject> disabledInitCompletePos = new ArrayList<>(10);
        List<DynamicObject> initCompleteDarkPos = new ArrayList<>(positions.length);
        List<Long> initCompletingBoids = new ArrayList<>(10);
        //根据boid 分组
        boToHisMap.forEach((boid, hisList) -> {
            for (DynamicObject position : hisList) {
                String datastatus = position.getString("datastatus");
                String enbale = position.getString("enable");
                String createmode = position.getString("createmode");
                Date pbsed = position.getDate("bsed");
                Date pbsled = position.getDate("bsled");
                String initstatus = position.getString("initstatus");
                position.set("org_id", orgId);
                position.set("org", org);
                //设置类型为上级组织变动
                position.set("changetype", 1020L);
                position.set("sourcevid", position.getLong("id"));
                if (!HRDateTimeUtils.dayBefore(pbsled, bsed) && !HRDateTimeUtils.dayAfter(pbsed, bsed)) {
                    position.set("bsed", bsed);
                }
                // Example: initstatus "2", createmode "1", datastatus "1" and enable "0" go to
                // disabledInitCompletePos; the same with datastatus "0" goes to
                // initCompleteDarkPos.
                if (!"2".equals(initstatus)) {
                    //待初始化完成
                    initCompletingBoids.add(position.getLong("boid"));
                } else if ("3".equals(createmode)) {
                    //暗岗
                    initCompleteDarkPos.add(position);
                } else {
                    if (HRStringUtils.equals(datastatus, "1")) {
                        //非暗岗
                        if ("1".equals(enbale)) {
                            //已生效
                            enabledInitCompletePos.add(position);
                        } else {
                            //未生效
                            disabledInitCompletePos.add(position);
                        }
                    } else {
                        initCompleteDarkPos.add(position);
                    }
                }

            }

        });
        ChangeMsgService changeMsgServiceImpl = new ChangeMsgServiceImpl();
        try (TXHandle txHandle = TX.required()) {
            // Enabled and not-enabled positions are changed with different flags, and both results
            // become bills saved together. Dark positions are changed with both flags false and
            // produce no bill.
            try {
                // 保存已生效岗位
                DynamicObject[] newEnabledInitCompletePos = positionServiceApplication.changePositionOrg(enabledInitCompletePos, true, true);
                // 保存未生效岗位
                DynamicObject[] newDisabledInitCompletePos = positionServiceApplication.changePositionOrg(disabledInitCompletePos, false, true);
                HRBaseServiceHelper positionBillServiceHelper = new HRBaseServiceHelper("homs_positionbill");
                List<DynamicObject> newPositionBills = new ArrayList<>(positions.length);
                newPositionBills.addAll(PositionServiceHelper.transferPositionToPositionBill(Arrays.asList(newEnabledInitCompletePos)));
                newPositionBills.addAll(PositionServiceHelper.transferPositionToPositionBill(Arrays.asList(newDisabledInitCompletePos)));
                // 保存岗位单据记录信息
                positionBillServiceHelper.save(newPositionBills.toArray(new DynamicObject[0]));
                //保存已初始化完成暗岗信息
                positionServiceApplication.changePositionOrg(initCompleteDarkPos, false, false);
                // These records are reloaded by boid rather than reused, so the change type,
                // sourcevid and date set in the loop are not saved. Only org_id and org are
                // written to hbpm_positionhr, with no bill.
                if (!initCompletingBoids.isEmpty()) {
                    DynamicObject[] initCompletingPos = PositionQueryRepository.getInstance().queryInitCompletingPositionByBoId(initCompletingBoids);
                    for (DynamicObject position : initCompletingPos) {
                        position.set("org_id", orgId);
                        position.set("org", org);
                    }
                    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_positionhr");
                    serviceHelper.update(initCompletingPos);
                }

            } catch (Exception ex) {
                txHandle.markRollback();
                changeMsgServiceImpl.clear();
                LOGGER.info(ex.getMessage());
                throw ex;
            }
        }
        changeMsgServiceImpl.sendMsg();

    }

}
