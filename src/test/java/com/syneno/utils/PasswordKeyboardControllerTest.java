/*
 * Drives PasswordKeyboardController the way a user would. setUp builds its content view, type taps
 * digits on the keyboard view with synthetic touches, and the tip text shows which step the flow
 * is at. The stored PIN is read back from VaultPrefs, and onUnlocked calls are counted. One test
 * sets a first PIN with a confirmation; the other changes a stored PIN once the old one is
 * entered. Both end by unlocking at the prompt.
 */
package com.syneno.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.syneno.R;
import com.syneno.app.settings.VaultPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PasswordKeyboardControllerTest {

    private PasswordKeyboardController controller;
    private View keyboard;
    private TextView tip;
    private int unlocks;

    @Before
    public void setUp() {
        controller = new PasswordKeyboardController(new Handler(Looper.getMainLooper()),
                new PasswordKeyboardController.PasswordKeyboardListener() {
                    @Override
                    public void onUnlocked() {
                        unlocks++;
                    }
                });
        controller.setUp();
        keyboard = controller.getContentView().findViewById(R.id.keyboard_view);
        tip = controller.getContentView().findViewById(R.id.tv_password_tip);
    }

    /** Taps a digit on the pad, at the key centres NumberKeyboard lays out from the display size. */
    public static void type(View keyboard, String digits) {
        DisplayMetrics metrics = keyboard.getResources().getDisplayMetrics();
        // Both sums divide as ints. For example, width 1080 and height 1920 give cell 270 and
        // rowTop 640, so digit 5 (column 1, row 1) is tapped at x = 540 + 5 × density and y = 910
        // − 7.5 × density.
        float cell = metrics.widthPixels / 4;
        float rowTop = (metrics.heightPixels - metrics.heightPixels / 3) / 2;
        for (char c : digits.toCharArray()) {
            int digit = c - '0';
            // Digits 1 to 9 fill three columns row by row; 0 sits in the middle column of a fourth
            // row.
            int column = digit == 0 ? 1 : (digit - 1) % 3;
            int row = digit == 0 ? 3 : (digit - 1) / 3;
            float x = cell * (column + 1) + 5 * metrics.density;
            float y = rowTop + cell * row - 7.5f * metrics.density;
            long now = SystemClock.uptimeMillis();
            keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        }
        // Advances the main looper one second so that work posted to it, including through the
        // controller's Handler, runs before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String text(int id) {
        return keyboard.getContext().getString(id);
    }

    @Test
    public void fourDigitPinIsSetConfirmedThenChecked() {
        controller.reset();
        assertEquals(text(R.string.album_select_secret_vault_new_password_tip), tip.getText().toString());
        type(keyboard, "1234");
        assertEquals(text(R.string.album_select_secret_vault_comfirm_password_tip), tip.getText().toString());
        type(keyboard, "1243");
        // A wrong confirmation saves nothing, and the next entry that matches the first PIN
        // completes the setup.
        assertEquals("", VaultPrefs.getVaultPassword());
        type(keyboard, "1234");
        assertEquals("1234", VaultPrefs.getVaultPassword());
        assertEquals(1, unlocks);

        controller.showPasswordPrompt();
        // A wrong PIN at the prompt leaves the unlock count at one.
        type(keyboard, "9870");
        assertEquals(1, unlocks);
        type(keyboard, "1234");
        assertEquals(2, unlocks);
    }

    @Test
    public void resetAsksForTheOldPinBeforeANewOne() {
        VaultPrefs.setVaultPassword("1234");
        controller.reset();
        assertEquals(text(R.string.enter_old_pwd), tip.getText().toString());
        type(keyboard, "5555");
        assertEquals(text(R.string.enter_old_pwd), tip.getText().toString());
        type(keyboard, "1234");
        assertEquals(text(R.string.enter_new_pwd), tip.getText().toString());
        type(keyboard, "5555");
        type(keyboard, "5555");
        assertEquals("5555", VaultPrefs.getVaultPassword());
        assertEquals(1, unlocks);

        controller.showPasswordPrompt();
        type(keyboard, "5555");
        assertEquals(2, unlocks);
    }
}
