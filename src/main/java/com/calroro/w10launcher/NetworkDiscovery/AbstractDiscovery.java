package com.calroro.w10launcher.NetworkDiscovery;

import android.os.AsyncTask;

import com.calroro.w10launcher.activity.FileListFragment;

/**
 * A scan of the addresses start..end (numbers, first byte highest) of the network of this device's
 * address ip. Each host found goes to the fragment's addHost on the UI thread; the end of the scan
 * calls its stopDiscovering.
 */
public abstract class AbstractDiscovery extends AsyncTask<Void, HostBean, Void> {
    protected final FileListFragment fragment;
    protected long ip;
    protected long start;
    protected long end;

    protected AbstractDiscovery(FileListFragment fragment) {
        this.fragment = fragment;
    }

    public void setNetwork(long ip, long start, long end) {
        this.ip = ip;
        this.start = start;
        this.end = end;
    }

    @Override
    protected void onProgressUpdate(HostBean... hosts) {
        for (HostBean host : hosts) {
            fragment.addHost(host);
        }
    }

    @Override
    protected void onPostExecute(Void unused) {
        fragment.stopDiscovering();
    }

    /** The dotted form of an address number whose first byte is the highest. */
    public static String getIpFromLong(long ip) {
        return ((ip >> 24) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 8) & 0xFF) + "."
                + (ip & 0xFF);
    }
}
