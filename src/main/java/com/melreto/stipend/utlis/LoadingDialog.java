/*
 * Builds a spinner dialog from the loading_dialog layout in the MyDialog style. setMessage returns
 * the dialog, so the text and show can be chained.
 */
package com.melreto.stipend.utlis;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.melreto.stipend.R;

/**
 * Modal "please wait" dialog with a spinner and a message, e.g.
 * new LoadingDialog(ctx).setMessage("正在上传...").show().
 */
public class LoadingDialog extends Dialog {

	private TextView tv_text;

	public LoadingDialog(Context context) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.loading_dialog);
		// Must follow setContentView, since the view only exists once the layout is inflated into
		// the dialog.
		tv_text = (TextView) findViewById(R.id.tv_text);
	}

	public LoadingDialog setMessage(String message) {
		tv_text.setText(message);
		return this;
	}
}
