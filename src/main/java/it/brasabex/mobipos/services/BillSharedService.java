/*
 * Runs a TCP server on the cash point's bill-sharing port so clients can pull an open bill, read
 * the status of the sale point's bills or query product quantities. onCreate loads the database
 * handle, sale point and cash point, then starts one accept thread that hands each connection to
 * its own CommunicationThread. Each connection carries one serialized request, answered with one
 * serialized response only when the request names this cash point's id. A pulled bill is deleted
 * locally after its response is flushed, and the UI is told through EventBus. onDestroy stops the
 * loop and closes the server socket, then asks ActivityController to restart the service.
 */
package it.brasabex.mobipos.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import it.brasabex.eventbus.RefreshUIEvent;
import it.brasabex.messages.CheckEsistenaRequest;
import it.brasabex.messages.CheckEsistenaResponse;
import it.brasabex.messages.conti.SharedBillRequest;
import it.brasabex.messages.conti.SharedBillResponse;
import it.brasabex.messages.conti.StatusSharedBillRequest;
import it.brasabex.messages.conti.StatusSharedBillResponse;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.ActivityController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.evalue.MovTypeConto;
import it.brasabex.mobipos.loggers.SharedBillServiceLogger;
import it.brasabex.mobipos.models.CloudOrdini;
import it.brasabex.mobipos.models.ContiPuntoVendita;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.serializable.ItemStatusContoSrz;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class BillSharedService extends Service {
    private Thread thread;
    private ServerSocket serverSocket;
    /**
     * Static flag shared by all instances: set in onCreate, cleared in onDestroy, and tested by
     * the accept loop before each accept.
     */
    public static boolean isAlive = false;
    private DBHandler dbHandler;
    /**
     * Cash point whose id every request must match and whose port the server listens on; if it is
     * null or its port is 0, no thread is started.
     */
    private PuntoCassa pc;

    @Override
    public void onCreate() {
        dbHandler = DBHandler.getInstance(getApplicationContext());

        PuntoVendita pv = MobiPOSApplication.getPv(getApplicationContext());
        pc = MobiPOSApplication.getPc(getApplicationContext());

        isAlive = true;

        //Starting socket only if exist pv and pc and port for share bill
        if (pv != null && pc != null && pc.getPortaCondivisioneConti() != 0)
            startThead();
    }

    private void startThead() {
        try {
            SharedBillServiceLogger.getInstance(getApplicationContext()).writeLog("SHARED SERVICE - TRY START");
            // An existing thread is reused so a second call does not open another server socket on
            // the same port; a thread that has already finished cannot be started again, so that
            // case throws and is logged by the outer catch.
            if (thread == null)
                thread = new Thread(() -> {
                    SharedBillServiceLogger.getInstance(getApplicationContext()).writeLog("SHARED SERVICE - STARTED");
                    try {
                        serverSocket = new ServerSocket(pc.getPortaCondivisioneConti());

                        // accept blocks, so the flag is only rechecked after a connection arrives;
                        // closing the socket in onDestroy makes the pending accept throw, which
                        // ends the loop through the catch and logs FINISH.
                        while (isAlive) {
                            Socket clientSocket = serverSocket.accept(); // <-- attendo una connessione
                            // Each client is served on a new thread, so slow database work for one
                            // request does not stop new connections from being accepted.
                            new Thread(new CommunicationThread(clientSocket)).start(); // <-- avvio nuovo thread
                        }
                    } catch (Exception e) {
                        DebugLogger.getInstance().writeException(e);
                    }

                    SharedBillServiceLogger.getInstance(getApplicationContext()).writeLog("SHARED SERVICE - FINISH");
                });

            if (!thread.isAlive())
                thread.start();

        } catch (Exception e) {
            SharedBillServiceLogger.getInstance(getApplicationContext()).writeLog("SHARED SERVICE - ERROR " + e.getMessage());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Decides which class names the request stream may load. Leading '[' marks are stripped, and
     * an array's "L...;" wrapper is removed, so "[Ljava.lang.String;" is checked as
     * "java.lang.String". Because && binds tighter than ||, any name under it.brasabex. passes,
     * while java.lang and java.util names pass only when their last dot is at index 9:
     * "java.util.HashMap" passes, "java.util.concurrent.Foo" does not.
     */
    private static boolean isAcceptedClass(String name) {
        String n = name;
        boolean array = false;
        while (n.startsWith("[")) {
            n = n.substring(1);
            array = true;
        }
        if (array) {
            // After the brackets, a single character is a primitive type code, so "[[I" (int[][])
            // is accepted.
            if (n.length() == 1)
                return true;
            if (n.startsWith("L") && n.endsWith(";"))
                n = n.substring(1, n.length() - 1);
        }
        // Of java.lang and java.util (both end at index 9) only the classes directly in the package.
        return n.startsWith("it.brasabex.") || (n.startsWith("java.lang.") || n.startsWith("java.util.")) && n.lastIndexOf('.') == 9;
    }

    @Override
    public void onDestroy() {

        // The flag is cleared first so the loop will not call accept again once the current one
        // returns or throws.
        isAlive = false;
        try {
            if (thread != null)
                thread.interrupt();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        try {
            // Closing the server socket is what unblocks a thread waiting in accept; interrupting
            // the thread alone does not end a blocking accept.
            if (serverSocket != null)
                serverSocket.close();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }

        ActivityController.restartService(SharedBillServiceLogger.getInstance(this), this);
        super.onDestroy();
    }

    private class CommunicationThread implements Runnable {
        private final Socket clientSocket;

        public CommunicationThread(Socket clientSocket) {
            this.clientSocket = clientSocket;
        }

        public void run() {
            try {
                // Every class descriptor in the incoming stream is checked with isAcceptedClass
                // before loading; a rejected name throws InvalidClassException, which aborts
                // readObject, so no reply is sent and the outer catch logs it. Dynamic proxy
                // descriptors are rejected outright.
                ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(clientSocket.getInputStream())) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        if (!isAcceptedClass(desc.getName()))
                            throw new InvalidClassException(desc.getName(), "Unexpected class");
                        return super.resolveClass(desc);
                    }

                    @Override
                    protected Class<?> resolveProxyClass(String[] interfaces) throws IOException {
                        throw new InvalidClassException("proxy", "Unexpected class");
                    }
                };
                // Exactly one request object is read per connection; the connection is closed
                // after at most one reply.
                Object obj = ois.readObject();
                if (obj instanceof SharedBillRequest) {
                    SharedBillRequest reqObj = (SharedBillRequest) obj;

                    // A request for another cash point gets no reply at all; the streams and
                    // socket are simply closed at the end.
                    if (reqObj.getReqPuntoCassa() == pc.getId()) {
                        int idconto = reqObj.getReqConto();
                        SharedBillResponse response;
                        SharedBillServiceLogger.getInstance(getApplicationContext()).writeLog("RICHIESTO CONTO - " + idconto);
                        //OTTENGO GLI EVENTUALI ORDINI AL CLOUD PER QUEL CONTO
                        CloudOrdini cloudOrdini = dbHandler.getCloudOrdini(0L, idconto);
                        // Cloud orders and fidelity scores are read up front but are only sent,
                        // and later deleted, in a DATA response.
                        ArrayList listScore = dbHandler.getScoresFidelityByContiCassiere(0L, idconto);

                        boolean transferData = false;

                        // A null tree and an empty tree both lead to NO_DATA; only the null case
                        // is logged.
                        TreeNode dataToSend = dbHandler.getMovimentiRistoApertiByCassiereOrConto(0, idconto);

                        double totaleTavolo = dbHandler.getTotaleTavolo(0, 0, idconto, MovTypeConto.NONINCONTO);

                        if (dataToSend != null) {
                            if (dataToSend.isEmpty()) //Non ho dati disponibili
                                response = new SharedBillResponse("NO_DATA", null, null, "", 0L, null, null);
                            else {
                                // A row count or total above zero asks for a match check: if the
                                // client expects 3 rows totalling 12.5 but the bill has 4 rows,
                                // DIFFERENT_DATA is returned and nothing is deleted. With both at
                                // 0 the check is skipped.
                                if (reqObj.getReqRow() > 0 || reqObj.getReqTotale() > 0) //Si è inviato una richiesta di confronto
                                    if (dataToSend.getSize() != reqObj.getReqRow() || reqObj.getReqTotale() != totaleTavolo) {
                                        SharedBillServiceLogger.getInstance(getApplicationContext()).writeLog("TROVATI I DATI , MA NON CORRISPONDONO CON LA RICHIESTA | RIGHE : " + reqObj.getReqRow() + " / " + dataToSend.getSize() + " | TOTALE  : " + reqObj.getReqTotale() + " / " + totaleTavolo);
                                        response = new SharedBillResponse("DIFFERENT_DATA", null, null, "", 0L, null, null);
                                    } else
                                        response = null;
                                else
                                    response = null;

                                // A null response here means either no check was requested or both
                                // the row count and the total matched.
                                if (response == null) {
                                    HashMap couponsConto = new HashMap<>();
                                    // Only the root's direct children are walked; each movement id
                                    // is mapped to the coupons returned by getCouponByVenbanId for
                                    // that id.
                                    for (TreeNode mr : (ArrayList<TreeNode>) dataToSend.getChildren())
                                        couponsConto.put(((MovimentoRisto) mr.getValue()).getId(), dbHandler.getCouponByVenbanId(((MovimentoRisto) mr.getValue()).getId(), 1));

                                    SharedBillServiceLogger.getInstance(getApplicationContext()).writeLog("TROVATI " + dataToSend.getSize() + " MOVIMENTI BANCO DA TRASFERIRE");
                                    response = new SharedBillResponse("DATA", dataToSend, couponsConto, "", 0L, cloudOrdini, listScore);
                                    transferData = true;
                                }
                            }
                        } else {
                            SharedBillServiceLogger.getInstance(getApplicationContext()).writeLog("NON SONO PRESENTI DATI DA TRASFERIRE");
                            response = new SharedBillResponse("NO_DATA", null, null, "", 0L, null, null);
                        }

                        // The reply is written and flushed before any deletion, so if sending
                        // throws, the catch skips the deletion and the bill stays on this device.
                        ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(clientSocket.getOutputStream()));
                        oos.writeObject(response); // <-- invio la risposta al client
                        oos.flush();
                        if (transferData) {
                            //ELIMINO GLI ORDINI LETTI SE PRESENTI
                            dbHandler.deleteOrdiniCloud(cloudOrdini);
                            // Removes the same open movements of this bill that were just sent, so
                            // the bill exists on only one device afterwards.
                            dbHandler.deleteMovimentiRistoApertiByCassiereOrConto(0, idconto); // eliminare il conto dopo averlo inviato

                            //Notifico l'eliminazione del conto
                            JSONObject notification = new JSONObject();
                            JSONObject data = new JSONObject();
                            try {
                                // UI listeners receive Action 5 with Data.Conto set to the
                                // transferred bill id.
                                notification.put("Action", 5);
                                data.put("Conto", reqObj.getReqConto());

                                notification.put("Data", data);
                            } catch (JSONException e) {
                                DebugLogger.getInstance().writeException(e);
                            }
                            EventBus.getDefault().post(new RefreshUIEvent(notification.toString()));
                        }
                        oos.close();
                    }
                } else if (obj instanceof StatusSharedBillRequest) {
                    StatusSharedBillRequest request = (StatusSharedBillRequest) obj;

                    if (request.getReqPuntoCassa() == pc.getId()) {
                        //Rispondo subito con lo stato dei conti attuali
                        HashMap<Integer, ItemStatusContoSrz> cache = new HashMap<>();
                        // Each of the sale point's bills is mapped by id to its
                        // checkAndUpdateContoPV result; a repeated id keeps the last entry.
                        ArrayList<ContiPuntoVendita> listOriginal = dbHandler.getContiByPuntoVendita();
                        for (ContiPuntoVendita cpv : listOriginal)
                            cache.put(cpv.getId(), new ItemStatusContoSrz(cpv.getId(), dbHandler.checkAndUpdateContoPV(cpv)));

                        StatusSharedBillResponse response = new StatusSharedBillResponse(cache);
                        ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(clientSocket.getOutputStream()));
                        oos.writeObject(response); // <-- invio la risposta al client
                        oos.flush();
                        oos.close();
                    }
                } else if (obj instanceof CheckEsistenaRequest) {
                    CheckEsistenaRequest request = (CheckEsistenaRequest) obj;

                    if (request.getIdCasReq() == pc.getId()) {
                        // Both the quantity on sale and the quantity not yet synced are returned
                        // for the requested product id, letting the client combine them.
                        double qta = dbHandler.getQtaProdottoInVendita(request.getIdProdotto());
                        double qtaNotSync = dbHandler.getQtaProdottoVenditaNotSync(request.getIdProdotto());
                        CheckEsistenaResponse resp = new CheckEsistenaResponse(request.getIdProdotto(), qta, qtaNotSync);
                        ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(clientSocket.getOutputStream()));
                        oos.writeObject(resp); // <-- invio la risposta al client
                        oos.flush();
                        oos.close();
                    }
                }
                // Also reached when no reply was written, such as an unknown request type or a
                // different cash point id.
                ois.close();
                clientSocket.close();
            } catch (Exception e) {
                // Any failure, including a rejected class, a read error or a database error, is
                // only logged, and this client's thread then ends.
                DebugLogger.getInstance().writeException(e);
            }
        }
    }
}
