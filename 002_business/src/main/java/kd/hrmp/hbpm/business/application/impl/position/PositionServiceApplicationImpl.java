/*
 * Supplies the current-effective behaviour of the abstract position service: the effective status
 * it reports, and the lookup of history versions for positions being changed. Versions are found
 * through each position's sourcevid. When the first position has none, the sourcevids are read
 * from hbpm_positionhr by id and written back onto the positions.
 */
package kd.hrmp.hbpm.business.application.impl.position;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hbpm.business.domain.repository.position.PositionQueryRepository;
import kd.hrmp.hbpm.business.utils.PositionUtils;
import kd.hrmp.hbpm.common.constants.EffectiveStatusEnum;

public class PositionServiceApplicationImpl extends AbstractPositionServiceApplication {

    @Override
    protected EffectiveStatusEnum getEffectiveStatus() {
        return EffectiveStatusEnum.CurrentEffective;
    }

    @Override
    protected DynamicObject[] getPositionHisVersions(List<DynamicObject> positions) {
        // A null or empty list returns null rather than an empty array.
        if (CollectionUtils.isEmpty(positions)) {
            return null;
        }
        List<Long> idList = null;
        // Only the first position is checked, so the whole list is treated as either all having a
        // sourcevid or all lacking one.
        if (positions.get(0).getLong("sourcevid") != 0) {
            idList = getIdList(positions);
        } else {
            HRBaseServiceHelper positionServiceHelper = new HRBaseServiceHelper("hbpm_positionhr");
            // The position id is used as the record id to query, and only id and sourcevid are
            // loaded.
            List<Long> boIds = positions.stream().map(position -> position.getLong("id")).collect(Collectors.toList());
            QFilter idQFilter = new QFilter("id", "in", boIds);
            DynamicObject[] dynamicObjects =
                    positionServiceHelper.query("id, sourcevid", new QFilter[]{idQFilter});
            // Version ids come from the stored rows, so a position with no stored row adds
            // nothing. For example, a row with id 1 and sourcevid 11 gives [11].
            idList = getIdList(Arrays.asList(dynamicObjects));
            handleSourceId(positions, dynamicObjects);
        }

        return PositionQueryRepository.getInstance().queryPositionsById(idList);
    }

    private List<Long> getIdList(List<DynamicObject> positions) {
        return positions.stream().map(position -> position.getLong("sourcevid"))
                .collect(Collectors.toList());
    }

    private void handleSourceId(List<DynamicObject> positions,
                                DynamicObject[] hisPosition) {
        if (CollectionUtils.isEmpty(positions) || PositionUtils.isArrayEmpty(hisPosition)) {
            return;
        }
        // If ids repeat, the first sourcevid is kept. A position whose id has no row gets a null
        // sourcevid.
        Map<Long, Long> sourceVidMap = Arrays.stream(hisPosition).collect(
                Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("sourcevid"), (v1, v2) -> v1));
        for (DynamicObject position : positions) {
            position.set("sourcevid", sourceVidMap.get(position.getLong("id")));
        }
    }

}
