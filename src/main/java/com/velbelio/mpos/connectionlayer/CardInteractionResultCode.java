/*
 * Maps numeric card interaction result ids to named results.
 */
package com.velbelio.mpos.connectionlayer;

public enum CardInteractionResultCode {
	RESULT_CARD_EXCECUTION_SUCCESS(0),
	RESULT_CARD_ERROR_FORMAT(1),
	RESULT_CARD_PAYMENT_CARD_DETECTED(2),
	RESULT_POS_COMMUNICATION_ERROR(3),
	RESULT_POS_BUSY(4),
	RESULT_CARD_NOT_PRESENT(5),
	RESULT_CARD_SAM_NOT_ACTIVE(6),
	RESULT_CARD_ERROR(7);

	private final int id;

	private CardInteractionResultCode(int id){this.id = id;}

	/**
	 * Ids 0 to 6 map to the constant with that id; any other id, including 7, negative numbers and
	 * larger values, falls to RESULT_CARD_ERROR, so getValue never returns null.
	 */
	public static CardInteractionResultCode getValue(int id){
		switch (id) {
			case 0:
				return RESULT_CARD_EXCECUTION_SUCCESS;
			case 1:
				return RESULT_CARD_ERROR_FORMAT;
			case 2:
				return RESULT_CARD_PAYMENT_CARD_DETECTED;
			case 3:
				return RESULT_POS_COMMUNICATION_ERROR;
			case 4:
				return RESULT_POS_BUSY;
			case 5:
				return RESULT_CARD_NOT_PRESENT;
			case 6:
				return RESULT_CARD_SAM_NOT_ACTIVE;
			default:
				return RESULT_CARD_ERROR;
		}
	}
}
