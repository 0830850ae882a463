/*
 * Shared helpers for position and project-role code: day-precision date handling, value checks, id
 * generation, map building from DynamicObject rows, and a history filter. Date values are cut to
 * the day by formatting to "yyyy-MM-dd" and parsing the text back, and parse failures are logged
 * rather than thrown. reNameF7Capture works on a BeforeF7SelectEvent, renaming the selection
 * list's caption after the field's display name in the entity metadata. All methods are static and
 * keep no state beyond the logger.
 */
package kd.hrmp.hbpm.business.utils;

import com.google.common.collect.Maps;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class PositionUtils {

    private final static Log logger = LogFactory.getLog(PositionUtils.class);


    /**
     * Drops the time of day from now by formatting to a day-only string and parsing it back; on a
     * ParseException it logs and returns null.
     */
    public static Date getCurrentDate(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        try {
            return HRDateTimeUtils.parseDate(dateFormat.format(new Date()));
        } catch (ParseException e) {
            logger.error(e);
        }

        return null;
    }

    public static Long createId(String pageValue){
        return ORM.create().genLongId(pageValue);
    }

    /**
     * Same day truncation as getCurrentDate, but a failed parse returns the input date unchanged
     * instead of null.
     */
    public static Date formatDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        try {
            return HRDateTimeUtils.parseDate(dateFormat.format(date));
        } catch (ParseException e) {
            logger.error(e);
        }
        return date;
    }
    /**
     * Empty text gives null, while text that fails to parse as "yyyy-MM-dd" falls back to today
     * rather than null.
     */
    public static Date formatDate(String date) {
        if (HRStringUtils.isEmpty(date)){
            return null;
        }
        try {
            return HRDateTimeUtils.parseDate(date, "yyyy-MM-dd");
        } catch (ParseException e) {
            logger.error(e);
        }
        return getCurrentDate();
    }

    /**
     * 校验是否为非0的Long值
     * 是 返回true
     */
    public static Boolean checkLongValue(Object obj) {
        if (Objects.isNull(obj)){
            return Boolean.FALSE;
        }

        try {
            Long id = (Long) obj;
        }catch (ClassCastException ex){
            return Boolean.FALSE;
        }

        if (((Long) obj).equals(0L))
            return Boolean.FALSE;

        return Boolean.TRUE;
    }

    /**
     * 校验是否为日期对象
     * 是 返回true
     */
    public static Boolean checkDateValue(Object obj) {

        if (Objects.isNull(obj))
            return Boolean.FALSE;

        try {
            Date date = (Date) obj;
        }catch (ClassCastException ex){
            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }

    public static <T> Boolean isArrayEmpty(T[] checkArray){
        if (Objects.isNull(checkArray) || checkArray.length == 0){
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * 对底层零基础资料进行重命名
     */
    public static void reNameF7Capture(String pageNum, String keys, BeforeF7SelectEvent evt){

        if (HRStringUtils.isEmpty(pageNum) || HRStringUtils.isEmpty(keys)){
            return;
        }

        String fieldKey = evt.getProperty().getName();
        if (!HRStringUtils.isEmpty(fieldKey) && keys.contains("," + fieldKey + ",")){
            StringBuilder sb = new StringBuilder();
            sb.append(',').append(fieldKey).append(',');
            if (!keys.contains(sb.toString())){
                return;
            }
        }else {
            return;
        }

        // Nothing changes when the entity number has no metadata or the field is absent from its
        // fields, so the list keeps its default caption.
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(pageNum);
        if (Objects.isNull(dataEntityType)){
            return;
        }
        Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();

        // The cast assumes the F7 opens a list form; the caption comes from the field's display
        // name in the current locale.
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();

        IDataEntityProperty iDataEntityProperty = allFields.get(fieldKey);
        if (iDataEntityProperty != null) {
            showParameter.setCaption(iDataEntityProperty.getDisplayName().getLocaleValue());
        }

    }

    /**
     * Keys come from the given long field, and two rows with the same key make Collectors.toMap
     * throw IllegalStateException.
     */
    public static Map<Long, DynamicObject> listToMap(List<DynamicObject> dynamicObjects, String id){
        return dynamicObjects.stream().collect(Collectors.toMap(dy -> dy.getLong(id), dy -> dy));
    }

    /**
     * 变构建Map boid:bsed
     */
    public static Map<Long, Date> buildBoIdAndBSedMap(List<DynamicObject> dataEntities) {
        Map<Long, Date> boIdAndBSedMap = null;
        if (!CollectionUtils.isEmpty(dataEntities)) {
            boIdAndBSedMap = dataEntities.stream()
                    .collect(Collectors.toMap(dy -> dy.getLong("boid"), dy -> dy.getDate("bsed"),(v1,v2)->v1));

        }
        return boIdAndBSedMap;
    }
    /**
     * 构造成功返回结果
     */
    public static Map<String, Object> buildSuccessResult(int code,String ErrMsg,Object data){
        Map<String, Object> result = new HashMap<>();
        result.put("code",code);
        result.put("ErrMsg",ErrMsg);
        result.put("data",data);
        return result;
    }
    /**
     * Copies every property of the object's entity type into a map keyed by property name; a null
     * object yields an empty map.
     */
    public static Map<String, Object> dynamicObjectToMap(DynamicObject dynamicObject){
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
        if (dynamicObject != null) {
            DataEntityPropertyCollection properties = dynamicObject.getDataEntityType().getProperties();
            for (IDataEntityProperty property : properties) {
                map.put(property.getName(),dynamicObject.get(property));
            }
        }
        return map;
    }
    /**
     * 指定时间的历史查询
     */
    public static QFilter getHisFilter(Date date) {
        QFilter filter = null;
        if (Objects.nonNull(date)) {
            filter = new QFilter("datastatus", "in", new String[]{"1", "2", "0"});
            filter.and(new QFilter("iscurrentversion", "=", "0"));
            // Both bounds use the date truncated to the day, so a row with bsed on that day and
            // bsled on that same day still matches for any time of day passed in.
            filter.and(new QFilter("bsed", "<=", HRDateTimeUtils.truncateDate(date)));
            filter.and(new QFilter("bsled", ">=", HRDateTimeUtils.truncateDate(date)));
        }
        return filter;
    }
}
