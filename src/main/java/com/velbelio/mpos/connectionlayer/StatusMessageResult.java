package com.velbelio.mpos.connectionlayer;

/**
 * A status message sent by the POS on its own (message 31): a numeric code and its text.
 */
public class StatusMessageResult extends GenericEventResult {

	private int code;
	private String description;

	public int getCode() {
		return code;
	}

	void setCode(int code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	void setDescription(String description) {
		this.description = description;
	}
}
