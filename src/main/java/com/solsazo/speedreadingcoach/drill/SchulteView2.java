/*
 * Runs a timed 6x6 Schulte-table drill in which the numbers 1 to 36 are tapped in order. Once the
 * canvas size is known, onSizeKnown loads scaled bitmaps, builds the help, drill and result item
 * groups, adds them all hidden to the scene's items, and then either shows help or goes straight
 * to starting. tick runs a state machine: HIDE_MSG, then START_DRILL, then DRILL_ACTIVE, then
 * DRILL_OVER, then IDLE. stateElapsed counts each 250 ms wait between phases. onItemTouch changes
 * the state on button taps and checks grid taps against shuffledOrder and nextIndex, which
 * shuffleGrid fills. finishDrill turns the run into result text, share text and a negated score.
 */
package com.solsazo.speedreadingcoach.drill;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.solsazo.scene.TouchAction;
import com.solsazo.scene.TouchSceneView;
import com.solsazo.scene.tween.TimeCurve;
import com.solsazo.scene.tween.CurveTween;
import com.solsazo.scene.tween.TimedTween;
import com.solsazo.scene.tween.Tween;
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
import java.util.Locale;

/**
 * The lint warning is suppressed because the only constructor takes a level as well as a Context.
 */
@SuppressLint("ViewConstructor")
public class SchulteView2 extends TouchSceneView {

    private Bitmap largeButtonBitmap;
    private Bitmap largeButtonDownBitmap;
    private Bitmap mediumButtonBitmap;
    private Bitmap mediumButtonDownBitmap;
    private Bitmap graniteBitmap;

    private Bitmap backgroundBitmap;
    private Bitmap cornerBitmap1;
    private Bitmap cornerBitmap2;

    private Bitmap twitterShareBitmap;
    private Bitmap googleShareBitmap;

    private Bitmap[] stoneBitmaps;
    private Bitmap[] stoneDownBitmaps;

    private Bitmap infoBitmap;

    private ButtonItem okButton;
    private HashSet helpItems;

    private TextLabel titleLabel;
    private TextLabel instructionLabel;

    private TextLabel howToLabel;

    private HashSet drillItems;
    private TextLabel timerLabel;
    private TextLabel completedLabel;

    private HashSet resultItems;
    private ButtonItem backButton;
    private ButtonItem restartButton;

    private ButtonItem twitterShareButton;
    private ButtonItem googleShareButton;

    private TextLabel tellWorldLabel;
    private TextLabel resultTimeLabel;

    private TextLabel wellDoneLabel;

    private ButtonItem finishButton;

    /**
     * Set by touches and by tick; decides what tick does each frame and which grid taps count.
     */
    private DrillState3 state;
    /**
     * Value of elapsedTime when startDrill ran; both the live timer and the final time subtract
     * it.
     */
    private long drillStartTime;
    /**
     * Milliseconds since the last state change, grown by frameDelay each tick and reset to 0 on
     * each transition; IDLE holds it at 0.
     */
    private long stateElapsed = 0L;
    private int pendingCount = 0;
    /**
     * Cell i of the grid is row i / 6, column i % 6, as filled in buildDrillItems.
     */
    private ButtonItem[] gridCells = new ButtonItem[36];

    /**
     * progressCells[i] shows the number i + 1 that is to be found, and only the current one is
     * visible.
     */
    private ButtonItem[] progressCells = new ButtonItem[36];
    /**
     * shuffledOrder[i] is the gridCells index that shows number i + 1, so the cells to tap in
     * order are shuffledOrder[0], shuffledOrder[1] and so on.
     */
    private int[] shuffledOrder;
    /**
     * Zero-based index into shuffledOrder of the number to tap next, reset to 0 by shuffleGrid and
     * after the last tap.
     */
    private int nextIndex;
    /**
     * Share messages, filled only by finishDrill; they stay empty until a drill has finished.
     */
    private String googleText = "";
    private String twitterText = "";
    private int level;

    /**
     * Bitmaps are not loaded here because their scale depends on canvasWidth, which is only known
     * in onSizeKnown.
     */
    public SchulteView2(Context context, int level) {
        super(context);

        this.level = level;

        // The order sets the typefaces indices used below: 0 is the resource font, 1 labels the
        // grid stones, and 3 is used for button text and the result time.
        loadTypefaces(new String[]{
                getString(R.string.font1),
                "Neuton-Regular.ttf",
                "Roboto-Regular.ttf",
                "Roboto-Light.ttf"
        });

        state = DrillState3.IDLE;
    }

