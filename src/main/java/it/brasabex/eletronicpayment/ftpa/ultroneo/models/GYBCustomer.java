/*
 * Immutable customer record, filled in one constructor call and read through getters. Equality is
 * a case-insensitive match on eight text fields: PEC, city, country, description, address, tax
 * code, VAT number and province. The id, code, zip code, intermediary code, IPA code and
 * hasConvention play no part in it, so two records that differ only in those are equal. hashCode
 * folds the same eight fields with case-folded hashes, so equal objects hash alike and can be used
 * as keys in hash-based collections.
 */
package it.brasabex.eletronicpayment.ftpa.ultroneo.models;

public class GYBCustomer {
    private final int id;
    private final String code;
    private final String vatNumber;
    private final String taxCode;
    private final String description;
    private final String address;
    private final String city;
    private final String zipCode;
    private final String country;
    private final String pec;
    private final String intermediaryCode;
    private final String ipaCode;
    private final boolean hasConvention;
    private final String province;

    public GYBCustomer(int id, String code, String vatNumber, String taxCode, String description, String address, String city, String zipCode, String country, String pec, String intermediaryCode, String ipaCode, boolean hasConvention, String province) {
        this.id = id;
        this.code = code;
        this.vatNumber = vatNumber;
        this.taxCode = taxCode;
        this.description = description;
        this.address = address;
        this.city = city;
        this.zipCode = zipCode;
        this.country = country;
        this.pec = pec;
        this.intermediaryCode = intermediaryCode;
        this.ipaCode = ipaCode;
        this.hasConvention = hasConvention;
        this.province = province;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getVatNumber() {
        return vatNumber;
    }

    public String getTaxCode() {
        return taxCode;
    }

    public String getDescription() {
        return description;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCountry() {
        return country;
    }

    public String getPec() {
        return pec;
    }

    public String getIntermediaryCode() {
        return intermediaryCode;
    }

    public String getIpaCode() {
        return ipaCode;
    }

    public boolean isHasConvention() {
        return hasConvention;
    }

    public String getProvince() {
        return province;
    }

    @Override
    public boolean equals(Object obj) {
        // Null and any object that fails the instanceof test are unequal. Subclass instances pass
        // the test.
        if (!(obj instanceof GYBCustomer))
            return false;
        // A null in a compared field matches only a null in the other object's field.
        return
                sameIgnoreCase(this.getPec(), ((GYBCustomer) obj).getPec()) &&
                        sameIgnoreCase(this.getCity(), ((GYBCustomer) obj).getCity()) &&
                        sameIgnoreCase(this.getCountry(), ((GYBCustomer) obj).getCountry()) &&
                        sameIgnoreCase(this.getDescription(), ((GYBCustomer) obj).getDescription()) &&
                        sameIgnoreCase(this.getAddress(), ((GYBCustomer) obj).getAddress()) &&
                        sameIgnoreCase(this.getTaxCode(), ((GYBCustomer) obj).getTaxCode()) &&
                        sameIgnoreCase(this.getVatNumber(), ((GYBCustomer) obj).getVatNumber()) &&
                        sameIgnoreCase(this.getProvince(), ((GYBCustomer) obj).getProvince())
                ;
    }

    @Override
    public int hashCode() {
        // Order-dependent fold with base 31 over the same eight fields that equals compares. A
        // null field adds 0, so a customer with all eight fields null hashes to 0.
        int h = 0;
        for (String s : new String[]{pec, city, country, description, address, taxCode, vatNumber, province})
            h = 31 * h + hashIgnoreCase(s);
        return h;
    }

    /**
     * Null-safe, case-insensitive match: two nulls match, and a single null never matches.
     */
    private static boolean sameIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * Null hashes to 0, the same value its use in the hashCode fold assumes.
     */
    private static int hashIgnoreCase(String s) {
        if (s == null)
            return 0;
        int h = 0;
        // Each code point goes to upper case and then to lower case, so 'A' and 'a' both add 97.
        // For example, "Ab" and "aB" both give 31*97 + 98 = 3105.
        for (int cp : s.codePoints().toArray())
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
        return h;
    }
}
