/*
 * Reports the outcome of sending each SMS part by reading the result code attached to the
 * broadcast. Every reported outcome shows a long toast built from the intent's "numeroMessaggio",
 * "numeroTotaleMessaggio" and "destinatario" extras plus a string resource for that outcome. Only
 * a successful part is also written into the device's sent SMS store, with its "testo" extra as
 * the body.
 */
package com.soldavo.messageland;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.telephony.SmsManager;
import android.widget.Toast;

public class SmsSentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context,final Intent intent) {
		final Resources risorse=context.getResources();
		// The result code carries the send outcome; a code not listed here matches no case and
		// shows nothing.
		switch(getResultCode()) {
		    case Activity.RESULT_OK:
		        // For part 2 of 3 sent to a recipient, the toast reads the messaggionumero text,
		        // then "2", su, "3", corrinviatoa and the recipient. Missing number extras show as
		        // 0.
		        Toast.makeText(context,risorse.getString(R.string.messaggionumero) + " " + intent.getIntExtra("numeroMessaggio",0) + " " + risorse.getString(R.string.su) + " " + intent.getIntExtra("numeroTotaleMessaggio",0) + " " + risorse.getString(R.string.corrinviatoa) + " " +
		                intent.getStringExtra("destinatario"), Toast.LENGTH_LONG).show();
		        // store the sent part in the system's sent box
		        final ContentValues values=new ContentValues(); 
		        values.put("address",intent.getStringExtra("destinatario")); 
		        values.put("body",intent.getStringExtra("testo")); 
		        // Each successful part is stored as its own entry, so a message split into three
		        // parts gives three sent entries.
		        context.getContentResolver().insert(Uri.parse("content://sms/sent"), values); 
		        break;
		    // The failure branches differ only in the string resource that names the cause, and
		    // none of them stores anything.
		    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
		        Toast.makeText(context,risorse.getString(R.string.messaggionumero) + " " + intent.getIntExtra("numeroMessaggio",0) + " " + risorse.getString(R.string.su) + " " + intent.getIntExtra("numeroTotaleMessaggio",0) + " " + risorse.getString(R.string.noninverrgen) + " " +
		                intent.getStringExtra("destinatario"), Toast.LENGTH_LONG).show();
		        break;
		    case SmsManager.RESULT_ERROR_RADIO_OFF:
		        Toast.makeText(context,risorse.getString(R.string.messaggionumero) + " " + intent.getIntExtra("numeroMessaggio",0) + " " + risorse.getString(R.string.su) + " " + intent.getIntExtra("numeroTotaleMessaggio",0) + " " + risorse.getString(R.string.noninverrantspnt) + " " +
		                intent.getStringExtra("destinatario"), Toast.LENGTH_LONG).show();
		        break;
		    case SmsManager.RESULT_ERROR_NULL_PDU:
		        Toast.makeText(context,risorse.getString(R.string.messaggionumero) + " " + intent.getIntExtra("numeroMessaggio",0) + " " + risorse.getString(R.string.su) + " " + intent.getIntExtra("numeroTotaleMessaggio",0) + " " + risorse.getString(R.string.noninverrpdu) + " " +
		                intent.getStringExtra("destinatario"), Toast.LENGTH_LONG).show();
		        break;
		    case SmsManager.RESULT_ERROR_NO_SERVICE:
		        Toast.makeText(context,risorse.getString(R.string.messaggionumero) + " " + intent.getIntExtra("numeroMessaggio",0) + " " + risorse.getString(R.string.su) + " " + intent.getIntExtra("numeroTotaleMessaggio",0) + " " + risorse.getString(R.string.noninverrret) + " " +
		                intent.getStringExtra("destinatario"), Toast.LENGTH_LONG).show();
		        break;
		}
	}

}
