/*
 * Shows a text one word at a time at a chosen words-per-minute rate. The text comes from shared
 * plain text, from a web address inside it fetched through HtmlTextUtils, or from a file named in
 * the extras and read through PassageLoader. A java.util.Timer fires every 10 ms into onTimerTick,
 * which waits for a pending source and then counts milliseconds until frameDelay passes before it
 * calls nextWord. nextWord walks the current line and falls through to nextLine at its end. Both
 * keep the seek bars and progress labels in step, and seeking, restoring and bookmarking read or
 * set those same indexes.
 */
package com.solsazo.speedreadingcoach.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.solsazo.speedreadingcoach.R;
import com.solsazo.speedreadingcoach.RapidSerialReader;
import com.solsazo.speedreadingcoach.engine.BookmarkStore;
import com.solsazo.speedreadingcoach.engine.HtmlTextUtils;
import com.solsazo.speedreadingcoach.engine.PassageLoader;
import com.solsazo.speedreadingcoach.engine.PremiumManager;
import com.solsazo.speedreadingcoach.engine.PremiumStateListener;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own click, seek bar and premium listener, so onClick and onProgressChanged
 * tell sources apart by comparing the view or seek bar with the stored fields.
 */
public class DialogReader extends Activity implements OnClickListener,
		OnSeekBarChangeListener, PremiumStateListener {

	/**
	 * Replaced by a new Timer on each startTimer, because a cancelled java.util.Timer cannot
	 * schedule again.
	 */
	private Timer timer;

	private RapidSerialReader serialReader;
	private TextView speedText;
	private TextView themeText;
	TextView wordProgressText;
	TextView lineProgressText;
	private TextView loadingText;
	private Button expandButton;
	private Button speedPlusButton;
	private Button speedMinusButton;
	private Button sizePlusButton;
	private Button sizeMinusButton;
	private Button themePlusButton;
	private Button themeMinusButton;
	private Button bookmarkButton;
	/**
	 * Rebuilt by createTimerTask on every start, because a TimerTask instance can be scheduled
	 * only once.
	 */
	private TimerTask tickTask;
	SeekBar wordSeekBar;
	SeekBar lineSeekBar;

	private String text;
	private int frameDelay;
	private LinearLayout controlsLayout;
	private FrameLayout readerFrame;
	private String currentLine;
	/**
	 * Both come from regex splits in loadText and splitWords; words always holds the words of the
	 * line most recently loaded by nextLine.
	 */
	String[] lines;
	String[] words;
	Theme[] themes;
	int themeIndex = 0;
	/**
	 * After nextWord runs, wordIndex is one past the shown word, which is the shown word's
	 * one-based position; after nextLine, lineIndex is likewise one past the current line.
	 */
	private int wordIndex = 0;
	private int lineIndex = 0;
	/**
	 * One-based start positions from the intent; loadText subtracts one from each, so the defaults
	 * of 1 start at the first line and word.
	 */
	private int startLine = 1;
	private int startWord = 1;
	private int fontFamily = 2;
	/**
	 * Milliseconds per word, computed in setSpeed as 60000 / wpm; 250 wpm gives 240.
	 */
	private int baseDelay = 100;
	/**
	 * Milliseconds counted by onTimerTick since the last word change, in 10 ms steps.
	 */
	private int elapsedDelay = 0;
	private Bundle savedState;
	private boolean running = false;
	/**
	 * Holds whether the last shown word contained a dot; when it is true, the next word is
	 * preceded by a blank frame.
	 */
	private boolean lastWordPunct;
	/**
	 * Records that the blank frame has already been shown, so the word retried after it is
	 * displayed rather than blanked again.
	 */
	private boolean pausedOnPunct = false;
	int wpm = 200;
	/**
	 * Speed is kept within 50..1250 wpm. Without premium it is capped at
	 * freeMaxWpm.
	 */
	private final int maxWpm = 1250;
	private final int freeMaxWpm = 750;
	private final int minWpm = 50;
	private float fontScale = 1.0F;
	private float maxFontScale = 2.0F;
	private float minFontScale = 0.5F;
	private String title = "Unknown";
	private String fileName = "";
	/**
	 * urlShared marks a page fetch and fileOpened a file load. sourceLoaded becomes true once
	 * onTimerTick has used the result, whether the load succeeded or failed.
	 */
	private boolean urlShared = false;
	private boolean fileOpened = false;
	private boolean sourceLoaded = false;
	private boolean premium = false;
	private boolean punctuationPause = false;
	private boolean dotPause = true;
	/**
	 * Bound to the thread that creates the activity and used only to delay preference saves.
	 */
	private Handler handler = new Handler();

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Only the two seek bar positions are saved; restoreProgress replays them after the text
		// is loaded again.
		savedInstanceState.putInt("seekBar1_progress",
				wordSeekBar.getProgress());
		savedInstanceState.putInt("seekBar2_progress",
				lineSeekBar.getProgress());
	}

	/**
	 * Posts a PreferenceSaver to run 250 ms later; each call posts its own, so quick repeated taps
	 * schedule several saves.
	 */
	private void scheduleSettingsSave() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		PreferenceSaver saver = new PreferenceSaver(this, prefs);
		handler.postDelayed(saver, 250);
	}

	// read user preferences and settings
	private void loadPreferences() {
		setSpeed(250);
		applyTheme(0);

		try {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(this);
			punctuationPause = settings.getBoolean("pref_spritz_puncdelay",
					false);
			dotPause = settings.getBoolean("pref_spritz_dotdelay", true);
			if (settings.getBoolean("pref_remember_speed", true)) {
				int spd = settings.getInt("pref_speed_spritz", 250);
				// A remembered speed is capped before setSpeed for non-premium users, so loading
				// settings never triggers the upgrade prompt.
				if (!premium)
					spd = Math.min(spd, freeMaxWpm);
				setSpeed(spd);
			}

			// A stored name that is not a Theme constant makes valueOf throw, which skips the font
			// settings read after it.
			Theme theme = Theme.valueOf(settings.getString(
					"pref_speed_spritz_theme", Theme.Light.toString()));
			for (int i = 0; i < themes.length; i++) {
				if (themes[i].equals(theme)) {
					themeIndex = i;
					applyTheme(themeIndex);
					break;
				}
			}

			// A value other than 1, 2 or 3 leaves the current typeface. The default read here is
			// "1", which selects serif.
			fontFamily = Integer.parseInt(settings.getString(
					"pref_spritz_font_family", "1"));
			if (fontFamily == 1)
				serialReader.setTypeface(Typeface.SERIF);
			else if (fontFamily == 2)
				serialReader.setTypeface(Typeface.SANS_SERIF);
			else if (fontFamily == 3)
				serialReader.setTypeface(Typeface.MONOSPACE);

			int fontSz = Integer.parseInt(settings.getString(
					"pref_spritz_font_size", "90"));

			// Only 80, 90 and 100 map to a scale; any other number keeps the current fontScale.
			if (fontSz == 80)
				setFontScale(0.8F);
			else if (fontSz == 90)
				setFontScale(0.9F);
			else if (fontSz == 100)
				setFontScale(1F);

		} catch (Exception e) {
		}
	}

	private void applyTheme(int i) {
		// Wraps any integer into 0..themes.length-1, including negatives from the minus button.
		// With n themes, -1 becomes n-1 and n becomes 0.
		i = (i % themes.length + themes.length) % themes.length;
		Theme theme = themes[i];
		readerFrame.setBackgroundColor(theme.getBackgroundColor());
		serialReader.setColor(theme.getForegroundColor());
		serialReader.setHighlightColor(theme.getForegroundColor());
		serialReader.invalidate();
		themeIndex = i;
		themeText.setText(theme.toString());

		int textColor = theme.getForegroundColor();
		// Only the labels listed here are recoloured, and each id must resolve to a TextView or
		// the cast fails.
		int[] rIds = { R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4, R.id.txt1b,
				R.id.txt2b, R.id.txt3b, R.id.txt4b, R.id.txtProgress,
				R.id.txtProgress2, R.id.txtSpeed, R.id.txtTheme };
		for (int j = 0; j < rIds.length; j++) {
			TextView t = (TextView) findViewById(rIds[j]);
			t.setTextColor(textColor);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dialog_reader);
		fitWindowWidth();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		speedMinusButton = (Button) findViewById(R.id.btnSpeedMinus);
		speedPlusButton = (Button) findViewById(R.id.btnSpeedPlus);
		sizePlusButton = (Button) findViewById(R.id.btnSizePlus);
		sizeMinusButton = (Button) findViewById(R.id.btnSizeMinus);
		themePlusButton = (Button) findViewById(R.id.btnThemePlus);
		themeMinusButton = (Button) findViewById(R.id.btnThemeMinus);
		expandButton = (Button) findViewById(R.id.btnExpand);
		bookmarkButton = (Button) findViewById(R.id.btnBookmark);
		serialReader = (RapidSerialReader) findViewById(R.id.rapidSerialReader1);
		readerFrame = (FrameLayout) findViewById(R.id.FrameLayout1);
		controlsLayout = (LinearLayout) findViewById(R.id.LinearLayout2);
		speedText = (TextView) findViewById(R.id.txtSpeed);
		themeText = (TextView) findViewById(R.id.txtTheme);
		wordProgressText = (TextView) findViewById(R.id.txtProgress);
		lineProgressText = (TextView) findViewById(R.id.txtProgress2);
		loadingText = (TextView) findViewById(R.id.txtLoading);

		wordSeekBar = (SeekBar) findViewById(R.id.seekBar1);
		lineSeekBar = (SeekBar) findViewById(R.id.seekBar2);
		// The controls start hidden, which matches onResume and onClick: both run the timer only
		// while the controls are hidden.
		controlsLayout.setVisibility(View.GONE);

		speedMinusButton.setOnClickListener(this);
		speedPlusButton.setOnClickListener(this);
		sizePlusButton.setOnClickListener(this);
		sizeMinusButton.setOnClickListener(this);
		expandButton.setOnClickListener(this);
		serialReader.setOnClickListener(this);
		themePlusButton.setOnClickListener(this);
		themeMinusButton.setOnClickListener(this);
		bookmarkButton.setOnClickListener(this);
		wordSeekBar.setOnSeekBarChangeListener(this);
		lineSeekBar.setOnSeekBarChangeListener(this);
		wordProgressText.setOnClickListener(this);
		lineProgressText.setOnClickListener(this);
		savedState = savedInstanceState;

		// premium must be known before loadPreferences, which caps the remembered speed by it.
		// themes is set just before it because applyTheme indexes into it.
		premium = PremiumManager.isPremium();
		PremiumManager.register(this, this);
		themes = Theme.values();
		loadPreferences();

		setLoadingVisible(true);
		// handleIntent only starts loading. startTimer then drives onTimerTick, which waits for
		// the source before showing any word.
		handleIntent();
		startTimer();
	}

	private void loadText() {
		if (text != null) {
			// Splitting on runs of CR/LF drops blank lines between paragraphs, so each element is
			// a non-empty line, except possibly a leading empty one.
			lines = text.split("[\\r\\n]+", 0);
			lineSeekBar.setMax(lines.length - 1);
			lineIndex = startLine - 1;
			nextLine();

			// nextLine has already shown the start line from its first word. Overwriting wordIndex
			// makes this nextWord show the start word instead: with startLine 3 and startWord 5,
			// lines[2] is loaded and words[4] is displayed.
			wordIndex = startWord - 1;
			nextWord();
			// Runs last, so a saved seek position takes precedence over the intent's start
			// position.
			restoreProgress();
		}
	}

	private void nextLine() {
		// Reaching lines.length means the text has ended; the timer stops and the last word stays
		// on screen.
		if (lineIndex == lines.length) {
			stopTimer();
		} else {
			currentLine = lines[lineIndex];

			lineSeekBar.setProgress(lineIndex);
			String prog = String.format(Locale.US, "%d / %d", lineIndex + 1,
					lines.length);
			lineProgressText.setText(prog);
			splitWords();
			// Incremented only after splitWords, so the nextWord call made inside it still sees
			// the current line's own index.
			lineIndex++;
		}
	}

	private void splitWords() {
		if (currentLine != null) {
			words = currentLine.split("[ \n]+", 0);
			// A line made only of spaces splits to an empty array; it is replaced by one space so
			// a blank frame shows and setMax gets 0 rather than -1.
			if (words.length == 0)
				words = new String[] { " " };
			wordSeekBar.setMax(words.length - 1);
			wordIndex = 0;
			nextWord();
		}
	}

	/**
	 * Shows words[wordIndex], advances the index and picks frameDelay. The delay is triple for a
	 * word with a dot when dotPause is on, double for other punctuation when punctuationPause is
	 * on, and 1.5 times right after a dotted word. It is double for words longer than 12
	 * characters and baseDelay otherwise. At 250 wpm, "over." stays 720 ms and
	 * "characteristically" stays 480 ms.
	 */
	private void nextWord() {
		if (words != null) {
			if (wordIndex < words.length) {
				String word = words[wordIndex];
				wordIndex++;
				wordProgressText.setText(String.format("%d / %d", wordIndex,
						words.length));
				wordSeekBar.setProgress(wordIndex - 1);
				serialReader.setText(word);
				boolean wordHasPunct = word.matches(".*?[.,;?!].*");
				boolean wordHasDot = word.contains(".");
				// The triple delay for wordIndex 1 with lineIndex 1 depends on when lineIndex is
				// read, since nextLine advances it only after splitWords returns.
				if (wordIndex == 1 && lineIndex == 1) {
					frameDelay = baseDelay * 3;
				} else if (wordHasDot && dotPause) {
					frameDelay = baseDelay * 3;
				} else if (wordHasPunct && punctuationPause) {
					frameDelay = baseDelay * 2;
				} else if (lastWordPunct) {
					frameDelay = (int) (baseDelay * 1.5);
				} else if (word.length() > 12) {
					frameDelay = baseDelay * 2;
				} else {
					frameDelay = baseDelay;
				}
				// After a dotted word, the next word is first replaced by a blank frame for 1.5 ×
				// baseDelay, and wordIndex is stepped back so the same word shows on the following
				// change. pausedOnPunct keeps that retry from being blanked again.
				if (lastWordPunct && !pausedOnPunct) {
					serialReader.setText(" ");
					wordIndex--;
					frameDelay = (int) (baseDelay * 1.5); // extra delay for
															// punctuation
															// marks
					pausedOnPunct = true;
				}
				if (!lastWordPunct) {
					pausedOnPunct = false;
				}

				// Only a dot, not other punctuation, sets up the blank frame before the next word.
				lastWordPunct = wordHasDot;
			} else {
				// At the end of a line, nextLine loads the next line and shows its first word
				// within the same call.
				nextLine();
			}
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public void onClick(View v) {
		// Speed moves in 25 wpm steps. Speed and theme changes are saved after a short delay,
		// while font size changes are applied without a save being scheduled here.
		if (v == speedPlusButton) {
			setSpeed(wpm + 25);
			scheduleSettingsSave();

		} else if (v == speedMinusButton) {
			setSpeed(wpm - 25);
			scheduleSettingsSave();

		} else if (v == sizePlusButton) {
			setFontScale(fontScale + 0.1F);
		} else if (v == sizeMinusButton) {
			setFontScale(fontScale - 0.1F);
		} else if (v == themePlusButton) {
			applyTheme(themeIndex + 1);
			scheduleSettingsSave();
		} else if (v == themeMinusButton) {
			applyTheme(themeIndex - 1);
			scheduleSettingsSave();
		} else if (v == wordProgressText || v == lineProgressText) {
			// One dialog serves both labels: the prompt text depends on which label was tapped,
			// and v is passed to JumpListener together with the edit field.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater = LayoutInflater.from(this);
			View dialoglayout = inflater.inflate(R.layout.layout_paragraph,
					null);
			builder.setView(dialoglayout);
			EditText paragraphEditText = (EditText) dialoglayout
					.findViewById(R.id.editText1);
			TextView paragraphText = (TextView) dialoglayout
					.findViewById(R.id.textView1);
			paragraphText.setText(getString(v == lineProgressText ? R.string.select_paragraph
					: R.string.select_word));

			JumpListener listener = new JumpListener(this, paragraphEditText, v);
			// Not cancelable, so the back key or a touch outside the dialog does not dismiss it.
			builder.setCancelable(false);
			builder.setPositiveButton(getString(R.string.ok), listener);

			builder.setNegativeButton(getString(R.string.cancel), new CancelListener(this));
			AlertDialog dialog = builder.create();

			paragraphEditText
					.setOnEditorActionListener(new EditorActionListener(this,
							listener, dialog));
			dialog.show();

		} else if (v == bookmarkButton) {
			// lineIndex and wordIndex already point one past the shown line and word, the same
			// one-based form that loadText reads back through startLine and startWord.
			BookmarkStore.addBookmark(this, fileName, title, lineIndex,
					wordIndex);
			Toast.makeText(this, getString(R.string.bookmark_saved),
					Toast.LENGTH_SHORT).show();
		} else if (v == expandButton || v == serialReader) {
			// toggle the controls panel; reading pauses while it is shown
			if (controlsLayout.getVisibility() == View.GONE) {
				controlsLayout.setVisibility(View.VISIBLE);
				expandButton.setBackgroundResource(R.drawable.button_contract);
				stopTimer();
			} else {
				controlsLayout.setVisibility(View.GONE);
				expandButton.setBackgroundResource(R.drawable.button_expand);
				startTimer();
			}
		}
	}

	private void setFontScale(float val) {
		// Clamps the scale to 0.5..2.0, and each button is disabled once its next 0.1 step would
		// pass the limit.
		float newSz = Math.max(Math.min(val, maxFontScale), minFontScale);
		sizePlusButton.setEnabled(newSz < maxFontScale);
		sizeMinusButton.setEnabled(newSz > minFontScale);
		fontScale = newSz;
		serialReader.setFontSize(newSz);
	}

	private void setSpeed(int requestedWpm) {
		// Clamps the speed to 50..1250 wpm first. Without premium, any value above 750 prompts an
		// upgrade and is then capped, so a request of 800 prompts and sets 750 (baseDelay 80). The
		// plus button is checked against maxWpm, so it stays enabled at 750 and each tap there
		// prompts again.
		int newWpm = Math.max(Math.min(requestedWpm, maxWpm), minWpm);

		if (!premium) {
			if (newWpm > freeMaxWpm)
				PremiumManager.promptUpgrade(this);
			newWpm = Math.min(newWpm, freeMaxWpm);
		}
		// Uses integer division: 250 wpm gives 240 ms and 1250 gives 48 ms. Resetting frameDelay
		// makes the new speed apply even to the word currently shown.
		baseDelay = 60 * 1000 / newWpm;
		frameDelay = baseDelay;
		String spd = String.format(Locale.US, "%d wpm", newWpm);
		speedText.setText(spd);
		wpm = newWpm;

		speedPlusButton.setEnabled(newWpm < maxWpm);
		speedMinusButton.setEnabled(newWpm > minWpm);
	}

	private void setLoadingVisible(boolean v) {
		// While loading, the loading text is visible and the expand and bookmark buttons are
		// hidden.
		loadingText.setVisibility(v ? View.VISIBLE : View.INVISIBLE);
		expandButton.setVisibility(v ? View.INVISIBLE : View.VISIBLE);
		bookmarkButton.setVisibility(v ? View.INVISIBLE : View.VISIBLE);
	}

	private void handleIntent() {
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			// A share without a text extra, such as a shared file stream, has no text to read.
			if ("text/plain".equals(type) && intent.getStringExtra(Intent.EXTRA_TEXT) != null) {

				text = intent.getStringExtra(Intent.EXTRA_TEXT);

				// A share whose whole text is a web address is fetched. Otherwise, if the last
				// space-separated token is an address, as in a title followed by its link, only
				// that token is fetched.
				urlShared = HtmlTextUtils.isHttpUrl(text);
				if (!urlShared) {
					int p = text.lastIndexOf(" ");
					if (p != -1) {
						String url = text.substring(p + 1);
						if (HtmlTextUtils.isHttpUrl(url)) {
							text = url;
							urlShared = true;
						}
					}
				}
				if (urlShared) {
					sourceLoaded = false;
					setLoadingVisible(true);
					HtmlTextUtils.startFetch(text);
				} else {
					loadText();
					setLoadingVisible(false);
					// Directly shared text has no file name, so the bookmark button is removed.
					bookmarkButton.setVisibility(View.GONE);
				}
			} else {
				Toast.makeText(this, "The shared content is not plain text",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// Any intent other than a typed ACTION_SEND is treated as a file request. LINE arrives
			// as a string and WORD as an int, and onTimerTick polls PassageLoader.isLoaded before
			// using the result.
			Bundle b = intent.getExtras();
			fileName = b.getString("FILENAME");
			title = b.getString("TITLE");
			startLine = Integer.valueOf(b.getString("LINE"));
			startWord = b.getInt("WORD");

			setLoadingVisible(true);
			sourceLoaded = false;
			fileOpened = true;
			PassageLoader.load(this, fileName);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Billing results are handed to PremiumManager, which reports changes back through
		// onPremiumChanged.
		PremiumManager.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("NewApi")
	private void fitWindowWidth() {
		int width;
		int height;

		// Starts from DisplayMetrics, then tries getRawWidth/getRawHeight and getRealSize through
		// reflection, keeping the last values that succeed.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;

		// includes window decorations (statusbar bar/menu bar)
		try {
			width = (Integer) Display.class.getMethod("getRawWidth")
					.invoke(display);
			height = (Integer) Display.class.getMethod("getRawHeight")
					.invoke(display);
		} catch (Exception e) {
		}

		// includes window decorations (statusbar bar/menu bar)
		try {
			Point realSize = new Point();
			Display.class.getMethod("getRealSize", Point.class).invoke(
					display, realSize);
			width = realSize.x;
			height = realSize.y;
		} catch (Exception e) {
		}

		try {
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.copyFrom(getWindow().getAttributes());
			// The window takes 70% of the width in landscape and the full width in portrait: a
			// 1920 × 1080 display gives 1344 px.
			float percWidth = width > height ? 0.7f : 1.0f;
			params.width = (int) (percWidth * width);
			getWindow().setAttributes(params);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dialog_reader, menu);
		return true;
	}

	private void createTimerTask() {
		ReaderRefresher refresher = new ReaderRefresher(this);
		tickTask = new UiThreadTask(this, this, refresher);
	}

	private void startTimer() {
		// running stops a second Timer from being created, since both onCreate and onResume call
		// this.
		if (!running) {
			createTimerTask();
			// Reset so the first word after a resume gets its full delay.
			elapsedDelay = 0;
			timer = new Timer();
			// The 10 ms period is what the elapsedDelay += 10 step in onTimerTick assumes.
			timer.scheduleAtFixedRate(tickTask, 0, 10);
			running = true;
		}
	}

	private void stopTimer() {
		// timer is null until the first startTimer. running is cleared in either case, so the next
		// start builds a new Timer.
		if (timer != null)
			timer.cancel();
		running = false;
	}

	private void restoreProgress() {
		if (savedState != null) {
			// The line is restored before the word, because moving the line reloads its words and
			// resets wordIndex to 0, which would undo an earlier word position. Passing true makes
			// onProgressChanged act on these values.
			int progress2 = savedState.getInt("seekBar2_progress");
			onProgressChanged(lineSeekBar, progress2, true);
			int progress1 = savedState.getInt("seekBar1_progress");
			onProgressChanged(wordSeekBar, progress1, true);
		}

	}

	/**
	 * Each tick does one of three things. It returns while a page or file is still loading, or it
	 * uses a finished load once by showing the text or an error, or it counts time toward the next
	 * word. sourceLoaded is set even after a failure, so the error is shown once; words then stays
	 * null and nextWord does nothing if the timer restarts.
	 */
	final void onTimerTick() {
		if (urlShared) {
			if (!HtmlTextUtils.isLoaded())
				return;

			if (!sourceLoaded) {
				if (HtmlTextUtils.hasFetchError()) {
					Toast.makeText(this,
							getString(R.string.could_not_download_page),
							Toast.LENGTH_SHORT).show();
					stopTimer();
				} else {
					text = HtmlTextUtils.getFetchedText();
					loadText();
					setLoadingVisible(false);
					bookmarkButton.setVisibility(View.GONE);
				}
				sourceLoaded = true;
				return;
			}
		}
		if (fileOpened) {
			if (!PassageLoader.isLoaded())
				return;

			if (!sourceLoaded) {
				if (PassageLoader.isFailed()) {
					Toast.makeText(this,
							getString(R.string.could_not_open_file),
							Toast.LENGTH_SHORT).show();
					stopTimer();
				} else {
					text = PassageLoader.getText();
					loadText();
					setLoadingVisible(false);
				}
				sourceLoaded = true;
				return;
			}

		}
		elapsedDelay += 10;
		// The word changes on the first tick where elapsedDelay exceeds frameDelay. With 240 ms
		// that is the 25th tick, so each word stays about 250 ms.
		if (elapsedDelay > frameDelay) {
			nextWord();
			elapsedDelay = 0;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		stopTimer();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reading stays paused while the controls are shown.
		if (controlsLayout.getVisibility() == View.GONE)
			startTimer();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user moves and restoreProgress, which passes true, take effect. The setProgress
		// calls made by nextWord and nextLine arrive with fromUser false and are ignored.
		if (fromUser) {
			// A jump shows the chosen word, not the blank frame meant after a sentence.
			lastWordPunct = false;
			if (seekBar == wordSeekBar) {
				pausedOnPunct = false;
				// nextWord shows words[progress] and leaves wordIndex at progress + 1.
				wordIndex = progress;
				nextWord();
			} else if (seekBar == lineSeekBar) {
				// nextLine shows lines[progress] starting from its first word.
				lineIndex = progress;
				nextLine();
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onPremiumChanged(boolean premium) {
		// Only later setSpeed calls use the new flag; the speed already set is left unchanged.
		this.premium = premium;
	}

}
