package it.brasabex.mobipos.controllers;

import android.content.Context;
import android.os.Build;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.loggers.SyncServiceLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.TokenApi;
import it.brasabex.mobipos.models.booking.BookingOnline;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.users.OperatoreAbstract;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobiAPIController {

    // The licence and activation servers. The setting mobipos.licence_endpoint (a system property) points both at
    // another host, such as the stand-in on this machine; the fixed addresses stay the default.
    public static final String LICENCE_MANAGER_ENDPOINT = System.getProperty("mobipos.licence_endpoint", "https://licensing.vendor-pos.example");
    public static final String ACTIVATION_ENDPOINT = System.getProperty("mobipos.licence_endpoint", "https://admin.pos-vendor.example");
    public static final String WVERIFY_NEW_ACTIVATION_URL_OLD = LICENCE_MANAGER_ENDPOINT + "/api/web-service.php/punto-cassa/activation/check";
    public static final String WVERIFY_NEW_ACTIVATION_URL = LICENCE_MANAGER_ENDPOINT + "/api/web-service.php/punto-cassa/activation/secure-check";
    public static final String WVERIFY_LIGHT_ACTIVATION_URL = LICENCE_MANAGER_ENDPOINT + "/api/web-service.php/punto-cassa/activation/check-light";
    public static final String WGET_FIRST_DATA_URL = LICENCE_MANAGER_ENDPOINT + "/api/web-service.php/punto-cassa/activation/login";
    public static final String WACTIVATION_URL = LICENCE_MANAGER_ENDPOINT + "/api/web-service.php/punto-cassa/activation/new";
    public static final String WCHECK_FOR_UPDATES_URL = "/ws/punto-cassa-api.php/sync/checkupdates";
    public static final String WTOREVISION_UPDATES_URL = "/ws/punto-cassa-api.php/sync/torevision";
    public static final String WBUTTON_IMAGES_URL = "/ws/punto-cassa-api.php/sync/images";
    public static final String WMONITOR_UPDATE_URL = "/ws/punto-cassa-api.php/sync/updatestatus";
    public static final String WSYNC_ALL_URL = "/ws/punto-cassa-api.php/sync/all";
    public static final String WSYNC_TRANSFER_VENBANS_URL = "/ws/punto-cassa-api.php/sync/transfer/venbans/v2";
    public static final String WSYNC_TRANSFER_INVOICES_URL = "/ws/punto-cassa-api.php/sync/transfer/invoices";
    public static final String WSYNC_TRANSFER_SCARTI_ANNULLI_COMUNICAZIONI_URL = "/ws/punto-cassa-api.php/sync/transfer/data";
    public static final String WSYNC_TRANSFER_CHIUSURE_FISCALI_URL = "/ws/punto-cassa-api.php/sync/transfer/chiusureFiscali";
    public static final String WCONTROLLO_ESISTENZA_URL = "/ws/punto-cassa-api.php/movimenti/magazzino/esistenza";
    public static final String WPROGRESS_MOVEMENTSV2_URL = "/ws/punto-cassa-api.php/movimenti/venduto/get";
    public static final String WVENBAN_VOID = "/ws/punto-cassa-api.php/movimenti/venduto/void";
    public static final String WDISTINTA_CASSA_URL = "/ws/punto-cassa-api.php/sync/transfer/distintaCassa";
    public static final String WPRODUCT_NEW_URL = "/ws/punto-cassa-api.php/prodotto/new";
    public static final String WPRODUCT_EDIT_URL = "/ws/punto-cassa-api.php/prodotto/edit";
    public static final String WPRODUCT_DELETE_URL = "/ws/punto-cassa-api.php/prodotto/delete";
    public static final String WPRODUCT_GENERATE_CODE_URL = "/ws/punto-cassa-api.php/prodotto/code/generator";
    public static final String WSCARTO_DELETE_URL = "/ws/punto-cassa-api.php/movimenti/magazzino/scarto/delete";
    public static final String WFIDELITY_CHECK_URL = "/ws/punto-cassa-api.php/fidelity/check";
    public static final String WVALIDATE_COUPON = "/ws/punto-cassa-api.php/coupons/validate";
    public static final String WCHECK_COUPON = "/ws/punto-cassa-api.php/coupons/check";
    public static final String W_LASAGNA_MARKETING_VALIDATE_COUPON = "/ws/punto-cassa-api.php/lasagna-marketing/coupons/validate";
    public static final String WFIDELITY_UPDATE_SCORES_URL = "/ws/punto-cassa-api.php/fidelity/scores/update";
    public static final String WFIDELITY_PROGRESS_YEARLY_URL = "/ws/punto-cassa-api.php/fidelity/progress/yearly";
    public static final String WNEW_CUSTOMER_URL = "/ws/punto-cassa-api.php/customers/new";
    public static final String WEDIT_CUSTOMER_URL = "/ws/punto-cassa-api.php/customers/edit";
    public static final String WCHECK_VAT_NEW_URL = "/ws/punto-cassa-api.php/customers/byvat";
    public static final String WNEW_FIDELITY_CARD_URL = "/ws/punto-cassa-api.php/fidelity/new";
    public static final String WEDIT_FIDELITY_CARD_URL = "/ws/punto-cassa-api.php/fidelity/edit";
    public static final String WFIDELITY_PROGRESS_MOVEMENTS_URL = "/ws/punto-cassa-api.php/fidelity/progress/movements";
    public static final String WFIDELITY_PROGRESS_MOVEMENT_DETAILS_URL = "/ws/punto-cassa-api.php/fidelity/progress/movements/details";
    public static final String WNEW_FIDELITY_SENDEMAIL_URL = "/ws/punto-cassa-api.php/fidelity/reprint";

    public static final String WPAYCARD_CHECK_VEN_URL = "/ws/punto-cassa-api.php/gift-prepagate/stato-vendita";
    public static final String WPAYCARD_NEW_URL = "/ws/punto-cassa-api.php/gift-prepagate/new";
    public static final String WPAYCARD_EDIT_URL = "/ws/punto-cassa-api.php/gift-prepagate/edit";
    public static final String WPAYCARD_STATUS_URL = "/ws/punto-cassa-api.php/gift-prepagate/status";
    public static final String WPAYCARD_LIST_URL = "/ws/punto-cassa-api.php/gift-prepagate/list";
    public static final String WPAYCARD_MOVEMENTS = "/ws/punto-cassa-api.php/gift-prepagate/history";
    public static final String WPAYCARD_RESEND_WALLET = "/ws/punto-cassa-api.php/gift-prepagate/reprint";
    public static final String WPAYCARD_DELETE_URL = "/ws/punto-cassa-api.php/gift-prepagate/delete";

    public static final String WRESYNC_VENBANS_TASK_URL = "/ws/punto-cassa-api.php/sync/resync";

    public static final String WCHECK_INDICEPA = "/ws/punto-cassa-api.php/indicepa/ws06";

    public static String WREMOTE_SPLASH_FILE = "/splash/";

    public static String WREMOTE_SYNC_DATA_FILE = "/ws/export/";

    public static final String WUPLOAD_GDFE_FILE_URL = "/ws/punto-cassa-api.php/sync/transfer/gdfe";

    public static final String WUPLOAD_ER_LOGGING_FILE_URL = "/ws/punto-cassa-api.php/sync/transfer/logging";

    public static final String WUPLOAD_CONFIUGRAZIONE_SALE_URL = "/ws/punto-cassa-api.php/sala/jmap";

    public static final String WSALA_NEW_URL = "/ws/punto-cassa-api.php/sala/new";
    public static final String WSALA_EDIT_URL = "/ws/punto-cassa-api.php/sala/edit";
    public static final String WSALA_DELETE_URL = "/ws/punto-cassa-api.php/sala/delete";

    public static final String WTAVOLO_NEW_URL = "/ws/punto-cassa-api.php/tavolo/new";
    public static final String WTAVOLO_EDIT_URL = "/ws/punto-cassa-api.php/tavolo/edit";
    public static final String WTAVOLO_DELETE_URL = "/ws/punto-cassa-api.php/tavolo/delete";
    public static final String WGET_PIN_SELF_ORDER = "/ws/punto-cassa-api.php/tavolo/self-order/check-pin";

    public static final String WKIOSK_COMMANDS_URL = "/ws/punto-cassa-api.php/kiosk/commands";
    public static final String WKIOSK_GET_URL = "/ws/punto-cassa-api.php/kiosk/get";
    public static final String WKIOSK_PRODUCTS_URL = "/ws/punto-cassa-api.php/kiosk/products/get";
    public static final String WMENUDIGITALE_PRODUCTS_URL = "/ws/punto-cassa-api.php/menu-digitale/products/get";
    public static final String WESTORE_PRODUCTS_URL = "/ws/punto-cassa-api.php/estore/products/get";
    public static final String WORDERS_PRODUCTS_OTHER_CHANNELS_URL = "/ws/punto-cassa-api.php/estore/otherChannels/products/get";

    public static final String WORDERS_SHOP_STATUS_URL = "/ws/punto-cassa-api.php/estore/shop/status/get";
    public static final String WORDERS_CHANGE_SHOP_STATUS_URL = "/ws/punto-cassa-api.php/estore/shop/status/change";

    public static final String WBOOKING_LIST = "/ws/punto-cassa-api.php/bookings/list";
    public static final String WBOOKING_NEW = "/ws/punto-cassa-api.php/bookings/new";
    public static final String WBOOKING_EDIT = "/ws/punto-cassa-api.php/bookings/edit";
    public static final String WBOOKING_DELETE = "/ws/punto-cassa-api.php/bookings/delete";
    public static final String WBOOKING_MOVETAVOLI = "/ws/punto-cassa-api.php/bookings/move";
    public static final String WBOOKING_BY_CUSTOMER = "/ws/punto-cassa-api.php/bookings/list/withAlert";
    public static final String WBOOKING_RECEIPT = "/ws/punto-cassa-api.php/bookings/receipt";

    public static final String WORDERS_ESTORE_URL = "/ws/punto-cassa-api.php/estore/orders/get";
    public static final String WORDERS_ESTORE_DETAIL_URL = "/ws/punto-cassa-api.php/estore/orders/byid";
    public static final String WORDERS_STATUS_CHANGE_ESTORE_URL = "/ws/punto-cassa-api.php/estore/orders/status/change";
    public static final String WORDERS_TRACKING_URL = "/ws/punto-cassa-api.php/estore/orders/riders/tracking";
    public static final String WKIOSK_UPDATE_OUTOFSTOCK_STATUS_PRODUCTS_URL = "/ws/punto-cassa-api.php/kiosk/products/outOfStock";
    public static final String WKIOSK_UPDATE_OUTOFSTOCK_STATUS_PRODUCTS_BYCATEGORIES_URL = "/ws/punto-cassa-api.php/kiosk/products/outOfStockByCategories";
    public static final String WMENUDIGITALE_UPDATE_OUTOFSTOCK_STATUS_PRODUCTS_URL = "/ws/punto-cassa-api.php/menu-digitale/products/outOfStock";
    public static final String WMENUDIGITALE_UPDATE_OUTOFSTOCK_STATUS_PRODUCTS_BYCATEGORIES_URL = "/ws/punto-cassa-api.php/menu-digitale/products/outOfStockByCategories";
    public static final String WESTORE_UPDATE_OUTOFSTOCK_STATUS_PRODUCTS_URL = "/ws/punto-cassa-api.php/estore/products/outOfStock";
    public static final String WESTORE_UPDATE_OUTOFSTOCK_STATUS_PRODUCTS_BYCATEGORIES_URL = "/ws/punto-cassa-api.php/estore/products/outOfStockByCategories";
    public static final String WORDERS_UPDATE_OUTOFSTOCK_STATUS_PRODUCTS_OTHER_CHANNELS_URL = "/ws/punto-cassa-api.php/estore/otherChannels/products/outOfStock";

    //MAGAZZINO
    public static final String WDOCUMENTI_LIST_URL = "/ws/punto-cassa-api.php/documenti/get";
    public static final String WDOCUMENTI_DETAIL_URL = "/ws/punto-cassa-api.php/documenti/getDetail";
    public static final String WDOCUMENTI_DELETE_URL = "/ws/punto-cassa-api.php/documenti/delete";
    public static final String WDOCUMENTI_NEW_URL = "/ws/punto-cassa-api.php/documenti/new";
    public static final String WDOCUMENTI_EDIT_URL = "/ws/punto-cassa-api.php/documenti/edit";
    public static final String WDOCUMENTI_GET_FASCE_PRICE_URL = "/ws/punto-cassa-api.php/documenti/getFasceByListinoAndProd";
    public static final String WDOCUMENTI_RELOAD_PRICE_URL = "/ws/punto-cassa-api.php/documenti/reloadPrice";
    public static final String WDOCUMENTI_PRODUCTS_SEARCH_URL = "/ws/punto-cassa-api.php/documenti/products/search";
    public static final String WDOCUMENTI_GET_FIRST_DATA = "/ws/punto-cassa-api.php/documenti/getDatiTestata";
    public static final String WMAGAZZINO_DETAIL_BY_ID_URL = "/ws/punto-cassa-api.php/magazzino/byId";
    public static final String WMAGAZZINO_LIST_URL = "/ws/punto-cassa-api.php/magazzino/get";
    public static final String WMAGAZZINO_DELETE_URL = "/ws/punto-cassa-api.php/magazzino/delete";
    public static final String WMAGAZZINO_CAUSALI_URL = "/ws/punto-cassa-api.php/magazzino/causali/get";
    public static final String WMAGAZZINO_CREATE_URL = "/ws/punto-cassa-api.php/magazzino/new";
    public static final String WMAGAZZINO_PRODUCTS_SEARCH_URL = "/ws/punto-cassa-api.php/magazzino/products/search";

    public static final String WFATTURA_CHECK_CREDITI = "/ws/punto-cassa-api.php/ftService/credits";

    //RIMBORSI
    public static final String WSET_REFUND_URL = "/ws/punto-cassa-api.php/refund/set";
    public static final String WGET_REFUND_URL = "/ws/punto-cassa-api.php/refund/getdata";

    //RSE
    public static final String WRSE_UPLOAD_URL = "/ws/punto-cassa-api.php/rse/new";
    public static final String WRSE_CHECK_URL = "/ws/punto-cassa-api.php/rse/check";

    // TOKEN
    public static final String WGET_TOKEN_URL = "/ws/auth.api.php/token";

    // ASPORTO
    public static final String WASPORTO_GET_MOV_CLIENTE = "/ws/punto-cassa-api.php/asporto/list";

    public static String API_VERSIONE = "1";

    private final String wsEndpoint;
    private final String authCode;

    /**
     * Returns the cached token while it is still valid, otherwise fetches a new one first; returns
     * null when offline or on any exception.
     */
    private static String getToken(String wsEndpoint) {
        try {
            if (Utils.internetAvailability()) {
                // The token is cached process-wide in the application, so every controller
                // instance and static helper shares it and only the first caller after expiry pays
                // for the request.
                if (MobiPOSApplication.currentTokenApi == null || !MobiPOSApplication.currentTokenApi.isValidNow()) {
                    JSONObject jsonObject = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeGetRequest(wsEndpoint + WGET_TOKEN_URL).getJsonObject();
                    // A failed token request yields a null body and the old token is kept, so the
                    // return below can hand back an expired token or throw when nothing was ever
                    // cached; the catch then turns that into null.
                    if (jsonObject != null) {
                        DebugLogger.getInstance().write("Token", "nuovo token ricevuto");
                        MobiPOSApplication.currentTokenApi = new TokenApi(jsonObject);
                    }
                }
                return MobiPOSApplication.currentTokenApi.getToken();
            }
        } catch (Exception e) {DebugLogger.getInstance().writeException(e);}
        return null;
    }

    /**
     * Callers pass the result straight to the request as headers, so a missing or empty token
     * means the request goes out with no headers at all rather than with an empty X-Token.
     */
    public static Map<String, String> getHeaders(String wsEndpoint) {
        String token = getToken(wsEndpoint);
        if (token != null && !token.isEmpty()) {
            Map<String,String>headers = new HashMap<>();
            headers.put("X-Token", token);
            headers.put("X-Api-Version", API_VERSIONE);
            return headers;
        }
        return null;
    }

    public MobiAPIController(String wsEndpoint, String authCode) {
        this.wsEndpoint = wsEndpoint;
        this.authCode = authCode;
    }

    /**
     * Returns the server-generated product code, or null when offline or when anything fails.
     */
    public static String GenerateCodeProduct(Context c, ActivationObject ao, Cassiere operatore) {
        try {
            if (Utils.internetAvailability()) {
                JSONObject dati = new JSONObject();
                Map<String, String> headers = getHeaders(ao.getWSEndpoint());
                // Here the key is "authCode" but the value is the activation's database name, the
                // same pairing used by the other static helpers.
                dati.put("authCode", ao.getDbName());
                HttpResponse response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + WPRODUCT_GENERATE_CODE_URL, dati, headers);
                // A non-200 code is only logged; reading "code" below still runs, and if the body
                // has no such key the JSON exception lands in the catch and null is returned.
                if (response.getHttpCode() != 200) {
                    MainLogger.getInstance(c).writeLog(operatore, "SI E' VERIFICATO UN ERRORE DURANTE RICHIESTA CODICE PRODOTTO -> "
                            + " " + response.getHttpCode() + " - " + response.getMessage());
                }
                return response.getJsonObject().getString("code");
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(c).writeLog(operatore, "SI E' VERIFICATO UN ERRORE DURANTE RICHIESTA CODICE PRODOTTO -> " + e.getMessage());
        }
        return null;
    }

    /**
     * Type 2 sends annulloFiscale 0 and every other type except 3 sends 1.
     */
    public HttpResponse venbanVoid(Venban venban, int moduloMagazzino, int type) throws Exception {
        JSONObject params = new JSONObject();
        // This check runs before any field is read, so a type 3 void never touches the network and
        // is reported as a 200 with an empty message.
        if (type == 3) {
            // nessuna chiamata al server per questo tipo di annullo
            return new HttpResponse(200, "");
        }

        // Here the key is "authToken", while the other instance methods send the same value under
        // "authCode".
        params.put("authToken", authCode);
        params.put("idPuntoVendita", String.valueOf(venban.getIdPuntoVendita()));
        params.put("idPuntoCassa", String.valueOf(venban.getIdPuntoCassa()));
        params.put("data", String.valueOf(venban.getData()));
        params.put("numero", String.valueOf(venban.getNumero()));
        params.put("serie", String.valueOf(venban.getSerie()));
        params.put("tipoMovimento", String.valueOf(venban.getTipoMovimento()));
        params.put("totale", String.valueOf(venban.getTotale()));
        params.put("ristampaFiscale", String.valueOf(venban.getRistampaFiscale()));
        // Unlike the neighbouring fields, moduloMagazzino and annulloFiscale go in as JSON numbers
        // rather than strings.
        params.put("moduloMagazzino", moduloMagazzino);
        params.put("annulloFiscale", type == 2 ? 0 : 1);
        Map<String, String> headers = getHeaders(wsEndpoint);
        return HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(wsEndpoint + WVENBAN_VOID, params, headers);
    }

    /**
     * Builds the body shared by the per-product out-of-stock calls for the delivery store, kiosk
     * and digital menu; only the target URL differs between them.
     */
    public JSONObject genericUpdateOutOfStockProduct(long idPuntoVendita, long id, int TypeOfOutOfStock) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("authCode", authCode);
        params.put("IdPuntoVendita", String.valueOf(idPuntoVendita));
        params.put("IdProdotto", String.valueOf(id));
        // Numeric ids and the out-of-stock type go out as strings.
        params.put("TypeOfOutOfStock", String.valueOf(TypeOfOutOfStock));
        return params;
    }

    public HttpResponse updateMobiPOSDeliveryOutOfStockProductStatus(long idPuntoVendita, long id, int TypeOfOutOfStock) throws Exception {
        Map<String, String> headers = getHeaders(wsEndpoint);
        JSONObject params = genericUpdateOutOfStockProduct(idPuntoVendita, id, TypeOfOutOfStock);
        return HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(wsEndpoint + WESTORE_UPDATE_OUTOFSTOCK_STATUS_PRODUCTS_URL, params, headers);
    }

    public HttpResponse updateKioskOutOfStockProductStatus(long idPuntoVendita, long id, int TypeOfOutOfStock) throws Exception {
        Map<String, String> headers = getHeaders(wsEndpoint);
        JSONObject params = genericUpdateOutOfStockProduct(idPuntoVendita, id, TypeOfOutOfStock);
        return HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(wsEndpoint + WKIOSK_UPDATE_OUTOFSTOCK_STATUS_PRODUCTS_URL, params, headers);
    }

    public HttpResponse updateMenuDigitaleOutOfStockProductStatus(long idPuntoVendita, long id, int TypeOfOutOfStock) throws Exception {
        Map<String, String> headers = getHeaders(wsEndpoint);
        JSONObject params = genericUpdateOutOfStockProduct(idPuntoVendita, id, TypeOfOutOfStock);
        return HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(wsEndpoint + WMENUDIGITALE_UPDATE_OUTOFSTOCK_STATUS_PRODUCTS_URL, params, headers);
    }

    /**
     * Other channels identify the product by code rather than id and also carry the customer id,
     * so this call builds its own body instead of reusing the shared builder.
     */
    public HttpResponse updateDeliverectOutOfStockProductStatus(long idPuntoVendita, String code, int TypeOfOutOfStock, int customerID) throws Exception {
        JSONObject params = new JSONObject();
        Map<String, String> headers = getHeaders(wsEndpoint);
        params.put("authCode", authCode);
        params.put("customerId", customerID);
        params.put("IdPuntoVendita", String.valueOf(idPuntoVendita));
        params.put("CodiceProdotto", code);
        params.put("TypeOfOutOfStock", String.valueOf(TypeOfOutOfStock));
        return HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(wsEndpoint + WORDERS_UPDATE_OUTOFSTOCK_STATUS_PRODUCTS_OTHER_CHANNELS_URL, params, headers);
    }

    /**
     * Same as the per-product builder, but the category ids travel as a JSON array under
     * "idCategories".
     */
    public JSONObject genericUpdateOutOfStockProductByCat(long idPuntoVendita, JSONArray categories, int TypeOfOutOfStock) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("authCode", authCode);
        params.put("IdPuntoVendita", String.valueOf(idPuntoVendita));
        params.put("idCategories", categories);
        params.put("TypeOfOutOfStock", String.valueOf(TypeOfOutOfStock));
        return params;
    }

    public HttpResponse updateMobiPOSDeliveryOutOfStockProductStatusByCat(long idPuntoVendita, JSONArray categories, int TypeOfOutOfStock) throws Exception {
        Map<String, String> headers = getHeaders(wsEndpoint);
        JSONObject params = genericUpdateOutOfStockProductByCat(idPuntoVendita, categories, TypeOfOutOfStock);
        return HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(wsEndpoint + WESTORE_UPDATE_OUTOFSTOCK_STATUS_PRODUCTS_BYCATEGORIES_URL, params, headers);
    }

    public HttpResponse updateKioskOutOfStockProductStatusByCat(long idPuntoVendita, JSONArray categories, int TypeOfOutOfStock) throws Exception {
        Map<String, String> headers = getHeaders(wsEndpoint);
        JSONObject params = genericUpdateOutOfStockProductByCat(idPuntoVendita, categories, TypeOfOutOfStock);
        return HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(wsEndpoint + WKIOSK_UPDATE_OUTOFSTOCK_STATUS_PRODUCTS_BYCATEGORIES_URL, params, headers);
    }

    public HttpResponse updateMenuDigitaleOutOfStockProductStatusByCat(long idPuntoVendita, JSONArray categories, int TypeOfOutOfStock) throws Exception {
        Map<String, String> headers = getHeaders(wsEndpoint);
        JSONObject params = genericUpdateOutOfStockProductByCat(idPuntoVendita, categories, TypeOfOutOfStock);
        return HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(wsEndpoint + WMENUDIGITALE_UPDATE_OUTOFSTOCK_STATUS_PRODUCTS_BYCATEGORIES_URL, params, headers);
    }

    /**
     * The where string is passed through unchanged as the "Where" field; any filtering it
     * expresses is left to the server.
     */
    public JSONObject genericGetProduct(long idPuntoVendita, String where) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("authCode", authCode);
        params.put("IdPuntoVendita", String.valueOf(idPuntoVendita));
        params.put("Where", where);
        return params;
    }

    public HttpResponse getProductsDelivery(long idPuntoVendita, String where) throws Exception {
        Map<String, String> headers = getHeaders(wsEndpoint);
        JSONObject params = genericGetProduct(idPuntoVendita, where);
        return HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(wsEndpoint + WESTORE_PRODUCTS_URL, params, headers);
    }

    public HttpResponse getProductsKiosk(long idPuntoVendita, String where) throws Exception {
        Map<String, String> headers = getHeaders(wsEndpoint);
        JSONObject params = genericGetProduct(idPuntoVendita, where);
        return HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(wsEndpoint + WKIOSK_PRODUCTS_URL, params, headers);
    }

    public HttpResponse getProductsMenuDigitale(long idPuntoVendita, String where) throws Exception {
        Map<String, String> headers = getHeaders(wsEndpoint);
        JSONObject params = genericGetProduct(idPuntoVendita, where);
        return HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(wsEndpoint + WMENUDIGITALE_PRODUCTS_URL, params, headers);
    }

    public HttpResponse getProductsOtherChannels(long customerId, long idPuntoVendita, String where) throws Exception {
        JSONObject params = new JSONObject();
        Map<String, String> headers = getHeaders(wsEndpoint);
        params.put("authCode", authCode);
        params.put("customerId", String.valueOf(customerId));
        params.put("IdPuntoVendita", String.valueOf(idPuntoVendita));
        params.put("Where", where);
        return HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(wsEndpoint + WORDERS_PRODUCTS_OTHER_CHANNELS_URL, params, headers);
    }

    /**
     * The code is URL-encoded before it goes into the JSON body, so characters such as spaces
     * reach the server in percent form, for example "A B" becomes "A+B".
     */
    public HttpResponse getInfoPAByUnivoco(String univoco) throws Exception {
        JSONObject params = new JSONObject();
        String uo = URLEncoder.encode(univoco, "utf-8");
        params.put("uo", uo);
        Map<String, String> headers = getHeaders(wsEndpoint);
        return HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(wsEndpoint + WCHECK_INDICEPA, params, headers);
    }

    /**
     * Sends every fiscal closure not yet transmitted in one request and deletes them locally only
     * after the send is accepted; every outcome, including nothing to send, is written to the main
     * log.
     */
    public static void SendToCloudChiusureFiscali(Context c, ActivationObject ao, Cassiere cassiere) {
        try {
            DBHandler dbi = DBHandler.getInstance(c);
            if (Utils.internetAvailability()) {
                JSONArray chiusureFiscaliCloudNonTrasmesse = dbi.getChiusureFiscaliCloudNonTrasmesse();
                // A null list comes from the local query and is logged as a transmission error,
                // while an empty list is logged as nothing to send.
                if (chiusureFiscaliCloudNonTrasmesse != null) {
                    if (chiusureFiscaliCloudNonTrasmesse.length() > 0) {
                        JSONObject params = new JSONObject();
                        params.put("idPuntoVendita", String.valueOf(ao.getIdPuntoVendita()));
                        params.put("idPuntoCassa", String.valueOf(ao.getIdPuntoCassa()));
                        params.put("authCode", ao.getDbName());
                        params.put("ChiusureFiscali", chiusureFiscaliCloudNonTrasmesse);
                        Map<String, String> headers = getHeaders(ao.getWSEndpoint());
                        HttpResponse response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + WSYNC_TRANSFER_CHIUSURE_FISCALI_URL, params, headers);
                        // A code of 0 is treated like 200, so the local rows are deleted even
                        // then; only other non-200 codes keep them for a later retry.
                        if (response.getHttpCode() != 0 && response.getHttpCode() != 200) {
                            MainLogger.getInstance(c).writeLog(cassiere, "ECCEZIONE DURANTE LA TRASMISSIONE DELLA CHIUSURE FISCALI AL CLOUD");
                        } else {
                            // The same array that was sent is passed for deletion, so closures
                            // added after the query are not removed.
                            if (dbi.deleteChiusureFiscaliCloudTrasmesse(chiusureFiscaliCloudNonTrasmesse))
                                MainLogger.getInstance(c).writeLog(cassiere, "TRASMISSIONE CHIUSURE FISCALI ULTIMATA");
                            else
                                MainLogger.getInstance(c).writeLog(cassiere, "ECCEZIONE DURANTE LA TRASMISSIONE DELLA CHIUSURE FISCALI AL CLOUD");
                        }
                    } else {
                        MainLogger.getInstance(c).writeLog(cassiere, "NON SONO PRESENTI CHIUSURE FISCALI DA INVIARE AL CLOUD");
                    }
                } else {
                    MainLogger.getInstance(c).writeLog(cassiere, "ECCEZIONE DURANTE LA TRASMISSIONE DELLA CHIUSURE FISCALI AL CLOUD");
                }
            } else {
                MainLogger.getInstance(c).writeLog(cassiere, "NON DISPONE DELLA CONNESSIONE AD INTERNET PER LA TRASMISSIONE CHIUSURE FISCALI AL CLOUD");
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(c).writeLog(cassiere, "ECCEZIONE DURANTE LA TRASMISSIONE DELLA CHIUSURE FISCALI AL CLOUD : " + e.getMessage());
        }
    }

    /**
     * Returns the server response, or null when offline or on an exception; a non-200 code is
     * logged but still returned to the caller.
     */
    public static HttpResponse UpdateStatoBooking(Context c, OperatoreAbstract operatore, ActivationObject ao, int status, BookingOnline obj) {
        try {
            if (Utils.internetAvailability()) {
                HttpResponse response;
                Map<String, String> headers = getHeaders(ao.getWSEndpoint());
                JSONObject params = new JSONObject();
                params.put("authCode", ao.getDbName());

                // The id and status go out as JSON values of their own types, not as strings.
                params.put("bookingId", obj.getId());
                params.put("status", status);
                // Send request and handle response logic
                response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + WBOOKING_RECEIPT, params, headers);
                if (response.getHttpCode() != 200) {
                    MainLogger.getInstance(c).writeLog(operatore, "SI E' VERIFICATO UN ERRORE DURANTE L'AGGIORNAMENTO DELLO STATO PER LA PRENOTAZIONE ID : " + obj + " | " + response.getHttpCode() + " - " + response.getMessage());
                }
                return response;
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(c).writeLog(operatore, "ECCEZIONE DURANTE L'AGGIORNAMENTO DELLO STATO PER PRENOTAZIONE ID : " + obj + " | " + e.getMessage());
        }
        return null;
    }

    /**
     * Wraps a single table into a one-element array and delegates, so both overloads share the
     * same request and logging.
     */
    public static HttpResponse SpostaTavoloBooking(Context context, Cassiere cassiere, Tavolo tavolo, long idBooking) {
        try {
            JSONArray tavoli = new JSONArray();
            tavoli.put(tavolo.getId());
            return SpostaTavoloBooking(context, cassiere, tavoli, idBooking);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(context).writeLog(cassiere, "ECCEZIONE DURANTE LO SPOSTAMENTO DEL TAVOLO DELLA PRENOTAZIONE ID : " + idBooking + " | " + e.getMessage());
        }
        return null;
    }

    /**
     * The activation is read from the application here instead of being passed in. Returns null
     * when offline or on an exception.
     */
    public static HttpResponse SpostaTavoloBooking(Context context, Cassiere cassiere, JSONArray tavoli, long idBooking) {
        try {
            if (Utils.internetAvailability()) {
                HttpResponse response;
                ActivationObject ao = MobiPOSApplication.getAo(context);
                Map<String, String> headers = getHeaders(ao.getWSEndpoint());
                JSONObject params = new JSONObject();
                params.put("authCode", ao.getDbName());

                params.put("bookingId", idBooking);
                // The whole array is sent as the new table list for the booking.
                params.put("tavoli", tavoli);
                // Send request and handle response logic
                response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + WBOOKING_MOVETAVOLI, params, headers);
                if (response.getHttpCode() != 200) {
                    MainLogger.getInstance(context).writeLog(cassiere, "SI E' VERIFICATO UN ERRORE DURANTE L'AGGIORNAMENTO DEI TAVOLI PER LA PRENOTAZIONE ID : " + idBooking + " | " + response.getHttpCode() + " - " + response.getMessage());
                }
                return response;
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(context).writeLog(cassiere, "ECCEZIONE DURANTE LO SPOSTAMENTO DEL TAVOLO DELLA PRENOTAZIONE ID : " + idBooking + " | " + e.getMessage());
        }
        return null;
    }

    /**
     * Asks the licence server to verify only the database name, with no token headers, and returns
     * the raw HTTP code for GetMessageByLicenceError to interpret.
     */
    public static int CheckLightActivation(Context c, ActivationObject ao) throws JSONException {
        JSONObject params = new JSONObject();
        SyncServiceLogger.getInstance(c).writeLog("VERIFICA LICENZA BACKGROUND");
        params.put("dbName", ao.getDbName());
        HttpResponse response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(WVERIFY_LIGHT_ACTIVATION_URL, params, null);
        MainLogger.getInstance(c).writeLog("VERIFICA LICENZA COMPLETATA : RESULT >> " + response.getHttpCode());
        return response.getHttpCode();
    }

    /**
     * Maps a licence check result to the text shown to the user; an empty string means there is
     * nothing to show.
     */
    public static String GetMessageByLicenceError(Context c, int result, ActivationObject ao) {
        switch (result) {
            // Success, server errors and the listed negative codes show no message, so a failed
            // check never blocks the user by itself.
            case 0:
            case 200:
            case -2:
            case 500:
            case -3:
            case -6:
                return "";
            //LICENZA SCADUTA
            case -1:
            case -7:
            case 403:
            case 404:
                return c.getString(R.string.licenzaExpired, DateController.getInstance(c).toCurrentPatternData(ao.getEndDate()), DateController.getInstance(c).toCurrentPattern(DateController.internToday()));
            case 418:
                return c.getString(R.string.codDisabled);
            // 429 gets the same expired-licence text as the group above.
            case 429:
                return c.getString(R.string.licenzaExpired, DateController.getInstance(c).toCurrentPatternData(ao.getEndDate()), DateController.getInstance(c).toCurrentPattern(DateController.internToday()));
            //CANCELLATO
            case 451:
                return c.getString(R.string.codDeleted);
            // Any other code is shown as unsupported, with the code in the message.
            default:
                return c.getString(R.string.codErrorNotSupported, result);
        }
    }

    /**
     * Sends the full device and activation details to the licence server; the flag picks the older
     * endpoint, which also expects the OS release under "android_version" instead of "so_version".
     */
    public static HttpResponse SecureCheckActivation(Context context, ActivationObject ao, PuntoVendita pv, PuntoCassa pc, boolean oldslicensemanager) throws JSONException {
        String wsLogin = (oldslicensemanager) ? WVERIFY_NEW_ACTIVATION_URL_OLD : WVERIFY_NEW_ACTIVATION_URL;
        MainLogger.getInstance(context).writeLog(" RICHIESTO AGGIORNAMENTO LICENZA");
        JSONObject params = new JSONObject();
        params.put("authCode", ao.getAuthCode());
        params.put("lmRingAuthToken", ao.getDbName());
        params.put("deviceId", Utils.getDeviceId(context));
        params.put("oldDeviceId", Utils.getOldDeviceId(context));
        params.put("idPuntoVendita", String.valueOf(ao.getIdPuntoVendita()));
        params.put("idPuntoCassa", String.valueOf(ao.getIdPuntoCassa()));
        // The app version and build are sent as fixed strings and do not follow the installed
        // package.
        params.put("versione", "2.0.3.8");
        params.put("build_app_version", "260403.0308");
        if (oldslicensemanager) {
            params.put("android_version", Build.VERSION.RELEASE);
        } else {
            params.put("so_version", Build.VERSION.RELEASE);
        }
        params.put("platform", "0");
        // The descriptions of the point of sale and the till are read only when an auth code
        // exists; without one both fields are sent empty, so pv and pc are not touched.
        if (ao.getAuthCode() != null) {
            // String.valueOf on a numeric id never returns null, so the null guard only matters
            // for the descriptions.
            params.put("latestPuntoCassa", Utils.emptyStringIfNull(String.valueOf(ao.getIdPuntoCassa())) + " - " + Utils.emptyStringIfNull(pc.getDescrizione()));
            params.put("latestPuntoVendita", Utils.emptyStringIfNull(String.valueOf(ao.getIdPuntoVendita())) + " - " + Utils.emptyStringIfNull(pv.getDescrizione()));
        } else {
            params.put("latestPuntoCassa", "");
            params.put("latestPuntoVendita", "");
        }
        // Like the light check, this request is sent without token headers, since it goes to the
        // licence server rather than the shop endpoint.
        HttpResponse response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(wsLogin, params, null);
        MainLogger.getInstance(context).writeLog("AGGIORNAMENTO LICENZA COMPLETATA " + ((oldslicensemanager) ? " SU VECCHIA GESTIONE " : " ") + " : " + response.getHttpCode());
        return response;
    }
}
