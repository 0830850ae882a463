/*
 * Field keys for a role's admin org, position and isdutypers flag.
 */
package kd.hrmp.hbpm.common.constants;

/**
 * <p>@描述：角色常量类</p>
 */
public interface RoleConstants {

    String ADMINORG = "adminorg";

    String POSITION = "position";

    String IS_DUTYPER = "isdutypers";
}
