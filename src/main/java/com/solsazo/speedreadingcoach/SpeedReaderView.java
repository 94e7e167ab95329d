/*
 * Shows a document as a ring of text labels that drift upward each tick, fading in and out inside
 * a band, with each label that passes the top refilled by the next string from PageReader.
 * onSizeKnown builds the scene, reads a sample text to calibrate the scroll rate, then posts
 * LoadTextTask, which opens the real file and fills the lines; FadeInTask then sets started, and
 * only then does tick scroll. Speed in words per minute becomes scrollPerFrame in updateSpeed, is
 * capped for non-premium readers with an upgrade prompt, and is kept in shared preferences when
 * remembering is on. Touches pause, change speed, save a bookmark or post an exit.
 */
package com.solsazo.speedreadingcoach;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.solsazo.scene.TouchAction;
import com.solsazo.scene.TouchSceneView;
import com.solsazo.scene.tween.TimedTween;
import com.solsazo.overlay.BitmapItem;
import com.solsazo.overlay.ButtonItem;
import com.solsazo.overlay.OverlayItem;
import com.solsazo.overlay.PositionMode;
import com.solsazo.overlay.TextLabel;
import com.solsazo.overlay.TiledBitmap;
import com.solsazo.overlay.VerticalAlign;
import com.solsazo.speedreadingcoach.engine.Analytics;
import com.solsazo.speedreadingcoach.engine.PageReader;
import com.solsazo.speedreadingcoach.engine.WordFilter;

import java.util.Locale;

@SuppressLint("ViewConstructor")
public class SpeedReaderView extends TouchSceneView {
	/**
	 * Speed bounds in words per minute: the buttons move speed by speedStep between minSpeed and
	 * maxSpeed, and updateSpeed clamps non-premium speeds to unpaidSpeedLimit.
	 */
	private final float maxSpeed = 1250;
	private final int unpaidSpeedLimit = 750;
	private final float minSpeed = 100;
	private final float speedStep = 25;
	
	private Bitmap backgroundBitmap;
	private Bitmap ornamentTop;
	private Bitmap ornamentBottom;
	private Bitmap buttonBitmap, buttonDownBitmap, buttonDisabledBitmap;
	private ButtonItem pauseButton, backButton, fasterButton, slowerButton;

	private boolean scrolling = true;
	private float scrollPerFrame = 0;
	private double speed;
	private int lineCount = 1;
	private float lineStep;
	private WordFilter lineFitter;
	private float fontScale = 1;
	private float spacingScale = 1;
	/**
	 * Current y of each line label; tick lowers it by scrollPerFrame and moves it back below the
	 * others once it passes -100.
	 */
	float[] lineOffsets;
	TextLabel[] lineViews;
	/**
	 * Index of the label holding the newest text; when that label rises past the fade-in start,
	 * the end-of-document message shows.
	 */
	int lastLineIndex=0;
	final Paint textPaint = new Paint();
	private TextLabel speedLabel;
	TextLabel statusLabel;

	private String title = "unknown";
	private String filePath = "";
	private long lastSaveTime = 0;
	private double lastSavedSpeed = 0;
	private boolean rememberSpeed = false;
	private int fontFamily = 2;
	private Bitmap bookmarkBitmap;
	private BitmapItem bookmarkIcon;
	private boolean premium = false;
	/**
	 * Calibration factor set once in onSizeKnown; updateSpeed multiplies it by speed and divides
	 * by 10,000 to get scrollPerFrame.
	 */
	private float pixelsPerSpeedUnit;
	private Context appContext2;
	private int startPosition;
	private boolean pausedByReader = false;
	
	public SpeedReaderView(Context context, String filePath, String fileTitle, String position) {
		super(context);
		// Preferences load before anything else, so speed and the two scales are set before
		// onSizeKnown builds the scene; this uses appContext, not the appContext2 assigned below.
		loadReaderPreferences();
		
		title = fileTitle;
		this.filePath = filePath;
		appContext2 = context;
		// position must be a decimal integer; anything else makes Integer.parseInt throw
		// NumberFormatException and the constructor fails.
		startPosition = Integer.parseInt(position);
		// onSizeKnown uses typefaces[0] for the title, speed and status text, and typefaces[1] for
		// the buttons and bookmark text.
		loadTypefaces(new String[]{getString(R.string.font1), "Roboto-Light.ttf"});
	}

