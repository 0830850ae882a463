/*
 * Holds one record's grouping-field values with their display text and serves as a hash map key
 * that decides when two records fall into the same group. The constructor precomputes a hash from
 * the row index and each field value. It normalizes strings, decimals and multilingual values so
 * the hash agrees with equals. equals compares the index and then each field pairwise through
 * equalsValue: Integer and Long by numeric value, decimals by compareTo, strings after trimming,
 * and multilingual values by a shared-locale match. The primary key and the descriptions take no
 * part in equality; toString joins the descriptions into readable text.
 */
package kd.hrmp.hbpm.business.utils;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.utils.StringUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * GroupKey，用于分组判重
 */
public class GroupKey {

    /**
     * Part of both hashCode and equals, so keys with different indexes never match;
     * HbpmGroupKeyBuilder.buildKeys passes 0 for every record, so grouping there depends on field
     * values alone.
     */
    private Integer dataIndex; // 数据在列表中的位置
    /**
     * Carried for callers only; neither hashCode nor equals reads it.
     */
    private Object pkValue; // 数据本身dataEntity的pkValue
    /**
     * Compared position by position and stored as given; the hash is computed from these contents
     * once, so they must not change after construction.
     */
    private Object[] fldValues; // 分组字段的值
    private Object[] fldValuesDesc; // 分组字段的描述，如基础资料名称；若为空则为“空值”
    private int hashCodeValue; // 预存hashCode

    /**
     * 初始化GroupKey，根据分组字段的值预存hashCode
     */
    public GroupKey(int dataIndex, Object pkValue, Object[] fldValues, Object[] fldValuesDesc) {
        this.dataIndex = dataIndex;
        this.pkValue = pkValue;
        this.fldValues = fldValues;
        this.fldValuesDesc = fldValuesDesc;

        // Standard 31-multiplier hash: start at 1, fold in the index, then each field in array
        // order.
        this.hashCodeValue = 1;
        hashCodeValue = 31 * hashCodeValue + this.dataIndex.hashCode();
        for (int i = 0; i < this.fldValues.length; i++) {
            Object fldValue = this.fldValues[i];
            // Strings are trimmed before hashing because equalsValue trims them, so "a " and "a"
            // land in the same bucket; a null field contributes 0.
            int fldHashCode = fldValue == null ? 0 : fldValue instanceof String ? ((String) fldValue).trim().hashCode() : fldValue.hashCode();
            // BigDecimal按整数值计算hash
            if (fldValue instanceof BigDecimal) {
                // equalsValue compares decimals with compareTo, so 2.5 and 2.50 must hash alike;
                // both give intValue 2, whereas BigDecimal.hashCode would differ by scale.
                fldHashCode = ((BigDecimal) fldValue).intValue();
            }
            // 多语言处理
            else if (fldValue instanceof OrmLocaleValue) {
                // Every multilingual value gets the same hash contribution because equality is a
                // match on any one locale, which no per-value hash could respect; such keys are
                // told apart only by equals.
                fldHashCode = OrmLocaleValue.class.hashCode();
            }
            hashCodeValue = 31 * hashCodeValue + fldHashCode;
        }
    }

    public Integer getDataIndex() {
        return dataIndex;
    }

    public Object getPkValue() {
        return pkValue;
    }

    public Object[] getFldValues() {
        return fldValues;
    }

    public Object[] getFldValuesDesc() {
        return fldValuesDesc;
    }

