/*
 * Builds the JSON document for a Cashlogy transaction. getInstance fills one shared instance with
 * type, amount, date, register, operator and payment list, and getJSONObj turns it into a
 * JSONObject with a nested payments array. The transaction id lives in a static field: a payment
 * operation makes generateIDTransaction issue a fresh id from the current MMdd date and a counter
 * taken from the previous id, while any other operation reuses the last id. Payment and
 * PaymentsType describe each payment line and map the enum to the string written into the JSON.
 */
package it.brasabex.cashlogy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CashlogyModels {

    public static String TP_RECEIPT = "receipt";
    public static String TP_INVOICE = "invoice";
    public static String TP_OTHER   = "other";

    private String type;
    private double amount;
    private String date;
    private String cashRegister;
    private String operator;
    private ArrayList<Payment> payments;
    /**
     * Static even though the constructor and setIdTransaction assign it through this, so there is
     * one value for the whole process; it is also the source of the next counter.
     */
    private static String idTransaction;

    private static CashlogyModels cashlogyModelsInstance;


    public static CashlogyModels getInstance(String operation, String type, double amount, String date, String cashRegister, String operator, ArrayList<Payment> payments){
        // A null operation throws NullPointerException here. The id is settled before the instance
        // is built or updated, so even the first call stores a generated id.
        String idTransaction = operation.equalsIgnoreCase(CashlogyProtocol.OP_PAYMENT) ? generateIDTransaction() : getLastTransactionId();
        if(cashlogyModelsInstance==null){
            cashlogyModelsInstance = new CashlogyModels(idTransaction, type, amount, date, cashRegister, operator, payments);
        }else{
            cashlogyModelsInstance.setIdTransaction(idTransaction);
            cashlogyModelsInstance.setType(type);
            cashlogyModelsInstance.setAmount(amount);
            cashlogyModelsInstance.setCashRegister(cashRegister);
            cashlogyModelsInstance.setOperator(operator);
            cashlogyModelsInstance.setPayments(payments);
            cashlogyModelsInstance.setDate(date);
        }
        return cashlogyModelsInstance;
    }

    private CashlogyModels(String identifier, String type, double amount, String date, String cashRegister, String operator, ArrayList<Payment> payments) {
        this.idTransaction = identifier;
        this.type = type;
        this.amount = amount;
        this.date = date;
        this.cashRegister = cashRegister;
        this.operator = operator;
        this.payments = payments;
    }

    public JSONObject getJSONObj(){
        try{
            JSONObject paymentJSON = new JSONObject();
            paymentJSON.put("identifier", idTransaction);
            paymentJSON.put("type", type);
            paymentJSON.put("amount", amount);
            // date is left out when null or empty; the other strings are put unchecked, and
            // org.json drops any key whose value is null.
            if(date!=null && !date.isEmpty()) paymentJSON.put("date", date);
            paymentJSON.put("cashRegister", cashRegister);
            paymentJSON.put("operator", operator);
            JSONArray arrayPayment = new JSONArray();
            for (Payment payment:payments) {
                JSONObject paymentArray = new JSONObject();
                paymentArray.put("type", payment.getType());
                paymentArray.put("amount", payment.getAmount());
                arrayPayment.put(paymentArray);
            }
            paymentJSON.put("payments", arrayPayment);
            return paymentJSON;
        }catch (Exception e){
            // Any failure, such as a null payments list or a non-finite amount that org.json
            // rejects, yields null rather than a partial object, so callers must check the result.
            return null;
        }

    }

    public static String generateIDTransaction(){
        // The counter is everything after the first four characters of the previous id, i.e. after
        // its MMdd prefix, so it keeps counting across days; a previous id shorter than four
        // characters or with a non-numeric tail throws.
        int counter = idTransaction!=null ? Integer.parseInt(idTransaction.substring(4)) : 0;
        String todayMM = todayFile("MMdd");
        // The counter is zero-padded to seven digits: previous id MMdd0000041 gives counter 42 and
        // new id MMdd0000042. Past 9999999 the counter has eight digits and the id grows by one
        // character.
        idTransaction = todayMM + String.format("%7s", ++counter).replace(' ', '0');

        return idTransaction;
    }

    private void setIdTransaction(String idTransaction){
        this.idTransaction = idTransaction;
    }

    private void setType(String type){
        this.type = type;
    }
    private void setAmount(double amount){
        this.amount = amount;
    }
    private void setDate(String date){
        this.date = date;
    }
    private void setCashRegister(String cashRegister){
        this.cashRegister = cashRegister;
    }
    private void setOperator(String operator){
        this.operator = operator;
    }
    private void setPayments(ArrayList<Payment> payments){
        this.payments = payments;
    }

    /**
     * If no id has been issued yet, a non-payment operation still gets a fresh id, with counter 1.
     */
    private static String getLastTransactionId(){
        if(idTransaction!=null && !idTransaction.isEmpty()) {
            return idTransaction;
        }else{
            return generateIDTransaction();
        }
    }


    public static class Payment{

        private PaymentsType type;
        private double amount;

        public Payment(PaymentsType type, double amount) {
            this.type = type;
            this.amount = amount;
        }

        public String getType() {
            // Returns the JSON string for the enum, e.g. NOTCOLLECTED gives notCollected; a null
            // type throws NullPointerException in the switch.
            return PaymentsType.typeOfPayments(type);
        }

        public void setType(PaymentsType type) {
            this.type = type;
        }

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }
    }
    public enum PaymentsType{
        CASH, CARD, CHECK, NOTCOLLECTED, TICKET, OTHER;

        public static String typeOfPayments(PaymentsType type){
            switch (type){
                case CASH:
                    return "cash";
                case CARD:
                    return "card";
                case CHECK:
                    return "check";
                case NOTCOLLECTED:
                    return "notCollected";
                case TICKET:
                    return "ticket";
                case OTHER:
                    return "other";
                default:
                    return "";
            }
        }
    }

    private static String todayFile(String format){
        // Uses the default locale and time zone, so the MMdd prefix follows the device clock.
        SimpleDateFormat dtFormat = new SimpleDateFormat(format, Locale.getDefault());
        return dtFormat.format(GregorianCalendar.getInstance().getTime());
    }

}
