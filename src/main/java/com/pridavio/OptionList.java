package com.pridavio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvotra.components.dialogs.FullVersionDialogAdvanced;
import com.obvotra.components.images.wasp.BitmapHelper;
import com.obvotra.components.images.wasp.BitmapObserver;
import com.obvotra.components.images.wasp.BitmapUtils;
import com.obvotra.components.utils.Constants;
import com.obvotra.components.utils.PreviewOnClickListener;
import com.obvotra.components.utils.Utils;

import java.util.LinkedList;
import java.util.List;

/**
 * Lists options and returns the chosen one to the calling activity through setResult. Subclasses
 * must configure layouts, sizes and the data through setOptionsElements before super.onCreate,
 * because onCreate reads the layout, the title and the adapter.
 */
public abstract class OptionList extends ActionBarActivity {
    /**
     * Same value as ViewGroup.LayoutParams.FILL_PARENT.
     */
    public static final int FILL_PARENT = -1;

    private EfficientAdapter listadapter;
    private int thumbPadding=0;

    private int noThumbResource = R.drawable.no_thumb2;

    private String[] ids=new String[]{};
    private String[] names=new String[]{};
    private int[] image_resources=new int[]{};
    private String title= "";
    /**
     * -1 means no default selection.
     */
    int selected_position=-1;

    //OPTION CONTROLS
    //LAYOUTS
    private int optionItemLayout=R.layout.name_image_object;
    private int optionListLayout=R.layout.option_list;
    /**
     * Rows whose position is greater than this are locked. With 3, positions 0..3 (four rows) are
     * free.
     */
    private int free_samples=3;
    /**
     * Thumb sizes are in pixels. The 130 defaults are used as-is, while setThumbSize converts from
     * dp. A width of -1 makes getView size thumbs from the screen width instead.
     */
    private int thumb_w=130;
    private int thumb_h=130;

    public void setNoThumb(int ThumbId){
        noThumbResource = ThumbId;
    }

    public void setThumbPadding(int thumbPaddingInDP){
        thumbPadding = Utils.dpToPixels(this, thumbPaddingInDP);
    }

    //CHANGE ONES ITEM LAYOUT FOR LIST - CHILD VIEWS MUST BE THE SAME
    void changeItemLayout(int myLayout){
        // The new layout must still contain R.id.text, R.id.image and R.id.lock, because getView
        // looks all three up.
        optionItemLayout = myLayout;
    }

    void changeOptionlistLayout(int myList){
        optionListLayout = myList;
    }

    public void setFreeSamples(int numfree){
        free_samples=numfree;
    }

    public void setThumbSize(int w, int h) {
        thumb_w = Utils.dpToPixels(this, w);
        thumb_h = Utils.dpToPixels(this, h);
    }


    //------------------------------------------------------------------------
    //HANDLE DATA
    //------------------------------------------------------------------------
    //FILL ARRAYS WITH OPTION DATA - IDs AND NAMES ARE AUTOMATICALLY MAPPED
    //WHILE IMAGES WILL BE LOADED LATER
    void  setOptionsElements(String listTitle,String[] id_names, String[] chname, int[] image_res){
        // Must run before onCreate, which attaches listadapter to the list. chname sets the row
        // count, so id_names and image_res must be at least as long as it.
        title= listTitle;
        ids=id_names;
        names=chname;
        image_resources=image_res;
        listadapter= new EfficientAdapter(this,names,image_resources,ids);
    }

    //ADD ONE ITEM TO LIST DYNAMICALLY ON THE UI THREAD AND REFRESH THE LIST
    void addObjectToAdapter(final String chname, final int list_icon, final String id_name){
        // Posted to the UI thread so background loaders can call this. The adapter's list is read
        // by the ListView on that thread.
        runOnUiThread(new Runnable() {
            public void run() {
                listadapter.addListedObject(chname, list_icon, id_name);
                listadapter.notifyDataSetChanged();
            }
        });
    }

    //TO BE CALLED AFTER NEW DATA WAS ADDED MANUALLY
    void notifyDataSetChangedToAdapter(){
        // Call on the UI thread, for the same reason as addObjectToAdapter.
        listadapter.notifyDataSetChanged();
    }

    //SET DEFAULT SELECTED ITEM
    void setSelectedPosition(int selected_position) {
        this.selected_position = selected_position;
    }

    //------------------------------------------------------------------------

    //------------------------------------------------------------------------
    //IMAGES MANAGEMENT
    //------------------------------------------------------------------------
    public class EfficientAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context mContext;

        //LIST FOR NEW OPTION LISTED_OBJECTS

        public List<ListedObject> objects;

