package com.velbelio.mpos.connectionlayer;

/**
 * Event relative to the completion of the operating system update on pos.
 */ 

public class PosSoftwareUpdateResult extends GenericEventResult
{
	/**
	 *  Result of the operation.<br/>
	 */
	PosSoftwareUpdateResultCode result; 

	/**
	 * Returns the result of the operation.
	 */
	public PosSoftwareUpdateResultCode getResult() {
		// One of the PosSoftwareUpdateResultCode values, or null if the result was never set.
		return result;
	}

	/**
	 *  Sets the result of the operation.
	 */
	void setResult(PosSoftwareUpdateResultCode result) {
		// Package-private; filled in inside this package before the event is delivered.
		this.result = result;
	}
}
