package com.calroro.w10launcher.HTTP;

import java.util.List;

/** Receives, on the UI thread, HTTPClient's answers in the order of its addresses. */
public interface OnServerResponseListener {
    void onReceiveResponse(List<String> response);
}
