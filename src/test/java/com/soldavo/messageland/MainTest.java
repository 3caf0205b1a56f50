/*
 * Tests Main's launcher list: its four rows with their titles, descriptions and icons, which row
 * opens which tool, the key dialog of the AES row, and the menu. The menu opens Info, finishes
 * Main and clears the saved send mode. Each test builds its own Main, and avviata takes the next
 * started activity out of the shadow's queue.
 */
package com.soldavo.messageland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainTest extends AppTest {

	private Main main() {
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	private static Intent avviata(Main main) {
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void startShowsTheFourRows() {
		final Main main=main();
		final ListView lista=(ListView)main.findViewById(R.id.lista);
		// Each row is {title, description, icon}; a 0 description means the row shows empty text.
		final int[][] righe= {
				{R.string.dividimess,R.string.dividimessdesc,R.drawable.lorem_ipsum_arial_taglio},
				{R.string.convmorse,R.string.convmorsedescr,R.drawable.icona_morse},
				{R.string.codaes,R.string.codaesdescr,R.drawable.icona_aes},
				{R.string.titoloaltri,0,R.drawable.altri}};
		assertEquals(righe.length,lista.getAdapter().getCount());
		for(int i=0; i<righe.length; i++) {
			final View riga=lista.getAdapter().getView(i,null,lista);
			final String titolo=((TextView)riga.findViewById(R.id.testo)).getText().toString();
			System.out.println("Main, row "+i+": "+titolo);
			assertEquals(s(righe[i][0]),titolo);
			assertEquals(righe[i][1]==0 ? "" : s(righe[i][1]),((TextView)riga.findViewById(R.id.descrizione)).getText().toString());
			// The icon is checked by the resource id its drawable was created from.
			assertEquals(righe[i][2],shadowOf(((ImageView)riga.findViewById(R.id.icona)).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void rowsOpenTheirTools() {
		final Main main=main();
		tocca(main,0);
		assertEquals(DividiMessaggioActivity.class.getName(),avviata(main).getComponent().getClassName());
		tocca(main,1);
		assertEquals(MorseActivity.class.getName(),avviata(main).getComponent().getClassName());
		// Row 3 starts no activity.
		tocca(main,3);
		assertNull(avviata(main));
	}

	@Test
	public void tapsBeforeTheListIsBuiltAreDropped() {
		// Only create has run, so the list has no rows yet, and a tap must start nothing.
		final ActivityController<Main> controller=Robolectric.buildActivity(Main.class).create();
		final Main main=controller.get();
		assertEquals(0,((ListView)main.findViewById(R.id.lista)).getAdapter().getCount());
		((ListView)main.findViewById(R.id.lista)).performItemClick(null,0,0);
		idle();
		assertNull(avviata(main));
	}

	@Test
	public void aesRowGeneratesOrAsksForTheKey() {
		final Main main=main();
		tocca(main,2);
		assertEquals(s(R.string.vuoigenerare),shadowOf(dialogo()).getMessage().toString());
		premi(AlertDialog.BUTTON_NEGATIVE); // si
		Intent aes=avviata(main);
		assertEquals(AESActivity.class.getName(),aes.getComponent().getClassName());
		// A generated key is 32 lowercase hex digits, the 16 random bytes of Crypt.random.
		assertTrue(aes.getStringExtra("key").matches("[0-9a-f]{32}"));

		tocca(main,2);
		premi(AlertDialog.BUTTON_POSITIVE); // no: the key is typed
		// Confirming the typed-key dialog with an empty field shows errkey and starts nothing.
		premi(AlertDialog.BUTTON_POSITIVE);
		assertEquals(s(R.string.errkey),toast());
		assertNull(avviata(main));

		tocca(main,2);
		premi(AlertDialog.BUTTON_POSITIVE);
		((TextView)dialogo().findViewById(R.id.chiave)).setText("segreta");
		premi(AlertDialog.BUTTON_POSITIVE);
		aes=avviata(main);
		assertEquals(AESActivity.class.getName(),aes.getComponent().getClassName());
		assertEquals("segreta",aes.getStringExtra("key"));
	}

	@Test
	public void menuOpensInfoClosesAndResetsTheSendMode() {
		final Main main=main();
		main.getSharedPreferences("preferenze",0).edit().putString("skipMessage","checked").putString("modalita","piu").commit();
		// riprpredef removes every saved preference, the remembered send mode included.
		assertTrue(menu(main,R.id.riprpredef));
		assertTrue(main.getSharedPreferences("preferenze",0).getAll().isEmpty());
		assertTrue(menu(main,R.id.infomenu));
		assertEquals(Info.class.getName(),avviata(main).getComponent().getClassName());
		// Opening Info leaves Main running; only esci finishes it.
		assertFalse(main.isFinishing());
		assertTrue(menu(main,R.id.esci));
		assertTrue(main.isFinishing());
	}
}
