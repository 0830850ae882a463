/*
 * Groups a batch of extended data entities by the values of a list of properties, producing one
 * GroupKey per distinct combination. buildKeys walks the entities and has buildKey turn each
 * record into a GroupKey via formatValue; records with equal keys share one list in a HashMap.
 * formatValue returns a pair per field: a comparison value, such as the primary key for a
 * reference or the locale value for multilingual text, and a display text formatted by property
 * type. A missing value is shown with a localized empty-value label. Instances come only from
 * newInstance, which stores the entities and property names that buildKeys then reads.
 */
package kd.hrmp.hbpm.business.utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.service.InteTimeZone;

/**
 * GroupKey构造器
 */
public class HbpmGroupKeyBuilder {

    /**
     * Property names read from each entity; their order fixes the field order in every GroupKey.
     */
    private List<String> propNames;
    private ExtendedDataEntity[] dataEntity;

    private HbpmGroupKeyBuilder() {

    }

    // 构造器
    public static HbpmGroupKeyBuilder newInstance(ExtendedDataEntity[] dataEntity, List<String> propNames) {
        HbpmGroupKeyBuilder build = new HbpmGroupKeyBuilder();
        build.dataEntity = dataEntity;
        build.propNames = propNames;
        return build;
    }

    /**
     * 构建Key集合
     *
     * @return Map<GroupKey, List < ExtendedDataEntity>> 以GroupKey为key，以相同GroupKey值的Entity集合为value
     */
    public Map<GroupKey, List<ExtendedDataEntity>> buildKeys() {
        // Null or empty input yields null rather than an empty map, so callers must check for
        // null.
        if (this.dataEntity == null || this.dataEntity.length <= 0 || propNames == null || propNames.size() <= 0) {
            return null;
        }
        // 数据分组，将所有字段值相同的数据分为一组
        Map<GroupKey, List<ExtendedDataEntity>> keyResult = new HashMap<>(this.dataEntity.length);
        // Property metadata comes from the first entity only, so every entity is expected to share
        // that entity's type.
        DataEntityPropertyCollection props = this.dataEntity[0].getDataEntity().getDataEntityType().getProperties();
        for (int index = 0; index < this.dataEntity.length; index++) {
            // 根据字段值生成GroupKey
            GroupKey groupKey = buildKey(0, this.dataEntity[index].getDataEntity(), propNames, props);
            List<ExtendedDataEntity> entities = keyResult.get(groupKey);
            if (entities == null) {
                entities = new ArrayList<>();
            }
            entities.add(this.dataEntity[index]);
            // When an equal key already exists, HashMap keeps the first key object and only
            // replaces the list, so each group's key carries the primary key and descriptions of
            // its first record.
            keyResult.put(groupKey, entities);
        }
        return keyResult;
    }

    /**
     * 构建Key
     *
     * @param dataIndex 数据在列表中的位置
     */
    public static GroupKey buildKey(int dataIndex, DynamicObject dy, List<String> propNames,
                                    DataEntityPropertyCollection props) {
        Object pkValue = dy.getPkValue();
        Object[] values = new Object[propNames.size()];
        Object[] valuesDesc = new Object[propNames.size()];
        // Fields are formatted in propNames order, keeping values and descriptions aligned by
        // index.
        for (int i = 0; i < propNames.size(); i++) {
            String key = propNames.get(i);
            Object[] formatValues = formatValue(props.get(key), dy.get(key), dy); // 格式化字段对应的值（取实际值、描述值）
            values[i] = formatValues[0];
            valuesDesc[i] = formatValues[1];
        }
        return new GroupKey(dataIndex, pkValue, values, valuesDesc);
    }

