/*
 * Runs a Schulte table drill on a touch-driven scene in three stages: an optional help panel, a 5
 * by 5 grid of shuffled numbers 1 to 25 to be tapped in order, and a result panel with the time
 * and share buttons. Once the canvas size is known, onSizeKnown loads scaled bitmaps, builds the
 * three widget groups into the shared items list, and starts rendering. onItemTouch only changes
 * drillState or animates cells. tick carries out each state change after a 250 ms wait and swaps
 * which group is visible. finishDrill turns the elapsed time into a negative score, records it,
 * and prepares the share texts.
 */
package com.solsazo.speedreadingcoach.drill;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.solsazo.scene.TouchAction;
import com.solsazo.scene.TouchSceneView;
import com.solsazo.overlay.BitmapItem;
import com.solsazo.overlay.ButtonItem;
import com.solsazo.overlay.CornerMarks;
import com.solsazo.overlay.HorizontalAlign;
import com.solsazo.overlay.OverlayItem;
import com.solsazo.overlay.PositionMode;
import com.solsazo.overlay.TextLabel;
import com.solsazo.overlay.TiledBitmap;
import com.solsazo.overlay.VerticalAlign;
import com.solsazo.scene.tween.CurveTween;
import com.solsazo.scene.tween.TimedTween;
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
 * Widgets are built in onSizeKnown and afterwards only shown, hidden, relabelled or animated, so a
 * restart reuses the same cell buttons and their wood bitmaps.
 */
@SuppressLint("ViewConstructor")
public class SchulteScreen extends TouchSceneView {
	// {{{ Members

	private int tickCount = 0;
	// state timer
	private long stateTimer = 0;
	
	/**
	 * Every bitmap except the background is scaled by canvasWidth / 768 in loadBitmaps, so all of
	 * them are null until onSizeKnown runs.
	 */
	private Bitmap backgroundBitmap;
	private Bitmap granitePanelButton;
	private Bitmap largeButton;
	private Bitmap largeButtonPressed;
	private Bitmap mediumButton;
	private Bitmap mediumButtonPressed;
	/**
	 * Six wood variants, with the pressed image for each at the same index; each grid cell picks
	 * one pair at random when it is created and keeps it across restarts.
	 */
	private Bitmap[] woodButtonBitmaps;
	private Bitmap[] woodButtonPressedBitmaps;
	private Bitmap googleShareIcon;
	private Bitmap twitterShareIcon;
	private Bitmap cornerImage1;
	private Bitmap cornerImage2;
	private Bitmap infoIcon;

	// help screen
	private ButtonItem okButton;
	private TextLabel howToPlayTitle;
	private TextLabel schulteHelpText;
	
	private ButtonItem finishDrillButton; 
	/**
	 * Filled in row-major order by createDrillWidgets. shuffleGrid then puts labels 1..25 on them in
	 * random cells.
	 */
	private ButtonItem[] gridButtons = new ButtonItem[25];
	private TextLabel drillTitleLabel;
	private TextLabel drillTimerLabel;
	
	// result panel items
	private TextLabel wellDoneLabel;
	private TextLabel timeLabel;
	private TextLabel completedLabel;
	private ButtonItem backToMenuButton;
	private ButtonItem startOverButton;
	/**
	 * After shuffleGrid, index i shows the number i + 1, and only the button for the number
	 * currently sought is left visible.
	 */
	private ButtonItem[] progressButtons = new ButtonItem[25];
	private ButtonItem twitterShareButton;
	private ButtonItem googleShareButton;
	private TextLabel tellWorldLabel;
	
	// share function data
	private String twitterShareText = "";
	/**
	 * Both texts are filled by finishDrill and read when a share button is released; they stay
	 * empty until a drill has finished.
	 */
	private String googleShareText = "";

	/**
	 * Both onItemTouch and tick read this state; touch handlers only set it, and tick performs the
	 * delayed transitions.
	 */
	private DrillState drillState;
	/**
	 * Used only in analytics, the score store and the share text; the grid itself always has 25
	 * cells.
	 */
	private int gridSize;
	
