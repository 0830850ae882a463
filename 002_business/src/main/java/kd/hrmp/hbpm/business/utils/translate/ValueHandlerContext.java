/*
 * Builds lookup tables that translate and check imported values for one entity type, from that
 * type's properties and a multimap of property names to raw values. It records each property's
 * Java type and the allowed values of each combo property. For each base-data property it records
 * the referenced entity and the fields to select, then preloads the referenced records whose
 * numbers appear among the incoming values. The constructor runs initializeSelf before
 * loadDataFromDB, because loading reads the maps that initialisation fills. The getters return the
 * live maps, not copies.
 */
package kd.hrmp.hbpm.business.utils.translate;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.service.impl.newhismodel.HisCommonService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumEntityTpl;

public class ValueHandlerContext {

    private static final Log log = LogFactory.getLog(ValueHandlerContext.class);

    private Map<String,HRBaseServiceHelper> baseDataServiceHelperMap;

    /**
     * Keyed by property name; the values are the raw numbers to look up, and a key with several
     * values gets all of them queried at once.
     */
    private final Multimap<String, Object> propertyValueMap;

    private Map<String, String> propertyNameToOrm = new HashMap<>(16);

    private Multimap<Class<?>, String> typeEntityMap;

    private Map<Integer, List<String>> errorsMsg = new HashMap<>(16);

    private final DynamicObjectType dt;

    private Map<String, Class<?>> propertyTypeMap;

    /**
     * Property name, then number, then the records carrying that number; numbers with no matching
     * record are simply absent from the inner map.
     */
    private Map<String, Map<String, List<DynamicObject>>> preBaseData = new HashMap<>(16);

    /**
     * Property name mapped to the set of values its combo items allow, used to check incoming enum
     * values.
     */
    private Map<String, Set<String>> numberToEnumValue = new HashMap<>(16);

    private Map<String, String> numberToSelectFiled = new HashMap<>(16);

    public ValueHandlerContext(DynamicObjectType dt, Multimap<String, Object> propertyValueMap,
                               DataEntityPropertyCollection properties) {
        this.propertyValueMap = propertyValueMap;
        this.dt = dt;
        // Must run first: loadDataFromDB reads propertyNameToOrm, numberToSelectFiled and
        // baseDataServiceHelperMap, which this call fills.
        initializeSelf();
        loadDataFromDB();
    }

    private void initializeSelf() {
        DataEntityPropertyCollection properties = dt.getProperties();
        typeEntityMap = ArrayListMultimap.create();
        propertyTypeMap = new HashMap<>();
        for(IDataEntityProperty property : properties) {
            // Every property typed as DynamicObject is treated as base data; the casts below
            // assume it is a BasedataProp and would throw ClassCastException otherwise.
            if(property.getPropertyType() == DynamicObject.class) {
                typeEntityMap.put(property.getPropertyType(),
                        ((BasedataProp) property).getBaseEntityId());
                propertyNameToOrm.put(property.getName(),
                        ((BasedataProp) property).getBaseEntityId());
                final String allSelectedFields
                        = ((BasedataProp) property).getComplexType().toString();
                // the selectable field list sits between the outer square brackets
                String selectedFields
                        = allSelectedFields.substring(allSelectedFields.indexOf("[")+1, allSelectedFields.lastIndexOf("]"));
                // computeIfAbsent keeps the first field list recorded for a property name.
                numberToSelectFiled.computeIfAbsent(property.getName(), x -> selectedFields);
            }
            if(property instanceof ComboProp) {
               Set<String> enumValues = numberToEnumValue.computeIfAbsent(property.getName(),
                        x -> new HashSet<>());
                List<ValueMapItem> comboItems = ((ComboProp) property).getComboItems();
                for(ValueMapItem valueMapItem : comboItems) {
                    enumValues.add(valueMapItem.getValue());
                }
            }
            propertyTypeMap.put(property.getName(), property.getPropertyType());
        }
        baseDataServiceHelperMap = new HashMap<>(16);
        // The multimap can hold the same entity id for several properties, but computeIfAbsent
        // creates only one helper per distinct id, which those properties then share.
        typeEntityMap.get(DynamicObject.class)
                .forEach(entity -> {
                    baseDataServiceHelperMap.computeIfAbsent(entity,
                                x -> new HRBaseServiceHelper(entity));
                });
    }

    private void loadDataFromDB() {
        propertyNameToOrm.forEach((key, value) -> {
            // Properties with no incoming values skip the query entirely, so they never get an
            // entry in preBaseData.
            Collection<Object> objects = propertyValueMap.get(key);
            if(objects != null && !objects.isEmpty()) {
                try {
                    // The template number decides the filter: common-template entities are matched
                    // by number alone, others also need iscurrentversion = "1". For numbers "A"
                    // and "B" the result is {"A": [records], "B": [records]}.
                    String entityType = HisCommonService.getInstance().entityInhRelation(value);
                    if(EnumEntityTpl.COMMON_TPL.getNumber().equals(entityType)) {
                        preBaseData.put(key,
                                Arrays.stream(baseDataServiceHelperMap.get(value)
                                .query(numberToSelectFiled.get(key), new QFilter[] {
                                        new QFilter("number", "in", objects)
                                })).collect(Collectors.groupingBy(dyn -> dyn.getString("number"))));
                    } else {
                        // versioned entities: only the current version is relevant
                        preBaseData.put(key,
                                Arrays.stream(baseDataServiceHelperMap.get(value)
                                        .query(numberToSelectFiled.get(key), new QFilter[] {
                                                new QFilter("number", "in", objects),
                                                new QFilter("iscurrentversion", "=", "1")
                                        })).collect(Collectors.groupingBy(dyn -> dyn.getString("number"))));
                    }

                } catch (Exception ex) {
                    // Any failure aborts construction with a KDException naming the property, so a
                    // context is never built with partly loaded base data.
                    log.error("this {} can not load dynamic object from db", key, ex);
                    throw new KDException(new ErrorCode("error",
                            "this " + key + " can not load dynamic object from db"));
                }
            }
        });
    }

    /**
     * The live map is returned, so callers record their errors into it directly.
     */
    public Map<Integer, List<String>> getErrorsMsg() {
        return errorsMsg;
    }

    public Map<String, Class<?>> getPropertyTypeMap() {
        return propertyTypeMap;
    }

    public Map<String, Map<String, List<DynamicObject>>> getPreBaseData() {
        return preBaseData;
    }

    public Map<String, Set<String>> getNumberToEnumValue() {
        return numberToEnumValue;
    }

    public Map<String, HRBaseServiceHelper> getBaseDataServiceHelperMap() {
        return baseDataServiceHelperMap;
    }

    public Map<String, String> getPropertyNameToOrm() {
        return propertyNameToOrm;
    }
}
