package com.cyrarix.pagamento;

import android.arch.persistence.room.Room;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

/**
 * All members are static and share one TCP_manager, so only one SSA exchange can be in progress at
 * a time; concurrent callers would overwrite each other's socket.
 */
class SSACommunicationHandler {
    /*
    questa classe contiene metodi che permettono di inviare richieste al SSA
     */
    static private TCP_manager tcp_manager = new TCP_manager();
    // indirizzo e porta del SSA letti dal MONETICA.INI
    static private String IP_SSA = MessageBuilderPagamento.readINIFile("IP_SSA", "/storage/emulated/0/EPP2/MONETICA.INI");
    /**
     * The address and port are read once when the class loads; a change to MONETICA.INI has no
     * effect until the process restarts. The port is parsed with Integer.parseInt at every send,
     * so a missing or non-numeric value throws at that point.
     */
    static private String porta_SSA = MessageBuilderPagamento.readINIFile("PORTA_SSA", "/storage/emulated/0/EPP2/MONETICA.INI");
    /**
     * The ack bytes are built from byte values, so the String uses the platform default charset.
     */
    static private byte[] ackb = {6, 0x03, 'z'};  // messaggio di ack, per capire se la connessione all'SSA ha avuto successo
    static private String ack = new String(ackb);
    private static final String DATABASE_NAME = "transactions_db";  // nome del DB usato per salvare le notifiche
    private static TransactionsDatabase transactionsDatabase;

