/*
 * Feeds an ExpandableListView from a list of DrawerItem groups, each of which may hold
 * ExpandListChild rows. A group row is drawn in one of three modes: a user spinner, a section
 * header with a colored divider, or a plain item with an optional icon, expand arrow and news
 * badge. Group and child ids are positions, merged into one id space by getCombinedGroupId and
 * getCombinedChildId. Row highlighting reads the checked state from the parent, so parent must be
 * an ExpandableListView, and group rows need context to be an Activity for inflation.
 */
package com.obvotra.components.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obvotra.components.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Group, and children list adapter
 */
public class ExpandListAdapter extends ArrayAdapter<DrawerItem> implements ExpandableListAdapter {
	/**
	 * Sentinel image resource id meaning no icon: getGroupView then hides the icon and indents the
	 * name by 12dp instead.
	 */
	private static final int DEFAULT_ICON = -10000;
	Context context;
	int layoutResID;
	/**
	 * Same list handed to ArrayAdapter; the ExpandableListAdapter methods index it directly by
	 * group position.
	 */
	List<DrawerItem> drawerItemList;
	/**
	 * Group position whose row can show the news count badge, which happens only if that group has
	 * no child list.
	 */
	int newsPosition;

	public ExpandListAdapter(Context context, int layoutResourceID, List<DrawerItem> listItems, int newsPosition) {
		super(context, layoutResourceID, listItems);

		this.context = context;
		drawerItemList = listItems;
		layoutResID = layoutResourceID;

		this.newsPosition = newsPosition;
	}

