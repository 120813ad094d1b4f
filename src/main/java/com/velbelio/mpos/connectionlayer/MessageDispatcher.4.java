package com.velbelio.mpos.connectionlayer;
import android.os.Looper;
import android.text.TextUtils;

import com.velbelio.mpos.common.Buffer;
import com.velbelio.mpos.paxplugin.PaxMessage;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

/**
 * Classe che si occupa della comunicazione fra plug-in e terminale POS.
 * I messaggi da e verso il terminale POS passano sotto forma di parametri Pax (PaxMessage)
 *
 */
public class MessageDispatcher implements PosPlugin
{
    private final Logger logger = new Logger("ConnectionLayer:MessageDispatcher");

    private ICommDevice myStream = null;

    private Lock openLock;
    private Condition openCondition;
    public boolean connectionCompleted;
    public boolean connectionResult;


    PaxD200DeviceIdentifier deviceIdentifier;


    private PaxMessage receivedMessage;
    private PaxMessage operationResponseMessage;
    private PaxMessage messageToSend;
    private Lock operationCompletedLock;
    private Condition operationCompletedCondition;

    private boolean operationInProgress;

    private String bufferedPosId;
    private String bufferedPosSoftwareVersion;


    private PosInfo posInfo;


    private String[] bufferedTerminalIds;
    private final long[] bufferedTIDAbilitationCodes = { 0, 0, 0, 0, 0 };

    private String userID;
    private String securityToken;

    private boolean asyncPosSoftwareUpdateSupported;
    private Wlan wlan = new Wlan();

    private FileSendRequest fileSendRequest;



    /**
     * Gestisce la richiesta da terminale POS di scollegamento dal client.
     */
    private void manageDisconnectRequest() {
        logger.logInfo( "manageDisconnectRequest: disconnection request" );
        wlan.close();
        // The WLAN is closed before the result is sent, and the result is always 0.
        sendDisconnectResultToPos(0);
    }



    /**
     * Gestisce la richiesta da terminale POS di lettura da socket.
     */
    private void manageReceiveDataRequest() {
        // Legge i dati dal socket e li invia al terminale POS
        int bytesToRead = receivedMessage.getIntegerFieldValue("bytesToRead", 10);
        // The byte count is read as a decimal field; the reply always reports result 0 whatever
        // number of bytes the read returns.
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
        logger.logInfo( "manageSendDataRequest: " + dataBuffer.getDataBuffer().length + " bytes to send" );
        wlan.send(dataBuffer.getDataBuffer());
        // The result sent to the POS is always 0; success of the send is not checked here.
        sendSendDataResultToPos(0);
    }




    /**
     * Apre la connessione con il terminale POS e ne effettua l'autenticazione.
     */
    private boolean open()
    {
        connectionResult = false;
        connectionCompleted = false;

        // The connection runs on its own thread because that thread prepares a Looper and then
        // stays in Looper.loop() for the life of the connection to deliver notifications.
        new Thread() {
            @Override
            public final void run() {
                logger.logInfo( "starting dispatcher task" );

                // Prepares the run loop for this thread
                Looper.prepare();

                // With no stream, connectionResult stays false and the thread still signals, so
                // open() never blocks forever waiting on it.
                if (myStream != null)
                    connectionResult = myStream.open(MessageDispatcher.this);

                if( connectionResult ) {
                    logger.logInfo( deviceIdentifier.getCommDeviceType() + " connection established" );
                } else {
                    logger.logError( deviceIdentifier.getCommDeviceType() + " connection failed -> " + connectionResult );
                }

                // connectionCompleted is set under the lock before signalling, so a waiter that
                // takes the lock late sees the flag and skips await.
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
                    // loop() blocks this thread until its Looper is quit; on failure the thread
                    // ends straight away.
                    Looper.loop();
                } else {
                    logger.logInfo( "connection failed: run loop for dispatcher task not started" );
                }

                logger.logInfo( "ending dispatcher task" );
            }
        }.start();

        openLock.lock();

        // The flag check guards against a missed signal when the worker finishes before this
        // thread takes the lock; await can also return spuriously and is not repeated.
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

            // The end-session lock is taken before authenticating so the end-session reply that
            // follows authentication can be awaited.
            endSessionLockSingleLock();

