/*
 * Fixed numeric IDs for team types, running from 1010 to 1040.
 */
package kd.hrmp.hbpm.common.constants.basedata;

public interface TeamTypeConstants {
    long ID_AD_ORG = 1010L;//行政组织
    long ID_PARTY_ORG = 1020L;//党组织
    long ID_UNION_ORG = 1030L;//工会组织
    long ID_1040_S= 1040L;//管理议事组织
}
