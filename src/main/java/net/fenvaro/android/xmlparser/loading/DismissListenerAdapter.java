package net.fenvaro.android.xmlparser.loading;

import android.content.DialogInterface;

public final class DismissListenerAdapter implements DialogInterface.OnDismissListener {

    final LoadingDialogHelper helper;

    public DismissListenerAdapter(LoadingDialogHelper helper) {
        this.helper = helper;
    }

    /**
     * dismissListener must be set through setDialogDismissListener before any dismiss, or this
     * throws NullPointerException.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        helper.dismissListener.onDismiss();
    }
}
