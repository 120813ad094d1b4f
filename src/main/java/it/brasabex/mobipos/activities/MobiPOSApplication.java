/*
 * Keeps process-wide state for the point-of-sale app as one Application subclass, mostly in static
 * fields that any screen or service can reach. It holds deques of orders waiting to be printed or
 * synced, caches keyed by price-list id (category trees, function keys), an operator list, and a
 * product cache capped by total product count. The sale point, cash point and activation record
 * are loaded lazily from DBHandler and kept until a reset method drops them. onCreate sets up the
 * database and file managers, restores coupon queues, then opens either the printer connection or
 * the customer display. Per-service timestamps and states live as one JSON string in shared
 * preferences, rewritten whole on every update.
 */
package it.brasabex.mobipos.activities;

import android.app.Application;
import android.content.Context;
import android.os.Messenger;
import android.util.LongSparseArray;
import android.util.LruCache;

import it.brasabex.cimalibrary.protocol.CimaController;
import it.brasabex.library.printerlibrary.axon.service.IncomingHandler;
import it.brasabex.library.printerlibrary.axon.service.ServiceCommunication;
import it.brasabex.mobipos.controllers.CouponsController;
import it.brasabex.mobipos.controllers.DisplayController;
import it.brasabex.mobipos.controllers.FileManagerController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.display.PresentationDisplay;
import it.brasabex.mobipos.loggers.DatabaseLogger;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.CloudOrdini;
import it.brasabex.mobipos.models.ContaPersone;
import it.brasabex.mobipos.models.ContatoreTicket;
import it.brasabex.mobipos.models.ItemStatusService;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.OrdineCodaScDig;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.RaggruppamentoPulsante;
import it.brasabex.mobipos.models.TokenApi;
import it.brasabex.mobipos.models.coupons.CouponRegolaGenerazione;
import it.brasabex.mobipos.models.estore.OrdineStampatoComanda;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.users.TastoFunzione;
import it.brasabex.mobipos.printers.escpos.KozenPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.json.JSONException;
import org.json.JSONObject;

public class MobiPOSApplication extends Application {


    /**
     * Digital orders waiting for print; the Contains/Add/Set/Get/Remove methods further down scan
     * it by order id.
     */
    public static ConcurrentLinkedDeque<OrdineCodaScDig> ordiniScDigitaleDaStampare = new ConcurrentLinkedDeque<>();
    public static ConcurrentLinkedDeque<Long> idOrdiniEstoreDaStampare;
    public static ConcurrentLinkedDeque<ContaPersone> listContaPersone = new ConcurrentLinkedDeque<>();
    public static ConcurrentLinkedDeque<Long> venbansIdToSync = new ConcurrentLinkedDeque<>();
    public static ConcurrentLinkedDeque<Long> idOrdiniDeliverectDaAnnullare;
    public static ConcurrentLinkedDeque<Long> idOrdiniRistoMenuDaStampare;
    public static ConcurrentLinkedDeque<Long> idOrdiniDeliverectDaStampare;
    private static PuntoVendita pv;
    private static PuntoCassa pc;
    /**
     * Category tree per price-list id; getCategorieCache falls back to an empty tree when an id is
     * missing.
     */
    private static final LongSparseArray<TreeNode<RaggruppamentoPulsante>> categorieCache = new LongSparseArray<>();
    private static final LongSparseArray<ArrayList<TastoFunzione>> tastiFunzioniCache = new LongSparseArray<>();
    private static final ArrayList<Cassiere> operatoriCache = new ArrayList<>();
    private static long lastIdListino = 0;
    /**
     * The 800 limit counts products, not categories, because sizeOf returns each list's length:
     * two cached lists of 500 items total 1000, so the least recently used list is evicted until
     * the total is back under 800.
     */
    private static final LruCache<Integer, ArrayList<Prodotto>> productsCache = new LruCache<Integer, ArrayList<Prodotto>>(800) {
        @Override
        protected int sizeOf(Integer key, ArrayList<Prodotto> prodotto) {
            return prodotto.size();
        }
    };
    public static boolean couponsGenerationInProgress = false;
    public static List<CouponRegolaGenerazione> receiptsCouponsFidelityUsers;
    public static List<CouponRegolaGenerazione> receiptsCouponsUnknownUsers;
    public static boolean gloryOnStart = true;
    public static boolean stopCimaServce = false;
    public static CimaController cimaController = new CimaController();
    public static ConcurrentLinkedDeque<OrdineStampatoComanda> ordineComanda = new ConcurrentLinkedDeque<>();
    /**
     * Drops every cached product list only when the price list actually changes; a repeated id
     * keeps the cache. lastIdListino starts at 0, so a first call with 0 clears nothing.
     */
    public static void updateListino(long idListino) {
        if (idListino != lastIdListino) {
            clearProducts();
        }
        lastIdListino = idListino;
    }
    public static TokenApi currentTokenApi;

