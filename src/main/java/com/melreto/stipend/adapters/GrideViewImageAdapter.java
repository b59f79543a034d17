/*
 * Grid adapter for picture thumbnails. Each cell inflates the upload-picture item layout and loads
 * the URL at the same index into its image through Xutils. The cell count comes from urls, but
 * getItem returns the relative path from paths. Both must therefore have the same length and
 * order; for example, two paths need exactly two URLs.
 */
package com.melreto.stipend.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.melreto.stipend.R;
import com.melreto.stipend.utlis.Xutils;

import java.util.ArrayList;

/**
 * Shows a question's server pictures in a grid, one cell per full URL in urls. paths holds the
 * same pictures as relative paths, in the same order.
 */
public class GrideViewImageAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private String[] paths;
	private ArrayList<String> urls;

	public GrideViewImageAdapter(Context context, GridView gridView, String[] paths, ArrayList<String> urls) {
		this.mInflater = LayoutInflater.from(context);
		this.paths = paths;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return paths[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused, but the image is rebound on every call, so a reused cell
		// shows the URL of its new position.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_grideview_uppic, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
		Xutils.getInstance().bindCommonImage(image, urls.get(position), true);
		return convertView;
	}
}
