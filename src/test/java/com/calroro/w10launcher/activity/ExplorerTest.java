/*
 * Tests the file explorer windows of MainActivity by working their views as a user would. Windows
 * open through the activity's onItemClickListener, and folders are reached by typing an address.
 * Rows are then tapped, long-pressed or ticked by their position in the adapter's file list.
 * AsyncTask work runs on the calling thread, and settle advances main-looper time, so each step
 * can be checked right after it. The rule tests call FileListSorter, FileMover and Util directly.
 * All files sit under the external storage root, and desktop rows are read back from ViewItemDB to
 * check the bin icon and folder shortcuts.
 */
package com.calroro.w10launcher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calroro.w10launcher.R;
import com.calroro.w10launcher.callbacks.OperationCallback;
import com.calroro.w10launcher.model.Attributes;
import com.calroro.w10launcher.model.FileListEntry;
import com.calroro.w10launcher.util.Constants;
import com.calroro.w10launcher.util.FileListSorter;
import com.calroro.w10launcher.util.PreferenceHelper;
import com.calroro.w10launcher.util.Util;
import com.calroro.w10launcher.workers.FileMover;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import desktop.DB.ViewItemDB;

/**
 * The file explorer run from MainActivity's windows, then the rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class ExplorerTest {
    /**
     * Built fresh before each test.
     */
    private MainActivity activity;
    /**
     * The external storage directory, under which every test makes its files.
     */
    private File root;

    @Before
    public void setUp() {
        // Running AsyncTask bodies on the calling thread makes listings, copies and moves finish
        // within performClick or execute, so assertions can follow directly.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Written before the activity is built, so its start-up reads the value false.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("showUsernameDialog", false).commit();
        root = Environment.getExternalStorageDirectory();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    // ---- This PC, browse, open ----

    @Test
    public void thisPcBrowsesSortedFoldersAndOpensFiles() throws Exception {
        // Registers 100 blocks with 25 free and 25 available for the data directory. That leaves
        // 75 of 100 in use, which the C drive's bar must show as progress 75.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 25, 25);
        File home = new File(root, "browse");
        write(new File(home, "b_dir/x.txt"), "x");
        new File(home, "A_dir").mkdirs();
        write(new File(home, "c.txt"), "c");
        write(new File(home, "b.jpg"), "b");
        write(new File(home, "a.jpg"), "a");

        FileListFragment f = open("This PC", Constants.THIS_PC_PKG);
        View v = f.getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.nestedScrollView).getVisibility());
        // Only the unit of the drive detail text is checked, not its number.
        assertEquals(75, ((ProgressBar) v.findViewById(R.id.drive_c_progress)).getProgress());
        assertTrue(((TextView) v.findViewById(R.id.tv_drive_c_detail)).getText().toString().endsWith(" GB"));

        click(f, R.id.c_drive);
        tap(f, "browse");
        // Folders come first, then files, each group by name.
        assertEquals(Arrays.asList("A_dir", "b_dir", "a.jpg", "b.jpg", "c.txt"), names(f));
        tap(f, "b_dir");
        assertEquals(Collections.singletonList("x.txt"), names(f));
        // Back retraces the folders visited, while up goes to the parent. After going up to the
        // root, back leads to the This PC view, not to the root again.
        click(f, R.id.back_btn);
        assertEquals(home.getPath(), f.currentDir.getPath());
        click(f, R.id.up_btn);
        assertEquals(root.getPath(), f.currentDir.getPath());
        click(f, R.id.back_btn);
        assertEquals("This PC", f.folderpath.getText().toString());
        assertEquals(View.VISIBLE, v.findViewById(R.id.nestedScrollView).getVisibility());

        // a typed address that is no folder is refused; a folder opens
        click(f, R.id.address);
        // The address dialog's view is the EditText itself, so the shadow's view is cast directly.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(new File(home, "nope").getPath());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A path that is not a folder leaves the dialog open with a toast, so the same dialog can
        // be filled again.
        assertTrue(d.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("is not a folder"));
        ((EditText) shadowOf(d).getView()).setText(home.getPath());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(home.getPath(), f.currentDir.getPath());
        // With a folder open, the file list layout is shown in place of This PC's drive view.
        assertEquals(View.VISIBLE, v.findViewById(R.id.listView_linear_layout).getVisibility());

        // An image opens the app's own viewer with its absolute path as an extra. Another file
        // goes through a chooser that wraps an ACTION_VIEW intent for it.
        tap(f, "a.jpg");
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(new File(home, "a.jpg").getAbsolutePath(), viewer.getStringExtra("image_path"));
        tap(f, "c.txt");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().getPath().endsWith("c.txt"));

        // Quick Access lists Downloads; a second window opens beside; maximise, restore,
        // minimise (Quick Access "Desktop") and close
        ExpandableListView quick = v.findViewById(R.id.quick_link_listview);
        // Flat positions count the group header as 0, so 1 and 2 are the group's first two
        // children. Here those are Desktop and Downloads.
        quick.expandGroup(0);
        quick.performItemClick(null, 2, 0);
        settle();
        assertEquals(Util.getDownloadsFolder().getPath(), f.currentDir.getPath());
        // With one window open, the next one opened is FRAGMENT_TWO, which open returns.
        FileListFragment two = open("User", Constants.USER_PKG);
        assertEquals(View.VISIBLE, activity.fragment_one_layout.getVisibility());
        assertEquals(View.VISIBLE, activity.fragment_two_layout.getVisibility());
        // The max button toggles. Its first press hides the other window, and its second press
        // shows it again.
        click(two, R.id.max_btn);
        assertEquals(View.GONE, activity.fragment_one_layout.getVisibility());
        click(two, R.id.max_btn);
        assertEquals(View.VISIBLE, activity.fragment_one_layout.getVisibility());
        // Desktop in the first window's Quick Access hides that first window.
        quick.performItemClick(null, 1, 0);
        assertEquals(View.GONE, activity.fragment_one_layout.getVisibility());
        // With the first window hidden and the second closed, the desktop grid shows.
        click(two, R.id.cross_btn);
        assertEquals(View.VISIBLE, activity.grid_layout.getVisibility());
    }

    // ---- file operations ----

    @Test
    public void fileOperationsInAndAcrossWindows() throws Exception {
        // Two windows, one per folder, so copy and cut are made in one window and pasted in the
        // other.
        File src = new File(root, "ops");
        File dest = new File(root, "dest");
        write(new File(src, "f.txt"), "copy me");
        write(new File(src, "g.txt"), "move me");
        dest.mkdirs();
        FileListFragment one = open("This PC", Constants.THIS_PC_PKG);
        go(one, src);
        FileListFragment two = open("This PC", Constants.THIS_PC_PKG);
        go(two, dest);

        click(one, R.id.newfolder);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // OK with an empty name leaves the dialog open; a name is needed before the folder is
        // made.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.et_userName)).setText("New");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(d.isShowing());
        assertTrue(names(one).contains("New"));

        // The long press selects the row and the copy button marks it. Paste in the other window
        // then asks for confirmation, which ok answers.
        longPress(one, "f.txt");
        click(one, R.id.copy_btn);
        click(two, R.id.paste_btn);
        ok();
        assertEquals("copy me", read(new File(dest, "f.txt")));
        // A copy leaves the source in place; the cut below removes it.
        assertTrue(new File(src, "f.txt").exists());

        longPress(one, "g.txt");
        click(one, R.id.cut_btn);
        click(two, R.id.paste_btn);
        ok();
        assertEquals("move me", read(new File(dest, "g.txt")));
        assertFalse(new File(src, "g.txt").exists());
        // Both windows show the change. The target window lists both files, and the source window
        // keeps the new folder and the copied file.
        assertEquals(Arrays.asList("f.txt", "g.txt"), names(two));
        assertEquals(Arrays.asList("New", "f.txt"), names(one));

        longPress(one, "f.txt");
        click(one, R.id.rename_btn);
        d = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(d).getView();
        input.setText("New");
        // A name already taken, here the folder made above, is refused with a toast while the
        // dialog stays open.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(d.isShowing());
        assertEquals("New already exists", ShadowToast.getTextOfLatestToast());
        input.setText("h.txt");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Arrays.asList("New", "h.txt"), names(one));

        longPress(one, "h.txt");
        click(one, R.id.property_btn);
        String props = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The properties message must hold both the name and the folder path, and the assertion
        // message shows it on failure.
        assertTrue(props, props.contains("h.txt") && props.contains(src.getAbsolutePath()));

        // delete moves into the Recycle Bin, and the desktop's bin turns full
        longPress(one, "h.txt");
        // No confirmation is answered outside the bin; the file moves as soon as delete is
        // clicked.
        click(one, R.id.delete_btn);
        File bin = new File(root, ".Recycle Bin");
        assertEquals("copy me", read(new File(bin, "h.txt")));
        assertFalse(new File(src, "h.txt").exists());
        // The desktop's Recycle Bin row switches its icon name once the bin holds a file.
        assertEquals("recycle_bin_filled", binIcon());

        // inside the Recycle Bin delete removes for good
        FileListFragment binWindow = open("Recycle Bin", Constants.RECYCLE_BIN_PKG);
        assertEquals(Collections.singletonList("h.txt"), names(binWindow));
        longPress(binWindow, "h.txt");
        click(binWindow, R.id.delete_btn);
        // Inside the bin, delete asks for confirmation first.
        ok();
        assertFalse(new File(bin, "h.txt").exists());
        assertEquals("recycle_bin", binIcon());

        // Select all in the more popup marks every entry of the first window's adapter.
        popup(one).findViewById(R.id.rl_select_all).performClick();
        for (FileListEntry entry : one.adapter.files) {
            assertTrue(entry.isSelected());
        }
    }

    // ---- more menu ----

    @Test
    public void moreMenuSharesZipsUnzipsAndMakesFolderShortcut() throws Exception {
        // The out folder lies inside the zipped folder, so the archive can be copied into it and
        // unpacked there.
        File dir = new File(root, "zipme");
        File out = new File(dir, "out");
        write(new File(dir, "a.txt"), "alpha");
        write(new File(dir, "b.txt"), "beta");
        out.mkdirs();
        FileListFragment f = open("This PC", Constants.THIS_PC_PKG);
        go(f, dir);

        longPress(f, "a.txt");
        // Share starts a chooser whose inner intent carries the file's Uri as EXTRA_STREAM.
        popup(f).findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(shared.getPath().endsWith("a.txt"));

        longPress(f, "a.txt");
        // The long press selects a.txt and the tick adds b.txt, so the archive gets both files.
        check(f, "b.txt");
        popup(f).findViewById(R.id.zip).performClick();
        settle();
        String zip = null;
        // The archive's name is not fixed by the test; the last listed name ending in .zip is
        // taken.
        for (String name : names(f)) {
            zip = name.endsWith(".zip") ? name : zip;
        }
        assertNotNull(zip);

        // a file that is no archive is refused
        longPress(f, "a.txt");
        popup(f).findViewById(R.id.unzip).performClick();
        settle();
        // A plain text file cannot be extracted, and the toast names it.
        assertEquals("Unable to extract a.txt", ShadowToast.getTextOfLatestToast());

        // With the copy pasted into out, unzipping it there puts its entries beside it.
        longPress(f, zip);
        click(f, R.id.copy_btn);
        tap(f, "out");
        click(f, R.id.paste_btn);
        ok();
        longPress(f, zip);
        popup(f).findViewById(R.id.unzip).performClick();
        settle();
        assertEquals("alpha", read(new File(out, "a.txt")));
        assertEquals("beta", read(new File(out, "b.txt")));

        // a shortcut needs a folder; the folder's shortcut opens that folder
        click(f, R.id.up_btn);
        longPress(f, "a.txt");
        popup(f).findViewById(R.id.rl_createShortcut).performClick();
        assertEquals("Please select a folder to create shortcut", ShadowToast.getTextOfLatestToast());
        longPress(f, "out");
        popup(f).findViewById(R.id.rl_createShortcut).performClick();
        settle();
        // The shortcut is stored as a desktop row labelled with the folder's name. Opening a
        // window from its label and pkg must show that folder and its three files.
        ViewItemDB item = ViewItemDB.getItemByLabel("out", "Desktop").get(0);
        assertEquals("FileFolderIcon", item.type);
        FileListFragment window = open(item.label, item.pkg);
        assertEquals(out.getPath(), window.currentDir.getPath());
        assertEquals(Arrays.asList("a.txt", "b.txt", zip), names(window));
    }

    // ---- image viewer ----

    @Test
    public void imageViewerSwipesSharesAndShowsDetails() throws Exception {
        // The text file is not a picture, so the pager must hold just the two images.
        File dir = new File(root, "pics");
        write(new File(dir, "a.jpg"), "a");
        write(new File(dir, "b.png"), "b");
        write(new File(dir, "c.txt"), "c");
        FileListFragment f = open("This PC", Constants.THIS_PC_PKG);
        go(f, dir);
        tap(f, "a.jpg");
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(viewer.image_paths.get(pager.getCurrentItem()).endsWith("a.jpg"));
        // One minus the current index switches to the other of the two pages, whichever was first.
        pager.setCurrentItem(1 - pager.getCurrentItem());

        viewer.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(shared.getPath().endsWith("b.png"));
        viewer.findViewById(R.id.iv_detail).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("b.png"));

        // With no image_path extra the viewer shows the error toast.
        Robolectric.buildActivity(ImageViewerActivity.class).setup();
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        // A picture in a folder that can't be listed is shown alone.
        viewer = Robolectric.buildActivity(ImageViewerActivity.class, new Intent()
                .putExtra("image_path", new File(root, "gone/c.jpg").getPath())).setup().get();
        // The pager then holds one page, the given picture alone.
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount());
    }

    // ---- rules ----

    @Test
    public void sortingPutsFoldersFirstByNameUntilSetOtherwise() throws Exception {
        // The size and time given here are set on the entry, not on the disk; calling mkdirs on a
        // file already written changes nothing. The times 3, 2 and 1 ms give the order the MTIME
        // sort checks below.
        FileListEntry dir = entry(new File(root, "s/zdir"), 0, 3);
        FileListEntry big = entry(write(new File(root, "s/B.txt"), "big"), 30, 2);
        FileListEntry small = entry(write(new File(root, "s/a.txt"), "s"), 10, 1);
        // Folders on top, then by name with case ignored: a.txt comes before B.txt, although 'B'
        // sorts before 'a' by character code.
        assertEquals(Arrays.asList(dir, small, big), sorted(dir, big, small));

        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(PreferenceHelper.PREF_DIRS_ON_TOP, false)
                .putString(PreferenceHelper.PREF_SORT_FIELD, "SIZE")
                .putString(PreferenceHelper.PREF_SORT_DIR, "desc").commit();
        // Without folders on top and by size, descending, the order is 30, 10, 0.
        assertEquals(Arrays.asList(big, small, dir), sorted(dir, big, small));
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(PreferenceHelper.PREF_SORT_FIELD, "MTIME").putString(PreferenceHelper.PREF_SORT_DIR, "asc").commit();
        // By time ascending the order is 1, 2, 3 ms, so the folder comes last.
        assertEquals(Arrays.asList(small, big, dir), sorted(dir, big, small));
    }

    @Test
    public void cutOfSeveralItemsInOneWindowMovesThemAllInTheOther() throws Exception {
        File src = new File(root, "many");
        File dest = new File(root, "target");
        write(new File(src, "1.txt"), "one");
        write(new File(src, "2.txt"), "two");
        dest.mkdirs();
        FileListFragment one = open("This PC", Constants.THIS_PC_PKG);
        go(one, src);
        FileListFragment two = open("This PC", Constants.THIS_PC_PKG);
        go(two, dest);
        longPress(one, "1.txt");
        // The tick adds 2.txt to the long-pressed 1.txt, so one cut carries both files.
        check(one, "2.txt");
        click(one, R.id.cut_btn);
        click(two, R.id.paste_btn);
        ok();
        assertEquals(Arrays.asList("1.txt", "2.txt"), names(two));
        // The source folder remains but must be left empty.
        assertEquals(Collections.emptyList(), Arrays.asList(src.list()));
        assertEquals("Move complete", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pasteCopiesWholeFoldersAndKeepsNamesApart() throws Exception {
        File src = new File(root, "tree");
        write(new File(src, "sub/inner.txt"), "inner");
        write(new File(src, "top.txt"), "top");
        File dest = new File(root, "copies");
        dest.mkdirs();
        FileListFragment f = open("This PC", Constants.THIS_PC_PKG);
        List<String> results = new ArrayList<>();

        // Mode 0 leaves the source in place and mode 1 removes it, as the assertions below show.
        Util.setPasteSrcFile(src, 0);
        // Pasting the same folder twice keeps both copies: the first is named tree, the second
        // tree (1), and the later cut tree (2).
        new FileMover(f, Util.getPasteMode(), record(results)).execute(dest);
        new FileMover(f, Util.getPasteMode(), record(results)).execute(dest);
        settle();
        assertEquals("inner", read(new File(dest, "tree/sub/inner.txt")));
        assertEquals("top", read(new File(dest, "tree (1)/top.txt")));
        assertTrue(new File(src, "sub/inner.txt").exists());

        Util.setPasteSrcFile(src, 1);
        new FileMover(f, Util.getPasteMode(), record(results)).execute(dest);
        settle();
        assertEquals("inner", read(new File(dest, "tree (2)/sub/inner.txt")));
        assertFalse(src.exists());
        // Each FileMover reports once through its callback, so three pastes give three entries.
        assertEquals(Arrays.asList("ok", "ok", "ok"), results);
    }

    @Test
    public void recycleBinIsHiddenOnTheStorageRootAndCannotBeDeleted() throws Exception {
        // The bin is a hidden folder named ".Recycle Bin" right under the storage root and exists
        // as a folder once asked for.
        File bin = Util.getHiddenRecycleBin();
        assertEquals(new File(root, ".Recycle Bin").getPath(), bin.getPath());
        assertTrue(bin.isDirectory());
        assertTrue(Util.isRoot(root));

        FileListFragment f = open("This PC", Constants.THIS_PC_PKG);
        click(f, R.id.c_drive);
        // At the root the bin shows in the listing, so it can be long-pressed.
        longPress(f, ".Recycle Bin");
        click(f, R.id.delete_btn);
        assertEquals("Recycle Bin cannot be deleted", ShadowToast.getTextOfLatestToast());
        // The refused delete leaves the folder as it was.
        assertTrue(bin.isDirectory());
        // Back from the root, entered from This PC, returns to the This PC view.
        click(f, R.id.back_btn);
        assertEquals("This PC", f.folderpath.getText().toString());
    }

    /**
     * A copy made while only one window was open can still be pasted in a window opened
     * afterwards.
     */
    @Test
    public void aWindowOpenedAfterACopyPastesIt() throws Exception {
        File src = new File(root, "early");
        File dest = new File(root, "late");
        write(new File(src, "e.txt"), "early copy");
        dest.mkdirs();
        FileListFragment one = open("This PC", Constants.THIS_PC_PKG);
        go(one, src);
        longPress(one, "e.txt");
        click(one, R.id.copy_btn);

        FileListFragment two = open("This PC", Constants.THIS_PC_PKG);
        go(two, dest);
        click(two, R.id.paste_btn);
        ok();
        assertEquals("early copy", read(new File(dest, "e.txt")));
    }

    // ---- helpers ----

    private void settle() {
        // Eight steps of 600 ms give 4.8 s of looper time. Stepping lets work posted by an earlier
        // step run within the later ones.
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
    }

    private FileListFragment open(String name, String pkg) {
        // Opens the window as a desktop item click does. The newest window is FRAGMENT_TWO when
        // two are open, otherwise FRAGMENT_ONE.
        activity.onItemClickListener(new Attributes(name, false, 0, pkg, false), "");
        settle();
        Fragment two = activity.getFragmentManager().findFragmentByTag(Constants.FRAGMENT_TWO);
        return (FileListFragment) (two != null ? two
                : activity.getFragmentManager().findFragmentByTag(Constants.FRAGMENT_ONE));
    }

    private void click(FileListFragment f, int id) {
        f.getView().findViewById(id).performClick();
        settle();
    }

    /**
     * Presses the positive button of the newest dialog, such as a paste or delete confirmation.
     */
    private void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private View popup(FileListFragment f) {
        click(f, R.id.more);
        // The more menu shows in a PopupWindow, and its content view holds the menu's entries.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Types the folder's address. */
    private void go(FileListFragment f, File dir) {
        click(f, R.id.address);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(dir.getPath());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private List<String> names(FileListFragment f) {
        List<String> names = new ArrayList<>();
        for (FileListEntry entry : f.adapter.files) {
            names.add(entry.getName());
        }
        return names;
    }

    private int position(FileListFragment f, String name) {
        int position = names(f).indexOf(name);
        // Fails with the current names listed when the name is missing.
        assertTrue(name + " in " + names(f), position >= 0);
        return position;
    }

    private void tap(FileListFragment f, String name) {
        ListView list = f.getView().findViewById(R.id.listView);
        list.performItemClick(null, position(f, name), 0);
        settle();
    }

    private void longPress(FileListFragment f, String name) {
        ListView list = f.getView().findViewById(R.id.listView);
        int position = position(f, name);
        // The listener is called directly with a placeholder row view, and the position is passed
        // as both position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, new View(activity), position, position);
    }

    /** Ticks the row's checkbox. */
    private void check(FileListFragment f, String name) {
        ListView list = f.getView().findViewById(R.id.listView);
        // The row is built by the adapter for that position rather than taken from the ListView's
        // children.
        View row = f.adapter.getView(position(f, name), null, list);
        ((CheckBox) row.findViewById(R.id.file_checkbox)).performClick();
    }

    private String binIcon() {
        // The icon name stored on the first desktop row labelled Recycle Bin.
        return ViewItemDB.getItemByLabel("Recycle Bin", "Desktop").get(0).resIdName;
    }

    private List<FileListEntry> sorted(FileListEntry... entries) {
        List<FileListEntry> list = new ArrayList<>(Arrays.asList(entries));
        Collections.sort(list, new FileListSorter(activity));
        return list;
    }

    private static FileListEntry entry(File file, long size, long time) {
        file.mkdirs();
        FileListEntry entry = new FileListEntry(file.getPath());
        entry.setSize(size);
        entry.setLastModified(new Date(time));
        return entry;
    }

    /**
     * Records "ok" or "failed" once for each finished operation, in the order the callbacks
     * arrive.
     */
    private static OperationCallback<Void> record(final List<String> results) {
        return new OperationCallback<Void>() {
            @Override
            public Void onSuccess() {
                results.add("ok");
                return null;
            }

            @Override
            public void onFailure(Throwable e) {
                results.add("failed");
            }
        };
    }

    private static File write(File file, String text) throws Exception {
        // Parent folders are made first, so nested paths such as "b_dir/x.txt" can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws Exception {
        // Read back with the same UTF-8 charset they were written with.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
