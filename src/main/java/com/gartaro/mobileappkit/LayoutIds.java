package com.gartaro.mobileappkit;

import com.gartaro.arcolis.R;

/**
 * The app's layouts under the names the login screen uses; layout file names are lower case.
 */
public final class LayoutIds {
    public static final int LOGIN_LAYOUT = R.layout.cloud_login;

    private LayoutIds() {
    }
}
