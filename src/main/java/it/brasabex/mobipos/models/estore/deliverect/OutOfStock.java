/*
 * Holds enums for out-of-stock handling: the kind of operation, the Deliverect snooze durations,
 * and a generic snooze or unsnooze choice.
 */
package it.brasabex.mobipos.models.estore.deliverect;

public class OutOfStock {
    public enum TypeOfOperation {PRESA_COMANDA, KIOSK, DELIVERY, SELFORDER, DELIVERECT }
    public enum TypeOfDeliverectOutOfStock { ONE_HOUR, TWO_HOURS, FOUR_HOURS, SIX_HOURS, TWELVE_HOURS,
        TWENTYFOUR_HOURS, END_OF_DAY, UNLIMITED, UNSNOOZE }

    public enum GenericOutOfStock {
        UNSNOOZE, SNOOZE
    }
}