    private static ActivationObject ao;

    private DBHandler dbInstace = null;
    private FileManagerController fileIstance = null;
    private long numeroTicket;
    private KozenPrinter kozenPrinter;
    private PresentationDisplay presentationDisplay;
    public PresentationDisplay getPresentationDisplay() {
        return presentationDisplay;
    }

    public void setPresentationDisplay(PresentationDisplay presentationDisplay) {
        this.presentationDisplay = presentationDisplay;
    }

    public static ArrayList<Cassiere> getOperatoriCache() {
        return operatoriCache;
    }

    public static void clearOperatoriCache() {
        operatoriCache.clear();
    }

    public static void addOperatoriCache(ArrayList<Cassiere> operatori) {
        // Fills the same list instance rather than replacing it, so callers already holding the
        // list from getOperatoriCache see the new operators.
        ArrayList<Cassiere> localOps = getOperatoriCache();
        localOps.clear();
        localOps.addAll(operatori);
    }

    public static TreeNode<RaggruppamentoPulsante> getCategorieCache(long idListino) {
        // The default tree is returned but not stored, so changes made to it are not kept; use
        // addCategorieCache to keep a tree.
        return categorieCache.get(idListino, new TreeNode<>());
    }

    public long getNumeroTicket() {
        return numeroTicket;
    }

    /**
     * Loads the counter from the database; when the database returns null the previous in-memory
     * number is kept.
     */
    public void setNumeroTicket() {
        ContatoreTicket numTicketInfo = getDbInstace().getNumeroTicket();
        if (numTicketInfo != null) {
            numeroTicket = numTicketInfo.getCounter();
        }
    }

    /**
     * Bumps only the stored counter, and only when a number was loaded and is non-zero;
     * numeroTicket itself is left as it was.
     */
    public void incrementaNumeroTicket() {
        if (numeroTicket != 0) {
            getDbInstace().incrementNumeroTicket();
        }
    }

    /**
     * Reads the counter before incrementing it and keeps the value read, and only when the
     * increment reports success: with a stored 41, the database moves to 42 and numeroTicket
     * becomes 41.
     */
    public void getAndIncrementTicket() {
        ContatoreTicket res = getDbInstace().getNumeroTicket();
        if (getDbInstace().incrementNumeroTicket()) {
            numeroTicket = res.getCounter();
        }
    }

    public static void clearCategorieCache() {
        categorieCache.clear();
    }

    public static void addCategorieCache(long idListino, TreeNode<RaggruppamentoPulsante> itemLivelloCategorie) {
        categorieCache.put(idListino, itemLivelloCategorie);
    }

    public static ArrayList<TastoFunzione> getTastiFunzioniCache(long idListino) {
        // As with categories, a missing id yields a fresh empty list that is not saved in the
        // cache.
        return tastiFunzioniCache.get(idListino, new ArrayList<>());
    }

    public static void clearTastiFunzioniCache() {
        tastiFunzioniCache.clear();
    }

    public static void addTastiFunzioniCache(long idListino, ArrayList<TastoFunzione> itemLivelloTasti) {
        tastiFunzioniCache.put(idListino, itemLivelloTasti);
    }

    public static LruCache<Integer, ArrayList<Prodotto>> getProductsCache() {
        return productsCache;
    }

    public static void removeProductsBy(RaggruppamentoPulsante cat) {
        getProductsCache().remove(cat.getId());
    }

