package desktop.Util;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Gives an icon a soft shadow: a blurred copy of its alpha drawn all round it and a darker one
 * dropped below it, under the icon itself.
 */
public class ShadowGenerator {
    private static ShadowGenerator instance;
    private final Paint blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final int keyShadowDistance;

    private ShadowGenerator(Context context) {
        blurPaint.setMaskFilter(new BlurMaskFilter(Utils.convertDpToPixel(context, 2), BlurMaskFilter.Blur.NORMAL));
        keyShadowDistance = Utils.convertDpToPixel(context, 1);
    }

    public static synchronized ShadowGenerator getInstance(Context context) {
        if (instance == null) {
            instance = new ShadowGenerator(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A new bitmap of the icon's size; the icon passed in is left as it is.
     */
    public synchronized Bitmap recreateIcon(Bitmap icon) {
        Bitmap result = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        int[] offset = new int[2];
        Bitmap shadow = icon.extractAlpha(blurPaint, offset);

        drawPaint.setAlpha(30);
        canvas.drawBitmap(shadow, offset[0], offset[1], drawPaint);
        drawPaint.setAlpha(61);
        canvas.drawBitmap(shadow, offset[0], offset[1] + keyShadowDistance, drawPaint);
        drawPaint.setAlpha(255);
        canvas.drawBitmap(icon, 0, 0, drawPaint);
        shadow.recycle();
        return result;
    }
}
