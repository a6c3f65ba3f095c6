/*
 * Runs the desktop screen: onCreate binds the views, reads the Wi-Fi network, adds the three
 * system shortcuts on first launch, and either generates the server key pair or fingerprints it. A
 * tap on a desktop item reaches onItemClickListener, which starts an app or opens an explorer
 * window through openWindow. removeFragment and addMarginToFragmentLayout then change pane
 * visibility and layout weights, and they share the maximise flags and otherHiddenByMaximise,
 * which each keeps consistent. onActivityResult handles the results of the uninstall, wallpaper
 * picker and SD card tree requests, while network values, key fingerprints and selected entries
 * are kept in public fields.
 */
package com.calroro.w10launcher.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calroro.w10launcher.NetworkDiscovery.AbstractDiscovery;
import com.calroro.w10launcher.R;
import com.calroro.w10launcher.dialogs.GenKeysAsyncTask;
import com.calroro.w10launcher.dialogs.InfoDialog;
import com.calroro.w10launcher.dialogs.InstallAppDialog;
import com.calroro.w10launcher.model.Attributes;
import com.calroro.w10launcher.model.FileListEntry;
import com.calroro.w10launcher.prefs.LoadPrefsUtil;
import com.calroro.w10launcher.util.Constants;
import com.calroro.w10launcher.util.Prefs;
import com.calroro.w10launcher.util.ServicesStartStopUtil;
import com.calroro.w10launcher.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import desktop.CustomViews.DesktopView;
import desktop.DB.ViewItemDB;
import desktop.Entity.ViewItem;
import desktop.Util.Utils;
import standin.Ads;
import standin.Billing;

/**
 * The desktop. Explorer windows (FileListFragment) open in two panes, fragment_one_layout and
 * fragment_two_layout, side by side over the hidden desktop grid.
 */
public class MainActivity extends Activity {
    /**
     * Both key files live in getFilesDir(); if either is missing at start, onCreate generates the
     * pair again.
     */
    public static final String PUBLIC_KEY_FILE = "server_key.pub";
    public static final String PRIVATE_KEY_FILE = "server_key";
    /**
     * Checked before the other request codes in onActivityResult, so it must not equal
     * Constants.GALLERY_CODE or OPEN_DOCUMENT_TREE_ACTIVITY_CODE.
     */
    private static final int UNINSTALL_APP_CODE = 19;

    public DesktopView desktopView;
    public FrameLayout grid_layout, fragment_one_layout, fragment_two_layout;
    public LinearLayout fragment_layout;
    /**
     * The entries an explorer pane works through one at a time (copy, cut, delete...).
     */
    public ArrayList<FileListEntry> selectedFileEnteries = new ArrayList<>();
    /**
     * True while that pane is maximised.
     */
    public boolean isMarginAddedFragOne, isMarginAddedFragTwo;
    /**
     * Whether maximising hid a visible pane, to be shown again on restore.
     */
    private boolean otherHiddenByMaximise;
    public ProgressDialog keysProgressDialog;
    /**
     * Set before uninstallApp is called, then read and cleared to null in onActivityResult.
     */
    public String appToBeDeletedPkg;
    /**
     * Colon-separated lowercase hex; both stay null when the key file cannot be read.
     */
    public String pubKeyFingerprintMd5, pubKeyFingerprintSha256;

    public String displayText;
    public long network_ip, network_start, network_end;
    /**
     * Read by readNetwork when it builds displayText, so a changed value shows there only after
     * readNetwork runs again.
     */
    public static String FTP_PORT = "2121";

    private SharedPreferences sharedPreferences;
    /**
     * One editor shared by this activity and the dialogs it is passed to; each change here is
     * committed explicitly.
     */
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();
        desktopView = (DesktopView) findViewById(R.id.desktopView);
        grid_layout = (FrameLayout) findViewById(R.id.grid_layout);
        fragment_layout = (LinearLayout) findViewById(R.id.fragment_layout);
        fragment_one_layout = (FrameLayout) findViewById(R.id.fragment_one_layout);
        fragment_two_layout = (FrameLayout) findViewById(R.id.fragment_two_layout);
        // Read before anything below uses network_ip, network_start, network_end or displayText.
        readNetwork();

