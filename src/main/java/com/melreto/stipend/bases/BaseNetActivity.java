/*
 * Root activity base that tracks network state and colours the status bar. In onCreate it
 * publishes itself through the static evevt field, reads the current state with NetUtil, makes the
 * status bar translucent and tinted, and creates a ToastShowHander. onResume publishes itself
 * again. netMobile changes through inspectNet or onNetChange, and isNetConnect turns it into a
 * boolean.
 */
package com.melreto.stipend.bases;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.melreto.stipend.R;
import com.melreto.stipend.receivers.NetBroadcastReceiver;
import com.melreto.stipend.utlis.NetUtil;
import com.melreto.stipend.utlis.ToastShowHander;

/**
 * @ClassName: BaseNetActivity
 * @Description: 网络状态基类
 */
public class BaseNetActivity extends Activity implements NetBroadcastReceiver.NetEvevt {

	/**
	 * Last known network state code: isNetConnect treats 1 and 0 as connected and every other
	 * value, including -1, as not connected.
	 */
	private int netMobile;
	/**
	 * Static, and replaced in every onCreate and onResume, so it always holds the most recently
	 * created or resumed instance.
	 */
	public static NetBroadcastReceiver.NetEvevt evevt;
	public ToastShowHander toastShowHander;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		evevt = this;// 检测网络广播
		inspectNet();
		stateTitle();
		toastShowHander = new ToastShowHander(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		evevt = this;
	}

	@SuppressLint("InlinedApi")
	@TargetApi(19)
	private void stateTitle() {
		//透明状态栏
		if (Build.VERSION.SDK_INT >= 19) {
			// FLAG_TRANSLUCENT_STATUS only exists from API 19, hence the guard; below that level
			// only the tint manager calls run.
			this.setTranslucentStatus(this, true);
		}
		//创建状态栏的管理实例
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		//激活状态栏设置
		tintManager.setStatusBarTintEnabled(true);
		//设置一个颜色给系统栏
		tintManager.setStatusBarTintResource(R.color.text_64ccf2);
	}

	private void setTranslucentStatus(BaseNetActivity baseNetActivity,
			boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		// The edited attributes have to be written back with setAttributes before the flag change
		// takes effect on the window.
		win.setAttributes(winParams);
	}
	
	public boolean inspectNet() {
		//获取网络连接状态
		netMobile = NetUtil.getNetWorkState(this);
		// Refreshes netMobile and returns the connection answer for the new value in a single
		// call.
		return isNetConnect();
	}

	/**
	 * 检测网络监听
	 * 
	 * @param netMobile
	 */
	@Override
	public void onNetChange(int netMobile) {
		this.netMobile = netMobile;
	}

	public boolean isNetConnect() {
		if (netMobile == 1) {
			return true;
		} else if (netMobile == 0) {
			return true;
		} else if (netMobile == -1) {
			return false;
		}
		return false;
	}
	
}
