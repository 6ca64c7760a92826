/*
 * Passes Play's purchases-updated broadcast to the one listener given at construction and ignores
 * the intent's contents. Whoever registers the receiver chooses the action it hears, and ACTION is
 * the one Play sends.
 */
package com.calrivan.Vision.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives Google Play's broadcast that the purchases have changed, and tells its listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
	public interface IabBroadcastListener {
		void receivedBroadcast();
	}

	public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

	private final IabBroadcastListener mListener;

	public IabBroadcastReceiver(IabBroadcastListener listener) {
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// With a null listener the receiver does nothing on a broadcast.
		if (mListener != null) {
			mListener.receivedBroadcast();
		}
	}
}
