/*
 * Starts Main with Robolectric's default setup and checks, by reflection, that its inherited
 * enabled flag is set and that no toast was raised.
 */
package com.pridavio;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvotra.components.activities.MainAbs;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainLicenseTest {

    @Test
    public void freeBuildEnablesWithoutLicenceCheck() throws Exception {
        Main main = Robolectric.setupActivity(Main.class);
        // getDeclaredField does not search superclasses, so the field is looked up on MainAbs,
        // which declares it.
        Field enabled = MainAbs.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        assertTrue(enabled.getBoolean(main));
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
