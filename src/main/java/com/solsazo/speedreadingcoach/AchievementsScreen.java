/*
 * Builds a fixed table of drill results on a touch scene: a tiled background, a title, then one
 * row per entry of the parallel drillTypes and drillLevels arrays. Each row holds a drill name, a
 * best score and a play count read from ScoreStore. The constructor only loads typefaces; the
 * items are made in onSizeKnown, because every position is a fraction of the canvas size. Touches
 * are ignored.
 */
package com.solsazo.speedreadingcoach;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import com.solsazo.scene.TouchAction;
import com.solsazo.scene.TouchSceneView;
import com.solsazo.overlay.OverlayItem;
import com.solsazo.overlay.PositionMode;
import com.solsazo.overlay.TextLabel;
import com.solsazo.overlay.TiledBitmap;
import com.solsazo.speedreadingcoach.engine.ExerciseType;
import com.solsazo.speedreadingcoach.engine.ScoreStore;

/**
 * Achievements scene: one row per drill with its title, best score and the number of times it
 * was played. ScoreStore.init must run before it is built.
 */
@SuppressLint("ViewConstructor")
public class AchievementsScreen extends TouchSceneView {

	// Bitmaps
	Bitmap backgroundBitmap;

	TextLabel titleLabel;

	/**
	 * Exercise type and level each drill records its scores under, in the order of drill_titles
	 * and MainMenuScene's drillList.
	 */
	private final ExerciseType[] drillTypes = {
			ExerciseType.SCHULTE, ExerciseType.SCHULTE, ExerciseType.SCHULTE,
			ExerciseType.VISIONSPAN, ExerciseType.VISIONSPAN,
			ExerciseType.SPEEDREAD, ExerciseType.SPEEDREAD,
			ExerciseType.SPEEDREAD, ExerciseType.SPEEDREAD, };
	/**
	 * Parallel to drillTypes: entry x of each array names one drill, so both must keep the same
	 * length. drill_titles needs at least that many entries, since onSizeKnown indexes it by the
	 * same x.
	 */
	private final int[] drillLevels = { 1, 2, 3, 1, 2, 1, 2, 3, 4 };

	public AchievementsScreen(Context context) {
		super(context);

		// Index 0 is used for the rows, index 1 for the title.
		loadTypefaces(new String[] { "Roboto-Light.ttf",
				getString(R.string.font1) });

		// typefaces is filled before this call; onSizeKnown reads indices 0 and 1 of it.
		start();
	}

	/**
	 * Builds the scene once the canvas size is known
	 */
	@Override
	public void onSizeKnown() {
		backgroundBitmap = loadBitmap(R.drawable.gray_jean2);

		TiledBitmap tiledBg = new TiledBitmap(backgroundBitmap);
		tiledBg.setSizeMode(PositionMode.Absolute);
		items.add(tiledBg);

		titleLabel = new TextLabel(0, 0, 0.075f);
		titleLabel.setText(getString(R.string.achievements));
		titleLabel.paint.setTypeface(typefaces[1]);
		titleLabel.setSizeMode(PositionMode.Absolute);
		// Half the width across and an eighth of the height down, for example (540, 240) on a 1080
		// by 1920 canvas.
		titleLabel.setPosition((float) (canvasWidth * 0.5),
				(float) (canvasHeight * 0.125));
		items.add(titleLabel);

		// Layout vars. The rows share the space between the top and bottom margins, so all nine
		// fit whatever the canvas shape.
		String[] titles = getStringArray(R.array.drill_titles);
		float leftMargin = (float) (canvasWidth * 0.1);
		float topMargin = (float) (canvasHeight * 0.25);
		float bottomMargin = (float) (canvasHeight * 0.9);
		// Example: on a canvas 1920 px tall the rows span 480 to 1728, so each row gets 1248 / 9 ≈
		// 138.7 px. Row 8 starts at 480 + 8 * 138.7 ≈ 1589.
		float rowHeight = (bottomMargin - topMargin) / drillTypes.length;

		for (int x = 0; x < drillTypes.length; x++) {
			float y = topMargin + rowHeight * x;

			TextLabel drillLabel = new TextLabel(0, 0, 0.040f);
			drillLabel.setSizeMode(PositionMode.Absolute);
			drillLabel.setPosition(leftMargin, y);
			drillLabel.paint.setTypeface(typefaces[0]);
			drillLabel.paint.setTextAlign(Paint.Align.LEFT);
			drillLabel.centred = false;
			drillLabel.setText(titles[x]);
			items.add(drillLabel);

			TextLabel scoreLabel = new TextLabel(0, 0, 0.040f);
			scoreLabel.setSizeMode(PositionMode.Absolute);
			// Three columns per row, all on the same y: the name left-aligned at 10% of the width,
			// the score at 65% and the count at 85%.
			scoreLabel.setPosition((float) (canvasWidth * 0.65), y);
			scoreLabel.paint.setTypeface(typefaces[0]);
			scoreLabel.textColor = Color.rgb(0x17, 0xb1, 0x25);
			// The best score is looked up by the same type and level pair as the count below, so
			// both numbers in a row describe one drill.
			scoreLabel.setText(ScoreStore.formatBestScore(drillTypes[x],
					drillLevels[x]));
			items.add(scoreLabel);

			// The number of recorded attempts, for example "3x".
			TextLabel countLabel = new TextLabel(0, 0, 0.040f);
			countLabel.setSizeMode(PositionMode.Absolute);
			countLabel.setPosition((float) (canvasWidth * 0.85), y);
			countLabel.paint.setTypeface(typefaces[0]);
			countLabel.setText(ScoreStore.getCount(drillTypes[x],
					drillLevels[x]) + "x");
			items.add(countLabel);
		}
	}

	/**
	 * Nothing on this scene reacts to touch.
	 */
	@Override
	public void onItemTouch(OverlayItem item, TouchAction action) {
	}
}
