// Stand-in for the platform's kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty: a property holding another object.
package kd.bos.dataentity.metadata.dynamicobject;

public abstract class DynamicComplexProperty extends DynamicProperty {
    public abstract DynamicObjectType getComplexType();
}
