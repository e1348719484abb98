/*
 * Turns billing off on the shared BillingManager, opens the settings screen and expects its
 * premium row to be hidden.
 */
package com.syneno.ui.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.galtevik.scanner.function.billing.BillingManager;
import com.syneno.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @After
    public void tearDown() {
        // BillingManager.INSTANCE is shared by every test in the JVM, so billing is switched back
        // on even when the assertion failed.
        BillingManager.INSTANCE.setEnabled(true);
    }

    @Test
    public void premiumRowHidesWhileBillingIsOff() {
        BillingManager.INSTANCE.setEnabled(false);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.setting_premium).getVisibility());
    }
}
