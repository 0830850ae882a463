/*
 * Converts rows of property-name-to-value maps into new DynamicObjects of one entity and pairs
 * each with its source model and any errors. The constructor reads the entity's dynamic type and
 * properties once, and translate() then runs mapTransToDynamicObject on the rows given to the
 * constructor. That pass collects every key and value across the rows, rejects keys the entity
 * lacks, builds one ValueHandlerContext shared by all rows, generates one id per row and fills
 * each object through a translator chosen by property type. The row index ties rows, ids, errors
 * and models together, so all of them must be given in the same order.
 */
package kd.hrmp.hbpm.business.utils.translate;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * DynamicObjectTranslator 将属性名到属性值的映射数据，通过设置属性、填充值等操作转换为DynamicObject的形式。
 */
public class DynamicObjectTranslator<T> {

    private static final Log LOG = LogFactory.getLog(DynamicObjectTranslator.class);
    /**
     * 需要初始化的数据
     */
    private final List<T> models;
    /**
     * 初始化实体的标识名
     */
    private final String entityNumber;
    /**
     * Class的类型
     */
    private final Class<?> clazz;
    /**
     * 初始化实体服務類
     */
    private HRBaseServiceHelper baseServiceHelper;
    /**
     * 动态类型
     */
    private DynamicObjectType dynamicObjectType;
    /**
     * 动态类型的属性
     */
    private DataEntityPropertyCollection properties;
    /**
     * orm获取的IDs
     */
    private long[] ids;
    /**
     * 需要转换的map
     */
    private List<Map<String, Object>> needTranslateMap;



    /**
     * 初始化参数
     * @param models 模型数据
     * @param entityNumber 实体名字
     * @param clazz 模型class
     * @param needTranslateMap 需要转换的数据
     */
    public DynamicObjectTranslator(List<T> models, String entityNumber, Class<T> clazz,
                                   List<Map<String, Object>> needTranslateMap) {
        this.models = models;
        this.entityNumber = entityNumber;
        this.clazz = clazz;
        this.needTranslateMap = needTranslateMap;

        // The empty object is created only to read its type and property collection, which every
        // row then reuses.
        this.baseServiceHelper = new HRBaseServiceHelper(entityNumber);
        this.dynamicObjectType = this.baseServiceHelper.generateEmptyDynamicObject().getDynamicObjectType();
        this.properties = dynamicObjectType.getProperties();
    }

    /**
     * 执行转换
     * @return 转换后的对象，可直接持久化的动态实体对象
     */
    private <T> List<TranslateResult<T>> doTranslate(T t) {
        return mapTransToDynamicObject(this.needTranslateMap);
    }

    public <T> List<TranslateResult<T>> mapTransToDynamicObject(List<Map<String, Object>> objects) {
        Set<String> inputProperties = new HashSet<>(properties.size());
        Multimap<String, Object> propertyValueMap = ArrayListMultimap.create();
        // Collects the union of keys over all rows and every value per key, duplicates and nulls
        // included, and the context is built from these.
        traversalProperties(inputProperties, propertyValueMap, objects);
        Set<String> originalProperties = this.properties.stream().map(IMetadata::getName).collect(Collectors.toSet());
        // 如果入参属性在实体中没有则中断
        for (String inputProperty : inputProperties) {
            if (!originalProperties.contains(inputProperty)) {
                throw new IllegalArgumentException("this entity has not this " + inputProperty + " property, please check your params");
            }
        }
        List<DynamicObject> resultDynamicObjects = new ArrayList<>(objects.size());
        ValueHandlerContext typeHandlerContext = new ValueHandlerContext(this.dynamicObjectType, propertyValueMap, properties);
        Map<String, Class<?>> propertyTypeMap = typeHandlerContext.getPropertyTypeMap();
        // One id per row is generated up front and kept in the field; fillUpValue may overwrite an
        // entry with an id that the row supplies.
        this.ids = ORM.create().genLongIds(entityNumber, objects.size());
        for (int idx = 0; idx < objects.size(); idx++) {
            DynamicObject obj = baseServiceHelper.generateEmptyDynamicObject();
            fillUpValue(objects, typeHandlerContext, propertyTypeMap, ids, idx, obj);
            resultDynamicObjects.add(obj);
        }

        // 封装返回值
        List<TranslateResult<T>> resultList = new ArrayList<>(models.size());
        Map<Integer, List<String>> errorsMsg = typeHandlerContext.getErrorsMsg();
        // The loop walks the models and reads the object and errors at the same index, so model
        // idx must describe row idx. A row counts as successful when it has no error list or an
        // empty one.
        for (int idx = 0; idx < models.size(); idx ++) {
            resultList.add(
                    new TranslateResult(
                            resultDynamicObjects.get(idx),
                            (errorsMsg.get(idx) == null) || (errorsMsg.get(idx).size() == 0),
                            errorsMsg.get(idx),
                            models.get(idx)
                    )
            );
        }

        return resultList;
    }


