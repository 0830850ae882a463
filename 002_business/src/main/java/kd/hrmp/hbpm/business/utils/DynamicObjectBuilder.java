/*
 * Builds a new record of a named entity step by step, where each chained call sets one property
 * and returns the same builder. Values are either given directly or taken from an optional source
 * record. build hands back the record being filled, so calls made after build still change it.
 */
package kd.hrmp.hbpm.business.utils;

import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DynamicObjectBuilder {

    private DynamicObject sourceDy;

    private DynamicObject targetDy;

    /**
     * Without a source, sourceDy stays null, so only set(name, value) works. The other setters
     * dereference the source record.
     */
    private DynamicObjectBuilder(String entityName) {
        this.targetDy = BusinessDataServiceHelper.newDynamicObject(entityName);
    }

    private DynamicObjectBuilder(String entityName, DynamicObject sourceDy) {
        this.targetDy = BusinessDataServiceHelper.newDynamicObject(entityName);
        this.sourceDy = sourceDy;
    }

    public static DynamicObjectBuilder createBuilder(String entityName) {
        return new DynamicObjectBuilder(entityName);
    }

    public static DynamicObjectBuilder createBuilderWithSource(String entityName, DynamicObject sourceDy) {
        return new DynamicObjectBuilder(entityName, sourceDy);
    }

    public DynamicObjectBuilder set(String propName, Object value) {
        targetDy.set(propName, value);
        return this;
    }

    public DynamicObjectBuilder same(String propName) {
        targetDy.set(propName, sourceDy.get(propName));
        return this;
    }

    public DynamicObjectBuilder setFromSource(String targetPropName, String sourcePropName) {
        targetDy.set(targetPropName, sourceDy.get(sourcePropName));
        return this;
    }

    /**
     * The function receives the source record, which is null when the builder was made by
     * createBuilder.
     */
    public DynamicObjectBuilder set(String targetPropName, Function<DynamicObject, Object> getValueFromSource) {
        targetDy.set(targetPropName, getValueFromSource.apply(sourceDy));
        return this;
    }

    /**
     * WorkRoleNewHisUtils.smartGetId reduces the source value to an id before storing it.
     */
    public DynamicObjectBuilder setOnlyId(String targetPropName, String sourcePropName) {
        targetDy.set(targetPropName, WorkRoleNewHisUtils.smartGetId(sourceDy, sourcePropName));
        return this;
    }

    /**
     * This does the same as setOnlyId, using the same smartGetId call.
     */
    public DynamicObjectBuilder setOrg(String targetPropName, String sourcePropName) {
        targetDy.set(targetPropName, WorkRoleNewHisUtils.smartGetId(sourceDy, sourcePropName));
        return this;
    }

    public DynamicObject build() {
        return targetDy;
    }

}
