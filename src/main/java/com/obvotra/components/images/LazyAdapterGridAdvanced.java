/*
 * Feeds a grid with items fetched page by page on background threads and shows their cached
 * thumbnails. getNextPage picks a page number through getPageToAsk and starts a PageDownloader.
 * The downloader fetches that page, or the stored favorites JSON, and parses its data array into
 * LazyAdapterObject items. It appends them to the shared list only after the previous page has
 * arrived, so pages land in order. The adapter's monitor guards that list and the page counters
 * across getView, clear, getNextPage and the downloaders, and the gotXml and noXml callbacks run
 * on the UI thread when a page lands or comes back empty or missing.
 */
package com.obvotra.components.images;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.obvotra.components.R;
import com.obvotra.components.activities.LazyMenuAbs;
import com.obvotra.components.images.wasp.BitmapHelper;
import com.obvotra.components.images.wasp.BitmapScaledObserver;
import com.obvotra.components.images.wasp.BitmapUtils;
import com.obvotra.components.internet.InternetUtils;
import com.obvotra.components.internet.XmlLoader;
import com.obvotra.components.models.LazyAdapterObject;
import com.obvotra.components.utils.Constants;
import com.obvotra.components.utils.Favorites;
import com.obvotra.components.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LazyAdapterGridAdvanced extends BaseAdapter   {

	/**
	 * Downloader threads append to this list inside synchronized(lock). It stays null when the
	 * adapter is built without an activity, which is why getCount and getItem check it.
	 */
	private List<LazyAdapterObject> mLazyAdapterObjects;
	private static int THREADS_ALIVE = 5;
	/**
	 * While the backlog is over THREADS_ALIVE, getPageToAsk returns null for six calls in a row,
	 * and the seventh call asks again for the oldest missing page.
	 */
	private static int MAX_TIME_WAIT = 5;
	private boolean mUseAppIcon = false;
	private LazyMenuAbs mLma = null;
	/**
	 * Static, so each construction replaces the inflater that every instance uses.
	 */
	private static LayoutInflater mInflater=null;
	private int mThumbdp;
	private Activity activity;
	/**
	 * Highest page number handed to a downloader so far.
	 */
	private int mCurrPage = 0;
	/**
	 * Highest page appended to the list; pages are appended strictly in order, so every page up to
	 * it is in.
	 */
	private int mReceivePage = 0;
	/**
	 * Set once no more pages will be asked for: for favorites, or when the received pages reach
	 * mLastPage.
	 */
	private boolean mEnd = false;
	private String TAG = "LazyAdapterGridAdvanced";
	private Runnable mGotXml;
	private Runnable mNoXml;
	/**
	 * A page URL is mUrl_back, the page number and mUrl_forward joined, e.g. "p" + 3 + ".json"
	 * gives "p3.json"; a back part equal to "Favorites" reads the stored favorites instead.
	 */
	private String mUrl_back;
	private String mUrl_forward;

	private int mThumbSize;

	private Bitmap mNo_thumb;

	private XmlLoader mXmlLoader;

	private Long mTTL;
	
	public LazyAdapterGridAdvanced(Activity act, LazyMenuAbs lma,
			int tSize, Long ttl, String url_back, String url_forward, 
			Runnable gotXml, Runnable noXml, boolean useAppIcon) {
		// Without an activity nothing is set up, not even the item list.
		if (act != null) {
			mInflater = (LayoutInflater)act
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			activity = act;
			mThumbSize = tSize;
			mUseAppIcon = useAppIcon;
			mLma = lma;
			mTTL = ttl;
			mGotXml = gotXml;
			mNoXml = noXml;
			mUrl_back = url_back;
			mUrl_forward = url_forward;
			mNo_thumb = BitmapHelper.getInstance().decodeResource(activity.getResources(), R.drawable.no_thumb);
			// Thumbnail edge in pixels, converted from mThumbSize in dp; it is used both for the
			// layout and for the scaled bitmap request.
			mThumbdp = Utils.dpToPixels(activity,mThumbSize);

			mXmlLoader = new XmlLoader(activity.getBaseContext());

			createLazyAdapterObjects();
		}
		
	}

	public LazyAdapterGridAdvanced(Activity act, LazyMenuAbs lma,
			int tSize, Long ttl, String url_back, String url_forward, 
			Runnable gotXml, Runnable noXml) {
	  this(act, lma, tSize, ttl, url_back, url_forward, gotXml, noXml, false);
	}
	
	@Override
	public int getCount() {
		return mLazyAdapterObjects!=null ? mLazyAdapterObjects.size() : 0;
	}

	@Override
	public LazyAdapterObject getItem(int position) {
		return mLazyAdapterObjects!=null ? mLazyAdapterObjects.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Out-of-range positions and a missing list give id 0 instead of throwing.
		if(mLazyAdapterObjects!=null && position>=0 && position<mLazyAdapterObjects.size()){
			return mLazyAdapterObjects.get(position).effid;
		}
		return 0;
	}
	
	/**
	 * Scratch field reused by every getView call; getView is synchronized, so calls never overlap
	 * on it.
	 */
	ViewHolder holder;
	
	@SuppressLint("NewApi")
	@Override
	public synchronized View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;

		if (convertView == null) {
			// Sizes 60 and 80 use the square layout and show no name; any other size uses the
			// captioned layout, whose image is 5 px smaller than the frame width.
			if(mThumbSize==60||mThumbSize==80){
				vi = mInflater.inflate(R.layout.fbgrid, parent, false);

				vi.findViewById(R.id.image_frame).setLayoutParams(new AbsListView.LayoutParams(mThumbdp, mThumbdp));

			}else{
				vi = mInflater.inflate(R.layout.fbgrid_md, parent, false);

				vi.findViewById(R.id.image_frame).setLayoutParams(new AbsListView.LayoutParams(mThumbdp, ViewGroup.LayoutParams.WRAP_CONTENT));
				vi.findViewById(R.id.image).setLayoutParams(new LinearLayout.LayoutParams(mThumbdp-5,mThumbdp-5));
			}

			holder=new ViewHolder();
			holder.name=(TextView)vi.findViewById(R.id.effName); 
			holder.thumb=(ImageView)vi.findViewById(R.id.image);
			holder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);

			holder.more=(LinearLayout)vi.findViewById(R.id.button_card);
			holder.icon=(ImageView)vi.findViewById(R.id.icon_market);
			holder.corner_new=(ImageView)vi.findViewById(R.id.corner_new);

			// Storing the holder on the row lets recycled views skip the findViewById lookups.
			vi.setTag(holder);
		} else {
			holder=(ViewHolder)vi.getTag();
		}

		LazyAdapterObject lao = mLazyAdapterObjects.get(position);

		if (holder.more!=null) {
			// The more button is hidden when the item has an app icon resource or
			// generateCardDialog gives no listener.
			View.OnClickListener ocl = (View.OnClickListener) mLma.generateCardDialog(lao);
			if(lao.appicon_res!=0 || ocl==null){
				holder.more.setVisibility(View.GONE);
			}
			else{
				holder.more.setVisibility(View.VISIBLE);
				holder.more.setOnClickListener(ocl);
			}
		}

		BitmapHelper bh = BitmapHelper.getInstance();
		// Cache lookup only; a miss returns an invalid bitmap, which is handled below.
		Bitmap bitmap = bh.getScaledBitmap(this.activity, lao.thumbnail_url,mThumbdp,mThumbdp);

		vi.setVisibility(View.VISIBLE);

		if(BitmapUtils.isBitmapValid(bitmap)){
			holder.thumb.setImageBitmap(bitmap);
			holder.thumb.setTag("");

		} else {

			// The placeholder is shown first. The observer's Handler binds to the calling thread,
			// so the loaded bitmap is set on that thread later.
			holder.thumb.setImageBitmap(mNo_thumb);
			BitmapScaledObserver observer = new BitmapScaledObserver(this.activity, holder.thumb, lao.thumbnail_url,new Handler(),mThumbdp,mThumbdp);
			bh.registerBitmapObserver(this.activity, observer);
		}

		// The icon is only touched when app icons are enabled; otherwise it keeps whatever
		// visibility the layout or a recycled row left.
		if(mUseAppIcon){
			if(lao.appicon_res!=0){
				holder.icon.setImageResource(lao.appicon_res);
				holder.icon.setVisibility(View.VISIBLE);
			}else{
				holder.icon.setVisibility(View.GONE);
			}
		}

		if(lao.corner_news){
			holder.corner_new.setVisibility(View.VISIBLE);
		}else{
			holder.corner_new.setVisibility(View.GONE);  
		}

		// The square layouts never show the name, so it is only set for other sizes.
		if(mThumbSize!=60&&mThumbSize!=80) {

			if(lao.name!=null&&!lao.name.equals("")){
				holder.name.setText(lao.name); 
				holder.name.setVisibility(View.VISIBLE);
			}else{
				holder.name.setVisibility(View.GONE);
			}
		}

		return vi;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	

	/**
	 * Resets the paging state so that the next getNextPage asks for page 1 again: mCurrPage 0
	 * becomes 1.
	 */
	public synchronized void clear(){
		this.mLazyAdapterObjects.clear();
		mCurrPage = 0;
		mReceivePage = 0;
		mLastPage = 0;
		setEnd(false);
	}
	
	public boolean isEnd(){
		return mEnd;
	}
	
	public void setEnd(boolean end){
		mEnd = end;
	}
	
	/**
	 * clear() here also resets the page counters and the end flag.
	 */
	public void createLazyAdapterObjects() {
		this.mLazyAdapterObjects = new ArrayList<LazyAdapterObject>();
		clear();
	}
	
	private static class ViewHolder{ 
		public TextView name;
		public ImageView thumb;
		public LinearLayout more;
		public ImageView icon;
		public ImageView corner_new; 
	}  

	int mCountAsk = 0;
	int mLastPage = 0;
	

	/**
	 * Returns the next page to download, or null to ask for none. Example: mCurrPage 8 and
	 * mReceivePage 2 give a backlog of 6, which is over 5. Six calls return null, and the seventh
	 * asks again for page 3. Whichever of the two page-3 downloaders arrives second is then
	 * dropped by the page<=mReceivePage check in run.
	 */
	private PageDownloader getPageToAsk(){
		
		PageDownloader pd = null;
		if((mCurrPage-mReceivePage)>THREADS_ALIVE){ //rate control
			if(mCountAsk>MAX_TIME_WAIT){
				pd = new PageDownloader(mReceivePage+1);
				mCountAsk = 0;
			}else{
				mCountAsk++;
				return null;
			}

		}else{
			mCountAsk = 0;
		}
		
		
		if(pd==null){
			// Once an empty page has set mLastPage, no new pages are asked for; the end flag is
			// set when the received pages reach it.
			if(mLastPage!=0){
				if(mReceivePage==mLastPage)
					setEnd(true);
			}
			else {
				mCurrPage = mCurrPage+1;
			  pd = new PageDownloader(mCurrPage);
			}
		}
		
		return pd;
	}
	
	
	/**
	 * When offline this shows the no-internet dialog but still goes on to start a download
	 * attempt.
	 */
	public synchronized void getNextPage() {
		if(activity!=null)
			if(!InternetUtils.isInternetOn(activity)){
				activity.runOnUiThread(this.noInternet);
			}

		final Thread t; 
		PageDownloader pd = getPageToAsk();
		if(pd!=null){ 
			t = new Thread(null, pd, "PageDownloader");  
			// Just below Java's normal thread priority of 5.
			t.setPriority(4);
			t.start();
		}
	}

	protected Runnable noInternet = new Runnable(){
		@Override
		public void run() {
			if(activity!=null)
			InternetUtils.showNoInternetDialog(activity);
		}
	};

	/**
	 * Updates the stored news count and always returns false; callers store that back into
	 * news_flag, which ends the counting. A rise over old_count stores the new count at once.
	 * Otherwise the count and new_effid are stored only when the last update is older than
	 * count_ttl, e.g. one hour with 3600000 ms.
	 */
	private boolean setsDefaultNewsCount(
			int news_count, int old_count, int new_effid, Long count_ttl,
			Long count_lastModified, SharedPreferences.Editor editor) {
		 boolean news_flag;
		 news_flag = false;

		editor.putBoolean("news_flag", news_flag);

	      if((news_count-old_count)>0){//numero de novos efeitos
	    	 editor.putLong("count_lastModified", System.currentTimeMillis());
	    	  editor.putInt("news_count", news_count);
	      }else{
				if(count_lastModified+ count_ttl < System.currentTimeMillis()) {
	    	    editor.putInt("news_effid", new_effid);
				editor.putLong("count_lastModified", System.currentTimeMillis());
				editor.putInt("news_count", news_count);
				}
			}

		editor.commit();

		return news_flag;
	}
	
	
	/**
	 * Drops the reference to the activity.
	 */
	public void removeActivity() {
		// A downloader that starts after this returns at once, and one already running skips its
		// UI posts.
		this.activity = null;
	}
	
	
	public void setActivity(Activity act) {
		this.activity = act;
	}
	
		
	/**
	 * Fetches, parses and appends one page. Several can run at once, each on its own thread.
	 */
	private class PageDownloader implements Runnable{
		int page;
		
		/**
		 * This is the adapter's own monitor, the one its synchronized methods use, so appending
		 * cannot interleave with getView or clear.
		 */
		private Object lock = LazyAdapterGridAdvanced.this; 

		public PageDownloader(int page){
			this.page = page;
			  
		}


		public synchronized void run() {
			
			String response = null;
			
			List<LazyAdapterObject> listLazyAdapterObject = new ArrayList<LazyAdapterObject>();
			
			if (activity == null)
				return;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
			SharedPreferences.Editor editor = prefs.edit();
			
			int new_count = 0;
			int old_count = prefs.getInt("news_count", 0);
			int last_effid = prefs.getInt("news_effid",-1);
			boolean news_flag = prefs.getBoolean("news_flag", false);
			Long count_lastModified = prefs.getLong("count_lastModified", 0);
			
			Long current = System.currentTimeMillis();
			Utils.log_d(TAG,"last modified count: "+count_lastModified+", current:"+current);
			Date resultdate = new Date(count_lastModified);
			Date resultdate2 = new Date(current);
			Utils.log_d(TAG,"last modified count date: "+resultdate+", current date:"+resultdate2);
			Long count_ttl = 3600000L;
			
			Utils.log_d("GET XML","news_flag: "+news_flag
					+", news_count: "+new_count
					+", news_effid: "+last_effid
					+", count_lastModified: "+count_lastModified
					+", old_count: "+old_count);

			if(activity!=null){
				// Favorites come as a single response, so the end flag is set at once.
				if(mUrl_back.equals("Favorites")){
					Utils.log_d(TAG,"favorites");
					response = Favorites.getFavoritesJSON(activity);
					setEnd(true);
				}
				else{
					String url = mUrl_back + page + mUrl_forward;
					Utils.log_d(TAG,"url "+url);
					response = mXmlLoader.getXml(url,mTTL);
				}
			}
			
			// An empty response stops the spinner as an empty page does, then goes on to parsing,
			// which throws and lands in the catch below.
			if((response==null || response.equals(""))&&activity!=null){
				activity.runOnUiThread(noInternet);
				activity.runOnUiThread(mNoXml);
			}
			
			try {

				Utils.log_d(TAG,"response "+response);
				JSONObject json = Util.parseJson(response);
				JSONArray thealbums = json.getJSONArray("data");
				if(thealbums.length()!=0){		

					int effid_n;
					for (int i=0;i<thealbums.length(); i++) {
						//Retrieve the values and build the LazyAdapterObject
						try{

							// A missing effid throws JSONException, which the catch below handles,
							// so only that item is skipped.
							effid_n=Integer.parseInt(thealbums.getJSONObject(i).getString("effid"));

							String ulocation=""; 
							try {
								// ulocation is optional; an item without it counts as not "u1".
								ulocation=thealbums.getJSONObject(i).getString("ulocation");
							}catch(org.json.JSONException jex){} 


							// Items with ulocation "u1" are left out of the grid.
							if(!ulocation.equals("u1")){



								//counter to news
								if(mLma.isNewsFragment()){
									// In the news view a non-full user sees only items whose tag
									// starts with "free"; the others are skipped before counting.
									if(!mLma.isFull()&&!thealbums.getJSONObject(i).optString("tag").startsWith("free")){
										continue;  
									}
									// While news_flag is set, items before the stored baseline
									// effid count as new, and reaching the baseline stores the
									// count. Example: with baseline 42 and effids 50, 47, 42, the
									// count is 2 at 42. With no baseline yet, the first listed
									// item becomes the baseline.
									if(news_flag){
										if(last_effid==-1){
											last_effid = effid_n;
											news_flag = false;
											if(Constants.DEBUG_SERVER)new_count = 10; //FOR DEBUG

											editor.putInt("news_count", new_count);
											editor.putInt("news_effid", last_effid);
											editor.putLong("count_lastModified", System.currentTimeMillis());
											editor.putBoolean("news_flag", news_flag);
											editor.commit();
										} 
										else if(last_effid == effid_n){
											// The first item's effid becomes the next baseline if
											// the count gets refreshed.
											int first_effid = Integer.parseInt(thealbums.getJSONObject(0).getString("effid"));
											news_flag = setsDefaultNewsCount(new_count, old_count, first_effid, count_ttl, count_lastModified,editor);
										}
										else new_count++; 
									}
								} 

								LazyAdapterObject lao = mLma.parseJSONItem(thealbums.getJSONObject(i), false);
								if(lao!=null)listLazyAdapterObject.add(lao);
								else Utils.log_e(TAG, "LazyAdapterObject was Null: Failed to construct LazyAdapterObject");

							} //end of if file is in (internal) u1
						}catch(JSONException e){ 
							Utils.log_e("json","JSON ERROR");
							Utils.log_printStackTrace(e);
						}
					}//end of for

					// On page 1 the first news_count items (at most those listed), read from the
					// committed preferences, are marked new; if the baseline was never met the
					// count is reset to 0.
					if(mLma.isNewsFragment()&&page==1){
						//set news items to new
						if(news_flag){
							new_count=0;
							news_flag = setsDefaultNewsCount(new_count, old_count, -1, 0L, count_lastModified,editor);
						}
						for(int i=0; i<prefs.getInt("news_count", 0) && i<listLazyAdapterObject.size(); i++){
							LazyAdapterObject ob = listLazyAdapterObject.get(i);
							ob.setNew(true);
							listLazyAdapterObject.remove(i);
							listLazyAdapterObject.add(i,ob);
						}
					}

					Utils.log_d("GET XML","news_flag: "+news_flag
							+", news_count: "+new_count
							+", news_effid: "+last_effid
							+", count_lastModified: "+count_lastModified);
					
					//WAIT FOR LOCK
					while(true){

						// Polls once a second until this page is next in order. The sleep is
						// outside the synchronized block, so getView and the other downloaders can
						// take the monitor meanwhile.
						Utils.log_d("GET XML","waiting lock");
						synchronized(lock) {
							Utils.log_d("GET XML","last page "+mReceivePage+" received page "+page);
							// Example: with pages 1 and 2 received, page 4 waits until page 3 is
							// appended and mReceivePage becomes 3.
							if(mReceivePage==page-1){
								for(int i=0; i<listLazyAdapterObject.size();i++)
									mLazyAdapterObjects.add(listLazyAdapterObject.get(i));
								mReceivePage = page;

								if(activity!=null)
									activity.runOnUiThread(mGotXml);
								break;
							}else if(page<=mReceivePage){
								break;
							} 
							if(isEnd()) break;
						}

						try {
							Utils.log_d("GET XML","sleep 1000");
							Thread.sleep(1000);
						} catch (InterruptedException e) { 
							Utils.log_printStackTrace(e);
						}
					}


				}
				else{
					// An empty page marks the page before it as the last one; e.g. an empty page 5
					// makes 4 the last. Once set, mLastPage can only be lowered.
					if(mLastPage==0||page<=mLastPage)
						mLastPage = page-1;
					if(activity!=null)
						activity.runOnUiThread(mNoXml);
				}
			}

			catch (FacebookError e) {
				Utils.log_printStackTrace(e);
				Utils.log_e("FragmentMainLazy","facebook error in parsing json");
			}catch (Exception e) {
				Utils.log_printStackTrace(e);
				Utils.log_e("FragmentMainLazy","exception in parsing json response: "+response);
			} 

		}
	}

}
