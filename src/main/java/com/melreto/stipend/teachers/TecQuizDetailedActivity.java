/*
 * Tutor's view of one question. It loads the question, the asker and any reply from
 * QUEASKDETAILLIST_URL, using the userId and queId extras. Submitting first checks the text and
 * shows a loading dialog. Any picked pictures are uploaded to QUEUPLOAD_URL, and the returned
 * value goes into replyImg; the reply is then posted to REPLYAPP_URL. loadingDialog is shared by
 * the upload and reply callbacks, and whichever ends the chain dismisses it. showPics fills both
 * picture grids and opens the full-screen viewer on a tap.
 */
package com.melreto.stipend.teachers;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaiky.imagespickers.ImageConfig;
import com.jaiky.imagespickers.ImageSelector;
import com.melreto.stipend.R;
import com.melreto.stipend.adapters.GrideViewImageAdapter;
import com.melreto.stipend.bases.BaseNetActivity;
import com.melreto.stipend.codes.CodeContent;
import com.melreto.stipend.communals.PicturePlusWebActivity;
import com.melreto.stipend.students.GlideLoader;
import com.melreto.stipend.utlis.DialogUtils;
import com.melreto.stipend.utlis.JSonObjectUtils;
import com.melreto.stipend.utlis.LoadingDialog;
import com.melreto.stipend.utlis.RegularUtils;
import com.melreto.stipend.utlis.ToastUtils;
import com.melreto.stipend.utlis.Xutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Shows one question asked of the tutor, as StuQuizDetailedActivity does. An unanswered question
 * (empty ntTxtCon) shows the answer form instead of the reply: text, optional pictures uploaded
 * through queUpload, then replyApp.
 */
public class TecQuizDetailedActivity extends BaseNetActivity {

