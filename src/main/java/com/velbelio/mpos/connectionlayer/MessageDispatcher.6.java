package com.velbelio.mpos.connectionlayer;

import android.content.Context;

import com.velbelio.mpos.paxplugin.PaxMessage;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Message dispatcher.
 *
 * The Connection library core layer.
 * This class sends messages to the POS and collects the results of the operations it performs.
 */

public class MessageDispatcher implements PosPlugin {

    private final Logger logger = new Logger("ConnectionLayer:MessageDispatcher");

    private ICommDevice myStream = null;

    PaxD200DeviceIdentifier deviceIdentifier;

    private Lock bufferedGtStatusCodeLock;
    private PosStatusCode[] bufferedGtStatusCodes;
    private PosStatusCode bufferedPosStatusCode;
    private ReentrantLock bufferedPosStatusCodeLock = new ReentrantLock();
    private Lock bufferedTIDAbilitationCodeLock;
    /**
     * There is one abilitation code per configured terminal id slot, and all five start at zero.
     */
    private final long[] bufferedTIDAbilitationCodes = {0L, 0L, 0L, 0L, 0L};
    private String[] bufferedTerminalIds;
    private Condition endSessionCondition;
    private ReentrantLock endSessionLock;
    private boolean posSoftwareUpdatePaused;
    boolean serviceOperationInProgress;

    /*
     * Hold the PaxMessage to send to the POS.
     */
    private PaxMessage messageToSend;

    /*
     * Holds the operation messages received from the POS.
     */
    private PaxMessage operationResponseMessage;

    /*
     * Holds the result of the cardInteraction operation.
     */
    private CardInteractionResult cardInteractionResult;

    /*
     * Holds the ConnectionErrorCode with the latest error detected by the Connection Library.
     */
    private ConnectionErrorCode connectionLayerError;

    /*
     * Holds the result of the closeSession operation.
     */
    private CloseSessionResult closeSessionResult;

    /*
    * Holds the result of the custom card reading operation.
    */
    private  CustomCardReadingResult customCardReadingResult;

    /*
     * Holds the result of the data acquisition operation.
     */
    private DataAcquisitionResponse dataAcquisitionResponse;

    /*
     * User id sent within the messages to the POS.
     */
    private String userID;
    private final Context context;

    private static final class TransactionIdHolder
    {
        /**
         * This field is written inside the operation callbacks and read when the result is built.
         */
        String transactionId;

        private TransactionIdHolder() {}
    }

    final void sendReverseRequestToPos(int lastPaxMposResult, String transactionID, RetroactiveReversalInputData retroactiveReversalInputData, String retroDataField47,String retroDataField48)
    {

        logger.logDebug("sendReverseRequestToPos (" + lastPaxMposResult + ", {"+transactionID+"}, retroactiveReversalInputData)");


        logger.logDebug("reverseOpOptions  ");

        this.messageToSend = new PaxMessage();



        // The header code selects the message type, and the fields added afterwards belong to that
        // message.
        this.addHeaderDataToMessageToSend(7);

        // userId is added only when it is set. Other requests add it even when it is null.
        if (this.userID != null)                       this.messageToSend.addStringFieldValue("userId", this.userID);


        // bufferedTerminalIds must already be allocated, because element 0 is read and logged
        // before any null check.
        logger.logDebug("bufferedTerminalIds[0]  == "+ this.bufferedTerminalIds[0]);


        if (this.bufferedTerminalIds[0] != null) { this.messageToSend.addStringFieldValue("terminalId", this.bufferedTerminalIds[0]);}


        if (transactionID != null)                     this.messageToSend.addStringFieldValue("transactionId", transactionID);


        logger.logDebug("sendReverseRequestToPos  == " + lastPaxMposResult);


        // A lastPaxMposResult of 2 selects a retroactive reversal. A non-empty preauth code sends
        // reversalType 2 together with that code, and a null code sends reversalType 1. An empty
        // preauth code sends no reversalType at all.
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

        // A value of 3 sends tag9F8656_data 0 and a value of 4 sends 1. Any other value omits the
        // field.
        if (lastPaxMposResult == 3)
        {
        this.messageToSend.addIntegerFieldValue("tag9F8656_data", 0, 10);

        }
        if (lastPaxMposResult == 4)
        {
        this.messageToSend.addIntegerFieldValue("tag9F8656_data", 1, 10);
        }

        // The field 47 and 48 data are added only when they are both non-null and non-empty.
        if (retroDataField47 != null) { if (!retroDataField47.isEmpty()) { this.messageToSend.addStringFieldValue("retroactive_addDataField47", retroDataField47 );  } }
        if (retroDataField48 != null) { if (!retroDataField48.isEmpty()) {  this.messageToSend.addStringFieldValue("retroactive_addDataField48", retroDataField48 );    }}





        this.sendMessageToPos();
    }

