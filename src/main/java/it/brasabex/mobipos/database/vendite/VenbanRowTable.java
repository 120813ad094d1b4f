package it.brasabex.mobipos.database.vendite;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import it.brasabex.mobipos.models.vendite.VenbanRow;

import java.text.MessageFormat;

/**
 * Rows of the stored sales (venban); riferimento links a row to the row it belongs to, local_vrid keeps the sale a refunded row comes from.
 */
public interface VenbanRowTable extends BaseColumns {
    String TABLE_NAME = "tb_venbanrow";

    String CL_ID_VENBAN = "id_venban";
    String CL_TIPO = "tipo";
    String CL_ID_PRODOTTO = "id_prodotto";
    String CL_ID_IVA = "id_iva";
    String CL_ID_COLORE = "id_colore";
    String CL_REPARTO = "reparto";
    String CL_ID_LISTINO = "id_listino";
    String CL_ID_CASSIERE = "id_cassiere";
    String CL_FRAZIONE_MIX = "frazione_mix";
    String CL_BARCODE = "barcode";
    String CL_DATAINS = "datains";
    String CL_DATAVAR = "datavar";
    String CL_SCONTO = "sconto";
    String CL_QTY = "qty";
    String CL_PREZZO = "prezzo";
    String CL_PREZZO_SCONTATO = "prezzo_scontato";
    String CL_TOTALE = "totale";
    String CL_DESC_PRODOTTO = "desc_prodotto";
    String CL_DESC_PRODOTTO_ECR = "desc_prodotto_ecr";
    String CL_RIFERIMENTO = "riferimento";
    String CL_STAMPATO = "stampato";
    String CL_TARA = "tara";
    String CL_REMOTE_VRID = "remote_vrid";
    String CL_REMOTE_VID = "remote_vid";
    String CL_MATRICOLA_RESO = "matricola_reso";
    String CL_ZCLOSURE_RESO = "zclosure_reso";
    String CL_DATE_RESO = "date_reso";
    String CL_NUMERO_RESO = "numero_reso";
    String CL_REFUNDED = "refunded";
    String CL_LOCAL_VRID = "local_vrid";
    String CL_ID_SEZIONE_MENU = "id_sezione_menu";
    String CL_EXTRA_MENU = "extra_menu";
    String CL_ID_CAMERIERE = "id_cameriere";

