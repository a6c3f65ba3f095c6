package com.calroro.w10launcher.model.firebase;

import java.util.ArrayList;

/**
 * The market's header slides with one baseUrl; the list starts empty, not null.
 */
public class HeaderObj {
    private String baseUrl;
    private ArrayList<FirebaseCommonParams> header = new ArrayList<>();

    public String getBaseUrl() {
        return baseUrl;
    }

    public ArrayList<FirebaseCommonParams> getHeader() {
        return header;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Stores the given list reference itself, so null or shared lists pass through.
     */
    public void setHeader(ArrayList<FirebaseCommonParams> header) {
        this.header = header;
    }
}
