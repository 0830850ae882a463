/*
 * Builds display objects for a set of position change detail records, sending report-relation
 * details and all other details to two different display services and joining the results.
 */
package kd.hrmp.hbpm.business.application.impl.position;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.hrmp.hbpm.business.application.position.IPositionChangeDetailApplication;
import kd.hrmp.hbpm.business.domain.bo.position.ChangeDetailBo;
import kd.hrmp.hbpm.business.domain.repository.position.PositionChangeDetailRepository;
import kd.hrmp.hbpm.business.domain.service.impl.position.PositionChangeDetailDisplayServiceImpl;
import kd.hrmp.hbpm.business.domain.service.impl.position.ReportRelationChangeDetailDisplayServiceImpl;
import kd.hrmp.hbpm.business.domain.service.position.IChangeDetailDisplayService;

public class PositionChangeDetailApplicationImpl implements IPositionChangeDetailApplication {

    /**
     * Returns null, not an empty list, for a null or empty id list or when no detail records are
     * found. Records whose propkey equals "reportrelation" go to the report-relation service, all
     * others to the position service. groupingBy creates no key for an empty side, so a service
     * may receive null. If either service returns null, the other's list is returned as is.
     * Otherwise report-relation items are appended after the position items, which needs the
     * position list to be mutable.
     */
    @Override
    public List<ChangeDetailBo> getChangeDetail(List<Long> detailIds) {

        if (detailIds == null || detailIds.size() <= 0){
            return null;
        }

        DynamicObject[] detailInfos = PositionChangeDetailRepository.getInstance().getDetailInfoByIds(detailIds);
        if (detailInfos == null || detailInfos.length <= 0) {
            return null;
        }
        Map<Boolean, List<DynamicObject>> dataMap = Arrays.stream(detailInfos).collect(Collectors.groupingBy(data -> {
            String propKey = data.getString("propkey");
            return StringUtils.equals("reportrelation", propKey);
        }));
        IChangeDetailDisplayService service = new PositionChangeDetailDisplayServiceImpl();
        List<ChangeDetailBo> positionChangeBos = service.buildChangeDetail(dataMap.get(Boolean.FALSE));

        IChangeDetailDisplayService reportRelationChangeService = new ReportRelationChangeDetailDisplayServiceImpl();
        List<ChangeDetailBo> reportRelationChangeBos = reportRelationChangeService.buildChangeDetail(dataMap.get(Boolean.TRUE));
        if (positionChangeBos == null){
            return reportRelationChangeBos;
        }
        if (reportRelationChangeBos == null){
            return positionChangeBos;
        }
        positionChangeBos.addAll(reportRelationChangeBos);
        return positionChangeBos;
    }
}
