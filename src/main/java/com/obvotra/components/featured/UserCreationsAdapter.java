/*
 * Builds the grid cells for a list of user creations and fills that list page by page from a JSON
 * feed, on background threads. Drawing the last cell in getView starts a fetch, and the fetch
 * parses one page while holding a lock. Each parsed creation is posted to the UI thread, where it
 * is appended and both this adapter and the pager adapter are told of the change. getInstance
 * keeps one shared instance in a static field, and cleanAdapter resets the list and the paging
 * state. Cells that have a card button open a dialog with author, comments and, when present,
 * use-effect actions.
 */
package com.obvotra.components.featured;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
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
import com.obvotra.components.activities.MainAbs;
import com.obvotra.components.dialogs.CardDialog;
import com.obvotra.components.dialogs.ItemCardDialog;
import com.obvotra.components.images.wasp.BitmapHelper;
import com.obvotra.components.images.wasp.BitmapObserver;
import com.obvotra.components.images.wasp.BitmapUtils;
import com.obvotra.components.internet.XmlLoader;
import com.obvotra.components.utils.Search;
import com.obvotra.components.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Adapter for the view of Featured Creations and loads the data so far
 *
 */
public class UserCreationsAdapter extends BaseAdapter {

	//Adapter with the creations
	public List<Creation> objects;
	private LayoutInflater inflater;
	
	/**
	 * dimensions of the grid view items
	 */
	private int thumbSize, thumbdp;
	/**
	 * Runnable to be executed after each creation is added
	 * to the adapter. Set by getNextPage.
	 */
	private Runnable onCreationAdded = null;

	//JSON loading data
	private int currentPage = 1;
	/**
	 * Cleared when a page comes back null or empty; only cleanAdapter sets it back to true, so
	 * until then every further fetch does nothing.
	 */
	private boolean morePages = true;
	//Use of singleton, since there are many context (creations, preview creations, etc)
	//that will need the use of the same adapter and data
	private static UserCreationsAdapter us_adapter;

	/**
	 * With force, or when no instance exists yet, a new adapter is built for the given context;
	 * the old list and page counter are dropped along with it.
	 */
	public static UserCreationsAdapter getInstance(Context context, boolean force){
		if(us_adapter==null || force)
			us_adapter = new UserCreationsAdapter(context);
		return us_adapter;
	}
	
	// The activity where we want to show the grid with images
	private Context context;

	public UserCreationsAdapter(Context c) {

		context = c;
		inflater = LayoutInflater.from(context);	

		objects = new LinkedList<Creation>();
		
		// The thumbnail size comes from shared preferences under the key
		// "thumbSize_UserCreations", and thumbdp is that size converted to pixels.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		thumbSize = Utils.updateThumbsize(c, prefs,"thumbSize_UserCreations");
		thumbdp = Utils.dpToPixels(context, thumbSize);
	}

	public void addListedObject(Creation s) {
		objects.add(s);		
	}
			
	/**
	 * Swaps in a new empty list rather than clearing the old one, and does not notify. Creations
	 * from a fetch still running are appended to the new list, because addListedObject reads the
	 * field when it runs.
	 */
	public void cleanAdapter(){
		currentPage = 1;
		morePages = true;
		objects = new LinkedList<Creation>();
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public Creation getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is just the position, so ids move when the list changes.
		return position;
	}

	class ViewHolder { TextView text; ImageView image; LinearLayout more;}

	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		//load the next page when the last item is reached
		if( position >= getCount() - 1){
			// Each draw of the last cell starts a new thread. The threads queue on the lock and
			// each fetches the next page, so drawing the last cell several times can load several
			// pages.
			getNextPage();
		}
		Utils.log_d("ucAdapter", "thumbsize "+thumbSize);
		if (convertView == null) {
			Utils.log_d("ucAdapter", "enters with thumbsize "+thumbSize);
			//large grid layout
			if(thumbSize > 80){
				// Above 80 the medium layout is used: the frame is thumbdp wide with wrapped
				// height, and the image is a square 5 px smaller; for example, thumbdp 200 gives a
				// 200 px frame and a 195 by 195 image.
				convertView = inflater.inflate(R.layout.creationgrid_md, parent, false);
				convertView.findViewById(R.id.usercreations_frame).setLayoutParams(
						new AbsListView.LayoutParams(thumbdp, ViewGroup.LayoutParams.WRAP_CONTENT));
				convertView.findViewById(R.id.usercreations_image).setLayoutParams(
						new LinearLayout.LayoutParams(thumbdp-5, thumbdp-5));
			//normal grid layout
			} else {
				// Otherwise the cell is a square thumbdp by thumbdp, and no title is set below.
				convertView = inflater.inflate(R.layout.creationgrid, parent, false);
				convertView.findViewById(R.id.usercreations_frame).setLayoutParams(
						new AbsListView.LayoutParams(thumbdp, thumbdp));
			}
			// The holder stores the looked-up views in the cell's tag, so recycled cells skip the
			// findViewById calls.
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.usercreations_effName);
			holder.image = (ImageView) convertView.findViewById(R.id.usercreations_image);
			holder.more = (LinearLayout) convertView.findViewById(R.id.usercreations_button_card);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Creation selected = objects.get(position);
		
