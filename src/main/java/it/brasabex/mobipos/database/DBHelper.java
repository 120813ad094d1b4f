package it.brasabex.mobipos.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import it.brasabex.mobipos.utils.DebugLogger;

public class DBHelper {

    /**
     * One row per (`id_listino`, `id_prodotto`) pair. Aliasing it as `cl_prezzi` lets the join
     * text below stay the same as in `TMP_FROM_CAT_PROD`, while several price bands for one
     * product do not multiply the joined rows.
     */
    public static final String DISTINCT_FASCE_LISTINI = "(SELECT DISTINCT id_listino,id_prodotto FROM cl_fasce_prezzi) as cl_prezzi";

    /**
     * `{0}` is the price list id. The `LEFT JOIN` on `tb_barcode` keeps products that have no
     * barcode. Only products with `show_as_button = 1` pass the `WHERE`.
     */
    public final static StringBuilder TMP_FROM_CAT_PROD = new StringBuilder("tb_prodotti")
            .append(" INNER JOIN cl_prezzi ON tb_prodotti._id = cl_prezzi.id_prodotto")
            .append(" AND id_listino = {0} and cat > 0 LEFT JOIN tb_barcode")
            .append(" ON tb_prodotti._id = tb_barcode.id_prodotto WHERE (").append("(")
            .append("tb_barcode.id_prodotto IS NULL AND tb_prodotti.show_as_button = 1)  OR tb_prodotti.show_as_button = 1").append(")");

    public final static StringBuilder TMP_FROM_CAT_PROD_FASCE = new StringBuilder("tb_prodotti")
            .append(" INNER JOIN ").append(DISTINCT_FASCE_LISTINI).append(" ON tb_prodotti._id = cl_prezzi.id_prodotto")
            .append(" AND id_listino = {0} and cat > 0 LEFT JOIN tb_barcode")
            .append(" ON tb_prodotti._id = tb_barcode.id_prodotto WHERE (").append("(")
            .append("tb_barcode.id_prodotto IS NULL AND tb_prodotti.show_as_button = 1)  OR tb_prodotti.show_as_button = 1").append(")");


    /**
     * A product can belong to its main category plus up to five extra ones, so each column is
     * selected separately. `UNION`, not `UNION ALL`, leaves each category id once. `{0}` occurs
     * six times and all six must receive the same price list.
     */
    public final static StringBuilder SELECT_CATEGORY_TO_SHOW = new StringBuilder("SELECT ").append("id_categoria").append(" as cat from ").append(TMP_FROM_CAT_PROD)
            .append(" UNION SELECT ").append("categoria1").append(" as cat from ").append(TMP_FROM_CAT_PROD)
            .append(" UNION SELECT ").append("categoria2").append(" as cat from ").append(TMP_FROM_CAT_PROD)
            .append(" UNION SELECT ").append("categoria3").append(" as cat from ").append(TMP_FROM_CAT_PROD)
            .append(" UNION SELECT ").append("categoria4").append(" as cat from ").append(TMP_FROM_CAT_PROD)
            .append(" UNION SELECT ").append("categoria5").append(" as cat from ").append(TMP_FROM_CAT_PROD);

    /**
     * Same as `SELECT_CATEGORY_TO_SHOW`, but based on distinct price-band pairs instead of
     * `cl_prezzi` rows.
     */
    public final static StringBuilder SELECT_CATEGORY_TO_SHOW_FASCE = new StringBuilder("SELECT ").append("id_categoria").append(" as cat from ").append(TMP_FROM_CAT_PROD_FASCE)
            .append(" UNION SELECT ").append("categoria1").append(" as cat from ").append(TMP_FROM_CAT_PROD_FASCE)
            .append(" UNION SELECT ").append("categoria2").append(" as cat from ").append(TMP_FROM_CAT_PROD_FASCE)
            .append(" UNION SELECT ").append("categoria3").append(" as cat from ").append(TMP_FROM_CAT_PROD_FASCE)
            .append(" UNION SELECT ").append("categoria4").append(" as cat from ").append(TMP_FROM_CAT_PROD_FASCE)
            .append(" UNION SELECT ").append("categoria5").append(" as cat from ").append(TMP_FROM_CAT_PROD_FASCE);

    /**
     * Name of the recursive CTE. It is reused as the alias in the recursive join and in the final
     * select, so all three must agree.
     */
    public final static String TB_CATEGORIE_PRESENT = "tb_categorie_present";

    /**
     * A recursive CTE starts from the categories listed in `{0}` and climbs through `id_padre` to
     * every ancestor, so parent groups with no direct products still appear. `UNION ALL` can yield
     * the same category once per descendant, hence the `SELECT DISTINCT`. The single `?` picks
     * which level's children are returned.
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
     * Binds two `?` parameters in order: the translation language first, then `id_padre`. The
     * anchor selects columns in the same order as `RaggruppamentoPulsantiTable.COLUMNS`, because
     * the CTE names its columns by position. The description falls back to the untranslated one
     * when no translation row exists for the language.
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
     * Unlike the queries above, the only `?` is the language, and there is no `id_padre` filter,
     * so the whole set of reachable categories comes back unordered. A category is seeded when any
     * product flagged `showasbutton_order = 1` references it as main or extra category 1 to 5.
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
     * `{0}` is inserted directly before the `riferimento` test, so it must be empty or end with
     * `AND`. `ifnull` makes a null `riferimento` match when `{1}` is 0. `{2}` appends trailing
     * clauses such as ordering.
     */
    public final static StringBuilder SELECT_MOVIMENTI_RISTO = new StringBuilder(" SELECT DISTINCT * FROM ").append("tb_movimenti_risto").
            append(" WHERE {0} ").
            append("ifnull(riferimento,0) = {1} ")
            .append("{2}");

    /**
     * Same placeholder rules as `SELECT_MOVIMENTI_RISTO`, applied to `tb_venbanrow`.
     */
    public final static StringBuilder SELECT_VENBAN_ROW = new StringBuilder(" SELECT DISTINCT * FROM ").append("tb_venbanrow").
            append(" WHERE {0} ").
            append("ifnull(riferimento,0) = {1} ")
            .append("{2}");


    /**
     * Each drop sits in its own try block, so a table that is already missing only logs the
     * exception and the remaining drops still run. No `IF EXISTS` is used, so a missing table
     * always goes through the catch.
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
     * Same one-try-per-table pattern as `dropTable`, but failures are passed to `manageError` with
     * the context instead of only being logged.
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

}
