/*
 * Runs one CountDownTimer per countdown, with the enabled state as the guard and originalText
 * holding the label to restore.
 */
package com.melreto.stipend.widgets;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * "Get code" button: startCountdown() disables it and shows "N秒后重发" for 60 s, then restores
 * its text.
 */
public class TimeButton extends Button {

	private CharSequence originalText;

	public TimeButton(Context context) {
		super(context);
	}

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startCountdown() {
		// A running countdown leaves the button disabled, so a second call returns here instead of
		// starting a second timer.
		if (!isEnabled()) {
			return;
		}
		originalText = getText();
		setEnabled(false);
		new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Rounds up to whole seconds: 59001 ms left shows 60, and 1000 ms shows 1.
				setText((millisUntilFinished + 999) / 1000 + "秒后重发");
			}

			@Override
			public void onFinish() {
				setText(originalText);
				setEnabled(true);
			}
		}.start();
	}
}
