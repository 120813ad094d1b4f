/*
 * Immutable country entry with a numeric id, a description and an ISO2 code.
 */
package it.brasabex.mobipos.models;

public class Country {
    private final int id;
    private final String description, iso2;

    public Country(int id, String description, String iso2) {
        this.id = id;
        this.description = description;
        this.iso2 = iso2;
    }

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getIso2() {
        return iso2;
    }

    /**
     * Builds a new instance with id 109 on every call. equals is not overridden, so two results
     * are never equal to each other.
     */
    public static Country getItaly() {
        return new Country(109, "Italy", "IT");
    }
}
