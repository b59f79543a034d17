/*
 * Turns off all touch paging by declining both touch interception and touch handling.
 */
package com.melreto.stipend.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose pages change only in code (setCurrentItem): swiping is off, so a tab bar that
 * drives it stays in step.
 */
public class MainViewPager extends ViewPager {

	/**
	 * Adds no methods, so it can be used wherever a ViewPager.OnPageChangeListener is expected.
	 */
	public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
	}

	public MainViewPager(Context context) {
		super(context);
	}

	public MainViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never steals touches, so child views still receive their taps.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Drags on the pager itself are ignored.
		return false;
	}
}
