/*
 * Checks, every time a screen comes to the foreground, whether the server still reports the same
 * login status that was saved on the device. onResume starts the check before calling the
 * superclass, so the activity resumes without waiting for the reply. The Xutils callback compares
 * the reply's loginStatus with the saved value and opens a relogin dialog only when they differ.
 * Both dialog buttons finish this activity, and the confirm button also opens MainActivity first.
 */
package com.melreto.stipend.bases;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.melreto.stipend.MainActivity;
import com.melreto.stipend.R;
import com.melreto.stipend.codes.CodeContent;
import com.melreto.stipend.utlis.JSonObjectUtils;
import com.melreto.stipend.utlis.SharePreferenceUtils;
import com.melreto.stipend.utlis.Xutils;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 网络方面Activity提供需要网络的界面的基类
 * @ClassName: BaseHttpActivity   
 */
public class BaseHttpActivity extends BaseNetActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	protected void onResume() {
		checkLoginState();
		super.onResume();
	}
	
	/**
	 * 每次界面显示时检查登录状态
	 */
	private void checkLoginState() {
		// When no user is saved, an empty string is sent as userId.
		String userID = SharePreferenceUtils.getString(getApplicationContext(), CodeContent.USERID, "");
		// This is read once, before the request, and captured as final so the callback compares
		// against it; 51 is used when nothing is stored.
		final int oldState = SharePreferenceUtils.getInt(getApplicationContext(), CodeContent.LOGIN_STATE, 51);
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("userId", userID);
		Xutils.getInstance().post(CodeContent.CHECK_LOGINSTATE_URL, maps, new Xutils.XCallBack() {
			@Override
			public void onResponse(String result) {
				int getlogincode = JSonObjectUtils.getInteger(result, "loginStatus");
				// A difference in either direction shows the dialog, and an equal status does
				// nothing.
				if(oldState != getlogincode){
					//多端登录
					showUpdataDialog();
				}
			}
		});
	}
	
	/**
	 * 提示多端登陆
	 */
	protected void showUpdataDialog() {
		final Dialog dialog = new Dialog(this,R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_relogin);
		// Touching outside the dialog cannot close it, so the user has to pick one of the two
		// buttons.
		dialog.setCanceledOnTouchOutside(false);
		
		View bt_dialog_ensure = dialog.findViewById(R.id.bt_dialog_ensure);
		bt_dialog_ensure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startActivity(new Intent(getApplicationContext(), MainActivity.class));
				finish();
			}
		});
		View bt_dialog_cancel = dialog.findViewById(R.id.bt_dialog_cancel);
		bt_dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Cancel closes this screen too, only without opening MainActivity.
				finish();
			}
		});
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
	}
	
}
