package kd.hrmp.hbpm.common.constants.basedata;

/**
 * Ids are declared out of numeric order, so compare by constant, never by range.
 */
public interface SourceTypeConstants {
    //岗位角色
    long ID_CUSTOM = 1050L;//自建角色
    long ID_WORK_GROUP_ROLE = 1070L;//工作组班子角色
    long ID_PROJECT_ROLE = 1030L;//项目班子角色
    long ID_SYSTEM = 1060L;//系统
    long ID_POSITION_STANDARD = 1020L;//岗位标准角色
    long ID_POSITION = 1010L;//岗位
    long ID_VIRTUAL_PROJECT_ROLE = 1040L;//虚拟项目角色
}
