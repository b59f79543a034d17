/*
 * Lets a user submit a real name, an ID card number and two card photos for review, or shows the
 * state of a submission already on the server. On creation it restores draft text from
 * preferences, wires the click handlers and asks the server for an existing record; if one exists,
 * changeUI fills and locks the fields and sets what stays clickable from its check status. Tapping
 * a photo saves the draft text, records photoSide and opens a camera-or-gallery dialog, whose
 * result onActivityResult stores as a file path in mymaps1 or mymaps2. Submitting validates,
 * uploads both images, then posts the returned image reference with the text to the save endpoint.
 */
package com.melreto.stipend.teachers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melreto.stipend.R;
import com.melreto.stipend.bases.BaseHttpActivity;
import com.melreto.stipend.codes.ImageBox;
import com.melreto.stipend.utlis.JSonObjectUtils;
import com.melreto.stipend.utlis.LoadingDialog;
import com.melreto.stipend.utlis.RegularUtils;
import com.melreto.stipend.utlis.SharePreferenceUtils;
import com.melreto.stipend.utlis.ToastUtils;
import com.melreto.stipend.utlis.Xutils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class TchIcdActivity extends BaseHttpActivity {
	private Context mContext;
	private EditText et_idname,et_idmunber;
	private String mUserId;
	/**
	 * Root of external storage; the camera writes its output file here and onActivityResult
	 * rebuilds the same path from this and cammarName.
	 */
	private String path = Environment.getExternalStorageDirectory().getAbsolutePath();
	private ImageView iv_icard_paic,iv_icard_back;
	private Button  bt_upicardpic;
	/**
	 * mymaps1 holds at most one entry, key "left", the handheld photo path; mymaps2 holds key
	 * "right", the front photo path. Each is cleared before its put, so a new pick replaces the
	 * old one, and submit checks their sizes.
	 */
	private Map<String, String> mymaps1 = new HashMap<String, String>();
	private Map<String, String> mymaps2 = new HashMap<String, String>();
	/**
	 * Created on each submit; dismissed when the upload returns no result or when the save request
	 * answers.
	 */
	LoadingDialog loadingDialog;
	private String cammarName;  //相机时用
	private String fileName;
	/**
	 * 1 means the handheld image view; any other value is treated as the front view in
	 * onActivityResult.
	 */
	private int photoSide;

	/**
	 * 申请或绑定身份证
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.item_tecset_shenfenrenzheng);
		// 相机打开时界面可能被重建，恢复照片名和照片位置
		if (savedInstanceState != null) {
			cammarName = savedInstanceState.getString("cammarName");
			photoSide = savedInstanceState.getInt("photoSide");
		}
		// Empty defaults mean a first visit shows blank fields; keepinput fills these keys.
		mUserId = SharePreferenceUtils.getString(this, "userid", "");
		String spidname = SharePreferenceUtils.getString(this, "idname", "");
		String spidnumber = SharePreferenceUtils.getString(this, "idnumber", "");
		 et_idname= (EditText) findViewById(R.id.et_idname); 
		et_idmunber = (EditText) findViewById(R.id.et_idmunber);
		//之前保存的输入
		et_idname.setText(spidname);
		et_idmunber.setText(spidnumber);
		iv_icard_paic = (ImageView) findViewById(R.id.iv_icard_paic);
		iv_icard_back = (ImageView) findViewById(R.id.iv_icard_back);
		bt_upicardpic = (Button) findViewById(R.id.bt_upicardpic);
		/*
		 * 向服务器发送一个请求，查看是否已经申请
		 * 已申请的话显示返回的身份证信息，否则就添加申请信息
		 */
		shenfenrenzheng();
		addInfofor();
	}
	private void shenfenrenzheng() {
		Map<String,String> jmaps = new HashMap<>();
		jmaps.put("userId", mUserId);
		Xutils.getInstance().post("https://www.teacherapp.example/netTeacherApp.do?action=ntAuthApp", jmaps, new Xutils.XCallBack() {
			@Override
			public void onResponse(String result) {
				// An empty array means the user has no record yet; otherwise only the element at
				// index 0 is read.
				JSONArray outJson = JSonObjectUtils.getArray(result, "iCard");
				if (outJson.length()==0) {
					//没有注册过身份证
					addInfofor();
				}else {
					//已经注册过了，已经有身份证了，返回数据
					String icarduserName = JSonObjectUtils.getJSONObj(outJson, 0, "userName");
					int icardcheckStatus = JSonObjectUtils.getJSONint(outJson, 0, "checkStatus");
					String icardImgUser = JSonObjectUtils.getJSONObj(outJson, 0, "icardImgUser");
					String icardid = JSonObjectUtils.getJSONObj(outJson, 0, "id");
					String icardImgFront = JSonObjectUtils.getJSONObj(outJson, 0, "icardImgFront");
					String icardNumber = JSonObjectUtils.getJSONObj(outJson, 0, "icardNumber");
					//查看审核状态，显示不同的图片
					changeUI(icarduserName,icardNumber,icardImgUser,icardImgFront,icardcheckStatus);
				}
				
			}
		});
	};
	protected void changeUI(String icarduserName,String icardNumber,String icardImgUser, String icardImgFront, int icardcheckStatus) {
		//真实姓名
		et_idname.setText(icarduserName);
		// TYPE_NULL keeps the keyboard from opening, so the shown record's name and number are not
		// typed over.
		et_idname.setInputType(InputType.TYPE_NULL); 
		//身份证号
		et_idmunber.setText(icardNumber);
		et_idmunber.setInputType(InputType.TYPE_NULL); 
		
		//手持身份证
		Xutils.getInstance().bindCommonImage(iv_icard_paic, "https://www.teacherapp.example/"+icardImgUser, true);
		//身份证正面
		Xutils.getInstance().bindCommonImage(iv_icard_back, "https://www.teacherapp.example/"+icardImgFront, true);
		//审核状态 0表示等待审核，1表示未通过，其他表示已通过
		if (icardcheckStatus==0) {
			iv_icard_paic.setClickable(false);
			iv_icard_back.setClickable(false);
			bt_upicardpic.setText("审核中……");
			bt_upicardpic.setClickable(false);
		}else if (icardcheckStatus==1) {
			iv_icard_paic.setClickable(true);
			iv_icard_back.setClickable(true);
			bt_upicardpic.setText("审核未通过");
			bt_upicardpic.setClickable(true);
		}else {
			iv_icard_paic.setClickable(false);
			iv_icard_back.setClickable(false);
			bt_upicardpic.setText("审核已通过");
			bt_upicardpic.setClickable(false);
		}
		
	}
	protected void addInfofor() {
		
		//手持身份证
		iv_icard_paic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before the dialog so the later result lands in the handheld map and view.
				photoSide = 1;
				addPicDialog();
				keepinput();
			}
		});
		//身份证正面
		iv_icard_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				keepinput();
				photoSide =2;
				addPicDialog();
			}
		});
		
		bt_upicardpic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//得到要上传的文字
				final String idname = et_idname.getText().toString().trim();
				final String idnumber = et_idmunber.getText().toString().trim();
				//首先判断真实姓名是不是中文
				if (!RegularUtils.checkChinesename(idname)) {
					ToastUtils.show(mContext, "真实姓名不符合规则");
				}else if (!RegularUtils.checkIdCard(idnumber)) {
					ToastUtils.show(mContext, "身份证号码格式错误");
				}else if (mymaps1.size() == 0) {
					ToastUtils.show(mContext, "手持身份证照片不能为空");
				}else if (mymaps2.size() != 0){
					// Keys "left" and "right" never collide, so the merged map carries both photo
					// paths.
					Map<String, String> totalmap = new HashMap<>();
					for (Map.Entry<String, String> entry : mymaps1.entrySet()) {
						totalmap.put(entry.getKey(), entry.getValue());
					}	
					for (Map.Entry<String, String> entry : mymaps2.entrySet()) {
						totalmap.put(entry.getKey(), entry.getValue());
					}
					loadingDialog = new LoadingDialog(mContext);
					loadingDialog.setMessage("正在上传资料...").show();
					Map<String,String> idmaps = new HashMap<>();
					idmaps.put("userId",mUserId);
					Xutils.getInstance().upLoadAlumPic("https://www.teacherapp.example/netTeacherApp.do?action=iCardUpload", idmaps, totalmap,
							new Xutils.XCallBack() {
						
						@Override
						public void onResponse(String result) {
							// The upload answers with an image reference under "result"; if it is
							// empty the save step never runs, so the dialog must be dismissed
							// here.
							String resultmath = JSonObjectUtils.getString(result, "result");
							if (!TextUtils.isEmpty(resultmath)) {
								Map<String, String> idssmaps = new HashMap<>();
								idssmaps.put("icardImg", resultmath);
								idssmaps.put("userId", mUserId);
								idssmaps.put("indenName", idname);
								idssmaps.put("indenCard", idnumber);
								//向服务器申请
								updataidcard(idssmaps);
							}else {
								loadingDialog.dismiss();
								ToastUtils.show(mContext, "上传失败……，请稍后重试");
							}
							
							
						}
					});
				}else {
					ToastUtils.show(mContext, "身份证正面照片不能为空");
				}			
			}		
		});
		
	}
	/**
	 * 向服务器保存身份证信息
	 * @param idmapsstr 请求参数
	 */
	protected void updataidcard(Map<String, String> idmapsstr) {
		Xutils.getInstance().post("https://www.teacherapp.example/netTeacherApp.do?action=saveICard", idmapsstr, new Xutils.XCallBack() {
			
			@Override
			public void onResponse(String result) {
				String status = JSonObjectUtils.getString(result, "status");
				// Dismissed before the branch so success and failure both hide it.
				loadingDialog.dismiss();
				//返回状态 add or update
				if (TextUtils.equals(status,"add")|| TextUtils.equals(status,"update") ) {
					//已经上传
					refresh();
					// Drafts are cleared only on success, so a failed attempt keeps what the user
					// typed.
					SharePreferenceUtils.removeNode(mContext,"idname");
					SharePreferenceUtils.removeNode(mContext,"idnumber");
				}else {
					ToastUtils.show(mContext, "上传失败……，请稍后重试");
				}	
			}
		});
	}
	/**
	 * 刷新界面
	 */
	protected void refresh() {
		// Finishing and starting a new instance reruns onCreate, whose status query then shows the
		// record just saved.
		finish();
		Intent intent = new Intent(mContext, TchIcdActivity.class);
		startActivity(intent);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera can cause the activity to be recreated; these two values let onActivityResult
		// find the file and the target view afterwards.
		outState.putString("cammarName", cammarName);
		outState.putInt("photoSide", photoSide);
	}
	/**
	 * 添加照片 手机或者相机
	 */
	protected void addPicDialog() {
		final Dialog mDialog = new Dialog(mContext, R.style.MyDialog);
		mDialog.setContentView(R.layout.dialog_headchange);
		// Touches outside do not close it; the three options each dismiss it first.
		mDialog.setCanceledOnTouchOutside(false);
		TextView selectAlbum = (TextView) mDialog.findViewById(R.id.tv_localphoto);
		TextView cancelTxt = (TextView) mDialog.findViewById(R.id.select_cancel);
		TextView takePic = (TextView) mDialog.findViewById(R.id.tv_camera);

		takePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// 拍照获取图片
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The name is kept in a field (and in the saved state) because the camera result
				// carries no path. onActivityResult rebuilds the path from path and cammarName.
				cammarName = getPhotoFileName();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path, cammarName)));
				// Request code 1 matches the camera case in onActivityResult.
				startActivityForResult(intent, 1);

			}
		});
		selectAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// 这个是调用本地相册来选择图片的代码
				Intent intent = new Intent();
				intent.setType("image/*");// 这个表示，这里选择的是图片。
				intent.setAction(Intent.ACTION_PICK);
				intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Request code 3 matches the gallery case in onActivityResult.
				startActivityForResult(intent, 3);

			}
		});
		cancelTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		mDialog.show();
	}
	// 时间+png 作为拍照文件名
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		// The name changes only once per second, so two shots in the same second write the same
		// file.
		return sdf.format(date)+"ic.png";
	}

	//照片回来之后
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture or pick leaves both maps and previews as they were.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "SD卡不可用", 1000).show();
			return;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		// 内存不足时下列设置有用
		options.inJustDecodeBounds = false;
		// Decodes one pixel in four along each side, e.g. 4000x3000 becomes 1000x750, a sixteenth
		// of the memory; only the preview is reduced, since the map keeps the file path.
		options.inSampleSize = 4;

		switch (requestCode) {
		case 1:
			String caPath = new File(path,cammarName).getAbsolutePath();
			// The path is also added to the shared list in ImageBox.
			ImageBox.imagePaths.add(caPath);
			//照相时调用
			Bitmap bm = BitmapFactory.decodeFile(caPath,options);
			if (photoSide == 1) {
				mymaps1.clear();
				mymaps1.put("left", caPath);
				iv_icard_paic.setImageBitmap(bm);
			}else {
				mymaps2.clear();
				mymaps2.put("right", caPath);
				iv_icard_back.setImageBitmap(bm);
			}
			break;
		// 在相册里面选择照片时调用此方法
		case 3:
			// The picked item comes back as a content URI; the DATA column turns it into a file
			// path, which is what the maps and upload use.
			Uri uri = data.getData();
			try {
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				if (cursor != null) {
					getContentResolver();
					int colunm_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String filepath = cursor.getString(colunm_index);
					Bitmap bm1 = BitmapFactory.decodeFile(filepath, options);
					if (photoSide == 1) {
						mymaps1.clear();
						mymaps1.put("left", filepath);
						iv_icard_paic.setImageBitmap(bm1);
					}else {
						mymaps2.clear();
						mymaps2.put("right", filepath);
						iv_icard_back.setImageBitmap(bm1);
					}

				}
			} catch (Exception e) {
				// Any exception in the query or decode ends here; if it happens before the put,
				// the map keeps its previous photo.
				ToastUtils.show(mContext, "图片获取失败");
			}
			break;
		}
	}
	/*
	 * uri转path
	 */
	private String changeUriToPath(Uri uri) {
		// 结果值
		String[] proj = { MediaStore.Images.Media.DATA };

		Cursor cursor = managedQuery(uri, proj, null, null, null);
		// 获得用户选择的图片的索引值
		int img_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// 将光标移至开头 ，这个很重要，不小心很容易引起越界，
		cursor.moveToFirst();
		// 最后根据索引值获取图片地址
		return cursor.getString(img_index);
	}
	/*
	 * 从路径获得文件名
	 */
	public String getFileName(String pathandname) {
		// Takes the text between the last slash and the last dot, e.g. "/a/b/photo.png" gives
		// "photo"; returns null when either character is absent.
		int start = pathandname.lastIndexOf("/");
		int end = pathandname.lastIndexOf(".");
		if (start != -1 && end != -1) {
			return pathandname.substring(start + 1, end);
		} else {
			return null;
		}

	}
	/**
	 * Stored trimmed so onCreate can restore the fields if the activity is recreated while a photo
	 * is being taken or picked.
	 */
	private void keepinput() {
		final String idname = et_idname.getText().toString().trim();
		final String idnumber = et_idmunber.getText().toString().trim();
		SharePreferenceUtils.putString(mContext,"idname",idname);
		SharePreferenceUtils.putString(mContext,"idnumber",idnumber);
	}
}
