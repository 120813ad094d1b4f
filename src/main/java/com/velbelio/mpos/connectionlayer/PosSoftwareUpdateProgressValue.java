package com.velbelio.mpos.connectionlayer;

/**
 * Event relative to the progress of the operating system update on pos.
 */ 

public class PosSoftwareUpdateProgressValue extends GenericEventResult
{
	/**
	 * Value of the progress of the operating system update as percentage
	 */
	int posSoftwareUpdateProgressValue; 

	/**
	 * Returns the value of the progress of the operating system update as percentage.
	 * @return the value of the progress of the operating system update as percentage.
	 */
	public int getValue() {
		// Percentage of the update progress, expected in the range 0 to 100.
		return posSoftwareUpdateProgressValue;
	}
	/**
	 * Sets the value of the progress of the operating system update as percentage.
	 * @param value the value of the progress of the operating system update as percentage.
	 */
	void setValue(int value) {
		// Package-private so only code in this package can fill in the event before delivering it.
		this.posSoftwareUpdateProgressValue = value;
	}
}
