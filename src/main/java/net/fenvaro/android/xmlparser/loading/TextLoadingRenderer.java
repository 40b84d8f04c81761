/*
 * Draws a line of text, faint in full, and reveals one more character of it per animation cycle at
 * a brightness that pulses with progress. Each 333 ms cycle raises the paint's alpha from 100 to
 * 255. Each repeat grows visibleCount until it passes the text length, then starts over at zero.
 * setText swaps in the caller's text and must come after prepare has built the paint.
 */
package net.fenvaro.android.xmlparser.loading;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.animation.AccelerateInterpolator;

/**
 * 文字加载显示
 */

public final class TextLoadingRenderer extends LoadingRenderer {

    private Paint paint;
    private String text;

    private int visibleCount = 0;

    @Override
    protected void prepare() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setTextSize(56f);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);

        // This text is shown until setText supplies a non-empty one.
        text = "Kovix21";
    }

    @Override
    protected void drawFrame(Canvas canvas) {
        if (hasText()) {
            final int len = text.toCharArray().length;
            float textWidth = paint.measureText(text, 0, len);

            // A copy of the paint keeps the faint alpha of 100 off the pulsing paint. The text is
            // centered horizontally, with its baseline on the vertical center.
            Paint temp = new Paint(paint);
            temp.setAlpha(100);
            canvas.drawText(text, 0, len, getCenterX() - (textWidth / 2), getCenterY(), temp);
            canvas.drawText(text, 0, visibleCount, getCenterX() - (textWidth / 2), getCenterY(), paint);
        }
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
    public void onAnimationRepeat(Animator animation) {
        if (hasText()) {
            ++visibleCount;
            if (visibleCount > text.toCharArray().length) {
                // For a three-letter text the count goes 1, 2, 3, then 4 wraps to 0, so the empty
                // reveal lasts one cycle.
                visibleCount = 0;
            }
        }
    }

    @Override
    protected void configureAnimator(ValueAnimator animator) {
        animator.setDuration(333);
        animator.setInterpolator(new AccelerateInterpolator());
    }

    @Override
    protected void setProgress(float progress) {
        // Progress 0 gives alpha 100, 0.5 gives 177, and 1 gives 255. This replaces any alpha set
        // through setAlpha on the next update.
        int alpha = (int) (progress * 155f) + 100;
        paint.setAlpha(alpha);
    }

    public void setText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // Measured at size 56, so an earlier shrink does not carry over to this text.
        paint.setTextSize(56f);
        float textWidth = paint.measureText(text);
        if (textWidth >= width) {
            // Text width grows linearly with size, so this fits the text to the width. Text
            // measuring 224px at size 56 in a 112px box gets size 28.
            final float s = width / (textWidth / 56f);
            paint.setTextSize(s);
        }

        this.text = text;
        // A shorter text keeps the reveal within its length.
        visibleCount = Math.min(visibleCount, text.length());
    }

    private boolean hasText() {
        return text != null && !text.isEmpty();
    }
}
