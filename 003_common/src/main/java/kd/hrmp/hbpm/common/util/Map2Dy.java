/*
 * Converts a list of key-value maps described by a DyMapModel into DynamicObjects of the entity
 * named by the model's metadata. init resolves the entity type and collects custom setters, with
 * ignored keys mapped to do-nothing setters. It then bulk-loads the base data referenced by
 * top-level fields, entry fields and multi-select fields, plus existing objects when an original
 * key is set, and caches each set by primary key. Each row starts from a loaded original or a new
 * object, and each key not ignored goes either to its custom setter or through convertValue, which
 * picks a branch by property kind, and then setValue, which writes the result. Entry values pass
 * row by row through the same convert and set pair, using the entry type. All state is held in
 * instance fields that init rebuilds on every call.
 */
package kd.hrmp.hbpm.common.util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.TextProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbpm.common.model.DyMapModel;

public class Map2Dy {
    private static final Log LOGGER = LogFactory.getLog(Map2Dy.class);

    // 实体类型基数据属性 基数据值 -> 实体
    Map<String, Map<Object, DynamicObject>> dynamicObjectCache;
    /**
     * Set by init and read by convertComplexValue for isRetainBdInput.
     */
    DyMapModel dyMapModel;
    MainEntityType mainEntityType;
    // 当原动态对象优先级较高时,自定义key值动作注册
    boolean useOriginal;
    /**
     * Keyed by getPkValue of the loaded originals. It is assigned only when useOriginal is true
     * and read only then.
     */
    Map<Object, DynamicObject> pkVsOriginal;
    /**
     * Top-level key to setter. A key found here skips conversion and the metadata lookup, and the
     * base-data and multi-select cache builders load nothing for a property with that name.
     */
    Map<String, BiConsumer<DynamicObject, Object>> customKeyVsValueSetter;

    /**
     * Returns one DynamicObject per input map, in input order. A top-level key that is not
     * ignored, has no custom setter and is not a property of the entity makes convertValue throw,
     * which aborts the whole call.
     */
    public List<DynamicObject> map2DynamicObject(DyMapModel dyMapModel) {
        init(dyMapModel);
        return dyMapModel.getData().stream()
                .map(data -> {
                    DynamicObject mainDy;
                    // The original key's value is looked up after Integer-to-Long conversion,
                    // since an Integer id of 5 would not match a loaded pk of 5L. Original objects
                    // are reused in place, so each set key overwrites their current value. A row
                    // whose original is missing or not found gets a new object.
                    if (useOriginal) {
                        // 此处不进行对象的拆分(deserializeFromString):
                        // 若无修改,使用原对象;若有修改可通过自定义Key值方式进行处理。
                        mainDy = Optional.ofNullable(pkVsOriginal.get(convertLongIfInteger(data.get(dyMapModel.getOriginalKey()))))
                                .orElseGet(() -> new DynamicObject(mainEntityType));
                    } else {
                        mainDy = new DynamicObject(mainEntityType);
                    }
                    // Custom setters receive the raw input value, not a converted one.
                    data.entrySet().stream()
                            .filter(entry -> !dyMapModel.getIgnoreKeySet().contains(entry.getKey()))
                            .forEach(entry -> {
                                String key = entry.getKey();
                                Object value = entry.getValue();
                                if (customKeyVsValueSetter.containsKey(key)) {
                                    customKeyVsValueSetter.get(key).accept(mainDy, value);
                                } else {
                                    setValue(mainDy, key, convertValue(key, value, mainEntityType));
                                }
                            });
                    return mainDy;
                })
                .collect(Collectors.toList());
    }

    /**
     * Order matters: dyMapModel and customKeyVsValueSetter must be set before the cache builders,
     * which skip custom keys, and useOriginal must be set before initOriginalCache, which checks
     * it.
     */
    private void init(DyMapModel dyMapModel) {
        this.dyMapModel = dyMapModel;
        mainEntityType = MetadataServiceHelper.getDataEntityType(dyMapModel.getMetadata());
        customKeyVsValueSetter = new HashMap<>();
        Optional.ofNullable(dyMapModel.getKeyVsValueSetter())
                .ifPresent(map -> customKeyVsValueSetter.putAll(map));
        // The no-op setters also keep initBaseDataCache and initMultiBaseDataCache from loading
        // base data for ignored keys.
        dyMapModel.getIgnoreKeySet()
                .forEach(key -> customKeyVsValueSetter.put(key, (dy, value) -> {
                }));
        // 是否使用原动态对象
        useOriginal = HRStringUtils.isNotEmpty(dyMapModel.getOriginalKey());

        // A fresh cache on each call, so objects loaded for an earlier model are not reused.
        dynamicObjectCache = new HashMap<>(8);
        initBaseDataCache(dyMapModel);
        initEntryBaseDataCache(dyMapModel);
        initOriginalCache(dyMapModel);
        //多选基础表
        initMultiBaseDataCache(dyMapModel);
    }

