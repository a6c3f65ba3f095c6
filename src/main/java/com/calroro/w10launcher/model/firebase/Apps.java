/*
 * Pairs a base URL with a list of FirebaseCommonParams entries through plain getters and setters.
 */
package com.calroro.w10launcher.model.firebase;

import java.util.ArrayList;

public class Apps {

    /**
     * Starts empty, not null; setApps stores the given list reference itself.
     */
    ArrayList<FirebaseCommonParams> apps = new ArrayList<>();
    private String baseUrl;

    public ArrayList<FirebaseCommonParams> getApps() {
        return apps;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setApps(ArrayList<FirebaseCommonParams> apps) {
        this.apps = apps;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
