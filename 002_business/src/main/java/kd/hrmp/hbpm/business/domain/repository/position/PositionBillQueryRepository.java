/*
 * Reads position change bills, positions by number, and work places through HRBaseServiceHelper;
 * each call builds its own helper for the entity it queries. queryPositionBillByPositionId goes
 * from the position to its sourcevid and then to the bill whose hisnewversion matches, using
 * PositionQueryRepository for the first step. queryPositionByNumbers builds on
 * queryPositionDataByNumbers and turns its rows into a number-to-boid index.
 */
package kd.hrmp.hbpm.business.domain.repository.position;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hbpm.business.utils.PositionUtils;

public class PositionBillQueryRepository {
    private PositionBillQueryRepository(){};

    private static class PositionBillQueryInstance {
        private static PositionBillQueryRepository INSTANCE = new PositionBillQueryRepository();
    }

    public static PositionBillQueryRepository getInstance() {
        return PositionBillQueryRepository.PositionBillQueryInstance.INSTANCE;
    }

    /**
     * 根据岗位ID查岗位异动申请单
     */
    public DynamicObject queryPositionBillByPositionId(Long positionId){
        // The single id is wrapped in a list because the position lookup takes a list.
        List<Long> ids=new ArrayList<>();
        ids.add(positionId);
        DynamicObject positionBill = null;
        DynamicObject[] positions = PositionQueryRepository.getInstance().queryPositionsById(ids);
        if(!ObjectUtils.isEmpty(positions)){
            // Only the first returned row is used. If no position is found, the result stays null.
            DynamicObject position = positions[0];
            long sourcevid = position.getLong("sourcevid");
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("homs_positionbill");
            // The bill is matched by its hisnewversion field against the position's sourcevid, not
            // by the position id.
            QFilter idFilter = new QFilter("hisnewversion", "=", sourcevid);
            positionBill = serviceHelper.loadDynamicObject(new QFilter[]{idFilter});
        }
        return positionBill;
    }

    /**
     * 根据id查异动申请单
     */
    public DynamicObject findById(Long id){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("homs_positionbill");
        return serviceHelper.queryOne(id);
    }


    /**
     * 根据编码查询岗位信息
     */
    public Map<String, Set<Long>> queryPositionByNumbers(List<String> numbers) {
        DynamicObject[] positions = this.queryPositionDataByNumbers(numbers);
        if (!PositionUtils.isArrayEmpty(positions)) {
            // Each boid is kept once per number, in arrival order. Example: rows (A,1), (A,1),
            // (B,2) give {A:[1], B:[2]}.
            Map<String, Set<Long>> numberAndIdListMap = Maps.newHashMapWithExpectedSize(positions.length);

            for(DynamicObject position : positions) {
                Set<Long> idList = numberAndIdListMap.computeIfAbsent(position.getString("number"), (k) -> {
                    return new LinkedHashSet();
                });
                idList.add(position.getLong("boid"));
            }

            return numberAndIdListMap;
        } else {
            // No matching rows returns null rather than an empty map, so callers must check for
            // null.
            return null;
        }
    }

    /**
     * 根据编码查询岗位信息
     */
    public DynamicObject[] queryPositionDataByNumbers(List<String> numbers) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_positionhr");
        QFilter qFilter = new QFilter("number", "in", numbers);
        // Only rows whose datastatus is one of these three codes are returned.
        QFilter dataStatusFilter = new QFilter("datastatus", "in", new String[]{"1", "2", "0"});
        // boid is selected because queryPositionByNumbers indexes by it.
        return serviceHelper.query("id,number,name, boid", new QFilter[]{qFilter, dataStatusFilter});
    }

    /**
     * 获取工作地点信息：按国家和城市查询，仅在唯一匹配时返回
     */
    public DynamicObject queryWorkPlace(Long countryId, Long cityId) {
        DynamicObject workPlace = null;
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbss_workplace");
        QFilter countryFilter = new QFilter("country", "=", countryId);
        QFilter cityFilter = new QFilter("city", "=", cityId);
        // This first query fetches only ids, which is enough to count the matches.
        DynamicObject[] workPlaces = serviceHelper.queryOriginalArray("id", new QFilter[]{countryFilter, cityFilter});
        // Zero matches and several matches both return null, so an ambiguous country and city pair
        // never picks one row arbitrarily.
        if (workPlaces != null && workPlaces.length == 1) {
            String selectProperties = "id,country,city";
            QFilter idFilter = new QFilter("id", "=", workPlaces[0].getLong("id"));
            // The second query reloads the single match with its country and city.
            workPlace = serviceHelper.queryOne(selectProperties, new QFilter[]{idFilter});
        }
        return workPlace;
    }

}
