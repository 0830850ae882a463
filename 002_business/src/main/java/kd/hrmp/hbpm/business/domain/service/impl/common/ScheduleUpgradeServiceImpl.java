/*
 * Re-dispatches the jobs of a schedule plan, found by its number, to the scheduler. upgrade loads
 * the schedule, walks its job entries and fetches each job's JobInfo from the scheduler's job
 * store. Enabled jobs whose app exists are passed to dispatchJob. dispatchJob normalises the app
 * id and group id, then either sends the job to the master once or, under sharding-task routing,
 * dispatches it once for each sharding parameter read from the SHAREPARAMS JSON. The only state
 * held across calls is the logger.
 */
package kd.hrmp.hbpm.business.domain.service.impl.common;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BOSRuntime;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.RouteMode;
import kd.bos.schedule.api.ShardingParam;
import kd.bos.schedule.dao.dbImpl.DbJobOperation;
import kd.bos.schedule.executor.JobClient;
import kd.bos.schedule.server.ScheduleService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hrmp.hbpm.business.domain.repository.common.BosQueryRepository;
import kd.hrmp.hbpm.business.domain.service.common.IScheduleUpgradeService;

/**
 *  排程服务类
 */
public class ScheduleUpgradeServiceImpl implements IScheduleUpgradeService {

    private static Log log = LogFactory
            .getLog("kd.hrmp.hbpm.business.domain.service.impl.common.ScheduleUpgradeServiceImpl");

    /**
     * This key in the job params holds the sharding parameters as a JSON string: either an array
     * of ShardingParam or a flat key/value object.
     */
    private static final String SHAREPARAMS = "SHAREPARAMS";

    @Override
    public void upgrade(String scheduleNumber) {
        log.info("ScheduleUpgradeServiceImpl.upgrade start {}",scheduleNumber);
        DynamicObject sysScheduleDyn = BosQueryRepository.getInstance().loadOneScheduleDynByNumber(scheduleNumber);
        if(sysScheduleDyn == null){
            log.info("ScheduleUpgradeServiceImpl.upgrade cannot find this schedule scheduleNumber:{}",scheduleNumber);
            return;
        }
        // 定时任务列表(DynamicObjectCollection)
        DynamicObjectCollection jobDyn = sysScheduleDyn.getDynamicObjectCollection("entryentity");
        // A null or empty job list is only logged, and nothing is dispatched.
        if(jobDyn != null && jobDyn.size() > 0){
            for (DynamicObject job : jobDyn){
                DynamicObject jobInfoCopy = job.getDynamicObject("jobnumber");
                String jobId = (String)jobInfoCopy.getPkValue();
                JobInfo jobInfo = ScheduleService.getInstance().getObjectFactory().getJobDao().get(jobId);
                log.info("ScheduleUpgradeServiceImpl.upgrade jobInfo scheduleNumber:{},jobId:{},jobInfo:{}",scheduleNumber,jobId,jobInfo);
                // Only enabled jobs whose app is known reach dispatchJob; it checks both
                // conditions again after defaulting a blank app id.
                if(jobInfo.isEnable() && isExistAppNum(jobInfo.getAppId())){
                    // Stamps the loaded schedule's id onto the job before it is dispatched.
                    jobInfo.setScheduleId(sysScheduleDyn.getString("id"));
                    dispatchJob(jobInfo);
                }
            }
            log.info("ScheduleUpgradeServiceImpl.upgrade end {}",scheduleNumber);
        }else {
            log.info("ScheduleUpgradeServiceImpl.upgrade has no job scheduleNumber:{}",scheduleNumber);
        }

    }

    /**
     * 查看appNum 是否存在
     * @param appNum appid
     * @return 是否存在
     */
    private boolean isExistAppNum(String appNum) {

        // "bos", in any case, passes without a query. Any other id must match a number in the
        // cached bos_devportal_bizapp data, and a non-empty result means the app exists.
        if (StringUtils.equalsIgnoreCase("bos", appNum)) {
            return true;
        }
        Map<Object, DynamicObject> bizAppData = BusinessDataServiceHelper.loadFromCache("bos_devportal_bizapp",
                new QFilter[]{new QFilter("number", "=", appNum)});
        return !bizAppData.isEmpty();
    }

