package com.calroro.w10launcher.NetworkDiscovery;

import com.calroro.w10launcher.HTTP.HTTPServer;
import com.calroro.w10launcher.activity.FileListFragment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Finds the devices running the app: an address counts as a host when something accepts a
 * connection on HTTPServer's port there. Addresses are tried in parallel, at most MAX_HOSTS of
 * them, each for TIMEOUT_MS. A range with no address (a one-address network) tries the device's
 * own address; a device without an address tries nothing.
 */
public class DefaultDiscovery extends AbstractDiscovery {
    private static final int THREADS = 16;
    private static final int TIMEOUT_MS = 500;
    private static final int MAX_HOSTS = 1024;
    private static final int SCAN_LIMIT_S = 60;

    public DefaultDiscovery(FileListFragment fragment) {
        super(fragment);
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (ip == 0) {
            return null;
        }
        long first = start;
        long last = end;
        if (first > last) {
            first = ip;
            last = ip;
        }
        last = Math.min(last, first + MAX_HOSTS - 1);
        ExecutorService pool = Executors.newFixedThreadPool(THREADS);
        for (long address = first; address <= last && !isCancelled(); address++) {
            final String host = getIpFromLong(address);
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    if (!isCancelled() && answers(host)) {
                        publishProgress(new HostBean(host));
                    }
                }
            });
        }
        pool.shutdown();
        try {
            pool.awaitTermination(SCAN_LIMIT_S, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        pool.shutdownNow();
        return null;
    }

    private static boolean answers(String host) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, HTTPServer.PORT), TIMEOUT_MS);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
