/*
 * Tests the HTTP answer devices exchange and how discovery uses it. NetTest.ask sends requests
 * through HTTPClient and returns the list of answers it collects. The first test builds real
 * HTTPServer instances, whose answer is the stored user name, a comma, then the paths string as
 * given. The second uses small NanoHTTPD servers, each bound to one loopback address. It checks
 * that answers keep the order of the asked addresses and that DefaultDiscovery reports only
 * addresses that answer. Both tests use HTTPServer.PORT, so the second frees it before binding its
 * own servers.
 */
package com.calroro.w10launcher.HTTP;

import static com.calroro.w10launcher.NetTest.LOOPBACK;
import static com.calroro.w10launcher.NetTest.ask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import com.calroro.w10launcher.NetTest;
import com.calroro.w10launcher.NetworkDiscovery.AbstractDiscovery;
import com.calroro.w10launcher.NetworkDiscovery.DefaultDiscovery;
import com.calroro.w10launcher.NetworkDiscovery.HostBean;
import com.calroro.w10launcher.activity.FileListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;

/** The answer devices give each other, its order, and which addresses count as hosts. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HTTPTest {
    /**
     * The loopback address as a number, so neighbouring addresses can be made by adding to it.
     */
    private static final long LO = ipNumber(LOOPBACK);

    private static long ipNumber(String dotted) {
        long n = 0;
        for (String part : dotted.split("\\.")) {
            n = n * 256 + Integer.parseInt(part);
        }
        return n;
    }

    /** A device answering with its own word, on one loopback address only. */
    private static NanoHTTPD device(String ip, final String answer) throws Exception {
        // Binding to one address instead of all of them lets several of these servers share
        // HTTPServer.PORT, each on its own loopback address.
        NanoHTTPD d = new NanoHTTPD(ip, HTTPServer.PORT) {
            @Override
            public Response serve(IHTTPSession session) {
                // Every request gets the same text, whatever its path.
                return newFixedLengthResponse(answer);
            }
        };
        // The true argument makes NanoHTTPD's listening thread a daemon, so a server left running
        // does not keep the JVM alive.
        d.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return d;
    }

    @Test
    public void answersUserNameAndPathsUntilDestroyed() throws Exception {
        // The name is stored before the server is built, since it leads every answer.
        PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext())
                .edit().putString("username", "FM_7").commit();
        HTTPServer first = new HTTPServer(ApplicationProvider.getApplicationContext(), "/a.txt,/b.txt,");
        // The paths string is passed on unchanged, trailing comma included: "FM_7" + "," +
        // "/a.txt,/b.txt,".
        assertEquals("FM_7,/a.txt,/b.txt,", ask(LOOPBACK).get(0));
        // A second window's server takes the port over; setPaths replaces what it serves.
        HTTPServer second = new HTTPServer(ApplicationProvider.getApplicationContext(), "/c.txt,");
        assertEquals("FM_7,/c.txt,", ask(LOOPBACK).get(0));
        // With empty paths only the name and its comma are left.
        second.setPaths("");
        assertEquals("FM_7,", ask(LOOPBACK).get(0));
        second.onDestroy();
        first.onDestroy();
        // Once both servers are gone nothing listens on the port, and the client hands on the
        // exception text in the answer's place instead of failing.
        assertTrue(ask(LOOPBACK).get(0).contains("IOException"));
    }

    @Test
    public void answersKeepAddressOrderAndDiscoveryFindsOnlyAnsweringHosts() throws Exception {
        // Three neighbouring loopback addresses; only the first two get servers, and the third
        // stays silent.
        String two = AbstractDiscovery.getIpFromLong(LO + 1);
        String three = AbstractDiscovery.getIpFromLong(LO + 2);
        String silent = AbstractDiscovery.getIpFromLong(LO + 3);
        // Frees the port of a window another test left open, for the devices below.
        new HTTPServer(ApplicationProvider.getApplicationContext(), "").onDestroy();
        NanoHTTPD b = device(two, "B,/b,");
        NanoHTTPD c = device(three, "C,");
        try {
            // The addresses are asked out of numeric order, so each answer's slot follows the
            // request list. The silent address still takes its own slot, holding the IOException
            // text.
            List<String> answers = ask(three, silent, two);
            assertEquals("C,", answers.get(0));
            assertTrue(answers.get(1).contains("IOException"));
            assertEquals("B,/b,", answers.get(2));

            final List<String> found = new ArrayList<>();
            final boolean[] ended = {false};
            // The anonymous fragment only catches discovery's callbacks: each host found is
            // recorded, and stopDiscovering sets the flag the test waits on.
            DefaultDiscovery discovery = new DefaultDiscovery(new FileListFragment() {
                @Override
                public void addHost(HostBean host) {
                    found.add(host.ipAddress);
                }

                @Override
                public void stopDiscovering() {
                    ended[0] = true;
                }
            });
            discovery.setNetwork(LO + 1, LO + 1, LO + 3);
            discovery.execute();
            // Waits while idling the main looper, so the discovery's callbacks can be delivered
            // there.
            NetTest.until(() -> ended[0]);
            // Hosts may be reported in any order, so they are sorted in String order before the
            // compare.
            found.sort(null);
            assertEquals(Arrays.asList(two, three), found);
        } finally {
            // The servers are stopped even when an assertion fails, which frees the port for later
            // tests.
            b.stop();
            c.stop();
        }
    }
}
