/*
 * Registration screen for a teacher account. It injects its views, reads the province and city
 * from the launching intent, and sends each button tap to its own handler: an invite-code lookup,
 * a username availability check, an SMS code request, and the final submit. Stage and subject are
 * picked from popup lists. A subject pick stores the matching subject id in shared state, and the
 * submit reads it later. Popups can only be sized after onWindowFocusChanged has recorded the
 * stage view's width, so layout must finish before any list can open.
 */
package com.melreto.stipend.communals;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melreto.stipend.R;
import com.melreto.stipend.adapters.OptionsAdapter;
import com.melreto.stipend.bases.BaseNetActivity;
import com.melreto.stipend.utlis.JSonObjectUtils;
import com.melreto.stipend.utlis.LoadingDialog;
import com.melreto.stipend.utlis.RegularUtils;
import com.melreto.stipend.utlis.ToastUtils;
import com.melreto.stipend.utlis.Xutils;
import com.melreto.stipend.widgets.TimeButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout is set by the xUtils ContentView annotation, and each ViewInject field stays null
 * until x.view().inject(this) runs in onCreate.
 */
@ContentView(R.layout.activity_register_t_base)
public class RegisterTeacherActivity extends BaseNetActivity implements View.OnClickListener {
    @ViewInject(R.id.bt_checktgcode)
    Button bt_checktgcode;
    @ViewInject(R.id.bt_checkusername)
    Button bt_checkusername;
    @ViewInject(R.id.bt_next)
    Button bt_next;
    @ViewInject(R.id.ll_tgc)
    LinearLayout ll_tgc;
    @ViewInject(R.id.et_tgcode)
    EditText et_tgcode;
    @ViewInject(R.id.et_username)
    EditText et_username;
    @ViewInject(R.id.et_passwordf)
    EditText et_passwordf;
    @ViewInject(R.id.et_passwords)
    EditText et_passwords;
    @ViewInject(R.id.et_realname)
    EditText et_realname;
    @ViewInject(R.id.et_telephone)
    EditText et_telephone;
    @ViewInject(R.id.et_smscode)
    EditText et_smscode;
    @ViewInject(R.id.tv_xueduan)
    TextView tv_xueduan;
    @ViewInject(R.id.tv_xueke)
    TextView tv_xueke;
    @ViewInject(R.id.tb_smscode)
    TimeButton tb_smscode;
    /**
     * List inside the popup most recently built by initPopuWindow; it is replaced on every call.
     */
    private ListView poplistView;
    /**
     * Current selection popup, rebuilt on each open; the item click listener dismisses whichever
     * instance is stored here at that moment.
     */
    private PopupWindow selectPopupWindow = null;
    private OptionsAdapter optionsAdapter;
    private String telstr;
    /**
     * Subject id chosen in the subject popup; it stays null until a subject is picked and is sent
     * as-is on submit.
     */
    private String subjectID;
    /**
     * Width of the stage view, taken after layout and used as the width of every popup, including
     * the subject list.
     */
    private int spinnerwidth;
    private String[] learntypeszs;
    /**
     * Province and city come from intent extras; getStringExtra yields null when the launcher did
     * not supply them.
     */
    private String provUser;
    private String cityUser;
    /**
     * Created fresh in nextstep; every callback branch of the submit flow must dismiss it, or the
     * spinner stays up.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come before onclicks, because the listeners are attached to fields that
        // injection fills in.
        x.view().inject(this);
        Intent intent = getIntent();
        provUser = intent.getStringExtra("pro_location");
        cityUser = intent.getStringExtra("city_location");
        onclicks();
    }

    private void onclicks() {
        ll_tgc.setOnClickListener(this);
        bt_checktgcode.setOnClickListener(this);
        bt_checkusername.setOnClickListener(this);
        bt_next.setOnClickListener(this);
        tb_smscode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each clickable view routes by id; the invite-code row opens a static explanation dialog
        // instead of making a network call.
        switch (v.getId()) {
            case R.id.bt_next:
                nextstep();
                break;
            case R.id.bt_checktgcode:
                checktgcode();
                break;
            case R.id.bt_checkusername:
                checkusername();
                break;
            case R.id.tb_smscode:
                getsmscode();
                break;
            case R.id.ll_tgc:
                explainpubliccode("什么是推广码？", "  （仅限学生、网络导师使用）由a-z，0-9共6位随机组合而成。每个用户都有一个属于自己的推广码。新手在注册是填写上对应的推广码，在注册成功后并在在线购买里面购买相应服务时，发送推广码的会员将会得到元培币的奖励。");
                break;
            default:
                break;
        }
    }

    /**
     * Submits in two stages: the invite code is looked up on the server first, and only a
     * non-empty reply lets the local checks run. Those checks run in a fixed order, and the first
     * failure shows a toast and stops. For example, passwords "abc123" and "abc124" fail at the
     * equality check, even if the first passes its format rule. An empty invite code is still sent
     * for lookup rather than rejected locally.
     */
    private void nextstep() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("正在生成注册信息...").show();
        final String tgcode = et_tgcode.getText().toString().trim();
        final String username = et_username.getText().toString().trim();
        final String passwordf = et_passwordf.getText().toString().trim();
        final String passwords = et_passwords.getText().toString().trim();
        final String realname = et_realname.getText().toString().trim();
        final String smscode = et_smscode.getText().toString().trim();
        final String xueduan = tv_xueduan.getText().toString().trim();
        final String xueke = tv_xueke.getText().toString().trim();
        // Stored in the shared field that getsmscode also overwrites, so it always holds the most
        // recently read phone text.
        telstr = et_telephone.getText().toString().trim();

