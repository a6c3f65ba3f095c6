/*
 * Lays out, draws and hit-tests an app folder's items by hand. setViews gives each item a cell
 * position from the scroll view's width and builds a cell-sized icon bitmap for it. onMeasure then
 * makes the view as tall as its lowest row, onDraw paints the icons with shortened labels, and
 * onTouchEvent maps a tap to its cell. setFolderViewScroll must be called before setViews, and
 * desktopView must be set whenever iconBg is set and an item uses the mask.
 */
package desktop.CustomViews;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calroro.w10launcher.activity.MainActivity;
import com.calroro.w10launcher.model.Attributes;
import com.calroro.w10launcher.util.Util;

import desktop.Entity.ViewItem;
import desktop.Interfaces.OnViewItemClickListener;
import desktop.Util.ShadowGenerator;
import desktop.Util.Utils;

import java.util.ArrayList;

/**
 * Draws an app folder's items as a grid of cells, icon above label, inside the window's
 * LockableScrollView. Icons are built as on the desktop; a tap on one starts its app.
 */
public class FolderView extends View {
    public boolean enableShadow;
    public DesktopView desktopView;
    private Bitmap iconBg;
    private LockableScrollView folderViewScroll;
    private OnViewItemClickListener onViewItemClickListener;
    private ArrayList<ViewItem> items = new ArrayList<>();
    /**
     * cell is the square cell size in pixels from the last setViews; labels at least maxTextLength
     * long are shortened.
     */
    private int cell, maxTextLength = 12;
    private Paint textPaint;

    public FolderView(Context context) {
        super(context);
        init();
    }

    public FolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(Utils.convertDpToPixel(getContext(), 12));
    }

    public void setIconBg(Bitmap iconBg) {
        this.iconBg = iconBg;
    }

    public void setFolderViewScroll(LockableScrollView folderViewScroll) {
        this.folderViewScroll = folderViewScroll;
    }

    public void setOnViewClickListener(OnViewItemClickListener listener) {
        onViewItemClickListener = listener;
    }

    /**
     * Places the items row by row in cells of `cell` pixels, as many columns as the scroll view is
     * wide, centred; each icon is `cell - padding` wide. Returns the items with their places (xP, yP)
     * and icons.
     */
    public ArrayList<ViewItem> setViews(ArrayList<ViewItem> views, int cell, int padding) {
        this.cell = cell;
        // Uses this view's own width while the scroll view is still unmeasured (width 0).
        int width = folderViewScroll.getWidth() > 0 ? folderViewScroll.getWidth() : getWidth();
        int cols = Math.max(1, width / cell);
        // The leftover width is split on both sides; for example, width 1000 and cell 300 give 3
        // columns and a margin of 50, so the columns start at 50, 350 and 650.
        int margin = Math.max(0, (width - cols * cell) / 2);
        for (int i = 0; i < views.size(); i++) {
            ViewItem item = views.get(i);
            item.xP = margin + (i % cols) * cell;
            // Integer division picks the row, so with 3 columns item 4 sits in row 1, column 1.
            item.yP = (i / cols) * cell;
            item.icon = buildIcon(item, cell, padding);
        }
        // The list passed in is kept, not copied, and requestLayout makes onMeasure recompute the
        // height.
        items = views;
        requestLayout();
        return views;
    }

    private Bitmap buildIcon(ViewItem item, int cell, int padding) {
        Bitmap icon = null;
        // A theme icon is tried only when a theme package and a resource name are both set.
        if (item.useTheme && item.themeResIdName != null && item.themePackage != null && !item.themePackage.equals("")) {
            try {
                int themeID = getContext().getPackageManager().getResourcesForApplication(item.themePackage).getIdentifier(item.themeResIdName, "drawable", item.themePackage);
                if (themeID > 0) {
                    icon = Utils.drawableToBitmap(getContext(), Utils.getBitmapFromPKG(getContext(), item.themePackage, themeID), true);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Without a theme icon the app's own icon is drawn on the icon background.
            if (icon == null) {
                // The flag is written on the item itself, so it outlasts this call.
                item.useMask = true;
            }
        }
        if (icon == null) {
            icon = Util.getAppsBitmap(getContext(), item);
        }
        if (icon == null) {
            // Returns null, and onDraw skips any item without an icon.
            return null;
        }
        if (iconBg != null && item.useMask) {
            icon = desktopView.getMask(icon, iconBg);
        } else {
            // The unmasked icon is scaled to leave room for padding; for example, cell 120 and
            // padding 20 give a 100-pixel icon.
            icon = Bitmap.createScaledBitmap(icon, cell - padding, cell - padding, true);
        }
        Bitmap b = Bitmap.createBitmap(cell, cell, Bitmap.Config.ARGB_8888);
        // Shifted right by half the padding at the cell's top, which leaves the lower part for the
        // label.
        new Canvas(b).drawBitmap(icon, padding / 2, 0, null);
        return enableShadow ? ShadowGenerator.getInstance(getContext()).recreateIcon(b) : b;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (ViewItem item : items) {
            // The height reaches the bottom of the lowest row, and with no items the suggested
            // minimum applies.
            height = Math.max(height, item.yP + cell);
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), Math.max(height, getSuggestedMinimumHeight()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ViewItem item : items) {
            if (item.icon == null || item.icon.isRecycled()) {
                continue;
            }
            canvas.drawBitmap(item.icon, item.xP, item.yP, null);
            // Labels of 12 characters or more are cut to 10, trimmed and given two dots, so
            // "Calculator Pro" becomes "Calculator..".
            String label = item.label.length() >= maxTextLength ? item.label.substring(0, maxTextLength - 2).trim() + ".." : item.label;
            float w = textPaint.measureText(label);
            // Centres the label across the cell with its baseline 8 dp above the cell's bottom.
            canvas.drawText(label, item.xP + (cell - w) / 2, item.yP + cell - Utils.convertDpToPixel(getContext(), 8), textPaint);
        }
    }

    /**
     * A tap (the scroll view takes drags) starts the item under it as a desktop tap does, then
     * reports the item's position to the listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lifting acts. Returning true for every event keeps the gesture coming
        // here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (int i = 0; i < items.size(); i++) {
                ViewItem item = items.get(i);
                if (new Rect(item.xP, item.yP, item.xP + cell, item.yP + cell).contains((int) event.getX(), (int) event.getY())) {
                    ((MainActivity) getContext()).onItemClickListener(new Attributes(item.label, true, item.pkg, item.infoName, false), "");
                    // The first argument is always 0, so only the position identifies the item.
                    onViewItemClickListener.onItemClick(0, i);
                    break;
                }
            }
        }
        return true;
    }
}
