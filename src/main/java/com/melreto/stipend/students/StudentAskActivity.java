/*
 * Form for a student to ask a network tutor a question. Subjects and their tutors are fetched into
 * parallel arrays indexed by subject, and a popup list standing in for a spinner sets subid and
 * objectid from the chosen index. Submit checks the tutor, title and text, then either uploads the
 * picked images first and posts addQuestion with the returned image string, or posts addQuestion
 * at once with an empty image field. Success opens StudentQuizActivity and closes this screen.
 */
package com.melreto.stipend.students;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaiky.imagespickers.ImageConfig;
import com.jaiky.imagespickers.ImageSelector;
import com.melreto.stipend.R;
import com.melreto.stipend.adapters.OptionsAdapter;
import com.melreto.stipend.bases.BaseNetActivity;
import com.melreto.stipend.utlis.JSonObjectUtils;
import com.melreto.stipend.utlis.LoadingDialog;
import com.melreto.stipend.utlis.SharePreferenceUtils;
import com.melreto.stipend.utlis.ToastUtils;
import com.melreto.stipend.utlis.Xutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class StudentAskActivity extends BaseNetActivity {
	private TextView updatabt;
	private ImageConfig imageConfig;
	public final static int REQUEST_CODE = 123;
	private LinearLayout llContainer;
	private PopupWindow pop = null;
	/**
	 * Passed to the picker as its path list; on submit each entry is uploaded, and an empty list
	 * skips the upload.
	 */
	private ArrayList<String> path = new ArrayList<>();
	private EditText titlele;
	private EditText notele;
	private String mUserId;
	private OptionsAdapter optionsAdapter;
	/**
	 * objects, objectids, subNames, subIds and subaddntnames are parallel: index i of each
	 * describes the same subject.
	 */
	private String[] objects;
	private LinearLayout ll_popup;
	private PopupWindow selectPopupWindow;
	private ListView poplistView;
	private RelativeLayout likespinnerrl;
	private int spinnerwidth;
	private TextView objecttv;
	private String[] objectids;
	private String objectid;
	private String[] subNames;
	Context mContext;
	LoadingDialog loadingDialog;
	private String subid;
	private String[] subIds;
	private String[] subaddntnames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stuask);

		mContext = this;
		mUserId = SharePreferenceUtils.getString(this, "userid","");
		titlele=(EditText) findViewById(R.id.quetitle);
		notele = (EditText) findViewById(R.id.quenote);
		updatabt =(TextView) findViewById(R.id.updatabt);
		
		llContainer = (LinearLayout) findViewById(R.id.llContainer);
		findViewById(R.id.tv_addpic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker config is rebuilt on every tap, allows up to nine selections, shows
				// previews in llContainer and reports back with REQUEST_CODE.
				imageConfig = new ImageConfig.Builder(new GlideLoader())
						.steepToolBarColor(getResources().getColor(R.color.titleBlue))
						.titleBgColor(getResources().getColor(R.color.titleBlue))
						.titleSubmitTextColor(getResources().getColor(R.color.white))
						.titleTextColor(getResources().getColor(R.color.white))
						.mutiSelect().mutiSelectMaxSize(9)
						.setContainer(llContainer,4,true)
						.pathList(path).filePath("/temp").showCamera().requestCode(REQUEST_CODE).build();
				ImageSelector.open(StudentAskActivity.this, imageConfig); // 开启图片选择器
			}
		});
		
		//点击提交所有内容
		updatabt.setOnClickListener(new View.OnClickListener() {
		@Override
			public void onClick(View v) {
				// Built before validation from the last popup choice, e.g. subid "12" and objectid
				// "34" give "12/34".
				String subIdtotle = subid+"/"+objectid;
				final String qTitle = titlele.getText().toString();
				final String questionnote = notele.getText().toString();
				// Checks run in this order: no tutor chosen (label still shows the prompt), tutor
				// id "0" meaning the subject has none, empty title, then empty text.
				if(objecttv.getText().toString().equals("请选择网络导师")){
					ToastUtils.show(getApplicationContext(), "请选择网络导师");
				}else if(TextUtils.equals(objectid, "0")){
					ToastUtils.show(getApplicationContext(), "该科目暂无导师，不能提问");
				}else if (TextUtils.isEmpty(qTitle)) {
					ToastUtils.show(getApplicationContext(), "标题不能为空");
				} else if (TextUtils.isEmpty(questionnote)) {
					ToastUtils.show(getApplicationContext(), "内容不能为空");
				}else {
					// Dismissed in the upload callback or in uoDataStr, so it stays up across both
					// requests.
					loadingDialog = new LoadingDialog(mContext);
					loadingDialog.setMessage("正在上传...").show();
					
					final Map<String, String> strmaps = new HashMap<String, String>();
					strmaps.put("userId",mUserId);
					strmaps.put("subId", subIdtotle);
					strmaps.put("qTitle",qTitle);
					strmaps.put("questionTxt",questionnote);
					
					System.out.println();
					//1.有图片先上传图片
					if (path.size()>0) {
						Map<String, String> idmaps = new HashMap<String, String>();
						idmaps.put("userId",mUserId);
						
						Map<String, String> mymaps = new HashMap<String, String>();
						// Files are keyed que0, que1 and so on in list order.
						for(int i = 0;i<path.size();i++){
							mymaps.put("que"+i ,path.get(i));
						}
				
						Xutils.getInstance().upLoadAlumPic("https://www.app.example/questionApp.do?action=queUpload", idmaps, mymaps, new Xutils.XCallBack() {
							@Override
							public void onResponse(String result) {
								loadingDialog.dismiss();
								// An empty "result" counts as a failed upload; otherwise its value
								// becomes the questionimg sent with the text.
								String resultstr = JSonObjectUtils.getString(result, "result");
								if(TextUtils.isEmpty(resultstr)){
									ToastUtils.show(getApplicationContext(), "图片上传失败");
								}else{
								//提交文字及image地址
									strmaps.put("questionimg",resultstr);
								    uoDataStr(strmaps);
								}
							}
						});
						return;
					}else{
						//无图片
						strmaps.put("questionimg","");
						uoDataStr(strmaps);
					}
				}
				
		}
	});
}

	/**
	 * Needs loadingDialog to be shown already. Only a response body of exactly "true" counts as
	 * success; then the question list opens and this form finishes.
	 */
	protected void uoDataStr(Map<String, String> strmaps) {
		Xutils.getInstance().post("https://www.app.example/questionApp.do?action=addQuestion", strmaps, new Xutils.XCallBack() {

			@Override
			public void onResponse(String result) {
				loadingDialog.dismiss();
				if(TextUtils.equals(result, "true")){
					startActivity(new Intent(StudentAskActivity.this, StudentQuizActivity.class));
					finish();
				}else{ ToastUtils.show(getApplicationContext(), "问题提交失败");}
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		//获取学生所有科目及科目下的老师
		getNTAndObject();
		initspinnerview();
	}
	
	//控件初始化及监听
	private void initspinnerview() {
		likespinnerrl = (RelativeLayout) findViewById(R.id.likespinnerrl);
		objecttv = (TextView) findViewById(R.id.object_tv);
		// Read here instead of in onCreate because the row has a width only once it is laid out;
		// before that getWidth returns 0.
		spinnerwidth = likespinnerrl.getWidth();
		likespinnerrl.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				// The labels and tutor ids are taken from the fields when the user taps, so a
				// fresh popup always uses the latest loaded arrays.
				initPopuWindow(objecttv, subaddntnames, objectids);
				popupWindwShowing(objecttv);
			}

			
		});
	}
	
	//popwindow初始化1
	protected void initPopuWindow(final TextView textview,final String[] names,final String[] ids) {
		
		View popupView = getLayoutInflater().inflate(R.layout.popw_sinneper,null);
		poplistView = (ListView) popupView.findViewById(R.id.list);
		optionsAdapter = new OptionsAdapter(this,names);
		poplistView.setAdapter(optionsAdapter);
		poplistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
				textview.setText(names[position]);
				// The tapped index picks the matching tutor id and subject id from the parallel
				// arrays.
				objectid = ids[position];
				subid=subIds[position];
				selectPopupWindow.dismiss();
			}
		});
		// The popup is as wide as the spinner row and is focusable, so it receives taps and Back
		// while open.
		selectPopupWindow = new PopupWindow(popupView,spinnerwidth,ViewGroup.LayoutParams.WRAP_CONTENT,true);
		// 允许触摸弹窗外部
		selectPopupWindow.setOutsideTouchable(true);
		// A background drawable is set so that touching outside the popup dismisses it.
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	
	//popwindow初始化2
	private void popupWindwShowing(TextView view){
		// The -1 vertical offset pulls the list up one pixel so it overlaps the label's lower
		// edge.
		selectPopupWindow.showAsDropDown(view, 0, -1);
	}
	
	//获取学生所有科目及科目下的老师
	private void getNTAndObject() {
		Map<String ,String> ntmap = new HashMap<String, String>();
		ntmap.put("userId",mUserId);
		Xutils.getInstance().post("https://www.app.example/questionApp.do?action=getSubjectAndNT", ntmap, new Xutils.XCallBack() {
			
			@Override
			public void onResponse(String result) {
				String subNT = JSonObjectUtils.getString(result, "subNT");
				try {
					// A parse failure is only logged, and the arrays keep what they held before.
					JSONArray subArray = new JSONArray(subNT);
					subNames = new String[subArray.length()];
					objects = new String[subArray.length()];
					objectids = new String[subArray.length()];
					subIds = new String[subArray.length()];
					subaddntnames = new String[subArray.length()];
					for (int i = 0; i < subArray.length(); i++) {
						
						subNames[i] = subArray.getJSONObject(i).getString("subName");
						
						objects[i] = subArray.getJSONObject(i).getString("netTeacherName");
						
						objectids[i] = subArray.getJSONObject(i).getString("netTeacherId");
					
						subIds[i] = subArray.getJSONObject(i).getString("subId");
						// The popup label joins subject and tutor, e.g. subName "Math" with
						// netTeacherName "T" gives "Math(T)".
						subaddntnames[i] = subNames[i]+"("+objects[i]+")";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
