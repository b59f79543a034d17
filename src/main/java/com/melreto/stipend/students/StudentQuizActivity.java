/*
 * Shows the signed-in student's questions as a paged list, filtered by subject and answered status
 * chosen from popup dropdowns. onCreate fetches the subject list and wires the listeners, and
 * onResume clears the list and requests the current page. Each page response is parsed into the
 * shared total list, stores pageCount and advances pageNo. initView wires the dropdowns and runs
 * on every window focus change, reading the dropdown width from the laid-out view. The check
 * button resets pageNo to 1 and reloads with the chosen filters, and tapping a row opens a detail
 * screen for that question.
 */
package com.melreto.stipend.students;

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

public class StudentQuizActivity extends BaseNetActivity {
	private String mUserId;
	private String mRoleId;
	private ListView mylistview;
	/**
	 * Static, so it is shared by every instance: the next page to request, raised only after a
	 * non-null response and reset to 1 by the lifecycle methods and the check button.
	 */
	private static int pageNo = 1;
	/**
	 * Page total from the last response; once pageNo passes it, scrolling shows the end-of-data
	 * toast instead of loading.
	 */
	private static int pageCount; 
	private TextView objecttv;
	private TextView statuetv;
	private OptionsAdapter optionsAdapter;
	private RelativeLayout lspinnerobject;
	private RelativeLayout lspinnerstatue;
	private ListView poplistView = null;
	/**
	 * Subject names and ids are index-matched arrays, null until the getObjectlist response fills
	 * them.
	 */
	private String objects[];
	private String objectids[];
	/**
	 * Status labels, index-matched with statueids; the chosen id is sent as isReade.
	 */
	private String statues[] ={"全部","已回答","未回答"};
	private String statueids[] ={"0","1","2"};
	private int OBJ_TAG;
	/**
	 * Both filters start at "0" and are sent as subId and isReade.
	 */
	private String objectid = "0";
	private String statueid = "0";
	private PopupWindow selectPopupWindow = null;
	private int spinnerwidth;
	/**
	 * The same list object is handed to the adapter through bindData, so clearing or parsing into
	 * it changes the rows without rebinding.
	 */
	private List<StudentQ> total = new ArrayList<StudentQ>();
	private MyListAdapter adapter;
	private ImageButton checkib;
	private LoadingDialog loadingDialog;
	private TextView tv_ask;
	/**
	 * Set by onScroll: true only while the last row is on screen.
	 */
	private boolean is_divPage = true;
	/** True while a page request is pending, so the same page is not asked for again. */
	private boolean is_loading = false;
	boolean isToast = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stuquiz);
		
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage("正在获取数据...").show();
		mUserId = SharePreferenceUtils.getString(this, "userid", "");
		mRoleId = SharePreferenceUtils.getString(this, "roleid", "");
		getObjectlist(); 
		mylistview = (ListView)findViewById(R.id.lv_myquestion);
		tv_ask = (TextView) findViewById(R.id.tv_ask);
		adapter = new MyListAdapter();
		adapter.bindData(total);
		
		mylistview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next page loads only when scrolling stops with the last row visible, pages
				// remain and no request is pending. Both counters are static and reset to 1 on
				// pause, stop and destroy.
				if (!is_loading && is_divPage && scrollState == SCROLL_STATE_IDLE && pageNo <= pageCount) {
		            Toast.makeText(StudentQuizActivity.this, "正在获取更多数据...", Toast.LENGTH_SHORT).show();
		            getlistDataQuizs(pageNo, statueid, objectid);
		        } else if (pageNo > pageCount && isToast) {
		        	
		            ToastUtils.show(getApplicationContext(), "没有更多数据啦...");
		            // This branch runs only while isToast is true, so it always sets it false and
		            // the end-of-data toast shows at most once per instance.
		            isToast = (isToast) ? false:true;
		        }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// Example: rows 10 to 19 visible (10 rows) of 20 items gives 10+10 == 20, so the
				// list is at its end.
				is_divPage = (firstVisibleItem+visibleItemCount == totalItemCount) ? true : false;
				
			}
		});
		findViewById(R.id.ib_check).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The label still showing the placeholder means no subject has been picked.
				if (objecttv.getText().toString().equals("请选择学科")) {
					Toast.makeText(StudentQuizActivity.this, "请选择学科", 1000).show();
				}
				else {
					// Clearing first keeps the filtered results from being appended to the old
					// rows.
					total.clear();
					adapter.notifyDataSetChanged();
			    	if (statuetv.getText().toString().equals("全部")) {
			    		statueid = "0";
					}
			    	// Starting again at page 1 makes the response set the adapter afresh.
			    	pageNo = 1;
			    	getlistDataQuizs(pageNo, statueid, objectid);
				}
				
				}
		});
		tv_ask.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StudentQuizActivity.this ,StudentAskActivity.class );
				startActivity(intent);
				// finish removes this list, so it is not left on the back stack.
				finish();
			}
		});
		mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int i = (int)mylistview.getSelectedItemId();
				// position indexes total directly because the adapter shows that same list.
				String queidtogo = total.get(position).getQueId().toString();
				String isreadtogo = total.get(position).getStatuesshow().toString();
				Intent intent = new Intent(StudentQuizActivity.this,StuQuizDetailedActivity.class );
				intent.putExtra("userId", mUserId);
				intent.putExtra("queidtogo", queidtogo);
				intent.putExtra("isread", isreadtogo);
				startActivity(intent);
				
			}
			
		});
	}  
	
	/**
	 * Posts one page request, and the callback appends into total, so callers must clear total
	 * first when starting over. The callback reads the static pageNo, not pageNumo, to choose
	 * between setAdapter and notify.
	 */
	private void getlistDataQuizs(final int pageNumo,final String statueIdo,final String objectido) {
		is_loading = true;
		Map<String, String> quizlistmap = new HashMap<String, String>();
		quizlistmap.put("userId", mUserId);
		quizlistmap.put("pageNo",new StringBuilder(String.valueOf(pageNumo)).toString());
		quizlistmap.put("subId", objectido);
		quizlistmap.put("isReade", statueIdo);
		String url = "https://app.quiz-server.example/questionApp.do?action=myQueList";
		Xutils.getInstance().post( url, quizlistmap, new Xutils.XCallBack() {

			@Override
			public void onResponse(String result) {
				loadingDialog.dismiss();
				is_loading = false;
				if (result != null) {
					
					JSONNetData.parseFromJson(total,result);
					pageCount = JSONNetData.getPageCount(result);
					// The first page attaches the adapter, and later pages only notify it of
					// appended rows.
					if (pageNo == 1) {
						
					mylistview.setAdapter(adapter);
					
					} else {
						
						adapter.notifyDataSetChanged();
					}
					
					// Not reached on a null result, so a failed page keeps its number and the next
					// idle scroll at the end asks for it again.
					pageNo++;
					
				} else if (result == null) {
					Toast.makeText(StudentQuizActivity.this, "请求数据失败...", Toast.LENGTH_LONG).show();
				}
				
			}
		});
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		super.onWindowFocusChanged(hasFocus);
		// Runs on each focus change, so the views are found again and the listeners re-attached
		// each time.
		initView();
	}
	@Override
	protected void onPause() {
		// Combined with onResume, returning to the screen always reloads from page 1.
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
		// Also performs the first load after onCreate, and its response dismisses the loading
		// dialog shown there.
		total.clear();
		adapter.notifyDataSetChanged();
		getlistDataQuizs(pageNo,statueid,objectid);
		super.onResume();
	}
	private void initView() {
		lspinnerobject =  (RelativeLayout) findViewById(R.id.lspinner_object);
		lspinnerstatue =  (RelativeLayout) findViewById(R.id.lspinner_statue);
		
		objecttv = (TextView) findViewById(R.id.tv_object);
		statuetv = (TextView) findViewById(R.id.tv_statue);
		// Used as the popup width so the dropdown lines up with its spinner.
		spinnerwidth = lspinnerobject.getWidth();
		
		
		lspinnerobject.setOnClickListener(new View.OnClickListener() {
			
		
			@Override
			public void onClick(View v) {
				// Tag 1 makes a selection write objectid, and tag 2 writes statueid.
				initPopuWindow(objecttv,objects,objectids,1);
				popupWindwShowing(objecttv);
				
			}
		});
		lspinnerstatue.setOnClickListener(new View.OnClickListener() {
			
		
			@Override
			public void onClick(View v) {
				initPopuWindow(statuetv,statues,statueids,2);
				popupWindwShowing(statuetv);
				
			}
		});
	}
	
	/**
	 * Builds a new popup on every open, listing names, and a picked row sets the label and the id
	 * chosen by tag before dismissing.
	 */
	private void initPopuWindow(final TextView textview, final String[] names, final String[] ids, final int tag) {
		
		View popupView = getLayoutInflater().inflate(R.layout.popw_sinneper, null);
		
		
		poplistView = (ListView) popupView.findViewById(R.id.list);
		optionsAdapter = new OptionsAdapter(this, names);
		poplistView.setAdapter(optionsAdapter);
		
		poplistView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				textview.setText(names[position]);
				
				if (tag == 1) {
					objectid = ids[position];
				} else if (tag == 2){
					
				statueid = ids[position];
			}
				selectPopupWindow.dismiss();
			
			
			
		}
			});
		
		selectPopupWindow = new PopupWindow(popupView, spinnerwidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		
		selectPopupWindow.setOutsideTouchable(true);
		
		// A background drawable together with outside-touchable lets a touch outside the popup
		// dismiss it.
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		
	}

