// Stand-in for the licence verification library's checker (Google Play licensing), which asks the
// app store's licence server about this install. There is no licence server here and no key:
// every check is refused.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

    public LicenseChecker(Context context) {
    }

    /** Asks for the licence and reports the answer to callback: always a refusal. */
    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow();
    }
}