    private void loadBitmaps() {
        // Art is scaled against a 768-pixel-wide reference, so a 1536-wide canvas gives a scale of
        // 2.0 and doubles each bitmap; the tiled background is loaded unscaled.
        float scale = canvasWidth / 768.0f;

        backgroundBitmap = loadBitmap(R.drawable.gray_jean2);
        largeButtonBitmap = loadScaledBitmap(R.drawable.btn_large, scale);
        largeButtonDownBitmap = loadScaledBitmap(R.drawable.btn_large_down, scale);
        graniteBitmap = loadScaledBitmap(R.drawable.btn_granite1, scale);
        mediumButtonBitmap = loadScaledBitmap(R.drawable.btn_medium, scale);
        mediumButtonDownBitmap = loadScaledBitmap(R.drawable.btn_medium_down, scale);

        googleShareBitmap = loadScaledBitmap(R.drawable.share_google, scale * 0.85f);
        twitterShareBitmap = loadScaledBitmap(R.drawable.share_twitter, scale * 0.85f);

        cornerBitmap1 = loadScaledBitmap(R.drawable.corner1, scale);
        cornerBitmap2 = loadScaledBitmap(R.drawable.corner2, scale);

        infoBitmap = loadScaledBitmap(R.drawable.info, scale);

        // Index i of stoneIds pairs with index i of stoneDownIds, so each stone's pressed image
        // matches its normal one.
        int[] stoneIds = new int[]{
                R.drawable.btn_stone1, R.drawable.btn_stone2, R.drawable.btn_stone3,
                R.drawable.btn_stone4, R.drawable.btn_stone5, R.drawable.btn_stone6
        };

        int[] stoneDownIds = new int[]{
                R.drawable.btn_stone1_down, R.drawable.btn_stone2_down, R.drawable.btn_stone3_down,
                R.drawable.btn_stone4_down, R.drawable.btn_stone5_down, R.drawable.btn_stone6_down
        };

        stoneBitmaps = new Bitmap[6];
        stoneDownBitmaps = new Bitmap[6];

        for (int i = 0; i < 6; ++i) {
            stoneBitmaps[i] = loadScaledBitmap(stoneIds[i], scale * 0.9f);
            stoneDownBitmaps[i] = loadScaledBitmap(stoneDownIds[i], scale * 0.9f);
        }
    }

    /**
     * Besides returning the items, sets the howToLabel, instructionLabel and okButton fields; it
     * must run after loadBitmaps because it uses the loaded bitmaps.
     */
    public ArrayList buildHelpItems() {
        ArrayList list = new ArrayList();

        BitmapItem bitmapItem;

        bitmapItem = new BitmapItem(0.2f, -0.3f, cornerBitmap2);

        bitmapItem.opacityScale = 0.1f;
        list.add(bitmapItem);

        howToLabel = new TextLabel(-0.4f, -0.4f, 0.1f);

        howToLabel.paint.setTypeface(typefaces[0]);
        howToLabel.setText(getString(R.string.how_to_play));
        howToLabel.centred = false;

        list.add(howToLabel);

        // Three resource lines, each pair separated by a blank line.
        String message = getString(R.string.schulte3_line1) + "\n\n"
                + getString(R.string.schulte3_line2) + "\n\n"
                + getString(R.string.schulte3_line3) ;

        instructionLabel = new TextLabel(-0.4f, -0.3f, 0.05f, message);

        instructionLabel.paint.setTypeface(typefaces[0]);
        instructionLabel.centred = false;

        list.add(instructionLabel);

        // A tap on this button, on release, moves the state to HIDE_MSG in onItemTouch.
        okButton = new ButtonItem(0, 0.52f, getString(R.string.ok), typefaces[3], largeButtonBitmap, largeButtonDownBitmap, largeButtonBitmap );

        list.add(okButton);

        String disableHelpText = getString(R.string.help_screen_disable);

        TextLabel label = new TextLabel(-0.34f, 0.4f, 0.03f);

        label.setText(disableHelpText);
        label.textColor = Color.DKGRAY;
        label.centred = false;
        list.add(label);

        // The info icon sits at the same height as the disable-help text, just to its left (x
        // -0.37 against -0.34).
        bitmapItem = new BitmapItem(-0.37f, 0.4f, infoBitmap);

        list.add(bitmapItem);

        return list;
    }

