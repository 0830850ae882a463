// Stand-in for the platform's kd.bos.entity.property.ComboProp: a field taking one of its items.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ValueMapItem;

public class ComboProp extends DynamicSimpleProperty {
    private final List<ValueMapItem> comboItems = new ArrayList<>();

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }

    /** The label of the item whose value is given. */
    public String getItemByName(String value) {
        return comboItems.stream().filter(item -> item.getValue().equals(value))
                .map(item -> item.getName().getLocaleValue()).findFirst().orElse(value);
    }
}
