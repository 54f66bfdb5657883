/*
 * Spinner adapter that shows each string beside the image at the same index of arr_images, with
 * one layout for the closed spinner and another for the dropdown. getView and getDropDownView set
 * the shared dropdown flag and then call getCustomView, which picks the layout from that flag.
 */
package com.obvotra.components.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotra.components.R;

public class ImageTextAdapter extends ArrayAdapter<String> {

    String[] strings = null;
    /**
     * Read by the same position as strings, so it needs at least as many entries.
     */
    int[] arr_images = null;
    int textViewResourceIdlocal = -1;
    boolean dropdown = false;
    LayoutInflater inflater = null;

    public ImageTextAdapter(Context context, int textViewResourceId, String[] objects, int[] arr_img, LayoutInflater inf) {
        super(context, textViewResourceId, objects);
        strings = objects;
        arr_images = arr_img;
        inflater = inf;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        dropdown = true;
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        dropdown = false;
        return getCustomView(position, convertView, parent);
    }

    /**
     * Inflates a fresh view on every call and ignores convertView. Called directly, it uses
     * whichever mode the last getView or getDropDownView left in dropdown.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        View v;

        if (dropdown) {
            v = inflater.inflate(R.layout.spinnerdropdownimage, parent, false);
            TextView label = (TextView) v.findViewById(R.id.company);
            label.setText(strings[position]);
            label.setTextSize(18);

            ImageView icon = (ImageView) v.findViewById(R.id.image);
            icon.setImageResource(arr_images[position]);
        } else {
            v = inflater.inflate(R.layout.spinner_image, parent, false);

            TextView label = (TextView) v.findViewById(R.id.company);
            label.setText(strings[position]);
            label.setTextSize(18);

            ImageView icon = (ImageView) v.findViewById(R.id.image);
            icon.setImageResource(arr_images[position]);
        }

        return v;
    }
}
