/*
 * Pager page that shows a web guidance page in a WebView, passing the stored user id, role id and
 * login state as URL parameters. initView inflates the layout, reads the preferences and adjusts
 * the host window. Each onResume calls initWebView to attach the clients, enable JavaScript and
 * load the page. Each onPause removes cookies, detaches the clients, disables JavaScript and
 * clears the cache, so the next resume starts fresh.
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

public class TecGuidanceActivity extends BaseMainPager {

	private WebView tbsContent;
	private ProgressBar progressBar;
	private String userId;
	private String roleId;
	private View myWebview;
	private int loginStatus;

	public TecGuidanceActivity(Activity activity) {
		super(activity);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View initView(LayoutInflater inflater) {
		myWebview = inflater.inflate(R.layout.activity_web, null);
		// Defaults to 51 when no value is stored. A missing userid or roleid becomes the text
		// "null" in the URL.
		loginStatus = SharePreferenceUtils.getInt(cxt, "login_state",
				51);
		userId = SharePreferenceUtils.getString(cxt, "userid", null);
		roleId = SharePreferenceUtils.getString(cxt, "roleid", null);
		cxt.getWindow().setFormat(PixelFormat.TRANSLUCENT);
		cxt.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		tbsContent = (WebView) myWebview.findViewById(R.id.wv_tbsContent);
		progressBar = (ProgressBar) myWebview.findViewById(R.id.pb_progressBar);
		return myWebview;
	}

	/**
	 * Must run after initView, since it uses tbsContent and progressBar, which are assigned there.
	 */
	private void initWebView() {

		tbsContent.setWebViewClient(new WebViewClient() {

			// 在当前WebView中打开链接
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		WebSettings webSetting = tbsContent.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		tbsContent
				.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						// Hides the bar once loading reaches 100 and otherwise shows the current
						// percentage.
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
		// The values are joined without URL encoding, in the same parameter order as the other web
		// pages.
		tbsContent.loadUrl("https://www.study-portal.example/guideApp.do?action=goGuidePage"
				+ "&userId="
				+ userId
				+ "&roleId="
				+ roleId
				+ "&loginStatus="
				+ loginStatus + "&cilentInfo=appInit");

	}

	@Override
	public void initData() {
	}

	/**
	 * 页面暂停时清除缓存和cookie
	 */
	@Override
	public void onPause() {
		// createInstance comes before getInstance, and sync applies the removal of all cookies.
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
		// The clients, JavaScript and the page are set up again here because onPause removed them.
		initWebView();
		super.onResume();
	}

}
