/*
 * Runs each till operation as a blocking exchange with a POS terminal over a socket or with a
 * server whose address comes from GiftCardConfig.INI, and returns the outcome as text in
 * result[0]. The POS methods reload MONETICA.INI, connect, send a request with send_receive and
 * wait up to 120 s for a reply frame. A reply that passes verify_message is parsed into result[0]
 * and answered with ack; one that fails is answered with nack in the card flows only. The totals
 * and closure flows repeat the receive step while each frame flags a follow-up. The server methods
 * make one send/receive round trip through SSACommunicationHandler and pick fields out of the
 * ';'-separated reply. Every failure is reported by writing an error into result through
 * compilaMsgErroreGemDan, not by throwing.
 */
package com.cyrarix.pagamento;

import android.content.Context;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.NoSuchPaddingException;

/**
 * Every member is static, so the configuration fields are shared by the whole class. The
 * MONETICA.INI values are rewritten by each call that talks to the POS, so calls running at the
 * same time share and overwrite them.
 */
class Monetica {

    /* the byte array containing the ack message */
    private static byte[] ackb = {(byte) 0x06, (byte) 0x03, (byte) 0x7a};

    /* the string containing the ack message */
    private static String ack = new String(ackb);

    /* the byte array containing the nack message */
    private static byte[] nackb = {(byte) 0x15, (byte) 0x03, (byte) 0x69};

    /* the string containing the nack message */
    private static String nack = new String(nackb);

    /* the port reading from a configuration file */
    private static String porta_BPE;

    /* the IP address reading from a configuration file */
    private static String IP_pos;

    /* the port reading from a configuration file */
    private static String porta_pos;

    /* comunicazione verso il Server on Demand, per sottoscrivere ai servizi */
    private static String SSA_notifications;

    /* autorizzazione al comando di chiusura solo in presenza di scontrini sospesi */
    private static String abil_chius_scon = MessageBuilderPagamento.readINIFile("ABIL_CHIUS_SCON", "/storage/emulated/0/EPP2/MONETICA.INI");

    /* informazioni per comunicare con il GCS (GiftCard Server) */
    private static String IPGCS = MessageBuilderPagamento.readINIFile("IPGCS", "/storage/emulated/0/EPP2/GiftCardConfig.INI");
    /**
     * IPGCS and PortGCS, like abil_chius_scon, are read once when the class loads, not reloaded
     * per call as the MONETICA.INI values are. PortGCS is passed through Integer.parseInt at each
     * server call, so a non-numeric value throws NumberFormatException there, before any
     * connection is made.
     */
    private static String PortGCS = MessageBuilderPagamento.readINIFile("PortGCS", "/storage/emulated/0/EPP2/GiftCardConfig.INI");

    /* flag protocollo POS/BPE V2: [0 - PROTOCOLLO BPE NON ATTIVO; 1 - PROTOCOLLO BPE ATTIVO; ALTRI CARATTERI: PROTOCOLLO BPE NON ATTIVO] */
    private static String BPE_PROTOCOL_V2;
    /**
     * The BPE methods test BPE_PROTOCOL_V2.equals(this value), so only the exact string "1" turns
     * on the handshake; values such as "01" or " 1" leave it off.
     */
    private static String ENABLED_V2_PROTOCOL = "1";

    /* LOCAL USED VARIABLE */
    private static int timeout = 3000; // Parametro usato in inviio messaggio di handshake
    /**
     * Passed to send for the handshake frame in the slot where the other sends pass a
     * MessageBuilderPagamento operation code.
     */
    private static int BPE_HANDSHAKE = -10;
    /**
     * Holds the same text that the POS flows pass as a literal to compilaMsgErroreGemDan when a
     * send or receive step fails.
     */
    private static String INVIO_ETHERNET_KO = "Invio dati fallito ETHERNET";

    /**
     * The login writes MONETICA.INI again from the till's terminal: each operation with the POS reads the terminal's
     * settings when it runs, not only when the class loads.
     */
    private static void leggiMonetica() {
        // All five values come from the same file; IP_pos is the host for both the POS port and
        // the BPE port read below.
        IP_pos = MessageBuilderPagamento.readINIFile("IP_POS", "/storage/emulated/0/EPP2/MONETICA.INI");
        // Used only by paymentProcess, totaliProcess, chiusuraProcess and stornoProcess, each of
        // which parses it with Integer.parseInt before connecting.
        porta_pos = MessageBuilderPagamento.readINIFile("PORTA_POS", "/storage/emulated/0/EPP2/MONETICA.INI");
        // Replaces porta_pos as the connection port in the four BPE methods that connect to
        // IP_pos.
        porta_BPE = MessageBuilderPagamento.readINIFile("PORTA_BPE", "/storage/emulated/0/EPP2/MONETICA.INI");
        // Compared with "1" after each frame that is acked in the POS flows; when it matches, the
        // raw frame is forwarded through SSACommunicationHandler.send_msg_to_server.
        SSA_notifications = MessageBuilderPagamento.readINIFile("SSA_NOTIFICATIONS", "/storage/emulated/0/EPP2/MONETICA.INI");
        // Read on each call, so the handshake choice in the BPE methods follows the file as it
        // stands when the call starts.
        BPE_PROTOCOL_V2 = MessageBuilderPagamento.readINIFile("BPE_PROTOCOL_V2", "/storage/emulated/0/EPP2/MONETICA.INI");
    }


