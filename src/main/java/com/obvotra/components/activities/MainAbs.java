/*
 * Base drawer activity. It builds an expandable navigation drawer from a subclass-supplied item
 * list and swaps fragments into the content frame when items are picked. setContentList appends
 * four fixed entries, onCreate builds the drawer and picks the first screen, and
 * ultimateTransaction or beginHomeTransaction show a fragment and record it in currentFragment.
 * Menu, back, result and configuration events go to that fragment. The drawer layout is static so
 * the static search lock methods can reach it, and the enabled flag set by enableActivity is
 * passed to the fragment on post-create and configuration changes.
 */
package com.obvotra.components.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.obvotra.components.R;
import com.obvotra.components.dialogs.AppRater;
import com.obvotra.components.dialogs.NewsDialogs;
import com.obvotra.components.featured.UsersCreationsFragment;
import com.obvotra.components.internet.InternetUtils;
import com.obvotra.components.license.License;
import com.obvotra.components.license.Licenser;
import com.obvotra.components.notifications.Notifications;
import com.obvotra.components.utils.Constants;
import com.obvotra.components.utils.CustomFragment;
import com.obvotra.components.utils.DrawerItem;
import com.obvotra.components.utils.ExpandListAdapter;
import com.obvotra.components.utils.ExpandListChild;
import com.obvotra.components.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class MainAbs extends Licenser {

    protected static final String TAG = "MainAbs";

    /**
     * Static so lockDrawerCloseForSearch and unlockDrawerCloseForSearch can reach it without an
     * instance; it holds the layout of the activity that last ran setDrawer, and onDestroy clears
     * it only when that activity is the one being destroyed.
     */
    private static DrawerLayout mDrawerLayout;
    private ExpandableListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mTitle;

    protected List<DrawerItem> dataList;
    /**
     * Size of the subclass list before setContentList appends its four entries; convertIDtoPOS,
     * convertIDtoNAME and the collapse loop in ultimateTransaction only scan indices below it.
     */
    protected int dataListSize;

    private ExpandListAdapter myAdapter;

    /**
     * Negative ids for the appended entries, so ultimateTransaction can tell them apart in its
     * switch.
     */
    public static final int OTHER_APPS = -2000;
    public static final int USERS_CREATIONS = -1000;
    public static final int SETTINGS = -3000;

    private static final int TRAINING_DRAWER = 3;

    /**
     * Counts taps on drawer groups that have a non-null title; the 10th, 20th and 50th taps
     * trigger the toasts and flag changes in onGroupClick.
     */
    private int count_debug = 0;

    protected boolean started = false;
    protected boolean started_userCreations = false;

    /**
     * Set only by enableActivity; it is passed to the current fragment only in onPostCreate and
     * onConfigurationChanged.
     */
    private boolean enabled = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
		// The menu is recomputed only on phones; on tablets the drawer is locked open, so its open
		// state gives no reason to hide items.
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
		if (!Utils.isTablet(this)) {
			changeMenu(drawerOpen);
		}
        mDrawerToggle.onConfigurationChanged(newConfig);
        if (enabled && currentFragment !=null) {
            currentFragment.setEnabled(enabled);
        }
        // A card dialog given through setCard_dialog is dismissed on every configuration change
        // and is not shown again.
        if (card_dialog!=null) {
            card_dialog.dismiss();
        }
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        Utils.log_d("onPrepareOptionsMenu", "Entro");
        // On tablets isDrawerLocked is true and the drawer is always open, so it counts as closed
        // here; otherwise the fragment's menu items would stay hidden.
        if(!isDrawerLocked) {
            boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
            changeMenu(drawerOpen);
        } else {
            changeMenu(false);
        }
		return super.onPrepareOptionsMenu(menu);
	}

    /**
     * Hides the current fragment's menu items while the drawer is open (isOpen true) and shows
     * them when it is closed; does nothing until a menu and a fragment both exist.
     */
    protected void changeMenu(Menu mainMenu, boolean isOpen) {
        Utils.log_d("changeMenu", "Entro " + isOpen);
        if(mainMenu != null && currentFragment != null) {
            currentFragment.showHideMenu(mainMenu, !isOpen);
        }
    }

    protected abstract void changeMenu(boolean isOpen);

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home/up action should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

    /**
     * Must run before onCreate reaches setDrawer, which reads dataList without a null check. The
     * list is kept, not copied, and gets four entries added: a header, users' creations, other
     * apps and settings. For example, a 5-item list gives dataListSize 5, and the added entries
     * take indices 5 to 8.
     */
    protected void setContentList(List<DrawerItem> l) throws IllegalArgumentException {
        if (l == null) {
            throw new IllegalArgumentException("dataList == null");
        }
        dataList = l;
        dataListSize = dataList.size();
        String[] groupNames = getNames(this, CATS);
        // Index 3 of CATS is the explore string, upper-cased in the default locale; the next three
        // lines use positions 0 to 2, which index both the names and IMGS.
        dataList.add(new DrawerItem(groupNames[EXPLORES_POS].toUpperCase(Locale.getDefault()), R.color.drawer_title_divider2));
        dataList.add(new DrawerItem(groupNames[USERS_CREATIONS_POS], IMGS[USERS_CREATIONS_POS], USERS_CREATIONS));
        dataList.add(new DrawerItem(groupNames[OTHER_APPS_POS], IMGS[OTHER_APPS_POS], OTHER_APPS));
        dataList.add(new DrawerItem(groupNames[SETTINGS_POS], IMGS[SETTINGS_POS], SETTINGS));
    }

    static final Integer[] IMGS = { R.drawable.drawer_group2, R.drawable.drawer_android, R.drawable.drawer_settings};
    static final int[] CATS = { R.string.users_creations, R.string.try_our_apps, R.string.settings, R.string.explore};

    private static final int EXPLORES_POS = 3;
    private static final int USERS_CREATIONS_POS = 0;
    private static final int OTHER_APPS_POS = 1;
    private static final int SETTINGS_POS = 2;

    @Override
	public void setTitle(CharSequence title) {
		 // On phones the text title is shown and remembered for onDrawerClosed; on tablets the
		 // logo is shown instead and mTitle is left unchanged.
		 if(!Utils.isTablet(this)) {
			 mTitle = title;
             Utils.setTitleSupport(this, mTitle.toString(), 0);
		 }
		 else {
			 Utils.setLogoSupport(this, R.drawable.logo, false);
		 }
	}

    /**
     * True only on tablets, after setDrawer locks the drawer open; every later open, close and
     * unlock call checks it first.
     */
    private static boolean isDrawerLocked = false;

    /**
     * function to keep the drawer closed while doing the keyboard's
     * search.
     *
     * @param c Context
     */
    public static void lockDrawerCloseForSearch(Context c) {
        // Does nothing on tablets. It needs a drawer layout from an activity that has run
        // setDrawer and has not been destroyed, since the field is static.
        if (!Utils.isTablet(c)){
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * function to permit the opening of the drawer once the user finished the search
     */
    public static void unlockDrawerCloseForSearch() {
        // On tablets the drawer stays in its locked-open mode rather than being unlocked.
        if(!isDrawerLocked) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * Function that sets the drawer
     *
     * @param savedInstanceState Bundle
     */
    private void setDrawer(Bundle savedInstanceState) {

        mTitle = getTitle();
        Utils.log_d(TAG, "title: " + mTitle);
        // The tablet branch below locks the drawer open with a transparent scrim, so the content
        // beside it is not darkened.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ExpandableListView) findViewById(R.id.left_drawer);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        if (Utils.isTablet(this)) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
            mDrawerLayout.setScrimColor(Color.TRANSPARENT);
            isDrawerLocked = true;
            mDrawerLayout.setFocusableInTouchMode(false);
        }

        // Before Jelly Bean the list is given an opaque background and made non-focusable.
        if (Constants.SDK < Build.VERSION_CODES.JELLY_BEAN) {
            mDrawerList.setFocusable(false);
            mDrawerList.setBackgroundColor(getResources().getColor(R.color.drawer_color_without_transparency));
        }

        myAdapter = new ExpandListAdapter(this, R.layout.custom_drawer_item, dataList, getNewsPosition());
        mDrawerList.setAdapter((android.widget.ExpandableListAdapter) myAdapter);
        mDrawerList.setSelector(R.drawable.expandlist_selector);
        mDrawerList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Entries with a null title are items. Those without children are selected at
                    // once, returning true so the list does not try to expand them. Those with
                    // children are only checked, returning false so the group expands and a child
                    // must be chosen.
                    if ( dataList.get(groupPosition).getTitle() == null )
                    {
                        if ( dataList.get(groupPosition).getItems() == null )
                        {
                            currentFragment.ensureCloseSearch();
                            selectItem(groupPosition, 0);
                            return true;
                        }
                        mDrawerList.setItemChecked(groupPosition, true);
                        return false;
                    }
                    // Groups with a non-null title select nothing; each tap only advances
                    // count_debug, and the exact counts 10, 20 and 50 fire once each per activity
                    // instance.
                    count_debug++;
                    if ( count_debug==10 ){
                        Toast.makeText(MainAbs.this, "ID " +Notifications.getAppInDeviceId(MainAbs.this), Toast.LENGTH_SHORT).show();
                    }
                    if ( count_debug==20 ){
                        Constants.DEBUG = true;
                        Toast.makeText(MainAbs.this,"L",Toast.LENGTH_SHORT).show();
                    }
                    if ( count_debug==50 ){
                        Constants.DEBUG_SERVER = true;
                        Constants.DEBUG_DIALOG =true;
                        Toast.makeText(MainAbs.this,"S",Toast.LENGTH_SHORT).show();
                    }
                    return false;
                }
        });

        mDrawerList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                currentFragment.ensureCloseSearch();
                return childListener(groupPosition, childPosition);
            }
        });

        // Both callbacks redraw the adapter so its rows match the new state, and they switch the
        // fragment's menu items through changeMenu.
        mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
                mDrawerLayout, /* DrawerLayout object */
                null,
                R.string.drawer_open, /* "open drawer" description for accessibility */
                R.string.drawer_close /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View view) {
                Utils.log_d(TAG, "DRAWER CLOSE");
                setTitle(mTitle);
                changeMenu(false);
                supportInvalidateOptionsMenu();
                myAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                Utils.setLogoSupport(MainAbs.this, R.drawable.logo, false);
                changeMenu(true);
                ActivityCompat.invalidateOptionsMenu(MainAbs.this);
                supportInvalidateOptionsMenu();
                myAdapter.notifyDataSetChanged();
            }
        };
        // On tablets the toggle is never attached as listener and the home button stays off, so
        // its callbacks never fire there.
        if(!isDrawerLocked) {
            // Set the drawer toggle as the DrawerListener
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            mDrawerLayout.setDrawerListener(mDrawerToggle);
        }

        if (savedInstanceState == null) {
            // When launched from a notification, the last entry is selected; after setContentList
            // that is the settings entry.
            if (Utils.isStartingFromNotification(getIntent())){
                Utils.log_d(TAG, "Enter Notifications");
                selectItem(dataList.size()-1,0);
            } else {
                // Picks the first selectable index. If entry 0 is a spinner and entry 1 has a
                // title, index 2 is used; otherwise index 1 when entry 0 has a title, else index
                // 0.
                boolean item0children = dataList.get(0).isSpinner();
                if (dataList.get(1).getTitle() != null & item0children) {
                    selectItem(2, 0);
                } else if (dataList.get(0).getTitle() != null) {
                    selectItem(1, 0);
                } else {
                    selectItem(0, 0);
                }
            }
        } else{
            // Restores the keys written in onSaveInstanceState, falling back to child 0 and the
            // home position when they are missing.
            currentFragmentChildPos = savedInstanceState.getInt("childPos", 0);
            currentFragmentGroupPos = savedInstanceState.getInt("groupPos", getHomeFragmentPosition());
            selectItem(currentFragmentGroupPos, currentFragmentChildPos);
            Utils.log_d(TAG, "restore instance child " + currentFragmentChildPos + " group " + currentFragmentGroupPos);
        }

        // The delay lets the layout finish before trainingDrawer may open the drawer.
        new Handler().postDelayed(trainingDrawer, 1000);

    }

    /***
     * Runnable that shows the user how to enter the drawer.
     *
     * Opens the drawer during the first launches.
     */
    Runnable trainingDrawer = new Runnable() {
        @Override
        public void run() {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // A missing launch_count reads as 0, so the drawer opens; it opens while the stored
            // count is at most 3.
            if (settings.getLong("launch_count", 0) <= TRAINING_DRAWER) {
               mDrawerLayout.openDrawer(mDrawerList);
            }
        }
    };

	/**
	 * It handles the actions when you click over a list element
	 * 
	 * @param groupPosition int
     * @param childPosition int
	 * @return boolean
	 */
    public boolean childListener ( int groupPosition, int childPosition )
    {
        // Only entries with a null title react. The child's name becomes the title and the group
        // is kept expanded; returning true marks the click as handled.
        if (dataList.get(groupPosition).getTitle() == null) {
                selectItem(groupPosition, childPosition);
                setTitle(dataList.get(groupPosition).getItems().get(childPosition).getName());
                mDrawerList.setItemChecked(childPosition + 100, true);
                mDrawerList.expandGroup(groupPosition);
                return true;
        }
        return false;
    }

    protected int currentFragmentGroupPos;

    protected int currentFragmentChildPos;

    /**
     * Returns the index of the first entry with that id among the first dataListSize entries, or 0
     * if none matches; the appended negative ids are never found.
     */
    public int convertIDtoPOS(int id) {
        for (int i = 0; i < dataListSize; i++) {
            if (id == dataList.get(i).getId()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same scan as convertIDtoPOS, falling back to the name of entry 0 when no id matches.
     */
    public String convertIDtoNAME(int id) {

        for (int i = 0; i < dataListSize; i++) {
            if (id == dataList.get(i).getId()) {
                return dataList.get(i).getItemName();
            }
        }
        return dataList.get(0).getItemName();
    }
	
    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            Utils.log_d(TAG, "onCreate");
            setContentView(R.layout.drawer);
            // Both flags are true on each fresh creation; ultimateTransaction clears
            // started_userCreations after its first use.
            started = true;
            started_userCreations = true;
            setDrawer(savedInstanceState);
            initializeMain();
	}

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Syncs the toggle indicator with the drawer state restored during creation.
        mDrawerToggle.syncState();
        if (enabled && currentFragment !=null) {
            currentFragment.setEnabled(enabled);
        }
        super.onPostCreate(savedInstanceState);
    }

    protected void initializeMain() {

        if (!InternetUtils.isInternetOn(this)) {
            InternetUtils.showNoInternetDialog(this);
        }

        // Amazon builds skip licensing, rating, news and notification registration, and enable the
        // activity at once.
        if ( !Utils.isAmazon() )
        {
            checkLicenseOrEnable();
            rate_application();
            new NewsDialogs().showNews(this);
            Notifications.storeAppVersion(this);
            Notifications.registerDevice(this);
            Utils.log_d("Notifications", Notifications.getAppInDeviceId(this));
        }
        else
        {
            enableActivity();
        }

    }

    private void checkLicenseOrEnable() {
        // Full builds hand this activity to the License singleton for a check; other builds are
        // enabled directly.
        if (isFull()){
            License l = License.getInstance();
            l.activity = this;
            l.check_license();
        } else {
            enableActivity();
        }
    }

    private CustomFragment currentFragment;

    /**
     * This initializer runs while the object is being built, before subclass field initializers
     * run, so the override is called on a partly built instance.
     */
    private int currentFragmentPos = getHomeFragmentPosition();

    /**
     * The given fragment is used unless the entry at groupPosition has one of the three fixed ids,
     * in which case a settings, other-apps or users-creations fragment replaces it. The
     * users-creations fragment gets true only on the first such call after onCreate.
     */
    protected void ultimateTransaction(CustomFragment cFragment, int groupPosition) {
        currentFragment = cFragment;
        currentFragmentPos = groupPosition;

        int id = dataList.get(currentFragmentPos).getId();

        Utils.log_d("Ultimate Transaction", "groupPosition: " + groupPosition + ", dataListSize: " + dataListSize);
        Bundle arg = new Bundle();

        switch (id) {
            case SETTINGS:
                currentFragment = new SettingsFragment();
                arg.putBoolean("full", isFull());
                arg.putBoolean("HD", settingHD());
                currentFragment.setArguments(arg);
                break;
            case OTHER_APPS:
                currentFragment = OtherAppsFragment.getInstance();
                break;
            case USERS_CREATIONS:
                currentFragment = UsersCreationsFragment.getInstance(started_userCreations);
                started_userCreations = false;
                break;
            default:
                break;
        }

        FragmentManager frgManager = getSupportFragmentManager();
        frgManager.beginTransaction().replace(R.id.content_frame, currentFragment).commit();

        // Collapses every other group among the original entries, so only the chosen group stays
        // expanded.
        for (int i = 0; i < dataListSize; i++) {
            if (i != groupPosition) {
                mDrawerList.collapseGroup(i);
            }
        }

        mDrawerList.setItemChecked(groupPosition, true);
        setTitle(dataList.get(groupPosition).getItemName());
        if(!isDrawerLocked) {
            mDrawerLayout.closeDrawers();
        }
    }

    protected abstract CustomFragment getHomeFragment();
    protected abstract int getHomeFragmentPosition();
    protected abstract boolean settingHD();
    protected abstract Bundle createBundle(int groupPosition, int childPosition);
    protected abstract boolean isFull();
    protected abstract void selectItem(int groupPosition, int childPosition);
    public abstract int getNewsPosition();
    public abstract int getNewsId();

    /**
     * Returns strings in the same order as the given resource ids, for example getNames(c, CATS)
     * gives index 3 as the explore label.
     */
    public static String[] getNames(Context c, int[] CATS) {
		String[] names = new String[CATS.length];
        for (int i = 0; i < CATS.length; i++) {
            names[i] = c.getString(CATS[i]);
        }
        return names;
    }

    /**
     * Builds a drawer group with one child per string id, in array order, each child with a null
     * tag.
     */
    protected DrawerItem setExpandableGroup(int[] CATS_C, String name, int icon, int id)
    {
        ArrayList<ExpandListChild> list_child = new ArrayList<ExpandListChild>();
        for (int i = 0; i < CATS_C.length; i++)
        {
            ExpandListChild ch = new ExpandListChild();
            ch.setName(getString(CATS_C[i]));
            ch.setTag(null);
            list_child.add(ch);
        }

        return new DrawerItem(name, icon, list_child, id);
    }



    @Override
    protected void onDestroy() {
        // The static layout is dropped with the activity that set it.
        if (mDrawerLayout != null && mDrawerLayout.getContext() == this)
            mDrawerLayout = null;
        super.onDestroy();
    }

    protected void rate_application() {
        AppRater appr = new AppRater();
        appr.app_launched(this, getString(R.string.app_name), getString(R.string.package_name));
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Utils.log_d("main", "MainAbs request code " + requestCode + " result " + resultCode +
                " currentFragment " + currentFragment );
        // The current fragment gets the result first; the superclass call still runs afterwards.
        if(currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Utils.log_d(TAG, "save instance child " + currentFragmentChildPos + " group " + currentFragmentGroupPos);
        outState.putInt("childPos", currentFragmentChildPos);
        outState.putInt("groupPos", currentFragmentGroupPos);
    }

    private Dialog card_dialog;

    public void setCard_dialog(Dialog card_dialog) {
        this.card_dialog = card_dialog;
    }

    @Override
    public void enableActivity() {
        // The flag is set on the UI thread, so this method can be called from any thread, such as
        // a license callback.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                enabled = true;
            }
        };
        runOnUiThread(r);
    }



    @Override
    public void onBackPressed() {
        // Back is handled in order: close an open drawer, let the fragment consume it, return to
        // home if another screen is shown, and only then fall back to the default.
        if (!isDrawerLocked) {
            if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                mDrawerLayout.closeDrawers();
                return;
            }
        }
        if (currentFragment !=null) {
            boolean b = currentFragment.onBack(dataList);
            if (b) {
                return;
            } else if(!isCurrentHomeFragment()) {
                beginHomeTransaction();
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Shows the home fragment, then posts parseEffect to the main looper after the commit is
     * scheduled, so it runs in a later message on the home fragment held in currentFragment.
     */
    public void performParserHomeFragment(final String effid) {
        Utils.log_d(TAG, "performParserHomeFragment effid: " + effid);

        beginHomeTransaction();

        Handler handler = new Handler();
        Runnable parseEffect = new Runnable() {
            @Override
            public void run() {
                currentFragment.parseEffect(getApplicationContext(), effid);
            }
        };

        handler.post(parseEffect);
    }

    /**
     * Replaces the content with the home fragment and updates currentFragment and
     * currentFragmentPos, but not the saved group and child positions.
     */
    public void beginHomeTransaction(){
        Utils.log_d(TAG, "beginHomeTransaction IN");
        currentFragment = getHomeFragment();
        currentFragmentPos = getHomeFragmentPosition();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment).commit();
        mDrawerList.setItemChecked(currentFragmentPos, true);
        setTitle(dataList.get(currentFragmentPos).getItemName());
        if(!isDrawerLocked) {
            mDrawerLayout.closeDrawer(mDrawerList);
        }
        Utils.log_d(TAG, "beginHomeTransaction EXIT");
    }

    private boolean isCurrentHomeFragment(){
        // Compares positions only, so any fragment shown at the home position counts as home.
        return currentFragmentPos == getHomeFragmentPosition();
    }
}