        public EfficientAdapter(Context context,String[] chname, int[] list_icon, String[] id_name) {
            mInflater = LayoutInflater.from(context);
            mContext = context;
            objects = new LinkedList<ListedObject>();
            for(int i=0;i<chname.length;i++)
            {
                objects.add(new ListedObject(chname[i], list_icon[i], id_name[i]));
            }
        }

        public void addListedObject(String chname, int list_icon, String id_name)
        {
            objects.add(new ListedObject(chname, list_icon, id_name));
        }
        /**
         * The number of items in the list is determined by the number of listed
         * objects.
         *
         * @see android.widget.ListAdapter#getCount()
         */
        public int getCount() {

            return objects.size();
        }

        /**
         * Returns the listed object at the given position.
         *
         * @see android.widget.ListAdapter#getItem(int)
         */
        public Object getItem(int position) {

            return objects.get(position);
        }

        /**
         * Use the list index as a unique id.
         *
         * @see android.widget.ListAdapter#getItemId(int)
         */
        public long getItemId(int position) {

            // The id is only the position, so a row's id changes whenever items before it are
            // added or removed.
            return position;
        }

        /**
         * Make a view to hold each row.
         *
         * @see android.widget.ListAdapter#getView(int, android.view.View,
         *      android.view.ViewGroup)
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // Binding the last row asks the subclass for the next page. This happens on every bind
            // of that row, so getNextPage may be called several times for the same page.
            if(position >= getCount()-1){
                getNextPage();
            }
            // A ViewHolder keeps references to children views to avoid unnecessary
            // calls
            // to findViewById() on each row.
            ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is no
            // need
            // to re-inflate it. We only inflate a new View when the convertView
            // supplied by ListView has no visual elements (first creation or unallocated
            // data). Remember that convertView is the View the ListView has built
            // and is decided scrap.

            if (convertView == null) {
                convertView = mInflater.inflate(optionItemLayout, null); //this creates a list item from the option item layout

                // Creates a ViewHolder and store references to the three children
                // views
                // we want to bind data to.
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.lock = (ImageView) convertView.findViewById(R.id.lock);

                // Padding is only applied when set, so the layout's own padding is kept otherwise.
                if (thumbPadding!=0)holder.image.setPadding(thumbPadding, thumbPadding, thumbPadding, thumbPadding);
                // Sizing applies only on phones; tablets keep the sizes from the layout.
                if(!Utils.isTablet(OptionList.this)){
                    if(thumb_w!=-1){
                        holder.image.setMinimumWidth(thumb_w);
                        holder.image.setMaxWidth(thumb_w);
                        holder.image.setMinimumHeight(thumb_h);
                        holder.image.setMaxHeight(thumb_h);
                        ViewGroup.LayoutParams p = holder.image.getLayoutParams();
                        p.width = thumb_w;
                        p.height = thumb_h;
                        holder.image.setLayoutParams(p);
                    }else{
                        // Full screen width with one-third height. For example, a 1080 px wide
                        // display gives 1080 x 360 thumbs.
                        int w = Utils.getWidthOverrided(getWindowManager().getDefaultDisplay());
                        holder.image.setMinimumWidth(w);
                        holder.image.setMaxWidth(w);
                        holder.image.setMinimumHeight(w/3);
                        holder.image.setMaxHeight(w/3);
                    }
                }

                // Bind the data efficiently with the holder.

                convertView.setTag(holder);

            } else {
                // Get the ViewHolder back to get fast access to the TextView
                // and the ImageView.
                holder = (ViewHolder) convertView.getTag();
            }
            // If weren't re-ordering this you could rely on what you set last
            // time
            holder.lock.setVisibility(View.INVISIBLE);
            // Recycled rows may have been locked before, so the lock and alpha are reset on every
            // bind. An alpha of 200 out of 255 is about 78% opacity.
            int alpha = 255;
            if(position>free_samples){
                alpha = 200;
                holder.lock.setVisibility(View.VISIBLE);
            }
            // View.setAlpha exists from API 11. The older ImageView.setAlpha takes 0..255 and dims
            // only the image, not the text.
            if ( Constants.SDK >= Build.VERSION_CODES.HONEYCOMB ) {
                // View alpha is a fraction between 0 and 1
                convertView.setAlpha(alpha / 255f);
            } else {
                holder.image.setAlpha(alpha);
            }

            //Also decode bitmap

            ListedObject objectSelected = objects.get(position);

            holder.text.setText(objectSelected.name);
            BitmapHelper bh = BitmapHelper.getInstance();
            Utils.log_d("IMAGE_RES",objectSelected.image_res+"");
            Utils.log_d("CHILDNAME", childName());
            if(childName() == "Audio"){
                // In the audio list, image_res is a key into the subclass's preview map rather
                // than a drawable. Key 1 is the entry with no sound, and its listener is cleared
                // so a recycled view does not keep the previous row's listener.
                if(objectSelected.image_res == 1){
                    holder.image.setImageResource(R.drawable.no_audio);
                    holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    holder.image.setOnClickListener(null);
                }else{
                    // substring(11) drops the 11-character "audio_play " prefix that
                    // OptionListAudio puts before the preview address.
                    holder.image.setImageResource(R.drawable.play_appbutton);
                    holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    holder.image.setOnClickListener(
                            new PreviewOnClickListener( getPreviewAudio(objectSelected.image_res).substring(11),
                                    holder.image));
                }

            }else{
                // Here image_res is a drawable id. If decoding gives no valid bitmap, the
                // placeholder is shown and an observer is registered to fill the view later.
                Bitmap bitmap = bh.decodeResource(getResources(),objectSelected.image_res);
                if (BitmapUtils.isBitmapValid(bitmap)) {
                    holder.image.setImageBitmap(bitmap);
                    holder.image.setTag("");
                } else {
                    holder.image.setImageResource(noThumbResource);
                    BitmapObserver bo = new BitmapObserver(holder.image,getPreviewAudio(objectSelected.image_res), new Handler());
                    bh.registerBitmapObserver(getBaseContext(),bo);		}
            }
            return convertView;
        }

        /**
         * image_res holds either a drawable id or a preview key, depending on the subclass.
         */
        class ListedObject
        {
            String name;
            public  String id;
            int image_res;

