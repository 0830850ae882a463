// Stand-in for the platform's kd.bos.servicehelper.basedata.BaseDataServiceHelper: the filter of base data an org may use (here every org may use all base data).
package kd.bos.servicehelper.basedata;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    /** Base data is shared by every org in the stand-in: a filter that every row passes (id != 0). */
    public static QFilter getBaseDataFilter(String entityNumber, Long orgId) {
        return new QFilter("id", "!=", 0L);
    }

    public static QFilter getBaseDataFilter(String entityNumber, List<Long> orgIds, boolean includeSub) {
        return new QFilter("id", "!=", 0L);
    }
}
