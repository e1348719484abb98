/*
 * Drives the gallery's secret vault end to end under Robolectric, acting only through real views.
 * Each test starts an AppLauncher with two Camera photos, red dated now and green a day earlier,
 * then relaunches to a gallery whose first-run guide is dismissed. The helpers chain: openVault
 * sets PIN 1234 by typing it twice, and hideBoth walks the picker. hideBoth also subscribes to
 * pass the premium gate and hands the picker's result back to the gallery by hand. The main looper
 * only advances when idle is called, and background work is awaited with waitFor before any file
 * or view is checked.
 */
package com.syneno.function.gallery.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.syneno.AppLauncher.views;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syneno.AppLauncher;
import com.syneno.R;
import com.syneno.function.gallery.common.GalleryCellItem;
import com.syneno.function.gallery.utils.ByteCipher;
import com.syneno.ui.activity.SecretVaultSettingActivity;
import com.syneno.ui.activity.SettingsActivity;
import com.syneno.ui.view.SecretVaultGuideView;
import com.syneno.utils.PasswordKeyboardControllerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.syneno.function.store.StoreTestSupport.waitFor;

/** The secret vault's PIN, hiding and restoring photos, its settings and guide. */
@RunWith(RobolectricTestRunner.class)
public class VaultJobsTest {
    private AppLauncher launcher;
    private File red, green;

    @Before
    public void setUp() throws Exception {
        launcher = new AppLauncher(null);
        long now = System.currentTimeMillis();
        red = launcher.picture("Camera/red.jpg", Color.RED, now);
        // 24 * 3600 * 1000L puts green exactly one day before red, so the vault groups red under
        // today and green under yesterday; the L makes the product a long.
        green = launcher.picture("Camera/green.jpg", Color.GREEN, now - 24 * 3600 * 1000L);
    }

    @After
    public void tearDown() {
        // Runs after every test, even a failing one, so each test gets the launcher built in setUp
        // and nothing else.
        launcher.stop();
    }

