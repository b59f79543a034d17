/*
 * Main screen for students and parents: three BaseMainPager pages in a ViewPager, switched by a
 * bottom RadioGroup. The stored role name decides whether the parent or the student set is built.
 * The activity forwards its lifecycle to the pages. Only the page at oldPosition is resumed or
 * paused. Selecting a page moves that pause and resume to the new page and also calls its
 * initData. onDestroy reaches every page.
 */
package com.melreto.stipend;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.melreto.stipend.bases.BaseHttpActivity;
import com.melreto.stipend.bases.BaseMainPager;
import com.melreto.stipend.codes.CodeContent;
import com.melreto.stipend.parents.ParsHomeActivity;
import com.melreto.stipend.parents.ParsMineActivity;
import com.melreto.stipend.parents.ParsReportsActivity;
import com.melreto.stipend.students.StuHomeActivity;
import com.melreto.stipend.students.StuMineActivity;
import com.melreto.stipend.students.StuReportsActivity;
import com.melreto.stipend.utlis.MyActivityManager;
import com.melreto.stipend.utlis.SharePreferenceUtils;
import com.melreto.stipend.widgets.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生和家长的主界面：首页、报告、我的三个页面，家长角色换用家长的页面
 */
public class RoleMainActivity extends BaseHttpActivity {

	/**
	 * Filled once in onCreate. Indices 0, 1 and 2 are the pages that rb_navi, rb_routeplan and
	 * rb_location jump to.
	 */
	private List<BaseMainPager> pages = new ArrayList<BaseMainPager>();
	/**
	 * Index of the page treated as visible. It starts at 0, the page the pager shows first, and
	 * always indexes a built page.
	 */
	private int oldPosition = 0;
	private MyViewPager viewPager;
	private RadioGroup main_radio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stu_main);
		MyActivityManager.getInstance().addActivity(this);
		viewPager = (MyViewPager) findViewById(R.id.viewpager);
		main_radio = (RadioGroup) findViewById(R.id.main_radio);
		if ("家长".equals(SharePreferenceUtils.getString(this, CodeContent.ROLENAME, ""))) {
			pages.add(new ParsHomeActivity(this));
			pages.add(new ParsReportsActivity(this));
			pages.add(new ParsMineActivity(this));
		} else {
			pages.add(new StuHomeActivity(this));
			pages.add(new StuReportsActivity(this));
			pages.add(new StuMineActivity(this));
		}

		viewPager.setAdapter(new RoleViewPagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				pages.get(oldPosition).onPause();
				oldPosition = position;
				BaseMainPager pager = pages.get(position);
				pager.onResume();
				pager.initData();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		main_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_navi:
					// setCurrentItem with false jumps to the page without the scroll animation.
					viewPager.setCurrentItem(0, false);
					break;
				case R.id.rb_routeplan:
					viewPager.setCurrentItem(1, false);
					break;
				case R.id.rb_location:
					viewPager.setCurrentItem(2, false);
					break;
				}
			}
		});
	}

	/**
	 * Each page keeps one root view for the life of the activity. The adapter only attaches and
	 * detaches it, so a page's view state survives being scrolled out of the pager.
	 */
	class RoleViewPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pages.get(position).getRootView());
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = pages.get(position).getRootView();
			container.addView(view, 0);
			return view;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the view itself as the page key, so an identity comparison
			// is enough.
			return arg0 == arg1;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// pages is filled in onCreate before the first onResume, so oldPosition always indexes an
		// existing page here.
		pages.get(oldPosition).onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		pages.get(oldPosition).onPause();
	}

	@Override
	protected void onDestroy() {
		// Every page gets onDestroy, not only the current one, before the activity itself is torn
		// down.
		for (BaseMainPager p : pages) {
			p.onDestroy();
		}
		super.onDestroy();
	}
}
