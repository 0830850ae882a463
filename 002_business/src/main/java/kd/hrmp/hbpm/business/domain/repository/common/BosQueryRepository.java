/*
 * Singleton repository that looks up a schedule ("sch_schedule") by its number and returns the
 * first matching object, or null if none matches.
 */
package kd.hrmp.hbpm.business.domain.repository.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * @description 基础数据仓库
 */
public class BosQueryRepository {


    /**
     * The private constructor and the nested holder class make getInstance the only way to get the
     * instance, created on first use.
     */
    private BosQueryRepository() {}

    private static class BosQueryRepositoryInstance{
        private static BosQueryRepository INSTANCE = new BosQueryRepository();
    }
    public static BosQueryRepository getInstance() {
        return BosQueryRepositoryInstance.INSTANCE;
    }

    /**
     * 根据编码来获取班次的动态对象
     * @param number 班次编码
     * @return 动态对象
     */
    public DynamicObject loadOneScheduleDynByNumber(String number){
        // Loads only id, number and the entry field jobnumber, so other properties are absent on
        // the returned object.
        DynamicObject[] scheduleLArr = BusinessDataServiceHelper.load("sch_schedule", "id,number,entryentity.jobnumber", new QFilter[]{new QFilter("number", "=",number)});
        // If several schedules share the number, only the first loaded one is returned. If none
        // match, the method returns null rather than an empty object.
        if (scheduleLArr != null && scheduleLArr.length > 0) {
            return scheduleLArr[0];
        }
        return null;
    }

}
