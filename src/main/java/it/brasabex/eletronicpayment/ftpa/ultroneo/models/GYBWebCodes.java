/*
 * Immutable triple of a code, a license and a location id, all set once in the constructor and
 * exposed unchanged through getters.
 */
package it.brasabex.eletronicpayment.ftpa.ultroneo.models;

public class GYBWebCodes {
    private final String code;
    private final String license;
    private final String locationId;

    public GYBWebCodes(String code, String license, String locationId) {
        this.code = code;
        this.license = license;
        this.locationId = locationId;
    }

    public String getCode() {
        return code;
    }

    public String getLicense() {
        return license;
    }

    public String getLocationId() {
        return locationId;
    }
}
