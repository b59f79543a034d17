/*
 * Builds the student profile page from three parts: the portrait and real name fetched from the
 * server, a five-row settings list, and a logout dialog. Each list row opens
 * StudentSettingActivity with intentsetkey equal to the row position, and tapping the portrait
 * opens HeadChangeActivity. The profile is requested during initView and again on every onResume.
 * The dialog either finishes the host activity, or clears the stored role name and starts
 * MainActivity.
 */
package com.melreto.stipend.students;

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
import com.melreto.stipend.communals.HeadChangeActivity;
import com.melreto.stipend.utlis.JSonObjectUtils;
import com.melreto.stipend.utlis.SharePreferenceUtils;
import com.melreto.stipend.utlis.ToastUtils;
import com.melreto.stipend.utlis.Xutils;
import com.melreto.stipend.widgets.CircularImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 学生端的个人中心
 */
public class StuMineActivity extends BaseMainPager {

    private CircularImageView civ_protaiture;
    private TextView tv_username;
    private ListView lv_mine;
    private String[] mListItemTitles;
    private TextView tv_canclebt;
    private View view;

    /**
     * Static, so the id from the latest request is shared by all instances.
     */
    public static String mUserID;

    public StuMineActivity(Activity activity) {
        super(activity);
    }

    @Override
    public View initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.pager_stu_mine, null);

        civ_protaiture = (CircularImageView) view.findViewById(R.id.civ_protaiture);
        tv_username = (TextView) view.findViewById(R.id.tv_username);
        // Called after both target views are found, because the response callback writes into
        // them.
        getDataFromServicer();

        lv_mine = (ListView) view.findViewById(R.id.lv_mine);
        // Row titles; the list's row count is this array's length, so positions run from 0 to 4.
        mListItemTitles = new String[]{"资料设置", "安全设置", "密码管理", "家长信息", "订单列表"};
        lv_mine.setAdapter(new MyListviewAdapter());
        lv_mine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // One intent is built per click and only started for positions 0 to 4.
                Intent intent = new Intent(cxt, StudentSettingActivity.class);
                // Each position maps directly to the same intentsetkey value, so position 2 sends
                // 2.
                switch (position) {
                    case 0:
                        intent.putExtra("intentsetkey", 0);
                        cxt.startActivity(intent);
                        break;
                    case 1:
                        intent.putExtra("intentsetkey", 1);
                        cxt.startActivity(intent);
                        break;
                    case 2:
                        intent.putExtra("intentsetkey", 2);
                        cxt.startActivity(intent);
                        break;
                    case 3:
                        intent.putExtra("intentsetkey", 3);
                        cxt.startActivity(intent);
                        break;
                    case 4:
                        intent.putExtra("intentsetkey", 4);
                        cxt.startActivity(intent);
                        break;
                }
            }
        });
        civ_protaiture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Portrait taps go to a separate screen rather than to this list.
                cxt.startActivity(new Intent(cxt, HeadChangeActivity.class));
            }
        });

        tv_canclebt = (TextView) view.findViewById(R.id.tv_canclebt);
        tv_canclebt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout goes through a confirmation dialog rather than acting on the tap
                // directly.
                cancleDialog();
            }
        });
        return view;
    }

    // 退出提示
    protected void cancleDialog() {
        // Built anew on each tap, so every dialog gets its own listeners bound to its final
        // reference.
        final Dialog dialog = new Dialog(cxt, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_prompt);
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        TextView tv = (TextView) dialog
                .findViewById(R.id.tv_dialog_exposition);
        tv.setText("请选择退出程序还是更换用户" + "\n");

        Button bt_dialog_ensure = (Button) dialog
                .findViewById(R.id.bt_dialog_ensure);
        // The shared prompt layout's confirm button is relabelled to mean quitting the app.
        bt_dialog_ensure.setText("退出程序");
        bt_dialog_ensure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing before finish keeps the dialog from outliving its host activity.
                dialog.dismiss();
                cxt.finish();
            }
        });

        Button bt_dialog_cancel = (Button) dialog
                .findViewById(R.id.bt_dialog_cancel);
        bt_dialog_cancel.setText("更换用户");
        bt_dialog_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses first, then finishes the host, overwrites the stored role name with an
                // empty string, and finally starts MainActivity. Finish only schedules teardown,
                // so the later startActivity still goes through.
                dialog.dismiss();
                cxt.finish();
                SharePreferenceUtils.putString(cxt, "rolename", "");
                cxt.startActivity(new Intent(cxt,MainActivity.class));
            }
        });
        // Centres the dialog window on screen.
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }

    private void getDataFromServicer() {
        // A new map on each call, unlike the home page, which reuses one map.
        Map<String, String> mapmine = new HashMap<>();
        mUserID = SharePreferenceUtils.getString(cxt, "userid", null);
        mapmine.put("userId", mUserID);
        Xutils.getInstance().post("https://www.app-host.example/commApp.do?action=getSelfInfo", mapmine, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {

                // Only the exact value succ counts as success; TextUtils.equals handles a missing
                // field, which falls through to the error toast.
                String success = JSonObjectUtils.getString(result, "success");
                if (TextUtils.equals("succ", success)) {
                    // userInfo is a nested JSON string, so portrait and realname are read from it
                    // in a second lookup.
                    String userInfo = JSonObjectUtils.getString(result, "userInfo");
                    String portrait = JSonObjectUtils.getString(userInfo, "portrait");
                    String realname = JSonObjectUtils.getString(userInfo, "realname");
                    // portrait is appended to the host root as a relative path to form the image
                    // URL.
                    Xutils.getInstance().bindCommonImage(civ_protaiture, "https://www.app-host.example/" + portrait, true);
                    tv_username.setText(realname);

                } else {
                    // Shown for any non-succ reply, whatever its cause.
                    ToastUtils.show(cxt, "网络异常，没有获取到个人信息");
                }
            }
        });

    }


    @Override
    public void initData() {

    }

    @Override
    public void onResume() {
        // Refetches on each resume, so the profile reflects changes made in screens this page
        // opened.
        getDataFromServicer();
    }

    class MyListviewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListItemTitles.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the title.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Looks up the inflater on every call instead of caching it.
            LayoutInflater inflater = (LayoutInflater) cxt.getSystemService(
                    cxt.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated each time, ignoring convertView.
            View itemView = inflater.inflate(R.layout.item_list_mine, null);
            TextView tv = (TextView) itemView.findViewById(R.id.tv_itemtitle);
            tv.setText(mListItemTitles[position]);
            return itemView;
        }
    }

}
