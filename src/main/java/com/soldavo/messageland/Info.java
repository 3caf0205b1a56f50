/*
 * Shows a fixed info screen: onCreate puts the app name in the action bar and the info text into
 * the layout it shares with MessaggioTradotto. The OK button and the action bar's up item both
 * close the screen with finish.
 */
package com.soldavo.messageland;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * The info screen: the app's name and what it does. It reuses MessaggioTradotto's layout.
 */
public class Info extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared layout must keep the ids testo_info and bottone_ok_info, because both are
		// looked up below.
		setContentView(R.layout.activity_messaggio_tradotto);

		final ActionBar ab=getSupportActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(R.string.app_name);

		((TextView)findViewById(R.id.testo_info)).setText(R.string.infotesto);
		((Button)findViewById(R.id.bottone_ok_info)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up only finishes this screen and starts no parent activity.
		if(item.getItemId()==android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
