package com.gartaro.arcolis.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gartaro.xhl.XHL;

/**
 * Broadcast receiver that asks XHL to refresh its networks list
 * whenever it receives a broadcast.
 */
public final class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Any intent delivered here triggers a refresh. The action is never checked, so registration
     * decides which broadcasts count.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        XHL.libXHW().refreshNetworksList();
    }
}
