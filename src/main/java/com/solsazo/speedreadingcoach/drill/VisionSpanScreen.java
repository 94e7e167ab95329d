package com.solsazo.speedreadingcoach.drill;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.solsazo.scene.TouchAction;
import com.solsazo.scene.TouchSceneView;
import com.solsazo.scene.tween.TimedTween;
import com.solsazo.overlay.BitmapItem;
import com.solsazo.overlay.ButtonItem;
import com.solsazo.overlay.CircleItem;
import com.solsazo.overlay.CornerMarks;
import com.solsazo.overlay.HorizontalAlign;
import com.solsazo.overlay.OverlayItem;
import com.solsazo.overlay.PositionMode;
import com.solsazo.overlay.TextLabel;
import com.solsazo.overlay.TiledBitmap;
import com.solsazo.overlay.VerticalAlign;
import com.solsazo.speedreadingcoach.R;
import com.solsazo.speedreadingcoach.engine.Analytics;
import com.solsazo.speedreadingcoach.engine.ExerciseType;
import com.solsazo.speedreadingcoach.engine.ScoreStore;
import com.solsazo.speedreadingcoach.engine.ShareHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

/**
 * The Vision Span training exercise presented as a View that manages the
 * instructions, simulation and results of the exercise.
 */
@SuppressLint("ViewConstructor")
public class VisionSpanScreen extends TouchSceneView {
	// Resources
	private Bitmap background;
	private Bitmap btnLarge, btnLargeDown;
	private Bitmap btnMedium, btnMediumDown;
	private Bitmap shareGoogleIcon;
	private Bitmap shareTwitterIcon;
	private Bitmap corner1;
	private Bitmap corner2;
	private Bitmap infoIcon;
	
	/** Title shown in the results window. */
	private TextLabel titleText;
	/** Text that will be shown in the results window. */
	private TextLabel resultMessage;
	/** Text that will show any additional drill messages. */
	public TextLabel promptText;
	/** Text shown on the instructions screen. */
	public TextLabel instructionText;
	/** Small text prompt to convince user to share their results. */
	public TextLabel tellWorldText;
	/** Text shown on the title bar. */
	public TextLabel drillTitle;
	/** Text shown underneath drill title. */
	public TextLabel drillSubtitle;
	/** Large score text shown in the results menu. */
	private TextLabel scoreText;
	/** Main button which users will press when they see a glitched letter. */
	private ButtonItem glitchButton;
	/** Title shown on the help screen. */
	public TextLabel howToPlayText;
	/** OK button. */
	private ButtonItem okButton;
	/** Start over button on the results menu. */
	private ButtonItem restartButton;
	/** Back to menu button on the results menu. */
	private ButtonItem menuButton;
	/** Google share image button. */
	private ButtonItem shareGoogleButton;
	/** Twitter share image button. */
	private ButtonItem shareTwitterButton;
	/** Focus dot in the centre of the grid. */
	private CircleItem focusDot;
	/** Text grid used for displaying letters. */
	TextLabel[][] letterGrid;
			
	// Logic
	private int unusedCounter = 0;
	/** Keeps track of time spent in current state. */
	private long elapsedMs = 0;
	/** Level of the drill, 1 or 2. */
	private int level;
	
	/** Tracks how many times letters have changed. */
	private int letterCycles = 0;
	/** Amount of times the user pressed the glitch button. */
	private int userGlitchCount = 0;
	/** The amount of glitches that actually happened. */
	private int glitchCount = 0;
	/** The current chance out of 60 that glitches will happen. */
	private int glitchChance = 0;	
	/** Size of the letter grid. */
	private int gridSize = 9;
	
