/*
 * Builds and migrates the local SQLite schema, and holds SQL text that other code formats to list
 * categories and sale rows. createDatabase runs each table class's create script, then builds
 * indexes and seeds countries and default cash-movement reasons. upgradeDatabase walks a chain of
 * blocks keyed on the stored schema version; each block adds columns, creates tables or rebuilds a
 * table by renaming it, recreating it and copying rows back. Almost every statement group sits in
 * its own try, and manageError routes failures to the debug log and to the unsafe-query or
 * database log. The index helpers read sqlite_master to drop indexes for one table or for all
 * tables, then rebuild them from each table class's createIndex arrays.
 */
package it.brasabex.mobipos.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import it.brasabex.mobipos.utils.DebugLogger;
import android.content.ContentValues;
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
import android.database.Cursor;
import it.brasabex.cimalibrary.protocol.Utils;
import it.brasabex.mobipos.evalue.RowFunction;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.configurazione.pos.AbstractPosCF;
import it.brasabex.utilslibrary.DateController;
import java.text.MessageFormat;
import com.google.gson.stream.JsonReader;
import it.brasabex.mobipos.controllers.CheckUnsafeQuerySqlite;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.loggers.DatabaseLogger;
import it.brasabex.mobipos.loggers.QueryUnSafeLogger;
import java.io.IOException;
import java.util.Arrays;

/**
 * Has only static members, so nothing here needs an instance. Each method takes the SQLiteDatabase
 * and a Context, which is used for logging, from its caller, and no method keeps state between
 * calls.
 */
public class DBHelper {

    /**
     * Derived table that reduces cl_fasce_prezzi to one row per price list and product pair. It is
     * aliased cl_prezzi so it can replace the plain cl_prezzi table in a join without changing the
     * ON or WHERE text. Without DISTINCT, any pair stored on several rows of the tiered table
     * would repeat the product once per row.
     */
    public static final String DISTINCT_FASCE_LISTINI = "(SELECT DISTINCT id_listino,id_prodotto FROM cl_fasce_prezzi) as cl_prezzi";

    /**
     * FROM and WHERE fragment for MessageFormat. It joins products to the prices of the list given
     * as {0} and left-joins barcodes. Both show_as_button branches require show_as_button = 1, so
     * a product passes whether or not it has a barcode row. The LEFT JOIN can still repeat a
     * product once per barcode, and the UNION in the queries built on this fragment removes those
     * repeats. The fragment has no SELECT and is appended after a "from".
     */
    public final static StringBuilder TMP_FROM_CAT_PROD = new StringBuilder("tb_prodotti")
            .append(" INNER JOIN cl_prezzi ON tb_prodotti._id = cl_prezzi.id_prodotto")
            .append(" AND id_listino = {0} and cat > 0 LEFT JOIN tb_barcode")
            .append(" ON tb_prodotti._id = tb_barcode.id_prodotto WHERE (").append("(")
            .append("tb_barcode.id_prodotto IS NULL AND tb_prodotti.show_as_button = 1)  OR tb_prodotti.show_as_button = 1").append(")");

    /**
     * Twin of TMP_FROM_CAT_PROD that joins the distinct tiered-price table instead of cl_prezzi.
     * Because the alias is the same, the rest of the text is identical and {0} is again the price
     * list id. The two fragments stay equivalent only if any change to the filter is made in both.
     */
    public final static StringBuilder TMP_FROM_CAT_PROD_FASCE = new StringBuilder("tb_prodotti")
            .append(" INNER JOIN ").append(DISTINCT_FASCE_LISTINI).append(" ON tb_prodotti._id = cl_prezzi.id_prodotto")
            .append(" AND id_listino = {0} and cat > 0 LEFT JOIN tb_barcode")
            .append(" ON tb_prodotti._id = tb_barcode.id_prodotto WHERE (").append("(")
            .append("tb_barcode.id_prodotto IS NULL AND tb_prodotti.show_as_button = 1)  OR tb_prodotti.show_as_button = 1").append(")");


    /**
     * Category ids that hold at least one listed product under price list {0}. There is one SELECT
     * per category column, id_categoria and categoria1 to categoria5, merged by UNION, which also
     * drops duplicate ids. The FROM fragment appears six times, so the text has six {0}
     * placeholders, and MessageFormat fills all of them from the single first argument: for list
     * 3, every branch filters id_listino = 3.
     */
    public final static StringBuilder SELECT_CATEGORY_TO_SHOW = new StringBuilder("SELECT ").append("id_categoria").append(" as cat from ").append(TMP_FROM_CAT_PROD)
            .append(" UNION SELECT ").append("categoria1").append(" as cat from ").append(TMP_FROM_CAT_PROD)
            .append(" UNION SELECT ").append("categoria2").append(" as cat from ").append(TMP_FROM_CAT_PROD)
            .append(" UNION SELECT ").append("categoria3").append(" as cat from ").append(TMP_FROM_CAT_PROD)
            .append(" UNION SELECT ").append("categoria4").append(" as cat from ").append(TMP_FROM_CAT_PROD)
            .append(" UNION SELECT ").append("categoria5").append(" as cat from ").append(TMP_FROM_CAT_PROD);

    /**
     * Tiered-price version of SELECT_CATEGORY_TO_SHOW, with the same six UNION branches over the
     * tiered FROM fragment. Callers pick one or the other to match the price source they use. The
     * result is one column named cat either way.
     */
    public final static StringBuilder SELECT_CATEGORY_TO_SHOW_FASCE = new StringBuilder("SELECT ").append("id_categoria").append(" as cat from ").append(TMP_FROM_CAT_PROD_FASCE)
            .append(" UNION SELECT ").append("categoria1").append(" as cat from ").append(TMP_FROM_CAT_PROD_FASCE)
            .append(" UNION SELECT ").append("categoria2").append(" as cat from ").append(TMP_FROM_CAT_PROD_FASCE)
            .append(" UNION SELECT ").append("categoria3").append(" as cat from ").append(TMP_FROM_CAT_PROD_FASCE)
            .append(" UNION SELECT ").append("categoria4").append(" as cat from ").append(TMP_FROM_CAT_PROD_FASCE)
            .append(" UNION SELECT ").append("categoria5").append(" as cat from ").append(TMP_FROM_CAT_PROD_FASCE);

    /**
     * Name of the recursive common table expression in the category queries below. It exists only
     * inside a single statement and is never stored as a table.
     */
    public final static String TB_CATEGORIE_PRESENT = "tb_categorie_present";

    /**
     * One level of the category tree. The seed takes tb_categorie rows whose _id is in the comma
     * list filled into {0}. The recursive part joins each found row's id_padre to
     * tb_categorie._id, adding every ancestor up to a category with no matching parent. UNION ALL
     * can add one ancestor once per descendant, which the final DISTINCT folds. The ? binds a
     * parent id, and the direct children are returned sorted by ordinamento then descrizione.
     * Example: seed 5, 5.id_padre = 2, 2.id_padre = 0; the set is {5, 2}, and binding 0 returns
     * category 2. id_padre chains must end, or the recursion never stops.
     */
    public final static StringBuilder SELECT_TB_CATEGORIE_WITH_PRODUCT_NEW = new StringBuilder("WITH RECURSIVE ")
            .append(TB_CATEGORIE_PRESENT).append(" (").append(TextUtils.join(",", RaggruppamentoPulsantiTable.COLUMNS))
            .append(") AS (SELECT e.").append(TextUtils.join(",e.", RaggruppamentoPulsantiTable.COLUMNS))
            .append(" FROM tb_categorie e WHERE e._id in ({0})")
            .append(" UNION ALL SELECT e.").append(TextUtils.join(",e.", RaggruppamentoPulsantiTable.COLUMNS))
            .append(" FROM tb_categorie e JOIN ").append(TB_CATEGORIE_PRESENT).append(" p ON p.id_padre = e._id)")
            .append(" SELECT DISTINCT * FROM ").append(TB_CATEGORIE_PRESENT)
            .append(" WHERE id_padre = ? ")
            .append(" ORDER BY ordinamento ASC ,")
            .append("descrizione");

    /**
     * Same tree walk, with translated names for the seed rows. The LEFT JOIN keeps every category,
     * and ifnull falls back to e.descrizione when no translation exists for the bound language.
     * Ancestors added by the recursive part take the untranslated e.descrizione. Bind the language
     * code first, then the parent id. The seed selects seven explicit columns, so
     * RaggruppamentoPulsantiTable.COLUMNS must have the same count in the same order, or the CTE
     * column list and the seed do not line up.
     */
    public final static StringBuilder SELECT_TB_CATEGORIE_WITH_PRODUCT_NOIT_NEW = new StringBuilder("WITH RECURSIVE ")
            .append(TB_CATEGORIE_PRESENT).append(" (").append(TextUtils.join(",", RaggruppamentoPulsantiTable.COLUMNS))
            .append(") AS (SELECT DISTINCT e._id as _id,ifnull(tb_traduzioni_categorie.descrizione,e.descrizione) as descrizione,e.button_template as button_template," +
                    "e.hex_backcolor as hex_backcolor,e.hex_forecolor as hex_forecolor,e.ordinamento as ordinamento,e.id_padre from ")
            .append("tb_categorie")
            .append(" e LEFT JOIN tb_traduzioni_categorie ON e._id=tb_traduzioni_categorie.id_categoria AND tb_traduzioni_categorie.lingua = ? ")
            .append(" WHERE e._id IN ({0})")
            .append(" UNION")
            .append(" ALL SELECT e.").append(TextUtils.join(",e.", RaggruppamentoPulsantiTable.COLUMNS))
            .append(" FROM tb_categorie e JOIN ").append(TB_CATEGORIE_PRESENT).append(" p ON p.id_padre = e._id)")
            .append(" SELECT DISTINCT * FROM ").append(TB_CATEGORIE_PRESENT)
            .append(" WHERE id_padre = ? ")
            .append(" ORDER BY ordinamento ASC ,")
            .append("descrizione");

    /**
     * Categories for the order screen. The seed keeps a category when EXISTS finds a product with
     * showasbutton_order = 1 that names it in any of the six category columns; names are
     * translated as in the query above, and ancestors are then added. This query has a single ?,
     * the language, no parent filter and no ORDER BY, so it returns the whole reachable tree in
     * whatever order SQLite produces.
     */
    public final static StringBuilder SELECT_TB_CATEGORIE_ORDER = new StringBuilder("WITH RECURSIVE ")
            .append(TB_CATEGORIE_PRESENT).append(" (").append(TextUtils.join(",", RaggruppamentoPulsantiTable.COLUMNS))
            .append(") AS (SELECT DISTINCT e._id as _id,ifnull(tb_traduzioni_categorie.descrizione,e.descrizione) as descrizione,e.button_template as button_template," +
                    "e.hex_backcolor as hex_backcolor,e.hex_forecolor as hex_forecolor,e.ordinamento as ordinamento,e.id_padre from ")
            .append("tb_categorie")
            .append(" e LEFT JOIN tb_traduzioni_categorie ON e._id=tb_traduzioni_categorie.id_categoria AND tb_traduzioni_categorie.lingua = ? ")
            .append(" WHERE EXISTS (SELECT DISTINCT * FROM tb_prodotti LEFT JOIN tb_barcode")
            .append(" ON tb_prodotti._id = tb_barcode.id_prodotto")
            .append(" WHERE (((tb_barcode.id_prodotto IS NULL AND tb_prodotti.showasbutton_order = 1)")
            .append("  OR tb_prodotti.showasbutton_order = 1)) AND (")
            .append("e._id = tb_prodotti.id_categoria")
            .append(" OR e._id = tb_prodotti.categoria1")
            .append(" OR e._id =tb_prodotti.categoria2")
            .append(" OR e._id =tb_prodotti.categoria3")
            .append(" OR e._id =tb_prodotti.categoria4")
            .append(" OR e._id =tb_prodotti.categoria5")
            .append("))")
            .append(" UNION")
            .append(" ALL SELECT e.").append(TextUtils.join(",e.", RaggruppamentoPulsantiTable.COLUMNS))
            .append(" FROM tb_categorie e JOIN ").append(TB_CATEGORIE_PRESENT).append(" p ON p.id_padre = e._id)")
            .append(" SELECT DISTINCT * FROM ").append(TB_CATEGORIE_PRESENT);


    /**
     * MessageFormat template for restaurant movement rows. {0} is a condition prefix that must end
     * with AND or be empty, {1} is the reference value and {2} is trailing text such as ORDER BY.
     * ifnull maps a NULL riferimento to 0, so {1} = 0 also selects rows with no reference. Pass
     * numbers as strings: MessageFormat formats an Integer 1234 with locale grouping, such as
     * 1,234, which breaks the SQL. The pattern has no apostrophes, and MessageFormat reads ' as a
     * quote, so any literal added here must double it.
     */
    public final static StringBuilder SELECT_MOVIMENTI_RISTO = new StringBuilder(" SELECT DISTINCT * FROM ").append("tb_movimenti_risto").
            append(" WHERE {0} ").
            append("ifnull(riferimento,0) = {1} ")
            .append("{2}");

    /**
     * Same template over tb_venbanrow. With {0} = "id_venban = 7 AND ", {1} = "0" and {2} = "
     * ORDER BY _id", it returns the rows of sale 7 whose riferimento is NULL or 0, in id order.
     * DISTINCT * drops only rows that are identical in every column.
     */
    public final static StringBuilder SELECT_VENBAN_ROW = new StringBuilder(" SELECT DISTINCT * FROM ").append("tb_venbanrow").
            append(" WHERE {0} ").
            append("ifnull(riferimento,0) = {1} ")
            .append("{2}");


