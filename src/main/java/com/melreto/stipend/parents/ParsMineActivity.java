/*
 * Builds the parent-side profile pager: a portrait and real name fetched from the server on each
 * resume, a two-row list that opens ParePassActivity or ParePayListActivity, and a button that
 * opens a dialog to either quit or switch user. initView inflates the layout and wires the list
 * and the button. onResume calls getDataFromServicer, whose callback fills the portrait and name
 * when the response reports success and shows a toast otherwise.
 */
package com.melreto.stipend.parents;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melreto.stipend.MainActivity;
import com.melreto.stipend.R;
import com.melreto.stipend.bases.BaseMainPager;
import com.melreto.stipend.utlis.JSonObjectUtils;
import com.melreto.stipend.utlis.SharePreferenceUtils;
import com.melreto.stipend.utlis.ToastUtils;
import com.melreto.stipend.utlis.Xutils;
import com.melreto.stipend.widgets.CircularImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * The view fields are set in initView and read later by the server callback, so initView has to
 * run before onResume.
 */
public class ParsMineActivity extends BaseMainPager {
	private View view;
	private TextView tv_canclebt;
	private ListView lv_mine;
	private String[] mListItemTitles;
	private CircularImageView civ_protaiture;
	/**
	 * Static, so it is shared by every instance and overwritten on each fetch.
	 */
	public static String mUserID;
	private TextView tv_username;

	/* 继承父类的实现类构造器
	 */
	public ParsMineActivity(Activity activity) {
		super(activity);
	}
	/* 得到parsmine的布局并初始化数据
	 */
	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.pager_stu_mine, null);
		civ_protaiture = (CircularImageView) view.findViewById(R.id.civ_protaiture);//人头像
		tv_username = (TextView) view.findViewById(R.id.tv_username);//用户名
		
		lv_mine = (ListView) view.findViewById(R.id.lv_mine);
		mListItemTitles = new String[] { "密码管理", "订单列表" };
		lv_mine.setAdapter(new MyListviewAdapter());
		
		lv_mine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				switch (position) {
				case 0:
					Intent passIntent = new Intent(cxt, ParePassActivity.class);	//密码管理
					// Each target gets an intentsetkey extra equal to its row position: 0 here and
					// 1 for the order list.
					passIntent.putExtra("intentsetkey", 0);
					cxt.startActivity(passIntent);
					break;

				case 1:
					Intent payListIntent = new Intent(cxt, ParePayListActivity.class);		//订单列表
					payListIntent.putExtra("intentsetkey", 1);
					cxt.startActivity(payListIntent);
					break;
				}
			}
		});
		/* 退出登录按钮
		 */
		tv_canclebt = (TextView) view.findViewById(R.id.tv_canclebt);
		tv_canclebt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancleDialog();
			}
		});
		
		return view;
	}
	/* 弹出对话框
	 */
	protected void cancleDialog() {
		// Touching outside the dialog does not close it; each of the two buttons dismisses it
		// itself.
		final Dialog dialog = new Dialog(cxt, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_prompt);
		dialog.setCanceledOnTouchOutside(false);
		((TextView) dialog.findViewById(R.id.tv_dialog_exposition)).setText("请选择退出程序还是更换用户\n");
		Button bt_dialog_ensure = (Button) dialog.findViewById(R.id.bt_dialog_ensure);
		bt_dialog_ensure.setText("退出程序");
		bt_dialog_ensure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Quitting only finishes cxt; stored preferences are left unchanged.
				cxt.finish();
			}
		});
		Button bt_dialog_cancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
		bt_dialog_cancel.setText("更换用户");
		bt_dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching user finishes cxt, clears the stored rolename and starts MainActivity;
				// the stored userid is left in place.
				dialog.dismiss();
				cxt.finish();
				SharePreferenceUtils.putString(cxt, "rolename", "");
				cxt.startActivity(new Intent(cxt, MainActivity.class));
			}
		});
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
	}
	/* 管理个人图像和名字的方法
	 */
	private void getDataFromServicer() {
		Map<String, String> mapmine = new HashMap<String, String>();
		mUserID = SharePreferenceUtils.getString(cxt, "userid", null);
		mapmine.put("userId", mUserID);
		// roleName is a fixed role string, so this pager always asks for the profile under that
		// role.
		mapmine.put("roleName", "家长");
		Xutils.getInstance().post("https://www.app-server.example/commApp.do?action=getSelfInfo", mapmine, new Xutils.XCallBack() {
			@Override
			public void onResponse(String result) {
				String success = JSonObjectUtils.getString(result, "success");
				// Only the exact value succ counts as success; any other value leads to the toast
				// and leaves portrait and name unchanged.
				if (TextUtils.equals("succ", success)) {// 判断返回码是否是成功
					String portrait = JSonObjectUtils.getString(result, "portrait");
					String realname = JSonObjectUtils.getString(result, "realName");
					// The portrait path from the response is appended to the server base address
					// before binding.
					Xutils.getInstance().bindCommonImage(civ_protaiture, "https://www.app-server.example/" + portrait, true);
					tv_username.setText(realname);
				} else {
					ToastUtils.show(cxt, "网络异常，没有获取到个人信息");
				}
			}
		});
	}
	
	/* 
	 * 实现父类方法
	 */
	@Override
	public void initData() {
	
	}

	/* 面板可见时调用个人信息获取方法
	 */
	@Override
	public void onResume() {
		getDataFromServicer();
	}
	/* 
	 * 得到完整的Listview
	 */
	class MyListviewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			
			return mListItemTitles.length;
		}

		@Override
		public Object getItem(int position) {
			
			// getItem returns the position rather than the title; the click listener uses only the
			// position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = null;
			// convertView is ignored, so every call inflates a new row.
			itemView = ((LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.item_list_mine, null);
			TextView tv = (TextView) itemView.findViewById(R.id.tv_itemtitle);
			tv.setText(mListItemTitles[position]);
			return itemView;
		}
	}
}
