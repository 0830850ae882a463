// Stand-in for the platform's kd.bos.schedule.api.JobInfo: a scheduled job's definition and dispatch settings (a plain bean).
package kd.bos.schedule.api;

import java.util.HashMap;
import java.util.Map;

public class JobInfo {

    private String id;
    private String name;
    private String appId;
    private boolean enable;
    private Map<String, Object> params;
    private int retryTime;
    private RouteMode routeMode;
    private String scheduleId;
    private long groupId;
    private int executeTime;
    private ShardingParam shardingParam;
    private int shareIndex;

    public JobInfo() {
    }

    /** A copy holding the same settings (params copied one level deep). */
    public JobInfo copy() {
        JobInfo copy = new JobInfo();
        copy.id = id;
        copy.name = name;
        copy.appId = appId;
        copy.enable = enable;
        copy.params = params == null ? null : new HashMap<>(params);
        copy.retryTime = retryTime;
        copy.routeMode = routeMode;
        copy.scheduleId = scheduleId;
        copy.groupId = groupId;
        copy.executeTime = executeTime;
        copy.shardingParam = shardingParam;
        copy.shareIndex = shareIndex;
        return copy;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public int getRetryTime() {
        return retryTime;
    }

    public RouteMode getRouteMode() {
        return routeMode;
    }

    public void setRouteMode(RouteMode routeMode) {
        this.routeMode = routeMode;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    /**
     * The job type is dropped in this stub: no field keeps it and nothing reads it back, unlike
     * the platform's JobInfo, which stores the type it is given.
     */
    public void setJobType(JobType jobType) {
    }

    public int getExecuteTime() {
        return executeTime;
    }

    public void setExecuteTime(int executeTime) {
        this.executeTime = executeTime;
    }

    public void setFromScheduler(boolean fromScheduler) {
    }

    public ShardingParam getShardingParam() {
        return shardingParam;
    }

    public void setShardingParam(ShardingParam shardingParam) {
        this.shardingParam = shardingParam;
    }

    public int getShareIndex() {
        return shareIndex;
    }

    public void setShareIndex(int shareIndex) {
        this.shareIndex = shareIndex;
    }

    @Override
    public String toString() {
        return "JobInfo{id=" + id + ", name=" + name + ", appId=" + appId + ", enable=" + enable
                + ", routeMode=" + routeMode + ", scheduleId=" + scheduleId + ", groupId=" + groupId
                + ", shareIndex=" + shareIndex + ", shardingParam=" + shardingParam + "}";
    }
}
