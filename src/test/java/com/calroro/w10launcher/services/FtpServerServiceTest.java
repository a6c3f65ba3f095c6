/*
 * Tests the FTP server as ServicesStartingService starts and stops it and as ServicesStartStopUtil
 * starts it directly, using MyFTPClient on the loopback address. NetTest.runServices lets started
 * services run, and stopServer calls NetTest.stopServices after each test. The first test toggles
 * the server on and off with the start-directory preference set. The second checks the default
 * start folder, prefixed listings, directory changes and uploads.
 */
package com.calroro.w10launcher.services;

import static com.calroro.w10launcher.NetTest.LOOPBACK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.calroro.w10launcher.FtpClient.MyFTPClient;
import com.calroro.w10launcher.NetTest;
import com.calroro.w10launcher.prefs.LoadPrefsUtil;
import com.calroro.w10launcher.util.ServicesStartStopUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** The FTP server as ServicesStartingService toggles it, and the client's listing rules. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FtpServerServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = ApplicationProvider.getApplicationContext();

    @After
    public void stopServer() {
        NetTest.stopServices();
    }

    /**
     * Each start command flips the server between running and stopped, so the test calls this
     * twice.
     */
    private void toggle() {
        Robolectric.buildService(ServicesStartingService.class).create().startCommand(0, 1);
    }

    @Test
    public void startingServiceTogglesTheServer() throws Exception {
        File home = tmp.newFolder("home");
        // The start-directory preference is set before the first toggle.
        LoadPrefsUtil.getPrefs(app).edit().putString(LoadPrefsUtil.PREF_START_DIR, home.getPath()).commit();
        toggle();
        NetTest.runServices();
        assertTrue(ServicesStartStopUtil.checkServicesRunning(app).atLeastOneRunning());
        MyFTPClient client = new MyFTPClient();
        assertTrue(client.ftpConnect(LOOPBACK, AbstractServerService.port));
        // The configured folder is served as the root "/".
        assertEquals("/", client.ftpGetCurrentWorkingDirectory());
        client.ftpDisconnect();

        toggle();
        NetTest.runServices();
        assertFalse(ServicesStartStopUtil.checkServicesRunning(app).atLeastOneRunning());
        // After the second toggle, nothing accepts connections on that port.
        assertFalse(new MyFTPClient().ftpConnect(LOOPBACK, AbstractServerService.port));
    }

    @Test
    public void listsWithPrefixesAndUploadsAnonymously() throws Exception {
        File home = tmp.newFolder("storage");
        new File(home, "emulated").mkdir();
        Files.write(new File(home, "a.txt").toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        File local = tmp.newFile("up.bin");
        Files.write(local.toPath(), new byte[]{1, 2, 3});
        // The default served folder is the top folder of the storage root.
        File storage = LoadPrefsUtil.loadPrefs(LoadPrefsUtil.getPrefs(app)).startDir;
        assertNull(storage.getParentFile().getParentFile());

        // Starts the server directly with home as the served folder and port 12399, instead of the
        // preference's start folder.
        ServicesStartStopUtil.startServers(app, LoadPrefsUtil.loadPrefs(LoadPrefsUtil.getPrefs(app)), home, 12399);
        NetTest.runServices();
        MyFTPClient client = new MyFTPClient();
        assertTrue(client.ftpConnect(LOOPBACK, 12399));
        String[] list = client.getContentList("/");
        Arrays.sort(list);
        // Entries carry a "directory:" or "file:" prefix; sorting removes any dependence on
        // listing order.
        assertArrayEquals(new String[]{"directory:emulated", "file:a.txt"}, list);
        assertTrue(client.ftpChangeDirectory("emulated/"));
        // After moving into emulated/, uploading to remote folder "/" must put the file in home
        // itself, not in emulated.
        assertTrue(client.ftpUpload(local.getPath(), "up.bin", "/", app));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(home, "up.bin").toPath()));
        // Uploading a local file that does not exist returns false.
        assertFalse(client.ftpUpload(new File(tmp.getRoot(), "missing").getPath(), "m", "/", app));
        client.ftpDisconnect();
    }
}
