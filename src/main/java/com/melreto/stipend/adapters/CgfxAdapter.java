/*
 * Shows a list of entries, each held as a map with keys "title", "dateRange", "description" and
 * "jxjl_id", in rows inflated from item_list_cgfx. Each row's delete button sends the row's
 * jxjl_id to the server's deleteInfo action through Xutils. When the answer is "succ", the
 * matching map is removed from the shared list, the view refreshes and a success toast shows; any
 * other answer shows a failure toast. The list is kept by reference, so removals here also change
 * the caller's list.
 */
package com.melreto.stipend.adapters;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melreto.stipend.R;
import com.melreto.stipend.utlis.JSonObjectUtils;
import com.melreto.stipend.utlis.ToastUtils;
import com.melreto.stipend.utlis.Xutils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CgfxAdapter extends BaseAdapter {
	/**
	 * Shared with the caller and read by getCount, getItem, getView and the delete callback; each
	 * map is one row.
	 */
	List<Map<String, Object>> ItemInfoList;
	
	private LayoutInflater mInflater;
	private Context mContext;
	public CgfxAdapter(Context context, List<Map<String, Object>> list) {
		this.ItemInfoList = list;
		mContext = context;
		mInflater = LayoutInflater.from(context);		
	}
	
	/**
	 * setKeyColor 设置关键字不同颜色
	 * 
	 * @param key
	 *            关键字
	 * @param result
	 *            完整字符串
	 * @param color
	 *            颜色
	 */
	private Spanned setKeyColor(String key, String result, String color) {
		String str = result.replace(key, "<font color=\"" + color + "\">"
				+ key + "</font>");
		return Html.fromHtml(str);
	}

	@Override
	public int getCount() {
		return ItemInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return ItemInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the current position, not jxjl_id, so ids shift after a removal.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up once per inflated row and cached in the tag, so recycled rows
		// skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_list_cgfx, null);
			holder.jiaoxuejingli_title = (TextView) convertView.findViewById(R.id.jiaoxuejingli_title);
			holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.cancle = (Button) convertView.findViewById(R.id.cancle);
			holder.resettext = (Button) convertView.findViewById(R.id.resettext);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each value is cast to String, so a non-String value under these keys throws
		// ClassCastException.
		holder.jiaoxuejingli_title.setText((String)ItemInfoList.get(position).get("title"));
		holder.tv_time.setText((String)ItemInfoList.get(position).get("dateRange"));
		holder.tv_info.setText((String)ItemInfoList.get(position).get("description"));
		holder.jxjl_item_id = (String)ItemInfoList.get(position).get("jxjl_id");
		// The id is copied into a final local so the listener keeps this row's id; the holder
		// field is overwritten when the view is recycled for another position.
		final String infoId = holder.jxjl_item_id;
		// Each bind replaces the previous listener, so a recycled button deletes the entry it
		// currently shows.
		holder.cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteInfo(infoId);
			}
		});
		return convertView;
	}

	static class ViewHolder {		
		public TextView jiaoxuejingli_title;// 标题
		public TextView tv_info;// 内容
		public TextView tv_time;//时间
		public String jxjl_item_id;// 项目主键（数据库中的主键）
		public TextView info;// 内容
		public String cgfx_item_id;// 项目主键（数据库中的主键）
		public Button cancle_cg;// 删除成果分享
		public Button cancle;// 删除按钮
		public TextView chengguofenxiang_mingcheng;//成果分享
		public TextView tv_info_cg; // 描述
		public ImageView img;
	
		public Button resettext;//修改按钮
	}
	//删除
	protected void deleteInfo(String infoId) {
		Map<String, String> jmaps = new HashMap<String, String>();
		jmaps.put("infoID", infoId);
		// The post is asynchronous, so the callback looks the entry up by id rather than by
		// position, since rows may have moved before the answer arrives.
		Xutils.getInstance().post("https://www.tutorapp.example/netTeacherApp.do?action=deleteInfo", jmaps, new Xutils.XCallBack() {
			
			@Override
			public void onResponse(String result) {
				String jsonString = JSonObjectUtils.getString(result, "success");
				// Only a "success" field equal to "succ" counts as deleted; every other value
				// takes the failure branch.
				if(TextUtils.equals("succ", jsonString)) {
					// The deleted entry leaves ItemInfoList, then the list redraws without it.
					for (int i = 0; i < ItemInfoList.size(); i++) {
						if (TextUtils.equals(infoId, (String) ItemInfoList.get(i).get("jxjl_id"))) {
							ItemInfoList.remove(i);
							// Only the first map with a matching id is removed; a duplicate id
							// stays in the list.
							break;
						}
					}
					// The refresh runs even when no map matched, for example when the entry was
					// already removed.
					notifyDataSetChanged();
					ToastUtils.show(mContext, "删除成功");
				}						
				else {
					ToastUtils.show(mContext, "删除失败，稍后重试");
				}
				
				
			}
		});
		
	}	
}
