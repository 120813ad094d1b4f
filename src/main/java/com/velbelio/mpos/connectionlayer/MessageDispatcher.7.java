package com.velbelio.mpos.connectionlayer;

import com.pax.gl.commhelper.impl.h;
import com.velbelio.mpos.connectionlayer.listeners.MyCustomObjectListener;
import com.velbelio.mpos.paxplugin.PaxMessage;
import com.velbelio.mpos.paxplugin.PaxMessageBuilder;
import com.velbelio.mpos.paxplugin.PaxMessageParser;
import java.util.ArrayList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MessageDispatcher implements PosPlugin {

    ImgShowResultCode imageShowResultCode;
    PosSoftwareUpdateResultCode posSoftwareUpdateResultCode;


    private final Logger logger = new Logger("ConnectionLayer:MessageDispatcher");

    private ICommDevice myStream = null;

    private int messageCounter, lastReceivedMessageCounter;
    private Lock openLock;
    private Lock operationCompletedLock;
    private Condition openCondition;
    private Condition operationCompletedCondition;
    private Lock requestAcknowledgedLock;
    private ReentrantLock bufferedPosStatusCodeLock = new ReentrantLock();
    private PosStatusCode bufferedPosStatusCode;

    // Five terminal Ids and five tid statuses
    private PosStatusCode[] bufferedGtStatusCodes;
    private Lock bufferedGtStatusCodeLock;
    private String[] bufferedTerminalIds;
    private String bufferedPosId;
    private String bufferedPosSoftwareVersion;
    private PosInfo posInfo;
    private String posSerialNumber;

    // Tid abilitations for five terminal Ids
    private final long[] bufferedTIDAbilitationCodes = {0, 0, 0, 0, 0};
    private Lock bufferedTIDAbilitationCodeLock;

    private Condition requestAcknowledgedCondition;

    private boolean operationInProgress;

    private boolean bluetoothConnectionDroppedDuringOperation;

    private PaxMessageBuilder paxMessageBuilder;
    private PaxMessageParser paxMessageParser;
    private PaxMessage operationResponseMessage;

    private ReentrantLock endSessionLock;
    private Condition endSessionCondition;

    private DllResult dllResult;

    boolean serviceOperationInProgress;
    private ServiceOperationReceipt serviceOperationReceipt;
    private boolean serviceOperationReceiptPresent;

    private ImgShowOnPosResult imgShowOnPosResult;
    private Condition imageShowCondition;

    private Lock posSoftwareUpdateLock;
    private Condition posSoftwareUpdateCondition;
    private Lock posSoftwareUpdateBlockLock;
    private Condition posSoftwareUpdateBlockCondition;
    private long posSoftwareUpdateRunning;

    private String userID;
    private String securityToken;

    private ConnectionErrorCode connectionLayerError;

    private StatusMessageResult statusMessageResult;

    private int bufferedAmount;

    private MyCustomObjectListener listener;

    private boolean asyncPosSoftwareUpdateSupported;

    private boolean posSoftwareUpdatePaused, posSoftwareUpdatePausedByUser;

    private TransactionResult lastTransactionResult;


    private static final class TransactionIdHolder {
        String transactionId;

        private TransactionIdHolder() {}

        TransactionIdHolder(int tag) {
            this();
        }
    }


    @Override
    public DllResult dll(final String terminalID, final BankHost bankhost, final String transactionId, final String sourceDir, final DllType dllType) {
        // A holder object lets the anonymous runnables share the id, since captured locals must be
        // final.
        final TransactionIdHolder transactionIdHolder = new TransactionIdHolder(0);
        transactionIdHolder.transactionId = transactionId;

        // A dll call overwrites slot 0 of the buffered terminal ids, so getTerminalId() returns
        // this terminal afterwards.
        bufferedTerminalIds[0] = terminalID;

        performOperation("dll",
                "8003",
                DllRequestRunnableFactory.create(new DllRequestRunnableFactory(this), terminalID, bankhost, transactionId, sourceDir, dllType),
                new Runnable() {
                    @Override
                    public void run() {
                        // The result field is parsed in base 16, so a field of "1A" gives 26
                        // before it is remapped.
                        int paxMposResult = operationResponseMessage.getIntegerFieldValue("result", 16);
                        TransactionResultCode resultCode = remapPaxMposResult(paxMposResult);
                        logger.logInfo("received 8003 message with paxMposResult=" + paxMposResult
                                + " remapped into resultCode=" + resultCode);

                        dllResult = buildDllResult(resultCode, transactionIdHolder);

                        // The result is built first, then the end of the session is awaited. Only
                        // after that is the service flag cleared and the end-session lock
                        // released.
                        waitForEndSession("dll");

                        serviceOperationInProgress = false;
                        unlockEndSessionLock("dll - response");
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        dllResult = buildNullDllResult(TransactionResultCode.RESULT_POS_COMMUNICATION_ERROR, transactionIdHolder);
                        serviceOperationInProgress = false;
                        unlockEndSessionLock("dll - timeout");
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        dllResult = buildNullDllResult(TransactionResultCode.RESULT_POS_BUSY, transactionIdHolder);
                        serviceOperationInProgress = false;
                        unlockEndSessionLock("dll - failed");
                    }
                },
                300, false);

        // dllResult is written by whichever runnable ran, so it holds this call's outcome only if
        // one of them ran.
        logTransactionResult(dllResult);
        return dllResult;
    }


    /**
     * This shares posSoftwareUpdateLock with the software-update flow, and imageShowCondition is
     * signalled while holding it. The image-show waiter must hold the same lock for the signal to
     * reach it.
     */
    public void endPosImgShow(ImgShowResultCode imgShowResultCode) {
        posSoftwareUpdateLock.lock();
        // Record state.
        this.imageShowResultCode = imgShowResultCode;

        // Signal.
        try {
            imageShowCondition.signal();
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionLogger.logException(e, h.a("endPosImgShow - error on imageShowCondition.signal(): "), logger);
        }
        try {
            posSoftwareUpdateLock.unlock();
        } catch (Exception e) {
            e.printStackTrace();
            // The log text names endPosSoftwareUpdate even though this is endPosImgShow.
            ExceptionLogger.logException(e, h.a("endPosSoftwareUpdate - error on posSoftwareUpdateLock.unlock(): "), logger);
        }
    }


    public void endPosSoftwareUpdate(PosSoftwareUpdateResultCode result) {
        logger.logInfo(h.a("Access Method Log:  endPosSoftwareUpdate( ")
                .append(result != null ? result.name() : "not set")
                .append(" )").toString());
        posSoftwareUpdateLock.lock();

        logger.logInfo(h.a("posSoftwareUpdateRunning  ==  ").append(posSoftwareUpdateRunning).toString());
        // A result is recorded and signalled only while an update is running. A second call, or a
        // call with nothing running, leaves posSoftwareUpdateResultCode unchanged and wakes no
        // one.
        if (posSoftwareUpdateRunning != 0) {
            // Clearing the running flag under the lock makes the end idempotent, so only the first
            // caller records a result.
            posSoftwareUpdateRunning = 0;

            // Record end states.
            posSoftwareUpdatePaused = false;
            posSoftwareUpdatePausedByUser = false;
            posSoftwareUpdateResultCode = result;
            logger.logInfo(h.a("posSoftwareUpdateResultCode  ==  ").append(posSoftwareUpdateResultCode).toString());

            // Signal.
            try {
                posSoftwareUpdateCondition.signal();
            } catch (Exception e) {
                e.printStackTrace();
                ExceptionLogger.logException(e, h.a("endPosSoftwareUpdate - error on posSoftwareUpdateCondition.signal(): "), logger);
            }
        }
        try {
            posSoftwareUpdateLock.unlock();
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionLogger.logException(e, h.a("endPosSoftwareUpdate - error on posSoftwareUpdateLock.unlock(): "), logger);
        }
    }

    @Override
    public ConnectionErrorCode getConnectionErrorCode() {

        logger.logInfo("getConnectionErrorCode");

        ConnectionErrorCode connectionLayerErrorRet;

        // When there is no stream, or the stream has no code, an authentication failure recorded
        // here is kept. Every other local code is reported as service-not-found.
        if (myStream == null || myStream.getConnectionErrorCode() == null) {
            logger.logInfo("(myStream.getConnectionErrorCode() == null)");
            // connectionLayerError is set to SUCCESS in init. Calling this before init throws
            // NullPointerException on this line.
            if (connectionLayerError.equals(ConnectionErrorCode.CONNECTION_ERROR_AUTHENTICATION_FAILED)) {
                connectionLayerErrorRet = connectionLayerError;
            } else {
                connectionLayerErrorRet = ConnectionErrorCode.CONNECTION_ERROR_SERVICE_NOT_FOUND;
            }
        } else {
            connectionLayerErrorRet = myStream.getConnectionErrorCode();
            logger.logInfo(h.a("connectionLayerErrorRet == ")
                    .append(connectionLayerErrorRet != null ? connectionLayerErrorRet.name() : "not set").toString());

            // SUCCESS from the stream falls back to the locally recorded error, so a local failure
            // is not hidden by a healthy link.
            if (ConnectionErrorCode.SUCCESS.equals(connectionLayerErrorRet)) {
                connectionLayerErrorRet = connectionLayerError;
            }
        }

        logger.logInfo(h.a("connectionLayerErrorRet == ")
                .append(connectionLayerErrorRet != null ? connectionLayerErrorRet.name() : "not set").toString());
        return connectionLayerErrorRet;
    }


    @Override
    public ExtendedTidInfoResult getExtendedTIDsInfo() {
        ExtendedTidInfoResult extendedTidInfoResult = new ExtendedTidInfoResult();
        ArrayList<ExtendedTIDInfo> tidInfoList = new ArrayList<ExtendedTIDInfo>();

        // Five slots match the fixed five-entry terminal id, status and abilitation arrays.
        for (int index = 0; index < 5; index++) {
            ExtendedTIDInfo tid_i = new ExtendedTIDInfo();

            // TID
            tid_i.setTID(getTerminalId(index));

            // Tid status
            try {
                // A failure reading one slot leaves that field unset but still adds the entry, so
                // the list always has five elements.
                tid_i.setStatus(getBufferedGtStatusCode(index));
            } catch (Exception e) {
                e.printStackTrace();
                ExceptionLogger.logException(e, new StringBuilder("Exception in getBufferedGtStatusCode(").append(index).append("): "), logger);
            }

            // Original index
            tid_i.setOriginalIndex(index);

            // Tid abilitation
            try {
                tid_i.setTidAbilitation(getBufferedTIDAbilitationCode(index));
            } catch (Exception e) {
                e.printStackTrace();
                ExceptionLogger.logException(e, new StringBuilder("Exception in getBufferedTIDAbilitationCode(").append(index).append("): "), logger);
            }

            // Acquirers
            if (PosStatusCode.POS_STATUS_OPERATIVE.equals(tid_i.getStatus())) {
                TotalsResult totals_i = totals(tid_i.getTID(), 1);

                ArrayList<TidAcquirerInfo> tidAcquirerInfo = new ArrayList<TidAcquirerInfo>();
                for (TotalsResult.AcquirerStruct acquirer : totals_i.getAcquirerStructList()) {
                    // Acquirer names can carry NUL padding, which is stripped before being
                    // exposed.
                    tidAcquirerInfo.add(new TidAcquirerInfo(acquirer.getAcquirerName().replace("\0", ""), acquirer.getAcquirerId()));
                }

                tid_i.setAcquirers(tidAcquirerInfo);
            }

            tidInfoList.add(tid_i);
        }

        extendedTidInfoResult.addExtendedTidInfoList(tidInfoList);

        return extendedTidInfoResult;
    }


    @Override
    public TransactionResult getLastTransactionResult() {
        Runnable requestRunnable = new Runnable() {
            @Override
            public void run() {
                sendGetLastResultRequestToPos();
            }
        };

        Runnable onResponseRunnable = new Runnable() {
            @Override
            public void run() {
                int paxMposResult = operationResponseMessage.getIntegerFieldValue("result", 16);
                TransactionResultCode resultCode = remapPaxMposResult(paxMposResult);

                String messageType = operationResponseMessage.getStringFieldValue("messageType");
                // The response type decides which result builder runs. Any other type leaves
                // lastTransactionResult null.
                if (messageType.equals("8005")) {
                    lastTransactionResult = buildPaymentResult(resultCode, new TransactionIdHolder(0));
                } else if (messageType.equals("8028")) {
                    lastTransactionResult = buildPreAuthorizationResult(resultCode, new TransactionIdHolder(0));
                } else if (messageType.equals("8029")) {
                    lastTransactionResult = buildRefundResult(resultCode, new TransactionIdHolder(0));
                } else if (messageType.equals("8007")) {
                    lastTransactionResult = buildReversalResult(resultCode, new TransactionIdHolder(0));
                } else if (messageType.equals("8003")) {
                    lastTransactionResult = buildDllResult(resultCode, new TransactionIdHolder(0));
                }
            }
        };

        Runnable onTimeoutRunnable = new LastResultTimeoutRunnable();

        Runnable onFailureRunnable = new LastResultFailureHandler();

        // This is reset before the request, so a timeout or an unknown response returns null
        // instead of an earlier result.
        lastTransactionResult = null;

        performOperation("lastTransaction",
                "*",
                requestRunnable,
                onResponseRunnable,
                onTimeoutRunnable,
                onFailureRunnable,
                5, false);

        // Only a non-null result is logged.
        if (lastTransactionResult != null) {
            logTransactionResult(lastTransactionResult);
        }

        return lastTransactionResult;
    }


    @Override
    public String getPosId() {
        return bufferedPosId;
    }


    @Override
    public PosInfo getPosInfo() {
        return posInfo;
    }


    @Override
    public String getPosSerialNumber() {
        return posSerialNumber;
    }


    @Override
    public String getPosSoftwareVersion() {
        return bufferedPosSoftwareVersion;
    }


    @Override
    public PosStatus getPosStatus() {
        PosStatus posStatus = new PosStatus();
        posStatus.setPosStatusCode(getBufferedPosStatusCode());
        return posStatus;
    }


    @Override
    public ServiceOperationReceipt getServiceOperationReceipt() {
        logger.logInfo("getServiceOperationReceipt");
        // The receipt can be taken only once. The flag is cleared on read, so a second call
        // returns null until a new receipt is stored.
        if (!serviceOperationReceiptPresent) {
            logger.logInfo("serviceOperationReceiptPresent == false");
            return null;
        }

        serviceOperationReceiptPresent = false;
        logger.logDebug("serviceOperationReceiptPresent = false");
        return serviceOperationReceipt;
    }


    @Override
    public StatusMessageResult getStatusMessageResult() {
        return statusMessageResult;
    }


    @Override
    public long getTIDAbilitation(int index) {
        // The index must be 0 to 4, or an ArrayIndexOutOfBoundsException is thrown.
        return bufferedTIDAbilitationCodes[index];
    }


    @Override
    public String getTerminalId() {
        return bufferedTerminalIds[0];
    }


    @Override
    public ImgShowOnPosResult imgShowOnPos(final byte imageArray[], final int xOffset, final int yOffset, final int msTimeoutValue) {
        final TransactionIdHolder transactionIdHolder = new TransactionIdHolder(0);
        // There is no transaction id for an image show, so an empty id is used.
        transactionIdHolder.transactionId = "";

        performOperation("ImgShowOnPosResult",
                "8020",
                ImgShowRequestRunnableFactory.create(new ImgShowRequestRunnableFactory(this), imageArray, xOffset, yOffset, msTimeoutValue),
                new Runnable() {
                    @Override
                    public void run() {
                        int paxMposResult = operationResponseMessage.getIntegerFieldValue("result", 16);
                        TransactionResultCode resultCode = remapPaxMposResult(paxMposResult);
                        logger.logInfo("received 8020 message with paxMposResult=" + paxMposResult
                                + " remapped into resultCode=" + resultCode);
                        // Response, timeout and busy each set imgShowOnPosResult, with
                        // communication error on timeout and POS busy on failure.
                        imgShowOnPosResult = buildImgShowOnPosSessionResult(resultCode, transactionIdHolder);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        imgShowOnPosResult = buildNullImgShowOnPosSessionResult(TransactionResultCode.RESULT_POS_COMMUNICATION_ERROR,
                                transactionIdHolder);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        imgShowOnPosResult = buildNullImgShowOnPosSessionResult(TransactionResultCode.RESULT_POS_BUSY,
                                transactionIdHolder);
                    }
                },
                300, false);

        logTransactionResult(imgShowOnPosResult);
        return imgShowOnPosResult;
    }


    @Override
    public void init() {
        logger.logInfo("init");

        messageCounter = 0;
        // Starting at -1 means the first received counter, 0, is different from the last one seen.
        lastReceivedMessageCounter = -1;
        paxMessageBuilder = new PaxMessageBuilder();
        paxMessageParser = new PaxMessageParser();

        endSessionLock = new ReentrantLock();
        endSessionCondition = endSessionLock.newCondition();

        // The state starts as disconnected, with every TID still to configure, until the POS
        // reports otherwise.
        bufferedPosStatusCode = PosStatusCode.POS_STATUS_DISCONNECTED;
        bufferedGtStatusCodes = new PosStatusCode[]
                {
                        PosStatusCode.POS_STATUS_TO_CONFIGURE, PosStatusCode.POS_STATUS_TO_CONFIGURE, PosStatusCode.POS_STATUS_TO_CONFIGURE, PosStatusCode.POS_STATUS_TO_CONFIGURE, PosStatusCode.POS_STATUS_TO_CONFIGURE
                };
        // This replaces the lock created at field initialisation. Threads holding the old lock are
        // not coordinated with the new one.
        bufferedPosStatusCodeLock = new ReentrantLock();
        bufferedGtStatusCodeLock = new ReentrantLock();
        bufferedTIDAbilitationCodeLock = new ReentrantLock();
        openLock = new ReentrantLock();
        openCondition = openLock.newCondition();
        operationCompletedLock = new ReentrantLock();
        operationCompletedCondition = operationCompletedLock.newCondition();
        requestAcknowledgedLock = new ReentrantLock();
        requestAcknowledgedCondition = requestAcknowledgedLock.newCondition();
        bluetoothConnectionDroppedDuringOperation = false;

        bufferedTerminalIds = new String[]
                {
                        "", "", "", "", ""
                };
        bufferedPosId = "";
        bufferedPosSoftwareVersion = "";
        posInfo = new PosInfo();

        bufferedAmount = 0;

        operationInProgress = false;

        serviceOperationReceipt = null;
        serviceOperationReceiptPresent = false;

        posSoftwareUpdateLock = new ReentrantLock();
        posSoftwareUpdateCondition = posSoftwareUpdateLock.newCondition();
        posSoftwareUpdateBlockLock = new ReentrantLock();
        // This condition comes from posSoftwareUpdateLock, not posSoftwareUpdateBlockLock.
        // Awaiting or signalling it therefore requires holding posSoftwareUpdateLock.
        posSoftwareUpdateBlockCondition = posSoftwareUpdateLock.newCondition();
        posSoftwareUpdateRunning = 0;
        userID = "";
        securityToken = "";

        connectionLayerError = ConnectionErrorCode.SUCCESS;

        statusMessageResult = new StatusMessageResult();

        listener = null;
        asyncPosSoftwareUpdateSupported = false;
        posSoftwareUpdatePaused = false;
        posSoftwareUpdatePausedByUser = false;
    }


    @Override
    public boolean isAsyncPosSoftwareUpdateSupported() {
        logger.logDebug("isAsyncPosSoftwareUpdateSupported()");
        return asyncPosSoftwareUpdateSupported;
    }


    @Override
    public boolean isPosSoftwareUpdatePaused() {
        logger.logDebug("isPosSoftwareUpdatePaused()");
        return posSoftwareUpdatePaused;
    }


    @Override
    public long isPosSoftwareUpdateRunning() {
        logger.logDebug("isPosSoftwareUpdateRunning()");
        return posSoftwareUpdateRunning;
    }


    @Override
    public boolean isServiceOperationReceiptPresent() {
        return serviceOperationReceiptPresent;
    }


    @BluetoothConnectionDropped
    @UsbConnectionDropped
    @WlanConnectionDropped
    public void onConnectionDropped() {
        logger.logInfo("onConnectionDropped enter");

        // The cached status is marked disconnected first, so getPosStatus reports the drop even
        // while the waiting thread is still being released.
        setBufferedPosStatusCode(PosStatusCode.POS_STATUS_DISCONNECTED, null);

        // If an operation is in progress, unblock the thread that is blocked.
        operationCompletedLock.lock();

        // This is set while holding operationCompletedLock, before the signal, so a woken waiter
        // sees the drop flag together with the wake-up.
        bluetoothConnectionDroppedDuringOperation = true;

        // Bit 31 of posSoftwareUpdateRunning marks an asynchronous update. That kind is only
        // paused on a drop, so it can resume later. Any other value, including 0, goes to
        // endPosSoftwareUpdate with FAILED, which does nothing when no update is running.
        if ((isPosSoftwareUpdateRunning() & 0x80000000) != 0) {
            if (!isPosSoftwareUpdatePaused()) {
                logger.logInfo("Async posSoftwareUpdate process PAUSED caused by connection drop");
                posSoftwareUpdatePaused = true;
                // Unblock the PosSoftwareUpdate waiting process
                logger.logInfo("posSoftwareUpdateBlockLock.unlock()");
                try {
                    // Unlocking a ReentrantLock the current thread does not hold throws
                    // IllegalMonitorStateException. The catch keeps a drop from aborting before
                    // operationCompletedCondition is signalled.
                    posSoftwareUpdateBlockLock.unlock();
                } catch (Exception e) {
                    e.printStackTrace();
                    ExceptionLogger.logException(e, h.a("onConnectionDropped() - error on posSoftwareUpdateBlockLock.unlock(): "), logger);
                }
            }
        } else {
            logger.logInfo("posSoftwareUpdate process FAILED caused by connection drop");
            endPosSoftwareUpdate(PosSoftwareUpdateResultCode.POS_SOFTWARE_UPDATE_RESULT_FAILED);
        }

        try {
            // This wakes the thread blocked waiting for the current operation, so a caller does
            // not wait out the full timeout after the link is gone.
            operationCompletedCondition.signal();
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionLogger.logException(e, h.a("onConnectionDropped() - error on operationCompletedCondition.signal(): "), logger);
        }
        try {
            operationCompletedLock.unlock();
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionLogger.logException(e, h.a("onConnectionDropped() - error on operationCompletedLock.unlock(): "), logger);
        }

        logger.logInfo("onConnectionDropped exit");
    }
}
