package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.SparseArray;
import it.brasabex.mobipos.models.estore.deliverect.OutOfStock;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.loggers.DatabaseLogger;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.utilslibrary.DateController;

import java.util.ArrayList;
import it.brasabex.mobipos.models.configurazione.pos.AbstractPosCF;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.users.Cameriere;
import it.brasabex.mobipos.evalue.CassaStateType;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.Comunicazione;
import it.brasabex.mobipos.models.ContaPersone;
import it.brasabex.mobipos.models.ContatoreTicket;
import it.brasabex.mobipos.models.filters.FiltroPuntoCassa;
import it.brasabex.mobipos.models.Intestazione;
import org.json.JSONArray;
import it.brasabex.mobipos.models.LastUpdate;
import java.util.LinkedList;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.StatoComunicazione;
import it.brasabex.mobipos.models.users.TastoFunzione;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.AdvertisingSlide;
import it.brasabex.mobipos.models.AliquotaIva;
import it.brasabex.mobipos.models.CategoriaMerceologica;
import it.brasabex.mobipos.models.Commento;
import it.brasabex.mobipos.models.Country;
import it.brasabex.mobipos.evalue.ExtraType;
import it.brasabex.mobipos.models.filters.FiltroCountry;
import org.json.JSONException;
import org.json.JSONObject;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.PianificazioneListini;
import it.brasabex.mobipos.models.products.PriceListino;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.products.PromozioneProdotto;
import it.brasabex.mobipos.models.products.PulsanteProdotto;
import it.brasabex.mobipos.models.PulsantiSconti;
import it.brasabex.mobipos.models.RaggruppamentoPulsante;
import it.brasabex.mobipos.models.SottoCategoriaMerceologica;
import it.brasabex.mobipos.models.bilance.TastoPlu;
import it.brasabex.mobipos.models.products.Uom;
import it.brasabex.mobipos.models.extra.Variante;
import it.brasabex.mobipos.models.extra.VariantiIngredienti;
import it.brasabex.mobipos.models.vendite.VenbanRow;
import it.brasabex.mobipos.models.vendite.VenbanToTransmitt;
import it.brasabex.mobipos.database.advs.AdvsRowsTable;
import it.brasabex.mobipos.database.varianti.VariantiPersonalizzateTable;
import it.brasabex.mobipos.database.varianti.VariantiPriceTable;
import it.brasabex.mobipos.database.varianti.VariantiProdottiTable;
import it.brasabex.mobipos.database.varianti.VariantiTable;
import it.brasabex.mobipos.database.vendite.VenbanRowTable;
import it.brasabex.mobipos.models.coupons.Coupon;
import it.brasabex.mobipos.models.filters.FilterItemMovimentiCassa;
import it.brasabex.mobipos.models.filters.FilterVenbanFatRiep;
import it.brasabex.mobipos.models.ItemDigitalVenban;
import java.util.List;
import it.brasabex.mobipos.models.Mancia;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.evalue.TipoOrdineCloud;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.mobipos.models.products.Barcode;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.database.vendite.VenbanAccontoTable;
import it.brasabex.mobipos.database.vendite.VenbanCouponTable;
import it.brasabex.mobipos.database.vendite.VenbanDigitalTable;
import it.brasabex.mobipos.models.vendite.VenbanExtraPrint;
import it.brasabex.mobipos.models.vendite.VenbanGenerazioneCoupon;
import it.brasabex.mobipos.database.vendite.VenbanGenerazioneCouponTable;
import it.brasabex.mobipos.database.vendite.VenbanManceTable;
import it.brasabex.mobipos.database.vendite.VenbanOpCassaTable;
import it.brasabex.mobipos.models.vendite.VenbanPayment;
import it.brasabex.mobipos.database.vendite.VenbanPaymentsTable;
import it.brasabex.mobipos.database.vendite.VenbanStoricoCardTable;
import it.brasabex.mobipos.database.vendite.VenbanTable;
import it.brasabex.mobipos.models.ContiPuntoVendita;
import it.brasabex.mobipos.models.tavoli.ContoTavolo;
import it.brasabex.mobipos.models.RiferimentoComanda;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.database.tavoli.TavoliTable;
import it.brasabex.mobipos.database.tavoli.TavoloContiTable;
import it.brasabex.mobipos.models.opannullate.AnnulloConto;
import it.brasabex.mobipos.models.opannullate.AnnulloContoRiga;
import it.brasabex.mobipos.database.opannullate.ContiAnnullatiRighiTable;
import it.brasabex.mobipos.database.opannullate.ContiAnnullatiTable;
import it.brasabex.mobipos.evalue.MovTypeConto;
import it.brasabex.mobipos.models.opannullate.RowEditDeleted;
import it.brasabex.mobipos.database.opannullate.RowsEditDeleteTable;
import it.brasabex.mobipos.evalue.ServizioTipo;
import it.brasabex.mobipos.evalue.SorgenteTipo;
import it.brasabex.mobipos.models.Turno;
import it.brasabex.mobipos.models.eliminacode.EliminaCode;
import it.brasabex.mobipos.database.eliminacode.EliminaCodeTable;
import it.brasabex.mobipos.models.comanda.kitchenmonitors.KitchenMonitor;
import it.brasabex.mobipos.database.kitchenmonitor.KitchenMonitorProdottiTable;
import it.brasabex.mobipos.database.kitchenmonitor.KitchenMonitorsTable;
import it.brasabex.mobipos.database.zone.KitchenZoneTable;
import it.brasabex.mobipos.models.eliminacode.PreparazioneCode;
import it.brasabex.mobipos.database.eliminacode.PreparazioneCodeCategorieTable;
import it.brasabex.mobipos.database.eliminacode.PuntiPrepazioneCodeTable;
import it.brasabex.mobipos.models.comanda.StpComanda;
import it.brasabex.mobipos.database.stpcomande.StpComandeRiepilogaCategorieEsclusiTable;
import it.brasabex.mobipos.database.stpcomande.StpComandeStatusTable;
import it.brasabex.mobipos.database.stpcomande.StpComandeTable;
import it.brasabex.mobipos.database.stpcomande.StpProdottiTable;
import it.brasabex.mobipos.database.stpcomande.StpTestoLayoutTable;
import it.brasabex.mobipos.database.zone.StpZoneTable;
import it.brasabex.mobipos.models.tavoli.Asporto;
import it.brasabex.mobipos.evalue.AsportoOrdinabileType;
import it.brasabex.mobipos.models.booking.BookingOnline;
import it.brasabex.mobipos.database.booking.BookingTable;
import it.brasabex.mobipos.database.booking.BookingTavoliTable;
import it.brasabex.mobipos.models.CloudOrdini;
import it.brasabex.mobipos.models.FasceAsporto;
import it.brasabex.mobipos.models.filters.FilterAsporto;
import it.brasabex.mobipos.models.estore.deliverect.OrdineDeliverect;
import it.brasabex.mobipos.models.estore.mobipos.OrdineEstore;
import it.brasabex.mobipos.models.estore.menudigitale.OrdineMenuDigitale;
import it.brasabex.mobipos.models.estore.mobipos.OrdineNoteEstore;
import it.brasabex.mobipos.database.estore.deliverect.OrdiniBodyDeliverectTable;
import it.brasabex.mobipos.database.estore.mobipos.OrdiniBodyEstoreTable;
import it.brasabex.mobipos.database.estore.mobipos.OrdiniBodyVariantiEstoreTable;
import it.brasabex.mobipos.database.estore.deliverect.OrdiniDeliverectTable;
import it.brasabex.mobipos.database.estore.mobipos.OrdiniEstoreTable;
import it.brasabex.mobipos.database.estore.mobipos.OrdiniNoteEstoreTable;
import it.brasabex.mobipos.database.estore.menudigitale.OrdiniRistoMenuBodyTable;
import it.brasabex.mobipos.database.estore.menudigitale.OrdiniRistoMenuMenuBodyVariantiTable;
import it.brasabex.mobipos.database.estore.menudigitale.OrdiniRistoMenuTable;
import it.brasabex.mobipos.database.estore.deliverect.OrdiniVariantiDeliverectTable;
import it.brasabex.mobipos.database.estore.mobipos.ValoriNutrizionaliEstoreTable;
import it.brasabex.mobipos.database.estore.menudigitale.ValoriNutrizionaliRistoMenuTable;
import it.brasabex.mobipos.evalue.CardOperazioneType;
import it.brasabex.mobipos.models.Causale;
import it.brasabex.mobipos.models.ChiusuraFiscaleCloud;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.Contatore;
import it.brasabex.mobipos.models.customer.Destinazione;
import it.brasabex.mobipos.models.filters.FilterItemFattura;
import it.brasabex.mobipos.models.ftpa.Fattura;
import it.brasabex.mobipos.models.cards.fidelity.Fidelity;
import it.brasabex.mobipos.database.fidelity.FidelityCategorieEscluseTable;
import it.brasabex.mobipos.database.fidelity.FidelityProfiliTable;
import it.brasabex.mobipos.database.fidelity.FidelityTable;
import it.brasabex.mobipos.models.formepagamento.FormaPagamentoGrouped;
import it.brasabex.mobipos.models.formepagamento.FormaPagamentoOne;
import it.brasabex.mobipos.models.formepagamento.FormaPagamentoTwo;
import it.brasabex.mobipos.models.configurazione.drawer.ItemDenominationStampa;
import it.brasabex.serializable.ItemScoresFidelity;
import it.brasabex.mobipos.models.cards.payment.ItemStoricoPayedCard;
import it.brasabex.mobipos.models.MovimentiCassa;
import it.brasabex.mobipos.evalue.PFidelityType;
import it.brasabex.mobipos.models.PagamentoFTPA;
import it.brasabex.mobipos.models.cards.payment.PayedCardBasic;
import it.brasabex.mobipos.models.cards.ProfiloFidelity;
import it.brasabex.mobipos.models.cards.fidelity.Score;
import it.brasabex.mobipos.models.FilterRapportoFinanziario;
import it.brasabex.mobipos.models.ItemListExpadable;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFAcconti;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFAnnulli;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFCamerieri;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFCategorie;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFCoperti;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFFatture;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFFidelityCard;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFMance;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFProdotti;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFResi;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFScontrini;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFServizio;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFVenditaExtra;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFVenditaMance;
import it.brasabex.mobipos.database.contapersone.ContaPersoneDateTable;
import it.brasabex.mobipos.database.contapersone.ContaPersoneTable;
import it.brasabex.mobipos.models.puntipreparazione.Contenitore;
import it.brasabex.mobipos.database.puntipreparazione.ContenitoriPreparazioneTable;
import it.brasabex.mobipos.models.filters.FilterContenitori;
import it.brasabex.mobipos.models.filters.FilterItemMovimentiScarto;
import java.util.HashMap;
import it.brasabex.mobipos.models.gestmag.scarto.HeaderScarto;
import it.brasabex.mobipos.models.products.menu.MenuComposizioneGuidata;
import it.brasabex.mobipos.models.products.menu.MenuEsplosioneComposizione;
import it.brasabex.mobipos.models.products.menu.MenuMix;
import it.brasabex.mobipos.models.estore.OrdineValoreNutrizionale;
import it.brasabex.mobipos.database.puntipreparazione.PreparazioneStatoTable;
import it.brasabex.mobipos.models.gestmag.scarto.ScartoCausale;
import it.brasabex.mobipos.models.gestmag.scarto.ScartoRow;
import it.brasabex.mobipos.models.products.menu.SezioneProdotto;
import it.brasabex.mobipos.database.valorinutrizionali.ValoriNutrizionaliProdottiMenuTable;
import it.brasabex.mobipos.database.valorinutrizionali.ValoriNutrizionaliProdottoTable;
import it.brasabex.mobipos.database.valorinutrizionali.ValoriNutrizionaliTable;
import it.brasabex.mobipos.database.valorinutrizionali.ValoriNutrizionaliVariantiProdottiTable;
import it.brasabex.mobipos.models.vendite.VenditaVoceGenerica;
import it.brasabex.mobipos.database.vendite.VoceGenericaTable;
import it.brasabex.mobipos.database.fidelity.FidelityProfiliItemsCategorieTable;
import it.brasabex.mobipos.database.fidelity.FidelityProfiliItemsProductsTable;
import it.brasabex.mobipos.database.fidelity.FidelityProfiliItemsTable;
import it.brasabex.mobipos.models.cards.fidelity.ProfiloFidelityCalcValItem;
import it.brasabex.mobipos.models.cards.fidelity.ProfiloFidelityItem;
import it.brasabex.mobipos.models.estore.menudigitale.OrdineBodyMenuDigitale;

/**
 * The app's one access to its local database. The schema lives in the *Table interfaces and in
 * DBHelper (create, upgrade, downgrade); this class reads and writes the rows, grouped by domain.
 * Every query takes its values as parameters; a failure is logged and gives the method's empty
 * result (null, false, 0 or an empty list).
 */
public class DBHandler extends SQLiteOpenHelper {

    private static DBHandler instance;
    private final Context context;

    private DBHandler(Context context) {
        super(context, context.getString(R.string.dbName), null, MobiposController.getNumericVersione());
        this.context = context;
    }

