package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import it.brasabex.mobipos.database.advs.AdvsRowsTable;
import it.brasabex.mobipos.database.advs.AdvsSchedulingRowsTable;
import it.brasabex.mobipos.database.advs.AdvsSchedulingTable;
import it.brasabex.mobipos.database.advs.AdvsTable;
import it.brasabex.mobipos.database.booking.BookingTable;
import it.brasabex.mobipos.database.booking.BookingTavoliTable;
import it.brasabex.mobipos.database.contapersone.ContaPersoneDateTable;
import it.brasabex.mobipos.database.contapersone.ContaPersoneTable;
import it.brasabex.mobipos.database.eliminacode.EliminaCodeTable;
import it.brasabex.mobipos.database.eliminacode.PreparazioneCodeCategorieTable;
import it.brasabex.mobipos.database.eliminacode.PuntiPrepazioneCodeTable;
import it.brasabex.mobipos.database.estore.deliverect.OrdiniBodyDeliverectTable;
import it.brasabex.mobipos.database.estore.deliverect.OrdiniDeliverectTable;
import it.brasabex.mobipos.database.estore.deliverect.OrdiniVariantiDeliverectTable;
import it.brasabex.mobipos.database.estore.menudigitale.OrdiniRistoMenuBodyTable;
import it.brasabex.mobipos.database.estore.menudigitale.OrdiniRistoMenuMenuBodyVariantiTable;
import it.brasabex.mobipos.database.estore.menudigitale.OrdiniRistoMenuTable;
import it.brasabex.mobipos.database.estore.menudigitale.ValoriNutrizionaliRistoMenuTable;
import it.brasabex.mobipos.database.estore.mobipos.OrdiniBodyEstoreTable;
import it.brasabex.mobipos.database.estore.mobipos.OrdiniBodyVariantiEstoreTable;
import it.brasabex.mobipos.database.estore.mobipos.OrdiniEstoreTable;
import it.brasabex.mobipos.database.estore.mobipos.OrdiniNoteEstoreTable;
import it.brasabex.mobipos.database.estore.mobipos.ValoriNutrizionaliEstoreTable;
import it.brasabex.mobipos.database.fidelity.FidelityCategorieEscluseTable;
import it.brasabex.mobipos.database.fidelity.FidelityProfiliItemsCategorieTable;
import it.brasabex.mobipos.database.fidelity.FidelityProfiliItemsProductsTable;
import it.brasabex.mobipos.database.fidelity.FidelityProfiliItemsTable;
import it.brasabex.mobipos.database.fidelity.FidelityProfiliTable;
import it.brasabex.mobipos.database.fidelity.FidelityTable;
import it.brasabex.mobipos.database.kitchenmonitor.KitchenMonitorProdottiTable;
import it.brasabex.mobipos.database.kitchenmonitor.KitchenMonitorsTable;
import it.brasabex.mobipos.database.monitorproduzione.TipologieTable;
import it.brasabex.mobipos.database.opannullate.ContiAnnullatiRighiTable;
import it.brasabex.mobipos.database.opannullate.ContiAnnullatiTable;
import it.brasabex.mobipos.database.opannullate.RowsEditDeleteTable;
import it.brasabex.mobipos.database.puntipreparazione.ContenitoriPreparazioneTable;
import it.brasabex.mobipos.database.puntipreparazione.PreparazioneStatoTable;
import it.brasabex.mobipos.database.stpcomande.StpComandeRiepilogaCategorieEsclusiTable;
import it.brasabex.mobipos.database.stpcomande.StpComandeStatusTable;
import it.brasabex.mobipos.database.stpcomande.StpComandeTable;
import it.brasabex.mobipos.database.stpcomande.StpProdottiTable;
import it.brasabex.mobipos.database.stpcomande.StpTestoLayoutTable;
import it.brasabex.mobipos.database.tavoli.TavoliTable;
import it.brasabex.mobipos.database.tavoli.TavoloContiTable;
import it.brasabex.mobipos.database.valorinutrizionali.ValoriNutrizionaliProdottiMenuTable;
import it.brasabex.mobipos.database.valorinutrizionali.ValoriNutrizionaliProdottoTable;
import it.brasabex.mobipos.database.valorinutrizionali.ValoriNutrizionaliTable;
import it.brasabex.mobipos.database.valorinutrizionali.ValoriNutrizionaliVariantiProdottiTable;
import it.brasabex.mobipos.database.varianti.VariantiPersonalizzateTable;
import it.brasabex.mobipos.database.varianti.VariantiPriceTable;
import it.brasabex.mobipos.database.varianti.VariantiProdottiTable;
import it.brasabex.mobipos.database.varianti.VariantiTable;
import it.brasabex.mobipos.database.varianti.VariantiTipoTable;
import it.brasabex.mobipos.database.vendite.VenbanAccontoTable;
import it.brasabex.mobipos.database.vendite.VenbanCouponTable;
import it.brasabex.mobipos.database.vendite.VenbanDigitalTable;
import it.brasabex.mobipos.database.vendite.VenbanGenerazioneCouponTable;
import it.brasabex.mobipos.database.vendite.VenbanManceTable;
import it.brasabex.mobipos.database.vendite.VenbanOpCassaTable;
import it.brasabex.mobipos.database.vendite.VenbanPaymentsTable;
import it.brasabex.mobipos.database.vendite.VenbanRowTable;
import it.brasabex.mobipos.database.vendite.VenbanStoricoCardTable;
import it.brasabex.mobipos.database.vendite.VenbanTable;
import it.brasabex.mobipos.database.vendite.VoceGenericaTable;
import it.brasabex.mobipos.database.zone.KitchenZoneTable;
import it.brasabex.mobipos.database.zone.StpZoneTable;
import it.brasabex.mobipos.models.Causale;
import java.util.ArrayList;

