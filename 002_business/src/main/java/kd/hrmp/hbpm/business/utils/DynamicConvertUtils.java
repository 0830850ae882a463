/*
 * Compares two versions of a record field by field and builds display text for the fields that
 * changed. compareAndGetAllDiffCol picks the comparable simple properties of the later record that
 * the earlier record also has. It sends each one to getCompareResult, which calls the matching
 * type-specific compare helper. It then adds one result per entry, judged by
 * PositionCompareEntryServiceExt. The excludeProps list set in the constructor is the only
 * instance state, and it filters both fields and entries. setDisplayValueByProp works separately
 * on a PositionChangeDetailBo, turning a changed property's before and after values into readable
 * text.
 */
package kd.hrmp.hbpm.business.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.UserProp;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbpm.business.domain.bo.position.PositionChangeDetailBo;
import kd.hrmp.hbpm.business.ext.PositionCompareEntryServiceExt;
import kd.sdk.hr.hrmp.hbpm.extpoint.PositionCompareEntryResult;

/**
 * @desc: 动态实体数据转换工具类
 */
public class DynamicConvertUtils {

    /**
     * 排除对比列
     */
    private List<String> excludeProps;

    /**
     * A null exclusion list is replaced with an empty one, so the later contains() checks on field
     * and entry names never meet null.
     */
    public DynamicConvertUtils(List<String> excludeProps) {
        if (excludeProps == null) {
            excludeProps = new ArrayList<>();
        }
        this.excludeProps = excludeProps;
    }

    /**
     * 对比并获取对比差异字段的结果信息
     *
     * @param dynamicObject 后一条数据
     * @param sourceDynamic 前一条数据
     */
    public List<CompareResult> compareAndGetAllDiffCol(DynamicObject dynamicObject, DynamicObject sourceDynamic) {
        // If either record is null, nothing can be compared and an empty list is returned instead
        // of null.
        if (dynamicObject == null || sourceDynamic == null) {
            return new ArrayList<>(8);
        }
        // The candidate fields come from the later record's type, so a field that exists only on
        // the earlier record is never compared.
        IDataEntityType type = dynamicObject.getDataEntityType();
        Set<IDataEntityProperty> props = Sets.newHashSetWithExpectedSize(type.getProperties().size());
        for (IDataEntityProperty prop : type.getProperties()) {
            // Skipped here: entry properties, which are compared separately below; db-ignored
            // properties unless they are base-data references; excluded names; and long properties
            // flagged as reference ids.
            if (prop instanceof EntryProp || (prop.isDbIgnore() && !(prop instanceof BasedataProp)) || excludeProps
                    .contains(prop.getName()) || (prop instanceof LongProp && ((LongProp) prop).isRefId())) {
                continue;
            }
            props.add(prop);
        }
        IDataEntityType sourceType = sourceDynamic.getDataEntityType();
        Set<String> sourceTypeProps = sourceType.getProperties().stream().map(IMetadata::getName).collect(Collectors.toSet());
        // Only names that also exist on the earlier record's type are kept, so the getters in
        // getCompareResult ask both records for a property they both define.
        Set<IDataEntityProperty> propsFinal = props.stream().filter(data -> sourceTypeProps.contains(data.getName())).collect(Collectors.toSet());
        List<CompareResult> result = new ArrayList<>(8);
        for (IDataEntityProperty prop : propsFinal) {
            CompareResult compareResult = getCompareResult(prop, dynamicObject, sourceDynamic);
            result.add(compareResult);
        }
        //分录比较
        List<String> entryKeyList = getNeedCompareEntryKey(dynamicObject);
        PositionCompareEntryServiceExt serviceExt = PositionCompareEntryServiceExt.getInstance();
        // Each entry is judged as a whole by the extension service, giving one result per entry
        // key rather than one per entry row.
        for (String entryKey : entryKeyList) {
            PositionCompareEntryResult resultExt = serviceExt.getEntryComparentResult(sourceDynamic, dynamicObject, entryKey);
            CompareResult compareResult = new CompareResult();
            // Entry results always carry both record ids, while field results carry them only when
            // the values differ.
            compareResult.setBeforeValue(sourceDynamic.getString("id"));
            compareResult.setAfterValue(dynamicObject.getString("id"));
            compareResult.setPropKey(entryKey);
            compareResult.setSame(resultExt.isSame());
            result.add(compareResult);
        }
        return result;
    }

