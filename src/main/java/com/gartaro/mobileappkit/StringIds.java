package com.gartaro.mobileappkit;

import com.gartaro.arcolis.R;

/**
 * The app's strings under the names the login screen uses.
 */
public final class StringIds {
    public static final int TITLE = R.string.TITLE;
    public static final int MESSAGE = R.string.MESSAGE;
    public static final int OK_BUTTON = R.string.OK_BUTTON;

    private StringIds() {
    }
}
