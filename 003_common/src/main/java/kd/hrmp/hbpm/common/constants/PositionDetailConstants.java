/*
 * Entity, column and property keys for position change records, their events and their detail
 * entries, together with the revise-log table columns and a fixed list of property names. The
 * event and detail column keys reuse plain field names, so the same text can appear under more
 * than one constant.
 */
package kd.hrmp.hbpm.common.constants;

import java.util.Arrays;
import java.util.List;

public interface PositionDetailConstants {
    /*位置变更记录*/
    public static final String HBPM_CHGRECORD = "hbpm_chgrecord";
    /*位置变更记录事件*/
    public static final String HBPM_CHGRECORDEVT = "hbpm_chgrecordevt";
    /*位置变更记录详情*/
    public static final String HBPM_CHGRECORDDETAIL = "hbpm_chgrecorddetail";

    /*变更记录详情明细实体：位置*/
    public static final String COL_CHGDETAIL_POSITION = "position";
    /**
     * Dotted key that reaches the id of the referenced position.
     */
    public static final String COL_CHGDETAIL_POSITION_ID = "position.id";
    public static final String COL_INITDATASOURCE = "initdatasource";
    public static final String COL_INITSTATUS = "initstatus";
    /**
     * Keys of the entry collections: the event entries and the detail entries.
     */
    public static final String COL_INITBATCH = "initbatch";//位置变更记录事件实体：位置变更记录事件明细
    public static final String COL_EVENTENTRY = "evententry";  /*位置变更记录事件实体：位置详情*/
    public static final String COL_DETAILENTRY = "detailentry";  //公共属性
    /**
     * Common organisation field key.
     */
    public static final String COL_ORG = "org";

    /*位置变更记录事件实体：位置事件单据头事件字段*/
    public static final String COL_EVENT_EVENT = "event";
    public static final String COL_EVENT_TARGETPOSITION = "targetposition";
    public static final String COL_EVENT_SOURCEPOSITION = "sourceposition";
    public static final String COL_EVENT_HISPOSITION = "hisposition";
    public static final String COL_EVENT_CHANGETYPE = "changetype";
    public static final String COL_EVENT_CHANGESCENE = "changescene";
    public static final String COL_EVENT_CHANGEREASON = "changereason";
    public static final String COL_EVENT_CHANGEDATE = "changedate";
    public static final String COL_EVENT_OPERATETIME = "operatetime";
    public static final String COL_EVENT_OPERATOR = "operator";
    /**
     * The event parent and the detail parent below are both "parent", so the constant alone
     * decides which entity the key is read from.
     */
    public static final String COL_EVENT_PARENT = "parent";

    /*位置变更记录事件实体：位置详情事件字段*/
    public static final String COL_EVENTDETAIL_CHANGEOPERATE = "changeoperate";
    public static final String COL_EVENTDETAIL_PARENT = "parent";

    /**
     * Each detail row names the changed entity and the property key, then holds the value before
     * and after.
     */
    public static final String COL_EVENTDETAIL_CHANGENTITY = "changentity";
    public static final String COL_EVENTDETAIL_PROPKEY = "propkey";  //非基础字段
    public static final String COL_EVENTDETAIL_BEFOREVALUE = "beforevalue";
    public static final String COL_EVENTDETAIL_AFTERVALUE = "aftervalue";

    public static final String PROP_REPORTRELATION = "reportrelation";

    /**
     * Separator used to join or split several values held in one string.
     */
    public static final String VALUE_SEPARATOR = ",";

    /**
     * A fixed-size list backed by an array: add or remove throws UnsupportedOperationException,
     * while set works but changes the single list every caller shares. It has 33 entries, and
     * "bred" is listed twice, so it has 32 distinct names; contains scans the list in order and
     * returns the same result either way.
     */
    public static final List<String> EXCLUDEPROPS = Arrays
        .asList(new String[] {"id", "multilanguagetext", "createtime", "modifytime", "masterid", "bred", "bsed", "bsled",
            "hisversion", "firstbsed", "sourcevid",
            // 非业务字段
            "person", "initdatasource", "initstatus", "initbatch", "iscurrentversion", "changebsed", "bred", "brled",
            "brfd", "ismodify","changetype","changeexplain","changeoperate","changescene","changedesc",
            "disabler","disabledate","datastatus","enabler","enabledate","modifier","creator"});


    /*修订日志表*/
    public static final String COL_REVISELOG_POSITIONBO = "positionbo";
    /**
     * Header columns of the revise log: the position, the change classification and the revise
     * reason and explanation.
     */
    public static final String COL_REVISELOG_CHANGETYPE = "changetype";
    public static final String COL_REVISELOG_CHANGESCENE = "changescene";
    public static final String COL_REVISELOG_CHANGEOPERATE = "changeoperate";
    public static final String COL_REVISELOG_REVISEREASON = "revisereason";
    public static final String COL_REVISELOG_REVISEEXPLAIN = "reviseexplain";

    /*修订日志表明细*/
    public static final String COL_REVISELOGENTRY_FIELDNAME = "revisefieldname";
    /**
     * Each revise-log entry row holds a field name with its value before and after.
     */
    public static final String COL_REVISELOGENTRY_BEFORE = "revisebefore";
    public static final String COL_REVISELOGENTRY_AFTER = "reviseafter";
}
