/*
 * Immutable delivery address split into street, number, postal code, city and an extra part, plus
 * a method that joins them into one display line.
 */
package it.brasabex.mobipos.models.estore.deliverect;

public class DeliveryInfoDeliverect {

    private final String addressStreet;
    private final String addressStreetNumber;
    private final String addressPostalCode;
    private final String addressCity;
    private final String addressExtra;
    

    public DeliveryInfoDeliverect(String addressStreet, String addressStreetNumber, String addressPostalCode, String addressCity,String addressExtra) {
        this.addressStreet = addressStreet;
        this.addressStreetNumber = addressStreetNumber;
        this.addressPostalCode = addressPostalCode;
        this.addressCity = addressCity;
        this.addressExtra = addressExtra;
        
    }

    public String getAddressStreet() {
        return addressStreet;
    }

    public String getAddressStreetNumber() {
        return addressStreetNumber;
    }

    public String getAddressPostalCode() {
        return addressPostalCode;
    }

    public String getAddressCity() {
        return addressCity;
    }
    
    /**
     * Writes the city first, then the postal code in brackets, then street and number after a
     * comma, then the extra part. For example city A, code 12345, street B, number 5 and extra C
     * give "A (12345) - B,5 C". A null part appears as "null" through String.format.
     */
    public String getAddressComplete() {
        return String.format("%s (%s) - %s,%s %s", addressCity,addressPostalCode,addressStreet,addressStreetNumber, addressExtra);
    }

    public String getAddressExtra() {
        return addressExtra;
    }
}
