/*
 * Defines the Deliverect order header table and fills an insert from a server order record in
 * org.json form. createTableScript builds a 50-column table whose column order comes from the
 * argument list rather than from the field declarations, and createResyncContentValues copies each
 * JSON field, forcing status and the three printing flags to fixed starting values. createIndex
 * returns the statements to run once the table exists.
 */
package it.brasabex.mobipos.database.estore.deliverect;

import android.content.ContentValues;
import android.provider.BaseColumns;

import java.text.MessageFormat;

import org.json.JSONObject;

public interface OrdiniDeliverectTable extends BaseColumns {

    String TABLE_NAME = "tb_ordini_deliverect";
    String CL_DELIVERECT_ID = "deliverect_id";
    String CL_CHANNEL_ORDER_ID = "channel_order_id";
    String CL_CHANNEL_ORDER_DISPLAY_ID = "channel_order_display_id";
    String CL_POS_ID = "pos_id";
    String CL_POS_RECEIPT_ID = "pos_receipt_id";
    String CL_POS_LOCATION_ID = "pos_location_id";
    String CL_STATUS = "status";
    String CL_INCLUDE_CUTLERY = "include_cutlery";
    String CL_ORDER_TYPE = "order_type";
    String CL_CHANNEL = "channel";
    String CL_CHANNEL_NAME = "channel_name";
    String CL_POS = "pos";
    String CL_PICKUP_TIME = "pickup_time";
    String CL_DELIVERY_TIME = "delivery_time";
    String CL_DELIVERY_IS_ASAP = "delivery_is_asap";
    String CL_COURIER_NAME = "courier_name";
    String CL_COURIER_SURNAME = "courier_surname";
    String CL_COURIER_PHONE = "courier_phone";
    String CL_COURIER_DELIVERY_BY = "courier_delivery_by";
    String CL_CUSTOMER_NAME = "customer_name";
    String CL_CUSTOMER_COMPANY_NAME = "customer_company_name";
    String CL_CUSTOMER_PHONE = "customer_phone";
    String CL_CUSTOMER_EMAIL = "customer_email";
    String CL_CUSTOMER_VAT = "customer_vat";
    String CL_CUSTOMER_NOTE = "customer_note";
    String CL_DELIVERY_ADDRESS_STREET = "delivery_address_street";
    String CL_DELIVERY_ADDRESS_STREET_NUMBER = "delivery_address_street_number";
    String CL_DELIVERY_ADDRESS_POSTALCODE = "delivery_address_postalcode";
    String CL_DELIVERY_ADDRESS_CITY = "delivery_address_city";
    String CL_DELIVERY_ADDRESS_EXTRA = "delivery_address_extra";
    String CL_ALREADY_PAID = "already_paid";
    String CL_NOTE = "note";
    String CL_PLATFORM_BY = "platform_by";
    String CL_PAYMENT_AMOUNT = "payment_amount";
    String CL_PAYMENT_TYPE = "payment_type";
    String CL_PAYMENT_DUE = "payment_due";
    String CL_DECIMAL_DIGITS = "decimal_digits";
    String CL_SERVICE_CHARGE = "service_charge";
    String CL_DELIVERY_COST = "delivery_cost";
    String CL_BAG_FEE = "bag_fee";
    String CL_TIP = "tip";
    String CL_DRIVER_TIP = "driver_tip";
    String CL_DISCOUNT_TOTAL = "discount_total";
    String CL_CREATED = "created";
    String CL_PRINTED = "printed";
    String CL_FISCAL_RECEIPT = "fiscal_receipt";
    String CL_TAX_TOTAL = "tax_total";
    String CL_TOTAL_ORDER = "total_order";
    String CL_PRINTED_COMANDA = "printed_comanda";