	/** Grid indices where span level 1 letters appear. */
	final int span1Rows[] = {0, 4, 4, 8};
	/** Grid indices where span level 1 letters appear. */
	final int span1Cols[] = {3, 0, 6, 3};
	/** Grid indices where span level 2 letters appear. */
	final int span2Rows[] = {0, 4, 4, 8, 0, 8, 8, 0};
	/** Grid indices where span level 2 letters appear. */
	final int span2Cols[] = {3, 0, 6, 3, 0, 6, 0, 6};
	/** Lower bound of the rolled glitch chance. */
	final int minGlitchChance = 25;
	/** Exclusive upper bound of the rolled glitch chance. */
	final int maxGlitchChance = 35;
	/** The range out of which the glitch chance is compared on each
	 *  letter change. */
	final int glitchRandomRange = 60;
	/** Time spent in the fade out state (in milliseconds). */
	private int fadeOutDelay = 900;
	
	/** Text that will be put into social media. */
	private String shareTwitterText = "";
	private String shareGoogleText = "";
	
	/** The indices for which letters on the grid are glitched. */
	int glitchRows[], glitchCols[];
		
	/**
	 * Each group is faded and hidden as a unit by tick(). Every item created here belongs to
	 * exactly one group.
	 */
	HashSet drillItems, menuItems, resultItems; // used for fading in/out groups 
	private DrillState5 state;	
	
	/**
	 * Created from activity, handles user touch and manages fading between
	 * the drill state, the menu state and the result display state.
	 * @param context Context used for loading bitmaps.
	 * @param level Level of the drill, 1 or 2.
	 */
	public VisionSpanScreen(Context context, int level) {	
		super(context);
		// Any level other than 2 gets the four-marker layout. The level also indexes
		// instructions[level - 1] and drillTitles[level + 2], so only 1 and 2 fit those lookups.
		switch(level) {		
		case 1: // fall-through
		default:
			glitchRows = span1Rows;
			glitchCols = span1Cols;
			break;
		case 2: 
			glitchRows = span2Rows;
			glitchCols = span2Cols;
			break;		
		}
		this.level = level;
		String fontName = getString(R.string.font1);
		// Indices into typefaces follow this array order, and the labels and buttons here use 0, 1
		// and 3.
		loadTypefaces(new String[] {fontName, "", "Roboto-Regular.ttf", 
				"Roboto-Light.ttf"});
		rollGlitchChance();
	}
		
	public void loadBitmaps() {
		// Scale is relative to a 768-pixel-wide canvas. A 1536-wide canvas loads bitmaps at 2.0
		// and a 384-wide one at 0.5.
		float scale = canvasWidth / 768.0f;		
				
		// Load bitmap resources for buttons
		background = loadBitmap(R.drawable.gray_jean2);
		
		btnLarge = loadScaledBitmap(R.drawable.btn_large, scale);
		btnLargeDown = loadScaledBitmap(R.drawable.btn_large_down, 
				scale);
		btnMedium = loadScaledBitmap(R.drawable.btn_medium, scale);
		btnMediumDown = loadScaledBitmap(R.drawable.btn_medium_down, 
				scale);
		
		// Social media icons
		shareGoogleIcon = loadScaledBitmap(R.drawable.share_google, 
				scale * 0.85f);
		shareTwitterIcon = loadScaledBitmap(R.drawable.share_twitter, 
				scale * 0.85f);
		
	
		// Other
		corner1 = loadScaledBitmap(R.drawable.corner1, scale);
		corner2 = loadScaledBitmap(R.drawable.corner2, scale);

		infoIcon = loadScaledBitmap(R.drawable.info, scale);
	}
	
