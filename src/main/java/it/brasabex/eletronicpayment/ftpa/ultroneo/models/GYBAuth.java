/*
 * Immutable holder for a refresh token and an auth token, fixed at construction and readable only
 * through getters.
 */
package it.brasabex.eletronicpayment.ftpa.ultroneo.models;

public class GYBAuth {
    private final String refreshToken;
    private final String authToken;

    /**
     * The refresh token comes first, then the auth token; both are Strings, so swapped arguments
     * still compile.
     */
    public GYBAuth(String refreshToken, String authToken) {
        this.refreshToken = refreshToken;
        this.authToken = authToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getAuthToken() {
        return authToken;
    }
}