    /**
     * tenta un invio della notifica all'SSA, se non riesce la salva nel DB
     *
     * @param cont        context del chiamante, necessario al DB
     * @param num_transaz numero della transazione
     * @param SSAmessage  messaggio di notifica da inviare al SSA
     * @param ID          codice ID della notifica (IMPORTO, STORNO, TOTALI o CHIUSURA)
     */
    static void send_msg_to_server(long num_transaz, String SSAmessage, int ID, Context cont) {
        // A new Room instance is built on every call and replaces the static field, which the
        // Insert, Delete and GetTransactions tasks read in the background. This is why the field
        // must be set before any of them run.
        transactionsDatabase = Room.databaseBuilder(cont, TransactionsDatabase.class, DATABASE_NAME).fallbackToDestructiveMigration().build(); // crea istanza del database
        MyLogger.appendLog("tentativo di invio notifica all'SSA, input del metodo send_msg_to_server: " + SSAmessage);
        if (ID == MessageBuilderPagamento.IMPORTO) {
            String scontrino, importo, codTrans;
            // The IMPORTO input is cut at fixed offsets, so the message must be at least 54
            // characters long. A shorter string throws StringIndexOutOfBoundsException before
            // anything is sent or saved.
            importo = SSAmessage.substring(40, 48);  // prende l'importo
            codTrans = SSAmessage.substring(11, 13);
            scontrino = SSAmessage.substring(13, 32);
            String circuito = SSAmessage.substring(32, 33);
            // substring never returns null, so the else branch below cannot run. Dropping the last
            // 2 characters takes everything from offset 52 up to the trailer.
            String DatiEmv = SSAmessage.substring(52, SSAmessage.length() - 2);
            if (DatiEmv != null) {
                SSAmessage = MessageBuilderPagamento.buildMessageSSA(num_transaz, ID, codTrans, scontrino, circuito, importo, SSAmessage, DatiEmv, "");
                // The call waits 5000 ms for each phase and reads up to 100 response bytes. Only a
                // complete connect, send, receive and disconnect counts as delivered; any other
                // result queues the message in the DB.
                if (!conn_send_rec_disc_SSA(IP_SSA, Integer.parseInt(porta_SSA), 5000, SSAmessage, new String[1], 100)) {
                    insertTransactionDb(SSAmessage);
                }
            } else {
                MyLogger.appendLog("scontrino = null");
                SSAmessage = MessageBuilderPagamento.buildMessageSSA(num_transaz, ID, codTrans, scontrino, circuito, importo, SSAmessage, "", "");
                if (!conn_send_rec_disc_SSA(IP_SSA, Integer.parseInt(porta_SSA), 5000, SSAmessage, new String[1], 100)) {
                    insertTransactionDb(SSAmessage);
                }
            }
        }
        else if (ID == MessageBuilderPagamento.STORNO) {
            String scontrino, importo, codTrans;
            // For STORNO the amount comes from offsets 1 to 9 instead of 40 to 48, and the data
            // starts at 36, so the input needs at least 38 characters.
            importo = SSAmessage.substring(1, 9);  // prende l'importo
            codTrans = SSAmessage.substring(11, 13);
            scontrino = SSAmessage.substring(13, 32);
            String DatiEmv = SSAmessage.substring(36, SSAmessage.length() - 2);    // cosa invio? se invio tutto il giornale va bene lo stesso?
            if (DatiEmv != null) {
                SSAmessage = MessageBuilderPagamento.buildMessageSSA(num_transaz, ID, codTrans, scontrino, "", importo, SSAmessage, DatiEmv, "");
                if (!conn_send_rec_disc_SSA(IP_SSA, Integer.parseInt(porta_SSA), 5000, SSAmessage, new String[1], 100)) {
                    insertTransactionDb(SSAmessage);
                }
            } else {
                MyLogger.appendLog("scontrino = null");
                SSAmessage = MessageBuilderPagamento.buildMessageSSA(num_transaz, ID, codTrans, scontrino, "", importo, SSAmessage, "", "");
                if (!conn_send_rec_disc_SSA(IP_SSA, Integer.parseInt(porta_SSA), 5000, SSAmessage, new String[1], 100)) {
                    insertTransactionDb(SSAmessage);
                }
            }
        } else if (ID == MessageBuilderPagamento.TOTALI) {
            String scontrino, importo, codTrans;
            // TOTALI has a shorter receipt field (13 to 29) and its data starts at 34, so the
            // input needs at least 36 characters.
            importo = SSAmessage.substring(1, 9);  // prende l'importo
            codTrans = SSAmessage.substring(11, 13);
            scontrino = SSAmessage.substring(13, 29);
            String DatiEmv = SSAmessage.substring(34, SSAmessage.length() - 2);    // cosa invio?
            if (DatiEmv != null) {
                // The 16-character field at 13 to 29 is parsed as an int and used in place of
                // num_transaz. It must be all digits and at most 2147483647, or
                // NumberFormatException is thrown.
                SSAmessage = MessageBuilderPagamento.buildMessageSSA(Integer.parseInt(scontrino), ID, codTrans, "", "", importo, SSAmessage, DatiEmv, "");
                if (!conn_send_rec_disc_SSA(IP_SSA, Integer.parseInt(porta_SSA), 5000, SSAmessage, new String[1], 100)) {
                    insertTransactionDb(SSAmessage);
                } else {
                    // If the query fails, the list is null and size() throws here.
                    List<Transaction> transactionList = getAllTransactionsFromDB();
                    int i = 0;
                    for (i = 0; i < transactionList.size(); i++) // scorre tutta la lista delle segnalazioni negli elementi del db e le invia tutte una ad una
                    {
                        Transaction transaction = transactionList.get(i);
                        // Each queued message is resent as stored, already built. A failed one
                        // stays queued for the next flush, but the loop keeps going, so every
                        // remaining entry still costs a full timeout attempt.
                        if (conn_send_rec_disc_SSA(IP_SSA, Integer.parseInt(porta_SSA), 5000, transaction.getTransaction(), new String[1], 100)) // se riesce a inviare al server la rimuove dal db, in caso contrario la lascia e aspetta la prossima transazione per inviarla
                        {
                            deleteTransactionDB(transaction);
                        }
                    }
                }
            } else {
                MyLogger.appendLog("scontrino = null");
                SSAmessage = MessageBuilderPagamento.buildMessageSSA(num_transaz, ID, codTrans, "", "", importo, SSAmessage, "", "");
                if (!conn_send_rec_disc_SSA(IP_SSA, Integer.parseInt(porta_SSA), 5000, SSAmessage, new String[1], 100)) {
                    insertTransactionDb(SSAmessage);
                } else {
                    List<Transaction> allTransactions = getAllTransactionsFromDB();
                    int i = 0;
                    for (i = 0; i < allTransactions.size(); i++) // scorre tutta la lista delle segnalazioni negli elementi del db e le invia tutte una ad una
                    {
                        Transaction transaction = allTransactions.get(i);
                        Log.d("transazione inviata", transaction.getTransaction());
                        if (conn_send_rec_disc_SSA(IP_SSA, Integer.parseInt(porta_SSA), 5000, transaction.getTransaction(), new String[1], 100)) // se riesce a inviare al server la rimuove dal db, in caso contrario la lascia e aspetta la prossima transazione per inviarla
                        {
                            deleteTransactionDB(transaction);
                        }
                    }
                }
            }

        }

        else if (ID == MessageBuilderPagamento.CHIUSURA) {
            String scontrino, importo, codTrans;
            importo = SSAmessage.substring(1, 9);  // prende l'importo
            codTrans = SSAmessage.substring(11, 13);
            scontrino = SSAmessage.substring(13, 29);
            String DatiEmv = SSAmessage.substring(34, SSAmessage.length() - 2);    // cosa invio?
            if (DatiEmv != null) {
                // CHIUSURA takes the same fields as TOTALI, including the int parse of the receipt
                // field.
                SSAmessage = MessageBuilderPagamento.buildMessageSSA(Integer.parseInt(scontrino), ID, codTrans, "", "", importo, SSAmessage, DatiEmv, "");
                if (!conn_send_rec_disc_SSA(IP_SSA, Integer.parseInt(porta_SSA), 5000, SSAmessage, new String[1], 100)) {
                    insertTransactionDb(SSAmessage);
                } else {
                    List<Transaction> transactionList = getAllTransactionsFromDB();
                    int i = 0;
                    for (i = 0; i < transactionList.size(); i++) // scorre tutta la lista delle segnalazioni negli elementi del db e le invia tutte una ad una
                    {
                        Transaction transaction = transactionList.get(i);
                        Log.d("transazione inviata", transaction.getTransaction());
                        if (conn_send_rec_disc_SSA(IP_SSA, Integer.parseInt(porta_SSA), 5000, transaction.getTransaction(), new String[1], 100)) // se riesce a inviare al server la rimuove dal db, in caso contrario la lascia e aspetta la prossima transazione per inviarla
                        {
                            deleteTransactionDB(transaction);
                        }
                    }
                }
            } else {
                MyLogger.appendLog("scontrino = null");
                SSAmessage = MessageBuilderPagamento.buildMessageSSA(num_transaz, ID, codTrans, "", "", importo, SSAmessage, "", "");
                if (!conn_send_rec_disc_SSA(IP_SSA, Integer.parseInt(porta_SSA), 5000, SSAmessage, new String[1], 100)) {
                    insertTransactionDb(SSAmessage);
                } else {
                    List<Transaction> transactionList = getAllTransactionsFromDB();
                    int i = 0;
                    for (i = 0; i < transactionList.size(); i++) // scorre tutta la lista delle segnalazioni negli elementi del db e le invia tutte una ad una
                    {
                        Transaction transaction = transactionList.get(i);
                        Log.d("transazione inviata", transaction.getTransaction());
                        if (conn_send_rec_disc_SSA(IP_SSA, Integer.parseInt(porta_SSA), 5000, transaction.getTransaction(), new String[1], 100)) // se riesce a inviare al server la rimuove dal db, in caso contrario la lascia e aspetta la prossima transazione per inviarla
                        {
                            deleteTransactionDB(transaction);
                        }
                    }
                }
            }
        }
    }