	public ArrayList createMenuItems() { // setup the stuff displayed on the help screen
		ArrayList tempItems = new ArrayList();
		
		BitmapItem cornerMark = new BitmapItem(0.2f, -0.3f, corner2);
		cornerMark.opacityScale = 0.1f;
		tempItems.add(cornerMark);
		
		// Help screen text
		howToPlayText = new TextLabel(-0.4f, -0.4f, 0.1f);
		howToPlayText.paint.setTypeface(typefaces[0]);
		howToPlayText.setText(getString(R.string.how_to_play));
		howToPlayText.centred = false;
		tempItems.add(howToPlayText);
		
		// Indexed by level - 1, so level 1 shows two paragraphs and level 2 shows three.
		String instructions[] = new String[2];
		instructions[0] = getString(R.string.vision_span1_line1) + "\n\n" +
				getString(R.string.vision_span1_line2);		
		instructions[1] = getString(R.string.vision_span2_line1) + "\n\n" +
				getString(R.string.vision_span2_line2) + "\n\n" +
				getString(R.string.vision_span2_line3);
				
		// .05f text size
		instructionText = new TextLabel(-.4f, -.3f, 0.05f, 
				instructions[level - 1]);
		instructionText.paint.setTypeface(typefaces[0]);
		instructionText.centred = false;
		tempItems.add(instructionText);
		
		// OK button
		okButton = new ButtonItem(0, 0.52f, getString(R.string.ok), 
				typefaces[3], btnLarge, btnLargeDown, btnLarge);
		tempItems.add(okButton);
		
		String help = 
				getString(R.string.help_screen_disable);
		TextLabel infoLabel = new TextLabel(-0.34f, .4f, 0.03f);
		infoLabel.setText(help);
		infoLabel.paint.setTypeface(typefaces[1]);
		infoLabel.textColor = Color.DKGRAY;
		infoLabel.centred = false;
		tempItems.add(infoLabel);		
		tempItems.add(new BitmapItem(-0.37f, 0.4f, infoIcon));
		
		return tempItems;		
	}

	/** Creates UI for displaying the grid of letters, also creates the 
	 * instructions in the title bar. */
	public ArrayList createDrillItems() {
		ArrayList tempItems = new ArrayList();
		
		// Setup title text
		drillTitle = new TextLabel(0, -0.5f, 0.1f);
		
		String drillTitles[] = getStringArray(R.array.drill_titles);			
		// Level 1 takes drill_titles[3] and level 2 takes drill_titles[4].
		drillTitle.setText(drillTitles[level + 2]);		
		drillTitle.paint.setTypeface(typefaces[0]);
		drillTitle.centred = true;
		drillTitle.setSizeMode(PositionMode.RelMinor);
		tempItems.add(drillTitle);
				
		drillSubtitle = new TextLabel(0, -0.475f, 0.06f);
		drillSubtitle.paint.setTypeface(typefaces[0]);
		drillSubtitle.centred = true;
		drillSubtitle.setSizeMode(PositionMode.RelMinor);
		drillSubtitle.setText("");
		tempItems.add(drillSubtitle);
				
		promptText = new TextLabel(0, 0.275f, 0.035f);
		promptText.setText(getString(R.string.press_when_see_glitch));
		promptText.paint.setTypeface(typefaces[3]);
		promptText.setSizeMode(PositionMode.Relative);
		tempItems.add(promptText);
		
		// Large button for glitch 
		glitchButton = new ButtonItem(0, 0.35f, getString(R.string.glitch),
				typefaces[3], btnLarge, btnLargeDown, btnLarge);
		glitchButton.setSizeMode(PositionMode.Relative);
		tempItems.add(glitchButton);

		int center = gridSize / 2; // center of the grid
		final float letterGridScale = 0.8f;
		// cellSize = 0.8 / 9, about 0.089. The grid spans x from -0.356 to 0.356 using (j - 4) and
		// y from -0.267 to 0.267 using (k - 3).
		float cellSize = 1f / gridSize * letterGridScale;
		// The grid is 9 by 7. The first index j picks the horizontal position and the second index
		// k the vertical one, so every marker needs a first index of 0-8 and a second of 0-6.
		letterGrid = new TextLabel[gridSize][gridSize - 2]; 
		
		for (int j = 0; j < gridSize; j++) {
			for (int k = 0; k < gridSize - 2; k++) {
				TextLabel textItem = new TextLabel(0, 0, 0.075f);
				textItem.paint.setTypeface(typefaces[0]);		
				textItem.setText(getRandLetter());
				textItem.setPosition((j - center) * cellSize,
						(k - center + 1) * cellSize);
				// The label at j = 4, k = 3 (position 0, 0) is kept in letterGrid but never added
				// to the scene. No marker may use that index pair.
				letterGrid[j][k] = textItem;
				
				// Leave out the centre cell, where the focus dot sits.
				if (!(j == center && (k + 1) == center)) 
					tempItems.add(textItem);
			}
		}

		// Give all marker positions the same letter
		String markerLetter = getRandLetter();
		// All markers start with one shared letter. A glitch is a marker showing a different
		// letter from the rest.
		for (int i = 0; i < glitchRows.length; i++) {
			int row = glitchRows[i], col = glitchCols[i];
			letterGrid[row][col].setText(markerLetter);
		}
		
		focusDot = new CircleItem(0, 0, 0.01f, true);
		focusDot.style = 1;
		tempItems.add(focusDot);
		
		return tempItems;
	}	
	
