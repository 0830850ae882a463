/*
 * Holds the keys that reporting-relationship code uses: operation tags, page identifiers, and
 * field keys with their dotted .id forms. SYSTEM_REPORT_TYPE_ID and SYSTEM_REPORT_TYPE_ID_S both
 * hold 1010, one as a long and one as a String, so callers can compare with a numeric id or a text
 * value. REPORTINGTYPE and FIELD_REPORTINGTYPE share one value.
 */
package kd.hrmp.hbpm.common.constants;

/**
 * <p>@描述：汇报关系常量</p>
 *
 */
public interface ReportRelConstants {
	
	String ENABLE_API="enable_api";
	
	String DISABLE_API="disable_api";
	
	String CHANGE_API="change_api";

	String SAVE_API="save_api";// 是在建模时，点保存按钮时，插件所用标识
	
	long SYSTEM_REPORT_TYPE_ID = 1010L;
	
	String SYSTEM_REPORT_TYPE_ID_S="1010";
	
	String SOURCETYPE = "sourcetype";
	
	String MODIFY_UNUSING = "1"; // 不可用修改
	
	String CHANGE_ENABLED = "2"; // 已生效变更
	
	String PAGE_REPORTINGRELATION = "hbpm_reportingrelation"; // 汇报关系表
	
	String PAGE_REPORTRELHIS = "hbpm_reportrelhis"; // 汇报关系历史记录表
	
	String PAGE_REPORTRELOPEVENT = "hbpm_reportrelopevent"; // 汇报关系变更记录表
	
	String ROLE = "role";

	String ROLE_ID = "role.id";
	
	String ADMINORG = "adminorg";
	
	String POSITION = "position";
	
	String PARENT = "parent";
	
	String PARENT_ID = "parent.id";
	
	String REPORTINGTYPE = "reportingtype";
	
	String REPORTINGTYPE_ID = "reportingtype.id";
	
	String REPORTTYPE = "reporttype";
	
	String ORG_ID = "org.id";
	
	String FIELD_REPORTINGTYPE = "reportingtype";


}
