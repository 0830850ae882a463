/*
 * Turns position records into history versions through the shared history-model controller on
 * entity "hbpm_positionhr", and writes failure logs. Save, enable/disable and change requests
 * stamp fields on each position, then go through the controller. The save path uses a version-save
 * call. Enable/disable and change go through batchHisVersionChange, which copies each record and
 * sends them as one batch. Each call returns only the generated objects whose "iscurrentversion"
 * flag is false. Deletion passes business-object ids straight to the controller. Failed
 * future-effect results are saved as rows of "homs_posefflog".
 */
package kd.hrmp.hbpm.business.domain.service.impl.position;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.BatchVersionChangeRespData;
import kd.hr.hbp.business.domain.model.newhismodel.HisBaseBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamListBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hrmp.hbpm.business.domain.service.position.IPositionService;
import kd.hrmp.hbpm.common.constants.PositionConstants;

public class PositionServiceImpl implements IPositionService {

    @Override
    public DynamicObject[] batchSave(DynamicObject[] positions) {
        HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
        hisVersionParamBo.setHisDyns(positions);
        // Marks the request as a version save, so the controller creates version rows for the
        // given positions rather than changing existing ones.
        hisVersionParamBo.setOperateType(EnumHisOperateType.SAVE_VERSION.getType());
        hisVersionParamBo.setEntityNumber("hbpm_positionhr");
        HisResponse<VersionChangeRespData> versionChangeRespDataHisResponse = HisModelController.getInstance().hisVersionChange(hisVersionParamBo);
        VersionChangeRespData data = versionChangeRespDataHisResponse.getData();
        DynamicObject[] newDynamicObjects = data.getNewDynamicObjects();
        // The controller may return both current and non-current rows, and only the non-current
        // ones are passed back. For example, if it returns three objects and one has
        // iscurrentversion true, the caller gets the other two.
        return Arrays.stream(newDynamicObjects).filter(dyn -> {
            return !dyn.getBoolean("iscurrentversion");
        }).toArray(DynamicObject[]::new);
    }

    /**
     * 批量启用/禁用
     *
     * @param positions 启用禁用的动态类
     * @param enable    enable:启用 disable:禁用
     */
    @Override
    public DynamicObject[] batchEnableOrDisable(DynamicObject[] positions, String enable) {

        // 设置是否启用
        Arrays.stream(positions).forEach(position -> {
            // Any value other than "enable" or "disable" leaves the positions untouched, but they
            // are still sent for a version change. Both branches set bsed to the current moment,
            // so the new version takes effect from now.
            if ("enable".equals(enable)) {
                position.set("changetype", PositionConstants.CHANGETYPE_CHANGE_ID);
                position.set("enable", "1");
                position.set("enabler", RequestContext.get().getCurrUserId());
                position.set("enabledate", new Date());
                position.set("bsed", new Date());
            } else if ("disable".equals(enable)) {
                // The change description and explanation are cleared, so text carried over from an
                // earlier change is not kept on the disable version.
                position.set("changetype", PositionConstants.CHANGETYPE_DISABLE_ID);
                position.set("enable", "0");
                position.set("disabler", RequestContext.get().getCurrUserId());
                position.set("disabledate", new Date());
                position.set("bsed", new Date());
                position.set("changedesc", null);
                position.set("changeexplain", null);
            }
        });
        return batchHisVersionChange(positions);
    }

    @Override
    public DynamicObject[] batchChange(DynamicObject[] positions) {
        Arrays.stream(positions).forEach(position -> {
            Object changetype = position.get("changetype");
            // A change type that is missing or stored as 0L counts as unset and defaults to the
            // change type. Any other value the caller set is kept.
            if (changetype == null || changetype instanceof Long && (Long) changetype == 0L) {
                position.set("changetype", PositionConstants.CHANGETYPE_CHANGE_ID);
            }
        });
        return batchHisVersionChange(positions);
    }

