/*
 * Runs one speed reading drill as a timed state machine: the view flashes a dot and then words
 * across a grid, asks which word came last, and moves the speed up or down with each answer.
 * onSizeKnown builds every overlay item once the canvas size is known and then starts the loop;
 * tick advances drillState on elapsed time, and onItemTouch handles buttons and answers. The
 * speed, the word grid and the per-word delay are kept in step by layoutWordPositions, which runs
 * again after every speed change. Each answer adds a point to progressPoints, and the drill ends
 * once that list holds more than roundLength points.
 */
package com.solsazo.speedreadingcoach.drill;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.solsazo.scene.TouchAction;
import com.solsazo.scene.TouchSceneView;
import com.solsazo.scene.tween.TimedTween;
import com.solsazo.scene.tween.Tween;
import com.solsazo.scene.layout.SplitLayout;
import com.solsazo.overlay.BitmapItem;
import com.solsazo.overlay.ButtonItem;
import com.solsazo.overlay.CircleItem;
import com.solsazo.overlay.CornerMarks;
import com.solsazo.overlay.GroupItem;
import com.solsazo.overlay.HorizontalAlign;
import com.solsazo.overlay.OverlayItem;
import com.solsazo.overlay.PositionMode;
import com.solsazo.overlay.TextLabel;
import com.solsazo.overlay.TickMarks;
import com.solsazo.overlay.TiledBitmap;
import com.solsazo.overlay.TrendChart;
import com.solsazo.overlay.VerticalAlign;
import com.solsazo.speedreadingcoach.R;
import com.solsazo.speedreadingcoach.engine.Analytics;
import com.solsazo.speedreadingcoach.engine.ExerciseType;
import com.solsazo.speedreadingcoach.engine.ScoreStore;
import com.solsazo.speedreadingcoach.engine.ShareHelper;
import com.solsazo.speedreadingcoach.engine.WordPool;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

/**
 * Speed reading drill: flashes words at a set speed,
 * then quizzes the user on the last word shown.
 * A correct answer raises the speed, a wrong one lowers it.
 */
@SuppressLint("ViewConstructor")
public class DrillView extends TouchSceneView {
    /**
     * Number of answer buttons; it sizes the button array, the split layout's cell count and the
     * range of the random correct index.
     */
    private static final int MENU_CHOICE_COUNT = 6;
    /**
     * Speed used at construction and again on restart; it is also the value of the first point on
     * the progress chart.
     */
    private static final int STARTING_WPM = 200;

    /**
     * Fade length in milliseconds, shared by the word and dot tweens; it is taken out of
     * wordDelayMs and added back into each pause.
     */
    private int fadeMs;

    /**
     * Chart whose points field is set to the same progressPoints list object, so points added
     * later in onItemTouch reach it without a reassignment.
     */
    private TrendChart pointTrail;
    private TextLabel headlineLabel, messageLabel, titleLabel;
    private TextLabel wpmLabel, shareLabel, questionLabel, helpToggleLabel;
    private TextLabel wordLabel;
    private CircleItem dot;
    private TickMarks wordLine;
    private BitmapItem infoSprite;
    private BitmapItem cornerSprite;
    private BitmapItem upArrowSprite;
    private BitmapItem downArrowSprite;
    private CornerMarks menuCorner;
    /**
     * Chooses the grid layout, the title entry (4 + drillLevel) and the help text (drillLevel -
     * 1); onSizeKnown only indexes correctly for levels 1 to 4.
     */
    private int drillLevel = 1;
    private float textScalePercent = 100f;
    /**
     * Current speed; adjustWpm keeps it within 100 to 5000 once any answer is given.
     */
    private double wordsPerMinute;
    /**
     * Highest speed reached, updated only in adjustWpm.
     */
    private double peakWpm;
    private float rowY;

    /**
     * Loads the word list and resets the pool indices here, but no bitmaps or items, because those
     * need canvas dimensions that first arrive in onSizeKnown.
     */
    public DrillView(Context context, int drillLevel) {
        super(context);
        // Later code uses index 0 for titles and words, index 1 for the help toggle label and
        // index 2 for buttons and the question.
        loadTypefaces(new String[]{getString(R.string.font1), "", "Roboto-Light.ttf"});
        WordPool.loadWords(context, getString(R.string.general_words_file));
        WordPool.resetIndices();
        wordsPerMinute = STARTING_WPM;
        this.drillLevel = drillLevel;
    }

