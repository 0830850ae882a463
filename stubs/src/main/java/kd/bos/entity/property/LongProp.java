// Stand-in for the platform's kd.bos.entity.property.LongProp: a long field (the primary key among them).
package kd.bos.entity.property;


public class LongProp extends PKFieldProp {
    private boolean refId;

    public boolean isRefId() {
        return refId;
    }

    public void setRefId(boolean refId) {
        this.refId = refId;
    }

    @Override
    public Object getDefaultValue() {
        return 0L;
    }
}
