/*
 * Sends HTTP and HTTPS requests through HttpURLConnection and turns the replies into HttpResponse
 * objects, plain strings or files on disk. Each public entry point passes the call to a private
 * Ssl or NoSsl worker, chosen by whether the URL text contains "https"; the two workers of a pair
 * run the same steps and differ mainly in the connection type and in whether they call
 * setupSslContext first. A worker opens one connection per call, sets JSON or XML headers, writes
 * any body as UTF-8, reads the status and the body, and in most cases disconnects in a finally
 * block. Exceptions inside the workers are caught and logged through the optional logger, and come
 * back as a 500 HttpResponse, an empty string or false. setupSslContext replaces the process-wide
 * default socket factory of HttpsURLConnection, so it affects every HTTPS connection opened after
 * it.
 */
package it.brasabex.library.network;

import it.brasabex.utilslibrary.interfaces.LogDebug;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class HttpRequestMaker {

    /**
     * Optional target for writeLog messages; null turns logging off. It is fixed when the single
     * instance is built and never changes afterwards.
     */
    private final LogDebug logger;
    /**
     * The one shared instance, created lazily by getInstance on its first call and returned
     * unchanged on every later call.
     */
    private static HttpRequestMaker httpRequestMakerInstance = null;

    /**
     * Same as getInstance(null): if no instance exists yet, the shared one is built without a
     * logger and stays silent for its whole life.
     */
    public static HttpRequestMaker getInstance() {
        return getInstance(null);
    }

    /**
     * Builds the instance with the given logger only when none exists yet; later calls ignore
     * their logger argument, so the first caller decides about logging. Example: getInstance(a)
     * followed by getInstance(b) returns the same object both times, and it writes to a.
     */
    public static HttpRequestMaker getInstance(LogDebug logger) {
        if (httpRequestMakerInstance == null) {
            httpRequestMakerInstance = new HttpRequestMaker(logger);
        }
        return httpRequestMakerInstance;
    }

    /**
     * Private so that instances can only be obtained through getInstance.
     */
    private HttpRequestMaker(LogDebug logger) {
        this.logger = logger;
    }

    /**
     * Writes the message under the tag "Http Request" when a logger was supplied at construction,
     * and drops it otherwise.
     */
    private void writeLog(String message) {
        if (logger != null) {
            logger.write("Http Request",message);
        }
    }

    /**
     * Esegue una richiesta GET
     *
     * @param url Endpoint
     * @return HttpResponse Response
     */
    public HttpResponse makeGetRequest(String url) {

        // Routing goes by substring, so any URL whose text contains "https" goes to the TLS worker
        // and every other URL goes to the plain one. A null url throws NullPointerException here,
        // before any worker's catch can handle it.
        if (url.contains("https")) {
            return makeRequestSsl(url, "GET", null, null);
        }

        return makeRequestNoSsl(url, "GET", null, null);
    }

    /**
     * Esegue una richiesta personalizzabile con metodo JSON
     *
     * @param url     Endpoint
     * @param method  GET / POST
     * @param body    JSONObject
     * @param headers Header Request
     * @return HttpResponse Response
     */
    public HttpResponse makeRequest(String url, String method, JSONObject body, HashMap<String, String> headers) {

        // Method, body and headers are passed on unchanged. A null body means no request body is
        // sent, and a null or empty headers map means only the JSON Content-Type and Accept
        // defaults go out.
        if (url.contains("https")) {
            return makeRequestSsl(url, method, body, headers);
        }

        return makeRequestNoSsl(url, method, body, headers);
    }

    /**
     * Esegue una richiesta GET con aggiunta di header aggiuntivi
     *
     * @param url     Endpoint
     * @param headers Header Request
     * @return HttpResponse Response
     */
    public HttpResponse makeGetRequest(String url, HashMap<String, String> headers) {

        // Same routing as makeGetRequest(String); the caller's headers are added after the JSON
        // defaults.
        if (url.contains("https")) {
            return makeRequestSsl(url, "GET", null, headers);
        }

        return makeRequestNoSsl(url, "GET", null, headers);
    }

    /**
     * Esegue una richiesta personalizzabile con metodo JSON
     *
     * @param url     Endpoint
     * @param method  GET / POST
     * @param body    JSONObject
     * @param headers Header Request
     * @return HttpResponse Response
     */
    private HttpResponse makeRequestNoSsl(String url, String method, JSONObject body, HashMap<String, String> headers) {
        // Declared outside the try so the finally block can disconnect it even when a later step
        // throws.
        HttpURLConnection conn = null;
        try {
            writeLog("ENDPOINT : " + url);
            writeLog("METHOD : " + method);
            URL obj = new URL(url);
            conn = (HttpURLConnection) obj.openConnection();

            conn.setRequestMethod(method);
            // The defaults are set first, so a caller header with the same name replaces them,
            // because setRequestProperty overwrites an existing value.
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");

            if (headers != null && !headers.isEmpty()) {
                for (String elem : headers.keySet()) {
                    conn.setRequestProperty(elem, headers.get(elem));
                }
            }

            // Output is enabled only when there is a body. The body goes out as the UTF-8 bytes of
            // its JSON text, and closing the stream finishes the write before the status is read.
            conn.setDoOutput(body != null);
            if (body != null) {
                OutputStream os = conn.getOutputStream();
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
                os.close();
            }
            // getResponseCode sends the request if it has not gone out yet and waits for the
            // status line. If the connection fails it throws, and the outer catch returns the 500
            // response.
            writeLog("STATUS - " + conn.getResponseCode());
            writeLog("MSG - " + conn.getResponseMessage());
            JSONObject response = null;
            try {
                BufferedReader in;
                StringBuilder res = new StringBuilder();

                // Only 200, 201 and 202 read the normal stream; every other status reads the error
                // stream. getErrorStream returns null when the server sent no error body, and then
                // the reader constructor throws and the silent catch below leaves response null.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK &&
                        conn.getResponseCode() != HttpURLConnection.HTTP_CREATED &&
                        conn.getResponseCode() != HttpURLConnection.HTTP_ACCEPTED) {
                    in = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                } else {
                    in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                }

                String line;
                // readLine drops line breaks, so a body of "a", a newline, then "b" is parsed as
                // "ab".
                while ((line = in.readLine()) != null) {
                    res.append(line);
                }

                // A reply that is not a single JSON object is wrapped under the key result. Plain
                // text abc becomes {"result": "abc"}, and the array [1,2] fails the first parse,
                // starts with "[", and becomes {"result": [1,2]}. If the wrapped text still does
                // not parse, the exception reaches the outer silent catch and response stays null.
                try {
                    response = new JSONObject(res.toString());
                } catch (Exception ex) {
                    if (!res.toString().startsWith("{") && !res.toString().startsWith("[")) {
                        response = new JSONObject("{\"result\": \"" + res + "\"}");
                    } else {
                        response = new JSONObject("{\"result\": " + res + "}");
                    }
                }
            } catch (Exception ignored) {

            }
            // The status is returned with whatever was parsed, which may be null. The connection
            // caches the status, so asking for it again sends no second request.
            return new HttpResponse(conn.getResponseCode(), response);
        } catch (Exception ex) {
            writeLog("Exception - " + ex.getMessage());
            // Any exception, from URL parsing up to reading the status, ends here as status 500
            // with the exception message as text. This 500 is produced locally, not by the server.
            return new HttpResponse(500, "Exception " + ex.getMessage());
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Esegue una richiesta personalizzabile con metodo JSON
     *
     * @param url     Endpoint
     * @param method  GET / POST
     * @param body    JSONObject
     * @param headers Header Request
     * @return HttpResponse Response
     */
    private HttpResponse makeRequestSsl(String url, String method, JSONObject body, HashMap<String, String> headers) {
        // Runs the same steps as makeRequestNoSsl but does not call setupSslContext, so it uses
        // whatever default socket factory is installed at that moment.
        HttpsURLConnection conn = null;
        try {
            writeLog("ENDPOINT : " + url);
            writeLog("METHOD : " + method);
            URL obj = new URL(url);
            // The cast needs an HTTPS connection. A plain http URL that only contains "https"
            // elsewhere yields an HttpURLConnection, the cast throws ClassCastException, and the
            // outer catch turns that into the 500 response.
            conn = (HttpsURLConnection) obj.openConnection();

            conn.setRequestMethod(method);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");

            if (headers != null && !headers.isEmpty()) {
                for (String elem : headers.keySet()) {
                    conn.setRequestProperty(elem, headers.get(elem));
                }
            }

            // Same as in makeRequestNoSsl: output is enabled only for a non-null body, and closing
            // the stream completes the write.
            conn.setDoOutput(body != null);
            if (body != null) {
                OutputStream os = conn.getOutputStream();
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
                os.close();
            }

            writeLog("STATUS - " + conn.getResponseCode());
            writeLog("MSG - " + conn.getResponseMessage());
            JSONObject response = null;
            try {
                BufferedReader in;
                StringBuilder res = new StringBuilder();

                // Only 200, 201 and 202 read the normal stream. A missing error body makes the
                // reader throw, which leaves response null.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK &&
                        conn.getResponseCode() != HttpURLConnection.HTTP_CREATED &&
                        conn.getResponseCode() != HttpURLConnection.HTTP_ACCEPTED) {
                    in = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                } else {
                    in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                }

                String line;
                while ((line = in.readLine()) != null) {
                    res.append(line);
                }
                // Same wrapping as in makeRequestNoSsl: plain text goes under result as a string,
                // and an array or other bracketed text goes under result as a JSON value.
                try {
                    response = new JSONObject(res.toString());
                } catch (Exception ex) {
                    if (!res.toString().startsWith("{") && !res.toString().startsWith("[")) {
                        response = new JSONObject("{\"result\": \"" + res + "\"}");
                    } else {
                        response = new JSONObject("{\"result\": " + res + "}");
                    }
                }
            } catch (Exception ignored) {

            }
            // Returns the cached status with the parsed object, which is null when reading or
            // parsing failed.
            return new HttpResponse(conn.getResponseCode(), response);
        } catch (Exception ex) {
            writeLog("Exception - " + ex.getMessage());
            return new HttpResponse(500, "Exception " + ex.getMessage());
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Esegue una richiesta GET e restituisce il body di risposta come stringa
     *
     * @param url Endpoint
     * @return String Response
     */
    public String makeGetTokenRequest(String url) {
        // Routes by the same "https" substring test. Both workers return the body text or an empty
        // string, never null.
        if (url.contains("https")) {
            return makeGetTokenRequestSsl(url);
        }

        return makeGetTokenRequestNoSsl(url);
    }

    /**
     * Esegue una richiesta GET e restituisce il body di risposta come stringa
     *
     * @param url Endpoint
     * @return String Response
     */
    private String makeGetTokenRequestNoSsl(String url) {
        HttpURLConnection conn = null;
        try {
            writeLog("ENDPOINT : " + url);
            writeLog("METHOD : GET");

            URL obj = new URL(url);
            // Requests with GET and sends no body. The JSON headers are sent even though nothing
            // is written.
            conn = (HttpURLConnection) obj.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type","application/json;charset=UTF-8");
            conn.setRequestProperty("Accept","application/json");
            conn.setDoOutput(false);
            writeLog("STATUS - " + conn.getResponseCode());
            writeLog("MSG - " + conn.getResponseMessage());

            // Only 200, 201 and 202 return a body. Every other status, and any exception, yields
            // the empty string, so callers must treat "" as failure.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK ||
                    conn.getResponseCode() == HttpURLConnection.HTTP_CREATED ||
                    conn.getResponseCode() == HttpURLConnection.HTTP_ACCEPTED) {
                StringBuilder response = new StringBuilder();
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = in.readLine()) != null) {
                    response.append(line);
                }

                // Every double quote is removed, not just the outer pair. A reply "abc" in quotes
                // becomes abc, and {"t":"x"} becomes {t:x}.
                return response.toString().replace("\"","");
            } else {
                return "";
            }
        } catch (Exception ex) {
            writeLog("Exception - " + ex.getMessage());
            return "";
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Esegue una richiesta GET e restituisce il body di risposta come stringa
     *
     * @param url Endpoint
     * @return String Response
     */
    private String makeGetTokenRequestSsl(String url) {
        HttpsURLConnection conn = null;
        try {
            writeLog("ENDPOINT : " + url);
            writeLog("METHOD : GET");
            // Installs a fresh default TLS socket factory before the connection is opened, so this
            // connection uses it.
            setupSslContext();
            URL obj = new URL(url);
            conn = (HttpsURLConnection) obj.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type","application/json;charset=UTF-8");
            conn.setRequestProperty("Accept","application/json");
            conn.setDoOutput(false);
            writeLog("STATUS - " + conn.getResponseCode());
            writeLog("MSG - " + conn.getResponseMessage());

            // Same status rule as the plain worker: only 200, 201 and 202 produce text, and
            // anything else gives "".
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK ||
                    conn.getResponseCode() == HttpURLConnection.HTTP_CREATED ||
                    conn.getResponseCode() == HttpURLConnection.HTTP_ACCEPTED) {
                StringBuilder response = new StringBuilder();
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = in.readLine()) != null) {
                    response.append(line);
                }

                // Strips every double quote from the joined lines, the same as
                // makeGetTokenRequestNoSsl.
                return response.toString().replace("\"","");
            } else {
                return "";
            }

        } catch (Exception ex) {
            writeLog("Exception - " + ex.getMessage());
            return "";
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Imposta il contesto TLS di default con la verifica standard dei certificati
     */
    private void setupSslContext() {
        try {
            // With null key and trust managers, init uses the platform's default managers, so
            // certificates are checked against the default trust store. The new factory becomes
            // the JVM-wide default for HttpsURLConnection objects created afterwards. A failure
            // here is only logged, and the previous default stays in place.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(
                    context.getSocketFactory());
        } catch (Exception e) {
            writeLog("Exception - " + e.getMessage());
        }
    }

    /**
     * Esegue una richiesta POST di tipo XML
     *
     * @param url     Endpoint
     * @param body    XML Body
     * @param headers Header Request
     * @return HttpResponse Response
     */
    public HttpResponse makeXMLRequest(String url, String body, Map<String, String> headers) {
        // Uses the same "https" substring test. Both workers always POST the string as UTF-8, and
        // a null body throws at getBytes and ends in the 500 response.
        if (url.contains("https")) {
            return makeXMLRequestSsl(url, body, headers);
        }

        return makeXMLRequestNoSsl(url, body, headers);
    }

    /**
     * Esegue una richiesta POST di tipo XML
     *
     * @param url     Endpoint
     * @param body    XML Body
     * @param headers Header Request
     * @return HttpResponse Response
     */
    private HttpResponse makeXMLRequestSsl(String url, String body, Map<String, String> headers) {
        // Declared as the plain HttpURLConnection type, so no cast to the HTTPS type is made here.
        HttpURLConnection urlConnection = null;
        try {
            writeLog("ENDPOINT : " + url);
            writeLog("METHOD : POST");
            setupSslContext();
            URL urlToRequest = new URL(url);
            urlConnection = (HttpURLConnection) urlToRequest.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "text/xml charset=UTF-8");
            urlConnection.setRequestProperty("Accept", "text/xml");

            // Caller headers are applied after the XML defaults and replace them when a name
            // matches. An empty map simply skips the loop.
            if (headers != null) {
                for (String elem : headers.keySet()) {
                    urlConnection.setRequestProperty(elem, headers.get(elem));
                }
            }
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            writeLog("Xml Body - " + body);
            // The body is written as raw UTF-8 bytes. flush and close complete the request before
            // getResponseCode reads the status.
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            byte[] loByte = body.getBytes(StandardCharsets.UTF_8);
            wr.write(loByte, 0, loByte.length);
            wr.flush();
            wr.close();
            writeLog("STATUS - " + urlConnection.getResponseCode());
            writeLog("MSG - " + urlConnection.getResponseMessage());
            StringBuilder response = new StringBuilder();
            // The body is read only for 200, 201 and 202. Any other status is returned with an
            // empty body string and no error stream is read.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK ||
                    urlConnection.getResponseCode() == HttpURLConnection.HTTP_CREATED ||
                    urlConnection.getResponseCode() == HttpURLConnection.HTTP_ACCEPTED) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                String line;
                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
            }
            writeLog("Response : " + response);
            // The third constructor argument is always "OK", whatever the status.
            return new HttpResponse(urlConnection.getResponseCode(), response.toString(), "OK");
        } catch (Exception ex) {
            writeLog("Exception - " + ex.getMessage());
            return new HttpResponse(500, "Exception " + ex.getMessage());
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
        }
    }

    /**
     * Esegue una richiesta POST di tipo XML
     *
     * @param url     Endpoint
     * @param body    XML Body
     * @param headers Header Request
     * @return HttpResponse Response
     */
    private HttpResponse makeXMLRequestNoSsl(String url, String body, Map<String, String> headers) {
        HttpURLConnection urlConnection = null;
        try {
            writeLog("ENDPOINT : " + url);
            writeLog("METHOD : POST");
            URL urlToRequest = new URL(url);
            urlConnection = (HttpURLConnection) urlToRequest.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "text/xml charset=UTF-8");
            urlConnection.setRequestProperty("Accept", "text/xml");

            // Same header rule as the TLS worker: caller values replace the XML defaults of the
            // same name.
            if (headers != null) {
                for (String elem : headers.keySet()) {
                    urlConnection.setRequestProperty(elem, headers.get(elem));
                }
            }
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            writeLog("Body Request : " + body);
            // Writes the whole body in one call, then flushes and closes so the status below
            // belongs to this request.
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            byte[] loByte = body.getBytes(StandardCharsets.UTF_8);
            wr.write(loByte, 0, loByte.length);
            wr.flush();
            wr.close();
            writeLog("STATUS - " + urlConnection.getResponseCode());
            writeLog("MSG - " + urlConnection.getResponseMessage());
            StringBuilder response = new StringBuilder();
            // As in makeXMLRequestSsl, only 200, 201 and 202 fill the response text, and other
            // statuses return "".
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK ||
                    urlConnection.getResponseCode() == HttpURLConnection.HTTP_CREATED ||
                    urlConnection.getResponseCode() == HttpURLConnection.HTTP_ACCEPTED) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                String line;
                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
            }
            writeLog("Response : " + response);
            // Returns the real status with the joined body text and the fixed "OK" argument.
            return new HttpResponse(urlConnection.getResponseCode(), response.toString(), "OK");
        } catch (Exception ex) {
            writeLog("Exception - " + ex.getMessage());
            return new HttpResponse(500, "Exception " + ex.getMessage());
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
        }
    }

    /**
     * Esegue una richiesta di tipo POST con parametri in formato JSON
     *
     * @param url     Endpoint
     * @param body    JSON Body
     * @param headers Header Request
     * @return HttpResponse Response
     */
    public HttpResponse makeJPostRequest(String url, JSONObject body, Map<String, String> headers) {
        // Routes by the "https" substring. Both workers always POST and need a non-null body.
        if (url.contains("https")) {
            return makeJPostRequestSsl(url, body, headers);
        }

        return makeJPostRequestNoSsl(url, body, headers);
    }

    /**
     * Esegue una richiesta di tipo POST con parametri in formato JSON
     *
     * @param url     Endpoint
     * @param body    JSON Body
     * @param headers Header Request
     * @return HttpResponse Response
     */
    private HttpResponse makeJPostRequestNoSsl(String url, JSONObject body, Map<String, String> headers) {
        HttpURLConnection urlConnection = null;
        try {
            URL urlToRequest = new URL(url);
            writeLog("ENDPOINT : " + url);
            writeLog("METHOD : POST");
            urlConnection = (HttpURLConnection) urlToRequest.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            urlConnection.setRequestProperty("Accept", "application/json");
            if (headers != null) {
                for (String elem : headers.keySet()) {
                    urlConnection.setRequestProperty(elem, headers.get(elem));
                }
            }
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            // Logging is wrapped so that a failure to build the log line is only logged. A null
            // body still fails at the write just below and ends in the 500 response.
            try {
                writeLog("Body Request : " + body.toString());
            } catch (Exception ex) {
                writeLog("Exception - " + ex.getMessage());
            }
            // Sends the JSON text as UTF-8 bytes; closing the stream completes the request before
            // the status is read.
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            byte[] loByte = body.toString().getBytes(StandardCharsets.UTF_8);
            wr.write(loByte, 0, loByte.length);
            wr.flush();
            wr.close();
            writeLog("STATUS - " + urlConnection.getResponseCode());
            writeLog("MSG - " + urlConnection.getResponseMessage());
            StringBuilder res = new StringBuilder();
            BufferedReader in;
            JSONObject response = null;
            try {
                // Chooses the normal or error stream in the same way as makeRequestNoSsl. A
                // missing error stream or a failed parse leaves response null.
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK &&
                        urlConnection.getResponseCode() != HttpURLConnection.HTTP_CREATED &&
                        urlConnection.getResponseCode() != HttpURLConnection.HTTP_ACCEPTED) {
                    in = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
                } else {
                    in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                }

                String line;
                while ((line = in.readLine()) != null) {
                    res.append(line);
                }

                // Same result wrapping: a non-object reply becomes {"result": ...}, quoted as a
                // string unless it starts with "{" or "[".
                try {
                    response = new JSONObject(res.toString());
                } catch (Exception ex) {
                    if (!res.toString().startsWith("{") && !res.toString().startsWith("[")) {
                        response = new JSONObject("{\"result\": \"" + res + "\"}");
                    } else {
                        response = new JSONObject("{\"result\": " + res + "}");
                    }
                }
            } catch (Exception ignored) {

            }
            // Logs the parsed reply only when one was produced; the status is returned either way.
            if (response != null)
                writeLog("Response : " + response);
            return new HttpResponse(urlConnection.getResponseCode(), response);
        } catch (Exception ex) {
            writeLog("Exception - " + ex.getMessage());
            return new HttpResponse(500, "Exception " + ex.getMessage());
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
        }
    }

    /**
     * Esegue una richiesta di tipo POST con parametri in formato JSON
     *
     * @param url     Endpoint
     * @param body    JSON Body
     * @param headers Header Request
     * @return HttpResponse Response
     */
    private HttpResponse makeJPostRequestSsl(String url, JSONObject body, Map<String, String> headers) {
        HttpsURLConnection urlConnection = null;
        try {
            writeLog("ENDPOINT : " + url);
            writeLog("METHOD : POST");
            // Installs the default TLS factory before openConnection, so this connection picks it
            // up.
            setupSslContext();
            URL urlToRequest = new URL(url);
            // The cast needs an HTTPS connection; a non-HTTPS URL that passed the substring test
            // throws here and returns the 500 response.
            urlConnection = (HttpsURLConnection) urlToRequest.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            urlConnection.setRequestProperty("Accept", "application/json");
            if (headers != null) {
                for (String elem : headers.keySet()) {
                    urlConnection.setRequestProperty(elem, headers.get(elem));
                }
            }
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            try {
                writeLog("Body Request : " + body.toString());
            } catch (Exception ex) {
                writeLog("Exception - " + ex.getMessage());
            }
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            byte[] loByte = body.toString().getBytes(StandardCharsets.UTF_8);
            wr.write(loByte, 0, loByte.length);
            wr.flush();
            wr.close();
            writeLog("STATUS - " + urlConnection.getResponseCode());
            writeLog("MSG - " + urlConnection.getResponseMessage());
            StringBuilder res = new StringBuilder();
            BufferedReader in;
            JSONObject response = null;
            try {
                // Only 200, 201 and 202 read the normal stream; any other status reads the error
                // stream, which may be null.
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK &&
                        urlConnection.getResponseCode() != HttpURLConnection.HTTP_CREATED &&
                        urlConnection.getResponseCode() != HttpURLConnection.HTTP_ACCEPTED) {
                    in = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
                } else {
                    in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                }

                String line;
                while ((line = in.readLine()) != null) {
                    res.append(line);
                }
                // Wraps a non-object reply under result, the same way as the plain worker. If the
                // wrap fails to parse, response stays null.
                try {
                    response = new JSONObject(res.toString());
                } catch (Exception ex) {
                    if (!res.toString().startsWith("{") && !res.toString().startsWith("[")) {
                        response = new JSONObject("{\"result\": \"" + res + "\"}");
                    } else {
                        response = new JSONObject("{\"result\": " + res + "}");
                    }
                }
            } catch (Exception ignored) {

            }
            // Logs only a non-null reply before returning it with the cached status.
            if (response != null) writeLog("Response : " +response);

            return new HttpResponse(urlConnection.getResponseCode(), response);
        } catch (Exception ex) {
            writeLog("Exception - " + ex.getMessage());
            return new HttpResponse(500, "Exception " + ex.getMessage());
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
        }
    }

    /**
     * Effettua il download del file presente all'url
     *
     * @param url       Endpoint
     * @param directory Cartella di destinazione
     * @param fileName  Nome del file che gli assegno
     * @return true se il download è riuscito
     */
    public boolean makeSSLDownloadFileToDir(String url, String directory, String fileName) {
        return makeDownloadSSLFileToDir(url.replaceAll("http://", "https://"), directory, fileName);
    }

    /**
     * Effettua il download del file presente all'url
     *
     * @param url       Endpoint
     * @param directory Cartella di destinazione
     * @param fileName  Nome del file che gli assegno
     * @return true se il download è riuscito
     */
    private boolean makeDownloadSSLFileToDir(String url, String directory, String fileName) {
        HttpsURLConnection c;
        FileOutputStream fp;
        InputStream in;
        try {
            // Effettuo la connessione
            writeLog("DOWNLOAD FILE : " + url);
            URL u = new URL(url);
            // The default TLS factory is installed before openConnection so the new connection
            // uses it. The request is only sent when getInputStream is called below.
            setupSslContext();
            c = (HttpsURLConnection) u.openConnection();
            c.setRequestMethod("GET");

            //Apro il buffer di scrittura
            File dir = new File(directory);
            // mkdir creates only the last directory level. If a parent is missing it returns
            // false, the FileOutputStream below then throws, and the method returns false.
            if (!dir.exists())
                dir.mkdir();
            File f = new File(dir, fileName);
            // Any earlier file is deleted and the stream is opened with append set to false, so
            // the download always starts from an empty file.
            if (f.exists()) f.delete();
            fp = new FileOutputStream(f, false);
            in = c.getInputStream();

            // The stream is opened before the status is checked, so a status of 400 or above makes
            // getInputStream throw and leaves an empty file behind while the method returns false.
            // Otherwise the loop copies in chunks of up to 4096 bytes until read returns -1,
            // writing only count bytes each time.
            final byte data[] = new byte[4096];
            int count;
            while ((count = in.read(data)) != -1) {
                fp.write(data, 0, count);
            }
            fp.close();
            in.close();
            // true means the whole stream was copied without an exception; the content itself is
            // not checked.
            return true;
        } catch (Exception ex) {
            writeLog("Exception - " + ex.getMessage());
            return false;
        }
    }

    /**
     * Effettua il download del file presente all'url
     *
     * @param url       Endpoint
     * @param directory Cartella di destinazione
     * @param fileName  Nome del file che gli assegno
     * @return true se il download è riuscito
     */
    public boolean makeDownloadFileToDir(String url, String directory, String fileName) {
        // Uses the plain connection type; an https URL also works here because HttpsURLConnection
        // extends it.
        HttpURLConnection c = null;
        FileOutputStream fp;
        InputStream in;
        try {
            // Effettuo la connessione
            writeLog("DOWNLOAD FILE : " + url);
            URL u = new URL(url);
            c = (HttpURLConnection) u.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(true);
            // connect opens the link before the target file is prepared, so an unreachable host
            // fails before any directory or file is created.
            c.connect();

            //Apro il buffer di scrittura
            if (!directory.endsWith(File.separator)) directory += File.separator;
            File dir = new File(directory);
            if (!dir.exists())
                dir.mkdir();
            File f = new File(dir, fileName);
            // createNewFile runs only when the file is absent. FileOutputStream without append
            // truncates an existing file, so old content is replaced rather than extended.
            if (!f.exists())
                f.createNewFile();
            fp = new FileOutputStream(f);
            in = c.getInputStream();

            // Copies in chunks of up to 4096 bytes until read returns -1. An error status of 400
            // or above has already thrown at getInputStream and returned false.
            final byte[] data = new byte[4096];
            int count;
            while ((count = in.read(data)) != -1) {
                fp.write(data, 0, count);
            }
            fp.close();
            in.close();
            return true;
        } catch (Exception ex) {
            writeLog("Exception - " + ex.getMessage());
            return false;
        } finally {
            // Releases the connection whether the copy succeeded or threw.
            if (c != null) c.disconnect();
        }
    }
}
