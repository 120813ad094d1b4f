/*
 * Turns digital-menu orders into sale rows on a restaurant table and, when asked, sends them to
 * kitchen monitors and ticket printers; it also asks a web service for a table's self-order PIN. A
 * raw JSON order goes through jsonToObjectConverter, which resolves products, table and room
 * against the local database. The JSONObject overload of trasmettiOrdineDigitaleToCentriProduzioni
 * then hands the result to the OrdineMenuDigitale overload. That overload calls
 * ordineMenuDigitaleToMovimentiRisto to store the order record and its MovimentoRisto rows,
 * updates table state, posts a UI refresh and optionally dispatches the kitchen tickets. Every
 * method is static and keeps no state; all shared data lives behind the DBHandler passed in, while
 * getPinByTavolo only talks to the remote service.
 */
package it.brasabex.mobipos.controllers;

import android.content.Context;

import it.brasabex.eventbus.RefreshUIEvent;
import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.evalue.MovTypeConto;
import it.brasabex.mobipos.evalue.ServizioTipo;
import it.brasabex.mobipos.evalue.SorgenteTipo;
import it.brasabex.mobipos.evalue.TipoOrdineCloud;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.loggers.OrdiniScDigitalLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.CloudOrdini;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.RiferimentoComanda;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.cards.fidelity.FidelitySaleObject;
import it.brasabex.mobipos.models.comanda.StpComanda;
import it.brasabex.mobipos.models.comanda.kitchenmonitors.KitchenMonitor;
import it.brasabex.mobipos.models.estore.menudigitale.OrdineBodyMenuDigitale;
import it.brasabex.mobipos.models.estore.menudigitale.OrdineMenuDigitale;
import it.brasabex.mobipos.models.estore.menudigitale.OrdineRowVariantiMenuDigitale;
import it.brasabex.mobipos.models.extra.Variante;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.users.OperatoreAbstract;
import it.brasabex.mobipos.printers.escpos.TermicPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holder of static helpers only; each call receives the context, database handler and
 * point-of-sale objects it needs, so nothing is cached between calls.
 */
public class MenuDigitaleController {

