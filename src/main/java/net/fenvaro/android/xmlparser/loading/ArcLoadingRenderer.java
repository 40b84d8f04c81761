/*
 * Draws a loading indicator of two concentric, round-capped white arcs that turn in opposite
 * directions. LoadingRenderer sets the sizes and drives the animator. prepare builds the paint and
 * bounds from those sizes, and setProgress turns each animated value into the angle that drawFrame
 * reads.
 */
package net.fenvaro.android.xmlparser.loading;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * 加载，居中旋转的圆弧
 */

public final class ArcLoadingRenderer extends LoadingRenderer {

    private Paint paint;
    private int angle;
    private RectF innerBounds;
    private RectF outerBounds;

    @Override
    protected void prepare() {
        final float min = baseSize;
        // With a baseSize of 18dp, the inner radius is 10.8dp and the stroke is 4.32dp. prepare
        // must run after initialize, because baseSize and the center are zero before it.
        final float inRadius = min * 0.6f;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(inRadius * 0.4f);
        paint.setColor(Color.WHITE);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);

        angle = 0;

        outerBounds = new RectF();
        outerBounds.set(getCenterX() - min, getCenterY() - min, getCenterX() + min, getCenterY() + min);

        innerBounds = new RectF();
        innerBounds.set(getCenterX() - inRadius, getCenterY() - inRadius, getCenterX() + inRadius, getCenterY() + inRadius);
    }

    @Override
    protected void drawFrame(Canvas canvas) {
        canvas.save();
        canvas.drawArc(outerBounds, angle % 360, 270, false, paint);
        // At p = 0.25 the angle is 90, so the outer arc starts at 90° and the inner arc at 180°.
        // The inner start falls as the outer start rises.
        canvas.drawArc(innerBounds, 270 - angle % 360, 90, false, paint);
        canvas.restore();
    }

    @Override
    protected void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    protected void applyColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    protected void configureAnimator(ValueAnimator animator) {

    }

    @Override
    protected void setProgress(float p) {
        // configureAnimator changes nothing, so progress runs linearly from 0 to 1 over 1333 ms,
        // giving angles from 0 to 360.
        angle = (int) (360 * p);
    }
}
