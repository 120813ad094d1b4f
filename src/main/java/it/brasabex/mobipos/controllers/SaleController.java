/*
 * Shares restaurant rooms, tables and take-away orders between punti cassa over plain TCP sockets,
 * and also answers those requests. Each outgoing method builds a JSON request whose typeOfRequest
 * comes from SaleRequest, then writes it as a single line to each active punto cassa on
 * SaleService.PORT. It reads back a one-line JSON reply and turns its statusCode into a
 * StatoComunicazioneSale entry in a map keyed by PuntoCassa. The receiving side uses the static
 * builders that return statusCode 200, or 409 when a table is locked, with data taken from
 * DBHandler. The resync helpers write remote data into the local database and post RefreshUIEvent,
 * and concactStatusComSale and haveErrorToLock turn the returned maps into a message or a go/no-go
 * decision.
 */
package it.brasabex.mobipos.controllers;

import android.content.Context;

import com.google.common.util.concurrent.AtomicDouble;

import it.brasabex.eventbus.RefreshUIEvent;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.database.CloudOrdiniTable;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.evalue.ComunicationErrorSale;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.SaleRequest;
import it.brasabex.mobipos.loggers.MobiposOrderLogger;
import it.brasabex.mobipos.loggers.SaleServiceLogger;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.StatoComunicazioneSale;
import it.brasabex.mobipos.models.filters.FilterAsporto;
import it.brasabex.mobipos.models.filters.FiltroPuntoCassa;
import it.brasabex.mobipos.models.tavoli.Asporto;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.services.sale.SaleService;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields and only static methods, so the only shared state is the DBHandler singleton,
 * the loggers and the default EventBus; the socket methods block and must run off the UI thread.
 */
public class SaleController {
    /**
     * Blocks the calling thread, polling hasLockedTables for the sala once a second for at most 60
     * rounds, and throws InterruptedException if the sleep is interrupted. For example, if the
     * lock clears after 3 waits, counter is 3 and the result is true; if it never clears, the loop
     * stops at 60 and the result is false.
     */
    public static boolean checkTavoliIsLocked(DBHandler dbHandler, int idSala) throws InterruptedException {
        int counter = 0;
        while (dbHandler.hasLockedTables(idSala) && counter < 60) {
            counter++;
            Thread.sleep(1000);
            // Posts the notification on every waiting round, not only once, so the UI keeps
            // refreshing while the caller is blocked here.
            EventBus.getDefault().post(new RefreshUIEvent(createNotifyCloseTavolo().toString()));
        }
        return counter < 59;
    }

    /**
     * Does the same timed wait as checkTavoliIsLocked but checks hasLockedAsporto, which has no
     * sala argument, so any locked asporto keeps it waiting for up to 60 rounds.
     */
    public static boolean checkAsportoIsLocked(DBHandler dbHandler) throws InterruptedException {
        int counter = 0;
        while (dbHandler.hasLockedAsporto() && counter < 60) {
            counter++;
            Thread.sleep(1000);
            EventBus.getDefault().post(new RefreshUIEvent(createNotifyCloseTavolo().toString()));
        }
        return counter < 59;
    }

    /**
     * Builds {"Action":29,"Data":{}} with an empty Data object, which both lock-wait loops post as
     * a RefreshUIEvent payload. A put failure is only logged, so the caller always gets an object
     * back.
     */
    public static JSONObject createNotifyCloseTavolo() {
        JSONObject toSend = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            toSend.put("Action", 29);
            toSend.put("Data", data);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return toSend;
    }

    /**
     * Builds {"Action":action,"Data":{"idSala":...,"sharedStatus":...}} for a RefreshUIEvent.
     * resynTavoliConti calls it with sala 0, action 23 and true after applying remote table
     * states.
     */
    public static JSONObject createNotifyUpdateUIGestioneSale(int idSalaDb, int action, boolean updateAllSala) {
        JSONObject toSend = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            toSend.put("Action", action);
            data.put("idSala", idSalaDb);
            data.put("sharedStatus", updateAllSala);
            toSend.put("Data", data);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return toSend;
    }

    /**
     * Turns a result map into user text: a header line, then one line per cassa with an error,
     * written as "descrizione - message". A null context gives "" and a null map gives the generic
     * exception message. The lines follow HashMap iteration order, so their order between casse is
     * not fixed.
     */
    public static String concactStatusComSale(Context context, HashMap<PuntoCassa, StatoComunicazioneSale> stati) {
        if (context == null)
            return "";
        if (stati == null)
            return context.getString(R.string.condVErrorException);
        boolean hasErrori = false;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(context.getString(R.string.listErrorCondSale));
        // Iterates the keys and looks up each value, so every key is expected to carry a non-null
        // status.
        for (PuntoCassa cassa : stati.keySet()) {
            StatoComunicazioneSale statoComunicazioneSale = stati.get(cassa);
            switch (statoComunicazioneSale.getType()) {
                case LOCKED_ASPORTO:
                    hasErrori = true;
                    stringBuilder.append(cassa.getDescrizione()).append(" - ").append(context.getString(R.string.listErrorCondAsportoLocked)).append("\n");
                    break;
                case UPDATE_SAL_ERR:
                    hasErrori = true;
                    stringBuilder.append(cassa.getDescrizione()).append(" - ").append(context.getString(R.string.listErrorCondSaleUpdate)).append("\n");
                    break;
                case LOCKED_TAVOLO:
                    hasErrori = true;
                    stringBuilder.append(cassa.getDescrizione()).append(" - ").append(context.getString(R.string.listErrorCondSaleLocked)).append("\n");
                    break;
                case NO_CONNECTION:
                    hasErrori = true;
                    stringBuilder.append(cassa.getDescrizione()).append(" - ").append(context.getString(R.string.listErrorCondSaleNoCon)).append("\n");
                    break;
                case PC_LOCKED:
                    hasErrori = true;
                    stringBuilder.append(cassa.getDescrizione()).append(" - ").append(context.getString(R.string.listErrorCondSalePcLocked)).append("\n");
                    break;
                case EXCEPTION:
                    hasErrori = true;
                    stringBuilder.append(cassa.getDescrizione()).append(" - ").append(context.getString(R.string.listErrorCondSaleException)).append("\n");
                    break;
                case DELETE_ASPORTO:
                    hasErrori = true;
                    stringBuilder.append(cassa.getDescrizione()).append(" - ").append(context.getString(R.string.listErrorDeleteAsporto)).append("\n");
                    break;
                case UPDATE_ASPORTO:
                    hasErrori = true;
                    stringBuilder.append(cassa.getDescrizione()).append(" - ").append(context.getString(R.string.listErrorUpdateAsporto)).append("\n");
                    break;
                // Casse whose type is NO_ERROR, or a type not listed here, add no line and leave
                // hasErrori unchanged.
                case NO_ERROR:
                default:
                    break;
            }
        }
        // If no entry was an error, which includes an empty map, the header is dropped as well, so
        // the method returns "" and callers can test for emptiness. The trim then removes the
        // trailing newline of the last line.
        if (!hasErrori)
            stringBuilder.setLength(0);
        return stringBuilder.toString().trim();
    }

