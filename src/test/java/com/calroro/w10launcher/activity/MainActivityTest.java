/*
 * Robolectric tests that start MainActivity and drive it the way a finger would, then check
 * desktop database rows, started intents, dialogs, toasts and window panes. The helpers find a
 * desktop icon by label in ViewItemDB and touch its stored cell position, long-press the desktop,
 * or click the nearest clickable ancestor of a text. Before each test, AsyncTask work is set to
 * run inline, so jobs such as key generation finish before the next assertion. The default
 * SharedPreferences hold the device name and SD card grant that the tests read back.
 */
package com.calroro.w10launcher.activity;

import static desktop.Desk.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import com.calroro.w10launcher.R;
import com.calroro.w10launcher.model.Attributes;
import com.calroro.w10launcher.util.Constants;
import com.calroro.w10launcher.util.Prefs;
import com.calroro.w10launcher.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import desktop.DB.ViewItemDB;
import desktop.Entity.ViewItem;
import desktop.Util.Utils;

/** The desktop activity from its start, as a user drives it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MainActivityTest {
    /**
     * Package of the fake app that installApp registers with a launcher activity and that appIcon
     * points a shortcut at.
     */
    private static final String APP = "com.example.mail";
    /**
     * The same default store the activity writes the device name and SD card grant to, as the
     * assertions below read them back from it.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext());

    @Before
    public void runTasksInline() {
        // Without this, paused AsyncTasks would wait in their executor and key files or folder
        // listings would not exist when the test checks them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void idle() {
        // Runs only the main-looper tasks due now; delayed posts stay queued until a test advances
        // the clock with idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** In touch mode, as a finger puts the device. */
    private static MainActivity start() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // setup() takes the activity through create, start, resume and visible; the idle after it
        // drains posts such as the first-start dialogs.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static ViewItemDB desktopItem(String label) {
        // Takes the first matching desktop row and throws if none exists, so the icon must already
        // be placed.
        return ViewItemDB.getItemByLabel(label, "Desktop").get(0);
    }

    private static void touch(MainActivity a, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // One event whose down time equals its event time, sent through desktopView so that view's
        // own hit test picks the icon.
        a.desktopView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Taps the desktop cell of that label. */
    private static void tap(MainActivity a, String label) {
        ViewItemDB item = desktopItem(label);
        // The point sits 10 px inside the cell's top-left corner, so it lands on the icon rather
        // than its edge: a cell at xP 100, yP 40 is touched at 110, 50.
        touch(a, MotionEvent.ACTION_DOWN, item.xP + 10, item.yP + 10);
        touch(a, MotionEvent.ACTION_UP, item.xP + 10, item.yP + 10);
        idle();
    }

    /** Long-presses the desktop at the cell of that label, or on empty desktop with null. */
    private static void longPress(MainActivity a, String label) {
        // With null, the point is two pixels in from the bottom-right corner of the desktop, e.g.
        // a width of 480 gives x 478.
        int x = label == null ? a.desktopView.getWidth() - 2 : desktopItem(label).xP + 10;
        int y = label == null ? a.desktopView.getHeight() - 2 : desktopItem(label).yP + 10;
        touch(a, MotionEvent.ACTION_DOWN, x, y);
        // The ACTION_DOWN before it lets the view record where the press is; performLongClick then
        // fires the long-click handling at once, without a timeout or an ACTION_UP.
        a.desktopView.performLongClick();
        idle();
    }

    /** Clicks the menu row (or any view) showing that text. */
    private static void clickText(View root, String text) {
        View v = find(root, text);
        // The matched view is often a label inside a clickable row, so the loop climbs parents
        // until one has a click listener.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    private void installApp() {
        // Registering both the component and a MAIN/LAUNCHER filter makes the package manager
        // resolve the package as a launchable app.
        ComponentName main = new ComponentName(APP, APP + ".Main");
        shadowOf(ApplicationProvider.getApplicationContext().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(ApplicationProvider.getApplicationContext().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private static ViewItem appIcon() {
        ViewItem item = new ViewItem("Mail", "AppIcon", null, APP);
        // infoName carries the activity class, which is the component a tap is expected to start.
        item.infoName = APP + ".Main";
        return item;
    }

    @Test
    public void firstStartAddsSystemIconsAndNamesTheDeviceOnceAndKeysAreMade() throws Exception {
        MainActivity activity = start();
        for (int label : new int[]{R.string.this_pc, R.string.user, R.string.recycle_bin}) {
            // The first start adds exactly one of each system icon, and no Network icon.
            assertEquals(1, ViewItemDB.getItemByLabel(activity.getString(label), "Desktop").size());
        }
        assertEquals(0, ViewItemDB.getItemByLabel("Network", "Desktop").size());
        // The key progress dialog opened after it, so the name dialog is the first one shown.
        AlertDialog info = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("Device Info", shadowOf(info).getTitle().toString());
        // Generated device name, which the info dialog must show.
        String name = prefs.getString("username", null);
        assertTrue(shadowOf(info).getMessage().toString().contains(name));

        // A key pair java.security loads, with the public key's fingerprint.
        assertFalse(activity.keysProgressDialog.isShowing());
        // Decoding the public file as X.509 and the private file as PKCS#8 shows both were written
        // in those encodings.
        byte[] pub = Files.readAllBytes(new File(activity.getFilesDir(), MainActivity.PUBLIC_KEY_FILE).toPath());
        byte[] priv = Files.readAllBytes(new File(activity.getFilesDir(), MainActivity.PRIVATE_KEY_FILE).toPath());
        KeyFactory rsa = KeyFactory.getInstance("RSA");
        PublicKey publicKey = rsa.generatePublic(new X509EncodedKeySpec(pub));
        PrivateKey privateKey = rsa.generatePrivate(new PKCS8EncodedKeySpec(priv));
        // Signing with the private key and verifying with the public key shows the two files are
        // one matching pair.
        Signature sign = Signature.getInstance("SHA256withRSA");
        sign.initSign(privateKey);
        sign.update(pub);
        byte[] signature = sign.sign();
        sign.initVerify(publicKey);
        sign.update(pub);
        assertTrue(sign.verify(signature));
        byte[] sha = MessageDigest.getInstance("SHA-256").digest(pub);
        // The fingerprint begins with the first two SHA-256 bytes in lowercase hex joined by a
        // colon, five characters: bytes 0x0a and 0xff give "0a:ff".
        assertEquals(String.format("%02x:%02x", sha[0], sha[1]), activity.pubKeyFingerprintSha256.substring(0, 5));

        // Clears recorded dialogs so the null check below sees only what the second start shows.
        ShadowAlertDialog.reset();
        // The second start sees the stored preferences and key files, so it adds no duplicate
        // icon, shows no name dialog and reuses the same keys.
        MainActivity second = start();
        assertEquals(1, ViewItemDB.getItemByLabel(activity.getString(R.string.this_pc), "Desktop").size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(name, prefs.getString("username", null));
        assertEquals(activity.pubKeyFingerprintSha256, second.pubKeyFingerprintSha256);
    }

    @Test
    public void aFailedKeyWriteKeepsNoKeyAndSaysSoAndTheNextStartMakesThem() {
        // A directory at the private key path makes writing that file fail on the first start.
        new File(ApplicationProvider.getApplicationContext().getFilesDir(), MainActivity.PRIVATE_KEY_FILE).mkdirs();
        assertNull(start().pubKeyFingerprintSha256);
        assertTrue(ShadowToast.showedToast("Something went wrong"));
        // The next start must still produce a fingerprint, even with that directory created
        // beforehand.
        assertNotNull(start().pubKeyFingerprintSha256);
    }

    @Test
    public void rotatingPlacesTheIconsForLandscapeToo() {
        // The controller is kept so the same activity can receive a configuration change.
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // xL of -1 means the icon has no landscape position yet.
        assertEquals(-1, desktopItem("This PC").xL);
        org.robolectric.RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // Advancing 100 ms lets delayed layout work after the change run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertTrue(desktopItem("This PC").xL >= 0);
    }

    @Test
    public void storedScreenOpensItsMarketTabOnce() {
        // LOCK_MARKET stored as the pending screen should send the first start to ThemesActivity
        // at tab 1, then clear it.
        Prefs.setScreen(ApplicationProvider.getApplicationContext(), Constants.LOCK_MARKET);
        MainActivity activity = start();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemesActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("tab_pos", -1));
        assertNull(Prefs.getScreen(activity));
    }

    @Test
    public void tappingIconsOpensWindowsAndStartsApps() throws Exception {
        installApp();
        MainActivity activity = start();
        // A folder shortcut named as a window the explorer knows still opens its folder.
        File docs = new File(Environment.getExternalStorageDirectory(), "File Explorer");
        assertTrue(docs.mkdirs() && new File(docs, "notes.txt").createNewFile());
        activity.addShortcut(appIcon());
        activity.addShortcut(new ViewItem("File Explorer", "FileFolderIcon", "dir_icon", docs.getPath()));
        activity.addShortcut(new ViewItem("Network", "SystemIcon", "network_icon", Constants.NETWORK_PKG));
        // Redraws the grid so the shortcuts just added to the database are laid out and can be hit
        // by taps.
        activity.desktopView.refreshAppGrid();

        tap(activity, "Mail");
        // A tap on an app icon starts the component of the installed launcher activity.
        assertEquals(new ComponentName(APP, APP + ".Main"), shadowOf(activity).getNextStartedActivity().getComponent());

        // (The clock stays still here, so the Network window's delayed LAN search never starts.)
        for (String w : new String[]{"This PC", "User", "Recycle Bin", "Network"}) {
            // Each system window opens in pane one with its name and hides the grid; closing it
            // with the cross button brings the grid back, so the next tap again uses pane one.
            tap(activity, w);
            Fragment window = activity.getFragmentManager().findFragmentByTag(Constants.FRAGMENT_ONE);
            assertEquals(w, window.getArguments().getString("name"));
            assertEquals(View.GONE, activity.grid_layout.getVisibility());
            window.getView().findViewById(R.id.cross_btn).performClick();
            assertEquals(View.VISIBLE, activity.grid_layout.getVisibility());
        }
        tap(activity, "File Explorer");
        FileListFragment folder = (FileListFragment) activity.getFragmentManager().findFragmentByTag(Constants.FRAGMENT_ONE);
        // The folder shortcut opens at its own path, whose only file is notes.txt, hence index 0.
        assertEquals(docs, folder.currentDir);
        assertEquals("notes.txt", folder.adapter.files.get(0).getName());
    }

    @Test
    public void adAppOpensItsLinkWhenNotInstalledAndAMissingAppSaysSo() {
        MainActivity activity = start();
        // The package is not installed, so the click starts an intent whose data is the given
        // link.
        activity.onItemClickListener(new Attributes("Game", true, "com.example.game", "https://example.com/game", "10"), "10");
        assertEquals("https://example.com/game", shadowOf(activity).getNextStartedActivity().getDataString());
        // This package is not installed either and carries no link, so only a toast answers.
        activity.onItemClickListener(new Attributes("Gone", true, R.drawable.transparent, "com.example.gone", false), "");
        assertEquals(activity.getString(R.string.main_app_not_installed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void desktopMenuRemoveAdsAnswersUnpaidAndDeviceNameRefusesEmpty() {
        MainActivity activity = start();
        // A long press on empty desktop opens the desktop menu, from which the row is clicked by
        // its text.
        longPress(activity, null);
        clickText(activity.desktopView, activity.getString(R.string.remove_ads));
        // While unpaid, this menu row opens an information dialog.
        assertEquals("Remove Ads Info", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        longPress(activity, null);
        clickText(activity.desktopView, activity.getString(R.string.device_name));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = dialog.findViewById(R.id.et_userName);
        name.setText("");
        // An empty name keeps the dialog open and sets an error on the field instead of saving.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertNotNull(name.getError());
        name.setText("Office PC");
        // A non-empty name closes the dialog and stores the name under "username".
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Office PC", prefs.getString("username", null));
    }

    @Test
    public void uninstallRemovesTheIconOnceThePackageIsGoneAndAppInfoOpens() {
        installApp();
        MainActivity activity = start();
        activity.addShortcut(appIcon());
        activity.desktopView.refreshAppGrid();

        longPress(activity, "Mail");
        // The ll_main row of the icon's context menu opens the app details settings for the
        // package.
        activity.desktopView.contexMenu.getMenu().findViewById(R.id.ll_main).performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:" + APP, info.getDataString());

        // Cancelled: the app stays, and so does its icon.
        longPress(activity, "Mail");
        clickText(activity.desktopView, activity.getString(R.string.uninstall));
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // A cancelled uninstall with the package still installed leaves the icon in place.
        shadowOf(activity).receiveResult(uninstall, Activity.RESULT_CANCELED, null);
        assertEquals(1, ViewItemDB.getItemByLabel("Mail", "Desktop").size());

        longPress(activity, "Mail");
        clickText(activity.desktopView, activity.getString(R.string.uninstall));
        // Removing the package before the OK result stands for a finished uninstall; only then is
        // the icon dropped.
        shadowOf(activity.getPackageManager()).removePackage(APP);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals(0, ViewItemDB.getItemByLabel("Mail", "Desktop").size());
    }

    @Test
    public void appInAFolderWindowStartsOnTap() {
        installApp();
        MainActivity activity = start();
        activity.addShortcut(new ViewItem("Work", "AppFolderIcon", "filetype_dir", null));
        // Stores the app shortcut inside the folder named "Work", so opening the folder lists it.
        Utils.addToFolder("Work", appIcon());
        activity.desktopView.refreshAppGrid();
        tap(activity, "Work");
        // Lets the folder view's delayed opening work run before touching it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(150));
        View folder = activity.desktopView.findViewById(R.id.folderView);
        // 40 dp converted to pixels for this display gives a point 40 dp right of and below the
        // folder view's top-left corner, where the folder's only app is expected.
        int half = Utils.convertDpToPixel(activity, 40);
        long now = SystemClock.uptimeMillis();
        folder.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, half, half, 0));
        assertEquals(new ComponentName(APP, APP + ".Main"), shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void twoWindowsSideBySideMaximiseRestoreMinimiseAndClose() {
        MainActivity activity = start();
        tap(activity, "This PC");
        FileListFragment one = (FileListFragment) activity.getFragmentManager().findFragmentByTag(Constants.FRAGMENT_ONE);
        // Finishing pane one with false brings the grid back but leaves fragment one registered,
        // so the next window opens in pane two and the panes split width 1:1.
        one.finishFragment(false);
        assertEquals(View.VISIBLE, activity.grid_layout.getVisibility());
        tap(activity, "User");
        FileListFragment two = (FileListFragment) activity.getFragmentManager().findFragmentByTag(Constants.FRAGMENT_TWO);
        assertEquals("User", two.getArguments().getString("name"));
        assertEquals(1f, weight(activity.fragment_one_layout), 0f);
        assertEquals(1f, weight(activity.fragment_two_layout), 0f);

        // Maximising pane one sets its margin flag and hides pane two; a second click restores
        // both.
        one.getView().findViewById(R.id.max_btn).performClick();
        assertTrue(activity.isMarginAddedFragOne);
        assertEquals(View.GONE, activity.fragment_two_layout.getVisibility());
        one.getView().findViewById(R.id.max_btn).performClick();
        assertFalse(activity.isMarginAddedFragOne);
        assertEquals(View.VISIBLE, activity.fragment_two_layout.getVisibility());

        // Copy state reaches the other pane, so it can paste.
        activity.enableDisableFragmentToolbar(true);
        assertTrue(two.cutCopyFlag);
        assertEquals(View.VISIBLE, two.getView().findViewById(R.id.toolbar_layout).getVisibility());

        // With pane two finished, pane one takes weight 2, the whole row.
        two.finishFragment(false);
        assertEquals(View.GONE, activity.fragment_two_layout.getVisibility());
        assertEquals(2f, weight(activity.fragment_one_layout), 0f);
        // The cross button removes fragment one entirely; idle lets that removal commit before the
        // grid and fragment container are checked.
        one.getView().findViewById(R.id.cross_btn).performClick();
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag(Constants.FRAGMENT_ONE));
        assertEquals(View.VISIBLE, activity.grid_layout.getVisibility());
        assertEquals(View.GONE, activity.fragment_layout.getVisibility());
    }

    private static float weight(View pane) {
        // The cast holds because both panes are children of a LinearLayout.
        return ((LinearLayout.LayoutParams) pane.getLayoutParams()).weight;
    }

    @Test
    public void closingAMaximisedWindowBringsBackTheOneItHid() {
        MainActivity activity = start();
        tap(activity, "This PC");
        // User opens as the second window, then pane two is maximised over pane one.
        activity.onItemClickListener(new Attributes("User", false, R.drawable.transparent, Constants.USER_PKG, false), "");
        activity.addMarginToFragmentLayout(Constants.FRAGMENT_TWO);
        // Removing the maximised pane two shows pane one again at weight 2 while the grid stays
        // hidden.
        activity.removeFragment(Constants.FRAGMENT_TWO);
        assertEquals(View.VISIBLE, activity.fragment_one_layout.getVisibility());
        assertEquals(2f, weight(activity.fragment_one_layout), 0f);
        assertEquals(View.GONE, activity.grid_layout.getVisibility());
    }

    @Test
    public void recycleBinIconFollowsTheBinAndAFullDesktopRefusesShortcuts() throws Exception {
        MainActivity activity = start();
        File bin = Util.getHiddenRecycleBin();
        bin.mkdirs();
        // An existing but empty bin folder counts as empty; one file in it makes it non-empty.
        assertTrue(activity.checkIfEmpty());
        new File(bin, "old.txt").createNewFile();
        assertFalse(activity.checkIfEmpty());
        // Updates the Recycle Bin desktop row's icon name to the filled one.
        activity.changeRecycleBinIcon();
        assertEquals("recycle_bin_filled", desktopItem(activity.getString(R.string.recycle_bin)).resIdName);

        // Removing the User icon frees one more cell before the desktop is filled.
        activity.removeSysIconShortcut(activity.getString(R.string.user));
        assertEquals(0, ViewItemDB.getItemByLabel(activity.getString(R.string.user), "Desktop").size());
        // Filling exactly the free cells raises no toast; one shortcut beyond them is refused with
        // the limit message.
        int free = ViewItemDB.getEmptySlots("Desktop").size();
        for (int i = 0; i < free; i++) {
            activity.addShortcut(new ViewItem("Folder " + i, "FileFolderIcon", "dir_icon", "/sdcard/" + i));
        }
        assertNull(ShadowToast.getTextOfLatestToast());
        activity.addShortcut(new ViewItem("One more", "FileFolderIcon", "dir_icon", "/sdcard/x"));
        assertEquals(activity.getString(R.string.shortcut_limit_reached), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedSdCardFolderIsGrantedAndAdsShowWhileUnpaid() {
        MainActivity activity = start();
        // Tree URI with read and write grant flags, as a folder picker returns it.
        Intent picked = new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3A"))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // A cancelled pick leaves the grant flag unset.
        activity.onActivityResult(Constants.OPEN_DOCUMENT_TREE_ACTIVITY_CODE, Activity.RESULT_CANCELED, null);
        assertFalse(prefs.getBoolean("isSDCardPermGranted", false));
        // An accepted pick sets the flag and persists exactly one URI permission.
        activity.onActivityResult(Constants.OPEN_DOCUMENT_TREE_ACTIVITY_CODE, Activity.RESULT_OK, picked);
        assertTrue(prefs.getBoolean("isSDCardPermGranted", false));
        assertEquals(1, activity.getContentResolver().getPersistedUriPermissions().size());

        // Clearing the log first means the single "Ads" entry comes from this checkAndShowAd call.
        ShadowLog.clear();
        activity.checkAndShowAd();
        assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
    }
}
