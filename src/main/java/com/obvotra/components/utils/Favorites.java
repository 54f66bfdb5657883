/*
 * Keeps the user's favorite effects in default SharedPreferences in two forms: "favoritesJSON", a
 * JSON object whose "data" array holds full effect records fetched from a web service, and
 * "favoritesJSONP", a comma-separated list of effect ids. The "Paralel" methods read or edit only
 * the id list, while addFavorite and rmFavorite change both values in one commit under a shared
 * lock. new_refresh_favorites first merges ids found in the JSON into the list, then an AsyncTask
 * refetches every listed id, rewrites both values and runs a callback on the UI thread. The id
 * list can be backed up to and restored from a text file on external storage, and comma lists
 * stored under an older "favorites" key can be converted. Confirmation dialogs wrap the backup,
 * restore and clear actions.
 */
package com.obvotra.components.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.Toast;

import com.obvotra.components.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Clase para los favoritos
 */
public class Favorites {
    private static List<Integer> fav_ids = null;
    /**
     * Held by addFavorite, rmFavorite and each conversion batch while they read and rewrite
     * favoritesJSON, and by getFavoritesJSON while it reads it; the methods that touch only the id
     * list, and the AsyncTask, never take it.
     */
    private static Object lock = new Object();

    /**
     * The order matters: the synchronous merge runs first, so the task, whose constructor takes a
     * snapshot of the id list, also fetches ids that were only in favoritesJSON. The call returns
     * before any network work starts. The runnable runs on the UI thread after the task has
     * written both keys, and context must be an Activity because the task casts it.
     */
    public static void new_refresh_favorites(final Context context, final String query, final Runnable runnable) {
	refreshFavoritesFromJSON(context);
	AsyncTask<String, Integer, Void> t = new AsyncRestoreFromArrayList(context, query, runnable);
	t.execute();
    }

    /**
     * Maps the running package name to a fixed name that both the backup folder and the file name
     * use; a free and a full package can map to the same name and then share one backup. Any
     * package not matched throws IllegalStateException, so backup and restore fail there.
     */
    private static String getFavsName(Context context) {
	String s = "";
	String packageName = context.getPackageName();
	if (packageName.equals("com.paintle") || packageName.equals("com.paintlefull"))
	    s = "Paintle";
	else if (packageName.equals("com.photofacer") || packageName.equals("com.photofacerfull"))
	    s = "PhotoFacer";
	else if (packageName.equals("com.moonlightingio.photomodifier"))
	    s = "PhotoModifier";
	else if (packageName.equals("com.pridavio") || packageName.equals("com.photomontagerfull"))
	    s = "PridaVio";
	else if (packageName.equals("com.obvotra.pixanimator"))
	    s = "Pixanimator";
	else if (packageName.equals("com.superbanner") || packageName.equals("com.superbannerfull"))
	    s = "SuperBanner";
	else if (packageName.equals("com.superphoto") || packageName.equals("com.superphotofull"))
	    s = "SuperPhoto";
	else {
	    throw new IllegalStateException("Package name not register");
	}
	return s;
    }

    /* Returns the album directory in external storage, creating it if needed */
    private static File getAlbumStorageDir(String albumName) {
	Utils.log_d("getAlbumStorageDir", Environment.getExternalStorageDirectory().getAbsolutePath());
	File file = new File(Environment.getExternalStorageDirectory(), albumName);
	// mkdirs returns false both on failure and when the directory already exists, so this error is
	// also logged on every call after the first; the File is returned either way, and a real
	// failure only shows when the stream is opened.
	if (!file.mkdirs())
	    Utils.log_e("getAlbumStorageDir", "Directory not created");
	return file;
    }

    /* Checks if external storage is available for read and write */
    private static boolean isExternalStorageWritable() {
	String state = Environment.getExternalStorageState();
	// Only MEDIA_MOUNTED counts as usable; read-only media reports a different state and is
	// treated as unavailable.
	if (Environment.MEDIA_MOUNTED.equals(state)) {
	    return true;
	}
	return false;
    }

