package com.velbelio.mpos.connectionlayer;

import com.velbelio.mpos.connectionlayer.listeners.MyCustomObjectListener;
import com.velbelio.mpos.paxplugin.PaxMessage;
import com.velbelio.mpos.paxplugin.PaxMessageParser;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

/**
 * Dispatches framed messages arriving from the POS: acknowledges them, drops repeats by message
 * counter, and wakes the threads waiting on the acknowledge, operation, end-session and
 * software-update locks.
 */
public class MessageDispatcher implements PosPlugin {
    private int lastReceivedMessageCounter;

    private ICommDevice myStream = null;

    private PaxMessageParser paxMessageParser;
    private PaxMessage receivedMessage;

    private MyCustomObjectListener listener;

    int lastUpdateKitFileDataBlock;

    private Lock requestAcknowledgedLock;

    private boolean operationInProgress;
    private PaxMessage operationResponseMessage;
    boolean serviceOperationInProgress;
    private Lock operationCompletedLock;
    private Condition operationCompletedCondition;
    private ServiceOperationReceipt serviceOperationReceipt;
    private boolean serviceOperationReceiptPresent;

    private  boolean posSoftwareUpdatePaused;
    private  boolean posSoftwareUpdatePausedByUser;

    private Condition posSoftwareUpdateBlockCondition;
    private Lock posSoftwareUpdateBlockLock;

    private Condition endSessionCondition;

    private Condition requestAcknowledgedCondition;

    private long posSoftwareUpdateRunning;

    private StatusMessageResult statusMessageResult;

    private boolean bImgShowOnPos = false;

    private int iCodeAction = 1;
    private long swUpdateOptions = 0;

    private final Logger logger = new Logger("ConnectionLayer:MessageDispatcher");

