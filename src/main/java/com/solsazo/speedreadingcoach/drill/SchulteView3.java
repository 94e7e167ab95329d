package com.solsazo.speedreadingcoach.drill;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.solsazo.scene.TouchAction;
import com.solsazo.scene.TouchSceneView;
import com.solsazo.scene.tween.CurveTween;
import com.solsazo.scene.tween.TimedTween;
import com.solsazo.overlay.BitmapItem;
import com.solsazo.overlay.ButtonItem;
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
 * Full-screen Schulte drill with a help screen, a 5x5 letter table and a results screen. All items
 * live in one scene, and each phase's items are also kept in their own set so the phase can be
 * shown or hidden together. The state drives tick().
 */
@SuppressLint("ViewConstructor")
public class SchulteView3 extends TouchSceneView {
	/**
	 * Set by onItemTouch and tick(). Timed states wait until stateElapsed exceeds 250 ms before
	 * acting.
	 */
	private DrillState4 state;

	private Bitmap backgroundBitmap; // background image
	private Bitmap largeButtonBitmap; // large button face
	private Bitmap largeButtonDownBitmap; // Clicked large button face
	private Bitmap mediumButtonBitmap; // Medium size button face
	private Bitmap mediumButtonDownBitmap; // Clicked medium size button face
	private Bitmap infoBitmap; // 'i' (info) character that indicates a tips section
	private Bitmap granitePlateBitmap; // Granite plate behind the previews of expected button presses
	private Bitmap twitterShareBitmap; // Bitmap for Twitter share button
	private Bitmap googleShareBitmap; // Bitmap for Google+ share button
	private Bitmap cornerBitmap1, cornerBitmap2; // Corner bitmaps for different components
	private Bitmap[] carbonBitmaps; // Carbon fibre background, with variants
	private Bitmap[] carbonDownBitmaps; // Carbon fibre background, with variants, down button state

	private ButtonItem twitterShareButton; // Button for sending results to Twitter
	private ButtonItem googleShareButton; // Button to share results on Google+
	private ButtonItem finishDrillButton; // Final button to complete drill and display results
	private ButtonItem startOverButton; // Button to start the drill again from the beginning
	private ButtonItem backToMenuButton; // Button that returns the user to the Exercise Menu
	private ButtonItem gotItButton; // Button to dismiss the Help screen

	private TextLabel titleText; // Title displayed at top of result screen: "Well done!"
	private TextLabel shareText; // Text above the two share buttons: "Tell the world..."
	private TextLabel completionText; // Message displayed at end of drill: "You completed the drill ..."
	private TextLabel resultTimeText; // Time needed to perform the drill
	private TextLabel tableTitleText; // Title of 5x5 grid: "Schulte Table 4"
	private TextLabel helpTitleText; // Title of help screen
	private TextLabel helpBodyText; // Help screen text, describes the rules
	private TextLabel timerText; // Time taken to perform drill, displayed at top of playing screen

	private HashSet introItems; // Help screen overlay items
	private HashSet tableItems; // 5x5 grid items
	private HashSet resultItems; // Result screen items
	/**
	 * Row-major from the top left: the cell at column x, row y (each 0..4) has index y*5 + x.
	 */
	private ButtonItem[] tableCells = new ButtonItem[25]; // 5x5 table cells
	/**
	 * Indexed by tap order, not by cell. Entry k shows the k-th letter to find.
	 */
	private ButtonItem[] progressButtons = new ButtonItem[25]; // Previews of expected button presses

	/**
	 * tableOrder[k] is the cell index that holds letter 'A'+k. For example, tableOrder[0] == 17
	 * means 'A' sits in row 3, column 2.
	 */
	private int[] tableOrder; // Order in which user is expected to tap the table
	private int drillNumber; // The current drill number
	/**
	 * Stays in 0..24 while the drill is active. It is reset to 0 when the 25th tap ends the drill.
	 */
	private int nextTargetIndex; // Index in tableOrder [] of the next target button
	/**
	 * Grows by frameDelay each tick and is set to 0 on every state change.
	 */
	private long stateElapsed = 0; // Time elapsed in this state
	private long drillStartTime; // Time the drill started, used for calculating elapsed drill time

	private String twitterShareMessage = ""; // Twitter share message
	private String googleShareMessage = ""; // Google+ share message

