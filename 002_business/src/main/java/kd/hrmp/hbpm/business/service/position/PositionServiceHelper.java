/*
 * Converts between positions ("hbpm_positionhr") and position bills ("homs_positionbill"). Each
 * conversion copies all fields into a new object of the target type and then overwrites id,
 * version link, bill number and statuses, so the overwrites must come after the copy. The
 * position-to-bill methods keep or create ids differently from one another. The bill-to-position
 * methods either create new positions from bills or map modified bills back onto their stored
 * versions. Small readers and recycleNumber work alongside them: recycleNumber returns unused bill
 * numbers to the code rule.
 */
package kd.hrmp.hbpm.business.service.position;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.coderule.util.CodeRuleSerialNumUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbpm.business.domain.repository.position.PositionBillQueryRepository;
import kd.hrmp.hbpm.business.domain.repository.position.PositionQueryRepository;
import kd.hrmp.hbpm.business.utils.PositionUtils;

/**
 * 描述：岗位Service层辅助类
 */

public class PositionServiceHelper {

    /**
     * Never returns null: an empty object or a null field value both yield "".
     */
    public static String getLocalValue(DynamicObject dynamicObject, String field) {
        if (ObjectUtils.isEmpty(dynamicObject)) {
            return "";
        }
        return StringUtils.defaultString(dynamicObject.getString(field));
    }

    /**
     * Keys by boid. When two objects share a boid, the later one in the array replaces the earlier
     * one.
     */
    public static Map<Long, DynamicObject> covertNumDynamicObjectMap(DynamicObject[] dynamicObjects) {
        Map<Long, DynamicObject> maps = Maps.newHashMapWithExpectedSize(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            maps.put(dynamicObject.getLong("boid"), dynamicObject);
        }
        return maps;
    }

    /**
     * Links the bill to its source through hisnewversion, which holds the position id. It gives
     * the bill a random 8-character number and sets both statuses to "C".
     */
    public static DynamicObject transferPositionToPositionBill(DynamicObject position){
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("homs_positionbill");
        DynamicObject positionBill = new DynamicObject(dataEntityType);
        HRDynamicObjectUtils.copy(position, positionBill);
        // Only this single-object overload sets org from the admin org's org; the list overload
        // keeps whatever org the copy brought over.
        positionBill.set("org", position.get("adminorg.org"));
        positionBill.set("hisnewversion", position.getLong("id"));
        positionBill.set("billno", getRandomNumber(8));
        positionBill.set("billstatus", "C");
        positionBill.set("auditstatus", "C");
        return positionBill;
    }

    /**
     * Does the same as the single-object overload for each position, except that it does not set
     * org from adminorg.org.
     */
    public static List<DynamicObject> transferPositionToPositionBill(List<DynamicObject> positions){
        List<DynamicObject> positionBills = Lists.newArrayListWithExpectedSize(positions.size());
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("homs_positionbill");
        for (DynamicObject position : positions) {
            DynamicObject positionBill = new DynamicObject(dataEntityType);
            HRDynamicObjectUtils.copy(position, positionBill);
            positionBill.set("hisnewversion", position.getLong("id"));
            positionBill.set("billno", getRandomNumber(8));
            positionBill.set("billstatus", "C");
            positionBill.set("auditstatus", "C");
            positionBills.add(positionBill);
        }
        return positionBills;
    }

    /**
     * Keeps the position's id as the bill id instead of linking it through hisnewversion, and sets
     * no bill number.
     */
    public static List<DynamicObject> transferToPositionBill(List<DynamicObject> positions){
        List<DynamicObject> positionBills = Lists.newArrayListWithExpectedSize(positions.size());
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("homs_positionbill");
        for (DynamicObject position : positions) {
            DynamicObject positionBill = new DynamicObject(dataEntityType);
            HRDynamicObjectUtils.copy(position, positionBill);
            Long positionId = position.getLong("id");
            // The null check comes first, so unboxing for the comparison with 0 cannot throw. Both
            // null and 0 get a freshly created bill id.
            if(positionId == null || positionId == 0){
                positionId = PositionUtils.createId("homs_positionbill");
            }
            positionBill.set("id", positionId);
            positionBill.set("billstatus", "C");
            positionBill.set("auditstatus", "C");
            positionBills.add(positionBill);
        }
        return positionBills;
    }

    public static List<DynamicObject> transferPositionBillToPosition(DynamicObject[] positionBills, long changeType){
        List<DynamicObject> positions = Lists.newArrayListWithExpectedSize(positionBills.length);
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("hbpm_positionhr");
        for(DynamicObject positionBill : positionBills){
            // enable is set to "1" on the bill before the copy, so the new position carries that
            // value as well.
            setEnable(positionBill);
            DynamicObject position = new DynamicObject(dataEntityType);
            HRDynamicObjectUtils.copy(positionBill, position);
            Long positionBillId = positionBill.getLong("id");
            if(positionBillId == 0L){
                // 注意！
                // HRDynamicObjectUtils.copy(positionBill, position); copy会导致positionBill id被刷新基础实体的值覆盖
                // 所以在更新完position id 以后必须刷新positionBill 数据！
                positionBillId = PositionUtils.createId("homs_positionbill");
                positionBill.set("id", positionBillId);
            }
            positionBill.set("billno", getRandomNumber(8));
            positionBill.set("auditstatus", "C");
            positionBill.set("billstatus", "C");
            // The position reuses the bill id, including one just created when the bill had id 0,
            // so the bill and the position share one id.
            position.set("id", positionBillId);
            position.set("changetype", changeType);
            // 初始化状态置为已初始化
            position.set("initstatus", "2");
            // 初始化岗位数据来源为手工新增
            position.set("initdatasource", "0");
            positions.add(position);
        }
        return positions;
    }

