/*
 * Collects where a registering student studies and then posts the whole registration. Province and
 * city arrive as intent extras. County, stage, school, grade and class are filled in as a cascade:
 * each step sets its own field to the first option and then calls the next step. The county and
 * school options come from the server, while stage, grade and class options come from local
 * arrays. A click on a field reruns that step with a popup. Choosing an item in the popup restarts
 * the cascade one level below it. The stage index, school type, year system, school id and grade
 * id are kept in shared fields and read by the final registration post.
 */
package com.melreto.stipend.communals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melreto.stipend.R;
import com.melreto.stipend.adapters.OptionsAdapter;
import com.melreto.stipend.bases.BaseNetActivity;
import com.melreto.stipend.utlis.JSonObjectUtils;
import com.melreto.stipend.utlis.ToastUtils;
import com.melreto.stipend.utlis.Xutils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Click listeners are attached only when the window gains focus, and the popup width is measured
 * at the same time, so both are in place before any popup can open.
 */
public class SchoolIDStudentActivity extends BaseNetActivity implements
		View.OnClickListener {

	private TextView tv_province;
	private TextView tv_city;
	private TextView tv_county;
	private TextView tv_section;
	private TextView tv_school;
	private TextView tv_grade;
	private TextView tv_class;
	private TextView tv_showed;
	private Button bt_next;

	/**
	 * The account details below come from the intent extras and are only passed on in the
	 * registration post.
	 */
	private String usernamerc;
	private String passwordrc;
	private String realnamerc;
	private String emailidrc;
	private String phonenumrc;
	private String tuiguangma;
	private String provUser;
	private String cityUser;

	private PopupWindow selectPopupWindow;
	private ListView poplistView;
	private OptionsAdapter optionsAdapter;
	private String strlearntype;
	private String[] xuexiaolists;
	private String[] schoolids;
	private String[] xianqulists;
	/**
	 * A popup position here doubles as the stage index, 0 to 4, and selects which grade array and
	 * id array apply.
	 */
	private String[] xueduanlists = { "小学(五年制)", "小学(六年制)", "初中(三年制)",
			"初中(四年制)", "高中" };
	private String[] xiaoxue5 = { "一年级", "二年级", "三年级", "四年级", "五年级" };
	/**
	 * Each grade name array has an id array of the same length at matching positions. For example,
	 * the first grade of the four-year middle stage has id "6".
	 */
	private String[] xiaoxue5id = { "1", "2", "3", "4", "5" };
	private String[] xiaoxue6 = { "一年级", "二年级", "三年级", "四年级", "五年级", "六年级" };
	private String[] xiaoxue6id = { "1", "2", "3", "4", "5", "6" };
	private String[] chuzhong3 = { "七年级", "八年级", "九年级" };
	private String[] chuzhong3id = { "7", "8", "9" };
	private String[] chuzhong4 = { "六年级", "七年级", "八年级", "九年级" };
	private String[] chuzhong4id = { "6", "7", "8", "9" };
	private String[] gaozhong = { "高一", "高二", "高三" };
	private String[] gaozhongid = { "10", "11", "12" };
	/**
	 * There are twenty class names. The class is sent to the server by its name, not by a
	 * position.
	 */
	private String[] classesssz = { "一班", "二班", "三班", "四班", "五班", "六班", "七班",
			"八班", "九班", "十班", "十一班", "十二班", "十三班", "十四班", "十五班", "十六班", "十七班",
			"十八班", "十九班", "二十班" };
	private String yearSystem;
	private String schoolID;
	/**
	 * Starts at the first grade id of the stage at index 0. It is overwritten whenever the grade
	 * step runs without a popup.
	 */
	private String gradeID = "1";
	/**
	 * Stays 0 until the window first gains focus, which sets it to the width of the province
	 * field.
	 */
	private int spinnerwidth;
	private int whichxueduan;
	/**
	 * Counts the school-list requests, so only the reply to the latest one is used.
	 */
	private int schoolListRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choesschool);
		// Every extra read here may be null if the caller did not put it in the intent.
		Intent intent = getIntent();
		tuiguangma = intent.getStringExtra("tuiguangma");
		usernamerc = intent.getStringExtra("usernamerc");
		passwordrc = intent.getStringExtra("passwordrc");
		realnamerc = intent.getStringExtra("realnamerc");
		emailidrc = intent.getStringExtra("emailidrc");
		phonenumrc = intent.getStringExtra("phonenumrc");
		provUser = intent.getStringExtra("provUser");
		cityUser = intent.getStringExtra("cityUser");
		initView();
	}

	/**
	 * Binds the views and shows the province and city from the intent. It then starts the cascade
	 * without popups: county fetch, then stage, then school fetch, then grade, then class.
	 */
	private void initView() {
		tv_province = (TextView) findViewById(R.id.tv_province);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_county = (TextView) findViewById(R.id.tv_county);
		tv_section = (TextView) findViewById(R.id.tv_section);
		tv_school = (TextView) findViewById(R.id.tv_school);
		tv_grade = (TextView) findViewById(R.id.tv_grade);
		tv_class = (TextView) findViewById(R.id.tv_class);
		tv_showed = (TextView) findViewById(R.id.tv_showed);
		bt_next = (Button) findViewById(R.id.bt_next);
		tv_province.setText(provUser);
		tv_city.setText(cityUser);
		tv_showed.setText(tv_province.getText() + "-" + tv_city.getText());
		onactivitystart(false);
	}

	/**
	 * 选择省份
	 */
	private void shengfenxuanze() {
		// Both names are sent empty. The province list is read from the "prov" key as one
		// comma-separated string.
		Map<String, String> sfmaps = new HashMap<String, String>();
		sfmaps.put("provName", "");
		sfmaps.put("cityName", "");
		Xutils.getInstance().post(
				"https://www.school-registry.example/commonManager.do?action=getAreaJson",
				sfmaps, new Xutils.XCallBack() {

					@Override
					public void onResponse(String result) {
						String[] shengfenlist = JSonObjectUtils.getString(
								result, "prov").split(",");
						// Picking a province in this popup (kind 1) fetches its cities without
						// opening a second popup.
						initPopuWindow(tv_province, shengfenlist, 1);
						popupWindwShowing(tv_province);
					}
				});
	}

	/**
	 * 选择城市
	 */
	private void chengshixuanze(final boolean showPopup) {
		String shengfen = tv_province.getText().toString();
		// The summary is cut back to the province alone until the county reply rebuilds it.
		tv_showed.setText(shengfen);
		Map<String, String> csmaps = new HashMap<String, String>();
		csmaps.put("provName", shengfen);
		Xutils.getInstance()
				.post("https://www.school-registry.example/commonManager.do?action=getAreaJson",
						csmaps, new Xutils.XCallBack() {

							@Override
							public void onResponse(String result) {
								String[] chengshilist = JSonObjectUtils
										.getString(result, "city").split(",");
								// The first city in the reply is applied before the county fetch
								// starts, so the counties fetched belong to that city.
								tv_city.setText(chengshilist[0]);
								onactivitystart(false);
								if (showPopup) {
									// The popup for the city list opens only after the county
									// fetch has been started for the first city.
									initPopuWindow(tv_city, chengshilist, 2);
									popupWindwShowing(tv_city);
								}
							}
						});
	}

	/**
	 * 县区选择
	 */
	private void onactivitystart(final boolean showPopup) {
		Map<String, String> mappp = new HashMap<String, String>();
		// Counties are requested for the province and city shown right now. The reply reads the
		// "contry" key and splits it on commas.
		mappp.put("provName", (String) tv_province.getText());
		mappp.put("cityName", (String) tv_city.getText());
		Xutils.getInstance()
				.post("https://www.school-registry.example/commonManager.do?action=getAreaJson",
						mappp, new Xutils.XCallBack() {

							@Override
							public void onResponse(String result) {
								xianqulists = JSonObjectUtils.getString(result, "contry")
										.split(",");
								// The first county becomes the default, and the stage step then
								// resets the stage below it.
								tv_county.setText(xianqulists[0]);
								tv_showed.setText(tv_province.getText() + "-"
										+ tv_city.getText() + "-"
										+ tv_county.getText());
								showxueduan(false);
								if (showPopup) {
									initPopuWindow(tv_county, xianqulists, 3);
									popupWindwShowing(tv_county);
								}
							}
						});
	}

	/**
	 * 判断学校段
	 */
	protected void showxueduan(final boolean showPopup) {
		// Each call to this step, including after a county change, resets the stage to the first
		// entry, whatever stage was picked before.
		tv_section.setText(xueduanlists[0]);
		strlearntype = "小学";
		// keep the stage index in line with the section shown
		whichxueduan = 0;
		tv_showed.setText(tv_province.getText() + "-" + tv_city.getText() + "-"
				+ tv_county.getText() + "-" + tv_section.getText());
		xuexiaoxuanze(false);
		if (showPopup) {
			initPopuWindow(tv_section, xueduanlists, 4);
			popupWindwShowing(tv_section);
		}
	}

	/**
	 * 学校选择
	 */
	private void xuexiaoxuanze(final boolean showPopup) {
		Map<String, String> lmaps = new HashMap<String, String>();
		lmaps.put("prov", (String) tv_province.getText());
		lmaps.put("city", (String) tv_city.getText());
		lmaps.put("county", (String) tv_county.getText());
		// The school type sent is the one held in strlearntype. A stage popup pick or the grade
		// step updates it before this runs.
		lmaps.put("town", "0");
		lmaps.put("schoolType", strlearntype);
		// For example, a county change followed quickly by a stage change raises the counter to 1
		// and then 2. The reply tagged 1 then finds 1 != 2 and is ignored.
		final int request = ++schoolListRequest;
		Xutils.getInstance()
				.post("https://www.school-registry.example/commonManager.do?action=getSchoolList",
						lmaps, new Xutils.XCallBack() {

							@Override
							public void onResponse(String result) {
								// A late reply to an earlier request (another stage or county) is
								// dropped, so it cannot replace the list of the latest one.
								if (request != schoolListRequest) {
									return;
								}
								JSONArray listarray = JSonObjectUtils
										.getArray(result, "schoolList");
								// On an empty list the earlier school names, ids and schoolID are
								// cleared, and the cascade still moves on to the grade.
								if (listarray.length() != 0) {
									xuexiaolists = new String[listarray
											.length()];
									schoolids = new String[listarray.length()];
									// A school entry that fails to parse leaves a null name and id
									// at its index. The loop then goes on with the next entry.
									for (int i = 0; i < listarray.length(); i++) {
										try {
											String schoolJson = listarray
													.getString(i);
											String schoolid = JSonObjectUtils
													.getString(schoolJson, "id");
											String schoolName = JSonObjectUtils
													.getString(schoolJson,
															"schoolName");// id,schoolName
											xuexiaolists[i] = schoolName;
											schoolids[i] = schoolid;
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									// The first school and its id become the defaults until a pick
									// in the school popup replaces schoolID.
									tv_school.setText(xuexiaolists[0]);
									schoolID = schoolids[0];
								} else {
									xuexiaolists = new String[0];
									schoolids = new String[0];
									tv_school.setText("");
									schoolID = "";
								}
								// The grade step runs on every reply that is used, even when the
								// list was empty.
								nianjixuanze(false);
								if (showPopup) {
									initPopuWindow(tv_school, xuexiaolists, 5);
									popupWindwShowing(tv_school);
								}
							}
						});
	}

	/**
	 * 年级选择
	 */
	protected void nianjixuanze(boolean showPopup) {
		// With a popup, only the school type and year system are set here. The grade id is set
		// later, when an item is picked in the popup (kind 6).
		if (showPopup) {
			switch (whichxueduan) {
			case 0:
				strlearntype = "小学";
				yearSystem = "5";
				initPopuWindow(tv_grade, xiaoxue5, 6);
				popupWindwShowing(tv_grade);
				break;
			case 1:
				strlearntype = "小学";
				yearSystem = "6";
				initPopuWindow(tv_grade, xiaoxue6, 6);
				popupWindwShowing(tv_grade);
				break;
			case 2:
				strlearntype = "初中";
				yearSystem = "3";
				initPopuWindow(tv_grade, chuzhong3, 6);
				popupWindwShowing(tv_grade);
				break;
			case 3:
				strlearntype = "初中";
				yearSystem = "4";
				initPopuWindow(tv_grade, chuzhong4, 6);
				popupWindwShowing(tv_grade);
				break;
			case 4:
				strlearntype = "高中";
				yearSystem = "3";
				initPopuWindow(tv_grade, gaozhong, 6);
				popupWindwShowing(tv_grade);

				break;

			default:
				break;
			}
		} else {
			// Without a popup, the first grade of the current stage and its id become the
			// defaults. For stage index 2 that gives id "7".
			switch (whichxueduan) {
			case 0:
				tv_grade.setText(xiaoxue5[0]);
				gradeID = xiaoxue5id[0];
				strlearntype = "小学";
				yearSystem = "5";
				break;
			case 1:
				tv_grade.setText(xiaoxue6[0]);
				gradeID = xiaoxue6id[0];
				strlearntype = "小学";
				yearSystem = "6";
				break;
			case 2:
				tv_grade.setText(chuzhong3[0]);
				gradeID = chuzhong3id[0];
				strlearntype = "初中";
				yearSystem = "3";
				break;
			case 3:
				tv_grade.setText(chuzhong4[0]);
				gradeID = chuzhong4id[0];
				strlearntype = "初中";
				yearSystem = "4";
				break;
			case 4:
				tv_grade.setText(gaozhong[0]);
				gradeID = gaozhongid[0];
				strlearntype = "高中";
				yearSystem = "3";
				break;
			default:
				break;
			}
		}
		tv_showed.setText(tv_province.getText() + "-" + tv_city.getText() + "-"
				+ tv_county.getText() + "-" + tv_section.getText() + "-"
				+ tv_school.getText() + "-" + tv_grade.getText());
		// Every grade step also resets the class to the first entry.
		banjixuanze(false);
	}

	/**
	 * Always resets the class to the first of the twenty names. A class picked in the popup is
	 * shown later through kind 7.
	 */
	private void banjixuanze(boolean showPopup) {
		tv_class.setText(classesssz[0]);
		tv_showed.setText(tv_province.getText() + "-" + tv_city.getText() + "-"
				+ tv_county.getText() + "-" + tv_section.getText() + "-"
				+ tv_school.getText() + "-" + tv_grade.getText() + "-"
				+ tv_class.getText());
		if (showPopup) {
			initPopuWindow(tv_class, classesssz, 7);
			popupWindwShowing(tv_class);
			tv_showed.setText(tv_province.getText() + "-" + tv_city.getText()
					+ "-" + tv_county.getText() + "-" + tv_section.getText()
					+ "-" + tv_school.getText() + "-" + tv_grade.getText()
					+ "-" + tv_class.getText());
		}
	}

	@Override
	public void onClick(View v) {
		// A click on the summary view reaches the default branch and does nothing.
		switch (v.getId()) {
		case R.id.tv_province:
			shengfenxuanze();
			break;
		case R.id.tv_city:
			chengshixuanze(true);
			break;
		case R.id.tv_county:
			onactivitystart(true);
			break;
		case R.id.tv_section:
			showxueduan(true);
			break;
		case R.id.tv_school:
			xuexiaoxuanze(true);
			break;
		case R.id.tv_grade:
			nianjixuanze(true);
			break;
		case R.id.tv_class:
			banjixuanze(true);
			break;
		case R.id.bt_next:
			nextstep();
			break;
		default:
			break;
		}
	}

	/**
	 * Only the province, city and class text are read from the views. The school, grade and year
	 * system go out from the fields the cascade filled in.
	 */
	private void nextstep() {
		String sheng = tv_province.getText().toString();
		String shi = tv_city.getText().toString();
		tv_county.getText().toString();
		tv_section.getText().toString();
		tv_school.getText().toString();
		tv_grade.getText().toString();
		String bj = tv_class.getText().toString();

		Map<String, String> lsmaps = new HashMap<String, String>();
		// The role, both invite fields with empty values and the other empty fields are sent along
		// with the collected values.
		lsmaps.put("roleName", "学生");
		lsmaps.put("userName", usernamerc);
		lsmaps.put("password", passwordrc);
		lsmaps.put("realName", realnamerc);
		lsmaps.put("email", emailidrc);
		lsmaps.put("mobile", phonenumrc);
		lsmaps.put("inviteCode", tuiguangma);
		lsmaps.put("inviteCode_m", "");
		lsmaps.put("subjectID", "");
		lsmaps.put("subjectName", "");
		lsmaps.put("schoolTypeName", "");
		lsmaps.put("provUser", sheng);
		lsmaps.put("cityUser", shi);
		lsmaps.put("yearSystem", yearSystem);
		lsmaps.put("schoolID", schoolID);
		lsmaps.put("gradeID", gradeID);
		lsmaps.put("className", bj);
		lsmaps.put("inviteType", "");
		Xutils.getInstance().post(
				"https://www.school-registry.example/login.do?action=addApp", lsmaps,
				new Xutils.XCallBack() {

					@Override
					public void onResponse(String result) {
						String success = JSonObjectUtils.getString(result,
								"success");
						// Only "succ" opens the success screen and closes this one. The four codes
						// below each show their own toast, and any other value does nothing.
						if (TextUtils.equals(success, "succ")) {
							Intent i = new Intent();
							i.putExtra("titles", "恭喜您成功注册学生用户");
							i.putExtra("userName", usernamerc);
							i.putExtra("teacher", false);
							i.setClass(SchoolIDStudentActivity.this,
									SuccessRegistActivity.class);
							startActivity(i);
							finish();
						} else if (success.equals("ume")) {
							ToastUtils.show(getApplicationContext(), "登录帐号已存在");
						} else if (success.equals("mbe")) {
							ToastUtils.show(getApplicationContext(), "手机号码已存在");
						} else if (success.equals("sne")) {
							ToastUtils.show(getApplicationContext(),
									"手机号码当天接收短信超过10条");
						} else if (success.equals("mce")) {
							ToastUtils.show(getApplicationContext(),
									"手机验证码错误或者已失效");
						}
					}
				});
	}

	/**
	 * Builds a fresh popup each time and stores it in the shared fields. Any later call replaces
	 * the window that selectPopupWindow refers to. selectKind says which level the list belongs
	 * to, from 1 (province) to 7 (class), and decides how far down the cascade resumes after a
	 * pick.
	 */
	protected void initPopuWindow(final TextView textView,
			final String[] items, final int selectKind) {
		View popupView = this.getLayoutInflater().inflate(
				R.layout.popw_sinneper, null);
		poplistView = (ListView) popupView.findViewById(R.id.list);
		optionsAdapter = new OptionsAdapter(this, items);
		poplistView.setAdapter(optionsAdapter);
		poplistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The picked text is shown first, so the next step reads the new value from the
				// view.
				textView.setText(items[position]);
				switch (selectKind) {
				case 1:
					chengshixuanze(false);
					break;
				case 2:
					onactivitystart(false);
					break;
				case 3:
					showxueduan(false);
					break;
				case 4:
					// For example, position 3 gives stage index 3 and year system "4". The school
					// list is then fetched again for that school type, and that reply resets the
					// grade to the first of its grades.
					if (position == 0) {
						strlearntype = "小学";
						yearSystem = "5";
						whichxueduan = 0;
					} else if (position == 1) {
						strlearntype = "小学";
						yearSystem = "6";
						whichxueduan = 1;
					} else if (position == 2) {
						strlearntype = "初中";
						yearSystem = "3";
						whichxueduan = 2;
					} else if (position == 3) {
						strlearntype = "初中";
						yearSystem = "4";
						whichxueduan = 3;
					} else if (position == 4) {
						strlearntype = "高中";
						yearSystem = "3";
						whichxueduan = 4;
					}
					xuexiaoxuanze(false);
					break;
				case 5:
					// The school id is taken from the array at the position of the picked name,
					// because both arrays were filled at the same indices.
					schoolID = schoolids[position];
					nianjixuanze(false);
					break;
				case 6:
					// The position picks from the id array of the current stage. For example,
					// stage index 4 with position 1 gives grade id "11".
					if (whichxueduan == 0) {
						gradeID = xiaoxue5id[position];
					} else if (whichxueduan == 1) {
						gradeID = xiaoxue6id[position];
					} else if (whichxueduan == 2) {
						gradeID = chuzhong3id[position];
					} else if (whichxueduan == 3) {
						gradeID = chuzhong4id[position];
					} else if (whichxueduan == 4) {
						gradeID = gaozhongid[position];
					}
					banjixuanze(false);
					break;
				case 7:
					tv_showed.setText(tv_province.getText() + "-" + tv_city.getText()
							+ "-" + tv_county.getText() + "-" + tv_section.getText()
							+ "-" + tv_school.getText() + "-" + tv_grade.getText()
							+ "-" + tv_class.getText());
					break;
				default:
					break;
				}
				// Dismisses the window held in the field at the time of the click. After a pick,
				// the steps above only open new popups when their flag is true, and every call
				// here passes false.
				selectPopupWindow.dismiss();
			}
		});
		// The window is focusable and as wide as the province field. Setting a background drawable
		// together with outside touch lets a touch outside close it.
		selectPopupWindow = new PopupWindow(popupView, spinnerwidth,
				LayoutParams.WRAP_CONTENT, true);
		selectPopupWindow.setOutsideTouchable(true);
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	private void popupWindwShowing(TextView view) {
		// Shows the most recently built popup just below the field, one pixel higher.
		// initPopuWindow must run before this.
		selectPopupWindow.showAsDropDown(view, 0, -1);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// This runs on every focus change. Listeners are set again each time and the width is
		// measured again.
		super.onWindowFocusChanged(hasFocus);
		tv_province.setOnClickListener(this);
		tv_city.setOnClickListener(this);
		tv_county.setOnClickListener(this);
		tv_section.setOnClickListener(this);
		tv_school.setOnClickListener(this);
		tv_grade.setOnClickListener(this);
		tv_class.setOnClickListener(this);
		tv_showed.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		spinnerwidth = tv_province.getWidth();
	}

}
