/*
 * Reads versions of project-role detail records ("hbpm_projectrolesdetail") through one service
 * helper held by a singleton. One query returns the versions whose ids are in a set. The other
 * picks a single version by business object id, current-version flag and an effective date that
 * lies between the start and end dates.
 */
package kd.hrmp.hbpm.business.domain.repository.projectrole;

import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ProjectRoleRepository {

    /**
     * The holder class defers creating the instance until getInstance is first called, and JVM
     * class initialisation builds it only once.
     */
    private static class ProjectRoleInstance {
        private static ProjectRoleRepository INSTANCE = new ProjectRoleRepository();
    }

    public static ProjectRoleRepository getInstance(){
        return ProjectRoleInstance.INSTANCE;
    }

    private HRBaseServiceHelper proRoleServiceHelper = new HRBaseServiceHelper("hbpm_projectrolesdetail");

    public DynamicObject[] getProRoleVersionInfoByVidSet(String selectProperties, Set<Long> idSet) {
        QFilter idFilter = new QFilter("id", "in", idSet);
        return proRoleServiceHelper.query(selectProperties,new QFilter[]{idFilter});
    }

    public DynamicObject getProRoleVersionInfoByBoId(String selectProperties, Long boId, String isCurVersion, Date effDate) {
        // A null or zero boId returns null without running a query.
        if(boId == null || boId == 0){
            return null;
        }
        QFilter idFilter = new QFilter("boid", "=", boId);
        QFilter isCurVersionFilter = new QFilter("iscurrentversion", "=", isCurVersion);
        QFilter effDateFilter = new QFilter("bsed", "<=", effDate).and(new QFilter("bsled",  ">=", effDate));

        // Ordering by id descending means the highest id wins when several versions match the
        // filters.
        return proRoleServiceHelper.queryOne(selectProperties, new QFilter[]{idFilter,isCurVersionFilter,effDateFilter}," id desc");

    }
}
