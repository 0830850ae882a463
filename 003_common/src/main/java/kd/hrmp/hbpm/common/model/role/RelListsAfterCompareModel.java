package kd.hrmp.hbpm.common.model.role;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @desc 相对于数据库信息 差异的模型
 */
public class RelListsAfterCompareModel {

    /**
     * Lists start empty and are never null; the getters return these live lists, so callers may
     * also append directly.
     */
    private List<DynamicObject> newReportList = new ArrayList<>();
    private List<DynamicObject> deleteReportList = new ArrayList<>();
    private List<DynamicObject> changeReportList = new ArrayList<>();

    public List<DynamicObject> getNewReportList() {
        return newReportList;
    }

    public List<DynamicObject> getDeleteReportList() {
        return deleteReportList;
    }

    public List<DynamicObject> getChangeReportList() {
        return changeReportList;
    }

    /**
     * No null or duplicate check; the same object can land in several lists.
     */
    public void addNewReportingRel(DynamicObject reportingRelModel) {
        newReportList.add(reportingRelModel);
    }

    public void addDeleteReportingRel(DynamicObject reportingRelModel) {
        deleteReportList.add(reportingRelModel);
    }

    public void addChangeReportingRel(DynamicObject reportingRelModel) {
        changeReportList.add(reportingRelModel);
    }

    /**
     * A null collection makes addAll throw NullPointerException.
     */
    public void addAllNewReportingRel(Collection<DynamicObject> reportingRelModels) {
        newReportList.addAll(reportingRelModels);
    }

    public void addAllDeleteReportingRel(Collection<DynamicObject> reportingRelModels) {
        deleteReportList.addAll(reportingRelModels);
    }

    public void addAllChangeReportingRel(Collection<DynamicObject> reportingRelModels) {
        changeReportList.addAll(reportingRelModels);
    }
}
