/*
 * Enumerates two card type constants with no attached data.
 */
package com.velbelio.mpos.connectionlayer;

public enum CardTypeCode {
	CARD_TYPE_PAGOBANCOMAT,
	CARD_TYPE_CREDIT
}
