/*
 * Carries one person's org, job, standard position, position, work role and user ids, with
 * effective and end dates, an initialisation batch number and the outcome of processing it (code,
 * message, success flag). Callers fill it through setters. The static toMap methods flatten one
 * entity or a list of them into string-keyed maps, using the column-name constants as keys so the
 * map keys stay in step with those constants.
 */
package kd.hrmp.hbpm.business.utils.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 人员数据更新实体类
 *
 */
public class PersonSourceEntity implements Serializable {

    // region fields
    private static final long serialVersionUID = 1L;

    /**
     * Column keys shared with the toMap output; renaming one changes the key that readers of the
     * map must use.
     */
    public static final String ORG_COL = "org";

    public static final String JOB_COL = "job";

    public static final String ST_POSITION_COL = "standardposition";

    public static final String DK_POSITION_COL = "position";

    public static final String USER_ID_COL = "user";

    public static final String EFFECT_COL = "effect";

    public static final String BSLED_COL = "bsled";

    public static final String WORKROLE_COL = "workrole";

    public static final String INITBATCH = "initbatch";

    private Long org;
    private Long job;
    private Long standardposition;
    private Long position;
    private Long workrole;
    private Long user;
    private Date effect;
    private Date bsled;
    /**
     * The primitive fields start at 0 and false, so an entity never marked otherwise reports
     * errorCode 0 and isSuccess false rather than null.
     */
    private long initBatch;
    private String errorMsg;
    private int errorCode;
    private boolean isSuccess;
    // endregion fields

    public PersonSourceEntity() {
    }

    // region utils
    public static List<Map<String, Object>> toMap(List<PersonSourceEntity> list) {
        // A null list yields null rather than an empty list. A null element yields a null map at
        // the same position, so result indexes match input indexes.
        if (list == null) {
            return null;
        }

        List<Map<String, Object>> result = new ArrayList<>(list.size());
        for (PersonSourceEntity source : list) {
            Map<String, Object> info = toMap(source);
            result.add(info);
        }
        return result;
    }

    public static Map<String, Object> toMap(PersonSourceEntity data) {
        if (data == null) {
            return null;
        }

        // Eleven entries are written: the eight column constants plus errorCode, errorMsg and
        // isSuccess, while initBatch is not carried into the map. Unset id and date fields still
        // appear as keys, with null values, because HashMap accepts null values.
        Map<String, Object> result = new HashMap<>(16);
        result.put(ORG_COL, data.getOrg());
        result.put(JOB_COL, data.getJob());
        result.put(ST_POSITION_COL, data.getStandardposition());
        result.put(DK_POSITION_COL, data.getPosition());
        result.put(USER_ID_COL, data.getUser());
        result.put(EFFECT_COL, data.getEffect());
        result.put(BSLED_COL, data.getBsled());
        result.put(WORKROLE_COL, data.getWorkrole());
        result.put("errorCode", data.getErrorCode());
        result.put("errorMsg", data.getErrorMsg());
        result.put("isSuccess", data.isSuccess);

        return result;
    }
    // endregion utils

    // region getter, setter
    public Long getOrg() {
        return org;
    }

    public void setOrg(Long org) {
        this.org = org;
    }

    public Long getJob() {
        return job;
    }

    public void setJob(Long job) {
        this.job = job;
    }

    public Long getStandardposition() {
        return standardposition;
    }

    public void setStandardposition(Long standardposition) {
        this.standardposition = standardposition;
    }

    public Long getPosition() {
        return position;
    }

    public void setPosition(Long position) {
        this.position = position;
    }

    public Long getWorkrole() {
        return workrole;
    }

    public void setWorkrole(Long workrole) {
        this.workrole = workrole;
    }

    public Long getUser() {
        return user;
    }

    public void setUser(Long user) {
        this.user = user;
    }

    public Date getEffect() {
        return effect;
    }

    public void setEffect(Date effect) {
        this.effect = effect;
    }

    public Date getBsled() {
        return bsled;
    }

    public void setBsled(Date bsled) {
        this.bsled = bsled;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * The property is exposed as success here, but toMap writes it under the key isSuccess.
     */
    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public long getInitBatch() {
        return initBatch;
    }

    public void setInitBatch(long initBatch) {
        this.initBatch = initBatch;
    }
    // endregion getter, setter
}
