/*
 * Changes the avatar. Tapping the local-photo item opens the image picker, which fills path and
 * returns with REQUEST_CODE. onActivityResult then uploads the first chosen file, with the stored
 * user id, to UPLOAD_HEADPIC_URL. A "succ" reply finishes the screen. Any other reply leaves it
 * open with a failure toast, so the user can pick again. Cancel just finishes.
 */
package com.melreto.stipend.communals;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jaiky.imagespickers.ImageConfig;
import com.jaiky.imagespickers.ImageSelector;
import com.melreto.stipend.R;
import com.melreto.stipend.bases.BaseNetActivity;
import com.melreto.stipend.codes.CodeContent;
import com.melreto.stipend.students.GlideLoader;
import com.melreto.stipend.utlis.JSonObjectUtils;
import com.melreto.stipend.utlis.SharePreferenceUtils;
import com.melreto.stipend.utlis.ToastUtils;
import com.melreto.stipend.utlis.Xutils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 更换头像：从本地选一张图片，上传为当前用户的头像，成功后关闭。
 */
public class HeadChangeActivity extends BaseNetActivity {
	/**
	 * Shared by the picker config and the onActivityResult check; a result with any other request
	 * code is ignored.
	 */
	public final static int REQUEST_CODE = 123;
	/**
	 * The picker writes the chosen picture into this list (pathList).
	 */
	private ArrayList<String> path = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_picchange);
		findViewById(R.id.tv_localphoto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// pathList hands the picker this same list, which is how the picked path reaches
				// onActivityResult. mutiSelect is not called here, unlike the answer form's
				// picker.
				ImageConfig imageConfig = new ImageConfig.Builder(new GlideLoader())
						.steepToolBarColor(getResources().getColor(R.color.titleBlue))
						.titleBgColor(getResources().getColor(R.color.titleBlue))
						.titleSubmitTextColor(getResources().getColor(R.color.white))
						.titleTextColor(getResources().getColor(R.color.white))
						.pathList(path).filePath("/temp").requestCode(REQUEST_CODE).build();
				ImageSelector.open(HeadChangeActivity.this, imageConfig); // 单选
			}
		});
		findViewById(R.id.select_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or OK with an empty list, does nothing; only the first path is ever
		// uploaded.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && path.size() > 0) {
			upLoadHead(path.get(0));
		}
	}

	private void upLoadHead(String picPath) {
		Map<String, String> params = new HashMap<String, String>();
		// An empty string is sent if no user id is stored.
		params.put("userId", SharePreferenceUtils.getString(getApplicationContext(), CodeContent.USERID, ""));
		Map<String, File> files = new HashMap<String, File>();
		files.put("file", new File(picPath));
		Xutils.getInstance().upLoadFile(CodeContent.UPLOAD_HEADPIC_URL, params, files, new Xutils.XCallBack() {
			@Override
			public void onResponse(String result) {
				if (TextUtils.equals(JSonObjectUtils.getString(result, "success"), "succ")) {
					ToastUtils.show(getApplicationContext(), "头像修改成功");
					finish();
				} else {
					ToastUtils.show(getApplicationContext(), "头像上传失败");
				}
			}
		});
	}
}
