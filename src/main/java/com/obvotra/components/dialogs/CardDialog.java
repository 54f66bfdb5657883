/*
 * Shows a popup list with one row per ItemCardDialog name and serves as a click listener for some
 * view. Each onClick rebuilds the adapter from the current item list and registers the dialog with
 * the owner activity, which must be a MainAbs or the cast throws. It then places the dialog's
 * top-left corner at the clicked view's position on screen and shows it. Tapping a row dismisses
 * the dialog and calls that item's performAction.
 */
package com.obvotra.components.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obvotra.components.R;
import com.obvotra.components.activities.MainAbs;
import com.obvotra.components.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CardDialog extends Dialog implements View.OnClickListener{
    private static final String TAG = "CardDialog";
	/**
	 * The list is kept by reference, so any change to it shows up the next time onClick rebuilds
	 * the adapter.
	 */
	private List<ItemCardDialog> mList_item_card;
	private ListView mList_card;
	private ArrayAdapter<String> mArr;
	
	public CardDialog(Activity activity, List<ItemCardDialog> list_item_card) {
		super(activity, R.style.CardDialogTheme);
		setOwnerActivity(activity);
		this.mList_item_card = list_item_card;
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE); 
		this.setContentView(R.layout.card_dialog);
		this.mList_card = (ListView) findViewById(R.id.card_list);
		mList_card.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int position,	long id) {
                Utils.log_d(TAG, "Entro on Item Click, "+position);
                dismiss();
                // The row position indexes mList_item_card directly, because the adapter's strings
                // were built from it in the same order.
                mList_item_card.get(position).performAction();
            }
        });
	}
	
	public void onClick(View v) {
		List <String> strings = new ArrayList<String>();
		for(int i = 0; i<mList_item_card.size(); i++){
			strings.add(mList_item_card.get(i).getName());
		}
		
		mArr = new ArrayAdapter<String>(getContext(),R.layout.list_item,strings);
	    mList_card.setAdapter(mArr);
	    mArr.notifyDataSetChanged();
		((MainAbs) getOwnerActivity()).setCard_dialog(this);
		
		int [] pos = {0,0};
		// Fills pos with the view's x and y in screen pixels.
		v.getLocationOnScreen(pos);
		
		WindowManager.LayoutParams wmlp = this.getWindow().getAttributes();
		
		// With LEFT|TOP, x and y are offsets from the top-left of the screen, so the popup opens
		// at the clicked view's corner.
		wmlp.gravity = Gravity.LEFT | Gravity.TOP;
		wmlp.x = pos[0];
		wmlp.y = pos[1];	
		this.show();
	}
}