	// item groups
	private HashSet introSet;
	/**
	 * Each set holds the items of one screen, so a whole screen can be faded or hidden together;
	 * every item in these sets is also in the inherited items list used for drawing.
	 */
	private HashSet drillSet;
	private HashSet resultSet;
	
	// shuffled order of cell numbers
	private int[] shuffledOrder;
	// next expected index in progress buttons
	private int nextExpectedIndex;
	// time of drill start
	private long drillStartTime;

	// }}}

	// {{{ Constructor
	
	public SchulteScreen(Context context, int gridSize) {
		super(context);
		this.gridSize = gridSize;
		// Index 0 is the font named by the string resource, index 1 is used for the grid numbers
		// and index 3 for button captions.
		loadTypefaces(new String[] {getString(R.string.font1),
				"Neuton-Regular.ttf", "Roboto-Regular.ttf", "Roboto-Light.ttf" });
		// onSizeKnown later replaces this with IDLE or START_DRILL, depending on whether the help
		// screen is enabled.
		drillState = DrillState.IDLE;
	}

	// }}}
	
	// {{{ loadBitmaps

	private void loadBitmaps() {
		// Scale against a 768 px wide layout; a 1536 px canvas gives 2.0. canvasWidth is only
		// valid once the size is known, which is why this runs from onSizeKnown.
		float bs = canvasWidth / 768.0f;

		// The background is tiled, so it is loaded unscaled.
		backgroundBitmap = loadBitmap(R.drawable.gray_jean2);

		largeButton = loadScaledBitmap(R.drawable.btn_large, bs);
		largeButtonPressed = loadScaledBitmap(R.drawable.btn_large_down, bs);
		granitePanelButton = loadScaledBitmap(R.drawable.btn_granite1, bs);
		mediumButton = loadScaledBitmap(R.drawable.btn_medium, bs);
		mediumButtonPressed = loadScaledBitmap(R.drawable.btn_medium_down, bs);

		// The share icons are drawn at 85 % of the common scale.
		googleShareIcon = loadScaledBitmap(R.drawable.share_google, bs * 0.85f);
		twitterShareIcon = loadScaledBitmap(R.drawable.share_twitter, bs * 0.85f);
		
		cornerImage1 = loadScaledBitmap(R.drawable.corner1, bs);
		cornerImage2 = loadScaledBitmap(R.drawable.corner2, bs);
		infoIcon = loadScaledBitmap(R.drawable.info, bs);
		
		int[] woodButtonIds = new int[] {
			R.drawable.btn_wood, R.drawable.btn_wood2, R.drawable.btn_wood3,
			R.drawable.btn_wood4, R.drawable.btn_wood5, R.drawable.btn_wood6	
		};
		// Must stay parallel to woodButtonIds: the pressed image at index i belongs to the normal
		// image at index i.
		int[] woodButtonPressedIds = new int[] {
			R.drawable.btn_wood_down, R.drawable.btn_wood2_down, R.drawable.btn_wood3_down,
			R.drawable.btn_wood4_down, R.drawable.btn_wood5_down, R.drawable.btn_wood6_down	
		};
		woodButtonBitmaps = new Bitmap[6];
		woodButtonPressedBitmaps = new Bitmap[6];
		for (int i = 0; i < woodButtonBitmaps.length; ++i) {
			woodButtonBitmaps[i] = loadScaledBitmap(woodButtonIds[i], bs);
			woodButtonPressedBitmaps[i] = loadScaledBitmap(woodButtonPressedIds[i], bs);
		}
	}

	// }}}

	// {{{ createHelpWidgets

