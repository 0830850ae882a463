/*
 * Carries one changed property of an entity: a detail id, the property key, the changed entity
 * name, and the old and new values in both stored and display form. buildBos widens a list of any
 * subclass into a plain List<ChangeDetailBo>, so callers can pass position or report relation
 * details where the base type is expected.
 */
package kd.hrmp.hbpm.business.domain.bo.position;

import java.util.ArrayList;
import java.util.List;

/**
 * 变化明细
 */
public class ChangeDetailBo {
    private Long detailId;
    private String propKey;
    private String changEntity;
    /**
     * The stored values sit next to the display strings, so a comparison can run on one pair while
     * the other pair is shown to users.
     */
    private String beforeValue;
    private String afterValue;
    private String beforeValueDisplay;
    private String afterValueDisplay;

    /**
     * Null input returns null and an empty list returns a new empty list. Otherwise the result is
     * a new list that holds the same objects in the same order; nothing is copied. For example,
     * two PositionChangeDetailBo instances give a two-element List<ChangeDetailBo> pointing at
     * those two instances. This step is needed because Java generics will not assign a
     * List<PositionChangeDetailBo> to a List<ChangeDetailBo>.
     */
    public static List<ChangeDetailBo> buildBos(List<? extends ChangeDetailBo> bos) {
        if (bos == null) {
            return null;
        }
        if (bos.size() <= 0) {
            return new ArrayList<>();
        }
        // The list is sized to the input, so adding the elements never makes it grow.
        List<ChangeDetailBo> result = new ArrayList<>(bos.size());

        for (ChangeDetailBo bo : bos) {
            result.add(bo);
        }
        return result;
    }

    public Long getDetailId() {
        return detailId;
    }

    public void setDetailId(Long detailId) {
        this.detailId = detailId;
    }

    public String getPropKey() {
        return propKey;
    }

    public void setPropKey(String propKey) {
        this.propKey = propKey;
    }

    public String getChangEntity() {
        return changEntity;
    }

    public void setChangEntity(String changEntity) {
        this.changEntity = changEntity;
    }

    public String getBeforeValue() {
        return beforeValue;
    }

    public void setBeforeValue(String beforeValue) {
        this.beforeValue = beforeValue;
    }

    public String getAfterValue() {
        return afterValue;
    }

    public void setAfterValue(String afterValue) {
        this.afterValue = afterValue;
    }

    public String getBeforeValueDisplay() {
        return beforeValueDisplay;
    }

    public void setBeforeValueDisplay(String beforeValueDisplay) {
        this.beforeValueDisplay = beforeValueDisplay;
    }

    public String getAfterValueDisplay() {
        return afterValueDisplay;
    }

    public void setAfterValueDisplay(String afterValueDisplay) {
        this.afterValueDisplay = afterValueDisplay;
    }
}
