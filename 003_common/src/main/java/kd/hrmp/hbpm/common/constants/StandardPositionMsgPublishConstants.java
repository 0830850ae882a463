package kd.hrmp.hbpm.common.constants;

/**
 * 标准岗位的消息发布常量
 * 
 *
 */
public interface StandardPositionMsgPublishConstants {
	
	// 标准岗位 变更数据消息发布动作code
	long ACTION_STANDARDPOSITION_CHANGE =1030201L;
	// 标准岗位 变更数据消息发布编码
	String MSGPUBNO_STANDARDPOSITION_CHANGE="MP20220826000834";
	
	// 标准岗位 禁用数据消息发布动作code
	long ACTION_STANDARDPOSITION_DISABLE =1030202L;
	// 标准岗位 禁用数据消息发布编码
	String MSGPUBNO_STANDARDPOSITION_DISABLE="MP20220826000835";
}