    /**
     * Needs canvasWidth, so it may only run after the size is known; onSizeKnown calls it first.
     */
    private void loadBitmaps()
    {
        // Artwork is scaled against a 768-pixel-wide reference, so a 1536-pixel canvas loads every
        // icon at twice its size, and the share icons at 1.7 times.
        float scale = canvasWidth / 768f;
        // The background stays unscaled because it is tiled at absolute size.
        backgroundIcon = loadBitmap(R.drawable.gray_jean2);
        largeButton = loadScaledBitmap(R.drawable.btn_large, scale);
        largeButtonDown = loadScaledBitmap(R.drawable.btn_large_down, scale);
        finishFlagIcon = loadScaledBitmap(R.drawable.finish_flag, scale);
        shareGoogleIcon = loadScaledBitmap(R.drawable.share_google, scale * .85f);
        shareTwitterIcon = loadScaledBitmap(R.drawable.share_twitter, scale * .85f);
        mediumButton = loadScaledBitmap(R.drawable.btn_medium, scale);
        mediumButtonDown = loadScaledBitmap(R.drawable.btn_medium_down, scale);
        cornerIcon1 = loadScaledBitmap(R.drawable.corner1, scale);
        cornerIcon2 = loadScaledBitmap(R.drawable.corner2, scale);
        upArrowIcon = loadScaledBitmap(R.drawable.up, scale);
        downArrowIcon = loadScaledBitmap(R.drawable.down, scale);
        infoIcon = loadScaledBitmap(R.drawable.info, scale);
    }


    /**
     * Recomputes the word size, the per-word delay, the speed label and the grid from the current
     * speed and level. At 200 wpm the delay is 60000 / 200 = 300, less 10, less fadeMs; adjustWpm
     * calls this again so the timing follows every speed change.
     */
    private void layoutWordPositions() {
        // With textScalePercent at 100, the word label size is 0.08.
        wordLabel.relativeSize = (float) (0.08 * textScalePercent / 100.0);
        // ms between words at the current speed, less the fade time
        wordDelayMs = (int) (60000.0 / wordsPerMinute) - 10 - fadeMs;

        wpmLabel.setText(String.format(getString(R.string.x_wpm1), wordsPerMinute));
        final float XC = -.25f;
        // The list is cleared before it is rebuilt, so repeated calls after each answer never
        // stack duplicate positions.
        wordPositions.clear();
        final float ROW_SPACING = .125f;
        // 0.125 * 0.8 gives rowY = -0.1, the vertical centre of every layout below.
        rowY = -ROW_SPACING * 0.8f;

        // Positions are relative coordinates around centre x = -0.25. Level 3, for example, gives
        // x = -0.25 and 0.25 on rows y = -0.225 and 0.025.
        switch(drillLevel)
        {
            case 2: //2 rows of 3
                for(int i=0; i<3; i++){
                    wordPositions.add(new PointF(XC + .25f * i, rowY + -ROW_SPACING));
                }
                for(int i=0; i<3; i++){
                    wordPositions.add(new PointF(XC + .25f * i, rowY + ROW_SPACING));
                }
                break;
            case 3: //2x2 grid
                for(int i=0; i<2; i++){
                    wordPositions.add(new PointF(XC + .5f * i, rowY + -ROW_SPACING));
                }
                for(int i=0; i<2; i++){
                    wordPositions.add(new PointF(XC + .5f * i, rowY + ROW_SPACING));
                }
                break;
            // The row offset doubles here to 0.25, so the three rows fall at y = -0.35, -0.1 and
            // 0.15.
            case 4: //3 rows of 2
                for(int i=0; i<2; i++){
                    wordPositions.add(new PointF(XC + .5f * i, rowY + -ROW_SPACING*2));
                }
                for(int i=0; i<2; i++){
                    wordPositions.add(new PointF(XC + .5f * i, rowY + 0));
                }
                for(int i=0; i<2; i++){
                    wordPositions.add(new PointF(XC + .5f * i, rowY + ROW_SPACING*2));
                }
                break;
            // Covers level 1 and any other value; the x step of one sixth gives x = -0.25, -0.083,
            // 0.083 and 0.25.
            default://2 rows of 4
                for(int i=0; i<4; i++){
                    wordPositions.add(new PointF(XC + .16666666666f * i, rowY + -ROW_SPACING));
                }
                for(int i=0; i<4; i++){
                    wordPositions.add(new PointF(XC + .16666666666f * i, rowY + ROW_SPACING));
                }
        }
        // The dot visits every grid position this many times before the first word appears.
        dotPasses = 2;
    }

