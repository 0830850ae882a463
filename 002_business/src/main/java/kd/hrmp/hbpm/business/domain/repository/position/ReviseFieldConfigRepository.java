/*
 * Reads the configured revise fields from hbpm_revisefieldconfig through a lazily created
 * singleton. It returns them ordered by their index field, so callers receive them in the
 * configured sequence.
 */
package kd.hrmp.hbpm.business.domain.repository.position;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ReviseFieldConfigRepository {

    private static class ReviseFieldConfigRepositoryInstance {
        private static ReviseFieldConfigRepository INSTANCE = new ReviseFieldConfigRepository();
    }

    public static ReviseFieldConfigRepository getInstance() {
        return ReviseFieldConfigRepositoryInstance.INSTANCE;
    }
    
    /**
     * 查询所有启用的修订字段配置
     * @return 修订字段配置
     */
    public DynamicObject[] queryAllField() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_revisefieldconfig");
        // Only rows whose enable field equals "1" are returned, and rows with any other enable
        // value are left out.
        QFilter enableFilter = new QFilter("enable", "=","1");
        QFilter[] qFilters = new QFilter[]{enableFilter};
        return serviceHelper.query("id,number,enable,index", qFilters, "index asc");
    }
    
}
