// Stand-in for the platform's kd.hr.hbp.business.init.InitOutParam: outcome of a data-init step per source row, and the ids it handled.
package kd.hr.hbp.business.init;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class InitOutParam {

    /** A source row saved as the object with the primary key. */
    public static final class SuccessMsg {
        private final String pkValue;
        private final String message;

        SuccessMsg(String pkValue, String message) {
            this.pkValue = pkValue;
            this.message = message;
        }

        public String getPkValue() {
            return pkValue;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Map<Long, String> errorMsgs = new LinkedHashMap<>();
    private final Map<Long, SuccessMsg> successMsgs = new LinkedHashMap<>();
    private final Set<Long> handleIdSet = new LinkedHashSet<>();

    /** Records an error for the source row; a second error for the same row is appended after ";". */
    public void addErrorMsg(Long sourceRowId, String message) {
        errorMsgs.merge(sourceRowId, message, (old, added) -> old + ";" + added);
    }

    public void addSuccessMsg(Long sourceRowId, String pkValue, String message) {
        successMsgs.put(sourceRowId, new SuccessMsg(pkValue, message));
    }

    /** The ids handled by a status change or rollback; callers add to it. */
    public Set<Long> getHandleIdSet() {
        return handleIdSet;
    }

    public Map<Long, String> getErrorMsgs() {
        return errorMsgs;
    }

    public Map<Long, SuccessMsg> getSuccessMsgs() {
        return successMsgs;
    }
}