    /**
     * Runs once the canvas size is known. It loads the bitmaps, creates and wires every overlay
     * item, lays out the answer grid and finally starts the loop. Later steps read bitmaps and
     * labels made earlier, so the order of the blocks matters.
     */
    @Override
    public void onSizeKnown() {
        loadBitmaps();
        TiledBitmap backgroundTiles = new TiledBitmap(backgroundIcon);
        backgroundTiles.setSizeMode(PositionMode.Absolute);
        items.add(backgroundTiles);

        // The tick marks are built from wordPositions before the list is filled by the first
        // layoutWordPositions call.
        wordLine = new TickMarks(wordPositions);
        items.add(wordLine);
        wordLine.setAlpha(new TimedTween(1, 0, 250, -5000));

        wordLabel = new TextLabel(0, 0f, 0.06f);
        // The word shrinks from full size to 0.75 while it fades, and both run over fadeMs, so
        // toggling both in tick keeps them together.
        wordLabel.setSizeAnimator(new TimedTween(1, 0.75f, fadeMs,-5000));
        wordLabel.setAlpha(new TimedTween(1, 0, fadeMs, -5000));
        wordLabel.verticalAlign = VerticalAlign.fontMiddle;
        wpmLabel = new TextLabel(0, 0f, .06f);
        dot = new CircleItem(0, 0, 0.02f, true);
        dot.setSizeTween(new TimedTween(1, 0, 200, -1000));
        // The dot's alpha is the same tween as its size, so one toggle in tick both shrinks and
        // fades it.
        dot.setAlpha(dot.getSizeTween());
        // One tween drives the alpha of both the title and the speed label, so toggling the
        // title's alpha in tick also fades the speed label.
        Tween fadeIn = new TimedTween(1, 0, 250, -5000);
        titleLabel = new TextLabel(0, 0f, .1f);

        // Levels 1 to 4 read title entries 5 to 8.
        titleLabel.setText(getStringArray(R.array.drill_titles)[4+drillLevel]);
        titleLabel.setAlpha(fadeIn);
        wpmLabel.setAlpha(fadeIn);

        // layoutWordPositions writes to wordLabel and wpmLabel, so it must not run before both
        // exist.
        layoutWordPositions();

        titleLabel.paint.setTypeface(typefaces[0]);
        wpmLabel.paint.setTypeface(typefaces[0]);
        wordLabel.paint.setTypeface(typefaces[0]);

        items.add(wordLabel);
        items.add(titleLabel);
        items.add(wpmLabel);
        items.add(dot);

        // Create menu buttons (answers)
        answerButtons = new ButtonItem[MENU_CHOICE_COUNT];
        for (int i = 0; i < MENU_CHOICE_COUNT; i++) {
            ButtonItem button = new ButtonItem(
                    0, 0f, "",
                    typefaces[2], largeButton, largeButtonDown, null);
            // The pressed image stays hidden until a quiz fills in the buttons; silent is set on
            // every answer button.
            button.primaryVisible = false;
            button.silent = true;
            items.add(button);
            answerButtons[i] = button;
        }

        // Create sprites
        upArrowSprite = new BitmapItem(0, 0f, upArrowIcon);
        // The arrow tweens do not repeat and are only started in onItemTouch, so each answer plays
        // one rise or drop.
        TimedTween upUp = new TimedTween(.05f, -.05f, 1000, -500);
        TimedTween upFade = new TimedTween(0.5f, 0f, 1000, -5000);
        upUp.repeat = false;
        upFade.repeat = false;
        upArrowSprite.setYAnimator(upUp);
        upArrowSprite.setAlpha(upFade);

        downArrowSprite = new BitmapItem(0, 0f, downArrowIcon);
        TimedTween downDown = new TimedTween(-.05f, .05f, 1000, -500);
        TimedTween downFade = new TimedTween(.5f, 0f, 1000, -5000);
        downDown.repeat = false;
        downFade.repeat = false;
        downArrowSprite.setYAnimator(downDown);
        downArrowSprite.setAlpha(downFade);

        // All six buttons and the question label share this tween, which is why tick toggles only
        // answerButtons[0]'s alpha to show or hide the whole menu.
        TimedTween menuFade = new TimedTween(1, 0, 250, -1000);
        for(int i=0; i< MENU_CHOICE_COUNT; i++){
            answerButtons[i].setAlpha(menuFade);
        }

        // Seeds the chart with point (0, 200). Each answer then adds one point, and the finish
        // flag sits at index roundLength, the last point of the drill.
        progressPoints.add(new PointF(progressPoints.size(), (float)wordsPerMinute));
        pointTrail = new TrendChart();
        pointTrail.points = progressPoints;
        pointTrail.setAlpha(new TimedTween(1, 0, 250, -5000));
        pointTrail.markerBitmap = finishFlagIcon;
        pointTrail.markerIndex = roundLength;
        items.add(pointTrail);

        questionLabel = new TextLabel(0, 0f, .035f);
        questionLabel.setText(getString(R.string.what_was_last_word));
        questionLabel.paint.setTypeface(typefaces[2]);
        questionLabel.setAlpha(menuFade);
        items.add(questionLabel);

        items.add(upArrowSprite);
        items.add(downArrowSprite);

        headlineLabel = new TextLabel(-.4f, -.4f, .1f);
        headlineLabel.paint.setTypeface(typefaces[0]);
        headlineLabel.setText(getString(R.string.how_to_play));
        headlineLabel.centred = false;
        String r1 = getString(R.string.speed_read1_line1)+"\n\n"+getString(R.string.speed_read1_line2)+"\n\n"+getString(R.string.speed_read1_line3);
        String r2 = getString(R.string.speed_read2_line1)+"\n\n"+getString(R.string.speed_read2_line2);
        String r3 = getString(R.string.speed_read3_line1)+"\n\n"+getString(R.string.speed_read3_line2);
        String r4 = getString(R.string.speed_read4_line1)+"\n\n"+getString(R.string.speed_read4_line2)+"\n\n"+getString(R.string.speed_read4_line3);
        // Picks the help text by level; a level outside 1 to 4 would throw here.
        String msg = new String[] {r1, r2, r3, r4}[drillLevel-1];
        messageLabel = new TextLabel(-.4f, -.3f, .05f, msg);
        messageLabel.paint.setTypeface(typefaces[0]);
        messageLabel.centred = false;
        String okText = getString(R.string.ok);
        okButton = new ButtonItem(0f, 0.52f, okText,
                typefaces[2], largeButton, largeButtonDown, largeButton);
        String skipText = getString(R.string.help_screen_disable);
        helpToggleLabel = new TextLabel(-.34f, .4f, .03f);
        helpToggleLabel.setText(skipText);
        helpToggleLabel.paint.setTypeface(typefaces[1]);
        helpToggleLabel.textColor = 0xff444444;
        helpToggleLabel.centred = false;

        infoSprite = new BitmapItem(-.37f, .4f, infoIcon);
        cornerSprite = new BitmapItem(.2f, -.3f, cornerIcon2);
        cornerSprite.opacityScale = 0.1f;
        // With the help screen on, the loop waits in WAIT_MSG for the OK button; otherwise the dot
        // sequence starts at once.
        drillState = helpScreenEnabled ? WordFlashState.WAIT_MSG : WordFlashState.SHOW_DOT;
        headlineLabel.setVisible(helpScreenEnabled);
        messageLabel.setVisible(helpScreenEnabled);
        okButton.setVisible(helpScreenEnabled);
        cornerSprite.setVisible(helpScreenEnabled);

        items.add(headlineLabel);
        items.add(messageLabel);
        items.add(okButton);
        items.add(helpToggleLabel);
        items.add(infoSprite);
        items.add(cornerSprite);

        shareTwitterButton = new ButtonItem(0 - .1f, 0.325f, "",
                typefaces[0], shareTwitterIcon, shareTwitterIcon, shareTwitterIcon);
        shareGoogleButton = new ButtonItem(0 + .1f, 0.325f, "",
                typefaces[0], shareGoogleIcon, shareGoogleIcon, shareGoogleIcon);
        items.add(shareTwitterButton);
        items.add(shareGoogleButton);

        String backText = getString(R.string.back_to_menu);
        backButton = new ButtonItem(-0.2f, 0.525f, backText,
                typefaces[2], mediumButton, mediumButtonDown, mediumButton);
        String restartText = getString(R.string.start_over);
        restartButton = new ButtonItem(0.2f, 0.525f, restartText,
                typefaces[2], mediumButton, mediumButtonDown, mediumButton);
        items.add(backButton);
        items.add(restartButton);

        shareLabel = new TextLabel(0, 0.2f, .05f);
        shareLabel.setText(getString(R.string.tell_the_world));
        shareLabel.paint.setTypeface(typefaces[0]);
        items.add(shareLabel);

        BitmapItem menuCornerSprite = new BitmapItem(0, 0f, cornerIcon1);
        menuCornerSprite.verticalAnchor = VerticalAlign.top;
        menuCornerSprite.horizontalAnchor = HorizontalAlign.left;
        menuCornerSprite.opacityScale = 0.1f;
        menuCorner = new CornerMarks(menuCornerSprite);
        items.add(menuCorner);

        // results screen items stay hidden until the drill is over
        OverlayItem[] resultsItems = {
                shareGoogleButton, shareTwitterButton, backButton, restartButton, shareLabel, menuCorner};
        for (OverlayItem item : resultsItems)
            item.setVisible(false);

        // layoutWordPositions sets rowY again, so this value only stands until that call.
        rowY = -.1f;
        layoutWordPositions();

        titleLabel.setSizeMode(PositionMode.RelMinor);
        wpmLabel.setSizeMode(PositionMode.RelMinor);
        titleLabel.setPosition(0f, -.575f);
        wpmLabel.setPosition(0f, -.475f);
        titleLabel.centred = true;
        wpmLabel.centred = true;

        Bitmap buttonBitmap = loadBitmap(R.drawable.btn_large_down);
        // Width-to-height ratio of the pressed button art, which the split layout uses to shape
        // its cells.
        float sizeRatio = buttonBitmap.getWidth()/(float)buttonBitmap.getHeight();

        questionLabel.setSizeMode(PositionMode.Relative);
        questionLabel.setPosition(0f, .15f);
        questionLabel.setVisible(true);

        // Each value is read from sparseCache under keys 1, 2, 3, 5 and 6, with the given default
        // when that key holds nothing.
        Float gutter = getFloatOrDefault(1, 0.03f);
        Float gutterRows = getFloatOrDefault(2, 0.02f);
        Float gutterCols = getFloatOrDefault(3, 0.02f);
        Float paddingPct = getFloatOrDefault(5, 0.35f);
        Float splitGutter = getFloatOrDefault(6, 0.025f);

        SplitLayout splitLayout = new SplitLayout();
        // Answers take the bottom paddingPct of the canvas; with the default 0.35 on a
        // 1280-pixel-tall canvas, the band runs from y = 832 down to 1280.
        splitLayout.setBounds(new RectF(0f, (1-paddingPct) * canvasHeight, canvasWidth, canvasHeight));
        // Equal padding on all four sides, e.g. 0.03 * 768 = 23.04 pixels.
        splitLayout.setPadding(canvasWidth*gutter,canvasWidth*gutter,canvasWidth*gutter,canvasWidth*gutter);
        splitLayout.setCount(MENU_CHOICE_COUNT);
        splitLayout.setSizing(sizeRatio, canvasHeight*gutterRows, canvasHeight*gutterCols);
        splitLayout.setGutter(canvasWidth*splitGutter);
        // An earlier grid is removed from items before a new one is laid out.
        if (answerGrid != null) items.remove(answerGrid);
        answerGrid = splitLayout.layout();

        answerGrid.setSizeMode(PositionMode.Absolute);


        // Both button images are rescaled to the size of the first cell, so every button fills its
        // cell; this assumes all cells share one size.
        int wPixels = (int)splitLayout.itemRect(0).width();
        int hPixels = (int)splitLayout.itemRect(0).height();
        Bitmap largeButtonSameScale = Bitmap.createScaledBitmap(largeButton, wPixels, hPixels, true);
        Bitmap largeButtonDownSameScale = Bitmap.createScaledBitmap(largeButtonDown, wPixels, hPixels, true);

        for(int i= 0; i< MENU_CHOICE_COUNT; i++) {
            answerButtons[i].setImages(largeButtonSameScale, largeButtonDownSameScale, null);
            RectF r = splitLayout.itemRect(i);
            answerButtons[i].setSizeMode(PositionMode.Absolute);
            // Buttons switch to absolute positioning and sit on the pixel centres of their cells.
            answerButtons[i].setPosition(r.centerX(), r.centerY());
        }


        // Buttons slide up by 5% of the canvas height over 250 ms, e.g. 64 pixels on a 1280-pixel
        // canvas. The tween is shared, so starting answerButtons[0]'s starts all six.
        float slideInPixels = 0.05f * canvasHeight;
        TimedTween slideIn = new TimedTween(slideInPixels, 0f, 250, elapsedTime);
        slideIn.repeat = false;
        for(int i= 0; i< MENU_CHOICE_COUNT; i++) {
            answerButtons[i].setYAnimator(slideIn);
        }

        // An existing Y animator on the title is kept. Title and speed label share it, so they
        // move together when tick toggles it.
        Tween titleTween = titleLabel.getYAnimator();
        if(titleTween == null)
            titleTween = new TimedTween(0, -0.1f, 250, -5000);
        titleLabel.setYAnimator(titleTween);
        wpmLabel.setYAnimator(titleTween);
        titleLabel.setXAnimator(null);
        wpmLabel.setXAnimator(null);

        // The chart fills the band from 30% to 60% of the canvas height.
        RectF chartBounds = new RectF(0f, 0.3f*canvasHeight, canvasWidth, 0.6f*canvasHeight);
        pointTrail.setBounds(chartBounds);

        float fontScale = canvasWidth/768f;
        messageLabel.setSpacingScale(fontScale);
        Analytics.trackDrillStart(ExerciseType.SPEEDREAD, drillLevel);

        // Runs last, so the loop never sees a partly built scene.
        start();
    }

