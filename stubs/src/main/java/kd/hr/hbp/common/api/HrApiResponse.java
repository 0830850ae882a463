// Stand-in for the platform's kd.hr.hbp.common.api.HrApiResponse: the answer of an HR platform API call.
package kd.hr.hbp.common.api;

public class HrApiResponse<T> {
    private final boolean success;
    private final String message;
    private final T data;

    public HrApiResponse(boolean success, String message, T data) {
        this.success = success;
        this.message = message;
        this.data = data;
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
