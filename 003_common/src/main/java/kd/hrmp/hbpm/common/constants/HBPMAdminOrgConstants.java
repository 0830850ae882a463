/*
 * Keys for this application's admin organisation tree: app code and ID, the show-department and
 * show-disabled checkboxes, tree filter controls, and parent-org and leaf fields.
 */
package kd.hrmp.hbpm.common.constants;

public interface HBPMAdminOrgConstants {

    /** 当前应用编码*/
    String APP_KEY = "hbpm";

    /** 职位应用id*/
    String APP_ID = "14SP9N=406W2";

    /** 复选框：显示部门 */
    String CHK_SHOW_DEPT = "chkshowdept";

    /** 复选框：显示停用 */
    String CHK_SHOW_DISABLE = "chkshowdisable";

    /** 筛选按钮 */
    String BTN_TREE_FILTER = "btntreefilter";

    /** 树列表筛选点击事件标识*/
    String TREE_FILTER_OPERATION = "treefilteroperation";

    /** 上级组织*/
    String PARENT_ORG = "parentorg";

    /** 是否叶子节点*/
    String ISLEAF = "isleaf";

}
