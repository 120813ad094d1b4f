package it.brasabex.mobipos.services.drawers;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import it.brasabex.eventbus.RefreshUIEvent;
import it.brasabex.gloryandroidmodule.GloryCashRegister;
import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.EventNotification;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.GlyCashierEventNotification;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.HeartBeatNotification;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.InventoryNotification;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.StatusChangeNotification;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventCassetteInventoryOnRemoval;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventClosed;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventDepositCountChange;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventError;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventOpened;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventRemoved;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventRequireVerifyDenomination;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventWaitForRemoving;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.GlyEvent;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryCloseSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryOpenSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryRegisterEventRequest;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.ActivityController;
import it.brasabex.mobipos.controllers.CassettoController;
import it.brasabex.mobipos.loggers.drawer.GloryEventLogger;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.configurazione.drawer.GloryConfiguration;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Events of the Glory cash recycler: the till registers itself with the device as the receiver of
 * its events on the configured port, reads the event documents (BbxEventRequest) the device sends
 * and posts them to the screens as UI events (amounts counted, sale started, completed or
 * cancelled, errors, reset, cassette removal, inventory). Without heartbeat the screens are told
 * that the device does not answer.
 */
public class GloryService extends Service {
    private static final Pattern END_OF_EVENT = Pattern.compile("</(\\w+:)?BbxEventRequest>");
    public static boolean isAliveAllThread = false;
    private Thread eventThread;
    private Thread heartBeatThread;
    private ServerSocket serverSocket;
    private GloryConfiguration configuration;
    private volatile long lastHeartBeat;
    private int lastStatus = GloryCashRegister.CODE_IDLE;
    private long lastRemovedAmount = 0;
    private boolean changeCancelled = false;
    private volatile boolean destroyed = false;

    @Override
    public void onCreate() {
        PuntoCassa pc = MobiPOSApplication.getPc(getApplicationContext());
        if (pc != null && pc.getDrawerConfiguration() instanceof GloryConfiguration) {
            configuration = (GloryConfiguration) pc.getDrawerConfiguration();
            isAliveAllThread = true;
            lastHeartBeat = System.currentTimeMillis();
            startThreads();
        }
    }

