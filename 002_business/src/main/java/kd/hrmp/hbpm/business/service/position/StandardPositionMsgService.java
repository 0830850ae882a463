/*
 * Publishes change and disable notifications for standard positions through
 * HRProducerServiceHelper. Each send method submits one task per position to a shared static
 * thread pool, so publishing runs asynchronously and the caller returns before the messages go
 * out. Each task builds an action map with the message number, action and publish numbers, a
 * localized title, description and tag, and a Base64-serialized parameter map. That parameter map
 * holds the position's id, boid, number, name, modify time and enable flag.
 */
package kd.hrmp.hbpm.business.service.position;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;
import kd.hrmp.hbpm.common.constants.StandardPositionMsgPublishConstants;

/**
 * 消息发送服务
 */
public class StandardPositionMsgService {

    /**
     * Both send methods share this pool. An exception thrown while publishing stays inside the
     * pool task and never reaches the caller of the send method.
     */
    private static ThreadPool threadPool = ThreadPools.newCachedThreadPool(
            "StandardPositionMsgServiceThreadpool", 1, 4);
    /**
     * The limit applies only to the code-and-name part of a change-message title, not to the tag
     * placed before it.
     */
    private static int MAX_TITLE_LENGTH=50;

    public static void sendStandardPositionChangeMsg(DynamicObject[] standardPositions) {
        // Null or empty input submits no task.
        if (ObjectUtils.isEmpty(standardPositions)) {
            return;
        }
        for (DynamicObject standardPosition : standardPositions) {
            // Each position becomes its own task, capturing that position object.
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    HRProducerServiceHelper.publishAction(buildChangePublishInfo(standardPosition));
                }
            });
        }
    }
    public static void sendStandardPositionDisableMsg(
            DynamicObject[] standardPositions) {
        if (ObjectUtils.isEmpty(standardPositions)) {
            return;
        }
        for (DynamicObject standardPosition : standardPositions) {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    HRProducerServiceHelper.publishAction(
                            buildDisablePublishInfo(standardPosition));
                }
            });
        }
    }
    public static Map<String, Object> buildChangePublishInfo(
            DynamicObject standardPosition) {
        // The localized tag serves as both the title prefix and the "msgTag" value.
        String msgTag = ResManager.loadKDString("标准岗位变更", "StandardPositionMsgService_3",
                "hrmp-hbpm-business", new Object[0]);
//        标准岗位变更（编码：12131，名称：12131）
        StringBuilder msgTitle = new StringBuilder();
        msgTitle.append(msgTag);
        //(50字以内)
        String title = String.format(ResManager.loadKDString("（编码：%1$s，名称：%2$s）", "StandardPositionMsgService_2",
                "hrmp-hbpm-business", new Object[0]),standardPosition.get("number"),standardPosition.get("name"));
        // Example: a formatted code-and-name part of 60 characters is cut to its first 50, so a
        // long name is cut mid-text and the closing bracket is lost.
        if (title.length()>MAX_TITLE_LENGTH){
            title=title.substring(0,MAX_TITLE_LENGTH);
        }
        msgTitle.append(title);
        //每一条都是不同
        Map<String, Object> actionInfo = new HashMap();
        // The message number is the position's id as a string.
        actionInfo.put("msgNumber", standardPosition.getString("id"));
        actionInfo.put("senderId", 1L);
        // The send time is taken when the map is built, which happens on the pool thread, not at
        // the moment the send method was called.
        actionInfo.put("sendTime", new Date());
        actionInfo.put("actionId", StandardPositionMsgPublishConstants.ACTION_STANDARDPOSITION_CHANGE);
        actionInfo.put("msgPubNo", StandardPositionMsgPublishConstants.MSGPUBNO_STANDARDPOSITION_CHANGE);
        // params holds the Base64 serialization of the parameter map, not the map itself.
        actionInfo.put("params", SerializationUtils.serializeToBase64(buildStandardChangeMsgParam(standardPosition)));
        actionInfo.put("msgTitle", msgTitle.toString());
        actionInfo.put("msgDesc",ResManager.loadKDString("标准岗位变更通知", "StandardPositionMsgService_0",
                "hrmp-hbpm-business", new Object[0]));
        actionInfo.put("msgTag", msgTag);
        return actionInfo;
    }
    public static Map<String, Object> buildDisablePublishInfo(
            DynamicObject standardPosition) {
        String msgTag = ResManager.loadKDString("标准岗位禁用", "StandardPositionMsgService_4",
                "hrmp-hbpm-business", new Object[0]);
        StringBuilder msgTitle = new StringBuilder();
        msgTitle.append(msgTag);
        // Disable titles append the formatted code-and-name part without the 50-character cut used
        // for change titles.
        msgTitle.append(String.format(ResManager.loadKDString("（编码：%1$s，名称：%2$s）", "StandardPositionMsgService_2",
                "hrmp-hbpm-business", new Object[0]),standardPosition.get("number"),standardPosition.get("name")));
        Map<String, Object> actionInfo = new HashMap();
        actionInfo.put("msgNumber", standardPosition.getString("id"));
        actionInfo.put("senderId", 1L);
        actionInfo.put("sendTime", new Date());
        actionInfo.put("actionId", StandardPositionMsgPublishConstants.ACTION_STANDARDPOSITION_DISABLE);
        actionInfo.put("msgPubNo", StandardPositionMsgPublishConstants.MSGPUBNO_STANDARDPOSITION_DISABLE);
        actionInfo.put("params", SerializationUtils.serializeToBase64(buildStandardDisableMsgParam(standardPosition)));
        actionInfo.put("msgTitle", msgTitle.toString());
        actionInfo.put("msgDesc",ResManager.loadKDString("标准岗位禁用通知", "StandardPositionMsgService_1",
                "hrmp-hbpm-business", new Object[0]));
        actionInfo.put("msgTag", msgTag);
        return actionInfo;
    }

    public static Map<String, Object> buildStandardChangeMsgParam(
            DynamicObject dyn) {
        Map<String, Object> msg = new HashMap();
        // The resulting keys are id, boid, number, name, modifytime and enable, each read directly
        // from the position.
        msg.put("id", dyn.get("id"));
        msg.put("boid",dyn.get("boid"));
        msg.put("id", dyn.get("id"));
        msg.put("number", dyn.get("number"));
        msg.put("name", dyn.get("name"));
        msg.put("modifytime", dyn.get("modifytime"));
        msg.put("enable",dyn.get("enable"));
        return msg;
    }
    /**
     * Builds the same six keys as the change parameter map, read from the same fields.
     */
    public static Map<String, Object> buildStandardDisableMsgParam(DynamicObject dyn) {
        Map<String, Object> msg = new HashMap();
        msg.put("id", dyn.get("id"));
        msg.put("boid",dyn.get("boid"));
        msg.put("number", dyn.get("number"));
        msg.put("name", dyn.get("name"));
        msg.put("modifytime", dyn.get("modifytime"));
        msg.put("enable",dyn.get("enable"));
        return msg;
    }

}