public class DBHelper {

    /**
     * Builds the full schema on a fresh database, then adds indexes and default rows. Every
     * statement runs in order inside one try block, so the first failing script stops every table,
     * index and country insert after it. The tables already created stay in place, and the error
     * goes to manageError instead of reaching the caller.
     */
    public static void createDatabase(final SQLiteDatabase database, final Context context) {
        try {
            // Each statement is a separate execSQL call because execSQL runs only a single SQL
            // statement. Table order only matters where a script refers to a table that must
            // already exist, so keep parent tables ahead of any that depend on them when adding or
            // moving entries.
            database.execSQL(ActivationTable.createTableScript());
            database.execSQL(FormePagamentoOneTable.createTableScript());
            database.execSQL(ChiusureFiscaliTable.createTableScript());
            database.execSQL(CausaliTable.createTableScript());
            database.execSQL(FormePagamentoTwoTable.createTableScript());
            database.execSQL(FormePagamentoGroupedTable.createTableScript());
            database.execSQL(StatoChiusureFiscaliTable.createTableScript());
            database.execSQL(PulsantiScontiTable.createTableScript());
            database.execSQL(ScartoCausaliTable.createTableScript());
            database.execSQL(ScartoTestataTable.createTableScript());
            database.execSQL(ScartoRighiTable.createTableScript());
            database.execSQL(PulsantiProdottiTable.createTableScript());
            database.execSQL(ContiPuntoVenditaTable.createTableScript());
            database.execSQL(PagamentiFTPATable.createTableScript());
            database.execSQL(CategoriaMerceologicaTable.createTableScript());
            database.execSQL(SottoCategoriaMerceologicaTable.createTableScript());
            database.execSQL(TraduzioniProdottiTable.createTableScript());
            database.execSQL(TraduzioniCategorieTable.createTableScript());
            database.execSQL(ContatoreTicketTable.createTableScript());
            // The annulled-bill header table is created before its row table, and the same pairing
            // is kept for promo, order, fidelity and scheduling tables further down.
            database.execSQL(ContiAnnullatiTable.createTableScript());
            database.execSQL(ContiAnnullatiRighiTable.createTableScript());
            database.execSQL(ProductsMenuTable.createTableScript());
            database.execSQL(SezioniMenuTable.createTableScript());
            database.execSQL(SezioneProdottiMenuTable.createTableScript());
            database.execSQL(AliquoteProdottiTable.createTableScript());
            database.execSQL(StpProdottiTable.createTableScript());
            database.execSQL(MovimentiRistoTable.createTableScript());
            database.execSQL(StpComandeTable.createTableScript());
            database.execSQL(IntestazioniTable.createTableScript());
            database.execSQL(VariantiPersonalizzateTable.createTableScript());
            database.execSQL(CommentiPersonalizzatiTable.createTableScript());
            database.execSQL(BarcodeTable.createTableScript());
            database.execSQL(ContatoriTable.createTableScript());
            database.execSQL(CountryTable.createTableScript());
            database.execSQL(ComunicazioniTable.createTableScript());
            database.execSQL(StatoComunicazioniTable.createTableScript());
            database.execSQL(UpdatesTable.createTableScript());
            database.execSQL(CassieriTable.createTableScript());
            database.execSQL(RaggruppamentoPulsantiTable.createTableScript());
            database.execSQL(AliquoteTable.createTableScript());
            database.execSQL(AdvsTable.createTableScript());
            database.execSQL(AdvsRowsTable.createTableScript());
            database.execSQL(AdvsSchedulingTable.createTableScript());
            database.execSQL(AdvsSchedulingRowsTable.createTableScript());
            database.execSQL(ListiniTable.createTableScript());
            database.execSQL(UomTable.createTableScript());
            database.execSQL(PuntiVenditaTable.createTableScript());
            database.execSQL(PuntiCassaTable.createTableScript());
            database.execSQL(MovimentiCassaTable.createTableScript());
            database.execSQL(PriceTable.createTableScript());
            database.execSQL(FattureTable.createTableScript());
            // VenbanTable is created ahead of VenbanRowTable and VenbanPaymentsTable, which store
            // the rows and payments of the same sale.
            database.execSQL(VenbanTable.createTableScript());
            database.execSQL(FidelityTable.createTableScript());
            database.execSQL(FidelityProfiliTable.createTableScript());
            database.execSQL(FidelityProfiliItemsTable.createTableScript());
            database.execSQL(FidelityProfiliItemsCategorieTable.createTableScript());
            database.execSQL(FidelityCategorieEscluseTable.createTableScript());
            database.execSQL(ClientiTable.createTableScript());
            database.execSQL(PromoTable.createTableScript());
            database.execSQL(PromoArticoliTable.createTableScript());
            database.execSQL(VenbanRowTable.createTableScript());
            database.execSQL(VenbanPaymentsTable.createTableScript());
            database.execSQL(ProductsTable.createTableScript());
            database.execSQL(ProductsOutOfStocksTable.createTableScript());
            database.execSQL(TastiFunzioniTable.createTableScript());
            // E-store order headers come before their body, note and variant tables. The
            // Deliverect and RistoMenu order groups below follow the same order.
            database.execSQL(OrdiniEstoreTable.createTableScript());
            database.execSQL(OrdiniBodyEstoreTable.createTableScript());
            database.execSQL(OrdiniNoteEstoreTable.createTableScript());
            database.execSQL(OrdiniBodyVariantiEstoreTable.createTableScript());
            database.execSQL(FondoCassaCassettoTable.createTableScript());
            database.execSQL(CamerieriTable.createTableScript());
            database.execSQL(CommentiTable.createTableScript());
            database.execSQL(VariantiTable.createTableScript());
            database.execSQL(SaleTable.createTableScript());
            database.execSQL(TavoliTable.createTableScript());
            database.execSQL(OrdiniDeliverectTable.createTableScript());
            database.execSQL(OrdiniBodyDeliverectTable.createTableScript());
            database.execSQL(OrdiniVariantiDeliverectTable.createTableScript());
            database.execSQL(KitchenMonitorsTable.createTableScript());
            database.execSQL(KitchenMonitorProdottiTable.createTableScript());
            database.execSQL(AsportoTable.createTableScript());
            database.execSQL(VenbanCouponTable.createTableScript());
            database.execSQL(RiferimentiTavoloTable.createTableScript());
            database.execSQL(VariantiTipoTable.createTableScript());
            database.execSQL(VariantiProdottiTable.createTableScript());
            database.execSQL(TipologieTable.createTableScript());
            database.execSQL(ContenitoriPreparazioneTable.createTableScript());
            database.execSQL(PreparazioneStatoTable.createTableScript());
            database.execSQL(VoceGenericaTable.createTableScript());
            database.execSQL(MovimentoContoRomanaTable.createTableScript());
            database.execSQL(TavoloContiTable.createTableScript());
            database.execSQL(VenbanGenerazioneCouponTable.createTableScript());
            database.execSQL(CloudOrdiniTable.createTableScript());
            database.execSQL(OrdiniRistoMenuTable.createTableScript());
            database.execSQL(OrdiniRistoMenuBodyTable.createTableScript());
            database.execSQL(OrdiniRistoMenuMenuBodyVariantiTable.createTableScript());
            database.execSQL(StpComandeRiepilogaCategorieEsclusiTable.createTableScript());
            database.execSQL(StpTestoLayoutTable.createTableScript());
            database.execSQL(PianificazioneListiniTable.createTableScript());
            database.execSQL(PianificazioneListiniFasceTable.createTableScript());
            database.execSQL(RiferimentiAmministrativiTable.createTableScript());
            database.execSQL(SezioniMenuTraduzioniTable.createTableScript());
            database.execSQL(VenbanDigitalTable.createTableScript());
            database.execSQL(AvanzaTurniTavoliTable.createTableScript());
            database.execSQL(EliminaCodeTable.createTableScript());
            database.execSQL(PreparazioneCodeCategorieTable.createTableScript());
            database.execSQL(PuntiPrepazioneCodeTable.createTableScript());
            database.execSQL(FasceOrarieAsportoTable.createTableScript());
            database.execSQL(VenbanStoricoCardTable.createTableScript());
            database.execSQL(CassieriLoggedTable.createTableScript());
            // The booking-to-table link is created before the booking table itself. It only works
            // if its script does not need BookingTable to exist yet.
            database.execSQL(BookingTavoliTable.createTableScript());
            database.execSQL(BookingTable.createTableScript());
            database.execSQL(VenbanAccontoTable.createTableScript());
            database.execSQL(VenbanManceTable.createTableScript());
            database.execSQL(ManceTable.createTableScript());
            database.execSQL(VariantiPriceTable.createTableScript());
            database.execSQL(RiderTable.createTableScript());
            database.execSQL(StpZoneTable.createTableScript());
            database.execSQL(KitchenZoneTable.createTableScript());
            database.execSQL(VenbanOpCassaTable.createTableScript());
            // PagamentiEcrPos is called like the *Table classes and must also return a single
            // CREATE statement.
            database.execSQL(PagamentiEcrPos.createTableScript());
            database.execSQL(FasceSaleOpTable.createTableScript());
            database.execSQL(CasseOfflineTable.createTableScript());
            database.execSQL(ValoriNutrizionaliEstoreTable.createTableScript());
            database.execSQL(ValoriNutrizionaliRistoMenuTable.createTableScript());
            database.execSQL(ValoriNutrizionaliTable.createTableScript());
            database.execSQL(ValoriNutrizionaliProdottoTable.createTableScript());
            database.execSQL(ValoriNutrizionaliProdottiMenuTable.createTableScript());
            database.execSQL(ValoriNutrizionaliVariantiProdottiTable.createTableScript());
            database.execSQL(ProductsMostClickTable.createTableScript());
            database.execSQL(StpComandeStatusTable.createTableScript());
            database.execSQL(DestinazioniClientiTable.createTableScript());
            database.execSQL(ContaPersoneTable.createTableScript());
            database.execSQL(ContaPersoneDateTable.createTableScript());
            database.execSQL(RowsEditDeleteTable.createTableScript());
            database.execSQL(MotivazioniTable.createTableScript());
            database.execSQL(FidelityProfiliItemsProductsTable.createTableScript());
            database.execSQL(TraduzioniVariantiTable.createTableScript());
            database.execSQL(ConfPosTable.createTableScript());
            database.execSQL(TastiPluTable.createTableScript());
            // A new table has to be added here for fresh installs. Databases that already exist do
            // not pass through this method.
            database.execSQL(PriceFasceTable.createTableScript());

            //crea indici database
            createAllIndex(database, context);

            //riempi tabelle di default
            database.execSQL(CountryTable.queryInsertCountries());

        } catch (Exception ex) {
            // Any failure while creating tables, indexes or countries is reported here. Execution
            // then carries on to addCausali, which may then fail as well if tb_causali was never
            // created.
            manageError(ex, context);
        }
        // This sits outside the try above, so default causali are still attempted after a partial
        // schema failure. It has its own error handling.
        addCausali(database, context);
    }

