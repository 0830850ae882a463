/*
 * With no extension plugged in, each of the three extension point singletons gives its default
 * answer. These are a non-null compare result, null org ids for the F7 tree, and an empty list of
 * skipped validations.
 */
package kd.hrmp.hbpm.business.ext;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class ExtensionPointDefaultsTest {

    @Test
    void withoutExtensionTheDefaultAnswersCome() {
        DynamicObject position = BusinessDataServiceHelper.newDynamicObject("hbpm_positionhr");
        assertNotNull(PositionCompareEntryServiceExt.getInstance().getEntryComparentResult(position, position, "entry"));
        assertNull(PositionF7TreeOrgTreeIdsServiceExt.getInstance().getPositionF7TreeOrgIds());
        assertTrue(PositionSkipValidateServiceExt.getInstance().getSkipValidateMethods().isEmpty());
    }
}
