/*
 * Field keys used to filter and show the position list, including dotted paths that reach fields
 * of referenced objects.
 */
package kd.hrmp.hbpm.common.constants;

public interface PositionListConstants {
    final static String POSITION_TYPE_NAME = "positiontype";

    final static String POSITION_CLASSIFY_NAME = "positionclassify";

    final static String ADMINORG_NAME = "adminorg";

    final static String GROUP_NAME = "group";

    final static String KEY_POSITION = "keyposition";

    final static String DEPUTY_TYPE_NAME = "deputytype";

    /**
     * The job sequence, family and class are read through the job reference as "job." paths.
     */
    final static String JOB_SEQ_NAME = "job.jobseq";

    final static String JOB_FAMILY_NAME = "job.jobfamily";

    final static String JOB_CLASS_NAME = "job.jobclass";

    final static String PARENT_NAME = "parent";

    final static String CHANGEDESC_NAME = "changedesc";

    final static String JOB_SCM_NAME = "jobscm";
    
    final static String JOB_NAME = "job";

    final static String JOB_GRADE_SCM_NAME = "jobgradescm";

    final static String JOB_LEVEL_SCM_NAME = "joblevelscm";

    /**
     * The same org and admin org fields reached through a positionbo or a position reference.
     */
    final static String POSITIONBO_ORG = "positionbo.org";
    final static String POSITIONBO_ADMINORG = "positionbo.adminorg";

    final static String POSITION_ADMINORG = "position.adminorg";

    final static String POSITION_ORG = "position.org";
    
}