	private int tapCount = 0; // Unused

	public SchulteView3 ( final Context context, final int drillNumber ) {
		super(context); // Invoke the base class

		this.drillNumber = drillNumber; // Save the drill number member
		// Order matters: the code below picks typefaces by index 0, 1 and 3.
		loadTypefaces(new String[] {getString(R.string.font1), "",
									"Roboto-Regular.ttf",
									"Roboto-Light.ttf"
		});

		
		// Temporary. onSizeKnown picks the real starting state.
		state = DrillState4.IDLE; // Idling prior to starting
	}

	/* loadBitmaps:  Called once we know the screen dimensions.
	 *               Loads bitmaps and scales according to the current screen size.
	 */
	private void loadBitmaps() {
		// The scale depends on nominal screen width of 768
		final float scale = canvasWidth / 768.0f;
		// Now we can load all the bitmaps, get the scale factor from the current screen width
		backgroundBitmap = loadBitmap(R.drawable.gray_jean2);
		// scale is canvasWidth / 768, so a 1536-wide canvas doubles every face. The background
		// above stays unscaled because it is tiled.
		largeButtonBitmap = loadScaledBitmap(R.drawable.btn_large, scale);
		largeButtonDownBitmap = loadScaledBitmap(R.drawable.btn_large_down, scale);
		granitePlateBitmap = loadScaledBitmap(R.drawable.btn_granite1, scale);
		mediumButtonBitmap = loadScaledBitmap(R.drawable.btn_medium, scale);
		mediumButtonDownBitmap = loadScaledBitmap(R.drawable.btn_medium_down, scale);
		// Share icons are drawn at 85% of the common scale.
		googleShareBitmap = loadScaledBitmap(R.drawable.share_google, scale * 0.85f);
		twitterShareBitmap = loadScaledBitmap(R.drawable.share_twitter, scale * 0.85f);
		cornerBitmap1 = loadScaledBitmap(R.drawable.corner1, scale);
		cornerBitmap2 = loadScaledBitmap(R.drawable.corner2, scale);
		infoBitmap = loadScaledBitmap(R.drawable.info, scale);
		// The carbon fiber button faces are an array
		int carbonBmpRes[] = {R.drawable.btn_carbon1, R.drawable.btn_carbon2, R.drawable.btn_carbon3, R.drawable.btn_carbon4, R.drawable.btn_carbon5, R.drawable.btn_carbon6};
		// Up and down faces are paired by index and must stay the same length (6) and order.
		// createTableControls picks one index for both.
		int carbonDownBmpRes[] = {R.drawable.btn_carbon1_down, R.drawable.btn_carbon2_down, R.drawable.btn_carbon3_down, R.drawable.btn_carbon4_down,
								  R.drawable.btn_carbon5_down, R.drawable.btn_carbon6_down};
		carbonBitmaps = new Bitmap[6];
		carbonDownBitmaps = new Bitmap[6];
		for (int i = 0; i < 6; ++i) {
			carbonBitmaps[i] = loadScaledBitmap(carbonBmpRes[i], scale);
			carbonDownBitmaps[i] = loadScaledBitmap(carbonDownBmpRes[i], scale);
		}

	}

    //=================================================================================================================================================
    // createIntroControls:  Helper to create the controls needed for the game's intro (the Help screen).
    //                       Returns an array of overlay items to be added to the scene.
	//=================================================================================================================================================
	public ArrayList createIntroControls () {
		ArrayList items = new ArrayList();
		
		// Corner decoration
		BitmapItem bitmapItem2 = new BitmapItem ( 0.20f, -0.30f, cornerBitmap2);
		bitmapItem2.opacityScale = 0.1f;
		items.add(bitmapItem2);
		// Kept in a field and added like the other intro items.
		helpTitleText = new TextLabel ( -0.4f, -0.4f, 0.1f);
		helpTitleText.paint.setTypeface(typefaces[0]);
		helpTitleText.setText(getString(R.string.how_to_play));
		helpTitleText.centred = false;
		items.add(helpTitleText);

		// Kept in a field because onSizeKnown sets its spacing scale after creation.
		helpBodyText = new TextLabel ( -0.4f, -0.3f, 0.05f,
				"This drill will help you develop your perception speed and attention.\n\nYou will be presented with a grid of numbers. " +
				"Tap the numbers 1 to 25 in increasing order as fast as you can.\n\nPractice regularly to hone these skills for speed reading.");
		helpBodyText.paint.setTypeface(typefaces[0]);
		helpBodyText.centred = false;
		items.add(helpBodyText);

		// A release here moves the state to HIDE_MSG, whatever the current state.
		gotItButton = new ButtonItem ( 0.0f, 0.52f, "Got it", typefaces[3], largeButtonBitmap, largeButtonDownBitmap, largeButtonBitmap);
		items.add(gotItButton);

		final TextLabel infoNote = new TextLabel ( -0.34f, 0.4f, 0.03f);
		infoNote.setText("Help screens can be disabled in app settings.");
		infoNote.paint.setTypeface(typefaces[1]);
		infoNote.textColor = Color.DKGRAY;
		infoNote.centred = false;
		items.add(infoNote);

		BitmapItem bitmapItem = new BitmapItem ( -0.37f, 0.4f, infoBitmap);
		items.add(bitmapItem);
		
		return items;
	}
	