    private static void idle() {
        // Runs main-looper tasks due within one simulated second, so posted UI work and short
        // delays finish before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The gallery of a later launch with its first-run guide closed. */
    private GalleryActivity gallery() throws Exception {
        GalleryActivity gallery = (GalleryActivity) launcher.launchAgain();
        View gotIt = gallery.findViewById(R.id.btn_get);
        // The button may be absent, in which case there is no guide to dismiss.
        if (gotIt != null) {
            gotIt.performClick();
        }
        return gallery;
    }

    private static String tip(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_password_tip)).getText().toString();
    }

    private static void type(Activity activity, String digits) {
        PasswordKeyboardControllerTest.type(activity.findViewById(R.id.keyboard_view), digits);
    }

    /** A finger on the pad's 0 key where it shows on the screen, through the window: it must lie inside the pad. */
    private static void tapZero(Activity activity) {
        View keyboard = activity.findViewById(R.id.keyboard_view);
        DisplayMetrics metrics = keyboard.getResources().getDisplayMetrics();
        int[] at = new int[2];
        keyboard.getLocationInWindow(at);
        // widthPixels / 4 is integer division before the float is stored, so a 320-pixel width
        // gives cells of exactly 80.
        float cell = metrics.widthPixels / 4;
        // The touch height inside the keypad: half of the screen height minus a third of it, plus
        // three cells, less 7.5 dp; with a 470-pixel height at density 1 that is (470 - 156) / 2 +
        // 240 - 7.5 = 389.5.
        float y = (metrics.heightPixels - metrics.heightPixels / 3) / 2 + cell * 3 - 7.5f * metrics.density;
        // Fails if the touch point plus a 30 dp margin would fall below the keyboard view, so a
        // layout change cannot quietly move the tap off the pad.
        assertTrue(y + 30 * metrics.density < keyboard.getHeight());
        // x is the window origin plus two cells and 5 dp, which is 165 pixels in from the left at
        // a 320-pixel width and density 1; the event goes to the decor view so it reaches the pad
        // through normal dispatch.
        AppLauncher.tap(activity.getWindow().getDecorView(), at[0] + cell * 2 + 5 * metrics.density, at[1] + y);
        idle();
    }

    /** The vault tab, a new PIN 1234 typed twice: the vault opens. */
    private GalleryActivity openVault() throws Exception {
        GalleryActivity gallery = gallery();
        gallery.findViewById(R.id.secret_vault).performClick();
        idle();
        // The first entry sets the new PIN and the second confirms it.
        type(gallery, "1234");
        type(gallery, "1234");
        return gallery;
    }

    private static List<GalleryCellItem> cells(View root) {
        return views(root, GalleryCellItem.class);
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(root, TextView.class)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /** iv_pick, the Camera folder, both its photos, Next: the picks come back to the vault. */
    private View hideBoth(GalleryActivity gallery) throws Exception {
        // Cells and texts are later searched only inside iv_pick's parent, which keeps the vault's
        // grid apart from the gallery's other grids.
        View vault = (View) gallery.findViewById(R.id.iv_pick).getParent();
        gallery.findViewById(R.id.iv_pick).performClick();
        Activity picker = launcher.follow(gallery);
        assertEquals(PickGalleryActivity.class, picker.getClass());
        // Folders load asynchronously, so the loop below waits until the grid shows at least one
        // TextView.
        waitFor(() -> views(picker.findViewById(R.id.folder_gridview), TextView.class).size() > 0);
        idle();
        ViewGroup folders = picker.findViewById(R.id.folder_gridview);
        // Only the folder whose name label reads Camera is opened.
        for (int i = 0; i < folders.getChildCount(); i++) {
            View folder = folders.getChildAt(i);
            if (((TextView) folder.findViewById(R.id.name)).getText().toString().equals("Camera")) {
                folder.findViewById(R.id.image_layout).performClick();
            }
        }
        idle();
        AppLauncher.screenshot(picker, "vault-picker");
        // Both Camera photos must be listed before each one's img is clicked to pick it.
        waitFor(() -> cells(picker.getWindow().getDecorView()).size() == 2);
        for (GalleryCellItem cell : cells(picker.getWindow().getDecorView())) {
            cell.findViewById(R.id.img).performClick();
        }
        // a free user's Next leads to the premium screen; once paid, it brings the picks back
        picker.findViewById(R.id.rl_btn_next_container).performClick();
        // A free user's first Next must not finish the picker.
        assertFalse(picker.isFinishing());
        launcher.subscribe(picker);
        picker.findViewById(R.id.rl_btn_next_container).performClick();
        assertTrue(picker.isFinishing());
        // Robolectric does not hand a finished activity's result back by itself, so the picker's
        // result code and intent are passed to the gallery here.
        shadowOf(gallery).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        return vault;
    }

    @Test
    public void pinIsSetConfirmedUnlocksAndRelocksOnScreenOffAndHome() throws Exception {
        GalleryActivity gallery = gallery();
        gallery.findViewById(R.id.secret_vault).performClick();
        idle();
        View keyboard = gallery.findViewById(R.id.keyboard_view);
        View pick = gallery.findViewById(R.id.iv_pick);
        // A fresh vault asks for a new PIN first.
        assertEquals(gallery.getString(R.string.album_select_secret_vault_new_password_tip), tip(gallery));
        type(gallery, "123");
        // The fourth digit comes from a real touch on the pad, so the on-screen position of 0 is
        // tested along with the key handler; the PIN becomes 1230.
        tapZero(gallery);
        assertEquals(gallery.getString(R.string.album_select_secret_vault_comfirm_password_tip), tip(gallery));
        // Typing 1230 again confirms it and opens the vault: the keypad hides and the pick button
        // shows.
        type(gallery, "1230");
        assertFalse(keyboard.isShown());
        assertTrue(pick.isShown());

        // Turning the screen off relocks the vault and asks for the existing PIN.
        gallery.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertTrue(keyboard.isShown());
        assertFalse(pick.isShown());
        assertEquals(gallery.getString(R.string.album_select_secret_vault_password_tip), tip(gallery));
        // A wrong PIN keeps the vault locked; only 1230 opens it.
        type(gallery, "4321");
        assertTrue(keyboard.isShown());
        type(gallery, "1230");
        assertFalse(keyboard.isShown());
        assertTrue(pick.isShown());

        // The home key arrives as close-system-dialogs with reason homekey, and it relocks the
        // vault as well.
        gallery.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertTrue(keyboard.isShown());
        assertFalse(pick.isShown());
    }

    @Test
    public void pickedPhotosAreEncryptedIntoTheVaultAndListedByDate() throws Exception {
        // Red's bytes are read before hiding, because hiding removes the file.
        byte[] redBytes = Files.readAllBytes(red.toPath());
        GalleryActivity gallery = openVault();
        View vault = hideBoth(gallery);
        waitFor(() -> cells(vault).size() == 2);
        AppLauncher.screenshot(gallery, "vault-hidden");
        // Both originals leave Camera, and exactly two files appear in the vault directory.
        assertFalse(red.exists());
        assertFalse(green.exists());
        File[] hidden = new File(ByteCipher.INSTANCE.getVaultDir()).listFiles();
        assertEquals(2, hidden.length);
        for (File file : hidden) {
            byte[] bytes = Files.readAllBytes(file.toPath());
            // ISO-8859-1 maps each byte to one char, so contains acts as a byte search: no vault
            // file may hold red's content as plain bytes.
            assertFalse(new String(bytes, "ISO-8859-1").contains(new String(redBytes, "ISO-8859-1")));
        }
        List<String> texts = texts(vault);
        // The today header must come before yesterday; texts follow view order, and the list is
        // printed on failure.
        assertTrue(texts.toString(), texts.indexOf(gallery.getString(R.string.today))
                < texts.indexOf(gallery.getString(R.string.yesterday)));
    }

    @Test
    public void aHiddenPhotoIsRestoredToItsFolder() throws Exception {
        byte[] redBytes = Files.readAllBytes(red.toPath());
        GalleryActivity gallery = openVault();
        View vault = hideBoth(gallery);
        waitFor(() -> cells(vault).size() == 2);
        // The first cell is red, the today photo listed first, as the checks on red and green
        // below confirm.
        cells(vault).get(0).findViewById(R.id.img).performClick();
        idle();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog restores the photo.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> cells(vault).size() == 1);
        assertTrue(red.exists());
        // The restored file matches the original byte for byte at its old path, while green stays
        // hidden.
        assertArrayEquals(redBytes, Files.readAllBytes(red.toPath()));
        assertFalse(green.exists());

        // the last one restored, the vault shows only its empty view
        cells(vault).get(0).findViewById(R.id.img).performClick();
        idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for green's file and then idles, so the list refresh has run before the empty
        // check.
        waitFor(() -> green.exists());
        idle();
        assertTrue(cells(vault).isEmpty());
        assertTrue(gallery.findViewById(R.id.empty_title).isShown());
    }

    @Test
    public void hidingTheVaultTabShowsTheGuideAndATripleTapOnTheTitleRevealsIt() throws Exception {
        GalleryActivity gallery = gallery();
        // The path runs gallery, then settings, then vault settings, following each started
        // activity in turn.
        gallery.findViewById(R.id.btn_settings).performClick();
        idle();
        Activity settings = launcher.follow(gallery);
        assertEquals(SettingsActivity.class, settings.getClass());
        settings.findViewById(R.id.setting_secret_vault).performClick();
        idle();
        Activity vaultSettings = launcher.follow(settings);
        assertEquals(SecretVaultSettingActivity.class, vaultSettings.getClass());
        vaultSettings.findViewById(R.id.secret_vault_hide_switch).performClick();
        // Turning the hide switch finishes the vault settings and starts the gallery again.
        assertTrue(vaultSettings.isFinishing());
        Intent back = shadowOf(vaultSettings).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), back.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP: the settings close and the gallery below gets the intent
        settings.finish();
        // Instrumentation calls the gallery's onNewIntent and then onResume directly, the order
        // the system uses when it brings an existing activity forward.
        Instrumentation system = new Instrumentation();
        system.callActivityOnNewIntent(gallery, back);
        system.callActivityOnResume(gallery);
        AppLauncher.screenshot(gallery, "vault-guide");
        View tab = gallery.findViewById(R.id.secret_vault);
        // The vault tab is gone, and the guide view sits first in guide_layout.
        assertEquals(View.GONE, tab.getVisibility());
        ViewGroup guide = gallery.findViewById(R.id.guide_layout);
        assertTrue(guide.getChildAt(0) instanceof SecretVaultGuideView);
        guide.findViewById(R.id.btn_get).performClick();
        idle();
        // Got it empties guide_layout.
        assertEquals(0, guide.getChildCount());
        TextView title = gallery.findViewById(R.id.title);
        // Three clicks on the title bring the tab back, and the title then reads the vault's name.
        title.performClick();
        title.performClick();
        title.performClick();
        idle();
        AppLauncher.screenshot(gallery, "vault-revealed");
        assertEquals(View.VISIBLE, tab.getVisibility());
        assertEquals(gallery.getString(R.string.secret_vault), title.getText().toString());
    }
}
