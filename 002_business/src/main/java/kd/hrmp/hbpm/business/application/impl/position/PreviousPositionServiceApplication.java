/*
 * Supplies previous-effective behaviour for the abstract position service. Before handling, each
 * position takes the end date and version id of the stored version found for its start date. When
 * that version's datastatus is "2", the position also takes its enable and parent values. History
 * versions are then chosen per position from all versions of its boid whose date range covers the
 * position's bsed.
 */
package kd.hrmp.hbpm.business.application.impl.position;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbpm.business.domain.repository.position.PositionQueryRepository;
import kd.hrmp.hbpm.common.constants.EffectiveStatusEnum;

public class PreviousPositionServiceApplication extends AbstractPositionServiceApplication {

    @Override
    protected EffectiveStatusEnum getEffectiveStatus() {
        return EffectiveStatusEnum.PreviousEffective;
    }

    @Override
    protected void preHandlePosition(List<DynamicObject> positions) {
        if (CollectionUtils.isEmpty(positions)) {
            return;
        }
        // toMap throws on duplicate boids, so every position in the list must have its own boid.
        Map<Long, Date> boIdAndBSedMap = positions.stream().collect(Collectors.toMap(dy -> dy.getLong("boid"),
                dy -> dy.getDate("bsed")));
        Map<Long, DynamicObject> preVersionMap =
                PositionQueryRepository.getInstance().queryPositionHisVersionBSled(boIdAndBSedMap);
        if (CollectionUtils.isEmpty(preVersionMap)) {
            return;
        }

        for (DynamicObject position : positions) {
            // A position with no version covering its bsed is left as it is, as when none has one.
            DynamicObject prePosition = preVersionMap.get(position.getLong("boid"));
            if (prePosition == null) {
                continue;
            }
            // The position ends where the found version ends and records that version as its
            // source. For example, a found version with id 42 sets sourcevid 42 and copies its
            // bsled.
            position.set("bsled", prePosition.getDate("bsled"));
            position.set("sourcevid", prePosition.getLong("id"));

            // Enable and parent are copied only when the found version's datastatus is "2";
            // otherwise the position keeps its own values.
            if (HRStringUtils.equals("2",
                    prePosition.getString("datastatus"))) {
                position.set("enable", prePosition.getString("enable"));
                position.set("parent", prePosition.getDynamicObject("parent"));
            }
        }
    }

    @Override
    protected DynamicObject[] getPositionHisVersions(List<DynamicObject> positions) {
        if (CollectionUtils.isEmpty(positions)) {
            return null;
        }

        // The position id is used as the boid when querying all versions.
        List<Long> boIdList =
                positions.stream().map(position -> position.getLong("id")).collect(Collectors.toList());
        DynamicObject[] positionVersions =
                PositionQueryRepository.getInstance().queryPositionVersionByBoId(boIdList);
        Map<Long, List<DynamicObject>> positionIdAndHisVersionMap =
                Maps.newHashMapWithExpectedSize(positionVersions.length);

        // Versions are grouped by boid so that each position scans only its own versions.
        for (DynamicObject positionVersion : positionVersions) {
            List<DynamicObject> hisVersions =
                    positionIdAndHisVersionMap.get(positionVersion.getLong("boid"));
            if (CollectionUtils.isEmpty(hisVersions)) {
                hisVersions = Lists.newArrayListWithExpectedSize(16);
                positionIdAndHisVersionMap.put(positionVersion.getLong("boid"), hisVersions);
            }
            hisVersions.add(positionVersion);
        }

        List<DynamicObject> positionHisVersions = Lists.newArrayListWithExpectedSize(positions.size());
        for (DynamicObject position : positions) {
            List<DynamicObject> hisVersions =
                    positionIdAndHisVersionMap.get(position.getLong("id"));
            // A position with no stored versions adds nothing, so the result can be shorter than
            // the input.
            if (CollectionUtils.isEmpty(hisVersions)) {
                continue;
            }

            // bsed must not be null for a position that has versions, since compareTo is called on
            // it.
            Date bSed = position.getDate("bsed");
            for (DynamicObject hisVersion : hisVersions) {
                Date startBSed = hisVersion.getDate("bsed");
                // A version matches when bsed <= position bsed <= bsled, as in preHandlePosition.
                if (bSed.compareTo(startBSed) >= 0
                        && !bSed.after(hisVersion.getDate("bsled"))) {
                    // If version ranges overlap, more than one version can match, and each match
                    // is added.
                    positionHisVersions.add(hisVersion);
                }
            }
        }

        return positionHisVersions.toArray(new DynamicObject[0]);
    }
}