	//=================================================================================================================================================
	/* createTableControls
	 *    Helper to create the controls for the 5x5 table. Returns an array of overlay items that can be added to the scene.
	 */
	//=================================================================================================================================================
	public ArrayList createTableControls () {
		ArrayList items = new ArrayList();
		
		tableTitleText = new TextLabel ( 0.0f, -0.575f, 0.1f);
		tableTitleText.setText("Schulte Table 4");
		tableTitleText.paint.setTypeface(typefaces[0]);
		tableTitleText.centred = true;
		tableTitleText.setSizeMode(PositionMode.RelMinor);
		items.add(tableTitleText);
		timerText = new TextLabel ( 0.0f, -0.475f, 0.06f); // elapsed time
		timerText.paint.setTypeface(typefaces[0]);
		timerText.centred = true;
		timerText.setSizeMode(PositionMode.RelMinor); 
		timerText.opacityScale = 0.5f;
		items.add(timerText);
		// All the table buttons use carbon fibre backgrounds.
		// Make a 5x5 matrix of positions, starting at the top left.
		int i = 0;
		// x and y run from -2 to 2 with 0.15 spacing, centred on 0. Index 0 is at (-0.3, -0.3) and
		// index 24 at (0.3, 0.3).
		for (int y = -2; y < 3; ++y)
		for (int x = -2; x < 3; ++x) {
			float xPos = 0.15f * x;
			float yPos = 0.15f * y;
			// One random variant per cell, shared by its up and down faces so the pressed look
			// matches.
			final int ri = random.nextInt(6);
			// The label starts empty. shuffleTable writes the letters.
			ButtonItem button = new ButtonItem ( xPos, yPos, "", typefaces[0], carbonBitmaps[ri], carbonDownBitmaps[ri], null);
			// onItemTouch plays the correct or wrong-tap sound on DOWN.
			button.silent = true; // Handle tap sounds ourselves
			button.setTextSize(0.06f);
			items.add(button);
			tableCells[i++] = button;
		}
		// The "Finish Drill" button is created but not added to the scene
		finishDrillButton = new ButtonItem (0.0f, 0.35f, "Finish Drill", typefaces[3], largeButtonBitmap, largeButtonDownBitmap, largeButtonBitmap);
		finishDrillButton.setSizeMode(PositionMode.Relative);
		// The progress display shows the expected letters, with a granite plate behind each one
		// to make them look more button-like.
		for (i = 0; i < progressButtons.length; ++i) {
			// The x = 0.09*i position and the numeric label are temporary. shuffleTable moves
			// every progress button to (0.0, 0.5) and relabels it before the drill shows it.
			final ButtonItem button = new ButtonItem ( 0.09f * i, 0.5f, ("" + i), typefaces[0], granitePlateBitmap, granitePlateBitmap, granitePlateBitmap);
			button.setTextSize(0.05f);
			progressButtons[i] = button;
			items.add(button);
		}
		
		return items;
	}

