/*
 * Does the same icon lookup for Picasso as the launcher-item handler, but over a plain list of
 * AppDetail, so there are no section entries to skip. An "app-icon" URI from getUri is claimed by
 * canHandleRequest. load then matches the URI's scheme-specific part to label plus package, loads
 * that activity's icon and returns it as a bitmap.
 */
package com.calroro.w10launcher.handler;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.calroro.w10launcher.model.AppDetail;
import com.calroro.w10launcher.util.Util;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;
import java.util.List;

public class ChangeAppIconRequestHandler extends RequestHandler {

    private static final String SCHEME_APP_ICON = "app-icon";
    private PackageManager mPackageManager;
    private Activity context;
    private List<AppDetail> apps;

    public ChangeAppIconRequestHandler(Activity context, List<AppDetail> apps) {
        this.context = context;
        this.mPackageManager = context.getPackageManager();
        this.apps = apps;
    }

    /**
     * Pass the label followed by the package name, since load matches on that concatenation;
     * "Clock" and "com.example.clock" give "Clockcom.example.clock".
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
        // Every entry is compared in order, and the first one with the same label plus package
        // wins.
        String componentName = request.uri.getSchemeSpecificPart();
        int position = -1;
        for (int i = 0; i < apps.size(); i++) {
            AppDetail app = apps.get(i);
            String name = app.label + app.pkg;
            if (name.equals(componentName)) {
                position = i;
                break;
            }
        }

        // A name that matches no entry, as after the app was removed, is a failed load.
        if (position == -1) {
            return null;
        }
        // The activity is found by package and activity name; if no ActivityInfo or no bitmap
        // results, null is returned.
        ActivityInfo activityInfo = Util.getActivityInfo(context, apps.get(position).pkg, apps.get(position).info.name);
        Bitmap bitmap = null;
        if (activityInfo != null) {
            Drawable drawable = activityInfo.loadIcon(mPackageManager);
            bitmap = Util.drawableToBmp(context, drawable, 35);
        }
        if (bitmap != null) {
            // Reported as coming from disk, since the icon is read locally.
            return new Result(bitmap, Picasso.LoadedFrom.DISK);
        }
        return null;
    }
}