    /**
     * Trasferisce in vendita sul tavolo le righe di un ordine del menu digitale
     * (menu, prodotti, varianti, cotture, costi di servizio e nota di pagamento)
     * e registra l'ordine tra gli ordini cloud.
     *
     * @return l'ultimo movimento creato, oppure null se non ne e' stato creato nessuno
     */
    public static MovimentoRisto ordineMenuDigitaleToMovimentiRisto(Context context, OrdineMenuDigitale row, Cassiere logged,
                                                                    DBHandler dbHandler, Tavolo tavolo,
                                                                    FidelitySaleObject ticketCard, PuntoVendita puntoVendita,
                                                                    Sala sala, int idSessione, double idTurno,
                                                                    PuntoCassa puntoCassa) {
        //1. ADDING MENU DIGITALE
        MainLogger.getInstance(context).writeLog(logged, "TRASFERIMENTO IN VENDITA DELL'ORDINE SELF " + row.getId());
        // The order is stored as a MENU_DIGITALE cloud order tied to this table and bill number
        // before any row is written, so the record exists even when none of its products are found
        // locally.
        CloudOrdini cloudOrdini = new CloudOrdini(
                row.getId(),
                TipoOrdineCloud.MENU_DIGITALE,
                tavolo.getId(),
                tavolo.getnConto(),
                0,
                row.getDataOrdine(),
                row.getRiferimento(),
                row.getNote(),
                row.getTipoPagamento(),
                row.getNumero(),
                row.getSource(),
                1,
                0,
                row.getEmail(),
                "",
                "");
        // What happens when an order with the same id is already stored is decided by
        // DBHandler.updateOrdiniCloud.
        dbHandler.updateOrdiniCloud(cloudOrdini);

        // Stays empty when no fidelity card is given. The card number is copied onto every
        // product, variant, cooking and service row, but the payment note always gets an empty
        // card field.
        String numCard = "";
        // Both the card object and its fidelity part are checked, so a sale object without a
        // fidelity record also leaves the number empty.
        if (ticketCard != null && ticketCard.getFidelity() != null)
            numCard = ticketCard.getFidelity().getNumCard();

        // Holds the last menu header, standalone product or service row. It stays null until one
        // is created, and component rows (MR) never replace it, so consecutive components all hang
        // off the same header.
        MovimentoRisto movimentoRisto = null;
        // Row order matters: a component row is attached to whatever header or standalone product
        // was created before it. A component listed before any header or product produces nothing.
        for (OrdineBodyMenuDigitale row_ : row.getProdotti()) {
            long idRowProdotto = row_.getIdProdotto();
            // The product is looked up for the point of sale's country. A null result skips all
            // the writing below and only logs the row.
            Prodotto prodotto = dbHandler.getProductById(idRowProdotto, puntoVendita.getCountryId());
            boolean isMenu = false;

            if (prodotto != null) {
                if (prodotto.isMenu()) {
                    // Only menu types 0 and 1 produce a menu header. A product flagged as menu
                    // with any other type falls to the single-product path and is then classified
                    // by its section and menu ids.
                    if (prodotto.getMenu().getTipoMenu() == 1 || prodotto.getMenu().getTipoMenu() == 0) {
                        isMenu = true;
                    }
                }

                if (isMenu) {
                    //Aggiungo il menu
                    MainLogger.getInstance(context).writeLog(logged, "TRASFERIMENTO IN VENDITA DEL MENU " + idRowProdotto + " " + row_.getDescrizioneProdotto());
                    // Menu header of type ME, with a receipt text taken from the order row's
                    // receipt description. The unit price is copied as is, and the total is
                    // rounded to two decimals half-up, for example 3.456 becomes 3.46.
                    movimentoRisto = new MovimentoRisto(
                            idRowProdotto,
                            prodotto.getIdIva(),
                            0,
                            row_.getIdListino(),
                            logged.getId(),
                            0,
                            0,
                            0,
                            tavolo.getId(),
                            sala.getId(),
                            "ME",
                            row_.getDescrizioneProdotto(),
                            row_.getDescrizioneScontrinoProdotto(),
                            prodotto.getDescrizioneComanda(),
                            "",
                            dbHandler.getBarcodeByProductId(prodotto.getId(), true),
                            0,
                            row_.getQty(),
                            row_.getPrezzoSingolo(),
                            row_.getPrezzoSingolo(),
                            Precision.round(row_.getTotale(), 2, BigDecimal.ROUND_HALF_UP),
                            DateController.internToday(),
                            DateController.internToday(),
                            numCard,
                            tavolo.getnConto(),
                            idSessione,
                            1,
                            idTurno,
                            0,
                            0,
                            "",
                            0,
                            "",
                            0,
                            0,
                            prodotto.getMenu().getTipoMenu() == 0 ? -1 : row_.getIdSezione(),      /** Per i menu di tipo 0 la sezione non viene indicata (-1) **/
                            false, 0
                    );
                    // The returned id only decides whether variants are written. Variants and the
                    // cooking row take their parent from movimentoRisto.getId(), not from idMenu.
                    long idMenu = dbHandler.newMovimentoRisto(movimentoRisto);
                    //Aggiungo le varianti se presenti
                    if (idMenu != -1) {
                        // Each variant becomes its own row with the variant's movement type. It
                        // uses the header's quantity, VAT and colour, and the variant's own price
                        // and total, each rounded to two decimals.
                        if (!row_.getVarianti().isEmpty()) {
                            for (OrdineRowVariantiMenuDigitale variante : row_.getVarianti()) {
                                // The stored variant record is passed to getDescComanda to build
                                // the ticket description field of the variant row.
                                Variante dbVariante = dbHandler.getVarianteById(variante.getIdVariante());
                                MovimentoRisto varianteMovimento = new MovimentoRisto(
                                        variante.getIdVariante(),
                                        movimentoRisto.getIdIva(),
                                        movimentoRisto.getIdColore(),
                                        row_.getIdListino(),
                                        logged.getId(),
                                        0,
                                        movimentoRisto.getId(),
                                        0,
                                        tavolo.getId(),
                                        sala.getId(),
                                        variante.getTipoMov(),
                                        variante.getDescrizioneMov(),
                                        variante.getDescrizioneMov(),
                                        variante.getDescComanda(dbVariante),
                                        "",
                                        "",
                                        0,
                                        row_.getQty(),
                                        Precision.round(variante.getPrezzo(), 2, BigDecimal.ROUND_HALF_UP),
                                        Precision.round(variante.getPrezzo(), 2, BigDecimal.ROUND_HALF_UP),
                                        Precision.round(variante.getTotale(), 2, BigDecimal.ROUND_HALF_UP),
                                        DateController.internToday(),
                                        DateController.internToday(),
                                        numCard,
                                        tavolo.getnConto(),
                                        movimentoRisto.getnTurno(),
                                        1,
                                        idTurno,
                                        0,
                                        0,
                                        "",
                                        0,
                                        "",
                                        0,
                                        0,
                                        0,
                                        false, 0
                                );
                                // The variant insert result is not checked; a failed variant does
                                // not stop the remaining ones.
                                dbHandler.newMovimentoRisto(varianteMovimento);
                            }
                        }
                    }
                    // The cooking note for a menu is written even when the header insert returned
                    // -1, since it sits outside the idMenu check. It is a C row with zero quantity
                    // and prices and section -1, parented to the header.
                    if (!StringUtils.isEmpty(row_.getCottura())) {
                        dbHandler.newMovimentoRisto(
                                new MovimentoRisto(
                                        idRowProdotto,
                                        prodotto.getIdIva(),
                                        0,
                                        row_.getIdListino(),
                                        logged.getId(),
                                        0,
                                        movimentoRisto.getId(),
                                        0,
                                        tavolo.getId(),
                                        sala.getId(),
                                        "C",
                                        row_.getCottura(),
                                        row_.getCottura(),
                                        row_.getCottura(),
                                        "",
                                        "",
                                        0,
                                        0,
                                        0,
                                        0,
                                        0,
                                        DateController.internToday(),
                                        DateController.internToday(),
                                        numCard,
                                        tavolo.getnConto(),
                                        idSessione,
                                        1,
                                        idTurno,
                                        0,
                                        0,
                                        "",
                                        0,
                                        "",
                                        0,
                                        0,
                                        -1,
                                        false, 0
                                )
                        );
                    }
                } else {
                    //Prodotto singolo oppure prodotto appartenente al menu precedente
                    MainLogger.getInstance(context).writeLog("TRASFERIMENTO IN VENDITA DEL PRODOTTO " + idRowProdotto + " - " + row_.getDescrizioneProdotto());
                    // Both section and menu id must be 0 for a standalone product; any non-zero
                    // value makes the row a component of the previous header.
                    if (row_.getIdSezione() == 0 && row_.getIdMenu() == 0) {   /** Non fa parte di un menu quindi lo mando come prodotto singolo **/
                        // Standalone product of type P. Unlike a menu header, its receipt text is
                        // the plain product description rather than the receipt-specific one.
                        movimentoRisto = new MovimentoRisto(
                                idRowProdotto,
                                prodotto.getIdIva(),
                                0,
                                row_.getIdListino(),
                                logged.getId(),
                                0,
                                0,
                                0,
                                tavolo.getId(),
                                sala.getId(),
                                "P",
                                row_.getDescrizioneProdotto(),
                                row_.getDescrizioneProdotto(),
                                prodotto.getDescrizioneComanda(),
                                "",
                                dbHandler.getBarcodeByProductId(prodotto.getId(), true),
                                0,
                                row_.getQty(),
                                row_.getPrezzoSingolo(),
                                row_.getPrezzoSingolo(),
                                Precision.round(row_.getTotale(), 2, BigDecimal.ROUND_HALF_UP),
                                DateController.internToday(),
                                DateController.internToday(),
                                numCard,
                                tavolo.getnConto(),
                                idSessione,
                                1,
                                idTurno,
                                0,
                                0,
                                "",
                                0,
                                "",
                                0,
                                0,
                                row_.getIdSezione(),
                                false, 0
                        );
                        // Variants follow the same rules as for a menu header, gated on this
                        // insert's id.
                        long idProdotto = dbHandler.newMovimentoRisto(movimentoRisto);
                        if (idProdotto != -1) {
                            if (!row_.getVarianti().isEmpty()) {
                                for (OrdineRowVariantiMenuDigitale variante : row_.getVarianti()) {
                                    Variante dbVariante = dbHandler.getVarianteById(variante.getIdVariante());
                                    MovimentoRisto varianteMovimento = new MovimentoRisto(
                                            variante.getIdVariante(),
                                            movimentoRisto.getIdIva(),
                                            movimentoRisto.getIdColore(),
                                            row_.getIdListino(),
                                            logged.getId(),
                                            0,
                                            movimentoRisto.getId(),
                                            0,
                                            tavolo.getId(),
                                            sala.getId(),
                                            variante.getTipoMov(),
                                            variante.getDescrizioneMov(),
                                            variante.getDescrizioneMov(),
                                            variante.getDescComanda(dbVariante),
                                            "",
                                            "",
                                            0,
                                            row_.getQty(),
                                            Precision.round(variante.getPrezzo(), 2, BigDecimal.ROUND_HALF_UP),
                                            Precision.round(variante.getPrezzo(), 2, BigDecimal.ROUND_HALF_UP),
                                            Precision.round(variante.getTotale(), 2, BigDecimal.ROUND_HALF_UP),
                                            DateController.internToday(),
                                            DateController.internToday(),
                                            numCard,
                                            tavolo.getnConto(),
                                            movimentoRisto.getnTurno(),
                                            1,
                                            idTurno,
                                            0,
                                            0,
                                            "",
                                            0,
                                            "",
                                            0,
                                            0,
                                            0,
                                            false, 0
                                    );
                                    dbHandler.newMovimentoRisto(varianteMovimento);
                                }
                            }
                        }

                        // Unlike the menu path, the cooking row here also needs
                        // movimentoRisto.getId() to differ from -1. Its product id and VAT come
                        // from the movement rather than from the product.
                        if (!StringUtils.isEmpty(row_.getCottura()) && movimentoRisto.getId() != -1) {
                            dbHandler.newMovimentoRisto(
                                    new MovimentoRisto(
                                            movimentoRisto.getIdProdotto(),
                                            movimentoRisto.getIdIva(),
                                            0,
                                            row_.getIdListino(),
                                            logged.getId(),
                                            0,
                                            movimentoRisto.getId(),
                                            0,
                                            tavolo.getId(),
                                            sala.getId(),
                                            "C",
                                            row_.getCottura(),
                                            row_.getCottura(),
                                            row_.getCottura(),
                                            "",
                                            "",
                                            0,
                                            0,
                                            0,
                                            0,
                                            0,
                                            DateController.internToday(),
                                            DateController.internToday(),
                                            numCard,
                                            tavolo.getnConto(),
                                            idSessione,
                                            1,
                                            idTurno,
                                            0,
                                            0,
                                            "",
                                            0,
                                            "",
                                            0,
                                            0,
                                            -1,
                                            false, 0
                                    )
                            );
                        }
                    } else if (movimentoRisto != null) {
                        /** Prodotto che fa parte del menu precedente: viene agganciato al movimento del menu **/
                        MovimentoRisto movimentoMenuProdotto = new MovimentoRisto(
                                idRowProdotto,
                                prodotto.getIdIva(),
                                0,
                                row_.getIdListino(),
                                logged.getId(),
                                0,
                                movimentoRisto.getId(),
                                0,
                                tavolo.getId(),
                                sala.getId(),
                                "MR",
                                row_.getDescrizioneProdotto(),
                                row_.getDescrizioneProdotto(),
                                prodotto.getDescrizioneComanda(),
                                "",
                                dbHandler.getBarcodeByProductId(prodotto.getId(), true),
                                0,
                                row_.getQty(),
                                row_.getPrezzoSingolo(),
                                row_.getPrezzoSingolo(),
                                Precision.round(row_.getTotale(), 2, BigDecimal.ROUND_HALF_UP),
                                DateController.internToday(),
                                DateController.internToday(),
                                numCard,
                                tavolo.getnConto(),
                                idSessione,
                                1,
                                idTurno,
                                0,
                                0,
                                "",
                                0,
                                "",
                                0,
                                0,
                                row_.getIdSezione(),
                                false, 0
                        );
                        // Component row of type MR. It keeps its own section from the order and
                        // takes the previous header's id as parent. Components get variants but
                        // never a cooking row.
                        long idMenuProdotto = dbHandler.newMovimentoRisto(movimentoMenuProdotto);
                        if (idMenuProdotto != -1) {
                            // Variants of a component hang off the component row, not off the menu
                            // header.
                            if (!row_.getVarianti().isEmpty()) {
                                for (OrdineRowVariantiMenuDigitale variante : row_.getVarianti()) {
                                    Variante dbVariante = dbHandler.getVarianteById(variante.getIdVariante());
                                    dbHandler.newMovimentoRisto(
                                            new MovimentoRisto(
                                                    variante.getIdVariante(),
                                                    movimentoMenuProdotto.getIdIva(),
                                                    movimentoMenuProdotto.getIdColore(),
                                                    row_.getIdListino(),
                                                    logged.getId(),
                                                    0,
                                                    movimentoMenuProdotto.getId(),
                                                    0,
                                                    tavolo.getId(),
                                                    sala.getId(),
                                                    variante.getTipoMov(),
                                                    variante.getDescrizioneMov(),
                                                    variante.getDescrizioneMov(),
                                                    variante.getDescComanda(dbVariante),
                                                    "",
                                                    "",
                                                    0,
                                                    row_.getQty(),
                                                    Precision.round(variante.getPrezzo(), 2, BigDecimal.ROUND_HALF_UP),
                                                    Precision.round(variante.getPrezzo(), 2, BigDecimal.ROUND_HALF_UP),
                                                    Precision.round(variante.getTotale(), 2, BigDecimal.ROUND_HALF_UP),
                                                    DateController.internToday(),
                                                    DateController.internToday(),
                                                    numCard,
                                                    tavolo.getnConto(),
                                                    movimentoRisto.getnTurno(),
                                                    1,
                                                    idTurno,
                                                    0,
                                                    0,
                                                    "",
                                                    0,
                                                    "",
                                                    0,
                                                    0,
                                                    0,
                                                    false, 0
                                            )
                                    );
                                }
                            }

                        }
                    }
                }
            } else {
                // Unknown products are only logged. The row adds nothing to the sale, and
                // movimentoRisto keeps pointing at the previous header.
                MainLogger.getInstance(context).writeLog("TRASFERIMENTO IN VENDITA - PRODOTTO NON TROVATO " + idRowProdotto + " - " + row_.getDescrizioneProdotto());
            }

        }

        // Parent for the payment note when no service row is written. A value of -1 (no row
        // created, or a row without a stored id) suppresses the note.
        long idLastProdotto = movimentoRisto != null ? movimentoRisto.getId() : -1;
        //Costi di servizio
        if (row.getTotaleServizio() != 0) {
            // Logged even when the charge is then skipped because no earlier row exists.
            MainLogger.getInstance(context).writeLog("TRASFERIMENTO IN VENDITA COSTI DI SERVIZIO " + row.getTotaleServizio());
            // The service charge needs an earlier row. It borrows that row's price list, and also
            // its VAT when the till's service VAT is 0. With no earlier row the charge is dropped.
            if (movimentoRisto != null) {
                // Single-unit SRV row whose unit price and total both equal the order's service
                // total, unrounded. For example, a service total of 2.5 gives quantity 1, price
                // 2.5, total 2.5.
                movimentoRisto = new MovimentoRisto(
                        0,
                        puntoCassa.getIdIvaServizio() != 0 ? puntoCassa.getIdIvaServizio() : movimentoRisto.getIdIva(),
                        0,
                        movimentoRisto.getIdListino(),
                        logged.getId(),
                        0,
                        0,
                        0,
                        tavolo.getId(),
                        sala.getId(),
                        "SRV",
                        context.getString(R.string.costiService),
                        context.getString(R.string.costiService),
                        context.getString(R.string.costiService),
                        "",
                        "",
                        0,
                        1,
                        row.getTotaleServizio(),
                        row.getTotaleServizio(),
                        row.getTotaleServizio(),
                        DateController.internToday(),
                        DateController.internToday(),
                        numCard,
                        tavolo.getnConto(),
                        idSessione,
                        1,
                        idTurno,
                        0,
                        0,
                        "",
                        0,
                        "",
                        0,
                        0,
                        -1,
                        false, 0
                );
                // The service row becomes both the method's result candidate and the parent of the
                // payment note.
                idLastProdotto = dbHandler.newMovimentoRisto(movimentoRisto);
            }
        }

        // Nota di pagamento, esclusi i tipi pagamento 10, 11 e 12
        if (idLastProdotto != -1 && row.getTipoPagamento() != 10 && row.getTipoPagamento() != 11 && row.getTipoPagamento() != 12) {
            // The note joins the payment description with the order's full total, formatted by
            // Utils.decimalFormat. It uses the order total, not the sum of the rows written.
            String notePayment = "PAGATO CON " + OrdineMenuDigitale.getDescrizionePagamento(context, row.getTipoPagamento()) + " eur " + Utils.decimalFormat(row.getTotale());
            // A C row with product id -1 and zeros for VAT, price list, quantity and prices. It
            // has no card number and turn 0, and hangs off the last created row.
            MovimentoRisto movimentoRistoComanda = new MovimentoRisto(
                    -1,
                    0,
                    0,
                    0,
                    logged.getId(),
                    0,
                    idLastProdotto,
                    0,
                    tavolo.getId(),
                    sala.getId(),
                    "C",
                    notePayment,
                    notePayment,
                    notePayment,
                    "",
                    "",
                    0,
                    0,
                    0,
                    0,
                    0,
                    DateController.internToday(),
                    DateController.internToday(),
                    "",
                    tavolo.getnConto(),
                    idSessione,
                    1,
                    0,
                    0,
                    0,
                    "",
                    0,
                    "",
                    0,
                    0,
                    -1,
                    false, 0
            );
            dbHandler.newMovimentoRisto(movimentoRistoComanda);
            // When a note is written, the note row is what the caller gets back, not the last
            // product or service row.
            return movimentoRistoComanda;
        }
        // Otherwise the result is the last header, standalone product or service row, or null when
        // none was created; component rows are never returned.
        return movimentoRisto;
    }