	//=================================================================================================================================================
	// createResultControls:  Helper to create the controls for the result screen and returns an array of
	//                        overlay items that can be added to the scene.
	//=================================================================================================================================================
	public ArrayList createResultControls () {
		ArrayList items = new ArrayList();
		
		// Corner marks on the results page, anchored to the top left
		final BitmapItem bitmapItem = new BitmapItem ( 0.0f, 0.0f, cornerBitmap1);
		bitmapItem.verticalAnchor = VerticalAlign.top;
		bitmapItem.horizontalAnchor = HorizontalAlign.left;
		bitmapItem.opacityScale = 0.1f;
		CornerMarks marks = new CornerMarks(bitmapItem);
		items.add(marks);
		
		titleText = new TextLabel ( 0.0f, -0.55f, 0.1f);
		titleText.paint.setTypeface(typefaces[0]);
		titleText.setText("Well done!");
		titleText.centred = true;
		items.add(titleText);
		completionText = new TextLabel ( 0.0f, -0.45f, 0.05f);
		completionText.paint.setTypeface(typefaces[0]);
		completionText.centred = true;
		items.add(completionText);

		backToMenuButton = new ButtonItem ( -0.2f, 0.525f, "Back to Menu", typefaces[3],
											mediumButtonBitmap, mediumButtonDownBitmap, mediumButtonBitmap);
		items.add(backToMenuButton);

		startOverButton = new ButtonItem ( 0.2f, 0.525f, "Start Over", typefaces[3], mediumButtonBitmap, mediumButtonDownBitmap, mediumButtonBitmap);
		items.add(startOverButton);
		// The share buttons sit 0.1 either side of centre.
		twitterShareButton = new ButtonItem (0 - 0.1f, 0.325f, "", typefaces[0], twitterShareBitmap, twitterShareBitmap, twitterShareBitmap);
		googleShareButton = new ButtonItem (0 + 0.1f, 0.325f, "", typefaces[0], googleShareBitmap, googleShareBitmap, googleShareBitmap);
		items.add(twitterShareButton);
		items.add(googleShareButton);
		
		shareText = new TextLabel ( 0.0f, 0.2f, 0.05f);
		shareText.setText("Tell the world about it ...");
		shareText.paint.setTypeface(typefaces[0]);
		items.add(shareText);

		resultTimeText = new TextLabel ( 0.0f, -0.1f, 0.1f);
		resultTimeText.paint.setTypeface(typefaces[3]);
		// Placeholder. finishDrill writes the real time before the result screen fades in.
		resultTimeText.setText("A*");
		resultTimeText.setVisible(false);
		items.add(resultTimeText);
		
		return items;
	}


	// Screen size is now known:  Load bitmaps and create all the scene objects.
	// The bitmaps are scaled relative to a nominal display width of 768.
	// The first item added is the tiled background.
	@Override
	public void onSizeKnown () {
		// Must run before the create*Controls calls, which pass these bitmaps into the items.
		loadBitmaps(); // Load all the bitmaps and scale-up as required
		TiledBitmap bitmapItem = new TiledBitmap(backgroundBitmap);
		bitmapItem.setSizeMode(PositionMode.Absolute); // Don't scale
		items.add(bitmapItem);		
		// Add the intro controls
		introItems = new HashSet();
		// Each item goes into both the scene and its phase set, so the phase loops can toggle it.
		final ArrayList itemList = createIntroControls();
		for (Iterator j = itemList.iterator(); j.hasNext(); ) {
			final OverlayItem item = (OverlayItem)j.next();
			items.add(item);
			introItems.add(item);
		}
		// Add the elements of the table
		tableItems = new HashSet();
		final ArrayList tableList = createTableControls();
		for (Iterator j = tableList.iterator(); j.hasNext(); ) {
			final OverlayItem item = (OverlayItem)j.next();
			items.add(item);
			tableItems.add(item);
		}
		// Add the result screen controls
		resultItems = new HashSet();
		final ArrayList resultList = createResultControls();
		for (Iterator j = resultList.iterator(); j.hasNext(); ) {
			final OverlayItem item = (OverlayItem)j.next();
			items.add(item);
			resultItems.add(item);
		}
		// Decide whether to show the help screen first.
		boolean hideHelpScreen = !helpScreenEnabled;
		// Hide everything first
		for (Iterator j = items.iterator(); j.hasNext(); ) {
			final OverlayItem item = (OverlayItem)j.next();
			item.setVisible(false);
		}
		// If no help screen, start the drill straight away.
		if (hideHelpScreen) { // Show table
			// tick() waits 250 ms in START_DRILL, then calls startDrill.
			state = DrillState4.START_DRILL;
		} else { // Show help items with a nice fade-in
			state = DrillState4.IDLE;
			final TimedTween alpha = new TimedTween ( 0.0f, 1.0f, 250L, -5000L);
			for (Iterator j = introItems.iterator(); j.hasNext(); ) {
				final OverlayItem item = (OverlayItem)j.next();
				item.setAlpha(alpha);
				item.setVisible(true);
			}
		}

		// Scale the help text spacing to the screen width.
		final float scale = canvasWidth / 768.0f;
		helpBodyText.setSpacingScale(scale);

		Analytics.trackDrillStart(ExerciseType.SCHULTE, drillNumber);
		// Ticking starts only after the phase sets exist, because tick() walks them.
		start(); // start ticking (once we know the screen dimensions)
	}