    /**
     * Decides whether the results must block the operation. Only UPDATE_SAL_ERR, NO_CONNECTION,
     * PC_LOCKED and EXCEPTION count, and a null map counts as an error. A map holding only
     * LOCKED_TAVOLO returns false here, even though concactStatusComSale still lists it.
     */
    public static boolean haveErrorToLock(HashMap<PuntoCassa, StatoComunicazioneSale> stati) {
        if (stati == null)
            return true;
        for (StatoComunicazioneSale statoComunicazioneSale : stati.values()) {
            switch (statoComunicazioneSale.getType()) {
                case UPDATE_SAL_ERR:
                case NO_CONNECTION:
                case PC_LOCKED:
                case EXCEPTION:
                    return true;
                case NO_ERROR:
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Makes one request/response exchange on a fresh socket, with a 3 s connect timeout and a 90 s
     * read timeout. It returns null when the cassa has no IP, or on any failure such as a refused
     * connection, a timeout or an unparsable reply. The finally block closes the socket on every
     * path.
     */
    private static JSONObject sendResetStatus(Context context, PuntoCassa cassa, JSONObject richiesta) {
        Socket socket = null;
        JSONObject res = null;
        try {
            if (StringUtils.isEmpty(cassa.getIpPuntoCassa()))
                return null;
            socket = new Socket();
            socket.connect(new InetSocketAddress(cassa.getIpPuntoCassa(), SaleService.PORT), 3000);
            socket.setSoTimeout(90 * 1000);
            SaleServiceLogger.getInstance(context).writeLog("Condivisione Sale - Aggiornato stato punto cassa " + cassa.getDescrizione() + " | " + cassa.getIpPuntoCassa() + "  -> " + richiesta);
            PrintWriter out = new PrintWriter(socket.getOutputStream());
            // The protocol is one JSON object per line. println adds the line break the receiver
            // reads up to, and flush is needed because this PrintWriter does not flush on its own.
            out.println(richiesta);
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // If the peer closes without answering, readLine returns null and the JSONObject
            // constructor throws, which the catch turns into a null result.
            res = new JSONObject(in.readLine());
            SaleServiceLogger.getInstance(context).writeLog("Condivisione Sale - Aggiornato stato punto cassa " + cassa.getDescrizione() + " | " + cassa.getIpPuntoCassa() + "  -> " + res);
        } catch (Exception ignored) {
            return null;
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
        return res;
    }

    /**
     * Sends RESET_CASSA for toReset, first to toReset itself and then to every other punto cassa
     * that DBHandler.getPuntiCassa returns for a filter built from the calling cassa's id. A reply
     * of 200 keeps the default status, 409 becomes UPDATE_SAL_ERR, any other code becomes
     * NO_CONNECTION, and no reply becomes EXCEPTION. Any exception outside sendResetStatus,
     * including a reply without statusCode, discards the whole map and returns null.
     */
    public static HashMap<PuntoCassa, StatoComunicazioneSale> resetStatoCassa(Context context, PuntoCassa cassa, PuntoCassa toReset) {
        HashMap<PuntoCassa, StatoComunicazioneSale> statoCassa = new HashMap<>();
        try {
            DBHandler dbHandler = DBHandler.getInstance(context);
            JSONObject richiesta = new JSONObject();
            SaleRequest richiesteType = SaleRequest.RESET_CASSA;
            richiesta.put("typeOfRequest", richiesteType.getReq());
            richiesta.put("idPC", toReset.getId());
            // The default status is stored before sending, so a cassa that answers 200 still
            // appears in the result.
            statoCassa.put(toReset, new StatoComunicazioneSale());
            JSONObject res = sendResetStatus(context, toReset, richiesta);
            if (res != null) {
                switch (res.getInt("statusCode")) {
                    case 200:
                        break;
                    case 409:
                        statoCassa.put(toReset, new StatoComunicazioneSale(ComunicationErrorSale.UPDATE_SAL_ERR, context.getString(R.string.condvSaleUpdatePc, toReset.getDescrizione())));
                        break;
                    // A 204 from the target cassa stops everything: the map returned then holds
                    // only toReset as PC_LOCKED, and no other cassa is contacted.
                    case 204:
                        statoCassa.put(toReset, new StatoComunicazioneSale(ComunicationErrorSale.PC_LOCKED, context.getString(R.string.condvSaleLockedPc, toReset.getDescrizione())));
                        return statoCassa;
                    default:
                        statoCassa.put(toReset, new StatoComunicazioneSale(ComunicationErrorSale.NO_CONNECTION, context.getString(R.string.condvSaleCheckpc, toReset.getDescrizione())));
                        break;
                }
            } else {
                statoCassa.put(toReset, new StatoComunicazioneSale(ComunicationErrorSale.EXCEPTION, context.getString(R.string.condvSaleException, toReset.getDescrizione())));
            }
            ArrayList<PuntoCassa> puntiCassa = dbHandler.getPuntiCassa(new FiltroPuntoCassa(0, cassa.getId(), ""));
            for (PuntoCassa puntoCassa : puntiCassa) {
                // The target was already contacted above, so it is skipped here, matched by id
                // rather than by object identity.
                if (toReset.getId() == puntoCassa.getId())
                    continue;
                statoCassa.put(puntoCassa, new StatoComunicazioneSale());
                res = sendResetStatus(context, puntoCassa, richiesta);
                if (res != null) {
                    // Inside the loop a 204 gets no special handling and falls to default, so it
                    // is recorded as NO_CONNECTION instead of PC_LOCKED.
                    switch (res.getInt("statusCode")) {
                        case 200:
                            break;
                        case 409:
                            statoCassa.put(puntoCassa, new StatoComunicazioneSale(ComunicationErrorSale.UPDATE_SAL_ERR, context.getString(R.string.condvSaleUpdatePc, puntoCassa.getDescrizione())));
                            break;
                        default:
                            statoCassa.put(puntoCassa, new StatoComunicazioneSale(ComunicationErrorSale.NO_CONNECTION, context.getString(R.string.condvSaleCheckpc, puntoCassa.getDescrizione())));
                            break;
                    }
                } else {
                    statoCassa.put(puntoCassa, new StatoComunicazioneSale(ComunicationErrorSale.EXCEPTION, context.getString(R.string.condvSaleException, puntoCassa.getDescrizione())));
                }
            }
            return statoCassa;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Follows the same flow as resetStatoCassa but sends ACTIVE_CASSA or DISABLE_CASSA depending
     * on isEnabled. It uses sendUpdateStatus, so the read timeout also depends on isEnabled. It
     * handles 200, 409, 204 on the target, other codes and no reply in the same way.
     */
    public static HashMap<PuntoCassa, StatoComunicazioneSale> updateStatusCassa(Context context, PuntoCassa cassa, PuntoCassa toReset, boolean isEnabled) {
        HashMap<PuntoCassa, StatoComunicazioneSale> statoCassa = new HashMap<>();
        try {
            DBHandler dbHandler = DBHandler.getInstance(context);
            JSONObject richiesta = new JSONObject();
            SaleRequest richiesteType = isEnabled ? SaleRequest.ACTIVE_CASSA : SaleRequest.DISABLE_CASSA;
            richiesta.put("typeOfRequest", richiesteType.getReq());
            richiesta.put("idPC", toReset.getId());
            statoCassa.put(toReset, new StatoComunicazioneSale());
            JSONObject res = sendUpdateStatus(context, toReset, richiesta, isEnabled);
            if (res != null) {
                switch (res.getInt("statusCode")) {
                    case 200:
                        break;
                    case 409:
                        statoCassa.put(toReset, new StatoComunicazioneSale(ComunicationErrorSale.UPDATE_SAL_ERR, context.getString(R.string.condvSaleUpdatePc, toReset.getDescrizione())));
                        break;
                    case 204:
                        statoCassa.put(toReset, new StatoComunicazioneSale(ComunicationErrorSale.PC_LOCKED, context.getString(R.string.condvSaleLockedPc, toReset.getDescrizione())));
                        return statoCassa;
                    default:
                        statoCassa.put(toReset, new StatoComunicazioneSale(ComunicationErrorSale.NO_CONNECTION, context.getString(R.string.condvSaleCheckpc, toReset.getDescrizione())));
                        break;
                }
            } else {
                statoCassa.put(toReset, new StatoComunicazioneSale(ComunicationErrorSale.EXCEPTION, context.getString(R.string.condvSaleException, toReset.getDescrizione())));
            }
            ArrayList<PuntoCassa> puntiCassa = dbHandler.getPuntiCassa(new FiltroPuntoCassa(0, cassa.getId(), ""));
            for (PuntoCassa puntoCassa : puntiCassa) {
                if (toReset.getId() == puntoCassa.getId())
                    continue;
                statoCassa.put(puntoCassa, new StatoComunicazioneSale());
                res = sendUpdateStatus(context, puntoCassa, richiesta, isEnabled);
                if (res != null) {
                    switch (res.getInt("statusCode")) {
                        case 200:
                            break;
                        case 409:
                            statoCassa.put(puntoCassa, new StatoComunicazioneSale(ComunicationErrorSale.UPDATE_SAL_ERR, context.getString(R.string.condvSaleUpdatePc, puntoCassa.getDescrizione())));
                            break;
                        default:
                            statoCassa.put(puntoCassa, new StatoComunicazioneSale(ComunicationErrorSale.NO_CONNECTION, context.getString(R.string.condvSaleCheckpc, puntoCassa.getDescrizione())));
                            break;
                    }
                } else {
                    statoCassa.put(puntoCassa, new StatoComunicazioneSale(ComunicationErrorSale.EXCEPTION, context.getString(R.string.condvSaleException, puntoCassa.getDescrizione())));
                }
            }
            return statoCassa;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Performs the same single exchange as sendResetStatus. It returns null on an empty IP or on
     * any exception, and a null reply is mapped by the caller to EXCEPTION.
     */
    private static JSONObject sendUpdateStatus(Context context, PuntoCassa cassa, JSONObject richiesta, boolean isEnabled) {
        JSONObject res = null;
        try {
            if (StringUtils.isEmpty(cassa.getIpPuntoCassa())) return null;
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(cassa.getIpPuntoCassa(), SaleService.PORT), 3000);
            // The read timeout is chosen by request type: 10 000 ms when enabling a cassa and 90
            // 000 ms when disabling one.
            socket.setSoTimeout(isEnabled ? (10 * 1000) : (90 * 1000));
            SaleServiceLogger.getInstance(context).writeLog("Condivisione Sale - Aggiornato stato punto cassa " + cassa.getDescrizione() + " | " + cassa.getIpPuntoCassa() + "  -> " + richiesta);
            PrintWriter out = new PrintWriter(socket.getOutputStream());
            out.println(richiesta);
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            JSONObject response = new JSONObject(in.readLine());
            SaleServiceLogger.getInstance(context).writeLog("Condivisione Sale - Aggiornato stato punto cassa " + cassa.getDescrizione() + " | " + cassa.getIpPuntoCassa() + "  -> " + response);
            res = response;
        } catch (Exception ignored) {
        }
        return res;
    }


    /**
     * Asks every active punto cassa how much of one product is in its sales, and adds the answers
     * into the two AtomicDouble values the caller passes in. It never resets them, so the caller
     * must start them at the wanted value. errorQuestion is a caller list: each cassa that answers
     * 200 is removed from it by id, so on return it holds the casse that failed, were skipped or
     * gave another code. A failure at one cassa is logged and the loop goes on.
     */
    public static void getQtaProdotto(Context context,
                                      ArrayList<PuntoCassa> errorQuestion,
                                      PuntoCassa cassa,
                                      AtomicDouble qtaRes, AtomicDouble qtaNotSync, long idProdotto) {
        try {
            DBHandler dbHandler = DBHandler.getInstance(context);
            JSONObject richiesta = new JSONObject();
            SaleRequest richiesteType = SaleRequest.GET_QTA_PRODOTTO;
            richiesta.put("typeOfRequest", richiesteType.getReq());
            richiesta.put("idProdotto", idProdotto);
            ArrayList<PuntoCassa> puntoCassaList = dbHandler.getPuntiCassaActiveSale(cassa.getId());
            for (PuntoCassa puntoCassa : puntoCassaList) {
                try {
                    // A cassa without an IP is skipped and stays in errorQuestion.
                    if (StringUtils.isEmpty(puntoCassa.getIpPuntoCassa()))
                        continue;
                    Socket socket = new Socket();
                    socket.connect(new InetSocketAddress(puntoCassa.getIpPuntoCassa(), SaleService.PORT), 3000);
                    socket.setSoTimeout(10 * 1000);
                    SaleServiceLogger.getInstance(context).writeLog("Condivisione Sale - Recupero Qta Prodotto " + idProdotto + " - Richiesta al punto cassa " + puntoCassa.getDescrizione() + " | " + puntoCassa.getIpPuntoCassa() + "  -> " + richiesta);
                    PrintWriter out = new PrintWriter(socket.getOutputStream());
                    out.println(richiesta);
                    out.flush();
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    JSONObject res = new JSONObject(in.readLine());
                    SaleServiceLogger.getInstance(context).writeLog("Condivisione Sale -Recupero Qta Prodotto " + idProdotto + "- Risposta dal punto cassa " + puntoCassa.getDescrizione() + " | " + puntoCassa.getIpPuntoCassa() + "  -> " + res);
                    // A non-200 reply shows a message naming that cassa and leaves it in
                    // errorQuestion.
                    if (res.getInt("statusCode") != 200) {
                        MessageController.generateMessage(context, true, DialogType.SUCCESS, context.getString(R.string.condvSaleCheckpc, puntoCassa.getDescrizione()), null);
                    } else {
                        // A reply with the split fields adds each part to its own total. For
                        // example, replies of (2, 1) and (3, 0) give qtaRes +5 and qtaNotSync +1.
                        // A reply with only "qta" adds it all to qtaRes and nothing to qtaNotSync.
                        // The responder's "qta" already holds the sum of both parts, so reading it
                        // as well would count the non-synced part twice.
                        if (res.has("qtaInVendita")) {
                            qtaRes.addAndGet(res.getDouble("qtaInVendita"));
                            double qtares = res.getDouble("qtaNotSync");
                            qtaNotSync.addAndGet(qtares);
                        } else {
                            qtaRes.addAndGet(res.getDouble("qta"));
                        }
                        errorQuestion.removeIf(s -> s.getId() == puntoCassa.getId());
                    }
                    socket.close();
                } catch (Exception ex) {
                    DebugLogger.getInstance().writeException(ex);
                }
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    /**
     * Fetches the movements of one table and conto from every active punto cassa. A 200 reply is
     * merged into the local database at once. A 409 means that cassa has the table locked, and the
     * message depends on whether the table is an Asporto. Other codes become NO_CONNECTION, and a
     * failure at one cassa becomes EXCEPTION without stopping the loop. The method returns null
     * only if building the request or listing the casse throws.
     */
    public static HashMap<PuntoCassa, StatoComunicazioneSale> sincronizzaTavoloSocket(Context context, PuntoCassa cassa, Tavolo tavolo, int selectedConto) {
        HashMap<PuntoCassa, StatoComunicazioneSale> statoCassa = new HashMap<>();
        try {
            DBHandler dbHandler = DBHandler.getInstance(context);
            JSONObject richiesta = new JSONObject();
            SaleRequest richiesteType = SaleRequest.GET_TAVOLO;
            richiesta.put("typeOfRequest", richiesteType.getReq());
            richiesta.put("idTavolo", tavolo.getId());
            richiesta.put("idSala", tavolo.getIdSala());
            richiesta.put("conto", selectedConto);
            richiesta.put("puntoCassa", cassa.getId());
            ArrayList<PuntoCassa> puntoCassaList = dbHandler.getPuntiCassaActiveSale(cassa.getId());
            for (PuntoCassa puntoCassa : puntoCassaList) {
                try {
                    // The entry is stored before the IP check, so a cassa without an IP is still
                    // listed, with the default status.
                    statoCassa.put(puntoCassa, new StatoComunicazioneSale());
                    if (StringUtils.isEmpty(puntoCassa.getIpPuntoCassa()))
                        continue;
                    Socket socket = new Socket();
                    socket.connect(new InetSocketAddress(puntoCassa.getIpPuntoCassa(), SaleService.PORT), 3000);
                    socket.setSoTimeout(10 * 1000);
                    SaleServiceLogger.getInstance(context).writeLog("Condivisione Sale - Recupero Movimenti Tavolo - Richiesta al punto cassa " + puntoCassa.getDescrizione() + " | " + puntoCassa.getIpPuntoCassa() + "  -> " + richiesta);
                    PrintWriter out = new PrintWriter(socket.getOutputStream());
                    out.println(richiesta);
                    out.flush();
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    JSONObject res = new JSONObject(in.readLine());
                    SaleServiceLogger.getInstance(context).writeLog("Condivisione Sale - Recupero Movimenti Tavolo - Risposta dal punto cassa " + puntoCassa.getDescrizione() + " | " + puntoCassa.getIpPuntoCassa() + "  -> " + res);
                    switch (res.getInt("statusCode")) {
                        case 200:
                            // Each reply is merged as soon as it arrives, so data from casse that
                            // answered earlier stays saved even if a later cassa fails.
                            resynMovimenti(res, dbHandler);
                            break;
                        case 409:
                            // The locking reply comes from getTavolo on the other side, which
                            // answers 409 when hasLockedByTavolo is true.
                            if (tavolo instanceof Asporto)
                                statoCassa.put(puntoCassa, new StatoComunicazioneSale(ComunicationErrorSale.LOCKED_ASPORTO, context.getString(R.string.condvSaleLockeAsporto, tavolo.getDescrizione(), puntoCassa.getDescrizione())));
                            else
                                statoCassa.put(puntoCassa, new StatoComunicazioneSale(ComunicationErrorSale.LOCKED_TAVOLO, context.getString(R.string.condvSaleLockeTavolo, tavolo.getDescrizione(), puntoCassa.getDescrizione())));
                            break;
                        default:
                            statoCassa.put(puntoCassa, new StatoComunicazioneSale(ComunicationErrorSale.NO_CONNECTION, context.getString(R.string.condvSaleCheckpc, puntoCassa.getDescrizione())));
                            break;
                    }
                } catch (Exception ex) {
                    statoCassa.put(puntoCassa, new StatoComunicazioneSale(ComunicationErrorSale.EXCEPTION, context.getString(R.string.condvSaleException, puntoCassa.getDescrizione())));
                }
            }
            return statoCassa;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Pushes the new state of an asporto, identified by uniqueId, to every active punto cassa. The
     * receiving side is handled by updateAsporto, which answers 409 when locked, or 200 with an
     * "updated" flag. The per-cassa statuses follow the same pattern as the other broadcast
     * methods, with 200 and updated false recorded as UPDATE_ASPORTO.
     */
    public static HashMap<PuntoCassa, StatoComunicazioneSale> updateStatoAsportoSocket(Context context, PuntoCassa cassa, Asporto asporto, Venban venban, Asporto.Stato stato) {
        HashMap<PuntoCassa, StatoComunicazioneSale> statoCassa = new HashMap<>();
        try {
            DBHandler dbHandler = DBHandler.getInstance(context);
            JSONObject richiesta = new JSONObject();
            SaleRequest richiesteType = SaleRequest.UPDATE_STATO_ASPORTO;
            richiesta.put("typeOfRequest", richiesteType.getReq());
            richiesta.put("uniqueId", asporto.getUniqueId());
            // The state is sent by ordinal and read back with Asporto.Stato.byOrdinal, so both
            // ends must declare the enum constants in the same order.
            richiesta.put("stato", stato.ordinal());
            // When venban is null, fixed values go out instead: totale -2.0, idVenban 0, pezzi
            // 0.0, and the production quantity looked up by asporto id and sala. puntoCassa then
            // falls back to the calling cassa's id.
            richiesta.put("totale", (venban != null) ? venban.getTotale() : -2.0);
            richiesta.put("idVenban", (venban != null) ? venban.getId() : 0L);
            richiesta.put("pezzi", (venban != null) ? venban.getTotalePezzi() : 0.0);
            richiesta.put("pezziProduzione", (venban != null) ? dbHandler.getQtaProductProductionBy(venban.getId()) : dbHandler.getQtaProductProductionBy(asporto.getId(), asporto.getIdSala()));
            richiesta.put("puntoCassa", (venban != null) ? venban.getIdPuntoCassa() : cassa.getId());
            ArrayList<PuntoCassa> puntoCassaList = dbHandler.getPuntiCassaActiveSale(cassa.getId());
            for (PuntoCassa puntoCassa : puntoCassaList) {
                try {
                    statoCassa.put(puntoCassa, new StatoComunicazioneSale());
                    if (StringUtils.isEmpty(puntoCassa.getIpPuntoCassa()))
                        continue;
                    Socket socket = new Socket();
                    socket.connect(new InetSocketAddress(puntoCassa.getIpPuntoCassa(), SaleService.PORT), 3000);
                    socket.setSoTimeout(10 * 1000);
                    SaleServiceLogger.getInstance(context).writeLog("Condivisione Sale - Recupero Movimenti Tavolo - Richiesta al punto cassa " + puntoCassa.getDescrizione() + " | " + puntoCassa.getIpPuntoCassa() + "  -> " + richiesta);
                    PrintWriter out = new PrintWriter(socket.getOutputStream());
                    out.println(richiesta);
                    out.flush();
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    JSONObject res = new JSONObject(in.readLine());
                    SaleServiceLogger.getInstance(context).writeLog("Condivisione Sale - Recupero Movimenti Tavolo - Risposta dal punto cassa " + puntoCassa.getDescrizione() + " | " + puntoCassa.getIpPuntoCassa() + "  -> " + res);
                    switch (res.getInt("statusCode")) {
                        case 200:
                            // A 200 means the receiver ran its update; updated false means the
                            // update ran but reported no change, which is recorded as
                            // UPDATE_ASPORTO.
                            if (!res.getBoolean("updated"))
                                statoCassa.put(puntoCassa, new StatoComunicazioneSale(ComunicationErrorSale.UPDATE_ASPORTO, context.getString(R.string.condvSaleUpdateAsporto, asporto.getDescrizione(), puntoCassa.getDescrizione())));
                            break;
                        case 409:
                            statoCassa.put(puntoCassa, new StatoComunicazioneSale(ComunicationErrorSale.LOCKED_ASPORTO, context.getString(R.string.condvSaleLockeAsporto, asporto.getDescrizione(), puntoCassa.getDescrizione())));
                            break;
                        default:
                            statoCassa.put(puntoCassa, new StatoComunicazioneSale(ComunicationErrorSale.NO_CONNECTION, context.getString(R.string.condvSaleCheckpc, puntoCassa.getDescrizione())));
                            break;
                    }
                    socket.close();
                } catch (Exception ex) {
                    statoCassa.put(puntoCassa, new StatoComunicazioneSale(ComunicationErrorSale.EXCEPTION, context.getString(R.string.condvSaleException, puntoCassa.getDescrizione())));
                }
            }
            return statoCassa;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Asks every active punto cassa to delete the asporto by its id; the receiving deleteAsporto
     * answers 409 when it is locked. A 200 with deleted false becomes DELETE_ASPORTO, 409 becomes
     * LOCKED_ASPORTO, other codes become NO_CONNECTION, and a failure becomes EXCEPTION.
     */
    public static HashMap<PuntoCassa, StatoComunicazioneSale> deleteAsportoSocket(Context context, Asporto asporto, PuntoCassa cassa) {
        HashMap<PuntoCassa, StatoComunicazioneSale> statoCassa = new HashMap<>();
        try {
            DBHandler dbHandler = DBHandler.getInstance(context);
            JSONObject richiesta = new JSONObject();
            SaleRequest richiesteType = SaleRequest.DELETE_ASPORTO;
            richiesta.put("typeOfRequest", richiesteType.getReq());
            richiesta.put("puntoCassa", cassa.getId());
            richiesta.put("idAsporto", asporto.getId());
            ArrayList<PuntoCassa> puntoCassaList = dbHandler.getPuntiCassaActiveSale(cassa.getId());
            for (PuntoCassa puntoCassa : puntoCassaList) {
                try {
                    statoCassa.put(puntoCassa, new StatoComunicazioneSale());
                    if (StringUtils.isEmpty(puntoCassa.getIpPuntoCassa()))
                        continue;
                    Socket socket = new Socket();
                    socket.connect(new InetSocketAddress(puntoCassa.getIpPuntoCassa(), SaleService.PORT), 3000);
                    socket.setSoTimeout(10 * 1000);
                    SaleServiceLogger.getInstance(context).writeLog("Condivisione Sale - Recupero Movimenti Tavolo - Richiesta al punto cassa " + puntoCassa.getDescrizione() + " | " + puntoCassa.getIpPuntoCassa() + "  -> " + richiesta);
                    PrintWriter out = new PrintWriter(socket.getOutputStream());
                    out.println(richiesta);
                    out.flush();
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    JSONObject res = new JSONObject(in.readLine());
                    SaleServiceLogger.getInstance(context).writeLog("Condivisione Sale - Recupero Movimenti Tavolo - Risposta dal punto cassa " + puntoCassa.getDescrizione() + " | " + puntoCassa.getIpPuntoCassa() + "  -> " + res);
                    switch (res.getInt("statusCode")) {
                        case 200:
                            if (!res.getBoolean("deleted"))
                                statoCassa.put(puntoCassa, new StatoComunicazioneSale(ComunicationErrorSale.DELETE_ASPORTO, context.getString(R.string.condvSaleDeleteAsporto, asporto.getDescrizione(), puntoCassa.getDescrizione())));
                            break;
                        case 409:
                            statoCassa.put(puntoCassa, new StatoComunicazioneSale(ComunicationErrorSale.LOCKED_ASPORTO, context.getString(R.string.condvSaleLockeAsporto, asporto.getDescrizione(), puntoCassa.getDescrizione())));
                            break;
                        default:
                            statoCassa.put(puntoCassa, new StatoComunicazioneSale(ComunicationErrorSale.NO_CONNECTION, context.getString(R.string.condvSaleCheckpc, puntoCassa.getDescrizione())));
                            break;
                    }
                } catch (Exception ex) {
                    statoCassa.put(puntoCassa, new StatoComunicazioneSale(ComunicationErrorSale.EXCEPTION, context.getString(R.string.condvSaleException, puntoCassa.getDescrizione())));
                }
            }
            return statoCassa;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Fetches the asporto list that matches the filter from every active punto cassa and merges
     * each 200 reply through resynAsporto. There is no 409 branch, so any non-200 code is recorded
     * as NO_CONNECTION.
     */
    public static HashMap<PuntoCassa, StatoComunicazioneSale> sincronizzaAsportiSocket(Context context, PuntoCassa cassa, FilterAsporto asporto) {
        HashMap<PuntoCassa, StatoComunicazioneSale> statoCassa = new HashMap<>();
        try {
            DBHandler dbHandler = DBHandler.getInstance(context);
            JSONObject richiesta = new JSONObject();
            SaleRequest richiesteType = SaleRequest.GET_ALL_ASPORTO;
            richiesta.put("typeOfRequest", richiesteType.getReq());
            richiesta.put("puntoCassa", cassa.getId());
            richiesta.put("filter", asporto.toJson());
            ArrayList<PuntoCassa> puntoCassaList = dbHandler.getPuntiCassaActiveSale(cassa.getId());
            for (PuntoCassa puntoCassa : puntoCassaList) {
                try {
                    statoCassa.put(puntoCassa, new StatoComunicazioneSale());
                    if (StringUtils.isEmpty(puntoCassa.getIpPuntoCassa()))
                        continue;
                    Socket socket = new Socket();
                    socket.connect(new InetSocketAddress(puntoCassa.getIpPuntoCassa(), SaleService.PORT), 3000);
                    socket.setSoTimeout(10 * 1000);
                    SaleServiceLogger.getInstance(context).writeLog("Condivisione Sale - Recupero Movimenti Tavolo - Richiesta al punto cassa " + puntoCassa.getDescrizione() + " | " + puntoCassa.getIpPuntoCassa() + "  -> " + richiesta);
                    PrintWriter out = new PrintWriter(socket.getOutputStream());
                    out.println(richiesta);
                    out.flush();
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    JSONObject res = new JSONObject(in.readLine());
                    SaleServiceLogger.getInstance(context).writeLog("Condivisione Sale - Recupero Movimenti Tavolo - Risposta dal punto cassa " + puntoCassa.getDescrizione() + " | " + puntoCassa.getIpPuntoCassa() + "  -> " + res);
                    switch (res.getInt("statusCode")) {
                        case 200:
                            // resynAsporto can throw on a bad date or missing key partway through
                            // a reply. Asporti already merged stay saved, and the catch below
                            // marks this cassa EXCEPTION.
                            resynAsporto(res, dbHandler, cassa);
                            break;
                        default:
                            statoCassa.put(puntoCassa, new StatoComunicazioneSale(ComunicationErrorSale.NO_CONNECTION, context.getString(R.string.condvSaleCheckpc, puntoCassa.getDescrizione())));
                            break;
                    }
                } catch (Exception ex) {
                    statoCassa.put(puntoCassa, new StatoComunicazioneSale(ComunicationErrorSale.EXCEPTION, context.getString(R.string.condvSaleException, puntoCassa.getDescrizione())));
                }
            }
            return statoCassa;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Works like sincronizzaAsportiSocket but requests the asporti together with their movements.
     * It sends withOutLock as 1 or 0 from ignoreLock and uses a 90 s read timeout instead of 10 s.
     * A 406 reply is recorded as PC_LOCKED with a fixed message that does not name the cassa.
     */
    public static HashMap<PuntoCassa, StatoComunicazioneSale> sincronizzaAsportiEMovimentiSocket(Context context, boolean ignoreLock, PuntoCassa cassa, FilterAsporto asporto) {
        HashMap<PuntoCassa, StatoComunicazioneSale> statoCassa = new HashMap<>();
        try {
            DBHandler dbHandler = DBHandler.getInstance(context);
            JSONObject richiesta = new JSONObject();
            SaleRequest richiesteType = SaleRequest.GET_ALL_ASPORTO_MOV;
            richiesta.put("typeOfRequest", richiesteType.getReq());
            richiesta.put("puntoCassa", cassa.getId());
            richiesta.put("withOutLock", ignoreLock ? 1 : 0);
            richiesta.put("filter", asporto.toJson());
            ArrayList<PuntoCassa> puntoCassaList = dbHandler.getPuntiCassaActiveSale(cassa.getId());
            for (PuntoCassa puntoCassa : puntoCassaList) {
                try {
                    statoCassa.put(puntoCassa, new StatoComunicazioneSale());
                    if (StringUtils.isEmpty(puntoCassa.getIpPuntoCassa()))
                        continue;
                    Socket socket = new Socket();
                    socket.connect(new InetSocketAddress(puntoCassa.getIpPuntoCassa(), SaleService.PORT), 3000);
                    socket.setSoTimeout(90 * 1000);
                    SaleServiceLogger.getInstance(context).writeLog("Condivisione Sale - Recupero Movimenti Tavolo - Richiesta al punto cassa " + puntoCassa.getDescrizione() + " | " + puntoCassa.getIpPuntoCassa() + "  -> " + richiesta);
                    PrintWriter out = new PrintWriter(socket.getOutputStream());
                    out.println(richiesta);
                    out.flush();
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    JSONObject res = new JSONObject(in.readLine());
                    SaleServiceLogger.getInstance(context).writeLog("Condivisione Sale - Recupero Movimenti Tavolo - Risposta dal punto cassa " + puntoCassa.getDescrizione() + " | " + puntoCassa.getIpPuntoCassa() + "  -> " + res);
                    switch (res.getInt("statusCode")) {
                        case 200:
                            resynAsporto(res, dbHandler, cassa);
                            break;
                        case 406:
                            statoCassa.put(puntoCassa, new StatoComunicazioneSale(ComunicationErrorSale.PC_LOCKED, context.getString(R.string.listErrorCondSaleAsportoLocked)));
                            break;
                        default:
                            statoCassa.put(puntoCassa, new StatoComunicazioneSale(ComunicationErrorSale.NO_CONNECTION, context.getString(R.string.condvSaleCheckpc, puntoCassa.getDescrizione())));
                            break;
                    }
                } catch (Exception ex) {
                    statoCassa.put(puntoCassa, new StatoComunicazioneSale(ComunicationErrorSale.EXCEPTION, context.getString(R.string.condvSaleException, puntoCassa.getDescrizione())));
                }
            }
            return statoCassa;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Fetches the movements of all tables of one sala from every active punto cassa, sending
     * withOutLock from ignoreLock, with a 90 s read timeout. A 200 is merged through
     * resynMovimenti, 406 becomes PC_LOCKED, other codes become NO_CONNECTION, and any failure for
     * one cassa becomes EXCEPTION.
     */
    public static HashMap<PuntoCassa, StatoComunicazioneSale> sincronizzaTavoliEMovimentiSocket(Context context, boolean ignoreLock, PuntoCassa cassa, int idSala) {
        HashMap<PuntoCassa, StatoComunicazioneSale> statoCassa = new HashMap<>();
        try {
            DBHandler dbHandler = DBHandler.getInstance(context);
            JSONObject richiesta = new JSONObject();
            SaleRequest richiesteType = SaleRequest.GET_ALL_TAVOLO_MOV;
            richiesta.put("typeOfRequest", richiesteType.getReq());
            richiesta.put("puntoCassa", cassa.getId());
            richiesta.put("idSala", idSala);
            richiesta.put("withOutLock", ignoreLock ? 1 : 0);
            ArrayList<PuntoCassa> puntoCassaList = dbHandler.getPuntiCassaActiveSale(cassa.getId());
            for (PuntoCassa puntoCassa : puntoCassaList) {
                try {
                    statoCassa.put(puntoCassa, new StatoComunicazioneSale());
                    if (StringUtils.isEmpty(puntoCassa.getIpPuntoCassa()))
                        continue;
                    Socket socket = new Socket();
                    socket.connect(new InetSocketAddress(puntoCassa.getIpPuntoCassa(), SaleService.PORT), 3000);
                    socket.setSoTimeout(90 * 1000);
                    SaleServiceLogger.getInstance(context).writeLog("Condivisione Sale - Recupero Movimenti Tavolo - Richiesta al punto cassa " + puntoCassa.getDescrizione() + " | " + puntoCassa.getIpPuntoCassa() + "  -> " + richiesta);
                    PrintWriter out = new PrintWriter(socket.getOutputStream());
                    out.println(richiesta);
                    out.flush();
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    JSONObject res = new JSONObject(in.readLine());
                    SaleServiceLogger.getInstance(context).writeLog("Condivisione Sale - Recupero Movimenti Tavolo - Risposta dal punto cassa " + puntoCassa.getDescrizione() + " | " + puntoCassa.getIpPuntoCassa() + "  -> " + res);
                    switch (res.getInt("statusCode")) {
                        case 200:
                            resynMovimenti(res, dbHandler);
                            break;
                        case 406:
                            statoCassa.put(puntoCassa, new StatoComunicazioneSale(ComunicationErrorSale.PC_LOCKED, context.getString(R.string.listErrorCondSaleAsportoLocked)));
                            break;
                        default:
                            statoCassa.put(puntoCassa, new StatoComunicazioneSale(ComunicationErrorSale.NO_CONNECTION, context.getString(R.string.condvSaleCheckpc, puntoCassa.getDescrizione())));
                            break;
                    }
                } catch (Exception ex) {
                    statoCassa.put(puntoCassa, new StatoComunicazioneSale(ComunicationErrorSale.EXCEPTION, context.getString(R.string.condvSaleException, puntoCassa.getDescrizione())));
                }
            }
            return statoCassa;
        } catch (Exception ignored) {
            return null;
        }
    }

    private static boolean updateRiferimentoByTipo(MovimentoRisto movimentoRisto) {
        return !(movimentoRisto.getTipo().equalsIgnoreCase("MR")
                || movimentoRisto.getTipo().equalsIgnoreCase("V")
                || movimentoRisto.getTipo().equalsIgnoreCase("I")
                || movimentoRisto.getTipo().equalsIgnoreCase("C"));
    }

    /**
     * Broadcasts the current table states of one sala to every active punto cassa and does not
     * wait for any reply, so success only means the line was written. A failure at one cassa is
     * logged to both loggers and recorded as NO_CONNECTION with the verifyPuntiCassa message. A
     * failure before the loop returns null.
     */
    public static HashMap<PuntoCassa, StatoComunicazioneSale> sendUpdateUIGestioneSaleRequestSocket(Context context, PuntoCassa cassa, Sala sala) {
        HashMap<PuntoCassa, StatoComunicazioneSale> statoCassa = new HashMap<>();
        try {
            DBHandler dbHandler = DBHandler.getInstance(context);
            JSONObject req = new JSONObject();
            SaleRequest r = SaleRequest.UPDATE_UI_SALE;
            req.put("typeOfRequest", r.getReq());
            req.put("idSala", sala.getId());
            // The request object is passed to getStatoTavoliSalaService after idSala has been put
            // into it, and the result becomes its own "body" field.
            req.put("body", dbHandler.getStatoTavoliSalaService(req));
            req.put("puntoCassa", cassa.getId());
            ArrayList<PuntoCassa> puntoCassaList = dbHandler.getPuntiCassaActiveSale(cassa.getId());
            for (PuntoCassa puntoCassa : puntoCassaList) {
                // The status is stored outside the try, so a cassa without an IP, or one that
                // fails, is always in the map.
                statoCassa.put(puntoCassa, new StatoComunicazioneSale());
                try {
                    if (StringUtils.isEmpty(puntoCassa.getIpPuntoCassa()))
                        continue;
                    Socket socket = new Socket();
                    socket.connect(new InetSocketAddress(puntoCassa.getIpPuntoCassa(), SaleService.PORT), 3000);
                    socket.setSoTimeout(10 * 1000);
                    SaleServiceLogger.getInstance(context).writeLog("Invio Richiesta aggiornamento sala al punto cassa " + puntoCassa.getDescrizione() + " | " + puntoCassa.getIpPuntoCassa() + "  -> " + req);
                    PrintWriter out = new PrintWriter(socket.getOutputStream());
                    out.println(req);
                    out.flush();
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                    SaleServiceLogger.getInstance(context).writeLog("ERROR - TAVOLI LOADER WORKER - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
                    statoCassa.put(puntoCassa, new StatoComunicazioneSale(ComunicationErrorSale.NO_CONNECTION, context.getString(R.string.verifyPuntiCassa)));
                }
            }
            return statoCassa;
        } catch (Exception e) {
            SaleServiceLogger.getInstance(context).writeLog("ERROR - TAVOLI LOADER WORKER - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            DebugLogger.getInstance().writeException(e);
        }
        return null;
    }

    /**
     * Sends every movement from getAllMovimentiService(0) to the recovery node as an
     * UPDATE_ALL_TAVOLI request, without reading a reply. Any failure, including a missing
     * recovery node, is only logged.
     */
    public static void sendAllToRecoveryNode(Context context) {
        try {
            DBHandler dbHandler = DBHandler.getInstance(context);
            JSONObject req = new JSONObject();
            SaleRequest r = SaleRequest.UPDATE_ALL_TAVOLI;
            req.put("typeOfRequest", r.getReq());
            req.put("movimenti", dbHandler.getAllMovimentiService(0));
            PuntoCassa recoveryNode = dbHandler.getPuntoCassaRecovery();
            if (StringUtils.isEmpty(recoveryNode.getIpPuntoCassa()))
                return;
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(recoveryNode.getIpPuntoCassa(), SaleService.PORT), 3000);
            socket.setSoTimeout(10 * 1000);
            SaleServiceLogger.getInstance(context).writeLog("Invio Dati Nodo recovery " + recoveryNode.getDescrizione() + " | " + recoveryNode.getIpPuntoCassa() + " -> " + req);
            PrintWriter out = new PrintWriter(socket.getOutputStream());
            out.println(req);
            out.flush();
        } catch (Exception e) {
            SaleServiceLogger.getInstance(context).writeLog("ERROR - TAVOLI LOADER WORKER - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            DebugLogger.getInstance().writeException(e);
        }
    }

    /**
     * Asks the recovery node for the state of all tables and applies a 200 reply with
     * resynTavoliConti. A missing node, or one without an IP, returns silently; other failures and
     * non-200 codes are only logged or ignored.
     */
    public static void getStatiTavoliRecoveryNode(Context context) {
        try {
            DBHandler dbHandler = DBHandler.getInstance(context);
            JSONObject req = new JSONObject();
            SaleRequest r = SaleRequest.GET_ALL_STATI;
            req.put("typeOfRequest", r.getReq());
            PuntoCassa recoveryNode = dbHandler.getPuntoCassaRecovery();
            if (recoveryNode == null || StringUtils.isEmpty(recoveryNode.getIpPuntoCassa()))
                return;
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(recoveryNode.getIpPuntoCassa(), SaleService.PORT), 3000);
            socket.setSoTimeout(10 * 1000);
            SaleServiceLogger.getInstance(context).writeLog("Ricevo dati da nodo recovery " + recoveryNode.getDescrizione() + " | " + recoveryNode.getIpPuntoCassa() + " -> " + req);
            PrintWriter out = new PrintWriter(socket.getOutputStream());
            out.println(req);
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            JSONObject res = new JSONObject(in.readLine());
            if (res.getInt("statusCode") == 200)
                resynTavoliConti(res, dbHandler);
        } catch (Exception e) {
            SaleServiceLogger.getInstance(context).writeLog("ERROR - TAVOLI LOADER WORKER - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            DebugLogger.getInstance().writeException(e);
        }
    }

    /**
     * Builds the receiver's reply for a sala state request: always statusCode 200, with the body
     * taken from the request.
     */
    public static JSONObject getStatoTavoliSala(JSONObject req, DBHandler dbHandler) throws Exception {
        JSONObject res = new JSONObject();
        res.put("statusCode", 200);
        res.put("body", dbHandler.getStatoTavoliSalaService(req));
        return res;
    }

    /**
     * Builds the reply with every table state and a "Success" message; it has no lock check and no
     * sala filter.
     */
    public static JSONObject getAllStatoTavoli(DBHandler dbHandler) throws Exception {
        JSONObject res = new JSONObject();
        res.put("body", dbHandler.getStatoTavoliSalaService());
        res.put("statusCode", 200);
        res.put("message", "Success");
        return res;
    }

    /**
     * Builds the asporto list reply from the filter and the onlyReservation flag, always with
     * statusCode 200.
     */
    public static JSONObject getAllAsporto(DBHandler dbHandler, FilterAsporto filterAsporto, boolean onlyReservation) throws Exception {
        JSONObject res = new JSONObject();
        res.put("body", dbHandler.getAsportoService(filterAsporto, onlyReservation));
        res.put("statusCode", 200);
        res.put("message", "Success");
        return res;
    }

    /**
     * Handles an incoming UPDATE_STATO_ASPORTO. The lock check uses uniqueId converted by
     * Utils.zeroIfNullOrEmptyToInt, and a locked table gives 409 without changing anything.
     * Otherwise the reply has 200 and "updated" set by one of two database calls, chosen by
     * whether the state is SCONTRINATO.
     */
    public static JSONObject updateAsporto(DBHandler dbHandler, JSONObject req) throws Exception {
        JSONObject res = new JSONObject();
        if (dbHandler.hasLockedByTavolo(Utils.zeroIfNullOrEmptyToInt(req.getString("uniqueId")), 0, 0)) {
            res.put("statusCode", 409);
            res.put("message", "Table is locked!");
            return res;
        }
        res.put("statusCode", 200);
        // For SCONTRINATO, missing optional fields default to 0. The cassa is taken from
        // currentCassa, else from puntoCassa, else 0; updateStatoAsportoSocket sends only
        // puntoCassa, so its requests reach the second choice.
        if (!Asporto.Stato.byOrdinal(req.getInt("stato")).equals(Asporto.Stato.SCONTRINATO))
            res.put("updated", dbHandler.updateStatoAsporto(req.getString("uniqueId"), req.getDouble("totale"), Asporto.Stato.byOrdinal(req.getInt("stato"))));
        else
            res.put("updated", dbHandler.updateScontrinoatoAsporto(req.getString("uniqueId"), req.getDouble("totale"),
                    req.has("pezzi") ? req.getDouble("pezzi") : 0,
                    req.has("pezziProduzione") ? req.getInt("pezziProduzione") : 0,
                    req.has("idVenban") ? req.getLong("idVenban") : 0,
                    req.has("currentCassa") ? req.getLong("currentCassa") : (req.has("puntoCassa") ? req.getLong("puntoCassa") : 0))
            );
        return res;
    }

    /**
     * Answers a quantity request with the in-sale and not-synced quantities of the product and
     * their sum. For example, 4 and 1 give qta 5, qtaInVendita 4 and qtaNotSync 1; the asking side
     * adds the two split fields.
     */
    public static JSONObject getQtaProdotto(DBHandler dbHandler, JSONObject req) throws Exception {
        JSONObject res = new JSONObject();
        double qtaProdotto = dbHandler.getQtaProdottoInVendita(req.getLong("idProdotto"));
        double qtaProdottoNotSync = dbHandler.getQtaProdottoVenditaNotSync(req.getLong("idProdotto"));
        res.put("statusCode", 200);
        res.put("qta", qtaProdotto + qtaProdottoNotSync);
        res.put("qtaInVendita", qtaProdotto);
        res.put("qtaNotSync", qtaProdottoNotSync);
        return res;
    }

    /**
     * Deletes the asporto unless it is locked. A locked asporto gives 409 without "deleted";
     * otherwise the reply has 200 and the result of the delete.
     */
    public static JSONObject deleteAsporto(DBHandler dbHandler, JSONObject req) throws Exception {
        JSONObject res = new JSONObject();
        if (dbHandler.hasLockedByTavolo(req.getInt("idAsporto"), 0, 0)) {
            res.put("statusCode", 409);
            res.put("message", "Table is locked!");
            return res;
        }
        res.put("statusCode", 200);
        res.put("deleted", dbHandler.deleteAsporto(req.getInt("idAsporto")));
        return res;
    }

    /**
     * Answers a single-table request with 409 when hasLockedByTavolo is true for the table and
     * sala; otherwise it returns 200 with that table's movements taken from the request.
     */
    public static JSONObject getTavolo(JSONObject req, DBHandler dbHandler) throws Exception {
        JSONObject res = new JSONObject();
        if (dbHandler.hasLockedByTavolo(req.getInt("idTavolo"), req.getInt("idSala"), 0)) {
            res.put("statusCode", 409);
            res.put("message", "Table is locked!");
            return res;
        }
        res.put("statusCode", 200);
        res.put("movimenti", dbHandler.getMovimentiTavoloService(req));
        return res;
    }

    /**
     * Answers with the movements of every table in the given sala, always with statusCode 200;
     * withOutLock is not read here.
     */
    public static JSONObject getAllMovTavoliBySala(JSONObject req, DBHandler dbHandler) throws Exception {
        JSONObject res = new JSONObject();
        res.put("statusCode", 200);
        res.put("movimenti", dbHandler.getAllMovimentiService(req.getInt("idSala")));
        return res;
    }

    /**
     * Merges only when the reply has a non-empty "movimenti" array; otherwise nothing happens. It
     * passes null for both the orders and the cassa. resynAsporto also calls it with each asporto
     * object, so a movements array inside an asporto is merged the same way.
     */
    public static void resynMovimenti(JSONObject response, DBHandler dbHandler) throws JSONException {
        if (response.has("movimenti") && response.getJSONArray("movimenti").length() > 0)
            dbHandler.resyncMovimentiRemoti(response.getJSONArray("movimenti"), null, null);
    }

    /**
     * Returns the DBHandler merge result when there is at least one movement. An empty array, a
     * null array or any exception returns false, and the exception is logged to the order logger.
     */
    public static boolean resynMovimentiOrder(Context context, JSONArray movimenti, JSONArray ordini) {
        try {
            if (movimenti.length() > 0) {
                return DBHandler.getInstance(context).resyncMovimentiRemoti(movimenti, ordini, MobiPOSApplication.getPc(context));
            }
        } catch (Exception ex) {
            MobiposOrderLogger.getInstance(context).writeLog("SINCRONIZZAZIONE MOVIMENTI ORDER ECCEZIONE : " + ex.getMessage());
        }
        return false;
    }

    /**
     * Applies remote table state for each entry in "body" that matches a local table by id;
     * unknown ids are skipped. It updates the conto count, the joined-table ids and each conto,
     * then replaces the cloud orders and syncs turn progress when present. A JSONException midway
     * leaves earlier tables updated and posts no refresh event.
     */
    public static void resynTavoliConti(JSONObject jsonTavoloRes, DBHandler dbHandler) throws JSONException {
        for (int i = 0; i < jsonTavoloRes.getJSONArray("body").length(); i++) {
            JSONObject tavoloJson = jsonTavoloRes.getJSONArray("body").getJSONObject(i);
            Tavolo tavolo = dbHandler.getTavoloById(tavoloJson.getInt("id"));
            if (tavolo != null) {
                tavolo.setnConto(tavoloJson.getInt("nConti"));
                tavolo.setIdUnitoDestinatario(tavoloJson.getInt("idUnitoDestinatario"));
                tavolo.setIdUnitoSorgente(tavoloJson.getInt("idUnitoSorgente"));
                for (int c = 0; c < tavoloJson.getJSONArray("conti").length(); c++)
                    dbHandler.updateContoTavolo(tavolo.getId(), tavoloJson.getJSONArray("conti").getJSONObject(c));
                // The table's cloud orders are deleted before the new ones are inserted, even when
                // "cloudOrdini" is absent, so a missing key clears them locally.
                dbHandler.deleteOrdiniCloudByTavolo(tavolo.getId());
                if (tavoloJson.has("cloudOrdini")) {
                    for (int c = 0; c < tavoloJson.getJSONArray("cloudOrdini").length(); c++) {
                        JSONObject json = tavoloJson.getJSONArray("cloudOrdini").getJSONObject(c);
                        dbHandler.updateOrdiniCloud(CloudOrdiniTable.traduceJson(json));
                    }
                }
                if (tavoloJson.has("avanzaTurni"))
                    dbHandler.syncAvanzamentoTurni(tavoloJson.getJSONArray("avanzaTurni"), tavolo.getId());
                // The setters above only change the in-memory Tavolo; this call writes them to the
                // database, so it must stay after them.
                dbHandler.updateTavoloCondSale(tavolo);
            }
        }
        // A single refresh is posted after all tables are done, rather than one per table.
        EventBus.getDefault().post(new RefreshUIEvent(createNotifyUpdateUIGestioneSale(0, 23, true).toString()));
    }

    /**
     * Merges a remote asporto list into the local database. Each asporto is matched by uniqueId; a
     * new one gets local id 0, and an existing one keeps its local id. The merge and its follow-up
     * updates run only when newUpdateAsporto returns true. A date that cannot be parsed throws
     * ParseException and stops the rest of the list.
     */
    private static void resynAsporto(JSONObject response, DBHandler dbHandler, PuntoCassa cassa) throws JSONException, ParseException {
        for (int i = 0; i < response.getJSONArray("body").length(); i++) {
            JSONObject asportoJson = response.getJSONArray("body").getJSONObject(i);
            Asporto asportoDb = dbHandler.getAsportoBy(asportoJson.getString("uniqueId"));
            int idAsportoDb = 0;
            if (asportoDb != null) {
                idAsportoDb = asportoDb.getIdAsporto();
                // the local copy is kept when it is newer than the remote one
                if (DateController.getInternationalPattern().parse(asportoJson.getString("modifica")).before(DateController.getInternationalPattern().parse(asportoDb.getDataModifica())))
                    continue;
            }
            Asporto asporto = new Asporto(idAsportoDb, asportoJson);
            if (dbHandler.newUpdateAsporto(asporto, cassa)) {
                SaleController.resynMovimenti(asportoJson, dbHandler);
                // The remote total, pieces, production pieces and state are applied after the
                // movements have been merged.
                dbHandler.updateStatoAsporto(asporto, asporto.getTotale(), asporto.getPezzi(), asporto.getPezziProduzione(), Asporto.Stato.byOrdinal(asporto.getStato()));
                dbHandler.updateStampatoAsporto(asporto, asporto.getStatoStampatoAutomatico().getVal());
                // The remote modification date is stored last, so the next resync compares against
                // the timestamp that was just applied.
                dbHandler.updateModifiedAsporto(asporto, asporto.getDataModifica());
            }
        }
    }
}
