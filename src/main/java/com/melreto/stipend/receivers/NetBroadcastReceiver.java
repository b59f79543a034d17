/*
 * A broadcast is forwarded only if it is a connectivity action and a screen has set the static
 * BaseNetActivity.evevt field; otherwise it is dropped. The network state passed on is read from
 * the context at the moment the broadcast arrives.
 */
package com.melreto.stipend.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.melreto.stipend.bases.BaseNetActivity;
import com.melreto.stipend.utlis.NetUtil;

/**
 * Passes each connectivity change to the most recently created or resumed screen (BaseNetActivity.evevt).
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

	public interface NetEvevt {
		void onNetChange(int netMobile);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && BaseNetActivity.evevt != null) {
			BaseNetActivity.evevt.onNetChange(NetUtil.getNetWorkState(context));
		}
	}
}
