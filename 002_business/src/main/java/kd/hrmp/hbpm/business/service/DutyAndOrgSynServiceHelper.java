/*
 * Prefixes a number with a configured prefix chosen by type, team type and organization type. The
 * prefix table is read from the hbss_numberprefix entity into an application cache under the hbp
 * app key. Later instances reuse that cache instead of querying again. Each instance keeps the
 * cached map in its numberMap field from construction on, and lookups and the cache build share
 * one key format.
 */
package kd.hrmp.hbpm.business.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;

public class DutyAndOrgSynServiceHelper {

    /**
     * Set when the instance is created, so the cache is consulted and, if empty, filled before any
     * lookup.
     */
    private Map<String, String> numberMap = initNumberPrefixCache();

    public String getNumberByNumberPrefix(String number, String type,
        Long teamtypeID, Long orgtypeID) {
        String key = getCacheKey(type, teamtypeID, orgtypeID);
        String prefix = this.numberMap.get(key);
        // Without a configured prefix the number is kept as it is.
        return prefix == null ? number : prefix + '_' + number;
    }

    private Map<String, String> initNumberPrefixCache() {
        Map<String, String> modelMap = new HashMap<>();
        // The table is queried only when the cache holds no map yet; otherwise the cached map is
        // returned as it is.
        if (HRAppCache.get(APP_KEY).get(PAGE_HBSS_NUMBERPREFIX, Map.class) == null) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(PAGE_HBSS_NUMBERPREFIX);
            DynamicObject[] prefixRows = serviceHelper
                .query("numberprefix,type,teamtype,orgtype", new QFilter[0]);
            String key = "";
            String value = "";
            for (int i = 0; i < prefixRows.length; i++) {
                // Example: type "1", team type 10 and org type 20 give key "1_10_20"; with prefix
                // "HR", number "D001" becomes "HR_D001".
                key = getCacheKey(prefixRows[i].getString(TYPE), prefixRows[i].getLong(TEAMTYPE_ID), prefixRows[i].getLong(ORGTYPE_ID));
                value = prefixRows[i].get(NUMBER_PREFIX).toString();
                modelMap.put(key, value);
            }
            HRAppCache.get(APP_KEY).put(PAGE_HBSS_NUMBERPREFIX, modelMap);
        }
        return HRAppCache.get(APP_KEY).get(PAGE_HBSS_NUMBERPREFIX, Map.class);
    }

    /**
     * Parts are joined with underscores in this fixed order, and changing that order would stop
     * lookups from matching an already cached map.
     */
    private String getCacheKey(String type, Long teamtypeID, Long orgtypeID) {
        StringBuilder keyBuilder = new StringBuilder();
        keyBuilder.append(type);
        keyBuilder.append('_');
        keyBuilder.append(teamtypeID);
        keyBuilder.append('_');
        keyBuilder.append(orgtypeID);
        return keyBuilder.toString();
    }

    private static final String PAGE_HBSS_NUMBERPREFIX = "hbss_numberprefix";
    private static final String APP_KEY = "hbp";
    private static final String NUMBER_PREFIX = "numberprefix";
    private static final String TYPE = "type";
    private static final String TEAMTYPE_ID = "teamtype.id";
    private static final String ORGTYPE_ID = "orgtype.id";
}
