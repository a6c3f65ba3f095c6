/*
 * Pairs a base URL with a list of FirebaseCommonParams entries through plain getters and setters.
 */
package com.calroro.w10launcher.model.firebase;

import java.util.ArrayList;

public class LockObj {
    /**
     * Starts empty, so getLock returns a list rather than null until setLock swaps the reference.
     */
    ArrayList<FirebaseCommonParams> lock = new ArrayList<>();
    private String baseUrl;

    public String getBaseUrl() {
        return baseUrl;
    }

    public ArrayList<FirebaseCommonParams> getLock() {
        return lock;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setLock(ArrayList<FirebaseCommonParams> lock) {
        this.lock = lock;
    }
}
