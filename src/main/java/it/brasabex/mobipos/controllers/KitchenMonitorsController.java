/*
 * Sends kitchen-order events for a table to one kitchen monitor over HTTP: full orders, a course
 * (turno) release, cancelling a whole order or one dish, and editing a dish's quantity. Each
 * public method asks a private builder for a JSON body, posts it to the monitor's address under
 * the fixed API path, and reports success only on HTTP 200 (the dish-level calls also need a true
 * "result" field), logging the sent body through KitchenLogger. The builders read order rows from
 * the database, keep only those this monitor handles via createRowToSend, and fetch a fresh
 * session token before filling the body. A null body means nothing is posted.
 */
package it.brasabex.mobipos.controllers;

import android.content.Context;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.evalue.MovTypeConto;
import it.brasabex.mobipos.loggers.KitchenLogger;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.comanda.kitchenmonitors.KitchenMonitor;
import it.brasabex.mobipos.models.eliminacode.PreparazioneCode;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.tavoli.Asporto;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.OperatoreAbstract;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bound to one KitchenMonitor for its lifetime: every URL is built from that monitor's IP address
 * and port, and every row filter checks products against that monitor's id.
 */
public class KitchenMonitorsController {

    /**
     * Placed after host and port; each call appends its own path, such as /Comanda/AddUpdate or
     * /Auth/New.
     */
    private static final String baseEndpoint = "/KitchenMonitorAPI/api";

    private final KitchenMonitor kitchenMonitor;
    private final Context mContext;
    private final DBHandler dbHandler;

    @SuppressWarnings("unused")
    public KitchenMonitorsController(KitchenMonitor kitchenMonitor, Context context) {
        this.kitchenMonitor = kitchenMonitor;
        this.mContext = context;
        this.dbHandler = DBHandler.getInstance(context);
    }

