package com.solsazo.speedreadingcoach.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.LinearLayout;

import com.solsazo.speedreadingcoach.R;
import com.solsazo.speedreadingcoach.SpeedReaderView;
import com.solsazo.speedreadingcoach.engine.Analytics;
import com.solsazo.speedreadingcoach.engine.LayoutParamsFactory;
import com.solsazo.speedreadingcoach.engine.PremiumManager;
import com.solsazo.speedreadingcoach.engine.PremiumStateListener;

/**
 * Full-screen reader for a file chosen in the reading list. It keeps the screen on and reads the
 * FILENAME, TITLE and LINE extras.
 */
public class SpeedReaderActivity extends Activity implements PremiumStateListener {
	SpeedReaderView readerView = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		PremiumManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onStart() 
	{
		super.onStart();
		// readerView is created in onCreate, which runs before onStart. startTimer is also
		// called again from onResume.
		readerView.startTimer();
		Analytics.startSession(this);
	}

	@Override
	public void onStop() 
	{
		super.onStop();
		Analytics.endSession(this);
	}

	@Override
	protected void onPause() 
	{
		// Pause the reading animation
		readerView.stopTimer();

		// Save the state of the reader
		readerView.saveState();

		super.onPause();
	}

	@Override
	protected void onResume() 
	{
		// Restore the state of the reader
		readerView.restoreState();

		// Start the reading animation
		readerView.startTimer();

		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Call parent class
		super.onCreate(savedInstanceState);
		
		// Hide title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Prevent the screen from shutting off
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Set the layout XML file for this activity
		setContentView(R.layout.basic_layout);

		// Get reference to main display
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.LinearLayout1);

		// Get the parameters passed to us from the reading list scene
		String fileName = "";
		// These defaults apply only when there are no extras. A key that is missing from the
		// extras gives null.
		String title = getString(R.string.unknown);
		String lineNo = "1";
		Intent mainIntent = getIntent();
		Bundle extras = mainIntent.getExtras();
		if(extras != null)
		{
			fileName = extras.getString("FILENAME");
			title = extras.getString("TITLE");
			// LINE is read as a string; the WORD extra is not read here.
			lineNo = extras.getString("LINE");
		}

		// Create the reading view
		readerView = new SpeedReaderView(this, fileName, title, lineNo);
		readerView.setLayoutParams(LayoutParamsFactory.createMatchParentParams());

		// Add the reading view to the linearLayout
		linearLayout.addView(readerView);

		// Pass along the premium indicator
		readerView.setPremium(PremiumManager.isPremium());

		// Register for premium state changes
		PremiumManager.register(this, this);				
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if(event.getAction() == KeyEvent.ACTION_UP)
		{
			switch(keyCode)
			{
			case KeyEvent.KEYCODE_BACK:
				// Back always asks for confirmation, so the default Back handling never runs.
				confirmExit();
				return true;
			}
		}

		// Send unhandled messages to parent for processing
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * The reader is paused before the dialog opens. The dialog can't be cancelled, so the user
	 * must choose: No goes to SpeedReaderResetListener and Yes to SpeedReaderExitListener.
	 */
	private void confirmExit() {
		// Ask whether the user wants to exit
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Pause the reading session
		readerView.pauseReader();

		// Show the dialog
		builder.setMessage(getString(R.string.confirm_stop_reading));
		builder.setTitle(getString(R.string.confirm_exit));
		builder.setCancelable(false);
		builder.setNegativeButton(getString(R.string.no), new SpeedReaderResetListener(this));
		builder.setPositiveButton(getString(R.string.yes), new SpeedReaderExitListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onPremiumChanged(boolean isPremium) {
		readerView.setPremium(isPremium);
	}
}
