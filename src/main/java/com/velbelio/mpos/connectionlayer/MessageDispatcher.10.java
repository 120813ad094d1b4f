package com.velbelio.mpos.connectionlayer;

import com.velbelio.mpos.paxplugin.PaxMessage;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

/*
    Questa classe rappresenta il dispatcher, responsabile dell'invio e della ricezione dei messaggi tra
    il plugin e il pos.
 */

public class MessageDispatcher implements PosPlugin {

    /**
     * Mutable holder so the anonymous Runnables, which may only capture final locals, share the
     * transaction id passed to the result builders.
     */
    private static final class TransactionIdHolder {
        String transactionId;
    }

    private ReversalResult reversalResult;
    private PaymentResult paymentResult;
    private PreAuthorizationResult preAuthorizationResult;
    private TotalsResult totalsResult;
    private TotalResetResult totalResetResult;

    private PaxMessage operationResponseMessage;
    private Lock operationCompletedLock;
    private Condition operationCompletedCondition;
    private boolean operationInProgress;

    private ConnectionErrorCode connectionLayerError;
    boolean serviceOperationInProgress;
    private boolean bluetoothConnectionDroppedDuringOperation;
    private boolean posSoftwareUpdatePaused;
    private boolean posSoftwareUpdatePausedByUser;
    private Lock posSoftwareUpdateBlockLock;
    private Condition posSoftwareUpdateBlockCondition;

    private final Logger logger = new Logger("ConnectionLayer:MessageDispatcher");

    /**
     * 300 seconds, that is five minutes, per wait on the expected response.
     */
    private static final int OPERATION_TIMEOUT_SECONDS = 300;

    @Override
    public void showPosMerchantMenu() {
        // Merchant and service menus both expect message type "8009" and differ only in the menu
        // code sent, "3" or "4".
        performOperation(
            "showPosMerchantMenu",
            "8009",
            new Runnable() {
                @Override
                public void run() {
                    sendStartMenuRequestToPos("3");
                }
            },
            new MerchantMenuSuccessTask(),
            new MerchantMenuTimeoutTask(),
            new MerchantMenuFailedTask(),
            OPERATION_TIMEOUT_SECONDS,
            false
        );
    }

    @Override
    public void showPosServiceMenu() {
        performOperation(
            "showPosServiceMenu",
            "8009",
            new Runnable() {
                @Override
                public void run() {
                    sendStartMenuRequestToPos("4");
                }
            },
            new ServiceMenuSuccessTask(),
            new ServiceMenuTimeoutTask(),
            new ServiceMenuFailedTask(),
            OPERATION_TIMEOUT_SECONDS,
            false
        );
    }

    @Override
    public TotalResetResult totalReset(final String pin) {
        final TransactionIdHolder transactionIdHolder = new TransactionIdHolder();
        // The pin is stored where the other operations keep a transaction id, so the total reset
        // result is built with it.
        transactionIdHolder.transactionId = pin;
        performOperation(
                "totalReset",
                "8035",
                TotalResetRequest.create(new TotalResetRequest(this), pin),
                new Runnable() {
                    @Override
                    public void run() {
                        // The "result" field is read in base 16 and then mapped to a
                        // TransactionResultCode before the result is built.
                        int paxMposResult =
                                operationResponseMessage.getIntegerFieldValue(
                                        "result", 16);
                        TransactionResultCode transactionResultCode =
                                remapPaxMposResult(paxMposResult);
                        logger.logInfo("received 8035 message with paxMposResult=" + paxMposResult
                                + " remapped into resultCode=" + transactionResultCode);
                        totalResetResult =
                                buildTotalResetResult(transactionResultCode, transactionIdHolder);
                        // The result is stored first, then the end of the POS session is awaited
                        // before the service flag is cleared and the session lock released.
                        waitForEndSession("totalReset");
                        // serviceOperationInProgress is cleared on every path (response, timeout,
                        // busy) so a failed reset does not leave it set.
                        serviceOperationInProgress = false;
                        unlockEndSessionLock("totalReset");
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        totalResetResult =
                                buildNullTotalResetResult(
                                        TransactionResultCode.RESULT_POS_COMMUNICATION_ERROR,
                                        transactionIdHolder);
                        serviceOperationInProgress = false;
                        unlockEndSessionLock("totalReset");
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        totalResetResult =
                                buildNullTotalResetResult(
                                        TransactionResultCode.RESULT_POS_BUSY,
                                        transactionIdHolder);
                        serviceOperationInProgress = false;
                        unlockEndSessionLock("totalReset - failed");
                    }
                },
                OPERATION_TIMEOUT_SECONDS,
                false);
        // Whichever block ran has set totalResetResult before this point, because performOperation
        // runs one of them on every path.
        logTransactionResult(totalResetResult);
        return totalResetResult;
    }

