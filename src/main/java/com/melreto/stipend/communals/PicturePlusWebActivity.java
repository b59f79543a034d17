/*
 * Full-screen viewer for server pictures. It binds loorweb[positionpic] into one ImageView and
 * turns a horizontal drag over it into one step back or forward. positionpic is the only state. It
 * changes by one per gesture and stops at both ends with a toast instead of wrapping around.
 */
package com.melreto.stipend.communals;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;

import com.melreto.stipend.R;
import com.melreto.stipend.bases.BaseNetActivity;
import com.melreto.stipend.utlis.ToastUtils;
import com.melreto.stipend.utlis.Xutils;

/**
 * Shows the server pictures named by the "loorweb" paths (relative to the server), starting at
 * "position". A horizontal swipe moves to the previous or next picture, as in PicturePlusActivity.
 */
public class PicturePlusWebActivity extends BaseNetActivity {

	private ImageView iv_pluspic;
	private int positionpic;
	private String[] loorweb;
	private float mPosX;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picplus);
		Intent iii = this.getIntent();
		// Defaults to 0 when no position is passed; the caller must pass loorweb with this index
		// inside it.
		positionpic = iii.getIntExtra("position", 0);
		loorweb = iii.getStringArrayExtra("loorweb");
		iv_pluspic = (ImageView) findViewById(R.id.iv_pluspic);
		showPictures(positionpic);
		iv_pluspic.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mPosX = event.getX();
					break;
				case MotionEvent.ACTION_UP:
					float mCurrentPosX = event.getX();
					// A drag counts only past 100 px in either direction. Down at x=300 and up at
					// x=450 gives +150 and shows the previous picture; up at x=250 gives -50 and
					// does nothing.
					if (mCurrentPosX - mPosX > 100) {// 向右
						if (positionpic == 0) {
							ToastUtils.show(getApplicationContext(), "已经是第一张了");
						} else {
							positionpic = positionpic - 1;
							showPictures(positionpic);
						}
					} else if (mCurrentPosX - mPosX < -100) {// 向左
						if (positionpic == loorweb.length - 1) {
							ToastUtils.show(getApplicationContext(), "已经是最后一张了");
						} else {
							positionpic = positionpic + 1;
							showPictures(positionpic);
						}
					}
					break;
				}
				// Returning true consumes ACTION_DOWN, which the view needs in order to receive
				// the matching ACTION_UP.
				return true;
			}
		});
	}

	private void showPictures(int pos) {
		Xutils.getInstance().bindCommonImage(iv_pluspic, loorweb[pos], false);
	}
}
