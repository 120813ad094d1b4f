package com.velbelio.mpos.connectionlayer;

/** 
 * Possible values for events relative to the completion of the operating system update on pos.
 */ 

public enum PosSoftwareUpdateResultCode
{
	/**
	 * The operation has been successfully completed.
	 */
	POS_SOFTWARE_UPDATE_RESULT_PERFORMED,

	/**
	 * The operation has failed.
	 */
	POS_SOFTWARE_UPDATE_RESULT_FAILED,

	/**
	 * The operation is not permitted.
	 */
	POS_SOFTWARE_UPDATE_RESULT_OP_NOT_ALLOWED,

	/**
	 * The operation has not been executed because the pos is busy.
	 */
	POS_SOFTWARE_UPDATE_RESULT_OP_NOT_EXECUTED_POS_BUSY,

	/**
	 * The operating system was already updated to the specified version.
	 */
	POS_SOFTWARE_UPDATE_RESULT_SKIPPED
}
