/*
 * Shows a list of other apps read from a remote JSON feed. The fragment inflates the list and
 * gives it a fade-and-slide-in row animation. It then creates an adapter, whose constructor builds
 * the feed URL and starts a background fetch. The task parses the feed into AppInfo entries,
 * leaves out the running app, and swaps them into the shared apps list on the UI thread. Each row
 * shows a name, a description and a thumbnail, using a placeholder until the thumbnail arrives.
 * Tapping a row fires a stats request on its own thread and opens the entry's follow URL.
 */
package com.obvotra.components.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.obvotra.components.R;
import com.obvotra.components.images.wasp.BitmapHelper;
import com.obvotra.components.images.wasp.BitmapObserver;
import com.obvotra.components.images.wasp.BitmapUtils;
import com.obvotra.components.internet.XmlLoader;
import com.obvotra.components.utils.Constants;
import com.obvotra.components.utils.CustomFragment;
import com.obvotra.components.utils.Utils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherAppsFragment extends CustomFragment {

	private OtherAppsAdapter adapter;
	/**
	 * Shared by the fragment, the adapter and the fetch task. It stays empty, so getCount is 0,
	 * until a fetch finishes and replaces the whole list.
	 */
	List<AppInfo> apps = new LinkedList<AppInfo>();
	private ListView lv;
	private static OtherAppsFragment otherAppsFragment = null;

	public OtherAppsFragment() {

	}

	/**
	 * @return singleton pattern instance; a new one while the last is still added, since a second
	 * Main (started from the web or the gallery) cannot show the view the first one keeps
	 */
	public static OtherAppsFragment getInstance(){
		if(otherAppsFragment == null || otherAppsFragment.isAdded()){
			otherAppsFragment = new OtherAppsFragment();
		}
		return otherAppsFragment;
	}

	/**
	 * handle configuration changed calls
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Utils.log_d("OTHERAPPS", "onCONFIG "+newConfig.orientation);

		// A new adapter runs its constructor again, so it picks the row layout for the new
		// orientation and also starts a new fetch. lv must already have been set by onCreateView.
		adapter = new OtherAppsAdapter(getActivity(), newConfig.orientation);
		lv.setAdapter(adapter);

		lv.invalidate();
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View rootView =inflater.inflate(R.layout.otherapps_fragment, null);

		Utils.log_d("OTHERAPPS","onCRATEVIEW");

		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(250);
		set.addAnimation(animation);

		// Each row slides down from one row height above its place (Y goes from -1.0 to 0.0 of its
		// own height) while fading from 0 to 1 over 250 ms.
		animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF,-1.0f,Animation.RELATIVE_TO_SELF, 0.0f
				);
		animation.setDuration(200);
		set.addAnimation(animation);

		// Delay 0.5 starts each row half the animation's duration after the row before it, so rows
		// cascade in instead of appearing together.
		LayoutAnimationController controller =
				new LayoutAnimationController(set, 0.5f);

		lv = (ListView) rootView.findViewById(R.id.list_otherapps);
		// Rows appear only once the fetch started by this constructor completes and calls
		// notifyDataSetChanged.
		adapter = new OtherAppsAdapter(getActivity(), getResources().getConfiguration().orientation);
		lv.setAdapter(adapter);
		lv.setLayoutAnimation(controller);
		lv.setDividerHeight(0);
		lv.setSmoothScrollbarEnabled(true);

		return rootView;
	}

	/**
	 * other apps adapter
	 */
	private class OtherAppsAdapter extends BaseAdapter {
		private Activity activity;
		private LayoutInflater mInflater;
		private String current_app;
		/**
		 * Chosen once per adapter, which is why a rotation builds a new adapter. getView also
		 * compares it against recycled rows.
		 */
		private int rowLayout;

		class ViewHolder {
			TextView appname;
			TextView description;
			ImageView image;
		}

		/**
		 * constructor
		 * @param activity
		 * @param orientation
		 */
		public OtherAppsAdapter(Activity activity, int orientation) {

			mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Locale l = Locale.getDefault();
			this.activity = activity;

			// The landscape row layout is used only on a tablet in landscape; phones in landscape
			// keep the normal row.
			if(orientation == Configuration.ORIENTATION_LANDSCAPE && Utils.isTablet(activity)){
				rowLayout = R.layout.cat_other_app_land;
			} else {
				rowLayout = R.layout.cat_other_app;
			}

			//get my package
			current_app = activity.getString(R.string.package_name);

			//keep only what follows the last '.'
			current_app = current_app.substring(current_app.lastIndexOf('.') + 1 );

			String locale = Utils.getLocale(activity);
			String image_size = "";

			Display d = activity.getWindowManager().getDefaultDisplay();

			// Screens wider than 700 add "&device=tablet" to the query; narrower ones add nothing.
			if (Utils.getWidthOverrided(d) > 700) {
				image_size = "&device=tablet";
			}
			
			
			
			// On a non-Amazon device the result is base + "myapp&platform=android&lang=" + locale,
			// with "&device=tablet" at the end on wide screens.
			String url=Constants.OtherAppsURL+current_app;

			String platform = Build.MANUFACTURER;

			// An Amazon manufacturer is sent lowercased; every other manufacturer is reported as
			// "android".
			if (platform.equals(Constants.ManufacturerAmazon)) {
				url += "&platform="+platform.toLowerCase(l)+"&lang="+locale+image_size;
			} else {
				platform ="android";
				url += "&platform="+platform+"&lang="+locale+image_size;
			}

			new GetOtherAppsTask().execute(url);
		}

		/**
		 * Loads the list of other apps asynchronously.
		 */
		private class GetOtherAppsTask extends AsyncTask<String, Integer, List<AppInfo>> {

			protected List<AppInfo> doInBackground(String... urls) {
				List<AppInfo> otherapps = new LinkedList<AppInfo>();
				// Cache lifetime passed to XmlLoader along with the URL.
				Long ttl = (long) 8640000;
				XmlLoader loader = new XmlLoader(activity.getBaseContext());
				String response = loader.getXml(urls[0],ttl);
				try{
					Utils.log_i("OtherApps", "beggining parsing");
					// A parse failure here, or a missing "data" array, happens before any entry is
					// added. The outer catches then return the still-empty list.
					JSONObject response_json = Util.parseJson(response);     
					JSONArray theapps=response_json.getJSONArray("data");
					for(int i = 0; i < theapps.length(); i++) {
						// An entry missing app, image_url, follow_url or stats_url is logged and
						// skipped without stopping the loop. A missing description becomes an
						// empty string through optString.
						try{
							String name=theapps.getJSONObject(i).getString("app");
							String imageurl=theapps.getJSONObject(i).getString("image_url");
							String follow=theapps.getJSONObject(i).getString("follow_url");
							String stats=theapps.getJSONObject(i).getString("stats_url");
							String description = theapps.getJSONObject(i).optString("description");

							// An entry is dropped when current_app starts with its lowercased
							// name. For example, current_app "myapppro" and name "MyApp" give the
							// prefix "myapp", so the entry is skipped.
							if(!current_app.startsWith(name.toLowerCase(Locale.US))){
								otherapps.add(new AppInfo(name, imageurl, follow, stats,description));
							}

						} catch ( JSONException e ) {
							Utils.log_e("json","JSON ERROR");
							Utils.log_printStackTrace(e);
						}
					}
					return otherapps;
				} catch (JSONException e) {
					Utils.log_e("OtherApps", "JSONException");
					Utils.log_printStackTrace(e);
				} catch (FacebookError e) {
					Utils.log_e("OtherApps", "FacebookError");
					Utils.log_printStackTrace(e);
				}
				return otherapps;
			}

			protected void onProgressUpdate(Integer... progress) {

			}

			/**
			 * Runs on the UI thread. If a rotation started a second fetch, whichever task finishes
			 * last sets the list.
			 */
			protected void onPostExecute(List<AppInfo> otherapps) {
				apps = otherapps;
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the AppInfo; getView reads apps directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			final int list_position = position;
			ViewHolder holder;
			// A recycled row is reused only when its root id matches the current rowLayout. A
			// normal row offered while the landscape layout is active, or the reverse, is inflated
			// afresh along with its holder.
			if (vi == null ||(vi.getId() == R.id.cat_normal && rowLayout == R.layout.cat_other_app_land) ||
					(vi.getId() == R.id.cat_land && rowLayout == R.layout.cat_other_app)) {
				Utils.log_d("OTHERAPPS","INFLATE");
				vi = mInflater.inflate(rowLayout, parent, false);
				holder = new ViewHolder();
				holder.appname = (TextView) vi.findViewById(R.id.appnameOtherApps);
				holder.image = (ImageView) vi.findViewById(R.id.imageOtherApps);
				holder.description = (TextView) vi.findViewById(R.id.descriptionOtherApps);
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}
			AppInfo app=apps.get(position);
			holder.appname.setText(app.name);
			holder.description.setText(app.description);

			BitmapHelper bh=BitmapHelper.getInstance();
			// A valid cached bitmap is shown at once. Otherwise the placeholder is shown and a
			// BitmapObserver is registered for this ImageView and URL, with a Handler created on
			// the UI thread.
			Bitmap thumb=bh.getBitmap(app.image_url);
			if(BitmapUtils.isBitmapValid(thumb))
				holder.image.setImageBitmap(thumb);
			else {
				final Bitmap no_thumb = BitmapHelper.getInstance().decodeResource(getResources(), R.drawable.no_thumb);

				holder.image.setImageBitmap(no_thumb);

				BitmapObserver observer=new BitmapObserver(holder.image,app.image_url,new Handler());
				bh.registerBitmapObserver(getActivity(), observer);
			}

			// A new listener replaces the old one on each bind, so a recycled row always opens the
			// entry at its current position.
			vi.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {     
					Intent marketLaunch = new Intent(Intent.ACTION_VIEW);

					// The stats request runs on its own thread and is not awaited, so a slow or
					// failed request never delays opening the follow URL.
					new Thread(new GetStatsUrl(apps.get(list_position).stats_url)).start();

					// A URL that cannot be parsed, or has no activity to handle it, throws inside
					// startActivity. The error is caught and logged, and the tap does nothing.
					try {
						Uri marketUri = Uri.parse(apps.get(list_position).follow_url);
						marketLaunch.setData(marketUri);
						startActivity(marketLaunch);

					} catch(Exception e) {
						Utils.log_e("market","Error launching market app otherapps");
					}   


				}
			});
			return vi;
		}
	}

	/**
	 * send stats asyncronously everytime the button is pressed
	 */
	private class GetStatsUrl implements Runnable {
		String stats_url;

		public GetStatsUrl(String url){
			stats_url=url;
		}

		@Override
		public void run() {
			// Each tap uses its own client. The response is ignored, and the connection manager is
			// shut down in finally whether or not the request succeeded.
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(stats_url);
			try {
				httpclient.execute(httpget);
			} catch(Exception e){
				Utils.log_e("otherapps", "ERROR in sending stats");
				Utils.log_printStackTrace(e);
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * AppInfo container class
	 *
	 */
	private class AppInfo {
		String name;
		String image_url;
		String follow_url;
		String stats_url;
		String description;
		public AppInfo(String n,String thumb_url,String follow,String stat,String descrip){
			name=n;
			image_url=thumb_url;
			follow_url=follow;
			stats_url=stat;
			description=descrip;

		}
	}
}
