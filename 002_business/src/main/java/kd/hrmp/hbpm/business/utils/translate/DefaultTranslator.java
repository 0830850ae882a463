/*
 * Fallback value translator that checks a value against the enum values preloaded for its key in
 * the shared context and records a per-row error when it does not match.
 */
package kd.hrmp.hbpm.business.utils.translate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;

/**
 * 默认转换器，校验值是否在枚举值范围内。
 */
public class DefaultTranslator implements IValueTranslator<Class<?>, Object> {
    @Override
    public Object translate(ValueHandlerContext context, int index, String key, Object value, Class<?> aClass) {
        Map<String, Set<String>> numberToEnumValue = context.getNumberToEnumValue();
        Set<String> enumValues = numberToEnumValue.get(key);
        // When the key has no enum set, or an empty one, the value passes through unchanged.
        if (enumValues == null || enumValues.size() == 0) {
            return value;
        }
        // Matching uses equals, so only a String equal to an entry passes. On a miss the message
        // is added to this row's error list and null is returned for the field.
        if (!enumValues.contains(value)) {
            List<String> message = context.getErrorsMsg().computeIfAbsent(index, x -> new ArrayList<>());
            message.add(String.format(Locale.ROOT,
                ResManager.loadKDString("属性[%1$s]的值[%2$s]查询结果不存在,请修改", "DynamicValueTranslator_0",
                    "hrmp-hbpm-business", new Object[0]), key, value));
            return null;
        }
        return value;
    }
}