    public static synchronized DBHandler getInstance(Context context) {
        if (instance == null)
            instance = new DBHandler(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DBHelper.createDatabase(db, context);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DBHelper.upgradeDatabase(db, context, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DBHelper.onDowngrade(context, db, oldVersion);
    }

    // ------------------------------------------------------------------------------------------
    // Query helpers
    // ------------------------------------------------------------------------------------------

    /**
     * Maps the current row of a cursor to a model.
     */
    interface Row<T> {
        T map(Cursor c) throws Exception;
    }

    private static String[] bindArgs(Object... args) {
        if (args == null || args.length == 0)
            return null;
        String[] s = new String[args.length];
        for (int i = 0; i < args.length; i++)
            s[i] = args[i] == null ? null : (args[i] instanceof Boolean ? ((Boolean) args[i] ? "1" : "0") : String.valueOf(args[i]));
        return s;
    }

    private void error(Exception e) {
        DBHelper.manageError(e, context);
    }

    private <T> ArrayList<T> list(String sql, Row<T> row, Object... args) {
        ArrayList<T> result = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(sql, bindArgs(args))) {
            while (c.moveToNext())
                result.add(row.map(c));
        } catch (Exception e) {
            error(e);
        }
        return result;
    }

    private <T> T one(String sql, Row<T> row, Object... args) {
        try (Cursor c = getReadableDatabase().rawQuery(sql, bindArgs(args))) {
            if (c.moveToFirst())
                return row.map(c);
        } catch (Exception e) {
            error(e);
        }
        return null;
    }

    private long num(String sql, Object... args) {
        Long v = one(sql, c -> c.isNull(0) ? 0L : c.getLong(0), args);
        return v == null ? 0 : v;
    }

    private double dbl(String sql, Object... args) {
        Double v = one(sql, c -> c.isNull(0) ? 0d : c.getDouble(0), args);
        return v == null ? 0 : v;
    }

    private String str(String sql, Object... args) {
        String v = one(sql, c -> c.getString(0), args);
        return v == null ? "" : v;
    }

    private boolean exists(String sql, Object... args) {
        Boolean v = one(sql, c -> true, args);
        return v != null;
    }

    private boolean exec(String sql, Object... args) {
        try {
            if (args == null || args.length == 0)
                getWritableDatabase().execSQL(sql);
            else
                getWritableDatabase().execSQL(sql, bindArgs(args));
            return true;
        } catch (Exception e) {
            error(e);
            return false;
        }
    }

    private long insert(String table, ContentValues cv) {
        try {
            return getWritableDatabase().insertOrThrow(table, null, cv);
        } catch (Exception e) {
            error(e);
            return -1;
        }
    }

    private long replace(String table, ContentValues cv) {
        try {
            return getWritableDatabase().replaceOrThrow(table, null, cv);
        } catch (Exception e) {
            error(e);
            return -1;
        }
    }

    private int update(String table, ContentValues cv, String where, Object... args) {
        try {
            return getWritableDatabase().update(table, cv, where, bindArgs(args));
        } catch (Exception e) {
            error(e);
            return -1;
        }
    }

    private int delete(String table, String where, Object... args) {
        try {
            return getWritableDatabase().delete(table, where, bindArgs(args));
        } catch (Exception e) {
            error(e);
            return -1;
        }
    }

    private boolean clear(String... tables) {
        boolean ok = true;
        for (String t : tables)
            ok &= delete(t, null) >= 0;
        return ok;
    }

    /**
     * Runs the work in one transaction; it is committed only when the work returns true.
     */
    private boolean transaction(java.util.concurrent.Callable<Boolean> work) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            boolean ok = Boolean.TRUE.equals(work.call());
            if (ok)
                db.setTransactionSuccessful();
            return ok;
        } catch (Exception e) {
            error(e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    private static ContentValues cv(Object... kv) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v == null) cv.putNull(k);
            else if (v instanceof Integer) cv.put(k, (Integer) v);
            else if (v instanceof Long) cv.put(k, (Long) v);
            else if (v instanceof Double) cv.put(k, (Double) v);
            else if (v instanceof Boolean) cv.put(k, (Boolean) v ? 1 : 0);
            else cv.put(k, String.valueOf(v));
        }
        return cv;
    }

    private static String in(java.util.Collection<?> ids) {
        StringBuilder sb = new StringBuilder();
        for (Object id : ids) {
            if (sb.length() > 0) sb.append(',');
            sb.append('?');
        }
        return "(" + (sb.length() == 0 ? "NULL" : sb) + ")";
    }

    private static Object[] concat(Object[] first, java.util.Collection<?> rest) {
        ArrayList<Object> all = new ArrayList<>(java.util.Arrays.asList(first));
        all.addAll(rest);
        return all.toArray();
    }

    private static ArrayList<Object> jsonList(JSONArray array) {
        ArrayList<Object> ids = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++)
            ids.add(array.opt(i));
        return ids;
    }

    // ------------------------------------------------------------------------------------------
    // Activation
    // ------------------------------------------------------------------------------------------

    public ActivationObject getActivation() {
        return one(ActivationTable.select(), ActivationTable::cursor);
    }

    /**
     * Stores the activation; a renewal (update) replaces the row already there.
     */
    public boolean newActivation(ActivationObject ao, boolean update) {
        return transaction(() -> {
            if (update)
                delete(ActivationTable.TABLE_NAME, null);
            return insert(ActivationTable.TABLE_NAME, ActivationTable.params(ao)) >= 0;
        });
    }

    public boolean deleteActivation() {
        return clear(ActivationTable.TABLE_NAME);
    }

    public LastUpdate getLastUpdate() {
        return one(UpdatesTable.select().toString(), UpdatesTable::cusor);
    }

    /**
     * Keeps one row of sync revisions; with update the row already there is replaced.
     */
    public boolean insertLastUpdate(LastUpdate lastUpdate, boolean update) {
        return transaction(() -> {
            if (update)
                delete(UpdatesTable.TABLE_NAME, null);
            return insert(UpdatesTable.TABLE_NAME, UpdatesTable.cv(lastUpdate)) >= 0;
        });
    }

    // ------------------------------------------------------------------------------------------
    // Operators: cashiers, waiters, login state, messages
    // ------------------------------------------------------------------------------------------

    /**
     * A cashier by id, or (id 0) by password; with login the cashier is also marked logged in.
     */
    public Cassiere getCassiere(long id, String password, boolean login) {
        Cassiere cassiere = id != 0
                ? one(CassieriTable.select() + " WHERE " + CassieriTable._ID + " = ?", CassieriTable::cursor, id)
                : one(CassieriTable.select() + " WHERE " + CassieriTable.CL_PASSWORD + " = ?", CassieriTable::cursor, password);
        if (cassiere != null && login)
            setLoggedInCassiere(cassiere.getId());
        return cassiere;
    }

    public synchronized Cassiere getCassiereSync(long id, String password, boolean login) {
        return getCassiere(id, password, login);
    }

    public Cassiere getFirstCassiere() {
        return one(CassieriTable.select() + " ORDER BY " + CassieriTable._ID + " LIMIT 1", CassieriTable::cursor);
    }

    /**
     * All cashiers, or those whose name contains the text.
     */
    public ArrayList<Cassiere> getCassieri(String text) {
        if (TextUtils.isEmpty(text))
            return list(CassieriTable.select() + " ORDER BY " + CassieriTable.CL_NOMINATIVO, CassieriTable::cursor);
        return list(CassieriTable.select() + " WHERE " + CassieriTable.CL_NOMINATIVO + " LIKE ? ORDER BY " + CassieriTable.CL_NOMINATIVO, CassieriTable::cursor, "%" + text + "%");
    }

    public ArrayList<Cameriere> getCamerieri() {
        return list(CamerieriTable.select().toString(), CamerieriTable::cursor);
    }

    public boolean setLoggedInCassiere(int idCassiere) {
        return update(CassieriTable.TABLE_NAME, cv(CassieriTable.CL_LOGGEDIN, 1), CassieriTable._ID + " = ?", idCassiere) > 0;
    }

    public boolean setLoggedOutCassiere(int idCassiere) {
        return update(CassieriTable.TABLE_NAME, cv(CassieriTable.CL_LOGGEDIN, 0), CassieriTable._ID + " = ?", idCassiere) > 0;
    }

    public boolean getLoggedInCassiere(int idCassiere) {
        return exists("SELECT 1 FROM " + CassieriTable.TABLE_NAME + " WHERE " + CassieriTable._ID + " = ? AND " + CassieriTable.CL_LOGGEDIN + " = 1", idCassiere);
    }

    public Cassiere getFirstLoggedInCassiere() {
        return one(CassieriTable.select() + " WHERE " + CassieriTable.CL_LOGGEDIN + " = 1 ORDER BY " + CassieriTable._ID + " LIMIT 1", CassieriTable::cursor);
    }

    /**
     * Records where the cashier is working (table, room, bill); with no table -1 is stored. With
     * no cashier (back at the login) nobody is at work.
     */
    public boolean updateWriteCassiereLogged(Cassiere cassiere, Tavolo tavolo) {
        if (cassiere == null)
            return clear(CassieriLoggedTable.TABLE_NAME);
        return transaction(() -> {
            delete(CassieriLoggedTable.TABLE_NAME, CassieriLoggedTable.CL_ID_CASSIERE + " = ?", cassiere.getId());
            return insert(CassieriLoggedTable.TABLE_NAME, CassieriLoggedTable.createContentValues(cassiere, tavolo)) >= 0;
        });
    }

    public ArrayList<TastoFunzione> getTastiFunzioniCassiere(long idCassiere) {
        return list(TastiFunzioniTable.select(idCassiere).toString(), TastiFunzioniTable::cursor);
    }

    /**
     * The operators that can be picked on the waiter keys: the cashiers.
     */
    public ArrayList<Cassiere> getOperatori() {
        return getCassieri(null);
    }

    /**
     * Messages not yet read by the cashier, whose display date has come.
     */
    public LinkedList<Comunicazione> getComunicazioniByIdCassiere(int idCassiere) {
        return new LinkedList<>(list("SELECT * FROM " + ComunicazioniTable.TABLE_NAME + " WHERE " + ComunicazioniTable._ID
                        + " NOT IN (SELECT " + StatoComunicazioniTable.CL_ID_COMUNICAZIONE + " FROM " + StatoComunicazioniTable.TABLE_NAME
                        + " WHERE " + StatoComunicazioniTable.CL_ID_CASSIERE + " = ?) AND date(" + ComunicazioniTable.CL_DATA_VISUALIZZAZIONE + ") <= date('now','localtime')"
                        + " ORDER BY " + ComunicazioniTable.CL_DATA_VISUALIZZAZIONE,
                c -> new Comunicazione(c.getLong(c.getColumnIndexOrThrow(ComunicazioniTable._ID)),
                        c.getString(c.getColumnIndexOrThrow(ComunicazioniTable.CL_TITOLO)),
                        c.getString(c.getColumnIndexOrThrow(ComunicazioniTable.CL_DESCRIZIONE))), idCassiere));
    }

    /**
     * All messages whose display date has come, read or not, newest first.
     */
    public LinkedList<Comunicazione> getComunicazioni() {
        return new LinkedList<>(list("SELECT * FROM " + ComunicazioniTable.TABLE_NAME + " WHERE date(" + ComunicazioniTable.CL_DATA_VISUALIZZAZIONE + ") <= date('now','localtime')"
                        + " ORDER BY " + ComunicazioniTable.CL_DATA_VISUALIZZAZIONE + " DESC",
                c -> new Comunicazione(c.getLong(c.getColumnIndexOrThrow(ComunicazioniTable._ID)),
                        c.getString(c.getColumnIndexOrThrow(ComunicazioniTable.CL_TITOLO)),
                        c.getString(c.getColumnIndexOrThrow(ComunicazioniTable.CL_DESCRIZIONE)))));
    }

    /**
     * Marks a message as read by a cashier (sync 0: still to send).
     */
    public boolean newStatoComunicazione(StatoComunicazione stato) {
        return insert(StatoComunicazioniTable.TABLE_NAME, cv(StatoComunicazioniTable.CL_ID_COMUNICAZIONE, stato.getIdComunicazione(),
                StatoComunicazioniTable.CL_ID_CASSIERE, stato.getIdCassiere(), StatoComunicazioniTable.CL_SYNC, stato.getSync())) >= 0;
    }

    public ArrayList<String> getMotivazioniList() {
        return list(MotivazioniTable.select().toString(), MotivazioniTable::cursor);
    }

    public boolean createMotivazione(String motivazione) {
        return insert(MotivazioniTable.TABLE_NAME, MotivazioniTable.cv(motivazione)) >= 0;
    }

    public boolean azzeraCamerieri() {
        return clear(CamerieriTable.TABLE_NAME);
    }

    public boolean azzeraComunicazioni() {
        return clear(ComunicazioniTable.TABLE_NAME, StatoComunicazioniTable.TABLE_NAME);
    }

    // ------------------------------------------------------------------------------------------
    // Settings: shop, cash points, headers, ticket counter
    // ------------------------------------------------------------------------------------------

    public PuntoVendita getPuntoVendita() {
        ActivationObject ao = getActivation();
        if (ao != null) {
            PuntoVendita pv = one(PuntiVenditaTable.select() + " WHERE " + PuntiVenditaTable._ID + " = ?", PuntiVenditaTable::cursor, ao.getIdPuntoVendita());
            if (pv != null)
                return pv;
        }
        return one(PuntiVenditaTable.select().toString(), PuntiVenditaTable::cursor);
    }

    private ArrayList<AbstractPosCF> getConfPos() {
        ArrayList<AbstractPosCF> pos = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(ConfPosTable.select().toString(), null)) {
            int i = 0;
            while (c.moveToNext()) {
                AbstractPosCF p = ConfPosTable.cursor(c, i++);
                if (p != null)
                    pos.add(p);
            }
        } catch (Exception e) {
            error(e);
        }
        return pos;
    }

    /**
     * A cash point by id; 0 is this device's cash point (the activation's), with its payment
     * terminals.
     */
    public PuntoCassa getPuntoCassa(int id) {
        if (id == 0) {
            ActivationObject ao = getActivation();
            if (ao == null)
                return null;
            id = ao.getIdPuntoCassa();
            ArrayList<AbstractPosCF> pos = getConfPos();
            return one(PuntiCassaTable.select() + " WHERE " + PuntiCassaTable._ID + " = ?", c -> PuntiCassaTable.cursor(c, pos), id);
        }
        return one(PuntiCassaTable.select() + " WHERE " + PuntiCassaTable._ID + " = ?", c -> PuntiCassaTable.cursor(c, new ArrayList<>()), id);
    }

    /**
     * The cash points of a shop (0: any), leaving out one cash point and, when given, those not at
     * the fiscal printer address.
     */
    public ArrayList<PuntoCassa> getPuntiCassa(FiltroPuntoCassa filtro) {
        StringBuilder sql = new StringBuilder(PuntiCassaTable.select()).append(" WHERE 1 = 1");
        ArrayList<Object> args = new ArrayList<>();
        if (filtro.getIdPuntoVendita() != 0) {
            sql.append(" AND ").append(PuntiCassaTable.CL_ID_NEGOZIO).append(" = ?");
            args.add(filtro.getIdPuntoVendita());
        }
        if (filtro.getEscludiIdPuntoCassa() != 0) {
            sql.append(" AND ").append(PuntiCassaTable._ID).append(" <> ?");
            args.add(filtro.getEscludiIdPuntoCassa());
        }
        if (!TextUtils.isEmpty(filtro.getIpModelloEcr())) {
            sql.append(" AND ").append(PuntiCassaTable.CL_IP_ADDRESS).append(" = ?");
            args.add(filtro.getIpModelloEcr());
        }
        return list(sql.toString(), c -> PuntiCassaTable.cursor(c, new ArrayList<>()), args.toArray());
    }

    /**
     * The other cash points that share the rooms at this moment.
     */
    public ArrayList<PuntoCassa> getPuntiCassaActiveSale(int escludiIdCassa) {
        ArrayList<PuntoCassa> result = new ArrayList<>();
        for (PuntoCassa pc : getPuntiCassa(new FiltroPuntoCassa(0, escludiIdCassa, "")))
            if (checkCassaActiveSala(pc.getId()))
                result.add(pc);
        return result;
    }

    /**
     * The cash point that is the recovery node of the shared rooms.
     */
    public PuntoCassa getPuntoCassaRecovery() {
        return one(PuntiCassaTable.select() + " WHERE " + PuntiCassaTable.CL_NODO_RECOVERY_SALE + " = 1 LIMIT 1", c -> PuntiCassaTable.cursor(c, new ArrayList<>()));
    }

    /**
     * True when one of the cash point's shared-room time slots of today covers this moment
     * (day: 1 = Monday ... 7 = Sunday; times HH:mm).
     */
    public boolean checkCassaActiveSala(int idCassa) {
        java.util.Calendar now = java.util.Calendar.getInstance();
        int day = (now.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        String time = String.format(java.util.Locale.ROOT, "%02d:%02d", now.get(java.util.Calendar.HOUR_OF_DAY), now.get(java.util.Calendar.MINUTE));
        return exists("SELECT 1 FROM " + FasceSaleOpTable.TABLE_NAME + " WHERE " + FasceSaleOpTable.CL_ID_CASSA + " = ? AND "
                + FasceSaleOpTable.CL_GIORNO + " = ? AND substr(" + FasceSaleOpTable.CL_ORA_INIZIO + ",1,5) <= ? AND substr(" + FasceSaleOpTable.CL_ORA_FINE + ",1,5) >= ?", idCassa, day, time, time);
    }

    /**
     * Forced state of a cash point in the shared rooms (tb_cassa_offline).
     */
    public CassaStateType getStateCassa(int idCassa) {
        Long force = one("SELECT " + CasseOfflineTable.CL_FORCE_ONLINE + " FROM " + CasseOfflineTable.TABLE_NAME + " WHERE " + CasseOfflineTable.CL_ID_CASSA + " = ?", c -> c.getLong(0), idCassa);
        if (force == null)
            return CassaStateType.NONE;
        return force == 1 ? CassaStateType.FORCE_ONLINE : CassaStateType.FORCE_OFFLINE;
    }

    public boolean updateCassaStatus(int idCassa, boolean online) {
        return transaction(() -> {
            delete(CasseOfflineTable.TABLE_NAME, CasseOfflineTable.CL_ID_CASSA + " = ?", idCassa);
            return insert(CasseOfflineTable.TABLE_NAME, cv(CasseOfflineTable.CL_ID_CASSA, idCassa, CasseOfflineTable.CL_FORCE_ONLINE, online ? 1 : 0)) >= 0;
        });
    }

    public Intestazione getIntestazione(int idPuntoCassa, int type) {
        return one(IntestazioniTable.select() + " WHERE " + IntestazioniTable.CL_ID_PUNTO_CASSA + " = ? AND " + IntestazioniTable.CL_TYPE + " = ?", IntestazioniTable::cusor, idPuntoCassa, type);
    }

    public ContatoreTicket getNumeroTicket() {
        return one(ContatoreTicketTable.select() + " ORDER BY " + ContatoreTicketTable._ID + " LIMIT 1", ContatoreTicketTable::cursor);
    }

    public boolean incrementNumeroTicket() {
        if (getNumeroTicket() == null)
            return insert(ContatoreTicketTable.TABLE_NAME, cv(ContatoreTicketTable.CL_COUNTER, 2, ContatoreTicketTable.CL_TIMESTAMP, DateController.internToday())) >= 0;
        return exec("UPDATE " + ContatoreTicketTable.TABLE_NAME + " SET " + ContatoreTicketTable.CL_COUNTER + " = " + ContatoreTicketTable.CL_COUNTER + " + 1");
    }

    /**
     * Starts the ticket numbers again from 1 on a new day (or always, with force).
     */
    public boolean resetNumeroTicket(String date, boolean force) {
        ContatoreTicket current = getNumeroTicket();
        if (current != null && !force && current.getTimestmap() != null && current.getTimestmap().startsWith(date))
            return false;
        return transaction(() -> {
            delete(ContatoreTicketTable.TABLE_NAME, null);
            return insert(ContatoreTicketTable.TABLE_NAME, cv(ContatoreTicketTable.CL_COUNTER, 1, ContatoreTicketTable.CL_TIMESTAMP, date)) >= 0;
        });
    }

    public boolean azzeraConfigurazioni() {
        return clear(IntestazioniTable.TABLE_NAME, ConfPosTable.TABLE_NAME, TastiFunzioniTable.TABLE_NAME, FasceSaleOpTable.TABLE_NAME, CasseOfflineTable.TABLE_NAME);
    }

    // ------------------------------------------------------------------------------------------
    // Products, categories, price lists, VAT, variants and comments
    // ------------------------------------------------------------------------------------------

    /**
     * Products with the price of a list and the VAT rate of a country (the product's own rate
     * when the country has none).
     */
    private static String selectProdotti() {
        return selectProdotti("");
    }

    private static String selectProdotti(String columns) {
        return "SELECT p.*" + columns + ", ifnull(pr." + PriceTable.CL_IMPORTO + ",0) AS prezzo_listino, ifnull(pr." + PriceTable.CL_ID_LISTINO + ",?) AS listino_prezzo,"
                + " ifnull(ap." + AliquoteProdottiTable.CL_ID_IVA + ",p." + ProductsTable.CL_ID_IVA + ") AS iva_paese"
                + " FROM " + ProductsTable.TABLE_NAME + " p LEFT JOIN " + PriceTable.TABLE_NAME + " pr ON pr." + PriceTable.CL_ID_PRODOTTO + " = p._id AND pr." + PriceTable.CL_ID_LISTINO + " = ?"
                + " LEFT JOIN " + AliquoteProdottiTable.TABLE_NAME + " ap ON ap." + AliquoteProdottiTable.CL_ID_PRODOTTO + " = p._id AND ap." + AliquoteProdottiTable.CL_COUNTRY_ID + " = ?";
    }

    private static Prodotto prodotto(Cursor c) {
        return prodotto(c, null);
    }

    private static Prodotto prodotto(Cursor c, PulsanteProdotto pulsanteProdotto) {
        return new Prodotto(
                c.getLong(c.getColumnIndexOrThrow(ProductsTable._ID)),
                c.getString(c.getColumnIndexOrThrow(ProductsTable.CL_CODICE)),
                c.getString(c.getColumnIndexOrThrow(ProductsTable.CL_DESCRIZIONE)),
                c.getString(c.getColumnIndexOrThrow(ProductsTable.CL_DESCRIZIONE)),
                c.getString(c.getColumnIndexOrThrow(ProductsTable.CL_DESCRIZIONE_SCONTRINO)),
                c.getInt(c.getColumnIndexOrThrow("iva_paese")),
                c.getInt(c.getColumnIndexOrThrow(ProductsTable.CL_ID_IVA)),
                c.getInt(c.getColumnIndexOrThrow(ProductsTable.CL_ID_RAGGRUPPAMENTO_PULSANTE)),
                c.getInt(c.getColumnIndexOrThrow(ProductsTable.CL_ID_UM)),
                c.getInt(c.getColumnIndexOrThrow(ProductsTable.CL_ESCLUDI_FISCALE)),
                c.getInt(c.getColumnIndexOrThrow(ProductsTable.CL_ABILITATO)),
                c.getDouble(c.getColumnIndexOrThrow(ProductsTable.CL_SCORTA_MIN)),
                c.getDouble(c.getColumnIndexOrThrow(ProductsTable.CL_SCORTA_MAX)),
                c.getDouble(c.getColumnIndexOrThrow(ProductsTable.CL_ESISTENZA)),
                c.getDouble(c.getColumnIndexOrThrow(ProductsTable.CL_PEZZIXCONF)),
                c.getDouble(c.getColumnIndexOrThrow(ProductsTable.CL_PESO)),
                c.getString(c.getColumnIndexOrThrow(ProductsTable.CL_NOTE)),
                c.getInt(c.getColumnIndexOrThrow(ProductsTable.CL_SHOW_AS_BUTTON)),
                c.getInt(c.getColumnIndexOrThrow(ProductsTable.CL_RAGP1)),
                c.getInt(c.getColumnIndexOrThrow(ProductsTable.CL_RAGP2)),
                c.getInt(c.getColumnIndexOrThrow(ProductsTable.CL_RAGP3)),
                c.getInt(c.getColumnIndexOrThrow(ProductsTable.CL_RAGP4)),
                c.getInt(c.getColumnIndexOrThrow(ProductsTable.CL_RAGP5)),
                c.getString(c.getColumnIndexOrThrow(ProductsTable.CL_IMAGEBUTTON)),
                c.getInt(c.getColumnIndexOrThrow(ProductsTable.CL_TIPO_VENDITA)),
                pulsanteProdotto,
                c.getInt(c.getColumnIndexOrThrow(ProductsTable.CL_SHOW_AS_BUTTON_ORDER)),
                c.getInt(c.getColumnIndexOrThrow(ProductsTable.CL_ESCLUDI_PRECONTO)),
                c.getInt(c.getColumnIndexOrThrow(ProductsTable.CL_TIPO_CODICI_BILANCIA)),
                c.getInt(c.getColumnIndexOrThrow(ProductsTable.CL_ID_CATMER)),
                c.getInt(c.getColumnIndexOrThrow(ProductsTable.CL_ID_SOTTOCATMER)),
                c.getInt(c.getColumnIndexOrThrow(ProductsTable.CL_MENU)),
                c.getInt(c.getColumnIndexOrThrow("listino_prezzo")),
                c.getDouble(c.getColumnIndexOrThrow("prezzo_listino")),
                c.getString(c.getColumnIndexOrThrow(ProductsTable.CL_PLU)),
                c.getInt(c.getColumnIndexOrThrow(ProductsTable.CL_TURNO_IMMEDIATO)),
                c.getInt(c.getColumnIndexOrThrow(ProductsTable.CL_CIVETTA)),
                c.getInt(c.getColumnIndexOrThrow(ProductsTable.CL_MAGAZZINO)),
                c.getInt(c.getColumnIndexOrThrow(ProductsTable.CL_MOV_DISTINTA)),
                c.getString(c.getColumnIndexOrThrow(ProductsTable.CL_DESCRIZIONE_SCONTRINO_AGGIUNTIVA)),
                c.getInt(c.getColumnIndexOrThrow(ProductsTable.CL_QTA_MIN_VENDITA)),
                c.getDouble(c.getColumnIndexOrThrow(ProductsTable.CL_IMPORTO_MINIMO_VENDITA)),
                c.getInt(c.getColumnIndexOrThrow(ProductsTable.CL_QTA_MULTY)),
                c.getString(c.getColumnIndexOrThrow(ProductsTable.CL_DESC_COMANDA)),
                c.getDouble(c.getColumnIndexOrThrow(ProductsTable.CL_TARA)));
    }

    private int countryId() {
        PuntoVendita pv = getPuntoVendita();
        return pv != null ? pv.getCountryId() : 0;
    }

    public Prodotto getProductById(long id, int countryId, Listino listino) {
        return one(selectProdotti() + " WHERE p._id = ?", DBHandler::prodotto, listino != null ? listino.getId() : 0, listino != null ? listino.getId() : 0, countryId, id);
    }

    public Prodotto getProductById(long id, int countryId) {
        return getProductById(id, countryId, null);
    }

    public Prodotto getProductById(long id, Listino listino) {
        return getProductById(id, countryId(), listino);
    }

    public Prodotto getProductById(long id) {
        return getProductById(id, countryId(), null);
    }

    /**
     * A product by barcode, or else by article code (with onlyCodart only by code).
     */
    public Prodotto getProductByBarcodeOrCodart(String code, int countryId, Listino listino, boolean onlyCodart) {
        int l = listino != null ? listino.getId() : 0;
        if (!onlyCodart) {
            Prodotto p = one(selectProdotti() + " JOIN " + BarcodeTable.TABLE_NAME + " b ON b." + BarcodeTable.CL_ID_PRODOTTO + " = p._id WHERE b." + BarcodeTable.CL_BARCODE + " = ?",
                    DBHandler::prodotto, l, l, countryId, code);
            if (p != null)
                return p;
        }
        return one(selectProdotti() + " WHERE p." + ProductsTable.CL_CODICE + " = ?", DBHandler::prodotto, l, l, countryId, code);
    }

    public Prodotto getProductByPLU(String plu, int countryId, Listino listino) {
        int l = listino != null ? listino.getId() : 0;
        return one(selectProdotti() + " WHERE CAST(p." + ProductsTable.CL_PLU + " AS INTEGER) = CAST(? AS INTEGER) AND p." + ProductsTable.CL_PLU + " <> ''", DBHandler::prodotto, l, l, countryId, plu);
    }

    /**
     * Products that have a scale PLU within the scale's range.
     */
    public ArrayList<Prodotto> getProductWithPLU(int countryId, Listino listino, long maxPlu) {
        int l = listino != null ? listino.getId() : 0;
        return list(selectProdotti() + " WHERE p." + ProductsTable.CL_PLU + " <> '' AND CAST(p." + ProductsTable.CL_PLU + " AS INTEGER) BETWEEN 1 AND ? ORDER BY CAST(p." + ProductsTable.CL_PLU + " AS INTEGER)",
                DBHandler::prodotto, l, l, countryId, maxPlu);
    }

    /**
     * True when more products have a PLU than the scale can hold.
     */
    public boolean checkNumberPlu(long maxPlu) {
        return num("SELECT count(*) FROM " + ProductsTable.TABLE_NAME + " WHERE " + ProductsTable.CL_PLU + " <> ''") > maxPlu;
    }

    /**
     * The products whose PLU is one the scale does not accept.
     */
    public ArrayList<Prodotto> checkPluValidi(ArrayList<String> pluNonValidi) {
        if (pluNonValidi == null || pluNonValidi.isEmpty())
            return new ArrayList<>();
        int c = countryId();
        return list(selectProdotti() + " WHERE p." + ProductsTable.CL_PLU + " IN " + in(pluNonValidi), DBHandler::prodotto, concat(new Object[]{0, 0, c}, pluNonValidi));
    }

    /**
     * Products whose code, description or barcode contains the text, a page of 50 from offset
     * (offset below 0: all).
     */
    public ArrayList<Prodotto> getProductsBySearchString(String text, int countryId, Listino listino, int offset, boolean onlyMagazzino) {
        int l = listino != null ? listino.getId() : 0;
        String like = "%" + text + "%";
        return list(selectProdotti() + " WHERE (p." + ProductsTable.CL_CODICE + " LIKE ? OR p." + ProductsTable.CL_DESCRIZIONE + " LIKE ? OR p._id IN (SELECT "
                        + BarcodeTable.CL_ID_PRODOTTO + " FROM " + BarcodeTable.TABLE_NAME + " WHERE " + BarcodeTable.CL_BARCODE + " LIKE ?))"
                        + (onlyMagazzino ? " AND p." + ProductsTable.CL_MAGAZZINO + " = 1" : "") + " ORDER BY p." + ProductsTable.CL_DESCRIZIONE
                        + (offset >= 0 ? " LIMIT 50 OFFSET ?" : ""),
                DBHandler::prodotto, offset >= 0 ? new Object[]{l, l, countryId, like, like, like, offset} : new Object[]{l, l, countryId, like, like, like});
    }

    public ArrayList<Prodotto> getProductsBySearchString(String text, int countryId, Listino listino, boolean onlyMagazzino) {
        return getProductsBySearchString(text, countryId, listino, -1, onlyMagazzino);
    }

    /**
     * The products shown as buttons in a category, with the list's prices and each one's button in
     * the category (the table's defaults where the product has none), in the buttons' order.
     */
    public ArrayList<Prodotto> getProductsByCategory(int idCategoria, int countryId, String buttonTemplate, Listino listino) {
        int l = listino != null ? listino.getId() : 0;
        return list(selectProdotti(", ifnull(pp._id,0) AS pp_id, ifnull(pp." + PulsantiProdottiTable.CL_TEMPLATE + ",'D') AS pp_template, ifnull(pp." + PulsantiProdottiTable.CL_ORDINAMENTO + ",0) AS pp_ordinamento,"
                        + " ifnull(pp." + PulsantiProdottiTable.CL_RIGA_VUOTA + ",0) AS pp_riga_vuota, ifnull(pp." + PulsantiProdottiTable.CL_FOREGROUND_COLOUR + ",'#000000') AS pp_foreground,"
                        + " ifnull(pp." + PulsantiProdottiTable.CL_TIPO_PERSONALIZZAZIONE + ",0) AS pp_tipo")
                        + " LEFT JOIN " + PulsantiProdottiTable.TABLE_NAME + " pp ON pp." + PulsantiProdottiTable.CL_ID_PRODOTTO + " = p._id AND pp." + PulsantiProdottiTable.CL_ID_CATEGORIA + " = ?"
                        + " WHERE (p." + ProductsTable.CL_ID_RAGGRUPPAMENTO_PULSANTE + " = ? OR p." + ProductsTable.CL_RAGP1 + " = ? OR p." + ProductsTable.CL_RAGP2 + " = ? OR p."
                        + ProductsTable.CL_RAGP3 + " = ? OR p." + ProductsTable.CL_RAGP4 + " = ? OR p." + ProductsTable.CL_RAGP5 + " = ?) AND p." + ProductsTable.CL_SHOW_AS_BUTTON + " = 1 ORDER BY pp._id IS NULL, pp."
                        + PulsantiProdottiTable.CL_ORDINAMENTO + ", p." + ProductsTable.CL_SHOW_AS_BUTTON_ORDER + ", p." + ProductsTable.CL_DESCRIZIONE,
                c -> prodotto(c, new PulsanteProdotto(c.getInt(c.getColumnIndexOrThrow("pp_id")), c.getInt(c.getColumnIndexOrThrow(ProductsTable._ID)), c.getString(c.getColumnIndexOrThrow("pp_template")),
                        c.getInt(c.getColumnIndexOrThrow("pp_ordinamento")), idCategoria, c.getInt(c.getColumnIndexOrThrow("pp_riga_vuota")), c.getString(c.getColumnIndexOrThrow("pp_foreground")),
                        c.getInt(c.getColumnIndexOrThrow("pp_tipo")))),
                l, l, countryId, idCategoria, idCategoria, idCategoria, idCategoria, idCategoria, idCategoria, idCategoria);
    }

    public boolean isPesoProduct(long idProdotto) {
        return exists("SELECT 1 FROM " + ProductsTable.TABLE_NAME + " WHERE _id = ? AND " + ProductsTable.CL_TIPO_VENDITA + " = 1", idProdotto);
    }

    /**
     * True when the product is kept out of the fiscal receipt (the country is not used: the flag
     * belongs to the product).
     */
    public boolean getEscludiByProductId(long idProdotto, int countryId) {
        return exists("SELECT 1 FROM " + ProductsTable.TABLE_NAME + " WHERE _id = ? AND " + ProductsTable.CL_ESCLUDI_FISCALE + " = 1", idProdotto);
    }

    public boolean haveOneProductEsclusoFiscale() {
        return exists("SELECT 1 FROM " + ProductsTable.TABLE_NAME + " WHERE " + ProductsTable.CL_ESCLUDI_FISCALE + " = 1 LIMIT 1");
    }

    /**
     * True when the sale has at least one row of a product that goes on the fiscal receipt.
     */
    public boolean getNoEscludiFiscale(long idVenban) {
        return exists("SELECT 1 FROM " + VenbanRowTable.TABLE_NAME + " r LEFT JOIN " + ProductsTable.TABLE_NAME + " p ON p._id = r." + VenbanRowTable.CL_ID_PRODOTTO
                + " WHERE r." + VenbanRowTable.CL_ID_VENBAN + " = ? AND ifnull(p." + ProductsTable.CL_ESCLUDI_FISCALE + ",0) = 0 LIMIT 1", idVenban);
    }

    public String getDescrizioneScontrinoAggiuntivaBy(VenbanRow row) {
        return str("SELECT " + ProductsTable.CL_DESCRIZIONE_SCONTRINO_AGGIUNTIVA + " FROM " + ProductsTable.TABLE_NAME + " WHERE _id = ?", row.getIdProdotto());
    }

    /**
     * The first barcode of a product (empty when it has none); with main the oldest one.
     */
    @SuppressWarnings("unchecked")
    public <T> T getBarcodeByProductId(long idProdotto, boolean main) {
        if (!main)
            return (T) list(BarcodeTable.select() + " WHERE " + BarcodeTable.CL_ID_PRODOTTO + " = ? ORDER BY _id", c -> new Barcode(c.getInt(c.getColumnIndexOrThrow(BarcodeTable._ID)),
                    c.getInt(c.getColumnIndexOrThrow(BarcodeTable.CL_ID_PRODOTTO)), c.getString(c.getColumnIndexOrThrow(BarcodeTable.CL_BARCODE)), c.getDouble(c.getColumnIndexOrThrow(BarcodeTable.CL_QTY))), idProdotto);
        return (T) str("SELECT " + BarcodeTable.CL_BARCODE + " FROM " + BarcodeTable.TABLE_NAME + " WHERE " + BarcodeTable.CL_ID_PRODOTTO + " = ? ORDER BY _id " + (main ? "ASC" : "DESC") + " LIMIT 1", idProdotto);
    }

    public boolean existsBarcode(String barcode) {
        return exists("SELECT 1 FROM " + BarcodeTable.TABLE_NAME + " WHERE " + BarcodeTable.CL_BARCODE + " = ?", barcode);
    }

    /**
     * Inserts or updates a product with its prices (id_listino, importo) and barcodes.
     */
    public boolean newOrEditProduct(Prodotto prodotto, JSONArray prices, JSONArray barcodes, boolean isAdd) {
        return transaction(() -> {
            ContentValues values = ProductsTable.cv(prodotto);
            long id = prodotto.getId();
            if (isAdd || id == 0) {
                if (id != 0) values.put(ProductsTable._ID, id);
                // NOT NULL columns with no default that ProductsTable.cv leaves out (synced only)
                for (String c : new String[]{ProductsTable.CL_NOTIFICA_KITCHEN_MONITOR, ProductsTable.CL_CONTRASSEGNA_PRONTO_KITCHEN_MONITOR, ProductsTable.CL_MENU_MULTIMAX,
                        ProductsTable.CL_ID_TIPOLOGIA, ProductsTable.CL_IMPASTO_KG_PAGNOTTA, ProductsTable.CL_TEGLIA_COTTA_KG, ProductsTable.CL_PRODUZIONE_RISTO})
                    values.put(c, 0);
                id = insert(ProductsTable.TABLE_NAME, values);
                if (id < 0) return false;
            } else if (update(ProductsTable.TABLE_NAME, values, "_id = ?", id) < 0)
                return false;
            delete(PriceTable.TABLE_NAME, PriceTable.CL_ID_PRODOTTO + " = ?", id);
            for (int i = 0; prices != null && i < prices.length(); i++) {
                JSONObject p = prices.getJSONObject(i);
                insert(PriceTable.TABLE_NAME, cv(PriceTable.CL_ID_PRODOTTO, id, PriceTable.CL_ID_LISTINO, p.getInt("id_listino"), PriceTable.CL_IMPORTO, p.getDouble("importo"),
                        PriceTable.CL_CREATED, DateController.internToday(), PriceTable.CL_MODIFIED, DateController.internToday()));
            }
            delete(BarcodeTable.TABLE_NAME, BarcodeTable.CL_ID_PRODOTTO + " = ?", id);
            for (int i = 0; barcodes != null && i < barcodes.length(); i++) {
                Object b = barcodes.get(i);
                String code = b instanceof JSONObject ? ((JSONObject) b).getString("barcode") : String.valueOf(b);
                insert(BarcodeTable.TABLE_NAME, cv(BarcodeTable.CL_ID_PRODOTTO, id, BarcodeTable.CL_BARCODE, code, BarcodeTable.CL_QTY, b instanceof JSONObject ? ((JSONObject) b).optDouble("qty", 1) : 1,
                        BarcodeTable.CL_CREATED, DateController.internToday(), BarcodeTable.CL_MODIFIED, DateController.internToday()));
            }
            return true;
        });
    }

    public boolean deleteProdotto(Prodotto prodotto) {
        return transaction(() -> {
            delete(PriceTable.TABLE_NAME, PriceTable.CL_ID_PRODOTTO + " = ?", prodotto.getId());
            delete(BarcodeTable.TABLE_NAME, BarcodeTable.CL_ID_PRODOTTO + " = ?", prodotto.getId());
            return delete(ProductsTable.TABLE_NAME, "_id = ?", prodotto.getId()) >= 0;
        });
    }

    public double getPrice(int idListino, long idProdotto) {
        return dbl("SELECT " + PriceTable.CL_IMPORTO + " FROM " + PriceTable.TABLE_NAME + " WHERE " + PriceTable.CL_ID_LISTINO + " = ? AND " + PriceTable.CL_ID_PRODOTTO + " = ?", idListino, idProdotto);
    }

    /**
     * The product's price in a list: the price bands (quantity from, price) for a scaled list,
     * the single price otherwise.
     */
    public PriceListino getPriceDetails(Listino listino, long idProdotto) {
        if (listino == null)
            return null;
        if (listino.isScalare()) {
            JSONArray fasce = new JSONArray();
            list("SELECT " + PriceFasceTable.CL_QTA_MIN + "," + PriceFasceTable.CL_IMPORTO + " FROM " + PriceFasceTable.TABLE_NAME + " WHERE " + PriceFasceTable.CL_ID_LISTINO + " = ? AND "
                    + PriceFasceTable.CL_ID_PRODOTTO + " = ? ORDER BY " + PriceFasceTable.CL_QTA_MIN, c -> fasce.put(new JSONObject().put("qta_min", c.getDouble(0)).put("importo", c.getDouble(1))), listino.getId(), idProdotto);
            try {
                return new PriceListino(listino, fasce);
            } catch (JSONException e) {
                error(e);
                return new PriceListino(listino);
            }
        }
        return new PriceListino(listino, getPrice(listino.getId(), idProdotto));
    }

    /**
     * The product's price in every list (the product's own list first); a product being copied
     * (duplica) starts from the same prices.
     */
    public ArrayList<PriceListino> getPrezziListini(int idListino, long idProdotto, boolean duplica) {
        ArrayList<PriceListino> prices = new ArrayList<>();
        for (Listino l : list(ListiniTable.select() + " ORDER BY CASE WHEN _id = ? THEN 0 ELSE 1 END, _id", ListiniTable::cursor, idListino))
            prices.add(idProdotto == 0 ? new PriceListino(l, 0) : getPriceDetails(l, idProdotto));
        return prices;
    }

    public Listino getListinoById(int id) {
        return one(ListiniTable.select() + " WHERE _id = ?", ListiniTable::cursor, id);
    }

    /**
     * All price lists, the given one first.
     */
    public ArrayList<Listino> getListini(int idListino) {
        return list(ListiniTable.select() + " ORDER BY CASE WHEN _id = ? THEN 0 ELSE 1 END, _id", ListiniTable::cursor, idListino);
    }

    /**
     * The price list of the last row of a sale.
     */
    public Listino getLastListinoByVenban(long idVenban) {
        return getListinoById((int) num("SELECT " + VenbanRowTable.CL_ID_LISTINO + " FROM " + VenbanRowTable.TABLE_NAME + " WHERE " + VenbanRowTable.CL_ID_VENBAN + " = ? AND "
                + VenbanRowTable.CL_ID_LISTINO + " > 0 ORDER BY _id DESC LIMIT 1", idVenban));
    }

    /**
     * The price-list plan of a room whose time band covers this moment.
     */
    public PianificazioneListini getPianificazioneCurrent(long idSala) {
        String now = new java.text.SimpleDateFormat("HH:mm", java.util.Locale.ROOT).format(new java.util.Date());
        for (PianificazioneListini p : list(PianificazioneListiniTable.select() + " WHERE _id IN (SELECT " + PianificazioneListiniFasceTable.CL_ID_PIANIFICAZIONE + " FROM "
                + PianificazioneListiniFasceTable.TABLE_NAME + " WHERE substr(" + PianificazioneListiniFasceTable.CL_DALLE_ORE + ",1,5) <= ? AND substr(" + PianificazioneListiniFasceTable.CL_ALLE_ORE + ",1,5) >= ?)",
                PianificazioneListiniTable::cursor, now, now))
            if (p.getIdSale().contains(idSala))
                return p;
        return null;
    }

    /**
     * True when a plan of the room still starts later today.
     */
    public boolean todayAfterNowIsPresentPianificazione(long idSala) {
        String now = new java.text.SimpleDateFormat("HH:mm", java.util.Locale.ROOT).format(new java.util.Date());
        for (PianificazioneListini p : list(PianificazioneListiniTable.select() + " WHERE _id IN (SELECT " + PianificazioneListiniFasceTable.CL_ID_PIANIFICAZIONE + " FROM "
                + PianificazioneListiniFasceTable.TABLE_NAME + " WHERE substr(" + PianificazioneListiniFasceTable.CL_DALLE_ORE + ",1,5) > ?)", PianificazioneListiniTable::cursor, now))
            if (p.getIdSale().contains(idSala))
                return true;
        return false;
    }

    /**
     * The button groups shown at the counter for a price list: those with products as buttons,
     * with their ancestors, as a tree (the query gives one level: the children of id_padre).
     */
    public TreeNode<RaggruppamentoPulsante> getRaggruppamenti(Listino listino) {
        String categorie = java.text.MessageFormat.format((listino.isScalare() ? DBHelper.SELECT_CATEGORY_TO_SHOW_FASCE : DBHelper.SELECT_CATEGORY_TO_SHOW).toString(), String.valueOf(listino.getId()));
        TreeNode<RaggruppamentoPulsante> root = new TreeNode<>();
        addRaggruppamenti(root, java.text.MessageFormat.format(DBHelper.SELECT_TB_CATEGORIE_WITH_PRODUCT_NEW.toString(), categorie), 0);
        return root;
    }

    /**
     * Adds under node the groups whose parent is idPadre, each with its own groups below it.
     */
    private void addRaggruppamenti(TreeNode<RaggruppamentoPulsante> node, String sql, long idPadre) {
        for (RaggruppamentoPulsante r : list(sql, RaggruppamentoPulsantiTable::cursor, idPadre))
            if (r.getId() != idPadre)
                addRaggruppamenti(node.addChild(r), sql, r.getId());
    }

    public ArrayList<RaggruppamentoPulsante> getCategorie(int idListino) {
        return list(RaggruppamentoPulsantiTable.select().toString(), RaggruppamentoPulsantiTable::cursor);
    }

    public ArrayList<CategoriaMerceologica> getCategorieMerceologiche() {
        return list(CategoriaMerceologicaTable.select().toString(), CategoriaMerceologicaTable::cursor);
    }

    public CategoriaMerceologica getCategoriaMerceologicaByMov(MovimentoRisto mov) {
        return one(CategoriaMerceologicaTable.select() + " WHERE _id = (SELECT " + ProductsTable.CL_ID_CATMER + " FROM " + ProductsTable.TABLE_NAME + " WHERE _id = ?)",
                CategoriaMerceologicaTable::cursor, mov.getIdProdotto());
    }

    public ArrayList<SottoCategoriaMerceologica> getSottoCategorieMerceologicheByIdCatmer(int idCategoria) {
        return list("SELECT * FROM " + SottoCategoriaMerceologicaTable.TABLE_NAME + " WHERE " + SottoCategoriaMerceologicaTable.CL_ID_CATMER + " = ? ORDER BY " + SottoCategoriaMerceologicaTable.CL_DESCRIZIONE,
                c -> new SottoCategoriaMerceologica(c.getInt(c.getColumnIndexOrThrow("_id")), c.getInt(c.getColumnIndexOrThrow(SottoCategoriaMerceologicaTable.CL_ID_CATMER)),
                        c.getString(c.getColumnIndexOrThrow(SottoCategoriaMerceologicaTable.CL_DESCRIZIONE))), idCategoria);
    }

    public ArrayList<Uom> getUom() {
        return list(UomTable.select().toString(), UomTable::cursor);
    }

    public Uom getUomFromProductId(long idProdotto) {
        return one(UomTable.select() + " WHERE _id = (SELECT " + ProductsTable.CL_ID_UM + " FROM " + ProductsTable.TABLE_NAME + " WHERE _id = ?)", UomTable::cursor, idProdotto);
    }

    public AliquotaIva getAliquotaIvaById(int id) {
        return one(AliquoteTable.select() + " WHERE _id = ?", AliquoteTable::cursor, id);
    }

    public ArrayList<AliquotaIva> getAliquote() {
        return list(AliquoteTable.select().toString(), AliquoteTable::cursor);
    }

    /**
     * One rate per department (reparto), as the fiscal printer's VAT table needs.
     */
    public ArrayList<AliquotaIva> getIvaDistinct() {
        return list(AliquoteTable.select() + " GROUP BY " + AliquoteTable.CL_REPARTO + " ORDER BY " + AliquoteTable.CL_REPARTO, AliquoteTable::cursor);
    }

    public int getRepartoByIdIva(int idIva) {
        return (int) num("SELECT " + AliquoteTable.CL_REPARTO + " FROM " + AliquoteTable.TABLE_NAME + " WHERE _id = ?", idIva);
    }

    public PromozioneProdotto getPromozioniByIdProdotto(long idProdotto) {
        return one("SELECT a." + PromoArticoliTable.CL_TIPO + ", a." + PromoArticoliTable.CL_PERC_SCONTO + ", a." + PromoArticoliTable.CL_PREZZO_OFF + ", p." + PromoTable.CL_FIDELIZZATI
                        + " FROM " + PromoArticoliTable.TABLE_NAME + " a JOIN " + PromoTable.TABLE_NAME + " p ON p._id = a." + PromoArticoliTable.CL_ID_PROMO
                        + " WHERE a." + PromoArticoliTable.CL_ID_ARTICOLO + " = ? AND p." + PromoTable.CL_ABILITATO + " = 1 AND date('now','localtime') BETWEEN date(p." + PromoTable.CL_INIZIO + ") AND date(p." + PromoTable.CL_FINE + ")",
                c -> new PromozioneProdotto(c.getInt(0), c.getDouble(1), c.getDouble(2), c.getInt(3) == 1), idProdotto);
    }

    public ArrayList<PulsantiSconti> getPulsantiSconti() {
        return list(PulsantiScontiTable.select().toString(), PulsantiScontiTable::cursor);
    }

    public boolean havePulsantiSconti() {
        return exists("SELECT 1 FROM " + PulsantiScontiTable.TABLE_NAME + " LIMIT 1");
    }

    public ArrayList<TastoPlu> getTastiPlu() {
        return list(TastiPluTable.select().toString(), TastiPluTable::cursor);
    }

    /**
     * Replaces the scale keys; gives how many were stored (-1 on error).
     */
    public int addTastoPlu(ArrayList<TastoPlu> tasti) {
        final int[] count = {0};
        boolean ok = transaction(() -> {
            delete(TastiPluTable.TABLE_NAME, null);
            for (TastoPlu t : tasti)
                if (insert(TastiPluTable.TABLE_NAME, TastiPluTable.cv(t)) >= 0)
                    count[0]++;
            return true;
        });
        return ok ? count[0] : -1;
    }

    /**
     * Variants and ingredients of a price list whose description contains the text: for a product
     * those linked to it (tipo: the ExtraType value), else all; PERSONALIZZATA gives the custom
     * ones.
     */
    public ArrayList<VariantiIngredienti> getAllVarianti(String text, int idListino, long idProdotto, ExtraType type) {
        String like = "%" + (text == null ? "" : text) + "%";
        if (type == ExtraType.PERSONALIZZATA)
            return list("SELECT * FROM " + VariantiPersonalizzateTable.TABLE_NAME + " WHERE " + VariantiPersonalizzateTable.CL_DESCRIZIONE + " LIKE ? ORDER BY " + VariantiPersonalizzateTable.CL_DESCRIZIONE,
                    c -> new VariantiIngredienti(new Variante(c.getLong(c.getColumnIndexOrThrow("_id")), c.getString(c.getColumnIndexOrThrow(VariantiPersonalizzateTable.CL_DESCRIZIONE)),
                            c.getString(c.getColumnIndexOrThrow(VariantiPersonalizzateTable.CL_DESCRIZIONE)), c.getDouble(c.getColumnIndexOrThrow(VariantiPersonalizzateTable.CL_IMPORTO)), 1),
                            c.getInt(c.getColumnIndexOrThrow(VariantiPersonalizzateTable.CL_NEGATIVO)), ExtraType.PERSONALIZZATA.getVal()), like);
        String sql = "SELECT v._id, v." + VariantiTable.CL_DESCRIZIONE + ", v." + VariantiTable.CL_DESC_COMANDA + ", ifnull(pv." + VariantiPriceTable.CL_IMPORTO + ", v." + VariantiTable.CL_IMPORTO + ") AS prezzo, v."
                + VariantiTable.CL_NEGATIVO + ", " + (idProdotto != 0 ? "vp." + VariantiProdottiTable.CL_TIPO : "CAST(? AS INTEGER)") + " AS tipo"
                + " FROM " + VariantiTable.TABLE_NAME + " v LEFT JOIN " + VariantiPriceTable.TABLE_NAME + " pv ON pv." + VariantiPriceTable.CL_ID_VARIANTE + " = v._id AND pv." + VariantiPriceTable.CL_ID_LISTINO + " = ?"
                + (idProdotto != 0 ? " JOIN " + VariantiProdottiTable.TABLE_NAME + " vp ON vp." + VariantiProdottiTable.CL_ID_VARIANTE + " = v._id AND vp." + VariantiProdottiTable.CL_ID_PRODOTTO + " = ?" : "")
                + " WHERE v." + VariantiTable.CL_DESCRIZIONE + " LIKE ?"
                + (idProdotto != 0 && type != null && type != ExtraType.ALL ? " AND vp." + VariantiProdottiTable.CL_TIPO + " = ?" : "")
                + " ORDER BY v." + VariantiTable.CL_DESCRIZIONE;
        Row<VariantiIngredienti> row = c -> new VariantiIngredienti(new Variante(c.getLong(0), c.getString(1), c.getString(2), c.getDouble(3), 0), c.getInt(4), c.getInt(5));
        if (idProdotto == 0)
            return list(sql, row, ExtraType.VARIANTE.getVal(), idListino, like);
        return type != null && type != ExtraType.ALL ? list(sql, row, idListino, idProdotto, like, type.getVal()) : list(sql, row, idListino, idProdotto, like);
    }

    public ArrayList<VariantiIngredienti> getAllVarianti(String text, int idListino, int idProdotto, ExtraType type) {
        return getAllVarianti(text, idListino, (long) idProdotto, type);
    }

    public Variante getVarianteById(long id) {
        return one("SELECT * FROM " + VariantiTable.TABLE_NAME + " WHERE _id = ?", c -> new Variante(c.getLong(c.getColumnIndexOrThrow("_id")), c.getString(c.getColumnIndexOrThrow(VariantiTable.CL_DESCRIZIONE)),
                c.getString(c.getColumnIndexOrThrow(VariantiTable.CL_DESC_COMANDA)), c.getDouble(c.getColumnIndexOrThrow(VariantiTable.CL_IMPORTO)), 0), id);
    }

    /**
     * Stores a custom variant typed at the counter.
     */
    public long newVariantePersonalizzata(Variante variante, boolean negativa) {
        return insert(VariantiPersonalizzateTable.TABLE_NAME, cv(VariantiPersonalizzateTable.CL_DESCRIZIONE, variante.getDescrizione(), VariantiPersonalizzateTable.CL_IMPORTO, variante.getImporto(),
                VariantiPersonalizzateTable.CL_NEGATIVO, negativa, VariantiPersonalizzateTable.CL_ID_CATEGORIA, 0));
    }

    public boolean deleteVariantiPersonalizzata(long id) {
        return delete(VariantiPersonalizzateTable.TABLE_NAME, "_id = ?", id) > 0;
    }

    /**
     * Stored and custom comments whose text contains the search text.
     */
    public ArrayList<Commento> getAllCommenti(String text) {
        String like = "%" + (text == null ? "" : text) + "%";
        ArrayList<Commento> commenti = list("SELECT _id, " + CommentiPersonalizzatiTable.CL_DESCRIZIONE + " FROM " + CommentiPersonalizzatiTable.TABLE_NAME + " WHERE "
                + CommentiPersonalizzatiTable.CL_DESCRIZIONE + " LIKE ? ORDER BY 2", c -> new Commento(c.getInt(0), c.getString(1), true), like);
        commenti.addAll(list("SELECT _id, " + CommentiTable.CL_DESCRIZIONE + " FROM " + CommentiTable.TABLE_NAME + " WHERE " + CommentiTable.CL_DESCRIZIONE + " LIKE ? ORDER BY 2",
                c -> new Commento(c.getInt(0), c.getString(1), false), like));
        return commenti;
    }

    public long newCommentoPersonalizzato(Commento commento) {
        return insert(CommentiPersonalizzatiTable.TABLE_NAME, cv(CommentiPersonalizzatiTable.CL_DESCRIZIONE, commento.getDescrizione()));
    }

    public boolean deleteCommentoPersonalizzato(int id) {
        return delete(CommentiPersonalizzatiTable.TABLE_NAME, "_id = ?", id) > 0;
    }

    public ArrayList<AdvertisingSlide> getSlider() {
        return list("SELECT * FROM " + AdvsRowsTable.TABLE_NAME + " ORDER BY " + AdvsRowsTable.CL_MYSORT,
                c -> new AdvertisingSlide(c.getInt(c.getColumnIndexOrThrow(AdvsRowsTable.CL_ID_ADVS)), c.getString(c.getColumnIndexOrThrow(AdvsRowsTable.CL_FILENAME)),
                        c.getInt(c.getColumnIndexOrThrow(AdvsRowsTable.CL_DURATION)), c.getInt(c.getColumnIndexOrThrow(AdvsRowsTable.CL_TRANSITION))));
    }

    public ArrayList<Country> getCountries() {
        return list(CountryTable.select() + " ORDER BY " + CountryTable.CL_DESCRIZIONE, CountryTable::cursor);
    }

    public Country getCountryBy(FiltroCountry filtro) {
        if (filtro.getCountryId() != 0)
            return one(CountryTable.select() + " WHERE _id = ?", CountryTable::cursor, filtro.getCountryId());
        return one(CountryTable.select() + " WHERE " + CountryTable.CL_ISO2 + " = ?", CountryTable::cursor, filtro.getIso2());
    }

    public boolean azzeraProdotti() {
        return clear(ProductsTable.TABLE_NAME, BarcodeTable.TABLE_NAME, PriceTable.TABLE_NAME, PriceFasceTable.TABLE_NAME, AliquoteProdottiTable.TABLE_NAME, ProductsMenuTable.TABLE_NAME);
    }

    public boolean azzeraAliquote() {
        return clear(AliquoteTable.TABLE_NAME);
    }

    public boolean azzeraUom() {
        return clear(UomTable.TABLE_NAME);
    }

    public boolean azzeraPromo() {
        return clear(PromoTable.TABLE_NAME, PromoArticoliTable.TABLE_NAME);
    }

    public boolean azzeraPulsantiPreferiti() {
        return clear(PulsantiProdottiTable.TABLE_NAME);
    }

    public boolean azzeraRaggruppamenti() {
        return clear(RaggruppamentoPulsantiTable.TABLE_NAME);
    }

    public boolean azzeraCategorieMerceologiche() {
        return clear(CategoriaMerceologicaTable.TABLE_NAME);
    }

    public boolean azzeraSottoCategorieMerceologiche() {
        return clear(SottoCategoriaMerceologicaTable.TABLE_NAME);
    }

    public boolean azzeraListini() {
        return clear(ListiniTable.TABLE_NAME, PianificazioneListiniTable.TABLE_NAME, PianificazioneListiniFasceTable.TABLE_NAME);
    }

    public boolean azzeraVarianti() {
        return clear(VariantiTable.TABLE_NAME, VariantiProdottiTable.TABLE_NAME, VariantiPriceTable.TABLE_NAME);
    }

    public boolean azzeraVariantiPersonalizzate() {
        return clear(VariantiPersonalizzateTable.TABLE_NAME);
    }

    public boolean azzeraCommenti() {
        return clear(CommentiTable.TABLE_NAME);
    }

    public boolean azzeraCommentiPersonalizzati() {
        return clear(CommentiPersonalizzatiTable.TABLE_NAME);
    }

    // ------------------------------------------------------------------------------------------
    // Sales and receipts (venban)
    // ------------------------------------------------------------------------------------------

    /**
     * Builds the tree of sale or order rows: rows with no riferimento are roots, the others hang
     * under the row they refer to.
     */
    private static <T extends RigaVenditaAbstract> TreeNode<T> tree(List<T> rows) {
        TreeNode<T> root = new TreeNode<>();
        java.util.HashMap<Long, TreeNode<T>> nodes = new java.util.HashMap<>();
        ArrayList<T> pending = new ArrayList<>(rows);
        boolean progress = true;
        while (!pending.isEmpty() && progress) {
            progress = false;
            for (java.util.Iterator<T> it = pending.iterator(); it.hasNext(); ) {
                T r = it.next();
                TreeNode<T> parent = r.getRiferimento() == 0 || r.getRiferimento() == r.getId() ? root : nodes.get(r.getRiferimento());
                if (parent == null && !containsId(rows, r.getRiferimento()))
                    parent = root;
                if (parent != null) {
                    nodes.put(r.getId(), parent.addChild(r));
                    it.remove();
                    progress = true;
                }
            }
        }
        for (T r : pending)
            nodes.put(r.getId(), root.addChild(r));
        return root;
    }

    private static <T extends RigaVenditaAbstract> boolean containsId(List<T> rows, long id) {
        for (T r : rows)
            if (r.getId() == id)
                return true;
        return false;
    }

    public long newVenban(Venban venban) {
        return insert(VenbanTable.TABLE_NAME, VenbanTable.cv(venban, false));
    }

    public boolean updateVenbanById(Venban venban) {
        return update(VenbanTable.TABLE_NAME, VenbanTable.cv(venban, true), "_id = ?", venban.getId()) > 0;
    }

    /**
     * Updates a pre-bill (PR) sale, e.g. when a bill split "alla romana" is closed.
     */
    public boolean updateVenbanPRById(Venban venban) {
        return updateVenbanById(venban);
    }

    public Venban getVenbanByIdVenban(long id) {
        return one(VenbanTable.select() + " WHERE _id = ?", VenbanTable::cursor, id);
    }

    /**
     * Deletes a sale with its rows and extras; the caller and operator are only for the log.
     */
    public boolean deleteVenbanById(Venban venban, String caller, Cassiere cassiere, boolean log) {
        if (log)
            DatabaseLogger.getInstance(context).writeLog("Delete venban " + venban.getId() + " from " + caller + " by " + (cassiere != null ? cassiere.getNominativo() : ""));
        return transaction(() -> {
            for (String t : new String[]{VenbanRowTable.TABLE_NAME, VenbanPaymentsTable.TABLE_NAME, VenbanManceTable.TABLE_NAME, VenbanAccontoTable.TABLE_NAME,
                    VenbanCouponTable.TABLE_NAME, VenbanOpCassaTable.TABLE_NAME, VenbanDigitalTable.TABLE_NAME, VenbanGenerazioneCouponTable.TABLE_NAME, VenbanStoricoCardTable.TABLE_NAME})
                delete(t, "id_venban = ?", venban.getId());
            return delete(VenbanTable.TABLE_NAME, "_id = ?", venban.getId()) >= 0;
        });
    }

    public boolean checkIfNoRowVenban(long idVenban) {
        return !exists("SELECT 1 FROM " + VenbanRowTable.TABLE_NAME + " WHERE " + VenbanRowTable.CL_ID_VENBAN + " = ?", idVenban);
    }

    public Venban getLastVenbanPrintable() {
        return one(VenbanTable.select() + " ORDER BY _id DESC LIMIT 1", VenbanTable::cursor);
    }

    public int getLastVenbanNumber() {
        return (int) num("SELECT " + VenbanTable.CL_NUMERO + " FROM " + VenbanTable.TABLE_NAME + " ORDER BY _id DESC LIMIT 1");
    }

    public long getNextVenbanId() {
        return num("SELECT ifnull(max(_id),0) + 1 FROM " + VenbanTable.TABLE_NAME);
    }

    /**
     * Sales of the movements list, newest first, a page of 50 from offset (offset below 0: all),
     * filtered by number, receipt type, fidelity card and period.
     */
    public ArrayList<Venban> getAllVenbans(int offset, FilterItemMovimentiCassa filter) {
        StringBuilder sql = new StringBuilder(VenbanTable.select()).append(" WHERE 1 = 1");
        ArrayList<Object> args = new ArrayList<>();
        if (filter != null) {
            if (!TextUtils.isEmpty(filter.getNumeroScontrino())) {
                sql.append(" AND ").append(VenbanTable.CL_NUMERO).append(" = ?");
                args.add(filter.getNumeroScontrino());
            }
            if (!TextUtils.isEmpty(filter.getTipo())) {
                sql.append(" AND ").append(VenbanTable.CL_TIPO_MOVIMENTO).append(" = ?");
                args.add(filter.getTipo());
            }
            if (!TextUtils.isEmpty(filter.getFidelityCard())) {
                sql.append(" AND ").append(VenbanTable.CL_FIDELITY).append(" = ?");
                args.add(filter.getFidelityCard());
            }
            if (filter.filterByDate()) {
                sql.append(" AND date(").append(VenbanTable.CL_DATA).append(") BETWEEN date(?) AND date(?)");
                args.add(filter.getDallaData());
                args.add(filter.getAllaData());
            }
        }
        sql.append(" ORDER BY _id DESC");
        if (offset >= 0) {
            sql.append(" LIMIT 50 OFFSET ?");
            args.add(offset);
        }
        return list(sql.toString(), VenbanTable::cursor, args.toArray());
    }

    public ArrayList<Venban> getAllVenbansInPeriod(String dal, String al) {
        return list(VenbanTable.select() + " WHERE date(" + VenbanTable.CL_DATA + ") BETWEEN date(?) AND date(?) ORDER BY _id", VenbanTable::cursor, dal, al);
    }

    /**
     * Receipts that can go into a summary invoice: of the customer and period, not yet invoiced
     * unless asked, printed at this cash point.
     */
    public ArrayList<Venban> getVenbansByFilterItem(FilterVenbanFatRiep filter, PuntoCassa pc) {
        StringBuilder sql = new StringBuilder(VenbanTable.select()).append(" WHERE ").append(VenbanTable.CL_TIPO_MOVIMENTO).append(" = 'SC'");
        ArrayList<Object> args = new ArrayList<>();
        if (filter.getCliente() != null) {
            sql.append(" AND ").append(VenbanTable.CL_ID_CLIENTE).append(" = ?");
            args.add(filter.getCliente().getId());
        }
        if (!TextUtils.isEmpty(filter.getDal()) && !TextUtils.isEmpty(filter.getAl())) {
            sql.append(" AND date(").append(VenbanTable.CL_DATA).append(") BETWEEN date(?) AND date(?)");
            args.add(filter.getDal());
            args.add(filter.getAl());
        }
        if (!filter.isIncludeInvoicedVenbans())
            sql.append(" AND ").append(VenbanTable.CL_INVOICED).append(" = 0");
        if (filter.getTipoPagamento() == FilterVenbanFatRiep.TIPO_PAGAMENTO_SEGUE_FATTURA)
            sql.append(" AND ").append(VenbanTable.CL_SEGUE_FATTURA).append(" = 1");
        if (filter.getTipoMovimento() == FilterVenbanFatRiep.TIPO_MOVIMENTO_SC_PARLANTE)
            sql.append(" AND ").append(VenbanTable.CL_SCONTRINO_PARLANTE).append(" <> ''");
        if (pc != null) {
            sql.append(" AND ").append(VenbanTable.CL_ID_PUNTO_CASSA).append(" = ?");
            args.add(pc.getId());
        }
        return list(sql.append(" ORDER BY _id").toString(), VenbanTable::cursor, args.toArray());
    }

    /**
     * Marks the sales (ids in the array) as invoiced or not.
     */
    public boolean setInvoicedVenbans(JSONArray ids, int invoiced) {
        ArrayList<Object> list = jsonList(ids);
        if (list.isEmpty())
            return true;
        return exec("UPDATE " + VenbanTable.TABLE_NAME + " SET " + VenbanTable.CL_INVOICED + " = ? WHERE _id IN " + in(list), concat(new Object[]{invoiced}, list));
    }

    private ArrayList<VenbanRow> venbanRows(long idVenban) {
        return list(VenbanRowTable.select() + " WHERE " + VenbanRowTable.CL_ID_VENBAN + " = ? ORDER BY _id", VenbanRowTable::cursor, idVenban);
    }

    public TreeNode<VenbanRow> getVenbanRowsBy(long idVenban) {
        return tree(venbanRows(idVenban));
    }

    /**
     * The rows of a sale; with a reference only those under it; printable leaves out rows that do
     * not go on the receipt.
     */
    public TreeNode<VenbanRow> getVenbanRowsBy(long idVenban, long riferimento, boolean printable) {
        ArrayList<VenbanRow> rows = venbanRows(idVenban);
        if (printable)
            rows.removeIf(r -> !r.isRowVenditaPrint());
        TreeNode<VenbanRow> t = tree(rows);
        if (riferimento != 0) {
            TreeNode<VenbanRow> n = t.findNodeBy(r -> r.getId() == riferimento);
            return n != null ? n : new TreeNode<>();
        }
        return t;
    }

    /**
     * The rows of a sale that can still be given back (not refunded yet).
     */
    public TreeNode<VenbanRow> getVenbanRowsByRefund(Venban venban) {
        ArrayList<VenbanRow> rows = venbanRows(venban.getId());
        rows.removeIf(r -> r.getRefunded() == 1);
        return tree(rows);
    }

    public long newVenbanRow(VenbanRow row) {
        return insert(VenbanRowTable.TABLE_NAME, VenbanRowTable.cv(row));
    }

    /**
     * Inserts a row and gives it its id; a row with no reference refers to itself.
     */
    public long newVenbanRowAndUpdateRef(VenbanRow row) {
        long id = newVenbanRow(row);
        if (id > 0)
            row.setId(id);
        if (id > 0 && row.getRiferimento() == 0)
            update(VenbanRowTable.TABLE_NAME, cv(VenbanRowTable.CL_RIFERIMENTO, id), "_id = ?", id);
        return id;
    }

    public boolean setRefundVenbanRows(VenbanRow row) {
        return update(VenbanRowTable.TABLE_NAME, cv(VenbanRowTable.CL_REFUNDED, 1), "_id = ?", row.getId()) > 0;
    }

    public ArrayList<VenbanRow> getVenbanRowsManceByVenbanId(long idVenban) {
        return list(VenbanManceTable.select() + " WHERE " + VenbanManceTable.CL_ID_VENBAN + " = ?", VenbanManceTable::cursorRow, idVenban);
    }

    public ArrayList<VenbanRow> getVenbanRowsAccontoByVenbanId(long idVenban) {
        return list(VenbanAccontoTable.select() + " WHERE " + VenbanAccontoTable.CL_ID_VENBAN + " = ?", VenbanAccontoTable::cursorRow, idVenban);
    }

    public ArrayList<VenbanExtraPrint> getExtraManceByVenbanId(long idVenban) {
        return list(VenbanManceTable.select() + " WHERE " + VenbanManceTable.CL_ID_VENBAN + " = ? AND " + VenbanManceTable.CL_TIPO_MOVIMENTO + " = 0", VenbanManceTable::cursorExtraPrint, idVenban);
    }

    public ArrayList<VenbanExtraPrint> getExtraAccontoByVenbanId(long idVenban) {
        return list(VenbanAccontoTable.select() + " WHERE " + VenbanAccontoTable.CL_ID_VENBAN + " = ? AND " + VenbanAccontoTable.CL_TIPO_MOVIMENTO + " = 0", VenbanAccontoTable::cursorExtraPrint, idVenban);
    }

    public ArrayList<Mancia> getMance() {
        return list(ManceTable.select().toString(), ManceTable::cursor);
    }

    /**
     * Stores a tip on a bill (tipo_movimento 1: still on the table).
     */
    public boolean writeVenbanMance(RigaVenditaAbstract row) {
        return insert(VenbanManceTable.TABLE_NAME, cv(VenbanManceTable.CL_ID_VENBAN, 0, VenbanManceTable.CL_ID_VENBAN_ROW, row.getId() != 0 ? row.getId() : row.getRiferimento(),
                VenbanManceTable.CL_ID_IVA, row.getIdIva(), VenbanManceTable.CL_TOTALE, row.getTotale(), VenbanManceTable.CL_TIPO_MOVIMENTO, 1,
                VenbanManceTable.CL_DESCRIZIONE, row.getDescrizioneProdotto(), VenbanManceTable.CL_DESCRIZIONE_SCONTRINO, row.getDescrizioneProdottoEcr(), VenbanManceTable.CL_TIPO_MANCIA, 0)) >= 0;
    }

    /**
     * Links a cash operation (e.g. a withdrawal paid on a bill) to an order row.
     */
    public boolean writeVenbanOpCassa(RigaVenditaAbstract row, long idMovCassa) {
        return insert(VenbanOpCassaTable.TABLE_NAME, cv(VenbanOpCassaTable.CL_ID_VENBAN, 0, VenbanOpCassaTable.CL_ID_VENBAN_ROW, row.getId(),
                VenbanOpCassaTable.CL_ID_MOV_CASSA, idMovCassa, VenbanOpCassaTable.CL_TIPO_MOVIMENTO, 1)) >= 0;
    }

    /**
     * Moves the tips of an order row onto the sale that closes it.
     */
    public boolean copyVenbanMance(long idMovimento, long idVenban) {
        return exec("UPDATE " + VenbanManceTable.TABLE_NAME + " SET " + VenbanManceTable.CL_ID_VENBAN + " = ?, " + VenbanManceTable.CL_TIPO_MOVIMENTO + " = 0 WHERE "
                + VenbanManceTable.CL_ID_VENBAN_ROW + " = ? AND " + VenbanManceTable.CL_TIPO_MOVIMENTO + " = 1", idVenban, idMovimento);
    }

    public boolean copyVenbanOpCassa(long idMovimento, long idVenban) {
        return exec("UPDATE " + VenbanOpCassaTable.TABLE_NAME + " SET " + VenbanOpCassaTable.CL_ID_VENBAN + " = ?, " + VenbanOpCassaTable.CL_TIPO_MOVIMENTO + " = 0 WHERE "
                + VenbanOpCassaTable.CL_ID_VENBAN_ROW + " = ? AND " + VenbanOpCassaTable.CL_TIPO_MOVIMENTO + " = 1", idVenban, idMovimento);
    }

    public boolean copyVenbanAcconto(long idMovimento, long idVenban, int idIva) {
        return exec("UPDATE " + VenbanAccontoTable.TABLE_NAME + " SET " + VenbanAccontoTable.CL_ID_VENBAN + " = ?, " + VenbanAccontoTable.CL_ID_IVA + " = ?, " + VenbanAccontoTable.CL_TIPO_MOVIMENTO
                + " = 0 WHERE " + VenbanAccontoTable.CL_ID_VENBAN_ROW + " = ? AND " + VenbanAccontoTable.CL_TIPO_MOVIMENTO + " = 1", idVenban, idIva, idMovimento);
    }

    public boolean copyVenbanCouponRisto(long idMovimento, long idVenban, long idVenbanRow) {
        return exec("UPDATE " + VenbanCouponTable.TABLE_NAME + " SET " + VenbanCouponTable.CL_ID_VENBAN + " = ?, " + VenbanCouponTable.CL_ID_VENBAN_ROW + " = ?, " + VenbanCouponTable.CL_TIPO_MOVIMENTO
                + " = 0 WHERE " + VenbanCouponTable.CL_ID_VENBAN_ROW + " = ? AND " + VenbanCouponTable.CL_TIPO_MOVIMENTO + " = 1", idVenban, idVenbanRow, idMovimento);
    }

    /**
     * Stores a coupon used on an order row (tipo_movimento 1: still on the table).
     */
    public long writeVenbanCouponRisto(Coupon coupon, long idMovimento) {
        return insert(VenbanCouponTable.TABLE_NAME, cv(VenbanCouponTable.CL_ID_VENBAN, 0, VenbanCouponTable.CL_ID_VENBAN_ROW, idMovimento, VenbanCouponTable.CL_COUPON, coupon.getCoupon(),
                VenbanCouponTable.CL_TIPO, coupon.getUseType(), VenbanCouponTable.CL_VALORE, coupon.getValore(), VenbanCouponTable.CL_SPESA_MINIMA, coupon.getSpesaMinima(),
                VenbanCouponTable.CL_FIDELIZZATO, coupon.getFidelizzati(), VenbanCouponTable.CL_TIPO_MOVIMENTO, 1, VenbanCouponTable.CL_METODO_FAT_FRANCHISOR, coupon.getMetodFattuFranchisor(),
                VenbanCouponTable.CL_IMPORTO, coupon.getImportoVenduto(), VenbanCouponTable.CL_CREATED, DateController.internToday(), VenbanCouponTable.CL_MODIFIED, DateController.internToday()));
    }

    /**
     * The coupons of an order row (tipoMovimento 1) or of a sale row (0).
     */
    public ArrayList<Coupon> getCouponByVenbanId(long idRow, int tipoMovimento) {
        return list(VenbanCouponTable.select() + " WHERE " + VenbanCouponTable.CL_ID_VENBAN_ROW + " = ? AND " + VenbanCouponTable.CL_TIPO_MOVIMENTO + " = ?", VenbanCouponTable::cursor, idRow, tipoMovimento);
    }

    /**
     * True when the coupon was already used here (one-time coupons: by anyone; others: by the
     * same fidelity card).
     */
    public boolean verifyCouponInLocale(String coupon, int oneTimeType, String fidelity) {
        if (oneTimeType == 1)
            return exists("SELECT 1 FROM " + VenbanCouponTable.TABLE_NAME + " WHERE " + VenbanCouponTable.CL_COUPON + " = ?", coupon);
        return exists("SELECT 1 FROM " + VenbanCouponTable.TABLE_NAME + " c JOIN " + VenbanTable.TABLE_NAME + " v ON v._id = c." + VenbanCouponTable.CL_ID_VENBAN
                + " WHERE c." + VenbanCouponTable.CL_COUPON + " = ? AND v." + VenbanTable.CL_FIDELITY + " = ?", coupon, fidelity == null ? "" : fidelity);
    }

    public boolean writeVenbanGenerazioneCoupon(VenbanGenerazioneCoupon generazione) {
        if (generazione == null)
            return false;
        return insert(VenbanGenerazioneCouponTable.TABLE_NAME, cv(VenbanGenerazioneCouponTable.CL_ID_VENBAN, generazione.getIdVenban(), VenbanGenerazioneCouponTable.CL_COUPON, generazione.getCoupon(),
                VenbanGenerazioneCouponTable.CL_CREATED, DateController.internToday(), VenbanGenerazioneCouponTable.CL_MODIFIED, DateController.internToday())) >= 0;
    }

    public boolean writeVenbanCustomPayments(ArrayList<VenbanPayment> payments) {
        if (payments == null)
            return true;
        return transaction(() -> {
            for (VenbanPayment p : payments)
                if (insert(VenbanPaymentsTable.TABLE_NAME, VenbanPaymentsTable.cv(new ContentValues(), p)) < 0)
                    return false;
            return true;
        });
    }

    public ArrayList<VenbanPayment> getVenbanPaymentsByVenbanId(long idVenban, long idVenbanAlt) {
        return list(VenbanPaymentsTable.select() + " WHERE " + VenbanPaymentsTable.CL_ID_VENBAN + " IN (?, ?)", VenbanPaymentsTable::cursor, idVenban, idVenbanAlt);
    }

    public boolean saveDigitalVenban(String email, long idVenban, String uniqueId) {
        return insert(VenbanDigitalTable.TABLE_NAME, cv(VenbanDigitalTable.CL_ID_VENBAN, idVenban, VenbanDigitalTable.CL_UNIQUE_ID, uniqueId, VenbanDigitalTable.CL_EMAIL_SEND, email)) >= 0;
    }

    public ItemDigitalVenban haveADigitalSC(long idVenban) {
        return one(VenbanDigitalTable.select() + " WHERE " + VenbanDigitalTable.CL_ID_VENBAN + " = ?", VenbanDigitalTable::cursor, idVenban);
    }

    /**
     * Removes the rows of gift and prepaid cards spent on the sale (they are payments, not sales).
     */
    public boolean deleteVenbanRowPayedUsed(Venban venban) {
        return delete(VenbanRowTable.TABLE_NAME, VenbanRowTable.CL_ID_VENBAN + " = ? AND " + VenbanRowTable.CL_TIPO + " IN (?, ?)", venban.getId(),
                RigaVenditaAbstract.TIPO_SCONTO_GIFT, RigaVenditaAbstract.TIPO_SCONTO_PREPAGATA) >= 0;
    }

    /**
     * Turns the withdrawal rows of a sale into plain sale rows once the receipt is out.
     */
    public boolean removePrelievoFromRow(long idVenban) {
        return exec("UPDATE " + VenbanRowTable.TABLE_NAME + " SET " + VenbanRowTable.CL_TIPO + " = ? WHERE " + VenbanRowTable.CL_ID_VENBAN + " = ? AND " + VenbanRowTable.CL_TIPO + " = ?",
                RigaVenditaAbstract.TIPO_VENDITA, idVenban, RigaVenditaAbstract.TIPO_VENDITA_PRELIEVO);
    }

    /**
     * Sale rows of gift and prepaid cards become card rows once the cards are issued.
     */
    public boolean updateRowGiftPrepgateByVenban(Venban venban) {
        return exec("UPDATE " + VenbanRowTable.TABLE_NAME + " SET " + VenbanRowTable.CL_TIPO + " = CASE " + VenbanRowTable.CL_TIPO + " WHEN ? THEN ? ELSE ? END WHERE "
                        + VenbanRowTable.CL_ID_VENBAN + " = ? AND " + VenbanRowTable.CL_TIPO + " IN (?, ?)",
                RigaVenditaAbstract.TIPO_VENDITA_GIFT, RigaVenditaAbstract.TIPO_GIFT, RigaVenditaAbstract.TIPO_PREPAGATA, venban.getId(),
                RigaVenditaAbstract.TIPO_VENDITA_GIFT, RigaVenditaAbstract.TIPO_VENDITA_PREPAGATA);
    }

    public double getTotalePagamentoPrelievo(long idVenban) {
        return dbl("SELECT sum(" + VenbanRowTable.CL_TOTALE + ") FROM " + VenbanRowTable.TABLE_NAME + " WHERE " + VenbanRowTable.CL_ID_VENBAN + " = ? AND " + VenbanRowTable.CL_TIPO + " = ?",
                idVenban, RigaVenditaAbstract.TIPO_VENDITA_PRELIEVO);
    }

    public double getTotalePagamentoPrelievo(int idTavolo, int idSala, int nConto) {
        return dbl("SELECT sum(" + MovimentiRistoTable.CL_TOTALE + ") FROM " + MovimentiRistoTable.TABLE_NAME + " WHERE " + MovimentiRistoTable.CL_ID_TAVOLO + " = ? AND "
                + MovimentiRistoTable.CL_ID_SALA + " = ? AND " + MovimentiRistoTable.CL_N_CONTO + " = ? AND " + MovimentiRistoTable.CL_TIPO + " = ?", idTavolo, idSala, nConto, RigaVenditaAbstract.TIPO_VENDITA_PRELIEVO);
    }

    /**
     * The amount of the sale's products kept out of the fiscal receipt (tobacco).
     */
    public double getTotaleTabacchiPagamento(Venban venban) {
        return dbl("SELECT sum(r." + VenbanRowTable.CL_TOTALE + ") FROM " + VenbanRowTable.TABLE_NAME + " r JOIN " + ProductsTable.TABLE_NAME + " p ON p._id = r." + VenbanRowTable.CL_ID_PRODOTTO
                + " WHERE r." + VenbanRowTable.CL_ID_VENBAN + " = ? AND p." + ProductsTable.CL_ESCLUDI_FISCALE + " = 1", venban.getId());
    }

    public int getLastIdIvaFromVenbanRows(long idVenban) {
        return (int) num("SELECT " + VenbanRowTable.CL_ID_IVA + " FROM " + VenbanRowTable.TABLE_NAME + " WHERE " + VenbanRowTable.CL_ID_VENBAN + " = ? AND " + VenbanRowTable.CL_ID_IVA
                + " > 0 ORDER BY _id DESC LIMIT 1", idVenban);
    }

    /**
     * True when one of the products goes on the fiscal receipt.
     */
    public boolean contaisNotEsclusi(ArrayList<Long> idProdotti, int countryId) {
        if (idProdotti == null || idProdotti.isEmpty())
            return false;
        return exists("SELECT 1 FROM " + ProductsTable.TABLE_NAME + " WHERE _id IN " + in(idProdotti) + " AND " + ProductsTable.CL_ESCLUDI_FISCALE + " = 0", idProdotti.toArray());
    }

    /**
     * The sale that closed an order of the given kind, or null.
     */
    public Venban orderHasVenban(long idOrdine, TipoOrdineCloud tipo) {
        String column = tipo == TipoOrdineCloud.MENU_DIGITALE ? VenbanTable.CL_ID_ORDINE_MENU_DIGITALE
                : tipo == TipoOrdineCloud.DELIVERECT ? VenbanTable.CL_ID_ORDINE_DELIVERECT : VenbanTable.CL_ID_ORDINE_ESTORE;
        return one(VenbanTable.select() + " WHERE " + column + " = ? ORDER BY _id DESC LIMIT 1", VenbanTable::cursor, idOrdine);
    }

    /**
     * True when the order is on a table being sold (an open cloud order row points to it).
     */
    public boolean ordineInVendita(long idOrdine, TipoOrdineCloud tipo) {
        return exists("SELECT 1 FROM " + CloudOrdiniTable.TABLE_NAME + " WHERE " + CloudOrdiniTable.CL_ID_ORDINE + " = ? AND " + CloudOrdiniTable.CL_TIPO + " = ?", idOrdine, tipo.ordinal());
    }

    /**
     * Quantity of the product on open tables.
     */
    public double getQtaProdottoInVendita(long idProdotto) {
        return dbl("SELECT sum(" + MovimentiRistoTable.CL_QTY + ") FROM " + MovimentiRistoTable.TABLE_NAME + " WHERE " + MovimentiRistoTable.CL_ID_PRODOTTO + " = ?", idProdotto);
    }

    /**
     * Quantity of the product in sales not yet sent to the cloud.
     */
    public double getQtaProdottoVenditaNotSync(long idProdotto) {
        return dbl("SELECT sum(r." + VenbanRowTable.CL_QTY + ") FROM " + VenbanRowTable.TABLE_NAME + " r JOIN " + VenbanTable.TABLE_NAME + " v ON v._id = r." + VenbanRowTable.CL_ID_VENBAN
                + " WHERE r." + VenbanRowTable.CL_ID_PRODOTTO + " = ? AND v." + VenbanTable.CL_SYNC + " = 0", idProdotto);
    }

    /**
     * Marks the sales of a period to be sent again.
     */
    public boolean contrassegnaVendutoDaSincronizzare(String dal, String al) {
        return exec("UPDATE " + VenbanTable.TABLE_NAME + " SET " + VenbanTable.CL_SYNC + " = 0 WHERE date(" + VenbanTable.CL_DATA + ") BETWEEN date(?) AND date(?)", dal, al);
    }

    /**
     * Deletes the sales older than 60 days that were sent (all of them with all).
     */
    public boolean elimina60GiorniVenduto(boolean all) {
        return transaction(() -> {
            String where = "date(" + VenbanTable.CL_DATA + ") < date('now','-60 day')" + (all ? "" : " AND " + VenbanTable.CL_SYNC + " = 1");
            for (String t : new String[]{VenbanRowTable.TABLE_NAME, VenbanPaymentsTable.TABLE_NAME, VenbanManceTable.TABLE_NAME, VenbanAccontoTable.TABLE_NAME, VenbanCouponTable.TABLE_NAME})
                exec("DELETE FROM " + t + " WHERE id_venban IN (SELECT _id FROM " + VenbanTable.TABLE_NAME + " WHERE " + where + ")");
            return exec("DELETE FROM " + VenbanTable.TABLE_NAME + " WHERE " + where);
        });
    }

    private boolean deleteVenbans(String where, Object... args) {
        return transaction(() -> {
            for (String t : new String[]{VenbanRowTable.TABLE_NAME, VenbanPaymentsTable.TABLE_NAME, VenbanManceTable.TABLE_NAME, VenbanAccontoTable.TABLE_NAME, VenbanCouponTable.TABLE_NAME,
                    VenbanOpCassaTable.TABLE_NAME, VenbanDigitalTable.TABLE_NAME, VenbanGenerazioneCouponTable.TABLE_NAME, VenbanStoricoCardTable.TABLE_NAME})
                exec("DELETE FROM " + t + " WHERE id_venban IN (SELECT _id FROM " + VenbanTable.TABLE_NAME + " WHERE " + where + ")", args);
            return exec("DELETE FROM " + VenbanTable.TABLE_NAME + " WHERE " + where, args);
        });
    }

    /**
     * Deletes the sales already sent.
     */
    public boolean azzeraMovimentiScontriniParziali() {
        return deleteVenbans(VenbanTable.CL_SYNC + " = 1");
    }

    public boolean azzeraMovimentiScontriniTotali() {
        return deleteVenbans("1 = 1");
    }

    public boolean azzeraNonCompletati() {
        return deleteVenbans(VenbanTable.CL_COMPLETED + " = 0");
    }

    public boolean azzeraVenbanFatture(String dal, String al) {
        return deleteVenbans("date(" + VenbanTable.CL_DATA + ") BETWEEN date(?) AND date(?)", dal, al)
                && exec("DELETE FROM " + FattureTable.TABLE_NAME + " WHERE " + dataFattura(FattureTable.CL_DATA_FATTURA) + " BETWEEN date(?) AND date(?)", dal, al);
    }

    public boolean updateRFPrinted() {
        return exec("UPDATE " + VenbanTable.TABLE_NAME + " SET " + VenbanTable.CL_RF_PRINTED + " = 1")
                && exec("UPDATE " + MovimentiCassaTable.TABLE_NAME + " SET " + MovimentiCassaTable.CL_RF_PRINTED + " = 1");
    }

    // ------------------------------------------------------------------------------------------
    // Tables and rooms
    // ------------------------------------------------------------------------------------------

    public ArrayList<ContoTavolo> getContiTavolo(int idTavolo) {
        return list(TavoloContiTable.select() + " WHERE " + TavoloContiTable.CL_ID_TAVOLO + " = ? ORDER BY " + TavoloContiTable.CL_CONTO, TavoloContiTable::cursor, idTavolo);
    }

    private Tavolo tavolo(Cursor c) throws Exception {
        return TavoliTable.cursor(c, getContiTavolo(c.getInt(c.getColumnIndexOrThrow(TavoliTable._ID))));
    }

    public Tavolo getTavoloById(long id) {
        return one(TavoliTable.select() + " WHERE _id = ?", this::tavolo, id);
    }

    public Tavolo getTavoloById(Long id) {
        return id == null ? null : getTavoloById(id.longValue());
    }

    public ArrayList<Tavolo> getTavoliById(ArrayList<Long> ids) {
        if (ids == null || ids.isEmpty())
            return new ArrayList<>();
        return list(TavoliTable.select() + " WHERE _id IN " + in(ids) + " ORDER BY " + TavoliTable.CL_ORDINAMENTO, this::tavolo, ids.toArray());
    }

    /**
     * The tables of a room whose current bill has the given state (-1: all).
     */
    public ArrayList<Tavolo> getTavoliByIdSala(long idSala, int stato) {
        if (stato < 0)
            return getTavoliByIdSala(idSala);
        return list(TavoliTable.select() + " WHERE " + TavoliTable.CL_ID_SALA + " = ? AND _id IN (SELECT " + TavoloContiTable.CL_ID_TAVOLO + " FROM " + TavoloContiTable.TABLE_NAME + " WHERE "
                + TavoloContiTable.CL_STATO + " = ?) ORDER BY " + TavoliTable.CL_ORDINAMENTO, this::tavolo, idSala, stato);
    }

    public ArrayList<Tavolo> getTavoliByIdSala(long idSala) {
        return list(TavoliTable.select() + " WHERE " + TavoliTable.CL_ID_SALA + " = ? ORDER BY " + TavoliTable.CL_ORDINAMENTO, this::tavolo, idSala);
    }

    public Sala getSalaById(long id) {
        return one(SaleTable.select() + " WHERE _id = ?", SaleTable::cursor, id);
    }

    /**
     * The rooms of a shop (0: all).
     */
    public ArrayList<Sala> getAllSale(int idPuntoVendita, Cassiere cassiere) {
        if (idPuntoVendita == 0)
            return list(SaleTable.select().toString(), SaleTable::cursor);
        return list(SaleTable.select() + " WHERE " + SaleTable.CL_ID_PUNTO_VENDITA + " = ? OR " + SaleTable.CL_ID_PUNTO_VENDITA + " = 0", SaleTable::cursor, idPuntoVendita);
    }

    private static ContentValues cvSala(Sala sala) {
        return cv(SaleTable._ID, sala.getId(), SaleTable.CL_DESCRIZIONE, sala.getDescrizione(), SaleTable.CL_COPERTO, sala.getCoperto(), SaleTable.CL_ID_LISTINO, sala.getIdListino(),
                SaleTable.CL_ID_PUNTO_VENDITA, sala.getIdPuntoVendita(), SaleTable.CL_COPERTO_OBBLIGATORIO, sala.getCopertoObbligatorio(),
                SaleTable.CL_ALERT_PRENOTAZIONI_MIN, sala.getAlertPrenotazioneMin(), SaleTable.CL_SERVIZIO_PERC, sala.getServizioPerc(), SaleTable.CL_SERVIZIO_AUTOMATICO, sala.isServizioAutomatico());
    }

    public long newSala(Sala sala) {
        return replace(SaleTable.TABLE_NAME, cvSala(sala));
    }

    public boolean updateSala(Sala sala) {
        return update(SaleTable.TABLE_NAME, cvSala(sala), "_id = ?", sala.getId()) >= 0;
    }

    public boolean deleteSala(int idSala) {
        return transaction(() -> {
            exec("DELETE FROM " + TavoloContiTable.TABLE_NAME + " WHERE " + TavoloContiTable.CL_ID_TAVOLO + " IN (SELECT _id FROM " + TavoliTable.TABLE_NAME + " WHERE " + TavoliTable.CL_ID_SALA + " = ?)", idSala);
            delete(TavoliTable.TABLE_NAME, TavoliTable.CL_ID_SALA + " = ?", idSala);
            return delete(SaleTable.TABLE_NAME, "_id = ?", idSala) >= 0;
        });
    }

    /**
     * Adds a table with its first bill.
     */
    public long newTavolo(Tavolo tavolo) {
        long id = replace(TavoliTable.TABLE_NAME, TavoliTable.cv(tavolo));
        if (id > 0 && !exists("SELECT 1 FROM " + TavoloContiTable.TABLE_NAME + " WHERE " + TavoloContiTable.CL_ID_TAVOLO + " = ?", id))
            insertConti((int) id, 1, 0);
        return id;
    }

    public boolean updateTavolo(Tavolo tavolo) {
        return update(TavoliTable.TABLE_NAME, cv(TavoliTable.CL_DESCRIZIONE, tavolo.getDescrizioneOriginale(), TavoliTable.CL_ID_SALA, tavolo.getIdSala(),
                TavoliTable.CL_ORDINAMENTO, tavolo.getOrdinamento(), TavoliTable.CL_ID_ZONA, tavolo.getIdZona()), "_id = ?", tavolo.getId()) >= 0;
    }

    public boolean deleteTavolo(int idTavolo) {
        return transaction(() -> {
            delete(TavoloContiTable.TABLE_NAME, TavoloContiTable.CL_ID_TAVOLO + " = ?", idTavolo);
            return delete(TavoliTable.TABLE_NAME, "_id = ?", idTavolo) >= 0;
        });
    }

    /**
     * A table can be removed only when none of its bills has orders.
     */
    public boolean canDeleteTavolo(Tavolo tavolo) {
        return !exists("SELECT 1 FROM " + MovimentiRistoTable.TABLE_NAME + " WHERE " + MovimentiRistoTable.CL_ID_TAVOLO + " = ? AND " + MovimentiRistoTable.CL_ID_SALA + " = ?", tavolo.getId(), tavolo.getIdSala());
    }

    /**
     * Adds bills up to the given number (from conto on), optionally tied to a booking.
     */
    public boolean insertConti(int idTavolo, int conto, long idBooking) {
        if (exists("SELECT 1 FROM " + TavoloContiTable.TABLE_NAME + " WHERE " + TavoloContiTable.CL_ID_TAVOLO + " = ? AND " + TavoloContiTable.CL_CONTO + " = ?", idTavolo, conto))
            return update(TavoloContiTable.TABLE_NAME, cv(TavoloContiTable.CL_ID_BOOKING, idBooking), TavoloContiTable.CL_ID_TAVOLO + " = ? AND " + TavoloContiTable.CL_CONTO + " = ?", idTavolo, conto) >= 0;
        String now = DateController.internToday();
        return insert(TavoloContiTable.TABLE_NAME, cv(TavoloContiTable.CL_ID_TAVOLO, idTavolo, TavoloContiTable.CL_CONTO, conto, TavoloContiTable.CL_TOTALE, 0d,
                TavoloContiTable.CL_TIMESTAMP_ULTIMA_OPERAZIONE, now, TavoloContiTable.CL_TIMESTAMP_APERTURA, now, TavoloContiTable.CL_COPERTI, 0,
                TavoloContiTable.CL_DESCRIZIONE_CONTO, "", TavoloContiTable.CL_LOCKED, 0, TavoloContiTable.CL_STATO, 0, TavoloContiTable.CL_TOTALE_COPERTI, 0d,
                TavoloContiTable.CL_ID_BOOKING, idBooking, TavoloContiTable.CL_NUM_TURNI, 0, TavoloContiTable.CL_CURRENT_TURNO, 0, TavoloContiTable.CL_PRECONTO_PRINTED, 0)) >= 0;
    }

    /**
     * Splits a table into n bills (adds the missing ones).
     */
    public boolean updateContiTavolo(int idTavolo, int idSala, int numConti) {
        return transaction(() -> {
            for (int c = 1; c <= numConti; c++)
                if (!exists("SELECT 1 FROM " + TavoloContiTable.TABLE_NAME + " WHERE " + TavoloContiTable.CL_ID_TAVOLO + " = ? AND " + TavoloContiTable.CL_CONTO + " = ?", idTavolo, c))
                    insertConti(idTavolo, c, 0);
            return update(TavoliTable.TABLE_NAME, cv(TavoliTable.CL_NUM_CONTI, numConti), "_id = ?", idTavolo) >= 0;
        });
    }

    /**
     * Stores the state of a bill received from another cash point (keys: the column names).
     */
    public boolean updateContoTavolo(int idTavolo, JSONObject conto) {
        ContentValues values = new ContentValues();
        for (java.util.Iterator<String> it = conto.keys(); it.hasNext(); ) {
            String k = it.next();
            Object v = conto.opt(k);
            if (java.util.Arrays.asList(TavoloContiTable.COLUMNS).contains(k))
                values.put(k, v == null || v == JSONObject.NULL ? null : String.valueOf(v));
        }
        values.put(TavoloContiTable.CL_ID_TAVOLO, idTavolo);
        int n = conto.optInt(TavoloContiTable.CL_CONTO, 1);
        if (update(TavoloContiTable.TABLE_NAME, values, TavoloContiTable.CL_ID_TAVOLO + " = ? AND " + TavoloContiTable.CL_CONTO + " = ?", idTavolo, n) > 0)
            return true;
        return insert(TavoloContiTable.TABLE_NAME, values) >= 0;
    }

    /**
     * Sets the state of a bill (0 free, 1 taken, 2 pre-bill printed...) and its last operation.
     */
    public boolean updateStatoTavolo(int stato, int idTavolo, int nConto) {
        return update(TavoloContiTable.TABLE_NAME, cv(TavoloContiTable.CL_STATO, stato, TavoloContiTable.CL_TIMESTAMP_ULTIMA_OPERAZIONE, DateController.internToday()),
                TavoloContiTable.CL_ID_TAVOLO + " = ? AND " + TavoloContiTable.CL_CONTO + " = ?", idTavolo, nConto) >= 0;
    }

    public boolean updateLockedTavolo(Tavolo tavolo) {
        return update(TavoloContiTable.TABLE_NAME, cv(TavoloContiTable.CL_LOCKED, tavolo.isLockedCurrentConto()), TavoloContiTable.CL_ID_TAVOLO + " = ? AND " + TavoloContiTable.CL_CONTO + " = ?",
                tavolo.getId(), tavolo.getnConto()) >= 0;
    }

    public boolean setDescrzioneTavolo(ContoTavolo conto, String descrizione) {
        return update(TavoloContiTable.TABLE_NAME, cv(TavoloContiTable.CL_DESCRIZIONE_CONTO, descrizione), TavoloContiTable.CL_ID_TAVOLO + " = ? AND " + TavoloContiTable.CL_CONTO + " = ?",
                conto.getIdTavolo(), conto.getConto()) >= 0;
    }

    public boolean hasLockedTables(int idSala) {
        return exists("SELECT 1 FROM " + TavoloContiTable.TABLE_NAME + " c JOIN " + TavoliTable.TABLE_NAME + " t ON t._id = c." + TavoloContiTable.CL_ID_TAVOLO
                + " WHERE c." + TavoloContiTable.CL_LOCKED + " = 1" + (idSala != 0 ? " AND t." + TavoliTable.CL_ID_SALA + " = ?" : ""), idSala != 0 ? new Object[]{idSala} : new Object[0]);
    }

    public boolean hasLockedAsporto() {
        return exists("SELECT 1 FROM " + AsportoTable.TABLE_NAME + " WHERE " + AsportoTable.CL_LOCKED + " = 1");
    }

    /**
     * True when a bill of the table (or the take-away order, when no room) is locked by someone.
     */
    public boolean hasLockedByTavolo(int idTavolo, int idSala, int nConto) {
        if (idSala == 0 && !exists("SELECT 1 FROM " + TavoliTable.TABLE_NAME + " WHERE _id = ?", idTavolo))
            return exists("SELECT 1 FROM " + AsportoTable.TABLE_NAME + " WHERE CAST(" + AsportoTable.CL_UNIQUE_ID + " AS INTEGER) = ? AND " + AsportoTable.CL_LOCKED + " = 1", idTavolo);
        return exists("SELECT 1 FROM " + TavoloContiTable.TABLE_NAME + " WHERE " + TavoloContiTable.CL_ID_TAVOLO + " = ? AND " + TavoloContiTable.CL_LOCKED + " = 1"
                + (nConto != 0 ? " AND " + TavoloContiTable.CL_CONTO + " = ?" : ""), nConto != 0 ? new Object[]{idTavolo, nConto} : new Object[]{idTavolo});
    }

    public boolean clearLockedTavoli() {
        return exec("UPDATE " + TavoloContiTable.TABLE_NAME + " SET " + TavoloContiTable.CL_LOCKED + " = 0")
                && exec("UPDATE " + AsportoTable.TABLE_NAME + " SET " + AsportoTable.CL_LOCKED + " = 0");
    }

    public boolean setLockForSala(int idSala, boolean locked) {
        return exec("UPDATE " + TavoloContiTable.TABLE_NAME + " SET " + TavoloContiTable.CL_LOCKED + " = ? WHERE " + TavoloContiTable.CL_ID_TAVOLO + " IN (SELECT _id FROM "
                + TavoliTable.TABLE_NAME + " WHERE " + TavoliTable.CL_ID_SALA + " = ?)", locked, idSala);
    }

    public int getNumTavoliBySala(int idSala) {
        return (int) num("SELECT count(*) FROM " + TavoliTable.TABLE_NAME + " WHERE " + TavoliTable.CL_ID_SALA + " = ?", idSala);
    }

    public int getNumTavoliOccupatiBySala(int idSala) {
        return (int) num("SELECT count(DISTINCT " + MovimentiRistoTable.CL_ID_TAVOLO + ") FROM " + MovimentiRistoTable.TABLE_NAME + " WHERE " + MovimentiRistoTable.CL_ID_SALA + " = ?", idSala);
    }

    public int getCopertiBySala(int idSala) {
        return (int) num("SELECT sum(" + MovimentiRistoTable.CL_QTY + ") FROM " + MovimentiRistoTable.TABLE_NAME + " WHERE " + MovimentiRistoTable.CL_ID_SALA + " = ? AND "
                + MovimentiRistoTable.CL_TIPO + " = ?", idSala, RigaVenditaAbstract.TIPO_COPERTO);
    }

    public double getTotaleOccupatoTavoliBySala(int idSala) {
        return dbl("SELECT sum(" + MovimentiRistoTable.CL_TOTALE + ") FROM " + MovimentiRistoTable.TABLE_NAME + " WHERE " + MovimentiRistoTable.CL_ID_SALA + " = ?", idSala);
    }

    /**
     * Covers of the room's tables already closed today.
     */
    public int getCopertiChiusyTodayBySala(int idSala) {
        return (int) num("SELECT sum(r." + VenbanRowTable.CL_QTY + ") FROM " + VenbanRowTable.TABLE_NAME + " r JOIN " + VenbanTable.TABLE_NAME + " v ON v._id = r." + VenbanRowTable.CL_ID_VENBAN
                + " WHERE v." + VenbanTable.CL_ID_SALA + " = ? AND r." + VenbanRowTable.CL_TIPO + " = ? AND date(v." + VenbanTable.CL_DATA + ") = date('now','localtime')", idSala, RigaVenditaAbstract.TIPO_COPERTO);
    }

    /**
     * Moves the orders of a table's current bill onto another table's bill.
     */
    public boolean spostaTavolo(Tavolo sorgente, Tavolo destinazione) {
        return transaction(() -> {
            exec("UPDATE " + MovimentiRistoTable.TABLE_NAME + " SET " + MovimentiRistoTable.CL_ID_TAVOLO + " = ?, " + MovimentiRistoTable.CL_ID_SALA + " = ?, " + MovimentiRistoTable.CL_N_CONTO
                            + " = ? WHERE " + MovimentiRistoTable.CL_ID_TAVOLO + " = ? AND " + MovimentiRistoTable.CL_ID_SALA + " = ? AND " + MovimentiRistoTable.CL_N_CONTO + " = ?",
                    destinazione.getId(), destinazione.getIdSala(), destinazione.getnConto(), sorgente.getId(), sorgente.getIdSala(), sorgente.getnConto());
            exec("UPDATE " + TavoloContiTable.TABLE_NAME + " SET " + TavoloContiTable.CL_STATO + " = 1 WHERE " + TavoloContiTable.CL_ID_TAVOLO + " = ? AND " + TavoloContiTable.CL_CONTO + " = ?",
                    destinazione.getId(), destinazione.getnConto());
            return svuotaContoTavolo(sorgente.getId(), sorgente.getnConto());
        });
    }

    /**
     * Joins two tables: the second one points to the first.
     */
    public boolean unisciTavoli(Tavolo primo, Tavolo secondo, long idBooking) {
        return transaction(() -> {
            update(TavoliTable.TABLE_NAME, cv(TavoliTable.CL_ID_UNITO_DESTINATARIO, primo.getId()), "_id = ?", secondo.getId());
            update(TavoliTable.TABLE_NAME, cv(TavoliTable.CL_ID_UNITO_SORGENTE, secondo.getId()), "_id = ?", primo.getId());
            return insertConti(primo.getId(), 1, idBooking);
        });
    }

    /**
     * Frees a bill: no orders left, state free, covers and totals zero.
     */
    public boolean svuotaContoTavolo(int idTavolo, int nConto) {
        return update(TavoloContiTable.TABLE_NAME, cv(TavoloContiTable.CL_STATO, 0, TavoloContiTable.CL_TOTALE, 0d, TavoloContiTable.CL_COPERTI, 0, TavoloContiTable.CL_LOCKED, 0,
                TavoloContiTable.CL_DESCRIZIONE_CONTO, "", TavoloContiTable.CL_TOTALE_COPERTI, 0d, TavoloContiTable.CL_ID_BOOKING, 0, TavoloContiTable.CL_NUM_TURNI, 0,
                TavoloContiTable.CL_CURRENT_TURNO, 0, TavoloContiTable.CL_PRECONTO_PRINTED, 0), TavoloContiTable.CL_ID_TAVOLO + " = ? AND " + TavoloContiTable.CL_CONTO + " = ?", idTavolo, nConto) >= 0;
    }

    /**
     * Empties a table (its orders too when asked) and frees its bills from the given one on.
     */
    public boolean svuotaTavoloAndSetLibero(int idTavolo, int idSala, boolean deleteMovimenti, int fromConto) {
        return transaction(() -> {
            if (deleteMovimenti)
                delete(MovimentiRistoTable.TABLE_NAME, MovimentiRistoTable.CL_ID_TAVOLO + " = ? AND " + MovimentiRistoTable.CL_ID_SALA + " = ?", idTavolo, idSala);
            for (ContoTavolo c : getContiTavolo(idTavolo))
                if (c.getConto() >= fromConto)
                    svuotaContoTavolo(idTavolo, c.getConto());
            return true;
        });
    }

    public boolean svuotaTavoloAndSetLiberoUnito(int idDestinatario, int idSorgente, int idSala, boolean deleteMovimenti) {
        return transaction(() -> {
            update(TavoliTable.TABLE_NAME, cv(TavoliTable.CL_ID_UNITO_DESTINATARIO, 0, TavoliTable.CL_ID_UNITO_SORGENTE, 0), "_id IN (?, ?)", idDestinatario, idSorgente);
            svuotaTavoloAndSetLibero(idSorgente, idSala, deleteMovimenti, 1);
            return svuotaTavoloAndSetLibero(idDestinatario, idSala, deleteMovimenti, 1);
        });
    }

    public boolean getOccupatoByTavoloSalaAndConto(int idTavolo, int idSala, int nConto) {
        return isPresentMovimentiTavolo(idTavolo, idSala, nConto);
    }

    public String getLastOperationFromTavoloAndSala(int idTavolo, int idSala) {
        return str("SELECT max(" + TavoloContiTable.CL_TIMESTAMP_ULTIMA_OPERAZIONE + ") FROM " + TavoloContiTable.TABLE_NAME + " WHERE " + TavoloContiTable.CL_ID_TAVOLO + " = ?", idTavolo);
    }

    public boolean updateTavoloCondSale(Tavolo tavolo) {
        return update(TavoliTable.TABLE_NAME, cv(TavoliTable.CL_STATO, tavolo.getStato(), TavoliTable.CL_ID_UNITO_DESTINATARIO, tavolo.getIdUnitoDestinatario(),
                TavoliTable.CL_ID_UNITO_SORGENTE, tavolo.getIdUnitoSorgente()), "_id = ?", tavolo.getId()) >= 0;
    }

    public boolean resetBackupSala(int idSala) {
        return update(SaleTable.TABLE_NAME, cv(SaleTable.CL_TIMESTAMP_BACKUP, ""), "_id = ?", idSala) >= 0;
    }

    public boolean updateBackupDataMapSala(int idSala, String data) {
        return update(SaleTable.TABLE_NAME, cv(SaleTable.CL_TIMESTAMP_BACKUP, data), "_id = ?", idSala) >= 0;
    }

    /**
     * State of the tables (of a room when the request names one) for the other cash points.
     */
    public JSONArray getStatoTavoliSalaService(JSONObject req) {
        int idSala = req != null ? req.optInt("idSala", 0) : 0;
        JSONArray tavoli = new JSONArray();
        list(TavoliTable.select() + (idSala != 0 ? " WHERE " + TavoliTable.CL_ID_SALA + " = ?" : ""), c -> {
            JSONArray conti = new JSONArray();
            list(TavoloContiTable.select() + " WHERE " + TavoloContiTable.CL_ID_TAVOLO + " = ?", TavoloContiTable::cursorJson, c.getInt(c.getColumnIndexOrThrow("_id"))).forEach(conti::put);
            return tavoli.put(TavoliTable.cursorJson(c, conti));
        }, idSala != 0 ? new Object[]{idSala} : new Object[0]);
        return tavoli;
    }

    public JSONArray getStatoTavoliSalaService() {
        return getStatoTavoliSalaService(null);
    }

    private JSONArray movimentiJson(String where, Object... args) {
        JSONArray array = new JSONArray();
        for (MovimentoRisto m : list(MovimentiRistoTable.select() + " WHERE " + where + " ORDER BY _id", MovimentiRistoTable::cursor, args)) {
            try {
                array.put(m.toJsonObject());
            } catch (JSONException e) {
                error(e);
            }
        }
        return array;
    }

    /**
     * The open orders of a room (0: all) for the other cash points.
     */
    public JSONArray getAllMovimentiService(int idSala) {
        return idSala == 0 ? movimentiJson("1 = 1") : movimentiJson(MovimentiRistoTable.CL_ID_SALA + " = ?", idSala);
    }

    public JSONArray getMovimentiTavoloService(JSONObject req) {
        return movimentiJson(MovimentiRistoTable.CL_ID_TAVOLO + " = ? AND " + MovimentiRistoTable.CL_ID_SALA + " = ?", req.optInt("idTavolo"), req.optInt("idSala"));
    }

    public boolean azzeraSale() {
        return clear(SaleTable.TABLE_NAME);
    }

    public boolean azzeraTavoli() {
        return clear(TavoliTable.TABLE_NAME, TavoloContiTable.TABLE_NAME, MovimentiRistoTable.TABLE_NAME, AvanzaTurniTavoliTable.TABLE_NAME, RiferimentiTavoloTable.TABLE_NAME);
    }

    public RiferimentoComanda getRiferimentoTavolo(int idTavolo, int idSala, int nConto) {
        return one(RiferimentiTavoloTable.select() + " WHERE " + RiferimentiTavoloTable.CL_ID_TAVOLO + " = ? AND " + RiferimentiTavoloTable.CL_ID_SALA + " = ? AND " + RiferimentiTavoloTable.CL_NCONTO + " = ?",
                RiferimentiTavoloTable::cursor, idTavolo, idSala, nConto);
    }

    /**
     * Stores the order reference of a bill (an outside order or a customer) and gives it back.
     */
    public RiferimentoComanda updateRiferimentoTavolo(RiferimentoComanda riferimento, int idTavolo, int idSala, int nConto) {
        transaction(() -> {
            delete(RiferimentiTavoloTable.TABLE_NAME, RiferimentiTavoloTable.CL_ID_TAVOLO + " = ? AND " + RiferimentiTavoloTable.CL_ID_SALA + " = ? AND " + RiferimentiTavoloTable.CL_NCONTO + " = ?", idTavolo, idSala, nConto);
            return insert(RiferimentiTavoloTable.TABLE_NAME, cv(RiferimentiTavoloTable.CL_ID_TAVOLO, idTavolo, RiferimentiTavoloTable.CL_ID_SALA, idSala, RiferimentiTavoloTable.CL_NCONTO, nConto,
                    RiferimentiTavoloTable.CL_TRANSACTIN_ID, riferimento.getTransactionId(), RiferimentiTavoloTable.CL_RIFERIMENTO, riferimento.getRiferimento(),
                    RiferimentiTavoloTable.CL_TIPO_SERVIZIO, riferimento.getServizioTipo().getValue(), RiferimentiTavoloTable.CL_TIPO_SORGENTE, riferimento.getSorgenteTipo().ordinal())) >= 0;
        });
        return getRiferimentoTavolo(idTavolo, idSala, nConto);
    }

    /**
     * Clears the order reference of a bill and gives the default one (the take-away description
     * when given).
     */
    public RiferimentoComanda resetRiferimentoTavolo(int idTavolo, int idSala, int nConto, String descrizione) {
        delete(RiferimentiTavoloTable.TABLE_NAME, RiferimentiTavoloTable.CL_ID_TAVOLO + " = ? AND " + RiferimentiTavoloTable.CL_ID_SALA + " = ? AND " + RiferimentiTavoloTable.CL_NCONTO + " = ?", idTavolo, idSala, nConto);
        return new RiferimentoComanda("", SorgenteTipo.TAVOLO, ServizioTipo.MANGIAQUI, descrizione);
    }

    // Bills of the counter (conti del punto vendita)

    public ArrayList<ContiPuntoVendita> getContiByPuntoVendita() {
        return list(ContiPuntoVenditaTable.select().toString(), ContiPuntoVenditaTable::cursor);
    }

    public ArrayList<ContiPuntoVendita> getContiByCassiere(int idCassiere) {
        if (idCassiere == 0)
            return getContiByPuntoVendita();
        return list(ContiPuntoVenditaTable.select() + " WHERE " + ContiPuntoVenditaTable.CL_ID_CASSIERE + " = ?", ContiPuntoVenditaTable::cursor, idCassiere);
    }

    public ContiPuntoVendita getContoById(long id) {
        return one(ContiPuntoVenditaTable.select() + " WHERE _id = ?", ContiPuntoVenditaTable::cursor, id);
    }

    /**
     * The first counter bill (of the cashier, 0: any) that has orders.
     */
    public ContiPuntoVendita getFirstContoBy(int idCassiere) {
        return one(ContiPuntoVenditaTable.select() + " WHERE (? = 0 OR " + ContiPuntoVenditaTable.CL_ID_CASSIERE + " = ?) AND _id IN (SELECT " + MovimentiRistoTable.CL_N_CONTO + " FROM "
                + MovimentiRistoTable.TABLE_NAME + " WHERE " + MovimentiRistoTable.CL_ID_TAVOLO + " = 0) ORDER BY _id LIMIT 1", ContiPuntoVenditaTable::cursor, idCassiere, idCassiere);
    }

    /**
     * The first counter bill (of the cashier, 0: any) with no orders.
     */
    public ContiPuntoVendita getFirstContoPVFree(int idCassiere) {
        return one(ContiPuntoVenditaTable.select() + " WHERE (? = 0 OR " + ContiPuntoVenditaTable.CL_ID_CASSIERE + " = ?) AND _id NOT IN (SELECT " + MovimentiRistoTable.CL_N_CONTO + " FROM "
                + MovimentiRistoTable.TABLE_NAME + " WHERE " + MovimentiRistoTable.CL_ID_TAVOLO + " = 0) ORDER BY _id LIMIT 1", ContiPuntoVenditaTable::cursor, idCassiere, idCassiere);
    }

    /**
     * Gives the state of a counter bill (1 when it has orders) and stores whether its pre-bill
     * is printed.
     */
    public boolean checkAndUpdateContoPV(ContiPuntoVendita conto) {
        update(ContiPuntoVenditaTable.TABLE_NAME, cv(ContiPuntoVenditaTable.CL_CHIUSI_PRECONTO, conto.isStampato()), "_id = ?", conto.getId());
        return containMovimentiTavolo(0, 0, conto.getId());
    }

    public boolean updateContoStampato(int idConto, boolean stampato) {
        return update(ContiPuntoVenditaTable.TABLE_NAME, cv(ContiPuntoVenditaTable.CL_CHIUSI_PRECONTO, stampato), "_id = ?", idConto) >= 0;
    }

    /**
     * Moves the orders of a counter bill onto a table's bill.
     */
    public boolean spostaContoBancoNelTavolo(int numeroConto, Tavolo tavolo, int contoTavolo) {
        return exec("UPDATE " + MovimentiRistoTable.TABLE_NAME + " SET " + MovimentiRistoTable.CL_ID_TAVOLO + " = ?, " + MovimentiRistoTable.CL_ID_SALA + " = ?, " + MovimentiRistoTable.CL_N_CONTO
                        + " = ? WHERE " + MovimentiRistoTable.CL_ID_TAVOLO + " = 0 AND " + MovimentiRistoTable.CL_N_CONTO + " = ?", tavolo.getId(), tavolo.getIdSala(), contoTavolo, numeroConto)
                && updateStatoTavolo(1, tavolo.getId(), contoTavolo);
    }

    // ------------------------------------------------------------------------------------------
    // Orders on the tables (movimenti risto), courses, split bills
    // ------------------------------------------------------------------------------------------

    private static final String MR_TAVOLO = MovimentiRistoTable.CL_ID_TAVOLO + " = ? AND " + MovimentiRistoTable.CL_ID_SALA + " = ? AND " + MovimentiRistoTable.CL_N_CONTO + " = ?";

    private ArrayList<MovimentoRisto> movimenti(String where, Object... args) {
        return list(MovimentiRistoTable.select() + " WHERE " + where + " ORDER BY _id", MovimentiRistoTable::cursor, args);
    }

    /**
     * Stores an order row; a row with no reference refers to itself. A table's bill takes the row:
     * occupied, its last operation, and its total and covers (checkValueConti, as
     * MenuDigitaleController does after its rows), which the room map shows. Gives the new id.
     */
    public long newMovimentoRisto(MovimentoRisto mov) {
        long id = insert(MovimentiRistoTable.TABLE_NAME, MovimentiRistoTable.cv(mov));
        if (id > 0 && mov.getRiferimento() == 0)
            update(MovimentiRistoTable.TABLE_NAME, cv(MovimentiRistoTable.CL_RIFERIMENTO, id), "_id = ?", id);
        if (id > 0 && mov.getIdTavolo() != 0) {
            exec("UPDATE " + TavoloContiTable.TABLE_NAME + " SET " + TavoloContiTable.CL_STATO + " = CASE WHEN " + TavoloContiTable.CL_STATO + " = 0 THEN 1 ELSE " + TavoloContiTable.CL_STATO
                    + " END, " + TavoloContiTable.CL_TIMESTAMP_ULTIMA_OPERAZIONE + " = ? WHERE " + TavoloContiTable.CL_ID_TAVOLO + " = ? AND " + TavoloContiTable.CL_CONTO + " = ?",
                    DateController.internToday(), mov.getIdTavolo(), mov.getnConto());
            checkValueConti(mov.getIdTavolo(), mov.getIdSala(), mov.getnConto());
        }
        return id;
    }

    public boolean updateMovimentoRistoById(MovimentoRisto mov) {
        return update(MovimentiRistoTable.TABLE_NAME, MovimentiRistoTable.cv(mov), "_id = ?", mov.getId()) > 0;
    }

    /**
     * Updates a row; with children also the rows that refer to it take its quantity.
     */
    public boolean updateMovimentoRistoById(MovimentoRisto mov, boolean children) {
        boolean ok = updateMovimentoRistoById(mov);
        if (ok && children)
            exec("UPDATE " + MovimentiRistoTable.TABLE_NAME + " SET " + MovimentiRistoTable.CL_QTY + " = ?, " + MovimentiRistoTable.CL_TOTALE + " = " + MovimentiRistoTable.CL_PREZZO_SCONTATO
                    + " * ? WHERE " + MovimentiRistoTable.CL_RIFERIMENTO + " = ? AND _id <> ?", mov.getQty(), mov.getQty(), mov.getId(), mov.getId());
        return ok;
    }

    public MovimentoRisto getMovimentoRistoById(long id) {
        return one(MovimentiRistoTable.select() + " WHERE _id = ?", MovimentiRistoTable::cursor, id);
    }

    public TreeNode<MovimentoRisto> getMovimentBy(int idTavolo, int idSala, int nConto, MovTypeConto type) {
        return tree(movimenti(MR_TAVOLO + (type != null ? type.getFilter() : ""), idTavolo, idSala, nConto));
    }

    public TreeNode<MovimentoRisto> getMovimentBy(int idTavolo, int idSala, int nConto) {
        return getMovimentBy(idTavolo, idSala, nConto, MovTypeConto.ALL);
    }

    public TreeNode<MovimentoRisto> getMovimentBy(Tavolo tavolo) {
        return getMovimentBy(tavolo.getId(), tavolo.getIdSala(), tavolo.getnConto(), MovTypeConto.ALL);
    }

    /**
     * The orders of the table's bill; onlyToPrint keeps the rows not yet sent to the kitchen.
     */
    public TreeNode<MovimentoRisto> getMovimentBy(Tavolo tavolo, MovTypeConto type, boolean onlyToPrint) {
        return tree(movimenti(MR_TAVOLO + type.getFilter() + (onlyToPrint ? " AND " + MovimentiRistoTable.CL_STAMPATO + " = 0" : ""), tavolo.getId(), tavolo.getIdSala(), tavolo.getnConto()));
    }

    /**
     * The orders of one course of a bill.
     */
    public TreeNode<MovimentoRisto> getMovimentBy(int idTavolo, int idSala, int nConto, int turno) {
        ArrayList<MovimentoRisto> rows = movimenti(MR_TAVOLO, idTavolo, idSala, nConto);
        ArrayList<Long> roots = new ArrayList<>();
        for (MovimentoRisto m : rows)
            if ((m.getRiferimento() == 0 || m.getRiferimento() == m.getId()) && m.getnTurno() == turno)
                roots.add(m.getId());
        rows.removeIf(m -> !roots.contains(m.getId()) && !roots.contains(m.getRiferimento()));
        return tree(rows);
    }

    /**
     * A row with the rows that refer to it.
     */
    public TreeNode<MovimentoRisto> getMovimentBy(long id) {
        return tree(movimenti("_id = ? OR " + MovimentiRistoTable.CL_RIFERIMENTO + " = ?", id, id));
    }

    /**
     * The open orders of a counter bill (tables 0), of a cashier or of a bill.
     */
    public TreeNode<MovimentoRisto> getMovimentiRistoApertiByCassiereOrConto(int idCassiere, int nConto) {
        return tree(idCassiere != 0 ? movimenti(MovimentiRistoTable.CL_ID_TAVOLO + " = 0 AND " + MovimentiRistoTable.CL_ID_CASSIERE + " = ?", idCassiere)
                : movimenti(MovimentiRistoTable.CL_ID_TAVOLO + " = 0 AND " + MovimentiRistoTable.CL_N_CONTO + " = ?", nConto));
    }

    public boolean deleteMovimentiRistoApertiByCassiereOrConto(int idCassiere, int nConto) {
        return idCassiere != 0 ? delete(MovimentiRistoTable.TABLE_NAME, MovimentiRistoTable.CL_ID_TAVOLO + " = 0 AND " + MovimentiRistoTable.CL_ID_CASSIERE + " = ?", idCassiere) >= 0
                : delete(MovimentiRistoTable.TABLE_NAME, MovimentiRistoTable.CL_ID_TAVOLO + " = 0 AND " + MovimentiRistoTable.CL_N_CONTO + " = ?", nConto) >= 0;
    }

    /**
     * The orders of a bill still to print: those not yet sent (updateStampatoComandaByTavoloAndSala
     * marks them), whatever flag the senders pass (false from every order sender).
     */
    public TreeNode<MovimentoRisto> getMovimentiRistoByTavoloAndSalaToPrint(int idTavolo, int idSala, int nConto, boolean soloDaStampare, MovTypeConto type) {
        return tree(movimenti(MR_TAVOLO + type.getFilter() + " AND " + MovimentiRistoTable.CL_STAMPATO + " = 0", idTavolo, idSala, nConto));
    }

    /**
     * The printed orders of a table up to a course.
     */
    public TreeNode<MovimentoRisto> getMovimentiRistoByTavoloAndSalaPrinted(int idTavolo, int idSala, int turno) {
        return tree(movimenti(MovimentiRistoTable.CL_ID_TAVOLO + " = ? AND " + MovimentiRistoTable.CL_ID_SALA + " = ? AND " + MovimentiRistoTable.CL_STAMPATO + " = 1 AND "
                + MovimentiRistoTable.CL_N_TURNO + " <= ?", idTavolo, idSala, turno));
    }

    /**
     * The printed orders of a table from one course to another.
     */
    public TreeNode<MovimentoRisto> getMovimentiRistoByTavoloAndSalaPrinted(int idTavolo, int idSala, int turnoDa, int turnoA) {
        return tree(movimenti(MovimentiRistoTable.CL_ID_TAVOLO + " = ? AND " + MovimentiRistoTable.CL_ID_SALA + " = ? AND " + MovimentiRistoTable.CL_STAMPATO + " = 1 AND "
                + MovimentiRistoTable.CL_N_TURNO + " BETWEEN ? AND ?", idTavolo, idSala, Math.min(turnoDa, turnoA), Math.max(turnoDa, turnoA)));
    }

    public boolean thereAreMovimentiRistoByTavoloAndSalaToPrint(int idTavolo, int idSala, int nConto) {
        return exists("SELECT 1 FROM " + MovimentiRistoTable.TABLE_NAME + " WHERE " + MR_TAVOLO + " AND " + MovimentiRistoTable.CL_STAMPATO + " = 0", idTavolo, idSala, nConto);
    }

    /**
     * True when the bill has orders not yet sent to the printers.
     */
    public boolean checkMovimentiRistoToTrasmit(Tavolo tavolo, MovTypeConto type) {
        return exists("SELECT 1 FROM " + MovimentiRistoTable.TABLE_NAME + " WHERE " + MR_TAVOLO + type.getFilter() + " AND " + MovimentiRistoTable.CL_STAMPATO + " = 0",
                tavolo.getId(), tavolo.getIdSala(), tavolo.getnConto());
    }

    /**
     * True when the bill has orders not yet sent to the kitchen monitors.
     */
    public boolean checkMovimentiRistoToTrasmitAtKitchen(Tavolo tavolo, MovTypeConto type) {
        return exists("SELECT 1 FROM " + MovimentiRistoTable.TABLE_NAME + " WHERE " + MR_TAVOLO + type.getFilter() + " AND " + MovimentiRistoTable.CL_TRASMESSO + " = 0",
                tavolo.getId(), tavolo.getIdSala(), tavolo.getnConto());
    }

    public boolean checkMovimentoRistoIsStampato(MovimentoRisto mov) {
        return exists("SELECT 1 FROM " + MovimentiRistoTable.TABLE_NAME + " WHERE _id = ? AND " + MovimentiRistoTable.CL_STAMPATO + " = 1", mov.getId());
    }

    /**
     * Marks the bill's orders sent to the printers and the kitchen, once the order has gone out (the
     * flag is the one the senders pass to the print, false from MenuDigitaleController).
     */
    public boolean updateStampatoComandaByTavoloAndSala(int idTavolo, int idSala, int nConto, boolean soloNonStampati) {
        return exec("UPDATE " + MovimentiRistoTable.TABLE_NAME + " SET " + MovimentiRistoTable.CL_STAMPATO + " = 1, " + MovimentiRistoTable.CL_TRASMESSO + " = 1 WHERE " + MR_TAVOLO,
                idTavolo, idSala, nConto);
    }

    /**
     * Splits a quantity off a row (with its variants): the copy takes qty and goes to the bill
     * (inConto), the original keeps the rest. Gives the copy's id.
     */
    public long copyMovRistoAndRemoveqta(long id, double qty, int inConto) {
        final long[] newId = {0};
        transaction(() -> {
            MovimentoRisto mov = getMovimentoRistoById(id);
            if (mov == null || mov.getQty() < qty)
                return false;
            if (mov.getQty() == qty) {
                newId[0] = id;
                return exec("UPDATE " + MovimentiRistoTable.TABLE_NAME + " SET " + MovimentiRistoTable.CL_IN_CONTO + " = ? WHERE _id = ? OR " + MovimentiRistoTable.CL_RIFERIMENTO + " = ?", inConto, id, id);
            }
            newId[0] = newMovimentoRisto(new MovimentoRisto(mov, mov.getIdCassiere(), 0, qty, inConto));
            for (MovimentoRisto child : movimenti(MovimentiRistoTable.CL_RIFERIMENTO + " = ? AND _id <> ?", id, id))
                newMovimentoRisto(new MovimentoRisto(child, child.getIdCassiere(), newId[0], qty, inConto));
            double rest = mov.getQty() - qty;
            return exec("UPDATE " + MovimentiRistoTable.TABLE_NAME + " SET " + MovimentiRistoTable.CL_QTY + " = ?, " + MovimentiRistoTable.CL_TOTALE + " = " + MovimentiRistoTable.CL_PREZZO_SCONTATO
                    + " * ? WHERE _id = ? OR " + MovimentiRistoTable.CL_RIFERIMENTO + " = ?", rest, rest, id, id);
        });
        return newId[0];
    }

    public boolean deleteAllMovimentiRistoBySalaAndTavolo(int idTavolo, int idSala, int nConto) {
        return delete(MovimentiRistoTable.TABLE_NAME, MR_TAVOLO, idTavolo, idSala, nConto) >= 0;
    }

    /**
     * Deletes the rows that refer to a row (not the row itself); caller and cashier go to the log.
     */
    public boolean deleteMovimentiRistoOnlyRiferimento(MovimentoRisto mov, String caller, Cassiere cassiere) {
        DatabaseLogger.getInstance(context).writeLog("Delete children of " + mov.getId() + " from " + caller + " by " + (cassiere != null ? cassiere.getNominativo() : ""));
        return delete(MovimentiRistoTable.TABLE_NAME, MovimentiRistoTable.CL_RIFERIMENTO + " = ? AND _id <> ?", mov.getId(), mov.getId()) >= 0;
    }

    /**
     * Moves a row (with its children) into or out of the bill being paid. A row of the bill as
     * ContoDialog shows it (MobiposController.raggruppaMovimenti sums identical rows without
     * children into the first one) moves with the rows summed into it, up to its quantity.
     */
    public boolean updateInContoMovimentoRistoById(MovimentoRisto mov, boolean inConto) {
        String sql = "UPDATE " + MovimentiRistoTable.TABLE_NAME + " SET " + MovimentiRistoTable.CL_IN_CONTO + " = ? WHERE _id = ? OR " + MovimentiRistoTable.CL_RIFERIMENTO + " = ?";
        double qty = dbl("SELECT " + MovimentiRistoTable.CL_QTY + " FROM " + MovimentiRistoTable.TABLE_NAME + " WHERE _id = ?", mov.getId());
        ArrayList<MovimentoRisto> grouped = qty >= mov.getQty() ? new ArrayList<>() : movimenti(MR_TAVOLO + " AND " + MovimentiRistoTable.CL_IN_CONTO + " = ? AND _id <> ? AND ("
                + MovimentiRistoTable.CL_RIFERIMENTO + " = 0 OR " + MovimentiRistoTable.CL_RIFERIMENTO + " = _id) AND " + MovimentiRistoTable.CL_ID_PRODOTTO + " = ? AND " + MovimentiRistoTable.CL_ID_IVA
                + " = ? AND " + MovimentiRistoTable.CL_PREZZO + " = ? AND " + MovimentiRistoTable.CL_PREZZO_SCONTATO + " = ? AND " + MovimentiRistoTable.CL_DESC_PRODOTTO + " = ? COLLATE NOCASE AND "
                + MovimentiRistoTable.CL_TIPO + " = ? COLLATE NOCASE AND NOT EXISTS (SELECT 1 FROM " + MovimentiRistoTable.TABLE_NAME + " c WHERE c." + MovimentiRistoTable.CL_RIFERIMENTO + " = "
                + MovimentiRistoTable.TABLE_NAME + "._id AND c._id <> " + MovimentiRistoTable.TABLE_NAME + "._id)", mov.getIdTavolo(), mov.getIdSala(), mov.getnConto(), !inConto, mov.getId(),
                mov.getIdProdotto(), mov.getIdIva(), mov.getPrezzo(), mov.getPrezzoScontato(), mov.getDescrizioneProdotto(), mov.getTipo());
        boolean ok = exec(sql, inConto, mov.getId(), mov.getId());
        for (int i = 0; i < grouped.size() && qty < mov.getQty(); i++) {
            ok &= exec(sql, inConto, grouped.get(i).getId(), grouped.get(i).getId());
            qty += grouped.get(i).getQty();
        }
        return ok;
    }

    public boolean updateCommentoInContoByRif(int inConto, long riferimento) {
        return exec("UPDATE " + MovimentiRistoTable.TABLE_NAME + " SET " + MovimentiRistoTable.CL_IN_CONTO + " = ? WHERE " + MovimentiRistoTable.CL_RIFERIMENTO + " = ? AND " + MovimentiRistoTable.CL_TIPO + " = ?",
                inConto, riferimento, RigaVenditaAbstract.TIPO_COMMENTO);
    }

    /**
     * Moves a row (with its children) to the bill number set in it.
     */
    public boolean updateContoMovimentoRisto(MovimentoRisto mov) {
        return exec("UPDATE " + MovimentiRistoTable.TABLE_NAME + " SET " + MovimentiRistoTable.CL_N_CONTO + " = ? WHERE _id = ? OR " + MovimentiRistoTable.CL_RIFERIMENTO + " = ?", mov.getnConto(), mov.getId(), mov.getId());
    }

    public boolean updateMovimentiRistoInConto(int idTavolo, int idSala, int nConto, boolean inConto) {
        return exec("UPDATE " + MovimentiRistoTable.TABLE_NAME + " SET " + MovimentiRistoTable.CL_IN_CONTO + " = ? WHERE " + MR_TAVOLO, inConto, idTavolo, idSala, nConto);
    }

    public boolean updateListinoMovimenti(int idTavolo, int idSala, int nConto, int idListino) {
        return exec("UPDATE " + MovimentiRistoTable.TABLE_NAME + " SET " + MovimentiRistoTable.CL_ID_LISTINO + " = ? WHERE " + MR_TAVOLO, idListino, idTavolo, idSala, nConto);
    }

    public boolean checkDifferentListinoMovRisto(int idTavolo, int idSala, int nConto, int idListino) {
        return exists("SELECT 1 FROM " + MovimentiRistoTable.TABLE_NAME + " WHERE " + MR_TAVOLO + " AND " + MovimentiRistoTable.CL_ID_LISTINO + " <> ? AND " + MovimentiRistoTable.CL_ID_PRODOTTO + " > 0",
                idTavolo, idSala, nConto, idListino);
    }

    public int getLastIdIvaFromMovimentiRisto(int idTavolo, int idSala, int nConto, int inConto) {
        return (int) num("SELECT " + MovimentiRistoTable.CL_ID_IVA + " FROM " + MovimentiRistoTable.TABLE_NAME + " WHERE " + MR_TAVOLO + " AND " + MovimentiRistoTable.CL_IN_CONTO + " = ? AND "
                + MovimentiRistoTable.CL_ID_IVA + " > 0 ORDER BY _id DESC LIMIT 1", idTavolo, idSala, nConto, inConto);
    }

    public double getTotaleTavolo(int idTavolo, int idSala, int nConto, MovTypeConto type) {
        return dbl("SELECT sum(" + MovimentiRistoTable.CL_TOTALE + ") FROM " + MovimentiRistoTable.TABLE_NAME + " WHERE " + MR_TAVOLO + type.getFilter(), idTavolo, idSala, nConto);
    }

    public double getTotaleTavolo(int idTavolo, int idSala, int nConto) {
        return getTotaleTavolo(idTavolo, idSala, nConto, MovTypeConto.ALL);
    }

    public double getTotaleVariantiIngredientiByRiferimento(long riferimento) {
        return dbl("SELECT sum(" + MovimentiRistoTable.CL_TOTALE + ") FROM " + MovimentiRistoTable.TABLE_NAME + " WHERE " + MovimentiRistoTable.CL_RIFERIMENTO + " = ? AND _id <> ? AND "
                + MovimentiRistoTable.CL_TIPO + " IN (?, ?)", riferimento, riferimento, RigaVenditaAbstract.TIPO_VARIANTE, RigaVenditaAbstract.TIPO_INGREDIENTE);
    }

    /**
     * The covers of a bill (with onlyInConto those in the bill being paid).
     */
    public int getCopertiFromTavoloAndSala(int idTavolo, int idSala, int nConto, boolean onlyInConto) {
        return (int) num("SELECT sum(" + MovimentiRistoTable.CL_QTY + ") FROM " + MovimentiRistoTable.TABLE_NAME + " WHERE " + MR_TAVOLO + " AND " + MovimentiRistoTable.CL_TIPO + " = ?"
                + (onlyInConto ? " AND " + MovimentiRistoTable.CL_IN_CONTO + " = 1" : ""), idTavolo, idSala, nConto, RigaVenditaAbstract.TIPO_COPERTO);
    }

    /**
     * The pieces sold on a bill.
     */
    public double getQtyFromTavoloAndSala(int idTavolo, int idSala, int nConto) {
        return dbl("SELECT sum(" + MovimentiRistoTable.CL_QTY + ") FROM " + MovimentiRistoTable.TABLE_NAME + " WHERE " + MR_TAVOLO + " AND (" + MovimentiRistoTable.CL_RIFERIMENTO + " = _id OR ifnull("
                + MovimentiRistoTable.CL_RIFERIMENTO + ",0) = 0) AND " + MovimentiRistoTable.CL_TIPO + " <> ?", idTavolo, idSala, nConto, RigaVenditaAbstract.TIPO_COPERTO);
    }

    public boolean isPresentMovimentiTavolo(int idTavolo, int idSala, int nConto) {
        return exists("SELECT 1 FROM " + MovimentiRistoTable.TABLE_NAME + " WHERE " + MR_TAVOLO, idTavolo, idSala, nConto);
    }

    public boolean containMovimentiTavolo(int idTavolo, int idSala, int nConto) {
        return isPresentMovimentiTavolo(idTavolo, idSala, nConto);
    }

    public boolean containMovimentiTavolo(Tavolo tavolo) {
        return exists("SELECT 1 FROM " + MovimentiRistoTable.TABLE_NAME + " WHERE " + MovimentiRistoTable.CL_ID_TAVOLO + " = ? AND " + MovimentiRistoTable.CL_ID_SALA + " = ?", tavolo.getId(), tavolo.getIdSala());
    }

    public boolean containsServizio(Tavolo tavolo, MovTypeConto type) {
        return exists("SELECT 1 FROM " + MovimentiRistoTable.TABLE_NAME + " WHERE " + MR_TAVOLO + type.getFilter() + " AND " + MovimentiRistoTable.CL_TIPO + " = ?",
                tavolo.getId(), tavolo.getIdSala(), tavolo.getnConto(), RigaVenditaAbstract.TIPO_SERVIZIO);
    }

    /**
     * Name of the operator who made the first order of the bill.
     */
    public String getFirstOpByTavolo(Tavolo tavolo) {
        return str("SELECT c." + CassieriTable.CL_NOMINATIVO + " FROM " + MovimentiRistoTable.TABLE_NAME + " m JOIN " + CassieriTable.TABLE_NAME + " c ON c._id = m." + MovimentiRistoTable.CL_ID_CASSIERE
                + " WHERE m." + MovimentiRistoTable.CL_ID_TAVOLO + " = ? AND m." + MovimentiRistoTable.CL_ID_SALA + " = ? AND m." + MovimentiRistoTable.CL_N_CONTO + " = ? ORDER BY m._id LIMIT 1",
                tavolo.getId(), tavolo.getIdSala(), tavolo.getnConto());
    }

    public long newDeleteRow(RowEditDeleted row) {
        return insert(RowsEditDeleteTable.TABLE_NAME, RowsEditDeleteTable.cv(row));
    }

    public boolean newAnnulloConto(AnnulloConto conto) {
        return transaction(() -> {
            long id = insert(ContiAnnullatiTable.TABLE_NAME, ContiAnnullatiTable.cv(conto));
            if (id < 0)
                return false;
            if (conto.getRighe() != null)
                for (AnnulloContoRiga r : conto.getRighe())
                    insert(ContiAnnullatiRighiTable.TABLE_NAME, ContiAnnullatiRighiTable.cv(r, id));
            return true;
        });
    }

    /**
     * Replaces the orders of the tables with those received from another cash point (the rows of
     * each room given, and of each take-away given, room 0), and stores the cloud orders that came
     * with them.
     */
    public boolean resyncMovimentiRemoti(JSONArray movimenti, JSONArray ordini, PuntoCassa pc) {
        return transaction(() -> {
            for (int i = 0; movimenti != null && i < movimenti.length(); i++)
                delete(MovimentiRistoTable.TABLE_NAME, MovimentiRistoTable.CL_ID_TAVOLO + " <> 0 AND " + MovimentiRistoTable.CL_ID_SALA + " = ? AND (" + MovimentiRistoTable.CL_ID_SALA + " <> 0 OR " + MovimentiRistoTable.CL_ID_TAVOLO + " = ?)",
                        movimenti.getJSONObject(i).optInt("IdSala"), movimenti.getJSONObject(i).optInt("IdTavolo"));
            for (int i = 0; movimenti != null && i < movimenti.length(); i++) {
                JSONObject m = movimenti.getJSONObject(i);
                ContentValues values = new ContentValues();
                for (int k = 0; k < MovimentiRistoTable.COLUMNS.length; k++)
                    if (m.has(MovimentiRistoTable.JSON_KEYS[k]))
                        values.put(MovimentiRistoTable.COLUMNS[k], m.isNull(MovimentiRistoTable.JSON_KEYS[k]) ? null : String.valueOf(m.get(MovimentiRistoTable.JSON_KEYS[k])));
                replace(MovimentiRistoTable.TABLE_NAME, values);
            }
            for (int i = 0; ordini != null && i < ordini.length(); i++)
                updateOrdiniCloud(CloudOrdiniTable.traduceJson(ordini.getJSONObject(i)));
            return true;
        });
    }

    // Courses (turni)

    /**
     * The courses used on a bill (with the immediate course 0 only when asked).
     */
    public ArrayList<Turno> getTurniByTavoloAndSala(int idTavolo, int idSala, int nConto, boolean withZero) {
        return list("SELECT DISTINCT " + MovimentiRistoTable.CL_N_TURNO + " FROM " + MovimentiRistoTable.TABLE_NAME + " WHERE " + MR_TAVOLO
                        + (withZero ? "" : " AND " + MovimentiRistoTable.CL_N_TURNO + " > 0") + " ORDER BY 1",
                c -> new Turno(c.getInt(0), String.valueOf(c.getInt(0))), idTavolo, idSala, nConto);
    }

    public ArrayList<Turno> getTurniByTavoloAndSala(Tavolo tavolo) {
        return getTurniByTavoloAndSala(tavolo.getId(), tavolo.getIdSala(), tavolo.getnConto(), false);
    }

    public boolean haveTurni(Tavolo tavolo) {
        return getTurniByTavoloAndSala(tavolo).size() > 1;
    }

    public boolean haveTurno0(Tavolo tavolo) {
        return exists("SELECT 1 FROM " + MovimentiRistoTable.TABLE_NAME + " WHERE " + MR_TAVOLO + " AND " + MovimentiRistoTable.CL_N_TURNO + " = 0", tavolo.getId(), tavolo.getIdSala(), tavolo.getnConto());
    }

    /**
     * The course reached by a bill (last advanced course, 0 when none).
     */
    public int getCurrentTurnoByTavoloAndSalaAndNConto(int idTavolo, int nConto) {
        return (int) num("SELECT max(" + AvanzaTurniTavoliTable.CL_TURNO + ") FROM " + AvanzaTurniTavoliTable.TABLE_NAME + " WHERE " + AvanzaTurniTavoliTable.CL_ID_TAVOLO + " = ? AND "
                + AvanzaTurniTavoliTable.CL_NCONTO + " = ?", idTavolo, nConto);
    }

    public int getCurrentTurnoByTavoloAndSalaAndNConto(Tavolo tavolo) {
        return getCurrentTurnoByTavoloAndSalaAndNConto(tavolo.getId(), tavolo.getnConto());
    }

    /**
     * Records that a course of the bill was called (printed "advance course").
     */
    public boolean updateAvanzaTurnoByTavoloAndNConto(Tavolo tavolo, int turno) {
        return transaction(() -> {
            delete(AvanzaTurniTavoliTable.TABLE_NAME, AvanzaTurniTavoliTable.CL_ID_TAVOLO + " = ? AND " + AvanzaTurniTavoliTable.CL_NCONTO + " = ? AND " + AvanzaTurniTavoliTable.CL_TURNO + " = ?",
                    tavolo.getId(), tavolo.getnConto(), turno);
            insert(AvanzaTurniTavoliTable.TABLE_NAME, cv(AvanzaTurniTavoliTable.CL_ID_TAVOLO, tavolo.getId(), AvanzaTurniTavoliTable.CL_NCONTO, tavolo.getnConto(), AvanzaTurniTavoliTable.CL_TURNO, turno));
            return update(TavoloContiTable.TABLE_NAME, cv(TavoloContiTable.CL_CURRENT_TURNO, turno), TavoloContiTable.CL_ID_TAVOLO + " = ? AND " + TavoloContiTable.CL_CONTO + " = ?",
                    tavolo.getId(), tavolo.getnConto()) >= 0;
        });
    }

    /**
     * Replaces the advanced courses of a table with those received (id_tavolo, nconto, turno).
     */
    public boolean syncAvanzamentoTurni(JSONArray turni, int idTavolo) {
        return transaction(() -> {
            delete(AvanzaTurniTavoliTable.TABLE_NAME, AvanzaTurniTavoliTable.CL_ID_TAVOLO + " = ?", idTavolo);
            for (int i = 0; i < turni.length(); i++) {
                JSONObject t = turni.getJSONObject(i);
                insert(AvanzaTurniTavoliTable.TABLE_NAME, cv(AvanzaTurniTavoliTable.CL_ID_TAVOLO, idTavolo, AvanzaTurniTavoliTable.CL_NCONTO, t.optInt(AvanzaTurniTavoliTable.CL_NCONTO),
                        AvanzaTurniTavoliTable.CL_TURNO, t.optInt(AvanzaTurniTavoliTable.CL_TURNO)));
            }
            return true;
        });
    }

    /**
     * Fixes a bill's stored totals from its orders (covers and amount).
     */
    public boolean checkValueConti(int idTavolo, int idSala, long nConto) {
        return update(TavoloContiTable.TABLE_NAME, cv(TavoloContiTable.CL_TOTALE, getTotaleTavolo(idTavolo, idSala, (int) nConto), TavoloContiTable.CL_COPERTI,
                getCopertiFromTavoloAndSala(idTavolo, idSala, (int) nConto, false)), TavoloContiTable.CL_ID_TAVOLO + " = ? AND " + TavoloContiTable.CL_CONTO + " = ?", idTavolo, nConto) >= 0;
    }

    // Bills split "alla romana"

    public boolean addMovimentoContoRomana(Tavolo tavolo, int copertiChiusi, double totale) {
        return insert(MovimentoContoRomanaTable.TABLE_NAME, cv(MovimentoContoRomanaTable.CL_ID_TAVOLO, tavolo.getId(), MovimentoContoRomanaTable.CL_N_CONTO, tavolo.getnConto(),
                MovimentoContoRomanaTable.CL_COPERTI_CHIUSI, copertiChiusi, MovimentoContoRomanaTable.CL_TOTALE, totale)) >= 0;
    }

    public int getCopertiPagatiContoRomana(Tavolo tavolo) {
        return (int) num("SELECT sum(" + MovimentoContoRomanaTable.CL_COPERTI_CHIUSI + ") FROM " + MovimentoContoRomanaTable.TABLE_NAME + " WHERE " + MovimentoContoRomanaTable.CL_ID_TAVOLO
                + " = ? AND " + MovimentoContoRomanaTable.CL_N_CONTO + " = ?", tavolo.getId(), tavolo.getnConto());
    }

    public int getTotaleDocEmessiContoRomana(Tavolo tavolo) {
        return (int) num("SELECT count(*) FROM " + MovimentoContoRomanaTable.TABLE_NAME + " WHERE " + MovimentoContoRomanaTable.CL_ID_TAVOLO + " = ? AND " + MovimentoContoRomanaTable.CL_N_CONTO + " = ?",
                tavolo.getId(), tavolo.getnConto());
    }

    public boolean deleteOnCompleteContoRomana(Tavolo tavolo, int nConto) {
        return delete(MovimentoContoRomanaTable.TABLE_NAME, MovimentoContoRomanaTable.CL_ID_TAVOLO + " = ?" + (nConto != 0 ? " AND " + MovimentoContoRomanaTable.CL_N_CONTO + " = ?" : ""),
                nConto != 0 ? new Object[]{tavolo.getId(), nConto} : new Object[]{tavolo.getId()}) >= 0;
    }

    public boolean deleteOnCompleteContoRomana(Tavolo tavolo) {
        return deleteOnCompleteContoRomana(tavolo, tavolo.getnConto());
    }

    // ------------------------------------------------------------------------------------------
    // Order tickets: print stations, kitchen monitors, queue displays
    // ------------------------------------------------------------------------------------------

    private StpComanda stpComanda(Cursor c) throws Exception {
        long id = c.getLong(c.getColumnIndexOrThrow(StpComandeTable._ID));
        return StpComandeTable.cursor(c, list(StpTestoLayoutTable.select() + " WHERE " + StpTestoLayoutTable.CL_ID_COMANDA + " = ?", StpTestoLayoutTable::cursor, id));
    }

    /**
     * The print stations of a cash point (the pre-bill station is left out).
     */
    public ArrayList<StpComanda> getStpComande(int idPuntoCassa) {
        return list(StpComandeTable.select() + " WHERE " + StpComandeTable.CL_ID_PUNTO_CASSA + " = ? AND " + StpComandeTable._ID + " > 0", this::stpComanda, idPuntoCassa);
    }

    public ArrayList<StpComanda> getStpComande(ArrayList<? extends Number> ids, int idPuntoCassa) {
        if (ids == null || ids.isEmpty())
            return new ArrayList<>();
        return list(StpComandeTable.select() + " WHERE " + StpComandeTable._ID + " IN " + in(ids) + " AND " + StpComandeTable.CL_ID_PUNTO_CASSA + " = ?", this::stpComanda, concat(ids.toArray(), java.util.Collections.singletonList(idPuntoCassa)));
    }

    public ArrayList<StpComanda> getStpComandeByProduct(long idProdotto, int idPuntoCassa) {
        return list(StpComandeTable.select() + " WHERE " + StpComandeTable.CL_ID_PUNTO_CASSA + " = ? AND _id IN (SELECT " + StpProdottiTable.CL_ID_STP_COMANDA + " FROM " + StpProdottiTable.TABLE_NAME
                + " WHERE " + StpProdottiTable.CL_ID_PRODOTTO + " = ?)", this::stpComanda, idPuntoCassa, idProdotto);
    }

    /**
     * The print stations with their availability and who last changed it.
     */
    public ArrayList<StpComanda> getStpComandeWithStatus(int idPuntoCassa) {
        ArrayList<StpComanda> stps = getStpComande(idPuntoCassa);
        for (StpComanda s : stps) {
            one("SELECT " + StpComandeStatusTable.CL_STATUS + ", " + StpComandeStatusTable.CL_NOMINATIVO_CASSIERE + " FROM " + StpComandeStatusTable.TABLE_NAME + " WHERE " + StpComandeStatusTable.CL_ID_STP + " = ?", c -> {
                s.setStatus(c.getInt(0));
                s.setCassiereStatus(c.getString(1));
                return s;
            }, s.getId());
        }
        return stps;
    }

    public boolean updateStpComandaStatus(StpComanda stp, Cassiere cassiere) {
        return transaction(() -> {
            delete(StpComandeStatusTable.TABLE_NAME, StpComandeStatusTable.CL_ID_STP + " = ?", stp.getId());
            return insert(StpComandeStatusTable.TABLE_NAME, cv(StpComandeStatusTable.CL_ID_STP, stp.getId(), StpComandeStatusTable.CL_STATUS, stp.getStatus(), StpComandeStatusTable.CL_CREATED,
                    DateController.internToday(), StpComandeStatusTable.CL_MODIFIED, DateController.internToday(), StpComandeStatusTable.CL_ID_CASSIERE, cassiere.getId(),
                    StpComandeStatusTable.CL_NOMINATIVO_CASSIERE, cassiere.getNominativo())) >= 0;
        });
    }

    /**
     * The station stored for a kind of ticket (the pre-bill has its own row, id = the kind).
     */
    public StpComanda getLayoutStampanteByTipo(StpComanda.TypeComanda tipo) {
        return one(StpComandeTable.select() + " WHERE _id = ?", this::stpComanda, tipo.getTipo());
    }

    private boolean stpAvailable(long idStp) {
        return !exists("SELECT 1 FROM " + StpComandeStatusTable.TABLE_NAME + " WHERE " + StpComandeStatusTable.CL_ID_STP + " = ? AND " + StpComandeStatusTable.CL_STATUS + " = 0", idStp);
    }

    /**
     * True when the product prints on the station: by the room's zone (category of the product)
     * when a zone is given, else by the station's product list; a given list of products must
     * contain it.
     */
    public boolean canPrintProduct(long idProdotto, long idStp, ArrayList<Long> productIds, int idZona) {
        if (productIds != null && !productIds.isEmpty() && !productIds.contains(idProdotto))
            return false;
        if (idZona > 0)
            return exists("SELECT 1 FROM " + StpZoneTable.TABLE_NAME + " z JOIN " + ProductsTable.TABLE_NAME + " p ON p." + ProductsTable.CL_ID_CATMER + " = z." + StpZoneTable.CL_ID_CATMER
                    + " WHERE z." + StpZoneTable.CL_ID_ZONA + " = ? AND z." + StpZoneTable.CL_ID_STP + " = ? AND p._id = ?", idZona, idStp, idProdotto);
        return exists("SELECT 1 FROM " + StpProdottiTable.TABLE_NAME + " WHERE " + StpProdottiTable.CL_ID_PRODOTTO + " = ? AND " + StpProdottiTable.CL_ID_STP_COMANDA + " = ?", idProdotto, idStp);
    }

    public boolean canPrintProduct(ArrayList<Long> idProdotti, long idStp, ArrayList<Long> productIds, int idZona) {
        for (Long id : idProdotti)
            if (canPrintProduct(id, idStp, productIds, idZona))
                return true;
        return false;
    }

    /**
     * True when the product goes in the station's summary (its category is not left out).
     */
    public boolean canPrintRiepilogoProduct(long idProdotto, long idStp) {
        return !exists("SELECT 1 FROM " + StpComandeRiepilogaCategorieEsclusiTable.TABLE_NAME + " e JOIN " + ProductsTable.TABLE_NAME + " p ON p." + ProductsTable.CL_ID_RAGGRUPPAMENTO_PULSANTE
                + " = e." + StpComandeRiepilogaCategorieEsclusiTable.CL_ID_CATEGORIE + " WHERE e." + StpComandeRiepilogaCategorieEsclusiTable.CL_ID_COMANDA + " = ? AND p._id = ?", idStp, idProdotto);
    }

    public List<KitchenMonitor> getKitchenMonitors() {
        return list(KitchenMonitorsTable.select().toString(), KitchenMonitorsTable::cursor);
    }

    public ArrayList<KitchenMonitor> getKitchenMonitorsByIDs(ArrayList<Long> ids) {
        if (ids == null || ids.isEmpty())
            return new ArrayList<>();
        return list(KitchenMonitorsTable.select() + " WHERE _id IN " + in(ids), KitchenMonitorsTable::cursor, ids.toArray());
    }

    /**
     * True when the monitor shows the product: by zone (category) when given, else by its
     * product list; a list of sectors (monitor ids) must contain the monitor.
     */
    public boolean canKitchenProduct(long idProdotto, long idMonitor, ArrayList<Long> settori, int idZona) {
        if (settori != null && !settori.isEmpty() && !settori.contains(idMonitor))
            return false;
        if (idZona > 0)
            return exists("SELECT 1 FROM " + KitchenZoneTable.TABLE_NAME + " z JOIN " + ProductsTable.TABLE_NAME + " p ON p." + ProductsTable.CL_ID_CATMER + " = z." + KitchenZoneTable.CL_ID_CATMER
                    + " WHERE z." + KitchenZoneTable.CL_ID_ZONA + " = ? AND z." + KitchenZoneTable.CL_ID_KITCHEN_MONITOR + " = ? AND p._id = ?", idZona, idMonitor, idProdotto);
        return exists("SELECT 1 FROM " + KitchenMonitorProdottiTable.TABLE_NAME + " WHERE " + KitchenMonitorProdottiTable.CL_ID_PRODOTTO + " = ? AND " + KitchenMonitorProdottiTable.CL_ID_KITCHEN_MONITOR + " = ?",
                idProdotto, idMonitor);
    }

    public boolean canSenKitchen(long idProdotto, long idMonitor, ArrayList<Long> settori, int idZona) {
        return canKitchenProduct(idProdotto, idMonitor, settori, idZona);
    }

    public boolean canSenKitchen(ArrayList<Long> idProdotti, long idMonitor, ArrayList<Long> settori, int idZona) {
        for (Long id : idProdotti)
            if (canKitchenProduct(id, idMonitor, settori, idZona))
                return true;
        return false;
    }

    private ArrayList<Long> prodottiDaInviare(int idTavolo, int idSala, int nConto, boolean soloNonStampati, int turno, MovTypeConto type) {
        return list("SELECT DISTINCT " + MovimentiRistoTable.CL_ID_PRODOTTO + " FROM " + MovimentiRistoTable.TABLE_NAME + " WHERE " + MR_TAVOLO + (type != null ? type.getFilter() : "")
                + (soloNonStampati ? " AND " + MovimentiRistoTable.CL_STAMPATO + " = 0" : "") + (turno >= 0 ? " AND " + MovimentiRistoTable.CL_N_TURNO + " = ?" : "")
                + " AND " + MovimentiRistoTable.CL_ID_PRODOTTO + " > 0", c -> c.getLong(0), turno >= 0 ? new Object[]{idTavolo, idSala, nConto, turno} : new Object[]{idTavolo, idSala, nConto});
    }

    /**
     * The monitors that get at least one of the bill's orders (not yet sent with soloNonStampati).
     */
    public ArrayList<KitchenMonitor> getKitchenMonitorsByIdZona(int idTavolo, int idSala, int nConto, int idZona, boolean soloNonStampati, MovTypeConto type) {
        return getKitchenMonitorsByIdZona(idTavolo, idSala, nConto, idZona, soloNonStampati, -1, type);
    }

    public ArrayList<KitchenMonitor> getKitchenMonitorsByIdZona(int idTavolo, int idSala, int nConto, int idZona, boolean soloNonStampati, int turno, MovTypeConto type) {
        ArrayList<Long> prodotti = prodottiDaInviare(idTavolo, idSala, nConto, soloNonStampati, turno, type);
        ArrayList<KitchenMonitor> result = new ArrayList<>();
        for (KitchenMonitor km : getKitchenMonitors())
            if (canSenKitchen(prodotti, km.getId(), null, idZona))
                result.add(km);
        return result;
    }

    /**
     * The print stations of this cash point that print at least one of the bill's orders.
     */
    public ArrayList<StpComanda> getStpComandeByIdZona(int idTavolo, int idSala, int nConto, int idZona, boolean soloNonStampati) {
        return getStpComandeByIdZona(idTavolo, idSala, nConto, idZona, soloNonStampati, -1);
    }

    public ArrayList<StpComanda> getStpComandeByIdZona(int idTavolo, int idSala, int nConto, int idZona, boolean soloNonStampati, int turno) {
        ArrayList<Long> prodotti = prodottiDaInviare(idTavolo, idSala, nConto, soloNonStampati, turno, MovTypeConto.ALL);
        ArrayList<StpComanda> result = new ArrayList<>();
        PuntoCassa pc = getPuntoCassa(0);
        for (StpComanda s : getStpComande(pc != null ? pc.getId() : 0))
            if (stpAvailable(s.getId()) && canPrintProduct(prodotti, s.getId(), null, idZona))
                result.add(s);
        return result;
    }

    public ArrayList<Long> getIdKitchenMonitors(int idTavolo, int idSala, int nConto) {
        ArrayList<Long> ids = new ArrayList<>();
        for (KitchenMonitor km : getKitchenMonitorsByIdZona(idTavolo, idSala, nConto, 0, false, MovTypeConto.ALL))
            ids.add(km.getId());
        return ids;
    }

    public ArrayList<Long> getIdKitchenMonitorsAnnulla(int idTavolo, int idSala, int nConto) {
        ArrayList<Long> ids = new ArrayList<>();
        ArrayList<Long> prodotti = list("SELECT DISTINCT " + MovimentiRistoTable.CL_ID_PRODOTTO + " FROM " + MovimentiRistoTable.TABLE_NAME + " WHERE " + MR_TAVOLO + " AND "
                + MovimentiRistoTable.CL_TRASMESSO + " = 1", c -> c.getLong(0), idTavolo, idSala, nConto);
        for (KitchenMonitor km : getKitchenMonitors())
            if (canSenKitchen(prodotti, km.getId(), null, 0))
                ids.add(km.getId());
        return ids;
    }

    public ArrayList<Integer> getIdSTPComande(int idTavolo, int idSala, int nConto, boolean soloNonStampati) {
        ArrayList<Long> prodotti = prodottiDaInviare(idTavolo, idSala, nConto, soloNonStampati, -1, MovTypeConto.ALL);
        if (prodotti.isEmpty())
            return new ArrayList<>();
        return list("SELECT DISTINCT " + StpProdottiTable.CL_ID_STP_COMANDA + " FROM " + StpProdottiTable.TABLE_NAME + " WHERE " + StpProdottiTable.CL_ID_PRODOTTO + " IN " + in(prodotti),
                c -> c.getInt(0), prodotti.toArray());
    }

    public ArrayList<Integer> getIdSTPComande(int idTavolo, int idSala, int nConto) {
        return getIdSTPComande(idTavolo, idSala, nConto, false);
    }

    public ArrayList<Long> getIdSTPComandeAnnulla(int idTavolo, int idSala, int nConto) {
        ArrayList<Long> prodotti = list("SELECT DISTINCT " + MovimentiRistoTable.CL_ID_PRODOTTO + " FROM " + MovimentiRistoTable.TABLE_NAME + " WHERE " + MR_TAVOLO + " AND "
                + MovimentiRistoTable.CL_STAMPATO + " = 1", c -> c.getLong(0), idTavolo, idSala, nConto);
        if (prodotti.isEmpty())
            return new ArrayList<>();
        return list("SELECT DISTINCT " + StpProdottiTable.CL_ID_STP_COMANDA + " FROM " + StpProdottiTable.TABLE_NAME + " WHERE " + StpProdottiTable.CL_ID_PRODOTTO + " IN " + in(prodotti),
                c -> c.getLong(0), prodotti.toArray());
    }

    public ArrayList<EliminaCode> getEliminaCode() {
        return list(EliminaCodeTable.select().toString(), EliminaCodeTable::cursor);
    }

    /**
     * The preparation queues, each with its queue display (which holds its queues), as
     * eliminaCodeFor gives them.
     */
    public ArrayList<PreparazioneCode> getPreparazioneCode() {
        ArrayList<PreparazioneCode> codes = list(PuntiPrepazioneCodeTable.select().toString(), PuntiPrepazioneCodeTable::cursor);
        for (EliminaCode ec : getEliminaCode())
            for (PreparazioneCode pc : codes)
                if (pc.getIdEliminaCode() == ec.getId()) {
                    pc.setEliminaCode(ec);
                    ec.addPreparazione(pc);
                }
        return codes;
    }

    public boolean haveOnlyOnePuntoPreparazione() {
        return num("SELECT count(*) FROM " + PuntiPrepazioneCodeTable.TABLE_NAME) == 1;
    }

    /**
     * The preparation queue of a product (by its category), 0 when none.
     */
    public int getIDPreparazioneCodaByProdcut(long idProdotto) {
        return (int) num("SELECT " + PreparazioneCodeCategorieTable.CL_ID_PUNTI_PREPARAZIONE + " FROM " + PreparazioneCodeCategorieTable.TABLE_NAME + " WHERE " + PreparazioneCodeCategorieTable.CL_ID_CATEGORIE
                + " = (SELECT " + ProductsTable.CL_ID_RAGGRUPPAMENTO_PULSANTE + " FROM " + ProductsTable.TABLE_NAME + " WHERE _id = ?) LIMIT 1", idProdotto);
    }

    /**
     * The queue displays with the preparation queues the products need.
     */
    private ArrayList<EliminaCode> eliminaCodeFor(ArrayList<Long> prodotti) {
        ArrayList<EliminaCode> result = new ArrayList<>();
        for (EliminaCode ec : getEliminaCode()) {
            ArrayList<PreparazioneCode> codes = new ArrayList<>();
            for (PreparazioneCode pc : list(PuntiPrepazioneCodeTable.select() + " WHERE " + PuntiPrepazioneCodeTable.CL_ID_ELIMINACODE + " = ?", PuntiPrepazioneCodeTable::cursor, ec.getId()))
                for (Long p : prodotti)
                    if (getIDPreparazioneCodaByProdcut(p) == pc.getId() && !codes.contains(pc)) {
                        pc.setEliminaCode(ec);
                        codes.add(pc);
                    }
            if (!codes.isEmpty()) {
                ec.addPreparazione(codes);
                result.add(ec);
            }
        }
        return result;
    }

    public ArrayList<EliminaCode> getEliminaCodeWithPunti(long idVenban) {
        return eliminaCodeFor(list("SELECT DISTINCT " + VenbanRowTable.CL_ID_PRODOTTO + " FROM " + VenbanRowTable.TABLE_NAME + " WHERE " + VenbanRowTable.CL_ID_VENBAN + " = ?", c -> c.getLong(0), idVenban));
    }

    public <T extends RigaVenditaAbstract> ArrayList<EliminaCode> getEliminaCodeWithPunti(TreeNode<T> rows) {
        ArrayList<Long> prodotti = new ArrayList<>();
        for (T r : rows.toValueList())
            if (r.getIdProdotto() > 0 && !prodotti.contains(r.getIdProdotto()))
                prodotti.add(r.getIdProdotto());
        return eliminaCodeFor(prodotti);
    }

    /**
     * The preparation queues of a bill that are handled by the station's products.
     */
    public ArrayList<PreparazioneCode> getPreprazioneCodeByBancoAndComanda(int nConto, long idStp, ArrayList<PreparazioneCode> codes) {
        ArrayList<PreparazioneCode> result = new ArrayList<>();
        if (codes == null)
            return result;
        for (PreparazioneCode pc : codes)
            if (exists("SELECT 1 FROM " + StpProdottiTable.TABLE_NAME + " s JOIN " + ProductsTable.TABLE_NAME + " p ON p._id = s." + StpProdottiTable.CL_ID_PRODOTTO + " JOIN "
                    + PreparazioneCodeCategorieTable.TABLE_NAME + " q ON q." + PreparazioneCodeCategorieTable.CL_ID_CATEGORIE + " = p." + ProductsTable.CL_ID_RAGGRUPPAMENTO_PULSANTE
                    + " WHERE s." + StpProdottiTable.CL_ID_STP_COMANDA + " = ? AND q." + PreparazioneCodeCategorieTable.CL_ID_PUNTI_PREPARAZIONE + " = ?", idStp, pc.getId()))
                result.add(pc);
        return result;
    }

    public boolean azzeraStpComande() {
        return clear(StpComandeTable.TABLE_NAME, StpProdottiTable.TABLE_NAME, StpTestoLayoutTable.TABLE_NAME, StpComandeStatusTable.TABLE_NAME, StpComandeRiepilogaCategorieEsclusiTable.TABLE_NAME);
    }

    // ------------------------------------------------------------------------------------------
    // Orders: cloud orders on the tables, e-store, Deliverect, digital menu
    // ------------------------------------------------------------------------------------------

    private static ContentValues cvCloud(CloudOrdini o) {
        return cv(CloudOrdiniTable.CL_ID_ORDINE, o.getIdOrdine(), CloudOrdiniTable.CL_TIPO, o.getOrdineTipo().ordinal(), CloudOrdiniTable.CL_IDTAVOLO, o.getIdTavolo(),
                CloudOrdiniTable.CL_CONTO, o.getConto(), CloudOrdiniTable.CL_PUNTI_USATI_ORDINE, o.getPuntiUsati(), CloudOrdiniTable.CL_DATA_MONTIOR_PROD, o.getDataMonitorProduzione(),
                CloudOrdiniTable.CL_NOMINATIVO_ORDINE, o.getNominativoOrdine(), CloudOrdiniTable.CL_NOTE, o.getNote(), CloudOrdiniTable.CL_NUMERO, o.getNumero(),
                CloudOrdiniTable.CL_SOURCE, o.getSource(), CloudOrdiniTable.CL_PAGATO, o.isPagato(), CloudOrdiniTable.CL_CONSEGNA, o.getTipoConsegna(),
                CloudOrdiniTable.CL_TIPO_PAGAMENTO, o.getTipoPagamento(), CloudOrdiniTable.CL_INDIRIZZO, o.getIndirizzo(), CloudOrdiniTable.CL_EMAIL, o.getEmail(), CloudOrdiniTable.CL_PHONE, o.getPhone());
    }

    /**
     * Stores (or replaces) the cloud order linked to a bill.
     */
    public boolean updateOrdiniCloud(CloudOrdini ordine) {
        if (ordine == null)
            return false;
        return transaction(() -> {
            delete(CloudOrdiniTable.TABLE_NAME, CloudOrdiniTable.CL_ID_ORDINE + " = ? AND " + CloudOrdiniTable.CL_TIPO + " = ?", ordine.getIdOrdine(), ordine.getOrdineTipo().ordinal());
            return insert(CloudOrdiniTable.TABLE_NAME, cvCloud(ordine)) >= 0;
        });
    }

    public CloudOrdini getCloudOrdini(long idTavolo, int conto) {
        return one(CloudOrdiniTable.select() + " WHERE " + CloudOrdiniTable.CL_IDTAVOLO + " = ? AND " + CloudOrdiniTable.CL_CONTO + " = ? ORDER BY _id DESC LIMIT 1", CloudOrdiniTable::cursor, idTavolo, conto);
    }

    /**
     * The cloud orders on a table (all its bills when conto is 0).
     */
    public ArrayList<CloudOrdini> getListCloudOrdini(int idTavolo, long conto) {
        return list(CloudOrdiniTable.select() + " WHERE " + CloudOrdiniTable.CL_IDTAVOLO + " = ?" + (conto != 0 ? " AND " + CloudOrdiniTable.CL_CONTO + " = ?" : ""),
                CloudOrdiniTable::cursor, conto != 0 ? new Object[]{idTavolo, conto} : new Object[]{idTavolo});
    }

    /**
     * Deletes a bill's cloud order; with no order (a bill that has none) there is nothing to delete.
     */
    public boolean deleteOrdiniCloud(CloudOrdini ordine) {
        return ordine == null || delete(CloudOrdiniTable.TABLE_NAME, CloudOrdiniTable.CL_ID_ORDINE + " = ? AND " + CloudOrdiniTable.CL_TIPO + " = ?", ordine.getIdOrdine(), ordine.getOrdineTipo().ordinal()) >= 0;
    }

    public boolean deleteOrdiniCloud(ArrayList<CloudOrdini> ordini) {
        return transaction(() -> {
            for (CloudOrdini o : ordini)
                deleteOrdiniCloud(o);
            return true;
        });
    }

    public boolean deleteOrdiniCloudByTavolo(int idTavolo) {
        return delete(CloudOrdiniTable.TABLE_NAME, CloudOrdiniTable.CL_IDTAVOLO + " = ?", idTavolo) >= 0;
    }

    private static String tabellaOrdini(TipoOrdineCloud tipo) {
        switch (tipo) {
            case DELIVERECT:
                return OrdiniDeliverectTable.TABLE_NAME;
            case MENU_DIGITALE:
                return OrdiniRistoMenuTable.TABLE_NAME;
            default:
                return OrdiniEstoreTable.TABLE_NAME;
        }
    }

    /**
     * Deletes an order with its rows.
     */
    public boolean deleteOrdine(long id, TipoOrdineCloud tipo) {
        return transaction(() -> {
            switch (tipo) {
                case DELIVERECT:
                    delete(OrdiniBodyDeliverectTable.TABLE_NAME, OrdiniBodyDeliverectTable.CL_ID_ORDINE_DELIVERECT + " = ?", id);
                    delete(OrdiniVariantiDeliverectTable.TABLE_NAME, OrdiniVariantiDeliverectTable.CL_ID_ORDINE_DELIVERECT + " = ?", id);
                    break;
                case MENU_DIGITALE:
                    delete(OrdiniRistoMenuBodyTable.TABLE_NAME, OrdiniRistoMenuBodyTable.CL_ID_ORDINE + " = ?", id);
                    delete(OrdiniRistoMenuMenuBodyVariantiTable.TABLE_NAME, OrdiniRistoMenuMenuBodyVariantiTable.CL_ID_ORDINE + " = ?", id);
                    delete(ValoriNutrizionaliRistoMenuTable.TABLE_NAME, ValoriNutrizionaliRistoMenuTable.CL_ID_ORDINE + " = ?", id);
                    break;
                default:
                    delete(OrdiniBodyEstoreTable.TABLE_NAME, OrdiniBodyEstoreTable.CL_ID_ORDINE + " = ?", id);
                    delete(OrdiniBodyVariantiEstoreTable.TABLE_NAME, OrdiniBodyVariantiEstoreTable.CL_ID_ORDINE + " = ?", id);
                    delete(OrdiniNoteEstoreTable.TABLE_NAME, OrdiniNoteEstoreTable.CL_ID_ORDINE + " = ?", id);
                    delete(ValoriNutrizionaliEstoreTable.TABLE_NAME, ValoriNutrizionaliEstoreTable.CL_ID_ORDINE + " = ?", id);
            }
            return delete(tabellaOrdini(tipo), "_id = ?", id) >= 0;
        });
    }

    public boolean deleteOrders(JSONArray ids, TipoOrdineCloud tipo) {
        return transaction(() -> {
            for (Object id : jsonList(ids))
                deleteOrdine(Long.parseLong(String.valueOf(id)), tipo);
            return true;
        });
    }

    public boolean updateStatusOrders(JSONArray ids, int status, TipoOrdineCloud tipo) {
        ArrayList<Object> list = jsonList(ids);
        if (list.isEmpty() || tipo == TipoOrdineCloud.MENU_DIGITALE)
            return true;
        String column = tipo == TipoOrdineCloud.DELIVERECT ? OrdiniDeliverectTable.CL_STATUS : OrdiniEstoreTable.CL_STATO;
        return exec("UPDATE " + tabellaOrdini(tipo) + " SET " + column + " = ? WHERE _id IN " + in(list), concat(new Object[]{status}, list));
    }

    public boolean updatePrintedOrdine(long id, int printed, TipoOrdineCloud tipo) {
        return update(tabellaOrdini(tipo), cv("printed", printed), "_id = ?", id) > 0;
    }

    public OrdineNoteEstore getOrdineNoteEstoreByIdOrdine(long idOrdine) {
        return one("SELECT * FROM " + OrdiniNoteEstoreTable.TABLE_NAME + " WHERE " + OrdiniNoteEstoreTable.CL_ID_ORDINE + " = ?", c -> new OrdineNoteEstore(idOrdine,
                c.getString(c.getColumnIndexOrThrow(OrdiniNoteEstoreTable.CL_NOTA)), c.getInt(c.getColumnIndexOrThrow(OrdiniNoteEstoreTable.CL_PRINTED))), idOrdine);
    }

    /**
     * A row as the JSON the order came in with: the column names, with "id" for _id.
     */
    private static JSONObject rowJson(Cursor c) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < c.getColumnCount(); i++) {
            String name = c.getColumnName(i);
            Object v;
            switch (c.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER: v = c.getLong(i); break;
                case Cursor.FIELD_TYPE_FLOAT: v = c.getDouble(i); break;
                case Cursor.FIELD_TYPE_NULL: v = JSONObject.NULL; break;
                default: v = c.getString(i);
            }
            o.put(name.equals("_id") ? "id" : name, v);
        }
        return o;
    }

    private JSONArray rowsJson(String sql, Object... args) {
        JSONArray a = new JSONArray();
        list(sql, c -> a.put(rowJson(c)), args);
        return a;
    }

    public OrdineEstore getOrdineEstoreById(long id) {
        return one("SELECT * FROM " + OrdiniEstoreTable.TABLE_NAME + " WHERE _id = ?", c -> {
            JSONObject o = rowJson(c);
            o.put("phone", o.opt(OrdiniEstoreTable.CL_TELEFONO));
            o.put("prodotti", rowsJson("SELECT * FROM " + OrdiniBodyEstoreTable.TABLE_NAME + " WHERE " + OrdiniBodyEstoreTable.CL_ID_ORDINE + " = ?", id));
            return new OrdineEstore(o);
        }, id);
    }

    public OrdineDeliverect getOrdineDeliverectById(long id) {
        return one("SELECT * FROM " + OrdiniDeliverectTable.TABLE_NAME + " WHERE _id = ?", c -> {
            JSONObject o = rowJson(c);
            o.put("items", rowsJson("SELECT * FROM " + OrdiniBodyDeliverectTable.TABLE_NAME + " WHERE " + OrdiniBodyDeliverectTable.CL_ID_ORDINE_DELIVERECT + " = ?", id));
            return new OrdineDeliverect(context, o);
        }, id);
    }

    public OrdineMenuDigitale getOrdineMenuDigitaleById(long id) {
        return one(OrdiniRistoMenuTable.select() + " WHERE _id = ?", c -> {
            Tavolo tavolo = getTavoloById(c.getLong(c.getColumnIndexOrThrow(OrdiniRistoMenuTable.CL_ID_TAVOLO)));
            ArrayList<OrdineBodyMenuDigitale> body = list("SELECT b.*, ifnull(p." + ProductsTable.CL_DESCRIZIONE + ",'') AS desc_prod, ifnull(p." + ProductsTable.CL_DESCRIZIONE_SCONTRINO
                            + ",'') AS desc_sc FROM " + OrdiniRistoMenuBodyTable.TABLE_NAME + " b LEFT JOIN " + ProductsTable.TABLE_NAME + " p ON p._id = b." + OrdiniRistoMenuBodyTable.CL_ID_PRODOTTO_ASSOCIATO
                            + " WHERE b." + OrdiniRistoMenuBodyTable.CL_ID_ORDINE + " = ? ORDER BY b._id",
                    b -> new OrdineBodyMenuDigitale(b.getLong(b.getColumnIndexOrThrow("_id")), b.getLong(b.getColumnIndexOrThrow(OrdiniRistoMenuBodyTable.CL_ID_PRODOTTO_ASSOCIATO)),
                            b.getInt(b.getColumnIndexOrThrow(OrdiniRistoMenuBodyTable.CL_QTY)), b.getString(b.getColumnIndexOrThrow("desc_prod")), b.getString(b.getColumnIndexOrThrow("desc_sc")),
                            b.getInt(b.getColumnIndexOrThrow(OrdiniRistoMenuBodyTable.CL_ID_LISTINO)), b.getDouble(b.getColumnIndexOrThrow(OrdiniRistoMenuBodyTable.CL_PREZZO_SINGOLO)),
                            b.getDouble(b.getColumnIndexOrThrow(OrdiniRistoMenuBodyTable.CL_TOTALE)), b.getLong(b.getColumnIndexOrThrow(OrdiniRistoMenuBodyTable.CL_ID_SEZIONE_MENU)),
                            list(OrdiniRistoMenuMenuBodyVariantiTable.select() + " WHERE " + OrdiniRistoMenuMenuBodyVariantiTable.CL_ID_RIGA + " = ?", OrdiniRistoMenuMenuBodyVariantiTable::cursor,
                                    b.getLong(b.getColumnIndexOrThrow("_id"))),
                            b.getString(b.getColumnIndexOrThrow(OrdiniRistoMenuBodyTable.CL_COTTURA)), b.getLong(b.getColumnIndexOrThrow(OrdiniRistoMenuBodyTable.CL_ID_MENU))), id);
            return OrdiniRistoMenuTable.cursor(c, tavolo, tavolo != null ? getSalaById(tavolo.getIdSala()) : null, body);
        }, id);
    }

    // ------------------------------------------------------------------------------------------
    // Take-away and delivery (asporto), riders, bookings
    // ------------------------------------------------------------------------------------------

    /**
     * Take-away orders of a period (days, both included), customer, rider, number, state and kind,
     * as the filter's spinners give them: state 0-2 is Asporto.Stato, 3 any state (the sync between
     * tills asks 3); kind 0 any, 1 take-away, 2 home delivery (Asporto.Tipo + 1: the rider print
     * asks 2, the search hides the rider at 1). Empty or 0: any.
     */
    public ArrayList<Asporto> getAsporto(FilterAsporto filter) {
        StringBuilder sql = new StringBuilder(AsportoTable.select()).append(" WHERE 1 = 1");
        ArrayList<Object> args = new ArrayList<>();
        if (!TextUtils.isEmpty(filter.getConsegnatoDa())) {
            sql.append(" AND ").append(AsportoTable.CL_DATA_ORA_CONSENGA).append(" >= ?");
            args.add(filter.getConsegnatoDa());
        }
        if (!TextUtils.isEmpty(filter.getConsegnatoA())) {
            sql.append(" AND date(").append(AsportoTable.CL_DATA_ORA_CONSENGA).append(") <= date(?)");
            args.add(filter.getConsegnatoA());
        }
        if (!TextUtils.isEmpty(filter.getCliente())) {
            sql.append(" AND ").append(AsportoTable.CL_DESCRIZIONE).append(" LIKE ?");
            args.add("%" + filter.getCliente() + "%");
        }
        if (!TextUtils.isEmpty(filter.getRider())) {
            sql.append(" AND ").append(AsportoTable.CL_RIDER).append(" = ?");
            args.add(filter.getRider());
        }
        if (filter.getNum() > 0) {
            sql.append(" AND ").append(AsportoTable.CL_NUMERO).append(" = ?");
            args.add(filter.getNum());
        }
        if (filter.getStato() >= 0 && filter.getStato() < 3) {
            sql.append(" AND ").append(AsportoTable.CL_STATO).append(" = ?");
            args.add(filter.getStato());
        }
        if (filter.getTipo() > 0) {
            sql.append(" AND ").append(AsportoTable.CL_TIPO).append(" = ?");
            args.add(filter.getTipo() - 1);
        }
        return list(sql.append(" ORDER BY ").append(AsportoTable.CL_DATA_ORA_CONSENGA).toString(), AsportoTable::cursor, args.toArray());
    }

    public Asporto getAsportoBy(String uniqueId) {
        return one(AsportoTable.select() + " WHERE " + AsportoTable.CL_UNIQUE_ID + " = ?", AsportoTable::cursor, uniqueId);
    }

    /**
     * The take-away orders as JSON for the other cash points (only those not closed with
     * onlyReservation).
     */
    public JSONArray getAsportoService(FilterAsporto filter, boolean onlyReservation) {
        JSONArray a = new JSONArray();
        for (Asporto asporto : getAsporto(filter))
            if (!onlyReservation || asporto.getStato() == Asporto.Stato.ATTIVO.ordinal()) {
                try {
                    a.put(asporto.toCondSync());
                } catch (JSONException e) {
                    error(e);
                }
            }
        return a;
    }

    /**
     * Inserts a new take-away order (next number of the day, new unique id: the cash point's id
     * on four digits, then the row's id, as DBHelper.updateIdAsporto gives the older ones) or
     * updates it. A new order gets its unique id, which its getId() reads.
     */
    public boolean newUpdateAsporto(Asporto asporto, PuntoCassa pc) {
        Asporto existing = TextUtils.isEmpty(asporto.getUniqueId()) ? null : getAsportoBy(asporto.getUniqueId());
        if (existing != null)
            return update(AsportoTable.TABLE_NAME, AsportoTable.cv(asporto), AsportoTable.CL_UNIQUE_ID + " = ?", asporto.getUniqueId()) >= 0;
        int numero = (int) num("SELECT ifnull(max(" + AsportoTable.CL_NUMERO + "),0) + 1 FROM " + AsportoTable.TABLE_NAME + " WHERE date(" + AsportoTable.CL_DATA_ORA_CONSENGA + ") = date(?)",
                asporto.getDataOraConsegna());
        return transaction(() -> {
            long id = insert(AsportoTable.TABLE_NAME, AsportoTable.cv(asporto, numero, TextUtils.isEmpty(asporto.getUniqueId()) ? "" : asporto.getUniqueId()));
            if (id < 0)
                return false;
            if (TextUtils.isEmpty(asporto.getUniqueId())) {
                String uniqueId = String.format("%4s", pc != null ? pc.getId() : 0).replace(' ', '0') + id;
                if (update(AsportoTable.TABLE_NAME, cv(AsportoTable.CL_UNIQUE_ID, uniqueId), "_id = ?", id) <= 0)
                    return false;
                asporto.setUniqueId(uniqueId);
            }
            return true;
        });
    }

    /**
     * Deletes a take-away order and its orders by its id (Asporto.getId(): the unique id as a
     * number, which its orders carry as table id).
     */
    public boolean deleteAsporto(int idAsporto) {
        return transaction(() -> {
            delete(MovimentiRistoTable.TABLE_NAME, MovimentiRistoTable.CL_ID_TAVOLO + " = ? AND " + MovimentiRistoTable.CL_ID_SALA + " = 0", idAsporto);
            return delete(AsportoTable.TABLE_NAME, "CAST(" + AsportoTable.CL_UNIQUE_ID + " AS INTEGER) = ?", idAsporto) > 0;
        });
    }

    public boolean updateModifiedAsporto(Asporto asporto, String modified) {
        return update(AsportoTable.TABLE_NAME, cv(AsportoTable.CL_MODIFIED, modified), AsportoTable.CL_UNIQUE_ID + " = ?", asporto.getUniqueId()) >= 0;
    }

    public boolean updateStampatoAsporto(Asporto asporto, int stampato) {
        return update(AsportoTable.TABLE_NAME, cv(AsportoTable.CL_STAMPATO_AUTOMATICO, stampato), AsportoTable.CL_UNIQUE_ID + " = ?", asporto.getUniqueId()) >= 0;
    }

    public boolean updateStatoAsporto(String uniqueId, double totale, Asporto.Stato stato) {
        ContentValues values = cv(AsportoTable.CL_STATO, stato.ordinal(), AsportoTable.CL_MODIFIED, DateController.internToday());
        if (totale >= 0)
            values.put(AsportoTable.CL_TOTALE, totale);
        return update(AsportoTable.TABLE_NAME, values, AsportoTable.CL_UNIQUE_ID + " = ?", uniqueId) > 0;
    }

    /**
     * Sets the state (and the total, unless negative) of a take-away order.
     */
    public boolean updateStatoAsporto(Asporto asporto, double totale, Asporto.Stato stato) {
        return updateStatoAsporto(asporto.getUniqueId(), totale, stato);
    }

    public boolean updateStatoAsporto(Asporto asporto, double totale, double pezzi, int pezziProduzione, Asporto.Stato stato) {
        return update(AsportoTable.TABLE_NAME, cv(AsportoTable.CL_STATO, stato.ordinal(), AsportoTable.CL_TOTALE, totale, AsportoTable.CL_PEZZI, pezzi,
                AsportoTable.CL_PEZZI_PRODUZIONE, pezziProduzione), AsportoTable.CL_UNIQUE_ID + " = ?", asporto.getUniqueId()) > 0;
    }

    /**
     * Marks a take-away order as receipted by a sale.
     */
    public boolean updateScontrinoatoAsporto(String uniqueId, double totale, double pezzi, int pezziProduzione, long idVenban, long idPc) {
        return update(AsportoTable.TABLE_NAME, cv(AsportoTable.CL_STATO, Asporto.Stato.SCONTRINATO.ordinal(), AsportoTable.CL_TOTALE, totale, AsportoTable.CL_PEZZI, pezzi,
                AsportoTable.CL_PEZZI_PRODUZIONE, pezziProduzione, AsportoTable.CL_ID_VENBAN, idVenban, AsportoTable.CL_ID_PC, idPc), AsportoTable.CL_UNIQUE_ID + " = ?", uniqueId) > 0;
    }

    public boolean updateScontrinoatoAsporto(Asporto asporto, Venban venban) {
        return updateScontrinoatoAsporto(asporto.getUniqueId(), venban.getTotale(), venban.getTotalePezzi(), asporto.getPezziProduzione(), venban.getId(), venban.getIdPuntoCassa());
    }

    public boolean azzeraAsporto(String dal, String al) {
        return exec("DELETE FROM " + AsportoTable.TABLE_NAME + " WHERE date(" + AsportoTable.CL_DATA_ORA_CONSENGA + ") BETWEEN date(?) AND date(?)", dal, al);
    }

    /**
     * The take-away time bands of a day of the week (only the enabled ones when asked).
     */
    public ArrayList<FasceAsporto> getFasceAsporto(int giorno, boolean onlyActive) {
        return list(FasceOrarieAsportoTable.select() + " WHERE " + FasceOrarieAsportoTable.CL_GIORNO + " = ?" + (onlyActive ? " AND " + FasceOrarieAsportoTable.CL_DISABILITATO + " = 0" : "")
                + " ORDER BY " + FasceOrarieAsportoTable.CL_ORA_INIZIO, FasceOrarieAsportoTable::cursor, giorno);
    }

    /**
     * What a band of a day already holds: orders, or pieces to produce, of the take-away orders
     * delivered in it (leaving one order out).
     */
    public int getQtaProdottoProduzioneBy(FasceAsporto fascia, String data, int escludiIdAsporto) {
        return (int) num("SELECT sum(" + AsportoTable.CL_PEZZI_PRODUZIONE + ") FROM " + AsportoTable.TABLE_NAME + " WHERE date(" + AsportoTable.CL_DATA_ORA_CONSENGA + ") = date(?) AND substr("
                        + AsportoTable.CL_DATA_ORA_CONSENGA + ",12,5) BETWEEN ? AND ? AND CAST(" + AsportoTable.CL_UNIQUE_ID + " AS INTEGER) <> ?", data, fascia.getOraInizio(), fascia.getOraFine(), escludiIdAsporto);
    }

    private int getOrdiniInFascia(FasceAsporto fascia, String data, int escludiIdAsporto) {
        return (int) num("SELECT count(*) FROM " + AsportoTable.TABLE_NAME + " WHERE date(" + AsportoTable.CL_DATA_ORA_CONSENGA + ") = date(?) AND substr(" + AsportoTable.CL_DATA_ORA_CONSENGA
                + ",12,5) BETWEEN ? AND ? AND CAST(" + AsportoTable.CL_UNIQUE_ID + " AS INTEGER) <> ?", data, fascia.getOraInizio(), fascia.getOraFine(), escludiIdAsporto);
    }

    /**
     * 0 when the order fits its time band, -8 when the band is full, -4 when no band covers it
     * (the codes NewOrEditAsportoDialog reads). idAsporto is the order being edited (its getId()).
     */
    public int canCreateAsportoInFascia(int giorno, String data, String ora, int idAsporto, AsportoOrdinabileType tipo) {
        for (FasceAsporto f : getFasceAsporto(giorno, true)) {
            if (ora.compareTo(f.getOraInizio()) >= 0 && ora.compareTo(f.getOraFine()) <= 0) {
                int used = tipo == AsportoOrdinabileType.PRODOTTI_PRODUZIONE ? getQtaProdottoProduzioneBy(f, data, idAsporto) : getOrdiniInFascia(f, data, idAsporto);
                return f.getQty() > 0 && used >= f.getQty() ? -8 : 0;
            }
        }
        return -4;
    }

    /**
     * Pieces to produce in a sale, or on a take-away order's bill.
     */
    public double getQtaProductProductionBy(long idVenban) {
        return dbl("SELECT sum(r." + VenbanRowTable.CL_QTY + ") FROM " + VenbanRowTable.TABLE_NAME + " r JOIN " + ProductsTable.TABLE_NAME + " p ON p._id = r." + VenbanRowTable.CL_ID_PRODOTTO
                + " WHERE r." + VenbanRowTable.CL_ID_VENBAN + " = ? AND p." + ProductsTable.CL_PRODUZIONE_RISTO + " = 1", idVenban);
    }

    public double getQtaProductProductionBy(int idTavolo, int idSala) {
        return dbl("SELECT sum(m." + MovimentiRistoTable.CL_QTY + ") FROM " + MovimentiRistoTable.TABLE_NAME + " m JOIN " + ProductsTable.TABLE_NAME + " p ON p._id = m." + MovimentiRistoTable.CL_ID_PRODOTTO
                + " WHERE m." + MovimentiRistoTable.CL_ID_TAVOLO + " = ? AND m." + MovimentiRistoTable.CL_ID_SALA + " = ? AND p." + ProductsTable.CL_PRODUZIONE_RISTO + " = 1", idTavolo, idSala);
    }

    public ArrayList<String> getRiderList() {
        return list(RiderTable.select().toString(), RiderTable::cursor);
    }

    public boolean createRider(String rider) {
        if (TextUtils.isEmpty(rider) || exists("SELECT 1 FROM " + RiderTable.TABLE_NAME + " WHERE " + RiderTable.CL_DESCRIZIONE + " = ?", rider))
            return false;
        return insert(RiderTable.TABLE_NAME, RiderTable.cv(rider)) >= 0;
    }

    private BookingOnline booking(Cursor c) throws Exception {
        long id = c.getLong(c.getColumnIndexOrThrow(BookingTable._ID));
        return BookingTable.cursor(c, getClienteById(c.getLong(c.getColumnIndexOrThrow(BookingTable.CL_ID_CLIENTE))),
                list(BookingTavoliTable.select() + " WHERE " + BookingTavoliTable.CL_ID_BOOKING + " = ?", c1 -> c1.getLong(c1.getColumnIndexOrThrow(BookingTavoliTable.CL_ID_TAVOLO)), id));
    }

    public BookingOnline getBooking(long id) {
        return one(BookingTable.select() + " WHERE _id = ?", this::booking, id);
    }

    public ArrayList<BookingOnline> getBookings(int idTavolo) {
        return list(BookingTable.select() + " WHERE _id IN (SELECT " + BookingTavoliTable.CL_ID_BOOKING + " FROM " + BookingTavoliTable.TABLE_NAME + " WHERE " + BookingTavoliTable.CL_ID_TAVOLO
                + " = ?) ORDER BY " + BookingTable.CL_DA_DATA + ", " + BookingTable.CL_DA_ORA, this::booking, idTavolo);
    }

    public boolean newOrEditBooking(BookingOnline booking) {
        return transaction(() -> {
            ContentValues values = new ContentValues();
            BookingTable.cv(values, booking);
            values.put(BookingTable._ID, booking.getId());
            if (replace(BookingTable.TABLE_NAME, values) < 0)
                return false;
            delete(BookingTavoliTable.TABLE_NAME, BookingTavoliTable.CL_ID_BOOKING + " = ?", booking.getId());
            for (Long t : booking.getIdTavoli()) {
                ContentValues tv = new ContentValues();
                BookingTavoliTable.createResyncContentValues(tv, t, booking.getId());
                insert(BookingTavoliTable.TABLE_NAME, tv);
            }
            return true;
        });
    }

    public boolean deleteBookingById(long id) {
        return transaction(() -> {
            delete(BookingTavoliTable.TABLE_NAME, BookingTavoliTable.CL_ID_BOOKING + " = ?", id);
            return delete(BookingTable.TABLE_NAME, "_id = ?", id) >= 0;
        });
    }

    /**
     * True when a bill of the table is tied to the booking (the guests arrived).
     */
    public boolean checkBookingIsOnTavolo(long idBooking) {
        return exists("SELECT 1 FROM " + TavoloContiTable.TABLE_NAME + " WHERE " + TavoloContiTable.CL_ID_BOOKING + " = ?", idBooking);
    }

    /**
     * The first booking of today on the table (other than the current one), 0 when none.
     */
    public long getFirstBookingForToday(int idTavolo, int currentBooking) {
        return num("SELECT b._id FROM " + BookingTable.TABLE_NAME + " b JOIN " + BookingTavoliTable.TABLE_NAME + " t ON t." + BookingTavoliTable.CL_ID_BOOKING + " = b._id WHERE t."
                + BookingTavoliTable.CL_ID_TAVOLO + " = ? AND date(b." + BookingTable.CL_DA_DATA + ") = date('now','localtime') AND b._id <> ? ORDER BY b." + BookingTable.CL_DA_ORA + " LIMIT 1", idTavolo, currentBooking);
    }

    // ------------------------------------------------------------------------------------------
    // Cash operations: cash movements, reasons, payment forms, automatic drawer float
    // ------------------------------------------------------------------------------------------

    private static MovimentiCassa movimentoCassa(Cursor c) {
        return new MovimentiCassa(c.getInt(c.getColumnIndexOrThrow(MovimentiCassaTable._ID)), new MovimentiCassa(
                c.getString(c.getColumnIndexOrThrow(MovimentiCassaTable.CL_OPERAZIONE)), c.getString(c.getColumnIndexOrThrow(MovimentiCassaTable.CL_DATA)),
                c.getString(c.getColumnIndexOrThrow(MovimentiCassaTable.CL_ORA)), c.getString(c.getColumnIndexOrThrow(MovimentiCassaTable.CL_TIPO)),
                c.getInt(c.getColumnIndexOrThrow(MovimentiCassaTable.CL_ID_CASSIERE)), c.getDouble(c.getColumnIndexOrThrow(MovimentiCassaTable.CL_VALORE))));
    }

    /**
     * Stores a cash movement (completed or not); gives its id.
     */
    public int newMovimentoCassa(MovimentiCassa movimento, boolean completa) {
        return (int) insert(MovimentiCassaTable.TABLE_NAME, MovimentiCassaTable.cv(movimento, completa));
    }

    /**
     * Cash movements of a period and of a cashier (0: all); the financial report's type does not
     * narrow them (as it does not its sales); onlyCompleted and onlyNotSync do.
     */
    public ArrayList<MovimentiCassa> getMovimentiCassaByDate(String dal, String al, long idCassiere, int typeOfRapporto, boolean onlyCompleted, boolean onlyNotSync) {
        // the movement's date is stored as the date picker gives it (dd/MM/yyyy), as the invoice's
        StringBuilder sql = new StringBuilder(MovimentiCassaTable.select()).append(" WHERE ").append(dataFattura(MovimentiCassaTable.CL_DATA)).append(" BETWEEN date(?) AND date(?)");
        ArrayList<Object> args = new ArrayList<>(java.util.Arrays.asList(dal, al));
        if (idCassiere != 0) {
            sql.append(" AND ").append(MovimentiCassaTable.CL_ID_CASSIERE).append(" = ?");
            args.add(idCassiere);
        }
        if (onlyCompleted)
            sql.append(" AND ").append(MovimentiCassaTable.CL_COMPLETED).append(" = 1");
        if (onlyNotSync)
            sql.append(" AND ").append(MovimentiCassaTable.CL_SYNC_CLOUD).append(" = 0");
        return list(sql.append(" ORDER BY _id").toString(), DBHandler::movimentoCassa, args.toArray());
    }

    /**
     * The cash movements tied to a sale (or, with all false, only those paid on it).
     */
    public ArrayList<MovimentiCassa> getMovimentiByVenban(long idVenban, boolean all) {
        return list(MovimentiCassaTable.select() + " WHERE _id IN (SELECT " + VenbanOpCassaTable.CL_ID_MOV_CASSA + " FROM " + VenbanOpCassaTable.TABLE_NAME + " WHERE "
                + VenbanOpCassaTable.CL_ID_VENBAN + " = ?" + (all ? "" : " AND " + VenbanOpCassaTable.CL_TIPO_MOVIMENTO + " = 0") + ")", DBHandler::movimentoCassa, idVenban);
    }

    /**
     * The cash movements tied to the orders of a bill.
     */
    public ArrayList<MovimentiCassa> getMovimentiByTav(int idTavolo, int idSala, int nConto, boolean all) {
        return list(MovimentiCassaTable.select() + " WHERE _id IN (SELECT o." + VenbanOpCassaTable.CL_ID_MOV_CASSA + " FROM " + VenbanOpCassaTable.TABLE_NAME + " o JOIN " + MovimentiRistoTable.TABLE_NAME
                + " m ON m._id = o." + VenbanOpCassaTable.CL_ID_VENBAN_ROW + " WHERE o." + VenbanOpCassaTable.CL_TIPO_MOVIMENTO + " = 1 AND m." + MovimentiRistoTable.CL_ID_TAVOLO + " = ? AND m."
                + MovimentiRistoTable.CL_ID_SALA + " = ? AND m." + MovimentiRistoTable.CL_N_CONTO + " = ?)", DBHandler::movimentoCassa, idTavolo, idSala, nConto);
    }

    /**
     * Marks the cash movements (ids in the array) as sent with the cash report.
     */
    public boolean updateMovCassaJustSyncDistinta(JSONArray movimenti) {
        ArrayList<Object> ids = new ArrayList<>();
        for (int i = 0; movimenti != null && i < movimenti.length(); i++) {
            Object o = movimenti.opt(i);
            ids.add(o instanceof JSONObject ? ((JSONObject) o).opt("id") : o);
        }
        if (ids.isEmpty())
            return true;
        return exec("UPDATE " + MovimentiCassaTable.TABLE_NAME + " SET " + MovimentiCassaTable.CL_SYNC_CLOUD + " = 1 WHERE _id IN " + in(ids), ids.toArray());
    }

    public ArrayList<Causale> getCausali() {
        return list(CausaliTable.select() + " ORDER BY " + CausaliTable.CL_DESCRIZIONE, CausaliTable::cursor);
    }

    public ArrayList<Causale> getCausali(String tipo) {
        return list(CausaliTable.select() + " WHERE " + CausaliTable.CL_TIPO + " = ? ORDER BY " + CausaliTable.CL_DESCRIZIONE, CausaliTable::cursor, tipo);
    }

    /**
     * The reasons of a kind; onlyPrelievo keeps those that pay a withdrawal.
     */
    public ArrayList<Causale> getCausali(String tipo, boolean onlyPrelievo) {
        return list(CausaliTable.select() + " WHERE " + CausaliTable.CL_TIPO + " = ?" + (onlyPrelievo ? " AND " + CausaliTable.CL_PAGA_PRELIEVO + " = 1" : "") + " ORDER BY " + CausaliTable.CL_DESCRIZIONE,
                CausaliTable::cursor, tipo);
    }

    public boolean existsCausale(Causale causale) {
        return exists("SELECT 1 FROM " + CausaliTable.TABLE_NAME + " WHERE " + CausaliTable.CL_TIPO + " = ? AND " + CausaliTable.CL_DESCRIZIONE + " = ? AND _id <> ?",
                causale.getType(), causale.getDescrizione(), causale.getId());
    }

    public boolean newOrUpdateCausale(Causale causale) {
        ContentValues values = cv(CausaliTable.CL_TIPO, causale.getType(), CausaliTable.CL_DESCRIZIONE, causale.getDescrizione(), CausaliTable.CL_PAGA_PRELIEVO, causale.isPagaPrelievo());
        if (causale.getId() != 0)
            return update(CausaliTable.TABLE_NAME, values, "_id = ?", causale.getId()) > 0;
        return insert(CausaliTable.TABLE_NAME, values) >= 0;
    }

    public boolean deleteCausale(Causale causale) {
        return delete(CausaliTable.TABLE_NAME, "_id = ?", causale.getId()) > 0;
    }

    public ArrayList<FormaPagamentoOne> getFormePagamentoPrimarie() {
        return list(FormePagamentoOneTable.select().toString(), c -> {
            int id = c.getInt(c.getColumnIndexOrThrow("_id"));
            String descrizione = c.getString(c.getColumnIndexOrThrow(FormePagamentoOneTable.CL_DESCRIZIONE));
            ArrayList<FormaPagamentoTwo> secondarie = list(FormePagamentoTwoTable.select() + " WHERE " + FormePagamentoTwoTable.CL_ID_FORMA_PAGAMENTO + " = ?", c2 -> new FormaPagamentoTwo(
                    c2.getInt(c2.getColumnIndexOrThrow("_id")), id, c2.getString(c2.getColumnIndexOrThrow(FormePagamentoTwoTable.CL_DESCRIZIONE)),
                    c2.getInt(c2.getColumnIndexOrThrow(FormePagamentoTwoTable.CL_CODICE_ECR)), c.getInt(c.getColumnIndexOrThrow(FormePagamentoOneTable.CL_RESTO)),
                    c.getInt(c.getColumnIndexOrThrow(FormePagamentoOneTable.CL_NON_RISCOSSO)), descrizione, c.getInt(c.getColumnIndexOrThrow(FormePagamentoOneTable.CL_TIPO)),
                    c2.getDouble(c2.getColumnIndexOrThrow(FormePagamentoTwoTable.CL_TAGLIO_MINIMO)), 0, c2.getInt(c2.getColumnIndexOrThrow(FormePagamentoTwoTable.CL_ESCLUDI_PE)) == 1,
                    c2.getInt(c2.getColumnIndexOrThrow(FormePagamentoTwoTable.CL_ESCLUDI_CASSETTO_AUTOMATICO)) == 1, c2.getInt(c2.getColumnIndexOrThrow(FormePagamentoTwoTable.CL_SATISPAY))), id);
            return new FormaPagamentoOne(id, descrizione, c.getInt(c.getColumnIndexOrThrow(FormePagamentoOneTable.CL_CODICE_ECR)), c.getInt(c.getColumnIndexOrThrow(FormePagamentoOneTable.CL_RESTO)),
                    c.getInt(c.getColumnIndexOrThrow(FormePagamentoOneTable.CL_NON_RISCOSSO)), c.getInt(c.getColumnIndexOrThrow(FormePagamentoOneTable.CL_TIPO)),
                    c.getDouble(c.getColumnIndexOrThrow(FormePagamentoOneTable.CL_TAGLIO_MINIMO)), secondarie, 0, c.getInt(c.getColumnIndexOrThrow(FormePagamentoOneTable.CL_ESCLUDI_PE)) == 1,
                    c.getInt(c.getColumnIndexOrThrow(FormePagamentoOneTable.CL_ESCLUDI_CASSETTO_AUTOMATICO)) == 1, c.getInt(c.getColumnIndexOrThrow(FormePagamentoOneTable.CL_SATISPAY)));
        });
    }

    public ArrayList<FormaPagamentoGrouped> getFormePagamentoGrouped() {
        return list("SELECT * FROM " + FormePagamentoGroupedTable.TABLE_NAME, c -> new FormaPagamentoGrouped(c.getString(c.getColumnIndexOrThrow(FormePagamentoGroupedTable.CL_DESCRIZIONE)),
                new JSONArray(c.getString(c.getColumnIndexOrThrow(FormePagamentoGroupedTable.CL_FORME_PAGAMENTO)))));
    }

    /**
     * Enables or disables the payment terminal for a fiscal printer payment code.
     */
    public boolean writePagamentoEcrPos(int codiceEcr, boolean disabled) {
        return transaction(() -> {
            delete(PagamentiEcrPos.TABLE_NAME, PagamentiEcrPos.CL_CODICE_ECR + " = ?", codiceEcr);
            return insert(PagamentiEcrPos.TABLE_NAME, cv(PagamentiEcrPos.CL_CODICE_ECR, codiceEcr, PagamentiEcrPos.CL_POS_DISABLED, disabled)) >= 0;
        });
    }

    public boolean isPamentoPosDisabled(int codiceEcr) {
        return exists("SELECT 1 FROM " + PagamentiEcrPos.TABLE_NAME + " WHERE " + PagamentiEcrPos.CL_CODICE_ECR + " = ? AND " + PagamentiEcrPos.CL_POS_DISABLED + " = 1", codiceEcr);
    }

    /**
     * The last inventory of the automatic drawer (value, pieces, kind).
     */
    public ArrayList<ItemDenominationStampa> getFondoCassaCassettoAutomatico() {
        return list("SELECT * FROM " + FondoCassaCassettoTable.TABLE_NAME + " ORDER BY " + FondoCassaCassettoTable.CL_VALUE + " DESC",
                c -> new ItemDenominationStampa(c.getDouble(c.getColumnIndexOrThrow(FondoCassaCassettoTable.CL_VALUE)), c.getInt(c.getColumnIndexOrThrow(FondoCassaCassettoTable.CL_PIECE)),
                        c.getString(c.getColumnIndexOrThrow(FondoCassaCassettoTable.CL_DEVICE))));
    }

    public boolean updateFondoCassaCassettoAutomatico(ArrayList<ItemDenominationStampa> items, int device) {
        return transaction(() -> {
            delete(FondoCassaCassettoTable.TABLE_NAME, null);
            for (ItemDenominationStampa i : items)
                insert(FondoCassaCassettoTable.TABLE_NAME, cv(FondoCassaCassettoTable.CL_DEVICE, i.getTipo() != null ? i.getTipo() : String.valueOf(device), FondoCassaCassettoTable.CL_VALUE,
                        i.getValueDouble(), FondoCassaCassettoTable.CL_PIECE, i.getPezzi(), FondoCassaCassettoTable.CL_CREATED, DateController.internToday(),
                        FondoCassaCassettoTable.CL_MODIFIED, DateController.internToday()));
            return true;
        });
    }

    public int azzeraFondoCassaAutomatico() {
        return delete(FondoCassaCassettoTable.TABLE_NAME, null);
    }

    public boolean azzeraOperazioni() {
        return clear(MovimentiCassaTable.TABLE_NAME, VenbanOpCassaTable.TABLE_NAME);
    }

    // ------------------------------------------------------------------------------------------
    // Fiscal closures, invoices, customers, counters
    // ------------------------------------------------------------------------------------------

    public boolean newChiusuraFiscaleCloud(ChiusuraFiscaleCloud chiusura) {
        return insert(ChiusureFiscaliTable.TABLE_NAME, ChiusureFiscaliTable.createCV(chiusura)) >= 0;
    }

    /**
     * The closures stored for the cloud (all of them are removed once sent).
     */
    public JSONArray getChiusureFiscaliCloudNonTrasmesse() {
        JSONArray a = new JSONArray();
        list(ChiusureFiscaliTable.select().toString(), c -> a.put(ChiusureFiscaliTable.cursoJson(c)));
        return a;
    }

    public boolean deleteChiusureFiscaliCloudTrasmesse(JSONArray chiusure) {
        ArrayList<Object> ids = new ArrayList<>();
        for (int i = 0; chiusure != null && i < chiusure.length(); i++) {
            JSONObject o = chiusure.optJSONObject(i);
            if (o != null && o.has("id"))
                ids.add(o.opt("id"));
        }
        if (ids.isEmpty())
            return clear(ChiusureFiscaliTable.TABLE_NAME);
        return exec("DELETE FROM " + ChiusureFiscaliTable.TABLE_NAME + " WHERE _id IN " + in(ids), ids.toArray());
    }

    /**
     * The sales to send to the cloud (completed, not sent: VenbanTable.selectTransmitt, five at a time), each with its
     * rows, payments, coupons used and generated, gift and prepaid card operations, tips, deposits and digital receipt.
     */
    public ArrayList<VenbanToTransmitt> getVenbansToTransmitt() {
        return list(VenbanTable.selectTransmitt().toString(), c -> {
            long id = c.getLong(c.getColumnIndexOrThrow("_id"));
            JSONArray rows = new JSONArray(), payments = new JSONArray(), coupons = new JSONArray(), generated = new JSONArray(),
                    cards = new JSONArray(), tips = new JSONArray(), deposits = new JSONArray();
            for (VenbanRow r : venbanRows(id))
                rows.put(r.toJSONObject());
            list(VenbanPaymentsTable.selectTransmit(id).toString(), p -> payments.put(VenbanPaymentsTable.cursor(p).toJSONObject()));
            list(VenbanCouponTable.selectTransmitt(id).toString(), p -> coupons.put(VenbanCouponTable.cursor(p).getJsonObject()));
            list(VenbanGenerazioneCouponTable.selectTransmitt(id).toString(), p -> generated.put(p.getString(0)));
            list(VenbanStoricoCardTable.selectTransmitt(id).toString(), p -> cards.put(VenbanStoricoCardTable.cursorJs(p)));
            list(VenbanManceTable.selectTransmitt(id).toString(), p -> tips.put(VenbanManceTable.cursorJs(p)));
            list(VenbanAccontoTable.selectTransmitt(id).toString(), p -> deposits.put(VenbanAccontoTable.cursorJs(p)));
            JSONObject digital = one(VenbanDigitalTable.selectTransmitt(id).toString(), p -> new ItemDigitalVenban(id, p.getString(1), p.getString(0)).toJsonObj());
            return VenbanTable.cursor(c, digital, payments, rows, coupons, generated, cards, tips, deposits, null, null);
        });
    }

    /**
     * Marks the sales sent to the cloud.
     */
    public boolean setVenbansTrasmessi(ArrayList<Long> ids) {
        return ids.isEmpty() || exec("UPDATE " + VenbanTable.TABLE_NAME + " SET " + VenbanTable.CL_SYNC + " = 1 WHERE _id IN " + in(ids), ids.toArray());
    }

    public ArrayList<Fattura> getFattureNonTrasmesse() {
        return list(FattureTable.select() + " WHERE " + FattureTable.CL_SYNC + " = 0 ORDER BY _id", FattureTable::cursor);
    }

    public boolean setFattureTrasmesse(ArrayList<Integer> ids) {
        return ids.isEmpty() || exec("UPDATE " + FattureTable.TABLE_NAME + " SET " + FattureTable.CL_SYNC + " = 1 WHERE _id IN " + in(ids), ids.toArray());
    }

    /**
     * What the cloud has not had yet of the waste (scarti), the voided bills (annulli), the bills' deleted and edited
     * rows (righeEliminate) and the communications read (comunicazioni).
     */
    public JSONObject getDatiNonTrasmessi(long idPuntoVendita, long idPuntoCassa) throws JSONException {
        JSONArray scarti = new JSONArray(), annulli = new JSONArray(), righe = new JSONArray(), comunicazioni = new JSONArray();
        list("SELECT * FROM " + ScartoTestataTable.TABLE_NAME + " WHERE " + ScartoTestataTable.CL_SYNC + " = 0", c -> scarti.put(headerScarto(c).toJsonObject()));
        list(ContiAnnullatiTable.select() + " WHERE " + ContiAnnullatiTable.CL_SYNC + " = 0", c -> {
            AnnulloConto conto = ContiAnnullatiTable.cursor(c);
            list(ContiAnnullatiRighiTable.select() + " WHERE " + ContiAnnullatiRighiTable.CL_ID_ANNULLO_CONTO + " = ?", r -> {
                conto.addRiga(ContiAnnullatiRighiTable.cursor(r));
                return r;
            }, conto.getId());
            return annulli.put(conto.toJsonObject());
        });
        list(RowsEditDeleteTable.select() + " WHERE " + RowsEditDeleteTable.CL_SYNC + " = 0", c -> righe.put(RowsEditDeleteTable.cursor(c).toJsonObject(idPuntoVendita, idPuntoCassa)));
        list(StatoComunicazioniTable.select() + " WHERE " + StatoComunicazioniTable.CL_SYNC + " = 0", c -> comunicazioni.put(new JSONObject()
                .put("id", c.getLong(0)).put("id_comunicazione", c.getLong(1)).put("id_cassiere", c.getLong(2))));
        return new JSONObject().put("scarti", scarti).put("annulli", annulli).put("righeEliminate", righe).put("comunicazioni", comunicazioni);
    }

    /**
     * Marks sent what getDatiNonTrasmessi gave, by the ids in it.
     */
    public boolean setDatiTrasmessi(JSONObject dati) {
        String[][] tables = {{"scarti", ScartoTestataTable.TABLE_NAME}, {"annulli", ContiAnnullatiTable.TABLE_NAME},
                {"righeEliminate", RowsEditDeleteTable.TABLE_NAME}, {"comunicazioni", StatoComunicazioniTable.TABLE_NAME}};
        return transaction(() -> {
            for (String[] t : tables) {
                ArrayList<Object> ids = new ArrayList<>();
                for (int i = 0; dati.optJSONArray(t[0]) != null && i < dati.optJSONArray(t[0]).length(); i++)
                    ids.add(dati.optJSONArray(t[0]).getJSONObject(i).opt("id"));
                if (!ids.isEmpty() && !exec("UPDATE " + t[1] + " SET sync = 1 WHERE _id IN " + in(ids), ids.toArray()))
                    return false;
            }
            return true;
        });
    }

    public boolean azzeraChiusureTelematiche() {
        return clear(ChiusureFiscaliTable.TABLE_NAME, StatoChiusureFiscaliTable.TABLE_NAME);
    }

    public Cliente getClienteById(long id) {
        return one(ClientiTable.select() + " WHERE _id = ?", c -> ClientiTable.cursor(c,
                list(RiferimentiAmministrativiTable.select() + " WHERE " + RiferimentiAmministrativiTable.CL_ID_CLIENTE + " = ?", RiferimentiAmministrativiTable::cursor, id),
                list(DestinazioniClientiTable.select() + " WHERE " + DestinazioniClientiTable.CL_ID_CLIENTE + " = ?", DestinazioniClientiTable::cursor, id)), id);
    }

    /**
     * Customers whose name, phone, VAT or tax code contain the text (onlyPhone: by phone);
     * full adds contacts and destinations.
     */
    public ArrayList<Cliente> getClientiByText(String text, boolean onlyPhone, boolean full, boolean onlyFatturabili) {
        String like = "%" + text + "%";
        String where = onlyPhone ? ClientiTable.CL_PHONE + " LIKE ?" : "(" + ClientiTable.CL_RAGIONE_SOCIALE + " LIKE ? OR " + ClientiTable.CL_PHONE + " LIKE ? OR " + ClientiTable.CL_PIVA + " LIKE ? OR "
                + ClientiTable.CL_CF + " LIKE ? OR " + ClientiTable.CL_NOME + " LIKE ? OR " + ClientiTable.CL_COGNOME + " LIKE ?)";
        if (onlyFatturabili)
            where += " AND (" + ClientiTable.CL_PIVA + " <> '' OR " + ClientiTable.CL_CF + " <> '')";
        Row<Cliente> row = c -> {
            long id = c.getLong(c.getColumnIndexOrThrow("_id"));
            return ClientiTable.cursor(c, full ? list(RiferimentiAmministrativiTable.select() + " WHERE " + RiferimentiAmministrativiTable.CL_ID_CLIENTE + " = ?", RiferimentiAmministrativiTable::cursor, id) : new ArrayList<>(),
                    full ? list(DestinazioniClientiTable.select() + " WHERE " + DestinazioniClientiTable.CL_ID_CLIENTE + " = ?", DestinazioniClientiTable::cursor, id) : new ArrayList<>());
        };
        String sql = ClientiTable.select() + " WHERE " + where + " ORDER BY " + ClientiTable.CL_RAGIONE_SOCIALE;
        return onlyPhone ? list(sql, row, like) : list(sql, row, like, like, like, like, like, like);
    }

    /**
     * Inserts or updates a customer with its destinations.
     */
    public boolean newCliente(Cliente cliente, boolean isEdit) {
        return transaction(() -> {
            ContentValues values = ClientiTable.cv(cliente);
            long id = cliente.getId();
            if (isEdit)
                update(ClientiTable.TABLE_NAME, values, "_id = ?", id);
            else {
                if (id != 0) values.put(ClientiTable._ID, id);
                id = insert(ClientiTable.TABLE_NAME, values);
                if (id < 0) return false;
            }
            delete(DestinazioniClientiTable.TABLE_NAME, DestinazioniClientiTable.CL_ID_CLIENTE + " = ?", id);
            if (cliente.getDestinazioni() != null)
                for (Destinazione d : cliente.getDestinazioni())
                    insert(DestinazioniClientiTable.TABLE_NAME, DestinazioniClientiTable.cv(id, d));
            return true;
        });
    }

    public Destinazione getDestinazioneBy(int id) {
        return one(DestinazioniClientiTable.select() + " WHERE _id = ?", DestinazioniClientiTable::cursor, id);
    }

    public boolean azzeraClienti(boolean all) {
        return all ? clear(ClientiTable.TABLE_NAME, DestinazioniClientiTable.TABLE_NAME, RiferimentiAmministrativiTable.TABLE_NAME) : clear(ClientiTable.TABLE_NAME);
    }

    /**
     * An invoice's date as the app stores it (dd/MM/yyyy, FTTabGenerale.getDataFattura) as
     * yyyy-MM-dd, to compare and sort it as a date.
     */
    private static String dataFattura(String column) {
        return "(substr(" + column + ",7,4) || '-' || substr(" + column + ",4,2) || '-' || substr(" + column + ",1,2))";
    }

    public boolean newFattura(Fattura fattura) {
        return insert(FattureTable.TABLE_NAME, FattureTable.cv(fattura)) >= 0;
    }

    /**
     * The invoices of the filter (null: all): customer text, period, series and number (0: any), newest first.
     */
    public ArrayList<Fattura> getFatture(FilterItemFattura filter) {
        StringBuilder sql = new StringBuilder(FattureTable.select()).append(" WHERE 1 = 1");
        ArrayList<Object> args = new ArrayList<>();
        if (filter != null) {
            if (!TextUtils.isEmpty(filter.getCliente())) {
                sql.append(" AND ").append(FattureTable.CL_ID_CLIENTE).append(" IN (SELECT _id FROM ").append(ClientiTable.TABLE_NAME).append(" WHERE ")
                        .append(ClientiTable.CL_RAGIONE_SOCIALE).append(" LIKE ? OR ").append(ClientiTable.CL_NOME).append(" || ' ' || ").append(ClientiTable.CL_COGNOME).append(" LIKE ?)");
                args.add("%" + filter.getCliente() + "%");
                args.add("%" + filter.getCliente() + "%");
            }
            if (!TextUtils.isEmpty(filter.getDataDal()) && !TextUtils.isEmpty(filter.getDataAl())) {
                sql.append(" AND ").append(dataFattura(FattureTable.CL_DATA_FATTURA)).append(" BETWEEN date(?) AND date(?)");
                args.add(filter.getDataDal());
                args.add(filter.getDataAl());
            }
            if (!TextUtils.isEmpty(filter.getSerie())) {
                sql.append(" AND ").append(FattureTable.CL_SERIE_FATTURA).append(" = ?");
                args.add(filter.getSerie());
            }
            if (filter.getNumero() != 0) {
                sql.append(" AND ").append(FattureTable.CL_NUMERO_FATTURA).append(" = ?");
                args.add(filter.getNumero());
            }
        }
        sql.append(" ORDER BY ").append(dataFattura(FattureTable.CL_DATA_FATTURA)).append(" DESC, _id DESC");
        return list(sql.toString(), FattureTable::cursor, args.toArray());
    }

    public Fattura getFatturaByIdVenban(long idVenban) {
        return one(FattureTable.select() + " WHERE " + FattureTable.CL_ID_VENBAN + " = ? ORDER BY _id DESC LIMIT 1", FattureTable::cursor, idVenban);
    }

    public Fattura getInvoiceByNumberAndDate(long numero, String data, String serie) {
        return one(FattureTable.select() + " WHERE " + FattureTable.CL_NUMERO_FATTURA + " = ? AND substr(" + FattureTable.CL_DATA_FATTURA + ",7,4) = substr(?,7,4) AND " + FattureTable.CL_SERIE_FATTURA + " = ?",
                FattureTable::cursor, numero, data, serie);
    }

    public boolean azzeraFatture() {
        return clear(FattureTable.TABLE_NAME);
    }

    public ArrayList<PagamentoFTPA> getPagamentiFTPA() {
        return list(PagamentiFTPATable.select().toString(), PagamentiFTPATable::cursor);
    }

    public PagamentoFTPA getPagamentoFTPAById(int id) {
        return one(PagamentiFTPATable.select() + " WHERE _id = ?", PagamentiFTPATable::cursor, id);
    }

    public Contatore getContatore(String serie) {
        return one(ContatoriTable.select() + " WHERE " + ContatoriTable.CL_SERIE + " = ?", ContatoriTable::cursor, serie);
    }

    /**
     * Sets the invoice counter of a series (and the year it counts).
     */
    public boolean resetContatore(long contatore, String anno, String serie) {
        return transaction(() -> {
            delete(ContatoriTable.TABLE_NAME, ContatoriTable.CL_SERIE + " = ?", serie);
            return insert(ContatoriTable.TABLE_NAME, ContatoriTable.cv(contatore, anno, serie)) >= 0;
        });
    }

    public boolean insertOrUpdateContatore(String serie, long numero) {
        return resetContatore(numero, String.valueOf(DateController.currentYear()), serie);
    }

    public boolean azzeraContatori() {
        return clear(ContatoriTable.TABLE_NAME);
    }

    // ------------------------------------------------------------------------------------------
    // Fidelity, gift and prepaid cards
    // ------------------------------------------------------------------------------------------

    private static Fidelity fidelity(Cursor c) {
        return new Fidelity(c.getLong(c.getColumnIndexOrThrow("_id")), c.getString(c.getColumnIndexOrThrow(FidelityTable.CL_NOME)), c.getString(c.getColumnIndexOrThrow(FidelityTable.CL_COGNOME)),
                c.getString(c.getColumnIndexOrThrow(FidelityTable.CL_SESSO)), c.getString(c.getColumnIndexOrThrow(FidelityTable.CL_DATA_NASCITA)), c.getString(c.getColumnIndexOrThrow(FidelityTable.CL_INDIRIZZO)),
                c.getString(c.getColumnIndexOrThrow(FidelityTable.CL_CAP)), c.getString(c.getColumnIndexOrThrow(FidelityTable.CL_CITY)), c.getString(c.getColumnIndexOrThrow(FidelityTable.CL_PROVINCIA)),
                c.getString(c.getColumnIndexOrThrow(FidelityTable.CL_PHONE)), c.getString(c.getColumnIndexOrThrow(FidelityTable.CL_EMAIL)), c.getString(c.getColumnIndexOrThrow(FidelityTable.CL_PROFESSIONE)),
                c.getString(c.getColumnIndexOrThrow(FidelityTable.CL_NOTE)), c.getString(c.getColumnIndexOrThrow(FidelityTable.CL_FIDELITY_CARD)),
                c.getString(c.getColumnIndexOrThrow(FidelityTable.CL_DATA_PUNTI_PRESI)), c.getString(c.getColumnIndexOrThrow(FidelityTable.CL_DATA_PUNTI_USATI)),
                c.getInt(c.getColumnIndexOrThrow(FidelityTable.CL_COUNTRY_ID)), c.getInt(c.getColumnIndexOrThrow(FidelityTable.CL_ID_PROFILO_FIDELITY)),
                c.getInt(c.getColumnIndexOrThrow(FidelityTable.CL_PUNTI_USATI)), c.getInt(c.getColumnIndexOrThrow(FidelityTable.CL_PUNTI_PRESI)),
                c.getInt(c.getColumnIndexOrThrow(FidelityTable.CL_ACCEPT_COMMERCIALE)), c.getInt(c.getColumnIndexOrThrow(FidelityTable.CL_ACCEPT_PROMOZIONALE)),
                c.getInt(c.getColumnIndexOrThrow(FidelityTable.CL_ACCEPT_LOYALTY)));
    }

    private static ContentValues cvFidelity(Fidelity f) {
        return cv(FidelityTable.CL_NOME, f.getNome(), FidelityTable.CL_COGNOME, f.getCognome(), FidelityTable.CL_SESSO, f.getSesso(), FidelityTable.CL_DATA_NASCITA, f.getDataNascita(),
                FidelityTable.CL_INDIRIZZO, f.getIndirizzo(), FidelityTable.CL_CAP, f.getCap(), FidelityTable.CL_CITY, f.getCity(), FidelityTable.CL_PROVINCIA, f.getProvincia(),
                FidelityTable.CL_PHONE, f.getPhone(), FidelityTable.CL_EMAIL, f.getEmail(), FidelityTable.CL_PROFESSIONE, f.getProfessione(), FidelityTable.CL_NOTE, f.getNote(),
                FidelityTable.CL_FIDELITY_CARD, f.getNumCard(), FidelityTable.CL_COUNTRY_ID, f.getCountryId(), FidelityTable.CL_ID_PROFILO_FIDELITY, f.getIdProfilo(),
                FidelityTable.CL_ACCEPT_COMMERCIALE, f.getAcceptCommerciale(), FidelityTable.CL_ACCEPT_PROMOZIONALE, f.getAcceptPromozionale(), FidelityTable.CL_ACCEPT_LOYALTY, f.getAcceptLoyalty(),
                FidelityTable.CL_MODIFIED, DateController.internToday());
    }

    public Fidelity getFidelityFromFidelityId(long id, boolean unused) {
        return one(FidelityTable.select() + " WHERE _id = ?", DBHandler::fidelity, id);
    }

    public Fidelity getFidelityFromFidelityCard(String card, boolean unused) {
        return one(FidelityTable.select() + " WHERE " + FidelityTable.CL_FIDELITY_CARD + " = ?", DBHandler::fidelity, card);
    }

    /**
     * Cards whose holder or number contain the text.
     */
    public ArrayList<Fidelity> getFidelityCardSearchByNominativoOrCard(String text, Cassiere cassiere) {
        String like = "%" + text + "%";
        return list(FidelityTable.select() + " WHERE " + FidelityTable.CL_NOME + " LIKE ? OR " + FidelityTable.CL_COGNOME + " LIKE ? OR " + FidelityTable.CL_FIDELITY_CARD + " LIKE ? OR ("
                + FidelityTable.CL_NOME + " || ' ' || " + FidelityTable.CL_COGNOME + ") LIKE ? ORDER BY " + FidelityTable.CL_COGNOME, DBHandler::fidelity, like, like, like, like);
    }

    public boolean newFidelityCard(Fidelity fidelity) {
        ContentValues values = cvFidelity(fidelity);
        if (fidelity.getId() != 0)
            values.put(FidelityTable._ID, fidelity.getId());
        values.put(FidelityTable.CL_PUNTI_USATI, fidelity.getPuntiUsati());
        values.put(FidelityTable.CL_PUNTI_PRESI, fidelity.getPuntiPresi());
        values.put(FidelityTable.CL_PUNTI_DISPONIBILI, fidelity.getPuntiPresi() - fidelity.getPuntiUsati());
        values.put(FidelityTable.CL_CREATED, DateController.internToday());
        long id = insert(FidelityTable.TABLE_NAME, values);
        if (id > 0)
            fidelity.setId(id);
        return id > 0;
    }

    public boolean updateFidelityCard(Fidelity fidelity) {
        return update(FidelityTable.TABLE_NAME, cvFidelity(fidelity), "_id = ?", fidelity.getId()) > 0;
    }

    /**
     * Stores the points of a card as they are now.
     */
    public boolean updateFidelityScores(Fidelity fidelity) {
        return update(FidelityTable.TABLE_NAME, cv(FidelityTable.CL_PUNTI_USATI, fidelity.getPuntiUsati(), FidelityTable.CL_PUNTI_PRESI, fidelity.getPuntiPresi(),
                FidelityTable.CL_PUNTI_DISPONIBILI, fidelity.getPuntiPresi() - fidelity.getPuntiUsati()), "_id = ?", fidelity.getId()) > 0;
    }

    /**
     * Adds (or, without add, sets) points taken and used; with today the point dates become today.
     */
    public boolean updateScoreFidelity(int puntiUsati, int puntiPresi, Fidelity fidelity, boolean add, boolean today) {
        String usati = add ? FidelityTable.CL_PUNTI_USATI + " + ?" : "?";
        String presi = add ? FidelityTable.CL_PUNTI_PRESI + " + ?" : "?";
        return exec("UPDATE " + FidelityTable.TABLE_NAME + " SET " + FidelityTable.CL_PUNTI_USATI + " = " + usati + ", " + FidelityTable.CL_PUNTI_PRESI + " = " + presi
                + (today ? ", " + FidelityTable.CL_DATA_PUNTI_PRESI + " = date('now','localtime'), " + FidelityTable.CL_DATA_PUNTI_USATI + " = date('now','localtime')" : "")
                + " WHERE _id = ?", puntiUsati, puntiPresi, fidelity.getId())
                && exec("UPDATE " + FidelityTable.TABLE_NAME + " SET " + FidelityTable.CL_PUNTI_DISPONIBILI + " = " + FidelityTable.CL_PUNTI_PRESI + " - " + FidelityTable.CL_PUNTI_USATI + " WHERE _id = ?", fidelity.getId());
    }

    /**
     * Takes the points of the cards as another cash point hands them on.
     */
    public boolean updateTrasferScoresFidelity(ArrayList<ItemScoresFidelity> scores) {
        if (scores == null)
            return true;
        return transaction(() -> {
            for (ItemScoresFidelity s : scores)
                update(FidelityTable.TABLE_NAME, cv(FidelityTable.CL_PUNTI_PRESI, s.getPuntiPresi(), FidelityTable.CL_PUNTI_USATI, s.getPuntiUsati(), FidelityTable.CL_PUNTI_DISPONIBILI,
                        s.getPuntiDisponibili(), FidelityTable.CL_DATA_PUNTI_PRESI, s.getDataPresi(), FidelityTable.CL_DATA_PUNTI_USATI, s.getDataUsati()), "_id = ?", s.getIdFidelity());
            return true;
        });
    }

    /**
     * Points taken and used with the card in sales not yet sent.
     */
    public Score getScoresNotSynchronizedByFidelityCard(long idFidelity) {
        return one("SELECT sum(" + VenbanTable.CL_PUNTI_PRESI + "), sum(" + VenbanTable.CL_PUNTI_USATI + "), max(" + VenbanTable.CL_DATA + ") FROM " + VenbanTable.TABLE_NAME + " WHERE "
                + VenbanTable.CL_ID_FIDELITY + " = ? AND " + VenbanTable.CL_SYNC + " = 0", c -> new Score(c.getInt(0), c.getInt(1), c.getString(2)), idFidelity);
    }

    /**
     * How many times the card was used here today (in a time window when given).
     */
    public int getUtilizzoLocaleByFidelityCard(long idFidelity, int tipo, String fromTime, String toTime) {
        if (fromTime != null && toTime != null)
            return (int) num("SELECT count(*) FROM " + VenbanTable.TABLE_NAME + " WHERE " + VenbanTable.CL_ID_FIDELITY + " = ? AND " + VenbanTable.CL_SYNC + " = 0 AND date(" + VenbanTable.CL_DATA
                    + ") = date('now','localtime') AND time(" + VenbanTable.CL_DATA + ") BETWEEN time(?) AND time(?)", idFidelity, fromTime, toTime);
        return (int) num("SELECT count(*) FROM " + VenbanTable.TABLE_NAME + " WHERE " + VenbanTable.CL_ID_FIDELITY + " = ? AND " + VenbanTable.CL_SYNC + " = 0 AND date(" + VenbanTable.CL_DATA
                + ") = date('now','localtime')", idFidelity);
    }

    /**
     * True when the card is on an open bill.
     */
    public boolean checkIfFidelityIsInconto(Fidelity fidelity) {
        return exists("SELECT 1 FROM " + MovimentiRistoTable.TABLE_NAME + " WHERE " + MovimentiRistoTable.CL_FIDELITY + " = ?", fidelity.getNumCard());
    }

    /**
     * The table (or counter bill) where the card is in use.
     */
    public String getNomeContoFidelityInVendita(Fidelity fidelity, Cassiere cassiere) {
        MovimentoRisto m = one(MovimentiRistoTable.select() + " WHERE " + MovimentiRistoTable.CL_FIDELITY + " = ? LIMIT 1", MovimentiRistoTable::cursor, fidelity.getNumCard());
        if (m == null)
            return "";
        if (m.getIdTavolo() == 0) {
            ContiPuntoVendita conto = getContoById(m.getnConto());
            return conto != null ? conto.getDescrizione() : String.valueOf(m.getnConto());
        }
        Tavolo t = getTavoloById(m.getIdTavolo());
        Sala s = getSalaById(m.getIdSala());
        return (s != null ? s.getDescrizione() + " - " : "") + (t != null ? t.getDescrizione() : "");
    }

    /**
     * Stores a card received with an order (replacing the local copy).
     */
    public boolean resyncOneFidelity(JSONObject json) {
        ContentValues values = new ContentValues();
        try {
            FidelityTable.createResyncContentValues(values, json, false);
        } catch (Exception e) {
            error(e);
            return false;
        }
        return replace(FidelityTable.TABLE_NAME, values) >= 0;
    }

    /**
     * A fidelity profile with its prize levels (the prize products priced in the list) and its
     * point rules by category and by product.
     */
    private ProfiloFidelity profilo(Cursor c, Listino listino) throws Exception {
        long id = c.getLong(c.getColumnIndexOrThrow("_id"));
        PFidelityType tipo = PFidelityType.getByValue(c.getInt(c.getColumnIndexOrThrow(FidelityProfiliTable.CL_TIPO_RACCOLTA)));
        ArrayList<ProfiloFidelityItem> items = list("SELECT * FROM " + FidelityProfiliItemsTable.TABLE_NAME + " WHERE " + FidelityProfiliItemsTable.CL_ID_PROFILO_FIDELITY + " = ? ORDER BY "
                        + FidelityProfiliItemsTable.CL_VAL_RAGGIUNTI,
                i -> new ProfiloFidelityItem(i.getInt(i.getColumnIndexOrThrow("_id")), i.getInt(i.getColumnIndexOrThrow(FidelityProfiliItemsTable.CL_VAL_RAGGIUNTI)),
                        i.getDouble(i.getColumnIndexOrThrow(FidelityProfiliItemsTable.CL_SCONTO)),
                        i.getLong(i.getColumnIndexOrThrow(FidelityProfiliItemsTable.CL_PREMIO)) > 0 ? getProductById(i.getLong(i.getColumnIndexOrThrow(FidelityProfiliItemsTable.CL_PREMIO)), listino) : null, tipo), id);
        ArrayList<ProfiloFidelityCalcValItem> calc = list("SELECT * FROM " + FidelityProfiliItemsCategorieTable.TABLE_NAME + " WHERE " + FidelityProfiliItemsCategorieTable.CL_ID_PROFILO_FIDELITY + " = ?",
                FidelityProfiliItemsCategorieTable::cursor, id);
        calc.addAll(list("SELECT * FROM " + FidelityProfiliItemsProductsTable.TABLE_NAME + " WHERE " + FidelityProfiliItemsProductsTable.CL_ID_PROFILO_FIDELITY + " = ?",
                FidelityProfiliItemsProductsTable::cursor, id));
        return FidelityProfiliTable.cursor(c, items, calc);
    }

    public ProfiloFidelity getFidelityProfileById(long id, Listino listino) {
        return one(FidelityProfiliTable.select() + " WHERE _id = ?", c -> profilo(c, listino), id);
    }

    public ArrayList<ProfiloFidelity> getFidelityCardProfili(Listino listino) {
        return list(FidelityProfiliTable.select().toString(), c -> profilo(c, listino));
    }

    public ArrayList<ProfiloFidelity> getProfiliByType(PFidelityType type) {
        ArrayList<ProfiloFidelity> result = new ArrayList<>();
        for (ProfiloFidelity p : getFidelityCardProfili(null))
            if (p.getTipo() == type)
                result.add(p);
        return result;
    }

    public boolean isProfiloFidelityRaccoltaPunti(long idProfilo) {
        ProfiloFidelity p = getFidelityProfileById(idProfilo, null);
        return p != null && p.isRaccoltaPunti();
    }

    /**
     * The product categories left out of the points of a profile.
     */
    public ArrayList<Integer> getIdCategorieEscluseFidelity(int idProfilo) {
        return list("SELECT " + FidelityCategorieEscluseTable.CL_ID_CATMER + " FROM " + FidelityCategorieEscluseTable.TABLE_NAME + " WHERE " + FidelityCategorieEscluseTable.CL_ID_PROFILO_FIDELITY + " = ?",
                c -> c.getInt(0), idProfilo);
    }

    /**
     * The points of the fidelity cards used on the orders of a counter bill (of a cashier when
     * given), to hand them on with the bill.
     */
    public ArrayList<ItemScoresFidelity> getScoresFidelityByContiCassiere(long idCassiere, int nConto) {
        return list("SELECT _id, " + FidelityTable.CL_PUNTI_PRESI + ", " + FidelityTable.CL_PUNTI_USATI + ", " + FidelityTable.CL_PUNTI_DISPONIBILI + ", " + FidelityTable.CL_DATA_PUNTI_PRESI + ", "
                        + FidelityTable.CL_DATA_PUNTI_USATI + " FROM " + FidelityTable.TABLE_NAME + " WHERE " + FidelityTable.CL_FIDELITY_CARD + " IN (SELECT " + MovimentiRistoTable.CL_FIDELITY + " FROM "
                        + MovimentiRistoTable.TABLE_NAME + " WHERE " + MovimentiRistoTable.CL_ID_TAVOLO + " = 0 AND " + (idCassiere != 0 ? MovimentiRistoTable.CL_ID_CASSIERE : MovimentiRistoTable.CL_N_CONTO) + " = ?)",
                c -> new ItemScoresFidelity(c.getLong(0), c.getLong(1), c.getLong(2), c.getLong(3), c.getString(4), c.getString(5)), idCassiere != 0 ? idCassiere : nConto);
    }

    public boolean azzeraFidelity() {
        return clear(FidelityTable.TABLE_NAME);
    }

    /**
     * The operations of a gift or prepaid card that the cloud's balance does not hold yet: those of the sales not sent
     * (payments negative, top-ups positive). The issue is left out: the cloud took its amount when it issued the card.
     */
    public ArrayList<ItemStoricoPayedCard> getOperationiCard(long idCard) {
        return list("SELECT s.* FROM " + VenbanStoricoCardTable.TABLE_NAME + " s JOIN " + VenbanTable.TABLE_NAME + " v ON v._id = s." + VenbanStoricoCardTable.CL_ID_VENBAN
                + " WHERE s." + VenbanStoricoCardTable.CL_ID_CARD + " = ? AND s." + VenbanStoricoCardTable.CL_OPERAZIONE + " <> ? AND v." + VenbanTable.CL_SYNC + " = 0",
                c -> VenbanStoricoCardTable.cursor(c, idCard), idCard, CardOperazioneType.EMISSIONE.getValue());
    }

    public boolean insertOperazioneCard(PayedCardBasic card, double importo, CardOperazioneType operazione, long idVenban) {
        return insert(VenbanStoricoCardTable.TABLE_NAME, cv(VenbanStoricoCardTable.CL_ID_VENBAN, idVenban, VenbanStoricoCardTable.CL_OPERAZIONE, operazione.getValue(), VenbanStoricoCardTable.CL_ID_CARD,
                card.getId(), VenbanStoricoCardTable.CL_IMPORTO, importo, VenbanStoricoCardTable.CL_TIPO_CARD, card.getType().ordinal())) >= 0;
    }

    /**
     * Records the cards spent on a sale (a payment each, negative: it takes from the balance).
     */
    public boolean insertVenbanPaymentCard(ArrayList<PayedCardBasic> cards, long idVenban) {
        if (cards == null)
            return true;
        return transaction(() -> {
            for (PayedCardBasic c : cards)
                insertOperazioneCard(c, -c.getSaldoInConto(), CardOperazioneType.PAGAMENTO, idVenban);
            return true;
        });
    }

    // ------------------------------------------------------------------------------------------
    // Financial report (rapporto finanziario)
    // ------------------------------------------------------------------------------------------

    /**
     * The report's filter on the sales (alias v): period, cashier, room and kind (1 fiscal
     * receipts, 2 the others).
     */
    private static String rfWhere(FilterRapportoFinanziario f, ArrayList<Object> args) {
        StringBuilder w = new StringBuilder(" v." + VenbanTable.CL_DATA + " BETWEEN ? AND ? AND v." + VenbanTable.CL_COMPLETED + " = 1");
        args.add(f.getTmpInizio());
        args.add(f.getTmpFine());
        if (f.getIdCassiere() != 0) {
            w.append(" AND v.").append(VenbanTable.CL_ID_CASSIERE).append(" = ?");
            args.add(f.getIdCassiere());
        }
        if (f.getIdSala() != 0) {
            w.append(" AND v.").append(VenbanTable.CL_ID_SALA).append(" = ?");
            args.add(f.getIdSala());
        }
        if (f.getTypeOfMov() == 1)
            w.append(" AND v.").append(VenbanTable.CL_TIPO_MOVIMENTO).append(" = 'SC'");
        else if (f.getTypeOfMov() == 2)
            w.append(" AND v.").append(VenbanTable.CL_TIPO_MOVIMENTO).append(" <> 'SC'");
        return w.toString();
    }

    private Cursor rfCursor(String select, String from, FilterRapportoFinanziario f, String tail, Object... extra) {
        ArrayList<Object> args = new ArrayList<>(java.util.Arrays.asList(extra));
        String sql = "SELECT " + select + " FROM " + VenbanTable.TABLE_NAME + " v " + from + " WHERE " + rfWhere(f, args) + " " + tail;
        return getReadableDatabase().rawQuery(sql, bindArgs(args.toArray()));
    }

    private static final String RF_ROWS = " JOIN " + VenbanRowTable.TABLE_NAME + " r ON r." + VenbanRowTable.CL_ID_VENBAN + " = v._id ";

    private <T> T rfOne(String select, String from, FilterRapportoFinanziario f, Row<T> row, Object... extra) {
        try (Cursor c = rfCursor(select, from, f, "", extra)) {
            if (c.moveToFirst())
                return row.map(c);
        } catch (Exception e) {
            error(e);
        }
        return null;
    }

    private <T> ArrayList<T> rfList(String select, String from, FilterRapportoFinanziario f, String tail, Row<T> row, Object... extra) {
        ArrayList<T> result = new ArrayList<>();
        try (Cursor c = rfCursor(select, from, f, tail, extra)) {
            while (c.moveToNext())
                result.add(row.map(c));
        } catch (Exception e) {
            error(e);
        }
        return result;
    }

    private String rowsOfType(String... tipi) {
        StringBuilder s = new StringBuilder("r." + VenbanRowTable.CL_TIPO + " IN (");
        for (int i = 0; i < tipi.length; i++)
            s.append(i > 0 ? "," : "").append('\'').append(tipi[i].replace("'", "''")).append('\'');
        return s.append(")").toString();
    }

    public ArrayList<ItemRFProdotti> getItemsRFProdotti(FilterRapportoFinanziario f) {
        return rfList("p." + ProductsTable.CL_CODICE + ", r." + VenbanRowTable.CL_DESC_PRODOTTO + ", sum(r." + VenbanRowTable.CL_QTY + "), sum(r." + VenbanRowTable.CL_TOTALE + "), p." + ProductsTable.CL_ID_CATMER
                        + ", p." + ProductsTable.CL_ID_SOTTOCATMER, RF_ROWS + " JOIN " + ProductsTable.TABLE_NAME + " p ON p._id = r." + VenbanRowTable.CL_ID_PRODOTTO, f,
                "GROUP BY r." + VenbanRowTable.CL_ID_PRODOTTO + " ORDER BY 4 DESC",
                c -> new ItemRFProdotti(c.getString(0), c.getString(1), c.getDouble(2), c.getDouble(3), c.getLong(4), c.getLong(5)));
    }

    /**
     * Sales by product category, each with its subcategories.
     */
    public ArrayList<ItemListExpadable<ItemRFCategorie, ItemRFCategorie>> getItemsRFCategorie(FilterRapportoFinanziario f) {
        ArrayList<ItemListExpadable<ItemRFCategorie, ItemRFCategorie>> result = new ArrayList<>();
        String prodotti = RF_ROWS + " JOIN " + ProductsTable.TABLE_NAME + " p ON p._id = r." + VenbanRowTable.CL_ID_PRODOTTO;
        String categorie = " LEFT JOIN " + CategoriaMerceologicaTable.TABLE_NAME + " cm ON cm._id = p." + ProductsTable.CL_ID_CATMER + " LEFT JOIN " + SottoCategoriaMerceologicaTable.TABLE_NAME
                + " sc ON sc._id = p." + ProductsTable.CL_ID_SOTTOCATMER;
        String from = prodotti + categorie;
        for (ItemRFCategorie cat : rfList("ifnull(cm." + CategoriaMerceologicaTable.CL_DESCRIZIONE + ",''), '', sum(r." + VenbanRowTable.CL_QTY + "), sum(r." + VenbanRowTable.CL_TOTALE + "), p."
                + ProductsTable.CL_ID_CATMER, from, f, "GROUP BY p." + ProductsTable.CL_ID_CATMER + " ORDER BY 4 DESC", c -> new ItemRFCategorie(c.getString(0), c.getString(1), c.getDouble(2), c.getDouble(3), c.getLong(4), 0))) {
            ArrayList<ItemRFCategorie> sub = rfList("ifnull(cm." + CategoriaMerceologicaTable.CL_DESCRIZIONE + ",''), ifnull(sc." + SottoCategoriaMerceologicaTable.CL_DESCRIZIONE + ",''), sum(r."
                            + VenbanRowTable.CL_QTY + "), sum(r." + VenbanRowTable.CL_TOTALE + "), p." + ProductsTable.CL_ID_CATMER + ", p." + ProductsTable.CL_ID_SOTTOCATMER,
                    prodotti + " AND p." + ProductsTable.CL_ID_CATMER + " = ?" + categorie, f, "GROUP BY p." + ProductsTable.CL_ID_SOTTOCATMER,
                    c -> new ItemRFCategorie(c.getString(0), c.getString(1), c.getDouble(2), c.getDouble(3), c.getLong(4), c.getLong(5)), cat.getIdCat());
            result.add(new ItemListExpadable<>(cat, sub));
        }
        return result;
    }

    public ArrayList<ItemRFVenditaMance> getItemsRFMance(FilterRapportoFinanziario f) {
        return rfList("m." + VenbanManceTable.CL_DESCRIZIONE + ", sum(m." + VenbanManceTable.CL_TOTALE + "), count(*)", " JOIN " + VenbanManceTable.TABLE_NAME + " m ON m." + VenbanManceTable.CL_ID_VENBAN
                + " = v._id", f, "GROUP BY m." + VenbanManceTable.CL_DESCRIZIONE, c -> new ItemRFVenditaMance(c.getString(0), c.getDouble(1), c.getInt(2)));
    }

    public ArrayList<ItemRFVenditaExtra> getItemsRFExtra(FilterRapportoFinanziario f) {
        return rfList("r." + VenbanRowTable.CL_ID_PRODOTTO + ", r." + VenbanRowTable.CL_DESC_PRODOTTO + ", sum(r." + VenbanRowTable.CL_QTY + "), sum(r." + VenbanRowTable.CL_TOTALE + ")", RF_ROWS, f,
                "AND " + rowsOfType(RigaVenditaAbstract.TIPO_VARIANTE, RigaVenditaAbstract.TIPO_INGREDIENTE) + " GROUP BY r." + VenbanRowTable.CL_DESC_PRODOTTO,
                c -> new ItemRFVenditaExtra(c.getInt(0), c.getString(1), c.getDouble(2), c.getDouble(3)));
    }

    public ArrayList<ItemRFFidelityCard> getItemsRFFidelityCard(FilterRapportoFinanziario f) {
        return rfList("v." + VenbanTable.CL_FIDELITY + ", ifnull(fd." + FidelityTable.CL_NOME + ",'') || ' ' || ifnull(fd." + FidelityTable.CL_COGNOME + ",''), sum(v." + VenbanTable.CL_TOTALE_PEZZI
                        + "), sum(v." + VenbanTable.CL_TOTALE + ")", " LEFT JOIN " + FidelityTable.TABLE_NAME + " fd ON fd." + FidelityTable.CL_FIDELITY_CARD + " = v." + VenbanTable.CL_FIDELITY, f,
                "AND v." + VenbanTable.CL_FIDELITY + " <> '' GROUP BY v." + VenbanTable.CL_FIDELITY, c -> new ItemRFFidelityCard(c.getString(0), c.getString(1), c.getFloat(2), c.getFloat(3)));
    }

    public ItemRFResi getResiRapportoFinanziario(FilterRapportoFinanziario f) {
        ItemRFResi i = rfOne("ifnull(sum(r." + VenbanRowTable.CL_TOTALE + "),0), count(*)", RF_ROWS + " AND " + rowsOfType(RigaVenditaAbstract.TIPO_RESO), f, c -> new ItemRFResi(c.getDouble(0), c.getInt(1)));
        return i != null ? i : new ItemRFResi();
    }

    public ItemRFFatture getFattureRapportoFinanziario(FilterRapportoFinanziario f) {
        ItemRFFatture i = one("SELECT ifnull(sum(" + FattureTable.CL_IMPORTO + "),0), count(*) FROM " + FattureTable.TABLE_NAME + " WHERE " + dataFattura(FattureTable.CL_DATA_FATTURA) + " BETWEEN ? AND ?",
                c -> new ItemRFFatture(c.getDouble(0), c.getInt(1)), f.getTmpInizioNoOre(), f.getTmpFineNoOre());
        return i != null ? i : new ItemRFFatture();
    }

    public ItemRFScontrini getScontriniRapportoFinanziario(FilterRapportoFinanziario f) {
        ItemRFScontrini i = rfOne("ifnull(sum(v." + VenbanTable.CL_TOTALE + "),0), count(*), ifnull(sum(v." + VenbanTable.CL_TOTALE_PEZZI + "),0), sum(CASE WHEN v." + VenbanTable.CL_TOTALE_SCONTATO
                        + " <> v." + VenbanTable.CL_TOTALE + " THEN 1 ELSE 0 END), ifnull(sum(v." + VenbanTable.CL_TOTALE_SCONTATO + " - v." + VenbanTable.CL_TOTALE + "),0)", "", f,
                c -> new ItemRFScontrini(c.getDouble(0), c.getInt(1), c.getDouble(2), c.getInt(3), c.getDouble(4)));
        return i != null ? i : new ItemRFScontrini();
    }

    /**
     * Receipts cancelled in the period (fiscal void date set).
     */
    public ItemRFAnnulli getAnnulliRapportoFinanziario(FilterRapportoFinanziario f) {
        ItemRFAnnulli i = one("SELECT count(*), ifnull(sum(" + VenbanTable.CL_TOTALE + "),0), ifnull(sum(" + VenbanTable.CL_TOTALE_PEZZI + "),0) FROM " + VenbanTable.TABLE_NAME + " WHERE "
                        + VenbanTable.CL_FISCAL_VOID_DATE + " <> '' AND " + VenbanTable.CL_DATA + " BETWEEN ? AND ?",
                c -> new ItemRFAnnulli(c.getInt(0), c.getDouble(1), c.getDouble(2)), f.getTmpInizio(), f.getTmpFine());
        return i != null ? i : new ItemRFAnnulli();
    }

    public ItemRFCoperti getCopertiRapportoFinanziario(FilterRapportoFinanziario f) {
        ItemRFCoperti i = rfOne("ifnull(sum(r." + VenbanRowTable.CL_TOTALE + "),0), ifnull(sum(r." + VenbanRowTable.CL_QTY + "),0)", RF_ROWS + " AND " + rowsOfType(RigaVenditaAbstract.TIPO_COPERTO), f,
                c -> new ItemRFCoperti(c.getDouble(0), c.getInt(1)));
        return i != null ? i : new ItemRFCoperti();
    }

    public ItemRFServizio getServizioRapportoFinanziario(FilterRapportoFinanziario f) {
        ItemRFServizio i = rfOne("ifnull(sum(r." + VenbanRowTable.CL_TOTALE + "),0), count(*)", RF_ROWS + " AND " + rowsOfType(RigaVenditaAbstract.TIPO_SERVIZIO), f,
                c -> new ItemRFServizio(c.getDouble(0), c.getInt(1)));
        return i != null ? i : new ItemRFServizio();
    }

    public ItemRFAcconti getAccontiRapportoFinanziario(FilterRapportoFinanziario f) {
        ItemRFAcconti i = rfOne("ifnull(sum(a." + VenbanAccontoTable.CL_TOTALE + "),0), count(a._id)", " JOIN " + VenbanAccontoTable.TABLE_NAME + " a ON a." + VenbanAccontoTable.CL_ID_VENBAN + " = v._id", f,
                c -> new ItemRFAcconti(c.getDouble(0), c.getInt(1)));
        return i != null ? i : new ItemRFAcconti();
    }

    public ItemRFMance getManceiRapportoFinanziario(FilterRapportoFinanziario f) {
        ItemRFMance i = rfOne("ifnull(sum(m." + VenbanManceTable.CL_TOTALE + "),0), count(m._id)", " JOIN " + VenbanManceTable.TABLE_NAME + " m ON m." + VenbanManceTable.CL_ID_VENBAN + " = v._id", f,
                c -> new ItemRFMance(c.getDouble(0), c.getInt(1)));
        return i != null ? i : new ItemRFMance();
    }

    /**
     * Per day: date, prepaid/gift card amount loaded and count, amount spent and count.
     */
    public Cursor rf_paycardGiorno(FilterRapportoFinanziario f, String tipoCard) {
        return rfCursor("date(v." + VenbanTable.CL_DATA + "), sum(CASE WHEN s." + VenbanStoricoCardTable.CL_IMPORTO + " > 0 THEN s." + VenbanStoricoCardTable.CL_IMPORTO + " ELSE 0 END), sum(CASE WHEN s."
                        + VenbanStoricoCardTable.CL_IMPORTO + " > 0 THEN 1 ELSE 0 END), sum(CASE WHEN s." + VenbanStoricoCardTable.CL_IMPORTO + " < 0 THEN -s." + VenbanStoricoCardTable.CL_IMPORTO
                        + " ELSE 0 END), sum(CASE WHEN s." + VenbanStoricoCardTable.CL_IMPORTO + " < 0 THEN 1 ELSE 0 END)",
                " JOIN " + VenbanStoricoCardTable.TABLE_NAME + " s ON s." + VenbanStoricoCardTable.CL_ID_VENBAN + " = v._id AND s." + VenbanStoricoCardTable.CL_TIPO_CARD + " = ?", f,
                "GROUP BY date(v." + VenbanTable.CL_DATA + ")", tipoCard.equals("GC") ? PFidelityType.GIFT_CARD.ordinal() : PFidelityType.PREPAGATA.ordinal());
    }

    /**
     * Per cashier: id, name, amount loaded, count, amount spent, count.
     */
    public Cursor rf_paycardOperatori(FilterRapportoFinanziario f, String tipoCard) {
        return rfCursor("v." + VenbanTable.CL_ID_CASSIERE + ", ifnull(k." + CassieriTable.CL_NOMINATIVO + ",''), sum(CASE WHEN s." + VenbanStoricoCardTable.CL_IMPORTO + " > 0 THEN s." + VenbanStoricoCardTable.CL_IMPORTO
                        + " ELSE 0 END), sum(CASE WHEN s." + VenbanStoricoCardTable.CL_IMPORTO + " > 0 THEN 1 ELSE 0 END), sum(CASE WHEN s." + VenbanStoricoCardTable.CL_IMPORTO + " < 0 THEN -s."
                        + VenbanStoricoCardTable.CL_IMPORTO + " ELSE 0 END), sum(CASE WHEN s." + VenbanStoricoCardTable.CL_IMPORTO + " < 0 THEN 1 ELSE 0 END)",
                " JOIN " + VenbanStoricoCardTable.TABLE_NAME + " s ON s." + VenbanStoricoCardTable.CL_ID_VENBAN + " = v._id AND s." + VenbanStoricoCardTable.CL_TIPO_CARD + " = ? LEFT JOIN "
                        + CassieriTable.TABLE_NAME + " k ON k._id = v." + VenbanTable.CL_ID_CASSIERE, f, "GROUP BY v." + VenbanTable.CL_ID_CASSIERE,
                tipoCard.equals("GC") ? PFidelityType.GIFT_CARD.ordinal() : PFidelityType.PREPAGATA.ordinal());
    }

    /**
     * Invoices of the period: payment, amount, count, direct (1) or from a receipt (0), payment
     * code.
     */
    public Cursor rf_pagamentiFtpa(FilterRapportoFinanziario f) {
        return getReadableDatabase().rawQuery("SELECT ifnull(p." + PagamentiFTPATable.CL_DESCRIZIONE + ",''), sum(ft." + FattureTable.CL_IMPORTO + "), count(*), ft." + FattureTable.CL_FATTURA_DIRETTA
                + ", ifnull(p." + PagamentiFTPATable.CL_CODICE_PAGAMENTO + ",'') FROM " + FattureTable.TABLE_NAME + " ft LEFT JOIN " + PagamentiFTPATable.TABLE_NAME + " p ON p._id = ft." + FattureTable.CL_ID_PAGAMENTO
                + " WHERE " + dataFattura("ft." + FattureTable.CL_DATA_FATTURA) + " BETWEEN ? AND ? GROUP BY ft." + FattureTable.CL_ID_PAGAMENTO + ", ft." + FattureTable.CL_FATTURA_DIRETTA, bindArgs(f.getTmpInizioNoOre(), f.getTmpFineNoOre()));
    }

    /**
     * Credits (unpaid amounts) of the period, one row per sale.
     */
    public Cursor rf_totaleCrediti(FilterRapportoFinanziario f) {
        return rfCursor("v." + VenbanTable.CL_PAGA4, "", f, "AND v." + VenbanTable.CL_PAGA4 + " > 0");
    }

    /**
     * Per VAT rate: id, description, gross total, department, rate.
     */
    public Cursor rf_aliquoteECorrispettivi(FilterRapportoFinanziario f) {
        return rfCursor("r." + VenbanRowTable.CL_ID_IVA + ", ifnull(i." + AliquoteTable.CL_DESCRIZIONE + ",''), sum(r." + VenbanRowTable.CL_TOTALE + "), ifnull(i." + AliquoteTable.CL_REPARTO + ",0), ifnull(i."
                        + AliquoteTable.CL_ALIQUOTA + ",0)", RF_ROWS + " LEFT JOIN " + AliquoteTable.TABLE_NAME + " i ON i._id = r." + VenbanRowTable.CL_ID_IVA, f,
                "AND v." + VenbanTable.CL_TIPO_MOVIMENTO + " = 'SC' GROUP BY r." + VenbanRowTable.CL_ID_IVA);
    }

    /**
     * Per sale: cash, cards, cheques, credit, (unused), other.
     */
    public Cursor rf_formePagamento(FilterRapportoFinanziario f) {
        return rfCursor("v." + VenbanTable.CL_PAGA1 + ", v." + VenbanTable.CL_PAGA2 + ", v." + VenbanTable.CL_PAGA3 + ", v." + VenbanTable.CL_PAGA4 + ", v." + VenbanTable.CL_PAGA5 + ", v."
                + VenbanTable.CL_PAGA6, "", f, "");
    }

    public Cursor rf_segueFattura(FilterRapportoFinanziario f) {
        return rfCursor("v." + VenbanTable.CL_TOTALE, "", f, "AND v." + VenbanTable.CL_SEGUE_FATTURA + " = 1");
    }

    /**
     * Per primary custom payment form: name, amount, count, not-collected flag.
     */
    public Cursor rf_formePagamentoPersonalizzatePrimaria(FilterRapportoFinanziario f) {
        return rfCursor("p." + VenbanPaymentsTable.CL_FORMA_PAGAMENTO_PRIMARIA + ", sum(p." + VenbanPaymentsTable.CL_IMPORTO + "), count(*), max(p." + VenbanPaymentsTable.CL_CORRISPETTIVO_NON_PAGATO + ")",
                " JOIN " + VenbanPaymentsTable.TABLE_NAME + " p ON p." + VenbanPaymentsTable.CL_ID_VENBAN + " = v._id", f, "GROUP BY p." + VenbanPaymentsTable.CL_FORMA_PAGAMENTO_PRIMARIA);
    }

    /**
     * The secondary forms of a primary one: name, amount, count.
     */
    public Cursor rf_formePagamentoPersonalizzate(FilterRapportoFinanziario f, String primaria) {
        return rfCursor("p." + VenbanPaymentsTable.CL_FORMA_PAGAMENTO + ", sum(p." + VenbanPaymentsTable.CL_IMPORTO + "), count(*)",
                " JOIN " + VenbanPaymentsTable.TABLE_NAME + " p ON p." + VenbanPaymentsTable.CL_ID_VENBAN + " = v._id AND p." + VenbanPaymentsTable.CL_FORMA_PAGAMENTO_PRIMARIA + " = ? AND p."
                        + VenbanPaymentsTable.CL_FORMA_PAGAMENTO + " <> p." + VenbanPaymentsTable.CL_FORMA_PAGAMENTO_PRIMARIA, f, "GROUP BY p." + VenbanPaymentsTable.CL_FORMA_PAGAMENTO, primaria);
    }

    /**
     * Per cashier: id, name, pieces, amount, receipts.
     */
    public Cursor rf_venditeCassieri(FilterRapportoFinanziario f) {
        return rfCursor("v." + VenbanTable.CL_ID_CASSIERE + ", ifnull(k." + CassieriTable.CL_NOMINATIVO + ",''), sum(v." + VenbanTable.CL_TOTALE_PEZZI + "), sum(v." + VenbanTable.CL_TOTALE + "), count(*)",
                " LEFT JOIN " + CassieriTable.TABLE_NAME + " k ON k._id = v." + VenbanTable.CL_ID_CASSIERE, f, "GROUP BY v." + VenbanTable.CL_ID_CASSIERE);
    }

    /**
     * Per hour: amount, hour, receipts.
     */
    public Cursor rf_venditeFasceOrarie(FilterRapportoFinanziario f) {
        return rfCursor("sum(v." + VenbanTable.CL_TOTALE + "), strftime('%H', v." + VenbanTable.CL_DATA + "), count(*)", "", f, "GROUP BY 2 ORDER BY 2");
    }

    /**
     * Per day: amount, date, receipts.
     */
    public Cursor rf_vendutoGiorni(FilterRapportoFinanziario f) {
        return rfCursor("sum(v." + VenbanTable.CL_TOTALE + "), date(v." + VenbanTable.CL_DATA + "), count(*)", "", f, "GROUP BY 2 ORDER BY 2");
    }

    /**
     * Per room: amount, room id, name, receipts, pieces.
     */
    public Cursor getVenditaRistorazioneRapporto(FilterRapportoFinanziario f) {
        return rfCursor("sum(v." + VenbanTable.CL_TOTALE + "), v." + VenbanTable.CL_ID_SALA + ", ifnull(s." + SaleTable.CL_DESCRIZIONE + ",''), count(*), sum(v." + VenbanTable.CL_TOTALE_PEZZI + ")",
                " LEFT JOIN " + SaleTable.TABLE_NAME + " s ON s._id = v." + VenbanTable.CL_ID_SALA, f, "GROUP BY v." + VenbanTable.CL_ID_SALA);
    }

    /**
     * Per room: id, covers, covers amount, name.
     */
    public Cursor getVenditaCopertoRistorazioneRapporto(FilterRapportoFinanziario f) {
        return rfCursor("v." + VenbanTable.CL_ID_SALA + ", sum(r." + VenbanRowTable.CL_QTY + "), sum(r." + VenbanRowTable.CL_TOTALE + "), ifnull(s." + SaleTable.CL_DESCRIZIONE + ",'')",
                RF_ROWS + " LEFT JOIN " + SaleTable.TABLE_NAME + " s ON s._id = v." + VenbanTable.CL_ID_SALA, f, "AND " + rowsOfType(RigaVenditaAbstract.TIPO_COPERTO) + " GROUP BY v." + VenbanTable.CL_ID_SALA);
    }

    /**
     * Per waiter: id, name, pieces, amount.
     */
    public Cursor getVenditaCameriereRapporto(FilterRapportoFinanziario f) {
        return rfCursor("r." + VenbanRowTable.CL_ID_CAMERIERE + ", ifnull(w." + CamerieriTable.CL_DESCRIZIONE + ",''), sum(r." + VenbanRowTable.CL_QTY + "), sum(r." + VenbanRowTable.CL_TOTALE + ")",
                RF_ROWS + " LEFT JOIN " + CamerieriTable.TABLE_NAME + " w ON w._id = r." + VenbanRowTable.CL_ID_CAMERIERE, f, "AND r." + VenbanRowTable.CL_ID_CAMERIERE + " > 0 GROUP BY r." + VenbanRowTable.CL_ID_CAMERIERE);
    }

    /**
     * Per waiter: id, covers, covers amount.
     */
    public Cursor getCopertiCameriereRapporto(FilterRapportoFinanziario f) {
        return rfCursor("r." + VenbanRowTable.CL_ID_CAMERIERE + ", sum(r." + VenbanRowTable.CL_QTY + "), sum(r." + VenbanRowTable.CL_TOTALE + ")", RF_ROWS, f,
                "AND r." + VenbanRowTable.CL_ID_CAMERIERE + " > 0 AND " + rowsOfType(RigaVenditaAbstract.TIPO_COPERTO) + " GROUP BY r." + VenbanRowTable.CL_ID_CAMERIERE);
    }

    public ItemRFCamerieri getTotCamerieriRapportoFinanziario(FilterRapportoFinanziario f) {
        ItemRFCamerieri i = rfOne("ifnull(sum(CASE WHEN " + rowsOfType(RigaVenditaAbstract.TIPO_COPERTO) + " THEN 0 ELSE r." + VenbanRowTable.CL_TOTALE + " END),0), ifnull(sum(CASE WHEN "
                        + rowsOfType(RigaVenditaAbstract.TIPO_COPERTO) + " THEN r." + VenbanRowTable.CL_TOTALE + " ELSE 0 END),0), ifnull(sum(CASE WHEN " + rowsOfType(RigaVenditaAbstract.TIPO_COPERTO)
                        + " THEN 0 ELSE r." + VenbanRowTable.CL_QTY + " END),0), ifnull(sum(CASE WHEN " + rowsOfType(RigaVenditaAbstract.TIPO_COPERTO) + " THEN r." + VenbanRowTable.CL_QTY + " ELSE 0 END),0)",
                RF_ROWS + " AND r." + VenbanRowTable.CL_ID_CAMERIERE + " > 0", f, c -> new ItemRFCamerieri(c.getDouble(0), c.getDouble(1), c.getDouble(2), c.getInt(3)));
        return i != null ? i : new ItemRFCamerieri();
    }

    // ------------------------------------------------------------------------------------------
    // Warehouse and documents: waste (scarto), preparation containers
    // ------------------------------------------------------------------------------------------

    public ArrayList<ScartoCausale> getCausaliScarto() {
        return list(ScartoCausaliTable.select().toString(), ScartoCausaliTable::cursor);
    }

    private HeaderScarto headerScarto(Cursor c) {
        long id = c.getLong(c.getColumnIndexOrThrow("_id"));
        int idCausale = c.getInt(c.getColumnIndexOrThrow(ScartoTestataTable.CL_ID_CAUSALE));
        ScartoCausale causale = one(ScartoCausaliTable.select() + " WHERE _id = ?", ScartoCausaliTable::cursor, idCausale);
        Cassiere cassiere = getCassiere(c.getInt(c.getColumnIndexOrThrow(ScartoTestataTable.CL_CASSIERE)), null, false);
        HeaderScarto h = new HeaderScarto(id, c.getInt(c.getColumnIndexOrThrow(ScartoTestataTable.CL_CASSIERE)), c.getString(c.getColumnIndexOrThrow(ScartoTestataTable.CL_DATA)),
                c.getInt(c.getColumnIndexOrThrow(ScartoTestataTable.CL_SYNC)), cassiere != null ? cassiere.getNominativo() : "", causale != null ? causale : new ScartoCausale(idCausale, ""));
        h.setRigheScarto(list("SELECT r.*, ifnull(p." + ProductsTable.CL_DESCRIZIONE + ",'') AS descrizione_prodotto FROM " + ScartoRighiTable.TABLE_NAME + " r LEFT JOIN " + ProductsTable.TABLE_NAME
                        + " p ON p._id = r." + ScartoRighiTable.CL_ID_PRODOTTO + " WHERE r." + ScartoRighiTable.CL_ID_SCARTO + " = ?",
                r -> new ScartoRow(r.getLong(r.getColumnIndexOrThrow("_id")), r.getLong(r.getColumnIndexOrThrow(ScartoRighiTable.CL_ID_PRODOTTO)), r.getString(r.getColumnIndexOrThrow("descrizione_prodotto")),
                        r.getString(r.getColumnIndexOrThrow(ScartoRighiTable.CL_UOM)), r.getInt(r.getColumnIndexOrThrow(ScartoRighiTable.CL_ID_UOM)), r.getDouble(r.getColumnIndexOrThrow(ScartoRighiTable.CL_QTY)),
                        r.getDouble(r.getColumnIndexOrThrow(ScartoRighiTable.CL_TOTALE)), r.getString(r.getColumnIndexOrThrow(ScartoRighiTable.CL_TIPO))), id));
        // the quantity the waste list and its detail show
        h.setQtyTotale(h.getRigheScarto().stream().mapToDouble(ScartoRow::getQty).sum());
        return h;
    }

    /**
     * Stores a waste operation with its rows.
     */
    public boolean newScarto(HeaderScarto header) {
        return transaction(() -> {
            long id = insert(ScartoTestataTable.TABLE_NAME, cv(ScartoTestataTable.CL_DATA, header.getData(), ScartoTestataTable.CL_CASSIERE, header.getIdCassiere(), ScartoTestataTable.CL_CREATED,
                    DateController.internToday(), ScartoTestataTable.CL_MODIFIED, DateController.internToday(), ScartoTestataTable.CL_SYNC, 0, ScartoTestataTable.CL_ID_CAUSALE, header.getScartoCausale().getId()));
            if (id < 0)
                return false;
            if (header.getRigheScarto() != null)
                for (ScartoRow r : header.getRigheScarto())
                    if (insert(ScartoRighiTable.TABLE_NAME, cv(ScartoRighiTable.CL_ID_SCARTO, id, ScartoRighiTable.CL_ID_PRODOTTO, r.getIdProdotto(), ScartoRighiTable.CL_UOM, r.getUom(),
                            ScartoRighiTable.CL_ID_UOM, r.getIdUom(), ScartoRighiTable.CL_QTY, r.getQty(), ScartoRighiTable.CL_TOTALE, r.getTotale(), ScartoRighiTable.CL_TIPO, r.getTipo(),
                            ScartoRighiTable.CL_CREATED, DateController.internToday(), ScartoRighiTable.CL_MODIFIED, DateController.internToday())) < 0)
                        return false;
            return true;
        });
    }

    public long getNextIdScarto() {
        return num("SELECT ifnull(max(_id),0) + 1 FROM " + ScartoTestataTable.TABLE_NAME);
    }

    public HeaderScarto getMovimentoScartoById(long id) {
        return one("SELECT * FROM " + ScartoTestataTable.TABLE_NAME + " WHERE _id = ?", this::headerScarto, id);
    }

    public boolean deleteMovimentoScarto(HeaderScarto header) {
        return transaction(() -> {
            delete(ScartoRighiTable.TABLE_NAME, ScartoRighiTable.CL_ID_SCARTO + " = ?", header.getId());
            return delete(ScartoTestataTable.TABLE_NAME, "_id = ?", header.getId()) > 0;
        });
    }

    /**
     * The waste operations of a period (reason and cashier when set; no filter: all), newest
     * first, as MovimentiScartoActivity reads them: one key, the number of operations the filter
     * gives, holding the first limit of them (all of them with all).
     */
    public SparseArray<ArrayList<HeaderScarto>> getElencoMovimentiScarto(int limit, FilterItemMovimentiScarto filter, boolean all) {
        StringBuilder where = new StringBuilder(" FROM " + ScartoTestataTable.TABLE_NAME + " WHERE 1 = 1");
        ArrayList<Object> args = new ArrayList<>();
        if (filter != null) {
            where.append(" AND date(").append(ScartoTestataTable.CL_DATA).append(") BETWEEN date(?) AND date(?)");
            args.add(filter.getDal());
            args.add(filter.getAl());
        }
        if (filter != null && filter.getCausaleScarto() > 0) {
            where.append(" AND ").append(ScartoTestataTable.CL_ID_CAUSALE).append(" = ?");
            args.add(filter.getCausaleScarto());
        }
        if (filter != null && filter.getIdCassiere() > 0) {
            where.append(" AND ").append(ScartoTestataTable.CL_CASSIERE).append(" = ?");
            args.add(filter.getIdCassiere());
        }
        int totale = (int) num("SELECT count(*)" + where, args.toArray());
        where.append(" ORDER BY ").append(ScartoTestataTable.CL_DATA).append(" DESC");
        if (!all) {
            where.append(" LIMIT ?");
            args.add(limit);
        }
        SparseArray<ArrayList<HeaderScarto>> result = new SparseArray<>();
        result.put(totale, list("SELECT *" + where, this::headerScarto, args.toArray()));
        return result;
    }

    /**
     * Preparation containers with their state, by description or barcode and state.
     */
    public ArrayList<Contenitore> getContenitori(FilterContenitori filter) {
        StringBuilder sql = new StringBuilder("SELECT * FROM (").append(PreparazioneStatoTable.createQuery()).append(") WHERE 1 = 1");
        ArrayList<Object> args = new ArrayList<>();
        if (filter != null && !TextUtils.isEmpty(filter.getDescBarcode())) {
            sql.append(" AND (").append(ContenitoriPreparazioneTable.CL_DESCRIZIONE).append(" LIKE ? OR ").append(ContenitoriPreparazioneTable.CL_BARCODE).append(" = ?)");
            args.add("%" + filter.getDescBarcode() + "%");
            args.add(filter.getDescBarcode());
        }
        if (filter != null && filter.getStato() != null) {
            sql.append(" AND ").append(PreparazioneStatoTable.CL_STATO).append(" = ?");
            args.add(filter.getStato().toString());
        }
        return list(sql.toString(), PreparazioneStatoTable::cursorContenitore, args.toArray());
    }

    /**
     * Stores the state of a container found by its barcode (false when no container has it).
     */
    public boolean updateStatoContenitore(Contenitore contenitore) {
        long id = num("SELECT _id FROM " + ContenitoriPreparazioneTable.TABLE_NAME + " WHERE " + ContenitoriPreparazioneTable.CL_BARCODE + " = ?", contenitore.getBarcode());
        if (id <= 0)
            return false;
        return transaction(() -> {
            delete(PreparazioneStatoTable.TABLE_NAME, PreparazioneStatoTable.CL_ID_CONTENITORE + " = ?", id);
            return insert(PreparazioneStatoTable.TABLE_NAME, cv(PreparazioneStatoTable.CL_ID_CONTENITORE, id, PreparazioneStatoTable.CL_STATO, String.valueOf(contenitore.getStato()),
                    PreparazioneStatoTable.CL_LAST_PUNTO_PREPARAZIONE, contenitore.getLastPuntoPreparazione())) >= 0;
        });
    }

    /**
     * Clears the state of the containers (they are empty again).
     */
    public boolean deleteStatoContenitore(ArrayList<Contenitore> contenitori) {
        return transaction(() -> {
            for (Contenitore c : contenitori)
                delete(PreparazioneStatoTable.TABLE_NAME, PreparazioneStatoTable.CL_ID_CONTENITORE + " = ?", c.getIdContenitore());
            return true;
        });
    }

    // ------------------------------------------------------------------------------------------
    // Generic items, menus, product availability, nutrition values, people counters, production
    // ------------------------------------------------------------------------------------------

    private VenditaVoceGenerica voceGenerica(Cursor c) {
        return new VenditaVoceGenerica(c.getInt(c.getColumnIndexOrThrow("_id")), c.getString(c.getColumnIndexOrThrow(VoceGenericaTable.CL_DESCRIZIONE)),
                getAliquotaIvaById(c.getInt(c.getColumnIndexOrThrow(VoceGenericaTable.CL_ID_IVA))), 1);
    }

    public ArrayList<VenditaVoceGenerica> getVoceGeneriche() {
        return list("SELECT * FROM " + VoceGenericaTable.TABLE_NAME + " ORDER BY " + VoceGenericaTable.CL_DESCRIZIONE, this::voceGenerica);
    }

    public VenditaVoceGenerica getVoceGenerica(String descrizione) {
        return one("SELECT * FROM " + VoceGenericaTable.TABLE_NAME + " WHERE " + VoceGenericaTable.CL_DESCRIZIONE + " = ?", this::voceGenerica, descrizione);
    }

    /**
     * Stores a generic item (false when one with that text exists).
     */
    public boolean checkIsertVoceGenerica(VenditaVoceGenerica voce) {
        if (getVoceGenerica(voce.getVoceGenerica()) != null)
            return false;
        return insert(VoceGenericaTable.TABLE_NAME, cv(VoceGenericaTable.CL_DESCRIZIONE, voce.getVoceGenerica(), VoceGenericaTable.CL_ID_IVA,
                voce.getAliquotaIva() != null ? voce.getAliquotaIva().getId() : 0)) >= 0;
    }

    public boolean deleteVoceGenerica(int id) {
        return delete(VoceGenericaTable.TABLE_NAME, "_id = ?", id) > 0;
    }

    private ArrayList<Prodotto> prodottiMenu(long idMenu, int idListino, int countryId) {
        return list(selectProdotti() + " JOIN " + ProductsMenuTable.TABLE_NAME + " pm ON pm." + ProductsMenuTable.CL_ID_PRODOTTO + " = p._id WHERE pm." + ProductsMenuTable.CL_ID_MENU + " = ?",
                DBHandler::prodotto, idListino, idListino, countryId, idMenu);
    }

    /**
     * Loads the products of a mix menu with the prices of a list.
     */
    public void updateMenuProdotti(MenuMix menu, int idListino) {
        menu.updateMenuProduct(prodottiMenu(menu.getIdProductMenu(), idListino, menu.getCountryId()));
    }

    public void updateMenuProdotti(MenuEsplosioneComposizione menu) {
        menu.updateMenuProduct(prodottiMenu(menu.getIdProductMenu(), menu.getIdListino(), menu.getCountryId()));
    }

    /**
     * Loads the sections of a guided menu, each with its products and extras.
     */
    public void updateMenuProdotti(MenuComposizioneGuidata menu) {
        menu.updateSezioni(list("SELECT * FROM " + SezioniMenuTable.TABLE_NAME + " WHERE " + SezioniMenuTable.CL_ID_MENU + " = ? ORDER BY " + SezioniMenuTable.CL_ORDINAMENTO, c -> {
            long idSezione = c.getLong(c.getColumnIndexOrThrow("_id"));
            Row<SezioneProdotto> row = r -> new SezioneProdotto(prodotto(r), r.getDouble(r.getColumnIndexOrThrow(SezioneProdottiMenuTable.CL_SOVRAPREZZO)),
                    r.getInt(r.getColumnIndexOrThrow("sp_qta_min")), r.getInt(r.getColumnIndexOrThrow("sp_qta_multy")), 0, 0);
            String sql = "SELECT p.*, ifnull(pr." + PriceTable.CL_IMPORTO + ",0) AS prezzo_listino, ifnull(pr." + PriceTable.CL_ID_LISTINO + ",?) AS listino_prezzo, p." + ProductsTable.CL_ID_IVA
                    + " AS iva_paese, sp." + SezioneProdottiMenuTable.CL_SOVRAPREZZO + ", sp." + SezioneProdottiMenuTable.CL_QTA_MIN_VENDITA + " AS sp_qta_min, sp." + SezioneProdottiMenuTable.CL_QTA_MULTY
                    + " AS sp_qta_multy FROM " + SezioneProdottiMenuTable.TABLE_NAME + " sp JOIN " + ProductsTable.TABLE_NAME + " p ON p._id = sp." + SezioneProdottiMenuTable.CL_ID_PRODOTTO
                    + " LEFT JOIN " + PriceTable.TABLE_NAME + " pr ON pr." + PriceTable.CL_ID_PRODOTTO + " = p._id AND pr." + PriceTable.CL_ID_LISTINO + " = ? WHERE sp."
                    + SezioneProdottiMenuTable.CL_ID_SEZIONE + " = ? AND sp." + SezioneProdottiMenuTable.CL_EXTRA + " = ?";
            return SezioniMenuTable.cursor(c, list(sql, row, menu.getIdListino(), menu.getIdListino(), idSezione, 0), list(sql, row, menu.getIdListino(), menu.getIdListino(), idSezione, 1));
        }, menu.getIdProductMenu()));
    }

    /**
     * The products for the waiters' availability list whose code or description contains the
     * text: id, codice, descrizione, outofstock, outofstock_modified.
     */
    public JSONArray getOutOfStockProductsPresaComanda(String text) {
        String like = "%" + (text == null ? "" : text) + "%";
        return rowsJson("SELECT p._id, p." + ProductsTable.CL_CODICE + " AS codice, p." + ProductsTable.CL_DESCRIZIONE + " AS descrizione, ifnull(o." + ProductsOutOfStocksTable.CL_OUTOFSTOCK_PRESA_COMANDA
                + ",0) AS outofstock, ifnull(o." + ProductsOutOfStocksTable.CL_MODIFIED_OUTOFSTOCK_PRESA_COMANDA + ",'') AS outofstock_modified FROM " + ProductsTable.TABLE_NAME + " p LEFT JOIN "
                + ProductsOutOfStocksTable.TABLE_NAME + " o ON o." + ProductsOutOfStocksTable.CL_ID_PRODOTTO + " = p._id WHERE p." + ProductsTable.CL_CODICE + " LIKE ? OR p." + ProductsTable.CL_DESCRIZIONE
                + " LIKE ? ORDER BY p." + ProductsTable.CL_DESCRIZIONE, like, like);
    }

    private boolean setOutOfStock(long idProdotto, OutOfStock.GenericOutOfStock state) {
        if (update(ProductsOutOfStocksTable.TABLE_NAME, cv(ProductsOutOfStocksTable.CL_OUTOFSTOCK_PRESA_COMANDA, state.ordinal(), ProductsOutOfStocksTable.CL_MODIFIED_OUTOFSTOCK_PRESA_COMANDA,
                DateController.internToday()), ProductsOutOfStocksTable.CL_ID_PRODOTTO + " = ?", idProdotto) > 0)
            return true;
        return insert(ProductsOutOfStocksTable.TABLE_NAME, cv(ProductsOutOfStocksTable.CL_ID_PRODOTTO, idProdotto, ProductsOutOfStocksTable.CL_OUTOFSTOCK_PRESA_COMANDA, state.ordinal(),
                ProductsOutOfStocksTable.CL_MODIFIED_OUTOFSTOCK_PRESA_COMANDA, DateController.internToday())) >= 0;
    }

    public boolean updateOutOfStockProdottoPresaComanda(JSONObject product, OutOfStock.GenericOutOfStock state) {
        return setOutOfStock(product.optLong("id", product.optLong("_id")), state);
    }

    /**
     * Sets the availability of all the products of the categories; gives how many changed.
     */
    public int updateOutOfStockProdottoPresaComandaByCat(ArrayList<CategoriaMerceologica> categorie, OutOfStock.GenericOutOfStock state) {
        final int[] count = {0};
        transaction(() -> {
            for (CategoriaMerceologica cat : categorie)
                for (Long id : list("SELECT _id FROM " + ProductsTable.TABLE_NAME + " WHERE " + ProductsTable.CL_ID_CATMER + " = ?", c -> c.getLong(0), cat.getId()))
                    if (setOutOfStock(id, state))
                        count[0]++;
            return true;
        });
        return count[0];
    }

    private ArrayList<OrdineValoreNutrizionale> valoriNutrizionali(String table, String where, double qty, Object... args) {
        return list("SELECT n._id, n." + ValoriNutrizionaliTable.CL_TESTO + ", ifnull(u." + UomTable.CL_CODICE + ",''), t.valore, ifnull(u." + UomTable.CL_DECIMALI + ",0) FROM " + table + " t JOIN "
                        + ValoriNutrizionaliTable.TABLE_NAME + " n ON n._id = t.id_valore_nutrizionale LEFT JOIN " + UomTable.TABLE_NAME + " u ON u._id = n." + ValoriNutrizionaliTable.CL_ID_UOM + " WHERE " + where,
                c -> new OrdineValoreNutrizionale(c.getInt(0), c.getString(1), c.getString(2), c.getDouble(3), c.getDouble(3) * qty, c.getInt(4)), args);
    }

    public ArrayList<OrdineValoreNutrizionale> getValoriNutrizionaliByProductId(long idProdotto, double qty) {
        return valoriNutrizionali(ValoriNutrizionaliProdottoTable.TABLE_NAME, "t." + ValoriNutrizionaliProdottoTable.CL_ID_PRODOTTO + " = ?", qty, idProdotto);
    }

    public ArrayList<OrdineValoreNutrizionale> getValoriNutrizionaliByMenuIdAndProductId(long idMenu, long idProdotto, double qty) {
        return valoriNutrizionali(ValoriNutrizionaliProdottiMenuTable.TABLE_NAME, "t." + ValoriNutrizionaliProdottiMenuTable.CL_ID_MENU + " = ? AND t." + ValoriNutrizionaliProdottiMenuTable.CL_ID_PRODOTTO + " = ?",
                qty, idMenu, idProdotto);
    }

    public ArrayList<OrdineValoreNutrizionale> getValoriNutrizionaliByVarianteId(long idProdotto, long idVariante, double qty) {
        return valoriNutrizionali(ValoriNutrizionaliVariantiProdottiTable.TABLE_NAME, "t." + ValoriNutrizionaliVariantiProdottiTable.CL_ID_PRODOTTO + " = ? AND t."
                + ValoriNutrizionaliVariantiProdottiTable.CL_ID_VARIANTE + " = ?", qty, idProdotto, idVariante);
    }

    /**
     * The days not yet sent of a people counter, and today (date, sent).
     */
    public HashMap<String, Boolean> getDateNotSyncContaPersone(int idContaPersone) {
        HashMap<String, Boolean> days = new HashMap<>();
        list("SELECT " + ContaPersoneDateTable.CL_DATA + " FROM " + ContaPersoneDateTable.TABLE_NAME + " WHERE " + ContaPersoneDateTable.CL_ID_CONTA_PERSONE + " = ?",
                c -> days.put(c.getString(0), false), idContaPersone);
        days.put(DateController.internTodayDate(), false); // today is read again until it is over
        return days;
    }

    /**
     * The people counters of the shop.
     */
    public ArrayList<ContaPersone> getContaPersone() {
        return list(ContaPersoneTable.select().toString(), ContaPersoneTable::cursor);
    }

    /**
     * Keeps the days still to send (false) of a people counter.
     */
    public boolean saveDateNotSyncContaPersone(HashMap<String, Boolean> days, int idContaPersone) {
        return transaction(() -> {
            delete(ContaPersoneDateTable.TABLE_NAME, ContaPersoneDateTable.CL_ID_CONTA_PERSONE + " = ?", idContaPersone);
            for (java.util.Map.Entry<String, Boolean> d : days.entrySet())
                if (!Boolean.TRUE.equals(d.getValue()))
                    insert(ContaPersoneDateTable.TABLE_NAME, cv(ContaPersoneDateTable.CL_ID_CONTA_PERSONE, idContaPersone, ContaPersoneDateTable.CL_DATA, d.getKey()));
            return true;
        });
    }

    /**
     * The products of the production monitor still to make: the open rows of the tables (and,
     * with delivery, of the take-away orders), newer than the request's last id when given.
     */
    public JSONArray getCurrentSalesProductionMonitor(JSONObject data, boolean delivery) {
        long from = data != null ? data.optLong("lastId", 0) : 0;
        return rowsJson("SELECT m._id, m." + MovimentiRistoTable.CL_ID_TAVOLO + ", m." + MovimentiRistoTable.CL_ID_SALA + ", m." + MovimentiRistoTable.CL_ID_PRODOTTO + ", m." + MovimentiRistoTable.CL_DESC_PRODOTTO
                + ", m." + MovimentiRistoTable.CL_QTY + ", m." + MovimentiRistoTable.CL_DATAINS + ", p." + ProductsTable.CL_ID_TIPOLOGIA + " FROM " + MovimentiRistoTable.TABLE_NAME + " m JOIN " + ProductsTable.TABLE_NAME
                + " p ON p._id = m." + MovimentiRistoTable.CL_ID_PRODOTTO + " WHERE p." + ProductsTable.CL_PRODUZIONE_RISTO + " = 1 AND m._id > ?" + (delivery ? "" : " AND m." + MovimentiRistoTable.CL_ID_SALA + " <> 0")
                + " ORDER BY m._id", from);
    }

    public JSONArray getGroupedSalesProductionMonitor(JSONObject data) {
        return rowsJson("SELECT m." + MovimentiRistoTable.CL_ID_PRODOTTO + ", m." + MovimentiRistoTable.CL_DESC_PRODOTTO + ", sum(m." + MovimentiRistoTable.CL_QTY + ") AS qty, p." + ProductsTable.CL_ID_TIPOLOGIA
                + " FROM " + MovimentiRistoTable.TABLE_NAME + " m JOIN " + ProductsTable.TABLE_NAME + " p ON p._id = m." + MovimentiRistoTable.CL_ID_PRODOTTO + " WHERE p." + ProductsTable.CL_PRODUZIONE_RISTO
                + " = 1 GROUP BY m." + MovimentiRistoTable.CL_ID_PRODOTTO);
    }

    /**
     * The take-away orders to deliver today, for the production monitor.
     */
    public JSONArray getCurrentDeliveryOrdersProductionMonitor(JSONObject data) {
        return rowsJson(AsportoTable.select() + " WHERE date(" + AsportoTable.CL_DATA_ORA_CONSENGA + ") = date('now','localtime') AND " + AsportoTable.CL_STATO + " = ? ORDER BY "
                + AsportoTable.CL_DATA_ORA_CONSENGA, Asporto.Stato.ATTIVO.ordinal());
    }
}