private void popupWindwShowing(TextView view) {
		
		
		// The -1 y offset pulls the dropdown up one pixel onto the spinner.
		selectPopupWindow.showAsDropDown(view, 0, -1);
		
				}

/**
 * Fetches the subjects for the dropdown. Each gVOList item holds its subject as a JSON string that
 * is parsed a second time for subName and id.
 */
private void getObjectlist() {
	Map<String, String> quizlistmap = new HashMap<String, String>();

	quizlistmap.put("userId", mUserId);
	String url = "https://app.quiz-server.example/questionApp.do?action=getSubject";
	Xutils.getInstance().post( url, quizlistmap, new Xutils.XCallBack() {
			@Override
			public void onResponse(String result) {
				
				JSONArray gvOList =JSonObjectUtils.getArray(result, "gVOList");
				objects = new String[gvOList.length()];
				objectids = new String[gvOList.length()];
				for (int i = 0; i < gvOList.length(); i++) {
					try {
						String subjects = ((JSONObject) gvOList.get(i)).getString("subject");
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
	 @SuppressLint("ViewHolder")
	 class MyListAdapter extends BaseAdapter {
		 
		 List<StudentQ> list = new ArrayList<StudentQ>();
			private LayoutInflater inflater = LayoutInflater
					.from(getApplicationContext());
			public MyListAdapter() {

			}

			public void clearList() {
				if (list != null) {
					list.clear();
				}
			}
			public void bindData(List<StudentQ> all) {
				list = all;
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
				// The row position doubles as its id.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				View view = View.inflate(
						StudentQuizActivity.this,
						R.layout.item_stu_qus, null);
				
				TextView quetitle = (TextView) view.findViewById(R.id.que_title);
				TextView quetime = (TextView)view.findViewById(R.id.que_time);
				TextView statuesshow = (TextView)view.findViewById(R.id.statues_show);
				
				quetitle.setText(list.get(position).getQuetitle());
				quetime.setText(list.get(position).getQuetime());
				if (list.get(position).getStatuesshow().equals("2")) {
					statuesshow.setText("未回答");
				} else {
					statuesshow.setText("已回答");
				}
				return view;
			}
			 
		 }
}