	public ArrayList createHelpWidgets() {
		// Builds the help panel. The labels and buttons it stores are used later, so it must run
		// after loadBitmaps and after the typefaces are loaded.
		ArrayList widgetList = new ArrayList();

		BitmapItem cornerItem = new BitmapItem(0.2f, -0.3f, cornerImage2);
		cornerItem.opacityScale = 0.1f;
		widgetList.add(cornerItem);
		
		howToPlayTitle = new TextLabel(-0.4f, -0.4f, 0.1f);
		howToPlayTitle.paint.setTypeface(typefaces[0]);
		howToPlayTitle.setText(getString(R.string.how_to_play));
		howToPlayTitle.centred = false;
		widgetList.add(howToPlayTitle);

		String helpText1 = getString(R.string.schulte1_line1) + "\n\n" +
			getString(R.string.schulte1_line2) + "\n\n" +
			getString(R.string.schulte1_line3);
		schulteHelpText = new TextLabel(-0.4f, -0.3f, 0.05f, helpText1);
		schulteHelpText.paint.setTypeface(typefaces[0]);
		schulteHelpText.centred = false;
		widgetList.add(schulteHelpText);
		
		// Releasing this button sets HIDE_MSG in onItemTouch, which starts the fade from help to
		// drill.
		okButton = new ButtonItem(0, 0.52f, getString(R.string.ok),
				typefaces[3], largeButton, largeButtonPressed, largeButton);
		widgetList.add(okButton);

		// disable help screen
		String s = getString(R.string.help_screen_disable);
		TextLabel disableHelpLabel = new TextLabel(-0.34f, 0.4f, 0.03f);
		disableHelpLabel.setText(s);
		disableHelpLabel.textColor = Color.DKGRAY;
		disableHelpLabel.centred = false;
		widgetList.add(disableHelpLabel);
		
		// info icon bitmap
		widgetList.add(new BitmapItem(-0.37f, 0.4f, infoIcon));
		
		return widgetList;
	}

	// }}}
	
	// {{{ createDrillWidgets

	public ArrayList createDrillWidgets() {
		// Builds the drill screen: title, timer, the 25 cells, the finish button and the progress
		// strip. The cells use the wood bitmaps, so loadBitmaps must have run first.
		ArrayList widgetList = new ArrayList();

		// title
		drillTitleLabel = new TextLabel(0, -0.575f, 0.1f);
		drillTitleLabel.setText(getStringArray(R.array.drill_titles) [0]);
		drillTitleLabel.paint.setTypeface(typefaces[0]);
		drillTitleLabel.centred = true;
		drillTitleLabel.setSizeMode(PositionMode.RelMinor);
		widgetList.add(drillTitleLabel);
		
		// timer
		drillTimerLabel = new TextLabel(0, -0.475f, 0.06f);
		drillTimerLabel.paint.setTypeface(typefaces[0]);
		drillTimerLabel.centred = true;
		drillTimerLabel.setSizeMode(PositionMode.RelMinor);
		drillTimerLabel.opacityScale = 0.5f;
		widgetList.add(drillTimerLabel);
		
		// the grid
		int idx = 0;
		// Rows and columns run from -2 to 2 at 0.15 spacing, so cells lie between -0.3 and 0.3
		// around the centre. The gridButtons index is (y + 2) * 5 + (x + 2); for example, the
		// centre cell at (0, 0) is index 12.
		for (int y = -2; y < 3; ++y) {
			for (int x = -2; x < 3; ++x) {
				// Chooses one of the six wood variants for this cell.
				int r = random.nextInt(6);
				ButtonItem cell = new ButtonItem(x * 0.15f, y * 0.15f, "",
						typefaces[1], woodButtonBitmaps[r], woodButtonPressedBitmaps[r],
						null);
				cell.silent = true;
				cell.setTextSize(0.06f);
				widgetList.add(cell);
				gridButtons[idx++] = cell;
			}
		}

		// finish drill button
		finishDrillButton = new ButtonItem(0, 0.35f, getString(R.string.finish_drill),
				typefaces[3], largeButton, largeButtonPressed, largeButton);
		finishDrillButton.setSizeMode(PositionMode.Relative);
		widgetList.add(finishDrillButton);
		
		// result buttons
		for (int i = 0; i < progressButtons.length; ++i) {
			// shuffleGrid later moves every button to (0, 0.5) and relabels it i + 1. The drill
			// group only becomes visible in startDrill, just before shuffleGrid runs, so these
			// positions and labels do not show during a drill.
			progressButtons[i] = new ButtonItem(i * 0.09f, 0.5f, "" + i,
					typefaces[0], granitePanelButton, granitePanelButton, granitePanelButton);
			progressButtons[i].setTextSize(0.05f);
			widgetList.add(progressButtons[i]);
		}

		return widgetList;
	}

