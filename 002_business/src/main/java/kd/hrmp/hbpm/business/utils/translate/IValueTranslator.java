package kd.hrmp.hbpm.business.utils.translate;

/**
 * IValueTranslator 值翻译者接口。
 */
public interface IValueTranslator<T, U> {


    /**
     * 将符合类型T的 key-value 键值对转换为类型U的对象。
     * @param context 上下文信息，用于获取key->value之间的组合内容
     * @param index value所处数组的下标
     * @param key 属性名称
     * @param value 属性值
     * @param tClass 泛型值的class
     * @return 转换结果
     */
    U translate(ValueHandlerContext context, int index, String key, Object value, T tClass);
}
