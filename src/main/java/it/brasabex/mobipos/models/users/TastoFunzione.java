/*
 * Describes a configurable function key: an operation from the Operazione enum and where it is
 * placed, TOOLBAR or QUICK_ACTION. Keys built in code get id and idCassiere -1, while keys built
 * from stored values map an operation code string and a position integer through the two enums'
 * lookup methods. getIcona and getDescrizione turn the operation into a drawable and a localized
 * label, with defaults for unlisted operations. getActionItem bundles id, label, drawable and
 * operation code into an ActionItem for the menu widgets.
 */
package it.brasabex.mobipos.models.users;

import android.content.Context;

import androidx.core.content.res.ResourcesCompat;

import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.mobipos.R;

public class TastoFunzione {

    /**
     * -1 when built from an Operazione in code; otherwise the stored key id, which getActionItem
     * passes on as the item id.
     */
    private final int id;
    private final int idCassiere;

    private final Posizionamento posizionamento;
    private final Operazione operazione;

    /**
     * Used for keys not read from storage; -1 fills both ids.
     */
    public TastoFunzione(Operazione operazione, Posizionamento posizionamento) {
        this.operazione = operazione;
        this.posizionamento = posizionamento;
        this.id = -1;
        this.idCassiere = -1;
    }

    public TastoFunzione(int id, int idCassiere, String operazione, int posizionamento) {
        this.id = id;
        this.idCassiere = idCassiere;
        // Unknown or null codes become NOT_FOUND rather than null, so a key built here never holds
        // a null operation.
        this.operazione = Operazione.getOperazione(operazione);
        // Only 1 means QUICK_ACTION; any other stored value, such as 0 or 5, gives TOOLBAR.
        this.posizionamento = Posizionamento.getPosizionamento(posizionamento);
    }

    public int getId() {
        return id;
    }

    public int getIdCassiere() {
        return idCassiere;
    }

    public Posizionamento getPosizionamento() {
        return posizionamento;
    }

    public Operazione getOperazione() {
        return operazione;
    }

    public int getIcona() {
        // Grouped cases fall through so several operations share one icon; NOT_FOUND,
        // MAGGIORAZ_EURO_TOTALE, SCONTO_EURO_TOTALE, TARA, BLOCCA_TARA and AZZERA_TARA have no
        // case and reach the default after the switch.
        switch (operazione) {
            case REPRINT_COMANDA:
                return R.drawable.ic_comanda_unlock;
            case SPOSTA_CONTO_TAVOLO:
                return R.drawable.ic_move;
            case STAMPA_TURNO:
            case AVANZA_TURNO:
                return R.drawable.ic_turni;
            case SERVIZIO_PERC:
                return R.drawable.ic_service;
            case LASAGNA_MARKETING:
            case COUPONS:
                return R.drawable.ic_coupon;
            case RILEVAZIONI:
                return R.drawable.ic_menu_clock;
            case IMPORT_SELFORDER:
            case IMPORT_KIOSK:
                return R.drawable.ic_kiosk_offline_mode;
            case IMPORT_DOC_COMMERCIALE:
            case IMPORTA_SU_DOC:
            case IMPORTA_SU_MAGAZZINO:
                return R.drawable.ic_import_receipt;
            case RESO:
                return R.drawable.ic_reso;
            case ANNULLA_OPERAZIONE:
                return R.drawable.ic_annulla_op;
            case ANNULLA_CONTI:
                return R.drawable.ic_conti_erease;
            case CONTI:
                return R.drawable.ic_conti;
            case CAMBIO_LISTINO:
                return R.drawable.ic_cambia_listino;
            case MAGGIORAZ_PERC_TOTALE:
            case SCONTO_PERC_TOTALE:
            case ARROTONDAMENTO:
            case SCONTI:
                return R.drawable.ic_tag_perc;
            case IMPORTO_A_DETRA:
                return R.drawable.ic_importo_detrazione;
            case SCARTO:
                return R.drawable.ic_recycle;
            case CONTENITORI:
                return R.drawable.ic_vassoio;
            case PAGA_PRELIEVO:
            case MANCE:
                return R.drawable.ic_mypayments;
            case OP_CASSA:
                return R.drawable.ic_calculator;
            case ALIQUOTA_ASPORTO:
                return R.drawable.ic_asporto;
            case LEGENDA_RIGHI:
                return R.drawable.ic_legend;
        }
        // Default icon for every operation without a case above.
        return R.drawable.ic_tag_euro;
    }

