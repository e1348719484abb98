// Stand-in for the maker's rate SDK: a "rate us" dialog whose counters (shown times, last shown,
// rated packages) are kept in the default preferences.
package com.rate.core.dialog;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.android.absbase.AppContext;
import com.rate.core.config.server.rule.TwentyfourHr;
import com.syneno.R;

public class BaseRateHelper {
    private static final String KEY_LAST_RATE_TIME = "RATE_LAST_RATE_TIME";
    private static final String KEY_SHOWN_TIMES = "RATE_DIALOG_SHOWN_TIMES";
    private static final String KEY_LAST_SHOWN_TIME = "RATE_DIALOG_LAST_SHOWN_TIME";
    private static final String RATED_SUFFIX = "_RATED";

    public interface RateListener {
        void onRateResult(boolean rated);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
    }

    public static long getLastRateTime() {
        return prefs().getLong(KEY_LAST_RATE_TIME, 0);
    }

    public static boolean isRatedPackage(String pkg) {
        return prefs().getBoolean(pkg + RATED_SUFFIX, false);
    }

    /** The installed version name of pkg, or null when it is not installed. */
    public static String getRateVersion(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static TwentyfourHr getTwentyfourHr() {
        return new TwentyfourHr();
    }

    public static int getRateShownTimes() {
        return prefs().getInt(KEY_SHOWN_TIMES, 0);
    }

    public static void onRateDialogShown() {
        prefs().edit().putInt(KEY_SHOWN_TIMES, getRateShownTimes() + 1)
                .putLong(KEY_LAST_SHOWN_TIME, System.currentTimeMillis()).apply();
    }

    /** "Rate" marks pkg rated and opens its store page; "Later" only closes. */
    public static void showRateDialog(final Context context, final String pkg, final RateListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs().edit().putBoolean(pkg + RATED_SUFFIX, true)
                                .putLong(KEY_LAST_RATE_TIME, System.currentTimeMillis()).apply();
                        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
                        market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(market);
                        } catch (ActivityNotFoundException ignored) {
                        }
                        if (listener != null) listener.onRateResult(true);
                    }
                })
                .setNegativeButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onRateResult(false);
                    }
                })
                .show();
    }
}
