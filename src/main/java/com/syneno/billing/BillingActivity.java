/*
 * Shows the two subscription plans with the prices BillingManager reports and starts a purchase
 * for the chosen sku through BillingCompat. A paid result sets the billing countdown to 1 and
 * leaves. An unpaid one only shows a toast and keeps the screen. Both the close button and Back
 * open the retain dialog instead of finishing, so the screen is left only through a paid purchase
 * or the dialog's quit, and leaving starts the class passed as next before finishing.
 */
package com.syneno.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billing.compat.BillingCompat;
import com.galtevik.scanner.function.billing.BillingManager;
import com.galtevik.scanner.retain.RetainDialog;
import com.syneno.R;
import com.syneno.app.AppState;
import com.syneno.app.settings.BillingPrefs;

/**
 * The premium screen: the monthly and annual plans with the prices BillingManager holds, a
 * subscribe button for each and a close button. Closing offers the retain dialog first; leaving
 * opens the screen given as next, if any.
 */
public class BillingActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String EXTRA_FROM = "billing_from";
    private static final String EXTRA_NEXT = "billing_next";
    /**
     * Static, so a value set through its setter is shared by every instance and lasts for later
     * openings until set again; an empty string means none.
     */
    private static String promoVideoPath = "";
    private static String promoTitle = "";

    public static void start(Context context, String from) {
        start(context, from, null);
    }

    /** Opens the premium screen; next (may be null) is opened when the user leaves it. */
    public static void start(Context context, String from, Class<?> next) {
        Intent intent = new Intent(context, BillingActivity.class).putExtra(EXTRA_FROM, from);
        if (next != null) {
            // A Class is Serializable, so it travels as a serializable extra and comes back
            // through getSerializableExtra in leave.
            intent.putExtra(EXTRA_NEXT, next);
        }
        if (!(context instanceof Activity)) {
            // The framework needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that
            // is not an Activity, such as the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launch(Activity activity, String from) {
        start(activity, from);
    }

    public static void setPromoVideoPath(String path) {
        promoVideoPath = path;
    }

    public static void setPromoTitle(String title) {
        promoTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        // With no promo title set, the title from the layout stays.
        if (!TextUtils.isEmpty(promoTitle)) {
            ((TextView) findViewById(R.id.billing_title)).setText(promoTitle);
        }
        // Prices are read from the singleton once, at creation, and formatted into the plan
        // strings; they are not refreshed while the screen is open.
        BillingManager billing = BillingManager.INSTANCE;
        ((TextView) findViewById(R.id.billing_monthly_price)).setText(getString(R.string.billing_monthly_price, billing.getMonthlyPrice()));
        ((TextView) findViewById(R.id.billing_annual_price)).setText(getString(R.string.billing_annual_price, billing.getAnnualPrice()));
        findViewById(R.id.billing_monthly_subscribe).setOnClickListener(this);
        findViewById(R.id.billing_annual_subscribe).setOnClickListener(this);
        findViewById(R.id.billing_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.billing_monthly_subscribe) {
            subscribe(BillingManager.INSTANCE.getMonthlySku());
        } else if (id == R.id.billing_annual_subscribe) {
            subscribe(BillingManager.INSTANCE.getAnnualSku());
        } else if (id == R.id.billing_close) {
            offerRetain();
        }
    }

    @Override
    public void onBackPressed() {
        offerRetain();
    }

    private void subscribe(String sku) {
        // On paid the screen leaves; otherwise it stays, so the user can try again or close.
        BillingCompat.purchase(this, sku, new BillingCompat.PurchaseListener() {
            @Override
            public void onPurchaseResult(String sku, boolean paid) {
                if (paid) {
                    BillingPrefs.setCountdown(1); // premium: the gates read a countdown above 0
                    leave();
                } else {
                    Toast.makeText(BillingActivity.this, R.string.billing_not_paid, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** The exit offer (its 24 hours start the first time): "try for free" subscribes, "quit" leaves. */
    private void offerRetain() {
        // 0 means the offer never started. The start time is therefore recorded only on the first
        // exit attempt, and every later opening keeps it.
        if (AppState.instance.getRetainStartTime() == 0) {
            AppState.instance.setRetainStartTime(System.currentTimeMillis());
        }
        RetainDialog dialog = new RetainDialog(this);
        dialog.setListener(new RetainDialog.RetainListener() {
            @Override
            public void onTryForFree() {
                // The free trial is bought as the annual plan, so it ends just as the annual
                // subscribe button does.
                subscribe(BillingManager.INSTANCE.getAnnualSku());
            }

            @Override
            public void onQuit() {
                leave();
            }
        });
        dialog.show();
    }

    private void leave() {
        // Null when start was called without next; the screen then only finishes and returns to
        // whatever opened it.
        Class<?> next = (Class<?>) getIntent().getSerializableExtra(EXTRA_NEXT);
        if (next != null) {
            startActivity(new Intent(this, next));
        }
        finish();
    }
}
