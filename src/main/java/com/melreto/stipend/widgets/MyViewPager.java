/*
 * Inherits MainViewPager unchanged, so it also ignores swipes; only its constructors are declared.
 */
package com.melreto.stipend.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tutor screen's pager (activity_tec_main tec_viewpager); no swiping, like MainViewPager.
 */
public class MyViewPager extends MainViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
