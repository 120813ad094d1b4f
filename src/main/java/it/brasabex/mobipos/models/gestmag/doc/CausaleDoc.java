/*
 * Describes a document reason with its numbering counter and series, print text, and flags for
 * VAT-inclusive amounts, series printing, due dates and counter updates. It also holds the
 * counterpart movement type, the document type, a linked warehouse reason and the PDF report
 * layout. Instances come from server JSON through parseArray or the JSON constructor, or from a
 * short constructor with defaults, and every path ends in the full constructor. The nested enums
 * translate between server descriptions, numeric codes and localized labels.
 */
package it.brasabex.mobipos.models.gestmag.doc;

import android.content.Context;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.gestmag.magazzino.CausaleMagazzino;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CausaleDoc implements Serializable {
    private final int id;
    private final int contatore;
    private final String descrizione;
    private final String serie;
    private final String descStampa;
    private final boolean importiIvati;
    private final boolean stampaSerie;
    private final boolean generaScadeza;
    private final TipoMovimento tipoMov;
    private final TipoDocumento tipoDoc;
    private final boolean aggiornaContatore;
    private CausaleMagazzino causaleMagazzino;
    /**
     * Kept as an enum rather than the raw code, so an unknown code fails when set (constructor or
     * setReportPdf) instead of when read.
     */
    private ReportPdfType reportPdf;

    public CausaleDoc(int id, int contatore, String descrizione, String serie, String descStampa, boolean importiIvati, boolean stampaSerie, boolean generaScadeza, boolean aggiornaContatore, int reportPdf, TipoMovimento tipoMov, TipoDocumento tipoDoc, CausaleMagazzino causaleMagazzino) {
        this.id = id;
        this.contatore = contatore;
        this.descrizione = descrizione;
        this.serie = serie;
        this.descStampa = descStampa;
        this.importiIvati = importiIvati;
        this.stampaSerie = stampaSerie;
        this.generaScadeza = generaScadeza;
        this.tipoMov = tipoMov;
        this.tipoDoc = tipoDoc;
        this.aggiornaContatore = aggiornaContatore;
        this.causaleMagazzino = causaleMagazzino;

        // fromValue throws IllegalArgumentException for any code outside 0 to 5, so a bad report
        // code aborts construction.
        this.reportPdf = ReportPdfType.fromValue(reportPdf);
    }

    /**
     * Missing required keys throw JSONException. The four flags are optional: an absent flag
     * counts as false, and a present flag is true only for the integer 1, so 0 or 2 give false. A
     * report_pdf of 6 throws IllegalArgumentException. Unknown tipo_clifor or tipo text does not
     * fail and falls back to CLIENTE and DDT.
     */
    public CausaleDoc(JSONObject json) throws JSONException {
        this(json.getInt("id"),
                json.getInt("contatore"),
                json.getString("descrizione"),
                json.getString("serie"),
                json.getString("descrizione_stampa_causale"),
                json.has("importi_ivati") && json.getInt("importi_ivati") == 1,
                json.has("stampa_serie") && json.getInt("stampa_serie") == 1,
                json.has("genera_scadenze") && json.getInt("genera_scadenze") == 1,
                json.has("aggiorna_contatore") && json.getInt("aggiorna_contatore") == 1,
                json.getInt("report_pdf"),
                TipoMovimento.getByDesc(json.getString("tipo_clifor")),
                TipoDocumento.getByDesc(json.getString("tipo")),
                new CausaleMagazzino(json.getInt("idCausaleMagazzino"), json.getString("descrizioneCausaleMagazzino"), 0));
    }

    /**
     * Defaults are id and counter 0, empty series and print text, series printing on and the other
     * flags off. Report code 0 maps to NESSUNO, so printWithPrezzi returns false.
     */
    public CausaleDoc(String desc, TipoMovimento tipoMov, TipoDocumento tipoDoc, CausaleMagazzino causaleMagazzino) {
        this(0,
                0,
                desc,
                "",
                "",
                false,
                true,
                false,
                false,
                0,
                tipoMov,
                tipoDoc,
                causaleMagazzino);
    }

    public int getId() {
        return id;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public int getContatore() {
        return contatore;
    }

    public String getSerie() {
        return serie;
    }

    public String getDescStampa() {
        return descStampa;
    }

    public boolean isImportiIvati() {
        return importiIvati;
    }

    public boolean isStampaSerie() {
        return stampaSerie;
    }

    public boolean isGeneraScadeza() {
        return generaScadeza;
    }

    public boolean isAggiornaContatore() {
        return aggiornaContatore;
    }

    /**
     * Builds one CausaleDoc per element in array order. The first element that is not an object or
     * fails the JSON constructor ends parsing with that exception, and no partial list is
     * returned.
     */
    public static ArrayList<CausaleDoc> parseArray(JSONArray arrayData) throws JSONException {
        ArrayList<CausaleDoc> arrayCausali = new ArrayList<>();

        for (int i = 0; i < arrayData.length(); i++) {
            arrayCausali.add(new CausaleDoc(arrayData.getJSONObject(i)));
        }

        return arrayCausali;
    }

    public TipoDocumento getTipoDoc() {
        return tipoDoc;
    }

    public TipoMovimento getTipoMov() {
        return tipoMov;
    }

    public CausaleMagazzino getCausaleMagazzino() {
        return causaleMagazzino;
    }

    public void setCausaleMagazzino(CausaleMagazzino causaleMagazzino) {
        this.causaleMagazzino = causaleMagazzino;
    }

    /**
     * True only for code 4; the plain 80 mm layout (code 5) and the regular DDT (code 1) give
     * false.
     */
    public boolean printWithPrezzi() {
        return reportPdf.equals(ReportPdfType.DDT_80MM_VALORIZZATO);
    }

    public void setReportPdf(int reportPdf) {
        this.reportPdf = ReportPdfType.fromValue(reportPdf);
    }

    public enum ReportPdfType {
        NESSUNO(0, "Nessuno"),
        DDT(1, "D.D.T."),
        ALTRO(2, "Altro (Fattura, Nota Credito, ecc..)"),
        FATTURA_ACCOMPAGNATORIA(3, "Fattura Accompagnatoria"),
        DDT_80MM_VALORIZZATO(4, "D.D.T. (80 mm valorizzato)"),
        DDT_80MM(5, "D.D.T. (80 mm)");

        private final int value;
        private final String descrizione;

        ReportPdfType(int value, String descrizione) {
            this.value = value;
            this.descrizione = descrizione;
        }

        public int getValue() {
            return value;
        }

        public String getDescrizione() {
            return descrizione;
        }

        /**
         * Linear scan over values(); for example, 3 returns FATTURA_ACCOMPAGNATORIA and 6 throws.
         */
        public static ReportPdfType fromValue(int value) {
            for (ReportPdfType type : ReportPdfType.values()) {
                if (type.value == value) {
                    return type;
                }
            }

            throw new IllegalArgumentException("Valore non valido: " + value);
        }
    }

    /**
     * val is each type's numeric code. ALL (-1) serves as a filter choice, and getByDesc never
     * returns it.
     */
    public enum TipoDocumento implements Serializable {
        ALL(-1),
        ORDINE(0),
        FATTURA(1),
        DDT(2),
        PREVENTIVO(3),
        IMPEGNO(4),
        DOC_GENERICO(5),
        FAT_FRANCHISING(6),
        DDT_FAT(7), //DDT DA FATTURARE
        FAT_ACCOMPAGNATORIA(8),
        FAT_DIFFERITA(9),
        NOTA_CREDITO(10),
        PRO_FORMA(11),
        ORDINE_TABACCHI(12),
        FAT_RIEP(13);//FATTURA

        private final int val;

        TipoDocumento(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }

        /**
         * Only ALL, DDT_FAT and DDT use translated string resources. Every other constant shows
         * its enum name, such as NOTA_CREDITO.
         */
        public String getDesc(Context context) {
            switch (this) {
                case ALL:
                    return context.getString(R.string.all);
                case DDT_FAT:
                    return context.getString(R.string.ddtDaFatt);
                case DDT:
                    return context.getString(R.string.ddt);
                default:
                    return this.toString();
            }
        }

        /**
         * The result runs parallel to the input, so the label at index i belongs to array[i], and
         * a selected index maps back through the matching types array.
         */
        private static String[] getArraySting(TipoDocumento[] array, Context context) {
            String[] filterDoc = new String[array.length];

            for (int i = 0; i < array.length; i++) {
                filterDoc[i] = array[i].getDesc(context);
            }

            return filterDoc;
        }

        public static String[] getActiveFilterStrings(Context context) {
            return getArraySting(getActiveFilterTypes(), context);
        }

        public static String[] getActiveStrings(Context context) {
            return getArraySting(getActiveTypes(), context);
        }

        /**
         * Returns a fresh array on each call with ALL first, and getActiveFilterStrings keeps this
         * order, so label index 0 means ALL.
         */
        public static TipoDocumento[] getActiveFilterTypes() {
            return new TipoDocumento[]{ALL, DDT, DDT_FAT};
        }

        public static TipoDocumento[] getActiveTypes() {
            return new TipoDocumento[]{DDT, DDT_FAT};
        }

        /**
         * Matches the exact server descriptions, case-sensitive. Any other text, including one
         * that differs only in case, yields DDT.
         */
        public static TipoDocumento getByDesc(String desc) {
            switch (desc) {
                case "Ordine":
                    return ORDINE;
                case "Fattura":
                    return FATTURA;
                case "D.D.T.":
                    return DDT;
                case "Preventivo":
                    return PREVENTIVO;
                case "Impegno":
                    return IMPEGNO;
                case "Documento Generico":
                    return DOC_GENERICO;
                case "Fattura Franchisor":
                    return FAT_FRANCHISING;
                case "D.D.T. da fatturare":
                    return DDT_FAT;
                case "Fattura Accompagnatoria":
                    return FAT_ACCOMPAGNATORIA;
                case "Fattura Differita":
                    return FAT_DIFFERITA;
                case "Nota Credito":
                    return NOTA_CREDITO;
                case "Pro Forma":
                    return PRO_FORMA;
                case "Ordine tabacchi":
                    return ORDINE_TABACCHI;
                case "Fattura Riepilogativa":
                    return FAT_RIEP;
            }

            return DDT;
        }
    }

    public enum TipoMovimento implements Serializable {
        CLIENTE, FORNITORE, CLIENTE_FRANCHISOR, DEPOSITO;

        /**
         * default is grouped with "Cliente", so unknown text yields CLIENTE. getDesc returns these
         * same four strings, so getByDesc(x.getDesc()) gives back x for each constant.
         */
        public static TipoMovimento getByDesc(String desc) {
            switch (desc) {
                case "Cliente":
                default:
                    return CLIENTE;
                case "Fornitore":
                    return FORNITORE;
                case "Cliente Franchisor":
                    return CLIENTE_FRANCHISOR;
                case "Deposito":
                    return DEPOSITO;
            }
        }

        public String getDescTra(Context context) {
            switch (this) {
                case CLIENTE:
                default:
                    return context.getString(R.string.customer);
                case DEPOSITO:
                    return context.getString(R.string.deposito);
                case FORNITORE:
                    return context.getString(R.string.fornitore);
                case CLIENTE_FRANCHISOR:
                    return context.getString(R.string.clienteFranchisor);
            }
        }

        public String getDesc() {
            switch (this) {
                case CLIENTE:
                default:
                    return "Cliente";
                case DEPOSITO:
                    return "Deposito";
                case FORNITORE:
                    return "Fornitore";
                case CLIENTE_FRANCHISOR:
                    return "Cliente Franchisor";
            }
        }

        /**
         * Codes are written out explicitly instead of coming from ordinal(). They currently equal
         * the ordinals (CLIENTE 0, FORNITORE 1, CLIENTE_FRANCHISOR 2, DEPOSITO 3), but they would
         * not change if the constants were reordered.
         */
        public int getVal() {
            switch (this) {
                case CLIENTE:
                default:
                    return 0;
                case DEPOSITO:
                    return 3;
                case FORNITORE:
                    return 1;
                case CLIENTE_FRANCHISOR:
                    return 2;
            }
        }
    }
}
