package com.velbelio.mpos.connectionlayer;

import com.velbelio.mpos.paxplugin.PaxMessage;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MessageDispatcher implements PosPlugin {
    private final Logger logger = new Logger("ConnectionLayer:MessageDispatcher");
    private Lock bufferedTIDAbilitationCodeLock;
    private final long[] bufferedTIDAbilitationCodes = {0, 0, 0, 0, 0};
    private PosStatusCode[] bufferedGtStatusCodes;
    private Lock bufferedGtStatusCodeLock;
    private String[] bufferedTerminalIds;
    private Wlan wlan = new Wlan();
    private ReentrantLock bufferedPosStatusCodeLock = new ReentrantLock();
    private PosStatusCode bufferedPosStatusCode;
    private PaxMessage receivedMessage, operationResponseMessage;
    private ReentrantLock endSessionLock;

    // Carries the transaction id to use when the response message does not report one
    private final static class TransactionIdHolder {
        String transactionId;
    }

    private boolean manageConnectionRequest() {

        String ip = receivedMessage.getStringFieldValue("hostIpAddress");
        int port = receivedMessage.getIntegerFieldValue("hostIpPort", 10);
        int timeOutSeconds = receivedMessage.getIntegerFieldValue("connectionTimeout", 10);
        logger.logInfo("manageConnectionRequest: ipAddress=" + ip + " tcpPort=" + port);

        // Any state other than disconnected is closed first, so each request starts a fresh
        // connection rather than reusing one to a possibly different host.
        if (wlan.getStreamServerStatus() != StreamServer.StreamServerStatus.STREAM_SERVER_DISCONNECTED)
        {
            logger.logWarning("manageConnectionRequest: wlan already connected: disconnecting...");
            wlan.close();
        }

        boolean res;
        // This re-reads the status after the close. If the stream server still reports connected,
        // the close did not take effect, so no new open is tried and the POS gets result 12.
        if (wlan.getStreamServerStatus() == StreamServer.StreamServerStatus.STREAM_SERVER_CONNECTED)
        {
            logger.logError("manageConnectionRequest: wlan: unable to connect: " +
                    "streamServerStatus=" + wlan.getStreamServerStatus());
            res = false;
            sendConnectionResultToPos(12);
        }
        else
        {
            // An empty address or port 0 skips the open entirely. The failure still reaches the
            // POS as result 12 through the branch below.
            if (ip.isEmpty() || port == 0)
            {
                logger.logError("connection parameters invalid");
                res = false;
            }
            else
            {
                wlan.setIpAddress(ip);
                wlan.setTcpPort(port);
                // The timeout arrives in seconds and the wlan takes milliseconds, so 30 becomes
                // 30000. Zero or a negative value leaves the wlan's current timeout unchanged.
                if (timeOutSeconds > 0)
                    wlan.setConnectionTimeout(timeOutSeconds * 1000);
                logger.logInfo("manageConnectionRequest: connecting to ip: " + wlan.getIpAddress() +
                        " port: " + wlan.getTcpPort() + " timeout: " + timeOutSeconds + " sec.");
                res = wlan.open(this);
            }

            // Every attempt that gets past the connected check reports to the POS: 0 on success,
            // 12 on any failure.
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

    private ReversalInfoResult buildReversalInfoReqResult(TransactionResultCode transactionResultCode) {
        logger.logInfo("Access Method Log:  buildReversalInfoReqResult(TransactionResultCode transactionResultCode)");

        ReversalInfoResult result = new ReversalInfoResult();
        result.setTransactionResult(transactionResultCode);
        // These fields are read from operationResponseMessage, not from receivedMessage.
        result.setTerminalId(operationResponseMessage.getStringFieldValue("terminalId"));
        result.setTransactionDate(operationResponseMessage.getStringFieldValue("transactionDate"));
        result.setTransactionTime(operationResponseMessage.getStringFieldValue("transactionTime"));
        result.setAmount(operationResponseMessage.getIntegerFieldValue("amount", 10));
        result.setEmvApplicationId(operationResponseMessage.getStringFieldValue("aid"));
        result.setStan(operationResponseMessage.getStringFieldValue("stan"));

        return result;
    }

    private ReversalResult buildReversalResult(TransactionResultCode transactionResultCode,
            TransactionIdHolder transactionIdHolder) {
        ReversalResult result = new ReversalResult();

        buildTransactionResult(result, transactionResultCode, transactionIdHolder);
        // A transaction reported as performed is downgraded to denied unless paymentResult is
        // exactly 1. This runs after buildTransactionResult so that it overrides the code that
        // method stored.
        if (result.getTransactionResult() == TransactionResultCode.RESULT_TRANSACTION_PERFORMED
                && operationResponseMessage.getIntegerFieldValue("paymentResult", 10) != 1) {
            result.setTransactionResult(TransactionResultCode.RESULT_TRANSACTION_DENIED);
        }

        result.setAmount(operationResponseMessage.getIntegerFieldValue("amount", 10));

        // technologyType is parsed as hexadecimal and read as bit flags. Bit 0x800 alone picks the
        // card type, so 0x4800 gives a Pagobancomat card read by contact chip.
        int technologyType = operationResponseMessage.getIntegerFieldValue("technologyType", 16);
        if ((technologyType & 0x800) != 0)
            result.setCardType(CardTypeCode.CARD_TYPE_PAGOBANCOMAT);
        else
            result.setCardType(CardTypeCode.CARD_TYPE_CREDIT);

        // The technology checks run in priority order, so magnetic stripe wins over contact chip,
        // which wins over contactless. With none of the three bits set, the technology type is
        // null.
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

        // The flag passed to buildReceiptFor is true here and for totals, but false for total
        // reset.
        buildReceiptFor(result, true);

        return result;
    }

    private StatusMessageResult buildStatusMessageResult() {
        logger.logDebug("Access Method Log: buildStatusMessageResult()");

        StatusMessageResult result = new StatusMessageResult();
        // Status messages are read from receivedMessage, not from the operation response.
        result.setCode(receivedMessage.getIntegerFieldValue("code", 10));
        result.setDescription(receivedMessage.getStringFieldValue("statusMessage"));

        logger.logDebug("Status Message Result code  ==  " + result.getCode());
        logger.logDebug("Status Message Result description  ==  " + result.getDescription());

        return result;
    }

    private TotalResetResult buildTotalResetResult(TransactionResultCode transactionResultCode,
            TransactionIdHolder transactionIdHolder) {
        TotalResetResult result = new TotalResetResult();

        buildTransactionResult(result, transactionResultCode, transactionIdHolder);
        // The numeric result is 0 only for a performed transaction. Every other outcome gives 1.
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

            // Each acquirer's fields are stored under its index, given as a decimal string. The
            // struct must be initialised before its setters run and added to the list afterwards.
            // A count of zero or less leaves the list empty.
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

    private void buildTransactionResult(TransactionResult result,
            TransactionResultCode transactionResultCode, TransactionIdHolder transactionIdHolder) {

        logger.logInfo(">>> buildTransactionResult(...)");

        // All fields come from operationResponseMessage, so it must hold the response for this
        // operation before any build method runs.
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
        // Only the masked form of the PAN is logged. The full value stays in the result.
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
        // A missing STAN is reported as six zeros instead of an empty string.
        if (stan.isEmpty())
            stan = "000000";

        return stan;
    }

    private String buildTerminalIdFrom(PaxMessage msgResponse) {
        String terminalId;

        terminalId = msgResponse.getStringFieldValue("terminalId");
        // If the response does not report a terminal id, the first buffered id is used, so
        // bufferedTerminalIds must hold at least one entry.
        if (terminalId.isEmpty())
            terminalId = bufferedTerminalIds[0];

        return terminalId;
    }

    private String buildTransactionIdFrom(PaxMessage msgResponse, TransactionIdHolder transactionIdHolder) {
        String transactionId;

        transactionId = msgResponse.getStringFieldValue("transactionId");
        // The holder's value is used only when the response has no transactionId of its own.
        if (transactionId.isEmpty())
            transactionId = transactionIdHolder.transactionId;

        return transactionId;
    }

    /**
     * This yields eight uppercase hex digits, zero padded, so 255 becomes "000000FF". Negative
     * values show their two's complement, so -1 becomes "FFFFFFFF".
     */
    private String formatResultString(int number) {
        return String.format("%08X", number);
    }

    /**
     * Only PANs longer than four characters keep their last four digits, so "1234567890123456"
     * becomes twelve asterisks followed by "3456". A PAN of four characters or fewer is fully
     * masked, so "1234" becomes "****".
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
     * A ReentrantLock counts nested acquisitions, and each one needs its own unlock. Skipping the
     * lock when this thread already holds it keeps the count at one, so a single unlock releases
     * the session.
     */
    final void endSessionLockSingleLock() {
        if (endSessionLock.getHoldCount() > 0) {
            logger.logInfo("do not lock already locked endSessionLock");
            return;
        }
        endSessionLock.lock();
    }

    /**
     * A null list means no status restriction and always accepts. An empty array accepts nothing.
     * The comparison is by identity against the bufferedPosStatusCode field itself.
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

    private PosStatusCode getBufferedPosStatusCode() {
        if (bufferedPosStatusCodeLock != null) bufferedPosStatusCodeLock.lock();
        PosStatusCode res = bufferedPosStatusCode;
        // Unlock only when this thread really holds the lock. Calling unlock otherwise throws
        // IllegalMonitorStateException.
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
     * tid indexes a five-slot array, so it must be 0 to 4; any other value throws
     * ArrayIndexOutOfBoundsException. Slots never written read as 0.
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

    private PosStatusCode getBufferedGtStatusCode(int tid)
    {
        // The lock is taken outside the try, so a failure to acquire propagates to the caller
        // instead of being logged.
        bufferedGtStatusCodeLock.lock();
        // tid must be a valid index into bufferedGtStatusCodes, which must already be allocated.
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

    private void logReceivedMessageFields() {
        String s = "";
        String fieldName;
        for (int i = 0; i < receivedMessage.numberOfFields(); i++) {
            fieldName = receivedMessage.fieldNameByIndex(i);
            String fieldValue = receivedMessage.getStringFieldValue(fieldName);
            // The PAN is masked before it enters the debug log, the same as in
            // buildTransactionResult.
            if ("pan".equals(fieldName))
                fieldValue = maskPan(fieldValue);
            s += fieldName + "=" + fieldValue + "\n";
        }

        logger.logDebug("received message fields:\n" + s);
    }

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

    private void logByteArray(byte[] bytes, String text) {
        StringBuffer sb = new StringBuffer();
        sb.append(text + ": byteArrayLength: " + bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // The output shows 16 bytes per line, each written as two hex characters, high nibble
            // first.
            if (i % 16 == 0)
                sb.append('\n');
            sb.append(com.velbelio.mpos.common.Utility.byteToHighNibble(bytes[i]));
            sb.append(com.velbelio.mpos.common.Utility.byteToLowNibble(bytes[i]));
        }
        logger.logDebug(sb.toString());
    }

    private void logReceipt(Receipt receipt) {
        ReceiptRow receiptRow;
        String rowStr;
        String s = "";

        // Receipt rows are numbered from 1, so the loop runs up to and including
        // getNumReceiptRows().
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
}
