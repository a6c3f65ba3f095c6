/*
 * Pairs a base URL with a list of FirebaseCommonParams entries through plain getters and setters.
 */
package com.calroro.w10launcher.model.firebase;

import java.util.ArrayList;

public class Games {
    /**
     * Starts empty, so getGames returns a list rather than null until setGames swaps the
     * reference.
     */
    ArrayList<FirebaseCommonParams> games = new ArrayList<>();
    private String baseUrl;

    public String getBaseUrl() {
        return baseUrl;
    }

    public ArrayList<FirebaseCommonParams> getGames() {
        return games;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setGames(ArrayList<FirebaseCommonParams> games) {
        this.games = games;
    }
}
