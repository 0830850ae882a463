/*
 * Exercises ProjectRoleCodeRuleHelper against code rules registered on CodeRuleServiceHelper,
 * taking numbers in batches and handing unused ones back. Each test removes its rule in finally so
 * the next one starts without it.
 */
package kd.hrmp.hbpm.business.utils;

import static kd.hrmp.hbpm.business.ProRoleData.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hrmp.hbpm.common.model.ProjectRoleCodeRuleModel;

/** R8: project role numbers from the code rule; unused ones go back unless a stored role holds them. */
class ProjectRoleCodeRuleHelperTest {
    private static final String ENTITY = "hbpm_projectrolesdetail";

    @Test
    void numbersComeFromTheRuleAndUnusedOnesAreRecycled() {
        // Rule with prefix PR and four digits, so numbers run PR0001, PR0002 and on.
        CodeRuleServiceHelper.setCodeRule(ENTITY, "PR", 4, false);
        try {
            ProjectRoleCodeRuleModel model = new ProjectRoleCodeRuleModel(ENTITY, "1", null, null);
            assertTrue(ProjectRoleCodeRuleHelper.isExist(model));
            assertFalse(ProjectRoleCodeRuleHelper.isModify(model));
            String[] numbers = ProjectRoleCodeRuleHelper.getBatchNumber(model, 2);
            assertArrayEquals(new String[]{"PR0001", "PR0002"}, numbers);
            // A stored current role holding PR6899 keeps that number from going back to the rule.
            save(dy(ROLES, "id", 68001L, "boid", 68001L, "iscurrentversion", true, "number", "PR6899"));
            // Of the three numbers, PR0002 is in use and PR6899 is held by the stored role, so
            // only PR0001 goes back; the next batch of two is PR0001, then the fresh PR0003.
            ProjectRoleCodeRuleHelper.recycleNumber(new ProjectRoleCodeRuleModel(ENTITY, "1",
                    new String[]{"PR0001", "PR0002", "PR6899"}, new String[]{"PR0002"}), false);
            assertArrayEquals(new String[]{"PR0001", "PR0003"}, ProjectRoleCodeRuleHelper.getBatchNumber(model, 2));
        } finally {
            CodeRuleServiceHelper.removeCodeRule(ENTITY);
        }
        // This runs after finally has removed the rule, so taking a number throws KDBizException.
        assertThrows(KDBizException.class, () -> ProjectRoleCodeRuleHelper.getBatchNumber(new ProjectRoleCodeRuleModel(ENTITY, "1", null, null), 1));
    }

    /** An unused number goes back to the rule of the model's entity, which gives it out again. */
    @Test
    void unusedNumbersGoBackToTheModelsRule() {
        CodeRuleServiceHelper.setCodeRule(ROLES, "PQ93", 2, false);
        try {
            ProjectRoleCodeRuleModel model = new ProjectRoleCodeRuleModel(ROLES, "1", null, null);
            String[] numbers = ProjectRoleCodeRuleHelper.getBatchNumber(model, 2);
            // numbers[0] is marked current, so only numbers[1] is returned.
            ProjectRoleCodeRuleHelper.recycleNumber(new ProjectRoleCodeRuleModel(ROLES, "1", numbers, new String[]{numbers[0]}), false);
            assertArrayEquals(new String[]{numbers[1]}, ProjectRoleCodeRuleHelper.getBatchNumber(model, 1));
        } finally {
            CodeRuleServiceHelper.removeCodeRule(ROLES);
        }
    }
}
