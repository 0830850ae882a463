/*
 * Fills the effectstatus and failreason cells of a list row, using a map of failed rows keyed by
 * row id.
 */
package kd.hrmp.hbpm.business.service.position;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.hr.hbp.common.util.HRStringUtils;

public class PositionFutureListDataHelper {

    public static void packageData(PackageDataEvent event, Map<Long, DynamicObject> failDataMap) {
        AbstractColumnDesc columnDesc = (AbstractColumnDesc)event.getSource();
        DynamicObject rowData = event.getRowData();
        Long rowId = (Long) rowData.get("id");
        DynamicObject fail = failDataMap.get(rowId);
        // A row missing from the map counts as succeeded, so only its effectstatus cell is set, to
        // '0'. Its failreason cell keeps whatever value it already had.
        if (fail == null) {
            if (HRStringUtils.equals("effectstatus", columnDesc.getFieldKey())) {
                event.setFormatValue('0');
            }
        } else {
            if (HRStringUtils.equals("effectstatus", columnDesc.getFieldKey())) {
                event.setFormatValue('1');
            }
            if (HRStringUtils.equals("failreason", columnDesc.getFieldKey())) {
                event.setFormatValue(fail.getString("failreason"));
            }
        }
    }
}
