/*
 * Serializes a PaxMessage into one framed byte array for the PAX terminal link. build reads the
 * hex messageType and calls one body method, which appends TLV objects to berBuffer through the
 * addBerEncoded helpers. build then writes the frame into buffer in a fixed order: header, 4-byte
 * body length, body bytes, ETX and a CRC32. The three instance fields buffer, berTlv and berBuffer
 * are replaced at the start of each build call and shared by every helper. The body methods
 * therefore only work inside build, and overlapping builds on one instance would write into the
 * same buffers.
 */
package com.velbelio.mpos.paxplugin;

import android.text.TextUtils;

import com.velbelio.ber.BerTlv;
import com.velbelio.ber.TlvDataObject;
import com.velbelio.mpos.common.Buffer;
import com.velbelio.mpos.common.Utility;
import com.velbelio.mpos.common.StringConcatHelper;
import com.velbelio.mpos.connectionlayer.Logger;
import com.velbelio.mpos.connectionlayer.MposTag;
import com.velbelio.mpos.connectionlayer.TlvTags;

/**
 * An instance can be reused for successive messages because build reinitialises its state, but the
 * last frame's buffers stay held in the fields until the next build call.
 */
public class PaxMessageBuilder {
	
	/**
	 * Frame delimiters, each written as a single byte. STX opens the frame in appendHeader, and
	 * ETX closes it in appendTail just before the CRC. The CRC input leaves out both of these
	 * bytes.
	 */
	private final static byte STX = 0x2;
	private final static byte ETX = 0x3;
	/**
	 * Written as one byte right after the 2-byte message type in every header.
	 */
	private final static byte PROTOCOL_VERSION = 0x1;
	
	/**
	 * Widths in bytes passed to Utility.buildByteArrayFromNumericValue for the header's message
	 * type, its counter and the body length field.
	 */
	private final static int MESSAGE_TYPE_SIZE = 2;
	private final static int MESSAGE_COUNTER_SIZE = 1;
	private final static int MESSAGE_BODY_LENGTH_SIZE = 4;
	
	private final Logger logger = new Logger("ConnectionLayer:PaxMessageBuilder");

	/**
	 * Whole outgoing frame. Only the append methods write to it, and only after the body in
	 * berBuffer is complete.
	 */
	private Buffer buffer;
	/**
	 * TLV encoder created fresh in build and used by every helper to append a TLV object to
	 * whichever Buffer it is given.
	 */
	private BerTlv berTlv;
	/**
	 * Body accumulator targeted by the helper overloads that take no buffer argument. Its final
	 * length becomes the 4-byte size field of the frame.
	 */
	private Buffer berBuffer;
	
	
	/**
	 * Right-pads config with spaces until it has i characters. A string that already has i or more
	 * characters comes back unchanged and is never truncated. Example: a 12-character input with i
	 * = 15 gets three spaces.
	 */
	private String fillStringWithBlanks(String config, int i) {
		String result = config;
		for (int y = config.length(); y < i ; y++){
			result = StringConcatHelper.concatenate(result, " ");
		}
		return result;
	}
	
	/**
	 * Uses the string's bytes in the platform default charset as the value of one TLV object
	 * appended to the given buffer. The overload below sends the same object to berBuffer.
	 */
	private void addBerEncodedStringValue(byte[] tag, String value, Buffer buffer) {
		TlvDataObject dataObject = new TlvDataObject(tag, value.getBytes());
		berTlv.append(buffer, dataObject);
	}
	
	private void addBerEncodedStringValue(byte[] tag, String value) {
		addBerEncodedStringValue(tag, value, berBuffer);
	}

	/**
	 * Same as the string variant, but the value is the byte array that
	 * Utility.buildByteArrayFromAsciiHexValue makes from the text, so the text must be in the form
	 * that helper reads.
	 */
	private void addBerEncodedAsciiHexValue(byte[] tag, String value, Buffer buffer) {
		TlvDataObject dataObject = new TlvDataObject(tag, Utility.buildByteArrayFromAsciiHexValue(value));
		berTlv.append(buffer, dataObject);
	}
	
	private void addBerEncodedAsciiHexValue(byte[] tag, String value) {
		addBerEncodedAsciiHexValue(tag, value, berBuffer);
	}
	
	/**
	 * Left-pads value with '0' characters up to size characters, then runs the hex conversion.
	 * Values already at or above size pass through untouched. Example: an amount of "1500" with
	 * size 12 becomes "000000001500", and "7" with size 2 becomes "07". A null value fails at
	 * value.length().
	 */
	private void addBerEncodedAsciiHexValueWithFiller(byte[] tag, String value, int size, Buffer buffer) {
        String filler = "";
        int len = value.length();
        for (int i = len; i < size; i++)
            filler = StringConcatHelper.concatenate(filler, "0");
        value = StringConcatHelper.concatenate(filler, value);
        addBerEncodedAsciiHexValue(tag, value, buffer);
    }
	
	private void addBerEncodedAsciiHexValueWithFiller(byte[] tag, String value, int size) {
		addBerEncodedAsciiHexValueWithFiller(tag, value, size, berBuffer);
	}

	// Pads the value on the right with zeros up to the given size
	private void addBerEncodedAsciiHexValueWithFillerRx(byte[] tag, String value, int size, Buffer buffer) {
		// The filler stays empty, so padded starts as a plain copy of value. Example: "1234" with
		// size 6 becomes "123400". A value longer than size is sent as is.
		String filler = "";
	    String padded = StringConcatHelper.concatenate(filler, value);
	    for (int i = value.length(); i < size; i++)
	        padded = StringConcatHelper.concatenate(padded, "0");
	    addBerEncodedAsciiHexValue(tag, padded, buffer);
	}
	
	/**
	 * Encodes value as a fixed-width number through Utility.buildByteArrayFromNumericValue, so the
	 * caller picks the width. This class uses 1, 2 or 4 bytes.
	 */
	private void addBerEncodedIntegerValue(byte[] tag, int value, int size, Buffer buffer) {
		TlvDataObject dataObject = new TlvDataObject(tag, Utility.buildByteArrayFromNumericValue(value, size));
		berTlv.append(buffer, dataObject);
	}
	
