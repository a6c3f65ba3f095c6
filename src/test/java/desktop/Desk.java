/*
 * Drives the desktop through real touch events on MainActivity, then reads the results back from
 * ViewItemDB rows. Touch points come from the places stored in those rows, so gestures land
 * wherever DesktopView actually put each cell. Every gesture ends by idling the main looper, which
 * lets long-press timers, handlers and dialogs settle before a test asserts.
 */
package desktop;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.calroro.w10launcher.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import desktop.DB.ViewItemDB;
import desktop.Entity.ViewItem;

/** Drives the desktop as a user does: touches, long presses, drags, menu rows. */
public class Desk {
    static final String APP = "com.example.mail";

    static MainActivity start() {
        // Runs AsyncTask work on the calling thread, so background loads finish during setup and
        // tests never wait on other threads.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets posted layout and grid-loading messages run, so cells have stored places before a
        // test reads them.
        idle(100);
        return a;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static ViewItemDB cell(String label) {
        // Takes the first Desktop row with that label. It throws when there is none, so call it
        // only for items known to be present.
        return ViewItemDB.getItemByLabel(label, "Desktop").get(0);
    }

    static void touch(View v, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the event goes straight to the view rather
        // than through the window.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static void tapAt(MainActivity a, int x, int y) {
        touch(a.desktopView, MotionEvent.ACTION_DOWN, x, y);
        touch(a.desktopView, MotionEvent.ACTION_UP, x, y);
        idle(200);
    }

    static void tap(MainActivity a, String label) {
        // The 10 px offset puts the touch inside the cell instead of on its top-left corner, where
        // it meets its neighbours.
        tapAt(a, cell(label).xP + 10, cell(label).yP + 10);
    }

    /** Presses until the long press fires, moves to (x1, y1) and lifts there. */
    static void drag(MainActivity a, int x0, int y0, int x1, int y1) {
        touch(a.desktopView, MotionEvent.ACTION_DOWN, x0, y0);
        // One second of virtual time is longer than the system long-press timeout, so the press
        // has become a long press before the move.
        idle(1000);
        touch(a.desktopView, MotionEvent.ACTION_MOVE, x1, y1);
        // When (x1, y1) equals (x0, y0) this is a plain long press, which longPress relies on.
        touch(a.desktopView, MotionEvent.ACTION_UP, x1, y1);
        idle(200);
    }

    static void drag(MainActivity a, String from, String to) {
        drag(a, cell(from).xP + 10, cell(from).yP + 10, cell(to).xP + 10, cell(to).yP + 10);
    }

    /** A long press on the item's cell (null: on empty desktop, bottom right), opening its menu. */
    static void longPress(MainActivity a, String label) {
        // A point 2 px in from the bottom-right edge, which the tests treat as empty desktop, so
        // the desktop's own menu opens.
        int x = label == null ? a.desktopView.getWidth() - 2 : cell(label).xP + 10;
        int y = label == null ? a.desktopView.getHeight() - 2 : cell(label).yP + 10;
        drag(a, x, y, x, y);
    }

    static void clickText(View root, String text) {
        View v = find(root, text);
        // A menu row's text view need not be clickable itself, so this climbs to the nearest
        // ancestor that has a click listener. It assumes such an ancestor exists.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle(400);
    }

    public static View find(View v, String text) {
        // Depth-first search where the first match wins; only views actually shown count, so
        // hidden rows with the same text are skipped.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void ok() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(400);
    }

    static void installApp() {
        PackageManager pm = ApplicationProvider.getApplicationContext().getPackageManager();
        ComponentName main = new ComponentName(APP, APP + ".Main");
        // Registers a launcher activity for APP with the shadow PackageManager, so the desktop can
        // resolve it and start it.
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
    }

    static ViewItem app(String label) {
        // A shortcut to the activity that installApp registers; it has no resource icon name.
        ViewItem item = new ViewItem(label, "AppIcon", null, APP);
        item.infoName = APP + ".Main";
        return item;
    }
}
