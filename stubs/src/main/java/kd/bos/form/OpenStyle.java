// Stand-in for the platform's kd.bos.form.OpenStyle: how a form opens; keeps the show type set on it.
package kd.bos.form;

public class OpenStyle {

    private ShowType showType;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }
}