    private static void saveFavorites(final Activity act, String query, final Runnable runnable) {
	Utils.log_d("FAVORITOS", "saveFavorites");
	// new_refresh_favorites merges JSON ids into the list before it returns, so the list read next
	// includes them; the background refetch, which may drop ids that cannot be fetched, finishes
	// later, so the file can keep ids that the refetch then removes.
	new_refresh_favorites(act, query, runnable);

	LinkedList<String> arr = Favorites.getFavsDictParalel(act);
	String str_arr = idListToString(arr);

	if (Favorites.isExternalStorageWritable()) {
	    try {
		File file = getAlbumStorageDir(getFavsName(act));
		Utils.log_d("FILE SAVE", file.toString());
		// The path is <external storage>/<name>/favs_<name>.txt; restoreFavorites builds the same
		// path, so the two must change together.
		File filename = new File(file + "/favs_" + getFavsName(act) + ".txt");
		FileOutputStream outputStream;

		outputStream = new FileOutputStream(filename);
		// The list goes out as a single comma-separated line with no newline, in the platform
		// default charset; a write failure is only logged, and the caller's toast still shows.
		outputStream.write(str_arr.getBytes());
		outputStream.close();
	    } catch (IOException e) {
		Utils.log_printStackTrace(e);
	    }
	} else
	    createAndRunError(act);
    }

    /**
     * The context must really be an Activity or the cast throws ClassCastException; posting
     * through runOnUiThread lets worker threads and doInBackground show the toast.
     */
    private static void createAndRunError(final Context context) {

	Runnable runnable = new Runnable() {
	    @Override
	    public void run() {
		Toast.makeText(context, R.string.error_short, Toast.LENGTH_LONG).show();
	    }
	};
	((Activity) context).runOnUiThread(runnable);
    }

    public static int restoreFavorites(Activity act, final String query, final Runnable runnable) {
	Utils.log_d("FAVORITOS", "restoreFavorites");
	LinkedList<String> arr = null;

	if (Favorites.isExternalStorageWritable()) {
	    File file = getAlbumStorageDir(getFavsName(act));
	    Utils.log_d("FILE SAVE", file.toString());
	    // A missing or unreadable file gives null, which parseIdList turns into an empty list, so
	    // the stored id list is then overwritten with "".
	    String result = getStringFromFile(file + "/favs_" + getFavsName(act) + ".txt");
	    arr = parseIdList(result);
	} else
	    createAndRunError(act);

	SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(act.getApplicationContext());
	if (sPrefs != null) {
	    SharedPreferences.Editor editor = sPrefs.edit();
	    if (editor != null && arr != null) {
		// The file's ids replace the id list; the refresh that follows then appends any id still
		// present in favoritesJSON, so the result is the union: file "3,5" with JSON ids 5 and 9
		// gives "3,5,9" before the refetch.
		editor.putString("favoritesJSONP", idListToString(arr));
		Utils.log_d("ArrayListFavorites", idListToString(arr));

		editor.commit();

		new_refresh_favorites(act, query, runnable);
	    }
	}

	// Counts only the ids read from the file, not those merged back from favoritesJSON; it is 0
	// when storage is unavailable, and nothing is changed in that case.
	return arr != null ? arr.size() : 0;
    }

    private static String convertStreamToString(InputStream is) throws IOException {
	// Line breaks are dropped while joining, which loses nothing for the single-line backup that
	// saveFavorites writes.
	BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	StringBuilder sb = new StringBuilder();
	String line = null;
	while ((line = reader.readLine()) != null)
	    sb.append(line);
	reader.close();
	return sb.toString();
    }

    /**
     * Returns null when the file cannot be opened or read; parseIdList turns that into an
     * empty list.
     */
    private static String getStringFromFile(String filePath) {
	File fl = new File(filePath);
	FileInputStream fin = null;
	String ret = null;
	try {
	    fin = new FileInputStream(fl);
	    ret = convertStreamToString(fin);
	    // Make sure you close all streams.
	    fin.close();
	} catch (IOException e) {
	    e.printStackTrace();
	}
	return ret;
    }

    /**
     * Appends every non-empty "effid" in the stored JSON that is not yet in the id list.
     * Preferences are only committed after the loop, so an id repeated in the JSON is stored
     * twice, and parseIdList removes the repeat on the next read. Nothing is written when
     * "data" cannot be read.
     */
    public static void refreshFavoritesFromJSON(Context context) {
	Utils.log_d("FAVORITOS", "refreshFavoritesFromJSON");
	SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	JSONArray json_array = getFavsArray(context);
	LinkedList<String> arr = getFavsDictParalel(context);
	Utils.log_d("FAVORITOS", "!" + json_array + "!");
	if (json_array != null) {

	    for (int i = 0; i < json_array.length(); i++) {
		try {
		    // getString turns a numeric effid into its text, so a record holding 5 compares equal
		    // to the list entry "5".
		    String effid = json_array.getJSONObject(i).getString("effid");
		    if (effid.equals("") || effid == null)
			continue;
		    if (!Favorites.isFavoriteParalel(effid, context))
			arr.add(effid);
		} catch (JSONException e) {
		    Utils.log_e("favs", "error parsing json array");
		    Utils.log_printStackTrace(e);
		}
	    }
	    if (sPrefs != null) {
		SharedPreferences.Editor editor = sPrefs.edit();
		if (editor != null && arr != null) {
		    editor.putString("favoritesJSONP", idListToString(arr));
		    Utils.log_d("ArrayListFavorites", idListToString(arr));
		    editor.commit();
		}
	    }

	}

    }

