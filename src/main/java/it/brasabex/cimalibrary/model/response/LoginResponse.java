package it.brasabex.cimalibrary.model.response;

import java.util.Objects;

import org.json.JSONObject;

/**
 * Holds the bearer token returned by the login.
 */
public class LoginResponse extends DefaultResponse {

    private final String token;

    public LoginResponse(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LoginResponse that = (LoginResponse) o;
        return Objects.equals(token, that.token);
    }

    @Override
    public int hashCode() {
        return Objects.hash(token);
    }

    @Override
    public String toString() {
        JSONObject o = new JSONObject();
        try {
            JSONObject object = new JSONObject();
            object.put("token", this.token);
            o.put("LoginResponse", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o.toString();
    }
}
