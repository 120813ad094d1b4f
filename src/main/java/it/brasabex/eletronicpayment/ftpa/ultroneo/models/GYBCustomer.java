package it.brasabex.eletronicpayment.ftpa.ultroneo.models;

/**
 * Immutable customer record; every field is set once in the constructor.
 */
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

    /**
     * Two customers are equal when these eight text fields match, ignoring case. The id, code, zip
     * code, intermediary code, IPA code and convention flag are not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof GYBCustomer))
            return false;
        // Each getter result is dereferenced, so a null in any compared field of this object
        // throws NullPointerException. A null in the other object's field just makes the result
        // false.
        return
                this.getPec().equalsIgnoreCase(((GYBCustomer) obj).getPec()) &&
                        this.getCity().equalsIgnoreCase(((GYBCustomer) obj).getCity()) &&
                        this.getCountry().equalsIgnoreCase(((GYBCustomer) obj).getCountry()) &&
                        this.getDescription().equalsIgnoreCase(((GYBCustomer) obj).getDescription()) &&
                        this.getAddress().equalsIgnoreCase(((GYBCustomer) obj).getAddress()) &&
                        this.getTaxCode().equalsIgnoreCase(((GYBCustomer) obj).getTaxCode()) &&
                        this.getVatNumber().equalsIgnoreCase(((GYBCustomer) obj).getVatNumber()) &&
                        this.getProvince().equalsIgnoreCase(((GYBCustomer) obj).getProvince())
                ;
    }
}
