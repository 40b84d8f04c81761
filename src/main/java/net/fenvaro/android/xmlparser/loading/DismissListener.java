package net.fenvaro.android.xmlparser.loading;

/**
 * Told when the loading dialog is dismissed.
 */
public interface DismissListener {
    void onDismiss();
}
