/*
 * Publishes one "project role changed" message per input map through HRProducerServiceHelper.
 * Before publishing, it looks up the previous main-duty project role version effective at the
 * given date and stores it in a small map. buildProRoleChgMsgParam uses that map to fill an
 * "oldProRole" section for the message whose boid equals the new main-duty boid. The parameter
 * payload is serialized to Base64 and sent along with a localized title, description and tag.
 */
package kd.hrmp.hbpm.business.domain.service.projectrole;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;
import kd.hrmp.hbpm.business.domain.repository.projectrole.ProjectRoleRepository;
import kd.hrmp.hbpm.common.constants.ProjectRoleMsgPublishConstants;

public class ProRoleMsgService {
    //消息标题最大长度
    private static final int MAX_TITLE_LENGTH = 50;
    private static final Log LOGGER = LogFactory.getLog(ProRoleMsgService.class);

    public static ProRoleMsgService getInstance() {
        return ProRoleMsgService.ProRoleMsgInstance.INSTANCE;
    }
    private static class ProRoleMsgInstance {
        private static ProRoleMsgService INSTANCE = new ProRoleMsgService();
    }

    /**
     * Returns at once for a null or empty list. The old-version lookup is skipped when the old
     * boid is null or 0.
     */
    public void sendProRoleChgMsg(List<Map<String, Object>> msgMapList, Long newMainDutyProRoleBoId, Long oldMainDutyProRoleBoId, Date effDate){
        if (ObjectUtils.isEmpty(msgMapList)){
            return;
        }
        DynamicObject oldMainDutyProRoleDyn = null;
        if (oldMainDutyProRoleBoId != null && oldMainDutyProRoleBoId != 0L){
            oldMainDutyProRoleDyn = ProjectRoleRepository.getInstance().getProRoleVersionInfoByBoId("id,boid", oldMainDutyProRoleBoId, "0", effDate);
        }
        // Holds two kinds of keys: new main-duty boid to old vid, and old vid to old boid. For
        // example, new boid 10 with old version vid 55 and boid 20 gives {10=55, 55=20}.
        Map<Long, Long> curVsOldMainDutyBoIdMap = new HashMap<>(1);
        if (oldMainDutyProRoleDyn != null) {
            Long oldMainDutyVid = oldMainDutyProRoleDyn.getLong("id");
            curVsOldMainDutyBoIdMap.put(newMainDutyProRoleBoId, oldMainDutyVid);
            curVsOldMainDutyBoIdMap.put(oldMainDutyVid, oldMainDutyProRoleDyn.getLong("boid"));
        }
        for (Map<String, Object> msgMap : msgMapList) {
            // Each map is built and published separately, in list order, all sharing the same old
            // main-duty map.
            HRProducerServiceHelper.publishAction(buildChangePublishInfo(msgMap, curVsOldMainDutyBoIdMap));
        }
    }

    public static Map<String, Object> buildChangePublishInfo(Map<String, Object> msgMap, Map<Long, Long> curVsOldMainDutyBoIdMap){
        //消息标签——变更
        String msgTag = ResManager.loadKDString("项目角色变更", "ProRoleMsgService_0", "hrmp-hbpm-business", new Object[0]);
        //消息标题
        StringBuilder msgTitle = new StringBuilder();
        String title = String.format(ResManager.loadKDString("项目角色【%1$s】变更已生效", "ProRoleMsgService_1", "hrmp-hbpm-business", new Object[0]), msgMap.get("name"));
        // Truncation applies after the name is formatted in, so a 60-character title keeps only
        // its first 50 characters.
        if (title.length() > MAX_TITLE_LENGTH){
            title = title.substring(0, MAX_TITLE_LENGTH);
        }
        msgTitle.append(title);
        Map<String, Object> actionInfo = new HashMap<>();
        // Concatenation turns the id into text, and a missing id becomes "null".
        actionInfo.put("msgNumber", msgMap.get("id") + "");
        actionInfo.put("senderId", 1L);
        actionInfo.put("sendTime", new Date());
        actionInfo.put("actionId", ProjectRoleMsgPublishConstants.ACTION_PROJECT_ROLE_CHG);
        actionInfo.put("msgPubNo", ProjectRoleMsgPublishConstants.MSG_PUBNO_PROJECT_ROLE_CHG);
        actionInfo.put("params", SerializationUtils.serializeToBase64(buildProRoleChgMsgParam(msgMap, curVsOldMainDutyBoIdMap)));
        actionInfo.put("msgTitle", msgTitle.toString());
        //消息描述——项目角色变更通知
        actionInfo.put("msgDesc", ResManager.loadKDString("项目角色变更通知", "ProRoleMsgService_2", "hrmp-hbpm-business", new Object[0]));
        actionInfo.put("msgTag", msgTag);
        LOGGER.info("ProRoleMsgService.actionInfo,project.role.name={},actionInfo={}", msgMap.get("name"),SerializationUtils.toJsonString(actionInfo));
        return actionInfo;
    }

    public static Map<String, Map<String, Object>> buildProRoleChgMsgParam(Map<String, Object> msgMap,
                                                                           Map<Long, Long> curVsOldMainDutyBoIdMap){
        // The casts require Long values under "id" and "boid"; any other type throws
        // ClassCastException.
        Long id = (Long) msgMap.get("id");
        Long boId = (Long)msgMap.get("boid");
        // Continuing the example, boid 10 finds vid 55, and the second lookup then finds boid 20.
        Long oldMainDutyVid = curVsOldMainDutyBoIdMap.get(boId);
        Map<String, Map<String, Object>> msg = new HashMap<>(2);
        Map<String, Object> curData = new HashMap<>(8);
        curData.put("vid", id);
        curData.put("boId", boId);
        curData.put("dataType", msgMap.get("dataType"));
        msg.put("curProRole", curData);
        // "oldProRole" is always present. It stays empty unless this message's boid is the new
        // main-duty boid.
        msg.put("oldProRole", new HashMap<>(8));
        if (oldMainDutyVid != null){
            Map<String, Object> oldMainDutyMap = msg.get("oldProRole");
            oldMainDutyMap.put("vid", oldMainDutyVid);
            oldMainDutyMap.put("boId", curVsOldMainDutyBoIdMap.get(oldMainDutyVid));
            oldMainDutyMap.put("dataType", 1020L);
        }
        LOGGER.info("ProRoleMsgService.buildProRoleChgMsgParam,msg={}", msg);
        return msg;
    }

}
