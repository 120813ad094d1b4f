/*
 * Mutable bean, built with the implicit no-argument constructor, holding a country and four user
 * identifiers: code, IPA code, tax code and VAT number. Every field starts null and is set on its
 * own through its setter. The class does no validation and no cross-field checks, so any mix of
 * identifiers, including none, can be set.
 */
package it.brasabex.eletronicpayment.ftpa.ultroneo.models;

public class GYBCustomerRequest {
    private String country;
    private String userCode;
    private String userIpaCode;
    private String userTaxCode;
    private String userVatNumber;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getUserIpaCode() {
        return userIpaCode;
    }

    public void setUserIpaCode(String userIpaCode) {
        this.userIpaCode = userIpaCode;
    }

    public String getUserVatNumber() {
        return userVatNumber;
    }

    public void setUserVatNumber(String userVatNumber) {
        this.userVatNumber = userVatNumber;
    }

    public String getUserTaxCode() {
        return userTaxCode;
    }

    public void setUserTaxCode(String userTaxCode) {
        this.userTaxCode = userTaxCode;
    }
}
