/*
 * Builds and shows a one-message AlertDialog whose positive button has no listener, so pressing it
 * only dismisses the dialog.
 */
package com.melreto.stipend.utlis;

import android.app.AlertDialog;
import android.content.Context;

public class DialogUtils {

	/** Shows the whole text in a dialog closed with 确定. */
	public static void show(Context context, String text) {
		new AlertDialog.Builder(context).setMessage(text).setPositiveButton("确定", null).show();
	}
}
