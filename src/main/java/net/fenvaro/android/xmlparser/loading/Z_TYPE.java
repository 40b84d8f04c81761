package net.fenvaro.android.xmlparser.loading;

/**
 * The loading renderers a LoadingDialogHelper can show.
 */
public enum Z_TYPE {
    ARC,
    TEXT
}
