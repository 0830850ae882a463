package kd.hrmp.hbpm.business.utils.translate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 动态数据实体转换器。
 */
public class DynamicValueTranslator implements IValueTranslator<Class<String>, DynamicObject> {
    /**
     * Matches the string value against records preloaded for the key. One match is returned as is;
     * with several, the one whose iscurrentversion is "true" wins, and with none current an error is
     * recorded. A non-blank value with no match records an error, except for parent, which just
     * returns null.
     */
    @Override
    public DynamicObject translate(ValueHandlerContext context, int index, String key, Object value, Class<String> stringClass) {
        Map<String, List<DynamicObject>> map = context.getPreBaseData().get(key);
        if (map != null) {
            List<DynamicObject> dynamicObjects = map.get(stringClass.cast(value));
            if (dynamicObjects == null && value != null && !HRStringUtils.isBlank(stringClass.cast(value))) {
                if ("parent".equals(key)) {
                    return null;
                }
                List<String> message = context.getErrorsMsg().computeIfAbsent(index, x -> new ArrayList<>());
                message.add(String.format(Locale.ROOT, ResManager.loadKDString("属性[%1$s]的值[%2$s]查询结果不存在,请修改", "DynamicValueTranslator_0", "hrmp-hbpm-business", new Object[0]), key, value));
            }
            // An empty or whitespace-only value becomes a new empty object of the mapped entity
            // when that entity has a service helper; otherwise null is returned.
            if (dynamicObjects == null && value != null && "".equals(stringClass.cast(value).trim())) {
                String entityName = context.getPropertyNameToOrm().get(key);
                if(!HRStringUtils.isEmpty(entityName)){
                    HRBaseServiceHelper serviceHelper = context.getBaseDataServiceHelperMap().get(entityName);
                    if(serviceHelper != null){
                        return serviceHelper.generateEmptyDynamicObject();
                    }
                }
            }
            if (dynamicObjects != null && dynamicObjects.size() == 1) {
                return dynamicObjects.get(0);
            }
            if(dynamicObjects != null && dynamicObjects.size() > 1){
                DynamicObject dynamicObject = dynamicObjects.get(0);
                // If the records lack iscurrentversion, or none is current so get(0) throws, null
                // is returned and the value is recorded as an error.
                try {
                    dynamicObject.get("iscurrentversion");
                    List<DynamicObject> collect = dynamicObjects.stream().filter(dyn -> "true".equals(dyn.getString("iscurrentversion"))).collect(Collectors.toList());
                    return collect.get(0);
                }catch (Exception e){
                    context.getErrorsMsg().computeIfAbsent(index, x -> new ArrayList<>()).add(String.format(Locale.ROOT, ResManager.loadKDString("属性[%1$s]的值[%2$s]查询结果不存在,请修改", "DynamicValueTranslator_0", "hrmp-hbpm-business", new Object[0]), key, value));
                    return null;
                }
            }
        }
        // Null is also returned when nothing was preloaded for the key.
        return null;
    }
}
