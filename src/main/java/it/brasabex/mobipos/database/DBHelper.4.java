package it.brasabex.mobipos.database;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.stream.JsonReader;
import it.brasabex.mobipos.controllers.CheckUnsafeQuerySqlite;
import it.brasabex.mobipos.controllers.MobiposController;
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
import it.brasabex.mobipos.database.vendite.VenbanDigitalTable;
import it.brasabex.mobipos.database.vendite.VenbanManceTable;
import it.brasabex.mobipos.database.vendite.VenbanOpCassaTable;
import it.brasabex.mobipos.database.vendite.VenbanPaymentsTable;
import it.brasabex.mobipos.database.vendite.VenbanRowTable;
import it.brasabex.mobipos.database.vendite.VenbanStoricoCardTable;
import it.brasabex.mobipos.database.vendite.VenbanTable;
import it.brasabex.mobipos.database.vendite.VoceGenericaTable;
import it.brasabex.mobipos.database.zone.KitchenZoneTable;
import it.brasabex.mobipos.database.zone.StpZoneTable;
import it.brasabex.mobipos.loggers.DatabaseLogger;
import it.brasabex.mobipos.loggers.QueryUnSafeLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.utils.DebugLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class DBHelper {

    /**
     * Returns the first activation row, or null when the table is empty or the query fails; the
     * failure is logged, not thrown.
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
     * Returns the first matching cash point built with an empty list, or null when nothing matches
     * or the query fails.
     */
    private static PuntoCassa getPuntoCassa(ActivationObject activationObject, SQLiteDatabase db, Context c) {
        Cursor cursor = null;
        try {
            String query = PuntiCassaTable.select() + " WHERE " + "_id" + " = ?";

            // The argument is String.valueOf(activationObject), i.e. the object's toString(),
            // bound as the _id parameter; the lookup matches only when that string equals a stored
            // _id.
            cursor = db.rawQuery(query, new String[]{String.valueOf(activationObject)});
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
     * Rebuilds the indexes of the five variant tables only, with each table handled on its own.
     */
    private static void recreateIndexVarianti(SQLiteDatabase db, Context c) {
        recreateIndexBy("tb_varianti", VariantiTable.createIndex(), db, c);
        recreateIndexBy("tb_varianti_tipo", VariantiTipoTable.createIndex(), db, c);
        recreateIndexBy("tb_varianti_prodotti", VariantiProdottiTable.createIndex(), db, c);
        recreateIndexBy("tb_prezzi_varianti", VariantiPriceTable.createIndex(), db, c);
        recreateIndexBy("tb_varianti_personalizzate", VariantiPersonalizzateTable.createIndex(), db, c);
    }

    /**
     * Each table's statements are isolated, so one failing table does not stop the indexes of the
     * others from being created.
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
     * Runs the statements in order; the first failure is logged and the rest of the array is
     * skipped, while the caller goes on with the next table.
     */
    private static void createIndex(SQLiteDatabase db, Context c, String[] strings) {
        try {
            for (String str : strings)
                db.execSQL(str);
        } catch (Exception e) {
            manageError(e, c);
        }
    }

    /**
     * Handles an older app opening a newer database by relabelling the version instead of
     * migrating; both steps are logged.
     */
    public static void onDowngrade(Context context, SQLiteDatabase db, int oldVersion) {
        DatabaseLogger.getInstance(context).writeLog("DATABASE DOWNGRADE" + " - PROVA A RESETTARE VERSIONE : VECCHIA : " + oldVersion + " -> ATTUALE : " + MobiposController.getNumericVersione());
        // Forces user_version to the current numeric app version, so the database is then treated
        // as current without any schema change.
        db.execSQL("PRAGMA user_version = " + MobiposController.getNumericVersione());
        DatabaseLogger.getInstance(context).writeLog("DATABASE DOWNGRADE" + " - FIXATO ALLA VERSIONE CORRENTE ");
    }

    /**
     * Repairs riferimento links in tb_venbanrow. The order matters: self-references are cleared
     * before cross-receipt links are searched. Any failure is logged and the remaining rows are
     * left untouched.
     */
    public static void fixDb2031(SQLiteDatabase db, Context c) {
        Cursor cursor1 = null;
        try {
            // Step one clears self-references on rows inserted before 2025-01-01, so those rows
            // fall back to themselves via ifnull in the next query and are not relinked.
            db.execSQL("UPDATE tb_venbanrow SET riferimento = null WHERE _id IN (select _id from tb_venbanrow where riferimento = _id and date(datains) < '2025-01-01')");
            // Selects rows whose referenced row (or the row itself when riferimento is NULL)
            // belongs to a different id_venban. Rows pointing to a missing _id give a NULL
            // comparison and are not selected.
            cursor1 = db.rawQuery("select id_venban,_id from tb_venbanrow as td where td.id_venban <> (Select id_venban from tb_venbanrow where _id = ifnull(td.riferimento,td._id))", null);
            while (cursor1.moveToNext()) {
                // For each row whose reference points into another receipt, relinks it to the
                // nearest earlier row of its own receipt with tipo VE, PR, ME, MR or P (largest
                // _id below it); if none exists the subquery yields NULL and riferimento becomes
                // NULL.
                db.execSQL("UPDATE tb_venbanrow SET riferimento = (SELECT MAX(_id) from tb_venbanrow where id_venban = " + cursor1.getInt(0) + " and tipo in ('VE','PR','ME','MR','P') and _id < " + cursor1.getInt(1) + ") WHERE _id = " + cursor1.getInt(1));
            }

        } catch (Exception e) {
            manageError(e, c);
        } finally {
            if (cursor1 != null)
                cursor1.close();
        }
    }

    private static void updateIdAsporto(ActivationObject activationObject, SQLiteDatabase db) {
        // Prefixes every unique_id not starting with '0' with the cash point id left-padded to
        // four digits, then the row _id; e.g. point 7 and _id 15 give '000715'. Rows already
        // starting with '0' are skipped, so running it twice does not double the prefix.
        db.execSQL("UPDATE tb_asporto SET unique_id = '" + String.format("%4s", activationObject.getIdPuntoCassa()).replace(' ', '0') + "' || _id WHERE unique_id NOT LIKE '0%'");
        // Must run after the update above: it copies the new unique_id, cast to integer, into
        // tb_movimenti_risto.id_tavolo for rows that still hold a tb_asporto _id. Leading zeros
        // vanish in the cast, so '000715' becomes 715.
        db.execSQL("UPDATE tb_movimenti_risto SET id_tavolo = (SELECT cast(unique_id AS INTEGER) FROM tb_asporto WHERE tb_asporto._id = id_tavolo) WHERE id_tavolo IN (SELECT tb_asporto._id FROM tb_asporto)");
    }

    /**
     * Unsafe-query exceptions go to the dedicated unsafe-query log, everything else to the
     * database log with message and stack trace; the debug logger receives all of them.
     */
    public static void manageError(Exception ex, Context c) {
        DebugLogger.getInstance().writeException(ex);
        if (ex instanceof CheckUnsafeQuerySqlite.UnsafeSqlException) {
            QueryUnSafeLogger.getInstance(c).writeLog(((CheckUnsafeQuerySqlite.UnsafeSqlException) ex).getLog());
        } else {
            DatabaseLogger.getInstance(c).writeLog("MANAGE ERROR" + " - " + ex.getMessage() + " | " + Arrays.toString(ex.getStackTrace()));
        }
    }

    /**
     * Only closes the current JSON array of a non-null reader; the reader itself stays open. An
     * IOException, for example when not inside an array, is logged rather than thrown.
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
     * Drops every index in the schema, named by sqlite_master. Dropping while iterating the cursor
     * is allowed by SQLite; a failure stops the loop and leaves later indexes in place.
     */
    private static void deleteAllIndex(SQLiteDatabase db, Context c) {
        Cursor cursor1 = null;
        try {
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
     * Drops all indexes on the given table, then runs the supplied CREATE statements. An empty
     * array only drops. An error while dropping skips the recreation.
     */
    private static void recreateIndexBy(String table, String[] strings, SQLiteDatabase db, Context c) {
        Cursor cursor1 = null;
        try {
            // The table name is bound as a parameter; the index names read back are concatenated
            // into DROP statements.
            cursor1 = db.rawQuery("Select name from sqlite_master where type = 'index' AND tbl_name = ?", new String[]{table});
            while (cursor1.moveToNext()) {
                db.execSQL("DROP INDEX IF EXISTS " + cursor1.getString(0));
            }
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