    /**
     * The cast requires the record's type to be a MainEntityType. Every entity it lists that is an
     * EntryType, not db-ignored and not in excludeProps is returned by name, in the map's
     * iteration order.
     */
    private List<String> getNeedCompareEntryKey(DynamicObject dynamicObject) {
        Map<String, EntityType> allEntities = ((MainEntityType) dynamicObject.getDataEntityType()).getAllEntities();
        List<String> entryKeyList = Lists.newArrayListWithExpectedSize(allEntities.size());
        allEntities.forEach((field, fieldType) -> {
            if (fieldType instanceof EntryType && !fieldType.isDbIgnore() && !excludeProps.contains(fieldType.getName())) {
                entryKeyList.add(fieldType.getName());
            }
        });
        return entryKeyList;
    }

    /**
     * The bo is filled in place and returned; a null prop returns null. Combo, base-data and entry
     * properties get display text, and any other property type leaves the bo unchanged.
     */
    public static PositionChangeDetailBo setDisplayValueByProp(PositionChangeDetailBo bo, IDataEntityProperty prop) {
        if (prop == null) {
            return null;
        }
        DynamicObject afterInfo = bo.getAfterValueInfo();
        DynamicObject beforeInfo = bo.getBeforeValueInfo();
        String propName = prop.getName();
        // This branch reads both records without a null check, so both must be present for
        // multilingual text.
        if (prop instanceof MuliLangTextProp) {
            getMulLangTextColDiff(bo, afterInfo.getLocaleString(propName), beforeInfo.getLocaleString(propName));
        } else if (prop instanceof ComboProp) {
            // The stored combo value is turned into its item through getItemByName, and each side
            // is set only when that record exists.
            ComboProp comboProp = (ComboProp) prop;
            if (afterInfo != null) {
                bo.setAfterValueDisplay(comboProp.getItemByName(afterInfo.getString(propName)));
            }
            if (beforeInfo != null) {
                bo.setBeforeValueDisplay(comboProp.getItemByName(beforeInfo.getString(propName)));
            }
        } else if (prop instanceof BasedataProp) {
            // A side is shown using the referenced object's display property, and it stays unset
            // when the record or the reference is null.
            BasedataProp basedataProp = (BasedataProp) prop;
            if (afterInfo != null) {
                DynamicObject propValue = afterInfo.getDynamicObject(propName);
                if (propValue != null) {
                    bo.setAfterValueDisplay(propValue.getString(basedataProp.getDisplayProp()));
                }
            }
            if (beforeInfo != null) {
                DynamicObject propValue = beforeInfo.getDynamicObject(propName);
                if (propValue != null) {
                    bo.setBeforeValueDisplay(propValue.getString(basedataProp.getDisplayProp()));
                }
            }
        } else if (prop instanceof EntryProp) {
            // Entry display text comes from the bo's own extension service, which is called with
            // the earlier record first.
            PositionCompareEntryServiceExt serviceExt = bo.getServiceExt();
            PositionCompareEntryResult resultExt =
                    serviceExt.getEntryComparentResult(beforeInfo, afterInfo, prop.getName());
            bo.setBeforeValueDisplay(resultExt.getBeforeValue());
            bo.setAfterValueDisplay(resultExt.getAfterValue());
        }
        return bo;
    }

