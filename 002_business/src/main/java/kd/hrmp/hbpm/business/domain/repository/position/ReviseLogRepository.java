/*
 * Loads revise log records from hbpm_reviselog, either one record by id or many records by an id
 * list. Each record comes with its entry rows, which hold a revised field name and its before and
 * after values. Both methods build a fresh helper on every call and keep no state, so the one
 * shared instance can be used from anywhere.
 */
package kd.hrmp.hbpm.business.domain.repository.position;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ReviseLogRepository {

    /**
     * The holder class is initialized by the JVM only when getInstance first touches it, which
     * creates the instance lazily without explicit locking.
     */
    private static class ReviseLogRepositoryInstance {
        private static ReviseLogRepository INSTANCE = new ReviseLogRepository();
    }

    public static ReviseLogRepository getInstance() {
        return ReviseLogRepositoryInstance.INSTANCE;
    }
    
    /**
     * 查询修订记录
     * @param reviseLogId 修订记录id
     * @return 修订记录
     */
    public DynamicObject queryById(Long reviseLogId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_reviselog");
        QFilter idFilter = new QFilter("id", "=", reviseLogId);
        QFilter[] qFilters = new QFilter[]{idFilter};
        // Unlike queryByIds, this single-record read also selects creator and createtime, so only
        // records loaded here carry who made the revision and when.
        return serviceHelper.queryOne("id,positionbo,entryentity.revisefieldname,entryentity.revisebefore,entryentity.reviseafter,creator,createtime", qFilters);
    }

    /**
     * 批量查询修订记录
     * @param reviseLogIds 修订记录id
     * @return 修订记录
     */
    public DynamicObject[] queryByIds(List<Long> reviseLogIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_reviselog");
        // This is an in filter over the whole list, so ids that match no record are simply missing
        // from the result.
        QFilter idFilter = new QFilter("id", "in", reviseLogIds);
        QFilter[] qFilters = new QFilter[]{idFilter};
        return serviceHelper.query("id,positionbo,entryentity.revisefieldname,entryentity.revisebefore,entryentity.reviseafter", qFilters);
    }

}
