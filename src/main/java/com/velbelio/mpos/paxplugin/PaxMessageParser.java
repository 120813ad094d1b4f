/*
 * Buffers bytes arriving from a payment-terminal link, finds complete frames in them and turns
 * each frame into a PaxMessage of named fields. A caller appends chunks with addData, then calls
 * isMessagePresent, then calls parse. isMessagePresent first drops leading bytes until the buffer
 * starts like a frame, then checks that the 33-byte header, the body and the 5-byte tail have all
 * arrived. parse reads the fixed header fields and decodes the body as BER-TLV into
 * berTlvDataObjects. It then picks a body parser by message type and finally removes the frame
 * from the buffer. Every body parser reads tags through that shared field, so they only work
 * during parse, and a missing tag becomes an empty value rather than an error.
 */
package com.velbelio.mpos.paxplugin;

import android.text.TextUtils;
import android.util.Log;

import com.velbelio.ber.BerTlv;
import com.velbelio.ber.TlvDataObject;
import com.velbelio.mpos.common.Buffer;
import com.velbelio.mpos.common.Utility;
import com.velbelio.mpos.connectionlayer.Logger;
import com.velbelio.mpos.connectionlayer.TlvTags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * One instance serves one incoming byte stream: the buffer and the decoded body objects are
 * instance state reused by every call.
 */
public class PaxMessageParser {

    /**
     * Tags the debug traces written by the payment, pre-authorisation, refund and end-session
     * parsers and by parse.
     */
    private final Logger logger = new Logger("ConnectionLayer:PaxMessageParser");

    /**
     * Accumulates raw bytes across addData calls. The front of it is where the next frame is
     * expected, and parse and the resynchronising steps shrink it from the front.
     */
    private final Buffer buffer = new Buffer();

    /**
     * Fixed header length. The type is at offsets 1-2, the counter at 4, the serial at 21-28 and
     * the body length at 29-32, so the body starts at offset 33.
     */
    private final static int HEADER_SIZE = 33;

    /**
     * Bytes after the body that still belong to the frame. They are never read, only counted so
     * the whole frame can be removed from the buffer.
     */
    private final static int TAIL_SIZE = 5;

    BerTlv AcqStructTlv;

    /**
     * Children of the nested acquirer tag for the row being parsed in the totals loop of parse;
     * overwritten on each row.
     */
    TlvDataObject[] AcqStructObjects;

    /**
     * Top-level TLV objects of the body being parsed. parse sets it before any body parser runs,
     * and the single-argument lookup helpers read it, so those helpers need a prior parse.
     */
    private TlvDataObject[] berTlvDataObjects;

    /**
     * Formats a per-row field name, e.g. ("receiptRow%dText", 3) gives "receiptRow3Text".
     */
    private String buildFieldName(final String format, final int value) {
        return String.format(format, value);
    }

    /**
     * Arrays.copyOfRange pads with zero bytes when the range runs past the end and throws when
     * offset is beyond the end. Callers reading fixed header fields therefore rely on
     * isMessagePresent having seen enough bytes.
     */
    private byte[] copyRawField(final byte[] rawMessage, final int offset, final int length) {
        return Arrays.copyOfRange(rawMessage, offset, offset + length);
    }

    /**
     * Drops bytes one at a time from the front until the buffer starts with 0x02 and holds 0x01 at
     * offset 3, which is taken as a frame start. It stops once four or fewer bytes remain, so a
     * short unaligned remainder is kept until more data arrives and the check runs again.
     */
    private void filterSpuriousExtraBytes() {
        while (buffer.getDataBuffer().length > 4 &&
                (buffer.getDataBuffer()[0] != 0x02 || buffer.getDataBuffer()[3] != 0x01))
        {
            buffer.setDataBlockPointer(1);
            buffer.deleteBefore();
        }
    }

    /**
     * Linear scan over only the array given; nested objects are reached by passing a parent's
     * children. The loop does not stop at the first hit, so with duplicate tags the last one wins.
     * Null means no match.
     */
    private TlvDataObject findTag(final TlvDataObject[] tlvDataObjects, final byte[] tag) {
        TlvDataObject foundObject = null;
        for (int i = 0; i < tlvDataObjects.length; i++) {
            if (Arrays.equals(tlvDataObjects[i].getTag(), tag)) {
                foundObject = tlvDataObjects[i];
            }
        }
        return foundObject;
    }

    /**
     * Returns the children of the matching object, or an empty array when the tag is absent, so
     * callers can look inside without a null check.
     */
    private TlvDataObject[] findTagChildren(final TlvDataObject[] tlvDataObjects, final byte[] tag) {
        TlvDataObject foundObject = findTag(tlvDataObjects, tag);
        if (foundObject == null) {
            return new TlvDataObject[] { };
        }
        else {
            return foundObject.getChildrenTlvDataObject();
        }
    }

    /**
     * Searches the top-level objects of the current body.
     */
    private byte[] findTagValue(final byte[] tag) {
        return findTagValue(berTlvDataObjects, tag);
    }

    /**
     * Returns an empty array rather than null when the tag is missing. This is what lets every
     * body parser add its field with an empty value instead of failing.
     */
    private byte[] findTagValue(final TlvDataObject[] tlvDataObjects, final byte[] tag) {
        final TlvDataObject foundObject = findTag(tlvDataObjects, tag);
        if (foundObject == null) {
            return new byte[0];
        }
        return foundObject.getValue();
    }

