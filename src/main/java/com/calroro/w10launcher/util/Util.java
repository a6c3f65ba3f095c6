/*
 * Static helpers shared by the launcher and its file explorer: pixel and screen metrics, app icons
 * drawn to bitmaps, permission and network checks, file types judged by extension, well-known
 * storage folders, space figures and a go-to-path dialog. The paste source lives in two static
 * fields that setPasteSrcFile fills and FileMover reads back, so one pending copy or move is held
 * for the whole process. SD-card writes rest on three steps: getExternalStorageDirectories finds
 * the removable roots, grantSDCARDPermissionDialog asks for a document tree, and
 * getDocumentFileIfAllowedToWrite walks that granted tree down to a file.
 */
package com.calroro.w10launcher.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.calroro.w10launcher.R;
import com.calroro.w10launcher.activity.FileListFragment;
import com.calroro.w10launcher.callbacks.CancellationCallback;
import com.calroro.w10launcher.model.FileListEntry;

import java.io.File;
import java.net.URLConnection;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import desktop.Entity.ViewItem;

public class Util {

    public static float convertDpToPixel(float dp, Context context) {
        // Density is pixels per dp, so 45 dp at density 2.0 gives 90.0 px; the result is not
        // rounded.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Screen height (height true) or width in pixels.
     */
    public static int getHeightOrWidth(Context context, boolean height) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Both values come from the resources' display metrics, in physical pixels.
        return height ? metrics.heightPixels : metrics.widthPixels;
    }

    /**
     * Package of the theme app this launcher was started from, or null.
     */
    public static String getPkgName(Context context) {
        // Shares the default preferences with Prefs; null until setPkgName stores a value.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pkgName", null);
    }

