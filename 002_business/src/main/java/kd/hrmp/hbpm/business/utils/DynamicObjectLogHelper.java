/*
 * Turns selected fields of each record in a list into a map from field name to text, for logging.
 * The field names are resolved into properties once, using the first record's type, and applied to
 * every record, so all records should share that type. Base-data fields become ids; entry and
 * multi-base-data fields become a fixed "not supported" text.
 */
package kd.hrmp.hbpm.business.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.util.CollectionUtils;

/**
 * 动态读取DynamicObject的部分字段，转为Map，用于日志或者其他
 */
public class DynamicObjectLogHelper {

    /**
     * An empty or null list gives a new empty list. A null record inside the list gives an empty
     * map in its slot.
     */
    public static List<Map<String, String>> convertDynamicObject2Map(
            List<DynamicObject> dynamicObjectList,
            String... fields) {
        if (CollectionUtils.isEmpty(dynamicObjectList)) {
            return new ArrayList<>();
        }

        DynamicObjectType dynamicObjectType = dynamicObjectList.get(0).getDynamicObjectType();
        List<DynamicProperty> dynamicProperties = string2Property(dynamicObjectType, fields);

        return dynamicObjectList.stream()
                .map(dy -> convertDynamicObject2Map(dy, dynamicProperties))
                .collect(Collectors.toList());
    }

    private static Map<String, String> convertDynamicObject2Map(
            DynamicObject dynamicObject,
            List<DynamicProperty> dynamicProperties) {
        if (dynamicObject == null) {
            return Collections.emptyMap();
        }
        return dynamicProperties.stream()
                .collect(
                        Collectors.toMap(
                                DynamicProperty::getName,
                                property -> {
                                    // Null values become "", so every requested name is present in
                                    // the map.
                                    Object value = convertValue(dynamicObject, property);
                                    return value == null ? "" : value.toString();
                                }
                        )
                );
    }

    private static Object convertValue(DynamicObject dynamicObject, DynamicProperty property) {
        // Base-data values are reduced to an id through WorkRoleNewHisUtils.smartGetId rather than
        // written out as the whole referenced object.
        if (property instanceof BasedataProp) {
            //基础资料只取id
            return WorkRoleNewHisUtils.smartGetId(property.getValueFast(dynamicObject));
        }
        if (property instanceof EntryProp) {
            // Entries and multi-base-data fields are not expanded; the placeholder text is
            // returned instead.
            return "not supported";
        }
        if (property instanceof MulBasedataProp) {
            return "not supported";
        }
        return property.getValueFast(dynamicObject);
    }

    private static List<DynamicProperty> string2Property(
            DynamicObjectType dynamicObjectType,
            String... fields) {
        // With no field names, the property list is empty, so every record maps to an empty map.
        if (fields == null || fields.length == 0) {
            return Collections.emptyList();
        }
        // distinct() removes repeated names, which would otherwise make Collectors.toMap throw for
        // a duplicate key.
        return Arrays.stream(fields)
                .distinct()
                .map(dynamicObjectType::getProperty)
                .collect(Collectors.toList());
    }

}
