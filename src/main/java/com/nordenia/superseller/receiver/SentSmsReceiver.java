package com.nordenia.superseller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.nordenia.superseller.R;

/**
 * Shows a short success toast for every broadcast received.
 */
public class SentSmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Toast.makeText(context, R.string.message_sent_successful,
				Toast.LENGTH_SHORT).show();
	}

}