    private void sendSendDataResultToPos(int paxMposResult)
    {
        this.messageToSend = new PaxMessage();

        this.addHeaderDataToMessageToSend(32779);

        // The numeric result is converted by formatResultString before it is placed in the
        // message.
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
        // fileType is written in base 16, while fileSize and the other integers are written in
        // base 10.
        this.messageToSend.addIntegerFieldValue("fileType", fileSendRequest.getFileType().getValue(), 16);
        this.messageToSend.addIntegerFieldValue("fileSize", fileSendRequest.getFileSize(), 10);
        if ( fileSendRequest.getFileOwner() != null && fileSendRequest.getFileOwner().length() > 0 )
            this.messageToSend.addStringFieldValue("fileOwner", fileSendRequest.getFileOwner());
        this.messageToSend.addIntegerFieldValue("fastMode", fileSendRequest.isFastMode() ? 1 : 0, 10);

        // When the request has no next packet, the method returns without sending anything. The
        // message built so far is left in messageToSend but never transmitted.
        FileSendRequestPacket packet = fileSendRequest.getNextPacket();
        if ( packet == null )
            return;

        // The offset and lastPacket flag come from the same packet as the data, so each message
        // carries exactly one chunk of the file.
        this.messageToSend.addIntegerFieldValue("fileOffset", packet.getOffset(), 10);
        this.messageToSend.addBinaryFieldValue("fileData", packet.getData());
        this.messageToSend.addIntegerFieldValue("lastPacket", packet.isLast() ? 1 : 0, 10);

        this.sendMessageToPos();
    }

    private void sendStartMenuRequestToPos(String menuIdentifier)
    {
        this.messageToSend = new PaxMessage();

        this.addHeaderDataToMessageToSend(9);

        this.messageToSend.addStringFieldValue("userId", this.userID);
        this.messageToSend.addStringFieldValue("menuIdentifier", menuIdentifier);

        this.sendMessageToPos();
    }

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

        // A null terminalID falls back to the first buffered terminal id.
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
        boolean result = false;
        // The lock is taken outside any try block. Only the unlock is wrapped, and an unlock
        // failure is logged rather than propagated, so the boolean result is still returned.
        this.bufferedGtStatusCodeLock.lock();
        if ( this.checkPosStatusCondition(isOneOf) )
        {
            // gtId indexes bufferedGtStatusCodes directly, so it must be within that array's
            // bounds.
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
        // The lock is taken only when it exists. The unlock further down is guarded by
        // isHeldByCurrentThread, so this method never releases a lock it did not acquire.
        logger.logInfo(">>>  setBufferedPosStatusCode ( ... )");


        boolean result = false;
        if ( this.bufferedPosStatusCodeLock != null )

            this.bufferedPosStatusCodeLock.lock();
        if ( this.checkPosStatusCondition(isOneOf) )
        {

            this.bufferedPosStatusCode = posState;
            result = true;
        }

        // Both checks must pass before unlock, because ReentrantLock.unlock throws
        // IllegalMonitorStateException when the calling thread does not hold the lock.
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
        this.bufferedTIDAbilitationCodeLock.lock();
        // bufferedTIDAbilitationCodes has five entries, so bufferedTIDIndex must be between 0 and
        // 4.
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
        // The status moves to OPERATION_IN_PROGRESS only from OPERATIVE. The reply then carries
        // result 0 when that switch happened and 1 when it did not.
        boolean isOperative = setBufferedPosStatusCode(PosStatusCode.POS_STATUS_OPERATION_IN_PROGRESS, new PosStatusCode[]{PosStatusCode.POS_STATUS_OPERATIVE});

        this.messageToSend = new PaxMessage();

        this.addHeaderDataToMessageToSend( 32790 );

        this.messageToSend.addStringFieldValue("userId", this.userID);
        this.messageToSend.addStringFieldValue("result", formatResultString(isOperative ? 0 : 1));

        this.sendMessageToPos();
    }

