package com.velbelio.mpos.connectionlayer;

import com.velbelio.mpos.common.Buffer;
import com.velbelio.mpos.connectionlayer.listeners.MyCustomObjectListener;
import com.velbelio.mpos.paxplugin.PaxMessage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public class MessageDispatcher implements PosPlugin {
    private final Logger logger = new Logger("ConnectionLayer:MessageDispatcher");
    private String securityToken;
    private String userID;
    private MyCustomObjectListener listener;
    private Wlan wlan = new Wlan();
    private RefundResult refundResult;
    private RebootResult rebootResult;
    private ReversalInfoResult reversalInfoResult;
    private PosWifiOpReqResult posWifiOpReqResult;
    private SendFileToTerminalResult sendFileToTerminalResult;
    private PaxMessage operationResponseMessage;
    private int bufferedAmount;
    private FileSendRequest fileSendRequest;
    private long posSoftwareUpdateRunning;
    private boolean posSoftwareUpdatePaused;
    private boolean posSoftwareUpdatePausedByUser;
    private Lock posSoftwareUpdateLock;
    private Lock posSoftwareUpdateBlockLock;
    private Condition posSoftwareUpdateCondition;
    private long updateKitFileLength;
    private InputStream updateKitFileInputStream;
    int lastUpdateKitFileDataBlock;
    private long storageOffset = 0;
    int updatePercentage = 0;
    PosSoftwareUpdateResultCode posSoftwareUpdateResultCode;

    @Override
    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    @Override
    public void setCustomObjectListener(MyCustomObjectListener listener) {
        logger.logDebug("setCustomObjectListener");
        this.listener = listener;
    }

    @Override
    public void setUserID(String userID) {
        this.userID = userID;
    }

    @Override
    public void setWlan(Wlan wlan) {
        this.wlan = wlan;
    }

    @Override
    public int pausePosSoftwareUpdate() {
        logger.logDebug("pausePosSoftwareUpdate()");

        logger.logDebug("isPosSoftwareUpdateRunning()  -->  " + isPosSoftwareUpdateRunning());

        // only an asynchronous local update can be paused
        if ((isPosSoftwareUpdateRunning() & 0xFFFFFFFF80000000L) != 0) {
            posSoftwareUpdatePaused = true;
            posSoftwareUpdatePausedByUser = true;
            return 1;
        }

        logger.logDebug("pausePosSoftwareUpdate not applied");

        return 0;
    }

    @Override
    public int posSoftwareUpdatePercentage() {
        logger.logDebug("posSoftwareUpdatePercentage()");
        return updatePercentage;
    }

    @Override
    @Deprecated
    public PaymentResult payment(String terminalId, int paymentAmount, String idTrx,
                                 String payTechFilter,
                                 String addDataField47, String addDataField48) {
        PaymentInputData pd = new PaymentInputData();
        pd.setTerminalId(terminalId);
        pd.setPaymentAmount(paymentAmount);
        pd.setIdTrx(idTrx);
        pd.setPayTechFilter(payTechFilter);
        pd.setAddDataField47(addDataField47);
        pd.setAddDataField48(addDataField48);
        return payment(pd);
    }

    @Override
    @Deprecated
    public PreAuthorizationResult preAuthorization(String terminalId, int amount, String idTrx,
                                                   int opType,
                                                   String preAuthCode, String addDataField47,
                                                   String addDataField48) {
        PreAuthInputData pa = new PreAuthInputData();
        pa.setTerminalId(terminalId);
        pa.setAmount(amount);
        pa.setIdTrx(idTrx);
        pa.setPreAuthCode(preAuthCode);
        pa.setAddDataField47(addDataField47);
        pa.setAddDataField48(addDataField48);
        // The operation type is always 0 here, whatever opType the caller passes.
        pa.setOpType(0);
        PreAuthInputDataCustom paCustom = new PreAuthInputDataCustom(pa);
        return preAuthorization(paCustom);
    }

    @Override
    public PosSoftwareUpdateResult posSoftwareUpdate(String updateKitFileName,
                                                     String requestedKitVersion, long updateOptions, TmsHost tmsHost) {
        logger.logInfo(">>>  posSoftwareUpdate( {" + updateKitFileName + "{, {" + requestedKitVersion + "}, " + updateOptions + ", tmsHost )");

        // The status checks run before any update state is set, so a rejected call leaves
        // posSoftwareUpdateRunning at 0.
        if (getPosStatus().getPosStatusCode() == PosStatusCode.POS_STATUS_OPERATION_IN_PROGRESS) {
            logger.logInfo("POS_SOFTWARE_UPDATE_RESULT_OP_NOT_EXECUTED_POS_BUSY");
            return buildPosSoftwareUpdateResult(PosSoftwareUpdateResultCode.POS_SOFTWARE_UPDATE_RESULT_OP_NOT_EXECUTED_POS_BUSY);
        }

        if ((getPosStatus().getPosStatusCode() == PosStatusCode.POS_STATUS_DISCONNECTED) ||
                (getPosStatus().getPosStatusCode() == PosStatusCode.POS_STATUS_UNAUTHORIZED)) {
            logger.logInfo("POS_SOFTWARE_UPDATE_RESULT_OP_NOT_ALLOWED");
            return buildPosSoftwareUpdateResult(PosSoftwareUpdateResultCode.POS_SOFTWARE_UPDATE_RESULT_OP_NOT_ALLOWED);
        }

        // A non-zero running value means another update owns the shared stream, offset and
        // condition, so a second call returns SKIPPED without touching them.
        if (posSoftwareUpdateRunning != 0) {
            logger.logInfo("POS_SOFTWARE_UPDATE_RESULT_SKIPPED");
            return buildPosSoftwareUpdateResult(PosSoftwareUpdateResultCode.POS_SOFTWARE_UPDATE_RESULT_SKIPPED);
        }

        logger.logInfo("updateOpt  ==  " + updateOptions);

        // Bits 0x70000000 choose the non-local update modes. When none of them is set, the update
        // is local and reads the kit file named by updateKitFileName.
        if ((updateOptions & 0x70000000) == 0) {
            logger.logInfo("Local (Sync or Async) Sw Update");
            // The sync variant marks the POS as busy for the whole update. The async variant
            // leaves the status untouched and is the only variant that can be paused.
            if ((updateOptions & 0xFFFFFFFF80000000L) == 0) {
                logger.logInfo("Local Sync Sw Update");
                posSoftwareUpdateRunning = 1;
                setBufferedPosStatusCode(PosStatusCode.POS_STATUS_OPERATION_IN_PROGRESS, null);
            } else {
                logger.logInfo("Local Async Sw Update");
                // 0x80000000 is an int literal equal to -2147483648. Widened to long it becomes
                // 0xFFFFFFFF80000000L, so the mask test in pausePosSoftwareUpdate matches only
                // this async state.
                posSoftwareUpdateRunning = 0x80000000;
            }

            // File.length() returns 0 for a missing file. The FileInputStream open below is what
            // turns a missing file into a FAILED result.
            File updateKitFile = new File(updateKitFileName);
            updateKitFileLength = updateKitFile.length();

            logger.logInfo("updateKitFileLength  ==  " + updateKitFileLength);

            try {
                updateKitFileInputStream = new FileInputStream(updateKitFileName);
                int updateKitFileAvailable = updateKitFileInputStream.available();
                logger.logInfo("updateKitFileInputStream.available()  -->  " + updateKitFileAvailable);

            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
                logger.logError("posSoftwareUpdate: update kit file open erro: " + ex.getMessage());
                updateKitFileInputStream = null;

                return buildPosSoftwareUpdateResult(PosSoftwareUpdateResultCode.POS_SOFTWARE_UPDATE_RESULT_FAILED);
            } catch (IOException ex) {
                logger.logError("FileInputStream.available()  -->  " + ex.getMessage());
                ex.printStackTrace();
                updateKitFileInputStream = null;

                return buildPosSoftwareUpdateResult(PosSoftwareUpdateResultCode.POS_SOFTWARE_UPDATE_RESULT_FAILED);
            }
        } else {
            // If several mode bits are set, the first match wins, in the order 0x40000000,
            // 0x20000000, 0x10000000.
            if ((updateOptions & 0x40000000) != 0) {
                posSoftwareUpdateRunning = 0x40000000;
                setBufferedPosStatusCode(PosStatusCode.POS_STATUS_OPERATION_IN_PROGRESS, null);
            } else if ((updateOptions & 0x20000000) != 0) {
                posSoftwareUpdateRunning = 0x20000000;
                setBufferedPosStatusCode(PosStatusCode.POS_STATUS_OPERATION_IN_PROGRESS, null);
            } else if ((updateOptions & 0x10000000) != 0) {
                posSoftwareUpdateRunning = 0x10000000;
                setBufferedPosStatusCode(PosStatusCode.POS_STATUS_OPERATION_IN_PROGRESS, null);
            }
        }

        // The lock must be held before await() on posSoftwareUpdateCondition, which is created
        // from it.
        posSoftwareUpdateLock.lock();

        // FAILED is preset, so the result stays FAILED unless the code that signals the condition
        // stores another result code first.
        posSoftwareUpdateResultCode = PosSoftwareUpdateResultCode.POS_SOFTWARE_UPDATE_RESULT_FAILED;

        lastUpdateKitFileDataBlock = 0;
        updatePercentage = 0;

        sendPrepareSoftwareUpdateRequestToPos(updateKitFileLength, requestedKitVersion, updateOptions, tmsHost);
        logger.logInfo("<<< sendPrepareSoftwareUpdateRequestToPos(...)");
        try {
            // This blocks the caller until the condition is signalled. The prepare request sent
            // above starts the exchange that leads to that signal.
            posSoftwareUpdateCondition.await();

        } catch (Exception ex) {
            ex.printStackTrace();
            logger.logError("posSoftwareUpdate - error on posSoftwareUpdateCondition.await: " + ex.getMessage());
            return buildPosSoftwareUpdateResult(PosSoftwareUpdateResultCode.POS_SOFTWARE_UPDATE_RESULT_FAILED);

        } finally {
            updatePercentage = 0;
            storageOffset = 0;
            posSoftwareUpdateRunning = 0;
            posSoftwareUpdateLock.unlock();
        }

        logger.logInfo("<<< posSoftwareUpdate(...)");
        return buildPosSoftwareUpdateResult(posSoftwareUpdateResultCode);
    }

    @Override
    public int resumePosSoftwareUpdate() {
        logger.logDebug("resumePosSoftwareUpdate()");

        // Only a pause requested by the user can be resumed through this method.
        if (!posSoftwareUpdatePausedByUser) {
            logger.logDebug("resumePosSoftwareUpdate not applied");
            return 0;
        }

        posSoftwareUpdatePaused = false;
        posSoftwareUpdatePausedByUser = false;
        logger.logInfo("posSoftwareUpdateBlockLock.lock()");
        posSoftwareUpdateBlockLock.lock();
        sendNextUpdateKitFileDataBlock();

        return 1;
    }

    /**
     * Reads the next block of the update kit file and sends it to the POS,
     * updating the progress percentage.
     */
    public void sendNextUpdateKitFileDataBlock() {
        logger.logInfo("sendNextUpdateKitFileDataBlock()");

        // While paused, no block is read, so the stream position and storageOffset stay where they
        // were. resumePosSoftwareUpdate clears the flag and calls this method again to continue
        // from the same point.
        if (posSoftwareUpdatePaused) {
            logger.logInfo("sendNextUpdateKitFileDataBlock():  posSoftwareUpdatePaused!");
            return;
        }

        try {
            // Blocks are read in fixed 9216-byte chunks. A short read (fewer than 9216 bytes) is
            // taken as the end of the kit, so the stream is closed and the block is flagged as the
            // last one.
            byte[] block = new byte[9216];
            int read = updateKitFileInputStream.read(block);
            if (read < 9216) {
                lastUpdateKitFileDataBlock = 1;
                try {
                    updateKitFileInputStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    logger.logError("sendNextUpdateKitFileDataBlock: error closing file input stream: "
                            + ex.getMessage());
                }
                updateKitFileInputStream = null;
            }

            logger.logInfo("read block of " + read + " bytes from update kit file (lastUpdateKitFiledataBlock: "
                    + lastUpdateKitFileDataBlock);

            // At end of file read() returns -1. If the kit length is an exact multiple of 9216,
            // the final call sets the last-block flag but sends nothing, because read is not
            // positive.
            if (read > 0) {
                Buffer buffer = new Buffer(Arrays.copyOfRange(block, 0, read));
                logger.logInfo("storageOffset  == " + storageOffset);
                sendDownloadFileDataRequestToPos(buffer, lastUpdateKitFileDataBlock, storageOffset);
                // The offset advances only after the block is handed to
                // sendDownloadFileDataRequestToPos, so each request carries the offset where its
                // own data starts.
                storageOffset += read;
                // The 100L keeps the product in long arithmetic. For a 92160-byte kit, the first
                // block gives 9216 * 100 / 92160 = 10. A zero-length kit throws
                // ArithmeticException here, which the catch below logs.
                updatePercentage = (int) (storageOffset * 100L / updateKitFileLength);
                // The value is clamped to 0..100 so callers of posSoftwareUpdatePercentage always
                // see a valid percentage.
                if (updatePercentage < 0) {
                    updatePercentage = 0;
                }
                if (updatePercentage > 100) {
                    updatePercentage = 100;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.logError("sendNextUpdateKitFileDataBlock: error reading file: " + ex.getMessage());
        }
    }

    @Override
    public RefundResult refund(String terminalId, int bufferedAmount,
                               String transactionId) {
        TransactionIdHolder transactionIdHolder = new TransactionIdHolder();
        transactionIdHolder.transactionId = transactionId;
        // The amount is kept in a field as well as passed to the builder, so it stays available
        // while the operation runs.
        this.bufferedAmount = bufferedAmount;

        // The three blocks handle a response, a timeout and a busy POS, in that order. Each one
        // stores the result that is returned after performOperation ends.
        performOperation("refund", "8029",
                RefundRequestBuilder.create(new RefundRequestBuilder(this), terminalId, bufferedAmount,
                        transactionId),
                new Runnable() {
                    @Override
                    public void run() {
                        // The result field is parsed as base 16 and then mapped to a
                        // TransactionResultCode.
                        int paxMposResult = operationResponseMessage.getIntegerFieldValue("result", 16);
                        TransactionResultCode transactionResultCode = remapPaxMposResult(paxMposResult);
                        logger.logInfo("received 8029 message with paxMposResult=" + paxMposResult
                                + " remapped into resultCode=" + transactionResultCode);
                        refundResult = buildRefundResult(transactionResultCode, transactionIdHolder);
                        // On a response the session end is awaited before the end-session lock is
                        // released. The timeout and busy paths release it at once.
                        waitForEndSession("refund");
                        unlockEndSessionLock("refund - response");
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        refundResult = buildNullRefundResult(TransactionResultCode.RESULT_POS_COMMUNICATION_ERROR,
                                transactionIdHolder);
                        unlockEndSessionLock("refund - timeout");
                    }

                },
                new Runnable() {
                    @Override
                    public void run() {
                        refundResult = buildNullRefundResult(TransactionResultCode.RESULT_POS_BUSY,
                                transactionIdHolder);
                        unlockEndSessionLock("refund - failed");
                    }
                },
                300, false);
        logTransactionResult(refundResult);
        return refundResult;
    }

    @Override
    public RebootResult reboot(String terminalId) {
        final TransactionIdHolder transactionIdHolder = new TransactionIdHolder();
        // An empty transaction id is used because this operation has none of its own.
        transactionIdHolder.transactionId = "";

        // Unlike refund, reboot's blocks neither wait for the session end nor release the
        // end-session lock.
        performOperation("Reboot", "801F",
                RebootRequestBuilder.create(new RebootRequestBuilder(this), terminalId),
                new Runnable() {
                    @Override
                    public void run() {
                        int paxMposResult = operationResponseMessage.getIntegerFieldValue("result", 16);
                        TransactionResultCode transactionResultCode = remapPaxMposResult(paxMposResult);
                        logger.logInfo("received 801F message with paxMposResult=" + paxMposResult
                                + " remapped into resultCode=" + transactionResultCode);
                        rebootResult = buildRebootSessionResult(transactionResultCode, transactionIdHolder);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        rebootResult = buildNullRebootSessionResult(TransactionResultCode.RESULT_POS_COMMUNICATION_ERROR,
                                transactionIdHolder);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        rebootResult = buildNullRebootSessionResult(TransactionResultCode.RESULT_POS_BUSY,
                                transactionIdHolder);
                    }
                },
                300, false);
        logTransactionResult(rebootResult);
        return rebootResult;
    }

    @Override
    public ReversalInfoResult reversalInfoReq(String terminalId) {
        logger.logInfo("Access Method Log:  reversalInfoReq()");

        performOperation("reversalInfoReq", "801B",
                ReversalInfoRequestBuilder.create(new ReversalInfoRequestBuilder(this), terminalId),
                new Runnable() {
                    @Override
                    public void run() {
                        int paxMposResult = operationResponseMessage.getIntegerFieldValue("result", 16);
                        TransactionResultCode transactionResultCode = remapPaxMposResult(paxMposResult);
                        logger.logInfo("received 801B message with paxMposResult=" + paxMposResult
                                + " remapped into resultCode=" + transactionResultCode);
                        reversalInfoResult = buildReversalInfoReqResult(transactionResultCode);
                        waitForEndSession("reversalInfo");
                        unlockEndSessionLock("reversalInfo - response");
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        reversalInfoResult = buildNullReversalInfoReqResult(TransactionResultCode.RESULT_POS_COMMUNICATION_ERROR);
                        unlockEndSessionLock("reversalInfo - timeout");
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        reversalInfoResult = buildNullReversalInfoReqResult(TransactionResultCode.RESULT_POS_BUSY);
                        unlockEndSessionLock("reversalInfo - failed");
                    }
                },
                300, false);

        return reversalInfoResult;
    }

    @Override
    public PosWifiOpReqResult posWifiOpReq(final int option, PosWifiAPconn posWifiAPconn) {
        logger.logInfo("Access Method Log:  posWifiOpReq()");

        performOperation("posWifiOpReq", "8027",
                PosWifiOpRequestBuilder.create(new PosWifiOpRequestBuilder(this), option,
                        posWifiAPconn),
                new Runnable() {
                    @Override
                    public void run() {
                        int paxMposResult = operationResponseMessage.getIntegerFieldValue("result", 16);
                        TransactionResultCode transactionResultCode = remapPaxMposResult(paxMposResult);
                        posWifiOpReqResult = buildPosWifiOpReqResult(transactionResultCode);
                        waitForEndSession("posWifiOpReq");
                        unlockEndSessionLock("posWifiOpReq - response");
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        posWifiOpReqResult = buildNullPosWifiOpReqResult(TransactionResultCode.RESULT_POS_COMMUNICATION_ERROR,
                                option);
                        unlockEndSessionLock("posWifiOpReq - timeout");
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        posWifiOpReqResult = buildNullPosWifiOpReqResult(TransactionResultCode.RESULT_POS_BUSY,
                                option);
                        unlockEndSessionLock("posWifiOpReq - failed");
                    }
                },
                300, false);
        return posWifiOpReqResult;
    }

    @Override
    public SendFileToTerminalResult sendFileToTerminal(FileSendRequest fileSendRequest) {
        logger.logInfo("sendFileToTerminal(...)");

        this.fileSendRequest = fileSendRequest;

        final TransactionIdHolder transactionIdHolder = new TransactionIdHolder();
        transactionIdHolder.transactionId = "";

        // File sending goes through performDownloadOperation, which takes no trailing boolean
        // flag.
        performDownloadOperation("sendFileToTerminal", "8033",
                SendFileRequestBuilder.create(new SendFileRequestBuilder(this), fileSendRequest),
                new Runnable() {
                    @Override
                    public void run() {
                        logger.logInfo("responseReceivedBlock");
                        int paxMposResult = operationResponseMessage.getIntegerFieldValue("result", 16);
                        // The POS result code is mapped directly to a SendFileToTerminalResult
                        // instead of a TransactionResultCode.
                        sendFileToTerminalResult = SendFileToTerminalResult.remapMposResultCode(paxMposResult);
                        logger.logInfo("received 8033 message with paxMposResult=" + paxMposResult
                                + " remapped into resultCode=" + sendFileToTerminalResult);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        logger.logInfo("timeoutBlock");
                        sendFileToTerminalResult = SendFileToTerminalResult.RESULT_POS_COMMUNICATION_ERROR;
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        logger.logInfo("failedLockBlock");
                        sendFileToTerminalResult = SendFileToTerminalResult.RESULT_POS_BUSY;
                    }
                },
                300);
        return sendFileToTerminalResult;
    }

    @Override
    @Deprecated
    public ReversalResult reversePayment(String terminalId,
                                         String transactionId) {

        // This always reverses with type 1, and the three trailing arguments are null.
        return reversePayment(1, transactionId, null, null, null);
    }

    @Override
    public void showPosCashierMenu() {
        // This overload takes the request as a Runnable. Menu "2" selects the cashier menu and "1"
        // below selects the POS menu.
        performOperation("showPosCashierMenu", "8009", new Runnable() {
            @Override
            public void run() {
                sendStartMenuRequestToPos("2");
            }
        },
                new CashierMenuTimeoutBlock(), new CashierMenuFailedBlock(),
                new CashierMenuBusyBlock(),
                300, false);

    }

    @Override
    public void showPosMenu() {
        performOperation("showPosMenu", "8009",
                new Runnable() {
                    @Override
                    public void run() {
                        sendStartMenuRequestToPos("1");
                    }
                },
                new PosMenuTimeoutBlock(),
                new PosMenuFailedBlock(),
                new PosMenuBusyBlock(),
                300, false);

    }

    /**
     * This is a mutable holder, so the anonymous callbacks can share one transaction id with the
     * builders that produce the results.
     */
    private static final class TransactionIdHolder {
        String transactionId;

        private TransactionIdHolder() {
        }
    }
}