	/** @return All text labels and score text, for fading in as one unit 
	 * during the results display. */
	public ArrayList createResultItems() {
		ArrayList tempItems = new ArrayList();
				
		BitmapItem cornerMark = new BitmapItem(0, 0, corner1);		
		cornerMark.verticalAnchor = VerticalAlign.top;
		cornerMark.horizontalAnchor = HorizontalAlign.left;
		cornerMark.opacityScale = 0.1f;
		tempItems.add(new CornerMarks(cornerMark));
		
		titleText = new TextLabel(0, -0.55f, 0.1f);
		titleText.paint.setTypeface(typefaces[0]);
		titleText.setText(getString(R.string.well_done));		
		titleText.centred = true;
		tempItems.add(titleText);
		
		resultMessage = new TextLabel(0, -0.45f, 0.05f);
		resultMessage.paint.setTypeface(typefaces[0]);
		resultMessage.centred = true;
		tempItems.add(resultMessage);
		
		menuButton = new ButtonItem(-0.2f, 0.525f, 
				getString(R.string.back_to_menu), 
				typefaces[3], btnMedium, btnMediumDown, btnMedium);
		tempItems.add(menuButton);
		
		restartButton = new ButtonItem(0.2f, 0.525f, 
				getString(R.string.start_over), typefaces[3], btnMedium, 
				btnMediumDown, btnMedium);
		tempItems.add(restartButton);
		
		final float seperation = 0.1f;
		shareTwitterButton = new ButtonItem(0 - seperation, 0.325f, 
				"", typefaces[0], shareTwitterIcon, shareTwitterIcon, shareTwitterIcon);
		shareGoogleButton = new ButtonItem(0 + seperation, 0.325f, 
				"", typefaces[0], shareGoogleIcon, shareGoogleIcon, shareGoogleIcon);
		tempItems.add(shareGoogleButton);
		tempItems.add(shareTwitterButton);
		
		tellWorldText = new TextLabel(0, 0.2f, 0.05f);
		tellWorldText.setText(getString(R.string.tell_the_world));
		tellWorldText.paint.setTypeface(typefaces[0]);
		tempItems.add(tellWorldText);
		
		scoreText = new TextLabel(0, -0.1f, 0.3f);		
		scoreText.textColor = Color.rgb(0x17, 0xb1, 0x25);
		scoreText.setText("");
		// Hidden at first, but scoreText is in resultItems, so DRILL_OVER reveals it with the
		// rest.
		scoreText.setVisible(false);
		tempItems.add(scoreText);		

		return tempItems;
	}
	
