/*
 * Entity identifiers for the job scheme, job, job level scheme and job grade scheme objects.
 */
package kd.hrmp.hbpm.common.constants;

public interface PositionEntityConstants {
    /*岗位族*/
    public static final String JOB_SCM = "hbjm_jobscmhr";
    public static final String JOB = "hbjm_jobhr";
    public static final String JOB_LEVEL_SCM = "hbjm_joblevelscmhr";
    public static final String JOB_GRADE_SCM = "hbjm_jobgradescmhr";
}
