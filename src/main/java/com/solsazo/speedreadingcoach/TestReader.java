/*
 * Activity that loads a document through PageReader on the main thread during onCreate and puts
 * all of it into one TextView inside a ScrollView. Scrolling is driven by a Timer that is created
 * in onResume and cancelled in onPause, so these two calls must stay paired.
 */
package com.solsazo.speedreadingcoach;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solsazo.speedreadingcoach.engine.PageReader;

import java.io.IOException;
import java.util.Timer;

/**
 * Shows a whole document in a scroll view and scrolls it down one pixel every scrollPeriod ms
 * while the activity is in front. The document is the FILENAME extra, or the default passage.
 */
public class TestReader extends Activity {
	/**
	 * At 20 ms per step the timer fires 50 times a second.
	 */
	private final int scrollPeriod = 20;

	ScrollView scrollView;
	private TextView textView;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String fileName = "passages/universe.txt";
		Bundle extras = getIntent().getExtras();
		// A missing extras bundle and a missing key both keep the default path.
		if (extras != null && extras.getString("FILENAME") != null) {
			fileName = extras.getString("FILENAME");
		}

		textView = new TextView(this);
		scrollView = new ScrollView(this);
		scrollView.addView(textView);
		setContentView(scrollView);

		String text = "";
		try {
			// On failure a toast is shown and text stays empty. An IOException is only logged, and
			// it also leaves text empty.
			if (PageReader.openDocument(this, fileName)) {
				text = PageReader.readRemainingText();
			} else {
				Toast.makeText(this, getString(R.string.could_not_open_file),
						Toast.LENGTH_SHORT).show();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		textView.setText(text);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A cancelled Timer cannot be reused, so each resume makes a new one.
		timer = new Timer();
		timer.scheduleAtFixedRate(new AutoScrollTask(this), 0, scrollPeriod);
	}

	@Override
	protected void onPause() {
		// Stops the scheduled task while the activity is not in front.
		timer.cancel();
		super.onPause();
	}
}
