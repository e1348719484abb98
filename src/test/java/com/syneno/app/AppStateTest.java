/*
 * Checks AppState against values written elsewhere. The launch count it reports is the one
 * StoragePaths stores. The vault-hidden setter raises the changed flag only on a real change.
 */
package com.syneno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syneno.storage.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStateTest {

    /** SplashActivity counts the launch through StoragePaths; the first launch reads back as 1. */
    @Test
    public void launchCountIsTheOneTheSplashWrites() {
        // init comes first, and a fresh store reads back a count of 0.
        AppState.instance.init();
        assertEquals(0, AppState.instance.getLaunchCount());
        // The same read-and-add-one write the splash does; AppState reports each new count without
        // another init, first 1, then 2.
        StoragePaths.writeLaunchCount(StoragePaths.readLaunchCount() + 1);
        assertEquals(1, AppState.instance.getLaunchCount());
        StoragePaths.writeLaunchCount(StoragePaths.readLaunchCount() + 1);
        assertEquals(2, AppState.instance.getLaunchCount());
    }

    /** Hiding the vault is flagged for the gallery once, and setting the same value again is not. */
    @Test
    public void hidingTheVaultMarksTheChange() {
        AppState.instance.setSecretVaultHidden(true);
        assertTrue(AppState.instance.isSecretVaultHidden());
        assertTrue(AppState.instance.isSecretVaultChanged());
        AppState.instance.setSecretVaultChanged(false);
        AppState.instance.setSecretVaultHidden(true);
        assertFalse(AppState.instance.isSecretVaultChanged());
    }
}
