/*
 * Fixed numeric IDs for the function, project and work group organization types.
 */
package kd.hrmp.hbpm.common.constants.basedata;

public interface OrgTypeConstants {
    long ID_FUNCTION = 1010L;//职能取元数据（基础数据建立）1010职能
    long ID_PROJECT = 1020L;//项目
    long ID_WORK_GROUP = 1030L;//工作小组
}
