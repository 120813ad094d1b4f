package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import it.brasabex.mobipos.models.MovimentoRisto;

import java.text.MessageFormat;

/**
 * Rows of the open tables' orders (restaurant), one per dish, variant or comment; riferimento links a row to the row it belongs to.
 */
interface MovimentiRistoTable extends BaseColumns {
    String TABLE_NAME = "tb_movimenti_risto";

    String CL_ID_PRODOTTO = "id_prodotto";
    String CL_ID_IVA = "id_iva";
    String CL_ID_COLORE = "id_colore";
    String CL_ID_LISTINO = "id_listino";
    String CL_ID_CASSIERE = "id_cassiere";
    String CL_STAMPATO = "stampato";
    String CL_RIFERIMENTO = "riferimento";
    String CL_IN_CONTO = "inconto";
    String CL_ID_TAVOLO = "id_tavolo";
    String CL_ID_SALA = "id_sala";
    String CL_TIPO = "tipo";
    String CL_DESC_PRODOTTO = "desc_prodotto";
    String CL_DESC_PRODOTTO_ECR = "desc_prodotto_ecr";
    String CL_DESCRIZIONE_COMANDA = "descrizione_comanda";
    String CL_FRAZIONE_MIX = "frazione_mix";
    String CL_BARCODE = "barcode";
    String CL_SCONTO = "sconto";
    String CL_QTY = "qty";
    String CL_PREZZO = "prezzo";
    String CL_PREZZO_SCONTATO = "prezzo_scontato";
    String CL_TOTALE = "totale";
    String CL_DATAINS = "datains";
    String CL_DATAVAR = "datavar";
    String CL_FIDELITY = "fidelity";
    String CL_N_CONTO = "n_conto";
    String CL_N_TURNO = "n_turno";
    String CL_TRASMESSO = "trasmesso";
    String CL_TARA = "tara";
    String CL_REMOTE_VRID = "remote_vrid";
    String CL_REMOTE_VID = "remote_vid";
    String CL_MATRICOLA_RESO = "matricola_reso";
    String CL_ZCLOSURE_RESO = "zclosure_reso";
    String CL_DATE_RESO = "date_reso";
    String CL_NUMERO_RESO = "numero_reso";
    String CL_REFUNDED = "refunded";
    String CL_ID_SEZIONE_MENU = "id_sezione_menu";
    String CL_EXTRA_MENU = "extra_menu";
    String CL_LOCKED = "locked";
    String CL_ID_CAMERIERE = "id_cameriere";

    String[] COLUMNS = {
            _ID,
            CL_ID_PRODOTTO,
            CL_ID_IVA,
            CL_ID_COLORE,
            CL_ID_LISTINO,
            CL_ID_CASSIERE,
            CL_STAMPATO,
            CL_RIFERIMENTO,
            CL_IN_CONTO,
            CL_ID_TAVOLO,
            CL_ID_SALA,
            CL_TIPO,
            CL_DESC_PRODOTTO,
            CL_DESC_PRODOTTO_ECR,
            CL_DESCRIZIONE_COMANDA,
            CL_FRAZIONE_MIX,
            CL_BARCODE,
            CL_SCONTO,
            CL_QTY,
            CL_PREZZO,
            CL_PREZZO_SCONTATO,
            CL_TOTALE,
            CL_DATAINS,
            CL_DATAVAR,
            CL_FIDELITY,
            CL_N_CONTO,
            CL_N_TURNO,
            CL_TRASMESSO,
            CL_TARA,
            CL_REMOTE_VRID,
            CL_REMOTE_VID,
            CL_MATRICOLA_RESO,
            CL_ZCLOSURE_RESO,
            CL_DATE_RESO,
            CL_NUMERO_RESO,
            CL_REFUNDED,
            CL_ID_SEZIONE_MENU,
            CL_EXTRA_MENU,
            CL_LOCKED,
            CL_ID_CAMERIERE
    };

