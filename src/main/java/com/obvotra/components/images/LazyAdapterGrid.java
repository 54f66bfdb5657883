/*
 * Feeds a grid with one cell per entry in data, each showing a square thumbnail plus an optional
 * caption, lock badge and extra icon. getView reuses cells through a ViewHolder kept as the view
 * tag and asks the shared BitmapHelper for a bitmap scaled to thumbdp on both sides. If none is
 * ready it shows the no_thumb placeholder and registers a BitmapScaledObserver bound to that
 * cell's ImageView. The disabled list, and othersApp when non-empty, are read at the same position
 * as data, so they must be at least as long.
 */
package com.obvotra.components.images;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotra.components.R;
import com.obvotra.components.images.wasp.BitmapHelper;
import com.obvotra.components.images.wasp.BitmapScaledObserver;
import com.obvotra.components.images.wasp.BitmapUtils;
import com.obvotra.components.utils.Utils;

import java.util.List;

public class LazyAdapterGrid extends BaseAdapter {

	private Context context;
	private List<String> data;
	private List<String> names;
	private List<Integer> othersApp = null;

	/**
	 * Static, so each new adapter replaces the inflater that every instance uses.
	 */
	private static LayoutInflater inflater = null;
	ViewHolder holder;
	/**
	 * 60 and 80 pick the compact fbgrid layout and skip the caption; any other size, such as 100,
	 * uses fbgrid_md and fills the name.
	 */
	int thumbSize;
	private Bitmap no_thumb;
    private List<Boolean> disabled;
	private int thumbdp;
	BitmapHelper bh = BitmapHelper.getInstance();

	public LazyAdapterGrid(Activity a, List<String> s, List<String> names, List<Boolean> d, int size) {
		this(a, s, names, d, null, size);
	}

	public LazyAdapterGrid(Activity a, List<String> s, List<String> names, List<Boolean> d, List<Integer> othersApp, int size) {
		context = a;
		data = s;
		this.names = names;
        this.disabled = d;
		thumbSize = size;
		this.othersApp = othersApp;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		no_thumb = BitmapHelper.getInstance().decodeResource(context.getResources(), R.drawable.no_thumb);
		// thumbdp is used both as the cell frame's width and height and as the decode target, so
		// thumbnails match the cell.
		thumbdp = Utils.dpToPixels(a, thumbSize);
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself, not the path in data.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	public synchronized View getView(int position, View convertView,
            ViewGroup parent) {
        View vi=convertView;
        if(convertView==null) {
			if (thumbSize == 60 || thumbSize == 80)
				vi=inflater.inflate(R.layout.fbgrid, parent, false);
			else
				vi=inflater.inflate(R.layout.fbgrid_md, parent, false);
			vi.findViewById(R.id.image_frame).setLayoutParams(new AbsListView.LayoutParams(thumbdp, thumbdp));
			holder=new ViewHolder();
			holder.name=(TextView)vi.findViewById(R.id.effName);
			holder.thumb=(ImageView)vi.findViewById(R.id.image);
			holder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.lock=(ImageView)vi.findViewById(R.id.lock);
			holder.icon=(ImageView)vi.findViewById(R.id.icon_market);
            vi.setTag(holder);
		}else
            holder=(ViewHolder)vi.getTag();

		Bitmap bmp = bh.getScaledBitmap(context, data.get(position), thumbdp, thumbdp);
		vi.setVisibility(View.VISIBLE);
		if (BitmapUtils.isBitmapValid(bmp)) {
			holder.thumb.setImageBitmap(bmp);
			Utils.log_d("Lazygrid", "bmp found!!! url " + data.get(position));
			holder.thumb.setTag("");
		} else {
			holder.thumb.setImageBitmap(no_thumb);

			Utils.log_d("Lazygrid", "holder.thumb " + holder.thumb + " w" + holder.thumb.getWidth() + " h" + holder.thumb.getHeight()
					+ " bmp url " +  data.get(position));

			// A new Handler is bound to the thread calling getView, so the observer can update the
			// thumb on that thread.
			BitmapScaledObserver bso = new BitmapScaledObserver(context, holder.thumb,
					data.get(position), new Handler(), thumbdp, thumbdp);
			bh.registerBitmapObserver(context, bso);
		}


		if (disabled != null)
			holder.lock.setVisibility(disabled.get(position) ? View.VISIBLE : View.GONE);

		if (othersApp != null && othersApp.size() > 0) {
			Integer resource = othersApp.get(position);
			// A zero entry means no icon; the GONE branch is needed because a recycled cell may
			// still show the previous row's icon.
			if (resource != 0) {
				holder.icon.setImageResource(othersApp.get(position));
				holder.icon.setVisibility(View.VISIBLE);
			} else {
				holder.icon.setVisibility(View.GONE);
			}
		}


		if (thumbSize != 60 && thumbSize != 80) {
			if (names != null) {
				try {
					holder.name.setText( names.get( position));
				} catch (Exception e) {
					Utils.log_e("lazygrid", "Error in getting name position " + position + " size " + names.size());
					holder.name.setText("");
				}
			} else
				holder.name.setVisibility(View.GONE);
		}

            return vi;
	}

    /**
     * Caches a cell's child views so that recycled cells skip repeated findViewById lookups.
     */
    private static class ViewHolder {
        public TextView name;
        public ImageView thumb;
        public ImageView lock;
		public ImageView icon;
    }

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}
