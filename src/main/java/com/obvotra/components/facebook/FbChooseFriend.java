/*
 * Shows the friend names parsed from the "friends" extra and, on a tap, asks the Graph API for
 * that friend's albums through a background runner. The answer goes to FbChooseAlbum, started on
 * the UI thread. A RESULT_OK from it, with "chosenPhoto", is passed to this screen's caller before
 * this screen finishes. friendsIdList and friendsNameList share their indexes, so the tapped row's
 * position picks the id.
 */
package com.obvotra.components.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.obvotra.components.R;
import com.obvotra.components.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the friends from the "friends" extra (the raw me/friends answer). Tapping one fetches that
 * friend's albums and opens FbChooseAlbum, which goes on to FbChoosePhoto; the picked path is then
 * passed back up.
 */
public class FbChooseFriend extends ActionBarActivity {

	/**
	 * Request code that onActivityResult checks to know the answer came from FbChooseAlbum.
	 */
	private static final int PHOTO = 12;
	private AsyncFacebookRunner mAsyncRunner;
	ArrayList<String> friendsIdList = new ArrayList<String>();
	ArrayList<String> friendsNameList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fbalbums);
		Utils.setTitleSupport(this, getString(R.string.choose_friend), R.id.facebook_text);

		Facebook facebook = new Facebook(Fb.getAppId(this));
		mAsyncRunner = new AsyncFacebookRunner(facebook);
		// Loads the saved token into this screen's own Facebook object, so the albums request goes
		// out signed in.
		FbSessionStore.restore(facebook, this);

		try {
			// A Graph error answer or bad JSON lands in the outer catches and stops the loop
			// there, so the list shows only the friends parsed before it, possibly none.
			JSONArray thefriends = Util.parseJson(getIntent().getStringExtra("friends")).getJSONArray("data");
			for (int i = 0; i < thefriends.length(); i++) {
				// A friend without id or name is skipped, so both lists stay in step.
				try {
					JSONObject friend = thefriends.getJSONObject(i);
					String id = friend.getString("id");
					friendsNameList.add(friend.getString("name"));
					friendsIdList.add(id);
				} catch (JSONException e) {
					Utils.log_printStackTrace(e);
				}
			}
		} catch (FacebookError e) {
			Utils.log_w("Facebook", "Facebook Error: " + e.getMessage());
		} catch (JSONException e) {
			Utils.log_printStackTrace(e);
		}

		ListView list = (ListView) findViewById(R.id.ListView01);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, friendsNameList));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes friendsIdList because both lists are appended in the same
				// order.
				mAsyncRunner.request(friendsIdList.get(position) + "/albums", new FriendRequestListener());
			}
		});
	}

	public class FriendRequestListener extends BaseRequestListener {

		@Override
		public void onComplete(final String response, final Object state) {
			// onComplete is called on the runner's thread, so the activity is started from the UI
			// thread.
			FbChooseFriend.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent myIntent = new Intent(FbChooseFriend.this, FbChooseAlbum.class);
					myIntent.putExtra("albums", response);
					FbChooseFriend.this.startActivityForResult(myIntent, PHOTO);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the photo path unchanged.
		if (requestCode == PHOTO && resultCode == RESULT_OK) {
			// For any other answer, such as the user backing out, this screen stays open.
			setResult(RESULT_OK, new Intent().putExtra("chosenPhoto", data.getStringExtra("chosenPhoto")));
			finish();
		}
	}
}
