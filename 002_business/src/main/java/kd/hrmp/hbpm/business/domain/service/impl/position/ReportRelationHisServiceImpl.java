/*
 * Finds, for each position change event, the non-administrative reporting-relation versions
 * recorded by the same operation and the version that came before each one. Change entities are
 * turned into bos carrying a position business-object id, effective date and modify time. All
 * matching relation versions for those positions are loaded, along with their history events.
 * Event modify times are copied onto the versions, which are sorted and grouped. Each bo then
 * collects the versions whose date and time match its own and the ids of their predecessors. Every
 * early exit returns the bos unchanged.
 */
package kd.hrmp.hbpm.business.domain.service.impl.position;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbpm.business.domain.bo.workrole.ReportRelationHisPreDataVersionBo;
import kd.hrmp.hbpm.business.domain.repository.common.HisQueryRepository;
import kd.hrmp.hbpm.business.domain.repository.position.ReportingrelationQueryRepository;
import kd.hrmp.hbpm.business.domain.service.position.IReportRelationHisService;
import kd.hrmp.hbpm.business.utils.model.ChangeDetailEntity;

public class ReportRelationHisServiceImpl implements IReportRelationHisService {

    /**
     * Tolerance in milliseconds for treating two modify times as the same operation.
     */
    private static final long COMPARE_TIME = 500L;

    @Override
    public List<ReportRelationHisPreDataVersionBo> getNonAdminReportRelationPreVersionDataByPositions(List<ChangeDetailEntity> relationChangeDatas) {

        List<ReportRelationHisPreDataVersionBo> bos = ReportRelationHisPreDataVersionBo.buildBosByChangeEntity(relationChangeDatas);

        // An empty bo list, no relation versions, or no history events all return the bos without
        // data or previous-version ids.
        if(ObjectUtils.isEmpty(bos)){
            return bos;
        }

        // All positions are collected first, so the repository is queried once for the whole
        // batch.
        List<Long> positionBoIds = bos.stream().map(ReportRelationHisPreDataVersionBo::getPositionBoId)
                                                  .collect(Collectors.toList());

        // 查询所有的符合要求的数据
        DynamicObject[] dataVersions = ReportingrelationQueryRepository.getInstance()
                .queryAllNonAdministrativeRelationHisVersionsByDytyRoles(positionBoIds);

        if(ObjectUtils.isEmpty(dataVersions)){
            return bos;
        }
        // 查询所有的角色相关汇报关系,以及修改时间等信息
        Set<Long> reportRelationIds = Arrays.stream(dataVersions).map(data -> {
            return data.getLong("id");
        }).collect(Collectors.toSet());

        DynamicObject[] roleHisEvents = HisQueryRepository.getInstance().loadAllRoleHisEventInfoByVIds(reportRelationIds);
        if(ObjectUtils.isEmpty(roleHisEvents)){
            return bos;
        }
        // 处理数据
        dealBoDataByQueryData(bos,dataVersions,roleHisEvents,"role.position");

        return bos;
    }


    /**
     * Event data is merged first because the sort and the time match both rely on modifytime. The
     * sorted versions are then grouped by the given key path and by boid, and groupingBy keeps the
     * sorted order inside each group. With key "role.position", the check against "role" fails, so
     * each bo is matched by its position boid.
     */
    private static void dealBoDataByQueryData(List<ReportRelationHisPreDataVersionBo> bos,DynamicObject[] dataVersions,DynamicObject[] roleHisEvents,String key){

        if(ObjectUtils.isEmpty(bos) || ObjectUtils.isEmpty(dataVersions) || ObjectUtils.isEmpty(roleHisEvents)){
            return;
        }
        // 将明细事件数据合并到主表变更日志中
        dealModifyInfoToDynFromHisEvent(dataVersions,roleHisEvents);

        // 将数据进行排序--按照生效日期、修改时间排序
        dataVersions = sortDataVersions(dataVersions).toArray(new DynamicObject[0]);

        // 将所有的数据数据按照职位分组
        Map<Long, List<DynamicObject>> allDataMap =Arrays.stream(dataVersions).collect(Collectors.groupingBy(data -> data.getLong(key)));

        // 将数据按照boId分组,方便后面的 拿到版本
        Map<Long, List<DynamicObject>> boMap =Arrays.stream(dataVersions).collect(Collectors.groupingBy(data -> data.getLong("boid")));

        for(ReportRelationHisPreDataVersionBo bo: bos){
            Date bsed = bo.getBsed();
            Date modifyTime = bo.getModifyTime();
            Long boIdValue = 0l;
            // The bo id chosen here must be the same kind of id as the key used for grouping, or
            // no group will match.
            if(HRStringUtils.equals("role",key)){
                boIdValue = bo.getWorkRoleBoId();
            }else{
                boIdValue = bo.getPositionBoId();
            }

            // A position with no relation versions leaves its bo unchanged.
            List<DynamicObject> reportRelations = allDataMap.get(boIdValue);

            if(ObjectUtils.isEmpty(reportRelations)){
                continue;
            }
            // Matches are added to any data the bo already holds. Previous-version ids are kept in
            // a set, so two matches that share a predecessor record it only once.
            List<DynamicObject> datas = Optional.ofNullable(bo.getData()).orElseGet(ArrayList::new);
            Set<Long> sourceVids = new HashSet<>(reportRelations.size());
            for(DynamicObject reportRelation:reportRelations){
                // 判断日期和时间点是否一致
                if(!judgeDynByTime(reportRelation,bsed,modifyTime)){
                    continue;
                }
                // Versions of the same relation are looked up by boid, in sorted order, to find
                // the one just before this version.
                Long reportRelationBoid = reportRelation.getLong("boid");
                Long id = reportRelation.getLong("id");
                datas.add(reportRelation);
                List<DynamicObject> reportRelationUnderSameBoid = boMap.get(reportRelationBoid);
                DynamicObject preVersion = getPreVersion(reportRelationUnderSameBoid,id);
                if(preVersion != null){
                    sourceVids.add(preVersion.getLong("id"));
                }
            }
            bo.setData(datas);
            // The previous-version ids are set only when at least one was found, so otherwise the
            // bo keeps its earlier value.
            if(sourceVids.size() > 0){
                bo.setPreVersionIds(new ArrayList<>(sourceVids));
            }
        }
    }


