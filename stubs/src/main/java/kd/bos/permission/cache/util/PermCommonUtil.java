// Stand-in for the platform's kd.bos.permission.cache.util.PermCommonUtil: turns an app number into the app id (bos_devportal_bizapp).
package kd.bos.permission.cache.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PermCommonUtil {

    /** The id (as text) of the app with that number; the argument itself when no app has that number (it is an id already). */
    public static String getAppIdFromSuspectedAppNum(String appIdOrNumber) {
        if (appIdOrNumber == null || appIdOrNumber.isEmpty()) {
            return appIdOrNumber;
        }
        DynamicObject[] apps = new HRBaseServiceHelper("bos_devportal_bizapp").queryOriginalArray("id",
                new QFilter[]{new QFilter("number", "=", appIdOrNumber)});
        return apps != null && apps.length > 0 ? String.valueOf(apps[0].getLong("id")) : appIdOrNumber;
    }
}
