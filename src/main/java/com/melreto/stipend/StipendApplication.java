/*
 * Runs once per process before any screen. It sets up the xUtils helpers, then registers at
 * runtime the receiver that forwards connectivity changes to the current screen for the rest of
 * the process.
 */
package com.melreto.stipend;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.melreto.stipend.receivers.NetBroadcastReceiver;

import org.xutils.x;

/**
 * Initialises xUtils (requests, images, view injection) once for the app, and registers the
 * connectivity receiver (apps targeting Android 7 or later get CONNECTIVITY_ACTION only this way).
 */
public class StipendApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		x.Ext.init(this);
		registerReceiver(new NetBroadcastReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
}
