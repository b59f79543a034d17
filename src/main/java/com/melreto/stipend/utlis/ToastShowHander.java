/*
 * Lets any thread report a form or request outcome by sending a Message whose what field is a
 * code. handleMessage maps the code through textOf to a fixed text and shows it with ToastUtils.
 */
package com.melreto.stipend.utlis;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Shows the toast that belongs to a message code, e.g. sendEmptyMessage(17) for a bad phone
 * number. Runs on the main looper.
 */
public class ToastShowHander extends Handler {

	private Context context;

	public ToastShowHander(Context context) {
		// Bound to the main looper, so handleMessage and the toast run on the UI thread whichever
		// thread sends the message.
		super(Looper.getMainLooper());
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		String text = textOf(msg.what);
		// Codes without text are dropped silently.
		if (text != null) {
			ToastUtils.show(context, text);
		}
	}

	private static String textOf(int code) {
		switch (code) {
		case 0:
			return "用户名由4-16位的字母数字下划线组成";
		case 1:
			return "用户名含有非法字符";
		case 4:
			return "验证码输入不能为空";
		case 6:
			return "验证码已发送，请注意查收";
		case 7:
		// These two codes share one text.
		case 24:
			return "验证码发送失败，请稍后重试";
		case 8:
			return "本手机号码当天接收短信超过条数限制";
		case 9:
			return "手机号码有误";
		case 10:
			return "短信发送失败";
		case 11:
			return "验证码不能为空";
		case 12:
			return "验证码错误或已过期";
		case 13:
			return "密码由6-16位数字或字母组成";
		case 14:
			return "两次输入的密码不一致，请查证后重试";
		case 16:
			return "输入不能为空";
		case 17:
			return "电话号码不能为空或者填写不正确";
		case 18:
			return "真实姓名不符合规则";
		case 19:
			return "邮箱格式不正确";
		case 20:
			return "该用户名已经被注册，暂不可以使用，请重新输入";
		case 21:
			return "保存成功";
		case 22:
			return "保存失败";
		case 25:
			return "请求过于频繁，请稍后重试";
		default:
			// Unlisted codes such as 2, 3, 5, 15 and 23 yield null.
			return null;
		}
	}
}