    static String createTableScript() {
        // Placeholders {1} to {50} follow the argument list, not the field order above:
        // customer_vat is {48}, after tax_total, and fiscal_receipt {45} comes before printed
        // {46}. Adding a column means appending a placeholder and an argument at the same
        // position, with its type beside it. MessageFormat treats a single quote as a quoting
        // character, so a literal quote in this pattern would vanish.
        return MessageFormat.format(
                "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL,{3} TEXT NOT NULL,{4} TEXT NOT NULL,{5} TEXT NOT NULL,{6} TEXT NOT NULL,{7} TEXT NOT NULL,{8} INTEGER NOT NULL,{9} INTEGER NOT NULL,{10} INTEGER NOT NULL,{11} INTEGER NOT NULL,{12} TEXT NOT NULL,{13} INTEGER NOT NULL,{14} DATETIME NOT NULL,{15} DATETIME NOT NULL,{16} INTEGER NOT NULL,{17} TEXT NOT NULL,{18} TEXT NOT NULL,{19} TEXT NOT NULL,{20} TEXT NOT NULL,{21} TEXT NOT NULL,{22} TEXT NOT NULL,{23} TEXT NOT NULL,{24} TEXT NOT NULL,{25} TEXT NOT NULL,{26} TEXT NOT NULL,{27} TEXT NOT NULL,{28} TEXT NOT NULL,{29} TEXT NOT NULL,{30} TEXT NOT NULL,{31} INTEGER NOT NULL,{32} TEXT NOT NULL,{33} TEXT NOT NULL,{34} DOUBLE NOT NULL,{35} INTEGER NOT NULL,{36} DOUBLE NOT NULL,{37} INTEGER NOT NULL,{38} DOUBLE NOT NULL,{39} DOUBLE NOT NULL,{40} DOUBLE NOT NULL,{41} DOUBLE NOT NULL,{42} DOUBLE NOT NULL,{43} DOUBLE NOT NULL,{44} DATETIME NOT NULL,{45} INTEGER NOT NULL,{46} INTEGER NOT NULL,{47} DOUBLE NOT NULL,{48} TEXT NOT NULL,{49} DOUBLE NOT NULL,{50} INTEGER NOT NULL);",
                TABLE_NAME, _ID, CL_DELIVERECT_ID, CL_CHANNEL_ORDER_ID, CL_CHANNEL_ORDER_DISPLAY_ID, CL_POS_ID, CL_POS_RECEIPT_ID, CL_POS_LOCATION_ID, CL_STATUS, CL_INCLUDE_CUTLERY, CL_ORDER_TYPE, CL_CHANNEL, CL_CHANNEL_NAME, CL_POS, CL_PICKUP_TIME, CL_DELIVERY_TIME, CL_DELIVERY_IS_ASAP, CL_COURIER_NAME, CL_COURIER_SURNAME, CL_COURIER_PHONE, CL_COURIER_DELIVERY_BY, CL_CUSTOMER_NAME, CL_CUSTOMER_COMPANY_NAME, CL_CUSTOMER_PHONE, CL_CUSTOMER_EMAIL, CL_CUSTOMER_NOTE, CL_DELIVERY_ADDRESS_STREET, CL_DELIVERY_ADDRESS_STREET_NUMBER, CL_DELIVERY_ADDRESS_POSTALCODE, CL_DELIVERY_ADDRESS_CITY, CL_DELIVERY_ADDRESS_EXTRA, CL_ALREADY_PAID, CL_NOTE, CL_PLATFORM_BY, CL_PAYMENT_AMOUNT, CL_PAYMENT_TYPE, CL_PAYMENT_DUE, CL_DECIMAL_DIGITS, CL_SERVICE_CHARGE, CL_DELIVERY_COST, CL_BAG_FEE, CL_TIP, CL_DRIVER_TIP, CL_DISCOUNT_TOTAL, CL_CREATED, CL_FISCAL_RECEIPT, CL_PRINTED, CL_TAX_TOTAL, CL_CUSTOMER_VAT, CL_TOTAL_ORDER, CL_PRINTED_COMANDA
        );
    }

