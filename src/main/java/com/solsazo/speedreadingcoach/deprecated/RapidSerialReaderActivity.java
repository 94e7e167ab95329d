/*
 * Shows a document one word at a time at a chosen words-per-minute rate. onCreate opens the file
 * through WordTokenizer, skips to the start line via PageReader and restores the saved speed. The
 * main button starts a Timer whose TickTask posts an ActivityTickRunnable to the UI thread every
 * 10 ms. Each onTick adds 10 ms to elapsed; once elapsed passes currentDelay, showNextWord puts
 * the next non-empty token in the RapidSerialReader view. The speed buttons change the delay and
 * save the rate, and the bookmark button saves a bookmark under the document title.
 */
package com.solsazo.speedreadingcoach.deprecated;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solsazo.speedreadingcoach.R;
import com.solsazo.speedreadingcoach.RapidSerialReader;
import com.solsazo.speedreadingcoach.engine.PageReader;
import com.solsazo.speedreadingcoach.engine.PremiumManager;
import com.solsazo.speedreadingcoach.engine.WordTokenizer;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Deprecated rapid serial reading screen.
 */

public class RapidSerialReaderActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private Button button, btnFaster, btnSlower, btnBookmark;
	private TextView textView, textTitle;
	private RapidSerialReader rapidSerialReader;
	private SeekBar seekBar;
	private Timer timer;
	/**
	 * Milliseconds per word at the current speed. setSpeed derives it as 60000 / wpm, so 250 wpm
	 * gives 240.
	 */
	private int baseDelay = 100;
	/**
	 * currentDelay is the wait before the next word: baseDelay, or three times that after
	 * punctuation. elapsed counts milliseconds since the last word, in 10 ms steps.
	 */
	private int currentDelay, elapsed = 0;
	private String filename, title;
	private int startLine;
	private TimerTask timerTask;
	private int speedWpm;
	private boolean playing = false;
	/**
	 * Bounds that setSpeed clamps every requested rate into; they also decide when the faster and
	 * slower buttons are enabled.
	 */
	private final int maxWpm = 500;
	private final int minWpm = 60;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PremiumManager.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_rapid_serial_reader);
		
		button = (Button)findViewById(R.id.button1);
		btnFaster = (Button)findViewById(R.id.btnFaster);
		btnSlower = (Button)findViewById(R.id.btnSlower);
		btnBookmark = (Button)findViewById(R.id.btnBookmark);
		textView = (TextView)findViewById(R.id.textView1);
		textTitle = (TextView)findViewById(R.id.textTitle);
		rapidSerialReader = (RapidSerialReader)findViewById(R.id.rapidSerialReader1);
		seekBar = (SeekBar)findViewById(R.id.seekBar1);
		
		button.setOnClickListener(this);
		btnFaster.setOnClickListener(this);
		btnSlower.setOnClickListener(this);
		btnBookmark.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		
		
		// Get passed file info
		
		filename = "passages/universe.txt";
		String passedLine = "1";
		title = "Document";
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			filename = extras.getString("FILENAME");
			passedLine = extras.getString("LINE");
			title = extras.getString("TITLE");
		}
		
		startLine = Integer.parseInt(passedLine);
		textTitle.setText(title);

		loadDocument();	
		
		restoreSpeed();
	}
	
	
	@Override
	protected void onPause() {
		// pause so reading stops when switching apps
		
		playing = true;
		// playing is forced true so onClick takes the stop branch. That cancels the timer and sets
		// the start label, whether or not reading was running.
		onClick(button);
		
		
		super.onPause();
	}
	
	
	
	/**
	 * Load a document from a file into a WordTokenizer
	 */
	private void loadDocument() {
		// Depends on filename and startLine, so onCreate calls it only after reading the intent
		// extras.
		WordTokenizer.open(this, filename);
		PageReader.skipLines(startLine);
				
	}
	
	
	private void saveSpeed() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RapidSerialReaderActivity.this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("pref_speed_spritz", speedWpm);
		editor.commit();		
	}
	


	private void setSpeed(int wpm) {
		// Clamps to 60..500 before dividing, which also keeps the divisor above zero. For example,
		// 520 becomes 500 (120 ms per word) and 40 becomes 60 (1000 ms).
		wpm = Math.min(wpm, maxWpm);
		wpm = Math.max(wpm, minWpm);
		baseDelay = 60 * 1000 / wpm;
		currentDelay = baseDelay;
		String msg = String.format(Locale.US, getString(R.string.speed_x_wpm), wpm);
		textView.setText(msg);
		speedWpm = wpm;
		
		// At either bound the matching button is disabled, so repeated presses stop at the limit.
		btnFaster.setEnabled(wpm < maxWpm);
		btnSlower.setEnabled(wpm > minWpm);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.rapid_serial_reader, menu);
		return true;
	}
	
	private void restoreSpeed() {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RapidSerialReaderActivity.this);
			boolean rememberSpeed = prefs.getBoolean("pref_remember_speed", true);
			// Applying 250 first leaves a valid speed if remembering is off or reading prefs
			// throws. A stored value then overrides it and is itself clamped by setSpeed.
			setSpeed(250); // set default speed
			if (rememberSpeed) {
				setSpeed(prefs.getInt("pref_speed_spritz", 250));
			}
		} catch (Exception e) {
		}
	}

	


	@Override
	public void onClick(View v) {
		
		if (v == button) {
			if (playing) {
				stopReading();
				button.setText(getString(R.string.start));
			} else {
				startReading();
				button.setText(getString(R.string.pause));
			}
		} else if (v == btnFaster) {
			// Changes speed in steps of 25 wpm, clamped in setSpeed. Each change is saved under
			// the key restoreSpeed reads.
			setSpeed(speedWpm + 25);
			saveSpeed();
		} else if (v == btnSlower) {
			setSpeed(speedWpm - 25);
			saveSpeed();
		} else if (v == btnBookmark) {
			PageReader.saveBookmark(this, title);
			Toast.makeText(RapidSerialReaderActivity.this, getString(R.string.bookmark_saved), Toast.LENGTH_SHORT).show();
			
		}
		
	}
	
	
	private void createTickTask() {
		ActivityTickRunnable tickRunnable = new ActivityTickRunnable(this);
		timerTask = new TickTask(this, this, tickRunnable);
	}
		
	
	private void startReading() {
		
		createTickTask();
		elapsed = 0;
		timer = new Timer();
		// A new Timer and task are made on each start because a cancelled Timer or TimerTask can't
		// be scheduled again. Ticks begin at once and repeat every 10 ms.
		timer.scheduleAtFixedRate(timerTask, 0, 10);
		playing = true;
	}	
	
		
	private void stopReading() {
		if (timer != null)
			timer.cancel();
		playing = false;
	}		
	

	
		
	final void onTick() {
		elapsed += 10;
		// The comparison is strict. With currentDelay 240, elapsed is 240 after 24 ticks (not
		// greater), so the word changes on the 25th tick at 250.
		if (elapsed > currentDelay) {
			showNextWord();
			elapsed = 0;
		}
	}	
	
	
	
	private void showNextWord() {
		String token = "";
		// Empty tokens are skipped so each word change shows visible text.
		while (token.length() == 0) {
			token = WordTokenizer.nextToken();
		}

		// At the end-of-file marker the view shows EOF and the timer is cancelled.
		if (token.equals("-+EOF+-")) {
			token = "EOF";
			stopReading();
		}
		
		rapidSerialReader.setText(token);
		// Pause if there's punctuation
		if (token.matches(".*?[.,;:?!].*")) {
			currentDelay = baseDelay * 3;
		} else {
			currentDelay = baseDelay;
		}
	}	
	
	
	
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
		// Only drags by the user advance the text. Each progress change moves one word, whatever
		// position the bar reaches.
		if (fromUser) {
			showNextWord();
		}
		
	}	
	
	

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {


	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
		
	}
	
	

	
}
