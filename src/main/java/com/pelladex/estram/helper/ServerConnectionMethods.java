/*
 * Builds an application/x-www-form-urlencoded body from the map, writes it as the request body,
 * and returns the status code unjudged, so a 404 or a 500 comes back as a number rather than as an
 * exception.
 */
package com.pelladex.estram.helper;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts a map of fields as an HTML form and returns the HTTP status.
 */
public class ServerConnectionMethods {

    public static int postData(String url, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // Example: {"a b": "x&y", "k": null} gives a+b=x%26y&k=, in the map's iteration order,
            // with a null value sent as empty.
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try {
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            return connection.getResponseCode();
        } finally {
            // Runs whether the write or the status read succeeds or throws.
            connection.disconnect();
        }
    }

    /**
     * The context is not read; the call only forwards to postData.
     */
    public static int post(Context context, String url, Map<String, String> params) throws IOException {
        return postData(url, params);
    }
}
