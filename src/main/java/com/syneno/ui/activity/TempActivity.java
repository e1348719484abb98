/*
 * An Activity that finishes as soon as it is created and shows no content.
 */
package com.syneno.ui.activity;

import android.app.Activity;
import android.os.Bundle;

public class TempActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