    // 格式化字段值
    public static Object[] formatValue(IDataEntityProperty property, Object value, DynamicObject dy) {
        // Slot 0 is the value GroupKey compares and slot 1 the text shown to users. Both start
        // from the raw value and its toString, or the empty-value label, and are then refined per
        // property type below.
        Object[] values = new Object[2];
        values[0] = value; // 实际值
        values[1] = (value == null ? ResManager.loadKDString("空值", "HbpmGroupKeyBuilder_1",
                "hrmp-hbpm-business", new Object[0]) : value.toString()); // 描述值

        if (property instanceof MuliLangTextProp) {
            // A header-level multilingual field read through an entry row is taken from the parent
            // entity, so entry rows group by their header's text.
            boolean head = property.getParent() instanceof MainEntityType;
            DynamicObject data = null;
            if (head && !(dy.getDataEntityType() instanceof MainEntityType)) {
                data = (DynamicObject) dy.getParent();
            } else {
                data = dy;
            }
            // The OrmLocaleValue is preferred as the comparison value so GroupKey can match on any
            // shared locale; otherwise the plain value is kept.
            if (property.getValueFast(data) instanceof OrmLocaleValue) {
                values[0] = property.getValueFast(data);
            } else {
                values[0] = value;
            }
            values[1] = (value == null ? ResManager.loadKDString("空值", "HbpmGroupKeyBuilder_1",
                    "hrmp-hbpm-business", new Object[0]) : value.toString());
        }

        if (property instanceof BasedataProp) {
            BasedataProp bdProp = (BasedataProp) property;
            if (value == null) {
                // An empty reference becomes 0L or an empty string, depending on the reference id
                // type, so empty references compare equal to each other and have the same type as
                // real primary keys.
                if (bdProp.getRefIdProp() instanceof LongProp) {
                    values[0] = 0L;
                } else {
                    values[0] = "";
                }
                values[1] = ResManager.loadKDString("空值", "HbpmGroupKeyBuilder_1",
                        "hrmp-hbpm-business", new Object[0]);
            } else if (value instanceof DynamicObject) {
                // References compare by primary key and display through the property's display
                // value, so separately loaded objects for the same record group together.
                values[0] = ((DynamicObject) value).getPkValue();
                values[1] = bdProp.getDisplayValue(value);
            }
        } else if (property instanceof ComboProp) {
            //下拉框
            values[1] = ((ComboProp) property).getItemByName((String) value);
        } else if (property instanceof IntegerProp) {
            //整型
            DecimalFormat format = new DecimalFormat("0");
            // Only the description uses the zero substitute; values[0] keeps the original,
            // possibly null, value because only the local variable is reassigned.
            if (ObjectUtils.isEmpty(value)) {
                value = 0;
            }
            values[1] = format.format(value);
        } else if (property instanceof DecimalProp) {
            //浮点，按属性精度格式化
            StringBuilder sBuilder = new StringBuilder();
            // The pattern is thousands grouping plus as many fixed decimals as the property's
            // scale. With scale 2 it is ",###.00", and 1234.5 formats as "1,234.50".
            sBuilder.append(",###.");
            for (int i = 1; i <= ((DecimalProp) property).getScale(); i++) {
                sBuilder.append('0');
            }
            DecimalFormat format = new DecimalFormat(sBuilder.toString());
            if (ObjectUtils.isEmpty(value)) {
                value = 0;
            }
            values[1] = format.format(value);
        } else if (property instanceof DateProp) {
            //日期
            if (value != null) {
                // This branch sits before the DateTimeProp branch, so date-only properties render
                // as yyyy-MM-dd; both branches format in the time zone the property returns for
                // argument 0L.
                InteTimeZone zone = ((DateTimeProp) property).getTimeZone(0L);
                values[1] = zone.format((Date) value, new SimpleDateFormat("yyyy-MM-dd"));
            }
        } else if (property instanceof TimeProp) {
            //时间
            if (value != null) {
                // A stored -1 shows the empty-value label. Other Integer values are seconds
                // formatted as HH:mm:ss, and non-Integer values keep their toString text.
                if (value instanceof Integer && value.equals(-1)) {
                    values[1] = ResManager.loadKDString("空值", "HbpmGroupKeyBuilder_1",
                            "hrmp-hbpm-business", new Object[0]);
                } else if (value instanceof Integer) {
                    values[1] = getTimeFormat((Integer) value);
                }
            }
        } else if (property instanceof DateTimeProp) {
            //日期+时间
            if (value != null) {
                InteTimeZone zone = ((DateTimeProp) property).getTimeZone(0L);
                values[1] = zone.format((Date) value, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
            }
        } else if (property instanceof BooleanProp) {
            //布尔
            values[1] = ((Boolean) value) ? ResManager.loadKDString("是", "HbpmGroupKeyBuilder_2",
                    "hrmp-hbpm-business", new Object[0]) : ResManager.loadKDString("否",
                    "HbpmGroupKeyBuilder_3", "hrmp-hbpm-business", new Object[0]);
        } else if (property instanceof TextProp) {
            // Blank text (null, empty or whitespace) shows the empty-value label while values[0]
            // keeps the original. Because GroupKey trims strings, "" and " " still group together,
            // but null groups apart from them.
            if (StringUtils.isBlank(value)) {
                value = "";
                values[1] = StringUtils.isBlank(value) ? ResManager.loadKDString("空值",
                        "HbpmGroupKeyBuilder_1", "hrmp-hbpm-business", new Object[0]) : value;
            }
        }
        return values;
    }

    /**
     * 将秒数转换为HH:mm:ss格式
     */
    public static String getTimeFormat(int time) {
        int temp = time;
        // Example: 3725 gives hh 1, mm 2, ss 5 and "01:02:05"; hours are not wrapped at 24, so
        // 90000 gives "25:00:00".
        int hh = temp / 3600;
        int mm = temp % 3600 / 60;
        int ss = (temp % 3600) % 60;
        return (hh < 10 ? "0" + hh : hh) + ":" + (mm < 10 ? "0" + mm : mm) + ":"
                + (ss < 10 ? "0" + ss : ss);
    }
}
