/*
 * Works out which position templates apply to an admin org by matching its long structure number
 * against every include scope row and every exception scope row. Exception matches are then
 * removed from the include matches. contansApplicationScope runs that full query and checks
 * whether the given template is in it. getSubOrgId asks the org service for the children of an org
 * and appends the org itself.
 */
package kd.hrmp.hbpm.business.service.position;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.db.DBRoute;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;

/**
 * <p>功能描述： 对应{@link IPositionTplApplicationScopeService}接口 查询岗位编制适用方案<p>
 *
 */
public class PositionTplApplicationScopeServiceImpl implements IPositionTplApplicationScopeService {

    @Override
    public List<Long> queryApplicationScope(Long adminorgId, String longStructNumber) {
        // The fid of each matching scope row is what gets returned, and contansApplicationScope
        // compares it with template ids.
        String queryAdminScopeSql = "select fid,fadminorgid,fcontainssubordinate from t_hbpm_applicationscope";
        List<Long> matchScopePositionTplIdList = getMatchScopePositionTplIdList("fadminorgid", "fcontainssubordinate", queryAdminScopeSql, "t_hbpm_applicationscope", longStructNumber);
        String queryExceptionAdminScopeSql = "select fid,fexceptionadminorgid,fexcontainssubordinate from t_hbpm_exceptionscope";
        List<Long> matchExScopePositionTplIdList = getMatchScopePositionTplIdList("fexceptionadminorgid", "fexcontainssubordinate", queryExceptionAdminScopeSql, "t_hbpm_exceptionscope", longStructNumber);
        // removeAll drops every occurrence. Example: include matches [5, 6, 6] with exception
        // matches [6] leave [5].
        matchScopePositionTplIdList.removeAll(matchExScopePositionTplIdList);
        return matchScopePositionTplIdList;
    }

    @Override
    public List<Long> getSubOrgId(Long orgId){
        OrgTreeParam param = new OrgTreeParam();
        // Children are read in org view "21". A child map without an id contributes 0.
        param.setOrgViewNumber("21");
        param.setId(orgId);
        List<Map<String, Object>> childOrgMaps = OrgUnitServiceHelper.getTreeChildrenMap(param);
        List<Long> orgIds = childOrgMaps.stream().map( childOrg -> (Long)childOrg.getOrDefault("id",0L)).collect(Collectors.toList());
        // The queried org is appended last, so the list is never empty.
        orgIds.add(orgId);
        return orgIds;
    }

    @Override
    public boolean contansApplicationScope(Long positionTplId,Long adminorgId, String longStructNumber){
        List<Long> tplIds = queryApplicationScope(adminorgId, longStructNumber);
        // Every call re-reads both scope tables and queries the org structure again; nothing is
        // cached.
        if( tplIds.contains(positionTplId)){
            return true;
        }
        return false;
    }

    /**
     * Reads every scope row and looks up each admin org's current long number. With subordinates,
     * a row matches when that number is not empty and longStructNumber equals it or starts with it
     * plus "!". Without subordinates, it must equal longStructNumber. Example: "01!02" with
     * subordinates matches "01!02!05" but not "01!025", and without only "01!02".
     */
    private List<Long> getMatchScopePositionTplIdList(String scopeAdminField, String containssubordinateField, String sql, String tableName, String longStructNumber) {
        List<Map<String, Object>> result = new ArrayList<>();
        List<Long> adminorgIdList = new ArrayList<>();
        // The SQL has no filter, so every row of the table is read.
        DataSet rs = HRDBUtil.queryDataSet(tableName, new DBRoute("hr"), sql, new Object[0]);
        Throwable primaryError = null;
        try {
            rs.forEach((data) -> {
                Map<String, Object> dataMap = new HashMap<>(8);
                dataMap.put("id", data.getLong("fid"));
                dataMap.put("adminorg", data.getLong(scopeAdminField));
                dataMap.put("containssubordinate", data.getBoolean(containssubordinateField));
                adminorgIdList.add(data.getLong(scopeAdminField));
                result.add(dataMap);
            });
        } catch (Throwable error) {
            // The error is remembered so that a failure while closing is attached to it as
            // suppressed, and the original error is the one rethrown.
            primaryError = error;
            throw error;
        } finally {
            if (rs != null) {
                if (primaryError != null) {
                    try {
                        rs.close();
                    } catch (Throwable closeError) {
                        primaryError.addSuppressed(closeError);
                    }
                } else {
                    rs.close();
                }
            }
        }

        // One batch call covers every scope org, with the current date. The result is keyed by the
        // org id as a string, which is why the lookup below uses String.valueOf.
        Map<String, Map<String, Object>> structReuslt = (Map)HRMServiceHelper.invokeHRMPService("haos", "IHAOSBatchAdminOrgStructQueryService", "adminOrgStructQuery", new Object[]{adminorgIdList, new Date(), true});
        Map<String, String> adminorgIdToLongnumberMap = new HashMap<>();
        structReuslt.forEach((key, value) -> {
            // A missing longnumber becomes "", which can never match a row that includes
            // subordinates.
            String longnumber = (String)value.getOrDefault("longnumber", "");
            adminorgIdToLongnumberMap.put(key, longnumber);
        });
        List<Long> matchTplIds = new ArrayList<>(16);
        result.forEach((scopeRow) -> {
            long id = (Long)scopeRow.get("id");
            String adminorgId = String.valueOf(scopeRow.get("adminorg"));
            boolean isContainssubordinate = (Boolean)scopeRow.get("containssubordinate");
            // An org absent from the structure result also gets "". A row without subordinates
            // then matches only when longStructNumber is itself empty.
            String longnumber = adminorgIdToLongnumberMap.getOrDefault(adminorgId, "");
            if (isContainssubordinate) {
                if (!longnumber.isEmpty() && (longStructNumber.equals(longnumber) || longStructNumber.startsWith(longnumber + "!"))) {
                    matchTplIds.add(id);
                }
            } else if (longStructNumber.equals(longnumber)) {
                matchTplIds.add(id);
            }
        });
        return matchTplIds;
    }
}