	private void addBerEncodedIntegerValue(byte[] tag, int value, int size) {
		addBerEncodedIntegerValue(tag, value, size, berBuffer);
	}
	
	/**
	 * The three append helpers write raw bytes straight into the frame with no TLV wrapping. They
	 * are used only for header and tail fields.
	 */
	private void appendAsciiHexValueToBuffer(String value) {
		byte[] array = Utility.buildByteArrayFromAsciiHexValue(value);
		buffer.appendDataBlock(array);
	}
	
	private void appendIntegerValueToBuffer(int value, int size) {
		byte[] array = Utility.buildByteArrayFromNumericValue(value, size);
		buffer.appendDataBlock(array);
	}
	
	private void appendStringValueToBuffer(String value) {
		buffer.appendDataBlock(value.getBytes());
	}
	
	/**
	 * Computes CRC32 over every byte after the leading STX, up to but not including the last byte,
	 * which at this point is the ETX that appendTail just wrote. The result is then appended.
	 * Example: a 30-byte frame gives a 28-byte CRC input copied from indices 1 to 28. The method
	 * reads the buffer's current contents, so it must run last.
	 */
	private void appendCrc32ToBuffer () {
		int crcStartPosition = 1;
		int crcStopPosition = buffer.getDataBuffer().length;
		byte[] array = new byte[crcStopPosition - crcStartPosition - 1];
		System.arraycopy(buffer.getDataBuffer(), crcStartPosition, array, 0, array.length);
		byte[] crc32ToAppend = Crc32.calculate(array);
		buffer.appendDataBlock(crc32ToAppend);
	}
	
	/**
	 * Writes the body length as a 4-byte number read from berBuffer, so the body must be fully
	 * built before this runs, as build ensures.
	 */
	private void appendSize() {
		appendIntegerValueToBuffer(berBuffer.getDataBuffer().length, MESSAGE_BODY_LENGTH_SIZE);
	}
	
	/**
	 * Writes STX, the 2-byte message type, the version byte, a 1-byte counter, the device id
	 * converted from hex text and the dongle serial number as raw string bytes. Type and counter
	 * are both parsed from hex text. The last two fields have no length prefix, so their widths
	 * come only from the field values.
	 */
	private void appendHeader(PaxMessage paxMessage) {
		appendIntegerValueToBuffer(STX, 1);
		appendIntegerValueToBuffer(paxMessage.getIntegerFieldValue("messageType", 16), MESSAGE_TYPE_SIZE);
		appendIntegerValueToBuffer(PROTOCOL_VERSION, 1);
		appendIntegerValueToBuffer(paxMessage.getIntegerFieldValue("messageCounter", 16), MESSAGE_COUNTER_SIZE);
		appendAsciiHexValueToBuffer(paxMessage.getStringFieldValue("mobileDeviceId"));
		appendStringValueToBuffer(paxMessage.getStringFieldValue("dongleSerialNumber"));
	}
	
	/**
	 * ETX must be in place before the CRC is computed, because the CRC routine treats the current
	 * last byte as the excluded end marker.
	 */
	private void appendTail() {
		appendIntegerValueToBuffer(ETX, 1);
		appendCrc32ToBuffer();
	}
	
	/**
	 * userId is always appended. token is appended only when it is non-empty, and a null token
	 * would fail on length().
	 */
	private void buildAuthenticationRequestBody(PaxMessage paxMessage) {
		addBerEncodedStringValue(new byte[] {} , paxMessage.getStringFieldValue("userId"));
		if (paxMessage.getStringFieldValue("token").length() > 0) {
			addBerEncodedStringValue(new byte[] {}, paxMessage.getStringFieldValue("token"));
		}
	}
	
	/**
	 * Body order is fixed: userId, message text, 4-byte updateOptions parsed as decimal, an
	 * optional TMS block, then the 4-byte updateFileSize. The TMS block is added when bit 28 or
	 * bit 29 of updateOptions is set (mask 0x30000000). For example, 0x10000000 adds it and
	 * 0x01000000 does not.
	 */
	private void buildPrepareSoftwareUpdateRequestBody(PaxMessage paxMessage) {
		addBerEncodedStringValue(new byte[] {}, paxMessage.getStringFieldValue("userId"));
		addBerEncodedStringValue(new byte[] {}, paxMessage.getStringFieldValue("msgToShow"));
		int updateOptions = paxMessage.getIntegerFieldValue("updateOptions", 10);
		addBerEncodedIntegerValue(new byte[] {}, updateOptions, 4);
		if ((updateOptions & 0x30000000) != 0) {
			addBerEncodedStringValue(new byte[] {}, paxMessage.getStringFieldValue(""));
			addBerEncodedStringValue(new byte[] {}, paxMessage.getStringFieldValue(""));
			// Inside the block, tmsConnOpt goes out as 2 bytes, and its bit 14 (0x4000) decides
			// whether a TLS certificate id is read. That read defaults to -1, so a missing id adds
			// nothing.
			int tmsConnOpt = paxMessage.getIntegerFieldValue("tmsConnOpt", 10);
			addBerEncodedIntegerValue(new byte[] {}, tmsConnOpt, 2);
			if ((tmsConnOpt & 0x4000) != 0) {
				int tlsCertificateId = paxMessage.getIntegerFieldValue("tmsTlsCert", 10, -1);
				if (tlsCertificateId >= 0) {
					addBerEncodedIntegerValue(new byte[] {}, tlsCertificateId, 2);
				}
			}
		}
		addBerEncodedIntegerValue(new byte[] {}, paxMessage.getIntegerFieldValue("updateFileSize", 10), 4);
	}
	
	private void buildStartSoftwareUpdateRequestBody(PaxMessage paxMessage) {
		addBerEncodedStringValue(new byte[] {} , paxMessage.getStringFieldValue("userId"));
	}	
	