    /**
     * Returns a finished drill to the dot phase at the starting speed. It hides the results items
     * and the help labels, resets the counters and reseeds the chart with its first point.
     */
    private void restartDrill() {
        OverlayItem[] drillCompleteItems = {
                shareGoogleButton, shareTwitterButton, backButton, restartButton, shareLabel, menuCorner};
        for (OverlayItem item : drillCompleteItems)
            item.setVisible(false);

        headlineLabel.setVisible(false);
        messageLabel.setVisible(false);

        drillState = WordFlashState.SHOW_DOT;
        stateTimer = 0;
        wordIndex = 0;
        passCount = 0;
        wordsShown = 0;
        wordsPerMinute = STARTING_WPM;

        progressPoints.clear();
        progressPoints.add(new PointF(progressPoints.size(), (float) wordsPerMinute));
        // Toggles the chart's alpha tween to hide it again after showResults made it visible.
        pointTrail.getAlpha().toggle(elapsedTime);

        layoutWordPositions();
    }


    /**
     * The number of full dot passes over the grid, set by layoutWordPositions.
     */
    private int dotPasses;
    /**
     * Milliseconds spent in the current state; each state transition sets it back to 0.
     */
    private long stateTimer = 0;
    private WordFlashState drillState;
    private int wordIndex = 0;
    /**
     * Counts completed passes of the dot over the grid; HIDE_DOT compares it with dotPasses.
     */
    private int passCount = 0;
    /**
     * Words flashed since the last quiz; HIDE_MENU resets it.
     */
    private int wordsShown = 0;


