package net.fenvaro.android.xmlparser;

import java.util.ArrayList;

/**
 * Receives the promotion app list on the main thread once it has been downloaded.
 */
public interface AppListCallback {
    void onAppListLoaded(ArrayList<AppItem> appList);
}
