/*
 * Collects a student's school stage, grade and class on top of account details handed over by the
 * previous screen, then posts a registration request. The stage, grade and class views each show a
 * dropdown built by initPopuWindow. A pick updates whichxueduan, yearSystem and gradeID, which
 * decide both the grade list and the grade IDs. Picking a stage resets the grade and class to
 * their first entries, and picking a grade resets the class. The three field listeners and the
 * popup width are set only once the window gains focus. The next button sends everything and, on a
 * "succ" reply, moves to the success screen.
 */
package com.melreto.stipend.communals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melreto.stipend.R;
import com.melreto.stipend.adapters.OptionsAdapter;
import com.melreto.stipend.bases.BaseNetActivity;
import com.melreto.stipend.utlis.JSonObjectUtils;
import com.melreto.stipend.utlis.LoadingDialog;
import com.melreto.stipend.utlis.ToastUtils;
import com.melreto.stipend.utlis.Xutils;

import java.util.HashMap;
import java.util.Map;

public class GradeChooeseStudentActivity extends BaseNetActivity implements View.OnClickListener{
	private TextView tv_schlocation, tv_schname, tv_xueduan, tv_nianji,tv_banji;
	private Button bt_next;
	/**
	 * Copied from the launching intent in onCreate and sent in the request; only yearSystem can
	 * change afterwards, through a stage pick.
	 */
	private String schoolType,schoolInfo, yearSystem,tuiguangma, usernamerc,passwordrc,realnamerc,emailidrc,phonenumrc,inviteCode_m,provUser,cityUser;
	
