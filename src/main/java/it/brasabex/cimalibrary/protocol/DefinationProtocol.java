/*
 * Holds the JSON field names of a device reply and the REST resource paths the library calls. Each
 * path is built by string concatenation from a shared base, so every path starts with "/api/v1/".
 * CodeReponse maps HTTP status codes to the library's result categories. Response reads its code
 * and data through the two field-name constants.
 */
package it.brasabex.cimalibrary.protocol;

/**
 * Interfaccia per la dichiarazioni di costanti per la libreria
 *
 */
public interface DefinationProtocol {
    //costante per la dichiarazione dei campi response data
    String         RESPONSE_DATA        = "data";
    //costante per la dichiarazione del codice response data
    String         RESPONSE_RESULT      = "response";
    //costante per la dichiarazione url basi resorse api
    String         BASE                 = "/api/v1/";
    /**
     * AUTH keeps a trailing slash, so LOIGN resolves to "/api/v1/Auth/login".
     */
    String         AUTH                 = BASE + "Auth/";
    String         LOIGN                = AUTH + "login";
    /**
     * DEVICE_INFO has no trailing slash, so its sub-resources add their own "/":
     * DEVICE_CURRENCY_MAIN becomes "/api/v1/DeviceInfo/mainCurrency".
     */
    String         DEVICE_INFO          = BASE + "DeviceInfo";
    String         DEVICE_CURRENCY_MAIN = DEVICE_INFO + "/mainCurrency";
    String         DEVICE_CONFIGURATION = DEVICE_INFO + "/configuration";
    String         DEVICE_CURRENCY_EXCHANGE_RATES = DEVICE_INFO + "/currencyExchangeRates";
    /**
     * TRANSACTIONS, CONTENT and STATUS are bare resources under BASE, and CONTENT's three
     * sub-paths use the same "/"-prefixed pattern as DEVICE_INFO.
     */
    String         TRANSACTIONS         = BASE + "Transactions";
    String         CONTENT              = BASE + "Content";
    String         CONTENT_RESET        = CONTENT + "/resetCounting";
    String         CONTENT_COUNTING     = CONTENT + "/counting";
    String         CONTENT_ALERT        = CONTENT + "/alerts";
    String         STATUS               = BASE + "Status";
    /**
     * OPERATION ends in a slash and uses lowercase "operation", so each operation name is appended
     * directly: DEPOSIT_START resolves to "/api/v1/operation/Deposit/start". Every operation below
     * has a status path, and each one except WithDrawal has a plain start path.
     */
    String         OPERATION            = BASE + "operation/";
    String         DEPOSIT              = OPERATION + "Deposit";
    String         DEPOSIT_START        = DEPOSIT + "/start";
    String         DEPOSIT_STATUS       = DEPOSIT + "/status";
    String         DEPOSIT_END          = DEPOSIT + "/end";
    String         PAYMENT              = OPERATION + "Payment";
    String         PAYMENT_START        = PAYMENT + "/start";
    String         PAYMENT_STATUS       = PAYMENT + "/status";
    String         PAYMENT_END          = PAYMENT + "/end";
    String         CASSETTE_COLLECTION  = OPERATION + "CassetteCollection";
    String         CASSETTE_COLLECTION_RELEASE = CASSETTE_COLLECTION + "/releaseCassette";
    String         CASSETTE_COLLECTION_START = CASSETTE_COLLECTION + "/start";
    String         CASSETTE_COLLECTION_STATUS = CASSETTE_COLLECTION + "/status";
    String         BAG_COLLECTION       = OPERATION + "BagCollection";
    String         BAG_COLLECTION_START = BAG_COLLECTION + "/start";
    String         BAG_COLLECTION_STATUS = BAG_COLLECTION + "/status";
    String         RESET                = OPERATION + "Reset";
    String         RESET_START          = RESET + "/start";
    String         RESET_STATUS         = RESET + "/status";
    String         TRANSFER             = OPERATION + "Transfer";
    String         TRANSFER_START       = TRANSFER+ "/start";
    String         TRANSFER_STATUS      = TRANSFER + "/status";
    /**
     * Withdrawal has two alternative start paths, one by currency amount and one by denomination,
     * and both share a single status path.
     */
    String         WITHDRAWAL                             = OPERATION + "WithDrawal";
    String         WITHDRAWAL_START_CURRENCY              = WITHDRAWAL + "/startByCurrencyAmount";
    String         WITHDRAWAL_START_DENOMINATION          = WITHDRAWAL + "/startByDenomination";
    String         WITHDRAWAL_STATUS                      = WITHDRAWAL + "/status";
    String         REFILL                                 = OPERATION + "Refill";
    String         REFILL_START                           = REFILL + "/start";
    String         REFILL_END                             = REFILL + "/end";
    String         REFILL_STATUS                          = REFILL + "/status";
    String         MANUAL_REFILL                          = OPERATION + "ManualRefill";
    String         MANUAL_REFILL_START                    = MANUAL_REFILL + "/start";
    String         MANUAL_REFILL_NEW_CONTENT              = MANUAL_REFILL + "/newContent";
    String         MANUAL_REFILL_STATUS                   = MANUAL_REFILL + "/status";

    String         EMPTY_OUT                             = OPERATION + "EmptyOut";
    String         EMPTY_OUT_START                       = EMPTY_OUT + "/start";
    String         EMPTY_OUT_STATUS                      = EMPTY_OUT + "/status";

    /**
     * Besides start and status, this operation has a configuration path and an under-threshold kit
     * check path under the same prefix.
     */
    String         TRANSFER_ALL_BUT_KIT                  = OPERATION + "TransferAllButKit";
    String         TRANSFER_ABK_CONFIGURATION            = TRANSFER_ALL_BUT_KIT + "/configuration";
    String         TRANSFER_ABK_CHECK_THRESHOLD_KIT      = TRANSFER_ALL_BUT_KIT + "/checkUnderThresholdKitDenominations";
    String         TRANSFER_ABK_START                    = TRANSFER_ALL_BUT_KIT + "/start";
    String         TRANSFER_ABK_STATUS                   = TRANSFER_ALL_BUT_KIT + "/status";


    String         EMPTY_TO              = OPERATION + "EmptyTo";
    String         EMPTY_TO_START        = EMPTY_TO + "/start";
    String         EMPTY_TO_STATUS       = EMPTY_TO + "/status";

    /**
     * Result categories for a reply. getCode never produces AUTHENTICATION_OTHER_USER or
     * CASSETTO_IN_USO.
     */
    enum CodeReponse {
        SUCCES,
        AUTH_REQUIRED,
        ERROR,
        NOT_READY,
        NOT_FOUND,
        AUTHENTICATION_OTHER_USER,
        CASSETTO_IN_USO;

        /**
         * Both 200 and 204 count as success, matching Response.isSuccessful. Any code not listed,
         * such as 400, 403 or 404, falls to NOT_FOUND, so that value also covers unexpected
         * statuses.
         */
        public static CodeReponse getCode(int code) {
            switch (code) {
                case 200:
                case 204:
                    return SUCCES;

                case 401:
                    return AUTH_REQUIRED;

                case 503:
                    return NOT_READY;

                case 500:
                    return ERROR;

                default:
                    return NOT_FOUND;

            }
        }
    }
}