    @Override
    public TotalsResult totals(String posTransactionId, int flag) {
        final TransactionIdHolder transactionIdHolder = new TransactionIdHolder();
        // Totals carries no caller transaction id, so its results are built with an empty one.
        transactionIdHolder.transactionId = "";
        performOperation(
                "Totals",
                "8011",
                TotalsRequest.create(new TotalsRequest(this), posTransactionId, flag),
                new Runnable() {
                    @Override
                    public void run() {
                        int paxMposResult =
                                operationResponseMessage.getIntegerFieldValue(
                                        "result", 16);
                        TransactionResultCode transactionResultCode =
                                remapPaxMposResult(paxMposResult);
                        logger.logInfo("received 8011 message with paxMposResult=" + paxMposResult
                                + " remapped into resultCode=" + transactionResultCode);
                        totalsResult =
                                buildTotalsSessionResult(transactionResultCode, transactionIdHolder);
                        waitForEndSession("totals");
                        serviceOperationInProgress = false;
                        unlockEndSessionLock("totals - response");
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        totalsResult =
                                buildNullTotalsSessionResult(
                                        TransactionResultCode.RESULT_POS_COMMUNICATION_ERROR,
                                        transactionIdHolder);
                        serviceOperationInProgress = false;
                        unlockEndSessionLock("totals - timeout");
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        totalsResult =
                                buildNullTotalsSessionResult(
                                        TransactionResultCode.RESULT_POS_BUSY,
                                        transactionIdHolder);
                        serviceOperationInProgress = false;
                        unlockEndSessionLock("totals - failed");
                    }
                },
                OPERATION_TIMEOUT_SECONDS,
                false);
        logTransactionResult(totalsResult);
        return totalsResult;
    }

    private int bufferedAmount;
    private String[] bufferedTerminalIds;

    @Override
    public String getTerminalId(int opType) {
        // opType is used directly as an array index; a value outside bufferedTerminalIds throws
        // ArrayIndexOutOfBoundsException.
        return bufferedTerminalIds[opType];
    }

    @Override
    public ReversalResult reversePayment(
            int operationCode,
            final String transactionId,
            RetroactiveReversalInputData retroactiveReversalInputData,
            String additionalData,
            String additionalInfo) {
        final TransactionIdHolder transactionIdHolder = new TransactionIdHolder();
        transactionIdHolder.transactionId = transactionId;
        performOperation(
                "reverse",
                "8007",
                ReversalRequest.create(
                        new ReversalRequest(this), operationCode, transactionId,
                        retroactiveReversalInputData, additionalData, additionalInfo),
                new Runnable() {
                    @Override
                    public void run() {
                        int paxMposResult =
                                operationResponseMessage.getIntegerFieldValue(
                                        "result", 16);
                        TransactionResultCode transactionResultCode =
                                remapPaxMposResult(paxMposResult);
                        logger.logInfo("received 8007 message with paxMposResult=" + paxMposResult
                                + " remapped into resultCode=" + transactionResultCode);
                        reversalResult =
                                buildReversalResult(transactionResultCode, transactionIdHolder);
                        // Unlike totals and total reset, reversal touches no service flag; it only
                        // waits for the session end and releases the session lock.
                        waitForEndSession("reverse");
                        unlockEndSessionLock("reverse - response");
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        reversalResult = buildNullReversalResult(
                                        TransactionResultCode.RESULT_POS_COMMUNICATION_ERROR,
                                        transactionIdHolder);
                        unlockEndSessionLock("reverse - timeout");
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        reversalResult =
                                buildNullReversalResult(
                                        TransactionResultCode.RESULT_POS_BUSY,
                                        transactionIdHolder);
                        unlockEndSessionLock("reverse - failed");
                    }
                },
                OPERATION_TIMEOUT_SECONDS,
                false);
        logTransactionResult(reversalResult);
        return reversalResult;
    }

