/*
 * Field keys for team source, operation and change tracking. VirtTeamConstants extends this
 * interface, so its users inherit them. CHANGEOPER here is changeoper, not the changetype text
 * that ProjectRoleConstants gives the same name.
 */
package kd.hrmp.hbpm.common.constants;

/**
 * 团队常量
 * 
 */
public interface TeamConstants {
	String SEQ = "seq";
	// 来源应用
	String SOURCE_APP = "sourceapp";
	// 来源实体
	String SOURCE_ENTITY = "sourceentity";
	// 来源单据
	String SOURCE_BILL = "sourcebill";
	// 来源集成业务对象
	String SOURCE_BO = "sourcebo";
	// 操作过程状态综合分析事件类型：新增、信息变更等
	String OPERATE_TYPE = "operatetype";
	// 操作人
	String OPERATE_USER = "operateuser";
	// 操作日期
	String OPERATE_DATE = "operatedate";
	// 来源单据分录
	String SOURCE_BILL_ENTRY = "sourcebillentry";
	// 组织事件分类：人力资源-组织事件分类包含：任命、免职、新增、停用、启用、回聘。
	// 主要用于发布岗位消息时，消息头需要传递组织事件分类。
	String EVENTCLS = "eventcls";
	// 状态：A,生效,B,变更中
	String STATUS = "status";
	// 变更操作:1010=新增;1020=变更;1030=禁用
	String CHANGEOPER = "changeoper";
	// 变更描述：记录生命周期关键节点及修订-回滚后反馈的关闭原因信息
	String CHANGEDESC = "changedesc";
}
