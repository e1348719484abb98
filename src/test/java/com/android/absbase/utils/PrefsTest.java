/*
 * Checks that Prefs writes ints, longs and booleans into the app's default SharedPreferences, and
 * that getDefault and getInstance see the same store.
 */
package com.android.absbase.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.android.absbase.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrefsTest {

    @Test
    public void valuesPersistInTheDefaultSharedPreferences() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        Prefs prefs = Prefs.getDefault();
        // A key never written reads as 0.
        assertEquals(0, prefs.getInt("shows"));
        prefs.putInt("shows", 3);
        prefs.putLong("last", 42L);
        prefs.putBoolean("seen", true);
        // Reading back through PreferenceManager rather than Prefs shows the value landed in the
        // default preferences; the other two reads go through getInstance.
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt("shows", 0));
        assertEquals(42L, Prefs.getInstance().getLong("last", 0L));
        assertTrue(Prefs.getInstance().getBoolean("seen", false));
    }
}