	/**
	 * The tag written and the field name read both come from TlvTags.OPERATION_TYPE_TAG, so
	 * changing that enum entry changes both.
	 */
	private void buildRebootRequestBody(PaxMessage paxMessage) {
		addBerEncodedStringValue(new byte[] {} , paxMessage.getStringFieldValue("userId"));
		TlvTags tag = TlvTags.OPERATION_TYPE_TAG;
		addBerEncodedAsciiHexValue(tag.getTagArray() , paxMessage.getStringFieldValue(tag.getFieldName()));
	}
	
	/**
	 * The result bodies below send their result as hex text, preceded by userId or received data
	 * where the message type needs it.
	 */
	private void buildConnectionResultBody(PaxMessage paxMessage) {
		addBerEncodedStringValue(new byte[] {} , paxMessage.getStringFieldValue("userId"));
		addBerEncodedAsciiHexValue(new byte[] {} , paxMessage.getStringFieldValue("result"));
	}	
	
	private void buildSendDataResultBody(PaxMessage paxMessage) {
		addBerEncodedAsciiHexValue(new byte[] {} , paxMessage.getStringFieldValue("result"));
	}	
	
	private void buildReceiveDataResultBody(PaxMessage paxMessage) {
		addBerEncodedAsciiHexValue(new byte[] {} , paxMessage.getStringFieldValue("receivedData"));
		addBerEncodedAsciiHexValue(new byte[] {} , paxMessage.getStringFieldValue("result"));
	}
	
	private void buildCloseSessionRequestBody(PaxMessage paxMessage) {
		addBerEncodedStringValue(new byte[] {}  , paxMessage.getStringFieldValue("userId"));
		addBerEncodedAsciiHexValue(new byte[] {}, paxMessage.getStringFieldValue("terminalId"));
	}
	
	private void buildDisconnectResultBody(PaxMessage paxMessage) {
		addBerEncodedAsciiHexValue(new byte[] {} , paxMessage.getStringFieldValue("result"));
	}
	
	private void buildStartAutomaticOperationResultBody(PaxMessage paxMessage) {
		addBerEncodedStringValue(new byte[] {} , paxMessage.getStringFieldValue("userId"));
		addBerEncodedAsciiHexValue(new byte[] {} , paxMessage.getStringFieldValue("result"));
	}
	
	/**
	 * menuIdentifier is left-padded to 2 characters, so "5" is sent as "05".
	 */
	private void buildStartMenuRequestBody(PaxMessage paxMessage) {
		addBerEncodedStringValue(new byte[] {}  , paxMessage.getStringFieldValue("userId"));
		addBerEncodedAsciiHexValue(new byte[] {}, paxMessage.getStringFieldValue("terminalId"));
		addBerEncodedAsciiHexValueWithFiller(new byte[] {}, paxMessage.getStringFieldValue("menuIdentifier"), 2);
	}
	
	/**
	 * Unlike most bodies, each item here carries its own MposTag tag. fileType is parsed as hex
	 * into 1 byte, while fileSize and fileOffset are decimal in 4 bytes. fileOwner is the only
	 * optional item and is skipped when null or empty.
	 */
	private void buildSendFileRequestBody(PaxMessage paxMessage) {
		addBerEncodedStringValue(new byte[] {} , paxMessage.getStringFieldValue("userId"));
		addBerEncodedStringValue(MposTag.FILE_NAME_TAG.getArray(), paxMessage.getStringFieldValue("fileName"));
		addBerEncodedIntegerValue(MposTag.FILE_TYPE_TAG.getArray(), paxMessage.getIntegerFieldValue("fileType", 16), 1);
		addBerEncodedIntegerValue(MposTag.FILE_SIZE_TAG.getArray(), paxMessage.getIntegerFieldValue("fileSize", 10), 4);
		String fileOwner = paxMessage.getStringFieldValue("fileOwner");
		if (fileOwner != null && fileOwner.length() > 0) {
			addBerEncodedStringValue(MposTag.FILE_OWNER_TAG.getArray(), fileOwner);
		}
		addBerEncodedAsciiHexValue(MposTag.FILE_DATA_TAG.getArray(), paxMessage.getStringFieldValue("fileData"));
		addBerEncodedIntegerValue(MposTag.FILE_LAST_PACKET_TAG.getArray(), paxMessage.getIntegerFieldValue("lastPacket", 10), 1);
		addBerEncodedIntegerValue(MposTag.FILE_DATA_OFFSET.getArray(), paxMessage.getIntegerFieldValue("fileOffset", 10), 4);
		addBerEncodedIntegerValue(MposTag.FILE_FAST_MODE_TAG.getArray(), paxMessage.getIntegerFieldValue("fastMode", 10), 1);
	}
	
	/**
	 * amount is left-padded to 12 characters and currency to 4, so a 3-digit currency gains one
	 * leading zero. terminalId is omitted only when it equals the empty string.
	 */
	private void buildRefundRequestBody(PaxMessage paxMessage) {
		addBerEncodedStringValue(new byte[] {} , paxMessage.getStringFieldValue("userId"));
		addBerEncodedAsciiHexValue(new byte[] {}, paxMessage.getStringFieldValue("transactionId"));
		addBerEncodedAsciiHexValueWithFiller(new byte[] {}, paxMessage.getStringFieldValue("amount"), 12);
		addBerEncodedAsciiHexValueWithFiller(new byte[] {}, paxMessage.getStringFieldValue("currency"), 4);
		String terminalId = paxMessage.getStringFieldValue("terminalId");
		if(!"".equals(terminalId)) {
			addBerEncodedAsciiHexValue(new byte[] {},terminalId);
		}
	}

