/*
 * Publishes position change messages as actions through HRProducerServiceHelper, one action per
 * message. Each message's sendstate is set to success or failure, and all messages are then saved
 * in one batch. run publishes the list given to the constructor as a first attempt, and publish
 * can also be called directly with isRetry true. A failure on one message is logged and does not
 * stop the rest.
 */
package kd.hrmp.hbpm.business.task;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;
import kd.hrmp.hbpm.business.domain.repository.position.HBPMMsgRepository;
import kd.hrmp.hbpm.common.constants.PublishConstants;

/**
 * 岗位变更消息发布任务:每条变更消息(hbpm_changemsg)发布为一个动作,并记录发送状态
 */
public class PublishTask implements Runnable {

    private static final Log LOGGER = LogFactory.getLog(PublishTask.class);

    /**
     * Read only by run.
     */
    private List<DynamicObject> msgs;

    public PublishTask() {
    }

    public PublishTask(List<DynamicObject> msgs) {
        this.msgs = msgs;
    }

    @Override
    public void run() {
        publish(msgs, false);
    }

    /**
     * 发布消息,发送状态置为成功或失败后保存
     *
     * @param msgs 变更消息
     * @param isRetry 是否为重试发送
     */
    public void publish(List<DynamicObject> msgs, boolean isRetry) {
        for (DynamicObject msg : msgs) {
            // Each message has its own try, so one exception marks only that message as failed.
            try {
                HRProducerServiceHelper.publishAction(buildPublishInfo(msg));
                msg.set("sendstate", PublishConstants.PUBLISH_SUCCESS);
            } catch (Exception e) {
                LOGGER.error("PublishTask publish msg " + msg.getString("id") + " failed, isRetry: " + isRetry, e);
                msg.set("sendstate", PublishConstants.PUBLISH_FAIL);
            }
        }
        // The save runs after the whole loop, so success and failure states are stored together.
        // An exception from the save itself is not caught here.
        HBPMMsgRepository.getInstance().saveBatch(msgs);
    }

    private Map<String, Object> buildPublishInfo(DynamicObject msg) {
        // The change-operation id is mapped to an action id. An id missing from the map gives
        // null, which is also used as the msgPubNo lookup key.
        Long actionId = PublishConstants.operateActionMap.get(msg.getLong("changeoperate.id"));
        Map<String, Object> actionInfo = new HashMap<>(16);
        // The message's own id doubles as the message number.
        actionInfo.put("msgNumber", msg.getString("id"));
        actionInfo.put("senderId", 1L);
        actionInfo.put("sendTime", new Date());
        actionInfo.put("actionId", actionId);
        actionInfo.put("msgPubNo", PublishConstants.msgPubNoMap.get(actionId));
        // The parameter map is serialized and Base64-encoded so it travels as one string value.
        actionInfo.put("params", SerializationUtils.serializeToBase64(buildMsgParam(msg)));
        actionInfo.put("msgTitle", msg.getString("msgtitle"));
        actionInfo.put("msgDesc", msg.getString("msgdesc"));
        actionInfo.put("msgTag", msg.getString("msgtag"));
        return actionInfo;
    }

    private Map<String, Object> buildMsgParam(DynamicObject msg) {
        Map<String, Object> param = new HashMap<>(16);
        param.put("id", msg.getLong("id"));
        param.put("number", msg.getString("number"));
        param.put("position", msg.getLong("position.id"));
        param.put("boid", msg.getLong("position.boid"));
        param.put("adminorg", msg.getLong("adminorg.id"));
        param.put("changeoperate", msg.getLong("changeoperate.id"));
        param.put("changetype", msg.getLong("changetype.id"));
        // The date is read from the message field effetdate as spelled.
        param.put("effectdate", msg.getDate("effetdate"));
        param.put("changetime", msg.getDate("changetime"));
        return param;
    }
}
