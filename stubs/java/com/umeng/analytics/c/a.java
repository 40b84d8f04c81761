// Stand-in for the Umeng analytics SDK (page tracking), written from this project's callers.
package com.umeng.analytics.c;

import android.content.Context;

/**
 * Records which page (activity class name) is currently resumed.
 */
public final class a {

    private static final a instance = new a();

    private String resumedPage;

    private a() {}

    public static a a() {
        return instance;
    }

    /** The page was resumed. */
    public void b(Context context) {
        resumedPage = context.getClass().getName();
    }

    /** The page was paused. */
    public void c(Context context) {
        if (context.getClass().getName().equals(resumedPage)) {
            resumedPage = null;
        }
    }

    /** The name of the page currently resumed, or null when none is. */
    public String getResumedPage() {
        return resumedPage;
    }
}
