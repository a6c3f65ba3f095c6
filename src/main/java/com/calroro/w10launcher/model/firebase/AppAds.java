package com.calroro.w10launcher.model.firebase;

/**
 * Type of MarketObj's "appAds" section. The app reads none of its fields, so Gson skips the
 * section's contents.
 */
public class AppAds {
}
