package it.brasabex.automaticcash.protocol;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

/**
 * Transport of the requests: each request's JSON is POSTed to https://{ip}/selfcashapi/ and the
 * JSON body of the reply is returned. The machine on the shop's network has a certificate of its
 * own, so, as for the other cash machines, any certificate is accepted for the configured host
 * (the ip may carry a port, hence ip.contains(hostname)).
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
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            connection.setSSLSocketFactory(sslContext.getSocketFactory());
            connection.setHostnameVerifier((hostname, session) -> ip.contains(hostname));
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
