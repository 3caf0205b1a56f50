/*
 * Sends a message to 333 from the split-message screen, then fires each part's sent intent with a
 * chosen result code. It checks the toast each result shows and which parts are stored in the SMS
 * sent box.
 */
package com.soldavo.messageland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.net.Uri;
import android.telephony.SmsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

public class SmsSentReceiverTest extends AppTest {

	/**
	 * JUnit makes a new instance per test, so each test gets its own fully set-up activity.
	 */
	private final DividiMessaggioActivity a=Robolectric.buildActivity(DividiMessaggioActivity.class).setup().get();

	/** Sends the text to 333 as one multipart SMS; the phone's sent intents, one a part. */
	private List<PendingIntent> invia(String testo) {
		scrivi(a,R.id.listacontattidividimessaggio,"333");
		scrivi(a,R.id.messaggiodividimessaggio,testo);
		a.findViewById(R.id.bottoneinviodividimessaggio).performClick();
		premi(AlertDialog.BUTTON_POSITIVE);
		return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getSentIntents();
	}

	/**
	 * Fires the part's intent with the code, then idles so the result is handled before the caller
	 * checks anything.
	 */
	private void risultato(PendingIntent parte,int codice) throws Exception {
		parte.send(a,codice,null);
		idle();
	}

	@Test
	public void reportsEachSentPartAndStoresIt() throws Exception {
		// 300 characters make two SMS parts of 153 and 147, so part 2's body starts at index 153.
		final String testo=new String(new char[300]).replace('\0','x');
		final List<PendingIntent> parti=invia(testo);
		// Only part 2 reports success, so one row is stored, holding that part's text.
		risultato(parti.get(1),Activity.RESULT_OK);
		assertEquals(s(R.string.messaggionumero)+" 2 "+s(R.string.su)+" 2 "+s(R.string.corrinviatoa)+" 333",toast());
		final List<ShadowContentResolver.InsertStatement> salvati=shadowOf(a.getContentResolver()).getInsertStatements();
		assertEquals(1,salvati.size());
		assertEquals(Uri.parse("content://sms/sent"),salvati.get(0).getUri());
		assertEquals("333",salvati.get(0).getContentValues().getAsString("address"));
		assertEquals(testo.substring(153),salvati.get(0).getContentValues().getAsString("body"));
	}

	@Test
	public void eachErrorHasItsOwnToastAndStoresNothing() throws Exception {
		final PendingIntent parte=invia("ciao").get(0);
		final int[][] errori= {
				{SmsManager.RESULT_ERROR_GENERIC_FAILURE,R.string.noninverrgen},
				{SmsManager.RESULT_ERROR_RADIO_OFF,R.string.noninverrantspnt},
				{SmsManager.RESULT_ERROR_NULL_PDU,R.string.noninverrpdu},
				{SmsManager.RESULT_ERROR_NO_SERVICE,R.string.noninverrret}};
		// One part is reused for every code, and the toast is checked after each one.
		for(final int[] errore : errori) {
			risultato(parte,errore[0]);
			assertEquals(s(R.string.messaggionumero)+" 1 "+s(R.string.su)+" 1 "+s(errore[1])+" 333",toast());
		}
		assertTrue(shadowOf(a.getContentResolver()).getInsertStatements().isEmpty());
	}
}
