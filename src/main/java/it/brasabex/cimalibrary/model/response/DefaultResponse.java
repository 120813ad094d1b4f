/*
 * Base response carrying an error code, an exception text and a message, all null until set. The
 * fields are protected so subclasses fill them while parsing, and callers may also set them
 * through the chained builder methods or plain setters. toString wraps the three values in a JSON
 * object under the key DefaultResponse.
 */
package it.brasabex.cimalibrary.model.response;

import it.brasabex.cimalibrary.evalue.ErrorCode;

import java.util.Objects;

import org.json.JSONObject;

public class DefaultResponse{

    protected ErrorCode errorDescription = null;
    protected String exception = null;

    protected String message = null;

    /**
     * Returns this typed as DefaultResponse, so chaining on a subclass loses the subclass type
     * unless the result is cast back.
     */
    public DefaultResponse errorDescription(ErrorCode errorDescription) {
        this.errorDescription = errorDescription;
        return this;
    }

    public DefaultResponse message(String message) {
        this.message = message;
        return this;
    }

    public ErrorCode getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(ErrorCode errorDescription) {
        this.errorDescription = errorDescription;
    }

    public DefaultResponse exception(String exception) {
        this.exception = exception;
        return this;
    }


    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    /**
     * message is left out, so two responses that differ only in message are equal and share a hash
     * code.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DefaultResponse defaultResponse = (DefaultResponse) o;
        return Objects.equals(this.errorDescription, defaultResponse.errorDescription) &&
                Objects.equals(this.exception, defaultResponse.exception);
    }

    @Override
    public int hashCode() {
        return Objects.hash(errorDescription, exception);
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            // org.json drops a key whose value is null, so a fresh instance prints as
            // {"DefaultResponse":{}}.
            data.put("message", this.message);
            data.put("exception", this.exception);
            data.put("errorDescription", this.errorDescription);
            object.put("DefaultResponse", data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return object.toString();
    }
}