    /**
     * Builds an order object from the JSON payload with the throwing getters, so any missing key
     * other than email aborts with JSONException. Rows whose id_prodotto_associato is unknown
     * locally are skipped along with their variants. Descriptions come from the local product, not
     * from the JSON. Table and room are resolved locally; both are null when the table is unknown.
     */
    public static OrdineMenuDigitale jsonToObjectConverter(JSONObject json, DBHandler dbHandler, PuntoVendita puntoVendita) throws JSONException {
        ArrayList<OrdineBodyMenuDigitale> righe = new ArrayList<>();
        // The prodotti array must exist; it is fetched again on each pass rather than kept in a
        // variable.
        for (int i = 0; i < json.getJSONArray("prodotti").length(); i++) {
            JSONObject jsonRiga = json.getJSONArray("prodotti").getJSONObject(i);
            ArrayList<OrdineRowVariantiMenuDigitale> varianti = new ArrayList<>();
            Prodotto prodotto = dbHandler.getProductById(jsonRiga.getLong("id_prodotto_associato"), puntoVendita.getCountryId());
            if (prodotto != null) {
                // Each variant entry needs id_variante, descrizione, tipo, qty, prezzo_singolo and
                // totale; a variants array is required even when empty.
                for (int j = 0; j < jsonRiga.getJSONArray("varianti").length(); j++) {
                    varianti.add(new OrdineRowVariantiMenuDigitale(
                            jsonRiga.getJSONArray("varianti").getJSONObject(j).getLong("id_variante"),
                            jsonRiga.getJSONArray("varianti").getJSONObject(j).getString("descrizione"),
                            jsonRiga.getJSONArray("varianti").getJSONObject(j).getInt("tipo"),
                            jsonRiga.getJSONArray("varianti").getJSONObject(j).getInt("qty"),
                            jsonRiga.getJSONArray("varianti").getJSONObject(j).getDouble("prezzo_singolo"),
                            jsonRiga.getJSONArray("varianti").getJSONObject(j).getDouble("totale")
                    ));
                }
                // cottura, id_sezione_menu and id_menu are all required. The section and menu ids
                // later decide between a standalone product and a menu component.
                righe.add(new OrdineBodyMenuDigitale(
                        jsonRiga.getLong("id"),
                        jsonRiga.getLong("id_prodotto_associato"),
                        jsonRiga.getInt("qty"),
                        prodotto.getDescrizione(),
                        prodotto.getDescrizioneScontrino(),
                        jsonRiga.getInt("id_listino"),
                        jsonRiga.getDouble("prezzo_singolo"),
                        jsonRiga.getDouble("totale"),
                        jsonRiga.getInt("id_sezione_menu"),
                        varianti,
                        jsonRiga.getString("cottura"),
                        jsonRiga.getLong("id_menu")
                ));
            }
        }
        // A table id missing from the local database yields null here, and then a null room below.
        Tavolo tavolo = dbHandler.getTavoloById(json.getInt("id_tavolo"));
        // email is the only optional key and defaults to an empty string. Payment type, order mode
        // and print settings come straight from the payload.
        return new OrdineMenuDigitale(
                json.getLong("id"),
                json.getString("data_ordine"),
                tavolo,
                tavolo == null ? null : dbHandler.getSalaById(tavolo.getIdSala()),
                json.getDouble("totale"),
                json.getDouble("totale_netto"),
                json.getDouble("totale_sconti"),
                json.getDouble("totale_servizio"),
                json.getInt("tipo_pagamento"),
                json.getInt("ordine_mode"),
                json.getInt("source"),
                json.getInt("piattaforma"),
                json.getInt("numero"),
                json.getString("lingua"),
                json.getString("note"),
                json.getString("riferimento"),
                0,
                0,
                righe,
                json.getInt("stato"),
                json.has("email") ? json.getString("email") : ""
        );
    }

