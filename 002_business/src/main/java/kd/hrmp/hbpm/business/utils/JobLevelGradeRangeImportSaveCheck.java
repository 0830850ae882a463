/*
 * A variant of the range check used on import save. It keeps the parent's scheme and range checks,
 * but replaces the level/grade text validation and turns scheme back-filling into a no-op.
 */
package kd.hrmp.hbpm.business.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbpm.common.constants.JobLevelGradeTextEnum;

public class JobLevelGradeRangeImportSaveCheck extends JobLevelGradeRangeCheck {

    /**
     * Any null marker in the text field fails, instead of clearing references. An empty bound text
     * is copied from the other one, so importing low "L3" alone yields L3 to L3.
     */
    public boolean checkLevelGradeInputText(DynamicObject dy, JobLevelGradeTextEnum enu) {
        String value = dy.getString(enu.getTextSign());
        if (HRStringUtils.isNotEmpty(value)
                && (value.contains(enu.getLowTextNullSign()) || value.contains(enu.getHighTextNullSign()))) {
            return false;
        }
        String lowText = dy.getString(enu.getLowTextSign());
        String highText = dy.getString(enu.getHighTextSign());
        if (HRStringUtils.isEmpty(lowText) && HRStringUtils.isNotEmpty(highText)) {
            // 低范围为空，给低范围赋值
            dy.set(enu.getLowTextSign(), highText);
        } else if (HRStringUtils.isEmpty(highText) && HRStringUtils.isNotEmpty(lowText)) {
            // 高范围为空，给高范围赋值
            dy.set(enu.getHighTextSign(), lowText);
        }
        return true;
    }

    /**
     * Empty, so on import the scheme is never filled from the low bound.
     */
    public void insertOldLevelGradeScm(DynamicObject dy, JobLevelGradeTextEnum enu) {
    }
}
