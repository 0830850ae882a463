/*
 * Picks, for each business object id, the historical version whose effective period covers a given
 * date.
 */
package kd.hrmp.hbpm.business.service;

import com.google.common.collect.Maps;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hbpm.business.utils.PositionUtils;

public class WorkRoleServiceHelper {

    /**
     * 按boid取生效区间包含【boIdAndBSedMap】中对应日期的第一个历史版本
     *
     * @param boIdAndBSedMap
     * @param hisVersions
     * @return
     */
    public static Map<Long, DynamicObject> queryPreHisVersion(Map<Long, Date> boIdAndBSedMap,
                                                              DynamicObject[] hisVersions) {
        Map<Long, DynamicObject> preHisVersionMap = Maps.newHashMapWithExpectedSize(boIdAndBSedMap.size());
        // With no versions, the empty map is returned; boids without a covering version are simply
        // absent.
        if (PositionUtils.isArrayEmpty(hisVersions)) {
            return preHisVersionMap;
        }

        // Versions are checked in array order, and the first match per boid is kept while later
        // matches are ignored. Both ends are inclusive, so a date equal to bsled still matches.
        // Every boid in hisVersions needs an entry in boIdAndBSedMap.
        for (DynamicObject hisVersion : hisVersions) {
            Date bsed = hisVersion.getDate("bsed");
            Date bsled = hisVersion.getDate("bsled");
            Long boid = hisVersion.getLong("boid");
            if (preHisVersionMap.get(boid) == null) {
                // bsed <= Date <= bsled
                if (!boIdAndBSedMap.get(boid).before(bsed) && !boIdAndBSedMap.get(boid).after(bsled)) {
                    preHisVersionMap.put(boid, hisVersion);
                }
            }
        }
        return preHisVersionMap;
    }
}
