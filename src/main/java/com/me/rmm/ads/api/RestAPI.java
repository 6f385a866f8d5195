package com.me.rmm.ads.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.me.rmm.ads.util.AdsCommonUtilExtn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls a REST API of an integrated product. The API is a row of ADSProductAPIs; the URL is built
 * from the row's product in ADSProductDetails and the row's path, and the row gives the method.
 * The answer is a JSONObject, a JSONArray or the body as a String ("" when empty); a timeout
 * gives the String "ConnectionTimedOut".
 */
public class RestAPI {

    private static Logger logger = Logger.getLogger("RmmLogger");
    private static final int TIMEOUT_MS = 30000;

    private Object responseObject;

    public Object getResponseObject() {
        return responseObject;
    }

    public Object execute(Long productId, String apiName, Properties params, Properties headers) throws Exception {
        return execute(productId, RestAPIUtil.getAPIId(productId, apiName), params, headers);
    }

    public Object execute(Long productId, Long apiId, Properties params, Properties headers) throws Exception {
        return execute(productId, apiId, new Properties(), params, headers, false);
    }

    public Object execute(Long productId, Long apiId, Properties params, Properties headers, boolean jsonBody) throws Exception {
        return execute(productId, apiId, new Properties(), params, headers, jsonBody);
    }

    /**
     * Sends the API's own headers.
     */
    public Object execute(Long apiId, Properties params) throws Exception {
        return execute(null, apiId, new Properties(), params, RestAPIUtil.getAPIHeaders(apiId), false);
    }

    /**
     * Params go as a JSON object body when jsonBody is true, else as query parameters.
     */
    public Object execute(Long productId, Long apiId, Properties pathParams, Properties params, Properties headers, boolean jsonBody) throws Exception {
        Row api = getAPIRow(apiId);
        String url = buildURL(api, pathParams);
        byte[] body = null;
        if (jsonBody) {
            JSONObject json = new JSONObject();
            for (Object key : params.keySet()) {
                json.put(String.valueOf(key), params.get(key));
            }
            body = json.toString().getBytes(StandardCharsets.UTF_8);
        } else if (!params.isEmpty()) {
            StringBuilder query = new StringBuilder();
            for (Object key : params.keySet()) {
                query.append(query.length() == 0 ? "?" : "&");
                query.append(escape(String.valueOf(key))).append('=').append(escape(String.valueOf(params.get(key))));
            }
            url += query;
        }
        return send(url, (String) api.get("HTTP_METHOD"), headers, body);
    }

    /**
     * Sends params and files as multipart/form-data with the given boundary: one text part per
     * param, one application/octet-stream part per file (keyed by part name).
     */
    public Object execute(Long productId, Long apiId, Properties params, Properties headers, HashMap<String, File> files, String boundary) throws Exception {
        Row api = getAPIRow(apiId);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Object key : params.keySet()) {
            writeText(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n"
                    + params.get(key) + "\r\n");
        }
        for (Map.Entry<String, File> file : files.entrySet()) {
            writeText(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\""
                    + file.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            body.write(Files.readAllBytes(file.getValue().toPath()));
            writeText(body, "\r\n");
        }
        writeText(body, "--" + boundary + "--\r\n");
        return send(buildURL(api, new Properties()), (String) api.get("HTTP_METHOD"), headers, body.toByteArray());
    }

    private static void writeText(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.UTF_8));
    }

    private static Row getAPIRow(Long apiId) throws Exception {
        Row api = apiId == null ? null
                : DataAccess.get("ADSProductAPIs", new Criteria(Column.getColumn("ADSProductAPIs", "API_ID"), apiId, 0)).getRow("ADSProductAPIs");
        if (api == null) {
            throw new Exception("No API with id " + apiId);
        }
        return api;
    }

    /**
     * The URL of the API's own product plus its path, with each {name} replaced by that path
     * param.
     */
    private static String buildURL(Row api, Properties pathParams) throws Exception {
        Row product = DataAccess.get("ADSProductDetails", new Criteria(Column.getColumn("ADSProductDetails", "PRODUCT_ID"), api.get("PRODUCT_ID"), 0))
                .getRow("ADSProductDetails");
        if (product == null) {
            throw new Exception("No product for API " + api.get("API_ID"));
        }
        String path = (String) api.get("API_URL");
        for (Object key : pathParams.keySet()) {
            path = path.replace("{" + key + "}", escape(String.valueOf(pathParams.get(key))));
        }
        return AdsCommonUtilExtn.constructURL((String) product.get("PROTOCOL"), (String) product.get("HOST"),
                ((Number) product.get("PORT")).intValue(), null, path);
    }

    /**
     * Percent-escapes only what a URL may not hold as is (space, controls, non-ASCII and
     * " < > [ ] { } | \ ^ `); '%' and the rest are left as given, since callers encode values
     * that need it.
     */
    static String escape(String value) {
        StringBuilder out = new StringBuilder();
        for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f || "\"<>[]{}|\\^`".indexOf(c) >= 0) {
                out.append('%').append(String.format("%02X", c));
            } else {
                out.append((char) c);
            }
        }
        return out.toString();
    }

    private Object send(String url, String method, Properties headers, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method);
            for (Object key : Collections.list(headers.keys())) {
                connection.setRequestProperty(String.valueOf(key), String.valueOf(headers.get(key)));
            }
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = "";
            if (in != null) {
                try (InputStream stream = in) {
                    text = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            // An empty error answer must not read as success, so it gives the status instead.
            responseObject = (status >= 400 && text.isEmpty()) ? "HTTP " + status : parse(text);
            logger.log(Level.FINE, "{0} {1} -> {2}", new Object[] { method, url, status });
        } catch (SocketTimeoutException e) {
            logger.log(Level.SEVERE, "Timed out calling " + method + " " + url, e);
            responseObject = "ConnectionTimedOut";
        } finally {
            connection.disconnect();
        }
        return responseObject;
    }

    private static Object parse(String text) {
        String trimmed = text.trim();
        try {
            if (trimmed.startsWith("{")) {
                return new JSONObject(trimmed);
            }
            if (trimmed.startsWith("[")) {
                return new JSONArray(trimmed);
            }
        } catch (JSONException e) {
            // Not JSON after all: the body is answered as text.
        }
        return text;
    }
}
