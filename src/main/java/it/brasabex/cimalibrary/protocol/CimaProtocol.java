package it.brasabex.cimalibrary.protocol;

import android.net.SSLCertificateSocketFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class CimaProtocol {
    /**
     * A single static instance: the connection string of the first getInstance call is kept, and
     * later arguments are ignored.
     */
    private static CimaProtocol cimaProtocol = null;
    private final String connection;

    /**
     * Connect timeout and read timeout in milliseconds.
     */
    private final int TIME_CONNECTION = 3000;
    private final int TIMEOUT_SOCKET = 5000;

    public CimaProtocol(String url) {
        this.connection = "https://" + url;
    }

    public static CimaProtocol getInstance(String connection) {
        if (cimaProtocol == null) {
            cimaProtocol = new CimaProtocol(connection);
        }
        return cimaProtocol;
    }

    /**
     * @param url
     * @param token
     * @return
     * @throws Exception
     */
    private HttpsURLConnection createConnection(String url, String token) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(this.connection + url).openConnection();
        connection.setReadTimeout(TIMEOUT_SOCKET);
        connection.setConnectTimeout(TIME_CONNECTION);
        // The token must not be null; an empty token sends no Authorization header.
        if (!token.isEmpty()) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        connection.setDefaultUseCaches(false);
        connection.setSSLSocketFactory(SSLCertificateSocketFactory.getInsecure(0, null));
        // Charset.toString() gives the charset name, so the header reads "application/json;
        // UTF-8".
        connection.setRequestProperty("Content-Type", "application/json; " + StandardCharsets.UTF_8);
        connection.setRequestProperty("Accept", "application/json");
        connection.setDoOutput(true);
        return connection;
    }


    /**
     * @param params
     * @param token
     * @return
     */
    public JSONObject makeGETHttpsRequest(String url, HashMap<String, String> params, String token) {
        try {
            StringBuilder parameter = new StringBuilder();
            // Each pair is appended as given, without encoding, and followed by "&", so {a=1}
            // becomes "?a=1&". The pair order follows HashMap iteration.
            if (!params.isEmpty()) {
                parameter.append("?");
                String[] keys = params.keySet().toArray(new String[0]);
                int i;
                for (i = 0; i < params.size(); i++) {
                    parameter.append(keys[i]).append("=").append(params.get(keys[i]));
                    parameter.append("&");
                }
            }
            HttpsURLConnection connection = createConnection(url + parameter, token);
            connection.setDoOutput(false);
            connection.setRequestMethod("GET");
            connection.connect();
            // HttpsURLConnection throws on error status codes here, which leads to the null
            // return, so the stored code is always a success code.
            InputStream socketInputStream = connection.getInputStream();
            int responseCode = connection.getResponseCode();
            JSONObject response = new JSONObject();
            response.put("response", responseCode);
            response.put("data", readReplyPacket(socketInputStream));
            return response;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private JSONObject readReplyPacket(InputStream input) throws IOException, JSONException
    {
        // Lines are joined back with "\n"; the whole body must parse as a single JSON object or a
        // JSONException is thrown.
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8), 8);
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        input.close();
        return new JSONObject(sb.toString());
    }


    /**
     * @param url
     * @param object
     * @param token
     * @return
     */
    public JSONObject makePOSTHttpsRequest(String url, JSONObject object, String token) {
        HttpsURLConnection connection = null;
        try {
            connection = createConnection(url, token);
            connection.setRequestMethod("POST");
            // The body is written as UTF-8 bytes, and try-with-resources closes the stream before
            // connect.
            try (OutputStream os = connection.getOutputStream()) {
                byte[] input = object.toString().getBytes(StandardCharsets.UTF_8);
                os.write(input, 0, input.length);
            }
            connection.connect();
            // Reading the stream and the response code completes the exchange. The body is
            // ignored, and an error status throws, which makes the method return null.
            connection.getInputStream();
            connection.getResponseCode();
            return new JSONObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
