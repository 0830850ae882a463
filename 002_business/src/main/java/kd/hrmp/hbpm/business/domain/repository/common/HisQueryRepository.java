/*
 * Singleton repository that loads the full "hbpm_roleshisevent" records whose vid is in a given
 * set of version ids.
 */
package kd.hrmp.hbpm.business.domain.repository.common;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HisQueryRepository {

    private HisQueryRepository() {}

    private static class HisQueryRepositoryInstance{
        private static HisQueryRepository INSTANCE = new HisQueryRepository();
    }
    public static HisQueryRepository getInstance() {
        return HisQueryRepositoryInstance.INSTANCE;
    }

    /**
     * 根据版本ID查询角色事件版本信息
     * @param vIds 版本ID集合
     * @return 角色事件版本信息
     */
    public DynamicObject[] loadAllRoleHisEventInfoByVIds(Set<Long> vIds){
        // A new helper is built on every call. Nothing is cached between calls.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_roleshisevent");
        // The filter matches on vid, not on the record's own id, so several records can come back
        // for one version id.
        QFilter idFilter = new QFilter("vid", "in", vIds);
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{idFilter});
    }

}
