/*
 * Runs whole user scenarios on the desktop under Robolectric and checks both the screen and the
 * ViewItemDB rows behind it. Calling start() again within a test keeps the same database, which
 * shows what persists across restarts. The scenarios cover icon places in each orientation,
 * drag-swapping, dropping into folders, the wallpaper and desktop-icons menus, each item's context
 * menu, folder naming rules, a full desktop, and the floating desktop window.
 */
package desktop;

import static desktop.Desk.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calroro.w10launcher.R;
import com.calroro.w10launcher.activity.MainActivity;
import com.calroro.w10launcher.dialogs.FolderNameDialog;
import com.calroro.w10launcher.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import desktop.DB.ViewItemDB;
import desktop.Entity.ViewItem;
import desktop.Util.Utils;

/** What a user does on the desktop, run from MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DesktopJobsTest {

    /**
     * Reads the name argument of the fragment shown under FRAGMENT_ONE, which tells a test which
     * folder or system icon was opened. It fails when nothing is open.
     */
    private static String opened(MainActivity a) {
        return a.getFragmentManager().findFragmentByTag(Constants.FRAGMENT_ONE).getArguments().getString("name");
    }

    @Test
    public void iconsKeepTheirPortraitAndLandscapePlacesAcrossRestarts() {
        MainActivity a = start();
        ViewItemDB pc = cell("This PC"), user = cell("User");
        // On a fresh start This PC sits in the first column at x 0, with User below it in the same
        // column.
        assertEquals(0, pc.xP);
        assertEquals(pc.xP, user.xP);
        assertTrue(user.yP > pc.yP);

        // The landscape qualifier plus a restart lays out the landscape places, and the portrait
        // values must stay as they were.
        RuntimeEnvironment.setQualifiers("+land");
        a = start();
        ViewItemDB pcL = cell("This PC");
        assertNotEquals(-1, pcL.xL);
        assertEquals(pc.xP, pcL.xP);
        // A second landscape start reuses the stored xL and yL, so tapping there still opens User.
        a = start();
        tapAt(a, cell("User").xL + 10, cell("User").yL + 10);
        assertEquals("User", opened(a));

        RuntimeEnvironment.setQualifiers("+port");
        a = start();
        // Back in portrait, the places captured before any landscape run still hit User, and the
        // landscape x of This PC is unchanged.
        tapAt(a, user.xP + 10, user.yP + 10);
        assertEquals("User", opened(a));
        assertEquals(pcL.xL, cell("This PC").xL);

        // The grid size preference changes the cell size.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putInt("gridPos", 2).commit();
        // refreshAppGrid rereads the preference without a restart; gridPos 2 gives 60 dp cells.
        a.desktopView.refreshAppGrid();
        assertEquals(Utils.convertDpToPixel(a, 60), a.desktopView.mViewSize);
    }

    @Test
    public void dragSwapsIconsForGoodAndAnAppDropsIntoAFolderOnce_folderWindowStartsIt() {
        // Without the registered activity, tapping Mail would have nothing to start.
        installApp();
        MainActivity a = start();
        a.addShortcut(app("Mail"));
        a.addShortcut(new ViewItem("Work", "AppFolderIcon", "filetype_dir", null));
        // Refreshing puts the new shortcuts on the grid, so cell() can find their places.
        a.desktopView.refreshAppGrid();
        ViewItemDB mail = cell("Mail"), pc = cell("This PC");

        // Dropping onto an occupied cell swaps the two items' portrait places in the database.
        drag(a, "Mail", "This PC");
        assertEquals(pc.yP, cell("Mail").yP);
        assertEquals(mail.yP, cell("This PC").yP);
        // After a restart, a tap at This PC's old place starts the mail app, which shows the swap
        // was stored.
        a = start();
        tapAt(a, pc.xP + 10, pc.yP + 10);
        assertEquals(new ComponentName(APP, APP + ".Main"), shadowOf(a).getNextStartedActivity().getComponent());

        mail = cell("Mail");
        // Dropping an app on an AppFolderIcon adds a row to that folder. The cell Mail held stays
        // as an empty Desktop slot with the same id and yP.
        drag(a, "Mail", "Work");
        assertEquals(0, ViewItemDB.getItemByLabel("Mail", "Desktop").size());
        assertEquals(1, ViewItemDB.getItemByLabel("Mail", "Work").size());
        ViewItemDB freed = ViewItemDB.getEmptySlots("Desktop").get(0);
        assertEquals(mail.id, freed.id);
        assertEquals(mail.yP, freed.yP);

        // A second app of that name is refused and stays on the desktop.
        a.addShortcut(app("Mail"));
        a.desktopView.refreshAppGrid();
        drag(a, "Mail", "Work");
        assertEquals(a.getString(R.string.Shortcut_already_present), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ViewItemDB.getItemByLabel("Mail", "Desktop").size());
        assertEquals(1, ViewItemDB.getItemByLabel("Mail", "Work").size());

        // Tapping the folder opens its window. A touch at (40, 40) inside it lands on its first
        // item, Mail, which starts the app and closes the window.
        tap(a, "Work");
        idle(200);
        View window = a.desktopView.findViewById(R.id.folderView);
        touch(window, MotionEvent.ACTION_DOWN, 40, 40);
        touch(window, MotionEvent.ACTION_UP, 40, 40);
        assertEquals(new ComponentName(APP, APP + ".Main"), shadowOf(a).getNextStartedActivity().getComponent());
        assertNull(a.desktopView.findViewById(R.id.folderView));
    }

    @Test
    public void wallpapersSubmenuPicksAnImageAndDesktopIconsAddAndRemoveWithinTheFreeCells() {
        MainActivity a = start();
        // A long press on empty desktop opens the desktop menu; Wallpapers opens a submenu whose
        // rows include Desktop icons.
        longPress(a, null);
        clickText(a.desktopView, a.getString(R.string.wallpapers));
        assertTrue(a.desktopView.wallpaperMenu.isWallpaperMenuShowing());
        assertTrue(find(a.desktopView, a.getString(R.string.desktop_icons)).isShown());
        // Choosing the gallery starts the picker with GALLERY_CODE and closes the submenu, leaving
        // wallpaperMenu null.
        clickText(a.desktopView, a.getString(R.string.choose_from_gallery));
        assertEquals(Constants.GALLERY_CODE, shadowOf(a).getNextStartedActivityForResult().requestCode);
        assertNull(a.desktopView.wallpaperMenu);
        assertNull(find(a.desktopView, a.getString(R.string.desktop_icons)));

        // Mistake: more icons than free cells.
        int free = ViewItemDB.getEmptySlots("Desktop").size();
        for (int i = 0; i < free; i++) {
            a.addShortcut(new ViewItem("F" + i, "FileFolderIcon", "dir_icon", "/sdcard/" + i));
        }
        longPress(a, null);
        clickText(a.desktopView, a.getString(R.string.desktop_icons));
        ((CheckBox) ShadowAlertDialog.getLatestDialog().findViewById(R.id.cb_network)).performClick();
        ok();
        assertEquals(a.getString(R.string.shortcut_limit), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ViewItemDB.getItemByLabel("Network", "Desktop").size());

        // The dialog shows the current state, with User ticked. The desktop is still full, so
        // Network can only land in the cell that unticking User frees in the same OK.
        longPress(a, null);
        clickText(a.desktopView, a.getString(R.string.desktop_icons));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(((CheckBox) dialog.findViewById(R.id.cb_user)).isChecked());
        ((CheckBox) dialog.findViewById(R.id.cb_user)).performClick();
        ((CheckBox) dialog.findViewById(R.id.cb_network)).performClick();
        ok();
        assertEquals(0, ViewItemDB.getItemByLabel("User", "Desktop").size());
        // The new Network cell carries the network_icon resource name.
        assertEquals("network_icon", cell("Network").resIdName);
    }

    @Test
    public void itemMenusOpenRemoveAndRenameAndTheSystemIconComesBackByTheDialog() {
        installApp();
        MainActivity a = start();
        a.addShortcut(app("Mail"));
        a.addShortcut(new ViewItem("Docs", "FileFolderIcon", "dir_icon", "/sdcard/Docs"));
        a.addShortcut(new ViewItem("Work", "AppFolderIcon", "filetype_dir", null));
        a.addShortcut(new ViewItem("Play", "AppFolderIcon", "filetype_dir", null));
        // Gives Work a child row directly, so the rename can show that the folder's content moves
        // with it.
        Utils.addToFolder("Work", app("Mail"));
        a.desktopView.refreshAppGrid();
        // Counted once all four shortcuts are placed. Removing Mail, Docs and the renamed folder
        // later frees exactly three cells.
        int empty = ViewItemDB.getEmptySlots("Desktop").size();

        longPress(a, "Mail");
        clickText(a.desktopView, a.getString(R.string.open));
        assertEquals(APP, shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
        longPress(a, "Mail");
        // Remove deletes only the Desktop Mail row; the Mail inside Work is untouched.
        clickText(a.desktopView, a.getString(R.string.remove));
        assertEquals(0, ViewItemDB.getItemByLabel("Mail", "Desktop").size());

        longPress(a, "Docs");
        clickText(a.desktopView, a.getString(R.string.open));
        assertEquals("Docs", opened(a));
        // Closing the opened fragment lets the next long press reach the desktop.
        a.removeFragment(Constants.FRAGMENT_ONE);
        longPress(a, "Docs");
        clickText(a.desktopView, a.getString(R.string.remove));
        assertEquals(0, ViewItemDB.getItemByLabel("Docs", "Desktop").size());

        // Rename: a taken name is refused, a free one keeps the folder's items.
        longPress(a, "Work");
        clickText(a.desktopView, a.getString(R.string.rename));
        EditText name = ShadowAlertDialog.getLatestDialog().findViewById(R.id.et_userName);
        name.setText("Play");
        ok();
        assertEquals(a.getString(R.string.Shortcut_already_present), ShadowToast.getTextOfLatestToast());
        longPress(a, "Work");
        clickText(a.desktopView, a.getString(R.string.rename));
        ((EditText) ShadowAlertDialog.getLatestDialog().findViewById(R.id.et_userName)).setText("Desktop");
        ok();
        assertEquals(a.getString(R.string.write_another_folder_name), ShadowToast.getTextOfLatestToast());
        longPress(a, "Work");
        clickText(a.desktopView, a.getString(R.string.rename));
        ((EditText) ShadowAlertDialog.getLatestDialog().findViewById(R.id.et_userName)).setText("Office");
        ok();
        // The child row now belongs to Office, and the folder keeps its AppFolderIcon type.
        assertEquals(1, ViewItemDB.getItemByLabel("Mail", "Office").size());
        assertEquals("AppFolderIcon", cell("Office").type);
        longPress(a, "Office");
        clickText(a.desktopView, a.getString(R.string.open));
        assertTrue(a.desktopView.findViewById(R.id.folderView).isShown());
        // Closing the folder window with its cross lets the following long press reach the Office
        // cell.
        a.desktopView.findViewById(R.id.cross_btn).performClick();
        longPress(a, "Office");
        clickText(a.desktopView, a.getString(R.string.remove));
        // Removing a folder also deletes every row stored under its name.
        assertEquals(0, ViewItemDB.getAll("Office", "ASC").size());
        assertEquals(empty + 3, ViewItemDB.getEmptySlots("Desktop").size());

        // Removing a system icon clears its is...ShortcutPresent flag, so the desktop-icons dialog
        // then shows This PC unticked, and ticking it puts the icon back.
        longPress(a, "This PC");
        clickText(a.desktopView, a.getString(R.string.open));
        assertEquals("This PC", opened(a));
        a.removeFragment(Constants.FRAGMENT_ONE);
        longPress(a, "This PC");
        clickText(a.desktopView, a.getString(R.string.remove));
        assertEquals(0, ViewItemDB.getItemByLabel("This PC", "Desktop").size());
        longPress(a, null);
        clickText(a.desktopView, a.getString(R.string.desktop_icons));
        CheckBox pc = ShadowAlertDialog.getLatestDialog().findViewById(R.id.cb_this_pc);
        assertFalse(pc.isChecked());
        pc.performClick();
        ok();
        assertEquals(1, ViewItemDB.getItemByLabel("This PC", "Desktop").size());
    }

    @Test
    public void folderNameDialogMakesAFolderAndRefusesDesktopDuplicatesAndAFullDesktop() {
        MainActivity a = start();
        // A table pairing each name with the toast it should produce; null means the name is
        // accepted without a toast.
        String[] names = {"Desktop", "User", "Games"};
        String[] toasts = {a.getString(R.string.write_another_folder_name), a.getString(R.string.Shortcut_already_present), null};
        for (int i = 0; i < names.length; i++) {
            // Clears earlier toasts, so a null expectation is not met by an old message.
            ShadowToast.reset();
            new FolderNameDialog(a).showDialog();
            ((EditText) ShadowAlertDialog.getLatestDialog().findViewById(R.id.et_userName)).setText(names[i]);
            ok();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // The name Desktop is rejected and never stored as a folder row.
        assertEquals(0, ViewItemDB.getItemByLabel("Desktop", "Desktop").size());
        assertEquals("AppFolderIcon", cell("Games").type);

        // With every free cell filled, a new folder is refused with shortcut_limit_reached, a
        // different string from the icon dialog's shortcut_limit.
        int free = ViewItemDB.getEmptySlots("Desktop").size();
        for (int i = 0; i < free; i++) {
            a.addShortcut(new ViewItem("F" + i, "FileFolderIcon", "dir_icon", "/sdcard/" + i));
        }
        new FolderNameDialog(a).showDialog();
        ((EditText) ShadowAlertDialog.getLatestDialog().findViewById(R.id.et_userName)).setText("More");
        ok();
        assertEquals(a.getString(R.string.shortcut_limit_reached), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ViewItemDB.getItemByLabel("More", "Desktop").size());
    }

    /**
     * Native graphics mode makes Robolectric rasterise draw calls for real, so getPixel below
     * reads the colours actually drawn.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void desktopIconsWindowFollowsTheFingerDragsByItsTitleBarAndCloses() {
        MainActivity a = start();
        // The finger goes down before the window is created, so the window follows that touch as
        // it moves.
        touch(a.desktopView, MotionEvent.ACTION_DOWN, 150, 200);
        a.desktopView.createDesktopWindow();
        idle(100);
        View window = a.desktopView.currentWindow;
        touch(a.desktopView, MotionEvent.ACTION_MOVE, 200, 300);
        touch(a.desktopView, MotionEvent.ACTION_UP, 200, 300);
        int w = a.desktopView.getWidth(), h = a.desktopView.getHeight();
        a.desktopView.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
        // Expected place: centred horizontally on the finger, with its top 30 dp above it; for
        // example, a 400 px wide window puts x at 0.
        int x = 200 - window.getWidth() / 2, y = 300 - Utils.convertDpToPixel(a, 30);
        // The tolerance of 1 px allows for rounding of the float positions.
        assertEquals(x, window.getX(), 1);
        assertEquals(y, window.getY(), 1);

        // Dragged by the title bar, the bar is drawn at its new place on the desktop.
        touch(a.desktopView, MotionEvent.ACTION_DOWN, x + 5, y + 5);
        touch(a.desktopView, MotionEvent.ACTION_MOVE, x + 65, y + 85);
        touch(a.desktopView, MotionEvent.ACTION_UP, x + 65, y + 85);
        idle(100);
        Bitmap shown = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        a.desktopView.draw(new Canvas(shown));
        assertEquals(0xFF1E1E1E, shown.getPixel(x + 62, y + 82));
        assertNotEquals(0xFF1E1E1E, shown.getPixel(x + 2, y + 2));

        // Closing removes the window from its parent and clears currentWindow.
        window.findViewById(R.id.closeBtn).performClick();
        assertNull(window.getParent());
        assertNull(a.desktopView.currentWindow);
    }
}
