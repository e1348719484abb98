/*
 * Decides whether the current process is the app's main one: it finds its own pid among the
 * running app processes and compares that process's name with the package name.
 */
package com.android.absbase;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public final class AppEnv {

    private AppEnv() {
    }

    /** True in the process named after the package, false in its ":sub" processes. */
    public static boolean isMainProcess() {
        Context context = AppContext.get();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        // When the list is null or lacks this pid, the process counts as main.
        return true;
    }
}
