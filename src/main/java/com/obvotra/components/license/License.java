package com.obvotra.components.license;

import android.widget.Toast;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.obvotra.components.R;
import com.obvotra.components.utils.Utils;

/**
 * Licence check of the full builds. The licence server's answer may come on another thread.
 */
public class License implements LicenseCheckerCallback {

    private static final String TAG = "License";
    private static License instance;

    /** The activity to enable on a granted licence; set before check_license. */
    public Licenser activity;

    public static License getInstance() {
        if (instance == null)
            instance = new License();
        return instance;
    }

    public void check_license() {
        new LicenseChecker(activity).checkAccess(this);
    }

    @Override
    public void allow() {
        Utils.log_d(TAG, "licence granted");
        activity.enableActivity();
    }

    /**
     * A refused licence leaves the activity disabled and tells the user.
     */
    @Override
    public void dontAllow() {
        Utils.log_d(TAG, "licence refused");
        final Licenser a = activity;
        a.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(a, R.string.license_refused, Toast.LENGTH_LONG).show();
            }
        });
    }
}