    /**
     * salva nel db una transazione da inviare successivamente al SSA.
     *
     * @param SSAmessage messaggio da inviare al SSA
     */
    private static void insertTransactionDb(String SSAmessage) {
        // A random UUID is the key, so inserting the same message twice stores two rows and both
        // are resent.
        Transaction transaction = new Transaction(UUID.randomUUID().toString(), SSAmessage); // crea nuovo oggetto transazione con id casuale e messaggio
        MyLogger.appendLog("inserimento notifica nel DB: " + transaction.toString());
        Insert insert = new Insert(transaction);
        try {
            // The AsyncTask is executed and then blocked on with get(), so the caller's thread
            // waits for the insert. Calling this from the main thread freezes the UI for the
            // duration.
            AsyncTask asyncTask = insert.execute();
            asyncTask.get();
        } catch (InterruptedException e) {
            MyLogger.appendLog(e.toString());
            e.printStackTrace();
        } catch (ExecutionException e) {
            MyLogger.appendLog(e.toString());
            e.printStackTrace();
        }
    }

    /**
     * ritorna la lista delle notifiche da inviare.
     *
     * @return lista delle notifiche salvate nel DB in attesa di essere inviate al SSA.
     */
    private static List<Transaction> getAllTransactionsFromDB() {
        // Stays null if the task is interrupted or fails, and callers do not check for null.
        List<Transaction> allTransactions = null;
        MyLogger.appendLog("richiesta lista notifiche al DB");
        try {
            AsyncTask<Void, Void, List<Transaction>> asyncTask = new GetTransactions().execute();
            allTransactions = asyncTask.get();
        } catch (InterruptedException e) {
            MyLogger.appendLog(e.toString());
            e.printStackTrace();
        } catch (ExecutionException e) {
            MyLogger.appendLog(e.toString());
            e.printStackTrace();
        }
        return allTransactions;
    }

