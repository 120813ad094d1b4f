/*
 * Turns one payment JSON object into an immutable value: the amount in cents becomes euros, the
 * status text becomes a PaymentStatus, and both timestamps are reformatted as display strings. All
 * the work happens in the constructor; the getters only return fields.
 */
package it.brasabex.mobipos.epayments.satispay;

import it.brasabex.utilslibrary.Precision;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SatispayItem {

    /**
     * Constant names must match the incoming status text exactly, because the constructor resolves
     * it with valueOf.
     */
    public enum PaymentStatus {PENDING, ACCEPTED, AUTHORIZED, CANCELED}

    private static final String ID_PAYMENT = "id";

    private static final String SENDER_OBJ = "sender";

    private static final String SENDER_NAME = "name";

    private static final String TYPE = "type";

    private static final String CODE_PAYMENT = "code_identifier";

    private static final String MONETA = "currency";

    private static final String AMOUNT = "amount_unit";

    private static final String STATO = "status";

    private static final String DATE_INSERT = "insert_date";

    private static final String DATE_EXPIRE = "expire_date";

    private static final String SCADUTO = "expired";

    private final String id;

    private final String type;

    private final String nameSender;

    private final String currency;

    private final double totale;

    private final String codeIdentifier;

    private final PaymentStatus status;

    private final String dateInserted;

    private final String dateExpired;

    private final boolean isExpired;

    /**
     * Parses the incoming timestamps; the X pattern reads an ISO zone suffix such as Z, so the
     * parsed Date is an absolute instant.
     */
    private static final SimpleDateFormat SATISPAY_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.US);

    /**
     * Display format using the default locale and time zone, so shown times are in the device's
     * zone.
     */
    private static final SimpleDateFormat SHOW_FORMAT = new SimpleDateFormat("dd/MM/yyyy 'Ore : ' HH:mm:ss");

    /**
     * Throws JSONException if any of id, type, amount_unit, currency, status, expired, insert_date
     * or expire_date is missing. Throws ParseException if a date does not fit SATISPAY_FORMAT.
     * code_identifier and sender.name are optional and default to an empty string.
     */
    public SatispayItem(JSONObject json) throws JSONException, ParseException {
        this.id = json.getString(ID_PAYMENT);
        this.type = json.getString(TYPE);
        this.codeIdentifier = (json.has(CODE_PAYMENT)) ? json.getString(CODE_PAYMENT) : "";
        // amount_unit is in cents: 1250 becomes 12.5, rounded to scale 2 with half-up.
        this.totale = Precision.round(((double) json.getInt(AMOUNT) / 100), 2, BigDecimal.ROUND_HALF_UP);
        this.currency = json.getString(MONETA);
        // Any status outside the four constants, or in a different case, makes valueOf throw
        // IllegalArgumentException.
        this.status = PaymentStatus.valueOf(json.getString(STATO)); //PENDING, ACCEPTED, AUTHORIZED, CANCELED
        this.isExpired = json.getBoolean(SCADUTO);
        // A missing sender object, or a missing name inside it, gives an empty string rather than
        // an exception.
        this.nameSender = (json.has(SENDER_OBJ) && json.getJSONObject(SENDER_OBJ).has(SENDER_NAME)) ? json.getJSONObject(SENDER_OBJ).getString(SENDER_NAME) : "";
        this.dateExpired = SHOW_FORMAT.format(SATISPAY_FORMAT.parse(json.getString(DATE_EXPIRE)));
        this.dateInserted = SHOW_FORMAT.format(SATISPAY_FORMAT.parse(json.getString(DATE_INSERT)));
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getCurrency() {
        return currency;
    }

    public String getNameSender() {
        return nameSender;
    }

    public String getDateInserted() {
        return dateInserted;
    }

    public String getDateExpired() {
        return dateExpired;
    }

    public boolean isExpired() {
        return isExpired;
    }

    public double getTotale() {
        return totale;
    }

    public String getCodeIdentifier() {
        return codeIdentifier;
    }

    public PaymentStatus getStatus() {
        return status;
    }
}
