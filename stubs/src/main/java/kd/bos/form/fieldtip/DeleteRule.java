// Stand-in for the platform's kd.bos.form.fieldtip.DeleteRule: when a field tip goes away; keeps the fields it watches.
package kd.bos.form.fieldtip;

import java.util.List;

public class DeleteRule {

    private List<String> fields;

    public DeleteRule() {
    }

    public void setAction(String action) {
    }

    public List<String> getFields() {
        return fields;
    }

    public void setFields(List<String> fields) {
        this.fields = fields;
    }
}
