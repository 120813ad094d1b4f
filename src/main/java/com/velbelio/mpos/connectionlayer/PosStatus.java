/*
 * Event result carrying a status code that only same-package code can set and others read.
 */
package com.velbelio.mpos.connectionlayer;

public class PosStatus extends GenericEventResult {
	
	private PosStatusCode posStatusCode;
	
	public PosStatusCode getPosStatusCode() {
		return posStatusCode;
	}
	
	void setPosStatusCode(PosStatusCode posStatusCode) {
		this.posStatusCode = posStatusCode;
	}
}