	//=================================================================================================================================================
	// startDrill:  Start the drill -- typically, you transition from help screen to drill play
	//=================================================================================================================================================
	private void startDrill () {
		// Hide the result screen
		for (Iterator j = resultItems.iterator(); j.hasNext(); ) {
			final OverlayItem item = (OverlayItem)j.next();
			item.setVisible(false);
		}		
		// Fade-in the table that the user actually uses
		final TimedTween alphaGrow = new TimedTween ( 0.0f, 1.0f, 250, elapsedTime);
		// Makes every progress button visible. shuffleTable runs after this loop and hides all but
		// the first, so that order must stay.
		for (Iterator j = tableItems.iterator(); j.hasNext(); ) {
			final OverlayItem item = (OverlayItem)j.next();
			item.setAlpha(alphaGrow);
			item.setVisible(true);
		}
		for (int i = 0; i < 25; ++i) {
			tableCells[i].primaryVisible = true;
		}
		// Assign the letters to the table cells in a random order.
		shuffleTable();

		// Sets the timer baseline: the timer shows elapsedTime - drillStartTime.
		stateElapsed = 0;
		drillStartTime = elapsedTime;
	}


	//==================================================================================================================================================
	// shuffleTable:  Shuffles the table and resets the preview buttons, resets nextTargetIndex to zero.
	//==================================================================================================================================================
	private void shuffleTable () {
		// Draws cells without replacement. Each picked index is removed, so the 25 letters A..Y
		// land on 25 distinct cells. The pool shrinks from 25 to 1.
		final ArrayList indices = new ArrayList();
		tableOrder = new int[25]; // 25 taps to complete the drill
		for (int i = 0; i < 25; ++i) indices.add(Integer.valueOf(i)); // build zero-based indices	
		// Assign A - Y (such that 65 = 'A') to randomly picked cells. Each picked index is removed
		// so that it can't be picked again.
        for (int i = 0; i < 25; ++i) {
        	// Pick an index at random and add it to the shuffled table
        	final int ri = random.nextInt(indices.size());
        	// ri is in 0..size-1, and size drops by one each pass.
        	final int itemIndex = (Integer)indices.get(ri);
        	final char ch = (char)(65 + i);
        	final String chStr = Character.toString(ch);
        	tableCells[itemIndex].setText(chStr);
        	tableOrder[i] = itemIndex; // Remember where the letters went
        	// Reset the progress button for this letter
        	progressButtons[i].setVisible(true);		
    		progressButtons[i].setPosition(0.0f, 0.5f);
    		progressButtons[i].setText(chStr);
    		// Clears fades and slides left from the previous run, so the buttons do not restart
    		// mid-animation.
    		progressButtons[i].setAlpha(null);
    		progressButtons[i].setYAnimator(null);
    		indices.remove(ri);
        }
		// Only the first letter is shown. onItemTouch reveals each following one as the previous
		// letter is found.
		for (int i = 1; i < 25; ++i) {
			progressButtons[i].setVisible(false); // Invisible apart from the first button
		}
		nextTargetIndex = 0; // OK we are ready to go!
	}
	
