/*
 * Drives a request and response protocol with a payment terminal over a byte stream chosen in
 * connectPos. Each operation sends a message and resends it up to three times until it is
 * acknowledged. It then waits until onDataReceived stores the awaited reply, which a builder turns
 * into a result; timeouts and refusals get placeholder results. onDataReceived drops repeated
 * message counters, acknowledges, and routes each message type to the acknowledge wait, the
 * end-session status refresh, the socket relay, the update and image block transfer, or the
 * waiting operation. init must run first, as it creates most locks, conditions, buffers and the
 * parser.
 */
package com.velbelio.mpos.connectionlayer;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.pax.gl.commhelper.impl.h;
import com.velbelio.mpos.common.Buffer;
import com.velbelio.mpos.connectionlayer.listeners.MyCustomObjectListener;
import com.velbelio.mpos.paxplugin.PaxMessage;
import com.velbelio.mpos.paxplugin.PaxMessageBuilder;
import com.velbelio.mpos.paxplugin.PaxMessageParser;
import com.velbelio.mpos.paxplugin.ReceiptFormatter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/*
    Questa classe rappresenta il dispatcher, responsabile dell'invio e della ricezione dei messaggi tra
    il plugin e il pos.
 */

/**
 * Message dispatcher.
 *
 * The Connection library core layer.
 * This class sends messages to the POS and collects the results of the operations it performs.
 *
 * Classe che si occupa della comunicazione fra plug-in e terminale POS.
 * I messaggi da e verso il terminale POS passano sotto forma di parametri Pax (PaxMessage)
 *
 * Dispatches framed messages arriving from the POS: acknowledges them, drops repeats by message
 * counter, and wakes the threads waiting on the acknowledge, operation, end-session and
 * software-update locks.
 */
public class MessageDispatcher implements PosPlugin {

    // Carries the transaction id to use when the response message does not report one
    /**
     * Passed into the result builders so they can share a transaction id between the null and full
     * result paths.
     * This is a mutable holder, so the anonymous callbacks can share one transaction id with the
     * builders that produce the results.
     * Mutable holder so the anonymous Runnables, which may only capture final locals, share the
     * transaction id passed to the result builders.
     */
    private static final class TransactionIdHolder {
        /**
         * Stays null until the creator assigns it. buildTransactionIdFrom falls back to it when a
         * reply carries an empty transactionId, and buildNullTransactionResult copies it unchanged
         * into placeholder results.
         */
        String transactionId;

        private TransactionIdHolder() {}

        /**
         * The int argument is not kept, so this builds the same empty holder as the no-argument
         * constructor. Callers in this class pass 0 and then set transactionId themselves where
         * they need one.
         */
        TransactionIdHolder(int marker) {
            this();
        }
    }

    /*
     * Request senders: each create(...) gives the Runnable that performOperation runs to send the
     * request of its operation through the dispatcher.
     */
    private static final class CardInteractionOperation {
        private final MessageDispatcher dispatcher;

        CardInteractionOperation(MessageDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        /**
         * The lambda calls back into the dispatcher each time sendMessageAndWaitForAcknowledge
         * runs it. Every retry therefore rebuilds the request from scratch, and
         * addHeaderDataToMessageToSend gives it a new message counter. The create methods of the
         * other senders below behave the same way.
         */
        static Runnable create(final CardInteractionOperation operation, final CardInteractionRequest request) {
            return () -> operation.dispatcher.sendCardRequestRequestToPos(request);
        }
    }

    private static final class CloseSessionOperation {
        private final MessageDispatcher dispatcher;

        CloseSessionOperation(MessageDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        static Runnable create(final CloseSessionOperation operation) {
            // closeSession sends an empty transactionId, and the holder it passes to the builders
            // is also empty. A reply without its own transactionId therefore leaves the result's
            // transaction id empty.
            return () -> operation.dispatcher.sendCloseSessionRequestToPos("");
        }
    }

    private static final class CustomCardReadingOperation {
        private final MessageDispatcher dispatcher;

        CustomCardReadingOperation(MessageDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        static Runnable create(final CustomCardReadingOperation operation, final int track,
                final String id1, final int num1, final int pos1, final String id2, final int num2, final int pos2,
                final String id3, final int num3, final int pos3, final String id4, final int num4, final int pos4,
                final String id5, final int num5, final int pos5, final String transactionId) {
            // Values pass by position and not by name. track comes first, then idN, numN and posN
            // for N from 1 to 5, and transactionId comes last. This holds whatever names the
            // caller gives the seventeen arguments.
            return () -> operation.dispatcher.sendCustomCardReadingRequestToPos(track, id1, num1, pos1, id2, num2, pos2,
                    id3, num3, pos3, id4, num4, pos4, id5, num5, pos5, transactionId);
        }
    }

    private static final class DataAcquisitionOperation {
        private final MessageDispatcher dispatcher;

        DataAcquisitionOperation(MessageDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        static Runnable create(final DataAcquisitionOperation operation, final DataAcquisitionRequest request) {
            return () -> operation.dispatcher.sendDataAcquisitionRequestToPos(request);
        }
    }

    private static final class DllRequestRunnableFactory {
        private final MessageDispatcher dispatcher;

        DllRequestRunnableFactory(MessageDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        static Runnable create(final DllRequestRunnableFactory factory, final String terminalId, final BankHost bankHost,
                final String transactionId, final String sourceDir, final DllType dllType) {
            // transactionId and sourceDir travel in third and fourth place. They arrive in
            // sendPrimoDllRequestToPos as its profile path and flagsTid parameters, and only the
            // fourth is written into the message.
            return () -> factory.dispatcher.sendPrimoDllRequestToPos(terminalId, bankHost, transactionId, sourceDir, dllType);
        }
    }

    private static final class ImgShowRequestRunnableFactory {
        private final MessageDispatcher dispatcher;

        ImgShowRequestRunnableFactory(MessageDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        static Runnable create(final ImgShowRequestRunnableFactory factory, final byte[] imageBytes, final int showTime,
                final int imgId, final int codeAction) {
            // imgShowOnPos passes xOffset, yOffset and msTimeoutValue here. In
            // sendImgShowOnPosRequestToPos they arrive, in that order, as the visualization time,
            // the image id and the code action.
            return () -> factory.dispatcher.sendImgShowOnPosRequestToPos(imageBytes, showTime, imgId, codeAction);
        }
    }

    private static final class RefundRequestBuilder {
        private final MessageDispatcher dispatcher;

        RefundRequestBuilder(MessageDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        static Runnable create(final RefundRequestBuilder builder, final String terminalId, final int amount,
                final String transactionId) {
            // refund also copies this amount into bufferedAmount, so the placeholder result
            // reports the same amount when no reply comes.
            return () -> builder.dispatcher.sendRefundRequestToPos(terminalId, amount, transactionId);
        }
    }

    private static final class RebootRequestBuilder {
        private final MessageDispatcher dispatcher;

        RebootRequestBuilder(MessageDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        static Runnable create(final RebootRequestBuilder builder, final String optypeBitmap) {
            // reboot passes its terminalId argument here, so that value is sent in the
            // optypeBitmap field of the request.
            return () -> builder.dispatcher.sendRebootRequestToPos(optypeBitmap);
        }
    }

    private static final class ReversalInfoRequestBuilder {
        private final MessageDispatcher dispatcher;

        ReversalInfoRequestBuilder(MessageDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        static Runnable create(final ReversalInfoRequestBuilder builder, final String terminalId) {
            return () -> builder.dispatcher.sendReversalInfoRequestToPos(terminalId);
        }
    }

    private static final class PosWifiOpRequestBuilder {
        private final MessageDispatcher dispatcher;

        PosWifiOpRequestBuilder(MessageDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        static Runnable create(final PosWifiOpRequestBuilder builder, final int option, final PosWifiAPconn posWifiAPconn) {
            // option takes the values 1, 2, 4 and 8. Both sendPosWifiOperationRequestToPos and
            // buildNullPosWifiOpReqResult decode these same four values.
            return () -> builder.dispatcher.sendPosWifiOperationRequestToPos(option, posWifiAPconn);
        }
    }

    private static final class SendFileRequestBuilder {
        private final MessageDispatcher dispatcher;

        SendFileRequestBuilder(MessageDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        static Runnable create(final SendFileRequestBuilder builder, final FileSendRequest fileSendRequest) {
            // Each run rebuilds the message from fileSendRequest. performDownloadOperation
            // advances its packet state with prepareNextPacket before every send, so the packet
            // sent depends on that state at run time.
            return () -> builder.dispatcher.sendSendFileToTerminalRequestToPos(fileSendRequest);
        }
    }

    private static final class TotalResetRequest {
        private final MessageDispatcher dispatcher;

        TotalResetRequest(MessageDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        static Runnable create(final TotalResetRequest request, final String transactionId) {
            // totalReset passes its pin argument here, so that value is sent in the transactionId
            // field of the request.
            return () -> request.dispatcher.sendTotalResetRequestToPos(transactionId);
        }
    }

    private static final class TotalsRequest {
        private final MessageDispatcher dispatcher;

        TotalsRequest(MessageDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        static Runnable create(final TotalsRequest request, final String terminalId, final int totalsIdType) {
            // A null terminalId is not handled here; sendTotalsRequestToPos replaces it with the
            // id in slot 0 of bufferedTerminalIds.
            return () -> request.dispatcher.sendTotalsRequestToPos(terminalId, totalsIdType);
        }
    }

    private static final class ReversalRequest {
        private final MessageDispatcher dispatcher;

        ReversalRequest(MessageDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        static Runnable create(final ReversalRequest request, final int operationCode, final String transactionId,
                final RetroactiveReversalInputData retroactiveReversalInputData, final String additionalData,
                final String additionalInfo) {
            // operationCode selects which optional fields sendReverseRequestToPos adds. 2 adds the
            // retroactive reversal data, while 3 and 4 add tag9F8656_data with the value 0 or 1.
            return () -> request.dispatcher.sendReverseRequestToPos(operationCode, transactionId,
                    retroactiveReversalInputData, additionalData, additionalInfo);
        }
    }

    private static final class PaymentRequest {
        private final MessageDispatcher dispatcher;

        PaymentRequest(MessageDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        static Runnable create(final PaymentRequest request, final PaymentInputData paymentInputData) {
            // The lambda keeps a reference to paymentInputData and reads its fields only when it
            // runs, which may happen up to three times. Changing the object before payment returns
            // changes what the retries send.
            return () -> request.dispatcher.sendPaymentRequestToPos(paymentInputData);
        }
    }

    private static final class PreAuthorizationRequest {
        private final MessageDispatcher dispatcher;

        PreAuthorizationRequest(MessageDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        static Runnable create(final PreAuthorizationRequest request, final PreAuthInputDataCustom preAuthInputDataCustom) {
            return () -> request.dispatcher.sendPreAuthorizationRequestToPos(preAuthInputDataCustom);
        }
    }

    /*
     * Outcome blocks of the operations that keep no result (authentication keeps only its flag,
     * the menus nothing, and the last-result request leaves lastTransactionResult null): each
     * logs which outcome ended the operation.
     */
    private class OutcomeLogBlock implements Runnable {
        private final String outcome;

        OutcomeLogBlock(String outcome) {
            this.outcome = outcome;
        }

        /**
         * Only logs the fixed text. The operations that use these blocks keep no result of their
         * own, so logging is all their outcome paths do. Being an inner class, each instance
         * reaches the enclosing dispatcher's logger.
         */
        @Override
        public void run() {
            logger.logInfo(outcome);
        }
    }

    /**
     * Each subclass below only fixes the text to log. Which outcome slot of performOperation it
     * fills depends only on the position in which the caller passes it.
     */
    private final class AuthenticationFailedBlock extends OutcomeLogBlock {
        AuthenticationFailedBlock() {
            super("authentication - timeout");
        }
    }

    private final class AuthenticationTimeoutBlock extends OutcomeLogBlock {
        AuthenticationTimeoutBlock() {
            super("authentication - failed");
        }
    }

    private final class CashierMenuTimeoutBlock extends OutcomeLogBlock {
        CashierMenuTimeoutBlock() {
            super("showPosCashierMenu - response");
        }
    }

    private final class CashierMenuFailedBlock extends OutcomeLogBlock {
        CashierMenuFailedBlock() {
            super("showPosCashierMenu - timeout");
        }
    }

    private final class CashierMenuBusyBlock extends OutcomeLogBlock {
        CashierMenuBusyBlock() {
            super("showPosCashierMenu - failed");
        }
    }

    private final class PosMenuTimeoutBlock extends OutcomeLogBlock {
        PosMenuTimeoutBlock() {
            super("showPosMenu - response");
        }
    }

    private final class PosMenuFailedBlock extends OutcomeLogBlock {
        PosMenuFailedBlock() {
            super("showPosMenu - timeout");
        }
    }

    private final class PosMenuBusyBlock extends OutcomeLogBlock {
        PosMenuBusyBlock() {
            super("showPosMenu - failed");
        }
    }

    private final class MerchantMenuSuccessTask extends OutcomeLogBlock {
        MerchantMenuSuccessTask() {
            super("showPosMerchantMenu - response");
        }
    }

    private final class MerchantMenuTimeoutTask extends OutcomeLogBlock {
        MerchantMenuTimeoutTask() {
            super("showPosMerchantMenu - timeout");
        }
    }

    private final class MerchantMenuFailedTask extends OutcomeLogBlock {
        MerchantMenuFailedTask() {
            super("showPosMerchantMenu - failed");
        }
    }

    private final class ServiceMenuSuccessTask extends OutcomeLogBlock {
        ServiceMenuSuccessTask() {
            super("showPosServiceMenu - response");
        }
    }

    private final class ServiceMenuTimeoutTask extends OutcomeLogBlock {
        ServiceMenuTimeoutTask() {
            super("showPosServiceMenu - timeout");
        }
    }

    private final class ServiceMenuFailedTask extends OutcomeLogBlock {
        ServiceMenuFailedTask() {
            super("showPosServiceMenu - failed");
        }
    }

    private final class LastResultTimeoutRunnable extends OutcomeLogBlock {
        LastResultTimeoutRunnable() {
            super("lastTransaction - timeout");
        }
    }

    private final class LastResultFailureHandler extends OutcomeLogBlock {
        LastResultFailureHandler() {
            super("lastTransaction - failed");
        }
    }
    /**
     * Set from the capabilities bitmap of each end-session message. It is true when any bit from
     * 31 up is set, and false when the bitmap is absent or empty. init resets it to false.
     */
    private boolean asyncPosSoftwareUpdateSupported;
    /**
     * Written by authentication's success block, which performOperation runs on the calling
     * thread. It is read right after performOperation returns, so no lock is needed between the
     * write and the read.
     */
    private boolean authenticationCompleted;
    /**
     * Set by onConnectionDropped, whatever the transport, and cleared at the start of each
     * performOperation. When the wait loop finds it set, the operation ends through its timeout
     * block.
     */
    private boolean bluetoothConnectionDroppedDuringOperation;
    /**
     * Amount of the last payment, pre-authorization or refund request. The null builders copy it,
     * so a result built without a reply still reports the amount that was asked for.
     */
    private int bufferedAmount;
    /**
     * Guards bufferedGtStatusCodes in its getter and setter. init creates the lock together with
     * the array it guards.
     */
    private Lock bufferedGtStatusCodeLock;
    // Five terminal Ids and five tid statuses
    private PosStatusCode[] bufferedGtStatusCodes;
    /**
     * Rebuilt through buildPosIdFrom on every end-session message. It is empty after init and
     * returned by getPosId.
     */
    private String bufferedPosId;
    /**
     * Software version taken from the last end-session message; refreshStatusFromEndSessionMessage
     * also copies it into posInfo.
     */
    private String bufferedPosSoftwareVersion;
    /**
     * POS-level status that decides whether an operation may start. It is accessed through
     * getBufferedPosStatusCode and setBufferedPosStatusCode under bufferedPosStatusCodeLock. The
     * exceptions are init and checkPosStatusCondition, which setBufferedPosStatusCode calls while
     * holding that lock.
     */
    private PosStatusCode bufferedPosStatusCode;
    /**
     * Guards bufferedTIDAbilitationCodes in getBufferedTIDAbilitationCode and
     * setBufferedTIDAbilitationCode; getTIDAbilitation reads the array without it.
     */
    private Lock bufferedTIDAbilitationCodeLock;
    /**
     * Five terminal ids, one per slot, refreshed from fields GT0terminalID to GT4terminalID of
     * each end-session message. Slot 0 is the default for close session, reversal, totals and the
     * placeholder results. dll overwrites slot 0 with its own terminalID.
     */
    private String[] bufferedTerminalIds;
    /*
     * Holds the result of the cardInteraction operation.
     */
    private CardInteractionResult cardInteractionResult;
    /*
     * Holds the result of the closeSession operation.
     */
    private CloseSessionResult closeSessionResult;
    /**
     * The connection thread in open sets this under openLock. The caller skips its wait when it
     * finds the flag already true, so a signal sent before the caller began waiting is not missed.
     */
    public boolean connectionCompleted;
    /*
     * Holds the ConnectionErrorCode with the latest error detected by the Connection Library.
     */
    private ConnectionErrorCode connectionLayerError;
    /**
     * Result of myStream.open on the connection thread. It stays false when connectPos left no
     * stream.
     */
    public boolean connectionResult;
    /*
    * Holds the result of the custom card reading operation.
    */
    private CustomCardReadingResult customCardReadingResult;
    /*
     * Holds the result of the data acquisition operation.
     */
    private DataAcquisitionResponse dataAcquisitionResponse;
    /**
     * Cast from the identifier given to connectPos; open logs its transport type in both the
     * success and the failure message.
     */
    PaxD200DeviceIdentifier deviceIdentifier;
    private DllResult dllResult;
    /**
     * Signalled by onDataReceived after it refreshes the statuses from end-session message 17, and
     * waited on in waitForEndSession.
     */
    private Condition endSessionCondition;
    /**
     * Taken by the operation thread before it waits for message 17, and by the receiving thread
     * before it signals. endSessionLockSingleLock keeps a thread's hold count at one, so the
     * single unlock in unlockEndSessionLock frees the lock completely.
     */
    private ReentrantLock endSessionLock;
    /**
     * Set by sendFileToTerminal before performDownloadOperation runs. That method reads its
     * fast-mode flag and its packet state on every pass of the send loop.
     */
    private FileSendRequest fileSendRequest;
    private Condition imageShowCondition;
    /**
     * Outcome recorded by endPosImgShow, which the 8014, 8015 and 8020 handlers call.
     */
    ImgShowResultCode imageShowResultCode;
    private ImgShowOnPosResult imgShowOnPosResult;
    private TransactionResult lastTransactionResult;
    /**
     * 1 once the block just read is the last one of the kit or image, and 0 before that. The 8014
     * handler uses it to choose between sending another block and starting the update.
     */
    int lastUpdateKitFileDataBlock;
    /**
     * Receives the results of status message 31 in onDataReceived. It is null after init and set
     * through setCustomObjectListener.
     */
    private MyCustomObjectListener listener;
    /**
     * Counter of the last message that onDataReceived accepted. init sets it to -1, so a first
     * message with counter 0 is not taken for a repeat.
     */
    private int lastReceivedMessageCounter;
    /**
     * Post-incremented into every outgoing message, including acknowledges and relay replies. Each
     * resend of a request therefore carries a new counter.
     */
    private int messageCounter;
    /*
     * Hold the PaxMessage to send to the POS.
     */
    private PaxMessage messageToSend;
    /**
     * openLock and openCondition pair the caller of open with the connection thread for the single
     * handover of connectionResult.
     */
    private Condition openCondition;
    private Lock openLock;
    /**
     * Signalled by onDataReceived when it stores a reply. performOperation and
     * performDownloadOperation wait on it with a timeout.
     */
    private Condition operationCompletedCondition;
    /**
     * Held by the operation thread from before the request is sent until the outcome block has
     * run. onDataReceived must take it to store operationResponseMessage, which it can do only
     * while the operation thread is inside await.
     */
    private Lock operationCompletedLock;
    /**
     * True while an operation waits for its reply. While it is false, onDataReceived treats
     * arriving replies that carry receipt rows, and the 801E and 801F replies, as asynchronous
     * service receipts.
     */
    private boolean operationInProgress;
    ArrayList<PaxMessage> operationResponseAcquirerStructList;
    /**
     * Serializes messageToSend in sendMessageToPos. The parser beside it gathers incoming bytes
     * across reads and yields whole messages.
     */
    private PaxMessageBuilder paxMessageBuilder;
    private PaxMessageParser paxMessageParser;
    private PaymentResult paymentResult;
    /**
     * Filled from each end-session message with the TID list, the software and product data, and
     * the capabilities bitmap. init creates it empty.
     */
    private PosInfo posInfo;
    /**
     * Set by buildPosIdFrom from whichever message it reads, replies included, and returned by
     * getPosSerialNumber.
     */
    private String posSerialNumber;
    private Condition posSoftwareUpdateBlockCondition;
    /**
     * Taken before each kit block is sent and released when the reply to that block arrives, after
     * the final result, or when the connection drops.
     */
    private Lock posSoftwareUpdateBlockLock;
    private Condition posSoftwareUpdateCondition;
    /**
     * posSoftwareUpdate holds it while sending the prepare request and while waiting on
     * posSoftwareUpdateCondition. endPosSoftwareUpdate takes it in order to signal.
     */
    private Lock posSoftwareUpdateLock;
    /**
     * Makes sendNextUpdateKitFileDataBlock return without sending. It is set by
     * pausePosSoftwareUpdate, by disconnectPos, by a dropped connection, or by an operation that
     * starts during an asynchronous update.
     */
    private boolean posSoftwareUpdatePaused;
    /**
     * Marks a pause requested through pausePosSoftwareUpdate. Only such a pause can be undone by
     * resumePosSoftwareUpdate. The end-session handler resumes only pauses that lack this flag.
     */
    private boolean posSoftwareUpdatePausedByUser;
    /**
     * Preset to FAILED by posSoftwareUpdate and replaced by endPosSoftwareUpdate.
     * posSoftwareUpdate returns it once it is woken.
     */
    PosSoftwareUpdateResultCode posSoftwareUpdateResultCode;
    /**
     * 0 when idle and 1 for a local synchronous update. A local asynchronous update stores
     * 0x80000000, and the remote options store 0x40000000, 0x20000000 or 0x10000000. The int
     * literal 0x80000000 widens to the long 0xFFFFFFFF80000000, so the tests against ~0x7fffffffL
     * or 0xFFFFFFFF80000000L match only the asynchronous case.
     */
    private long posSoftwareUpdateRunning;
    private PosWifiOpReqResult posWifiOpReqResult;
    private PreAuthorizationResult preAuthorizationResult;
    private RebootResult rebootResult;
    /*
     * Holds the operation messages received from the POS.
     */
    private PaxMessage receivedMessage;
    /**
     * Copy of the message that last woke the operation thread. The result builders and response
     * blocks read every field from it, not from receivedMessage, which the next parsed message
     * replaces.
     */
    private PaxMessage operationResponseMessage;
    private RefundResult refundResult;
    private Condition requestAcknowledgedCondition;
    private Lock requestAcknowledgedLock;
    private ReversalInfoResult reversalInfoResult;
    private ReversalResult reversalResult;
    private String securityToken;
    private SendFileToTerminalResult sendFileToTerminalResult;
    /**
     * onDataReceived reads it to decide whether a reply may become the asynchronous service
     * receipt. The response, timeout and busy blocks of close session, dll, total reset and totals
     * clear it.
     */
    boolean serviceOperationInProgress;
    private ServiceOperationReceipt serviceOperationReceipt;
    /**
     * Raised when an asynchronous reply builds a receipt with at least one row.
     * getServiceOperationReceipt lowers it when it hands the receipt out, so each receipt is
     * returned once.
     */
    private boolean serviceOperationReceiptPresent;
    private StatusMessageResult statusMessageResult;
    private TotalResetResult totalResetResult;
    private TotalsResult totalsResult;
    /**
     * Source of the blocks that sendNextUpdateKitFileDataBlock sends. It holds the kit file for a
     * local update or the image bytes for imgShowOnPos, and is closed and nulled after the last
     * block.
     */
    private InputStream updateKitFileInputStream;
    /**
     * Set only by posSoftwareUpdate, from the kit file's length. It is the divisor of the progress
     * percentage.
     */
    private long updateKitFileLength;
    /*
     * User id sent within the messages to the POS.
     */
    private String userID;
    private final Logger logger = new Logger("ConnectionLayer:MessageDispatcher");
    /**
     * The transport chosen by connectPos, null until then. sendRawMessageToPos, close and
     * onDataReceived skip their work while it is null.
     */
    private ICommDevice myStream = null;
    /**
     * Socket used to relay the terminal's own connect, send, receive and disconnect requests,
     * which arrive as message types A to D. setWlan can replace it.
     */
    private Wlan wlan = new Wlan();
    /**
     * Created here and again in init, so the status accessors already have a lock before init
     * runs.
     */
    private ReentrantLock bufferedPosStatusCodeLock = new ReentrantLock();
    /**
     * Five buffered abilitation codes, all starting at zero.
     * There is one abilitation code per configured terminal id slot, and all five start at zero.
     */
    // Tid abilitations for five terminal Ids
    private final long[] bufferedTIDAbilitationCodes = {0L, 0L, 0L, 0L, 0L};
    /**
     * True while the blocks being sent are image data. In that case the 8014 and 8015 replies
     * finish the image show instead of the software update.
     */
    private boolean bImgShowOnPos = false;
    /**
     * Code action of the last image request. Only the value 0 makes a positive 8020 reply start
     * sending the image blocks.
     */
    private int iCodeAction = 1;
    /**
     * Byte offset of the next block. It is sent with the block and then advanced by the number of
     * bytes read.
     */
    private long storageOffset = 0L;
    /**
     * Options of the last prepare request. The 8013 handler reads bits 28 to 30 to decide whether
     * the local block download is skipped.
     */
    private long swUpdateOptions = 0;
    /**
     * Progress of the block transfer, clamped to 0 to 100 and reset to 0 when posSoftwareUpdate
     * starts and ends.
     */
    int updatePercentage = 0;
    /**
     * Passed to the serial, USB and Bluetooth transports that connectPos creates.
     */
    private final Context context;
    /**
     * The same 300 seconds that several callers pass as a literal instead.
     */
    private static final int OPERATION_TIMEOUT_SECONDS = 300;