	/**
	 * Writes userId, terminalId and transactionId, then a nested block used only for reversal
	 * types 1 and 2, then the additional data fields 47 and 48, each skipped when null or empty.
	 */
	private void buildReversalRequestBody(PaxMessage paxMessage){
		logger.logDebug(">>> buildReversalRequestBody(PaxMessage paxMessage)");

		//User Id field
		addBerEncodedStringValue(new byte[] {} , paxMessage.getStringFieldValue("userId"));

		//terminalId
		addBerEncodedAsciiHexValue(new byte[] {}, paxMessage.getStringFieldValue("terminalId"));

		//transactionId
		addBerEncodedAsciiHexValue(new byte[] {}, paxMessage.getStringFieldValue("transactionId"));

		String field = paxMessage.getStringFieldValue("");
		if (field != null && !field.isEmpty()) {
			if (paxMessage.getIntegerFieldValue("",10) == 0 || paxMessage.getIntegerFieldValue("",10) == 1) {
				addBerEncodedIntegerValue(new byte[]{}, paxMessage.getIntegerFieldValue("",10),4);
			}
		}

		//Retroactive reversal parameters
		if (paxMessage.getIntegerFieldValue("reversalType",10) == 1 || paxMessage.getIntegerFieldValue("reversalType",10) == 2) {

			//retroactive reversal type
			addBerEncodedIntegerValue(new byte[] {},paxMessage.getIntegerFieldValue("reversalType",10),4);

			// Only reversalType 1 or 2 reaches here. This local Buffer shadows the frame field of
			// the same name, so the nested TLVs below collect here and not in the frame or in
			// berBuffer. Each item is added only when its field is non-null.
			Buffer buffer = new Buffer();

			//retroactive reversal pan_abi
			if (paxMessage.getStringFieldValue("retroactive_reversal_pan_abi") != null) {
				byte[] tag = {(byte) 0x5A};
				// pan_abi is right-padded to 6 characters, so "123" becomes "123000". The aiic
				// below is right-padded to 12.
				addBerEncodedAsciiHexValueWithFillerRx(tag, paxMessage.getStringFieldValue("retroactive_reversal_pan_abi"), 6, buffer);
			}

			//retroactive reversal aiic
			if (paxMessage.getStringFieldValue("retroactive_reversal_aiic") != null) {
				byte[] tag = {(byte) 0x9f, (byte) 0x01};
				addBerEncodedAsciiHexValueWithFillerRx(tag, paxMessage.getStringFieldValue("retroactive_reversal_aiic"), 12, buffer);
			}

			//amount
			if (paxMessage.getStringFieldValue("retroactive_reversal_amount") != null) {
				// Amount and STAN are left-padded instead, to 12 and 6 characters. A STAN of "42"
				// becomes "000042".
				addBerEncodedAsciiHexValueWithFiller(new byte[]{}, paxMessage.getStringFieldValue("retroactive_reversal_amount"), 12, buffer);
			}

			// Stan of original transaction
			if (paxMessage.getStringFieldValue("retroactive_reversal_stan") != null) {
				addBerEncodedAsciiHexValueWithFiller(new byte[]{}, paxMessage.getStringFieldValue("retroactive_reversal_stan"), 6, buffer);
			}

			// Authentication code
			if (paxMessage.getStringFieldValue("retroactive_reversal_aut") != null) {
				// The authorization code, date and time are sent as raw string bytes with no
				// padding.
				addBerEncodedStringValue(new byte[]{}, paxMessage.getStringFieldValue("retroactive_reversal_aut"), buffer);
			}

			// Date
			if (paxMessage.getStringFieldValue("retroactive_reversal_date") != null) {
				addBerEncodedStringValue(new byte[]{}, paxMessage.getStringFieldValue("retroactive_reversal_date"), buffer);
			}

			// Time
			if (paxMessage.getStringFieldValue("retroactive_reversal_time") != null) {
				addBerEncodedStringValue(new byte[]{}, paxMessage.getStringFieldValue("retroactive_reversal_time"), buffer);
			}

			//Preauth
			field = paxMessage.getStringFieldValue("retroactive_reversal_preauth_code");
			// The preauth code is skipped when empty as well as when null, a stricter test than
			// the null-only checks above.
			if (field != null && !field.isEmpty()) {
				addBerEncodedStringValue(new byte[]{}, paxMessage.getStringFieldValue("retroactive_reversal_preauth_code"), buffer);
			}

			//Reversal TLV
			byte[] byteArray = buffer.getDataBuffer();
			// Turns the nested buffer into text, two nibble characters per byte, using the Utility
			// helpers. That text is passed to addBerEncodedAsciiHexValue, so the whole nested
			// block goes into berBuffer as the value of one TLV object. When no optional field is
			// present, the block is empty but still appended.
			StringBuffer bufferStringBuffer = new StringBuffer();
			for (int i = 0; i < byteArray.length; i++) {
				bufferStringBuffer.append(Utility.byteToHighNibble(byteArray[i]));
				bufferStringBuffer.append(Utility.byteToLowNibble(byteArray[i]));
			}

			logger.logDebug("bufferStringBuffer.toString() == {" + bufferStringBuffer + "}");
			addBerEncodedAsciiHexValue(new byte[]{}, bufferStringBuffer.toString());

		}

		//Add Data Fields
		field = paxMessage.getStringFieldValue("retroactive_addDataField47");
		// These two items are appended whatever the reversal type, after the nested block if there
		// is one.
		if (field != null && !field.isEmpty()) {
			addBerEncodedAsciiHexValue(new byte[]{}, field);
		}

		field = paxMessage.getStringFieldValue("retroactive_addDataField48");
		if (field != null && !field.isEmpty()) {
			addBerEncodedAsciiHexValue(new byte[]{}, field);
		}

	}

	private void buildReversalInfoRequestBody(PaxMessage paxMessage){
		addBerEncodedStringValue(new byte[] {} , paxMessage.getStringFieldValue("userId"));
		addBerEncodedAsciiHexValue(new byte[] {} , paxMessage.getStringFieldValue("terminalId"));
	}

	/**
	 * optype is left-padded to 2 characters before the hex conversion.
	 */
	private void buildTotalsRequestBody(PaxMessage paxMessage){
		addBerEncodedStringValue(new byte[] {}  , paxMessage.getStringFieldValue("userId"));
		addBerEncodedAsciiHexValue(new byte[] {}, paxMessage.getStringFieldValue("terminalId"));
		addBerEncodedAsciiHexValueWithFiller(new byte[] {}, paxMessage.getStringFieldValue("optype"), 2);
	}

