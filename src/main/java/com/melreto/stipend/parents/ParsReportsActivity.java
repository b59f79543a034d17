/*
 * Pager for the reports tab with three rows, each opening WebActivity with its own web_tag.
 * initView inflates the layout and registers this pager as the click listener for all three rows,
 * and onClick chooses the tag by view id and starts the activity through cxt. initData does
 * nothing.
 */
package com.melreto.stipend.parents;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.melreto.stipend.R;
import com.melreto.stipend.bases.BaseMainPager;
import com.melreto.stipend.students.WebActivity;

public class ParsReportsActivity extends BaseMainPager implements View.OnClickListener {

	private View view;
	private RelativeLayout rl_nengli;
	private RelativeLayout rl_qinfen;
	private RelativeLayout rl_tongji;

	public ParsReportsActivity(Activity activity) {
		super(activity);
	}

	@Override
	public View initView(LayoutInflater inflater) {
		view=inflater.inflate(R.layout.pager_stu_reports, null);
		rl_nengli=(RelativeLayout)view.findViewById(R.id.rl_nengli);
		rl_qinfen=(RelativeLayout)view.findViewById(R.id.rl_qinfen);
		rl_tongji=(RelativeLayout)view.findViewById(R.id.rl_tongji);
		
		rl_nengli.setOnClickListener(this);
		rl_qinfen.setOnClickListener(this);
		rl_tongji.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void onClick(View v) {
		// Any other view id starts WebActivity without a web_tag extra.
		Intent intent=new Intent(cxt,WebActivity.class);
		switch (v.getId()) {
		case R.id.rl_nengli:
			intent.putExtra("web_tag", 12);
			break;
			
		case R.id.rl_qinfen:
			intent.putExtra("web_tag", 13);
			break;
			
		case R.id.rl_tongji:
			intent.putExtra("web_tag", 14);
			break;

		default:
			break;
		}
		
		cxt.startActivity(intent);
	}

}
