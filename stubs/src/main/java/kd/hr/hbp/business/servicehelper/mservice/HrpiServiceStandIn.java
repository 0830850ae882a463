// Stand-in for the hrpi app's IHRPIChargeService: records each charge-person change it is given, for a test or the example to read.
package kd.hr.hbp.business.servicehelper.mservice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class HrpiServiceStandIn extends MServiceStandIn {
    private static final Log LOG = LogFactory.getLog(HrpiServiceStandIn.class);
    private static final List<Map<String, Object>> CHARGE_PERSON_CHANGES = Collections.synchronizedList(new ArrayList<>());

    @Override
    public Object invoke(String service, String method, Object[] args) {
        if ("IHRPIChargeService".equals(service) && "setChargePersonByPosition".equals(method)) {
            return setChargePersonByPosition(arg(args, 0));
        }
        throw unknown(service, method);
    }

    /** Keeps every {positionId, effdt, isleader} entry given; answers {success, count}. */
    private Map<String, Object> setChargePersonByPosition(Object params) {
        int count = 0;
        if (params instanceof Collection) {
            for (Object param : (Collection<?>) params) {
                if (param instanceof Map) {
                    CHARGE_PERSON_CHANGES.add(new LinkedHashMap<>((Map<String, Object>) param));
                    count++;
                }
            }
        }
        LOG.info("setChargePersonByPosition " + params);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", true);
        result.put("count", count);
        return result;
    }

    /** Every charge-person entry given so far, in order (a copy). */
    public static List<Map<String, Object>> getChargePersonChanges() {
        synchronized (CHARGE_PERSON_CHANGES) {
            return new ArrayList<>(CHARGE_PERSON_CHANGES);
        }
    }
}
