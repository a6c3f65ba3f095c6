/*
 * Draws a desktop of icons onto this FrameLayout's own canvas and hosts app widgets, popup menus
 * and windows as child views. refreshAppGrid loads the items into mViews, builds each icon bitmap,
 * and on the first run in each orientation gives every slot a grid position and saves it. onDraw
 * then paints the items from those positions. onTouch records the finger coordinates and drives
 * drag state; onLongClick picks the item under the finger, starts a drag and opens that item's
 * menu; ACTION_UP ends the drag through swapIcons, which swaps cells, files an app into a folder
 * or removes a widget, persisting through ViewItemDB. onClick reuses the lift coordinates to open
 * the tapped item through MainActivity, and every item keeps separate portrait (xP, yP) and
 * landscape (xL, yL) coordinates, chosen by the orientation field.
 */
package desktop.CustomViews;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.calroro.w10launcher.R;
import com.calroro.w10launcher.activity.MainActivity;
import com.calroro.w10launcher.model.Attributes;
import com.calroro.w10launcher.util.Prefs;
import com.calroro.w10launcher.util.Util;

import desktop.DB.ViewItemDB;
import desktop.Entity.ViewItem;
import desktop.Interfaces.OnViewItemClickListener;
import desktop.Menus.AdAppContextMenu;
import desktop.Menus.AppContextMenu;
import desktop.Menus.DesktopContextMenu;
import desktop.Menus.FileFolderContextMenu;
import desktop.Menus.FolderContextMenu;
import desktop.Menus.SystemContextMenu;
import desktop.Menus.WallpaperContextMenu;
import desktop.Util.HolographicOutlineHelper;
import desktop.Util.ShadowGenerator;
import desktop.Util.Utils;
import desktop.windows.AppFolderWindow;
import desktop.windows.DesktopIconWindow;

import java.util.ArrayList;

/**
 * initView registers this view as its own touch, click and long-click listener, so all three
 * callbacks below see the same shared touch-coordinate arrays.
 */
public class DesktopView extends FrameLayout implements View.OnTouchListener, View.OnClickListener, View.OnLongClickListener {
    AdAppContextMenu adAppContextMenu;
    private DesktopContextMenu desktopMenu;
    private DesktopIconWindow desktopIconWindow;
    private AppFolderWindow appFolderWindow;
    public AppContextMenu contexMenu;
    public WallpaperContextMenu wallpaperMenu;
    FolderContextMenu folderContextMenu;
    FileFolderContextMenu fileFolderContextMenu;
    /**
     * Every desktop slot in grid order, including "AppEmpty" placeholders and "AppWidget" entries;
     * currentIndex and the menu builders address items by their index here, so removing an entry
     * shifts later indices.
     */
    private ArrayList<ViewItem> mViews = new ArrayList<>();
    /**
     * Coordinates of the last ACTION_DOWN; onLongClick hit-tests widgets against these.
     */
    private int[] lastTouchDownXY = new int[2];
    /**
     * Follows the finger on every move event; drawing, swap preview, icon hit tests and drop
     * targets all read it.
     */
    private int[] lastTouchMoveXY = new int[2];
    /**
     * Stored on ACTION_UP, before the view's own click handling runs, so onClick can test which
     * cell was tapped.
     */
    private int[] lastTouchUpXY = new int[2];
    private boolean enableShadow = true;
    public Bitmap adsBitmap;
    private SystemContextMenu systemMenu;
    private Paint mRemovePaint;
    private Context mContext;
    Paint mNotiPaint, mGridPaint, mTextPaint, mShadowPaint;
    Paint shadowPaint;
    private Bitmap iconBg;
    public View currentWindow;
    /**
     * Starts as a dp value; setViewParams converts it to pixels, and all cell geometry uses the
     * pixel value after that.
     */
    public int mViewSize = 75;
    private int mViewPadding = 30;
    /**
     * The preset value is overwritten in refreshAppGrid with mViewSize minus mViewPadding, both in
     * pixels.
     */
    int iconScaledSize = 45;
    int textSize = 12;
    int maxTextLength = 12;
    /**
     * Stays 0 until refreshAppGrid reads the configuration; since 0 is not ORIENTATION_PORTRAIT,
     * the landscape coordinates are used until then.
     */
    int orientation = 0;
    int totalRows = 0, totalCol = 0;
    public int totalGridSize = 0;
    int ySpacing = 0, xSpacing = 0;
    /**
     * True from a long press until the next ACTION_DOWN or the ACTION_UP that drops the item.
     */
    boolean isInDragMode = false;
    /**
     * Index in mViews of the icon being dragged, or -1 when no icon is picked up; widgets being
     * dragged leave it at -1.
     */
    private int currentIndex = -1;
    /**
     * Set whenever a menu or window is added, and cleared by hideMenu, by playSwap, and by the
     * first onClick that follows, so a tap that only closes a menu opens nothing.
     */
    boolean isMenuVisible = false;
    private ViewItem currentView;
    /**
     * Outline bitmap of the dragged icon, built in onLongClick, drawn by previewSwap over the
     * hovered cell and handed back for recycling on ACTION_UP.
     */
    private Bitmap tempShadowBitmap;
    int textYOffest;
    /**
     * removeTextWidth is measured once in initView; removeTextHeight is only filled in by
     * drawRemove, so it stays 0 until a widget drag has drawn the label.
     */
    int removeTextWidth, removeTextHeight, rectOffset;