    private ArrayList<PointF> wordPositions = new ArrayList<PointF>();
    private ArrayList<PointF> progressPoints = new ArrayList<PointF>();
    private Random random2 = new Random();

    private int wordDelayMs;



    /**
     * True once the chart holds more than roundLength points: the starting point plus 20 answers,
     * so 20 quizzes at the default length.
     */
    private boolean isDrillComplete() {
        return progressPoints.size() > roundLength;
    }

    /**
     * Routes touches by item and action. Back and restart work only in DRILL_OVER, answers work
     * only while answersEnabled is set, and the first press on an answer scores it.
     */
    @Override
    public void onItemTouch(OverlayItem item, TouchAction type) {
        // In END_DRILL any touch stops the loop and closes the hosting activity.
        if(drillState == WordFlashState.END_DRILL){
            stop();
            ((Activity)appContext).finish();
            return;
        }
        // Share buttons act on release and need no particular state.
        if(item == shareGoogleButton && type == TouchAction.UP) {
            ShareHelper.shareToGooglePlus(appContext, googleShareText);
        }
        if(item == shareTwitterButton && type == TouchAction.UP) {
            ShareHelper.shareText(appContext, twitterShareText);
        }
        if(item == backButton && type == TouchAction.UP && drillState == WordFlashState.DRILL_OVER) {
            //go back without restarting the drill
            stop();
            ((Activity)appContext).finish();
        }
        if(item == restartButton && type == TouchAction.UP && drillState == WordFlashState.DRILL_OVER) {
            restartDrill();
        }
        // OK only starts the fade-out; tick runs it 250 ms later in HIDE_MSG.
        if(item == okButton && type == TouchAction.UP && helpShownCount < 2) {
            drillState = WordFlashState.HIDE_MSG;
        }
        // The loop is skipped entirely while answers are disabled.
        for(int i=0; i< MENU_CHOICE_COUNT && answersEnabled; i++) {
            if (item != answerButtons[i])
                continue;
            // Acts on the press, not the release. selectedAnswer stays -1 only until the first
            // press in a quiz, so later presses cannot score the same quiz twice.
            if(type == TouchAction.DOWN && selectedAnswer == -1){
                for(int j=0; j< MENU_CHOICE_COUNT; j++)
                    answerButtons[j].primaryVisible = false;
                answerButtons[i].primaryVisible = true;
                boolean correct = i == correctAnswer;
                adjustWpm(correct);
                // Records the new speed as the next chart point, so the chart's x values run 0, 1,
                // 2 and so on.
                progressPoints.add(new PointF(progressPoints.size(), (float) wordsPerMinute));
                BitmapItem sprite = correct ? upArrowSprite : downArrowSprite;
                sprite.getAlpha().start(elapsedTime);
                sprite.getYAnimator().start(elapsedTime);
                // Resets the word pool's indices after each answer, as the constructor does at
                // start.
                WordPool.resetIndices();
                playSound(correct ? "correct.mp3" : "ding_two.wav");
                // Appends the speed as String.valueOf prints a double, e.g. "250.0, ".
                speedHistory += String.valueOf(wordsPerMinute) + ", ";
                selectedAnswer = i;
                // HIDE_MENU holds the highlighted choice for 500 ms before the menu fades.
                drillState = WordFlashState.HIDE_MENU;
                stateTimer = 0;
                return;
            }
        }
    }

