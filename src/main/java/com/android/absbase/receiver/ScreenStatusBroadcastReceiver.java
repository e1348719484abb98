/*
 * Receives broadcasts and reacts only to screen-on, screen-off and user-present. For each it sends
 * a new broadcast with getScreenStatusAction as its action and the received action as the
 * EXTRA_STATUS string. Any other action is ignored.
 */
package com.android.absbase.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns the system's screen-on, screen-off and user-present broadcasts into one app broadcast,
 * getScreenStatusAction(), with the system action under EXTRA_STATUS.
 */
public class ScreenStatusBroadcastReceiver extends BroadcastReceiver {

    public static final String EXTRA_STATUS = "status";

    public static String getScreenStatusAction() {
        return "com.android.absbase.action.SCREEN_STATUS";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_SCREEN_OFF.equals(action)
                || Intent.ACTION_USER_PRESENT.equals(action)) {
            Intent status = new Intent(getScreenStatusAction());
            // Setting the package limits delivery to receivers inside this same app.
            status.setPackage(context.getPackageName());
            status.putExtra(EXTRA_STATUS, action);
            context.sendBroadcast(status);
        }
    }
}
