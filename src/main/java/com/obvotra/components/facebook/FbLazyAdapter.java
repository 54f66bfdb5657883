package com.obvotra.components.facebook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotra.components.R;
import com.obvotra.components.images.wasp.BitmapHelper;
import com.obvotra.components.images.wasp.BitmapObserver;
import com.obvotra.components.images.wasp.BitmapUtils;

import java.util.ArrayList;

/**
 * Album rows for FbChooseAlbum: the cover, loaded lazily, and the album name. An empty cover URL
 * means the album has no cover.
 */
public class FbLazyAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<String> covers;
	private ArrayList<String> names;
	private LayoutInflater inflater;
	private Bitmap no_thumb;
	BitmapHelper bh = BitmapHelper.getInstance();

	public FbLazyAdapter(Activity a, ArrayList<String> covers, ArrayList<String> names) {
		activity = a;
		this.covers = covers;
		this.names = names;
		inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		no_thumb = bh.decodeResource(a.getResources(), R.drawable.no_thumb);
	}

	public int getCount() {
		return names.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null)
			vi = inflater.inflate(R.layout.fbalbum_row, parent, false);
		ImageView cover = (ImageView) vi.findViewById(R.id.fbalbum_cover);
		((TextView) vi.findViewById(R.id.fbalbum_name)).setText(names.get(position));

		// A cached cover is shown at once. Otherwise the placeholder is shown and the observer,
		// made here on the UI thread, swaps in the cover once it is loaded.
		String url = covers.get(position);
		Bitmap bmp = url.equals("") ? null : bh.getBitmap(url);
		// The empty tag stops an observer of the row this view showed before from filling it.
		cover.setTag("");
		if (BitmapUtils.isBitmapValid(bmp)) {
			cover.setImageBitmap(bmp);
		} else {
			cover.setImageBitmap(no_thumb);
			if (!url.equals(""))
				bh.registerBitmapObserver(activity, new BitmapObserver(cover, url, new Handler()));
		}
		return vi;
	}
}