    /**
     * A correct answer adds 50 wpm up to 5000; a wrong one removes 50 down to 100. So 200 becomes
     * 250 or 150, and 100 stays 100 after a miss. The grid and delay are then rebuilt for the new
     * speed.
     */
    private void adjustWpm(boolean correct){
        wordsPerMinute = correct ? Math.min(5000,wordsPerMinute + 50) : Math.max(100,wordsPerMinute - 50);
        if(wordsPerMinute>peakWpm)
            peakWpm = wordsPerMinute;
        layoutWordPositions();
    }

    /**
     * Advances the drill on elapsed frame time. Each state waits until stateTimer passes its
     * threshold, does its work, and names the next state.
     */
    @Override
    public void tick(){
        // The timer moves on before the scene's own tick, so every threshold below compares time
        // that includes this frame.
        stateTimer += frameDelay;
        super.tick();
        switch(drillState)
        {
            // After 250 ms the results appear. The DRILL_OVER set here runs after showResults, so
            // it replaces the WAIT_MSG that showResults sets.
            case DRILL_RESULT: {
                if(stateTimer > 250){
                    showResults();
                    drillState = WordFlashState.DRILL_OVER;
                }
                break;
            }
            // Holding the timer at 0 freezes the drill until a button moves it on.
            case WAIT_MSG: {
                stateTimer = 0;
                break;
            }
            case HIDE_MSG: {
                if(stateTimer > 250){
                    // A new tween that starts now fades out every help item together.
                    Tween helpFadeOut = new TimedTween(1, 0, 250, elapsedTime);
                    messageLabel.setAlpha(helpFadeOut);
                    headlineLabel.setAlpha(helpFadeOut);
                    okButton.setAlpha(helpFadeOut);
                    helpToggleLabel.setAlpha(helpFadeOut);
                    infoSprite.setAlpha(helpFadeOut);
                    cornerSprite.setAlpha(helpFadeOut);
                    drillState = WordFlashState.SHOW_DOT;
                    stateTimer = 0;
                }
                break;
            }
            case SHOW_DOT: {
                // Only the first dot of the first pass waits a fixed 250 ms; it also shows the
                // word line and hides the leftover help controls.
                boolean firstPos = passCount == 0 && wordIndex == 0;
                long hideDelay = firstPos ? 250 : fadeMs;
                if(stateTimer > hideDelay){
                    if(firstPos){
                        wordLine.getAlpha().toggle(elapsedTime);
                        okButton.setVisible(false);
                        helpToggleLabel.setVisible(false);
                        infoSprite.setVisible(false);
                        cornerSprite.setVisible(false);
                    }
                    PointF point = wordPositions.get(wordIndex);
                    // The dot sits 0.01 above the position itself.
                    dot.setPosition(point.x, point.y - 0.01f);
                    dot.getSizeTween().toggle(elapsedTime);
                    wordIndex++;
                    // Passing the last position wraps to 0 and counts one full pass. After
                    // dotPasses passes, wordIndex is back at 0, so words start at the first
                    // position.
                    if(wordIndex >= wordPositions.size()){
                        wordIndex = 0;
                        passCount++;
                    }
                    drillState = WordFlashState.HIDE_DOT;
                    stateTimer = 0;
                }
                break;
            }
            case HIDE_DOT: {
                // SHOW_DOT has already moved wordIndex on, so the first dot shows here as
                // wordIndex == 1 with passCount == 0; that dot stays for a full second.
                boolean firstPos = passCount == 0 && wordIndex == 1;
                boolean noPause = wordPositions.size() == 1 && passCount == 1;
                // Other dots stay wordDelayMs + fadeMs, the same time a word later stays on
                // screen.
                long pause = (firstPos || noPause) ? 1000 : wordDelayMs + fadeMs;
                if(stateTimer > pause)
                {
                    dot.getSizeTween().duration = fadeMs;
                    dot.getSizeTween().toggle(elapsedTime);
                    // With dotPasses = 2 and eight level 1 positions, the dot shows 16 times
                    // before the first word.
                    if(passCount < dotPasses)
                        drillState = WordFlashState.SHOW_DOT;
                    else
                        drillState = WordFlashState.SHOW_WORD;

                    stateTimer = 0;
                }
                break;
            }
            case SHOW_WORD: {
                if(stateTimer > fadeMs) {
                    wordsShown++;
                    // number of words to flash before asking for the last one
                    int wordsBeforeQuiz = Math.max((int)((2*wordsPerMinute) / 60.0f),3);
                    // The threshold is recomputed with a fresh random part on every word. At 200
                    // wpm, 400 / 60 truncates to 6, and at level 1 the random part adds 0 to 7, so
                    // the quiz comes after more than 6 to 13 words.
                    wordsBeforeQuiz += random2.nextInt(wordPositions.size());
                    if (wordsShown > wordsBeforeQuiz)
                    {
                        selectedAnswer = -1;
                        // Every button gets a random word, then the randomly chosen one is
                        // overwritten with the last flashed word, the correct answer.
                        correctAnswer = random2.nextInt(MENU_CHOICE_COUNT);
                        for(int i=0; i< MENU_CHOICE_COUNT; i++) {
                            answerButtons[i].setText(WordPool.pickRandomWord(true));
                            answerButtons[i].primaryVisible = true;
                        }
                        answerButtons[correctAnswer].setText(wordLabel.getText());
                        // Starts the shared slide-in tween and toggles the shared fades for the
                        // menu, title, chart and word line.
                        answerButtons[0].getYAnimator().start(elapsedTime);
                        titleLabel.getYAnimator().toggle(elapsedTime);
                        answerButtons[0].getAlpha().toggle(elapsedTime);
                        titleLabel.getAlpha().toggle(elapsedTime);
                        pointTrail.getAlpha().toggle(elapsedTime);
                        wordLine.getAlpha().toggle(elapsedTime);
                        drillState = WordFlashState.ENABLE_MENU;
                    } else {
                        // Words sit 0.025 above their grid point and cycle through the positions
                        // in order.
                        PointF point = wordPositions.get(wordIndex);
                        wordLabel.setPosition(point.x, point.y - 0.025f);
                        wordLabel.getSizeAnimator().toggle(elapsedTime);
                        wordLabel.getAlpha().toggle(elapsedTime);
                        wordLabel.setText(WordPool.pickRandomWord(true));
                        // The modulo wraps the index to 0 after the last position, so the words
                        // keep cycling through the grid.
                        wordIndex = (wordIndex + 1) % wordPositions.size();
                        drillState = WordFlashState.HIDE_WORD;
                    }
                    stateTimer = 0;
                }
                break;
            }
            case HIDE_WORD: {
                // A word stays on screen for wordDelayMs + fadeMs before it fades out, e.g. 290 ms
                // at 200 wpm when fadeMs is 0.
                long pause = wordDelayMs + fadeMs;
                if(stateTimer > pause){
                    wordLabel.getSizeAnimator().toggle(elapsedTime);
                    wordLabel.getAlpha().toggle(elapsedTime);
                    stateTimer = 0;
                    drillState = WordFlashState.SHOW_WORD;
                }
                break;
            }
            case ENABLE_MENU: {
                    // Answers are accepted only after 250 ms, which is also the length of the menu
                    // fade-in.
                    if(stateTimer > 250){
                        answersEnabled = true;
                        drillState = WordFlashState.IDLE;
                        stateTimer = 0;
                    }
                break;
            }
            case HIDE_MENU: {
                if(stateTimer > 500) {
                    // Sends a release to the chosen button so its pressed image does not stay down
                    // into the next quiz.
                    answerButtons[selectedAnswer].hitTest(TouchAction.UP, elapsedTime); //ensure button is in unpushed state
                    answerButtons[0].getAlpha().toggle(elapsedTime);
                    for(int i=0; i< MENU_CHOICE_COUNT; i++)
                        answerButtons[i].primaryVisible = false;
                    wordsShown = 0;
                    wordIndex = 0;
                    // The chart is toggled on either branch. Later rounds go straight back to
                    // words without repeating the dot passes.
                    if (isDrillComplete()) {
                        pointTrail.getAlpha().toggle(elapsedTime);
                        drillState = WordFlashState.DRILL_RESULT;
                    }
                    else {
                        pointTrail.getAlpha().toggle(elapsedTime);
                        wordLine.getAlpha().toggle(elapsedTime);
                        drillState = WordFlashState.SHOW_WORD;
                    }
                    // The title fade and movement reverse what SHOW_WORD started for the quiz.
                    titleLabel.getAlpha().toggle(elapsedTime);
                    titleLabel.getYAnimator().toggle(elapsedTime);
                    stateTimer = 0;
                }
                break;
            }
            case IDLE:
                break;
        }
    }

