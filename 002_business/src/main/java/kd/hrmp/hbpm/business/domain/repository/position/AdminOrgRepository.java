/*
 * Singleton repository that maps administrative organisation numbers to ids, reading only
 * current-version rows of "haos_adminorgdetail" through one static helper shared by all calls.
 */
package kd.hrmp.hbpm.business.domain.repository.position;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @description 组织
 */
public class AdminOrgRepository {

    /**
     * One helper bound to the entity is created when the class loads and is reused by every query.
     */
    private static final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
    private static class Instance {
        private static AdminOrgRepository INSTANCE = new AdminOrgRepository();
    }
    public static AdminOrgRepository getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * 根据组织编号查询组织ID
     * @param adminNumber 组织编号
     */
    public DynamicObject[] queryOrgId(Set<String> adminNumber) {
        QFilter numberQFilter = new QFilter("number", "in", adminNumber);
        // The current-version filter keeps historical versions out, so each number should yield at
        // most its current row.
        QFilter isCurrentVersion = new QFilter("iscurrentversion", "=", "1");
        // Returns id, number and org.id, letting callers pair each number with its ids.
        return serviceHelper.query("id,number,org.id", new QFilter[]{numberQFilter,isCurrentVersion});
    }

}
