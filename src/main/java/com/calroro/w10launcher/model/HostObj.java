package com.calroro.w10launcher.model;

import com.calroro.w10launcher.NetworkDiscovery.HostBean;

/** A device of the Network view: the host found and the user name it answered with. */
public class HostObj {
    public HostBean host;
    public String hostName;

    public HostObj(HostBean host, String hostName) {
        this.host = host;
        this.hostName = hostName;
    }
}
