/*
 * An Android screen where the user types a text, collects recipient numbers by hand or from the
 * contacts picker, and sends the text as SMS to each recipient. Every change to the text refreshes
 * the share intent and starts a SetLunghezza task that shows how many SMS parts the text needs.
 * Pressing send checks both fields, then uses the mode saved in the "preferenze" SharedPreferences
 * or asks for one in a dialog. A BackgroundWorker then normalises the separators, splits the
 * recipients and calls invioSingolo (one multipart message) or invioPiu (separate messages per
 * part), turning the integer result into a toast. Back and the action bar home button ask for
 * confirmation when the text yields at least one part.
 */
package com.soldavo.messageland;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;

public class DividiMessaggioActivity extends SherlockActivity {

	EditText contatti;
	EditText messaggio;
	Button rubrica;
	Button invia;
	TextView numeromessaggi;
	/**
	 * The most recent part-counting task; each text change cancels it and replaces it with a new
	 * one.
	 */
	SetLunghezza controllo;
	/**
	 * Set to this in onCreate so anonymous listeners and the inner tasks can pass the activity as
	 * a Context.
	 */
	DividiMessaggioActivity main;
	Resources risorse;
	TextWatcher listener;
	/**
	 * Stays null until onCreateOptionsMenu runs, which is why the text watcher checks it before
	 * use.
	 */
	private ShareActionProvider mShareActionProvider;
	private AdView adView;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dividi_messaggio_layout);
		main = this;
		ActionBar ab = getSupportActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		
		// Creare l'adview
		this.adView = (AdView)this.findViewById(R.id.adViewDividiMessaggio);
		this.adView.loadAd(new AdRequest());
		
		
		messaggio = (EditText)findViewById(R.id.messaggiodividimessaggio);
		contatti = (EditText)findViewById(R.id.listacontattidividimessaggio);
		rubrica = (Button)findViewById(R.id.bottonerubricadividimessaggio);
		invia = (Button)findViewById(R.id.bottoneinviodividimessaggio);
		numeromessaggi = (TextView)findViewById(R.id.nummessaggi);
		risorse = getResources();
		
		// Only onTextChanged does work; the other two callbacks are left empty.
		listener = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
			int count) {
				
				// An empty text gets a share intent with no extras; any other text gets one
				// carrying the subject string and the current text.
				if (messaggio.length() == 0)
				{
					Intent intent = getBadShareIntent();
					if (intent != null && mShareActionProvider != null)
			        mShareActionProvider.setShareIntent(intent);
				}
				else 
				{
					Intent intent = getOkShareIntent(risorse, messaggio);
					if (intent != null && mShareActionProvider != null)
			        mShareActionProvider.setShareIntent(intent);
				}
				
				// cancel(false) lets a running doInBackground finish, but a cancelled AsyncTask
				// gets onCancelled instead of onPostExecute, so only the newest count reaches the
				// label.
				if (controllo != null)
					controllo.cancel(false);
				// A fresh instance is needed on every change because an AsyncTask can be executed
				// only once.
				controllo = new SetLunghezza();
				controllo.execute();
				
			}
		};
	
		
		messaggio.addTextChangedListener(listener);
		
		rubrica.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			    // Request code 31 is the one onActivityResult matches to handle the picked
			    // contact.
			    startActivityForResult(intent, 31);
			}
		});
		
		invia.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Recipients are checked before the text, so with both fields empty only the
				// recipients toast appears.
				if (contatti.getText().length() >= 1)
				{
					if (messaggio.getText().length() >= 1)
					{
						AlertDialog.Builder adb = new AlertDialog.Builder(main);
						LayoutInflater adbInflater = LayoutInflater.from(main);
						View eulaLayout = adbInflater.inflate(R.layout.dialog_checkbox, null);
						// The checkbox in the inflated layout decides whether the choice made in
						// this dialog is remembered.
						final CheckBox dontShowAgain = (CheckBox) eulaLayout.findViewById(R.id.skip);
						adb.setView(eulaLayout);
						adb.setTitle(risorse.getString(R.string.comeinvimess));
						adb.setMessage(risorse.getString(R.string.sedecidi));
						// The positive button picks "singolo" (one multipart message per
						// recipient) and the negative button picks "piu" (one separate message per
						// part).
						adb.setPositiveButton(risorse.getString(R.string.unicomessaggio), new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int which) {
						    	// The flag is stored as the string "checked" or "NOT checked", not
						    	// as a boolean, and every read compares against the string
						    	// "checked".
						    	String checkBoxResult = "NOT checked";
						    	if (dontShowAgain.isChecked())
						    	{
						    		checkBoxResult = "checked";
						    	}
						    	
						    	SharedPreferences settings = main.getSharedPreferences("preferenze", MODE_PRIVATE);
						    	SharedPreferences.Editor editor = settings.edit();
						    	
						    	editor.putString("skipMessage", checkBoxResult);
						    	
						    	// modalita is written only when the box is ticked, so an unticked
						    	// choice leaves any saved mode as it was.
						    	if (checkBoxResult.equals("checked"))
						    		editor.putString("modalita", "singolo");
						 
						    	// commit writes synchronously, so the saved choice is in place
						    	// before the worker starts.
						    	editor.commit();
						    	BackgroundWorker bw = new BackgroundWorker("singolo");
						    	bw.execute();
						    }
						});
						adb.setNegativeButton(risorse.getString(R.string.piumess), new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int which) {

						    	String checkBoxResult = "NOT checked";
						    	if (dontShowAgain.isChecked())
						    	{
						    		checkBoxResult = "checked";
						    	}
						    	
						    	SharedPreferences settings = main.getSharedPreferences("preferenze", MODE_PRIVATE);
						    	SharedPreferences.Editor editor = settings.edit();
						    	
						    	editor.putString("skipMessage", checkBoxResult);
						    	
						    	if (checkBoxResult.equals("checked"))
						    		editor.putString("modalita", "piu");
						 
						    	editor.commit();
						    	BackgroundWorker bw = new BackgroundWorker("piu");
						    	bw.execute();
						    }
						});
			
						
						// Once skipMessage holds "checked" the dialog is never shown again and the
						// saved modalita is used instead. A missing or unknown value falls back to
						// "singolo"; for example, modalita "piu" starts BackgroundWorker("piu").
						SharedPreferences settings = main.getSharedPreferences("preferenze", MODE_PRIVATE);
						if(!settings.getString("skipMessage","NOT checked").equals("checked"))        
						{
							adb.show();
						}
						else
						{
							if(settings.getString("modalita","singolo").equals("singolo"))
					    	{
								BackgroundWorker bw = new BackgroundWorker("singolo");
								bw.execute();
					    	}
							else if(settings.getString("modalita","singolo").equals("piu"))
					    	{
								BackgroundWorker bw = new BackgroundWorker("piu");
								bw.execute();
					    	}
					    	else
					    	{
								BackgroundWorker bw = new BackgroundWorker("singolo");
								bw.execute();
					    	}
						}
					}
					else
					{
						Toast.makeText(main, R.string.messaggiovuoto, Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(main, R.string.contattivuoto, Toast.LENGTH_SHORT).show();
				}

			} 
		});

	}
	
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
	    super.onActivityResult(reqCode, resultCode, data);

	      // Only request code 31 is handled; every other result is passed to super and then
	      // ignored.
	      switch (reqCode) {
	      case (31) :
	        if (resultCode == RESULT_OK) {
	        	
	        Uri contactData = data.getData();
	        // The query on the picked contact's URI returns that contact's rows from the contacts
	        // table, and each row is handled in turn.
	        Cursor cursor =  getContentResolver().query(contactData, null, null, null, null);
	        while (cursor.moveToNext()) {
		        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
		        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
		        String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
		        // HAS_PHONE_NUMBER is read as a string and parsed, and only the value 1 leads to
		        // the phone lookup.
		        if (Integer.parseInt(hasPhone) == 1)
		        {
					// Fetches all phone rows for this contact id; items is sized to the row count
					// and filled in cursor order.
					Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
					final CharSequence[] items = new CharSequence[phones.getCount()];
					int d = 0;
			        while (phones.moveToNext()) 
			        {
			        	// A custom LABEL is shown when present; otherwise the TYPE code is turned
			        	// into a localized name by getPhoneLabel. Each entry has the form "label
			        	// \n number".
			        	if(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL)) != null)
			        	{
			        		items[d] = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL)) + " \n " +  phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			        	}
			        	else
			        	{
			        		items[d] = getPhoneLabel(main, phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))) + " \n " +  phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			        	}
			        	d++;
			        	
			        }
			        phones.close();
			        
			        // With more than one number the user picks one from a list; otherwise the
			        // single entry is used directly.
			        if (items.length > 1)
			        {
			        	AlertDialog.Builder builder = new AlertDialog.Builder(main);
			 
			        	builder.setItems(items, new DialogInterface.OnClickListener() 
			        	{
			        	    public void onClick(DialogInterface dialog, int item) {
			        	    	// The number is the text after the last " \n " separator; for
			        	    	// example, "Home \n 555 123" gives "555 123", and scriviNumero
			        	    	// then removes the spaces.
			        	    	scriviNumero(items[item].toString().split(" \n ")[items[item].toString().split(" \n ").length - 1]);
			        	    }
			        	});
			        	AlertDialog alert = builder.create();
			        	alert.show();
			        }
			        else
			        {
			        	String num = items[0].toString().split(" \n ")[items[0].toString().split(" \n ").length - 1];
			        	scriviNumero(num);
			        }
		        }
		        else
		        {
		        	// Tells the user, by display name, that the chosen contact has no phone
		        	// number.
		        	Toast.makeText(main,  name + " " +  risorse.getText(R.string.nonumero), Toast.LENGTH_SHORT).show();
		        }
		       
	        }
	        cursor.close();
	      }
	    }
	  
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Inflates the menu, keeps the share provider in a field for the text watcher, and sets an
		// initial intent that matches the current text.
		getSupportMenuInflater().inflate(R.menu.dividi_messaggio_menu, menu);
		
	    // Locate MenuItem with ShareActionProvider
	    MenuItem item = menu.findItem(R.id.tastocondividi);

	    // Fetch and store ShareActionProvider
	    mShareActionProvider = (ShareActionProvider) item.getActionProvider();
	    
	    Intent intent;
		
		// messaggio is checked for null before use; a missing field gets the same bare intent as
		// an empty text.
		if (messaggio != null)
		{
			if (!(messaggio.length() == 0))
			{
				intent = getOkShareIntent(risorse, messaggio);
			}

			else
			{
				intent = getBadShareIntent();
			}
		}
		else
		{
			intent = getBadShareIntent();
		}
		
		if (intent != null)
        mShareActionProvider.setShareIntent(intent);
	    
	    // When the text is empty, a toast tells the user that an empty text cannot be shared and
	    // the listener returns true; otherwise it returns false.
	    ShareActionProvider.OnShareTargetSelectedListener mShareButtonClickListener = new ShareActionProvider.OnShareTargetSelectedListener(){
	   		@Override
	   		public boolean onShareTargetSelected(
	   				ShareActionProvider source, Intent intentHold) {
	   			
	   			boolean result = true;

	    		if (messaggio.length() == 0)
	    		{
	    			Toast.makeText(getApplicationContext(), R.string.nonpuoiinviaretestovuoto, Toast.LENGTH_LONG).show();
	    		}
	    		else
	    		{
	    			result = false;
	    		}
	   			return result;
	   		}};
	   		
	    mShareActionProvider.setOnShareTargetSelectedListener(mShareButtonClickListener);
	    
	    return true;
		
	}

	/**
	 * Builds a plain-text ACTION_SEND with a fixed subject from resources and a snapshot of the
	 * current text.
	 */
	private Intent getOkShareIntent(Resources risorse, EditText messaggio) {
		
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT,
				risorse.getString(R.string.inviatoconmessageland));
		intent.putExtra(Intent.EXTRA_TEXT, messaggio.getText().toString());
		
		return intent;
		
	}
	
	/**
	 * A plain-text ACTION_SEND with no subject or text, used while the text is empty.
	 */
	private Intent getBadShareIntent() {
		
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		
		return intent;
		
	}
	
	/**
	 * Adds one number to the recipient field if isWellFormedSmsAddress accepts it, with spaces
	 * removed and a ";" before it when the field already has content. For example, field "123" and
	 * number "456 789" give "123;456789". Returns false and shows a toast when the number is
	 * rejected.
	 */
	public boolean scriviNumero(String numero)
	{
		boolean result = true;
		if (PhoneNumberUtils.isWellFormedSmsAddress(numero))
		{
			if (contatti.getText().length() < 1 )
			{
				contatti.setText(numero.replace(" ", ""));
			}
			else
			{
				contatti.setText(contatti.getText().toString() + ";" + numero.replace(" ", ""));
			}
			// Moves the cursor to the end so the user's next typing goes after the added number.
			contatti.setSelection(contatti.getText().length());

		}
		else
		{
			Toast.makeText(main, R.string.numnonval, Toast.LENGTH_SHORT).show();
			result = false;
		}

		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result;
		switch (item.getItemId())
		{
			// The home button and the back key follow the same rule: if dividing the text yields
			// no parts the activity finishes at once, otherwise a yes/no dialog asks first.
			case android.R.id.home:
				// app icon in action bar clicked
				SmsManager smsManager = SmsManager.getDefault();
				ArrayList<String> messaggiotmp = smsManager.divideMessage(messaggio.getText().toString());
				int lunghezza = messaggiotmp.size();

				if (lunghezza <= 0)
				{
					finish();
				}
				else
				{
					AlertDialog.Builder alert = new AlertDialog.Builder(main);

				    alert.setMessage(R.string.sicurouscire);

				    alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) {
				        	finish();
				        }
				    });

				    alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) {
				            // Canceled.
				        }
				    });
				    AlertDialog alertDialog = alert.create();
				    alertDialog.show();
				}
				result = true;
				break;
			case R.id.incolla:
				// Uses the text-only android.text.ClipboardManager; getText returns null when the
				// clipboard holds no text, which is handled just below.
				ClipboardManager clipBoard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				CharSequence sequenza = clipBoard.getText();

				if (sequenza == null)
				{
					result = true;
					break;
				}

				String clipboard = sequenza.toString();
	
				if (clipboard != null && clipboard.length() != 0)
				{
					// The clipboard text is appended to the end of the message; setText fires the
					// text watcher, so the part count and the share intent update too.
					messaggio.setText(messaggio.getText().toString() + clipboard);
				}
				result = true;
				break;
			case R.id.cancellarubrica:
				contatti.setText("");
				result = true;
				break;
			case R.id.cancellamessaggio:
				// Clearing through setText also fires the watcher, which resets the count label
				// and the share intent.
				messaggio.setText("");
				result = true;
				break;
			case R.id.infomenu:
				Intent inte = new Intent(main,
							Info.class);

				startActivity(inte);
				result = true;
				break;
			// Finishes this screen and starts the launcher's home activity; NEW_TASK is set on the
			// home intent.
			case R.id.esci:
				finish();
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				main.startActivity(intent);
				result = true;
				break;
			default:
				// Any item not listed here is handed to the superclass for its default handling.
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		switch (keycode) 
		{
	        // The back key asks for confirmation only when the text yields at least one part;
	        // returning true inside the branch consumes the key.
	        case KeyEvent.KEYCODE_BACK:

        		SmsManager smsManager = SmsManager.getDefault();
        		ArrayList<String> messaggiotmp = smsManager.divideMessage(messaggio.getText().toString());
        		int lunghezza = messaggiotmp.size();

        		if (lunghezza <= 0)
        		{
        			finish();
        		}
        		else
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(main);

			    alert.setMessage(R.string.sicurouscire);

			    alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			        	finish();
			        }
			    });

			    alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			            // Canceled.
			        }
			    });
			    
			    AlertDialog alertDialog = alert.create();
			    alertDialog.show();
			    // The key is handled here, so the system does not close the activity on its own.
			    return true;
			    }
	            // This is reached only after finish() has been called, and the key is then also
	            // passed to super below, as are all other keys.
	            break;
	    }
			return super.onKeyDown(keycode, e);
	}
	
	/**
	 * Maps a Phone.TYPE code to a localized label. TYPE_CUSTOM and any code not listed give an
	 * empty label.
	 */
	private String getPhoneLabel(Context context, int type_id){
	    String phoneLabel = "";
	    switch (type_id) {
	    case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
	        phoneLabel = "";
	            break;
	    case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
	        phoneLabel = risorse.getString(R.string.home_phone);
	            break;
	    case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
	        phoneLabel = risorse.getString(R.string.mobile_phone);
	            break;
	    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
	        phoneLabel = risorse.getString(R.string.work_phone);
	            break;
	    case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
	        phoneLabel = risorse.getString(R.string.fax_work_phone);
	            break;
	    case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
	        phoneLabel = risorse.getString(R.string.fax_home_phone);
	            break;
	    case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
	        phoneLabel = risorse.getString(R.string.pager_phone);
	            break;
	    case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
	        phoneLabel = risorse.getString(R.string.other_phone);
	            break;
	    case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
	        phoneLabel = risorse.getString(R.string.callback_phone);
	            break;
	    case ContactsContract.CommonDataKinds.Phone.TYPE_CAR:
	        phoneLabel = risorse.getString(R.string.car_phone);
	            break;
	    case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
	        phoneLabel = risorse.getString(R.string.company_main_phone);
	            break;
	    case ContactsContract.CommonDataKinds.Phone.TYPE_ISDN:
	        phoneLabel = risorse.getString(R.string.isdn_phone);
	            break;
	    case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
	        phoneLabel = risorse.getString(R.string.main_phone);
	            break;
	    case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
	        phoneLabel = risorse.getString(R.string.other_fax_phone);
	            break;
	    case ContactsContract.CommonDataKinds.Phone.TYPE_RADIO:
	        phoneLabel = risorse.getString(R.string.radio_phone);
	            break;
	    case ContactsContract.CommonDataKinds.Phone.TYPE_TELEX:
	        phoneLabel = risorse.getString(R.string.telex_phone);
	            break;
	    case ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD:
	        phoneLabel = risorse.getString(R.string.tty_tdd_phone);
	            break;
	    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
	        phoneLabel = risorse.getString(R.string.work_mobile_phone);
	            break;
	    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:
	        phoneLabel = risorse.getString(R.string.work_pager_phone);
	            break;
	    case ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT:
	        phoneLabel = risorse.getString(R.string.assistant_phone);
	            break;
	    case ContactsContract.CommonDataKinds.Phone.TYPE_MMS:
	        phoneLabel = risorse.getString(R.string.mms_phone);
	            break;
	    }
	    return phoneLabel;
	}

	/**
	 * Sends in the background using the mode in metodo ("singolo" or "piu"). It returns the number
	 * of recipients on success and otherwise the negative code from the send method, or -3 when
	 * metodo matches neither mode.
	 */
	private class BackgroundWorker extends AsyncTask <Void, Integer, Integer> {
		
		/**
		 * Shown in onPreExecute and dismissed in onPostExecute on the UI thread.
		 */
		ProgressDialog pd = null;
		
		String metodo;
		
		public BackgroundWorker(String method)
		{
			metodo = method;
		}
		
        protected void onPreExecute() {
        	// The progress dialog is indeterminate and not cancelable, so it stays until the task
        	// finishes.
        	pd = ProgressDialog.show(main,
					risorse.getText(R.string.invioincorso).toString(),
					risorse.getText(
							R.string.inviomessaggioincorso).toString(),
					true, false);
        	// Disabling both buttons prevents a second send or a contact pick while this task
        	// runs.
        	rubrica.setEnabled(false);
			invia.setEnabled(false);
			// Spaces, dots and commas all become ";" on the UI thread before doInBackground reads
			// the field. For example, "123, 456" becomes "123;;456".
			contatti.setText(contatti.getText().toString().replace(' ', ';'));
			contatti.setText(contatti.getText().toString().replace('.', ';'));
			contatti.setText(contatti.getText().toString().replace(',', ';'));
            super.onPreExecute();
        }

 		@Override
        protected Integer doInBackground(Void... params) {
        	
			// The ";+" pattern treats a run of separators as one, so "123;;456" splits into two
			// recipients, and split drops trailing empties, so "123;" gives just one.
			String[] arraycontatti = contatti.getText().toString().split(";+");
			
			// -3 is kept when metodo is neither known mode and ends in the generic error toast.
			Integer rest = -3;
			
			if (metodo.equals("singolo"))
			{
				 rest = invioSingolo(arraycontatti, messaggio.getText().toString(), main);
			}
			else if (metodo.equals("piu"))
			{
				 rest = invioPiu(arraycontatti, messaggio.getText().toString(), main);
			}
			  
		  	  	// On success the recipient count replaces the 0 result, so 3 recipients return 3
		  	  	// and onPostExecute picks the plural toast.
		  	  	if (rest >= 0)
		  	  	{
		  	  		return arraycontatti.length;
		  	  	}
		  	  	else
		  	  	{
		  	  		return rest;
		  	  	}
        }

		@Override
		protected void onPostExecute(Integer i) {
			rubrica.setEnabled(true);
			invia.setEnabled(true);

			if (pd != null)
			{
				pd.dismiss();
			}

			// Results above 1 give the plural toast and exactly 1 the singular toast; -1 and -2
			// have their own messages. Anything else gives the generic error, for example 0 when
			// the field held only separators and the split gave no recipients.
			if (i > 1)
			{	
				Toast.makeText(main, R.string.messaggiinviati,
						Toast.LENGTH_SHORT).show();
			}
			else if (i > 0)
			{
				Toast.makeText(main, R.string.messaggioinviato,
						Toast.LENGTH_SHORT).show();
			}
			else if (i == -1)
			{
				Toast.makeText(
						main,
						R.string.caratterinonvalidinumeri,
						Toast.LENGTH_LONG).show();
			}
			else if (i == -2)
			{	
				Toast.makeText(
						main,
						R.string.crashalcuninoninviati,
						Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(main, R.string.errore, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Divides the text once and sends it to each recipient in turn with sendMultipartTextMessage.
	 * Each part gets its own sent-status PendingIntent. Returns 0 when all sends are handed over,
	 * -1 when SmsManager throws IllegalArgumentException, and -2 for any other exception.
	 */
	public static int invioSingolo(String[] arraycontatti, String testo, Context main)
	{
		int result = 0;
		
		SmsManager smsManager = SmsManager.getDefault();
	    ArrayList<String> messaggio;
	    messaggio = smsManager.divideMessage(testo);
		// stops at the first contact that fails
		for (int i = 0; i < arraycontatti.length && result == 0; i++)
		{
			try
			{
				ArrayList<PendingIntent> sentPendingIntents = new ArrayList <PendingIntent> ();
				for (int p = 0; p < messaggio.size(); p++)
			    {
					// Each part's broadcast goes to SmsSentReceiver with the recipient, the
					// 1-based part number, the total number of parts and that part's text.
					Intent miaIntentMessaggio = new Intent(main,SmsSentReceiver.class);
					miaIntentMessaggio.putExtra("destinatario", arraycontatti[i]);
					miaIntentMessaggio.putExtra("numeroMessaggio", (p + 1));
					miaIntentMessaggio.putExtra("numeroTotaleMessaggio", messaggio.size());
					miaIntentMessaggio.putExtra("testo", messaggio.get(p));
					PendingIntent sentPI = PendingIntent.getBroadcast(main,
					(int)(Math.random() * 1000 ) + p, miaIntentMessaggio, 0);
					// The list index equals the part index, so each sent intent lines up with the
					// part at the same position in messaggio.
					sentPendingIntents.add(p, sentPI);
			    } 
				smsManager.sendMultipartTextMessage(arraycontatti[i], null, messaggio,sentPendingIntents, null);            
			}
			catch (IllegalArgumentException e)
			{
				result = -1;
			}
			catch (Exception e)
			{
				result = -2;
			}
		}
		
		return result;
	}
	
	/**
	 * Same loop as invioSingolo, but each part goes out as its own sendTextMessage call, so the
	 * recipient gets separate messages instead of one multipart message. The return codes are the
	 * same: 0, -1 or -2.
	 */
	public static int invioPiu(String[] arraycontatti, String testo, Context main)
	{
		int result = 0;
		
		SmsManager smsManager = SmsManager.getDefault();
	    ArrayList<String> messaggio;
	    messaggio = smsManager.divideMessage(testo);
		// stops at the first contact that fails
		for (int i = 0; i < arraycontatti.length && result == 0; i++)
		{
			try
			{
				for (int p = 0; p < messaggio.size(); p++)
			    {
					Intent miaIntentMessaggio = new Intent(main,SmsSentReceiver.class);
					miaIntentMessaggio.putExtra("destinatario", arraycontatti[i]);
					miaIntentMessaggio.putExtra("numeroMessaggio", (p + 1));
					miaIntentMessaggio.putExtra("numeroTotaleMessaggio", messaggio.size());
					miaIntentMessaggio.putExtra("testo", messaggio.get(p));
					PendingIntent sentPI = PendingIntent.getBroadcast(main,
					(int)(Math.random() * 1000 ) + p, miaIntentMessaggio, 0);

					// An exception on a later part leaves the parts already sent to this recipient
					// in place, and no further recipients are tried.
					smsManager.sendTextMessage(arraycontatti[i], null, messaggio.get(p), sentPI, null);
			    } 
			}
			catch (IllegalArgumentException e)
			{
				result = -1;
			}
			catch (Exception e)
			{
				result = -2;
			}
		}
		
		return result;
	}
	
	/**
	 * Works out how many SMS parts the current text needs and shows the count in the
	 * numeromessaggi label.
	 */
	private class SetLunghezza extends AsyncTask<Void, Integer, Integer> {
		
		String testo;
		
		protected void onPreExecute() {
			
			// The label shows a placeholder string while the count runs.
			numeromessaggi.setText(R.string.controllo);
			// The text is read here, on the UI thread, so doInBackground never touches the field.
			testo = messaggio.getText().toString();
			
            super.onPreExecute();
        }
		
        @Override
        protected Integer doInBackground(Void... params) {
			
        	Integer lunghezza = 0;
			// An empty text skips divideMessage and reports 0 parts.
			if(testo.length() == 0)
				{
					lunghezza = 0;
				}
				else
				{
       				SmsManager smsManager = SmsManager.getDefault();
       				ArrayList<String> messaggiotmp = smsManager.divideMessage(testo);
       				lunghezza = messaggiotmp.size();
				}
			return lunghezza;
        }

	@Override
	protected void onPostExecute(Integer i) {
		
		// 0 shows the no-message string; any other count is shown before a word from resources, so
		// a text needing 3 parts shows "3 " followed by that word.
		if (i == 0)
		{
			numeromessaggi.setText(R.string.nessmess);
		}
		else
		{
			numeromessaggi.setText(i + " " + risorse.getString(R.string.messaggio));
		}
		
	}
	}
}
