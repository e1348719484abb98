package com.syneno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.galtevik.scanner.function.billing.BillingManager;
import com.syneno.R;
import com.syneno.billing.BillingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @After
    public void tearDown() {
        BillingManager.INSTANCE.setEnabled(true);
    }

    @Test
    public void premiumRowShowsOnlyWhileBillingIsOn() {
        BillingManager.INSTANCE.setEnabled(false);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.setting_premium).getVisibility());

        BillingManager.INSTANCE.setEnabled(true);
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View premium = settings.findViewById(R.id.setting_premium);
        assertEquals(View.VISIBLE, premium.getVisibility());
        premium.performClick();
        assertEquals(BillingActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