    /**
     * Only stores the context. The locks, buffers, parser and initial statuses are created by
     * init, which must be called before connectPos.
     */
    public MessageDispatcher(Context context) {
        this.context = context;
    }

    /**
     * Every send method calls this first on a fresh messageToSend. messageType goes out with base
     * argument 16, which onDataReceived also uses when reading it. A request of type 34 is
     * therefore written as 22 and its reply awaited as 8022; likewise 1, 5 and 53 pair with 8001,
     * 8005 and 8035.
     */
    private void addHeaderDataToMessageToSend(int messageType) {
        messageToSend.addIntegerFieldValue("messageType", messageType, 16);
        messageToSend.addIntegerFieldValue("messageCounter", messageCounter++, 16);
        messageToSend.addStringFieldValue("mobileDeviceId", "00000000000000000000000000000000");
        messageToSend.addStringFieldValue("dongleSerialNumber", "00000000");
    }

    /**
     * Runs the authentication exchange through performOperation with a 5-second wait. It returns
     * true only when message 8001 arrives in time, the one case that runs markCompleted.
     * performOperation lets the operation named authentication through while the status is
     * DISCONNECTED or UNAUTHORIZED, so it can run before the first end-session message.
     */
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
        // Reset before the call, so the success of an earlier authentication cannot leak into this
        // one's return value.
        authenticationCompleted = false;
        performOperation("authentication", "8001", sendRequest, markCompleted, failedBlock, timeoutBlock, 5, true);
        return authenticationCompleted;
    }