    /**
     * Pagamento
     * Valorizza result[] in funzione del flusso scelto
     *
     * @param cod
     * @param result
     * @param context
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws InvalidKeySpecException
     * @throws NoSuchPaddingException
     */
    static void paymentProcess(long cod, String[] result, Context context) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException {

        // Reload first so that connect below uses the address and port currently in MONETICA.INI.
        leggiMonetica();
        // A non-numeric porta_pos throws NumberFormatException here, before any socket is opened.
        if (!POSCommunicationHandler.connect(IP_pos, Integer.parseInt(porta_pos), 5000)) {
            // Only this flow logs the failed address; the other POS flows only fill result.
            MyLogger.appendLog("connessione fallita con l'indirizzo " + IP_pos + "/" + porta_pos);
            MessageBuilderPagamento.compilaMsgErroreGemDan("Errore Socket", result, MessageBuilderPagamento.PAGAMENTO);
            // The early return skips disconnect, since no connection was opened.
            return;
        } else {
            MyLogger.appendLog("connesso con il POS all'indirizzo " + IP_pos + "/" + porta_pos);
        }

        // The first request carries the PAGAMENTO code and cod; a fresh one-element array fills
        // the field argument, which the BPE methods fill from their caller instead.
        String strMsg = MessageBuilderPagamento.buildMessage(MessageBuilderPagamento.PAGAMENTO, cod, new String[1]);
        // One-element array used as an out parameter: receive leaves the reply frame in strRx[0].
        String[] strRx = new String[1];
        strRx[0] = "";
        // Passing result lets send_receive write into it; on success it is cleared at the next
        // step so that nothing it wrote is carried into the parsed output.
        if (POSCommunicationHandler.send_receive(strMsg, result, strMsg.length(), 10000, 3, MessageBuilderPagamento.PAGAMENTO)) {

            result[0] = "";
            // The wait for the POS reply is 120000 ms, twelve times the 10000 ms given to
            // send_receive.
            if (POSCommunicationHandler.receive(strRx, 120000)) {

                // The outcome of verify_message decides whether ack or nack is sent back.
                if (MsgHandler.verify_message(strRx)) {

                    // The first reply is only verified and acknowledged, never parsed; after the
                    // ack the flow moves on to the second request.
                    POSCommunicationHandler.send(ack, result, 3, 3000, MessageBuilderPagamento.PAGAMENTO);
                    // The second request uses the IMPORTO code with the same cod, so a payment is
                    // always two request/reply rounds over the same connection.
                    strMsg = MessageBuilderPagamento.buildMessage(MessageBuilderPagamento.IMPORTO, cod, new String[1]);

                    // From here on, failures are reported with the IMPORTO code rather than
                    // PAGAMENTO, which tells the caller which round failed.
                    if (POSCommunicationHandler.send_receive(strMsg, result, strMsg.length(), 10000, 3, MessageBuilderPagamento.IMPORTO)) {

                        // Both slots are reset so that the first round's frame and result cannot
                        // be mistaken for the second reply.
                        strRx[0] = "";
                        result[0] = "";

                        if (POSCommunicationHandler.receive(strRx, 120000)) {

                            if (MsgHandler.verify_message(strRx)) {

                                // Only this second reply is parsed, under the PAGAMENTO code and
                                // cod, and the parse happens before the ack is sent.
                                MsgHandler.parse_message(strRx, result, MessageBuilderPagamento.PAGAMENTO, cod);
                                POSCommunicationHandler.send(ack, result, 3, 3000, MessageBuilderPagamento.PAGAMENTO);

                                // CONDIZIONARE L'INVIO 6 AL SERVER SE NECESSARIA LA SOTTOSCRIZIONE ALLA NOTIFICA:
                                if (SSA_notifications.equals("1")) {
                                    // The raw verified frame, not the parsed result, is forwarded,
                                    // tagged with IMPORTO and the same cod.
                                    SSACommunicationHandler.send_msg_to_server(cod, strRx[0], MessageBuilderPagamento.IMPORTO, context);
                                }

                            } else {
                                // On a bad frame the error text is written first and the nack
                                // follows; result is also passed to that send.
                                MessageBuilderPagamento.compilaMsgErroreGemDan("Invio dati fallito ETHERNET", result, MessageBuilderPagamento.IMPORTO);
                                POSCommunicationHandler.send(nack, result, 3, 3000, MessageBuilderPagamento.IMPORTO);
                            }

                        } else {
                            // No frame arrived within 120 s, so no ack or nack is sent.
                            MessageBuilderPagamento.compilaMsgErroreGemDan("Invio dati fallito ETHERNET", result, MessageBuilderPagamento.IMPORTO);
                        }

                    } else {
                        // The second request was not accepted by send_receive.
                        MessageBuilderPagamento.compilaMsgErroreGemDan("Invio dati fallito ETHERNET", result, MessageBuilderPagamento.IMPORTO);
                    }

                } else {

                    // A first reply that fails verification gets a nack, and the IMPORTO round
                    // never starts.
                    MessageBuilderPagamento.compilaMsgErroreGemDan("Invio dati fallito ETHERNET", result, MessageBuilderPagamento.PAGAMENTO);
                    POSCommunicationHandler.send(nack, result, 3, 3000, MessageBuilderPagamento.PAGAMENTO);
                }
            } else {
                MessageBuilderPagamento.compilaMsgErroreGemDan("Invio dati fallito ETHERNET", result, MessageBuilderPagamento.PAGAMENTO);
            }
        } else {
            // send_receive did not accept the first request, so nothing is awaited.
            MessageBuilderPagamento.compilaMsgErroreGemDan("Invio dati fallito ETHERNET", result, MessageBuilderPagamento.PAGAMENTO);
        }

        // Reached on every path after a successful connect; the return value of disconnect is only
        // logged.
        Log.d("DEBUG", "Ora il socket è disconnesso:" + POSCommunicationHandler.disconnect());
    }

