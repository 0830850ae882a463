// Stand-in for the platform's kd.bos.list.ListShowParameter: parameters of a list form (filter, caption); keeps what is set on it.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {

    private final ListFilterParameter listFilterParameter = new ListFilterParameter();
    private String caption;

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    /** The show parameter itself (custom parameters set through it land on this list parameter). */
    public FormShowParameter getShowParameter() {
        return this;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
