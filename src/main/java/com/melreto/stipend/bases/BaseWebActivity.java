/*
 * Base activity for screens that show a server page in a WebView. onCreate sets the activity_web
 * layout and reads the saved login status, user ID and role ID. A subclass then calls initview
 * with a path, which sets up the WebView and loads that path under BASE_URL with the three values
 * added as query parameters. Links with the same scheme and host as BASE_URL stay inside the
 * WebView, and any other link is handed to an outside app. The back key opens a confirm dialog
 * whose confirm button clears cookies and cache, then finishes.
 */
package com.melreto.stipend.bases;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.melreto.stipend.R;
import com.melreto.stipend.codes.CodeContent;
import com.melreto.stipend.utlis.SharePreferenceUtils;

/**
 * @Description: 加载网页界面的基类
 * @ClassName: BaseWebActivity
 */
@SuppressLint("SetJavaScriptEnabled")
public class BaseWebActivity extends BaseNetActivity {

	private WebView tbsContent;
	/**
	 * These are static, so all instances share them; each onCreate overwrites them with the saved
	 * values.
	 */
	private static String userId, roleId;
	private int statusBarHeight1, loginStatus;
	private ProgressBar progressBar;
	private Context mWebContxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		mWebContxt = this;
		loginStatus = SharePreferenceUtils.getInt(mWebContxt,CodeContent.LOGIN_STATE, 51);
		// The default is null, and string concatenation in initview turns a missing value into the
		// literal text null in the URL.
		userId = SharePreferenceUtils.getString(mWebContxt,CodeContent.USERID,null);
		roleId = SharePreferenceUtils.getString(mWebContxt,CodeContent.ROLEID,null);
		
		getWindow().setFormat(PixelFormat.TRANSLUCENT);// 设置背景透明
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
	}

	/**
	 * 初始化控件和注册监听事件
	 */
	public void initview(String urlstr) {
		// onPause and onResume use tbsContent, so a subclass needs to call this during its own
		// onCreate, after super.onCreate has set the layout and before the activity first resumes.
		tbsContent = (WebView) findViewById(R.id.wv_tbsContent);// 显示页面
		progressBar = (ProgressBar) findViewById(R.id.pb_progressBar);// 进度条
		tbsContent.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isAppPage(url)) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						// 没有可以打开该链接的应用
					}
				}
				// Returning true tells the WebView the navigation was handled here, whether it was
				// reloaded in view or sent out as an intent.
				return true;
			}
		});
		// 支持javascript
		WebSettings webSetting = tbsContent.getSettings();
		webSetting.setJavaScriptEnabled(true);//允许JavaScript执行
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);//允许JavaScript执行window,open
		tbsContent.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// 判断进度条是否完成
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);// 隐藏加载进度条
					progressBar.setBackgroundResource(R.drawable.progressbar_5ab7d9);
				}
				else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
			}
		});
		// urlstr is followed directly by &userId, so it has to contain its own query already. For
		// example, urlstr "a.do?action=x" gives BASE_URL + "a.do?action=x&userId=…".
		tbsContent.loadUrl(CodeContent.BASE_URL+urlstr+"&userId="+userId+"&roleId="+roleId+"&loginStatus="+loginStatus+"&cilentInfo=appInit");
	}

	/**
	 * 判断链接是否属于本平台域名
	 */
	private static boolean isAppPage(String url) {
		if (url == null) {
			return false;
		}
		Uri base = Uri.parse(CodeContent.BASE_URL);
		Uri target = Uri.parse(url);
		// Scheme and host are compared without regard to case; the port and path are not checked.
		return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
				&& base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost());
	}

	/**
	 * 保证在 pause 或 resume 时得到正确的响应。 通过webview回调
	 */
	@Override
	protected void onPause() {
		tbsContent.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		tbsContent.onResume();
		super.onResume();
	}

	/**
	 * 用户按下返回键时弹出对话框，确认后清除缓存和Cookie并退出该Activity。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == event.KEYCODE_BACK) {
			final Dialog isExit=new Dialog(mWebContxt,R.style.MyDialog);
			isExit.setContentView(R.layout.dialog_webgoback);
			isExit.setCanceledOnTouchOutside(false);
	    	//确定
	    	Button bt_dialog_ensure = (Button) isExit.findViewById(R.id.bt_dialog_ensure);
			bt_dialog_ensure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// CookieSyncManager.createInstance has to run before getInstance, which the
					// sync call below depends on.
					CookieSyncManager.createInstance(getApplicationContext());  
					CookieManager cookieManager = CookieManager.getInstance();           
					cookieManager.removeAllCookie();
					CookieSyncManager.getInstance().sync(); 
					
					// The clients are detached and JavaScript is turned off before the cache is
					// cleared, so no further page events reach this activity while it finishes.
					tbsContent.setWebChromeClient(null);
					tbsContent.setWebViewClient(null);
					tbsContent.getSettings().setJavaScriptEnabled(false);
					tbsContent.clearCache(true);
					
					isExit.dismiss();
					finish();
				}
			});
	    	//取消
	    	Button bt_dialog_cancel = (Button) isExit.findViewById(R.id.bt_dialog_cancel);
			bt_dialog_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isExit.dismiss();
				}
			});
	    	isExit.show();
			
		}
		return false;
	}
	
}
