// Stand-in for the platform's kd.bos.form.OpenStyle: how a form opens; takes a show type (no form opens here).
package kd.bos.form;

public class OpenStyle {

    public void setShowType(ShowType showType) {
    }
}
