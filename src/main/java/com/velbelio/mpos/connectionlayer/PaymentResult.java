/*
 * Carries the outcome of a payment as a TransactionResult subclass whose operation type is always
 * OPERATION_TYPE_PAYMENT. A producer fills it field by field through setters, and consumers read
 * it back through the matching getters, with no logic in between. Fields never set stay null, or 0
 * for the ints. The three byte-array fields are stored and returned as the same array reference,
 * so changing an array after setting or reading it changes what the result holds.
 */
package com.velbelio.mpos.connectionlayer;

public class PaymentResult extends TransactionResult {

    /** Identificativo dell'acquirer */
    private String acquirerId;
    /** Nome dell'acquirer */
    private String acquirerName;
    /** Campo raw dati aggiuntivi */
    private byte[] addData;
    /** Additional Data field 48 */
    private byte[] addDataField48;
    /** Additional Data field 62 */
    private byte[] addDataField62;
    /** Valore della transazione di pagamento */
    private int amount;
    /** Codice di autorizzazione */
    private String approvalCode;
    /** Tipo di carta */
    private CardTypeCode cardType;
    /** Importo di cashback */
    private int cashbackAmount;
    /** Valuta del pagamento */
    private String currency;

    // DCC Info (Dynamic Currency Conversion)
    private String dccInfo_AmountInCardCurr;
    /**
     * Dynamic currency conversion details. The amount, exchange rate and markup are kept as
     * strings, while precision, ISO code and transaction option are ints. A payment without
     * conversion data leaves the strings null and the ints 0.
     */
    private int dccInfo_CardCurrPrecision;
    private String dccInfo_ExchangeRate;
    private int dccInfo_IsoCode;
    private String dccInfo_Markup;
    private int dccInfo_TransactionOption;

    /**
     * Unset merchant ID reads back as null.
     */
    private String merchantId;
    /**
     * Reads 0 until set, so a caller printing receipts must treat 0 as "not provided" rather than
     * as a count.
     */
    private int numReceiptCopies;

    /**
     * Text reported by the POS; this class neither trims nor checks it.
     */
    private String posMessage;
    /**
     * Enum value supplied by the producer; null if never set.
     */
    private TechnologyTypeCode technologyType;

    /** Importo della mancia */
    private int tipAmount;

    public String getAcquirerId() {
        return this.acquirerId;
    }

    public String getAcquirerName() {
        return this.acquirerName;
    }

    /**
     * Returns the stored array itself, not a copy; writing into it changes this result.
     */
    public byte[] getAddData() {
        return this.addData;
    }

    /**
     * Same reference semantics as getAddData.
     */
    public byte[] getAddDataField48() {
        return addDataField48;
    }

    public byte[] getAddDataField62() {
        return addDataField62;
    }

    public int getAmount() {
        return this.amount;
    }

    public String getApprovalCode() {
        return this.approvalCode;
    }

    public CardTypeCode getCardType() {
        return this.cardType;
    }

    public int getCashbackAmount() {
        return this.cashbackAmount;
    }

    public String getCurrency() {
        return this.currency;
    }

    public String getDccInfo_AmountInCardCurr() {
        return dccInfo_AmountInCardCurr;
    }

    public int getDccInfo_CardCurrPrecision() {
        return dccInfo_CardCurrPrecision;
    }

    public String getDccInfo_ExchangeRate() {
        return dccInfo_ExchangeRate;
    }

    public int getDccInfo_IsoCode() {
        return dccInfo_IsoCode;
    }

    public String getDccInfo_Markup() {
        return dccInfo_Markup;
    }

    public int getDccInfo_TransactionOption() {
        return dccInfo_TransactionOption;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public int getNumReceiptCopies() {
        return numReceiptCopies;
    }

    /**
     * Fixed for this subclass, independent of any field, so it is correct even on a freshly
     * created, empty result.
     */
    @Override
    public OperationType getOperationType() {
        return OperationType.OPERATION_TYPE_PAYMENT;
    }

    public String getPosMessage() {
        return posMessage;
    }

    public TechnologyTypeCode getTechnologyType() {
        return technologyType;
    }

    public int getTipAmount() {
        return this.tipAmount;
    }

    public void setAcquirerId(String acquirerId) {
        this.acquirerId = acquirerId;
    }

    public void setAcquirerName(String acquirerName) {
        this.acquirerName = acquirerName;
    }

    /**
     * Keeps the caller's array reference; later changes to that array are visible through
     * getAddData.
     */
    public void setAddData(byte[] addData) {
        this.addData = addData;
    }

    /**
     * Stores the reference without copying, like setAddData.
     */
    public void setAddDataField48(byte[] addDataField48) {
        this.addDataField48 = addDataField48;
    }

    public void setAddDataField62(byte[] addDataField62) {
        this.addDataField62 = addDataField62;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setApprovalCode(String approvalCode) {
        this.approvalCode = approvalCode;
    }

    public void setCardType(CardTypeCode cardType) {
        this.cardType = cardType;
    }

    public void setCashbackAmount(int cashbackAmount) {
        this.cashbackAmount = cashbackAmount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Stored as the string given, without parsing; an amount in the card's currency that is
     * malformed is only noticed by whoever reads it.
     */
    public void setDccInfo_AmountInCardCurr(String dccInfo_AmountInCardCurr) {
        this.dccInfo_AmountInCardCurr = dccInfo_AmountInCardCurr;
    }

    /**
     * No range check; it is meant to be read together with dccInfo_AmountInCardCurr.
     */
    public void setDccInfo_CardCurrPrecision(int dccInfo_CardCurrPrecision) {
        this.dccInfo_CardCurrPrecision = dccInfo_CardCurrPrecision;
    }

    public void setDccInfo_ExchangeRate(String dccInfo_ExchangeRate) {
        this.dccInfo_ExchangeRate = dccInfo_ExchangeRate;
    }

    /**
     * Stored as an int; 0 means no value was set.
     */
    public void setDccInfo_IsoCode(int dccInfo_IsoCode) {
        this.dccInfo_IsoCode = dccInfo_IsoCode;
    }

    public void setDccInfo_Markup(String dccInfo_Markup) {
        this.dccInfo_Markup = dccInfo_Markup;
    }

    public void setDccInfo_TransactionOption(int dccInfo_TransactionOption) {
        this.dccInfo_TransactionOption = dccInfo_TransactionOption;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    /**
     * Negative counts are not rejected here.
     */
    public void setNumReceiptCopies(int numReceiptCopies) {
        this.numReceiptCopies = numReceiptCopies;
    }

    public void setPosMessage(String posMessage) {
        this.posMessage = posMessage;
    }

    public void setTechnologyType(TechnologyTypeCode technologyType) {
        this.technologyType = technologyType;
    }

    public void setTipAmount(int tipAmount) {
        this.tipAmount = tipAmount;
    }
}
