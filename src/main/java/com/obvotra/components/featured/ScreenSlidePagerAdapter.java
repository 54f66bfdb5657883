/*
 * Supplies one preview fragment per creation to the pager and takes the count from the creations
 * list adapter. Building the last position asks that adapter for its next page, and the pager
 * refreshes when the page arrives. getInstance always builds a new adapter and stores it in a
 * static field, which get returns.
 */
package com.obvotra.components.featured;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obvotra.components.utils.Utils;

@SuppressWarnings("deprecation")
public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Holds the most recent instance; each getInstance call replaces it.
     */
    private static ScreenSlidePagerAdapter sspa_adapter;

    public static ScreenSlidePagerAdapter getInstance(FragmentManager fragmentManager, UserCreationsAdapter creations_adapter){
        sspa_adapter = new ScreenSlidePagerAdapter(fragmentManager, creations_adapter);
        return sspa_adapter;
    }

    public static ScreenSlidePagerAdapter get(){
        return sspa_adapter;
    }

    UserCreationsAdapter creations;

    public ScreenSlidePagerAdapter(FragmentManager fragmentManager, UserCreationsAdapter creations_adapter) {
        super(fragmentManager);
        creations = creations_adapter;
    }

    @Override
    public Fragment getItem(int position) {
        // load the next page of creations when the last one is reached
        if (position == getCount()-1) {
            creations.getNextPage(new Runnable() {
                @Override
                public void run() {
                    ScreenSlidePagerAdapter.this.notifyDataSetChanged();
                }
            });
        }

        Utils.log_d("PageAdapter",position + " " + getCount());

        Creation clicked = creations.getItem(position);
        Utils.log_d("PageAdapter","getItem");

        // A new fragment is built on every call; the pager adapter may destroy and rebuild
        // fragments as the user swipes.
        return PreviewFragment.newInstance(clicked);
    }

    @Override
    public int getCount() {
        return creations.getCount();
    }

}
