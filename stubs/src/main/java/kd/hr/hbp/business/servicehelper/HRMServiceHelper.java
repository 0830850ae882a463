// Stand-in for the platform's kd.hr.hbp.business.servicehelper.HRMServiceHelper: calls a service of another HR app (here: the stand-in classes of those apps).
package kd.hr.hbp.business.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.hr.hbp.business.servicehelper.mservice.HaosServiceStandIn;
import kd.hr.hbp.business.servicehelper.mservice.HbjmServiceStandIn;
import kd.hr.hbp.business.servicehelper.mservice.HrcsServiceStandIn;
import kd.hr.hbp.business.servicehelper.mservice.HrpiServiceStandIn;
import kd.hr.hbp.business.servicehelper.mservice.MServiceStandIn;
import kd.hr.hbp.business.servicehelper.mservice.PtmmServiceStandIn;

public class HRMServiceHelper {
    private static final Map<String, MServiceStandIn> APPS = new HashMap<>();

    static {
        APPS.put("hbjm", new HbjmServiceStandIn());
        APPS.put("haos", new HaosServiceStandIn());
        APPS.put("hrpi", new HrpiServiceStandIn());
        APPS.put("hrcs", new HrcsServiceStandIn());
        APPS.put("ptmm", new PtmmServiceStandIn());
    }

    /** Calls method of service in app with the arguments in order; answers what that service answers. */
    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        MServiceStandIn app = APPS.get(appId == null ? null : appId.toLowerCase());
        if (app == null) {
            throw new UnsupportedOperationException("no stand-in for app " + appId + " (" + serviceName + "." + methodName + ")");
        }
        return app.invoke(serviceName, methodName, args == null ? new Object[0] : args);
    }

    /** The same call through the HR service route. */
    public static Object invokeHRService(String appId, String serviceName, String methodName, Object[] args) {
        return invokeHRMPService(appId, serviceName, methodName, args);
    }
}
