/*
 * Immutable customer data for a delivery order, with a check that tells whether every field is
 * missing.
 */
package it.brasabex.mobipos.models.estore.deliverect;

import org.apache.commons.lang3.StringUtils;

public class CustomerDeliverect {
    private final String name;
    private final String companyName;
    private final String phone;
    private final String email;
    private final String note;
    /**
     * Tax id text, which takes part in the emptiness check like the other five fields.
     */
    private final String vat;
    
    
    public CustomerDeliverect(String name, String companyName, String phone, String email, String note, String vat) {
        this.name = name;
        this.companyName = companyName;
        this.phone = phone;
        this.email = email;
        this.note = note;
        this.vat = vat;
    }
    
    /**
     * True only when all six fields are null or "" according to StringUtils.isEmpty. A field
     * holding only spaces counts as present, so a customer whose name is " " is not empty.
     */
    public boolean isEmpty(){
        return StringUtils.isEmpty(name) && StringUtils.isEmpty(companyName) && StringUtils.isEmpty(phone) && StringUtils.isEmpty(email) && StringUtils.isEmpty(note) && StringUtils.isEmpty(vat);
    }

    public String getVat() {
        return vat;
    }

    public String getName() {
        return name;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getNote() {
        return note;
    }
    
    
    
}