    /**
     * A product can belong to its main grouping and up to five more, so every cached list it may
     * appear in is dropped; each is rebuilt on next load.
     */
    public static void removeProductsBy(Prodotto prodotto) {
        getProductsCache().remove(prodotto.getIdRaggruppamentoPulsante());
        getProductsCache().remove(prodotto.getIdRagP1());
        getProductsCache().remove(prodotto.getIdRagP2());
        getProductsCache().remove(prodotto.getIdRagP3());
        getProductsCache().remove(prodotto.getIdRagP4());
        getProductsCache().remove(prodotto.getIdRagP5());
    }

    public static void removeProductsBy(int idCat) {
        getProductsCache().remove(idCat);
    }

    public static void clearProducts() {
        // Keys come from a snapshot copy, so removing entries does not disturb the loop.
        Integer[] keys = getProductsCache().snapshot().keySet().toArray(new Integer[0]);
        for (Integer key : keys) {
            getProductsCache().remove(key);
        }
    }

    /**
     * Reads pv and pc directly, so getPv and getPc must have loaded them first; true only when the
     * sale point shares rooms and the database reports a room active for this cash point.
     */
    public static synchronized boolean getActiveSale(Context context) {
        return pv.isCondividiSale() && DBHandler.getInstance(context).checkCassaActiveSala(pc.getId());
    }

    //Gestione lista ordini digitali da stampare
    public static boolean ContainsOrdineDigitaleDaStampare(long idOrdine) {
        // Linear scan; Add does not check for duplicates, so the same id can be queued twice and
        // these lookups act on the first match.
        for (OrdineCodaScDig owo : ordiniScDigitaleDaStampare) {
            if (owo.getIdOrdine() == idOrdine) {
                return true;
            }
        }
        return false;
    }

    public static void AddOrdineDigitaleDaStampare(long idOrdine) {
        ordiniScDigitaleDaStampare.add(new OrdineCodaScDig(idOrdine));
    }

    public static void SetOrdineDigitaleDaStampareMessage(long idOrdine, String msg) {
        OrdineCodaScDig toEdit = null;
        for (OrdineCodaScDig owo : ordiniScDigitaleDaStampare) {
            if (owo.getIdOrdine() == idOrdine) {
                toEdit = owo;
                break;
            }
        }
        if (toEdit != null) {
            toEdit.setMsg(msg);
        }
    }

    /**
     * Returns an empty string when the order is not queued, otherwise whatever message was stored
     * for it.
     */
    public static String GetOrdineDigitaleDaStampareMessage(long idOrdine) {
        OrdineCodaScDig toEdit = null;
        for (OrdineCodaScDig owo : ordiniScDigitaleDaStampare) {
            if (owo.getIdOrdine() == idOrdine) {
                toEdit = owo;
                break;
            }
        }
        String res = "";
        if (toEdit != null) {
            res = toEdit.getMsg();
        }
        return res;
    }

    public static void RemoveOrdineDigitaleDaStampare(long idOrdine) {
        OrdineCodaScDig toEdit = null;
        for (OrdineCodaScDig owo : ordiniScDigitaleDaStampare) {
            if (owo.getIdOrdine() == idOrdine) {
                toEdit = owo;
                break;
            }
        }
        if (toEdit != null) {
            // Only the first entry with this id is removed; any later duplicate stays queued.
            ordiniScDigitaleDaStampare.remove(toEdit);
        }
    }

    /**
     * Clears in place, so the deque object shared with other code stays the same.
     */
    public static void clearContaPersone() {
        listContaPersone.clear();
    }

    public static void addAllContaPersone(ArrayList<ContaPersone> contaPersones) {
        listContaPersone.addAll(contaPersones);
    }

    public static void removeOrdineByIDTipo(ArrayList<CloudOrdini> cl) {
        for (CloudOrdini ordini : cl)
            removeOrdineByIDTipo(ordini);
    }

