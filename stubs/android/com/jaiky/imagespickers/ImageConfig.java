/*
 * Stand-in for the settings class of the outside image-picker library (com.jaiky.imagespickers),
 * which no registry serves. Written from its callers only (StudentAskActivity).
 */
package com.jaiky.imagespickers;

import android.graphics.Color;
import android.view.ViewGroup;

import java.util.ArrayList;

/** Picker settings, made with ImageConfig.Builder. */
public class ImageConfig {

	ImageLoader loader;
	int titleBgColor = Color.DKGRAY;
	int titleTextColor = Color.WHITE;
	int titleSubmitTextColor = Color.WHITE;
	boolean mutiSelect;
	int maxSize = 9;
	ViewGroup container;
	int rowImageCount = 4;
	boolean isDelete;
	ArrayList<String> pathList = new ArrayList<String>();
	int requestCode;

	private ImageConfig() {
	}

	public static class Builder {
		private ImageConfig config = new ImageConfig();

		public Builder(ImageLoader loader) {
			config.loader = loader;
		}

		/** Accepted for compatibility; the stand-in leaves the status bar alone. */
		public Builder steepToolBarColor(int color) {
			return this;
		}

		public Builder titleBgColor(int color) {
			config.titleBgColor = color;
			return this;
		}

		public Builder titleSubmitTextColor(int color) {
			config.titleSubmitTextColor = color;
			return this;
		}

		public Builder titleTextColor(int color) {
			config.titleTextColor = color;
			return this;
		}

		public Builder mutiSelect() {
			config.mutiSelect = true;
			return this;
		}

		public Builder mutiSelectMaxSize(int maxSize) {
			config.maxSize = maxSize;
			return this;
		}

		/** The picks are shown in container, rowImageCount a row, each with a delete mark if isDelete. */
		public Builder setContainer(ViewGroup container, int rowImageCount, boolean isDelete) {
			config.container = container;
			config.rowImageCount = rowImageCount;
			config.isDelete = isDelete;
			return this;
		}

		/** The list that receives the picked paths (kept by reference). */
		public Builder pathList(ArrayList<String> pathList) {
			config.pathList = pathList;
			return this;
		}

		/** Accepted for compatibility; the stand-in takes no photos, so it stores no files. */
		public Builder filePath(String filePath) {
			return this;
		}

		/** Accepted for compatibility; the stand-in offers no camera tile. */
		public Builder showCamera() {
			return this;
		}

		public Builder requestCode(int requestCode) {
			config.requestCode = requestCode;
			return this;
		}

		public ImageConfig build() {
			return config;
		}
	}
}
