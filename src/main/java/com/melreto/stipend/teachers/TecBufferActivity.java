/*
 * Pager page that shows a web study-log page inside a WebView, passing the stored user id, role id
 * and login state as URL parameters. initView only inflates the layout, reads the preferences and
 * adjusts the host window. onResume configures the WebView and loads the page. onPause removes
 * every cookie, detaches both clients, turns JavaScript off and clears the cache, so each resume
 * rebuilds the WebView setup and loads the page again.
 */
package com.melreto.stipend.teachers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.melreto.stipend.R;
import com.melreto.stipend.bases.BaseMainPager;
import com.melreto.stipend.utlis.SharePreferenceUtils;

public class TecBufferActivity extends BaseMainPager {

	private WebView tbsContent;
	private ProgressBar progressBar;
	private String userId;
	private String roleId;
	private int loginStatus;
	LayoutInflater mInflater;
	private View myWebview;

	public TecBufferActivity(Activity activity) {
		super(activity);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View initView(LayoutInflater inflater) {
		myWebview = inflater.inflate(R.layout.activity_web, null);
		// Defaults to 51 when no value is stored. userId and roleId default to null, which would
		// be added to the URL as the text "null".
		loginStatus = SharePreferenceUtils.getInt(cxt, "login_state",
				51);
		userId = SharePreferenceUtils.getString(cxt, "userid", null);
		roleId = SharePreferenceUtils.getString(cxt, "roleid", null);
		// Changes the host activity's window, not just this page: translucent pixel format, layout
		// resized for the keyboard, and the keyboard hidden at start.
		cxt.getWindow().setFormat(PixelFormat.TRANSLUCENT);
		cxt.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		tbsContent = (WebView) myWebview.findViewById(R.id.wv_tbsContent);
		progressBar = (ProgressBar) myWebview.findViewById(R.id.pb_progressBar);
		return myWebview;
	}

	@Override
	public void initData() {
	}

	/**
	 * 页面暂停时清除缓存和cookie
	 */
	@Override
	public void onPause() {
		// The sync manager instance is created before getInstance is called, and sync pushes the
		// cookie removal through.
		CookieSyncManager.createInstance(cxt);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
		tbsContent.setWebChromeClient(null);
		tbsContent.setWebViewClient(null);
		tbsContent.getSettings().setJavaScriptEnabled(false);
		tbsContent.clearCache(true);
		super.onPause();
	}

	@Override
	public void onResume() {
		// Configuration runs before super.onResume, so the clients removed in onPause are attached
		// again before the page loads.
		initdatasre();
		super.onResume();
	}

	private void initdatasre() {

		tbsContent.setWebViewClient(new WebViewClient() {

			// 在当前WebView中打开链接
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL here keeps every clicked link inside this
				// WebView.
				view.loadUrl(url);
				return true;
			}
		});

		// WebSettings 可以获取到内置浏览器 的设置工具类对象
		WebSettings webSetting = tbsContent.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		tbsContent
				.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						// At 100 the bar is hidden; any lower value shows the bar and sets it to
						// that percentage.
						if (newProgress == 100) {
							progressBar.setVisibility(View.GONE);
							progressBar
									.setBackgroundResource(R.drawable.progressbar_5ab7d9);
						} else {
							progressBar.setVisibility(View.VISIBLE);
							progressBar.setProgress(newProgress);
						}
					}
				});
		// The query string is built by plain concatenation, with no URL encoding of the values.
		tbsContent.loadUrl("https://www.study-portal.example/buffetApp.do?action=goBuffetStudyLogPage"
				+ "&userId="
				+ userId
				+ "&roleId="
				+ roleId
				+ "&loginStatus="
				+ loginStatus + "&cilentInfo=appInit");
	}

}
