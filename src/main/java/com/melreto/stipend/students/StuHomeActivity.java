/*
 * Builds the student home page from three parts: a three-image banner pager, a six-entry grid of
 * feature shortcuts, and a round portrait loaded from the server. A background scheduled task
 * advances the banner every two seconds. initView must run first, because carousel() reads the
 * inflated view and creates the executor that onDestroy shuts down. onResume posts the stored user
 * id and binds the returned headPic path into the portrait. currentItem is shared state: the page
 * listener writes it when a page is selected, ScrollTask increments it on the executor thread, and
 * the handler applies it to the pager.
 */
package com.melreto.stipend.students;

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

/**
 * 学生端的首航APP
 */
public class StuHomeActivity extends BaseMainPager {

    private CircularImageView civ_portrait;
    private GridView gv_home;
    private String[] titleStrs;
    private int[] titlePics;
    private List<ImageView> imageViews;
    private View view;

    /**
     * Index of the banner page to show next; it starts at 0, matching the pager's first page.
     */
    private int currentItem = 0;
    /**
     * Indicator views, index-aligned with imageViews, so dot i marks banner i.
     */
    private ArrayList<View> dots;
    private int[] imageResId;
    private ViewPager viewPager;
    /**
     * Carries the pager update off the executor thread; messages run on the looper this handler
     * was built with, and handleMessage reads currentItem at that moment rather than from the
     * message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            viewPager.setCurrentItem(currentItem);
        }
    };
    /**
     * Holds the executor started in carousel().
     */
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Static, so the last loaded id is visible to every instance and outlives this page.
     */
    public static String mUserID;
    /**
     * Reused across requests; each put overwrites the previous userId entry.
     */
    Map<String, String> map = new HashMap<>();

    public StuHomeActivity(Activity activity) {
        super(activity);
    }

    @Override
    public View initView(LayoutInflater inflater) {
        // Must be inflated before carousel(), which looks up the pager and dots inside this view.
        view = inflater.inflate(R.layout.pager_stu_home, null);
        // Starts the auto-scroll schedule and builds the pager in one step.
        carousel();

        // 学生头像
        civ_portrait = (CircularImageView) view.findViewById(R.id.civ_portrait);
        //功能  名称
        titleStrs = new String[]{"在线学习", "培优辅差", "学习记录", "在线购买", "导师列表", "我的提问"};
        // Icons are index-aligned with titleStrs; the grid count comes from this array's length.
        titlePics = new int[]{R.drawable.learnonline, R.drawable.excellenttraining, R.drawable.learnrecord, R.drawable.payfor, R.drawable.teacherlist, R.drawable.waitformore};
        gv_home = (GridView) view.findViewById(R.id.gv_home);
        gv_home.setAdapter(new MyGridViewAdapter());
        gv_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 4 open WebActivity with web_tag equal to the position, and
                // position 5 opens StudentQuizActivity instead; any other position does nothing.
                switch (position) {
                    case 0:
                        Intent web1 = new Intent(cxt, WebActivity.class);
                        web1.putExtra("web_tag", 0);
                        cxt.startActivity(web1);
                        break;
                    case 1:
                        Intent web2 = new Intent(cxt, WebActivity.class);
                        web2.putExtra("web_tag", 1);
                        cxt.startActivity(web2);
                        break;
                    case 2:
                        Intent web3 = new Intent(cxt, WebActivity.class);
                        web3.putExtra("web_tag", 2);
                        cxt.startActivity(web3);
                        break;
                    case 3:
                        Intent web4 = new Intent(cxt, WebActivity.class);
                        web4.putExtra("web_tag", 3);
                        cxt.startActivity(web4);
                        break;
                    case 4:
                        Intent web5 = new Intent(cxt, WebActivity.class);
                        web5.putExtra("web_tag", 4);
                        cxt.startActivity(web5);
                        break;
                    case 5:
                       Intent quiz=new Intent(cxt, StudentQuizActivity.class);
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
        // Refetches on every resume, so the portrait is rebound each time the page comes back.
        getDataFromServer();
    }

    /**
     * Shutting down stops further ScrollTask runs; it relies on carousel() having created the
     * executor in initView.
     */
    @Override
    public void onDestroy() {
        // 页面销毁时停止自动轮播的线程
        scheduledExecutorService.shutdown();
    }

    private void getDataFromServer() {
        // Reads the stored user id, defaulting to null when none was saved; the null is sent as
        // the value.
        mUserID = SharePreferenceUtils.getString(cxt, "userid", null);
        map.put("userId", mUserID);
        // The callback fills the portrait from the response; there is no failure branch here.
        Xutils.getInstance().post("https://www.app-host.example/commApp.do?action=getHomePageInfo", map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {

                // userInfo is a nested JSON string, so headPic is read from it in a second lookup.
                String userInfo = JSonObjectUtils.getString(result, "userInfo");
                String headPic = JSonObjectUtils.getString(userInfo, "headPic");
                // headPic is treated as a relative path and appended to the host root to form the
                // image URL.
                Xutils.getInstance().bindCircularImage(civ_portrait, "https://www.app-host.example/" + headPic, false);
            }
        });
    }