    /**
     * rimuove una specifica transazione dal db. Da utilizzare quando una notifica è stata inviata e ricevuta dall'SSA.
     *
     * @param transaction notifica da rimuovere dal DB.
     */
    private static void deleteTransactionDB(Transaction transaction) {
        MyLogger.appendLog("rimozione notifica dal DB: " + transaction.toString());
        Delete deleteDB = new Delete(transaction);
        try {
            AsyncTask asyncTask = deleteDB.execute();
            // Blocking makes each delete finish before the next resend, so a delivered entry
            // cannot be sent again by the same loop.
            asyncTask.get();
        } catch (InterruptedException e) {
            MyLogger.appendLog(e.toString());
            e.printStackTrace();
        } catch (ExecutionException e) {
            MyLogger.appendLog(e.toString());
            e.printStackTrace();
        }
    }

    private static class Insert extends AsyncTask<Void, Void, Void> {
        Transaction transactionInsert;

        Insert(Transaction transaction) {
            this.transactionInsert = transaction;
        }

        /**
         * setTransaction is not called anywhere here.
         */
        void setTransaction(Transaction transaction) {
            this.transactionInsert = transaction;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            transactionsDatabase.daoAccess().insertSingleTransaction(transactionInsert);
            return null;
        }
    }

    private static class Delete extends AsyncTask<Void, Void, Void> {
        Transaction transaction;

        Delete(Transaction transaction) {
            this.transaction = transaction;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            transactionsDatabase.daoAccess().deleteTransaction(transaction);
            return null;
        }
    }

    private static class GetTransactions extends AsyncTask<Void, Void, List<Transaction>> {
        List<Transaction> transactionList;

        @Override
        protected List<Transaction> doInBackground(Void... voids) {
            transactionList = transactionsDatabase.daoAccess().getAllTransactions();
            return transactionList;
        }
    }

    /**
     * esegue in sequenza le fasi di connessione, invio, ricezione e disconnessione.
     *
     * @param ip_server       indirizzo ip SSA
     * @param porta_server    porta alla quale mandare
     * @param waitingTime     attesa in ms
     * @param msg_to_send     buffer contentente la stringa da inviare
     * @param msg_from_server variabile dove verra' salvata la risposta SSA
     * @param len_to_read     lunghezza in bytes da ricevere
     * @return true se ha eseguito tutte le fasi con successo, false in caso di errori.
     */
    static boolean conn_send_rec_disc_SSA(String ip_server, int porta_server, int waitingTime, String msg_to_send, String msg_from_server[], int len_to_read) {
        // Each phase runs only if the previous one succeeded. The socket is not closed when send
        // or receive fails; it stays open until the next connect replaces it.
        boolean retVal = true;
        MyLogger.appendLog("tentativo di connessione all'SSA all'indirizzo: " + ip_server + "  " + String.valueOf(porta_server) + ", timeout: " + String.valueOf(waitingTime) + " ms");
        if (connect_SSA(ip_server, porta_server, waitingTime)) {
            MyLogger.appendLog("connessione riuscita");
            MyLogger.appendLog("tentativo invio notifica all'SSA: " + msg_to_send + ",   timeout: " + String.valueOf(waitingTime) + " ms");
            if (send_SSA(msg_to_send, waitingTime)) {
                MyLogger.appendLog("invio riuscito");
                MyLogger.appendLog("tentativo di ricezione dall'SSA, leggo " + len_to_read + " bytes con timeout: " + String.valueOf(waitingTime) + " ms");
                if (receive_SSA(msg_from_server, len_to_read, waitingTime)) {
                    MyLogger.appendLog("ricezione riuscita, messaggio ricevuto: " + msg_from_server[0]);
                    MyLogger.appendLog("tentativo di disconnessione dall'SSA");
                    if (disconnect_SSA()) {
                        MyLogger.appendLog("disconnessione riuscita, disconnect_SSA() return true");
                    } else {
                        MyLogger.appendLog("disconnessione non riuscita, disconnect_SSA() return false");
                        retVal = false;
                    }
                } else {
                    MyLogger.appendLog("ricezione non riuscita, receive_SSA() return false");
                    retVal = false;
                }
            } else {
                MyLogger.appendLog("invio fallito, send_SSA() return false");
                retVal = false;
            }
        } else {
            MyLogger.appendLog("connessione fallita, connect_SSA() return false");
            retVal = false;
        }
        return retVal;
    }

