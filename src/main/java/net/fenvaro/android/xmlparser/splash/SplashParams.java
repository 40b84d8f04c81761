package net.fenvaro.android.xmlparser.splash;

/**
 * Look and target of an AbstractSplashActivity. A colour of -1 selects the resource default.
 */
public class SplashParams {
    /**
     * 0 is the full-screen splash, anything else the dialog.
     */
    public int mode;
    public boolean showAppName;
    public int appNameRes;
    public boolean showTopImage;
    public int topImageRes;
    public int backgroundRes;
    public int buttonBackgroundRes;
    public int buttonTextColor;
    public int privacyTextColor;
    public int privacyPolicyTextColor = -1;
    public int checkedColor = -1;
    public int uncheckedColor = -1;
    public Class launchTarget;
}