    /**
     * This releases endSessionLock only if the current thread holds it. That makes it safe to call
     * from the response, timeout and failed-lock paths alike.
     */
    private void unlockEndSessionLock(String invocationCtx)
    {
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


    /**
     * Condition.await must be called while holding endSessionLock, otherwise it throws
     * IllegalMonitorStateException; that exception is caught here and logged. The wait is limited
     * to 10 seconds, and a timeout is only logged, so the caller continues either way.
     */
    private void waitForEndSession(String invocationCtx)
    {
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
		this.sendCancelTransactionRequestToPos();
	}

    /*
     * Perform a card interaction operation.
     * This method executes the operation request and wait for POS answer.
     */
    @Override
    public CardInteractionResult cardInteraction(CardInteractionRequest cardInteractionRequest)
    {
    	 this.performOperation("cardInteraction",
                                  "8022",
                                  CardInteractionOperation.create ( new CardInteractionOperation(this), cardInteractionRequest ),()-> {

                                     // For card interaction, resultCode is read in base 10. The
                                     // other operations read their result field in base 16.
                                     int paxMposResult = operationResponseMessage.getIntegerFieldValue("resultCode",10);
                                       CardInteractionResultCode resultCode = remapPaxMposCardInteractionResult(paxMposResult);

                                       logger.logInfo("received NEW CODE message with paxMposResult=" + paxMposResult + " remapped into resultCode=" + resultCode);

                                       cardInteractionResult = buildCardInteractionResult( resultCode );
                                   },()->
                                   {
                                       // A timeout is reported as a POS communication error, and
                                       // failing to get the operation lock is reported as POS
                                       // busy.
                                       cardInteractionResult = buildNullCardInteractionResult ( CardInteractionResultCode.RESULT_POS_COMMUNICATION_ERROR );
                                   },
                                       ()-> /* failedLock */
                                    {
                                        cardInteractionResult = buildNullCardInteractionResult ( CardInteractionResultCode.RESULT_POS_BUSY );
                                    },
                                   300,false,true);

         return this.cardInteractionResult;
    }

    public void close()
	{
        // Closing without a stream does nothing.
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
         // A holder object is used because lambdas may only capture effectively final locals,
         // while the callbacks need a transaction id they can assign. It starts as an empty
         // string.
         TransactionIdHolder hld=new TransactionIdHolder();
         hld.transactionId = "";
         this.performOperation("pay",
                               "8004",
                               CloseSessionOperation.create(new CloseSessionOperation(this)),()-> {

                        int paxMposResult = operationResponseMessage.getIntegerFieldValue("result",16);
                        TransactionResultCode resultCode = remapPaxMposResult(paxMposResult);

                           closeSessionResult = buildCloseSessionResult(resultCode, hld);
                            // The order matters here: the result is built first, then the method
                            // waits up to 10 seconds for the end session message, and only then is
                            // serviceOperationInProgress cleared and the lock released.
                            waitForEndSession("closeSession");

                           serviceOperationInProgress = false;
                           unlockEndSessionLock("closeSession - response");

                },()->
                {

                    // Every exit path of the close session operation clears
                    // serviceOperationInProgress and releases endSessionLock.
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
        this.logger.logInfo("connectPos");
        this.connectionLayerError = ConnectionErrorCode.SUCCESS;

        // devID must be a PaxD200DeviceIdentifier, otherwise the cast throws ClassCastException.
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

                  // When no MAC address is given, the Bluetooth stream is selected by the device
                  // name "MPAY" instead.
                  if (deviceIdentifier.getMacAddress()==null) {
                      ((Bluetooth) myStream).setDeviceName("MPAY");
                  }
                  else
                  {
                      ((Bluetooth) myStream).setDeviceAddress(deviceIdentifier.getMacAddress());
                  }
                  break;

                  // An unknown device type leaves myStream as it was before the call.
                  default:
		  }

        logger.logInfo("getBufferedPosStatusCode()  -->  " + this.getBufferedPosStatusCode());

        // Opening is refused unless the status is DISCONNECTED or UNAUTHORIZED. This check happens
        // after myStream has already been replaced by the new device stream.
        if ( this.getBufferedPosStatusCode() != PosStatusCode.POS_STATUS_DISCONNECTED )
             if ( this.getBufferedPosStatusCode() != PosStatusCode.POS_STATUS_UNAUTHORIZED )
        {
            logger.logInfo ( "FORCED connectPos return false: because status is already connected: PosStatusCode != POS_STATUS_DISCONNECTED, POS_STATUS_UNAUTHORIZED" );
            return false;
        }

        boolean result = this.open();
        logger.logInfo ( "connectPos result == " + result );
        // A failed open closes the stream, so it is not left half open.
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
        // Here the holder's transactionId is left null, unlike closeSession, which sets it to an
        // empty string.
        TransactionIdHolder hld=new TransactionIdHolder();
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
        this.performOperation("dataAcquisition",
                                  "8021",
                                  DataAcquisitionOperation.create ( new DataAcquisitionOperation(this), dataAcquisitionRequest ),()-> {

                                      int paxMposResult = operationResponseMessage.getIntegerFieldValue("result",16);
                                      DataAcquisitionResultCode resultCode = remapPaxMposDataAcquisitionResult(paxMposResult);

                                      logger.logInfo("received NEW CODE message with paxMposResult=" + paxMposResult + " remapped into resultCode=" + resultCode);

                                      dataAcquisitionResponse = buildDataAcquisitionResponse ( resultCode );
                                },()->
                                      {
                                          // For data acquisition, a timeout maps to RESULT_TIMEOUT
                                          // and a failed lock maps to RESULT_HARDWARE_ERROR.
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

    	    // Only bit 31 and the bits above it survive the mask ~0x7fffffffL, so the low 31 bits
    	    // never count. For example, 0x80000005 gives 0x80000000, which is non-zero and pauses
    	    // the update. 0x7fffffff gives 0, which leaves posSoftwareUpdatePaused untouched.
    	    long softwareUpCode = this.isPosSoftwareUpdateRunning() & ~0x7fffffffL;

    	    if ( softwareUpCode != 0 )
            {
                this.posSoftwareUpdatePaused = true;
            }

        // The status is passed with a null isOneOf list, and the stream is closed after the status
        // has been set.
        this.setBufferedPosStatusCode(PosStatusCode.POS_STATUS_DISCONNECTED, null);
        this.close();
    }

}
