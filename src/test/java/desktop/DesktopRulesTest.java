package desktop;

import static desktop.Desk.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calroro.w10launcher.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import desktop.DB.ViewItemDB;
import desktop.Entity.ViewItem;
import desktop.Util.Utils;

/** The rules of the desktop table that the desktop's actions rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DesktopRulesTest {

    @Test
    public void aDeletedItemLeavesItsCellWhichTheNextItemTakes() {
        MainActivity a = start();
        int rows = ViewItemDB.getAll("Desktop", "ASC").size();
        ViewItemDB user = cell("User");
        ViewItem item = Utils.getData("Desktop", "ASC").get(1);
        assertEquals("User", item.label);

        ViewItemDB.deleteItem(item);
        assertEquals(rows, ViewItemDB.getAll("Desktop", "ASC").size());
        assertEquals(0, ViewItemDB.getItemByLabel("User", "Desktop").size());
        ViewItemDB freed = ViewItemDB.getEmptySlots("Desktop").get(0);
        assertEquals(user.id, freed.id);
        assertEquals(user.yP, freed.yP);

        a.addShortcut(new ViewItem("Docs", "FileFolderIcon", "dir_icon", "/sdcard/Docs"));
        assertEquals(user.xP, cell("Docs").xP);
        assertEquals(user.yP, cell("Docs").yP);
        assertEquals(user.xL, cell("Docs").xL);
    }

    @Test
    public void removingAFolderTakesOnlyItsOwnItems() {
        MainActivity a = start();
        a.addShortcut(new ViewItem("Work", "AppFolderIcon", "filetype_dir", null));
        a.addShortcut(new ViewItem("Play", "AppFolderIcon", "filetype_dir", null));
        Utils.addToFolder("Work", app("Mail"));
        Utils.addToFolder("Work", app("Notes"));
        Utils.addToFolder("Play", app("Chess"));
        ViewItemDB work = cell("Work");

        ViewItemDB.deleteAppFolder("Work");
        assertEquals(0, Utils.getData("Work", "ASC").size());
        assertEquals(1, Utils.getData("Play", "ASC").size());
        assertEquals("AppEmpty", ViewItemDB.getEmptySlots("Desktop").get(0).type);
        assertEquals(work.id, ViewItemDB.getEmptySlots("Desktop").get(0).id);
        // A new folder of the old name starts empty.
        a.addShortcut(new ViewItem("Work", "AppFolderIcon", "filetype_dir", null));
        assertEquals(0, Utils.getData("Work", "ASC").size());
    }

    @Test
    public void theFreeCellsAreTheGridLessItsIconsAndNoMoreAreTaken() {
        // Before the first layout the grid has no cells: icons wait there to be placed.
        ArrayList<ViewItem> early = new ArrayList<>();
        early.add(new ViewItem("Early", "FileFolderIcon", "dir_icon", "/sdcard/e"));
        assertTrue(Utils.addItems(early, "Desktop"));
        assertEquals(-1, cell("Early").xP);

        MainActivity a = start();
        int cells = ViewItemDB.getAll("Desktop", "ASC").size();
        assertEquals(cells - 4, ViewItemDB.getEmptySlots("Desktop").size());
        assertTrue(cell("Early").xP >= 0);
        // Once laid out, the grid is the stored cells: no unplaced cell is added.
        assertEquals(cells, Utils.getGridData("Desktop", "ASC", cells + 10).size());

        ArrayList<ViewItem> many = new ArrayList<>();
        for (int i = 0; i <= cells - 4; i++) {
            many.add(new ViewItem("F" + i, "FileFolderIcon", "dir_icon", "/sdcard/" + i));
        }
        assertFalse(Utils.addItems(many, "Desktop"));
        assertEquals(0, ViewItemDB.getEmptySlots("Desktop").size());
        assertEquals(cells, ViewItemDB.getAll("Desktop", "ASC").size());
        assertEquals(0, ViewItemDB.getItemByLabel("F" + (cells - 4), "Desktop").size());
    }
}