    // refresh favs for all
    public static void refreshFavorites(final Activity activity, final String query) {
	// Converts comma lists kept under the "favorites" key, first from the private "favorites"
	// preference file and then from default preferences, each on its own thread. run() is called
	// directly, so this body runs on the caller's thread and restarts the activity without waiting
	// for those threads.
	Utils.log_d("FAVORITOS", "refreshFavorites");
	Runnable run = new Runnable() {
	    public void run() {
		try {
		    SharedPreferences p = activity.getBaseContext().getSharedPreferences("favorites", Context.MODE_PRIVATE);
		    // Each source is tried separately, so a failure with one still lets the other and the
		    // restart run.
		    refreshFavoritesContext(activity, p, query);
		} catch (Exception e) {
		    Utils.log_e("favs", "Error in loading very old favs");
		}

		try {
		    SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		    refreshFavoritesContext(activity, p, query);
		} catch (Exception e) {
		    Utils.log_e("favs", "Error in loading old favs");
		}

		// Relaunches with the same intent plus "openFavs" and finishes the current instance; the
		// conversion threads keep running and write their results later.
		Intent i = activity.getIntent();
		i.putExtra("openFavs", true);
		activity.startActivity(i);
		activity.finish();
	    }
	};
	run.run();
    }

    private static void refreshFavoritesContext(final Activity activity, SharedPreferences old_prefs, final String query) {
	Utils.log_d("FAVORITOS", "refreshFavoritesContext");
	// A missing key gives "", and the thread then still runs and writes the stored JSON back
	// unchanged.
	final String old_favs = old_prefs.getString("favorites", "");
	old_prefs.edit();

	Runnable run = new Runnable() {
	    @Override
	    public void run() {
		// Under the lock, a batch starts from what an earlier batch wrote.
		synchronized (lock) {
		JSONObject json = getFavsDict(activity);
		boolean add = true;
		if (!old_favs.equals("")) {
		    // StringTokenizer skips empty tokens, so "3,,5" yields 3 and 5.
		    StringTokenizer st = new StringTokenizer(old_favs, ",");
		    while (st.hasMoreTokens()) {

			String id = st.nextToken();
			// Ids already in favoritesJSON are skipped; each other id costs one blocking network
			// fetch while the lock is held.
			if (id != null && !isFavorite(id, activity)) {
			    try {
				JSONObject json_object = fav_getJSON(id, activity, query);
				// One failed fetch clears add, so none of the records this batch fetched are
				// saved; the old key is never removed, so a later call tries the same list again.
				if (json_object != null)
				    json.accumulate("data", json_object);
				else
				    add = false;
			    } catch (JSONException e) {
				Utils.log_printStackTrace(e);
				add = false;
			    }
			}
		    }
		}
		if (add) {
		    SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		    SharedPreferences.Editor editor = sPrefs.edit();
		    editor.putString("favoritesJSON", json.toString());
		    Utils.log_i("FAVS_BACKUP", "new favs " + json.toString());
		    editor.commit();
		}
		}
	    }
	};
	Thread t = new Thread(run);
	t.start();
    }

    // Load all ids for favorites
    static void loadFavorites(Context context) {
	Utils.log_d("FAVORITOS", "loadFavorites");
	SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

	String favs = sPrefs.getString("favoritesJSON", "{ \"data\":[ ] }");
	StringTokenizer tknz = new StringTokenizer(favs, " , ");
	while (tknz.hasMoreTokens())
	    fav_ids.add(getId(tknz.nextToken()));
    }

    // Clear favorites
    static void clearFavorites(Context context, final String query, final Runnable runnable) {
	Utils.log_d("FAVORITOS", "clearFavorites");
	SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	SharedPreferences.Editor editor = sPrefs.edit();
	editor.remove("favoritesJSON");
	editor.remove("favoritesJSONP");
	editor.commit();
	// With both keys gone the refresh fetches nothing, writes {"data":[]} and an empty list, then
	// runs the runnable on the UI thread, so context must be an Activity.
	new_refresh_favorites(context, query, runnable);
    }

    // Clear favoritesparalel
    public static void clearFavoritesParalel(Context context) {
	// favoritesJSON is left in place, so the next new_refresh_favorites merges its ids back into
	// the list.
	Utils.log_d("FAVORITOS", "clearFavoritesParalel");
	SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	SharedPreferences.Editor editor = sPrefs.edit();
	editor.remove("favoritesJSONP");
	editor.commit();
    }

