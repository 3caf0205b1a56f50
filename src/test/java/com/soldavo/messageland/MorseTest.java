/*
 * Tests the Morse screen, which uses the same field ids as the splitting screen. It covers
 * conversion both ways through the MessaggioTradotto preview, characters without a code, part
 * counting on the Morse text, and sending and sharing that text. Sends go through the SmsManager
 * service set up in AppTest.
 */
package com.soldavo.messageland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class MorseTest extends AppTest {

	private final MorseActivity a=Robolectric.buildActivity(MorseActivity.class).setup().get();

	private Intent aperta() {
		final Intent intent=shadowOf(a).getNextStartedActivity();
		assertEquals(MessaggioTradotto.class.getName(),intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void previewAndDecode() {
		scrivi(a,R.id.messaggiodividimessaggio,"Ciao mondo");
		assertTrue(menu(a,R.id.anteprimamessconv));
		Intent aperta=aperta();
		assertEquals(s(R.string.testotradmors),aperta.getStringExtra("titolo"));
		// Letters are separated by one space and words by "  //  "; decoding gives lower case,
		// with a space after each word, the last one included.
		assertEquals("-.-. .. .- ---  //  -- --- -. -.. ---",aperta.getStringExtra("testo"));

		scrivi(a,R.id.messaggiodividimessaggio,aperta.getStringExtra("testo"));
		assertTrue(menu(a,R.id.traducimorse));
		aperta=aperta();
		assertEquals(s(R.string.testotraddamors),aperta.getStringExtra("titolo"));
		assertEquals("ciao mondo ",aperta.getStringExtra("testo"));
	}

	@Test
	public void charactersWithoutACodePassThrough() {
		// A character with no code, here '#', passes through unchanged in both directions.
		assertEquals("... # ---",a.convertiInMorse("s#o"));
		assertEquals("s#o ",a.convertiDaMorse("... # ---"));
		assertEquals("",a.convertiInMorse(""));
		// Empty text and null both give an empty string.
		assertEquals("",a.convertiDaMorse(null));
	}

	@Test
	public void countsSendsAndSharesTheMorseText() throws Exception {
		// 100 letters are one SMS, their Morse text two
		scrivi(a,R.id.messaggiodividimessaggio,new String(new char[100]).replace('\0','e'));
		assertEquals("2 "+s(R.string.messaggio),testo(a,R.id.nummessaggi));

		contatto("7","Elena",new Object[] {"347 00",Phone.TYPE_WORK,null});
		scegli(a,R.id.bottonerubricadividimessaggio,"7");
		// The picked number loses its spaces.
		assertEquals("34700",testo(a,R.id.listacontattidividimessaggio));
		scrivi(a,R.id.listacontattidividimessaggio,"34700, 35");
		scrivi(a,R.id.messaggiodividimessaggio,"sos");
		a.findViewById(R.id.bottoneinviodividimessaggio).performClick();
		premi(AlertDialog.BUTTON_POSITIVE);
		final SmsManager sms=SmsManager.getDefault();
		assertEquals("35",shadowOf(sms).getLastSentMultipartTextMessageParams().getDestinationAddress());
		assertEquals(s(R.string.messaggiinviati),toast());
		// The SMS carries the Morse text, not the typed letters.
		assertEquals(Arrays.asList("... --- ..."),shadowOf(sms).getLastSentMultipartTextMessageParams().getParts());

		condivisione(a);
		assertEquals("... --- ...",intentoCondiviso(a).getStringExtra(Intent.EXTRA_TEXT));
		// The share item starts a chooser that holds the same Morse text.
		assertTrue(menu(a,R.id.tastocondividi));
		final Intent scelta=shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER,scelta.getAction());
		assertEquals("... --- ...",((Intent)scelta.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void leavesSafely() {
		esce(a,R.id.messaggiodividimessaggio);
	}
}
