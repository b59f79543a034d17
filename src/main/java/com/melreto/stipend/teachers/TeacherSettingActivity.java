/*
 * Hosts several teacher account screens in one activity, picking a layout and a setup method from
 * the integer extra "intentsetkey" in onCreate. Each setup method posts the stored user id to the
 * server and fills its views from the JSON reply through JSonObjectUtils. It also wires buttons
 * that validate input and post changes back. After a successful save, delete, upload or contact
 * change, refresh finishes this instance and starts a new one with a screen key, so the screen is
 * rebuilt from a fresh fetch instead of patching views. Shared fields carry state between
 * callbacks: list feeds MyListsAdapter, infoID and addbeckecked track the add/edit form, and
 * WHICHISCHECKED with uppicname steer the pick, crop and save photo chain through
 * onActivityResult.
 */
package com.melreto.stipend.teachers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.melreto.stipend.MainActivity;
import com.melreto.stipend.R;
import com.melreto.stipend.adapters.CgfxAdapter;
import com.melreto.stipend.adapters.JxjlAdapter;
import com.melreto.stipend.bases.BaseNetActivity;
import com.melreto.stipend.utlis.JSonObjectUtils;
import com.melreto.stipend.utlis.LoadingDialog;
import com.melreto.stipend.utlis.RegularUtils;
import com.melreto.stipend.utlis.SharePreferenceUtils;
import com.melreto.stipend.utlis.ToastShowHander;
import com.melreto.stipend.utlis.ToastUtils;
import com.melreto.stipend.utlis.Xutils;
import com.melreto.stipend.utlis.Xutils.XCallBack;
import com.melreto.stipend.widgets.TimeButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherSettingActivity extends BaseNetActivity {
	/**
	 * Id passed to showDialog from the birthday label; onCreateDialog matches it to build the date
	 * picker bound to mdateListener.
	 */
	final private static int DATE_DIALOG = 3;
	private DatePickerDialog datePickerDialog;
	/**
	 * mobile is cached from the security fetch and reused by the SMS send and check requests;
	 * uppicname names the camera output file and is set before each chooser opens; sex holds the
	 * value submitted with the profile form.
	 */
	private String mobile, uppicname, sex;
	private EditText et_nicheng, et_qianming, et_biyeyuanxiao, et_zhuanye,et_jiaoling;
	private TextView tv_zhanghao, tv_xueke, tv_shengri,tv_xueli;
	private ImageView add_jiaoshizigezheng,add_xueli;
	private Button bt_updata;
	/**
	 * WHICHISCHECKED routes a returned image: 2 selects the tall crop in onActivityResult, while 3
	 * and 4 store the saved file in xuelipath or jiaoshipath and preview the bitmap. mYear, mMonth
	 * and mDay seed every date picker, with mMonth zero-based as in Calendar.
	 */
	private int mYear, mMonth, mDay, WHICHISCHECKED;
	private ListView lv_jiaoxue,lv_chengguo;
	/**
	 * Rows built by the list fetch callbacks; replaced with a new list on each non-empty fetch and
	 * handed to MyListsAdapter by reference.
	 */
	List<Map<String, Object>> list;
	private TextView tv_starttime, tv_endtime, addtv;
	private LinearLayout ll_jiaoxuejingli;
	/**
	 * True while the add form is hidden: the title-bar toggle shows the form when true, hides it
	 * and clears infoID when false, then flips the flag. The edit button in a row sets it to false
	 * so the next toggle acts as cancel.
	 */
	boolean addbeckecked = true;
	private String infoID = "";// 正在修改的一条的id，空串为添加
	/**
	 * Saved crop files waiting to be uploaded; each stays null until a crop for its slot has been
	 * written successfully.
	 */
	private File icardonlypath, icardpaicpath,xuelipath,jiaoshipath;
	private String mUserId;
	private EditText et_xingming,et_jinglixiangqing,et_cgname;
	private RadioGroup rg_sexs;
	private RadioButton rb_man,rb_women;
	private MyListsAdapter mMyAnimListAdapter;
	/**
	 * Shared progress dialog for uploads; each upload creates a new one and the upload callback
	 * dismisses it.
	 */
	LoadingDialog loadingDialog;
	/**
	 * Screen key of the list screen in use (1 or 2), set in onCreate so deleteInfo can reload the
	 * same screen through refresh.
	 */
	int COJ;
	Context mContext;
	private int yourChoice = -1;// 代表没有选择
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once here; every request in this activity sends it as userId.
		mUserId = SharePreferenceUtils.getString(this, "userid", "");
		mContext = this;
		// Seed the shared picker date with today so date dialogs open on the current day until a
		// birthday is picked.
		Calendar ca = Calendar.getInstance();
		mYear = ca.get(Calendar.YEAR);
		mMonth = ca.get(Calendar.MONTH);
		mDay = ca.get(Calendar.DAY_OF_MONTH);
		// The extra picks the screen, and refresh passes a key back in the same way. A missing
		// extra gives 100, which matches no case, so no layout is set; key 4 also has no case.
		int what_whick = getIntent().getIntExtra("intentsetkey", 100);
		switch (what_whick) {
		case 0:
			setContentView(R.layout.item_tecset_jibenxinxi);
			jibenjingli();
			break;
		case 1:
			setContentView(R.layout.item_tecset_jiaoxuejingli);
			COJ = 1;
			jiaoxuejingli();
			break;
		case 2:
			setContentView(R.layout.item_tecset_chengguofenxiang);
			COJ = 2;
			chengguofenxiang();
			break;
		case 3:
			setContentView(R.layout.item_tecset_anquanxinxi);
			anquanshezhi();
			break;
		case 5:
			setContentView(R.layout.item_tecset_xuelirenzheng);
			xuelirenzheng();
			break;

		default:
			break;
		}
	}
	/**
	 * Certificate screen: fetches the review status of two certificate images, then sets each
	 * upload button's text, enabled state and image clickability to match, wires image taps to the
	 * photo chooser and buttons to multipart uploads.
	 */
	private void xuelirenzheng() {
	   
		add_xueli = (ImageView) findViewById(R.id.add_xueli);
		Button 	bt_xueli = (Button) findViewById(R.id.bt_xueli);
		add_jiaoshizigezheng = (ImageView) findViewById(R.id.add_jiaoshizigezheng);
		Button 	bt_addjszgz = (Button) findViewById(R.id.bt_addjszgz);
	    Map<String, String> jmaps = new HashMap<String, String>();
	    jmaps.put("userId", mUserId);
	    Xutils.getInstance().post("https://www.edu-portal.example/netTeacherApp.do?action=ntAuthApp", jmaps,new Xutils.XCallBack() {
				@Override
				public void onResponse(String result) {
			    	// checkStatus_final picks the branch: 0 locks only certificates that already
			    	// have an image on file, 1 reads each certificate's own checkStatus, and any
			    	// other value locks both and shows both stored images.
			    	int checkStatus_final = JSonObjectUtils.getInteger(result, "checkStatus_final");
			    	JSONArray arraycertificate1 =JSonObjectUtils.getArray(result, "certificate1");
			    	JSONArray arraycertificate2 =JSonObjectUtils.getArray(result, "certificate2");
			    	if (checkStatus_final==0) {
					// Under final status 0 a non-empty array means an image was already submitted,
					// so upload is disabled while it is reviewed and the image is shown; an empty
					// array leaves upload open.
					if (arraycertificate2.length()>0) {
						String certificate2_imgUrl =JSonObjectUtils.getJSONObj(arraycertificate2, 0, "imgUrl");
						bt_xueli.setText("审核中……");
						bt_xueli.setEnabled(false);
						add_xueli.setClickable(false);
						showpicfor(certificate2_imgUrl,add_xueli);
					}else {
						bt_xueli.setText("保存……");
						bt_xueli.setEnabled(true);
						add_xueli.setClickable(true);
					}
					if (arraycertificate1.length()>0) {
						String certificate1_imgUrl =JSonObjectUtils.getJSONObj(arraycertificate1, 0, "imgUrl");
						bt_addjszgz.setText("审核中……");
						bt_addjszgz.setEnabled(false);
						add_jiaoshizigezheng.setClickable(false);
						showpicfor(certificate1_imgUrl,add_jiaoshizigezheng);
					}else {
						bt_addjszgz.setText("保存……");
						bt_addjszgz.setEnabled(true);
						add_jiaoshizigezheng.setClickable(true);
					}
				}else if(checkStatus_final==1){
					
					// Per-certificate status: 1 reopens upload for resubmission, 0 leaves it open
					// for a first save, and any other value locks it as approved.
					int checkStatus2 =JSonObjectUtils.getJSONint(arraycertificate2, 0, "checkStatus");
			    	if (checkStatus2==1) {
						bt_xueli.setText("审核未通过，请重新上传");
						bt_xueli.setEnabled(true);
						add_xueli.setClickable(true);
					}else if(checkStatus2==0){ 
						bt_xueli.setText("保存");
						bt_xueli.setEnabled(true);
						add_xueli.setClickable(true);
					}else {
						bt_xueli.setText("审核已通过");
						bt_xueli.setEnabled(false);
						add_xueli.setClickable(false);
					}
			    	 if (arraycertificate2.length()>0) {
							String certificate2_imgUrl =JSonObjectUtils.getJSONObj(arraycertificate2, 0, "imgUrl");
			                showpicfor(certificate2_imgUrl,add_xueli);
						}
			    	 int checkStatus1 =JSonObjectUtils.getJSONint(arraycertificate1, 0, "checkStatus");
			    	if (checkStatus1==1) {
			    			bt_addjszgz.setText("审核未通过，请重新上传");
			    			bt_addjszgz.setEnabled(true);
						add_jiaoshizigezheng.setClickable(true);
					}else if(checkStatus1==0){ 
						bt_addjszgz.setText("保存");
						bt_addjszgz.setEnabled(true);
						add_jiaoshizigezheng.setClickable(true);
					}else {
						bt_addjszgz.setText("审核已通过");
						bt_addjszgz.setEnabled(false);
						add_jiaoshizigezheng.setClickable(false);
					}
					if (arraycertificate1.length()>0) {
						String certificate1_imgUrl =JSonObjectUtils.getJSONObj(arraycertificate1, 0, "imgUrl");
						showpicfor(certificate1_imgUrl,add_jiaoshizigezheng);
					}
				}else {
					String certificate2_imgUrl =JSonObjectUtils.getJSONObj(arraycertificate2, 0, "imgUrl");
					String certificate1_imgUrl =JSonObjectUtils.getJSONObj(arraycertificate1, 0, "imgUrl");
					bt_xueli.setText("审核已通过");
					bt_xueli.setEnabled(false);
					bt_addjszgz.setText("审核已通过");
					bt_addjszgz.setEnabled(false);
					add_jiaoshizigezheng.setClickable(false);
					add_xueli.setClickable(false);
					showpicfor(certificate2_imgUrl,add_xueli);
					showpicfor(certificate1_imgUrl,add_jiaoshizigezheng);
				}
		}});
	    
	    // The tap sets the camera file name and WHICHISCHECKED to 3 before opening the chooser, so
	    // the cropped result lands in xuelipath and this ImageView.
	    add_xueli.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 long time = System.currentTimeMillis();
	    	     uppicname = "xueli.jpg";
	    	     WHICHISCHECKED=3;
	    		 addPicDialog();
				
			}
		});
	    // Same flow with 4, routing the cropped result to jiaoshipath and add_jiaoshizigezheng.
	    add_jiaoshizigezheng.setOnClickListener(new OnClickListener() {
	    	
	    	@Override
	    	public void onClick(View v) {
	    		 long time = System.currentTimeMillis();
	    		 uppicname = "jszgz.jpg";
	    		 WHICHISCHECKED=4;
	    		 addPicDialog();
	    		
	    	}
	    });
	    bt_xueli.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Map<String,String> strmaps = new HashMap<>();
				strmaps.put("userId", mUserId);
				// xuelipath stays null until a crop has been saved (or when saveImage returned
				// null), so the upload is refused with a toast instead of posting an empty part.
				if (xuelipath==null) {
					ToastUtils.show(mContext, "图片不能为空");
				}else {
					loadingDialog = new LoadingDialog(mContext);
					loadingDialog.setMessage("正在上传...").show();
					Map<String,File> idfilemaps = new HashMap<>();
					// Both certificate uploads send the file under the part name img2; the two
					// requests differ only in their action.
					idfilemaps.put("img2", xuelipath);
					Xutils.getInstance().upLoadFile("https://www.edu-portal.example/netTeacherApp.do?action=uploadEduCerti", strmaps, idfilemaps, new XCallBack() {
						
						@Override
						public void onResponse(String result) {
							 loadingDialog.dismiss();
							  // On a true result the activity restarts on key 5, so the buttons
							  // reflect the new review state fetched from the server.
							  if (JSonObjectUtils.getBoolean(result,"result")) {
								ToastUtils.show(mContext, "上传成功");
								refresh(5);
							}else {
								ToastUtils.show(mContext, "上传失败");
							}
							
						}
					});
					
				}
				
			}
		});
	    bt_addjszgz.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Map<String,String> strmaps = new HashMap<>();
				strmaps.put("userId", mUserId);
				if (jiaoshipath==null) {
					ToastUtils.show(mContext, "图片不能为空");
				}else {
					loadingDialog = new LoadingDialog(mContext);
					loadingDialog.setMessage("正在上传...").show();
					Map<String,File> idfilemaps = new HashMap<>();
					idfilemaps.put("img2", jiaoshipath);
					Xutils.getInstance().upLoadFile("https://www.edu-portal.example/netTeacherApp.do?action=uploadTeaCerti", strmaps, idfilemaps, new XCallBack() {
						
						@Override
						public void onResponse(String result) {
							 loadingDialog.dismiss();
							  if (JSonObjectUtils.getBoolean(result,"result")) {
								ToastUtils.show(mContext, "上传成功");
								refresh(5);
							}else {
								ToastUtils.show(mContext, "上传失败");
							}
							
						}
					});
					
				}
				
			}
		});
		
	
	}
	/**
	 * Image paths in the reply are treated as relative, so the server root is prefixed before
	 * binding.
	 */
	protected void showpicfor(String imgUrl, ImageView imageview) {
		Xutils.getInstance().bindCommonImage(imageview,"https://www.edu-portal.example/"+imgUrl,true);
	}
	/**
	 * Offers gallery or camera for the slot chosen by the caller. The gallery returns on request
	 * code 111; the camera is told to write a full image to uppicname under external storage and
	 * returns on 333, where onActivityResult rebuilds that same path.
	 */
	protected void addPicDialog() {
		final Dialog mDialog = new Dialog(mContext,
				R.style.MyDialog);
		mDialog.setContentView(R.layout.dialog_headchange);
		mDialog.setCanceledOnTouchOutside(false);
		TextView selectAlbum = (TextView) mDialog
				.findViewById(R.id.tv_localphoto);
		TextView cancelTxt = (TextView) mDialog
				.findViewById(R.id.select_cancel);
		TextView takePic = (TextView) mDialog
				.findViewById(R.id.tv_camera);

		selectAlbum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				 Intent idcardIntent = new Intent();
				idcardIntent.setType("image/*"); 
				idcardIntent.setAction(Intent.ACTION_GET_CONTENT);
				// Request code 111 is matched in onActivityResult, which sends the picked Uri to
				// cropping.
				startActivityForResult(idcardIntent, 111);
			}
		});

		takePic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				 Intent idcardIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					idcardIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Environment
									.getExternalStorageDirectory(), uppicname)));
					startActivityForResult(idcardIntent, 333);
			}
		});

		cancelTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.show();
		
	
		}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled gallery, camera or crop only shows a toast; every other result code goes
		// through the request-code switch.
		if (resultCode == Activity.RESULT_CANCELED) {
			ToastUtils.show(mContext, "取消");
		 }else {
	       switch (requestCode) {
			// Gallery pick: the picked Uri goes straight to cropping; WHICHISCHECKED 2 uses the
			// tall crop, any other value the square one.
			case 111:
				if (resultCode == Activity.RESULT_OK) {
					if (WHICHISCHECKED==2) {
						 cropPhotoicard(data.getData());
					}else {
						 cropPhoto(data.getData());
					}
				    
					
				}
				break;
			// Crop result: the crop was asked for return-data, so the cropped bitmap comes back in
			// the extras under "data". It is written to a file and stored in the field chosen by
			// WHICHISCHECKED; slots 3 and 4 also preview it.
			case 222:
			       if (data != null) {
			           Bundle extras = data.getExtras();
			           if (extras != null) {
			               Bitmap head = extras.getParcelable("data");
			              
			               if (head != null) {
			                  if (WHICHISCHECKED==1) {
									 icardpaicpath = saveImage(head);
								}else if(WHICHISCHECKED==2) {
									icardonlypath =saveImage(head);
								}else if(WHICHISCHECKED==3) {
									xuelipath =saveImage(head);
									add_xueli.setImageBitmap(head);
								}else if (WHICHISCHECKED==4) {
									jiaoshipath =saveImage(head);
									add_jiaoshizigezheng.setImageBitmap(head);
								}
			                   
			               }
			           }
			       }
				break;
			// Camera result: the photo was written to the EXTRA_OUTPUT file, so the same
			// external-storage path built from uppicname is cropped.
			case 333:
				if (resultCode==Activity.RESULT_OK) {
					
				
                    String path = Environment.getExternalStorageDirectory()+"/"+uppicname;

                    File temp = new File(path);
                    if (WHICHISCHECKED==2) {
						 cropPhotoicard(Uri.fromFile(temp));
					}else {
						 cropPhoto(Uri.fromFile(temp));
					}
                    
				}
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	 /**
	  * Writes the bitmap as JPEG at quality 100 into a Zhuxue folder under external storage, named
	  * by the current millisecond time so successive saves get different names. Returns null if
	  * the stream cannot be opened or written, which leaves the caller's path field null.
	  */
	 public static File saveImage(Bitmap bmp) {
		 File appDir = new File(Environment.getExternalStorageDirectory(),"Zhuxue");
		 if (!appDir.exists()) {
		 appDir.mkdir();
		 }
		 String fileName = System.currentTimeMillis() + ".jpg";
		 File file = new File(appDir, fileName);
		 try {
		 FileOutputStream fos = new FileOutputStream(file);
		 bmp.compress(CompressFormat.JPEG, 100, fos);
		 fos.flush();
		 fos.close();
		 } catch (FileNotFoundException e) {
		 e.printStackTrace();
		 return null;
		 } catch (IOException e) {
		 e.printStackTrace();
		 return null;
		 }
		 return file;
		 }
	/**
	 * Tall crop for WHICHISCHECKED 2: the 54:85 aspect scaled by 5 gives the 270 by 425 output.
	 * The result returns on request code 222 as a bitmap in the extras.
	 */
	private void cropPhotoicard(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
	    intent.setDataAndType(uri, "image/*");
	    intent.putExtra("crop", "true");
	    intent.putExtra("aspectX", 54);
	    intent.putExtra("aspectY", 85);
	    intent.putExtra("outputX", 270);
	    intent.putExtra("outputY", 425);
	    intent.putExtra("return-data", true);
	    startActivityForResult(intent, 222);
		
	}
	/**
	 * Square 1:1 crop to 150 by 150 pixels, used for the certificate images; the result also
	 * returns on 222.
	 */
	private void cropPhoto(Uri uri) {
	    Intent intent = new Intent("com.android.camera.action.CROP");
	    intent.setDataAndType(uri, "image/*");
	    intent.putExtra("crop", "true");
	    intent.putExtra("aspectX", 1);
	    intent.putExtra("aspectY", 1);
	    intent.putExtra("outputX", 150);
	    intent.putExtra("outputY", 150);
	    intent.putExtra("return-data", true);
	    startActivityForResult(intent, 222);
	}
	/**
	 * Password fields, bound in anquanshezhi and read when the change button is pressed.
	 */
	private EditText et_newpass_frist, et_oldpas, et_newpass_second;

	/**
	 * Account screen: fetches last login time and address, mobile and email, and wires the phone
	 * change (SMS code, then new number), email change and password change. The SMS requests use
	 * mobile as cached from this fetch's reply.
	 */
	private void anquanshezhi() {

		TextView tv_location = (TextView) findViewById(R.id.tv_location),
				tv_tel = (TextView) findViewById(R.id.tv_tel),
				tv_email = (TextView) findViewById(R.id.tv_email),
				tv_change_tel = (TextView) findViewById(R.id.tv_change_tel),
				tv_change_email = (TextView) findViewById(R.id.tv_change_email);
		Button bt_changpass = (Button) findViewById(R.id.bt_changpass);

		// 请求最后登录信息、邮箱、手机号
		Map<String, String> jmaps = new HashMap<String, String>();
		jmaps.put("userId", mUserId);
		Xutils.getInstance().post("https://www.edu-portal.example/netTeacherApp.do?action=ntSecurityApp", jmaps,new Xutils.XCallBack() {
			@Override
			public void onResponse(String result) {
				String email = JSonObjectUtils.getString(result, "email"),
						lastLoginDate = JSonObjectUtils.getString(result,
								"lastLoginDate"), lastLoginIp = JSonObjectUtils
								.getString(result, "lastLoginIp");
				mobile = JSonObjectUtils
						.getString(result, "mobile");

				// Login time and login address are shown on two lines of one label.
				tv_location.setText(new StringBuilder()
						.append(lastLoginDate).append("\n")
						.append(lastLoginIp).toString());

				tv_tel.setText(mobile);
				tv_email.setText(email);
			}
		});
		// 更换手机号
		tv_change_tel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(mContext, R.style.MyDialog);
				dialog.setContentView(R.layout.dialog_set_phone);
				dialog.setCanceledOnTouchOutside(false);
				TextView tv_oldphone = (TextView) dialog
						.findViewById(R.id.tv_oldphone);
				tv_oldphone.setText(mobile);
				// 获取验证码
				final TimeButton tb_getcode = (TimeButton) dialog
						.findViewById(R.id.tb_getcode);
				tb_getcode.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The countdown starts as soon as the button is pressed, before the send
						// request replies.
						tb_getcode.startCountdown();
						// 获取验证码
						Xutils.getInstance().get("https://www.edu-portal.example/commApp.do?action=sendMessage&phoneNum="+mobile+"&purpose=2", new Xutils.XCallBack() {
							
							@Override
							public void onResponse(String result) {
								// Each reply value maps to a ToastShowHander message code;
								// "error", "outTime" and any unrecognised value share code 7.
								String recodestr = JSonObjectUtils.getString(result, "success");
								if (recodestr.equals("succ")) {
									toastShowHander.sendEmptyMessage(6);
								} else if (recodestr.equals("error")) {
									toastShowHander.sendEmptyMessage(7);
								} else if (recodestr.equals("outNum")) {
									toastShowHander.sendEmptyMessage(8);
								} else if (recodestr.equals("outTime")) {
									toastShowHander.sendEmptyMessage(7);
								} else if(recodestr.equals("mbError")) {
									toastShowHander.sendEmptyMessage(9);
								} else if(recodestr.equals("fail")) {
									toastShowHander.sendEmptyMessage(10);
								} else {
									toastShowHander.sendEmptyMessage(7);
								}
								
							}
						});

					}
				});

				final EditText et_phonecode = (EditText) dialog
						.findViewById(R.id.et_phonecode);
				Button bt_next = (Button) dialog.findViewById(R.id.bt_next);
				bt_next.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// An empty code is rejected locally; otherwise checkSMSCode verifies it
						// and, only on success, closes this dialog and opens the new-number
						// dialog.
						String codestr = et_phonecode.getText().toString();
						if (TextUtils.isEmpty(codestr)) {
							toastShowHander.sendEmptyMessage(11);
						} else {

							checkSMSCode(dialog,codestr);
						}

					}

				});
				dialog.show();
			}

		});

		// 更换邮箱
		tv_change_email.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog mDialog = new Dialog(mContext, R.style.MyDialog);
				mDialog.setContentView(R.layout.dialog_set_email);
				mDialog.setCanceledOnTouchOutside(false);
				final EditText et_nemail = (EditText) mDialog
						.findViewById(R.id.et_newemail);
				Button bt_dialog_ensure = (Button) mDialog.findViewById(R.id.bt_dialog_ensure);
				bt_dialog_ensure.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
					 String newemailstr = et_nemail.getText().toString()	;
					 // Email change posts option em through changeData 0, which reloads screen 3
					 // on success; an address failing checkEmail keeps the dialog open with a
					 // toast.
					 if (RegularUtils.checkEmail(newemailstr)) {
						    Map<String, String>	mapsetz = new HashMap<String, String>();
							mapsetz.put("userId", mUserId);
							mapsetz.put("email", newemailstr);
							mapsetz.put("option", "em");
							changeData(0, mapsetz);
					 }else {
						 ToastUtils.show(getApplicationContext(), "邮箱地址不符合规则");
					 }
					}
				});
				mDialog.findViewById(R.id.bt_dialog_cancel).setOnClickListener(
						new OnClickListener() {
							public void onClick(View v) {
								mDialog.dismiss();
							}
						});
				mDialog.show();
			}

		});

		// 修改密码
		et_oldpas = (EditText) findViewById(R.id.et_oldpas);
		et_newpass_frist = (EditText) findViewById(R.id.et_newpass_frist);
		et_newpass_second = (EditText) findViewById(R.id.et_newpass_second);

		bt_changpass.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldpassstr = et_oldpas.getText().toString(),
						passonestr = et_newpass_frist.getText().toString(),
						passtwostr = et_newpass_second.getText().toString();
				// Checks run in order and only the first failure is reported: old password format,
				// new password format, then both new entries must match exactly. The server then
				// checks the old password, and changeData reports the reply "umsame" as a wrong
				// original password.
				if (!RegularUtils.checkPassword(oldpassstr)) {
					ToastUtils.show(getApplicationContext(), "密码由6-16位数字或字母组成");
				} else if (!RegularUtils.checkPassword(passonestr)) {
					ToastUtils.show(getApplicationContext(), "新密码由6-16位数字或字母组成");
				} else if (!TextUtils.equals(passonestr, passtwostr)) {
					ToastUtils.show(getApplicationContext(), "两次输入的密码不一致，请查证后重试");
				}else{
					   Map<String, String>	mapsetz = new HashMap<String, String>();
					   mapsetz.put("userId", mUserId);
						mapsetz.put("newPassword",passonestr);
						mapsetz.put("oldInputPass",oldpassstr);
						mapsetz.put("option", "pw");
						changeData(1,mapsetz);
				} 

			}
		});
	}
	
	/**
	 * Verifies the SMS code for the cached mobile, with the code URL-encoded into the query. A
	 * reply without a parsable success boolean only prints the exception and leaves the dialog
	 * open.
	 */
	protected void checkSMSCode(final Dialog phoneDialog, final String smscode) {
		Xutils.getInstance().get("https://www.edu-portal.example/commonManager.do?action=checkMobileCode&phoneNum="+mobile+"&code="+Uri.encode(smscode)+"&purpose=2", new Xutils.XCallBack() {
			
			@Override
			public void onResponse(String result) {
				try {
					Boolean resultth = new JSONObject(result).getBoolean("success");
					if (resultth) {
						//关闭电话弹框
						phoneDialog.dismiss();
						//弹出输入新电话的弹框
						writeNewPhoneNum();	
					} else {
						toastShowHander.sendEmptyMessage(12);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
		
		
	}
	/**
	 * Second step of the phone change, shown only after the SMS code was accepted; a number
	 * passing checkMobile is posted with option mb, and screen 3 reloads on success.
	 */
	protected void writeNewPhoneNum() {
		final Dialog phoneDialog = new Dialog(this, R.style.MyDialog);
		phoneDialog.setContentView(R.layout.dialog_set_newphone);
		phoneDialog.setCanceledOnTouchOutside(false);
		final EditText et_newphone = (EditText) phoneDialog.findViewById(R.id.et_newphone);
		Button bt_ok = (Button) phoneDialog.findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String newphonestr = et_newphone.getText().toString();
				if (RegularUtils.checkMobile(newphonestr)) {
					//请求修改电话号码接口
					  Map<String, String>	mapsetz = new HashMap<String, String>();
						mapsetz.put("userId", mUserId);
						mapsetz.put("mobile",newphonestr);
						mapsetz.put("option", "mb");
						changeData(0, mapsetz);
				}else {
					ToastUtils.show(mContext, "手机号码输入错误");
				}
				
			}
		});
		phoneDialog.show();
		
	}
	/**
	 * Posts a profile change to the same update action; i only selects how the reply is handled. 0
	 * (email, mobile) reloads the security screen on succ, while 1 (password) opens the relogin
	 * dialog on succ and separates umsame from other failures.
	 */
	private void changeData(int i, Map<String, String> maps) {
		switch (i) {
		case 0:
			Xutils.getInstance().post("https://www.edu-portal.example/commApp.do?action=updateUserInfo", maps, new Xutils.XCallBack() {
				
				@Override
				public void onResponse(String result) {
					String success = JSonObjectUtils.getString(result, "success");
					if (TextUtils.equals("succ", JSonObjectUtils.getString(result, "success"))) {
						ToastUtils.show(getApplicationContext(), "资料修改成功");
						refresh(3);
					}else {
						ToastUtils.show(getApplicationContext(), "资料修改失败");
					}
				}
			});
			 break;
		case 1:
			 Xutils.getInstance().post("https://www.edu-portal.example/commApp.do?action=updateUserInfo", maps, new Xutils.XCallBack() {

				@Override
				public void onResponse(String result) {
					String success = JSonObjectUtils.getString(result, "success");
					if (TextUtils.equals("succ", JSonObjectUtils.getString(result, "success"))) {
					changPassSucDialog();
				}else if (TextUtils.equals("umsame", JSonObjectUtils.getString(result, "success"))) {
						ToastUtils.show(getApplicationContext(), "原密码输入不正确");
					}else {
						ToastUtils.show(getApplicationContext(), "密码修改失败");
					}
				}
			});
		         break;
		default:
			
			break;
		}		
	}
	/**
	 * After a password change the user has to sign in again: confirming starts MainActivity,
	 * removes the stored rolename entry and kills the app process.
	 */
	protected void changPassSucDialog() {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_set_relogin);
		dialog.setCanceledOnTouchOutside(false);
		dialog.findViewById(R.id.bt_dialog_ensure).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				startActivity(new Intent(getApplicationContext(),
						MainActivity.class));
				SharePreferenceUtils.removeNode(
						getApplicationContext(), "rolename");
				android.os.Process.killProcess(android.os.Process.myPid());
				finish();
			}
		});
		// 对话框居中
		Window window = dialog.getWindow();  
	     window.setGravity(Gravity.CENTER);
		dialog.show();
	}
	/**
	 * List screen keyed 2: reads "list2" from the same fetch the other list and the profile use,
	 * one title, one month and a description per entry, and wires the toggleable add/edit form
	 * that saves through saveInfo with flag 2.
	 */
	private void chengguofenxiang() {
		// This layout reuses the lv_jiaoxue id for its list.
		lv_chengguo = (ListView) findViewById(R.id.lv_jiaoxue);
		// 请求列表
		Map<String, String> jmaps = new HashMap<String, String>();
		jmaps.put("userId", mUserId);
		Xutils.getInstance().post("https://www.edu-portal.example/netTeacherApp.do?action=ntPersonalCenApp", jmaps,new Xutils.XCallBack() {
			@Override
			public void onResponse(String result) {
				JSONArray array = JSonObjectUtils.getArray(result, "list2");
				if (array.length() > 0) {
					list = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < array.length(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						String cgfx_id = JSonObjectUtils.getJSONObj(array, i, "id"),
								dateRange = JSonObjectUtils.getJSONObj(array, i, "dateRange"),
								title = JSonObjectUtils.getJSONObj(array, i, "title"),
								addDate = JSonObjectUtils.getJSONObj(array, i, "addDate"),
								description = JSonObjectUtils.getJSONObj(array, i, "description");
                           // The id is stored under jxjl_id here too, because MyListsAdapter reads
                           // only that key for delete and edit.
                           map.put("jxjl_id",cgfx_id );
                           map.put("dateRange", dateRange);
                           map.put("title",title);
                           map.put("addDate", addDate);
                           map.put("description", description);
						list.add(map);
					}
					showLists(lv_chengguo) ;
				} else {
					// An empty array leaves list as it was (null on a freshly started screen) and
					// shows a toast instead of the list.
					ToastUtils.show(getApplicationContext(), "暂无成果分享，请添加");
				}
			}
		});
		// 添加

		ll_jiaoxuejingli = (LinearLayout) findViewById(R.id.ll_jiaoxuejingli);
		addtv = (TextView) findViewById(R.id.titel_right);
		addtv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (addbeckecked) {
					ll_jiaoxuejingli.setVisibility(View.VISIBLE);
					addtv.setText("取 消");
				} else {
					ll_jiaoxuejingli.setVisibility(View.GONE);
					addtv.setText("添 加");
					infoID = "";
				}
				addbeckecked = !addbeckecked;
			}
		});
		tv_endtime = (TextView) findViewById(R.id.tv_endtime);
		tv_endtime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only year and month are kept; DatePicker months are zero-based, so month index 2
				// is shown as month 3.
				datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int month, int dayOfMonth) {
								tv_endtime.setText(new StringBuilder()
										.append(year).append("年")
										.append(month + 1).append("月"));
							}
						}, mYear, mMonth, mDay);
				datePickerDialog.show();
			}
		});
		et_jinglixiangqing = (EditText) findViewById(R.id.et_jinglixiangqing);

		findViewById(R.id.bt_clear).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				et_jinglixiangqing.setText("");
			}
		});
		et_cgname = (EditText) findViewById(R.id.et_cgname);
		findViewById(R.id.bt_oupdata).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String title = et_cgname.getText().toString().trim(),
						  	  endtimestr = tv_endtime.getText().toString()	.trim(),
								describestr = et_jinglixiangqing.getText().toString();
				 // The title must be 1 to 12 characters after trimming, so 12 passes and 13 fails;
				 // the end label must no longer hold its prompt text; the description must be 20
				 // to 300 characters, so 19 or 301 is rejected. infoID carries the entry being
				 // edited, if any.
				 if (title.length() > 0 && title.length() < 13) {
			    	 if (TextUtils.equals(endtimestr, "点击选择时间")) {
			    		 ToastUtils.show(mContext, "选择时间");	
			    	 }else {
			    		 if (describestr.length() < 20 | describestr.length() >300) {
							 ToastUtils.show(mContext, "描述内容在20到300字之间");
						 }else {
							 Map<String, String> jmaps = new HashMap<String, String>();
			    			 jmaps.put("userId", mUserId);
			    			    jmaps.put("title", title);
			    			    jmaps.put("dataRange", endtimestr);
			    			    jmaps.put("descri", describestr);
			    			    jmaps.put("flag", "2");
			    			    jmaps.put("infoID", infoID);
			    		saveInfo(jmaps,2);
						 }
					 }
				 }else {
					 ToastUtils.show(mContext, "标题在1到12个字符之间");
				 }

			}
		});
	}

	/**
	 * List screen keyed 1: reads "list1" from the shared fetch, entries with a start-end range and
	 * a type, and saves through saveInfo with flag 1 and an empty title.
	 */
	private void jiaoxuejingli() {
		lv_jiaoxue = (ListView) findViewById(R.id.lv_jiaoxue);
		// 请求教学经历列表
		Map<String, String> jmaps = new HashMap<String, String>();
		jmaps.put("userId", mUserId);
		Xutils.getInstance().post("https://www.edu-portal.example/netTeacherApp.do?action=ntPersonalCenApp", jmaps,new Xutils.XCallBack() {
			@Override
			public void onResponse(String result) {
				JSONArray array = JSonObjectUtils.getArray(result, "list1");
				if (array.length() > 0) {
					list = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < array.length(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						String jxjl_id = JSonObjectUtils.getJSONObj(array, i, "id"),
								dateRange = JSonObjectUtils.getJSONObj(array, i, "dateRange"),
								addDate = JSonObjectUtils.getJSONObj(array, i, "addDate"),
								type = JSonObjectUtils.getJSONObj(array, i, "type"),
								description = JSonObjectUtils.getJSONObj(array, i, "description");
                           map.put("jxjl_id",jxjl_id );
                           map.put("dateRange", dateRange);
                           map.put("addDate", addDate);
                           map.put("type", type);
                           map.put("description", description);
						list.add(map);
					}
					showLists(lv_jiaoxue) ;
				} else {
					ToastUtils.show(getApplicationContext(), "暂无教学经历，请添加");
				}
			}
		});
		// 添加

		ll_jiaoxuejingli = (LinearLayout) findViewById(R.id.ll_jiaoxuejingli);
		addtv = (TextView) findViewById(R.id.titel_right);
		addtv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (addbeckecked) {
					ll_jiaoxuejingli.setVisibility(View.VISIBLE);
					addtv.setText("取 消");
				} else {
					ll_jiaoxuejingli.setVisibility(View.GONE);
					addtv.setText("添 加");
					infoID = "";
				}
				addbeckecked = !addbeckecked;
			}
		});
		tv_starttime = (TextView) findViewById(R.id.tv_starttime);
		tv_endtime = (TextView) findViewById(R.id.tv_endtime);
		tv_starttime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int month, int dayOfMonth) {
								tv_starttime.setText(new StringBuilder()
										.append(year).append("年")
										.append(month + 1).append("月"));
							}
						}, mYear, mMonth, mDay);
				datePickerDialog.show();
			}
		});
		tv_endtime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int month, int dayOfMonth) {
								tv_endtime.setText(new StringBuilder()
										.append(year).append("年")
										.append(month + 1).append("月"));
							}
						}, mYear, mMonth, mDay);
				datePickerDialog.show();
			}
		});
		et_jinglixiangqing = (EditText) findViewById(R.id.et_jinglixiangqing);

		findViewById(R.id.bt_clear).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				et_jinglixiangqing.setText("");
			}
		});
		findViewById(R.id.bt_oupdata).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String statrtimestr = tv_starttime.getText().toString()	.trim(),
								endtimestr = tv_endtime.getText().toString()	.trim(),
								describestr = et_jinglixiangqing.getText().toString();
						 // Each label is compared with its own prompt text, so an untouched label
						 // counts as no date picked.
						 if (TextUtils.equals(statrtimestr, "点击选择开始时间")) {
				    		 ToastUtils.show(mContext, "选择开始时间");	
				    	 }else if (TextUtils.equals(endtimestr, "点击选择结束时间")) {
				    		 ToastUtils.show(mContext, "选择结束时间");
				    	 }else {
				    		 if (describestr.length() < 20 | describestr.length() >300) {
								 ToastUtils.show(mContext, "描述内容在20到300字之间");
							 }else {
								 Map<String, String> jmaps = new HashMap<String, String>();
				    			 jmaps.put("userId", mUserId);
				    			    jmaps.put("title", "");
				    			    // The range is stored as start, two dashes, end; the row edit
				    			    // button splits on the same separator to refill both labels.
				    			    jmaps.put("dataRange", new StringBuilder().append(statrtimestr).append("--").append(endtimestr).toString());
				    			    jmaps.put("descri", describestr);
				    			    jmaps.put("flag", "1");
				    			    jmaps.put("infoID", infoID);
				    		saveInfo(jmaps,1);
							 }
						 }

					}
				});
	}
	/**
	 * Builds a fresh adapter over the current list every time, so a reload shows exactly the last
	 * fetched rows.
	 */
	protected void showLists(ListView lv) {
		lv.setVisibility(View.VISIBLE);
		mMyAnimListAdapter = new MyListsAdapter(this,list);
		lv.setAdapter(mMyAnimListAdapter);
		
	}
	protected void showListChengguofenxiang(){
		lv_jiaoxue.setVisibility(View.VISIBLE);
		CgfxAdapter cgfxAdapter = new CgfxAdapter(mContext,list);
		lv_jiaoxue.setAdapter(cgfxAdapter);
	}

	/**
	 * Posts an add or an update; on a true flags value restarts on screen i (1 or 2) so the list
	 * is refetched, including any edited row.
	 */
	protected void saveInfo(Map<String, String> jmaps, final int i) {
		Xutils.getInstance().post("https://www.edu-portal.example/netTeacherApp.do?action=saveInfo", jmaps, new Xutils.XCallBack() {
			
			@Override
			public void onResponse(String result) {
				if (JSonObjectUtils.getBoolean(result, "flags")) {
					refresh(i);
				}else {
					ToastUtils.show(getApplicationContext(), "保存失败，稍后重试");
				}
			}
		});
	}

	/**
	 * Finishing first and then starting a new instance with key i reruns onCreate and the matching
	 * setup, which refetches everything from the server. For example refresh(5) after an upload
	 * lands back on the certificate screen with its updated status.
	 */
	protected void refresh(int i) {
		finish();
		Intent intent = new Intent(this,TeacherSettingActivity.class);
		intent.putExtra("intentsetkey", i);
		startActivity(intent);
	}
	protected void showListJiaoxuejingli(){
		lv_jiaoxue.setVisibility(View.VISIBLE);
		JxjlAdapter jxjlAadapter = new JxjlAdapter(mContext,list);
		lv_jiaoxue.setAdapter(jxjlAadapter);
	}
	/**
	 * Profile screen keyed 0: binds the form, fills it from the first "uList" element and its
	 * nested user object, and validates and posts the edited fields through updateNtBaseinfo.
	 */
	private void jibenjingli() {

		// 基本经历

		tv_zhanghao = (TextView) findViewById(R.id.tv_zhanghao);
		et_xingming = (EditText) findViewById(R.id.et_xingming);
		et_nicheng = (EditText) findViewById(R.id.et_nicheng);
		tv_xueke = (TextView) findViewById(R.id.tv_xueke);
		rg_sexs = (RadioGroup) findViewById(R.id.rg_sexs);
		tv_shengri = (TextView) findViewById(R.id.tv_shengri);
		et_biyeyuanxiao = (EditText) findViewById(R.id.et_biyeyuanxiao);
		tv_xueli = (TextView) findViewById(R.id.tv_xueli);
		et_zhuanye = (EditText) findViewById(R.id.et_zhuanye);
		et_jiaoling = (EditText) findViewById(R.id.et_jiaoling);
		et_qianming = (EditText) findViewById(R.id.et_qianming);
		bt_updata = (Button) findViewById(R.id.bt_updata);
		rb_man = (RadioButton)  findViewById(R.id.rb_man);
		rb_women = (RadioButton) findViewById(R.id.rb_women);
		Map<String, String> jmaps = new HashMap<String, String>();
		jmaps.put("userId", mUserId);
		Xutils.getInstance().post("https://www.edu-portal.example/netTeacherApp.do?action=ntPersonalCenApp", jmaps,new Xutils.XCallBack() {
			@Override
			public void onResponse(String result) {
					// Only the first uList element is read.
					JSONArray array = JSonObjectUtils.getArray(result, "uList");
					String 	graduateSchool =JSonObjectUtils.getJSONObj(array, 0, "graduateSchool");
					String eduction =JSonObjectUtils.getJSONObj(array, 0, "eduction");
					String major =JSonObjectUtils.getJSONObj(array, 0, "major");
					String schoolAge =JSonObjectUtils.getJSONObj(array, 0, "schoolAge");
					String subject =JSonObjectUtils.getJSONObj(array, 0, "subject");
					String	shortInfo =JSonObjectUtils.getJSONObj(array, 0, "shortInfo");
				 // user and subject come back as JSON strings and are read again with getString,
				 // so subName is taken from the nested subject object.
				 String jsonObj =JSonObjectUtils.getJSONObj(array, 0, "user");
				 String email = JSonObjectUtils.getString(jsonObj, "email");
				 String portrait = JSonObjectUtils.getString(jsonObj, "portrait");
					 sex = JSonObjectUtils.getString(jsonObj, "sex");
					 tv_zhanghao.setText(JSonObjectUtils.getString(jsonObj, "username"));
					 et_xingming.setText(JSonObjectUtils.getString(jsonObj, "realname"));
					 et_nicheng.setText(JSonObjectUtils.getString(jsonObj, "nickname"));
					 tv_xueke.setText(JSonObjectUtils.getString(subject, "subName"));
					 et_biyeyuanxiao.setText(graduateSchool);
					 tv_xueli.setText(eduction);
					 et_zhuanye.setText(major);
					 et_jiaoling.setText(schoolAge);
					 et_qianming.setText(shortInfo);
					tv_shengri.setText(JSonObjectUtils.getString(jsonObj, "birthday"));
					// A sex of 男 or an empty value checks the first button, anything else the
					// second. The listener is attached afterwards, so these calls leave sex at the
					// fetched value until the user picks.
					if(TextUtils.equals(JSonObjectUtils.getString(jsonObj, "sex"), "男")|TextUtils.equals(JSonObjectUtils.getString(jsonObj, "sex"), "")){
						rb_man.setChecked(true);
						rb_women.setChecked(false);
					}else {
						rb_man.setChecked(false);
						rb_women.setChecked(true);
					}
					rg_sexs.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							if (checkedId==rb_man.getId()) {
								sex = "男";
							}else if (checkedId==rb_women.getId()) {
								sex = "女";
							}
							
						}
					});
					 // The birthday label is only wired once the fetch has replied. Today's date
					 // is reloaded into the shared fields before showDialog, and the pick is
					 // written back by mdateListener and display.
					 tv_shengri.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Calendar ca = Calendar.getInstance();
								mYear = ca.get(Calendar.YEAR);
								mMonth = ca.get(Calendar.MONTH);
								mDay = ca.get(Calendar.DAY_OF_MONTH);
								showDialog(DATE_DIALOG);
							}
						});
			}
			
		});
		tv_xueli.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Fixed education list; OK copies the chosen item's text into the label, and that
				// text is what gets submitted.
				final String[] items = { "初中", "高中", "大专", "本科", "硕士", "博士" };
				yourChoice = 0;// 与默认选中的第一项一致
				AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(
						TeacherSettingActivity.this);
				singleChoiceDialog.setTitle("请选择您的学历");
				// 第二个参数是默认选项，此处设置为0
				singleChoiceDialog.setSingleChoiceItems(items, 0,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								yourChoice = which;
							}
						});
				singleChoiceDialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (yourChoice != -1) {
									tv_xueli.setText(items[yourChoice]);
								}
							}
						});
				singleChoiceDialog.show();
			}
		});
			bt_updata.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					       // All spaces are removed from the signature before both the empty check
					       // and submission, so a signature of only spaces counts as empty.
					       String realName = et_xingming.getText().toString() ,	 
					       graduateSchool =et_biyeyuanxiao.getText().toString(),
					       education =tv_xueli.getText().toString(),
					       nickname =et_nicheng.getText().toString(),
					       major =et_zhuanye.getText().toString(),
					       shoolAgen =et_jiaoling.getText().toString(),
					       birthday =tv_shengri.getText().toString() ,	      
					       shortInfo =et_qianming.getText().toString().replaceAll(" ", "");

					// Checks stop at the first failure; teaching years must be non-empty and pass
					// checkInt. sex is sent from the field, holding the fetched value or the last
					// radio choice.
					if (TextUtils.isEmpty(realName)) {
						ToastUtils.show(getApplicationContext(), "姓名不能为空");	
					}else if(!RegularUtils.checkNickName(nickname)){
						ToastUtils.show(getApplicationContext(), "昵称长度为4到16个字符");	
					}else if(TextUtils.isEmpty(birthday)){
						ToastUtils.show(getApplicationContext(), "生日不能为空");
					}else if (TextUtils.isEmpty(graduateSchool)) {
						ToastUtils.show(getApplicationContext(), "毕业院校不能为空");
					}else if (TextUtils.isEmpty(education)) {
						ToastUtils.show(getApplicationContext(), "学历不能为空");
					}else if (TextUtils.isEmpty(major)) {
						ToastUtils.show(getApplicationContext(), "所学专业不能为空");
					}else if (TextUtils.isEmpty(shoolAgen)) {
						ToastUtils.show(getApplicationContext(), "教龄不能为空");
					}else if (!RegularUtils.checkInt(shoolAgen)) {
						ToastUtils.show(getApplicationContext(), "教龄填写不符合规则");
					}else if(TextUtils.isEmpty(shortInfo)){
						ToastUtils.show(getApplicationContext(), "个人签名不能为空");
					    }else {
					    	Map<String, String> dmaps = new HashMap<String, String>();
                               dmaps.put("userId", mUserId);
                               dmaps.put("realName", realName);
                               dmaps.put("graduateSchool", graduateSchool);
                               dmaps.put("education", education);
                               dmaps.put("nickname", nickname);
                               dmaps.put("major",major );
                               dmaps.put("schoolAge", shoolAgen);
                               dmaps.put("birthday", birthday);
                               dmaps.put("shortInfo", shortInfo);
                               dmaps.put("sex", sex);
                             updateNtBaseinfo(dmaps);
					}
				}
			});
		
	}
	/**
	 * On a true status shows a toast through ToastShowHander and closes the screen without
	 * reloading; otherwise it stays open with a failure toast.
	 */
	protected void updateNtBaseinfo(Map<String, String> dmaps) {
		Xutils.getInstance().post("https://www.edu-portal.example/netTeacherApp.do?action=updateNtBaseinfo", dmaps, new Xutils.XCallBack() {
			
			@Override
			public void onResponse(String result) {
				if (JSonObjectUtils.getBoolean(result, "status")) {
					new ToastShowHander(getApplicationContext()).sendEmptyMessage(21);
					finish();
				}else {
					new ToastShowHander(getApplicationContext()).sendEmptyMessage(22); 
				}
			}
		});
	}

	/**
	 * Builds the birthday picker for DATE_DIALOG from the current mYear, mMonth and mDay; any
	 * other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG:
			dialog = new DatePickerDialog(this, mdateListener, mYear, mMonth,
					mDay);
			break;
		}
		return dialog;
	}

	/**
	 * Stores the picked birthday into the shared date fields, then display writes it to the label.
	 */
	private DatePickerDialog.OnDateSetListener mdateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			display();
		}
	};

	/**
	 * Formats year-month-day without zero padding, shifting the zero-based month; mMonth 0 and
	 * mDay 5 show as month 1, day 5.
	 */
	public void display() {
		tv_shengri.setText(new StringBuffer().append(mYear).append("-")
				.append(mMonth + 1).append("-").append(mDay));
	}
	/**
	 * Adapter for both list screens, inflating item_list_cgfx per row. It keeps the list reference
	 * it was given, and as an inner class its edit button writes the activity's form fields and
	 * infoID directly.
	 */
	class MyListsAdapter extends BaseAdapter {
		List<Map<String, Object>> ItemInfoList;

		private LayoutInflater mInflater;
		public MyListsAdapter(TeacherSettingActivity ta, List<Map<String, Object>> lists) {

			ItemInfoList = lists;
			mInflater = LayoutInflater.from(ta);
		}

		@Override
		public int getCount() {
			return ItemInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return ItemInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Rows are recycled through the ViewHolder tag; listeners are reattached on every bind
			// with this position's id captured, so a recycled row acts on its current entry.
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView =mInflater
							.inflate(
									R.layout.item_list_cgfx,
									null);
				holder.jiaoxuejingli_title = (TextView)convertView.findViewById(R.id.jiaoxuejingli_title);
				holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.cancle = (Button) convertView.findViewById(R.id.cancle);
				holder.resettext = (Button)convertView.findViewById(R.id.resettext);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String titlestr = (String) ItemInfoList.get(position).get(
					"title");
			// Entries without a title (the dated list has no title key, and it saves an empty
			// title) fall back to a fixed label.
			if (TextUtils.isEmpty(titlestr)) {
				titlestr = "教学经历";
			}
			holder.jiaoxuejingli_title
					.setText(titlestr);
			holder.tv_time.setText((String) ItemInfoList.get(
					position).get("dateRange"));
			holder.tv_info.setText((String) ItemInfoList.get(
					position).get("description"));
			holder.jxjl_item_id = (String) ItemInfoList.get(position).get("jxjl_id");
			final String infoId = holder.jxjl_item_id;
			holder.cancle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
			         deleteInfo(infoId);		

				}
			});
			final Map<String, Object> item = ItemInfoList.get(position);
			holder.resettext.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 修改：填回表单，保存时带上这一条的id
					infoID = infoId;
					// Setting the flag false makes the next title-bar tap act as cancel, which
					// clears infoID again.
					addbeckecked = false;
					addtv.setText("取 消");
					ll_jiaoxuejingli.setVisibility(View.VISIBLE);
					// Refills the form from the row. "A--B" splits into two parts, so the start
					// label gets A and the end label B; a titled entry has one part, so only the
					// end label is set. tv_starttime is only bound on screen 1 and et_cgname only
					// on screen 2, hence the null checks.
					String[] range = ((String) item.get("dateRange")).split("--");
					if (tv_starttime != null && range.length == 2) {
						tv_starttime.setText(range[0]);
					}
					tv_endtime.setText(range[range.length - 1]);
					if (et_cgname != null) {
						et_cgname.setText((String) item.get("title"));
					}
					et_jinglixiangqing.setText((String) item.get("description"));
				}
			});
			return convertView;
		}
		/**
		 * Deletes by entry id and on succ reloads the screen recorded in COJ; any other reply
		 * keeps the row and shows a toast.
		 */
		protected void deleteInfo(String infoId) {
			Map<String,String> jmaps = new HashMap<>();
			jmaps.put("infoID", infoId);
			Xutils.getInstance().post("https://www.edu-portal.example/netTeacherApp.do?action=deleteInfo", jmaps, new Xutils.XCallBack() {
				
				@Override
				public void onResponse(String result) {
					if (TextUtils.equals("succ", JSonObjectUtils.getString(result, "success"))) {
						refresh(COJ);
					}else {
						ToastUtils.show(mContext, "删除失败，稍后重试");
					}
				}
			});
		}
	}
	/**
	 * Row view cache stored in each row's tag; getView fills only the title, info and time labels,
	 * the two buttons and the entry id.
	 */
	static class ViewHolder
    {
    	public ImageView img;
    	public TextView jiaoxuejingli_title,info,chengguofenxiang_mingcheng,tv_info,tv_time,tv_info_cg;
    	public Button cancle,cancle_cg,resettext;
    	public String jxjl_item_id,cgfx_item_id;
    }
}
