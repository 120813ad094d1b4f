/*
 * Exposes each terminal operation of the class as one blocking call. Every call follows the same
 * order: checkIpEPorta() validates the configured address, and a fresh EletronicProtocol is
 * created. initStatoDev() is called, then the command is issued. handlerStato() waits for a final
 * state or the configured timeout. getResponse() turns that state, the raw reply and the raw
 * receipt into an EletronicResponse. A rejected address skips the terminal entirely and yields
 * ERR_CONN.
 */
package it.brasabex.eletronicpayment.protocol17;

import it.brasabex.eletronicpayment.protocol17.evalue.ErrorCode;
import it.brasabex.eletronicpayment.protocol17.evalue.OperationCode;
import it.brasabex.eletronicpayment.protocol17.evalue.TranctionStatus;
import it.brasabex.eletronicpayment.protocol17.models.EletronicConfiguration;
import it.brasabex.eletronicpayment.protocol17.models.EletronicResponse;
import it.brasabex.eletronicpayment.protocol17.protocol.EletronicProtocol;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;

public class PagamentoElettronic17 {

    public static final String VERSIONE = "1.0.0";
    /**
     * Supplies the terminal IP, port and command timeout read by checkIpEPorta() and
     * handlerStato().
     */
    private final EletronicConfiguration eletronicConfiguration;
    private LoggerDefault logger;

    public PagamentoElettronic17(EletronicConfiguration eletronicConfiguration, LoggerDefault logger) {
        this.eletronicConfiguration = eletronicConfiguration;
        this.logger = logger;
    }

    /**
     * Effettua un pagamento
     *
     * @param importo Importo
     * @param annulla Processo di annullamento
     */
    public EletronicResponse pagamento(String importo, boolean annulla) throws InterruptedException {
        ErrorCode statodev;
        OperationCode areq = OperationCode.PAGAMENTO;

        // When the address check fails, no command is sent. The response carries ERR_CONN with an
        // empty reply and receipt, so its text and XML parts stay empty.
        if (checkIpEPorta()) {
            // A new protocol object per call means no protocol state carries over between
            // operations.
            EletronicProtocol eleprotocol = new EletronicProtocol(eletronicConfiguration, logger);

            eleprotocol.initStatoDev();
            eleprotocol.Pagamento(importo, annulla);

            // Arguments are evaluated left to right, so handlerStato() blocks until completion or
            // timeout before getRispoDev() and getScontrinoDev() are read.
            return getResponse(handlerStato(eleprotocol), eleprotocol.getRispoDev(), eleprotocol.getScontrinoDev(), areq);
        } else {
            statodev = ErrorCode.ERR_CONN;
            return getResponse(statodev, "", "", areq);
        }
    }

    /**
     * Effettua un pagamento esteso
     *
     * @param importo Importo
     * @param annulla Processo di annullamento
     */
    public EletronicResponse pagamentoEsteso(String importo, boolean annulla) throws InterruptedException {
        ErrorCode statodev;
        OperationCode areq = OperationCode.PAGAMENTOESTESO;

        if (checkIpEPorta()) {
            EletronicProtocol eleprotocol = new EletronicProtocol(eletronicConfiguration, logger);

            eleprotocol.initStatoDev();
            eleprotocol.PagamentoEsteso(importo, annulla);

            return getResponse(handlerStato(eleprotocol), eleprotocol.getRispoDev(), eleprotocol.getScontrinoDev(), areq);
        } else {
            statodev = ErrorCode.ERR_CONN;
            return getResponse(statodev, "", "", areq);
        }
    }

    /**
     * Effettua un pagamento con cashback
     *
     * @param importo Importo
     * @param cashback Importo cashback
     * @param annulla Processo di annullamento
     */
    public EletronicResponse pagamentoCashback(String importo, String cashback, boolean annulla) throws InterruptedException {
        ErrorCode statodev;
        OperationCode areq = OperationCode.PAGAMENTOCASHBACK;

        if (checkIpEPorta()) {
            EletronicProtocol eleprotocol = new EletronicProtocol(eletronicConfiguration, logger);

            eleprotocol.initStatoDev();
            // Amount and cashback are passed to the protocol as the strings given, with no
            // conversion here.
            eleprotocol.PagamentoCashback(importo, cashback, annulla);

            return getResponse(handlerStato(eleprotocol), eleprotocol.getRispoDev(), eleprotocol.getScontrinoDev(), areq);
        } else {
            statodev = ErrorCode.ERR_CONN;
            return getResponse(statodev, "", "", areq);
        }
    }