    /**
     * Entry point for a raw JSON order: it converts and then delegates, so any JSONException is
     * thrown by the conversion before anything is written.
     */
    public static void trasmettiOrdineDigitaleToCentriProduzioni(Context context,
                                                                 DBHandler dbHandler,
                                                                 JSONObject json,
                                                                 PuntoCassa puntoCassa,
                                                                 PuntoVendita puntoVendita,
                                                                 long datiTurno) throws JSONException {
        // The converted order is not kept; only the delegated overload acts on it.
        trasmettiOrdineDigitaleToCentriProduzioni(context, dbHandler, jsonToObjectConverter(json, dbHandler, puntoVendita), puntoCassa, puntoVendita, datiTurno);
    }

    /**
     * Handles one resolved order. Sale rows, table state and the UI refresh run whenever table and
     * room are known; kitchen dispatch runs only when the order asks to print. The order's table
     * object is changed along the way through setRiferimentoComanda.
     */
    public static void trasmettiOrdineDigitaleToCentriProduzioni(Context context,
                                                                 DBHandler dbHandler,
                                                                 OrdineMenuDigitale json,
                                                                 PuntoCassa puntoCassa,
                                                                 PuntoVendita puntoVendita,
                                                                 long datiTurno) {
        // Orders whose table or room was not resolved are dropped with no write and no log.
        if (json.getTavolo() == null || json.getSala() == null) {
            return;
        }

        // The ticket reference is obtained before the rows are written and is used only in the
        // print branch.
        RiferimentoComanda riferimentoComanda = MobiposController.checkUniqIDTavolo(context, json.getTavolo(), json.getTavolo().getnConto());
        // Rows are attributed to the first cashier in the database, with no card, session 1 and
        // turn 0. The returned movement is not used here.
        ordineMenuDigitaleToMovimentiRisto(
                context,
                json,
                dbHandler.getFirstCassiere(),
                dbHandler,
                json.getTavolo(),
                null,
                puntoVendita,
                json.getSala(),
                1,
                0,
                puntoCassa
        );
        // Table state is derived by OrdineMenuDigitale from the order mode and payment type, and
        // applies to this table and bill only.
        dbHandler.updateStatoTavolo(
                OrdineMenuDigitale.getStatoTavoloFromOrdineModeAndPaymentType(json.getOrdineMode(), json.getTipoPagamento()),
                json.getTavolo().getId(),
                json.getTavolo().getnConto()
        );
        // Called once the new rows and table state are stored.
        dbHandler.checkValueConti(json.getTavolo().getId(), json.getTavolo().getIdSala(), 0);

        // The notice targets the order's room. It is posted on the default EventBus, so only
        // subscribers to RefreshUIEvent react to it.
        String notify = SaleController.createNotifyUpdateUIGestioneSale(json.getSala().getId(), 23, false).toString();
        EventBus.getDefault().post(new RefreshUIEvent(notify));

        // Kitchen monitors and ticket printers are handled only when the order asks to print a
        // kitchen ticket; the table's rows are then marked sent at the end of this block.
        if (json.isPrintComanda()) {
            // The reference is set to dine-in from a table, with the order's own reference text.
            // It is then saved and stored back on the table object, so the dispatch calls below
            // see it.
            riferimentoComanda.setServizioTipo(ServizioTipo.MANGIAQUI);
            riferimentoComanda.setSorgenteTipo(SorgenteTipo.TAVOLO);
            riferimentoComanda.setRiferimento(json.getRiferimento());
            json.getTavolo().setRiferimentoComanda(dbHandler.updateRiferimentoTavolo(riferimentoComanda, json.getTavolo().getId(), json.getTavolo().getIdSala(), json.getTavolo().getnConto()));
            // Fetched by table and bill number; it feeds the printer calls, and its order id
            // appears in every log line below.
            CloudOrdini cloudOrdini = dbHandler.getCloudOrdini(json.getTavolo().getId(), json.getTavolo().getnConto());
            // righe collects ticket-printer ids and righeD kitchen-monitor ids used in the zone
            // pass; both lists are handed to the second pass.
            ArrayList<Long> righe = new ArrayList<>();
            ArrayList<Long> righeD = new ArrayList<>();
            // Zone pass: it runs only for tables with a non-zero zone and picks devices by that
            // zone.
            if (json.getTavolo().getIdZona() != 0) {
                ArrayList<KitchenMonitor> dbKitchenMonitorsEPT = dbHandler.getKitchenMonitorsByIdZona(json.getTavolo().getId(), json.getTavolo().getIdSala(), json.getTavolo().getnConto(), json.getTavolo().getIdZona(), false, MovTypeConto.ALL);
                ArrayList<StpComanda> dbStpComandeEPT = dbHandler.getStpComandeByIdZona(json.getTavolo().getId(), json.getTavolo().getIdSala(), json.getTavolo().getnConto(), json.getTavolo().getIdZona(), false);

                for (KitchenMonitor dbKitchenMonitor : dbKitchenMonitorsEPT) {
                    righeD.add(dbKitchenMonitor.getId());
                    // The result only changes the log text; a failed monitor does not stop the
                    // loop or the printing.
                    boolean result = new KitchenMonitorsController(dbKitchenMonitor, context).sendComanda(
                            dbHandler.getFirstCassiere(),
                            json.getTavolo(),
                            json.getSala(),
                            json.getTavolo().getnConto(),
                            datiTurno,
                            false,
                            MovTypeConto.ALL, null
                    );
                    OrdiniScDigitalLogger.getInstance(context).writeLog("ORDINE " + cloudOrdini.getIdOrdine() + " | TRASMETTI KITCHEN " + dbKitchenMonitor.getDescrizione() + " - " + ((result) ? "Operazione completata" : "Si è verificato un errore"));
                }

                for (StpComanda stpComanda : dbStpComandeEPT) {
                    righe.add(stpComanda.getId());
                    // Printed with no operator and with the stored cloud order; the zone pass
                    // passes no id list.
                    TermicReplyPacketData result = new TermicPrinter(context, stpComanda).stampaComanda(
                            null,
                            json.getTavolo(),
                            json.getSala(),
                            json.getTavolo().getnConto(),
                            datiTurno,
                            0,
                            false,
                            MovTypeConto.ALL,
                            cloudOrdini,
                            false,
                            null
                    );
                    // The log line carries the printer's error message whatever the outcome.
                    OrdiniScDigitalLogger.getInstance(context).writeLog("ORDINE " + cloudOrdini.getIdOrdine() + " |  STAMPA COMANDA " + stpComanda.getDescrizione() + " - ERROR -> " + result.getErrorMessage());
                }

            }

            // Second pass over the devices linked to this table's rows, whatever the zone. It runs
            // even when the zone pass did not.
            ArrayList<KitchenMonitor> dbKitchenMonitors = dbHandler.getKitchenMonitorsByIDs(dbHandler.getIdKitchenMonitors(json.getTavolo().getId(), json.getTavolo().getIdSala(), json.getTavolo().getnConto()));
            ArrayList<StpComanda> dbStpComande = dbHandler.getStpComande(dbHandler.getIdSTPComande(json.getTavolo().getId(), json.getTavolo().getIdSala(), json.getTavolo().getnConto()), puntoCassa.getId());

            for (KitchenMonitor dbKitchenMonitor : dbKitchenMonitors) {
                // The zone-pass monitor ids are passed along. Here the turn argument is 0, while
                // the zone pass passes datiTurno.
                boolean result = new KitchenMonitorsController(dbKitchenMonitor, context).sendComanda(
                        dbHandler.getFirstCassiere(),
                        json.getTavolo(),
                        json.getSala(),
                        json.getTavolo().getnConto(),
                        0,
                        false,
                        MovTypeConto.ALL,
                        righeD
                );
                OrdiniScDigitalLogger.getInstance(context).writeLog("ORDINE " + cloudOrdini.getIdOrdine() + " | TRASMETTI KITCHEN " + dbKitchenMonitor.getDescrizione() + " - " + ((result) ? "Operazione completata" : "Si è verificato un errore"));
            }

            for (StpComanda stpComanda : dbStpComande) {
                // Printers here receive datiTurno and the zone-pass printer ids.
                TermicReplyPacketData result = new TermicPrinter(context, stpComanda).stampaComanda(
                        null,
                        json.getTavolo(),
                        json.getSala(),
                        json.getTavolo().getnConto(),
                        datiTurno,
                        0,
                        false,
                        MovTypeConto.ALL,
                        cloudOrdini,
                        false,
                        righe
                );
                OrdiniScDigitalLogger.getInstance(context).writeLog("ORDINE " + cloudOrdini.getIdOrdine() + " | STAMPA COMANDA " + stpComanda.getDescrizione() + " - ERROR -> " + result.getErrorMessage());
            }

            // Runs after both passes have been attempted, whether or not any device reported
            // success.
            dbHandler.updateStampatoComandaByTavoloAndSala(json.getTavolo().getId(), json.getTavolo().getIdSala(), json.getTavolo().getnConto(), false);
        }
    }

