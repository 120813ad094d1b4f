/*
 * Transaction result for a preauthorization, holding what came back: acquirer and merchant
 * details, card and technology type, amount and currency, preauthorization and approval codes,
 * receipt copy count, POS message, free-text data, raw field 62 bytes and a group of DCC fields.
 * Every field has a public getter and setter that store values unchecked, so each stays null or
 * zero until set.
 */
package com.velbelio.mpos.connectionlayer;

public class PreAuthorizationResult extends TransactionResult {
	private String acquirerId;
	private String acquirerName;
	private CardTypeCode cardType;
	private String merchantId;
	/**
	 * Plain int, so a zero or negative count is stored without complaint.
	 */
	private int numReceiptCopies;
	private String posMessage;
	/**
	 * Currency as text and amount as int are independent fields; nothing here ties the amount's
	 * scale to the currency.
	 */
	private String currency;
	private int amount;
	private String preauth_code;
	private String approvalCode;
	private TechnologyTypeCode technologyType;
	/**
	 * The array reference is stored and returned as is, so changes made to it through either side
	 * show in this result.
	 */
	private byte[] addDataField62;
	/**
	 * Kept apart from getOperationType, which ignores this value.
	 */
	private int optype;
	/**
	 * The dccInfo_ fields are set one by one; nothing here requires them to be filled together or
	 * checks the precision, ISO code or option values.
	 */
	private String dccInfo_AmountInCardCurr;
	/**
	 * Precision is an int held apart from the amount string, so any formatting that uses it
	 * happens outside this class.
	 */
	private int dccInfo_CardCurrPrecision;
	private String dccInfo_ExchangeRate;
	private int dccInfo_IsoCode;
	private String dccInfo_Markup;
	private int dccInfo_TransactionOption;
	private String serviceId;
	private String addData;
	
	/**
	 * Fixed to the preauth type, whatever value the optype field holds.
	 */
	@Override
	public OperationType getOperationType() {
		return OperationType.OPERATION_TYPE_PREAUTH;
	}
	
	public String getAcquirerId() {
		return acquirerId;
	}
	
	public String getAcquirerName() {
		return acquirerName;
	}
	
	public CardTypeCode getCardType() {
		return cardType;
	}
	
	public String getMerchantId() {
		return merchantId;
	}
	
	public int getNumReceiptCopies() {
		return numReceiptCopies;
	}
	public String getPosMessage() {
		return posMessage;
	}
	
	public String getCurrency() {
		return currency;
	}
	
	public int getAmount() {
		return amount;
	}
	
	public String getPreauth_code() {
		return preauth_code;
	}
	
	public String getApprovalCode() {
		return approvalCode;
	}
	
	public TechnologyTypeCode getTechnologyType() {
		return technologyType;
	}
	
	/**
	 * @return the raw field 62 data returned with the result.
	 */
	public byte[] getAddDataField62() {
		return addDataField62;
	}
	public int getOptype() {
		return optype;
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
	
	public String getServiceId() {
		return serviceId;
	}
	public String getAddData() {
		return addData;
	}
	
	public void setAcquirerId(String acquirerId) {
		this.acquirerId = acquirerId;
	}
	
	public void setAcquirerName(String acquirerName) {
		this.acquirerName = acquirerName;
	}

	public void setCardType(CardTypeCode cardType) {
		this.cardType = cardType;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public void setNumReceiptCopies(int numReceiptCopies) {
		this.numReceiptCopies = numReceiptCopies;
	}
	public void setPosMessage(String posMessage) {
		this.posMessage = posMessage;
	}
	
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	
	public void setAmount(int amount) {
		this.amount = amount;
	}
	
	public void setPreauth_code(String preauth_code) {
		this.preauth_code = preauth_code;
	}
	
	public void setApprovalCode(String approvalCode) {
		this.approvalCode = approvalCode;
	}
	
	public void setTechnologyType(TechnologyTypeCode technologyType) {
		this.technologyType = technologyType;
	}
	
	/**
	 * Keeps the caller's array without copying it.
	 */
	public void setAddDataField62(byte[] addDataField62) {
		this.addDataField62 = addDataField62;
	}
	
	public void setOptype(int optype) {
		this.optype = optype;
	}
	
	public void setDccInfo_AmountInCardCurr(String dccInfo_AmountInCardCurr) {
		this.dccInfo_AmountInCardCurr = dccInfo_AmountInCardCurr;
	}
	public void setDccInfo_CardCurrPrecision(int dccInfo_CardCurrPrecision) {
		this.dccInfo_CardCurrPrecision = dccInfo_CardCurrPrecision;
	}
	public void setDccInfo_ExchangeRate(String dccInfo_ExchangeRate) {
		this.dccInfo_ExchangeRate = dccInfo_ExchangeRate;
	}
	public void setDccInfo_IsoCode(int dccInfo_IsoCode) {
		this.dccInfo_IsoCode = dccInfo_IsoCode;
	}
	public void setDccInfo_Markup(String dccInfo_Markup) {
		this.dccInfo_Markup = dccInfo_Markup;
	}
	public void setDccInfo_TransactionOption(int dccInfo_TransactionOption) {
		this.dccInfo_TransactionOption = dccInfo_TransactionOption;
	}
	
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
	public void setAddData(String addData) {
		this.addData = addData;
	}
}
