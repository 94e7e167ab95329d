/*
 * Hosts one reading exercise view, chosen from the DRILL_TYPE extra and sized to fill the shared
 * basic layout. The level comes from DRILL_LEVEL, and an absent or unknown type falls back to
 * SchulteView at level 2. The view's preferences are loaded on resume and reset on pause, and
 * analytics sessions follow onStart and onStop. The back key stops the exercise and asks for
 * confirmation, with DrillResetListener and DrillExitListener handling the two answers.
 */
package com.solsazo.speedreadingcoach.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.LinearLayout;

import com.solsazo.scene.TouchSceneView;
import com.solsazo.speedreadingcoach.R;
import com.solsazo.speedreadingcoach.drill.DrillView;
import com.solsazo.speedreadingcoach.drill.SchulteScreen;
import com.solsazo.speedreadingcoach.drill.SchulteView;
import com.solsazo.speedreadingcoach.drill.SchulteView2;
import com.solsazo.speedreadingcoach.drill.SchulteView3;
import com.solsazo.speedreadingcoach.drill.VisionSpanScreen;
import com.solsazo.speedreadingcoach.engine.Analytics;
import com.solsazo.speedreadingcoach.engine.ScoreStore;
import com.solsazo.speedreadingcoach.engine.LayoutParamsFactory;

public class DrillActivity extends Activity {

	/**
	 * Assigned in onCreate, before any resume or pause, both of which call into it directly.
	 */
	TouchSceneView exerciseView=null;
	
	@Override
	public void onStart() {
		super.onStart();
		Analytics.startSession(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Analytics.endSession(this);
	}

	
	@Override
	protected void onPause() {
		exerciseView.resetPreferences();
		super.onPause();
	}

	@Override
	protected void onResume() {
		exerciseView.loadPreferences();
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.basic_layout);
		LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayout1);
		Bundle extras = getIntent().getExtras();

		String drillType = null;
		// The value 3 is used only when the intent has no extras. When extras exist but lack
		// DRILL_LEVEL, Bundle.getInt returns 0.
		Integer drillLevel = 3;
		// Both are initialised before the exercise view is built.
		ScoreStore.init(this);
		Analytics.init(this);
		if (extras != null) {
			drillType = extras.getString("DRILL_TYPE");
			drillLevel = extras.getInt("DRILL_LEVEL");
		}

		if (drillType == null)
			drillType = "";
		if (drillLevel == null)
			drillLevel = 1;

		// Type names are compared exactly and case-sensitively; any other string, including an
		// empty one, takes the final branch.
		if (drillType.equals("EYE_MOTION")) {
			exerciseView = new DrillView(this, drillLevel);
		} else if (drillType.equals("VISION_SPAN")){
			exerciseView = new VisionSpanScreen(this, drillLevel);
		} else if (drillType.equals("SCHULTE_TABLE1")){
			exerciseView = new SchulteScreen(this, drillLevel);
		} else if (drillType.equals("SCHULTE_TABLE2")){
			exerciseView = new SchulteView(this, drillLevel);
		} else if (drillType.equals("SCHULTE_TABLE3")){
			exerciseView = new SchulteView2(this, drillLevel);
		} else if (drillType.equals("SCHULTE_TABLE4")){
			exerciseView = new SchulteView3(this, drillLevel);
		} else {
			exerciseView = new SchulteView(this, 2);
		}
		exerciseView.setLayoutParams(LayoutParamsFactory.createMatchParentParams());
		layout.addView(exerciseView);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_UP) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				showExitConfirm();
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * The exercise is stopped before the dialog appears, so it stays halted while the user
	 * decides. The dialog is not cancelable, so one of the two buttons has to close it.
	 */
	private void showExitConfirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		exerciseView.stop();
		builder.setMessage(getString(R.string.end_exercise_confirm));
		builder.setTitle(getString(R.string.confirm_exit));
		builder.setCancelable(false);
		builder.setNegativeButton(getString(R.string.no), new DrillResetListener(this));
		builder.setPositiveButton(getString(R.string.yes), new DrillExitListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}
}
