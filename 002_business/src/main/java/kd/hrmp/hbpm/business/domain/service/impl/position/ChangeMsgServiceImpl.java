/*
 * Builds change-notification records for changed positions, saves them, and publishes them later
 * on a background pool. A constructor fills the map from position boid to message number.
 * handleChangeMsg then builds one record per position, orders parents before children, saves the
 * records and adds their ids to a per-thread pending list. sendMsg, called later on the same
 * thread, loads those ids and hands the records to a PublishTask. clear drops the pending ids, and
 * retrySend publishes given records synchronously.
 */
package kd.hrmp.hbpm.business.domain.service.impl.position;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hrmp.hbpm.business.domain.repository.position.HBPMMsgRepository;
import kd.hrmp.hbpm.business.domain.service.position.ChangeMsgService;
import kd.hrmp.hbpm.business.task.PublishTask;
import kd.hrmp.hbpm.common.constants.ChangeEventConstants;

public class ChangeMsgServiceImpl implements ChangeMsgService {
    /**
     * 定义线程池常量
     */
    private static ThreadPool threadPool = ThreadPools.newCachedThreadPool("HBPMChangeMsgServiceThreadpool", 1, 4);

    /**
     * 记录本次数据变化产生的变化信息id
     */
    private static ThreadLocal<List<Long>> msgIdThreadLocal = new ThreadLocal<>();

    private static final Log logger = LogFactory.getLog(ChangeMsgServiceImpl.class);

    /**
     * Defaults to construction time, and every message built by this instance gets the same value.
     */
    private Date changetime = new Date();

    /**
     * Position boid to message number; a position absent from this map gets a null number.
     */
    private Map<Long, String> posToMsgNumberMap;

    public ChangeMsgServiceImpl() {
    }

    public ChangeMsgServiceImpl(List<DynamicObject> eventList) {
        if (CollectionUtils.isEmpty(eventList)) {
            return;
        }
        // Collectors.toMap has no merge function here, so two events for the same target position
        // throw IllegalStateException; the first event's createtime then becomes the shared change
        // time.
        posToMsgNumberMap = eventList.stream()
                .collect(Collectors.toMap(event -> event.getLong("targetposition"), (event -> event.getString("event"))));
        changetime = eventList.get(0).getDate("createtime");
    }

    /**
     * For a revision, the revised position's boid maps to the revision log id, which becomes the
     * message number.
     */
    public ChangeMsgServiceImpl(DynamicObject revisePosition, DynamicObject reviseLog) {
        posToMsgNumberMap = new HashMap<>();
        posToMsgNumberMap.put(revisePosition.getLong("boid"), reviseLog.getString("id"));
    }

    @Override
    public void handleChangeMsg(List<DynamicObject> positions) {
        List<DynamicObject> msgList = this.saveChangeMsg(positions);
        if (msgList.isEmpty()) {
            return;
        }
        //记录msg
        List<Long> ids = msgList.stream().map(msg -> msg.getLong("id")).collect(Collectors.toList());
        List<Long> idsFromLocal = msgIdThreadLocal.get();
        if (idsFromLocal != null) {
            // New ids come first and earlier pending ids follow; for example, pending [3, 4] plus
            // new messages 5 and 6 gives [5, 6, 3, 4].
            ids.addAll(idsFromLocal);
        }
        msgIdThreadLocal.set(ids);
    }

    /**
     * Submits one PublishTask for all pending messages, so publishing runs off the caller's
     * thread. The ids are removed only after submission; if the query or submit throws, they stay
     * pending until clear.
     */
    @Override
    public void sendMsg() {
        List<Long> ids = msgIdThreadLocal.get();
        if (CollectionUtils.isEmpty(ids)) {
            return;
        }
        DynamicObject[] msgs = HBPMMsgRepository.getInstance().queryRetryMsgsById(ids);
        threadPool.execute(new PublishTask(Arrays.asList(msgs)));
        msgIdThreadLocal.remove();
    }