    private static void setEnable(DynamicObject positionBill) {
        positionBill.set("enable", "1");
    }

    /**
     * Same as the two-argument form, without recording bills by position id.
     */
    public static List<DynamicObject> transferPositionBillToPositionForModify(DynamicObject[] positionBills){
        return transferPositionBillToPositionForModify(positionBills, null);
    }

    /**
     * Resolves all bills' hisnewversion ids in one query. Each position takes boid as both id and
     * boid, and takes its init fields from the stored version, overriding the copied values. A
     * bill whose version is not found makes the boid lookup throw a NullPointerException.
     */
    public static List<DynamicObject> transferPositionBillToPositionForModify(DynamicObject[] positionBills, Map<Long, DynamicObject> positionBillMap) {
        List<DynamicObject> positions = Lists.newArrayListWithExpectedSize(positionBills.length);
        List<Long> positionVersionIds = Arrays.stream(positionBills).map(p -> p.getLong("hisnewversion")).collect(Collectors.toList());
        Map<Long, DynamicObject> versionIdAndPositionMap = PositionQueryRepository.getInstance().queryVersionIdAndPositionMap(positionVersionIds);
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("hbpm_positionhr");
        for(DynamicObject positionBill : positionBills){
            DynamicObject position = new DynamicObject(dataEntityType);
            HRDynamicObjectUtils.copy(positionBill, position);
            DynamicObject positionHisVersion = versionIdAndPositionMap.get(positionBill.getLong("hisnewversion"));
            position.set("id", positionHisVersion.getLong("boid"));
            position.set("boid", positionHisVersion.getLong("boid"));
            position.set("initstatus", positionHisVersion.getString("initstatus"));
            position.set("initdatasource", positionHisVersion.getString("initdatasource"));
            position.set("initbatch", positionHisVersion.getString("initbatch"));
            // When a map is given, it is filled with boid to bill, so callers can find the source
            // bill of each returned position.
            if(positionBillMap != null) {
                positionBillMap.put(positionHisVersion.getLong("boid"), positionBill);
            }
            positions.add(position);
        }
        return positions;
    }

    public static String getRandomNumber(final int length) {
        return CodeRuleSerialNumUtil.getRandomNumber(length);
    }

    /**
     * Compares with "2", the value transferPositionBillToPosition writes to initstatus.
     */
    public static boolean isInitComplete(DynamicObject position) {
        return HRStringUtils.equals("2", position.getString("initstatus"));
    }

    /**
     * Compares with "1", the value setEnable writes to enable.
     */
    public static boolean isEnabled(DynamicObject position) {
        return HRStringUtils.equals("1", position.getString("enable"));
    }

    /**
     * Returns to the code rule only the numbers that are not found on any stored bill. Null or
     * empty input, or bills without numbers, return without doing anything. If two bills share a
     * number, Collectors.toMap throws IllegalStateException.
     */
    public static void recycleNumber(DynamicObject[] positionBills) {
        if(positionBills == null || positionBills.length == 0) {
            return ;
        }
        Map<String, DynamicObject> numberToBill = Arrays.stream(positionBills).
                filter(bill -> HRStringUtils.isNotEmpty(bill.getString("number"))).
                collect(Collectors.toMap(bill -> bill.getString("number"), bill -> bill));
        if(numberToBill.size() == 0){
            return ;
        }
        // Example: for bills numbered A1 and A2, where the query finds A1 stored, only A2 is
        // recycled.
        DynamicObject[] existPos = PositionBillQueryRepository.getInstance().queryPositionDataByNumbers(new ArrayList<>(numberToBill.keySet()));
        Set<String> existNumberSet = Arrays.stream(existPos).map(bill -> bill.getString("number")).collect(Collectors.toSet());
        for(String existNumber : existNumberSet) {
            numberToBill.remove(existNumber);
        }
        // Recycling is done separately for each org id, because the code rule call takes one org
        // per batch.
        Map<Long, List<DynamicObject>> orgToPosMap = new ArrayList<>(numberToBill.values()).
                stream().collect(Collectors.groupingBy(bill -> bill.getLong("org.id"), Collectors.toList()));
        for(Map.Entry<Long, List<DynamicObject>> next : orgToPosMap.entrySet()) {
            Long orgId = next.getKey();
            String orgIdStr = null;
            // An org id of 0 is passed to the code rule as a null org string.
            if(orgId != 0L) {
                orgIdStr = String.valueOf(orgId);
            }
            List<DynamicObject> bills = next.getValue();
            CodeRuleServiceHelper.recycleBatchNumber("homs_positionbill",
                    bills.toArray(new DynamicObject[0]),
                    orgIdStr,
                    bills.stream().map(bill -> bill.getString("number")).toArray(String[]::new));
        }
    }

}
