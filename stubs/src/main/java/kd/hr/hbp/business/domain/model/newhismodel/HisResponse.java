// Stand-in for the platform's kd.hr.hbp.business.domain.model.newhismodel.HisResponse: the answer of a history-model call.
package kd.hr.hbp.business.domain.model.newhismodel;

public class HisResponse<T> {
    private final boolean success;
    private final String message;
    private final T data;

    public HisResponse(boolean success, String message, T data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public static <T> HisResponse<T> success(T data) {
        return new HisResponse<>(true, null, data);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
