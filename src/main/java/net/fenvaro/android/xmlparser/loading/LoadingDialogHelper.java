/*
 * Builds and shows a modal dialog whose only content is an ImageView holding an animated
 * LoadingDrawable, and dismisses it on request. Callers set the public fields before show(), which
 * reads them once. When the dialog is dismissed, the listener given to setDialogDismissListener is
 * reached through DismissListenerAdapter. The context is held weakly, and isContextGone reports
 * when it has been collected.
 */
package net.fenvaro.android.xmlparser.loading;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import net.fenvaro.promotionsdk.R;

public final class LoadingDialogHelper {

    public final int styleRes;

    public final WeakReference<Context> contextRef;

    DismissListener dismissListener;

    public String message;

    /**
     * A value of -1 leaves the window's dim amount and gravity as the style sets them. show
     * applies only values other than -1.
     */
    public float dimAmount = -1;
    public int gravity = -1;

    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = false;

    public Z_TYPE loadingType;
    public int dialogType;

    public Dialog dialog;

    private LoadingDialogHelper(Context context, int styleRes) {
        this.contextRef = new WeakReference<>(context);
        this.styleRes = styleRes;
    }

    public LoadingDialogHelper(Context context) {
        this(context, R.style.alert_dialog);
    }

    public final void setDialogDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Shows the dialog with a LoadingDrawable over the renderer that loadingType names; the text
     * renderer shows message.
     */
    public final void show() {
        Context context = contextRef.get();
        // Any loadingType other than TEXT, null included, gets the arc renderer.
        LoadingRenderer renderer = loadingType == Z_TYPE.TEXT ? new TextLoadingRenderer() : new ArcLoadingRenderer();
        LoadingDrawable drawable = new LoadingDrawable(renderer);
        // initialize must come before setText, because it creates the renderer's paint and width,
        // which setText uses to shrink long text.
        drawable.initialize(context);
        if (renderer instanceof TextLoadingRenderer) {
            ((TextLoadingRenderer) renderer).setText(message);
        }
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(drawable);
        dialog = new Dialog(context, styleRes);
        dialog.setContentView(imageView);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        if (dimAmount != -1) {
            dialog.getWindow().setDimAmount(dimAmount);
        }
        if (gravity != -1) {
            dialog.getWindow().setGravity(gravity);
        }
        dialog.setOnDismissListener(new DismissListenerAdapter(this));
        dialog.show();
        drawable.start();
    }

    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // The field is cleared even when no dialog exists, so a second call does nothing.
        dialog = null;
    }

    public boolean isContextGone() {
        return contextRef.get() == null;
    }
}
