package it.brasabex.automaticcash.protocol;

import android.net.SSLCertificateSocketFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Transport of the requests: each request's JSON is POSTed to https://{ip}/selfcashapi/ and the
 * JSON body of the reply is returned.
 */
public class AutomatiCashProtocol {
    private final String ip;

    public AutomatiCashProtocol(String ip) {
        this.ip = ip;
    }

    /**
     * Sends one request body and returns the reply, or null when the machine cannot be reached or
     * does not answer with JSON.
     */
    public JSONObject sendData(String data) {
        try {
            HttpsURLConnection connection = (HttpsURLConnection) new URL(ACParam.BASE + ip + ACParam.PROTOCOL).openConnection();
            connection.setSSLSocketFactory(SSLCertificateSocketFactory.getInsecure(0, null));
            connection.setHostnameVerifier((hostname, session) -> hostname.contains(ip));
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDefaultUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");

            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8);
            writer.write(data);
            writer.flush();
            writer.close();

            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null)
                sb.append(line);
            in.close();
            connection.disconnect();
            return new JSONObject(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
