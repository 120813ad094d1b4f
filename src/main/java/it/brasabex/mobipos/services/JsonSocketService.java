package it.brasabex.mobipos.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import it.brasabex.mobipos.controllers.ActivityController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.loggers.Logger;
import it.brasabex.mobipos.utils.DebugLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import org.json.JSONObject;

/**
 * A service of the LAN that answers one JSON line with one JSON line ({statusCode, message, ...}),
 * as SaleController talks to the other tills.
 */
public abstract class JsonSocketService extends Service {
    private Thread thread;
    private ServerSocket serverSocket;
    protected DBHandler dbHandler;

    /**
     * The port to listen on; 0 starts no server.
     */
    protected abstract int getPort();

    protected abstract Logger getLogger();

    /**
     * The static isAlive of the service.
     */
    protected abstract boolean isRunning();

    protected abstract void setRunning(boolean running);

    /**
     * The answer to one request; null sends no answer.
     */
    protected abstract JSONObject handle(JSONObject request) throws Exception;

    @Override
    public void onCreate() {
        dbHandler = DBHandler.getInstance(getApplicationContext());
        setRunning(true);
        if (getPort() != 0)
            startThread();
    }

    private void startThread() {
        String name = getClass().getSimpleName().toUpperCase();
        try {
            getLogger().writeLog(name + " - TRY START");
            if (thread == null)
                thread = new Thread(() -> {
                    getLogger().writeLog(name + " - STARTED ON PORT " + getPort());
                    try {
                        serverSocket = new ServerSocket(getPort());
                        while (isRunning()) {
                            Socket clientSocket = serverSocket.accept();
                            new Thread(() -> communicate(clientSocket)).start();
                        }
                    } catch (Exception e) {
                        DebugLogger.getInstance().writeException(e);
                    }
                    getLogger().writeLog(name + " - FINISH");
                });

            if (!thread.isAlive())
                thread.start();
        } catch (Exception e) {
            getLogger().writeLog(name + " - ERROR " + e.getMessage());
        }
    }

    private void communicate(Socket clientSocket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
            String line = in.readLine();
            if (line != null) {
                JSONObject request = new JSONObject(line);
                getLogger().writeLog("RICHIESTA RICEVUTA -> " + request);
                JSONObject response;
                try {
                    response = handle(request);
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                    response = status(500, String.valueOf(e.getMessage()));
                }
                if (response != null) {
                    getLogger().writeLog("RISPOSTA INVIATA -> " + response);
                    PrintWriter out = new PrintWriter(clientSocket.getOutputStream());
                    out.println(response);
                    out.flush();
                }
            }
            clientSocket.close();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    protected static JSONObject status(int statusCode, String message) throws Exception {
        JSONObject res = new JSONObject();
        res.put("statusCode", statusCode);
        res.put("message", message);
        return res;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        setRunning(false);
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

        ActivityController.restartService(getLogger(), this);
        super.onDestroy();
    }
}
