/*
 * Shows the achievements screen at full size inside the shared basic layout, with no title bar.
 * The score store is initialised before AchievementsScreen is built. The back key stops that
 * screen before the activity finishes. Analytics sessions start in onStart and end in onStop, and
 * the options menu comes from the stats resource.
 */
package com.solsazo.speedreadingcoach.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.widget.LinearLayout;

import com.solsazo.speedreadingcoach.AchievementsScreen;
import com.solsazo.speedreadingcoach.R;
import com.solsazo.speedreadingcoach.engine.Analytics;
import com.solsazo.speedreadingcoach.engine.ScoreStore;
import com.solsazo.speedreadingcoach.engine.LayoutParamsFactory;

public class AchievementsActivity extends Activity {
	private AchievementsScreen achievementsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.basic_layout);
		LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayout1);
		// Runs before AchievementsScreen is constructed on the next lines, so the store is ready
		// by the time the screen exists.
		ScoreStore.init(this);

		achievementsView = new AchievementsScreen(this);
		achievementsView.setLayoutParams(LayoutParamsFactory.createMatchParentParams());
		layout.addView(achievementsView);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_UP) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// The screen is stopped before finish(), while the activity is still alive, and
				// the key is reported as handled so the default back action does not also run.
				achievementsView.stop();
				finish();
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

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
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.stats, menu);
		return true;
	}
}
