/*
 * Drives a card payment terminal over a TCP socket. Each public command method builds an ASCII
 * request framed by STX and ETX, carrying the eight-digit terminal and cash-desk IDs. It appends
 * an XOR check character, records the command letter and passes the frame to StartTransazione,
 * which runs the exchange on a new single-thread executor and returns at once. The worker
 * connects, optionally asks for an intermediate receipt, sends the frame, waits for ACK or NAK and
 * reads the reply. It turns fixed-position reply fields into pipe-separated text in RispoDev,
 * acknowledges the reply and, when a receipt was requested and nothing failed, collects receipt
 * blocks into ScontrinoDev. Callers poll getStatoDev for 2 or an error code, and one instance
 * should run one command at a time because the worker reads per-command instance fields that the
 * next command call overwrites.
 */
package it.brasabex.eletronicpayment.protocol17.protocol;

import it.brasabex.eletronicpayment.protocol17.models.EletronicConfiguration;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EletronicProtocol {

    //Communication Details
    private final int TIMEOUT_COM = (120 * 1000);

    //Variabili di Connessione
    private final String IPterm;
    /**
     * Address and port of the terminal, read once in the constructor and combined into an
     * InetSocketAddress by each StartTransazione run; every command opens a new connection to
     * them.
     */
    private final Integer Portaterm;

    //Variabili Comando
    private String ComandoTra;

    //Variabili IDterminale Cassa
    private String IDterm;
    /**
     * After FormattaID both IDs are always eight characters. Shorter values are left-padded with
     * zeros and an empty value becomes eight zeros; a value longer than eight characters makes
     * substring throw StringIndexOutOfBoundsException in the constructor.
     */
    private String IDcas;

    //Variabile Importo Normale
    private String ImportoTra;

    //Variabile Importo Cashback
    private String ImportoCash;

    //Variabili Stan (numero progressivo)
    private String StanTra;

    //Variabili Controllo
    private char LRC;
    /**
     * Set by each command method to the letter placed in its frame. The worker reads it after the
     * reply arrives to choose the parser, and a reply whose command letter does not match it
     * leaves RispoDev empty.
     */
    private char CodiceComando;
    /**
     * When true, the worker sends the intermediate receipt request before the command and, after a
     * reply that set no error code, reads receipt blocks into ScontrinoDev.
     */
    private boolean ScontrinoS;

    //Variabili di Risposta
    private volatile String RispoDev;
    /**
     * These three are written by the worker thread and read by the caller's thread, so they are
     * volatile. Each command method gives ScontrinoDev a new builder before starting the worker,
     * which then appends to that builder.
     */
    private volatile StringBuilder ScontrinoDev;
    /**
     * Holds 0 after construction and 1 after initStatoDev, and is written once at the end of each
     * worker run. That write is 2 when ErrorScontrino stayed 1, otherwise ErrorScontrino itself,
     * one of 3, 4, 5, 7, 9, 10 or 11 in this code.
     */
    private volatile Integer StatoDev;

    //Oggetto Socket
    private Socket mysocket;

    //Oggetto di gestione log
    private final LoggerDefault loggerDefault;

    /**
     * Constructor of the EletronicProtocol class
     *
     * @param eletronicConfiguration terminal configuration
     * @param loggerDefault          LoggerDefault interface
     */
    public EletronicProtocol(EletronicConfiguration eletronicConfiguration, LoggerDefault loggerDefault) {
        this.IPterm = eletronicConfiguration.getIPdev();
        this.Portaterm = eletronicConfiguration.getPortadev();
        // FormattaID runs only here, so the padded terminal and cash-desk IDs stay fixed for the
        // life of the instance and are reused by every frame.
        this.FormattaID(eletronicConfiguration.getIDdev(), eletronicConfiguration.getIDcassa());
        // LRC and CodiceComando start as char 0 and are overwritten by every command method before
        // the worker reads them.
        this.LRC = 0;
        this.CodiceComando = 0;
        this.RispoDev = "";
        this.ScontrinoDev = new StringBuilder();
        this.StatoDev = 0;
        this.loggerDefault = loggerDefault;
    }

    /**
     * Method that return the status of the execution of the command
     *
     * @return integer value
     */
    public Integer getStatoDev() {
        // The worker's final write is visible here without locking because the field is volatile.
        return StatoDev;
    }

    /**
     * Method that init the status of the execution to sended
     */
    public void initStatoDev() {
        // The worker never writes 1 itself, so a caller that wants to tell a running command from
        // a finished one sets it here first. The worker later replaces it with 2 or an error code.
        this.StatoDev = 1;
    }

    /**
     * Method that return the response of terminal after the execution of the command
     *
     * @return string value
     */
    public String getRispoDev() {
        // Empty until the worker parses a reply whose command letter matches CodiceComando. It
        // stays empty after a connection failure, a NAK or a reply with a different letter.
        return RispoDev;
    }

    /**
     * Method that return the receipt of the terminal after the execution of the command
     *
     * @return string value
     */
    public String getScontrinoDev() {
        // Concatenation of the receipt blocks, each without its first 11 characters. It is filled
        // only when a receipt was requested and the result code was still 1 after the reply was
        // parsed.
        return ScontrinoDev.toString();
    }

    /**
     * Method that runs the Pagamento command on a different thread
     *
     * @param Importo   Totale operazione
     * @param Scontrino Stabilire la stampa dei dettagli
     */
    public void Pagamento(String Importo, boolean Scontrino) {
        //Resetto le variabili globali
        RispoDev = "";
        // Resetting both outputs before the worker starts means the getters return empty text
        // until this command's reply is parsed, not stale text from the previous command.
        ScontrinoDev = new StringBuilder();
        ScontrinoS = Scontrino;
        // Stores the amount as eight digits of cents in ImportoTra, e.g. "12,5" becomes "1250" and
        // then "00001250".
        CalcolaImporto(Importo);
        //Creo Stringa di case (128 spazi)
        StringBuilder xCas = new StringBuilder();
        // Builds the 128-space field placed between the amount and the trailing eight zeros;
        // changing its length shifts every later character of the frame.
        for (int i = 0; i < 128; i++) {
            xCas.append(" ");
        }
        // The frame is STX, IDterm (8), "0P", IDcas (8), "00000", ImportoTra (8), 128 spaces,
        // "00000000" and ETX, and the LRC is appended after it, so 1+8+2+8+5+8+128+8+1+1 = 170
        // characters are sent.
        String msgCas = xCas.toString();
        //Compongo il messaggio
        ComandoTra = (char) 02 + IDterm + "0P" + IDcas + "00000" + ImportoTra + msgCas + "00000000" + (char) 3;
        //Calcolo LRC
        CalcolaLRC(ComandoTra);
        //Aggiungo LRC al messaggio da inviare
        ComandoTra = ComandoTra + String.valueOf(LRC);
        //Imposto il codice del comando da inviare
        this.CodiceComando = 'P';
        // CodiceComando is set before this call because the worker reads it only after the reply
        // arrives; StartTransazione returns as soon as the task is submitted.
        this.StartTransazione();
    }

    /**
     * Method that runs the PagamentoEsteso command on a different thread
     *
     * @param Importo   Totale operazione
     * @param Scontrino Stabilire la stampa dei dettagli
     */
    public void PagamentoEsteso(String Importo, boolean Scontrino) {
        //Resetto le variabili globali
        RispoDev = "";
        // Same reset as Pagamento, so a previous reply or receipt is not returned for this
        // command.
        ScontrinoDev = new StringBuilder();
        ScontrinoS = Scontrino;
        CalcolaImporto(Importo);
        //Creo Stringa di case (128 spazi)
        StringBuilder xCas = new StringBuilder();
        for (int i = 0; i < 128; i++) {
            xCas.append(" ");
        }
        // Same layout and 170-character length as Pagamento, with "0X" as the command field. The
        // 'X' reply parser also reads an action code and maps cancelled or refused outcomes to
        // codes 10 and 11.
        String msgCas = xCas.toString();
        //Compongo il messaggio
        ComandoTra = (char) 2 + IDterm + "0X" + IDcas + "00000" + ImportoTra + msgCas + "00000000" + (char) 3;
        //Calcolo LRC
        this.CalcolaLRC(ComandoTra);
        //Aggiungo LRC al messaggio da inviare
        ComandoTra = ComandoTra + String.valueOf(LRC);
        //Imposto il codice del comando da inviare
        this.CodiceComando = 'X';
        // The LRC covers every character from STX through ETX, so it is computed only after the
        // frame is complete and then appended.
        this.StartTransazione();
    }

    /**
     * Method that runs the PagamentoCashback command on a different thread
     *
     * @param Importo   Totale operazione
     * @param Cashback  Importo da concedere all'utente
     * @param Scontrino Stabilire la stampa dei dettagli
     */
    public void PagamentoCashback(String Importo, String Cashback, boolean Scontrino) {
        //Resetto le variabili globali
        RispoDev = "";
        // Same reset as the other commands; the cashback amount is formatted separately below.
        ScontrinoDev = new StringBuilder();
        ScontrinoS = Scontrino;
        CalcolaImporto(Importo);
        // ImportoCash follows the same comma rules and eight-digit limit as ImportoTra. This frame
        // has no 128-space field: STX, IDterm, "0M", IDcas, "00000", ImportoTra, "0", ImportoCash
        // and ETX make 1+8+2+8+5+8+1+8+1 = 42 characters before the LRC.
        CalcolaCashback(Cashback);
        //Compongo il messaggio
        ComandoTra = (char) 2 + IDterm + "0M" + IDcas + "00000" + ImportoTra + "0" + ImportoCash + (char) 3;
        //Calcolo LRC
        this.CalcolaLRC(ComandoTra);
        //Aggiungo LRC al messaggio da inviare
        ComandoTra = ComandoTra + String.valueOf(LRC);
        //Imposto il codice del comando da inviare
        this.CodiceComando = 'M';
        // The reply to 'M' is parsed by the same branch as 'P', so both return the same fields.
        this.StartTransazione();
    }

    /**
     * Method that runs the Storno command on a different thread
     *
     * @param Stan      Codice operazione
     * @param Tipo      Indica il tipo di operazione da effettuare
     * @param Scontrino Stabilire la stampa dei dettagli
     */
    public void Storno(String Stan, String Tipo, boolean Scontrino) {
        //Resetto le variabili globali
        RispoDev = "";
        // Same reset as the other commands. This command sends no amount, only the operation
        // number and type.
        ScontrinoDev = new StringBuilder();
        // Tipo "1" with a receipt requested is sent as "2" with ScontrinoS set true; any other
        // combination sends Tipo unchanged with the caller's receipt flag.
        if ((Tipo.equals("1")) && Scontrino) {
            ScontrinoS = true;
            Tipo = "2";
        } else
            ScontrinoS = Scontrino;
        // Left-pads Stan to six digits, e.g. "45" gives "0000" + "45" = "000045". An empty Stan
        // sends "000000", and a Stan longer than six characters makes substring throw.
        StanTra = "000000";
        if (!Stan.isEmpty())
            StanTra = StanTra.substring(Stan.length()) + Stan;
        //Compongo il messaggio
        ComandoTra = (char) 02 + IDterm + "0S" + IDcas + StanTra + "0" + Tipo + (char) 3;
        //Calcolo LRC
        this.CalcolaLRC(ComandoTra);
        //Aggiungo LRC al messaggio da inviare
        ComandoTra = ComandoTra + String.valueOf(LRC);
        //Imposto il codice del comando da inviare
        this.CodiceComando = 'S';
        // The frame is STX, IDterm, "0S", IDcas, the six-digit StanTra, "0", Tipo and ETX,
        // followed by the LRC.
        this.StartTransazione();
    }

    /**
     * Method that runs the Accredito command on a different thread
     *
     * @param Importo   Totale operazione
     * @param Scontrino Stabilire la stampa dei dettagli
     */
    public void Accredito(String Importo, boolean Scontrino) {
        //Resetto le variabili globali
        RispoDev = "";
        // Same reset as the other commands before the credit frame is built.
        ScontrinoDev = new StringBuilder();
        ScontrinoS = Scontrino;
        // The frame is STX, IDterm, "0A", IDcas, "00000", ImportoTra, "00000000" and ETX plus the
        // LRC. The 'A' reply uses its own offsets, reading the acquirer ID at 40-51 and the date
        // and time at 51-58.
        CalcolaImporto(Importo);
        //Compongo il messaggio
        ComandoTra = (char) 2 + IDterm + "0A" + IDcas + "00000" + ImportoTra + "00000000" + (char) 3;
        //Calcolo LRC
        this.CalcolaLRC(ComandoTra);
        //Aggiungo LRC al messaggio da inviare
        ComandoTra = ComandoTra + String.valueOf(LRC);
        //Imposto il codice del comando da inviare
        this.CodiceComando = 'A';
        this.StartTransazione();
    }

    /**
     * Method that runs the Stato command on a different thread
     */
    public void Stato() {
        //Resetto le variabili globali
        RispoDev = "";
        // Same reset as the other commands.
        ScontrinoDev = new StringBuilder();
        // A status request never asks for a receipt. Its frame carries only STX, IDterm, "0s" and
        // ETX plus the LRC, without the cash-desk ID.
        ScontrinoS = false;
        //Compongo il messaggio
        ComandoTra = (char) 2 + IDterm + "0s" + (char) 3;
        //Calcolo LRC
        this.CalcolaLRC(ComandoTra);
        //Aggiungo LRC al messaggio da inviare
        ComandoTra = ComandoTra + String.valueOf(LRC);
        //Imposto il codice del comando da inviare
        this.CodiceComando = 's';
        // Lowercase 's' differs from the 'S' used by Storno, so the status reply branch and the
        // reversal branch do not collide.
        this.StartTransazione();
    }

    /**
     * Method that runs the Verifica command on a different thread
     */
    public void Verifica() {
        //Resetto le variabili globali
        RispoDev = "";
        // Same reset as the other commands.
        ScontrinoDev = new StringBuilder();
        // No receipt is requested. Between STX and ETX the frame holds IDterm, "0H", IDcas and 21
        // zeros.
        ScontrinoS = false;
        //Compongo il messaggio
        ComandoTra = (char) 2 + IDterm + "0H" + IDcas + "000000000000000000000" + (char) 3;
        //Calcolo LRC
        this.CalcolaLRC(ComandoTra);
        //Aggiungo LRC al messaggio da inviare
        ComandoTra = ComandoTra + String.valueOf(LRC);
        //Imposto il codice del comando da inviare
        this.CodiceComando = 'H';
        // The reply to 'H' arrives with command letter 'E' and is read with the payment field
        // offsets. Unlike payment, result code "05" gets no fixed text there.
        this.StartTransazione();
    }

    /**
     * Method that runs the Totali command on a different thread
     *
     * @param Scontrino Stabilire la stampa dei dettagli
     */
    public void Totali(boolean Scontrino) {
        //Resetto le variabili globali
        RispoDev = "";
        // Same reset as the other commands.
        ScontrinoDev = new StringBuilder();
        // The frame is STX, IDterm, "0T", IDcas, eight zeros and ETX plus the LRC. A successful
        // reply returns only the POS total in cents.
        ScontrinoS = Scontrino;
        //Compongo il messaggio
        ComandoTra = (char) 2 + IDterm + "0T" + IDcas + "00000000" + (char) 3;
        //Calcolo LRC
        this.CalcolaLRC(ComandoTra);
        //Aggiungo LRC al messaggio da inviare
        ComandoTra = ComandoTra + String.valueOf(LRC);
        //Imposto il codice del comando da inviare
        this.CodiceComando = 'T';
        this.StartTransazione();
    }

    /**
     * Method that runs the Chiusura command on a different thread
     *
     * @param Scontrino Stabilire la stampa dei dettagli
     */
    public void Chiusura(boolean Scontrino) {
        //Resetto le variabili globali
        RispoDev = "";
        // Same reset as the other commands.
        ScontrinoDev = new StringBuilder();
        // Same shape as the Verifica frame with "0C" and 21 zeros. A successful reply gives two
        // 16-digit totals, one from the POS and one from the host.
        ScontrinoS = Scontrino;
        //Compongo il messaggio
        ComandoTra = (char) 2 + IDterm + "0C" + IDcas + "000000000000000000000" + (char) 3;
        //Calcolo LRC
        this.CalcolaLRC(ComandoTra);
        //Aggiungo LRC al messaggio da inviare
        ComandoTra = ComandoTra + String.valueOf(LRC);
        //Imposto il codice del comando da inviare
        this.CodiceComando = 'C';
        this.StartTransazione();
    }

    /**
     * Method that formats an ID based on the input lengths
     *
     * @param IDT String IDT code
     * @param IDC String IDC code
     */
    private void FormattaID(String IDT, String IDC) {
        //ID POS
        if (!IDT.isEmpty())
            this.IDterm = "00000000".substring(IDT.length()) + IDT;
        else
            this.IDterm = "00000000";
        //ID Cassa
        if (!IDC.isEmpty())
            this.IDcas = "00000000".substring(IDC.length()) + IDC;
        else
            this.IDcas = "00000000";
    }

    /**
     * Method that converts the entered import into the right format
     *
     * @param Importo Amount that complies with the format
     */
    private void CalcolaImporto(String Importo) {
        // Converts an amount written with a decimal comma into a digit string of cents, choosing
        // the case by the comma position.
        String Imp = Importo;
        // Only a comma counts as the separator; a dot is kept as an ordinary character.
        int PosPunto = Imp.indexOf(",");
        // With no comma the value is whole units, e.g. "12" becomes "1200". A trailing comma also
        // becomes "1200", one decimal "12,5" becomes "12" + "5" + "0" = "1250", and two decimals
        // "12,50" become "1250".
        if (PosPunto == -1)
            Imp = Imp + "00";
        else
        if (PosPunto == (Imp.length() - 1))
            Imp = Imp.substring(0, PosPunto) + "00";
        else
        if (PosPunto == (Imp.length() - 2))
            Imp = Imp.substring(0, PosPunto) + Imp.substring(PosPunto + 1) + "0";
        else
        if (PosPunto == (Imp.length() - 3))
            Imp = Imp.substring(0, PosPunto) + Imp.substring(PosPunto + 1);
        // Left-pads to eight characters, e.g. "1250" becomes "0000" + "1250". A result longer than
        // eight characters makes substring throw, so the largest amount accepted is 999999,99.
        ImportoTra = "00000000".substring(Imp.length()) + Imp;
    }

    /**
     * Method that converts the amount entered into the correct format
     *
     * @param Importo Amount that complies with the format
     */
    private void CalcolaCashback(String Importo) {
        // Same conversion as CalcolaImporto but stored in ImportoCash, so the cashback value
        // follows the same comma rules and length limit.
        String Imp = Importo;
        int PosPunto = Imp.indexOf(",");
        if (PosPunto == -1)
            Imp = Imp + "00";
        else
        if (PosPunto == (Imp.length() - 1))
            Imp = Imp.substring(0, PosPunto) + "00";
        else
        if (PosPunto == (Imp.length() - 2))
            Imp = Imp.substring(0, PosPunto) + Imp.substring(PosPunto + 1) + "0";
        else
        if (PosPunto == (Imp.length() - 3))
            Imp = Imp.substring(0, PosPunto) + Imp.substring(PosPunto + 1);

        // Example: "20" becomes "2000" and then "00002000"; a value over eight digits throws here
        // as well.
        this.ImportoCash = "00000000".substring(Imp.length()) + Imp;
    }

    /**
     * Method that calculates the LRC character
     *
     * @param Stringa Command string to calculate the LRC
     */
    private void CalcolaLRC(String Stringa) {
        // The check value starts at 127 rather than 0 and is XORed with every character of the
        // string, STX and ETX included.
        this.LRC = 127;
        for (int i = 0; i < Stringa.length(); i++) {
            // Example: for the two characters ACK (6) and ETX (3), 127 ^ 6 = 121 and 121 ^ 3 =
            // 122, the value the worker appends to its own ACK frames. The result sits in the
            // shared LRC field, so each caller appends it before the next call overwrites it.
            this.LRC ^= Stringa.charAt(i);
        }
    }

    /**
     * Method that sends the command to the terminal
     */
    private void StartTransazione() {
        // A new single-thread executor is created per command. The exchange runs on that thread,
        // and this method does not wait for it.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            boolean InvioCmd;
            boolean InvioScontrino;
            // Becomes true only once the command bytes are written. When an exception ends the
            // exchange, it chooses code 4 (sent) over code 3 (not sent).
            boolean ComandoInviato = false;
            int ErrorScontrino;
            //Creo Variabili
            StringBuilder RispoccRx = new StringBuilder();
            // Holds first the first buffered character of the ACK/NAK frame and later the reply's
            // command letter.
            char RispoCC;
            // Both streams stay null if the connection fails. Nothing is sent then because
            // InvioCmd is false.
            OutputStream out = null;
            InputStream in = null;
            //Creo Variabili di stato
            InvioCmd = true;
            InvioScontrino = true;
            // ErrorScontrino stays 1 while every step succeeds. Any failing step sets it to
            // another code, and at the end that value decides StatoDev.
            ErrorScontrino = 1;
            //Effettuo la connessione al terminale
            try {
                //Creo indirizzo
                InetSocketAddress socketAddress = new InetSocketAddress(IPterm, Portaterm);
                //Creo Socket Vuoto
                this.mysocket = new Socket();
                //Provo ad aprire la connessione al terminale
                int Tentativi = 0;
                // Up to five attempts, each with a 2000 ms connect timeout. A connect that fails
                // throws IOException, which leaves the loop and is handled below with code 7.
                while (Tentativi < 5) {
                    //Avvio la connessione al terminale
                    this.mysocket.connect(socketAddress, 2000);
                    //Verifico se è stata creata
                    if (this.mysocket.isConnected()) {
                        // The streams are taken once and used for the whole exchange: receipt
                        // request, command, acknowledgements and receipt blocks.
                        out = this.mysocket.getOutputStream();
                        in = this.mysocket.getInputStream();
                        break;
                    } else {
                        ++Tentativi;
                        InvioCmd = false;
                        ErrorScontrino = 7;
                    }
                }
            } catch (IOException exception) {
                exception.printStackTrace();
                loggerDefault.writeLog("P17 -> StartTransazione -> Open Connection Exception -> " + exception.getMessage());
                // A failure to open the connection leaves InvioCmd false, so neither the receipt
                // request nor the command is sent and the result is code 7.
                InvioCmd = false;
                ErrorScontrino = 7;
            }
            //Scontrino Intermedio
            if (InvioCmd && ScontrinoS) {
                // The intermediate receipt request is STX, IDterm, "0E1" and ETX plus its LRC, and
                // its acknowledgement is awaited before the command. Recomputing LRC overwrites
                // the shared field, which does not affect ComandoTra because its own check
                // character is already appended.
                String ScontrinoAS = (char) 02 + IDterm + "0E1" + (char) 3;
                CalcolaLRC(ScontrinoAS);
                ScontrinoAS = ScontrinoAS + String.valueOf(LRC);
                try {
                    //Imposto Timeout
                    this.mysocket.setSoTimeout(TIMEOUT_COM);
                    //Invio Comando
                    out.write(ScontrinoAS.getBytes());
                    //Leggo stato scontrino
                    while (InvioScontrino) {
                        // Bytes are buffered until ETX. The byte after ETX is read and dropped,
                        // and the first buffered byte decides the outcome: ACK (6) ends the wait,
                        // and NAK (21) ends it and cancels the command with code 5.
                        int ValoreRxAU = in.read();
                        if (ValoreRxAU == -1) throw new IOException("Connection closed by terminal");
                        if (ValoreRxAU != -1) {
                            char ValoreAU = (char) ValoreRxAU;
                            if (ValoreAU == (char) 3) {
                                in.read();// Leggo il LRC
                                RispoCC = RispoccRx.charAt(0);
                                if (RispoCC == (char) 6) {
                                    InvioScontrino = false;
                                } else if (RispoCC == (char) 21) {
                                    InvioScontrino = false;
                                    InvioCmd = false;
                                    ErrorScontrino = 5;
                                }
                            } else {
                                RispoccRx.append(ValoreAU);
                            }
                        }
                    }

                } catch (IOException e) {
                    // A failure in this phase is only logged. InvioCmd keeps its value, so unless
                    // a NAK arrived the command is still attempted.
                    e.printStackTrace();
                    loggerDefault.writeLog("P17 -> StartTransazione -> Get Receipt Exception -> " + e.getMessage());
                }
            }
            //Se ho aperto la connessione
            if (InvioCmd) {
                try {
                    //Invio Comando
                    RispoccRx = new StringBuilder();
                    // The buffer and loop flag are reset because the receipt request phase may
                    // have filled and cleared them.
                    InvioScontrino = true;
                    //Imposto Timeout
                    this.mysocket.setSoTimeout(TIMEOUT_COM);
                    //Invio Comando Al Terminale
                    out.write(this.ComandoTra.getBytes());
                    // Marks that the command has left the socket; from here an IO or runtime
                    // failure gives code 4 instead of 3.
                    ComandoInviato = true;
                    //Attendo la conferma di ricezione del comando (ACK / NAK)
                    while (InvioScontrino) {
                        // read returns -1 only at end of stream; that is reported as an IO
                        // failure so the loop ends.
                        int ValoreRx = in.read();
                        if (ValoreRx == -1) throw new IOException("Connection closed by terminal");
                        if (ValoreRx != -1) {
                            char Valore = (char) ValoreRx;
                            if (Valore == (char) 3) {
                                in.read();// Leggo il LRC
                                // Same ACK/NAK rule as for the receipt request: ACK proceeds to
                                // the reply, and NAK stops with code 5.
                                RispoCC = RispoccRx.charAt(0);
                                if (RispoCC == (char) 6) {
                                    InvioScontrino = false;
                                } else if (RispoCC == (char) 21) {
                                    InvioScontrino = false;
                                    InvioCmd = false;
                                    ErrorScontrino = 5;
                                }
                            } else {
                                RispoccRx.append(Valore);
                            }
                        }
                    }//Fine While Ascolto
                    // The reply is read only after an ACK. After a NAK, InvioCmd is false and code
                    // 5 remains.
                    if (InvioCmd) {
                        RispoccRx = new StringBuilder();
                        InvioScontrino = true;
                        //Ascolto i dati in entrata dal terminale
                        while (InvioScontrino) {
                            // Reads the reply up to ETX and discards the LRC byte that follows.
                            // EOT (4) clears the buffer, so only the content after the last EOT is
                            // kept.
                            int ValoreRx = in.read();
                            if (ValoreRx == -1) throw new IOException("Connection closed by terminal");
                            if (ValoreRx != -1) {
                                char Valore = (char) ValoreRx;
                                if (Valore == (char) 3) {
                                    in.read();// Leggo il LRC
                                    InvioScontrino = false;
                                } else if (Valore == (char) 4) {//Ricevo Schermata
                                    RispoccRx = new StringBuilder();
                                } else
                                    RispoccRx.append(Valore);
                            }
                        }//Fine While Ascolto
                        //Gestisco la risposta
                        if (!RispoccRx.toString().isEmpty()) {
                            // Drops the frame's first character (the STX) so that index 0 becomes
                            // the first digit of the terminal ID.
                            RispoccRx = new StringBuilder(RispoccRx.toString().substring(1));
                            // With the same header layout as outgoing frames, an eight-digit
                            // terminal ID followed by a two-character command field, index 9 holds
                            // the reply's command letter.
                            RispoCC = RispoccRx.charAt(9);
                            // 'E' answers payment, cashback, extended payment, check and reversal,
                            // and CodiceComando then picks which field layout to read.
                            if (RispoCC == 'E') {
                                //Pagamento e Pagamento con Cashback
                                if ((CodiceComando == 'P') || (CodiceComando == 'M')) {
                                    //String Risposta
                                    String CartaS = "";
                                    String IDaqS;
                                    String StanS;
                                    String NumOpS;
                                    //Recupero I Dati
                                    char CartaC = RispoccRx.charAt(47);
                                    if (CartaC == '1') {
                                        CartaS = "Carta Bancomat";
                                    } else if (CartaC == '2') {
                                        CartaS = "Carta di Credito";
                                    } else if (CartaC == '3') {
                                        CartaS = "Altra Carta";
                                    }
                                    // Fixed offsets: acquirer ID 48-59 (11 characters), STAN 59-65
                                    // (6) and operation number 65-71 (6). A shorter reply throws
                                    // StringIndexOutOfBoundsException, which is caught below as a
                                    // RuntimeException with code 4.
                                    IDaqS = RispoccRx.substring(48, 59);
                                    StanS = RispoccRx.substring(59, 65);
                                    NumOpS = RispoccRx.substring(65, 71);
                                    //Verifico lo stato
                                    if (!RispoccRx.substring(10, 12).equals("00")) {
                                        //Errore
                                        String Errore;
                                        // The result code is at 10-12 and "00" means success. "05"
                                        // and "09" get fixed texts, and any other code shows the
                                        // 24-character message at 12-36.
                                        if ((RispoccRx.substring(10, 12).equals("05"))) {
                                            Errore =  "CARTA NON PRESENTE";
                                        }
                                        else if ((RispoccRx.substring(10, 12).equals("09"))) {
                                            Errore =  "TAG da GT non previsto";
                                        }
                                        else {
                                            //Recupero messaggio di errore
                                            Errore = RispoccRx.substring(12, 36);
                                        }
                                        //Creo la risposta
                                        RispoDev = "ESITO: Errore - " + Errore + "|" + "TIPO CARTA: " + CartaS + "|" + "ID ACQUIRER: " + IDaqS + "|" + "STAN: " + StanS + "|" + "NUMERO OPERAZIONE: " + NumOpS + "|";
                                        // Code 9 also stops the receipt read later, since receipt
                                        // blocks are collected only while ErrorScontrino is 1.
                                        ErrorScontrino = 9;
                                    } else {
                                        //Dati Transazione
                                        String DataS;
                                        String OraS;
                                        // Success layout: PAN 12-31, entry type 31-34,
                                        // authorization 34-40, then seven characters at 40-47
                                        // holding a three-digit day of the year followed by the
                                        // time as HHmm.
                                        String PANS = RispoccRx.substring(12, 31);
                                        String TipoS;
                                        String AutoS;
                                        //Recupero Dettagli aggiuntivi
                                        String TipoR = RispoccRx.substring(31, 34);
                                        // Known entry codes become readable labels, and an unknown
                                        // code is shown as received.
                                        switch (TipoR) {
                                            case "CLI":
                                                TipoS = "Cless CHIP";
                                                break;
                                            case "CLS":
                                                TipoS = "Cless Magstripe";
                                                break;
                                            case "ICC":
                                                TipoS = "Carta CHIP";
                                                break;
                                            case "MAG":
                                                TipoS = "Carta banda magnetica";
                                                break;
                                            case "MAN":
                                                TipoS = "Manuale";
                                                break;
                                            default:
                                                TipoS = TipoR;
                                                break;
                                        }
                                        AutoS = RispoccRx.substring(34, 40);
                                        //Calcolo Data
                                        String CalDateR = RispoccRx.substring(40, 47);
                                        //Calcolo Ora
                                        String OraR = CalDateR.substring(CalDateR.length() - 4);
                                        // The last four of the seven characters give the time,
                                        // e.g. "0451430" gives "1430" and then "14:30".
                                        OraS = OraR.substring(0, 2) + ":" + OraR.substring(2, 4);
                                        //Calcolo la Data (giorno dell'anno corrente)
                                        String MeseDataR = CalDateR.substring(0, CalDateR.length() - 4);
                                        // The reply carries no year, so the current year from the
                                        // local clock is joined with the day-of-year digits, e.g.
                                        // the current year followed by "045".
                                        String AnnoCorrente = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
                                        String DataS2 = AnnoCorrente + MeseDataR;
                                        //Genera Data
                                        SimpleDateFormat formatter = new SimpleDateFormat("yyyyD");
                                        // Pattern "yyyyD" reads four year digits and then the day
                                        // of the year, so "045" is the 45th day, printed as
                                        // dd/MM/yyyy. A parse failure throws ParseException, which
                                        // is caught below, logged and leaves the result code
                                        // unchanged.
                                        Date date = formatter.parse(DataS2);
                                        //Genero la Data
                                        DataS = new SimpleDateFormat("dd/MM/yyyy").format(date);
                                        //Creo la risposta
                                        RispoDev = "ESITO: ok|" + "DATA: " + DataS + "|" + "ORA: " + OraS + "|" + "PAN: " + PANS + "|" + "TIPO TRANSAZIONE: " + TipoS + "|" + "TIPO CARTA: " + CartaS + "|" + "ID ACQUIRER: " + IDaqS + "|" + "STAN: " + StanS + "|" + "NUMERO OPERAZIONE: " + NumOpS + "|" + "CODICE AUTORIZZAZIONE: " + AutoS + "|";
                                    }
                                }
                                //Pagamento Esteso
                                else if ((CodiceComando == 'X')) {
                                    //String Risposta
                                    String CartaS = "";
                                    String IDaqS;
                                    String StanS;
                                    String NumOpS;
                                    //Recupero I Dati
                                    char CartaC = RispoccRx.charAt(47);
                                    if (CartaC == '1') {
                                        CartaS = "Carta Bancomat";
                                    } else if (CartaC == '2') {
                                        CartaS = "Carta di Credito";
                                    } else if (CartaC == '3') {
                                        CartaS = "Altra Carta";
                                    }
                                    IDaqS = RispoccRx.substring(48, 59);
                                    StanS = RispoccRx.substring(59, 65);
                                    NumOpS = RispoccRx.substring(65, 71);
                                    // The extended reply adds a three-character action code at
                                    // 71-74, so it needs at least 74 characters.
                                    String ActionCode = RispoccRx.substring(71, 74);
                                    //Verifico lo stato
                                    if (!RispoccRx.substring(10, 12).equals("00")) {
                                        //Errore
                                        String Errore;
                                        // The result code is handled as in the payment branch. The
                                        // error text then also selects the final code: containing
                                        // "ANNULLATA" gives 10, "NEGATA" or "RIFIUTATA" gives 11,
                                        // and anything else 9, with "ANNULLATA" tested first.
                                        if ((RispoccRx.substring(10, 12).equals("05"))) {
                                            Errore =  "CARTA NON PRESENTE";
                                        }
                                        else if ((RispoccRx.substring(10, 12).equals("09"))) {
                                            Errore =  "TAG da GT non previsto";
                                        }
                                        else {
                                            //Recupero messaggio di errore
                                            Errore = RispoccRx.substring(12, 36);
                                        }
                                        //Creo la risposta
                                        RispoDev = "ESITO: Errore - " + Errore + "|" + "TIPO CARTA: " + CartaS + "|" + "ID ACQUIRER: " + IDaqS + "|" + "STAN: " + StanS + "|" + "NUMERO OPERAZIONE: " + NumOpS + "|" + "ACTION CODE: "+ActionCode+"|";
                                        //Gestisco errore
                                        if (Errore.contains("ANNULLATA")) {
                                            //Transazione annullata
                                            ErrorScontrino = 10;
                                        }
                                        else if ((Errore.contains("NEGATA")) || (Errore.contains("RIFIUTATA"))) {
                                            //Transazione Rifiutata
                                            ErrorScontrino = 11;
                                        }
                                        else {
                                            ErrorScontrino = 9;
                                        }
                                    } else {
                                        //Dati Transazione
                                        String DataS;
                                        String OraS;
                                        // Success fields use the same offsets as the payment
                                        // branch, and the action code is added to the text.
                                        String PANS = RispoccRx.substring(12, 31);
                                        String TipoS;
                                        String AutoS;
                                        //Recupero Dettagli aggiuntivi
                                        String TipoR = RispoccRx.substring(31, 34);
                                        switch (TipoR) {
                                            case "CLI":
                                                TipoS = "Cless CHIP";
                                                break;
                                            case "CLS":
                                                TipoS = "Cless Magstripe";
                                                break;
                                            case "ICC":
                                                TipoS = "Carta CHIP";
                                                break;
                                            case "MAG":
                                                TipoS = "Carta banda magnetica";
                                                break;
                                            case "MAN":
                                                TipoS = "Manuale";
                                                break;
                                            default:
                                                TipoS = TipoR;
                                                break;
                                        }
                                        AutoS = RispoccRx.substring(34, 40);
                                        //Calcolo Data
                                        String CalDateR = RispoccRx.substring(40, 47);
                                        //Calcolo Ora
                                        String OraR = CalDateR.substring(CalDateR.length() - 4);
                                        OraS = OraR.substring(0, 2) + ":" + OraR.substring(2, 4);
                                        //Calcolo la Data (giorno dell'anno corrente)
                                        String MeseDataR = CalDateR.substring(0, CalDateR.length() - 4);
                                        String AnnoCorrente = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
                                        String DataS2 = AnnoCorrente + MeseDataR;
                                        //Genera Data
                                        SimpleDateFormat formatter = new SimpleDateFormat("yyyyD");
                                        Date date = formatter.parse(DataS2);
                                        //Genero la Data
                                        DataS = new SimpleDateFormat("dd/MM/yyyy").format(date);
                                        //Creo la risposta
                                        RispoDev = "ESITO: ok|" + "DATA: " + DataS + "|" + "ORA: " + OraS + "|" + "PAN: " + PANS + "|" + "TIPO TRANSAZIONE: " + TipoS + "|" + "TIPO CARTA: " + CartaS + "|" + "ID ACQUIRER: " + IDaqS + "|" + "STAN: " + StanS + "|" + "NUMERO OPERAZIONE: " + NumOpS + "|" + "CODICE AUTORIZZAZIONE: " + AutoS + "|" + "ACTION CODE: "+ActionCode+"|";
                                    }
                                }
                                //Verifica
                                else if ((CodiceComando == 'H')) {
                                    //String Risposta
                                    String CartaS = "";
                                    String IDaqS;
                                    String StanS;
                                    String NumOpS;
                                    //Recupero I Dati
                                    char CartaC = RispoccRx.charAt(47);
                                    if (CartaC == '1') {
                                        CartaS = "Carta Bancomat";
                                    } else if (CartaC == '2') {
                                        CartaS = "Carta di Credito";
                                    } else if (CartaC == '3') {
                                        CartaS = "Altra Carta";
                                    }
                                    IDaqS = RispoccRx.substring(48, 59);
                                    StanS = RispoccRx.substring(59, 65);
                                    NumOpS = RispoccRx.substring(65, 71);
                                    //Verifico lo stato
                                    if (!RispoccRx.substring(10, 12).equals("00")) {
                                        //Errore
                                        String Errore;
                                        // Only "09" gets a fixed text here. Every other non-zero
                                        // code shows the message at 12-36, including "05".
                                        if ((RispoccRx.substring(10, 12).equals("09"))) {
                                            Errore =  "TAG da GT non previsto";
                                        }
                                        else {
                                            //Recupero messaggio di errore
                                            Errore = RispoccRx.substring(12, 36);
                                        }
                                        //Creo la risposta
                                        RispoDev = "ESITO: Errore - " + Errore + "|" + "TIPO CARTA: " + CartaS + "|" + "ID ACQUIRER: " + IDaqS + "|" + "STAN: " + StanS + "|" + "NUMERO OPERAZIONE: " + NumOpS + "|";
                                        // Like the payment branch, any error gives code 9 and no
                                        // receipt is read.
                                        ErrorScontrino = 9;
                                    } else {
                                        //Dati Transazione
                                        String DataS;
                                        String OraS;
                                        String PANS = RispoccRx.substring(12, 31);
                                        String TipoS;
                                        String AutoS;
                                        //Recupero Dettagli aggiuntivi
                                        String TipoR = RispoccRx.substring(31, 34);
                                        switch (TipoR) {
                                            case "CLI":
                                                TipoS = "Cless CHIP";
                                                break;
                                            case "CLS":
                                                TipoS = "Cless Magstripe";
                                                break;
                                            case "ICC":
                                                TipoS = "Carta CHIP";
                                                break;
                                            case "MAG":
                                                TipoS = "Carta banda magnetica";
                                                break;
                                            case "MAN":
                                                TipoS = "Manuale";
                                                break;
                                            default:
                                                TipoS = TipoR;
                                                break;
                                        }
                                        AutoS = RispoccRx.substring(34, 40);
                                        //Calcolo Data
                                        String CalDateR = RispoccRx.substring(40, 47);
                                        //Calcolo Ora
                                        String OraR = CalDateR.substring(CalDateR.length() - 4);
                                        OraS = OraR.substring(0, 2) + ":" + OraR.substring(2, 4);
                                        //Calcolo la Data (giorno dell'anno corrente)
                                        String MeseDataR = CalDateR.substring(0, CalDateR.length() - 4);
                                        String AnnoCorrente = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
                                        String DataS2 = AnnoCorrente + MeseDataR;
                                        //Genera Data
                                        SimpleDateFormat formatter = new SimpleDateFormat("yyyyD");
                                        Date date = formatter.parse(DataS2);
                                        //Genero la Data
                                        DataS = new SimpleDateFormat("dd/MM/yyyy").format(date);
                                        //Creo la risposta
                                        RispoDev = "ESITO: ok|" + "DATA: " + DataS + "|" + "ORA: " + OraS + "|" + "PAN: " + PANS + "|" + "TIPO TRANSAZIONE: " + TipoS + "|" + "TIPO CARTA: " + CartaS + "|" + "ID ACQUIRER: " + IDaqS + "|" + "STAN: " + StanS + "|" + "NUMERO OPERAZIONE: " + NumOpS + "|" + "CODICE AUTORIZZAZIONE: " + AutoS + "|";
                                    }
                                }
                                //Storno
                                else if ((CodiceComando == 'S')) {
                                    //String Risposta
                                    String CartaS = "";
                                    String IDaqS;
                                    String StanS;
                                    String NumOpS;
                                    //Recupero I Dati
                                    char CartaC = RispoccRx.charAt(47);
                                    if (CartaC == '1') {
                                        CartaS = "Carta Bancomat";
                                    } else if (CartaC == '2') {
                                        CartaS = "Carta di Credito";
                                    } else if (CartaC == '3') {
                                        CartaS = "Altra Carta";
                                    }
                                    IDaqS = RispoccRx.substring(48, 59);
                                    StanS = RispoccRx.substring(59, 65);
                                    NumOpS = RispoccRx.substring(65, 71);
                                    // A reversal reply also carries the action code at 71-74,
                                    // shown in both the error and the success text.
                                    String ActionCode = RispoccRx.substring(71, 74);
                                    //Verifico lo stato
                                    if (!RispoccRx.substring(10, 12).equals("00")) {
                                        //Errore
                                        String Errore;
                                        if ((RispoccRx.substring(10, 12).equals("09"))) {
                                            Errore =  "TAG da GT non previsto";
                                        }
                                        else {
                                            //Recupero messaggio di errore
                                            Errore = RispoccRx.substring(12, 36);
                                        }
                                        //Creo la risposta
                                        RispoDev = "ESITO: Errore - " + Errore + "|" + "TIPO CARTA: " + CartaS + "|" + "ID ACQUIRER: " + IDaqS + "|" + "STAN: " + StanS + "|" + "NUMERO OPERAZIONE: " + NumOpS + "|" + "ACTION CODE: "+ActionCode+"|";
                                        ErrorScontrino = 9;
                                    } else {
                                        //Dati Transazione
                                        String DataS;
                                        String OraS;
                                        // No authorization code is read on success. The entry type
                                        // and the date and time come from the same offsets as
                                        // payment.
                                        String PANS = RispoccRx.substring(12, 31);
                                        String TipoS;
                                        //Recupero Dettagli aggiuntivi
                                        String TipoR = RispoccRx.substring(31, 34);
                                        switch (TipoR) {
                                            case "CLI":
                                                TipoS = "Cless CHIP";
                                                break;
                                            case "CLS":
                                                TipoS = "Cless Magstripe";
                                                break;
                                            case "ICC":
                                                TipoS = "Carta CHIP";
                                                break;
                                            case "MAG":
                                                TipoS = "Carta banda magnetica";
                                                break;
                                            case "MAN":
                                                TipoS = "Manuale";
                                                break;
                                            default:
                                                TipoS = TipoR;
                                                break;
                                        }
                                        //Calcolo Data
                                        String CalDateR = RispoccRx.substring(40, 47);
                                        //Calcolo Ora
                                        String OraR = CalDateR.substring(CalDateR.length() - 4);
                                        OraS = OraR.substring(0, 2) + ":" + OraR.substring(2, 4);
                                        //Calcolo la Data (giorno dell'anno corrente)
                                        String MeseDataR = CalDateR.substring(0, CalDateR.length() - 4);
                                        String AnnoCorrente = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
                                        String DataS2 = AnnoCorrente + MeseDataR;
                                        //Genera Data
                                        SimpleDateFormat formatter = new SimpleDateFormat("yyyyD");
                                        Date date = formatter.parse(DataS2);
                                        //Genero la Data
                                        DataS = new SimpleDateFormat("dd/MM/yyyy").format(date);
                                        //Creo la risposta
                                        RispoDev = "ESITO: ok|" + "DATA: " + DataS + "|" + "ORA: " + OraS + "|" + "PAN: " + PANS + "|" + "TIPO TRANSAZIONE: " + TipoS + "|" + "TIPO CARTA: " + CartaS + "|" + "ID ACQUIRER: " + IDaqS + "|" + "STAN: " + StanS + "|" + "NUMERO OPERAZIONE: " + NumOpS + "|" + "ACTION CODE: "+ActionCode+"|";
                                    }
                                }
                            }
                            //Stato
                            else if (RispoCC == 's') {
                                // Status reply: three two-digit groups at 20-26 are joined with
                                // slashes, the last one prefixed with "20", and 26-30 gives the
                                // time.
                                if ((CodiceComando == 's')) {
                                    //Recupero Dettagli aggiuntivi
                                    String DataS = RispoccRx.substring(20, 22) + "/" + RispoccRx.substring(22, 24) + "/20" + RispoccRx.substring(24, 26);
                                    String OraS = RispoccRx.substring(26, 28) + ":" + RispoccRx.substring(28, 30);
                                    // The status digit at 30 maps '0' to '5' to a description; any
                                    // other value leaves StatoS empty.
                                    char Stato = RispoccRx.charAt(30);
                                    String StatoS = "";
                                    if (Stato == '0') {
                                        StatoS = "Terminale non configurato";
                                    } else if (Stato == '1') {
                                        StatoS = "Terminale configurato / NO DLL";
                                    } else if (Stato == '2') {
                                        StatoS = "Terminale operativo (dopo DLL)";
                                    } else if (Stato == '3') {
                                        StatoS = "Terminale disallineato (eseguire riavvio manuale)";
                                    } else if (Stato == '4') {
                                        StatoS = "Chiavi KMPB e/o KPOS corrotte (eseguire primo DLL)";
                                    } else if (Stato == '5') {
                                        StatoS = "E stato sollecitato un telecaricamento SW";
                                    }
                                    String RsRisp = "";
                                    // Anything after index 30 is returned as the release text, so
                                    // a reply of exactly 31 characters gives an empty release.
                                    if (RispoccRx.length() > 31) {
                                        RsRisp = RispoccRx.substring(31);
                                    }
                                    //Creo la risposta
                                    RispoDev = "DATA: " + DataS + "|" + "ORA: " + OraS + "|" + "STATO: " + StatoS + "|" + "RELEASE: " + RsRisp + "|";
                                }
                            }
                            //Chiusura
                            else if (RispoCC == 'C') {
                                if ((CodiceComando == 'C')) {
                                    //Verifico lo stato
                                    if (RispoccRx.substring(10, 12).equals("00")) {
                                        // On "00" the POS and host totals in cents are the
                                        // 16-digit fields at 12-28 and 28-44.
                                        RispoDev = "ESITO: ok|" + "TOTALE IN CENTESIMI POS: " + RispoccRx.substring(12, 28) + "|" + "TOTALE IN CENTESIMI DA HOST: " + RispoccRx.substring(28, 44) + "|";
                                    } else {
                                        //Errore
                                        String TagR = "TAG da GT non previsto";
                                        // For codes other than "09", the message at 12-31 is shown
                                        // with surrounding spaces trimmed; the action code at
                                        // 31-34 is appended in both cases.
                                        if (!RispoccRx.substring(10, 12).equals("09")) {
                                            //Recupero messaggio di errore
                                            TagR = RispoccRx.substring(12, 31).trim();
                                        }
                                        String ActionCode = RispoccRx.substring(31, 34);
                                        RispoDev = "ESITO: Errore - " + TagR + "|" + "ACTIONCODE: " + ActionCode+"|";
                                        ErrorScontrino = 9;
                                    }
                                }
                            }
                            //Totali
                            else if (RispoCC == 'T') {
                                if ((CodiceComando == 'T')) {
                                    //Verifico lo stato
                                    if (RispoccRx.substring(10, 12).equals("00")) {
                                        // Only the POS total at 12-28 is returned; this reply has
                                        // no host total.
                                        RispoDev = "ESITO: ok|" + "TOTALE IN CENTESIMI POS: " + RispoccRx.substring(12, 28) + "|";
                                    } else {
                                        //Errore
                                        String TagR = "TAG da GT non previsto";
                                        // Same error text rule as the closing branch but without
                                        // an action code.
                                        if (!RispoccRx.substring(10, 12).equals("09")) {
                                            //Recupero messaggio di errore
                                            TagR = RispoccRx.substring(12, 31).trim();
                                        }
                                        RispoDev = "ESITO: Errore - " + TagR + "|";
                                        ErrorScontrino = 9;
                                    }
                                }
                            }
                            //Accredito
                            else if (RispoCC == 'A') {
                                if ((CodiceComando == 'A')) {
                                    //String Risposta
                                    String PANS;
                                    String TipoS;
                                    String AutoS;
                                    String IDaqS;
                                    // The credit branch reads all fields even on error and records
                                    // the outcome in Esito: "00" gives ok, "09" a fixed text, and
                                    // anything else plain "Errore".
                                    String Esito;
                                    String DataS;
                                    String OraS;
                                    String TipoR;
                                    //Verifico lo stato
                                    if (RispoccRx.substring(10, 12).equals("00")) {
                                        Esito = "ok";
                                    }
                                    else if ((RispoccRx.substring(10, 12).equals("09"))) {
                                        Esito = "Errore - TAG da GT non previsto";
                                    }
                                    else {
                                        Esito = "Errore";
                                    }
                                    //Dati Transazione
                                    PANS = RispoccRx.substring(12, 31);
                                    //Recupero Dettagli aggiuntivi
                                    TipoR = RispoccRx.substring(31, 34);
                                    switch (TipoR) {
                                        case "CLI":
                                            TipoS = "Cless CHIP";
                                            break;
                                        case "CLS":
                                            TipoS = "Cless Magstripe";
                                            break;
                                        case "ICC":
                                            TipoS = "Carta CHIP";
                                            break;
                                        case "MAG":
                                            TipoS = "Carta banda magnetica";
                                            break;
                                        case "MAN":
                                            TipoS = "Manuale";
                                            break;
                                        default:
                                            TipoS = TipoR;
                                            break;
                                    }
                                    AutoS = RispoccRx.substring(34, 40);
                                    // Credit uses its own layout, acquirer ID at 40-51 and date
                                    // and time at 51-58, instead of the 48-59 and 40-47 used by
                                    // payment.
                                    IDaqS = RispoccRx.substring(40, 51);
                                    //Calcolo Data
                                    String CalDateR = RispoccRx.substring(51, 58);
                                    //Calcolo Ora
                                    String OraR = CalDateR.substring(CalDateR.length() - 4);
                                    OraS = OraR.substring(0, 2) + ":" + OraR.substring(2, 4);
                                    //Calcolo la Data (giorno dell'anno corrente)
                                    String MeseDataR = CalDateR.substring(0, CalDateR.length() - 4);
                                    String AnnoCorrente = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
                                    String DataS2 = AnnoCorrente + MeseDataR;
                                    //Genera Data
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyD");
                                    Date date = formatter.parse(DataS2);
                                    //Genero la Data
                                    DataS = new SimpleDateFormat("dd/MM/yyyy").format(date);
                                    //Creo la risposta
                                    RispoDev = "ESITO: " + Esito + "|" + "DATA: " + DataS + "|" + "ORA: " + OraS + "|" + "PAN: " + PANS + "|" + "TIPO: " + TipoS + "|" + "AUTORIZZAZIONE: " + AutoS + "|" + "ID ACQUIRER: " + IDaqS + "|";
                                    //Gestisco errore
                                    if (!Esito.equals("ok")) {
                                        // Any outcome other than ok sets code 9, which also blocks
                                        // the receipt read.
                                        ErrorScontrino = 9;
                                    }
                                }
                            }
                        }
                        // Logs the text even when no branch matched, in which case RispoDev is
                        // still empty.
                        loggerDefault.writeLog("P17 -> StartTransazione -> Manage Response -> Risposta " + RispoDev);
                        //Invio Scontrino
                        RispoccRx = new StringBuilder();
                        // ACK, ETX and 122, where 122 is 127 ^ 6 ^ 3, the LRC of those two
                        // characters. It acknowledges the reply here and is sent again after each
                        // receipt block.
                        String RispoCC2 = (char) 6 + String.valueOf((char) 3) + (char) 122;
                        byte[] byteArray = RispoCC2.getBytes();
                        //Invio ACK
                        out.write(byteArray);
                        //Se ho scontrino stampabile
                        if ((ScontrinoS) && (ErrorScontrino == 1)) {
                            try {
                                //Il blocco contenente ESC è l'ultimo dello scontrino
                                boolean UltimoBlocco = false;
                                // UltimoBlocco starts false, so the loop goes on until a block
                                // containing ESC has been stored and acknowledged.
                                InvioScontrino = true;
                                //Ascolto dati in arrivo
                                while (InvioScontrino) {
                                    int ValoreRx = in.read();
                                    if (ValoreRx == -1) throw new IOException("Connection closed by terminal");
                                    if (ValoreRx != -1) {
                                        char Valore = (char) ValoreRx;
                                        if (Valore == (char) 3) {
                                            in.read();// Leggo il LRC
                                            // At ETX the LRC byte is read and ignored. A non-empty
                                            // block loses its first 11 characters, the rest is
                                            // appended to ScontrinoDev, and the block is
                                            // acknowledged; an empty buffer at ETX is neither
                                            // stored nor acknowledged.
                                            if (RispoccRx.length() > 0) {
                                                ScontrinoDev.append(RispoccRx.substring(11));
                                                RispoccRx = new StringBuilder();
                                                //Invio ACK
                                                out.write(RispoCC2.getBytes());
                                                // The loop ends only after the block that contained
                                                // ESC (27) has been stored and acknowledged.
                                                if (UltimoBlocco) {
                                                    InvioScontrino = false;
                                                }
                                            }
                                        } else if (Valore == (char) 4) {//Ricevo Schermata
                                            // EOT discards the partial block, as it does in the
                                            // reply loop.
                                            RispoccRx = new StringBuilder();
                                        } else {
                                            RispoccRx.append(Valore);
                                            if (Valore == (char) 27) {
                                                UltimoBlocco = true;
                                            }
                                        }
                                    }
                                }//Chiudo While
                            } catch (Exception exception) {
                                // A failure while reading receipt blocks is only logged. The
                                // result code stays 1, so the command ends as success with
                                // whatever receipt text was gathered.
                                exception.printStackTrace();
                                loggerDefault.writeLog("P17 -> StartTransazione -> Manage Response Exception -> " + exception.getMessage());
                            }
                        }
                    }
                } catch (IOException exception) {
                    exception.printStackTrace();
                    loggerDefault.writeLog("P17 -> StartTransazione -> IO Exception -> " + exception.getMessage());
                    // A read that waits longer than TIMEOUT_COM (120 * 1000 = 120000 ms) arrives
                    // here as SocketTimeoutException. The code is 4 if the command had been
                    // written, else 3.
                    ErrorScontrino = ComandoInviato ? 4 : 3;
                } catch (ParseException e) {
                    e.printStackTrace();
                    // The date parse failure is only logged, so ErrorScontrino keeps its value and
                    // RispoDev keeps what it held before the failed branch.
                    loggerDefault.writeLog("P17 -> StartTransazione -> ParseException -> " + e.getMessage());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    loggerDefault.writeLog("P17 -> StartTransazione -> Response Exception -> " + e.getMessage());
                    // Covers index errors from replies shorter than the offsets read above, with
                    // the same 4-or-3 rule as IO failures.
                    ErrorScontrino = ComandoInviato ? 4 : 3;
                }
            }
            //Chiudo Socket
            try {
                // Runs after every path above; the socket is closed first, and an exception from
                // any of the three close calls is only logged.
                this.mysocket.close();
                out.close();
                in.close();
            } catch (Exception exception) {
                exception.printStackTrace();
                loggerDefault.writeLog("P17 -> StartTransazione -> Close Connection Exception -> " + exception.getMessage());
            }
            //Gestisco esito finale
            this.StatoDev = ErrorScontrino == 1 ? 2 : ErrorScontrino;
        });
        executor.shutdownNow();
    }
}
