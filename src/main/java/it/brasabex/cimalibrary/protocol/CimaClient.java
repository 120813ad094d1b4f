/*
 * Builds and runs HTTPS requests against a single device address. buildCall fixes the JSON Accept
 * and Content-Type headers. buildRequest turns the path, query pairs and body into an open
 * connection with the bearer token attached. execute runs the resulting Call and hands its
 * Response to an ICallApi handler. The token is shared state that is read while a request is
 * built, so setToken must come before buildCall for the Authorization header to be sent. The
 * remaining helpers format and URL-encode parameter values.
 */
package it.brasabex.cimalibrary.protocol;

import android.net.SSLCertificateSocketFactory;

import it.brasabex.cimalibrary.api.ICallApi;
import it.brasabex.cimalibrary.model.response.DefaultResponse;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class CimaClient {

    private final String ip;
    private final String basePath;
    private String token;

    public CimaClient(String ip) {
        this.ip = ip;
        this.basePath = "https://" + ip;
    }

    /**
     * Get base path
     *
     * @return Baes path
     */
    public String getBasePath() {
        return basePath;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Format the given parameter object into string.
     *
     * @param param Object
     * @return String representation of the parameter
     */
    public String parameterToString(Object param) {
        // Null becomes an empty string. A collection becomes its elements joined by commas without
        // any encoding, so [1, 2] gives "1,2". Any other value goes through String.valueOf.
        if (param == null) {
            return "";
        } else if (param instanceof Collection) {
            StringBuilder b = new StringBuilder();
            for (Object o : (Collection) param) {
                if (b.length() > 0) {
                    b.append(",");
                }
                b.append(o);
            }
            return b.toString();
        } else {
            return String.valueOf(param);
        }
    }

    /**
     * Format the given parameter object into string Pair.
     *
     * @param paramName  String
     * @param value      Object
     * @return List of string Pair
     */
    public List<Pair> parameterToPair(String paramName, Object value) {
        List<Pair> params = new ArrayList<Pair>();

        // preconditions
        if (paramName == null || paramName.isEmpty() || value == null || value instanceof Collection) return params;

        // The value is not URL-encoded at this point. buildUrl encodes names and values when it
        // writes them into the URL.
        params.add(new Pair(paramName, parameterToString(value)));
        return params;
    }

    /**
     * Format the given collection parameter into string Pair list.
     * This method performs URL encoding using encodeURIComponent instead of encodeURI.
     *
     * @param collectionFormat  Collection format
     * @param paramName         String
     * @param value             Object
     * @return List of string Pair
     */
    public List<Pair> parameterToPairs(String collectionFormat, String paramName, Collection value) {
        List<Pair> params = new ArrayList<Pair>();

        // preconditions
        if (paramName == null || paramName.isEmpty() || value == null || value.isEmpty()) return params;

        // "multi" produces one pair per element, all with the same name, and each value is
        // escaped.
        if ("multi".equals(collectionFormat)) {
            for (Object item : value) {
                params.add(new Pair(paramName, escapeString(parameterToString(item))));
            }
            return params;
        }

        // get the collection format
        String delimiter = ","; // default: csv

        // Non-comma delimiters are escaped: "ssv" joins with "%20", "tsv" with "%09" and "pipes"
        // with "%7C". Any unknown format falls back to the comma.
        if ("ssv".equals(collectionFormat)) {
            delimiter = escapeString(" ");
        } else if ("tsv".equals(collectionFormat)) {
            delimiter = escapeString("\t");
        } else if ("pipes".equals(collectionFormat)) {
            delimiter = escapeString("|");
        }

        StringBuilder sb = new StringBuilder();
        for (Object item : value) {
            // Every element is preceded by the delimiter, and the leading delimiter is cut off
            // afterwards. For example, ssv over [a, b] builds "%20a%20b" and keeps "a%20b".
            sb.append(delimiter);
            sb.append(escapeString(parameterToString(item)));
        }

        params.add(new Pair(paramName, sb.substring(delimiter.length())));

        return params;
    }

    /**
     * Sanitize filename by removing path.
     * e.g. ../../sun.gif becomes sun.gif
     *
     * @param filename The filename to be sanitized
     * @return The sanitized filename
     */
    public String sanitizeFilename(String filename) {
        // The greedy ".*" removes everything up to and including the last slash or backslash. A
        // name with no separator comes back unchanged, and a null name throws
        // NullPointerException.
        return filename.replaceAll(".*[/\\\\]", "");
    }

    /**
     * Check if the given MIME is a JSON MIME.
     * JSON MIME examples:
     *   application/json
     *   application/json; charset=UTF8
     *   APPLICATION/JSON
     *
     * @param mime MIME
     * @return True if the given MIME is JSON, false otherwise.
     */
    public boolean isJsonMime(String mime) {
        return mime != null && (mime.matches("(?i)^(application/json|[^;/ \t]+/[^;/ \t]+[+]json)[ \t]*(;.*)?$") || mime.equals("*/*"));
    }

    /**
     * Select the Accept header's value from the given accepts array:
     *   if JSON exists in the given array, use it;
     *   otherwise use all of them (joining into a string)
     *
     * @param accepts The accepts array to select from
     * @return The Accept header to use. If the given array is empty,
     *   null will be returned (not to set the Accept header explicitly).
     */
    public String selectHeaderAccept(String[] accepts) {
        // An empty array yields null, so no Accept header is set. A list with no JSON type is
        // joined with commas.
        if (accepts.length == 0) {
            return null;
        }
        for (String accept : accepts) {
            if (isJsonMime(accept)) {
                return accept;
            }
        }
        return Utils.join(accepts, ",");
    }

    /**
     * Select the Content-Type header's value from the given array:
     *   if JSON exists in the given array, use it;
     *   otherwise use the first one of the array.
     *
     * @param contentTypes The Content-Type array to select from
     * @return The Content-Type header to use. If the given array is empty,
     *   JSON will be used.
     */
    public String selectHeaderContentType(String[] contentTypes) {
        if (contentTypes.length == 0 || contentTypes[0].equals("*/*")) {
            return "application/json";
        }
        for (String contentType : contentTypes) {
            if (isJsonMime(contentType)) {
                return contentType;
            }
        }
        return contentTypes[0];
    }

    /**
     * Escape the given string to be used as URL query value.
     *
     * @param str String to be escaped
     * @return Escaped string
     */
    public String escapeString(String str) {
        try {
            // URLEncoder turns spaces into "+", and those are rewritten as "%20" for query values.
            // If the "utf8" charset name were unsupported, the string would be returned unencoded.
            return URLEncoder.encode(str, "utf8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * Runs the call, then lets the handler convert the Response into a DefaultResponse. Only
     * IOException is wrapped in ApiException; other exceptions, including failures inside the
     * handler, pass through unchanged. The result pairs the HTTP code with the parsed data.
     */
    public ApiResponse<DefaultResponse> execute(Call call, ICallApi responseHandler) throws Exception {
        try {
            Response response = call.execute();
            DefaultResponse data = responseHandler.handleResponse(response);
            return new ApiResponse<>(response.code(), data);
        } catch (IOException e) {
            throw new ApiException(e);
        }
    }

    public Call buildCall(String path, String method, List<Pair> queryParams, Object body) throws ApiException, IOException {

        Map<String, String> headerParams = new HashMap<>();

        // Both header lists hold only "application/json", so the selectors always return it and
        // both headers are always set.
        final String[] localVarAccepts = {
                "application/json"
        };
        final String localVarAccept = selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) headerParams.put("Accept", localVarAccept);

        final String[] localVarContentTypes = {
                "application/json"
        };
        final String localVarContentType = selectHeaderContentType(localVarContentTypes);
        headerParams.put("Content-Type", localVarContentType);

        return new Call(buildRequest(path, method, queryParams, body, headerParams));
    }

    /**
     * Build HTTPS connection.
     *
     * @return HTTPS connection.
     */
    public HttpsURLConnection buildRequest(String path, String method, List<Pair> queryParams, Object body, Map<String, String> headerParams) throws ApiException, IOException {
        // The order of steps matters. Headers, the auth header and the method must all be set
        // before the body is written, because HttpURLConnection rejects property changes once
        // getOutputStream has started the request.
        String url = buildUrl(path, queryParams);
        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) new URL(url).openConnection();
        processHeaderParams(headerParams, httpsURLConnection);
        updateParamsForAuth(httpsURLConnection);
        httpsURLConnection.setDefaultUseCaches(false);
        httpsURLConnection.setSSLSocketFactory(SSLCertificateSocketFactory.getInsecure(0, null));
        httpsURLConnection.setHostnameVerifier((hostname, session) -> hostname.contains(ip));
        httpsURLConnection.setRequestMethod(method);
        if (body != null) {
            httpsURLConnection.setDoOutput(true);
            // The body's toString() is written with the writer's default charset. The writer is
            // flushed but not closed.
            OutputStreamWriter writer = new OutputStreamWriter(httpsURLConnection.getOutputStream());
            writer.write(body.toString());
            writer.flush();
        }
        return httpsURLConnection;
    }

    private void updateParamsForAuth(HttpsURLConnection httpsURLConnection) {
        // A null or empty token adds no header. Otherwise the header value is "Bearer " followed
        // by the token.
        if (this.token != null && !this.token.isEmpty())
            httpsURLConnection.setRequestProperty("Authorization", "Bearer " + this.token);
    }
    /**
     * Build full URL by concatenating base path, the given sub path and query parameters.
     *
     * @param path The sub path
     * @param queryParams The query parameters
     * @return The full URL
     */
    public String buildUrl(String path, List<Pair> queryParams) {
        final StringBuilder url = new StringBuilder();
        url.append(basePath).append(path);

        if (queryParams != null && !queryParams.isEmpty()) {
            // support (constant) query string in `path`, e.g. "/posts?draft=1"
            String prefix = path.contains("?") ? "&" : "?";
            // Pairs with a null value are skipped. The first pair written gets the prefix and
            // every later one gets "&". For example, path "/posts?draft=1" with pair (page, 2)
            // ends in "/posts?draft=1&page=2".
            for (Pair param : queryParams) {
                if (param.getValue() != null) {
                    if (prefix != null) {
                        url.append(prefix);
                        prefix = null;
                    } else {
                        url.append("&");
                    }
                    String value = parameterToString(param.getValue());
                    url.append(escapeString(param.getName())).append("=").append(escapeString(value));
                }
            }
        }

        return url.toString();
    }

    /**
     * Set connection request properties from a map of headers.
     *
     * @param headerParams The map of headers
     */
    public void processHeaderParams(Map<String, String> headerParams, HttpsURLConnection httpsURLConnection) {
        // Each header value goes through parameterToString, so a null value is sent as an empty
        // string.
        for (Map.Entry<String, String> entry : headerParams.entrySet())
            httpsURLConnection.setRequestProperty(entry.getKey(), parameterToString(entry.getValue()));
    }

    public String getToken() {
        return this.token;
    }
}
