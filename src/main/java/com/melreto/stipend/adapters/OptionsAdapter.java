/*
 * Drop-down option rows are plain TextViews built in code rather than inflated from a layout.
 */
package com.melreto.stipend.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melreto.stipend.R;

/**
 * One text row per option for the drop-down popups; a null array gives no rows.
 */
public class OptionsAdapter extends BaseAdapter {

	private Context context;
	private String[] items;

	public OptionsAdapter(Context context, String[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView can only be a TextView this adapter made earlier, so the cast holds. A new
		// view is styled once; a reused one only gets new text.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(context);
			// Converts 12dp to pixels: density 2.0 gives 24 px on every side. The cast truncates,
			// so 2.625 gives 31.5, which becomes 31.
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			tv.setPadding(pad, pad, pad, pad);
			tv.setTextSize(15);
			tv.setTextColor(context.getResources().getColor(R.color.text_333));
		}
		tv.setText(items[position]);
		return tv;
	}
}