    /**
     * Builds one CompareResult for a property: the key, the property's class name, and a same flag
     * chosen by property kind. Multilingual text is checked first, then user, then base data;
     * dates and datetimes are compared as Date values, and everything else by string form.
     */
    public static CompareResult getCompareResult(IDataEntityProperty prop, DynamicObject dynamicObject, DynamicObject sourceDynamic) {
        CompareResult compareResult = new CompareResult();
        compareResult.setPropKey(prop.getName());
        compareResult.setPropType(prop.getClass().getName());
        boolean same = true;
        String col = prop.getName();
        if (prop instanceof MuliLangTextProp) {
            ILocaleString data = dynamicObject.getLocaleString(col);
            ILocaleString sourceData = sourceDynamic.getLocaleString(col);
            same = compareMulLangTextCol(data, sourceData);
        } else if (prop instanceof UserProp) {
            Object data = dynamicObject.get(col);
            Object sourceData = sourceDynamic.get(col);
            Long dataId = 0L;
            Long sourceDataId = 0L;
            if (data instanceof DynamicObject) {
                dataId = ((DynamicObject) data).getLong("id");
            } else if (data instanceof Long) {
                dataId = (Long) data;
            }
            if (sourceData instanceof DynamicObject) {
                sourceDataId = ((DynamicObject) sourceData).getLong("id");
            } else if (sourceData instanceof Long) {
                sourceDataId = (Long) sourceData;
            }
            same = compareCommonCol(dataId, sourceDataId);
        } else if (prop instanceof BasedataProp) {
            // Base-data references are compared by primary key only, so the referenced objects'
            // other fields do not matter.
            DynamicObject data = dynamicObject.getDynamicObject(col);
            DynamicObject sourceData = sourceDynamic.getDynamicObject(col);
            same = compareBaseDataCol(data, sourceData);
        } else if (prop instanceof DynamicObjectCollection) {
            DynamicObjectCollection data = dynamicObject.getDynamicObjectCollection(col);
            DynamicObjectCollection sourceData = sourceDynamic.getDynamicObjectCollection(col);
            same = compareDynaCollectCol(data, sourceData);
        } else if (prop instanceof DateProp || prop instanceof DateTimeProp) {
            //带时间戳的字段转换为日期再比较
            Date data = dynamicObject.getDate(col);
            Date sourceData = sourceDynamic.getDate(col);
            // Dates match only when compareTo gives 0, meaning the same millisecond.
            same = compareDateCol(data, sourceData);
        } else {
            // The fallback compares the raw values through compareCommonCol, which looks at their
            // string forms.
            Object data = dynamicObject.get(col);
            Object sourceData = sourceDynamic.get(col);
            same = compareCommonCol(data, sourceData);
        }
        compareResult.setSame(same);
        // On a difference, the before and after values record the two records' ids, not the field
        // values, so a reader can load both records later.
        if (!same) {
            compareResult.setBeforeValue(String.valueOf(sourceDynamic.getLong("id")));
            compareResult.setAfterValue(String.valueOf(dynamicObject.getLong("id")));
        }
        return compareResult;
    }

    /**
     * 获取单选基础字段值
     *
     * @param value 对应String值
     * @return 基础资料Id
     */
    public static Long getDataFromValue(String value) {
        // Empty input gives null. Otherwise the text is parsed as a long, so "123" gives 123L and
        // non-numeric text throws NumberFormatException.
        if (StringUtils.isEmpty(value)) {
            return null;
        }
        return Long.valueOf(value);
    }


    /**
     * 获取多选基础字段值
     *
     * @param value 对应String值
     * @return 基础资料Id
     */
    public static Set<Long> getDatasFromValue(String value) {
        // Splits on commas only and parses each piece, so "1,2,2" gives {1, 2}. A space after a
        // comma, as in "1, 2", makes Long.valueOf throw.
        if (StringUtils.isEmpty(value)) {
            return null;
        }
        String[] arrs = value.split(",");
        Set<Long> result = new HashSet<>(arrs.length);
        for (String str : arrs) {
            result.add(Long.valueOf(str));
        }
        return result;
    }