		// The card button is optional in the layouts; when it is missing, no dialog is attached.
		if(holder.more!=null){
			//the content for the dialog view
			List<ItemCardDialog> list_item_card = new ArrayList<>();
			list_item_card.add(new ItemByAuthor(context.getString(R.string.by)+" "+selected.author,selected));
			list_item_card.add(new ItemComments(context.getString(R.string.comments)+" "+selected.comments,selected));
			// The literal text "null" is treated the same as a missing effect id.
			if(selected.effid!=null && !selected.effid.equals("") && !selected.effid.equals("null")){
				list_item_card.add(new ItemUseEffect(context.getString(R.string.use_effect),selected));				
			}

			// CardDialog is the click listener itself; the cast requires this adapter to have been
			// built with an Activity.
			View.OnClickListener ocl = new CardDialog((Activity) context ,list_item_card );
			holder.more.setOnClickListener(ocl);
		}
		
		BitmapHelper bh = BitmapHelper.getInstance();
		if( thumbSize > 80 ){
			try{
				// The title is shown only in the medium layout; any failure to set it is ignored.
				holder.text.setText(selected.title);
			}catch(Exception e){}
		}
		Bitmap bitmap = null;
		// A preview of "None" shows the bundled no_thumb drawable instead of loading a bitmap.
		if( selected.preview.equals("None") )
			bitmap = bh.decodeResource(context.getResources(), R.drawable.no_thumb);
		else bitmap = bh.getBitmap(selected.preview);

		if(BitmapUtils.isBitmapValid(bitmap)){
			holder.image.setImageBitmap(bitmap);	
			holder.image.setTag("");
		}else{
			// The placeholder stays until the observer delivers the bitmap through a Handler made
			// on this thread.
			holder.image.setImageResource(R.drawable.no_thumb);
			BitmapObserver observer = new BitmapObserver(
					holder.image, selected.preview,
					new Handler() );
			bh.registerBitmapObserver(context, observer);
		}

