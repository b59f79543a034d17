/*
 * Stand-in for the picker entry point of the outside image-picker library (com.jaiky.imagespickers),
 * which no registry serves. Written from its callers only (StudentAskActivity, HeadChangeActivity,
 * TecQuizDetailedActivity): open() starts PickerActivity for result (config.requestCode), which
 * lists the device's pictures; 完成 puts the picks into the config's path list (the caller's own
 * ArrayList), shows them in the config's container (if any) and finishes with RESULT_OK.
 */
package com.jaiky.imagespickers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ImageSelector {

	/** The settings of the picker being shown: a ViewGroup and the caller's list cannot go in an Intent. */
	static ImageConfig current;

	public static void open(Activity activity, ImageConfig config) {
		current = config;
		activity.startActivityForResult(new Intent(activity, PickerActivity.class), config.requestCode);
	}

	/** The picker screen: a title bar with 完成 over a multiple-choice list of picture files. */
	public static class PickerActivity extends Activity {
		private ImageConfig config;
		private ListView list;
		private List<String> pictures = new ArrayList<String>();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			config = current;
			if (config == null) {
				finish();
				return;
			}
			final int max = config.mutiSelect ? config.maxSize : 1;
			int pad = dp(this, 12);
			LinearLayout title = new LinearLayout(this);
			title.setBackgroundColor(config.titleBgColor);
			title.setPadding(pad, pad, pad, pad);
			TextView name = new TextView(this);
			name.setText("选择图片");
			name.setTextSize(17);
			name.setTextColor(config.titleTextColor);
			title.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			TextView submit = new TextView(this);
			submit.setText("完成");
			submit.setTextSize(17);
			submit.setTextColor(config.titleSubmitTextColor);
			title.addView(submit);

			list = new ListView(this);
			list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (list.getCheckedItemCount() > max) {
						list.setItemChecked(position, false);
						Toast.makeText(PickerActivity.this, "最多选择" + max + "张图片", Toast.LENGTH_SHORT).show();
					}
				}
			});
			submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					config.pathList.clear();
					SparseBooleanArray checked = list.getCheckedItemPositions();
					for (int i = 0; i < pictures.size(); i++) {
						if (checked.get(i)) {
							config.pathList.add(pictures.get(i));
						}
					}
					showContainer(config);
					setResult(RESULT_OK);
					finish();
				}
			});

			LinearLayout root = new LinearLayout(this);
			root.setOrientation(LinearLayout.VERTICAL);
			root.addView(title);
			root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			setContentView(root);
			if (Build.VERSION.SDK_INT >= 23) {
				String perm = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES
						: Manifest.permission.READ_EXTERNAL_STORAGE;
				if (checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[] { perm }, 1);
				}
			}
			fill();
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			fill();
		}

		/** Lists the pictures, with those already in the path list checked. */
		private void fill() {
			pictures = listPictures();
			String[] names = new String[pictures.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = new File(pictures.get(i)).getName();
			}
			list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
			for (int i = 0; i < names.length; i++) {
				list.setItemChecked(i, config.pathList.contains(pictures.get(i)));
			}
		}
	}

	/** Draws the picked pictures into the container, rowImageCount a row, through the loader. */
	static void showContainer(final ImageConfig config) {
		ViewGroup container = config.container;
		if (container == null) {
			return;
		}
		Context ctx = container.getContext();
		container.removeAllViews();
		LinearLayout grid = new LinearLayout(ctx);
		grid.setOrientation(LinearLayout.VERTICAL);
		container.addView(grid, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		int size = dp(ctx, 80);
		int margin = dp(ctx, 4);
		LinearLayout row = null;
		for (int i = 0; i < config.pathList.size(); i++) {
			final String path = config.pathList.get(i);
			if (i % config.rowImageCount == 0) {
				row = new LinearLayout(ctx);
				grid.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			FrameLayout cell = new FrameLayout(ctx);
			ImageView iv = new ImageView(ctx);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cell.addView(iv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			config.loader.displayImage(ctx, path, iv);
			if (config.isDelete) {
				TextView delete = new TextView(ctx);
				delete.setText("×");
				delete.setTextSize(18);
				delete.setPadding(margin * 2, 0, margin, 0);
				delete.setBackgroundColor(0x88000000);
				delete.setTextColor(0xFFFFFFFF);
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						config.pathList.remove(path);
						showContainer(config);
					}
				});
				cell.addView(delete, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, size, 1);
			lp.setMargins(margin, margin, margin, margin);
			row.addView(cell, lp);
		}
		// Empty cells keep the last row's pictures as wide as the others.
		while (row != null && row.getChildCount() < config.rowImageCount) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, size, 1);
			lp.setMargins(margin, margin, margin, margin);
			row.addView(new View(ctx), lp);
		}
	}

	/** Image files under the public Pictures folder. */
	private static List<String> listPictures() {
		Set<String> paths = new LinkedHashSet<String>();
		addFiles(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), paths);
		return new ArrayList<String>(paths);
	}

	private static void addFiles(File dir, Set<String> out) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				addFiles(f, out);
			} else if (f.getName().toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g|png|gif|bmp|webp)")) {
				out.add(f.getAbsolutePath());
			}
		}
	}

	private static int dp(Context ctx, int value) {
		return (int) (value * ctx.getResources().getDisplayMetrics().density);
	}
}