    public static void setPkgName(Context context, String pkgName) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pkgName", pkgName).apply();
    }

    /**
     * The icon of the item's activity (infoName) or, without one, of its package; null when the
     * app is not installed.
     */
    public static Bitmap getAppsBitmap(Context context, ViewItem item) {
        PackageManager pm = context.getPackageManager();
        try {
            // A null or empty infoName falls back to the package's application icon. A non-empty
            // one needs that exact activity to exist, or the lookup throws.
            Drawable icon = item.infoName != null && !item.infoName.isEmpty()
                    ? pm.getActivityIcon(new ComponentName(item.pkg, item.infoName))
                    : pm.getApplicationIcon(item.pkg);
            // Icons are drawn at 45 dp, for example a 90 px square at density 2.0.
            return drawableToBmp(context, icon, 45);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package or activity yields null instead of an exception, so callers must
            // handle null.
            return null;
        }
    }

    /**
     * The activity pkg/name, or null when it is not installed.
     */
    public static ActivityInfo getActivityInfo(Context context, String pkg, String name) {
        try {
            return context.getPackageManager().getActivityInfo(new ComponentName(pkg, name), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Draws the drawable on a square bitmap of sizeDp.
     */
    public static Bitmap drawableToBmp(Context context, Drawable drawable, int sizeDp) {
        if (drawable == null) {
            return null;
        }
        // The cast rounds down and the max keeps the size at least 1, so createBitmap never gets
        // zero; for example, 0.4 px becomes 1.
        int size = Math.max(1, (int) convertDpToPixel(sizeDp, context));
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, or the drawable uses its default bounds and may draw
        // nothing.
        drawable.setBounds(0, 0, size, size);
        drawable.draw(canvas);
        return bitmap;
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        // Stops at the first permission not granted; an empty array gives true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void hideSoftKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Without a view there is no window token to hide from, so the call is skipped.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Process-wide paste clipboard holding one file at a time; each setPasteSrcFile call replaces
     * the previous one.
     */
    private static File fileToPaste;
    private static int pasteMode;

    /**
     * mode 0 copies the file on paste, 1 moves it.
     */
    public static void setPasteSrcFile(File file, int mode) {
        fileToPaste = file;
        pasteMode = mode;
    }

    public static File getFileToPaste() {
        return fileToPaste;
    }

    public static int getPasteMode() {
        return pasteMode;
    }

    /**
     * The MIME type of the file's extension, or null.
     */
    private static String getMimeType(File file) {
        String name = file.getName();
        // lastIndexOf takes only the final extension, so archive.tar.gz yields gz, and a leading
        // dot still counts, so .bashrc yields bashrc.
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        String ext = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // MimeTypeMap is tried first, and URLConnection's name table is the fallback.
        return type != null ? type : URLConnection.guessContentTypeFromName(name.toLowerCase(Locale.ROOT));
    }

    public static boolean isPicture(File file) {
        String type = getMimeType(file);
        // The type comes from the name alone, so a folder named x.jpg is excluded only by the
        // isDirectory check.
        return !file.isDirectory() && type != null && type.startsWith("image/");
    }

    public static boolean isVideo(Context context, File file) {
        String type = getMimeType(file);
        return !file.isDirectory() && type != null && type.startsWith("video/");
    }

    public static Drawable getIcon(Context context, File file) {
        int icon;
        // Checks run in this order, so a folder gets the folder icon even when its name looks like
        // a picture. The .apk test is case-sensitive.
        if (file.isDirectory()) {
            icon = R.drawable.filetype_dir;
        } else if (isPicture(file)) {
            icon = R.drawable.filetype_image;
        } else if (isVideo(context, file)) {
            icon = R.drawable.filetype_video;
        } else if (file.getName().endsWith(".apk")) {
            icon = R.drawable.filetype_apk;
        } else {
            icon = R.drawable.filetype_generic;
        }
        return ContextCompat.getDrawable(context, icon);
    }

    /**
     * The row's second line: size and date for a file, the date alone for a folder.
     */
    public static String prepareMeta(FileListEntry entry, Context context) {
        // Medium date with short time, in the default locale.
        String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                .format(entry.getLastModified());
        if (entry.getPath().isDirectory()) {
            return date;
        }
        // Files show the size Formatter picks a unit for, then two spaces, a bar, two spaces and
        // the date.
        return Formatter.formatFileSize(context, entry.getSize()) + "  |  " + date;
    }

    public static boolean isProtected(File file) {
        // Only readability counts: a folder that can be read but not written is not protected.
        return !file.canRead();
    }

    /**
     * The storage root (and the filesystem root) has no parent to go back to.
     */
    public static boolean isRoot(File dir) {
        // True for null, for the filesystem root, and for the primary storage root even though it
        // has a parent.
        return dir == null || dir.getParentFile() == null
                || dir.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    private static File existingFolder(File dir) {
        if (!dir.exists()) {
            // The mkdirs result is not checked, so the same File comes back whether or not
            // creation worked.
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The hidden ".Recycle Bin" folder on the storage root, made when missing.
     */
    public static File getHiddenRecycleBin() {
        return existingFolder(new File(Environment.getExternalStorageDirectory(), ".Recycle Bin"));
    }

    public static File getDownloadsFolder() {
        return existingFolder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
    }

    public static File getDocumentsFolder() {
        return existingFolder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS));
    }

    public static File getPicturesFolder() {
        return existingFolder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
    }

    public static File getDCIMFolder() {
        return existingFolder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
    }

    /**
     * Makes the folder name in dir. An empty name or one already there is refused with a toast.
     */
    public static boolean mkDir(Context context, String dir, CharSequence name) {
        // Whitespace-only names are refused, but a valid name is used untrimmed.
        if (name == null || name.toString().trim().isEmpty()) {
            Toast.makeText(context, R.string.explorer_enter_name, Toast.LENGTH_SHORT).show();
            return false;
        }
        File folder = new File(dir, name.toString());
        // Any existing entry, file or folder, blocks the name.
        if (folder.exists()) {
            Toast.makeText(context, context.getString(R.string.explorer_name_taken, name), Toast.LENGTH_SHORT).show();
            return false;
        }
        // mkdir makes only the last level, so dir must already exist or this reports failure.
        if (!folder.mkdir()) {
            Toast.makeText(context, context.getString(R.string.explorer_unable_create_folder, name), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public static void scanFolder(Context context, File file) {
        // With null MIME types and a null callback, the scan runs without reporting back.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * A dialog holding path to edit. OK lists the typed folder in the fragment's list (a path
     * that is not a folder is refused and the dialog stays); Cancel calls onCancel.
     */
    @SuppressLint("RestrictedApi")
    public static void gotoPath(String path, final FileListFragment fragment, final CancellationCallback callback) {
        // The fragment must be attached, since its activity builds both the field and the dialog.
        final Activity activity = fragment.getActivity();
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setText(path);
        // The positive button gets a null listener here and its real one after show, so a bad path
        // keeps the dialog open instead of closing it.
        final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom))
                .setTitle(R.string.explorer_goto)
                .setView(input)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .create();
        dialog.show();
        // getButton returns the button only once the dialog is shown, so this must follow show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String typed = input.getText().toString().trim();
                File dir = new File(typed);
                // Blank input is refused first; for example, three spaces trim to an empty string
                // and only a toast appears.
                if (typed.isEmpty() || !dir.isDirectory()) {
                    Toast.makeText(activity, activity.getString(R.string.explorer_not_a_folder, typed), Toast.LENGTH_SHORT).show();
                    return;
                }
                View root = fragment.getView();
                // Hides the scroll view and shows the list layout before the folder is listed.
                root.findViewById(R.id.nestedScrollView).setVisibility(View.GONE);
                root.findViewById(R.id.listView_linear_layout).setVisibility(View.VISIBLE);
                fragment.listContents(dir);
                // The path bar gets the full path and the title bar only the last name.
                fragment.folderpath.setText(dir.getAbsolutePath());
                ((TextView) root.findViewById(R.id.Titlebar_name)).setText(dir.getName());
                dialog.dismiss();
            }
        });
    }

    /**
     * Gigabytes with two decimals; the callers append " GB".
     */
    public static String formatSize(long size) {
        // Binary gigabytes with a US decimal point; for example, 1610612736 bytes gives 1.50.
        return String.format(Locale.US, "%.2f", size / (1024.0 * 1024.0 * 1024.0));
    }

    public static long getFreeInternalMemorySize() {
        // Counts the bytes available to apps on the data partition.
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    public static long getTotalInternalMemorySize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static long getUsedInternalMemorySize() {
        // Used is total minus available, so space not available to apps counts as used.
        return getTotalInternalMemorySize() - getFreeInternalMemorySize();
    }

    /**
     * Total, free or used bytes of the volume holding path; key is one of the
     * Constants.EXTERNAL_MEMORY_* values.
     */
    public static long getExternalMemoryInfo(String path, String key) {
        StatFs stat = new StatFs(path);
        // An unknown key throws IllegalArgumentException instead of returning a default.
        switch (key) {
            case Constants.EXTERNAL_MEMORY_TOTAL_SPACE:
                return stat.getTotalBytes();
            case Constants.EXTERNAL_MEMORY_FREE_SPACE:
                return stat.getAvailableBytes();
            case Constants.EXTERNAL_MEMORY_USED_SPACE:
                return stat.getTotalBytes() - stat.getAvailableBytes();
            default:
                throw new IllegalArgumentException(key);
        }
    }

    public static boolean externalMemoryAvailable(Context context) {
        // True only when at least one removable volume is found.
        return getExternalStorageDirectories(context).length > 0;
    }

    /**
     * Roots of the removable volumes (SD cards), read from the app's external files folders.
     */
    public static String[] getExternalStorageDirectories(Context context) {
        List<String> roots = new ArrayList<>();
        // One entry per volume, each the app's files folder on it. An entry can be null, hence the
        // null check.
        for (File dir : context.getExternalFilesDirs(null)) {
            try {
                if (dir != null && Environment.isExternalStorageRemovable(dir)) {
                    String path = dir.getAbsolutePath();
                    // Cuts off the app-specific tail; for example,
                    // /storage/XXXX-XXXX/Android/data/pkg/files becomes /storage/XXXX-XXXX.
                    int appPart = path.indexOf("/Android/");
                    roots.add(appPart > 0 ? path.substring(0, appPart) : path);
                }
            } catch (IllegalArgumentException e) {
                // not a storage volume
            }
        }
        return roots.toArray(new String[0]);
    }

    /**
     * Whether plain file calls may write in dir: anywhere off the SD cards, and on a card only
     * where the folder is writable.
     */
    public static boolean canPasteORDelete(Context context, File dir) {
        // Matching is by plain path prefix, and the first root that prefixes dir decides.
        for (String root : getExternalStorageDirectories(context)) {
            if (dir.getAbsolutePath().startsWith(root)) {
                // On a card, canWrite decides whether plain file calls can be used; when it is
                // false, callers go through the document tree instead.
                return dir.canWrite();
            }
        }
        return true;
    }

    /**
     * The DocumentFile of file on an SD card whose tree the user granted (see
     * grantSDCARDPermissionDialog), or null.
     */
    public static DocumentFile getDocumentFileIfAllowedToWrite(File file, Context context) {
        String path = file.getAbsolutePath();
        // Only persisted grants are searched, and those without write access are skipped.
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            if (!permission.isWritePermission()) {
                continue;
            }
            String treeId = DocumentsContract.getTreeDocumentId(permission.getUri());
            for (String root : getExternalStorageDirectories(context)) {
                // A tree matches a card when its id is the card's folder name plus a colon, so
                // root /storage/XXXX-XXXX needs tree id XXXX-XXXX:. The added slashes keep
                // /storage/AB from matching /storage/ABC.
                if (!treeId.equals(new File(root).getName() + ":") || !(path + "/").startsWith(root + "/")) {
                    continue;
                }
                DocumentFile document = DocumentFile.fromTreeUri(context, permission.getUri());
                // Walks the tree one path segment at a time. Empty parts from the leading slash
                // are skipped, and a missing segment leaves null, which is what comes back.
                for (String part : path.substring(root.length()).split("/")) {
                    if (document != null && !part.isEmpty()) {
                        document = document.findFile(part);
                    }
                }
                return document;
            }
        }
        // No write grant that matches a card gives null.
        return null;
    }

    /**
     * Asks the user to grant the SD card's tree; the answer comes back to the activity's
     * onActivityResult with Constants.OPEN_DOCUMENT_TREE_ACTIVITY_CODE.
     */
    @SuppressLint("RestrictedApi")
    public static void grantSDCARDPermissionDialog(final Context context, String sdName) {
        // The dialog only asks. The grant arrives later in onActivityResult, so the operation that
        // showed it does not wait for the answer.
        new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom))
                .setTitle(R.string.explorer_sd_title)
                .setMessage(context.getString(R.string.explorer_sd_text, sdName))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // context must be an Activity, since this handler casts it to start the picker
                    // for a result.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) context).startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE),
                                Constants.OPEN_DOCUMENT_TREE_ACTIVITY_CODE);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
