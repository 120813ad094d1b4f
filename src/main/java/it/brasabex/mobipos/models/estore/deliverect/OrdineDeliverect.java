/*
 * Models one order received through Deliverect and offers static helpers that turn its integer
 * codes into labels, icons and filter lists. An order is built either from every value at once or
 * from a JSON object. The JSON constructor hands off to the full constructor, which stores the id,
 * status, fiscal receipt type and courier type through AbstractOrdine and keeps the rest here. The
 * helpers for payment type, order type and status read a string-array resource and pick an entry
 * by a fixed index per code. Those arrays must therefore keep the order the switch statements
 * assume. Neither constructor fills the product list.
 */
package it.brasabex.mobipos.models.estore.deliverect;

import android.content.Context;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.estore.AbstractOrdine;
import it.brasabex.mobipos.models.estore.OrderPayment;
import it.brasabex.mobipos.models.estore.OrderStatus;
import it.brasabex.mobipos.models.estore.OrderType;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrdineDeliverect extends AbstractOrdine {

    /**
     * Filter-only value meaning any order type; getOrderTypes lists it first, and
     * getLiteralOrderType maps it to label index 4.
     */
    public static final int OTypeAll = -1;

    public static final int OTypePickup = 1;
    public static final int OTypeDelivery = 2;
    public static final int OTypeEatIn = 3;
    public static final int OTypeCurbSide = 4;

    /**
     * Filter-only value meaning any status; getLiteralOrderStatus maps it to label index 17.
     */
    public static final int DeliverectOrderStatusAll = -1;
    /**
     * No case in getLiteralOrderStatus handles this code, so its label is the empty string.
     */
    public static final int DeliverectOrderStatusInitial = -100;

    /**
     * The numeric order of these codes is not the label order. Parsed (1) and Received (2) sit
     * below New (10), and Scheduled (25) falls between Accepted (20) and Duplicate (30).
     * getLiteralOrderStatus maps each code to its own array index.
     */
    public static final int DeliverectOrderStatusNew = 10;
    public static final int DeliverectOrderStatusParsed = 1;
    public static final int DeliverectOrderStatusReceived = 2;
    public static final int DeliverectOrderStatusAccepted = 20;
    public static final int DeliverectOrderStatusDuplicate = 30;
    public static final int DeliverectOrderStatusPrinted = 40;
    public static final int DeliverectOrderStatusPreparing = 50;
    public static final int DeliverectOrderStatusScheduled = 25;
    public static final int DeliverectOrderStatusPrepared = 60;
    public static final int DeliverectOrderStatusReadyForPickup = 70;
    public static final int DeliverectOrderStatusInDelivery = 80;
    public static final int DeliverectOrderStatusFinalized = 90;
    public static final int DeliverectOrderStatusAutoFinalized = 95;
    public static final int DeliverectOrderStatusCancel = 100;
    public static final int DeliverectOrderStatusCanceled = 110;
    public static final int DeliverectOrderStatusFailed = 120;
    public static final int DeliverectOrderStatusPosReceivedFailed = 121;
    public static final int DeliverectOrderStatusParseFailed = 124;

    /**
     * Filter-only value meaning any payment type; it falls into the default branch of
     * getLiteralOrderPaymentType and gets label index 10.
     */
    public static final int OPayAll = -1;

    /**
     * Payment codes run from 0 to 9, but their label indexes are not the same numbers. For
     * example, CreditCardOnline (0) uses index 1 and CreditCardAtDoor (4) uses index 0.
     */
    public static final int OPayCreditCardOnline = 0;
    public static final int OPayCash = 1;
    public static final int OPayOnDelivery = 2;
    public static final int OPayOnline = 3;
    public static final int OPayCreditCardAtDoor = 4;
    public static final int OPayPINAtDoor = 5;
    public static final int OPayVoucherAtDoor = 6;
    public static final int OPayCheque = 7;
    public static final int OPayBank = 8;
    public static final int OPayOther = 9;

    private String deliverectId;
    private String channelOrderId;
    private String channelOrderDisplayId;
    private String posId;
    private String posReceiptId;
    private String posLocationId;
    private boolean includeCutlery;
    private int orderType;
    private ChannelDeliverect channelDeliverect;
    private String pos;
    private String pickupTime;
    private String deliveryTime;
    private boolean deliveryIsAsap;
    private CustomerDeliverect customerDeliverect;
    private DeliveryInfoDeliverect deliveryInfoDeliverect;
    private boolean alreadyPaid;
    private String note;
    private String platformBy;
    private PaymentDeliverect paymentDeliverect;
    private String created;
    private long fiscalReceipt;
    private CourierDeliverect courierDeliverect;

    /**
     * Neither constructor sets this list, so it stays null until setProdotti is called.
     */
    private ArrayList<OrdineBodyDeliverect> prodotti;

    /**
     * Takes every field as is, with no checks. The product list is not a parameter and is left
     * null.
     */
    public OrdineDeliverect(long id, String deliverectId, String channelOrderId, String channelOrderDisplayId, String posId,
                            String posReceiptId, String posLocationId, int stato, boolean includeCutlery,
                            int orderType, ChannelDeliverect channelDeliverect, String pos, String pickupTime,
                            String deliveryTime, boolean deliveryIsAsap, CustomerDeliverect customerDeliverect,
                            DeliveryInfoDeliverect deliveryInfoDeliverect, boolean alreadyPaid, String note,
                            String platformBy, PaymentDeliverect paymentDeliverect, String created, long fiscalReceipt,
                            int fiscalReceiptType, CourierDeliverect courierDeliverect, int courierType) {
        // The superclass keeps id, stato, fiscalReceiptType and courierType. fiscalReceipt,
        // despite the similar name, is kept in this class.
        super(id, stato, fiscalReceiptType, courierType);
        this.deliverectId = deliverectId;
        this.channelOrderId = channelOrderId;
        this.channelOrderDisplayId = channelOrderDisplayId;
        this.posId = posId;
        this.posReceiptId = posReceiptId;
        this.posLocationId = posLocationId;
        this.includeCutlery = includeCutlery;
        this.orderType = orderType;
        this.channelDeliverect = channelDeliverect;
        this.pos = pos;
        this.pickupTime = pickupTime;
        this.deliveryTime = deliveryTime;
        this.deliveryIsAsap = deliveryIsAsap;
        this.customerDeliverect = customerDeliverect;
        this.deliveryInfoDeliverect = deliveryInfoDeliverect;
        this.alreadyPaid = alreadyPaid;
        this.note = note;
        this.platformBy = platformBy;
        this.paymentDeliverect = paymentDeliverect;
        this.created = created;
        this.fiscalReceipt = fiscalReceipt;
        this.courierDeliverect = courierDeliverect;
    }

    /**
     * Each getString, getInt, getLong or getDouble throws JSONException if its key is missing or
     * its value cannot be converted, so every key read here must be present. The flags
     * include_cutlery, delivery_is_asap and already_paid are true only when the value equals 1.
     * Any other number, such as 2, gives false. fiscalReceipt, fiscalReceiptType and courierType
     * are always 0 here. The payment description comes from payment_type through
     * getLiteralOrderPaymentType, which is why a Context is needed. The value under "totale_netto"
     * becomes the payment's totalOrder.
     */
    public OrdineDeliverect(Context context, JSONObject ordine) throws JSONException {
        this(ordine.getLong("id"), ordine.getString("deliverect_id"), ordine.getString("channel_order_id"),
                ordine.getString("channel_order_display_id"), ordine.getString("pos_id"), ordine.getString("pos_receipt_id"),
                ordine.getString("pos_location_id"), ordine.getInt("status"), (ordine.getInt("include_cutlery") == 1),
                ordine.getInt("order_type"), new ChannelDeliverect(ordine.getInt("channel"), ordine.getString("channel_name")),
                ordine.getString("pos"), ordine.getString("pickup_time"), ordine.getString("delivery_time"),
                (ordine.getInt("delivery_is_asap") == 1), new CustomerDeliverect(ordine.getString("customer_name"),
                ordine.getString("customer_company_name"), ordine.getString("customer_phone"),
                ordine.getString("customer_email"), ordine.getString("customer_note"), ordine.getString("customer_vat")),
                new DeliveryInfoDeliverect(ordine.getString("delivery_address_street"), ordine.getString("delivery_address_street_number"),
                        ordine.getString("delivery_address_postalcode"), ordine.getString("delivery_address_city"),
                        ordine.getString("delivery_address_extra")), (ordine.getInt("already_paid") == 1), ordine.getString("note"),
                ordine.getString("platform_by"), new PaymentDeliverect(ordine.getDouble("payment_amount"),
                ordine.getInt("payment_type"), ordine.getDouble("payment_due"), ordine.getInt("decimal_digits"),
                ordine.getDouble("service_charge"), ordine.getDouble("delivery_cost"), ordine.getDouble("bag_fee"),
                ordine.getDouble("tip"), ordine.getDouble("driver_tip"), ordine.getDouble("discount_total"),
                ordine.getDouble("tax_total"), ordine.getDouble("totale_netto"),
                getLiteralOrderPaymentType(context, ordine.getInt("payment_type"))), ordine.getString("created"),
                0, 0, new CourierDeliverect(ordine.getString("courier_first_name"), ordine.getString("courier_last_name"),
                ordine.getString("courier_phone"), ordine.getString("courier_delivery_by")), 0);
    }

    public CourierDeliverect getCourier() {
        return courierDeliverect;
    }

    public void setCourier(CourierDeliverect courierDeliverect) {
        this.courierDeliverect = courierDeliverect;
    }

    public ArrayList<OrdineBodyDeliverect> getProdotti() {
        return prodotti;
    }

    public void setProdotti(ArrayList<OrdineBodyDeliverect> prodotti) {
        this.prodotti = prodotti;
    }

    /**
     * The return type is Object because the result is either an Integer drawable id or a String.
     * Channel codes 1, 2, 3, 6, 7, 8 and 9 give a drawable. Any other code, for example 4, gives
     * channel.getChannelName(), so callers must check the runtime type before use.
     */
    public static Object getDrawableChannel(ChannelDeliverect channel){
        switch (channel.getChannel()){
            case 1:
                return R.drawable.deliverect;
            case 2:
                return R.drawable.deliveroo;
            case 3:
                return R.drawable.foodora;
            case 6:
                return R.drawable.glovo;
            case 7:
                return R.drawable.ubereats;
            case 8:
                return R.drawable.takeaway;
            case 9:
                return R.drawable.justeat;
            default:
                return channel.getChannelName();
        }
    }

    /**
     * Returns the LiteralStatusEstore array unchanged. It does not go through
     * getLiteralOrderStatus or the deliverectOrderStatus array.
     */
    public static String[] getSpinnerLiteralStatus(Context context){
        return context.getResources().getStringArray(R.array.LiteralStatusEstore);
    }

    /**
     * Builds a new array of seven status codes on each call, in this order: Scheduled, Printed,
     * Preparing, Prepared, ReadyForPickup, InDelivery, Finalized.
     */
    public static int[] getSpinnerStatus(){
        return new int[]{DeliverectOrderStatusScheduled, DeliverectOrderStatusPrinted, DeliverectOrderStatusPreparing,
            DeliverectOrderStatusPrepared, DeliverectOrderStatusReadyForPickup, DeliverectOrderStatusInDelivery,
            DeliverectOrderStatusFinalized};
    }

    /**
     * Builds a new eleven-entry filter list, with the "all" sentinel first. It leaves out New,
     * Parsed, Received, Cancel, Failed, PosReceivedFailed, ParseFailed, AutoFinalized and Initial.
     * Each label comes from getLiteralOrderStatus, which reads the resource array again for every
     * entry.
     */
    public static ArrayList<OrderStatus> getOrderStates(Context context) {
        ArrayList<OrderStatus> statuses = new ArrayList<>();
        statuses.add(new OrderStatus(DeliverectOrderStatusAll, getLiteralOrderStatus(context, DeliverectOrderStatusAll)));
        statuses.add(new OrderStatus(DeliverectOrderStatusAccepted, getLiteralOrderStatus(context, DeliverectOrderStatusAccepted)));
        statuses.add(new OrderStatus(DeliverectOrderStatusDuplicate, getLiteralOrderStatus(context, DeliverectOrderStatusDuplicate)));
        statuses.add(new OrderStatus(DeliverectOrderStatusScheduled, getLiteralOrderStatus(context, DeliverectOrderStatusScheduled)));
        statuses.add(new OrderStatus(DeliverectOrderStatusPrinted, getLiteralOrderStatus(context, DeliverectOrderStatusPrinted)));
        statuses.add(new OrderStatus(DeliverectOrderStatusPreparing, getLiteralOrderStatus(context, DeliverectOrderStatusPreparing)));
        statuses.add(new OrderStatus(DeliverectOrderStatusPrepared, getLiteralOrderStatus(context, DeliverectOrderStatusPrepared)));
        statuses.add(new OrderStatus(DeliverectOrderStatusReadyForPickup, getLiteralOrderStatus(context, DeliverectOrderStatusReadyForPickup)));
        statuses.add(new OrderStatus(DeliverectOrderStatusInDelivery, getLiteralOrderStatus(context, DeliverectOrderStatusInDelivery)));
        statuses.add(new OrderStatus(DeliverectOrderStatusFinalized, getLiteralOrderStatus(context, DeliverectOrderStatusFinalized)));
        statuses.add(new OrderStatus(DeliverectOrderStatusCanceled, getLiteralOrderStatus(context, DeliverectOrderStatusCanceled)));
        return statuses;
    }

    /**
     * Eleven entries: the OPayAll sentinel, then codes 0 to 9 in numeric order. Each label is
     * looked up through getLiteralOrderPaymentType, which remaps code to index.
     */
    public static ArrayList<OrderPayment> getPaymentTypes(Context context) {
        ArrayList<OrderPayment> types = new ArrayList<>();
        types.add(new OrderPayment(OPayAll, getLiteralOrderPaymentType(context, OPayAll)));
        types.add(new OrderPayment(OPayCreditCardOnline, getLiteralOrderPaymentType(context, OPayCreditCardOnline)));
        types.add(new OrderPayment(OPayCash, getLiteralOrderPaymentType(context, OPayCash)));
        types.add(new OrderPayment(OPayOnDelivery, getLiteralOrderPaymentType(context, OPayOnDelivery)));
        types.add(new OrderPayment(OPayOnline, getLiteralOrderPaymentType(context, OPayOnline)));
        types.add(new OrderPayment(OPayCreditCardAtDoor, getLiteralOrderPaymentType(context, OPayCreditCardAtDoor)));
        types.add(new OrderPayment(OPayPINAtDoor, getLiteralOrderPaymentType(context, OPayPINAtDoor)));
        types.add(new OrderPayment(OPayVoucherAtDoor, getLiteralOrderPaymentType(context, OPayVoucherAtDoor)));
        types.add(new OrderPayment(OPayCheque, getLiteralOrderPaymentType(context, OPayCheque)));
        types.add(new OrderPayment(OPayBank, getLiteralOrderPaymentType(context, OPayBank)));
        types.add(new OrderPayment(OPayOther, getLiteralOrderPaymentType(context, OPayOther)));
        return types;
    }

    /**
     * Five entries: the OTypeAll sentinel, then Pickup, Delivery, EatIn and CurbSide. Labels come
     * from getLiteralOrderType.
     */
    public static ArrayList<OrderType> getOrderTypes(Context context){
        ArrayList<OrderType> types = new ArrayList<>();
        types.add(new OrderType(OTypeAll, getLiteralOrderType(context, OTypeAll)));
        types.add(new OrderType(OTypePickup, getLiteralOrderType(context, OTypePickup)));
        types.add(new OrderType(OTypeDelivery, getLiteralOrderType(context, OTypeDelivery)));
        types.add(new OrderType(OTypeEatIn, getLiteralOrderType(context, OTypeEatIn)));
        types.add(new OrderType(OTypeCurbSide, getLiteralOrderType(context, OTypeCurbSide)));
        return types;
    }

    /**
     * Only the "all" entry (code -1) takes its name from a string resource; the other names are
     * fixed text. The codes match the cases in getDrawableChannel, except 8, which has an icon
     * there but is not listed here.
     */
    public static ArrayList<ChannelDeliverect> getSupportedChannels(Context context){
        ArrayList<ChannelDeliverect> channels = new ArrayList<>();
        channels.add(new ChannelDeliverect(-1, context.getString(R.string.all)));
        channels.add(new ChannelDeliverect(1, "Deliverect"));
        channels.add(new ChannelDeliverect(2, "Deliveroo"));
        channels.add(new ChannelDeliverect(3, "Foodora"));
        channels.add(new ChannelDeliverect(6, "Glovo"));
        channels.add(new ChannelDeliverect(7, "Uber Eats"));
        channels.add(new ChannelDeliverect(9, "Just Eat"));
        return channels;
    }

    public String getDeliverectId() {
        return deliverectId;
    }

    public void setDeliverectId(String deliverectId) {
        this.deliverectId = deliverectId;
    }

    public String getChannelOrderId() {
        return channelOrderId;
    }

    public void setChannelOrderId(String channelOrderId) {
        this.channelOrderId = channelOrderId;
    }

    public String getChannelOrderDisplayId() {
        return channelOrderDisplayId;
    }

    public void setChannelOrderDisplayId(String channelOrderDisplayId) {
        this.channelOrderDisplayId = channelOrderDisplayId;
    }

    public String getPosId() {
        return posId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public String getPosReceiptId() {
        return posReceiptId;
    }

    public void setPosReceiptId(String posReceiptId) {
        this.posReceiptId = posReceiptId;
    }

    public String getPosLocationId() {
        return posLocationId;
    }

    public void setPosLocationId(String posLocationId) {
        this.posLocationId = posLocationId;
    }

    public boolean isIncludeCutlery() {
        return includeCutlery;
    }

    public void setIncludeCutlery(boolean includeCutlery) {
        this.includeCutlery = includeCutlery;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public ChannelDeliverect getChannelDeliverect() {
        return channelDeliverect;
    }

    public void setChannelDeliverect(ChannelDeliverect channelDeliverect) {
        this.channelDeliverect = channelDeliverect;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    /**
     * Passes deliveryTime and the length 10 to Utils.substring. What comes back for a null or
     * shorter string depends on that helper.
     */
    public String getDayDeliveryTime() {
        return Utils.substring(deliveryTime, 10);
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public boolean isDeliveryIsAsap() {
        return deliveryIsAsap;
    }

    public void setDeliveryIsAsap(boolean deliveryIsAsap) {
        this.deliveryIsAsap = deliveryIsAsap;
    }

    public CustomerDeliverect getCustomerDeliverect() {
        return customerDeliverect;
    }

    public void setCustomerDeliverect(CustomerDeliverect customerDeliverect) {
        this.customerDeliverect = customerDeliverect;
    }

    public DeliveryInfoDeliverect getDeliveryInfoDeliverect() {
        return deliveryInfoDeliverect;
    }

    public void setDeliveryInfoDeliverect(DeliveryInfoDeliverect deliveryInfoDeliverect) {
        this.deliveryInfoDeliverect = deliveryInfoDeliverect;
    }

    public boolean isAlreadyPaid() {
        return alreadyPaid;
    }

    public void setAlreadyPaid(boolean alreadyPaid) {
        this.alreadyPaid = alreadyPaid;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPlatformBy() {
        return platformBy;
    }

    public void setPlatformBy(String platformBy) {
        this.platformBy = platformBy;
    }

    public PaymentDeliverect getPaymentDeliverect() {
        return paymentDeliverect;
    }

    public void setPaymentDeliverect(PaymentDeliverect paymentDeliverect) {
        this.paymentDeliverect = paymentDeliverect;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public long getFiscalReceipt() {
        return fiscalReceipt;
    }

    public void setFiscalReceipt(long fiscalReceipt) {
        this.fiscalReceipt = fiscalReceipt;
    }

    /**
     * Reads the orderPaymentType array on every call. The array needs at least 11 entries, because
     * index 10 is always reachable. The mapping from code to index is 4→0, 0→1, 1→2, 2→3, 3→4, and
     * 5 to 9 map to themselves. For example, OPayCash (1) returns payment[2]. OPayAll and any
     * unknown code return payment[10].
     */
    public static String getLiteralOrderPaymentType(Context context, int type){
        String[] payment = context.getResources().getStringArray(R.array.orderPaymentType);
        switch (type){
            case OPayCreditCardAtDoor:
                return payment[0];
            case OPayCreditCardOnline:
                return payment[1];
            case OPayCash:
                return payment[2];
            case OPayOnDelivery:
                return payment[3];
            case OPayOnline:
                return payment[4];
            case OPayPINAtDoor:
                return payment[5];
            case OPayVoucherAtDoor:
                return payment[6];
            case OPayCheque:
                return payment[7];
            case OPayBank:
                return payment[8];
            case OPayOther:
                return payment[9];

            case OPayAll:
            default:
                return payment[10];
        }
    }

    /**
     * Both credit-card codes, 0 and 4, share one icon, and cash (1) has its own. Every other code,
     * including -1, gets the generic payment icon.
     */
    public static int getDraweableOrderPaymentType(int paymentType){
        switch (paymentType) {
            case OrdineDeliverect.OPayCreditCardAtDoor:
            case OrdineDeliverect.OPayCreditCardOnline:
                return R.drawable.credit_card;
            case OrdineDeliverect.OPayCash:
                return R.drawable.cashes;
            case -1:
            default:
                return R.drawable.custom_payment;
        }
    }

    /**
     * The deliverectOrderType array needs at least 5 entries. The mapping is Pickup 1→3, Delivery
     * 2→1, EatIn 3→2 and CurbSide 4→0. OTypeAll and any unknown code give index 4. For example, a
     * delivery order shows payment[1].
     */
    public static String getLiteralOrderType(Context context, int type){
        String[] payment = context.getResources().getStringArray(R.array.deliverectOrderType);
        switch (type){
            case OTypePickup:
                return payment[3];
            case OTypeDelivery:
                return payment[1];
            case OTypeEatIn:
                return payment[2];
            case OTypeCurbSide:
                return payment[0];

            case OTypeAll:
            default:
                return payment[4];
        }
    }

    /**
     * The deliverectOrderStatus array needs at least 18 entries, since All uses index 17.
     * Finalized and AutoFinalized share index 11. For example, Scheduled (25) returns payment[4].
     * Unlike the other two label helpers, an unknown code returns an empty string instead of a
     * default array entry.
     */
    public static String getLiteralOrderStatus(Context context, int status){
        String[] payment = context.getResources().getStringArray(R.array.deliverectOrderStatus);
        switch (status){
            case DeliverectOrderStatusAccepted:
                return payment[3];
            case DeliverectOrderStatusNew:
                return payment[2];
            case DeliverectOrderStatusPosReceivedFailed:
                return payment[15];
            case DeliverectOrderStatusFailed:
                return payment[14];
            case DeliverectOrderStatusCancel:
                return payment[12];
            case DeliverectOrderStatusCanceled:
                return payment[13];
            case DeliverectOrderStatusAutoFinalized:
            case DeliverectOrderStatusFinalized:
                return payment[11];
            case DeliverectOrderStatusReceived:
                return payment[1];
            case DeliverectOrderStatusParsed:
                return payment[0];
            case DeliverectOrderStatusParseFailed:
                return payment[16];
            case DeliverectOrderStatusDuplicate:
                return payment[5];
            case DeliverectOrderStatusInDelivery:
                return payment[10];
            case DeliverectOrderStatusAll:
                return payment[17];
            case DeliverectOrderStatusPreparing:
                return payment[7];
            case DeliverectOrderStatusPrepared:
                return payment[8];
            case DeliverectOrderStatusReadyForPickup:
                return payment[9];
            case DeliverectOrderStatusPrinted:
                return payment[6];
            case DeliverectOrderStatusScheduled:
                return payment[4];

            default:
                return "";
        }
    }

    /**
     * Returns false only for the nine statuses listed here and true for every other code. For
     * example, Preparing (50) gives true and Finalized (90) gives false. New, AutoFinalized and
     * ParseFailed are not listed, so they also give true.
     */
    public static boolean showQuickActionChangeOrderStatus(OrdineDeliverect order){
        return !(order.getStato() == DeliverectOrderStatusCancel ||
                order.getStato() == DeliverectOrderStatusParsed ||
                order.getStato() == DeliverectOrderStatusReceived ||
                order.getStato() == DeliverectOrderStatusAccepted ||
                order.getStato() == DeliverectOrderStatusDuplicate ||
                order.getStato() == DeliverectOrderStatusCanceled ||
                order.getStato() == DeliverectOrderStatusFailed ||
                order.getStato() == DeliverectOrderStatusFinalized ||
                order.getStato() == DeliverectOrderStatusPosReceivedFailed);
    }

    /**
     * Shows the channel's display id instead of the numeric id kept by the superclass.
     */
    @Override
    public String getDisplayId() {
        return channelOrderDisplayId;
    }

    /**
     * Pickup and any unknown order type share the same icon. Only Delivery, EatIn and CurbSide
     * have icons of their own.
     */
    public static int getDrawableOrderType(int orderType){
        switch (orderType){
            case OTypeDelivery:
                return R.drawable.delivery;
            case OTypeEatIn:
                return R.drawable.eatin;
            case OTypeCurbSide:
                return R.drawable.curbside;
            case OTypePickup:
            default:
                return R.drawable.inloco;
        }
    }
}
