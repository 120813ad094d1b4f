package com.velbelio.mpos.connectionlayer;

/**
 * Adds the acquirer code, card PAN and service id to the pre-authorization input.
 */
public class PreAuthInputDataCustom extends PreAuthInputData {
	/**
	 * Acquirer code
	 */
	private String aiic;
	/**
	 * Card PAN
	 */
	private String pan;
	/**
	 * Card ServiceId
	 */
	private String serviceId;
	
	/**
	 * Leaves every field unset, with strings null and ints 0.
	 */
	public PreAuthInputDataCustom() {
	}
	
	/**
	 * Get the value of `Aiic` variable.
	 * @return The string value.
	 */
	public String getAiic() {
		return aiic;
	}
	/**
	 * Get the value of `Pan` variable.
	 * @return The string value.
	 */
	public String getPan() {
		return pan;
	}
	/**
	 * Get the value of `ServiceId` variable.
	 * @return The string value.
	 */
	public String getServiceId() {
		return serviceId;
	}
	/**
	 * Set the `Aiic` variable for this `PreAuthInputDataCustom` object.
	 * @param aiic - The string value.
	 */
	public void setAiic(String aiic) {
		this.aiic = aiic;
	}
	/**
	 * Set the `Pan` variable for this `PreAuthInputDataCustom` object.
	 * @param pan - The string value.
	 */
	public void setPan(String pan) {
		this.pan = pan;
	}
	/**
	 * Set the `ServiceId` variable for this `PreAuthInputDataCustom` object.
	 * @param serviceId - The string value.
	 */
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
	
	/**
	 * Copies the ten base fields from pre_data; aiic, pan and serviceId stay null. Passing null
	 * for pre_data throws a NullPointerException.
	 */
	public PreAuthInputDataCustom(PreAuthInputData pre_data) {
		setTerminalId(pre_data.getTerminalId());
		setIdTrx(pre_data.getIdTrx());
		// The protected getter can be used here because both classes are in the same package.
		setOpType(pre_data.getOpType());
		setPaymentTechFilter(pre_data.getPaymentTechFilter());
		setAmount(pre_data.getAmount());
		setCurrency(pre_data.getCurrency());
		setPreAuthCode(pre_data.getPreAuthCode());
		setAddData(pre_data.getAddData());
		setAddDataField47(pre_data.getAddDataField47());
		setAddDataField48(pre_data.getAddDataField48());
	}
}