    /**
     * The direction comes from the first message only: if it is a disable, the parent-first order
     * is reversed so children come first.
     */
    private List<DynamicObject> sortMsg(List<DynamicObject> msgs) {
        if (CollectionUtils.isEmpty(msgs)) {
            return Lists.newArrayListWithExpectedSize(8);
        }
        boolean sortFromLowToHigh = false;
        if (msgs.get(0).getLong("changeoperate.id") == ChangeEventConstants.DISABLE) {
            sortFromLowToHigh = true;
        }
        // Both maps are keyed by position boid; a second message for the same boid replaces the
        // first.
        Map<Long, DynamicObject> posIdToMsgMap = Maps.newHashMapWithExpectedSize(msgs.size());
        Map<Long, Long> posParentBoIdMap = Maps.newHashMapWithExpectedSize(msgs.size());
        for (DynamicObject msg : msgs) {
            DynamicObject pos = msg.getDynamicObject("position");
            posParentBoIdMap.put(pos.getLong("boid"), pos.getLong("parent.id"));
            posIdToMsgMap.put(pos.getLong("boid"), msg);
        }
        List<DynamicObject> msgList = Lists.newArrayListWithExpectedSize(msgs.size());
        // Ancestors present in the batch are placed before each message; for example, input [C, B,
        // A] with A parent of B and B parent of C yields [A, B, C], or [C, B, A] for a disable.
        for (DynamicObject msg : msgs) {
            DynamicObject pos = msg.getDynamicObject("position");
            long posId = pos.getLong("boid");
            addMsgFromHighToLow(posId, posParentBoIdMap, posIdToMsgMap, msgList);
        }
        if (sortFromLowToHigh) {
            Collections.reverse(msgList);
        }
        return msgList;
    }

    /**
     * 递归将msgList从根节点 -> 最下层的节点
     */
    private void addMsgFromHighToLow(long posId, Map<Long, Long> posParentBoIdMap,
                                     Map<Long, DynamicObject> posIdToMsgMap, List<DynamicObject> msgList) {

        // A null or zero parent, or a parent with no message in this batch, stops the climb; the
        // contains checks keep each message in the list at most once.
        DynamicObject msg = posIdToMsgMap.get(posId);
        Long parent = posParentBoIdMap.get(posId);
        if (parent == null || parent == 0) {
            if (!msgList.contains(msg)) {
                msgList.add(msg);
            }
            return;
        }

        // Recursion happens only for an unlisted parent that has a message, so its own ancestors
        // land first and this message follows.
        DynamicObject parentMsg = posIdToMsgMap.get(parent);
        if (parentMsg != null && !msgList.contains(parentMsg)) {
            addMsgFromHighToLow(parent, posParentBoIdMap, posIdToMsgMap, msgList);
            if (!msgList.contains(msg)) {
                msgList.add(msg);
            }
            return;
        }
        if (!msgList.contains(msg)) {
            msgList.add(msg);
        }
    }

    @Override
    public void clear() {
        msgIdThreadLocal.remove();
    }

    /**
     * 构建DynamicObject的数据结构，并且入库
     */
    private List<DynamicObject> saveChangeMsg(List<DynamicObject> positions) {
        // Empty positions or an empty number map produce no messages, so handleChangeMsg records
        // nothing.
        if (CollectionUtils.isEmpty(positions)) {
            return Lists.newArrayListWithExpectedSize(8);
        }
        if (CollectionUtils.isEmpty(posToMsgNumberMap)) {
            return Lists.newArrayListWithExpectedSize(8);
        }
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("hbpm_changemsg");
        List<DynamicObject> msgList = Lists.newArrayListWithExpectedSize(positions.size());
        for (DynamicObject pos : positions) {
            // 变更类型1050不生成岗位变更信息
            long changetype = pos.getLong("changetype.id");
            if (changetype != ChangeEventConstants.TYPE_INIT) {
                DynamicObject msg = new DynamicObject(dataEntityType);
                setMsgValue(msg, pos);
                msgList.add(msg);
            }
        }

        // Sorting affects only the order passed to saveBatch; the returned list keeps input order
        // and holds the same objects.
        List<DynamicObject> sortMsgList = this.sortMsg(msgList);

        HBPMMsgRepository.getInstance().saveBatch(sortMsgList);
        return msgList;
    }

    /**
     * Publishes on the calling thread, passing true to publish, and ignores the pending
     * thread-local ids.
     */
    @Override
    public void retrySend(DynamicObject[] needRetrysendMsgs) {
        PublishTask publishTask = new PublishTask();
        publishTask.publish(Arrays.asList(needRetrysendMsgs), true);
    }

