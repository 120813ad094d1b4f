package com.velbelio.mpos.connectionlayer;

/**
 * Constant order gives each ordinal, so inserting or reordering constants changes the values of
 * ordinal().
 */
public enum PosStatusCode {
	/**
	 * POS is operative, ready to send requests
	 */
	POS_STATUS_OPERATIVE,
	/**
	 * POS is disconnected
	 */
	POS_STATUS_DISCONNECTED,
	/**
	 * POS is not configured.
	 */
	POS_STATUS_TO_CONFIGURE,
	/**
	 * POS is not available. It is necessary to perform a recovery operation.
	 */
	POS_STATUS_TO_RECOVER,
	/**
	 * POS is not available. POS is tampered.
	 */
	POS_STATUS_TAMPERED,
	/**
	 * An operation is in progress.
	 */
	POS_STATUS_OPERATION_IN_PROGRESS,
	/**
	 * POS is not authorized to operate.
	 */
	POS_STATUS_UNAUTHORIZED
}
