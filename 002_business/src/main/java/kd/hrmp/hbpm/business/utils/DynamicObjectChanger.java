/*
 * Writes values into an existing record in place, taking them directly or from a second source
 * record, through chained calls. Both records are stored exactly as given. Each setter changes the
 * target at once, and there is no build step.
 */
package kd.hrmp.hbpm.business.utils;

import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicObjectChanger {

    private DynamicObject sourceDy;

    private DynamicObject targetDy;

    private DynamicObjectChanger(DynamicObject targetDy, DynamicObject sourceDy) {
        this.targetDy = targetDy;
        this.sourceDy = sourceDy;
    }

    public static DynamicObjectChanger createChanger(DynamicObject targetDy, DynamicObject sourceDy) {
        return new DynamicObjectChanger(targetDy, sourceDy);
    }

    public DynamicObjectChanger set(String propName, Object value) {
        targetDy.set(propName, value);
        return this;
    }

    /**
     * This copies a property across under the same name, so both records must define it.
     */
    public DynamicObjectChanger same(String propName) {
        targetDy.set(propName, sourceDy.get(propName));
        return this;
    }

    public DynamicObjectChanger setFromSource(String targetPropName, String sourcePropName) {
        targetDy.set(targetPropName, sourceDy.get(sourcePropName));
        return this;
    }

    public DynamicObjectChanger set(String targetPropName, Function<DynamicObject, Object> getValueFromSource) {
        targetDy.set(targetPropName, getValueFromSource.apply(sourceDy));
        return this;
    }

    /**
     * The source value is reduced to an id through WorkRoleNewHisUtils.smartGetId before it is
     * stored.
     */
    public DynamicObjectChanger setOnlyId(String targetPropName, String sourcePropName) {
        targetDy.set(targetPropName, WorkRoleNewHisUtils.smartGetId(sourceDy, sourcePropName));
        return this;
    }

}