    @Override
    public int hashCode() {
        return hashCodeValue;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof GroupKey)) {
            return false;
        }

        GroupKey other = (GroupKey) obj;
        if (!equalsValue(this.dataIndex, other.getDataIndex(), false)) {
            return false;
        }
        // Keys built from field lists of different length are never equal.
        if (this.fldValues.length != other.getFldValues().length) {
            return false;
        }
        for (int i = 0; i < this.fldValues.length; i++) {
            if (!equalsValue(this.fldValues[i], other.getFldValues()[i], false)) {
                return false;
            }
        }

        return true;
    }

    // 字符串忽略大小写判断相同
    public boolean equalsIgnoreCase(Object obj) {
        // Same checks as equals except that strings are compared case-insensitively; HashMap
        // lookups never call it, so it serves only direct pairwise checks.
        if (!(obj instanceof GroupKey)) {
            return false;
        }

        GroupKey other = (GroupKey) obj;
        if (!equalsValue(this.dataIndex, other.getDataIndex(), false)) {
            return false;
        }
        if (this.fldValues.length != other.getFldValues().length) {
            return false;
        }
        for (int i = 0; i < this.fldValues.length; i++) {
            if (!equalsValue(this.fldValues[i], other.getFldValues()[i], true)) {
                return false;
            }
        }

        return true;
    }

    /**
     * A null on either side matches only another null. Integer/Long pairs compare as longs, so 5
     * equals 5L. Other mixed types fall through to v1.equals(v2), so an Integer and a BigDecimal
     * never match.
     */
    private boolean equalsValue(Object v1, Object v2, boolean stringIgnoreCase) {
        if (v1 == null) {
            return v2 == null ? true : false;
        }
        // 混合类型的相等判定：Integer与Long按数值比较，BigDecimal按compareTo比较
        if (v1 instanceof Integer && v2 instanceof Long) {
            return ((Integer) v1).longValue() == ((Long) v2).longValue();
        }
        if (v1 instanceof Long && v2 instanceof Integer) {
            return ((Long) v1).longValue() == ((Integer) v2).longValue();
        }
        if (v1 instanceof BigDecimal && v2 instanceof BigDecimal) {
            return ((BigDecimal) v1).compareTo((BigDecimal) v2) == 0;
        }
        if (v1 instanceof String && v2 instanceof String && stringIgnoreCase) {
            return ((String) v1).trim().equalsIgnoreCase(((String) v2).trim());
        }
        if (v1 instanceof String && v2 instanceof String && !stringIgnoreCase) {
            return ((String) v1).trim().equals(((String) v2).trim());
        }
        // 多语言处理
        if ((v1 instanceof OrmLocaleValue) && (v2 instanceof OrmLocaleValue)) {
            // Both sides are non-null here, so only the size and locale-matching branches of
            // checkMultilangHasEqualItem are reached from this call.
            return checkMultilangHasEqualItem((OrmLocaleValue) v1, (OrmLocaleValue) v2);
        }
        return v1.equals(v2);
    }


    /**
     * 检查多语言项是否存在相同属性
     */
    boolean checkMultilangHasEqualItem(OrmLocaleValue currentValue, OrmLocaleValue dbValue) {
        // 校验多语言相同的属性
        boolean equal = false;
        // 两者同为空
        if (currentValue == null && dbValue == null) {
            equal = false;
        } else {
            // 其中之一为空
            if (currentValue == null || dbValue == null) {
                equal = true;
            } else {
                // Two empty values match; an empty current value against a non-empty one runs the
                // loop zero times and returns false.
                if (currentValue.size() == 0 && dbValue.size() == 0) {
                    return true;
                } else {
                    // 逐一判断现有值是否存在相同值
                    for (String currentKey : currentValue.keySet()) {
                        // The GLang entry is skipped, so only the concrete locale entries decide
                        // the match.
                        if (HRStringUtils.equals("GLang", currentKey)) {
                            continue;
                        }

                        if (!StringUtils.isEmpty(currentValue.get(currentKey))) {
                            // Returns true at the first locale whose current text is non-empty and
                            // equal to the other side's text for that locale. For example, {L1: A,
                            // L2: B} against {L1: X, L2: B} matches on L2.
                            equal = StringUtils.equals(currentValue.get(currentKey), dbValue.get(currentKey));
                            if (equal) {
                                return equal;
                            }
                        } else {
                            // 两者都为空则跳过，继续对比下一个
                            if (StringUtils.isEmpty(currentValue.get(currentKey))
                                    && StringUtils.isEmpty(dbValue.get(currentKey))) {
                                continue;
                            }
                        }
                    }
                }
            }
        }
        // Reached with false when no locale matched, or with the results set by the null cases
        // above.
        return equal;
    }


    /**
     * Joins the descriptions with "+". For example, a department name and the empty-value label
     * give "Sales+<label>"; the result is readable text for a group and plays no part in equality.
     */
    @Override
    public String toString() {
        // 输出所有分组字段描述，以“+”拼接
        return StringUtils.join(this.fldValuesDesc, "+");
    }
}