	private void loadBitmaps() {
		// Bitmaps are sized for a 768-pixel-wide canvas, so a 1536-wide canvas doubles them; the
		// tiled background stays unscaled.
		float scale = canvasWidth/768f;
		
		backgroundBitmap = loadBitmap(R.drawable.gray_jean2);
		ornamentTop = loadScaledBitmap(R.drawable.orn1, scale);
		ornamentBottom = loadScaledBitmap(R.drawable.orn2, scale);
		buttonBitmap = loadScaledBitmap(R.drawable.btn_small, scale);
		buttonDownBitmap = loadScaledBitmap(R.drawable.btn_small_down, scale);
		buttonDisabledBitmap = loadScaledBitmap(R.drawable.btn_small_disabled, scale);
		bookmarkBitmap = loadScaledBitmap(R.drawable.bookmark, scale);
	}
	
	private void saveSpeed() {
		// commit writes to storage before it returns, which is why tick limits how often this
		// runs.
		SharedPreferences pref = PreferenceManager	.getDefaultSharedPreferences(appContext);
		SharedPreferences.Editor editor = pref.edit();
		editor.putFloat("pref_speed", (float) speed);
		editor.commit();
	}
	
	private void loadReaderPreferences() {

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appContext);

		// With remembering off, every load resets speed to 250 whatever is stored; restoreState
		// puts a running reader's speed back.
		rememberSpeed = pref.getBoolean("pref_remember_speed", true);
		if (rememberSpeed) {
			speed = pref.getFloat("pref_speed", 250);
		} else {
			speed = 250;
		}
		// Counts the loaded speed as already saved, so tick writes only after a change.
		lastSavedSpeed = speed;

		String fontSizeString = pref.getString("pref_font_size", "100");
		String lineSpacingString = pref.getString("pref_line_spacing", "100");
		String fontFamilyString = pref.getString("pref_font_family", "2");

