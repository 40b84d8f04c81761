/*
 * Base class for the loading renderers. It holds the size in pixels and a repeating 0-to-1
 * animator, while a subclass supplies the paint, the drawing and how progress maps onto it.
 * initialize sets the sizes and the animator, and then the subclass's prepare builds drawing state
 * from them. start attaches this object as listener, and each update calls setProgress and then
 * asks the drawable, through callback, to redraw.
 */
package net.fenvaro.android.xmlparser.loading;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;

public abstract class LoadingRenderer implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

    float width;
    float height;
    float baseSize;
    Drawable.Callback callback;
    ValueAnimator animator;
    private long duration;

    final void initialize(@NonNull Context context) {
        baseSize = dpToPx(context, 18.0f);
        width = dpToPx(context, 56.0f);
        height = dpToPx(context, 56.0f);
        // One cycle lasts 1333 ms, and subclasses may replace it in configureAnimator. The 333 ms
        // start delay is set only here.
        duration = 741 + 592;
        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(duration);
        animator.setStartDelay(333);
        animator.setInterpolator(new LinearInterpolator());
    }

    protected abstract void prepare();

    protected abstract void setProgress(float f);

    protected abstract void setAlpha(int i);

    protected abstract void configureAnimator(ValueAnimator animator);

    protected abstract void drawFrame(Canvas canvas);

    protected abstract void applyColorFilter(ColorFilter colorFilter);

    final void draw(Canvas canvas) {
        drawFrame(canvas);
    }

    final void start() {
        // Each start adds the listeners anew, so this guard keeps a running animator from getting
        // each listener twice.
        if (animator.isStarted()) return;
        animator.addUpdateListener(this);
        animator.addListener(this);
        // Repeat count and duration are reset because LoadingDrawable.stop zeroes them.
        // configureAnimator runs afterwards so that a subclass's values win.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(duration);
        configureAnimator(animator);
        animator.start();
    }

    @Override
    public final void onAnimationUpdate(@NonNull ValueAnimator animation) {
        // The animator is built with ofFloat, so the value is a Float between 0 and 1.
        setProgress((Float) animation.getAnimatedValue());
        if (callback != null) {
            callback.invalidateDrawable(null);
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    private static float dpToPx(@NonNull Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, 18dp at density 2.0 gives 36px.
        return dp * metrics.density;
    }

    protected final float getCenterX() {
        return width * 0.5f;
    }

    protected final float getCenterY() {
        return height * 0.5f;
    }
}