    // Metodi di supporto ////////////////////////////////////////////////////////////////////////////////

    private void performOperation(String operationName, String expectedMessageType, Runnable sendRequestBlock,
            Runnable responseBlock, Runnable timeoutBlock, Runnable failedLockBlock, int timeoutSeconds,
            boolean flag, boolean skipStatusCheck) {
        logger.logDebug("Access Method Log:  performOperation ( " + operationName + ", ... )");
        // Cleared on every call so that a drop seen during an earlier operation cannot end this
        // one.
        bluetoothConnectionDroppedDuringOperation = false;
        if (!skipStatusCheck) {
            if (getBufferedPosStatusCode() != PosStatusCode.POS_STATUS_DISCONNECTED
                    && getBufferedPosStatusCode() != PosStatusCode.POS_STATUS_UNAUTHORIZED) {
                // A second operation while one is running is rejected at once through
                // failedLockBlock, which builds a POS_BUSY result, rather than queued.
                if (getBufferedPosStatusCode() == PosStatusCode.POS_STATUS_OPERATION_IN_PROGRESS) {
                    logger.logError("performOperation (" + operationName
                            + ") not allowed because POS_STATUS_OPERATION_IN_PROGRESS");
                    failedLockBlock.run();
                    logger.logDebug("failedLockBlock.run()");
                    return;
                }
                // a running software update is paused and, unless the user paused it, waited upon
                if ((isPosSoftwareUpdateRunning() & ~0x7fffffffL) != 0L && !posSoftwareUpdatePaused) {
                    logger.logInfo("Currently running Async SwUpd process will be paused automatically!");
                    posSoftwareUpdatePaused = true;
                    // When the user has not paused the update, this thread blocks on
                    // posSoftwareUpdateBlockCondition with no timeout, so the operation cannot
                    // start until another thread signals that condition.
                    if (!posSoftwareUpdatePausedByUser) {
                        logger.logInfo("posSoftwareUpdateBlockLock.lock()");
                        posSoftwareUpdateBlockLock.lock();
                        try {
                            logger.logInfo("posSoftwareUpdateBlockCondition.await() pre");
                            // An interrupt or other exception here is logged and the operation
                            // continues as if the update had released it.
                            posSoftwareUpdateBlockCondition.await();
                            logger.logInfo("posSoftwareUpdateBlockCondition.await() post");
                        } catch (Exception e) {
                            e.printStackTrace();
                            logger.logError("performOperation - error on posSoftwareUpdateBlockCondition.await(): "
                                    + e.getMessage());
                        } finally {
                            logger.logInfo("posSoftwareUpdateBlockLock.unlock()");
                            try {
                                posSoftwareUpdateBlockLock.unlock();
                            } catch (Exception e) {
                                e.printStackTrace();
                                logger.logError("performOperation - finally - error on posSoftwareUpdateBlockLock.unlock(): "
                                        + e.getMessage());
                            }
                        }
                    }
                }
                // The status is set to in-progress before sending, so a concurrent call sees
                // POS_STATUS_OPERATION_IN_PROGRESS and runs its failedLockBlock instead of sending
                // its own request.
                setBufferedPosStatusCode(PosStatusCode.POS_STATUS_OPERATION_IN_PROGRESS, null);
            } else if (!operationName.equals("authentication")) {
                logger.logError("performOperation (" + operationName
                        + ") not allowed because (POS_STATUS_DISCONNECTED || POS_STATUS_UNAUTHORIZED)");
                failedLockBlock.run();
                return;
            }
        }
        // The completion lock is taken before the request is sent, so the receiver cannot signal
        // operationCompletedCondition before this thread is waiting on it; it is held for the
        // whole exchange and released only at the end of the method.
        operationCompletedLock.lock();
        operationInProgress = true;
        logger.logInfo("sending " + operationName + " request message waiting for acknowledge");
        if (sendMessageAndWaitForAcknowledge(operationName, sendRequestBlock)) {
            while (true) {
                logger.logDebug("waiting for " + expectedMessageType + " message...");
                boolean signalled;
                try {
                    // Each wait lasts up to timeoutSeconds and restarts after every unexpected
                    // message, so the total wait can exceed the timeout when the POS keeps sending
                    // other message types.
                    signalled = operationCompletedCondition.await(timeoutSeconds, TimeUnit.SECONDS);
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.logError("error waiting " + expectedMessageType + " message: " + e.getMessage());
                    signalled = false;
                }
                if (!signalled) {
                    logger.logError("timeout waiting message " + expectedMessageType);
                    if (operationName.equals("authentication")) {
                        connectionLayerError = ConnectionErrorCode.CONNECTION_ERROR_AUTHENTICATION_FAILED;
                    }
                    // For "8009" (the menu operations) a timeout does not end the wait: the loop
                    // goes on waiting with no limit until the expected message, a drop, or an
                    // error.
                    if (!expectedMessageType.equals("8009")) {
                        timeoutBlock.run();
                        operationInProgress = false;
                        break;
                    }
                }
                // A dropped Bluetooth link is reported through timeoutBlock, so callers see the
                // same communication-error result as for a real timeout.
                if (bluetoothConnectionDroppedDuringOperation) {
                    logger.logError("bluetooth connection dropped while waiting message " + expectedMessageType);
                    timeoutBlock.run();
                    operationInProgress = false;
                    if (operationName.equals("authentication")) {
                        connectionLayerError = ConnectionErrorCode.CONNECTION_ERROR_AUTHENTICATION_FAILED;
                    }
                    break;
                }
                String receivedMessageType = operationResponseMessage.getStringFieldValue("messageType");
                // "*" as the expected type accepts whatever message arrives first.
                if (receivedMessageType.equals(expectedMessageType) || expectedMessageType.equals("*")) {
                    logger.logInfo("received message " + receivedMessageType + " as expected");
                    responseBlock.run();
                    operationInProgress = false;
                    break;
                }
                // A message of the wrong type is logged and ignored, and the loop waits again for
                // the expected one.
                logger.logError("received " + receivedMessageType + " message instead of " + expectedMessageType);
                if (operationName.equals("authentication")) {
                    connectionLayerError = ConnectionErrorCode.CONNECTION_ERROR_AUTHENTICATION_FAILED;
                }
            }
        } else {
            logger.logError("message not confirmed; doesn't wait for message: " + expectedMessageType);
            if (operationName.equals("authentication")) {
                connectionLayerError = ConnectionErrorCode.CONNECTION_ERROR_AUTHENTICATION_FAILED;
            }
            timeoutBlock.run();
            operationInProgress = false;
        }
        // The unlock is guarded because a response or timeout block may have left the lock state
        // in a way that makes unlock throw; the failure is logged instead of propagated.
        try {
            operationCompletedLock.unlock();
        } catch (Exception e) {
            e.printStackTrace();
            logger.logError("performOperation - end - error on operationCompletedLock.unlock(): " + e.getMessage());
        }
    }

