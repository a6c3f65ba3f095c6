/*
 * Draws one file-manager window inside MainActivity and switches between a drives view, a local
 * folder list, an FTP server panel, an FTP client panel and a LAN host list by toggling which
 * layouts are visible. A Finder task reads each local folder in the background and hands the
 * result to setCurrentDirAndChilren, which refills the list that FileListAdapter shows. Copy, cut,
 * delete and move-to-bin work on the selection list kept on MainActivity: the first entry is
 * started directly, and an OperationCallback takes the next entry half a second after each success
 * until the list is empty. FTP work runs in AsyncTasks over one shared MyFTPClient. For LAN,
 * addHost gathers discovered hosts, and stopDiscovering then asks each for a comma-separated name
 * and file list that fills the host list. Files marked for network sharing are stored through
 * FilesPathDAO and passed, comma-joined, to the static HTTPServer.
 */
package com.calroro.w10launcher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.documentfile.provider.DocumentFile;

import com.calroro.w10launcher.DB.FilesPathDAO;
import com.calroro.w10launcher.DB.FilesPathTable;
import com.calroro.w10launcher.FileExplorerApp;
import com.calroro.w10launcher.FtpClient.Content;
import com.calroro.w10launcher.FtpClient.MyFTPClient;
import com.calroro.w10launcher.HTTP.HTTPClient;
import com.calroro.w10launcher.HTTP.HTTPServer;
import com.calroro.w10launcher.HTTP.OnServerResponseListener;
import com.calroro.w10launcher.NetworkDiscovery.AbstractDiscovery;
import com.calroro.w10launcher.NetworkDiscovery.DefaultDiscovery;
import com.calroro.w10launcher.NetworkDiscovery.HostBean;
import com.calroro.w10launcher.R;
import com.calroro.w10launcher.adapters.ExpandableListAdapter;
import com.calroro.w10launcher.adapters.FileListAdapter;
import com.calroro.w10launcher.adapters.FolderCustomGridAdapter;
import com.calroro.w10launcher.adapters.NetworkExpListAdapter;
import com.calroro.w10launcher.callbacks.CancellationCallback;
import com.calroro.w10launcher.callbacks.OperationCallback;
import com.calroro.w10launcher.model.Attributes;
import com.calroro.w10launcher.model.FileListEntry;
import com.calroro.w10launcher.model.FileListing;
import com.calroro.w10launcher.model.HostObj;
import com.calroro.w10launcher.model.NetworkDetail;
import com.calroro.w10launcher.model.QuickLinkDetail;
import com.calroro.w10launcher.model.SubLinkDetail;
import com.calroro.w10launcher.util.FileActionsHelper;
import com.calroro.w10launcher.util.PreferenceHelper;
import com.calroro.w10launcher.util.Util;
import com.calroro.w10launcher.workers.FileMover;
import com.calroro.w10launcher.workers.Finder;
import com.calroro.w10launcher.workers.Trasher;
import com.calroro.w10launcher.workers.Unzip;
import com.calroro.w10launcher.workers.Zip;

import desktop.Entity.ViewItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPFile;

/**
 * Acts as the View.OnClickListener for every button wired in clickListners, and as the
 * OnItemClickListener of the remote content list, where a tap opens the download prompt for that
 * row.
 */
