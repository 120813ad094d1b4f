/*
 * Holds one parsed reply from an RCH printer: a status code kept in the base class, plus four
 * separate flags for paper end, open cover, printer error and busy. The status also serves as the
 * error code, and getErrorMessage turns it into an Italian operator message. isSuccess accepts the
 * reply only when the status and all four flags are zero, so a nonzero flag makes it fail even
 * when the status is zero.
 */
package it.brasabex.library.printerlibrary.rch;

import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;

public class RCHReplyPackedData extends ReplyPacketData {

    /**
     * Each of these four flags counts as set when it is nonzero; isSuccess needs all of them to be
     * zero.
     */
    private int paperEnd;
    private int coverOpen;
    private int printerError;
    private int busy;

    /**
     * Builds an empty reply with status zero but printerError set to 1. It therefore reports
     * failure from isSuccess until real values are filled in, for example through
     * setPrinterError(0).
     */
    public RCHReplyPackedData() {
        super(0, "", 0);
        this.printerError = 1;
    }

    /**
     * Passes status to the base class together with an empty string and zero, and keeps the four
     * flags as given. For example, (0,0,0,0,0) yields a successful reply, while (0,1,0,0,0) fails
     * on paper end.
     */
    public RCHReplyPackedData(int status, int paperEnd, int coverOpen, int printerError, int busy) {
        super(status, "", 0);
        this.paperEnd = paperEnd;
        this.coverOpen = coverOpen;
        this.printerError = printerError;
        this.busy = busy;
    }

    public int getBusy() {
        return busy;
    }

    public void setBusy(int busy) {
        this.busy = busy;
    }

    /**
     * The error code is not a field of its own: getting or setting it goes through the base
     * status, so setErrorCode(0x3C) also changes what isSuccess sees.
     */
    public int getErrorCode() {
        return this.getStatus();
    }

    public void setErrorCode(int b) {
        this.setStatus(b);
    }

    public int getPaperEnd() {
        return paperEnd;
    }

    public void setPaperEnd(int paperEnd) {
        this.paperEnd = paperEnd;
    }

    public int getCoverOpen() {
        return coverOpen;
    }

    public void setCoverOpen(int coverOpen) {
        this.coverOpen = coverOpen;
    }

    public int getPrinterError() {
        return printerError;
    }

    public void setPrinterError(int printerError) {
        this.printerError = printerError;
    }

