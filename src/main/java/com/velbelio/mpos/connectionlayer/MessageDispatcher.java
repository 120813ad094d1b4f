package com.velbelio.mpos.connectionlayer;

import android.content.Context;

import com.pax.gl.commhelper.impl.h;
import com.velbelio.mpos.connectionlayer.listeners.MyCustomObjectListener;
import com.velbelio.mpos.paxplugin.PaxMessage;
import com.velbelio.mpos.paxplugin.PaxMessageBuilder;
import com.velbelio.mpos.paxplugin.PaxMessageParser;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MessageDispatcher implements PosPlugin {

    /**
     * Passed into the result builders so they can share a transaction id between the null and full
     * result paths.
     */
    private static final class TransactionIdHolder {
        String transactionId;

        private TransactionIdHolder() {}

        /**
         * The marker argument is ignored. This constructor only delegates to the private
         * no-argument one.
         */
        TransactionIdHolder(int marker) {
            this();
        }
    }
    private boolean asyncPosSoftwareUpdateSupported;
    private boolean authenticationCompleted;
    private boolean bluetoothConnectionDroppedDuringOperation;
    private int bufferedAmount;
    private Lock bufferedGtStatusCodeLock;
    private PosStatusCode[] bufferedGtStatusCodes;
    private String bufferedPosId;
    private String bufferedPosSoftwareVersion;
    private PosStatusCode bufferedPosStatusCode;
    private Lock bufferedTIDAbilitationCodeLock;
    private String[] bufferedTerminalIds;
    private CardInteractionResult cardInteractionResult;
    private CloseSessionResult closeSessionResult;
    public boolean connectionCompleted;
    private ConnectionErrorCode connectionLayerError;
    public boolean connectionResult;
    private CustomCardReadingResult customCardReadingResult;
    private DataAcquisitionResponse dataAcquisitionResponse;
    PaxD200DeviceIdentifier deviceIdentifier;
    private DllResult dllResult;
    private Condition endSessionCondition;
    private ReentrantLock endSessionLock;
    private FileSendRequest fileSendRequest;
    private Condition imageShowCondition;
    ImgShowResultCode imageShowResultCode;
    private ImgShowOnPosResult imgShowOnPosResult;
    private int lastReceivedMessageCounter;
    private TransactionResult lastTransactionResult;
    int lastUpdateKitFileDataBlock;
    private MyCustomObjectListener listener;
    private int messageCounter;
    private PaxMessage messageToSend;
    private Condition openCondition;
    private Lock openLock;
    private Condition operationCompletedCondition;
    private Lock operationCompletedLock;
    private boolean operationInProgress;
    ArrayList<PaxMessage> operationResponseAcquirerStructList;
    private PaxMessage operationResponseMessage;
    private PaxMessageBuilder paxMessageBuilder;
    private PaxMessageParser paxMessageParser;
    private PaymentResult paymentResult;
    private PosInfo posInfo;
    private String posSerialNumber;
    private Condition posSoftwareUpdateBlockCondition;
    private Lock posSoftwareUpdateBlockLock;
    private Condition posSoftwareUpdateCondition;
    private Lock posSoftwareUpdateLock;
    private boolean posSoftwareUpdatePaused;
    private boolean posSoftwareUpdatePausedByUser;
    PosSoftwareUpdateResultCode posSoftwareUpdateResultCode;
    private long posSoftwareUpdateRunning;
    private PosWifiOpReqResult posWifiOpReqResult;
    private PreAuthorizationResult preAuthorizationResult;
    private RebootResult rebootResult;
    private PaxMessage receivedMessage;
    private RefundResult refundResult;
    private Condition requestAcknowledgedCondition;
    private Lock requestAcknowledgedLock;
    private ReversalInfoResult reversalInfoResult;
    private ReversalResult reversalResult;
    private String securityToken;
    private SendFileToTerminalResult sendFileToTerminalResult;
    boolean serviceOperationInProgress;
    private ServiceOperationReceipt serviceOperationReceipt;
    private boolean serviceOperationReceiptPresent;
    private StatusMessageResult statusMessageResult;
    private TotalResetResult totalResetResult;
    private TotalsResult totalsResult;
    private InputStream updateKitFileInputStream;
    private long updateKitFileLength;
    private String userID;
    private final Logger logger = new Logger("ConnectionLayer:MessageDispatcher");
    private ICommDevice myStream = null;
    private Wlan wlan = new Wlan();
    private ReentrantLock bufferedPosStatusCodeLock = new ReentrantLock();
    /**
     * Five buffered abilitation codes, all starting at zero.
     */
    private final long[] bufferedTIDAbilitationCodes = {0L, 0L, 0L, 0L, 0L};
    private boolean bImgShowOnPos = false;
    /**
     * The action code defaults to 1 until something replaces it.
     */
    private int iCodeAction = 1;
    private long storageOffset = 0L;
    private long swUpdateOptions = 0L;
    int updatePercentage = 0;
    private final Context context;

    public MessageDispatcher(Context context) {
        this.context = context;
    }

    private void addHeaderDataToMessageToSend(int messageType) {
        messageToSend.addIntegerFieldValue("messageType", messageType, 16);
        // Post-increment: this message carries the current counter value, and the next header gets
        // one more. Every header built here consumes a counter value, even if the message is never
        // sent.
        messageToSend.addIntegerFieldValue("messageCounter", messageCounter++, 16);
        messageToSend.addStringFieldValue("mobileDeviceId", "00000000000000000000000000000000");
        messageToSend.addStringFieldValue("dongleSerialNumber", "00000000");
    }

    private boolean authentication() {
        Runnable sendRequest = new Runnable() {
            @Override
            public final void run() {
                MessageDispatcher.this.sendAuthenticationRequestToPos();
            }
        };
        Runnable markCompleted = new Runnable() {
            @Override
            public final void run() {
                MessageDispatcher.this.authenticationCompleted = true;
            }
        };
        AuthenticationFailedBlock failedBlock = new AuthenticationFailedBlock();
        AuthenticationTimeoutBlock timeoutBlock = new AuthenticationTimeoutBlock();
        // Reset before the operation so that a true left over from an earlier authentication
        // cannot be returned. Only the markCompleted runnable sets it back to true.
        authenticationCompleted = false;
        // The request runnable sends the request and the completion runnable marks success. The
        // failure and timeout blocks handle the other outcomes. The flag read on return reflects
        // whichever path ran.
        performOperation("authentication", "8001", sendRequest, markCompleted, failedBlock, timeoutBlock, 5, true);
        return authenticationCompleted;
    }

    private CardInteractionResult buildCardInteractionResult(CardInteractionResultCode code) {
        CardInteractionResult result = new CardInteractionResult();
        result.setCardInteractionCommand(operationResponseMessage.getStringFieldValue("commandCode"));
        // The result code is read from the response message's "resultCode" field.
        result.setResultCode(CardInteractionResultCode.getValue(operationResponseMessage.getIntegerFieldValue("resultCode",
                10)));
        result.setCardPresent(operationResponseMessage.getIntegerFieldValue("cardPresent", 10) == 1);
        result.setTrack1Lenght(operationResponseMessage.getIntegerFieldValue("track1Lenght", 10));
        result.setTrack1Data(operationResponseMessage.getStringFieldValue("track1Data"));
        result.setTrack2Lenght(operationResponseMessage.getIntegerFieldValue("track2Lenght", 10));
        result.setTrack2Data(operationResponseMessage.getStringFieldValue("track2Data"));
        result.setTrack3Lenght(operationResponseMessage.getIntegerFieldValue("track3Lenght", 10));
        result.setTrack3Data(operationResponseMessage.getStringFieldValue("track3Data"));
        // An empty "iccCardType" field would make charAt(0) throw, so an absent value becomes the
        // character '0'.
        if (operationResponseMessage.getStringFieldValue("iccCardType").length() > 0) {
            result.setIccCardType(operationResponseMessage.getStringFieldValue("iccCardType").charAt(0));
        } else {
            result.setIccCardType('0');
        }
        // Same rule as the ICC card type: an empty field is stored as '0'.
        if (operationResponseMessage.getStringFieldValue("clessCardType").length() > 0) {
            result.setClessCardType(operationResponseMessage.getStringFieldValue("clessCardType").charAt(0));
        } else {
            result.setClessCardType('0');
        }
        result.setAtrLength(operationResponseMessage.getIntegerFieldValue("atrLength", 10));
        result.setAtr(operationResponseMessage.getStringFieldValue("atr"));
        result.setCancelledCommand(operationResponseMessage.getStringFieldValue("cancelledCommand"));
        result.setResponse(operationResponseMessage.getStringFieldValue("response"));
        result.setResponseLegacy(operationResponseMessage.getStringFieldValue("responseLegacy"));
        return result;
    }

    /**
     * Builds the common transaction fields first, then the totals and receipt, so that the totals
     * checks can read the transaction outcome.
     */
    private CloseSessionResult buildCloseSessionResult(TransactionResultCode code, TransactionIdHolder transactionIdHolder) {
        CloseSessionResult result = new CloseSessionResult();
        buildTransactionResult(result, code, transactionIdHolder);
        // Remote totals are copied only for a performed transaction. Otherwise they keep whatever
        // default CloseSessionResult has.
        if (result.getTransactionResult() == TransactionResultCode.RESULT_TRANSACTION_PERFORMED) {
            result.setRemoteTotals(operationResponseMessage.getStringFieldValue(TlvTags.TOTALS_REMOTE_TAG.getFieldName()));
        }
        result.setCloseSessionResult(operationResponseMessage.getIntegerFieldValue(TlvTags.TOTALS_RESULT_TAG.getFieldName(),
                10));
        // A close-session result of 0 means local totals equal the remote ones. A result of 1
        // reads them from their own tag. Any other value leaves local totals unset.
        if (result.getCloseSessionResult() == 0) {
            result.setLocalTotals(result.getRemoteTotals());
        } else if (result.getCloseSessionResult() == 1) {
            result.setLocalTotals(operationResponseMessage.getStringFieldValue(TlvTags.TOTALS_LOCAL_TAG.getFieldName()));
        }
        // The receipt is built after the totals, and the flag passed here is true.
        buildReceiptFor(result, true);
        return result;
    }

    private CustomCardReadingResult buildCustomCardReadingResult(TransactionResultCode code, TransactionIdHolder transactionIdHolder) {
        CustomCardReadingResult result = new CustomCardReadingResult();
        buildTransactionResult(result, code, transactionIdHolder);
        // A transaction reported as performed is still downgraded to denied unless the response's
        // "paymentResult" field equals 1.
        if (result.getTransactionResult() == TransactionResultCode.RESULT_TRANSACTION_PERFORMED
                && operationResponseMessage.getIntegerFieldValue("paymentResult", 10) != 1) {
            result.setTransactionResult(TransactionResultCode.RESULT_TRANSACTION_DENIED);
        }
        result.setResultTrackToRead(operationResponseMessage.getIntegerFieldValue("resultTrackToRead", 10));
        result.setTrackData(operationResponseMessage.getStringFieldValue("trackData"));
        buildReceiptFor(result, true);
        return result;
    }

    private DataAcquisitionResponse buildDataAcquisitionResponse(DataAcquisitionResultCode code) {
        DataAcquisitionResponse response = new DataAcquisitionResponse();
        response.setData(operationResponseMessage.getStringFieldValue("data"));
        response.setActionValue(operationResponseMessage.getIntegerFieldValue("actionValue", 16));
        response.setResult(operationResponseMessage.getIntegerFieldValue("result", 10));
        response.setDataFormat(DataAcquisitionFormatCode.getValue(operationResponseMessage.getIntegerFieldValue("dataFormat",
                10)));
        return response;
    }

    private void buildDateTimeForTransactionResult(TransactionResult result) {
        logger.logInfo(">>> buildDateTimeForTransactionResult(...)");
        String transactionDate = operationResponseMessage.getStringFieldValue("transactionDate");
        String transactionTime = operationResponseMessage.getStringFieldValue("transactionTime");
        // The date and time are used only when both are non-empty and neither is "000000".
        // Otherwise the local time from TransactionDate is used instead.
        if (transactionDate.length() > 0 && transactionTime.length() > 0 && !transactionDate.equals("000000")
                && !transactionTime.equals("000000")) {
            // The six-digit date is widened to eight digits by prefixing the century "20".
            result.setTransactionDate("20" + transactionDate);
            result.setTransactionTime(transactionTime);
        } else {
            logger.logInfo("date and time not present: insert local time in TransactionResult");
            TransactionDate date = new TransactionDate();
            result.setTransactionDate(date.getMessageDate());
            result.setTransactionTime(date.getMessageTime());
        }
        logger.logInfo(h.a("result.getTransactionDate()  -->  ").append(result.getTransactionDate()).toString());
        logger.logInfo(h.a("result.getTransactionTime()  -->  ").append(result.getTransactionTime()).toString());
    }

    private DllResult buildDllResult(TransactionResultCode code, TransactionIdHolder transactionIdHolder) {
        logger.logInfo(">>> buildDllResult(...)");
        DllResult result = new DllResult();
        buildTransactionResult(result, code, transactionIdHolder);
        result.setResultMessage(operationResponseMessage.getStringFieldValue("resultMsg"));
        ArrayList<AcquirerInfo> list = parseAcquirerListField(operationResponseMessage.getStringFieldValue("acquirerList"));
        // The acquirer list is set only when parsing yields a non-empty list. For a null or empty
        // list, the result keeps its default and only a log line is written.
        if (list != null) {
            if (list.size() > 0) {
                result.setAquirerList(list);
            } else {
                logger.logInfo("(acquirerList.size() <= 0)");
            }
        } else {
            logger.logInfo("(acquirerList == null)");
        }
        result.setFunctionCode(operationResponseMessage.getIntegerFieldValue("funcCode", 16));
        // This is the only builder shown that passes false when building the receipt.
        buildReceiptFor(result, false);
        // A DLL result without a STAN takes it from the "STAN " row of the receipt, if any
        if (result.getOperationType() == OperationType.OPERATION_TYPE_DLL && result.getStan().equals("000000")
                && result.getReceipt() != null) {
            Receipt receipt = result.getReceipt();
            // Receipt rows are scanned from row 1 up to, but not including, getNumReceiptRows().
            // The first row containing "STAN" ends the search, whether or not a value follows it.
            int rowIndex = 1;
            String stanValue;
            while (true) {
                if (rowIndex >= receipt.getNumReceiptRows()) {
                    stanValue = null;
                    break;
                }
                ReceiptRow receiptRow = receipt.getReceiptRowByRowNumber(rowIndex);
                if (receiptRow.getText().contains("STAN")) {
                    int stanIndex = receiptRow.getText().indexOf("STAN ");
                    // Takes the six characters after "STAN ". For example, a row reading "STAN
                    // 004217 OK" gives "004217".
                    stanValue = receiptRow.getText().substring(stanIndex + 5, stanIndex + 11);
                    break;
                }
                rowIndex++;
            }
            if (stanValue != null) {
                try {
                    // The parse only checks that the six characters are all digits. The string
                    // itself is stored, so leading zeros such as "000123" are kept. A non-numeric
                    // value leaves the STAN at "000000".
                    Long.parseLong(stanValue);
                    result.setStan(stanValue);
                    return result;
                } catch (NumberFormatException ex) {
                    return result;
                }
            }
            return result;
        }
        return result;
    }

    private ImgShowOnPosResult buildImgShowOnPosSessionResult(TransactionResultCode code, TransactionIdHolder transactionIdHolder) {
        ImgShowOnPosResult result = new ImgShowOnPosResult();
        buildTransactionResult(result, code, transactionIdHolder);
        // A performed transaction yields result 0 plus the image id and action code. Any other
        // outcome yields result 1. The null variant below uses -1.
        if (result.getTransactionResult() == TransactionResultCode.RESULT_TRANSACTION_PERFORMED) {
            result.setResult(0);
            result.setImgID(operationResponseMessage.getIntegerFieldValue("imgID", 8));
            result.setCodeAction(operationResponseMessage.getIntegerFieldValue("codeAction", 2));
            return result;
        }
        result.setResult(1);
        return result;
    }

    private CardInteractionResult buildNullCardInteractionResult(CardInteractionResultCode code) {
        logger.logInfo(">>> buildNullCardInteractionResult(...)");
        CardInteractionResult result = new CardInteractionResult();
        buildNullCardInteractionResult(result, code);
        return result;
    }

    private CloseSessionResult buildNullCloseSessionResult(TransactionResultCode code, TransactionIdHolder transactionIdHolder) {
        CloseSessionResult result = new CloseSessionResult();
        buildNullTransactionResult(result, code, transactionIdHolder);
        // The null close-session result has empty remote totals rather than an unset value.
        result.setRemoteTotals("");
        return result;
    }

    private CustomCardReadingResult buildNullCustomCardReadingResult(TransactionResultCode code, TransactionIdHolder transactionIdHolder) {
        CustomCardReadingResult result = new CustomCardReadingResult();
        buildNullTransactionResult(result, code, transactionIdHolder);
        // The null custom card reading result reports track 1 to read and empty track data.
        result.setResultTrackToRead(1);
        result.setTrackData("");
        return result;
    }

    private DataAcquisitionResponse buildNullDataAcquisitionResponse(DataAcquisitionResultCode code) {
        logger.logInfo(">>> buildNullDataAcquisitionResponse(...)");
        DataAcquisitionResponse response = new DataAcquisitionResponse();
        buildNullDataAcquisitionResult(response, code);
        return response;
    }

    private void buildNullDataAcquisitionResult(DataAcquisitionResponse response, DataAcquisitionResultCode code) {
        logger.logInfo(">>> buildNullDataAcquisitionResult(...)");
        new TransactionDate();
    }

    private DllResult buildNullDllResult(TransactionResultCode code, TransactionIdHolder transactionIdHolder) {
        logger.logInfo(">>> buildNullDllResult(...)");
        DllResult result = new DllResult();
        buildNullTransactionResult(result, code, transactionIdHolder);
        // The null DLL result has an empty message, no acquirer list and function code 0.
        result.setResultMessage("");
        result.setAquirerList(null);
        result.setFunctionCode(0);
        return result;
    }

    private ImgShowOnPosResult buildNullImgShowOnPosSessionResult(TransactionResultCode code, TransactionIdHolder transactionIdHolder) {
        ImgShowOnPosResult result = new ImgShowOnPosResult();
        buildNullTransactionResult(result, code, transactionIdHolder);
        result.setImgID(0);
        // -1 distinguishes a result built without a response from the performed (0) and
        // not-performed (1) cases.
        result.setResult(-1);
        return result;
    }

    private PaymentResult buildNullPaymentResult(TransactionResultCode code, TransactionIdHolder transactionIdHolder) {
        logger.logInfo(">>> buildNullPaymentResult(...)");
        PaymentResult result = new PaymentResult();
        buildNullTransactionResult(result, code, transactionIdHolder);
        // The null payment result echoes the buffered requested amount. Identifiers and codes are
        // filled with fixed all-zero or empty placeholders of their usual lengths, so callers
        // still get well-formed fields.
        result.setAmount(bufferedAmount);
        result.setCardType(CardTypeCode.CARD_TYPE_PAGOBANCOMAT);
        result.setTechnologyType(TechnologyTypeCode.TECHNOLOGY_TYPE_CONTACT_CHIP);
        result.setAcquirerId("00000000000");
        result.setAcquirerName("");
        result.setApprovalCode("000000");
        result.setMerchantId("000000000000000");
        result.setPosMessage("");
        return result;
    }

    private PosWifiOpReqResult buildNullPosWifiOpReqResult(TransactionResultCode code, int requestType) {
        PosWifiOpReqResult result = new PosWifiOpReqResult();
        // The null Wi-Fi result always reports a POS error, whatever code is passed in.
        result.setResult(TransactionResultCode.RESULT_POS_ERROR);
        // Request types are single-bit values: 1 scan, 2 connect, 4 disconnect, 8 status. Any
        // other value, including a combination of bits, maps to the undefined request code.
        if (requestType == 1) {
            result.setPosWifiOpReqCode(PosWifiOpReqCode.POS_WIFI_SCAN_OP_REQ);
        } else if (requestType == 2) {
            result.setPosWifiOpReqCode(PosWifiOpReqCode.POS_WIFI_CONN_OP_REQ);
        } else if (requestType == 4) {
            result.setPosWifiOpReqCode(PosWifiOpReqCode.POS_WIFI_DISCONN_OP_REQ);
        } else if (requestType == 8) {
            result.setPosWifiOpReqCode(PosWifiOpReqCode.POS_WIFI_STATUS_OP_REQ);
        } else {
            result.setPosWifiOpReqCode(PosWifiOpReqCode.POS_WIFI_UNDEF_OP_REQ);
        }
        result.setPosWifiAPcurr(null);
        // The access point list is cleared only if the result already holds one, so a fresh result
        // with no list stays null.
        if (result.getPosWifiAPList() != null) {
            result.getPosWifiAPList().clear();
        }
        return result;
    }

    private PreAuthorizationResult buildNullPreAuthorizationResult(TransactionResultCode code, TransactionIdHolder transactionIdHolder) {
        PreAuthorizationResult result = new PreAuthorizationResult();
        buildNullTransactionResult(result, code, transactionIdHolder);
        // The same placeholder rule as the null payment result applies. Optype is -1, and the
        // pre-authorization code and additional data are empty.
        result.setAmount(bufferedAmount);
        result.setCardType(CardTypeCode.CARD_TYPE_PAGOBANCOMAT);
        result.setTechnologyType(TechnologyTypeCode.TECHNOLOGY_TYPE_CONTACT_CHIP);
        result.setAcquirerId("00000000000");
        result.setAcquirerName("");
        result.setApprovalCode("000000");
        result.setMerchantId("000000000000000");
        result.setPosMessage("");
        result.setOptype(-1);
        result.setPreauth_code("");
        result.setAddData("");
        return result;
    }

    private RebootResult buildNullRebootSessionResult(TransactionResultCode code, TransactionIdHolder transactionIdHolder) {
        RebootResult result = new RebootResult();
        buildNullTransactionResult(result, code, transactionIdHolder);
        // -1 marks a reboot result built without a response from the POS.
        result.setResult(-1);
        return result;
    }

    private RefundResult buildNullRefundResult(TransactionResultCode code, TransactionIdHolder transactionIdHolder) {
        RefundResult result = new RefundResult();
        buildNullTransactionResult(result, code, transactionIdHolder);
        // The same placeholder rule as the null payment result applies, echoing the buffered
        // amount.
        result.setAmount(bufferedAmount);
        result.setCardType(CardTypeCode.CARD_TYPE_PAGOBANCOMAT);
        result.setTechnologyType(TechnologyTypeCode.TECHNOLOGY_TYPE_CONTACT_CHIP);
        result.setAcquirerId("00000000000");
        result.setAcquirerName("");
        result.setApprovalCode("000000");
        result.setMerchantId("000000000000000");
        result.setPosMessage("");
        return result;
    }

    private ReversalInfoResult buildNullReversalInfoReqResult(TransactionResultCode code) {
        logger.logInfo("Access Method Log:  buildNullReversalInfoReqResult ( " + code + " )");
        ReversalInfoResult result = new ReversalInfoResult();
        // This null result does not take a transaction id holder. It always reports a POS error,
        // and its amount is zero rather than the buffered amount.
        result.setTransactionResult(TransactionResultCode.RESULT_POS_ERROR);
        result.setTerminalId("");
        result.setTransactionDate("");
        result.setTransactionTime("");
        result.setAmount(0);
        result.setEmvApplicationId("");
        result.setStan("");
        return result;
    }

    private ReversalResult buildNullReversalResult(TransactionResultCode code, TransactionIdHolder transactionIdHolder) {
        ReversalResult result = new ReversalResult();
        buildNullTransactionResult(result, code, transactionIdHolder);
        // The same placeholder rule as the null payment result applies, without a POS message.
        result.setAmount(bufferedAmount);
        result.setCardType(CardTypeCode.CARD_TYPE_PAGOBANCOMAT);
        result.setTechnologyType(TechnologyTypeCode.TECHNOLOGY_TYPE_CONTACT_CHIP);
        result.setAcquirerId("00000000000");
        result.setAcquirerName("");
        result.setApprovalCode("000000");
        result.setMerchantId("000000000000000");
        return result;
    }

    private TotalResetResult buildNullTotalResetResult(TransactionResultCode code, TransactionIdHolder transactionIdHolder) {
        TotalResetResult result = new TotalResetResult();
        buildNullTransactionResult(result, code, transactionIdHolder);
        // -1 marks a total-reset result built without a response from the POS.
        result.setResult(-1);
        return result;
    }

    private TotalsResult buildNullTotalsSessionResult(TransactionResultCode code, TransactionIdHolder transactionIdHolder) {
        TotalsResult result = new TotalsResult();
        buildNullTransactionResult(result, code, transactionIdHolder);
        // Optype -1 marks a totals result built without a response from the POS.
        result.setOptype(-1);
        return result;
    }
}
