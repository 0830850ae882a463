/*
 * Reads and updates position template type records through one static helper on
 * hbpm_positiontpltype. It mostly mirrors PositionTplRepository: name lookups, an enabled-name
 * duplicate check, rows with no org, and a write-back. Two methods return a DataSet rather than
 * objects: one lists all types by number, and one fetches the highest index.
 */
package kd.hrmp.hbpm.business.domain.repository.position;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * description: 岗位模板类型Repositroy
 **/
public class PositionTplTypeRepository {

    private static final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_positiontpltype");

    public static PositionTplTypeRepository getInstance() {
        // The holder class is declared further down. Its instance is created on the first call
        // here.
        return PosttplTypeRepostioryInstance.INSTANCE;
    }



    /**
     * 根据ID查询岗位类型名称
     */
    public DynamicObject[] queryPostplTypeNameById(List<Long> ids) {

        QFilter idFilter=new QFilter("id", "in", ids);
        return serviceHelper.query("name",new QFilter[]{idFilter});
    }
    /**
     * 根据名称查启用的岗位模板类型，排除指定ID
     */
    public DynamicObject[] queryEnablePostplTypeByNameList(List<String> nameList,List<String> idList) {
        QFilter enalbe=new QFilter("enable", "=", "1");
        QFilter nameFilter=new QFilter("name", "in",nameList);
        QFilter idListFilter=new QFilter("id", "not in",idList);
        // Names are matched only among enabled types, and ids in idList are left out of the match.
        return serviceHelper.query("name,enable",new QFilter[]{enalbe.and(nameFilter).and(idListFilter)});
    }


    /**
     * 查岗位模板类型（中的id,name  number 正序）
     */
    public DataSet queryAllIdNameByNumberAsc() {
        // No filter is given, so every type is returned as id and name, sorted by number
        // ascending.
        return serviceHelper.queryDataSet("PosttplTypeRepostiory.queryAllIdNameByNumberAsc",
                "id,name",
                "number asc");
    }

    /**
     * 查岗位模板类型（中的index  index降序）
     */
    public DataSet queryOneIndexByIndexDesc() {
        // Only positive index values qualify. Sorted descending with a limit of 1, the DataSet
        // holds the largest index: indexes 2, 5 and 9 give 9. It is empty if no index is positive.
        QFilter qFilter = new QFilter("index", ">", 0);
        QFilter[] qFilters=new QFilter[]{qFilter};
        return serviceHelper.queryDataSet("PosttplTypeRepostiory.queryAllIdNameByNumberAsc",
                "index",
                qFilters,
                "index desc", 1);
    }
    /**
     * 名称重复
     */
    public boolean isExistEnableName(DynamicObject data) {
        String id = data.getString("id");
        QFilter enalbeFilter = new QFilter("enable", "=", "1");
        QFilter nameFilter = new QFilter("name", "=", data.getString("name"));
        QFilter filter = enalbeFilter.and(nameFilter);
        // Same rule as the template check: an id that is empty or "0" means an unsaved object, so
        // no row is excluded.
        if (!HRStringUtils.isEmpty(id) && !HRStringUtils.equals("0",id)) {
            filter = new QFilter("id", "!=", data.getPkValue()).and(filter);
        }

        return serviceHelper.isExists(filter);
    }

    /**
     * 模板类型表所有数据的指定字段
     */
    public DynamicObject[] getAllDyn(String selectFields) {
        // The constant condition 1 = 1 matches every row, so the caller's select fields are read
        // for the whole table.
        QFilter alwaysEqualsFilter = new QFilter("1", "=", 1);
        return serviceHelper.query(selectFields, new QFilter[]{alwaysEqualsFilter});
    }

    private static class PosttplTypeRepostioryInstance {
        private static PositionTplTypeRepository INSTANCE = new PositionTplTypeRepository();
    }


    /**
     * 查询未设置组织的现有数据
     */
    public DynamicObject[] queryUpgradeData() {
        // A null org and an org id of 0 both count as not set. Only the listed org and control
        // fields are loaded.
        QFilter qFilter=new QFilter("org", "=", null);
        QFilter orgQfilter=new QFilter("org", "=", 0L);
        qFilter.or(orgQfilter);
        return  serviceHelper.query("org,createorg,useorg,ctrlstrategy,status",new QFilter[]{qFilter});
    }

    public void updateTplType(DynamicObject[] tplTypes) {
        serviceHelper.update(tplTypes);
    }
}