    public static void removeOrdineByIDTipo(CloudOrdini v) {
        // Removes at most one printed order per cloud order: the first whose id and order type
        // both match. Leaving the loop right after the removal means iteration does not go on over
        // the changed deque.
        for (OrdineStampatoComanda ordine : MobiPOSApplication.ordineComanda) {
            if (ordine.getIdOrdine() == v.getIdOrdine() && ordine.getTipoOrdine().equals(v.getOrdineTipo())) {
                MobiPOSApplication.ordineComanda.remove(ordine);
                break;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both helpers are fetched once here and handed out by getDbInstace and getFileIstance.
        dbInstace = DBHandler.getInstance(getApplicationContext());
        fileIstance = FileManagerController.getInstance(getApplicationContext());
        // Receipt coupons: the queues kept on file, or empty ones when there are none
        try {
            // Any failure while reading the saved coupon queues falls back to empty ones, so a bad
            // file never stops start-up.
            CouponsController.unserialize(getApplicationContext());
        } catch (Exception e) {
            CouponsController.initialize();
        }
        // Initialize connection
        try{
            // Only when wycashType() returns 600 are the printer and the service channel set up;
            // any other value takes the customer display path, and kozenPrinter stays null.
            if(MobiposController.wycashType() == 600){
                kozenPrinter = new KozenPrinter(getApplicationContext(),42);
                kozenPrinter.connection();

                //inizializzo connessione con service
                ServiceCommunication.getIstance(getApplicationContext(), new Messenger(new IncomingHandler(this.getMainLooper(), MainLogger.getInstance(this.getApplicationContext()))));
            }else{
                // Show the customer display when one is available
                PresentationDisplay mainDisplay = DisplayController.getInstance().getPresentationDisplay(this);
                presentationDisplay = mainDisplay;
                // Shown only once, even if onCreate logic runs against an already visible display.
                if (presentationDisplay != null && !presentationDisplay.isShowing()) {
                    presentationDisplay.show();
                }
            }

        }catch(Exception e){
            // Errors in either branch are logged and swallowed, so the app keeps starting without
            // printer or display.
            DebugLogger.getInstance().writeException(e);
        }
    }

    public FileManagerController getFileIstance() {
        return fileIstance;
    }

    public DBHandler getDbInstace() {
        return dbInstace;
    }

    /**
     * Closes both database handles and the helper, logging any failure, and then fetches the
     * handler again from DBHandler.getInstance even after a failed close.
     */
    public void resetDbIstance() {
        try {
            dbInstace.getWritableDatabase().close();
            dbInstace.getReadableDatabase().close();
            dbInstace.close();
        } catch (Exception e) {
            DatabaseLogger.getInstance(this).writeLog("ERRORE CHIUSURA DB - "+e.getMessage());
            DebugLogger.getInstance().writeException(e);
        }

        dbInstace = DBHandler.getInstance(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        try {
            // Uses the same wycashType check as onCreate because kozenPrinter is created only in
            // that branch.
            if (MobiposController.wycashType() == 600) {
                kozenPrinter.disableConnection();
            }
            if (presentationDisplay != null && presentationDisplay.isShowing()) {
                presentationDisplay.dismiss();
            }
            if (dbInstace != null)
                dbInstace.close();

        }catch(Exception e){
            DebugLogger.getInstance().writeException(e);
        }
    }

    /**
     * Loaded once and cached; later database changes are not seen until resetPv is called.
     */
    public static PuntoVendita getPv(Context context) {
        if (pv == null) {
            pv = DBHandler.getInstance(context).getPuntoVendita();
        }
        return pv;
    }

    public static PuntoCassa getPc(Context context) {
        if (pc == null) {
            // Cash point 0 is the one cached and used by getActiveSale and getService.
            pc = DBHandler.getInstance(context).getPuntoCassa(0);
        }
        return pc;
    }

    /**
     * Also loads the cash point as a side effect, but the price list returned depends only on
     * porta and is read from the database on every call.
     */
    public static Listino getListino(Context context, int porta) {
        if (pc == null) {
            pc = DBHandler.getInstance(context).getPuntoCassa(0);
        }
        return DBHandler.getInstance(context).getListinoById(porta);
    }

    public static ActivationObject getAo(Context context) {
        if (ao == null) {
            ao = DBHandler.getInstance(context).getActivation();
        }
        return ao;
    }

    /**
     * Clearing and reloading the three cached records forces a fresh read from the database.
     */
    public static ActivationObject resetAo(Context context) {
        ao = null;
        return getAo(context);
    }

    public static PuntoVendita resetPv(Context context) {
        pv = null;
        return getPv(context);
    }

    public static PuntoCassa resetPc(Context context) {
        pc = null;
        return getPc(context);
    }

    /**
     * Preference key whose value is one JSON object keyed by service name, each holding
     * lastRequest, lastUpdate and stato.
     */
    private final static String SVH_SERVICE_STATUS = "shared_status_service";

    private static void updateLastRequest(Context context, String nameJson){
        try {
            // Read-modify-write of the whole JSON: starting from "{}" and name X, the saved value
            // becomes {"X":{"lastRequest":T}} with T in milliseconds; other services and X's other
            // fields are kept.
            JSONObject jobHisotry = new JSONObject((String) Utils.LoadPreferences(SVH_SERVICE_STATUS,context, "string","{}"));

            JSONObject jservice;
            if (jobHisotry.has(nameJson) && !jobHisotry.isNull(nameJson)) {
                jservice = jobHisotry.getJSONObject(nameJson);
            } else {
                jservice = new JSONObject();
            }

            jservice.put("lastRequest",System.currentTimeMillis());
            jobHisotry.put(nameJson,jservice);

            Utils.SavePreference(SVH_SERVICE_STATUS,jobHisotry.toString(),context);
        } catch (JSONException e) {
            // A malformed stored string ends here, so nothing is saved and the bad value stays in
            // preferences.
            MainLogger.getInstance(context).writeLog("ERRORE AGGIORNAMENTO ULTIMA OPERAZIONE SERVIZIONE : " + nameJson);
        }
    }

    private static void updateLastUpdate(Context context, String nameJson){
        try {
            JSONObject jobHisotry = new JSONObject((String) Utils.LoadPreferences(SVH_SERVICE_STATUS,context, "string","{}"));

            JSONObject jservice;
            if (jobHisotry.has(nameJson) && !jobHisotry.isNull(nameJson)) {
                jservice = jobHisotry.getJSONObject(nameJson);
            } else {
                jservice = new JSONObject();
            }

            // Same pattern as updateLastRequest, but writes the lastUpdate field only.
            jservice.put("lastUpdate",System.currentTimeMillis());
            jobHisotry.put(nameJson,jservice);

            Utils.SavePreference(SVH_SERVICE_STATUS,jobHisotry.toString(),context);
        } catch (JSONException e) {
            MainLogger.getInstance(context).writeLog("ERRORE AGGIORNAMENTO ULTIMA OPERAZIONE SERVIZIONE : " + nameJson);
        }
    }

    private static void updateLastStato(Context context, String nameJson, ItemStatusService.StatusType st){
        try {
            JSONObject jobHisotry = new JSONObject((String) Utils.LoadPreferences(SVH_SERVICE_STATUS,context, "string","{}"));

            JSONObject jservice;
            if (jobHisotry.has(nameJson) && !jobHisotry.isNull(nameJson)) {
                jservice = jobHisotry.getJSONObject(nameJson);
            } else {
                jservice = new JSONObject();
            }

            // The enum's ordinal is stored, so reordering StatusType constants changes how saved
            // states are read back.
            jservice.put("stato",st.ordinal());
            jobHisotry.put(nameJson,jservice);

            Utils.SavePreference(SVH_SERVICE_STATUS,jobHisotry.toString(),context);
        } catch (JSONException e) {
            MainLogger.getInstance(context).writeLog("ERRORE AGGIORNAMENTO ULTIMA OPERAZIONE SERVIZIONE : " + nameJson);
        }
    }

    /**
     * Fixed services are keyed by their JSON name; the ContaPersone overloads below key each
     * counter by its description, so two counters with the same description share one entry.
     */
    public static void updateLastRequest(Context context, ItemStatusService.ServiceType st){
        updateLastRequest(context,st.getNameJson());
    }

    public static void updateLastUpdate(Context context, ItemStatusService.ServiceType st){
        updateLastUpdate(context,st.getNameJson());
    }

    public static void updateLastStato(Context context, ItemStatusService.ServiceType st, ItemStatusService.StatusType statust){
        updateLastStato(context,st.getNameJson(),statust);
    }

    public static void updateLastRequest(Context context, ContaPersone cp){
        updateLastRequest(context,cp.getDescrizione());
    }

    public static void updateLastUpdate(Context context, ContaPersone cp){
        updateLastUpdate(context,cp.getDescrizione());
    }

    public static void updateLastStato(Context context, ContaPersone cp, ItemStatusService.StatusType st){
        updateLastStato(context,cp.getDescrizione(),st);
    }

    /**
     * Builds the status list shown for every known service type; a parse error returns whatever
     * items were already added.
     */
    public static ArrayList<ItemStatusService> getService(Context context){
        ArrayList<ItemStatusService> services = new ArrayList<>();

        try {
            JSONObject jobHisotry = new JSONObject((String) Utils.LoadPreferences(SVH_SERVICE_STATUS,context, "string","{}"));

            for(ItemStatusService.ServiceType t:ItemStatusService.ServiceType.values()) {

                switch (t) {
                    case CONTA_PERSONE:
                        // People counters appear only when this cash point enables the service and
                        // counters are loaded, one item per counter.
                        if(MobiPOSApplication.getPc(context).isServiceContaPersone() && !MobiPOSApplication.listContaPersone.isEmpty()) {
                            for(ContaPersone cp:MobiPOSApplication.listContaPersone) {
                                JSONObject jservice;
                                if (jobHisotry.has(cp.getDescrizione()) && !jobHisotry.isNull(cp.getDescrizione())) {
                                    jservice = jobHisotry.getJSONObject(cp.getDescrizione());
                                } else {
                                    jservice = new JSONObject();
                                }

                                services.add(new ItemStatusService(t, cp.getDescrizione(), jservice, t.getTime()));
                            }
                        }
                        break;
                    // COMPLETO and INCREMENTALE give one item each, with an empty JSON object when
                    // nothing is saved yet; other types are left out.
                    case COMPLETO:
                    case INCREMENTALE:
                        JSONObject jservice;
                        if (jobHisotry.has(t.getNameJson()) && !jobHisotry.isNull(t.getNameJson())) {
                            jservice = jobHisotry.getJSONObject(t.getNameJson());
                        } else {
                            jservice = new JSONObject();
                        }
                        services.add(new ItemStatusService(context, t, jservice, t.getTime()));
                        break;

                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            MainLogger.getInstance(context).writeLog("ERRORE DURANTE LA LETTURA DEI SERVIZI " + e.getLocalizedMessage());
        }
        return services;
    }

    public static ItemStatusService getService(Context context, ItemStatusService.ServiceType t){
        // Starts from a record with zero values so a caller always gets an item, even when the
        // stored JSON cannot be parsed.
        ItemStatusService service = new ItemStatusService(context,t,0,0,t.getTime());

        try {
            JSONObject jobHisotry = new JSONObject((String) Utils.LoadPreferences(SVH_SERVICE_STATUS,context, "string","{}"));

            JSONObject jservice;
            if (jobHisotry.has(t.getNameJson()) && !jobHisotry.isNull(t.getNameJson())) {
                jservice = jobHisotry.getJSONObject(t.getNameJson());
            } else {
                jservice = new JSONObject();
            }

            service = new ItemStatusService(context, t, jservice, t.getTime());
        }catch (JSONException e){
            MainLogger.getInstance(context).writeLog("ERRORE DURANTE LA LETTURA DEI SERVIZI " + e.getLocalizedMessage());
        }
        return service;
    }

    public static ItemStatusService getService(Context context, ItemStatusService.ServiceType t, String nameJson){
        // Same as the overload above but keyed by an explicit name, as used for people counters.
        ItemStatusService service = new ItemStatusService(t,nameJson,0,0,t.getTime());

        try {
            JSONObject jobHisotry = new JSONObject((String) Utils.LoadPreferences(SVH_SERVICE_STATUS,context, "string","{}"));

            JSONObject jservice;
            if (jobHisotry.has(nameJson) && !jobHisotry.isNull(nameJson)) {
                jservice = jobHisotry.getJSONObject(nameJson);
            } else {
                jservice = new JSONObject();
            }

            service = new ItemStatusService(t,nameJson,jservice,t.getTime());
        }catch (JSONException e){
            MainLogger.getInstance(context).writeLog("ERRORE DURANTE LA LETTURA DEI SERVIZI " + e.getLocalizedMessage());
        }
        return service;
    }
}