	// }}}
	
	// {{{ createResultWidgets

	public ArrayList createResultWidgets() {
		ArrayList widgetList = new ArrayList();

		BitmapItem cornerItem = new BitmapItem(0, 0, cornerImage1);
		cornerItem.verticalAnchor = VerticalAlign.top;
		cornerItem.horizontalAnchor = HorizontalAlign.left;
		cornerItem.opacityScale = 0.1f;
		widgetList.add(new CornerMarks(cornerItem));

		wellDoneLabel = new TextLabel(0, -0.55f, 0.1f);
		wellDoneLabel.paint.setTypeface(typefaces[0]);
		wellDoneLabel.setText(getString(R.string.well_done));
		wellDoneLabel.centred = true;
		widgetList.add(wellDoneLabel);

		completedLabel = new TextLabel(0, -0.45f, 0.05f);
		completedLabel.paint.setTypeface(typefaces[0]);
		completedLabel.centred = true;
		widgetList.add(completedLabel);
		
		backToMenuButton = new ButtonItem(-0.2f, 0.525f, 
				getString(R.string.back_to_menu), typefaces[3],
				mediumButton, mediumButtonPressed, mediumButton);
		widgetList.add(backToMenuButton);

		startOverButton = new ButtonItem(0.2f, 0.525f, getString(R.string.start_over),
				typefaces[3], mediumButton, mediumButtonPressed, mediumButton);
		widgetList.add(startOverButton);

		// the share buttons		
		float dx = 0.1f;
		twitterShareButton = new ButtonItem(-dx, 0.325f, "",
				typefaces[0], twitterShareIcon, twitterShareIcon, twitterShareIcon);
		googleShareButton = new ButtonItem(dx, 0.325f, "",
				typefaces[0], googleShareIcon, googleShareIcon, googleShareIcon);
		widgetList.add(twitterShareButton);
		widgetList.add(googleShareButton);
		
		tellWorldLabel = new TextLabel(0, 0.2f, 0.05f);
		tellWorldLabel.setText(getString(R.string.tell_the_world));
		tellWorldLabel.paint.setTypeface(typefaces[0]);
		widgetList.add(tellWorldLabel);

		timeLabel = new TextLabel(0, -0.1f, 0.1f);
		timeLabel.paint.setTypeface(typefaces[3]);
		timeLabel.setText("");
		// finishDrill gives this label its text; tick's DRILL_OVER case then makes it visible
		// along with the rest of the result group.
		timeLabel.setVisible(false);
		widgetList.add(timeLabel);
		
		return widgetList;
	}
	
	// }}}
	
	// {{{ onSizeKnown

	@Override
	public void onSizeKnown() {
		// Must run before the widget builders below, because they read the scaled bitmaps loaded
		// here.
		loadBitmaps();

		// background
		TiledBitmap background = new TiledBitmap(backgroundBitmap);
		background.setSizeMode(PositionMode.Absolute);
		items.add(background);

		// help screen widgets
		introSet = new HashSet();
		// Every widget goes into the shared items list for drawing and into its group set for bulk
		// visibility changes.
		ArrayList helpScreenWidgets = createHelpWidgets();
		for (Iterator it = helpScreenWidgets.iterator(); it.hasNext();) {
			OverlayItem item = (OverlayItem) it.next();
			items.add(item);
			introSet.add(item);
		}

		// drill widgets	
		drillSet = new HashSet();
		ArrayList drillWidgets = createDrillWidgets();
		for (Iterator it = drillWidgets.iterator(); it.hasNext();) {
			OverlayItem item = (OverlayItem) it.next();
			items.add(item);
			drillSet.add(item);
		}
		
		// result widgets
		resultSet = new HashSet();
		ArrayList resultWidgets = createResultWidgets();
		for (Iterator it = resultWidgets.iterator(); it.hasNext();) {
			OverlayItem item = (OverlayItem) it.next();
			items.add(item);
			resultSet.add(item);
		}
		
		// decide which screen to show
		// set all items invisible
		for (Iterator it = items.iterator(); it.hasNext();) {
			// Everything starts hidden; below, either the help group is shown, or nothing appears
			// until tick runs START_DRILL.
			OverlayItem item = (OverlayItem) it.next();
			item.setVisible(false);
		}
		// With help disabled, START_DRILL makes tick launch the drill after its 250 ms wait.
		// Otherwise the state stays IDLE until the OK button is released.
		if (!helpScreenEnabled) { // skip help screen?
			drillState = DrillState.START_DRILL;
		} else {
			// set state
			drillState = DrillState.IDLE;
			// set help items alpha
			TimedTween fadeIn = new TimedTween(0, 1.0f, 250, -5000);
			for (Iterator it = introSet.iterator(); it.hasNext();) {
				OverlayItem item = (OverlayItem) it.next();
				item.setAlpha(fadeIn);
				item.setVisible(true);
			}
		}
		
		// schulte help text line spacing scale
		float bs = canvasWidth / 768.0f;
		// Scales the help text's line spacing by the same canvasWidth / 768 factor used for the
		// bitmaps.
		schulteHelpText.setSpacingScale(bs);

		// track drill start
		Analytics.trackDrillStart(ExerciseType.SCHULTE, gridSize);
		// start rendering
		start();
	}

