package com.velsadex.slib.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Client of the app server: form POSTs answered with JSON {"err": int, "msg": String, "data": ...}.
 * Requests run off the main thread; callbacks come on the main thread.
 */
public class SHttpApi {
    private static final String TAG = "SHttpApi";
    private static final boolean DEBUG = false;

    /**
     * The server could not be reached or did not answer with HTTP 200.
     */
    public static final int ERR_NETWORK = -1;
    /**
     * The answer was not the expected JSON, or its data did not fit the parse class.
     */
    public static final int ERR_PARSE = -2;
    /**
     * The account's token is no longer valid.
     */
    public static final int ERR_INVALID_TOKEN = 100007;

    private static final int TIMEOUT_MILLIS = 15000;

    private final String mApiUrlPrefix;

    public SHttpApi(String apiUrlPrefix) {
        mApiUrlPrefix = apiUrlPrefix;
    }

    /**
     * Posts form to prefix + path. The callback gets onDone for err 0, else onError.
     */
    public void post(final String path, final HashMap<String, String> form, final Callback cb) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            int err;
            String msg;
            Resp resp = null;
            try {
                String answer = request(mApiUrlPrefix + path, form);
                log("answer " + path + ": " + answer);
                JsonObject root = JsonParser.parseString(answer).getAsJsonObject();
                err = root.get("err").getAsInt();
                msg = root.has("msg") && !root.get("msg").isJsonNull() ? root.get("msg").getAsString() : "";
                if (err == 0) {
                    JsonElement data = root.get("data");
                    Class<?> parseClass = cb.getParseClass();
                    resp = new Resp();
                    if (data != null && !data.isJsonNull()) {
                        resp.data = parseClass != null ? new Gson().fromJson(data, parseClass) : data.toString();
                    }
                }
            } catch (IOException e) {
                err = ERR_NETWORK;
                msg = e.toString();
            } catch (RuntimeException e) {
                err = ERR_PARSE;
                msg = e.toString();
            }

            final int fErr = err;
            final String fMsg = msg;
            final Resp fResp = resp;
            mainHandler.post(() -> {
                if (fErr == 0) cb.onDone(fResp);
                else cb.onError(fErr, fMsg);
            });
        }, TAG).start();
    }

    private static String request(String url, HashMap<String, String> form) throws IOException {
        StringBuilder body = new StringBuilder();
        if (form != null) {
            for (Map.Entry<String, String> entry : form.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            conn.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(bytes);
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code);
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) > 0) buf.write(chunk, 0, n);
                return new String(buf.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * A successful answer. data is the answer's data parsed into the callback's parse class, or
     * its raw JSON text when that class is null; null when the answer has no data.
     */
    public static class Resp {
        public Object data;
    }

    /**
     * Receives the answer of one post, on the main thread.
     */
    public interface Callback {
        void onDone(Resp resp);

        /**
         * err is the server's error code, ERR_NETWORK or ERR_PARSE.
         */
        void onError(int err, String msg);

        /**
         * The class the answer's data is parsed into, or null for the raw JSON text.
         */
        Class<?> getParseClass();
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
