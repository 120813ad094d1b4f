package it.brasabex.mobipos.controllers;

import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.kiosk.KioskEndpointRequest;
import it.brasabex.mobipos.utils.DebugLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Orders of the MobiKiosk self-service kiosks. The receipt of a kiosk order carries a barcode with
 * the JSON {@code {"idOrdine":..,"endpoint":..,"port":..}}: the till asks that kiosk for the order
 * with one JSON line ({@code authCode}, {@code idOrdine}) and reads the kiosk's JSON answer line
 * ({@code StatusCode} 200 and the order).
 */
public class MobiKioskController {
    private static final int TIMEOUT = 10 * 1000;

    public MobiKioskController() {
    }

    /**
     * The kiosk and order named by the barcode, or null when it is not a kiosk barcode.
     */
    public KioskEndpointRequest getKioskEndpointRequestFromJsonBarcode(String barcode) {
        try {
            JSONObject json = new JSONObject(barcode.trim());
            if (!json.has("idOrdine") || !json.has("endpoint") || !json.has("port"))
                return null;
            return new KioskEndpointRequest(json.getLong("idOrdine"), json.getString("endpoint"), json.getInt("port"));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return null;
        }
    }

    /**
     * The kiosk's answer for the order, or null when the kiosk cannot be reached or answers no
     * JSON.
     */
    public JSONObject getJOrderFromKiosk(KioskEndpointRequest request, ActivationObject ao) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(request.getEndpoint(), request.getPort()), 3000);
            socket.setSoTimeout(TIMEOUT);
            JSONObject jRequest = new JSONObject();
            jRequest.put("authCode", ao.getDbName());
            jRequest.put("idPuntoVendita", ao.getIdPuntoVendita());
            jRequest.put("idPuntoCassa", ao.getIdPuntoCassa());
            jRequest.put("idOrdine", request.getIdOrdine());
            PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
            out.println(jRequest);
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line = in.readLine();
            return line != null ? new JSONObject(line) : null;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return null;
        }
    }
}
