// Stand-in for the platform's kd.hr.hbp.common.util.HRDynamicObjectUtils: copies the values of same-named properties (entries row by row).
package kd.hr.hbp.common.util;

import java.util.Collections;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;

/**
 * Copies each target property the source also has, except ignored names; entry collections are
 * cleared and refilled with fresh rows copied recursively.
 */
public class HRDynamicObjectUtils {
    public static void copy(DynamicObject source, DynamicObject target) {
        copy(source, target, Collections.emptySet());
    }

    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignoreKeys) {
        for (IDataEntityProperty property : target.getDataEntityType().getProperties()) {
            String name = property.getName();
            if (ignoreKeys.contains(name) || !source.containsProperty(name)) {
                continue;
            }
            if (property instanceof DynamicCollectionProperty) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(name);
                rows.clear();
                for (DynamicObject row : source.getDynamicObjectCollection(name)) {
                    DynamicObject copy = new DynamicObject(rows.getDynamicObjectType());
                    copy(row, copy, Collections.emptySet());
                    rows.add(copy);
                }
            } else {
                target.set(name, source.get(name));
            }
        }
    }
}
