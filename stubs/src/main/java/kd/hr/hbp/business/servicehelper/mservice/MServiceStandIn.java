// Stand-in for the platform's routing of a microservice call to another HR app: the base of the app stand-ins that HRMServiceHelper calls.
package kd.hr.hbp.business.servicehelper.mservice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public abstract class MServiceStandIn {

    /** Answers service.method(args), or throws UnsupportedOperationException for a method this stand-in does not hold. */
    public abstract Object invoke(String service, String method, Object[] args);

    protected UnsupportedOperationException unknown(String service, String method) {
        return new UnsupportedOperationException("no stand-in for " + getClass().getSimpleName() + " " + service + "." + method);
    }

    protected static Object arg(Object[] args, int index) {
        return args.length > index ? args[index] : null;
    }

    /** A list, set or array of ids (numbers or their text) as longs; zero ids are left out. */
    protected static List<Long> ids(Object value) {
        List<Long> ids = new ArrayList<>();
        if (value instanceof Collection) {
            for (Object id : (Collection<?>) value) {
                addId(ids, id);
            }
        } else if (value instanceof Object[]) {
            for (Object id : (Object[]) value) {
                addId(ids, id);
            }
        } else if (value instanceof long[]) {
            for (long id : (long[]) value) {
                addId(ids, id);
            }
        } else if (value != null) {
            addId(ids, value);
        }
        return ids;
    }

    private static void addId(List<Long> ids, Object id) {
        long value = DynamicObject.toLong(id);
        if (value != 0L && !ids.contains(value)) {
            ids.add(value);
        }
    }

    protected static Date date(Object value) {
        return value instanceof Date ? (Date) value : new Date();
    }

    protected static long id(Object value) {
        return DynamicObject.toLong(value);
    }
}
