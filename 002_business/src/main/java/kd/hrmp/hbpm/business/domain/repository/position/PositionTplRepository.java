/*
 * Queries and updates position template records through one shared helper on hbpm_positiontpl.
 * Most lookups combine an id, name, number or org filter with enable and status conditions, and
 * the QFilter array form joins its elements with AND. getTplAllFields reads the template entity's
 * metadata rather than data; PositionTplFieldRepository uses it to limit which field records it
 * lists. queryUpgradeData finds templates whose org is empty, and update writes changed objects
 * back.
 */
package kd.hrmp.hbpm.business.domain.repository.position;

import com.google.common.base.Joiner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * description: 岗位模板Repositroy
 **/
public class PositionTplRepository {

    private static final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_positiontpl");

    public static PositionTplRepository getInstance() {
        return PositionTplRepository.PositionTplRepositoryInstance.INSTANCE;
    }

    private static class PositionTplRepositoryInstance {
        private static PositionTplRepository INSTANCE = new PositionTplRepository();
    }

    /**
     * 根据ID查询岗位模板名称
     */
    public DynamicObject[] queryPositionTplNameById(List<Long> ids) {

        QFilter idFilter=new QFilter("id", "in", ids);
        return serviceHelper.query("name",new QFilter[]{idFilter});
    }

    /**
     * 根据ID查询岗位模板信息
     */
    public DynamicObject[] queryPositionTplPosFieldById(List<Long> ids, Set<String> fields) {
        // The base fields are always selected. The set removes duplicates with the caller's
        // fields, so fields {name, org} adds only org. HashSet order is unspecified, which does
        // not matter for a comma-joined select list.
        Set<String> queryFieldList=new HashSet<>(Arrays.asList("id","name","number","enable","status"));
        queryFieldList.addAll(fields);
        String queryFields = Joiner.on(",").join(queryFieldList);
        QFilter idFilter=new QFilter("id", "in", ids);
        return serviceHelper.query(queryFields,new QFilter[]{idFilter});
    }
    /**
     * 根据名称查启用的岗位模板，排除指定ID
     */
    public DynamicObject[] queryEnablePostplTypeByNameList(List<String> nameList,List<String> idList) {
        QFilter enalbe=new QFilter("enable", "=", "1");
        QFilter nameFilter=new QFilter("name", "in",nameList);
        // Rows whose id is in idList are not counted as name matches.
        QFilter idListFilter=new QFilter("id", "not in",idList);
        return serviceHelper.query("name,enable",new QFilter[]{enalbe.and(nameFilter).and(idListFilter)});
    }
    /**
     * 根据id查名称及enable
     */
    public DynamicObject[] queryPostplNameEnableById(List<Long> ids) {
        QFilter idFilter=new QFilter("id", "in", ids);
        return serviceHelper.query("name,enable",new QFilter[]{idFilter});
    }

    /**
     * 名称重复
     */
    public boolean isExistEnableName(DynamicObject data) {
        String id = data.getString("id");
        QFilter enalbeFilter = new QFilter("enable", "=", "1");
        QFilter nameFilter = new QFilter("name", "=", data.getString("name"));
        QFilter filter = enalbeFilter.and(nameFilter);
        // An unsaved object has an empty or "0" id, so the check covers every enabled template. A
        // saved object is excluded by its primary key, so it does not count as its own duplicate.
        if (!HRStringUtils.isEmpty(id) && !HRStringUtils.equals("0",id)) {
            filter = new QFilter("id", "!=", data.getPkValue()).and(filter);
        }

        return serviceHelper.isExists(filter);
    }

    /**
     * 根据BU查信息
     */
    public DynamicObject[] queryPositionTplByBuIds(List<Long> orgIds) {
        QFilter idFilter = new QFilter("org", "in", orgIds);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        // Only enabled templates in status C are returned.
        QFilter statusFilter = new QFilter("status", "=", "C");
        return serviceHelper.query("id,enable,org", new QFilter[]{idFilter, enableFilter, statusFilter});
    }


    /**
     * 根据ID查信息
     */
    public DynamicObject[] queryPositionTplByIds(List<Long> tplIds) {
        QFilter idFilter = new QFilter("id", "in", tplIds);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter statusFilter = new QFilter("status", "=", "C");
        return serviceHelper.query("id,enable,org,ablemodifyfield,fieldrange,enable", new QFilter[]{idFilter, enableFilter, statusFilter});
    }

    /**
     * 根据ID查信息
     */
    public DynamicObject[] queryDisablePositionTplByIds(List<Long> tplIds) {
        QFilter idFilter = new QFilter("id", "in", tplIds);
        QFilter enableFilter = new QFilter("enable", "=", "0");
        // Unlike queryPositionTplByIds, status is not filtered here.
        return serviceHelper.query("id,enable,org,ablemodifyfield,fieldrange,enable", new QFilter[]{idFilter, enableFilter});
    }

    /**
     * 根据ID查信息
     */
    public DynamicObject[] queryDisablePositionTplByIds(Object[] tplIds) {
        // Same query as the List overload, for callers that hold an array of ids.
        QFilter idFilter = new QFilter("id", "in", tplIds);
        QFilter enableFilter = new QFilter("enable", "=", "0");
        return serviceHelper.query("id,enable,org,ablemodifyfield,fieldrange,enable", new QFilter[]{idFilter, enableFilter});
    }

    public void update(List<DynamicObject> tpls) {
        // The list is copied into an array for the helper's array-based update.
        serviceHelper.update(tpls.toArray(new DynamicObject[tpls.size()]));
    }

    public void update(DynamicObject[] tpls) {
        serviceHelper.update(tpls);
    }

    /**
     * 查询未设置组织的现有数据
     */
    public DynamicObject[] queryUpgradeData() {
        QFilter qFilter = new QFilter("org", "=", null);
        QFilter orgQfilter = new QFilter("org", "=", 0L);
        // Either a null org or a zero org id counts as not set.
        qFilter.or(orgQfilter);
        // loadDynamicObjectArray loads full objects rather than a select list, so the results can
        // be passed back to update.
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{qFilter});
    }

    public DynamicObject[] queryEnablePositionTplByName(List<String> tplNames) {
        QFilter qFilter = new QFilter("name", "in", tplNames);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        // The applicationscope properties bring in each template's scope entries with their
        // adminorg and containssubordinate values.
        return serviceHelper.query("id,number,org,status,issetscope,applicationscope.adminorg,applicationscope.containssubordinate", new QFilter[]{qFilter, enableFilter});
    }

    public DynamicObject[] queryEnablePositionTplByNumber(List<String> tplNumbers) {
        QFilter qFilter = new QFilter("number", "in", tplNumbers);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        return serviceHelper.query("id,number,org,status,issetscope,applicationscope.adminorg,applicationscope.containssubordinate", new QFilter[]{qFilter, enableFilter});
    }

    public Set<String> getTplAllFields() {
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType("hbpm_positiontpl");
        Map<String, EntityType> entityTypeMap = entityType.getAllEntities();

        // Only fields of the main entity are returned; entry entities under it are separate map
        // values and are left out. The keys are field names, which PositionTplFieldRepository
        // matches against field numbers.
        return entityTypeMap.get("hbpm_positiontpl").getFields().keySet();

    }
}