        Map<String, String> ctmaps = new HashMap<String, String>();
        ctmaps.put("inviteType", "推广码");
        ctmaps.put("inviteCode", tgcode);
        Xutils.getInstance().post("https://www.app-server.example/commonManager.do?action=getInviteCodeInfo", ctmaps, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                // An empty response body means no record was found for the code, and that alone
                // blocks registration.
                if(TextUtils.isEmpty(result)) {
                    ToastUtils.show(getApplicationContext(), "未查到该推广码");
                    loadingDialog.dismiss();
                } else {
                    // 邀请码获取正常
                    if (!RegularUtils.checkUserName(username)) {
                        loadingDialog.dismiss();
                        ToastUtils.show(getApplicationContext(), "用户名由4-16位的字母数字下划线组成");
                    } else if (!RegularUtils.checkPassword(passwordf)) {
                        loadingDialog.dismiss();
                        ToastUtils.show(getApplicationContext(), "密码由6-16位数字或字母组成");
                    } else if (TextUtils.isEmpty(passwords)) {
                        loadingDialog.dismiss();
                        ToastUtils.show(getApplicationContext(), "确认密码输入不能为空");
                    } else if (!TextUtils.equals(passwords, passwordf)) {
                        loadingDialog.dismiss();
                        ToastUtils.show(getApplicationContext(), "两次输入的密码不一致，请查证后重试");
                    } else if (!RegularUtils.checkChinesename(realname)) {
                        loadingDialog.dismiss();
                        ToastUtils.show(getApplicationContext(), "真实姓名不符合规则");
                    } else if (!RegularUtils.checkMobile(telstr)) {
                        loadingDialog.dismiss();
                        ToastUtils.show(getApplicationContext(), "电话号码不能为空或者填写不正确");
                    } else if (TextUtils.isEmpty(smscode)) {
                        loadingDialog.dismiss();
                        ToastUtils.show(getApplicationContext(), "验证码输入不能为空");
                    } else if (TextUtils.equals(xueduan, "学段")) {
                        loadingDialog.dismiss();
                        ToastUtils.show(getApplicationContext(), "请选择学段");
                    } else if (TextUtils.equals(xueke, "学科")) {
                        loadingDialog.dismiss();
                        ToastUtils.show(getApplicationContext(), "请选择学科");
                    } else {
                        // Fields that belong only to student accounts are filled with fixed zero
                        // or empty values for this teacher role.
                        Map<String, String> remaps = new HashMap<String, String>();
                        remaps.put("roleName", "网络导师".toString());
                        remaps.put("userName", username.trim());
                        remaps.put("password", passwordf.trim());
                        remaps.put("realName", realname.trim());
                        remaps.put("mobile", et_telephone.getText().toString().trim());
                        remaps.put("mobileCode", smscode.trim());
                        remaps.put("inviteCode",tgcode);
                        remaps.put("inviteCode_m",""); //邀请码
                        // Only the subject popup is given an id array; the stage popup passes
                        // null, so this value always comes from the subject list.
                        remaps.put("subjectID", subjectID);
                        remaps.put("subjectName", xueke);
                        remaps.put("provUser",provUser);
                        remaps.put("cityUser",cityUser);
                        remaps.put("yearSystem","0"); //入学年份
                        remaps.put("schoolID","0"); //学校
                        remaps.put("gradeID","0"); //年级
                        remaps.put("className",""); //班名
                        remaps.put("inviteType",""); //邀请码类型
                        remaps.put("schoolTypeName", tv_xueduan.getText().toString().trim()); //学段

                        Xutils.getInstance().post("https://www.app-server.example/login.do?action=addApp", remaps, new Xutils.XCallBack() {
                            @Override
                            public void onResponse(String result) {
                                // The dialog is dismissed before the result is examined; a code
                                // that matches none of the branches below shows no message.
                                loadingDialog.dismiss();
                                String resstr = JSonObjectUtils.getString(result, "success");
                                // On success the username and a teacher flag go to the success
                                // screen, and finish() removes this form from the back stack.
                                if (TextUtils.equals(resstr, "succ")) {
                                    Intent i = new Intent();
                                    i.putExtra("titles", "恭喜您成功注册网络导师用户");
                                    i.putExtra("userName", username);
                                    i.putExtra("teacher", true);
                                    i.setClass(RegisterTeacherActivity.this, SuccessRegistActivity.class);
                                    startActivity(i);
                                    finish();
                                } else if (TextUtils.equals(resstr, "ume")) {
                                    ToastUtils.show(getApplicationContext(), "该用户名已经被注册，暂不可以使用，请重新输入");
                                } else if (TextUtils.equals(resstr, "mbe")) {
                                    ToastUtils.show(getApplicationContext(), "手机号码已存在");
                                } else if (TextUtils.equals(resstr, "sne")) {
                                    ToastUtils.show(getApplicationContext(), "本手机号码当天接收短信超过条数限制");
                                } else if (TextUtils.equals(resstr, "mce")) {
                                    ToastUtils.show(getApplicationContext(), "验证码错误或已过期");
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Checks the phone number locally, then requests an SMS code. The server's "success" field is
     * turned into a message code for toastShowHander, which BaseNetActivity supplies. Any value
     * that is not listed, and any JSON parse failure, falls back to the same code as "error".
     */
    private void getsmscode() {
        telstr = et_telephone.getText().toString().trim();
        if(!RegularUtils.checkMobile(telstr)) {
            toastShowHander.sendEmptyMessage(17);
        } else {
            // The trimmed phone text is concatenated straight into the query string, with purpose
            // fixed at 0.
            Xutils.getInstance().get("https://www.app-server.example/commApp.do?action=sendMessage&phoneNum=" + telstr + "&purpose=0", new Xutils.XCallBack() {
                @Override
                public void onResponse(String result) {
                    String recodestr;
                    try {
                        recodestr = new JSONObject(result).getString("success");
                        if (recodestr.equals("succ")) {
                            // The countdown starts only on "succ", so the button stays usable
                            // after any failure.
                            tb_smscode.startCountdown();
                            toastShowHander.sendEmptyMessage(6);
                        } else if (recodestr.equals("error")) {
                            toastShowHander.sendEmptyMessage(7);
                        } else if (recodestr.equals("outNum")) {
                            toastShowHander.sendEmptyMessage(8);
                        } else if (recodestr.equals("outTime")) {
                            toastShowHander.sendEmptyMessage(7);
                        } else if (recodestr.equals("mbError")) {
                            toastShowHander.sendEmptyMessage(9);
                        } else if (recodestr.equals("fail")) {
                            toastShowHander.sendEmptyMessage(10);
                        } else {
                            toastShowHander.sendEmptyMessage(7);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toastShowHander.sendEmptyMessage(7);
                    }
                }
            });
        }
    }
    /**
     * Checks the username format locally, then asks the server. The reply's "success" flag is read
     * as the name already being taken: true shows the taken dialog, false shows the available
     * dialog.
     */
    private void checkusername() {
        final String username = et_username.getText().toString().trim();
        if(!RegularUtils.checkUserName(username)) {
            ToastUtils.show(getApplicationContext(), "用户名由4-16位的字母数字下划线组成");
        } else {
            Map<String,String> usermaps = new HashMap<String,String>();
            usermaps.put("userName",username);
            Xutils.getInstance().post("https://www.app-server.example/commonManager.do?action=checkUserName", usermaps, new Xutils.XCallBack() {
                @Override
                public void onResponse(String result) {
                    Boolean success = JSonObjectUtils.getBoolean(result, "success");
                    if (success) {
                        explainpubliccode("对不起", "该用户名已经被注册，暂不可以使用，请重新输入");
                    } else {
                        explainpubliccode("恭喜", "该用户名可以使用");
                    }
                }
            });
        }
    }

    /**
     * Looks up an invite code and shows who owns it. Empty input is rejected without a request,
     * and an empty reply counts as not found. The role "noTeacher" shows only the real name. Any
     * other role joins para, sub and the name with a suffix; for example, para "P", sub "S" and
     * name "N" display as "PSN" followed by the suffix.
     */
    private void checktgcode() {
        String tgcodestr = et_tgcode.getText().toString().trim();
        if(TextUtils.isEmpty(tgcodestr)) {
            ToastUtils.show(getApplicationContext(),"推广码输入为空");
        } else {
            Map<String, String> codemaps = new HashMap<String, String>();
            codemaps.put("inviteType", "推广码".toString());
            codemaps.put("inviteCode", tgcodestr);
            Xutils.getInstance().post("https://www.app-server.example/commonManager.do?action=getInviteCodeInfo", codemaps, new Xutils.XCallBack() {
                @Override
                public void onResponse(String result) {
                    if(TextUtils.isEmpty(result)) {
                        explainpubliccode("查询结果：", "没有查到该推广码");
                    } else {
                        String realName = JSonObjectUtils.getString(result, "realName");
                        String role = JSonObjectUtils.getString(result, "role");
                        if(TextUtils.equals(role, "noTeacher")) {
                            explainpubliccode("查询结果：", realName);
                        } else {
                            String para = JSonObjectUtils.getString(result, "para");
                            String sub = JSonObjectUtils.getString(result, "sub");
                            explainpubliccode("查询结果：", para+sub+realName+"老师");
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows a modal tips dialog whose only way out is its confirm button, since touching outside
     * is disabled. The title and body are separated by a blank line.
     */
    private void explainpubliccode(String title,String details) {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_tips);
        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(R.id.bt_tipsensure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView tvde = (TextView) dialog.findViewById(R.id.tv_dialog_exposition);
        tvde.setText(title+"\n\n"+details);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * View widths are zero until layout completes, so setup waits for window focus instead of
     * running in onCreate. It re-runs on every focus change, which reassigns the same listeners
     * and options each time.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        learntypeszs = new String[] {"小学","初中","高中"};
        initView();
    }

    /**
     * The recorded width is read once per focus change and then used by both popups.
     */
    private void initView() {
        spinnerwidth = tv_xueduan.getWidth();
        tv_xueduan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               initPopuWindow(tv_xueduan, learntypeszs, null);
                popupWindwShowing(tv_xueduan);
            }
        });
        tv_xueke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subject list depends on the stage text, so the stage must be chosen first.
                String getxd = tv_xueduan.getText().toString();
               if(TextUtils.equals(getxd, "学段")) {
                    ToastUtils.show(getApplicationContext(),"请先选择学段");
                } else {
                   Map<String, String> xdmaps = new HashMap<String, String>();
                   xdmaps.put("para", getxd);
                   Xutils.getInstance().post("https://www.app-server.example/commonManager.do?action=getSubjectListByPara", xdmaps, new Xutils.XCallBack() {
                       @Override
                       public void onResponse(String result) {
                           JSonObjectUtils.getString(result, "subId");
                           JSonObjectUtils.getString(result, "subName");
                           // Names and ids come as comma-separated lists that are split in
                           // parallel, so position i of one matches position i of the other. For
                           // example, names "A,B" and ids "3,7" mean that picking B sets subjectID
                           // to "7".
                           String[]  xuekearray = JSonObjectUtils.getString(result,"subName").split(",");
                           String[]  xuekeidarrays = JSonObjectUtils.getString(result, "subId").split(",");
                           initPopuWindow(tv_xueke, xuekearray, xuekeidarrays);
                           popupWindwShowing(tv_xueke);
                       }
                   });
                }
            }
        });
    }

    /**
     * Builds and immediately shows a new dropdown under the given text view's width. Picking a row
     * writes its label into that view, stores the parallel id when one is given, and dismisses the
     * popup.
     */
    private void initPopuWindow(final TextView textview, final String[] items,final  String[] xuekeidarray) {
        View popupView = getLayoutInflater().inflate(R.layout.popw_sinneper, null);
        poplistView = (ListView) popupView.findViewById(R.id.list);
        optionsAdapter = new OptionsAdapter(this, items);
        poplistView.setAdapter(optionsAdapter);
        poplistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                textview.setText(items[position]);
                if(xuekeidarray!=null) {
                    subjectID = xuekeidarray[position];
                }
                selectPopupWindow.dismiss();
            }
        });
        // The popup is focusable, and it gets a background drawable along with outside-touchable
        // so that a tap outside closes it.
        selectPopupWindow = new PopupWindow(popupView, spinnerwidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        selectPopupWindow.setOutsideTouchable(true);
        selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The text view's screen position anchors the popup; location[1] is its top edge.
        int[] location = new int[2];
        textview.getLocationOnScreen(location);
        System.out.println("location[0]::::"+location[0]);
        System.out.println("location[1]::::"+location[1]);
        System.out.println("selectPopupWindow.getHeight()::::"+selectPopupWindow.getHeight());
        System.out.println("-(location[0]+selectPopupWindow.getHeight()):::"+(location[0]+selectPopupWindow.getHeight()));
        // The y position is the view's top minus the list's measured height (the popup's own height
        // is WRAP_CONTENT, -2), which places the list above the text view.
        popupView.measure(View.MeasureSpec.makeMeasureSpec(spinnerwidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(location[1], View.MeasureSpec.AT_MOST));
        selectPopupWindow.showAtLocation(textview, Gravity.NO_GRAVITY,
                location[0], location[1] - popupView.getMeasuredHeight());
        System.out.println("location[1]-selectPopupWindow.getHeight():::"+(location[1]-selectPopupWindow.getHeight()));
    }

    private void popupWindwShowing(TextView view) {

    }
}