    /**
     * This returns the number of bytes read, or MessageBuilderPagamento.FALSE on any failure. A
     * read that returns 0 bytes is also treated as a failure.
     */
    static int conn_send_rec_disc_SSA_Byte(String ip_server, int porta_server, int waitingTime, byte[] msg_to_send, int len, byte[] msg_from_server, int len_to_read) {
        int retVal;
        MyLogger.appendLog("tentativo di connessione all'SSA all'indirizzo: " + ip_server + "  " + String.valueOf(porta_server) + ", timeout: " + String.valueOf(waitingTime) + " ms");
        if (connect_SSA(ip_server, porta_server, waitingTime) != false) {
            MyLogger.appendLog("connessione riuscita");
            MyLogger.appendLog("tentativo invio notifica all'SSA: " + ",   timeout: " + String.valueOf(waitingTime) + " ms", msg_to_send);
            if (send_SSA_Byte(msg_to_send, len, waitingTime) != false) {
                MyLogger.appendLog("invio riuscito");
                MyLogger.appendLog("tentativo di ricezione dall'SSA, leggo " + len_to_read + " bytes con timeout: " + String.valueOf(waitingTime) + " ms");
                retVal = receive_SSA_Byte(msg_from_server, len_to_read, waitingTime);
                if (retVal != 0) {
                    // This logs only the first received byte, as a number.
                    MyLogger.appendLog("ricezione riuscita, messaggio ricevuto: " + msg_from_server[0]);
                    MyLogger.appendLog("tentativo di disconnessione dall'SSA");
                    if (disconnect_SSA() != false) {
                        MyLogger.appendLog("disconnessione riuscita, disconnect_SSA() return true");
                    } else {
                        MyLogger.appendLog("disconnessione non riuscita, disconnect_SSA() return false");
                        retVal = MessageBuilderPagamento.FALSE;
                    }
                } else {
                    MyLogger.appendLog("ricezione non riuscita, receive_SSA() return false");
                    retVal = MessageBuilderPagamento.FALSE;
                }
            } else {
                MyLogger.appendLog("invio fallito, send_SSA() return false");
                retVal = MessageBuilderPagamento.FALSE;
            }
        } else {
            MyLogger.appendLog("connessione fallita, connect_SSA() return false");
            retVal = MessageBuilderPagamento.FALSE;
        }
        return retVal;
    }

