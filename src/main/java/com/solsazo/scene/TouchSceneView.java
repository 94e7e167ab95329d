/*
 * Draws a list of overlay items on every frame and routes single-pointer touches to them, leaving
 * the reactions to onItemTouch in subclasses. start schedules a Timer that posts tick to the UI
 * thread every frameDelay ms; tick advances elapsedTime and invalidates, and onDraw passes that
 * time to each item. onDraw records the canvas size once, calls onLandscape or onPortrait when the
 * orientation changes, and translates to the canvas centre for items not in Absolute size mode.
 * onTouch applies the same offset when testing a touch against each item's bounds.
 */
package com.solsazo.scene;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ImageView;

import com.solsazo.overlay.OverlayItem;
import com.solsazo.overlay.PositionMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Timer;

/**
 * Base class for simple overlay render
 */
@SuppressLint("ViewConstructor")
public abstract class TouchSceneView extends ImageView implements
		View.OnTouchListener {
	/**
	 * Timer period and clock step in ms: at 10, elapsedTime grows by 10 on each tick, so it counts
	 * ticks rather than wall time.
	 */
	protected int frameDelay = 10;
	/**
	 * scheduleTimer casts this to Activity, so the view needs an Activity context.
	 */
	public Context context = getContext();

	protected Typeface[] typefaces;

	/** milliseconds since start */
	public long elapsedTime = 0;
	
	public Timer timer = null;

	protected boolean running = false;
	private boolean soundEnabled;
	protected boolean helpScreenEnabled;

	public ArrayList items = new ArrayList();
	/**
	 * Items that got DOWN in the current gesture. UP reaches only members, OUT removes a member,
	 * and the next DOWN clears the set.
	 */
	private HashSet pressedItems = new HashSet();

	/** -1 = undefined, 0 = portrait, 1 = landscape */
	protected int orientation = -1;
	protected SparseArray sparseCache = new SparseArray();
	protected Thread thread = null;
	private AudioManager audioManager;
	public Context appContext = null;
	protected boolean initialized = false;
	protected final boolean interactive = false;
	protected int canvasHeight = 0;
	public int canvasWidth = 0;
	protected Random random = new Random();

	/**
	 * Preferences and the audio service are skipped in edit mode; playSound relies on
	 * audioManager.
	 */
	public TouchSceneView(Context context) {
		super(context);
		this.appContext = context;
		setOnTouchListener(this);
		setLongClickable(true);
		if (!isInEditMode()) {
			loadPreferences();
			audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
		}
	}

	protected Bitmap loadBitmap(int id) {
		return BitmapFactory.decodeResource(getResources(), id);
	}

	public String getString(int id) {
		return this.appContext.getString(id);
	}

	protected String[] getStringArray(int id) {
		return this.appContext.getResources().getStringArray(id);
	}

	/**
	 * Only shrinks: scale 0.5 turns 200x100 into 100x50, while a scale of 1 or more returns the
	 * bitmap as decoded.
	 */
	protected Bitmap loadScaledBitmap(
		int id,
		float scale) {
		Bitmap bitmap = loadBitmap(id);
		if (scale < 1) {
			bitmap =
				Bitmap.createScaledBitmap(
					bitmap,
					(int) (bitmap.getWidth() * scale),
					(int) (bitmap.getHeight() * scale),
					true);
		}
		return bitmap;
	}

	/**
	 * An empty name leaves a null entry, which keeps the indexes aligned with names.
	 */
	protected void loadTypefaces(String[] names) {
		this.typefaces = new Typeface[names.length];
		for (int x = 0; x < names.length; ++x)
			if (names[x].length() > 0)
				this.typefaces[x] = TypefaceCache.loadTypeface(
					this.appContext,
					names[x]);
	}

	public boolean getLandscape() {
		return (orientation == 1);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Multi-pointer events are consumed and ignored.
		if (event.getPointerCount() > 1)
			return true;
		Iterator iter = items.iterator();
		int w = v.getWidth();
		int h = v.getHeight();
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			pressedItems.clear();
		while (iter.hasNext()) {
			OverlayItem item = (OverlayItem) iter.next();
			if (item.isVisible()) {
				Rect bounds = item.bounds;
				int mx, my;
				// Non-absolute items are drawn from the canvas centre, so the touch is shifted the
				// same way: a width of 800 and x of 500 give mx 100.
				if (item.getSizeMode() == PositionMode.Absolute) {
					mx = (int) event.getX();
					my = (int) event.getY();
				} else {
					mx = (int) (event.getX() - w / 2);
					my = (int) (event.getY() - h / 2);
				}
				if (bounds.contains(mx, my)) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						boolean playClick =
							item.hitTest(TouchAction.DOWN, elapsedTime);
						onItemTouch(item, TouchAction.DOWN);
						pressedItems.add(item);
						if (playClick)
							this.playSoundEffect(SoundEffectConstants.CLICK);
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// UP is delivered only to items pressed in this gesture; the set is not
						// cleared here.
						if (pressedItems.contains(item)) {
							item.hitTest(TouchAction.UP, elapsedTime);
							onItemTouch(item, TouchAction.UP);
						}
					}
				}
				// Dragging outside a pressed item sends OUT once and drops the item, so a later UP
				// over it is ignored.
				if ((event.getAction() == MotionEvent.ACTION_MOVE)
						& !bounds.contains(mx, my)
						& pressedItems.contains(item)) {
					item.hitTest(TouchAction.OUT, elapsedTime);
					onItemTouch(item, TouchAction.OUT);
					pressedItems.remove(item);
				}
			}
		}
		// Returning false lets the view's own touch handling, such as the long click enabled in
		// the constructor, still see the event.
		return false;
	}

	/**
	 * start and stop set running, while startTimer and stopTimer only touch the timer, so
	 * startTimer after stop does nothing.
	 */
	public void start() {
		running = true;
		scheduleTimer();
	}

	public void startTimer() {
		scheduleTimer();
	}

	public void stopTimer() {
		cancelTimer();
	}

	public void stop() {
		running = false;
		cancelTimer();
	}

	public abstract void onItemTouch(
		OverlayItem item,
		TouchAction action);

	// returns true when the preferences were loaded
	public boolean loadPreferences() {
		// Reads the sound and help-screen flags once, both defaulting to true; later calls skip
		// the read until resetPreferences clears the flag.
		if (!initialized) {
			SharedPreferences preferences =
				PreferenceManager.getDefaultSharedPreferences(appContext);
			soundEnabled = preferences.getBoolean("pref_sound", true);
			helpScreenEnabled = preferences.getBoolean("pref_helpscreen", true);
			initialized = true;
			return true;
		} else
			return false;
	}

	public boolean resetPreferences() {
		if (initialized) {
			initialized = false;
			return true;
		}
		return false;
	}

	// ============================================================================
	// timer stuff
	// ============================================================================
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Does nothing while a timer exists or running is false, so repeated starts never stack
	 * timers; the first tick comes at once.
	 */
	private void scheduleTimer() {
		TickRunnable tr = new TickRunnable(this);
		Activity activity = (Activity) this.context;
		if (timer == null && running) {
			timer = new Timer();
			timer
				.scheduleAtFixedRate(
					new UiThreadTimerTask(this, activity, tr),
					0,
					frameDelay);
		}
	}

	// ============================================================================
	// drawing
	// ============================================================================
	public void tick() {
		elapsedTime += frameDelay;
		invalidate();
	}

	protected void onPortrait(Canvas canvas) {
	}

	protected void onLandscape(Canvas canvas) {
	}

	public void onSizeKnown() {
	}

	@Override
	public void onDraw(Canvas canvas) {
		int cw = canvas.getWidth(), ch = canvas.getHeight();
		// A zero height marks the first frame, so the size is recorded and onSizeKnown called only
		// once.
		if (canvasHeight == 0) {
			canvasWidth = cw;
			canvasHeight = ch;
			onSizeKnown();
		}
		boolean landscape = cw > ch;
		// The hooks run only on a change, before items draw; a square canvas counts as portrait.
		if (landscape & (orientation != 1)) {
			android.util.Log.v("DBG", "switching to landscape (cw = " + cw
					+ ", ch = " + ch + ")");
			onLandscape(canvas);
			orientation = 1;
		}
		if (!landscape & (orientation != 0)) {
			android.util.Log.v("DBG", "switching to portrait (cw = " + cw
					+ ", ch = " + ch + ")");
			onPortrait(canvas);
			orientation = 0;
		}
		for (Iterator iter = items.iterator(); iter.hasNext();) {
			OverlayItem item = (OverlayItem) iter.next();
			// The centre shift is undone after each item so it does not build up across items.
			if (item.getSizeMode() != PositionMode.Absolute)
				canvas.translate(cw / 2, ch / 2);
			item.draw(canvas, elapsedTime);
			if (item.getSizeMode() != PositionMode.Absolute)
				canvas.translate(-cw / 2, -ch / 2);
		}
	}

	protected void playSound(String filename) {
		// Plays only with sound on and the ringer in normal mode. Each call makes a new player,
		// which is released on completion, and any exception means no sound plays, with nothing
		// reported.
		if (soundEnabled && (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)) {
			try {
				AssetFileDescriptor fileDescriptor =
					this.appContext.getAssets().openFd("sounds/" + filename);
				MediaPlayer mp = new MediaPlayer();
				mp.setDataSource(
					fileDescriptor.getFileDescriptor(),
					fileDescriptor.getStartOffset(),
					fileDescriptor.getLength());
				fileDescriptor.close();
				mp.prepare();
				mp.start();
				mp.setOnCompletionListener(new ReleaseOnCompletionListener(
					this));
			} catch (Exception e) {
			}
		}
	}
}
