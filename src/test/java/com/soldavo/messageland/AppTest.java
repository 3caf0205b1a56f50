package com.soldavo.messageland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.android.internal.telephony.ISms;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the tests share. The phone's side, which the host (Robolectric) lacks, stands in here:
 * an "isms" telephony service, so that SmsManager splits and sends (Robolectric's SmsManager
 * shadow records what is sent), and the contacts app, a provider for the contacts authority that
 * holds the contacts a test adds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void host() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		final ISms isms=(ISms)Proxy.newProxyInstance(ISms.class.getClassLoader(),new Class<?>[] {ISms.class},
				(proxy,method,args) -> method.getName().equals("asBinder") ? new Binder()
						: method.getReturnType()==boolean.class ? false
						: method.getReturnType()==int.class ? 0 : null);
		ShadowServiceManager.addBinderService("isms",ISms.class,isms);
		// the phone keeps what was sent last across tests
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
		Rubrica.contatti.clear();
		Rubrica.numeri.clear();
		Robolectric.setupContentProvider(Rubrica.class,ContactsContract.AUTHORITY);
	}

	/** The contacts app: the contacts a test adds, by id, and their phone rows. */
	public static class Rubrica extends ContentProvider {
		static final Map<String,Object[]> contatti=new HashMap<>();
		static final List<Object[]> numeri=new ArrayList<>();

		@Override
		public Cursor query(Uri uri,String[] projection,String selection,String[] args,String sort) {
			if(uri.getPathSegments().get(0).equals("contacts")) {
				final MatrixCursor c=new MatrixCursor(new String[] {Contacts._ID,Contacts.DISPLAY_NAME,Contacts.HAS_PHONE_NUMBER});
				c.addRow(contatti.get(uri.getLastPathSegment()));
				return c;
			}
			// the phones of one contact: "contact_id = ?" with its argument, or "contact_id = 5"
			final String id=args!=null ? args[0] : selection.replaceAll("\\D","");
			final MatrixCursor c=new MatrixCursor(new String[] {Phone.CONTACT_ID,Phone.NUMBER,Phone.TYPE,Phone.LABEL});
			for(final Object[] numero : numeri)
				if(numero[0].equals(id))
					c.addRow(numero);
			return c;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri,ContentValues values) { return null; }
		@Override public int delete(Uri uri,String selection,String[] args) { return 0; }
		@Override public int update(Uri uri,ContentValues values,String selection,String[] args) { return 0; }
	}

	/** Adds a contact; each phone is {number, type, label}. */
	static void contatto(String id,String nome,Object[]... telefoni) {
		Rubrica.contatti.put(id,new Object[] {id,nome,telefoni.length>0 ? "1" : "0"});
		for(final Object[] t : telefoni)
			Rubrica.numeri.add(new Object[] {id,t[0],t[1],t[2]});
	}

	/** Taps the address-book button and picks the contact in the contacts app. */
	static void scegli(Activity a,int rubrica,String id) {
		a.findViewById(rubrica).performClick();
		final ShadowActivity.IntentForResult pick=shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK,pick.intent.getAction());
		shadowOf(a).receiveResult(pick.intent,Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI,Long.parseLong(id))));
		idle();
	}

	/** Taps a row of Main's list. */
	static void tocca(Main main,int riga) {
		((ListView)main.findViewById(R.id.lista)).performItemClick(null,riga,riga);
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Chooses an item of the screen's own options menu; false when it is not there or not handled. */
	static boolean menu(Activity a,int id) {
		final boolean r=a.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL,id,0);
		idle();
		return r;
	}

	static void scrivi(Activity a,int id,String testo) {
		((TextView)a.findViewById(id)).setText(testo);
		idle();
	}

	static String testo(Activity a,int id) {
		return ((TextView)a.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static AlertDialog dialogo() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void premi(int bottone) {
		dialogo().getButton(bottone).performClick();
		idle();
	}

	/** The share item's provider, from the screen's own menu. */
	static ShareActionProvider condivisione(SherlockActivity a) throws Exception {
		final Method sherlock=SherlockActivity.class.getDeclaredMethod("getSherlock");
		sherlock.setAccessible(true);
		final Object abs=sherlock.invoke(a);
		final Field menu=abs.getClass().getDeclaredField("mMenu");
		menu.setAccessible(true);
		return (ShareActionProvider)((Menu)menu.get(abs)).findItem(R.id.tastocondividi).getActionProvider();
	}

	/** The intent that the share action offers now. */
	static Intent intentoCondiviso(Context c) throws Exception {
		final Method get=Class.forName("com.actionbarsherlock.widget.ActivityChooserModel").getDeclaredMethod("get",Context.class,String.class);
		get.setAccessible(true);
		final Object model=get.invoke(null,c,ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
		final Method intent=model.getClass().getDeclaredMethod("getIntent");
		intent.setAccessible(true);
		return (Intent)intent.invoke(model);
	}

	/** A share target is chosen; true when the screen stops it. */
	static boolean scelto(ShareActionProvider condividi) throws Exception {
		final Field f=ShareActionProvider.class.getDeclaredField("mOnShareTargetSelectedListener");
		f.setAccessible(true);
		final boolean fermato=((ShareActionProvider.OnShareTargetSelectedListener)f.get(condividi)).onShareTargetSelected(condividi,new Intent());
		idle();
		return fermato;
	}

	static void indietro(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** Back and up with text ask first; no stays, yes closes; with no text back closes at once. */
	static void esce(Activity a,int messaggio) {
		scrivi(a,messaggio,"ciao");
		indietro(a);
		assertEquals(s(R.string.sicurouscire),shadowOf(dialogo()).getMessage().toString());
		assertFalse(a.isFinishing());
		premi(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(a.isFinishing());
		assertTrue(shadowOf(a).clickMenuItem(android.R.id.home));
		idle();
		assertFalse(a.isFinishing());
		premi(AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());

		shadowOf(a).resetIsFinishing();
		scrivi(a,messaggio,"");
		indietro(a);
		assertTrue(a.isFinishing());
	}
}
