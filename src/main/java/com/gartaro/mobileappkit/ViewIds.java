package com.gartaro.mobileappkit;

import com.gartaro.arcolis.R;

/**
 * The app's view ids under the names the login screen uses.
 */
public final class ViewIds {
    public static final int WEB_VIEW = R.id.WEB_VIEW;

    private ViewIds() {
    }
}