            public ListedObject(String ChName, int ListIcon, String ID)
            {
                name = ChName;
                image_res = ListIcon;
                id = ID;
            }
        }

        class ViewHolder {
            TextView text;
            ImageView image;
            ImageView lock;
        }
    }

    //------------------------------------------------------------------------

    //------------------------------------------------------------------------
    //HANDLE MAJOR EVENTS
    //------------------------------------------------------------------------
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(optionListLayout);
        Utils.setTitleSupport(this, title, 0);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //GET LIST CONTROLLER (ADAPTER)
        ListView list_controller=(ListView) findViewById(R.id.ListView);
        list_controller.setAdapter(listadapter);
        // The default of -1 is passed as-is when no selection was set.
        list_controller.setSelection(selected_position);
        list_controller.setDivider(getResources().getDrawable(R.drawable.separator));
        list_controller.setDividerHeight(1);


        //HANDLE CLICKS IN LIST
        list_controller.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick (AdapterView <?> parent, View view, int position, long id)
            {
                // Same lock rule as getView. Locked rows open the full-version dialog instead of
                // returning a result.
                if(position>free_samples){
                    FullVersionDialogAdvanced.showLockedDialog(OptionList.this, Constants.MarketPridaVioFull,
                            getString(R.string.get_full_version2),
                            "* "+ getString(R.string.get_full_version_30000)+ "\n\n" +
                                    "* "+ getString(R.string.get_full_version_noAds)+ "\n\n" +
                                    "* "+ getString(R.string.get_full_version_videoHD));
                }else{
                    EfficientAdapter.ListedObject objectSelected = (EfficientAdapter.ListedObject) listadapter.getItem(position);

                    // The caller reads the keys selected_id, selected_name and selected_position.
                    Intent data = new Intent();

                    //ADDING A VALUE TO THE INTENT SO THE PARENT ACTIVITY (CALLING ONE) CAN IDENTIFY THE SELECTED ELEMENT
                    data.putExtra("selected_id", objectSelected.id);
                    data.putExtra("selected_name", objectSelected.name);
                    data.putExtra("selected_position", position);

                    //SAVING THE DATA THAT WILL BE SEND TO THE CALLING ACTIVITY
                    OptionList.this.setResult(RESULT_OK, data);

                    //CALL ONESELF TO DIE (REMOVING THIS ACTIVITY FROM BACKSTACK)
                    OptionList.this.finish();
                }
            }
        });

    }

    /**
     * Returns the preview string stored for a key taken from ListedObject.image_res.
     */
    abstract protected String getPreviewAudio(int image_res);
    public abstract  void  getNextPage();

    public abstract String childName();

    /**
     * Fades rows in over 250 ms while sliding them down from one row height above over 200 ms.
     * Each row starts half an animation duration after the previous one.
     */
    public void setAnimation(ListView list_controller){
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(250);
        set.addAnimation(animation);

        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(200);
        set.addAnimation(animation);

        LayoutAnimationController controller =
                new LayoutAnimationController(set, 0.5f);
        list_controller.setLayoutAnimation(controller);
    }

    //------------------------------------------------------------------------

}
