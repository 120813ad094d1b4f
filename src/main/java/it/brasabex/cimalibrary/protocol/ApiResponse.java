package it.brasabex.cimalibrary.protocol;

/**
 * HTTP status code of a call and the data parsed from its body.
 *
 * @param <T> type of the data
 */
public class ApiResponse<T> {

    private int statusCode;
    private final T data;

    public ApiResponse(int statusCode, T data) {
        this.statusCode = statusCode;
        this.data = data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public T getData() {
        return data;
    }
}
