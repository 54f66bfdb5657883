/*
 * Collects debug lines in a static string and shows them in an AlertDialog when
 * Constants.DEBUG_DIALOG is set and a context is given; the buffer is cleared only after it has
 * been shown.
 */
package com.obvotra.components.dialogs;

import android.app.AlertDialog;
import android.content.Context;

import com.obvotra.components.R;
import com.obvotra.components.utils.Constants;

/**
 * Class DebugEditDialog: shows collected debug messages in a dialog
 * Does nothing unless Constants.DEBUG_DIALOG is set
 */
public class DebugEditDialog {
    private static final String TAG = "AlertDialog";
    /**
     * One buffer shared by every caller; lines keep piling up while show returns early.
     */
    private static String debug_message = "";

    public static void show(String title, final Context context) {

        // if debug dialogs are disabled, leave

        if (!Constants.DEBUG_DIALOG)
            return;

        if (context != null) {
            AlertDialog.Builder bld = new AlertDialog.Builder(context);
            // An empty title leaves the dialog without a title.
            if (!title.equals(""))
                bld.setTitle(title);
            bld.setMessage(debug_message);

            bld.setNeutralButton(context.getString(R.string.ok_normal), null);

            bld.create().show();

            clearString();
        }
    }
    public static void addString(String message) {
        // Every message ends with its own newline, so each shows on a separate line.
        debug_message += message + "\n";
    }

    public static void clearString() {
        debug_message = "";
    }

}
