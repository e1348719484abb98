/*
 * Shows a short toast on the application context, moving the call onto the main thread first when
 * it comes from another thread.
 */
package com.syneno.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.absbase.AppContext;

/** Short toasts on the application context, from any thread. */
public class ToastUtils {

    public static void show(int resId) {
        show(AppContext.get().getString(resId));
    }

    public static void show(final String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(AppContext.get(), text, Toast.LENGTH_SHORT).show();
        } else {
            // Off the main thread the text is posted to the main looper, and show runs again
            // there, now taking the first branch; show(int) still resolves the string on the
            // calling thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(text);
                }
            });
        }
    }
}