    // Get the id of String json
    private static Integer getId(String jsonText) {
	Utils.log_d("FAVORITOS", "getId");
	JSONObject json = Utils.parseJSON(jsonText);
	Integer value = null;
	try {
	    value = (Integer) json.get("effid");
	} catch (JSONException e) {
	    Utils.log_e("favs", "error parsing effid" + json.toString());
	    Utils.log_printStackTrace(e);
	}

	return value;
    }

    // Return true if id is in favorites
    public static boolean isFavoriteParalel(String id, Context c) {
	// Reads and parses the stored list again on each call; the match is exact text, so "05" does
	// not match a stored "5".
	Utils.log_d("FAVORITOS", "isFavoriteParalel");
	LinkedList<String> arr = getFavsDictParalel(c);
	for (int i = 0; i < arr.size(); i++) {
	    try {
		if (id.equals(arr.get(i)))
		    return true;
	    } catch (Exception e) {
		Utils.log_e("favs", "error parsing ArrayList<String> array " + arr);
		Utils.log_printStackTrace(e);
	    }
	}

	return false;
    }

    // Return true if id is in favorites
    public static boolean isFavorite(String id, Context c) {
	Utils.log_d("FAVORITOS", "isFavorite");
	// Compares against the effid of each stored record; a record without effid throws
	// JSONException inside the loop, is logged and skipped.
	JSONArray json_array = getFavsArray(c);

	for (int i = 0; i < json_array.length(); i++) {
	    try {
		if (id.equals(json_array.getJSONObject(i).getString("effid")))
		    return true;
	    } catch (Exception e) {
		Utils.log_e("favs", "error parsing json array " + json_array);
		Utils.log_printStackTrace(e);
	    }
	}
	return false;
    }

    /**
     * Inverse of parseIdList: [5, 7] gives "5,7" and an empty list gives "".
     */
    private static String idListToString(LinkedList<String> arr) {
	Utils.log_d("FAVORITOS", "idListToString");
	String arr_str;

	if (arr.size() == 0) {
	    Utils.log_d("ArrayListFavorites", "size 0");
	    arr_str = "";
	}

	else {
	    Utils.log_d("ArrayListFavorites", "size > ");
	    arr_str = arr.get(0);
	    for (int i = 1; i < arr.size(); i++)
		arr_str = arr_str + "," + arr.get(i);
	}

	return arr_str;
    }

    /**
     * Keeps, in first-seen order and without repeats, only the tokens that parse as int after
     * trimming: " 5,abc,5,,7" gives [5, 7], and "3000000000" is dropped because it overflows int.
     * A null string is caught as NullPointerException and yields an empty list, so callers never
     * get null.
     */
    private static LinkedList<String> parseIdList(String str) {
	try {
	    Utils.log_d("FAVORITOS", "parseIdList");
	    LinkedList<String> entries = new LinkedList<String>(Arrays.asList(str.split(",")));
	    LinkedList<String> arr = new LinkedList<String>();
	    Utils.log_d("ArrayListFavorites", "!" + idListToString(entries) + "!");
	    try {

		for (String aux : entries) {
		    if (!aux.equals("")) {
			try {
			    aux = aux.trim();
			    Integer.parseInt(aux); // intentamos parsear
			    // para ver si lo toma como
			    // entero
			    if (!arr.contains(aux))
				arr.add(aux);
			} catch (NumberFormatException e) {
			    Utils.log_d("ArrayListFavorites", "NOT INT");
			    Utils.log_printStackTrace(e);
			}
		    }
		}
	    } catch (Exception e) {
		Utils.log_printStackTrace(e);
	    }
	    if (entries.size() == 0)
		arr = new LinkedList<String>();
	    return arr;
	} catch (NullPointerException e) {
	    Utils.log_printStackTrace(e);
	    return new LinkedList<String>();
	}
    }

    // Retorna la lista de IDs de los favoritos
    public static LinkedList<String> getFavsDictParalel(Context context) {
	Utils.log_d("FAVORITOS", "getFavsDictParalel");
	SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	// Each call returns a newly built list; changes to it reach storage only when a caller writes
	// it back through idListToString.
	String favs_dict = sPrefs.getString("favoritesJSONP", "");
	return parseIdList(favs_dict);

    }