    /**
     * Totalizzatori
     * Valorizza result[] in funzione del flusso scelto
     *
     * @param result
     * @param context
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws InvalidKeySpecException
     * @throws NoSuchPaddingException
     */
    static void totaliProcess(String[] result, Context context) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException {

        // Same opening as paymentProcess, except that a failed connection is not logged.
        leggiMonetica();
        if (!POSCommunicationHandler.connect(IP_pos, Integer.parseInt(porta_pos), 5000)) {
            MessageBuilderPagamento.compilaMsgErroreGemDan("Errore Socket", result, MessageBuilderPagamento.TOTALI);
            return;
        }

        // Totals carry no transaction code, so 0 is passed where the card flows pass cod.
        String strMsg = MessageBuilderPagamento.buildMessage(MessageBuilderPagamento.TOTALI, 0, new String[1]);
        // Left uninitialised here because each loop pass sets strRx[0] to "" before receiving.
        String[] strRx = new String[1];

        if (POSCommunicationHandler.send_receive(strMsg, result, strMsg.length(), 10000, 3, MessageBuilderPagamento.TOTALI)) {

            // result[0] is cleared once and then built up across every frame of the loop.
            result[0] = "";
            // Continuation flag copied from each verified frame; it starts at '0' so that any
            // failure path leaves it ending the loop.
            char c = '0';
            // Counts only verified frames; it becomes the two-digit prefix of the result.
            int counter = 0;

            // Each pass receives one frame and gives each a 120 s wait of its own, so a reply of n
            // frames can take up to n times 120 s.
            do {
                strRx[0] = "";

                if (POSCommunicationHandler.receive(strRx, 120000)) {

                    if (MsgHandler.verify_message(strRx)) {

                        counter++;
                        // The character at index 29 of a verified frame says whether another frame
                        // follows: '1' keeps the loop going, anything else ends it.
                        c = strRx[0].toCharArray()[29];
                        // result[0] is not reset between frames; the ';' added at the end of the
                        // pass follows this frame's parsed output.
                        MsgHandler.parse_message(strRx, result, MessageBuilderPagamento.TOTALI, 0);
                        // Every verified frame is acknowledged on its own before the next one is
                        // awaited.
                        POSCommunicationHandler.send(ack, result, 3, 3000, MessageBuilderPagamento.TOTALI);

                        // CONDIZIONARE L'INVIO 6 AL SERVER SE NECESSARIA LA SOTTOSCRIZIONE ALLA NOTIFICA:
                        if (SSA_notifications.equals("1")) {
                            // Each frame is forwarded separately, with 0 as the code.
                            SSACommunicationHandler.send_msg_to_server(0, strRx[0], MessageBuilderPagamento.TOTALI, context);
                        }

                    } else {
                        MessageBuilderPagamento.compilaMsgErroreGemDan("Invio dati fallito ETHERNET", result, MessageBuilderPagamento.TOTALI);
                        // A nack is sent, but the loop still ends because c is forced to '0'.
                        POSCommunicationHandler.send(nack, result, 3, 3000, MessageBuilderPagamento.TOTALI);
                        // Forcing '0' means a bad frame never asks for another one, even if its
                        // own byte at index 29 was '1'.
                        c = '0';
                    }

                } else {
                    MessageBuilderPagamento.compilaMsgErroreGemDan("Invio dati fallito ETHERNET", result, MessageBuilderPagamento.TOTALI);
                    // A timeout also ends the loop; frames already parsed stay in result[0] ahead
                    // of the error text.
                    c = '0';
                }

                // c is taken from a verified frame. A frame that is missing or fails
                // verification clears the flag and ends the loop.
                if (c == '1') {
                    // The separator is added only when another frame is expected, so none is added
                    // after the last frame.
                    result[0] += ";";
                }

            } while (c == '1');

            // Example: three verified frames give "3", padded below to "03"; none gives "00"; 12
            // stays "12", and 100 or more keeps three digits.
            String count = String.valueOf(counter);
            while (count.length() < 2) {
                count = "0" + count;
            }
            // The count goes in front of everything accumulated, e.g. two frames give "02;"
            // followed by their output, error text included if the loop ended on a failure.
            result[0] = ((count + ";") + result[0]);

        } else {
            MessageBuilderPagamento.compilaMsgErroreGemDan("Invio dati fallito ETHERNET", result, MessageBuilderPagamento.TOTALI);
        }

        // The socket is closed only after the whole multi-frame exchange is done.
        Log.d("DEBUG", "Ora il socket è disconnesso:" + POSCommunicationHandler.disconnect());
    }

    /**
     * Chiusura
     * Valorizza result[] in funzione del flusso scelto
     *
     * @param result
     * @param context
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws InvalidKeySpecException
     * @throws NoSuchPaddingException
     */
    static void chiusuraProcess(String[] result, Context context) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException {

        // Same reload and connect as totaliProcess, with the CHIUSURA code used for errors.
        leggiMonetica();
        if (!POSCommunicationHandler.connect(IP_pos, Integer.parseInt(porta_pos), 5000)) {
            MessageBuilderPagamento.compilaMsgErroreGemDan("Errore Socket", result, MessageBuilderPagamento.CHIUSURA);
            return;
        }

        // The closure request carries no code (0), like totals.
        String strMsg = MessageBuilderPagamento.buildMessage(MessageBuilderPagamento.CHIUSURA, 0, new String[1]);
        String[] strRx = new String[1];

        if (POSCommunicationHandler.send_receive(strMsg, result, strMsg.length(), 10000, 3, MessageBuilderPagamento.CHIUSURA)) {

            // From here the flow matches totaliProcess: result builds up frame by frame, and
            // frames are counted by counter and separated by ';'.
            result[0] = "";
            char c = '0';
            int counter = 0;

            do {
                strRx[0] = "";

                if (POSCommunicationHandler.receive(strRx, 120000)) {

                    if (MsgHandler.verify_message(strRx)) {

                        counter++;
                        // Index 29 again flags a follow-up frame; a verified frame shorter than 30
                        // characters makes toCharArray()[29] throw ArrayIndexOutOfBoundsException.
                        c = strRx[0].toCharArray()[29];
                        // Each frame is parsed with the CHIUSURA code and a code of 0.
                        MsgHandler.parse_message(strRx, result, MessageBuilderPagamento.CHIUSURA, 0);
                        POSCommunicationHandler.send(ack, result, 3, 3000, MessageBuilderPagamento.CHIUSURA);

                        // CONDIZIONARE L'INVIO 6 AL SERVER SE NECESSARIA LA SOTTOSCRIZIONE ALLA NOTIFICA:
                        if (SSA_notifications.equals("1")) {
                            // Each verified closure frame is forwarded with the CHIUSURA code.
                            SSACommunicationHandler.send_msg_to_server(0, strRx[0], MessageBuilderPagamento.CHIUSURA, context);
                        }

                    } else {
                        // The error text comes before the nack, and c is reset so that the loop
                        // stops.
                        MessageBuilderPagamento.compilaMsgErroreGemDan("Invio dati fallito ETHERNET", result, MessageBuilderPagamento.CHIUSURA);
                        POSCommunicationHandler.send(nack, result, 3, 3000, MessageBuilderPagamento.CHIUSURA);
                        c = '0';
                    }

                } else {
                    MessageBuilderPagamento.compilaMsgErroreGemDan("Invio dati fallito ETHERNET", result, MessageBuilderPagamento.CHIUSURA);
                    // No frame within 120 s ends the loop with the frames counted so far.
                    c = '0';
                }

                if (c == '1') {
                    // A ';' separates this frame's output from the next one's.
                    result[0] += ";";
                }

            } while (c == '1');

            String count = String.valueOf(counter);
            while (count.length() < 2) {
                count = "0" + count;
            }
            // Example: one frame followed by a last frame whose index 29 is '0' gives counter 2
            // and the prefix "02;".
            result[0] = ((count + ";") + result[0]);

        } else {
            MessageBuilderPagamento.compilaMsgErroreGemDan("Invio dati fallito ETHERNET", result, MessageBuilderPagamento.CHIUSURA);
        }

        // Closed on every path after a successful connect.
        Log.d("DEBUG", "Ora il socket è disconnesso:" + POSCommunicationHandler.disconnect());
    }

