/*
 * Lists a parent's orders in two tabs, unpaid and paid. Each tab button records the choice in
 * PayedYON, swaps the selected, enabled and colour state of both buttons, and calls
 * getpayListDatta with status "0" or "1"; onCreate does the same for the unpaid tab on start. The
 * network callback parses the reply into the shared total list and then either shows the
 * empty-list text or attaches a new MyListAdapter that carries the tab flag. Unpaid rows get a
 * button that opens MyWXPayActivity with the order's title, number and fee.
 */
package com.melreto.stipend.parents;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melreto.stipend.R;
import com.melreto.stipend.adapters.PayListsSaG;
import com.melreto.stipend.bases.BaseNetActivity;
import com.melreto.stipend.students.MyWXPayActivity;
import com.melreto.stipend.utlis.JSONNetData;
import com.melreto.stipend.utlis.SharePreferenceUtils;
import com.melreto.stipend.utlis.Xutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ResourceAsColor")
public class ParePayListActivity extends BaseNetActivity {

	private Button bt_nopay;
	private Button bt_yespay;
	private ListView lv_paylist;
	private String mUserID;
	private TextView tv_nolist;
	/**
	 * Shared buffer that each accepted response clears and hands to the parser before the rows are
	 * shown.
	 */
	private List<PayListsSaG> total = new ArrayList<PayListsSaG>();
	/**
	 * Records which tab is showing. The click handlers set it before requesting data; a response
	 * for the other tab is dropped, and the adapter keeps the flag of the rows it was given.
	 */
	private Boolean PayedYON=false;
	/**
	 * A new instance replaces this on every non-empty response; the existing one is not refreshed
	 * in place.
	 */
	private MyListAdapter adapter;
	
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_stuset_paylist);
		
		mUserID = SharePreferenceUtils.getString(getApplicationContext(), "userid", null);
		//初始化
		bt_nopay = (Button)findViewById(R.id.bt_nopay);
		bt_yespay = (Button)findViewById(R.id.bt_yespay);
		lv_paylist = (ListView)findViewById(R.id.lv_paylist);
		tv_nolist =(TextView)findViewById(R.id.tv_nolist);
		
		bt_nopay.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				PayedYON = false;
				bt_nopay.setSelected(true);
				// Disabling the active tab stops repeated taps on it from sending duplicate
				// requests, and the other tab is re-enabled so the user can switch back.
				bt_nopay.setEnabled(false);
				bt_nopay.setTextColor(getResources().getColor(R.color.text_white));
				bt_yespay.setSelected(false);
				bt_yespay.setEnabled(true);
				bt_yespay.setTextColor(getResources().getColor(R.color.text_333));
				getpayListDatta("0");
			}
		});
		
		bt_yespay.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				PayedYON = true;
				bt_yespay.setSelected(true);
				bt_yespay.setEnabled(false);
				bt_yespay.setTextColor(getResources().getColor(R.color.text_white));
				bt_nopay.setSelected(false);
				bt_nopay.setEnabled(true);
				bt_nopay.setTextColor(getResources().getColor(R.color.text_333));
				getpayListDatta("1");
			}
		});
		//初始化方法里面，模拟一次点击未支付事件
		bt_nopay.setSelected(true);
		bt_nopay.setEnabled(false);
		bt_nopay.setTextColor(getResources().getColor(R.color.text_white));
		bt_yespay.setSelected(false);
		bt_yespay.setEnabled(true);
		bt_yespay.setTextColor(getResources().getColor(R.color.text_333));
		getpayListDatta("0");
	}
	/**
	 * Posts the user id, the tab's status code and a fixed parent role name. The reply arrives
	 * asynchronously, so the status captured here is later compared with whichever tab is current
	 * at that time.
	 */
	protected void getpayListDatta(String status) {
    	Map<String, String> paylistmap = new HashMap();
    	paylistmap.put("userId", mUserID);
    	paylistmap.put("status", status);
    	paylistmap.put("roleName", "家长");
    	Xutils.getInstance().post("https://www.app-host.example/orderManagerApp.do?action=execute", paylistmap, new Xutils.XCallBack() {
    		
    		@Override
    		public void onResponse(String result) {
    			// A null result, or one for the tab no longer chosen, leaves the current list and
    			// visibility unchanged.
    			if(result!=null && PayedYON == status.equals("1")){
    				total.clear();
    				List<PayListsSaG> payLists = JSONNetData.parseFromPays(total,result);
    				
    				// On an empty list the previous adapter stays attached, but the list view is
    				// hidden behind the empty-list text.
    				if(payLists.size()==0){
    					tv_nolist.setVisibility(View.VISIBLE);
    					lv_paylist.setVisibility(View.GONE);
    				}else{
    					tv_nolist.setVisibility(View.GONE);
    					lv_paylist.setVisibility(View.VISIBLE);

    					adapter = new MyListAdapter();
    					adapter.bindData(payLists);
    					// The flag is copied at response time, so the rows keep rendering for this
    					// tab even if PayedYON changes later.
    					adapter.payed = PayedYON;
    					lv_paylist.setAdapter(adapter);
    				}
    			}
    		}
    	});
    }
	
	/**
	 * Repeats the view lookup, the listener setup and the unpaid-tab button state from onCreate,
	 * but sends no request.
	 */
	@SuppressLint("ResourceAsColor")
	private void payListinitView() {
		bt_nopay = (Button)findViewById(R.id.bt_nopay);
		bt_yespay = (Button)findViewById(R.id.bt_yespay);
		lv_paylist = (ListView)findViewById(R.id.lv_paylist);
		tv_nolist =(TextView)findViewById(R.id.tv_nolist);
		
		bt_nopay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PayedYON = false;
				bt_nopay.setSelected(true);
				bt_nopay.setEnabled(false);
				bt_nopay.setTextColor(getResources().getColor(R.color.text_white));
				bt_yespay.setSelected(false);
				bt_yespay.setEnabled(true);
				bt_yespay.setTextColor(getResources().getColor(R.color.text_333));
				getpayListDatta("0");
			}
		});
		
		bt_yespay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PayedYON = true;
				bt_yespay.setSelected(true);
				bt_yespay.setEnabled(false);
				bt_yespay.setTextColor(getResources().getColor(R.color.text_white));
				bt_nopay.setSelected(false);
				bt_nopay.setEnabled(true);
				bt_nopay.setTextColor(getResources().getColor(R.color.text_333));
				getpayListDatta("1");
			}
		});
		//初始化方法里面，模拟一次点击未支付事件
		bt_nopay.setSelected(true);
		bt_nopay.setEnabled(false);
		bt_nopay.setTextColor(getResources().getColor(R.color.text_white));
		bt_yespay.setSelected(false);
		bt_yespay.setEnabled(true);
		bt_yespay.setTextColor(getResources().getColor(R.color.text_333));
	}
	@SuppressLint("ViewHolder")
	class MyListAdapter extends BaseAdapter{

		List<PayListsSaG> list;
		boolean payed;
		@Override
		public int getCount() {
			// Requires bindData to have run first; the activity binds data before calling
			// setAdapter.
			return list.size();
		}

		/**
		 * Stores a reference to the given list rather than a copy. Observers are notified only
		 * when a list was already bound, which does not happen for the new adapters this activity
		 * creates.
		 */
		public void bindData(List<PayListsSaG> total) {
			if(list!=null){
				notifyDataSetChanged();
			}
			list= total;
			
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated for every position and convertView is not reused, which is why
			// the ViewHolder lint warning is suppressed.
			View view=View.inflate(ParePayListActivity.this, R.layout.item_listview_paylist, null);
			TextView pay_title = (TextView)view.findViewById(R.id.pay_title);
			TextView orderNum = (TextView)view.findViewById(R.id.tv_ordernum);
			TextView payfees = (TextView)view.findViewById(R.id.tv_payfees);
			TextView gopaytv = (TextView)view.findViewById(R.id.gopaytv);
			TextView timestv = (TextView)view.findViewById(R.id.timestv);
			
			pay_title.setText(list.get(position).getRemark());
			orderNum.setText(list.get(position).getOrderNumber());
			payfees.setText("￥"+ list.get(position).getPayfee());
			
			// Paid rows hide the time text and show a disabled label. Unpaid rows show the time
			// text and make the label open the payment screen.
			if(payed){
				timestv.setVisibility(View.GONE);
				gopaytv.setText("已支付");
				gopaytv.setEnabled(false);
			}else{
				timestv.setVisibility(View.VISIBLE);
				gopaytv.setText("去支付");
				gopaytv.setEnabled(true);
				gopaytv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String paytitle = list.get(position).getRemark().toString();
						String orderNums = list.get(position).getOrderNumber().toString();
						// The fee is multiplied by 100 before launch; for example, a fee of 25
						// becomes 2500 and is passed as the string "2500".
						int payfeess  = list.get(position).getPayfee()*100;
						Integer.toString(payfeess);
						
						Intent intent = new Intent();
						intent.putExtra("paytitle",paytitle);
						intent.putExtra("orderNums",orderNums);
						intent.putExtra("payfeess",Integer.toString(payfeess));
						
						// This list stays on the back stack, so returning from the payment screen
						// shows it again.
						intent.setClass(ParePayListActivity.this, MyWXPayActivity.class);
						startActivity(intent);
					}
				});
			}
			return view;
		}
		
	}
}
