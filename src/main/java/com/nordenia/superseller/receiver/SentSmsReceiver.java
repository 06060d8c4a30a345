/*
 * Shows a toast only when the broadcast's result code reports success.
 */
package com.nordenia.superseller.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.nordenia.superseller.R;

/**
 * Shows a short success toast when the message was sent.
 */
public class SentSmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// getResultCode holds the outcome the sender set for this broadcast; any failure code
		// returns quietly with no toast.
		if (getResultCode() != Activity.RESULT_OK) {
			return;
		}
		Toast.makeText(context, R.string.message_sent_successful,
				Toast.LENGTH_SHORT).show();
	}

}
