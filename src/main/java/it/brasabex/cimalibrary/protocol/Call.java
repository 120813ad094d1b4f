/*
 * Runs an already configured HTTPS connection. execute connects, reads the reply as text and packs
 * it with the status code into a JSON object that becomes a Response. enqueue only connects and
 * returns the status code without reading any body. Because both methods connect, every header,
 * method and body must be set on the connection before either is called.
 */
package it.brasabex.cimalibrary.protocol;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Call {
    public static final String RESPONSE_DATA = "data";
    public static final String RESPONSE_RESULT = "response";
    private final HttpsURLConnection httpsURLConnection;

    public Call(HttpsURLConnection httpsURLConnection) {
        this.httpsURLConnection = httpsURLConnection;
    }

    public Response execute() throws Exception {
        JSONObject base = new JSONObject();
        // Pre-set to 500 so the variable has a value before the server reports one. Any exception
        // is rethrown, so this default never reaches the Response.
        int responseCode = HttpsURLConnection.HTTP_INTERNAL_ERROR;
        try {

            httpsURLConnection.connect();

            responseCode = httpsURLConnection.getResponseCode();

            // A failed reply carries its error body on the error stream
            InputStream replyStream = responseCode < HttpsURLConnection.HTTP_BAD_REQUEST ? httpsURLConnection.getInputStream() : httpsURLConnection.getErrorStream();

            // getErrorStream can return null, for example when an error reply has no body. In that
            // case "data" is left out and only "response" is set.
            if (replyStream != null)
                base.put(RESPONSE_DATA, readReplyPacket(replyStream));
        } catch (Exception e) {
            // The exception is logged and rethrown unchanged, so callers still see its original
            // type.
            e.printStackTrace();
            throw e;
        }

        base.put(RESPONSE_RESULT, responseCode);

        return new Response(base);
    }

    public int enqueue() throws Exception {
        httpsURLConnection.connect();

        return httpsURLConnection.getResponseCode();
    }


    // Reads line by line with an 8-character buffer and rejoins the lines with "\n", so every line
    // gains a trailing newline and "\r\n" endings become "\n". The stream is closed only after a
    // full read.
    private String readReplyPacket(InputStream input) throws IOException, JSONException {
        BufferedReader in = new BufferedReader(
                new InputStreamReader(input, StandardCharsets.UTF_8), 8);
        StringBuilder string_response = new StringBuilder();
        String line;
        while ((line = in.readLine()) != null)
            string_response.append(line).append("\n");

        input.close();

        return string_response.toString();
    }
}
