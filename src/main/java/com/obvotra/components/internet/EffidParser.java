package com.obvotra.components.internet;

import android.app.Activity;
import android.app.ProgressDialog;

import com.obvotra.components.utils.Favorites;

import org.json.JSONObject;

/**
 * Opens an effect given by its id (from the web, or "use effect" on a user's creation).
 * Utils.parseEffect calls startThread with the effect's url, then initialize, both on the UI
 * thread. The fragment that opens effects subclasses it with openEffect.
 */
public abstract class EffidParser {

    protected Activity activity;
    private ProgressDialog progress;

    public EffidParser(Activity activity) {
        this.activity = activity;
    }

    /**
     * Fetches url ({"data":[{effect}]}) in a new thread, then, on the UI thread, closes the
     * progress and opens data[0]. An answer without an effect opens nothing.
     */
    public void startThread(final String url) {
        new Thread(new Runnable() {
            public void run() {
                final JSONObject effect = Favorites.getJSONObject(new XmlLoader(activity).getXml(url));
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        progress.dismiss();
                        if (effect != null)
                            openEffect(effect);
                    }
                });
            }
        }).start();
    }

    /**
     * Shows a progress spinner while the effect loads.
     */
    public void initialize() {
        progress = ProgressDialog.show(activity, null, null, true);
    }

    /**
     * Opens the fetched effect (one item as the effect lists give it) on the UI thread.
     */
    protected abstract void openEffect(JSONObject effect);
}
