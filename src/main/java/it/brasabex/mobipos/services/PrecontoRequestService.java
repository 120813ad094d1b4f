package it.brasabex.mobipos.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import it.brasabex.eventbus.RefreshUIEvent;
import it.brasabex.messages.CheckEsistenaRequest;
import it.brasabex.messages.CheckEsistenaResponse;
import it.brasabex.messages.conti.SharedBillRequest;
import it.brasabex.messages.conti.SharedBillResponse;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.ActivityController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.evalue.MovTypeConto;
import it.brasabex.mobipos.loggers.PrecontoRequestServiceLogger;
import it.brasabex.mobipos.models.CloudOrdini;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.PuntoCassa;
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

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared pre-bill (funzione preconto 2): on port 61000 it hands a bill of this till to the till
 * that asks for it to print the pre-bill, and answers the stock requests of the other tills.
 */
public class PrecontoRequestService extends Service {
    public static final int PORT = 61000;
    public static boolean isAlive = false;
    private Thread thread;
    private ServerSocket serverSocket;
    private DBHandler dbHandler;
    private PuntoCassa pc;
    private final ThreadLocal<Runnable> pendingRemoval = new ThreadLocal<>();

    @Override
    public void onCreate() {
        dbHandler = DBHandler.getInstance(getApplicationContext());
        pc = MobiPOSApplication.getPc(getApplicationContext());

        isAlive = true;

        if (pc != null)
            startThread();
    }

    private void startThread() {
        try {
            PrecontoRequestServiceLogger.getInstance(getApplicationContext()).writeLog("PRECONTO SERVICE - TRY START");
            if (thread == null)
                thread = new Thread(() -> {
                    PrecontoRequestServiceLogger.getInstance(getApplicationContext()).writeLog("PRECONTO SERVICE - STARTED");
                    try {
                        serverSocket = new ServerSocket(PORT);
                        while (isAlive) {
                            Socket clientSocket = serverSocket.accept();
                            new Thread(new CommunicationThread(clientSocket)).start();
                        }
                    } catch (Exception e) {
                        DebugLogger.getInstance().writeException(e);
                    }
                    PrecontoRequestServiceLogger.getInstance(getApplicationContext()).writeLog("PRECONTO SERVICE - FINISH");
                });

            if (!thread.isAlive())
                thread.start();
        } catch (Exception e) {
            PrecontoRequestServiceLogger.getInstance(getApplicationContext()).writeLog("PRECONTO SERVICE - ERROR " + e.getMessage());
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

        ActivityController.restartService(PrecontoRequestServiceLogger.getInstance(this), this);
        super.onDestroy();
    }

    private SharedBillResponse<MovimentoRisto> prepareConto(SharedBillRequest reqObj) {
        int idconto = reqObj.getReqConto();
        PrecontoRequestServiceLogger.getInstance(getApplicationContext()).writeLog("RICHIESTO PRECONTO CONTO - " + idconto);
        TreeNode<MovimentoRisto> dataToSend = dbHandler.getMovimentiRistoApertiByCassiereOrConto(0, idconto);
        if (dataToSend == null || dataToSend.isEmpty())
            return new SharedBillResponse<>("NO_DATA", null, null, "", 0L, null, null);

        double totaleTavolo = dbHandler.getTotaleTavolo(0, 0, idconto, MovTypeConto.NONINCONTO);
        if ((reqObj.getReqRow() > 0 || reqObj.getReqTotale() > 0) && (dataToSend.getSize() != reqObj.getReqRow() || reqObj.getReqTotale() != totaleTavolo)) {
            PrecontoRequestServiceLogger.getInstance(getApplicationContext()).writeLog("TROVATI I DATI , MA NON CORRISPONDONO CON LA RICHIESTA | RIGHE : " + reqObj.getReqRow() + " / " + dataToSend.getSize() + " | TOTALE  : " + reqObj.getReqTotale() + " / " + totaleTavolo);
            return new SharedBillResponse<>("DIFFERENT_DATA", null, null, "", 0L, null, null);
        }

        CloudOrdini cloudOrdini = dbHandler.getCloudOrdini(0, idconto);
        ArrayList listScore = dbHandler.getScoresFidelityByContiCassiere(0, idconto);

        HashMap couponsConto = new HashMap<>();
        for (TreeNode<MovimentoRisto> mr : dataToSend.getChildren())
            couponsConto.put(mr.getValue().getId(), dbHandler.getCouponByVenbanId(mr.getValue().getId(), 1));

        PrecontoRequestServiceLogger.getInstance(getApplicationContext()).writeLog("TROVATI " + dataToSend.getSize() + " MOVIMENTI DA TRASFERIRE PER IL PRECONTO");
        SharedBillResponse<MovimentoRisto> response = new SharedBillResponse<>("DATA", dataToSend, couponsConto, "", 0L, cloudOrdini, listScore);
        pendingRemoval.set(() -> removeConto(idconto, cloudOrdini));
        return response;
    }

    private void removeConto(int idconto, CloudOrdini cloudOrdini) {
        dbHandler.deleteOrdiniCloud(cloudOrdini);
        dbHandler.deleteMovimentiRistoApertiByCassiereOrConto(0, idconto);

        //Notifico l'eliminazione del conto
        JSONObject notification = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            notification.put("Action", 5);
            data.put("Conto", idconto);
            notification.put("Data", data);
        } catch (JSONException e) {
            DebugLogger.getInstance().writeException(e);
        }
        EventBus.getDefault().post(new RefreshUIEvent(notification.toString()));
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
                if (obj instanceof SharedBillRequest) {
                    SharedBillRequest reqObj = (SharedBillRequest) obj;
                    if (reqObj.getReqPuntoCassa() == pc.getId())
                        response = prepareConto(reqObj);
                } else if (obj instanceof CheckEsistenaRequest) {
                    CheckEsistenaRequest request = (CheckEsistenaRequest) obj;
                    if (request.getIdCasReq() == pc.getId())
                        response = new CheckEsistenaResponse(request.getIdProdotto(), dbHandler.getQtaProdottoInVendita(request.getIdProdotto()), dbHandler.getQtaProdottoVenditaNotSync(request.getIdProdotto()));
                }

                if (response != null) {
                    ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(clientSocket.getOutputStream()));
                    oos.writeObject(response);
                    oos.flush();
                    Runnable removal = pendingRemoval.get();
                    pendingRemoval.remove();
                    if (removal != null)
                        removal.run();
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