    /**
     * Looks the status up in a fixed table of Italian messages, most of which tell the operator to
     * press CL. Codes without an entry, such as 0x08, 0x09 or 0x0D, fall through to the generic
     * retry message. For example, status 0x3C returns the paper-end message.
     */
    @Override
    public String getErrorMessage() {
        switch (this.getErrorCode()) {
            case 0x01:
                return "Valore non valido. Premere CL";
            case 0x02:
                return "Funzione ERR. Premere CL";
            case 0x03:
                return "Data Errata. Premere CL";
            case 0x04:
                return "Ora Errata. Premere CL";
            case 0x05:
                return "Voce Totale non ammessa. Premere CL";
            case 0x06:
                return "Codice Articolo Errato. Premere CL";
            case 0x07:
                return "Codice Fiscale Errato. Premere CL";
            case 0x0A:
                return "Formato MMC non valido. Premere CL";
            case 0x0B:
                return "MMC già utilizzata. Premere CL";
            case 0x0C:
                return "DGFE assente o errato. Premere CL";
            case 0x0E:
                return "Errore in scrittura MMC.";
            case 0x0F:
                return "Errore RTC";
            case 0x11:
                return "Formato MMC non corretto. Premere CL";
            case 0x14:
                return "Sequenza Errata. Premere CL";
            case 0x15:
                return "Operazione non ammessa. Premere CL";
            case 0x17:
                return "Manca tasto di controllo. Premere CL";
            case 0x18:
                return "Importo obbligatorio. Premere CL";
            case 0x19:
                return "Subtotale obbligatorio. Premere CL";
            case 0x1A:
                return "Cliente non trovato. Premere CL";
            case 0x1B:
                return "Cliente movimentato. Premere CL";
            case 0x1E:
                return "DGFE esaurito. Premere CL";
            case 0x1F:
                return "DGFE in eusaurimento. Premere CL";
            case 0x28:
                return "Scontrino negativo. Premere CL";
            case 0x29:
                return "Superato limite importo scontrino. Premere CL";
            case 0x2A:
                return "Superato limite importo netto giornaliero. Premere CL";
            case 0x2B:
                return "Superato limite netto programmato. Premere CL";
            case 0x2C:
                return "Raggiunto limite voci scontrino. Premere CL";
            case 0x2D:
                return "Resto non ammesso. Premere CL";
            case 0x2F:
                return "Raggiunto limite numero clienti. Premere CL";
            case 0x33:
                return "Memoria fiscale già serializzata. Peremre CL";
            case 0x34:
                return "Dati non azzerati. Effettuare una chiusura fiscale. Premere CL";
            case 0x35:
                return "Data Precedente all'ultima chiusura. Premere CL";
            case 0x37:
                return "Errore Data! Chiamare assistenza tecnica";
            case 0x38:
                return "Dichiarazione da eseguire. Premere CL";
            case 0x3C:
                return "Fine Carta. Premere CL";
            case 0x3D:
                return "Errore testina. Premere CL";
            case 0x3E:
                return "Errore alimentazione. Premere CL";
            case 0x3F:
                return "Errore stampante. Premere CL";
            case 0x40:
                return "Testina sollevata. Premere CL";
            case 0x41:
                return "Taglierina Inceppata. Premere CL";
            case 0x47:
                return "RT non registrato. Premere CL";
            case 0x48:
                return "RT già registrato. Premere CL";
            case 0x49:
                return "RT non attivato. Premere CL";
            case 0x4A:
                return "RT già attivato. Premere CL";
            case 0x4B:
                return "Non è stata impostata la data di messa in servizio. Premere CL";
            case 0x4C:
                return "Errore durante lo scarico files.";
            case 0x4E:
                return "Dati RT Pendenti. Premere CL";
            case 0x4F:
                return "Massimo numero Eventi Pendenti. Premere CL";
            case 0x50:
                return "Memoria Fiscale non connessa.";
            case 0x51:
                return "Errore lettura memoria fiscale.";
            case 0x52:
                return "Errore scrittura memoria fiscale.";
            case 0x53:
                return "Memoria fiscale esaurita";
            case 0x54:
                return "Memoria fiscale non serializzata";
            case 0x55:
                return "Display LCD non connesso";
            case 0x56:
                return "Errore memoria RAM";
            case 0x57:
                return "Errore RAM / memoria fisica";
            case 0x58:
                return "Errore data / ora";
            case 0x59:
                return "Display cliente non connesso";
            case 0x5A:
                return "Errore di comunicazione. Premere CL";
            case 0x5B:
                return "Errore Ethernet. Premere CL";
            case 0x5C:
                return "Dati +4gg da scaricare o inviare. Premere CL";
            case 0x5D:
                return "RT Inattivo. Eseguire chiusura. Premere CL";
            case 0x5E:
                return "Mancata connessione con il server";
            case 0x5F:
                return "RT Disattivato. Riavviare. Premere CL";
            case 0x60:
                return "Registratore Telematico Dismesso. Premere CL";
            case 0x61:
                return "Memoria fiscale assente. Chiamare assistenza.";
            case 0x63:
                return "Memoria permanente di riepilogo oltre il 90%. Premere CL";
            case 0x64:
                return "Eseguire chiusura giornaliera";
            // This branch is reached for every code without a case, including 0x00, so calling
            // this on a successful reply still returns this text.
            default:
                return "Si è verificato un errore. Riprovare.";
        }
    }

    @Override
    public boolean isSuccess() {
        // The status and every flag must be exactly zero. For example, a reply with status 0 but
        // busy 1 returns false.
        return this.getStatus() == 0x00 && coverOpen == 0x00 && paperEnd == 0x00 && busy == 0x00 && printerError == 0x00;
    }
}