	@Override
	public int getGroupCount() {
		return drawerItemList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose child list is null reports zero children.
		ArrayList<ExpandListChild> chList = drawerItemList.get(groupPosition).getItems();
		return chList == null?0:chList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return drawerItemList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		ArrayList<ExpandListChild> chList = drawerItemList.get(groupPosition).getItems();
		// Returns null for a group whose child list is null.
		return chList == null?null:drawerItemList.get(groupPosition).getItems().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, not tied to the item contents, so they follow the item only
		// while the list order is unchanged.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Caches a group row's subviews in the view tag so a recycled row skips the findViewById
	 * lookups; one holder serves all three row modes.
	 */
	private static class DrawerItemHolder
    {
		TextView ItemName;
        ImageView icon;
        ImageView expand_icon;
        TextView news_icon;
        View title_divider;
        TextView title;
        Spinner spinner;
        LinearLayout itemLayout;
        LinearLayout headerLayout;
        LinearLayout spinnerLayout;
    }

	@SuppressLint("NewApi")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		Utils.log_d("GroupPosition", ""+groupPosition);

		DrawerItemHolder drawerHolder;
		View view = convertView;

        // A new row is inflated and gets a fresh holder; a recycled convertView reuses the holder
        // stored in its tag.
        if (view == null)
        {
            // Casting context here requires the adapter to have been built with an Activity.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            drawerHolder = new DrawerItemHolder();

            view = inflater.inflate(layoutResID, parent, false);
            drawerHolder.ItemName = (TextView) view.findViewById(R.id.drawer_itemName);
            drawerHolder.icon = (ImageView) view.findViewById(R.id.drawer_icon);
            drawerHolder.spinner = (Spinner) view.findViewById(R.id.drawerSpinner);

            drawerHolder.title = (TextView) view.findViewById(R.id.drawerTitle);
            drawerHolder.title_divider = view.findViewById(R.id.drawerTitle_divider);
            drawerHolder.expand_icon = (ImageView) view.findViewById(R.id.drawer_icon_expand);
            drawerHolder.news_icon = (TextView) view.findViewById(R.id.drawer_icon_news);

            drawerHolder.headerLayout = (LinearLayout) view.findViewById(R.id.headerLayout);
            drawerHolder.itemLayout = (LinearLayout) view.findViewById(R.id.itemLayout);
            drawerHolder.spinnerLayout = (LinearLayout) view.findViewById(R.id.spinnerLayout);

            view.setTag(drawerHolder);

        }
        else
        {
            drawerHolder = (DrawerItemHolder) view.getTag();

        }

        // Looked up on every bind because the holder does not cache it.
        View divider = view.findViewById(R.id.group_divider);

        // Show the divider only between consecutive non-header items
        if(groupPosition==(getGroupCount()-1) || drawerItemList.get(groupPosition+1).getTitle()!=null){
        	divider.setVisibility(View.GONE);
        } else {
        	divider.setVisibility(View.VISIBLE);
        }

        DrawerItem dItem = this.drawerItemList.get(groupPosition);

        // Exactly one of the three layouts is made visible per bind; the others are set INVISIBLE,
        // which keeps their layout space.
        if(dItem.isSpinner()) {

        	drawerHolder.headerLayout.setVisibility(View.INVISIBLE);
            drawerHolder.itemLayout.setVisibility(View.INVISIBLE);
            drawerHolder.spinnerLayout.setVisibility(View.VISIBLE);

            // The spinner's list, adapter and listener are built on its first bind only, so a rebind
            // keeps the chosen user. Selecting a user only shows a toast.
            if (drawerHolder.spinner.getAdapter() == null) {
            List<SpinnerItem> userList = new ArrayList<SpinnerItem>();
	        userList.add(new SpinnerItem(R.drawable.icon, "Alex Sample", "alex@mail.example"));
	        userList.add(new SpinnerItem(R.drawable.icon, "Sam Example", "sam@mail.example"));

	        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(context,
	                	R.layout.custom_spinner_item, userList);

	        drawerHolder.spinner.setAdapter(adapter);

	        drawerHolder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					Toast.makeText(context, "User Changed", Toast.LENGTH_SHORT).show();

				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});
            }

        } else {
	        // A non-null title makes the row a section header rather than a clickable item.
	        if(dItem.getTitle()!=null) {

        	drawerHolder.headerLayout.setVisibility(View.VISIBLE);
        	drawerHolder.itemLayout.setVisibility(View.INVISIBLE);
            drawerHolder.spinnerLayout.setVisibility(View.INVISIBLE);

	        drawerHolder.title.setText(dItem.getTitle());

	        // A nonzero color is used as a resource id for the divider background; 0 falls back to
	        // the default divider color.
	        if(dItem.getColor() != 0)
	        	drawerHolder.title_divider.setBackgroundResource(dItem.getColor());
	        else
	        	drawerHolder.title_divider.setBackgroundResource(R.color.drawer_title_divider);
	        } else {
	        	drawerHolder.headerLayout.setVisibility(View.INVISIBLE);
	            drawerHolder.spinnerLayout.setVisibility(View.INVISIBLE);
	            drawerHolder.itemLayout.setVisibility(View.VISIBLE);

	            drawerHolder.ItemName.setText(dItem.getItemName());

	        	// With an icon the name sits flush; without one the icon is removed from layout
	        	// and the name is indented 12dp.
	        	if(dItem.getImgResID() != DEFAULT_ICON) {
	        		drawerHolder.icon.setVisibility(View.VISIBLE);
	        		drawerHolder.icon.setImageDrawable( view.getResources().getDrawable(dItem.getImgResID()));
	        		drawerHolder.ItemName.setPadding(0, 0, 0, 0);
	        	} else {
	        		drawerHolder.icon.setVisibility(View.GONE);
	        		drawerHolder.ItemName.setPadding(Utils.dpToPixels(context, 12), 0, 0, 0);
	        	}

	            // Leaf items show no expand arrow and are the only rows that can show the news
	            // badge.
	            if(dItem.getItems() == null){
	            	drawerHolder.expand_icon.setVisibility(View.INVISIBLE);

		        	if(newsPosition == groupPosition) {
	                    // The count is read from default shared preferences under news_count on
	                    // every bind, so it refreshes whenever the list redraws; a missing value
	                    // reads as 0, which hides the badge.
	                    int count = PreferenceManager.getDefaultSharedPreferences(
	                            context.getApplicationContext()).getInt("news_count", 0);

	                    Utils.log_d("ExpandListItem", "count = " + count+", groupPosition:"+groupPosition);
	                    if(count>0){
	                        drawerHolder.news_icon.setVisibility(View.VISIBLE);
	                        drawerHolder.news_icon.setText(Integer.toString(count));
	                    } else {
	                        drawerHolder.news_icon.setVisibility(View.INVISIBLE);
	                    }
	                } else {
	                    drawerHolder.news_icon.setVisibility(View.INVISIBLE);
	                }
	            } else {
	            	drawerHolder.expand_icon.setVisibility(View.VISIBLE);
	            	drawerHolder.news_icon.setVisibility(View.INVISIBLE);
	    			// The arrow follows the state the list passes in: collapsed shows the expand
	    			// drawable, expanded the collapse drawable.
	    			if(!isExpanded){
	    				drawerHolder.expand_icon.setBackgroundResource(R.drawable.ic_action_expand);
	    			} else if(isExpanded){
	    				drawerHolder.expand_icon.setBackgroundResource(R.drawable.ic_action_collapse);
	    			};
	            }
	        }
        }

		// groupPosition is used as the list position for the checked test. The else branch clears
		// the background so a recycled row does not keep an earlier highlight.
		if(((ExpandableListView) parent).isItemChecked(groupPosition)){
            // setBackground exists only from Jelly Bean on, so older SDK levels use
            // setBackgroundDrawable.
            if (Constants.SDK < Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.drawer_selected)));
            } else {
                view.setBackground(new ColorDrawable(context.getResources().getColor(R.color.drawer_selected)));
            }
		}
        else {
            if (Constants.SDK < Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackgroundDrawable(null);
            } else {
                view.setBackground(null);
            }
        }

		return view;
	}

	@SuppressLint("NewApi")
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final ExpandListChild child = (ExpandListChild) this.getChild(groupPosition, childPosition);
		View view = convertView;
		// Child rows use no holder, so their views are looked up on each bind; inflation passes no
		// parent.
		if (view == null) {
			LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = infalInflater.inflate(R.layout.expandlist_child_item, null);
		}

		view.findViewById(R.id.expandlist_child_item).setBackgroundColor(context.getResources().getColor(R.color.drawer_child_color));

		View divider = view.findViewById(R.id.child_divider);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPixels(context, 1));

        // The last child's divider spans the full width with no margins; earlier ones are inset
        // 30dp left, 16dp right and 1dp top. For example, in a group of three children, positions
        // 0 and 1 are inset and position 2 is not.
        if(childPosition==(getChildrenCount(groupPosition)-1)){
        	params.setMargins(Utils.dpToPixels(context, 0), Utils.dpToPixels(context, 0), Utils.dpToPixels(context, 0), Utils.dpToPixels(context, 0));
        } else {
        	params.setMargins(Utils.dpToPixels(context, 30), Utils.dpToPixels(context, 1), Utils.dpToPixels(context, 16), Utils.dpToPixels(context, 0));
        }
        divider.setLayoutParams(params);

		TextView tv = (TextView) view.findViewById(R.id.tvChild);
		tv.setText(child.getName().toString());
		// The child's tag is stored on the TextView, not on the row.
		tv.setTag(child.getTag());

		// The checked state is read at list position childPosition + 100, so child 2 of any group
		// checks position 102. A checked row gets the selected color, any other the normal child
		// color.
		if(((ExpandableListView) parent).isItemChecked(childPosition+100)) {
            if (Constants.SDK < Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackgroundColor(context.getResources().getColor(R.color.drawer_selected));
            } else {
                view.setBackground(new ColorDrawable(context.getResources().getColor(R.color.drawer_selected)));
            }
		} else {
            if (Constants.SDK < Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackgroundColor(context.getResources().getColor(R.color.drawer_child_color));
            } else {
                view.setBackground(new ColorDrawable(context.getResources().getColor(R.color.drawer_child_color)));
            }
		}

		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * No expansion state is tracked, so both callbacks do nothing.
	 */
	@Override
	public void onGroupExpanded(int groupPosition) {

	}

	@Override
	public void onGroupCollapsed(int groupPosition) {

	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		// Packs a group and child into one id. For example, group 2, child 5 gives 20006, so no
		// child shares its group's id. Values stay distinct only while child ids are below 9999.
		return groupId * 10000 + childId + 1;
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		// Group 2 gives 20000, just below the 20001 of its child 0.
		return groupId * 10000;
	}

}
