/*
 * Draws the view's picture inside a rounded-rectangle clip; the corner radius is a fixed 4 dp,
 * turned into pixels once when the view is built.
 */
package com.mm.android.direct.commonmodule.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * An ImageView (thumbnails) whose picture is clipped to a rectangle with rounded corners.
 */
public class CornerRectImageView extends ImageView {
    private static final float RADIUS_DP = 4;

    private final Path clip = new Path();
    private final float radius;

    public CornerRectImageView(Context context) {
        this(context, null);
    }

    public CornerRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // At density 2 the radius becomes 8 px, and it is not recomputed later.
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RADIUS_DP, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt from the current size on every draw, so a resized view is clipped to
        // its new bounds; save and restore keep the clip from reaching later drawing on the same
        // canvas.
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
