package kd.hrmp.hbpm.business.domain.service.common;

/**
 * Implemented by ScheduleUpgradeServiceImpl, which looks the schedule up by this number.
 */
public interface IScheduleUpgradeService {

    /**
     * 排程数据升级
     * @param scheduleNumber 排程方案编码
     */
    void upgrade(String scheduleNumber);
}