    /**
     * The keys of MovimentoRisto.toJsonObject, in the order of COLUMNS (locked is not sent).
     */
    String[] JSON_KEYS = {"Id", "IdProdotto", "IdIva", "IdColore", "IdListino", "IdCassiere", "Stampato", "Riferimento", "InConto", "IdTavolo", "IdSala",
            "Tipo", "DescrizioneProdotto", "DescrizioneProdottoEcr", "DescComanda", "Taglia", "Barcode", "Sconto", "Qty", "Prezzo", "PrezzoScontato", "Totale",
            "DataIns", "DataVar", "Fidelity", "NConto", "NTurno", "Trasmesso", "Tara", "RemoveVRID", "RemoveVID", "MatricolaReso", "ZClouse", "DataRes",
            "NumeroReso", "Refund", "IdSezione", "ExtraMenu", "Locked", "IdCameriere"};

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} (" +
                        "{1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} INTEGER NOT NULL DEFAULT 0," +
                        "{3} INTEGER NOT NULL DEFAULT 0," +
                        "{4} INTEGER NOT NULL DEFAULT 0," +
                        "{5} INTEGER NOT NULL DEFAULT 0," +
                        "{6} INTEGER NOT NULL DEFAULT 0," +
                        "{7} INTEGER NOT NULL DEFAULT 0," +
                        "{8} INTEGER," +
                        "{9} INTEGER NOT NULL DEFAULT 0," +
                        "{10} INTEGER NOT NULL DEFAULT 0," +
                        "{11} INTEGER NOT NULL DEFAULT 0," +
                        "{12} TEXT NOT NULL," +
                        "{13} TEXT NOT NULL DEFAULT \"\"," +
                        "{14} TEXT NOT NULL DEFAULT \"\"," +
                        "{15} TEXT NOT NULL DEFAULT \"\"," +
                        "{16} TEXT NOT NULL DEFAULT \"\"," +
                        "{17} TEXT NOT NULL DEFAULT \"\"," +
                        "{18} DOUBLE NOT NULL DEFAULT 0," +
                        "{19} DOUBLE NOT NULL DEFAULT 0," +
                        "{20} DOUBLE NOT NULL DEFAULT 0," +
                        "{21} DOUBLE NOT NULL DEFAULT 0," +
                        "{22} DOUBLE NOT NULL DEFAULT 0," +
                        "{23} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                        "{24} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                        "{25} TEXT NOT NULL DEFAULT \"\"," +
                        "{26} INTEGER NOT NULL DEFAULT 0," +
                        "{27} INTEGER NOT NULL DEFAULT 0," +
                        "{28} INTEGER NOT NULL DEFAULT 0," +
                        "{29} DOUBLE NOT NULL DEFAULT 0," +
                        "{30} INTEGER NOT NULL DEFAULT 0," +
                        "{31} INTEGER NOT NULL DEFAULT 0," +
                        "{32} TEXT NOT NULL DEFAULT \"\"," +
                        "{33} INTEGER NOT NULL DEFAULT 0," +
                        "{34} TEXT NOT NULL DEFAULT \"\"," +
                        "{35} INTEGER NOT NULL DEFAULT 0," +
                        "{36} INTEGER NOT NULL DEFAULT 0," +
                        "{37} INTEGER NOT NULL DEFAULT 0," +
                        "{38} INTEGER NOT NULL DEFAULT 0," +
                        "{39} INTEGER NOT NULL DEFAULT 0," +
                        "{40} INTEGER NOT NULL DEFAULT 0" +
                        ");",
                TABLE_NAME,
                _ID,
                CL_ID_PRODOTTO,
                CL_ID_IVA,
                CL_ID_COLORE,
                CL_ID_LISTINO,
                CL_ID_CASSIERE,
                CL_STAMPATO,
                CL_RIFERIMENTO,
                CL_IN_CONTO,
                CL_ID_TAVOLO,
                CL_ID_SALA,
                CL_TIPO,
                CL_DESC_PRODOTTO,
                CL_DESC_PRODOTTO_ECR,
                CL_DESCRIZIONE_COMANDA,
                CL_FRAZIONE_MIX,
                CL_BARCODE,
                CL_SCONTO,
                CL_QTY,
                CL_PREZZO,
                CL_PREZZO_SCONTATO,
                CL_TOTALE,
                CL_DATAINS,
                CL_DATAVAR,
                CL_FIDELITY,
                CL_N_CONTO,
                CL_N_TURNO,
                CL_TRASMESSO,
                CL_TARA,
                CL_REMOTE_VRID,
                CL_REMOTE_VID,
                CL_MATRICOLA_RESO,
                CL_ZCLOSURE_RESO,
                CL_DATE_RESO,
                CL_NUMERO_RESO,
                CL_REFUNDED,
                CL_ID_SEZIONE_MENU,
                CL_EXTRA_MENU,
                CL_LOCKED,
                CL_ID_CAMERIERE);
    }

    /**
     * Fills the table rebuilt by the 2031 upgrade from the renamed copy tmp_tb_movimenti_risto.
     */
    static String updateTableScript() {
        String columns = TextUtils.join(",", new String[]{_ID, CL_ID_PRODOTTO, CL_ID_IVA, CL_ID_COLORE, CL_ID_LISTINO, CL_ID_CASSIERE, CL_STAMPATO, CL_RIFERIMENTO, CL_IN_CONTO, CL_ID_TAVOLO, CL_ID_SALA, CL_TIPO, CL_DESC_PRODOTTO, CL_DESC_PRODOTTO_ECR, CL_FRAZIONE_MIX, CL_BARCODE, CL_SCONTO, CL_QTY, CL_PREZZO, CL_PREZZO_SCONTATO, CL_TOTALE, CL_DATAINS, CL_DATAVAR, CL_FIDELITY, CL_N_CONTO, CL_N_TURNO, CL_TRASMESSO, CL_TARA, CL_REMOTE_VRID, CL_REMOTE_VID, CL_MATRICOLA_RESO, CL_ZCLOSURE_RESO, CL_DATE_RESO, CL_NUMERO_RESO, CL_REFUNDED, CL_ID_SEZIONE_MENU, CL_EXTRA_MENU, CL_LOCKED, CL_ID_CAMERIERE});
        return "INSERT INTO " + TABLE_NAME + "(" + columns + ") SELECT " + columns + " FROM tmp_" + TABLE_NAME;
    }

    static StringBuilder select() {
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * Values of a row to insert or update; the id is left to the table.
     */
    static ContentValues cv(MovimentoRisto m) {
        ContentValues cv = new ContentValues();
        cv.put(CL_ID_PRODOTTO, m.getIdProdotto());
        cv.put(CL_ID_IVA, m.getIdIva());
        cv.put(CL_ID_COLORE, m.getIdColore());
        cv.put(CL_ID_LISTINO, m.getIdListino());
        cv.put(CL_ID_CASSIERE, m.getIdCassiere());
        cv.put(CL_STAMPATO, m.getStampato() ? 1 : 0);
        cv.put(CL_RIFERIMENTO, m.getRiferimento());
        cv.put(CL_IN_CONTO, m.getInConto());
        cv.put(CL_ID_TAVOLO, m.getIdTavolo());
        cv.put(CL_ID_SALA, m.getIdSala());
        cv.put(CL_TIPO, m.getTipo());
        cv.put(CL_DESC_PRODOTTO, m.getDescrizioneProdotto());
        cv.put(CL_DESC_PRODOTTO_ECR, m.getDescrizioneProdottoEcr());
        cv.put(CL_DESCRIZIONE_COMANDA, m.getDescComanda());
        cv.put(CL_FRAZIONE_MIX, m.getFrazioneMix());
        cv.put(CL_BARCODE, m.getBarcode());
        cv.put(CL_SCONTO, m.getSconto());
        cv.put(CL_QTY, m.getQty());
        cv.put(CL_PREZZO, m.getPrezzo());
        cv.put(CL_PREZZO_SCONTATO, m.getPrezzoScontato());
        cv.put(CL_TOTALE, m.getTotale());
        cv.put(CL_DATAINS, m.getDataIns());
        cv.put(CL_DATAVAR, m.getDataVar());
        cv.put(CL_FIDELITY, m.getFidelity());
        cv.put(CL_N_CONTO, m.getnConto());
        cv.put(CL_N_TURNO, m.getnTurno());
        cv.put(CL_TRASMESSO, m.getTrasmesso() ? 1 : 0);
        cv.put(CL_TARA, m.getTara());
        cv.put(CL_REMOTE_VRID, m.getRemoteVenbanRowId());
        cv.put(CL_REMOTE_VID, m.getRemoteVenbanId());
        cv.put(CL_MATRICOLA_RESO, m.getMatricolaReso());
        cv.put(CL_ZCLOSURE_RESO, m.getzClosureReso());
        cv.put(CL_DATE_RESO, m.getDateReso());
        cv.put(CL_NUMERO_RESO, m.getNumeroReso());
        cv.put(CL_REFUNDED, m.getRefundedVid());
        cv.put(CL_ID_SEZIONE_MENU, m.getIdSezioneMenu());
        cv.put(CL_EXTRA_MENU, m.isExtraMenu() ? 1 : 0);
        cv.put(CL_ID_CAMERIERE, m.getIdCameriere());
        return cv;
    }

    static MovimentoRisto cursor(Cursor c) {
        return new MovimentoRisto(
                c.getLong(c.getColumnIndexOrThrow(_ID)),
                c.getLong(c.getColumnIndexOrThrow(CL_ID_PRODOTTO)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_IVA)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_COLORE)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_LISTINO)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_CASSIERE)),
                c.getInt(c.getColumnIndexOrThrow(CL_STAMPATO)),
                c.getLong(c.getColumnIndexOrThrow(CL_RIFERIMENTO)),
                c.getInt(c.getColumnIndexOrThrow(CL_IN_CONTO)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_TAVOLO)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_SALA)),
                c.getString(c.getColumnIndexOrThrow(CL_TIPO)),
                c.getString(c.getColumnIndexOrThrow(CL_DESC_PRODOTTO)),
                c.getString(c.getColumnIndexOrThrow(CL_DESC_PRODOTTO_ECR)),
                c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE_COMANDA)),
                c.getString(c.getColumnIndexOrThrow(CL_FRAZIONE_MIX)),
                c.getString(c.getColumnIndexOrThrow(CL_BARCODE)),
                c.getDouble(c.getColumnIndexOrThrow(CL_SCONTO)),
                c.getDouble(c.getColumnIndexOrThrow(CL_QTY)),
                c.getDouble(c.getColumnIndexOrThrow(CL_PREZZO)),
                c.getDouble(c.getColumnIndexOrThrow(CL_PREZZO_SCONTATO)),
                c.getDouble(c.getColumnIndexOrThrow(CL_TOTALE)),
                c.getString(c.getColumnIndexOrThrow(CL_DATAINS)),
                c.getString(c.getColumnIndexOrThrow(CL_DATAVAR)),
                c.getString(c.getColumnIndexOrThrow(CL_FIDELITY)),
                c.getInt(c.getColumnIndexOrThrow(CL_N_CONTO)),
                c.getInt(c.getColumnIndexOrThrow(CL_N_TURNO)),
                c.getInt(c.getColumnIndexOrThrow(CL_TRASMESSO)),
                c.getDouble(c.getColumnIndexOrThrow(CL_TARA)),
                c.getLong(c.getColumnIndexOrThrow(CL_REMOTE_VRID)),
                c.getLong(c.getColumnIndexOrThrow(CL_REMOTE_VID)),
                c.getString(c.getColumnIndexOrThrow(CL_MATRICOLA_RESO)),
                c.getInt(c.getColumnIndexOrThrow(CL_ZCLOSURE_RESO)),
                c.getString(c.getColumnIndexOrThrow(CL_DATE_RESO)),
                c.getInt(c.getColumnIndexOrThrow(CL_NUMERO_RESO)),
                c.getLong(c.getColumnIndexOrThrow(CL_REFUNDED)),
                c.getLong(c.getColumnIndexOrThrow(CL_ID_SEZIONE_MENU)),
                c.getInt(c.getColumnIndexOrThrow(CL_EXTRA_MENU)) == 1,
                c.getInt(c.getColumnIndexOrThrow(CL_ID_CAMERIERE))
        );
    }

    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDMR001 ON " + TABLE_NAME + "(" + CL_ID_TAVOLO + "," + CL_ID_SALA + "," + CL_N_CONTO + ");",
                "CREATE INDEX INDMR002 ON " + TABLE_NAME + "(" + CL_RIFERIMENTO + ");",
                "CREATE INDEX INDMR003 ON " + TABLE_NAME + "(" + CL_ID_PRODOTTO + ");",
                "CREATE INDEX INDMR004 ON " + TABLE_NAME + "(" + CL_TRASMESSO + ");"
        };
    }
}
