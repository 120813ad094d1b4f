package it.brasabex.mobipos.models.comanda;

import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.mobipos.models.configurazione.printers.LayoutTestoStp;
import it.brasabex.mobipos.models.model.ModelloBasePrinter;

import java.util.ArrayList;

/**
 * A print station for order tickets (tb_stp_comande), with its ticket model and layout options.
 */
public class StpComanda extends ComandaBase {

    /**
     * Kind of station; the code is the row id used for preconto stations.
     */
    public enum TypeComanda {
        COMANDA(0), PRECONTO(-1);

        private final int tipo;

        TypeComanda(int tipo) {
            this.tipo = tipo;
        }

        public int getTipo() {
            return tipo;
        }
    }

    /**
     * When the summary of the courses is printed; compared by ordinal with the turno_riepilogo
     * column.
     */
    public enum TypeReportTurno {
        A_FINE_COMANDA, A_FINE_TURNO, RIEPILOGATIVO
    }

    private final ModelloBasePrinter modello;
    private final int reportType, copie, beep, reportTurno, keyLogoIntestazione, keyLogoPiePagina, spaceStart, spaceEnd, tipoRiepilogo;
    private final boolean rigaVuota, raggruppaPietanze, totalePrezzi, stampaPrezzi, stampaNumeroComanda;
    private final ArrayList<LayoutTestoStp> layoutTesto;
    private int status = 1;
    private String cassiereStatus = "";

    public StpComanda(long id, String descrizione, ModelloBasePrinter modello, int reportType, int copie, String ipAddress, int beep,
                      int reportTurno, int keyLogoIntestazione, int keyLogoPiePagina, int spaceStart, int spaceEnd, int rigaVuota,
                      int raggruppaPietanze, int totalePrezzi, int stampaPrezzi, int stampaNumeroComanda,
                      ArrayList<LayoutTestoStp> layoutTesto, int tipoRiepilogo) {
        super(id, descrizione, ipAddress);
        this.modello = modello;
        this.reportType = reportType;
        this.copie = copie;
        this.beep = beep;
        this.reportTurno = reportTurno;
        this.keyLogoIntestazione = keyLogoIntestazione;
        this.keyLogoPiePagina = keyLogoPiePagina;
        this.spaceStart = spaceStart;
        this.spaceEnd = spaceEnd;
        this.rigaVuota = rigaVuota == 1;
        this.raggruppaPietanze = raggruppaPietanze == 1;
        this.totalePrezzi = totalePrezzi == 1;
        this.stampaPrezzi = stampaPrezzi == 1;
        this.stampaNumeroComanda = stampaNumeroComanda == 1;
        this.layoutTesto = layoutTesto != null ? layoutTesto : new ArrayList<>();
        this.tipoRiepilogo = tipoRiepilogo;
    }

    /**
     * A station built on the fly (e-store tickets): one copy, prices printed, no layout.
     */
    public StpComanda(long id, String descrizione, ModelloBasePrinter modello, String ipAddress) {
        this(id, descrizione, modello, 0, 1, ipAddress, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, null, 0);
    }

    public ModelloBasePrinter getModello() {
        return modello;
    }

    public boolean isRiepilogativa() {
        return reportType == 1;
    }

    public int getReportTurnoOrdinal() {
        return reportTurno;
    }

    public int getCopie() {
        return copie;
    }

    public boolean getBeep() {
        return beep == 1;
    }

    public boolean isBeep() {
        return beep == 1;
    }


    public int getKeyLogoIntestazione() {
        return keyLogoIntestazione;
    }

    public int getKeyLogoPiePagina() {
        return keyLogoPiePagina;
    }

    public int getSpaceStart() {
        return spaceStart;
    }

    public int getSpaceEnd() {
        return spaceEnd;
    }

    public int getTipoRiepilogo() {
        return tipoRiepilogo;
    }

    public boolean isRigaVuota() {
        return rigaVuota;
    }

    public boolean isRaggruppaPietanze() {
        return raggruppaPietanze;
    }

    public boolean isTotalePrezzi() {
        return totalePrezzi;
    }

    public boolean isStampaPrezzi() {
        return stampaPrezzi;
    }

    public boolean isStampaNumeroComanda() {
        return stampaNumeroComanda;
    }

    /**
     * Print style of one text element; an element with no layout row prints plain, aligned left.
     */
    public WritePrinterParams getWriteParam(LayoutTestoStp.TestoValue value) {
        for (LayoutTestoStp l : layoutTesto) {
            if (l.getValue() == value) {
                int align = Math.max(0, Math.min(l.getAllineamento(), WritePrinterParams.Alignment.values().length - 1));
                return new WritePrinterParams(l.isBold(), l.getDimension() == 1 || l.getDimension() == 3,
                        l.getDimension() == 2 || l.getDimension() == 3, l.isUnderLine(), false,
                        WritePrinterParams.Alignment.values()[align]);
            }
        }
        return new WritePrinterParams();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCassiereStatus() {
        return cassiereStatus;
    }

    public void setCassiereStatus(String cassiereStatus) {
        this.cassiereStatus = cassiereStatus;
    }
}
