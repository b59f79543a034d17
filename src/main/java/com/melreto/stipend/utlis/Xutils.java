/*
 * Funnels every HTTP call and image load through xUtils3. Each request method first passes its URL
 * through route, then builds RequestParams and hands callback(cb) to x.http(), which adapts the
 * result to the single XCallBack method. Image binding builds its URL with imageUrl and then route
 * as well. The singleton keeps no per-request state.
 */
package com.melreto.stipend.utlis;

import android.widget.ImageView;

import com.melreto.stipend.codes.CodeContent;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.io.File;
import java.util.Map;

/**
 * Wrapper around xUtils3 requests and image loading. The callback runs on the UI thread with the
 * body ("" when empty), or with null when the request fails.
 * When the system property stipend.server is set (e.g. http://127.0.0.1:8080), every URL is sent
 * to that origin instead of its own scheme and host.
 */
public class Xutils {

	private static Xutils instance;

	public interface XCallBack {
		void onResponse(String result);
	}

	public static synchronized Xutils getInstance() {
		if (instance == null) {
			instance = new Xutils();
		}
		return instance;
	}

	/** Form POST; the params go in the body. */
	public void post(String url, Map<String, String> params, XCallBack cb) {
		RequestParams rp = new RequestParams(route(url));
		// Values are added as text fields, in the map's iteration order.
		for (Map.Entry<String, String> e : params.entrySet()) {
			rp.addBodyParameter(e.getKey(), e.getValue());
		}
		x.http().post(rp, callback(cb));
	}

	/** GET of the URL as it is. */
	public void get(String url, XCallBack cb) {
		x.http().get(new RequestParams(route(url)), callback(cb));
	}

	/** Multipart upload; files maps a form field to its file. */
	public void upLoadFile(String url, Map<String, String> params, Map<String, File> files, XCallBack cb) {
		RequestParams rp = multipart(url, params);
		for (Map.Entry<String, File> e : files.entrySet()) {
			// Each File is sent as a file part under its key, after the text fields that multipart
			// has already added.
			rp.addBodyParameter(e.getKey(), e.getValue());
		}
		x.http().post(rp, callback(cb));
	}

	/** Multipart upload; files maps a form field to a local file path. */
	public void upLoadAlumPic(String url, Map<String, String> params, Map<String, String> files, XCallBack cb) {
		RequestParams rp = multipart(url, params);
		for (Map.Entry<String, String> e : files.entrySet()) {
			// Paths are wrapped as File without checking that they exist.
			rp.addBodyParameter(e.getKey(), new File(e.getValue()));
		}
		x.http().post(rp, callback(cb));
	}

	/** fullUrl false: url is relative to CodeContent.BASE_URL, unless it has its own scheme (the home pages pass full URLs with false). */
	public void bindCommonImage(ImageView iv, String url, boolean fullUrl) {
		x.image().bind(iv, imageUrl(url, fullUrl));
	}

	public void bindCircularImage(ImageView iv, String url, boolean fullUrl) {
		x.image().bind(iv, imageUrl(url, fullUrl), new ImageOptions.Builder().setCircular(true).build());
	}

	private RequestParams multipart(String url, Map<String, String> params) {
		RequestParams rp = new RequestParams(route(url));
		// Multipart is forced so that text fields and files travel in one body.
		rp.setMultipart(true);
		for (Map.Entry<String, String> e : params.entrySet()) {
			rp.addBodyParameter(e.getKey(), e.getValue());
		}
		return rp;
	}

	private String imageUrl(String url, boolean fullUrl) {
		// With fullUrl false, a value like img/a.png becomes BASE_URL + img/a.png, while a value
		// containing :// is used unchanged. Either way, route may then swap the origin.
		return route(fullUrl || (url != null && url.contains("://")) ? url : CodeContent.BASE_URL + url);
	}

	/** Replaces scheme and host with the stipend.server origin when that property is set. */
	private static String route(String url) {
		String server = System.getProperty("stipend.server");
		// A URL without :// has no host to replace and is returned as it is.
		int host = url == null ? -1 : url.indexOf("://");
		if (server == null || server.length() == 0 || host < 0) {
			return url;
		}
		int path = url.indexOf('/', host + 3);
		if (server.endsWith("/")) {
			// Dropping a trailing slash avoids a double slash when the path is appended.
			server = server.substring(0, server.length() - 1);
		}
		return server + (path < 0 ? "" : url.substring(path));
	}

	private static Callback.CommonCallback<String> callback(final XCallBack cb) {
		return new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				// An empty body becomes "", which keeps null free to mean failure.
				cb.onResponse(result == null ? "" : result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// isOnCallback: the error came from the caller's own onResponse; do not call it twice.
				if (!isOnCallback) {
					cb.onResponse(null);
				}
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		};
	}
}