    /**
     * Items are appended in this order: userId, optional terminalId, transactionId, optional
     * technologyBitmap, amount padded to 12, currency padded to 4, optional preauth_code, optype
     * padded to 2, then further optional items. TextUtils.isEmpty treats null and empty alike, so
     * those items are skipped in either case.
     */
    private void buildPreAuthorizationRequestBody(PaxMessage paxMessage) {
        logger.logDebug(">>> buildPreAuthorizationRequestBody(PaxMessage paxMessage)");
        //User Id field
		String field = paxMessage.getStringFieldValue("userId");
        addBerEncodedStringValue(new byte[] {}, field);
        //terminalId
        field = paxMessage.getStringFieldValue("terminalId");
        if (field!=null && !field.isEmpty()) {
            addBerEncodedAsciiHexValue(new byte[]{}, field);
        }
        //transactionId
        field = paxMessage.getStringFieldValue("transactionId");
        addBerEncodedAsciiHexValue(new byte[] {}, field);
        //technologyBitmap
        field = paxMessage.getStringFieldValue("technologyBitmap");
        if (!TextUtils.isEmpty(field)) {
            addBerEncodedAsciiHexValue(new byte[] {}, field);
        }
        //amount
        field = paxMessage.getStringFieldValue("amount");
        addBerEncodedAsciiHexValueWithFiller(new byte[] {}, field, 12);
        //currency
        field = paxMessage.getStringFieldValue("currency");
        addBerEncodedAsciiHexValueWithFiller(new byte[] {}, field, 4);
        //preauth
        field = paxMessage.getStringFieldValue("preauth_code");
        if (field != null && !field.isEmpty()) {
            addBerEncodedStringValue(new byte[]{},field);
        }
        //optype
        field = paxMessage.getStringFieldValue("optype");
        addBerEncodedAsciiHexValueWithFiller(new byte[] {}, field, 2);
        field = paxMessage.getStringFieldValue("");
        if (!TextUtils.isEmpty(field)) {
            addBerEncodedStringValue(new byte[] {}, field);
        }
        field = paxMessage.getStringFieldValue("");
        byte[] tag = {(byte) 0x9f,(byte) 0x01};
        if (!TextUtils.isEmpty(field)) {
            // This item is right-padded to 12 characters under the two-byte tag 0x9F 0x01. It is
            // written straight to berBuffer, as the overloads without a buffer argument would do.
            addBerEncodedAsciiHexValueWithFillerRx(tag, field, 12, berBuffer);
        }
        //service_id
        field = paxMessage.getStringFieldValue("service_id");
        if (!TextUtils.isEmpty(field)){
            // service_id, when present, is left-padded to 4 characters.
            addBerEncodedAsciiHexValueWithFiller(new byte[]{}, field, 4);
        }
        field = paxMessage.getStringFieldValue("");
        if(!TextUtils.isEmpty(field)) {
            addBerEncodedAsciiHexValue(new byte[]{}, field);
        }
        field = paxMessage.getStringFieldValue("");
        if(!TextUtils.isEmpty(field)) {
            addBerEncodedAsciiHexValue(new byte[]{}, field);
        }
    }

    /**
     * Opens like the pre-authorization body, then adds paymentAmount, tipAmount and
     * cashbackAmount, each left-padded to 12, and currency padded to 4. Tip and cashback are
     * always appended, so an empty value is sent as twelve zeros.
     */
    private void buildPaymentRequestBody(PaxMessage paxMessage) {
        logger.logDebug(">>> buildPaymentRequestBody(PaxMessage paxMessage)");
        //User Id field
        String field = paxMessage.getStringFieldValue("userId");
        addBerEncodedStringValue(new byte[] {}, field);
        //terminalId
        field = paxMessage.getStringFieldValue("terminalId");
        if (field!=null && !field.isEmpty()) {
            addBerEncodedAsciiHexValue(new byte[]{}, field);
        }
        //transactionId
        field = paxMessage.getStringFieldValue("transactionId");
        addBerEncodedAsciiHexValue(new byte[] {}, field);
        //technologyBitmap
        field = paxMessage.getStringFieldValue("technologyBitmap");
        if (!TextUtils.isEmpty(field)) {
            addBerEncodedAsciiHexValue(new byte[] {}, field);
        }
        //amount
        field = paxMessage.getStringFieldValue("paymentAmount");
        addBerEncodedAsciiHexValueWithFiller(new byte[] {}, field, 12);
        //currency
        field = paxMessage.getStringFieldValue("currency");
        addBerEncodedAsciiHexValueWithFiller(new byte[] {}, field, 4);
        //Tip
        field = paxMessage.getStringFieldValue("tipAmount");
        addBerEncodedAsciiHexValueWithFiller(new byte[] {}, field, 12);
        //Cashback
        field = paxMessage.getStringFieldValue("cashbackAmount");
        addBerEncodedAsciiHexValueWithFiller(new byte[] {}, field, 12);
        field = paxMessage.getStringFieldValue("");
        if (!TextUtils.isEmpty(field)) {
            addBerEncodedAsciiHexValue(new byte[] {}, field);
        }
        field = paxMessage.getStringFieldValue("");
        if (!TextUtils.isEmpty(field)) {
            addBerEncodedAsciiHexValue(new byte[] {}, field);
        }
    }

	private void buildCancelTransactionRequestBody(PaxMessage paxMessage) {
		addBerEncodedStringValue(new byte[] {} , paxMessage.getStringFieldValue("userId"));
	}