    /**
     * Converts the tag value with Utility.byteArrayToAsciiHex and drops the first character of the
     * result. An empty result stays empty instead of making substring throw.
     */
    private String parseAcquirerIdString() {
        //  The first character is stripped from the acquirer id
        final String acquirerIdAscHex = parseBerEncodedAsciiHexValue(new byte[] { });
        if (acquirerIdAscHex.length() > 0) {
            return acquirerIdAscHex.substring(1);
        }
        else {
            return "";
        }
    }

    /**
     * Hex-text form of a value found among the given objects. A missing tag passes an empty array
     * to the converter.
     */
    private String parseBerEncodedAsciiHexValue(final TlvDataObject[] children, final byte[] tag) {
        final byte[] tagValue = findTagValue(children, tag);
        return Utility.byteArrayToAsciiHex(tagValue);
    }

    /**
     * Same conversion, searching the top-level body objects.
     */
    private String parseBerEncodedAsciiHexValue(final byte[] tag) {
        return parseBerEncodedAsciiHexValue(berTlvDataObjects, tag);
    }

    /**
     * Raw value bytes of a top-level tag; an empty array when the tag is absent.
     */
    private byte[] parseBerEncodedByteArrayValue(final byte[] tag) {
        final byte[] tagValue = findTagValue(tag);
        return tagValue;
    }

    /**
     * Builds the integer with Utility.buildIntegerValueFromByteArray from the value bytes. An
     * absent tag hands it an empty array.
     */
    private int parseBerEncodedIntegerValue(final byte[] tag) {
        final byte[] tagValue = findTagValue(tag);
        return Utility.buildIntegerValueFromByteArray(tagValue);
    }

    /**
     * Decodes the value bytes as text with the platform default charset; an absent tag gives "".
     */
    private String parseBerEncodedStringValue(final byte[] tag) {
        final byte[] tagValue = parseBerEncodedByteArrayValue(tag);
        return new String(tagValue);
    }

    /**
     * Total frame length on the wire, e.g. a 100-byte body gives 33 + 100 + 5 = 138 bytes. parse
     * uses it to know how much to remove.
     */
    private int calculateMessageSize(final int bodyLength) {
        return HEADER_SIZE + bodyLength + TAIL_SIZE;
    }

    /**
     * Reads the last four header bytes, offsets 29-32, as the body length. isMessagePresent calls
     * it only once more than 33 bytes are buffered, so the range is inside the array there.
     */
    private int parseBodyLengthFromRawMessage(final byte[] rawMessage) {
        return parseNumericFieldToIntegerValue(copyRawField(rawMessage, 29, 4));
    }

