/*
 * Sends HTTP requests to the device on port 7409 with Basic authentication and turns each reply
 * into a JSONObject holding the status code under "response" and, for HTTP 200 only, the parsed
 * body under "data". A single process-wide instance is shared through getInstace until destroy
 * clears it. The read timeout is shared mutable state: createConnection reads it as each
 * connection is built, setTimeOut and resetTimeOut change it, and DELETE requests overwrite it
 * while they run. Every request method prints and swallows any exception and returns null.
 */
package it.brasabex.ditronsafemoney.protocol;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class SafeMoneyProtocol {

    /**
     * Default read timeout in milliseconds, restored by resetTimeOut and after each DELETE.
     */
    private static final int TIMEOUT_SOCKET = 10000;
    private static final String PORT = "7409";
    /**
     * Connect timeout in milliseconds, the same for every request.
     */
    private static final int TIME_CONNECTION = 3000;
    /**
     * Created on the first getInstace call; later calls ignore their arguments.
     */
    private static SafeMoneyProtocol protocol;

    private final String connection;
    private final DitronBasicAuth ditronBasicAuth;

    private int currentTimeoutSocket;

    public static SafeMoneyProtocol getInstace(String ip, String username, String pin) {
        if (protocol == null)
            protocol = new SafeMoneyProtocol(ip, username, pin);
        return protocol;
    }

    private SafeMoneyProtocol(String ip, String username, String pin) {
        // Base URL ending in a slash, so a path such as inventory is appended directly after the
        // port.
        connection = "http://" + ip + ":" + PORT + "/";
        currentTimeoutSocket = TIMEOUT_SOCKET;
        ditronBasicAuth = new DitronBasicAuth(username, pin);
    }

    public void setTimeOut(int timeOut) {
        this.currentTimeoutSocket = timeOut;
    }

    public void resetTimeOut() {
        this.currentTimeoutSocket = TIMEOUT_SOCKET;
    }

    public static void destroy() {
        protocol = null;
    }

    /**
     * Applies the read timeout current at creation, so setTimeOut must come before the request it
     * should affect; the auth header is rebuilt for each connection.
     */
    private HttpURLConnection createConnection(String urlParam) throws Exception {
        URL url = new URL(connection + urlParam);
        HttpURLConnection con = ((HttpURLConnection) url.openConnection());
        con.setReadTimeout(currentTimeoutSocket);
        con.setConnectTimeout(TIME_CONNECTION);
        con.setDefaultUseCaches(false);
        con.setRequestProperty("Content-Type", "application/json; " + StandardCharsets.UTF_8);
        con.setRequestProperty("Accept", "application/json");
        con.setRequestProperty("Authorization", ditronBasicAuth.getAuth());
        con.setDoOutput(false);
        return con;
    }

    private JSONObject readReplyPacket(InputStream inputStream) throws IOException, JSONException {
        // Reads the whole body line by line, rejoins the lines with newlines and parses the result
        // as one JSON object; an empty body or a JSON array throws JSONException.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8), 8);
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        inputStream.close();
        return new JSONObject(sb.toString());
    }

    /**
     * Builds the query string from params, e.g. {token=abc} gives pay?token=abc; keys and values
     * are joined as given, and an empty map adds no question mark.
     */
    public JSONObject makeGETHttpRequest(String urlParam, HashMap<String, String> params) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            ArrayList<String> map = new ArrayList<>();
            if (!params.isEmpty()) {
                stringBuilder.append("?");
                String[] keySet = params.keySet().toArray(new String[0]);
                for (int i = 0; i < params.size(); i++) {
                    map.add(keySet[i] + "=" + params.get(keySet[i]));
                }
                stringBuilder.append(String.join("&", map));
            }
            HttpURLConnection con = createConnection(urlParam + stringBuilder);

            con.setRequestMethod("GET");

            con.connect();
            int responseCode = con.getResponseCode();
            JSONObject ingenicoRes = new JSONObject();
            ingenicoRes.put("response", responseCode);

            // Only 200 puts a body into data; any other code, including other 2xx codes, returns
            // just the status.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                ingenicoRes.put("data", readReplyPacket(con.getInputStream()));
            }
            return ingenicoRes;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The body is written before connect; getOutputStream already opens the connection, so the
     * later connect does nothing more.
     */
    public JSONObject makePOSTHttpRequest(String urlParam, JSONObject obj) {
        try {
            HttpURLConnection con = createConnection(urlParam);

            con.setRequestMethod("POST");
            con.setDoOutput(true);
            try (OutputStream os = con.getOutputStream()) {
                byte[] input = obj.toString().getBytes(StandardCharsets.UTF_8);
                os.write(input, 0, input.length);
            }

            con.connect();
            int responseCode = con.getResponseCode();
            JSONObject ingenicoRes = new JSONObject();
            ingenicoRes.put("response", responseCode);

            if (responseCode == HttpURLConnection.HTTP_OK) {
                ingenicoRes.put("data", readReplyPacket(con.getInputStream()));
            }
            return ingenicoRes;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public JSONObject makePUTHttpRequest(String urlParam, JSONObject obj) {
        try {
            HttpURLConnection con = createConnection(urlParam);
            con.setRequestMethod("PUT");
            con.setDoOutput(true);
            con.connect();
            try (OutputStream os = con.getOutputStream()) {
                byte[] input = obj.toString().getBytes(StandardCharsets.UTF_8);
                os.write(input, 0, input.length);
            }
            int responseCode = con.getResponseCode();
            JSONObject ingenicoRes = new JSONObject();
            ingenicoRes.put("response", responseCode);

            if (responseCode == HttpURLConnection.HTTP_OK) {
                ingenicoRes.put("data", readReplyPacket(con.getInputStream()));
            }
            return ingenicoRes;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Raises the read timeout to 30 s for this request; finally restores the 10 s default, even
     * over a value set earlier with setTimeOut.
     */
    public JSONObject makeDELETEHttpRequest(String urlParam, JSONObject obj) {
        try {
            currentTimeoutSocket = 30000;
            HttpURLConnection con = createConnection(urlParam);
            con.setRequestMethod("DELETE");
            con.setDoOutput(true);
            try (OutputStream os = con.getOutputStream()) {
                byte[] input = obj.toString().getBytes(StandardCharsets.UTF_8);
                os.write(input, 0, input.length);
            }
            con.connect();
            int responseCode = con.getResponseCode();
            JSONObject ingenicoRes = new JSONObject();
            ingenicoRes.put("response", responseCode);

            if (responseCode == HttpURLConnection.HTTP_OK) {
                ingenicoRes.put("data", readReplyPacket(con.getInputStream()));
            }
            return ingenicoRes;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            currentTimeoutSocket = TIMEOUT_SOCKET;
        }
    }

}