    // Añade un favorito
    public static void addFavoriteParalel(final String id, final Activity a, final String query, final Runnable runnable) {

	Utils.log_d("FAVORITOS", "addFavoriteParalel");
	// The check runs before the thread starts, so two quick calls for one id can both add it;
	// parseIdList removes the repeat on the next read.
	if (!isFavoriteParalel(id, a)) {
	    // The list is read on the calling thread and captured by the worker, which appends id and
	    // writes the whole list back in one commit.
	    final LinkedList<String> arrayList = getFavsDictParalel(a);

	    Runnable r = new Runnable() {
		@Override
		public void run() {
		    try {
			// A null or empty id shows the error toast, but the unchanged list is still written
			// and the runnable still runs; an id that is already a favorite starts no thread and
			// never runs the runnable.
			if (id != null && !id.equals("")) {
			    arrayList.add(id);
			} else
			    createAndRunError(a);
		    } catch (Exception e) {
			Utils.log_e("favs", "Error in adding value with id " + id);
			Utils.log_printStackTrace(e);
		    }

		    SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(a.getApplicationContext());
		    SharedPreferences.Editor editor = sPrefs.edit();
		    editor.putString("favoritesJSONP", idListToString(arrayList));
		    Utils.log_d("ArrayListFavorites", idListToString(arrayList));
		    editor.commit();
		    if (runnable != null)
			a.runOnUiThread(runnable);
		}
	    };
	    Thread t = new Thread(r);
	    t.start();
	}
    }

    // Añade un favorito
    public static void addFavorite(final String id, final Activity a, final String query, final Runnable runnable) {
	// The lock covers the check and the thread start; the fetch runs on the new thread outside it,
	// and the stored favorites are read and written back under it, so no other add is lost.
	synchronized (lock) {
	    Utils.log_d("FAVORITOS", "addFavorite");
	    // When id is already in favoritesJSON no thread starts and the runnable is never run.
	    if (!isFavorite(id, a)) {

		final Runnable r = new Runnable() {
		    @Override
		    public void run() {
			JSONObject json_object = fav_getJSON(id, a, query);
			synchronized (lock) {
			JSONObject json = getFavsDict(a);
			LinkedList<String> arrayList = getFavsDictParalel(a);
			try {
			    // A failed fetch shows the toast and both values are written back unchanged;
			    // either way the runnable runs once the lock is released.
			    if (json_object != null && id != null && !id.equals("")) {
				json.accumulate("data", json_object);
				arrayList.add(id);
			    } else {
				createAndRunError(a);
			    }
			} catch (JSONException e) {
			    Utils.log_e("favs", "Error in adding value with id " + id);
			    Utils.log_printStackTrace(e);
			} catch (Exception e) {
			    Utils.log_e("favs", "Error in adding value with id " + id);
			    Utils.log_printStackTrace(e);
			}

			SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(a.getApplicationContext());
			SharedPreferences.Editor editor = sPrefs.edit();
			// Both keys go into one commit, so the record and its id appear in storage together.
			editor.putString("favoritesJSON", json.toString());
			editor.putString("favoritesJSONP", idListToString(arrayList));
			Utils.log_d("ArrayListFavorites", idListToString(arrayList));
			editor.commit();
			}
			if (runnable != null)
			    a.runOnUiThread(runnable);
		    }
		};
		Thread t = new Thread(r);
		t.start();
	    }
	}
    }

    /**
     * Counts records in favoritesJSON's data array, not entries in the id list; it returns 0 when
     * the context is null or data cannot be read, and it parses the stored JSON twice.
     */
    public static int lenghtFavorites(Context c) {
	Utils.log_d("FAVORITOS", "lenghtFavorites");
	JSONArray FArray = getFavsArray(c);
	if (FArray != null)
	    return getFavsArray(c).length();
	else
	    return 0;
    }

    public static boolean isEmptyFavs(Context c) {
	Utils.log_d("FAVORITOS", "isEmptyFavs: " + (lenghtFavorites(c) == 0));
	return lenghtFavorites(c) == 0;
    }

    // Elimina un favorito
    public static void rmFavoriteParalel(String id, Context c) {
	Utils.log_d("FAVORITOS", "rmFavoriteParalel");
	SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(c.getApplicationContext());
	LinkedList<String> arr = getFavsDictParalel(c);

	try {
	    // Removes only the first match, which is enough because parseIdList never returns
	    // duplicates.
	    arr.remove(id);
	} catch (Exception e) {
	    Utils.log_e("favs", "error parsing json array");
	    Utils.log_printStackTrace(e);
	}

	SharedPreferences.Editor editor = null;
	if (sPrefs != null) {
	    editor = sPrefs.edit();
	    if (editor != null) {
		// Written even when id was not in the list, which stores it again in the form parseIdList
		// gives, with repeats and non-numeric entries gone.
		editor.putString("favoritesJSONP", idListToString(arr));
		Utils.log_d("ArrayListFavorites", idListToString(arr));
		editor.commit();
		// Returning here skips the error log below, which only runs when no editor could be
		// obtained.
		return;
	    }
	}
	Utils.log_e("Favs", "Error deleting favorite! id:" + id + " prefs " + sPrefs + " editor " + editor);
    }

