/*
 * Lets the user write a text, encrypt it with Crypt using the key passed in the launching intent's
 * "key" extra, and send it by SMS to a list of numbers or share it. Each edit of the message
 * rebuilds the share intent and restarts a SetLunghezza task that counts how many SMS parts the
 * encrypted text needs. The send button checks the fields, then either shows a dialog that picks
 * single or multiple sending or reuses the choice saved in the "preferenze" preferences, and hands
 * the work to a BackgroundWorker. The contact picker (request code 31) appends chosen numbers to
 * the recipient field, separated by ';'. Menu items show the key, preview the encrypted or
 * decrypted text, paste, clear fields and leave.
 */
package com.soldavo.messageland;

import android.app.AlertDialog;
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

/**
 * Single screen whose fields are filled in onCreate and then shared by the listeners, the inner
 * tasks and the menu handlers.
 */
public class AESActivity extends SherlockActivity {

	EditText messaggio;
	EditText contatti;
	Button rubrica;
	Button invia;
	/**
	 * The activity itself, kept so anonymous listeners and the inner AsyncTasks can pass it as a
	 * Context.
	 */
	AESActivity main;
	/**
	 * The count task started most recently; onTextChanged replaces it on every edit.
	 */
	SetLunghezza controllo;
	TextView numeromessaggi;
	Resources risorse;
	TextWatcher listener;
	Bundle oggettidipadre;
	/**
	 * Read once in onCreate; every encrypt and decrypt call in this class passes it through
	 * Crypt.getRawKey.
	 */
	String key;
	private AdView adView; //banner pubblicitari
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aes_layout);
		main=this;
		
		//abilita back button dell'action bar
		ActionBar ab = getSupportActionBar();

		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		
		// Create the adView
		adView = (AdView) findViewById(R.id.adViewAes);  
		// Initiate a generic request to load it with an ad
        adView.loadAd(new AdRequest());	
		
		
		messaggio=(EditText)findViewById(R.id.messaggioAes);
		contatti=(EditText)findViewById(R.id.listacontattiAes);
		rubrica=(Button)findViewById(R.id.bottonerubricaAes);
		invia=(Button)findViewById(R.id.bottoneinvioAes);
		numeromessaggi=(TextView)findViewById(R.id.nummessaggiAes);
		risorse=this.getResources();
		
		//key
		oggettidipadre=getIntent().getExtras();
		// The launching intent must carry extras with a "key" string, since getExtras() is
		// dereferenced directly.
		key=oggettidipadre.getString("key");
		
		//aggiorna l'intent di condivisione e il conteggio dei messaggi
				listener = new TextWatcher() {
					   public void afterTextChanged(android.text.Editable s) {}

					   public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

					   // Runs on every edit, so the share intent always matches the current
					   // message and the part count is recomputed.
					   public void onTextChanged(CharSequence s, int start, int before, int count) {
						   
						   if (messaggio.length()==0){
							   Intent intent = getBadShareIntent();
							   // mShareActionProvider is only set in onCreateOptionsMenu, so edits
							   // made before the menu exists skip the share update.
							   if (intent!=null && mShareActionProvider!=null)
								   mShareActionProvider.setShareIntent(intent);
							   
						   }else{
							   Intent intent = getOkShareIntent(risorse, messaggio,key);
							   if (intent!=null && mShareActionProvider!=null)
								   mShareActionProvider.setShareIntent(intent);
						   }
						   
					    	// cancel(false) does not stop a running doInBackground, but a
					    	// cancelled AsyncTask does not run onPostExecute, so an older count
					    	// cannot overwrite a newer one.
					    	if (controllo!=null){
					    		controllo.cancel(false);
					    	}
					    	controllo=new SetLunghezza();
					    	controllo.execute();
					   }
					};
				
					
					messaggio.addTextChangedListener(listener);
		
		//BOTTONE RUBRICA
		rubrica.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				// The request code 31 must match the case handled in onActivityResult.
				startActivityForResult(intent, 31);
			}
		});
		
		//BOTTONE INVIA
		invia.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean entra=true;
				// Recipients are checked before the message, so only one toast appears even when
				// both fields are empty.
				if (contatti.getText().length()<1){
					Toast.makeText(main, R.string.contattivuoto, Toast.LENGTH_SHORT).show();
					entra=false;
				}
				else if (messaggio.getText().length()<1){
					Toast.makeText(main, R.string.messaggiovuoto, Toast.LENGTH_SHORT).show();
					entra=false;
				}
				if (entra){
					
			    	AlertDialog.Builder adb=new AlertDialog.Builder(main);
			    	// get dialog_checkbox.xml view
			    	LayoutInflater factory = LayoutInflater.from(main);
			    	final View eulaLayout = factory.inflate(
			    			R.layout.dialog_checkbox, null);
			    	final CheckBox dontShowAgain = (CheckBox) eulaLayout
			    			.findViewById(R.id.skip);
			    	adb.setView(eulaLayout);
			    	adb.setTitle(risorse.getString(R.string.comeinvimess));
			    	adb.setMessage(risorse.getString(R.string.sedecidi));
			    	
			    	//caso 1 -> singolo sms a tutti
			    	adb.setPositiveButton(risorse.getString(R.string.unicomessaggio),new DialogInterface.OnClickListener() {
	    				@Override
	    				public void onClick(DialogInterface dialog, int which) {
	    					// The checkbox state is stored as the string "checked" or "NOT
	    					// checked" under skipMessage, which the send button reads later.
	    					String checkBoxResult = "NOT checked";
	    					if (dontShowAgain.isChecked())
	    						checkBoxResult = "checked";
	    					
	    					// Save the state
	    					SharedPreferences settings = main.getSharedPreferences("preferenze", MODE_PRIVATE);
				    		SharedPreferences.Editor editor = settings.edit();
				    		editor.putString("skipMessage", checkBoxResult);
				    		
				    		
				    		//va scritto nella che la media é singolo
				    		if (checkBoxResult.equals("checked"))
				    			editor.putString("modalita", "singolo");
				    		
				    		editor.commit();
				    		
	    					BackgroundWorker bw=new BackgroundWorker("singolo");
							bw.execute();
	    				}
	    			});
			    	//caso 2 -> più messaggi a tutti
			    	adb.setNegativeButton(risorse.getString(R.string.piumess), new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int which) {
	    					String checkBoxResult = "NOT checked";
	    					if (dontShowAgain.isChecked())
	    						checkBoxResult = "checked";
	    					
	    					// Save the state
	    					SharedPreferences settings = main.getSharedPreferences("preferenze", MODE_PRIVATE);
				    		SharedPreferences.Editor editor = settings.edit();
				    		editor.putString("skipMessage", checkBoxResult);
				    		
				    		
				    		//valuta se salvare sasl le preferenze in base a quella selezionata
				    		if (checkBoxResult.equals("checked"))
				    			editor.putString("modalita", "piu");
				    		
				    		editor.commit();
				    		
	    					BackgroundWorker bw=new BackgroundWorker("piu");
	    					bw.execute();
	    					
	    				}
			    	});
			    	
			    	
			    	// When skipMessage is "checked", no dialog is shown and the saved modalita
			    	// picks the mode. For example "piu" starts BackgroundWorker("piu"); a missing
			    	// or unknown value falls back to "singolo".
			    	SharedPreferences settings = main.getSharedPreferences("preferenze", MODE_PRIVATE);
		    		if (settings.getString("skipMessage", "NOT checked").equals("checked")) {
		    			//se é segnato di saltare il messaggio allora farlo in base alle preferenza
		    				BackgroundWorker bw;
		    				if (settings.getString("modalita", "singolo").equals("singolo")) {
		    					bw=new BackgroundWorker("singolo");
				    			bw.execute();
		    				}else{
		    					if (settings.getString("modalita", "singolo").equals("piu")) {
		    						bw=new BackgroundWorker("piu");
			    					bw.execute();
			    					
		    					}else{
		    					
		    		    			
		    		    			bw=new BackgroundWorker("singolo");
		    		    			bw.execute();
		    					}
		    				}
		    				
		            }else{
		            	//se non si deve saltare mostra il dialogo di scelta
		            	adb.show();
		            }
			    	// Returns after starting a send or showing the dialog; the send itself
			    	// finishes later, in BackgroundWorker.
			    	return; 
				  			    	
				}
				
			}
		});
		
	}
	
	/**
	 * Handles the contact picker. For each picked contact with a phone, it lists that contact's
	 * numbers and appends one to the recipient field through scriviNumero.
	 */
	public void onActivityResult(int reqCode, int resultCode, Intent data) { 
    	super.onActivityResult(reqCode, resultCode, data);

    	switch (reqCode) { 
	    	case (31) : 
	    	if (resultCode == RESULT_OK) { 
	    		Uri contactData = data.getData();
		        Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
		        
		        // The picker URI normally points to one contact, but every returned row is
		        // handled.
		        while (cursor.moveToNext()) {
		        	
		        	String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
					String hasPhone = cursor.getString(cursor.getColumnIndex( ContactsContract.Contacts.HAS_PHONE_NUMBER));
					
					// HAS_PHONE_NUMBER is read as a string and parsed; a contact without a number
					// only gets a toast with its name.
					if (Integer.parseInt(hasPhone) == 1) {
						Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ?", new String[]{contactId}, null);
						
						// The array is sized by the phone cursor's row count, and each entry is
						// built as label + " \n " + number.
						final CharSequence []items=new CharSequence[phones.getCount()];
						int d=0;
						while (phones.moveToNext()) {
							
							if (phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL))!=null){
								// A custom LABEL is used when present; otherwise the numeric TYPE
								// is turned into a localized name by getPhoneLabel.
								items[d] = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL)) + " "+"\n" + " "+ phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							}else{
								items[d] = getPhoneLabel(main,phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))) + " "+"\n" + " "+ phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							}
							d++;
						}

						phones.close();
						//se ci sono almeno 2 numeri
						if (items.length>1){
							
							AlertDialog.Builder builder = new AlertDialog.Builder(main);
						    
						    builder.setItems(items, new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int item) {
						        	
						        	// Gets the number back by splitting the entry on " \n " and
						        	// taking the last piece. For example "Mobile \n 555 0100"
						        	// gives "555 0100", which scriviNumero turns into "5550100".
						        	scriviNumero(items[item].toString().split(" \n ")[items[item].toString().split(" \n ").length-1]);
						        	
						        }
						    });
						    AlertDialog alert = builder.create();
						    alert.show();
						}else{
							
							scriviNumero(items[0].toString().split(" \n ")[items[0].toString().split(" \n ").length-1]);
						}
						
						
					}else{
						
						Toast.makeText(main, name+" "+risorse.getText(R.string.nonumero), Toast.LENGTH_SHORT).show();
					}
		        }
		        cursor.close();
	        
	    	}
    	
    	} 
    }
	/**
	 * The number is checked with isWellFormedSmsAddress before its spaces are removed. A valid
	 * number is appended with ';' as separator (or set alone if the field is empty), and the
	 * cursor moves to the end. Returns true on append; returns false after a toast otherwise.
	 */
	public boolean scriviNumero(String numero){
		
		if(android.telephony.PhoneNumberUtils.isWellFormedSmsAddress(numero)) {

			//cancello gli spazi che ci sono nel numero
			numero=numero.replace(" ", "");
			
			if(contatti.getText().length()<1){
				
				contatti.setText(numero);
			}else{
				contatti.setText(contatti.getText().toString()+";"+numero);
			}
			// Keeps the caret after the text just added, so typing continues at the end.
			contatti.setSelection(contatti.getText().length());
			return true;
		}else{
			Toast.makeText(main, R.string.numnonval, Toast.LENGTH_SHORT).show();
		}
		return false;
	}
	
	/**
	 * Assigned in onCreateOptionsMenu; null before that, which the text listener checks.
	 */
	private ShareActionProvider mShareActionProvider;
    
	@Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate our menu from the resources by using the compat's menu
	        // inflater.
	        getSupportMenuInflater().inflate(R.menu.aes_menu, menu);

	        // Set the share intent to the provider.
	        MenuItem actionItem = menu.findItem(R.id.tastocondividi);
	        mShareActionProvider = (ShareActionProvider) actionItem.getActionProvider();
	        
	        Intent intent;
	        // Checked in case the menu is built before onCreate has assigned messaggio.
	        if (messaggio!=null){
	        	if (messaggio.length()!=0){
					intent = getOkShareIntent(risorse, messaggio,key);
	        	}else{
	        		intent = getBadShareIntent();
	        	}
	        	
	        }else{
	        	intent = getBadShareIntent();
	        }
	        if (intent!=null)
	        mShareActionProvider.setShareIntent(intent);
	        
	        // Accessing the provider object within the application.
	        ShareActionProvider.OnShareTargetSelectedListener mShareButtonClickListener = new ShareActionProvider.OnShareTargetSelectedListener() {
	            @Override
	            public boolean onShareTargetSelected(ShareActionProvider item,Intent intent) {
	            	// An empty message shows a toast instead of letting the share go ahead
	            	// silently.
	            	if (messaggio.length()==0){
	            		Toast.makeText(getApplicationContext(),
	    				        R.string.nonpuoiinviaretestovuoto,
	    				        Toast.LENGTH_LONG).show();
	            		return true;
	            	}else{
	            		return false;
	            	}
	                
	            }
	        };
	        mShareActionProvider.setOnShareTargetSelectedListener(mShareButtonClickListener);
	        
	        return true;
	    }
	
	/**
	 * Builds a text/plain ACTION_SEND with a fixed subject and the encrypted message as
	 * EXTRA_TEXT. If encryption throws, the intent is still returned, but without EXTRA_TEXT. The
	 * parameters shadow the fields of the same name.
	 */
	private Intent getOkShareIntent(Resources risorse, EditText messaggio, String key){
		
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, risorse.getString(R.string.inviatoconmessageland));
        String shareBody;
		try {
			shareBody = Crypt.encrypt(messaggio.getText().toString(), Crypt.getRawKey(key));
		
        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		} catch (Exception e) {
		}
		return intent;
	}
	/**
	 * A text/plain share intent with no body, used while the message is empty.
	 */
	private Intent getBadShareIntent(){
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
		return intent;
		
	}
	
	/**
	 * Sends the encrypted message to every recipient off the UI thread; metodo is "singolo" or
	 * "piu". The result is -4 or -5 when the singolo or piu send throws, any negative value from
	 * the send helper as is, and otherwise the number of recipients.
	 */
	private class BackgroundWorker extends AsyncTask<Void,Integer,Integer>{
		
		ProgressDialog pd;
		String metodo;
		
		public BackgroundWorker(String modo){
			metodo=modo;
		}
		
		@Override
		protected void onPreExecute(){
			// The progress dialog is indeterminate and cannot be cancelled. The two buttons stay
			// disabled until onPostExecute, so a second send cannot start meanwhile.
			pd=ProgressDialog.show(main,risorse.getText(R.string.invioincorso).toString(), risorse.getText(R.string.inviomessaggioincorso).toString(), true, false);
			rubrica.setEnabled(false);
			invia.setEnabled(false);
			
			// Normalizes separators on the UI thread before doInBackground splits the field. For
			// example "111 222,333" becomes "111;222;333".
			contatti.setText(contatti.getText().toString().replace(' ', ';'));
			contatti.setText(contatti.getText().toString().replace('.', ';'));
			contatti.setText(contatti.getText().toString().replace(',', ';'));
			super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(Void ... o){
			
			// The regex ";+" treats runs of separators as one, so "111;;222" gives two recipients,
			// not three.
			String arraycontatti[]=contatti.getText().toString().split(";+");
			// Stays -3 only if metodo matches neither mode; onPostExecute then shows the generic
			// error.
			int rest=-3;
			
			if(metodo.equals("singolo")){
				try {
					rest=DividiMessaggioActivity.invioSingolo(arraycontatti, Crypt.encrypt(messaggio.getText().toString(), Crypt.getRawKey(key)),main);
				} catch (Exception e) {
					return -4;
				}
			}else{
				if(metodo.equals("piu")){
					try {
						rest=DividiMessaggioActivity.invioPiu(arraycontatti, Crypt.encrypt(messaggio.getText().toString(), Crypt.getRawKey(key)),main);
					} catch (Exception e) {
						return -5;
					}
				}
			}
			
			// Any negative code from the helpers is passed up unchanged; success is reported as
			// the recipient count.
			if(rest<0)
				return rest;
			else
				return arraycontatti.length;
		}
		
		@Override
		protected void onPostExecute(Integer i){
			rubrica.setEnabled(true);
			invia.setEnabled(true);
			
			if(pd!=null)
				pd.dismiss();
			
			// The checks run in order. For example 3 recipients show the plural "sent" toast, 1
			// shows the singular one, -1 and -2 have their own messages, and 0, -3 or any other
			// value shows the generic error.
			if(i==-4){
				Toast.makeText(main,"-1 SMS "+ risorse.getString(R.string.noninverrgen),Toast.LENGTH_LONG).show();
			}else if(i==-5){
				Toast.makeText(main,"-2 SMS "+ risorse.getString(R.string.noninverrgen),Toast.LENGTH_LONG).show();
			}else if (i>1){
				Toast.makeText(main,R.string.messaggiinviati,Toast.LENGTH_SHORT).show();
			}else if (i>0){
				Toast.makeText(main,R.string.messaggioinviato,Toast.LENGTH_SHORT).show();
			}else if (i==-1){
				Toast.makeText(main,R.string.caratterinonvalidinumeri,Toast.LENGTH_LONG).show();
			}else if (i==-2){
				Toast.makeText(main,R.string.crashalcuninoninviati,Toast.LENGTH_LONG).show();
			}else
				Toast.makeText(main,R.string.errore,Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Shows how many SMS parts the encrypted message needs. The text is copied in onPreExecute and
	 * split with SmsManager.divideMessage in the background.
	 */
	private class SetLunghezza extends AsyncTask<Void,Integer,Integer>{
    	String testo;
    	protected void onPreExecute(){
    		numeromessaggi.setText(R.string.controllo);
    		// read on the UI thread, so that doInBackground never touches the field
    		testo=messaggio.getText().toString();
    		super.onPreExecute();
    	}
    	protected Integer doInBackground(Void ...o){
    		
    		// An empty message skips encryption and returns 0, which onPostExecute shows as "no
    		// message".
    		if(testo.length()==0){
    			return 0;
    		}else{
    			SmsManager sms =SmsManager.getDefault();
    			int quantimess=0;
    			// If encryption throws, the count stays 0 and is displayed the same way as an
    			// empty message.
    			try {
    				quantimess = sms.divideMessage(Crypt.encrypt(testo, Crypt.getRawKey(key))).size();
    			} catch (Exception e) {
    			}
    			return quantimess;
    		}
    	}
    	protected void onPostExecute(Integer i){
    		if (i==0){
    			numeromessaggi.setText(R.string.nessmess);
    		}else{
    		numeromessaggi.setText(i+" "+risorse.getString(R.string.messaggio));
    		}
    	}
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Stays false only when the encrypt or decrypt menu actions throw; every other handled
		// item sets it to true.
		boolean r=false;
	    switch (item.getItemId()) {
	       
	        case R.id.latuchi:{
	        	Intent intekey = new Intent(main, MessaggioTradotto.class);
	    		intekey.putExtra("testo", key);
	    		intekey.putExtra("titolo", risorse.getString(R.string.latuachiave));
	    		startActivity(intekey);
	    		r=true;
	        	break;
	        }
	        case R.id.anteprimamessconv:{
	        	Intent inte = new Intent(main, MessaggioTradotto.class);
	    		// If encryption fails, the case breaks out with false and no preview screen is
	    		// opened.
	    		try {
					inte.putExtra("testo", Crypt.encrypt(messaggio.getText().toString(), Crypt.getRawKey(key)));
				} catch (Exception e) {
					r=false;
					break;
				}
				inte.putExtra("titolo", risorse.getString(R.string.testotradaes));
        		startActivity(inte);
        		r=true;
	    		
	        	break;
	        }
	        case R.id.traduciaes:{
	        	Intent intent = new Intent(main, MessaggioTradotto.class);
	    		try {
					// Treats the field's content as ciphertext and shows its decryption; if
					// decryption throws, nothing is opened.
					intent.putExtra("testo", Crypt.decrypt(messaggio.getText().toString(), Crypt.getRawKey(key)));
				} catch (Exception e) {
					r=false;
					break;
				}
				intent.putExtra("titolo", risorse.getString(R.string.testotraddaaes));
				startActivity(intent);
				r=true;
	    		
	        	break;
	        }
	        case R.id.incolla:
				// Appends the clipboard text to the end of the message. An empty or missing clip
				// is still reported as handled, but nothing changes.
				android.text.ClipboardManager  clipboard = (android.text.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE); 
				CharSequence sequenza=clipboard.getText();
				if (sequenza==null){
					r=true;
					break;
				}
				String testo=sequenza.toString();
				if (testo==null || testo.length()==0){
					r=true;
					break;
				}
				messaggio.setText(messaggio.getText().toString()+testo);
				r=true;
	            break;
	        case R.id.cancellarubrica:
	        	contatti.setText("");
	        	r=true;
	            break;
	        case R.id.cancellamessaggio:
	        	messaggio.setText("");
	        	r=true;
	            break;
	        case R.id.infomenu:
	        	Intent inten = new Intent(main, Info.class);
	        	startActivity(inten);
	        	r=true;
	            break;
	        // Closes this screen and brings up the home screen. NEW_TASK is set because a HOME
	        // intent starts a separate task.
	        case R.id.esci:
	        	finish();
            	Intent intenta = new Intent(Intent.ACTION_MAIN);
            	intenta.addCategory(Intent.CATEGORY_HOME);
            	intenta.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	main.startActivity(intenta);
            	r=true;
	            break;
	        // Counts the parts of the plaintext, not of the encrypted text. With zero parts the
	        // screen closes at once; otherwise a dialog asks for confirmation.
	        case android.R.id.home:
	        	SmsManager s=SmsManager.getDefault();
	        	
	        	//calcolo il num dei messaggi
				int quantimess=s.divideMessage(messaggio.getText().toString()).size();
	        	if(quantimess<=0){
	        		finish();
	        	}else{
		        	AlertDialog.Builder alert = new AlertDialog.Builder(main);
		        	alert.setMessage(R.string.sicurouscire);
		        	alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int whichButton) {
		        	  finish();
		        	  } 
		        	});
		        	alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
		        	  public void onClick(DialogInterface dialog, int whichButton) {
		        	    // cancel
		        	  }
		        	});
		        	alert.create().show();
	        	}
	        	r=true;
	        	break;
	        case R.id.tastocondividi:
	        	try {
	            	   Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
	                   sharingIntent.setType("text/plain");
	                   String shareBody = Crypt.encrypt(messaggio.getText().toString(), Crypt.getRawKey(key));
	                   sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
	                   startActivity(Intent.createChooser(sharingIntent, risorse.getString(R.string.condividi)));
	                   r=true;
	    		} catch (Exception e) {
	    			r=false;
	    		}
	        	break;
	        default:{
	            return super.onOptionsItemSelected(item);
	        }
	    }
	    return r;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch (keyCode) {

	        case KeyEvent.KEYCODE_BACK:
		        	
	        	// The same exit check as the action bar home button: a plaintext count of zero
	        	// finishes right away, anything else asks first.
	        	SmsManager s=SmsManager.getDefault();
	        	
	        	//calcolo il num dei messaggi
				int quantimess=s.divideMessage(messaggio.getText().toString()).size();
	        	if(quantimess<=0){
	        		finish();
	        		break;
	        	}

	        	AlertDialog.Builder alert = new AlertDialog.Builder(main);
	        	alert.setMessage(R.string.sicurouscire);
	        	alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	        	  public void onClick(DialogInterface dialog, int whichButton) {
	        	    finish();
	        	  }
	        	});
  
	        	alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
	        	  public void onClick(DialogInterface dialog, int whichButton) {
	        	    // cancel
	        	  }
	        	});

	        	AlertDialog alertDialog = alert.create();  
	        	alertDialog.show();  
	        	// The key is handled here, so the system does not close the activity on its own.
	        	return true;
	        }
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Maps a ContactsContract phone TYPE to a localized label taken from risorse. The context
	 * parameter is not read, and TYPE_CUSTOM or any unlisted type gives an empty string.
	 */
	private String getPhoneLabel(Context context, int type) {
		 String tag = "";
		 switch (type) {
			 case ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT:
				 tag = risorse.getString(R.string.assistant_phone);
				 break;
			 case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
				 tag = risorse.getString(R.string.callback_phone);
				 break;
			 case ContactsContract.CommonDataKinds.Phone.TYPE_CAR:
				 tag = risorse.getString(R.string.car_phone);
				 break;
			 case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
				 tag = risorse.getString(R.string.company_main_phone);
				 break;
			 case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
				 tag = risorse.getString(R.string.fax_home_phone);
				 break;
			 case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
				 tag = risorse.getString(R.string.fax_work_phone);
				 break;
			 case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
				 tag = risorse.getString(R.string.home_phone);
				 break;
			 case ContactsContract.CommonDataKinds.Phone.TYPE_ISDN:
				 tag = risorse.getString(R.string.isdn_phone);
				 break;
			 case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
				 tag = risorse.getString(R.string.main_phone);
				 break;
			 case ContactsContract.CommonDataKinds.Phone.TYPE_MMS:
				 tag = risorse.getString(R.string.mms_phone);
				 break;
			 case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
				 tag = risorse.getString(R.string.mobile_phone);
				 break;
			 case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
				 tag = risorse.getString(R.string.other_phone);
				 break;
			 case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
				 tag = risorse.getString(R.string.other_fax_phone);
				 break;
			 case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
				 tag = risorse.getString(R.string.pager_phone);
				 break;
			 case ContactsContract.CommonDataKinds.Phone.TYPE_RADIO:
				 tag = risorse.getString(R.string.radio_phone);
				 break;
			 case ContactsContract.CommonDataKinds.Phone.TYPE_TELEX:
				 tag = risorse.getString(R.string.telex_phone);
				 break;
			 case ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD:
				 tag = risorse.getString(R.string.tty_tdd_phone);
				 break;
			 case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
				 tag = risorse.getString(R.string.work_phone);
				 break;
			 case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
				 tag = risorse.getString(R.string.work_mobile_phone);
				 break;
			 case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:
				 tag = risorse.getString(R.string.work_pager_phone);
				 break;
			 case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
				 tag = "";
				 break;
		 }
		 return tag;
		}
}