    /**
     * Adds each field in the listed order as text, ending with the receipt rows. A tag that is
     * absent still adds its field, with an empty string.
     */
    private void parseCardInteraction(final PaxMessage paxMessage) {
        paxMessage.addStringFieldValue("commandCode", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("resultCode", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("cardPresent", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("iccCardType", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("clessCardType", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("atrLength", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("responseLegacy", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("response", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("cancelledCommand", parseBerEncodedStringValue(new byte[] { }));
        parseReceipt(paxMessage);
    }

    /**
     * The totals tags from TlvTags are shared with parseTotalsResultBody, so both message types
     * expose the same field names for them.
     */
    private void parseCloseSessionResultBody(final PaxMessage paxMessage) {
        paxMessage.addStringFieldValue("result", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue(TlvTags.TOTALS_RESULT_TAG.getFieldName(), parseBerEncodedAsciiHexValue(TlvTags.TOTALS_RESULT_TAG.getTagArray()));
        paxMessage.addIntegerFieldValue(TlvTags.TOTALS_REMOTE_TAG.getFieldName(), parseBerEncodedIntegerValue(TlvTags.TOTALS_REMOTE_TAG.getTagArray()), 10);
        paxMessage.addIntegerFieldValue(TlvTags.TOTALS_LOCAL_TAG.getFieldName(), parseBerEncodedIntegerValue(TlvTags.TOTALS_LOCAL_TAG.getTagArray()), 10);
        paxMessage.addStringFieldValue("stan", parseBerEncodedAsciiHexValue(new byte[] { }));
        parseReceipt(paxMessage);
    }

    /**
     * Uses only a value of exactly 20 bytes. The first 15 bytes are the host address text and the
     * last 5 the port text, each trimmed of padding spaces. Any other length adds neither field.
     */
    private void parseConnectionParameters(final PaxMessage paxMessage, final TlvDataObject tlvDataObject) {
        final TlvDataObject[] children = tlvDataObject.getChildrenTlvDataObject();
        final byte[] ipAddressAndPort = findTagValue(children, new byte[] { });
        if (ipAddressAndPort.length == 20) {
            paxMessage.addStringFieldValue("hostIpAddress", new String(copyRawField(ipAddressAndPort, 0, 15)).trim());
            paxMessage.addStringFieldValue("hostIpPort", new String(copyRawField(ipAddressAndPort, 15, 5)).trim());
        }
    }

    /**
     * Reads a timeout tag, then either the primary connection parameters or, when those are
     * absent, an alternative parameter tag. On that alternative path the timeout is taken from
     * later bytes of the same value. The timeout field is added only when the chosen value is
     * positive.
     */
    private void parseConnectionRequestBody(final PaxMessage paxMessage) {
        //  Try to parse the timeout parameter first
        int connectionTimeout = 0;
        final byte[] connectionTimeoutUnbcd = findTagValue(new byte[] { });
        if (connectionTimeoutUnbcd.length > 0) {
            // A one-byte value is used as is. A byte is signed, so values from 0x80 up become
            // negative and the field is then left out.
            connectionTimeout = connectionTimeoutUnbcd[0];
        }
        // With two or more bytes, the first byte is read as two BCD digits instead, replacing the
        // raw value; e.g. 0x45 gives 4 * 10 + 5 = 45.
        if (connectionTimeoutUnbcd.length > 1) {
            final byte firstByte = connectionTimeoutUnbcd[0];
            connectionTimeout = (firstByte & 0x0F) + (((firstByte & 0xF0) >> 4) * 10);
        }

        //  Attempt to parse the connection parameters
        TlvDataObject connectionParametersTag = findTag(berTlvDataObjects, new byte[] { });
        if (connectionParametersTag != null) {
            parseConnectionParameters(paxMessage, connectionParametersTag);
        }

        //  Otherwise take the timeout from the same value and use the alternative connection parameters
        else {
            // Replaces the timeout read above. With three or more bytes the third byte is decoded
            // as BCD (0x30 gives 30). With exactly two, the second byte is used raw. With one or
            // none it stays 0, so no timeout field is added.
            int preConnectTimeout = 0;

            if (connectionTimeoutUnbcd.length > 2) {
                final byte firstByte = connectionTimeoutUnbcd[2];
                preConnectTimeout = (firstByte & 0x0F) + (((firstByte & 0xF0) >> 4) * 10);
            }
            else if (connectionTimeoutUnbcd.length > 1) {
                preConnectTimeout = (int)(connectionTimeoutUnbcd[1]);
            }

            //  Attempt to parse the connection parameters
            connectionParametersTag = findTag(berTlvDataObjects, new byte[] { });
            if (connectionParametersTag != null) {
                parseConnectionParameters(paxMessage, connectionParametersTag);
            }
            // On this path the first-byte timeout is discarded, whether or not the alternative
            // parameter tag was found.
            connectionTimeout = preConnectTimeout;
        }

        if (connectionTimeout > 0) {
            paxMessage.addIntegerFieldValue("connectionTimeout", connectionTimeout, 10);
        }
    }

    /**
     * Hex-text fields of the card-reading result, without receipt rows.
     */
    private void parseCustomCardReadingResultBody(final PaxMessage paxMessage) {
        paxMessage.addStringFieldValue("terminalId", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("transactionId", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("result", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("resultTrackToRead", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("trackData", parseBerEncodedAsciiHexValue(new byte[] { }));
    }

    /**
     * The two numeric fields go through parseBerEncodedIntegerValue and are stored with base 16.
     * The text fields use the default charset, and the receipt rows follow.
     */
    private void parseDataAcquisition(final PaxMessage paxMessage) {
        paxMessage.addStringFieldValue("data", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addIntegerFieldValue("actionValue", parseBerEncodedIntegerValue(new byte[] { }), 16);
        paxMessage.addIntegerFieldValue("result", parseBerEncodedIntegerValue(new byte[] { }), 16);
        paxMessage.addStringFieldValue("dataFormat", parseBerEncodedStringValue(new byte[] { }));
        parseReceipt(paxMessage);
    }

    private void parseDisconnectRequestBody(final PaxMessage paxMessage) {
    }

    private void parseDownloadFileDataResultBody(final PaxMessage paxMessage) {
        paxMessage.addStringFieldValue("result", parseBerEncodedAsciiHexValue(new byte[] { }));
    }

    /**
     * The terminal id and its status live inside a nested tag. When that tag is missing, both are
     * looked up in an empty array and get the empty-value conversion.
     */
    private void parseGetStatusResultBody(final PaxMessage paxMessage) {
        final TlvDataObject tlvDataObject = findTag(berTlvDataObjects, new byte[] { });
        final TlvDataObject[] children = tlvDataObject != null ? tlvDataObject.getChildrenTlvDataObject() : new TlvDataObject[] { };
        paxMessage.addStringFieldValue("terminalId", parseBerEncodedAsciiHexValue(children, new byte[] { }));
        paxMessage.addStringFieldValue("tidStatus", parseBerEncodedAsciiHexValue(children, new byte[] { }));
        final String matricola = parseBerEncodedStringValue(TlvTags.MATRICOLA_TAG.getTagArray());
        // The serial-number field is added, trimmed, only when its text is not empty, so consumers
        // cannot count on it.
        if (!TextUtils.isEmpty(matricola)) {
            paxMessage.addStringFieldValue(TlvTags.MATRICOLA_TAG.getFieldName(), matricola.trim());
        }
    }

    /**
     * Thin wrappers over Utility, used for header fields cut straight from the raw frame rather
     * than from TLV values.
     */
    private int parseNumericFieldToIntegerValue(final byte[] rawField) {
        return Utility.buildIntegerValueFromByteArray(rawField);
    }

    private String parseNumericFieldToStringValue(final byte[] rawField, final int numberBase) {
        return Utility.buildNumericStringValueFromByteArray(rawField, numberBase);
    }

    /**
     * Only receipt rows are extracted for this message type, as for log upload, error notification
     * and offline operations below.
     */
    private void parseParseChipDataBody(final PaxMessage paxMessage) {
        parseReceipt(paxMessage);
    }

    /**
     * End-session result: product and capability fields, an optional trimmed serial number, then
     * up to five per-terminal entries.
     */
    private void parseParseEndSessionBody(final PaxMessage paxMessage) {
        logger.logInfo(">>> parseParseEndSessionBody(...)");
        paxMessage.addStringFieldValue("softwareVersion", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("productCode", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("productRelease", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("capabilitiesBitmap", parseBerEncodedAsciiHexValue(new byte[] { }));
        final String matricola = parseBerEncodedStringValue(TlvTags.MATRICOLA_TAG.getTagArray());
        if (!TextUtils.isEmpty(matricola)) {
            paxMessage.addStringFieldValue(TlvTags.MATRICOLA_TAG.getFieldName(), matricola.trim());
        }

        // Terminal entries sit under four-byte tags BF 86 81 nn for nn = 0..4. Each entry found
        // adds fields whose names start with its index, e.g. "2terminalID" and "2status". Missing
        // indexes are skipped, so the numbering can have gaps.
        for(int idx=0; idx < 5; idx++) {
            byte[] tidTag = new byte[] { (byte)0xBF, (byte)0x86, (byte)0x81, (byte)idx };
            final TlvDataObject tidObject = findTag(berTlvDataObjects, tidTag);
            if( tidObject != null ) {
                final TlvDataObject[] tt = tidObject.getChildrenTlvDataObject();

                paxMessage.addStringFieldValue(""+ idx + "terminalID", parseBerEncodedAsciiHexValue(tt, new byte[] { }));
                paxMessage.addStringFieldValue(""+ idx + "status", parseBerEncodedAsciiHexValue(tt, new byte[] { }));
                paxMessage.addStringFieldValue(""+ idx + "TIDAbilitation", parseBerEncodedAsciiHexValue(tt, new byte[] { }));
                // Unlike the fields around it, this value is looked up among the top-level body
                // objects. Its field name is the bare index, e.g. "2".
                paxMessage.addIntegerFieldValue(""+ idx + "", parseBerEncodedIntegerValue(new byte[] { }), 16);

                // Currency and country codes are hex text with the first character dropped, as in
                // parseAcquirerIdString. Each is added only when non-empty, so substring(1) cannot
                // throw.
                String currencyCode = parseBerEncodedAsciiHexValue(tt, new byte[] { });
                logger.logInfo("parseBerEncodedAsciiHexValue(new byte [] { (byte)0x5F, (byte)0x2A, })  -->  " + currencyCode);
                if ((currencyCode != null) && (currencyCode.length() > 0)) {
                    //  The first character is stripped from the value
                    paxMessage.addStringFieldValue("" + idx +"currency", currencyCode.substring(1));
                }
                String countryCode = parseBerEncodedAsciiHexValue(tt, new byte[] { });
                logger.logInfo("parseBerEncodedAsciiHexValue(new byte [] { (byte)0x9F, (byte)0x1A, })  -->  " + countryCode);
                if ((countryCode != null) && (countryCode.length() > 0)) {
                    //  The first character is stripped from the value
                    paxMessage.addStringFieldValue("" + idx + "countryCode", countryCode.substring(1));
                }
            }
        }
    }

    /**
     * Image-display result: four hex-text fields and no receipt.
     */
    private void parseParseImgShowOnPosDataBody(final PaxMessage paxMessage) {
        paxMessage.addStringFieldValue("terminalId", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("result", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("imgID", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("codeAction", parseBerEncodedAsciiHexValue(new byte[] { }));
    }

    /**
     * Log-upload result: receipt rows only.
     */
    private void parseParseLogUploadBody(final PaxMessage paxMessage) {
        parseReceipt(paxMessage);
    }

    private void parseParseNotifyErrorBody(final PaxMessage paxMessage) {
        parseReceipt(paxMessage);
    }

    private void parseParseOfflineOperationsBody(final PaxMessage paxMessage) {
        parseReceipt(paxMessage);
    }

    /**
     * Reboot result: terminal id and result, then the receipt rows.
     */
    private void parseParseRebootDataBody(final PaxMessage paxMessage) {
        paxMessage.addStringFieldValue("terminalId", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("result", parseBerEncodedAsciiHexValue(new byte[] { }));
        parseReceipt(paxMessage);
    }

    /**
     * Amounts, ids, dates and codes are kept as hex text, and the acquirer id loses its first
     * character. Names, merchant id and approval code are default-charset text. An optional DCC
     * block and the receipt rows follow.
     */
    private void parsePaymentResultBody(final PaxMessage paxMessage) {
        logger.logInfo(">>> parsePaymentResultBody(...)");
        paxMessage.addStringFieldValue("terminalId", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("transactionId", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("result", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("paymentResult", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("amount", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("cashbackAmount", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("tipAmount", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("technologyType", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("panSeqNumber", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("stan", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("acquirerId", parseAcquirerIdString());
        paxMessage.addStringFieldValue("acquirerName", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("merchantId", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("transactionDate", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("transactionTime", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("currency", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("approvalCode", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("numReceiptCopies", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("idOnline", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("", parseBerEncodedAsciiHexValue(new byte[] { }));

        // The DCC block is optional: its six fields are added only when the nested tag is present.
        // The fields above are always added, though possibly empty.
        final TlvDataObject tlvDataObject_TagDccInfo = findTag(berTlvDataObjects, new byte[] { });
        if (tlvDataObject_TagDccInfo != null) {
            logger.logInfo("(tlvDataObject_TagDccInfo != null)");
            final TlvDataObject[] tt = tlvDataObject_TagDccInfo.getChildrenTlvDataObject();

            paxMessage.addStringFieldValue("dccInfo_TransactionOption", parseBerEncodedAsciiHexValue(tt, new byte[] { }));
            paxMessage.addStringFieldValue("dccInfo_IsoCode", parseBerEncodedAsciiHexValue(tt, new byte[] { }));
            paxMessage.addStringFieldValue("dccInfo_ExchangeRate", parseBerEncodedAsciiHexValue(tt, new byte[] { }));
            paxMessage.addStringFieldValue("dccInfo_AmountInCardCurr", parseBerEncodedAsciiHexValue(tt, new byte[] { }));
            paxMessage.addStringFieldValue("dccInfo_CardCurrPrecision", parseBerEncodedAsciiHexValue(tt, new byte[] { }));
            paxMessage.addStringFieldValue("dccInfo_Markup", parseBerEncodedAsciiHexValue(tt, new byte[] { }));
        }
        parseReceipt(paxMessage);
    }

    /**
     * Wi-Fi result: status values as hex text, access-point name and list as default-charset text.
     */
    private void parsePosWifiConnection(final PaxMessage paxMessage) {
        paxMessage.addStringFieldValue("result", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("posWifiPerfOp", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("posWifiConnStatus",parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("posWifiConnAP", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("posWifiConnList", parseBerEncodedStringValue(new byte[] { }));
    }

    /**
     * Follows the payment layout without the cashback and tip amounts. It adds a pre-authorisation
     * code, a service id and, after the optional DCC block, an operation type.
     */
    private void parsePreAuthorizationResultBody(final PaxMessage paxMessage) {
        logger.logInfo(">>> parsePreAuthorizationResultBody(...)");
        paxMessage.addStringFieldValue("terminalId", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("transactionId", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("result", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("paymentResult", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("amount", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("technologyType", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("panSeqNumber", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("stan", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("acquirerId", parseAcquirerIdString());
        paxMessage.addStringFieldValue("acquirerName", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("merchantId", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("transactionDate", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("transactionTime", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("currency", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("approvalCode", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("numReceiptCopies", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("preauth_code", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("idOnline", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("serviceId", parseBerEncodedAsciiHexValue(new byte[] { }));

        final TlvDataObject tlvDataObject_TagDccInfo = findTag(berTlvDataObjects, new byte[] { });
        if (tlvDataObject_TagDccInfo != null) {
            logger.logInfo("(tlvDataObject_TagDccInfo != null)");
            final TlvDataObject[] tt = tlvDataObject_TagDccInfo.getChildrenTlvDataObject();

            paxMessage.addStringFieldValue("dccInfo_TransactionOption", parseBerEncodedAsciiHexValue(tt, new byte[] { }));
            paxMessage.addStringFieldValue("dccInfo_IsoCode", parseBerEncodedAsciiHexValue(tt, new byte[] { }));
            paxMessage.addStringFieldValue("dccInfo_ExchangeRate", parseBerEncodedAsciiHexValue(tt, new byte[] { }));
            paxMessage.addStringFieldValue("dccInfo_AmountInCardCurr", parseBerEncodedAsciiHexValue(tt, new byte[] { }));
            paxMessage.addStringFieldValue("dccInfo_CardCurrPrecision", parseBerEncodedAsciiHexValue(tt, new byte[] { }));
            paxMessage.addStringFieldValue("dccInfo_Markup", parseBerEncodedAsciiHexValue(tt, new byte[] { }));
        }
        // Added whether or not the DCC block was present.
        paxMessage.addStringFieldValue("optype", parseBerEncodedAsciiHexValue(new byte[] { }));
        parseReceipt(paxMessage);
    }

    private void parsePrepareSoftwareUpdateResultBody(final PaxMessage paxMessage) {
        paxMessage.addStringFieldValue("result", parseBerEncodedAsciiHexValue(new byte[] { }));
    }

    private void parsePrimoDllResultBody(final PaxMessage paxMessage) {
        paxMessage.addStringFieldValue("terminalId", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("result", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("resultMsg", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("acquirerList", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("funcCode", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("stan", parseBerEncodedAsciiHexValue(new byte[] { }));
        parseReceipt(paxMessage);
    }

    /**
     * Splits the receipt value into rows: an optional 13-byte prefix starting with "paxTicket",
     * then rows of 4 attribute bytes, text and a line feed. Each row adds receiptRowNText and
     * receiptRowNAttributes, with N counting from 1. receiptNumRows is always added, 0 when
     * nothing was found.
     */
    private void parseReceipt(final PaxMessage paxMessage) {
        int currentReceiptRow = 0;
        final byte[] receiptValue = parseBerEncodedByteArrayValue(new byte[] { });
        if (receiptValue != null) {
            // copyRawField pads with zeros when the value is shorter than 9 bytes, so a short or
            // absent receipt fails the comparison instead of throwing.
            final int headerSkip = "paxTicket".equals(parseStringFieldValue(copyRawField(receiptValue, 0, 9))) ? 13 : 0;
            final int textBlockSkip = 4;
            // k is the start of the current row's text and i the scan offset within it. Trace, no
            // prefix: A A A A 'H' 'i' '\n' B B B B 'X' '\n'. With k=4, a line feed at i=2 gives
            // "Hi" with attribute bytes 0-3. Then k=4+2+5=11, and a line feed at i=1 gives "X"
            // with bytes 7-10. k becomes 17, ending with 2 rows. Text after the last line feed is
            // not emitted.
            for (int i = 0, k = headerSkip + textBlockSkip; k + i < receiptValue.length; ) {
                if (receiptValue[k + i] == (byte)'\n') {
                    currentReceiptRow++;

                    //  Extract the text row
                    final String receiptText = parseStringFieldValue(Arrays.copyOfRange(receiptValue, k, k + i));
                    final String receiptTextFieldName = buildFieldName("receiptRow%dText", currentReceiptRow);
                    paxMessage.addStringFieldValue(receiptTextFieldName, receiptText);

                    //  Extract the text attributes
                    final byte[] receiptAttributes = Arrays.copyOfRange(receiptValue, k - textBlockSkip, k);
                    final String receiptAttributesFieldName = buildFieldName("receiptRow%dAttributes", currentReceiptRow);
                    paxMessage.addBinaryFieldValue(receiptAttributesFieldName, new Buffer(receiptAttributes));

                    //  Skip the line feed and the attributes of the next row
                    i += 5;
                    k  += i;
                    i = 0;
                }
                else {
                    i++;
                }
            }
        }
        paxMessage.addIntegerFieldValue("receiptNumRows", currentReceiptRow, 10);
    }

    /**
     * The requested byte count, stored with base 10.
     */
    private void parseReceiveDataRequestBody(final PaxMessage paxMessage) {
        paxMessage.addIntegerFieldValue("bytesToRead", parseBerEncodedIntegerValue(new byte[] { }), 10);
    }

    /**
     * Refund result: payment-style fields without cashback, tip or DCC block, then the receipt
     * rows.
     */
    private void parseRefundResultBody(final PaxMessage paxMessage) {
        logger.logInfo(">>> parseRefundResultBody(...)");
        paxMessage.addStringFieldValue("terminalId", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("transactionId", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("result", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("paymentResult", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("amount", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("technologyType", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("panSeqNumber", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("stan", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("acquirerId", parseAcquirerIdString());
        paxMessage.addStringFieldValue("acquirerName", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("merchantId", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("transactionDate", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("transactionTime", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("currency", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("approvalCode", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("numReceiptCopies", parseBerEncodedAsciiHexValue(new byte[] { }));

        paxMessage.addStringFieldValue("", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("idOnline", parseBerEncodedAsciiHexValue(new byte[] { }));

        parseReceipt(paxMessage);
    }

    /**
     * Reversal-information result: plain hex-text fields with no receipt.
     */
    private void parseReversalInfoResultBody(final PaxMessage paxMessage) {
        paxMessage.addStringFieldValue("terminalId", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("result", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("stan", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("transactionDate", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("transactionTime", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("amount", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("", parseBerEncodedAsciiHexValue(new byte[] { }));
    }

    /**
     * Reversal result: payment-style fields with the acquirer id trimmed by parseAcquirerIdString,
     * then the receipt rows.
     */
    private void parseReversalResultBody(final PaxMessage paxMessage) {
        paxMessage.addStringFieldValue("terminalId", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("transactionId", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("paymentResult", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("result", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("technologyType", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("stan", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("acquirerId", parseAcquirerIdString());
        paxMessage.addStringFieldValue("acquirerName", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("merchantId", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("transactionDate", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("transactionTime", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("amount", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("currency", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("idOnline", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("approvalCode", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("numReceiptCopies", parseBerEncodedAsciiHexValue(new byte[] { }));

        parseReceipt(paxMessage);
    }

    /**
     * Data to send is carried as the hex-text form of the tag value.
     */
    private void parseSendDataRequestBody(final PaxMessage paxMessage) {
        paxMessage.addStringFieldValue("dataToSend", parseBerEncodedAsciiHexValue(new byte[] { }));
    }

    private void parseSendFileResponse(final PaxMessage paxMessage) {
        paxMessage.addStringFieldValue("result", parseBerEncodedAsciiHexValue(new byte[] { }));
    }

    private void parseStartSoftwareUpdateResultBody(final PaxMessage paxMessage) {
        paxMessage.addStringFieldValue("result", parseBerEncodedAsciiHexValue(new byte[] { }));
    }

    /**
     * Status-message fields, all decoded as default-charset text.
     */
    private void parseStatusMessageResultBody(final PaxMessage paxMessage) {
        paxMessage.addStringFieldValue("userId", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("statusMessage", parseBerEncodedStringValue(new byte[] { }));
        paxMessage.addStringFieldValue("code", parseBerEncodedStringValue(new byte[] { }));
    }

    /**
     * Decodes with the platform default charset and no trimming, so padding bytes in fixed-width
     * header fields stay in the string.
     */
    private String parseStringFieldValue(final byte[] rawField) {
        return new String(rawField);
    }

    private void parseTotalResetResponse(final PaxMessage paxMessage) {
        paxMessage.addStringFieldValue("result", parseBerEncodedAsciiHexValue(new byte[] { }));
    }

    /**
     * parse reads acquirerNumber, added here, to decide how many acquirer structures follow, so
     * this method has to run before that loop.
     */
    private void parseTotalsResultBody(final PaxMessage paxMessage) {
        paxMessage.addStringFieldValue("terminalId", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue(TlvTags.TOTALS_TYPE_TAG.getFieldName(), parseBerEncodedAsciiHexValue(TlvTags.TOTALS_TYPE_TAG.getTagArray()));
        paxMessage.addStringFieldValue("result", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("transactionDate", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("transactionTime", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue(TlvTags.TOTALS_RESULT_TAG.getFieldName(), parseBerEncodedAsciiHexValue(TlvTags.TOTALS_RESULT_TAG.getTagArray()));
        paxMessage.addIntegerFieldValue(TlvTags.TOTALS_REMOTE_TAG.getFieldName(), parseBerEncodedIntegerValue(TlvTags.TOTALS_REMOTE_TAG.getTagArray()), 10);
        paxMessage.addIntegerFieldValue(TlvTags.TOTALS_LOCAL_TAG.getFieldName(), parseBerEncodedIntegerValue(TlvTags.TOTALS_LOCAL_TAG.getTagArray()), 10);
        paxMessage.addStringFieldValue("acquirerNumber", parseBerEncodedAsciiHexValue(new byte[] { }));

        paxMessage.addStringFieldValue("globalTotal", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("globalTotalSig", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("globalTotalNotify", parseBerEncodedAsciiHexValue(new byte[] { }));
        paxMessage.addStringFieldValue("globalTotalNotifySig", parseBerEncodedAsciiHexValue(new byte[] { }));

        parseReceipt(paxMessage);
    }

    /**
     * Builds one acquirer's totals from the children passed in, into a list of name/value maps.
     * The children are empty when that acquirer's tag is absent. The list goes to PaxMessage under
     * the row key s, then the receipt rows are parsed again.
     */
    private void parseTotalsResultStruct(final String s, final PaxMessage paxMessage, final TlvDataObject[] tlvDataObjects) {
        final ArrayList<HashMap<String, String>> nestedFields = new ArrayList<HashMap<String, String>>();

        paxMessage.addStringFieldValueInSubField(nestedFields, "acquirerID", parseBerEncodedAsciiHexValue(tlvDataObjects, new byte[] { }));

        // The acquirer name is decoded as default-charset text, unlike the amount and count
        // fields, which are hex text.
        byte[] tlv = findTagValue(tlvDataObjects, new byte[] { });
        String asc = new String(tlv);
        paxMessage.addStringFieldValueInSubField(nestedFields, "acquirerName", asc);

        paxMessage.addStringFieldValueInSubField(nestedFields, "payments", parseBerEncodedAsciiHexValue(tlvDataObjects, new byte[] { }));
        paxMessage.addStringFieldValueInSubField(nestedFields, "paymentsNumber", parseBerEncodedAsciiHexValue(tlvDataObjects, new byte[] { }));
        paxMessage.addStringFieldValueInSubField(nestedFields, "reversal", parseBerEncodedAsciiHexValue(tlvDataObjects, new byte[] { }));
        paxMessage.addStringFieldValueInSubField(nestedFields, "reversalNumber", parseBerEncodedAsciiHexValue(tlvDataObjects, new byte[] { }));
        paxMessage.addStringFieldValueInSubField(nestedFields, "cashBackCreditPayment", parseBerEncodedAsciiHexValue(tlvDataObjects, new byte[] { }));
        paxMessage.addStringFieldValueInSubField(nestedFields, "cashBackCreditPaymentNumber", parseBerEncodedAsciiHexValue(tlvDataObjects, new byte[] { }));
        paxMessage.addStringFieldValueInSubField(nestedFields, "tipCreditPayment", parseBerEncodedAsciiHexValue(tlvDataObjects, new byte[] { }));
        paxMessage.addStringFieldValueInSubField(nestedFields, "tipCreditPaymentNumber", parseBerEncodedAsciiHexValue(tlvDataObjects, new byte[] { }));
        paxMessage.addStringFieldValueInSubField(nestedFields, "refundCredit", parseBerEncodedAsciiHexValue(tlvDataObjects, new byte[] { }));
        paxMessage.addStringFieldValueInSubField(nestedFields, "refundCreditNumber", parseBerEncodedAsciiHexValue(tlvDataObjects, new byte[] { }));
        paxMessage.addStringFieldValueInSubField(nestedFields, "ToNotifyPayment", parseBerEncodedAsciiHexValue(tlvDataObjects, new byte[] { }));
        paxMessage.addStringFieldValueInSubField(nestedFields, "ToNotifyPaymentNumber", parseBerEncodedAsciiHexValue(tlvDataObjects, new byte[] { }));
        paxMessage.addStringFieldValueInSubField(nestedFields, "TotAcquirerAmount", parseBerEncodedAsciiHexValue(tlvDataObjects, new byte[] { }));
        paxMessage.addStringFieldValueInSubField(nestedFields, "TotAcquirerAmountSign", parseBerEncodedAsciiHexValue(tlvDataObjects, new byte[] { }));

        // s is the acquirer index as text, e.g. "0" for the first row.
        paxMessage.addAcqStruct(nestedFields, s);

        // Runs once per acquirer row, after parseTotalsResultBody has already added the receipt
        // fields once.
        parseReceipt(paxMessage);
    }

    /**
     * A frame may be split across chunks, or several may arrive in one. isMessagePresent and parse
     * deal with that from the buffer front.
     */
    public void addData(final byte[] data) {
        buffer.appendDataBlock(data);
    }

    /**
     * Call this before parse: it realigns the buffer front and returns true only when one whole
     * frame, header plus body plus tail, is buffered. It may discard bytes as a side effect.
     */
    public boolean isMessagePresent() {
        filterSpuriousExtraBytes();
        final byte[] rawMessage = buffer.getDataBuffer();
        final int bufferSize = rawMessage.length;

        // The body-length field ends at offset 32, so more than 33 bytes are needed before it can
        // be read.
        if (bufferSize > HEADER_SIZE) {
            final int bodyLength = parseBodyLengthFromRawMessage(rawMessage);
            if (bodyLength < 0) {
                //  Not a valid header: drop its first byte so that the next call can resynchronise
                buffer.setDataBlockPointer(1);
                buffer.deleteBefore();
                return false;
            }
            // Example: a body length of 100 needs 100 <= bufferSize - 38, i.e. at least 138
            // buffered bytes. Extra bytes belong to the next frame and stay buffered.
            if (bodyLength <= bufferSize - HEADER_SIZE - TAIL_SIZE) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    /**
     * Parses the frame at the buffer front and removes it. It assumes isMessagePresent just
     * returned true; otherwise header reads can come back zero-padded and the body decode runs on
     * a short range.
     */
    public PaxMessage parse() {
        final byte[] rawMessage = buffer.getDataBuffer();
        final PaxMessage paxMessage = new PaxMessage();
        final int bodyLength = parseBodyLengthFromRawMessage(rawMessage);

        //  Parse the header
        paxMessage.addStringFieldValue("messageType", parseNumericFieldToStringValue(copyRawField(rawMessage, 1, 2), 16));
        // The counter is the single byte at offset 4, as base-16 text.
        paxMessage.addStringFieldValue("messageCounter", parseNumericFieldToStringValue(copyRawField(rawMessage, 4, 1), 16));
        // Both serial-number fields are read from the same 8 bytes at offsets 21-28.
        paxMessage.addStringFieldValue("posSerialNumber", parseStringFieldValue(copyRawField(rawMessage, 21, 8)));
        paxMessage.addStringFieldValue("terminalSerialNumber", parseStringFieldValue(copyRawField(rawMessage, 21, 8)));

        //  Parse the body
        final BerTlv berTlv = new BerTlv();
        // Must happen before any lookup below, since every body parser reads berTlvDataObjects. It
        // replaces the objects of the previous frame.
        berTlvDataObjects = berTlv.parse(copyRawField(rawMessage, HEADER_SIZE, bodyLength));

        //  Check the message type
        final int messageType = parseNumericFieldToIntegerValue(copyRawField(rawMessage, 1, 2));

        //  Parse the action code value (may be non-existent in some cases)
        final byte[] actionCode = parseBerEncodedByteArrayValue(new byte[] { });
        // findTagValue gives an empty array for a missing tag, so an absent action code takes the
        // length branch and adds no actionCode field.
        if (actionCode != null && actionCode.length > 0) {
            logger.logInfo("actionCode  ==  " + parseNumericFieldToStringValue(actionCode, 16));
            paxMessage.addStringFieldValue("actionCode", parseNumericFieldToStringValue(actionCode, 16));
        }
        else if (actionCode == null) {
            logger.logInfo("(actionCode == null)");
        }
        else {
            logger.logInfo("(actionCode.length <= 0)");
        }

        //  Parse the specific messages
        switch (messageType) {
            case 0x0A:
                parseConnectionRequestBody(paxMessage);
                break;
            case 0x0B:
                parseSendDataRequestBody(paxMessage);
                break;
            case 0x0C:
                parseReceiveDataRequestBody(paxMessage);
                break;
            case 0x0D:
                parseDisconnectRequestBody(paxMessage);
                break;
            case 0x31:
                parseStatusMessageResultBody(paxMessage);
                break;
            case 0x8004:
                parseCloseSessionResultBody(paxMessage);
                break;
            case 0x8003:
                parsePrimoDllResultBody(paxMessage);
                break;
            case 0x8005:
                parsePaymentResultBody(paxMessage);
                break;
            case 0x8007:
                parseReversalResultBody(paxMessage);
                break;
            // Parses the totals header first so acquirerNumber is known, then one acquirer
            // structure per row. E.g. acquirerNumber 3 parses rows 0, 1 and 2 under tags BF 86 81
            // 00 to BF 86 81 02.
            case 0x8011:
                int numStructRows = 0;
                parseTotalsResultBody(paxMessage);
                numStructRows = paxMessage.getIntegerFieldValue("acquirerNumber", 10);
                // Caps the row count at the number of top-level objects, so a large acquirerNumber
                // value is limited.
                numStructRows = Math.min(numStructRows, berTlvDataObjects.length);
                for(int idx=0; idx < numStructRows; idx++) {
                    findTagValue(berTlvDataObjects, new byte[] { });
                    AcqStructTlv = new BerTlv();

                    // A missing row tag gives an empty children array, so that row's fields come
                    // out empty rather than failing.
                    AcqStructObjects = findTagChildren(berTlvDataObjects, new byte[]{ (byte)0xBF, (byte)0x86, (byte)0x81, (byte)idx });
                    parseTotalsResultStruct(String.valueOf(idx), paxMessage, AcqStructObjects);
                }
                break;
            case 0x8013:
                parsePrepareSoftwareUpdateResultBody(paxMessage);
                break;
            case 0x8014:
                parseDownloadFileDataResultBody(paxMessage);
                break;
            case 0x8015:
                parseStartSoftwareUpdateResultBody(paxMessage);
                break;
            case 0x8012:
                parseParseLogUploadBody(paxMessage);
                break;
            case 0x8018:
                parseParseNotifyErrorBody(paxMessage);
                break;
            case 0x8019:
                parseParseOfflineOperationsBody(paxMessage);
                break;
            case 0x801A:
                parseParseChipDataBody(paxMessage);
                break;
            case 0x801B:
                parseReversalInfoResultBody(paxMessage);
                break;
            case 0x800E:
                parseGetStatusResultBody(paxMessage);
                break;
            case 0x801F:
                parseParseRebootDataBody(paxMessage);
                break;
            case 0x8020:
                parseParseImgShowOnPosDataBody(paxMessage);
                break;
            case 0x8021:
                parseDataAcquisition(paxMessage);
                break;
            case 0x8022:
                parseCardInteraction(paxMessage);
                break;
            case 0x801E:
                parseCustomCardReadingResultBody(paxMessage);
                break;
            case 0x8027:
                parsePosWifiConnection(paxMessage);
                break;
            case 0x8028:
                parsePreAuthorizationResultBody(paxMessage);
                break;
            case 0x8029:
                parseRefundResultBody(paxMessage);
                break;
            case 0x17:
                parseParseEndSessionBody(paxMessage);
                break;
            case 0x8033:
                parseSendFileResponse(paxMessage);
                break;
            case 0x8035:
                parseTotalResetResponse(paxMessage);
                break;
        }

        //  Discard the message from the incoming message buffer
        buffer.setDataBlockPointer(calculateMessageSize(bodyLength));

        // Removes exactly one frame, so a following frame already buffered becomes the front for
        // the next isMessagePresent call. An exception from deleteBefore is logged and the parsed
        // message is still returned.
        try
        {
            buffer.deleteBefore();
        }
        catch (Exception e)
        {
            Log.e("PaxMessageParser", "Exception:  buffer.deleteBefore()");
        }

        // The fields were filled in this order: header, then action code, then the chosen body
        // parser.
        return paxMessage;
    }
}
