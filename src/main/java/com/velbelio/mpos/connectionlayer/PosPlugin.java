/*
 * Declares every operation a POS driver offers to the connection layer: connecting, payments,
 * pre-authorizations, refunds, reversals, totals, software updates, file and image transfer, menus
 * and status queries. Most operations return a dedicated result object. connectPos, the update
 * controls and getTIDAbilitation instead return a boolean, int or long. Several operations exist
 * twice: a deprecated form with flat string and int parameters, beside a newer one taking an input
 * object or extra arguments. A class implementing the interface must provide both forms.
 * Terminal-specific calls take either a terminalId string or a tidIndex.
 */
package com.velbelio.mpos.connectionlayer;

import com.velbelio.mpos.connectionlayer.listeners.MyCustomObjectListener;

public interface PosPlugin {
    void cancelTransaction();
    CardInteractionResult cardInteraction(CardInteractionRequest req);
    CloseSessionResult closeSession();
    /**
     * Reports success as a boolean only; the reason for a failure is available separately through
     * getConnectionErrorCode.
     */
    boolean connectPos(DeviceIdentifier deviceId);
    /**
     * Every mode, source, operation and currency is passed as a raw int, and the amount as a
     * String, so values must match what the implementation expects.
     */
    CustomCardReadingResult customCardReading(int source, String merchantId, int operation, int currency, String amount,
                                              int tipMode, int addDataMode, String addDataValue,
                                              int field48Mode, int tagsMode, String tagsValue,
                                              int field62Mode, int productSelMode, String productSelValue,
                                              int luhnCheckMode, int ean8Mode, String ean8Prefix);

    DataAcquisitionResponse dataAcquisition(DataAcquisitionRequest req);
    void disconnectPos();
    DllResult dll(String destComp, BankHost acquirer, String digVers, String data, DllType dllType);
    ConnectionErrorCode getConnectionErrorCode();
    ExtendedTidInfoResult getExtendedTIDsInfo();

    /**
     * Restituisce il risultato dell'ultima transazione eseguita ma non ancora conclusa, oppure non in corso.
     *
     * @return Risultato della transazione attualmente in corso, oppure null se non c'è nessuna transazione in corso
     */
    TransactionResult getLastTransactionResult();
    String getPosId();
    PosInfo getPosInfo();
    String getPosSerialNumber();
    String getPosSoftwareVersion();
    PosStatus getPosStatus();
    ServiceOperationReceipt getServiceOperationReceipt();

    StatusMessageResult getStatusMessageResult();
    /**
     * Returns a long for the TID selected by its index, unlike getTerminalId(String-free) lookups
     * that return text.
     */
    long getTIDAbilitation(int tidIndex);
    String getTerminalId();
    /**
     * Index-based counterpart of getTerminalId(); valid index ranges are set by the
     * implementation.
     */
    String getTerminalId(int tidIndex);
    ImgShowOnPosResult imgShowOnPos(byte[] pngPosImg, int width, int height, int expirationTime);
    void init();
    boolean isAsyncPosSoftwareUpdateSupported();
    boolean isPosSoftwareUpdatePaused();
    /**
     * Named like a predicate but returns a long, so callers must compare the number rather than
     * treat it as a boolean.
     */
    long isPosSoftwareUpdateRunning();
    boolean isServiceOperationReceiptPresent();
    int pausePosSoftwareUpdate();

    /**
     * Preferred payment entry point, taking all inputs in a PaymentInputData object; currency is a
     * String there, not an int.
     */
    PaymentResult payment(PaymentInputData data);

    /**
     * Metodo sconsigliato, per compatibilita'
     */
    @Deprecated
    PaymentResult payment(String idTrx, int currency, String amount, String addData, String payTechFilter, String terminalId);

    PosSoftwareUpdateResult posSoftwareUpdate(String posSwPackagePath, String serialNumber, long fileOffset, TmsHost tmsHost);
    int posSoftwareUpdatePercentage();
    PosWifiOpReqResult posWifiOpReq(int posWifiPage, PosWifiAPconn posWifiAPconn);
    PreAuthorizationResult preAuthorization(PreAuthInputDataCustom preAuthInputDataCustom);
    /**
     * Older pre-authorization form with individual parameters; the current form takes a
     * PreAuthInputDataCustom.
     */
    @Deprecated
    PreAuthorizationResult preAuthorization(String amount, int currency, String pan, int expDate, String idTrx, String track2, String terminalId);
    RebootResult reboot(String upgradetype);
    RefundResult refund(String amount, int currency, String terminalId);
    int resumePosSoftwareUpdate();
    ReversalInfoResult reversalInfoReq(String terminalId);
    /**
     * Current reversal form: reversalType selects how TrxIdOrOptPanToReverse is read, with
     * optional retroactive data, working TID and authorization code.
     */
    ReversalResult reversePayment(int reversalType, String TrxIdOrOptPanToReverse, RetroactiveReversalInputData retroactiveReversalInputData, String workingTid, String authCode);
    @Deprecated
    ReversalResult reversePayment(String TrxIdToReverse, String terminalId);
    SendFileToTerminalResult sendFileToTerminal(FileSendRequest req);
    /**
     * Registers a single listener through a setter; the interface offers no method to add several
     * or to remove one.
     */
    void setCustomObjectListener(MyCustomObjectListener myCustomObjectListener);
    void setSecurityToken(String token);
    void setUserID(String userID);
    void setWlan(Wlan wlan);
    void showPosCashierMenu();
    void showPosMenu();
    void showPosMerchantMenu();
    void showPosServiceMenu();
    TotalResetResult totalReset(String tid);
    TotalsResult totals(String tidToBalance, int balanceMode);
}
