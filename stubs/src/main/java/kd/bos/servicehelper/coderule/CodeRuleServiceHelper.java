// Stand-in for the platform's kd.bos.servicehelper.coderule.CodeRuleServiceHelper: numbers from an entity's code rule (prefix + a counter), with recycled numbers given out again first.
package kd.bos.servicehelper.coderule;

import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;

public class CodeRuleServiceHelper {
    private static final Map<String, Rule> RULES = new ConcurrentHashMap<>();

    private static final class Rule {
        final String prefix;
        final int digits;
        final boolean modifiable;
        long counter;
        final TreeSet<String> recycled = new TreeSet<>();

        Rule(String prefix, int digits, boolean modifiable) {
            this.prefix = prefix == null ? "" : prefix;
            this.digits = digits;
            this.modifiable = modifiable;
        }
    }

    /** Gives entity a code rule: numbers prefix + counter padded to digits (counter from 1). */
    public static void setCodeRule(String entityNumber, String prefix, int digits, boolean modifiable) {
        RULES.put(entityNumber, new Rule(prefix, digits, modifiable));
    }

    public static void removeCodeRule(String entityNumber) {
        RULES.remove(entityNumber);
    }

    /** Whether the entity has a code rule. */
    public static boolean isExist(String entityNumber, DynamicObject data, String orgId) {
        return RULES.containsKey(entityNumber);
    }

    public static boolean isExist(String entityNumber, DynamicObject data, Long orgId) {
        return isExist(entityNumber, data, orgId == null ? null : String.valueOf(orgId));
    }

    /** Whether a number given by the rule may be edited; true when the entity has no rule (numbers typed in). */
    public static boolean isModifiable(String entityNumber, DynamicObject data, String orgId) {
        Rule rule = RULES.get(entityNumber);
        return rule == null || rule.modifiable;
    }

    public static boolean isModifiable(String entityNumber, DynamicObject data, Long orgId) {
        return isModifiable(entityNumber, data, orgId == null ? null : String.valueOf(orgId));
    }

    /** count numbers: recycled ones first (lowest first), then the next values of the counter. */
    public static String[] getBatchNumber(String entityNumber, DynamicObject data, Long orgId, int count) {
        return getBatchNumber(entityNumber, data, orgId == null ? null : String.valueOf(orgId), count);
    }

    public static String[] getBatchNumber(String entityNumber, DynamicObject data, String orgId, int count) {
        Rule rule = RULES.get(entityNumber);
        if (rule == null) {
            throw new KDBizException("No code rule for " + entityNumber);
        }
        String[] numbers = new String[Math.max(count, 0)];
        synchronized (rule) {
            for (int i = 0; i < numbers.length; i++) {
                String recycled = rule.recycled.pollFirst();
                numbers[i] = recycled != null ? recycled : rule.prefix + pad(++rule.counter, rule.digits);
            }
        }
        return numbers;
    }

    /** Hands numbers back to the entity's rule; the next getBatchNumber gives them out again. */
    public static void recycleBatchNumber(String entityNumber, DynamicObject[] data, String orgId, String[] numbers) {
        Rule rule = RULES.get(entityNumber);
        if (rule == null || numbers == null) {
            return;
        }
        synchronized (rule) {
            for (String number : numbers) {
                if (number != null && !number.isEmpty() && number.startsWith(rule.prefix)) {
                    rule.recycled.add(number);
                }
            }
        }
    }

    public static void recycleBatchNumber(String entityNumber, DynamicObject[] data, Long orgId, String[] numbers) {
        recycleBatchNumber(entityNumber, data, orgId == null ? null : String.valueOf(orgId), numbers);
    }

    private static String pad(long value, int digits) {
        StringBuilder text = new StringBuilder(String.valueOf(value));
        while (text.length() < digits) {
            text.insert(0, '0');
        }
        return text.toString();
    }
}
