package com.velbelio.mpos.connectionlayer;

import android.text.TextUtils;

import com.velbelio.mpos.paxplugin.PaxMessage;
import com.velbelio.mpos.paxplugin.ReceiptFormatter;
import java.util.Arrays;
import java.util.List;

public class MessageDispatcher
        implements PosPlugin
{

    private final Logger logger = new Logger("ConnectionLayer:MessageDispatcher");

    private PaxMessage operationResponseMessage;

    private String bufferedPosId;
    private String[] bufferedTerminalIds;
    private String posSerialNumber = null;

    private static final class TransactionIdHolder
    {
        String transactionId;

        private TransactionIdHolder()
        {
        }
    }

    /**
     * This fills a result that carries no card data, using placeholder values: the buffered POS
     * id, the first buffered terminal id, STAN "000000", a masked PAN, an online id of 0, empty
     * strings for the EMV application id and action code, and no receipt. The date and time come
     * from a new TransactionDate. bufferedTerminalIds must be non-null and non-empty.
     */
    private void buildNullTransactionResult( TransactionResult transactionResult, TransactionResultCode transactionResultCode, TransactionIdHolder transactionIdHolder )
    {
        logger.logInfo( ">>> buildNullTransactionResult(...)" );

        TransactionDate transactionDate = new TransactionDate();

        transactionResult.setPosId( bufferedPosId );
        logger.logInfo( "result.getPosId()  -->  " + transactionResult.getPosId() );

        transactionResult.setTerminalId( bufferedTerminalIds[0] );
        logger.logInfo( "result.getTerminalId()  -->  " + transactionResult.getTerminalId() );

        transactionResult.setTransactionId( transactionIdHolder.transactionId );
        logger.logInfo( "result.getTransactionId()  -->  " + transactionResult.getTransactionId() );
        transactionResult.setTransactionResult( transactionResultCode );
        logger.logInfo( "result.getTransactionResult()  -->  " + transactionResult.getTransactionResult() );
        transactionResult.setTransactionDate( transactionDate.getMessageDate() );
        transactionResult.setTransactionTime( transactionDate.getMessageTime() );

        transactionResult.setStan( "000000" );
        logger.logInfo( "result.getStan()  -->  " + transactionResult.getStan() );

        transactionResult.setReceipt( null );

        transactionResult.setIdOnline( 0 );
        logger.logInfo( "result.getIdOnline()  -->  " + transactionResult.getIdOnline() );

        String span;
        span = "************0000";

        transactionResult.setPan( span );

        logger.logInfo( "result.getPan()  -->  " + transactionResult.getPan() );

        transactionResult.setEmvApplicationId( "" );
        logger.logInfo( "result.getEmvApplicationId()  -->  " + transactionResult.getEmvApplicationId() );

        transactionResult.setActionCode( "" );
        logger.logInfo( "result.getActionCode()  -->  " + transactionResult.getActionCode() );
    }

    private ImgShowOnPosResult buildNullimgShowOnPosSessionResult( TransactionResultCode transactionResultCode, TransactionIdHolder transactionIdHolder )
    {
        ImgShowOnPosResult result = new ImgShowOnPosResult();

        buildNullTransactionResult(result, transactionResultCode, transactionIdHolder );

        // A result of -1 marks the image-show session as having no real outcome.
        result.setResult(-1);

        return result;
    }

    private PaymentResult buildPaymentResult( TransactionResultCode transactionResultCode, TransactionIdHolder transactionIdHolder )
    {
        logger.logInfo( ">>> buildPaymentResult(...)" );

        PaymentResult result = new PaymentResult();

        buildTransactionResult( result, transactionResultCode, transactionIdHolder );

        // Even when the caller reports PERFORMED, the result is downgraded to DENIED unless the
        // decimal field "paymentResult" equals exactly 1. Other result codes are left as they are.
        if( result.getTransactionResult() == TransactionResultCode.RESULT_TRANSACTION_PERFORMED )
        {
            if( operationResponseMessage.getIntegerFieldValue( "paymentResult", 10 ) != 1 )
                result.setTransactionResult( TransactionResultCode.RESULT_TRANSACTION_DENIED );
        }
        result.setAmount( operationResponseMessage.getIntegerFieldValue( "amount", 10 ) );
        result.setCashbackAmount( operationResponseMessage.getIntegerFieldValue( "cashbackAmount", 10 ) );
        result.setTipAmount( operationResponseMessage.getIntegerFieldValue( "tipAmount", 10 ) );
        int ivTempValue = 0;

        // technologyType is parsed as hex. Bit 0x0800 selects PAGOBANCOMAT, and any other value
        // counts as CREDIT.
        ivTempValue = operationResponseMessage.getIntegerFieldValue( "technologyType", 16 );

        if( ( ivTempValue & 0x0800 ) != 0 )
            result.setCardType( CardTypeCode.CARD_TYPE_PAGOBANCOMAT );
        else
            result.setCardType( CardTypeCode.CARD_TYPE_CREDIT );

        // The technology bits are checked in priority order: 0x8000 magnetic stripe, then 0x4000
        // contact chip, then 0x2000 contactless. For example, 0xC000 gives magnetic stripe. If
        // none of these bits is set, the technology type is null.
        if( ( ivTempValue & 0x8000 ) != 0 )
            result.setTechnologyType( TechnologyTypeCode.TECHNOLOGY_TYPE_MAGNETIC_STRIPE );
        else if( ( ivTempValue & 0x4000 ) != 0 )
            result.setTechnologyType( TechnologyTypeCode.TECHNOLOGY_TYPE_CONTACT_CHIP );
        else if( ( ivTempValue & 0x2000 ) != 0 )
            result.setTechnologyType( TechnologyTypeCode.TECHNOLOGY_TYPE_CONTACTLESS_CHIP );
        else
            result.setTechnologyType( null );

        result.setAcquirerId( operationResponseMessage.getStringFieldValue( "acquirerId" ) );
        result.setAcquirerName( operationResponseMessage.getStringFieldValue( "acquirerName" ) );
        result.setMerchantId( operationResponseMessage.getStringFieldValue( "merchantId" ) );
        result.setCurrency( operationResponseMessage.getStringFieldValue( "currency" ) );
        result.setApprovalCode( operationResponseMessage.getStringFieldValue( "approvalCode" ) );

        result.setNumReceiptCopies( operationResponseMessage.getIntegerFieldValue( "numReceiptCopies", 10 ) );

        // The same field 62 string is decoded twice from ASCII hex, once into the add-data and
        // once into field 62. Both are set only when the string is non-empty, so a null or empty
        // string leaves both unset.
        String sfield62AddData = operationResponseMessage.getStringFieldValue( "field62AddData" );
        if ( sfield62AddData != null ) {
            logger.logInfo( "sfield62AddData.length()  -->  " + sfield62AddData.length() );
            if ( ! TextUtils.isEmpty ( sfield62AddData  ) ) {
                byte [] aAddData = com.velbelio.mpos.common.Utility.buildByteArrayFromAsciiHexValue( sfield62AddData );
                result.setAddData( aAddData );
            }
        } else {
            logger.logInfo( "sfield62AddData  ==  null" );
        }

        if ( sfield62AddData != null ) {
            logger.logInfo( "sfield62AddData.length()  -->  " + sfield62AddData.length() );
            if ( ! TextUtils.isEmpty ( sfield62AddData  ) ) {
                logger.logInfo( "sfield62AddData  -->  " + sfield62AddData );
                byte [] aAddData = com.velbelio.mpos.common.Utility.buildByteArrayFromAsciiHexValue( sfield62AddData );
                result.setAddDataField62( aAddData );
            }
        } else {
            logger.logInfo( "sfield62AddData  ==  null" );
        }

        // Field 48 follows the same rule: it is decoded only when non-empty.
        String sfield48AddData = operationResponseMessage.getStringFieldValue( "field48AddData" );
        if ( sfield48AddData != null ) {
            logger.logInfo( "sfield48AddData.length()  -->  " + sfield48AddData.length() );
            if ( ! TextUtils.isEmpty ( sfield48AddData  ) ) {
                logger.logInfo( "sfield48AddData  -->  " + sfield48AddData );
                byte [] aAddData = com.velbelio.mpos.common.Utility.buildByteArrayFromAsciiHexValue( sfield48AddData );
                result.setAddDataField48( aAddData );
            }
        } else {
            logger.logInfo( "sfield48AddData  ==  null" );
        }

        result.setDccInfo_TransactionOption(operationResponseMessage.getIntegerFieldValue( "dccInfo_TransactionOption", 10 ));
        result.setDccInfo_IsoCode(operationResponseMessage.getIntegerFieldValue( "dccInfo_IsoCode", 10 ));
        // The DCC exchange rate, the amount in card currency and the markup arrive as hex text and
        // are converted to ASCII before they are stored.
        result.setDccInfo_ExchangeRate( com.velbelio.mpos.common.Utility.hexToAscii( operationResponseMessage.getStringFieldValue("dccInfo_ExchangeRate") ) );
        result.setDccInfo_AmountInCardCurr(com.velbelio.mpos.common.Utility.hexToAscii( operationResponseMessage.getStringFieldValue("dccInfo_AmountInCardCurr") ) );
        result.setDccInfo_CardCurrPrecision( operationResponseMessage.getIntegerFieldValue( "dccInfo_CardCurrPrecision", 10 ) );
        result.setDccInfo_Markup( com.velbelio.mpos.common.Utility.hexToAscii( operationResponseMessage.getStringFieldValue("dccInfo_Markup") ) );

        result.setPosMessage("");

        // The receipt is built last, after all fields are set, and always with the SPACE attribute
        // enabled.
        buildReceiptFor(result, true);

        return result;
    }

    private String buildPosIdFrom( PaxMessage paxMessage )
    {
        // The serial number is stored in a field as a side effect, so later readers of
        // posSerialNumber see the value from the last message passed here.
        posSerialNumber = paxMessage.getStringFieldValue( "posSerialNumber" );

        // For example, serial "12345" gives the POS id "MPAY-12345".
        return "MPAY-" + posSerialNumber;
    }

    private PosSoftwareUpdateResult buildPosSoftwareUpdateResult( PosSoftwareUpdateResultCode posSoftwareUpdateResultCode )
    {
        // A null code is logged as "not set" but is still stored as null in the result.
        String strLong = ( posSoftwareUpdateResultCode != null ) ? posSoftwareUpdateResultCode.name() : "not set";

        logger.logInfo( ">>> buildPosSoftwareUpdateResult( " + strLong + " )" );

        PosSoftwareUpdateResult result = new PosSoftwareUpdateResult();

        result.setResult(posSoftwareUpdateResultCode);

        logger.logInfo( "<<< buildPosSoftwareUpdateResult(...)" );

        return result;
    }

    private PosWifiOpReqResult buildPosWifiOpReqResult( TransactionResultCode transactionResultCode )
    {
        logger.logInfo( "Access Method Log:  buildPosWifiOpResult(TransactionResultCode transactionResultCode)" );

        PosWifiOpReqResult result = new PosWifiOpReqResult();

        result.setResult( transactionResultCode );

        // operation performed by the POS
        int iTempOp = 0;
        iTempOp = operationResponseMessage.getIntegerFieldValue( "posWifiPerfOp", 16 );

        // The operation value is parsed as hex and compared as a single value, not as bit flags.
        // 32768 is 0x8000, 16384 is 0x4000, 8192 is 0x2000, 4096 is 0x1000 and 2048 is 0x0800.
        // Both 0x8000 and 0x4000 map to POS_WIFI_CONN_OP_REQ, and any other value, including
        // combinations, gives POS_WIFI_UNDEF_OP_REQ.
        if (iTempOp == 32768){
            result.setPosWifiOpReqCode( PosWifiOpReqCode.POS_WIFI_CONN_OP_REQ );
        }
        else if ( iTempOp == 16384){
            result.setPosWifiOpReqCode( PosWifiOpReqCode.POS_WIFI_CONN_OP_REQ );
        }
        else if (iTempOp == 8192){
            result.setPosWifiOpReqCode( PosWifiOpReqCode.POS_WIFI_SCAN_OP_REQ );
            // Only the scan operation reads the access point list. The length test needs a
            // non-null string.
            String posWifiConnList = operationResponseMessage.getStringFieldValue( "posWifiConnList" );

            // access points separated by ';', each one as "essid,rssi"
            if ( posWifiConnList.length()>0 ){
                List<String> posWifiConnList_list = Arrays.asList( posWifiConnList.split(";") );
                if (posWifiConnList_list != null) {
                    int ap_count=posWifiConnList_list.size();
                    for(int i=0; i<ap_count; i++){
                        PosWifiAPdata posWifiAPdata = new PosWifiAPdata();
                        // Inside each "essid,rssi" entry only the first two items are used: item 0
                        // becomes the essid and item 1 the rssi. Extra items are ignored, and an
                        // entry with no comma leaves the rssi unset. Every entry adds one element,
                        // even an empty one.
                        List<String> posWifiAP = Arrays.asList (posWifiConnList_list.get(i).split(",") );
                        if (posWifiAP != null) {
                            int items_number=posWifiAP.size();
                            for (int j =0; j < items_number; j++) {
                                if (j == 0)
                                    posWifiAPdata.setEssid(posWifiAP.get(j));
                                else {
                                    if (j == 1)
                                        posWifiAPdata.setRssi(posWifiAP.get(j));
                                }

                            }
                        }
                        // Elements are added in the order they appear in the list, one per entry
                        // split on ';'.
                        result.addPosWifiConnectionListElement(posWifiAPdata);

                    }
                }
            }
        }
        else if (iTempOp == 4096){
            result.setPosWifiOpReqCode( PosWifiOpReqCode.POS_WIFI_DISCONN_OP_REQ );
        }
        else if (iTempOp == 2048){
            result.setPosWifiOpReqCode( PosWifiOpReqCode.POS_WIFI_STATUS_OP_REQ );
        }
        else result.setPosWifiOpReqCode( PosWifiOpReqCode.POS_WIFI_UNDEF_OP_REQ );

        result.setPosWifiOpReqResultStatusCode(PosWifiOpReqResultStatusCode.getValue ( operationResponseMessage.getIntegerFieldValue( "posWifiConnStatus", 16 )) );
        // The current access point is filled in only when the status is CONNECTED. Its
        // "essid,rssi" string is split the same way as the scan entries.
        if ( result.getPosWifiOpReqResultStatusCode().equals( PosWifiOpReqResultStatusCode.POS_WIFI_OP_RESULT_STATUS_CONNECTED )) {
            String posWifiConnAP = operationResponseMessage.getStringFieldValue( "posWifiConnAP" );

            if ( posWifiConnAP.length()>0 ){
                List<String> posWifiAP = Arrays.asList ( posWifiConnAP.split(",") );
                if (posWifiAP != null) {
                    int items_number=posWifiAP.size();
                    PosWifiAPdata posWifiAPdata = new PosWifiAPdata();
                    for(int i=0; i<items_number; i++)
                        if (i==0)
                            posWifiAPdata.setEssid(posWifiAP.get(i));
                        else {
                            if (i==1)
                                posWifiAPdata.setRssi(posWifiAP.get(i));
                        }
                    result.setPosWifiAPcurr(posWifiAPdata);
                 }
            }
        }
        else if ( result.getPosWifiOpReqResultStatusCode().equals( PosWifiOpReqResultStatusCode.POS_WIFI_OP_RESULT_STATUS_DISCONNECTED )){

        }

        return result;
    }

    private PreAuthorizationResult buildPreAuthorizationResult( TransactionResultCode transactionResultCode, TransactionIdHolder transactionIdHolder )
    {
        logger.logInfo( ">>> buildPreAuthorizationResult(...)" );

        PreAuthorizationResult result = new PreAuthorizationResult();

        buildTransactionResult( result, transactionResultCode, transactionIdHolder );

        // Same downgrade rule as for payments: PERFORMED becomes DENIED unless "paymentResult" is
        // 1.
        if( result.getTransactionResult() == TransactionResultCode.RESULT_TRANSACTION_PERFORMED )
        {
            if( operationResponseMessage.getIntegerFieldValue( "paymentResult", 10 ) != 1 )
                result.setTransactionResult( TransactionResultCode.RESULT_TRANSACTION_DENIED );
        }
        result.setAmount( operationResponseMessage.getIntegerFieldValue( "amount", 10 ) );
        int ivTempValue = 0;
        ivTempValue = operationResponseMessage.getIntegerFieldValue( "technologyType", 16 );
        if( ( ivTempValue & 0x0800 ) != 0 )
            result.setCardType( CardTypeCode.CARD_TYPE_PAGOBANCOMAT );
        else
            result.setCardType( CardTypeCode.CARD_TYPE_CREDIT );
        if( ( ivTempValue & 0x8000 ) != 0 )
            result.setTechnologyType( TechnologyTypeCode.TECHNOLOGY_TYPE_MAGNETIC_STRIPE );
        else if( ( ivTempValue & 0x4000 ) != 0 )
            result.setTechnologyType( TechnologyTypeCode.TECHNOLOGY_TYPE_CONTACT_CHIP );
        else if( ( ivTempValue & 0x2000 ) != 0 )
            result.setTechnologyType( TechnologyTypeCode.TECHNOLOGY_TYPE_CONTACTLESS_CHIP );
        else
            result.setTechnologyType( null );

        result.setAcquirerId( operationResponseMessage.getStringFieldValue( "acquirerId" ) );
        result.setAcquirerName( operationResponseMessage.getStringFieldValue( "acquirerName" ) );
        result.setMerchantId( operationResponseMessage.getStringFieldValue( "merchantId" ) );
        result.setCurrency( operationResponseMessage.getStringFieldValue( "currency" ) );
        result.setApprovalCode( operationResponseMessage.getStringFieldValue( "approvalCode" ) );

        result.setNumReceiptCopies( operationResponseMessage.getIntegerFieldValue( "numReceiptCopies", 10 ) );

        // Unlike in payments, field 62 is stored raw and decoded here with no null or empty check.
        String sfield62AddData = operationResponseMessage.getStringFieldValue( "field62AddData" );
        result.setAddData( sfield62AddData );
        byte [] aAddData = com.velbelio.mpos.common.Utility.buildByteArrayFromAsciiHexValue( sfield62AddData );
        result.setAddDataField62( aAddData );

        result.setPreauth_code( operationResponseMessage.getStringFieldValue( "preauth_code" ) );
        result.setServiceId( operationResponseMessage.getStringFieldValue( "serviceId" ) );

        result.setDccInfo_TransactionOption(operationResponseMessage.getIntegerFieldValue( "dccInfo_TransactionOption", 10 ));
        result.setDccInfo_IsoCode(operationResponseMessage.getIntegerFieldValue( "dccInfo_IsoCode", 10 ));
        result.setDccInfo_ExchangeRate( com.velbelio.mpos.common.Utility.hexToAscii( operationResponseMessage.getStringFieldValue("dccInfo_ExchangeRate") ) );
        result.setDccInfo_AmountInCardCurr(com.velbelio.mpos.common.Utility.hexToAscii( operationResponseMessage.getStringFieldValue("dccInfo_AmountInCardCurr") ) );
        result.setDccInfo_CardCurrPrecision( operationResponseMessage.getIntegerFieldValue( "dccInfo_CardCurrPrecision", 10 ) );
        result.setDccInfo_Markup( com.velbelio.mpos.common.Utility.hexToAscii( operationResponseMessage.getStringFieldValue("dccInfo_Markup") ));

        result.setOptype(operationResponseMessage.getIntegerFieldValue( "optype", 10 ));
        result.setPosMessage("");

        buildReceiptFor( result, true );

        return result;
    }

    private RebootResult buildRebootSessionResult( TransactionResultCode transactionResultCode, TransactionIdHolder transactionIdHolder )
    {
        RebootResult result = new RebootResult();

        buildTransactionResult( result, transactionResultCode, transactionIdHolder );

        // A PERFORMED reboot refreshes the POS status before reporting 0. Any other outcome
        // reports 1.
        if ( result.getTransactionResult() == TransactionResultCode.RESULT_TRANSACTION_PERFORMED )
        {
            getPosStatus();
            result.setResult(0);
        }
        else
            result.setResult(1);

        buildReceiptFor( result, true );

        return result;
    }

    private Receipt buildReceipt( boolean addSPACEattribute )
    {
        logger.logInfo( "buildReceipt" );

        Receipt receipt = new Receipt();

        String receiptRowText;
        String receiptRowAttributes;

        ReceiptRow receiptRow;

        // The row count is read again from the message on every pass, and rows are numbered from 1
        // up to and including that count. A count of zero or less adds no rows.
        for(int i=1; i <= operationResponseMessage.getIntegerFieldValue( "receiptNumRows", 10 ); ++i){

            receiptRowText = "receiptRow" + i + "Text";

            receiptRowAttributes = "receiptRow" + i + "Attributes";

            // Each row i reads the fields "receiptRow<i>Text" and "receiptRow<i>Attributes". For
            // example, row 2 reads "receiptRow2Text" and "receiptRow2Attributes".
            byte[] receiptRowAttributesValue = operationResponseMessage.getBinaryFieldValue(receiptRowAttributes).getDataBuffer();

            // A null or empty attribute buffer is replaced by four zero bytes, so the index reads
            // of [0] and [1] below stay in range. A buffer of exactly one byte is kept as it is.
            if(receiptRowAttributesValue == null || receiptRowAttributesValue.length < 1)
                receiptRowAttributesValue = new byte[4];

            // translate the row attribute bytes into receipt row attribute flags
            int iTemp = 0;

            // if right margin
            if( ( receiptRowAttributesValue[0] & 0x08 ) != 0 )
                iTemp |= 0x01;

            // if center justification
            if( ( receiptRowAttributesValue[0] & 0x20 ) != 0 )
                iTemp |= 0x02;

            // if width double (size 3)
            if( ( receiptRowAttributesValue[1] & 0x10 ) != 0 )
                iTemp |= 0x04;

            // Bits 0x40 and 0x80 of byte 0 drive flags 0x08 and 0x10. When neither bit is set, the
            // row still gets 0x10, and 0x08 too if addSPACEattribute is true. So a row with
            // attribute byte 0 equal to 0x00 and addSPACEattribute true ends with flags 0x18.
            if( ( receiptRowAttributesValue[0] & 0xc0 ) == 0 ) {
                if (addSPACEattribute)
                    iTemp |= 0x08;
                iTemp |= 0x10;
            }
            // Bit 0x40 adds flag 0x08 only when addSPACEattribute is true. Bit 0x80 below adds
            // flag 0x10 either way.
            if( addSPACEattribute && ( receiptRowAttributesValue[0] & 0x40 ) != 0 ) {
                iTemp |= 0x08;
            }
            if( ( receiptRowAttributesValue[0] & 0x80 ) != 0 )
                iTemp |= 0x10;

            // The row text is formatted with the raw attribute bytes first. Only after that is the
            // currency sign replaced, and that output becomes the row text.
            String receiptRowTextValue =  new ReceiptFormatter().format(operationResponseMessage.getStringFieldValue( receiptRowText ), receiptRowAttributesValue ) ;

            receiptRowTextValue = replaceCurrencySignWithEuro( receiptRowTextValue );

            receiptRow = new ReceiptRow( receiptRowTextValue, iTemp );

            receipt.addReceiptRow(receiptRow);
        }

        return receipt;
    }

    private void buildReceiptFor( TransactionResult result, boolean addSPACEattribute )
    {
        logger.logInfo( "buildReceiptFor" );

        logger.logDebug("operationResponseMessage.getIntegerFieldValue(\"receiptNumRows\", 10)  -->  " + operationResponseMessage.getIntegerFieldValue("receiptNumRows", 10));

        // A receipt is attached only when the message reports at least one row. Otherwise the
        // receipt is set to null, never to an empty Receipt.
        if( operationResponseMessage.getIntegerFieldValue( "receiptNumRows", 10 ) > 0 )
            result.setReceipt( buildReceipt( addSPACEattribute ) );
        else
            result.setReceipt( null );
    }

    private RefundResult buildRefundResult( TransactionResultCode transactionResultCode, TransactionIdHolder transactionIdHolder )
    {
        logger.logInfo( ">>> buildRefundResult(...)" );

        RefundResult result = new RefundResult();

        buildTransactionResult( result, transactionResultCode, transactionIdHolder );

        if( result.getTransactionResult() == TransactionResultCode.RESULT_TRANSACTION_PERFORMED )
        {
            // Same downgrade rule as for payments.
            if( operationResponseMessage.getIntegerFieldValue( "paymentResult", 10 ) != 1 )
                result.setTransactionResult( TransactionResultCode.RESULT_TRANSACTION_DENIED );
        }

        result.setAmount( operationResponseMessage.getIntegerFieldValue( "amount", 10 ) );
        int ivTempValue = 0;

        ivTempValue = operationResponseMessage.getIntegerFieldValue( "technologyType", 16 );

        if( ( ivTempValue & 0x0800 ) != 0 )
            result.setCardType( CardTypeCode.CARD_TYPE_PAGOBANCOMAT );
        else
            result.setCardType( CardTypeCode.CARD_TYPE_CREDIT );

        if( ( ivTempValue & 0x8000 ) != 0 )
            result.setTechnologyType( TechnologyTypeCode.TECHNOLOGY_TYPE_MAGNETIC_STRIPE );
        else if( ( ivTempValue & 0x4000 ) != 0 )
            result.setTechnologyType( TechnologyTypeCode.TECHNOLOGY_TYPE_CONTACT_CHIP );
        else if( ( ivTempValue & 0x2000 ) != 0 )
            result.setTechnologyType( TechnologyTypeCode.TECHNOLOGY_TYPE_CONTACTLESS_CHIP );
        else
            result.setTechnologyType( null );

        result.setAcquirerId( operationResponseMessage.getStringFieldValue( "acquirerId" ) );
        result.setAcquirerName( operationResponseMessage.getStringFieldValue( "acquirerName" ) );
        result.setMerchantId( operationResponseMessage.getStringFieldValue( "merchantId" ) );
        result.setCurrency( operationResponseMessage.getStringFieldValue( "currency" ) );
        result.setApprovalCode( operationResponseMessage.getStringFieldValue( "approvalCode" ) );

        result.setNumReceiptCopies( operationResponseMessage.getIntegerFieldValue( "numReceiptCopies", 10 ) );

        // As in pre-authorization, field 62 is stored and decoded with no emptiness check.
        String sfield62AddData = operationResponseMessage.getStringFieldValue( "field62AddData" );
        result.setAddData( sfield62AddData );
        byte [] aAddData = com.velbelio.mpos.common.Utility.buildByteArrayFromAsciiHexValue( sfield62AddData );
        result.setAddDataField62( aAddData );

        result.setPosMessage("");

        buildReceiptFor( result, true );

        return result;
    }

}
