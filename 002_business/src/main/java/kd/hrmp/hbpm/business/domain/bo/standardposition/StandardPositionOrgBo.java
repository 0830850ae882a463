/*
 * Holds one business unit's id and its parent org ids, the standard positions found for it, and an
 * exist flag. buildBos makes one bo per org id. A caller then fills in the positions and the flag,
 * and toMap turns the bos into maps keyed by field name for the response. toMap writes only orgId,
 * exist and standardPositions, so parentOrg never leaves the object through it.
 */
package kd.hrmp.hbpm.business.domain.bo.standardposition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @Description: 标准岗位-业务单元对象
 */
public class StandardPositionOrgBo {
    public final static String SEPERATOR = "!";
    public final static Long ORGCOOPTYPE = 1010L;
    public final static String ORG_TEAM_ID = "orgTeamId";
    public final static String COOP_ORG_TEAM_ID = "coopOrgTeamId";
    private Long orgId;
    private List<Long> parentOrg;
    private List<DynamicObject> standardPositions;
    /**
     * This is a primitive boolean, so it is false until setExist is called. A fresh bo from
     * buildBos therefore reports false.
     */
    private boolean exist;

    /**
     * Null or empty input returns null, not an empty list. Each id gives one bo in input order,
     * with duplicates kept. Only orgId is set on each bo; its lists stay null and exist stays
     * false.
     */
    public static List<StandardPositionOrgBo> buildBos(List<Long> orgIds) {
        List<StandardPositionOrgBo> list = null;
        if (orgIds != null && orgIds.size() > 0) {
            list = new ArrayList<>(orgIds.size());
            for (Long id : orgIds) {
                StandardPositionOrgBo bo = new StandardPositionOrgBo();
                bo.setOrgId(id);
                list.add(bo);
            }
        }
        return list;
    }

    /**
     * Null or empty input returns null. A null element maps to a null entry, so the output is
     * always the same length as a non-empty input.
     */
    public static List<Map<String, Object>> toMap(List<StandardPositionOrgBo> bos) {
        if (bos != null && bos.size() > 0) {
            List<Map<String, Object>> result = new ArrayList<>(bos.size());
            for (StandardPositionOrgBo bo : bos) {
                result.add(toMap(bo));
            }
            return result;
        }
        return null;
    }

    public static Map<String, Object> toMap(StandardPositionOrgBo bo) {
        if (bo == null) {
            return null;
        }
        // The map uses a capacity of 8 for its three entries. The standardPositions list is stored
        // by reference, so later changes to it are visible through the map.
        Map<String, Object> map = new HashMap<>(8);
        map.put("orgId", bo.getOrgId());
        map.put("exist", bo.isExist());
        map.put("standardPositions", bo.getStandardPositions());
        return map;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public List<Long> getParentOrg() {
        return parentOrg;
    }

    public void setParentOrg(List<Long> parentOrg) {
        this.parentOrg = parentOrg;
    }

    public List<DynamicObject> getStandardPositions() {
        return standardPositions;
    }

    public void setStandardPositions(List<DynamicObject> standardPositions) {
        this.standardPositions = standardPositions;
    }

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }
}
