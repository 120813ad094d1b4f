/*
 * Result of a Wi-Fi operation request holding the request code, a connected or disconnected
 * status, a transaction result, the current access point and a growing list of access points. Only
 * same-package code can set the transaction result; any caller may set the rest.
 */
package com.velbelio.mpos.connectionlayer;

import java.util.ArrayList;

public class PosWifiOpReqResult extends GenericEventResult {
	/**
	 * Final only fixes the reference; the getter hands out this same list, so callers' changes
	 * alter the result.
	 */
	final ArrayList<PosWifiAPdata> posWifiAPList = new ArrayList<PosWifiAPdata>();
	PosWifiAPdata posWifiAPcurr;
	PosWifiOpReqCode posWifiOpReqCode;
	PosWifiOpReqResultStatusCode posWifiOpReqResultStatusCode;
	TransactionResultCode result;
	 
	public PosWifiOpReqResult() {
		super();
		// Starts as an empty entry, so getPosWifiAPcurr stays non-null unless setPosWifiAPcurr is
		// given null.
		posWifiAPcurr = new PosWifiAPdata();
	}
	
	public void addPosWifiConnectionListElement(PosWifiAPdata posWifiAP) {
		posWifiAPList.add(posWifiAP);
	}
	
	public ArrayList<PosWifiAPdata> getPosWifiAPList() {
		return posWifiAPList;
	}
	
	public PosWifiAPdata getPosWifiAPcurr() {
		return posWifiAPcurr;
	}
	
	public PosWifiOpReqCode getPosWifiOpReqCode() {
		return posWifiOpReqCode;
	}
	
	public PosWifiOpReqResultStatusCode getPosWifiOpReqResultStatusCode() {
		return posWifiOpReqResultStatusCode;
	}
	
	public TransactionResultCode getResult() {
		return this.result;
	}
	
	public void setPosWifiAPcurr(PosWifiAPdata posWifiAPcurr) {
		this.posWifiAPcurr = posWifiAPcurr;
	}

	public void setPosWifiOpReqCode(PosWifiOpReqCode posWifiOpReqCode) {
		this.posWifiOpReqCode = posWifiOpReqCode;
	}
	
	public void setPosWifiOpReqResultStatusCode(PosWifiOpReqResultStatusCode posWifiOpReqResultStatusCode) {
		this.posWifiOpReqResultStatusCode = posWifiOpReqResultStatusCode;
	}

	void setResult(TransactionResultCode result) {
		this.result = result;
	}
	
}