    //=================================================================================================================================================
	// onItemTouch:  Called when an item is touched. Perform a simple state-machine based on the current phase of the drill.
    //=================================================================================================================================================
	@Override
	public void onItemTouch ( OverlayItem item, TouchAction action) {
		// Share buttons act on release and are checked before the state logic.
		if (item == googleShareButton && action == TouchAction.UP) {
			ShareHelper.shareToGooglePlus(appContext, googleShareMessage);
		}
		
		if (item == twitterShareButton && action == TouchAction.UP) {
			ShareHelper.shareText(appContext, twitterShareMessage);
		}		

		// Start Over only works on the results screen. tick() then waits 250 ms and startDrill
		// reshuffles.
		if (state == DrillState4.IDLE && (item == startOverButton) && (action == TouchAction.UP)) {
			state = DrillState4.START_DRILL;
		} else if (item == finishDrillButton && action == TouchAction.UP) { // 'finish drill', active during drill
			state = DrillState4.DRILL_OVER;
			stateElapsed = 0;
		} else if ((item == backToMenuButton) && (state == DrillState4.IDLE)) {
			if (action != TouchAction.UP) { // Return to main menu immediately
				stop();
				((Activity)appContext).finish();
			}
		} else {
			// Taps on cells count only in DRILL_ACTIVE, and only on DOWN. UP events on cells are
			// ignored.
			if (state == DrillState4.DRILL_ACTIVE) {
				// A correct tap advances the progress display and pops the button; a wrong tap shakes the button.
				for (int i = 0; i < 25; ++i) {
					final ButtonItem button = tableCells[i];
					// Compared before nextTargetIndex advances. The index is always below 25 here.
					final boolean correctButton = (i == tableOrder[nextTargetIndex]);
					// On DOWN, play 'hand_tap.mp3' for the target button or 'no.mp3' for a wrong one.
					if (item == button) {
						final boolean buttonDown = (action == TouchAction.DOWN);					
						if (buttonDown) {
							playSound(correctButton ? "hand_tap.mp3" : "no.mp3");
							if (correctButton) { // Fade the old progress button out and the next one in
								nextTargetIndex++; // Advance to the next target							
								// After the 25th correct tap, results follow once 250 ms have
								// passed in DRILL_OVER. Later taps are ignored because the state
								// is no longer DRILL_ACTIVE.
								if (nextTargetIndex >= 25) { // drill over
									state = DrillState4.DRILL_OVER;										
									nextTargetIndex = 0;
									stateElapsed = 0;
								} else { // start new animation
									// All four tweens last 250 ms from now. The old letter moves y
									// from 0.0 to 0.05 while fading out. The new one moves from
									// -0.05 to 0.0 while fading in.
									final TimedTween progressSlideDown = new TimedTween ( 0.0f, 0.05f, 250, elapsedTime);
									final TimedTween progressFlyOut = new TimedTween ( 1.0f, 0.0f, 250, elapsedTime);
									final TimedTween progressSlideIn = new TimedTween ( -0.05f, 0.0f, 250, elapsedTime);
									final TimedTween progressFlyIn = new TimedTween ( 0.0f, 1.0f, 250, elapsedTime);
									progressButtons[nextTargetIndex - 1].setYAnimator(progressSlideDown);
									progressButtons[nextTargetIndex - 1].setAlpha(progressFlyOut);
									progressButtons[nextTargetIndex].setYAnimator(progressSlideIn);
									progressButtons[nextTargetIndex].setAlpha(progressFlyIn);
									progressButtons[nextTargetIndex].setVisible(true);
								}
								// The hop follows DecayInterpolator: 0.75 at the tap, about 0.91
								// after 50 ms, and exactly 1.0 after roughly 276 ms.
								final DecayInterpolator exp = new DecayInterpolator(this);
								final CurveTween hopDecay = new CurveTween ( exp, elapsedTime);
								button.setTween(hopDecay);
							} else { // incorrect button touched ...
								// A wrong tap shakes the cell along x, with the offset starting at
								// 0.025.
								final DampedShakeInterpolator dampedShake = new DampedShakeInterpolator(this);
								final CurveTween dampedShakeTween = new CurveTween ( dampedShake, elapsedTime);
								button.setXAnimator(dampedShakeTween);
							}
						}
					}
				}	// for each possible button	
			}

			// Checked after the cell loop and independent of state.
			if (item == gotItButton && action == TouchAction.UP) {
				state = DrillState4.HIDE_MSG;						
			}
		}

	}
	