    /**
     * Copies the card interaction fields straight from operationResponseMessage. The result code
     * is read from the message's resultCode field through CardInteractionResultCode.getValue, in
     * base 10.
     */
    private CardInteractionResult buildCardInteractionResult(CardInteractionResultCode code) {
        CardInteractionResult result = new CardInteractionResult();
        result.setCardInteractionCommand(operationResponseMessage.getStringFieldValue("commandCode"));
        result.setResultCode(CardInteractionResultCode.getValue(operationResponseMessage.getIntegerFieldValue("resultCode",
                10)));
        result.setCardPresent(operationResponseMessage.getIntegerFieldValue("cardPresent", 10) == 1);
        result.setTrack1Lenght(operationResponseMessage.getIntegerFieldValue("track1Lenght", 10));
        result.setTrack1Data(operationResponseMessage.getStringFieldValue("track1Data"));
        result.setTrack2Lenght(operationResponseMessage.getIntegerFieldValue("track2Lenght", 10));
        result.setTrack2Data(operationResponseMessage.getStringFieldValue("track2Data"));
        result.setTrack3Lenght(operationResponseMessage.getIntegerFieldValue("track3Lenght", 10));
        result.setTrack3Data(operationResponseMessage.getStringFieldValue("track3Data"));
        // An empty card-type field yields the character '0'; otherwise only its first character is
        // kept. The contactless card type below follows the same rule.
        if (operationResponseMessage.getStringFieldValue("iccCardType").length() > 0) {
            result.setIccCardType(operationResponseMessage.getStringFieldValue("iccCardType").charAt(0));
        } else {
            result.setIccCardType('0');
        }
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
     * Remote totals are copied only for a performed transaction. The close result then decides the
     * local totals. 0 copies the remote totals, 1 reads the local-totals tag, and any other value
     * leaves the local totals unset. The receipt is built with the space attribute in every case.
     */
    private CloseSessionResult buildCloseSessionResult(TransactionResultCode code, TransactionIdHolder transactionIdHolder) {
        CloseSessionResult result = new CloseSessionResult();
        buildTransactionResult(result, code, transactionIdHolder);
        if (result.getTransactionResult() == TransactionResultCode.RESULT_TRANSACTION_PERFORMED) {
            result.setRemoteTotals(operationResponseMessage.getStringFieldValue(TlvTags.TOTALS_REMOTE_TAG.getFieldName()));
        }
        result.setCloseSessionResult(operationResponseMessage.getIntegerFieldValue(TlvTags.TOTALS_RESULT_TAG.getFieldName(),
                10));
        if (result.getCloseSessionResult() == 0) {
            result.setLocalTotals(result.getRemoteTotals());
        } else if (result.getCloseSessionResult() == 1) {
            result.setLocalTotals(operationResponseMessage.getStringFieldValue(TlvTags.TOTALS_LOCAL_TAG.getFieldName()));
        }
        buildReceiptFor(result, true);
        return result;
    }

    /**
     * A performed transaction is turned into RESULT_TRANSACTION_DENIED unless paymentResult equals
     * 1. The payment, pre-authorization, refund and reversal builders apply the same rule.
     */
    private CustomCardReadingResult buildCustomCardReadingResult(TransactionResultCode code, TransactionIdHolder transactionIdHolder) {
        CustomCardReadingResult result = new CustomCardReadingResult();
        buildTransactionResult(result, code, transactionIdHolder);
        if (result.getTransactionResult() == TransactionResultCode.RESULT_TRANSACTION_PERFORMED
                && operationResponseMessage.getIntegerFieldValue("paymentResult", 10) != 1) {
            result.setTransactionResult(TransactionResultCode.RESULT_TRANSACTION_DENIED);
        }
        result.setResultTrackToRead(operationResponseMessage.getIntegerFieldValue("resultTrackToRead", 10));
        result.setTrackData(operationResponseMessage.getStringFieldValue("trackData"));
        buildReceiptFor(result, true);
        return result;
    }

    /**
     * actionValue is read in base 16, matching how sendDataAcquisitionRequestToPos writes it,
     * while result and dataFormat are read in base 10.
     */
    private DataAcquisitionResponse buildDataAcquisitionResponse(DataAcquisitionResultCode code) {
        DataAcquisitionResponse response = new DataAcquisitionResponse();
        response.setData(operationResponseMessage.getStringFieldValue("data"));
        response.setActionValue(operationResponseMessage.getIntegerFieldValue("actionValue", 16));
        response.setResult(operationResponseMessage.getIntegerFieldValue("result", 10));
        response.setDataFormat(DataAcquisitionFormatCode.getValue(operationResponseMessage.getIntegerFieldValue("dataFormat",
                10)));
        return response;
    }

    /**
     * Uses the terminal's date and time only when both are non-empty and neither is '000000'. The
     * six-character date then gets '20' in front, making eight characters. Otherwise a new
     * TransactionDate supplies the local date and time, the same source the null builders use.
     */
    private void buildDateTimeForTransactionResult(TransactionResult result) {
        logger.logInfo(">>> buildDateTimeForTransactionResult(...)");
        String transactionDate = operationResponseMessage.getStringFieldValue("transactionDate");
        String transactionTime = operationResponseMessage.getStringFieldValue("transactionTime");
        if (transactionDate.length() > 0 && transactionTime.length() > 0 && !transactionDate.equals("000000")
                && !transactionTime.equals("000000")) {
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

    /**
     * Fills the shared fields, then the result message, the acquirer list, the function code, and
     * the receipt without the space attribute. parseAcquirerListField never returns null, so an
     * empty list is the case that leaves the acquirer list unset.
     */
    private DllResult buildDllResult(TransactionResultCode code, TransactionIdHolder transactionIdHolder) {
        logger.logInfo(">>> buildDllResult(...)");
        DllResult result = new DllResult();
        buildTransactionResult(result, code, transactionIdHolder);
        result.setResultMessage(operationResponseMessage.getStringFieldValue("resultMsg"));
        ArrayList<AcquirerInfo> list = parseAcquirerListField(operationResponseMessage.getStringFieldValue("acquirerList"));
        if (list != null) {
            if (list.size() > 0) {
                result.setAquirerList(list);
            } else {
                logger.logInfo("(acquirerList.size() <= 0)");
            }
        } else {
            logger.logInfo("(acquirerList == null)");
        }
        result.setFunctionCode(operationResponseMessage.getIntegerFieldValue("funcCode", 10));
        buildReceiptFor(result, false);
        // A DLL result without a STAN takes it from the "STAN " row of the receipt, if any
        if (result.getOperationType() == OperationType.OPERATION_TYPE_DLL && result.getStan().equals("000000")
                && result.getReceipt() != null) {
            Receipt receipt = result.getReceipt();
            // Rows are scanned from number 1 while the index stays below getNumReceiptRows. For a
            // row reading 'STAN 004512 ...', indexOf finds 'STAN ', and the six characters after
            // those five give '004512'.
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
                    stanValue = receiptRow.getText().substring(stanIndex + 5, stanIndex + 11);
                    break;
                }
                rowIndex++;
            }
            // parseLong only checks that the six characters form a number. The STAN keeps its
            // string form, so leading zeros stay. A non-numeric value leaves the '000000' set by
            // buildStanFrom.
            if (stanValue != null) {
                try {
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

    /**
     * Reports 0 with the returned image id and code action when the transaction is performed, and
     * 1 otherwise. The placeholder builder reports -1, so the three values separate success, a
     * refusal by the terminal and no reply.
     */
    private ImgShowOnPosResult buildImgShowOnPosSessionResult(TransactionResultCode code, TransactionIdHolder transactionIdHolder) {
        ImgShowOnPosResult result = new ImgShowOnPosResult();
        buildTransactionResult(result, code, transactionIdHolder);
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
        result.setRemoteTotals("");
        return result;
    }

    /**
     * resultTrackToRead 1 and empty track data are the placeholders used when no reply arrived or
     * the operation was refused.
     */
    private CustomCardReadingResult buildNullCustomCardReadingResult(TransactionResultCode code, TransactionIdHolder transactionIdHolder) {
        CustomCardReadingResult result = new CustomCardReadingResult();
        buildNullTransactionResult(result, code, transactionIdHolder);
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
        result.setResultMessage("");
        result.setAquirerList(null);
        result.setFunctionCode(0);
        return result;
    }

    private ImgShowOnPosResult buildNullImgShowOnPosSessionResult(TransactionResultCode code, TransactionIdHolder transactionIdHolder) {
        ImgShowOnPosResult result = new ImgShowOnPosResult();
        buildNullTransactionResult(result, code, transactionIdHolder);
        result.setImgID(0);
        result.setResult(-1);
        return result;
    }

    /**
     * Echoes the requested amount from bufferedAmount and fills the card fields with fixed
     * placeholder values. Callers get a complete object whose transaction result tells a timeout
     * (RESULT_POS_COMMUNICATION_ERROR) apart from a refusal (RESULT_POS_BUSY).
     */
    private PaymentResult buildNullPaymentResult(TransactionResultCode code, TransactionIdHolder transactionIdHolder) {
        logger.logInfo(">>> buildNullPaymentResult(...)");
        PaymentResult result = new PaymentResult();
        buildNullTransactionResult(result, code, transactionIdHolder);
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

    /**
     * requestType is the option given to posWifiOpReq. 1, 2, 4 and 8 map to scan, connect,
     * disconnect and status. sendPosWifiOperationRequestToPos turns the same values into
     * wifiConnOpt 0x2000, 0x4000 or 0x8000, 0x1000 and 0x800.
     */
    private PosWifiOpReqResult buildNullPosWifiOpReqResult(TransactionResultCode code, int requestType) {
        PosWifiOpReqResult result = new PosWifiOpReqResult();
        result.setResult(TransactionResultCode.RESULT_POS_ERROR);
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
        // Cleared only when the new result already has a list, since getPosWifiAPList may return
        // null.
        if (result.getPosWifiAPList() != null) {
            result.getPosWifiAPList().clear();
        }
        return result;
    }

    /**
     * optype -1 marks that no reply supplied an operation type. The other card fields use the same
     * placeholders as the payment case.
     */
    private PreAuthorizationResult buildNullPreAuthorizationResult(TransactionResultCode code, TransactionIdHolder transactionIdHolder) {
        PreAuthorizationResult result = new PreAuthorizationResult();
        buildNullTransactionResult(result, code, transactionIdHolder);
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

    /**
     * -1 marks no reply. buildRebootSessionResult reports 0 or 1 when the terminal answered.
     */
    private RebootResult buildNullRebootSessionResult(TransactionResultCode code, TransactionIdHolder transactionIdHolder) {
        RebootResult result = new RebootResult();
        buildNullTransactionResult(result, code, transactionIdHolder);
        result.setResult(-1);
        return result;
    }

    private RefundResult buildNullRefundResult(TransactionResultCode code, TransactionIdHolder transactionIdHolder) {
        RefundResult result = new RefundResult();
        buildNullTransactionResult(result, code, transactionIdHolder);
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

    /**
     * Unlike the other null builders, it does not call buildNullTransactionResult. Terminal id,
     * date, time, application id and STAN are empty strings and the amount is 0.
     */
    private ReversalInfoResult buildNullReversalInfoReqResult(TransactionResultCode code) {
        logger.logInfo("Access Method Log:  buildNullReversalInfoReqResult ( " + code + " )");
        ReversalInfoResult result = new ReversalInfoResult();
        result.setTransactionResult(TransactionResultCode.RESULT_POS_ERROR);
        result.setTerminalId("");
        result.setTransactionDate("");
        result.setTransactionTime("");
        result.setAmount(0);
        result.setEmvApplicationId("");
        result.setStan("");
        return result;
    }

    /**
     * Same placeholders as the payment case, without a posMessage, matching buildReversalResult,
     * which sets none either.
     */
    private ReversalResult buildNullReversalResult(TransactionResultCode code, TransactionIdHolder transactionIdHolder) {
        ReversalResult result = new ReversalResult();
        buildNullTransactionResult(result, code, transactionIdHolder);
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
        result.setResult(-1);
        return result;
    }

    private TotalsResult buildNullTotalsSessionResult(TransactionResultCode code, TransactionIdHolder transactionIdHolder) {
        TotalsResult result = new TotalsResult();
        buildNullTransactionResult(result, code, transactionIdHolder);
        result.setOptype(-1);
        return result;
    }


    /**
     * Fills the fields that every TransactionResult shares when no reply exists. These are the
     * buffered POS id and the slot-0 terminal, the holder's transaction id, the local date and
     * time, and a zero STAN. The receipt is null, and the PAN is twelve asterisks followed by four
     * zeros. buildTransactionResult is the counterpart that reads them from
     * operationResponseMessage.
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

    /**
     * Sets the same fields as buildNullImgShowOnPosSessionResult except imgID, which it does not
     * touch.
     */
    private ImgShowOnPosResult buildNullimgShowOnPosSessionResult( TransactionResultCode transactionResultCode, TransactionIdHolder transactionIdHolder )
    {
        ImgShowOnPosResult result = new ImgShowOnPosResult();

        buildNullTransactionResult(result, transactionResultCode, transactionIdHolder );

        result.setResult(-1);

        return result;
    }

    /**
     * Shared fields come first, then amounts, card data, additional data, DCC data and the
     * receipt. Everything except the receipt switch and posMessage is read from
     * operationResponseMessage, which must hold the 8005 reply or, from getLastTransactionResult,
     * whatever reply carried that type.
     */
    private PaymentResult buildPaymentResult( TransactionResultCode transactionResultCode, TransactionIdHolder transactionIdHolder )
    {
        logger.logInfo( ">>> buildPaymentResult(...)" );

        PaymentResult result = new PaymentResult();

        buildTransactionResult( result, transactionResultCode, transactionIdHolder );

        // Example: result 0 with paymentResult 2 becomes RESULT_TRANSACTION_DENIED, while result 0
        // with paymentResult 1 stays performed. Results that are not performed are left as
        // remapped.
        if( result.getTransactionResult() == TransactionResultCode.RESULT_TRANSACTION_PERFORMED )
        {
            if( operationResponseMessage.getIntegerFieldValue( "paymentResult", 10 ) != 1 )
                result.setTransactionResult( TransactionResultCode.RESULT_TRANSACTION_DENIED );
        }
        result.setAmount( operationResponseMessage.getIntegerFieldValue( "amount", 10 ) );
        result.setCashbackAmount( operationResponseMessage.getIntegerFieldValue( "cashbackAmount", 10 ) );
        result.setTipAmount( operationResponseMessage.getIntegerFieldValue( "tipAmount", 10 ) );
        int ivTempValue = 0;

        // technologyType is read in base 16. Bit 0x0800 selects the 0x0800 card type and its
        // absence selects CARD_TYPE_CREDIT. The first of 0x8000, 0x4000 and 0x2000 found sets
        // magnetic stripe, contact chip or contactless, in that priority. Example: 0xC800 gives
        // the 0x0800 card type and magnetic stripe. A value with none of the three bits sets no
        // technology.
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

        // Both addData and addDataField62 receive bytes converted from the same field62AddData
        // text by buildByteArrayFromAsciiHexValue. Empty text leaves both unset, and
        // field48AddData follows the same pattern below.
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
        // Exchange rate, amount in card currency and markup arrive as text that Utility.hexToAscii
        // converts before storing. The transaction option, ISO code and precision are read as
        // base-10 integers.
        result.setDccInfo_ExchangeRate( com.velbelio.mpos.common.Utility.hexToAscii( operationResponseMessage.getStringFieldValue("dccInfo_ExchangeRate") ) );
        result.setDccInfo_AmountInCardCurr(com.velbelio.mpos.common.Utility.hexToAscii( operationResponseMessage.getStringFieldValue("dccInfo_AmountInCardCurr") ) );
        result.setDccInfo_CardCurrPrecision( operationResponseMessage.getIntegerFieldValue( "dccInfo_CardCurrPrecision", 10 ) );
        result.setDccInfo_Markup( com.velbelio.mpos.common.Utility.hexToAscii( operationResponseMessage.getStringFieldValue("dccInfo_Markup") ) );

        result.setPosMessage("");

        buildReceiptFor(result, true);

        return result;
    }

    /**
     * Side effect: updates posSerialNumber, which getPosSerialNumber returns. The id is the fixed
     * prefix followed by the serial number, so an empty serial gives the bare prefix.
     */
    private String buildPosIdFrom( PaxMessage paxMessage )
    {
        posSerialNumber = paxMessage.getStringFieldValue( "posSerialNumber" );

        return "MPAY-" + posSerialNumber;
    }

    /**
     * A null code is logged as 'not set' and stored as null. The callers pass either a fixed
     * early-exit code or the one endPosSoftwareUpdate recorded.
     */
    private PosSoftwareUpdateResult buildPosSoftwareUpdateResult( PosSoftwareUpdateResultCode posSoftwareUpdateResultCode )
    {
        String strLong = ( posSoftwareUpdateResultCode != null ) ? posSoftwareUpdateResultCode.name() : "not set";

        logger.logInfo( ">>> buildPosSoftwareUpdateResult( " + strLong + " )" );

        PosSoftwareUpdateResult result = new PosSoftwareUpdateResult();

        result.setResult(posSoftwareUpdateResultCode);

        logger.logInfo( "<<< buildPosSoftwareUpdateResult(...)" );

        return result;
    }

    /**
     * The code passed in is stored as is. The performed operation and the connection status are
     * read from the reply in base 16.
     */
    private PosWifiOpReqResult buildPosWifiOpReqResult( TransactionResultCode transactionResultCode )
    {
        logger.logInfo( "Access Method Log:  buildPosWifiOpResult(TransactionResultCode transactionResultCode)" );

        PosWifiOpReqResult result = new PosWifiOpReqResult();

        result.setResult( transactionResultCode );

        // operation performed by the POS
        int iTempOp = 0;
        iTempOp = operationResponseMessage.getIntegerFieldValue( "posWifiPerfOp", 16 );

        // 32768 and 16384 are 0x8000 and 0x4000, the two connect options
        // sendPosWifiOperationRequestToPos sends, so both map to connect. 8192, 4096 and 2048 are
        // 0x2000, 0x1000 and 0x800, mapping to scan, disconnect and status.
        if (iTempOp == 32768){
            result.setPosWifiOpReqCode( PosWifiOpReqCode.POS_WIFI_CONN_OP_REQ );
        }
        else if ( iTempOp == 16384){
            result.setPosWifiOpReqCode( PosWifiOpReqCode.POS_WIFI_CONN_OP_REQ );
        }
        else if (iTempOp == 8192){
            result.setPosWifiOpReqCode( PosWifiOpReqCode.POS_WIFI_SCAN_OP_REQ );
            String posWifiConnList = operationResponseMessage.getStringFieldValue( "posWifiConnList" );

            // access points separated by ';', each one as "essid,rssi"
            if ( posWifiConnList.length()>0 ){
                // Example: 'home,-40;lab,-71' gives two entries, essid 'home' with rssi '-40' and
                // essid 'lab' with rssi '-71'. Items after the second in an entry are ignored, and
                // an entry without a comma gets only an essid.
                List<String> posWifiConnList_list = Arrays.asList( posWifiConnList.split(";") );
                if (posWifiConnList_list != null) {
                    int ap_count=posWifiConnList_list.size();
                    for(int i=0; i<ap_count; i++){
                        PosWifiAPdata posWifiAPdata = new PosWifiAPdata();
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
        // Only a CONNECTED status fills the current access point, taken from one 'essid,rssi' pair
        // in posWifiConnAP. Other statuses leave it unset.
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

    /**
     * Like buildPaymentResult, but addData keeps field62AddData as text and addDataField62 holds
     * its converted bytes. The conversion runs even for empty text. optype, preauth_code and
     * serviceId are read in addition.
     */
    private PreAuthorizationResult buildPreAuthorizationResult( TransactionResultCode transactionResultCode, TransactionIdHolder transactionIdHolder )
    {
        logger.logInfo( ">>> buildPreAuthorizationResult(...)" );

        PreAuthorizationResult result = new PreAuthorizationResult();

        buildTransactionResult( result, transactionResultCode, transactionIdHolder );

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

    /**
     * Stores 0 for a performed reboot and 1 otherwise, and builds the receipt with the space
     * attribute. A performed reboot also calls getPosStatus.
     */
    private RebootResult buildRebootSessionResult( TransactionResultCode transactionResultCode, TransactionIdHolder transactionIdHolder )
    {
        RebootResult result = new RebootResult();

        buildTransactionResult( result, transactionResultCode, transactionIdHolder );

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

    /**
     * Builds one ReceiptRow per row of operationResponseMessage. Each row's attribute bytes are
     * turned into the row flags, and its text passes through ReceiptFormatter and the euro
     * replacement. addSPACEattribute decides whether flag 0x08 can be set.
     */
    private Receipt buildReceipt( boolean addSPACEattribute )
    {
        logger.logInfo( "buildReceipt" );

        Receipt receipt = new Receipt();

        String receiptRowText;
        String receiptRowAttributes;

        ReceiptRow receiptRow;

        // Rows are numbered from 1 up to receiptNumRows inclusive. The text and attributes of row
        // N come from the fields receiptRowNText and receiptRowNAttributes.
        for(int i=1; i <= operationResponseMessage.getIntegerFieldValue( "receiptNumRows", 10 ); ++i){

            receiptRowText = "receiptRow" + i + "Text";

            receiptRowAttributes = "receiptRow" + i + "Attributes";

            byte[] receiptRowAttributesValue = operationResponseMessage.getBinaryFieldValue(receiptRowAttributes).getDataBuffer();

            // A missing or empty attribute field is replaced by four zero bytes. Such a row gets
            // only flag 0x10, plus 0x08 when addSPACEattribute is set.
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

            // When neither of the top two bits of byte 0 is set, the row gets 0x10 and, with
            // addSPACEattribute, 0x08. Bit 0x40 alone adds 0x08 only with addSPACEattribute, and
            // bit 0x80 adds 0x10. Example: bytes 0x28 and 0x10 with addSPACEattribute give 0x01 |
            // 0x02 | 0x04 | 0x08 | 0x10 = 0x1F.
            if( ( receiptRowAttributesValue[0] & 0xc0 ) == 0 ) {
                if (addSPACEattribute)
                    iTemp |= 0x08;
                iTemp |= 0x10;
            }
            if( addSPACEattribute && ( receiptRowAttributesValue[0] & 0x40 ) != 0 ) {
                iTemp |= 0x08;
            }
            if( ( receiptRowAttributesValue[0] & 0x80 ) != 0 )
                iTemp |= 0x10;

            // ReceiptFormatter also receives the raw attribute bytes, and the U+FFFD replacement
            // runs on its output.
            String receiptRowTextValue =  new ReceiptFormatter().format(operationResponseMessage.getStringFieldValue( receiptRowText ), receiptRowAttributesValue ) ;

            receiptRowTextValue = replaceCurrencySignWithEuro( receiptRowTextValue );

            receiptRow = new ReceiptRow( receiptRowTextValue, iTemp );

            receipt.addReceiptRow(receiptRow);
        }

        return receipt;
    }

    /**
     * A receiptNumRows of 0 or less leaves the receipt null. The boolean passes through to
     * buildReceipt. Payment-like builders pass true, while dll, total reset and the asynchronous
     * receipts in onDataReceived pass false.
     */
    private void buildReceiptFor( TransactionResult result, boolean addSPACEattribute )
    {
        logger.logInfo( "buildReceiptFor" );

        logger.logDebug("operationResponseMessage.getIntegerFieldValue(\"receiptNumRows\", 10)  -->  " + operationResponseMessage.getIntegerFieldValue("receiptNumRows", 10));

        if( operationResponseMessage.getIntegerFieldValue( "receiptNumRows", 10 ) > 0 )
            result.setReceipt( buildReceipt( addSPACEattribute ) );
        else
            result.setReceipt( null );
    }

    /**
     * Same layout as buildPaymentResult for the shared and card fields. addData keeps
     * field62AddData as text, addDataField62 holds its converted bytes, and no cashback, tip or
     * DCC data is read.
     */
    private RefundResult buildRefundResult( TransactionResultCode transactionResultCode, TransactionIdHolder transactionIdHolder )
    {
        logger.logInfo( ">>> buildRefundResult(...)" );

        RefundResult result = new RefundResult();

        buildTransactionResult( result, transactionResultCode, transactionIdHolder );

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

        String sfield62AddData = operationResponseMessage.getStringFieldValue( "field62AddData" );
        result.setAddData( sfield62AddData );
        byte [] aAddData = com.velbelio.mpos.common.Utility.buildByteArrayFromAsciiHexValue( sfield62AddData );
        result.setAddDataField62( aAddData );

        result.setPosMessage("");

        buildReceiptFor( result, true );

        return result;
    }


    /**
     * Handles message A. It reads the host, port and timeout, closes any open relay socket, and
     * opens wlan with this dispatcher as listener. The outcome goes back in a 32778 reply, which
     * is 800A in hexadecimal: 0 for success and 12 for failure. An empty host or port 0 skips the
     * open, so res stays false and 12 is sent.
     */
    private boolean manageConnectionRequest() {

        String ip = receivedMessage.getStringFieldValue("hostIpAddress");
        int port = receivedMessage.getIntegerFieldValue("hostIpPort", 10);
        int timeOutSeconds = receivedMessage.getIntegerFieldValue("connectionTimeout", 10);
        logger.logInfo("manageConnectionRequest: ipAddress=" + ip + " tcpPort=" + port);

        if (wlan.getStreamServerStatus() != StreamServer.StreamServerStatus.STREAM_SERVER_DISCONNECTED)
        {
            logger.logWarning("manageConnectionRequest: wlan already connected: disconnecting...");
            wlan.close();
        }

        boolean res;
        // The status is checked again after close. A socket that still reports connected is
        // answered with failure 12, without trying to open.
        if (wlan.getStreamServerStatus() == StreamServer.StreamServerStatus.STREAM_SERVER_CONNECTED)
        {
            logger.logError("manageConnectionRequest: wlan: unable to connect: " +
                    "streamServerStatus=" + wlan.getStreamServerStatus());
            res = false;
            sendConnectionResultToPos(12);
        }
        else
        {
            if (ip.isEmpty() || port == 0)
            {
                logger.logError("connection parameters invalid");
                res = false;
            }
            else
            {
                wlan.setIpAddress(ip);
                wlan.setTcpPort(port);
                // connectionTimeout arrives in seconds and wlan takes milliseconds, so 30 becomes
                // 30000. A value of 0 or less keeps wlan's own timeout.
                if (timeOutSeconds > 0)
                    wlan.setConnectionTimeout(timeOutSeconds * 1000);
                logger.logInfo("manageConnectionRequest: connecting to ip: " + wlan.getIpAddress() +
                        " port: " + wlan.getTcpPort() + " timeout: " + timeOutSeconds + " sec.");
                res = wlan.open(this);
            }

            if (res)
            {
                logger.logInfo("manageConnectionRequest: comunicazione wlan attiva");
                sendConnectionResultToPos(0);
            }
            else
            {
                logger.logError("manageConnectionRequest: errore apertura comunicazione wlan");
                sendConnectionResultToPos(12);
            }
        }

        return res;

    }

    /**
     * Reads only the details of the last reversible transaction: no pos id, transaction id or
     * receipt. Date and time are stored as sent, without the '20' prefix that
     * buildDateTimeForTransactionResult adds.
     */
    private ReversalInfoResult buildReversalInfoReqResult(TransactionResultCode transactionResultCode) {
        logger.logInfo("Access Method Log:  buildReversalInfoReqResult(TransactionResultCode transactionResultCode)");

        ReversalInfoResult result = new ReversalInfoResult();
        result.setTransactionResult(transactionResultCode);
        result.setTerminalId(operationResponseMessage.getStringFieldValue("terminalId"));
        result.setTransactionDate(operationResponseMessage.getStringFieldValue("transactionDate"));
        result.setTransactionTime(operationResponseMessage.getStringFieldValue("transactionTime"));
        result.setAmount(operationResponseMessage.getIntegerFieldValue("amount", 10));
        result.setEmvApplicationId(operationResponseMessage.getStringFieldValue("aid"));
        result.setStan(operationResponseMessage.getStringFieldValue("stan"));

        return result;
    }

    /**
     * Shared fields, the paymentResult rule and the technologyType bits work as in
     * buildPaymentResult. No currency or additional data is read, and the receipt gets the space
     * attribute.
     */
    private ReversalResult buildReversalResult(TransactionResultCode transactionResultCode,
            TransactionIdHolder transactionIdHolder) {
        ReversalResult result = new ReversalResult();

        buildTransactionResult(result, transactionResultCode, transactionIdHolder);
        if (result.getTransactionResult() == TransactionResultCode.RESULT_TRANSACTION_PERFORMED
                && operationResponseMessage.getIntegerFieldValue("paymentResult", 10) != 1) {
            result.setTransactionResult(TransactionResultCode.RESULT_TRANSACTION_DENIED);
        }

        result.setAmount(operationResponseMessage.getIntegerFieldValue("amount", 10));

        int technologyType = operationResponseMessage.getIntegerFieldValue("technologyType", 16);
        if ((technologyType & 0x800) != 0)
            result.setCardType(CardTypeCode.CARD_TYPE_PAGOBANCOMAT);
        else
            result.setCardType(CardTypeCode.CARD_TYPE_CREDIT);

        if ((technologyType & 0x8000) != 0)
            result.setTechnologyType(TechnologyTypeCode.TECHNOLOGY_TYPE_MAGNETIC_STRIPE);
        else if ((technologyType & 0x4000) != 0)
            result.setTechnologyType(TechnologyTypeCode.TECHNOLOGY_TYPE_CONTACT_CHIP);
        else if ((technologyType & 0x2000) != 0)
            result.setTechnologyType(TechnologyTypeCode.TECHNOLOGY_TYPE_CONTACTLESS_CHIP);
        else
            result.setTechnologyType(null);

        result.setAcquirerId(operationResponseMessage.getStringFieldValue("acquirerId"));
        result.setAcquirerName(operationResponseMessage.getStringFieldValue("acquirerName"));
        result.setMerchantId(operationResponseMessage.getStringFieldValue("merchantId"));
        result.setApprovalCode(operationResponseMessage.getStringFieldValue("approvalCode"));
        result.setNumReceiptCopies(operationResponseMessage.getIntegerFieldValue("numReceiptCopies", 10));

        buildReceiptFor(result, true);

        return result;
    }

    /**
     * Reads receivedMessage, not operationResponseMessage, because message 31 is handled directly
     * in onDataReceived and never passes through operationCompletedLock.
     */
    private StatusMessageResult buildStatusMessageResult() {
        logger.logDebug("Access Method Log: buildStatusMessageResult()");

        StatusMessageResult result = new StatusMessageResult();
        result.setCode(receivedMessage.getIntegerFieldValue("code", 10));
        result.setDescription(receivedMessage.getStringFieldValue("statusMessage"));

        logger.logDebug("Status Message Result code  ==  " + result.getCode());
        logger.logDebug("Status Message Result description  ==  " + result.getDescription());

        return result;
    }

    /**
     * 0 for a performed reset and 1 otherwise. The receipt is built without the space attribute,
     * as in buildDllResult.
     */
    private TotalResetResult buildTotalResetResult(TransactionResultCode transactionResultCode,
            TransactionIdHolder transactionIdHolder) {
        TotalResetResult result = new TotalResetResult();

        buildTransactionResult(result, transactionResultCode, transactionIdHolder);
        if (result.getTransactionResult() == TransactionResultCode.RESULT_TRANSACTION_PERFORMED)
            result.setResult(0);
        else
            result.setResult(1);

        buildReceiptFor(result, false);

        return result;
    }

    private TotalsResult buildTotalsSessionResult(TransactionResultCode transactionResultCode,
            TransactionIdHolder transactionIdHolder) {
        TotalsResult result = new TotalsResult();

        buildTransactionResult(result, transactionResultCode, transactionIdHolder);
        // Totals fields and the per-acquirer entries are read only for a performed transaction;
        // the receipt is built in every case. Example: optype 3 with totals result 0 replaces the
        // local totals just read with the remote ones.
        if (result.getTransactionResult() == TransactionResultCode.RESULT_TRANSACTION_PERFORMED) {
            result.setRemoteTotals(operationResponseMessage.getStringFieldValue(TlvTags.TOTALS_REMOTE_TAG.getFieldName()));
            result.setLocalTotals(operationResponseMessage.getStringFieldValue(TlvTags.TOTALS_LOCAL_TAG.getFieldName()));
            result.setOptype(operationResponseMessage.getIntegerFieldValue(TlvTags.TOTALS_TYPE_TAG.getFieldName(), 10));
            result.setTotalsResult(operationResponseMessage.getIntegerFieldValue(TlvTags.TOTALS_RESULT_TAG.getFieldName(), 10));

            // for this totals type with a positive outcome the local totals match the remote ones
            if (result.getOptype() == 3 && result.getTotalsResult() == 0)
                result.setLocalTotals(result.getRemoteTotals());

            int acquirerNumber = operationResponseMessage.getIntegerFieldValue("acquirerNumber", 10);
            result.setAcquirerNumber(acquirerNumber);
            result.setGlobalTotalSignAcquirers(operationResponseMessage.getIntegerFieldValue("globalTotalSig", 10));
            result.setGlobalTotalAcquirers(operationResponseMessage.getIntegerFieldValue("globalTotal", 10));
            result.setGlobalSignToNotify(operationResponseMessage.getIntegerFieldValue("globalTotalNotifySig", 10));
            result.setGlobalToNotify(operationResponseMessage.getIntegerFieldValue("globalTotalNotify", 10));

            // For each index i from 0 to acquirerNumber - 1, initAcquirerStruct starts a fresh
            // entry. The setters fill it from the array element named by i, and
            // addAcquirerStructInList appends it. An acquirerNumber of 0 or less adds no entries.
            for (int i = 0; i < acquirerNumber; i++) {
                result.initAcquirerStruct();
                result.setAcquirerIDInStruct(operationResponseMessage.getNameFieldValueFromArray(String.valueOf(i),
                        "acquirerID"));
                result.setAcquirerNameInStruct(operationResponseMessage.getNameFieldValueFromArray(String.valueOf(i),
                        "acquirerName"));
                result.setCashBackCreditInStruct(operationResponseMessage.getIntegerFieldValueFromArray(String.valueOf(i),
                        "cashBackCreditPayment", 10));
                result.setcashBackCreditNumberInStruct(operationResponseMessage.getIntegerFieldValueFromArray(String.valueOf(i),
                        "cashBackCreditPaymentNumber", 10));
                result.setTipCreditInStruct(operationResponseMessage.getIntegerFieldValueFromArray(String.valueOf(i),
                        "tipCreditPayment", 10));
                result.setTipCreditNumberInStruct(operationResponseMessage.getIntegerFieldValueFromArray(String.valueOf(i),
                        "tipCreditPaymentNumber", 10));
                result.setPaymentInStruct(operationResponseMessage.getIntegerFieldValueFromArray(String.valueOf(i),
                        "payments", 10));
                result.setPaymentNumberInStruct(operationResponseMessage.getIntegerFieldValueFromArray(String.valueOf(i),
                        "paymentsNumber", 10));
                result.setReversalInStruct(operationResponseMessage.getIntegerFieldValueFromArray(String.valueOf(i),
                        "reversal", 10));
                result.setReversalNumberInStruct(operationResponseMessage.getIntegerFieldValueFromArray(String.valueOf(i),
                        "reversalNumber", 10));
                result.setRefundInStruct(operationResponseMessage.getIntegerFieldValueFromArray(String.valueOf(i),
                        "refundCredit", 10));
                result.setRefundNumberInStruct(operationResponseMessage.getIntegerFieldValueFromArray(String.valueOf(i),
                        "refundCreditNumber", 10));
                result.setToNotifyInStruct(operationResponseMessage.getIntegerFieldValueFromArray(String.valueOf(i),
                        "ToNotifyPayment", 10));
                result.setToNotifyNumberInStruct(operationResponseMessage.getIntegerFieldValueFromArray(String.valueOf(i),
                        "ToNotifyPaymentNumber", 10));
                result.setTotalAcquirerInStruct(operationResponseMessage.getIntegerFieldValueFromArray(String.valueOf(i),
                        "TotAcquirerAmount", 10));
                result.setTotalSignAcquirerInStruct(operationResponseMessage.getIntegerFieldValueFromArray(String.valueOf(i),
                        "TotAcquirerAmountSign", 10));
                result.addAcquirerStructInList();
            }
        }

        buildReceiptFor(result, true);

        return result;
    }

    /**
     * Fills the shared fields from operationResponseMessage, with fallbacks. An empty terminalId
     * gives slot 0 and an empty transactionId gives the holder's id. Missing date and time give
     * the local ones, and an empty stan gives '000000'. The PAN is stored in full; only the logged
     * copy is masked.
     */
    private void buildTransactionResult(TransactionResult result,
            TransactionResultCode transactionResultCode, TransactionIdHolder transactionIdHolder) {

        logger.logInfo(">>> buildTransactionResult(...)");

        result.setPosId(buildPosIdFrom(operationResponseMessage));
        logger.logInfo("result.getPosId()  -->  " + result.getPosId());

        result.setTerminalId(buildTerminalIdFrom(operationResponseMessage));
        logger.logInfo("result.getTerminalId()  -->  " + result.getTerminalId());

        result.setTransactionId(buildTransactionIdFrom(operationResponseMessage, transactionIdHolder));
        logger.logInfo("result.getTransactionId()  -->  " + result.getTransactionId());

        result.setTransactionResult(transactionResultCode);
        logger.logInfo("result.getTransactionResult()  -->  " + result.getTransactionResult());

        buildDateTimeForTransactionResult(result);

        result.setStan(buildStanFrom(operationResponseMessage));
        logger.logInfo("result.getStan()  -->  " + result.getStan());

        result.setIdOnline(operationResponseMessage.getIntegerFieldValue("idOnline", 10));
        logger.logInfo("result.getIdOnline()  -->  " + result.getIdOnline());

        result.setPan(operationResponseMessage.getStringFieldValue("pan"));
        logger.logInfo("result.getPan()  -->  " + maskPan(result.getPan()));

        result.setPanSeqNumber(operationResponseMessage.getIntegerFieldValue("panSeqNumber", 10));
        logger.logInfo("result.getPanSeqNumber()  -->  " + result.getPanSeqNumber());

        result.setEmvApplicationId(operationResponseMessage.getStringFieldValue("aid"));
        logger.logInfo("result.getEmvApplicationId()  -->  " + result.getEmvApplicationId());

        String actionCode = operationResponseMessage.getStringFieldValue("actionCode");
        logger.logInfo("operationResponseMessage.getStringFieldValue(\"actionCode\")  -->  " +
                "actionCode  ==  " + actionCode);
        // the action code is always reported with three digits
        if (actionCode.equals("0")) {
            actionCode = "000";
        }

        result.setActionCode(actionCode);
        logger.logInfo("result.getActionCode()  -->  " + result.getActionCode());
    }

    private String buildStanFrom(PaxMessage msgResponse) {
        String stan;

        stan = msgResponse.getStringFieldValue("stan");
        if (stan.isEmpty())
            stan = "000000";

        return stan;
    }

    private String buildTerminalIdFrom(PaxMessage msgResponse) {
        String terminalId;

        terminalId = msgResponse.getStringFieldValue("terminalId");
        if (terminalId.isEmpty())
            terminalId = bufferedTerminalIds[0];

        return terminalId;
    }

    private String buildTransactionIdFrom(PaxMessage msgResponse, TransactionIdHolder transactionIdHolder) {
        String transactionId;

        transactionId = msgResponse.getStringFieldValue("transactionId");
        if (transactionId.isEmpty())
            transactionId = transactionIdHolder.transactionId;

        return transactionId;
    }

    /**
     * Eight uppercase hex digits, zero-padded: 0 becomes '00000000' and 12 becomes '0000000C'. A
     * negative number prints its 32-bit two's-complement form, so -1 becomes 'FFFFFFFF'.
     */
    private String formatResultString(int number) {
        return String.format("%08X", number);
    }

    /**
     * Keeps the last four characters only when the PAN is longer than four. '123456789' becomes
     * '*****6789', a four-character value is fully starred, and '' stays ''.
     */
    private static String maskPan(String pan) {
        if (pan == null)
            return null;
        int visible = pan.length() > 4 ? 4 : 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pan.length() - visible; i++)
            sb.append('*');
        sb.append(pan.substring(pan.length() - visible));
        return sb.toString();
    }

    /**
     * getHoldCount counts only the calling thread's holds. The lock is skipped when this thread
     * already owns it, which keeps the count at one so unlockEndSessionLock releases it with one
     * unlock. If another thread owns the lock, lock() still blocks here until it is released.
     */
    final void endSessionLockSingleLock() {
        if (endSessionLock.getHoldCount() > 0) {
            logger.logInfo("do not lock already locked endSessionLock");
            return;
        }
        endSessionLock.lock();
    }

    /**
     * A null list accepts any status. Otherwise the current POS-level code must equal one of the
     * entries, compared by identity as enum constants.
     */
    private boolean checkPosStatusCondition(PosStatusCode[] acceptedCodes) {
        if (acceptedCodes == null)
            return true;

        int i;
        for (i = 0; i < acceptedCodes.length; i++) {
            if (acceptedCodes[i] == bufferedPosStatusCode)
                return true;
        }

        return false;
    }

    /**
     * Takes bufferedPosStatusCodeLock for the read, so the value written under the same lock by
     * another thread is visible. The unlock is guarded by isHeldByCurrentThread.
     */
    private PosStatusCode getBufferedPosStatusCode() {
        if (bufferedPosStatusCodeLock != null) bufferedPosStatusCodeLock.lock();
        PosStatusCode res = bufferedPosStatusCode;
        if (bufferedPosStatusCodeLock != null && bufferedPosStatusCodeLock.isHeldByCurrentThread()) {
            try {
                bufferedPosStatusCodeLock.unlock();
            } catch (Exception e) {
                e.printStackTrace();
                ExceptionLogger.logException(e,
                        new StringBuilder("getBufferedPosStatusCode - error on bufferedPosStatusCodeLock.unlock(): "), logger);
            }
        }

        return res;
    }

    /**
     * tid indexes the five slots, 0 to 4, filled by refreshStatusFromEndSessionMessage. Failures
     * while locking or unlocking are only logged.
     */
    private long getBufferedTIDAbilitationCode(int tid)
    {
        try {
            bufferedTIDAbilitationCodeLock.lock();
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionLogger.logException(e,
                new StringBuilder("getBufferedTIDAbilitationCode - error on bufferedTIDAbilitationCodeLock.lock(): "), logger);
        }

        long res = bufferedTIDAbilitationCodes[tid];
        try {
            bufferedTIDAbilitationCodeLock.unlock();
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionLogger.logException(e,
                new StringBuilder("getBufferedTIDAbilitationCode - error on bufferedTIDAbilitationCodeLock.unlock(): "), logger);
        }

        return res;
    }

    /**
     * tid indexes the five slots, 0 to 4, that init preset to TO_CONFIGURE and end-session
     * messages refresh.
     */
    private PosStatusCode getBufferedGtStatusCode(int tid)
    {
        bufferedGtStatusCodeLock.lock();
        PosStatusCode res = bufferedGtStatusCodes[tid];
        try {
            bufferedGtStatusCodeLock.unlock();
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionLogger.logException(e,
                new StringBuilder("getBufferedGtStatusCode - error on bufferedGtStatusCodeLock.unlock(): "), logger);
        }
        return res;
    }

    /**
     * Logs every field of receivedMessage in string form. Only the field named pan is masked,
     * through maskPan.
     */
    private void logReceivedMessageFields() {
        String s = "";
        String fieldName;
        for (int i = 0; i < receivedMessage.numberOfFields(); i++) {
            fieldName = receivedMessage.fieldNameByIndex(i);
            String fieldValue = receivedMessage.getStringFieldValue(fieldName);
            if ("pan".equals(fieldName))
                fieldValue = maskPan(fieldValue);
            s += fieldName + "=" + fieldValue + "\n";
        }

        logger.logDebug("received message fields:\n" + s);
    }

    /**
     * Expects a non-null result; getLastTransactionResult checks for null before calling it. The
     * receipt rows are logged only when isReceiptPresent says so.
     */
    private void logTransactionResult(TransactionResult result) {
        String s;

        s = "operationType: " + result.getOperationType() + "\n";
        s += "posId: " + result.getPosId() + "\n";
        s += "terminalId: " + result.getTerminalId() + "\n";
        s += "transactionId: " + result.getTransactionId() + "\n";
        s += "transactionResult: " + result.getTransactionResult() + "\n";
        s += "stan: " + result.getStan() + "\n";
        s += "transactionDate: " + result.getTransactionDate() + "\n";
        s += "transactionTime: " + result.getTransactionTime() + "\n";
        if ((result.getOperationType() == OperationType.OPERATION_TYPE_PAYMENT) ||
                (result.getOperationType() == OperationType.OPERATION_TYPE_REVERSAL)) {
        }

        logger.logDebug("transactionResult:\n" + s);

        if (result.isReceiptPresent())
            logReceipt(result.getReceipt());
        else
            logger.logDebug("receipt not present");
    }

    /**
     * Writes sixteen bytes per line, two hex digits per byte, with no separators. A 20-byte array
     * gives a line of 32 digits and then a line of 8.
     */
    private void logByteArray(byte[] bytes, String text) {
        StringBuffer sb = new StringBuffer();
        sb.append(text + ": byteArrayLength: " + bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            if (i % 16 == 0)
                sb.append('\n');
            sb.append(com.velbelio.mpos.common.Utility.byteToHighNibble(bytes[i]));
            sb.append(com.velbelio.mpos.common.Utility.byteToLowNibble(bytes[i]));
        }
        logger.logDebug(sb.toString());
    }

    /**
     * Rows run from 1 to getNumReceiptRows inclusive. Each row is logged as its flag letters in
     * brackets followed by its text in angle brackets.
     */
    private void logReceipt(Receipt receipt) {
        ReceiptRow receiptRow;
        String rowStr;
        String s = "";

        for (int i = 1; i <= receipt.getNumReceiptRows(); i++) {
            receiptRow = receipt.getReceiptRowByRowNumber(i);
            s += "[";
            // row attribute flags: 1 = double size, 2 = centered, 4 = highlighted
            if ((receiptRow.getAttribute() & 1) != 0)
                s += "D";
            if ((receiptRow.getAttribute() & 2) != 0)
                s += "C";
            if ((receiptRow.getAttribute() & 4) != 0)
                s += "S";
            s += "]";
            s += " <";
            rowStr = receiptRow.getText();
            s += rowStr + ">\n";
        }

        logger.logDebug("receipt:\n" + s);
    }




    /**
     * Gestisce la richiesta da terminale POS di scollegamento dal client.
     */
    private void manageDisconnectRequest() {
        // Closes the relay socket and always reports 0 in the 32781 reply, which is 800D in
        // hexadecimal.
        logger.logInfo( "manageDisconnectRequest: disconnection request" );
        wlan.close();
        sendDisconnectResultToPos(0);
    }



    /**
     * Gestisce la richiesta da terminale POS di lettura da socket.
     */
    private void manageReceiveDataRequest() {
        // Legge i dati dal socket e li invia al terminale POS
        int bytesToRead = receivedMessage.getIntegerFieldValue("bytesToRead", 10);
        // The bytes read, possibly fewer than requested, go back whole in the receivedData field
        // of the 32780 reply, with result 0.
        logger.logInfo( "manageReceiveDataRequest: " + bytesToRead + " bytes to read" );
        byte[] readBuffer = wlan.read(bytesToRead);
        logger.logInfo( "manageReceiveDataRequest: " + readBuffer.length + " bytes read" );
        sendReceiveDataResultToPos(0, readBuffer);
    }



    /**
     * Gestisce la richiesta da terminale POS di scrittura su socket.
     */
    private void manageSendDataRequest() {
        // Scrive i dati sul socket
        Buffer dataBuffer = receivedMessage.getBinaryFieldValue("dataToSend");
        // Writes the dataToSend bytes to the relay socket and answers with a 32779 reply carrying
        // result 0.
        logger.logInfo( "manageSendDataRequest: " + dataBuffer.getDataBuffer().length + " bytes to send" );
        wlan.send(dataBuffer.getDataBuffer());
        sendSendDataResultToPos(0);
    }




    /**
     * Apre la connessione con il terminale POS e ne effettua l'autenticazione.
     */
    private boolean open()
    {
        // Both flags are reset before the connection thread starts, so a previous connection's
        // outcome cannot be read as this one's.
        connectionResult = false;
        connectionCompleted = false;

        // Starts a dedicated thread that prepares a Looper and opens the stream with this
        // dispatcher as listener. It then signals the waiting caller and, only on success, runs
        // Looper.loop, which keeps that thread alive after open returns.
        new Thread() {
            @Override
            public final void run() {
                logger.logInfo( "starting dispatcher task" );

                // Prepares the run loop for this thread
                Looper.prepare();

                // With no stream chosen by connectPos, connectionResult stays false and the
                // connection counts as failed.
                if (myStream != null)
                    connectionResult = myStream.open(MessageDispatcher.this);

                if( connectionResult ) {
                    logger.logInfo( deviceIdentifier.getCommDeviceType() + " connection established" );
                } else {
                    logger.logError( deviceIdentifier.getCommDeviceType() + " connection failed -> " + connectionResult );
                }

                // connectionCompleted is set under openLock before the signal. A caller that takes
                // the lock later sees it and does not wait.
                openLock.lock();
                connectionCompleted = true;
                try {
                    openCondition.signal();
                } catch( Exception e ) {
                    e.printStackTrace();
                    ExceptionLogger.logException(e, new StringBuilder("open - error on openCondition.signal(): "), logger);
                }
                try {
                    openLock.unlock();
                } catch( Exception e ) {
                    e.printStackTrace();
                    ExceptionLogger.logException(e, new StringBuilder("open - error on openLock.unlock(): "), logger);
                }

                // If the connection has been established, starts loop to receive notifications
                if( connectionResult ) {
                    logger.logInfo( "starting run loop for dispatcher task" );
                    Looper.loop();
                } else {
                    logger.logInfo( "connection failed: run loop for dispatcher task not started" );
                }

                logger.logInfo( "ending dispatcher task" );
            }
        }.start();

        openLock.lock();

        // Skips the await when the thread has already finished, since its signal would be lost.
        // The await has no timeout, so otherwise this blocks until the thread signals.
        if( !connectionCompleted ) {
            try {
                logger.logInfo( "waiting for connection..." );
                openCondition.await();
            } catch( Exception e ) {
                e.printStackTrace();
                ExceptionLogger.logException(e, new StringBuilder("open - connection thread terminated, error on openCondition.await(): "), logger);
            }
        }

        // Releases locks
        try {
            openLock.unlock();
        } catch( Exception e ) {
            e.printStackTrace();
            ExceptionLogger.logException(e, new StringBuilder("open - error on openLock.unlock(): "), logger);
        }

        logger.logInfo( "connection completed: result=" +connectionResult );

        if( connectionResult ) {    // se la connessione è andata a buon fine

            // endSessionLock is taken before authentication, so the end-session message that
            // follows cannot be signalled before waitForEndSession is waiting. The receiving
            // thread's lock() blocks until await releases the lock.
            endSessionLockSingleLock();

            // l'autenticazione dell'utente serve per ottenere l'accesso
            if( authentication() ) {    // se l'utente è valido
                logger.logInfo( "authentication succeeded: wait for end session message" );
                waitForEndSession("authentication");
            } else {
                logger.logError( "authentication failed: doesn't wait for end session message" );
                setBufferedPosStatusCode(PosStatusCode.POS_STATUS_UNAUTHORIZED, null);     // forza lo stato a "UNAUTHORIZED"
            }

            // Released on both branches. unlockEndSessionLock checks ownership first, so this also
            // works after waitForEndSession has already reacquired the lock.
            unlockEndSessionLock("open");

        }

        // connectPos runs open only from DISCONNECTED or UNAUTHORIZED. Without an end-session
        // message during the 10-second wait, the status stays at one of those values and the
        // result is false.
        boolean result = ( (getBufferedPosStatusCode() != PosStatusCode.POS_STATUS_DISCONNECTED)
                && (getBufferedPosStatusCode() != PosStatusCode.POS_STATUS_UNAUTHORIZED) );
        return result;
    }

    /**
     * Gestisce il campo con i dati degli acquirer ricevuti dal terminale POS.
     *
     * @param acquirerListField campo da analizzare (acquisito dal pacchetto ricevuto)
     * @return lista di oggetti acquirer
     */
    private ArrayList<AcquirerInfo> parseAcquirerListField(String acquirerListField) {
        // Fields are hex text, and each record is ID, '3B', name, '3B', type, '0A'. For
        // 'AB3BCD3BEF0A' the cursor finds '3B' at 2 (ID 'AB'), moves to 4, and finds '3B' at 6
        // (name 'CD'). It then moves to 8, finds '0A' at 10 (type 'EF') and ends at 12, the
        // length. Null or empty input gives an empty list.
        ArrayList<AcquirerInfo> acquirerList = new ArrayList<AcquirerInfo>();

        int currentIndex = 0;
        if( (acquirerListField != null) && (acquirerListField.length() > 0) ) {
            // Each record needs two '3B' separators after the cursor; substring is given the index
            // indexOf returns. ID and type go through Utility.asciiToHexArray and UTF-8 decoding,
            // while the name is kept as found.
            while( currentIndex < acquirerListField.length() ) {
                // seperator is 3B and line is end with 0A
                // parse ID
                int fsIndex = acquirerListField.indexOf("3B", currentIndex);
                String acquirerIDString = acquirerListField.substring(currentIndex, fsIndex);

                byte[] acquirerIDBytes = com.velbelio.mpos.common.Utility.asciiToHexArray(acquirerIDString.getBytes());
                String acquirerID = null;
                try {
                    acquirerID = new String(acquirerIDBytes, "UTF-8");
                } catch( UnsupportedEncodingException e ) {
                    e.printStackTrace();
                }

                currentIndex = fsIndex + 2;

                // parse name
                fsIndex = acquirerListField.indexOf("3B", currentIndex);
                String acquirerName = acquirerListField.substring(currentIndex, fsIndex);

                currentIndex = fsIndex + 2;

                // parse type of payment
                String acquirerType = null;
                // Without a following '0A', lsIndex becomes fsIndex + 3, one past the cursor, so
                // the type is the single next character. The end index is clamped to one short of
                // the string's length.
                int lsIndex = acquirerListField.indexOf("0A", currentIndex);
                if( lsIndex >= 0 ) {
                    acquirerType = acquirerListField.substring(currentIndex, lsIndex);
                } else {
                    lsIndex = fsIndex + 3;
                    if( lsIndex > acquirerListField.length() ) {
                        lsIndex = acquirerListField.length()-1;
                    }

                    acquirerType = acquirerListField.substring(currentIndex, lsIndex);
                }

                byte[] acquirerTypeBytes = com.velbelio.mpos.common.Utility.asciiToHexArray(acquirerType.getBytes());
                try {
                    acquirerType = new String(acquirerTypeBytes, "UTF-8");
                } catch( UnsupportedEncodingException e ) {
                    e.printStackTrace();
                    acquirerType = null;
                }

                // memorizza nuovo acquirer in lista
                AcquirerInfo acquirerInfo = new AcquirerInfo(acquirerName, acquirerID, acquirerType);
                acquirerList.add(acquirerInfo);

                // Skips the two-character '0A' record end, or the same distance past the
                // one-character type when no '0A' was found.
                currentIndex = lsIndex + 2;
            }
        }

        return acquirerList;
    }

    /**
     * Gestisce le operazioni di download di file.
     *
     * @param operationName nome operazione di download
     * @param positiveCompletionMessageType tipo messaggio notifica di completamento con esito positivo
     * @param sendFileDataMethod metodo invio dati del file al terminale POS
     * @param completedWithSuccessMethod metodo da chiamare se il download termina con una risposta del terminale POS
     * @param completedWithErrorMethod metodo da chiamare se il download è fallito
     * @param terminalOperativeMethod metodo da chiamare se il terminale POS è disconnesso o occupato in un'altra operazione
     * @param maxWaitDelaySeconds tempo di attesa massimo in secondi
     */
    private void performDownloadOperation(String operationName, String positiveCompletionMessageType,
                                  Runnable sendFileDataMethod,
                                  Runnable completedWithSuccessMethod,
                                  Runnable completedWithErrorMethod,
                                  Runnable terminalOperativeMethod,
                                  int maxWaitDelaySeconds) {
        // Refuses only when the status is DISCONNECTED or OPERATION_IN_PROGRESS, through
        // terminalOperativeMethod. Unlike performOperation, it does not switch the status to
        // OPERATION_IN_PROGRESS. Only operationInProgress marks the download for onDataReceived.
        logger.logInfo( "performDownloadOperation(...)" );

        if( getBufferedPosStatusCode() == PosStatusCode.POS_STATUS_DISCONNECTED ) {      // se il terminale POS è disconnesso
            logger.logError( "Pos not connected starting " +operationName+ " operation" );

            // chiama il metodo di notifica terminale POS non operativo
            terminalOperativeMethod.run();
        } else if( getBufferedPosStatusCode() == PosStatusCode.POS_STATUS_OPERATION_IN_PROGRESS ) {     // se un'operazione è già in corso
            logger.logError( "cannot perform " + operationName + " while another operation is in progress" );

            // chiama il metodo di notifica terminale POS non operativo
            terminalOperativeMethod.run();
        } else {    // se il terminale POS è operativo
            operationCompletedLock.lock();
            operationInProgress = true;

            // Per-packet wait of 50 ms in fast mode and 3000 ms otherwise. After the last packet
            // is acknowledged it becomes maxWaitDelaySeconds seconds, 300 from sendFileToTerminal.
            int maxWaitDelayMsecs = 50;
            if( !fileSendRequest.isFastMode() ) {       // fast mode not supported
                maxWaitDelayMsecs = 3000;
            }

            boolean endWhile = false;
            do {
                // Advances the request to its next packet before each send. A send that gets no
                // acknowledge after three tries ends the download through
                // completedWithErrorMethod.
                fileSendRequest.prepareNextPacket();

                boolean acknowledgeReceived = sendMessageAndWaitForAcknowledge(operationName, sendFileDataMethod);

                if( acknowledgeReceived ) {
                    if( fileSendRequest.isLastPacket() ) {
                        logger.logInfo( "All file data sent, wait for response" );
                        maxWaitDelayMsecs = maxWaitDelaySeconds * 1000;
                    }

                    boolean operationCompletedReceived = false;
                    try {
                        // operationCompletedLock is held here, so await releases it and lets the
                        // 8033 handler in onDataReceived store the reply and signal.
                        operationCompletedReceived = operationCompletedCondition.await(maxWaitDelayMsecs, TimeUnit.MILLISECONDS);
                    } catch( Exception e ) {
                        logger.logInfo( "performDownloadOperation - error on operationCompletedCondition.await(): " + e.getMessage() );
                    }

                    if( operationCompletedReceived ) {
                        logger.logInfo( "A msg is received (to be checked if it is the correct response msg)" );

                        String messageType = operationResponseMessage.getStringFieldValue("messageType");
                        int resultCode = operationResponseMessage.getIntegerFieldValue("result", 10);

                        // Fast mode ends on any reply of the positive type, before or after the
                        // last packet. Normal mode ends on the reply to the last packet or on an
                        // earlier reply with a non-zero result. Any other reply of that type lets
                        // the loop go on to the next packet.
                        if( messageType.equals(positiveCompletionMessageType) ) {
                            if( fileSendRequest.isFastMode() ) {
                                if( fileSendRequest.isLastPacket() ) {
                                    // viene ricevuto messaggio di completamento dopo invio file completo: download ok
                                    logger.logInfo( "Received message " + positiveCompletionMessageType + " after sending complete file" );
                                    endWhile = true;
                                    completedWithSuccessMethod.run();
                                } else {
                                    // viene ricevuto messaggio di completamento prima che il file sia stato inviato completamente
                                    logger.logError( "Received message " + positiveCompletionMessageType + " before sending complete file" );
                                    endWhile = true;
                                    completedWithSuccessMethod.run();
                                }
                            } else {
                                if( fileSendRequest.isLastPacket() ) {
                                    // completed after sending last file packet
                                    endWhile = true;
                                    logger.logInfo( "Received last " + positiveCompletionMessageType + " message, end of the download" );
                                    completedWithSuccessMethod.run();
                                } else if( resultCode != 0 ) {
                                    // operation is stopped because terminal reports error in sending file data
                                    endWhile = true;
                                    logger.logInfo( "Received " + positiveCompletionMessageType + " error reported by terminal" );
                                    completedWithSuccessMethod.run();
                                }
                            }
                        } else {
                            // risposta errata dal terminale POS
                            logger.logInfo( "Received unexpected message " + messageType + " wait again" );
                        }
                    } else {
                        // nessuna risposta entro il timeout
                        logger.logInfo( "no response received" );

                        // In fast mode a silent wait lets the loop move on to the next packet. In
                        // normal mode it ends the download.
                        if( !fileSendRequest.isFastMode() ) {
                            logger.logError( "Not received " + positiveCompletionMessageType + " response to send file message, stop download" );
                            endWhile = true;
                            completedWithErrorMethod.run();
                        }
                    }
                } else {
                    logger.logError( "Not received ACK to send file data, do not wait for " + positiveCompletionMessageType );

                    endWhile = true;
                    completedWithErrorMethod.run();
                }

            } while( !endWhile );

            operationInProgress = false;

            try {
                operationCompletedLock.unlock();
            } catch( Exception e ) {
                e.printStackTrace();
                ExceptionLogger.logException(e, new StringBuilder("performDownloadOperation - end - error on operationCompletedLock.unlock(): "), logger);
            }
        }
    }

    /**
     * Gestisce le operazioni generiche diverse dal download di files.
     *
     * @param operationName nome operazione
     * @param expectedResponseMessageType tipo messaggio di risposta atteso
     * @param sendOperationRequestMethod metodo invio al terminale POS della richiesta dell'operazione da effettuare
     * @param completedWithSuccessMethod metodo da chiamare se l'operazione termina con successo
     * @param completedWithErrorMethod metodo da chiamare se l'operazione è fallita
     * @param terminalOperationInProgressMethod metodo di notifica operazione in corso sul terminale POS
     * @param maxWaitDelaySeconds tempo di attesa massimo in secondi
     * @param reserveOperation riserva il terminale POS per l'operazione attendendone la risposta
     */
    private void performOperation(String operationName,
                                  String expectedResponseMessageType,
                                  Runnable sendOperationRequestMethod,
                                  Runnable completedWithSuccessMethod,
                                  Runnable completedWithErrorMethod,
                                  Runnable terminalOperationInProgressMethod,
                                  int maxWaitDelaySeconds,
                                  boolean reserveOperation) {
        // Forwards false as skipStatusCheck, so the status check always runs. Only cardInteraction
        // calls the full form with true.
        logger.logDebug( "Access Method Log:  performOperation ( ... )" );
        performOperation( operationName,
                expectedResponseMessageType,
                sendOperationRequestMethod,
                completedWithSuccessMethod,
                completedWithErrorMethod,
                terminalOperationInProgressMethod,
                maxWaitDelaySeconds,
                reserveOperation, false );
    }





    /**
     * Aggiorna il buffer globale con i codici di stato e qualificazione ricevuti nel messaggio di fine sessione.
     */
    private void refreshStatusFromEndSessionMessage() {
        // Example: raw statuses 0x05, 0x30 and 0x12 in slots 0 to 2 give TO_CONFIGURE, OPERATIVE
        // and TO_RECOVER for those slots. The POS-level status becomes OPERATIVE, because any slot
        // at 0x30 or above sets it and nothing resets it within the loop. With no such slot it
        // ends as TO_CONFIGURE.
        logger.logInfo( "refreshStatusFromEndSessionMessage()" );
        PosStatusCode newBufferedGtStatusCode;
        PosStatusCode newBufferedPosStatusCode = PosStatusCode.POS_STATUS_TO_CONFIGURE;
        // The local array holds the raw status numbers and shadows the field of the same name. The
        // field is updated only through setBufferedGtStatusCode.
        int[] bufferedGtStatusCodes = new int[5];
        String tmpString;
        TIDInfo tidInfo;
        LinkedList<TIDInfo> tidInfoList = new LinkedList<TIDInfo>();

        for( int i=0; i<5; i++ ) {
            tmpString = "GT" +i+ "terminalID";
            bufferedTerminalIds[i] = receivedMessage.getStringFieldValue(tmpString);

            tmpString = "GT" +i+ "status";
            bufferedGtStatusCodes[i] = receivedMessage.getIntegerFieldValue(tmpString, 16);

            // GetLongUnSigned
            tmpString = "GT" +i+ "TIDAbilitation";
            // Each abilitation code is stored through setBufferedTIDAbilitationCode under its
            // lock, before the log line reads it back from the array.
            setBufferedTIDAbilitationCode(i, receivedMessage.getLongFieldValue(tmpString, 16));

            logger.logInfo( "  GT" + String.format("%d", i) + ": TID " + bufferedTerminalIds[i] + " status: 0x" + String.format("%X", bufferedGtStatusCodes[i]) + " TidAbilitation: 0x" + String.format("%X", bufferedTIDAbilitationCodes[i]) );

            // Thresholds: below 0x12 is to configure, 0x12 up to 0x2F is to recover, and 0x30 or
            // more is operative. The operative case stores newBufferedPosStatusCode, which was
            // just set to OPERATIVE.
            if( bufferedGtStatusCodes[i] < 0x12 ) {
                newBufferedGtStatusCode = PosStatusCode.POS_STATUS_TO_CONFIGURE;    // terminale da configurare
                setBufferedGtStatusCode(i, newBufferedGtStatusCode, null);
            } else if( bufferedGtStatusCodes[i] < 0x30 ) {
                newBufferedGtStatusCode = PosStatusCode.POS_STATUS_TO_RECOVER;      // software da scaricare
                setBufferedGtStatusCode(i, newBufferedGtStatusCode, null);
            } else {
                newBufferedPosStatusCode = PosStatusCode.POS_STATUS_OPERATIVE;
                setBufferedGtStatusCode(i, newBufferedPosStatusCode, null);
            }

                // recupera dati terminale i-esimo
                // controlla se e' stato popolato con informazioni
                tmpString = "GT" +i+ "currency";
                String tmpCurrencyString = tmpString;
                tmpString = "GT" +i+ "countryCode";
                String tmpCountryString = tmpString;

                // A null or empty id leaves the slot out of the TID list. Its status and
                // abilitation code are still buffered above.
                if( bufferedTerminalIds[i] == null ) {
                    logger.logInfo( "bufferedTerminalIds[" +i+ "]  == null" );
                } else if( !bufferedTerminalIds[i].isEmpty() ) {
                    // memorizza i dati in lista
                    tidInfo = new TIDInfo();
                    tidInfo.setTID( bufferedTerminalIds[i] );
                    // Records the POS-level code accumulated so far, not this slot's own code
                    // computed above.
                    tidInfo.setStatus(newBufferedPosStatusCode);
                    tidInfo.setOriginalIndex(i);
                    tidInfo.setTidAbilitation(bufferedTIDAbilitationCodes[i]);

                    String tmpCurrencyValue = receivedMessage.getStringFieldValue(tmpCurrencyString);
                    logger.logInfo( "receivedMessage.getStringFieldValue(" +tmpCurrencyString+ ")  -->  " + tmpCurrencyValue );
                    tidInfo.setCurrencyCode(tmpCurrencyValue);

                    String tmpCountryValue = receivedMessage.getStringFieldValue(tmpCountryString);
                    logger.logInfo( "receivedMessage.getStringFieldValue(" +tmpCountryString+ ")  -->  " + tmpCountryValue );
                    tidInfo.setCountryCode(tmpCountryValue);

                    tidInfoList.add(tidInfo);
                } else {
                    logger.logInfo( "bufferedTerminalIds[" +i+ "].isEmpty()  -->  true" );
                }
        }

        logger.logInfo( "tidInfoList.size()  -->  " + tidInfoList.size() );
        // The list replaces the previous one in posInfo, so slots emptied by the terminal
        // disappear from it.
        posInfo.setTidInfoList(tidInfoList);

        setBufferedPosStatusCode(newBufferedPosStatusCode, null);

        logger.logInfo( "status refreshed: bufferedPosStatusCode=" +getBufferedPosStatusCode() );

        // The POS id and the serial number behind it are refreshed from the same end-session
        // message.
        bufferedPosId = buildPosIdFrom(receivedMessage);
        bufferedPosSoftwareVersion = receivedMessage.getStringFieldValue("softwareVersion");
        posInfo.setSoftwareRelease(bufferedPosSoftwareVersion);
        posInfo.setProductCode(receivedMessage.getStringFieldValue("productCode"));
        posInfo.setProductRelease(receivedMessage.getStringFieldValue("productRelease"));
        posInfo.setMatricola(receivedMessage.getStringFieldValue(TlvTags.MATRICOLA_TAG.getFieldName()));
        String sCapabilitiesBitmap = receivedMessage.getStringFieldValue("capabilitiesBitmap");
        if( TextUtils.isEmpty(sCapabilitiesBitmap) ) {
            if( sCapabilitiesBitmap == null ) {
                logger.logInfo( "receivedMessage.getStringFieldValue(\"capabilitiesBitmap\")  -->  " + "null" );
            } else if( sCapabilitiesBitmap.isEmpty() ) {
                logger.logInfo( "sCapabilitiesBitmap.isEmpty()  -->  true" );
            } else {
                logger.logError( "sCapabilitiesBitmap.length()  -->  " + sCapabilitiesBitmap.length() );
            }
            asyncPosSoftwareUpdateSupported = false;
        } else {
            logger.logDebug( "receivedMessage.getStringFieldValue(\"capabilitiesBitmap\")  -->  " + sCapabilitiesBitmap );
            // The bitmap is parsed as hex. '80000000' has bit 31 set, so asynchronous updates are
            // reported as supported. '7FFFFFFF' has no bit from 31 up, so they are not.
            posInfo.setCapabilitiesBitmap(Long.parseLong(sCapabilitiesBitmap, 16));
            logger.logDebug( "posInfo.getCapabilitiesBitmap()  ==  " + posInfo.getCapabilitiesBitmap() );

            // any bit from bit 31 upwards
            if( (posInfo.getCapabilitiesBitmap() & ~0x7fffffffL) != 0 ) {
                asyncPosSoftwareUpdateSupported = true;
            } else {
                asyncPosSoftwareUpdateSupported = false;
            }

            logger.logInfo( "asyncPosSoftwareUpdateSupported  ==  " + asyncPosSoftwareUpdateSupported );
        }
    }




    /**
     * Restituisce l'enumerativo equivalente per l'esito dell'operazione interazione con scheda (ottenuto dal codice ricevuto nel pacchetto).
     * Attenzione: sono stati definiti due insiemi di codici di stato di terminale POS
     * (uno nel contesto PAX e uno nell'enumerativo di questa classe),
     * e occorre effettuarne una conversione.
     *
     * @param posCardInteractionResultCode codice esito ricevuto dal terminale POS
     * @return codice di stato di terminale POS nell'enumerativo di questa classe
     */
    private CardInteractionResultCode remapPaxMposCardInteractionResult(int posCardInteractionResultCode) {
        return CardInteractionResultCode.getValue(posCardInteractionResultCode);
    }




    /**
     * Restituisce l'enumerativo equivalente per l'esito dell'operazione di richiesta dato (ottenuto dal codice ricevuto nel pacchetto).
     * Attenzione: sono stati definiti due insiemi di codici di stato di terminale POS
     * (uno nel contesto PAX e uno nell'enumerativo di questa classe),
     * e occorre effettuarne una conversione.
     *
     * @param posDataAcquisitionResultCode codice esito ricevuto dal terminale POS
     * @return codice di stato di terminale POS nell'enumerativo di questa classe
     */
    private DataAcquisitionResultCode remapPaxMposDataAcquisitionResult(int posDataAcquisitionResultCode) {
        return DataAcquisitionResultCode.getValue(posDataAcquisitionResultCode);
    }


    /**
     * Restituisce l'enumerativo equivalente per l'esito dell'operazione di fine sessione (ottenuto dal codice ricevuto nel pacchetto).
     * Attenzione: sono stati definiti due insiemi di codici di stato di terminale POS
     * (uno nel contesto PAX e uno nell'enumerativo di questa classe),
     * e occorre effettuarne una conversione.
     *
     * @param posTransactionResultCode codice esito ricevuto dal terminale POS
     * @return codice di stato di terminale POS nell'enumerativo di questa classe
     */
    private TransactionResultCode remapPaxMposResult(int posTransactionResultCode) {
        // 0 is performed, 2 aborted by the user and 8 a closure error. 12 and 13 are host
        // communication errors, 14 to 16 the three host aborts, and 17 a full log. Every other
        // value, 1 included, is denied. Callers read result in base 16, so a field '0E' maps to
        // 14.
        TransactionResultCode transactionResultCode;

        switch( posTransactionResultCode ) {
            case 0:
                transactionResultCode = TransactionResultCode.RESULT_TRANSACTION_PERFORMED;  // Transaction performed;
                break;
            case 2:
                transactionResultCode = TransactionResultCode.RESULT_ABORTED_BY_USER;        // Aborted by user;
                break;
            case 8:
                transactionResultCode = TransactionResultCode.RESULT_CLOSURE_ERROR;          // Closure Error;
                break;
            case 12:
            case 13:
                transactionResultCode = TransactionResultCode.RESULT_BANK_HOST_COMMUNICATION_ERROR;  // Bank Host Communication Error;
                break;
            case 14:
                transactionResultCode = TransactionResultCode.RESULT_HOST_ABORT_AAAA;        // Host Abort AAAA;
                break;
            case 15:
                transactionResultCode = TransactionResultCode.RESULT_HOST_ABORT_BBBB;        // Host Abort BBBB;
                break;
            case 16:
                transactionResultCode = TransactionResultCode.RESULT_HOST_ABORT_CCCC;        // Host Abort CCCC;
                break;
            case 17:
                transactionResultCode = TransactionResultCode.RESULT_MPOS_LOG_FULL;          // MPOS Log Full;
                break;
            default:
                transactionResultCode = TransactionResultCode.RESULT_TRANSACTION_DENIED;     // Transaction denied;
                break;
        }

        return transactionResultCode;
    }






    // replaces the Unicode replacement character (U+FFFD) with the euro sign
    private String replaceCurrencySignWithEuro(String src) {

        String oldChars = "\ufffd";
        String newChars = "\u20AC";
        return src.replace(oldChars, newChars);
    }


    /**
     * Segnala al POS la ricezione di un messaggio.
     */
    private void sendAckToPos() {
        // Type 6 needs no reply. onDataReceived never acknowledges an incoming type 6 or F, so
        // acknowledges do not bounce back and forth.
        messageToSend = new PaxMessage();
        int messageType = 6;
        addHeaderDataToMessageToSend(messageType);

        sendMessageToPos();
    }



    /**
     * Invia un messaggio per autenticare l'utenza nella sessione.
     */
    private void sendAuthenticationRequestToPos() {
        // userID and securityToken come from setUserID and setSecurityToken, and are empty strings
        // after init.
        messageToSend = new PaxMessage();
        int messageType = 1;
        addHeaderDataToMessageToSend(messageType);

        // Aggiunge userID
        messageToSend.addStringFieldValue("userId", userID);

        // Aggiunge token
        messageToSend.addStringFieldValue("token", securityToken);

        sendMessageToPos();
    }


    /**
     * Invia un messaggio di annullamento transazione.
     */
    private void sendCancelTransactionRequestToPos() {
        // Sent directly by cancelTransaction, without waiting for an acknowledge and without
        // taking operationCompletedLock.
        messageToSend = new PaxMessage();
        int messageType = 48;
        addHeaderDataToMessageToSend(messageType);

        // Aggiunge userID
        messageToSend.addStringFieldValue("userId", userID);

        sendMessageToPos();
    }


    /**
     * Richiede un'operazione di interazione globale con la scheda.
     *
     * @param cardInteractionRequest struttura dati contenenti parametri necessari all'operazione POS richiesta
     */
    final void sendCardRequestRequestToPos(CardInteractionRequest cardInteractionRequest) {
        // The request fields are written straight from cardInteractionRequest. iccOption and
        // ctlsOption use base 16, while the other numbers use base 10.
        messageToSend = new PaxMessage();
        int messageType = 34;
        addHeaderDataToMessageToSend(messageType);

        // Aggiunge userID
        messageToSend.addStringFieldValue("userId", userID);

        // Aggiunge cardInteractionCommand
        messageToSend.addStringFieldValue("commandCode", cardInteractionRequest.cardInteractionCommand);

        // Aggiunge APDUCommands
        messageToSend.addStringFieldValue("apduCommand", cardInteractionRequest.apduCommands);

        // Aggiunge HuntingTime
        messageToSend.addIntegerFieldValue("huntingTime", cardInteractionRequest.huntingTime, 10);

        // Aggiunge magOptions
        messageToSend.addIntegerFieldValue("magOptions", cardInteractionRequest.magOptions, 10);

        // Aggiunge iccOption
        messageToSend.addIntegerFieldValue("iccOption", cardInteractionRequest.iccOption, 16);

        // Aggiunge ctlsOption
        messageToSend.addIntegerFieldValue("ctlsOption", cardInteractionRequest.ctlsOption, 16);

        // Aggiunge samSlot
        messageToSend.addIntegerFieldValue("samSlot", cardInteractionRequest.samSlot, 10);

        // Aggiunge powerOff
        if( "ATBP".equals(cardInteractionRequest.cardInteractionCommand) ) {     // se il comando è di auto-ricerca
            // For the command ATBP the flag goes in lastCommand instead of powerOff; both fields
            // carry 1 for true and 0 for false.
            messageToSend.addIntegerFieldValue( "lastCommand", (cardInteractionRequest.powerOff ? 1 : 0), 10 );
        } else {
            messageToSend.addIntegerFieldValue( "powerOff", (cardInteractionRequest.powerOff ? 1 : 0), 10 );
        }

        sendMessageToPos();
    }


    /**
     * Invia richiesta di chiusura sessione corrente inviando dati specificati per transazione confermata.
     *
     * @param transactionId codice identificativo della transazione
     */
    final void sendCloseSessionRequestToPos( String transactionId ) {
        // Always addresses slot 0 of bufferedTerminalIds. The transactionId comes from the caller,
        // and closeSession passes an empty one.
        messageToSend = new PaxMessage();
        int messageType = 4;
        addHeaderDataToMessageToSend(messageType);

        // Aggiunge userID
        messageToSend.addStringFieldValue("userId", userID);

        // Aggiunge TerminalID
        messageToSend.addStringFieldValue("terminalId", bufferedTerminalIds[0]);

        // Aggiunge transactionId
        messageToSend.addStringFieldValue("transactionId", transactionId);

        sendMessageToPos();
    }



    /**
     * Segnala al POS il risultato della richiesta di accesso al server.
     *
     * @param result indice di risultato
     */
    private void sendConnectionResultToPos(int result) {
        // 32778 is 800A in hexadecimal, the reply to incoming message A. formatResultString turns
        // 0 into '00000000' and 12 into '0000000C'.
        messageToSend = new PaxMessage();
        int messageType = 32778;
        addHeaderDataToMessageToSend(messageType);

        // Aggiunge userID
        messageToSend.addStringFieldValue("userId", userID);

        // Aggiunge messaggio di risposta
        messageToSend.addStringFieldValue("result", formatResultString(result));

        sendMessageToPos();
    }


	/**
	 * Type 30 is 1E in hexadecimal, answered by 801E. A negative track or numN is sent as 0, while
	 * a negative posN leaves that field out of the message.
	 */
	final void sendCustomCardReadingRequestToPos(int iTrack1OrNegsoft,
			String applCode1, int firstParamNum1, int firstParamPos1,
			String applCode2, int firstParamNum2, int firstParamPos2,
			String applCode3, int firstParamNum3, int firstParamPos3,
			String applCode4, int firstParamNum4, int firstParamPos4,
			String applCode5, int firstParamNum5, int firstParamPos5,
			String transactionID) {
		messageToSend = new PaxMessage();

		addHeaderDataToMessageToSend(30);

		messageToSend.addStringFieldValue("transactionId", transactionID);

		if (iTrack1OrNegsoft >= 0) {
			messageToSend.addIntegerFieldValue("track", iTrack1OrNegsoft, 10);
		} else {
			messageToSend.addIntegerFieldValue("track", 0, 10);
		}

		messageToSend.addStringFieldValue("id1", applCode1);
		if (firstParamNum1 >= 0) {
			messageToSend.addIntegerFieldValue("num1", firstParamNum1, 10);
		} else {
			messageToSend.addIntegerFieldValue("num1", 0, 10);
		}
		if (firstParamPos1 >= 0)
			messageToSend.addIntegerFieldValue("pos1", firstParamPos1, 10);

		messageToSend.addStringFieldValue("id2", applCode2);
		if (firstParamNum2 >= 0)
			messageToSend.addIntegerFieldValue("num2", firstParamNum2, 10);
		else
			messageToSend.addIntegerFieldValue("num2", 0, 10);
		if (firstParamPos2 >= 0)
			messageToSend.addIntegerFieldValue("pos2", firstParamPos2, 10);

		messageToSend.addStringFieldValue("id3", applCode3);
		if (firstParamNum3 >= 0)
			messageToSend.addIntegerFieldValue("num3", firstParamNum3, 10);
		else
			messageToSend.addIntegerFieldValue("num3", 0, 10);
		if (firstParamPos3 >= 0)
			messageToSend.addIntegerFieldValue("pos3", firstParamPos3, 10);

		messageToSend.addStringFieldValue("id4", applCode4);
		if (firstParamNum4 >= 0)
			messageToSend.addIntegerFieldValue("num4", firstParamNum4, 10);
		else
			messageToSend.addIntegerFieldValue("num4", 0, 10);
		if (firstParamPos4 >= 0)
			messageToSend.addIntegerFieldValue("pos4", firstParamPos4, 10);

		messageToSend.addStringFieldValue("id5", applCode5);
		if (firstParamNum5 >= 0)
			messageToSend.addIntegerFieldValue("num5", firstParamNum5, 10);
		else
			messageToSend.addIntegerFieldValue("num5", 0, 10);
		if (firstParamPos5 >= 0)
			messageToSend.addIntegerFieldValue("pos5", firstParamPos5, 10);

		sendMessageToPos();
	}

	final void sendDataAcquisitionRequestToPos(DataAcquisitionRequest dataAcquisitionRequest) {
		messageToSend = new PaxMessage();

		addHeaderDataToMessageToSend(33);

		messageToSend.addStringFieldValue("userId", userID);

		messageToSend.addIntegerFieldValue("actionValue",
				dataAcquisitionRequest.actionValue, 16);
		messageToSend.addIntegerFieldValue("timeout",
				dataAcquisitionRequest.timeout, 10);
		// Booleans are sent as 1 for true and 0 for false. actionValue uses base 16, which
		// buildDataAcquisitionResponse also uses when reading it back.
		int remappedBooleanValue = dataAcquisitionRequest.customerCancel ? 1
				: 0;
		messageToSend.addIntegerFieldValue("customerCancel",
				remappedBooleanValue, 10);
		remappedBooleanValue = dataAcquisitionRequest.showOnDisplay ? 1
				: 0;
		messageToSend.addIntegerFieldValue("showOnDisplay", remappedBooleanValue,
				10);

		sendMessageToPos();
	}

	/**
	 * 32781 is 800D in hexadecimal, the reply to incoming message D.
	 */
	private void sendDisconnectResultToPos(int result) {
		messageToSend = new PaxMessage();

		addHeaderDataToMessageToSend(32781);

		String formattedResultString = formatResultString(result);
		messageToSend.addStringFieldValue("result", formattedResultString);

		sendMessageToPos();
	}

	/**
	 * Type 20 is 14 in hexadecimal, answered by 8014. lastFileDataBlockFlag carries
	 * lastUpdateKitFileDataBlock, which is 1 on the final block. The offset is narrowed to int, so
	 * it must stay below 2^31 bytes.
	 */
	private void sendDownloadFileDataRequestToPos(
			Buffer fileDataBufferAndMetadata,
			int lastFileDataBlockIndicatorBitmap,
			long localPosFileDataOffsetInBytes) {
		messageToSend = new PaxMessage();

		addHeaderDataToMessageToSend(20);
		messageToSend.addStringFieldValue("userId", userID);

		messageToSend.addBinaryFieldValue("fileDataBlock",
				fileDataBufferAndMetadata);

		messageToSend.addIntegerFieldValue("lastFileDataBlockFlag",
				lastFileDataBlockIndicatorBitmap, 10);
		messageToSend.addIntegerFieldValue("offset",
				(int) localPosFileDataOffsetInBytes, 10);

		sendMessageToPos();
	}

	/**
	 * Carries only the header, with no userId. getLastTransactionResult accepts whatever message
	 * type answers it.
	 */
	private void sendGetLastResultRequestToPos() {
		messageToSend = new PaxMessage();

		addHeaderDataToMessageToSend(8);

		sendMessageToPos();
	}

	/**
	 * Resets the block state shared with the software update. The image bytes become
	 * updateKitFileInputStream, and the last-block flag and offset return to 0. The blocks are
	 * sent only after a positive 8020 reply, and only when the code action is 0.
	 */
	final void sendImgShowOnPosRequestToPos(byte[] imageBytes,int showTimeS, int imgId, int iCodeA){
		iCodeAction = iCodeA;
		lastUpdateKitFileDataBlock = 0;
		storageOffset = 0L;
		int fileSizeInBytes = imageBytes.length;
		messageToSend = new PaxMessage();

		updateKitFileInputStream = new ByteArrayInputStream(imageBytes);

		addHeaderDataToMessageToSend(32);

		messageToSend.addStringFieldValue("userId", userID);
		messageToSend.addIntegerFieldValue("visualizationTime", showTimeS, 10);
		messageToSend.addIntegerFieldValue("imageFileSize", fileSizeInBytes, 10);
		messageToSend.addIntegerFieldValue("imgID", imgId, 10);

		messageToSend.addIntegerFieldValue("codeAction", iCodeAction, 16);
	
		sendMessageToPos();
	}

	/**
	 * Makes up to three attempts of three seconds each, so about nine seconds at worst.
	 * requestAcknowledgedLock is taken before the send, so the type-6 handler in onDataReceived
	 * cannot signal until await releases the lock, and an early acknowledge is not lost. Each
	 * attempt rebuilds the message with a new counter.
	 */
	private boolean sendMessageAndWaitForAcknowledge(String tagMessageDescription, Runnable heavyProcessing) {
		logger.logInfo("sendMessageAndWaitForAcknowledge");
		boolean receivedAcknowledge = false;
		final int TIME_TO_WAIT_FOR_ACK_IN_SECONDS = 3;
		final int MAX_NUMBER_OF_ATTEMPTS = 3;
		int attemptNumber = 0;
		while ((attemptNumber < MAX_NUMBER_OF_ATTEMPTS) && (! receivedAcknowledge)) {
			requestAcknowledgedLock.lock();
			heavyProcessing.run(); // send the message that should ask for an acknowledge
			try {
				receivedAcknowledge = requestAcknowledgedCondition.await(TIME_TO_WAIT_FOR_ACK_IN_SECONDS, TimeUnit.SECONDS);
			}
			catch (Exception exception) {
				exception.printStackTrace();
				ExceptionLogger.logException(exception, h.a("error waiting ack: "), logger);
				receivedAcknowledge = false;
			}
			try {
				requestAcknowledgedLock.unlock(); 
			}
			catch (Exception exception) {
				exception.printStackTrace();
				ExceptionLogger.logException(exception, h.a("sendMessageAndWaitForAck - error on requestAcknowledgedLock.unlock(): "), logger);
			}
			if (! receivedAcknowledge) {
				logger.logError("ack to " + tagMessageDescription + " request not received: try to resend the message");
				attemptNumber++;
			}
		}
		if (! receivedAcknowledge) {
			logger.logError("not ack to " + tagMessageDescription + " request received after three attempts");
		}
		return receivedAcknowledge;
	}

	/**
	 * Serializes the current messageToSend, so it sends whatever the last send method built.
	 * Nothing is sent while myStream is null.
	 */
	private void sendMessageToPos() {
		logger.logDebug("Access Method Log: sendMessageToPos()");

		byte[] rawMessageByteArray = paxMessageBuilder.build(messageToSend);
		sendRawMessageToPos(rawMessageByteArray);

	}

	final void sendPaymentRequestToPos(PaymentInputData paymentInputData) {
		logger
		.logInfo(">>> sendPaymentRequestToPos(PaymentInputData paymentInputData)");

		messageToSend = new PaxMessage();

		addHeaderDataToMessageToSend(5);

		messageToSend.addStringFieldValue("terminalId",
				paymentInputData.getTerminalId());
		messageToSend.addStringFieldValue("userId", userID);
		messageToSend.addStringFieldValue("transactionId",
				paymentInputData.getIdTrx());
		// technologyBitmap, field47AddData and field48AddData are added only when non-null. A null
		// or empty currency sends the literal '978'.
		if (paymentInputData.getPayTechFilter() != null) {
			messageToSend.addStringFieldValue("technologyBitmap",
					paymentInputData.getPayTechFilter());
		}
		messageToSend.addIntegerFieldValue("paymentAmount",
				paymentInputData.getPaymentAmount(), 10);
		messageToSend.addIntegerFieldValue("cashbackAmount",
				paymentInputData.getCashbackAmount(), 10);
		messageToSend.addIntegerFieldValue("tipAmount",
				paymentInputData.getTipAmount(), 10);

		// currency set: if not defined set Default value "978"
		if (paymentInputData.getCurrency() != null) {
			if (! paymentInputData.getCurrency().isEmpty()) {
				messageToSend.addStringFieldValue("currency", paymentInputData.getCurrency());
			} else {
				messageToSend.addStringFieldValue("currency", "978");
			}
		} else {
			messageToSend.addStringFieldValue("currency", "978");
		}

		if (paymentInputData.getAddDataField47() != null) {
			messageToSend.addStringFieldValue("field47AddData", paymentInputData.getAddDataField47());
		}

		if (paymentInputData.getAddDataField48() != null) {
			messageToSend.addStringFieldValue("field48AddData", paymentInputData.getAddDataField48());
		}

		sendMessageToPos();
	}

	final void sendPosWifiOperationRequestToPos(int operationOpt,
			PosWifiAPconn posWifiAPconn) {
		logger.logDebug("Access Method Log: "
				+ " sendPosWifiOperationRequestToPos( " + operationOpt + ", "
				+ "posWifiAPconn )");

		messageToSend = new PaxMessage();

		addHeaderDataToMessageToSend(39);

		// Option 1 sends wifiConnOpt 8192, option 4 sends 4096 and option 8 sends 2048. Option 2
		// adds the access point fields, and any other option sends only the header.
		if (operationOpt == 1) {
			logger.logDebug("Wifi Scan Request operationOpt");
			messageToSend.addIntegerFieldValue("wifiConnOpt", 8192, 16);
		} else if (operationOpt == 2) {
			logger.logDebug("Wifi Connection Request operationOpt");

			if (posWifiAPconn != null) {
				messageToSend.addStringFieldValue("wifiSSID",
						posWifiAPconn.getWifiSSID());
				messageToSend.addStringFieldValue("wifiPwd",
						posWifiAPconn.getWifiPwd());

				int posWifiApConnOpt = posWifiAPconn.getWifiConnOpt();
				logger.logDebug("wifiConnOpt  ==  " + posWifiApConnOpt);

				// Bit 0x4000 in the caller's options adds the static addressing fields and is sent
				// as 0x4000; otherwise 0x8000 is sent. With option 2 and a null posWifiAPconn, the
				// message goes out without wifiConnOpt.
				int wifiConnOpt = 0x4000;

				if ((posWifiApConnOpt & 0x4000) != 0) { // Connection Request
										// without DHCP
					logger.logDebug("Wifi Connection Request without DHCP");

					messageToSend.addStringFieldValue("wifiStaticIp",
							posWifiAPconn.getWifiStaticIp());
					messageToSend.addStringFieldValue("wifiGtw",
							posWifiAPconn.getWifiGtw());
					messageToSend.addStringFieldValue("wifiGtwBkp",
							posWifiAPconn.getWifiGtwBkp());
					messageToSend.addStringFieldValue("wifiSubnetMask",
							posWifiAPconn.getWifiSubnetMask());
					messageToSend.addStringFieldValue("wifiPrimaryDNS",
							posWifiAPconn.getWifiPrimaryDNS());
				} else { // Connection Request with DHCP
					logger.logDebug("Wifi Connection Request with DHCP (staticIP)");
					wifiConnOpt = 0x8000;
				}

				messageToSend.addIntegerFieldValue("wifiConnOpt", wifiConnOpt, 16);
			} else {
				logger.logError("ERROR: (posWifiAPconn  ==  null) for the WIFI-Connection-Operation posWifiAPconn can't be null!");
			}
		} else if (operationOpt == 4) {
			logger.logDebug("Wifi Disconnection Request operationOpt");
			messageToSend.addIntegerFieldValue("wifiConnOpt", 4096, 16);
		} else if (operationOpt == 8) {
			logger.logDebug("Wifi Status Request operationOpt");
			messageToSend.addIntegerFieldValue("wifiConnOpt", 2048, 16);
		} else {
			logger.logError("default error case: operationOpt NOT defined");
		}

		sendMessageToPos();
	}

	final void sendPreAuthorizationRequestToPos(PreAuthInputDataCustom preAuthInputDataCustom) {
		logger.logInfo(">>> sendPreAuthorizationRequestToPos(PreAuthInputDataCustom preAuthInputDataCustom)");

		messageToSend = new PaxMessage();
		addHeaderDataToMessageToSend(40);
		messageToSend.addStringFieldValue("userId", userID);
		messageToSend.addStringFieldValue("terminalId", preAuthInputDataCustom.getTerminalId());
		messageToSend.addStringFieldValue("transactionId", preAuthInputDataCustom.getIdTrx());

		if (preAuthInputDataCustom.getPaymentTechFilter() != null) {
			messageToSend.addStringFieldValue("technologyBitmap", preAuthInputDataCustom.getPaymentTechFilter());
		}

		messageToSend.addIntegerFieldValue("amount", preAuthInputDataCustom.getAmount(), 10);

		if (preAuthInputDataCustom.getCurrency() != null) {
			if (!preAuthInputDataCustom.getCurrency().isEmpty())
				messageToSend.addStringFieldValue("currency",preAuthInputDataCustom.getCurrency());
			else
				messageToSend.addStringFieldValue("currency","978");
		} else
			messageToSend.addStringFieldValue("currency","978");

		if (preAuthInputDataCustom.getPreAuthCode() != null) {
			if (!preAuthInputDataCustom.getPreAuthCode().isEmpty()) {
				messageToSend.addStringFieldValue("preauth_code",preAuthInputDataCustom.getPreAuthCode());
			}
		}

		messageToSend.addIntegerFieldValue("optype", preAuthInputDataCustom.getOpType(), 10);

		if (preAuthInputDataCustom.getAddDataField47() != null) {
			messageToSend.addStringFieldValue("field47AddData", preAuthInputDataCustom.getAddDataField47());
		}

		if (preAuthInputDataCustom.getAddDataField48() != null) {
			messageToSend.addStringFieldValue("field48AddData", preAuthInputDataCustom.getAddDataField48());
		}

		if (preAuthInputDataCustom.getPan() != null) {
			if (!preAuthInputDataCustom.getPan().isEmpty())
				messageToSend.addStringFieldValue("pan_last4digits",preAuthInputDataCustom.getPan());
		}

		if (preAuthInputDataCustom.getAiic() != null) {
			if (!preAuthInputDataCustom.getAiic().isEmpty())
				messageToSend.addStringFieldValue("aiic",preAuthInputDataCustom.getAiic());
		}

		if (preAuthInputDataCustom.getServiceId() != null) {
			if (!preAuthInputDataCustom.getServiceId().isEmpty())
				messageToSend.addStringFieldValue("service_id",preAuthInputDataCustom.getServiceId());
		}
		sendMessageToPos();
	}

	
	private void sendPrepareSoftwareUpdateRequestToPos(long updateFileSize,
			String msgToShow, long updateOptions, TmsHost tmsHost) {
		logger.logDebug("Access Method Log: "
				+ " sendPrepareSoftwareUpdateRequestToPos( " + updateFileSize
				+ ", {" + msgToShow + "}, " + updateOptions + "}, tmsHost )");

		messageToSend = new PaxMessage();
		
		// Stored before sending so that the 8013 handler, which runs later on the receiving
		// thread, knows whether to skip the block download.
		swUpdateOptions = updateOptions;

		addHeaderDataToMessageToSend(19);

		messageToSend.addStringFieldValue("userId", userID);
		messageToSend.addStringFieldValue("msgToShow", msgToShow);
		messageToSend.addLongFieldValue("updateOptions", updateOptions, 10);
		logger.logDebug("updateOptions  ==  " + updateOptions);
		
		// Bits 28 and 29 (0x30000000) add the TMS host's address, port and connection options
		// instead of updateFileSize. tmsConnOpt 0x4000 also adds the TLS certificate id, while
		// 0x8000 adds nothing further. Bit 30 alone falls to the else branch and sends the file
		// size.
		if ((updateOptions & 0x30000000L) != 0) {
			logger.logDebug("Remote TMS Sw Update requested");
			messageToSend
					.addStringFieldValue("tmsIpAddress", tmsHost.getTmsIpAddress());
			messageToSend.addIntegerFieldValue("tmsIpPort", tmsHost.getTmsIpPort(),
					10);

			int tmsConnOpt = tmsHost.getTmsConnOpt();

			logger.logDebug("tmsConnOpt  ==  " + tmsConnOpt);

			messageToSend.addIntegerFieldValue("tmsConnOpt", tmsConnOpt, 10);

			if ((tmsConnOpt & 0x4000) != 0) {
				logger.logDebug("Remote TMS Sw Update on TCP/IP + SSL protocol");

				messageToSend.addIntegerFieldValue("tmsTlsCert",
						tmsHost.getTmsTlsCert(), 10);
			} else if ((tmsConnOpt & 0x8000) != 0) {
				logger.logDebug("Remote TMS Sw Update on TCP/IP protocol");
			} else {
				logger.logDebug("tmsConnOpt value on UNDEFINED value [" + tmsConnOpt + "]");
			}
		} else {
			logger.logDebug("Remote TMS Sw Update NOT requested");
			messageToSend.addIntegerFieldValue("updateFileSize",
					(int) updateFileSize, 10);
		}

		sendMessageToPos();
	}

	final void sendPrimoDllRequestToPos(
			String terminalIdNum,
			BankHost bankHost,
			String paxXMLprofileFilePath,
			String apnFlagForTID,
			DllType dllDownloadOperationType) {
		messageToSend = new PaxMessage();

		addHeaderDataToMessageToSend(3);

		messageToSend.addStringFieldValue("userId", userID);
		messageToSend.addStringFieldValue("terminalId", terminalIdNum);
		// DELETE_TID and TOTAL_RESET send only userId, terminalId and dllType. Every other type
		// adds the bank host fields below.
		if ((dllDownloadOperationType != DllType.DELETE_TID)
				&& (dllDownloadOperationType != DllType.TOTAL_RESET)) {
			messageToSend.addStringFieldValue("gtId", bankHost.getGtId());

			int gtIndex = bankHost.getGtIndex();
			logger.logDebug("bankHost.getGtIndex()  -->  " + gtIndex);
			// gtIndex is sent one higher than the host's value, so index 0 goes out as 1.
			messageToSend.addIntegerFieldValue("gtIndex", gtIndex+1, 10);
			
			
			messageToSend.addStringFieldValue("hostIpAddress",
					bankHost.getIpAddress());
			messageToSend.addIntegerFieldValue("hostIpPort",
					bankHost.getTcpPort(), 10);

			int tlsCertificateId = bankHost.getTlsCertificateId();
			logger.logDebug("bankHost.getTlsCertificateId()  -->  "
					+ tlsCertificateId);
			// A negative certificate id leaves the tlsCertificateId field out of the message.
			if (bankHost.getTlsCertificateId() >= 0) {
				messageToSend.addIntegerFieldValue("tlsCertificateId",
						bankHost.getTlsCertificateId(), 10);
			}

			if (bankHost.getPersonalizationId() != null) {
				// personalizationId is sent only when it is exactly three characters long.
				if (bankHost.getPersonalizationId().length() == 3) {
					messageToSend.addStringFieldValue("personalizationId",
							bankHost.getPersonalizationId());
				}
			}

			// IP_HEADER transport sends '00000100', NONE sends '00000200', and any other transport
			// '00000000'. Below, SSL picks '050609' over '050509', and ignoring the connection
			// parameters picks '00000211' over '00000600'.
			String parametriRete = "00000000"; // Mapping network
			// parameters
			if (bankHost.getTransportProtocol() == HostTransportProtocol.HOST_TRANSPORT_PROTOCOL_IP_HEADER) {
				parametriRete = "00000100";
			} else if (bankHost.getTransportProtocol() == HostTransportProtocol.HOST_TRANSPORT_PROTOCOL_NONE) {
				parametriRete = "00000200";
			} else {
				parametriRete = "00000000"; // Mapping network parameters
			}
			messageToSend.addStringFieldValue("parametriRete", parametriRete);

			String connessionType = "050509";
			if (bankHost.getConnectionType() == HostConnectionType.HOST_CONNECTION_TYPE_SSL) {
				connessionType = "050609";
			}
			messageToSend.addStringFieldValue("tipoConnessione", connessionType);

			messageToSend.addStringFieldValue("flagsTid", apnFlagForTID);

			messageToSend.addStringFieldValue("apnName", "");

			String bitmapPersonalizzazione2 = "00000600";
			if (bankHost.isIgnoreConnectionParameters()) {
				bitmapPersonalizzazione2 = "00000211";
			}
			messageToSend.addStringFieldValue("bitmapPersonalizzazione2",
					bitmapPersonalizzazione2);
		}

		messageToSend.addStringFieldValue("dllType",
				dllDownloadOperationType.getValue());

		sendMessageToPos();
	}

	/**
	 * Logs the serialized bytes in hex before sending. Nothing is sent while myStream is null.
	 */
	private void sendRawMessageToPos(byte[] rawMessageByteArray) {
		logger
		.logDebug("Access Method Log: sendRawMessageToPos( rawMessageByteArray )");
		logByteArray(rawMessageByteArray, "message to pos");
		if (myStream != null)
			myStream.send(rawMessageByteArray);
	}

	/**
	 * Type 31 is 1F in hexadecimal, answered by 801F. The optypeBitmap value comes from reboot's
	 * terminalId argument.
	 */
	final void sendRebootRequestToPos(String optypeBitmap) {
		messageToSend = new PaxMessage();

		addHeaderDataToMessageToSend(31);

		messageToSend.addStringFieldValue("userId", userID);
		messageToSend.addStringFieldValue("optypeBitmap", optypeBitmap);

		sendMessageToPos();
	}

	/**
	 * 32780 is 800C in hexadecimal, the reply to incoming message C. An empty read sends an empty
	 * receivedData buffer.
	 */
	private void sendReceiveDataResultToPos(int result, byte[] dataPacketByteArray) {
		messageToSend = new PaxMessage();

		addHeaderDataToMessageToSend(32780);

		String formattedResultString = formatResultString(result);
		messageToSend.addStringFieldValue("result", formattedResultString);

		Buffer dataPacketBuffer = new Buffer(dataPacketByteArray);
		messageToSend.addBinaryFieldValue("receivedData", dataPacketBuffer);

		sendMessageToPos();

	}

	final void sendRefundRequestToPos(String terminalId, int amount, String transactionId) {
		messageToSend = new PaxMessage();

		addHeaderDataToMessageToSend(41);

		messageToSend.addStringFieldValue("terminalId", terminalId);
		messageToSend.addStringFieldValue("userId", userID);
		messageToSend.addStringFieldValue("transactionId", transactionId);

		messageToSend.addIntegerFieldValue("amount", amount, 10);

		// Refunds always send the literal '978' as currency, with no way for the caller to choose
		// another.
		messageToSend.addStringFieldValue("currency", "978");

		sendMessageToPos();
	}

	/**
	 * Type 27 is 1B in hexadecimal, answered by 801B, which onDataReceived signals through its own
	 * branch.
	 */
	final void sendReversalInfoRequestToPos(String terminalIdNum) {
		messageToSend = new PaxMessage();

		addHeaderDataToMessageToSend(27);

		messageToSend.addStringFieldValue("userId", userID);
		messageToSend.addStringFieldValue("terminalId", terminalIdNum);

		sendMessageToPos();
	}


    final void sendReverseRequestToPos(int lastPaxMposResult, String transactionID, RetroactiveReversalInputData retroactiveReversalInputData, String retroDataField47,String retroDataField48)
    {

        logger.logDebug("sendReverseRequestToPos (" + lastPaxMposResult + ", {"+transactionID+"}, retroactiveReversalInputData)");


        logger.logDebug("reverseOpOptions  ");

        this.messageToSend = new PaxMessage();



        this.addHeaderDataToMessageToSend(7);

        if (this.userID != null)                       this.messageToSend.addStringFieldValue("userId", this.userID);


        logger.logDebug("bufferedTerminalIds[0]  == "+ this.bufferedTerminalIds[0]);


        if (this.bufferedTerminalIds[0] != null) { this.messageToSend.addStringFieldValue("terminalId", this.bufferedTerminalIds[0]);}


        if (transactionID != null)                     this.messageToSend.addStringFieldValue("transactionId", transactionID);


        logger.logDebug("sendReverseRequestToPos  == " + lastPaxMposResult);


        // Code 2 reads retroactiveReversalInputData, so that object must not be null in this case.
        // It sends reversalType 2 with the pre-auth code when one is given and non-empty,
        // reversalType 1 when the code is null, and neither when it is empty. The other
        // retroactive fields follow when non-null.
        if (lastPaxMposResult ==2)
        {

            if (retroactiveReversalInputData.getPreauth_code() != null) {
                if (!retroactiveReversalInputData.getPreauth_code().isEmpty()) {
                    this.messageToSend.addIntegerFieldValue("reversalType", 2, 10);

                    this.messageToSend.addStringFieldValue("retroactive_reversal_preauth_code", retroactiveReversalInputData.getPreauth_code());
                }



            } else {
                this.messageToSend.addIntegerFieldValue("reversalType", 1, 10);
            }


            if (retroactiveReversalInputData.getPan_abi() != null)                            this.messageToSend.addStringFieldValue("retroactive_reversal_pan_abi", retroactiveReversalInputData.getPan_abi());
            if (retroactiveReversalInputData.getAiic() != null)                               this.messageToSend.addStringFieldValue("retroactive_reversal_aiic", retroactiveReversalInputData.getAiic());
            if (retroactiveReversalInputData.getOp_amount() != null)                          this.messageToSend.addStringFieldValue("retroactive_reversal_amount", retroactiveReversalInputData.getOp_amount());
            if (retroactiveReversalInputData.getOp_stan() != null)                            this.messageToSend.addStringFieldValue("retroactive_reversal_stan", retroactiveReversalInputData.getOp_stan());
            if (retroactiveReversalInputData.getOp_authorization_code() != null)              this.messageToSend.addStringFieldValue("retroactive_reversal_aut", retroactiveReversalInputData.getOp_authorization_code());
            if (retroactiveReversalInputData.getOp_date() != null)  this.messageToSend.addStringFieldValue("retroactive_reversal_date", retroactiveReversalInputData.getOp_date());
            if (retroactiveReversalInputData.getOp_time() != null) { this.messageToSend.addStringFieldValue("retroactive_reversal_time", retroactiveReversalInputData.getOp_time());}

        }

        // Codes 3 and 4 add tag9F8656_data with 0 and 1 respectively. The deprecated overload of
        // reversePayment passes 1, which adds no code-specific field.
        if (lastPaxMposResult == 3)
        {
        this.messageToSend.addIntegerFieldValue("tag9F8656_data", 0, 10);

        }
        if (lastPaxMposResult == 4)
        {
        this.messageToSend.addIntegerFieldValue("tag9F8656_data", 1, 10);
        }

        if (retroDataField47 != null) { if (!retroDataField47.isEmpty()) { this.messageToSend.addStringFieldValue("retroactive_addDataField47", retroDataField47 );  } }
        if (retroDataField48 != null) { if (!retroDataField48.isEmpty()) {  this.messageToSend.addStringFieldValue("retroactive_addDataField48", retroDataField48 );    }}





        this.sendMessageToPos();
    }

    /**
     * 32779 is 800B in hexadecimal, the reply to incoming message B.
     */
    private void sendSendDataResultToPos(int paxMposResult)
    {
        this.messageToSend = new PaxMessage();

        this.addHeaderDataToMessageToSend(32779);

        this.messageToSend.addStringFieldValue("result", formatResultString(paxMposResult));

        this.sendMessageToPos();
    }

    final void sendSendFileToTerminalRequestToPos(FileSendRequest fileSendRequest)
    {
        logger.logInfo("sendSendFileToTerminalRequestToPos(...)");

        this.messageToSend = new PaxMessage();

        this.addHeaderDataToMessageToSend(51);

        this.messageToSend.addStringFieldValue("userId", this.userID);
        this.messageToSend.addStringFieldValue("fileName", fileSendRequest.getFileName());
        this.messageToSend.addIntegerFieldValue("fileType", fileSendRequest.getFileType().getValue(), 16);
        this.messageToSend.addIntegerFieldValue("fileSize", fileSendRequest.getFileSize(), 10);
        if ( fileSendRequest.getFileOwner() != null && fileSendRequest.getFileOwner().length() > 0 )
            this.messageToSend.addStringFieldValue("fileOwner", fileSendRequest.getFileOwner());
        this.messageToSend.addIntegerFieldValue("fastMode", fileSendRequest.isFastMode() ? 1 : 0, 10);

        // When getNextPacket returns null nothing is sent. The caller's acknowledge wait then runs
        // through its three attempts and ends the download with an error.
        FileSendRequestPacket packet = fileSendRequest.getNextPacket();
        if ( packet == null )
            return;

        this.messageToSend.addIntegerFieldValue("fileOffset", packet.getOffset(), 10);
        this.messageToSend.addBinaryFieldValue("fileData", packet.getData());
        this.messageToSend.addIntegerFieldValue("lastPacket", packet.isLast() ? 1 : 0, 10);

        this.sendMessageToPos();
    }

    /**
     * Menu identifiers come from the four menu methods: 1 for the POS menu, 2 for cashier, 3 for
     * merchant and 4 for service. All of them await 8009.
     */
    private void sendStartMenuRequestToPos(String menuIdentifier)
    {
        this.messageToSend = new PaxMessage();

        this.addHeaderDataToMessageToSend(9);

        this.messageToSend.addStringFieldValue("userId", this.userID);
        this.messageToSend.addStringFieldValue("menuIdentifier", menuIdentifier);

        this.sendMessageToPos();
    }

    /**
     * Type 21 is 15 in hexadecimal, answered by 8015, whose handler ends the update or the image
     * show.
     */
    private void sendStartSoftwareUpdateRequestToPos()
    {

        logger.logDebug("Access Method Log: sendStartSoftwareUpdateRequestToPos()");

        this.messageToSend = new PaxMessage();

        this.addHeaderDataToMessageToSend(21);

        this.messageToSend.addStringFieldValue("userId", this.userID);

        this.sendMessageToPos();
    }

    /*
     * Asks the POS to reset the totals.
     */
    final void sendTotalResetRequestToPos(String transactionId)
    {
        // Type 53 is 35 in hexadecimal, answered by 8035. totalReset passes its pin argument as
        // transactionId.
        this.messageToSend = new PaxMessage();

        this.addHeaderDataToMessageToSend(53);

        this.messageToSend.addStringFieldValue("userId", this.userID);
        this.messageToSend.addStringFieldValue("transactionId", transactionId);

        this.sendMessageToPos();
    }

    /*
     * Requests the totals from the POS.
     */
    final void sendTotalsRequestToPos(String terminalID, int totalsIDType)
    {
        this.messageToSend = new PaxMessage();

        this.addHeaderDataToMessageToSend(17);

        // A null terminalID falls back to slot 0 of bufferedTerminalIds, which is an empty string
        // until an end-session message fills it.
        if ( terminalID == null )
        {
            terminalID = this.bufferedTerminalIds[0];
        }

        this.messageToSend.addStringFieldValue("terminalId", terminalID);
        this.messageToSend.addStringFieldValue("userId", this.userID);
        this.messageToSend.addIntegerFieldValue("optype", totalsIDType, 10);

        this.sendMessageToPos();
    }

    /**
     * Set the status-smart value for the gt status code.
     * The status-smart value means it will set the value iff the status stored is included
     * inside the {@code isOneOf} array parameter, it will not otherwise modify the status.
     * Returns true if the value has been set, false if nothing has changed.
     *
     * @param gtId the configured gt id for which we're setting the status code
     * @param gtState the state for the gt id
     * @param isOneOf the statuses included which will permit changing the status with the new value
     * @return true if gtState belongs to isOneOf list of states and has been set, false otherwise
     */
    private boolean setBufferedGtStatusCode(int gtId, PosStatusCode gtState, PosStatusCode[] isOneOf)
    {
        // isOneOf is matched against the POS-level code in checkPosStatusCondition, not against
        // this slot's code. Every shown call passes null, which lets the write through.
        boolean result = false;
        this.bufferedGtStatusCodeLock.lock();
        if ( this.checkPosStatusCondition(isOneOf) )
        {
            this.bufferedGtStatusCodes[ gtId ] = gtState;
            result = true;
        }
        try {
            this.bufferedGtStatusCodeLock.unlock();
        } catch ( Exception e ) {
            e.printStackTrace();
            ExceptionLogger.logException(e, new StringBuilder("setBufferedGtStatusCode - error on bufferedGtStatusCodeLock.unlock(): "), logger);
        }

        return result;
    }

    /**
     * Set the status-smart value for the pos status code.
     * The status-smart value means it will set the value iff the status stored is included
     * inside the {@code isOneOf} array parameter, it will not otherwise modify the status.
     * Returns true if the value has been set, false if nothing has changed.
     *
     * @param posState the state for the pos
     * @param isOneOf the statuses included which will permit changing the status with the new value
     * @return true if posState belongs to isOneOf list of states and has been set, false otherwise
     */
    private boolean setBufferedPosStatusCode(PosStatusCode posState, PosStatusCode[] isOneOf)
    {
        logger.logInfo(">>>  setBufferedPosStatusCode ( ... )");


        // Passing null sets the status unconditionally. startAutomaticOperation is the one shown
        // caller that passes a list, OPERATIVE, which makes its switch to OPERATION_IN_PROGRESS
        // conditional.
        boolean result = false;
        if ( this.bufferedPosStatusCodeLock != null )

            this.bufferedPosStatusCodeLock.lock();
        if ( this.checkPosStatusCondition(isOneOf) )
        {

            this.bufferedPosStatusCode = posState;
            result = true;
        }

        if ( this.bufferedPosStatusCodeLock != null )
        if ( this.bufferedPosStatusCodeLock.isHeldByCurrentThread() )
        {
            try {
                this.bufferedPosStatusCodeLock.unlock();
            } catch ( Exception e ) {
                e.printStackTrace();
                ExceptionLogger.logException(e, new StringBuilder("setBufferedPosStatusCode - error on bufferedPosStatusCodeLock.unlock(): "), logger);
            }
        }

        return result;
    }

    /**
     * Set the buffered TID abilitation code.
     * @param bufferedTIDIndex the configured terminal id index for which we're setting the abilitation code
     * @param bufferedAbilitationCode the abilitation code for the configured TID indexed by the first param.
     */
    private void setBufferedTIDAbilitationCode(int bufferedTIDIndex, long bufferedAbilitationCode)
    {
        // bufferedTIDIndex must be 0 to 4, the five slots refreshed from each end-session message.
        this.bufferedTIDAbilitationCodeLock.lock();
        this.bufferedTIDAbilitationCodes[ bufferedTIDIndex ] = bufferedAbilitationCode;
        try {
            this.bufferedTIDAbilitationCodeLock.unlock();
        } catch ( Exception e ) {
            e.printStackTrace();
            ExceptionLogger.logException(e, new StringBuilder("setBufferedTIDAbilitationCode - error on bufferedTIDAbilitationCodeLock.unlock(): "), logger);
        }
    }


    /*
     * Marks an operation as in progress and answers the automatic operation message of the POS.
     */
    private void startAutomaticOperation()
    {
        // The reply's result is '00000000' when the status moved from OPERATIVE to
        // OPERATION_IN_PROGRESS, and '00000001' when the POS was in any other state, which is left
        // unchanged. 32790 is 8016 in hexadecimal, the answer to incoming type 16.
        boolean isOperative = setBufferedPosStatusCode(PosStatusCode.POS_STATUS_OPERATION_IN_PROGRESS, new PosStatusCode[]{PosStatusCode.POS_STATUS_OPERATIVE});

        this.messageToSend = new PaxMessage();

        this.addHeaderDataToMessageToSend( 32790 );

        this.messageToSend.addStringFieldValue("userId", this.userID);
        this.messageToSend.addStringFieldValue("result", formatResultString(isOperative ? 0 : 1));

        this.sendMessageToPos();
    }

    private void unlockEndSessionLock(String invocationCtx)
    {
        // Unlocks only when the calling thread holds the lock, so the timeout and busy blocks can
        // call it even though they never waited for message 17.
        if ( this.endSessionLock != null )
        if ( this.endSessionLock.isHeldByCurrentThread() )
        {
            try {
                this.endSessionLock.unlock();
            } catch ( Exception e ) {
                e.printStackTrace();
                ExceptionLogger.logException(e, new StringBuilder().append(invocationCtx).append(" - timeout - error on endSessionLock.unlock(): "), logger);
            }
        }
    }


    private void waitForEndSession(String invocationCtx)
    {
        // Takes endSessionLock unless this thread already holds it, then waits at most 10 seconds
        // for message 17. A timeout is only logged, and the lock is held on return until
        // unlockEndSessionLock. Response blocks call this while performOperation holds
        // operationCompletedLock; the 17 handler does not need that lock, so it can still signal.
        endSessionLockSingleLock();
        try {
            if ( !this.endSessionCondition.await ( 10, TimeUnit.SECONDS ) )
            {
                logger.logError( invocationCtx + "timeout waiting end session message 0017" );
            }
        } catch ( Exception e ) {
            e.printStackTrace();
            ExceptionLogger.logException(e, new StringBuilder().append(invocationCtx).append(" - error waiting for end session message 0017: "), logger);
        }
    }

    @Override
    public void cancelTransaction()
	{
		// Sends the cancel request directly, without acknowledge handling. The waiting operation
		// ends through its own reply or its timeout.
		this.sendCancelTransactionRequestToPos();
	}

    /*
     * Perform a card interaction operation.
     * This method executes the operation request and wait for POS answer.
     */
    @Override
    public CardInteractionResult cardInteraction(CardInteractionRequest cardInteractionRequest)
    {
    	 // Passes skipStatusCheck true, so it runs in any POS status and leaves the status
    	 // unchanged. A timeout yields RESULT_POS_COMMUNICATION_ERROR. The RESULT_POS_BUSY block
    	 // is reached only through the status check, which this call skips.
    	 this.performOperation("cardInteraction",
                                  "8022",
                                  CardInteractionOperation.create ( new CardInteractionOperation(this), cardInteractionRequest ),()-> {

                                     int paxMposResult = operationResponseMessage.getIntegerFieldValue("resultCode",10);
                                       CardInteractionResultCode resultCode = remapPaxMposCardInteractionResult(paxMposResult);

                                       logger.logInfo("received NEW CODE message with paxMposResult=" + paxMposResult + " remapped into resultCode=" + resultCode);

                                       cardInteractionResult = buildCardInteractionResult( resultCode );
                                   },()->
                                   {
                                       cardInteractionResult = buildNullCardInteractionResult ( CardInteractionResultCode.RESULT_POS_COMMUNICATION_ERROR );
                                   },
                                       ()-> /* failedLock */
                                    {
                                        cardInteractionResult = buildNullCardInteractionResult ( CardInteractionResultCode.RESULT_POS_BUSY );
                                    },
                                   300,false,true);

         return this.cardInteractionResult;
    }

    /**
     * Closes the transport without changing the POS status; disconnectPos sets DISCONNECTED before
     * calling this.
     */
    public void close()
	{
        if ( this.myStream != null )
			this.myStream.close();
	}

	/*
     * Perform a close session operation.
     * This method executes the operation request and wait for POS answer.
     */
     @Override
     public CloseSessionResult closeSession()
     {
         // The response block waits for end-session message 17 before clearing
         // serviceOperationInProgress and releasing endSessionLock. The timeout and busy blocks
         // release it without waiting.
         TransactionIdHolder hld=new TransactionIdHolder();
         hld.transactionId = "";
         this.performOperation("pay",
                               "8004",
                               CloseSessionOperation.create(new CloseSessionOperation(this)),()-> {

                        int paxMposResult = operationResponseMessage.getIntegerFieldValue("result",16);
                        TransactionResultCode resultCode = remapPaxMposResult(paxMposResult);

                           closeSessionResult = buildCloseSessionResult(resultCode, hld);
                            waitForEndSession("closeSession");

                           serviceOperationInProgress = false;
                           unlockEndSessionLock("closeSession - response");

                },()->
                {

                    closeSessionResult = buildNullCloseSessionResult( TransactionResultCode.RESULT_POS_COMMUNICATION_ERROR,hld );

                    this.serviceOperationInProgress = false;
                    unlockEndSessionLock("closeSession - timeout");
                },()-> /* failedLock */
                {

                    logger.logInfo("failedLockBlock - run() start");
                    closeSessionResult = buildNullCloseSessionResult( TransactionResultCode.RESULT_POS_BUSY,hld );

                    this.serviceOperationInProgress = false;
                    unlockEndSessionLock("closeSession - failed");
                },
                 300, false);
         logTransactionResult(closeSessionResult);
        return closeSessionResult; // operation response
     }

    /**
     * This method is executed when connection on the device is required.
     */
    @Override
    public boolean connectPos(DeviceIdentifier devID)
    {
        // Only a POS in DISCONNECTED or UNAUTHORIZED may connect. The transport is then chosen
        // from the identifier's type, and open connects and authenticates. On failure the stream
        // is closed. connectionLayerError is reset to SUCCESS first, so getConnectionErrorCode
        // reports only this attempt.
        this.logger.logInfo("connectPos");
        this.connectionLayerError = ConnectionErrorCode.SUCCESS;

        logger.logInfo("getBufferedPosStatusCode()  -->  " + this.getBufferedPosStatusCode());

        // Opening is refused unless the status is DISCONNECTED or UNAUTHORIZED. This check happens
        // before myStream is replaced, so an active stream is kept.
        if ( this.getBufferedPosStatusCode() != PosStatusCode.POS_STATUS_DISCONNECTED )
             if ( this.getBufferedPosStatusCode() != PosStatusCode.POS_STATUS_UNAUTHORIZED )
        {
            logger.logInfo ( "FORCED connectPos return false: because status is already connected: PosStatusCode != POS_STATUS_DISCONNECTED, POS_STATUS_UNAUTHORIZED" );
            return false;
        }

        // The cast requires a PaxD200DeviceIdentifier; any other DeviceIdentifier makes it throw
        // ClassCastException.
        this.deviceIdentifier = (PaxD200DeviceIdentifier) devID;
        switch ( deviceIdentifier.getCommDeviceType() )
		  {
		  	  case TCPIP:
                  this.myStream =  new TcpCom(((PaxD200DeviceIdentifier) devID).getIpAddress(),
                   		  					  ((PaxD200DeviceIdentifier) devID).getIpPort());
                  break;

		  	  case SERIAL:
                  this.myStream = new SerialCom(context, (( (PaxD200DeviceIdentifier) devID ).getDeviceName()));
                  break;

		  	  case USB:
                  this.myStream = new UsbCom(context);
                  break;

              case BLUETOOTH:
                  this.myStream = new Bluetooth(context);

                  // Without a MAC address the Bluetooth transport is given a device name to search
                  // for; with one, it is given the address.
                  if (deviceIdentifier.getMacAddress()==null) {
                      ((Bluetooth) myStream).setDeviceName("MPAY");
                  }
                  else
                  {
                      ((Bluetooth) myStream).setDeviceAddress(deviceIdentifier.getMacAddress());
                  }
                  break;

                  // An unknown type leaves myStream as it was, so open uses the previous stream if
                  // one exists.
                  default:
		  }

        boolean result = this.open();
        logger.logInfo ( "connectPos result == " + result );
        // A failed open closes the stream before returning false.
        if ( !result ) this.close();

    	return result;
    }

    /*
     * 801E
     * Perform a custom card reading operation.
     * This method executes the operation request and wait for POS answer.
     */
    @Override
    public CustomCardReadingResult customCardReading(int msDedciceNmbr,//1
                                                     String msTrack1MinLen,//1
                                                     int msTrack1MaxLen,//1
                                                     int msTrack1ExitDig,//1
                                                     String msTrack1ForcedManualEntry,//1
                                                     int msTrack2MinLen,//1
                                                     int msTrack2MaxLen,//1
                                                     String msTrack2ExitDig,//1
                                                     int msTrack3MinLen,//1
                                                     int msTrack3MaxLen,//1
                                                     String msTrack3ExitDig,//1
                                                     int icDeviceNmbr,//2
                                                     int icCardSlotNmbr,//2
                                                     String icExitType,//2
                                                     int cntLsDevceNmbrIsSimemv,//3
                                                     int cntLsCardSlotNmbrIsSimemv,//3
                                                     String cntLsExitTypeIsSimemv)//3
    {
        TransactionIdHolder hld=new TransactionIdHolder();
        // Arguments reach sendCustomCardReadingRequestToPos by position, through
        // CustomCardReadingOperation.create. For example, msTrack1MinLen becomes id1, icExitType
        // becomes id5 and cntLsExitTypeIsSimemv becomes transactionId.
        this.performOperation("Custom Card Reading",
                "801E",
                CustomCardReadingOperation.create(new CustomCardReadingOperation(this),msDedciceNmbr,//1
                        msTrack1MinLen,//1
                        msTrack1MaxLen,//1
                        msTrack1ExitDig,//1
                        msTrack1ForcedManualEntry,//1
                        msTrack2MinLen,//1
                        msTrack2MaxLen,//1
                        msTrack2ExitDig,//1
                        msTrack3MinLen,//1
                        msTrack3MaxLen,//1
                        msTrack3ExitDig,//1
                        icDeviceNmbr,//2
                        icCardSlotNmbr,//2
                        icExitType,//2
                        cntLsDevceNmbrIsSimemv,//3
                        cntLsCardSlotNmbrIsSimemv,//3
                        cntLsExitTypeIsSimemv),//3
                ()-> {
                    int paxMposResult = operationResponseMessage.getIntegerFieldValue("result",16);
                    TransactionResultCode resultCode = remapPaxMposResult(paxMposResult);

                    logger.logInfo("received 8030 message with paxMposResult=" + paxMposResult + " remapped into resultCode=" + resultCode);

                    customCardReadingResult = buildCustomCardReadingResult(resultCode,hld);

                },()->
                {

                    customCardReadingResult = buildNullCustomCardReadingResult( TransactionResultCode.RESULT_POS_COMMUNICATION_ERROR,hld );
                },()-> /* failedLock */
                {
                    customCardReadingResult = buildNullCustomCardReadingResult( TransactionResultCode.RESULT_POS_BUSY,hld );
                },
                300,false);

        logTransactionResult(customCardReadingResult);
        return customCardReadingResult;
    }

    /*
     * Perform a data acquisition operation.
     * This method executes the operation request and wait for POS answer.
     */
    @Override
    public DataAcquisitionResponse dataAcquisition(DataAcquisitionRequest dataAcquisitionRequest)
    {
        // A timeout maps to RESULT_TIMEOUT and a refusal to RESULT_HARDWARE_ERROR. A reply goes
        // through buildDataAcquisitionResponse, which reads the data, action value, result and
        // format.
        this.performOperation("dataAcquisition",
                                  "8021",
                                  DataAcquisitionOperation.create ( new DataAcquisitionOperation(this), dataAcquisitionRequest ),()-> {

                                      int paxMposResult = operationResponseMessage.getIntegerFieldValue("result",16);
                                      DataAcquisitionResultCode resultCode = remapPaxMposDataAcquisitionResult(paxMposResult);

                                      logger.logInfo("received NEW CODE message with paxMposResult=" + paxMposResult + " remapped into resultCode=" + resultCode);

                                      dataAcquisitionResponse = buildDataAcquisitionResponse ( resultCode );
                                },()->
                                      {
                                          dataAcquisitionResponse = buildNullDataAcquisitionResponse ( DataAcquisitionResultCode.RESULT_TIMEOUT );
                                      },()-> /* failed lock */
                                  {
                                      dataAcquisitionResponse = buildNullDataAcquisitionResponse ( DataAcquisitionResultCode.RESULT_HARDWARE_ERROR );
                                  },
                300,false);

        return this.dataAcquisitionResponse;
    }

    /**
     * This method hold the disconnect from the POS.
     */
    @Override
    public void disconnectPos()
    {
    	    this.logger.logInfo("disconnectPos");

    	    // Bits 31 and up of the running flags mark an asynchronous update. Such an update is
    	    // only paused here, and the end-session handler can resume it after a later
    	    // reconnection.
    	    long softwareUpCode = this.isPosSoftwareUpdateRunning() & ~0x7fffffffL;

    	    if ( softwareUpCode != 0 )
            {
                this.posSoftwareUpdatePaused = true;
            }

        // Setting DISCONNECTED first makes later operations refuse through their busy block, and
        // lets connectPos accept a new connection.
        this.setBufferedPosStatusCode(PosStatusCode.POS_STATUS_DISCONNECTED, null);
        this.close();
    }



    /**
     * Works like the other operations, but its response block waits for end-session message 17 and
     * clears serviceOperationInProgress. The transaction id is kept in the holder for both the
     * full and the placeholder results.
     */
    @Override
    public DllResult dll(final String terminalID, final BankHost bankhost, final String transactionId, final String sourceDir, final DllType dllType) {
        final TransactionIdHolder transactionIdHolder = new TransactionIdHolder(0);
        transactionIdHolder.transactionId = transactionId;

        // Overwrites slot 0 before sending. Placeholder results, and later close session, reversal
        // and totals, then use this terminal until the next end-session message refreshes the
        // slots.
        bufferedTerminalIds[0] = terminalID;

        performOperation("dll",
                "8003",
                DllRequestRunnableFactory.create(new DllRequestRunnableFactory(this), terminalID, bankhost, transactionId, sourceDir, dllType),
                new Runnable() {
                    @Override
                    public void run() {
                        int paxMposResult = operationResponseMessage.getIntegerFieldValue("result", 16);
                        TransactionResultCode resultCode = remapPaxMposResult(paxMposResult);
                        logger.logInfo("received 8003 message with paxMposResult=" + paxMposResult
                                + " remapped into resultCode=" + resultCode);

                        dllResult = buildDllResult(resultCode, transactionIdHolder);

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

        logTransactionResult(dllResult);
        return dllResult;
    }


    /**
     * Records the image outcome and signals imageShowCondition while holding
     * posSoftwareUpdateLock. It is called from the 8014, 8015 and 8020 handlers on the receiving
     * thread.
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
            ExceptionLogger.logException(e, h.a("endPosSoftwareUpdate - error on posSoftwareUpdateLock.unlock(): "), logger);
        }
    }


    /**
     * Acts only while an update is flagged running, so a second call, or one after
     * posSoftwareUpdate has reset the flag, changes nothing. It clears both pause flags and
     * records the code before waking posSoftwareUpdate.
     */
    public void endPosSoftwareUpdate(PosSoftwareUpdateResultCode result) {
        logger.logInfo(h.a("Access Method Log:  endPosSoftwareUpdate( ")
                .append(result != null ? result.name() : "not set")
                .append(" )").toString());
        posSoftwareUpdateLock.lock();

        logger.logInfo(h.a("posSoftwareUpdateRunning  ==  ").append(posSoftwareUpdateRunning).toString());
        if (posSoftwareUpdateRunning != 0) {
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

    /**
     * Example: a stream reporting SUCCESS after an authentication timeout gives
     * CONNECTION_ERROR_AUTHENTICATION_FAILED, the dispatcher's own code. With no stream, or a
     * stream without a code, only an authentication failure is kept, and anything else becomes
     * CONNECTION_ERROR_SERVICE_NOT_FOUND.
     */
    @Override
    public ConnectionErrorCode getConnectionErrorCode() {

        logger.logInfo("getConnectionErrorCode");

        ConnectionErrorCode connectionLayerErrorRet;

        if (myStream == null || myStream.getConnectionErrorCode() == null) {
            logger.logInfo("(myStream.getConnectionErrorCode() == null)");
            if (connectionLayerError.equals(ConnectionErrorCode.CONNECTION_ERROR_AUTHENTICATION_FAILED)) {
                connectionLayerErrorRet = connectionLayerError;
            } else {
                connectionLayerErrorRet = ConnectionErrorCode.CONNECTION_ERROR_SERVICE_NOT_FOUND;
            }
        } else {
            connectionLayerErrorRet = myStream.getConnectionErrorCode();
            logger.logInfo(h.a("connectionLayerErrorRet == ")
                    .append(connectionLayerErrorRet != null ? connectionLayerErrorRet.name() : "not set").toString());

            if (ConnectionErrorCode.SUCCESS.equals(connectionLayerErrorRet)) {
                connectionLayerErrorRet = connectionLayerError;
            }
        }

        logger.logInfo(h.a("connectionLayerErrorRet == ")
                .append(connectionLayerErrorRet != null ? connectionLayerErrorRet.name() : "not set").toString());
        return connectionLayerErrorRet;
    }


    /**
     * Builds one entry for each of the five slots. Each operative slot runs a full totals
     * operation with flag 1 to list its acquirers. That call can block for its acknowledge tries
     * plus up to 300 seconds per slot, and needs a POS that is not already busy.
     */
    @Override
    public ExtendedTidInfoResult getExtendedTIDsInfo() {
        ExtendedTidInfoResult extendedTidInfoResult = new ExtendedTidInfoResult();
        ArrayList<ExtendedTIDInfo> tidInfoList = new ArrayList<ExtendedTIDInfo>();

        for (int index = 0; index < 5; index++) {
            ExtendedTIDInfo tid_i = new ExtendedTIDInfo();

            // TID
            tid_i.setTID(getTerminalId(index));

            // Tid status
            try {
                // Exceptions from the slot accessors are logged and leave that field unset instead
                // of stopping the loop.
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
                    // NUL characters are removed from acquirer names before they are stored.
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
                // Replies of type 8005, 8028, 8029, 8007 and 8003 go to the payment,
                // pre-authorization, refund, reversal and dll builders. Each gets a holder with a
                // null id. Any other type leaves the result null.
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

        // Cleared first, so a timeout, a refusal, or an answer of an unlisted type returns null.
        lastTransactionResult = null;

        // The '*' type accepts whichever message signals first, and the wait is 5 seconds.
        performOperation("lastTransaction",
                "*",
                requestRunnable,
                onResponseRunnable,
                onTimeoutRunnable,
                onFailureRunnable,
                5, false);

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


    /**
     * Returns a new PosStatus on each call, holding the POS-level code read under its lock.
     */
    @Override
    public PosStatus getPosStatus() {
        PosStatus posStatus = new PosStatus();
        posStatus.setPosStatusCode(getBufferedPosStatusCode());
        return posStatus;
    }


    @Override
    public ServiceOperationReceipt getServiceOperationReceipt() {
        logger.logInfo("getServiceOperationReceipt");
        if (!serviceOperationReceiptPresent) {
            logger.logInfo("serviceOperationReceiptPresent == false");
            return null;
        }

        // Lowered before returning, so the same receipt is handed out once. A later call returns
        // null until onDataReceived builds another receipt.
        serviceOperationReceiptPresent = false;
        logger.logDebug("serviceOperationReceiptPresent = false");
        return serviceOperationReceipt;
    }


    @Override
    public StatusMessageResult getStatusMessageResult() {
        return statusMessageResult;
    }


    /**
     * index must be 0 to 4. Unlike getBufferedTIDAbilitationCode, this reads the array without
     * bufferedTIDAbilitationCodeLock.
     */
    @Override
    public long getTIDAbilitation(int index) {
        return bufferedTIDAbilitationCodes[index];
    }


    @Override
    public String getTerminalId() {
        return bufferedTerminalIds[0];
    }


    @Override
    public ImgShowOnPosResult imgShowOnPos(final byte imageArray[], final int xOffset, final int yOffset, final int msTimeoutValue) {
        final TransactionIdHolder transactionIdHolder = new TransactionIdHolder(0);
        transactionIdHolder.transactionId = "";

        // The reply 8020 is handled by its own branch in onDataReceived, which stores it, may
        // start the image blocks, and signals. A refusal or a timeout gives -1 in the result.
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


    /**
     * Resets the counters, parser, buffers, locks and flags of the dispatcher. It must run before
     * connectPos, since the operation, acknowledge, open and end-session locks are created only
     * here.
     */
    @Override
    public void init() {
        logger.logInfo("init");

        messageCounter = 0;
        // messageCounter restarts at 0 for outgoing messages, and -1 means no incoming message has
        // been accepted yet.
        lastReceivedMessageCounter = -1;
        paxMessageBuilder = new PaxMessageBuilder();
        paxMessageParser = new PaxMessageParser();

        endSessionLock = new ReentrantLock();
        endSessionCondition = endSessionLock.newCondition();

        // DISCONNECTED is the state from which connectPos accepts a connection and from which only
        // authentication may run.
        bufferedPosStatusCode = PosStatusCode.POS_STATUS_DISCONNECTED;
        bufferedGtStatusCodes = new PosStatusCode[]
                {
                        PosStatusCode.POS_STATUS_TO_CONFIGURE, PosStatusCode.POS_STATUS_TO_CONFIGURE, PosStatusCode.POS_STATUS_TO_CONFIGURE, PosStatusCode.POS_STATUS_TO_CONFIGURE, PosStatusCode.POS_STATUS_TO_CONFIGURE
                };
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

        // Empty strings, not nulls, so the slot-0 fallbacks in the result builders and the request
        // senders send '' before the first end-session message.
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


    /**
     * Returns the raw running flags; callers mask them, since 0x80000000 widens to
     * 0xFFFFFFFF80000000.
     */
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

        // DISCONNECTED makes every later operation refuse until connectPos and a new end-session
        // message change the status again.
        setBufferedPosStatusCode(PosStatusCode.POS_STATUS_DISCONNECTED, null);

        // If an operation is in progress, unblock the thread that is blocked.
        operationCompletedLock.lock();

        bluetoothConnectionDroppedDuringOperation = true;

        // The int literal 0x80000000 widens to 0xFFFFFFFF80000000L, so this tests only the
        // asynchronous local update. That update is paused and can later resume after a
        // reconnection.
        if ((isPosSoftwareUpdateRunning() & 0x80000000) != 0) {
            if (!isPosSoftwareUpdatePaused()) {
                logger.logInfo("Async posSoftwareUpdate process PAUSED caused by connection drop");
                posSoftwareUpdatePaused = true;
                // Unblock the PosSoftwareUpdate waiting process
                logger.logInfo("posSoftwareUpdateBlockLock.unlock()");
                try {
                    // Releases posSoftwareUpdateBlockLock. If the calling thread does not own it,
                    // unlock throws, and that is only logged.
                    posSoftwareUpdateBlockLock.unlock();
                } catch (Exception e) {
                    e.printStackTrace();
                    ExceptionLogger.logException(e, h.a("onConnectionDropped() - error on posSoftwareUpdateBlockLock.unlock(): "), logger);
                }
            }
        } else {
            logger.logInfo("posSoftwareUpdate process FAILED caused by connection drop");
            // Every other case, including no update running at all, goes through
            // endPosSoftwareUpdate, which does nothing unless an update is flagged running.
            endPosSoftwareUpdate(PosSoftwareUpdateResultCode.POS_SOFTWARE_UPDATE_RESULT_FAILED);
        }

        try {
            // Wakes a waiting performOperation or performDownloadOperation. performOperation then
            // finds the dropped flag set above and ends through its timeout block.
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


    /**
     * Callback to retrieve data received from POS
     */
    @BluetoothDataReceived
    @UsbDataReceived
    @WlanDataReceived
    public void onDataReceived() {
        // Drains the stream, feeds the parser, and handles each complete message in arrival order.
        // A message whose counter equals the last accepted one is dropped without an acknowledge.
        // Every accepted message except types 6 and F is acknowledged before it is handled.
        logger.logInfo("onDataReceived enter");

        if(myStream==null)
            return;

        int dataLen = 0;
        byte[] receivedBytes=null;

        while (true) {
            // Reads until the stream returns an empty array. A message may span several reads, and
            // one read may hold several messages.
            receivedBytes = myStream.read();

            dataLen = receivedBytes.length;
            if (dataLen > 0) {
                logByteArray(receivedBytes, "onDataReceived");
                paxMessageParser.addData(receivedBytes);

                while (paxMessageParser.isMessagePresent()) {
                    logger.logInfo("detected message: start parsing");
                    receivedMessage = paxMessageParser.parse();
                    logReceivedMessageFields();

                    logger.logDebug("lastReceivedMessageCounter  ==" + lastReceivedMessageCounter);
                    logger.logDebug("receivedMessage.getIntegerFieldValue(\"messageCounter\", 16)  -->" + receivedMessage.getIntegerFieldValue("messageCounter", 16));
                    // Only the immediately preceding counter is compared, so a message repeating
                    // an older counter is accepted.
                    if (lastReceivedMessageCounter != receivedMessage.getIntegerFieldValue("messageCounter", 16)) {
                        lastReceivedMessageCounter = receivedMessage.getIntegerFieldValue("messageCounter", 16);

                        String messageType = receivedMessage.getStringFieldValue("messageType");
                        logger.logDebug("received message: messageType=" + messageType);

                        if (!messageType.equals("6")
                                && !messageType.equals("F")) {
                            sendAckToPos();
                        }

                        if (messageType.equals("6")) {
                            logger.logDebug("waiting for requestAcknowledgedLock in onDataReceived");
                            // Taking requestAcknowledgedLock here waits until the sending thread
                            // is inside await, so the signal reaches it.
                            requestAcknowledgedLock.lock();

                            try {
                                requestAcknowledgedCondition.signal();
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                logger.logError("onDataReceived(6) error on requestAcknowledgedCondition: " + e.getMessage());
                            }

                            try {
                                requestAcknowledgedLock.unlock();
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                logger.logError("onDataReceived(6) - error on requestAcknowledgedCondition.unlock(): " + e.getMessage());
                            }

                            logger.logDebug("released requestAcknowledgedLock in onDataReceived");
                        }
                        else if (messageType.equals("A")) {
                            // The result of manageConnectionRequest only affects the log; the
                            // reply to the terminal was already sent inside it.
                            if(manageConnectionRequest()) {
                                logger.logInfo("DataReceived: after connection");
                            }
                        }
                        else if (messageType.equals("C")) {
                            manageReceiveDataRequest();
                        }
                        else if (messageType.equals("B")) {
                            manageSendDataRequest();
                        }
                        else if (messageType.equals("D")) {
                            manageDisconnectRequest();
                            logger.logInfo("DataReceived: after disconnection");
                        }
                        else if (messageType.equals("17")) {
                            endSessionLockSingleLock();
                            logger.logInfo("received end session message");
                            // Runs with endSessionLock held, so the refreshed statuses and TID
                            // list are in place before the waiting operation thread wakes.
                            refreshStatusFromEndSessionMessage();

                            try {
                                endSessionCondition.signal();
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                logger.logError("onDataReceived(17) - error on endSessionCondition.signal(): " + e.getMessage());
                            }

                            logger.logInfo("endSessionLock.unlock()");
                            unlockEndSessionLock("onDataReceived(17)");

                            logger.logInfo("getPosStatus().getPosStatusCode()  -->  " + ((getPosStatus()==null) ? "not set" : ((getPosStatus().getPosStatusCode()==null) ? "not set" : getPosStatus().getPosStatusCode().name())));

                            // Resumes a paused asynchronous update only when the refreshed status
                            // is OPERATIVE, TO_CONFIGURE or TO_RECOVER. The update must have been
                            // paused by an operation or a drop, not by the user.
                            if (getPosStatus().getPosStatusCode() == PosStatusCode.POS_STATUS_OPERATIVE
                                    || getPosStatus().getPosStatusCode() == PosStatusCode.POS_STATUS_TO_CONFIGURE
                                    || getPosStatus().getPosStatusCode() == PosStatusCode.POS_STATUS_TO_RECOVER) {
                                logger.logInfo("posSoftwareUpdateRunning  ==  " + posSoftwareUpdateRunning);
                                logger.logInfo("posSoftwareUpdatePaused  ==  " + posSoftwareUpdatePaused);
                                logger.logInfo("posSoftwareUpdatePausedByUser  ==  " + posSoftwareUpdatePausedByUser);

                                if ((posSoftwareUpdateRunning & 0xffffffff80000000L) != 0) {
                                    if (posSoftwareUpdatePaused && !posSoftwareUpdatePausedByUser) {
                                        logger.logInfo("Async posSoftwareUpdate proces resumed automatically after 0017");

                                        posSoftwareUpdatePaused = false;

                                        logger.logInfo("posSoftwareUpdateBlockLock.lock()");
                                        posSoftwareUpdateBlockLock.lock();

                                        sendNextUpdateKitFileDataBlock();
                                    }
                                }
                            }
                        }
                        else if (messageType.equals("16")) {
                            // Type 16 asks the POS to start an operation of its own;
                            // startAutomaticOperation answers with 32790.
                            logger.logInfo("received automatic operation message");

                            startAutomaticOperation();
                        }
                        else if (messageType.equals("8013")) {
                            logger.logInfo("8013");

                            // Positive 8013 replies reset bImgShowOnPos, so later 8014 and 8015
                            // replies belong to the software update. A negative reply ends the
                            // update as failed.
                            int result = receivedMessage.getIntegerFieldValue("result", 16);

                            if (result == 0) {

                                logger.logInfo("swUpdateOptions  ==  " + swUpdateOptions);

                                bImgShowOnPos = false;
                                // Bits 28 to 30 (0x70000000) mean no kit blocks are sent from
                                // here, so the start request, type 21, follows at once. Otherwise
                                // the first block goes out unless the update is paused.
                                if ((swUpdateOptions & 0x70000000L) != 0) {
                                    if ((swUpdateOptions & 0x40000000L) != 0) {
                                        logger.logInfo("received positive prepare software update result: allow PDM to perform install procedure on Q20");
                                    } else if ((swUpdateOptions & 0x20000000L) != 0) {
                                        logger.logInfo("received positive prepare software update result: allow to perform Remote Sw Update procedure by TMS via CL-connection");
                                    } else if ((swUpdateOptions & 0x10000000L) != 0) {
                                        logger.logInfo("received positive prepare software update result: allow to perform Remote Sw Update procedure by TMS via POS-wifi-connection");
                                    }

                                    logger.logInfo("case in which the download phase is not performed by CL, and therefore 0015 msg is sent immediately (after 8013)");

                                    sendStartSoftwareUpdateRequestToPos();
                                }
                                else {
                                    logger.logInfo("received positive prepare software update result: starting download of the update kit file");
                                    if (!posSoftwareUpdatePaused) {
                                        logger.logInfo("posSoftwareUpdateBlockLock.lock()");
                                        posSoftwareUpdateBlockLock.lock();

                                        sendNextUpdateKitFileDataBlock();
                                    } else {
                                        logger.logInfo("posSoftwareUpdate process in pause");
                                    }
                                }
                            } else {
                                logger.logError("received negative prepare software update result  -->  " + result);
                                endPosSoftwareUpdate(PosSoftwareUpdateResultCode.POS_SOFTWARE_UPDATE_RESULT_FAILED);
                            }
                        }
                        else if (messageType.equals("8014")) {
                            int result = receivedMessage.getIntegerFieldValue("result", 16);

                            // The block lock taken before the last send is released in the finally
                            // block in every case. When the update is paused but not by the user,
                            // posSoftwareUpdateBlockCondition is also signalled.
                            try {
                                if (posSoftwareUpdatePaused && !posSoftwareUpdatePausedByUser) {
                                    logger.logInfo("posSoftwareUpdateBlockCondition.signal() pre");
                                    try {
                                        posSoftwareUpdateBlockCondition.signal();
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                        logger.logError("onDataReceived(8014) - error on posSoftwareUpdateBlockCondition.signal(): " + e.getMessage());
                                    }
                                    logger.logInfo("posSoftwareUpdateBlockCondition.signal() post");
                                } else {
                                    logger.logInfo("posSoftwareUpdate process not in pause status");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                logger.logInfo("posSoftwareUpdateBlockLock.unlock()");
                                try {
                                    posSoftwareUpdateBlockLock.unlock();
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                    logger.logError("endPosSoftwareUpdate - error on posSoftwareUpdateBlockLock.unlock(): " + e.getMessage());
                                }
                            }

                            // A positive reply to a non-last block sends the next one unless
                            // paused. A positive reply to the last block starts the update, except
                            // for image data, where nothing more is sent.
                            if (result == 0) {
                                if (lastUpdateKitFileDataBlock == 0) {
                                    logger.logInfo("received positive download update file data block result: sending next one");
                                    if (!posSoftwareUpdatePaused) {
                                        logger.logInfo("posSoftwareUpdateBlockLock.lock()");
                                        posSoftwareUpdateBlockLock.lock();

                                        sendNextUpdateKitFileDataBlock();
                                    } else {
                                        logger.logInfo("posSoftwareUpdate process in pause");
                                    }
                                } else {
                                    logger.logInfo("received positive download update file data block result: starting software update on pos");

                                    if (!bImgShowOnPos)
                                        sendStartSoftwareUpdateRequestToPos();
                                }
                            } else {
                                logger.logError("received negative download update file data block result: " + result);

                                // A negative block reply ends whichever transfer is running, the
                                // image show or the software update, as failed.
                                if (bImgShowOnPos) {
                                    endPosImgShow(ImgShowResultCode.POS_IMG_SHOW__RESULT_FAILED);
                                }
                                else {
                                    endPosSoftwareUpdate(PosSoftwareUpdateResultCode.POS_SOFTWARE_UPDATE_RESULT_FAILED);
                                }
                            }
                        }
                        else if (messageType.equals("8015")) {
                            logger.logInfo("(messageType.equals(\"8015\"))");
                            int result = receivedMessage.getIntegerFieldValue("result", 16);
                            logger.logInfo("8015 Result  -->  " + result);

                            if (result == 0) {
                                logger.logInfo("received positive pos software update result: sending notification");
                                if (bImgShowOnPos)
                                    endPosImgShow(ImgShowResultCode.POS_IMG_SHOW_RESULT_PERFORMED);
                                else
                                    endPosSoftwareUpdate(PosSoftwareUpdateResultCode.POS_SOFTWARE_UPDATE_RESULT_PERFORMED);
                            } else {
                                logger.logError("received negative pos software update result: " + result + ": sending notification");
                                if (bImgShowOnPos)
                                    endPosImgShow(ImgShowResultCode.POS_IMG_SHOW__RESULT_FAILED);
                                else
                                    endPosSoftwareUpdate(PosSoftwareUpdateResultCode.POS_SOFTWARE_UPDATE_RESULT_FAILED);
                            }

                            // The final result releases the block lock taken before the last block
                            // was sent.
                            logger.logInfo("posSoftwareUpdateBlockLock.unlock()");
                            try {
                                posSoftwareUpdateBlockLock.unlock();
                            } catch (Exception e) {
                                logger.logError("onDataReceived(8015) - error on posSoftwareUpdateBlockLock.unlock(): " + e.getMessage());
                            }
                        }
                        else if (messageType.equals("8020")) {

                            OperationType serviceOperationType = OperationType.OPERATION_TYPE_DLL;

                            // Handled under operationCompletedLock because imgShowOnPos waits on
                            // operationCompletedCondition for this reply.
                            operationCompletedLock.lock();
                            operationResponseMessage = new PaxMessage(receivedMessage);
                            serviceOperationReceiptPresent = false;

                            int result = receivedMessage.getIntegerFieldValue("result", 16);
                            if (result == 0) {
                                logger.logInfo("received positive prepare software update result: starting download of the update kit file");
                                // Only code action 0 sends the image data; any other code action
                                // just completes the operation. bImgShowOnPos routes the following
                                // 8014 and 8015 replies to endPosImgShow.
                                if ( iCodeAction == 0 ) {
                                    bImgShowOnPos = true;
                                    if (!posSoftwareUpdatePaused) {
                                        sendNextUpdateKitFileDataBlock();
                                    }
                                    else {
                                        logger.logInfo("posSoftwareUpdate process in pause");
                                    }
                                }
                            } else {
                                logger.logError("received negative prepare software update result: " + result);
                                endPosImgShow(ImgShowResultCode.POS_IMG_SHOW__RESULT_FAILED);
                            }

                            try {
                                operationCompletedCondition.signal();
                            } catch (Exception e) {
                                e.printStackTrace();
                                logger.logError("onDataReceived(8020) - error on operationCompletedCondition.signal(): " + e.getMessage());
                            }

                            try {
                                operationCompletedLock.unlock();
                            } catch (Exception e) {
                                e.printStackTrace();
                                logger.logError("onDataReceived(8020) - error on operationCompletedLock.unlock(): " + e.getMessage());
                            }

                        }
                        else if (messageType.equals("31")) {
                            logger.logDebug("messageType received:  0031");

                            statusMessageResult = buildStatusMessageResult();

                            // Status messages are stored in statusMessageResult even without a
                            // listener, and getStatusMessageResult returns the last one.
                            if (listener == null){
                                logger.logDebug("(listener == null)");
                            }
                            else {

                                logger.logDebug("(listener != null)");
                                listener.onMessageReceived(statusMessageResult);
                            }
                        }
                        else if ((messageType.equals("8033"))) {
                            // File-send replies only store the message and signal; they never
                            // build receipts, so performDownloadOperation reads them directly.
                            operationCompletedLock.lock();
                            operationResponseMessage = new PaxMessage(receivedMessage);
                            try {
                                operationCompletedCondition.signal();
                            } catch (Exception e) {
                                e.printStackTrace();
                                logger.logError("onDataReceived(8033) - error on operationCompletedCondition.signal(): " + e.getMessage());
                            }
                            try {
                                operationCompletedLock.unlock();
                            } catch (Exception e) {
                                e.printStackTrace();
                                logger.logError("onDataReceived(8033) - error on operationCompletedLock.unlock(): " + e.getMessage());
                            }

                        }
                        else {

                            // Every other message type lands here. The message is stored as
                            // operationResponseMessage even when nobody is waiting, and the
                            // branches below decide whether it becomes a service receipt and
                            // whether the waiting operation is woken.
                            logger.logDebug("waiting for operationCompletedLock in onDataReceived");
                            operationCompletedLock.lock();
                            logger.logDebug("acquired operationCompletedLock in onDataReceived");

                            operationResponseMessage = new PaxMessage(receivedMessage);

                            logger.logDebug("operationInProgress  ==  " + operationInProgress);
                            logger.logDebug("operationResponseMessage.getIntegerFieldValue(\"receiptNumRows\", 10)  -->  " + operationResponseMessage.getIntegerFieldValue("receiptNumRows", 10));

                            // True when no service operation is flagged and the type is not 8005,
                            // 8007, 8028 or 8029. Only then does a built receipt become the
                            // service receipt.
                            boolean asyncMessageOutsideDLL = !serviceOperationInProgress
                                    && !messageType.equals("8005")
                                    && !messageType.equals("8007")
                                    && !messageType.equals("8028")
                                    && !messageType.equals("8029");

                            // While no operation waits and the reply carries receipt rows, the
                            // type picks the receipt's operation type. 8003 and unlisted types
                            // default to DLL.
                            if (!operationInProgress && (operationResponseMessage.getIntegerFieldValue("receiptNumRows", 10) > 0)) {
                                logger.logInfo("detected asynchronous_1 " + messageType + " message with receipt: build serviceOperationReceipt");
                                OperationType serviceOperationType = OperationType.OPERATION_TYPE_DLL;

                                if (messageType.equals("8003")) {
                                    serviceOperationType = OperationType.OPERATION_TYPE_DLL;
                                } else if (messageType.equals("8004")) {
                                    serviceOperationType = OperationType.OPERATION_TYPE_CLOSESESSION;
                                } else if (messageType.equals("8005")) {
                                    serviceOperationType = OperationType.OPERATION_TYPE_PAYMENT;
                                } else if (messageType.equals("8022")) {
                                    serviceOperationType = OperationType.OPERATION_TYPE_CARDINTERACTION;
                                } else if (messageType.equals("8021")) {
                                    serviceOperationType = OperationType.OPERATION_TYPE_DATA_ACQUISITION;
                                } else if (messageType.equals("8007")) {
                                    serviceOperationType = OperationType.OPERATION_TYPE_REVERSAL;
                                } else if (messageType.equals("8011")) {
                                    serviceOperationType = OperationType.OPERATION_TYPE_TOTALS;
                                } else if (messageType.equals("8012")) {
                                    serviceOperationType = OperationType.OPERATION_TYPE_LOG_UPLOAD;
                                } else if (messageType.equals("8018")) {
                                    serviceOperationType = OperationType.OPERATION_TYPE_NOTIFICATION_ERROR;
                                } else if (messageType.equals("8019")) {
                                    serviceOperationType = OperationType.OPERATION_TYPE_OFFLINE_OPERATIONS;
                                } else if (messageType.equals("801A")) {
                                    serviceOperationType = OperationType.OPERATION_TYPE_CHIP_DATA;
                                } else if (messageType.equals("8028")) {
                                    serviceOperationType = OperationType.OPERATION_TYPE_PREAUTH;
                                } else if (messageType.equals("8029")) {
                                    serviceOperationType = OperationType.OPERATION_TYPE_REFUND;
                                } else if (messageType.equals("8009")) {
                                    serviceOperationType = OperationType.OPERATION_TYPE_SHOW_MENU;
                                } else if (messageType.equals("8035")) {
                                    serviceOperationType = OperationType.OPERATION_TYPE_TOTAL_RESET;
                                }

                                // Built without the space attribute. It is kept only when
                                // asyncMessageOutsideDLL is true, and flagged present only when it
                                // has at least one row.
                                Receipt serviceOperationReceiptReceipt = buildReceipt(false);
                                if (asyncMessageOutsideDLL) {
                                    serviceOperationReceipt = new ServiceOperationReceipt(serviceOperationReceiptReceipt, serviceOperationType);
                                    logger.logDebug("serviceOperationReceipt.getNumReceiptRows()  -->  " + serviceOperationReceipt.getNumReceiptRows());
                                    if (serviceOperationReceipt.getNumReceiptRows() > 0) {
                                        serviceOperationReceiptPresent = true;
                                        logger.logDebug("serviceOperationReceiptPresent = true");
                                    } else {
                                        logger.logDebug("serviceOperationReceipt.getNumReceiptRows() <= 0");
                                    }
                                }
                            }
                            else if (!operationInProgress && (messageType.equals("801E"))) {
                                // 801E and 801F replies outside an operation replace
                                // serviceOperationReceipt but do not flag it present, so
                                // getServiceOperationReceipt still returns null for them.
                                Receipt serviceOperationReceiptReceipt = buildReceipt(false);
                                OperationType serviceOperationType = OperationType.OPERATION_TYPE_CUSTOM_CARD_READING;
                                serviceOperationReceipt = new ServiceOperationReceipt(serviceOperationReceiptReceipt, serviceOperationType);
                                serviceOperationReceiptPresent = false;
                            }
                            else if (!operationInProgress && (messageType.equals("801F"))) {
                                Receipt serviceOperationReceiptReceipt = buildReceipt(false);
                                OperationType serviceOperationType = OperationType.OPERATION_TYPE_REBOOT;
                                serviceOperationReceipt = new ServiceOperationReceipt(serviceOperationReceiptReceipt, serviceOperationType);
                                serviceOperationReceiptPresent = false;
                            } else if (messageType.equals("8027")) {
                                OperationType serviceOperationType = OperationType.OPERATION_TYPE_DLL;

                                try {
                                    operationCompletedCondition.signal();
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                    logger.logError("onDataReceived(8027) - error on operationCompletedCondition.signal(): " + e.getMessage());
                                }
                            } else if (messageType.equals("801B")) {
                                OperationType serviceOperationType = OperationType.OPERATION_TYPE_DLL;

                                try {
                                    operationCompletedCondition.signal();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    logger.logError("onDataReceived(801B) - error on operationCompletedCondition.signal(): " + e.getMessage());
                                }
                            } else {
                                // Reached while an operation waits, or outside one when the reply
                                // has no receipt rows. Unlisted types map to the authentication
                                // operation type.
                                logger.logInfo("detected asynchronous_2 " + messageType + " message with receipt: build serviceOperationReceipt");
                                OperationType serviceOperationType = (messageType.equals("8003")) ? OperationType.OPERATION_TYPE_DLL : (messageType.equals("8004")) ? OperationType.OPERATION_TYPE_CLOSESESSION : (messageType.equals("8005")) ? OperationType.OPERATION_TYPE_PAYMENT : (messageType.equals("8022")) ? OperationType.OPERATION_TYPE_CARDINTERACTION : (messageType.equals("8021")) ? OperationType.OPERATION_TYPE_DATA_ACQUISITION : (messageType.equals("8007")) ? OperationType.OPERATION_TYPE_REVERSAL : (messageType.equals("8011")) ? OperationType.OPERATION_TYPE_TOTALS : (messageType.equals("8012")) ? OperationType.OPERATION_TYPE_LOG_UPLOAD : (messageType.equals("8018")) ? OperationType.OPERATION_TYPE_NOTIFICATION_ERROR : (messageType.equals("8019")) ? OperationType.OPERATION_TYPE_OFFLINE_OPERATIONS : (messageType.equals("801A")) ? OperationType.OPERATION_TYPE_CHIP_DATA : (messageType.equals("8028")) ? OperationType.OPERATION_TYPE_PREAUTH : (messageType.equals("8029")) ? OperationType.OPERATION_TYPE_REFUND : (messageType.equals("8009")) ? OperationType.OPERATION_TYPE_SHOW_MENU : (messageType.equals("8035")) ? OperationType.OPERATION_TYPE_TOTAL_RESET : OperationType.OPERATION_TYPE_AUTHENTICATION;

                                Receipt serviceOperationReceiptReceipt = buildReceipt(false);
                                if (asyncMessageOutsideDLL) {
                                    serviceOperationReceipt = new ServiceOperationReceipt(serviceOperationReceiptReceipt, serviceOperationType);
                                    logger.logDebug("serviceOperationReceipt.getNumReceiptRows()  -->  " + serviceOperationReceipt.getNumReceiptRows());
                                    if (serviceOperationReceipt.getNumReceiptRows() > 0) {
                                        serviceOperationReceiptPresent = true;
                                        logger.logDebug("serviceOperationReceiptPresent = true");
                                    } else {
                                        logger.logDebug("serviceOperationReceipt.getNumReceiptRows() <= 0");
                                    }
                                }

                                // Only these reply types wake the operation thread. Any other type
                                // is stored in operationResponseMessage without waking anyone.
                                if (messageType.equals("8003")
                                        || messageType.equals("800E")
                                        || messageType.equals("8001")
                                        || messageType.equals("8004")
                                        || messageType.equals("8005")
                                        || messageType.equals("8007")
                                        || messageType.equals("8009")
                                        || messageType.equals("8028")
                                        || messageType.equals("8029")
                                        || messageType.equals("801E")
                                        || messageType.equals("8011")
                                        || messageType.equals("801F")
                                        || messageType.equals("8020")
                                        || messageType.equals("8021")
                                        || messageType.equals("8022")
                                        || messageType.equals("8035")
                                ) {
                                    try {
                                        operationCompletedCondition.signal();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        logger.logError("onDataReceived(" + messageType + ") - error on operationCompletedCondition.signal(): " + e.getMessage());
                                    }
                                }
                            }

                            // Released before the optional pause below, so the operation thread
                            // can run its outcome block in the meantime.
                            try {
                                operationCompletedLock.unlock();
                            } catch (Exception e) {
                                e.printStackTrace();
                                logger.logError("async message type " + messageType + " - error on operationCompletedLock.unlock(): " + e.getMessage());
                            }

                            logger.logDebug("released operationCompletedLock in onDataReceived");

                            // When a service receipt was just flagged, the receiving thread pauses
                            // 200 ms before handling the next message.
                            if (serviceOperationReceiptPresent) {
                                try {
                                    logger.logDebug("Thread.sleep(200) - pre");
                                    Thread.sleep(200);
                                    logger.logDebug("Thread.sleep(200) - post");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    logger.logError("error on sleep(200): " + e.getMessage());
                                }
                            }
                        }
                    }
                    else {    // duplicate message
                        // Duplicates are dropped without an acknowledge, and the loop goes on to
                        // the next parsed message.
                        logger.logWarning("lastReceivedMessageCounter == receivedMessage.getIntegerFieldValue(\"messageCounter\", 16)");
                        logger.logWarning("rilevato messaggio duplicato: scartato");
                        continue;
                    }
                }
            } else {
                logger.logInfo("onDataReceived exit");
                return;
            }
        }
    }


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
            // Only an asynchronous local update, bit 31 and up, can be paused. The return is 1
            // when applied and 0 otherwise.
            posSoftwareUpdatePaused = true;
            posSoftwareUpdatePausedByUser = true;
            return 1;
        }

        logger.logDebug("pausePosSoftwareUpdate not applied");

        return 0;
    }

    /**
     * Returns the value last computed by sendNextUpdateKitFileDataBlock, 0 to 100.
     */
    @Override
    public int posSoftwareUpdatePercentage() {
        logger.logDebug("posSoftwareUpdatePercentage()");
        return updatePercentage;
    }

    /**
     * Wraps the arguments in a PaymentInputData and delegates. Cashback, tip and currency are not
     * set here.
     */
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

    /**
     * Wraps the arguments in a PreAuthInputData with op type 0, then converts it to the custom
     * form that the request sender reads.
     */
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
        pa.setOpType(0);
        PreAuthInputDataCustom paCustom = new PreAuthInputDataCustom(pa);
        return preAuthorization(paCustom);
    }

    /**
     * Refuses with distinct codes when the POS is busy, not connected or authorized, or an update
     * is already running. Otherwise it sets the running flag and, for a local update, opens the
     * kit file. It then sends the prepare request and blocks until endPosSoftwareUpdate signals,
     * returning the recorded code.
     */
    @Override
    public PosSoftwareUpdateResult posSoftwareUpdate(String updateKitFileName,
                                                     String requestedKitVersion, long updateOptions, TmsHost tmsHost) {
        logger.logInfo(">>>  posSoftwareUpdate( {" + updateKitFileName + "{, {" + requestedKitVersion + "}, " + updateOptions + ", tmsHost )");

        if (getPosStatus().getPosStatusCode() == PosStatusCode.POS_STATUS_OPERATION_IN_PROGRESS) {
            logger.logInfo("POS_SOFTWARE_UPDATE_RESULT_OP_NOT_EXECUTED_POS_BUSY");
            return buildPosSoftwareUpdateResult(PosSoftwareUpdateResultCode.POS_SOFTWARE_UPDATE_RESULT_OP_NOT_EXECUTED_POS_BUSY);
        }

        if ((getPosStatus().getPosStatusCode() == PosStatusCode.POS_STATUS_DISCONNECTED) ||
                (getPosStatus().getPosStatusCode() == PosStatusCode.POS_STATUS_UNAUTHORIZED)) {
            logger.logInfo("POS_SOFTWARE_UPDATE_RESULT_OP_NOT_ALLOWED");
            return buildPosSoftwareUpdateResult(PosSoftwareUpdateResultCode.POS_SOFTWARE_UPDATE_RESULT_OP_NOT_ALLOWED);
        }

        if (posSoftwareUpdateRunning != 0) {
            logger.logInfo("POS_SOFTWARE_UPDATE_RESULT_SKIPPED");
            return buildPosSoftwareUpdateResult(PosSoftwareUpdateResultCode.POS_SOFTWARE_UPDATE_RESULT_SKIPPED);
        }

        logger.logInfo("updateOpt  ==  " + updateOptions);

        // 0x70000000 is an int literal with bit 31 clear, so this tests only bits 28 to 30; none
        // of them set means a local update.
        if ((updateOptions & 0x70000000) == 0) {
            logger.logInfo("Local (Sync or Async) Sw Update");
            PosStatusCode previousPosStatusCode = getBufferedPosStatusCode();
            // A synchronous update marks the POS busy at once, while an asynchronous one leaves
            // the status so that operations can still run.
            if ((updateOptions & 0xFFFFFFFF80000000L) == 0) {
                logger.logInfo("Local Sync Sw Update");
                posSoftwareUpdateRunning = 1;
                setBufferedPosStatusCode(PosStatusCode.POS_STATUS_OPERATION_IN_PROGRESS, null);
            } else {
                logger.logInfo("Local Async Sw Update");
                posSoftwareUpdateRunning = 0x80000000;
            }

            // For a missing file, File.length returns 0 and the FileInputStream constructor throws
            // FileNotFoundException. The catch then restores the previous status and clears the
            // running flag.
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
                posSoftwareUpdateRunning = 0;
                setBufferedPosStatusCode(previousPosStatusCode, null);

                return buildPosSoftwareUpdateResult(PosSoftwareUpdateResultCode.POS_SOFTWARE_UPDATE_RESULT_FAILED);
            } catch (IOException ex) {
                logger.logError("FileInputStream.available()  -->  " + ex.getMessage());
                ex.printStackTrace();
                updateKitFileInputStream = null;
                posSoftwareUpdateRunning = 0;
                setBufferedPosStatusCode(previousPosStatusCode, null);

                return buildPosSoftwareUpdateResult(PosSoftwareUpdateResultCode.POS_SOFTWARE_UPDATE_RESULT_FAILED);
            }
        } else {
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

        // Locked before sending the prepare request. endPosSoftwareUpdate needs the same lock, so
        // it cannot signal before await has released it.
        posSoftwareUpdateLock.lock();

        // Preset to FAILED so that any path reaching endPosSoftwareUpdate without a positive
        // result reports a failure.
        posSoftwareUpdateResultCode = PosSoftwareUpdateResultCode.POS_SOFTWARE_UPDATE_RESULT_FAILED;

        lastUpdateKitFileDataBlock = 0;
        updatePercentage = 0;

        sendPrepareSoftwareUpdateRequestToPos(updateKitFileLength, requestedKitVersion, updateOptions, tmsHost);
        logger.logInfo("<<< sendPrepareSoftwareUpdateRequestToPos(...)");
        try {
            // No timeout: this waits until endPosSoftwareUpdate signals, from a negative prepare
            // or block reply, the final 8015 reply, or a dropped connection. A drop during an
            // asynchronous update only pauses it, so this keeps waiting.
            posSoftwareUpdateCondition.await();

        } catch (Exception ex) {
            ex.printStackTrace();
            logger.logError("posSoftwareUpdate - error on posSoftwareUpdateCondition.await: " + ex.getMessage());
            return buildPosSoftwareUpdateResult(PosSoftwareUpdateResultCode.POS_SOFTWARE_UPDATE_RESULT_FAILED);

        } finally {
            // Runs on both the normal and the exception path, so a new update can start once this
            // returns.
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

        if (!posSoftwareUpdatePausedByUser) {
            logger.logDebug("resumePosSoftwareUpdate not applied");
            return 0;
        }

        // Only a pause requested through pausePosSoftwareUpdate is undone here. The block lock is
        // taken before sending, as on the other block paths, and the block's reply releases it.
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
        // Update-path callers take posSoftwareUpdateBlockLock first, and the reply to the block
        // releases it. The image path from the 8020 handler calls this without taking it.
        logger.logInfo("sendNextUpdateKitFileDataBlock()");

        // A paused transfer sends nothing. Resuming calls this method again from
        // resumePosSoftwareUpdate or the end-session handler.
        if (posSoftwareUpdatePaused) {
            logger.logInfo("sendNextUpdateKitFileDataBlock():  posSoftwareUpdatePaused!");
            return;
        }

        try {
            // Blocks are read in fixed 9216-byte chunks. A short read (fewer than 9216 bytes), or a
            // full read that leaves nothing available, is taken as the end of the kit, so the
            // stream is closed and the block is flagged as the last one.
            byte[] block = new byte[9216];
            int read = updateKitFileInputStream.read(block);
            if (read < 9216 || updateKitFileInputStream.available() == 0) {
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

            // At end of file read() returns -1, and a read that is not positive sends nothing. A
            // kit whose length is an exact multiple of 9216 is flagged on its last full block.
            if (read > 0) {
                Buffer buffer = new Buffer(Arrays.copyOfRange(block, 0, read));
                logger.logInfo("storageOffset  == " + storageOffset);
                sendDownloadFileDataRequestToPos(buffer, lastUpdateKitFileDataBlock, storageOffset);
                storageOffset += read;
                // Example: after two blocks of a 46080-byte kit, storageOffset is 18432 and the
                // percentage is 18432 * 100 / 46080 = 40. The long multiplication keeps
                // storageOffset * 100 from overflowing an int.
                updatePercentage = (int) (storageOffset * 100L / updateKitFileLength);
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
        // The parameter named bufferedAmount is copied into the field of the same name, which the
        // placeholder results report.
        this.bufferedAmount = bufferedAmount;

        performOperation("refund", "8029",
                RefundRequestBuilder.create(new RefundRequestBuilder(this), terminalId, bufferedAmount,
                        transactionId),
                new Runnable() {
                    @Override
                    public void run() {
                        int paxMposResult = operationResponseMessage.getIntegerFieldValue("result", 16);
                        TransactionResultCode transactionResultCode = remapPaxMposResult(paxMposResult);
                        logger.logInfo("received 8029 message with paxMposResult=" + paxMposResult
                                + " remapped into resultCode=" + transactionResultCode);
                        refundResult = buildRefundResult(transactionResultCode, transactionIdHolder);
                        // Waits for end-session message 17 inside the response block, so the
                        // refreshed status is in place before refund returns.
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
        transactionIdHolder.transactionId = "";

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

    /**
     * The response block waits for end-session message 17. The timeout and busy blocks only
     * release endSessionLock, which unlockEndSessionLock skips when this thread does not hold it.
     */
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
                        // Waits for end-session message 17 after building the result, as payment
                        // and refund do.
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

        // Stored in the field before performDownloadOperation runs, since that method reads its
        // packet state on every pass.
        this.fileSendRequest = fileSendRequest;

        final TransactionIdHolder transactionIdHolder = new TransactionIdHolder();
        transactionIdHolder.transactionId = "";

        // Uses the download loop instead of performOperation, so each packet gets its own
        // acknowledge wait. The 300-second wait applies only after the last packet.
        performDownloadOperation("sendFileToTerminal", "8033",
                SendFileRequestBuilder.create(new SendFileRequestBuilder(this), fileSendRequest),
                new Runnable() {
                    @Override
                    public void run() {
                        logger.logInfo("responseReceivedBlock");
                        int paxMposResult = operationResponseMessage.getIntegerFieldValue("result", 16);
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

        // Delegates with operation code 1 and no retroactive data. The terminalId argument is not
        // passed on, so the request uses slot 0 of bufferedTerminalIds.
        return reversePayment(1, transactionId, null, null, null);
    }

    /**
     * Menu operations expect 8009, and performOperation keeps waiting past each timeout for that
     * type. Such a call returns only when 8009 arrives or the connection drops.
     */
    @Override
    public void showPosCashierMenu() {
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

    /**
     * Menu identifier 1. Like the other menus, it has no timeout ending while the connection stays
     * up.
     */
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
     * Menu identifier 3, with the same 8009 wait as the other menus.
     */
    @Override
    public void showPosMerchantMenu() {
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

    /**
     * Menu identifier 4, with the same 8009 wait as the other menus.
     */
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
        // The pin doubles as the transaction id in both the request and the results built from
        // this holder.
        transactionIdHolder.transactionId = pin;
        performOperation(
                "totalReset",
                "8035",
                TotalResetRequest.create(new TotalResetRequest(this), pin),
                new Runnable() {
                    @Override
                    public void run() {
                        int paxMposResult =
                                operationResponseMessage.getIntegerFieldValue(
                                        "result", 16);
                        TransactionResultCode transactionResultCode =
                                remapPaxMposResult(paxMposResult);
                        logger.logInfo("received 8035 message with paxMposResult=" + paxMposResult
                                + " remapped into resultCode=" + transactionResultCode);
                        totalResetResult =
                                buildTotalResetResult(transactionResultCode, transactionIdHolder);
                        waitForEndSession("totalReset");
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
        logTransactionResult(totalResetResult);
        return totalResetResult;
    }

    /**
     * posTransactionId is sent as the request's terminalId, with slot 0 used when it is null. flag
     * is sent as optype, and getExtendedTIDsInfo passes 1.
     */
    @Override
    public TotalsResult totals(String posTransactionId, int flag) {
        final TransactionIdHolder transactionIdHolder = new TransactionIdHolder();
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

    /**
     * The argument indexes bufferedTerminalIds, so it must be 0 to 4.
     */
    @Override
    public String getTerminalId(int opType) {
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
        // The response block waits for end-session message 17 before releasing endSessionLock, as
        // payment does.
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
        // Core request cycle. The status check comes first. Then, holding operationCompletedLock,
        // the request is sent with acknowledge retries, and the loop waits for the expected reply
        // type. Exactly one of responseBlock, timeoutBlock or failedLockBlock runs before the lock
        // is released. flag is not read in this body.
        logger.logDebug("Access Method Log:  performOperation ( " + operationName + ", ... )");
        // Cleared at the start, so a drop from an earlier operation cannot end this one.
        bluetoothConnectionDroppedDuringOperation = false;
        if (!skipStatusCheck) {
            // DISCONNECTED and UNAUTHORIZED refuse every operation except the one named
            // authentication, which open runs before the first end-session message.
            if (getBufferedPosStatusCode() != PosStatusCode.POS_STATUS_DISCONNECTED
                    && getBufferedPosStatusCode() != PosStatusCode.POS_STATUS_UNAUTHORIZED) {
                // A POS already OPERATION_IN_PROGRESS refuses through failedLockBlock, which the
                // callers use to build RESULT_POS_BUSY results.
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
                    // An asynchronous update running when the operation starts is paused first;
                    // the end-session message after the operation can resume it.
                    posSoftwareUpdatePaused = true;
                    if (!posSoftwareUpdatePausedByUser) {
                        logger.logInfo("posSoftwareUpdateBlockLock.lock()");
                        posSoftwareUpdateBlockLock.lock();
                        try {
                            logger.logInfo("posSoftwareUpdateBlockCondition.await() pre");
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
                // Only an end-session message, a disconnect, a dropped connection,
                // startAutomaticOperation or the software update paths change this status again.
                setBufferedPosStatusCode(PosStatusCode.POS_STATUS_OPERATION_IN_PROGRESS, null);
            } else if (!operationName.equals("authentication")) {
                logger.logError("performOperation (" + operationName
                        + ") not allowed because (POS_STATUS_DISCONNECTED || POS_STATUS_UNAUTHORIZED)");
                failedLockBlock.run();
                return;
            }
        }
        // Held from here until the outcome block has run. onDataReceived can store and signal a
        // reply only while this thread is inside await, so a reply arriving right after the
        // acknowledge is not lost.
        operationCompletedLock.lock();
        operationInProgress = true;
        logger.logInfo("sending " + operationName + " request message waiting for acknowledge");
        if (sendMessageAndWaitForAcknowledge(operationName, sendRequestBlock)) {
            while (true) {
                logger.logDebug("waiting for " + expectedMessageType + " message...");
                boolean signalled;
                try {
                    // Each pass waits afresh for the full timeout, so a wrong message type
                    // restarts the wait.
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
                    // A timeout ends every operation except the menus (8009), which fall through
                    // to the drop and type checks and keep waiting.
                    if (!expectedMessageType.equals("8009")) {
                        timeoutBlock.run();
                        operationInProgress = false;
                        break;
                    }
                }
                // Set by onConnectionDropped for any transport. A drop ends the operation through
                // timeoutBlock, like a timeout.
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
                // '*' accepts any message that signals, which getLastTransactionResult uses.
                if (receivedMessageType.equals(expectedMessageType) || expectedMessageType.equals("*")) {
                    logger.logInfo("received message " + receivedMessageType + " as expected");
                    responseBlock.run();
                    operationInProgress = false;
                    break;
                }
                // A message of another type is only logged, and the loop waits again. For
                // authentication, the connection error is set to authentication failed.
                logger.logError("received " + receivedMessageType + " message instead of " + expectedMessageType);
                if (operationName.equals("authentication")) {
                    connectionLayerError = ConnectionErrorCode.CONNECTION_ERROR_AUTHENTICATION_FAILED;
                }
            }
        } else {
            // No acknowledge after three attempts ends the operation through timeoutBlock without
            // waiting for the reply.
            logger.logError("message not confirmed; doesn't wait for message: " + expectedMessageType);
            if (operationName.equals("authentication")) {
                connectionLayerError = ConnectionErrorCode.CONNECTION_ERROR_AUTHENTICATION_FAILED;
            }
            timeoutBlock.run();
            operationInProgress = false;
        }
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

        // Stored before sending, so a timeout or refusal result reports the requested amount.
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
        bufferedAmount = preAuthInputDataCustom.getAmount();

        // Unlike payment and refund, its blocks do not wait for end-session message 17, so
        // endSessionLock is not taken for this operation.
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
