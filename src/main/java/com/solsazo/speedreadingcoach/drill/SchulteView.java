/*
 * Runs a timed letter-hunt drill on a 5x5 grid: each round picks a word of drillRound + 4 letters
 * and hides its letters among decoys, and the player taps them in order. onSizeKnown builds three
 * item groups (help, drill, results) once the canvas width is known. After that, tick drives a
 * state machine over DrillState2 while onItemTouch changes the state or scores taps. Most
 * transitions wait over 250 ms in the new state, measured by stateElapsed, which each transition
 * resets. finishDrill turns the drill time into a negated score that it records and reports.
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
import com.solsazo.speedreadingcoach.engine.WordPool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

@SuppressLint("ViewConstructor")
public class SchulteView extends TouchSceneView {
    /**
     * Current phase: tick reads it to decide each frame's work, and onItemTouch reads it to decide
     * which buttons respond.
     */
    private DrillState2 state;

    /**
     * Letter on each grid cell, indexed like letterButtons, so a tap is judged by comparing this
     * char with the expected letter of targetWord.
     */
    private char [] letters;
    /**
     * Items of the help, drill and result screens, grouped so each screen can be shown, hidden or
     * faded at once; each item is also in the inherited items list.
     */
    private HashSet introItems, drillItems, resultItems;
    /**
     * Upper-cased word of the current round, whose letters must be tapped in order.
     */
    private String targetWord;
    /**
     * Value of elapsedTime when startDrill ran; the timer and the final time count from here.
     */
    private long startTime;
    /**
     * Letters of targetWord already found, which is also the index of the next expected letter; it
     * stays below the word length because finishing a word resets it or ends the drill.
     */
    private int progress;
    /**
     * Zero-based round; rounds 0 to 4 use words of 4 to 8 letters.
     */
    private int drillRound;

    private Bitmap backgroundBitmap, infoBitmap;
    private Bitmap largeButtonBitmap, largeButtonDownBitmap, mediumButtonBitmap, mediumButtonDownBitmap;
    private Bitmap googleShareBitmap, twitterShareBitmap, cornerBitmap1, cornerBitmap2;
    private Bitmap graniteBitmap, woodButtonBitmaps[], woodButtonDownBitmaps[];
    /**
     * The 25 grid cells, row by row: createDrillItems stores the cell at grid offsets (xi, yi) at
     * index (yi + 2) * 5 + (xi + 2).
     */
    private ButtonItem letterButtons[] = new ButtonItem[25];

    /**
     * Id passed in by the caller; it keys stored scores and analytics and is inserted into the
     * share text.
     */
    private int gridId;
        
    /**
     * Only fonts and words load here; bitmaps and items wait for onSizeKnown because their scale
     * depends on canvasWidth.
     */
    public SchulteView(Context context, int id) {
    	super(context);
        gridId = id;
        loadTypefaces(new String[]{getString(R.string.font1), "Neuton-Regular.ttf", "Roboto-Regular.ttf", "Roboto-Light.ttf"});
        WordPool.loadWords(context, getString(R.string.general_words_file));
        WordPool.resetIndices();
        state = DrillState2.IDLE;
    }

    private void loadBitmaps() {
        // Bitmaps scale against a 768-pixel-wide layout, e.g. a 1080-pixel canvas gives 1080 / 768
        // = 1.40625.
        float scale = (float) canvasWidth / 768;
        backgroundBitmap = loadBitmap(R.drawable.gray_jean2);
        largeButtonBitmap = loadScaledBitmap(R.drawable.btn_large, scale);
        largeButtonDownBitmap = loadScaledBitmap(R.drawable.btn_large_down, scale);
        graniteBitmap = loadScaledBitmap(R.drawable.btn_granite1, scale);
        mediumButtonBitmap = loadScaledBitmap(R.drawable.btn_medium, scale);
        mediumButtonDownBitmap = loadScaledBitmap(R.drawable.btn_medium_down, scale);
        // Share icons are drawn at 85% of the common scale.
        googleShareBitmap = loadScaledBitmap(R.drawable.share_google, scale * 0.85f);
        twitterShareBitmap = loadScaledBitmap(R.drawable.share_twitter, scale * 0.85f);
        largeButtonBitmap = loadScaledBitmap(R.drawable.btn_large, scale);
        largeButtonDownBitmap = loadScaledBitmap(R.drawable.btn_large_down, scale);
        cornerBitmap1 = loadScaledBitmap(R.drawable.corner1, scale);
        cornerBitmap2 = loadScaledBitmap(R.drawable.corner2, scale);
        infoBitmap = loadScaledBitmap(R.drawable.info, scale);
        // The two arrays must keep the same length and order, because index i pairs a tile image
        // with its pressed image.
        int woodArray[] = new int[]{R.drawable.btn_wood, R.drawable.btn_wood2, R.drawable.btn_wood3, R.drawable.btn_wood4, R.drawable.btn_wood5, R.drawable.btn_wood6};
        int woodDownArray[] = new int[]{R.drawable.btn_wood_down, R.drawable.btn_wood2_down, R.drawable.btn_wood3_down, R.drawable.btn_wood4_down, R.drawable.btn_wood5_down, R.drawable.btn_wood6_down};
        woodButtonBitmaps = new Bitmap[woodArray.length];
        woodButtonDownBitmaps = new Bitmap[woodArray.length];
        for (int i = 0; i < woodArray.length; i++) {
            woodButtonBitmaps[i] = loadScaledBitmap(woodArray[i], scale);
            woodButtonDownBitmaps[i] = loadScaledBitmap(woodDownArray[i], scale);
        }
    }
        
    private ButtonItem okButton;
    private ButtonItem menuButton, startOverButton, finishButton, shareGoogleButton, shareTwitterButton;
    private TextLabel drillTimeText, wellDoneText, completedText;
    private TextLabel titleText, timerText;
    private TextLabel finishLabel;
    private TextLabel howToPlayText, helpText, tellWorldText;
    private ButtonItem wordButtons[] = new ButtonItem[10];
    
    /**
     * Builds the help screen and keeps okButton, helpText and howToPlayText in fields so
     * onItemTouch and onSizeKnown can reach them.
     */
    public ArrayList createHelpItems() {
        ArrayList r = new ArrayList();

        BitmapItem cornerItem = new BitmapItem(0.2f, -0.3f, cornerBitmap2);
        cornerItem.opacityScale = 0.1f;
        r.add(cornerItem);
        howToPlayText = new TextLabel(-0.4f,-0.4f,0.1f);
        howToPlayText.paint.setTypeface(typefaces[0]);
        howToPlayText.setText(getString(R.string.how_to_play));
        howToPlayText.centred = false;

        r.add(howToPlayText);
        helpText = new TextLabel(-0.4f,-0.3f,0.05f,getString(R.string.schulte2_line1)+"\n\n"+getString(R.string.schulte2_line2));
        helpText.paint.setTypeface(typefaces[0]);
        helpText.centred = false;
        r.add(helpText);
        okButton = new ButtonItem(0f, 0.52f, getString(R.string.ok), typefaces[3], largeButtonBitmap, largeButtonDownBitmap, largeButtonBitmap);
        r.add(okButton);
        
        String disableHelp = getString(R.string.help_screen_disable);
        TextLabel disableLabel = new TextLabel(-0.34f,0.4f,0.03f);
        disableLabel.setText(disableHelp);
        disableLabel.textColor = Color.DKGRAY;
        disableLabel.centred = false;
        r.add(disableLabel);
        // The info icon sits just left of the disable-help note, at the same height.
        r.add(new BitmapItem(-0.37f, 0.4f, infoBitmap));
        
        return r;
    }

    
    /**
     * Builds the drill screen; the grid cells and word tiles stay in letterButtons and wordButtons
     * so nextRound can relabel them each round.
     */
    public ArrayList createDrillItems() {
        ArrayList r = new ArrayList();
        titleText = new TextLabel(0f, -0.575f, 0.1f);
        titleText.setText(getStringArray(R.array.drill_titles)[1]);
        titleText.paint.setTypeface(typefaces[0]);
        titleText.centred = true;
        titleText.setSizeMode(PositionMode.RelMinor);
        r.add(titleText);
        timerText = new TextLabel(0f, -0.475f, 0.06f);
        timerText.paint.setTypeface(typefaces[0]);
        timerText.centred = true;
        timerText.setSizeMode(PositionMode.RelMinor);
        timerText.opacityScale = 0.5f;
        r.add(timerText);
        
        int index = 0;
        // yi and xi run from -2 to 2, giving a grid centred on the origin with 0.15 spacing, so
        // the corner cells sit at ±0.3.
        for (int yi = -2; yi < 3; yi++) {
        	for (int xi = -2; xi < 3; xi++) {
                // One random index selects both the normal and the pressed wood image, so each
                // pair matches.
                int buttonImage = random.nextInt(woodButtonBitmaps.length);
                ButtonItem button = new ButtonItem(xi * 0.15f, yi * 0.15f, "", typefaces[1], woodButtonBitmaps[buttonImage], woodButtonDownBitmaps[buttonImage], null);
                button.silent = true;
                button.setTextSize(0.06f);
                r.add(button);
            	letterButtons[index++] = button;
        	}
        }
        
        finishButton = new ButtonItem(0f, 0.35f, getString(R.string.finish_drill), typefaces[3], largeButtonBitmap, largeButtonDownBitmap, largeButtonBitmap);
        finishButton.setSizeMode(PositionMode.Relative);
        finishLabel = new TextLabel(0f, 0.35f, 0.075f);
        finishLabel.paint.setTypeface(typefaces[3]);
        finishLabel.setSizeMode(PositionMode.Relative);
        r.add(finishLabel);

        // Ten tiles cap a shown word at 10 letters; nextRound makes visible only as many as the
        // word has.
        for (int i = 0; i < wordButtons.length; i++) {
            // Starts with a random letter until the first round sets the word
            ButtonItem wordButton = new ButtonItem(0.09f * i, 0.5f, pickLetterNotIn(""), typefaces[0], graniteBitmap, graniteBitmap, graniteBitmap);
            wordButton.setTextSize(0.05f);
            wordButtons[i] = wordButton;
            r.add(wordButton);
        }

    	return r;
    }

    /**
     * Share messages built by finishDrill; they stay empty until a drill has finished.
     */
    private String shareTextAt = "", shareTextPlus = "";
    private int tickCount = 0;
    /**
     * Milliseconds in the current state; tick adds frameDelay each frame, and its 250 ms waits
     * compare against this value.
     */
    private long stateElapsed = 0;
    
    /**
     * Builds the results screen; finishDrill later fills completedText, drillTimeText and the
     * share messages.
     */
    public ArrayList createResultItems() {
    	ArrayList r = new ArrayList();

        BitmapItem cornerItem = new BitmapItem(0f, 0f, cornerBitmap1);
        cornerItem.verticalAnchor = VerticalAlign.top;
        cornerItem.horizontalAnchor = HorizontalAlign.left;
        cornerItem.opacityScale = 0.1f;
        r.add(new CornerMarks(cornerItem));
    	
    	wellDoneText = new TextLabel(0f, -0.55f, 0.1f);
    	wellDoneText.paint.setTypeface(typefaces[0]);
    	wellDoneText.setText(getString(R.string.well_done));
    	wellDoneText.centred = true;
        r.add(wellDoneText);
    	
    	completedText = new TextLabel(0f, -0.45f, 0.05f);
    	completedText.paint.setTypeface(typefaces[0]);
    	completedText.centred = true;
    	r.add(completedText);
    	
        menuButton = new ButtonItem(-0.2f, 0.525f, getString(R.string.back_to_menu), typefaces[3], mediumButtonBitmap, mediumButtonDownBitmap, mediumButtonBitmap);
        r.add(menuButton);
    	
    	startOverButton = new ButtonItem(0.2f, 0.525f, getString(R.string.start_over), typefaces[3], mediumButtonBitmap, mediumButtonDownBitmap, mediumButtonBitmap);
    	r.add(startOverButton);

        shareTwitterButton = new ButtonItem(0f-0.1f, 0.325f, "", typefaces[0], twitterShareBitmap, twitterShareBitmap, twitterShareBitmap);
        shareGoogleButton = new ButtonItem(0f+0.1f, 0.325f, "", typefaces[0], googleShareBitmap, googleShareBitmap, googleShareBitmap);
        r.add(shareTwitterButton);
        r.add(shareGoogleButton);
        tellWorldText = new TextLabel(0f, 0.2f, 0.05f);
        tellWorldText.setText(getString(R.string.tell_the_world));
        tellWorldText.paint.setTypeface(typefaces[0]);
        r.add(tellWorldText);

        drillTimeText = new TextLabel(0f, -0.1f, 0.1f);
        drillTimeText.paint.setTypeface(typefaces[3]);
        drillTimeText.setText("");
        // It becomes visible with the rest of resultItems when tick handles DRILL_OVER.
        drillTimeText.setVisible(false);
        r.add(drillTimeText);

        return r;
    }

    /**
     * Runs once the canvas size is known; bitmaps must load first because every create method
     * passes them to the items it builds.
     */
    @Override
    public void onSizeKnown() {
        loadBitmaps();
        // The background is added before any screen item and belongs to no group.
        TiledBitmap tiledBg = new TiledBitmap(backgroundBitmap);
        tiledBg.setSizeMode(PositionMode.Absolute);
        items.add(tiledBg);
        introItems = new HashSet();
        // Each item goes into both the inherited items list and its screen's set; the sets only
        // group items.
        for (Object o : createHelpItems()) {
        	items.add((OverlayItem) o);
        	introItems.add(o);
        }
        drillItems = new HashSet();
        for (Object o : createDrillItems()) {
        	items.add((OverlayItem) o);
        	drillItems.add(o);
        }
        resultItems = new HashSet();
        for (Object o : createResultItems()) {
        	items.add((OverlayItem) o);
        	resultItems.add(o);
        }
        boolean skipHelpScreen = !helpScreenEnabled;
        // Everything starts hidden, background included; the branch below then shows only the help
        // screen, or nothing until START_DRILL has lasted over 250 ms.
        for (Object o : items) {
        	((OverlayItem) o).setVisible(false);
        }
        if (skipHelpScreen) {
        	// With help skipped, tick opens the drill once START_DRILL has lasted over 250 ms.
        	state = DrillState2.START_DRILL;
        } else {
        	state = DrillState2.IDLE;
	        // The help screen fades in over 250 ms and the state stays IDLE until OK is pressed.
	        TimedTween fadeIn = new TimedTween(0.0f,1.0f,250,-5000);
	        for (Object o : introItems) {
	        	OverlayItem item = (OverlayItem) o;
	        	item.setAlpha(fadeIn);
	        	item.setVisible(true);
	        }
        }
        // Help line spacing uses the same 768-based scale as the bitmaps.
        float scaleFactor = (float) canvasWidth / 768;
        helpText.setSpacingScale(scaleFactor);
        Analytics.trackDrillStart(ExerciseType.SCHULTE, gridId);
        // Called last, once every item and the first state exist.
        start();
    }
    
    /**
     * Shows the drill screen and sets up round 0; only tick's START_DRILL case calls it, both on
     * first entry and on start-over.
     */
    private void startDrill() {
    	// Result items are hidden for the start-over path, where the results screen is still
    	// showing.
    	for (Object o : resultItems)
    		((OverlayItem) o).setVisible(false);

    	TimedTween fadeIn = new TimedTween(0f,1.0f,250, elapsedTime);
    	for (Object o : drillItems) {
			OverlayItem item = (OverlayItem) o;
			item.setAlpha(fadeIn);
			item.setVisible(true);
    	}
    	for (int i = 0; i<25; i++) {
    		letterButtons[i].primaryVisible = true;
    	}

        drillRound = 0;
        nextRound();
        // Timing starts after the first word is placed, so the clock begins at this frame.
        stateElapsed = 0;
        startTime = elapsedTime;
    }

    /**
     * Sets up one round: picks a word, fills the grid with decoys that share no letter with it,
     * then writes the word's letters into random distinct cells and shows them as tiles.
     */
    private void nextRound() {
        targetWord = WordPool.pickWordOfLength(drillRound + 4, true).toUpperCase(Locale.getDefault());

        // Cells still free for a word letter; each placed letter removes its index, so no two
        // letters land in one cell.
        ArrayList indices = new ArrayList();
        // Every cell first gets a letter absent from the word, so only the cells filled below can
        // match a word letter.
        letters = new char[25];
        for (int i = 0; i < 25; i++) {
            String c = pickLetterNotIn(targetWord);
            letterButtons[i].setText(c);
            letters[i] = c.charAt(0);
            indices.add(i);
        }

        for (int i = 0; i < 10; i++) {
            wordButtons[i].setVisible(false);
        }
        float dx = 0.1f;
        // Centres the tiles: for a 4-letter word x = -0.5 + (1 - 0.3) / 2 = -0.15, placing tiles
        // at -0.15, -0.05, 0.05 and 0.15.
        float x = -0.5f + (1 - (targetWord.length() - 1) * dx) / 2;
        for (int i = 0; i<targetWord.length(); i++) {
            int index = random.nextInt(indices.size());
            int letterIndex = (Integer) indices.get(index);
            String currentLetter = targetWord.substring(i, i+1);
            letterButtons[letterIndex].setText(currentLetter);
            letters[letterIndex] = targetWord.charAt(i);

            wordButtons[i].setVisible(true);
            wordButtons[i].setPosition(x + i * dx, 0.5f);
            wordButtons[i].setText(currentLetter);
            // Clears the zoom and fade a tile may still carry from the previous round.
            wordButtons[i].setAlpha(null);
            wordButtons[i].setYAnimator(null);

            indices.remove(index);
        }

        finishLabel.setText("");
        progress = 0;
    }

    /**
     * Draws random letters from the letters resource until one is not in word; with an empty word
     * the first draw is returned. The local letters hides the field of the same name.
     */
    private String pickLetterNotIn(String word) {
        String letters = getString(R.string.letters);
        char letter;
        do {
            letter = letters.charAt(random.nextInt(letters.length()));
        } while (word.indexOf(letter) != -1);
        return Character.toString(letter);
    }
    
    /**
     * Share buttons act on release in any state; the chain below then handles start-over, finish,
     * menu, grid taps and OK, each for its own button, state and event.
     */
    @Override
    public void onItemTouch(OverlayItem item, TouchAction evt) {
    	if ((item == shareGoogleButton) && (evt == TouchAction.UP)) {
    		ShareHelper.shareToGooglePlus(appContext, shareTextPlus);
    	}
        if ((item == shareTwitterButton) && (evt == TouchAction.UP)) {
            ShareHelper.shareText(appContext, shareTextAt);
        }
    	if ((state == DrillState2.IDLE) && (item == startOverButton) && (evt == TouchAction.UP)) {
			state = DrillState2.START_DRILL;
    	} else if ((item == finishButton) && (evt == TouchAction.UP)) {
    		state = DrillState2.DRILL_OVER;
    		stateElapsed = 0;
    	} else if ((item == menuButton) && (state == DrillState2.IDLE)){
    		// The menu button leaves the screen on any event other than a release.
    		if (evt != TouchAction.UP) {
				stop();
    			Activity activity = (Activity) appContext;
    			activity.finish();
    		}
    	} else {
    		// Grid taps count only while a drill runs, and they are judged on press (DOWN).
    		if (state == DrillState2.DRILL_ACTIVE) {
				for (int i = 0; i<25; i++) {
					ButtonItem button = letterButtons[i];
					// correct is computed for every cell but used only for the touched one.
					boolean correct = targetWord.charAt(progress) == letters[i];
					if (item == button) {
						if (evt == TouchAction.DOWN) {
    						playSound(correct ? "yes1.mp3" : "no.mp3");
    						if (correct) {
    							progress++;
                                // Word finished: after round 4, the fifth word, the drill ends;
                                // otherwise nextRound sets up a word one letter longer.
                                if (progress >= targetWord.length()) {
                                    drillRound++;
                                    if (drillRound > 4) {
    				        			state = DrillState2.DRILL_OVER;
    				        			progress = 0;
        			    				stateElapsed = 0;
                                    } else {
                                        nextRound();
                                    }
                                } else {
                                    // Mid-word: the tile of the letter just found rises and fades
                                    // over 250 ms on repeat until nextRound clears it; the last
                                    // letter of a word gets no such animation because the round
                                    // changes at once.
                                    TimedTween zoom = new TimedTween(0f, 0.05f, 250, elapsedTime);
                                    TimedTween fadeOut = new TimedTween(1f, 0f, 250, elapsedTime);
                                    zoom.repeat = true;
                                    fadeOut.repeat = true;
                                    wordButtons[progress - 1].setYAnimator(zoom);
                                    wordButtons[progress - 1].setAlpha(fadeOut);

                                }

    							// The tapped cell gets the FadeCurve tween even when nextRound has
    							// just relabelled it.
    							FadeCurve fadeCurve = new FadeCurve(SchulteView.this);
    							button.setTween(new CurveTween(fadeCurve, elapsedTime));
    						} else {
    							// A wrong tap only shakes the cell; progress and the timer are
    							// unaffected.
    							WobbleCurve wobbleCurve = new WobbleCurve(SchulteView.this);
    							button.setXAnimator(new CurveTween(wobbleCurve, elapsedTime));
    						}
		        		}
						evt = TouchAction.UP;
					}
				}        			    				
    		}
    	    // OK starts the help fade-out through HIDE_MSG; this check is reached in every state.
    	    if ((item == okButton) && (evt == TouchAction.UP))
    	    	state = DrillState2.HIDE_MSG;
    	}
    }
    
    /**
     * Advances stateElapsed before super.tick, then acts on the state: HIDE_MSG fades the help
     * out, START_DRILL opens the drill, DRILL_ACTIVE updates the timer, DRILL_OVER shows the
     * results and IDLE waits for a touch.
     */
    @Override
    public void tick() {
    	stateElapsed += frameDelay;
    	super.tick();
    	switch (state) {
	    	case START_DRILL:
	    		// Pressing OK thus leads to over 250 ms in HIDE_MSG and another 250 ms here while
	    		// the help fades, before the drill appears.
	    		if (stateElapsed > 250) {
					for (Object o : introItems)
						((OverlayItem) o).setVisible(false);
	    			startDrill();
	    			state = DrillState2.DRILL_ACTIVE;
	    			stateElapsed = 0;
	    		}
	    		break;
	    	case DRILL_ACTIVE:
                // Locale.US keeps a decimal point whatever the device locale; e.g. 12345 ms
                // becomes 12.345 seconds before formatting.
                String time = String.format(Locale.US, getString(R.string.x_seconds1), ((float) (elapsedTime - startTime))/1000);
                timerText.setText(time);
	    		break;
	    	case DRILL_OVER:
	    		// finishDrill runs only after over 250 ms here, and it subtracts that wait from
	    		// the drill time.
	    		if (stateElapsed > 250) {
    				finishDrill();
    				TimedTween fadeIn = new TimedTween(0f,1.0f,250,elapsedTime);
    				for (Object o : drillItems)
    					((OverlayItem) o).setVisible(false);
    				for (Object o : resultItems) {
    					OverlayItem item = (OverlayItem) o;
    					item.setAlpha(fadeIn);
    					item.setVisible(true);
    				}
    				// IDLE now holds the results screen until start-over or the menu button.
    				state = DrillState2.IDLE;
    				stateElapsed = 0;
	    		}
	    		break;
	    	case HIDE_MSG:
	    		if (stateElapsed > 250) {
	    			TimedTween fadeOut = new TimedTween(1f,0f,250,elapsedTime);
	    			for (Object o : introItems)
	    				((OverlayItem) o).setAlpha(fadeOut);
	    			state = DrillState2.START_DRILL;
    				stateElapsed = 0;
	    		}
	    		break;
	    	case IDLE:
	    		// Holding stateElapsed at 0 means the next state's wait starts fresh.
	    		stateElapsed = 0;
	    		break;
    	}
    }

    /**
     * Measures the drill, fills the result texts, plays the end sound, stores the score and sends
     * analytics; tick calls it from DRILL_OVER before showing resultItems.
     */
    private void finishDrill() {
		for (Object o : drillItems)
			((OverlayItem) o).setVisible(false);

		// Measured from startDrill, so the drill's opening fade is counted but the help screen is
		// not, nor the wait in DRILL_OVER (stateElapsed) after the drill ended.
		long drillTime = elapsedTime - stateElapsed - startTime;
		// E.g. a start at 10000 ms and a call at 40260 ms after 260 ms in DRILL_OVER give
		// drillTime 30000, 30.0 seconds and score -30000.
		double drillSeconds = (double) drillTime / 1000;
    	completedText.setText(getString(R.string.you_completed_drill));
        playSound("drillend.mp3");
        state = DrillState2.IDLE;
        // Score is the negated drill time in milliseconds
        int score = (int) -drillTime;
        // Without a Locale argument these messages use the default locale, unlike the timer.
        drillTimeText.setText(String.format(getString(R.string.x_seconds2), drillSeconds));
        // Both share messages carry gridId and the seconds and differ only in the tag appended
        // after them.
        shareTextAt = String.format(getString(R.string.I_complete_schulte) + " #Speed #Reading #Coach @ExampleStudio", gridId, drillSeconds);
        shareTextPlus = String.format(getString(R.string.I_complete_schulte) + " #Speed #Reading #Coach +ExampleStudio", gridId, drillSeconds);
        // The larger, less negative score is the faster drill.
        ScoreStore.recordScore(ExerciseType.SCHULTE, gridId, score);
        Analytics.trackDrillComplete(ExerciseType.SCHULTE, gridId, score);
    }
}
