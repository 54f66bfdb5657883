package com.pridavio;

import static com.pridavio.Flow.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;

import com.obvotra.components.images.wasp.BitmapHelper;
import com.obvotra.components.memory.FileCache;
import com.obvotra.components.utils.DrawerItem;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-hdpi")
public class MainLaunchTest {

	/**
	 * The launcher starts Splash, Splash opens Main: the drawer with its entries, the home grid of new additions
	 * (free effects, newest first) with thumbnails, the two effects added since the last launch marked new.
	 */
	@Test
	public void splashOpensMainWithDrawerAndNewAdditions() {
		// the last launch saw Party Balloons as the newest effect
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("news_effid", 106).commit();
		start(Splash.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		Intent next = started();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		Main main = main(next);
		until(main, () -> drawerOpen(main) && items(main).size() > 20);

		ExpandableListAdapter drawer = drawerList(main).getExpandableListAdapter();
		List<String> entries = new ArrayList<String>();
		for (int i = 0; i < drawer.getGroupCount(); i++) {
			DrawerItem d = (DrawerItem) drawer.getGroup(i);
			entries.add(d.getTitle() != null ? d.getTitle() : d.getItemName());
		}
		assertEquals(asList("New additions", "Most popular", "Categories", "Favorites", "EXPLORE", "Users' creations",
				"Try our apps", "Settings"), entries);
		assertEquals(33, drawer.getChildrenCount(2));

		assertEquals(asList("New Year Fireworks", "Christmas Tree", "Party Balloons", "Pumpkin Night"),
				titles(main).subList(0, 4));
		Bitmap noThumb = BitmapHelper.getInstance().decodeResource(main.getResources(), R.drawable.no_thumb);
		until(main, () -> {
			for (int i = 0; i < 6; i++) {
				ImageView t = (ImageView) grid(main).getChildAt(i).findViewById(R.id.image);
				if (((BitmapDrawable) t.getDrawable()).getBitmap() == noThumb)
					return false;
			}
			return true;
		});
		for (int i = 0; i < 4; i++)
			assertEquals(i < 2 ? View.VISIBLE : View.GONE,
					grid(main).getChildAt(i).findViewById(R.id.corner_new).getVisibility());
	}

	/** A link com.moonlighting.pridavio://effid=N, or with the id as a query (...effect?effid=N), opens Main with that effect's dialog. */
	@Test
	public void startedFromTheWebOpensThatEffect() {
		for (String link : asList("com.moonlighting.pridavio://effid=110", "com.moonlighting.pridavio://effect?effid=110")) {
			Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
			Main main = main(resolved(web));
			until(main, () -> dialog() instanceof PickPhotoDialog && dialog().isShowing());
			assertEquals("Christmas Tree", text(dialog(), R.id.effect_name));
			dialog().dismiss();
		}
	}

	/** A bare MAIN intent (no category, as a shortcut or a shell start sends it) opens Main on New additions. */
	@Test
	public void mainIntentWithoutCategoryOpensNewAdditions() {
		Main main = main(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), Main.class));
		until(main, () -> items(main).size() > 0);
		assertEquals("New additions", title(main));
	}

	/** A photo shared from the gallery is the photo of the effect then chosen: Go takes both to Adjust. */
	@Test
	public void sharedPhotoGoesWithTheChosenEffect() throws IOException {
		File photo = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.jpg"), 64, 48, Color.GRAY);
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
		Main main = loaded(resolved(share));
		tap(main, 0);
		Dialog d = dialog();
		assertEquals(View.GONE, d.findViewById(R.id.buttons_layout).getVisibility());
		d.findViewById(R.id.preview_go).performClick();
		Intent go = started();
		assertEquals(Adjust.class.getName(), go.getComponent().getClassName());
		assertEquals(photo.getPath(), go.getStringExtra("chosenPhoto"));
		assertEquals("134", go.getStringExtra("chosenEffect"));
	}

	/** A voice search starts Main on the effects matching its query. */
	@Test
	public void voiceSearchListsTheMatchingEffects() {
		Intent voice = new Intent("com.google.android.gms.actions.SEARCH_ACTION").putExtra("query", "frame");
		Main main = main(resolved(voice));
		until(main, () -> items(main).size() == 6);
		assertEquals(asList("Silver Frame", "Puppy Frame", "Wooden Frame", "Crayon Frame", "Shamrock Frame", "Golden Frame"),
				titles(main));
	}

	/** Offline, Main says so and Retry keeps saying so; back online, Retry closes it and the refresh button loads. */
	@Test
	public void noInternetDialogUntilTheNetworkIsBack() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		ProxySelector proxies = ProxySelector.getDefault();
		List<String> asked = new ArrayList<String>();
		shadowOf(cm).setActiveNetworkInfo(null);
		// no route: every connection goes to a proxy whose name does not resolve
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				asked.add(uri.toString());
				return asList(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("offline.invalid", 80)));
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		FileCache.getInstance(RuntimeEnvironment.getApplication()).clear(RuntimeEnvironment.getApplication()); // no list kept
		Main main;
		String noInternet = RuntimeEnvironment.getApplication().getString(R.string.no_internet_title);
		try {
			main = main();
			View refresh = main.findViewById(R.id.refresh_layout);
			until(main, () -> asked.stream().anyMatch(u -> u.contains("/news?page=1")) && refresh.getVisibility() == View.VISIBLE);
			retry(main);
			assertTrue(dialogWith(noInternet).isShowing());
			assertEquals(0, items(main).size());
		} finally {
			ProxySelector.setDefault(proxies);
			shadowOf(cm).setActiveNetworkInfo(network);
		}
		Dialog d = dialogWith(noInternet);
		retry(main);
		assertFalse(d.isShowing());
		main.findViewById(R.id.refresh_button).performClick();
		until(main, () -> items(main).size() > 0);
		assertEquals("New Year Fireworks", titles(main).get(0));
	}

	static void retry(Main main) {
		withText(dialogWith(main.getString(R.string.no_internet_title)), main.getString(R.string.retry)).performClick();
	}

	/** The launch intent as the system hands it to the activity its manifest filter names (Main). */
	static Intent resolved(Intent launch) {
		android.content.pm.ResolveInfo r = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		assertEquals(Main.class.getName(), r.activityInfo.name);
		return new Intent(launch).setClassName(r.activityInfo.packageName, r.activityInfo.name);
	}
}