    /**
     * Each constructor stores the context before initView, because initView converts sizes and
     * reads preferences through mContext.
     */
    public DesktopView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    /**
     * Fills the grid column by column. temp counts cells in the current column, and once it
     * reaches totalRows x moves one column right and y returns to the top. With totalRows 3: cells
     * 0, 1 and 2 get y = ySpacing, ySpacing + step and ySpacing + 2 steps in column 0, and cell 3
     * starts column 1 at y = ySpacing.
     */
    private void calculateGridPositions() {
        int xP = 0, yP = ySpacing;
        int temp = 0;
        for (int a = 0; a < totalGridSize; a++) {
            if (temp == totalRows) {
                xP += (mViewSize + xSpacing);
                yP = ySpacing;
                temp = 0;
            }
            ++temp;
            // The first cell of each column keeps the reset y; every other cell moves down by one
            // cell plus the vertical spacing.
            if (a % totalRows != 0) {
                yP += mViewSize + ySpacing;
            }
            if (a < mViews.size()) {
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Only items still at -1, -1 for the current orientation get a slot, so
                    // positions already saved or set by a drag are kept.
                    if (mViews.get(a).xP == -1 && mViews.get(a).yP == -1) {
                        mViews.get(a).xP = xP;
                        mViews.get(a).yP = yP;
                    }
                } else {
                    if (mViews.get(a).xL == -1 && mViews.get(a).yL == -1) {
                        mViews.get(a).xL = xP;
                        mViews.get(a).yL = yP;
                    }
                }
            } else {
                ViewItem viewItem = new ViewItem();
                viewItem.type = "AppEmpty";
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (viewItem.xP == -1 && viewItem.yP == -1) {
                        viewItem.xP = xP;
                        viewItem.yP = yP;
                    }
                } else {
                    if (viewItem.xL == -1 && viewItem.yL == -1) {
                        viewItem.xL = xP;
                        viewItem.yL = yP;
                    }
                }
                mViews.add(viewItem);
            }
        }
    }

    /**
     * Adds the menu as a child view, fills it for the item, then moves the anchor so it opens
     * toward the free side of the screen; x and y are the icon's top-left corner in pixels.
     */
    private void createAdAppMenu(int index, int x, int y) {
        addView((adAppContextMenu = new AdAppContextMenu(mContext)).getMenu());
        adAppContextMenu.createMenu(mViews.get(index));
        // Horizontal rule used by every item menu here: if x plus 170 dp runs past the right edge,
        // x moves left by 170 dp and back by one cell; otherwise, in the right half, it moves left
        // by 170 dp. For example, at width 1080 px and 3 px per dp: x = 700 gives 700 - 510 + 225
        // = 415, while x = 400 stays 400.
        if (x + Utils.convertDpToPixel(mContext, 170) > getWidth()) {
            x = x - Utils.convertDpToPixel(mContext, 170) + mViewSize;
        } else if (x > getWidth() / 2) {
            x = x - Utils.convertDpToPixel(mContext, 170);
        }
        // Icons in the lower half open the menu above them, raised by 110 dp plus a quarter cell;
        // icons in the upper half open it one cell below their top edge.
        if (y > getHeight() / 2) {
            y = y - (Utils.convertDpToPixel(mContext, 110) + mViewSize / 4);
        } else {
            y = y + mViewSize;
        }
        adAppContextMenu.showMenu(x, y);
        isMenuVisible = true;
    }


    /**
     * Same placement as the other item menus, with a 190 dp upward shift in the lower half; the
     * click listener only triggers a redraw so the desktop reflects whatever the chosen action
     * changed.
     */
    private void createAppMenu(int index, int x, int y) {
        addView((contexMenu = new AppContextMenu(mContext, new OnViewItemClickListener() {
            @Override
            public void onItemClick(int id, int group) {
                invalidate();
            }
        })).getMenu());
        contexMenu.createMenu(mViews.get(index));
        if (x + Utils.convertDpToPixel(mContext, 170) > getWidth()) {
            x = x - Utils.convertDpToPixel(mContext, 170) + mViewSize;
        } else if (x > getWidth() / 2) {
            x = x - Utils.convertDpToPixel(mContext, 170);
        }
        if (y > getHeight() / 2) {
            y = y - (Utils.convertDpToPixel(mContext, 190) + mViewSize / 4);
        } else {
            y = y + mViewSize;
        }
        contexMenu.showMenu(x, y);
        isMenuVisible = true;
    }


    /**
     * Opened when a long press hits no icon or widget; it is anchored 130 dp left of and 140 dp
     * above the centre of the view, whatever the touch position.
     */
    private void createDesktopMenu() {
        addView((desktopMenu = new DesktopContextMenu(mContext, this)).getMenu());
        desktopMenu.createMenu();
        desktopMenu.showMenu((int) (getWidth() / 2 - Util.convertDpToPixel(130, mContext)), (int) (getHeight() / 2 - Util.convertDpToPixel(140, mContext)));
        isMenuVisible = true;
    }

    /**
     * Placement matches the ad app menu: the 170 dp horizontal rule and a 110 dp plus quarter-cell
     * lift in the lower half.
     */
    private void createFileFolderMenu(int index, int x, int y) {
        addView((fileFolderContextMenu = new FileFolderContextMenu(mContext)).getMenu());
        fileFolderContextMenu.createMenu(mViews.get(index));
        if (x + Utils.convertDpToPixel(mContext, 170) > getWidth()) {
            x = x - Utils.convertDpToPixel(mContext, 170) + mViewSize;
        } else if (x > getWidth() / 2) {
            x = x - Utils.convertDpToPixel(mContext, 170);
        }
        if (y > getHeight() / 2) {
            y = y - (Utils.convertDpToPixel(mContext, 110) + mViewSize / 4);
        } else {
            y = y + mViewSize;
        }
        fileFolderContextMenu.showMenu(x, y);
        isMenuVisible = true;
    }

    /**
     * The folder menu receives the folder item and this view in its constructor, so createMenu
     * takes no arguments here.
     */
    private void createFolderMenu(int index, int x, int y) {
        addView((folderContextMenu = new FolderContextMenu(mContext, mViews.get(index), this)).getMenu());
        folderContextMenu.createMenu();
        if (x + Utils.convertDpToPixel(mContext, 170) > getWidth()) {
            x = x - Utils.convertDpToPixel(mContext, 170) + mViewSize;
        } else if (x > getWidth() / 2) {
            x = x - Utils.convertDpToPixel(mContext, 170);
        }
        if (y > getHeight() / 2) {
            y = y - (Utils.convertDpToPixel(mContext, 110) + mViewSize / 4);
        } else {
            y = y + mViewSize;
        }
        folderContextMenu.showMenu(x, y);
        isMenuVisible = true;

    }

    /**
     * Takes the anchor from the item's own coordinates for the current orientation instead of from
     * parameters.
     */
    private void createSystemMenu(ViewItem viewItem) {
        addView((systemMenu = new SystemContextMenu(mContext, this)).getMenu());
        systemMenu.createMenu(viewItem);
        int x = 0, y = 0;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            x = viewItem.xP;
            y = viewItem.yP;
        } else {
            x = viewItem.xL;
            y = viewItem.yL;
        }

        if (x + Utils.convertDpToPixel(mContext, 170) > getWidth()) {
            x = x - Utils.convertDpToPixel(mContext, 170) + mViewSize;
        } else if (x > getWidth() / 2) {
            x = x - Utils.convertDpToPixel(mContext, 170);
        }
        if (y > getHeight() / 2) {
            // The item labelled "Recycle Bin" is lifted by 190 dp instead of 140 dp when it sits
            // in the lower half.
            if (viewItem.label.equals("Recycle Bin")) {
                y = y - (Utils.convertDpToPixel(mContext, 190) + mViewSize / 4);
            } else {
                y = y - (Utils.convertDpToPixel(mContext, 140) + mViewSize / 4);
            }
        } else {
            y = y + mViewSize;
        }
        systemMenu.showMenu(x, y);
        isMenuVisible = true;

    }

    /**
     * Draws the icon at the item's stored position for the current orientation, then its label
     * and, when noti_count is positive, a 6 dp dot in the item's notiColor at 55 dp right and 7 dp
     * down from the corner. Items whose icon is null or recycled, such as placeholders, draw
     * nothing.
     */
    private void drawDesktopIcon(Canvas canvas, int index) {
        if (mViews.get(index).icon != null && !mViews.get(index).icon.isRecycled()) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                canvas.drawBitmap(mViews.get(index).icon, mViews.get(index).xP, mViews.get(index).yP, null);
                drawText(canvas, index, mViews.get(index).xP, mViews.get(index).yP);
                if (mViews.get(index).noti_count > 0) {
                    mNotiPaint.setColor(mViews.get(index).notiColor);
                    canvas.drawCircle(mViews.get(index).xP + Utils.convertDpToPixel(mContext, 55), mViews.get(index).yP + Utils.convertDpToPixel(mContext, 7), Utils.convertDpToPixel(mContext, 6), mNotiPaint);
                }
            } else {
                canvas.drawBitmap(mViews.get(index).icon, mViews.get(index).xL, mViews.get(index).yL, null);
                drawText(canvas, index, mViews.get(index).xL, mViews.get(index).yL);
                if (mViews.get(index).noti_count > 0) {
                    mNotiPaint.setColor(mViews.get(index).notiColor);
                    canvas.drawCircle(mViews.get(index).xL + Utils.convertDpToPixel(mContext, 55), mViews.get(index).yL + Utils.convertDpToPixel(mContext, 7), Utils.convertDpToPixel(mContext, 6), mNotiPaint);
                }
            }

        }
    }

    /**
     * Draws only the bitmap, without label or dot, at the given point; the index checks allow
     * currentIndex to be -1 or stale.
     */
    private void drawDesktopIconTop(Canvas canvas, int index, int x, int y) {
        if (index != -1 && mViews.size() > index && mViews.get(index).icon != null && !mViews.get(index).icon.isRecycled()) {
            canvas.drawBitmap(mViews.get(index).icon, x, y, null);
        }
    }

    /**
     * Paints every icon item and lays out every widget child in one pass. A dragged icon is held
     * back and drawn last, at the finger, so it appears above the others.
     */
    private void drawIcons(Canvas canvas) {

        // An open desktop icon window follows the finger, centred horizontally on it with its top
        // 30 dp above it.
        if (currentWindow != null) {
            currentWindow.setX(lastTouchMoveXY[0] - currentWindow.getWidth() / 2);
            currentWindow.setY(lastTouchMoveXY[1] - Utils.convertDpToPixel(mContext, 30));
        }

        boolean isDraging = false;
        for (int i = 0; i < mViews.size(); i++) {
            if (mViews.get(i).type.equals("AppWidget")) {
                // During a drag only the dragged widget is moved: its margins centre it under the
                // finger, ensureRange keeps it inside the view, the result is written back to the
                // coordinates for the current orientation, and the remove label is drawn.
                if (isInDragMode) {
                    if (mViews.get(i).isDraging) {
                        FrameLayout.LayoutParams parms = (FrameLayout.LayoutParams) mViews.get(i).view.getLayoutParams();
                        parms.leftMargin = lastTouchMoveXY[0] - mViews.get(i).view.getWidth() / 2;
                        parms.leftMargin = ensureRange(parms.leftMargin, getWidth() - mViews.get(i).view.getWidth());
                        parms.topMargin = lastTouchMoveXY[1] - mViews.get(i).view.getHeight() / 2;
                        parms.topMargin = ensureRange(parms.topMargin, getHeight() - mViews.get(i).view.getHeight());
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            mViews.get(i).xP = parms.leftMargin;
                            mViews.get(i).yP = parms.topMargin;
                        } else {
                            mViews.get(i).xL = parms.leftMargin;
                            mViews.get(i).yL = parms.topMargin;
                        }
                        mViews.get(i).view.setLayoutParams(parms);
                        drawRemove(canvas);
                    }
                } else {
                    FrameLayout.LayoutParams parms = (FrameLayout.LayoutParams) mViews.get(i).view.getLayoutParams();
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        parms.leftMargin = mViews.get(i).xP;
                        parms.topMargin = mViews.get(i).yP;
                    } else {
                        parms.leftMargin = mViews.get(i).xL;
                        parms.topMargin = mViews.get(i).yL;
                    }
                    mViews.get(i).view.setLayoutParams(parms);
                }

            } else if (mViews.get(i).type.equals("AppIcon") || mViews.get(i).type.equals("AppFolderIcon") || mViews.get(i).type.equals("FileFolderIcon") || mViews.get(i).type.equals("AppAdIcon") || mViews.get(i).type.equals("SystemIcon") || mViews.get(i).type.equals("AppEmpty")) {

                if (isInDragMode) {
                    if (mViews.get(i).isDraging) {
                        isDraging = true;
                    } else {
                        drawDesktopIcon(canvas, i);
                    }
                } else {
                    drawDesktopIcon(canvas, i);
                }

            }
        }
        // The lifted icon is centred on the finger and shifted up-left by rectOffset (4 dp). With
        // the finger at x 500 px, a 225 px cell and a 12 px offset, x = 500 - 112 - 12 = 376, then
        // clamped to 0 through width minus one cell.
        if (isDraging) {
            int x = lastTouchMoveXY[0] - mViewSize / 2 - rectOffset;
            x = ensureRange(x, getWidth() - mViewSize);
            int y = lastTouchMoveXY[1] - mViewSize / 2 - rectOffset;
            y = ensureRange(y, getHeight() - mViewSize);
            drawDesktopIconTop(canvas, currentIndex, x, y);
        }
    }

    /**
     * Draws "X Remove" centred horizontally with its baseline 50 px above the bottom edge.
     * swapIcons tests drops against a box built from the same 50 px and the height measured here.
     */
    private void drawRemove(Canvas canvas) {
        canvas.drawText("X Remove", getWidth() / 2 - removeTextWidth / 2, getHeight() - 50, mRemovePaint);
        Rect mBounds = new Rect();
        mRemovePaint.getTextBounds("X Remove", 0, "X Remove".length(), mBounds);
        removeTextHeight = mBounds.height();
    }


    /**
     * Labels of 12 or more characters (with the default preset) are cut to 10 characters, trimmed,
     * and given "..": "Calculator Pro" becomes "Calculator..". Text is centred in the cell using
     * mTextPaint's width, which matches shadowPaint because setViewParams gives both the same
     * size, and its baseline sits textYOffest above the cell's bottom.
     */
    private void drawText(Canvas canvas, int index, int x, int y) {
        // The label of the icon being dragged is hidden for the length of the drag.
        if (!isInDragMode || index != currentIndex) {
            String label = "";
            if (mViews.get(index).label.length() >= maxTextLength) {
                label = mViews.get(index).label.substring(0, maxTextLength - 2).trim() + "..";
            } else {
                label = mViews.get(index).label;
            }
            int w = (int) mTextPaint.measureText(label);
            canvas.drawText(label, x + (mViewSize - w) / 2, y + mViewSize - textYOffest, shadowPaint);
        }
    }

    /**
     * Clamps value to 0..max; for example -20 gives 0, and 1000 with max 855 gives 855.
     */
    private int ensureRange(int value, int max) {
        return Math.min(Math.max(value, 0), max);
    }

    private void initView() {
        setFocusableInTouchMode(true);
        // A FrameLayout skips its own onDraw, where the icons are drawn, unless told otherwise.
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setOnTouchListener(this);
        setOnClickListener(this);
        setOnLongClickListener(this);

        // Converted once here; the dragged icon is offset by this amount in drawIcons.
        rectOffset = Utils.convertDpToPixel(mContext, 4);

        mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGridPaint.setColor(Color.RED);
        mGridPaint.setStrokeWidth(Utils.convertDpToPixel(mContext, 1));
        mGridPaint.setStyle(Paint.Style.STROKE);


        mNotiPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mNotiPaint.setColor(Color.RED);
        mNotiPaint.setStyle(Paint.Style.FILL);

        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mShadowPaint.setColor(Color.parseColor("#e5e5e5"));

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(Utils.convertDpToPixel(mContext, textSize));
        mTextPaint.setColor(ContextCompat.getColor(mContext, R.color.white));

        textYOffest = Utils.convertDpToPixel(mContext, 8);
        // The first-run flag is set only once a grid size is obtained, so later constructions skip
        // this step and rely on an external refreshAppGrid call.
        if (!Prefs.getIsGridInitialised(mContext)) {
            // Wait until the view has a size before building the grid
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getGridSize() > 0) {
                        Prefs.setIsGridInitialised(mContext, true);
                        refreshAppGrid();
                        Log.d("hhhh", "refreshAppGrid");
                    } else {
                        // Retries after another 10 ms by re-running all of initView, which also
                        // rebuilds every paint and posts the check again.
                        initView();
                    }
                }
            }, 10);
        }
        // Paint actually used for icon labels: white text with a 2 dp black shadow offset 2 dp
        // right and down.
        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(Color.WHITE);
        shadowPaint.setTextSize(Utils.convertDpToPixel(mContext, textSize));
        shadowPaint.setStrokeWidth(2);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setShadowLayer(Utils.convertDpToPixel(mContext, 2), Utils.convertDpToPixel(mContext, 2), Utils.convertDpToPixel(mContext, 2), Color.BLACK);

        mRemovePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRemovePaint.setColor(Color.WHITE);
        mRemovePaint.setTextSize(Utils.convertDpToPixel(mContext, 16));
        mRemovePaint.setShadowLayer(Utils.convertDpToPixel(mContext, 2), Utils.convertDpToPixel(mContext, 2), Utils.convertDpToPixel(mContext, 2), Color.BLACK);
        removeTextWidth = (int) mRemovePaint.measureText("X Remove");
    }

    /**
     * Called once for each cell under the drop point. It moves an ordinary app into an app folder,
     * or swaps the two items' positions for the current orientation and saves both.
     */
    private void playSwap(int curIndex, int targetIndex) {
        //dropping an app on an app folder icon moves it into that folder
        if (mViews.get(targetIndex).type.equals("AppFolderIcon") && !mViews.get(curIndex).type.equals("AppFolderIcon") && !mViews.get(curIndex).type.equals("FileFolderIcon") && !mViews.get(curIndex).type.equals("AppAdIcon") && !mViews.get(curIndex).type.equals("SystemIcon")) {

            // The lookup by the app's label inside the folder's label finds an existing shortcut,
            // and then nothing moves.
            if (ViewItemDB.getItemByLabel(mViews.get(curIndex).label, mViews.get(targetIndex).label).size() > 0) {
                Toast.makeText(mContext, R.string.Shortcut_already_present, Toast.LENGTH_SHORT).show();
            } else {
                Utils.addToFolder(mViews.get(targetIndex).label, mViews.get(curIndex));
                //Removing from desktop
                mViews.get(curIndex).type = "AppEmpty";
                mViews.get(curIndex).icon = null;
                ViewItemDB.deleteItem(mViews.get(curIndex));
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                    }
                }, 100);
            }
        } else {
            // All four coordinates are saved up front, but only the pair for the current
            // orientation is exchanged and written back; the other orientation's layout is left as
            // it was.
            int xP = mViews.get(curIndex).xP;
            int yP = mViews.get(curIndex).yP;
            int xL = mViews.get(curIndex).xL;
            int yL = mViews.get(curIndex).yL;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                mViews.get(curIndex).xP = mViews.get(targetIndex).xP;
                mViews.get(curIndex).yP = mViews.get(targetIndex).yP;
                ViewItemDB.updateItemPortrait(mViews.get(curIndex));
            } else {
                mViews.get(curIndex).xL = mViews.get(targetIndex).xL;
                mViews.get(curIndex).yL = mViews.get(targetIndex).yL;
                ViewItemDB.updateItemLandscape(mViews.get(curIndex));
            }

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                mViews.get(targetIndex).xP = xP;
                mViews.get(targetIndex).yP = yP;
                ViewItemDB.updateItemPortrait(mViews.get(targetIndex));
            } else {
                mViews.get(targetIndex).xL = xL;
                mViews.get(targetIndex).yL = yL;
                ViewItemDB.updateItemLandscape(mViews.get(targetIndex));
            }

            invalidate();
            isMenuVisible = false;
            // A second redraw 100 ms later repaints after the database writes and any menu
            // removal.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            }, 100);
        }
    }


    /**
     * While dragging, draws the outline of the dragged icon over whichever cell lies under the
     * finger, as a preview of the drop target. Every item, widgets included, is tested with a
     * one-cell square from its corner.
     */
    private void previewSwap(Canvas canvas) {
        for (int i = 0; i < mViews.size(); i++) {
            Rect mRect = new Rect();
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                mRect.set(mViews.get(i).xP, mViews.get(i).yP, mViewSize + mViews.get(i).xP, mViewSize + mViews.get(i).yP);
            } else {
                mRect.set(mViews.get(i).xL, mViews.get(i).yL, mViewSize + mViews.get(i).xL, mViewSize + mViews.get(i).yL);
            }
            if (mRect.contains(lastTouchMoveXY[0], lastTouchMoveXY[1]) && currentIndex != -1) {
                if (tempShadowBitmap != null) {
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        canvas.drawBitmap(tempShadowBitmap, mViews.get(i).xP, mViews.get(i).yP, mShadowPaint);
                    } else {
                        canvas.drawBitmap(tempShadowBitmap, mViews.get(i).xL, mViews.get(i).yL, mShadowPaint);
                    }
                }
            }

        }
    }


    /**
     * Builds the final icon bitmap for one item and stores it in viewItem.icon; the same object is
     * returned. Types outside the switch, such as "AppEmpty" and "AppWidget", get no new bitmap.
     */
    private ViewItem setBitmapAndText(ViewItem viewItem) {
        int themeID = -1;
        // 0: app, 1: ad, 2: system, 3: file folder, 4: app folder
        int apptype = -1;

        switch (viewItem.type) {
            case "AppIcon":
                apptype = 0;
                break;
            case "AppFolderIcon":
                apptype = 4;
                break;
            case "FileFolderIcon":
                apptype = 3;
                break;
            case "AppAdIcon":
                apptype = 1;
                break;
            case "SystemIcon":
                apptype = 2;
                break;
        }

        // Theme lookup for apps and bundled icons: the drawable named themeResIdName is looked up
        // in Util.getPkgName's package; when found (id above 0) the bitmap is loaded from
        // themePackage, and when not found or the package is missing the default icon is used.
        switch (apptype) {
            case 0:
                if (!viewItem.useTheme) {
                    ///normal app icon without any mask or theme
                    viewItem.icon = Util.getAppsBitmap(mContext, viewItem);
                } else {
                    ///using icon from theme
                    if (viewItem.themeResIdName != null && viewItem.themePackage != null && !viewItem.themePackage.equals("")) {
                        try {
                            Resources resources = mContext.getPackageManager().getResourcesForApplication(Util.getPkgName(mContext));
                            themeID = resources.getIdentifier(viewItem.themeResIdName, "drawable", Util.getPkgName(mContext));

                            if (themeID > 0) {
                                //getting icon from package of theme
                                viewItem.icon = Utils.drawableToBitmap(mContext, Utils.getBitmapFromPKG(mContext, viewItem.themePackage, themeID), true);
                            } else {
                                //there is no icon in theme, so getting bitmap from package of app
                                viewItem.icon = Util.getAppsBitmap(mContext, viewItem);
                                // Apps that fall back to their own icon get useMask, so later they
                                // are drawn onto the iconBg backdrop like themed icons.
                                viewItem.useMask = true;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            //there is no icon in theme, so getting bitmap from package of app
                            viewItem.icon = Util.getAppsBitmap(mContext, viewItem);
                            viewItem.useMask = true;
                        }
                    } else {
                        //there is no icon in theme, so getting bitmap from package of app
                        viewItem.icon = Util.getAppsBitmap(mContext, viewItem);
                        viewItem.useMask = true;
                    }

                }
                break;
            case 4:
            case 3:
            case 2:
                // Folders, file folders and system icons name their bundled drawable by resIdName,
                // resolved in this app's own package.
                int resId = mContext.getResources().getIdentifier(viewItem.resIdName, "drawable", mContext.getPackageName());

                if (!viewItem.useTheme) {
                    ///bundled icon without any mask or theme
                    viewItem.icon = BitmapFactory.decodeResource(getResources(), resId);
                } else {
                    ///using icon from theme
                    if (viewItem.themeResIdName != null && viewItem.themePackage != null && !viewItem.themePackage.equals("")) {
                        try {
                            Resources resources = mContext.getPackageManager().getResourcesForApplication(Util.getPkgName(mContext));
                            themeID = resources.getIdentifier(viewItem.themeResIdName, "drawable", Util.getPkgName(mContext));
                            if (themeID > 0) {
                                //getting icon from package of theme
                                viewItem.icon = Utils.drawableToBitmap(mContext, Utils.getBitmapFromPKG(mContext, viewItem.themePackage, themeID), true);
                            } else {
                                //there is no icon in theme, so using the bundled drawable
                                viewItem.icon = BitmapFactory.decodeResource(getResources(), resId);
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            //there is no icon in theme, so using the bundled drawable
                            viewItem.icon = BitmapFactory.decodeResource(getResources(), resId);
                        }
                    } else {
                        //there is no icon in theme, so using the bundled drawable
                        viewItem.icon = BitmapFactory.decodeResource(getResources(), resId);
                    }
                }
                break;
            case 1:
                // Ad items take the shared adsBitmap; when it is null the item's icon is left
                // unchanged.
                if (adsBitmap != null) {
                    viewItem.icon = adsBitmap;
                }
                break;
        }
        // Masked icons are composed onto iconBg; the rest are scaled to iconScaledSize squares.
        if (viewItem.icon != null) {
            if (iconBg != null && viewItem.useMask) {
                viewItem.icon = getMask(viewItem.icon, iconBg);
            } else {
                viewItem.icon = Bitmap.createScaledBitmap(viewItem.icon, iconScaledSize, iconScaledSize, true);
            }
            //Used to provide padding in Icons
            Bitmap b = Bitmap.createBitmap(mViewSize, mViewSize, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(b);
            canvas.drawBitmap(viewItem.icon, mViewPadding / 2, 0, null);
            // When shadows are on, the padded square passed through ShadowGenerator becomes the
            // item's icon.
            if (enableShadow) {
                viewItem.icon = ShadowGenerator.getInstance(mContext).recreateIcon(b);
            }
        }
        return viewItem;
    }

    /**
     * Runs on ACTION_UP after an icon or widget drag and resolves the drop at the last move
     * position, then clears currentIndex.
     */
    private void swapIcons() {
        for (int i = 0; i < mViews.size(); i++) {
            if (!mViews.get(i).type.equals("AppWidget")) {
                Rect mRect = new Rect();
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                    mRect.set(mViews.get(i).xP, mViews.get(i).yP, mViewSize + mViews.get(i).xP, mViewSize + mViews.get(i).yP);
                } else {
                    mRect.set(mViews.get(i).xL, mViews.get(i).yL, mViewSize + mViews.get(i).xL, mViewSize + mViews.get(i).yL);
                }
                // Dropping an icon onto its own cell makes playSwap exchange an item with itself,
                // which leaves the positions unchanged.
                if (mRect.contains(lastTouchMoveXY[0], lastTouchMoveXY[1])) {
                    if (currentIndex != -1)
                        playSwap(currentIndex, i);
                }
            } else {
                // A widget's box is its measured size at its stored coordinates, which drawIcons
                // has already updated to the drop point.
                Rect mRect = new Rect();
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mRect.set(mViews.get(i).xP, mViews.get(i).yP, mViews.get(i).view.getWidth() + mViews.get(i).xP, mViews.get(i).view.getHeight() + mViews.get(i).yP);
                } else {
                    mRect.set(mViews.get(i).xL, mViews.get(i).yL, mViews.get(i).view.getWidth() + mViews.get(i).xL, mViews.get(i).view.getHeight() + mViews.get(i).yL);
                }
                if (mRect.contains(lastTouchMoveXY[0], lastTouchMoveXY[1])) {
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        ViewItemDB.updateItemPortrait(mViews.get(i));
                    } else {
                        ViewItemDB.updateItemLandscape(mViews.get(i));
                    }
                }

                // Widget dropped over the "X Remove" label gets removed
                Rect removeBounds = new Rect();
                // Box around the "X Remove" label, using the same 50 px baseline as drawRemove;
                // the widget is removed only if its box fully contains this box.
                removeBounds.set(getWidth() / 2 - removeTextWidth / 2, getHeight() - 50 - removeTextHeight / 2, getWidth() / 2 + removeTextWidth / 2, getHeight() - 50 + removeTextHeight / 2);
                if (mRect.contains(removeBounds)) {
                    ViewItemDB.removeWidget(mViews.get(i).widgetId);
                    removeView(mViews.get(i).view);
                    mViews.remove(i);
                    // Steps back because remove shifts the next item into slot i.
                    i--;
                }
            }

        }
        currentIndex = -1;

    }

    /**
     * While the window is open currentWindow is set, so drawIcons moves it with the finger and
     * onLongClick and previewSwap do nothing; its click listener removes it and clears
     * currentWindow. hideMenu does not remove this window.
     */
    public void createDesktopWindow() {
        addView((desktopIconWindow = new DesktopIconWindow(mContext)).getMenu());
        desktopIconWindow.showMenu(0, 0);
        desktopIconWindow.setOnViewClickListener(new OnViewItemClickListener() {
            @Override
            public void onItemClick(int id, int group) {
                removeView(desktopIconWindow.getMenu());
                currentWindow = null;
            }
        });
        isMenuVisible = true;
        currentWindow = desktopIconWindow.getMenu();
    }

    /**
     * Loads the folder's items in ascending order; an empty folder only shows a toast, and no
     * window is added.
     */
    public void createFolderWindow(String dirName) {
        ArrayList<ViewItem> items = Utils.getData(dirName, "ASC");
        if (items.size() == 0) {
            Toast.makeText(mContext, dirName + " is Empty", Toast.LENGTH_LONG).show();
        } else {
            addView((appFolderWindow = new AppFolderWindow(mContext, items, dirName, this)).getMenu());
            appFolderWindow.showMenu(0, 0);
            appFolderWindow.setOnViewClickListener(new OnViewItemClickListener() {
                @Override
                public void onItemClick(int id, int group) {
                    removeView(appFolderWindow.getMenu());
                }
            });
            isMenuVisible = true;
        }

    }

    /**
     * Anchored at the horizontal centre and 140 dp above the vertical centre.
     */
    public void createWallpaperMenu() {
        addView((wallpaperMenu = new WallpaperContextMenu(mContext, this)).getMenu());
        wallpaperMenu.createMenu();
        wallpaperMenu.showMenu(getWidth() / 2, (int) (getHeight() / 2 - Util.convertDpToPixel(140, mContext)));
        isMenuVisible = true;

    }

    /**
     * Computes rows and columns from the view size, or from the screen size minus 50 dp before
     * layout, using whole-number division. For example, height 1800 px with a 225 px cell and 42
     * px spacing gives 1800 / 267 = 6 rows, and width 1080 / 240 = 4 columns, so 24 cells.
     */
    public int getGridSize() {
        int height = 0;
        if (getHeight() == 0) {
            height = (int) (Util.getHeightOrWidth(mContext, true) - Util.convertDpToPixel(50, mContext));
        } else {
            height = getHeight();
        }

        int width = 0;
        if (getWidth() == 0) {
            width = Util.getHeightOrWidth(mContext, false);
        } else {
            width = getWidth();
        }
        totalRows = (int) Math.ceil(height / (mViewSize + ySpacing));
        totalCol = (int) Math.ceil(width / (mViewSize + xSpacing));
        totalGridSize = totalRows * totalCol;
        return totalGridSize;
    }

    /**
     * iconBg is the backdrop masked icons are drawn onto; refreshAppGrid rescales whatever
     * setIconBg stored.
     */
    public Bitmap getIconBg() {
        return iconBg;
    }

    /**
     * Scales the icon to iconScaledSize minus 18 dp and draws it 9 dp in from the corner, over the
     * mask. At 3 px per dp with a 135 px mask: icon 81 px at offset 27, so 27 + 81 + 27 = 135 and
     * it is centred.
     */
    public Bitmap getMask(Bitmap icon, Bitmap mask) {
        int offset = iconScaledSize - Utils.convertDpToPixel(mContext, 18);
        int mDesOffset = (Utils.convertDpToPixel(mContext, 18) / 2);
        icon = Bitmap.createScaledBitmap(icon, offset, offset, true);
        Bitmap blank = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas comboImage = new Canvas(blank);
        comboImage.drawBitmap(mask, 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG));
        comboImage.drawBitmap(icon, mDesOffset, mDesOffset, null);
        return blank;
    }

    /**
     * Draws the icon first, then the mask with DST_ATOP, so the result takes the mask's shape:
     * icon pixels where the icon is opaque, mask pixels where it is transparent, and nothing
     * outside the mask.
     */
    public Bitmap getMaskOld(Bitmap icon, Bitmap mask) {
        int offset = iconScaledSize - Utils.convertDpToPixel(mContext, 18);
        int mDesOffset = (Utils.convertDpToPixel(mContext, 18) / 2);
        icon = Bitmap.createScaledBitmap(icon, offset, offset, true);
        Bitmap blank = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas comboImage = new Canvas(blank);
        Paint mCopyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCopyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        comboImage.drawBitmap(icon, mDesOffset, mDesOffset, null);
        comboImage.drawBitmap(mask, 0, 0, mCopyPaint);
        return blank;
    }

    /**
     * Removes the child view of every menu and window that has been created at least once;
     * removing a view that is no longer attached has no effect on the layout. Only wallpaperMenu
     * is also dropped.
     */
    public void hideMenu() {
        if (contexMenu != null)
            removeView(contexMenu.getMenu());
        if (desktopMenu != null)
            removeView(desktopMenu.getMenu());
        if (systemMenu != null)
            removeView(systemMenu.getMenu());
        if (appFolderWindow != null)
            removeView(appFolderWindow.getMenu());
        if (folderContextMenu != null)
            removeView(folderContextMenu.getMenu());
        if (adAppContextMenu != null)
            removeView(adAppContextMenu.getMenu());
        if (fileFolderContextMenu != null)
            removeView(fileFolderContextMenu.getMenu());
        if (wallpaperMenu != null) {
            removeView(wallpaperMenu.getMenu());
            wallpaperMenu=null;
        }
        isMenuVisible = false;
    }

    /**
     * Fires after ACTION_UP and hit-tests icon cells against lastTouchUpXY. When a menu was
     * visible, the first pass only clears the flag and stops, so that tap opens nothing.
     */
    @Override
    public void onClick(View v) {
        boolean isDirClick = true;
        try {
            for (int i = 0; i < mViews.size(); i++) {
                if (isMenuVisible) {
                    isMenuVisible = false;
                    break;
                }
                if (mViews.get(i).type.equals("AppWidget")) {
                    Rect mRect = new Rect();
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        mRect.set((int) mViews.get(i).view.getX(), (int) mViews.get(i).view.getY(), mViews.get(i)
                                .view.getWidth() + mViews.get(i).xP, mViews.get(i).view.getHeight() + mViews.get(i).yP);
                    } else {
                        mRect.set((int) mViews.get(i).view.getX(), (int) mViews.get(i).view.getY(), mViews.get(i)
                                .view.getWidth() + mViews.get(i).xL, mViews.get(i).view.getHeight() + mViews.get(i).yL);
                    }
                } else {
                    Rect mRect = new Rect();
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        mRect.set(mViews.get(i).xP, mViews.get(i).yP, mViews.get(i).xP + mViewSize, mViews.get(i).yP + mViewSize);
                    } else {
                        mRect.set(mViews.get(i).xL, mViews.get(i).yL, mViews.get(i).xL + mViewSize, mViews.get(i).yL + mViewSize);
                    }
                    if (mRect.contains(lastTouchUpXY[0], lastTouchUpXY[1])) {
                        if (!isInDragMode) {
                            // 0: app, 1: app folder, 2: ad, 3: system, 4: file folder
                            int apptype = -1;
                            switch (mViews.get(i).type) {
                                case "AppIcon":
                                    apptype = 0;
                                    break;
                                case "AppFolderIcon":
                                    apptype = 1;
                                    break;
                                case "FileFolderIcon":
                                    apptype = 4;
                                    break;
                                case "AppAdIcon":
                                    apptype = 2;
                                    break;
                                case "SystemIcon":
                                    apptype = 3;
                                    break;
                            }
                            switch (apptype) {
                                case 0:
                                    // Launches through the hosting activity; if the context is not
                                    // a MainActivity the cast throws, which the catch below
                                    // absorbs.
                                    Attributes appAttributes = new Attributes(mViews.get(i).label, true, mViews.get(i).pkg, mViews.get(i).infoName, false);
                                    ((MainActivity) mContext).onItemClickListener(appAttributes, "");
                                    break;
                                case 1:
                                    // Keeps the hideMenu call below from removing the folder
                                    // window that was just opened.
                                    isDirClick = false;
                                    createFolderWindow(mViews.get(i).label);
                                    break;
                                case 4:
                                    Attributes fileFolderAttributes = new Attributes(mViews.get(i).label, false, R.drawable.dir_icon, mViews.get(i).pkg, false);
                                    ((MainActivity) mContext).onItemClickListener(fileFolderAttributes, "");
                                    break;
                                case 2:
                                    Attributes adAppAttributes = new Attributes(mViews.get(i).label, true, mViews.get(i).pkg, mViews.get(i).url, mViews.get(i).time);
                                    ((MainActivity) mContext).onItemClickListener(adAppAttributes, mViews.get(i).time);
                                    break;
                                case 3:
                                    Attributes systemIconAttributes = new Attributes(mViews.get(i).label, false, R.drawable.transparent, mViews.get(i).pkg, false);
                                    ((MainActivity) mContext).onItemClickListener(systemIconAttributes, "");
                                    break;
                            }
                        }
                    }
                }
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        if (isDirClick) {
            hideMenu();
        }
    }

    /**
     * Draws the swap preview first so the icons are painted over it, and skips the preview while a
     * window is being moved.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mViews != null) {
            if (isInDragMode) {
                if (currentWindow == null)
                    previewSwap(canvas);
            }
            drawIcons(canvas);
        }
        super.onDraw(canvas);
    }

    /**
     * Ignored while a window is open. Widgets are hit-tested at the touch-down point and icons at
     * the last move point; the first match becomes the dragged item. A press on empty space or on
     * a placeholder opens the desktop menu.
     */
    @Override
    public boolean onLongClick(View v) {
        if (currentWindow == null) {
            isInDragMode = true;
            // Stays true when the long press hits no widget or icon
            boolean isDesktop = true;
            for (int i = 0; i < mViews.size(); i++) {
                if (mViews.get(i).type.equals("AppWidget")) {
                    Rect mRect = new Rect();
                    // The widget box starts at the view's current position and ends at its stored
                    // coordinates plus its size.
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        mRect.set((int) mViews.get(i).view.getX(), (int) mViews.get(i).view.getY(), mViews.get(i)
                                .view.getWidth() + mViews.get(i).xP, mViews.get(i).view.getHeight() + mViews.get(i).yP);
                    } else {
                        mRect.set((int) mViews.get(i).view.getX(), (int) mViews.get(i).view.getY(), mViews.get(i)
                                .view.getWidth() + mViews.get(i).xL, mViews.get(i).view.getHeight() + mViews.get(i).yL);
                    }
                    if (mRect.contains(lastTouchDownXY[0], lastTouchDownXY[1])) {
                        mViews.get(i).isDraging = true;
                        currentView = mViews.get(i);
                        isDesktop = false;
                        break;
                    }
                } else if (mViews.get(i).type.equals("AppIcon") || mViews.get(i).type.equals("SystemIcon") || mViews.get(i).type.equals("AppAdIcon") || mViews.get(i).type.equals("FileFolderIcon") || mViews.get(i).type.equals("AppFolderIcon")) {
                    Rect mRect = new Rect();
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                        mRect.set(mViews.get(i).xP, mViews.get(i).yP, mViewSize + mViews.get(i).xP, mViewSize + mViews.get(i).yP);
                    } else {
                        mRect.set(mViews.get(i).xL, mViews.get(i).yL, mViewSize + mViews.get(i).xL, mViewSize + mViews.get(i).yL);
                    }
                    if (mRect.contains(lastTouchMoveXY[0], lastTouchMoveXY[1])) {
                        mViews.get(i).isDraging = true;
                        currentView = mViews.get(i);
                        currentIndex = i;
                        // isInDragMode was set at the top of this method, so each branch here
                        // opens the menu for the item's type.
                        if (isInDragMode) {
                            if (currentIndex != -1) {
                                if (mViews.get(i).type.equals("AppIcon")) {
                                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                        createAppMenu(currentIndex, mViews.get(currentIndex).xP, mViews.get(currentIndex).yP);
                                    } else {
                                        createAppMenu(currentIndex, mViews.get(currentIndex).xL, mViews.get(currentIndex).yL);
                                    }
                                    isDesktop = false;
                                } else if (mViews.get(i).type.equals("AppAdIcon")) {
                                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                        createAdAppMenu(currentIndex, mViews.get(currentIndex).xP, mViews.get(currentIndex).yP);
                                    } else {
                                        createAdAppMenu(currentIndex, mViews.get(currentIndex).xL, mViews.get(currentIndex).yL);
                                    }
                                    isDesktop = false;
                                } else if (mViews.get(i).type.equals("SystemIcon")) {
                                    createSystemMenu(mViews.get(i));
                                    isDesktop = false;
                                } else if (mViews.get(i).type.equals("FileFolderIcon")) {
                                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                        createFileFolderMenu(currentIndex, mViews.get(currentIndex).xP, mViews.get(currentIndex).yP);
                                    } else {
                                        createFileFolderMenu(currentIndex, mViews.get(currentIndex).xL, mViews.get(currentIndex).yL);
                                    }
                                    isDesktop = false;
                                } else if (mViews.get(i).type.equals("AppFolderIcon")) {
                                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                        createFolderMenu(currentIndex, mViews.get(currentIndex).xP, mViews.get(currentIndex).yP);
                                    } else {
                                        createFolderMenu(currentIndex, mViews.get(currentIndex).xL, mViews.get(currentIndex).yL);
                                    }
                                    isDesktop = false;
                                }

                                // Builds the blurred outline that previewSwap draws over drop
                                // targets during this drag.
                                tempShadowBitmap = HolographicOutlineHelper.getInstance(mContext).createMediumDropShadow(mViews.get(i).icon);
                                if (tempShadowBitmap != null) {
                                    Canvas canvas = new Canvas(tempShadowBitmap);
                                    HolographicOutlineHelper.getInstance(mContext).applyExpensiveOutlineWithBlur(tempShadowBitmap, canvas);
                                }
                                isDesktop = false;
                                break;
                            } else {
                                isDesktop = true;
                                break;
                            }
                        } else {
                            isDesktop = true;
                            break;
                        }
                    }
                }
            }
            if (isDesktop) {
                createDesktopMenu();
            }

            invalidate();
            return true;
        }
        return true;
    }

    /**
     * Returns false so the view's own touch handling still runs and fires onClick and onLongClick,
     * which read the coordinates stored here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A new touch clears any previous drag and closes open menus.
                isInDragMode = false;
                currentIndex = -1;
                lastTouchDownXY[0] = (int) event.getX();
                lastTouchDownXY[1] = (int) event.getY();
                lastTouchMoveXY[0] = (int) event.getX();
                lastTouchMoveXY[1] = (int) event.getY();
                hideMenu();
                break;
            }
            case MotionEvent.ACTION_MOVE: {

                // A move of more than 10 px since the last event closes the menu opened by the
                // long press, so dragging on from the press dismisses it.
                if (isMenuVisible) {
                    if (Math.abs(lastTouchMoveXY[0] - event.getX()) > 10 || Math.abs(lastTouchMoveXY[1] - event.getY()) > 10) {
                        hideMenu();
                    }
                }

                lastTouchMoveXY[0] = (int) event.getX();
                lastTouchMoveXY[1] = (int) event.getY();
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Only a drag that began in onLongClick ends here: the item's flag is cleared
                // before swapIcons, so the dropped item is drawn in place again.
                if (currentView != null) {
                    if (isInDragMode) {
                        isInDragMode = false;
                        currentView.isDraging = false;
                        swapIcons();
                    }
                }
                lastTouchUpXY[0] = (int) event.getX();
                lastTouchUpXY[1] = (int) event.getY();
                // The outline bitmap is released on every lift.
                HolographicOutlineHelper.getInstance(mContext).recycleShadowBitmap(tempShadowBitmap);
                invalidate();
                break;
            }
            default:
                invalidate();
                break;
        }
        return false;
    }

    /**
     * Rebuilds the whole desktop. It applies the size preset, detaches widget views and frees old
     * icons, reloads the items sized to the grid, rescales iconBg, and builds each icon. The order
     * matters: sizes must be in pixels before spacing, grid size and icon sizes are derived from
     * them.
     */
    public void refreshAppGrid() {
        setViewParams();
        if (mViews != null) {
            for (int i = 0; i < mViews.size(); i++) {
                if (mViews.get(i).type.equals("AppWidget") && mViews.get(i).view != null) {
                    removeView(mViews.get(i).view);
                } else if (mViews.get(i).icon != null) {
                    mViews.get(i).icon.recycle();
                    mViews.get(i).icon = null;
                }
            }
        }
        orientation = getResources().getConfiguration().orientation;
        // With preset 0 at 3 px per dp: 225 - 90 = 135 px.
        iconScaledSize = mViewSize - mViewPadding;

        ySpacing = (int) Util.convertDpToPixel(14, mContext);
        xSpacing = (int) Util.convertDpToPixel(5, mContext);

        totalGridSize = getGridSize();
        // Replaces the list wholesale, so indices held from before the refresh no longer apply.
        mViews = Utils.getGridData("Desktop", "ASC", totalGridSize);
        // iconBg is rescaled before the icons are built, so getMask centres them on it.
        if (iconBg != null && iconBg.getHeight() > 0 && iconBg.getWidth() > 0) {
            if (iconScaledSize > 0) {
                iconBg = Bitmap.createScaledBitmap(iconBg, iconScaledSize, iconScaledSize, true);
            } else {
                iconScaledSize = (int) Util.convertDpToPixel(45, mContext);
                iconBg = Bitmap.createScaledBitmap(iconBg, iconScaledSize, iconScaledSize, true);
            }
        }
        // Widgets keep their views, and every other item gets a fresh bitmap built at the new
        // sizes.
        for (int i = 0; i < mViews.size(); i++) {
            if (!mViews.get(i).type.equals("AppWidget")) {
                mViews.get(i).icon = setBitmapAndText(mViews.get(i)).icon;
            }
        }

        Paint pBlack = new Paint(Paint.ANTI_ALIAS_FLAG);
        pBlack.setColor(Color.BLUE);

        boolean isPortFirstTime = Prefs.getPortFirstTime(mContext);
        boolean isLandFirstTime = Prefs.getLandFirstTime(mContext);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // On the first load in this orientation, the loaded items get grid slots and are saved
            // without widgets, which are put back at the end of the list afterwards.
            if (isPortFirstTime) {
                calculateGridPositions();
                ArrayList<ViewItem> mList = new ArrayList<>();
                int widgetSize = ViewItemDB.getAll("Widgets", "ASC").size();
                // Removing at i lets the next item slide into i unchecked, so one pass can leave
                // adjacent widgets behind; the pass is repeated once per stored widget.
                for (int a = 0; a < widgetSize; a++) {
                    for (int i = 0; i < mViews.size(); i++) {
                        if (mViews.get(i).type.equals("AppWidget")) {
                            mList.add(mViews.get(i));
                            mViews.remove(i);
                        }
                    }
                }
                Utils.saveData(mViews, false, totalGridSize);
                Prefs.setPortFirstTime(mContext, false);
                mViews.addAll(mList);
            }
        } else {
            if (isLandFirstTime) {
                calculateGridPositions();
                ArrayList<ViewItem> mList = new ArrayList<>();
                int widgetSize = ViewItemDB.getAll("Widgets", "ASC").size();
                for (int a = 0; a < widgetSize; a++) {
                    for (int i = 0; i < mViews.size(); i++) {
                        if (mViews.get(i).type.equals("AppWidget")) {
                            mList.add(mViews.get(i));
                            mViews.remove(i);
                        }
                    }
                }
                Utils.saveData(mViews, true, totalGridSize);
                Prefs.setLandFirstTime(mContext, false);
                mViews.addAll(mList);
            }
        }

        invalidate();
    }

    /**
     * Stored unscaled; refreshAppGrid scales it to iconScaledSize, and setBitmapAndText only uses
     * it after that.
     */
    public void setIconBg(Bitmap iconBg) {
        this.iconBg = iconBg;
    }

    /**
     * Applies one of three size presets, given in dp. Only mViewSize and mViewPadding are
     * converted to pixels here; textSize is handed to the label paints. Any other preference value
     * keeps the previous values, so a second call converts them again.
     */
    public void setViewParams() {
        switch (Prefs.getGridPos(mContext)) {
            case 0: {
                mViewSize = 75;
                mViewPadding = 30;
                iconScaledSize = 45;
                textSize = 12;
                maxTextLength = 12;
                break;
            }
            case 1: {
                mViewSize = 65;
                mViewPadding = 25;
                iconScaledSize = 40;
                textSize = 11;
                maxTextLength = 11;
                break;
            }
            case 2: {
                mViewSize = 60;
                mViewPadding = 25;
                iconScaledSize = 35;
                textSize = 10;
                maxTextLength = 10;
                break;
            }
        }
        // Called at the start of every refreshAppGrid, so one of the three presets must match or
        // the sizes already in pixels are scaled again.
        mViewSize = Utils.convertDpToPixel(mContext, mViewSize);
        mViewPadding = Utils.convertDpToPixel(mContext, mViewPadding);
        mTextPaint.setTextSize(Utils.convertDpToPixel(mContext, textSize));
        shadowPaint.setTextSize(Utils.convertDpToPixel(mContext, textSize));
    }

    public DesktopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public DesktopView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }
}
