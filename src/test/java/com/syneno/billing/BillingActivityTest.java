/*
 * Drives BillingActivity under Robolectric. open starts it from a throwaway caller and returns the
 * resumed screen. The tests click its views, then read the shared AppState and BillingManager
 * singletons to see what a purchase changed. The first test marks the monthly SKU bought before
 * clicking Subscribe. The second leaves it unbought and walks the close button's retain dialog.
 */
package com.syneno.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.android.billing.compat.BillingCompat;
import com.galtevik.scanner.function.billing.BillingManager;
import com.syneno.R;
import com.syneno.app.AppState;
import com.syneno.ui.activity.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    /**
     * next is the screen to open after a purchase. The assert checks that start targets
     * BillingActivity itself, and setup() runs create, start and resume so the views are
     * clickable.
     */
    private BillingActivity open(Class<?> next) {
        Activity caller = Robolectric.buildActivity(Activity.class).create().get();
        BillingActivity.start(caller, "test", next);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
    }

    /** Without a purchase the user is not premium and gets ads; a paid Subscribe changes both and leaves. */
    @Test
    public void aPaidSubscribeMakesTheUserPremiumAndLeaves() {
        BillingActivity screen = open(AboutActivity.class);
        assertFalse(AppState.instance.isVip());
        assertTrue(AppState.instance.isAdEnabled());
        // Marking the SKU purchased first makes the subscribe flow answer paid on the click below.
        BillingCompat.setPurchased(BillingManager.INSTANCE.getMonthlySku(), true);
        screen.findViewById(R.id.billing_monthly_subscribe).performClick();
        assertTrue(AppState.instance.isVip());
        assertTrue(BillingManager.INSTANCE.hasCountdown());
        assertFalse(AppState.instance.isAdEnabled());
        assertTrue(screen.isFinishing());
        // The started activity is the class passed to open, so after paying the screen forwards to
        // where its caller asked to go.
        assertEquals(AboutActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closingOffersTheRetainDialogWhoseTryForFreeSubscribes() {
        BillingActivity screen = open(AboutActivity.class);
        screen.findViewById(R.id.billing_close).performClick();
        Dialog retain = ShadowDialog.getLatestDialog();
        assertTrue(retain.isShowing());
        // the offer's 24 hours start now, so its countdown shows
        assertEquals(View.VISIBLE, retain.findViewById(R.id.time_count_tip).getVisibility());
        // "try for free" goes to the subscribe flow, which answers not paid: the screen stays
        retain.findViewById(R.id.btn_try_for_free).performClick();
        // Running the main looper's queued work lets the not-paid answer post its toast before the
        // text is read.
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.billing_not_paid), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
