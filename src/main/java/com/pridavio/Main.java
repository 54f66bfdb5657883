/*
 * Sets up the app's main drawer screen. onCreate builds four drawer entries, one of them an
 * expandable group of 33 categories, and every selection, like the home screen, becomes a
 * FragmentMainLazy whose arguments come from createBundle. The integer constants serve at once as
 * drawer item ids, indexes into CATS and IMGS, and the chosenCat value, so their order must match
 * the list built in onCreate. CATS_C and IDCATS are parallel arrays: the child position picked in
 * the category group indexes both, giving the shown label and the query key.
 */
package com.pridavio;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;

import com.obvotra.components.activities.MainAbs;
import com.obvotra.components.utils.CustomFragment;
import com.obvotra.components.utils.DrawerItem;

import java.util.ArrayList;
import java.util.List;

public class Main extends MainAbs {

    protected static final String TAG = "Main";

    //FOR MAIN TOOL- BOX
    //SETTING POSITIONS OF OPTIONS
    public static final int NEW_ADDITIONS = 0;
    public static final int POPULAR = 1;
    public static final int CHOOSE_CAT = 2;
    public static final int FAVORITES = 3;
    public static final int SEARCH = 4;

    //SETTING IMAGES - USE IDs
    static final Integer[] IMGS = {R.drawable.drawer_fire_element,R.drawable.drawer_like,R.drawable.drawer_folder,R.drawable.drawer_star};

    //RESOURCES FOR CATS/SUBCATS (USE IDs)
    static final int[] CATS = {R.string.new_additions, R.string.most_popular,
            R.string.categories, R.string.favorites};

    /**
     * Labels of the category group's children, in the same order as IDCATS; adding or moving an
     * entry here needs the same change there.
     */
    static final int[] CATS_C = {R.string.abstract_cat,R.string.animals,
            R.string.birthday,R.string.billboard,R.string.building,
            R.string.children, R.string.christmas, R.string.frame, R.string.fathersday,
            R.string.food,R.string.holidays,R.string.hearts,R.string.halloween,
            R.string.easter,R.string.love,R.string.misc,R.string.mothersday,R.string.movies,
            R.string.museum,R.string.music,R.string.memorial,R.string.multiple,R.string.nature,R.string.patriotic,
            R.string.religious,R.string.new_year,R.string.shop, R.string.signs, R.string.space, R.string.sport,
            R.string.street, R.string.backgrounds, R.string.st_patricks};

    static final String[] IDCATS = { "abstract",
            "animals", "birthday", "billboard", "building", "children",
            "christmas", "frame", "fathersday", "food", "holidays", "hearts",
            "halloween", "easter", "love", "misc", "mothersday", "movie",
            "museum", "music", "memorial", "multiple", "nature", "patriotic",
            "religious", "newyear", "shop", "signs", "space" , "sport",
            "street", "texture", "patrick"};

    /**
     * Null until onCreateOptionsMenu runs; changeMenu passes it to the base class as it is.
     */
    private Menu mainMenu;

    //==============================================================================================
    //MOST NEEDED METHODS
    //==============================================================================================
    /** inflate resource from layout (menu) */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is
        // present.
        getMenuInflater().inflate(R.menu.empty_main, menu);
        mainMenu = menu;
        return true;
    }

    /** change menu in actionbar */
    @Override
    protected void changeMenu(boolean drawerOpen) {
        super.changeMenu(mainMenu,drawerOpen);
    }
    /***
     * create a bundle: category position, subcategory position, category name,
     * etc...
      */
    @Override
    public Bundle createBundle(int categoryPosition, int subcategoryPosition) {
        // stores the chosen category and subcategory
        Bundle b = new Bundle();
        b.putInt("chosenCat", categoryPosition);
        // The started flag goes into only the next bundle built and is then cleared, so later
        // bundles carry false.
        b.putBoolean("started", started);
        started = false;
        // Only CHOOSE_CAT adds subcategory keys, and subcategoryPosition must then be in 0..32 to
        // index CATS_C and IDCATS.
        if (categoryPosition == CHOOSE_CAT) {
            // Example: subcategoryPosition 1 gives the query cat=animals and the text of
            // R.string.animals.
            b.putString("chosenSubcatQuery", "cat=" + IDCATS[subcategoryPosition]);
            b.putString("chosenSubcatName", getString(CATS_C[subcategoryPosition]));
            b.putInt("chosenSubcatPosition", subcategoryPosition);
        }
        return b;
    }

    @Override
    protected void selectItem(int position, int childPos) {
        currentFragmentGroupPos = position;
        currentFragmentChildPos = childPos;
        CustomFragment currentFragment = new FragmentMainLazy();
        // The category passed on is the drawer item's id, not the raw position; both agree here
        // because onCreate adds the items with ids 0 to 3 in list order.
        currentFragment.setArguments(createBundle(dataList.get(position).getId(), childPos));
        ultimateTransaction(currentFragment,position);
    }
    //----------------------------------------------------------------------------------------------

    //==============================================================================================
    //MOST NEEDED METHODS
    //==============================================================================================

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        String[] catNames = getNames(this, CATS);
        List<DrawerItem> dataList = new ArrayList<DrawerItem>();
        dataList.add(new DrawerItem(catNames[0], IMGS[0], NEW_ADDITIONS));
        dataList.add(new DrawerItem(catNames[1], IMGS[1], POPULAR));
        // The categories entry is built as an expandable group from CATS_C, so its children's
        // positions are the subcategoryPosition values createBundle later receives.
        dataList.add(setExpandableGroup(CATS_C, catNames[2], IMGS[CHOOSE_CAT], CHOOSE_CAT));
        dataList.add(new DrawerItem(catNames[3], IMGS[FAVORITES], FAVORITES));
        setContentList(dataList);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isFull() {
        // settingHD returns this same value, so both report false.
        return false;
    }

    @Override
    protected boolean settingHD() {
        return isFull();
    }

    @Override
    protected CustomFragment getHomeFragment() {
        CustomFragment currentFragment = new FragmentMainLazy();
        // Category 0 is NEW_ADDITIONS, so no subcategory keys are added; this call also consumes
        // the started flag.
        currentFragment.setArguments(createBundle(0, 0));
        return currentFragment;
    }

    @Override
    protected int getHomeFragmentPosition() {
        return 0;
    }

    @Override
    public int getNewsPosition() {
        // The news entry is the home entry at drawer position 0, and getNewsId returns the
        // matching NEW_ADDITIONS id.
        return getHomeFragmentPosition();
    }

    @Override
    public int getNewsId() {
        return 0;
    }
}