    /**
     * Storno
     * Valorizza result[] in funzione del flusso scelto
     *
     * @param cod
     * @param result
     * @param context
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws InvalidKeySpecException
     * @throws NoSuchPaddingException
     */
    static void stornoProcess(long cod, String[] result, Context context) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException {

        // Reversal uses a single request/reply round, like the second round of paymentProcess.
        leggiMonetica();
        if (!POSCommunicationHandler.connect(IP_pos, Integer.parseInt(porta_pos), 5000)) {
            MessageBuilderPagamento.compilaMsgErroreGemDan("Errore Socket", result, MessageBuilderPagamento.STORNO);
            return;
        }

        // cod goes into the request and is used again when parsing and forwarding the reply.
        String strMsg = MessageBuilderPagamento.buildMessage(MessageBuilderPagamento.STORNO, cod, new String[1]);
        String[] strRx = new String[1];
        strRx[0] = "";

        // On failure the error is tagged with the STORNO code; nothing is awaited.
        if (POSCommunicationHandler.send_receive(strMsg, result, strMsg.length(), 10000, 3, MessageBuilderPagamento.STORNO)) {

            result[0] = "";

            // Same 120 s wait as the other POS flows.
            if (POSCommunicationHandler.receive(strRx, 120000)) {

                if (MsgHandler.verify_message(strRx)) {

                    // The reply is parsed with the STORNO code and the caller's cod.
                    MsgHandler.parse_message(strRx, result, MessageBuilderPagamento.STORNO, cod);
                    POSCommunicationHandler.send(ack, result, 3, 3000, MessageBuilderPagamento.STORNO);

                    // CONDIZIONARE L'INVIO 6 AL SERVER SE NECESSARIA LA SOTTOSCRIZIONE ALLA NOTIFICA:
                    if (SSA_notifications.equals("1")) {
                        // Forwarded with cod, unlike totals and closure, which pass 0.
                        SSACommunicationHandler.send_msg_to_server(cod, strRx[0], MessageBuilderPagamento.STORNO, context);
                    }

                } else {
                    MessageBuilderPagamento.compilaMsgErroreGemDan("Invio dati fallito ETHERNET", result, MessageBuilderPagamento.STORNO);
                    // A bad reversal frame gets a nack after the error text is written.
                    POSCommunicationHandler.send(nack, result, 3, 3000, MessageBuilderPagamento.STORNO);
                }
            } else {
                MessageBuilderPagamento.compilaMsgErroreGemDan("Invio dati fallito ETHERNET", result, MessageBuilderPagamento.STORNO);
            }
        } else {
            MessageBuilderPagamento.compilaMsgErroreGemDan("Invio dati fallito ETHERNET", result, MessageBuilderPagamento.STORNO);
        }

        // Closed on every path that got past connect.
        Log.d("DEBUG", "Ora il socket è disconnesso:" + POSCommunicationHandler.disconnect());
    }

    /**
     * Builds the 11-character handshake frame that the BPE methods send when BPE_PROTOCOL_V2
     * equals "1".
     */
    private static String creaMsgOperazioniIngenicoTeliumHandshake() {
        // 11 = 1 leading char + 9 chars of "HANDSHAKE" + 1 trailing char, so the array is filled
        // exactly and no unused '\0' is left.
        char[] msg = new char[11];
        // Write position; it starts at 1 because slot 0 holds the leading char.
        int lm = 1;
        msg[0] = 0x02;
        int i = 0;
        // Copies the 9 letters into positions 1 to 9, leaving lm at 10.
        char[] tmparrayfunz = "HANDSHAKE".toCharArray();
        while (i < tmparrayfunz.length) {
            msg[lm++] = tmparrayfunz[i++];
        }
        // The trailing char goes into slot 10, the last slot, and lm ends at 11.
        msg[lm++] = 0x03;
        // Built from a char array, so the frame keeps these exact values whatever the charset.
        return new String(msg);
    }

    /**
     * PaymentBPE
     * Valorizza result[] in funzione del flusso scelto
     *
     * @param message
     * @param result
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws InvalidKeySpecException
     * @throws NoSuchPaddingException
     */
    static void paymentBPEprocess(long message, String[] result, String[] field) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException {

        // The BPE methods reload the same file but connect to porta_BPE on IP_pos.
        leggiMonetica();
        // A non-numeric PORTA_BPE throws NumberFormatException before any connection is made.
        if (!POSCommunicationHandler.connect(IP_pos, Integer.parseInt(porta_BPE), 5000)) {
            MessageBuilderPagamento.compilaMsgErroreGemDan("Errore Socket", result, MessageBuilderPagamento.PAYMENT_BPE);
            return;
        }

        // field comes from the caller and goes straight into buildMessage, unlike the POS flows,
        // which pass an empty array.
        String strMsg = MessageBuilderPagamento.buildMessage(MessageBuilderPagamento.PAYMENT_BPE, message, field);
        String[] strRx = new String[1];
        strRx[0] = "";

        // The first request must be accepted before any handshake or reply wait.
        if (POSCommunicationHandler.send_receive(strMsg, result, strMsg.length(), 10000, 3, MessageBuilderPagamento.PAYMENT_BPE)) {

            result[0] = "";

            // The handshake goes out after the request is accepted and before the reply is
            // awaited, so with the flag on the order is request, handshake, reply.
            if (BPE_PROTOCOL_V2.equals(ENABLED_V2_PROTOCOL)) {
                MyLogger.appendLog("paymentBPEprocess: Sending Handshake message to pos");
                strMsg = creaMsgOperazioniIngenicoTeliumHandshake();
                // The frame length sits where the other sends pass 3, and timeout 3000 with
                // BPE_HANDSHAKE fills the remaining arguments; the return value is ignored, so the
                // reply wait below runs even if this send fails.
                POSCommunicationHandler.send(strMsg, result, strMsg.length(), timeout, BPE_HANDSHAKE);
            }

            if (POSCommunicationHandler.receive(strRx, 120000)) {

                // On success the reply is parsed and acked; there is no SSA forwarding in the BPE
                // flows.
                if (MsgHandler.verify_message(strRx)) {

                    // message is the long code given by the caller, used both to build the request
                    // and to parse the reply.
                    MsgHandler.parse_message(strRx, result, MessageBuilderPagamento.PAYMENT_BPE, message);
                    POSCommunicationHandler.send(ack, result, 3, 3000, MessageBuilderPagamento.PAYMENT_BPE);

                } else {
                    // A frame that fails verification gets no nack here, unlike in the POS flows;
                    // only the error text is set.
                    MessageBuilderPagamento.compilaMsgErroreGemDan("MSG_RICEVUTO_NON_VALIDO", result, MessageBuilderPagamento.PAYMENT_BPE);
                }
            } else {
                // The BPE flows use lower-case error text, unlike the POS flows.
                MessageBuilderPagamento.compilaMsgErroreGemDan("invio dati fallito ethernet", result, MessageBuilderPagamento.PAYMENT_BPE);
            }
        } else {
            MessageBuilderPagamento.compilaMsgErroreGemDan("invio dati fallito ethernet", result, MessageBuilderPagamento.PAYMENT_BPE);
        }

        // Closed on every path that got past connect.
        Log.d("DEBUG", "Ora il socket è disconnesso:" + POSCommunicationHandler.disconnect());
    }

