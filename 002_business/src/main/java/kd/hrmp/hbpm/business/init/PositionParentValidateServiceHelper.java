/*
 * Fills in the empty parent reference of positions loaded in one initialization batch, using
 * parent numbers from the raw import rows. The batch is indexed by number, and the rows in
 * initMap's "data" list give a number-to-parent-number map. Each position that lacks a parent is
 * then linked to the batch member carrying that parent number. Positions whose parent number is
 * not found in the batch are reported through the caller's errorIds list.
 */
package kd.hrmp.hbpm.business.init;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * hbpm岗位parent赋值
 */
public class PositionParentValidateServiceHelper {

    private PositionParentValidateServiceHelper() {
    }

    public static PositionParentValidateServiceHelper getInstance() {
        return commonInstance.instance;
    }

    private static class commonInstance {
        private static PositionParentValidateServiceHelper instance =
            new PositionParentValidateServiceHelper();
    }


    /**
     * Every input position is returned once, in input order, changed or not. For example, with
     * rows A (parent B) and B (no parent) and a batch of A and B, A gets B as its parent. If B is
     * not in the batch, A's id is added to errorIds and A is still returned unchanged.
     */
    public List<DynamicObject> handleInitData(List<DynamicObject> dynamicObjectEntity, Map<String, Object> initMap,
                                               List<Long> errorIds) {
        // Empty input returns a new empty list and leaves errorIds untouched.
        if (CollectionUtils.isEmpty(dynamicObjectEntity) || CollectionUtils.isEmpty(initMap)) {
            return Lists.newArrayListWithExpectedSize(8);
        }

        List<DynamicObject> result = Lists.newArrayListWithExpectedSize(dynamicObjectEntity.size());

        Map<String, DynamicObject> numberDynamicMap =numberDynamicMap(dynamicObjectEntity);

        Map<String, String> numberAndParentNumberMaps = numberAndParentNumberMaps(initMap);

        DynamicObject parent;

        String parentNumber;

        for (DynamicObject dynamicObject : dynamicObjectEntity){
            parent = dynamicObject.getDynamicObject("parent");
            // An existing parent is kept and never replaced by the row's value.
            if(!HRObjectUtils.isEmpty(parent)){
                result.add(dynamicObject);
                continue;
            }

            parentNumber = numberAndParentNumberMaps.get(dynamicObject.getString("number"));
            // Rows without a parent number were left out of the map, so such positions pass
            // through unchanged.
            if(HRStringUtils.isEmpty(parentNumber)){
                result.add(dynamicObject);
                continue;
            }

            parent = numberDynamicMap.get(parentNumber);
            if(!HRObjectUtils.isEmpty(parent)){
                dynamicObject.set("parent",parent);
                result.add(dynamicObject);
                continue;
            }

            errorIds.add(dynamicObject.getLong("id"));
            result.add(dynamicObject);
        }
        return result;

    }

    /**
     * Collectors.toMap throws IllegalStateException when two positions in the batch share a
     * number.
     */
    private Map<String, DynamicObject> numberDynamicMap(List<DynamicObject> dynamicObjectEntity){
        return dynamicObjectEntity.stream()
                .collect(Collectors.toMap((dynamicObject) -> {
                    return dynamicObject.getString("number");
                }, dy -> dy));
    }

    private Map<String, String> numberAndParentNumberMaps(Map<String, Object> initMap){
        // Only rows with a non-empty parent are mapped, and a later row with the same number
        // overwrites an earlier one.
        List<Map<String, Object>> mapData = (List)initMap.get("data");
        Map<String,String> numberToParentNumber = Maps.newHashMapWithExpectedSize(mapData.size());
        String parentNumber;
        for (Map<String, Object> data : mapData) {
            parentNumber = (String)data.get("parent");
            if(HRStringUtils.isNotEmpty(parentNumber)){
                numberToParentNumber.put((String) data.get("number"),parentNumber);
            }
        }
        return numberToParentNumber;
    }
}