    /**
     * Besides returning the items, fills gridCells row by row and fills progressCells, and sets
     * titleLabel and timerLabel.
     */
    public ArrayList buildDrillItems() {
        ArrayList list = new ArrayList();

        titleLabel = new TextLabel(0f, -0.575f, 0.1f);

        // Entry 2 of the drill title array is this drill's title.
        String strings[] = getStringArray(R.array.drill_titles);

        titleLabel.setText(strings[2]);
        titleLabel.paint.setTypeface(typefaces[0]);
        titleLabel.centred = true;
        titleLabel.setSizeMode(PositionMode.RelMinor);
        list.add(titleLabel);

        timerLabel = new TextLabel(0f, -0.475f, 0.06f);

        timerLabel.paint.setTypeface(typefaces[0]);
        timerLabel.centred = true;
        timerLabel.setSizeMode(PositionMode.RelMinor);
        timerLabel.opacityScale = 0.5f;
        list.add(timerLabel);

        int cellIndex = 0;
        // Centre offsets of the six rows and columns of the 6x6 grid
        float[] offsets = {-2.5f, -1.5f, -0.5f, 0.5f, 1.5f, 2.5f};

        for (int row = 0; row < 6; ++row) {
            for (int col = 0; col < 6; ++col) {
                // With cells 0.9 * 0.15 = 0.135 apart, column 0 gives x = -0.3375 and column 5
                // gives 0.3375; rows get the same spacing, shifted down 0.05, so row 0 is at y =
                // -0.2875 and row 5 at 0.3875.
                float cellX = 0.9f * (offsets[col] * 0.15f);
                float cellY = offsets[row] * 0.15f * 0.9f + 0.05f;

                // The stone look is picked at random per cell, separate from the number it will
                // show, so several cells can share a look.
                int stoneIndex = random.nextInt(6);
                ButtonItem item = new ButtonItem(cellX, cellY, "", typefaces[1], stoneBitmaps[stoneIndex], stoneDownBitmaps[stoneIndex], null);
                item.silent = true;
                item.setTextSize(0.06f);
                list.add(item);
                gridCells[cellIndex] = item;
                ++cellIndex;
            }
        }

        for (int j = 0; j < progressCells.length; ++j) {
            // Position and text here are placeholders, because shuffleGrid moves every progress
            // label to (0, 0.55) and sets its number.
            ButtonItem item = new ButtonItem(0.09f * j, 0.5f, "" + j, typefaces[0], graniteBitmap, graniteBitmap, graniteBitmap);
            item.setTextSize(0.05f);
            progressCells[j] = item;
            list.add(item);
        }

        return list;
    }

    /**
     * Besides returning the items, sets the label and button fields that finishDrill and
     * onItemTouch use.
     */
    public ArrayList buildResultItems() {

        ArrayList list = new ArrayList();
        BitmapItem bitmapItem;

        bitmapItem = new BitmapItem(0, 0, cornerBitmap1);

        bitmapItem.verticalAnchor = VerticalAlign.top;
        bitmapItem.horizontalAnchor = HorizontalAlign.left;
        bitmapItem.opacityScale = 0.1f;
        list.add(new CornerMarks(bitmapItem));

        wellDoneLabel = new TextLabel(0f, -0.55f, 0.1f);

        wellDoneLabel.paint.setTypeface(typefaces[0]);
        wellDoneLabel.setText(getString(R.string.well_done));
        wellDoneLabel.centred = true;
        list.add(wellDoneLabel);

        completedLabel = new TextLabel(0f, -0.45f, 0.05f);

        completedLabel.paint.setTypeface(typefaces[0]);
        completedLabel.centred = true;
        list.add(completedLabel);

        backButton = new ButtonItem( -0.2f, 0.525f, getString(R.string.back_to_menu),  typefaces[3], mediumButtonBitmap, mediumButtonDownBitmap, mediumButtonBitmap );
        list.add(backButton);

        restartButton = new ButtonItem( 0.2f, 0.525f, getString(R.string.start_over),  typefaces[3], mediumButtonBitmap, mediumButtonDownBitmap, mediumButtonBitmap );
        list.add(restartButton);

        // The share buttons sit 0.1 either side of centre with no text, and use one bitmap for
        // every button state.
        twitterShareButton = new ButtonItem( 0f - 0.1f, 0.325f, "", typefaces[0], twitterShareBitmap, twitterShareBitmap, twitterShareBitmap );
        googleShareButton = new ButtonItem( 0f + 0.1f, 0.325f, "", typefaces[0], googleShareBitmap, googleShareBitmap, googleShareBitmap );

        list.add(twitterShareButton);
        list.add(googleShareButton);

        tellWorldLabel = new TextLabel(0f, 0.2f, 0.05f);
        tellWorldLabel.setText(getString(R.string.tell_the_world));

        tellWorldLabel.paint.setTypeface(typefaces[0]);
        list.add(tellWorldLabel);

        resultTimeLabel = new TextLabel(0f, -0.1f, 0.1f);

        resultTimeLabel.paint.setTypeface(typefaces[3]);
        resultTimeLabel.setText("");
        // It starts hidden, but DRILL_OVER in tick later makes every result item visible, this one
        // included, after finishDrill has set its text.
        resultTimeLabel.setVisible(false);
        list.add(resultTimeLabel);


        return list;
    }