    /**
     * StornoBPE
     * Valorizza result[] in funzione del flusso scelto
     *
     * @param message
     * @param result
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws InvalidKeySpecException
     * @throws NoSuchPaddingException
     */
    static void stornoBPEprocess(long message, String[] result, String[] field) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException {

        // Same sequence as paymentBPEprocess, with the STORNO_BPE code used throughout.
        leggiMonetica();
        if (!POSCommunicationHandler.connect(IP_pos, Integer.parseInt(porta_BPE), 5000)) {
            MessageBuilderPagamento.compilaMsgErroreGemDan("Errore Socket", result, MessageBuilderPagamento.STORNO_BPE);
            return;
        }

        // The caller's field array shapes the reversal request.
        String strMsg = MessageBuilderPagamento.buildMessage(MessageBuilderPagamento.STORNO_BPE, message, field);
        String[] strRx = new String[1];
        strRx[0] = "";

        if (POSCommunicationHandler.send_receive(strMsg, result, strMsg.length(), 10000, 3, MessageBuilderPagamento.STORNO_BPE)) {

            result[0] = "";

            // The handshake rule is the same as for payment: only the exact string "1" sends it.
            if (BPE_PROTOCOL_V2.equals(ENABLED_V2_PROTOCOL)) {
                MyLogger.appendLog("stornoBPEprocess: Sending Handshake message to pos");
                strMsg = creaMsgOperazioniIngenicoTeliumHandshake();
                // Its outcome is not checked before the reply wait.
                POSCommunicationHandler.send(strMsg, result, strMsg.length(), timeout, BPE_HANDSHAKE);
            }

            if (POSCommunicationHandler.receive(strRx, 120000)) {

                if (MsgHandler.verify_message(strRx)) {

                    // The reply is parsed with STORNO_BPE and the caller's message code.
                    MsgHandler.parse_message(strRx, result, MessageBuilderPagamento.STORNO_BPE, message);
                    POSCommunicationHandler.send(ack, result, 3, 3000, MessageBuilderPagamento.STORNO_BPE);

                } else {
                    // No nack is sent when a reply fails verification.
                    MessageBuilderPagamento.compilaMsgErroreGemDan("MSG_RICEVUTO_NON_VALIDO", result, MessageBuilderPagamento.STORNO_BPE);
                }
            } else {
                MessageBuilderPagamento.compilaMsgErroreGemDan("invio dati fallito ethernet", result, MessageBuilderPagamento.STORNO_BPE);
            }
        } else {
            MessageBuilderPagamento.compilaMsgErroreGemDan("invio dati fallito ethernet", result, MessageBuilderPagamento.STORNO_BPE);
        }

        // Closed on every path after connect.
        Log.d("DEBUG", "Ora il socket è disconnesso:" + POSCommunicationHandler.disconnect());
    }

    /**
     * BalccBPE
     * Valorizza result[] in funzione del flusso scelto
     *
     * @param message
     * @param result
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws InvalidKeySpecException
     * @throws NoSuchPaddingException
     */
    static void balanceBPEprocess(long message, String[] result, String[] field) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException {

        // Balance enquiry: same reload, connect and error handling as the other BPE methods.
        leggiMonetica();
        if (!POSCommunicationHandler.connect(IP_pos, Integer.parseInt(porta_BPE), 5000)) {
            MessageBuilderPagamento.compilaMsgErroreGemDan("Errore Socket", result, MessageBuilderPagamento.BALANCE_BPE);
            return;
        }

        // The BALANCE_BPE request is built from message and field.
        String strMsg = MessageBuilderPagamento.buildMessage(MessageBuilderPagamento.BALANCE_BPE, message, field);
        String[] strRx = new String[1];
        strRx[0] = "";

        if (POSCommunicationHandler.send_receive(strMsg, result, strMsg.length(), 10000, 3, MessageBuilderPagamento.BALANCE_BPE)) {

            result[0] = "";

            // The handshake is sent only when the flag equals "1".
            if (BPE_PROTOCOL_V2.equals(ENABLED_V2_PROTOCOL)) {
                MyLogger.appendLog("balanceBPEprocess: Sending Handshake message to pos");
                strMsg = creaMsgOperazioniIngenicoTeliumHandshake();
                POSCommunicationHandler.send(strMsg, result, strMsg.length(), timeout, BPE_HANDSHAKE);
            }

            if (POSCommunicationHandler.receive(strRx, 120000)) {

                if (MsgHandler.verify_message(strRx)) {

                    // Parsed with BALANCE_BPE, then acknowledged.
                    MsgHandler.parse_message(strRx, result, MessageBuilderPagamento.BALANCE_BPE, message);
                    POSCommunicationHandler.send(ack, result, 3, 3000, MessageBuilderPagamento.BALANCE_BPE);

                } else {
                    // Error text only, with no nack.
                    MessageBuilderPagamento.compilaMsgErroreGemDan("MSG_RICEVUTO_NON_VALIDO", result, MessageBuilderPagamento.BALANCE_BPE);
                }
            } else {
                MessageBuilderPagamento.compilaMsgErroreGemDan("invio dati fallito ethernet", result, MessageBuilderPagamento.BALANCE_BPE);
            }
        } else {
            MessageBuilderPagamento.compilaMsgErroreGemDan("invio dati fallito ethernet", result, MessageBuilderPagamento.BALANCE_BPE);
        }
        // Closed on every path after connect.
        Log.d("DEBUG", "Ora il socket è disconnesso:" + POSCommunicationHandler.disconnect());
    }