    private static void dealModifyInfoToDynFromHisEvent(DynamicObject[] dataVersions,DynamicObject[] roleHisEvents){

        if(ObjectUtils.isEmpty(dataVersions) || ObjectUtils.isEmpty(roleHisEvents)){
            return;
        }

        // Only events with an empty prestatus are used to supply modify info.
        List<DynamicObject> valideRoleHisEvent = Arrays.stream(roleHisEvents).filter(data ->{
            String preStatus = data.getString("prestatus");
            return HRStringUtils.isEmpty(preStatus);
        }).collect(Collectors.toList());

        if(ObjectUtils.isEmpty(valideRoleHisEvent)){
            return;
        }
        // Events are indexed by version id. When two events share a vid, the later one wins.
        Map<Long, DynamicObject> valideRoleHisEventMap = valideRoleHisEvent.stream().collect(
                Collectors.toMap((data) -> {
                    return data.getLong("vid");
                }, (v1) -> v1, (v1, v2) -> v2));

        // Versions with no matching event keep their own modifytime and modifier.
        for(DynamicObject dataVersion:dataVersions){
            Long id = dataVersion.getLong("id");
            DynamicObject eventData = valideRoleHisEventMap.get(id);
            if(eventData != null){
                dataVersion.set("modifytime",eventData.get("modifytime"));
                dataVersion.set("modifier",eventData.get("modifier"));
            }
        }

    }

    private static List<DynamicObject> sortDataVersions(DynamicObject[] dataVersions){
        if(ObjectUtils.isEmpty(dataVersions)){
            return new ArrayList<>(0);
        }
      // Orders the versions by effective day, with the time of day cut off, and then by modify
      // time within the same day.
      return Arrays.stream(dataVersions).sorted((data1, data2) -> {
            Date bsed1 = data1.getDate("bsed");
            Date truncateBsed1 = HRDateTimeUtils.truncateDate(bsed1);
            Date bsed2 = data2.getDate("bsed");
            Date truncateBsed2 = HRDateTimeUtils.truncateDate(bsed2);
            if (truncateBsed1.equals(truncateBsed2)) {
                Date modifyTime1 = data1.getDate("modifytime");
                Date modifyTime2 = data2.getDate("modifytime");
                // 时间小的在前
                return modifyTime1.getTime() > modifyTime2.getTime() ? 1 : -1;
            } else {
                // 生效日期小的在前
                return truncateBsed1.getTime() > truncateBsed2.getTime() ? 1 : -1;
            }

        }).collect(Collectors.toList());
    }

    /**
     * Returns the element just before the given id in the sorted list. For ids [1, 2, 3] and id 3,
     * the result is the version with id 2. The first element, an id not in the list, a null id or
     * an id of zero or less all give null.
     */
    private static DynamicObject getPreVersion(List<DynamicObject> datas,Long compareId){
        if(ObjectUtils.isEmpty(datas) || compareId == null || compareId <=0){
            return null;
        }
        int index = 0;
        for(DynamicObject data:datas){
            Long id = data.getLong("id");
            if(compareId.longValue() == id.longValue()){
                if(index == 0){
                    return null;
                }else{
                    return datas.get(index - 1);
                }
            }
            index ++;
        }

        return null;

    }


    private static boolean judgeDynByTime(DynamicObject data,Date compareBsed,Date compareModifyTime){
        // 生效日期处理
        Date bsed = data.getDate("bsed");
        Date bsedTruncate = HRDateTimeUtils.truncateDate(bsed);
        Date compareBsedTruncate = HRDateTimeUtils.truncateDate(compareBsed);
        // Effective dates are compared by day only, so 09:00 and 17:00 on the same date count as
        // equal.
        if(!bsedTruncate.equals(compareBsedTruncate)){
            return false;
        }
        // 比较修改时间点
        Date modifyTime = data.getDate("modifytime");
        // Modify times up to 500 ms apart count as one operation. For example, 10:00:00.200 and
        // 10:00:00.650 differ by 450 ms and match, while a 600 ms gap does not.
        if (Math.abs(compareModifyTime.getTime() - modifyTime.getTime()) <= COMPARE_TIME) {
            return true;
        }
        return false;
    }
}
