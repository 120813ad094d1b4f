package it.brasabex.library.network;

import org.json.JSONObject;

/**
 * Result of an HTTP call: the status code, and the body as JSON (JSON calls) or as text (XML and
 * text calls), or a message that tells what went wrong.
 */
public class HttpResponse {

    private int httpCode;
    private JSONObject jsonObject;
    private String response;
    private String message;

    public HttpResponse(int httpCode, JSONObject jsonObject) {
        this.httpCode = httpCode;
        this.jsonObject = jsonObject;
        this.response = jsonObject != null ? jsonObject.toString() : null;
    }

    public HttpResponse(int httpCode, String message) {
        this.httpCode = httpCode;
        this.message = message;
    }

    public HttpResponse(int httpCode, String response, String message) {
        this.httpCode = httpCode;
        this.response = response;
        this.message = message;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public String getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