	/**
	 * Index here equals whichxueduan and the stage positions in initPopuWindow, so reordering it
	 * means reordering the grade lists and ID tables too.
	 */
	private String [] xueduanlists = {"小学(五年制)","小学(六年制)","初中(三年制)","初中(四年制)","高中"};
	private String strlearntype;
	/**
	 * The chosen label is sent as className text, not as an index.
	 */
	private String [] classesssz = {"一班","二班","三班","四班","五班","六班","七班","八班","九班","十班","十一班","十二班","十三班","十四班","十五班","十六班","十七班","十八班","十九班","二十班" };
	/**
	 * Popup width in pixels, copied from the stage view in onWindowFocusChanged; it is zero before
	 * that.
	 */
	private int spinnerwidth;
	private PopupWindow selectPopupWindow;
	private ListView poplistView;
	private OptionsAdapter optionsAdapter;
	/**
	 * Stage index, 0 to 4, into xueduanlists. It starts at 0, so the first screen shows the
	 * five-year primary defaults.
	 */
	private int whichxueduan;
	/**
	 * Grade number sent to the server; for example, stage 2 with grade position 1 gives "8".
	 */
	private String gradeID;
	LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chosegrade);
		Intent intent = this.getIntent();
		schoolInfo = intent.getStringExtra("schoolInfo");
		schoolType = intent.getStringExtra("schoolType");
		yearSystem = intent.getStringExtra("yearSystem");
		tuiguangma = intent.getStringExtra("tuiguangma");
		usernamerc = intent.getStringExtra("usernamerc");
		passwordrc = intent.getStringExtra("passwordrc");
		realnamerc = intent.getStringExtra("realnamerc");
		emailidrc = intent.getStringExtra("emailidrc");
		phonenumrc = intent.getStringExtra("phonenumrc");
		inviteCode_m = intent.getStringExtra("inviteCode_m");
		provUser = intent.getStringExtra("provUser");
		cityUser = intent.getStringExtra("cityUser");
		tv_schlocation= (TextView) findViewById(R.id.tv_schlocation);
		tv_schname= (TextView) findViewById(R.id.tv_schname);
		tv_xueduan= (TextView) findViewById(R.id.tv_xueduan);
		tv_nianji= (TextView) findViewById(R.id.tv_nianji);
		tv_banji= (TextView) findViewById(R.id.tv_banji);
		bt_next= (Button) findViewById(R.id.bt_next);
		tv_schlocation.setText(provUser+" "+cityUser +" ");
		tv_schname.setText(schoolInfo);
		// Fills stage, grade and class with their first entries, so the form can be sent without
		// opening any popup.
		showxueduan();
		bt_next.setOnClickListener(this);
	}
	private void showxueduan() {
		tv_xueduan.setText(xueduanlists[0]);
		shownianji(true);
	}
	/**
	 * When resetGrade is true, sets the grade text and gradeID to the first grade of the current stage. The
	 * class is reset to its first entry either way.
	 */
	private void shownianji(boolean resetGrade) {
		if(resetGrade){
			// Indexed by whichxueduan; for example, stage 3 (four-year junior) starts at 六年级 with
			// ID "6".
			String[] firstgrade={"一年级","一年级","七年级","六年级","高一"};
			String []  firstgradeid={"1","1","7","6","10"};
			tv_nianji.setText(firstgrade[whichxueduan]);
			gradeID=firstgradeid[whichxueduan];
		}
		showbanji();
	}
	private void showbanji() {
		tv_banji.setText(classesssz[0]);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			zhucefangfa();
			break;
		case R.id.tv_xueduan:
			initPopuWindow(tv_xueduan, xueduanlists, 1);
			popupWindwShowing(tv_xueduan);
			break;
		case R.id.tv_nianji:
			// Each list must line up with the ID table for the same stage in initPopuWindow,
			// because both are indexed by the picked position.
			if(whichxueduan==0){
				String[]  xiaoxue5={"一年级","二年级","三年级","四年级","五年级"};
				initPopuWindow(tv_nianji, xiaoxue5, 2);
				popupWindwShowing(tv_nianji);
			}else if(whichxueduan==1){
				String[]  xiaoxue6={"一年级","二年级","三年级","四年级","五年级","六年级"};
				initPopuWindow(tv_nianji, xiaoxue6, 2);
				popupWindwShowing(tv_nianji);
			}else if(whichxueduan==2){
				String[]  chuzhong3={"七年级","八年级","九年级"};
				initPopuWindow(tv_nianji, chuzhong3, 2);
				popupWindwShowing(tv_nianji);
			}else if(whichxueduan==3){
				String[]  chuzhong4={"六年级","七年级","八年级","九年级"};
				initPopuWindow(tv_nianji, chuzhong4, 2);
				popupWindwShowing(tv_nianji);
			}else if(whichxueduan==4){
				String[]  gaozhong={"高一","高二","高三"};
				initPopuWindow(tv_nianji, gaozhong, 2);
				popupWindwShowing(tv_nianji);
			}
			break;
		case R.id.tv_banji:
			initPopuWindow(tv_banji, classesssz, 3);
			popupWindwShowing(tv_banji);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The loading dialog shown here is closed in the response callback.
	 */
	private void  zhucefangfa() {
		loadingDialog = new LoadingDialog(GradeChooeseStudentActivity.this);
		loadingDialog.setMessage("正在生成注册信息...").show();
		// The class is read back from the view, because a class pick only sets text.
		String bj=tv_banji.getText().toString();
		Map<String, String> lsmaps= new HashMap<String, String>();
		lsmaps.put( "roleName", "学生");
		lsmaps.put( "userName", usernamerc);
		lsmaps.put( "password", passwordrc);
		lsmaps.put( "realName", realnamerc);
		lsmaps.put(  "email", emailidrc);
		lsmaps.put(  "mobile", phonenumrc);
		lsmaps.put(  "inviteCode", tuiguangma);
		lsmaps.put(  "inviteCode_m", inviteCode_m);
		// For a student, subject and school type go out empty and schoolID as "0".
		lsmaps.put(  "subjectID", "");
		lsmaps.put(  "subjectName", "");
		lsmaps.put(  "schoolTypeName", "");
		lsmaps.put(  "provUser", provUser);
		lsmaps.put(  "cityUser", cityUser);
		lsmaps.put(  "yearSystem", yearSystem);
		lsmaps.put(  "schoolID", "0");
		lsmaps.put(  "gradeID", gradeID);
		lsmaps.put(  "className", bj);
		lsmaps.put(  "inviteType", "pxSchoolType");
		Xutils.getInstance().post("https://www.app.example/login.do?action=addApp", lsmaps, new Xutils.XCallBack() {
			@Override
			public void onResponse(String result) {
				// Dismissed before the reply is examined, so every reply that reaches this
				// callback closes the dialog.
				loadingDialog.dismiss();
				String success = JSonObjectUtils.getString(result, "success");
				// On success, opens SuccessRegistActivity with the user name and teacher set to
				// false, then finishes so Back does not return to this form.
				if (TextUtils.equals(success, "succ")) {
					Intent i= new Intent();
					i.putExtra("titles", "恭喜您成功注册学生用户");
					i.putExtra("userName", usernamerc);
					i.putExtra("teacher", false);
					i.setClass(GradeChooeseStudentActivity.this, SuccessRegistActivity.class);
					startActivity(i);
					GradeChooeseStudentActivity.this.finish();
				} else {
					// Each known code gets a toast; any other code shows nothing and leaves the
					// form open to retry.
					if (success.equals("ume")) {
						ToastUtils.show(getApplicationContext(), "登录帐号已存在");
					} else if (success.equals("mbe")) {
						ToastUtils.show(getApplicationContext(), "手机号码已存在");
					} else if (success.equals("sne")) {
						ToastUtils.show(getApplicationContext(), "手机号码当天接收短信超过10条");
					} else if (success.equals("mce")) {
						ToastUtils.show(getApplicationContext(), "手机验证码错误或者已失效");
					}
				}
			}
		});
		
	}
	/**
	 * Builds a new popup for one field and replaces selectPopupWindow. selectKind selects what a pick
	 * updates: 1 is stage, 2 is grade, and 3 only sets the class text.
	 */
	protected void initPopuWindow(	final TextView textView,final String[] strlist,	final int selectKind) {
			View popupView = this.getLayoutInflater().inflate(R.layout.popw_sinneper, null);
			poplistView = (ListView) popupView.findViewById(R.id.list);
			optionsAdapter = new OptionsAdapter(this, strlist);
			poplistView.setAdapter(optionsAdapter);
			poplistView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
					textView.setText(strlist[position]);
					switch (selectKind) {
					case 1:
						// Position becomes the stage. For example, position 4 (高中) sets yearSystem
						// "3", the same as three-year junior, so only whichxueduan tells those two
						// apart.
						if (position==0) {
							strlearntype="小学";
							yearSystem="5";
							whichxueduan=0;
						}else if (position==1) {
							strlearntype="小学";
							yearSystem="6";
							whichxueduan=1;
						}else if (position==2) {
							strlearntype="初中";
							yearSystem="3";
							whichxueduan=2;
						}else if (position==3) {
							strlearntype="初中";
							yearSystem="4";
							whichxueduan=3;
						}else if (position==4) {
							strlearntype="高中";
							yearSystem="3";
							whichxueduan=4;
						}
						// The old grade ID may not exist in the new stage, so the grade is reset.
						shownianji(true);
						break;
					case 2:
						// whichxueduan still holds the stage that built this list, so position
						// indexes the matching ID table.
						if(whichxueduan==0){
							String []  xiaoxue5id={"1","2","3","4","5"};
							gradeID=xiaoxue5id[position];
						}else if(whichxueduan==1){
							String []  xiaoxue6id={"1","2","3","4","5","6"};
							gradeID=xiaoxue6id[position];
						}else if(whichxueduan==2){
							String []  chuzhong3id={"7","8","9"};
							gradeID=chuzhong3id[position];
						}else if(whichxueduan==3){
							String []  chuzhong4id={"6","7","8","9"};
							gradeID=chuzhong4id[position];
						}else if(whichxueduan==4){
							String []  gaozhongid={"10","11","12"};
							gradeID=gaozhongid[position];
						}
						showbanji();
						break;

					default:
						break;
					}
					// Uses the field, which holds this popup because each init call replaces it
					// before the popup is shown.
					selectPopupWindow.dismiss();
				}
			});
			// Focusable, with a background drawable set, so a touch outside the popup closes it.
			selectPopupWindow = new PopupWindow(popupView, spinnerwidth,LayoutParams.WRAP_CONTENT, true);
			selectPopupWindow.setOutsideTouchable(true);
			selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		//显示弹出窗
		private void popupWindwShowing(TextView textView) {
			// The -1 y offset makes the dropdown overlap the field by one pixel.
			selectPopupWindow.showAsDropDown(textView, 0, -1);
		}
		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
			super.onWindowFocusChanged(hasFocus);
			// Runs on every focus change; setting the same listeners again and re-reading the
			// width has no further effect.
			tv_xueduan.setOnClickListener(this);
			tv_nianji.setOnClickListener(this);
			tv_banji.setOnClickListener(this);
			// Views only have a size after layout, so reading it in onCreate would give 0.
			spinnerwidth = tv_xueduan.getWidth();
		}
}