    private void initBaseDataCache(DyMapModel dyMapModel) {
        // Makes one bulk load per top-level base-data property. For example, rows with dept 1, 1,
        // 2 and null give idList [1, 1, 2]; the ids are passed as read, without Integer-to-Long
        // conversion.
        List<BasedataProp> baseDataProp = filterBaseDataProp(mainEntityType.getProperties());
        // 过滤掉被自定义key 值处理的属性
        baseDataProp.stream().filter(prop -> !customKeyVsValueSetter.containsKey(prop.getName())).forEach(prop -> {
            // 收集基数据字段数组
            Object[] idList = dyMapModel.getData()
                    .stream()
                    .map(data -> data.get(prop.getName()))
                    .filter(Objects::nonNull)
                    .toArray();
            // A property with no ids gets no cache entry, and convertComplexValue then falls back
            // to an empty map and finds nothing.
            if (idList.length == 0) {
                return;
            }
            Map<Object, DynamicObject> pkFieldVsDy = getIdVsDynamicObjectMap(prop, idList);
            dynamicObjectCache.put(prop.getName(), pkFieldVsDy);
        });
    }

    /**
     * 初始化表体中的基数据
     *
     * @param dyMapModel
     */
    private void initEntryBaseDataCache(DyMapModel dyMapModel) {
        // Maps each entry property name to the base-data properties of its row type. Custom
        // setters are not consulted here.
        Map<String, List<BasedataProp>> entryPropVsBaseDataProp = mainEntityType.getProperties().stream()
                .filter(prop -> prop instanceof EntryProp)
                .map(prop -> (EntryProp) prop)
                .collect(Collectors.toMap(DynamicProperty::getName, prop -> filterBaseDataProp(prop.getDynamicCollectionItemPropertyType().getProperties())));
        entryPropVsBaseDataProp.forEach((entryProp, baseDataPropList) -> {
            // 扁平化处理表体数据
            List<Map<String, Object>> entryMapList = dyMapModel.getData()
                    .stream()
                    .map(data -> data.get(entryProp))
                    .map(value -> (List<Map<String, Object>>) value)
                    .filter(Objects::nonNull)
                    .flatMap(Collection::stream)
                    .collect(Collectors.toList());
            baseDataPropList.forEach(baseDataProp -> {
                // 收集基数据字段数组
                Object[] idList = entryMapList
                        .stream()
                        .map(data -> data.get(baseDataProp.getName()))
                        .filter(Objects::nonNull)
                        .toArray();
                if (idList.length == 0) {
                    return;
                }
                Map<Object, DynamicObject> pkFieldVsDy = getIdVsDynamicObjectMap(baseDataProp, idList);
                // Cached under the sub-property name alone, the same key space as top-level base
                // data, because convertComplexValue looks up by property name only.
                dynamicObjectCache.put(baseDataProp.getName(), pkFieldVsDy);
            });
        });
    }

    private void initOriginalCache(DyMapModel dyMapModel) {
        // Loads the existing entity objects whose ids appear under the original key. Rows without
        // that key are left out here and later get new objects.
        if (useOriginal) {
            Object[] idList = dyMapModel.getData()
                    .stream()
                    .map(data -> data.get(dyMapModel.getOriginalKey()))
                    .filter(Objects::nonNull)
                    .toArray();
            if (idList.length == 0) {
                this.pkVsOriginal = Collections.emptyMap();
                return;
            }
            DynamicObject[] load = BusinessDataServiceHelper.load(idList, mainEntityType);
            this.pkVsOriginal = Arrays.stream(load).collect(Collectors.toMap(DynamicObject::getPkValue, dy -> dy));
        }
    }

    /**
     * 初始化多选基础类型
     *
     * @param dyMapModel
     */
    private void initMultiBaseDataCache(DyMapModel dyMapModel) {
        // Each multi-select value must be a List of ids, and values that are not lists are
        // dropped. All lists are flattened into one load; for example [1, 2] and [2, 3] give [1,
        // 2, 2, 3].
        List<MulBasedataProp> multiBaseDataProp = filterMultiBaseDataProp(mainEntityType.getProperties());
        // 过滤掉被自定义key 值处理的属性
        multiBaseDataProp.stream().filter(prop -> !customKeyVsValueSetter.containsKey(prop.getName())).forEach(prop -> {
            // 收集基数据字段数组
            Object[] idList = dyMapModel.getData()
                    .stream()
                    .map(data -> data.get(prop.getName()))
                    .filter(Objects::nonNull)
                    .filter(obj -> obj instanceof List)
                    .map(obj -> (List<Object>) obj)
                    .flatMap(Collection::stream)
                    .toArray();
            if (idList.length == 0) {
                return;
            }
            // The ids belong to the referenced base-data type, so that type is used for loading,
            // while the cache key stays the multi-select property's name.
            BasedataProp refBaseProp = prop.getRefBaseProp();
            Map<Object, DynamicObject> pkFieldVsDy = getIdVsDynamicObjectMap(refBaseProp, idList);
            dynamicObjectCache.put(prop.getName(), pkFieldVsDy);
        });
    }

