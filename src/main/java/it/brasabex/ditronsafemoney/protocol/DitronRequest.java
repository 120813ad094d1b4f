/*
 * Maps each device command to the HTTP verb and path segment it is sent with.
 * SafeMoney.sendCommand reads the verb to choose the SafeMoneyProtocol method, and the protocol
 * appends the path to its base address. Several commands share a path and differ only by verb, so
 * the verb is part of what a command means to the device.
 */
package it.brasabex.ditronsafemoney.protocol;

enum DitronRequest {

    RESET(TypeRequest.PUT, "reset"),
    REBOOT(TypeRequest.PUT, "reboot"),
    POWEROFF(TypeRequest.PUT, "powerOff"),
    UPDATE_SETTINGS(TypeRequest.PUT, "settings"),
    UPDATE_DENOMROUTE(TypeRequest.PUT, "denominationRoute"),
    UPDATE_PAY(TypeRequest.PUT, "pay"),
    UPDATE_NETWORK(TypeRequest.PUT, "network"),
    UPDATE_CASHMINLEVEL(TypeRequest.PUT, "cashMinLevel"),
    UPDATE_CASHMAXLEVEL(TypeRequest.PUT, "cashMaxLevel"),
    /**
     * Shares the pay path with PAY, UPDATE_PAY and STATUS_PAY, and only the DELETE verb sets it
     * apart; SafeMoney sends it with a token to close a payment.
     */
    DELETE_PAY(TypeRequest.DELETE, "pay"),
    DELETE_LOADCASH(TypeRequest.DELETE, "loadCash"),
    DELETE_FASTWITHDRAW(TypeRequest.DELETE, "fastwithdraw"),
    DELETE_CASHWITHDRAWALE(TypeRequest.DELETE, "cashWithdrawLevel"),
    STATUS(TypeRequest.GET, "deviceStatus"),
    INFO(TypeRequest.GET, "deviceInfo"),
    MODELS(TypeRequest.GET, "deviceModels"),
    APPSTATUS(TypeRequest.GET, "applicationStatus"),
    LOG(TypeRequest.GET, "transactionslog"),
    SETTINGS(TypeRequest.GET, "settings"),
    DENOMROUTE(TypeRequest.GET, "denominationRoute"),
    STATUS_PAY(TypeRequest.GET, "pay"),
    NETWORK(TypeRequest.GET, "network"),
    INVENTORY(TypeRequest.GET, "inventory"),
    EMPTYLEVEL(TypeRequest.GET, "emptyLevel"),
    CONFIGURATION(TypeRequest.GET, "configuration"),
    CASHWITHDRAWALE(TypeRequest.GET, "cashWithdrawLevel"),
    CASHMINLEVEL(TypeRequest.GET, "cashMinLevel"),
    CASHMAXLEVEL(TypeRequest.GET, "cashMaxLevel"),
    CASHBOXLEVEL(TypeRequest.GET, "cashboxLevel"),
    STATUS_LOADCASH(TypeRequest.GET, "loadLevel"),
    START_PAYMENT(TypeRequest.POST, "beginPayment"),
    INFO_PAYMENT(TypeRequest.POST, "queryPayments"),
    PAY(TypeRequest.POST, "pay"),
    LOADCASH(TypeRequest.POST, "loadCash"),
    PRELIEVO(TypeRequest.POST, "withdraw"),
    FAST_PRELIEVO(TypeRequest.POST, "fastwithdraw"),
    EMPTYCASHPARTIAL(TypeRequest.POST, "emptyCashPartial"),
    EMPTYCASHPTOTAL(TypeRequest.POST, "emptyCashTotal"),
    PRELIEVO_LIVELLI(TypeRequest.POST, "cashWithdrawLevel"),
    RESETCASHBOXLEVEL(TypeRequest.POST, "resetCashboxLevel");

    /**
     * Chooses the request method SafeMoney calls: GET commands send their fields as query
     * parameters, the others as a JSON body.
     */
    private final TypeRequest typeRequest;
    /**
     * Path appended to the base URL with no leading slash, since the base already ends in one.
     */
    private final String endPoint;

    DitronRequest(TypeRequest typeRequest, String endPoint) {
        this.typeRequest = typeRequest;
        this.endPoint = endPoint;
    }

    public TypeRequest getTypeRequest() {
        return typeRequest;
    }

    public String getEndPoint() {
        return endPoint;
    }

}
