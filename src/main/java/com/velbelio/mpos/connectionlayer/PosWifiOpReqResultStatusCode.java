/*
 * Two-state connection status, each constant paired with a numeric id.
 */
package com.velbelio.mpos.connectionlayer;

public enum PosWifiOpReqResultStatusCode {

	POS_WIFI_OP_RESULT_STATUS_DISCONNECTED(0),
	POS_WIFI_OP_RESULT_STATUS_CONNECTED(1);
	
	private final int id;
	
	PosWifiOpReqResultStatusCode(int id) { this.id = id; }
	/**
	 * Only 1 maps to CONNECTED; every other int, such as 0, 2 or -1, yields DISCONNECTED.
	 */
	public static PosWifiOpReqResultStatusCode getValue(int id) {
		switch(id) {
			case 1:
				return POS_WIFI_OP_RESULT_STATUS_CONNECTED;
			default:		
				return POS_WIFI_OP_RESULT_STATUS_DISCONNECTED;
			}
		}
}
