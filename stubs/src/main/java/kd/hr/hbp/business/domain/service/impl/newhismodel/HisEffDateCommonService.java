// Stand-in for the platform's kd.hr.hbp.business.domain.service.impl.newhismodel.HisEffDateCommonService: the dates of the history model.
package kd.hr.hbp.business.domain.service.impl.newhismodel;

import java.util.Calendar;
import java.util.Date;

public class HisEffDateCommonService {
    private static final HisEffDateCommonService INSTANCE = new HisEffDateCommonService();

    public static HisEffDateCommonService getInstance() {
        return INSTANCE;
    }

    /** The end date of an open version, 2999-12-31 00:00:00 local time (the same for every entity). */
    public Date getDate2999(String entityNumber) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2999, Calendar.DECEMBER, 31);
        return calendar.getTime();
    }
}
