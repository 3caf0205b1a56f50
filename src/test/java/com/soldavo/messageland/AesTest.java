/*
 * Drives the AES screen the way a user reaches it: through Main's third row and its key dialog.
 * Results are read from the intents the screen starts for MessaggioTradotto. The helpers chain
 * together: aes builds the screen, cifra and decifra fill the message field and choose a menu
 * item, and apre returns the opened text, or null. The tests cover round trips, wrong keys, part
 * counting, sending, sharing and the menu.
 */
package com.soldavo.messageland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AesTest extends AppTest {

	/** Opens the AES screen from Main as a user does: with a typed key, or a generated one (null). */
	private static AESActivity aes(String chiave) {
		final Main main=Robolectric.buildActivity(Main.class).setup().get();
		// Row 2 is the AES row. The negative button of its first dialog generates a key; the
		// positive one opens a second dialog, where the key is typed and then confirmed.
		tocca(main,2);
		if(chiave==null)
			premi(AlertDialog.BUTTON_NEGATIVE);
		else {
			premi(AlertDialog.BUTTON_POSITIVE);
			((TextView)dialogo().findViewById(R.id.chiave)).setText(chiave);
			premi(AlertDialog.BUTTON_POSITIVE);
		}
		// Main put the key in the intent it started, so the AES screen has to be built from that
		// intent.
		return Robolectric.buildActivity(AESActivity.class,shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Chooses a menu item; the text that it opens in MessaggioTradotto, or null when none opens. */
	private static String apre(AESActivity a,int voce,int titolo) {
		menu(a,voce);
		final Intent intent=shadowOf(a).getNextStartedActivity();
		// No started intent means nothing was shown; decifra gets this null for a wrong key or for
		// text that is not ciphertext.
		if(intent==null)
			return null;
		assertEquals(MessaggioTradotto.class.getName(),intent.getComponent().getClassName());
		assertEquals(s(titolo),intent.getStringExtra("titolo"));
		return intent.getStringExtra("testo");
	}

	private static String cifra(AESActivity a,String testo) {
		scrivi(a,R.id.messaggioAes,testo);
		return apre(a,R.id.anteprimamessconv,R.string.testotradaes);
	}

	private static String decifra(AESActivity a,String cifrato) {
		scrivi(a,R.id.messaggioAes,cifrato);
		return apre(a,R.id.traduciaes,R.string.testotraddaaes);
	}

	@Test
	public void encryptsAndDecryptsWithATypedKey() {
		final AESActivity a=aes("la mia chiave");
		final String cifrato=cifra(a,"Ciao, è un segreto");
		assertNotEquals("Ciao, è un segreto",cifrato);
		assertEquals("Ciao, è un segreto",decifra(a,cifrato));
		assertEquals("la mia chiave",apre(a,R.id.latuchi,R.string.latuachiave));
	}

	@Test
	public void encryptsAndDecryptsWithAGeneratedKey() {
		final AESActivity a=aes(null);
		assertEquals("ciao",decifra(a,cifra(a,"ciao")));
		assertTrue(apre(a,R.id.latuchi,R.string.latuachiave).matches("[0-9a-f]{32}"));
	}

	@Test
	public void anotherKeyOrPlainTextOpensNothing() {
		// Ciphertext made under one key must open nothing under another, and plain words and the
		// empty string must open nothing either.
		final String cifrato=cifra(aes("prima"),"ciao");
		final AESActivity a=aes("seconda");
		assertNull(decifra(a,cifrato));
		assertNull(decifra(a,"ciao"));
		assertNull(decifra(a,""));
	}

	@Test
	public void countsSendsAndSharesTheCiphertext() throws Exception {
		final AESActivity a=aes("chiave");
		final String testo=new String(new char[150]).replace('\0','x');
		// 150 characters are one SMS, their ciphertext two
		scrivi(a,R.id.messaggioAes,testo);
		assertEquals("2 "+s(R.string.messaggio),testo(a,R.id.nummessaggiAes));

		contatto("8","Franco",new Object[] {"0611",Phone.TYPE_HOME,null},new Object[] {"0622",Phone.TYPE_WORK,null});
		scegli(a,R.id.bottonerubricaAes,"8");
		shadowOf(dialogo()).clickOnItem(0);
		assertEquals("0611",testo(a,R.id.listacontattiAes));
		scrivi(a,R.id.listacontattiAes,"0611, 0622");
		scrivi(a,R.id.messaggioAes,"ciao");
		a.findViewById(R.id.bottoneinvioAes).performClick();
		// The negative send button sends each part as its own text, so the single-text record
		// holds the short ciphertext sent last, to 0622.
		premi(AlertDialog.BUTTON_NEGATIVE);
		final SmsManager sms=SmsManager.getDefault();
		assertEquals("0622",shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
		// Each encryption draws a new random IV, so the sent text is checked by decrypting it, not
		// by comparing ciphertexts.
		assertEquals("ciao",decifra(a,shadowOf(sms).getLastSentTextMessageParams().getText()));
		assertEquals(s(R.string.messaggiinviati),toast());

		scrivi(a,R.id.messaggioAes,"ciao");
		condivisione(a);
		assertEquals("ciao",decifra(a,intentoCondiviso(a).getStringExtra(Intent.EXTRA_TEXT)));
		scrivi(a,R.id.messaggioAes,"ciao");
		// Choosing the share item directly starts a system chooser that wraps the send intent.
		assertTrue(menu(a,R.id.tastocondividi));
		final Intent scelta=shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER,scelta.getAction());
		assertEquals("ciao",decifra(a,((Intent)scelta.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)));
	}

	@Test
	public void leavesSafely() {
		esce(aes("chiave"),R.id.messaggioAes);
	}

	@Test
	public void menuPastesClearsAndExits() {
		final AESActivity a=aes("chiave");
		scrivi(a,R.id.listacontattiAes,"111");
		assertTrue(menu(a,R.id.cancellarubrica));
		assertEquals("",testo(a,R.id.listacontattiAes));
		assertTrue(menu(a,R.id.infomenu));
		assertEquals(Info.class.getName(),shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertFalse(a.isFinishing());
		assertTrue(menu(a,R.id.esci));
		assertTrue(a.isFinishing());
	}
}
