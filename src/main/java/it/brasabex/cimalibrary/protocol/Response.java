/*
 * Wraps one device reply given as a JSON object, taking its integer status from the "response"
 * field and its payload text from the "data" field.
 */
package it.brasabex.cimalibrary.protocol;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class Response {
    private final int code;
    private final String message;
    private final String body;

    /**
     * Both fields are required, and org.json throws when either one is missing; message is always
     * empty.
     */
    public Response(JSONObject item) throws Exception {
        this.code = item.getInt(DefinationProtocol.RESPONSE_RESULT);
        this.body = item.getString(DefinationProtocol.RESPONSE_DATA);
        this.message = "";

    }

    public boolean isSuccessful() {
        return  code == HttpsURLConnection.HTTP_OK || code == HttpsURLConnection.HTTP_NO_CONTENT;
    }

    public String body(){
        return body;
    }

    public String message(){
        return message;
    }

    public int code(){
        return code;
    }
}
