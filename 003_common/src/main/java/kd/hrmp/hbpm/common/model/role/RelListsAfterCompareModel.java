/*
 * Collects DynamicObject rows in three buckets, new, deleted and changed, measured against what
 * the database holds. Each list starts empty, and the getters return the live lists, so rows added
 * through the add methods or through a returned list end up in the same place.
 */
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
     * None of these lists is ever null, since no setter replaces them.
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

    public void addNewReportingRel(DynamicObject reportingRel) {
        newReportList.add(reportingRel);
    }

    public void addDeleteReportingRel(DynamicObject reportingRel) {
        deleteReportList.add(reportingRel);
    }

    public void addChangeReportingRel(DynamicObject reportingRel) {
        changeReportList.add(reportingRel);
    }

    /**
     * ArrayList.addAll keeps duplicates and order, and throws NullPointerException for a null
     * collection.
     */
    public void addAllNewReportingRel(Collection<DynamicObject> reportingRels) {
        newReportList.addAll(reportingRels);
    }

    public void addAllDeleteReportingRel(Collection<DynamicObject> reportingRels) {
        deleteReportList.addAll(reportingRels);
    }

    public void addAllChangeReportingRel(Collection<DynamicObject> reportingRels) {
        changeReportList.addAll(reportingRels);
    }
}
