/*
 * Holds a translated DynamicObject together with a success flag, error messages and the typed
 * model that goes with it. All four fields are final, set once in the constructor and only read
 * back through the getters.
 */
package kd.hrmp.hbpm.business.utils.translate;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 转换结果:转换得到的实体对象、是否成功、错误信息和对应的模型数据
 */
public class TranslateResult<T> {

    private final DynamicObject dynamicObject;

    private final boolean success;

    private final List<String> errors;

    private final T model;

    public TranslateResult(DynamicObject dynamicObject, boolean success, List<String> errors, T model) {
        this.dynamicObject = dynamicObject;
        this.success = success;
        // The list is stored as given, not copied, so a caller that changes it later also changes
        // what getErrors returns.
        this.errors = errors;
        this.model = model;
    }

    public DynamicObject getDynamicObject() {
        return dynamicObject;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<String> getErrors() {
        return errors;
    }

    public T getModel() {
        return model;
    }
}
