/*
 * Checks that the upgrade step run after the SQL script sets the template entity's unique-key
 * parameter to the number field. A different value saved beforehand for the template type entity
 * stays as it was.
 */
package kd.hrmp.hbpm.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.param.ParameterReader;
import kd.bos.param.ParameterWriter;

class PositionTplImportUpgradeServiceTest {

    @Test
    void emptyUniqueKeysBecomeNumberAndOthersStay() {
        ParameterWriter.saveBillParameter("hbpm_positiontpltype", Collections.singletonMap("billuniquekeys", ",name,"));
        new PositionTplImportUpgradeService().afterExecuteSqlWithResult("1.0", "1", "hr", "hbpm.sql");
        assertEquals(",number,", ParameterReader.getBillParameter("hbpm_positiontpl").getString("billuniquekeys"));
        assertEquals(",name,", ParameterReader.getBillParameter("hbpm_positiontpltype").getString("billuniquekeys"));
    }
}