    /**
     * Reads an optional tuning value from sparseCache, cast to Float; any key with no entry gives
     * the fallback v.
     */
    private float getFloatOrDefault(int i, float v){
        Float r = (Float) sparseCache.get(i);
        return r != null ? r : v;
    }

    /**
     * -1 means no answer has been chosen in the current quiz; SHOW_WORD resets it when a quiz
     * opens.
     */
    private int selectedAnswer = -1;
    private int correctAnswer;
    private boolean answersEnabled = false;
    /**
     * Comma-separated list of the speed after each answer, in order.
     */
    protected String speedHistory = "";
    private ButtonItem okButton;
    private int helpShownCount;
    private Bitmap mediumButtonDown, mediumButton, largeButtonDown, largeButton;
    private Bitmap backgroundIcon, upArrowIcon, downArrowIcon, infoIcon;
    private Bitmap shareGoogleIcon, shareTwitterIcon, finishFlagIcon, cornerIcon1, cornerIcon2;
    /**
     * Number of answers in one drill; it also places the finish flag on the chart.
     */
    private int roundLength = 20;
    private ButtonItem[] answerButtons;
    private ButtonItem backButton;
    private ButtonItem restartButton;
    private ButtonItem shareGoogleButton, shareTwitterButton;
    /**
     * Filled in by showResults; before that, the share buttons send empty strings.
     */
    private String twitterShareText = "", googleShareText = "";
    private GroupItem answerGrid;
    private final int startWpm = STARTING_WPM;