	// }}}

	// {{{ startDrill

	private void startDrill() {
		// set all result items invisible
		for (Iterator it = resultSet.iterator(); it.hasNext();) {
			// Clears the result panel left from a previous run; the drill group then fades in over
			// 250 ms, starting at the current elapsedTime.
			OverlayItem item = (OverlayItem) it.next();
			item.setVisible(false);
		}
		
		// set drill items alpha
		TimedTween fadeIn = new TimedTween(0, 1.0f, 250, elapsedTime);
		// set drill items alpha
		for (Iterator it = drillSet.iterator(); it.hasNext();) {
			OverlayItem item = (OverlayItem) it.next();
			item.setAlpha(fadeIn);
			item.setVisible(true);
		}
		
		// enable all "the grid" items
		for (int i = 0; i < 25; ++i) {
			gridButtons[i].primaryVisible = true;
		}

		// shuffle the grid
		shuffleGrid();
		
		// reset state timer
		stateTimer = 0;
		// store drill start time
		drillStartTime = elapsedTime;
	}
	
	// }}}
	
	// {{{ shuffleGrid

	private void shuffleGrid() {
		// Numbers are assigned by drawing cells without replacement: number i + 1 goes to a random
		// remaining cell, so each of the 25 cells gets exactly one number. shuffledOrder[i]
		// records that cell; if 1 lands on cell 17, then shuffledOrder[0] is 17.
		ArrayList<Integer> unassignedCells = new ArrayList<Integer>();
		
		// allocate shuffled order array
		shuffledOrder = new int[25];
		
		// fill the array with cell indexes
		for (int i = 0; i < 25; ++i) {
			unassignedCells.add(i);
		}
		
		// shuffle
		for (int i = 0; i < 25; ++i) {
			int r = random.nextInt(unassignedCells.size());
			// cellIdx is the cell's row-major index into gridButtons.
			int cellIdx = unassignedCells.get(r);
			// set text on button
			gridButtons[cellIdx].setText("" + (i + 1));
			// set text order array value
			shuffledOrder[i] = cellIdx;
			// set result buttons
			progressButtons[i].setVisible(true);
			// Resets each progress button's position, alpha and y animation so nothing from the
			// previous run carries over.
			progressButtons[i].setPosition(0, 0.5f);
			progressButtons[i].setText("" + (i + 1));
			progressButtons[i].setAlpha(null);
			progressButtons[i].setYAnimator(null);

			// r is an int, so this removes the element at position r rather than a cell whose
			// value equals r.
			unassignedCells.remove(r);
		}
		
		// only first result button should be visible
		for (int i = 1; i < 25; ++i) {
			progressButtons[i].setVisible(false);
		}
		
		// set next expected value index
		nextExpectedIndex = 0;
	}	
	
	// }}}

	// {{{ onItemTouch
	