    /**
     * Every getter throws JSONException when its key is absent, so all keys read here are
     * required; puts happen one by one, so an exception leaves cv holding only the columns set
     * before it. The explicit id overrides AUTOINCREMENT numbering, and later automatic ids
     * continue above the largest id stored.
     */
    static void createResyncContentValues(ContentValues cv, JSONObject objectMobiPOS) throws Exception {
        cv.put(_ID, objectMobiPOS.getLong("id"));
        // Status is not read from the JSON: every resynced order starts with status 10.
        cv.put(CL_STATUS, 10);
        cv.put(CL_DELIVERECT_ID, objectMobiPOS.getString("deliverect_id"));
        cv.put(CL_CHANNEL_ORDER_ID, objectMobiPOS.getString("channel_order_id"));
        cv.put(CL_CHANNEL_ORDER_DISPLAY_ID, objectMobiPOS.getString("channel_order_display_id"));
        cv.put(CL_POS_ID, objectMobiPOS.getString("pos_id"));
        cv.put(CL_POS_RECEIPT_ID, objectMobiPOS.getString("pos_receipt_id"));
        cv.put(CL_POS_LOCATION_ID, objectMobiPOS.getString("pos_location_id"));
        cv.put(CL_INCLUDE_CUTLERY, objectMobiPOS.getInt("include_cutlery"));
        cv.put(CL_ORDER_TYPE, objectMobiPOS.getInt("order_type"));
        cv.put(CL_CHANNEL, objectMobiPOS.getInt("channel"));
        cv.put(CL_CHANNEL_NAME, objectMobiPOS.getString("channel_name"));
        // pos is read as a string although its column is INTEGER; SQLite's integer affinity turns
        // numeric text into an integer and keeps other text as it is.
        cv.put(CL_POS, objectMobiPOS.getString("pos"));
        // The two time columns are DATETIME, which SQLite gives NUMERIC affinity; date strings
        // that do not parse as numbers are kept as the text received, so their index orders them
        // as text.
        cv.put(CL_PICKUP_TIME, objectMobiPOS.getString("pickup_time"));
        cv.put(CL_DELIVERY_TIME, objectMobiPOS.getString("delivery_time"));
        cv.put(CL_DELIVERY_IS_ASAP, objectMobiPOS.getInt("delivery_is_asap"));
        // JSON keys and column names differ here: courier_first_name fills courier_name and
        // courier_last_name fills courier_surname.
        cv.put(CL_COURIER_NAME, objectMobiPOS.getString("courier_first_name"));
        cv.put(CL_COURIER_SURNAME, objectMobiPOS.getString("courier_last_name"));
        cv.put(CL_COURIER_PHONE, objectMobiPOS.getString("courier_phone"));
        cv.put(CL_COURIER_DELIVERY_BY, objectMobiPOS.getString("courier_delivery_by"));
        cv.put(CL_CUSTOMER_NAME, objectMobiPOS.getString("customer_name"));
        cv.put(CL_CUSTOMER_COMPANY_NAME, objectMobiPOS.getString("customer_company_name"));
        cv.put(CL_CUSTOMER_PHONE, objectMobiPOS.getString("customer_phone"));
        cv.put(CL_CUSTOMER_EMAIL, objectMobiPOS.getString("customer_email"));
        cv.put(CL_CUSTOMER_NOTE, objectMobiPOS.getString("customer_note"));
        cv.put(CL_DELIVERY_ADDRESS_STREET, objectMobiPOS.getString("delivery_address_street"));
        cv.put(CL_DELIVERY_ADDRESS_STREET_NUMBER, objectMobiPOS.getString("delivery_address_street_number"));
        // City is put before postal code, unlike the DDL; ContentValues is keyed by name, so put
        // order does not affect the stored row.
        cv.put(CL_DELIVERY_ADDRESS_CITY, objectMobiPOS.getString("delivery_address_city"));
        cv.put(CL_DELIVERY_ADDRESS_POSTALCODE, objectMobiPOS.getString("delivery_address_postalcode"));
        cv.put(CL_DELIVERY_ADDRESS_EXTRA, objectMobiPOS.getString("delivery_address_extra"));
        cv.put(CL_ALREADY_PAID, objectMobiPOS.getInt("already_paid"));
        cv.put(CL_NOTE, objectMobiPOS.getString("note"));
        cv.put(CL_PLATFORM_BY, objectMobiPOS.getString("platform_by"));
        // Money fields are read with getDouble into DOUBLE columns, which SQLite stores as REAL,
        // while payment_type stays an integer code.
        cv.put(CL_PAYMENT_AMOUNT, objectMobiPOS.getDouble("payment_amount"));
        cv.put(CL_PAYMENT_TYPE, objectMobiPOS.getInt("payment_type"));
        cv.put(CL_PAYMENT_DUE, objectMobiPOS.getDouble("payment_due"));
        // decimal_digits is stored as given; no amount in this method is rounded with it.
        cv.put(CL_DECIMAL_DIGITS, objectMobiPOS.getInt("decimal_digits"));
        cv.put(CL_SERVICE_CHARGE, objectMobiPOS.getDouble("service_charge"));
        cv.put(CL_DELIVERY_COST, objectMobiPOS.getDouble("delivery_cost"));
        cv.put(CL_BAG_FEE, objectMobiPOS.getDouble("bag_fee"));
        cv.put(CL_TIP, objectMobiPOS.getDouble("tip"));
        cv.put(CL_DRIVER_TIP, objectMobiPOS.getDouble("driver_tip"));
        cv.put(CL_DISCOUNT_TOTAL, objectMobiPOS.getDouble("discount_total"));
        cv.put(CL_CREATED, objectMobiPOS.getString("created"));
        // Android binds a Boolean as 1 or 0, so printed, fiscal_receipt and printed_comanda all
        // start at 0 for each resynced order.
        cv.put(CL_PRINTED, false);
        cv.put(CL_FISCAL_RECEIPT, false);
        cv.put(CL_TAX_TOTAL, objectMobiPOS.getDouble("tax_total"));
        cv.put(CL_CUSTOMER_VAT, objectMobiPOS.getString("customer_vat"));
        // total_order is filled from the JSON key totale_netto, not from a key named total_order.
        cv.put(CL_TOTAL_ORDER, objectMobiPOS.getDouble("totale_netto"));
        cv.put(CL_PRINTED_COMANDA, false);
    }


    /**
     * Six statements to run after createTableScript; the INDED names continue in
     * OrdiniBodyDeliverectTable from 007, and each index name must be unique in the database.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDED001 ON " + TABLE_NAME + "(" + _ID + ");",
                "CREATE INDEX INDED002 ON " + TABLE_NAME + "(" + CL_DELIVERY_TIME + ");",
                "CREATE INDEX INDED003 ON " + TABLE_NAME + "(" + CL_PRINTED + ");",
                "CREATE INDEX INDED004 ON " + TABLE_NAME + "(" + CL_STATUS + ");",
                "CREATE INDEX INDED005 ON " + TABLE_NAME + "(" + CL_CREATED + ");",
                "CREATE INDEX INDED006 ON " + TABLE_NAME + "(" + CL_PRINTED_COMANDA + ");"
        };
    }
}
