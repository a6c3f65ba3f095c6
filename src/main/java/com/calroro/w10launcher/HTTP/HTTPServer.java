package com.calroro.w10launcher.HTTP;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * Tells other devices running the app who this device is and what it shares: any request on PORT
 * is answered with "name,paths", the name being this device's user name ("username" in the
 * default preferences) and paths the shared files joined by commas. Only one server holds the
 * port: a new one takes it over from the one serving before.
 */
public class HTTPServer {
    private static final String TAG = "HTTPServer";
    public static final int PORT = 12346;
    private static HTTPServer serving;

    private final Context context;
    private final NanoHTTPD server;
    private volatile String paths;

    public HTTPServer(Context context, String paths) {
        this.context = context.getApplicationContext();
        this.paths = paths;
        server = new NanoHTTPD(PORT) {
            @Override
            public Response serve(IHTTPSession session) {
                return newFixedLengthResponse(getAnswer());
            }
        };
        start();
    }

    String getAnswer() {
        String name = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("username", "");
        return name + "," + paths;
    }

    private void start() {
        synchronized (HTTPServer.class) {
            if (serving != null && serving != this) {
                serving.onDestroy();
            }
            try {
                server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
                serving = this;
            } catch (IOException e) {
                Log.e(TAG, "could not serve on port " + PORT, e);
            }
        }
    }

    /** Replaces the shared paths; a server stopped meanwhile serves again. */
    public void setPaths(String paths) {
        this.paths = paths;
        if (!server.isAlive()) {
            start();
        }
    }

    public void onDestroy() {
        synchronized (HTTPServer.class) {
            server.stop();
            if (serving == this) {
                serving = null;
            }
        }
    }
}