    // Elimina un favorito
    public static void rmFavorite(String id, Context c) {
	// The lock is held from the read to the commit, so this cannot interleave with addFavorite's
	// write or a conversion batch.
	synchronized (lock) {
	    Utils.log_d("FAVORITOS", "rmFavorite");
	    JSONArray json_array = getFavsArray(c);
	    JSONArray new_json_array = new JSONArray();
	    JSONObject json = null;

	    SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(c.getApplicationContext());
	    LinkedList<String> arr = getFavsDictParalel(c);
	    try {
		// Removes only the first match, which is enough because parseIdList never returns
		// duplicates.
		arr.remove(id);
	    } catch (Exception e) {
		Utils.log_e("favs", "error parsing json array");
		Utils.log_printStackTrace(e);
	    }

	    for (int i = 0; i < json_array.length(); i++) {
		try {

		    // Keeps each record whose effid differs from id: effids 3, 5, 7 minus "5" give 3, 7.
		    // Every record with that effid goes, while the list removal above takes one entry.
		    if (json_array.getJSONObject(i) != null && !id.equals(json_array.getJSONObject(i).getString("effid")))
			new_json_array.put(json_array.getJSONObject(i));
		    // Rebuilt on each pass, so after the last pass it wraps the whole filtered array; a
		    // record whose effid throws is not copied and so drops out of the result.
		    json = new JSONObject();

		    json.put("data", new_json_array);

		} catch (JSONException e) {
		    Utils.log_e("favs", "error parsing json array");
		    Utils.log_printStackTrace(e);
		}
	    }
	    // With no entry in the data array the stored JSON is written back as it is.
	    if (json == null)
		json = getFavsDict(c);
	    SharedPreferences.Editor editor = null;
	    if (sPrefs != null) {
		editor = sPrefs.edit();
		if (editor != null && json != null) {
		    editor.putString("favoritesJSON", json.toString());
		    editor.putString("favoritesJSONP", idListToString(arr));
		    Utils.log_d("ArrayListFavorites", idListToString(arr));
		    editor.commit();
		    return;
		}
	    }
	    Utils.log_e("Favs", "Error deleting favorite! id:" + id + " prefs " + sPrefs + " editor " + editor);
	}
    }

    // Retorna el JSON de favoritos
    public static String getFavoritesJSON(Context context) {
	Utils.log_d("FAVORITOS", "getFavoritesJSON");
	synchronized (lock) {
	    SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	    // Returns the stored text as it is, or an empty data object when the key is absent; the
	    // lock makes it wait while an add, remove or conversion holds it.
	    return sPrefs.getString("favoritesJSON", "{ \"data\":[ ] }");
	}
    }

    // Retorna el array de favoritos
    public static JSONArray getFavsArray(Context context) {
	// Returns null when the context or its application context is null, or when the stored JSON
	// has no "data" array; lenghtFavorites checks for that.
	Utils.log_d("FAVORITOS", "getFavsArray");
	if (context != null && context.getApplicationContext() != null) {
	    SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

	    String favs_dict = sPrefs.getString("favoritesJSON", "{ \"data\":[ ] }");
	    Utils.log_d("favs", "favs: " + favs_dict);
	    JSONObject json = Utils.parseJSON(favs_dict);
	    JSONArray data = null;
	    try {
		data = json.getJSONArray("data");

	    } catch (JSONException e) {
		Utils.log_e("favs", "Error in getting JSON " + favs_dict.toString());
		Utils.log_printStackTrace(e);
	    }
	    return data;
	}
	return null;
    }

    // Retorna el JSON de favoritos como objeto
    public static JSONObject getFavsDict(Context context) {
	Utils.log_d("FAVORITOS", "getFavsDict");
	SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	String favs_dict = sPrefs.getString("favoritesJSON", "{ \"data\":[ ] }");
	// Parsed again on each call, so edits to the result reach storage only when written back, as
	// addFavorite and refreshFavoritesContext do.
	return Utils.parseJSON(favs_dict);
    }