		float fontSize = 100;
		float lineSpacing = 100;
		// One try covers all three parses, so a bad value keeps its own and every later default:
		// "abc" as line spacing leaves spacing at 100 and fontFamily unchanged, while fontSize
		// keeps its parsed number.
		try {
			fontSize = Float.parseFloat(fontSizeString);
			lineSpacing = Float.parseFloat(lineSpacingString);
			fontFamily = Integer.parseInt(fontFamilyString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A font size of "150" gives fontScale 1.5.
		fontScale = fontSize / 100;
		spacingScale = lineSpacing / 100;
	}

	public void setPremium(boolean paid) {
		premium = paid;
	}

		private String readNextWord() {
		// lineFitter is only created in onSizeKnown, so reading must come after that.
		return PageReader.readNextWord(lineFitter);
	}


	/**
	 * True opens "dummy.txt" from its start; false opens filePath and skips startPosition lines. A
	 * failed open shows a toast and returns false.
	 */
	boolean loadFile(boolean dummy) {
		String file = dummy ? "dummy.txt" : filePath;
		
		boolean opened = PageReader.openDocument(appContext2, file);
		
		if (!opened) {
			Toast.makeText(appContext2, "Failed to load file", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if (!dummy) {
			PageReader.skipLines(startPosition);
		}
		return true;
	}

	@Override
	public void onSizeKnown() {
		loadBitmaps();

		TiledBitmap bgImage = new TiledBitmap(backgroundBitmap);
		bgImage.setSizeMode(PositionMode.Absolute);
		items.add(bgImage);

		// Titles over 14 characters are cut to their first 14 plus " ...".
		String shortTitle = title.length() > 14 ? title.substring(0, 14)	+ " ..." : title;
		TextLabel header = new TextLabel(0, -0.41f, 0.075f);
		header.setSizeMode(PositionMode.Relative);
		header.setText(shortTitle);
		header.paint.setTypeface(typefaces[0]);
		items.add(header);

		speedLabel = new TextLabel(0, -0.35f, 0.05f);
		speedLabel.setSizeMode(PositionMode.Relative);
		speedLabel.paint.setTypeface(typefaces[0]);
		speedLabel.opacityScale = 0.75f;
		items.add(speedLabel);
		
		// Family 2 selects the serif face; any other value keeps the paint's default.
		if (fontFamily == 2) {
			textPaint.setTypeface(Typeface.SERIF);
		}
		// LineFitter measures with textPaint, so its size must be set before any reading.
		textPaint.setTextSize(canvasWidth*0.05f*fontScale);
		lineFitter = new LineFitter(this);

		// Read a sample text to calibrate how fast lines scroll for a given word rate
		loadFile(true);
		// n counts non-empty strings returned, while PageReader.wordCount is the reader's own
		// count; the loop stops at 250 words or at the end of the sample.
		int n = 0;
		while (PageReader.wordCount < 250 && !PageReader.finished) {
			String word = readNextWord();
			if (word.length() > 0) {
				n++;
			}
		}
		
		int dummyCount = PageReader.wordCount;
		// At 768 wide with both scales 1, lineStep is 60; on a 1280-high canvas lineCount =
		// ceil(1480 / 60) = 25 labels, enough to span the height plus 200 pixels.
		lineStep = ((60 * canvasWidth / 768f) *fontScale) * spacingScale;
		lineCount = (int) Math.ceil((canvasHeight + 200) / lineStep);
		
		// Worked: 250 words over 25 non-empty strings gives 250/100*60/25 = 6, so a lineStep of 60
		// gives pixelsPerSpeedUnit 10, and speed 250 then scrolls 10*250/100/100 = 0.25 pixels per
		// tick.
		float charPerWordEstimate = dummyCount / 100f * 60f / n;
		
		pixelsPerSpeedUnit = lineStep / charPerWordEstimate;

		// Runs after speedLabel exists but before the buttons do, so a stored free speed over the
		// limit is clamped and prompts without toggling pause.
		updateSpeed();

		lineViews = new TextLabel[lineCount];
		lineOffsets = new float[lineCount];
		for (int i = 0; i < lineCount; i++) {
			// Labels start off-screen at -1000 until tick first places them.
			TextLabel line = new TextLabel(-1000, -1000, fontScale*0.05f);
			if (fontFamily == 2) {
				line.paint.setTypeface(Typeface.SERIF);
			}
			line.setSizeMode(PositionMode.Absolute);
			line.setText("");
			line.centred = false;
			line.paint.setTextAlign(Paint.Align.LEFT);
			items.add(line);
			lineViews[i] = line;
		}

		for (int i = 0; i < lineCount; i++) {
			// Lines start lineStep apart below 80% of the height, at or under the fade-out band,
			// so they begin dim or hidden and rise into view.
			lineOffsets[i] = (int) (lineStep * (i + 1))+canvasHeight*0.8f;
		}
		// Before any text loads, the bottom label counts as newest.
		lastLineIndex = lineCount-1;

		BitmapItem topOrnamentItem = new BitmapItem(0, 0.35f, ornamentTop);
		topOrnamentItem.setSizeMode(PositionMode.Relative);
		topOrnamentItem.opacityScale = 0.1f;
		topOrnamentItem.verticalAnchor = VerticalAlign.top;
		items.add(topOrnamentItem);

		BitmapItem bottomOrnamentItem = new BitmapItem(0, -0.3f, ornamentBottom);
		bottomOrnamentItem.setSizeMode(PositionMode.Relative);
		bottomOrnamentItem.opacityScale = 0.1f;
		bottomOrnamentItem.verticalAnchor = VerticalAlign.bottom;
		items.add(bottomOrnamentItem);

		pauseButton = new ButtonItem(-0.3f, 0.42000002f, getString(R.string.pause), typefaces[1],
				buttonBitmap, buttonDownBitmap, buttonDisabledBitmap);
		
		backButton = new ButtonItem(-0.3f, 0.42000002f, getString(R.string.back), typefaces[1],
				buttonBitmap, buttonDownBitmap, buttonDisabledBitmap);
		
		fasterButton = new ButtonItem(0.3f, 0.42000002f, getString(R.string.faster), typefaces[1], 
				buttonBitmap, buttonDownBitmap, buttonDisabledBitmap);
		
		slowerButton = new ButtonItem(0f, 0.42000002f, getString(R.string.slower), typefaces[1],
				buttonBitmap, buttonDownBitmap, buttonDisabledBitmap);
		
		

		for(ButtonItem button : new ButtonItem[] {pauseButton, fasterButton, slowerButton}) {
			button.setSizeMode(PositionMode.Relative);
			button.setTextSize(0.03f);
			items.add(button);
		}
		
		// Hides Slower at minSpeed and Faster at maxSpeed for the speed just loaded.
		updateSpeedButtons();
		
		statusLabel = new TextLabel(0, 0, 0.075f);
		statusLabel.setText("Loading ...");
		statusLabel.paint.setTypeface(typefaces[0]);
		statusLabel.opacityScale = 0.5f;
		// Stays hidden unless the file is large, which is set at the end of this method, or until
		// the document ends.
		statusLabel.setVisible(false);
		items.add(statusLabel);
		
		bookmarkIcon = new BitmapItem(0.35f, -0.585f, bookmarkBitmap);
		items.add(bookmarkIcon);

		Analytics.trackSpeedReaderStart(title);
		
		TextLabel bookmarkText;

		bookmarkText = new TextLabel(0.35f, -0.515f, 0.03f);
		bookmarkText.setText(getString(R.string.bookmark));
		bookmarkText.paint.setTypeface(typefaces[1]);
		bookmarkText.opacityScale = 0.75f;
		bookmarkText.outlined = false;
		items.add(bookmarkText);
		
		// Clearing started after start() keeps tick and the pause and speed taps idle until
		// FadeInTask runs after the text loads.
		start();

		started = false;

		LoadTextTask loadTask = new LoadTextTask(this);
		// A zero delay still lets onSizeKnown return before the real file is read on this thread's
		// looper.
		new Handler().postDelayed(loadTask, 0);

		// Only large files show the loading label; FadeInTask fades it out once the lines are
		// filled.
		statusLabel.setVisible(PageReader.isLargeFile(filePath));
	}
	
	boolean started;

	private void scheduleUpgradePrompt() {
		new Handler().postDelayed(new ImmersiveModeTask(this), 100);
	}

	private void updateSpeed() {
		// A free reader at 750 who taps Faster reaches 775 here: scrolling pauses, the upgrade
		// prompt is posted, and speed drops back to 750.
		if (!premium) {
			if (speed > unpaidSpeedLimit) {
				if (scrolling) {
					togglePause();
				}
				scheduleUpgradePrompt();
			}
			speed = Math.min(speed, unpaidSpeedLimit);
		}
		
		scrollPerFrame = ((float) (pixelsPerSpeedUnit * speed / 100.0)) / 100f;
		// Locale.US keeps the number format the same on every device locale.
		String speedString = String.format(Locale.US, getString(R.string.speed_x_wpm), (int) speed);
		speedLabel.setText(speedString);
	}

	final void refillLines() {
		// Fills the labels in index order, so index 0, the highest on screen, gets the first text;
		// a null from the reader becomes an empty line.
		for (int i = 0; i < lineCount; i++) {
			String word = readNextWord();
			if (word == null) {
				word = "";
			}
			lineViews[i].setText(word);
		}
		
		// FadeInTask runs 100 ms later and sets started, so scrolling begins only after every line
		// has text.
		new Handler().postDelayed(new FadeInTask(this), 100);
	}

	@Override
	public void tick() {
		super.tick();

		// Nothing moves or saves while paused or before loading finishes.
		if (!scrolling || !started) {
			return;
		}

		if (rememberSpeed && speed != lastSavedSpeed) {
			// While speed keeps changing, this saves at most once per 1000 units of elapsedTime.
			if (elapsedTime - lastSaveTime > 1000) {
				saveSpeed();
				lastSavedSpeed = speed;
				lastSaveTime = elapsedTime;
			}
		}

		float scroll = scrolling ? scrollPerFrame : 0;
		float inStart = canvasHeight*0.225f;
		float inEnd = canvasHeight*0.25f;
		float outStart = canvasHeight*0.8f;
		float outEnd = canvasHeight*0.825f;
		
		for (int i = 0; i < lineCount; i++) {
			TextLabel line = lineViews[i];
			lineOffsets[i] -= scroll;
			// A line above -100 is reused below the others at lineCount*lineStep - 100, 1400 for
			// 25 lines of 60, which keeps the ring's spacing; once the reader returns null, the
			// line keeps its text and goes on rising.
			if (lineOffsets[i] < -100) {
				String word = readNextWord();
				if (word != null) {
					lineViews[i].setText(word);
					lineOffsets[i] = lineCount*lineStep - 100;
					lastLineIndex = i;
				}
				
			}

			line.setPosition(40, lineOffsets[i]);
			// Opacity ramps 0 to 1 between 22.5% and 25% of the height, then 1 to 0 between 80% and
			// 82.5%. It is 0 outside that band.
			float opacity = lineOffsets[i] < inStart ? 0 
					: lineOffsets[i] < inEnd ? (lineOffsets[i]-inStart)/(inEnd-inStart)
							: lineOffsets[i] < outStart ? 1
									: lineOffsets[i] < outEnd ? (lineOffsets[i]-outEnd)/(outStart-outEnd): 0;
			
			line.opacityScale = opacity;
		}

		
		
		// The text check makes the end-of-document message fire once; a large file's faded
		// loading label is still visible, so visibility can't tell.
		if (lineOffsets[lastLineIndex] < inStart && !statusLabel.getText().equals(getString(R.string.end_of_document))) {	
			fasterButton.primaryVisible = false;
			slowerButton.primaryVisible = false;
			pauseButton.primaryVisible = false;
			statusLabel.setText(getString(R.string.end_of_document));
			statusLabel.setVisible(true);
			// The end message fades in over 250 from the elapsed time of this tick.
			statusLabel.setAlpha(new TimedTween(0.0f, 1.0f, 250, elapsedTime));
			Analytics.trackSpeedReaderComplete(title);
		}
	}
	
	private void togglePause() {
		// Before onSizeKnown creates the button this does nothing, so scrolling stays as it was.
		if (pauseButton != null) {
			String text = scrolling ? getString(R.string.resume) : getString(R.string.pause);
			pauseButton.setText(text);
			scrolling = !scrolling;
		}
	}

	/**
	 * Stops the scrolling as the Pause button does, if it is scrolling. resumeReader restarts only
	 * what this stopped.
	 */
	public void pauseReader() {
		pausedByReader = scrolling;
		if (scrolling) {
			togglePause();
		}
	}

	/**
	 * Lets the reader scroll on if pauseReader stopped it; a reader the user had paused stays
	 * paused.
	 */
	public void resumeReader() {
		if (pausedByReader && !scrolling) {
			togglePause();
		}
		pausedByReader = false;
	}

	/**
	 * Stores the current speed as the timed save in tick() does, when remembering is on.
	 */
	public void saveState() {
		if (rememberSpeed) {
			saveSpeed();
			lastSavedSpeed = speed;
			lastSaveTime = elapsedTime;
		}
	}

	/**
	 * Reads the preferences back. When remembering is off the reader keeps its speed; the default
	 * is for a new reader only. Once the speed label and buttons exist, they and the scroll rate
	 * follow the speed.
	 */
	public void restoreState() {
		double currentSpeed = speed;
		loadReaderPreferences();
		if (!rememberSpeed) {
			speed = currentSpeed;
		}
		if (speedLabel != null) {
			updateSpeed();
			updateSpeedButtons();
		}
	}

	@Override
	public void onItemTouch(OverlayItem item, TouchAction action) {

		// Pause works only once started is set.
		if (item == pauseButton && action == TouchAction.UP && started) {
			togglePause();
		}
		
		if (item == backButton && action == TouchAction.UP) {
			Activity activity = (Activity) this.appContext;
			// Exit is posted to run 100 ms later instead of running inside the touch handler.
			new Handler().postDelayed(new ExitTask(this, activity), 100);
		} else {
		
		
			if (item == fasterButton && action == TouchAction.UP && speed < maxSpeed
					&& started) {
					// Faster's visibility is judged against maxSpeed before updateSpeed clamps a
					// free reader to 750.
					speed = Math.min(speed + speedStep, maxSpeed);
					fasterButton.primaryVisible = speed < maxSpeed;
					slowerButton.primaryVisible = true;
				updateSpeed();
			}
	
			if (item == slowerButton && action == TouchAction.UP && speed > minSpeed
					&& started) {
					speed = Math.max(speed - speedStep, minSpeed);
					slowerButton.primaryVisible = speed > minSpeed;
					fasterButton.primaryVisible = true;
				updateSpeed();
			}
			
			if (item == bookmarkIcon && action == TouchAction.UP) {
				// Saves a bookmark under this title through PageReader and confirms it with a
				// toast.
				PageReader.saveBookmark(appContext2, title);
				Toast.makeText(appContext2, getString(R.string.bookmark_saved), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void updateSpeedButtons() {
		slowerButton.primaryVisible = speed > minSpeed;
		fasterButton.primaryVisible = speed < maxSpeed;
	}
}
