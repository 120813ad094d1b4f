package it.brasabex.mobipos.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import it.brasabex.messages.CheckEsistenaRequest;
import it.brasabex.messages.CheckEsistenaResponse;
import it.brasabex.messages.operatori.GestioneOperatoriRequest;
import it.brasabex.messages.operatori.GestioneOperatoriResponse;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.ActivityController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.loggers.OperatoriServiceLogger;
import it.brasabex.mobipos.models.CloudOrdini;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.coupons.Coupon;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.TreeNode;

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

/**
 * Operators working on several tills of the shop: on the port of the operator management it hands
 * to the till that asks for it the sale left open here by an operator, and answers the stock
 * requests of the other tills.
 */
public class OperatoriService extends Service {
    public static boolean isAlive = false;
    private Thread thread;
    private ServerSocket serverSocket;
    private DBHandler dbHandler;
    private PuntoCassa pc;

    @Override
    public void onCreate() {
        dbHandler = DBHandler.getInstance(getApplicationContext());
        pc = MobiPOSApplication.getPc(getApplicationContext());

        isAlive = true;

        if (pc != null && pc.getPortaGestioneOperatori() != 0)
            startThread();
    }

    private void startThread() {
        try {
            OperatoriServiceLogger.getInstance(getApplicationContext()).writeLog("OPERATORI SERVICE - TRY START");
            if (thread == null)
                thread = new Thread(() -> {
                    OperatoriServiceLogger.getInstance(getApplicationContext()).writeLog("OPERATORI SERVICE - STARTED");
                    try {
                        serverSocket = new ServerSocket(pc.getPortaGestioneOperatori());
                        while (isAlive) {
                            Socket clientSocket = serverSocket.accept();
                            new Thread(new CommunicationThread(clientSocket)).start();
                        }
                    } catch (Exception e) {
                        DebugLogger.getInstance().writeException(e);
                    }
                    OperatoriServiceLogger.getInstance(getApplicationContext()).writeLog("OPERATORI SERVICE - FINISH");
                });

            if (!thread.isAlive())
                thread.start();
        } catch (Exception e) {
            OperatoriServiceLogger.getInstance(getApplicationContext()).writeLog("OPERATORI SERVICE - ERROR " + e.getMessage());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static boolean isAcceptedClass(String name) {
        String n = name;
        boolean array = false;
        while (n.startsWith("[")) {
            n = n.substring(1);
            array = true;
        }
        if (array) {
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
        isAlive = false;
        try {
            if (thread != null)
                thread.interrupt();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        try {
            if (serverSocket != null)
                serverSocket.close();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }

        ActivityController.restartService(OperatoriServiceLogger.getInstance(this), this);
        super.onDestroy();
    }

    private class CommunicationThread implements Runnable {
        private final Socket clientSocket;

        CommunicationThread(Socket clientSocket) {
            this.clientSocket = clientSocket;
        }

        public void run() {
            try {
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
                Object obj = ois.readObject();
                Object response = null;
                Integer cassiereDaCancellare = null;
                if (obj instanceof GestioneOperatoriRequest) {
                    int idCassiere = ((GestioneOperatoriRequest) obj).getReqCassiere();
                    OperatoriServiceLogger.getInstance(getApplicationContext()).writeLog("RICHIESTO OPERATORE - " + idCassiere);
                    TreeNode<MovimentoRisto> data = dbHandler.getMovimentiRistoApertiByCassiereOrConto(idCassiere, 0);
                    if (data == null || data.isEmpty()) {
                        response = new GestioneOperatoriResponse("NO_DATA", null, null, null, null, null);
                    } else {
                        HashMap<Long, ArrayList<Coupon>> coupons = new HashMap<>();
                        for (TreeNode<MovimentoRisto> mr : data.getChildren())
                            coupons.put(mr.getValue().getId(), dbHandler.getCouponByVenbanId(mr.getValue().getId(), 1));

                        response = new GestioneOperatoriResponse("DATA", data, coupons, dbHandler.getContiByPuntoVendita(), new ArrayList<CloudOrdini>(),
                                dbHandler.getScoresFidelityByContiCassiere(idCassiere, 0));
                        OperatoriServiceLogger.getInstance(getApplicationContext()).writeLog("TROVATI " + data.getSize() + " MOVIMENTI DELL'OPERATORE " + idCassiere + " DA TRASFERIRE");
                        cassiereDaCancellare = idCassiere;
                    }
                    // L'operatore lavora ora sull'altra cassa
                    dbHandler.setLoggedOutCassiere(idCassiere);
                } else if (obj instanceof CheckEsistenaRequest) {
                    CheckEsistenaRequest request = (CheckEsistenaRequest) obj;
                    if (request.getIdCasReq() == pc.getId())
                        response = new CheckEsistenaResponse(request.getIdProdotto(), dbHandler.getQtaProdottoInVendita(request.getIdProdotto()), dbHandler.getQtaProdottoVenditaNotSync(request.getIdProdotto()));
                }

                if (response != null) {
                    ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(clientSocket.getOutputStream()));
                    oos.writeObject(response);
                    oos.flush();
                    if (cassiereDaCancellare != null)
                        dbHandler.deleteMovimentiRistoApertiByCassiereOrConto(cassiereDaCancellare, 0);
                    oos.close();
                }
                ois.close();
                clientSocket.close();
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
    }
}
