package com.pelribex.printer.connectivity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelribex.printer.NetworkPrinterDevice;
import com.pelribex.printer.PrinterConstants;
import com.pelribex.printer.PrinterDevice;
import com.pelribex.printer.command.Builder;
import com.pelribex.printer.model.ClassUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Finds network printers: each model class that declares a SEARCH_REQUEST broadcasts it over UDP
 * and every reply that starts with the model's SEARCH_RESPONSE within the timeout is a printer.
 * Each one found is reported to the handler as CONN_MSG_DEVICE_SET and kept by its address.
 */
public final class NetworkBroadcastThread extends Thread {
    private static final String TAG = "NetworkBroadcastThread";
    private static final String BROADCAST_ADDRESS = "255.255.255.255";
    private static final int DEFAULT_PRINTER_PORT = 9100;

    private final Context mContext;
    private final Handler mHandler;
    private final int mTimeout;
    private final HashMap<String, NetworkPrinterDevice> mDevices = new HashMap<>();

    public NetworkBroadcastThread(Context context, Handler handler, int timeout) {
        mContext = context;
        mHandler = handler;
        mTimeout = timeout;
        setName(TAG);
    }

    private static List<NetworkBroadcastParameter> getParameters() {
        List<NetworkBroadcastParameter> parameters = new ArrayList<>();
        for (String model : PrinterConstants.PRINTER_MODEL_SERIES) {
            Class modelClass;
            try {
                modelClass = Class.forName(Builder.MODEL_PREFIX + "." + model);
                modelClass.getDeclaredField(Builder.SEARCH_REQUEST);
            } catch (ClassNotFoundException | NoSuchFieldException e) {
                continue;
            }
            byte[] request = ClassUtil.getRequest(modelClass, NetworkBroadcastParameter.NET_TYPE_STR_NONE);
            byte[] response = ClassUtil.getResponse(modelClass, NetworkBroadcastParameter.NET_TYPE_STR_NONE);
            if (request == null || response == null) continue;
            parameters.add(new NetworkBroadcastParameter(modelClass, model, NetworkBroadcastParameter.NET_TYPE_STR_NONE,
                    ClassUtil.getLocalPort(modelClass, NetworkBroadcastParameter.NET_TYPE_STR_NONE),
                    ClassUtil.getRemotePort(modelClass, NetworkBroadcastParameter.NET_TYPE_STR_NONE),
                    request, response));
        }
        return parameters;
    }

    @Override
    public void run() {
        for (NetworkBroadcastParameter parameter : getParameters()) {
            if (isInterrupted()) return;
            search(parameter);
        }
    }

    private void search(NetworkBroadcastParameter parameter) {
        try (DatagramSocket socket = new DatagramSocket(parameter.getLocalPort())) {
            socket.setBroadcast(true);
            byte[] request = parameter.getRequest();
            socket.send(new DatagramPacket(request, request.length,
                    InetAddress.getByName(BROADCAST_ADDRESS), parameter.getRemotePort()));

            long deadline = System.currentTimeMillis() + mTimeout;
            byte[] buffer = new byte[1024];
            while (!isInterrupted()) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) break;
                socket.setSoTimeout((int) left);
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    break;
                }
                byte[] reply = Arrays.copyOf(packet.getData(), packet.getLength());
                byte[] expected = parameter.getResponse();
                if (reply.length < expected.length || !Arrays.equals(Arrays.copyOf(reply, expected.length), expected))
                    continue;
                addDevice(parameter, packet.getAddress().getHostAddress(), reply);
            }
        } catch (IOException e) {
            Log.e(TAG, "network search of " + parameter.getModel() + " failed", e);
        }
    }

    private void addDevice(NetworkBroadcastParameter parameter, String address, byte[] reply) {
        if (mDevices.containsKey(address)) return;

        String deviceName = ClassUtil.getDeviceName(parameter.getClassObj(), reply);
        int port = ClassUtil.getNetworkPort(parameter.getClassObj());
        NetworkPrinterDevice device = new NetworkPrinterDevice(address, port > 0 ? port : DEFAULT_PRINTER_PORT,
                parameter.getModel(), deviceName != null ? deviceName : address, mTimeout);
        mDevices.put(address, device);

        PrinterDevice printerDevice = new PrinterDevice(2, address, "PELRIBEX", "Unknown",
                parameter.getModel(), parameter.getModel(), device);
        Message msg = mHandler.obtainMessage(ConnectivityConstants.CONN_MSG_DEVICE_SET, -1,
                ConnectivityConstants.ConnectivityType.CONN_TYPE_NETWORK.ordinal(), printerDevice);
        mHandler.sendMessage(msg);
    }

    /**
     * Blocks until the search has ended.
     */
    public void waitForCompleted() {
        try {
            join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public HashMap<String, NetworkPrinterDevice> getNetworkPrinterDevices() {
        return mDevices;
    }
}
