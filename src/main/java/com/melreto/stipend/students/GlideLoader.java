/*
 * Lets the jaiky image picker show its thumbnails through Glide. path is a local file path, loaded
 * as a File rather than as a URL.
 */
package com.melreto.stipend.students;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jaiky.imagespickers.ImageLoader;

import java.io.File;

/**
 * Loads the picker's local pictures into its image views.
 */
public class GlideLoader implements ImageLoader {

	@Override
	public void displayImage(Context context, String path, ImageView imageView) {
		Glide.with(context).load(new File(path)).into(imageView);
	}
}