    /**
     * RistampaBPE
     * Valorizza result[] in funzione del flusso scelto
     *
     * @param message
     * @param result
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws InvalidKeySpecException
     * @throws NoSuchPaddingException
     */
    static void ristampaScontrinoBPE(long message, String[] result, String[] field) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException {

        // Receipt reprint: same BPE sequence, with the RISTAMPA_SCONTRINO_BPE code.
        leggiMonetica();
        if (!POSCommunicationHandler.connect(IP_pos, Integer.parseInt(porta_BPE), 5000)) {
            MessageBuilderPagamento.compilaMsgErroreGemDan("Errore Socket", result, MessageBuilderPagamento.RISTAMPA_SCONTRINO_BPE);
            return;
        }

        // The request is built from the caller's message code and field array.
        String strMsg = MessageBuilderPagamento.buildMessage(MessageBuilderPagamento.RISTAMPA_SCONTRINO_BPE, message, field);
        String[] strRx = new String[1];
        strRx[0] = "";

        if (POSCommunicationHandler.send_receive(strMsg, result, strMsg.length(), 10000, 3, MessageBuilderPagamento.RISTAMPA_SCONTRINO_BPE)) {

            result[0] = "";

            // The handshake is sent under the same condition as in the other BPE methods.
            if (BPE_PROTOCOL_V2.equals(ENABLED_V2_PROTOCOL)) {
                MyLogger.appendLog("ristampaScontrinoBPE: Sending Handshake message to pos");
                strMsg = creaMsgOperazioniIngenicoTeliumHandshake();
                POSCommunicationHandler.send(strMsg, result, strMsg.length(), timeout, BPE_HANDSHAKE);
            }

            if (POSCommunicationHandler.receive(strRx, 120000)) {

                if (MsgHandler.verify_message(strRx)) {

                    // Parsed with RISTAMPA_SCONTRINO_BPE, then acked.
                    MsgHandler.parse_message(strRx, result, MessageBuilderPagamento.RISTAMPA_SCONTRINO_BPE, message);
                    POSCommunicationHandler.send(ack, result, 3, 3000, MessageBuilderPagamento.RISTAMPA_SCONTRINO_BPE);
                } else {
                    // A bad frame is reported without a nack.
                    MessageBuilderPagamento.compilaMsgErroreGemDan("MSG_RICEVUTO_NON_VALIDO", result, MessageBuilderPagamento.RISTAMPA_SCONTRINO_BPE);
                }
            } else {
                MessageBuilderPagamento.compilaMsgErroreGemDan("invio dati fallito ethernet", result, MessageBuilderPagamento.RISTAMPA_SCONTRINO_BPE);
            }
        } else {
            MessageBuilderPagamento.compilaMsgErroreGemDan("invio dati fallito ethernet", result, MessageBuilderPagamento.RISTAMPA_SCONTRINO_BPE);
        }

        // Closed on every path after connect.
        Log.d("DEBUG", "Ora il socket è disconnesso:" + POSCommunicationHandler.disconnect());
    }

    /**
     * TotaliBPE
     * Valorizza result[] in funzione del flusso scelto
     *
     * @param result
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws InvalidKeySpecException
     * @throws NoSuchPaddingException
     */
    static void totaliBPEprocess(String[] result) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException {

        // Talks to IPGCS/PortGCS, read at class load; MONETICA.INI is not reloaded and the POS
        // socket is not used.
        int indexres = 0;

        // Totals for BPE carry no code (0) and an empty field array.
        String strMsg = MessageBuilderPagamento.buildMessage(MessageBuilderPagamento.TOTALI_BPE, 0, new String[1]);
        String[] strRx = new String[1];
        String msgsign = "";

        strRx[0] = "";

        // One call connects, sends, receives and disconnects, with a connect timeout of 5000 and
        // 800 passed last, so no disconnect follows.
        if (SSACommunicationHandler.conn_send_rec_disc_SSA(IPGCS, Integer.parseInt(PortGCS), 5000, strMsg, strRx, 800)) {

            // The reply must have at least 11 ';'-separated fields, since indices 0 to 10 are
            // read; String.split also drops trailing empty fields, which can shorten the array.
            String[] msgResSign = strRx[0].split(";");

            // Rebuilds the first ten fields with ';' after each, e.g. "a;b;c;d;e;f;g;h;i;j;",
            // which is the text passed to verifyMAC.
            for (indexres = 0; indexres < 10; indexres++) {
                msgsign += msgResSign[indexres] + ";";
            }

            // The first two characters of field 10 give the code for verifyMAC; for example, a
            // field starting "07" gives 7, while a non-numeric start throws NumberFormatException.
            int codOperazionePOS = Integer.parseInt(msgResSign[10].substring(0, 2));

            if (MessageBuilderPagamento.verifyMAC(msgsign, codOperazionePOS)) {
                // Only fields 4 to 7 are returned, each followed by ';'; for example, fields
                // "A","B","C","D" give "A;B;C;D;".
                result[0] = msgResSign[4] + ";" + msgResSign[5] + ";" + msgResSign[6] + ";" + msgResSign[7] + ";";
            } else {
                // The fields are returned only if the MAC check passes; otherwise result gets the
                // invalid-message error.
                MessageBuilderPagamento.compilaMsgErroreGemDan("MSG_RICEVUTO_NON_VALIDO", result, MessageBuilderPagamento.TOTALI_BPE);
            }

        } else {
            // The single-call exchange failed at some stage; no field is read.
            MessageBuilderPagamento.compilaMsgErroreGemDan("invio dati fallito ethernet", result, MessageBuilderPagamento.TOTALI_BPE);
        }
    }

    /**
     * ChiusuraBPE
     * Valorizza result[] in funzione del flusso scelto
     *
     * @param result
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws InvalidKeySpecException
     * @throws NoSuchPaddingException
     */
    static void chiusuraBPEprocess(String[] result) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException {

        // Same exchange as totaliBPEprocess, with the CHIUSURA_BPE code.
        int indexres = 0;

        // The closure request carries code 0 and an empty field array.
        String strMsg = MessageBuilderPagamento.buildMessage(MessageBuilderPagamento.CHIUSURA_BPE, 0, new String[1]);
        String[] strRx = new String[1];
        String msgsign = "";

        strRx[0] = "";

        // The round trip is handled in one call, so there is no disconnect step afterwards.
        if (SSACommunicationHandler.conn_send_rec_disc_SSA(IPGCS, Integer.parseInt(PortGCS), 5000, strMsg, strRx, 800)) {

            String[] msgResSign = strRx[0].split(";");

            // Fields 0 to 9 are joined back with ';' after each, for the MAC check.
            for (indexres = 0; indexres < 10; indexres++) {
                msgsign += msgResSign[indexres] + ";";
            }

            // The two-character code taken from field 10 picks how verifyMAC checks the text.
            int codOperazionePOS = Integer.parseInt(msgResSign[10].substring(0, 2));

            if (MessageBuilderPagamento.verifyMAC(msgsign, codOperazionePOS)) {
                // Fields 4 to 7 become the result, in the same format as for totals.
                result[0] = msgResSign[4] + ";" + msgResSign[5] + ";" + msgResSign[6] + ";" + msgResSign[7] + ";";
            } else {
                // The MAC check failed, so none of the received fields are returned.
                MessageBuilderPagamento.compilaMsgErroreGemDan("MSG_RICEVUTO_NON_VALIDO", result, MessageBuilderPagamento.CHIUSURA_BPE);
            }

        } else {
            // The connection, send or receive failed.
            MessageBuilderPagamento.compilaMsgErroreGemDan("invio dati fallito ethernet", result, MessageBuilderPagamento.CHIUSURA_BPE);
        }
    }

