package kd.hrmp.hbpm.common.constants;

/**
 * 项目角色消息发布服务常量
 *
 */
public interface ProjectRoleMsgPublishConstants {
    // 项目角色消息发布动作code
	long ACTION_PROJECT_ROLE_CHG = 1033101L;
	
	// 项目角色消息发布编码
	String MSG_PUBNO_PROJECT_ROLE_CHG ="MP20221220001022";
}