    /**
     * loadBitmaps must come first because every builder uses its bitmaps. Each built item goes
     * into both items and its group set, so a whole screen can be shown or hidden by walking one
     * set.
     */
    @Override
    public void onSizeKnown() {
        loadBitmaps();

        TiledBitmap tiledBitmap = new TiledBitmap(backgroundBitmap);

        tiledBitmap.setSizeMode(PositionMode.Absolute);
        items.add(tiledBitmap);

        helpItems = new HashSet();

        for (OverlayItem item : (ArrayList<OverlayItem>) buildHelpItems()) {
            items.add(item);
            helpItems.add(item);
        }

        drillItems = new HashSet();

        for (OverlayItem item : (ArrayList<OverlayItem>) buildDrillItems()) {
            items.add(item);
            drillItems.add(item);
        }

        resultItems = new HashSet();

        for (OverlayItem item : (ArrayList<OverlayItem>) buildResultItems()) {
            items.add(item);
            resultItems.add(item);
        }

        boolean skipHelpScreen = helpScreenEnabled == false;

        // Everything starts hidden; only the help group is shown again below, and only when help
        // is enabled.
        for (OverlayItem item : (ArrayList<OverlayItem>) items) {
            item.setVisible( false);
        }

        if (skipHelpScreen) {
            // Without help, START_DRILL still waits 250 ms in tick before startDrill runs.
            state = DrillState3.START_DRILL;
        }
        else {
            state = DrillState3.IDLE;

            Tween fadeIn = new TimedTween( 0f, 1f, 250, -5000);

            for (OverlayItem item : (HashSet<OverlayItem>) helpItems) {
                item.setAlpha(fadeIn);
                item.setVisible(true);
            }
        }

        // The instruction text spacing uses the same 768-based scale as the bitmaps.
        float scale = canvasWidth / 768.0f;

        instructionLabel.setSpacingScale(scale);

        Analytics.trackDrillStart(ExerciseType.SCHULTE, level);

        start();
    }

    /**
     * Called from tick once START_DRILL has waited; it also serves restarts, which is why the
     * result group is hidden first.
     */
    private void startDrill() {

        for (OverlayItem item : (HashSet<OverlayItem>) resultItems) {
            item.setVisible(false);
        }

        Tween fadeIn  = new TimedTween( 0f, 1f, 250, elapsedTime);

        for (OverlayItem item : (HashSet<OverlayItem>) drillItems) {
            item.setAlpha(fadeIn);
            item.setVisible(true);
        }

        for (int i = 0; i < 36; ++i) {
            gridCells[i].primaryVisible = true;
        }

        // The board is shuffled on every start, so a restart gets a new layout.
        shuffleGrid();

        this.stateElapsed = 0;
        // The timer's zero is set here, after the fade-in has been set up.
        drillStartTime = elapsedTime;
    }