@SuppressWarnings("deprecation")
public class FileListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Static, so one server is shared by every window built from this class. onCreateView creates
     * it from the saved share paths, refreshHttpServer and the unshare action repoint it with
     * setPaths, and onDestroy calls its onDestroy.
     */
    public static HTTPServer httpServer;

    /**
     * Parallel to FolderImages: onCreateView pairs FolderNames[i] with FolderImages[i] for each
     * grid tile, so both arrays need the same length and order.
     */
    public static String[] FolderNames = {"Documents", "Downloads", "Pictures", "Videos"};

    public static int[] FolderImages = {R.drawable.document_folder, R.drawable.download_folder,
            R.drawable.pictures_folder, R.drawable.videos_folder};

    /**
     * These static lists and their sublists are replaced each time prepareListData runs, so the
     * window that built its side panel last owns them. The expandable-list listeners look entries
     * up in them by group and child position.
     */
    public static ArrayList<NetworkDetail> networkArrayListItems;

    public static ArrayList<SubLinkDetail> networkSubLinkItems;
    public static ArrayList<QuickLinkDetail> quickLinkArrayListItems;

    public static ArrayList<SubLinkDetail> quickSubLinkItems;
    /**
     * Bundle key under which onSaveInstanceState stores the current folder's absolute path and
     * initRootDir reads it back.
     */
    private static final String CURRENT_DIR_DIR = "current-dir";
    /**
     * Request code for the upload file chooser. onActivityResult matches on it, and the only other
     * code it handles is 11, for a chosen bookmark.
     */
    private static final int FILE_SELECT_CODE = 0;
    private static final String TAG = FileListFragment.class.getName();
    /**
     * Address of the last host passed to Login. It is reused when Login retries on the other port
     * and when a LAN download finds the connection closed.
     */
    String IP;
    /**
     * Hidden recycle-bin folder. moveToBin sets it before the first move so that callbackMove can
     * send every later item to the same place.
     */
    private File RecycleBin;
    private ImageView TitleBarImage;
    private TextView TitleBarName;
    public FileListAdapter adapter;
    private FileExplorerApp app;
    /**
     * Segments of the tapped shared path split on "/", set in lanOnItemClick. ChangeDir climbs
     * baseDir.length - 3 levels with it, and DownloadFile disconnects at once when the length is
     * 3.
     */
    private String[] baseDir;
    private Button btnContent;
    private Button btnDisconnect;
    private Button btnUpload;
    private ListView contentList;
    public File currentDir;
    private LinearLayout dDriveBtn;
    private FilesPathDAO dao;
    private ProgressBar drive_c_progress;
    private ProgressBar drive_d_progress;
    private LinearLayout drivesLayout;
    private ListView explorerListView;
    private File file;
    private FileListEntry fileListEntry;
    /**
     * File names parallel to recPathList: entry i is the text after the last "/" of
     * recPathList[i]. It serves both as the remote name to download and as the row label.
     */
    private String[] fileNames;
    /**
     * The same list object the FileListAdapter was built on, so it is cleared and refilled in
     * place rather than replaced.
     */
    private List<FileListEntry> files;
    /**
     * Preference read in onCreateView. When true, a listing reached by going up scrolls to the
     * folder that was just left.
     */
    private boolean focusOnParent;
    public EditText folderpath;
    private LinearLayout ftp_client_display_ll;
    private LinearLayout ftp_server_main_ll;
    /**
     * Created anew on each LAN host tap and shared by Login, ChangeDir, DownloadFile, UploadFile,
     * Updatelist, Disconnect and isConnected, all of which dereference it.
     */
    private MyFTPClient ftpclient;
    /**
     * Loaded from a string-array resource. setCurrentDirAndChilren rewrites slot 0 with the
     * current folder's name, or with the filesystem label at the root.
     */
    private CharSequence[] gotoLocations;
    public TextView helpText;
    private HostsAdapter hostAdapter;
    /**
     * Raw replies from discovered hosts, each shaped "name,path1,path2,...". A host-list tap
     * splits the reply found at the tapped position.
     */
    List<String> hostNames;
    /**
     * True from a host tap until the first successful Login, which uses it to show the client
     * panel only once.
     */
    boolean isFirstTime;
    /**
     * Set by the "../" ChangeDir after it climbs back to the top. Its onPostExecute then
     * disconnects and clears the flag.
     */
    boolean isMainDir;
    /**
     * Chooses between the LAN flow and plain FTP browsing. In the LAN flow, paths come from a
     * host's reply; in plain FTP, they come from the server's working directory.
     */
    private boolean isLanConnect;
    private LinearLayout lan_ll;
    /**
     * Maps the quick-link group's name to its child links; the child click listener resolves the
     * tapped child through it.
     */
    private HashMap<String, ArrayList<SubLinkDetail>> listDataChild;
    private LinearLayout listViewLinearLayout;
    private TextView list_d_drive;
    /**
     * Kept in a field because onDestroy must unregister the same listener object that
     * listenToThemeChange registered.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener listener;
    /**
     * While non-null, a long press returns false before anything is recorded for the toolbar
     * actions.
     */
    protected Object mCurrentActionMode;
    public Activity mcontext;
    /**
     * The tapped host's reply split on commas. Element 0 is the host name shown in the address
     * bar; the rest are shared file paths.
     */
    String[] namesPaths;
    private NestedScrollView nestedScrollView;
    /**
     * Maps the "Network" group's name to its "FTP" and "LAN" children for the network click
     * listener.
     */
    private HashMap<String, ArrayList<SubLinkDetail>> networkExpListDetail;
    /**
     * Server working directory right after a plain-FTP login. ChangeDir compares the path it
     * rebuilds with this value to set isServerBasePath.
     */
    private String originalDir;
    /**
     * One dialog reused by discovery, Login, DownloadFile and UploadFile. Each retitles and shows
     * it, and the tasks hide it when they finish.
     */
    ProgressDialog pd_progressDialog;
    /**
     * Either "delete" or "paste", stored when the SD-card permission prompt is shown so
     * completeSDCardsTask can rerun the action. It is reset to "" once rerun.
     */
    String pendingTask;
    protected PreferenceHelper prefs;
    /**
     * Copy of the folder just left by gotoParent, or null. setCurrentDirAndChilren scrolls the new
     * listing to it when focusOnParent is on.
     */
    private File previousOpenDirChild;
    /**
     * Shared file paths from the tapped host's reply, without the leading name.
     */
    private String[] recPathList;
    SharedPreferences sharedPreferences;
    Button startServer;
    private String tag;
    private LinearLayout thisPcLayout;
    private LinearLayout toolBarLayout;
    private LinearLayout toolBarLayout_b;
    TextView tv_FTPServerLink;
    private TextView tv_drive_c_detail;
    private TextView tv_drive_d_detail;
    private TextView tv_noFilesShared;
    public TextView txtPath;
    View view;
    /**
     * Five-second countdown started on a host tap; when it ends, it disconnects. A download
     * confirmed while still connected cancels it first.
     */
    private CountDownTimer waitTimer;
    /**
     * Remote folder the FTP tasks work in. For plain FTP it is the server's reported working
     * directory; for LAN it is the relative path built in lanOnItemClick.
     */
    private String workingDir;
    /**
     * Copy of the most recent isConnected result.
     */
    boolean lastConnected;

    /**
     * When true, a tapped file is handed back to the caller through pickFile instead of being
     * opened, and long presses do not record a row.
     */
    private boolean isPicker = false;
    /**
     * Picks which toolbar shows: true shows toolBarLayout with the file actions, false shows
     * toolBarLayout_b. After each onClick its value is also passed to MainActivity's toolbar.
     */
    public Boolean cutCopyFlag = false;
    /**
     * Final because MyListAdapter is built over this very list. Updates therefore go through clear
     * and addAll on the main thread.
     */
    private final List<Content> rcontents = new ArrayList<>();
    /**
     * Index of a LAN file waiting for a reconnect, or -1 for none. Login's onPostExecute downloads
     * it and resets the value, and onPreExecute titles the dialog "Downloading File" while it is
     * set.
     */
    private int position = -1;
    private Mode mode = Mode.FTP;
    /**
     * Set when a plain-FTP ChangeDir lands back on originalDir. It is cleared on disconnect and
     * before entering a folder.
     */
    private boolean isServerBasePath;
    /**
     * Raised by the preference listener and consumed by onResume, which then restarts the app
     * once.
     */
    protected boolean shouldRestartApp = false;
    private AbstractDiscovery mDiscoveryTask = null;
    /**
     * Null until initList runs; HostsAdapter reports zero rows while it is null.
     */
    private List<HostObj> hosts = null;
    /**
     * True while the server button reads "Start"; each press flips it.
     */
    boolean isStartServer = true;
    /**
     * Root of the SD card found in onStart, or null. Null hides both D: drive entries and skips
     * the card's space figures.
     */
    String sd_card_path = null;
    /**
     * Failed Login attempts in a row. Reset to 0 on success or after the second failure.
     */
    int loginTry = 0;
    /**
     * Hosts in the order addHost received them. getMobileNames pairs reply i with allHosts.get(i),
     * so this order must match the order of the address list sent.
     */
    private List<HostBean> allHosts = null;
    /**
     * Drives a chain of permanent deletions. After each success it waits 500 ms, takes the next
     * selected entry and runs a new Trasher with this same callback, so items are deleted one at a
     * time until the list is empty.
     */
    OperationCallback<Void> callback = new OperationCallback<Void>() {
        @Override
        public Void onSuccess() {
            // postDelayed puts the next step on the main thread's queue, so the selection list is
            // only read and changed there.
            thisPcLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // With three entries, deleteTask deletes the first. This runnable then starts
                    // the second and the third in turn, and after the third it finds the list
                    // empty and shows the toast.
                    if (((MainActivity) mcontext).selectedFileEnteries.size() == 0) {
                        ((MainActivity) getActivity()).changeRecycleBinIcon();
                        Toast.makeText(mcontext, "File(s) deleted", Toast.LENGTH_LONG).show();
                    } else {
                        File fileToDelete = ((MainActivity) mcontext)
                                .selectedFileEnteries.get(0).getPath();
                        ((MainActivity) mcontext).selectedFileEnteries.remove(0);
                        new Trasher(FileListFragment.this, callback).execute(fileToDelete);
                    }
                }
            }, 500);
            // Runs at once, before the delayed step, so the list leaves selection mode as soon as
            // the first item is done.
            adapter.isSelectable = false;
            return null;
        }

        @Override
        public void onFailure(Throwable e) {
        }

    };

    /**
     * Starts a permanent delete of the selection. The first entry goes to
     * FileActionsHelper.deleteFile and callback handles the rest; with nothing selected, it does
     * nothing.
     */
    public void deleteTask() {
        if (((MainActivity) mcontext).selectedFileEnteries.size() == 0)
            return;

        File fileToDelete = ((MainActivity) mcontext).selectedFileEnteries.get(0).getPath();
        ((MainActivity) mcontext).selectedFileEnteries.remove(0);
        // The flag is computed after the removal, so it tells whether more entries remain: true
        // when two were selected, false for a single one.
        FileActionsHelper.deleteFile(((MainActivity) mcontext).selectedFileEnteries.size() > 0,
                fileToDelete, this, callback);
    }

    /**
     * Same one-at-a-time chain as callback, but for pastes. Each remaining entry becomes the paste
     * source, in mode 1 for cut or 0 for copy, and a new FileMover copies or moves it into
     * currentDir.
     */
    OperationCallback<Void> callbackPaste = new OperationCallback<Void>() {

        @Override
        public Void onSuccess() {
            thisPcLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The selection list may have been set to null on MainActivity before this
                    // delayed step runs.
                    if (((MainActivity) mcontext).selectedFileEnteries == null) {
                        return;
                    }
                    if (((MainActivity) mcontext).selectedFileEnteries.size() == 0) {
                        // getActivity and getString need the fragment attached when the delayed
                        // step finally runs, hence the isAdded check.
                        if (isAdded()) {
                            ((MainActivity) getActivity()).changeRecycleBinIcon();
                            if (isCut) {
                                Toast.makeText(mcontext, getString(R.string.move_complete), Toast.LENGTH_LONG)
                                        .show();
                                // After a move, the network-share table has lost the moved paths,
                                // so the HTTP server's path list is rebuilt.
                                refreshHttpServer();
                            } else {
                                Toast.makeText(mcontext, getString(R.string.copy_complete), Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                    } else {
                        File fileToPaste = ((MainActivity) mcontext).selectedFileEnteries.get(0).getPath();
                        ((MainActivity) mcontext).selectedFileEnteries.remove(0);
                        if (isCut) {
                            Util.setPasteSrcFile(fileToPaste, 1);
                            // A cut file leaves its old path, so its network-share row is deleted
                            // before it moves.
                            dao.deleteItem(fileToPaste.getPath());
                        } else {
                            Util.setPasteSrcFile(fileToPaste, 0);
                        }
                        new FileMover(FileListFragment.this, Util.getPasteMode(), callbackPaste)
                                .execute(currentDir);
                    }
                }
            }, 500);
            adapter.isSelectable = false;
            return null;
        }

        @Override
        public void onFailure(Throwable fail) {
        }

    };

    /**
     * Flags a restart when the "theme" or "useQuickActions" preference changes; the restart itself
     * waits for onResume.
     */
    private void listenToThemeChange() {
        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if ("theme".equals(key))
                    shouldRestartApp = true;
                if ("useQuickActions".equals(key))
                    shouldRestartApp = true;
            }
        };
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(listener);
    }

    private void initGotoLocations() {
        gotoLocations = getResources().getStringArray(R.array.goto_locations);
    }

    /**
     * Picks the first folder to show: the folder argument if it names an existing directory, else
     * the path saved in the bundle, else the preference start folder. When the argument is present
     * but unusable, neither fallback runs and currentDir keeps its previous value.
     */
    private void initRootDir(Bundle savedInstanceState) {

        // getArguments must return a bundle here, so the fragment has to be created with
        // arguments; displayFileManagerLayout reads the same bundle.
        String path = getArguments().getString("net.appositedesigns.fileexplorer.extra.FOLDER");

        if (path != null) {
            File extraDir = new File(path);
            if (extraDir.exists() && extraDir.isDirectory())
                currentDir = extraDir;
        } else if (savedInstanceState != null
                && savedInstanceState.getSerializable(CURRENT_DIR_DIR) != null) {
            // The value was stored as a String path, so toString turns it straight back into a
            // File.
            currentDir = new File(savedInstanceState.getSerializable(
                    CURRENT_DIR_DIR).toString());
        } else {
            currentDir = getPreferenceHelper().getStartDir();
        }
    }

    /**
     * Returns the helper set in onCreateView; before that call it is null.
     */
    public synchronized PreferenceHelper getPreferenceHelper() {
        return prefs;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Skipped when no folder has been chosen yet, in which case initRootDir falls back to the
        // argument or the start folder.
        if (currentDir != null)
            outState.putSerializable(CURRENT_DIR_DIR,
                    currentDir.getAbsolutePath());
    }

    @Override
    public void onStart() {
        // Looks for a removable volume: the first direct child of /storage that has an Android
        // folder of its own and whose path does not contain "sdcard0". For example, /storage/card
        // with /storage/card/Android present becomes sd_card_path.
        boolean isSDPresent = false;
        File f = new File("/storage");
        // listFiles returns null when the folder cannot be read, and that leaves the D: drive
        // hidden.
        File[] directories = f.listFiles();
        if (directories != null) {
            for (File dir : directories) {
                Log.d("Files", "FileName:" + dir.getAbsolutePath());
                if (new File(dir.getAbsolutePath() + "/Android").exists()
                        && !dir.getAbsolutePath().contains("sdcard0")) {
                    isSDPresent = true;
                    sd_card_path = dir.getAbsolutePath();
                    break;
                }
            }
        }

        // Both D: entries, the drive tile and the side-panel item, follow the scan result.
        if (!isSDPresent) {
            dDriveBtn.setVisibility(View.GONE);
            list_d_drive.setVisibility(View.GONE);
        } else {
            dDriveBtn.setVisibility(View.VISIBLE);
            list_d_drive.setVisibility(View.VISIBLE);
        }

        // Keeps the soft keyboard from opening when the window starts, because the address bar is
        // an EditText that could take focus.
        mcontext.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A theme or quick-action change made while the window was away restarts the app here,
        // once.
        if (shouldRestartApp) {
            shouldRestartApp = false;
            restartApp();
        }
        // Used share of internal storage as a whole percentage. The float division is multiplied
        // by 100 and truncated, so 24 of 64 units gives 37.5 and then 37.
        drive_c_progress.setProgress((int) ((float) Util.getUsedInternalMemorySize()
                / Util.getTotalInternalMemorySize() * 100.0f));
        tv_drive_c_detail.setText(Util.formatSize(Util.getFreeInternalMemorySize()) + " GB free of "
                + Util.formatSize(Util.getTotalInternalMemorySize()) + " GB");
        // D: figures are filled only when onStart found a card. Any exception from the size
        // queries is printed and leaves the bar and label as they were.
        if (sd_card_path != null) {
            try {
                drive_d_progress.setProgress((int) ((float) Util.getExternalMemoryInfo(sd_card_path, "external_memory_used_space")
                        / Util.getExternalMemoryInfo(sd_card_path, "external_memory_total_space") * 100.0f));
                tv_drive_d_detail.setText(Util.formatSize(Util.getExternalMemoryInfo(sd_card_path, "external_memory_free_space"))
                        + " GB free of "
                        + Util.formatSize(Util.getExternalMemoryInfo(sd_card_path, "external_memory_total_space"))
                        + " GB");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks for a folder name and creates it in currentDir. On Lollipop and later with external
     * storage present, it needs write access from canPasteORDelete or the stored
     * "isSDCardPermGranted" flag; without it the permission prompt opens and this dialog stays up.
     */
    @SuppressLint("RestrictedApi")
    private void confirmCreateFolder() {

        LayoutInflater li = mcontext.getLayoutInflater();
        View v = li.inflate(R.layout.custom_alert_dialog_layout, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mcontext, R.style.AlertDialogCustom));
        builder.setTitle(getString(R.string.create_folder));
        builder.setCancelable(false);
        final EditText et_folderName = (EditText) v.findViewById(R.id.et_userName);
        et_folderName.setHint("Enter folder name");
        builder.setView(v);
        // Setting the button here makes the dialog create it; its handler is swapped once the
        // dialog is shown.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // getButton only returns the button after show() has built the dialog, so this call must
        // follow show().
        final Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // The OK button's listener is replaced so the dialog only closes
        // when dismiss() is called explicitly.
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Read when OK is pressed, so the text typed so far is used; an empty name goes to
                // the create call as it is.
                final CharSequence name = et_folderName.getText();
                boolean shouldCloseDialog = false;
                boolean scanFile = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (Util.externalMemoryAvailable(mcontext)) {
                        if (Util.canPasteORDelete(mcontext, currentDir) || sharedPreferences.getBoolean("isSDCardPermGranted", false)) {
                            // Folders on the first external storage root are created through a
                            // DocumentFile for currentDir. createDirectory returns null on
                            // failure, which leaves scanFile false.
                            if (currentDir.getAbsolutePath().startsWith(Util.getExternalStorageDirectories(mcontext)[0])) {
                                DocumentFile documentFile = Util.getDocumentFileIfAllowedToWrite(new File(currentDir.getAbsolutePath()), mcontext);
                                if (documentFile != null) {
                                    DocumentFile newDir = documentFile.createDirectory(name.toString());
                                    if (newDir != null) {
                                        scanFile = newDir.exists();
                                    }
                                }
                            } else {
                                scanFile = Util.mkDir(mcontext, currentDir.getAbsolutePath(), name);
                            }
                            // Only a created folder triggers the relisting and the delayed icon
                            // refresh and keyboard hide.
                            if (scanFile) {
                                listContents(currentDir);
                                thisPcLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((MainActivity) getActivity()).changeRecycleBinIcon();
                                        hideSoftKeyboard();
                                    }
                                }, 500);
                            }
                            // On this branch the media scan and the dismiss run whether or not the
                            // folder was created.
                            Util.scanFolder(mcontext, new File(currentDir.getAbsolutePath() + File.separator + name.toString()));
                            alertDialog.dismiss();
                        } else {
                            // The prompt gets the volume's folder name, which is the last segment
                            // of the first external storage path.
                            if (Util.getExternalStorageDirectories(mcontext).length > 0) {
                                Util.grantSDCARDPermissionDialog(mcontext, new File(Util.getExternalStorageDirectories(mcontext)[0]).getName());
                            }
                        }
                    } else {
                        // Without external storage, the dialog stays open after a failed mkDir so
                        // the user can try another name.
                        shouldCloseDialog = Util.mkDir(mcontext,
                                currentDir.getAbsolutePath(), name);
                        if (shouldCloseDialog) {
                            listContents(currentDir);
                            thisPcLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ((MainActivity) getActivity()).changeRecycleBinIcon();
                                    hideSoftKeyboard();
                                }
                            }, 500);
                            Util.scanFolder(mcontext, new File(currentDir.getAbsolutePath() + File.separator + name.toString()));
                            alertDialog.dismiss();
                        }
                    }
                } else {
                    // Before Lollipop there is no document-tree access, so this branch makes the
                    // folder with a plain mkDir.
                    shouldCloseDialog = Util.mkDir(mcontext,
                            currentDir.getAbsolutePath(), name);
                    if (shouldCloseDialog) {
                        listContents(currentDir);
                        thisPcLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((MainActivity) getActivity()).changeRecycleBinIcon();
                                hideSoftKeyboard();
                            }
                        }, 500);
                        Util.scanFolder(mcontext, new File(currentDir.getAbsolutePath() + File.separator + name.toString()));
                        alertDialog.dismiss();
                    }
                }
            }
        });
    } // confirmCreateFolder

    /**
     * Confirms and starts a paste into currentDir. allItems true means more selected entries
     * remain after the first, and a general message is shown. False needs a pending source from
     * Util.getFileToPaste and names it; without one, only a toast appears.
     */
    @SuppressLint("RestrictedApi")
    private void confirmPaste(boolean allItems) {
        String msg;

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mcontext, R.style.AlertDialogCustom));
        if (allItems) {
            msg = mcontext.getString(R.string.confirm_paste_all);
        } else {
            if (Util.getFileToPaste() == null) {
                Toast.makeText(mcontext, "Please select a file/folder to paste", Toast.LENGTH_LONG).show();
                return;
            } else {
                msg = mcontext.getString(R.string.confirm_paste_text, Util.getFileToPaste().getName());
            }
        }

        builder.setTitle(getString(R.string.confirm));
        builder.setMessage(msg);
        builder.setCancelable(false);

        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // isCut is set from the paste mode, with 1 meaning cut, so callbackPaste's
                        // final toast and per-item mode follow this paste.
                        isCut = Util.getPasteMode() == 1;
                        // FileMover handles the current paste source; callbackPaste then makes
                        // each remaining selected entry the source in turn.
                        new FileMover(FileListFragment.this, Util.getPasteMode(), callbackPaste)
                                .execute(currentDir);
                    }
                });
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * The "name" argument picks the view; with a "path" argument, or an unknown name, the window
     * opens that folder under the title "name", and does nothing when path is null.
     */
    private void displayFileManagerLayout() {
        // name and path come from the arguments bundle. For example, name "Pictures" with path
        // "/sdcard/Pictures" switches on "" and opens that folder, while name "Network" with no
        // path hits the Network case.
        String name = getArguments().getString("name");
        String path = getArguments().getString("path");
        if (name != null) {
            switch (path == null ? name : "") {
                // The User and File Explorer cases only restyle the title; the folder shown is the
                // start folder onCreateView already asked for.
                case "User":
                    drivesLayout.setVisibility(View.GONE);
                    TitleBarImage.setImageDrawable(getResources().getDrawable(R.drawable.user_small));
                    TitleBarName.setText(name);
                    break;

                case "This PC":
                    drivesLayout.setVisibility(View.VISIBLE);
                    break;

                // The hidden recycle bin is protected, yet listContents lets this exact folder
                // through.
                case "Recycle Bin":
                    listViewLinearLayout.setVisibility(View.VISIBLE);
                    nestedScrollView.setVisibility(View.GONE);
                    listContents(Util.getHiddenRecycleBin());
                    TitleBarImage.setImageDrawable(getResources().getDrawable(R.drawable.bin));
                    TitleBarName.setText(name);
                    folderpath.setText(getString(R.string.recycle_bin));
                    break;

                case "File Explorer":
                    drivesLayout.setVisibility(View.GONE);
                    TitleBarImage.setImageDrawable(getResources().getDrawable(R.drawable.file_explorer_small));
                    TitleBarName.setText(name);
                    break;

                // Opens the LAN host list. It calls MainActivity.handleStart with 12345, the same
                // port Login first tries on a tapped host, and begins discovery one second later.
                case "Network":
                    listViewLinearLayout.setVisibility(View.GONE);
                    ftp_server_main_ll.setVisibility(View.GONE);
                    nestedScrollView.setVisibility(View.GONE);
                    ftp_client_display_ll.setVisibility(View.GONE);
                    lan_ll.setVisibility(View.VISIBLE);
                    folderpath.setText("LAN");
                    TitleBarImage.setImageDrawable(getResources().getDrawable(R.drawable.lan));
                    TitleBarName.setText("LAN");
                    ((MainActivity) mcontext).handleStart(12345);
                    folderpath.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startDiscovering();
                        }
                    }, 1000);
                    break;

                default:
                    // Any other folder opened by path
                    if (path != null) {
                        listViewLinearLayout.setVisibility(View.VISIBLE);
                        nestedScrollView.setVisibility(View.GONE);
                        listContents(new File(path));
                        TitleBarImage.setImageDrawable(getResources().getDrawable(R.drawable.empty_file_folder));
                        TitleBarName.setText(name);
                        folderpath.setText(path);
                    }
                    break;
            }
        }
    }

    /**
     * Protected files are ignored, and folders fall through doing nothing, because select lists
     * folders itself. Other files go back to a picking caller or are opened.
     */
    private void doFileAction(File file) {
        if (Util.isProtected(file)) {
            return;
        }

        if (file.isDirectory()) {
        } else {
            if (isPicker) {
                pickFile(file);
            } else {
                openFile(file);
            }
        }
    }

    /**
     * Turns a long press into selection mode. Selection is switched on before the early returns
     * below, so even a refused press leaves the list selectable.
     */
    private AdapterView.OnItemLongClickListener getLongPressListener() {
        return new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Outside selection mode a long-press starts a new selection, so rows still
                // ticked from an earlier copy or cut are not acted on again.
                if (!adapter.isSelectable) {
                    for (FileListEntry entry : files) {
                        entry.setIsSelected(false);
                    }
                }
                adapter.isSelectable = true;
                // Returning true consumes the press, so no click follows it.
                if (explorerListView.isLongClickable() == false) {
                    return true;
                }
                if (isPicker) {
                    // do nothing; handle normal click
                    return false;
                }

                view.setSelected(true);
                // fileListEntry and file keep only the most recently long-pressed row, and
                // properties, rename, share, folder zip, unzip and shortcut use them. Copy, cut,
                // delete and network share read every ticked row through getSelectedFiles.
                fileListEntry = (FileListEntry) adapter.getItem(position);
                if (mCurrentActionMode != null) {
                    return false;
                }
                // Protected entries are not recorded for the toolbar, though the row view was
                // already marked selected above.
                if (Util.isProtected(fileListEntry.getPath())) {
                    return false;
                }


                file = fileListEntry.getPath();
                // The file-action toolbar replaces the default one as soon as a row is picked.
                toolBarLayout.setVisibility(View.VISIBLE);
                toolBarLayout_b.setVisibility(View.GONE);
                ((FileListEntry) adapter.getItem(position)).setIsSelected(true);
                adapter.notifyDataSetChanged();
                return true;
            }
        };
    }

    /**
     * Builds the local file list. files is a fresh list the adapter shares; taps go through select
     * and long presses through getLongPressListener, and the list is registered for a context
     * menu.
     */
    public void initFileListView() {
        files = new ArrayList<>();
        explorerListView = (ListView) view.findViewById(R.id.listView);

        adapter = new FileListAdapter(mcontext, files);
        explorerListView.setAdapter(adapter);
        explorerListView.setTextFilterEnabled(true);

        explorerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A tap does nothing while the list view is set not clickable.
                if (explorerListView.isClickable() == true) {
                    FileListEntry file = (FileListEntry) explorerListView
                            .getAdapter().getItem(position);
                    select(file.getPath());

                }
            }
        });

        explorerListView.setOnItemLongClickListener(getLongPressListener());
        registerForContextMenu(explorerListView);

    }

    /**
     * Handles a tapped local entry. It updates the address bar and title first, then shows an
     * access-denied dialog for protected paths, lists a folder, or passes a file to doFileAction.
     * The title name changes only for folders, but the folder icon is set for any entry.
     */
    void select(File file) {
        if (file.isDirectory()) {
            TitleBarName.setText(file.getName());
        }
        try {
            folderpath.setText(file.getAbsolutePath());
            TitleBarImage.setImageDrawable(getResources().getDrawable(R.drawable.empty_file_folder));
            // The cursor goes to the end so the deepest part of a long path stays in view.
            folderpath.setSelection(file.getAbsolutePath().length());
        } catch (Exception e) {
            // Any error while setting the address text is printed, and the navigation below still
            // runs.
            e.printStackTrace();
        }
        if (Util.isProtected(file)) {
            new AlertDialog.Builder(mcontext).setTitle(getString(R.string.access_denied))
                    .setMessage(getString(R.string.cant_open_dir, file.getName())).show();
        } else {
            if (file.isDirectory()) {
                listContents(file);
            } else {
                doFileAction(file);
            }
        }
    }

    private void pickFile(File file) {
        Intent result = app.getFileAttachIntent();
        result.setData(Uri.fromFile(file));
        mcontext.setResult(Activity.RESULT_OK, result);
        finishFragment(false);
    }

    private void openFile(File file) {
        if (Util.isPicture(file)) {
            Intent imageViewerIntent = new Intent(mcontext,
                    ImageViewerActivity.class);
            String imagePath = file.getAbsolutePath();
            imageViewerIntent.putExtra("image_path", imagePath);
            startActivity(imageViewerIntent);
        } else {
            try {
                Intent intent = new Intent();
                Uri videoUri;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    videoUri = Uri.fromFile(file);
                } else {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    videoUri = FileProvider.getUriForFile(mcontext, mcontext.getPackageName() + ".fileprovider", file);
                }
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(videoUri.toString()));
                if (type != null && type.contains("application/vnd.android.package-archive")) {
                    intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
                } else {
                    intent.setAction(Intent.ACTION_VIEW);
                }

                // Videos go first to the package named after this one plus ".videoplayer". When
                // that package is not installed, getLaunchIntentForPackage returns null, new
                // Intent(null) throws, and the catch shows the chooser.
                if (Util.isVideo(mcontext, file)) {
                    try {
                        // try the companion video player app first
                        Intent launchIntent = mcontext.getPackageManager().getLaunchIntentForPackage(mcontext.getPackageName() + ".videoplayer");
                        mcontext.startActivity(new Intent(launchIntent).setData(videoUri));
                        return;
                    } catch (Exception e) {
                        // otherwise let the user pick an app
                        intent.setDataAndType(videoUri, type != null ? type : "*/*");
                        startActivity(Intent.createChooser(intent, getString(R.string.open_using)));
                        return;
                    }
                }

                intent.setDataAndType(videoUri, type != null ? type : "*/*");
                startActivity(Intent.createChooser(intent, getString(R.string.open_using)));
            } catch (Exception e) {
                Toast.makeText(mcontext, "Unable to open file", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Starts each discovery with empty lists, so hosts from an earlier scan disappear.
     * HostsAdapter reads the hosts field on every call and sees the new list.
     */
    private void initList() {
        hosts = new ArrayList<>();
        allHosts = new ArrayList<>();
        hostNames = new ArrayList<>();
    }

    /**
     * Builds the window, and the order matters. prefs is set before initRootDir reads the start
     * folder; clickListners binds the views that the grid adapter, quick links and
     * displayFileManagerLayout use; initFileListView creates the list that listings fill. The
     * drive progress views are looked up last, which is still before onResume uses them.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        prefs = new PreferenceHelper(getActivity());
        listenToThemeChange();

        tag = this.getTag();
        mcontext = getActivity();
        app = (FileExplorerApp) getActivity().getApplication();

        view = inflater.inflate(R.layout.drives_layout, null);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mcontext.getApplicationContext());
        // One themed, non-cancelable spinner dialog is built here and reused by every background
        // task.
        pd_progressDialog = new ProgressDialog(
                new ContextThemeWrapper(mcontext, R.style.AlertDialogCustom));
        pd_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd_progressDialog.setMessage(" Please wait...");
        pd_progressDialog.setCancelable(false);
        pd_progressDialog.setTitle("Connecting");

        initGotoLocations();

        hostAdapter = new HostsAdapter(mcontext);
        ListView lv_lan = (ListView) view.findViewById(R.id.lv_lan);
        lv_lan.setAdapter(hostAdapter);
        // Tapping a discovered host resets the LAN flags, makes a new FTP client and unpacks the
        // host's reply. It then logs in on port "12345" and starts a five-second disconnect timer.
        lv_lan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                isLanConnect = true;
                isFirstTime = true;
                ftpclient = new MyFTPClient();

                // A reply "Phone,/a/b.jpg,/x/y/c.pdf" gives namesPaths of three items, recPathList
                // {"/a/b.jpg", "/x/y/c.pdf"} and fileNames {"b.jpg", "c.pdf"}. A reply with no
                // comma leaves both arrays empty.
                namesPaths = hostNames.get(position).split(",");
                recPathList = new String[namesPaths.length - 1];
                fileNames = new String[recPathList.length];
                for (int i = 0; i < namesPaths.length - 1; i++) {
                    recPathList[i] = namesPaths[i + 1];
                    fileNames[i] = recPathList[i].substring(recPathList[i].lastIndexOf("/") + 1);
                    Log.i("Path received " + i, recPathList[i]);
                }
                // hosts and hostNames are both indexed by the tapped position, so their order has
                // to match.
                new Login(mcontext).execute(hosts.get(position).host.ipAddress,
                        "12345");

                waitTimer = new CountDownTimer(5000, 1000) {
                    @Override
                    public void onTick(long timeLeft) {
                    }

                    @Override
                    public void onFinish() {
                        Disconnect();
                    }
                }.start();
            }
        });

        clickListners();
        initRootDir(savedInstanceState);

        dao = new FilesPathDAO();
        List<FilesPathTable> filesPathTables = dao.getAll();
        String filePaths = "";
        // Joins every saved share path with a trailing comma: "/a.txt" and "/b.jpg" give
        // "/a.txt,/b.jpg,", and an empty table gives "".
        for (int i = 0; i < filesPathTables.size(); i++) {
            filePaths = filePaths + filesPathTables.get(i).path + ",";
        }
        try {
            httpServer = new HTTPServer(mcontext, filePaths);
        } catch (java.lang.OutOfMemoryError ee) {
            // An OutOfMemoryError while building the server is printed, and the static field keeps
            // whatever it held before.
            ee.printStackTrace();
        }

        ArrayList<Attributes> arrayItems = new ArrayList<>();
        for (int i = 0; i < FolderNames.length; i++) {
            arrayItems.add(new Attributes(FolderNames[i],
                    FolderImages[i], ""));
        }
        // The grid adapter is handed the panels and title views so that a tile tap can switch
        // panels and retitle the window itself.
        FolderCustomGridAdapter folderAdapter = new FolderCustomGridAdapter(
                this, arrayItems, listViewLinearLayout, nestedScrollView,
                TitleBarImage, folderpath, TitleBarName);
        GridView gridview = (GridView) view.findViewById(R.id.gridView);
        gridview.setAdapter(folderAdapter);

        initFileListView();
        quickLinkListView();


        focusOnParent = getPreferenceHelper().focusOnParent();
        // The start folder is only listed once the EULA has been accepted.
        if (getPreferenceHelper().isEulaAccepted()) {
            listContents(currentDir);
        }
        // Finders run one after another, so a folder this window opens by name or path is listed
        // after the start folder and stays shown.
        displayFileManagerLayout();
        drive_c_progress = (ProgressBar) view.findViewById(R.id.drive_c_progress);
        drive_d_progress = (ProgressBar) view.findViewById(R.id.drive_d_progress);
        tv_drive_c_detail = (TextView) view.findViewById(R.id.tv_drive_c_detail);
        tv_drive_d_detail = (TextView) view.findViewById(R.id.tv_drive_d_detail);
        return view;
    }

    /**
     * Binds the window's views and sets this fragment as their click handler. The remote-content
     * buttons start disabled until a successful Login enables them, and the last call shows the
     * toolbar that matches cutCopyFlag.
     */
    private void clickListners() {
        thisPcLayout = (LinearLayout) view.findViewById(R.id.this_pc);
        nestedScrollView = (NestedScrollView) view.findViewById(R.id.nestedScrollView);
        listViewLinearLayout = (LinearLayout) view.findViewById(R.id.listView_linear_layout);
        ftp_server_main_ll = (LinearLayout) view.findViewById(R.id.ftp_server_main_ll);
        ftp_client_display_ll = (LinearLayout) view.findViewById(R.id.ftp_client_display_ll);
        lan_ll = (LinearLayout) view.findViewById(R.id.lan_ll);
        toolBarLayout = (LinearLayout) view.findViewById(R.id.toolbar_layout);
        toolBarLayout_b = (LinearLayout) view.findViewById(R.id.toolbar_layout_b);
        drivesLayout = (LinearLayout) view.findViewById(R.id.drivesLayout);
        view.findViewById(R.id.c_drive).setOnClickListener(this);
        dDriveBtn = (LinearLayout) view.findViewById(R.id.d_drive);
        dDriveBtn.setOnClickListener(this);
        folderpath = (EditText) view.findViewById(R.id.address);
        folderpath.setOnClickListener(this);
        list_d_drive = (TextView) view.findViewById(R.id.list_d_drive);
        list_d_drive.setOnClickListener(this);
        TitleBarName = (TextView) view.findViewById(R.id.Titlebar_name);
        TitleBarImage = (ImageView) view.findViewById(R.id.Titlebar_image);
        tv_FTPServerLink = (TextView) view.findViewById(R.id.ftp_server_link);
        tv_noFilesShared = (TextView) view.findViewById(R.id.tv_noFilesShared);
        btnUpload = (Button) view.findViewById(R.id.upload);
        btnDisconnect = (Button) view.findViewById(R.id.disconnect);
        btnContent = (Button) view.findViewById(R.id.getContent);
        txtPath = (TextView) view.findViewById(R.id.txtPath);
        helpText = (TextView) view.findViewById(R.id.helpText);
        startServer = (Button) view.findViewById(R.id.startServer);
        btnDisconnect.setOnClickListener(this);
        btnUpload.setOnClickListener(this);
        btnContent.setOnClickListener(this);
        btnDisconnect.setEnabled(false);
        btnUpload.setEnabled(false);
        btnContent.setEnabled(false);
        contentList = (ListView) view.findViewById(R.id.contentList);
        contentList.setOnItemClickListener(this);
        view.findViewById(R.id.back_btn).setOnClickListener(this);
        view.findViewById(R.id.next_btn).setOnClickListener(this);
        view.findViewById(R.id.up_btn).setOnClickListener(this);

        // New folder related onClickListeners
        view.findViewById(R.id.newfolder).setOnClickListener(this);
        view.findViewById(R.id.more).setOnClickListener(this);
        view.findViewById(R.id.copy_btn).setOnClickListener(this);
        view.findViewById(R.id.cut_btn).setOnClickListener(this);
        view.findViewById(R.id.paste_btn).setOnClickListener(this);
        view.findViewById(R.id.property_btn).setOnClickListener(this);
        view.findViewById(R.id.delete_btn).setOnClickListener(this);
        view.findViewById(R.id.rename_btn).setOnClickListener(this);
        view.findViewById(R.id.thisPc).setOnClickListener(this);
        view.findViewById(R.id.list_c_drive).setOnClickListener(this);
        startServer.setOnClickListener(this);
        view.findViewById(R.id.cross_btn).setOnClickListener(this);
        view.findViewById(R.id.max_btn).setOnClickListener(this);
        hideSoftKeyboard();
        enableDisableToolbar();

    }

    /**
     * Sets up the side panel's two expandable lists and what their children do when tapped.
     */
    private void quickLinkListView() {
        ExpandableListView quickLinkListView = (ExpandableListView) view.findViewById(R.id.quick_link_listview);
        ExpandableListView networkListView = (ExpandableListView) view.findViewById(R.id.network_listview);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        mcontext.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        // width - (width - x) is just x, so the group indicator spans from 2 dp to 30 dp from the
        // start edge, which is 4 to 60 pixels at density 2.0. The relative form exists from API
        // 18, so older versions use the absolute one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            quickLinkListView.setIndicatorBounds(width - (width - GetPixelFromDips(2)),
                    width - (width - GetPixelFromDips(30)));
            networkListView.setIndicatorBounds(width - (width - GetPixelFromDips(2)),
                    width - (width - GetPixelFromDips(30)));

        } else {
            quickLinkListView.setIndicatorBoundsRelative(width - (width - GetPixelFromDips(2)),
                    width - (width - GetPixelFromDips(30)));
            networkListView.setIndicatorBoundsRelative(width - (width - GetPixelFromDips(2)),
                    width - (width - GetPixelFromDips(30)));
        }

        // prepareListData must run before the adapters are built, since it fills the static lists
        // and maps they take.
        prepareListData();

        ExpandableListAdapter listAdapter = new ExpandableListAdapter(
                mcontext, quickLinkArrayListItems, listDataChild);

        NetworkExpListAdapter networkExpListAdapter = new NetworkExpListAdapter(
                mcontext, networkArrayListItems, networkExpListDetail);

        // setting list adapter

        quickLinkListView.setAdapter(listAdapter);
        networkListView.setAdapter(networkExpListAdapter);


        // Listview on child click listener
        quickLinkListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // The tapped child's name picks an index. A name outside the four cases leaves -1,
                // no branch runs, and the click is still consumed.
                int index = -1;
                switch (listDataChild.get(quickLinkArrayListItems.get(groupPosition).name)
                        .get(childPosition).name) {
                    case "Desktop":
                        index = 0;
                        break;

                    case "Downloads":
                        index = 1;
                        break;

                    case "Documents":
                        index = 2;
                        break;

                    case "Pictures":
                        index = 3;
                        break;
                }

                switch (index) {
                    case 0: // Desktop
                        // Desktop hides this window rather than removing it.
                        finishFragment(false);
                        break;

                    case 1: // Download
                        listViewLinearLayout.setVisibility(View.VISIBLE);
                        nestedScrollView.setVisibility(View.GONE);
                        ftp_server_main_ll.setVisibility(View.GONE);
                        ftp_client_display_ll.setVisibility(View.GONE);
                        listContents(Util.getDownloadsFolder());
                        TitleBarImage.setImageDrawable(getResources().getDrawable(R.drawable.empty_file_folder));
                        TitleBarName.setText("Downloads");
                        folderpath.setText(Util.getDownloadsFolder().getAbsolutePath());
                        break;

                    case 2: // Documents
                        listViewLinearLayout.setVisibility(View.VISIBLE);
                        nestedScrollView.setVisibility(View.GONE);
                        ftp_server_main_ll.setVisibility(View.GONE);
                        ftp_client_display_ll.setVisibility(View.GONE);
                        listContents(Util.getDocumentsFolder());
                        TitleBarImage.setImageDrawable(getResources().getDrawable(R.drawable.empty_file_folder));
                        TitleBarName.setText("Documents");
                        folderpath.setText(Util.getDocumentsFolder().getAbsolutePath());
                        break;

                    case 3: // Picture
                        listViewLinearLayout.setVisibility(View.VISIBLE);
                        nestedScrollView.setVisibility(View.GONE);
                        ftp_server_main_ll.setVisibility(View.GONE);
                        ftp_client_display_ll.setVisibility(View.GONE);
                        listContents(Util.getPicturesFolder());
                        TitleBarImage.setImageDrawable(getResources().getDrawable(R.drawable.empty_file_folder));
                        TitleBarName.setText("Pictures");
                        folderpath.setText(Util.getPicturesFolder().getAbsolutePath());
                        break;
                }


                return true;
            }
        });

        // Listview child click listener for network listView (FTP)
        networkListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Children are matched by name, so these strings must equal the ones set in
                // addNetworkListItems.
                switch (networkExpListDetail.get(networkArrayListItems.get(groupPosition).name).get(childPosition).name) {
                    case "FTP":
                        // FTP shows the server panel with its start button and hides the other
                        // panels.
                        lan_ll.setVisibility(View.GONE);
                        ftp_server_main_ll.setVisibility(View.VISIBLE);
                        listViewLinearLayout.setVisibility(View.GONE);
                        nestedScrollView.setVisibility(View.GONE);
                        folderpath.setText("FTP");
                        TitleBarImage.setImageDrawable(getResources().getDrawable(R.drawable.ftp));
                        TitleBarName.setText("FTP");

                        break;
                    case "LAN":
                        listViewLinearLayout.setVisibility(View.GONE);
                        ftp_server_main_ll.setVisibility(View.GONE);
                        nestedScrollView.setVisibility(View.GONE);
                        ftp_client_display_ll.setVisibility(View.GONE);
                        lan_ll.setVisibility(View.VISIBLE);
                        folderpath.setText("LAN");
                        TitleBarImage.setImageDrawable(getResources().getDrawable(R.drawable.lan));
                        TitleBarName.setText("LAN");
                        ((MainActivity) mcontext).handleStart(12345);
                        folderpath.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startDiscovering();
                            }
                        }, 1000);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Converts dp to whole pixels by rounding. 2 dp at density 1.75 is 3.5, plus 0.5 is 4.0, which
     * truncates to 4; 30 dp at density 2.0 gives 60.
     */
    public int GetPixelFromDips(float pixels) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }


    /**
     * Builds the single "Quick Access" group and its four children. Each child name here must
     * match a case in quickLinkListView's child listener.
     */
    private void addQuickListItems() {
        quickLinkArrayListItems = new ArrayList<>();
        QuickLinkDetail quickLinkDetail;
        quickLinkDetail = new QuickLinkDetail("", "Quick Access", mcontext.getResources().getDrawable(R.drawable.quick_acces));
        quickLinkArrayListItems.add(quickLinkDetail);

        // Adding quick subLinks list items
        quickSubLinkItems = new ArrayList<>();
        SubLinkDetail subLinkDetail;
        subLinkDetail = new SubLinkDetail("Desktop", mcontext.getResources().getDrawable(R.drawable.desktop));
        quickSubLinkItems.add(subLinkDetail);

        subLinkDetail = new SubLinkDetail("Downloads", mcontext.getResources().getDrawable(R.drawable.downloaad));
        quickSubLinkItems.add(subLinkDetail);

        subLinkDetail = new SubLinkDetail("Documents", mcontext.getResources().getDrawable(R.drawable.documents));
        quickSubLinkItems.add(subLinkDetail);

        subLinkDetail = new SubLinkDetail("Pictures", mcontext.getResources().getDrawable(R.drawable.picture));
        quickSubLinkItems.add(subLinkDetail);
    }

    /**
     * Builds the "Network" group with its "FTP" and "LAN" children, which the network child
     * listener matches by name.
     */
    private void addNetworkListItems() {
        networkArrayListItems = new ArrayList<>();
        NetworkDetail networkDetail;
        networkDetail = new NetworkDetail("Network", mcontext.getResources().getDrawable(R.drawable.network));
        networkArrayListItems.add(networkDetail);

        // Adding network subLinks list items
        networkSubLinkItems = new ArrayList<>();
        SubLinkDetail subLinkDetail;
        subLinkDetail = new SubLinkDetail("FTP", mcontext.getResources().getDrawable(R.drawable.ftp));
        networkSubLinkItems.add(subLinkDetail);

        subLinkDetail = new SubLinkDetail("LAN", mcontext.getResources().getDrawable(R.drawable.lan));
        networkSubLinkItems.add(subLinkDetail);
    }

    /*
     * Preparing the list data
     */
    private void prepareListData() {
        addQuickListItems();
        addNetworkListItems();
        List<String> listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();
        networkExpListDetail = new HashMap<>();

        listDataChild.put(quickLinkArrayListItems.get(0).name
                .toString(), quickSubLinkItems);
        networkExpListDetail.put(networkArrayListItems.get(0).name
                .toString(), networkSubLinkItems);
    }

    /**
     * Closes the FTP connection. The shown list is cleared at once only for plain FTP. ftpclient
     * must exist; it is created on a host tap.
     */
    void Disconnect() {
        if (!isLanConnect) {
            rcontents.clear();
        }
        // Runs after the tasks queued before it, off the main thread, because Android rejects
        // network calls there; a retried Login queued after it connects once it is done.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ftpclient.ftpDisconnect();
                Log.d(TAG, "Disconnect");
            }
        });
    }

    /**
     * Caches a row's label so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView host;
    }

    /**
     * List adapter for discovered hosts; each row shows the host name followed by its IP address
     * in parentheses. It reads the hosts field on each call, so a list swapped in by initList
     * appears after notifyDataSetChanged.
     */
    private class HostsAdapter extends BaseAdapter {

        HostsAdapter(Context context) {
        }

        @Override
        public int getCount() {
            return (hosts == null) ? 0 : hosts.size();
        }

        @Override
        public Object getItem(int position) {
            return hosts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            if (view == null) {
                view = mcontext.getLayoutInflater().inflate(
                        R.layout.host_list_items, null);
                holder = new ViewHolder();
                holder.host = (TextView) view.findViewById(R.id.list);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.host.setText(hosts.get(position).hostName + " " + "(" + hosts.get(position).host.ipAddress + ")");
            return view;
        }
    }


    /**
     * Connects the shared FTP client to a host and a port, both given as strings. doInBackground
     * returns "true" or "false" for the connection result, or null when an exception is thrown,
     * for instance for a port that is not a number. onPostExecute then enables the client buttons
     * or retries.
     */
    private class Login extends AsyncTask<String, Integer, String> {

        Login(Context context) {
        }


        @SuppressLint("WrongThread")
        @Override
        protected String doInBackground(String... params) {
            try {
                IP = params[0];
                String server = params[0];
                int port = Integer.parseInt(params[1]);
                boolean status = ftpclient.ftpConnect(server, port);

                // Publishes 20 progress steps 88 ms apart, about 1.76 seconds, before reporting.
                // No onProgressUpdate is overridden, so the steps change nothing on screen.
                for (int i = 0; i < 20; i++) {
                    publishProgress(5);
                    try {
                        Thread.sleep(88);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (status) {
                    Log.d("login", "Connection Success");
                    // A LAN session builds its paths from the host's reply, so only plain FTP
                    // records the server's directory here.
                    if (!isLanConnect) {
                        workingDir = ftpclient.ftpGetCurrentWorkingDirectory();
                        originalDir = workingDir;
                    }

                    // The FEAT, SIZE and AUTH checks only log what the server supports; an
                    // IOException here does not change the result.
                    try {
                        // Query the FTP server for its features
                        if (ftpclient.mFTPClient.features()) {
                            Log.d(TAG, ftpclient.mFTPClient.getReplyString());
                        } else {
                            Log.e(TAG, "Could not query server features");
                        }
                        // Check whether the SIZE feature is supported by the
                        // server
                        if (ftpclient.mFTPClient.hasFeature("SIZE")) {
                            Log.d(TAG, "The server supports SIZE feature.");
                        } else {
                            Log.e(TAG, "The server does not support SIZE feature.");
                        }

                        String value = ftpclient.mFTPClient
                                .featureValue("AUTH");
                        // Check the value of the AUTH feature
                        if (value == null) {
                            Log.e(TAG, "The server does not support this feature.");
                        } else {
                            Log.d(TAG, "Value of AUTH feature: " + value);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    return "true";

                } else {
                    Log.e("login", "Connection failed: " + MyFTPClient.reply);

                    return "false";
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            pd_progressDialog.hide();
            if (result == null) {
                Toast.makeText(mcontext, "ERROR", Toast.LENGTH_LONG).show();
            }
            // Matches by reference, which works because doInBackground returns this same interned
            // literal.
            if (result == "true") {
                loginTry = 0;
                if (!isLanConnect) {
                    Toast.makeText(mcontext, MyFTPClient.reply,
                            Toast.LENGTH_LONG).show();
                }
                btnDisconnect.setEnabled(true);

                btnUpload.setEnabled(true);
                btnContent.setEnabled(true);
                txtPath.setText("Path:" + workingDir);
                // Plain FTP lists the server folder on each login. LAN lists only the first time,
                // and also swaps the host list for the client panel and shows the host name in the
                // address bar.
                if (!isLanConnect) {
                    new Updatelist().execute();

                } else if (isFirstTime) {
                    new Updatelist().execute();
                    ftp_client_display_ll.setVisibility(View.VISIBLE);
                    lan_ll.setVisibility(View.GONE);
                    isFirstTime = false;
                    folderpath.setText(namesPaths[0]);
                }
                // A download confirmed while disconnected set position; it runs now that the login
                // succeeded.
                if (isLanConnect && position != -1) {
                    lanOnItemClick(position);
                    position = -1;
                }

                Log.d(TAG, "worksdir: " + workingDir);
            } else {
                Disconnect();
                loginTry++;
                // There are at most two attempts. The first failure on the Network view's port
                // "12345" retries once on MainActivity.FTP_PORT, where a host serves while its FTP
                // panel is started. The second failure shows a toast and resets the counter. A
                // null result from an exception also lands here, after the "ERROR" toast.
                if (loginTry < 2) {
                    new Login(mcontext).execute(IP, MainActivity.FTP_PORT);
                }
                if (loginTry == 2) {
                    Toast.makeText(mcontext, "Connection failed", Toast.LENGTH_SHORT).show();
                    loginTry = 0;
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // position is -1 unless a LAN download is waiting for this login.
            if (position == -1) {
                pd_progressDialog.setTitle("Connecting");
            } else {
                pd_progressDialog.setTitle("Downloading File");
            }

            pd_progressDialog.show();
        }

    }

    /**
     * Downloads one remote file, named in params[0] and taken from the server's current folder,
     * into the public Download folder under the same name. It returns 1 on success and 0
     * otherwise, including for a name that would land outside that folder.
     */
    private class DownloadFile extends AsyncTask<String, Integer, Integer> {
        String name;

        DownloadFile(Context context) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd_progressDialog.setTitle("Downloading File");
            pd_progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            int success = 0;
            name = params[0];
            Log.d(TAG, "name: " + name);
            boolean status = false;
            String path = params[1];
            Log.d(TAG, "path: " + path);
            System.out.println(name);


            // dir is only printed; the remote folder is whatever ChangeDir last set on the server.
            String dir = (!isLanConnect) ? (workingDir.equals("/") ? "" : workingDir) : (path + workingDir);

            System.out.println(dir);

            try {
                boolean writeable = false;
                boolean readable = false;
                writeable = isExternalStorageWritable();
                readable = isExternalStorageReadable();
                if (!writeable) {
                    Log.e(TAG, "writeable is " + writeable);
                }
                if (!readable) {
                    Log.e(TAG, "readable is " + readable);
                }
                String appName = getString(mcontext.getApplicationInfo().labelRes);
                File file = new File(Environment.getExternalStorageDirectory(),
                        Environment.DIRECTORY_DOWNLOADS);
                // mkdir creates only the Download folder itself, not any missing parents.
                if (!file.exists()) {
                    file.mkdir();
                }
                // Apache Commons Net sends keep-alive NOOPs on the control connection every 300
                // seconds during the transfer. Passive mode has the client open the data
                // connection, and binary type copies bytes without line-ending changes.
                ftpclient.mFTPClient.setControlKeepAliveTimeout(300);
                ftpclient.mFTPClient.enterLocalPassiveMode();
                ftpclient.mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
                ftpclient.mFTPClient.setBufferSize(4946176);
                String filePath = file.getAbsolutePath() + "/"
                        + name;
                Log.d(TAG, "localFilePath: " + filePath);
                // Rejects names that resolve outside Download. With Download at
                // /storage/emulated/0/Download, "a.txt" passes, while "../a.txt" resolves to
                // /storage/emulated/0/a.txt and returns 0 before anything is written.
                if (!new File(filePath).getCanonicalPath()
                        .startsWith(file.getCanonicalPath() + File.separator)) {
                    Log.e(TAG, "Invalid file name: " + name);
                    return success;
                }
                // The stream is closed in the finally block even if retrieveFile throws, and the
                // catch blocks below then leave status false.
                FileOutputStream outputupload = new FileOutputStream(filePath);
                try {
                    status = ftpclient.mFTPClient.retrieveFile(
                            name, outputupload);
                } finally {
                    outputupload.close();
                }
                String reply = ftpclient.mFTPClient.getReplyString();
                System.out.println("Reply from server: " + reply);

            } catch (IOException exception) {
                exception.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (status) {
                Log.d(TAG, "Download success");
                success = 1;
            } else {
                Log.e(TAG, "Download failed");
            }

            return success;
        }

        @Override
        protected void onPostExecute(Integer result) {
            pd_progressDialog.hide();
            int resId = (result == 1) ? R.string.Download_success : R.string.Download_failed;
            Toast.makeText(mcontext, resId, Toast.LENGTH_LONG).show();
            // A top-level file, with three path segments, has no "../" ChangeDir after it, so this
            // task disconnects itself. Deeper files are disconnected by that ChangeDir.
            if (baseDir.length == 3) {
                Disconnect();
            }

        }

    }

    /**
     * Writable only in the MEDIA_MOUNTED state. DownloadFile uses this and the read check only to
     * log a warning.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }

        return false;
    }

    /* Checks if external storage is available to at least read */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        } else
            return false;
    }


    /**
     * Uploads a local file whose path is params[0], passing its own name and "/" as the remote
     * folder argument. Whether or not the upload succeeds, it returns the server's reply string,
     * which onPostExecute shows before relisting; params[1] is only logged.
     */
    private class UploadFile extends AsyncTask<String, Integer, String> {
        UploadFile(Context context) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd_progressDialog.setTitle("Uploading File");
            pd_progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String path = params[0];
            Log.d(TAG, "path: " + path);
            String name = params[1];
            Log.d(TAG, "name: " + name);
            String permName = "";
            File f = new File(path);
            String fileName = f.getAbsolutePath();
            boolean status = false;
            status = ftpclient.ftpUpload(fileName, f.getName(), "/", mcontext);
            String reply = ftpclient.mFTPClient.getReplyString();
            Log.d(TAG, "Code: " + reply);
            if (status) {
                Log.d(TAG, "Upload success");
                permName = reply;
            } else {
                Log.e(TAG, "Upload failed**");
                permName = reply;
            }

            return permName;
        }

        @Override
        protected void onPostExecute(String result) {
            pd_progressDialog.hide();
            Toast.makeText(mcontext, result, Toast.LENGTH_SHORT).show();
            new Updatelist().execute();
        }

    }

    /**
     * Changes the remote folder. In LAN mode, "../" climbs baseDir.length - 3 levels and marks the
     * top as reached, while any other argument is entered in one call. In plain FTP it changes
     * once, rereads the working directory and checks whether it is back at originalDir.
     */
    private class ChangeDir extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            if (isLanConnect) {
                if (params[0].equals("../")) {
                    // For baseDir {"", "x", "y", "z", "f.txt"}, length 5, lanOnItemClick entered
                    // "y/z/", and this loop climbs 2 levels back.
                    for (int i = 0; i < baseDir.length - 3; i++) {
                        ftpclient.ftpChangeDirectory(params[0]);
                    }
                    isMainDir = true;

                } else {
                    ftpclient.ftpChangeDirectory(params[0]);
                    isMainDir = false;
                }

            } else {
                ftpclient.ftpChangeDirectory(params[0]);
                workingDir = ftpclient.ftpGetCurrentWorkingDirectory();
                String[] dirs;
                // Resolves ".." by dropping two segments per ".." from the end. "/pub/docs/.."
                // splits into {"", "pub", "docs", ".."} with count 1, so the first 4 - 2 = 2
                // segments are kept, the empty root is skipped, and server becomes "/pub".
                dirs = workingDir.split("/");
                String server = "/";
                int count = 0;
                for (int i = 0; i < dirs.length; i++) {
                    if (dirs[i].equals("..")) {
                        count++;
                    }
                }
                for (int i = 0; i < (dirs.length - (count * 2)); i++) {
                    if (i == 0) {
                    } else if (i == 1) {
                        server = server + dirs[i];
                    } else {
                        server = server + "/" + dirs[i];
                    }
                }
                if (server.equals(originalDir)) {
                    isServerBasePath = true;
                }
                Log.i("Count of ..", "" + count);
                Log.d(TAG, "ChangeDir");
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // In LAN mode the path label and the list are left as they are, since lanOnItemClick
            // drives those steps.
            if (!isLanConnect) {
                txtPath.setText("Path:" + workingDir);
                new Updatelist().execute();
            }
            if (isMainDir) {
                Disconnect();
                isMainDir = false;
            }

        }

    }

    /**
     * Reloads the remote content list. LAN rows come from the host's shared names, with an icon
     * for pictures, ".apk" files, videos or other files. Plain-FTP rows come from getContentList,
     * with a size read for each file.
     */
    private class Updatelist extends AsyncTask<String, String, String> {
        // Built off the UI thread, then swapped into rcontents, the shown list, on it.
        private final List<Content> listed = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {
            if (isLanConnect) {
                for (int i = 0; i < fileNames.length; i++) {

                    Content content;

                    if (Util.isPicture(new File(recPathList[i]))) {
                        content = new Content(fileNames[i],
                                "picture", R.drawable.filetype_image);
                    } else if (recPathList[i].endsWith(".apk")) {
                        content = new Content(fileNames[i],
                                "apk", R.drawable.filetype_apk);
                    } else if (Util.isVideo(mcontext, new File(recPathList[i]))) {
                        content = new Content(fileNames[i],
                                "video", R.drawable.filetype_video);
                    } else {
                        content = new Content(fileNames[i],
                                "file", R.drawable.filetype_generic);
                    }
                    listed.add(content);

                }
            } else {
                String[] realcontents = ftpclient.getContentList(workingDir);
                int key = 0;
                for (int i = 0; i < realcontents.length; i++) {

                    String name = realcontents[i];
                    FTPFile file = null;
                    String type;
                    Long size = 0L;
                    int icon = 0;
                    // Entries starting with "file:" lose those five characters and are treated as
                    // files. Any other entry loses its first ten characters and gets a trailing
                    // "/" to mark a folder.
                    if (name.startsWith("file:")) {
                        type = "file";
                        name = name.substring(5);
                        try {
                            // mlistFile asks the server for the file's size; a failure or a null
                            // result leaves the size at 0.
                            file = ftpclient.mFTPClient.mlistFile(workingDir + "/" + name);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        icon = R.drawable.filetype_generic;
                        if (file != null)
                            size = file.getSize();
                        Log.d(TAG, "file: " + name);
                        Log.d(TAG, "filesize: " + size);
                    } else {
                        name = name.substring(10) + "/";
                        type = "dir";

                        icon = R.drawable.filetype_dir;
                        Log.d(TAG, "dir: " + name);
                    }
                    // key is simply the row's position in the listing.
                    Content d = new Content(key, name, type, size, icon);
                    listed.add(d);
                    key++;
                }
                Log.d(TAG, "*realcontents, length: " + listed.size());
            }

            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // rcontents is swapped on the main thread, and a fresh adapter is set so the list
            // redraws.
            rcontents.clear();
            rcontents.addAll(listed);
            MyListAdapter adapter = new MyListAdapter();
            contentList.setAdapter(adapter);
            Toast.makeText(mcontext, "Updated", Toast.LENGTH_SHORT).show();
            // The empty text follows the number of paths the LAN host shared, not the number of
            // rows listed.
            if (recPathList.length == 0) {
                tv_noFilesShared.setVisibility(View.VISIBLE);
                contentList.setVisibility(View.GONE);
            } else {
                tv_noFilesShared.setVisibility(View.GONE);
                contentList.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

        }

    }

    /**
     * Draws the rows of rcontents; the size column is filled only for plain-FTP rows.
     */
    private class MyListAdapter extends ArrayAdapter<Content> {
        MyListAdapter() {
            super(mcontext, R.layout.item_view, rcontents);
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = mcontext.getLayoutInflater().inflate(R.layout.item_view, parent, false);
            Content currentContent = rcontents.get(position);
            ImageView img = (ImageView) convertView.findViewById(R.id.item_icon);
            TextView name = (TextView) convertView.findViewById(R.id.item_txtName);
            TextView txtSize = (TextView) convertView.findViewById(R.id.item_txtsize);
            if (isLanConnect) {
                img.setImageResource(currentContent.getIconID());
                name.setText(currentContent.getName());
            } else {
                img.setImageResource(currentContent.getIconID());
                name.setText(currentContent.getName());
                String size = String.valueOf(currentContent.getSize());
                txtSize.setText(size);
            }
            return convertView;
        }
    }

    /**
     * Undoes what the window set up: it unregisters the preference listener, cancels a showing
     * progress dialog, destroys the shared HTTP server and calls MainActivity.handleStop.
     */
    @Override
    public void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(listener);
        if (isAdded() && pd_progressDialog != null
                && pd_progressDialog.isShowing()) {
            pd_progressDialog.cancel();
        }
        if (httpServer != null) {
            httpServer.onDestroy();
        }
        if (mcontext != null) {
            ((MainActivity) mcontext).handleStop();
        }
        super.onDestroy();
    }

    /**
     * Reports whether the shared client's control connection is open; ftpclient must already
     * exist.
     */
    private synchronized boolean isConnected() {
        boolean con = false;
        if (ftpclient.mFTPClient.isConnected() == true) {
            con = true;
            Log.d(TAG, "con = true");
        } else {
            con = false;
            Log.d(TAG, "con = false");
        }
        // The result is also kept in lastConnected.
        lastConnected = con;
        return con;
    }

    /**
     * Dispatches every button of this window. After the switch, except for the more button,
     * cutCopyFlag is pushed to MainActivity's toolbar and any select-all state is dropped.
     */
    @Override
    public void onClick(View v) {
        Boolean fireTask = true;
        Boolean dontFireTask = false;
        switch (v.getId()) {
            case R.id.back_btn:
            case R.id.up_btn:
                // Back and up do nothing on the drives view, whose address reads "This PC".
                if (!folderpath.getText().toString().equals("This PC"))
                    goToPreviousDirectory();

                break;
            // Queues the disconnect, then clears the listing. Plain FTP returns to the drives
            // view, while LAN restarts discovery.
            case R.id.disconnect:
                Disconnect();
                logout();
                folderpath.setText("LAN");
                isServerBasePath = false;
                break;
            case R.id.upload:
                if (isConnected()) {
                    showFileChooser();
                }
                break;
            case R.id.getContent:
                if (isConnected()) {
                    for (Content con : rcontents) {
                        Log.d(TAG, con.getName());
                    }
                    // Refresh lists the remote folder again; the loop above only logs the current
                    // names.
                    new Updatelist().execute();
                }
                break;
            case R.id.thisPc:
                // Shows the drives view and resets currentDir to the start folder without listing
                // it.
                listViewLinearLayout.setVisibility(View.GONE);
                ftp_server_main_ll.setVisibility(View.GONE);
                ftp_client_display_ll.setVisibility(View.GONE);
                nestedScrollView.setVisibility(View.VISIBLE);
                if (drivesLayout.getVisibility() == View.GONE) {
                    drivesLayout.setVisibility(View.VISIBLE);
                }
                setThisPcNamePathImage();
                currentDir = getPreferenceHelper().getStartDir();
                break;
            case R.id.cross_btn:
                finishFragment(true);
                ((MainActivity) mcontext).handleStop();
                break;
            case R.id.newfolder:
                // The dialog is asynchronous, so the relisting here runs before a name is entered.
                // The dialog's own OK handler relists after creating the folder.
                confirmCreateFolder();
                adapter.isSelectable = false;
                adapter.selectAll = false;
                listContents(currentDir);
                adapter.notifyDataSetChanged();
                break;

            case R.id.c_drive:
                listContents(getPreferenceHelper().getStartDir());
                nestedScrollView.setVisibility(View.GONE);
                listViewLinearLayout.setVisibility(View.VISIBLE);
                TitleBarName.setText("Local Drive (C:)");
                folderpath.setText("Local Drive (C:)");
                TitleBarImage.setImageDrawable(getResources().getDrawable(R.drawable.c_drive));
                break;
            // Same as c_drive but from the side panel, so it also hides any FTP panels that may be
            // showing.
            case R.id.list_c_drive:
                listContents(getPreferenceHelper().getStartDir());
                nestedScrollView.setVisibility(View.GONE);
                ftp_client_display_ll.setVisibility(View.GONE);
                ftp_server_main_ll.setVisibility(View.GONE);
                listViewLinearLayout.setVisibility(View.VISIBLE);
                TitleBarName.setText("Local Drive (C:)");
                folderpath.setText("Local Drive (C:)");
                TitleBarImage.setImageDrawable(getResources().getDrawable(R.drawable.c_drive));
                break;
            case R.id.address:

                // The cancel callback is empty. Here the title becomes the full path, unlike the
                // drive buttons, which use a display name such as "Local Drive (C:)".
                Util.gotoPath(currentDir.getAbsolutePath(), this, new CancellationCallback() {
                    @Override
                    public void onCancel() {

                    }
                });
                folderpath.setText(currentDir.getAbsolutePath());
                TitleBarName.setText(currentDir.getAbsolutePath());
                hideSoftKeyboard();
                break;
            case R.id.copy_btn:
                // getSelectedFiles rebuilds MainActivity's list from the ticked rows. With at
                // least one row, cutCopyFlag is raised so that paste is allowed, and copyTask
                // takes the first entry.
                getSelectedFiles();
                if (((MainActivity) mcontext).selectedFileEnteries != null && ((MainActivity) mcontext).selectedFileEnteries.size() > 0) {
                    cutCopyFlag = fireTask;
                    copyTask();
                } else {
                    Toast.makeText(getActivity(), "Please select a file/folder to copy", Toast.LENGTH_LONG).show();
                    adapter.isSelectable = false;
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.cut_btn:
                getSelectedFiles();
                if (((MainActivity) mcontext).selectedFileEnteries != null && ((MainActivity) mcontext).selectedFileEnteries.size() > 0) {
                    cutCopyFlag = fireTask;
                    cutTask();
                } else {
                    Toast.makeText(getActivity(), "Please select a file/folder to cut", Toast.LENGTH_LONG).show();
                    adapter.isSelectable = false;
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.paste_btn:
                // Paste only works after a copy or cut has raised cutCopyFlag. It confirms with
                // allItems true when entries remain after copyTask or cutTask took the first. One
                // copied file leaves 0 and is confirmed by the source's name; three leave 2 and
                // get the general message.
                if (cutCopyFlag) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (Util.externalMemoryAvailable(mcontext)) {
                            if (((MainActivity) mcontext).selectedFileEnteries != null
                                    && (Util.canPasteORDelete(mcontext, currentDir) || sharedPreferences.getBoolean("isSDCardPermGranted", false))) {
                                confirmPaste(((MainActivity) mcontext).selectedFileEnteries.size() > 0 ? true : false);
                            } else {
                                if (Util.getExternalStorageDirectories(mcontext).length > 0) {
                                    Util.grantSDCARDPermissionDialog(mcontext, new File(Util.getExternalStorageDirectories(mcontext)[0]).getName());
                                    // The paste is replayed by completeSDCardsTask once access is
                                    // granted.
                                    pendingTask = "paste";
                                }
                            }
                        } else {
                            if (((MainActivity) mcontext).selectedFileEnteries != null) {
                                confirmPaste(((MainActivity) mcontext).selectedFileEnteries.size() > 0 ? true : false);
                            }
                        }
                    } else {
                        if (((MainActivity) mcontext).selectedFileEnteries != null) {
                            confirmPaste(((MainActivity) mcontext).selectedFileEnteries.size() > 0 ? true : false);
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "Please select a file/folder to paste", Toast.LENGTH_LONG).show();
                    adapter.isSelectable = false;
                    adapter.notifyDataSetChanged();
                }
                // Cleared whatever happened, so the next paste needs a fresh copy or cut.
                cutCopyFlag = dontFireTask;

                break;
            case R.id.property_btn:
                cutCopyFlag = dontFireTask;
                // Shows the properties of the last long-pressed entry, then leaves selection mode
                // and relists.
                FileActionsHelper.showProperties(
                        fileListEntry, mcontext);
                adapter.isSelectable = false;
                listContents(currentDir);
                adapter.notifyDataSetChanged();
                break;
            case R.id.delete_btn:
                cutCopyFlag = dontFireTask;
                // Inside the Recycle Bin deletion is permanent; elsewhere items move to the bin. A
                // selection of only the ".Recycle Bin" folder is refused with an early return,
                // which also skips the toolbar update after the switch.
                if (currentDir.getAbsolutePath().contains("Recycle Bin")) {
                    permanentlyDeleteItems();
                    break;
                } else {
                    getSelectedFiles();
                    if (((MainActivity) mcontext).selectedFileEnteries.size() == 1 && ((MainActivity) mcontext).selectedFileEnteries.get(0).getName().equals(".Recycle Bin")) {
                        Toast.makeText(getActivity(), "Recycle Bin cannot be deleted", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Same permission rule as for creating a folder. Without access, the delete is
                    // stored as pendingTask and replayed by completeSDCardsTask.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (Util.externalMemoryAvailable(mcontext)) {
                            //Check app has permission to write to SDCard
                            if (((MainActivity) mcontext).selectedFileEnteries != null && !((MainActivity) mcontext).selectedFileEnteries.isEmpty() && (Util.canPasteORDelete(mcontext, currentDir) || sharedPreferences.getBoolean("isSDCardPermGranted", false))) {
                                moveToBin();
                            } else {
                                if (Util.getExternalStorageDirectories(mcontext).length > 0) {
                                    Util.grantSDCARDPermissionDialog(mcontext, new File(Util.getExternalStorageDirectories(mcontext)[0]).getName());
                                    pendingTask = "delete";
                                    adapter.isSelectable = false;
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            if (((MainActivity) mcontext).selectedFileEnteries != null && !((MainActivity) mcontext).selectedFileEnteries.isEmpty()) {
                                moveToBin();
                            } else {
                                adapter.isSelectable = false;
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        if (((MainActivity) mcontext).selectedFileEnteries != null && !((MainActivity) mcontext).selectedFileEnteries.isEmpty()) {
                            moveToBin();
                        } else {
                            adapter.isSelectable = false;
                            adapter.notifyDataSetChanged();
                        }
                    }

                    break;
                }
            case R.id.startServer:
                if (isStartServer == true) {
                    // Start shows MainActivity's display text and restarts its server through
                    // handleStart with FTP_PORT, a string parsed to an int. Stop calls handleStart
                    // with 12345 after handleStop, the same port the Network view uses.
                    String ipAddress = ((MainActivity) mcontext).displayText;
                    tv_FTPServerLink.setText(ipAddress);
                    ((MainActivity) mcontext).handleStop();
                    ((MainActivity) mcontext).handleStart(Integer.parseInt(MainActivity.FTP_PORT));
                    helpText.setVisibility(View.VISIBLE);
                    isStartServer = false;
                    startServer.setText("Stop");
                } else if (isStartServer == false) {
                    ((MainActivity) mcontext).handleStop();
                    ((MainActivity) mcontext).handleStart(12345);
                    tv_FTPServerLink.setText("Start server for file sharing");
                    helpText.setVisibility(View.INVISIBLE);
                    isStartServer = true;
                    startServer.setText("Start");

                }

                break;

            case R.id.rename_btn:
                cutCopyFlag = dontFireTask;
                adapter.isSelectable = false;
                adapter.notifyDataSetChanged();
                if (file != null) {
                    // The callbacks are empty, so nothing here relists after a rename.
                    FileActionsHelper.rename(file, this, new OperationCallback<Void>() {

                        @Override
                        public void onFailure(Throwable t) {
                        }

                        @Override
                        public Void onSuccess() {
                            return null;
                        }
                    });
                } else {
                    Toast.makeText(getActivity(), "Please select a file/folder to rename", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.more:
                moreSettingPopup(v);
                break;
            case R.id.list_d_drive:
            case R.id.d_drive:
                // Without a card, only the panels and title change and nothing is listed.
                if (sd_card_path != null)
                    listContents(new File(sd_card_path));
                nestedScrollView.setVisibility(View.GONE);
                listViewLinearLayout.setVisibility(View.VISIBLE);
                TitleBarName.setText("Local Drive (D:)");
                folderpath.setText("Local Drive (D:)");
                TitleBarImage.setImageDrawable(getResources().getDrawable(R.drawable.d_drive));
                break;
            case R.id.max_btn:
                ((MainActivity) mcontext).addMarginToFragmentLayout(tag);
                int index = -1;
                switch (tag) {
                    case "fragment1":
                        index = 0;
                        break;

                    case "fragment2":
                        index = 1;
                        break;
                }
                switch (index) {
                    case 0:
                        if (((MainActivity) mcontext).isMarginAddedFragOne == true) {
                            ((ImageButton) view.findViewById(R.id.max_btn)).setImageResource(R.drawable.restore_selector);
                        } else {
                            ((ImageButton) view.findViewById(R.id.max_btn)).setImageResource(R.drawable.max_selector);
                        }
                        break;
                    case 1:
                        if (((MainActivity) mcontext).isMarginAddedFragTwo == true) {
                            ((ImageButton) view.findViewById(R.id.max_btn)).setImageResource(R.drawable.restore_selector);
                        } else {
                            ((ImageButton) view.findViewById(R.id.max_btn)).setImageResource(R.drawable.max_selector);
                        }
                        break;
                }
                break;
        }
        // The more button only opens a popup, so it leaves the activity toolbar as it is.
        if (v.getId() != R.id.more) {
            ((MainActivity) mcontext).enableDisableFragmentToolbar(cutCopyFlag);
        }
        if (adapter.selectAll) {
            adapter.selectAll = false;
        }
    }


    /**
     * Opens a system chooser for any openable file. The pick returns to onActivityResult under
     * FILE_SELECT_CODE, and a toast shows when no app can handle the request.
     */
    private void showFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(
                    Intent.createChooser(intent, "Select a File to Upload"),
                    FILE_SELECT_CODE);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(mcontext, "Please install a File Manager",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // FILE_SELECT_CODE uploads the picked file once it resolves to a path; code 11 lists the
        // folder of a chosen bookmark.
        switch (requestCode) {
            case FILE_SELECT_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // Get the Uri of the selected file
                    Uri uri = data.getData();
                    Log.d(TAG, "File Uri: " + uri.toString());
                    // Get the path
                    try {

                        String path = getPath(mcontext, uri);
                        // A picked document that has no file path can't be uploaded.
                        if (path == null) {
                            Toast.makeText(mcontext, "Unable to upload file", Toast.LENGTH_SHORT).show();
                            // break leaves the switch and skips the upload.
                            break;
                        }
                        File f = new File(path);
                        String name = f.getName();
                        System.out.println(f.exists());
                        new UploadFile(mcontext).execute(path, name);
                        Log.d(TAG, "File Path: " + path + ", name: " + name);

                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }

                }
                break;

            case 11:
                if (resultCode == Activity.RESULT_OK) {
                    String selectedPath = data
                            .getStringExtra("net.appositedesigns.fileexplorer.extra.SELECTED_BOOKMARK");
                    listContents(new File(selectedPath));
                }
                break;

        }
    }

    /**
     * Turns a content or file URI into a filesystem path. A content URI is queried for its "_data"
     * column, and any exception, such as a missing column or a null cursor, is swallowed and null
     * returned. Other schemes also return null.
     */
    public static String getPath(Context context, Uri uri)
            throws URISyntaxException {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {"_data"};
            Cursor cursor = null;

            try {
                cursor = context.getContentResolver().query(uri, projection,
                        null, null, null);
                int column_index = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
            } finally {
                // The cursor is closed on every path out of the try block.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return null;
    }

    /**
     * Needs a focused view for its window token, so with nothing focused it does nothing.
     */
    public void hideSoftKeyboard() {
        if (mcontext.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) mcontext.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(mcontext.getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position,
                            long id) {
        // Rows are looked up in rcontents at the tapped position, which matches the adapter built
        // over that list.
        downloadConfirmDialog(rcontents.get(position).getName(), position);

    }

    /**
     * Asks before acting on a remote row. In LAN mode, a closed connection stores the position and
     * logs in again on "12345", and Login then downloads; an open connection stops the disconnect
     * timer and downloads now. In plain FTP, a folder is entered and a file downloaded, but only
     * while connected.
     */
    @SuppressLint("RestrictedApi")
    public void downloadConfirmDialog(final String name, final int position) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(mcontext, R.style.AlertDialogCustom));
        alertDialogBuilder.setTitle("Confirm Download");
        alertDialogBuilder.setMessage("Do you want to download " + name + " ?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (isLanConnect) {
                            if (!isConnected()) {
                                FileListFragment.this.position = position;
                                new Login(mcontext).execute(IP, "12345");

                            } else {
                                if (waitTimer != null) {
                                    waitTimer.cancel();
                                    waitTimer = null;
                                }

                                lanOnItemClick(position);

                            }
                        } else {
                            boolean con = isConnected();
                            Content content = rcontents.get(position);
                            String name = content.getName();
                            String type = content.getType();
                            Log.d(TAG, type + ": " + name);
                            if (con) {
                                if (type.equals("dir")) {
                                    isServerBasePath = false;
                                    String dir = name;
                                    new ChangeDir().execute(dir);
                                } else if (type.equals("file")) {
                                    new DownloadFile(mcontext).execute(name, Environment.getExternalStorageDirectory().getPath());
                                }
                            }

                        }
                        dialog.cancel();
                    }
                });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Downloads shared file i from a LAN host. The path is split, and segments 2 to length - 2
     * form the folder to enter: "/x/y/z/f.txt" gives "/y/z", so the tasks enter "y/z/", fetch
     * "f.txt" and climb back. "/a/f.txt" has three segments and is fetched directly. execute uses
     * the serial executor, so these tasks run in the order queued.
     */
    public void lanOnItemClick(int position) {
        baseDir = recPathList[position].split("/");
        workingDir = recPathList[position];
        workingDir = "";
        for (int i = 2; i < baseDir.length - 1; i++) {
            workingDir = workingDir + "/" + baseDir[i];
        }
        if (baseDir.length != 3) {
            new ChangeDir().execute(workingDir.substring(1) + "/");

            String path = Environment.getExternalStorageDirectory().getPath();
            new DownloadFile(mcontext).execute(fileNames[position], path);
            // One "../" task climbs every level itself.
            new ChangeDir().execute("../");
        } else {
            String path = Environment.getExternalStorageDirectory().getPath();
            new DownloadFile(mcontext).execute(fileNames[position], path);
        }

    }

    /**
     * Shows the drives view and its title without changing currentDir.
     */
    public void setHomeDirectory() {
        nestedScrollView.setVisibility(View.VISIBLE);
        listViewLinearLayout.setVisibility(View.GONE);
        if (drivesLayout.getVisibility() == View.GONE) {
            drivesLayout.setVisibility(View.VISIBLE);
        }
        setThisPcNamePathImage();
    }

    /**
     * Clears the remote listing and leaves the client panel. Plain FTP returns to the drives view;
     * LAN searches for hosts again.
     */
    private void logout() {
        rcontents.clear();
        if (!isLanConnect) {

            ftp_client_display_ll.setVisibility(View.GONE);
            nestedScrollView.setVisibility(View.VISIBLE);

        } else {
            startDiscovering();
            lan_ll.setVisibility(View.VISIBLE);
            ftp_client_display_ll.setVisibility(View.GONE);
        }

    }


    public void refresh() {
        listContents(currentDir);
    }

    /**
     * Steps back one level. Selection mode is cleared first. Then an open FTP panel closes to the
     * drives view, the root also goes to the drives view, and any other folder lists its parent.
     * Because that listing finishes later, currentDir is still the child here, so its parent is
     * the folder being opened and supplies the new title.
     */
    public void goToPreviousDirectory() {
        // A select-all made with cutCopyFlag raised drops the flag when the user leaves the
        // folder.
        if (adapter.isSelectable && adapter.selectAll && cutCopyFlag) {
            cutCopyFlag = false;
        }
        adapter.isSelectable = false;
        adapter.selectAll = false;
        adapter.notifyDataSetChanged();
        if (ftp_server_main_ll.getVisibility() == View.VISIBLE) {
            ftp_server_main_ll.setVisibility(View.GONE);
            nestedScrollView.setVisibility(View.VISIBLE);
            setThisPcNamePathImage();
        } else if (ftp_client_display_ll.getVisibility() == View.VISIBLE) {
            ftp_client_display_ll.setVisibility(View.GONE);
            nestedScrollView.setVisibility(View.VISIBLE);
            setThisPcNamePathImage();
        } else if (Util.isRoot(currentDir)) {
            setHomeDirectory();
        } else {
            gotoParent();
            if (currentDir != null && currentDir.getParentFile() != null
                    && currentDir.getParentFile().isDirectory()
                    && !Util.isProtected(currentDir.getParentFile())) {
                TitleBarName.setText(currentDir.getParentFile().getName());
                String fileExplorerTitle = currentDir.getParentFile().getAbsolutePath();
                // Inside the bin, the address shows the text after "/.":
                // "/storage/emulated/0/.Recycle Bin/photos" splits there into two parts and shows
                // "Recycle Bin/photos".
                if (fileExplorerTitle.contains(getString(R.string.recycle_bin))) {
                    String[] recycleBinTitle = fileExplorerTitle.split("/\\.");
                    if (recycleBinTitle.length > 1) {
                        folderpath.setText(recycleBinTitle[1]);
                    } else {
                        folderpath.setText(getString(R.string.recycle_bin));
                    }
                    TitleBarImage.setImageDrawable(getResources().getDrawable(R.drawable.bin));
                } else {

                    folderpath.setText(currentDir.getParentFile().getAbsolutePath());
                    TitleBarImage.setImageDrawable(getResources().getDrawable(R.drawable.empty_file_folder));
                }
            }

        }
    }

    /**
     * Lists the parent and passes the current folder along so the new listing can scroll to it.
     * The root, and a folder without a parent, are left alone.
     */
    public void gotoParent() {
        if (Util.isRoot(currentDir)) {
            return;
        }
        if (currentDir != null && currentDir.getParentFile() != null) {
            listContents(currentDir.getParentFile(), currentDir);
        }
    }

    /**
     * Receives a finished listing. It makes dir current, refills the adapter's list in place,
     * renames go-to slot 0, and scrolls either to the folder last left or to the top.
     */
    public synchronized void setCurrentDirAndChilren(File dir,
                                                     FileListing filesList) {
        currentDir = dir;

        List<FileListEntry> children = filesList.getChildren();
        TextView mEmptyText = (TextView) view
                .findViewById(android.R.id.empty);
        if (mEmptyText != null) {
            mEmptyText.setText(R.string.empty_folder);
        }
        files.clear();
        files.addAll(children);
        adapter.notifyDataSetChanged();

        // getString needs the fragment attached, so slot 0 is left alone when it is not.
        if (Util.isRoot(currentDir) && isAdded()) {
            gotoLocations[0] = getString(R.string.filesystem);
        } else if (isAdded()) {
            gotoLocations[0] = currentDir.getName();
        }

        if (previousOpenDirChild != null && focusOnParent) {
            // indexOf uses a probe entry built from the path, so it finds the row only when
            // FileListEntry equality matches on that path; -1 leaves the scroll where it is.
            int index = files
                    .indexOf(new FileListEntry(previousOpenDirChild
                            .getAbsolutePath()));
            if (index >= 0) {
                explorerListView.setSelection(index);
            }
        } else {
            explorerListView.setSelection(0);
        }
    }

    public void listContents(File dir) {
        listContents(dir, null);
    }

    /**
     * Starts listing a folder in the background and returns quietly when detached. A null, missing
     * or non-folder target, or a protected one other than the hidden recycle bin, shows the drives
     * view instead. The child to refocus is copied before the Finder starts.
     */
    public void listContents(File dir, File previousOpenDirChild) {

        Activity host = getActivity();
        if (!isAdded() || host == null) {
            return;
        }

        if (dir == null || !dir.isDirectory()) {
            setHomeDirectory();
        } else {
            if (Util.isProtected(dir) && !dir.getAbsolutePath().equals(Util.getHiddenRecycleBin().getAbsolutePath())) {
                setHomeDirectory();
            } else {
                if (previousOpenDirChild != null) {
                    this.previousOpenDirChild = new File(previousOpenDirChild.getAbsolutePath());
                } else {
                    this.previousOpenDirChild = null;
                }
                new Finder(this, getActivity()).execute(dir);
            }
        }
    }

    /**
     * Only one mode is defined, and mode starts at it.
     */
    private enum Mode {
        FTP
    }

    /**
     * The address text "This PC" is what onClick checks in order to ignore back and up.
     */
    public void setThisPcNamePathImage() {
        folderpath.setText("This PC");
        TitleBarName.setText("This PC");
        TitleBarImage.setImageDrawable(getResources().getDrawable(R.drawable.pc));
    }

    /**
     * Relaunches the app's own launch intent with CLEAR_TOP, putting the current folder under the
     * same key initRootDir reads from its arguments; currentDir must be set.
     */
    private void restartApp() {
        Context ctx = mcontext.getBaseContext();
        PackageManager packageManager = ctx.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(ctx.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("net.appositedesigns.fileexplorer.extra.FOLDER", currentDir.getAbsolutePath());
        startActivity(intent);
    }

    /**
     * Stores each host's index in allHosts on the host itself before adding it.
     */
    public void addHost(HostBean host) {
        host.position = allHosts.size();
        allHosts.add(host);

    }

    /**
     * Starts a fresh scan with empty lists and the "Searching Devices" dialog, running a
     * DefaultDiscovery over MainActivity's network address and range.
     */
    public void startDiscovering() {
        initList();
        pd_progressDialog.setTitle("Searching Devices");
        pd_progressDialog.show();

        mDiscoveryTask = new DefaultDiscovery(this);
        mDiscoveryTask.setNetwork(((MainActivity) mcontext).network_ip, ((MainActivity) mcontext).network_start, ((MainActivity) mcontext).network_end);
        mDiscoveryTask.execute();
    }

    /**
     * Cancels a running scan, interrupting it, and then asks the found hosts for their names; with
     * no scan running, it does nothing.
     */
    public void stopDiscovering() {
        Log.e(TAG, "stopDiscovering()");
        if (mDiscoveryTask != null) {
            mDiscoveryTask.cancel(true);
            mDiscoveryTask = null;
            getMobileNames();

        }
    }

    /**
     * Sends every found address to HTTPClient and handles the replies. The dialog closes and
     * replies containing "IOException" are skipped. Each other reply is kept whole in hostNames
     * and paired with allHosts.get(i), and its name is the text before the first comma.
     */
    public void getMobileNames() {
        List<String> ips = new ArrayList<String>(); // arrayList containing all
        // IP
        for (int i = 0; i < allHosts.size(); i++) {
            ips.add(allHosts.get(i).ipAddress);
        }

        HTTPClient client = new HTTPClient(ips,
                new OnServerResponseListener() {
                    @Override
                    public void onReceiveResponse(List<String> response) {
                        if (isAdded()) {
                            if (pd_progressDialog != null) {
                                if (pd_progressDialog.isShowing()) {
                                    pd_progressDialog.cancel();
                                }
                            }
                        }
                        for (int i = 0; i < response.size(); i++) {
                            if (!response.get(i).contains("IOException")) {
                                String parts[], name;

                                try {
                                    hostNames.add(response.get(i));
                                    parts = response.get(i).split(",");
                                    name = parts[0];
                                    HostObj obj = new HostObj(allHosts.get(i),
                                            name);
                                    hosts.add(obj);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // A toast tells the user when no host answered usefully, and the host list
                        // redraws either way.
                        if (hosts.size() == 0) {
                            Toast.makeText(mcontext, "No network devices found", Toast.LENGTH_LONG).show();
                        }
                        hostAdapter.notifyDataSetChanged();
                    }
                });
        client.execute();
    }

    public File getCurrentDir() {
        return currentDir;
    }

    /**
     * Permanent delete from the recycle bin: it collects the ticked rows and starts deleteTask, or
     * just leaves selection mode when none are ticked.
     */
    public void permanentlyDeleteItems() {
        getSelectedFiles();
        if (((MainActivity) mcontext).selectedFileEnteries != null && !((MainActivity) mcontext).selectedFileEnteries.isEmpty()) {
            deleteTask();
        } else {
            adapter.isSelectable = false;
            adapter.notifyDataSetChanged();
        }
    }

    public void makeToast(int resId) {
        Toast.makeText(mcontext, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Rebuilds the comma-joined share list from the table, as onCreateView does, and gives it to
     * the existing server or builds a new one.
     */
    public void refreshHttpServer() {
        List<FilesPathTable> filesPathTables = dao.getAll();
        String filePaths = "";
        for (int i = 0; i < filesPathTables.size(); i++) {
            filePaths = filePaths + filesPathTables.get(i).path + ",";
            Log.i("Path " + (i + 1), filesPathTables.get(i).path);
        }
        if (httpServer != null) {
            httpServer.setPaths(filePaths);
        } else {
            httpServer = new HTTPServer(mcontext, filePaths);
        }

    }

    /**
     * Reruns the action that waited for SD-card access. pendingTask is cleared only when a
     * selection list exists, so a call without one keeps the task for later.
     */
    public void completeSDCardsTask() {
        if (pendingTask != null && !pendingTask.isEmpty()) {
            switch (pendingTask) {
                case "delete":
                    if (((MainActivity) mcontext).selectedFileEnteries != null && !((MainActivity) mcontext).selectedFileEnteries.isEmpty()) {
                        moveToBin();
                        pendingTask = "";
                    }
                    break;
                case "paste":
                    if (((MainActivity) mcontext).selectedFileEnteries != null) {
                        confirmPaste(((MainActivity) mcontext).selectedFileEnteries.size() > 0 ? true : false);
                        pendingTask = "";
                    }
                    break;
            }
        }
    }

    /**
     * Replaces MainActivity's selection with a new list of the ticked rows in list order, so
     * entries left from an earlier action are dropped.
     */
    public void getSelectedFiles() {
        ((MainActivity) mcontext).selectedFileEnteries = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((FileListEntry) adapter.getItem(i)).isSelected()) {
                FileListEntry file = (FileListEntry) adapter.getItem(i);
                ((MainActivity) mcontext).selectedFileEnteries.add(file);
            }
        }
    }

    /**
     * Starts a copy. The first entry goes to FileActionsHelper.copyFile with a flag telling
     * whether more remain, and the rest wait in the list for callbackPaste once the paste is
     * confirmed.
     */
    public void copyTask() {
        if (((MainActivity) mcontext).selectedFileEnteries.size() == 0) {
            return;
        }
        isCut = false;
        File fileToPaste = ((MainActivity) mcontext).selectedFileEnteries.get(0).getPath();
        ((MainActivity) mcontext).selectedFileEnteries.remove(0);
        FileActionsHelper.copyFile(((MainActivity) mcontext).selectedFileEnteries.size() > 0,
                fileToPaste, mcontext);
        adapter.isSelectable = false;
        adapter.notifyDataSetChanged();
    }

    /**
     * Set by copyTask and cutTask, and again from the paste mode when a paste is confirmed;
     * callbackPaste reads it for its mode and toast.
     */
    Boolean isCut = false;

    /**
     * Like copyTask but for a move. It also removes the first file's row from the network-share
     * table, since that file's path will change.
     */
    public void cutTask() {
        if (((MainActivity) mcontext).selectedFileEnteries.size() == 0) {
            return;
        }

        isCut = true;
        File fileToPaste = ((MainActivity) mcontext).selectedFileEnteries.get(0).getPath();
        ((MainActivity) mcontext).selectedFileEnteries.remove(0);
        dao.deleteItem(fileToPaste.getPath());
        FileActionsHelper.cutFile(((MainActivity) mcontext).selectedFileEnteries.size() > 0,
                fileToPaste, mcontext);
        adapter.isSelectable = false;
        adapter.notifyDataSetChanged();
    }

    /**
     * Moves the remaining selected entries into the recycle bin one at a time. Each step waits 500
     * ms, deletes the entry's share row and moves it with FileMover, or calls this callback again
     * for the ".Recycle Bin" folder itself so that folder is skipped. Once the list is empty, it
     * waits another 500 ms, refreshes the bin icon and HTTP server, and shows a toast unless
     * cutCopyFlag is set.
     */
    OperationCallback<Void> callbackMove = new OperationCallback<Void>() {
        @Override
        public Void onSuccess() {
            thisPcLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (((MainActivity) mcontext).selectedFileEnteries == null) {
                        return;
                    }
                    if (((MainActivity) mcontext).selectedFileEnteries.size() == 0) {
                        thisPcLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    ((MainActivity) getActivity()).changeRecycleBinIcon();
                                    if (!cutCopyFlag) {
                                        Toast.makeText(mcontext, "File(s) moved to Recycle Bin", Toast.LENGTH_SHORT).show();
                                    }
                                    refreshHttpServer();
                                }
                            }
                        }, 500);
                    } else {
                        File fileToPaste = ((MainActivity) mcontext).selectedFileEnteries.get(0).getPath();
                        ((MainActivity) mcontext).selectedFileEnteries.remove(0);
                        dao.deleteItem(fileToPaste.getPath());
                        if (!fileToPaste.getName().equals(".Recycle Bin")) {
                            Util.setPasteSrcFile(fileToPaste, 1);
                            new FileMover(FileListFragment.this, Util.getPasteMode(), callbackMove)
                                    .execute(RecycleBin);
                        } else {
                            callbackMove.onSuccess();
                        }
                    }
                }
            }, 500);
            adapter.isSelectable = false;
            return null;
        }

        @Override
        public void onFailure(Throwable e) {
        }
    };


    /**
     * Sends the selection to the hidden recycle bin. RecycleBin is set first because callbackMove
     * reuses it; then the first entry moves and the callback handles the rest.
     */
    public void moveToBin() {
        RecycleBin = Util.getHiddenRecycleBin();
        if (((MainActivity) mcontext).selectedFileEnteries.size() == 0) {
            return;
        }
        File fileToMove = ((MainActivity) mcontext).selectedFileEnteries.get(0).getPath();
        ((MainActivity) mcontext).selectedFileEnteries.remove(0);
        dao.deleteItem(fileToMove.getPath());
        // The bin folder is not moved into itself; skipping it jumps straight to the callback.
        if (!fileToMove.getName().equals(".Recycle Bin")) {
            Util.setPasteSrcFile(fileToMove, 1);
            new FileMover(FileListFragment.this, Util.getPasteMode(), callbackMove)
                    .execute(RecycleBin);
        } else {
            callbackMove.onSuccess();
        }
    }

    /**
     * Closes the window. The cross button removes it through MainActivity. Other callers hide it,
     * giving it weight 0 and the other window weight 2, and once both windows are hidden, or a
     * layout is missing, the desktop grid returns. Focus goes back to the desktop view in every
     * case.
     */
    public void finishFragment(boolean fromCross) {
        if (fromCross) {
            ((MainActivity) mcontext).removeFragment(tag);
            ((MainActivity) mcontext).checkAndShowAd();
        } else {
            switch (tag) {
                case "fragment1":
                    ((MainActivity) mcontext).fragment_one_layout.setVisibility(View.GONE);
                    ((MainActivity) mcontext).setFragmentWeight(((MainActivity) mcontext).fragment_one_layout, 0.0f);
                    ((MainActivity) mcontext).setFragmentWeight(((MainActivity) mcontext).fragment_two_layout, 2.0f);
                    break;
                case "fragment2":
                    ((MainActivity) mcontext).fragment_two_layout.setVisibility(View.GONE);
                    ((MainActivity) mcontext).setFragmentWeight(((MainActivity) mcontext).fragment_one_layout, 2.0f);
                    ((MainActivity) mcontext).setFragmentWeight(((MainActivity) mcontext).fragment_two_layout, 0.0f);
                    break;
            }

            if (((MainActivity) mcontext).fragment_one_layout != null && ((MainActivity) mcontext).fragment_two_layout != null) {
                if (((MainActivity) mcontext).fragment_one_layout.getVisibility() == View.GONE && ((MainActivity) mcontext).fragment_two_layout.getVisibility() == View.GONE) {
                    ((MainActivity) mcontext).grid_layout.setVisibility(View.VISIBLE);
                    ((MainActivity) mcontext).fragment_layout.setVisibility(View.GONE);
                }
            } else {
                ((MainActivity) mcontext).grid_layout.setVisibility(View.VISIBLE);
                ((MainActivity) mcontext).fragment_layout.setVisibility(View.GONE);
            }

        }
        ((MainActivity) mcontext).desktopView.requestFocus();

    }

    /**
     * Shows the more menu as a focusable popup 160 dp wide, which is 320 pixels at density 2.0.
     * Its actions work on the last long-pressed entry or on the ticked rows, and most end by
     * leaving selection mode, resetting the toolbar and closing the popup.
     */
    public void moreSettingPopup(View anchorView) {
        View popupView = ((LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.more_popup, null, false);
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics());

        // Creating the PopupWindow
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        boolean focusable = true;
        final PopupWindow pw = new PopupWindow(popupView, width, height, focusable);
        pw.setOutsideTouchable(true);
        pw.setTouchable(true);
        // for click dismiss
        pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_up_bg_drawable));
        final TextView tv_select_all = (TextView) popupView.findViewById(R.id.tv_select_all);
        // Select-all is hidden when the address text equals the this_pc string resource.
        if (folderpath != null && !folderpath.getText().toString().equals(getString(R.string.this_pc))) {
            popupView.findViewById(R.id.rl_select_all).setVisibility(View.VISIBLE);
        } else {
            popupView.findViewById(R.id.rl_select_all).setVisibility(View.GONE);
        }


        // The label reflects the current state, and the select-all handler later decides what to
        // do by comparing this label text.
        if (adapter.selectAll) {
            tv_select_all.setText(getString(R.string.unselect_all));
        } else {
            tv_select_all.setText(getString(R.string.select_all));
        }


        // Shares the last long-pressed file as a stream. FileProvider.getUriForFile throws
        // IllegalArgumentException for a file outside its configured paths, which ends in the
        // toast.
        popupView.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (file != null) {
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        Uri shareIntentUri = null;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            shareIntentUri = Uri.fromFile(file);
                        } else {
                            shareIntentUri = FileProvider.getUriForFile(mcontext, mcontext.getPackageName() + ".fileprovider", file);
                        }
                        i.putExtra(Intent.EXTRA_STREAM, shareIntentUri);
                        startActivity(Intent.createChooser(i, "Share!"));
                    } else {
                        Toast.makeText(mcontext, "Please select a file to share", Toast.LENGTH_SHORT).show();
                    }
                } catch (IllegalArgumentException e) {
                    Toast.makeText(mcontext, "Unable to share file.!", Toast.LENGTH_LONG).show();
                }

                adapter.isSelectable = false;
                cutCopyFlag = false;
                adapter.notifyDataSetChanged();
                enableDisableToolbar();
                pw.dismiss();
            }

        });


        // Compresses under the name "Zipped-" plus a 14-digit year-to-second stamp and ".zip",
        // with currentDir passed as the task's target. A long-pressed folder zips its direct
        // children; a long-pressed file zips every ticked row instead.
        popupView.findViewById(R.id.zip).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (file != null) {
                    File[] selectedFile = null;
                    if (file.isDirectory()) {
                        selectedFile = file.listFiles();
                        if (selectedFile != null) {
                            ArrayList<String> fileList = new ArrayList<>();
                            for (int i = 0; i < selectedFile.length; i++) {
                                fileList.add(selectedFile[i].toString());
                            }
                            String[] files = new String[fileList.size()];
                            files = fileList.toArray(files);
                            Calendar calendar = Calendar.getInstance();
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                            String datetime = simpleDateFormat.format(calendar.getTime());
                            String zipName = "Zipped" + "-" + datetime + ".zip";
                            new Zip(FileListFragment.this, files, zipName).execute(currentDir);
                        }
                    } else if (file.isFile()) {
                        getSelectedFiles();
                        if (((MainActivity) mcontext).selectedFileEnteries.size() != 0) {
                            String[] files = new String[((MainActivity) mcontext).selectedFileEnteries.size()];
                            for (int i = 0; i < ((MainActivity) mcontext).selectedFileEnteries.size(); i++) {
                                files[i] = ((MainActivity) mcontext).selectedFileEnteries.get(i).getPath().getPath();
                            }

                            Calendar calendar = Calendar.getInstance();
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                            String datetime = simpleDateFormat.format(calendar.getTime());
                            String zipName = "Zipped" + "-" + datetime + ".zip";
                            new Zip(FileListFragment.this, files, zipName).execute(currentDir);


                        } else {
                            Toast.makeText(mcontext, "Please select a file/folder to compress", Toast.LENGTH_SHORT).show();
                        }
                    }


                } else {
                    Toast.makeText(mcontext, "Please select a file/folder to compress", Toast.LENGTH_SHORT).show();
                }
                pw.dismiss();
                listContents(currentDir);
                adapter.isSelectable = false;
                cutCopyFlag = false;
                adapter.notifyDataSetChanged();
                enableDisableToolbar();

            }
        });


        // Gives the last long-pressed file to Unzip, with currentDir as the task's target.
        popupView.findViewById(R.id.unzip).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (file != null && currentDir != null) {
                    new Unzip(FileListFragment.this, file).execute(currentDir);

                } else {
                    Toast.makeText(mcontext, "Please select a compressed file to unzip", Toast.LENGTH_SHORT).show();
                }
                pw.dismiss();
                listContents(currentDir);
                adapter.isSelectable = false;
                adapter.notifyDataSetChanged();
                enableDisableToolbar();
            }
        });


        // Only a long-pressed folder gets a desktop shortcut: it adds a ViewItem with the folder's
        // path and refreshes the desktop grid.
        popupView.findViewById(R.id.rl_createShortcut).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (fileListEntry != null && fileListEntry.getPath().isDirectory()) {
                    ((MainActivity) mcontext).addShortcut(new ViewItem(fileListEntry.getName(), "FileFolderIcon", "dir_icon",
                            fileListEntry.getPath().getAbsolutePath()));
                    ((MainActivity) mcontext).desktopView.refreshAppGrid();
                } else {
                    Toast.makeText(mcontext, "Please select a folder to create shortcut", Toast.LENGTH_LONG).show();
                }

                listContents(currentDir);
                adapter.isSelectable = false;
                adapter.notifyDataSetChanged();
                enableDisableToolbar();
                pw.dismiss();
            }
        });


        // Shares every ticked regular file through the HTTP server and skips folders. Deleting a
        // path's row before saving it keeps one row per path. With one ticked row, the toast tells
        // whether it was a file.
        popupView.findViewById(R.id.network_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSelectedFiles();
                File file = null;
                if (((MainActivity) mcontext).selectedFileEnteries.size() == 0) {
                    Toast.makeText(mcontext, "Please select a file to share on network", Toast.LENGTH_LONG).show();
                } else {
                    String filePath = "";
                    for (int selectedFileNum = 0; selectedFileNum < ((MainActivity) mcontext).selectedFileEnteries.size(); selectedFileNum++) {
                        filePath = ((MainActivity) mcontext).selectedFileEnteries.get(selectedFileNum).getPath().toString();
                        file = new File(filePath);
                        if (file.isFile()) {
                            dao.deleteItem(filePath);
                            dao.save(((MainActivity) mcontext).selectedFileEnteries.get(selectedFileNum).getName(), filePath);
                        }
                    }
                    if (((MainActivity) mcontext).selectedFileEnteries.size() == 1) {
                        if (file.isFile()) {
                            Toast.makeText(mcontext, file.getName() + " shared on Network", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(mcontext, "Folder cannot be shared on Network", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(mcontext, "Selected files shared on Network", Toast.LENGTH_LONG).show();
                    }
                    refreshHttpServer();

                }
                listContents(currentDir);
                adapter.isSelectable = false;
                cutCopyFlag = false;
                adapter.notifyDataSetChanged();
                enableDisableToolbar();
                pw.dismiss();
            }
        });

        // Empties the share table and gives the server an empty path list, building a server if
        // none exists.
        popupView.findViewById(R.id.network_unshare).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dao.deleteAll();
                if (httpServer != null)
                    httpServer.setPaths("");
                else
                    httpServer = new HTTPServer(mcontext, "");
                Toast.makeText(mcontext, "All files are unshared", Toast.LENGTH_LONG).show();
                pw.dismiss();
            }
        });

        // Decides by the label text. Select-all ticks every row and raises cutCopyFlag so the
        // action toolbar shows; unselect-all reverses both.
        popupView.findViewById(R.id.rl_select_all).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (tv_select_all.getText().equals(getString(R.string.select_all))) {
                    adapter.isSelectable = true;
                    adapter.selectAll = true;
                    cutCopyFlag = true;
                    for (int i = 0; i < adapter.files.size(); i++) {
                        adapter.files.get(i).setIsSelected(true);
                    }
                } else if (tv_select_all.getText().equals(getString(R.string.unselect_all))) {
                    adapter.isSelectable = false;
                    adapter.selectAll = false;
                    cutCopyFlag = false;
                    for (int i = 0; i < adapter.files.size(); i++) {
                        adapter.files.get(i).setIsSelected(false);
                    }
                }
                adapter.notifyDataSetChanged();
                enableDisableToolbar();
                pw.dismiss();
            }


        });
        // The anchor view only supplies the window; the popup sits at the top right, 40 dp down.
        pw.showAtLocation(anchorView, Gravity.TOP | Gravity.RIGHT, 0, (int) Util.convertDpToPixel(40, getActivity()));
    }

    /**
     * Shows one of the two toolbars: the file actions while cutCopyFlag is set, the default bar
     * otherwise.
     */
    public void enableDisableToolbar() {
        if (cutCopyFlag) {
            toolBarLayout_b.setVisibility(View.GONE);
            toolBarLayout.setVisibility(View.VISIBLE);
        } else {
            toolBarLayout_b.setVisibility(View.VISIBLE);
            toolBarLayout.setVisibility(View.GONE);
        }
    }
}
