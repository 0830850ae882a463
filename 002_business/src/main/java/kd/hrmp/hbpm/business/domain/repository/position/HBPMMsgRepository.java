/*
 * Singleton repository for "hbpm_changemsg" position change messages. It saves messages, finds
 * unsent ones by id, and picks out recent messages for resync by send state and consumption state.
 * Windows are measured back from the current time.
 */
package kd.hrmp.hbpm.business.domain.repository.position;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * @description 岗位消息仓库
 */
public class HBPMMsgRepository {

    private static class HBPMMsgInstance{
        private static HBPMMsgRepository INSTANCE = new HBPMMsgRepository();
    }
    public static HBPMMsgRepository getInstance(){
        return HBPMMsgInstance.INSTANCE;
    }

    /**
     * 批量保存
     * @param dynamicObjects 具体数据
     */
    public void saveBatch(List<DynamicObject> dynamicObjects) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_changemsg");
        serviceHelper.save(dynamicObjects.toArray(new DynamicObject[0]));
    }

    /**
     * 根据消息id,查询未发送成功的消息
     * @param ids 消息id
     */
    public DynamicObject[] queryRetryMsgsById(List<Long> ids){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_changemsg");
        // Any sendstate other than "1" counts as not sent successfully, so a retry can pick up
        // both unsent and failed messages.
        QFilter sendstateFilter = new QFilter("sendstate", "!=", "1");
        QFilter idsFilter = new QFilter("id", "in", ids);
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{sendstateFilter, idsFilter});
    }

    /**
     * 根据id到消息表查询消息
     */
    public DynamicObject queryMsgById(Long id){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_changemsg");
        QFilter idsFilter = new QFilter("id", "=", id);
        // Returns just id, number and name of one message.
        return serviceHelper.queryOne("id, number, name", new QFilter[]{idsFilter});
    }

    /**
     * 查同步数据：近14天内已发送但未全部消费的消息
     */
    public DynamicObject[] querySyncData() {

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_changemsg");
        // The window starts 14 days before now. Run at noon on day 20, it keeps messages created
        // after noon on day 6, because the filter is strictly greater.
        Date createtime = HRDateTimeUtils.addDay(new Date(), -14L);
        QFilter createtimeFilter = new QFilter("createtime", ">", createtime);
        QFilter sendstateFilter = new QFilter("sendstate", "=", "1");
        // The filter is on an entry field, so a message qualifies if it has an entry whose
        // recstatus is not "A".
        QFilter consumeFilter = new QFilter("entryentity.recstatus", "!=", "A");
        DynamicObject[] dyns = serviceHelper.queryOriginalArray("id", new QFilter[] {sendstateFilter,consumeFilter, createtimeFilter});
        // Returns null, not an empty array, when nothing matches, so callers must check for null.
        if (dyns.length == 0) {
            return null;
        }
        List<Long> ids = Arrays.stream(dyns).map(x -> x.getLong("id")).collect(Collectors.toList());
        // The second step loads full objects by the ids found. Any id repeated in the first result
        // still gives one loaded object per message.
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", ids)});
    }

    /**
     * 查同步数据：近3天内未发送的消息
     */
    public DynamicObject[] querySendstateSyncData() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_changemsg");
        // The window is 3 days back from now. Only messages with sendstate "0" created after that
        // moment are loaded.
        Date createtime = HRDateTimeUtils.addDay(new Date(), -3L);
        QFilter createtimeFilter = new QFilter("createtime", ">", createtime);
        QFilter sendstateFilter = new QFilter("sendstate", "=", "0");
        return serviceHelper.loadDynamicObjectArray(new QFilter[] {sendstateFilter,createtimeFilter});
    }

}