    //=================================================================================================================================================
	// tick:  Basic animation of items, called on every frame.
    //=================================================================================================================================================
	@Override
	public void tick () {
		// Accumulated before the switch, so the 250 ms waits count the current frame.
		stateElapsed += frameDelay;

		super.tick();

		switch (state) {
			case HIDE_MSG: { // Fade out the help screen
				if (stateElapsed > 250L) {
					final TimedTween alphaFade = new TimedTween ( 1.0f, 0.0f, 250, elapsedTime);
					for (Iterator j = introItems.iterator(); j.hasNext(); ) {
						((OverlayItem)j.next()).setAlpha(alphaFade);
					}
					// The fade started here lasts 250 ms. START_DRILL waits another 250 ms, so the
					// help is fully faded before it is hidden.
					state = DrillState4.START_DRILL;
					stateElapsed = 0;
				}
			} // HIDE_MSG
			break;
			case IDLE: { // like game-over screen ...
				// Held at 0 so no wait builds up while the user sits on the help or results
				// screen.
				stateElapsed = 0;
			} // IDLE
			break;
			case DRILL_ACTIVE: {
				// Whole seconds: 12.6 s elapsed shows "13 sec". Locale.US keeps the format fixed.
				final String timerString = String.format(Locale.US, "%1.0f sec", (elapsedTime - drillStartTime) / 1000.0f);
				timerText.setText(timerString);
			} // DRILL_ACTIVE
			break;
			case START_DRILL: {
				if (stateElapsed > 250L) { // Elapsed time in this state
					for (Iterator j = introItems.iterator(); j.hasNext(); ) { // Hide help screen when starting the drill
						((OverlayItem)j.next()).setVisible(false);
					}					
					startDrill();
					state = DrillState4.DRILL_ACTIVE;
					stateElapsed = 0;
				}
			} // START_DRILL
			break;
			case DRILL_OVER: // set after the last table button is tapped
				if (stateElapsed > 250L) {
					// Must run before the fade-in, because it writes the completion and time texts
					// that the results show.
					finishDrill();
					// Make all the scoreCard elements visible
					final TimedTween alphaGrow = new TimedTween ( 0.0f, 1.0f, 250, elapsedTime);
					// Hide the table
					for (Iterator j = tableItems.iterator(); j.hasNext(); ) {
						final OverlayItem item = (OverlayItem)j.next();
						item.setVisible(false);
					}
					for (Iterator j = resultItems.iterator(); j.hasNext(); ) {
						final OverlayItem item = (OverlayItem)j.next();
						item.setAlpha(alphaGrow);
						item.setVisible(true);
					}
					// Wait on the result screen
					state = DrillState4.IDLE;				
					stateElapsed = 0;
				}
			break;
		} // switch ( state )
	}

    //=================================================================================================================================================
	// finishDrill:  Called once all 25 squares have been tapped: shows the time taken and records the score.
    //=================================================================================================================================================
	private void finishDrill () {
		// Hide the table
		for (Iterator j = tableItems.iterator(); j.hasNext(); ) {
			final OverlayItem item = (OverlayItem)j.next();
			item.setVisible(false);
		}
		// Example: 23456 ms gives 23.456 s, shown as "23.5 seconds", and a score of -23456.
		// The wait in DRILL_OVER, stateElapsed, came after the drill ended and is not counted.
		long elapsedMillis = elapsedTime - stateElapsed - drillStartTime;
		final double elapsedSec = elapsedMillis / 1000.0;
		
		completionText.setText("You completed the drill in ...");

		playSound("drillend.mp3");
		state = DrillState4.IDLE;

        // Negated so that a faster run scores higher: -20000 beats -30000.
        int scoreInt = (int)-elapsedMillis; // Score is the negated time in milliseconds
		
		// Uses the device's default locale, so the decimal separator may differ from the timer's.
		resultTimeText.setText(String.format("%1.1f seconds", elapsedSec));
		
		twitterShareMessage = String.format("I completed Schulte Table Drill %d in %1.1f seconds #Speed #Reading #Coach @ExampleStudio", drillNumber, elapsedSec);
		googleShareMessage = String.format("I completed Schulte Table Drill %d in %1.1f seconds #Speed #Reading #Coach +ExampleStudio", drillNumber, elapsedSec);

		// Recorded once per completed drill, with the same value sent to analytics.
		ScoreStore.recordScore(ExerciseType.SCHULTE, drillNumber, scoreInt);
		Analytics.trackDrillComplete(ExerciseType.SCHULTE, drillNumber, scoreInt);
	}

}
