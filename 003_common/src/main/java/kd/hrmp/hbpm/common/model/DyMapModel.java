/*
 * Carries the settings for turning a list of key-value maps into entities of the named metadata:
 * the rows themselves, which keys to skip, per-key setters that write a value onto a
 * DynamicObject, and flags such as whether to keep the raw input. The fields have no access
 * modifier, so code in the same package can read them directly and bypass the lazy default in
 * getIgnoreKeySet.
 */
package kd.hrmp.hbpm.common.model;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 通用转换的model
 */
public class DyMapModel {
    /**
     * 存入的数据
     */
    List<Map<String, Object>> data;

    /**
     * 实体
     */
    String metadata;

    /**
     * 需要忽略添加到实体的key的集合
     */
    Set<String> ignoreKeySet;

    /**
     * 实体属性的赋值逻辑，map的key是实体的key
     */
    Map<String, BiConsumer<DynamicObject, Object>> keyVsValueSetter;

    /**
     * 是否需要保留BD的原始入参，默认为true
     */
    boolean retainBdInput = true;

    String originalKey;

    public List<Map<String, Object>> getData() {
        return data;
    }

    public void setData(List<Map<String, Object>> data) {
        this.data = data;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public void setIgnoreKeySet(Set<String> ignoreKeySet) {
        this.ignoreKeySet = ignoreKeySet;
    }

    /**
     * Creates an empty HashSet on the first call and keeps it, so callers can add keys to the
     * returned set and never get null here.
     */
    public Set<String> getIgnoreKeySet() {
        if (ignoreKeySet == null) {
            ignoreKeySet = new HashSet<>();
        }
        return ignoreKeySet;
    }

    /**
     * Unlike getIgnoreKeySet, this returns null until a map is set.
     */
    public Map<String, BiConsumer<DynamicObject, Object>> getKeyVsValueSetter() {
        return keyVsValueSetter;
    }

    public void setKeyVsValueSetter(Map<String, BiConsumer<DynamicObject, Object>> keyVsValueSetter) {
        this.keyVsValueSetter = keyVsValueSetter;
    }

    public String getOriginalKey() {
        return originalKey;
    }

    public void setOriginalKey(String originalKey) {
        this.originalKey = originalKey;
    }

    public boolean isRetainBdInput() {
        return retainBdInput;
    }

    public void setRetainBdInput(boolean retainBdInput) {
        this.retainBdInput = retainBdInput;
    }
}
