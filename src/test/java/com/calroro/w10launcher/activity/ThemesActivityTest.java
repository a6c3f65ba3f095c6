/*
 * Tests ThemesActivity, the themes market, against a JSON config written to a temporary folder and
 * named through FirebaseRemoteConfig's URL system property. Before each test, writeDocument builds
 * a header of two slides and four tab sections of two items each. Each test starts the activity,
 * waits in awaitFetches until loading dialogs close, and reads each tab's list through the pager
 * adapter's fragment. The tests cover syncing tabs with the bottom bar, the image slider,
 * launching an installed package or offering a store install, opening given tabs from
 * MainActivity's desktop menu, and the empty offline case.
 */
package com.calroro.w10launcher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.calroro.w10launcher.R;
import com.calroro.w10launcher.adapters.ThemesPagerAdapter;
import com.calroro.w10launcher.model.firebase.FirebaseCommonParams;
import com.calroro.w10launcher.model.firebase.HeaderObj;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The market screen filled from a config document on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ThemesActivityTest {
    /**
     * Each pair is the document key of a section and the key of its item list, in tab order; index
     * i matches TAB_ITEMS[i] and pager position i.
     */
    private static final String[][] SECTIONS = {{"themesObj", "theme"}, {"lockObj", "lock"}, {"apps", "apps"}, {"games", "games"}};
    /**
     * Bottom bar item ids for tabs 0 to 3, in the same order as SECTIONS.
     */
    private static final int[] TAB_ITEMS = {R.id.theme_menu, R.id.lock_screen_menu, R.id.app_menu, R.id.games_menu};

    /**
     * Holds the config file and serves as every section's baseUrl; the rule deletes it after each
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = ApplicationProvider.getApplicationContext();

    /** A section of two items named "<prefix> 1" and "<prefix> 2" with packages com.example.<prefix>1/2. */
    private JSONObject section(String listKey, String prefix) throws Exception {
        JSONArray items = new JSONArray();
        for (int i = 1; i <= 2; i++) {
            // For example, i = 1 with prefix "tab0" gives name "tab0 1", image "1.png" and package
            // "com.example.tab01"; the tests rely on these tab01 and tab02 packages.
            items.put(new JSONObject().put("name", prefix + " " + i).put("image", i + ".png").put("pkg", "com.example." + prefix + i));
        }
        // baseUrl is the temporary folder as a file URI.
        return new JSONObject().put("baseUrl", tmp.getRoot().toURI().toString()).put(listKey, items);
    }

    @Before
    public void writeDocument() throws Exception {
        // The header uses list key "header" with prefix "slide", giving packages
        // com.example.slide1 and com.example.slide2.
        JSONObject market = new JSONObject().put("headerObj", section("header", "slide"));
        for (int i = 0; i < 4; i++) {
            market.put(SECTIONS[i][0], section(SECTIONS[i][1], "tab" + i));
        }
        File doc = tmp.newFile("config.json");
        // The market object is stored as a JSON string under "appMarket", not as a nested object.
        Files.write(doc.toPath(), new JSONObject().put("appMarket", market.toString()).toString().getBytes(StandardCharsets.UTF_8));
        // Points FirebaseRemoteConfig at the file through this system property; clearSetting
        // removes it so the next test starts without it.
        System.setProperty(FirebaseRemoteConfig.URL_PROPERTY, doc.getPath());
    }

    @After
    public void clearSetting() {
        System.clearProperty(FirebaseRemoteConfig.URL_PROPERTY);
    }

    /** Runs the main looper until every loading dialog has closed (the fetches ended). */
    private static void awaitFetches() throws InterruptedException {
        // Up to 300 rounds, each 20 ms of virtual idle plus 10 ms of real sleep; the real sleep
        // gives work on other threads time to finish, and the loop stops early once no shown
        // dialog is still showing.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            boolean loading = false;
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Any dialog still showing counts as loading.
                loading |= d.isShowing();
            }
            if (!loading) {
                break;
            }
            Thread.sleep(10);
        }
        // A final 200 ms idle lets UI updates posted after the dialogs closed, such as list
        // binding, run before assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static RecyclerView list(ViewPager pager, int tab) {
        // getView returns null until the tab's fragment has created its view, so the tab must have
        // been shown first.
        return ((ThemesPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.recycler);
    }

    private static List<String> names(ViewPager pager, int tab) {
        RecyclerView list = list(pager, tab);
        List<String> names = new ArrayList<>();
        // Reads only the rows the RecyclerView has laid out as children, not the adapter's full
        // data.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.launcher_name)).getText().toString());
        }
        return names;
    }

    /**
     * Registers pkg.Main as a MAIN/LAUNCHER activity so a launch intent for the package can
     * resolve.
     */
    private void installLaunchable(String pkg) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @Test
    public void tabsListTheirItemsFollowTheBottomBarAndStartOrOfferToInstall() throws Exception {
        // Only com.example.tab01 is installed, so tab 0's first item launches and its second is
        // offered for install.
        installLaunchable("com.example.tab01");
        ThemesActivity activity = Robolectric.buildActivity(ThemesActivity.class).setup().get();
        awaitFetches();
        ViewPager pager = activity.findViewById(R.id.pager);
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        ViewGroup menuView = (ViewGroup) navigation.getChildAt(0);

        // Clicks bottom bar items from last to first; each click must move the pager, select the
        // matching item and show that tab's two items.
        for (int tab = 3; tab >= 0; tab--) {
            menuView.getChildAt(tab).performClick();
            awaitFetches();
            assertEquals(tab, pager.getCurrentItem());
            assertEquals(TAB_ITEMS[tab], navigation.getSelectedItemId());
            assertEquals(Arrays.asList("tab" + tab + " 1", "tab" + tab + " 2"), names(pager, tab));
        }
        // The reverse direction: moving the pager must select the matching bottom bar item.
        pager.setCurrentItem(2);
        assertEquals(R.id.app_menu, navigation.getSelectedItemId());

        // Both slides are built; tapping each offers its (not installed) package.
        ViewPager slides = (ViewPager) ((ViewGroup) activity.findViewById(R.id.imageSlider)).getChildAt(0);
        // The slider's first child is a ViewPager that holds both slide pages as children.
        assertEquals(2, slides.getChildCount());
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            slides.getChildAt(i).findViewById(R.id.iv_auto_image_slider).performClick();
            // The greedy pattern keeps only the last "slide" plus digit in the message, e.g. from
            // com.example.slide1; sorting below makes the check independent of page order.
            offered.add(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().replaceAll(".*(slide\\d).*", "$1"));
        }
        offered.sort(null);
        assertEquals(Arrays.asList("slide1", "slide2"), offered);
        // A document without slides empties the slider, and a later one fills it again.
        activity.setSlidingView(null);
        assertEquals(0, slides.getAdapter().getCount());
        HeaderObj header = new HeaderObj();
        header.setBaseUrl(tmp.getRoot().toURI().toString());
        // One header entry built from "slide3" must give the adapter a count of 1.
        header.getHeader().add(new FirebaseCommonParams("slide3"));
        activity.setSlidingView(header);
        assertEquals(1, slides.getAdapter().getCount());

        // Returns to tab 0 and waits so its list rows exist for the clicks below.
        pager.setCurrentItem(0);
        awaitFetches();

        list(pager, 0).getChildAt(0).performClick();
        // The installed item starts its launcher component directly.
        assertEquals(new ComponentName("com.example.tab01", "com.example.tab01.Main"), shadowOf(activity).getNextStartedActivity().getComponent());

        list(pager, 0).getChildAt(1).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("com.example.tab02"));
        // Confirming the dialog must start a market: link with the package as id.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.example.tab02", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Depth-first search for the first TextView whose text matches exactly; contentEquals compares
     * against any CharSequence, and the result is null when nothing matches.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Long-presses empty desktop and taps the menu row showing that text. */
    private static void desktopMenuRow(MainActivity main, String row) {
        // Sends a touch-down two pixels in from the desktop's bottom-right corner before the long
        // click, which is the point the helper treats as empty desktop.
        long now = SystemClock.uptimeMillis();
        main.desktopView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                main.desktopView.getWidth() - 2, main.desktopView.getHeight() - 2, 0));
        main.desktopView.performLongClick();
        View v = withText(main.desktopView, row);
        // Climbs from the matched label to the nearest ancestor with a click listener, since the
        // row handles the tap; with none, the loop reaches a null parent and fails.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The desktop menu's Lock screen and More apps rows open the market at tabs 1 and 2. */
    @Test
    public void desktopMenuLockScreenAndMoreAppsOpenTheirTabs() throws Exception {
        // Runs AsyncTask work inline on the calling thread, so MainActivity's background tasks
        // finish during setup and idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        desktopMenuRow(main, app.getString(R.string.lock_screen));
        // Builds the market from the exact intent MainActivity started, so the initial tab comes
        // from that intent.
        ThemesActivity lock = Robolectric.buildActivity(ThemesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(1, ((ViewPager) lock.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(R.id.lock_screen_menu, ((BottomNavigationView) lock.findViewById(R.id.navigation)).getSelectedItemId());

        desktopMenuRow(main, app.getString(R.string.more_apps));
        ShadowActivity.IntentForResult moreApps = shadowOf(main).getNextStartedActivityForResult();
        // More apps is started for a result with request code 13, unlike Lock screen.
        assertEquals(13, moreApps.requestCode);
        ThemesActivity apps = Robolectric.buildActivity(ThemesActivity.class, moreApps.intent).setup().get();
        assertEquals(2, ((ViewPager) apps.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(R.id.app_menu, ((BottomNavigationView) apps.findViewById(R.id.navigation)).getSelectedItemId());
        awaitFetches();
        assertEquals(Arrays.asList("tab2 1", "tab2 2"), names(apps.findViewById(R.id.pager), 2));
    }

    @Test
    public void withoutDocumentTheMarketOpensEmptyAndOfflineSaysSo() throws Exception {
        // Removes the document set in writeDocument, and the next line leaves no active network.
        System.clearProperty(FirebaseRemoteConfig.URL_PROPERTY);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ThemesActivity activity = Robolectric.buildActivity(ThemesActivity.class).setup().get();
        awaitFetches();

        assertEquals("Internet is unavailable", ShadowToast.getTextOfLatestToast());
        ViewPager pager = activity.findViewById(R.id.pager);
        // With no document, tabs 0 and 1 still get adapters, but they are empty.
        assertEquals(0, list(pager, 0).getAdapter().getItemCount());
        assertEquals(0, list(pager, 1).getAdapter().getItemCount());
        ViewPager slides = (ViewPager) ((ViewGroup) activity.findViewById(R.id.imageSlider)).getChildAt(0);
        assertEquals(0, slides.getAdapter().getCount());
    }

    @Test
    public void installOpensTheWebStorePageWhenNoAppHandlesMarketLinks() throws Exception {
        // With checkActivities on, an intent no activity resolves cannot start; only an https
        // browser is registered, so the market: link cannot resolve.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        ThemesActivity activity = Robolectric.buildActivity(ThemesActivity.class).setup().get();
        awaitFetches();

        list(activity.findViewById(R.id.pager), 0).getChildAt(1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The test expects the web store page in that case.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.tab02",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