	/**
	 * Both come from the intent and go with every request; userId here is the id passed in, not
	 * the one in preferences.
	 */
	private String userId;
	private String queId;
	private TextView titelque, stuname, stuque, stutime, tecname, tecque, tectime, tecnameno;
	private ImageView stuhead, techead, techeadno;
	private GridView photowallstu, photowalltec;
	private EditText et_anet;
	private LoadingDialog loadingDialog;
	/**
	 * Filled by the image picker; whether it is empty decides if submitAnswer uploads pictures
	 * before replying.
	 */
	private ArrayList<String> path = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tec_quizdetailed);
		userId = getIntent().getStringExtra("userId");
		queId = getIntent().getStringExtra("queId");

		titelque = (TextView) findViewById(R.id.titel);
		stuname = (TextView) findViewById(R.id.stu_name);
		stuque = (TextView) findViewById(R.id.stu_que);
		stutime = (TextView) findViewById(R.id.stu_time);
		stuhead = (ImageView) findViewById(R.id.iv_stu_head);
		photowallstu = (GridView) findViewById(R.id.photo_wall_stu);
		tecname = (TextView) findViewById(R.id.tec_name);
		tecque = (TextView) findViewById(R.id.tec_que);
		tectime = (TextView) findViewById(R.id.tec_time);
		techead = (ImageView) findViewById(R.id.iv_tec_head);
		photowalltec = (GridView) findViewById(R.id.photo_wall_tec);
		tecnameno = (TextView) findViewById(R.id.tec_name_no);
		techeadno = (ImageView) findViewById(R.id.iv_tec_head_no);
		et_anet = (EditText) findViewById(R.id.et_anet);

		findViewById(R.id.bt_addtp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Allows up to 9 pictures plus a camera option; setContainer also shows the chosen
				// pictures inside ll_toto.
				ImageConfig imageConfig = new ImageConfig.Builder(new GlideLoader())
						.steepToolBarColor(getResources().getColor(R.color.titleBlue))
						.titleBgColor(getResources().getColor(R.color.titleBlue))
						.titleSubmitTextColor(getResources().getColor(R.color.white))
						.titleTextColor(getResources().getColor(R.color.white))
						.mutiSelect().mutiSelectMaxSize(9)
						.setContainer((ViewGroup) findViewById(R.id.ll_toto), 4, true)
						.pathList(path).filePath("/temp").showCamera().requestCode(123).build();
				ImageSelector.open(TecQuizDetailedActivity.this, imageConfig);
			}
		});
		findViewById(R.id.bt_okup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitAnswer();
			}
		});
		// The detail is loaded once in onCreate, not again when the screen resumes.
		getDataForDetail();
	}

	private void getDataForDetail() {
		Map<String, String> mymap = new HashMap<String, String>();
		mymap.put("userId", userId);
		mymap.put("queId", queId);
		Xutils.getInstance().post(CodeContent.QUEASKDETAILLIST_URL, mymap, new Xutils.XCallBack() {
			@Override
			public void onResponse(String result) {
				// txtCon is final because the stuque click listener shows the full text in a
				// dialog.
				final String txtCon = JSonObjectUtils.getString(result, "txtCon");
				String ntTxtCon = JSonObjectUtils.getString(result, "ntTxtCon");
				JSONArray ntlist = JSonObjectUtils.getArrayStr(JSonObjectUtils.getString(result, "ntList"));
				JSONArray stulist = JSonObjectUtils.getArrayStr(JSonObjectUtils.getString(result, "stuList"));
				JSONArray qlist = JSonObjectUtils.getArrayStr(JSonObjectUtils.getString(result, "qList"));
				// An empty qList leaves the reply unused, so every view keeps its layout default.
				if (qlist.length() == 0) {
					return;
				}
				titelque.setText(JSonObjectUtils.getJSONObj(qlist, 0, "title"));
				stutime.setText("发表于： " + RegularUtils.getDatetime(JSonObjectUtils.getJSONObjLong(qlist, 0, "queTime")));
				// Asker data comes from index 0 of stuList, and the tutor data below from index 0
				// of ntList.
				stuname.setText(JSonObjectUtils.getJSONObj(stulist, 0, "realname"));
				stuque.setText(txtCon);
				stuque.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtils.show(TecQuizDetailedActivity.this, txtCon);
					}
				});
				Xutils.getInstance().bindCommonImage(stuhead, CodeContent.BASE_URL + JSonObjectUtils.getJSONObj(stulist, 0, "portrait"), true);
				showPics(photowallstu, JSonObjectUtils.getString(result, "picCon"));

				String ntrealname = JSonObjectUtils.getJSONObj(ntlist, 0, "realname");
				String ntportrait = CodeContent.BASE_URL + JSonObjectUtils.getJSONObj(ntlist, 0, "portrait");
				// The question counts as answered only when ntTxtCon is non-empty, whatever
				// ntPicCon holds.
				boolean answered = !TextUtils.isEmpty(ntTxtCon);
				// The two blocks are switched together, so exactly one of them is visible.
				findViewById(R.id.rl_yesan).setVisibility(answered ? View.VISIBLE : View.GONE);
				findViewById(R.id.rl_noan).setVisibility(answered ? View.GONE : View.VISIBLE);
				if (answered) {
					tecname.setText(ntrealname);
					tecque.setText(ntTxtCon);
					// The reply time is read from the question record, queReplyTime in qList, not
					// from ntList.
					tectime.setText("回答于： " + RegularUtils.getDatetime(JSonObjectUtils.getJSONObjLong(qlist, 0, "queReplyTime")));
					Xutils.getInstance().bindCommonImage(techead, ntportrait, true);
					showPics(photowalltec, JSonObjectUtils.getString(result, "ntPicCon"));
				} else {
					tecnameno.setText(ntrealname);
					Xutils.getInstance().bindCommonImage(techeadno, ntportrait, true);
				}
			}
		});
	}

	/**
	 * picCon is a comma-separated list of relative paths; an empty one leaves the grid empty.
	 */
	private void showPics(GridView grid, String picCon) {
		if (picCon.length() == 0) {
			return;
		}
		// "a/1.jpg,a/2.jpg" gives two cells with URLs BASE_URL+"a/1.jpg" and BASE_URL+"a/2.jpg";
		// the relative paths themselves go to the adapter and to the viewer.
		final String[] picConArr = picCon.split(",");
		ArrayList<String> urls = new ArrayList<String>();
		for (int i = 0; i < picConArr.length; i++) {
			urls.add(CodeContent.BASE_URL + picConArr[i]);
		}
		grid.setAdapter(new GrideViewImageAdapter(this, grid, picConArr, urls));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getApplicationContext(), PicturePlusWebActivity.class);
				intent.putExtra("position", position);
				// The viewer receives the relative paths, not the full URLs built above, together
				// with the tapped index.
				intent.putExtra("loorweb", picConArr);
				startActivity(intent);
			}
		});
	}

	private void submitAnswer() {
		// The text is checked after trimming but sent untrimmed, so leading and trailing spaces
		// reach the server.
		String replyTxt = et_anet.getText().toString();
		if (TextUtils.isEmpty(replyTxt.trim())) {
			ToastUtils.show(getApplicationContext(), "回答内容不能为空");
			return;
		}
		// Final so the upload callback can add replyImg before passing the map to reply.
		final Map<String, String> strmaps = new HashMap<String, String>();
		strmaps.put("userId", userId);
		strmaps.put("queId", queId);
		strmaps.put("replyTxt", replyTxt);
		// A new dialog is made for each submission. It stays up until the upload fails or the
		// reply returns.
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage("正在上传...").show();
		if (path.size() > 0) {
			Map<String, String> idmaps = new HashMap<String, String>();
			idmaps.put("userId", userId);
			Map<String, String> mymaps = new HashMap<String, String>();
			for (int i = 0; i < path.size(); i++) {
				// Each picture goes under key que0, que1 and so on, in picking order; three
				// pictures give que0 to que2.
				mymaps.put("que" + i, path.get(i));
			}
			Xutils.getInstance().upLoadAlumPic(CodeContent.QUEUPLOAD_URL, idmaps, mymaps, new Xutils.XCallBack() {
				@Override
				public void onResponse(String result) {
					// An empty result field means the upload failed. The reply is then not sent,
					// and the form stays for another try.
					String resultstr = JSonObjectUtils.getString(result, "result");
					if (TextUtils.isEmpty(resultstr)) {
						loadingDialog.dismiss();
						ToastUtils.show(getApplicationContext(), "图片上传失败");
					} else {
						// The non-empty result is forwarded unchanged as replyImg.
						strmaps.put("replyImg", resultstr);
						reply(strmaps);
					}
				}
			});
		} else {
			// replyImg is always present in the reply request; it is empty when no picture was
			// chosen.
			strmaps.put("replyImg", "");
			reply(strmaps);
		}
	}

	private void reply(Map<String, String> strmaps) {
		Xutils.getInstance().post(CodeContent.REPLYAPP_URL, strmaps, new Xutils.XCallBack() {
			@Override
			public void onResponse(String result) {
				// Dismissed first, on success or failure alike. On failure the screen stays open,
				// so the answer can be sent again.
				loadingDialog.dismiss();
				// TecAnsweringActivity reloads its list on resume, so the row shows as answered.
				if (TextUtils.equals("succ", JSonObjectUtils.getString(result, "success"))) {
					ToastUtils.show(getApplicationContext(), "回答成功");
					finish();
				} else {
					ToastUtils.show(getApplicationContext(), "回答提交失败");
				}
			}
		});
	}
}