    @SuppressWarnings("unused")
    public boolean annulloComanda(OperatoreAbstract oa, Tavolo tavolo, Sala sala, int numConto) {
        JSONObject json = createAnnulloComandaObj(oa, tavolo, sala, numConto);
        if (json != null) {
            HttpRequestMaker requestMaker = HttpRequestMaker.getInstance(DebugLogger.getInstance());
            HttpResponse response = requestMaker.makeJPostRequest("http://" + kitchenMonitor.getIpAddress() + ":" + kitchenMonitor.getPort() + baseEndpoint + "/Comanda/Annulla", json, null);
            if (response.getHttpCode() == 200) {
                KitchenLogger.getInstance(mContext).writeLog("Annullata Comanda - Tavolo " + tavolo.getDescrizione() + " | Sala " + sala.getDescrizione() + " | Conto " + numConto + " | Kitchen Monitor " + kitchenMonitor.getDescrizione() + " | Json Data : " + json);
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the monitor to release course turno for the table's account. Nothing is posted when no
     * row of that course passes this monitor's filter, because the builder then returns null.
     */
    public boolean sendTurno(OperatoreAbstract oa, Tavolo tavolo, Sala sala, int numConto, int turno, ArrayList<Long> listSettori, int idZona) {
        JSONObject json = createSetTurnoObj(oa, tavolo, sala, numConto, turno, listSettori, idZona);
        if (json != null) {
            HttpRequestMaker requestMaker = HttpRequestMaker.getInstance(DebugLogger.getInstance());
            HttpResponse response = requestMaker.makeJPostRequest("http://" + kitchenMonitor.getIpAddress() + ":" + kitchenMonitor.getPort() + baseEndpoint + "/Comanda/SetTurno", json, null);
            if (response.getHttpCode() == 200) {
                KitchenLogger.getInstance(mContext).writeLog("Richiesta Stampa Turno " + turno + " - Tavolo " + tavolo.getDescrizione() + " | Sala " + sala.getDescrizione() + " | Conto " + numConto + " |  Kitchen Monitor " + kitchenMonitor.getDescrizione() + " Json Data : " + json);
                return true;
            }
        }
        return false;
    }

    public boolean sendComanda(OperatoreAbstract oa, Tavolo tavolo, Sala sala, int numConto, long numProgr, boolean soloDaStampare, MovTypeConto typeConto, ArrayList<Long> listSettori) {
        // Passes an empty preparation list rather than null, so takeaway rows still look up a
        // queue id, but any lookup searches an empty list.
        return sendComanda(oa, tavolo, sala, numConto, numProgr, soloDaStampare, typeConto, new ArrayList<>(), listSettori);
    }

    public boolean sendComanda(OperatoreAbstract oa, Tavolo tavolo, Sala sala, int numConto, long numProgr, boolean soloDaStampare, MovTypeConto typeConto, ArrayList<PreparazioneCode> listPreparazioni, ArrayList<Long> listSettori) {
        JSONObject json = createComandaObj(oa, tavolo, sala, numConto, numProgr, soloDaStampare, typeConto, listPreparazioni, listSettori);
        // An empty body, meaning no row is handled by this monitor, has no sessionToken, so it
        // returns false without posting; annulloPietanza treats the same case as success.
        if (json != null)
            if (json.has("sessionToken")) {
                HttpRequestMaker requestMaker = HttpRequestMaker.getInstance(DebugLogger.getInstance());
                HttpResponse response = requestMaker.makeJPostRequest("http://" + kitchenMonitor.getIpAddress() + ":" + kitchenMonitor.getPort() + baseEndpoint + "/Comanda/AddUpdate", json, null);
                if (response.getHttpCode() == 200) {
                    KitchenLogger.getInstance(mContext).writeLog("Inviata Comanda - Tavolo " + tavolo.getDescrizione() + " | Sala " + sala.getDescrizione() + " | Conto " + numConto + " | Kitchen Monitor " + kitchenMonitor.getDescrizione() + " | Json Data: " + json);
                    return true;
                }
            }
        return false;
    }

    @SuppressWarnings("unused")
    public boolean editPietanza(OperatoreAbstract oa, Tavolo tavolo, Sala sala, int numConto, MovimentoRisto movRisto, ArrayList<Long> listSettori, int idZona) throws JSONException {
        JSONObject json = createEditPietanzaObj(movRisto, listSettori, idZona);
        if (json != null) {
            HttpRequestMaker requestMaker = HttpRequestMaker.getInstance(DebugLogger.getInstance());
            HttpResponse response = requestMaker.makeJPostRequest("http://" + kitchenMonitor.getIpAddress() + ":" + kitchenMonitor.getPort() + baseEndpoint + "/Comanda/UpdateRow", json, null);
            if (response.getHttpCode() == 200) {
                if (response.getJsonObject().getBoolean("result")) {
                    KitchenLogger.getInstance(mContext).writeLog(oa, "Edit Pietanza - " + movRisto.getDescrizioneProdotto() + " | Tavolo " + tavolo.getDescrizione() + " | Sala " + sala.getDescrizione() + " |Conto " + numConto + " | Kitchen Monitor " + kitchenMonitor.getDescrizione() + " | Json Data : " + json);
                    return true;
                }
            }
        }
        return false;
    }

    public boolean annulloPietanza(OperatoreAbstract oa, Tavolo tavolo, Sala sala, int numConto, MovimentoRisto movRisto, ArrayList<Long> listSettori, int idZona) throws JSONException {
        JSONObject json = createAnnulloPietanzaObj(oa, tavolo, sala, numConto, movRisto, listSettori, idZona);
        if (json != null) {
            // An empty object means no part of the row's tree belongs to this monitor, so there is
            // nothing to cancel there and the call counts as done without a request.
            if (json.length() > 0) {
                HttpRequestMaker requestMaker = HttpRequestMaker.getInstance(DebugLogger.getInstance());
                HttpResponse response = requestMaker.makeJPostRequest("http://" + kitchenMonitor.getIpAddress() + ":" + kitchenMonitor.getPort() + baseEndpoint + "/Comanda/Annulla", json, null);
                if (response.getHttpCode() == 200) {
                    if (response.getJsonObject().getBoolean("result")) {
                        KitchenLogger.getInstance(mContext).writeLog("Annullata Pietanza - " + movRisto.getDescrizioneProdotto() + " | Tavolo " + tavolo.getDescrizione() + " | Sala " + sala.getDescrizione() + " |Conto " + numConto + " | Kitchen Monitor " + kitchenMonitor.getDescrizione() + " | Json Data : " + json);
                        return true;
                    }
                }
            } else
                return true;
        }
        return false;
    }

    /**
     * Requests a new session token from Auth/New on every call, so each send costs two round
     * trips; builders treat a null return as a reason to abort and return null.
     */
    private String getAuthCode() {
        HttpRequestMaker requestMaker = HttpRequestMaker.getInstance(DebugLogger.getInstance());
        return requestMaker.makeGetTokenRequest("http://" + kitchenMonitor.getIpAddress() + ":" + kitchenMonitor.getPort() + baseEndpoint + "/Auth/New");
    }

    /**
     * Loads the row tree for one movement id and filters it for this monitor. It returns an empty
     * object when nothing survives, null on token failure or exception, or a cancellation body
     * built from the surviving values. No queue codes are attached because null is passed for the
     * preparation list.
     */
    private JSONObject createAnnulloPietanzaObj(OperatoreAbstract oa, Tavolo tavolo, Sala sala, int numConto, MovimentoRisto movRisto, ArrayList<Long> listSettori, int idZona) {
        JSONObject json = new JSONObject();
        try {
            TreeNode<MovimentoRisto> listMovimenti = dbHandler.getMovimentBy(movRisto.getId());
            TreeNode<MovimentoRisto> filtrati = new TreeNode<>();
            createRowToSend(listMovimenti, filtrati, null, listSettori, idZona);

            if (!filtrati.isEmpty()) {
                String authCode = getAuthCode();
                if (authCode != null) {
                    json.put("sessionToken", authCode);
                    json.put("destinazione", getDestinazione(tavolo));
                    json.put("conto", numConto);
                    json.put("sala", sala.getDescrizione());
                    json.put("nominativo", oa.getNominativo());
                    JSONArray dettagli = new JSONArray();
                    for (MovimentoRisto m : filtrati.toValueList()) {
                        dettagli.put(createMov(m));
                    }
                    json.put("dettaglio", dettagli);
                } else {
                    return null;
                }
            } else {
                return json;
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return null;
        }
        return json;
    }

    /**
     * Only rows of type P, PR, ME or MR produce a body; any other type returns null, so
     * editPietanza sends nothing.
     */
    private JSONObject createEditPietanzaObj(MovimentoRisto movRisto, ArrayList<Long> listSettori, int idZona) {
        JSONObject json;
        try {
            //Controllo solo se è una pietanza
            if (movRisto.getTipo().equalsIgnoreCase("P") || movRisto.getTipo().equalsIgnoreCase("PR") || movRisto.getTipo().equalsIgnoreCase("ME") || movRisto.getTipo().equalsIgnoreCase("MR")) {

                //Controllo che sia un menu standard: in tal caso non serve verificare il reparto
                boolean menuStandard = false;
                if (movRisto.getTipo().equalsIgnoreCase("ME")) {
                    Prodotto prod = dbHandler.getProductById(movRisto.getIdProdotto());
                    if (prod != null) {
                        // Menu types 0, 1 and 4 count as standard. For example, an ME row whose
                        // product has menu type 4 is sent even if canKitchenProduct would reject
                        // it. A missing product leaves the flag false, so the check still applies.
                        menuStandard = prod.getMenu().getTipoMenu() == 1 || prod.getMenu().getTipoMenu() == 0 || prod.getMenu().getTipoMenu() == 4;
                    }
                }
                if (!menuStandard && !DBHandler.getInstance(mContext).canKitchenProduct(movRisto.getIdProdotto(), kitchenMonitor.getId(), listSettori, idZona)) {
                    return null;
                }
                String authCode = getAuthCode();
                if (authCode != null) {
                    // The edit body holds only the row id and quantity; the token is added
                    // afterwards to the same object.
                    json = createMovEdit(movRisto);
                    json.put("sessionToken", authCode);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return null;
        }
        return json;
    }

    private JSONObject createSetTurnoObj(OperatoreAbstract oa, Tavolo tavolo, Sala sala, int numConto, int iTurno, ArrayList<Long> listSettori, int idZona) {
        JSONObject json;
        try {
            // Rows are read for the given course only. The body carries no row list, but the
            // filter result still decides whether anything is sent.
            TreeNode<MovimentoRisto> listMovimenti = dbHandler.getMovimentBy(tavolo.getId(), sala.getId(), numConto, iTurno);
            TreeNode<MovimentoRisto> filtrati = new TreeNode<>();
            createRowToSend(listMovimenti, filtrati, null, listSettori, idZona);
            if (!filtrati.isEmpty()) {

                String authCode = getAuthCode();
                if (authCode != null) {
                    json = new JSONObject();
                    json.put("sessionToken", authCode);
                    json.put("destinazione", getDestinazione(tavolo));
                    json.put("conto", numConto);
                    json.put("sala", sala.getDescrizione());
                    json.put("nominativo", oa.getNominativo());
                    json.put("turno", iTurno);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return null;
        }
        return json;
    }

    private String getDestinazione(Tavolo tavolo) {
        // A table with a non-zero id and sala id 0 is reported as ASPORTO. For example, id 7 with
        // idSala 0 gives "ASPORTO", while id 0 with idSala 0 keeps the table's own description.
        String dest = tavolo.getDescrizione();
        if (tavolo.getId() != 0 && tavolo.getIdSala() == 0) {
            dest = "ASPORTO";
        }
        return dest;
    }

    private JSONObject createAnnulloComandaObj(OperatoreAbstract oa, Tavolo tavolo, Sala sala, int numConto) {
        JSONObject json;
        try {
            String authCode = getAuthCode();
            if (authCode != null) {
                json = new JSONObject();
                json.put("sessionToken", authCode);
                json.put("id_transazione", tavolo.getRiferimentoComanda().getTransactionId());
                json.put("destinazione", getDestinazione(tavolo));
                json.put("conto", numConto);
                json.put("sala", sala.getDescrizione());
                json.put("nominativo", oa.getNominativo());
                JSONArray dettagli = new JSONArray();
                json.put("dettaglio", dettagli);
            } else {
                return null;
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return null;
        }
        return json;
    }

    /**
     * Returns the entry at the position Utils.findItem reports for the matching id, or null when
     * that position is negative.
     */
    private static PreparazioneCode getPreprazioneByID(ArrayList<PreparazioneCode> listPreparazioni, int idPreparazione) {
        int prepPos = Utils.findItem(listPreparazioni, it -> it.getId() == idPreparazione);
        if (prepPos >= 0) {
            return listPreparazioni.get(prepPos);
        }
        return null;
    }

    /**
     * Copies into dest the top-level rows this monitor should see. Plain products (P, PR) are kept
     * as whole nodes when canKitchenProduct accepts them. Menus (ME) are rebuilt from copies
     * holding only accepted or modifier children. Any other top-level type is dropped. Queue codes
     * are attached only when a list is given and the head row has table and sala id 0.
     */
    private void createRowToSend(TreeNode<MovimentoRisto> movimenti, TreeNode<MovimentoRisto> dest, ArrayList<PreparazioneCode> listPreparazioni, ArrayList<Long> listSettori, int idZona) {
        for (TreeNode<MovimentoRisto> mov : movimenti.getChildren()) {
            MovimentoRisto head = mov.getValue();
            if (head.getTipo().equalsIgnoreCase("P") || head.getTipo().equalsIgnoreCase("PR")) {
                if (dbHandler.canKitchenProduct(head.getIdProdotto(), kitchenMonitor.getId(), listSettori, idZona)) {
                    if (listPreparazioni != null && head.getIdTavolo() == 0 && head.getIdSala() == 0) {
                        int idPreparazione = dbHandler.getIDPreparazioneCodaByProdcut(head.getIdProdotto());
                        if (idPreparazione > 0) {
                            head.setPreparazioneCode(getPreprazioneByID(listPreparazioni, idPreparazione));
                        }
                    }
                    // The source node itself is added, so the queue code set above is on the
                    // shared MovimentoRisto, not on a copy.
                    dest.addChild(mov);
                }
            } else if (head.getTipo().equalsIgnoreCase("ME")) {
                // Works on a copy of the menu head, so each split part below can carry its own
                // course number without changing the source row.
                TreeNode<MovimentoRisto> currentMenu = new TreeNode<>(new MovimentoRisto(head), null);
                if (listPreparazioni != null && head.getIdTavolo() == 0 && head.getIdSala() == 0) {
                    int idPreparazione = dbHandler.getIDPreparazioneCodaByProdcut(head.getIdProdotto());
                    if (idPreparazione > 0) {
                        currentMenu.getValue().setPreparazioneCode(getPreprazioneByID(listPreparazioni, idPreparazione));
                    }
                }
                for (TreeNode<MovimentoRisto> c : mov.getChildren()) {
                    if (c.getValue().isModifierType() || dbHandler.canKitchenProduct(c.getValue().getIdProdotto(), kitchenMonitor.getId(), listSettori, idZona)) {
                        if (listPreparazioni != null && head.getIdTavolo() == 0 && head.getIdSala() == 0) {
                            int idPreparazione = dbHandler.getIDPreparazioneCodaByProdcut(c.getValue().getIdProdotto());
                            if (idPreparazione > 0) {
                                c.getValue().setPreparazioneCode(getPreprazioneByID(listPreparazioni, idPreparazione));
                            }
                        }
                        // A child from a different course closes the current part and opens a new
                        // copy for that course. Example: head turn 1 with a starter (turn 1), a
                        // modifier (turn 1) and a main (turn 2) gives two menu nodes: turn 1 with
                        // starter and modifier, and turn 2 with the main. If the head's turn
                        // differs from the first child's, the first part is still empty and is
                        // simply replaced.
                        if (c.getValue().getnTurno() != currentMenu.getValue().getnTurno()) {
                            // A part is emitted only if it holds at least one non-modifier child,
                            // so a part made only of modifiers is discarded. Children are sorted
                            // with TipoTreeComparator before the part is added.
                            if (!currentMenu.getChildren().isEmpty() && currentMenu.getChildren().stream().anyMatch(i -> !i.getValue().isModifierType())) {
                                currentMenu.getChildren().sort(new MovimentoRisto.TipoTreeComparator());
                                dest.addChild(currentMenu);
                            }
                            MovimentoRisto newMenuMov = new MovimentoRisto(head);
                            // The copy constructor is not relied on for the queue code here, so
                            // the code set on the first copy above is carried from the previous
                            // part to every split part explicitly.
                            newMenuMov.setPreparazioneCode(currentMenu.getValue().getPreparazioneCode());

                            newMenuMov.setnTurno(c.getValue().getnTurno());
                            currentMenu = new TreeNode<>(newMenuMov, null);
                        }
                        currentMenu.addChild(c);
                    }
                }
                // Flushes the last open part under the same rule as a split inside the loop.
                if (!currentMenu.getChildren().isEmpty() && currentMenu.getChildren().stream().anyMatch(i -> !i.getValue().isModifierType())) {
                    currentMenu.getChildren().sort(new MovimentoRisto.TipoTreeComparator());
                    dest.addChild(currentMenu);
                }
            }
        }
    }

    /**
     * Builds the full order body. An empty object, not null, signals that no row passed the
     * filter, so callers can tell "nothing to send" from a token or build failure. The zone used
     * for filtering comes from the table itself.
     */
    private JSONObject createComandaObj(OperatoreAbstract oa, TreeNode<MovimentoRisto> listMovimenti, Tavolo tavolo, Sala sala, int numConto, long numProg, ArrayList<PreparazioneCode> listPreparazioni, ArrayList<Long> listSettori) {
        JSONObject json;
        try {
            TreeNode<MovimentoRisto> filtrati = new TreeNode<>();
            createRowToSend(listMovimenti, filtrati, listPreparazioni, listSettori, tavolo.getIdZona());
            if (!filtrati.isEmpty()) {

                String authCode = getAuthCode();
                if (authCode != null) {
                    json = new JSONObject();
                    json.put("sessionToken", authCode);
                    json.put("destinazione", getDestinazione(tavolo));
                    json.put("numero", String.valueOf(numProg));
                    // The delivery time is set only for takeaway orders. For other tables null is
                    // put, which org.json treats as removing the key, so data_consegna is then
                    // absent.
                    json.put("data_consegna", (tavolo instanceof Asporto) ? ((Asporto) tavolo).getDataOraConsegna() : null);
                    json.put("conto", numConto);
                    int turni;
                    // turni is a flag: 1 when the table has more than one course, otherwise 0.
                    if (dbHandler.getTurniByTavoloAndSala(tavolo).size() > 1) {
                        turni = 1;
                    } else {
                        turni = 0;
                    }
                    json.put("turni", turni);
                    int coperti = dbHandler.getCopertiFromTavoloAndSala(tavolo.getId(), tavolo.getIdSala(), tavolo.getnConto(), false);
                    json.put("coperti", coperti);
                    json.put("sala", sala.getDescrizione());
                    json.put("nominativo", oa.getNominativo());
                    json.put("id_transazione", tavolo.getRiferimentoComanda().getTransactionId());
                    // The source type is sent as its enum ordinal, so reordering that enum changes
                    // the number the monitor receives; the service type uses its own getValue().
                    json.put("tipoSorgente", tavolo.getRiferimentoComanda().getSorgenteTipo().ordinal());
                    json.put("tipoServizio", tavolo.getRiferimentoComanda().getServizioTipo().getValue());
                    json.put("riferimento", tavolo.getRiferimentoComanda().getRiferimento());
                    JSONArray dettagli = new JSONArray();
                    for (MovimentoRisto m : filtrati.toValueList()) {
                        dettagli.put(createMov(m));
                    }
                    json.put("dettaglio", dettagli);
                } else {
                    return null;
                }
            } else {
                return new JSONObject();
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return null;
        }
        return json;
    }

    private JSONObject createComandaObj(OperatoreAbstract oa, Tavolo tavolo, Sala sala, int numConto, long numProg, boolean soloDaStampare, MovTypeConto typeConto, ArrayList<PreparazioneCode> listPreparazioni, ArrayList<Long> listSettori) {
        // Rows to print come from the database for this table, sala and account; soloDaStampare
        // and typeConto go straight into that query.
        TreeNode<MovimentoRisto> listMovimenti = dbHandler.getMovimentiRistoByTavoloAndSalaToPrint(tavolo.getId(), sala.getId(), numConto, soloDaStampare, typeConto);
        return createComandaObj(oa, listMovimenti, tavolo, sala, numConto, numProg, listPreparazioni, listSettori);
    }

    private JSONObject createMovEdit(MovimentoRisto row) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", row.getId());
        double qta = 1d;
        // Modifiers always send quantity 1; other rows send their own quantity.
        if (!row.isModifierType()) {
            qta = row.getQty();
        }
        json.put("qta", qta);
        return json;
    }

    private JSONObject createMov(MovimentoRisto row) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", row.getId());
        json.put("turno", row.getnTurno());
        json.put("tipo", getTipo(row));
        json.put("descrizione", row.getDescComanda());

        double qta = 1d;
        if (!row.isModifierType()) {
            qta = row.getQty();
        }
        json.put("qta", qta);
        // Modifiers send an empty string here; other rows send getQtyToPrint.
        json.put("qta_alter", row.isModifierType() ? "" : row.getQtyToPrint());
        json.put("maxTime", row.getNotificaKitchenMonitor());
        json.put("stato", row.getContrassegnaProntoKitchenMonitor());
        // The queue fields appear only on rows that createRowToSend tagged with a preparation
        // code, which happens only when sending a full order.
        if (row.getPreparazioneCode() != null) {
            json.put("idEliminaCoda", row.getPreparazioneCode().getEliminaCode().getId());
            json.put("idCoda", row.getPreparazioneCode().getId());
            json.put("numeroCoda", row.getPreparazioneCode().getNumerazione());
        }
        return json;
    }

    private String getTipo(MovimentoRisto row) {
        String tipo = row.getTipo();
        if (tipo.equalsIgnoreCase("ME") || tipo.equalsIgnoreCase("PR")) {
            tipo = "P";
        } else if (tipo.equalsIgnoreCase("I")) {
            tipo = "V";
        }
        return tipo;
    }
}
