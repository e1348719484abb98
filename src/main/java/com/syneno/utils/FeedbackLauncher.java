/*
 * Builds a SENDTO intent with a bare mailto: Uri, so only mail apps match. It adds the formatted
 * subject and a body of two line breaks followed by the device's maker, model and Android release,
 * and shows a toast when no app can handle it.
 */
package com.syneno.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.syneno.R;

/**
 * Feedback by email: opens the user's mail app with the subject and the device details filled in.
 */
public final class FeedbackLauncher {
    private FeedbackLauncher() {
    }

    public static void sendFeedback(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback_subject, activity.getString(R.string.app_name)));
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n" + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.feedback_no_mail_app, Toast.LENGTH_SHORT).show();
        }
    }
}
