/*
 * Picks which rating-related prompt to show and shows the normal rate dialog. RateOptions collects
 * a force flag and a listener, then show() passes them to resolveDialogType, which combines
 * network state, StoragePaths usage counters, Prefs timestamps and flags, and the TwentyfourHr
 * rule into a type number. showDialog then acts on that number. All decisions read shared state in
 * Prefs and StoragePaths.
 */
package com.syneno.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.rate.core.dialog.BaseRateHelper;
import com.rate.core.AdSettings;
import com.rate.core.config.server.rule.TwentyfourHr;
import com.android.absbase.AppContext;
import com.android.absbase.helper.ExceptionHelper.CrashReporter;
import com.android.absbase.helper.log.Logger;
import com.android.absbase.utils.BuildUtils;
import com.android.absbase.utils.Prefs;
import com.syneno.storage.StoragePaths;

public class RateDialogHelper extends BaseRateHelper {
	/**
	 * True only for a non-null context whose active network reports connected.
	 */
	private static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (mgr != null) {
				NetworkInfo info = mgr.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Requires a connection, no rating recorded for this package, more than a day since the last
	 * rate, and at least one of: two or more launches, two or more take/save/share operations in
	 * total, force, or more than three shows. Example: open 1, take 1, saved 1, share 0 gives
	 * operation 2, so it passes. Force never bypasses the first three checks.
	 */
	private static boolean shouldShowRate(Context context, boolean force) {
		final long lastRateTime = getLastRateTime();
		boolean isRatedPackage = isRatedPackage(context.getPackageName());
		final int open = StoragePaths.readLaunchCount();
		final int operation = StoragePaths.takeCount() + StoragePaths.getSavedCount() + StoragePaths.getShareCount();
		int times = StoragePaths.shownCount();
		CrashReporter.log("RATE", "isClickYes:" + isRatedPackage + "   open:" + StoragePaths.readLaunchCount() +
				"    take:" + StoragePaths.takeCount() + "    edit:" + StoragePaths.getSavedCount() +
				"   share:" + StoragePaths.getShareCount());
		return isNetworkConnected(AppContext.getContext()) &&
				!isRatedPackage && (System.currentTimeMillis() - lastRateTime > DateUtils.DAY_IN_MILLIS)
				&& (open >= 2 || operation >= 2 || force || times > 3);
	}

	/**
	 * true:can show
	 *
	 * @param master Activity or context
	 */
	@Deprecated
	public static boolean showRateDialog(Context master, boolean force,
	                                     final BaseRateHelper.RateListener listener) {
		// Returns true only when the resolved type is 1 and the normal dialog was shown.
		return new RateOptions()
				.setForce(force)
				.setListener(listener)
				.show(master);
	}

	public static class RateOptions {
		String mainPackage;
		String rateTitle;
		String rateMessage;
		String rateTag;
		String rateKey;
		int minCount;
		int count;
		boolean force;
		RateListener listener;

		/**
		 * mainPackage is captured when the options are built, not when show() runs.
		 */
		public RateOptions() {
			mainPackage = AppContext.getMainPackage();
			rateTitle = "";
			rateMessage = "";
			rateTag = "";
			rateKey = "";
			minCount = 0;
			count = 0;
			force = false;
			listener = null;
		}

		public RateOptions setListener(RateListener listener) {
			this.listener = listener;
			return this;
		}

		public RateOptions setForce(boolean force) {
			this.force = force;
			return this;
		}

		public boolean show(Context context) {
			int resolveDialog = resolveDialogType(context, this);
			return showDialog(context, resolveDialog, this);
		}
	}

	/**
	 * Ignores empty or main-package names and enforces a one-day gap since
	 * RATE_SUBPACKAGE_LAST_SHOWN_TIMES. It never writes that timestamp and never increments the
	 * per-package shown count.
	 */
	public static boolean shouldShowSubPackageRate(String subPackage) {
		if (TextUtils.isEmpty(subPackage)
				|| TextUtils.equals(AppContext.getMainPackage(), subPackage)) {
			if (BuildUtils.isDebug() || AdSettings.isEnabled()) {
				Logger.log("RATE", "check subpackage: package is null or package is main package...");
			}

			return false;
		}

		final Context context = AppContext.getContext();

		// Both keys are per package, so each sub package keeps its own count and clicked version.
		String key = subPackage + "_SHOWN_TIMES";
		final String GP_VERSION = subPackage + "_CLICK_TO_GP_VERSION";

		// DAILY COUNT TO SHOW RATE PANEL
		long lastTimeShownRatePanel = Prefs.getDefault()
				.getLong("RATE_SUBPACKAGE_LAST_SHOWN_TIMES", 0);

		final long now = System.currentTimeMillis();

		// The comparison uses <=, so exactly 24 hours since the last show still blocks.
		if (now - lastTimeShownRatePanel <= DateUtils.DAY_IN_MILLIS) {
			if (BuildUtils.isDebug() || AdSettings.isEnabled()) {
				Logger.log("RATE", "check subpackage: in same day...");
			}

			return false;
		}

		String clickedGooglePlayVersion
				= Prefs.getDefault().getString(GP_VERSION, null);

		String packageVersion = getRateVersion(context, subPackage);

		if (TextUtils.isEmpty(packageVersion)) {
			// Falls back to "1.00" so the stored clicked version is compared against a concrete
			// string.
			packageVersion = "1.00";
		}

		if (clickedGooglePlayVersion != null) {
			if (TextUtils.equals(clickedGooglePlayVersion, packageVersion)) {
				if (BuildUtils.isDebug() || AdSettings.isEnabled()) {
					Logger.log("RATE", "check subpackage: " + subPackage + " has been clicked");
				}

				return false;
			}

			// A click recorded for an older version resets the shown count to 0 and allows a
			// prompt for the new version.
			Prefs.getDefault().putInt(key, 0);
			return true;
		} else {
			int shownTimes = Prefs.getDefault().getInt(key, 0);

			// Example: a count of 2 returns true, while 3 or more falls through to false.
			if (shownTimes < 3) {
				if (BuildUtils.isDebug() || AdSettings.isEnabled()) {
					Logger.log("RATE", "check subpackage: " + subPackage + " shown times: < 3");
				}
				return true;
			}

			if (BuildUtils.isDebug() || AdSettings.isEnabled()) {
				Logger.log("RATE", "check subpackage: " + subPackage + " shown times: >= 3");
			}
		}

		return false;
	}

	// Dialog types: 0 none, 1 normal rate, 2 follow Instagram, 3 share, 4 sub package rate
	private static int resolveDialogType(Context context, RateOptions options) {
		// needNormalRate is true when the normal dialog is ruled out. The type stays 1 only if
		// shouldShowRate passes and the TwentyfourHr rule is absent or enabled.
		int type = 1;
		TwentyfourHr hrHelper = getTwentyfourHr();
		boolean needNormalRate;

		if (hrHelper != null) {
			needNormalRate = !hrHelper.isEnabled() || !shouldShowRate(context, options.force);
		} else {
			needNormalRate = !shouldShowRate(context, options.force);
		}

		if (needNormalRate) {
			// Fallbacks apply only after the rate dialog has been shown at least once and more
			// than a day after RATE_DIALOG_LAST_SHOWN_TIME. The share prompt (3) comes before the
			// follow prompt (2), and each repeats until its confirm flag is set.
			if (getRateShownTimes() > 0) {
				final long lastShownTime = Prefs.getDefault().getLong("RATE_DIALOG_LAST_SHOWN_TIME", 0);
				boolean isSameDay = System.currentTimeMillis() - lastShownTime <= DateUtils.DAY_IN_MILLIS;
				if (!isSameDay) {
					boolean shareConfirm = Prefs.getDefault().getBoolean("SHARE_DIALOG_CONFIRM", false);
					if (!shareConfirm) {
						return 3;
					}
					boolean followInsConfirm = Prefs.getDefault().getBoolean("FOLLOW_INS_DIALOG_CONFIRM", false);
					if (!followInsConfirm) {
						return 2;
					}
				}
			}
			// Reached when the rate dialog was never shown, the last show was within a day, or
			// both prompts are confirmed.
			type = shouldShowSubPackageRate(options.mainPackage) ? 4 : 0;
		}

		return type;
	}

	private static boolean showDialog(Context context, int type, RateOptions options) {
		boolean showRate = false;
		// Only type 1 shows a dialog and returns true; every other type returns false.
		// onRateDialogShown runs after the dialog is shown so the show is recorded.
		switch (type) {
			case 1:
				showRateDialog(context, AppContext.getMainPackage(), options.listener);
				onRateDialogShown();
				showRate = true;
				break;
			default:
				break;
		}

		return showRate;
	}

	@Deprecated
	public static boolean showRate(Context context) {
		return showRateDialog(context, false, null);
	}
}