	/**
	 * Appends userId, terminalId, two further items, an optional gtIndex, two constructed groups,
	 * two hex flag fields and an optional personalizationId. gtIndex is sent as 1 byte only when
	 * it lies in 1 to 5, so a value of 0 or 6 adds nothing.
	 */
	private void buildPrimoDllRequestBody(PaxMessage paxMessage) {
		addBerEncodedStringValue(new byte[] {} , paxMessage.getStringFieldValue("userId"));
		addBerEncodedAsciiHexValue(new byte[] {} , paxMessage.getStringFieldValue("terminalId"));
		addBerEncodedAsciiHexValueWithFiller(new byte[] {}, paxMessage.getStringFieldValue(""), 6);
		addBerEncodedAsciiHexValue(new byte[] {} , paxMessage.getStringFieldValue(""));
		int gtIndex = paxMessage.getIntegerFieldValue("gtIndex",10);
		if (gtIndex > 0 && gtIndex < 6) {
			Integer.toString(gtIndex);
			addBerEncodedIntegerValue(new byte[]{}, paxMessage.getIntegerFieldValue("gtIndex",10),1);
		}
		// Each group gets its own fresh Buffer, filled by builConnectionParametersTag. The whole
		// buffer then becomes the value of one TLV under a two-byte tag. Both groups read the same
		// message fields, so only their tags, 0xFF 0x05 and 0xFF 0x06, differ.
		Buffer connectionParametersTagBuffer = new Buffer();
		byte[] tag1 = {(byte)0xff,(byte)0x05};
		builConnectionParametersTag(tag1, connectionParametersTagBuffer, paxMessage);
		TlvDataObject tagData = new TlvDataObject(tag1, connectionParametersTagBuffer.getDataBuffer());
		berTlv.append(berBuffer, tagData);
		connectionParametersTagBuffer = new Buffer();
		byte[] tag2 = {(byte)0xff,(byte)0x06};
		builConnectionParametersTag(tag2, connectionParametersTagBuffer, paxMessage);
		tagData = new TlvDataObject(tag2, connectionParametersTagBuffer.getDataBuffer());
		berTlv.append(berBuffer, tagData);
		addBerEncodedAsciiHexValue(new byte[] {} , paxMessage.getStringFieldValue("bitmapPersonalizzazione2"));
		addBerEncodedAsciiHexValue(new byte[] {} , paxMessage.getStringFieldValue("flagsTid"));
        String personalizationId = paxMessage.getStringFieldValue("personalizationId");
        // personalizationId is sent only when it has exactly 3 characters. Any other length, or
        // null, is skipped.
        if (personalizationId != null && personalizationId.length()==3) {
            addBerEncodedStringValue(new byte[]{},personalizationId);
        }
	}

	/**
	 * Writes into the caller's buffer, not berBuffer. It adds a 20-character host-and-port text,
	 * the connection type and network parameters as hex, and an optional 2-byte TLS certificate
	 * id, where the default of -1 means none is sent.
	 */
	private void builConnectionParametersTag (byte[] tag, Buffer buffer, PaxMessage paxMessage) {
		String temp = paxMessage.getStringFieldValue("hostIpAddress");
		// The host is padded to 15 characters, the port is appended, and the result is padded to
		// 20. Example: a 9-character host gets 6 spaces, a 4-digit port brings it to 19, and one
		// more space makes 20. A host longer than 15 characters moves the port right instead of
		// being cut.
		temp = fillStringWithBlanks(temp, 15);
		temp = new StringBuilder(temp).append(paxMessage.getStringFieldValue("hostIpPort")).toString();
		temp = fillStringWithBlanks(temp, 20);
		addBerEncodedStringValue(new byte[] {}, temp, buffer);
		addBerEncodedAsciiHexValue(new byte[] {}, paxMessage.getStringFieldValue("tipoConnessione"), buffer);
		addBerEncodedAsciiHexValue(new byte[] {}, paxMessage.getStringFieldValue("parametriRete"), buffer);
		int tlsCertificateId = paxMessage.getIntegerFieldValue("tlsCertificateId",10,-1);
		if (tlsCertificateId >= 0) {
			addBerEncodedIntegerValue(new byte[] {}, tlsCertificateId, 2, buffer);
		}

	}

	/**
	 * Sends userId, the data block as hex, the last-block flag in 1 byte and the offset in 4
	 * bytes.
	 */
	private void buildDownloadFileDataRequestBody(PaxMessage paxMessage) {
		addBerEncodedStringValue(new byte[] {} , paxMessage.getStringFieldValue("userId"));
		addBerEncodedAsciiHexValue(new byte[] {}, paxMessage.getStringFieldValue("fileDataBlock"));
		addBerEncodedIntegerValue(new byte[] {}, paxMessage.getIntegerFieldValue("lastFileDataBlockFlag",10),1);
		addBerEncodedIntegerValue(new byte[] {}, paxMessage.getIntegerFieldValue("offset",10),4);
	}

	/**
	 * actionValue is always sent as 1 byte. timeout, customerCancel and showOnDisplay are each
	 * appended only when their string field is non-null. Only timeout is parsed as hex, so "10"
	 * sends 16.
	 */
	private void buildDataAcquisitionRequestBody(PaxMessage paxMessage) {
		addBerEncodedStringValue(new byte[] {} , paxMessage.getStringFieldValue("userId"));
		addBerEncodedIntegerValue(new byte[] {}, paxMessage.getIntegerFieldValue("actionValue",10),1);
		if (paxMessage.getStringFieldValue("timeout") != null) {
			addBerEncodedIntegerValue(new byte[]{}, paxMessage.getIntegerFieldValue("timeout", 16), 1);
		}
		if (paxMessage.getStringFieldValue("customerCancel") != null) {
			addBerEncodedIntegerValue(new byte[]{}, paxMessage.getIntegerFieldValue("customerCancel", 10), 1);
		}
		if (paxMessage.getStringFieldValue("showOnDisplay") != null) {
			addBerEncodedIntegerValue(new byte[]{}, paxMessage.getIntegerFieldValue("showOnDisplay", 10), 1);
		}
	}