	@Override
	public void onItemTouch(OverlayItem item, TouchAction action) {
		// The share buttons are checked first and in every state; they act only on release.
		if (item == googleShareButton && action == TouchAction.UP) {
			ShareHelper.shareToGooglePlus(appContext, googleShareText);
		}

		if (item == twitterShareButton && action == TouchAction.UP) {
			ShareHelper.shareText(appContext, twitterShareText);
		}
		
		// start over from result screen
		if (drillState == DrillState.IDLE && item == startOverButton 
				&& action == TouchAction.UP) { 
			// Honoured only from IDLE, the state held while the result panel shows; tick then
			// restarts the drill after 250 ms.
			drillState = DrillState.START_DRILL;
			
		} else if (item == finishDrillButton && action == TouchAction.UP) {
			// Ends the drill at once; tick shows the results after 250 ms, and finishDrill
			// subtracts that wait from the time.
			drillState = DrillState.DRILL_OVER;
			stateTimer = 0;
			
		} else if (item == backToMenuButton) { // exit the exercise
			// Outside IDLE this branch takes the touch without acting, so the menu button cannot
			// leave while a state change is pending.
			if (drillState == DrillState.IDLE) {
				// leaves on press, not on release
				if (action != TouchAction.UP) {
					// stop rendering and close the activity
					stop();
					((Activity) appContext).finish();
				}
			}
		} else if (drillState == DrillState.DRILL_ACTIVE) {
			// Searches for the touched cell; a touch on any other item passes through the loop
			// without effect.
			for (int i = 0; i < 25; ++i) {
				ButtonItem bi = gridButtons[i];
				// checking if user hits the right number
				boolean rightHit = i == shuffledOrder[nextExpectedIndex];
				if (item == bi) {
					// Only the press counts; the matching release still reaches the break below
					// but changes nothing.
					if (action == TouchAction.DOWN) {
						// play sound
						playSound(rightHit ? "yes1.mp3" : "no.mp3");
						// A right hit settles the cell through SettleEasing; a wrong hit shakes it
						// sideways through WobbleEasing on the x animator.
						if (rightHit) {
							++nextExpectedIndex;
							// check if finished
							if (nextExpectedIndex >= 25) {
								// After the 25th right hit, tick moves to the result screen once
								// stateTimer passes 250 ms.
								drillState = DrillState.DRILL_OVER;
								
								nextExpectedIndex = 0;
								stateTimer = 0;
							} else {
								// animate next item
								TimedTween yt1 = new TimedTween(0, 0.05f, 250, elapsedTime);
								TimedTween at1 = new TimedTween(1.0f, 0.0f, 250, elapsedTime);
								TimedTween yt2 = new TimedTween(-0.05f, 0, 250, elapsedTime);
								TimedTween at2 = new TimedTween(0, 1.0f, 250, elapsedTime);

								progressButtons[nextExpectedIndex - 1].setYAnimator(yt1);
								progressButtons[nextExpectedIndex - 1].setAlpha(at1);
								progressButtons[nextExpectedIndex].setYAnimator(yt2);
								progressButtons[nextExpectedIndex].setAlpha(at2);
								progressButtons[nextExpectedIndex].setVisible(true);
							}
							// animate cell
							bi.setTween(new CurveTween(
									new SettleEasing(this), elapsedTime));
						} else {
							// animate cell
							bi.setXAnimator(new CurveTween(
									new WobbleEasing(this), elapsedTime));
						}
					}
					
					// Stops at the touched cell, since no other cell can match it.
					break;
				} 
			}
		}
		
		// hide message
		if (item == okButton && action == TouchAction.UP) {
			// Checked outside the chain above, so releasing OK sets HIDE_MSG in any state.
			drillState = DrillState.HIDE_MSG;
		}
	}

	// }}}

	// {{{ tick
	