    private void carousel() { // 轮播
        // 更改图片，使其轮换
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // First tick after 1 second, then every 2 seconds, so pages change at 1 s, 3 s, 5 s and so
        // on.
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 2, TimeUnit.SECONDS);

        //设置图片
        imageResId = new int[]{R.drawable.banner1, R.drawable.banner2, R.drawable.banner3};
        // One ImageView per banner resource, created once and reused by the pager adapter for its
        // position.
        imageViews = new ArrayList<ImageView>();

        for (int i = 0; i < imageResId.length; i++) {
            ImageView imageView = new ImageView(cxt);
            imageView.setImageResource(imageResId[i]);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(imageView);
        }
        //设置点
        dots = new ArrayList<View>();
        // Three dots for three banners; onPageSelected indexes this list by page position, so its
        // size must match imageViews.
        dots.add(view.findViewById(R.id.v_dot0));
        dots.add(view.findViewById(R.id.v_dot1));
        dots.add(view.findViewById(R.id.v_dot2));

        viewPager = (ViewPager) view.findViewById(R.id.vp_home);
        viewPager.setAdapter(new MyViewPagerAdapter());
        // Keeps currentItem and the dot highlight in step with whichever page becomes selected.
        viewPager.setOnPageChangeListener(new MyPageChangeListener());

    }

    class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Starts at 0 to match the first page, so the first selection un-highlights dot 0.
         */
        private int oldPosition = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Syncing currentItem with manual swipes makes the next auto-advance continue from the
            // page the user chose.
            currentItem = position;
            dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
            dots.get(position).setBackgroundResource(R.drawable.dot_focused);
            oldPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class ScrollTask implements Runnable {
        @Override
        public void run() {
            // Locks on the pager object so the read-increment-post step runs as one unit.
            synchronized (viewPager) {
                // Wraps around the image count: with 3 images, 0 goes to 1, 1 goes to 2, and 2
                // goes to (2 + 1) % 3 = 0.
                currentItem = (currentItem + 1) % imageViews.size();
                // Posts an empty message; the handler moves the pager to the already updated
                // currentItem.
                handler.obtainMessage().sendToTarget();
            }
        }
    }

    class MyViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Same length as imageViews, since one view is built per resource id.
            return imageResId.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page view itself as its key object.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // The PagerAdapter default reports positions as unchanged, so existing pages are not
            // rebuilt on notifyDataSetChanged.
            return super.getItemPosition(object);
        }

        /**
         * Removes the cached view for this position rather than the passed object; the two are the
         * same instance.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(imageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 先从原来的父容器中移除，再添加
            ViewGroup parent = (ViewGroup) imageViews.get(position).getParent();
            // A view that still has a parent cannot be added elsewhere, so its old parent is
            // emptied first. Note that removeAllViews drops every child of that parent, not just
            // this one.
            if (parent != null) {
                parent.removeAllViews();
            }
            ((ViewPager) container).addView(imageViews.get(position));
            // Returning the view as the key is what isViewFromObject compares against.
            return imageViews.get(position);
        }
    }

    class MyGridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Drives the number of grid cells; titleStrs must be at least this long.
            return titlePics.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the drawable resource id, boxed as an Integer.
            return titlePics[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh cell on every call, ignoring convertView.
            View view = View.inflate(cxt, R.layout.item_grid_home, null);
            ImageView iv = (ImageView) view.findViewById(R.id.iv_icon);
            TextView tv = (TextView) view.findViewById(R.id.tv_titlestr);

            // The icon is set as the background, not as the image source.
            iv.setBackgroundResource(titlePics[position]);
            tv.setText(titleStrs[position]);
            return view;
        }
    }
}
