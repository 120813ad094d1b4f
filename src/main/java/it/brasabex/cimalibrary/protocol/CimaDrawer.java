/*
 * Drives a cash-handling device through its API classes, with one CimaClient per instance carrying
 * the bearer token. Every public method first calls checkLogin. Long operations are then started
 * and their status is polled every TIME_SLEEP milliseconds until it leaves RUNNING. The token is
 * read from Token and written back to it by login(), so instances created later reuse it. Polling
 * ends early with the raw response whenever a status call returns data of an unexpected type, so
 * callers must check the type of getData() on what they get back. The cassette and bag stock
 * indices are cached in static fields that every instance shares.
 */
package it.brasabex.cimalibrary.protocol;

import android.content.Context;

import it.brasabex.cimalibrary.api.AuthApi;
import it.brasabex.cimalibrary.api.BagCollectionApi;
import it.brasabex.cimalibrary.api.CassetteCollectionApi;
import it.brasabex.cimalibrary.api.ContentApi;
import it.brasabex.cimalibrary.api.DeviceInfoApi;
import it.brasabex.cimalibrary.api.PaymentOperationApi;
import it.brasabex.cimalibrary.api.RefillOperationApi;
import it.brasabex.cimalibrary.api.ResetOperationApi;
import it.brasabex.cimalibrary.api.StatusApi;
import it.brasabex.cimalibrary.api.TransferApi;
import it.brasabex.cimalibrary.api.WithDrawalOperationApi;
import it.brasabex.cimalibrary.denomination.CimaDenomination;
import it.brasabex.cimalibrary.evalue.BagCollectionTypeEnum;
import it.brasabex.cimalibrary.evalue.CassetteCollectionStatusEnum;
import it.brasabex.cimalibrary.evalue.OperationStatusEnum;
import it.brasabex.cimalibrary.evalue.StockTypeEnum;
import it.brasabex.cimalibrary.interfaces.IPayment;
import it.brasabex.cimalibrary.interfaces.ITransaction;
import it.brasabex.cimalibrary.model.CurrencyAmount;
import it.brasabex.cimalibrary.model.StockConfiguration;
import it.brasabex.cimalibrary.model.TransferSource;
import it.brasabex.cimalibrary.model.request.LoginRequest;
import it.brasabex.cimalibrary.model.request.StartTransferReqData;
import it.brasabex.cimalibrary.model.request.StopPaymentReqData;
import it.brasabex.cimalibrary.model.response.DefaultResponse;
import it.brasabex.cimalibrary.model.response.DeviceContentResponse;
import it.brasabex.cimalibrary.model.response.InventoryResponse;
import it.brasabex.cimalibrary.model.response.LoginResponse;
import it.brasabex.cimalibrary.model.response.OperationStatus;
import it.brasabex.cimalibrary.model.response.PaymentOperationStatus;
import it.brasabex.cimalibrary.model.response.RefillOperationStatus;
import it.brasabex.cimalibrary.model.response.StartOperationResponse;
import it.brasabex.cimalibrary.model.response.StockConfigurationResponse;
import it.brasabex.cimalibrary.model.response.TransferOperationStatus;
import it.brasabex.cimalibrary.model.response.WithdrawalOperationStatus;
import it.brasabex.cimalibrary.model.status.BagCollectionOperationStatus;
import it.brasabex.cimalibrary.model.status.CassetteCollectionOperationStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class CimaDrawer {
    /**
     * Passed to every API object created below; login() replaces its token in place, so objects
     * created later in the same method see the new one.
     */
    private final CimaClient cimaClient;
    private final String username;
    private final String appId;
    /**
     * Pause in milliseconds after each start call and between status polls; an operation that runs
     * for 10 seconds costs about 25 status calls.
     */
    private final static int TIME_SLEEP = 400;
    /**
     * -1 means not looked up yet. Because these fields are static, the first successful lookup
     * fixes the value for every CimaDrawer in the process.
     */
    private static int stockIndexCassetta = -1;
    private static int stockIndexValigia = -1;

    /**
     * The client is seeded with whatever token Token already holds. If an earlier instance logged
     * in, checkLogin will not log in again here.
     */
    public CimaDrawer(Context context, String connection, String username, String appId) {
        this.cimaClient = new CimaClient(connection);
        this.username = username;
        this.appId = appId;
        cimaClient.setToken(Token.getStrToken());
    }

    private void login() throws Exception {
        // The login request carries appId and username.
        ApiResponse<DefaultResponse> res = new AuthApi(cimaClient).callLogin(new LoginRequest(appId, username));
        // On HTTP 200 the data is cast to LoginResponse. The new token is stored in Token first
        // and then copied from there to this client. Any other status code becomes an ApiException
        // carrying that code and the response's exception.
        if (res.getStatusCode() == HttpsURLConnection.HTTP_OK) {
            Token.resetToken(((LoginResponse) res.getData()).getToken());
            cimaClient.setToken(Token.getStrToken());
        } else {
            throw new ApiException(res.getStatusCode(), res.getData().getException());
        }
    }

    /**
     * Logs in when no token is available yet.
     *
     * @throws Exception
     */
    private void checkLogin() throws Exception {
        // Only an empty token triggers a login; a non-empty token is used as is, whatever the
        // server thinks of it.
        if (cimaClient.getToken().isEmpty()) {
            login();
        }
    }

    public ApiResponse<DefaultResponse> getDeviceInfo() throws Exception {
        checkLogin();
        return new DeviceInfoApi(cimaClient).callInfomation();
    }

    /**
     * Returns the raw stock configuration; getStockIndexCassetta and getStockIndexValigia cast its
     * data to StockConfigurationResponse.
     */
    public ApiResponse<DefaultResponse> getDenominationStock() throws Exception {
        checkLogin();
        return new DeviceInfoApi(cimaClient).callConfiguration();
    }

    /**
     * @param extTransactionId
     * @param amount
     * @param iPayment
     * @throws Exception
     */
    public ApiResponse<DefaultResponse> pagamento(String extTransactionId, double amount, IPayment iPayment) throws Exception {
        checkLogin();
        PaymentOperationApi operationApi = new PaymentOperationApi(cimaClient);
        // Polling starts only when the start call returns a StartOperationResponse; any other
        // data, such as an error payload, is returned straight to the caller without calling
        // iPayment.
        ApiResponse<DefaultResponse> res = operationApi.callStart(new CurrencyAmount(amount), extTransactionId);
        if (res.getData() instanceof StartOperationResponse) {
            ((StartOperationResponse) res.getData()).getTransactionId();
            try {
                Thread.sleep(TIME_SLEEP);
                // onStart fires once, after the first pause and before the first status poll.
                iPayment.onStart();
                OperationStatusEnum status = OperationStatusEnum.RUNNING;
                // Each pass re-checks the login and polls the status. It reports the running
                // total, which Utils.getTotalByDenomination computes from the deposit counting,
                // then sleeps before the next poll.
                while (status.equals(OperationStatusEnum.RUNNING)) {
                    try {
                        checkLogin();
                        res = operationApi.callStatus();
                        if (res.getData() instanceof PaymentOperationStatus) {
                            status = ((PaymentOperationStatus) res.getData()).getStatus();
                            iPayment.onProgress(Utils.getTotalByDenomination(((PaymentOperationStatus) res.getData()).getDepositCounting()));
                            Thread.sleep(TIME_SLEEP);
                        } else {
                            // A status payload of another type stops the loop at once; onProgress
                            // is not called for it.
                            return res;
                        }
                    } catch (Exception ex) {
                        throw ex;
                    }
                }
            } catch (Exception ex) {
                throw ex;
            }
        }
        // This is the last PaymentOperationStatus, whose status is no longer RUNNING, or the start
        // response when polling never began.
        return res;
    }

    public void completePagamento() throws Exception {
        checkLogin();
        // StopPaymentReqData(false) ends the payment normally, while cancellaPamento sends true.
        // In both methods the ApiResponse is discarded, so a non-OK status code does not reach the
        // caller.
        new PaymentOperationApi(cimaClient).callEnd(new StopPaymentReqData(false));
    }

    public void cancellaPamento() throws Exception {
        checkLogin();
        new PaymentOperationApi(cimaClient).callEnd(new StopPaymentReqData(true));
    }

    /**
     * @param withDrawalDenominations
     * @return
     * @throws Exception
     */
    public ApiResponse<DefaultResponse> prelievo(ArrayList<CimaDenomination> withDrawalDenominations) throws Exception {
        checkLogin();
        WithDrawalOperationApi operationApi = new WithDrawalOperationApi(cimaClient);
        // Starts a withdrawal of the given denominations and polls it in the same way as
        // pagamento, but with no callbacks. It returns the final WithdrawalOperationStatus
        // response, or the start response if the start did not yield a StartOperationResponse.
        ApiResponse<DefaultResponse> res = operationApi.callStart(withDrawalDenominations);
        if (res.getData() instanceof StartOperationResponse) {
            ((StartOperationResponse) res.getData()).getTransactionId();
            try {
                Thread.sleep(TIME_SLEEP);
                OperationStatusEnum status = OperationStatusEnum.RUNNING;
                while (status.equals(OperationStatusEnum.RUNNING)) {
                    try {
                        checkLogin();
                        res = operationApi.callStatus();
                        if (res.getData() instanceof WithdrawalOperationStatus) {
                            status = ((WithdrawalOperationStatus) res.getData()).getStatus();
                            Thread.sleep(TIME_SLEEP);
                        } else {
                            return res;
                        }
                    } catch (Exception ex) {
                        throw ex;
                    }
                }
            } catch (Exception ex) {
                throw ex;
            }
        }
        return res;
    }

    /**
     * @param totalAmount
     * @return
     * @throws Exception
     */
    public ApiResponse<DefaultResponse> prelievo(double totalAmount) throws Exception {
        checkLogin();
        WithDrawalOperationApi operationApi = new WithDrawalOperationApi(cimaClient);
        // Same flow as the denomination overload; only the start request differs, taking a total
        // wrapped in CurrencyAmount.
        ApiResponse<DefaultResponse> res = operationApi.callStart(new CurrencyAmount(totalAmount));
        if (res.getData() instanceof StartOperationResponse) {
            ((StartOperationResponse) res.getData()).getTransactionId();
            try {
                Thread.sleep(TIME_SLEEP);
                OperationStatusEnum status = OperationStatusEnum.RUNNING;
                while (status.equals(OperationStatusEnum.RUNNING)) {
                    try {
                        checkLogin();
                        res = operationApi.callStatus();
                        if (res.getData() instanceof WithdrawalOperationStatus) {
                            status = ((WithdrawalOperationStatus) res.getData()).getStatus();
                            Thread.sleep(TIME_SLEEP);
                        } else {
                            return res;
                        }
                    } catch (Exception ex) {
                        throw ex;
                    }
                }
            } catch (Exception ex) {
                throw ex;
            }
        }
        return res;
    }

    public ApiResponse<DefaultResponse> checkAlertStock() throws Exception {
        checkLogin();
        ContentApi contentApi = new ContentApi(cimaClient);
        // Returns the ContentApi alert response unchanged.
        return contentApi.callAlert();
    }


    /**
     * @throws Exception
     */
    public ApiResponse<DefaultResponse> inventoryDispensabile() throws Exception {
        checkLogin();
        DeviceInfoApi deviceInfoApi = new DeviceInfoApi(cimaClient);
        // Maps each stock index from the configuration to its stock type; the content entries
        // below are classified through this map.
        Map<Integer, StockTypeEnum> deviceConfiguration = new HashMap<>();
        ApiResponse<DefaultResponse> res = deviceInfoApi.callConfiguration();
        if (res.getData() instanceof StockConfigurationResponse) {
            List<StockConfiguration> deviceConfig = ((StockConfigurationResponse) res.getData()).getStockConfigurationList();
            ArrayList<CimaDenomination> aDenominations = new ArrayList<>();
            // Collects every accepted denomination across all stocks, removing duplicates by
            // value. The first configuration object seen for a value is kept, and its quantity
            // becomes the starting point for the DRUM/HOPPER totals below.
            for (StockConfiguration stockConfiguration : deviceConfig) {
                deviceConfiguration.put(stockConfiguration.getIndex(), stockConfiguration.getStockType());
                for (CimaDenomination denomination : stockConfiguration.getAcceptedDenominations()) {
                    if (Utils.findItem(aDenominations, item -> item.getValue().equals(denomination.getValue())) == null)
                        aDenominations.add(denomination);
                }
            }
            // The content is read only after the configuration succeeded; if either call returns
            // unexpected data, that response is returned as is.
            ApiResponse<DefaultResponse> response = new ContentApi(cimaClient).callContent();
            if (response.getData() instanceof DeviceContentResponse) {
                List<CimaDenomination> deviceContent = ((DeviceContentResponse) response.getData()).getDeviceContent();
                ArrayList<CimaDenomination> dispensable = new ArrayList<>();
                for (CimaDenomination inventoryDenomination : deviceContent) {
                    // A content entry whose stock index is not in the configuration gives null
                    // here, and a switch on null throws NullPointerException.
                    StockTypeEnum type = deviceConfiguration.get(inventoryDenomination.getStockIndex());
                    switch (type) {
                        // BAG, CASSETTE and UNKNOWN entries are summed by value into dispensable.
                        // The first entry for a value is the content object itself, and later ones
                        // add onto it. For example, two cassette entries of value 20 with
                        // quantities 5 and 3 give one entry of quantity 8.
                        case BAG:
                        case CASSETTE:
                        case UNKNOWN: {
                            CimaDenomination cimaDenomination = Utils.findItem(dispensable, item -> item.getValue().equals(inventoryDenomination.getValue()));
                            if (cimaDenomination == null)
                                dispensable.add(inventoryDenomination);
                            else {
                                int qty = cimaDenomination.getQuantita();
                                cimaDenomination.setQuantita(qty + inventoryDenomination.getQuantita());
                            }
                        }
                        break;
                        // DRUM and HOPPER quantities are added onto aDenominations, which already
                        // holds one configuration object per accepted value. For example, hopper
                        // content of value 2 with quantity 10 raises that entry by 10. A value
                        // that only appears in the content is appended.
                        case DRUM:
                        case HOPPER: {
                            CimaDenomination cimaDenomination = Utils.findItem(aDenominations, item -> item.getValue().equals(inventoryDenomination.getValue()));
                            if (cimaDenomination == null)
                                aDenominations.add(inventoryDenomination);
                            else {
                                int qty = cimaDenomination.getQuantita();
                                cimaDenomination.setQuantita(qty + inventoryDenomination.getQuantita());
                            }
                        }
                        break;
                    }
                }
                // The result pairs both lists and carries the content call's status code.
                return new ApiResponse<>(response.getStatusCode(), new InventoryResponse(aDenominations, dispensable));
            } else {
                return response;
            }
        } else {
            return res;
        }
    }

    /**
     * @return
     * @throws Exception
     */
    public ApiResponse<DefaultResponse> checkStatus() throws Exception {
        checkLogin();
        StatusApi statusApi = new StatusApi(cimaClient);
        // Returns the StatusApi status response unchanged.
        return statusApi.callStatus();
    }

    public void stopVersamento() throws Exception {
        checkLogin();
        // Ends the refill operation started by versamento; the response is discarded.
        new RefillOperationApi(cimaClient).callEnd();
    }

    /**
     * @param iTransaction
     * @return
     * @throws Exception
     */
    public ApiResponse<DefaultResponse> versamento(ITransaction iTransaction) throws Exception {
        checkLogin();
        RefillOperationApi operationApi = new RefillOperationApi(cimaClient);
        // Starts a refill and polls it only if the start returns a StartOperationResponse.
        // iTransaction only gets onStart; no progress is reported. The loop runs until the status
        // leaves RUNNING, which normally needs stopVersamento to be called from elsewhere.
        ApiResponse<DefaultResponse> res = operationApi.callStart();
        if (res.getData() instanceof StartOperationResponse) {
            ((StartOperationResponse) res.getData()).getTransactionId();
            try {
                Thread.sleep(TIME_SLEEP);
                iTransaction.onStart();
                OperationStatusEnum status = OperationStatusEnum.RUNNING;
                while (status.equals(OperationStatusEnum.RUNNING)) {
                    try {
                        checkLogin();
                        res = operationApi.callStatus();
                        if (res.getData() instanceof RefillOperationStatus) {
                            status = ((RefillOperationStatus) res.getData()).getStatus();
                            Thread.sleep(TIME_SLEEP);
                        } else {
                            return res;
                        }
                    } catch (Exception ex) {
                        throw ex;
                    }
                }
            } catch (Exception ex) {
                throw ex;
            }
        }
        return res;
    }

    /**
     * @param transferSource
     * @return
     * @throws Exception
     */
    public ApiResponse<DefaultResponse> trasferimento(ArrayList<TransferSource> transferSource, int connectorId) throws Exception {
        checkLogin();
        TransferApi transferApi = new TransferApi(cimaClient);
        // Unlike the payment, withdrawal and refill methods, polling here begins whatever the
        // start call returned. The start response is overwritten by the first status poll, so it
        // reaches the caller only through exceptions.
        ApiResponse<DefaultResponse> res = transferApi.callStart(new StartTransferReqData(transferSource, connectorId), null);
        try {
            Thread.sleep(TIME_SLEEP);
            OperationStatusEnum status = OperationStatusEnum.RUNNING;
            while (status.equals(OperationStatusEnum.RUNNING)) {
                try {
                    checkLogin();
                    res = transferApi.callStatus();
                    if (res.getData() instanceof TransferOperationStatus) {
                        status = ((TransferOperationStatus) res.getData()).getStatus();
                        Thread.sleep(TIME_SLEEP);
                    } else {
                        return res;
                    }
                } catch (Exception ex) {
                    throw ex;
                }
            }
        } catch (Exception ex) {
            throw ex;
        }
        return res;
    }

    public ApiResponse<DefaultResponse> resetOperation() throws Exception {
        checkLogin();
        ResetOperationApi resetOperationApi = new ResetOperationApi(cimaClient);
        // Same as trasferimento: the start response is not checked, and the result is the first
        // non-RUNNING OperationStatus or the first payload of another type.
        ApiResponse<DefaultResponse> res = resetOperationApi.callStart();
        try {
            Thread.sleep(TIME_SLEEP);
            OperationStatusEnum status = OperationStatusEnum.RUNNING;
            while (status.equals(OperationStatusEnum.RUNNING)) {
                try {
                    checkLogin();
                    res = resetOperationApi.callStatus();
                    if (res.getData() instanceof OperationStatus) {
                        status = ((OperationStatus) res.getData()).getStatus();
                        Thread.sleep(TIME_SLEEP);
                    } else {
                        return res;
                    }
                } catch (Exception ex) {
                    throw ex;
                }
            }
        } catch (Exception ex) {
            throw ex;
        }
        return res;
    }

    public ApiResponse<DefaultResponse> unLockBag(BagCollectionTypeEnum type) throws Exception {
        checkLogin();
        BagCollectionApi bagCollectionApi = new BagCollectionApi(cimaClient);
        // The collection type is passed straight to the start call; polling then follows the same
        // pattern as resetOperation.
        ApiResponse<DefaultResponse> res = bagCollectionApi.callStart(type);
        try {
            Thread.sleep(TIME_SLEEP);
            OperationStatusEnum status = OperationStatusEnum.RUNNING;
            while (status.equals(OperationStatusEnum.RUNNING)) {
                try {
                    checkLogin();
                    res = bagCollectionApi.callStatus();
                    if (res.getData() instanceof BagCollectionOperationStatus) {
                        status = ((BagCollectionOperationStatus) res.getData()).getStatus();
                        Thread.sleep(TIME_SLEEP);
                    } else {
                        return res;
                    }
                } catch (Exception ex) {
                    throw ex;
                }
            }
        } catch (Exception ex) {
            throw ex;
        }
        return res;
    }

    public ApiResponse<DefaultResponse> unLockCassette() throws Exception {
        checkLogin();
        CassetteCollectionApi cassetteCollectionApi = new CassetteCollectionApi(cimaClient);
        // Polling begins whatever the start call returned; the loop below also watches the
        // cassette collection sub-status.
        ApiResponse<DefaultResponse> res = cassetteCollectionApi.callStart();
        try {
            Thread.sleep(TIME_SLEEP);
            OperationStatusEnum status = OperationStatusEnum.RUNNING;
            while (status.equals(OperationStatusEnum.RUNNING)) {
                try {
                    checkLogin();
                    res = cassetteCollectionApi.callStatus();
                    if (res.getData() instanceof CassetteCollectionOperationStatus) {
                        status = ((CassetteCollectionOperationStatus) res.getData()).getStatus();
                        // When the device reaches ASKCASSETTEHOOKRELEASE, the method pauses,
                        // requests the release, and returns at once. It returns this status data
                        // with its status code replaced by the release call's code, without
                        // waiting for the operation to leave RUNNING.
                        if (((CassetteCollectionOperationStatus) res.getData()).getCassetteCollectionStatus().equals(CassetteCollectionStatusEnum.ASKCASSETTEHOOKRELEASE)) {
                            Thread.sleep(TIME_SLEEP);
                            res.setStatusCode(cassetteCollectionApi.callRelease().getStatusCode());
                            return res;
                        }
                        Thread.sleep(TIME_SLEEP);
                    } else {
                        return res;
                    }
                } catch (Exception ex) {
                    throw ex;
                }
            }
        } catch (Exception ex) {
            throw ex;
        }
        return res;
    }

    /**
     * Lazily fetches the index on first use. Any failure, including a ClassCastException when the
     * data is not a StockConfigurationResponse, is printed and leaves -1, so the next call tries
     * again.
     */
    public int getStockIndexCassetta() {
        if (stockIndexCassetta == -1) {
            try {
                ApiResponse<DefaultResponse> res = getDenominationStock();
                stockIndexCassetta = ((StockConfigurationResponse) res.getData()).getIndexCassette();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return stockIndexCassetta;
    }

    /**
     * Same lazy lookup as getStockIndexCassetta, reading getIndexValigia from the same
     * configuration call into its own static cache.
     */
    public int getStockIndexValigia() {
        if (stockIndexValigia == -1) {
            try {
                ApiResponse<DefaultResponse> res = getDenominationStock();
                stockIndexValigia = ((StockConfigurationResponse) res.getData()).getIndexValigia();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return stockIndexValigia;
    }
}
