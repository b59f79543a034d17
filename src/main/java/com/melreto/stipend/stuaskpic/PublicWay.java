/*
 * Shared mutable statics: a number defaulting to 6 and an activity list.
 */
package com.melreto.stipend.stuaskpic;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {
	public static int num = 6;
	public static List<Activity> activityList = new ArrayList<Activity>();
}