    /**
     * OpenTicketBC
     * Valorizza result[] in funzione del flusso scelto
     *
     * @param amount
     * @param tckId
     * @param pvc
     * @param result
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws InvalidKeySpecException
     * @throws NoSuchPaddingException
     */
    static void openTicketBCProcess(long amount, String tckId, String pvc, String[] result) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException {

        // Builds an "OPE" request from amount, tckId and pvc, with a fixed composite string in the
        // fifth slot and empty sixth and seventh slots.
        String strMsg = MessageBuilderPagamento.buildMessageBP("OPE", amount, tckId, pvc, "XXXXXXXXXXXXX" + "|" + "BUONOPASTO_GLOBAL", "", "");
        // The full outgoing message is written to the Android log.
        Log.d("messaggio inviato", strMsg);
        String[] strRx = new String[1];
        strRx[0] = "";

        // Unlike the BPE totals, this is two calls: conn_SSA first, then send_rec_disc_SSA, both
        // given the same host, port, 30000 timeout, message and strRx.
        if (SSACommunicationHandler.conn_SSA(IPGCS, Integer.parseInt(PortGCS), 30000, strMsg, strRx, 800)) {

            // Only when both calls return true is the reply read.
            if (SSACommunicationHandler.send_rec_disc_SSA(IPGCS, Integer.parseInt(PortGCS), 30000, strMsg, strRx, 800)) {

                // The reply must have at least 3 ';'-separated fields; only field 2 is used.
                String[] strRxSSA = strRx[0].split(";");
                // Field 2 is run through parseMessageBP, and that output alone becomes result[0].
                strRxSSA[2] = MessageBuilderPagamento.parseMessageBP(strRxSSA[2]);
                result[0] = strRxSSA[2];

            } else {
                // "Err. Ricez. Msg" marks a failure in the send/receive step, while "Errore
                // socket" below marks a failure in conn_SSA.
                MessageBuilderPagamento.compilaMsgErroreGemDan("Err. Ricez. Msg", result, MessageBuilderPagamento.OPEN_TICKET_BC);
            }

        } else {
            // The first call failed, so no send is attempted.
            MessageBuilderPagamento.compilaMsgErroreGemDan("Errore socket", result, MessageBuilderPagamento.OPEN_TICKET_BC);
        }
    }

    /**
     * CloseTicketBC
     * Valorizza result[] in funzione del flusso scelto
     *
     * @param amount
     * @param tckId
     * @param trkId
     * @param result
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws InvalidKeySpecException
     * @throws NoSuchPaddingException
     */
    static void closeTicketBCProcess(long amount, String tckId, String trkId, String[] result) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException {

        // "CLO" request: same layout as "OPE", with trkId in the slot where open passes pvc.
        String strMsg = MessageBuilderPagamento.buildMessageBP("CLO", amount, tckId, trkId, "XXXXXXXXXXXXX" + "|" + "BUONOPASTO_GLOBAL", "", "");
        // Logged before sending.
        Log.d("messaggio inviato", strMsg);
        String[] strRx = new String[1];
        strRx[0] = "";

        // Same two-step connect and send/receive as openTicketBCProcess.
        if (SSACommunicationHandler.conn_SSA(IPGCS, Integer.parseInt(PortGCS), 30000, strMsg, strRx, 800)) {

            if (SSACommunicationHandler.send_rec_disc_SSA(IPGCS, Integer.parseInt(PortGCS), 30000, strMsg, strRx, 800)) {

                // Field 2 of the reply is required, as in the open flow.
                String[] strRxSSA = strRx[0].split(";");
                // Only field 2 is returned, after parseMessageBP.
                strRxSSA[2] = MessageBuilderPagamento.parseMessageBP(strRxSSA[2]);
                result[0] = strRxSSA[2];

            } else {
                // Receive-stage failure, tagged with CLOSE_TICKET_BC.
                MessageBuilderPagamento.compilaMsgErroreGemDan("Err. Ricez. Msg", result, MessageBuilderPagamento.CLOSE_TICKET_BC);
            }

        } else {
            // Connection-stage failure.
            MessageBuilderPagamento.compilaMsgErroreGemDan("Errore socket", result, MessageBuilderPagamento.CLOSE_TICKET_BC);
        }
    }

    /**
     * RiallineamentoDBP
     * Valorizza result[] in funzione del flusso scelto
     *
     * @param amount
     * @param tckId
     * @param trkId
     * @param result
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws InvalidKeySpecException
     * @throws NoSuchPaddingException
     */
    static void riallineamentoDBPProcess(long amount, String tckId, String trkId, String[] result) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException {

        // "RIA" request with amount, tckId and trkId, and an empty last argument.
        String strMsg = MessageBuilderPagamento.buildMessageBP("RIA", amount, tckId, trkId, "XXXXXXXXXXXXX" + "|" + "BUONOPASTO_GLOBAL", "", "");
        Log.d("messaggio inviato", strMsg);
        String[] strRx = new String[1];
        strRx[0] = "";

        // Two-step exchange with a 30000 timeout on both calls.
        if (SSACommunicationHandler.conn_SSA(IPGCS, Integer.parseInt(PortGCS), 30000, strMsg, strRx, 800)) {

            if (SSACommunicationHandler.send_rec_disc_SSA(IPGCS, Integer.parseInt(PortGCS), 30000, strMsg, strRx, 800)) {

                // The reply must have at least 3 fields.
                String[] strRxSSA = strRx[0].split(";");
                strRxSSA[2] = MessageBuilderPagamento.parseMessageBP(strRxSSA[2]);
                // The parsed field 2 becomes the result.
                result[0] = strRxSSA[2];

            } else {
                // Error tagged with RIALLINEAMENTO_DBP.
                MessageBuilderPagamento.compilaMsgErroreGemDan("Err. Ricez. Msg", result, MessageBuilderPagamento.RIALLINEAMENTO_DBP);
            }

        } else {
            // The connection failed.
            MessageBuilderPagamento.compilaMsgErroreGemDan("Errore socket", result, MessageBuilderPagamento.RIALLINEAMENTO_DBP);
        }
    }

