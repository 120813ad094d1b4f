package com.velbelio.mpos.connectionlayer;

/**
 * Constant order gives each ordinal, so reordering changes the values of ordinal().
 */
public enum PosWifiOpReqResultCode {

	/**
	 * The command has been correctly performed.
	 */
	POS_WIFI_OP_RESULT_PERFORMED,
	/**
	 * The command has not been performed.
	 */
	POS_WIFI_OP_RESULT_FAILED
}