    // Retorna el JSON de un efecto dado el id
    private static JSONObject fav_getJSON(String id, Context c, String query) {
	Utils.log_d("FAVORITOS", "fav_getJSON");
	Utils.log_i("favs", "query " + query + id + "?lang=" + Utils.getLocale(c));
	// The id is appended straight to query, so query must end where the id belongs: a query ending
	// in "/" and id "5" give ".../5?lang=" followed by the locale.
	String url = query + id + "?lang=" + Utils.getLocale(c);
	BufferedReader r = null;
	String total = "";
	try {
	    URL myFileUrl = new URL(url);
	    // A blocking network read; here it is called only from worker threads and doInBackground,
	    // since Android rejects network access on the main thread.
	    InputStream is = (InputStream) myFileUrl.getContent();
	    r = new BufferedReader(new InputStreamReader(is));

	} catch (Exception e) {
	    Utils.log_e("favs", "Error getting xml for fav id " + id);
	    Utils.log_printStackTrace(e);
	}

	if (r != null) {
	    StringBuilder total1 = new StringBuilder();
	    try {
		String line;

		// Lines are joined without separators, which leaves the JSON's meaning unchanged.
		while ((line = r.readLine()) != null) {
		    total1.append(line);
		}
	    } catch (IOException e) {
		Utils.log_e("favs", "Error in reading xml from fav id " + id);
	    } finally {
		try {
		    r.close();
		} catch (IOException e) {
		    Utils.log_e("favs", "Error in closing r");
		}
	    }

	    total = total1.toString();
	}

	// When the connection fails total stays "", and getJSONObject then returns null.
	return getJSONObject(total);
    }

    /**
     * Returns the first element of the response's "data" array, or null when the text has no such
     * array or the array is empty, since get(0) then throws JSONException.
     */
    public static JSONObject getJSONObject(String jsonText) {
	Utils.log_d("FAVORITOS", "getJSONObject");
	JSONObject json = null;
	Utils.log_e("favs", " json " + jsonText);
	json = Utils.parseJSON(jsonText);
	JSONObject jsonObject = null;
	try {
	    JSONArray json_array = json.getJSONArray("data");
	    jsonObject = (JSONObject) json_array.get(0);

	} catch (JSONException e) {
	    Utils.log_e("favs", "Error in getting JSON " + jsonText.toString());
	    Utils.log_printStackTrace(e);
	} catch (NullPointerException e) {
	    Utils.log_e("favs", "Null pointer " + jsonText.toString());
	    Utils.log_printStackTrace(e);
	}

	return jsonObject;
    }

