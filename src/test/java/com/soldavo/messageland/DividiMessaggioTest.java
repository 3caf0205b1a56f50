/*
 * Tests the message-splitting screen: part counting while typing, picking recipients from the
 * contacts provider set up in AppTest, the send dialog and its remembered mode, refusal of empty
 * fields, sharing and the menu. Sends are checked through Robolectric's SmsManager shadow, which
 * keeps only the last single text and the last multipart message, so with several recipients a
 * test sees the last number. Send-mode choices are checked in the shared preferences file
 * "preferenze".
 */
package com.soldavo.messageland;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.widget.CheckBox;

import com.actionbarsherlock.widget.ShareActionProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager;


public class DividiMessaggioTest extends AppTest {

	/**
	 * As a field, the screen is built anew for each test method, because JUnit makes a new test
	 * instance for each.
	 */
	private final DividiMessaggioActivity a=Robolectric.buildActivity(DividiMessaggioActivity.class).setup().get();

	private static ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	private static String lungo(int n) {
		// new char[n] holds n NUL characters and replace turns them into n 'x' letters; lungo(300)
		// is 300 characters, two SMS parts.
		return new String(new char[n]).replace('\0','x');
	}

	@Test
	public void countsTheSmsPartsWhileTyping() {
		scrivi(a,R.id.messaggiodividimessaggio,"ciao");
		assertEquals("1 "+s(R.string.messaggio),testo(a,R.id.nummessaggi));
		scrivi(a,R.id.messaggiodividimessaggio,lungo(300));
		assertEquals("2 "+s(R.string.messaggio),testo(a,R.id.nummessaggi));
		scrivi(a,R.id.messaggiodividimessaggio,"");
		assertEquals(s(R.string.nessmess),testo(a,R.id.nummessaggi));
	}

	@Test
	public void addsRecipientsFromTheAddressBook() {
		contatto("1","Anna",new Object[] {"333 111",Phone.TYPE_MOBILE,null});
		// Bruno has two phones, so a dialog asks which one. A custom type shows its label and the
		// home type shows the home_phone string, each followed by " \n " and the number.
		contatto("2","Bruno",new Object[] {"0612",Phone.TYPE_HOME,null},new Object[] {"0698",Phone.TYPE_CUSTOM,"Barca"});
		contatto("3","Carla");
		contatto("4","Dario",new Object[] {"numero?",Phone.TYPE_MOBILE,null});

		scegli(a,R.id.bottonerubricadividimessaggio,"1");
		// Spaces are removed from a picked number: "333 111" becomes 333111.
		assertEquals("333111",testo(a,R.id.listacontattidividimessaggio));

		scegli(a,R.id.bottonerubricadividimessaggio,"2");
		assertArrayEquals(new CharSequence[] {s(R.string.home_phone)+" \n 0612","Barca \n 0698"},shadowOf(dialogo()).getItems());
		shadowOf(dialogo()).clickOnItem(1);
		// A second pick is added after a semicolon.
		assertEquals("333111;0698",testo(a,R.id.listacontattidividimessaggio));

		scegli(a,R.id.bottonerubricadividimessaggio,"3");
		assertEquals("Carla "+s(R.string.nonumero),toast());

		// A number with no digits is refused with a toast and leaves the recipient list as it was.
		scegli(a,R.id.bottonerubricadividimessaggio,"4");
		assertEquals(s(R.string.numnonval),toast());
		assertEquals("333111;0698",testo(a,R.id.listacontattidividimessaggio));
	}

	@Test
	public void sendsAndRemembersTheModeWhenAsked() {
		// Spaces, commas and dots all separate recipients; the send rewrites the field with
		// semicolons.
		scrivi(a,R.id.listacontattidividimessaggio,"111 222,333.444");
		scrivi(a,R.id.messaggiodividimessaggio,lungo(300));
		a.findViewById(R.id.bottoneinviodividimessaggio).performClick();
		assertEquals(s(R.string.comeinvimess),shadowOf(dialogo()).getTitle().toString());
		((CheckBox)dialogo().findViewById(R.id.skip)).setChecked(true);
		premi(AlertDialog.BUTTON_POSITIVE);

		assertEquals("111;222;333;444",testo(a,R.id.listacontattidividimessaggio));
		final ShadowSmsManager.TextMultipartParams inviato=sms().getLastSentMultipartTextMessageParams();
		assertEquals("444",inviato.getDestinationAddress());
		// 300 characters make two parts, and each part gets its own sent intent.
		assertEquals(2,inviato.getParts().size());
		assertEquals(2,inviato.getSentIntents().size());
		assertEquals(s(R.string.messaggiinviati),toast());
		final SharedPreferences preferenze=a.getSharedPreferences("preferenze",0);
		assertEquals("checked",preferenze.getString("skipMessage",null));
		assertEquals("singolo",preferenze.getString("modalita",null));

		// the mode is remembered: the next send asks nothing, only its progress shows
		sms().clearLastSentMultipartTextMessageParams();
		a.findViewById(R.id.bottoneinviodividimessaggio).performClick();
		idle();
		// The newest dialog is the progress dialog, so no question was asked.
		assertTrue(dialogo() instanceof ProgressDialog);
		assertEquals("444",sms().getLastSentMultipartTextMessageParams().getDestinationAddress());
	}

