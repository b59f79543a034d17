/*
 * Hosts four pages (home, buffer, guidance, mine) in a MyViewPager, and a bottom RadioGroup
 * switches between them. oldPosition holds the index of the visible page: a switch pauses the old
 * page before moving, and onPageSelected resumes the new page and reloads its data. The activity's
 * onResume and onPause are forwarded to that single page, while onDestroy reaches every page. A
 * back press exits only when it comes within two seconds of the previous one.
 */
package com.melreto.stipend.teachers;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.melreto.stipend.R;
import com.melreto.stipend.bases.BaseHttpActivity;
import com.melreto.stipend.bases.BaseMainPager;
import com.melreto.stipend.utlis.MyActivityManager;
import com.melreto.stipend.utlis.ToastUtils;
import com.melreto.stipend.widgets.MainViewPager;
import com.melreto.stipend.widgets.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class TeacherMainActivity extends BaseHttpActivity{

	private List<BaseMainPager> pages = new ArrayList<BaseMainPager>();
	/**
	 * Starts at 2 rather than 0, so the startup check of the home button sees a change, pauses
	 * page 2 and sets this to 0.
	 */
	private int oldPosition = 2;
	private MyViewPager viewPager;
	/**
	 * Static reference set in onCreate and used as the context that every page is built with.
	 */
	public static TeacherMainActivity mTecContext;
	private TecViewPagerAdapter viewPagerAdapter;
	private RadioGroup main_radio;
	private int currentItem = R.id.rb_tec_home;
	private long exitTime=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tec_main);
		mTecContext = this;
		MyActivityManager.getInstance().addActivity(this);
		viewPager = (MyViewPager) findViewById(R.id.tec_viewpager);
		main_radio = (RadioGroup) findViewById(R.id.tec_main_radio);
		pages.clear();
		// The list order has to match the indexes 0–3 used in the radio switch below.
		pages.add(new TecHomeActivity(mTecContext));
		pages.add(new TecBufferActivity(mTecContext));
		pages.add(new TecGuidanceActivity(mTecContext));
		pages.add(new TecMineActivity(mTecContext));
		
		//设置ViewPager的适配器
	    viewPagerAdapter = new TecViewPagerAdapter(pages);
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setOnPageChangeListener(new MainViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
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
					case R.id.rb_tec_home:
						// Each case pauses the page that was showing before it records the new
						// index; choosing the current tab again skips the pause and only calls
						// setCurrentItem.
						if(oldPosition!=0){
							BaseMainPager page = pages.get(oldPosition);
							page.onPause();
							oldPosition = 0;
						}
						viewPager.setCurrentItem(0, false);
						break;
					case R.id.rb_buffer:
						if(oldPosition!=1){
							BaseMainPager page = pages.get(oldPosition);
							page.onPause();
							oldPosition = 1;
						}
						viewPager.setCurrentItem(1, false);
						break;
					case R.id.rb_guid:
						if(oldPosition!=2){
							BaseMainPager page = pages.get(oldPosition);
							page.onPause();
							oldPosition = 2;
						}
						viewPager.setCurrentItem(2, false);
						break;
					case R.id.rb_mine:
						if(oldPosition!=3){
							BaseMainPager page = pages.get(oldPosition);
							page.onPause();
							oldPosition = 3;
						}
						viewPager.setCurrentItem(3, false);
						break;
					default:
						break;
				}
				currentItem = checkedId;
			}
		});
		// Checking the button fires the listener above, which selects page 0 on startup.
		main_radio.check(currentItem);
		
	}
	
	/**
	 * Wraps pages that each own one root view: instantiateItem adds that view and returns it as
	 * the key, so isViewFromObject can compare by identity.
	 */
	public class TecViewPagerAdapter extends PagerAdapter{
        private List<BaseMainPager> list;
	    
	    public TecViewPagerAdapter(List<BaseMainPager> list) {
	    	this.list = list;
	    }
	    @Override
	    public void destroyItem (ViewGroup container, int position, Object object) {
	        MyViewPager mViewPage = (MyViewPager) container;
	        View view = list.get(position).getRootView();
	        mViewPage.removeView(view);

	    }

	    @Override
	    public Object instantiateItem (ViewGroup container, int position) {
	        MyViewPager MyViewPage = (MyViewPager) container;
	        View view = list.get(position).getRootView();
	        // Inserts at child index 0 instead of appending.
	        MyViewPage.addView(view, 0);
	        return view;
	    }

	    @Override
	    public int getCount () {
	        return list.size();
	    }

	    @Override
	    public boolean isViewFromObject (View view, Object object) {
	        return view == object;
	    }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only the page at oldPosition receives the activity's pause and resume.
		BaseMainPager page = pages.get(oldPosition);
		page.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		BaseMainPager page = pages.get(oldPosition);
		page.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if(pages!=null){
			for(BaseMainPager p:pages){
				p.onDestroy();
			}
		}
		super.onDestroy();
	}
	/**
	 * 截获按后退键
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			// exitTime starts at 0, so the first press always only warns; for example, a second
			// press 1500 ms after the warning finishes the activity and ends the process.
			if(System.currentTimeMillis()-exitTime>2000){
				ToastUtils.show(mTecContext, "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			}else{
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