    /**
     * Optional items follow the same non-null rule. iccOption and ctlsOption are hex values in 2
     * bytes, while huntingTime and magOptions are decimal values in 1 byte. powerOff, lastCommand
     * and apduCommand go out as raw string bytes.
     */
    private void buildCardInteractionRequestBody(PaxMessage paxMessage) {
        addBerEncodedStringValue(new byte[]{}, paxMessage.getStringFieldValue("userId"));
        addBerEncodedStringValue(new byte[]{}, paxMessage.getStringFieldValue("commandCode"));
        if (paxMessage.getStringFieldValue("huntingTime") != null) {
            addBerEncodedIntegerValue(new byte[]{}, paxMessage.getIntegerFieldValue("huntingTime", 10), 1);
        }
        if (paxMessage.getStringFieldValue("magOptions") != null) {
            addBerEncodedIntegerValue(new byte[]{}, paxMessage.getIntegerFieldValue("magOptions", 10), 1);
        }
        if (paxMessage.getStringFieldValue("iccOption") != null) {
            addBerEncodedIntegerValue(new byte[]{}, paxMessage.getIntegerFieldValue("iccOption", 16), 2);
        }
        if (paxMessage.getStringFieldValue("ctlsOption") != null) {
            addBerEncodedIntegerValue(new byte[]{}, paxMessage.getIntegerFieldValue("ctlsOption", 16), 2);
        }
        if (paxMessage.getStringFieldValue("powerOff") != null) {
            addBerEncodedStringValue(new byte[]{}, paxMessage.getStringFieldValue("powerOff"));
        }
        if (paxMessage.getStringFieldValue("lastCommand") != null) {
            addBerEncodedStringValue(new byte[]{}, paxMessage.getStringFieldValue("lastCommand"));
        }
        if (paxMessage.getStringFieldValue("apduCommand") != null) {
            addBerEncodedStringValue(new byte[]{}, paxMessage.getStringFieldValue("apduCommand"));
        }
        if (paxMessage.getStringFieldValue("") != null) {
            addBerEncodedStringValue(new byte[]{}, paxMessage.getStringFieldValue(""));
        }
    }

	/**
	 * Sends track padded to 2 characters and transactionId, then five repeated groups. Each group
	 * is emitted only when its leading string is non-empty and adds that string, numN padded to 4
	 * and, when posN is non-empty, posN padded to 6. A non-empty terminalId closes the body.
	 */
	private void buildCustomCardReadingRequestBody(PaxMessage paxMessage) {
		addBerEncodedAsciiHexValueWithFiller(new byte[] {}, paxMessage.getStringFieldValue("track"), 2);
		addBerEncodedAsciiHexValue(new byte[] {}, paxMessage.getStringFieldValue("transactionId"));
		if (!"".equals(paxMessage.getStringFieldValue(""))) {
			addBerEncodedStringValue(new byte[] {}, paxMessage.getStringFieldValue(""));
			addBerEncodedAsciiHexValueWithFiller(new byte[] {}, paxMessage.getStringFieldValue("num1"), 4);
			if(!"".equals(paxMessage.getStringFieldValue("pos1")))
			{
				addBerEncodedAsciiHexValueWithFiller(new byte[] {}, paxMessage.getStringFieldValue("pos1"), 6);
			}
		}
		if (!"".equals(paxMessage.getStringFieldValue(""))) {
			addBerEncodedStringValue(new byte[] {}, paxMessage.getStringFieldValue(""));
			addBerEncodedAsciiHexValueWithFiller(new byte[] {}, paxMessage.getStringFieldValue("num2"), 4);
			if(!"".equals(paxMessage.getStringFieldValue("pos2")))
			{
				addBerEncodedAsciiHexValueWithFiller(new byte[] {}, paxMessage.getStringFieldValue("pos2"), 6);
			}
		}
		if (!"".equals(paxMessage.getStringFieldValue(""))) {
			addBerEncodedStringValue(new byte[] {}, paxMessage.getStringFieldValue(""));
			addBerEncodedAsciiHexValueWithFiller(new byte[] {}, paxMessage.getStringFieldValue("num3"), 4);
			if(!"".equals(paxMessage.getStringFieldValue("pos3")))
			{
				addBerEncodedAsciiHexValueWithFiller(new byte[] {}, paxMessage.getStringFieldValue("pos3"), 6);
			}
		}
		if (!"".equals(paxMessage.getStringFieldValue(""))) {
			addBerEncodedStringValue(new byte[] {}, paxMessage.getStringFieldValue(""));
			addBerEncodedAsciiHexValueWithFiller(new byte[] {}, paxMessage.getStringFieldValue("num4"), 4);
			if(!"".equals(paxMessage.getStringFieldValue("pos4")))
			{
				addBerEncodedAsciiHexValueWithFiller(new byte[] {}, paxMessage.getStringFieldValue("pos4"), 6);
			}
		}
		if (!"".equals(paxMessage.getStringFieldValue(""))) {
			addBerEncodedStringValue(new byte[] {}, paxMessage.getStringFieldValue(""));
			addBerEncodedAsciiHexValueWithFiller(new byte[] {}, paxMessage.getStringFieldValue("num5"), 4);
			if(!"".equals(paxMessage.getStringFieldValue("pos5")))
			{
				addBerEncodedAsciiHexValueWithFiller(new byte[] {}, paxMessage.getStringFieldValue("pos5"), 6);
			}
		}
		String terminalId = paxMessage.getStringFieldValue("terminalId");
		if(!"".equals(terminalId)) {
			addBerEncodedAsciiHexValue(new byte[] {},terminalId);
		}
	}

	/**
	 * Four fixed-width hex items follow userId: file size padded to 24 characters, image id to 8,
	 * display time to 12 and action code to 2.
	 */
	private void buildImgShowOnPostRequestBody(PaxMessage paxMessage) {
		addBerEncodedStringValue(new byte[] {} , paxMessage.getStringFieldValue("userId"));
		addBerEncodedAsciiHexValueWithFiller(new byte[] {},paxMessage.getStringFieldValue("imageFileSize"),24);
		addBerEncodedAsciiHexValueWithFiller(new byte[] {},paxMessage.getStringFieldValue("imgID"),8);
		addBerEncodedAsciiHexValueWithFiller(new byte[] {},paxMessage.getStringFieldValue("visualizationTime"),12);
		addBerEncodedAsciiHexValueWithFiller(new byte[] {},paxMessage.getStringFieldValue("codeAction"),2);
	}

