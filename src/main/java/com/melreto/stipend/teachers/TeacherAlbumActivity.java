/*
 * Shows a teacher's picture album in a grid, lets the user add pictures from the camera or the
 * gallery, and uploads only the added ones. The server's list arrives asynchronously and is put in
 * front of the shared static ImageBox.imagePaths, which runs parallel to listboolean (true for
 * server pictures, false for local ones). Each local addition also goes into mymaps, keyed by a
 * file name, which is what the upload sends and what a successful upload empties. The camera file
 * name is kept in the saved state so that a camera result still finds its file after the screen is
 * rebuilt.
 */
package com.melreto.stipend.teachers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.melreto.stipend.R;
import com.melreto.stipend.adapters.PicGridViewAdapter;
import com.melreto.stipend.bases.BaseNetActivity;
import com.melreto.stipend.codes.ImageBox;
import com.melreto.stipend.communals.PicturePlusActivity;
import com.melreto.stipend.utlis.JSonObjectUtils;
import com.melreto.stipend.utlis.LoadingDialog;
import com.melreto.stipend.utlis.SharePreferenceUtils;
import com.melreto.stipend.utlis.ToastUtils;
import com.melreto.stipend.utlis.Xutils;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeacherAlbumActivity extends BaseNetActivity{

	private GridView gv_addpic;
	private PicGridViewAdapter mPicGridViewAdapter;
	/**
	 * One flag per entry of ImageBox.imagePaths, at the same index; the flag is passed to
	 * PicturePlusActivity as "loorweb".
	 */
	private List<Boolean> listboolean = new ArrayList<Boolean>();
	private String mUserId;
	private Context mContext;
	private LoadingDialog loadingDialog;
	/**
	 * Pictures added on this screen and not yet uploaded, mapping a name to an absolute path; an
	 * empty map blocks the upload button.
	 */
	Map<String, String> mymaps = new HashMap<String, String>();
	/**
	 * Root folder for the camera output file, read once when the activity is constructed.
	 */
	private String path = Environment.getExternalStorageDirectory().getAbsolutePath();
	private String fileName;
	private String cammarName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tecset_gerenxiangce);
		// 相机打开时界面可能被重建，恢复照片名
		if (savedInstanceState != null) {
			cammarName = savedInstanceState.getString("cammarName");
		}
		
		mUserId = SharePreferenceUtils.getString(this, "userid", "");
		mContext = this;
		gv_addpic = (GridView) findViewById(R.id.gv_addpic);
		// The shared static list still holds the previous screen's pictures; this screen starts
		// with none, as listboolean does.
		ImageBox.imagePaths = new ArrayList<String>();
		
		Map<String, String> picmaps = new HashMap<String, String>();
		picmaps.put("userId", mUserId);
		Xutils.getInstance().post("https://service.example/netTeacherApp.do?action=ntHonorPic", picmaps, new Xutils.XCallBack() {
			@Override
			public void onResponse(String result) {
				System.out.println(result);
				// The server's pictures go before any taken while this answer was on its way (a
				// camera result after the screen was created again), with one true flag each, so
				// the flags still match the list before the adapter is built.
				List<String> honor = JSonObjectUtils.getList(result, "honor");
				ImageBox.imagePaths.addAll(0, honor);
				System.out.println(ImageBox.imagePaths.size());
				for (int i = 0; i < honor.size(); i++) {
					listboolean.add(0, true);
				}
				mPicGridViewAdapter = new PicGridViewAdapter(mContext, ImageBox.imagePaths, listboolean);
				gv_addpic.setAdapter(mPicGridViewAdapter);
			}
		});
		
		// With fewer than 15 pictures, cell 0 is the add cell, so a picture's index is position -
		// 1; at 15 or more there is no add cell and the position is used as it is.
		gv_addpic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (ImageBox.imagePaths.size() >= 15) {
					Intent intent = new Intent(getApplicationContext(), PicturePlusActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("loorweb", (Serializable) listboolean.get(position));
					startActivity(intent);
				} else {
					if (position == 0) {
						addPicDialog();
					} else {
						Intent intent = new Intent(getApplicationContext(), PicturePlusActivity.class);
						intent.putExtra("position", position - 1);
						intent.putExtra("loorweb", (Serializable) listboolean.get(position-1));
						startActivity(intent);
					}
				}
			}
		});
		
		//上传图片
		findViewById(R.id.tv_uploadpic).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Only pictures that are still in mymaps are sent, so a successful upload leaves
				// nothing to send twice.
				if(mymaps.size()<=0){
					ToastUtils.show(mContext, "没有添加新的图片");
				}else{
					uploadPictureToServicer();
					loadingDialog = new LoadingDialog(mContext);
					loadingDialog.setMessage("正在上传...").show();
					}
			}
		});
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cammarName", cammarName);
	}

	//向服务器上传图片
	protected void uploadPictureToServicer() {
		Map<String, String> idmaps = new HashMap<String, String>();
		idmaps.put("userId", mUserId);
		Xutils.getInstance().upLoadAlumPic("https://service.example/netTeacherApp.do?action=uploadHonorPic", idmaps, mymaps, new Xutils.XCallBack() {			
			@Override
			public void onResponse(String result) {
				loadingDialog.dismiss();
				String res = JSonObjectUtils.getString(result, "result");
				if (res.equals("succ")) {
					// Clearing only on success keeps the pending pictures for a retry after "succ"
					// is not returned.
					mymaps.clear();
					ToastUtils.show(mContext, "上传成功");
				} else {
					ToastUtils.show(mContext, "上传失败，请重试……");
				}
			}
		});
	}
	
	

	// 弹出对话框，添加新的图片
	protected void addPicDialog() {
		Dialog mDialog = new Dialog(mContext, R.style.MyDialog);
		mDialog.setContentView(R.layout.dialog_headchange);
		mDialog.setCanceledOnTouchOutside(false);// 点击Dialog外部区域不关闭Dialog

		TextView takePic = (TextView) mDialog.findViewById(R.id.tv_camera);
		TextView cancelTxt = (TextView) mDialog.findViewById(R.id.select_cancel);
		TextView selectAlbum = (TextView) mDialog.findViewById(R.id.tv_localphoto);

		takePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				cammarName = getPhotoFileName();
				// The camera writes to path/cammarName. The result handler rebuilds that path from
				// cammarName, so the name must stay unchanged (and is kept in the saved state) until
				// the result arrives.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(path, cammarName)));
				startActivityForResult(intent, 1);
			}
		});

		selectAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				Intent intent = new Intent("android.intent.action.PICK");
				fileName = getPhotoFileName();
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
				// The pick request also receives an output file built from fileName, but the
				// result handler overwrites fileName with the path that the picked Uri resolves
				// to.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(path, fileName)));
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(this, "SD卡不可用", 1000).show();
			} else {
				switch (requestCode) {
				case 3: // 从相册
					Uri uri = data.getData();
					fileName = changeUriToPath(uri);
					if (fileName == null) {
						ToastUtils.show(mContext, "图片获取失败");
						break;
					}
					ImageBox.imagePaths.add(fileName);
					// Gallery entries are keyed by the base name without its extension, while
					// camera entries are keyed by cammarName, which keeps ".png".
					mymaps.put(getFileName(fileName), fileName);
					listboolean.add(false);
					mPicGridViewAdapter = new PicGridViewAdapter(mContext,ImageBox.imagePaths, listboolean);
					gv_addpic.setAdapter(mPicGridViewAdapter);
					break;
				case 1: // 拍照
					String caPath = new File(path, cammarName).getAbsolutePath();
					ImageBox.imagePaths.add(caPath);
					listboolean.add(false);
					mymaps.put(cammarName, caPath);
					mPicGridViewAdapter = new PicGridViewAdapter(mContext,ImageBox.imagePaths, listboolean);
					gv_addpic.setAdapter(mPicGridViewAdapter);	
					break;
				}
			}
		}
	}
	/**
	 * Returns the text between the last "/" and the last "."; "/sdcard/DCIM/cat.jpg" gives "cat",
	 * and a path with no slash or no dot gives null.
	 */
	public String getFileName(String pathandname) {
		int start = pathandname.lastIndexOf("/");
		int end = pathandname.lastIndexOf(".");
		if (start != -1 && end != -1) {
			return pathandname.substring(start + 1, end);
		} else {
			return null;
		}
	}

	/**
	 * 以当前时间生成*.png文件名
	 * */
	private String getPhotoFileName() {
		// Produces a 15-character timestamp (yyyyMMdd_HHmmss) followed by ".png", so two calls
		// within the same second return the same name.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return sdf.format(date) + ".png";
	}

	/**
	 * 将Uri转为真实路径
	 * */
	private String changeUriToPath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// Takes the DATA column of the first row as the picture's file path; null when there is
		// no cursor, no such column or no row.
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		int img_index = cursor == null ? -1 : cursor.getColumnIndex(proj[0]);
		if (img_index == -1 || !cursor.moveToFirst()) {
			return null;
		}
		return cursor.getString(img_index);
	}
}
