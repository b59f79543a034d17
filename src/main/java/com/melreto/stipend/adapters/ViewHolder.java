/*
 * Holds a single TextView reference so a list row can reuse it.
 */
package com.melreto.stipend.adapters;

import android.widget.TextView;

class ViewHolder {

	TextView textView;
}