	/**
	 * Everything is built here rather than in the constructor, because bitmap scale and item
	 * layout depend on canvasWidth.
	 */
	@Override
	public void onSizeKnown() {
		// Scale images as the size of the canvas is now known.
		loadBitmaps();
			
		TiledBitmap bgImage = new TiledBitmap(background);
		bgImage.setSizeMode(PositionMode.Absolute);
		items.add(bgImage);
		
		menuItems = new HashSet();
		ArrayList tempItems = createMenuItems();
		for (Iterator iter = tempItems.iterator(); iter.hasNext();) {
			OverlayItem item = (OverlayItem) iter.next();
			items.add(item);			
			menuItems.add(item);
		}
		
		drillItems = new HashSet();
		tempItems = createDrillItems();
		for (Iterator iter = tempItems.iterator(); iter.hasNext();) {
			OverlayItem item = (OverlayItem) iter.next();
			items.add(item);			
			drillItems.add(item);
		}
		resultItems = new HashSet();
		tempItems = createResultItems();
		for (Iterator iter = tempItems.iterator(); iter.hasNext();) {
			OverlayItem item = (OverlayItem) iter.next();
			items.add(item);			
			resultItems.add(item);
		}
		
		// Every item starts hidden, and each group is shown only when its state needs it. The
		// background is in no group and stays shown.
		for (Iterator iter = items.iterator(); iter.hasNext();) {
			OverlayItem curItem = (OverlayItem) iter.next();
			curItem.setVisible(false);
		}
		bgImage.setVisible(true);
		
		if (helpScreenEnabled) {
			TimedTween alpha = new TimedTween(0, 1, 250, -5000);
			for (Iterator iter = menuItems.iterator(); iter.hasNext();) {
				OverlayItem curItem = (OverlayItem) iter.next();
				curItem.setAlpha(alpha);
				curItem.setVisible(true);
			}
			state = DrillState5.IDLE;
		}
		else { // start exercise		
			// resetDrill reads drillItems, resultItems and letterGrid, so it can only run once all
			// three groups are built.
			resetDrill();
			state = DrillState5.PRE_DRILL;			
		}
		
		// Text scaling
		float scale = canvasWidth / 768.0f;
		// instructionText exists only after createMenuItems, so its spacing is set here.
		instructionText.setSpacingScale(scale);

		Analytics.trackDrillStart(ExerciseType.VISIONSPAN, level);
		
		start();
	}
	
	private String getRandLetter() {		
		String letters = 
				getString(R.string.letters);
		return Character.toString(letters.charAt(random.nextInt(letters.length())));		 
	}
	
	/** Resets the counters and fades the letter grid in. */
	private void resetDrill() {
		for (Iterator iter = resultItems.iterator(); iter.hasNext();) {
			OverlayItem curItem = (OverlayItem) iter.next();
			curItem.setVisible(false);
		}
		
		// One tween fades the whole grid in from now. The markers then get a second, separate
		// instance, so tick() can restart their fade on each letter change without touching the
		// other labels.
		TimedTween alpha = new TimedTween(0, 1, 250, elapsedTime);
		for (Iterator iter = drillItems.iterator(); iter.hasNext();) {
			OverlayItem curItem = (OverlayItem) iter.next();
			curItem.setAlpha(alpha);
			curItem.setVisible(true);			
		}		
		
		// Give the marker letters their own fade tween
		alpha = new TimedTween(0, 1, 250, elapsedTime);
		
		for (int i = 0; i < glitchRows.length; i++) {
			int row = glitchRows[i], col = glitchCols[i];
			letterGrid[row][col].setAlpha(alpha);
		}
		
		// These counters are cleared here because a restart from the results screen reuses this
		// view.
		elapsedMs = 0;
		letterCycles = 0; // reset change letter counter
		userGlitchCount = 0; // user clicks
		glitchCount = 0; // reset randomly glitched letter counter
		rollGlitchChance(); // choose a new random glitching frequency
	}
	
	@Override
	public void onItemTouch(OverlayItem hitItem, TouchAction action) {					
		if (hitItem == shareGoogleButton && action == TouchAction.UP) {
			ShareHelper.shareToGooglePlus(appContext, shareGoogleText);			
		}
		
		if (hitItem == shareTwitterButton && action == TouchAction.UP) {
			ShareHelper.shareText(appContext, shareTwitterText);			
		}
		
		// Restart is honoured only in IDLE. Glitch presses and the share buttons are handled
		// whatever the state.
		if (state == DrillState5.IDLE && hitItem == restartButton 
				&& action == TouchAction.UP) {			
			state = DrillState5.START_DRILL;			
		}		
		else if (hitItem == glitchButton && action == TouchAction.UP) {
			// Track how many times user ticked letters 			
			userGlitchCount++;			
		}
		else if (hitItem == menuButton && state == DrillState5.IDLE) {
			// This acts on any action other than UP, and only while IDLE.
			if (action != TouchAction.UP) {
				stop();
				((Activity)appContext).finish();
			}
		}
		else if (hitItem == okButton && action == TouchAction.UP) {
			// Not limited to IDLE. HIDE_MSG leads to START_DRILL, which hides the menu and resets
			// the drill.
			state = DrillState5.HIDE_MSG;
		}
	}
	
