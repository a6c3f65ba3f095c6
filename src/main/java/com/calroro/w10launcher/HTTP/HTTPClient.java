/*
 * For each address, doInBackground sends an HTTP GET for "/" on HTTPServer.PORT, reads the whole
 * body and decodes it as UTF-8, collecting one string per address. onPostExecute then hands the
 * list to the listener on the UI thread. Requests run one after another, so unreachable addresses
 * add up their timeouts.
 */
package com.calroro.w10launcher.HTTP;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks each address's HTTPServer for its "name,paths" answer, one after the other. The answers
 * keep the order of the addresses; one that fails gives "IOException: " and the reason.
 */
public class HTTPClient extends AsyncTask<Void, Void, List<String>> {
    /**
     * Applied to the connect and to each read, so one silent address costs at least 3 s of the
     * sequential loop.
     */
    private static final int TIMEOUT_MS = 3000;

    private final List<String> ips;
    private final OnServerResponseListener listener;

    public HTTPClient(List<String> ips, OnServerResponseListener listener) {
        this.ips = ips;
        this.listener = listener;
    }

    @Override
    protected List<String> doInBackground(Void... params) {
        List<String> answers = new ArrayList<>();
        for (String ip : ips) {
            answers.add(ask(ip));
        }
        return answers;
    }

    private static String ask(String ip) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL("http", ip, HTTPServer.PORT, "/")
                    .openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Bytes that are not valid UTF-8 are decoded into replacement characters rather than
            // failing.
            return out.toString("UTF-8");
        } catch (IOException e) {
            // An HTTP error status makes getInputStream throw an IOException, so it also ends up
            // as an "IOException: " answer.
            return "IOException: " + e.getMessage();
        } finally {
            if (connection != null) {
                // Disconnecting in finally releases the connection on success and failure alike.
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(List<String> answers) {
        listener.onReceiveResponse(answers);
    }
}
