// Stand-in for the platform's kd.bos.form.field.BasedataEdit: a reference-field editor; takes picker listeners (no picker opens here).
package kd.bos.form.field;

import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit {

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
    }
}