	/** The state machine driving the logic behind the UI animations and behaviour. */
	@Override
	public void tick() {		
		// elapsedMs is per state and is zeroed on each transition. Tween start times use
		// elapsedTime instead.
		elapsedMs += frameDelay;
		super.tick();
				
		switch(state) {
		case PRE_DRILL:
			// Initial delay before the letter switching starts
			if (elapsedMs > 1000) {
				state = DrillState5.LETTERS_FADE_OUT;				
				elapsedMs = 0;
			}
			break;
		// After more than fadeOutDelay ms, this restarts the tween held by the first marker label.
		// resetDrill handed that single instance to every marker and to no other label.
		case LETTERS_FADE_OUT:
			// Marker letters are fading, move onto changing them.
			if (elapsedMs > fadeOutDelay) {
				// Set a new fade in transition

				letterGrid[glitchRows[0]][glitchCols[0]].
					getAlpha().start(elapsedTime);

				// Start the letter change
				elapsedMs = 0;
				state = DrillState5.CHANGE_LETTERS;
			}
			break;
		case CHANGE_LETTERS:
			/* Give the marker letters a new letter and sometimes glitch one
			 * of them, until the drill has run its cycles. */
			if (elapsedMs > 100) {
				// Change the marker letters
				String markerLetter = getRandLetter();
				String glitchedLetter = getRandLetter();
				// A glitch must show on screen, so it never repeats the marker letter.
				while (glitchedLetter.equals(markerLetter)) {
					glitchedLetter = getRandLetter();
				}
				for (int i = 0; i < glitchRows.length; i++) {
					int row = glitchRows[i], col = glitchCols[i];
					letterGrid[row][col].setText(markerLetter);
				}
				
				// Glitches can only happen while letterCycles, not yet incremented for this
				// change, is 3 to 57. That keeps the first three and the last few changes clean
				// and leaves 55 eligible changes, so a chance of 30 gives about 27 glitches on
				// average. At most one marker glitches per change.
				if (random.nextInt(glitchRandomRange) < glitchChance && 
						letterCycles > 2 && letterCycles < (60 - 2)) {					
					// Randomly pick one of the glitch letters and make glitched
					int i = random.nextInt(glitchRows.length);
					int row = glitchRows[i], col = glitchCols[i];
					letterGrid[row][col].setText(glitchedLetter);
					glitchCount++;
				}
				
				letterCycles++;
				
				// letterCycles was incremented just above, so the drill ends after the 61st letter
				// change.
				if (letterCycles > 60) { // end exercise
					// Set all the letters to fade out.
					TimedTween alpha = new TimedTween(1, 0, 250, elapsedTime);
					for (Iterator iter = drillItems.iterator(); iter.hasNext();) {
						OverlayItem curItem = (OverlayItem) iter.next();
						curItem.setAlpha(alpha);						
					}
					state = DrillState5.DRILL_OVER;
				}
				else {
					// This restarts the same marker tween. The new letter then stays for over
					// fadeOutDelay ms, plus over 100 ms in CHANGE_LETTERS, so each letter change
					// takes more than 1000 ms.
					letterGrid[glitchRows[0]][glitchCols[0]].
						getAlpha().start(elapsedTime);
					state = DrillState5.LETTERS_FADE_OUT;
				}
				
				elapsedMs = 0;
				
			}
			break;
		case DRILL_OVER:
			// This 250 ms wait matches the 250 ms fade-out given to the drill items on entering
			// DRILL_OVER, so results appear once the grid has faded.
			if (elapsedMs > 250) {
				showDrillResults();
				TimedTween alpha = new TimedTween(0, 1, 250, elapsedTime);
				for (Iterator iter = drillItems.iterator(); iter.hasNext();) {
					OverlayItem curItem = (OverlayItem) iter.next();					
					curItem.setVisible(false);
				}
				
				for (Iterator iter = resultItems.iterator(); iter.hasNext();) {
					OverlayItem curItem = (OverlayItem) iter.next();
					curItem.setAlpha(alpha);
					curItem.setVisible(true);
				}
				state = DrillState5.IDLE;
				elapsedMs = 0;
			}
			break;		
		case START_DRILL:
			if (elapsedMs > 250) {
				for (Iterator iter = menuItems.iterator(); iter.hasNext();) {
					OverlayItem curItem = (OverlayItem) iter.next();
					curItem.setVisible(false);
				}
				// resetDrill also rerolls glitchChance, so each run gets its own glitch rate.
				resetDrill();				
				state = DrillState5.PRE_DRILL;				
				elapsedMs = 0;
			}
			break;
		case HIDE_MSG:
			// HIDE_MSG waits 250 ms before starting a 250 ms menu fade. START_DRILL then waits
			// another 250 ms, so the fade completes before the menu is hidden.
			if (elapsedMs > 250) {
				TimedTween alpha = new TimedTween(1, 0, 250, elapsedTime);
				for (Iterator iter = menuItems.iterator(); iter.hasNext();) {
					OverlayItem curItem = (OverlayItem) iter.next();
					curItem.setAlpha(alpha);
				}
				state = DrillState5.START_DRILL;				
				elapsedMs = 0;
			}
			break;			
		case IDLE: // Waiting for user input
			// Clearing the counter on every tick makes the next state's delay count from the touch
			// that left IDLE, not from when IDLE was entered.
			elapsedMs = 0;
			break;
		}		
	}
	
