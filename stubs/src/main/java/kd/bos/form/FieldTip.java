// Stand-in for the platform's kd.bos.form.FieldTip: a tip shown on a form field; keeps its field, text, outcome and delete rule.
package kd.bos.form;

import kd.bos.form.fieldtip.DeleteRule;

public class FieldTip {

    public enum FieldTipsLevel {
        Warning
    }

    public enum FieldTipsTypes {
        others
    }

    private String fieldKey;
    private boolean success;
    private String tip;
    private DeleteRule deleteRule;

    public FieldTip() {
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    /**
     * The level is dropped in this stub, and so is the type in setTipsType; the platform's
     * FieldTip keeps both.
     */
    public void setLevel(FieldTipsLevel level) {
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setTipsType(FieldTipsTypes tipsType) {
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public DeleteRule getDeleteRule() {
        return deleteRule;
    }

    public void setDeleteRule(DeleteRule deleteRule) {
        this.deleteRule = deleteRule;
    }
}