    /**
     * Effettua lo storno di un pagamento
     *
     * @param importo Importo
     */
    public EletronicResponse storno(String importo,String rrn, boolean annulla) throws InterruptedException {
        ErrorCode statodev;
        OperationCode areq = OperationCode.STORNO;

        if (checkIpEPorta()) {
            EletronicProtocol eleprotocol = new EletronicProtocol(eletronicConfiguration, logger);

            eleprotocol.initStatoDev();
            // rrn is forwarded to the protocol together with the amount and the annulla flag.
            eleprotocol.Storno(importo,rrn, annulla);

            return getResponse(handlerStato(eleprotocol), eleprotocol.getRispoDev(), eleprotocol.getScontrinoDev(), areq);
        } else {
            statodev = ErrorCode.ERR_CONN;
            return getResponse(statodev, "", "", areq);
        }
    }

    /**
     * Effettua l'accredito di un importo
     * @param importo Importo
     */
    public EletronicResponse accredito(String importo, boolean annulla) throws InterruptedException {
        ErrorCode statodev;
        OperationCode areq = OperationCode.STORNO;

        if (checkIpEPorta()) {
            EletronicProtocol eleprotocol = new EletronicProtocol(eletronicConfiguration, logger);

            eleprotocol.initStatoDev();
            eleprotocol.Accredito(importo, annulla);

            return getResponse(handlerStato(eleprotocol), eleprotocol.getRispoDev(), eleprotocol.getScontrinoDev(), areq);
        } else {
            statodev = ErrorCode.ERR_CONN;
            return getResponse(statodev, "", "", areq);
        }
    }

    /**
     * Effettua una richiesta di stato
     */
    public EletronicResponse checkStato() throws InterruptedException {
        ErrorCode statodev;
        OperationCode areq = OperationCode.STATO;

        if (checkIpEPorta()) {
            EletronicProtocol eleprotocol = new EletronicProtocol(eletronicConfiguration, logger);

            eleprotocol.initStatoDev();
            // A status request goes through the same check, wait and translate steps, and
            // traduceOperation() labels its reply "Richiesta Stato".
            eleprotocol.Stato();

            return getResponse(handlerStato(eleprotocol), eleprotocol.getRispoDev(), eleprotocol.getScontrinoDev(), areq);

        } else {
            statodev = ErrorCode.ERR_CONN;
            return getResponse(statodev, "", "", areq);
        }
    }

    /**
     * Effettua la verifica della carta
     */
    public EletronicResponse verifica() throws InterruptedException {
        ErrorCode statodev;
        OperationCode areq = OperationCode.VER_CARTA;

        if (checkIpEPorta()) {
            EletronicProtocol eleprotocol = new EletronicProtocol(eletronicConfiguration, logger);

            eleprotocol.initStatoDev();
            eleprotocol.Verifica();

            return getResponse(handlerStato(eleprotocol), eleprotocol.getRispoDev(), eleprotocol.getScontrinoDev(), areq);

        } else {
            statodev = ErrorCode.ERR_CONN;
            return getResponse(statodev, "", "", areq);
        }
    }

    /**
     * Richieste dei totali
     */
    public EletronicResponse totali(boolean prestampa) throws InterruptedException {
        ErrorCode statodev;
        OperationCode areq = OperationCode.TOTALI;

        if (checkIpEPorta()) {
            EletronicProtocol eleprotocol = new EletronicProtocol(eletronicConfiguration, logger);

            eleprotocol.initStatoDev();
            eleprotocol.Totali(prestampa);

            return getResponse(handlerStato(eleprotocol), eleprotocol.getRispoDev(), eleprotocol.getScontrinoDev(), areq);

        } else {
            statodev = ErrorCode.ERR_CONN;
            return getResponse(statodev, "", "", areq);
        }
    }

    /**
     * Richiesta di chiusura
     */
    public EletronicResponse chiusura(boolean prestampa) throws InterruptedException {
        ErrorCode statodev;
        OperationCode areq = OperationCode.CHIUSURA;

        if (checkIpEPorta()) {
            EletronicProtocol eleprotocol = new EletronicProtocol(eletronicConfiguration, logger);

            eleprotocol.initStatoDev();
            // prestampa is passed straight to the protocol, and the reply is labelled "Chiusura
            // Cassa".
            eleprotocol.Chiusura(prestampa);

            return getResponse(handlerStato(eleprotocol), eleprotocol.getRispoDev(), eleprotocol.getScontrinoDev(), areq);

        } else {
            statodev = ErrorCode.ERR_CONN;
            return getResponse(statodev, "", "", areq);
        }
    }

