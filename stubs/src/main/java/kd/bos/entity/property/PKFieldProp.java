// Stand-in for the platform's kd.bos.entity.property.PKFieldProp: a key field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;


public class PKFieldProp extends DynamicSimpleProperty {
}
