/*
 * Writes a revise log ("hbpm_reviselog") for a position change, but only when the change scene is
 * the revise scene. saveReviseLog copies the change metadata from the ChangeDetailEntity into a
 * new header. It then compares the after data with the before data and adds one entry row for each
 * property that differs, skipping the excluded properties. The record is saved only if at least
 * one row was added. getReviseVersionEntry reads a saved log back by its id.
 */
package kd.hrmp.hbpm.business.domain.service.impl.position;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hbpm.business.domain.service.position.IReviseLogService;
import kd.hrmp.hbpm.business.utils.DynamicConvertUtils;
import kd.hrmp.hbpm.business.utils.model.ChangeDetailEntity;
import kd.hrmp.hbpm.common.constants.ChangeEventConstants;

public class ReviseLogServiceImpl implements IReviseLogService {
    /**
     * Resolved once per service instance and reused as the type of every new log header.
     */
    private MainEntityType dataEntityReviseLog = MetadataServiceHelper.getDataEntityType("hbpm_reviselog");

    /**
     * Passed to DynamicConvertUtils so that id, version, audit and change-bookkeeping properties
     * never produce entry rows.
     */
    private List<String> EXCLUDEPROPS = Arrays.asList("id", "multilanguagetext", "createtime", "modifytime", "masterid","bred","bsed","bsled","hisversion","sourcevid",
        "person","initdatasource","initstatus","initbatch","iscurrentversion","changebsed","bred","brled","brfd","ismodify","changetype","changeexplain","changeoperate","changescene",
        "changedesc","disabler","disabledate","datastatus","enabler","enabledate","modifier","creator");

    @Override
    public DynamicObject saveReviseLog(ChangeDetailEntity changeDetail) {
        //只记录修订场景的修订版本日志
        if (changeDetail.getChangeSceneId().longValue() == ChangeEventConstants.SCENE_REVISE) {
            // A revise change that has no after data yields no log.
            if (changeDetail.getAfter() == null)
                return null;
            DynamicObject reviseLogDyn = new DynamicObject(dataEntityReviseLog);
            reviseLogDyn.set("positionbo", changeDetail.getAfter().getLong("boid"));
            reviseLogDyn.set("changetype",changeDetail.getChangeTypeId());
            reviseLogDyn.set("changescene",changeDetail.getChangeSceneId());
            reviseLogDyn.set("changeoperate",changeDetail.getChangeOperateId());
            reviseLogDyn.set("revisereason",changeDetail.getChangeReasonId());
            reviseLogDyn.set("reviseexplain",changeDetail.getChangeExplain());
            reviseLogDyn.set("org",changeDetail.getAfter().getLong("org.id"));
            reviseLogDyn.set("createtime",changeDetail.getOperateTime());
            reviseLogDyn.set("creator",changeDetail.getModifier());
            reviseLogDyn.set("modifytime",changeDetail.getOperateTime());
            reviseLogDyn.set("modifier",changeDetail.getModifier());

            // Rows are added to the header's own collection, so the single save below persists
            // them together with the header.
            DynamicObjectCollection entryentity = reviseLogDyn.getDynamicObjectCollection("entryentity");
            DynamicObject afterData = changeDetail.getAfter();
            DynamicObject beforeData = changeDetail.getBefore();

            DynamicConvertUtils dynamicCompareUtils = new DynamicConvertUtils(EXCLUDEPROPS);
            // The argument order is after first, then before; each result exposes the two values
            // separately.
            List<DynamicConvertUtils.CompareResult> compareResults = dynamicCompareUtils.compareAndGetAllDiffCol(afterData, beforeData);
            if (compareResults != null && compareResults.size() > 0) {
                for (DynamicConvertUtils.CompareResult compareResult : compareResults){
                    if(compareResult.isSame()) {
                        continue;
                    }
                    DynamicObject reviseLogDetail = new DynamicObject(entryentity.getDynamicObjectType());
                    reviseLogDetail.set("revisefieldname",compareResult.getPropKey());
                    // Both compared values go through Long.parseLong, so each must be a decimal
                    // integer string; a null or non-numeric value throws NumberFormatException
                    // before anything is saved.
                    reviseLogDetail.set("revisebefore",Long.parseLong(compareResult.getBeforeValue()));
                    reviseLogDetail.set("reviseafter",Long.parseLong(compareResult.getAfterValue()));
                    entryentity.add(reviseLogDetail);
                }
            }

            // When no property differs, nothing is persisted. Callers then get null, the same
            // result as for a non-revise scene.
            if (CollectionUtils.isEmpty(entryentity))
                return null;

            SaveServiceHelper.save(new DynamicObject[]{reviseLogDyn});

            return reviseLogDyn;
        }
        return null;
    }

    @Override
    public DynamicObject getReviseVersionEntry(long id) {
        // Loads by primary key and returns only the first entry row, even when the log holds
        // several changed fields; it returns null when the log is absent or has no rows.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hbpm_reviselog");
        QFilter qFilter = new QFilter("id","=",id);
        DynamicObject log = hrBaseServiceHelper.loadDynamicObject(qFilter);
        if (log != null){
            DynamicObjectCollection entryentity = log.getDynamicObjectCollection("entryentity");
            if (!CollectionUtils.isEmpty(entryentity)){
                return entryentity.get(0);
            }
        }
        return null;
    }
}
