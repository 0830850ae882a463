/*
 * Field keys for standard positions. JOB_ID_COL is the underscore form of job.id used in published
 * messages, and POSITION_TYPE_JOB is the boxed position-type code 1001.
 */
package kd.hrmp.hbpm.common.constants;

/**
 * <p>@描述：岗位常量类</p>
 */
public interface StandardPositionConstants {
    String LOW_JOB_LEVEL = "lowjoblevel";
    String HIGH_JOB_LEVEL = "highjoblevel";
    String LOW_JOB_GRADE = "lowjobgrade";
    String HIGN_JOB_GRADE = "highjobgrade";
    String CREATEMODE = "createmode";
    String JOB_SCM = "jobscm";
    String JOB = "job";
    String POSITION_TYPE = "positiontype";
    String ORGDESIGNBU = "orgdesignbu";
    String DESCRIPTION = "description";
    String JOB_ID = "job.id";
    
    /** 下面字段用于发布消息*/
    String JOB_ID_COL = "job_id";
    
    Long POSITION_TYPE_JOB = 1001L; // 岗位类型为职位

    String LONGNUMBER="longnumber";
    
}
