/*
 * Sends GET and POST requests, over HTTP or HTTPS, and reads the Date header of a HEAD request to
 * Google. The four public request methods all funnel into request, which sets timeouts and
 * headers, writes any JSON body, picks the input or error stream by status and passes it to
 * readStream. Nothing is kept between calls apart from the lazily created shared instance, and
 * every connection is closed in a finally block.
 */
package com.velvaza.database;

import android.content.Context;
import android.util.Log;

import com.velvaza.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

/**
 * Plain HttpURLConnection calls. Each returns the reply body as text (the error body for an HTTP
 * error status), or the failedtoconnect string when no reply could be read.
 */
public class RemoteDao {
    private static final String TAG = "RemoteDao";
    /**
     * Milliseconds, applied separately to connecting and to each read, so a call can take longer
     * than 30 seconds in total.
     */
    private static final int TIMEOUT = 30000;
    private static final String GOOGLE_URL = "https://www.google.com";
    /**
     * Created on the first getInstance call; the public constructor still lets callers make their
     * own.
     */
    private static RemoteDao instance;

    public RemoteDao() {
    }

    public static synchronized RemoteDao getInstance() {
        if (instance == null) {
            instance = new RemoteDao();
        }
        return instance;
    }

    public String getdatafromHttp(Context context, String url) {
        return request(context, url, "GET", null, false);
    }

    public String getdatafromHttps(Context context, String url) {
        return request(context, url, "GET", null, true);
    }

    public String postDataFromHttp(Context context, String url, JSONObject jsonObject) {
        return request(context, url, "POST", jsonObject, false);
    }

    public String postDataFromHttps(Context context, String url, JSONObject jsonObject) {
        return request(context, url, "POST", jsonObject, true);
    }

    /**
     * Reads the Date header of Google's reply. Returns the header text, or the failedtoconnect
     * string when there is none.
     */
    public String getGoogleDate(Context context) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(GOOGLE_URL).openConnection();
            // HEAD asks for headers only, so no body is read.
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.connect();
            String dateHeader = connection.getHeaderField("Date");
            // A reply without a Date header falls through to the failure string, just as an
            // exception does.
            if (dateHeader != null) {
                return dateHeader;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return context.getString(R.string.failedtoconnect);
    }

    private String request(Context context, String url, String method, JSONObject jsonObject, boolean secure) {
        HttpURLConnection connection = null;
        try {
            if (secure) {
                // With secure set, an http URL yields a plain connection, this cast throws, and
                // the catch below returns the failure string.
                connection = (HttpsURLConnection) new URL(url).openConnection();
            } else {
                connection = (HttpURLConnection) new URL(url).openConnection();
            }
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestProperty("Accept", "*/*");
            if ("POST".equals(method)) {
                // A POST with no JSON still sends an empty body of length 0.
                byte[] body = jsonObject == null ? new byte[0]
                        : jsonObject.toString().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                // Fixed-length mode sends this count as Content-Length, so it must be the UTF-8
                // byte length, not the character count: "é" is one character but two bytes.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(body);
                outputStream.close();
            }
            int responseCode = connection.getResponseCode();
            // Statuses of 400 and up read the error stream, so a 404 page comes back like a normal
            // reply and callers must judge the text.
            InputStream inputStream = responseCode < HttpURLConnection.HTTP_BAD_REQUEST
                    ? connection.getInputStream() : connection.getErrorStream();
            // getErrorStream can be null when the server sent no body.
            if (inputStream == null) {
                Log.e(TAG, "No reply body, status " + responseCode + " for " + url);
                return context.getString(R.string.failedtoconnect);
            }
            return readStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return context.getString(R.string.failedtoconnect);
        } finally {
            // Runs after the returns above too, so the connection is released on every path.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The whole reply is gathered as bytes before decoding, so a multi-byte UTF-8 character
        // split between two reads stays intact; the result is trimmed.
        byte[] buffer = new byte[4096];
        int read;
        try {
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        } finally {
            inputStream.close();
        }
        return new String(outputStream.toByteArray(), StandardCharsets.UTF_8).trim();
    }
}
