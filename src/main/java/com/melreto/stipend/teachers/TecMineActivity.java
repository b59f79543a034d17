/*
 * Tutor "mine" page, a BaseMainPager that reuses the student mine layout. It shows a portrait, the
 * real name, seven settings rows and a logout button. Row taps open TeacherSettingActivity with
 * the row index as intentsetkey, or the identity-check and album screens. Tapping the portrait
 * opens HeadChangeActivity. onResume reloads portrait and name from MINEDATA_URL every time, so a
 * new avatar shows after the page resumes. The logout dialog either just closes the host activity,
 * or closes it and reopens the login screen.
 */
package com.melreto.stipend.teachers;

import android.app.Activity;
import android.app.Dialog;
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
import com.melreto.stipend.codes.CodeContent;
import com.melreto.stipend.communals.HeadChangeActivity;
import com.melreto.stipend.utlis.JSonObjectUtils;
import com.melreto.stipend.utlis.SharePreferenceUtils;
import com.melreto.stipend.utlis.ToastUtils;
import com.melreto.stipend.utlis.Xutils;
import com.melreto.stipend.widgets.CircularImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络导师端的个人中心，使用学生端的布局
 */
public class TecMineActivity extends BaseMainPager {

	private CircularImageView civ_protaiture;
	private TextView tv_username;
	/**
	 * A row's position is the value the click handler routes on, so reordering these labels
	 * changes which screen each row opens.
	 */
	private String[] mListItemTitles;

	public TecMineActivity(Activity activity) {
		super(activity);
	}

	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.pager_stu_mine, null);
		civ_protaiture = (CircularImageView) view.findViewById(R.id.civ_protaiture);
		tv_username = (TextView) view.findViewById(R.id.tv_username);

		ListView lv_mine = (ListView) view.findViewById(R.id.lv_mine);
		mListItemTitles = new String[]{"基本信息", "教学经历", "成果分享", "安全设置", "身份认证", "学历认证", "个人相册"};
		lv_mine.setAdapter(new MyListviewAdapter());
		lv_mine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows 0-3 and 5 are TeacherSettingActivity's intentsetkey values; key 4 has no
				// page there, so row 4 opens TchIcdActivity and row 6 the album.
				if (position == 4) {
					cxt.startActivity(new Intent(cxt, TchIcdActivity.class));
				} else if (position == 6) {
					cxt.startActivity(new Intent(cxt, TeacherAlbumActivity.class));
				} else {
					Intent iii = new Intent(cxt, TeacherSettingActivity.class);
					iii.putExtra("intentsetkey", position);
					cxt.startActivity(iii);
				}
			}
		});
		civ_protaiture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cxt.startActivity(new Intent(cxt, HeadChangeActivity.class));
			}
		});
		view.findViewById(R.id.tv_canclebt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancleDialog();
			}
		});
		return view;
	}

	// 退出提示
	protected void cancleDialog() {
		// The dialog is built on the host activity. Touching outside it does not close it, so the
		// user normally picks one of the two buttons.
		final Dialog dialog = new Dialog(cxt, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_prompt);
		dialog.setCanceledOnTouchOutside(false);
		TextView tv = (TextView) dialog.findViewById(R.id.tv_dialog_exposition);
		tv.setText("请选择退出程序还是更换用户" + "\n");

		Button bt_dialog_ensure = (Button) dialog.findViewById(R.id.bt_dialog_ensure);
		bt_dialog_ensure.setText("退出程序");
		bt_dialog_ensure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Only the host activity is finished; nothing else is closed here.
				cxt.finish();
			}
		});

		Button bt_dialog_cancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
		bt_dialog_cancel.setText("更换用户");
		bt_dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				cxt.finish();
				// Clears the value stored under the literal key "rolename", then returns to the
				// login screen, which writes the role again on the next login.
				SharePreferenceUtils.putString(cxt, "rolename", "");
				// Starting an activity still works after finish, because finish only schedules the
				// end of the host activity.
				cxt.startActivity(new Intent(cxt, MainActivity.class));
			}
		});
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
	}

	@Override
	public void initData() {

	}

	@Override
	public void onResume() {
		// Fetched on every resume, so changes made in the screens opened from here show on return.
		Map<String, String> mapmine = new HashMap<String, String>();
		mapmine.put("userId", SharePreferenceUtils.getString(cxt, CodeContent.USERID, ""));
		Xutils.getInstance().post(CodeContent.MINEDATA_URL, mapmine, new Xutils.XCallBack() {
			@Override
			public void onResponse(String result) {
				// On success the portrait path and realname come from the nested userInfo object.
				// Otherwise the current picture and name stay as they are and a toast reports the
				// failure.
				if (TextUtils.equals("succ", JSonObjectUtils.getString(result, "success"))) {
					String userInfo = JSonObjectUtils.getString(result, "userInfo");
					Xutils.getInstance().bindCommonImage(civ_protaiture, CodeContent.BASE_URL + JSonObjectUtils.getString(userInfo, "portrait"), true);
					tv_username.setText(JSonObjectUtils.getString(userInfo, "realname"));
				} else {
					ToastUtils.show(cxt, "网络异常，没有获取到个人信息");
				}
			}
		});
	}

	class MyListviewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListItemTitles.length;
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position itself; the click handler uses the position directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call; convertView is not reused.
			View itemView = View.inflate(cxt, R.layout.item_list_mine, null);
			TextView tv = (TextView) itemView.findViewById(R.id.tv_itemtitle);
			tv.setText(mListItemTitles[position]);
			return itemView;
		}
	}
}
