/*
 * Shows a teacher a paged list of student questions that can be filtered by student and by
 * answered status, with the data fetched over HTTP. onResume empties total and requests page
 * pageNo. The response callback parses items into total, which the adapter reads through bindData,
 * updates the two count labels and advances pageNo. Scrolling to an idle state loads the next page
 * while pageNo <= pageCount. Two popup lists set objectid and isReade, and ib_check restarts from
 * page 1 with those filters. Each window focus change refetches the student list and rebinds the
 * two dropdowns.
 */
package com.melreto.stipend.teachers;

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
import com.melreto.stipend.bases.BaseHttpActivity;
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

public class TecAnsweringActivity extends BaseHttpActivity {

	/**
	 * tv_totlequizs shows teaQCount and tv_noanswcs shows nQCount, both taken from the latest list
	 * response.
	 */
	private TextView studenttv, statuetv, tv_totlequizs, tv_noanswcs;
	private ListView poplistView;// 创建弹出框控件ListView
	private RelativeLayout lspinnerobject, lspinnerstatue;
	private PopupWindow selectPopupWindow = null;// 创建弹出框
	/**
	 * objects and objectids are parallel arrays filled by getStuList's callback. Index 0 is always
	 * "全部" with id "0", and they stay null until that response arrives.
	 */
	private String[] objects;// 学生名称数组
	private String[] objectids;// 学生ID数组
	/**
	 * A pick at position p shows statues[p] and stores statueids[p] in isReade, so "未回答" sends
	 * "2".
	 */
	private String[] statues = new String[] { "全部", "已回答", "未回答" };// 状态数组
	private String[] statueids = new String[] { "0", "1", "2" };// 状态ID数组
	private OptionsAdapter optionsAdapter;
	private int spinnerwidth;// 下拉框的宽度