    /**
     * Drops nine template tables, each in its own try. The statements have no IF EXISTS, so a
     * table that is already gone throws, and that error reaches only the debug log before the next
     * drop runs. Unlike the migration steps, failures here go to DebugLogger alone, not through
     * manageError. The only caller is the pre-2000 branch of upgradeDatabase.
     */
    private static void dropTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE tb_modelli_bp");
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
        try {
            db.execSQL("DROP TABLE tb_modelli_cassetto");
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
        try {
            db.execSQL("DROP TABLE tb_modelli_comande");
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
        try {
            db.execSQL("DROP TABLE tb_modelli_ecr");
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
        try {
            db.execSQL("DROP TABLE tb_modelli_fattura");
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
        try {
            db.execSQL("DROP TABLE tb_modelli_pos");
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
        try {
            db.execSQL("DROP TABLE tb_modelli_preconto");
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
        try {
            db.execSQL("DROP TABLE tb_modelli_scarto");
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
        try {
            db.execSQL("DROP TABLE tb_modelli_tallon");
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }

    }

    /**
     * Drops tables left behind by the rebuilds. tmp_cl_prezzi and tmp_tb_fidelity come from the
     * renames in the version 2019 block, and tmp_tb_varianti from the version 2020 block; two more
     * tables are dropped as well. Each drop has its own try and logs through manageError, so a
     * missing table does not stop the rest. It must run after those rebuilds have copied rows out
     * of the tmp_ tables, which is why upgradeDatabase calls it at the end of the < 2025 block.
     */
    private static void dropTable2025(SQLiteDatabase db, Context applicationContext) {
        try {
            db.execSQL("DROP TABLE tmp_tb_fidelity");
        } catch (Exception ex) {
            DBHelper.manageError(ex, applicationContext);
        }

        try {
            db.execSQL("DROP TABLE tmp_cl_prezzi");
        } catch (Exception ex) {
            DBHelper.manageError(ex, applicationContext);
        }
        try {
            db.execSQL("DROP TABLE tmp_tb_varianti");
        } catch (Exception ex) {
            DBHelper.manageError(ex, applicationContext);
        }
        try {
            db.execSQL("DROP TABLE tb_root_settings");
        } catch (Exception ex) {
            DBHelper.manageError(ex, applicationContext);
        }
        try {
            db.execSQL("DROP TABLE  tb_prenotazioni");
        } catch (Exception ex) {
            DBHelper.manageError(ex, applicationContext);
        }
    }


    /**
     * Creates the whole schema for a new database. All create scripts share one try, so the first
     * script that fails skips every later table, the indexes and the country seed. The index pass
     * comes after the tables because an index needs its table to exist. The country insert runs
     * last, once the table and its indexes are in place.
     */
    public static void createDatabase(final SQLiteDatabase database, final Context context) {
        try {
            // Each statement is the table class's complete current definition, so a new install
            // gets in one pass every column that upgradeDatabase adds step by step to older
            // databases.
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
            database.execSQL(PriceFasceTable.createTableScript());

            //crea indici database
            createAllIndex(database, context);

            //riempi tabelle di default
            database.execSQL(CountryTable.queryInsertCountries());

        } catch (Exception ex) {
            // Only the first failure is logged; the scripts after it in the block never run.
            manageError(ex, context);
        }
        // Sits outside the try above, so the default reasons are still attempted when table
        // creation stopped early. If tb_causali was never created, the insert throws, and
        // addCausali logs it.
        addCausali(database, context);
    }

    /**
     * Seeds five default cash-movement reasons: three of type PRL, one VRS and one FND. Only
     * descrizione, tipo and paga_prelievo are written, and SQLite assigns _id. CONFLICT_REPLACE
     * replaces an existing row only when a constraint declared by CausaliTable's script detects a
     * clash; otherwise each call adds a new row.
     */
    private static void addCausali(final SQLiteDatabase database, final Context context) {
        try {
            ArrayList<Causale> causali = new ArrayList<>();
            causali.add(new Causale(0L, "PRL", "PRELIEVO PER VINCITA GRATTA E VINCI", 1));
            causali.add(new Causale("PRL", "PRELIEVO PER PAGAMENTO UTENZE"));
            causali.add(new Causale("PRL", "PRELIEVO GENERICO"));
            causali.add(new Causale("VRS", "VERSAMENTO GENERICO"));
            causali.add(new Causale("FND", "FONDO CASSA"));
            // One ContentValues is reused for all five rows. clear() at the top of each pass
            // ensures no key carries over from the previous reason.
            ContentValues values = new ContentValues();
            for (Causale causale : causali) {
                values.clear();
                values.put("descrizione", causale.getDescrizione());
                values.put("tipo", causale.getType());
                values.put("paga_prelievo", causale.isPagaPrelievo() ? 1 : 0);
                // isPagaPrelievo is stored as 1 or 0, because the column is an integer flag.
                database.insertWithOnConflict("tb_causali", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception ex) {
            manageError(ex, context);
        }
    }

    /**
     * Applies the schema changes for every version step between oldVersion and newVersion.
     * Each step reports its own failure through manageError and the upgrade goes on.
     */
    public static synchronized void upgradeDatabase(SQLiteDatabase oSQLite, Context ctx, int oldVersion, int newVersion) {
        // Nothing runs unless newVersion is greater than oldVersion. After that, blocks are chosen
        // by oldVersion alone, each guard tested on its own, so a database passes through every
        // later block in order: for oldVersion 2030, the blocks from < 2031 to < 2038 all run,
        // whatever newVersion is. The method is static synchronized, so two calls of it cannot
        // overlap.
        if (newVersion > oldVersion) {
            // One cursor variable is reused by the activation lookup, the reason checks and the
            // function-key step below. Each of those steps assigns it again before use.
            Cursor c = null;
            // Runs only for schemas older than 2000 and replays a long series of schema changes.
            // Its statements are not versioned one by one, so a database may already have many of
            // these columns. ADD COLUMN on an existing column throws, and inside a shared try that
            // skips the statements after it in the same block.
            if (oldVersion < 2000) {
                //Aggiungo nuovi campi alla tabella chiusure_fiscali_cloud: fw version, has pending cf
                try {
                    // SQLite rejects ADD COLUMN ... NOT NULL without a non-null default. That is
                    // why every NOT NULL column added in this method carries a DEFAULT, and that
                    // default also fills every row already in the table.
                    oSQLite.execSQL("ALTER TABLE chiusure_fiscali_cloud ADD COLUMN fw_version TEXT NOT NULL DEFAULT ''");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE chiusure_fiscali_cloud ADD COLUMN has_pending_cf INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }
                //Aggiungo nuovi campi created e modified a tabelle prodotti, barcode, prezzi, clienti, fidelity con impostazione della data
                //odierna come default value
                try {
                    // The default is today's date, computed once at upgrade time and written into
                    // the schema as a literal. Existing rows, and any later insert that omits the
                    // column, therefore get the upgrade day, not the insert day. All ten
                    // statements share one try: if tb_prodotti already has created, the first
                    // ALTER throws and the other nine are skipped.
                    oSQLite.execSQL("ALTER TABLE tb_prodotti ADD COLUMN created DATETIME NOT NULL DEFAULT '"
                            + DateController.internToday() + "'");
                    oSQLite.execSQL("ALTER TABLE tb_prodotti ADD COLUMN  modified DATETIME NOT NULL DEFAULT '"
                            + DateController.internToday() + "'");
                    oSQLite.execSQL("ALTER TABLE tb_barcode ADD COLUMN created DATETIME NOT NULL DEFAULT '"
                            + DateController.internToday() + "'");
                    oSQLite.execSQL("ALTER TABLE tb_barcode ADD COLUMN modified DATETIME NOT NULL DEFAULT '"
                            + DateController.internToday() + "'");
                    oSQLite.execSQL("ALTER TABLE cl_prezzi ADD COLUMN created DATETIME NOT NULL DEFAULT '"
                            + DateController.internToday() + "'");
                    oSQLite.execSQL("ALTER TABLE cl_prezzi ADD COLUMN modified DATETIME NOT NULL DEFAULT '"
                            + DateController.internToday() + "'");
                    oSQLite.execSQL("ALTER TABLE tb_clienti ADD COLUMN created DATETIME NOT NULL DEFAULT '"
                            + DateController.internToday() + "'");
                    oSQLite.execSQL("ALTER TABLE tb_clienti ADD COLUMN modified DATETIME NOT NULL DEFAULT '"
                            + DateController.internToday() + "'");
                    oSQLite.execSQL("ALTER TABLE tb_fidelity ADD COLUMN created DATETIME NOT NULL DEFAULT '"
                            + DateController.internToday() + "'");
                    oSQLite.execSQL("ALTER TABLE tb_fidelity ADD COLUMN modified DATETIME NOT NULL DEFAULT '"
                            + DateController.internToday() + "'");
                } catch (Exception e) {
                    manageError(e, ctx);
                }
                //Aggiungo campo modulo magazzino alla tabella tb_nactivation
                try {
                    // DEFAULT 1 switches this module on for the activation row already present,
                    // while most module columns added later in this method default to 0.
                    oSQLite.execSQL("ALTER TABLE tb_nactivation ADD COLUMN modulo_magazzino INTEGER NOT NULL DEFAULT 1");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Endpoint WS scelto in base all'id di attivazione
                int idmobi = 0;
                // The activation id selects the text written as the default of the new ws_endpoint
                // column, and the default fills the existing activation row. The loop keeps the id
                // of the last row read. With no rows, idmobi stays 0 and the general value is
                // used. The tb_venban UPDATE shares this try, so when the ALTER fails, resync is
                // not reset.
                try {
                    try {
                        c = oSQLite.rawQuery("SELECT id FROM tb_nactivation", null);
                        while (c.moveToNext()) {
                            idmobi = c.getInt(0);
                        }
                    } catch (Exception e) {
                        // A failed lookup is logged and idmobi stays 0, so the ALTER below still
                        // runs and takes the last branch.
                        manageError(e, ctx);
                    }

                    // Three specific ids each get their own value; every other id, including 0,
                    // falls through to the final branch.
                    oSQLite.execSQL("ALTER TABLE tb_nactivation ADD COLUMN ws_endpoint TEXT NOT NULL DEFAULT '"
                            + (idmobi == 239 ? "www.client-one.example"
                            : idmobi == 215 ? "www.client-two.example"
                            : idmobi == 183 ? "www.client-three.example" : "www.pos.example") + "'");

                    // Sets resync to 0 on every existing sale row. It runs only when the ALTER
                    // above succeeded in this pass.
                    oSQLite.execSQL("UPDATE tb_venban SET resync = 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                // Create scripts rerun here for tables an older schema lacks. Any error, such as
                // the table already existing, is logged, and the following steps still run because
                // each sits in its own try.
                try {
                    oSQLite.execSQL(FormePagamentoOneTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }
                try {
                    oSQLite.execSQL(FormePagamentoTwoTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }
                try {
                    oSQLite.execSQL(FormePagamentoGroupedTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }
                try {
                    oSQLite.execSQL(PagamentiFTPATable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // The three tb_fatture columns each have their own try. One that already
                    // exists does not stop the other two from being added.
                    oSQLite.execSQL("ALTER TABLE tb_fatture ADD COLUMN id_pagamento INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_fatture ADD COLUMN fattura_diretta INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_fatture ADD COLUMN ora_fattura TEXT NOT NULL DEFAULT ''");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // The payments table is created from its current script before the ALTER
                    // below. If that script already declares corrispettivo_non_pagato, the ALTER
                    // throws and is logged, and the column from the script stays.
                    oSQLite.execSQL(VenbanPaymentsTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_venban_payments ADD COLUMN corrispettivo_non_pagato INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_forme_pagamento_one ADD COLUMN non_riscosso INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Aggiungo due campi alla tabella tb_punti_cassa: visualizza tasto contanti e visualizza tasto subtotale
                try {
                    // The two statements share a try. If visualizza_tasto_contanti already exists,
                    // visualizza_tasto_subtotale is not added in this pass.
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN visualizza_tasto_contanti INTEGER NOT NULL DEFAULT 1");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN visualizza_tasto_subtotale INTEGER NOT NULL DEFAULT 1");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN serie_fattura_diretta TEXT NOT NULL DEFAULT ''");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN alert_trasmissioni_telematiche INTEGER NOT NULL DEFAULT 1");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL(StatoChiusureFiscaliTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Aggiungo due campi alla tabella tb_chiusure_fiscali: data_trasmissione, id_trasmissione
                try {
                    oSQLite.execSQL("ALTER TABLE tb_chiusure_fiscali ADD COLUMN data_trasmissione TEXT NOT NULL DEFAULT ''");
                } catch (Exception e) {
                    manageError(e, ctx);
                }
                try {
                    oSQLite.execSQL("ALTER TABLE tb_chiusure_fiscali ADD COLUMN id_trasmissione INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Aggiungo due campi alle tabelle tb_venbanrow e tb_movimenti_risto: remote_vrid, remote_vid
                try {
                    // All four reference columns default to 0, so existing rows read as having no
                    // remote counterpart. The four statements stop at the first column that
                    // already exists.
                    oSQLite.execSQL("ALTER TABLE tb_venbanrow ADD COLUMN remote_vrid INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_venbanrow ADD COLUMN remote_vid INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_movimenti_risto ADD COLUMN remote_vrid INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_movimenti_risto ADD COLUMN remote_vid INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // The return-reference columns get '' or 0 on existing rows of both tables.
                    // These six statements share one try, as do the numero_reso pair below.
                    oSQLite.execSQL("ALTER TABLE tb_venbanrow ADD COLUMN matricola_reso TEXT NOT NULL DEFAULT ''");
                    oSQLite.execSQL("ALTER TABLE tb_venbanrow ADD COLUMN zclosure_reso INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_venbanrow ADD COLUMN date_reso TEXT NOT NULL DEFAULT ''");
                    oSQLite.execSQL("ALTER TABLE tb_movimenti_risto ADD COLUMN matricola_reso TEXT NOT NULL DEFAULT ''");
                    oSQLite.execSQL("ALTER TABLE tb_movimenti_risto ADD COLUMN zclosure_reso INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_movimenti_risto ADD COLUMN date_reso TEXT NOT NULL DEFAULT ''");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_venbanrow ADD COLUMN numero_reso INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_movimenti_risto ADD COLUMN numero_reso INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_venbanrow ADD COLUMN refunded INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // paga_reso_merce is a DOUBLE defaulting to 0. It shares a try with matricola
                    // and zclosure, so it is added only when both of those succeed.
                    oSQLite.execSQL("ALTER TABLE tb_venban ADD COLUMN matricola TEXT NOT NULL DEFAULT ''");
                    oSQLite.execSQL("ALTER TABLE tb_venban ADD COLUMN zclosure INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_venban ADD COLUMN paga_reso_merce DOUBLE NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                // Every table, room and product permission added here defaults to 0, so cashiers
                // that exist before the upgrade start without them. All nine statements share this
                // try.
                try {
                    //Nuovi campi tabella cassieri per gestione tavoli e sale
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_crea_tavolo INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_modifica_tavolo INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_elimina_tavolo INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_crea_sala INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_modifica_sala INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_elimina_sala INTEGER NOT NULL DEFAULT 0");

                    //Gestore prodotti
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_crea_prodotto INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_modifica_prodotto INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_elimina_prodotto INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }
                try {
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_annulla_scontrino INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }
                try {
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_reso_manuale INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }
                try {
                    //Arrotondamento contanti
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN arrotondamento_contanti INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }
                try {
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_contatori_fattura INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Unlike most cashier flags in this block, flag_fp_personalizzate defaults to
                    // 1, so existing cashiers keep it on.
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_fp_personalizzate INTEGER NOT NULL DEFAULT 1");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                // The default for tb_contatori.serie_fattura comes from the current cash point:
                // its direct-invoice series if not blank, else its receipt-invoice series trimmed,
                // else an empty string. The first branch keeps the value untrimmed, so " A " stays
                // " A ", while a receipt series " B " becomes "B". Because the value becomes the
                // column default, every existing counter row receives it.
                try {
                    String serieFiscale = "";
                    // Either lookup can yield null. In that case no series is chosen and the
                    // default written below is the empty string.
                    PuntoCassa pc = getPuntoCassa(getActivationObject(oSQLite, ctx), oSQLite, ctx);
                    if (pc != null) {
                        if (!pc.getSerieFatturaDiretta().trim().isEmpty()) {
                            serieFiscale = pc.getSerieFatturaDiretta();
                        } else if (!pc.getSerieFatturaScontrino().trim().isEmpty()) {
                            serieFiscale = pc.getSerieFatturaScontrino().trim();
                        }
                    }

                    //Serie per fatture
                    oSQLite.execSQL("ALTER TABLE tb_contatori ADD COLUMN serie_fattura TEXT NOT NULL DEFAULT '"
                            + serieFiscale + "'");
                } catch (Exception e) {
                    // A failing lookup is logged inside its own helper, so this catch only sees a
                    // failure of the ALTER itself.
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN numerazione_fattura_stp INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN stampa_report_corrispettivi_rf INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // The three report flags below default to 1, while
                    // stampa_report_corrispettivi_rf above defaults to 0. They share one try, so a
                    // failure at the first skips the other two.
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN stampa_report_aliquoteiva_rf INTEGER NOT NULL DEFAULT 1");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN stampa_report_cassieri_rf INTEGER NOT NULL DEFAULT 1");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN stampa_report_categorie_rf INTEGER NOT NULL DEFAULT 1");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Existing product buttons get the foreground text '#000000' as their stored
                    // colour.
                    oSQLite.execSQL("ALTER TABLE tb_pulsanti_prodotti ADD COLUMN foreground_colour TEXT NOT NULL DEFAULT '#000000'");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_sale ADD COLUMN coperto_obbligatorio INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // DEFAULT 1 keeps the quantity and price keyboards allowed for existing
                    // cashiers. Flags added with DEFAULT 0 start disabled instead.
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_allow_qty_keyboard INTEGER NOT NULL DEFAULT 1");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_allow_price_keyboard INTEGER NOT NULL DEFAULT 1");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Take-away is off and its list and VAT ids are 0 for every existing cash
                    // point. The three statements share one try.
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN gestione_asporto INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN id_listino_asporto INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN id_iva_asporto INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN barcode_scontrino INTEGER NOT NULL DEFAULT 1");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN notifiche_preconto INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN autoclose_notifiche_preconto INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Creates tb_causali on schemas that lack it, before the reason seeding below,
                    // which needs the table.
                    oSQLite.execSQL(CausaliTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Inserisco le causali predefinite mancanti
                try {
                    // Finds a reason by tipo and descrizione with bound parameters. LIMIT 1 is
                    // enough because only a count of zero or non-zero is used. Each of the five
                    // defaults is checked in turn and collected only when no row matches, so
                    // rerunning this step inserts nothing new.
                    final String selectq = new StringBuilder("SELECT ").append("_id").append(",").append("descrizione")
                            .append(",").append("tipo").append(" FROM ").append("tb_causali")
                            .append(" WHERE ").append("tipo").append("=? AND ").append("descrizione")
                            .append("=? LIMIT 1").toString();
                    ArrayList<Causale> causali = new ArrayList<>();
                    Causale causale;
                    //Prelievo per gratta e vinci
                    causale = new Causale(0L, "PRL", "PRELIEVO PER VINCITA GRATTA E VINCI", 1);
                    // getCount runs the query. The cursor is closed right after, so c can hold the
                    // next lookup.
                    c = oSQLite.rawQuery(selectq, new String[]{causale.getType(), causale.getDescrizione()});
                    if (c.getCount() == 0) {
                        causali.add(causale);
                    }
                    c.close();

                    //Prelievo per pagamento utenze
                    causale = new Causale("PRL", "PRELIEVO PER PAGAMENTO UTENZE");
                    c = oSQLite.rawQuery(selectq, new String[]{causale.getType(), causale.getDescrizione()});
                    if (c.getCount() == 0) {
                        causali.add(causale);
                    }
                    c.close();

                    //Prelievo generico
                    causale = new Causale("PRL", "PRELIEVO GENERICO");
                    c = oSQLite.rawQuery(selectq, new String[]{causale.getType(), causale.getDescrizione()});
                    if (c.getCount() == 0) {
                        causali.add(causale);
                    }
                    c.close();

                    //Versamento generico
                    causale = new Causale("VRS", "VERSAMENTO GENERICO");
                    c = oSQLite.rawQuery(selectq, new String[]{causale.getType(), causale.getDescrizione()});
                    if (c.getCount() == 0) {
                        causali.add(causale);
                    }
                    c.close();

                    //Fondo cassa
                    causale = new Causale("FND", "FONDO CASSA");
                    c = oSQLite.rawQuery(selectq, new String[]{causale.getType(), causale.getDescrizione()});
                    if (c.getCount() == 0) {
                        causali.add(causale);
                    }
                    c.close();

                    // A fresh ContentValues per reason ensures no key carries over.
                    // CONFLICT_IGNORE skips a row that a constraint of tb_causali rejects instead
                    // of throwing, and the checks above already leave out reasons that exist by
                    // tipo and descrizione.
                    for (Causale ca_ : causali) {
                        ContentValues cv = new ContentValues();
                        cv.put("descrizione", ca_.getDescrizione());
                        cv.put("tipo", ca_.getType());
                        cv.put("paga_prelievo", (ca_.isPagaPrelievo() ? 1 : 0));
                        oSQLite.insertWithOnConflict("tb_causali", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                } catch (Exception e) {
                    manageError(e, ctx);
                } finally {
                    // Closes c when an exception left the latest lookup open. On the normal path
                    // it was already closed after its count.
                    if (c != null) {
                        c.close();
                    }
                }

                try {
                    // Existing cash points get the text '[]', an empty array, rather than a blank
                    // string.
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN categorie_iva_asporto TEXT NOT NULL DEFAULT '[]'");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // The cash-point flag and the invoice flag share a try. If fattura_proforma
                    // already exists, tb_fatture.proforma is not added in this pass.
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN fattura_proforma INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_fatture ADD COLUMN proforma INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_nactivation ADD COLUMN modulo_mobimenu INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_venban ADD COLUMN invoiced INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN tipo_avvio_ristorazione INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN conto_romana INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN trasmissione_chiusure_fiscali_cloud INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Creates the fiscal-closure table here in case earlier steps of this block
                    // ran against a schema without it.
                    oSQLite.execSQL(ChiusureFiscaliTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Existing cash movements, and new ones that omit the column, get sync = 1.
                    oSQLite.execSQL("ALTER TABLE tb_movimenti_cassa ADD COLUMN sync INTEGER NOT NULL DEFAULT 1");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_prodotti ADD COLUMN tabacchi INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN stampa_associa_cliente INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Seven cash-point columns in one try. A failure at id_modello_pos, for
                    // example when the column already exists, leaves the other six out of this
                    // pass.
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN id_modello_pos INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN ip_modello_pos TEXT NOT NULL DEFAULT ''");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN porta_modello_pos INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN id_terminale_pos TEXT NOT NULL DEFAULT ''");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN presentation_display INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN presentation_display_mode INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN presentation_display_quadrant INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Both revision counters start at 0 on the existing updates row.
                    oSQLite.execSQL("ALTER TABLE tb_updates ADD COLUMN last_rev_advs INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_updates ADD COLUMN last_rev_advs_scheduling INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // The four advertising tables are created in order. The first failure skips
                    // the rest.
                    oSQLite.execSQL(AdvsTable.createTableScript());
                    oSQLite.execSQL(AdvsRowsTable.createTableScript());
                    oSQLite.execSQL(AdvsSchedulingTable.createTableScript());
                    oSQLite.execSQL(AdvsSchedulingRowsTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_nactivation ADD COLUMN modulo_presentation_display INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN presentation_display_autohide INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Aggiungo nuovi campi per modulo estore
                try {
                    // Three activation and point-of-sale columns, five cash-point settings and six
                    // cashier permissions share one try. A failure at any statement, such as
                    // modulo_estore already present, leaves the rest of the block unapplied. The
                    // defaults are 0 for flags, 1 for copies, and 10 and 25 for the two sleep
                    // settings.
                    oSQLite.execSQL("ALTER TABLE tb_nactivation ADD COLUMN modulo_estore INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_puntivendita ADD COLUMN estore INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN stampa_ordine_estore INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN id_modello_estore INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN ip_modello_estore TEXT NOT NULL DEFAULT ''");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN copie_estore INTEGER NOT NULL DEFAULT 1");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN sleep_spooler_estore INTEGER NOT NULL DEFAULT 10");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN sleep_neworders_estore INTEGER NOT NULL DEFAULT 25");

                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_gestione_ordini_estore INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_stampa_ordini_estore INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_gestione_stati_ordini_estore INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_elimina_ordini_estore INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_scontrina_ordini_estore INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_riscontrina_ordini_estore INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL(OrdiniEstoreTable.createTableScript());
                    oSQLite.execSQL(OrdiniBodyEstoreTable.createTableScript());
                    oSQLite.execSQL(OrdiniBodyVariantiEstoreTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // id_riga starts at 0 for existing variant rows of online orders.
                    oSQLite.execSQL("ALTER TABLE tb_ordini_body_varianti_estore ADD COLUMN id_riga INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_venban ADD COLUMN id_ordine_estore INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_ordini_estore ADD COLUMN ora_ritiro_rider TEXT NOT NULL DEFAULT ''");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_importa_scontrino INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_raggruppa_vendita_voce_generica INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN vendita_servizi_importo_zero INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN raggruppa_vendita_voce_generica INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN descrizione_voce_generica TEXT NOT NULL DEFAULT ''");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN id_iva_voce_generica INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_movimenti_risto ADD COLUMN refunded INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // local_vrid defaults to 0 on every existing sale row.
                    oSQLite.execSQL("ALTER TABLE tb_venbanrow ADD COLUMN local_vrid INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_ordini_estore ADD COLUMN alvolante INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_ordini_estore ADD COLUMN alvolante_note TEXT NOT NULL DEFAULT ''");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL(OrdiniNoteEstoreTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN id_modello_bp INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN ip_modello_bp TEXT NOT NULL DEFAULT ''");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN porta_modello_bp INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN argentea_rupp TEXT NOT NULL DEFAULT ''");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN argentea_merchant_server TEXT NOT NULL DEFAULT ''");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN argentea_key TEXT NOT NULL DEFAULT ''");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_dematerializzazione_buoni INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // These three cashier permissions default to 1, so existing cashiers keep
                    // them.
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_scontrino_parlante INTEGER NOT NULL DEFAULT 1");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_associa_cliente INTEGER NOT NULL DEFAULT 1");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_lotteria_scontrini INTEGER NOT NULL DEFAULT 1");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN lotteria_scontrini INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_scarto_r ADD COLUMN totale DOUBLE NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_aliquote ADD COLUMN classificazione INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN xml70 INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN arrotondamento INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // tipo and the two taglio_minimo columns share a try. The DOUBLE minimum cut
                    // starts at 0 on both payment-form tables.
                    oSQLite.execSQL("ALTER TABLE tb_forme_pagamento_one ADD COLUMN tipo INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_forme_pagamento_one ADD COLUMN taglio_minimo DOUBLE NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_forme_pagamento_two ADD COLUMN taglio_minimo DOUBLE NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_segue_fattura INTEGER NOT NULL DEFAULT 1");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Every existing sale gets segue_fattura = 0, while the cashier permission
                    // above defaults to 1.
                    oSQLite.execSQL("ALTER TABLE tb_venban ADD COLUMN segue_fattura INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // qty and taglio_minimo share a try; tipo_pagamento follows in its own, so it
                    // is added even when the first pair fails.
                    oSQLite.execSQL("ALTER TABLE tb_venban_payments ADD COLUMN qty INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_venban_payments ADD COLUMN taglio_minimo DOUBLE NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_venban_payments ADD COLUMN tipo_pagamento INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Eleven waiter permissions in one try. All default to 1 except
                    // chiedi_password_tavolo, which defaults to 0, so existing waiters keep every
                    // other right.
                    oSQLite.execSQL("ALTER TABLE tb_camerieri ADD COLUMN modifica_prodotto INTEGER NOT NULL DEFAULT 1");
                    oSQLite.execSQL("ALTER TABLE tb_camerieri ADD COLUMN elimina_prodotto INTEGER NOT NULL DEFAULT 1");
                    oSQLite.execSQL("ALTER TABLE tb_camerieri ADD COLUMN ristampa_comanda INTEGER NOT NULL DEFAULT 1");
                    oSQLite.execSQL("ALTER TABLE tb_camerieri ADD COLUMN stampa_turni INTEGER NOT NULL DEFAULT 1");
                    oSQLite.execSQL("ALTER TABLE tb_camerieri ADD COLUMN chiedi_password_tavolo INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_camerieri ADD COLUMN messaggi_personalizzati INTEGER NOT NULL DEFAULT 1");
                    oSQLite.execSQL("ALTER TABLE tb_camerieri ADD COLUMN varianti INTEGER NOT NULL DEFAULT 1");
                    oSQLite.execSQL("ALTER TABLE tb_camerieri ADD COLUMN varianti_personalizzate INTEGER NOT NULL DEFAULT 1");
                    oSQLite.execSQL("ALTER TABLE tb_camerieri ADD COLUMN commenti INTEGER NOT NULL DEFAULT 1");
                    oSQLite.execSQL("ALTER TABLE tb_camerieri ADD COLUMN commenti_personalizzati INTEGER NOT NULL DEFAULT 1");
                    oSQLite.execSQL("ALTER TABLE tb_camerieri ADD COLUMN turni INTEGER NOT NULL DEFAULT 1");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Existing points of sale get the text 'TURNO' as their default description.
                    oSQLite.execSQL("ALTER TABLE tb_puntivendita ADD COLUMN descrizione_segue_turno_comanda TEXT NOT NULL DEFAULT 'TURNO'");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_elimina_preconti_cf INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN argentea_porta_bpe INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_nactivation ADD COLUMN modulo_pagamenti_elettronici INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_nactivation ADD COLUMN modulo_buoni_pasto_elettronici INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_puntivendita ADD COLUMN stampa_turno_no_contenuto INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_puntivendita ADD COLUMN stampa_turno_con_riepilogo INTEGER NOT NULL DEFAULT 0");

                    oSQLite.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN turno_riepilogo INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN stampa_ricevuta_pos INTEGER NOT NULL DEFAULT 0");
                    // Receipt printing is off and the copy count is 2 for existing cash points.
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN copie_ricevuta_pos INTEGER NOT NULL DEFAULT 2");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN cassetto_automatico_apri_cassetto INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN glory_heartbeat INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN porta_modello_cassetto INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_forme_pagamento_one ADD COLUMN escludi_pe INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_forme_pagamento_two ADD COLUMN escludi_pe INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_ordini_estore ADD COLUMN tipo_rider INTEGER NOT NULL DEFAULT -1");
                    oSQLite.execSQL("ALTER TABLE tb_ordini_estore ADD COLUMN tracking_number_rider TEXT NOT NULL DEFAULT ''");
                    // Existing orders with a non-blank ora_ritiro_rider get tipo_rider 2, and all
                    // others keep -1. trim makes a value of spaces count as blank. The UPDATE runs
                    // only when both ALTERs in this try succeed.
                    oSQLite.execSQL("UPDATE tb_ordini_estore SET tipo_rider = 2 WHERE  Length(trim(ora_ritiro_rider)) > 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_sblocca_cassetto_ci10 INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_operazione_cassetto INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Creates the table behind the cashier drawer flags added just above.
                    oSQLite.execSQL(FondoCassaCassettoTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_venban ADD COLUMN id_ordine_glovo INTEGER  NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_puntivendita ADD COLUMN glovo INTEGER  NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_paga_satispay INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN satispay_attivo INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN ip_satispay_router TEXT NOT NULL DEFAULT ''");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN porta_satispay_router INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN rupp_satispay TEXT NOT NULL DEFAULT ''");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN type_qrcode_satispay INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN satispay_stampa_ricevute INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN satispay_copie_ricevute INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // menu_type starts at 0 for every existing product.
                    oSQLite.execSQL("ALTER TABLE tb_prodotti ADD COLUMN menu_type INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // The menu section tables are created together; a failure at the first skips
                    // the second.
                    oSQLite.execSQL(SezioniMenuTable.createTableScript());
                    oSQLite.execSQL(SezioneProdottiMenuTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_venbanrow ADD COLUMN id_sezione_menu INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_venbanrow ADD COLUMN extra_menu INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_movimenti_risto ADD COLUMN id_sezione_menu INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_movimenti_risto ADD COLUMN extra_menu INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Existing waste rows get tipo 'VE'.
                    oSQLite.execSQL("ALTER TABLE tb_scarto_r ADD COLUMN tipo TEXT NOT NULL DEFAULT 'VE'");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Five footer behaviour columns in one try, all defaulting to 0.
                    oSQLite.execSQL("ALTER TABLE tb_intestazioni ADD COLUMN behaviour_pie1 INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_intestazioni ADD COLUMN behaviour_pie2 INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_intestazioni ADD COLUMN behaviour_pie3 INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_intestazioni ADD COLUMN behaviour_pie4 INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_intestazioni ADD COLUMN behaviour_pie5 INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Declared without NOT NULL and with DEFAULT NULL, so existing rooms start
                    // with no backup timestamp.
                    oSQLite.execSQL("ALTER TABLE tb_sale ADD COLUMN timestamp_backup DATETIME DEFAULT NULL");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_configura_sale INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                // Nested guard: the rebuild runs only below 906, although the enclosing block
                // covers everything below 2000.
                if (oldVersion < 906) {
                    //Rinomino tabella tb_puntivendita in tmp_tb_puntivendita
                    try {
                        // Renaming first frees the tb_puntivendita name for the new definition and
                        // keeps the old rows for the copy. Rename, create and copy each have their
                        // own try.
                        oSQLite.execSQL("ALTER TABLE tb_puntivendita RENAME TO tmp_tb_puntivendita");
                    } catch (Exception e) {
                        manageError(e, ctx);
                    }

                    //Ricreo tabella tb_puntivendita
                    try {
                        // MessageFormat fills {0} with the table name and {1} to {18} with
                        // eighteen column names: _id is INTEGER PRIMARY KEY and every other column
                        // is NOT NULL. Any other column the old table had is lost with
                        // tmp_tb_puntivendita. The columns this method added to tb_puntivendita
                        // before this point are all in the list, so they survive; columns added to
                        // it later in the method come after the rebuild.
                        oSQLite.execSQL(MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY,{2} TEXT NOT NULL,{3} INTEGER NOT NULL,{4} TEXT NOT NULL,{5} INTEGER NOT NULL,{6} TEXT NOT NULL,{7} TEXT NOT NULL,{8} INTEGER NOT NULL,{9} INTEGER NOT NULL,{10} INTEGER NOT NULL,{11} INTEGER NOT NULL,{12} INTEGER NOT NULL,{13} INTEGER NOT NULL,{14} INTEGER NOT NULL,{15} TEXT NOT NULL,{16} INTEGER NOT NULL,{17} INTEGER NOT NULL,{18} INTEGER NOT NULL);",
                                "tb_puntivendita", "_id", "descrizione", "condividi_conti", "ip_rete", "shared_auth",
                                "shared_username", "shared_password", "num_conti", "usa_conto",
                                "tipo_importazione_conti", "country_id", "gestione_operatori", "flag_bhf", "estore",
                                "descrizione_segue_turno_comanda", "stampa_turno_no_contenuto",
                                "stampa_turno_con_riepilogo", "glovo"));
                    } catch (Exception e) {
                        manageError(e, ctx);
                    }

                    //Copio i vecchi dati nella nuova tabella tb_puntivendita e rimuovo tmp_tb_puntivendita
                    try {
                        // Both sides name the same eighteen columns in the same order. The DROP
                        // shares this try, so when the copy fails, tmp_tb_puntivendita is kept
                        // with the old rows.
                        oSQLite.execSQL("INSERT INTO tb_puntivendita(_id,descrizione,condividi_conti,ip_rete,shared_auth,shared_username,shared_password,num_conti,usa_conto,tipo_importazione_conti,country_id,gestione_operatori,flag_bhf,estore,descrizione_segue_turno_comanda,stampa_turno_no_contenuto,stampa_turno_con_riepilogo,glovo) select _id,descrizione,condividi_conti,ip_rete,shared_auth,shared_username,shared_password,num_conti,usa_conto,tipo_importazione_conti,country_id,gestione_operatori,flag_bhf,estore,descrizione_segue_turno_comanda,stampa_turno_no_contenuto,stampa_turno_con_riepilogo,glovo FROM tmp_tb_puntivendita");

                        oSQLite.execSQL("DROP TABLE tmp_tb_puntivendita");
                    } catch (Exception e) {
                        manageError(e, ctx);
                    }
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_forme_pagamento_one ADD COLUMN escludi_cassetto_automatico INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_forme_pagamento_two ADD COLUMN escludi_cassetto_automatico INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                // Below 913, the activation table is rebuilt from ActivationTable's current
                // script, so it gets that script's full column set at once.
                if (oldVersion < 913) {
                    //Rinomino tabella tb_nactivation in tmp_tb_nactivation
                    try {
                        oSQLite.execSQL("ALTER TABLE tb_nactivation RENAME TO tmp_tb_nactivation");
                    } catch (Exception e) {
                        manageError(e, ctx);
                    }

                    //Ricreo tabella tb_nactivation
                    try {
                        // String.format below gets 48 arguments: the target table, 23 target
                        // columns, 22 source columns plus the literal 0 for
                        // modulo_kitchen_monitors, and the table name again for tmp_%s. Every
                        // copied activation therefore starts with that module at 0. If the new
                        // script already declares the column, the ALTER for it further down throws
                        // and is logged. The DROP shares the try, so a failed copy keeps
                        // tmp_tb_nactivation.
                        oSQLite.execSQL(ActivationTable.createTableScript());

                        //Copio i vecchi dati nella nuova tabella tb_nactivation
                        oSQLite.execSQL(String.format("INSERT INTO %s(%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s) select %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s FROM tmp_%s",
                                "tb_nactivation", "_id", "name", "surname", "rs", "id", "punto_vendita", "punto_cassa",
                                "is_trial", "modulo_ristorazione", "modulo_ristorazione_tablet", "end", "last",
                                "custom_splash", "authcode", "modulo_fidelity", "modulo_magazzino", "ws_endpoint",
                                "modulo_mobimenu", "modulo_presentation_display", "modulo_estore",
                                "modulo_pagamenti_elettronici", "modulo_buoni_pasto_elettronici",
                                "modulo_kitchen_monitors", "_id", "name", "surname", "rs", "id", "punto_vendita",
                                "punto_cassa", "is_trial", "modulo_ristorazione", "modulo_ristorazione_tablet", "end",
                                "last", "custom_splash", "authcode", "modulo_fidelity", "modulo_magazzino",
                                "ws_endpoint", "modulo_mobimenu", "modulo_presentation_display", "modulo_estore",
                                "modulo_pagamenti_elettronici", "modulo_buoni_pasto_elettronici", 0,
                                "tb_nactivation"));

                        //Rimuovo la vecchia tabella tmp_tb_nactivation
                        oSQLite.execSQL("DROP TABLE tmp_tb_nactivation");
                    } catch (Exception e) {
                        manageError(e, ctx);
                    }
                }

                try {
                    // The three order tables of the external delivery channel are created in one
                    // try, in header, body, variants order.
                    oSQLite.execSQL(OrdiniDeliverectTable.createTableScript());
                    oSQLite.execSQL(OrdiniBodyDeliverectTable.createTableScript());
                    oSQLite.execSQL(OrdiniVariantiDeliverectTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN comanda_vai_sale INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN stampa_tallon_sposta_tavolo INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // All five drawer and movement permissions default to 1, so existing cashiers
                    // keep them.
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_cassetto_automatico_prelievo INTEGER NOT NULL DEFAULT 1");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_cassetto_automatico_versamento INTEGER NOT NULL DEFAULT 1");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_cassetto_automatico_fondo_cassa INTEGER NOT NULL DEFAULT 1");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_cassetto_automatico_archiviazione INTEGER NOT NULL DEFAULT 1");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_modifica_movimento_trasmesso INTEGER NOT NULL DEFAULT 1");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN deliverect_shop_availability INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN deliverect_products_availability INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN id_cassa_pos17 TEXT NOT NULL DEFAULT ''");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN id_device_pos17 TEXT NOT NULL DEFAULT ''");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Monitor and monitor-product tables share a try; if the first already exists,
                    // the second is not created in this pass.
                    oSQLite.execSQL(KitchenMonitorsTable.createTableScript());
                    oSQLite.execSQL(KitchenMonitorProdottiTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // If the < 913 rebuild created tb_nactivation from a script that already has
                    // this column, the ALTER throws and is only logged.
                    oSQLite.execSQL("ALTER TABLE tb_nactivation ADD COLUMN modulo_kitchen_monitors INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_updates ADD COLUMN last_rev_kitchen_monitor INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_updates ADD COLUMN last_rev_kitchen_monitor_products INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Existing products get an empty plu.
                    oSQLite.execSQL("ALTER TABLE tb_prodotti ADD COLUMN plu TEXT NOT NULL DEFAULT ''");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_prodotti ADD COLUMN notifica_kitchen_monitor INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // The barcode value is stored as six-character text, so its leading zeros are
                    // kept.
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN ecr_termica_tallon_barcode INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN ecr_termica_barcode_generico TEXT NOT NULL DEFAULT '000000'");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL(AsportoTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL(VenbanCouponTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Coupon verification and application start disabled for existing cashiers.
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_verifica_coupons INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_applica_coupons INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN informazioni_aggiuntive_comanda INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN trasforma_elimina_rigo_commento INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL(RiferimentiTavoloTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Aggiungo flag per indicare quale tipo di personalizzazione prodotto utilizzare
                try {
                    // tipo_personalizzazione defaults to 0 on every existing product button.
                    oSQLite.execSQL("ALTER TABLE tb_pulsanti_prodotti ADD COLUMN tipo_personalizzazione INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_puntivendita ADD COLUMN listino_deliverect INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Defaults in this block: fiscal and non-fiscal closure and manual order
                    // printing stay allowed (1) for existing cashiers, while automatic order
                    // printing starts off (0).
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_chiusura_fiscale INTEGER NOT NULL DEFAULT 1");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_chiusura_non_fiscale INTEGER NOT NULL DEFAULT 1");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_stampa_comanda INTEGER NOT NULL DEFAULT 1");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_stampa_comanda_automatica INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_nactivation ADD COLUMN modulo_kiosk INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_nactivation ADD COLUMN data_scadenza_punto_vendita TEXT NOT NULL DEFAULT ''");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_prodotti ADD COLUMN contrasegna_pronto_kitchen_monitor INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_riferimenti_tavolo ADD COLUMN tipo_sorgente INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_ordini_body_deliverect ADD COLUMN id_sezione INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // menu_multimax starts at 1 for every existing product.
                    oSQLite.execSQL("ALTER TABLE tb_prodotti ADD COLUMN menu_multimax INTEGER NOT NULL DEFAULT 1");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Aggiunto il tipo di movimento coupons
                try {
                    oSQLite.execSQL("ALTER TABLE tb_venban_coupons ADD COLUMN tipo_movimento INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // printed_comanda defaults to 1, so existing delivery-channel orders count as
                    // already printed. The same holds for online orders below.
                    oSQLite.execSQL("ALTER TABLE tb_ordini_deliverect ADD COLUMN printed_comanda INTEGER NOT NULL DEFAULT 1");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_ordini_estore ADD COLUMN printed_comanda INTEGER NOT NULL DEFAULT 1");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN kiosk_offline_mode INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN kiosk_remote_commands INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN kiosk_products_availability INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // The variant type table is created before the variant-product table in the
                    // same try; a failure at the first skips the second.
                    oSQLite.execSQL(VariantiTipoTable.createTableScript());
                    oSQLite.execSQL(VariantiProdottiTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Existing fidelity profiles get vendita_corrente_riscatto_punti = 1.
                    oSQLite.execSQL("ALTER TABLE tb_fidelity_profili ADD COLUMN vendita_corrente_riscatto_punti INTEGER NOT NULL DEFAULT 1");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN estore_products_availability INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_nactivation ADD COLUMN monitor_produzione INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // id_tipologia 0 leaves existing products without a type until one is
                    // assigned.
                    oSQLite.execSQL("ALTER TABLE tb_prodotti ADD COLUMN id_tipologia INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Both weight columns are DOUBLE and default to 0, each in its own try.
                    oSQLite.execSQL("ALTER TABLE tb_prodotti ADD COLUMN impasto_kg_pagnotta DOUBLE NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_prodotti ADD COLUMN teglia_cotta_kg DOUBLE NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_updates ADD COLUMN last_rev_tipologie INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Creates the type table that id_tipologia on products refers to.
                    oSQLite.execSQL(TipologieTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_nactivation ADD COLUMN modulo_punti_preparazione INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_updates ADD COLUMN last_rev_contenitori_preparazione INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN servizio_punti_preparazione INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // The container and preparation-state tables are created in separate tries, so
                    // one existing table does not block the other.
                    oSQLite.execSQL(ContenitoriPreparazioneTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL(PreparazioneStatoTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL(VoceGenericaTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL(MovimentoContoRomanaTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // locked starts at 0 on every restaurant movement row.
                    oSQLite.execSQL("ALTER TABLE tb_movimenti_risto ADD COLUMN locked INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_puntivendita ADD COLUMN condividi_sale INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Creates the table-accounts table that later blocks extend with
                    // totale_coperti, id_booking and the turn columns.
                    oSQLite.execSQL(TavoloContiTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // fiscal_void_date defaults to an empty string, not NULL.
                    oSQLite.execSQL("ALTER TABLE tb_venban ADD COLUMN fiscal_void_date TEXT NOT NULL DEFAULT ''");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // turno_immediato and prodotto_civetta share a try; both start at 0.
                    oSQLite.execSQL("ALTER TABLE tb_prodotti ADD COLUMN turno_immediato INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_prodotti ADD COLUMN prodotto_civetta INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // The three settings share a try. descrizione_turno_immediato gets the text
                    // 'USCITA IMMEDIATA' on existing cash points.
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN avanza_turni_automatico_stampa_comanda INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN raggruppa_movimenti_order INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN descrizione_turno_immediato TEXT NOT NULL DEFAULT 'USCITA IMMEDIATA'");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // The new column starts NULL and is then copied from data for every row with
                    // _id > 0, so existing sales carry their own date. The UPDATE runs only when
                    // the ALTER succeeds, since they share a try.
                    oSQLite.execSQL("ALTER TABLE tb_venban ADD COLUMN data_monitor_produzione DATETIME DEFAULT NULL");
                    oSQLite.execSQL("UPDATE tb_venban SET data_monitor_produzione=data WHERE _id > 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                // The template-table drops run here. dropTable catches its own errors, so this
                // call cannot interrupt the steps that follow.
                dropTable(oSQLite);

                try {
                    // totale_coperti is a DOUBLE starting at 0 on every table account.
                    oSQLite.execSQL("ALTER TABLE tb_tavolo_conti ADD COLUMN totale_coperti DOUBLE NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_venban ADD COLUMN id_fidelity INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Four fidelity-related columns on online orders share a try; all start at 0.
                    oSQLite.execSQL("ALTER TABLE tb_ordini_estore ADD COLUMN punti_consumati INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_ordini_estore ADD COLUMN sconto_fidelity DOUBLE NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_ordini_estore ADD COLUMN tipo_raccolta INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_ordini_estore ADD COLUMN punti_virtuali_guadagnati INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_forme_pagamento_one ADD COLUMN satispay INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_forme_pagamento_two ADD COLUMN satispay INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // All three consent columns default to 1, so every existing fidelity customer
                    // starts with them set.
                    oSQLite.execSQL("ALTER TABLE tb_fidelity ADD COLUMN accept_commerciale INTEGER NOT NULL DEFAULT 1");
                    oSQLite.execSQL("ALTER TABLE tb_fidelity ADD COLUMN accept_promozionale INTEGER NOT NULL DEFAULT 1");
                    oSQLite.execSQL("ALTER TABLE tb_fidelity ADD COLUMN accept_loyalty INTEGER NOT NULL DEFAULT 1");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN cassetto_automatico_pos_copie INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN cassetto_automatico_pos INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Creates the coupon-generation table in its own try.
                    oSQLite.execSQL(VenbanGenerazioneCouponTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_conti_shop ADD COLUMN stampato_preconto INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // The cloud order table is created before the columns added to it below.
                    oSQLite.execSQL(CloudOrdiniTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                // Below 998, incomplete sales (completed = 0) lose their fidelity code and id;
                // completed sales keep both.
                if (oldVersion < 998) {
                    try {
                        oSQLite.execSQL("UPDATE tb_venban SET fidelity = '',id_fidelity = 0 WHERE completed = 0");
                    } catch (Exception e) {
                        manageError(e, ctx);
                    }
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_venban ADD COLUMN id_ordine_menu_digitale INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // note, tipo_pagamento and numero share a try on tb_ordini_cloud, with
                    // defaults '', 0 and 0.
                    oSQLite.execSQL("ALTER TABLE tb_ordini_cloud ADD COLUMN note TEXT NOT NULL DEFAULT ''");
                    oSQLite.execSQL("ALTER TABLE tb_ordini_cloud ADD COLUMN tipo_pagamento INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_ordini_cloud ADD COLUMN numero INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Aggiunto permessi per RistoMenu
                try {
                    // Five menu-order permissions in one try, all starting disabled for existing
                    // cashiers.
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN ristomenu_gestione INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN ristomenu_stampa_ordini INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN ristomenu_scontrina_ordini INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN ristomenu_elimina_ordini INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN ristomenu_products_availability INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                // Below 996, tb_asporto is rebuilt from AsportoTable's current script. Rename,
                // create, copy and drop each have their own try, so a failure in one does not skip
                // the next.
                if (oldVersion < 996) {
                    //Rinomino tabella tb_asporto in tmp_tb_asporto
                    try {
                        oSQLite.execSQL("ALTER TABLE tb_asporto RENAME TO tmp_tb_asporto");
                    } catch (Exception e) {
                        manageError(e, ctx);
                    }
                    try {
                        oSQLite.execSQL(AsportoTable.createTableScript());
                    } catch (Exception e) {
                        manageError(e, ctx);
                    }
                    //Copio i vecchi dati nella nuova tabella tb_asporto
                    try {
                        // Eight columns are copied. indirizzo, tipo and stampato_automatico, which
                        // the old table lacks, are filled with '', 0 and 0. Any other column of
                        // the new script not named here takes whatever default AsportoTable
                        // declares.
                        oSQLite.execSQL("INSERT INTO tb_asporto(id_sala,id_cliente_asporto,numero,descrizione,data_ora_consegna,modifica,note,stato,indirizzo,tipo,stampato_automatico) SELECT id_sala,id_cliente_asporto,numero,descrizione,data_ora_consegna,modifica,note,stato,'',0,0 FROM tmp_tb_asporto");
                    } catch (Exception e) {
                        manageError(e, ctx);
                    }
                    //Rimuovo la vecchia tabella tmp_tb_asporto
                    try {
                        oSQLite.execSQL("DROP TABLE tmp_tb_asporto");
                    } catch (Exception e) {
                        manageError(e, ctx);
                    }
                }

                try {
                    // Header, body and variant tables of menu orders are created together. The
                    // descrizione column added to the variant table further down throws if this
                    // script already declares it.
                    oSQLite.execSQL(OrdiniRistoMenuTable.createTableScript());
                    oSQLite.execSQL(OrdiniRistoMenuBodyTable.createTableScript());
                    oSQLite.execSQL(OrdiniRistoMenuMenuBodyVariantiTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }
                try {
                    oSQLite.execSQL("ALTER TABLE tb_ordini_cloud ADD COLUMN source INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Existing cash points get the text '[]' for their channel list.
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN canali_estore TEXT NOT NULL DEFAULT '[]'");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN elimina_magazzino INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN crea_magazzino INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN stampa_magazzino INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN consulta_magazzino INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Eight layout columns in one try, all defaulting to 0. The first that already
                    // exists skips the rest.
                    oSQLite.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN riga_vuota INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN totale_pezzi INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN raggruppa_movimenti INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN stampa_prezzi INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN space_start INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN space_end INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN image_id_intestazione INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN image_id_pie_pagina INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL(StpTestoLayoutTable.createTableScript());
                    oSQLite.execSQL(StpComandeRiepilogaCategorieEsclusiTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_ordini_cloud ADD COLUMN pagato INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_ordini_ristomenu_body_varianti ADD COLUMN descrizione TEXT NOT NULL DEFAULT ''");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_ordini_cloud ADD COLUMN consegna INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // conferma_prodotti_peso starts at 0, while bypassa_coperto_obbligatorio
                    // starts at 1 for existing cashiers.
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN conferma_prodotti_peso INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN bypassa_coperto_obbligatorio INTEGER NOT NULL DEFAULT 1");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // For waiters, bypassa_coperto_obbligatorio defaults to 0, unlike the cashier
                    // column above.
                    oSQLite.execSQL("ALTER TABLE tb_camerieri ADD COLUMN bypassa_coperto_obbligatorio INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                // The scheduled price list table and its time-band table are created in one try.
                try {
                    //Listini pianificati
                    oSQLite.execSQL(PianificazioneListiniTable.createTableScript());
                    oSQLite.execSQL(PianificazioneListiniFasceTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                // Uses <=, so a database at exactly 1006 also runs this step.
                if (oldVersion <= 1006) {
                    try {
                        // Only the activation row whose id equals 398 is updated. Every other row
                        // keeps the ws_endpoint set earlier in this block.
                        oSQLite.execSQL("UPDATE tb_nactivation SET ws_endpoint = 'www.client-four.example' WHERE id = 398");//Endpoint forzato
                    } catch (Exception e) {
                        manageError(e, ctx);
                    }
                }

                try {
                    oSQLite.execSQL(RiferimentiAmministrativiTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Nine invoice columns in one try, all with '' or 0 defaults. A failure at
                    // splitPayment leaves the other eight out of this pass.
                    oSQLite.execSQL("ALTER TABLE tb_fatture ADD COLUMN splitPayment INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_fatture ADD COLUMN riferimentoAmministrativo TEXT NOT NULL DEFAULT ''");
                    oSQLite.execSQL("ALTER TABLE tb_fatture ADD COLUMN tipoContratto TEXT NOT NULL DEFAULT ''");
                    oSQLite.execSQL("ALTER TABLE tb_fatture ADD COLUMN identificativoContratto TEXT NOT NULL DEFAULT ''");
                    oSQLite.execSQL("ALTER TABLE tb_fatture ADD COLUMN dataContratto TEXT NOT NULL DEFAULT ''");
                    oSQLite.execSQL("ALTER TABLE tb_fatture ADD COLUMN codiceCommessaConvenzione TEXT NOT NULL DEFAULT ''");
                    oSQLite.execSQL("ALTER TABLE tb_fatture ADD COLUMN cig TEXT NOT NULL DEFAULT ''");
                    oSQLite.execSQL("ALTER TABLE tb_fatture ADD COLUMN cup TEXT NOT NULL DEFAULT ''");
                    oSQLite.execSQL("ALTER TABLE tb_fatture ADD COLUMN note TEXT NOT NULL DEFAULT ''");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //RistoMenu traduzioni
                try {
                    oSQLite.execSQL(SezioniMenuTraduzioniTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Lingue nelle traduzioni categorie e prodotti
                try {
                    // Existing translations default to 'it'. id_lingua 1 becomes 'en', 2 becomes
                    // 'es', and any other value stays 'it'. The UPDATEs depend on both ALTERs in
                    // the same try: if either column already exists, none of the mapping runs.
                    oSQLite.execSQL("ALTER TABLE tb_traduzioni_categorie ADD COLUMN lingua TEXT NOT NULL DEFAULT 'it'");
                    oSQLite.execSQL("ALTER TABLE tb_traduzioni_prodotti ADD COLUMN lingua TEXT NOT NULL DEFAULT 'it'");
                    oSQLite.execSQL("UPDATE tb_traduzioni_prodotti SET lingua = 'en' WHERE id_lingua = 1");
                    oSQLite.execSQL("UPDATE tb_traduzioni_prodotti SET lingua = 'es' WHERE id_lingua = 2");
                    oSQLite.execSQL("UPDATE tb_traduzioni_categorie SET lingua = 'en' WHERE id_lingua = 1");
                    oSQLite.execSQL("UPDATE tb_traduzioni_categorie SET lingua = 'es' WHERE id_lingua = 2");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Scontrino digitale
                try {
                    // Digital receipts are off (0) for every existing cash point.
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN scontrino_digitale INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }
                try {
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN id_modello_ecr_selforder INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN ip_modello_ecr_selforder TEXT NOT NULL DEFAULT ''");
                } catch (Exception e) {
                    manageError(e, ctx);
                }
                try {
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN mode_scontrino_digitale_selforder INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }
                try {
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN scontrino_digitale INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }
                try {
                    oSQLite.execSQL("ALTER TABLE tb_ordini_ristomenu ADD COLUMN email TEXT NOT NULL DEFAULT ''");
                } catch (Exception e) {
                    manageError(e, ctx);
                }
                try {
                    // Creates the digital receipt table used with the cash-point settings above.
                    oSQLite.execSQL(VenbanDigitalTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Traccia stampa comande
                try {
                    // stampato_da_fiscale_ordini starts at 0 on every existing sale.
                    oSQLite.execSQL("ALTER TABLE tb_venban ADD COLUMN stampato_da_fiscale_ordini INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Info cliente
                try {
                    // The three client columns share a try, each defaulting to 0.
                    oSQLite.execSQL("ALTER TABLE tb_clienti ADD COLUMN default_paymemt INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_clienti ADD COLUMN split_payment INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_clienti ADD COLUMN id_listino INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Avanza turni tavoli
                try {
                    // Creates the table for advancing table turns before the cashier and waiter
                    // gestione_turni flags below.
                    oSQLite.execSQL(AvanzaTurniTavoliTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN gestione_turni INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_camerieri ADD COLUMN gestione_turni INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Fidelity profili generazione codice
                try {
                    // Both generation-type columns default to 5 on existing points of sale, each
                    // in its own try.
                    oSQLite.execSQL("ALTER TABLE tb_puntivendita ADD COLUMN tipo_generazione_fidelity INTEGER NOT NULL DEFAULT 5");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_puntivendita ADD COLUMN tipo_generazione_fidelity_default INTEGER NOT NULL DEFAULT 5");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Existing fidelity profiles get an empty prefix.
                    oSQLite.execSQL("ALTER TABLE tb_fidelity_profili ADD COLUMN prefix TEXT NOT NULL DEFAULT ''");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Payme
                try {
                    // The two terminal ids and testo_elimina_code share a try; header_elimina_code
                    // follows in its own.
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN payme_store_id TEXT NOT NULL DEFAULT ''");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN payme_term_id TEXT NOT NULL DEFAULT ''");
                    //Testo elimina code
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN testo_elimina_code TEXT NOT NULL DEFAULT ''");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Header Elimina code
                try {
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN header_elimina_code TEXT NOT NULL DEFAULT ''");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Elimina code
                try {
                    // The queue table and its two preparation tables are created in order in one
                    // try.
                    oSQLite.execSQL(EliminaCodeTable.createTableScript());
                    oSQLite.execSQL(PreparazioneCodeCategorieTable.createTableScript());
                    oSQLite.execSQL(PuntiPrepazioneCodeTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // The queue revision counter starts at 0 on the updates row.
                    oSQLite.execSQL("ALTER TABLE tb_updates ADD COLUMN last_revEliminaCode INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Aggiunta fasce orarie asporti
                try {
                    // Creates the take-away time-band table in its own try.
                    oSQLite.execSQL(FasceOrarieAsportoTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN metodo_stampa_comanda INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN display_esterno INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN show_carte INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Info cameriere sulle righe
                try {
                    // id_cameriere is added to sale rows and restaurant movement rows in separate
                    // tries, both defaulting to 0.
                    oSQLite.execSQL("ALTER TABLE tb_venbanrow ADD COLUMN id_cameriere INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }
                try {
                    oSQLite.execSQL("ALTER TABLE tb_movimenti_risto ADD COLUMN id_cameriere INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }
            }

            // This guard and the following ones up to 2021 use <=, so a database already at
            // exactly that version runs the block again. From 2024 the guards use <.
            if (oldVersion <= 2008) {
                try {
                    oSQLite.execSQL("ALTER TABLE tb_aliquote ADD COLUMN natura TEXT NOT NULL DEFAULT ''");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // dbname defaults to an empty string on the activation row.
                    oSQLite.execSQL("ALTER TABLE tb_nactivation ADD COLUMN dbname TEXT NOT NULL DEFAULT ''");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN rf_report_prodotti INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN rf_report_camerieri INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Eight cloud-closure columns in one try, all starting at 0.
                    oSQLite.execSQL("ALTER TABLE chiusure_fiscali_cloud ADD COLUMN serieDue INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE chiusure_fiscali_cloud ADD COLUMN totale_rep6 INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE chiusure_fiscali_cloud ADD COLUMN totale_rep7 INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE chiusure_fiscali_cloud ADD COLUMN totale_rep8 INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE chiusure_fiscali_cloud ADD COLUMN totale_rep9 INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE chiusure_fiscali_cloud ADD COLUMN totale_rep10 INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE chiusure_fiscali_cloud ADD COLUMN totale_rep11 INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE chiusure_fiscali_cloud ADD COLUMN totale_rep12 INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Six fidelity profile columns in one try, all defaulting to 0.
                    oSQLite.execSQL("ALTER TABLE tb_fidelity_profili ADD COLUMN wallet INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_fidelity_profili ADD COLUMN stampa_numero_card INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_fidelity_profili ADD COLUMN stampa_riepilogo_scontrino INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_fidelity_profili ADD COLUMN scadenza INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_fidelity_profili ADD COLUMN tipo_utilizzo INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_fidelity_profili ADD COLUMN id_iva INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Thirteen gift and prepaid card permissions in one try, all starting
                    // disabled. The first that already exists skips the rest.
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_blocca_ricerca_fidelity INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_gift_card INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_prepagate INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_gestione_gift INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_consulta_movimenti_gift INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_ristampa_gift INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_statistiche_gift INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_usa_scaduta_gift INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_gestione_prepagate INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_consulta_movimenti_prepagate INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_ristampa_prepagate INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_statistiche_prepagate INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_usa_scaduta_prepagate INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Creates the card history table.
                    oSQLite.execSQL(VenbanStoricoCardTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN rilevazione_presenze INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN elimina_code INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_puntivendita ADD COLUMN lasagna_marketing INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }
            }

            if (oldVersion <= 2009) {
                //Aggiungi flag per ordinamento ed utilizzo toolbar su tasti funzioni
                try {
                    // ordinamento and toolbar both start at 0, which the function-key reset below
                    // relies on when it copies rows with toolbar 0.
                    oSQLite.execSQL("ALTER TABLE tb_tasti_funzioni ADD COLUMN ordinamento INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_tasti_funzioni ADD COLUMN toolbar INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Nuove operazioni sulla vendita corrente (ARR,IDC,COU,KIK,RIM,PSC,SCRT,SCT,TRN,SRV,SBC,AVT) per ogni cassiere,
                //poi lo stesso set copiato anche nella toolbar
                try {
                    // Resets twelve quick operations for every cashier. All existing rows with
                    // those codes are deleted, then one row per cashier and code is inserted with
                    // ordinamento 0 and toolbar 0; with three cashiers that is 36 rows. The inner
                    // try keeps a failure here from skipping the toolbar copy below, which sits
                    // only in the outer try.
                    try {
                        // Reads every cashier id. Each one receives the full set of twelve codes.
                        c = oSQLite.rawQuery("SELECT _id FROM tb_cassieri", null);
                        // The codes keep their SQL quotes, so joining them with commas yields IN
                        // ('ARR','IDC',...) and each can be put straight into a VALUES list.
                        final String[] fast = {"'ARR'", "'IDC'", "'COU'", "'KIK'", "'RIM'", "'PSC'", "'SCRT'",
                                "'SCT'", "'TRN'", "'SRV'", "'SBC'", "'AVT'"};
                        // The delete runs before the cursor is read, so no cashier ends up with a
                        // duplicate of these codes from an earlier run.
                        oSQLite.execSQL("DELETE FROM tb_tasti_funzioni WHERE operazione IN ("
                                + Utils.join(fast, ",") + ")");
                        // Each cashier id is read as an int and concatenated into the insert, one
                        // statement per code.
                        while (c.moveToNext()) {
                            for (final String op : fast) {
                                oSQLite.execSQL("INSERT INTO tb_tasti_funzioni(id_cassiere,operazione,ordinamento,toolbar)values("
                                        + c.getInt(0) + "," + op + ",0, 0) ");
                            }
                        }
                    } catch (Exception e) {
                        // A failure here is logged, and the toolbar copy below still runs on
                        // whatever rows exist.
                        manageError(e, ctx);
                    } finally {
                        // Closes the cashier cursor on both paths before the copy below.
                        if (c != null) {
                            c.close();
                        }
                    }

                    // Existing toolbar rows are removed first, so the copy below creates only
                    // rows with toolbar 1.
                    oSQLite.execSQL("DELETE FROM tb_tasti_funzioni WHERE toolbar > 0");
                    // Every row still in the table, all with toolbar 0, is duplicated with
                    // toolbar 1.
                    oSQLite.execSQL("INSERT INTO tb_tasti_funzioni(id_cassiere,operazione,ordinamento,toolbar) SELECT id_cassiere,operazione,ordinamento,1 FROM tb_tasti_funzioni");
                } catch (Exception e) {
                    // Covers the toolbar delete and copy. If the delete throws, no toolbar rows
                    // are created.
                    manageError(e, ctx);
                }

                try {
                    // Existing categories get empty back and fore colour values.
                    oSQLite.execSQL("ALTER TABLE tb_categorie ADD COLUMN hex_backcolor TEXT NOT NULL DEFAULT ''");
                    oSQLite.execSQL("ALTER TABLE tb_categorie ADD COLUMN hex_forecolor TEXT NOT NULL DEFAULT ''");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //tasto per funzioni avanzate su cassetto automatico
                try {
                    // Advanced drawer functions start disabled for existing cashiers.
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_cassetto_automatico_funzioni_avanzate INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }
            }

            //Stampa comanda asporto automatica
            if (oldVersion <= 2010) {
                try {
                    // Automatic take-away order printing starts off for every cash point.
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN stampa_comanda_asporto_automatica INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // On a database rebuilt by the < 996 step, AsportoTable's current script may
                    // already define this column; the ALTER then throws and is only logged.
                    oSQLite.execSQL("ALTER TABLE tb_asporto ADD COLUMN stampato_automatico INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Creates the table of logged-in cashiers.
                    oSQLite.execSQL(CassieriLoggedTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }
            }

            if (oldVersion <= 2011) {
                try {
                    // The three activation columns share a try, with defaults 0, 0 and ''.
                    oSQLite.execSQL("ALTER TABLE tb_nactivation ADD COLUMN check_crediti_fat INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_nactivation ADD COLUMN modulo_elettronica_fat INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_nactivation ADD COLUMN data_scadenza_fat TEXT NOT NULL DEFAULT ''");
                } catch (Exception e) {
                    manageError(e, ctx);
                }
            }

            if (oldVersion <= 2012) {
                try {
                    // magazzino and movimenta_distinta share a try, both starting at 0 for
                    // existing products.
                    oSQLite.execSQL("ALTER TABLE tb_prodotti ADD COLUMN magazzino INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_prodotti ADD COLUMN movimenta_distinta INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Prenotazioni tavoli
                try {
                    // The booking-table link and booking tables are created in separate tries.
                    oSQLite.execSQL(BookingTavoliTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL(BookingTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                // Existing rooms get 15 for alert_prenotazione_minuti.
                try {
                    //minuti di preavviso prenotazione su tb_sale
                    oSQLite.execSQL("ALTER TABLE tb_sale ADD COLUMN alert_prenotazione_minuti INTEGER NOT NULL DEFAULT 15");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // The three booking permissions start disabled for existing cashiers.
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_nuova_prenotazione_tavolo INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_modifica_prenotazione_tavolo INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_elimina_prenotazione_tavolo INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // numero_coperti starts at 0 on every existing table.
                    oSQLite.execSQL("ALTER TABLE tb_tavoli ADD COLUMN numero_coperti INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // id_booking 0 on table accounts, and on sales below, leaves existing rows
                    // unlinked to any booking.
                    oSQLite.execSQL("ALTER TABLE tb_tavolo_conti ADD COLUMN id_booking INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_venban ADD COLUMN id_booking INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN presa_comanda_listino_sala INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Creates the out-of-stock product table used by the availability permission
                    // added next.
                    oSQLite.execSQL(ProductsOutOfStocksTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN presa_comanda_products_availability INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // indirizzo and tipo may already exist on a table rebuilt by the < 996 step,
                    // whose copy fills them; the ALTER then throws and is logged.
                    oSQLite.execSQL("ALTER TABLE tb_asporto ADD COLUMN indirizzo TEXT NOT NULL DEFAULT ''");
                    oSQLite.execSQL("ALTER TABLE tb_asporto ADD COLUMN tipo INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN cassetto_automatico_altri_pagamenti INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }
            }

            if (oldVersion <= 2013) {
                try {
                    // disabilita_condivisione_sale starts at 0 for existing cashiers.
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN disabilita_condivisione_sale INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //nuove tabelle venban acconti e mance
                try {
                    // The deposit and tip tables share a try; a failure at the first skips the
                    // second.
                    oSQLite.execSQL(VenbanAccontoTable.createTableScript());
                    oSQLite.execSQL(VenbanManceTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Anagrafica clienti: riepilogo prenotazioni
                try {
                    // The three booking counters on clients start at 0.
                    oSQLite.execSQL("ALTER TABLE tb_clienti ADD COLUMN prenotazioniChiuse INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_clienti ADD COLUMN prenotazioniNoShow INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_clienti ADD COLUMN prenotazioniAnnullate INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Both new text columns default to 'ACCONTO' on existing points of sale.
                    oSQLite.execSQL("ALTER TABLE tb_puntivendita ADD COLUMN richiesta_mancia_chiusura_conto TEXT NOT NULL DEFAULT 'ACCONTO'");
                    oSQLite.execSQL("ALTER TABLE tb_puntivendita ADD COLUMN descrizione_acconto TEXT NOT NULL DEFAULT 'ACCONTO'");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Three booking permissions for waiters start disabled.
                    oSQLite.execSQL("ALTER TABLE tb_camerieri ADD COLUMN cambia_stato_prenotazione INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_camerieri ADD COLUMN consulta_prenotazioni INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_camerieri ADD COLUMN assegna_prenotazione_tavolo INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Creates the tip table separately from the per-sale tip table above.
                    oSQLite.execSQL(ManceTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }
            }

            if (oldVersion <= 2014) {
                try {
                    // id_variante starts at 0 on existing variant rows of delivery-channel orders.
                    oSQLite.execSQL("ALTER TABLE tb_ordini_varianti_deliverect ADD COLUMN id_variante INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Aggiunta varianti raggruppate
                try {
                    oSQLite.execSQL("ALTER TABLE tb_puntivendita ADD COLUMN raggruppa_varianti_scontrino INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }
            }

            if (oldVersion <= 2015) {
                //Aggiunto prezzi varianti
                try {
                    // Creates the variant price table.
                    oSQLite.execSQL(VariantiPriceTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Permessi eliminazione movimenti trasmessi e verifica configurazione
                try {
                    // Both permissions default to 1, so existing cashiers keep them.
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN elimina_movimento_trasmesso INTEGER NOT NULL DEFAULT 1");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN verifica_configurazione INTEGER NOT NULL DEFAULT 1");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Aggiunto flag indica se stampare numero progressivo comanda
                try {
                    // stampaNumeroComanda defaults to 1 on existing order printers.
                    oSQLite.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN stampaNumeroComanda INTEGER NOT NULL DEFAULT 1");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Aggiunto flag magazzino varianti
                try {
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN variantiMagazzino INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }
            }

            if (oldVersion <= 2016) {
                try {
                    // app_ring starts at 0 for every cash point.
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN app_ring INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Four take-away columns in one try; the three money columns are DOUBLE and
                    // start at 0.
                    oSQLite.execSQL("ALTER TABLE tb_asporto ADD COLUMN pagato_cliente DOUBLE NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_asporto ADD COLUMN resto_consegato DOUBLE NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_asporto ADD COLUMN rider TEXT NOT NULL DEFAULT ''");
                    oSQLite.execSQL("ALTER TABLE tb_asporto ADD COLUMN totale DOUBLE NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Creates the rider table that the new text column on take-away rows refers to
                    // by name.
                    oSQLite.execSQL(RiderTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_prodotti ADD COLUMN descrizione_scontrino_aggiuntiva TEXT NOT NULL DEFAULT ''");
                } catch (Exception e) {
                    manageError(e, ctx);
                }
            }

            //Zone tavoli
            if (oldVersion <= 2017) {
                // Two ALTERs and two CREATEs share one try, so an existing last_rev_zone column
                // skips the zone tables too.
                try {
                    oSQLite.execSQL("ALTER TABLE tb_updates ADD COLUMN last_rev_zone INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_tavoli ADD COLUMN id_zona INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL(StpZoneTable.createTableScript());
                    oSQLite.execSQL(KitchenZoneTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }
            }

            if (oldVersion <= 2018) {
                try {
                    // stat_coperti_chiusi_sale defaults to 1 on existing points of sale.
                    oSQLite.execSQL("ALTER TABLE tb_puntivendita ADD COLUMN stat_coperti_chiusi_sale INTEGER NOT NULL DEFAULT 1");
                } catch (Exception e) {
                    manageError(e, ctx);
                }
            }

            if (oldVersion <= 2019) {
                //Aggiunto recovery stampanti su condivisione sale
                try {
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN nodo_recovery_condivisione_sale INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // stampa_annullo_comanda starts at 2 and modifica_rigo_trasmesso at 0 for
                    // existing waiters.
                    oSQLite.execSQL("ALTER TABLE tb_camerieri ADD COLUMN stampa_annullo_comanda INTEGER NOT NULL DEFAULT 2");
                    oSQLite.execSQL("ALTER TABLE tb_camerieri ADD COLUMN modifica_rigo_trasmesso INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN modifica_data_operazioni_cassa INTEGER NOT NULL DEFAULT 1");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN stampa_annullo_comanda INTEGER NOT NULL DEFAULT 2");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Creates the cash-operation sale table.
                    oSQLite.execSQL(VenbanOpCassaTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Existing cash movements get ora '00:00', completed 1, sync_cloud 1 and
                    // cashier 0.
                    oSQLite.execSQL("ALTER TABLE tb_movimenti_cassa ADD COLUMN ora TEXT NOT NULL DEFAULT '00:00'");
                    oSQLite.execSQL("ALTER TABLE tb_movimenti_cassa ADD COLUMN completed INTEGER NOT NULL DEFAULT 1");
                    oSQLite.execSQL("ALTER TABLE tb_movimenti_cassa ADD COLUMN sync_cloud INTEGER NOT NULL DEFAULT 1");
                    oSQLite.execSQL("ALTER TABLE tb_movimenti_cassa ADD COLUMN id_cassiere INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // paga_prelievo starts at 0 on existing reasons. addCausali and the reason
                    // seeding above write this column.
                    oSQLite.execSQL("ALTER TABLE tb_causali ADD COLUMN paga_prelievo INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                // Rebuild of cl_prezzi: rename, create from PriceTable's script, then copy six
                // columns. tmp_cl_prezzi is not dropped here and stays until dropTable2025 runs in
                // the < 2025 block.
                try {
                    oSQLite.execSQL("ALTER TABLE cl_prezzi RENAME TO tmp_cl_prezzi");
                    oSQLite.execSQL(PriceTable.createTableScript());
                    // Only _id, id_listino, id_prodotto, importo, modified and created are copied;
                    // any other column of the new table takes its declared default.
                    oSQLite.execSQL("INSERT INTO cl_prezzi(_id,id_listino,id_prodotto,importo,modified,created ) SELECT _id,id_listino,id_prodotto,importo,modified,created FROM tmp_cl_prezzi");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                // Same rebuild for tb_fidelity. Both lists name 29 columns in the same order,
                // including the three accept_ columns added in the pre-2000 block, so their values
                // carry over. tmp_tb_fidelity is left for dropTable2025.
                try {
                    oSQLite.execSQL("ALTER TABLE tb_fidelity RENAME TO tmp_tb_fidelity");
                    oSQLite.execSQL(FidelityTable.createTableScript());
                    oSQLite.execSQL("INSERT INTO tb_fidelity(_id,nome,cognome,sesso,data_nascita,indirizzo,cap,city,provincia,phone,email,id_punto_vendita,id_punto_cassa,id_cassiere,country_id,professione,note,fidelity_card,id_profilo_fidelity,punti_usati,punti_presi,punti_disponibili,data_punti_presi,data_punti_usati,created,modified,accept_commerciale,accept_promozionale,accept_loyalty ) SELECT _id,nome,cognome,sesso,data_nascita,indirizzo,cap,city,provincia,phone,email,id_punto_vendita,id_punto_cassa,id_cassiere,country_id,professione,note,fidelity_card,id_profilo_fidelity,punti_usati,punti_presi,punti_disponibili,data_punti_presi,data_punti_usati,created,modified,accept_commerciale,accept_promozionale,accept_loyalty FROM tmp_tb_fidelity");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Three online-order columns in one try. tipo on variant rows starts at 10,
                    // the other two at 0.
                    oSQLite.execSQL("ALTER TABLE tb_ordini_body_estore ADD COLUMN id_sezione_menu INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_ordini_body_estore ADD COLUMN id_menu INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_ordini_body_varianti_estore ADD COLUMN tipo INTEGER NOT NULL DEFAULT 10");
                } catch (Exception e) {
                    manageError(e, ctx);
                }
            }

            if (oldVersion <= 2020) {
                //Tabella pagamenti POS
                try {
                    // Creates the table of card terminal payments.
                    oSQLite.execSQL(PagamentiEcrPos.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                // Five statements on three tables share one try. A failure at the first, for
                // example when the column already exists, skips the credit note columns as well.
                try {
                    //SumUp config
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN sumup_config TEXT NOT NULL DEFAULT ''");
                    //Serie note di credito
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN serie_nota_credito TEXT NOT NULL DEFAULT ''");
                    //Gestione massimo ordinabile
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN gestione_massimo_ordinabile INTEGER NOT NULL DEFAULT 0");
                    //Permesso creazione note di credito
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN nota_credito INTEGER NOT NULL DEFAULT 0");
                    //Nota credito in fatture
                    oSQLite.execSQL("ALTER TABLE tb_fatture ADD COLUMN nota_credito INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //flag produzione su risto
                try {
                    // produzione_risto starts at 0 for existing products.
                    oSQLite.execSQL("ALTER TABLE tb_prodotti ADD COLUMN produzione_risto INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // tb_varianti is rebuilt by copying only _id, descrizione, id_categoria,
                    // importo and negativo; any other column the old table had is not carried
                    // over. tmp_tb_varianti waits for dropTable2025.
                    oSQLite.execSQL("ALTER TABLE tb_varianti RENAME TO tmp_tb_varianti");
                    oSQLite.execSQL(VariantiTable.createTableScript());
                    oSQLite.execSQL("INSERT INTO tb_varianti(_id,descrizione,id_categoria,importo,negativo ) SELECT _id,descrizione,id_categoria,importo,negativo FROM tmp_tb_varianti");
                } catch (Exception e) {
                    manageError(e, ctx);
                }
            }

            if (oldVersion <= 2021) {
                //Logout massivo
                try {
                    // Existing points of sale get '0000' as logout_operatori text.
                    oSQLite.execSQL("ALTER TABLE tb_puntivendita ADD COLUMN logout_operatori TEXT NOT NULL DEFAULT '0000'");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // The offline cash table and the room time-band table are created in one try.
                    oSQLite.execSQL(CasseOfflineTable.createTableScript());
                    oSQLite.execSQL(FasceSaleOpTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Four take-away columns in one try. unique_id starts empty, which
                    // updateIdAsporto below treats as not yet converted.
                    oSQLite.execSQL("ALTER TABLE tb_asporto ADD COLUMN unique_id TEXT NOT NULL DEFAULT ''");
                    oSQLite.execSQL("ALTER TABLE tb_asporto ADD COLUMN pezzi DOUBLE NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_asporto ADD COLUMN pezzi_produzione INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_asporto ADD COLUMN locked INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Nuova gestione quantità prodotti e sezioni
                try {
                    // Four product quantity columns. moltiplicatore_qta defaults to 1, so existing
                    // products keep their quantities as entered.
                    oSQLite.execSQL("ALTER TABLE tb_prodotti ADD COLUMN qta_min_vendita INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_prodotti ADD COLUMN importo_minimo_vendita DOUBLE NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_prodotti ADD COLUMN moltiplicatore_qta DOUBLE NOT NULL DEFAULT 1");
                    oSQLite.execSQL("ALTER TABLE tb_prodotti ADD COLUMN menu_sezioni_mode DOUBLE NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }
                try {
                    // On menu section products, moltiplicatore_qta is INTEGER with default 1,
                    // while the product column above is DOUBLE.
                    oSQLite.execSQL("ALTER TABLE tb_sezioni_prodotti_menu ADD COLUMN qta_min_vendita INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_sezioni_prodotti_menu ADD COLUMN moltiplicatore_qta INTEGER NOT NULL DEFAULT 1");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                // The three settings share a try, all starting at 0.
                try {
                    //Satispay fatture
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN satispay_fatture INTEGER NOT NULL DEFAULT 0");
                    //Valori nutrizionali
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN report_valori_nutrizionali_channels INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN report_valori_nutrizionali_cassa INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //modulo valori nutrizionali
                try {
                    // The nutrition module starts off on the activation row.
                    oSQLite.execSQL("ALTER TABLE tb_nactivation ADD COLUMN modulo_valori_nutrizionali INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Revision valori nutrizionali
                try {
                    oSQLite.execSQL("ALTER TABLE tb_updates ADD COLUMN last_rev_valori_nutrizionali INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Inserisco le tabelle valori nutrizionali
                try {
                    // Six nutrition tables are created in order. The first failure skips the rest.
                    oSQLite.execSQL(ValoriNutrizionaliRistoMenuTable.createTableScript());
                    oSQLite.execSQL(ValoriNutrizionaliEstoreTable.createTableScript());
                    oSQLite.execSQL(ValoriNutrizionaliTable.createTableScript());
                    oSQLite.execSQL(ValoriNutrizionaliProdottoTable.createTableScript());
                    oSQLite.execSQL(ValoriNutrizionaliProdottiMenuTable.createTableScript());
                    oSQLite.execSQL(ValoriNutrizionaliVariantiProdottiTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // The activation row supplies the cash-point id that updateIdAsporto puts in
                    // front of every take-away unique_id. With no row, null is passed on.
                    Cursor cmo = oSQLite.rawQuery(ActivationTable.select(), null);
                    updateIdAsporto(cmo.moveToFirst() ? ActivationTable.cursor(cmo) : null, oSQLite);
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL(ProductsMostClickTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }
                try {
                    // Seeds the click table from products whose counter_click is above 0; products
                    // never clicked get no row.
                    oSQLite.execSQL("INSERT INTO tb_click_prodotti(id_product,counter_click ) SELECT _id,counter_click FROM tb_prodotti WHERE counter_click > 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }
            }

            // From here the guards use <, so a database already at 2024 skips this block.
            if (oldVersion < 2024) {
                try {
                    // Nine columns on three tables share one try. Every waiter room-view flag
                    // defaults to 1.
                    oSQLite.execSQL("ALTER TABLE tb_fidelity_profili ADD COLUMN utilizzo_frequenza INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_add_variante_zero INTEGER NOT NULL DEFAULT 1");
                    oSQLite.execSQL("ALTER TABLE tb_camerieri ADD COLUMN flag_add_variante_zero INTEGER NOT NULL DEFAULT 1");

                    //nuovi campi visualizzazione sala
                    oSQLite.execSQL("ALTER TABLE tb_camerieri ADD COLUMN flag_vis_sala_coperti INTEGER NOT NULL DEFAULT 1");
                    oSQLite.execSQL("ALTER TABLE tb_camerieri ADD COLUMN flag_vis_sala_totale INTEGER NOT NULL DEFAULT 1");
                    oSQLite.execSQL("ALTER TABLE tb_camerieri ADD COLUMN flag_vis_sala_ultima_operazione INTEGER NOT NULL DEFAULT 1");
                    oSQLite.execSQL("ALTER TABLE tb_camerieri ADD COLUMN flag_vis_sala_timer_apertura INTEGER NOT NULL DEFAULT 1");
                    oSQLite.execSQL("ALTER TABLE tb_camerieri ADD COLUMN flag_vis_sala_conti INTEGER NOT NULL DEFAULT 1");
                    oSQLite.execSQL("ALTER TABLE tb_camerieri ADD COLUMN flag_vis_sala_turni INTEGER NOT NULL DEFAULT 1");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //sincronizzazione stampa comande
                try {
                    // last_rev_stp_comande starts at 0 on the updates row.
                    oSQLite.execSQL("ALTER TABLE tb_updates ADD COLUMN last_rev_stp_comande INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }
            }

            // The last step of this block removes the temporary copies left by earlier rebuilds.
            if (oldVersion < 2025) {
                //gestione stampanti comande
                try {
                    // The cashier flag, the printer status table and tipo_riepilogo share a try,
                    // so an existing flag column skips the other two.
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_manage_stampanti_comande INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL(StpComandeStatusTable.createTableScript());
                    oSQLite.execSQL("ALTER TABLE tb_stp_comande ADD COLUMN tipo_riepilogo INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }
                //divisione conto nei pagamenti: disattivata se manca il modulo ristorazione
                try {
                    // show_divisione_conto defaults to 1 on every cash point. If an activation row
                    // exists and its restaurant module is off, every cash point with _id > 0 is
                    // then set back to 0. With no activation row, the default 1 stays.
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN show_divisione_conto INTEGER NOT NULL DEFAULT 1");
                    Cursor cursor = oSQLite.rawQuery(ActivationTable.select(), null);
                    ActivationObject object;
                    if (cursor.moveToFirst()) {
                        object = ActivationTable.cursor(cursor);
                    } else {
                        object = null;
                    }
                    // A null object, meaning no activation row, leaves the column at its default.
                    if (object != null && !object.isModuloRistorazione()) {
                        ContentValues displayValues = new ContentValues();
                        displayValues.put("show_divisione_conto", 0);
                        oSQLite.update("tb_punti_cassa", displayValues, "_id > 0", null);
                    }
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                // Runs after the version 2019 and 2020 rebuilds have copied rows out of their tmp_
                // tables.
                dropTable2025(oSQLite, ctx);
            }

            if (oldVersion < 2026) {
                //Cassieri: funzioni swipe riga vendita
                try {
                    // The defaults are the action ids of RowFunction.QTY_L and QTY_P, read at
                    // upgrade time and written into the schema as literal numbers; a later change
                    // to those ids does not change the stored defaults.
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN sale_row_swipe_left INTEGER NOT NULL DEFAULT "
                            + RowFunction.QTY_L.getActionId());
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN sale_row_swipe_right INTEGER NOT NULL DEFAULT "
                            + RowFunction.QTY_P.getActionId());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // slow_time starts at 0 on every table.
                    oSQLite.execSQL("ALTER TABLE tb_tavoli ADD COLUMN slow_time INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }
            }

            if (oldVersion < 2027) {
                //id pc, id_venban e tipo pagamento su asporto
                try {
                    // The three take-away columns share a try, all starting at 0.
                    oSQLite.execSQL("ALTER TABLE tb_asporto ADD COLUMN id_pc INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_asporto ADD COLUMN id_venban INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_asporto ADD COLUMN tipo_pagamento INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }
            }

            if (oldVersion < 2028) {
                try {
                    // Existing categories start with id_padre 0, so the recursive category queries
                    // climb from them only to a category whose _id is 0, if one exists.
                    oSQLite.execSQL("ALTER TABLE tb_categorie ADD COLUMN id_padre INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_prodotti ADD COLUMN menu_value_type INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_puntivendita ADD COLUMN menu_mix_arrotondamento INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_puntivendita ADD COLUMN menu_mix_varianti INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }
            }

            // Rebuilds the two sale-row tables, then every index, then repairs row references.
            if (oldVersion < 2031) {
                //Ricreo tb_movimenti_risto
                try {
                    // tb_movimenti_risto is renamed and recreated from the current script, its
                    // indexes are created, and MovimentiRistoTable's update script runs; the
                    // renamed table is not dropped in this method.
                    oSQLite.execSQL("ALTER TABLE tb_movimenti_risto RENAME TO tmp_tb_movimenti_risto");
                    oSQLite.execSQL(MovimentiRistoTable.createTableScript());
                    // SQLite keeps index names attached to a renamed table, so names still held by
                    // the renamed copy can clash here. The full index rebuild below settles this.
                    createIndex(oSQLite, ctx, MovimentiRistoTable.createIndex());
                    oSQLite.execSQL(MovimentiRistoTable.updateTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }
                //Ricreo tb_venbanrow
                try {
                    // Same sequence for tb_venbanrow, with VenbanRowTable's scripts.
                    oSQLite.execSQL("ALTER TABLE tb_venbanrow RENAME TO tmp_tb_venbanrow");
                    oSQLite.execSQL(VenbanRowTable.createTableScript());
                    createIndex(oSQLite, ctx, VenbanRowTable.createIndex());
                    oSQLite.execSQL(VenbanRowTable.updateTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }
                //Ricrea tutti gli indici
                try {
                    // deleteAllIndex tries to drop every index listed in sqlite_master, and
                    // createAllIndex then builds the full set from the table classes. They share a
                    // try, so the rebuild is skipped if deleteAllIndex itself throws outside its
                    // own catch.
                    deleteAllIndex(oSQLite, ctx);
                    createAllIndex(oSQLite, ctx);
                } catch (Exception e) {
                    manageError(e, ctx);
                }
                //Nuovi campi servizio e tipo assegnazione servizio
                try {
                    // The two room service columns share a try, both starting at 0.
                    oSQLite.execSQL("ALTER TABLE tb_sale ADD COLUMN tipo_assegnazione_servizio INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_sale ADD COLUMN servizio DOUBLE NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }
                //nuovi campi numero turni e turno corrente
                try {
                    // num_turni and current_turno both start at 1 on existing table accounts.
                    oSQLite.execSQL("ALTER TABLE tb_tavolo_conti ADD COLUMN num_turni INTEGER NOT NULL DEFAULT 1");
                    oSQLite.execSQL("ALTER TABLE tb_tavolo_conti ADD COLUMN current_turno INTEGER NOT NULL DEFAULT 1");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                // Runs after the rebuilt tb_venbanrow is in place, so the reference repair works
                // on the new table.
                fixDb2031(oSQLite, ctx);
            }

            if (oldVersion < 2032) {
                //Destinazioni clienti
                try {
                    // Creates the client destination table that tb_fatture.id_destinazione refers
                    // to in the next block.
                    oSQLite.execSQL(DestinazioniClientiTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Documenti
                try {
                    // Seven document permissions in one try, all starting disabled for existing
                    // cashiers.
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_gestione_documenti INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_consulta_documenti INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_elimina_documenti INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_stampa_documenti INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_gestione_fuori_fido INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_esporta_documento INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_modifica_documento INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Tabelle conteggio persone
                try {
                    // Both people-counting tables are created first, then their indexes.
                    oSQLite.execSQL(ContaPersoneTable.createTableScript());
                    oSQLite.execSQL(ContaPersoneDateTable.createTableScript());
                    createIndex(oSQLite, ctx, ContaPersoneTable.createIndex());
                    createIndex(oSQLite, ctx, ContaPersoneDateTable.createIndex());
                } catch (Exception e) {
                    manageError(e, ctx);
                }
                try {
                    // The people-counting service starts off on every cash point.
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN servizio_contapersone INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Ricreo gli indici di tb_venbanrow
                try {
                    // Drops all indexes of tb_venbanrow and recreates them from
                    // VenbanRowTable.createIndex.
                    recreateIndexBy("tb_venbanrow", VenbanRowTable.createIndex(), oSQLite, ctx);
                } catch (Exception e) {
                    manageError(e, ctx);
                }
            }

            if (oldVersion < 2033) {
                //Conti annullati
                try {
                    // Six columns on cancelled accounts share a try, with '' or 0 defaults.
                    oSQLite.execSQL("ALTER TABLE tb_conti_annullati ADD COLUMN id_tavolo INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_conti_annullati ADD COLUMN id_sala INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_conti_annullati ADD COLUMN preconto_print INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_conti_annullati ADD COLUMN motivazione TEXT NOT NULL DEFAULT ''");
                    oSQLite.execSQL("ALTER TABLE tb_conti_annullati ADD COLUMN desc_operatore TEXT NOT NULL DEFAULT ''");
                    oSQLite.execSQL("ALTER TABLE tb_conti_annullati ADD COLUMN tipo_operatore INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Creates the table of edited and deleted rows, extended in the < 2035 block.
                    oSQLite.execSQL(RowsEditDeleteTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Tabella motivazioni
                try {
                    // Creates the reason table read by the richiedi_motivazione columns below.
                    oSQLite.execSQL(MotivazioniTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_tavolo_conti ADD COLUMN preconto_printed INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Existing waiters get the five-character text '00000'; cashiers get the same
                    // below.
                    oSQLite.execSQL("ALTER TABLE tb_camerieri ADD COLUMN richiedi_motivazione TEXT NOT NULL DEFAULT '00000'");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN richiedi_motivazione TEXT NOT NULL DEFAULT '00000'");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // The new item-product table gets its indexes in the same try, so a failed
                    // CREATE also skips them.
                    oSQLite.execSQL(FidelityProfiliItemsProductsTable.createTableScript());
                    createIndex(oSQLite, ctx, FidelityProfiliItemsProductsTable.createIndex());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Ricreo tb_fidelity_profili_items con i nuovi indici
                try {
                    // Called with an empty array, recreateIndexBy only drops this table's indexes,
                    // which frees their names before the rename. The new table's indexes come from
                    // FidelityProfiliItemsTable. createQueryUpdate runs before
                    // tmp_tb_fidelity_profili_items is dropped, all in one try, so any failure
                    // keeps the temporary table.
                    recreateIndexBy("tb_fidelity_profili_items", new String[0], oSQLite, ctx);
                    oSQLite.execSQL("ALTER TABLE tb_fidelity_profili_items RENAME TO tmp_tb_fidelity_profili_items");
                    oSQLite.execSQL(FidelityProfiliItemsTable.createTableScript());
                    createIndex(oSQLite, ctx, FidelityProfiliItemsTable.createIndex());
                    oSQLite.execSQL(FidelityProfiliItemsTable.createQueryUpdate());
                    oSQLite.execSQL("DROP TABLE tmp_tb_fidelity_profili_items");
                } catch (Exception e) {
                    manageError(e, ctx);
                }
            }

            if (oldVersion < 2034) {
                //Destinazione fattura
                try {
                    // After the new column is added, the invoice indexes are dropped and rebuilt
                    // from FattureTable.createIndex in the same try.
                    oSQLite.execSQL("ALTER TABLE tb_fatture ADD COLUMN id_destinazione INTEGER NOT NULL DEFAULT 0");
                    recreateIndexBy("tb_fatture", FattureTable.createIndex(), oSQLite, ctx);
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Descrizione alternativa per la comanda su Prodotti
                try {
                    oSQLite.execSQL("ALTER TABLE tb_prodotti ADD COLUMN descrizione_comanda TEXT NOT NULL DEFAULT ''");
                    // Existing products copy descrizione_scontrino into the new column. The UPDATE
                    // runs only when the ALTER succeeds.
                    oSQLite.execSQL("UPDATE tb_prodotti SET descrizione_comanda = descrizione_scontrino WHERE _id > 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Descrizione alternativa per la comanda su Movimenti Risto
                try {
                    oSQLite.execSQL("ALTER TABLE tb_movimenti_risto ADD COLUMN descrizione_comanda TEXT NOT NULL DEFAULT ''");
                    // Existing movements copy desc_prodotto_ecr, so old rows print as they did
                    // before.
                    oSQLite.execSQL("UPDATE tb_movimenti_risto SET descrizione_comanda = desc_prodotto_ecr WHERE _id > 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Descrizione alternativa per la comanda su Varianti
                try {
                    oSQLite.execSQL("ALTER TABLE tb_varianti ADD COLUMN descrizione_comanda TEXT NOT NULL DEFAULT ''");
                    // Variants copy descrizione.
                    oSQLite.execSQL("UPDATE tb_varianti SET descrizione_comanda = descrizione WHERE _id > 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Descrizione alternativa per la comanda su Traduzioni Prodotti
                try {
                    oSQLite.execSQL("ALTER TABLE tb_traduzioni_prodotti ADD COLUMN descrizione_comanda TEXT NOT NULL DEFAULT ''");
                    // Product translations copy their descrizione_scontrino.
                    oSQLite.execSQL("UPDATE tb_traduzioni_prodotti SET descrizione_comanda = descrizione_scontrino WHERE _id > 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Rebuilds the indexes of five variant tables, then creates the variant
                    // translation table and its indexes, all in one try.
                    recreateIndexVarianti(oSQLite, ctx);
                    oSQLite.execSQL(TraduzioniVariantiTable.createTableScript());
                    createIndex(oSQLite, ctx, TraduzioniVariantiTable.createIndex());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Sale permesse e proposta varianti automatica per Camerieri e Cassieri
                try {
                    // sale is nullable TEXT with no default, so existing cashiers and waiters get
                    // NULL rather than an empty string.
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN sale TEXT");
                    oSQLite.execSQL("ALTER TABLE tb_camerieri ADD COLUMN sale TEXT");
                    oSQLite.execSQL("ALTER TABLE tb_camerieri ADD COLUMN flag_proponi_varianti_automatico INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_proponi_varianti_automatico INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }
            }

            if (oldVersion < 2035) {
                //Descrizione conto nei conti annullati
                try {
                    // Existing cancelled accounts get '01' as desc_conto.
                    oSQLite.execSQL("ALTER TABLE tb_conti_annullati ADD COLUMN desc_conto TEXT NOT NULL DEFAULT '01'");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Tipo mancia
                try {
                    // tipo_mancia starts at 0 on existing tip rows.
                    oSQLite.execSQL("ALTER TABLE tb_venban_mance ADD COLUMN tipo_mancia INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // modifica_tipo and apertura_tavolo share a try. apertura_tavolo's default is
                    // the upgrade day, fixed as a literal in the schema.
                    oSQLite.execSQL("ALTER TABLE tb_rows_deleted_edited ADD COLUMN modifica_tipo INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_rows_deleted_edited ADD COLUMN apertura_tavolo TEXT NOT NULL DEFAULT '"
                            + DateController.internToday() + "'");
                } catch (Exception e) {
                    manageError(e, ctx);
                }
            }

            if (oldVersion < 2036) {
                try {
                    // soglia_minima_utilizzo starts at 0 on existing fidelity profiles.
                    oSQLite.execSQL("ALTER TABLE tb_fidelity_profili ADD COLUMN soglia_minima_utilizzo INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Dati cliente sugli ordini cloud
                try {
                    // The three contact columns share a try, all starting as empty text.
                    oSQLite.execSQL("ALTER TABLE tb_ordini_cloud ADD COLUMN phone TEXT NOT NULL DEFAULT ''");
                    oSQLite.execSQL("ALTER TABLE tb_ordini_cloud ADD COLUMN indirizzo TEXT NOT NULL DEFAULT ''");
                    oSQLite.execSQL("ALTER TABLE tb_ordini_cloud ADD COLUMN email TEXT NOT NULL DEFAULT ''");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // importo is a DOUBLE starting at 0; the franchisor billing method starts at
                    // 0.
                    oSQLite.execSQL("ALTER TABLE tb_venban_coupons ADD COLUMN importo DOUBLE NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_venban_coupons ADD COLUMN metodo_fatturazione_franchisor INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // open_drawer_preconto starts at 0, while both zero-amount print settings
                    // start at 1.
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN open_drawer_preconto INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN print_fiscal_zero INTEGER NOT NULL DEFAULT 1");
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN print_preconto_zero INTEGER NOT NULL DEFAULT 1");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Flag visualizza dettaglio tavoli cassieri
                try {
                    // flag_show_info_tavoli starts disabled for existing cashiers.
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_show_info_tavoli INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Both waiter permissions start at 0 and share a try.
                    oSQLite.execSQL("ALTER TABLE tb_camerieri ADD COLUMN stampa_comanda INTEGER NOT NULL DEFAULT 0");
                    oSQLite.execSQL("ALTER TABLE tb_camerieri ADD COLUMN consulta_esistenza INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }
            }

            if (oldVersion < 2037) {
                //Flag gestione pin
                try {
                    // The PIN flag is added to cashiers and waiters in separate tries.
                    oSQLite.execSQL("ALTER TABLE tb_cassieri ADD COLUMN flag_gestione_pin INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    oSQLite.execSQL("ALTER TABLE tb_camerieri ADD COLUMN flag_gestione_pin INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // ordine_mode starts at 0 on every table.
                    oSQLite.execSQL("ALTER TABLE tb_tavoli ADD COLUMN ordine_mode INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Tabella configurazione POS
                try {
                    // Creates the POS configuration table and its indexes before the copy below
                    // fills it.
                    oSQLite.execSQL(ConfPosTable.createTableScript());
                    createIndex(oSQLite, ctx, ConfPosTable.createIndex());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Inserisco la configurazione POS attuale del punto cassa
                try {
                    // Copies the current cash-point settings into tb_conf_pos. The activation
                    // gives the cash-point id, and the matching row is turned into an
                    // AbstractPosCF.
                    ActivationObject ao = getActivationObject(oSQLite, ctx);

                    // Looks up only the cash point whose _id matches the activation, bound as a
                    // string.
                    Cursor cursor = oSQLite.rawQuery(PuntiCassaTable.select().append(" WHERE ").append("_id")
                            .append(" = ?").toString(), new String[]{String.valueOf(ao.getIdPuntoCassa())});
                    AbstractPosCF m_objPuntoCassa = null;

                    // moveToNext is called before the null check, so the loop converts at most one
                    // row even when several match.
                    while (cursor.moveToNext() && m_objPuntoCassa == null) {
                        m_objPuntoCassa = PuntiCassaTable.createAbstractPos(cursor);
                    }

                    // With no matching cash point nothing is inserted. CONFLICT_IGNORE skips a row
                    // that clashes with one already in tb_conf_pos.
                    if (m_objPuntoCassa != null) {
                        ContentValues cv = new ContentValues();
                        ConfPosTable.createResyncContentValues(cv, m_objPuntoCassa);
                        oSQLite.insertWithOnConflict("tb_conf_pos", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                } catch (Exception e) {
                    manageError(e, ctx);
                }
            }

            if (oldVersion < 2038) {
                //Tara prodotto
                try {
                    // tara is a DOUBLE starting at 0 on existing products.
                    oSQLite.execSQL("ALTER TABLE tb_prodotti ADD COLUMN tara DOUBLE NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                try {
                    // Creates the PLU key table in its own try.
                    oSQLite.execSQL(TastiPluTable.createTableScript());
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //partita iva
                try {
                    // piva starts as empty text on the activation row.
                    oSQLite.execSQL("ALTER TABLE tb_nactivation ADD COLUMN piva TEXT NOT NULL DEFAULT ''");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //serie scontrino
                try {
                    // The cash-point receipt series and the per-sale series are added in separate
                    // tries.
                    oSQLite.execSQL("ALTER TABLE tb_punti_cassa ADD COLUMN serie_scontrino TEXT NOT NULL DEFAULT ''");
                } catch (Exception e) {
                    manageError(e, ctx);
                }
                try {
                    // serie_scontrino and counter_retry share a try, with defaults '' and 0.
                    oSQLite.execSQL("ALTER TABLE tb_venban ADD COLUMN serie_scontrino TEXT NOT NULL DEFAULT ''");
                    oSQLite.execSQL("ALTER TABLE tb_venban ADD COLUMN counter_retry INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Listino scalare
                try {
                    // listino_scalare 0 leaves every existing price list non-tiered.
                    oSQLite.execSQL("ALTER TABLE tb_listini ADD COLUMN listino_scalare INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    manageError(e, ctx);
                }

                //Tabella listini scalari
                try {
                    // Creates the tiered price table read by DISTINCT_FASCE_LISTINI, then its
                    // indexes.
                    oSQLite.execSQL(PriceFasceTable.createTableScript());
                    createIndex(oSQLite, ctx, PriceFasceTable.createIndex());
                } catch (Exception e) {
                    manageError(e, ctx);
                }
            }
        }
    }

    /**
     * Returns the first activation row, or null when the table is empty or the query fails. The
     * return inside the loop reads at most one row, and finally closes any cursor it opened on
     * both paths.
     */
    private static ActivationObject getActivationObject(SQLiteDatabase db, Context c) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(ActivationTable.select(), null);
            while (cursor.moveToNext()) {
                return ActivationTable.cursor(cursor);
            }
        } catch (Exception e) {
            manageError(e, c);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Reads the cash point named by the activation and builds it with an empty list as the second
     * argument. Returns the first match, or null when nothing matches or the query fails.
     */
    private static PuntoCassa getPuntoCassa(ActivationObject activationObject, SQLiteDatabase db, Context c) {
        Cursor cursor = null;
        try {
            // The id is bound as a parameter and never concatenated into the SQL.
            String query = PuntiCassaTable.select() + " WHERE " + "_id" + " = ?";

            // The cash point of the activation; with no activation nothing matches.
            cursor = db.rawQuery(query, new String[]{String.valueOf(activationObject != null ? activationObject.getIdPuntoCassa() : 0)});
            while (cursor.moveToNext()) {
                return PuntiCassaTable.cursor(cursor, new ArrayList<>());
            }
        } catch (Exception e) {
            manageError(e, c);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Rebuilds the indexes of five variant tables. recreateIndexBy catches its own errors, so one
     * table failing does not stop the others.
     */
    private static void recreateIndexVarianti(SQLiteDatabase db, Context c) {
        recreateIndexBy("tb_varianti", VariantiTable.createIndex(), db, c);
        recreateIndexBy("tb_varianti_tipo", VariantiTipoTable.createIndex(), db, c);
        recreateIndexBy("tb_varianti_prodotti", VariantiProdottiTable.createIndex(), db, c);
        recreateIndexBy("tb_prezzi_varianti", VariantiPriceTable.createIndex(), db, c);
        recreateIndexBy("tb_varianti_personalizzate", VariantiPersonalizzateTable.createIndex(), db, c);
    }

    /**
     * Runs every table class's index statements. createIndex has its own try per table, so one
     * failing set leaves the other tables' indexes intact. Used by createDatabase and by the <
     * 2031 step after deleteAllIndex.
     */
    private static void createAllIndex(SQLiteDatabase db, Context c) {
        createIndex(db, c, ActivationTable.createIndex());
        createIndex(db, c, CausaliTable.createIndex());
        createIndex(db, c, PulsantiProdottiTable.createIndex());
        createIndex(db, c, ContiPuntoVenditaTable.createIndex());
        createIndex(db, c, CategoriaMerceologicaTable.createIndex());
        createIndex(db, c, SottoCategoriaMerceologicaTable.createIndex());
        createIndex(db, c, TraduzioniProdottiTable.createIndex());
        createIndex(db, c, TraduzioniCategorieTable.createIndex());
        createIndex(db, c, ContatoreTicketTable.createIndex());
        createIndex(db, c, ProductsMenuTable.createIndex());
        createIndex(db, c, SezioniMenuTable.createIndex());
        createIndex(db, c, SezioneProdottiMenuTable.createIndex());
        createIndex(db, c, AliquoteProdottiTable.createIndex());
        createIndex(db, c, StpProdottiTable.createIndex());
        createIndex(db, c, MovimentiRistoTable.createIndex());
        createIndex(db, c, StpComandeTable.createIndex());
        createIndex(db, c, VariantiPersonalizzateTable.createIndex());
        createIndex(db, c, BarcodeTable.createIndex());
        createIndex(db, c, CountryTable.createIndex());
        createIndex(db, c, UpdatesTable.createIndex());
        createIndex(db, c, CassieriTable.createIndex());
        createIndex(db, c, RaggruppamentoPulsantiTable.createIndex());
        createIndex(db, c, AliquoteTable.createIndex());
        createIndex(db, c, AdvsTable.createIndex());
        createIndex(db, c, AdvsRowsTable.createIndex());
        createIndex(db, c, AdvsSchedulingTable.createIndex());
        createIndex(db, c, AdvsSchedulingRowsTable.createIndex());
        createIndex(db, c, ListiniTable.createIndex());
        createIndex(db, c, UomTable.createIndex());
        createIndex(db, c, PuntiVenditaTable.createIndex());
        createIndex(db, c, PuntiCassaTable.createIndex());
        createIndex(db, c, MovimentiCassaTable.createIndex());
        createIndex(db, c, PriceTable.createIndex());
        createIndex(db, c, FattureTable.createIndex());
        createIndex(db, c, VenbanTable.createIndex());
        createIndex(db, c, FidelityTable.createIndex());
        createIndex(db, c, FidelityProfiliTable.createIndex());
        createIndex(db, c, FidelityProfiliItemsTable.createIndex());
        createIndex(db, c, FidelityProfiliItemsCategorieTable.createIndex());
        createIndex(db, c, FidelityCategorieEscluseTable.createIndex());
        createIndex(db, c, ClientiTable.createIndex());
        createIndex(db, c, PromoTable.createIndex());
        createIndex(db, c, PromoArticoliTable.createIndex());
        createIndex(db, c, VenbanRowTable.createIndex());
        createIndex(db, c, VenbanPaymentsTable.createIndex());
        createIndex(db, c, ProductsTable.createIndex());
        createIndex(db, c, ProductsOutOfStocksTable.createIndex());
        createIndex(db, c, TastiFunzioniTable.createIndex());
        createIndex(db, c, OrdiniEstoreTable.createIndex());
        createIndex(db, c, OrdiniBodyEstoreTable.createIndex());
        createIndex(db, c, OrdiniNoteEstoreTable.createIndex());
        createIndex(db, c, OrdiniBodyVariantiEstoreTable.createIndex());
        createIndex(db, c, VariantiTable.createIndex());
        createIndex(db, c, SaleTable.createIndex());
        createIndex(db, c, TavoliTable.createIndex());
        createIndex(db, c, OrdiniDeliverectTable.createIndex());
        createIndex(db, c, OrdiniBodyDeliverectTable.createIndex());
        createIndex(db, c, OrdiniVariantiDeliverectTable.createIndex());
        createIndex(db, c, KitchenMonitorsTable.createIndex());
        createIndex(db, c, KitchenMonitorProdottiTable.createIndex());
        createIndex(db, c, AsportoTable.createIndex());
        createIndex(db, c, VariantiTipoTable.createIndex());
        createIndex(db, c, VariantiProdottiTable.createIndex());
        createIndex(db, c, VoceGenericaTable.createIndex());
        createIndex(db, c, MovimentoContoRomanaTable.createIndex());
        createIndex(db, c, TavoloContiTable.createIndex());
        createIndex(db, c, CloudOrdiniTable.createIndex());
        createIndex(db, c, OrdiniRistoMenuTable.createIndex());
        createIndex(db, c, OrdiniRistoMenuBodyTable.createIndex());
        createIndex(db, c, OrdiniRistoMenuMenuBodyVariantiTable.createIndex());
        createIndex(db, c, StpComandeRiepilogaCategorieEsclusiTable.createIndex());
        createIndex(db, c, StpTestoLayoutTable.createIndex());
        createIndex(db, c, PianificazioneListiniTable.createIndex());
        createIndex(db, c, PianificazioneListiniFasceTable.createIndex());
        createIndex(db, c, SezioniMenuTraduzioniTable.createIndex());
        createIndex(db, c, VenbanDigitalTable.createIndex());
        createIndex(db, c, AvanzaTurniTavoliTable.createIndex());
        createIndex(db, c, EliminaCodeTable.createIndex());
        createIndex(db, c, PreparazioneCodeCategorieTable.createIndex());
        createIndex(db, c, PuntiPrepazioneCodeTable.createIndex());
        createIndex(db, c, FasceOrarieAsportoTable.createIndex());
        createIndex(db, c, VenbanStoricoCardTable.createIndex());
        createIndex(db, c, CassieriLoggedTable.createIndex());
        createIndex(db, c, BookingTavoliTable.createIndex());
        createIndex(db, c, BookingTable.createIndex());
        createIndex(db, c, VenbanAccontoTable.createIndex());
        createIndex(db, c, VenbanManceTable.createIndex());
        createIndex(db, c, VariantiPriceTable.createIndex());
        createIndex(db, c, StpZoneTable.createIndex());
        createIndex(db, c, KitchenZoneTable.createIndex());
        createIndex(db, c, VenbanOpCassaTable.createIndex());
        createIndex(db, c, FasceSaleOpTable.createIndex());
        createIndex(db, c, CasseOfflineTable.createIndex());
        createIndex(db, c, ValoriNutrizionaliEstoreTable.createIndex());
        createIndex(db, c, ValoriNutrizionaliRistoMenuTable.createIndex());
        createIndex(db, c, ValoriNutrizionaliTable.createIndex());
        createIndex(db, c, ValoriNutrizionaliProdottoTable.createIndex());
        createIndex(db, c, ValoriNutrizionaliProdottiMenuTable.createIndex());
        createIndex(db, c, ValoriNutrizionaliVariantiProdottiTable.createIndex());
        createIndex(db, c, ProductsMostClickTable.createIndex());
        createIndex(db, c, StpComandeStatusTable.createIndex());
        createIndex(db, c, ContaPersoneTable.createIndex());
        createIndex(db, c, ContaPersoneDateTable.createIndex());
        createIndex(db, c, FidelityProfiliItemsProductsTable.createIndex());
        createIndex(db, c, TraduzioniVariantiTable.createIndex());
        createIndex(db, c, ConfPosTable.createIndex());
        createIndex(db, c, PriceFasceTable.createIndex());
    }

    /**
     * Executes the statements in order. The try wraps the whole loop, so the first failing
     * statement skips the rest of that array, while an empty array does nothing.
     */
    private static void createIndex(SQLiteDatabase db, Context c, String[] strings) {
        try {
            for (String str : strings)
                db.execSQL(str);
        } catch (Exception e) {
            manageError(e, c);
        }
    }

    public static void onDowngrade(Context context, SQLiteDatabase db, int oldVersion) {
        DatabaseLogger.getInstance(context).writeLog("DATABASE DOWNGRADE" + " - PROVA A RESETTARE VERSIONE : VECCHIA : " + oldVersion + " -> ATTUALE : " + MobiposController.getNumericVersione());
        db.execSQL("PRAGMA user_version = " + MobiposController.getNumericVersione());
        DatabaseLogger.getInstance(context).writeLog("DATABASE DOWNGRADE" + " - FIXATO ALLA VERSIONE CORRENTE ");
    }

    /**
     * Two passes over tb_venbanrow. First, rows that reference themselves (riferimento = _id) and
     * were inserted before a fixed cutoff date get riferimento NULL. Second, the cursor lists rows
     * whose parent, or the row itself when riferimento is NULL, belongs to another sale, and each
     * is pointed at the nearest earlier row of its own sale whose tipo is VE, PR, ME, MR or P.
     */
    public static void fixDb2031(SQLiteDatabase db, Context c) {
        Cursor cursor1 = null;
        try {
            db.execSQL("UPDATE tb_venbanrow SET riferimento = null WHERE _id IN (select _id from tb_venbanrow where riferimento = _id and date(datains) < '2025-01-01')");
            // If riferimento names a missing row, the inner subquery is NULL and <> yields NULL,
            // so that row is not listed.
            cursor1 = db.rawQuery("select id_venban,_id from tb_venbanrow as td where td.id_venban <> (Select id_venban from tb_venbanrow where _id = ifnull(td.riferimento,td._id))", null);
            while (cursor1.moveToNext()) {
                // MAX(_id) below the row's own _id picks the closest preceding qualifying row.
                // Example: row 50 of sale 7 refers to row 12 of sale 3, and sale 7 has VE rows 44
                // and 48, so riferimento becomes 48. With no qualifying row, the subquery is NULL
                // and riferimento becomes NULL.
                db.execSQL("UPDATE tb_venbanrow SET riferimento = (SELECT MAX(_id) from tb_venbanrow where id_venban = " + cursor1.getInt(0) + " and tipo in ('VE','PR','ME','MR','P') and _id < " + cursor1.getInt(1) + ") WHERE _id = " + cursor1.getInt(1));
            }

        } catch (Exception e) {
            manageError(e, c);
        } finally {
            if (cursor1 != null)
                cursor1.close();
        }
    }

    /**
     * Makes take-away ids distinct across cash points, then repoints restaurant movements to the
     * new ids. The caller must pass a non-null activation, since its cash-point id is read first.
     */
    private static void updateIdAsporto(ActivationObject activationObject, SQLiteDatabase db) {
        // The cash-point id is left-padded with zeros to four characters and joined to _id: cash
        // point 7 and _id 15 give '000715'. Rows whose unique_id already starts with '0' are
        // skipped, so with ids below 1000 a rerun leaves converted rows alone. The empty default
        // does not match LIKE '0%' and is converted.
        db.execSQL("UPDATE tb_asporto SET unique_id = '" + String.format("%4s", activationObject.getIdPuntoCassa()).replace(' ', '0') + "' || _id WHERE unique_id NOT LIKE '0%'");
        // Every movement whose id_tavolo equals a take-away _id takes that row's unique_id cast to
        // an integer, so '000715' becomes 715 and the leading zeros are lost.
        db.execSQL("UPDATE tb_movimenti_risto SET id_tavolo = (SELECT cast(unique_id AS INTEGER) FROM tb_asporto WHERE tb_asporto._id = id_tavolo) WHERE id_tavolo IN (SELECT tb_asporto._id FROM tb_asporto)");
    }

    /**
     * Every error goes to DebugLogger first. An UnsafeSqlException then writes its own log text to
     * QueryUnSafeLogger, and any other exception writes its message and full stack trace to
     * DatabaseLogger. Nothing is rethrown, so callers carry on after logging.
     */
    public static void manageError(Exception ex, Context c) {
        DebugLogger.getInstance().writeException(ex);
        // The cast is needed to reach getLog, which only the unsafe-query exception type has.
        if (ex instanceof CheckUnsafeQuerySqlite.UnsafeSqlException) {
            QueryUnSafeLogger.getInstance(c).writeLog(((CheckUnsafeQuerySqlite.UnsafeSqlException) ex).getLog());
        } else {
            DatabaseLogger.getInstance(c).writeLog("MANAGE ERROR" + " - " + ex.getMessage() + " | " + Arrays.toString(ex.getStackTrace()));
        }
    }

    /**
     * Calls endArray, which consumes the closing bracket of the current JSON array; it does not
     * release the reader. A null reader is ignored and an IOException is logged, while gson's
     * IllegalStateException, thrown when the next token is not an array end, reaches the caller.
     */
    public static void closeReader(JsonReader reader, Context c) {
        try {
            if (reader != null)
                reader.endArray();
        } catch (IOException e) {
            manageError(e, c);
        }
    }

    /**
     * Lists every index name in sqlite_master and drops each one while reading. IF EXISTS keeps an
     * index that is already gone from throwing. The try covers the whole loop, so the first drop
     * that throws ends it and the remaining indexes stay.
     */
    private static void deleteAllIndex(SQLiteDatabase db, Context c) {
        Cursor cursor1 = null;
        try {
            // Reads names from every table at once, including indexes on renamed tmp_ tables.
            cursor1 = db.rawQuery("Select name from sqlite_master where type = 'index'", null);
            while (cursor1.moveToNext()) {
                db.execSQL("DROP INDEX if EXISTS " + cursor1.getString(0));
            }
        } catch (Exception e) {
            manageError(e, c);
        } finally {
            if (cursor1 != null)
                cursor1.close();
        }
    }

    /**
     * Drops every index that sqlite_master lists for the given table, then runs the supplied
     * statements. With an empty array it only drops, which the < 2033 rebuild uses to free index
     * names before a rename. A drop that throws skips the recreate as well.
     */
    private static void recreateIndexBy(String table, String[] strings, SQLiteDatabase db, Context c) {
        Cursor cursor1 = null;
        try {
            // The table name is bound as a parameter, so the lookup matches tbl_name exactly.
            cursor1 = db.rawQuery("Select name from sqlite_master where type = 'index' AND tbl_name = ?", new String[]{table});
            while (cursor1.moveToNext()) {
                db.execSQL("DROP INDEX IF EXISTS " + cursor1.getString(0));
            }
            // Skips createIndex for an empty array.
            if (strings.length > 0)
                createIndex(db, c, strings);
        } catch (Exception e) {
            manageError(e, c);
        } finally {
            if (cursor1 != null)
                cursor1.close();
        }
    }
}