    /**
     * esegue in sequenza l'invio, la ricezione e la disconnessione, senza effettuare la connessione.
     *
     * @param ip_server       indirizzo ip SSA (non usato)
     * @param porta_server    porta del SSA (non usata)
     * @param waitingTime     tempo di attesa in ms
     * @param msg_to_send     buffer contentente la stringa da inviare
     * @param msg_from_server variabile dove verra' salvata la risposta SSA
     * @param len_to_read     lunghezza in bytes da ricevere
     * @return true se ha eseguito tutte le fasi con successo, false in caso di errori.
     */
    static boolean send_rec_disc_SSA(String ip_server, int porta_server, int waitingTime, String msg_to_send, String msg_from_server[], int len_to_read) {
        boolean retVal = true;
        MyLogger.appendLog("tentativo invio notifica all'SSA: " + msg_to_send + ",   timeout: " + String.valueOf(waitingTime) + " ms");
        if (send_SSA(msg_to_send, waitingTime)) {
            MyLogger.appendLog("invio riuscito");
            MyLogger.appendLog("tentativo di ricezione dall'SSA, leggo " + len_to_read + " bytes con timeout: " + String.valueOf(waitingTime) + " ms");
            if (receive_SSA(msg_from_server, len_to_read, waitingTime)) {
                MyLogger.appendLog("ricezione riuscita, messaggio ricevuto: " + msg_from_server[0]);
                MyLogger.appendLog("tentativo di disconnessione dall'SSA");
                if (disconnect_SSA()) {
                    MyLogger.appendLog("disconnessione riuscita, disconnect_SSA() return true");
                } else {
                    MyLogger.appendLog("disconnessione non riuscita, disconnect_SSA() return false");
                    retVal = false;
                }
            } else {
                MyLogger.appendLog("ricezione non riuscita, receive_SSA() return false");
                retVal = false;
            }
        } else {
            MyLogger.appendLog("invio fallito, send_SSA() return false");
            retVal = false;
        }
        return retVal;
    }

    /**
     * esegue la connessione al SSA con il timeout in input. Ritorna un booleano che indica se la connessione è andata a buon fine o no (entro il timeout).
     *
     * @param ip_server       indirizzo IP al quale effettuare la connessione
     * @param porta_server    porta dove eseguire la connessione
     * @param waitingTime     timeout di attesa della connessione, se scaduto ritorna false
     * @param msg_from_server non usato
     * @param msg             non usato
     * @param len_to_read     non usato
     * @return true se connesso con successo, false altrimenti
     */
    static boolean conn_SSA(String ip_server, int porta_server, int waitingTime, String msg_from_server, String msg[], int len_to_read) {

        boolean retVal = true;
        MyLogger.appendLog("tentativo di connessione all'SSA all'indirizzo: " + ip_server + "  " + String.valueOf(porta_server) + ", timeout: " + String.valueOf(waitingTime) + " ms");
        if (connect_SSA(ip_server, porta_server, waitingTime)) {
            MyLogger.appendLog("connessione riuscita");
        } else {
            MyLogger.appendLog("connessione fallita, connect_SSA() return false");
            retVal = false;
        }
        return retVal;
    }

    // wrapper per far uso di funzionalità di connessione
    static boolean connect_SSA(String ip_server, int porta_server, int waitingTime) {
        return tcp_manager.connect(ip_server, porta_server, waitingTime);
    }

    // wrapper per far uso di funzionalità di invio
    static boolean send_SSA(String msg_to_send, int waitingTime) {
        // The length passed is the number of chars, while send writes getBytes() in the default
        // charset, so the two can differ for non-ASCII text.
        return tcp_manager.send(msg_to_send, msg_to_send.length(), waitingTime);
    }

    static boolean send_SSA_Byte(byte[] msg_to_send, int len, int waitingTime) {
        return tcp_manager.sendByte(msg_to_send, len, waitingTime);
    }

    // wrapper per far uso di funzionalità di ricezione, accoda il messaggio ricevuto a msg_from_server[0]
    static boolean receive_SSA(String[] msg_from_server, int len_to_read, int waitingTime) {
        // If fewer than len_to_read bytes arrive, the rest of the array remains zero and those
        // zero bytes become part of the string.
        byte[] array = new byte[len_to_read];
        // len_to_read is an upper bound: one read of at least one byte counts as the reply.
        boolean retVal = tcp_manager.receive_with_len(array, len_to_read, waitingTime) > 0;
        String array_String = new String(array);
        // The received text is appended to msg_from_server[0]. Callers pass new String[1], so the
        // result starts with the literal "null".
        msg_from_server[0] += array_String;
        return retVal;
    }

    static int receive_SSA_Byte(byte[] msg_from_server, int len_to_read, int waitingTime) {
        return tcp_manager.receive_with_len(msg_from_server, len_to_read, waitingTime);
    }

    // wrapper per far uso di funzionalità di disconnessione
    static boolean disconnect_SSA() {
        return tcp_manager.disconnect();
    }
}
