/*
 * Builds the parent-side home pager: a banner of three images that advances on its own every two
 * seconds, a two-entry grid that opens other screens, and a round portrait loaded from the server.
 * initView inflates the layout and calls carousel, which starts the timer and wires the ViewPager,
 * its adapter and the dot listener. onResume fetches the portrait each time the pager comes back,
 * and onDestroy stops the timer. The background ScrollTask and the page listener share
 * currentItem: the task advances it and posts to handler, which moves the pager on the main
 * thread, and the listener writes back whatever page the user lands on.
 */
package com.melreto.stipend.parents;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.melreto.stipend.students.WebActivity;
import com.melreto.stipend.utlis.JSonObjectUtils;
import com.melreto.stipend.utlis.SharePreferenceUtils;
import com.melreto.stipend.utlis.Xutils;
import com.melreto.stipend.widgets.CircularImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ParsHomeActivity extends BaseMainPager {
	private GridView gv_home;
	private int[] imageResId;
	public static String mUserID;
	private ScheduledExecutorService scheduledExecutorService;// 线程池，用于进行自动轮播图片
	private int currentItem = 0;// 记录当前轮播至第几页
	private View view;
	private List<ImageView> imageViews;// 轮播图片用的Layout列表
	private ArrayList<View> dots;// 轮播图片页面下标列表
	Map<String, String> map = new HashMap<String, String>();
	/**
	 * The handler belongs to the thread that created this pager, so only that thread moves the
	 * ViewPager; the empty message just applies the currentItem that ScrollTask set.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem);
		}
	};
	private ViewPager viewPager;// 轮播图片主显示显示控件
	private CircularImageView civ_portrait;
	private String[] titleStrs;
	private int[] titlePics;

	public ParsHomeActivity(Activity activity) {
		super(activity);
	}

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.pager_stu_home, null);
		// carousel must run after view is inflated, because it looks up the pager and the dots
		// inside that layout.
		carousel();
		civ_portrait = (CircularImageView) view.findViewById(R.id.civ_portrait);
		titleStrs = new String[] { "学习记录", "孩子提问列表" };
		titlePics = new int[] { R.drawable.learnrecord, R.drawable.waitformore };

		gv_home = (GridView) view.findViewById(R.id.gv_home);
		gv_home.setAdapter(new MyGridViewAdapter());
		gv_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					// 学习记录
					Intent intent = new Intent(cxt, WebActivity.class);
					// WebActivity receives web_tag with the fixed value 11; this pager attaches no
					// other data.
					intent.putExtra("web_tag", 11);
					cxt.startActivity(intent);
					break;
				case 1:
					// 孩子提问列表
					Intent quiz = new Intent(cxt, ParsQuizActivity.class);
					cxt.startActivity(quiz);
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
		// Runs on every resume, so the portrait is reloaded each time the page becomes visible
		// again.
		getDataFromServer();
	}

	@Override
	public void onDestroy() {
		// 页面销毁时停止自动轮播的线程
		scheduledExecutorService.shutdown();
	}

	private void getDataFromServer() {
		// mUserID is static and shared by all instances; map is a field, so repeated calls
		// overwrite the same userId key instead of adding entries.
		mUserID = SharePreferenceUtils.getString(cxt, "userid", null);
		map.put("userId", mUserID);

		Xutils.getInstance().post(
				"https://www.app-server.example/commApp.do?action=getHomePageInfo",
				map, new Xutils.XCallBack() {

					@Override
					public void onResponse(String result) {
						// The portrait path is nested: result holds a userInfo JSON string, and
						// its headPic value is appended to the server base address.
						String userInfo = JSonObjectUtils.getString(result,
								"userInfo");
						String headPic = JSonObjectUtils.getString(userInfo,
								"headPic");
						Xutils.getInstance().bindCircularImage(civ_portrait,
								"https://www.app-server.example/" + headPic, false);

					}

				});
	}

	/*
	 * 进行自动轮播图片初始化
	 */
	private void carousel() {
		// The first tick fires one second after start and then every two seconds, so pages go 0 to
		// 1 at 1s, 1 to 2 at 3s and 2 to 0 at 5s.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService
				.scheduleAtFixedRate(new ScrollTask(), 1, 2, TimeUnit.SECONDS);
		imageResId = new int[] { R.drawable.banner1, R.drawable.banner2,
				R.drawable.banner3 };
		imageViews = new ArrayList<ImageView>();
		for (int i = 0; i < imageResId.length; i++) {
			ImageView imageView = new ImageView(cxt);
			imageView.setImageResource(imageResId[i]);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViews.add(imageView);
		}

		// The three dots must match the three banner images one to one, because onPageSelected
		// indexes dots by page position.
		dots = new ArrayList<View>();
		dots.add(view.findViewById(R.id.v_dot0));
		dots.add(view.findViewById(R.id.v_dot1));
		dots.add(view.findViewById(R.id.v_dot2));

		viewPager = (ViewPager) view.findViewById(R.id.vp_home);
		viewPager.setAdapter(new MyViewPagerAdapter());
		viewPager.setOnPageChangeListener(new MyPageChangeListener());

	}

	class MyGridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count comes from titlePics, so titleStrs must be at least as long for getView to
			// index it.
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

			// convertView is ignored, so every call inflates a new item view.
			View view = View.inflate(cxt, R.layout.item_grid_home, null);

			ImageView iv = (ImageView) view.findViewById(R.id.iv_icon);
			TextView tv = (TextView) view.findViewById(R.id.tv_titlestr);
			iv.setBackgroundResource(titlePics[position]);
			tv.setText(titleStrs[position]);

			return view;
		}
	}

	/*
	 * 首页轮播页面切换监听，更新下标圆点
	 */
	class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Index of the highlighted dot; it starts at 0, so the first selection clears dot 0.
		 */
		private int oldPosition = 0;

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Writing currentItem here keeps the timer in step after a manual swipe, so the next
			// tick advances from the page the user chose.
			currentItem = position;
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}

	}

	class MyViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {

			return imageResId.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {

			return super.getItemPosition(object);
		}

		/**
		 * Only detaches the view; the ImageView stays in imageViews and is added again by
		 * instantiateItem.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(imageViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A view can have only one parent, so an old parent is cleared before the ImageView is
			// added to the pager again.
			ViewGroup parent = (ViewGroup) imageViews.get(position).getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
			((ViewPager) container).addView(imageViews.get(position));
			// The ImageView itself is the page key, which isViewFromObject compares by identity.
			return imageViews.get(position);
		}

	}

	/*
	 * 内部类实现Runnable类，具体实现轮播图片切换
	 */
	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			synchronized (viewPager) {
				// Wraps with modulo: with three images, 2 becomes (2 + 1) % 3 = 0.
				currentItem = (currentItem + 1) % (imageViews.size());
				handler.obtainMessage().sendToTarget();// 通过Handler切换图片
			}
		}
	}

}