    public String getDescrizione(Context c) {
        // Every constant except NOT_FOUND has a case; NOT_FOUND, and any constant without a case,
        // gets the fixed, unlocalized text below.
        switch (this.getOperazione()) {
            case REPRINT_COMANDA:
                return c.getString(R.string.f14);
            case SPOSTA_CONTO_TAVOLO:
                return c.getString(R.string.fSpostaContoTavolo);
            case STAMPA_TURNO:
                return c.getString(R.string.f12);
            case AVANZA_TURNO:
                return c.getString(R.string.fAvanzaturno);
            case SERVIZIO_PERC:
                return c.getString(R.string.f13);
            case LASAGNA_MARKETING:
                return c.getString(R.string.tfLasagna);
            case RILEVAZIONI:
                return c.getString(R.string.f21);
            case IMPORT_SELFORDER:
                return c.getString(R.string.f20);
            case IMPORT_KIOSK:
                return c.getString(R.string.f19);
            case IMPORT_DOC_COMMERCIALE:
                return c.getString(R.string.impDocCommericale);
            case RESO:
                return c.getString(R.string.resolower);
            case ANNULLA_OPERAZIONE:
                return c.getString(R.string.annullaOp);
            case ANNULLA_CONTI:
                return c.getString(R.string.cancelConti);
            case CONTI:
                return c.getString(R.string.f4);
            case CAMBIO_LISTINO:
                return c.getString(R.string.f3);
            case MAGGIORAZ_PERC_TOTALE:
                return c.getString(R.string.f6);
            case MAGGIORAZ_EURO_TOTALE:
                return c.getString(R.string.f7);
            case SCONTO_PERC_TOTALE:
                return c.getString(R.string.f8);
            case SCONTO_EURO_TOTALE:
                return c.getString(R.string.f9);
            case IMPORTO_A_DETRA:
                return c.getString(R.string.f10);
            case ARROTONDAMENTO:
                return c.getString(R.string.f16);
            case SCONTI:
                return c.getString(R.string.f17);
            case SCARTO:
                return c.getString(R.string.f18);
            case TARA:
                return c.getString(R.string.bil01);
            case BLOCCA_TARA:
                return c.getString(R.string.bil02);
            case AZZERA_TARA:
                return c.getString(R.string.bil04);
            case COUPONS:
                return c.getString(R.string.coupons);
            case CONTENITORI:
                return c.getString(R.string.contenitori);
            case MANCE:
                return c.getString(R.string.mance);
            case PAGA_PRELIEVO:
                return c.getString(R.string.tfPpr);
            case OP_CASSA:
                return c.getString(R.string.d_6);
            case ALIQUOTA_ASPORTO:
                return c.getString(R.string.aliquotaAsporto);
            case IMPORTA_SU_DOC:
                return c.getString(R.string.importOnDocument);
            case IMPORTA_SU_MAGAZZINO:
                return c.getString(R.string.importOnMag);
            case LEGENDA_RIGHI:
                return c.getString(R.string.legendRow);
        }
        return "Non Implementato";
    }

    public ActionItem getActionItem(Context c) {
        // The ActionItem gets the key id, the label, the icon drawable resolved with the context
        // theme, and the operation code string, e.g. "SBC" for REPRINT_COMANDA.
        return new ActionItem(this.getId(), this.getDescrizione(c), ResourcesCompat.getDrawable(c.getResources(), this.getIcona(), c.getTheme()), this.getOperazione().getOp());
    }

    /**
     * Position of the key as stored: getPosizionamento reads the integer and getInt writes it
     * back.
     */
    public enum Posizionamento {
        TOOLBAR, QUICK_ACTION;

        /**
         * Any value other than 1 falls back to TOOLBAR, so a round trip normalizes, e.g. 7 reads
         * as TOOLBAR and writes back as 0.
         */
        public static Posizionamento getPosizionamento(int dbValue) {
            switch (dbValue) {
                case 1:
                    return QUICK_ACTION;
            }
            return TOOLBAR;
        }

        /**
         * Inverse of getPosizionamento for the two canonical values: QUICK_ACTION is 1, TOOLBAR 0.
         */
        public static int getInt(Posizionamento posizionamento) {
            switch (posizionamento) {
                case QUICK_ACTION:
                    return 1;
            }
            return 0;
        }
    }

    /**
     * Each constant carries the short code stored for the key; the codes are distinct and
     * getOperazione matches them whole, so "R" and "RP" do not collide.
     */
    public enum Operazione {

        /**
         * Returned for any code with no match; its own code "00" also maps back to it.
         */
        NOT_FOUND("00"),
        REPRINT_COMANDA("SBC"),
        SPOSTA_CONTO_TAVOLO("SCT"),
        STAMPA_TURNO("TRN"),
        AVANZA_TURNO("AVT"),
        SERVIZIO_PERC("SRV"),
        LASAGNA_MARKETING("LM"),
        RILEVAZIONI("RP"),
        IMPORT_SELFORDER("RIM"),
        IMPORT_KIOSK("KIK"),
        IMPORT_DOC_COMMERCIALE("IDC"),
        RESO("R"),
        ANNULLA_OPERAZIONE("AO"),
        ANNULLA_CONTI("AC"),
        CONTI("C"),
        CAMBIO_LISTINO("CL"),
        MAGGIORAZ_PERC_TOTALE("MPT"),
        MAGGIORAZ_EURO_TOTALE("MET"),
        SCONTO_PERC_TOTALE("SPT"),
        SCONTO_EURO_TOTALE("SET"),
        IMPORTO_A_DETRA("ID"),
        ARROTONDAMENTO("ARR"),
        SCONTI("PSC"),
        SCARTO("SCRT"),
        TARA("T1"),
        BLOCCA_TARA("BT"),
        AZZERA_TARA("TCL"),
        COUPONS("COU"),
        CONTENITORI("ICC"),
        MANCE("MN"),
        PAGA_PRELIEVO("PPR"),
        OP_CASSA("OPC"),
        ALIQUOTA_ASPORTO("ALA"),
        IMPORTA_SU_DOC("IDO"),
        IMPORTA_SU_MAGAZZINO("IMG"),
        LEGENDA_RIGHI("ROWS");

        private final String op;

        Operazione(String op) {
            this.op = op;
        }

        /**
         * The stored code as declared; lookups compare it ignoring case.
         */
        public String getOp() {
            return op;
        }

        /**
         * Linear, case-insensitive scan in declaration order: "sbc" gives REPRINT_COMANDA, while
         * null or an unknown code gives NOT_FOUND, since equalsIgnoreCase returns false for null.
         */
        public static Operazione getOperazione(String op) {
            for (Operazione operazione : Operazione.values()) {
                if (operazione.getOp().equalsIgnoreCase(op)) {
                    return operazione;
                }
            }
            return NOT_FOUND;
        }
    }
}
