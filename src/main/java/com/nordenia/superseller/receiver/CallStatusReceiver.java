/*
 * Starts CallListenerService for every broadcast it gets, and adds the dialed number as
 * extra_outing_number only when the broadcast is a new outgoing call.
 */
package com.nordenia.superseller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordenia.superseller.service.CallListenerService;

public class CallStatusReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, CallListenerService.class);
		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
			service.putExtra("extra_outing_number",
					intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
		}
		context.startService(service);
	}

}
