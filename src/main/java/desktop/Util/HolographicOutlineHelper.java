package desktop.Util;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

/**
 * The outline DesktopView draws on the cell under a dragged icon: the icon's shape, blurred and
 * tinted, with a bright glowing edge.
 */
public class HolographicOutlineHelper {
    private static HolographicOutlineHelper instance;
    private final Paint blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final int shadowSize;

    private HolographicOutlineHelper(Context context) {
        shadowSize = Utils.convertDpToPixel(context, 4);
        blurPaint.setMaskFilter(new BlurMaskFilter(shadowSize, BlurMaskFilter.Blur.NORMAL));
        outerPaint.setMaskFilter(new BlurMaskFilter(Utils.convertDpToPixel(context, 2), BlurMaskFilter.Blur.OUTER));
        outerPaint.setColor(Color.WHITE);
        fillPaint.setColor(Color.argb(140, 51, 181, 229));
    }

    public static synchronized HolographicOutlineHelper getInstance(Context context) {
        if (instance == null) {
            instance = new HolographicOutlineHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A mutable bitmap of the icon's size holding its blurred shadow, or null without an icon.
     */
    public synchronized Bitmap createMediumDropShadow(Bitmap icon) {
        if (icon == null || icon.isRecycled()) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        int[] offset = new int[2];
        Bitmap shadow = icon.extractAlpha(blurPaint, offset);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColor(Color.argb(90, 0, 0, 0));
        canvas.drawBitmap(shadow, offset[0], offset[1] + shadowSize / 2, paint);
        shadow.recycle();
        return result;
    }

    /**
     * Replaces what bitmap (drawn through canvas) holds by its shape, filled and edged with a glow.
     */
    public synchronized void applyExpensiveOutlineWithBlur(Bitmap bitmap, Canvas canvas) {
        Bitmap shape = bitmap.extractAlpha();
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(shape, 0, 0, fillPaint);
        canvas.drawBitmap(shape, 0, 0, outerPaint);
        shape.recycle();
    }

    public void recycleShadowBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