    /**
     * Draws cells without replacement, so each number from 1 to 36 lands on exactly one cell. For
     * example, if i = 0 draws cell 14 (row 2, column 2), that cell shows "1" and shuffledOrder[0]
     * = 14.
     */
    private void shuffleGrid() {
        ArrayList allTiles = new ArrayList();

        shuffledOrder = new int[36];

        for (int i = 0; i < 36; ++i)
            allTiles.add(i);

        for (int i = 0; i < 36; ++i) {
            int listIndex = random.nextInt(allTiles.size());
            int cellIndex = ((Integer) allTiles.get(listIndex)).intValue();

            gridCells[cellIndex].setText("" + (1 + i));

            shuffledOrder[i] = cellIndex;

            // Each progress cell is reset to (0, 0.55) with its alpha and Y animators cleared, so
            // tweens from an earlier run no longer apply.
            progressCells[i].setVisible(true);

            progressCells[i].setPosition(0f, 0.55f);

            progressCells[i].setText("" + (1 + i));

            progressCells[i].setAlpha(null);
            progressCells[i].setYAnimator(null);

            allTiles.remove(listIndex);
        }

        // Only progressCells[0] (showing "1") stays visible; later cells are shown one at a time
        // as taps succeed.
        for (int i = 1; i < 36; ++i)
            progressCells[i].setVisible(false);

        nextIndex = 0;
    }

    @Override
    public void onItemTouch(OverlayItem item, TouchAction action) {

        // The share buttons respond in any state and do not stop the checks below.
        if (item == googleShareButton && action == TouchAction.UP) {
            ShareHelper.shareToGooglePlus(appContext, googleText);
        }

        if (item == twitterShareButton && action == TouchAction.UP) {
            ShareHelper.shareText(appContext, twitterText);
        }

        // A restart is only taken in IDLE; START_DRILL then waits 250 ms before startDrill hides
        // the results.
        if (state == DrillState3.IDLE && item == restartButton && action == TouchAction.UP) {
            state = DrillState3.START_DRILL;
        }
        else if (item == finishButton && action == TouchAction.UP) {
            state = DrillState3.DRILL_OVER;
            this.stateElapsed = 0;
        }
        else if (item == backButton && state == DrillState3.IDLE) {
            if (action != TouchAction.UP) {
                stop();
                ((Activity)appContext).finish();
            }
        }
        else {
            // Only during DRILL_ACTIVE is the touched item matched against the grid cells.
            if (state == DrillState3.DRILL_ACTIVE) {

                for (int i = 0; i < 36; ++i ) {

                    ButtonItem buttonItem = gridCells[i];

                    // A tap is correct when the cell's index equals the cell holding the next
                    // number: with nextIndex 0 and shuffledOrder[0] = 14, only cell 14 counts.
                    boolean correct = i == shuffledOrder[nextIndex];

                    if (item == buttonItem) {
                        // Only DOWN is judged; UP does nothing, so a press counts once.
                        if (action == TouchAction.DOWN) {
                            playSound(correct ? "tennis.mp3" : "no.mp3");

                            if (correct) {
                                ++nextIndex;

                                if (nextIndex < 36) {
                                    // Over 250 ms the old progress number's Y animator runs from 0
                                    // to 0.05 while it fades out, and the new one runs from -0.05
                                    // to 0 while it fades in.
                                    Tween outBack   = new TimedTween( 0f,  0.05f, 250, elapsedTime);
                                    Tween fadeOut   = new TimedTween( 1f,  0f,    250, elapsedTime);

                                    Tween inBack    = new TimedTween( -0.05f, 0f,    250, elapsedTime);
                                    Tween fadeIn    = new TimedTween( 0f,    1f,    250, elapsedTime);

                                    progressCells[nextIndex - 1].setYAnimator(outBack);
                                    progressCells[nextIndex - 1].setAlpha(fadeOut);

                                    progressCells[nextIndex].setYAnimator(inBack);
                                    progressCells[nextIndex].setAlpha(fadeIn);
                                    progressCells[nextIndex].setVisible(true);
                                }
                                else {
                                    // On the 36th correct tap, stateElapsed restarts at this tap,
                                    // so finishDrill can subtract the 250 ms wait that follows.
                                    state = DrillState3.DRILL_OVER;
                                    nextIndex = 0;
                                    stateElapsed = 0;
                                }

                                // The tapped cell gets a SettleCurve tween starting now; a wrong
                                // tap instead gets WobbleCurve2 on its X animator.
                                TimeCurve curve = new SettleCurve(this);

                                buttonItem.setTween(new CurveTween(curve, elapsedTime));
                            }
                            else {
                                TimeCurve curve = new WobbleCurve2(this);

                                buttonItem.setXAnimator(new CurveTween(curve, elapsedTime));
                            }
                        }
                        else if (action == TouchAction.UP) {

                        }
                    }
                }
            }

            // Checked whenever the earlier branches did not match, in any state.
            if (item == okButton && action == TouchAction.UP) {
                state = DrillState3.HIDE_MSG;
            }
        }
    }

