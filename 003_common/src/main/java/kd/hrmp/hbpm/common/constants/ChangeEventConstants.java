/*
 * Supplies the codes, base-data IDs, entity identifiers and field keys used to record change
 * events, and maps each source type code to the entity that holds its source records.
 */
package kd.hrmp.hbpm.common.constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 变动事件 常量
 */
public interface ChangeEventConstants {

    /*--------------------------------------- 事件类型编码 --------------------------------------*/
    long ADD = 1010L;
    long UPDATE = 1020L;
    long DISABLE = 1030L;
    long REVISE = 1040L;

    /*--------------------------------------- 事件类型基础资料ID --------------------------------*/
    long TYPE_ADD = 1010L;
    /**
     * These IDs share numbers with the event codes above but not meanings: DISABLE is 1030 while
     * TYPE_DISABLE is 1040, so a value is only read correctly against the group it belongs to.
     */
    long TYPE_INFO_UPDATE = 1020L;
    long TYPE_RELATE_UPDATE = 1030L;
    long TYPE_DISABLE = 1040L;
    long TYPE_INIT = 1050L;
    long TYPE_REVISE = 1060L;

    /*--------------------------------------- 来源场景基础资料ID --------------------------------*/
    long SCENE_ADD = 1010L;
    long SCENE_INFO_UPDATE = 1020L;
    long SCENE_RELATE_UPDATE = 1030L;
    long SCENE_DISABLE = 1040L;
    /**
     * The TYPE_INIT_* names sit in the scene group and carry scene IDs, filling 1050 to 1070
     * before SCENE_REVISE at 1080.
     */
    long TYPE_INIT_ADD = 1050L;
    long TYPE_INIT_DISABLE = 1060L;
    long TYPE_INIT_ENABLE = 1070L;
    long SCENE_REVISE = 1080L;

    /*--------------------------------------- 实体列表标识 --------------------------------------*/
    String PAGE_EVENT_SUM = "hbpm_changetransum";
    String PAGE_EVENT_DETAIL = "hbpm_changetrandetail";
    String PAGE_OP_DETAIL = "hbpm_changeoperdetail";

    /*--------------------------------------- 实体字段标识 --------------------------------------*/
    String COL_EVENT = "event";
    String COL_EVENTDETAIL_CHANGETYPE = "changetype";
    String COL_EVENTDETAIL_CHANGESCENE = "changescene";
    String COL_OPDETAIL_CHANGEOPERATE = "changeoperate";
    String COL_OPDETAIL_AFTERPOSITION = "afterposition";
    String COL_OPDETAIL_BEFOREPOSITION = "beforeposition";
    String COL_EVENTDETAIL_CREATOR = "creator";

    /*--------------------------------------- 来源类型 --------------------------------------*/
    // 10-岗位 20-项目角色
    String SOURCETYPE_POSITION = "10";
    String SOURCETYPE_PROJECT_ROLE = "20";

    /*--------------------------------------- 来源类型-来源实体映射 --------------------------------------*/
    Map<String, String> sourceTypeEntity = new HashMap<String, String>() {
        // The map is an anonymous HashMap subclass filled in its instance initializer, and the ID
        // is declared because HashMap is serializable.
        static final long serialVersionUID = 1L;
        {
            // Example: get("10") gives "hbpm_positionhr", and a code not put here gives null.
            put(SOURCETYPE_POSITION, HBPMProjectNameConstants.PAGE_POSITION);
            put(SOURCETYPE_PROJECT_ROLE, ProjectRoleConstants.ENTITY_HBPM_PROJECTROLESDETAIL);
        }
    };
}