    private void buildNullCardInteractionResult(CardInteractionResult cardInteractionResult, CardInteractionResultCode cardInteractionResultCode) {
        logger.logInfo(">>> buildNullCardInteractionResult(...)");
        new TransactionDate();
    }

    @Override
    public PaymentResult payment(PaymentInputData paymentInputData) {

        final TransactionIdHolder transactionIdHolder = new TransactionIdHolder();
        transactionIdHolder.transactionId = paymentInputData.getIdTrx();

        // The amount is buffered before the operation starts so it is available while the payment
        // exchange is running.
        bufferedAmount = paymentInputData.getPaymentAmount();

        performOperation(
                "pay",
                "8005",
                PaymentRequest.create(new PaymentRequest(this), paymentInputData),
                new Runnable() {
                    @Override
                    public void run() {
                        int paxMposResult =
                                operationResponseMessage.getIntegerFieldValue(
                                        "result", 16);
                        TransactionResultCode transactionResultCode =
                                remapPaxMposResult(paxMposResult);
                        logger.logInfo("received 8005 message with paxMposResult=" + paxMposResult
                                + " remapped into resultCode=" + transactionResultCode);
                        paymentResult =
                                buildPaymentResult(transactionResultCode, transactionIdHolder);
                        // The payment result is already stored when the session end is awaited, so
                        // a later failure in that wait does not erase it.
                        waitForEndSession("payment");
                        unlockEndSessionLock("pay - response");
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        logger.logError("timeoutBlock");
                        paymentResult =
                                buildNullPaymentResult(
                                        TransactionResultCode.RESULT_POS_COMMUNICATION_ERROR,
                                        transactionIdHolder);
                        unlockEndSessionLock("pay - timeout");
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        logger.logError("failedLockBlock");
                        paymentResult =
                                buildNullPaymentResult(
                                        TransactionResultCode.RESULT_POS_BUSY,
                                        transactionIdHolder);
                        unlockEndSessionLock("pay - failed");
                    }
                },
                OPERATION_TIMEOUT_SECONDS,
                false);
        logTransactionResult(paymentResult);
        return paymentResult;
    }

