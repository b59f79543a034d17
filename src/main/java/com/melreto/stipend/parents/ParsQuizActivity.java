/*
 * Shows a paged list of questions for the parent role, filtered by subject and by answered status.
 * onCreate reads the stored user and role ids, requests the subject list for the subject popup,
 * and wires the list's scroll and click handlers; the first page request comes from onResume. Each
 * response fills the shared total list, which the adapter reads directly, and pageNo advances
 * until it passes the server's page count. The two filter rows open a PopupWindow whose choice
 * writes objectid or statueid, and the check button clears the list and restarts at page one with
 * those ids.
 */
package com.melreto.stipend.parents;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melreto.stipend.R;
import com.melreto.stipend.adapters.OptionsAdapter;
import com.melreto.stipend.adapters.StudentQ;
import com.melreto.stipend.bases.BaseNetActivity;
import com.melreto.stipend.students.StuQuizDetailedActivity;
import com.melreto.stipend.utlis.JSONNetData;
import com.melreto.stipend.utlis.JSonObjectUtils;
import com.melreto.stipend.utlis.LoadingDialog;
import com.melreto.stipend.utlis.SharePreferenceUtils;
import com.melreto.stipend.utlis.ToastUtils;
import com.melreto.stipend.utlis.Xutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParsQuizActivity extends BaseNetActivity{
	//定义spinner控件资源
	private RelativeLayout lspinnerobject;
	private RelativeLayout lspinnerstatue;
	private TextView objecttv;
	private TextView statuetv;
	private ListView mylistview;
	private MyListAdapter adapter;
	private int spinnerwidth;
	private ListView poplistView = null;
	private PopupWindow selectPopupWindow = null;
	private int OBJ_TAG;  
	/**
	 * Subject names and their ids at matching indexes, filled by the getObjectlist response and
	 * null until it arrives.
	 */
	private String objects[] = null;
	private String objectids[] = null;
	/**
	 * Labels whose ids in statueids share the same index; "0" means all, and "2" is also the value
	 * getView shows as not answered.
	 */
	private String statues[] = {"全部","已回答","未回答"};
	private String statueids[] = {"0","1","2"};
	/**
	 * Current filter ids sent as subId and isReade; both are "0" until the user picks a value.
	 */
	private String objectid = "0";
	private String statueid = "0";
	private ImageButton checkib;
	//定义列表存储数据
	private List<StudentQ> total = new ArrayList<StudentQ>();
	private String mUserId ;
	private String mRoleId ;
	/**
	 * Next page to request, starting at 1; it is static, so every instance of this activity shares
	 * it.
	 */
	private static int pageNo = 1;
	/**
	 * Set by onScroll to whether the last row is visible, so that onScrollStateChanged loads more
	 * only at the bottom.
	 */
	private boolean is_divPage = true;
	/** True while a page request is pending, so the same page is not asked for again. */
	private boolean is_loading = false;
	/**
	 * Page total from the latest response, compared with pageNo to stop paging.
	 */
	private static int pageCount;
	/**
	 * Lets the "no more data" toast appear once.
	 */
	boolean isToast = true;
	private LoadingDialog  loadingDialog;
	private OptionsAdapter optionsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parsquiz);
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage("正在获取数据...").show();
		//获取userId
		mUserId = SharePreferenceUtils.getString(this, "userid", "");
		mRoleId = SharePreferenceUtils.getString(this, "roleid", "");
		getObjectlist();
		mylistview = (ListView) findViewById(R.id.lv_myquestion);
		adapter = new MyListAdapter();
		//绑定数据
		adapter.bindData(total);
		//分页获取数据
		mylistview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: rows 10 to 19 visible out of 20 gives 10 + 10 == 20, so the bottom is
				// reached.
				is_divPage = (firstVisibleItem + visibleItemCount == totalItemCount) ? true:false;
			}
			//滚动监听
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//加载下一页
				if(!is_loading && is_divPage  && scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && pageNo <= pageCount){
					Toast.makeText(ParsQuizActivity.this, "正在获取更多数据...", Toast.LENGTH_SHORT).show();
					getlistDataQuizs(pageNo,statueid,objectid);
				}else if(pageNo > pageCount && isToast){
					ToastUtils.show(getApplicationContext(),"没有更多数据啦...");
					isToast = isToast == true ? false : false;
				}
			}
		});
		//查询结果
		findViewById(R.id.ib_check).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the subject label still shows its prompt text, no subject was chosen, and the
				// query is refused.
				if(objecttv.getText().toString().equals("请选择学科")){
					Toast.makeText(ParsQuizActivity.this, "请选择学科", 1000).show();
				}else{
					// Old rows are cleared before restarting, because the responses add to total
					// rather than replace it.
					total.clear();
					adapter.notifyDataSetChanged();
					if(statuetv.getText().toString().equals("全部")){
						statueid = "0";
					}
					// The search starts again from the first page, so the new filter is applied
					// from the top.
					pageNo = 1;
					getlistDataQuizs(pageNo, statueid, objectid);
				}

			}
		});
		//点击事件
		mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int id_get = (int) mylistview.getSelectedItemId();
				// The position indexes total, the same list the adapter draws from.
				String queidtogo = total.get(position).getQueId().toString();
				String isreadtogo = total.get(position).getStatuesshow().toString();
				Intent intent = new Intent(ParsQuizActivity.this,StuQuizDetailedActivity.class);
				intent.putExtra("userId", mUserId);
				intent.putExtra("queidtogo", queidtogo);
				intent.putExtra("isread", isreadtogo);
				intent.putExtra("TAG_name", "家长");
				startActivity(intent);
			}
		});
	}
	//列表数据请求
	private void getlistDataQuizs(int pageNumber, String statueId, String objectId) {
		is_loading = true;
		Map<String, String> quizlistmap = new HashMap<String, String>();
		quizlistmap.put("userId", mUserId);
		quizlistmap.put("pageNo", pageNumber + "");
		quizlistmap.put("subId", objectId);
		quizlistmap.put("isReade", statueId);
		quizlistmap.put("roleName", "家长");
		// Sends the page number, subject id and status id with the user id and the fixed role
		// name.
		Xutils.getInstance().post("https://www.edu-service.example/questionApp.do?action=myQueList", quizlistmap,new Xutils.XCallBack(){
			@Override
			public void onResponse(String result) {
				loadingDialog.dismiss();
				is_loading = false;
				// is_loading was already cleared above, so a null result lets the next scroll ask
				// for the same page again.
				if(result != null){
					JSONNetData.parseFromJson(total, result);
					// Stores the server's page total, which gates the scroll listener's next
					// request.
					pageCount = JSONNetData.getPageCount(result);
					// The first page attaches the adapter; later pages only notify it, so the rows
					// already shown stay.
					if(pageNo == 1){
						mylistview.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
					// pageNo advances only after a non-null response, so a failed request leaves
					// the same page to be retried.
					pageNo++;
				}else if(result == null){
					Toast.makeText(ParsQuizActivity.this, "请求数据失败...", Toast.LENGTH_LONG).show();
				}
			}	
		});
	}
	//initialize spinner
	private void initView() {
		lspinnerobject = (RelativeLayout) findViewById(R.id.lspinner_object);
		lspinnerstatue = (RelativeLayout) findViewById(R.id.lspinner_statue);
		objecttv = (TextView) findViewById(R.id.tv_object);
		statuetv = (TextView) findViewById(R.id.tv_statue);
		// This width becomes the popup's width; it is read here because a view's width is 0 until
		// it has been laid out.
		spinnerwidth = lspinnerobject.getWidth();
		//点击事件
		lspinnerobject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initPopuWindow(objecttv,objects,objectids,1);
				popupWindwShowing(objecttv);
			}
		});
		//点击后弹窗处理
		lspinnerstatue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initPopuWindow(statuetv,statues,statueids,2);
				popupWindwShowing(statuetv);
			}
		});
	}
	
	//组件显示的数据
	private void initPopuWindow(final TextView textview, final String[] items, final String[] itemIds, final int OBJ_TAG) {
		// 获取自定义布局文件的视图
		View popupView = getLayoutInflater().inflate(R.layout.popw_sinneper,
				null, false);
		poplistView = (ListView) popupView.findViewById(R.id.list);
		optionsAdapter = new OptionsAdapter(this, items);
		poplistView.setAdapter(optionsAdapter);
		poplistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				textview.setText(items[position]);
				if(OBJ_TAG==1){
					objectid = itemIds[position];
				}else if(OBJ_TAG==2){
					statueid = itemIds[position];
				}
				// 选择项后隐藏弹框
				selectPopupWindow.dismiss();
			}
		});
		// 创建可获取焦点的弹框
		selectPopupWindow = new PopupWindow(popupView, spinnerwidth,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 点击弹框外部时关闭
		selectPopupWindow.setOutsideTouchable(true);
		// On older Android versions an outside touch only dismisses the popup if it has a
		// background drawable.
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	/**
	 * Drops the popup just under the label, moved up by one pixel.
	 */
	private void popupWindwShowing(TextView textview) {
		// 将弹框显示在指定的位置
		selectPopupWindow.showAsDropDown(textview, 0, -1);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change, so the filter views and listeners are bound again each time,
		// after layout has given them a real width.
		initView();
	}
	@Override
	protected void onPause() {
		// Resets paging and clears the rows, so onResume reloads from page one.
		pageNo = 1;
		total.clear();
		adapter.notifyDataSetChanged();
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		pageNo = 1;
		total.clear();
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		pageNo = 1;
		total.clear();
		adapter.notifyDataSetChanged();
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		// Requests page pageNo with the current filters; after onPause or onStop that is page 1.
		total.clear();
		adapter.notifyDataSetChanged();
		getlistDataQuizs(pageNo,statueid,objectid);
		super.onResume();
	}
	@SuppressLint("ViewHolder")
	class MyListAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		List<StudentQ> list = new ArrayList<StudentQ>();
		
		public MyListAdapter() {
			inflater = LayoutInflater.from(getApplicationContext());
		}
		
		//清空列表
		public void clearList(){
			if(list != null){
				list.clear();
			}
		}
		public void bindData(List<StudentQ> total){
			list = total;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated for each call, and convertView is not reused.
			View view = View.inflate(ParsQuizActivity.this, R.layout.item_stu_qus, null);
			TextView quetitle = (TextView) view.findViewById(R.id.que_title);
			TextView quetime = (TextView) view.findViewById(R.id.que_time);
			TextView statuesshow = (TextView) view.findViewById(R.id.statues_show);
			quetitle.setText(list.get(position).getQuetitle());
			quetime.setText(list.get(position).getQuetime());
			// A status of "2" shows not answered; any other value shows answered.
			if(list.get(position).getStatuesshow().equals("2")){
				statuesshow.setText("未回答");
			}else{
				statuesshow.setText("已回答");
			}
			return view;
		}
	}
	//获取学科列表
	private void getObjectlist() {
		Map<String, String> quizlistmap = new HashMap<String, String>();
		quizlistmap.put("userId", mUserId);
		quizlistmap.put("roleName", "家长");
		Xutils.getInstance().post("https://www.edu-service.example/questionApp.do?action=getSubject", quizlistmap,new Xutils.XCallBack(){
			@Override
			public void onResponse(String result) {
				// Each gVOList entry holds "subject" as a JSON string, which is parsed again to
				// get subName and id.
				JSONArray gvOList = JSonObjectUtils.getArray(result, "gVOList");
				objects = new String[gvOList.length()];
				objectids = new String[gvOList.length()];
				for(int i=0;i<gvOList.length();i++){
					try {
						String subjects = ((JSONObject)gvOList.get(i)).getString("subject");
						JSONObject jblast = new JSONObject(subjects);
						objects[i] = jblast.getString("subName");
						objectids[i] = jblast.getString("id");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
