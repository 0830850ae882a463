// Stand-in for the platform's kd.bos.entity.operate.result.OperateErrorInfo: an error an operation or validator reports for one object.
package kd.bos.entity.operate.result;

public class OperateErrorInfo implements IOperateInfo {
    private final Object pkValue;
    private final String message;
    private final String title;

    public OperateErrorInfo(Object pkValue, String title, String message) {
        this.pkValue = pkValue;
        this.title = title;
        this.message = message;
    }

    /** The primary key (Long) of the object the error is about. */
    @Override
    public Object getPkValue() {
        return pkValue;
    }

    @Override
    public String getMessage() {
        return message;
    }

    /** Where the error came from: the validator class or the operation key. */
    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return message;
    }
}
