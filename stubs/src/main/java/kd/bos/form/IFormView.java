// Stand-in for the platform's kd.bos.form.IFormView: the view of an open form (controls, tips, shown forms).
package kd.bos.form;

public interface IFormView {

    /** The control with the key (a field editor such as BasedataEdit), or null. */
    Object getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void showFieldTip(FieldTip fieldTip);

    void showForm(FormShowParameter parameter);

    void showTipNotification(String message);

    void updateView(String key);
}
