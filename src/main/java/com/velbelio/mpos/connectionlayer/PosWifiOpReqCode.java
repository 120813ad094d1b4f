package com.velbelio.mpos.connectionlayer;

/**
 * The Wi-Fi operation a PosWifiOpReqResult answers.
 */
public enum PosWifiOpReqCode {

	POS_WIFI_SCAN_OP_REQ,
	POS_WIFI_CONN_OP_REQ,
	POS_WIFI_DISCONN_OP_REQ,
	POS_WIFI_STATUS_OP_REQ,
	POS_WIFI_UNDEF_OP_REQ
}
