/*
 * Wraps the platform code rule service for project role numbers. Each call builds a blank
 * DynamicObject of the model's entity number, so rules are applied to a record with default values
 * for the model's org. Recycling first picks numbers to return, either all the model's numbers or
 * only those dropped from its current numbers, then removes any still held by stored project roles
 * before handing the rest back.
 */
package kd.hrmp.hbpm.business.utils;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hbpm.business.domain.repository.position.ProjectRoleQueryRepository;
import kd.hrmp.hbpm.common.model.ProjectRoleCodeRuleModel;

public class ProjectRoleCodeRuleHelper {

    public static boolean isExist(ProjectRoleCodeRuleModel model) {
        return CodeRuleServiceHelper.isExist(model.getEntityNumber(), getEmptyDataInfo(model), model.getOrgId());
    }

    public static boolean isModify(ProjectRoleCodeRuleModel model) {
        return CodeRuleServiceHelper.isModifiable(model.getEntityNumber(), getEmptyDataInfo(model), model.getOrgId());
    }

    /**
     * A KDException from number generation is rethrown as KDBizException carrying the same
     * message.
     */
    public static String[] getBatchNumber(ProjectRoleCodeRuleModel model, int count) {
        try {
            return CodeRuleServiceHelper.getBatchNumber(model.getEntityNumber(), getEmptyDataInfo(model), model.getOrgId(), count);
        } catch (KDException e) {
            throw new KDBizException(e.getMessage());
        }
    }

    public static void recycleNumber(ProjectRoleCodeRuleModel model, boolean collectAll) {
        String[] numbers = getNeed2RecycleNumbers(model, collectAll);
        // Numbers already saved on a project role are removed so a number still in use is never
        // returned to the rule.
        numbers = removeExist(numbers);
        if (numbers != null && numbers.length > 0) {
            DynamicObject[] dynamicObjects = IntStream.range(0, numbers.length)
                    .mapToObj(i -> getEmptyDataInfo(model))
                    .toArray(DynamicObject[]::new);
            // Builds one blank object per number so both arrays line up by index.
            CodeRuleServiceHelper.recycleBatchNumber(model.getEntityNumber(), dynamicObjects, model.getOrgId(), numbers);
        }
    }

    private static String[] removeExist(String[] numbers) {
        if (numbers == null || numbers.length == 0) {
            return numbers;
        }
        // Collecting into a set also drops repeated numbers, and the returned array has no fixed
        // order.
        Set<String> numberSet = Arrays.stream(numbers).collect(Collectors.toSet());
        DynamicObject[] projectRoles = ProjectRoleQueryRepository.getInstance().queryOriginalByNumber("number", numberSet);
        Arrays.stream(projectRoles).forEach(dy -> numberSet.remove(dy.getString("number")));
        return numberSet.toArray(new String[0]);
    }

    private static String[] getNeed2RecycleNumbers(ProjectRoleCodeRuleModel model, boolean recycleAll) {
        String[] numbers = model.getNumbers();
        if (numbers == null || numbers.length <= 0) {
            return new String[0];
        }
        if (recycleAll) {
            return numbers;
        }
        return getUnusedNumbers(model.getCurrentNumbers(), numbers);
    }

    /**
     * For numbers {A1, A2, A3} and current numbers {A2}, the result is {A1, A3}; with no current
     * numbers all given numbers are returned.
     */
    private static String[] getUnusedNumbers(String[] currentNumbers, String[] numbers) {
        if (currentNumbers == null || currentNumbers.length <= 0) {
            return numbers;
        }
        Set<String> numberSet = Arrays.stream(numbers).collect(Collectors.toSet());
        numberSet.removeAll(Arrays.asList(currentNumbers));
        return numberSet.toArray(new String[0]);
    }

    public static DynamicObject getEmptyDataInfo(ProjectRoleCodeRuleModel model) {
        return new HRBaseServiceHelper(model.getEntityNumber()).generateEmptyDynamicObject();
    }

}
