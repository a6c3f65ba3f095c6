/*
 * Robolectric tests of sharing files over the network from MainActivity's windows: marking files
 * as shared, running the FTP server, and finding, browsing, uploading to and downloading from a
 * LAN host. setUp turns off the device name dialog, fixes the name to FM_42 and gives the Wi-Fi
 * interface the loopback address, so the device discovers and serves only itself. Windows are
 * opened through onItemClickListener, then the looper is advanced so delayed posts run; NetTest
 * runs the background services and polls until a condition holds. tearDown stops those services
 * and the static HTTP server that FileListFragment keeps, since it would otherwise outlive this
 * test's activity.
 */
package com.calroro.w10launcher.activity;

import static com.calroro.w10launcher.NetTest.LOOPBACK;
import static com.calroro.w10launcher.NetTest.ask;
import static com.calroro.w10launcher.NetTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calroro.w10launcher.DB.FilesPathDAO;
import com.calroro.w10launcher.FtpClient.Content;
import com.calroro.w10launcher.NetTest;
import com.calroro.w10launcher.R;
import com.calroro.w10launcher.model.Attributes;
import com.calroro.w10launcher.prefs.LoadPrefsUtil;
import com.calroro.w10launcher.util.Constants;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** Sharing on the network, the FTP server and LAN sharing, run from MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NetworkJobsTest {
    private MainActivity activity;
    private File root;

    @Before
    public void setUp() {
        // AsyncTask work runs inline on the calling thread, so share, list and transfer jobs
        // finish before assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the values are in place before the activity is built and
        // reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("showUsernameDialog", false).putString("username", "FM_42").commit();
        // This device's Wi-Fi address is the loopback one, on a one-address network.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // -1 sets all 32 mask bits, a /32 network.
        dhcp.netmask = -1;
        shadowOf(wifi).setDhcpInfo(dhcp);
        root = Environment.getExternalStorageDirectory();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        NetTest.stopServices();
        // The server is a static field, so it is destroyed here rather than with the activity.
        if (FileListFragment.httpServer != null) {
            FileListFragment.httpServer.onDestroy();
        }
    }

    @Test
    public void sharesSelectedFilesOnNetworkAndUnsharesAll() throws Exception {
        File dir = new File(root, "share");
        new File(dir, "sub").mkdirs();
        File a = write(new File(dir, "a.txt"), "alpha");
        File b = write(new File(dir, "b.txt"), "beta");
        FileListFragment f = open("share", dir.getPath());

        popup(f, R.id.network_share);
        // With nothing selected, sharing only answers with a toast.
        assertEquals("Please select a file to share on network", ShadowToast.getTextOfLatestToast());
        popup(f, R.id.rl_select_all);
        popup(f, R.id.network_share);
        assertEquals("Selected files shared on Network", ShadowToast.getTextOfLatestToast());
        // Folders are not shared.
        assertEquals("FM_42," + a + "," + b + ",", ask(LOOPBACK).get(0));
        // One stored path row per shared file.
        assertEquals(2, new FilesPathDAO().getAll().size());

        popup(f, R.id.network_unshare);
        assertEquals("All files are unshared", ShadowToast.getTextOfLatestToast());
        // After unsharing, the reply is the name alone with its comma.
        assertEquals("FM_42,", ask(LOOPBACK).get(0));
        assertTrue(new FilesPathDAO().getAll().isEmpty());
    }

    @Test
    public void ftpPanelStartsAndStopsTheServer() throws Exception {
        byte[] bytes = {7, 8, 9};
        Files.write(new File(root, "served.bin").toPath(), bytes);
        FileListFragment f = open("This PC", Constants.THIS_PC_PKG);
        ExpandableListView network = f.getView().findViewById(R.id.network_listview);
        network.expandGroup(0);
        // After group 0 is expanded, flat position 1 is its first child, which opens the FTP
        // server panel.
        network.performItemClick(null, 1, 0);
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.ftp_server_main_ll).getVisibility());

        click(f, R.id.startServer);
        TextView link = f.getView().findViewById(R.id.ftp_server_link);
        // The link shows this device's loopback address and the configured FTP port.
        assertEquals("ftp://" + LOOPBACK + ":" + MainActivity.FTP_PORT, link.getText().toString());
        // Lets the server's background work start accepting connections before the client
        // connects.
        NetTest.runServices();
        FTPClient client = new FTPClient();
        client.connect(LOOPBACK, Integer.parseInt(MainActivity.FTP_PORT));
        assertTrue(client.login("anonymous", "x"));
        client.enterLocalPassiveMode();
        // Passive mode with binary type, so the received bytes match the written ones exactly.
        client.setFileType(FTPClient.BINARY_FILE_TYPE);
        // The storage root lies under the served folder, less its first segment.
        String dir = root.getAbsolutePath().substring(LoadPrefsUtil.loadPrefs(
                LoadPrefsUtil.getPrefs(activity)).startDir.getPath().length());
        assertTrue(Arrays.asList(client.listNames(dir)).toString().contains("served.bin"));
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        assertTrue(client.retrieveFile(dir + "/served.bin", got));
        // The downloaded bytes must equal {7, 8, 9} exactly.
        assertArrayEquals(bytes, got.toByteArray());
        client.disconnect();

        // A second click on the same button stops the server and resets its label to "Start".
        click(f, R.id.startServer);
        NetTest.runServices();
        assertEquals("Start", ((Button) f.getView().findViewById(R.id.startServer)).getText().toString());
        try {
            // A refused connection proves the port is closed; any connection at all fails the
            // test.
            new FTPClient().connect(LOOPBACK, Integer.parseInt(MainActivity.FTP_PORT));
            throw new AssertionError("the stopped server took a login");
        } catch (java.net.ConnectException expected) {
        }
    }

    @Test
    public void findsItselfListsDownloadsAndUploads() throws Exception {
        File dir = new File(root, "lan");
        write(new File(dir, "a.txt"), "alpha");
        File b = write(new File(dir, "b.bin"), "bravo bytes");
        FileListFragment sharing = open("lan", dir.getPath());
        popup(sharing, R.id.rl_select_all);
        // Shares both files so the host below lists them.
        popup(sharing, R.id.network_share);

        final FileListFragment f = open("Network", Constants.NETWORK_PKG);
        NetTest.runServices();
        final ListView hosts = f.getView().findViewById(R.id.lv_lan);
        // The /32 netmask leaves loopback as the only address searched, so the list should settle
        // at exactly one host.
        until(() -> hosts.getAdapter().getCount() == 1);
        View row = hosts.getAdapter().getView(0, null, hosts);
        // A host row shows its name, then its address in parentheses.
        assertEquals("FM_42 (" + LOOPBACK + ")", ((TextView) row.findViewById(R.id.list)).getText().toString());

        hosts.performItemClick(null, 0, 0);
        final View panel = f.getView().findViewById(R.id.ftp_client_display_ll);
        final ListView contents = f.getView().findViewById(R.id.contentList);
        // Waits for the client panel and its file list, which fill in after the background
        // connection.
        until(() -> panel.getVisibility() == View.VISIBLE && contents.getAdapter() != null);
        assertEquals("FM_42", f.folderpath.getText().toString());
        assertEquals(2, contents.getAdapter().getCount());
        assertEquals("b.bin", ((Content) contents.getAdapter().getItem(1)).getName());

        // Upload while the session is open: the file lands in the host's served folder.
        File up = write(new File(activity.getCacheDir(), "w10-up-" + System.nanoTime() + ".txt"), "up");
        // An upload is expected to land in the start folder from the preferences, under the same
        // file name.
        File landed = new File(LoadPrefsUtil.loadPrefs(LoadPrefsUtil.getPrefs(activity)).startDir, up.getName());
        try {
            click(f, R.id.upload);
            f.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(up)));
            // The file can appear before its content is written, so existence and then content are
            // awaited separately.
            until(landed::exists);
            until(() -> "up".equals(read(landed)));
            // A picked document with no file path is refused.
            f.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.docs/1")));
            assertEquals("Unable to upload file", ShadowToast.getTextOfLatestToast());
        } finally {
            // Runs even when an assertion fails, so the uploaded copy does not stay in the served
            // folder.
            landed.delete();
        }

        // Row 1 is b.bin; the click asks for confirmation, and the positive button starts the
        // download into the Downloads folder.
        contents.performItemClick(null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final File downloaded = new File(root, Environment.DIRECTORY_DOWNLOADS + "/b.bin");
        // Waits for the success toast, since the copy finishes in the background.
        until(() -> activity.getString(R.string.Download_success).equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(downloaded.toPath()));

        // Disconnect searches again; a device that stopped answering is passed over.
        FileListFragment.httpServer.onDestroy();
        ((Button) f.getView().findViewById(R.id.disconnect)).performClick();
        until(() -> "No network devices found".equals(ShadowToast.getTextOfLatestToast()));
        // A search that finds no answering device empties the host list.
        assertEquals(0, hosts.getAdapter().getCount());
    }

    private FileListFragment open(String name, String pkg) {
        // A window opens in pane two when pane one is taken, so pane two is looked up first.
        activity.onItemClickListener(new Attributes(name, false, 0, pkg, false), "");
        settle();
        Fragment two = activity.getFragmentManager().findFragmentByTag(Constants.FRAGMENT_TWO);
        return (FileListFragment) (two != null ? two
                : activity.getFragmentManager().findFragmentByTag(Constants.FRAGMENT_ONE));
    }

    private void settle() {
        // Four 600 ms steps advance 2.4 s of looper time, and tasks posted during one step run in
        // the next.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
    }

    private void click(FileListFragment f, int id) {
        f.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void popup(FileListFragment f, int item) {
        // Opens the overflow menu, then clicks the item inside the popup window shown last.
        click(f, R.id.more);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(item).performClick();
        settle();
    }

    private static File write(File file, String text) throws Exception {
        // Creates missing parent folders first, so callers can write into new directories.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