    /**
     * 默认转换方法
     * @return 返回转换结果的一些信息
     */
    public List<TranslateResult<T>> translate() {
        // A null or empty model list throws IllegalArgumentException. Only the first model is
        // passed on, and the conversion itself uses the rows given to the constructor.
        if (models == null || models.size() <= 0) {
            throw new IllegalArgumentException("this models must rather than 0, please check your models parameters");
        }
        return doTranslate(models.get(0));
    }


    /**
     * 填充表单的值
     * @param objects 原始参数表
     * @param typeHandlerContext 所有属性的上下文信息
     * @param propertyTypeMap 属性名称到属性值类型的映射map
     * @param ids 主键IDs
     * @param idx 当前下标
     * @param obj 实体对象
     */
    private void fillUpValue(List<Map<String, Object>> objects, ValueHandlerContext typeHandlerContext, Map<String, Class<?>> propertyTypeMap, long[] ids, int idx, DynamicObject obj) {
        // A row without an id entry keeps the generated one.
        obj.set("id", ids[idx]);
        for (Map.Entry<String, Object> entry : objects.get(idx).entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // The id key is not translated. A non-zero Long replaces the generated id for this
            // row, while 0L, null or any other type (an Integer 5, for instance) keeps the
            // generated one, and either way the object and the ids array end up agreeing.
            if ("id".equals(key)) {
                if (value instanceof Long && !value.equals(0L)) {
                    Long idValue = (Long) value;
                    ids[idx] = idValue;
                }
                obj.set(key, ids[idx]);
                continue;
            }
            // Null values are stored as null without a translator. Other values go through the
            // translator that ValueTranslatorManager picks for the property's mapped type, and any
            // errors are recorded under this row index.
            obj.set(key, value == null ? null
                    : ValueTranslatorManager.whatValueTranslator(propertyTypeMap.get(key)).translate(typeHandlerContext, idx, key, value, value.getClass()));
            // This applies only to non-null input on properties mapped to ILocaleString. When the
            // translated value holds no languages, the field is reset through a plain string, and
            // three language entries are set and then removed again.
            if (value != null && (propertyTypeMap.get(key) != null && propertyTypeMap.get(key) == ILocaleString.class)) {
                ILocaleString localeString = obj.getLocaleString(key);
                if (localeString != null && localeString.size() == 0) {
                    obj.set(key, "1");
                    obj.set(key, "");
                    obj.getLocaleString(key).setItem("zh_CN", "Blank");
                    obj.getLocaleString(key).setItem("zh_TW", "Blank");
                    obj.getLocaleString(key).setItem("en_US", "Blank");
                    obj.getLocaleString(key).remove("zh_CN");
                    obj.getLocaleString(key).remove("zh_TW");
                    obj.getLocaleString(key).remove("en_US");
                }
            }
        }
    }


    /**
     * 遍历入参的模型数据的属性，获取全局所有属性信息和属性的值
     * @param inputProperties 属性名列表
     * @param propertyValueMap 属性名到属性值的多值映射
     */
    private static void traversalProperties(Set<String> inputProperties, Multimap<String, Object> propertyValueMap, List<Map<String, Object>> objects) {
        // Rows are walked in order, so the values kept for each key follow row order.
        for (Map<String, Object> object : objects) {
            object.forEach((key, value) -> {
                inputProperties.add(key);
                propertyValueMap.put(key, value);
            });
        }
    }
}
