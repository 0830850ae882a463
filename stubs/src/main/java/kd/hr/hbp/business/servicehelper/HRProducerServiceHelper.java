// Stand-in for the platform's kd.hr.hbp.business.servicehelper.HRProducerServiceHelper: publishes a business action message (here: kept in a list and logged).
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class HRProducerServiceHelper {
    private static final Log LOG = LogFactory.getLog(HRProducerServiceHelper.class);
    private static final List<Map<String, Object>> PUBLISHED = Collections.synchronizedList(new ArrayList<>());

    public static void publishAction(Map<String, Object> action) {
        Map<String, Object> copy = action == null ? new LinkedHashMap<>() : new LinkedHashMap<>(action);
        PUBLISHED.add(copy);
        LOG.info("publishAction " + copy);
    }

    /** Every action published so far, in order (a copy). */
    public static List<Map<String, Object>> getPublishedActions() {
        synchronized (PUBLISHED) {
            return new ArrayList<>(PUBLISHED);
        }
    }
}