    @Override
    public void batchDeleted(List<Long> ids) {
        deleteBo(ids);
    }

    /**
     * Removes every version of the listed business objects through the controller, keyed by the
     * position entity number.
     */
    private void deleteBo(List<Long> boIdList) {
        HisBaseBo hisBaseBo = new HisBaseBo();
        hisBaseBo.setEntityNumber("hbpm_positionhr");
        hisBaseBo.setBoIdList(boIdList);
        HisModelController.getInstance().deleteBo(hisBaseBo);
    }


    private DynamicObject[] batchHisVersionChange(DynamicObject[] positions) {
        HisVersionParamListBo hisVersionParamListBo = new HisVersionParamListBo();
        List<HisVersionParamBo> listHisVersionParamBo = Lists.newArrayList();
        HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
        // The entity number comes from the first element, so the array must not be empty and all
        // elements are treated as one entity type.
        hisVersionParamBo.setEntityNumber(positions[0].getDynamicObjectType().getName());
        List<DynamicObject> positonDynList = Lists.newArrayListWithExpectedSize(positions.length);
        for (DynamicObject dyn : positions) {
            // Copying into a new object keeps the boid default below off the caller's objects.
            DynamicObject newDyn = new DynamicObject(dyn.getDynamicObjectType());
            HRDynamicObjectUtils.copy(dyn, newDyn);
            // A record without a boid, or with boid 0, is treated as the first version of its
            // business object, so its own id becomes the boid. For example, id 1001 with boid 0 is
            // sent with boid 1001.
            if (!dyn.containsProperty("boid") || dyn.getLong("boid") == 0L) {
                newDyn.set("boid", dyn.getLong("id"));
            }
            positonDynList.add(newDyn);
        }
        hisVersionParamBo.setHisDyns(positonDynList.toArray(new DynamicObject[0]));
        listHisVersionParamBo.add(hisVersionParamBo);
        hisVersionParamListBo.setMainEntityNumber(positions[0].getDynamicObjectType().getName());
        hisVersionParamListBo.setListHisVersionParamBo(listHisVersionParamBo);
        HisResponse<BatchVersionChangeRespData> batchVersionChangeRespDataHisResponse =
                HisModelController.getInstance().batchHisVersionChange(hisVersionParamListBo);
        BatchVersionChangeRespData data = batchVersionChangeRespDataHisResponse.getData();
        // Only one parameter object is sent, so the first response entry holds all results.
        DynamicObject[] newDynamicObjects = data.getVersionChangeRespDataList().get(0).getNewDynamicObjects();
        return Arrays.stream(newDynamicObjects).filter(dyn -> {
            return !dyn.getBoolean("iscurrentversion");
        }).toArray(DynamicObject[]::new);
    }

    @Override
    public DynamicObject revisePositionVersion(DynamicObject position) {
        // Runs a single position through the change path and returns the first non-current object
        // from the result.
        DynamicObject[] result = batchChange(new DynamicObject[]{position});
        return result[0];
    }

    @Override
    public void saveFutureEffectFailResult(Map<Long, String> errMap) {
        // Each map entry becomes one log row keyed by position id. All rows share one creation
        // time taken before the loop, so a batch can be recognised by its timestamp.
        HRBaseServiceHelper futureEffectHelper = new HRBaseServiceHelper("homs_posefflog");
        Date createTime = HRDateTimeUtils.getNowDateTime();
        List<DynamicObject> list = Lists.newArrayListWithExpectedSize(errMap.size());
        for (Map.Entry<Long, String> entry : errMap.entrySet()) {
            DynamicObject emptyDyn = futureEffectHelper.generateEmptyDynamicObject();
            long posId = entry.getKey();
            String failreason = entry.getValue();
            emptyDyn.set("positionid", posId);
            emptyDyn.set("failreason", failreason);
            emptyDyn.set("createtime", createTime);
            list.add(emptyDyn);
        }
        futureEffectHelper.save(list.toArray(new DynamicObject[0]));
    }
}