    private void startThreads() {
        GloryEventLogger.getInstance(getApplicationContext()).writeLog("GLORY SERVICE - TRY START");
        eventThread = new Thread(() -> {
            GloryEventLogger.getInstance(getApplicationContext()).writeLog("GLORY SERVICE - EVENTS ON PORT " + configuration.getPorta());
            try {
                serverSocket = new ServerSocket(configuration.getPorta());
                registerEvents();
                while (isAliveAllThread) {
                    Socket clientSocket = serverSocket.accept();
                    if (fromDevice(clientSocket))
                        new Thread(() -> readEvents(clientSocket)).start();
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            if (!destroyed)
                isAliveAllThread = false;
            GloryEventLogger.getInstance(getApplicationContext()).writeLog("GLORY SERVICE - EVENTS FINISH");
        });
        heartBeatThread = new Thread(() -> {
            long interval = Math.max(configuration.getHeartbeat(), 1) * 1000L;
            boolean notified = false;
            try {
                while (isAliveAllThread) {
                    Thread.sleep(interval);
                    if (System.currentTimeMillis() - lastHeartBeat > 3 * interval) {
                        if (!notified) {
                            GloryEventLogger.getInstance(getApplicationContext()).writeLog("GLORY SERVICE - HEARTBEAT NON RICEVUTO");
                            post(6, new JSONObject());
                            notified = true;
                        }
                        registerEvents();
                    } else
                        notified = false;
                }
            } catch (InterruptedException e) {
                GloryEventLogger.getInstance(getApplicationContext()).writeLog("GLORY SERVICE - HEARTBEAT INTERRUPTED");
            }
            if (!destroyed)
                isAliveAllThread = false;
        });
        eventThread.start();
        heartBeatThread.start();
    }

    /**
     * Tells the device where to send its events: this till's address and the configured port.
     */
    private void registerEvents() {
        try {
            String deviceId = Utils.getDeviceId(getApplicationContext());
            GloryCashRegister cashRegister = GloryCashRegister.getIstance(configuration.getIp());
            cashRegister.sendData(new GloryOpenSessionRequest(deviceId, configuration.getUsername(), configuration.getPassword()));
            cashRegister.sendData(new GloryRegisterEventRequest(deviceId, localAddress(), configuration.getPorta(), 0, 0));
            cashRegister.sendData(new GloryCloseSessionRequest(deviceId));
        } catch (Exception e) {
            GloryEventLogger.getInstance(getApplicationContext()).writeLog("GLORY SERVICE - REGISTRAZIONE EVENTI FALLITA " + e.getMessage());
        }
    }

    /**
     * Whether the connection comes from the configured device; otherwise the connection is closed.
     */
    private boolean fromDevice(Socket socket) {
        boolean device = false;
        try {
            // the configured address may carry the device's port ("host:port")
            device = socket.getInetAddress().equals(InetAddress.getByName(configuration.getIp().replaceFirst(":\\d+$", "")));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        if (!device) {
            try {
                socket.close();
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
        return device;
    }

    private static String localAddress() throws Exception {
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
            for (InetAddress address : Collections.list(networkInterface.getInetAddresses()))
                if (!address.isLoopbackAddress() && address instanceof Inet4Address)
                    return address.getHostAddress();
        return InetAddress.getLocalHost().getHostAddress();
    }

    /**
     * Reads the event documents of one connection, one BbxEventRequest after the other.
     */
    private void readEvents(Socket clientSocket) {
        try (Socket socket = clientSocket; Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)) {
            StringBuilder buffer = new StringBuilder();
            char[] chars = new char[4096];
            int read;
            while (isAliveAllThread && (read = in.read(chars)) != -1) {
                buffer.append(chars, 0, read);
                Matcher matcher = END_OF_EVENT.matcher(buffer);
                while (matcher.find()) {
                    String xml = buffer.substring(0, matcher.end());
                    int start = xml.indexOf("<?xml");
                    if (start < 0)
                        start = xml.indexOf('<');
                    buffer.delete(0, matcher.end());
                    onEvent(xml.substring(start));
                    matcher = END_OF_EVENT.matcher(buffer);
                }
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    private void onEvent(String xml) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setExpandEntityReferences(false);
            Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            EventNotification notification = EventNotification.getTypeEventNotification(doc);
            if (notification == null)
                return;
            lastHeartBeat = System.currentTimeMillis();
            if (!(notification instanceof HeartBeatNotification))
                GloryEventLogger.getInstance(getApplicationContext()).writeLog("GLORY EVENT - " + notification.getFullResponse());

            if (notification instanceof StatusChangeNotification)
                onStatusChange((StatusChangeNotification) notification);
            else if (notification instanceof GlyCashierEventNotification)
                onCashierEvent((GlyCashierEventNotification) notification);
            else if (notification instanceof InventoryNotification) {
                JSONObject data = new JSONObject();
                data.put("SegNo", notification.getSegNo() != null ? notification.getSegNo() : "");
                data.put("TotalInventory", ((InventoryNotification) notification).getTotalAmountInvetory());
                post(11, data);
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            GloryEventLogger.getInstance(getApplicationContext()).writeLog("GLORY EVENT NON LEGGIBILE - " + e.getMessage());
        }
    }

    private void onStatusChange(StatusChangeNotification notification) throws Exception {
        int status = notification.getStatus();
        switch (status) {
            case GloryCashRegister.CODE_WAITING_INSERTION_CASH:
                post(9, new JSONObject());
                post(17, new JSONObject());
                break;
            case GloryCashRegister.CODE_CANCELLING_CHANGE_OPERATION:
                changeCancelled = true;
                post(10, new JSONObject());
                break;
            case GloryCashRegister.CODE_RESETTING:
                post(15, new JSONObject());
                break;
            case GloryCashRegister.CODE_ERROR:
            case GloryCashRegister.CODE_WAITING_FOR_ERROR_RECOVERY: {
                JSONObject data = new JSONObject();
                data.put("ErrorCode", notification.getError());
                data.put("RecoveryUrl", notification.getRecoveryUrl() != null ? notification.getRecoveryUrl() : "");
                post(12, data);
                break;
            }
            case GloryCashRegister.CODE_IDLE:
                if (lastStatus == GloryCashRegister.CODE_ERROR || lastStatus == GloryCashRegister.CODE_WAITING_FOR_ERROR_RECOVERY || lastStatus == GloryCashRegister.CODE_RESETTING)
                    post(16, new JSONObject());
                else if (lastStatus != GloryCashRegister.CODE_IDLE && !changeCancelled)
                    // the change operation is over: the sale can be completed
                    post(8, new JSONObject());
                changeCancelled = false;
                break;
        }
        lastStatus = status;
    }

    private void onCashierEvent(GlyCashierEventNotification notification) throws Exception {
        GlyEvent event = notification.getEvent();
        JSONObject data = new JSONObject();
        data.put("DeviceId", notification.getDevid());
        if (event instanceof EventWaitForRemoving) {
            data.put("DevicePositionId", ((EventWaitForRemoving) event).getDevice());
            post(13, data);
        } else if (event instanceof EventRemoved) {
            data.put("DevicePositionId", ((EventRemoved) event).getDevice());
            post(14, data);
        } else if (event instanceof EventOpened) {
            data.put("DevicePositionId", ((EventOpened) event).getDevice());
            lastRemovedAmount = 0;
            post(18, data);
        } else if (event instanceof EventCassetteInventoryOnRemoval) {
            lastRemovedAmount = amount(((EventCassetteInventoryOnRemoval) event).getDenominations());
            data.put("Amount", lastRemovedAmount);
            post(19, data);
        } else if (event instanceof EventClosed) {
            data.put("DevicePositionId", ((EventClosed) event).getDevice());
            data.put("Amount", lastRemovedAmount);
            post(20, data);
        } else if (event instanceof EventDepositCountChange) {
            data.put("Denomination", CassettoController.denominationToJSonArray(((EventDepositCountChange) event).getDenominations()));
            post(7, data);
        } else if (event instanceof EventRequireVerifyDenomination) {
            data.put("Denomination", CassettoController.denominationToJSonArray(((EventRequireVerifyDenomination) event).getDenominations()));
            post(21, data);
        } else if (event instanceof EventError) {
            data.put("ErrorCode", ((EventError) event).getErrorCode());
            data.put("RecoveryUrl", ((EventError) event).getRecoveryUrl() != null ? ((EventError) event).getRecoveryUrl() : "");
            post(12, data);
        }
    }

    /**
     * The value in cents of the denominations.
     */
    private static long amount(ArrayList<Denomination> denominations) {
        long total = 0;
        if (denominations != null)
            for (Denomination d : denominations)
                total += (long) d.getPiece() * d.getDenomination().getValue();
        return total;
    }

    private void post(int action, JSONObject data) {
        try {
            JSONObject notification = new JSONObject();
            notification.put("Action", action);
            notification.put("Data", data);
            EventBus.getDefault().post(new RefreshUIEvent(notification.toString()));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        isAliveAllThread = false;
        try {
            if (eventThread != null)
                eventThread.interrupt();
            if (heartBeatThread != null)
                heartBeatThread.interrupt();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        try {
            if (serverSocket != null)
                serverSocket.close();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        ActivityController.restartService(GloryEventLogger.getInstance(this), this);
        super.onDestroy();
    }
}
