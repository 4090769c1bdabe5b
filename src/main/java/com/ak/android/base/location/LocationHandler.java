/*
 * Runs on LocationHelper's location thread and turns message code 0, the helper's MSG_UPDATE, into
 * a call that registers the default providers; any other code is ignored.
 */
package com.ak.android.base.location;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class LocationHandler extends Handler {
	final LocationHelper owner;

	LocationHandler(LocationHelper owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			owner.enableDefaultProviders();
			break;
		default:
			break;
		}
	}
}