    private void dispatchJob(JobInfo jobInfo) {
        if (!jobInfo.isEnable()) {
            log.info("%s task is not enable", jobInfo.getName());
            return;
        }

        if (StringUtils.isBlank(jobInfo.getAppId())) {
            // 未设置 AppID 时默认为 bos
            jobInfo.setAppId("bos");
        }

        // 判断是否存在该 appID
        String appId = jobInfo.getAppId();
        if (!isExistAppNum(appId)) {
            log.info("%s appid is not exist", appId);
            return;
        }

        // 设置 appID
        if (StringUtils.equalsIgnoreCase("bos", appId) ||
                BOSRuntime.isBOSApp(appId)) {
            jobInfo.setAppId("bos");
        }

        // The group id starts at 0 and is replaced only when retries or the routing mode need a
        // group.
        long gruopId = 0L;
        if (StringUtils.equalsIgnoreCase("bos", appId) ||
                BOSRuntime.isBOSApp(appId)) {
            jobInfo.setAppId("bos");
        }

        jobInfo.setGroupId(gruopId);
        jobInfo.setJobType(JobType.BIZ);
        // A single dispatch counts as one execution; the sharding loop overrides this with the
        // number of shards.
        jobInfo.setExecuteTime(1);

        // For example, retryTime 0 with RAMDOM routing keeps group 0, while retryTime 2 takes the
        // value from DbJobOperation.getGroupMax().
        if (jobInfo.getRetryTime() > 0 || jobInfo.getRouteMode() != RouteMode.RAMDOM) {
            // 当重试次数 [ 大于0 ] 或者 [路由策略不是随机执行] 时生成 GroupID
            gruopId = DbJobOperation.getGroupMax();
            jobInfo.setGroupId(gruopId);
        }

        if (jobInfo.getRouteMode() != null && jobInfo.getRouteMode() == RouteMode.SHARDINGTASK) {
            Map<String, Object> params = jobInfo.getParams();
            // Sharding jobs without params fall back to one dispatch to the master.
            if ((params == null) || (params.size() <= 0)) {
                jobInfo.setFromScheduler(true);
                JobClient.dispatchToMaster(jobInfo);
                return;
            }

            Object shareParams = params.get(SHAREPARAMS);
            // When params exist but have no SHAREPARAMS entry, nothing is dispatched at all.
            if (shareParams == null) {
                return;
            }

            // 取分布式任务分片参数
            List<ShardingParam> shareParamList = new ArrayList<>();
            // The value is first parsed as a JSON array of ShardingParam. If that throws, it is
            // parsed as a JSON object, and each entry becomes one ShardingParam; for example,
            // {"a":"1","b":"2"} yields two shards.
            try {
                shareParamList = JSON.parseArray((String) shareParams, ShardingParam.class);
            } catch (Exception e) {
                shareParams = params.get(SHAREPARAMS);
                HashMap<String, String> shareParamMap = JSON.parseObject((String) shareParams, HashMap.class);

                for (Map.Entry<String, String> paramEntry : shareParamMap.entrySet()) {
                    shareParamList.add(new ShardingParam(paramEntry.getKey(), paramEntry.getValue()));
                }
            }

            // The same jobInfo is changed and dispatched once per shard, with a 1-based index.
            // With 3 params, the dispatches carry indices 1, 2 and 3, and each has executeTime 3.
            int index = 0;
            for (ShardingParam shardingParam : shareParamList) {
                index++;
                jobInfo.setShardingParam(shardingParam);
                jobInfo.setShareIndex(index);
                jobInfo.setExecuteTime(shareParamList.size());
                JobClient.dispatch(jobInfo);
            }
        } else {
            // Non-sharding jobs are flagged as coming from the scheduler and sent to the master
            // once.
            jobInfo.setFromScheduler(true);
            JobClient.dispatchToMaster(jobInfo);
        }
    }
}
