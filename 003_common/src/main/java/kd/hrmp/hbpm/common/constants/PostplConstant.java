/*
 * Entity and page identifiers for position templates, their types and their field maintenance
 * page.
 */
package kd.hrmp.hbpm.common.constants;

public interface PostplConstant {
    static final String HOMS_POSTPL_TYPE = "hbpm_positiontpltype"; //岗位模板类型实体标识
    static final String HOMS_POSTPL = "hbpm_positiontpl"; //岗位模板实体标识
    static final String PAGE_HBPM_POSTPL = "hbpm_positiontplfield"; //岗位模板字段维护AP标识
}
