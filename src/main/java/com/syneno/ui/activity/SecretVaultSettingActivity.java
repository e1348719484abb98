/*
 * The switch mirrors AppState's hidden flag. Each toggle stores both the new value and a changed
 * flag, and turning it on also opens the gallery and closes this screen. The reset button only
 * sets a flag in VaultPrefs and shows a toast.
 */
package com.syneno.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.syneno.R;
import com.syneno.app.AppState;
import com.syneno.app.Base2Activity;
import com.syneno.app.settings.VaultPrefs;
import com.syneno.function.gallery.ui.GalleryActivity;

/**
 * Secret vault settings: hide or show the vault tab, and ask for a new PIN the next time the vault
 * opens. Hiding the tab goes back to the gallery, which shows the guide to bringing it back.
 */
public class SecretVaultSettingActivity extends Base2Activity {

    public static final Launcher launcher = new Launcher();

    public static class Launcher {
        public void start(Context context) {
            Intent intent = new Intent(context, SecretVaultSettingActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secret_vault_setting);
        findViewById(R.id.setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Switch hideSwitch = findViewById(R.id.secret_vault_hide_switch);
        // The switch gets its starting state before the listener is attached, so this setChecked
        // does not write the value back or open the gallery.
        hideSwitch.setChecked(AppState.instance.isSecretVaultHidden());
        hideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean hidden) {
                AppState.instance.setSecretVaultHidden(hidden);
                // The changed flag is set on every toggle, in either direction.
                AppState.instance.setSecretVaultChanged(true);
                // Only hiding leaves the screen. Showing the tab again just stores the state and
                // stays here.
                if (hidden) {
                    GalleryActivity.startForSelectCollage(SecretVaultSettingActivity.this, "main", true);
                    finish();
                }
            }
        });
        findViewById(R.id.secret_vault_reset_pin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing else happens here; the flag only makes the vault ask for a new PIN the
                // next time it opens.
                VaultPrefs.setNeedsPasswordReset(true);
                Toast.makeText(SecretVaultSettingActivity.this, R.string.secret_vault_setting_reset_pin_desc,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
