/*
 * Immutable courier details from a delivery order: name, surname, phone and a delivery-by text.
 * Each is set once in the constructor and only read afterwards.
 */
package it.brasabex.mobipos.models.estore.deliverect;

public class CourierDeliverect {

    private final String courierName;
    private final String courierSurname;
    private final String courierPhone;
    /**
     * Kept as raw text; nothing here parses it into a date or checks its format.
     */
    private final String courierDeliveryBy;

    public CourierDeliverect(String courierName, String courierSurname, String courierPhone, String courierDeliveryBy) {
        this.courierName = courierName;
        this.courierSurname = courierSurname;
        this.courierPhone = courierPhone;
        this.courierDeliveryBy = courierDeliveryBy;
    }

    public String getCourierName() {
        return courierName;
    }

    public String getCourierSurname() {
        return courierSurname;
    }

    public String getCourierPhone() {
        return courierPhone;
    }

    public String getCourierDeliveryBy() {
        return courierDeliveryBy;
    }
}