	/** Rolls a new chance out of glitchRandomRange that a letter change
	 * glitches. */
	private void rollGlitchChance() {
		// nextInt(10) plus 25 yields 25 to 34. This is compared with nextInt(60), so a chance of
		// 30 glitches a change with probability 30/60 = 50%. The range covers about 42% to 57%.
		glitchChance = random.nextInt(maxGlitchChance - minGlitchChance) + minGlitchChance;
	}
	
	/** Shows a game over message. */
	private void showDrillResults() {
		for (Iterator iter = drillItems.iterator(); iter.hasNext();) {
			OverlayItem curItem = (OverlayItem) iter.next();
			curItem.setVisible(false);
		}
		
		// The score is the negative miss count, so 0 is best. Counting 25 of 28 glitches, or 31 of
		// 28, both give delta 3 and score -3.
		int delta = Math.abs(userGlitchCount - glitchCount); // how much user missed
		// compare user's score with generated glitch count
		if (userGlitchCount > glitchCount) {	
			String formatPattern = getString(
					R.string.you_counted_x_more_glitches);
					
			// Locale.US keeps the number formatting independent of the device locale.
			String message = String.format(Locale.US, formatPattern,
					delta,
					glitchCount);			
			resultMessage.setText(message);
		}
		else if (userGlitchCount < glitchCount) {
			String formatPattern = getString(R.string.you_missed_x_glitches);
							
			String message = String.format(Locale.US, formatPattern, delta,
					glitchCount);			
			resultMessage.setText(message);
		}
		else { // user ticked all
			resultMessage.setText(getString(
					R.string.you_got_them_all));
		}
		playSound("drillend.mp3");
		state = DrillState5.IDLE;
		
		// Create a score message for sharing on social media
		String formatPattern = getString(
				R.string.i_missed_only_x_glitches);
		// The shared text reports the miss count and the drill level, not the actual glitch count.
		String message = String.format(Locale.US, formatPattern,
				delta, level);		
		shareTwitterText = message + " #Speed #Reading #Coach @ExampleStudio";
		shareGoogleText = message + " #Speed #Reading #Coach +ExampleStudio";	
		
		int score = -delta;
		scoreText.setText(ScoreStore.formatScore(
				ExerciseType.VISIONSPAN, level, score));
		ScoreStore.recordScore(ExerciseType.VISIONSPAN, level, score);
		Analytics.trackDrillComplete(ExerciseType.VISIONSPAN, level, score);
	}
}
