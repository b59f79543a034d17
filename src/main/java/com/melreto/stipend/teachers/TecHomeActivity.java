/*
 * Tutor home page, a BaseMainPager with a portrait above a grid of three tiles. initView builds
 * the parallel tile arrays and the grid, and each tile opens a screen. The portrait is refreshed
 * from HOMEDATA_URL with the stored user id on every onResume. initData is empty, so all loading
 * happens on resume.
 */
package com.melreto.stipend.teachers;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melreto.stipend.R;
import com.melreto.stipend.bases.BaseMainPager;
import com.melreto.stipend.codes.CodeContent;
import com.melreto.stipend.students.WebActivity;
import com.melreto.stipend.utlis.JSonObjectUtils;
import com.melreto.stipend.utlis.SharePreferenceUtils;
import com.melreto.stipend.utlis.Xutils;
import com.melreto.stipend.widgets.CircularImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络导师端的首页
 */
public class TecHomeActivity extends BaseMainPager {

	private CircularImageView civ_portrait;
	/**
	 * titleStrs and titlePics are parallel: index i gives the label and icon of tile i. The
	 * adapter's count comes from titlePics.
	 */
	private String[] titleStrs;
	private int[] titlePics;

	public TecHomeActivity(Activity activity) {
		super(activity);
	}

	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.pager_tec_home, null);
		civ_portrait = (CircularImageView) view.findViewById(R.id.civ_portrait);
		titleStrs = new String[]{"网络答疑", "我的班级", "我的账户"};
		titlePics = new int[]{R.drawable.tch_atq, R.drawable.tch_class, R.drawable.tch_zhanghu};
		GridView gv_home = (GridView) view.findViewById(R.id.gv_home);
		gv_home.setAdapter(new MyGridViewAdapter());
		gv_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tile 0 opens the questions to answer; tiles 1 and 2 open WebActivity pages 9 and 8.
				switch (position) {
				case 0:
					cxt.startActivity(new Intent(cxt, TecAnsweringActivity.class));
					break;
				case 1:
					cxt.startActivity(new Intent(cxt, WebActivity.class).putExtra("web_tag", 9));
					break;
				case 2:
					cxt.startActivity(new Intent(cxt, WebActivity.class).putExtra("web_tag", 8));
					break;
				}
			}
		});
		return view;
	}

	@Override
	public void initData() {

	}

	@Override
	public void onResume() {
		// An empty user id is sent if none is stored.
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", SharePreferenceUtils.getString(cxt, CodeContent.USERID, ""));
		Xutils.getInstance().post(CodeContent.HOMEDATA_URL, map, new Xutils.XCallBack() {
			@Override
			public void onResponse(String result) {
				// The reply is used without checking its success field. headPic is read from the
				// nested userInfo object and prefixed with BASE_URL.
				String userInfo = JSonObjectUtils.getString(result, "userInfo");
				String headPic = JSonObjectUtils.getString(userInfo, "headPic");
				Xutils.getInstance().bindCircularImage(civ_portrait, CodeContent.BASE_URL + headPic, true);
			}
		});
	}

	class MyGridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return titlePics.length;
		}

		@Override
		public Object getItem(int position) {
			return titlePics[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new item view; convertView is not reused.
			View view = View.inflate(cxt, R.layout.item_grid_home, null);
			ImageView iv = (ImageView) view.findViewById(R.id.iv_icon);
			TextView tv = (TextView) view.findViewById(R.id.tv_titlestr);
			// The icon is set as the background, so it stretches to the ImageView's size.
			iv.setBackgroundResource(titlePics[position]);
			tv.setText(titleStrs[position]);
			return view;
		}
	}
}
