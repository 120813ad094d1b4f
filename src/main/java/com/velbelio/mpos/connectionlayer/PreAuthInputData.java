package com.velbelio.mpos.connectionlayer;

/**
 * Input for a pre-authorization, with no checks on any field.
 */
public class PreAuthInputData {
	/**
	 * Terminal ID
	 */
	private String terminalId;
	/**
	 * Transaction id
	 */
	private String idTrx;
	/**
	 * Operation type
	 */
	protected int opType;
	/**
	 * Preauthorization payment tech filter
	 */
	private String paymentTechFilter;
	/**
	 * The amount of the transaction expressed in the smallest currency unit.
	 * In the case of preauthorization, this parameter is the requested preauthorization amount.
	 */
	private int amount;
	/**
	 * Transaction currency code. (EUR = 978, USD = 840, etc.)
	 * In case of preauthorization, this parameter is the preauthorization currency.
	 */
	private String currency;
	/**
	 * Pre-authorization code
	 */
	private String preAuthCode;
	/**
	 * Free text field
	 */
	private String addData;
	/**
	 * Additional data for field 47.
	 */
	private String addDataField47;
	/**
	 * Additional data for field 48.
	 */
	private String addDataField48;
	
	/**
	 * Get the value of `AddData` variable.
	 * @return The string value.
	 */
	public String getAddData() {
		return addData;
	}
	/**
	 * Get the value of `AddDataField47` variable.
	 * @return The string value.
	 */
	public String getAddDataField47() {
		return addDataField47;
	}
	/**
	 * Get the value of `AddDataField48` variable.
	 * @return The string value.
	 */
	public String getAddDataField48() {
		return addDataField48;
	}
	/**
	 * Get the value of `Amount` variable.
	 * @return The int value.
	 */
	public int getAmount() {
		return amount;
	}
	/**
	 * Get the value of `Currency` variable.
	 * @return The string value.
	 */
	public String getCurrency() {
		return currency;
	}
	/**
	 * Get the value of `IdTrx` variable.
	 * @return The string value.
	 */
	public String getIdTrx() {
		return idTrx;
	}
	/**
	 * Get the value of `OpType` variable.
	 * @return The int value.
	 */
	protected int getOpType() {
		// Protected, so only subclasses and this package can read the operation type.
		return opType;
	}
	/**
	 * Get the value of `PaymentTechFilter` variable.
	 * @return The string value.
	 */
	public String getPaymentTechFilter() {
		return paymentTechFilter;
	}
	/**
	 * Get the value of `PreAuthCode` variable.
	 * @return The string value.
	 */
	public String getPreAuthCode() {
		return preAuthCode;
	}
	/**
	 * Get the value of `TerminalId` variable.
	 * @return The string value.
	 */
	public String getTerminalId() {
		return terminalId;
	}
	/**
	 * Set the `AddData` variable for this `PreAuthInputData` object.
	 * @param addData - The string value.
	 */
	public void setAddData(String addData) {
		this.addData = addData;
	}
	/**
	 * Set the `AddDataField47` variable for this `PreAuthInputData` object.
	 * @param addDataField47 - The string value.
	 */
	public void setAddDataField47(String addDataField47) {
		this.addDataField47 = addDataField47;
	}
	/**
	 * Set the `AddDataField48` variable for this `PreAuthInputData` object.
	 * @param addDataField48 - The string value.
	 */
	public void setAddDataField48(String addDataField48) {
		this.addDataField48 = addDataField48;
	}
	/**
	 * Set the `Amount` variable for this `PreAuthInputData` object.
	 * @param amount - The int value.
	 */
	public void setAmount(int amount) {
		this.amount = amount;
	}
	/**
	 * Set the `Currency` variable for this `PreAuthInputData` object.
	 * @param currency - The string value.
	 */
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	/**
	 * Set the `IdTrx` variable for this `PreAuthInputData` object.
	 * @param idTrx - The string value.
	 */
	public void setIdTrx(String idTrx) {
		this.idTrx = idTrx;
	}
	/**
	 * Set the `OpType` variable for this `PreAuthInputData` object.
	 * @param opType - The int value.
	 */
	protected void setOpType(int opType) {
		// Protected, so only subclasses and this package can set the operation type.
		this.opType = opType;
	}
	/**
	 * Set the `PaymentTechFilter` variable for this `PreAuthInputData` object.
	 * @param paymentTechFilter - The string value.
	 */
	public void setPaymentTechFilter(String paymentTechFilter) {
		this.paymentTechFilter = paymentTechFilter;
	}
	/**
	 * Set the `PreAuthCode` variable for this `PreAuthInputData` object.
	 * @param preAuthCode - The string value.
	 */
	public void setPreAuthCode(String preAuthCode) {
		this.preAuthCode = preAuthCode;
	}
	/**
	 * Set the `TerminalId` variable for this `PreAuthInputData` object.
	 * @param terminalId - The string value.
	 */
	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}
}
