/*
 * Pairs a base URL with a list of FirebaseCommonParams entries through plain getters and setters.
 */
package com.calroro.w10launcher.model.firebase;

import java.util.ArrayList;

public class ThemesObj {
    /**
     * Starts empty, so getTheme returns a list rather than null until setTheme swaps the
     * reference.
     */
    ArrayList<FirebaseCommonParams> theme = new ArrayList<>();
    private String baseUrl;

    public String getBaseUrl() {
        return baseUrl;
    }

    public ArrayList<FirebaseCommonParams> getTheme() {
        return theme;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setTheme(ArrayList<FirebaseCommonParams> theme) {
        this.theme = theme;
    }
}