    /**
     * Note the field mapping: changereason comes from the position's changedesc, and changedesc
     * comes from its changeexplain.
     */
    private void setMsgValue(DynamicObject msg, DynamicObject pos) {
        msg.set("changescene", pos.getDynamicObject("changescene"));
        msg.set("changeoperate", pos.getDynamicObject("changeoperate"));
        msg.set("changereason", pos.getDynamicObject("changedesc"));
        msg.set("changetype", pos.getDynamicObject("changetype"));
        msg.set("changedesc", pos.getString("changeexplain"));
        msg.set("changeuser", pos.getString("modifier_id"));
        msg.set("position", pos);
        msg.set("adminorg", pos.getLong("adminorg.id"));
        msg.set("sendstate", "0");
        msg.set("effetdate", pos.getDate("bsed"));
        msg.set("org", pos.getDynamicObject("org"));
        msg.set("changetime", this.changetime);
        msg.set("number", posToMsgNumberMap.get(pos.getLong("boid")));
        msg.set("status", 'C');
        msg.set("enable", "1");
        long changeoperate = pos.getLong("changeoperate.id");
        setMsgPublishInfo(changeoperate, pos, msg);
    }

    /**
     * Any change operate other than add, update, disable or revise leaves the tag, title and
     * description empty.
     */
    private void setMsgPublishInfo(long changeoperate, DynamicObject pos, DynamicObject msg) {
        String title;
        String tag;
        String desc;
        if (changeoperate == ChangeEventConstants.ADD) {
            title = String.format(ResManager.loadKDString("新增岗位（编码：%1$s， 名称：%2$s）", "ChangeEventServiceImpl_0", "hrmp-hbpm-business", new Object[0]),
                    pos.getString("number"), pos.getString("name"));
            tag = ResManager.loadKDString("岗位新增", "ChangeEventServiceImpl_3", "hrmp-hbpm-business", new Object[0]);
            desc = ResManager.loadKDString("岗位新增通知", "ChangeEventServiceImpl_6", "hrmp-hbpm-business", new Object[0]);
        } else if (changeoperate == ChangeEventConstants.UPDATE) {
            title = String.format(ResManager.loadKDString("变更岗位（编码：%1$s， 名称：%2$s）", "ChangeEventServiceImpl_1", "hrmp-hbpm-business", new Object[0]),
                    pos.getString("number"), pos.getString("name"));
            tag = ResManager.loadKDString("岗位变更", "ChangeEventServiceImpl_4", "hrmp-hbpm-business", new Object[0]);
            desc = ResManager.loadKDString("岗位变更通知", "ChangeEventServiceImpl_7", "hrmp-hbpm-business", new Object[0]);
        } else if (changeoperate == ChangeEventConstants.DISABLE) {
            title = String.format(ResManager.loadKDString("禁用岗位（编码：%1$s， 名称：%2$s）", "ChangeEventServiceImpl_2", "hrmp-hbpm-business", new Object[0]),
                    pos.getString("number"), pos.getString("name"));
            tag = ResManager.loadKDString("岗位禁用", "ChangeEventServiceImpl_5", "hrmp-hbpm-business", new Object[0]);
            desc = ResManager.loadKDString("岗位禁用通知", "ChangeEventServiceImpl_8", "hrmp-hbpm-business", new Object[0]);
        } else if (changeoperate == ChangeEventConstants.REVISE) {
            title = String.format(ResManager.loadKDString("修订岗位（编码：%1$s， 名称：%2$s）", "ChangeEventServiceImpl_9", "hrmp-hbpm-business", new Object[0]),
                    pos.getString("number"), pos.getString("name"));
            tag = ResManager.loadKDString("岗位修订", "ChangeEventServiceImpl_10", "hrmp-hbpm-business", new Object[0]);
            desc = ResManager.loadKDString("岗位修订通知", "ChangeEventServiceImpl_11", "hrmp-hbpm-business", new Object[0]);
        } else {
            title = "";
            tag = "";
            desc = "";
        }
        msg.set("msgtag", tag);
        // A title longer than 50 characters keeps only its first 50; for example, a 63-character
        // title is cut to 50.
        msg.set("msgtitle", title.length() > 50 ? title.substring(0, 50) : title);
        msg.set("msgdesc", desc);
    }

}