	/**
	 * isReade "0" requests all statuses. objectid has no value until a student is picked or
	 * ib_check finds "全部" selected.
	 */
	private String objectid, mUserId, isReade = "0";// objectid为学生id
	private int nQCount, teaQCount;
	private ImageButton ib_check;
	/**
	 * Next page to request. It is incremented only after a non-null response, so a failed page is
	 * requested again on the next idle scroll.
	 */
	private int pageNo = 1;
	private LoadingDialog loadingDialog;
	/**
	 * Written by both scroll callbacks, but only the value computed in onScrollStateChanged
	 * decides whether to load.
	 */
	private boolean is_divPage;
	private ListView mylistview;
	private MyListAdapter mAdapter;
	/**
	 * This is the same list object the adapter holds, so clearing or filling it changes what the
	 * ListView shows after the next notify or setAdapter.
	 */
	private List<StudentQ> total = new ArrayList<StudentQ>();
	/**
	 * Static, so the value is shared by every instance and is overwritten by each list response.
	 */
	private static int pageCount;
	/**
	 * Flipped to false after the "no more data" toast and never set back, so that toast appears
	 * once per instance.
	 */
	boolean isToast = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tec_answing);
		// 数据加载时的加载对话框
		loadingDialog = new LoadingDialog(this);
		// Dismissed inside the list request callback, so it stays visible until the first
		// response, successful or not.
		loadingDialog.setMessage("正在获取数据...").show();
		// Falls back to an empty string when no user id is stored; this value is sent as userId in
		// both requests.
		mUserId = SharePreferenceUtils.getString(this, "userid", "");

		// 控件的初始化
		findView();
		mylistview = (ListView) findViewById(R.id.listView);

		// 列表的适配器
		mAdapter = new MyListAdapter();
		// Bound before any data exists; the adapter is attached to the ListView only when page 1
		// arrives.
		mAdapter.bindData(total);

		mylistview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动停止且还有下一页时加载更多
				is_divPage = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& pageNo <= pageCount;
				// Loads page pageNo only when scrolling has stopped and pageNo is not past
				// pageCount.
				if (is_divPage) {
					Toast.makeText(TecAnsweringActivity.this, "正在获取更多数据...",
							Toast.LENGTH_SHORT).show();
					getlistDataQuizs(pageNo, isReade, objectid);
				} else {
					// Example: with pageCount 3, loading page 3 leaves pageNo at 4, so the next
					// idle scroll shows this toast instead of loading.
					if (pageNo > pageCount && isToast) {
						ToastUtils.show(getApplicationContext(), "没有更多数据啦...");
						isToast = !isToast;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// This value is overwritten by onScrollStateChanged before it is used.
				is_divPage = firstVisibleItem + visibleItemCount == totalItemCount;

			}
		});
		ib_check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 学生选项为全部则使用全部的id
				if (studenttv.getText().toString().equals("全部")) {
					// Only the text "全部" forces id "0"; otherwise objectid keeps the id stored by
					// the popup pick.
					objectid = "0";
				}
				mylistview.removeAllViewsInLayout();
				// 状态选项为全部则使用全部的id：0全部，1已回答，2未回答
				if (statuetv.getText().toString().equals("全部")) {
					isReade = "0";
				}
				// Restarting at page 1 makes the callback call setAdapter again rather than
				// notifyDataSetChanged.
				pageNo = 1;
				total.clear();
				getlistDataQuizs(pageNo, isReade, objectid);
				// Refreshes the view with the emptied list while the request for page 1 is still
				// pending.
				mAdapter.notifyDataSetChanged();
				return;

			}
		});

		// listview每个条目的点击事件
		mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(TecAnsweringActivity.this,
						TecQuizDetailedActivity.class);
				// position indexes total directly, because the adapter's list is that same object.
				String queidtogo = total.get(position).getQueId().toString();
				intent.putExtra("userId", mUserId);
				intent.putExtra("queId", queidtogo);
				startActivity(intent);

			}
		});
	}

	/**
	 * 初始化第一行控件
	 */
	private void findView() {
		ib_check = (ImageButton) findViewById(R.id.ib_check);
		tv_totlequizs = (TextView) findViewById(R.id.tv_totlequizs);
		tv_noanswcs = (TextView) findViewById(R.id.tv_noanswcs);
	}

	/**
	 * 发送请求进行数据解析。并更新UI
	 */
	private void getlistDataQuizs(int pageNumber, String isReadeo,
			String objectidd) {
		Map<String, String> quizlistmap = new HashMap<String, String>();
		quizlistmap.put("userId", mUserId);
		quizlistmap.put("pageNo", pageNumber + "");
		quizlistmap.put("studentId", objectidd);
		quizlistmap.put("isReade", isReadeo);
		// A non-null response updates the data; a null one only shows a failure toast and leaves
		// pageNo unchanged. The loading dialog is dismissed in both cases.
		Xutils.getInstance().post("https://www.study-portal.example/questionApp.do?action=ntAskApp", quizlistmap,
				new Xutils.XCallBack() {

					@Override
					public void onResponse(String text) {
						loadingDialog.dismiss();
						if (text != null) {
							// Parses the response into total, then reads the page count and the
							// two counters from the same text.
							JSONNetData.parseFromJson(total, text);
							pageCount = JSONNetData
									.getPageCount(text);
							nQCount = JSonObjectUtils.getInteger(text, "nQCount");
							teaQCount = JSonObjectUtils.getInteger(text,
									"teaQCount");
							tv_totlequizs.setText(teaQCount + "");
							tv_noanswcs.setText(nQCount + "");
							// 第一页加载和刷新时设置数据适配，否则刷新数据。
							if (pageNo == 1) {
								mylistview.setAdapter(mAdapter);
							} else {
								mAdapter.notifyDataSetChanged();
							}
							// Example: a successful page 1 response sets pageNo to 2 for the next
							// scroll load.
							pageNo++;

						} else if (text == null) {
							Toast.makeText(TecAnsweringActivity.this, "请求数据失败...",
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	/**
	 * 获取学生的列表,用于学生下拉框的显示
	 */
	private void getStuList() {
		Map<String, String> listmap = new HashMap<String, String>();
		listmap.put("userId", mUserId);
		Xutils.getInstance().post("https://www.study-portal.example/questionApp.do?action=getStuList", listmap,
				new Xutils.XCallBack() {
					@Override
					public void onResponse(String text) {
						System.out.println(text);
						JSONArray ntsLists = JSonObjectUtils.getArray(text,
								"ntsLists");
						// With no students the dropdown offers only "全部". Example: with two
						// students the arrays have length 3, and students fill slots 1 and 2.
						if (ntsLists.length() == 0) {
							objects = new String[] { "全部" };
							objectids = new String[] { "0" };
						} else {
							objects = new String[ntsLists.length() + 1];
							objectids = new String[ntsLists.length() + 1];
							objects[0] = "全部";
							objectids[0] = "0";
							// i runs from 1 to length and reads element i-1, shifting each student
							// one slot to make room for "全部" at index 0.
							for (int i = 1; i <= ntsLists.length(); i++) {
								String user = JSonObjectUtils.getJSONObj(
										ntsLists, i - 1, "user");
								objects[i] = JSonObjectUtils.getString(
										user, "realname");
								objectids[i] = JSonObjectUtils.getString(
										user, "id");
							}
						}
					}
				});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change, whether focus is gained or lost, so the student list is
		// requested and the listeners are set again each time.
		getStuList();
		initView();// 初始窗体
	}

	/**
	 * 初始化界面View
	 */
	private void initView() {
		lspinnerobject = (RelativeLayout) findViewById(R.id.lspinner_object);
		lspinnerstatue = (RelativeLayout) findViewById(R.id.lspinner_statue);
		studenttv = (TextView) findViewById(R.id.tv_student);
		statuetv = (TextView) findViewById(R.id.tv_statue);
		// 获得控件的宽度尺寸。
		spinnerwidth = lspinnerobject.getWidth();
		// 对象点击事件
		lspinnerobject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initPopuWindow(studenttv, objects, objectids, 1);// 初始化弹框窗体
				popupWindwShowing(studenttv);// 弹框显示
			}
		});
		// 状态点击事件
		lspinnerstatue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initPopuWindow(statuetv, statues, statueids, 2);// 初始化弹框窗体
				popupWindwShowing(statuetv);// 弹框显示
			}
		});
	}

	/**
	 * Builds a new popup on every call. OBJ_TAG 1 writes the picked id to objectid and OBJ_TAG 2
	 * writes it to isReade. A pick only changes the filter, and the list reloads when ib_check is
	 * pressed.
	 */
	private void initPopuWindow(final TextView textview, final String[] items,
			final String[] itemIds, final int OBJ_TAG) {
		// 加载要显示的布局
		View popupView = this.getLayoutInflater().inflate(
				R.layout.popw_sinneper, null);
		poplistView = (ListView) popupView.findViewById(R.id.list);

		optionsAdapter = new OptionsAdapter(this, items);
		poplistView.setAdapter(optionsAdapter);
		poplistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 点击事件
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				textview.setText(items[position]);
				if (OBJ_TAG == 1) {
					objectid = itemIds[position];
				} else if (OBJ_TAG == 2) {
					isReade = itemIds[position];
				}
				selectPopupWindow.dismiss();
			}
		});
		// 创建PopupWindow对象
		selectPopupWindow = new PopupWindow(popupView, spinnerwidth,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 需要设置一下此参数，点击外边可消失
		selectPopupWindow.setOutsideTouchable(true);
		// 设置点击窗口外边窗口消失
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * 显示
	 */
	private void popupWindwShowing(TextView view) {
		// 将selectPopupWindow作为view的下拉框显示
		selectPopupWindow.showAsDropDown(view, 0, -1);
	}

	@Override
	protected void onPause() {
		// Leaving the screen resets paging so that onResume reloads from page 1 with an empty
		// list.
		pageNo = 1;
		total.clear();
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
		super.onStop();
	}

	@Override
	protected void onResume() {
		// The request uses pageNo, which is 1 on first launch and after any onPause.
		total.clear();
		getlistDataQuizs(pageNo, isReade, objectid);
		super.onResume();
	}

	// listView的数据适配器
	@SuppressLint("ViewHolder")
	class MyListAdapter extends BaseAdapter {
		/**
		 * After bindData this is the activity's total list, so clearList also empties total.
		 */
		List<StudentQ> list = new ArrayList<StudentQ>();
		private LayoutInflater inflater = null;

		{
			inflater = LayoutInflater
					.from(TecAnsweringActivity.this.getApplicationContext());
		}

		public MyListAdapter() {

		}

		public void clearList() {
			if (list != null) {
				list.clear();
			}
		}

		public void bindData(List<StudentQ> total) {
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
			// Inflates a new row on every call and ignores convertView.
			View view = View.inflate(TecAnsweringActivity.this,
					R.layout.item_stu_qus, null);
			TextView quetitle = (TextView) view.findViewById(R.id.que_title);
			TextView quetime = (TextView) view.findViewById(R.id.que_time);
			TextView statuesshow = (TextView) view
					.findViewById(R.id.statues_show);
			quetitle.setText(list.get(position).getQuetitle());
			quetime.setText(list.get(position).getQuetime());
			// "2" matches the "未回答" id in statueids, and every other value is shown as "已回答".
			if (list.get(position).getStatuesshow().equals("2")) {
				statuesshow.setText("未回答");
			} else {
				statuesshow.setText("已回答");
			}
			return view;
		}
	}
}
