/*
 * Static wrappers that forward organisation queries to the remote "haos" HR service by service and
 * method name, passing the arguments as an Object array and casting the untyped result to the map
 * or list shape each caller expects.
 */
package kd.hrmp.hbpm.business.domain.mservice;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 组织关系模块的远程服务
 */
public class HaosMServiceHelper {

    /**
     * 路由：IHAOSBatchAdminOrgStructQueryService.adminOrgStructQuery
     */
    public static Map<String, Map<String, Object>> haosAdminOrgStructQuery(List<Long> idList,
        Date date,
        boolean needLongInfo) {
        // The argument order in the array has to match the remote adminOrgStructQuery signature.
        // The unchecked cast assumes the remote side returns a map keyed by string whose values
        // are field maps.
        return (Map<String, Map<String, Object>>)HRMServiceHelper.invokeHRMPService(
            "haos", "IHAOSBatchAdminOrgStructQueryService", "adminOrgStructQuery",
            new Object[] {idList, date, needLongInfo});
    }

    /**
     * 路由：IHAOSOrgTeamService.batchGetSupOrgTeamInfo
     */
    public static List<Map<String, Object>> haosBatchGetSupOrgTeamInfo(List<Long> orgIds,
        Date date, Long coopType) {
        // The result is cast to a list of field maps. The cast is unchecked, so a different return
        // shape shows up as a ClassCastException where the caller uses the result.
        return (List<Map<String, Object>>)HRMServiceHelper.invokeHRMPService(
            "haos", "IHAOSOrgTeamService", "batchGetSupOrgTeamInfo",
            new Object[] {orgIds, date, coopType});
    }

}
