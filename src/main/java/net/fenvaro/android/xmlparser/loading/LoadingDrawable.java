/*
 * Wraps a LoadingRenderer as an animatable Drawable that a view can host. The constructor routes
 * the renderer's invalidate and schedule requests to this drawable, so each animator tick repaints
 * the hosting view. initialize must run before drawing or starting, because it sizes the renderer
 * and creates its animator and paint. Drawing, alpha and the color filter pass straight to the
 * renderer.
 */
package net.fenvaro.android.xmlparser.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

/**
 * 加载控件Drawable
 */

public final class LoadingDrawable extends Drawable implements Animatable {

    private final LoadingRenderer renderer;

    LoadingDrawable(LoadingRenderer loadingRenderer) {
        this.renderer = loadingRenderer;
        // The renderer passes null as the drawable. These forwards ignore the argument and act on
        // this drawable.
        this.renderer.callback = new Callback() {
            @Override
            public void invalidateDrawable(Drawable drawable) {
                invalidateSelf();
            }

            @Override
            public void scheduleDrawable(Drawable drawable, Runnable runnable, long delay) {
                scheduleSelf(runnable, delay);
            }

            @Override
            public void unscheduleDrawable(Drawable drawable, Runnable runnable) {
                unscheduleSelf(runnable);
            }
        };
    }

    final void initialize(@NonNull Context context) {
        if (renderer != null) {
            renderer.initialize(context);
            renderer.prepare();
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // With empty bounds there is nothing to draw into, so the renderer is skipped.
        if (getBounds().isEmpty()) {
            return;
        }
        renderer.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        renderer.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        renderer.applyColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        renderer.start();
    }

    @Override
    public void stop() {
        // The listeners are removed first so that ending the animator calls no setProgress or
        // repeat handler. Zero repeats and zero duration make end() finish at once.
        // LoadingRenderer.start restores both on a later start.
        renderer.animator.removeAllUpdateListeners();
        renderer.animator.removeAllListeners();
        renderer.animator.setRepeatCount(0);
        renderer.animator.setDuration(0);
        renderer.animator.end();
    }

    @Override
    public boolean isRunning() {
        return renderer.animator.isRunning();
    }

    @Override
    public int getIntrinsicWidth() {
        // This is 56dp converted to pixels and truncated; at density 2 it is 112.
        return (int) renderer.width;
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) renderer.height;
    }
}
