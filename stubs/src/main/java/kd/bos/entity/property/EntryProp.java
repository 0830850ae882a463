// Stand-in for the platform's kd.bos.entity.property.EntryProp: the rows of an entry.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;


public class EntryProp extends DynamicCollectionProperty {
}
