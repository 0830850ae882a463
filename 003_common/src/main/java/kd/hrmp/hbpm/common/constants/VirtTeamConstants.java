/*
 * Gathers the keys that virtual-team code uses: entity fields, dotted reference paths, button and
 * checkbox identifiers, page parameters and cache keys. The interface extends TeamConstants, so
 * SEQ, SOURCE_APP, CHANGEOPER and the other team keys can be reached through it too. All the
 * fields are compile-time String constants, copied into callers at build time, so changing one
 * means rebuilding those callers.
 */
package kd.hrmp.hbpm.common.constants;

/**
 * 虚拟团队常量
 * 
 */
public interface VirtTeamConstants extends TeamConstants {

	String ENABLE = "enable";
	//成立日期
	String ESTABLISH_DATE = "establishmentdate";

	String EFFECTDATE = "effectdate";

	/**
	 * CHG_EFFECTDATE is a separate key from EFFECTDATE, so reading one never returns the other's
	 * value.
	 */
	String CHG_EFFECTDATE = "chgeffdate";

	String EXPIRYDATE = "expirydate";

	String EFFECTTIME = "effecttime";

	String EXPIRYTIME = "expirytime";

	String ISMODIFY = "ismodify";

	String MODIFYNOTES = "modifynotes";

	String DATASTATUS = "datastatus";

	String ISLASTVERSION = "islastversion";

	String PREVEFFECTDATE = "preveffectdate";

	String PREVCHANGEDESC = "prevchangedesc";

	String SOURCE_APP_HAOS = "haos";

	String BO = "bo";

	String ID = "id";

	String NAME = "name";

	String CE = "ce";

	String LME = "lme";

	String LEE = "lee";

	String VID = "vid";

	/**
	 * PKID is the camel-case pkId, unlike the lowercase field keys, so any map or parameter lookup
	 * must match that exact spelling.
	 */
	String PKID = "pkId";

	String STARTDATE = "startdate";

	String CREATOR = "creator";

	String CREATETIME = "createtime";

	String MODIFIER = "modifier";

	String MODIFYTIME = "modifytime";

	/**
	 * This is TeamConstants' CHANGEOPER key with .id appended.
	 */
	String CHANGEOPER_ID = "changeoper.id";

	String NUMBER = "number";

	String EVENT = "event";

	String STRUCT_LONG_NUMBER = "structlongnumber";

	String PARENT = "parent";

	/**
	 * ESTABLISHMENT_DATE repeats ESTABLISH_DATE's value, so either name addresses the same field.
	 */
	String ESTABLISHMENT_DATE = "establishmentdate";

	String DISBAND_DATE = "disbanddate";

	String CHANGEFIELD = "changefield";
	//改动前内容
	String BEFORECHANGEFIELD = "beforechangefield";
	//改动后内容
	String AFTERCHANGEFIELD = "afterchangefield";

	String CUSTOMNUMBER = "customnumber";

	String CUSTOMNAME = "customname";

	String CITY = "city";

	String COUNTRY = "country";

	String CUSTOMSTARTDATE = "customstartdate";

	String CHANGE_VIEW = "changeView";

	String ORGID = "orgId";

	String SOURCE_APP_ODVTA = "odvta";

	String VIRTTEAMBASE = "virtteambase";

	String VIRTTEAM = "virtteam";

	String VIRTTEAM_ID = "virtteam.id";

	String VIRTTEAM_INDEX = "virtteam.index";

	/**
	 * VIRTTEAM_ENTITYTYPE is text, not a number, so compare it with equals against String values.
	 */
	String VIRTTEAM_ENTITYTYPE = "1030";

	// 虚拟团队表 -虚拟团队角色表
	String VIRTTEAMROLES = "virtteamroles";

	// 组织相关
	// 勾选是否显示部门
	String CHK_SHOW_DEPT = "chkshowdept";
	// 勾选项是否显示停用
	String CHK_SHOW_DISABLE = "chkshowdisable";
	// 勾选项是否显示历史组织
	String CHK_SHOW_DATE = "chkshowdate";

	// 无异动保存按钮
	String DONOTHING_NEW = "donothing_new";
	// 异动保存按钮
	String DONOTHING_CHANGE = "donothing_change";
	// 变更预览按钮
	String DONOTHING_VIEWCHANGE = "donothing_viewchange";
	// 确认按钮
	String COMFIRM_DONOTHIING = "comfirm_donothing";
	// 启用
	String DONOTHING_ENABLE = "donothing_enable";
	// 废弃
	String DONOTHING_DISCARD = "donothing_discard";
	// 删除版本
	String DONOTHING_DELETE = "donothing_delete";
	// 不变更
	String DONOTHING_MODIFY = "donothing_modify";
	/** 树过滤操作 */
	String TREE_FILTER_OPERATION = "treefilteroperation";
	/** 树过滤按钮 */
	String BTN_TREE_FILTER = "btntreefilter";

	String BELONGADMINORG_ID = "belongadminorg.id";

	String BELONGADMINORG_ENABLE = "belongadminorg.enable";

	String ADMINORG_ID = "adminorg.id";

	String BELONGADMINORG = "belongadminorg";

	String STRUCT_NUMBER = "structnumber";

	/**
	 * These are the same paths as BELONGADMINORG_ID and BELONGADMINORG_ENABLE, with virtteam. in
	 * front so they start from the VIRTTEAM key.
	 */
	String VIRTTEAM_BELONGADMINORG_ID = "virtteam.belongadminorg.id";

	String VIRTTEAM_BELONGADMINORG_ENABLE = "virtteam.belongadminorg.enable";
	/**
	 * This is a four-step path: virtteam, belongadminorg, adminorgtype, then adminorgtypest.
	 */
	String VIRTTEAM_BELONGADMINORG_ADMINORGTYPE_ADMINORGTYPEST = "virtteam.belongadminorg.adminorgtype.adminorgtypest";

	/**
	 * BSED and BSLED have the same text as in ProjectRoleConstants.
	 */
	String BSED = "bsed";
	String BSLED = "bsled";
	// 集成实体的字段
	String PARENT_ID = "parent.id";
	// 页面参数
	String APP_ID = "appId";
	String APP_NUMBER = "appnumber";
	// 缓存key
	String CACHE_VIRTTEAMBASE_ID = "haos_virtteambase_virtteambaseid";
	String CACHE_VIRTTEAMROLES_ID = "haos_virtteamroles_virtteamrolesid";
	// 虚拟团队关联集成领域
	String VIRTTEAM_RELATESOURCE = "virtteam_relatesource";
	// 虚拟团队功能页面id
	String VIRTTEAM_PAGEID = "virtteam_pageid";

}
