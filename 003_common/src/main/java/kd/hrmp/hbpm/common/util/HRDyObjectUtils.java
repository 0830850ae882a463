/*
 * Checks whether any field in a comma-separated list holds a non-empty value on a DynamicObject.
 */
package kd.hrmp.hbpm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class HRDyObjectUtils {
    /**
     * 判断某个字段集合是否有数据不为空，如果有就返回true，都没有就返回false
     */
    public static Boolean isContainedFiledNotEmpty(DynamicObject dy, String fields) {
        // An empty list returns false without reading dy.
        if (HRStringUtils.isEmpty(fields)) {
            return false;
        }
        // Spaces are kept, so "a, b" looks up "a" and " b".
        String[] splitFields = fields.split(",");
        for (String field : splitFields) {
            if (!HRObjectUtils.isEmpty(dy.get(field))) {
                return true;
            }
        }
        return false;
    }
}
