/*
 * Lets the user type plain text, converts it to Morse code, shows how many SMS parts the Morse
 * text needs, and sends it by SMS to a semicolon-separated list of numbers. onCreate wires the
 * views: every edit refreshes the share intent and restarts a SetLunghezza task that recounts the
 * parts, while the send button picks a send mode and hands off to a BackgroundWorker. The contact
 * button starts the system picker with request code 31, and onActivityResult turns the chosen
 * contact into a number that scriviNumero appends to the recipients field. The fields messaggio,
 * contatti, mShareActionProvider and controllo are shared by the listeners, both tasks and the
 * menu code. mShareActionProvider is assigned only in onCreateOptionsMenu, so code that runs
 * before the menu exists has to check it for null.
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

import java.util.Locale;

public class MorseActivity extends SherlockActivity {
	EditText messaggio;
	EditText contatti;
	Button rubrica;
	Button invia;
	TextView numeromessaggi;
	Resources risorse;
	/**
	 * Holds this activity so that anonymous listeners and inner tasks can use it as a Context or
	 * dialog owner without qualifying this.
	 */
	MorseActivity main;
	/**
	 * The most recently started part-count task; kept so that the next keystroke can cancel it
	 * before starting a new one.
	 */
	SetLunghezza controllo;
	private AdView adView;
	TextWatcher listener;
	/**
	 * Stays null until onCreateOptionsMenu runs, which is why the text watcher guards every use of
	 * it.
	 */
	private ShareActionProvider mShareActionProvider;
    
	/**
	 * Binds the views and installs every listener; nothing is sent or counted until the user types
	 * or taps.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.morse_layout);
		main=this;
		
	    // Enables the home button so that onOptionsItemSelected receives android.R.id.home and can
	    // ask for confirmation before leaving.
	    ActionBar ab = this.getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        
        //mostra la freccia indietro accanto all'icona
        ab.setDisplayHomeAsUpEnabled(true);
		//Qua carico il banner
		adView = (AdView) this.findViewById(R.id.adViewDividiMessaggio);
		adView.loadAd(new AdRequest());
		messaggio = (EditText) findViewById(R.id.messaggiodividimessaggio);
	    contatti = (EditText) findViewById(R.id.listacontattidividimessaggio);
	    rubrica = (Button) findViewById(R.id.bottonerubricadividimessaggio);
	    invia = (Button) findViewById(R.id.bottoneinviodividimessaggio);
	    numeromessaggi=(TextView) findViewById(R.id.nummessaggi);
	    risorse=getResources();
	    // Only onTextChanged does work; the other two callbacks are required by the interface and
	    // left empty.
	    listener=new TextWatcher(){

			@Override
			public void afterTextChanged(Editable arg0) {
				
				}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

				
			}

			// Keeps the share menu in step with the text: an empty message gets an intent with no
			// extras, a non-empty one gets the Morse version as EXTRA_TEXT.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(messaggio.length()==0){
					
					Intent intent=getBadShareIntent();

					if(intent!=null){
                       	if(mShareActionProvider!=null){
                       		mShareActionProvider.setShareIntent(intent);
                       	}
                       
					}
				}
				else{
					Intent intent=getOkShareIntent(risorse, messaggio);

					if(intent!=null){
                       	if(mShareActionProvider!=null){
                       		mShareActionProvider.setShareIntent(intent);
                       	}
                       
					}
				}
				//ricalcola in background il numero di messaggi
				if (controllo!=null){
					// cancel(false) lets a running count finish its work but, as AsyncTask does
					// for cancelled tasks, skips its onPostExecute, so only the newest task writes
					// the part count to numeromessaggi.
					controllo.cancel(false);
				}
				controllo=new SetLunghezza();
				controllo.execute();
			}
	    	
	    };
	    messaggio.addTextChangedListener(listener);
	    
	    // Request code 31 is the one onActivityResult switches on; changing it here means changing
	    // it there too.
	    rubrica.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
		    	Intent intent = new Intent(Intent.ACTION_PICK,
		                ContactsContract.Contacts.CONTENT_URI);
		        startActivityForResult(intent, 31);				
			}
	    	
	    });
	    
	    invia.setOnClickListener(new View.OnClickListener(){

	    	
			@Override
			public void onClick(View arg0) {
				// Both fields must hold at least one character; the recipients are checked first,
				// so an empty recipients field shows its toast even when the message is empty too.
				if(contatti.getText().length()>=1){
					if(messaggio.getText().length()>=1){
						
						// Builds a dialog with a "don't ask again" checkbox; the positive button
						// means one message and the negative button means several.
						AlertDialog.Builder adb=new AlertDialog.Builder(main);
						LayoutInflater adbInflater = LayoutInflater.from(main);
		                View eulaLayout = adbInflater.inflate(R.layout.dialog_checkbox, null);
		                final CheckBox dontShowAgain = (CheckBox) eulaLayout.findViewById(R.id.skip);
		                adb.setView(eulaLayout);
						adb.setTitle(risorse.getString(R.string.comeinvimess));
						adb.setMessage(risorse.getString(R.string.sedecidi));
						adb.setPositiveButton(risorse.getString(R.string.unicomessaggio), 
							new DialogInterface.OnClickListener() {
							// Stores "checked" or "NOT checked" under skipMessage; the mode is
							// saved under modalita only when the box is ticked, so later taps skip
							// the dialog and reuse that mode.
							public void onClick(DialogInterface dialog, int which) {
								String checkBoxResult = "NOT checked";
							    if (dontShowAgain.isChecked()){
							         checkBoxResult = "checked";
							    }
							    //salva la preferenza
							    SharedPreferences settings = main.getSharedPreferences("preferenze", MODE_PRIVATE);
							    SharedPreferences.Editor editor = settings.edit();
							    editor.putString("skipMessage", checkBoxResult);
							    if(checkBoxResult.equals("checked")){
							    	editor.putString("modalita", "singolo");
							    }
							    editor.commit();
								// Sending runs in BackgroundWorker so that the progress dialog
								// stays visible and the UI thread is not blocked during the SMS
								// calls.
								BackgroundWorker bw=new BackgroundWorker("singolo");
								bw.execute();
							}
						});
						adb.setNegativeButton(risorse.getString(R.string.piumess), 
							new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String checkBoxResult = "NOT checked";
							    if (dontShowAgain.isChecked()){
							         checkBoxResult = "checked";
							    }
							    //salva la preferenza
							    SharedPreferences settings = main.getSharedPreferences("preferenze", MODE_PRIVATE);
							    SharedPreferences.Editor editor = settings.edit();
							    editor.putString("skipMessage", checkBoxResult);
							    if(checkBoxResult.equals("checked")){
							    	editor.putString("modalita", "piu");
							    }
							    editor.commit();						    
								BackgroundWorker bw=new BackgroundWorker("piu");
								bw.execute();
						}
						});
						// The builder is always prepared, but it is shown only when skipMessage is
						// not "checked"; otherwise the saved modalita decides at once.
						SharedPreferences settings = main.getSharedPreferences("preferenze", MODE_PRIVATE);
						String skipMessage = settings.getString("skipMessage", "NOT checked");
						
						if (!skipMessage.equals("checked")){
							adb.show();
						}
						else{
							// "singolo" is also the default when modalita is missing, so a saved
							// skip with no mode sends a single message.
							if(settings.getString("modalita", "singolo").equals("singolo")){
								BackgroundWorker bw=new BackgroundWorker("singolo");
								bw.execute();
							}
							else{
								 if(settings.getString("modalita", "singolo").equals("piu")){
									BackgroundWorker bw=new BackgroundWorker("piu");
									bw.execute();
								}
								else{//l'opzione non è corretta, invio singolo
									// Any stored value other than "singolo" or "piu" falls back to
									// a single send.
									BackgroundWorker bw=new BackgroundWorker("singolo");
									bw.execute();
								}		
							}
							
						}
						
					}
					else {
						Toast.makeText(main, R.string.messaggiovuoto, Toast.LENGTH_SHORT).show();
					}
				}
				else {
					Toast.makeText(main, R.string.contattivuoto, Toast.LENGTH_SHORT).show();
				}
			}
	    	
	    });
	     
	}
	
    /**
     * Handles only the contact-picker result (code 31); other request codes and a cancelled pick
     * change nothing.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
           case (31) :
              if (resultCode == RESULT_OK) {
                 Uri contactData = data.getData();
                 // The picked URI normally yields one contact row; the loop handles each row it
                 // gets.
                 Cursor cursor =  getContentResolver().query(contactData, null, null, null, null);
                 while (cursor.moveToNext()) {
                   String name=cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                   String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                   String hasNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                   // HAS_PHONE_NUMBER is read as a string and parsed; a value of 1 means phone
                   // rows exist, anything else shows the "no number" toast for that contact.
                   if (Integer.parseInt(hasNumber) == 1) 
                   {
                      // Fetches every phone row whose CONTACT_ID equals the picked contact's _ID.
                      Cursor numbers = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = "+ contactId, null, null);
                      
                      // items has one slot per phone row and d walks them in cursor order, so
                      // items[d] matches the d-th number.
                      final CharSequence items[]=new CharSequence[numbers.getCount()];
                      int d=0;
                      while (numbers.moveToNext()) 
                      {
                         
                         // Each entry is "label \n number"; a custom LABEL wins, otherwise the
                         // numeric TYPE is turned into localized text by getPhoneLabel (possibly
                         // an empty string).
                         if (numbers.getString(numbers.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL))!=null) {
                            items[d]=numbers.getString(numbers.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL))+" \n "+numbers.getString(numbers.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                         }
                         else {
                            items[d]=getPhoneLabel(main,numbers.getInt(numbers.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)))+" \n "+numbers.getString(numbers.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));}
                         d++;
                         
                      }
                      numbers.close();
                      // With more than one number the user picks from a list; otherwise the first
                      // entry is used directly.
                      if(items.length>1){
                         AlertDialog.Builder builder = new AlertDialog.Builder(main);
                         builder.setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                               // The number is the last piece after splitting on " \n ", e.g.
                               // "Mobile \n 555 0100" splits to ["Mobile", "555 0100"] and passes
                               // "555 0100" to scriviNumero.
                               scriviNumero(items[item].toString().split(" \n ")[(items[item].toString().split(" \n ")).length-1]);
                            }
                         });
                         AlertDialog alert = builder.create();
                         alert.show();
                      }
                      else{
                         scriviNumero(items[0].toString().split(" \n ")[(items[0].toString().split(" \n ")).length-1]);
                      }
                   }
                   else {
                      // Shown per contact row without a number; nothing is added to the recipients
                      // field.
                      Toast.makeText(main,name+" "+risorse.getText(R.string.nonumero), Toast.LENGTH_SHORT).show();
                   }
                 }           
                 cursor.close();
              }
              break;
        }
     }	
	
    /**
     * Also sets the first share intent, because the text watcher can only update the provider once
     * this method has assigned it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu resource file.
        getSupportMenuInflater().inflate(R.menu.morse_menu, menu);

        // Locate MenuItem with ShareActionProvider
         MenuItem item = menu.findItem(R.id.tastocondividi);

        // Fetch and store ShareActionProvider
         mShareActionProvider = (ShareActionProvider) item.getActionProvider();

        // messaggio is checked for null as well; any case without text gets the bare intent with
        // no extras.
        Intent intent = null;
        if(messaggio!=null){
		if(messaggio.length()!=0){
			 intent=getOkShareIntent(risorse, messaggio);
		}
        else{
        	intent=getBadShareIntent();
        	}
        }
        else{
        	intent=getBadShareIntent();
        }
        
        if(intent!=null){
        	 mShareActionProvider.setShareIntent(intent);       
        }
        
    // Implement ShareActionProvider OnShareTargetSelectedListener
		mShareActionProvider.setOnShareTargetSelectedListener
		     (new ShareActionProvider.OnShareTargetSelectedListener() {
		         // Shows a toast when the user picks a share target while the message is empty,
		         // since the bare intent carries no text.
		         @Override
		         public boolean onShareTargetSelected(ShareActionProvider source, 
		                                              Intent intent) {
		             if(messaggio.length()==0){
		                 Toast.makeText(getApplicationContext(), R.string.nonpuoiinviaretestovuoto, Toast.LENGTH_LONG).show();
		             	return true;
		             }
		             else {
		                 return false;
		             }
		         }
		     });
		
        return true;
    }
    
    /**
     * Shares the Morse form of the message as plain text, with a fixed localized subject.
     */
    private Intent getOkShareIntent(Resources risorse, EditText messaggio){
         Intent intent = new Intent(Intent.ACTION_SEND);
         intent.setType("text/plain");
         intent.putExtra(Intent.EXTRA_SUBJECT, risorse.getString(R.string.inviatoconmessageland));
         intent.putExtra(Intent.EXTRA_TEXT, convertiInMorse(messaggio.getText().toString()));
         
         return intent;
    	
    }
    /**
     * Plain-text ACTION_SEND with no extras, used whenever there is no message to share.
     */
    private Intent getBadShareIntent(){
         Intent intent = new Intent(Intent.ACTION_SEND);
         intent.setType("text/plain");
         return intent;
    }
	
	/**
	 * Appends a number to the recipients field and returns whether it was accepted; invalid input
	 * shows a toast and leaves the field unchanged.
	 */
	public boolean scriviNumero(String numero){
	      // The check runs on the number as given, spaces included; the spaces are removed only
	      // when the number is written.
	      if(PhoneNumberUtils.isWellFormedSmsAddress(numero)){
		      if(contatti.getText().length()<1){
	              contatti.setText(numero.replace(" ",""));     
		       }
	              else{
	              // Numbers are separated by ';', which matches the ";+" split in
	              // BackgroundWorker; e.g. "3331" plus "444 5" gives "3331;4445".
	              contatti.setText(contatti.getText().toString()+";"+numero.replace(" ",""));     
	       }
	              // Moves the cursor to the end so that further typing continues after the last
	              // number.
	              contatti.setSelection(contatti.getText().length());
	     }
	     else{
	              Toast.makeText(main,R.string.numnonval, Toast.LENGTH_SHORT).show();
	              return false;
	     }
	         return true;
	}
	
    /**
     * Routes each menu choice; every handled item returns true, and unknown ids go to the
     * superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
    	Intent intent;
        switch(item.getItemId()){
        // Reads the field as Morse and shows its decoded text in MessaggioTradotto, passing the
        // text as "testo" and a caption as "titolo".
        case R.id.traducimorse:
        	intent=new Intent(main,MessaggioTradotto.class);
      		intent.putExtra("testo", convertiDaMorse(messaggio.getText().toString()));
      		intent.putExtra("titolo", risorse.getString(R.string.testotraddamors));
      		startActivity(intent);
        	return true;
        case R.id.esci:
        	// Closes this activity and then brings up the home screen; FLAG_ACTIVITY_NEW_TASK
        	// starts the launcher in its own task.
        	this.finish();
            final Intent intenta = new Intent(Intent.ACTION_MAIN);
            intenta.addCategory(Intent.CATEGORY_HOME);
            intenta.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            main.startActivity(intenta);
      	  return true;

        case R.id.infomenu:
            intent=new Intent(main,Info.class);
            startActivity(intent);
        return true;
           
        // Preview: the same MessaggioTradotto screen, but with the message encoded to Morse.
        case R.id.anteprimamessconv:
        	intent=new Intent(main,MessaggioTradotto.class);
      		intent.putExtra("testo", convertiInMorse(messaggio.getText().toString()));
      		intent.putExtra("titolo", risorse.getString(R.string.testotradmors));
      		startActivity(intent);
        return true;
        case R.id.cancellamessaggio:
            messaggio.setText("");
        return true;
        
        case R.id.cancellarubrica:
        	contatti.setText("");
        return true;
        
        case R.id.incolla:
        	 ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        	 CharSequence sequenza = clipboard.getText();
        	 // An empty clipboard returns early; otherwise its text is appended to the end of the
        	 // message, not inserted at the cursor.
        	 if(sequenza==null){
        		 return true;
        	 }
        	 String tmp=sequenza.toString();
        	 if(tmp!=null){
        		 if(tmp.length()!=0){
        			 messaggio.setText(messaggio.getText().toString()+tmp);
        		 }
        	 }
		return true;
        
            // Explicit share through a chooser, independent of the ShareActionProvider intent.
            case R.id.tastocondividi:
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = convertiInMorse(messaggio.getText().toString());
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent,risorse.getString(R.string.condividi)));
                return true;
            case android.R.id.home:
            	SmsManager smsManager = SmsManager.getDefault();
            	// Counts SMS parts of the raw text (not its Morse form); with no parts the
            	// activity closes at once, otherwise a yes/no dialog asks before closing.
            	int quantimess=smsManager.divideMessage(messaggio.getText().toString()).size();
            	if(quantimess<=0){
            		finish();
            	}
            	else{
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
	
	            	AlertDialog alertDialog=alert.create();
	            	alertDialog.show();
            	}
            	return true;
           
            default:
            	
            return super.onOptionsItemSelected(item);
        }
    }
	 
    /**
     * Back mirrors the home button: it confirms before leaving when the field splits into at least
     * one SMS part.
     */
    public boolean onKeyDown(int keycode, KeyEvent e) {
        switch(keycode) {
            case KeyEvent.KEYCODE_BACK:
            	SmsManager smsManager = SmsManager.getDefault();
            	int quantimess=smsManager.divideMessage(messaggio.getText().toString()).size();
            	// With no parts finish() is called and control then falls through to the
            	// superclass handler.
            	if(quantimess<=0){
            		finish();
            	}
            	else{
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
	
	            	AlertDialog alertDialog=alert.create();
	            	alertDialog.show();
	            	// il tasto indietro è gestito qui, altrimenti l'activity si chiuderebbe comunque
	            	return true;
            	}

                // Reached only when no dialog was shown; any other key also goes to the
                // superclass.
                break;

            }
            return super.onKeyDown(keycode, e);
    }
	 
	/**
	 * Maps a ContactsContract phone TYPE to a localized label from risorse; a type not listed,
	 * such as TYPE_CUSTOM, yields an empty string.
	 */
	private String getPhoneLabel(Context context, int iPhoneLabel)
    {
       String strPhoneLabel = "";
       switch(iPhoneLabel)
       {
          case ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT:
             strPhoneLabel = risorse.getString(R.string.assistant_phone);
         break;
     
          case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
         strPhoneLabel = risorse.getString(R.string.callback_phone);
         break;
     
          case ContactsContract.CommonDataKinds.Phone.TYPE_CAR:
         strPhoneLabel = risorse.getString(R.string.car_phone);
         break;
     
          case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
         strPhoneLabel = risorse.getString(R.string.company_main_phone);
         break;
     
          case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
         strPhoneLabel = risorse.getString(R.string.fax_home_phone);
         break;
     
          case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
         strPhoneLabel = risorse.getString(R.string.fax_work_phone);
         break;
     
          case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
             strPhoneLabel = risorse.getString(R.string.home_phone);
             break;
     
          case ContactsContract.CommonDataKinds.Phone.TYPE_ISDN:
             strPhoneLabel = risorse.getString(R.string.isdn_phone);
         break;
     
          case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
             strPhoneLabel = risorse.getString(R.string.main_phone);
         break;
     
          case ContactsContract.CommonDataKinds.Phone.TYPE_MMS:
         strPhoneLabel = risorse.getString(R.string.mms_phone);
         break;
     
          case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
         strPhoneLabel = risorse.getString(R.string.mobile_phone);
         break;
     
          case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
         strPhoneLabel = risorse.getString(R.string.other_phone);
         break;
     
          case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
         strPhoneLabel = risorse.getString(R.string.other_fax_phone);
         break;
     
          case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
         strPhoneLabel = risorse.getString(R.string.pager_phone);
         break;
     
          case ContactsContract.CommonDataKinds.Phone.TYPE_RADIO:
         strPhoneLabel = risorse.getString(R.string.radio_phone);
         break;
     
          case ContactsContract.CommonDataKinds.Phone.TYPE_TELEX:
         strPhoneLabel = risorse.getString(R.string.telex_phone);
         break;
     
          case ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD:
         strPhoneLabel = risorse.getString(R.string.tty_tdd_phone);
         break;
     
          case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
         strPhoneLabel = risorse.getString(R.string.work_phone);
         break;
     
          case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
         strPhoneLabel = risorse.getString(R.string.work_mobile_phone);
         break;
     
          case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:
         strPhoneLabel = risorse.getString(R.string.work_pager_phone);
         break;
     
          default:
             strPhoneLabel = "";
             break;
       }
       return strPhoneLabel;
    }
    
   /**
    * Sends the Morse message off the UI thread in the mode given to the constructor and reports
    * the outcome with a toast.
    */
   private class BackgroundWorker extends AsyncTask<Void,Integer,Integer>{
       ProgressDialog pd;
       /**
        * Either "singolo" or "piu"; any other value skips both send calls and leaves the result at
        * -3.
        */
       String metodo="singolo";

       public BackgroundWorker(String modo){
		   super();
		   metodo=modo;
	   }
	   
	   @Override
	   protected void onPreExecute(){
		   // The progress dialog is indeterminate and not cancelable, and both buttons are
		   // disabled until onPostExecute, so a second send cannot start meanwhile.
		   pd=ProgressDialog.show(main, risorse.getText(R.string.invioincorso).toString(),risorse.getText(R.string.inviomessaggioincorso).toString(), true, false);
		   rubrica.setEnabled(false);
		   invia.setEnabled(false);
		   // Turns spaces, dots and commas into ';' so that every common separator becomes the one
		   // the split uses; e.g. "111, 222" becomes "111;;222".
		   contatti.setText(contatti.getText().toString().replace(' ', ';'));
           contatti.setText(contatti.getText().toString().replace('.', ';'));
           contatti.setText(contatti.getText().toString().replace(',', ';'));
		   super.onPreExecute();
	   }
	   
	   protected Integer doInBackground(Void... v) {
		   int risultato=-3;
           
			
		   // ";+" treats a run of separators as one, so "111;;222" gives ["111", "222"]; a leading
		   // separator leaves an empty first element.
		   String[] arraycontatti=contatti.getText().toString().split(";+");
		   
		   
		   // Both send paths get the Morse-encoded text and the recipient array; their return
		   // value is negative on failure.
		   if(metodo.equals("singolo")){
    		   risultato=DividiMessaggioActivity.invioSingolo(arraycontatti,convertiInMorse(messaggio.getText().toString()),main);
	        }
		   else{
			   if(metodo.equals("piu")){
			       risultato=DividiMessaggioActivity.invioPiu(arraycontatti,convertiInMorse(messaggio.getText().toString()),main);
			   }
		   }
	       // On success the task reports how many recipients were in the array instead of the send
	       // call's own value, and on failure it reports the negative code unchanged.
	       return risultato>=0 ? arraycontatti.length : risultato;
       }

       /**
        * Re-enables the buttons first, so the screen is usable again whatever the result.
        */
       @Override
       protected void onPostExecute(Integer i){
    	   rubrica.setEnabled(true);
		   invia.setEnabled(true);
    	   if(pd!=null){
	           pd.dismiss();
	       }
           // Above 1 gives the plural toast and exactly 1 the singular one; -1 and -2 have their
           // own messages, and anything else, including 0 or -3, gets the generic error.
           if(i>1){
    		   Toast.makeText(main, R.string.messaggiinviati, Toast.LENGTH_SHORT).show();
    	   }
    	   else{
    		   if(i>0){
    			   Toast.makeText(main, R.string.messaggioinviato, Toast.LENGTH_SHORT).show(); 
    		   }
    		   else{
    			   if(i==-1){
    				   Toast.makeText(main, R.string.caratterinonvalidinumeri, Toast.LENGTH_LONG).show(); 
    			   }
    			   else{
    				   if(i==-2){
	    				   Toast.makeText(main, R.string.crashalcuninoninviati, Toast.LENGTH_LONG).show();    					   
    				   }
    				   else{
	    				   Toast.makeText(main, R.string.errore, Toast.LENGTH_LONG).show();    					   

    				   }
    			   }
    		   }
    	   }
       }	
   }
   /**
    * Counts how many SMS parts the Morse form of the current text needs and writes the count to
    * numeromessaggi.
    */
   private class SetLunghezza extends AsyncTask<Void,Integer,Integer>{
       String testo;
       @Override
	   protected void onPreExecute(){
	       numeromessaggi.setText(R.string.controllo);
	       // read on the UI thread, so that doInBackground never touches the field
	       testo=messaggio.getText().toString();
		   super.onPreExecute();
	   }
	   
	   protected Integer doInBackground(Void... v) {
		   // An empty message gives 0, which onPostExecute shows as the "no messages" text.
		   if (testo.length()==0){
			   return 0;
		   }
       SmsManager smsManager = SmsManager.getDefault();
       // The count is taken on the Morse text, which is much longer than the typed text.
       return smsManager.divideMessage(convertiInMorse(testo)).size();

       }

       /**
        * e.g. a result of 3 shows "3 " followed by the localized word from R.string.messaggio.
        */
       protected void onPostExecute(Integer i){
    	   if(i==0){
    		   numeromessaggi.setText(R.string.nessmess);
    	   }
    	   else{
    		   numeromessaggi.setText(i+" "+risorse.getString(R.string.messaggio));
    	   }
       }
   }
   /**
    * Encodes text to Morse: each character becomes its code preceded by one space, then the single
    * leading space is dropped; null or empty input gives "".
    */
   public String convertiInMorse(String s){
  	   if (s==null){
  		 return "";
  	   }
         String ritorno="";
  	   if (s.equals("")){
        	return ritorno;
  	   }
        // Uppercasing with Locale.ROOT makes the result independent of the device language.
        String stringa=s.toUpperCase(Locale.ROOT);
        char lettera;
        // e.g. "AB C" builds " .-", then " .- -...", then " .- -...  // " for the space, then " .-
        // -...  //  -.-.", and the leading space is trimmed at the end.
        for (int a=0; a<stringa.length(); a++){
     	   lettera=stringa.charAt(a);
            switch(lettera){
            case 'A':
                   ritorno+=" "+".-";
                   break;
            case 'a':
                ritorno+=" "+".-";
                break;
                
            case 'B':

                ritorno+=" "+"-...";
                break;
            case 'b':
                ritorno+=" "+"-...";
                break;
                
            case 'C':
                ritorno+=" "+"-.-.";
                break;
            case 'c':
                ritorno+=" "+"-.-.";
                break;
                
            case 'D':
                ritorno+=" "+"-..";
                break;
            case 'd':
                ritorno+=" "+"-..";
                break;
                
            case 'E':
                ritorno+=" "+".";
                break;
            case 'e':
                ritorno+=" "+".";
                break;
                
            case 'F':
                ritorno+=" "+"..-.";

                break;
            case 'f':
                ritorno+=" "+"..-.";

                break;
                
            case 'G':
                ritorno+=" "+"--.";

                break;
            case 'g':
                ritorno+=" "+"--.";

                break;
               
            case 'H':
                ritorno+=" "+"....";

                break;
            case 'h':
                ritorno+=" "+"....";

                break;
                
            case 'I':
                ritorno+=" "+"..";

                break;
            case 'i':
                ritorno+=" "+"..";

                break;
                
            case 'J':
                ritorno+=" "+".---";

                break;
            case 'j':
                ritorno+=" "+".---";

                break;
                
            case 'K':
                ritorno+=" "+"-.-";

                break;
            case 'k':
                ritorno+=" "+"-.-";

                break;
                
            case 'L':
                ritorno+=" "+".-..";

                break;
            case 'l':
                ritorno+=" "+".-..";

                break;
                
            case 'M':
                ritorno+=" "+"--";

                break;
            case 'm':
                ritorno+=" "+"--";

                break;
                
            case 'N':
                ritorno+=" "+"-.";

                break;
            case 'n':
                ritorno+=" "+"-.";

                break;
                
                
            case 'O':
                ritorno+=" "+"---";

                break;
            case 'o':
                ritorno+=" "+"---";

                break;
                
            case 'P':
                ritorno+=" "+".--.";

                break;
            case 'p':
                ritorno+=" "+".--.";

                break;
                
            case 'Q':
                ritorno+=" "+"--.-";

                break;
            case 'q':
                ritorno+=" "+"--.-";

                break;
                
            case 'R':
                ritorno+=" "+".-.";

                break;
            case 'r':
                ritorno+=" "+".-.";

                break;
                
            case 'S':
                ritorno+=" "+"...";

                break;
            case 's':
                ritorno+=" "+"...";

                break;  
                
            case 'T':
                ritorno+=" "+"-";

                break;
            case 't':
                ritorno+=" "+"-";

                break;
                
            case 'U':
                ritorno+=" "+"..-";

                break;
            case 'u':
                ritorno+=" "+"..-";

                break;
                
            case 'V':
                ritorno+=" "+"...-";

                break;
            case 'v':
                ritorno+=" "+"...-";

                break;
                
            case 'W':
                ritorno+=" "+".--";

                break;
            case 'w':
                ritorno+=" "+".--";

                break;
                
            case 'X':
                ritorno+=" "+"-..-";

                break;
            case 'x':
                ritorno+=" "+"-..-";

                break;
                
            case 'Y':
                ritorno+=" "+"-.--";

                break;
            case 'y':
                ritorno+=" "+"-.--";

                break;
                
            case 'Z':
                ritorno+=" "+"--..";

                break;
            case 'z':
                ritorno+=" "+"--..";

                break;
                
            // Accented and extended Latin letters have their own codes; convertiDaMorse maps these
            // codes back.
            case 'À':
                ritorno+=" "+".--.-";

                break;
            case 'à':
                ritorno+=" "+".--.-";

                break;
                
            case 'Æ':
                ritorno+=" "+".-.-";

                break;
                
            case 'Ç':
                ritorno+=" "+"-.-..";

                break;
                
            case 'È':
                ritorno+=" "+".-..-";

                break;
            case 'è':
                ritorno+=" "+".-..-";

                break;
                
            case 'É':
                ritorno+=" "+"..-..";

                break;
            case 'é':
                ritorno+=" "+"..-..";

                break;
                
            case 'Ì':
                ritorno+=" "+".---.";

                break;
            case 'ì':
                ritorno+=" "+".---.";

                break;
                
            case 'Ð':
                ritorno+=" "+"..--.";

                break;
                
            case 'Ñ':
                ritorno+=" "+"--.--";

                break;
                
            case 'Ò':
                ritorno+=" "+"---.";

                break;
            case 'ò':
                ritorno+=" "+"---.";

                break;
                
            case 'Ù':
                ritorno+=" "+"..--";

                break;
            case 'ù':
                ritorno+=" "+"..--";

                break;          
                
            case 'Þ':
                ritorno+=" "+".--..";

                break;
                
            // Digits and the punctuation below use five- to seven-symbol codes.
            case '1':
                ritorno+=" "+".----";

                break;
                
            case '2':
                ritorno+=" "+"..---";

                break;
                
            case '3':
                ritorno+=" "+"...--";

                break;
                
            case '4':
                ritorno+=" "+"....-";

                break;
                
            case '5':
                ritorno+=" "+".....";

                break;
                
            case '6':
                ritorno+=" "+"-....";

                break;
                
            case '7':
                ritorno+=" "+"--...";

                break;
                
            case '8':
                ritorno+=" "+"---..";

                break;
                
            case '9':
                ritorno+=" "+"----.";

                break;
                
            case '0':
                ritorno+=" "+"-----";

                break;
                
            case '.':
                ritorno+=" "+".-.-.-";

                break;
                
            case ',':
                ritorno+=" "+"--..--";
                break;
                
            case ':':
                ritorno+=" "+"---...";

                break;
                
            case '?':
                ritorno+=" "+"..--..";

                break;
                
            case '=':
                ritorno+=" "+"-...-";

                break;
                
            case '(':
                ritorno+=" "+"-.--.";

                break;
                
            case ')':
                ritorno+=" "+"-.--.-";

                break;
                
            case '"':
                ritorno+=" "+".-..-.";

                break;
                
            case '\'':
                ritorno+=" "+".----.";

                break;
                
            case '/':
                ritorno+=" "+"-..-.";
                break;
                
            case '@':
                ritorno+=" "+".--.-.";
                break;
                
            case '!':
                ritorno+=" "+"-.-.--";
                break;
                
            case '+':
                ritorno+=" "+".-.-.";
                break;
                
            case '-':
                ritorno+=" "+"-....-";

                break;
                
            case '_':
                ritorno+=" "+"..--.-";
                break;
                
            case '$':
                ritorno+=" "+"...-..-";

                break;
                
            // A space becomes " // " after the usual separator space, so words are split by "  //
            // ", which contains the " // " that convertiDaMorse splits on.
            case ' ':
                ritorno+=" "+" // ";

                break;                
            // Characters with no code are copied unchanged, still preceded by a space.
            default:
                ritorno+=" "+lettera;
            }        	
        }
        // ritorno cannot be empty here, because the input is non-empty and every character appends
        // at least two characters.
        if (ritorno.charAt(0)==' '){
     	   ritorno=ritorno.substring(1);
        }
        return ritorno;
   }
   
   /**
    * Decodes space-separated Morse codes grouped into words by " // "; each word is followed by
    * one space, and unknown tokens are copied as they are.
    */
   public String convertiDaMorse(String s){
      if (s==null){
     	 return "";
       }
      if (s.equals("")){
         return "";
       }
         String ritorno="";
       // e.g. ".- -...  //  -.-." splits into ".- -... " and " -.-."; splitting these on " " gives
       // [".-", "-..."] and ["", "-.-."].
       String[] parole = s.split(" // ");
       
       String[][] lettere=new String[parole.length][];
       for (int i=0; i<parole.length; i++){
         // A leading space produces an empty token, which matches no code and appends nothing in
         // the final else.
         lettere[i]=parole[i].split(" ");
         for (int l=0; l<lettere[i].length; l++){
          if (lettere[i][l].equals(" ")){
             ritorno+= " ";
          }
          else if (lettere[i][l].equals(".-")){
             // Letters are produced in lowercase even though convertiInMorse works from uppercase.
             ritorno+="a";
          }
          else if (lettere[i][l].equals("-...")){
             ritorno+="b";
          }
          else if (lettere[i][l].equals("-.-.")){
             ritorno+="c";
          }
          else if (lettere[i][l].equals("-..")){
             ritorno+="d";
          }
          else if (lettere[i][l].equals(".")){
             ritorno+="e";
          }
          else if (lettere[i][l].equals("..-.")){
             ritorno+="f";
          }
          else if (lettere[i][l].equals("--.")){
             ritorno+="g";
          }
          else if (lettere[i][l].equals("....")){
             ritorno+="h";
          }
          else if (lettere[i][l].equals("..")){
             ritorno+="i";
          }
          else if (lettere[i][l].equals(".---")){
             ritorno+="j";
          }
          else if (lettere[i][l].equals("-.-")){
             ritorno+="k";
          }
          else if (lettere[i][l].equals(".-..")){
             ritorno+="l";
          }
          else if (lettere[i][l].equals("--")){
             ritorno+="m";
          }
          else if (lettere[i][l].equals("-.")){
             ritorno+="n";
          }
          else if (lettere[i][l].equals("---")){
             ritorno+="o";
          }
          else if (lettere[i][l].equals(".--.")){
             ritorno+="p";
          }
          else if (lettere[i][l].equals("--.-")){
             ritorno+="q";
          }
          
          else if (lettere[i][l].equals(".-.")){
             ritorno+="r";
          }
          else if (lettere[i][l].equals("...")){
             ritorno+="s";
          }
          else if (lettere[i][l].equals("-")){
             ritorno+="t";
          }
          else if (lettere[i][l].equals("..-")){
             ritorno+="u";
          }
          else if (lettere[i][l].equals("...-")){
             ritorno+="v";
          }
          else if (lettere[i][l].equals(".--")){
             ritorno+="w";
          }
          else if (lettere[i][l].equals("-..-")){
             ritorno+="x";
          }
          else if (lettere[i][l].equals("-.--")){
             ritorno+="y";
          }
          else if (lettere[i][l].equals("--..")){
             ritorno+="z";
          }
          
          else if (lettere[i][l].equals("-----")){
             ritorno+="0";
          }
          else if (lettere[i][l].equals(".----")){
             ritorno+="1";
          }
          else if (lettere[i][l].equals("..---")){
             ritorno+="2";
          }
          else if (lettere[i][l].equals("...--")){
             ritorno+="3";
          }
          else if (lettere[i][l].equals("....-")){
             ritorno+="4";
          }
          else if (lettere[i][l].equals(".....")){
             ritorno+="5";
          }
          else if (lettere[i][l].equals("-....")){
             ritorno+="6";
          }
          else if (lettere[i][l].equals("--...")){
             ritorno+="7";
          }
          else if (lettere[i][l].equals("---..")){
             ritorno+="8";
          }
          else if (lettere[i][l].equals("----.")){
             ritorno+="9";
          }
          
          else if (lettere[i][l].equals(".-.-.-")){
             ritorno+=".";
          }
          else if (lettere[i][l].equals("--..--")){
             ritorno+=",";
          }
          
          else if (lettere[i][l].equals("---...")){
             ritorno+=":";
          }
          else if (lettere[i][l].equals("..--..")){
             ritorno+="?";
          }
          else if (lettere[i][l].equals("-...-")){
             ritorno+="=";
          }
          else if (lettere[i][l].equals("-.--.")){
             ritorno+="(";
          }
          else if (lettere[i][l].equals("-.--.-")){
             ritorno+=")";
          }
          else if (lettere[i][l].equals(".-..-.")){
             ritorno+="\"";
          }
          else if (lettere[i][l].equals(".----.")){
             ritorno+="'";
          }
          else if (lettere[i][l].equals("-..-.")){
             ritorno+="/";
          }
          else if (lettere[i][l].equals(".--.-.")){
             ritorno+="@";
          }
          else if (lettere[i][l].equals("-.-.--")){
             ritorno+="!";
          }
          else if (lettere[i][l].equals(".-.-.")){
             ritorno+="+";
          }
          else if (lettere[i][l].equals("-....-")){
             ritorno+="-";
          }
          else if (lettere[i][l].equals("..--.-")){
             ritorno+="_";
          }
          else if (lettere[i][l].equals("...-..-")){
             ritorno+="$";
          }

         
         else if (lettere[i][l].equals(".-.-")){
          // Some extended letters come back uppercase (Æ, Ç, Ð, Ñ, Þ) and the others lowercase.
          ritorno+="Æ";
         }
         else if (lettere[i][l].equals(".--.-")){
          ritorno+="à";
         }
         else if (lettere[i][l].equals("-.-..")){
          ritorno+="Ç";
         }
         else if (lettere[i][l].equals("..--.")){
          ritorno+="Ð";//attenzione a questo, c'è una d con la barra sopra che è praticamente uguale
         }
         else if (lettere[i][l].equals(".-..-")){
          ritorno+="è";
         }

         else if (lettere[i][l].equals("..-..")){
          ritorno+="é";
         }
         else if (lettere[i][l].equals(".---.")){
          ritorno+="ì";
         }
         else if (lettere[i][l].equals("--.--")){
          ritorno+="Ñ";
         }
         else if (lettere[i][l].equals("---.")){
          ritorno+="ò";
         }
         else if (lettere[i][l].equals(".--..")){
          ritorno+="Þ";
         }
         else if (lettere[i][l].equals("..--")){
          ritorno+="ù";
         }         
         
         
          else{
             // Text that is not a known code, including characters copied by convertiInMorse, is
             // passed through unchanged.
             ritorno+=lettere[i][l];
          }
      
          
         }
         // Adds a space after every word, so the example above decodes to "ab c " with a trailing
         // space.
         ritorno+=" ";
       }
          return ritorno;
    }
   

   
	 
}
