/*
 * Shows a title and a text handed over in the starting intent's "titolo" and "testo" extras, with
 * an OK button that closes the screen. The options menu goes back, opens the info screen, leaves
 * to the home screen or copies the shown text to the clipboard, using the clipboard API that
 * matches the device's API level.
 */
package com.soldavo.messageland;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

@SuppressLint("NewApi")
public class MessaggioTradotto extends SherlockActivity {

	MessaggioTradotto main;
	Bundle oggettiDiPadre;
	Button bottone;
	TextView link;
	Resources risorse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messaggio_tradotto);

		main=this;
		risorse=getResources();

		final Intent padre=getIntent();
		// The starting intent must carry extras, because oggettiDiPadre is read right away with no
		// check.
		oggettiDiPadre=padre.getExtras();


		final ActionBar ab=getSupportActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);

		ab.setTitle(oggettiDiPadre.getString("titolo"));
		link=(TextView)findViewById(R.id.testo_info);
		// Concatenating with "" turns a missing "testo" into the literal text "null" instead of
		// passing null to setText.
		link.setText(""+oggettiDiPadre.getString("testo"));

		bottone=(Button)findViewById(R.id.bottone_ok_info);
		bottone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();    				
			}
		});    		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.messaggio_tradotto_menu, menu);
		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean out=true;
		switch (item.getItemId()) { 
		case android.R.id.home:
			finish();
			break;
		case R.id.infomenu:
			final Intent inte=new Intent(main,Info.class);
			startActivity(inte); 
			break;
		case R.id.esci:
			finish();
			// Closing this screen and then starting the home launcher in a new task drops the user
			// on the device home screen.
			final Intent intent_=new Intent(Intent.ACTION_MAIN);
			intent_.addCategory(Intent.CATEGORY_HOME);
			intent_.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			main.startActivity(intent_);
			break;
		case R.id.copia:
			// Below Honeycomb only android.text.ClipboardManager exists. From API 11 the content
			// ClipboardManager with ClipData is used, and the NewApi suppression keeps lint quiet
			// about that branch.
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB) {
				final ClipboardManager clipboard=(ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
				clipboard.setText(link.getText().toString());
			}
			else {
				final android.content.ClipboardManager clipboard = (android.content.ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
				// The clip gets the label "testo copiato" and holds the text currently shown in
				// the link view.
				final ClipData clip=ClipData.newPlainText("testo copiato",link.getText().toString());
				clipboard.setPrimaryClip(clip);
			}
			Toast.makeText(main,risorse.getString(R.string.testocopiato),Toast.LENGTH_SHORT).show();
			break;
		default:
			out=super.onOptionsItemSelected(item);
			break;
		} 
		return  out;
	}
}