    /**
     * 按主键加载基础资料,目前只支持单主键。
     *
     * @param prop 基础资料属性
     * @param idList 主键数组
     * @return 主键 -> 基础资料对象
     */
    private Map<Object, DynamicObject> getIdVsDynamicObjectMap(BasedataProp prop, Object[] idList) {
        // Loads by the property's complex type and keys each returned object by its pk. The map
        // holds only the objects the load returns.
        DynamicObjectType complexType = prop.getComplexType();
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(idList, complexType);
        return Arrays.stream(dynamicObjects).collect(Collectors.toMap(DynamicObject::getPkValue, dy -> dy));
    }

    /**
     * Looks only at the direct properties of the given collection, not inside nested entry types.
     */
    private List<BasedataProp> filterBaseDataProp(DataEntityPropertyCollection properties) {
        return properties.stream().filter(prop -> prop instanceof BasedataProp)
                .map(prop -> (BasedataProp) prop).collect(Collectors.toList());
    }

    private List<MulBasedataProp> filterMultiBaseDataProp(DataEntityPropertyCollection properties) {
        return properties.stream().filter(prop -> prop instanceof MulBasedataProp)
                .map(prop -> (MulBasedataProp) prop).collect(Collectors.toList());
    }

    /**
     * Writes an already converted value according to the property found on the object's own type,
     * so the same method serves both main objects and entry rows.
     */
    private void setValue(DynamicObject mainDy, String key, Object convertedVal) {
        DynamicProperty property = mainDy.getDynamicObjectType().getProperty(key);
        // Long properties flagged as reference ids are never written.
        if (property instanceof LongProp && ((LongProp) property).isRefId()) {
            return;
        }
        if (property instanceof DynamicCollectionProperty) {
            // 隐藏字段-->多选基础资料的映射值需要特殊处理
            if (property instanceof MulBasedataProp) {
                List<DynamicObject> bdList = (List<DynamicObject>) convertedVal;
                DynamicObjectCollection dynamicObjectCollection = mainDy.getDynamicObjectCollection(property.getName());
                dynamicObjectCollection.clear();
                DynamicObjectType entryType = dynamicObjectCollection.getDynamicObjectType();
                for (DynamicObject bd : bdList) {
                    DynamicObject row = new DynamicObject(entryType);
                    row.set("fbasedataid", bd);
                    dynamicObjectCollection.add(row);
                }
            } else if (property instanceof EntryProp) {
                // Rows built by convertCollectionValue replace the collection's current content.
                List<DynamicObject> rowList = (List<DynamicObject>) convertedVal;
                DynamicObjectCollection dynamicObjectCollection = mainDy.getDynamicObjectCollection(key);
                dynamicObjectCollection.clear();
                dynamicObjectCollection.addAll(rowList);
            }
        } else if (property instanceof BasedataProp) {
            // 有些场景下需要使用到 基础资料+id的方式,但此方式不支持多选基础和隐藏字段。多选隐藏字段使用原基础资料字段作为映射名称
            if (convertedVal instanceof DynamicObject) {
                mainDy.set(key, convertedVal);
            } else {
                // This branch handles the raw input that retainBdInput keeps when the lookup
                // fails. For example, unmatched id 99 sets both key and key_id to 99.
                mainDy.set(key, convertedVal);
                mainDy.set(key + "_id", convertedVal);
            }
        } else {
            mainDy.set(key, convertedVal);
        }
    }

    /**
     * A key that is not a property of the given type throws, and the message names the key and the
     * type.
     */
    private Object convertValue(String key, Object value, DynamicObjectType entityType) {
        DynamicProperty property = entityType.getProperty(key);
        if (null == property) {
            throw new RuntimeException(String.format("convert dynamic object error: %s is not exist in %s", key,
                    entityType.getName()));
        }
        return convertValue(property, value);
    }

    /**
     * Picks a branch by the property's structural kind; a property of none of the three kinds
     * throws.
     */
    private Object convertValue(DynamicProperty property, Object value) {
        if (property instanceof DynamicSimpleProperty) {
            return convertSimpleValue(property, value);
        } else if (property instanceof DynamicComplexProperty ) {
            return convertComplexValue(property, value);
        } else if (property instanceof DynamicCollectionProperty) {
           return  convertCollectionValue(property, value);
        }
        throw getNoSupportedBranchException(property);
    }