    /**
     * Callback to retrieve data received from POS
     */
    @BluetoothDataReceived
    @UsbDataReceived
    @WlanDataReceived
    public void onDataReceived() {
        logger.logInfo("onDataReceived enter");

        if(myStream==null)
            return;

        int dataLen = 0;
        byte[] receivedBytes=null;

        // Drains the stream until a read returns zero bytes, so one callback handles everything
        // buffered so far. A null array from read() would throw here, since only the length is
        // checked.
        while (true) {
            receivedBytes = myStream.read();

            dataLen = receivedBytes.length;
            if (dataLen > 0) {
                logByteArray(receivedBytes, "onDataReceived");
                // The parser accumulates partial frames across reads, so a message split over
                // several reads is parsed only once it is complete.
                paxMessageParser.addData(receivedBytes);

                // One read can carry several complete frames, so the parser is emptied before the
                // next read.
                while (paxMessageParser.isMessagePresent()) {
                    logger.logInfo("detected message: start parsing");
                    receivedMessage = paxMessageParser.parse();
                    logReceivedMessageFields();

                    logger.logDebug("lastReceivedMessageCounter  ==" + lastReceivedMessageCounter);
                    logger.logDebug("receivedMessage.getIntegerFieldValue(\"messageCounter\", 16)  -->" + receivedMessage.getIntegerFieldValue("messageCounter", 16));
                    // A message whose counter equals the previous one is treated as a resend and
                    // discarded without an ACK. Only the last counter is kept, so a repeat of an
                    // older message is not caught.
                    if (lastReceivedMessageCounter != receivedMessage.getIntegerFieldValue("messageCounter", 16)) {
                        lastReceivedMessageCounter = receivedMessage.getIntegerFieldValue("messageCounter", 16);

                        String messageType = receivedMessage.getStringFieldValue("messageType");
                        logger.logDebug("received message: messageType=" + messageType);

                        // Type "6" is itself an acknowledgement and "F" is never acknowledged;
                        // every other new message gets an ACK before it is handled, so the POS
                        // sees the ACK even if handling blocks.
                        if (!messageType.equals("6")
                                && !messageType.equals("F")) {
                            sendAckToPos();
                        }

                        if (messageType.equals("6")) {
                            logger.logDebug("waiting for requestAcknowledgedLock in onDataReceived");
                            // The lock must be held to call signal() on its condition; otherwise
                            // signal() throws IllegalMonitorStateException, which is why it is
                            // wrapped in try/catch.
                            requestAcknowledgedLock.lock();

                            try {
                                // Wakes the sender waiting for the POS to acknowledge its request.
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
                            // End-session handling runs under its own lock so that status
                            // refreshed from this message is visible to the thread woken by
                            // endSessionCondition.
                            endSessionLockSingleLock();
                            logger.logInfo("received end session message");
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

                            // getPosStatus() is dereferenced with no null check here, unlike in
                            // the log line above.
                            if (getPosStatus().getPosStatusCode() == PosStatusCode.POS_STATUS_OPERATIVE
                                    || getPosStatus().getPosStatusCode() == PosStatusCode.POS_STATUS_TO_CONFIGURE
                                    || getPosStatus().getPosStatusCode() == PosStatusCode.POS_STATUS_TO_RECOVER) {
                                logger.logInfo("posSoftwareUpdateRunning  ==  " + posSoftwareUpdateRunning);
                                logger.logInfo("posSoftwareUpdatePaused  ==  " + posSoftwareUpdatePaused);
                                logger.logInfo("posSoftwareUpdatePausedByUser  ==  " + posSoftwareUpdatePausedByUser);

                                // The mask 0xffffffff80000000L tests bit 31 and every bit above
                                // it. An update resumes only if it was paused automatically, not
                                // by the user.
                                if ((posSoftwareUpdateRunning & 0xffffffff80000000L) != 0) {
                                    if (posSoftwareUpdatePaused && !posSoftwareUpdatePausedByUser) {
                                        logger.logInfo("Async posSoftwareUpdate proces resumed automatically after 0017");

                                        posSoftwareUpdatePaused = false;

                                        logger.logInfo("posSoftwareUpdateBlockLock.lock()");
                                        // The block lock is taken before each data block is sent
                                        // and released when the matching 8014 reply arrives, so at
                                        // most one block is in flight.
                                        posSoftwareUpdateBlockLock.lock();

                                        sendNextUpdateKitFileDataBlock();
                                    }
                                }
                            }
                        }
                        else if (messageType.equals("16")) {
                            logger.logInfo("received automatic operation message");

                            startAutomaticOperation();
                        }
                        else if (messageType.equals("8013")) {
                            logger.logInfo("8013");

                            int result = receivedMessage.getIntegerFieldValue("result", 16);

                            if (result == 0) {

                                logger.logInfo("swUpdateOptions  ==  " + swUpdateOptions);

                                bImgShowOnPos = false;
                                // Bits 0x40000000, 0x20000000 and 0x10000000 each mean the kit is
                                // delivered some other way, so the download is skipped and the
                                // start request goes out right after 8013. When several bits are
                                // set, the highest one decides the log message only.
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
                                    // While paused the download is not started; the resume after
                                    // 0017, or whatever cleared the pause, sends the first block
                                    // later.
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

                            try {
                                // A thread waiting on the pause is woken only for an automatic
                                // pause; a pause set by the user stays blocked.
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
                                    // Releases the lock taken before the block this 8014 answers.
                                    // It runs in finally so a failed signal cannot leave the lock
                                    // held. unlock() from a thread that does not own it throws,
                                    // hence the catch.
                                    posSoftwareUpdateBlockLock.unlock();
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                    logger.logError("endPosSoftwareUpdate - error on posSoftwareUpdateBlockLock.unlock(): " + e.getMessage());
                                }
                            }

                            if (result == 0) {
                                // A value of 0 means more blocks remain; any other value marks the
                                // last block as sent, and only then is the update started on the
                                // POS.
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

                                    // In image-show mode the kit is sent with data blocks only, so
                                    // no software update start request follows the last block.
                                    if (!bImgShowOnPos)
                                        sendStartSoftwareUpdateRequestToPos();
                                }
                            } else {
                                logger.logError("received negative download update file data block result: " + result);

                                // bImgShowOnPos picks which flow gets the outcome: image show (set
                                // on 8020) or software update.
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

                            logger.logInfo("posSoftwareUpdateBlockLock.unlock()");
                            try {
                                // Releases the block lock still held after the start request. If
                                // it is not held here, unlock() throws and the exception is only
                                // logged.
                                posSoftwareUpdateBlockLock.unlock();
                            } catch (Exception e) {
                                logger.logError("onDataReceived(8015) - error on posSoftwareUpdateBlockLock.unlock(): " + e.getMessage());
                            }
                        }
                        else if (messageType.equals("8020")) {

                            OperationType serviceOperationType = OperationType.OPERATION_TYPE_DLL;

                            // 8020 answers an image-show preparation. It saves the response and
                            // wakes the waiting operation thread, whatever the result was.
                            operationCompletedLock.lock();
                            operationResponseMessage = new PaxMessage(receivedMessage);
                            serviceOperationReceiptPresent = false;

                            int result = receivedMessage.getIntegerFieldValue("result", 16);
                            if (result == 0) {
                                logger.logInfo("received positive prepare software update result: starting download of the update kit file");
                                // Image data is sent only when iCodeAction is 0; otherwise just
                                // the response is handed to the waiter. Block sends here do not
                                // take posSoftwareUpdateBlockLock, unlike on the update path.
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

                            // Type 31 is an unsolicited status message, passed to the listener if
                            // one is registered; otherwise it is only kept in statusMessageResult.
                            statusMessageResult = buildStatusMessageResult();

                            if (listener == null){
                                logger.logDebug("(listener == null)");
                            }
                            else {

                                logger.logDebug("(listener != null)");
                                listener.onMessageReceived(statusMessageResult);
                            }
                        }
                        else if ((messageType.equals("8033"))) {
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

                            logger.logDebug("waiting for operationCompletedLock in onDataReceived");
                            // Every other message is treated as an operation response or an
                            // asynchronous receipt. The copy into operationResponseMessage and the
                            // signal both happen while this lock is held.
                            operationCompletedLock.lock();
                            logger.logDebug("acquired operationCompletedLock in onDataReceived");

                            operationResponseMessage = new PaxMessage(receivedMessage);

                            logger.logDebug("operationInProgress  ==  " + operationInProgress);
                            logger.logDebug("operationResponseMessage.getIntegerFieldValue(\"receiptNumRows\", 10)  -->  " + operationResponseMessage.getIntegerFieldValue("receiptNumRows", 10));

                            // Payment (8005), reversal (8007), preauth (8028) and refund (8029)
                            // receipts are never stored as service receipts, and no receipt is
                            // stored while a service operation is running.
                            boolean asyncMessageOutsideDLL = !serviceOperationInProgress
                                    && !messageType.equals("8005")
                                    && !messageType.equals("8007")
                                    && !messageType.equals("8028")
                                    && !messageType.equals("8029");

                            // With no operation running, any message that carries receipt rows is
                            // asynchronous. Its type picks the receipt category, and DLL is the
                            // default for unknown types.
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
                                logger.logInfo("detected asynchronous_2 " + messageType + " message with receipt: build serviceOperationReceipt");
                                // Same mapping as the chain above, except that an unlisted type
                                // maps to AUTHENTICATION instead of DLL.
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

                                // Only these types end a synchronous operation; other messages in
                                // this branch update the stored response without waking the
                                // waiter. 8020 is listed but is always handled earlier.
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

                            // The lock is released before the optional sleep, so the woken thread
                            // can read the response while this one pauses.
                            try {
                                operationCompletedLock.unlock();
                            } catch (Exception e) {
                                e.printStackTrace();
                                logger.logError("async message type " + messageType + " - error on operationCompletedLock.unlock(): " + e.getMessage());
                            }

                            logger.logDebug("released operationCompletedLock in onDataReceived");

                            // After storing a service receipt, further reading is held off 200 ms
                            // so the woken thread can pick up the receipt before a later message
                            // overwrites the shared fields.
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
                        logger.logWarning("lastReceivedMessageCounter == receivedMessage.getIntegerFieldValue(\"messageCounter\", 16)");
                        logger.logWarning("rilevato messaggio duplicato: scartato");
                        // Drops only this frame; any other frames already buffered are still
                        // parsed.
                        continue;
                    }
                }
            } else {
                logger.logInfo("onDataReceived exit");
                return;
            }
        }
    }
}
