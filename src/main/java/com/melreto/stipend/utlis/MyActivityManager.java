/*
 * Holds one process-wide list of activities behind a lazily created singleton, and screens append
 * themselves through getInstance().addActivity.
 */
package com.melreto.stipend.utlis;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the main screens that register themselves.
 */
public class MyActivityManager {

	private static MyActivityManager instance;
	private List<Activity> activities = new ArrayList<Activity>();

	/**
	 * synchronized, so two threads arriving first at once cannot create two managers.
	 */
	public static synchronized MyActivityManager getInstance() {
		if (instance == null) {
			instance = new MyActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}
}
