/*
 * Defines card interaction command codes as string constants, each a distinct four-character text
 * starting with AT, with a separate group for slave commands. CardInteractionRequest takes a
 * command string in its constructor, and CardInteractionResult stores one in
 * cardInteractionCommand.
 */
package com.velbelio.mpos.connectionlayer;

public class CardInteractionCommand {
	public final static String SEND_APDU 						= "ATBP";
	public final static String CARD_STATE                        = "ATBS";
	public final static String CARD_EXTRACTION                   = "ATBB";
	public final static String SAM_OPEN                   		 = "ATSO";
	public final static String SAM_SEND_APDU                     = "ATSC";
	public final static String CANCEL_COMMAND                    = "ATZC";

	public final static String CARD_DETECT                       = "ATBO";
	public final static String SEND_CTS	   						 = "ATCT";
	public final static String SEND_MIFARE                       = "ATMF";

	public final static String SEND_STM_SRI_SRT                  = "ATSR";

	// Slave commands
	public final static String SLAVE_ACTIVATION                  = "ATCA";
	public final static String SLAVE_DEACTIVATION                = "ATDA";
	public final static String SLAVE_DEACTIVATION_HOLD_CARD      = "ATDH";
}
