/*
 * A report pager with three rows; each row opens WebActivity with a different web_tag (5, 6 or 7)
 * that chooses the page to show.
 */
package com.melreto.stipend.students;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.melreto.stipend.R;
import com.melreto.stipend.bases.BaseMainPager;

public class StuReportsActivity extends BaseMainPager implements View.OnClickListener {
	private View view;
	private RelativeLayout rl_nengli;
	private RelativeLayout rl_qinfen;
	private RelativeLayout rl_tongji;
	public StuReportsActivity(Activity activity) {
		super(activity);
	}

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.pager_stu_reports,null);
		rl_nengli = (RelativeLayout) view.findViewById(R.id.rl_nengli);
		rl_qinfen = (RelativeLayout) view.findViewById(R.id.rl_qinfen);
		rl_tongji = (RelativeLayout) view.findViewById(R.id.rl_tongji);
		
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
		// The intent is built before the switch, so each registered row only adds its tag before
		// the shared startActivity call.
		Intent intent = new Intent(cxt,WebActivity.class);
		switch (v.getId()) {
		case R.id.rl_nengli:
			intent.putExtra("web_tag",5);
			break;
		case R.id.rl_qinfen:
			intent.putExtra("web_tag",6);
			break;
		case R.id.rl_tongji:
			intent.putExtra("web_tag",7);
			break;
		}
		// cxt comes from BaseMainPager, because a pager is not an Activity and must launch screens
		// through the host's context.
		cxt.startActivity(intent);
	}

}