    @Override
    public PreAuthorizationResult preAuthorization(
            PreAuthInputDataCustom preAuthInputDataCustom) {
        final TransactionIdHolder transactionIdHolder = new TransactionIdHolder();
        transactionIdHolder.transactionId = preAuthInputDataCustom.getIdTrx();
        // Pre-authorization buffers its amount the same way as payment but, unlike the other
        // operations, never waits for the session end or releases the session lock in any of its
        // blocks.
        bufferedAmount = preAuthInputDataCustom.getAmount();

        performOperation(
                "PreAuthorization",
                "8028",
                PreAuthorizationRequest.create(new PreAuthorizationRequest(this), preAuthInputDataCustom),
                new Runnable() {
                    @Override
                    public void run() {
                        int paxMposResult =
                                operationResponseMessage.getIntegerFieldValue(
                                        "result", 16);
                        TransactionResultCode transactionResultCode =
                                remapPaxMposResult(paxMposResult);
                        logger.logInfo("received 8028 message with paxMposResult=" + paxMposResult
                                + " remapped into resultCode=" + transactionResultCode);
                        preAuthorizationResult = buildPreAuthorizationResult(
                                        transactionResultCode, transactionIdHolder);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        preAuthorizationResult =
                                buildNullPreAuthorizationResult(
                                        TransactionResultCode.RESULT_POS_COMMUNICATION_ERROR,
                                        transactionIdHolder);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        preAuthorizationResult =
                                buildNullPreAuthorizationResult(
                                        TransactionResultCode.RESULT_POS_BUSY,
                                        transactionIdHolder);
                    }
                },
                OPERATION_TIMEOUT_SECONDS,
                false);
        logTransactionResult(preAuthorizationResult);
        return preAuthorizationResult;
    }
}