    /**
     * Asks the web service for a table's self-order PIN. It returns the pin field on HTTP 200, and
     * an empty string on a non-200 reply, a missing field or any exception, so callers cannot tell
     * a failure from an empty PIN.
     */
    public static String getPinByTavolo(Context context, OperatoreAbstract operatoreAbstract, ActivationObject actO, Tavolo tavolo) {
        try {
            MainLogger.getInstance(context).writeLog(operatoreAbstract, "Richiesta sblocco tavolo selforder : " + tavolo.getId() + " - " + tavolo.getDescrizione());

            // Headers are built by MobiAPIController for the activation endpoint. A result that is
            // not a HashMap fails the cast and ends in the catch block.
            HashMap<String, String> headers = (HashMap<String, String>) MobiAPIController.getHeaders(actO.getWSEndpoint());

            // The request body carries the activation database name as authCode and every id as a
            // string.
            JSONObject dataBody = new JSONObject();
            dataBody.put("authCode", actO.getDbName());
            dataBody.put("idTavolo", String.valueOf(tavolo.getId()));

            // The operator id goes under idCassiere for cashiers and under idCameriere for any
            // other operator type.
            if (operatoreAbstract instanceof Cassiere) {
                dataBody.put("idCassiere", String.valueOf(operatoreAbstract.getId()));
            } else {
                dataBody.put("idCameriere", String.valueOf(operatoreAbstract.getId()));
            }

            // Sends a POST to the check-pin path appended to the activation endpoint, with the
            // debug logger attached to the request maker.
            HttpResponse httpResponse = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeRequest(actO.getWSEndpoint() + "/ws/punto-cassa-api.php/tavolo/self-order/check-pin", "POST", dataBody, headers);

            if (httpResponse.getHttpCode() == HttpURLConnection.HTTP_OK) {
                JSONObject jsonObject = httpResponse.getJsonObject();
                // optString returns an empty string when pin is absent, which matches the failure
                // result.
                return jsonObject.optString("pin");
            }
        } catch (Exception e) {
            // Any exception, network or JSON alike, is written to the main log and the debug log,
            // then falls through to the empty result.
            MainLogger.getInstance(context).writeLog(operatoreAbstract, "Errore richiesta sblocco tavolo selforder : " + tavolo.getId() + " - " + tavolo.getDescrizione());
            DebugLogger.getInstance().writeException(e);
        }
        return "";
    }
}