	/**
	 * wifiConnOpt is parsed as hex and sent in 2 bytes. When bit 15 (0x8000) or bit 14 (0x4000) is
	 * set, the SSID and one more string follow. Only bit 14 adds the static IP, two further
	 * strings, the subnet mask and the primary DNS. Example: 0x8000 sends two strings and 0x4000
	 * sends seven.
	 */
	private void buildPosWifiOpRequestBody(PaxMessage paxMessage) {
		int wifiOpt = paxMessage.getIntegerFieldValue("wifiConnOpt",16);
		addBerEncodedIntegerValue(new byte[] {}, wifiOpt,2);
		if ((wifiOpt & 0x8000) !=0 || (wifiOpt & 0x4000) !=0) {
			addBerEncodedStringValue(new byte[]{}, paxMessage.getStringFieldValue("wifiSSID"));
			addBerEncodedStringValue(new byte[]{}, paxMessage.getStringFieldValue(""));
			if ((wifiOpt & 0x4000) !=0) {
				addBerEncodedStringValue(new byte[]{}, paxMessage.getStringFieldValue("wifiStaticIp"));
				addBerEncodedStringValue(new byte[]{}, paxMessage.getStringFieldValue(""));
				addBerEncodedStringValue(new byte[]{}, paxMessage.getStringFieldValue(""));
				addBerEncodedStringValue(new byte[]{}, paxMessage.getStringFieldValue("wifiSubnetMask"));
				addBerEncodedStringValue(new byte[]{}, paxMessage.getStringFieldValue("wifiPrimaryDNS"));
			}
		}
	}

	/**
	 * Resets all three buffers, fills berBuffer with the body chosen by the hex messageType, then
	 * assembles the frame. The body comes first because appendSize reads its length. For "5" the
	 * switch takes the payment case, and for "800a" it takes Connection Result, which still fits
	 * the 2-byte type field. Unmatched types, and the Get Status and Get Last Result types,
	 * produce a frame with size 0 and an empty body.
	 */
	public byte[] build(PaxMessage paxMessage) {
		buffer = new Buffer();
		berTlv = new BerTlv();
		berBuffer = new Buffer();
		int messageType = paxMessage.getIntegerFieldValue("messageType",16);
		switch (messageType) {
		case 0x01: // Authentication Request
			buildAuthenticationRequestBody(paxMessage);
			break;
		case 0x0E: // Get Status Request
			buildGetStatusRequestBody(paxMessage);
			break;
		case 0x11: // Totals Request
			buildTotalsRequestBody(paxMessage);
			break;
		case 0x7: // Reversal Request
			buildReversalRequestBody(paxMessage);
			break;
		case 0x1E: // Custom Card Reading Request
			buildCustomCardReadingRequestBody(paxMessage);
			break;
        case 0x1B: // Reversal Info Request
            buildReversalInfoRequestBody(paxMessage);
            break;
		case 0x22: // Card Interaction Request
			buildCardInteractionRequestBody(paxMessage);
			break;
            case 0x08: // Get Last Result Request
                buildGetLastResultRequestBody(paxMessage);
                break;
		case 0x4: // Close Session Request
			buildCloseSessionRequestBody(paxMessage);
			break;
		case 0x1F: // Reboot Request
			buildRebootRequestBody(paxMessage);
			break;
		case 0x800a: // Connection Result
			buildConnectionResultBody(paxMessage);
			break;
		case 0x800b: // Send Data Result
			buildSendDataResultBody(paxMessage);
			break;
		case 0x800c: // Receive Data Result
			buildReceiveDataResultBody(paxMessage);
			break;
		case 0x800d: // Disconnect Result
			buildDisconnectResultBody(paxMessage);
			break;
		case 0x8016: // Start Automatic Operation Result
			buildStartAutomaticOperationResultBody(paxMessage);
			break;
		case 0x9: // Start Menu Request
			buildStartMenuRequestBody(paxMessage);
			break;
		case 0x5: // Payment Request
			buildPaymentRequestBody(paxMessage);
			break;
		case 0x03: // Primo DLL Request
			buildPrimoDllRequestBody(paxMessage);
            break;
		case 0x30: // Cancel Transaction Request
			buildCancelTransactionRequestBody(paxMessage);
			break;
		case 0x15: // Start Software Update Request
			buildStartSoftwareUpdateRequestBody(paxMessage); 
			break;
		case 0x13: // Prepare Software Update Request
			buildPrepareSoftwareUpdateRequestBody(paxMessage);
			break;
		case 0x14: // Download File Data Request
			buildDownloadFileDataRequestBody(paxMessage);
			break;
		case 0x21: // Data Acquisition Request
			buildDataAcquisitionRequestBody(paxMessage);
			break;
		case 0x20: // Img Show On Post Request
			buildImgShowOnPostRequestBody(paxMessage);
			break;
		case 0x27: // Pos wifi Operation Request
			buildPosWifiOpRequestBody(paxMessage);
			break;
        case 0x28: // Pre-Authorization Request
            buildPreAuthorizationRequestBody(paxMessage);
            break;
		case 0x29: // Refund Request
			buildRefundRequestBody(paxMessage);
			break;
		case 0x33: // Send File Request
			buildSendFileRequestBody(paxMessage);
			break;
		default:
			break;
		} 
		// Frame layout from here is header, 4-byte body length, body bytes, ETX, then CRC32.
		// appendTail must stay last because the CRC covers everything written before it except STX
		// and ETX.
		appendHeader(paxMessage);
		appendSize();
		buffer.appendDataBlock(berBuffer.getDataBuffer());
		appendTail();
		// Returns the bytes that the frame buffer gives back after the tail is written. A later
		// build call resets the field but does not touch this result.
		return buffer.getDataBuffer();
	}

    /**
     * These bodies write nothing, so their frames carry a zero body length.
     */
    private void buildGetStatusRequestBody(PaxMessage paxMessage){}
    private void buildGetLastResultRequestBody(PaxMessage paxMessage){}

}
