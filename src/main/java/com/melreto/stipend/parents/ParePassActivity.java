/*
 * Lets a parent change the account password. The confirm button runs changePassWord, which checks
 * the three fields locally and then posts the user id and the new and old passwords to the server.
 * The success field of the reply picks between a relogin dialog and an error toast. The user id is
 * read from shared preferences once at startup and is sent as read, even when it is null.
 */
package com.melreto.stipend.parents;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.melreto.stipend.MainActivity;
import com.melreto.stipend.R;
import com.melreto.stipend.bases.BaseNetActivity;
import com.melreto.stipend.utlis.JSonObjectUtils;
import com.melreto.stipend.utlis.RegularUtils;
import com.melreto.stipend.utlis.SharePreferenceUtils;
import com.melreto.stipend.utlis.ToastUtils;
import com.melreto.stipend.utlis.Xutils;

import java.util.HashMap;
import java.util.Map;

public class ParePassActivity extends BaseNetActivity {

	private String mUserID;
	private EditText et_oldpass;
	private EditText et_newpassone;
	private EditText et_newpasstwo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_stuset_pass);
		mUserID = SharePreferenceUtils.getString(getApplicationContext(), "userid", null);
		
		et_oldpass = (EditText)findViewById(R.id.et_oldpass);
		et_newpassone = (EditText)findViewById(R.id.et_newpassone);
		et_newpasstwo = (EditText)findViewById(R.id.et_newpasstwo);
		
		findViewById(R.id.bt_passensure).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changePassWord ();
			}
		});
		
		findViewById(R.id.bt_passcancle).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	protected void changePassWord() {
		String oldpassstr=et_oldpass.getText().toString();
		String passonestr=et_newpassone.getText().toString();
		String passtwostr=et_newpasstwo.getText().toString();
		// The checks run in order and stop at the first failure, so only one toast appears. The
		// confirmation field is only compared with the new password and is never validated on its
		// own.
		if(!RegularUtils.checkPassword(oldpassstr )){
			ToastUtils.show(getApplicationContext(), "密码由6-16位数字或字母组成");
		}else if(!RegularUtils.checkPassword(passonestr)){
			ToastUtils.show(getApplicationContext(), "新密码由6-16位数字或字母组成");
		}else if(!TextUtils.equals(passonestr, passtwostr)){
			ToastUtils.show(getApplicationContext(), "两次输入的密码不一致，请查证后重试");
		}else{
			Map<String, String> mapsetz = new HashMap();
			mapsetz.put("userId", mUserID);
			mapsetz.put("newPassword", passonestr);
			mapsetz.put("oldInputPass", oldpassstr);
			mapsetz.put("option", "pw");
			
			Xutils.getInstance().post("https://www.app-host.example/commApp.do?action=updateUserInfo", mapsetz, new Xutils.XCallBack() {
				
				@Override
				public void onResponse(String result) {
					String success = JSonObjectUtils.getString(result, "success");
					// Only "succ" counts as success. "umsame" maps to the wrong-old-password
					// message, and any other value maps to the generic failure toast.
					if(TextUtils.equals("succ", JSonObjectUtils.getString(result, "success"))){
						changPassSucDialog();
					}else{
						if(TextUtils.equals("umsame", JSonObjectUtils.getString(result, "success"))){
							ToastUtils.show(getApplicationContext(), "原密码错误");
						}else{
							ToastUtils.show(getApplicationContext(), "资料修改失败");
						}
					}
				}
			});
		}
	}
	
	protected void changPassSucDialog() {
		final Dialog dialog = new Dialog(this,R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_set_relogin);
		// Tapping outside does not close the dialog, so the confirm button is the way on to the
		// relogin flow.
		dialog.setCanceledOnTouchOutside(false);
		dialog.findViewById(R.id.bt_dialog_ensure).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The login screen is requested and the stored role is cleared before the process
				// is killed, so the next start has no saved role.
				startActivity(new Intent(getApplicationContext(), MainActivity.class));
				//重新登录，清除本机记录的的角色
				SharePreferenceUtils.removeNode(getApplicationContext(), "rolename");
				//杀死该进程
				Process.killProcess(Process.myPid());
				finish();
			}
		});
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
		
	}

}
