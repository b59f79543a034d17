/*
 * Stand-in for the loader interface of the outside image-picker library (com.jaiky.imagespickers),
 * which no registry serves. Written from its callers only (students.GlideLoader implements it).
 */
package com.jaiky.imagespickers;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

/** Loads the picture at a local path into an ImageView. */
public interface ImageLoader extends Serializable {
	void displayImage(Context context, String path, ImageView imageView);
}