    /**
     * RiallineamentoDBPV2
     * Valorizza result[] in funzione del flusso scelto
     *
     * @param amount
     * @param tckId
     * @param trkId
     * @param result
     * @param documentID
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws InvalidKeySpecException
     * @throws NoSuchPaddingException
     */
    static void riallineamentoDBPV2Process(long amount, String tckId, String trkId, String[] result, String documentID) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException {

        // Same "RIA" request as riallineamentoDBPProcess, except that documentID fills the last
        // argument, which the first version leaves empty.
        String strMsg = MessageBuilderPagamento.buildMessageBP("RIA", amount, tckId, trkId, "XXXXXXXXXXXXX" + "|" + "BUONOPASTO_GLOBAL", "", documentID);
        Log.d("messaggio inviato", strMsg);
        String[] strRx = new String[1];
        strRx[0] = "";

        // Same two-step exchange.
        if (SSACommunicationHandler.conn_SSA(IPGCS, Integer.parseInt(PortGCS), 30000, strMsg, strRx, 800)) {

            if (SSACommunicationHandler.send_rec_disc_SSA(IPGCS, Integer.parseInt(PortGCS), 30000, strMsg, strRx, 800)) {

                String[] strRxSSA = strRx[0].split(";");
                // Field 2 is parsed and returned.
                strRxSSA[2] = MessageBuilderPagamento.parseMessageBP(strRxSSA[2]);
                result[0] = strRxSSA[2];

            } else {
                // Failures carry the RIALLINEAMENTO_DBP_V2 code, so the caller can tell the two
                // versions apart.
                MessageBuilderPagamento.compilaMsgErroreGemDan("Err. Ricez. Msg", result, MessageBuilderPagamento.RIALLINEAMENTO_DBP_V2);
            }

        } else {
            // The connection failed.
            MessageBuilderPagamento.compilaMsgErroreGemDan("Errore socket", result, MessageBuilderPagamento.RIALLINEAMENTO_DBP_V2);
        }
    }

    /**
     * DematerializazioneBP
     * Valorizza result[] in funzione del flusso scelto
     *
     * @param value
     * @param result
     * @param documerntID
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws InvalidKeySpecException
     * @throws NoSuchPaddingException
     */
    static void dematerializazioneBPProcess(String value, String[] result, long documerntID) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException {

        // "VAL" request: the long documerntID goes where the ticket flows pass amount, and value
        // goes in the fifth slot; the ticket and track slots are empty.
        String strMsg = MessageBuilderPagamento.buildMessageBP("VAL", documerntID, "", "", value, "", "");
        Log.d("messaggio inviato", strMsg);
        String[] strRx = new String[1];
        strRx[0] = "";

        // Two-step exchange with the gift card server.
        if (SSACommunicationHandler.conn_SSA(IPGCS, Integer.parseInt(PortGCS), 30000, strMsg, strRx, 800)) {

            if (SSACommunicationHandler.send_rec_disc_SSA(IPGCS, Integer.parseInt(PortGCS), 30000, strMsg, strRx, 800)) {

                String[] strRxSSA = strRx[0].split(";");
                // As in the other ticket flows, only field 2 is returned.
                strRxSSA[2] = MessageBuilderPagamento.parseMessageBP(strRxSSA[2]);
                result[0] = strRxSSA[2];

            } else {
                // Error tagged with DEMATERIALIZZAZIONE_BP.
                MessageBuilderPagamento.compilaMsgErroreGemDan("Err. Ricez. Msg", result, MessageBuilderPagamento.DEMATERIALIZZAZIONE_BP);
            }

        } else {
            // The connection failed.
            MessageBuilderPagamento.compilaMsgErroreGemDan("Errore socket", result, MessageBuilderPagamento.DEMATERIALIZZAZIONE_BP);
        }
    }

    /**
     * ReverseTransactionDBP
     * Valorizza result[] in funzione del flusso scelto
     *
     * @param value
     * @param result
     * @param documerntID
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws InvalidKeySpecException
     * @throws NoSuchPaddingException
     */
    static void reverseTransactionDBPProcess(String value, String[] result, long documerntID) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException {

        // "REV" request with documerntID and value like "VAL", but with a fixed string in the
        // fourth slot instead of an empty one.
        String strMsg = MessageBuilderPagamento.buildMessageBP("REV", documerntID, "", "XXXXX", value, "", "");
        Log.d("messaggio inviato", strMsg);
        String[] strRx = new String[1];
        strRx[0] = "";

        // Two-step exchange, 30000 timeout.
        if (SSACommunicationHandler.conn_SSA(IPGCS, Integer.parseInt(PortGCS), 30000, strMsg, strRx, 800)) {

            if (SSACommunicationHandler.send_rec_disc_SSA(IPGCS, Integer.parseInt(PortGCS), 30000, strMsg, strRx, 800)) {

                String[] strRxSSA = strRx[0].split(";");
                // Field 2 is parsed and returned.
                strRxSSA[2] = MessageBuilderPagamento.parseMessageBP(strRxSSA[2]);
                result[0] = strRxSSA[2];

            } else {
                // Error tagged with REVERSETRANSACTION_DBP.
                MessageBuilderPagamento.compilaMsgErroreGemDan("Err. Ricez. Msg", result, MessageBuilderPagamento.REVERSETRANSACTION_DBP);
            }

        } else {
            // The connection failed.
            MessageBuilderPagamento.compilaMsgErroreGemDan("Errore socket", result, MessageBuilderPagamento.REVERSETRANSACTION_DBP);
        }
    }

    /**
     * CommitTransactionDBP
     * Valorizza result[] in funzione del flusso scelto
     *
     * @param value
     * @param result
     * @param documerntID
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws InvalidKeySpecException
     * @throws NoSuchPaddingException
     */
    static void commitTransactionDBPProcess(String value, String[] result, long documerntID) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException {

        // "COM" request laid out like "VAL": documerntID, empty ticket and track slots, value in
        // the fifth slot.
        String strMsg = MessageBuilderPagamento.buildMessageBP("COM", documerntID, "", "", value, "", "");
        Log.d("messaggio inviato", strMsg);
        String[] strRx = new String[1];
        strRx[0] = "";

        // Unlike the other ticket flows, this uses the single connect-send-receive-disconnect
        // call, with a 30000 timeout.
        if (SSACommunicationHandler.conn_send_rec_disc_SSA(IPGCS, Integer.parseInt(PortGCS), 30000, strMsg, strRx, 800)) {

            String[] strRxSSA = strRx[0].split(";");
            // Short replies are handled here: with 3 or more fields, field 2 is used, as
            // elsewhere; with fewer, field 0 is used. For example, "a;b;c" returns parsed "c",
            // while a reply with no ';' returns its whole text parsed.
            if (strRxSSA.length > 2) {
                strRxSSA[2] = MessageBuilderPagamento.parseMessageBP(strRxSSA[2]);
                result[0] = strRxSSA[2];
            } else {
                // Covers replies of one or two fields, where index 2 does not exist.
                strRxSSA[0] = MessageBuilderPagamento.parseMessageBP(strRxSSA[0]);
                result[0] = strRxSSA[0];
            }

        } else {
            // The single call failed; there is no separate connect-stage error in this flow.
            MessageBuilderPagamento.compilaMsgErroreGemDan("invio dati fallito ethernet", result, MessageBuilderPagamento.COMMITTRANSACTION_DBP);
        }
    }

}
