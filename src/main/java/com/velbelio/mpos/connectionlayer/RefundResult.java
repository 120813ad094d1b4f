/*
 * Refund transaction result holding acquirer and merchant details, card and technology type,
 * amount and currency, approval code, receipt copy count, POS message, free-text data and raw
 * field 62 bytes. All setters are public and store values without checks, so unset fields stay
 * null or zero, and the operation type is always the refund constant.
 */
package com.velbelio.mpos.connectionlayer;

public class RefundResult extends TransactionResult {
	private String acquirerId;
	private String acquirerName;
	private CardTypeCode cardType;
	private String merchantId;
	/**
	 * Any int is accepted, including zero or negative counts.
	 */
	private int numReceiptCopies;
	private String posMessage;
	private String currency;
	/**
	 * Amount and currency are separate fields; nothing here checks that they agree or that the
	 * amount is positive.
	 */
	private int amount;
	private String approvalCode;
	private TechnologyTypeCode technologyType;
	/**
	 * Stored and returned by reference, so edits to the array on either side show here.
	 */
	private byte[] addDataField62;
	private String addData;
	
	/**
	 * Constant, independent of any field.
	 */
	@Override
	public OperationType getOperationType() {
		return OperationType.OPERATION_TYPE_REFUND;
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
	
	public String getApprovalCode() {
		return approvalCode;
	}
	
	public TechnologyTypeCode getTechnologyType() {
		return technologyType;
	}
	
	public byte[] getAddDataField62() {
		return addDataField62;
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
	public void setApprovalCode(String approvalCode) {
		this.approvalCode = approvalCode;
	}
	
	public void setTechnologyType(TechnologyTypeCode technologyType) {
		this.technologyType = technologyType;
	}
	
	public void setAddDataField62(byte[] addDataField62) {
		this.addDataField62 = addDataField62;
	}
	
	public void setAddData(String addData) {
		this.addData = addData;
	}
}
