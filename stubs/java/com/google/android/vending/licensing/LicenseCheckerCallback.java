// Stand-in for the licence verification library's callback (Google Play licensing): the answer
// of the licence server. Only the members License uses.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

    /** The licence is granted. */
    void allow();

    /** The licence is refused. */
    void dontAllow();
}
