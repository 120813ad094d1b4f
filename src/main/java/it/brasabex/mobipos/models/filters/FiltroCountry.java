/*
 * Immutable pair of a country id and its two-letter ISO code.
 */
package it.brasabex.mobipos.models.filters;

public class FiltroCountry {

    private final int countryId;
    private final String iso2;

    public FiltroCountry(int id, String iso2) {
        this.countryId = id;
        this.iso2 = iso2;
    }

    public int getCountryId() {
        return countryId;
    }

    public String getIso2() {
        return iso2;
    }

    
}
