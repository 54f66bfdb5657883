package com.obvotra.components.dialogs;

import android.app.Activity;

import com.obvotra.components.R;
import com.obvotra.components.notifications.Notifications;

/**
 * Class NewsDialogs: the news of this version, shown once after an update
 */
public class NewsDialogs {

	/**
	 * Shows the news if the app version stored at the last start is older than this one. It must
	 * run before Notifications.storeAppVersion stores this version. Nothing on a first install.
	 */
	public void showNews(Activity a) {
		Notifications.showDialogAfterUpdate(a, a.getString(R.string.news_title), a.getString(R.string.news_message));
	}
}