    /**
     * 比较国际化字段
     */
    public static boolean compareMulLangTextCol(ILocaleString val, ILocaleString sourceVal) {
        // Two empty values are equal, and exactly one empty value is a difference. Otherwise every
        // language key present on either side must hold the same text.
        if (ObjectUtils.isEmpty(val) && ObjectUtils.isEmpty(sourceVal)) {
            return true;
        } else if (!ObjectUtils.isEmpty(val) && !ObjectUtils.isEmpty(sourceVal)) {
            Set<String> mulLangType = new HashSet<>(4);
            mulLangType.addAll(val.keySet());
            mulLangType.addAll(sourceVal.keySet());
            for (String type : mulLangType) {
                // The "GLang" key is left out of the comparison.
                if (StringUtils.equals("GLang", type)) {
                    continue;
                }
                // A language present on only one side is compared as "", so {en_US: "A"} equals
                // {en_US: "A", fr_FR: ""}.
                String sourceSubVal = sourceVal.getOrDefault(type, "");
                String subVal = val.getOrDefault(type, "");
                if (!subVal.equals(sourceSubVal)) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 获取国际化字段变更前后的值
     */
    public static void getMulLangTextColDiff(PositionChangeDetailBo bo, ILocaleString val, ILocaleString sourceVal) {
        // Both values must be non-null, since their key sets are read directly. Each differing
        // language adds "text(lang)" to the before and after sets, and "GLang" is skipped the same
        // way as in compareMulLangTextCol.
        Set<String> beforeDiffs = new HashSet<>(4);
        Set<String> afterDiffs = new HashSet<>(4);
        Set<String> mulLangType = new HashSet<>(4);
        mulLangType.addAll(val.keySet());
        mulLangType.addAll(sourceVal.keySet());
        for (String type : mulLangType) {
            if (StringUtils.equals("GLang", type)) {
                continue;
            }
            String sourceSubVal = sourceVal.getOrDefault(type, "");
            String subVal = val.getOrDefault(type, "");
            if (!subVal.equals(sourceSubVal)) {
                // For example, if en_US changes from "Clerk" to "Senior Clerk", the before set
                // gets "Clerk(en_US)" and the after set gets "Senior Clerk(en_US)".
                beforeDiffs.add(sourceSubVal + "(" + type + ")");
                afterDiffs.add(subVal + "(" + type + ")");
            }
        }
        // The sets are HashSets, so the comma-joined order is undefined and identical entries
        // appear once. If no language differs, both displays are set to the join of an empty
        // array.
        bo.setBeforeValueDisplay(StringUtils.join(beforeDiffs.toArray(), ","));
        bo.setAfterValueDisplay(StringUtils.join(afterDiffs.toArray(), ","));
    }

    /**
     * 比较基础资料字段值是否相同
     */
    public static boolean compareBaseDataCol(DynamicObject dynamicObject, DynamicObject sourceDynamic) {
        // Primary keys are compared as strings, so a Long key 5 and a String key "5" count as the
        // same reference.
        if (ObjectUtils.isEmpty(dynamicObject) && ObjectUtils.isEmpty(sourceDynamic)) {
            return true;
        } else if (!ObjectUtils.isEmpty(dynamicObject) && !ObjectUtils.isEmpty(sourceDynamic)) {
            return HRStringUtils.equals(String.valueOf(dynamicObject.getPkValue()),
                    String.valueOf(sourceDynamic.getPkValue()));
        } else {
            return false;
        }
    }

    /**
     * 比较多资料字段值是否相同
     */
    public static boolean compareDynaCollectCol(DynamicObjectCollection datas, DynamicObjectCollection sourceDatas) {
        // Two collections match when they hold the same set of row ids. Row order and the rows'
        // other fields are ignored, so ids {1,2} and {2,1} match but {1,2} and {1,3} do not.
        if (ObjectUtils.isEmpty(datas) && ObjectUtils.isEmpty(sourceDatas)) {
            return true;
        } else if (!ObjectUtils.isEmpty(datas) && !ObjectUtils.isEmpty(sourceDatas)) {
            // Collectors.toMap throws IllegalStateException if two rows in one collection share an
            // id.
            Map<Object, DynamicObject> dataMap =
                    datas.stream().collect(Collectors.toMap((dy) -> dy.getLong("id"), (dy) -> dy));
            Map<Object, DynamicObject> sourceMap =
                    sourceDatas.stream().collect(Collectors.toMap((dy) -> dy.getLong("id"), (dy) -> dy));
            // Since map keys are unique, equal sizes plus every id being found in the other map
            // proves the two id sets are equal.
            if (dataMap.size() != sourceMap.size()) {
                return false;
            }
            for (Map.Entry<Object, DynamicObject> entry : dataMap.entrySet()) {
                DynamicObject srouceDy = sourceMap.get(entry.getKey());
                if (ObjectUtils.isEmpty(srouceDy)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 比较日期类型字段
     */
    public static boolean compareDateCol(Date data, Date sourceData) {
        // Both empty counts as equal and exactly one empty as different; otherwise the Date
        // instants must match exactly.
        if (ObjectUtils.isEmpty(data) && ObjectUtils.isEmpty(sourceData)) {
            return true;
        } else if (!ObjectUtils.isEmpty(data) && !ObjectUtils.isEmpty(sourceData)) {
            return data.compareTo(sourceData) == 0;
        }
        return false;
    }

    /**
     * 普通字段对比
     */
    public static boolean compareCommonCol(Object data, Object sourceData) {
        // Non-empty values are compared by their String.valueOf text. So Integer 1 and Long 1 are
        // equal, while BigDecimal 1.0 and 1.00 differ because their text is "1.0" and "1.00".
        if (ObjectUtils.isEmpty(data) && ObjectUtils.isEmpty(sourceData)) {
            return true;
        } else if (!ObjectUtils.isEmpty(data) && !ObjectUtils.isEmpty(sourceData)) {
            return HRStringUtils.equals(String.valueOf(data), String.valueOf(sourceData));
        } else {
            return false;
        }
    }

    /**
     * 比较结果
     */
    public static class CompareResult {
        /**
         * 是否相同
         */
        private boolean same = true;
        /**
         * 比较字段的key
         */
        private String propKey;
        /**
         * 比较字段的类型
         */
        private String propType;
        /**
         * 基础资料类型对应的编码
         */
        private String basedataPropCode;

        /**
         * In this file the value is a record id as text, set only for differing fields and always
         * for entries.
         */
        private String beforeValue;

        /**
         * This is the later record's id as text, filled under the same rules as beforeValue.
         */
        private String afterValue;

        public String getPropKey() {
            return propKey;
        }

        public void setPropKey(String propKey) {
            this.propKey = propKey;
        }

        public String getPropType() {
            return propType;
        }

        public void setPropType(String propType) {
            this.propType = propType;
        }

        public String getBasedataPropCode() {
            return basedataPropCode;
        }

        public void setBasedataPropCode(String basedataPropCode) {
            this.basedataPropCode = basedataPropCode;
        }

        public String getBeforeValue() {
            return beforeValue;
        }

        public void setBeforeValue(String beforeValue) {
            this.beforeValue = beforeValue;
        }

        public String getAfterValue() {
            return afterValue;
        }

        public void setAfterValue(String afterValue) {
            this.afterValue = afterValue;
        }

        /**
         * This is true unless setSame(false) has been called, because the field starts as true.
         */
        public boolean isSame() {
            return same;
        }

        public void setSame(boolean same) {
            this.same = same;
        }
    }
}
