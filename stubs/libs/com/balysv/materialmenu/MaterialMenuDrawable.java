// Stand-in for the material-menu library's MaterialMenuDrawable: only the members this app calls.
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A 24dp navigation icon drawn with lines in one colour. ARROW, the only state the app uses, is a
 * back arrow pointing left, or right when RTL is enabled.
 */
public class MaterialMenuDrawable extends Drawable {

    public enum Stroke { THIN }

    public enum IconState { ARROW }

    // Line pairs (x1, y1, x2, y2) of the arrow on a 24 x 24 grid.
    private static final float[] ARROW = {5, 12, 19, 12, 5, 12, 11, 6, 5, 12, 11, 18};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private boolean rtl;

    /** THIN, the only stroke, draws 2dp lines. */
    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        float density = context.getResources().getDisplayMetrics().density;
        size = Math.round(24 * density);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(2 * density);
    }

    /** ARROW is the only state, so this only redraws. */
    public void setIconState(IconState state) {
        invalidateSelf();
    }

    /** True mirrors the icon horizontally. */
    public void setRTLEnabled(boolean enabled) {
        rtl = enabled;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float[] points = new float[ARROW.length];
        for (int i = 0; i < points.length; i += 2) {
            points[i] = b.left + (rtl ? 24 - ARROW[i] : ARROW[i]) * b.width() / 24f;
            points[i + 1] = b.top + ARROW[i + 1] * b.height() / 24f;
        }
        canvas.drawLines(points, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
