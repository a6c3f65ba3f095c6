/*
 * Lets Picasso load launcher app icons from URIs with the "app-icon" scheme instead of from the
 * network. getUri builds such a URI and canHandleRequest claims it. load finds the matching app in
 * the item list given to the constructor, looks up its activity through Util.getActivityInfo and
 * turns the icon into a bitmap with Util.drawableToBmp.
 */
package com.calroro.w10launcher.handler;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.calroro.w10launcher.interfaces.Item;
import com.calroro.w10launcher.model.AppDetail;
import com.calroro.w10launcher.util.Util;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;
import java.util.ArrayList;

public class AppIconRequestHandler extends RequestHandler {

    private static final String SCHEME_APP_ICON = "app-icon";
    private PackageManager mPackageManager;
    private Activity context;
    /**
     * Read on every load; entries whose isSection is true are skipped.
     */
    private ArrayList<Item> apps;

    public AppIconRequestHandler(Activity context, ArrayList<Item> apps) {
        this.context = context;
        this.mPackageManager = context.getPackageManager();
        this.apps = apps;
    }

    /**
     * The text passed here must be the label followed by the package name, because load compares
     * against app.label + app.pkg; label "Clock" and package "com.example.clock" give
     * "Clockcom.example.clock".
     */
    public static Uri getUri(String packageName) {
        return Uri.fromParts(SCHEME_APP_ICON, packageName, null);
    }

    @Override
    public boolean canHandleRequest(Request data) {
        return SCHEME_APP_ICON.equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        // Linear scan where the first match wins if two entries share label and package; only
        // items that are not sections are cast to AppDetail.
        String componentName = request.uri.getSchemeSpecificPart();
        int position = -1;
        for (int i = 0; i < apps.size(); i++) {
            if (!apps.get(i).isSection()) {
                AppDetail app = (AppDetail) apps.get(i);
                String name = app.label + app.pkg;
                if (name.equals(componentName)) {
                    position = i;
                    break;
                }
            }
        }

        // A name that matches no entry, as after the app was removed, is a failed load.
        if (position == -1) {
            return null;
        }
        // The activity is looked up by package and by the activity name in info; a null
        // ActivityInfo or a null bitmap ends in a null return.
        ActivityInfo activityInfo = Util.getActivityInfo(context, ((AppDetail) apps.get(position)).pkg, ((AppDetail) apps.get(position)).info.name);
        Bitmap bitmap = null;
        if (activityInfo != null) {
            Drawable drawable = activityInfo.loadIcon(mPackageManager);
            bitmap = Util.drawableToBmp(context, drawable, 35);
        }
        if (bitmap != null) {
            // Reported as coming from disk, since no network is used.
            return new Result(bitmap, Picasso.LoadedFrom.DISK);
        }
        return null;
    }

}
