package kd.hrmp.hbpm.common.constants;

/**
 * @Description 行政树列表模板基础字段
 */
public interface AdminOrgTreeListTemplateConstants {

    /**
     * 树列表筛选按钮
     */
    String BTN_TREE_FILTER = "btntreefilter";
    /**
     * 显示停用复选框
     */
    String CHK_SHOW_DISABLE = "chkshowdisable";

    /**
     * 行政组织字段
     */
    String ADMIN_ORG_FLAG = "adminorg";

    /**
     *
     * 行政组织的上级组织字段
     */
    String ORG_PARENT_FLAG = "parent";

    /**
     * 行政组织字段,作为所属行政组织
     */
    String ADMIN_ORG_ID_FIELD = "adminorg.id";

    /**
     * 树节点id
     */
    String ADMIN_ORGID_FIELD = "adminorgid";

    /**
     * 是否启用字段
     */
    String ADMIN_ORG_ENABLE_FIELD = "adminorg.enable";

    /**
     * 所属结构长编码
     */
    String STRUCT_LONG_NUMBER_FIELD = "structlongnumber";

    /**
     * 行政组织图标
     */
    String ADMIN_ORG_ICON = "hrfont hrfont-shitizuzhi";

    /**
     * 行政组织详情实体
     */
    String AMINORG_ENTITY_NAME = "haos_adminorgdetail";

    /**
     * 行政组织排序方式
     */
    String ADMINORG_ORDER_BY = "index asc,number asc";

    /**
     * 行政组织结构实体
     */
    String PAGE_ORG_STRUCTURE = "haos_adminorgstruct";

}