		return convertView;
	}

	/**
	 * Called from the fetch thread; the list change and the notifications are run on the UI
	 * thread.
	 */
	void addObjectToAdapter(final Creation s){
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {	
				addListedObject(s);
				notifyDataSetChanged();
				if(ScreenSlidePagerAdapter.get()!=null)
					ScreenSlidePagerAdapter.get().notifyDataSetChanged();
				// onCreationAdded fires once per added creation, not once per page.
				if( onCreationAdded != null )
					onCreationAdded.run();
			}
		});

	}

	/**
	 * Serializes page fetches, so each thread reads and advances currentPage once and the pages
	 * come in order.
	 */
	protected Object lock = new Object();

	/**
	 * Reads the json and fills the images for the Featureds
	 */
	Runnable GetNextJSONPage = new Runnable(){

		@Override
		public void run() {

			synchronized(lock){				
				if(morePages){
					Creation[] cl = getCreationList();
					// A null result (exception) and an empty page both stop paging. Only
					// cleanAdapter sets morePages back to true. The null slots of skipped
					// entries are not added.
					if(cl!= null && cl.length >0)
						for(Creation c : cl) { if(c != null) addObjectToAdapter(c); }
					else morePages = false;
				}
			}
		}
	};

	private Creation[] getCreationList() {
		
		Long ttl = Long.valueOf(0);
		Creation[] result;
		
		XmlLoader loader = new XmlLoader(context);
		Utils.log_i("getUsersCreations", "getting data xml page "+currentPage);
		String jsonFeatureds = loader.getXml("http://assets.photoapps.example/creations.json?page="+currentPage, ttl);
		// The counter moves on before the response is parsed, so a failed page is skipped, not
		// retried. The log at the empty-page branch therefore shows the next number: a failing
		// page 3 is logged as page 4.
		currentPage++;
		try {
			//Search featured's information in the response
			JSONArray arrayLinked = Util.parseJsonArray(jsonFeatureds);
			// A null or empty array returns an empty result, which ends paging in GetNextJSONPage.
			if (arrayLinked!=null && arrayLinked.length()!=0){
				result = new Creation[arrayLinked.length()];
				// The result has one slot per JSON entry. An entry missing any field throws
				// JSONException and leaves its slot null, and the loop goes on with the next
				// entry.
				for (int j=0;j<arrayLinked.length();j++){  
					try {
						//gets the data from the json
						String id = arrayLinked.getJSONObject(j).getString("id");
						String title = arrayLinked.getJSONObject(j).getString("title");
						String author = arrayLinked.getJSONObject(j).getString("author");
						String other = arrayLinked.getJSONObject(j).getString("other");
						String app = arrayLinked.getJSONObject(j).getString("app");
						String link = arrayLinked.getJSONObject(j).getString("link");
						String ext = arrayLinked.getJSONObject(j).getString("ext");
						String url = arrayLinked.getJSONObject(j).getString("url");
						String comments = arrayLinked.getJSONObject(j).getString("comments");
						String user_id = arrayLinked.getJSONObject(j).getString("user_id");
						String effid = arrayLinked.getJSONObject(j).getString("effid");
						
						// Only an id equal to "none" is left out; its slot stays null.
						if(id==null || !id.equals("none")) 
							result[j] = new Creation(id, title, author, other, app, effid, link, ext, url, comments, user_id, thumbSize);
					} catch (JSONException e) {
						Utils.log_printStackTrace(e);
					}
				}
			}
			else {
				Utils.log_e("getUsersCreations", "Error getting data xml page "+currentPage);
				return new Creation[0];
			}
		} catch (FacebookError e) {
			Utils.log_printStackTrace(e);
			// Any other failure, such as a parse error, returns null, which also sets morePages to
			// false.
			return null;
		} catch (Exception e){
			Utils.log_printStackTrace(e);
			return null;
		}

		return result;
	}

	/**
	 * Loads the next page of creations in a background thread
	 */
	public synchronized void getNextPage(){
		// Clears the callback. A callback set by an earlier call then stops firing even for
		// creations that the earlier fetch delivers later.
		onCreationAdded = null;
		Thread thread = new Thread(GetNextJSONPage);
		thread.start();
	}

	public synchronized void getNextPage(Runnable r){
		// The runnable runs on the UI thread after each creation is added, not once per page.
		onCreationAdded = r;
		Thread thread = new Thread(GetNextJSONPage);
		thread.start();
	}
	
	public void setThumbsize(int ts){
		// Only cells inflated afterward get the new size; recycled cells keep their current layout
		// params.
		thumbSize = ts;
		thumbdp = Utils.dpToPixels(context, thumbSize);
	}
	
    /**
     * Card action that opens the author's creations page in a browser, using the creation's
     * user_id.
     */
    class ItemByAuthor extends ItemCardDialog {
    	
    	private Creation creation;
    	/**
    	 * Constructor
    	 * @param name title of the item
    	 */
        public ItemByAuthor(String name, Creation creation) {

            super(name);
            this.creation = creation;
        }

		@Override
		public void performAction() {
			try {
				Intent linkIntent = new Intent(Intent.ACTION_VIEW);
				linkIntent.setData(Uri.parse("http://photoapps.example/user-creations.php?user_id="+creation.user_id));
				context.startActivity(linkIntent);
			} catch (Exception e) {
				Utils.log_e("link","Cannot open link");
			}
		}
    }
    
    /**
     * Card action that opens the creation's own page in a browser, using its id.
     */
    class ItemComments extends ItemCardDialog {
    	
    	private Creation creation;
    	/**
    	 * Constructor
    	 * @param name title of the item
    	 */
        public ItemComments(String name, Creation creation) {

            super(name);
            this.creation = creation;
        }

		@Override
		public void performAction() {
			try {
				Intent featured_intent = new Intent(Intent.ACTION_VIEW);
				featured_intent.setData(Uri.parse("http://assets.photoapps.example/creations/"+creation.id) );
				context.startActivity(featured_intent);
			} catch (Exception e) {
				Utils.log_e("link","Cannot open link");
			}
		}
    }
    
    class ItemUseEffect extends ItemCardDialog {
    	
    	private Creation creation;
    	/**
    	 * Constructor
    	 * @param name title of the item
    	 */
        public ItemUseEffect(String name, Creation creation) {

            super(name);
            this.creation = creation;
        }

		/**
		 * When the running package is none of com.<app>, com.<app>full or com.obvotra.<app>, the
		 * effect is handed to the creating app through Search. Otherwise it is loaded here, which
		 * requires context to be a MainAbs. For example, app "paintle" under package "com.paintle"
		 * loads the effect in place.
		 */
		@Override
		public void performAction() {
			//open the effect in the app that made the creation, or here if it is this app
			if(  !((Activity) context).getPackageName().equals("com." + creation.app ) &&
					!((Activity) context).getPackageName().equals("com." + creation.app  + "full" )
					&& !((Activity) context).getPackageName().equals("com.obvotra." + creation.app)){
				Integer icon_app = Search.getFileIconApp(creation.app);
				Search.startFromIconApp(icon_app, ((Activity) context), "", creation.effid, null);
			}else{
				((MainAbs) context).performParserHomeFragment(creation.effid);
			}
		}
    }
	
}