	@Test
	public void sendsEachPartAsItsOwnSmsWithoutRememberingIt() {
		scrivi(a,R.id.listacontattidividimessaggio,"555");
		scrivi(a,R.id.messaggiodividimessaggio,lungo(300));
		a.findViewById(R.id.bottoneinviodividimessaggio).performClick();
		// Negative sends each part as its own text. The last text sent is the second part, from
		// character 153 on, because one part of a multipart SMS holds 153 GSM characters.
		premi(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("555",sms().getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(lungo(300).substring(153),sms().getLastSentTextMessageParams().getText());
		assertNull(sms().getLastSentMultipartTextMessageParams());
		assertEquals(s(R.string.messaggioinviato),toast());
		// An unchecked skip is still saved, as "NOT checked", but no mode is stored.
		assertEquals("NOT checked",a.getSharedPreferences("preferenze",0).getString("skipMessage",null));
		assertFalse(a.getSharedPreferences("preferenze",0).contains("modalita"));
	}

	@Test
	public void sendRefusesMissingFieldsAndSkipsEmptyRecipients() {
		a.findViewById(R.id.bottoneinviodividimessaggio).performClick();
		assertEquals(s(R.string.contattivuoto),toast());
		scrivi(a,R.id.listacontattidividimessaggio,"111");
		a.findViewById(R.id.bottoneinviodividimessaggio).performClick();
		assertEquals(s(R.string.messaggiovuoto),toast());
		// Neither refusal opened a dialog.
		assertNull(dialogo());

		// ", " between two numbers makes no empty recipient: both get the message
		scrivi(a,R.id.listacontattidividimessaggio,"111, 222");
		scrivi(a,R.id.messaggiodividimessaggio,"ciao");
		a.findViewById(R.id.bottoneinviodividimessaggio).performClick();
		premi(AlertDialog.BUTTON_POSITIVE);
		assertEquals("222",sms().getLastSentMultipartTextMessageParams().getDestinationAddress());
		assertEquals(s(R.string.messaggiinviati),toast());
		// The send button is enabled again once sending is over.
		assertTrue(a.findViewById(R.id.bottoneinviodividimessaggio).isEnabled());
	}

	@Test
	public void shareHoldsTheCurrentText() throws Exception {
		final ShareActionProvider condividi=condivisione(a);
		scrivi(a,R.id.messaggiodividimessaggio,"ciao a tutti");
		assertEquals("ciao a tutti",intentoCondiviso(a).getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(scelto(condividi));
		scrivi(a,R.id.messaggiodividimessaggio,"");
		// With empty text the share intent carries no text, and choosing a target is stopped with
		// a toast.
		assertNull(intentoCondiviso(a).getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(scelto(condividi));
		assertEquals(s(R.string.nonpuoiinviaretestovuoto),toast());
	}

	@Test
	public void menuPastesAndClears() {
		((ClipboardManager)a.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("t"," mondo"));
		scrivi(a,R.id.messaggiodividimessaggio,"ciao");
		assertTrue(menu(a,R.id.incolla));
		assertEquals("ciao mondo",testo(a,R.id.messaggiodividimessaggio));
		scrivi(a,R.id.listacontattidividimessaggio,"111");
		assertTrue(menu(a,R.id.cancellarubrica));
		assertEquals("",testo(a,R.id.listacontattidividimessaggio));
		assertTrue(menu(a,R.id.cancellamessaggio));
		assertEquals("",testo(a,R.id.messaggiodividimessaggio));
		assertTrue(menu(a,R.id.infomenu));
		assertEquals(Info.class.getName(),shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leavesSafely() {
		esce(a,R.id.messaggiodividimessaggio);
	}

	@Test
	public void exitClosesAndGoesHome() {
		assertTrue(menu(a,R.id.esci));
		assertTrue(a.isFinishing());
		assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}
}
