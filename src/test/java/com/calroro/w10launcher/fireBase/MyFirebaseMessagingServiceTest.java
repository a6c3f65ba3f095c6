/*
 * Feeds MyFirebaseMessagingService intents shaped like FCM deliveries and checks what it posts and
 * what it stores in default SharedPreferences. receive builds the intent, adding notification keys
 * only when a title is given plus any data pairs, and passes it to handleIntent. One test follows
 * the posted notification's content intent into MainActivity, which uses and clears the stored
 * "pkg" value. The others cover a count message and the cases that post nothing.
 */
package com.calroro.w10launcher.fireBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import com.calroro.w10launcher.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Push messages as FCM hands them to the service, and their tap. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MyFirebaseMessagingServiceTest {
    private MyFirebaseMessagingService service;
    private NotificationManager notifications;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Context context = ApplicationProvider.getApplicationContext();
        // setupService creates the service, so handleIntent can be called directly without a real
        // FCM delivery.
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** An FCM message intent: a notification (title, body) when title is given, plus data pairs. */
    private void receive(String title, String... data) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        if (title != null) {
            // Marks the intent as carrying a notification payload alongside the title and body
            // keys.
            intent.putExtra("gcm.n.e", "1");
            intent.putExtra("gcm.n.title", title);
            intent.putExtra("gcm.n.body", "Body of " + title);
        }
        // data holds key, value pairs in order; an odd length reads past the end and throws.
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        service.handleIntent(intent);
    }

    @Test
    public void notificationWithDataIsPostedAndItsTapOpensThePackage() {
        receive("New theme", "pkg", "com.example.theme");

        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New theme", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body of New theme", n.extras.getString(Notification.EXTRA_TEXT));
        // The data's package is saved under "pkg" for MainActivity to read later.
        assertEquals("com.example.theme", prefs.getString("pkg", null));

        // The tap opens MainActivity, which offers to install the missing package, once.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        assertEquals("com.example.theme is not installed. Install it from the store?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // MainActivity clears "pkg" after offering the install, so the offer is made only once.
        assertNull(prefs.getString("pkg", null));

        ComponentName notes = new ComponentName("org.example.notes", "org.example.notes.Main");
        shadowOf(service.getPackageManager()).addActivityIfNotPresent(notes);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(service.getPackageManager()).addIntentFilterForActivity(notes, launcher);
        // A second message names a package that now has a launcher activity, and the same tap
        // intent is reused.
        receive("Notes", "pkg", "org.example.notes");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertEquals(notes, shadowOf(main).getNextStartedActivity().getComponent());
    }

    @Test
    public void countMessageStoresTheCountAndPostsNothing() {
        receive("Count", "count", "12");

        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // containsValue checks that "12" was stored without depending on its key.
        assertTrue(prefs.getAll().containsValue("12"));
        assertNull(prefs.getString("pkg", null));
    }

    @Test
    public void nothingIsPostedWhenPushIsOffOrTheMessageLacksNotificationOrData() {
        // Three cases: data with no notification, a notification with no data, and push switched
        // off through "isPushNotiEnabled".
        receive(null, "pkg", "com.example.dataonly");
        receive("No data");
        prefs.edit().putBoolean("isPushNotiEnabled", false).commit();
        receive("Switched off", "pkg", "com.example.off");

        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // None of the three may store a package.
        assertFalse(prefs.contains("pkg"));
    }
}
