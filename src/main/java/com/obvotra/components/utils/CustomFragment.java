/*
 * Base Fragment with no-op hooks for enabling, menu toggling, search closing and effect parsing;
 * onBack and isNewsFragment return false unless a subclass overrides them.
 */
package com.obvotra.components.utils;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.Menu;

import java.util.List;

public class CustomFragment extends Fragment {

    public void setEnabled(boolean isEnabled) {

    }

    public void showHideMenu(Menu menu, boolean show){

    }

    public void ensureCloseSearch(){

    }

    public boolean onBack(List<DrawerItem> items){
        return false;
    }

    public void parseEffect(Context context, String effid){

    }

    public boolean isNewsFragment(){
        return false;
    }
}
