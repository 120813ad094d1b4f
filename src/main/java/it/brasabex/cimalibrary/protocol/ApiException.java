/*
 * Checked exception for failed API calls that can carry a numeric code and the raw response body
 * alongside the message and cause. The constructors chain, so each one sets only the values it
 * receives.
 */
package it.brasabex.cimalibrary.protocol;

import java.util.List;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class ApiException extends Exception {
    /**
     * Stays 0 when a constructor without a code is used.
     */
    private int code = 0;
    /**
     * Stays null unless a constructor that takes a response body is used.
     */
    private String responseBody = null;

    public ApiException() {
        //Do nothing
    }

    public ApiException(String message) {
        super(message);
    }

    public ApiException(Throwable throwable) {
        super(throwable);
    }

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ApiException(String message, Throwable throwable, int code, String responseBody) {
        super(message, throwable);
        this.code = code;
        this.responseBody = responseBody;
    }

    public ApiException(String message, int code, String responseBody) {
        this(message, null, code, responseBody);
    }

    public ApiException(String message, Throwable throwable, int code) {
        this(message, throwable, code, null);
    }

    public ApiException(int code, String message, Map<String, List<String>> responseHeaders, String responseBody) {
        this(code, message);
        this.responseBody = responseBody;
    }

    public int getCode() {
        return code;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