        // The flag defaults to true and is committed as false right after the shortcuts, so later
        // launches skip this block even if a shortcut found no free cell.
        if (sharedPreferences.getBoolean("isAppLoadingFirstTime", true)) {
            addShortcut(new ViewItem(getString(R.string.this_pc), "SystemIcon", "this_pc", Constants.THIS_PC_PKG));
            addShortcut(new ViewItem(getString(R.string.user), "SystemIcon", "user", Constants.USER_PKG));
            // The icon follows whether the hidden Recycle Bin holds anything at this moment.
            addShortcut(new ViewItem(getString(R.string.recycle_bin), "SystemIcon",
                    checkIfEmpty() ? "recycle_bin" : "recycle_bin_filled", Constants.RECYCLE_BIN_PKG));
            editor.putBoolean("isAppLoadingFirstTime", false);
            editor.commit();
        }
        desktopView.refreshAppGrid();
        // A window in touch mode gets no initial focus, and the focusable desktop would take the
        // first tap for focus instead of a click.
        desktopView.requestFocus();
        if (sharedPreferences.getBoolean("showUsernameDialog", true)) {
            new InfoDialog(this, true, editor, null).showDialog();
        }

        // Either file missing regenerates the pair; the progress dialog cannot be cancelled, so
        // the user waits for the task, and fingerprints are computed here only when both files
        // already exist.
        if (!new File(getFilesDir(), PUBLIC_KEY_FILE).exists() || !new File(getFilesDir(), PRIVATE_KEY_FILE).exists()) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.main_generating_keys));
            progressDialog.setCancelable(false);
            progressDialog.show();
            new GenKeysAsyncTask(this, progressDialog, false).execute();
        } else {
            calcPubkeyFingerprints();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both values are cleared once used, so later resumes find null and do nothing.
        openStoredScreen();
        openStoredPackage();
    }

    /**
     * Opens, once, the package of the tapped push message that MyFirebaseMessagingService kept
     * under "pkg": starts it when installed, otherwise offers to install it.
     */
    private void openStoredPackage() {
        String pkg = sharedPreferences.getString("pkg", null);
        if (pkg == null) {
            return;
        }
        // Removed before launching, so a failed launch or a return to this activity does not open
        // the package again.
        editor.remove("pkg").commit();
        Intent intent = getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent != null) {
            startActivity(intent);
        } else {
            // Reached when the package has no launch intent, either because it is not installed or
            // because it has no launcher activity.
            new InstallAppDialog(this, pkg, R.drawable.transparent, "").showDialog();
        }
    }

    /**
     * The activity stays on rotation (manifest configChanges): the grid is rebuilt for the new
     * orientation once the desktop has its new size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The listener runs on the first layout after the change and then removes itself, so later
        // layouts do not rebuild the grid again.
        desktopView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                desktopView.refreshAppGrid();
            }
        });
    }

    /**
     * Opens the market tab that SplashActivity stored from its "screen" extra, once.
     */
    private void openStoredScreen() {
        String screen = Prefs.getScreen(this);
        if (screen == null) {
            return;
        }
        // Cleared before the switch, so an unknown value is also used up once.
        Prefs.setScreen(this, null);
        int tab = -1;
        // For example APPS_MARKET opens tab 2; any other string leaves tab at -1, and nothing
        // opens.
        switch (screen) {
            case Constants.THEME_MARKET:
                tab = 0;
                break;
            case Constants.LOCK_MARKET:
                tab = 1;
                break;
            case Constants.APPS_MARKET:
                tab = 2;
                break;
            case Constants.GAMES_MARKET:
                tab = 3;
                break;
        }
        if (tab != -1) {
            startActivity(new Intent(this, ThemesActivity.class).putExtra("tab_pos", tab));
        }
    }

    /**
     * A system icon or folder shortcut opens an explorer window; an app (or ad app) is started, or
     * an ad's link opened when its app is not installed.
     */
    public void onItemClickListener(Attributes attributes, String time) {
        if (attributes.isApp) {
            startApp(attributes);
            return;
        }
        Bundle args = new Bundle();
        // The four system packages get a fixed name and no path; any other item is a folder
        // shortcut whose pkg holds the folder's path.
        switch (attributes.pkg) {
            case Constants.THIS_PC_PKG:
                args.putString("name", "This PC");
                break;
            case Constants.USER_PKG:
                args.putString("name", "User");
                break;
            case Constants.RECYCLE_BIN_PKG:
                args.putString("name", "Recycle Bin");
                break;
            case Constants.NETWORK_PKG:
                args.putString("name", "Network");
                break;
            default:
                args.putString("name", attributes.name);
                args.putString("path", attributes.pkg);
                break;
        }
        openWindow(args);
    }

    private void startApp(Attributes attributes) {
        Intent intent;
        // A known activity name gives an explicit launcher intent; otherwise the package's default
        // launch intent is used, which may be null.
        if (attributes.infoName != null && !attributes.infoName.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(attributes.pkg, attributes.infoName);
        } else {
            intent = getPackageManager().getLaunchIntentForPackage(attributes.pkg);
        }
        try {
            if (intent == null) {
                // A missing intent is turned into ActivityNotFoundException, so it reaches the
                // same fallback as an activity that cannot be started.
                throw new ActivityNotFoundException(attributes.pkg);
            }
            // NEW_TASK starts the app in its own task rather than on top of this activity's task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // For example an ad item whose app is not installed opens its url instead; without a
            // url, only a toast is shown.
            if (attributes.url != null && !attributes.url.isEmpty()) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(attributes.url)));
            } else {
                Toast.makeText(this, R.string.main_app_not_installed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the window in the first pane that holds none (the second pane's window is replaced
     * when both do) and shows every open window side by side.
     */
    private void openWindow(Bundle args) {
        FragmentManager fm = getFragmentManager();
        // Pane one is used whenever it holds no window, even if pane two is open; otherwise pane
        // two's window is replaced.
        boolean useOne = fm.findFragmentByTag(Constants.FRAGMENT_ONE) == null;
        FileListFragment fragment = new FileListFragment();
        fragment.setArguments(args);
        // A window opened after a copy or cut in the other one can paste it.
        FileListFragment other = (FileListFragment) fm.findFragmentByTag(useOne ? Constants.FRAGMENT_TWO : Constants.FRAGMENT_ONE);
        if (other != null) {
            fragment.cutCopyFlag = other.cutCopyFlag;
        }
        fm.beginTransaction().replace(useOne ? R.id.fragment_one_layout : R.id.fragment_two_layout, fragment,
                useOne ? Constants.FRAGMENT_ONE : Constants.FRAGMENT_TWO).commit();
        // Running the transaction now lets the lookups below see the new fragment.
        fm.executePendingTransactions();

        Fragment one = fm.findFragmentByTag(Constants.FRAGMENT_ONE);
        Fragment two = fm.findFragmentByTag(Constants.FRAGMENT_TWO);
        // For example with both panes open each gets weight 1; with one open it gets 2 and the
        // empty pane gets 0 and GONE.
        showPane(fragment_one_layout, one, two != null);
        showPane(fragment_two_layout, two, one != null);
        // Every open pane is shown side by side after this, so no pane is maximised any more.
        isMarginAddedFragOne = isMarginAddedFragTwo = otherHiddenByMaximise = false;
        grid_layout.setVisibility(View.GONE);
        fragment_layout.setVisibility(View.VISIBLE);
    }

    private void showPane(FrameLayout pane, Fragment fragment, boolean otherOpen) {
        pane.setVisibility(fragment != null ? View.VISIBLE : View.GONE);
        setFragmentWeight(pane, fragment == null ? 0f : otherOpen ? 1f : 2f);
        // A fragment whose view is not created yet keeps its maximise button image as it is.
        if (fragment != null && fragment.getView() != null) {
            ((ImageButton) fragment.getView().findViewById(R.id.max_btn)).setImageResource(R.drawable.max_selector);
        }
    }

    public void setFragmentWeight(View layout, float weight) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
        // Setting the params back makes the layout measure again with the new weight.
        params.weight = weight;
        layout.setLayoutParams(params);
    }

    /**
     * Closes the window of that pane; the desktop shows again when no pane is left showing.
     */
    public void removeFragment(String tag) {
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commit();
            // Runs the removal now, so the fragment is gone before the panes change below.
            fm.executePendingTransactions();
        }
        boolean one = Constants.FRAGMENT_ONE.equals(tag);
        // A maximised window is restored first, so a pane it hid comes back.
        if (one ? isMarginAddedFragOne : isMarginAddedFragTwo) {
            // Toggling a maximised pane restores it, and the pane that maximising hid becomes
            // visible again.
            addMarginToFragmentLayout(tag);
        }
        FrameLayout pane = one ? fragment_one_layout : fragment_two_layout;
        FrameLayout other = one ? fragment_two_layout : fragment_one_layout;
        pane.setVisibility(View.GONE);
        setFragmentWeight(pane, 0f);
        // The remaining pane takes the full width; if it is GONE as well, the desktop grid is
        // shown instead.
        setFragmentWeight(other, 2f);
        // For example closing pane one while pane two is GONE shows the grid and hides
        // fragment_layout.
        if (other.getVisibility() == View.GONE) {
            grid_layout.setVisibility(View.VISIBLE);
            fragment_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the pane between maximised (the other pane hidden) and side by side.
     */
    public void addMarginToFragmentLayout(String tag) {
        boolean one = Constants.FRAGMENT_ONE.equals(tag);
        FrameLayout pane = one ? fragment_one_layout : fragment_two_layout;
        FrameLayout other = one ? fragment_two_layout : fragment_one_layout;
        // For example the first call for pane one sets isMarginAddedFragOne true and hides pane
        // two; the next call sets it false and shows pane two again only if maximising had hidden
        // it.
        boolean maximise = !(one ? isMarginAddedFragOne : isMarginAddedFragTwo);
        if (one) {
            isMarginAddedFragOne = maximise;
        } else {
            isMarginAddedFragTwo = maximise;
        }
        if (maximise) {
            // Remembers whether the other pane was showing, so restoring does not bring back an
            // empty pane.
            otherHiddenByMaximise = other.getVisibility() == View.VISIBLE;
            other.setVisibility(View.GONE);
            setFragmentWeight(pane, 2f);
            setFragmentWeight(other, 0f);
        } else if (otherHiddenByMaximise) {
            otherHiddenByMaximise = false;
            other.setVisibility(View.VISIBLE);
            setFragmentWeight(pane, 1f);
            setFragmentWeight(other, 1f);
        }
    }

    /**
     * Gives every open pane the cut/copy state, so what one pane copied the other can paste.
     */
    public void enableDisableFragmentToolbar(boolean cutCopyFlag) {
        for (FileListFragment fragment : openWindows()) {
            // A pane without a view is skipped and keeps its previous flag.
            if (fragment.getView() != null) {
                fragment.cutCopyFlag = cutCopyFlag;
                fragment.enableDisableToolbar();
            }
        }
    }

    public ArrayList<FileListFragment> openWindows() {
        ArrayList<FileListFragment> windows = new ArrayList<>();
        // Pane one first, then pane two, each only if its fragment exists.
        for (String tag : new String[]{Constants.FRAGMENT_ONE, Constants.FRAGMENT_TWO}) {
            FileListFragment fragment = (FileListFragment) getFragmentManager().findFragmentByTag(tag);
            if (fragment != null) {
                windows.add(fragment);
            }
        }
        return windows;
    }

    /**
     * Puts the item into the first free desktop cell.
     */
    public void addShortcut(ViewItem item) {
        ArrayList<ViewItem> items = new ArrayList<>();
        items.add(item);
        // A false result from Utils.addItems shows the shortcut-limit toast.
        if (!Utils.addItems(items, "Desktop")) {
            Toast.makeText(this, R.string.shortcut_limit_reached, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Frees the desktop cell of the item with that label.
     */
    public void removeSysIconShortcut(String label) {
        for (ViewItem item : Utils.getData("Desktop", Constants.ASC_ORDER)) {
            // Every desktop item with that label is deleted, not only the first one.
            if (label.equals(item.label)) {
                ViewItemDB.deleteItem(item);
            }
        }
    }

    /**
     * Whether the hidden Recycle Bin holds nothing.
     */
    public boolean checkIfEmpty() {
        String[] names = Util.getHiddenRecycleBin().list();
        // File.list() returns null when the directory cannot be listed, which counts as empty
        // here.
        return names == null || names.length == 0;
    }

    public void changeRecycleBinIcon() {
        // Every desktop item labelled as the Recycle Bin gets the icon that matches its current
        // contents and is saved before the grid redraws.
        for (ViewItemDB item : ViewItemDB.getItemByLabel(getString(R.string.recycle_bin), "Desktop")) {
            item.resIdName = checkIfEmpty() ? "recycle_bin" : "recycle_bin_filled";
            item.save();
        }
        desktopView.refreshAppGrid();
    }

    public void uninstallApp(String pkg) {
        // The result comes back with UNINSTALL_APP_CODE; the outcome is decided in
        // onActivityResult by checking whether the package is still installed.
        startActivityForResult(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg)), UNINSTALL_APP_CODE);
    }

    private boolean isInstalled(String pkg) {
        try {
            // Flags 0 ask only whether the package exists; NameNotFoundException means it does
            // not.
            getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UNINSTALL_APP_CODE) {
            // The package manager decides, not resultCode, so a cancelled uninstall leaves the
            // icons in place.
            if (appToBeDeletedPkg != null && !isInstalled(appToBeDeletedPkg)) {
                for (ViewItem item : Utils.getData("Desktop", Constants.ASC_ORDER)) {
                    // Only app icons of that package are removed; system icons and folder
                    // shortcuts with the same pkg stay.
                    if ("AppIcon".equals(item.type) && appToBeDeletedPkg.equals(item.pkg)) {
                        ViewItemDB.deleteItem(item);
                    }
                }
                desktopView.refreshAppGrid();
            }
            // Cleared in every case, so a later uninstall result cannot act on an earlier package.
            appToBeDeletedPkg = null;
        } else if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        } else if (requestCode == Constants.GALLERY_CODE) {
            // try-with-resources closes the picked image's stream after the wallpaper is set; a
            // read or permission failure only shows a toast.
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                WallpaperManager.getInstance(this).setStream(in);
            } catch (IOException | SecurityException e) {
                Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == Constants.OPEN_DOCUMENT_TREE_ACTIVITY_CODE) {
            Uri treeUri = data.getData();
            // Only the read and write bits of the returned flags are kept, and the grant is
            // persisted so the tree stays reachable after a restart.
            getContentResolver().takePersistableUriPermission(treeUri, data.getFlags()
                    & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            editor.putBoolean("isSDCardPermGranted", true);
            editor.commit();
            for (FileListFragment fragment : openWindows()) {
                // Each open pane is told that the SD card permission is now granted.
                fragment.completeSDCardsTask();
            }
        }
    }

    /**
     * Asks the store for the product; while it is unpaid the ads info is shown.
     */
    public void onRemoveAdButtonClicked(String sku) {
        Billing.purchase(this, sku, new Billing.PurchaseListener() {
            @Override
            public void onPurchaseResult(String sku, boolean paid) {
                // Only an unpaid result shows the info dialog; a paid one does nothing here.
                if (!paid) {
                    new InfoDialog(MainActivity.this, false, editor, null).showDialog();
                }
            }
        });
    }

    public void checkAndShowAd() {
        // The interstitial shows until the "no_ads" product is bought.
        if (!Billing.isPurchased(this, "no_ads")) {
            Ads.showInterstitial(this);
        }
    }

    /** Serves the storage over FTP on port (FtpServerService), after reading the network anew. */
    public void handleStart(int port) {
        // The network is read again so displayText matches the current Wi-Fi before the servers
        // start.
        readNetwork();
        ServicesStartStopUtil.startServers(this, LoadPrefsUtil.loadPrefs(LoadPrefsUtil.getPrefs(this)),
                null, port);
    }

    public void handleStop() {
        ServicesStartStopUtil.stopServers(this);
    }

    /**
     * Reads this device's Wi-Fi address and netmask into network_ip and the range
     * network_start..network_end of the other addresses of its network (numbers, first byte
     * highest; a /24 when the netmask is unknown), and the FTP address into displayText.
     */
    private void readNetwork() {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        DhcpInfo dhcp = wifi.getDhcpInfo();
        // WifiManager gives the first byte lowest.
        network_ip = Integer.reverseBytes(info == null ? 0 : info.getIpAddress()) & 0xFFFFFFFFL;
        // The fallback 0x00FFFFFF is in WifiManager's byte order and reverses to 0xFFFFFF00, which
        // is 255.255.255.0.
        int mask = dhcp == null || dhcp.netmask == 0 ? 0x00FFFFFF : dhcp.netmask;
        long netmask = Integer.reverseBytes(mask) & 0xFFFFFFFFL;
        network_start = (network_ip & netmask) + 1;
        network_end = (network_ip | (~netmask & 0xFFFFFFFFL)) - 1;
        displayText = "ftp://" + AbstractDiscovery.getIpFromLong(network_ip) + ":" + FTP_PORT;
    }

    public FileOutputStream buildPublickeyOutStream() throws FileNotFoundException {
        // FileOutputStream truncates any existing key file; the caller closes the stream.
        return new FileOutputStream(new File(getFilesDir(), PUBLIC_KEY_FILE));
    }

    public FileOutputStream buildPrivatekeyOutStream() throws FileNotFoundException {
        return new FileOutputStream(new File(getFilesDir(), PRIVATE_KEY_FILE));
    }

    /**
     * MD5 and SHA-256 of the public key file, as colon-separated hex; null without the file.
     */
    public void calcPubkeyFingerprints() {
        // Both digests are fed the same bytes in a single pass over the file.
        try (FileInputStream in = new FileInputStream(new File(getFilesDir(), PUBLIC_KEY_FILE))) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                md5.update(buffer, 0, read);
                sha256.update(buffer, 0, read);
            }
            pubKeyFingerprintMd5 = toHex(md5.digest());
            pubKeyFingerprintSha256 = toHex(sha256.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            // A missing file or algorithm sets both to null, so neither keeps an older value.
            pubKeyFingerprintMd5 = null;
            pubKeyFingerprintSha256 = null;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            // %02x prints a byte as two unsigned hex digits; for example bytes 0x0A and 0xFF give
            // "0a:ff".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
