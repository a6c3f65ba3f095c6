package com.calroro.w10launcher.NetworkDiscovery;

/** A device found by a discovery: its address and its place in the fragment's list of hosts. */
public class HostBean {
    public String ipAddress;
    public int position;

    public HostBean(String ipAddress) {
        this.ipAddress = ipAddress;
    }
}
