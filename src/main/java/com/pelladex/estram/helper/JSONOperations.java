package com.pelladex.estram.helper;

import com.pelladex.estram.sections.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches JSON from the server and keeps the last copy of each URL in the app's cache folder, so
 * that a launch without a connection can show it.
 */
public class JSONOperations {

    /**
     * Returns the body of a GET of the URL. A status other than 200 or a failed connection throws.
     */
    public static String getJSONFromUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            return readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Online, fetches the URL and caches the body; offline, returns the cached body, or null when
     * there is none.
     */
    public static String getJSON(String url, boolean offline) throws IOException {
        if (offline) {
            File cacheFile = cacheFile(generateCacheFileName(url));
            return cacheFile.exists() ? HelperStaticMethods.readJsonFromCache(cacheFile) : null;
        }
        String json = getJSONFromUrl(url);
        writeJSON2File(generateCacheFileName(url), json);
        return json;
    }

    public static void writeJSON2File(String fileName, String json) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(cacheFile(fileName));
            out.write(json.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void deleteCache(String url) {
        cacheFile(generateCacheFileName(url)).delete();
    }

    /**
     * URL-encodes the whole address, so each URL gets its own name and no path separator is left.
     */
    public static String generateCacheFileName(String url) {
        try {
            return URLEncoder.encode(url, "UTF-8") + ".json";
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, read);
            }
            return body.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static File cacheFile(String fileName) {
        return new File(MainActivity.getAppContext().getCacheDir(), fileName);
    }
}
