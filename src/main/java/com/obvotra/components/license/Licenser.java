package com.obvotra.components.license;

import android.support.v7.app.ActionBarActivity;

/**
 * Activity that License reports back to: enableActivity is called once the licence is granted.
 */
public abstract class Licenser extends ActionBarActivity {

    public abstract void enableActivity();
}
