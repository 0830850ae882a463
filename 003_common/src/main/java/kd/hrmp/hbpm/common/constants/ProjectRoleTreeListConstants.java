/*
 * Names the tree-list filter button and show-disabled checkbox, the classify codes 1010 and 1020
 * as Strings, and the icon CSS classes for each tree node type.
 */
package kd.hrmp.hbpm.common.constants;

/**
 * 项目角色树列表页面常量
 *
 */
public interface ProjectRoleTreeListConstants {
	String BTN_TREE_FILTER = "btntreefilter";
	String CHK_SHOW_DISABLE = "chkshowdisable";
	/**
	 * 管理组织分类类型code 1010
	 */
	String ADMIN_ORG_CLASSIFY = "1010";
	/**
	 * 项目团队分类类型code 1020
	 */
	String PROJECT_GROUP_CLASSIFY = "1020";
	/**
	 * 管理组织树节点icon
	 */
	String ADMIN_ORG_ICON = "kdfont kdfont-shitizuzhi";
	/**
	 * 项目团队树节点icon
	 */
	String PROJECT_GROUP_ICON ="kdfont kdfont-xiangmuxingtuandui";
}
