package com.solsazo.speedreadingcoach.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.solsazo.speedreadingcoach.MainMenuScene;
import com.solsazo.speedreadingcoach.R;
import com.solsazo.speedreadingcoach.engine.Analytics;
import com.solsazo.speedreadingcoach.engine.LayoutParamsFactory;
import com.solsazo.speedreadingcoach.engine.PremiumManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Home screen that hosts the main menu scene and shows the What's New dialog once each time the
 * release notes change.
 */
public class HomeActivity extends Activity {
	MainMenuScene menuScene;
	Intent launchIntent = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Results from activities started here go only to PremiumManager; the base class is not
		// called.
		PremiumManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only the language code is compared, so "en" counts as English with any region.
	 */
	private boolean isEnglishLocale() {
		String locale = getResources().getConfiguration().locale.getLanguage();
		return locale.equals("en");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Call parent class
		super.onCreate(savedInstanceState);

		// Hide title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Set the layout XML file for this activity
		setContentView(R.layout.basic_layout);

		// Get reference to main display
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.LinearLayout1);

		// Create the main menu scene
		menuScene = new MainMenuScene(this);
		menuScene.setLayoutParams(LayoutParamsFactory.createMatchParentParams());

		// Add the main menu scene to the linearLayout
		linearLayout.addView(menuScene);

		// Track the page view
		Intent mainIntent = getIntent();
		Uri data = mainIntent.getData();
		if(mainIntent.getData() != null)
		{
			Analytics.trackPageView(data.getPath());
		}

		// Check whether we should prompt to show the Whats New
		// The first line of whatsnew.htm acts as a marker. The dialog shows when it differs from
		// the line saved last time.
		String newWhatsNewFirstLine = readWhatsNewFirstLine();
		String savedWhatsNewFirstLine = "";
		boolean newWhatsNew = false;
		boolean enabled = true;
		// If preferences can't be read, the dialog counts as enabled and the saved line as empty,
		// so any nonempty marker counts as new.
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			enabled = prefs.getBoolean("pref_whatsnew", true);
			savedWhatsNewFirstLine = prefs.getString("pref_whatsnew_firstline", "");
		} catch(Exception ex) {}
		// An empty marker, such as when the asset can't be opened, never triggers the dialog.
		if(newWhatsNewFirstLine.length() > 0)
		{
			if(! newWhatsNewFirstLine.equals(savedWhatsNewFirstLine))
				newWhatsNew = true;
		}
		boolean showWhatsNew = (enabled && newWhatsNew);
		// Only English locales see the dialog. For other locales the marker is not saved, so it
		// stays pending.
		if(showWhatsNew && isEnglishLocale())
		{
			// Save the fact that we should not show the dialog again
			try
			{
				// The marker is saved before the dialog is shown, so the dialog appears once per
				// marker even if the user leaves without closing it.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("pref_whatsnew_firstline", newWhatsNewFirstLine);
				editor.commit();
			}
			catch(Exception ex) {}

			showWhatsNewDialog();
		}

		// Refresh the premium state
		PremiumManager.refreshPremiumState(this);
	}

	/**
	 * Returns "" when the asset can't be opened or read.
	 */
	private String readWhatsNewFirstLine() {
		String firstLine = "";
		try
		{
			AssetManager assetManager = getAssets();
			InputStream assetStream = assetManager.open("whatsnew.htm");
			InputStreamReader reader = new InputStreamReader(assetStream);
			BufferedReader bufferedReader = new BufferedReader(reader);
			firstLine = bufferedReader.readLine();
			bufferedReader.close();
		}
		catch(IOException ex) {
			firstLine = "";
		}
		
		return firstLine;
	}

	private void showWhatsNewDialog() {

		// Create custom dialog object
		final Dialog dialog = new Dialog(this);

		// Set the dialog layout
		dialog.setContentView(R.layout.activity_dialog_whats_new);

		// Set dialog title
		dialog.setTitle("What's New");

		// Get the web view that shows the release notes
		WebView detailsView = (WebView) dialog.findViewById(R.id.webView1);

		// Create check box listener
		CompoundButton.OnCheckedChangeListener listener = new WhatsNewToggleListener(this, this);
		CheckBox check = (CheckBox) dialog.findViewById(R.id.checkBox1);
		check.setOnCheckedChangeListener(listener);

		// Create button click listener
		Button dialogButton = (Button) dialog.findViewById(R.id.button1);

		// if button is clicked, close the custom dialog
		dialogButton.setOnClickListener(new DismissDialogListener(this, dialog));

		// A transparent background lets the dialog's own background show behind the HTML.
		detailsView.setBackgroundColor(Color.TRANSPARENT);
		detailsView.loadUrl("file:///android_asset/whatsnew.htm");

		dialog.show();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if(event.getAction() == KeyEvent.ACTION_UP)
		{
			switch(keyCode)
			{
			case KeyEvent.KEYCODE_BACK:
				// Leave the app from the home menu, otherwise return to the home menu
				if(menuScene.menuPage == 1)
				{
					// The scene is stopped before finish so it does not keep running while the
					// activity closes.
					menuScene.stop();
					finish();
				}
				else
				{
					menuScene.showMenu(1);
				}
				// Back is consumed in both branches, so the default Back handling never runs here.
				return true;
			}
		}

		// Send unhandled messages to parent for processing
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onStart() 
	{
	    super.onStart();
	    // Paired with endSession in onStop.
	    Analytics.startSession(this);
	}

	@Override
	public void onStop() 
	{
	    super.onStop();
	    Analytics.endSession(this);
	}		

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_activity2, menu);
		return true;
	}
}
