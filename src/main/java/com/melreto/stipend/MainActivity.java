/*
 * Login screen and first screen of the app. A login posts the trimmed user name and password to
 * LOGIN_URL. On a "succ" reply it stores the user id, role id, role name, typed user name and
 * login status in shared preferences, opens the main screen for the role and finishes itself. The
 * register link instead opens a dialog that starts student or tutor registration. Later screens
 * read the stored USERID and ROLENAME; RoleMainActivity, for example, picks parent or student
 * pages from the role name.
 */
package com.melreto.stipend;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.melreto.stipend.bases.BaseNetActivity;
import com.melreto.stipend.codes.CodeContent;
import com.melreto.stipend.communals.RegisterStudentActivity;
import com.melreto.stipend.communals.RegisterTeacherActivity;
import com.melreto.stipend.teachers.TeacherMainActivity;
import com.melreto.stipend.utlis.JSonObjectUtils;
import com.melreto.stipend.utlis.SharePreferenceUtils;
import com.melreto.stipend.utlis.ToastUtils;
import com.melreto.stipend.utlis.Xutils;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面（启动页）。登录成功后保存用户信息，按角色打开网络导师或学生/家长的主界面。
 */
public class MainActivity extends BaseNetActivity implements View.OnClickListener {

	private EditText et_username;
	private EditText et_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.tv_login).setOnClickListener(this);
		findViewById(R.id.tv_regist).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login:
			login();
			break;
		case R.id.tv_regist:
			chooseRole();
			break;
		}
	}

	private void login() {
		// Both fields are trimmed, so input made only of spaces counts as empty and is rejected
		// below. username is final because the success callback stores it.
		final String username = et_username.getText().toString().trim();
		String password = et_password.getText().toString().trim();
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			ToastUtils.show(getApplicationContext(), "用户名或密码不能为空");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("userName", username);
		map.put("password", password);
		Xutils.getInstance().post(CodeContent.LOGIN_URL, map, new Xutils.XCallBack() {
			@Override
			public void onResponse(String result) {
				// Only a success field equal to "succ" counts as a login; any other value gives
				// the wrong-credentials toast and leaves the screen open.
				if (TextUtils.equals(JSonObjectUtils.getString(result, "success"), "succ")) {
					String rolename = JSonObjectUtils.getString(result, "roleName");
					// All preferences are written before the next screen starts, because
					// RoleMainActivity reads ROLENAME in its onCreate.
					SharePreferenceUtils.putString(getApplicationContext(), CodeContent.USERID, JSonObjectUtils.getString(result, "userId"));
					SharePreferenceUtils.putString(getApplicationContext(), CodeContent.ROLEID, JSonObjectUtils.getString(result, "roleId"));
					SharePreferenceUtils.putString(getApplicationContext(), CodeContent.ROLENAME, rolename);
					SharePreferenceUtils.putString(getApplicationContext(), CodeContent.USER_NAME, username);
					SharePreferenceUtils.putInt(getApplicationContext(), CodeContent.LOGIN_STATE, JSonObjectUtils.getInteger(result, "loginStatus"));
					// Only the exact role name 网络导师 goes to the tutor screens. Every other role,
					// parents included, goes to RoleMainActivity, which then chooses its pages
					// from the stored name.
					if (TextUtils.equals(rolename, "网络导师")) {
						startActivity(new Intent(MainActivity.this, TeacherMainActivity.class));
					} else {
						startActivity(new Intent(MainActivity.this, RoleMainActivity.class));
					}
					// Finishing removes the login screen, so Back from the main screen does not
					// return here.
					finish();
				} else {
					ToastUtils.show(getApplicationContext(), "用户名或密码错误");
				}
			}
		});
	}

	// 选择注册学生还是网络导师
	private void chooseRole() {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.activity_register);
		// Each choice dismisses the dialog before starting its screen, so the dialog is gone when
		// the user comes back.
		dialog.findViewById(R.id.iv_student).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startActivity(new Intent(MainActivity.this, RegisterStudentActivity.class));
			}
		});
		dialog.findViewById(R.id.iv_teacher).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startActivity(new Intent(MainActivity.this, RegisterTeacherActivity.class));
			}
		});
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
	}
}