    private Object convertCollectionValue(DynamicProperty property, Object value) {
        if (property instanceof MulBasedataProp) {
            // Each element is converted from Integer to Long before the lookup in the cache filled
            // by initMultiBaseDataCache. A null value gives an empty list.
            List<Object> pkFieldList = value == null ? new ArrayList<>() : (List<Object>) value;
            Map<Object, DynamicObject> pkFieldVsDy = dynamicObjectCache.getOrDefault(property.getName(), Collections.emptyMap());
            return pkFieldList.stream()
                    .map(this::convertLongIfInteger)
                    .map(pkFieldVsDy::get)
                    .collect(Collectors.toList());
        } else if (property instanceof EntryProp) {
            // Each row map is converted key by key against the entry type. Ignore keys and custom
            // setters do not apply inside entry rows, so every row key must be an entry property.
            List<Map<String, Object>> entryValueMap = (List<Map<String, Object>>) value;
            DynamicObjectType entryType = ((EntryProp) property).getDynamicCollectionItemPropertyType();
            if (entryValueMap != null) {
                return entryValueMap.stream()
                        .map(rowValue -> {
                            DynamicObject row = new DynamicObject(entryType);
                            rowValue.forEach((k, v) -> setValue(row, k, convertValue(k, v, entryType)));
                            return row;
                        })
                        .collect(Collectors.toList());
            } else {
                return new ArrayList<>();
            }
        }
        throw getNoSupportedBranchException(property);
    }

    private Object convertComplexValue(DynamicProperty property, Object value) {
        if (property instanceof BasedataProp) {
            // The value goes through Integer-to-Long conversion before the lookup, so value 7
            // finds the object loaded with pk 7L. On a miss the result is null, unless
            // retainBdInput is set, in which case the raw input is returned.
            DynamicObject bd = dynamicObjectCache.getOrDefault(property.getName(), Collections.emptyMap())
                    .get(convertLongIfInteger(value));
            if (null == bd && dyMapModel.isRetainBdInput()) {
                return value;
            }
            return bd;
        }
        throw getNoSupportedBranchException(property);
    }

    private Object convertSimpleValue(DynamicProperty property, Object value) {
        if (property instanceof TextProp) {
            return convertTextValue(property, value);
        } else if (property instanceof DateTimeProp) {
            // A null date stays null. Any parse failure aborts the whole conversion.
            Date date = null;
            try {
                // 此方法需要规范的日期格式
                date = value == null ? null : HRDateTimeUtils.parseDate(String.valueOf(value));
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
            return date;
        } else if (property instanceof ComboProp) {
            // Combo values pass through unchanged.
            return value;
        } else if (property instanceof DecimalProp) {
            return convertDecimalValue(property, value);
        } else if (property instanceof PKFieldProp) {
            // 此处对所有的pk字段稍微纠偏
            if (property instanceof LongProp) {
                // A Long pk is parsed from its string form, so "12" or Integer 12 both become 12L;
                // null gives 0.
                return value == null ? 0 : Long.parseLong(value.toString());
            }
            return value;
        }
        throw getNoSupportedBranchException(property);
    }

    private Object convertTextValue(DynamicProperty property, Object value) {
        // The value must be a map from locale to text. Entries with null or empty text are
        // skipped, so {zh_CN: A, en_US: ""} keeps only zh_CN; a null value gives an empty
        // LocaleString.
        if (property instanceof MuliLangTextProp) {
            LocaleString localeString = new LocaleString();
            if (null != value) {
                // 为多语言对象进行赋值
                Map<String, String> localeStringMap = Collections.checkedMap((Map<String, String>) value, String.class, String.class);
                localeStringMap.entrySet().stream()
                        .filter(entry -> entry.getValue() != null && !entry.getValue().isEmpty())
                        .forEach(entry -> localeString.put(entry.getKey(), entry.getValue()));
            }
            return localeString;
        }
        return value;
    }

    private Object convertDecimalValue(DynamicProperty property, Object value) {
        // Among decimal properties only IntegerProp passes through unchanged; any other decimal
        // property throws.
        if (property instanceof IntegerProp) {
            return value;
        }
        throw getNoSupportedBranchException(property);
    }

    private RuntimeException getNoSupportedBranchException(DynamicProperty property) {
        return new RuntimeException(String.format("no supported branch, key: %s, class: %s", property.getName(), property.getClass()));
    }

    /**
     * Integer ids become Long so they match the pk values of loaded objects; for example 5 becomes
     * 5L. Other types pass unchanged.
     */
    private Object convertLongIfInteger(Object value) {
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        return value;
    }
}
