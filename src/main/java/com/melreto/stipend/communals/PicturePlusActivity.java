/*
 * Shows one image at a time from the shared ImageBox.imagePaths list and steps through the list by
 * horizontal swipes. The start index and whether the paths are remote or local come from the
 * intent. The touch listener compares the X positions of the down and up events. A move of more
 * than 100 px right goes back one image, more than 100 px left goes forward one, and a toast
 * appears at either end. Local files are decoded with downsampling from getScale, so the bitmap is
 * close to screen width.
 */
package com.melreto.stipend.communals;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;

import com.melreto.stipend.R;
import com.melreto.stipend.bases.BaseNetActivity;
import com.melreto.stipend.codes.ImageBox;
import com.melreto.stipend.utlis.ToastUtils;
import com.melreto.stipend.utlis.Xutils;

public class PicturePlusActivity extends BaseNetActivity{

	private ImageView iv_pluspic;
	private int positionpic;
	private float mPosX;
	private float mCurrentPosX;
	private int width;
	/**
	 * When true, paths are loaded through Xutils as remote images; when false, they are decoded
	 * from local files.
	 */
	private Boolean loorweb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picplus);
		Intent intent = this.getIntent();
		positionpic = intent.getIntExtra("position", 0);
		loorweb = intent.getBooleanExtra("loorweb", false);
		// Screen width in pixels, the target width for decoding.
		width = getWindowManager().getDefaultDisplay().getWidth();
		iv_pluspic = (ImageView) findViewById(R.id.iv_pluspic);
		showPictures(positionpic);
		iv_pluspic.setOnTouchListener(new OnTouchListener() {// 图片contexview的移动
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mPosX = event.getX();
					break;
				case MotionEvent.ACTION_UP:
					mCurrentPosX = event.getX();
					Log.e("测试巨鹿",mCurrentPosX-mPosX+"");
					// For example, down at 300 and up at 150 gives -150, which moves to the next
					// image; a move within ±100 changes nothing.
					if (mCurrentPosX - mPosX > 100) {
						
						Log.e("", "向右");
						Log.e("positionpic","" + positionpic);
						if(positionpic==0){
							ToastUtils.show(getApplicationContext(), "已经是第一张了");
						}else{
							positionpic=positionpic-1;
							showPictures(positionpic);
						}
						Log.e("向右滑动后", positionpic + "");
					} else if (mCurrentPosX - mPosX < -100) {
						Log.e("", "向做");
						Log.e("positionpic",positionpic + "");
						if (positionpic==ImageBox.imagePaths.size()-1) {
							ToastUtils.show(getApplicationContext(), "已经是最后一张了");
						}else{
							positionpic=positionpic+1;
							showPictures(positionpic);
							Log.e("显示第几张图片",positionpic+"");
						}
						Log.e("滑动后", positionpic + "");
					}
					break;
				}
				// Returning true keeps the gesture coming to this listener up to ACTION_UP.
				return true;
			}
		});
	}
	@SuppressLint("NewApi")
	private void showPictures(int pos) {
		if(loorweb){
			Xutils.getInstance().bindCommonImage(iv_pluspic, ImageBox.imagePaths.get(pos), false);
		}else{//本地的的，这样才可以压缩了
			// The width is turned into dp here and back into pixels in dp2px, so the target is
			// about the screen width in pixels.
			int scale = getScale(getApplicationContext(), ImageBox.imagePaths.get(pos), (int) (width / getResources().getDisplayMetrics().density));
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = scale;
			// The decoder reads the file with each side reduced by roughly scale, which keeps
			// large photos small in memory.
			Bitmap bitmap = BitmapFactory.decodeFile(ImageBox.imagePaths.get(pos), opts);
			iv_pluspic.setImageBitmap(bitmap);
		}
		
	}
	public static int getScale(Context context, String photoPath, int dp) {
		BitmapFactory.Options options=new BitmapFactory.Options();
	    //设置成了true,不占用内存，只获取bitmap宽高
	    options.inJustDecodeBounds=true;
	    BitmapFactory.decodeFile(photoPath, options);
	    // Integer division. For example, a 4000 px wide image with width 540 dp at density 2.0 gives
	    // 4000 / 1080 = 3. An image narrower than the target gives 0, which the decoder treats
	    // like 1.
	    return options.outWidth / dp2px(context, dp);
	}
	public static int dp2px(Context context, int dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel; for example, 3 dp at density 1.5 gives 4.5 + 0.5
		// = 5.
		return (int) (dp * scale + 0.5f);
	}
}
