/*
 * Holds the input for one POS payment as a mutable bean filled through setters. Nothing is checked
 * or converted on the way in, so the values reach a payment implementation exactly as the caller
 * set them. Strings left unset stay null and amounts stay 0. PosPlugin.payment takes an instance
 * of this type in place of the flat parameters of its deprecated overload.
 */
package com.velbelio.mpos.connectionlayer;

/**
 * Classe contenente i dati richiesti per fare un pagamento con POS
 */
public class PaymentInputData {

    /** Additional data: field 47 */
    private String addDataField47;
    /** Additional data: field 48 */
    private String addDataField48;
    /** Cashback amount */
    private int cashbackAmount;
    /** Currency */
    private String currency;
    /** Identificativo della transazione */
    private String idTrx;
    /** Filtro da applicare alla scelta dei canali di pagamento */
    private String payTechFilter;
    /** Valore della transazione di pagamento */
    private int paymentAmount;
    /** Identificativo del TID da utilizzare */
    private String terminalId;
    /** Tip amount */
    private int tipAmount;

    /**
     * Leaves every String null and every int amount 0, so callers must set each field the payment
     * needs.
     */
    public PaymentInputData() {
    }

    /**
     * Restituisce il valore di Additional Data field 47
     * @return valore addDataField47
     */
    public String getAddDataField47() {
        return this.addDataField47;
    }

    /**
     * Restituisce il valore di Additional Data field 48
     * @return valore addDataField48
     */
    public String getAddDataField48() {
        return this.addDataField48;
    }

    /**
     * Returns 0 when setCashbackAmount was never called; no unit is fixed by this class.
     */
    public int getCashbackAmount() {
        return cashbackAmount;
    }

    /**
     * Restituisce il valore del campo currency
     * @return currency
     */
    public String getCurrency() {
        return this.currency;
    }

    /**
     * Restituisce l'identificativo della transazione
     * @return idTrx
     */
    public String getIdTrx() {
        return this.idTrx;
    }

    /**
     * Restituisce il filtro che seleziona il canale di pagamento
     * @return payTechFilter
     */
    public String getPayTechFilter() {
        return this.payTechFilter;
    }

    /**
     * Restituisce il valore della transazione
     * @return paymentAmount
     */
    public int getPaymentAmount() {
        // An int amount, stored as given; any scaling to minor units is up to the caller.
        return this.paymentAmount;
    }

    /**
     * Restituisce l'identificativo del TID
     * @return terminalId
     */
    public String getTerminalId() {
        return this.terminalId;
    }

    /**
     * Restituisce il valore della mancia
     * @return tipAmount
     */
    public int getTipAmount() {
        return this.tipAmount;
    }

    /**
     * Imposta il valore di Additional Data field 47
     * @param addDataField47
     */
    public void setAddDataField47(String addDataField47) {
        this.addDataField47 = addDataField47;
    }

    /**
     * Imposta il valore di Additional Data field 48
     * @param addDataField48
     */
    public void setAddDataField48(String addDataField48) {
        this.addDataField48 = addDataField48;
    }

    /**
     * Accepts any int, including negative values, without a range check.
     */
    public void setCashbackAmount(int cashbackAmount) {
        this.cashbackAmount = cashbackAmount;
    }

    /**
     * Imposta il valore del campo currency
     * @param currency
     */
    public void setCurrency(String currency) {
        // Stored as a String here, while the deprecated PosPlugin.payment overload takes currency
        // as an int, so values passed the old way need converting by the caller.
        this.currency = currency;
    }

    /**
     * Imposta l'identificativo della transazione
     * @param idTrx
     */
    public void setIdTrx(String idTrx) {
        // No format or length check: a null or empty idTrx is stored as is.
        this.idTrx = idTrx;
    }

    /**
     * Imposta il filtro di selezione del canale di pagamento
     * @param payTechFilter
     */
    public void setPayTechFilter(String payTechFilter) {
        // Kept verbatim; this class does not interpret the filter syntax.
        this.payTechFilter = payTechFilter;
    }

    /**
     * Imposta il valore della transazione
     * @param paymentAmount
     */
    public void setPaymentAmount(int paymentAmount) {
        // Like the other amounts, there is no validation: 0 or a negative value is stored
        // unchanged.
        this.paymentAmount = paymentAmount;
    }

    /**
     * Imposta l'identificativo del TID
     * @param terminalId
     */
    public void setTerminalId(String terminalId) {
        // A null terminalId is stored as null; this class never chooses a TID itself.
        this.terminalId = terminalId;
    }

    /**
     * Imposta il valore della mancia
     * @param tipAmount
     */
    public void setTipAmount(int tipAmount) {
        // Overwrites any earlier value; there is no reset other than calling it again.
        this.tipAmount = tipAmount;
    }
}