    /**
     * Shows and fades in the results screen, builds the share texts from the final speed and
     * level, and saves the score.
     */
    private void showResults(){
        OverlayItem[] drillCompleteItems = {
                shareGoogleButton, shareTwitterButton, backButton, restartButton, shareLabel, menuCorner};
        for (OverlayItem item : drillCompleteItems)
            item.setVisible(true);

        // Runs from 0 to 1 over 500 ms starting now, shared by every results item, so they appear
        // together.
        Tween fadeIn = new TimedTween(0, 1, 500, elapsedTime);

        headlineLabel.setPosition(-.4f, -.55f);
        messageLabel.setPosition(-.4f, -.45f);
        headlineLabel.setVisible(true);
        messageLabel.setVisible(true);

        headlineLabel.setText(getString(R.string.well_done));
        String msg = getString(R.string.you_speed_is_x_wpm) + "\n";

        // The final speed is truncated to an int, e.g. 250.0 shows as 250, and is formatted with a
        // fixed US locale.
        messageLabel.setText(String.format(Locale.US, msg, (int)wordsPerMinute));
        headlineLabel.centred = true;
        messageLabel.centred = true;

        headlineLabel.setPosition(0, -.55f);
        messageLabel.setPosition(0, -.45f);

        headlineLabel.setAlpha(fadeIn);
        messageLabel.setAlpha(fadeIn);
        pointTrail.setAlpha(fadeIn);
        String shareMsg = String.format(Locale.US, getString(R.string.i_scored_x_wpm), (int)wordsPerMinute);

        // Share text is the scored message followed by the drill level and fixed tags.
        twitterShareText = shareMsg + " " + drillLevel + " #Speed #Reading #Coach @ExampleStudio";
        googleShareText = shareMsg + " " + drillLevel + " #Speed #Reading #Coach +ExampleStudio";
        playSound("drillend.mp3");
        // tick sets DRILL_OVER straight after this returns, so this WAIT_MSG does not last.
        drillState = WordFlashState.WAIT_MSG;

        shareGoogleButton.setAlpha(fadeIn);
        shareTwitterButton.setAlpha(fadeIn);
        backButton.setAlpha(fadeIn);
        restartButton.setAlpha(fadeIn);
        shareLabel.setAlpha(fadeIn);


        // The saved and reported score is the final speed, truncated, not peakWpm.
        int lastScore = (int) wordsPerMinute;
        ScoreStore.recordScore(ExerciseType.SPEEDREAD, drillLevel, lastScore);
        Analytics.trackDrillComplete(ExerciseType.SPEEDREAD, drillLevel, lastScore);
    }
}
