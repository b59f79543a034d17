package com.melreto.stipend;

import android.app.Application;

import org.xutils.x;

/**
 * Initialises xUtils (requests, images, view injection) once for the app.
 */
public class StipendApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		x.Ext.init(this);
	}
}
