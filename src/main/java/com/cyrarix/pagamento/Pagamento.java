/*
 * Static entry points that the host application calls to run payment, reversal, totals, closing,
 * ticket and realignment operations, all driven by settings read from MONETICA.INI on external
 * storage. Each Monetica-backed method logs a separator and its own name, hands its arguments to
 * the matching Monetica routine, prints the stack trace of any of the four checked crypto
 * exceptions, logs campoOutput[0] and then returns 1L. The real outcome therefore travels only
 * through the output array. The ADV methods instead return ADV's own code. PagamentoADVGetResult
 * builds, sends, verifies and decrypts a get-result message itself, reading the static connection
 * settings and reusing the shared cLog field.
 */
package com.cyrarix.pagamento;

import android.content.Context;
import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.NoSuchPaddingException;

/**
* <p>
 * Interfaccia tra l'applicazione e
 * la logica necessaria ad eseguire il pagamento.
 *
 */
public class Pagamento {
    public static String path = "C:\\Users\\user01\\AndroidStudioProjects\\SdkAndroidAmoneyPay_2";
    /**
     * Each of these nine settings is read from the INI file separately, in declaration order, when
     * the class is first initialised. A later edit to the file is not seen until the class is
     * loaded again.
     */
    public static String IP_SSA = MessageBuilderPagamento.readINIFile("IP1", "/storage/emulated/0/EPP2/" + "MONETICA.INI");
    /**
     * Parsed with Integer.parseInt in PagamentoADVGetResult, so a missing or non-numeric value
     * there raises a NumberFormatException that that method does not catch.
     */
    private static String porta_SSA = MessageBuilderPagamento.readINIFile("PORTA1", "/storage/emulated/0/EPP2/" + "MONETICA.INI");
    private static String POS_SHOW_QRCODE = MessageBuilderPagamento.readINIFile("POS_SHOW_QRCODE", "/storage/emulated/0/EPP2/" + "MONETICA.INI");
    /**
     * Used as the link identifier both when the get-result request is built and when its reply is
     * decrypted, so both steps use the same value.
     */
    private static String RUPP_ECOMM = MessageBuilderPagamento.readINIFile("RUPP_ECOMM", "/storage/emulated/0/EPP2/" + "MONETICA.INI");
    private static String porta_BPE = MessageBuilderPagamento.readINIFile("PORTA_BPE", "/storage/emulated/0/EPP2/" + "MONETICA.INI");
    private static String porta2 = MessageBuilderPagamento.readINIFile("PORTA2", "/storage/emulated/0/EPP2/" + "MONETICA.INI");
    private static String IP_pos = MessageBuilderPagamento.readINIFile("IP_POS", "/storage/emulated/0/EPP2/" + "MONETICA.INI");
    private static String porta_pos = MessageBuilderPagamento.readINIFile("PORTA_POS", "/storage/emulated/0/EPP2/" + "MONETICA.INI");
    /**
     * Read as a number of seconds and multiplied by 1000 before use as the socket timeout. For
     * example, "30" becomes 30000 milliseconds.
     */
    private static String TMO_PAGAMENTO_DTP = MessageBuilderPagamento.readINIFile("TMO_PAGAMENTO_DTP", "/storage/emulated/0/EPP2/" + "MONETICA.INI");
    public static boolean MoneticaReading = false;
    public static boolean GiftCardReading = false;
    /**
     * Shared by every method that builds a log line, so it only ever holds the text of the most
     * recent message.
     */
    public static String cLog;
    public static int timeout = 10000;
    public static final long S_OK = 0;


