/*
 * Holds shared empty arrays and checks whether the extra emoji plugin package is installed at
 * versionCode 4 or higher.
 */
package com.syneno.function.sticker.emoji;

import android.content.Context;
import android.content.pm.PackageInfo;

public class EmojiPluginHelper {
  public static final String[] EMPTY_STRINGS = new String[0];
  public static final String[] EMPTY_NAMES   = new String[0];
  public static final String[] EMPTY_PATHS   = new String[0];
  public static final String[] EMPTY_TITLES  = new String[0];

  public static final int[] EMPTY_INTS = new int[0];



  /**
   * A missing package throws NameNotFoundException, which is caught along with any other failure,
   * so the result is false.
   */
  public static boolean isEmojiPluginSupported(Context context) {
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.syneno.plugins.extra.emoji", 0);
      return packageInfo.versionCode >= 4;
    } catch (Throwable e) {
    }
    return false;
  }
}
