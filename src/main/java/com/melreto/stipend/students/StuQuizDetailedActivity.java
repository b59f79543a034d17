/*
 * Shows one asked question with its tutor reply. onCreate reads the user, question, read-state and
 * role extras, then initView binds the views and posts queAskDetailList. The response callback
 * copies the top-level fields and the last entry of each list into instance fields, and then calls
 * initData to put them on screen. Each comma-separated picture string becomes a grid of absolute
 * URLs, and tapping a picture opens PicturePlusWebActivity with the tapped position and the raw
 * name array.
 */
package com.melreto.stipend.students;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melreto.stipend.R;
import com.melreto.stipend.adapters.GrideViewImageAdapter;
import com.melreto.stipend.bases.BaseNetActivity;
import com.melreto.stipend.communals.PicturePlusWebActivity;
import com.melreto.stipend.utlis.DialogUtils;
import com.melreto.stipend.utlis.JSonObjectUtils;
import com.melreto.stipend.utlis.RegularUtils;
import com.melreto.stipend.utlis.Xutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class StuQuizDetailedActivity extends BaseNetActivity implements View.OnClickListener {


	private TextView stuque;
	private TextView stutime;
	private TextView tecque;
	private TextView tectime;

	private TextView titelque;
	private String userId;
	private String queId;
	private TextView stuname;
	private ImageView stuhead;
	private TextView tecname;
	private ImageView techead;
	/**
	 * Comma-separated relative picture paths of the question; ntPicCon holds the same for the
	 * reply, and the txt fields hold their texts.
	 */
	private String picCon;
	private String txtCon;
	private String ntPicCon;
	private String ntTxtCon;
	private String ntList;
	private GrideViewImageAdapter mImageAdapter;
	private ArrayList<String> tecDatas;
	private GridView photowalltec;
	private GridView photowallstu;
	private JSONArray ntlistarray;
	private String ntid;
	private String ntportrait;
	private String ntrealname;
	private String qlistres;
	private JSONArray qlistarray;
	private String queTime;
	private String title;
	private String sturealname;
	private String stuportrait;
	private String queReplyTime;
	private JSONArray stulistarray;
	private String stuliststr;
	private String stuid;
	private String isRead;
	private String parsName;
	private Context mContxt;
	/**
	 * These are static, so every instance shares them; each holds the latest split of its picture
	 * string.
	 */
	private static String[] picConArrStu;
	private static String[] picConArrTec;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stu_quizdetailed);
		
		mContxt = this;
		Intent intent=getIntent();
		userId=intent.getStringExtra("userId");
		queId=intent.getStringExtra("queidtogo");
		// initData and the response handler call isRead.equals, so callers are expected to supply
		// "isread": "1" loads a reply time and "2" shows the unanswered notice.
		isRead=intent.getStringExtra("isread");
		parsName=intent.getStringExtra("TAG_name");
		
		// initView also starts the request, so every view is bound before the callback can write
		// into it.
		initView();
	}

	private void initData() {
		titelque.setText(title);
		stuname.setText(sturealname);
		stuque.setText(txtCon);
		stutime.setText("发表于： "+queTime);
		
		tecname.setText(ntrealname);
		tecque.setText(ntTxtCon);
		tectime.setText(queReplyTime);
		
		// Portraits arrive as relative paths and are prefixed with the site root here.
		Xutils.getInstance().bindCommonImage(stuhead,"https://www.app.example/"+stuportrait, true);
		Xutils.getInstance().bindCommonImage(techead,"https://www.app.example/"+ntportrait, true);
		
        stuque.setOnClickListener(this);
        
        // An empty string means no pictures; for example "a.jpg,b.jpg" splits into two entries and
        // gives two grid cells.
        if(picCon.length()>0){
        	picConArrStu = picCon.split(",");
			showPicConStu(picConArrStu);
        }
        if(ntPicCon.length()>0){
        	 picConArrTec= ntPicCon.split(",");//字符串转为数组----显示图片
			showPicConTec(picConArrTec);
        }
		
		// This runs after the reply text was set above, so for an unanswered question the notice
		// replaces whatever ntTxtCon held.
		if(isRead.equals("2")){
			tecque.setText("    导师暂未回答此问题，请耐心等待……");
		}
	}

	
	/**
	 * The adapter gets both the raw names and the prefixed URLs, but the click passes only the raw
	 * names and the position to the viewer. tecDatas and mImageAdapter are shared with
	 * showPicConStu, so the fields keep whichever grid was filled last, while each grid keeps its
	 * own adapter.
	 */
	private void showPicConTec(String[] picConArr) {
		tecDatas = new ArrayList<String>();
		for (int i = 0; i < picConArr.length; i++) {
			tecDatas.add("https://www.app.example/"+picConArr[i]);
		}
		
		mImageAdapter = new GrideViewImageAdapter(this,photowalltec,picConArr,tecDatas);
		photowalltec.setAdapter(mImageAdapter);
		photowalltec.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(getApplicationContext(),PicturePlusWebActivity.class);
				intent.putExtra("position",position);
				intent.putExtra("loorweb",picConArr);
								
				startActivity(intent);
			}
		});
		
	}

	private void showPicConStu(String[] picConArr) {
		tecDatas = new ArrayList<String>();
		for (int i = 0; i < picConArr.length; i++) {
			tecDatas.add("https://www.app.example/"+picConArr[i]);
		}
		
		mImageAdapter = new GrideViewImageAdapter(this,photowallstu,picConArr,tecDatas);
		photowallstu.setAdapter(mImageAdapter);
		photowallstu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(getApplicationContext(),PicturePlusWebActivity.class);
				intent.putExtra("position",position);
				intent.putExtra("loorweb",picConArr);
				
				startActivity(intent);
				
				System.out.println("kkkkkkk:::::"+position);
				System.out.println("kkkkkkk:::::"+picConArr[position]);
			}
		});
		
	}

	private void initView() {
		titelque = (TextView) findViewById(R.id.titel);
		//学生
		stuname = (TextView) findViewById(R.id.stu_name);
		stuque = (TextView) findViewById(R.id.stu_que);
		stutime = (TextView) findViewById(R.id.stu_time);
		stuhead = (ImageView) findViewById(R.id.iv_stu_head);
		photowallstu = (GridView) findViewById(R.id.photo_wall_stu);
	
		//导师
		tecname = (TextView) findViewById(R.id.tec_name);
		tecque = (TextView) findViewById(R.id.tec_que);
		tectime = (TextView) findViewById(R.id.tec_time);
		techead = (ImageView) findViewById(R.id.iv_tec_head);
		photowalltec = (GridView) findViewById(R.id.photo_wall_tec);
		//请求网络获取数据
		getDataForDetail();
	}

	//请求数据
	private void getDataForDetail() {
		Map<String ,String> mymap = new HashMap<String, String>();
		mymap.put("userId", userId);
		mymap.put("queId", queId);
		// The role is sent only for the parent role name; other callers send just the user and
		// question ids.
		if(TextUtils.equals(parsName, "家长")){
			mymap.put("roleName","家长");
		}
		
		Xutils.getInstance().post("https://www.app.example/questionApp.do?action=queAskDetailList", mymap, new Xutils.XCallBack() {

			@Override
			public void onResponse(String result) {
				//获取回答的文字内容及图片地址
				ntPicCon = JSonObjectUtils.getString(result, "ntPicCon");
				ntTxtCon = JSonObjectUtils.getString(result, "ntTxtCon");
				picCon = JSonObjectUtils.getString(result, "picCon");
				txtCon = JSonObjectUtils.getString(result, "txtCon");
			
				//获取导师信息
				ntList = JSonObjectUtils.getString(result, "ntList");
				// Each list is read in full, but each pass overwrites the same fields, so only the
				// last entry's id, portrait and name remain.
				ntlistarray = JSonObjectUtils.getArrayStr(ntList);
				for (int i = 0; i < ntlistarray.length(); i++) {
					ntid = JSonObjectUtils.getJSONObj(ntlistarray, i, "id");
					ntportrait = JSonObjectUtils.getJSONObj(ntlistarray, i, "portrait");
					ntrealname = JSonObjectUtils.getJSONObj(ntlistarray, i, "realname");
				}	
				
				//获取学生信息
				stuliststr = JSonObjectUtils.getString(result, "stuList");
				stulistarray = JSonObjectUtils.getArrayStr(stuliststr);
				for (int i = 0; i < stulistarray.length(); i++) {
					stuid = JSonObjectUtils.getJSONObj(stulistarray, i, "id");
					stuportrait = JSonObjectUtils.getJSONObj(stulistarray, i, "portrait");
					sturealname = JSonObjectUtils.getJSONObj(stulistarray, i, "realname");
				}	
				
				//获取问题标题及时间
				qlistres = JSonObjectUtils.getString(result, "qList");
				qlistarray = JSonObjectUtils.getArrayStr(qlistres);
				// initData runs once per qList entry, after that entry's title and time are read;
				// an empty qList leaves the screen unfilled.
				for (int i = 0; i < qlistarray.length(); i++) {
					// queTime is a number that RegularUtils turns into the displayed date text.
					Long times = JSonObjectUtils.getJSONObjLong(qlistarray, i, "queTime");
					queTime = RegularUtils.getDatetime(times);
					title = JSonObjectUtils.getJSONObj(qlistarray, i, "title");
					
					// The reply time is read only for answered questions; otherwise queReplyTime
					// stays unset and the tutor time view shows nothing.
					if(isRead.equals("1")){
						Long timesnt = JSonObjectUtils.getJSONObjLong(qlistarray, i, "queReplyTime");
					    queReplyTime = "回答于： " +RegularUtils.getDatetime(timesnt);
					}
					initData();
				}	
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Only the question text view registers this listener; it opens a dialog with the full
		// question text.
		switch (v.getId()) {
		case R.id.stu_que:
			DialogUtils.show(mContxt, txtCon);
			break;

		default:
			break;
		}	
	}
}