    /**
     * Hands importo, campoOutput and context to Monetica.paymentProcess. Whatever Monetica writes
     * into campoOutput[0] is the caller's only view of the result, because the return value is 1L
     * both on success and after a caught crypto exception. campoOutput must have at least one
     * slot, because it is read after the try block on every path.
     */
    public static long pagamentoPlus(long importo, String[] campoInput, String[] campoOutput, Context context){
        try {
            // The long separator marks where each library call starts in the log, so the lines of
            // consecutive calls can be told apart.
            MyLogger.appendLog("================================================================================================================================================");
            MyLogger.appendLog("chiamata alla libreria, metodo pagamentoPlus, importo: " + importo);
            Monetica.paymentProcess(importo, campoOutput, context);

        } catch (NoSuchAlgorithmException e) {
            // The exception is only printed and execution continues. campoOutput[0] then holds
            // whatever Monetica had written before failing, if anything.
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        // Runs after both the normal and the caught-exception path. String concatenation renders a
        // null slot as "null", so it does not throw.
        MyLogger.appendLog("messaggio restituito alla libreria: " + campoOutput[0]);
        // Constant, whatever the outcome of the operation.
        return 1L;
    }

    /**
     * Asks Monetica.totaliProcess for host totals without an amount. The result comes back in
     * campoOutput[0], and the same exception and return handling applies as in pagamentoPlus.
     */
    public static long richiestaTotaliHost(String[] campoOutput, Context context){
        try {
            MyLogger.appendLog("================================================================================================================================================");
            MyLogger.appendLog("chiamata alla libreria, metodo richiestaTotaliHost");
            Monetica.totaliProcess(campoOutput, context);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        MyLogger.appendLog("messaggio restituito alla libreria: " + campoOutput[0]);
        return 1L;
    }

    /**
     * Delegates the closing operation to Monetica.chiusuraProcess with the caller's context and
     * reports it only through campoOutput[0].
     */
    public static long chiusura(String[] campoOutput, Context context){
        try {
            MyLogger.appendLog("================================================================================================================================================");
            MyLogger.appendLog("chiamata alla libreria, metodo chiusura");
            Monetica.chiusuraProcess(campoOutput, context);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        MyLogger.appendLog("messaggio restituito alla libreria: " + campoOutput[0]);
        return 1L;
    }

    /**
     * Passes the reversal amount, output array and context to Monetica.stornoProcess. Unlike
     * pagamentoPlus, the log line here does not record the amount.
     */
    public static long stornoPlus(long importo, String[] campoInput, String[] campoOutput, Context context){
        try {
            MyLogger.appendLog("================================================================================================================================================");
            MyLogger.appendLog("chiamata alla libreria, metodo stornoPlus");
            Monetica.stornoProcess(importo, campoOutput, context);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        MyLogger.appendLog("messaggio restituito alla libreria: " + campoOutput[0]);
        return 1L;
    }

    /**
     * The BPE variant needs no Context but forwards campoInput to Monetica. campoInput must have
     * at least one element: indexing an empty array throws ArrayIndexOutOfBoundsException, which
     * none of the catch clauses handle.
     */
    public static long paymentBPE (long importo, String[] campoInput, String[] campoOutput){
        try {
            MyLogger.appendLog("================================================================================================================================================");
            MyLogger.appendLog("chiamata alla libreria, metodo paymentBPE, importo: " + String.valueOf(importo));

            //il primo campo di input non deve mai essere null
            if (TextUtils.isEmpty(campoInput[0]))
                campoInput[0] = "";

            // Argument order here is amount, output, then input, which differs from this method's
            // own parameter order. After the guard above, campoInput[0] is never null at this
            // point.
            Monetica.paymentBPEprocess(importo, campoOutput, campoInput);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        MyLogger.appendLog("messaggio restituito alla libreria: " + campoOutput[0]);
        return 1L;
    }

    /**
     * Same flow as paymentBPE. A null first input slot is replaced by "" before
     * Monetica.stornoBPEprocess receives it.
     */
    public static long stornoBPE (long importo, String[] campoInput, String[] campoOutput){
        try {
            MyLogger.appendLog("================================================================================================================================================");
            MyLogger.appendLog("chiamata alla libreria, metodo stornoBPE");

            //il primo campo di input non deve mai essere null
            if (TextUtils.isEmpty(campoInput[0]))
                campoInput[0] = "";

            Monetica.stornoBPEprocess(importo, campoOutput, campoInput);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        MyLogger.appendLog("messaggio restituito alla libreria: " + campoOutput[0]);
        return 1L;
    }

    /**
     * Takes no amount from the caller and passes 0 to Monetica.balanceBPEprocess.
     */
    public static long balanceBPE(String[] campoOutput){
        try {
            MyLogger.appendLog("================================================================================================================================================");
            MyLogger.appendLog("chiamata alla libreria, metodo balanceBPE");

            // The input array is created fresh with one element, so its only slot is null when
            // Monetica reads it. No empty-string substitution happens here, unlike in paymentBPE.
            Monetica.balanceBPEprocess(0, campoOutput, new String[1]);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        MyLogger.appendLog("messaggio restituito alla libreria: " + campoOutput[0]);
        return 1L;
    }

    /**
     * Requests a receipt reprint through Monetica.ristampaScontrinoBPE with amount 0 and a
     * one-element input array whose slot is null. The answer comes back in campoOutput[0].
     */
    public static long ristampaScontrinoBPE(String[] campoOutput){
        try {
            MyLogger.appendLog("================================================================================================================================================");
            MyLogger.appendLog("chiamata alla libreria, metodo ristampaScontrinoBPE");

            Monetica.ristampaScontrinoBPE(0, campoOutput, new String[1]);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        MyLogger.appendLog("messaggio restituito alla libreria: " + campoOutput[0]);
        return 1L;
    }

    /**
     * Only an output array is involved. Monetica.totaliBPEprocess receives no amount and no input.
     */
    public static long totaliBPE(String[] campoOutput){
        try {
            MyLogger.appendLog("================================================================================================================================================");
            MyLogger.appendLog("chiamata alla libreria, metodo totaliBPE");

            Monetica.totaliBPEprocess(campoOutput);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        MyLogger.appendLog("messaggio restituito alla libreria: " + campoOutput[0]);
        return 1L;
    }

    /**
     * Like totaliBPE, this passes only campoOutput to Monetica, here to chiusuraBPEprocess.
     */
    public static long chiusuraBPE(String[] campoOutput){
        try {
            MyLogger.appendLog("================================================================================================================================================");
            MyLogger.appendLog("chiamata alla libreria, metodo chiusuraBPE");

            Monetica.chiusuraBPEprocess(campoOutput);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        MyLogger.appendLog("messaggio restituito alla libreria: " + campoOutput[0]);
        return 1L;
    }

    /**
     * The two inputs arrive as plain strings rather than an array and are forwarded unchanged,
     * with no null substitution, alongside the amount.
     */
    public static long openTicketBC(long importo, String campoInput1, String campoInput2, String[] campoOutput){
        try {
            MyLogger.appendLog("================================================================================================================================================");
            MyLogger.appendLog("chiamata alla libreria, metodo openTicketBC");

            Monetica.openTicketBCProcess(importo, campoInput1, campoInput2, campoOutput);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        MyLogger.appendLog("messaggio restituito alla libreria: " + campoOutput[0]);
        return 1L;
    }

    /**
     * Mirrors openTicketBC but delegates to closeTicketBCProcess with the same four arguments in
     * the same order.
     */
    public static long closeTicketBC(long importo, String campoInput1, String campoInput2, String[] campoOutput){
        try {
            MyLogger.appendLog("================================================================================================================================================");
            MyLogger.appendLog("chiamata alla libreria, metodo closeTicketBC");

            Monetica.closeTicketBCProcess(importo, campoInput1, campoInput2, campoOutput);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        MyLogger.appendLog("messaggio restituito alla libreria: " + campoOutput[0]);
        return 1L;
    }

    /**
     * Forwards amount and two input strings to riallineamentoDBPProcess. The outcome is reported
     * only through campoOutput[0].
     */
    public static long riallineamentoDBP(long importo, String campoInput1, String campoInput2, String[] campoOutput){
        try {
            MyLogger.appendLog("================================================================================================================================================");
            MyLogger.appendLog("chiamata alla libreria, metodo riallineamentoDBP");

            Monetica.riallineamentoDBPProcess(importo, campoInput1, campoInput2, campoOutput);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        MyLogger.appendLog("messaggio restituito alla libreria: " + campoOutput[0]);
        return 1L;
    }

    /**
     * Adds a third input string, which Monetica receives last, after campoOutput.
     */
    public static long riallineamentoDBPV2(long importo, String campoInput1, String campoInput2, String[] campoOutput, String campoInput3){
        try {
            MyLogger.appendLog("================================================================================================================================================");
            // Logs the same method name as riallineamentoDBP, so in the log the two calls look
            // alike.
            MyLogger.appendLog("chiamata alla libreria, metodo riallineamentoDBP");

            Monetica.riallineamentoDBPV2Process(importo, campoInput1, campoInput2, campoOutput, campoInput3);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        MyLogger.appendLog("messaggio restituito alla libreria: " + campoOutput[0]);
        return 1L;
    }

    /**
     * The flags value is forwarded unchanged, and the single input string goes to Monetica before
     * the output array.
     */
    public static long dematerializazioneBP(String campoInput, String[] campoOutput, long flags){
        try {
            MyLogger.appendLog("================================================================================================================================================");
            MyLogger.appendLog("chiamata alla libreria, metodo dematerializazioneBP");

            Monetica.dematerializazioneBPProcess(campoInput, campoOutput, flags);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        MyLogger.appendLog("messaggio restituito alla libreria: " + campoOutput[0]);
        return 1L;
    }

    /**
     * Same shape as dematerializazioneBP, delegating to reverseTransactionDBPProcess with the
     * input, output and flags as given.
     */
    public static long reverseTransactionDBP(String campoInput, String[] campoOutput, long flags){
        try {
            MyLogger.appendLog("================================================================================================================================================");
            MyLogger.appendLog("chiamata alla libreria, metodo reverseTransactionDBP");

            Monetica.reverseTransactionDBPProcess(campoInput, campoOutput, flags);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        MyLogger.appendLog("messaggio restituito alla libreria: " + campoOutput[0]);
        return 1L;
    }

    /**
     * Same shape again, delegating to commitTransactionDBPProcess.
     */
    public static long commitTransactionDBP(String campoInput, String[] campoOutput, long flags){
        try {
            MyLogger.appendLog("================================================================================================================================================");
            MyLogger.appendLog("chiamata alla libreria, metodo commitTransactionDBP");

            Monetica.commitTransactionDBPProcess(campoInput, campoOutput, flags);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        MyLogger.appendLog("messaggio restituito alla libreria: " + campoOutput[0]);
        return 1L;
    }

    // region Blocco funzioni Servizio Avanzato

    public static long PagamentoADV(int TID, long importo,
                                    String[] importi, String[] campi_esplicativi,
                                    String[] dati_esercente, String[] risposta) {
        // Unlike the Monetica wrappers, this neither logs nor catches anything and passes ADV's
        // return code straight back to the caller.
        long AdvRc = ADV.pagamentoext(TID, importo, importi,
                campi_esplicativi, dati_esercente, risposta);
        // Ensures callers can read risposta[0] without a null check. risposta must have at least
        // one element.
        if (risposta[0] == null)
            risposta[0] = "";
        return AdvRc;
    }

    public static long StornoADV(int TID, long importo,
                                 String[] importi, String[] campi_esplicativi,
                                 String[] dati_esercente, String[] dati_vendita, String[] risposta) {
        // The reversal variant also passes dati_vendita to ADV.stornoext, and it returns ADV's
        // code as is.
        long AdvRc = ADV.stornoext(TID, importo, importi,
                campi_esplicativi, dati_esercente, dati_vendita, risposta);
        // Same null-to-empty normalisation of the first response slot as in PagamentoADV.
        if (risposta[0] == null)
            risposta[0] = "";
        return AdvRc;
    }

    public static long PagamentoADVGetResult(int TID, long importo,
                                             String[] Importi, String[] campi_esplicativi,
                                             String RIF, String[] Esito) {

        // Builds a get-result request for the transaction identified by RIF, exchanges it with the
        // SSA server over a socket, verifies and decrypts the reply, and puts one field of the
        // plaintext into Esito[0]. It returns ADV.TRUE only on that path. Each failure
        // (connection, verification, decryption) fills Esito through compilaMsgErroreGemDan and
        // returns ADV.FALSE. The one-element String arrays serve as out-parameters for the calls
        // below.
        String[] TipoCommerce = {""};
        // Both buffers hold ADV.SIZE_MSG bytes. That same size is passed as the largest reply the
        // socket call may write into OUT_MESSAGE_BYTE.
        byte[] IN_MESSAGE_BYTE = new byte[ADV.SIZE_MSG];
        byte[] OUT_MESSAGE_BYTE = new byte[ADV.SIZE_MSG];
        String[] MsgGiuntoInCodifica = {""};
        String[] rc1 = {""};
        String MsgDaGrandeDaInviare;
        String MsgDecifrato;
        //------------------------------------------------
        int RC_int;
        int lenMsgOriginale;
        String LINK_USATO;

        LINK_USATO = RUPP_ECOMM;

        MyLogger.appendLog("================================================================================================================================================");
        cLog = "pagamentoADVgetResult: Richiesta operazione di Get result";
        MyLogger.appendLog(cLog);

        // Fills IN_MESSAGE_BYTE and returns how many of its bytes form the message. That count,
        // not the buffer size, is what gets sent.
        lenMsgOriginale = MessageBuilderPagamento.BuildMessageADV(importo,
                MessageBuilderPagamento.PAGAMENTO_ADV_GET_RESULT
                , RIF, TipoCommerce, rc1, "", LINK_USATO
                , "APP_ID_PLACEHOLDER",
                IN_MESSAGE_BYTE, Integer.toString(TID), Importi, campi_esplicativi);

        // Logs the endpoint before connecting, so a failed connection can be matched to the
        // settings that were read from the INI file.
        cLog = "pagamentoADVgetResult: Connecting with server " + IP_SSA + ":" + porta_SSA;
        MyLogger.appendLog(cLog);
        // restituisce la lunghezza della risposta, 0 se la comunicazione fallisce
        RC_int = SSACommunicationHandler.conn_send_rec_disc_SSA_Byte(IP_SSA, Integer.parseInt(porta_SSA), Integer.parseInt(TMO_PAGAMENTO_DTP) * 1000,
                IN_MESSAGE_BYTE, lenMsgOriginale, OUT_MESSAGE_BYTE, ADV.SIZE_MSG);

        // Zero is the only failure value checked. Any positive length is treated as a reply and
        // goes on to verification.
        if (RC_int == 0) {
            cLog = "pagamentoADVgetResult: Unable to connect with server " + IP_SSA + ":" + porta_SSA;
            MyLogger.appendLog(cLog);
            // The error is reported as "Errore Socket", formatted for PAYMENT_SATIS, and Esito
            // receives it.
            MessageBuilderPagamento.compilaMsgErroreGemDan("Errore Socket", Esito, MessageBuilderPagamento.PAYMENT_SATIS);
            return ADV.FALSE;
        } else {
            cLog = "pagamentoADVgetResult: Exchanged Messages with Server";
            MyLogger.appendLog(cLog);
            // Checks the first RC_int bytes of the reply with the same application identifier used
            // when building the request. On failure, the reason left in MsgGiuntoInCodifica[0]
            // becomes the error text written to Esito.
            if (!ADV.VerifyMsgDTP(OUT_MESSAGE_BYTE, RC_int, "APP_ID_PLACEHOLDER", MsgGiuntoInCodifica)) {
                MessageBuilderPagamento.compilaMsgErroreGemDan(MsgGiuntoInCodifica[0], Esito, MessageBuilderPagamento.PAYMENT_SATIS);
                return ADV.FALSE;
            }

            // Decryption uses the same identifier and LINK_USATO as the request. A thrown
            // exception and a null result are handled alike below.
            try {
                MsgDecifrato = DES_TDES_Encryption_Decryption.DeCifraMsg("APP_ID_PLACEHOLDER",
                        LINK_USATO, OUT_MESSAGE_BYTE, RC_int);
            } catch (Exception e) {
                cLog = "pagamentoADVgetResult: Unable to Decrypt Message: ";
                // Passes the raw reply buffer alongside the text, so the undecryptable bytes are
                // recorded in the log.
                MyLogger.appendLog(cLog, OUT_MESSAGE_BYTE);
                MessageBuilderPagamento.compilaMsgErroreGemDan(ADV.MSG_RICEVUTO_NON_VALIDO, Esito, MessageBuilderPagamento.PAYMENT_SATIS);
                e.printStackTrace();
                return ADV.FALSE;
            }
            // Covers a decryptor that returns null instead of throwing. Without this check,
            // MsgDecifrato.length() below would throw a NullPointerException.
            if (MsgDecifrato == null) {
                cLog = "pagamentoADVgetResult: Unable to Decrypt Message: ";
                MyLogger.appendLog(cLog, OUT_MESSAGE_BYTE);
                MessageBuilderPagamento.compilaMsgErroreGemDan(ADV.MSG_RICEVUTO_NON_VALIDO, Esito, MessageBuilderPagamento.PAYMENT_SATIS);
                return ADV.FALSE;
            }

            cLog = "pagamentoAdvancedInternal: Received msg (Plain Text): " + MsgDecifrato.length() + " chars";
            MyLogger.appendLog(cLog);
            MyLogger.appendLog("pagamentoADVgetResult: Parsing Message");
            // Only field 4 of the semicolon-separated plaintext is kept. Every other field of the
            // reply is discarded.
            MsgDaGrandeDaInviare = Funzioni.getFieldCSV(4, MsgDecifrato, ";");
            cLog = "pagamentoADVgetResult: Message received  is: " + MsgDaGrandeDaInviare;
            MyLogger.appendLog(cLog);
            // Success is reported as soon as decryption succeeds, even if the extracted field is
            // empty.
            Esito[0] = MsgDaGrandeDaInviare;
            return ADV.TRUE;

        }

    }

    /**
     * Writes to standard output rather than through MyLogger, so the value appears on the console
     * and not among the library's logged lines.
     */
    public static void printIP_SSA() {
        System.out.println("IP_SSA = " + IP_SSA);
    }
    // endregion

}
