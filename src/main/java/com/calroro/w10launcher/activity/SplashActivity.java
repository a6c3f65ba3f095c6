/*
 * Shows a splash screen, makes sure both storage permissions are granted, then opens MainActivity,
 * passing on the caller's package name when one of the listed theme or launcher apps started it.
 * onCreate waits waitTime and then calls startup only when the launch intent has no "pkgeName"
 * extra; onNewIntent stores the new intent and calls startup at once. startup saves any "screen"
 * extra and then either requests the permissions or calls launchMainActivity. Permission results
 * come back through EasyPermissions into onPermissionsGranted and onPermissionsDenied, and a
 * return from the app settings screen comes through onActivityResult. launchMainActivity finishes
 * this activity after splashTime and starts MainActivity.
 */
package com.calroro.w10launcher.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.calroro.w10launcher.R;
import com.calroro.w10launcher.util.Prefs;
import com.calroro.w10launcher.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class SplashActivity extends Activity implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {


    private static final String TAG = "SplashActivity999";

    /**
     * Requested together and checked together through Util.hasPermissions; MainActivity is opened
     * only when all of them are granted.
     */
    public static String[] STORAGE_PERMISSION = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * EasyPermissions hands this code back to the callbacks below, which do not check it.
     */
    private static final int STORAGE_PERMISSION_REQUEST = 0x0a;


    /**
     * The onCreate path sets this to 0 just before calling startup, so the 1500 ms delay applies
     * only while that path has not run, for example when onNewIntent follows a launch that carried
     * "pkgeName".
     */
    protected int splashTime = 1500; // time to display the splash screen in ms
    /**
     * Delay before onCreate's startup check; on Android M and later onCreate overwrites it with
     * 3500 or 2500.
     */
    protected int waitTime = 2500;
    /**
     * The intent being handled; set in onCreate, replaced in onNewIntent, and read by startup and
     * by the delayed launch code.
     */
    Intent intent = null;

    private void launchMainActivity() {


        View logo = findViewById(R.id.iv_app_icon);
        logo.postDelayed(new Runnable() {
            public void run() {

                finish(); // close this activity
                String oldPkgName = null;
                // Up to Lollipop the name comes from the "pkgeName" extra of the stored intent;
                // later versions take the referrer's host instead, and only that branch saves it
                // with Util.setPkgName.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    oldPkgName = intent.getStringExtra("pkgeName");

                } else {
                    // check if activity was launched from Computer Theme App
                    if (getReferrer() != null) {
                        // The host is accepted if it contains "computer.theme" or
                        // "launcher.theme", or if it equals one of three exact package names; any
                        // other referrer leaves oldPkgName null.
                        if (getReferrer() != null && (getReferrer().getHost().contains("computer.theme")
                                || getReferrer().getHost().contains("launcher.theme")
                                || getReferrer().getHost().equals("com.go.samsung.s7.edge.launcher")
                                || getReferrer().getHost().equals("com.go.galaxy.s7.launcher")
                                || getReferrer().getHost().equals("com.launcher.for.galaxy.s8.edge"))) {
                            oldPkgName = getReferrer().getHost();
                        }
                    }
                    if (oldPkgName != null) {
                        Util.setPkgName(SplashActivity.this, oldPkgName);
                    }

                }


                // start Main Activity
                // check if activity was launched from Computer Theme App
                if (oldPkgName != null) {
                    // These flags bring an existing MainActivity to the top instead of stacking a
                    // new one, and "pkgeName" marks the launch as coming from a theme app.
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);

                    // adding pkg name to intent so to separate between case where activity was opened from Computer Theme
                    intent.putExtra("pkgeName", oldPkgName);

                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Stores the current time as "yyyy-MM-dd HH:mm:ss" text under
                    // "onNewIntentCallTime" and sets "isNewIntentCall" to true in the default
                    // SharedPreferences before MainActivity starts.
                    SimpleDateFormat dateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    Calendar cal = Calendar.getInstance();
                    String currentDateTime = dateFormat.format(cal.getTime());

                    SharedPreferences.Editor editPrefs = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).edit();
                    editPrefs.putString("onNewIntentCallTime", currentDateTime);
                    editPrefs.putBoolean("isNewIntentCall", true);
                    editPrefs.apply();
                    // start MainActivity
                    startActivity(intent);
                    Log.i(TAG, "newIntent launch");
                } else {
                    // start MainActivity
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    Log.i(TAG, "simple launch");
                }
            }
        }, splashTime);

    }

    private void startup() {
        // The "screen" extra is saved through Prefs before the permission check, so it is stored
        // even if the permissions are later refused.
        if (intent.hasExtra("screen")) {
            String screen = intent.getStringExtra("screen");
            if (screen != null)
                Prefs.setScreen(this, screen);

        }
        // Without the permissions, the system's answer arrives in onRequestPermissionsResult and
        // not here.
        if (!Util.hasPermissions(this, STORAGE_PERMISSION)) {

            ActivityCompat.requestPermissions(
                    this,
                    STORAGE_PERMISSION,
                    STORAGE_PERMISSION_REQUEST);
        } else {
            launchMainActivity();
            Log.i(TAG, "launchMainActivity()");
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs when the user comes back from the settings screen opened by AppSettingsDialog; the
        // permissions are checked again, and if any is still missing the toast is shown and the
        // splash closes.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            if (Util.hasPermissions(this, STORAGE_PERMISSION)) {
                launchMainActivity();
            } else {
                Toast.makeText(this, "Required permission is not granted.!", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        setContentView(R.layout.splash_screen);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context context = getApplicationContext();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

            // The flag is treated as true when it is absent; nothing in this class sets it to
            // false.
            if (pref.getBoolean("isAppLoadingFirstTime", true)) {
                waitTime = 3500;

            } else {
                waitTime = 2500;
            }

        }
        Log.i(TAG, "wait Time= " + waitTime);

        intent = getIntent();
        Log.i(TAG, "pkgeName()" + intent.hasExtra("pkgeName") + " value: " + intent.getStringExtra("pkgeName"));

        View logo = findViewById(R.id.iv_app_icon);


        // With "pkgeName" present this callback does nothing, so startup then runs only through
        // onNewIntent. Example: a later launch on M or newer without the extra waits 2500 ms, sets
        // splashTime to 0, and MainActivity opens right after the permission check.
        logo.postDelayed(new Runnable() {
                             public void run() {

                                 if (!intent.hasExtra("pkgeName")) {
                                     splashTime = 0;
                                     Log.i(TAG, "onCreate Startup");
                                     startup();
                                 }
                             }
                         }
                , waitTime);


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "onNewIntent");
        // Replacing the field matters because startup and the delayed launch code read their
        // extras from it rather than from getIntent().
        this.intent = intent;
        startup();
        Log.i(TAG, "onNewIntent Startup");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions splits the results and calls onPermissionsGranted and/or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
        // The granted list can hold only some of the permissions, so the full set is checked again
        // before launching.
        if (Util.hasPermissions(this, STORAGE_PERMISSION)) {
            launchMainActivity();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());

        // When a permission was refused for good, the settings dialog is shown and its result
        // returns to onActivityResult; otherwise the splash closes with a toast.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        } else {
            Toast.makeText(this, "Required permission is not granted.!", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }

}
