/*
 * Runs the app's start screen, a list of message tools plus an ad banner. A BackgroundWorker task
 * fills the list adapter with four rows, and row clicks are ignored until that task has finished.
 * Rows 0 to 2 open the split, Morse and AES screens. For AES the user first picks a typed or a
 * random key, which is passed on under the "key" extra. The options menu opens the info screen,
 * closes this activity or empties the "preferenze" preferences.
 */
package com.soldavo.messageland;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;

public class Main extends SherlockActivity {

	/**
	 * Holds this activity so the anonymous listeners and dialog builders below can use it as their
	 * Context, since inside them "this" means the listener.
	 */
	Main main;
	ListView lista;
	Resources risorse;
	private AdView adView;
	/**
	 * Kept as a field because the click listener checks its status before reacting.
	 */
	BackgroundWorker task;
	TipoMessaggioAdapter adapter;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		main=this;
		risorse=getResources();

		final ActionBar ab=getSupportActionBar();
		ab.setHomeButtonEnabled(true);

		lista=(ListView)findViewById(R.id.lista);

		adView=(AdView)this.findViewById(R.id.adViewMain);
		final AdRequest request=new AdRequest();
		adView.loadAd(request);

		// The adapter starts with an empty list; BackgroundWorker adds the rows afterwards.
		adapter=new TipoMessaggioAdapter(this,R.layout.tipo_messaggio, new ArrayList<TipoMessaggio>());
		lista.setAdapter(adapter);
		
		task = new BackgroundWorker();
		task.execute();

		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Clicks count only after the worker has published every row, so a position always
				// matches the fixed order set in doInBackground. Position 3, the last row, has no
				// case and does nothing.
				if(task.getStatus()==AsyncTask.Status.FINISHED)
					switch(position) {
					case 0:
						final Intent dividiIntent=new Intent(main,DividiMessaggioActivity.class);
						startActivity(dividiIntent);
						break;
					case 1:
						final Intent morseIntent=new Intent(main,MorseActivity.class);
						startActivity(morseIntent);
						break;
					case 2:
						final AlertDialog.Builder alert=new AlertDialog.Builder(main);
						alert.setMessage(R.string.vuoigenerare);
						// "no": the user types the key himself
						alert.setPositiveButton(R.string.no,new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,final int whichButton) {
								LayoutInflater layoutInflaterAndroid = LayoutInflater.from(main);
								View promptsView = layoutInflaterAndroid.inflate(R.layout.dialog_text, null);

								AlertDialog.Builder alert = new AlertDialog.Builder(main);
								alert.setTitle(R.string.inschcod);

								final EditText userInput=(EditText)promptsView.findViewById(R.id.chiave);

								alert.setView(promptsView);
								alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface dialog,final int whichButton) {
										// An empty key shows the errkey toast and starts nothing;
										// the dialog still closes.
										if(userInput.getText().toString().equals(""))
											Toast.makeText(main,R.string.errkey,Toast.LENGTH_LONG).show();
										else {
											final Intent aesIntent=new Intent(main,AESActivity.class);
											// The typed key goes in the same "key" extra that the
											// random branch fills with Crypt.random().
											aesIntent.putExtra("key",userInput.getText().toString());
											startActivity(aesIntent);
										}
									}
								});
								alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								});
								AlertDialog alertDialog=alert.create();
								alertDialog.show();
							}
						});
						// "si": a random key is generated
						alert.setNegativeButton(R.string.si, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,final int whichButton) {
								final Intent aesRandomIntent=new Intent(main,AESActivity.class);
								aesRandomIntent.putExtra("key",Crypt.random());
								startActivity(aesRandomIntent);
							}
						});
						AlertDialog alertDialog=alert.create();
						alertDialog.show();
						break;
					}
			}
		});

	}
	
	/**
	 * onPreExecute clears the adapter on the UI thread, doInBackground publishes the four rows in
	 * order, and onProgressUpdate adds each row on the UI thread. The publish order sets the click
	 * positions handled in onCreate.
	 */
	private class BackgroundWorker extends AsyncTask<Void, TipoMessaggio, Void> {
		
		@Override
		protected void onPreExecute() {
			adapter.clear();		
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(final Void... params) {
			publishProgress(new TipoMessaggio(risorse.getString(R.string.dividimess),risorse.getString(R.string.dividimessdesc),R.drawable.lorem_ipsum_arial_taglio));
			publishProgress(new TipoMessaggio(risorse.getString(R.string.convmorse),risorse.getString(R.string.convmorsedescr),R.drawable.icona_morse));
			publishProgress(new TipoMessaggio(risorse.getString(R.string.codaes),risorse.getString(R.string.codaesdescr),R.drawable.icona_aes));
			publishProgress(new TipoMessaggio(risorse.getString(R.string.titoloaltri),"",R.drawable.altri));
			return null;
		}
		
		@Override
		protected void onProgressUpdate(final TipoMessaggio... values) {
			// Each publishProgress call passes exactly one item, so values[0] is the whole update.
			adapter.add(values[0]);
			super.onProgressUpdate(values);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean out=true;
		switch (item.getItemId()) {
		case R.id.infomenu:
			final Intent inte=new Intent(main,Info.class);
			startActivity(inte);
			break;
		case R.id.esci:
			finish();
			break;
		// Removes every key in the "preferenze" file; commit writes the change before returning.
		case R.id.riprpredef:
			final SharedPreferences settings=main.getSharedPreferences("preferenze",MODE_PRIVATE);
			final SharedPreferences.Editor editor=settings.edit();
			editor.clear();
			editor.commit();
			break;
		default:
			// Ids not handled here go to the superclass, and its result is returned.
			out=super.onOptionsItemSelected(item);
			break;
		}
		return out;
	}
}
