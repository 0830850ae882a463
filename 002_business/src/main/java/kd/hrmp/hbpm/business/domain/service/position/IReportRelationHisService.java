/*
 * Declares a lookup that takes position change details and returns the previous data versions of
 * non-admin report relation nodes.
 */
package kd.hrmp.hbpm.business.domain.service.position;

import java.util.List;

import kd.hrmp.hbpm.business.domain.bo.workrole.ReportRelationHisPreDataVersionBo;
import kd.hrmp.hbpm.business.utils.model.ChangeDetailEntity;

/**
 * @description 汇报关系节点有效数据版本
 */
public interface IReportRelationHisService {
    List<ReportRelationHisPreDataVersionBo> getNonAdminReportRelationPreVersionDataByPositions(List<ChangeDetailEntity> changeDetails);
}