	@Override
	public void tick() {
		// stateTimer counts milliseconds spent in the current state. It is increased before the
		// switch, so each transition fires on the first frame after more than 250 ms.
		stateTimer += frameDelay;
		// animate items
		super.tick();

		// Each timed case waits 250 ms, the length of the fades it starts, then resets stateTimer
		// for the next state.
		switch (drillState) {
		case HIDE_MSG:
			// Fades the help out; START_DRILL then waits another 250 ms before hiding it, so the
			// fade can finish first.
			if (stateTimer > 250) {
				// hide message
				TimedTween fadeOut = new TimedTween(1.0f, 0.0f, 250, elapsedTime);
				for (Iterator it = introSet.iterator(); it.hasNext();) {
					OverlayItem item = (OverlayItem) it.next();
					item.setAlpha(fadeOut);
				}
				drillState = DrillState.START_DRILL;
				
				// reset state timer
				stateTimer = 0;
			}
			break;
			
		case START_DRILL:
			if (stateTimer > 250) {
				// set help items invisible
				for (Iterator it = introSet.iterator(); it.hasNext();) {
					OverlayItem item = (OverlayItem) it.next();
					item.setVisible(false);
				}

				// start drill
				startDrill();
				
				// go to next stage
				drillState = DrillState.DRILL_ACTIVE;
				// reset state timer
				stateTimer = 0;
			}
			break;

		case DRILL_OVER:
			// show result screen
			if (stateTimer > 250) {
				// finish drill
				finishDrill();
				// hide drill items, show result items
				TimedTween fadeIn = new TimedTween(0, 1.0f, 250, elapsedTime);
				// The drill group is hidden at once while the result group fades in; finishDrill
				// has already filled in the result labels.
				for (Iterator it = drillSet.iterator(); it.hasNext();) {
					OverlayItem item = (OverlayItem) it.next();
					item.setVisible(false);
				}
				// set result items alpha
				for (Iterator it = resultSet.iterator(); it.hasNext();) {
					OverlayItem item = (OverlayItem) it.next();
					item.setAlpha(fadeIn);
					item.setVisible(true);
				}
				drillState = DrillState.IDLE;
				
				// reset state timer
				stateTimer = 0;
			}
			break;
			
		// Holding stateTimer at zero keeps the next state from inheriting time spent idle on the
		// help or result panel.
		case IDLE: 
			// reset timer
			stateTimer = 0;
			break;
			
		// Shows the seconds since drillStartTime, using the x_seconds1 format.
		case DRILL_ACTIVE:
			// update timer display
			String s = String.format(Locale.US, getString(R.string.x_seconds1),
					(elapsedTime - drillStartTime) / 1000.0f);
			drillTimerLabel.setText(s);
			break;
		}
	}

	// }}}

	// {{{ finishDrill

	private void finishDrill() {
		// hide drill items
		for (Iterator it = drillSet.iterator(); it.hasNext();) {
			OverlayItem item = (OverlayItem) it.next();
			item.setVisible(false);
		}

		// calculate total time
		// The wait in DRILL_OVER, stateTimer, came after the drill ended and is not counted.
		long totalTime = elapsedTime - stateTimer - drillStartTime;
		double totalTimeSec = totalTime / 1000.0;
		
		// set "you completed the drill" message
		completedLabel.setText(getString(R.string.you_completed_drill));

		playSound("drillend.mp3");
		
		// set drill over state
		drillState = DrillState.IDLE;
		
		// Negated so that a faster time gives a larger score: 42500 ms becomes -42500, which is
		// higher than -50000.
		int score = (int) -totalTime;
		timeLabel.setText(String.format(getString(R.string.x_seconds2), totalTimeSec));

		// Both texts fill the same format with gridSize and the time in seconds; only the trailing
		// tag line differs between the two services.
		twitterShareText = String.format(getString(R.string.I_complete_schulte) + " #Speed #Reading #Coach @ExampleStudio", gridSize, totalTimeSec);
		googleShareText = String.format(getString(R.string.I_complete_schulte) + " #Speed #Reading #Coach +ExampleStudio", gridSize, totalTimeSec);

		// track score
		ScoreStore.recordScore(ExerciseType.SCHULTE, gridSize, score);
		// Both ways of ending a drill, finding all 25 numbers or pressing the finish button, reach
		// this point, so an early finish is recorded and tracked too.
		Analytics.trackDrillComplete(ExerciseType.SCHULTE, gridSize, score);
	}
	
	// }}}
}
