/*
 * Shows the app's settings list. onCreate sets the layout, then binds the views through
 * ButterKnife. setupViews then tints the back icon and shows the premium row only when billing is
 * enabled. Each row's click goes to its own handler: feedback, about, secret vault, the billing
 * screen, or finish for the back icon. onDestroy unbinds, which clears the bound fields.
 */
package com.syneno.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.absbase.AppContext;
import com.android.permissions.compat.PermissionHelper;
import com.android.permissions.compat.PermissionHelperFactory;
import com.syneno.R;
import com.syneno.analytics.Log2;
import com.syneno.app.Base2Activity;
import com.syneno.billing.BillingActivity;
import com.galtevik.scanner.function.billing.BillingManager;
import com.syneno.ui.view.SettingItem;
import com.syneno.utils.FeedbackLauncher;

public class SettingsActivity extends Base2Activity {

    public static final String className = SettingsActivity.class.getName();
    @Bind(R.id.setting_back)
    ImageView mToolbarBack;
    @Bind(R.id.setting_feedback)
    SettingItem mSettingFeedback;

    @Bind(R.id.setting_about)
    SettingItem mSettingAbout;
    @Bind(R.id.setting_secret_vault)
    SettingItem mSettingItemSecretVault;

    @Bind(R.id.setting_premium)
    SettingItem mSettingPremium;


    private PermissionHelper permissionHelper = PermissionHelperFactory.instance.create();

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a Context that is not an
     * Activity.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, SettingsActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Binding must come after setContentView, because views are looked up by id in the
        // inflated layout. setupViews must come after bind, because it reads the bound fields.
        ButterKnife.bind(this);
        setupViews();
    }

    private void setupViews() {
        // getColor returns the resolved color value, which setColorFilter applies to the back
        // icon.
        int colorId = getResources().getColor(R.color.default_btn_color_filter);
        mToolbarBack.setColorFilter(colorId);
        // With GONE, the premium row takes no space in the layout when billing is disabled.
        if (BillingManager.INSTANCE.isEnabled()) {
            mSettingPremium.setVisibility(View.VISIBLE);
        } else {
            mSettingPremium.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @OnClick(R.id.setting_feedback)
    void onSettingFeedbackClicked() {
        FeedbackLauncher.sendFeedback(this);
    }

    @OnClick(R.id.setting_about)
    void onSettingAboutClicked() {
        Log2.debugWithTag("", null);
        // AboutActivity.start builds the Intent that this activity then launches.
        startActivity(AboutActivity.start(this));
        Log2.debug("");
    }

    @OnClick(R.id.setting_back)
    void onToolbarClick() {
        finish();
    }

    @OnClick(R.id.setting_secret_vault)
    public void onSettingSecretVaultClicked() {
        // The secret vault screen is started with the application context rather than with this
        // activity.
        SecretVaultSettingActivity.launcher.start(AppContext.getContext());
    }

    @OnClick(R.id.setting_premium)
    public void onSettingPremiumClicked() {
        BillingActivity.start(this, "setting");
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding after super.onDestroy nulls the five bound fields.
        ButterKnife.unbind(this);
    }

    @Override
    protected boolean shouldTrack() {
        // Returns false for the base class's shouldTrack hook on this screen.
        return false;
    }
}
