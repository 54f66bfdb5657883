/*
 * Runs the licence check for a Licenser subclass whose enableActivity only records the call, and
 * expects a refused check to leave it unenabled and toast license_refused.
 */
package com.obvotra.components.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obvotra.components.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

    public static class FullBuild extends Licenser {
        boolean enabled;

        @Override
        public void enableActivity() {
            enabled = true;
        }
    }

    @Test
    public void refusedLicenceDoesNotEnableAndTellsTheUser() {
        FullBuild activity = Robolectric.setupActivity(FullBuild.class);
        License license = License.getInstance();
        // The singleton is pointed at this activity before the check runs.
        license.activity = activity;
        license.check_license();
        // Idling the main looper runs the check's posted callbacks before the asserts.
        ShadowLooper.idleMainLooper();
        assertFalse(activity.enabled);
        assertEquals(activity.getString(R.string.license_refused), ShadowToast.getTextOfLatestToast());
    }
}
