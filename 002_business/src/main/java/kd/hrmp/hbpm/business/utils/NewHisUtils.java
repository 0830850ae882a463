/*
 * Wraps a list of records in a save-version request and passes it to the shared history
 * controller, returning its response with the version change data.
 */
package kd.hrmp.hbpm.business.utils;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;

/**
 * @description: 版本化模型业务工具类
 */
public class NewHisUtils {

    /**
     * 以保存版本的方式提交历史版本数据，实体编码取列表第一条数据
     */
    public static HisResponse<VersionChangeRespData> saveHis(List<DynamicObject> dynamicObjectList) {
        HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
        // Every record in the list is sent in one request.
        hisVersionParamBo.setHisDyns(dynamicObjectList.toArray(new DynamicObject[0]));
        hisVersionParamBo.setOperateType(EnumHisOperateType.SAVE_VERSION.getType());
        // The list must be non-empty, since get(0) throws on an empty list, and the entity number
        // comes from the first record only, so all records are expected to share one entity type.
        hisVersionParamBo.setEntityNumber(dynamicObjectList.get(0).getDataEntityType().getName());
        hisVersionParamBo.setAtomicTrans(false);
        // The response is returned unchecked, leaving the caller to inspect whether the version
        // save succeeded.
        return HisModelController.getInstance().hisVersionChange(hisVersionParamBo);
    }
}
