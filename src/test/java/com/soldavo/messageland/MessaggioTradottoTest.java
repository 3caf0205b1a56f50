/*
 * Tests the result screen that the tools open, which takes its action-bar title from the extra
 * titolo and its body from testo. Also tests the Info screen, which reuses the same layout. Each
 * check builds a fresh screen, because a closed one is left finishing.
 */
package com.soldavo.messageland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MessaggioTradottoTest extends AppTest {

	private static MessaggioTradotto aperta() {
		final Intent intent=new Intent(Intent.ACTION_VIEW).setClassName("com.soldavo.messageland",MessaggioTradotto.class.getName())
				.putExtra("titolo","Testo in Morse").putExtra("testo","... --- ...");
		return Robolectric.buildActivity(MessaggioTradotto.class,intent).setup().get();
	}

	@Test
	public void showsCopiesAndCloses() {
		MessaggioTradotto a=aperta();
		assertEquals("Testo in Morse",a.getSupportActionBar().getTitle().toString());
		assertEquals("... --- ...",testo(a,R.id.testo_info));
		// Copy puts the body text on the clipboard and confirms it with a toast.
		assertTrue(menu(a,R.id.copia));
		assertEquals("... --- ...",((ClipboardManager)a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(s(R.string.testocopiato),toast());
		a.findViewById(R.id.bottone_ok_info).performClick();
		assertTrue(a.isFinishing());

		a=aperta();
		assertTrue(shadowOf(a).clickMenuItem(android.R.id.home));
		assertTrue(a.isFinishing());

		a=aperta();
		assertTrue(menu(a,R.id.infomenu));
		assertEquals(Info.class.getName(),shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(menu(a,R.id.esci));
		assertTrue(a.isFinishing());
		// Esci also starts the home screen.
		assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void infoShowsWhatTheAppDoesAndCloses() {
		final Main main=Robolectric.buildActivity(Main.class).setup().get();
		menu(main,R.id.infomenu);
		// Info is built from the intent that Main's info item started.
		Info info=Robolectric.buildActivity(Info.class,shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(s(R.string.app_name),info.getSupportActionBar().getTitle().toString());
		assertEquals(s(R.string.infotesto),testo(info,R.id.testo_info));
		info.findViewById(R.id.bottone_ok_info).performClick();
		assertTrue(info.isFinishing());
		// Built with no intent, Info still closes on up, because it reads no extras.
		info=Robolectric.buildActivity(Info.class).setup().get();
		assertTrue(shadowOf(info).clickMenuItem(android.R.id.home));
		assertTrue(info.isFinishing());
	}
}
