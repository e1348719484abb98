/*
 * Every subclass registers itself as the top activity on each resume, so it shares
 * Splash2Activity's one weak reference with the ad activities.
 */
package com.android.absbase.ui;

import android.support.v7.app.AppCompatActivity;

import com.android.absbase.ui.activity.Splash2Activity;

/** The base of the app's activities: each one in front is the top activity that interstitials show over. */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        Splash2Activity.setTopActivity(this);
    }
}