    /**
     * Effettua il controllo dei parametri ip e porta del dispositivo POS
     */
    private boolean checkIpEPorta() {
        if (eletronicConfiguration.getIPdev().isEmpty() || eletronicConfiguration.getIPdev().equals("0.0.0.0")) {
            return false;
        }

        // Port 0 also counts as unconfigured.
        if (eletronicConfiguration.getPortadev() == 0) {
            return false;
        }

        return true;
    }

    /**
     * Effettua il controllo dello stato generale della procedura
     *
     * @param e EletronicProtocol
     * @return stato dei devices dal protocollo
     */
    private ErrorCode handlerStato(EletronicProtocol e) {
        // Reads e.getStatoDev() repeatedly until it returns a state above 1 or the deadline
        // passes.
        boolean blocco = true;
        ErrorCode statoDev = ErrorCode.OK;

        long wait = 0;//Istante limite (ms) per la conclusione del comando, 0 = nessun limite
        // The timeout is in seconds, so 30 sets a deadline 30000 ms from now. A value of zero or
        // less leaves wait at 0, and the loop then has no time limit.
        if (eletronicConfiguration.getTimeoutComando() > 0) {
            wait = System.currentTimeMillis() + (eletronicConfiguration.getTimeoutComando() * 1000L);
        }

        //Controllo di stato periodico
        while (blocco) {

            int stato = e.getStatoDev();
            // The result is mapped from the last state read, so a final state above 1 is returned
            // as ErrorCode.fromCode of that value.
            statoDev = ErrorCode.fromCode(stato);

            // States of 1 or less mean the command is still running, and only then is the deadline
            // checked. Once it passes, the result becomes TIMEOUT_COMMAND whatever state was read.
            if (stato <= 1) {
                if (wait > 0 && System.currentTimeMillis() > wait) {
                    statoDev = ErrorCode.TIMEOUT_COMMAND;
                    blocco = false;
                }
            } else {
                // Any state above 1 ends the wait immediately.
                blocco = false;
            }
        }

        return statoDev;

    }

    /**
     * Gestione della response del deivice POS
     *
     * @param statoDev Stato del protocollo
     * @param rispDev Risposta del dispositivo
     * @param scoDev Scontrino del dispositivo
     * @param areq Tipo di procedura
     * @return Response completa
     */
    private EletronicResponse getResponse(ErrorCode statoDev, String rispDev, String scoDev, OperationCode areq) {
        String risposta = "";
        String scontrino = "";
        String xmlRispo = "";
        String xmlScont = "";
        String srisposta = "";

        String[] rispo = null;
        String[] scont = null;
        // readRisposte() returns plain text in slot 0 and XML in slot 1. An empty reply skips it,
        // so both stay empty.
        if (!rispDev.isEmpty()) {
            rispo = TraduceResponse.readRisposte(rispDev, areq);
        }

        // Both reply parts are taken only when the array has at least two entries.
        if (rispo != null && rispo.length > 1) {
            xmlRispo = rispo[1];
        }

        if (rispo != null && rispo.length > 1) {
            srisposta = rispo[0];
        }

        // Only OK decodes the receipt. Every other code gets COMPLETWERR, the text from
        // traduceErrorCode() and empty receipt fields, while the reply text is still kept.
        switch (statoDev) {
            case OK:
                if (!scoDev.isEmpty()) {
                    scont = TraduceResponse.traduceScontrini(scoDev);
                }
                if (scont != null && scont.length > 1) {
                    // traduceScontrini() gives the receipt as received in slot 0 and the
                    // 24-character wrapped rows in slot 1, which are stored in xmlScont.
                    scontrino = scont[0];
                }
                if (scont != null && scont.length > 1) {
                    xmlScont = scont[1];
                }
                // The error text is empty on success.
                return new EletronicResponse(TranctionStatus.COMPLETE, areq, statoDev, "", srisposta, xmlRispo, xmlScont, scontrino);
            default:
                risposta = TraduceResponse.traduceErrorCode(statoDev);
                return new EletronicResponse(TranctionStatus.COMPLETWERR, areq, statoDev, risposta, srisposta, xmlRispo, "", "");
        }
    }
}
