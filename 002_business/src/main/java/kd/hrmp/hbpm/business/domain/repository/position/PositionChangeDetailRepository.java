/*
 * Reads and deletes position change records and their event and detail rows. Each method builds a
 * helper for hbpm_chgrecord, hbpm_chgrecordevt or hbpm_chgrecorddetail. The select lists fix which
 * properties the returned objects carry, so callers can rely only on the listed ones.
 */
package kd.hrmp.hbpm.business.domain.repository.position;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * description: 岗位异动详情查询操作
 */
public class PositionChangeDetailRepository {


    private PositionChangeDetailRepository() {
    }

    private static class PositionChangeDetailRepositoryInstance {
        private static PositionChangeDetailRepository INSTANCE = new PositionChangeDetailRepository();
    }

    public static PositionChangeDetailRepository getInstance() {
        return PositionChangeDetailRepository.PositionChangeDetailRepositoryInstance.INSTANCE;
    }
    /**
     * 根据岗位ID获取岗位异动记录基本数据
     */
    public DynamicObject[] getBaseInfoByPositionIds(List<Long> positionIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_chgrecord");
        // The filter is on the position reference, so several records per position can come back.
        QFilter idFilter=new QFilter("position", "in", positionIds);
        String selectProps="id,position";
        return serviceHelper.query(selectProps,new QFilter[]{idFilter});
    }

    /**
     * 根据批次号获取详情
     */
    public DynamicObject[] getInfoByBatchNumber(long batchNumber) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_chgrecord");
        QFilter idFilter=new QFilter("initbatch", "=", batchNumber);
        // Selecting evententry.detailentry brings the nested event and detail entries along with
        // each record.
        String selectProps="id,evententry,evententry.detailentry";
        return serviceHelper.query(selectProps,new QFilter[]{idFilter});
    }

    /**
     * 根据事件分录Id获取事件详情
     */
    public DynamicObject getEventInfoByEntryId(Object entryId) {
        HRBaseServiceHelper serviceHelper= new HRBaseServiceHelper("hbpm_chgrecordevt");
        QFilter idFilter=new QFilter("id", "=", entryId);
        String selectProps="id,targetposition,hisposition,changedate";
        // Uses queryOne, so a single event is expected for the given entry id.
        return serviceHelper.queryOne(selectProps,idFilter);
    }
    /**
     * 获取所有事件详情
     */
    public DynamicObject[] getAllEventInfo() {
        HRBaseServiceHelper serviceHelper= new HRBaseServiceHelper("hbpm_chgrecordevt");
        String selectProps="id,targetposition,hisposition,changedate,event";
        // The condition id != 0 matches every saved row, so the whole event table is read and the
        // result grows with the table.
        QFilter idFilter=new QFilter("id", "!=", 0);
        return serviceHelper.query(selectProps,new QFilter[]{idFilter});
    }

    /**
     * 根据id获取详情
     */
    public DynamicObject[] getDetailInfoByIds(List<Long> ids) {
        HRBaseServiceHelper serviceHelper= new HRBaseServiceHelper("hbpm_chgrecorddetail");
        QFilter idFilter=new QFilter("id", "in", ids);
        // Only the listed change properties are loaded, the before and after values among them.
        String selectProps="id,changentity,propkey,beforevalue,aftervalue,changeoperate,proptype,basedatapropcode";
        return serviceHelper.query(selectProps,new QFilter[]{idFilter});
    }

    /**
     * 根据id删除岗位异动记录
     */
    public int deleteChgRecordByIds(List<Long> ids) {
        HRBaseServiceHelper serviceHelper= new HRBaseServiceHelper("hbpm_chgrecord");
        QFilter idFilter=new QFilter("id", "in", ids);
        // Returns the int reported by deleteByFilter. An id list that matches nothing deletes no
        // rows.
        return serviceHelper.deleteByFilter(new QFilter[]{idFilter});
    }

}