    @Override
    public void tick() {
        // stateElapsed grows before the switch, so each wait below is counted in whole frames of
        // frameDelay.
        this.stateElapsed += frameDelay;

        super.tick();

        switch (state) {
            case HIDE_MSG: {
                // Waits 250 ms, then fades help out over 250 ms; START_DRILL waits another 250 ms,
                // so the fade has run its course before the help items are hidden.
                if (this.stateElapsed > 250) {

                    Tween fadeOut = new TimedTween(1f, 0f, 250, elapsedTime);

                    for (OverlayItem item : (HashSet<OverlayItem>) helpItems)
                        item.setAlpha(fadeOut);

                    state = DrillState3.START_DRILL;
                    this.stateElapsed = 0;
                }

                break;
            }
            case START_DRILL: {
                if (this.stateElapsed > 250) {

                    for (OverlayItem item : (HashSet<OverlayItem>) helpItems)
                        item.setVisible(false);

                    startDrill();

                    state = DrillState3.DRILL_ACTIVE;
                    this.stateElapsed = 0;
                }
                break;
            }
            case DRILL_ACTIVE: {
                // For example, elapsedTime 12345 with drillStartTime 2000 gives 10.345 seconds;
                // Locale.US keeps '.' as the decimal point.
                float elapsed = (elapsedTime - drillStartTime)/1000.0f;
                String text = String.format(Locale.US, getString(R.string.x_seconds1),elapsed);

                timerLabel.setText(text);
                break;
            }
            case DRILL_OVER: {
                if (this.stateElapsed > 250) {
                    // finishDrill runs before the results fade in, so their labels already hold
                    // the final text.
                    finishDrill();

                    Tween fadeIn = new TimedTween( 0f, 1f, 250, elapsedTime);

                    for (OverlayItem item : (HashSet<OverlayItem>) drillItems)
                        item.setVisible(false);

                    for (OverlayItem item : (HashSet<OverlayItem>) resultItems) {
                        item.setAlpha(fadeIn);
                        item.setVisible(true);
                    }
                    state = DrillState3.IDLE;
                    this.stateElapsed = 0;
                }
                break;
            }
            case IDLE: {
                // While idle only touches change the state; stateElapsed is pinned at 0.
                this.stateElapsed = 0;
                break;
            }
        }
    }

    /**
     * Records the run. An elapsed time of 42500 ms shows as 42.5 seconds and is stored as the
     * score -42500.
     */
    private void finishDrill() {
        for (OverlayItem item : (HashSet<OverlayItem>) drillItems)
            item.setVisible(false);

        // The wait in DRILL_OVER, stateElapsed, came after the drill ended and is not counted.
        long elapsed = elapsedTime - this.stateElapsed - drillStartTime;
        double seconds = elapsed/1000.0;

        completedLabel.setText(getString(R.string.you_completed_drill));

        playSound("drillend.mp3");

        state = DrillState3.IDLE;

        // Unlike the live timer, this format uses the default locale, so its decimal separator
        // follows the device settings.
        resultTimeLabel.setText(String.format(getString(R.string.x_seconds2), seconds));

        // The format string takes level first, then the seconds.
        twitterText = String.format(getString(R.string.I_complete_schulte) +" #Speed #Reading #Coach @SampleStudio", level, seconds);

        googleText = String.format (getString(R.string.I_complete_schulte) +" #Speed #Reading #Coach +SampleStudio"  , level, seconds);

        // Scores are stored negated so that a shorter time ranks higher
        ScoreStore.recordScore(ExerciseType.SCHULTE, level, (int)-elapsed);
        // Analytics gets the same negated milliseconds that are stored as the score.
        Analytics.trackDrillComplete(ExerciseType.SCHULTE, level, (int)-elapsed);
    }


}