    @SuppressLint("NewApi")
    public static void RestoreFavs_showDialogSure(final Activity act, final String query, final Runnable runnable, final SwipeRefreshLayout swipe,
	    int theme) {

	Utils.log_d("FAVORITOS", "RestoreFavs_showDialogSure");
	AlertDialog.Builder dialog;
	// The themed Builder constructor only exists from Honeycomb on, and a theme of 0 falls back to
	// the default one.
	if (theme == 0 || Constants.SDK < Build.VERSION_CODES.HONEYCOMB)
	    dialog = new AlertDialog.Builder(act);
	else
	    dialog = new AlertDialog.Builder(act, theme);

	dialog.setIcon(android.R.drawable.ic_dialog_alert).setTitle(act.getString(R.string.restore_favorites)).setCancelable(false)
		.setMessage(act.getString(R.string.favorites_restored_dialog))
		.setPositiveButton(R.string.ok_normal, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {

			swipe.setRefreshing(true);
			// The file read and preference writes run here on the UI thread; only the refetch runs
			// in the AsyncTask, and the count shown is the number of ids read from the file.
			int restored = Favorites.restoreFavorites(act, query, runnable);
			Toast.makeText(
				act,
				new StringBuilder().append(restored).append(" ").append(act.getString(R.string.favorites_restored)).append(" ")
					.append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/favs_")
					.append(getFavsName(act)).append(".txt").toString(), Toast.LENGTH_LONG).show();

		    }
		}).setNegativeButton(act.getString(R.string.cancel), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    }
		}).show();
    }

    @SuppressLint("NewApi")
    public static void SaveFavs_showDialogSure(final Activity act, final String query, final Runnable runnable, final SwipeRefreshLayout swipe,
	    int theme) {

	Utils.log_d("FAVORITOS", "SaveFavs_showDialogSure");
	AlertDialog.Builder dialog;
	if (theme == 0 || Constants.SDK < Build.VERSION_CODES.HONEYCOMB)
	    dialog = new AlertDialog.Builder(act);
	else
	    dialog = new AlertDialog.Builder(act, theme);
	dialog.setIcon(android.R.drawable.ic_dialog_alert).setTitle(act.getString(R.string.backup_favorites)).setCancelable(false)
		.setMessage(act.getString(R.string.favorites_backup_dialog))
		.setPositiveButton(R.string.ok_normal, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {

			swipe.setRefreshing(true);
			// The size shown is read after saveFavorites returns, so it counts the ids merged in
			// from favoritesJSON as well, matching what was written to the file.
			saveFavorites(act, query, runnable);
			Toast.makeText(
				act,
				new StringBuilder().append(Favorites.getFavsDictParalel(act).size()).append(" ")
					.append(act.getString(R.string.favorites_stored)).append(" ").append(Environment.getExternalStorageDirectory().getAbsolutePath())
					.append("/favs_").append(getFavsName(act)).append(".txt").toString(), Toast.LENGTH_LONG).show();
		    }
		}).setNegativeButton(act.getString(R.string.cancel), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    }
		});

	AlertDialog alert = dialog.create();
	alert.show();
    }

    @SuppressLint("NewApi")
    public static void clearFavs_showDialogSure(final Activity act, final String query, final Runnable runnable, int theme) {

	Utils.log_d("FAVORITOS", "clearFavs_showDialogSure");
	AlertDialog.Builder dialog;
	if (theme == 0 || Constants.SDK < Build.VERSION_CODES.HONEYCOMB)
	    dialog = new AlertDialog.Builder(act);
	else
	    dialog = new AlertDialog.Builder(act, theme);
	dialog.setIcon(android.R.drawable.ic_dialog_alert).setTitle(act.getString(R.string.clear_favorites)).setCancelable(false)
		.setMessage(act.getString(R.string.sure_confirm)).setPositiveButton(R.string.ok_normal, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
			// Both keys are removed before the toast shows; the refetch that writes the empty
			// values and runs the runnable finishes later.
			Favorites.clearFavorites(act, query, runnable);
			Toast.makeText(act, R.string.favorites_cleared, Toast.LENGTH_SHORT).show();
		    }
		}).setNegativeButton(act.getString(R.string.cancel), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
			// Cancela
		    }
		}).show();
    }

    /**
     * Rebuilds favoritesJSON from the id list captured in the constructor, one blocking fetch per
     * id, and drops each id whose fetch fails from both stored values. It takes no lock and
     * replaces favoritesJSON with exactly what it fetched.
     */
    protected static class AsyncRestoreFromArrayList extends AsyncTask<String, Integer, Void> {
	LinkedList<String> arr;

	Context context;
	String query;
	Runnable runnable;
	final JSONObject json = new JSONObject();

	public AsyncRestoreFromArrayList(Context c, String q, Runnable run) {
	    Utils.log_d("FAVORITOS", "AsyncRestoreFromArrayList");
	    arr = Favorites.getFavsDictParalel(c);
	    context = c;
	    query = q;
	    runnable = run;
	}

	@Override
	protected Void doInBackground(String... params) {

	    try {
		// Seeding "data" with an empty array means zero ids still store {"data":[]}, and each
		// later accumulate call appends into that array.
		json.accumulate("data", new JSONArray());
	    } catch (JSONException e1) {
		Utils.log_printStackTrace(e1);
	    }
	    if (arr != null) {
		for (int i = 0; i < arr.size(); i++) {
		    try {
			String id = arr.get(i);
			JSONObject json_object = fav_getJSON(id, context, query);
			if (json_object != null && id != null && !id.equals("")) {
			    json.accumulate("data", json_object);
			} else {
			    createAndRunError(context);
			    // Each failing id shows its own toast: a list 3,5,7 with 5 unreachable stores 3,7
			    // and shows one toast.
			    arr.remove(i);
			    // stay on the same index, the next element moved into it
			    i--;
			}

		    } catch (JSONException e) {
			Utils.log_e("favs", "error parsing json array");
			Utils.log_printStackTrace(e);
		    }
		}
	    }

	    SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	    if (sPrefs != null) {
		SharedPreferences.Editor editor = sPrefs.edit();
		if (editor != null) {
		    if (json != null) {
			editor.putString("favoritesJSON", json.toString());
			editor.putString("favoritesJSONP", Favorites.idListToString(arr));
			Utils.log_d("favoritesJSON", json.toString());
		    } else {
			editor.putString("favoritesJSON", "{ \"data\":[ ] }");
			editor.putString("favoritesJSONP", Favorites.idListToString(arr));
			Utils.log_d("favoritesJSON", "{ \"data\":[ ] }");
		    }

		    editor.commit();
		}
	    }

	    return null;
	}

	@Override
	protected void onPostExecute(Void result) {
	    // onPostExecute already runs on the UI thread, so runOnUiThread runs the runnable at once;
	    // context must be an Activity for the cast.
	    super.onPostExecute(result);
	    ((Activity) context).runOnUiThread(runnable);
	}

    }
}
