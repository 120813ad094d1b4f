/*
 * Response marking a failed command, reusing DefaultResponse's errorDescription and exception
 * fields and printing them wrapped under the key CommandFailedResponse. Unlike its parent's text
 * form, the output leaves out message, and neither equality nor hashing looks at it.
 */
package it.brasabex.cimalibrary.model.response;

import java.util.Objects;

import org.json.JSONObject;

public class CommandFailedResponse extends DefaultResponse {

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is compared exactly, so a CommandFailedResponse never equals a plain
        // DefaultResponse holding the same fields.
        if (o == null || getClass() != o.getClass()) return false;
        CommandFailedResponse commandFailedResponse = (CommandFailedResponse) o;
        return Objects.equals(this.errorDescription, commandFailedResponse.errorDescription) &&
                Objects.equals(this.exception, commandFailedResponse.exception);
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
            data.put("exception", this.exception);
            data.put("errorDescription", this.errorDescription);
            object.put("CommandFailedResponse", data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return object.toString();
    }
}
