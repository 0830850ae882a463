/*
 * Holds position message publishing codes. operateActionMap maps a change operation code to an
 * action code, and msgPubNoMap maps that action to its publish number. For example, 1030 gives
 * ACTION_POSITION_DISABLE, which gives the third msgPubNoMap entry. Both maps are HashMaps filled
 * in an instance initializer, so get returns null for an unlisted code such as 1050.
 */
package kd.hrmp.hbpm.common.constants;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * <p>@描述：HBPM消息发布常量
 */
public interface PublishConstants {
	// 岗位消息发布动作code -新增
	long ACTION_POSITION_ADD = 1030010L;
	// 岗位消息发布动作code -修改
	long ACTION_POSITION_UPDATE = 1030020L;
	// 岗位消息发布动作code -禁用
	long ACTION_POSITION_DISABLE = 1030030L;
	// 岗位消息发布动作code -修订
	long ACTION_POSITION_REVISE = 1030040L;
	// 	通知状态，返回当前状态：0：等待发送|1：发送成功|2：发送失败
	String PUBLISH_WAIT = "0";
	String PUBLISH_SUCCESS = "1";
	String PUBLISH_FAIL = "2";

	// 	接收成功:A|接受失败:B|接收成功但需要补偿:C
	String RECSTATUS_SUCCESS="A";
	String RECSTATUS_FAIL="B";
	String RECSTATUS_SYNC = "C";
	// 岗位消息发布编码
	Map<Long, String> msgPubNoMap = new HashMap<Long, String>() {
		// The anonymous HashMap subclass is Serializable, so it declares its own serialVersionUID.
		static final long serialVersionUID = 1L;
		{
			put(ACTION_POSITION_ADD, "MP20220317000082");
			put(ACTION_POSITION_UPDATE, "MP20220317000084");
			put(ACTION_POSITION_DISABLE, "MP20220317000085");
			put(ACTION_POSITION_REVISE, "MP20230404002001");
		}
	};
	// 变更记录页面
	String POSCHANGEMSG_PAGE = "hbpm_changemsg";
	// 重新发布按钮
	String KEY_RETRYSEND = "retrysend";
	String CONFIRM_RETRYSEND = "confirmretrysend";
	// 标题的长度限制
	int TITLE_LENGTHLIMIT = 50;
    // 变更操作与发布动作的映射关系
	Map<Long, Long> operateActionMap = new HashMap<Long, Long>() {
		static final long serialVersionUID = 2L;
		{ 
			// The keys 1010 to 1040 follow the same order as the four ACTION_POSITION codes.
			put(1010L, ACTION_POSITION_ADD);
			put(1020L, ACTION_POSITION_UPDATE);
			put(1030L, ACTION_POSITION_DISABLE);
			put(1040L, ACTION_POSITION_REVISE);
		}
	};
	
}
