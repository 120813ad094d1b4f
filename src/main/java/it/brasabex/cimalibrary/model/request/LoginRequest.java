package it.brasabex.cimalibrary.model.request;

import java.util.Objects;

import org.json.JSONObject;

/**
 * Request data of the login: the application id and the user. toString renders it as JSON.
 */
public class LoginRequest {

    private final String appId;
    private final String username;

    public LoginRequest(String appId, String username) {
        this.appId = appId;
        this.username = username;
    }

    public String getAppId() {
        return appId;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LoginRequest loginRequest = (LoginRequest) o;
        return Objects.equals(this.appId, loginRequest.appId) &&
                Objects.equals(this.username, loginRequest.username);
    }

    @Override
    public int hashCode() {
        return Objects.hash(appId, username);
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("appId", this.appId);
            object.put("username", this.username);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return object.toString();
    }
}