    String[] COLUMNS = {
            _ID,
            CL_ID_VENBAN,
            CL_TIPO,
            CL_ID_PRODOTTO,
            CL_ID_IVA,
            CL_ID_COLORE,
            CL_REPARTO,
            CL_ID_LISTINO,
            CL_ID_CASSIERE,
            CL_FRAZIONE_MIX,
            CL_BARCODE,
            CL_DATAINS,
            CL_DATAVAR,
            CL_SCONTO,
            CL_QTY,
            CL_PREZZO,
            CL_PREZZO_SCONTATO,
            CL_TOTALE,
            CL_DESC_PRODOTTO,
            CL_DESC_PRODOTTO_ECR,
            CL_RIFERIMENTO,
            CL_STAMPATO,
            CL_TARA,
            CL_REMOTE_VRID,
            CL_REMOTE_VID,
            CL_MATRICOLA_RESO,
            CL_ZCLOSURE_RESO,
            CL_DATE_RESO,
            CL_NUMERO_RESO,
            CL_REFUNDED,
            CL_LOCAL_VRID,
            CL_ID_SEZIONE_MENU,
            CL_EXTRA_MENU,
            CL_ID_CAMERIERE
    };

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} (" +
                        "{1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} INTEGER NOT NULL," +
                        "{3} TEXT NOT NULL," +
                        "{4} INTEGER NOT NULL DEFAULT 0," +
                        "{5} INTEGER NOT NULL DEFAULT 0," +
                        "{6} INTEGER NOT NULL DEFAULT 0," +
                        "{7} INTEGER NOT NULL DEFAULT 0," +
                        "{8} INTEGER NOT NULL DEFAULT 0," +
                        "{9} INTEGER NOT NULL DEFAULT 0," +
                        "{10} TEXT NOT NULL DEFAULT \"\"," +
                        "{11} TEXT NOT NULL DEFAULT \"\"," +
                        "{12} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                        "{13} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                        "{14} DOUBLE NOT NULL DEFAULT 0," +
                        "{15} DOUBLE NOT NULL DEFAULT 0," +
                        "{16} DOUBLE NOT NULL DEFAULT 0," +
                        "{17} DOUBLE NOT NULL DEFAULT 0," +
                        "{18} DOUBLE NOT NULL DEFAULT 0," +
                        "{19} TEXT NOT NULL DEFAULT \"\"," +
                        "{20} TEXT NOT NULL DEFAULT \"\"," +
                        "{21} INTEGER," +
                        "{22} INTEGER NOT NULL DEFAULT 0," +
                        "{23} DOUBLE NOT NULL DEFAULT 0," +
                        "{24} INTEGER NOT NULL DEFAULT 0," +
                        "{25} INTEGER NOT NULL DEFAULT 0," +
                        "{26} TEXT NOT NULL DEFAULT \"\"," +
                        "{27} INTEGER NOT NULL DEFAULT 0," +
                        "{28} TEXT NOT NULL DEFAULT \"\"," +
                        "{29} INTEGER NOT NULL DEFAULT 0," +
                        "{30} INTEGER NOT NULL DEFAULT 0," +
                        "{31} INTEGER NOT NULL DEFAULT 0," +
                        "{32} INTEGER NOT NULL DEFAULT 0," +
                        "{33} INTEGER NOT NULL DEFAULT 0," +
                        "{34} INTEGER NOT NULL DEFAULT 0" +
                        ");",
                TABLE_NAME,
                _ID,
                CL_ID_VENBAN,
                CL_TIPO,
                CL_ID_PRODOTTO,
                CL_ID_IVA,
                CL_ID_COLORE,
                CL_REPARTO,
                CL_ID_LISTINO,
                CL_ID_CASSIERE,
                CL_FRAZIONE_MIX,
                CL_BARCODE,
                CL_DATAINS,
                CL_DATAVAR,
                CL_SCONTO,
                CL_QTY,
                CL_PREZZO,
                CL_PREZZO_SCONTATO,
                CL_TOTALE,
                CL_DESC_PRODOTTO,
                CL_DESC_PRODOTTO_ECR,
                CL_RIFERIMENTO,
                CL_STAMPATO,
                CL_TARA,
                CL_REMOTE_VRID,
                CL_REMOTE_VID,
                CL_MATRICOLA_RESO,
                CL_ZCLOSURE_RESO,
                CL_DATE_RESO,
                CL_NUMERO_RESO,
                CL_REFUNDED,
                CL_LOCAL_VRID,
                CL_ID_SEZIONE_MENU,
                CL_EXTRA_MENU,
                CL_ID_CAMERIERE);
    }

    /**
     * Fills the table rebuilt by the 2031 upgrade from the renamed copy tmp_tb_venbanrow.
     */
    static String updateTableScript() {
        String columns = TextUtils.join(",", new String[]{_ID, CL_ID_VENBAN, CL_TIPO, CL_ID_PRODOTTO, CL_ID_IVA, CL_ID_COLORE, CL_REPARTO, CL_ID_LISTINO, CL_ID_CASSIERE, CL_FRAZIONE_MIX, CL_BARCODE, CL_DATAINS, CL_DATAVAR, CL_SCONTO, CL_QTY, CL_PREZZO, CL_PREZZO_SCONTATO, CL_TOTALE, CL_DESC_PRODOTTO, CL_DESC_PRODOTTO_ECR, CL_RIFERIMENTO, CL_STAMPATO, CL_TARA, CL_REMOTE_VRID, CL_REMOTE_VID, CL_MATRICOLA_RESO, CL_ZCLOSURE_RESO, CL_DATE_RESO, CL_NUMERO_RESO, CL_REFUNDED, CL_LOCAL_VRID, CL_ID_SEZIONE_MENU, CL_EXTRA_MENU, CL_ID_CAMERIERE});
        return "INSERT INTO " + TABLE_NAME + "(" + columns + ") SELECT " + columns + " FROM tmp_" + TABLE_NAME;
    }

    static StringBuilder select() {
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * Values of a row to insert or update; the id is left to the table.
     */
    static ContentValues cv(VenbanRow m) {
        ContentValues cv = new ContentValues();
        cv.put(CL_ID_VENBAN, m.getIdVenban());
        cv.put(CL_TIPO, m.getTipo());
        cv.put(CL_ID_PRODOTTO, m.getIdProdotto());
        cv.put(CL_ID_IVA, m.getIdIva());
        cv.put(CL_ID_COLORE, m.getIdColore());
        cv.put(CL_REPARTO, m.getReparto());
        cv.put(CL_ID_LISTINO, m.getIdListino());
        cv.put(CL_ID_CASSIERE, m.getIdCassiere());
        cv.put(CL_FRAZIONE_MIX, m.getFrazioneMix());
        cv.put(CL_BARCODE, m.getBarcode());
        cv.put(CL_DATAINS, m.getDataIns());
        cv.put(CL_DATAVAR, m.getDataVar());
        cv.put(CL_SCONTO, m.getSconto());
        cv.put(CL_QTY, m.getQty());
        cv.put(CL_PREZZO, m.getPrezzo());
        cv.put(CL_PREZZO_SCONTATO, m.getPrezzoScontato());
        cv.put(CL_TOTALE, m.getTotale());
        cv.put(CL_DESC_PRODOTTO, m.getDescrizioneProdotto());
        cv.put(CL_DESC_PRODOTTO_ECR, m.getDescrizioneProdottoEcr());
        cv.put(CL_RIFERIMENTO, m.getRiferimento());
        cv.put(CL_STAMPATO, m.getStampato() ? 1 : 0);
        cv.put(CL_TARA, m.getTara());
        cv.put(CL_REMOTE_VRID, m.getRemoteVenbanRowId());
        cv.put(CL_REMOTE_VID, m.getRemoteVenbanId());
        cv.put(CL_MATRICOLA_RESO, m.getMatricolaReso());
        cv.put(CL_ZCLOSURE_RESO, m.getzClosureReso());
        cv.put(CL_DATE_RESO, m.getDateReso());
        cv.put(CL_NUMERO_RESO, m.getNumeroReso());
        cv.put(CL_REFUNDED, m.getRefunded());
        cv.put(CL_LOCAL_VRID, m.getRefundedVid());
        cv.put(CL_ID_SEZIONE_MENU, m.getIdSezioneMenu());
        cv.put(CL_EXTRA_MENU, m.isExtraMenu() ? 1 : 0);
        cv.put(CL_ID_CAMERIERE, m.getIdCameriere());
        return cv;
    }

    static VenbanRow cursor(Cursor c) {
        return new VenbanRow(
                c.getLong(c.getColumnIndexOrThrow(_ID)),
                c.getLong(c.getColumnIndexOrThrow(CL_ID_VENBAN)),
                c.getString(c.getColumnIndexOrThrow(CL_TIPO)),
                c.getLong(c.getColumnIndexOrThrow(CL_ID_PRODOTTO)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_IVA)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_COLORE)),
                c.getInt(c.getColumnIndexOrThrow(CL_REPARTO)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_LISTINO)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_CASSIERE)),
                c.getString(c.getColumnIndexOrThrow(CL_FRAZIONE_MIX)),
                c.getString(c.getColumnIndexOrThrow(CL_BARCODE)),
                c.getString(c.getColumnIndexOrThrow(CL_DATAINS)),
                c.getString(c.getColumnIndexOrThrow(CL_DATAVAR)),
                c.getDouble(c.getColumnIndexOrThrow(CL_SCONTO)),
                c.getDouble(c.getColumnIndexOrThrow(CL_QTY)),
                c.getDouble(c.getColumnIndexOrThrow(CL_PREZZO)),
                c.getDouble(c.getColumnIndexOrThrow(CL_PREZZO_SCONTATO)),
                c.getDouble(c.getColumnIndexOrThrow(CL_TOTALE)),
                c.getString(c.getColumnIndexOrThrow(CL_DESC_PRODOTTO)),
                c.getString(c.getColumnIndexOrThrow(CL_DESC_PRODOTTO_ECR)),
                c.getLong(c.getColumnIndexOrThrow(CL_RIFERIMENTO)),
                c.getInt(c.getColumnIndexOrThrow(CL_STAMPATO)),
                c.getDouble(c.getColumnIndexOrThrow(CL_TARA)),
                c.getLong(c.getColumnIndexOrThrow(CL_REMOTE_VRID)),
                c.getLong(c.getColumnIndexOrThrow(CL_REMOTE_VID)),
                c.getString(c.getColumnIndexOrThrow(CL_MATRICOLA_RESO)),
                c.getInt(c.getColumnIndexOrThrow(CL_ZCLOSURE_RESO)),
                c.getString(c.getColumnIndexOrThrow(CL_DATE_RESO)),
                c.getInt(c.getColumnIndexOrThrow(CL_NUMERO_RESO)),
                c.getInt(c.getColumnIndexOrThrow(CL_REFUNDED)),
                c.getLong(c.getColumnIndexOrThrow(CL_LOCAL_VRID)),
                c.getLong(c.getColumnIndexOrThrow(CL_ID_SEZIONE_MENU)),
                c.getInt(c.getColumnIndexOrThrow(CL_EXTRA_MENU)) == 1,
                c.getInt(c.getColumnIndexOrThrow(CL_ID_CAMERIERE))
        );
    }

    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDVB001 ON " + TABLE_NAME + "(" + CL_ID_VENBAN + ");",
                "CREATE INDEX INDVB002 ON " + TABLE_NAME + "(" + CL_RIFERIMENTO + ");",
                "CREATE INDEX INDVB003 ON " + TABLE_NAME + "(" + CL_ID_PRODOTTO + ");",
                "CREATE INDEX INDVB004 ON " + TABLE_NAME + "(" + CL_TIPO + ");"
        };
    }
}