    /**
     * Inserts the default cash-movement reasons into tb_causali. Rows are written in list order.
     * Any exception stops the loop, leaving the causali before it inserted and the rest skipped.
     */
    private static void addCausali(final SQLiteDatabase database, final Context context) {
        try {
            ArrayList<Causale> causali = new ArrayList<>();
            // This is the only entry built with an explicit id of 0 and a final flag of 1. Only
            // "descrizione", "tipo" and "paga_prelievo" are copied into the row, so the id passed
            // here is not written by this loop.
            causali.add(new Causale(0L, "PRL", "PRELIEVO PER VINCITA GRATTA E VINCI", 1));
            // The two-argument constructor sets only type and description. Its paga_prelievo value
            // comes from Causale's defaults, not from this method.
            causali.add(new Causale("PRL", "PRELIEVO PER PAGAMENTO UTENZE"));
            causali.add(new Causale("PRL", "PRELIEVO GENERICO"));
            causali.add(new Causale("VRS", "VERSAMENTO GENERICO"));
            causali.add(new Causale("FND", "FONDO CASSA"));
            // One ContentValues instance is reused for every row. clear() at the top of each pass
            // keeps columns from an earlier causale out of the next insert.
            ContentValues values = new ContentValues();
            for (Causale causale : causali) {
                values.clear();
                values.put("descrizione", causale.getDescrizione());
                values.put("tipo", causale.getType());
                // The boolean is stored as the integer 1 or 0, for example 1 for the first entry
                // if isPagaPrelievo returns true for it.
                values.put("paga_prelievo", causale.isPagaPrelievo() ? 1 : 0);
                // CONFLICT_REPLACE deletes any row that breaks a uniqueness constraint and inserts
                // the new one. If tb_causali has a unique key that these values hit, running this
                // again replaces the matching row instead of failing. Without such a key, each run
                // adds new rows. The return value is ignored, so a row that cannot be inserted is
                // not reported.
                database.insertWithOnConflict("tb_causali", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception ex) {
            manageError(ex, context);
        }
    }
}
