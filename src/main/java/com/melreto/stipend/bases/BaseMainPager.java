/*
 * Base class for a page that is not an Activity itself but builds its view inside a host activity.
 * The constructor gets a LayoutInflater from that activity and immediately calls the subclass's
 * initView, keeping the returned root for getRootView. initData and the empty lifecycle hooks are
 * left for the host to call. The class also carries the same login-status check and relogin dialog
 * as the activity bases, using the stored activity as the Dialog and Intent context.
 */
package com.melreto.stipend.bases;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.melreto.stipend.MainActivity;
import com.melreto.stipend.R;
import com.melreto.stipend.codes.CodeContent;
import com.melreto.stipend.utlis.JSonObjectUtils;
import com.melreto.stipend.utlis.SharePreferenceUtils;
import com.melreto.stipend.utlis.Xutils;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseMainPager {
	public Activity cxt;
	private LayoutInflater inflater;
	private View view;

	public BaseMainPager(Activity activity) {
		this.cxt = activity;
		inflater = (LayoutInflater) cxt
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// initView runs inside this superclass constructor, before the subclass's own field
		// initialisers and constructor body, so an override must not depend on them.
		view = initView(inflater);
	}

	/**
	 * 返回由initView创建的根布局
	 * 
	 * @return
	 */
	public View getRootView() {
		return view;
	}

	// 由子类指定具体的布局和加载数据
	public abstract View initView(LayoutInflater inflater);

	/**
	 * 当Pager被显示的时候，必须调用该方法。请求数据，初始化页面的一些数据。
	 */
	public abstract void initData();

	/**
	 * These do nothing by default, so a subclass overrides only the hooks it needs.
	 */
	public void onResume() {

	}

	public void onPause() {

	}

	public void onDestroy() {

	}
	
	/**
	 * 每次界面显示时检查登录状态
	 */
	private void checkLoginState() {
		String userID = SharePreferenceUtils.getString(cxt, CodeContent.USERID, "");
		// 51 is used when nothing is stored, and the value is captured as final so the callback
		// can compare against it.
		final int oldState = SharePreferenceUtils.getInt(cxt, CodeContent.LOGIN_STATE, 51);
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("userId", userID);
		Xutils.getInstance().post(CodeContent.CHECK_LOGINSTATE_URL, maps, new Xutils.XCallBack() {
			@Override
			public void onResponse(String result) {
				int getlogincode = JSonObjectUtils.getInteger(result, "loginStatus");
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
		final Dialog dialog = new Dialog(cxt,R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_relogin);
		dialog.setCanceledOnTouchOutside(false);
		
		View bt_dialog_ensure = dialog.findViewById(R.id.bt_dialog_ensure);
		bt_dialog_ensure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Unlike the activity version, neither button finishes the host activity here:
				// confirm starts MainActivity on top of it and cancel only dismisses.
				cxt.startActivity(new Intent(cxt, MainActivity.class));
			}
		});
		View bt_dialog_cancel = dialog.findViewById(R.id.bt_dialog_cancel);
		bt_dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
	}

}