            // l'autenticazione dell'utente serve per ottenere l'accesso
            if( authentication() ) {    // se l'utente è valido
                logger.logInfo( "authentication succeeded: wait for end session message" );
                waitForEndSession("authentication");
            } else {
                logger.logError( "authentication failed: doesn't wait for end session message" );
                // A failed authentication forces UNAUTHORIZED, which makes open() return false
                // below.
                setBufferedPosStatusCode(PosStatusCode.POS_STATUS_UNAUTHORIZED, null);     // forza lo stato a "UNAUTHORIZED"
            }

            unlockEndSessionLock("open");

        }

        // open() reports success from the buffered POS status, not from connectionResult, so a
        // connected but unauthorized or disconnected POS counts as a failure.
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
        ArrayList<AcquirerInfo> acquirerList = new ArrayList<AcquirerInfo>();

        int currentIndex = 0;
        if( (acquirerListField != null) && (acquirerListField.length() > 0) ) {
            // Each record is "<id>3B<name>3B<type>0A", the markers being literal hex text; indexOf
            // returns -1 when a marker is missing, so a record without two "3B" separators makes
            // substring throw and aborts the whole parse.
            while( currentIndex < acquirerListField.length() ) {
                // seperator is 3B and line is end with 0A
                // parse ID
                int fsIndex = acquirerListField.indexOf("3B", currentIndex);
                String acquirerIDString = acquirerListField.substring(currentIndex, fsIndex);

                // The ID travels as hex-encoded ASCII, so it is turned back into bytes before
                // being read as UTF-8; the name is taken as it stands.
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

                // Skips the two characters of "0A"; on the last record this may overshoot the
                // length, which ends the loop.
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
            // The lock is held for the whole packet loop; operationCompletedCondition.await
            // releases it while waiting, so the response handler can take it and signal.
            operationCompletedLock.lock();
            operationInProgress = true;

            // Between packets the wait is 50 ms in fast mode, where a missing reply is not an
            // error, and 3 s otherwise, where a missing reply stops the download.
            int maxWaitDelayMsecs = 50;
            if( !fileSendRequest.isFastMode() ) {       // fast mode not supported
                maxWaitDelayMsecs = 3000;
            }

            boolean endWhile = false;
            do {
                fileSendRequest.prepareNextPacket();

                boolean acknowledgeReceived = sendMessageAndWaitForAcknowledge(operationName, sendFileDataMethod);

                if( acknowledgeReceived ) {
                    if( fileSendRequest.isLastPacket() ) {
                        logger.logInfo( "All file data sent, wait for response" );
                        // After the last packet the wait grows to the caller's full timeout, in
                        // seconds converted to ms; for example 60 gives 60000.
                        maxWaitDelayMsecs = maxWaitDelaySeconds * 1000;
                    }

                    boolean operationCompletedReceived = false;
                    try {
                        // A timeout returns false; an interrupt is only logged, leaving the flag
                        // false and taking the no-response path.
                        operationCompletedReceived = operationCompletedCondition.await(maxWaitDelayMsecs, TimeUnit.MILLISECONDS);
                    } catch( Exception e ) {
                        logger.logInfo( "performDownloadOperation - error on operationCompletedCondition.await(): " + e.getMessage() );
                    }

                    if( operationCompletedReceived ) {
                        logger.logInfo( "A msg is received (to be checked if it is the correct response msg)" );

                        String messageType = operationResponseMessage.getStringFieldValue("messageType");
                        int resultCode = operationResponseMessage.getIntegerFieldValue("result", 10);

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
                                    // In fast mode a completion arriving before the last packet
                                    // also ends the download through the success callback.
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

                        // In fast mode a timeout is normal between packets and the loop keeps
                        // sending; in normal mode it is a failure.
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

            // operationInProgress is cleared before the lock is released, so other threads taking
            // the lock see the final value.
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
        logger.logDebug( "Access Method Log:  performOperation ( ... )" );
        // Delegates to the overload with an extra trailing false argument.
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
        logger.logInfo( "refreshStatusFromEndSessionMessage()" );
        PosStatusCode newBufferedGtStatusCode;
        PosStatusCode newBufferedPosStatusCode = PosStatusCode.POS_STATUS_TO_CONFIGURE;
        // The arrays here and bufferedTIDAbilitationCodes are indexed up to 4, so
        // bufferedTerminalIds must hold at least five entries before this runs.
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
            setBufferedTIDAbilitationCode(i, receivedMessage.getLongFieldValue(tmpString, 16));

            logger.logInfo( "  GT" + String.format("%d", i) + ": TID " + bufferedTerminalIds[i] + " status: 0x" + String.format("%X", bufferedGtStatusCodes[i]) + " TidAbilitation: 0x" + String.format("%X", bufferedTIDAbilitationCodes[i]) );

            // GT status ranges: below 0x12 the terminal must be configured, 0x12 up to 0x2F it
            // must recover software, 0x30 and above it is operative.
            if( bufferedGtStatusCodes[i] < 0x12 ) {
                newBufferedGtStatusCode = PosStatusCode.POS_STATUS_TO_CONFIGURE;    // terminale da configurare
                setBufferedGtStatusCode(i, newBufferedGtStatusCode, null);
            } else if( bufferedGtStatusCodes[i] < 0x30 ) {
                newBufferedGtStatusCode = PosStatusCode.POS_STATUS_TO_RECOVER;      // software da scaricare
                setBufferedGtStatusCode(i, newBufferedGtStatusCode, null);
            } else {
                // Only the operative branch changes the overall POS status, so one operative GT
                // among the five is enough to make the POS operative; otherwise it stays
                // TO_CONFIGURE.
                newBufferedPosStatusCode = PosStatusCode.POS_STATUS_OPERATIVE;
                // The operative branch passes the POS-wide value here, not
                // newBufferedGtStatusCode, which is left from an earlier slot.
                setBufferedGtStatusCode(i, newBufferedPosStatusCode, null);
            }

                // recupera dati terminale i-esimo
                // controlla se e' stato popolato con informazioni
                tmpString = "GT" +i+ "currency";
                String tmpCurrencyString = tmpString;
                tmpString = "GT" +i+ "countryCode";
                String tmpCountryString = tmpString;

                // Only non-empty terminal IDs enter the TID list, so its size can be below five
                // and originalIndex keeps the GT slot number.
                if( bufferedTerminalIds[i] == null ) {
                    logger.logInfo( "bufferedTerminalIds[" +i+ "]  == null" );
                } else if( !bufferedTerminalIds[i].isEmpty() ) {
                    // memorizza i dati in lista
                    tidInfo = new TIDInfo();
                    tidInfo.setTID( bufferedTerminalIds[i] );
                    // Every TID gets the POS-wide status as known at slot i, not its own GT
                    // status, so a TID stored before the first operative slot is recorded as
                    // TO_CONFIGURE.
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
        posInfo.setTidInfoList(tidInfoList);

        setBufferedPosStatusCode(newBufferedPosStatusCode, null);

        logger.logInfo( "status refreshed: bufferedPosStatusCode=" +getBufferedPosStatusCode() );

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
            // Long.parseLong throws NumberFormatException on a non-hex bitmap, and the remaining
            // status fields are already set when that happens.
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
            // Every result code not listed, including 1, 3 to 7, 9 to 11 and anything above 17,
            // maps to a denied transaction.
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
        // A euro sign that failed to decode arrives as U+FFFD and is restored here; any other
        // character that failed to decode becomes a euro sign too.
        return src.replace(oldChars, newChars);
    }


    /**
     * Segnala al POS la ricezione di un messaggio.
     */
    private void sendAckToPos() {
        messageToSend = new PaxMessage();
        int messageType = 6;
        addHeaderDataToMessageToSend(messageType);

        sendMessageToPos();
    }



    /**
     * Invia un messaggio per autenticare l'utenza nella sessione.
     */
    private void sendAuthenticationRequestToPos() {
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
        messageToSend = new PaxMessage();
        // The message type is a number above 32767, so it does not fit in a signed 16-bit value.
        int messageType = 32778;
        addHeaderDataToMessageToSend(messageType);

        // Aggiunge userID
        messageToSend.addStringFieldValue("userId", userID);

        // Aggiunge messaggio di risposta
        messageToSend.addStringFieldValue("result", formatResultString(result));

        sendMessageToPos();
    }





}
