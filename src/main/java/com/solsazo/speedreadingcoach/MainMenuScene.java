/*
 * Draws and drives the start screen on a touch canvas: a five-button menu, paged lists of drills
 * or reading items with lock icons, and prev/next controls. The constructor loads the reading
 * index from assets and the localized drill titles, and onSizeKnown then builds every overlay item
 * and sizes the pages from the canvas. Touches go through onItemTouch to onMenuItemClicked or
 * onPageItemClicked, which open dialogs or start activities through startAfterDelay. showMenu and
 * showListPage share menuPage, currentPage and mode, while lockInput and MenuUnlockTask briefly
 * block repeated taps. onPremiumChanged receives premium state changes and redraws the menu and
 * the list.
 */
package com.solsazo.speedreadingcoach;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.SoundEffectConstants;
import android.widget.Toast;

import com.solsazo.scene.TouchAction;
import com.solsazo.scene.TouchSceneView;
import com.solsazo.scene.tween.TimedTween;
import com.solsazo.overlay.BitmapItem;
import com.solsazo.overlay.ButtonItem;
import com.solsazo.overlay.CornerMarks;
import com.solsazo.overlay.HorizontalAlign;
import com.solsazo.overlay.LineShape;
import com.solsazo.overlay.OverlayItem;
import com.solsazo.overlay.PositionMode;
import com.solsazo.overlay.TextLabel;
import com.solsazo.overlay.TiledBitmap;
import com.solsazo.overlay.VerticalAlign;
import com.solsazo.speedreadingcoach.activities.AchievementsActivity;
import com.solsazo.speedreadingcoach.activities.BookmarkDialog;
import com.solsazo.speedreadingcoach.activities.DrillActivity;
import com.solsazo.speedreadingcoach.activities.ReadingListActivity;
import com.solsazo.speedreadingcoach.activities.SettingsActivity;
import com.solsazo.speedreadingcoach.activities.SpeedReaderActivity;
import com.solsazo.speedreadingcoach.deprecated.FileDialog;
import com.solsazo.speedreadingcoach.engine.BookmarkStore;
import com.solsazo.speedreadingcoach.engine.PremiumManager;
import com.solsazo.speedreadingcoach.engine.PremiumStateListener;
import com.solsazo.speedreadingcoach.engine.ShareHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class MainMenuScene extends TouchSceneView implements
		PremiumStateListener {

	// Bitmaps
	Bitmap backgroundBitmap;
	Bitmap buttonBigBitmap;
	Bitmap buttonBigDownBitmap;
	Bitmap buttonSmallBitmap;
	Bitmap buttonSmallDownBitmap;
	Bitmap buttonSpecialBitmap;
	Bitmap buttonSpecialDownBitmap;
	Bitmap buttonSmallDisabledBitmap;
	Bitmap shareFacebookBitmap;
	Bitmap shareGoogleBitmap;
	Bitmap shareFacebookDownBitmap;
	Bitmap shareGoogleDownBitmap;
	Bitmap rankBitmap;
	Bitmap rankDownBitmap;
	Bitmap cornerBitmap;
	Bitmap lockBitmap;
	Bitmap letterBitmap;
	Bitmap mathBitmap;

	ButtonItem[] menuButtons;
	private String[][] readingList;
	ButtonItem[] pageButtons;
	TextLabel[] pageLabels;
	LineShape[] separatorLines;
	BitmapItem[] lockIcons;
	ButtonItem prevButton;
	ButtonItem nextButton;
	ButtonItem mathButton;

	/**
	 * Context given to the constructor, used for assets, dialogs, toasts and intents; it is cast
	 * to Activity for finish() and the upgrade prompt, so those paths need it to be an Activity.
	 */
	Context context2 = null;
	
	// items that are only shown on list pages
	HashSet listPageItems;

	BitmapItem logoSprite;
	CornerMarks cornerDecor;
	TextLabel titleLabel;
	/**
	 * Starts true, so nothing is locked until onPremiumChanged sets it false; isItemLocked and the
	 * full-version label both read it.
	 */
	private boolean fullVersion = true;
	TextLabel fullVersionLabel;
	TextLabel pageTitleLabel;
	TextLabel pageNumberLabel;
	TextLabel purchaseButton;

	/**
	 * Counts OUT events on the third menu button toward the bookmark reset in onItemTouch.
	 */
	int bookmarkClicks = 0;
	// This is a weak-assurance lock to prevent unnecessary double taps
	boolean inputLocked = false;

	// Which button menu is shown; 1 is the main menu
	public int menuPage = 1;
	// Calculates the number of reading items we can last into one menu page
	public int itemsPerPage = 0;
	// Number of drill pages
	public int pageCount;
	// Currently shown page
	public int currentPage = 0;
	// Number of reading list pages
	public int readPageCount = 0;
	
	// drill = 1, reading = 0
	public int mode = 1;

	/**
	 * Columns: display title (replaced by loadDrillTitles), lock flag where "1" locks the row
	 * without the full version, drill type sent as DRILL_TYPE, and a level parsed to int for
	 * DRILL_LEVEL.
	 */
	private String[][] drillList = { 
			{ "Schulte Table 1", "0", "SCHULTE_TABLE1", "1" },
			{ "Schulte Table 2", "1", "SCHULTE_TABLE2", "2" },
			{ "Schulte Table 3", "1", "SCHULTE_TABLE3", "3" },
			{ "Vision Span 1", "0", "VISION_SPAN", "1" },
			{ "Vision Span 2", "1", "VISION_SPAN", "2" },
			{ "Speed Read 1", "0", "EYE_MOTION", "1" },
			{ "Speed Read 2", "0", "EYE_MOTION", "2" },
			{ "Speed Read 3", "1", "EYE_MOTION", "3" },
			{ "Speed Read 4", "1", "EYE_MOTION", "4" },
			};

	public MainMenuScene(Context context) {
		super(context);

		context2 = context;

		// Index 0 is used for button text and index 1 for labels, so the order of this array
		// matters.
		loadTypefaces(new String[] { "Roboto-Light.ttf",
				getString(R.string.font1) });

		// Both lists must be filled before layout, since onSizeKnown derives the page counts from
		// their lengths.
		loadReadingIndex();
		loadDrillTitles();

		start();

		ShareHelper.showSupportDialog(context);
	}

	/**
	 * Each non-blank line of the index is split on commas into title, lock flag and file name, all
	 * trimmed; "Book, 1, book.txt" gives {"Book", "1", "book.txt"}, and a title containing a comma
	 * would shift the fields.
	 */
	private void loadReadingIndex() {
		String readingListFile = getString(R.string.index_file);

		AssetManager am = context2.getAssets();

		ArrayList<String> readingTitles = new ArrayList<String>();
		ArrayList<String> readingLockFlags = new ArrayList<String>();
		ArrayList<String> fileNames = new ArrayList<String>();

		InputStream assetsFile = null;
		try {
			// The file name comes from a string resource; the file is opened from the app's assets
			// and read as UTF-8.
			assetsFile = am.open(readingListFile);
			InputStreamReader inputreader = new InputStreamReader(assetsFile,
					"UTF8");
			BufferedReader buffreader = new BufferedReader(inputreader);

			String line;
			while ((line = buffreader.readLine()) != null) {
				if (line.trim().length() <= 0)
					continue;
				// A line with fewer than three fields throws here, and the catch below absorbs it,
				// which ends the read with the rows gathered so far.
				String[] split = line.split(",");
				readingTitles.add(split[0].trim());
				readingLockFlags.add(split[1].trim());
				fileNames.add(split[2].trim());
			}
			buffreader.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Built after the try, so a failed or partial read still yields an array, possibly empty;
		// the three lists grew in step, so index i matches across them.
		readingList = new String[readingTitles.size()][3];
		for (int i = 0; i < readingTitles.size(); i++) {
			readingList[i][0] = readingTitles.get(i);
			readingList[i][1] = readingLockFlags.get(i);
			readingList[i][2] = fileNames.get(i);
		}
	}

	private void loadDrillTitles() {
		String[] titles = getStringArray(R.array.drill_titles);
		// Titles replace column 0 by position, so the resource array needs at least as many
		// entries as drillList.
		for (int t = 0; t < drillList.length; t++) {
			drillList[t][0] = titles[t];
		}
	}

	private void loadBitmaps() {
		// Art is laid out for a 768-pixel-wide canvas: at 1080 wide the scale is 1.40625, and the
		// share and rank icons use three quarters of that, about 1.05.
		float scale = canvasWidth / 768.0f;

		// Left unscaled because onSizeKnown draws it tiled across the screen.
		backgroundBitmap = loadBitmap(R.drawable.gray_jean2);
		
		buttonBigBitmap = loadScaledBitmap(R.drawable.btn_huge, scale);
		buttonBigDownBitmap = loadScaledBitmap(R.drawable.btn_huge_down, scale);

		buttonSmallBitmap = loadScaledBitmap(R.drawable.btn_small, scale);
		buttonSmallDownBitmap = loadScaledBitmap(R.drawable.btn_small_down, scale);
		buttonSmallDisabledBitmap = loadScaledBitmap(
				R.drawable.btn_small_disabled, scale);

		buttonSpecialBitmap = loadScaledBitmap(R.drawable.btn_small_special, scale);
		cornerBitmap = loadScaledBitmap(R.drawable.corner1, scale);
		buttonSpecialDownBitmap = loadScaledBitmap(
				R.drawable.btn_small_special_down, scale);

		shareFacebookBitmap = loadScaledBitmap(R.drawable.share_facebook, scale * 3.0f / 4);
		rankBitmap = loadScaledBitmap(R.drawable.rank, scale * 3.0f / 4);
		shareGoogleBitmap = loadScaledBitmap(R.drawable.share_google, scale * 3.0f / 4);

		shareFacebookDownBitmap = loadScaledBitmap(R.drawable.share_facebook_down, scale * 3.0f / 4);
		rankDownBitmap = loadScaledBitmap(R.drawable.rank, scale * 3.0f / 4);
		shareGoogleDownBitmap = loadScaledBitmap(R.drawable.share_google_down, scale * 3.0f / 4);
		
		lockBitmap = loadScaledBitmap(R.drawable.lock, scale);
		
		letterBitmap = loadScaledBitmap(R.drawable.letter, scale);
		mathBitmap = loadScaledBitmap(R.drawable.math_challenge, scale * 3.0f /4 );
	}

	private void startAfterDelay(Intent intent) {
		// Locks first so a second tap cannot queue another launch; the intent starts after 200 ms,
		// before the 500 ms unlock posted by lockInput.
		lockInput();

		Handler handler = new Handler();
		handler.postDelayed(new IntentLauncher(this, intent), 200);
	}

	/**
	 * Informational dialog whose OK button has no listener, so pressing it only dismisses the
	 * dialog.
	 */
	void showUnderDevelopment() {
		AlertDialog.Builder alert = new AlertDialog.Builder(context2);

		alert.setMessage("\n" + "We're still working on this feature!"
				+ "\n\n"
				+ "Please check the Examplesoft Google community page for up-to-date development news.\n");
		alert.setTitle("Under Development");
		alert.setNeutralButton("OK", null);
		alert.setIcon(R.drawable.wrench);

		alert.create().show();
	}

	private void onPageItemClicked(int index) {
		// index is the absolute item index across all pages; input lock for page buttons is
		// checked here rather than in onItemTouch.
		if (!inputLocked) {
			// Locked items in any mode go to the upgrade prompt before anything else.
			if (isItemLocked(index)) {
				PremiumManager.promptUpgrade((Activity)context2);
				return;
			}

			if (mode == 0) { // reading
				// On the reading list, dialogs handle the first two items instead of their
				// file-name column; later items open column 2 at position 1.
				if (index == 0) {
					// open the locally saved text file dialog
					FileDialog fileDialog = new FileDialog(context2);
					// When this dialog closes, TextFileDismissListener reads the chosen path back
					// from it and opens the reader if a file was picked.
					fileDialog
							.setOnDismissListener(new TextFileDismissListener(
									this, fileDialog));
					fileDialog.show();
					return;
				}

				if (index == 1) {
					// open the reading list dialog
					BookmarkDialog bookmarkDialog = new BookmarkDialog(context2);
					// When this dialog closes, ReadingListDismissListener opens the chosen
					// bookmark, if any.
					bookmarkDialog
							.setOnDismissListener(new ReadingListDismissListener(
									this, bookmarkDialog));
					bookmarkDialog.show();
					return;
				}

				String title = readingList[index][0];
				openSpeedReader(readingList[index][2], title, 1);
			} else if (mode == 1) { // drills
				// Column 2 is the drill type and column 3 the level, so "Speed Read 3" opens
				// EYE_MOTION at level 3.
				openDrill(drillList[index][2], Integer.parseInt(drillList[index][3]));
			} else {
				showUnderDevelopment();
			}
		}
	}

	/**
	 * Builds the scene once the canvas size is known
	 */
	@Override
	public void onSizeKnown() {
		// Created here, so showListPage cannot run before onSizeKnown.
		listPageItems = new HashSet();

		// create buttons
		loadBitmaps();

		TiledBitmap tiledBg = new TiledBitmap(backgroundBitmap);
		tiledBg.setSizeMode(PositionMode.Absolute);
		items.add(tiledBg);

		logoSprite = new BitmapItem(0, -0.525f, letterBitmap);
		logoSprite.opacityScale = 0.1f;
		items.add(logoSprite);
		// Added to listPageItems, so the faint logo shows only on list pages.
		listPageItems.add(logoSprite);

		menuButtons = new ButtonItem[5];
		for (int x = 0; x < 5; x++) {
			menuButtons[x] = new ButtonItem(0, 0, "", typefaces[0],
					buttonBigBitmap, buttonBigDownBitmap, buttonBigBitmap);
			menuButtons[x].setTextSize(0.050f);
			// Stacked at steps of 0.175, so the five buttons sit at y = -0.275, -0.1, 0.075, 0.25
			// and 0.425.
			menuButtons[x].setPosition(0.0f, -0.275f + x * 0.175f);
			items.add(menuButtons[x]);
		}

		BitmapItem cornerItem = new BitmapItem(0, 0, cornerBitmap);
		cornerItem.verticalAnchor = VerticalAlign.top;
		cornerItem.horizontalAnchor = HorizontalAlign.left;
		cornerItem.opacityScale = 0.1f;
		cornerDecor = new CornerMarks(cornerItem);
		items.add(cornerDecor);

		// create labels
		titleLabel = new TextLabel(0, -0.5f, 0.095f);
		titleLabel.setText(getString(R.string.app_name));
		titleLabel.paint.setColor(Color.BLACK);
		titleLabel.shadow = false;
		titleLabel.paint.setTypeface(typefaces[1]);
		items.add(titleLabel);

		fullVersionLabel = new TextLabel(0, -0.285f, 0.040f);
		fullVersionLabel.setText(getString(R.string.full_version));
		fullVersionLabel.paint.setTypeface(typefaces[1]);
		fullVersionLabel.setSizeMode(PositionMode.Relative);
		fullVersionLabel.opacityScale = 0.25f;
		// Hidden at creation; showListPage shows it only on page 0 while fullVersion is set.
		fullVersionLabel.setVisible(false);

		items.add(fullVersionLabel);

		pageTitleLabel = new TextLabel(0, 0, 0.075f);
		pageTitleLabel.paint.setTypeface(typefaces[1]);
		pageTitleLabel.setSizeMode(PositionMode.Absolute);
		pageTitleLabel.setPosition((float) (canvasWidth * 0.5),
				(float) (canvasHeight * 0.125));

		items.add(pageTitleLabel);
		listPageItems.add(pageTitleLabel);

		pageNumberLabel = new TextLabel(0, 0, 0.040f);
		pageNumberLabel.paint.setTypeface(typefaces[1]);
		pageNumberLabel.setSizeMode(PositionMode.Absolute);
		pageNumberLabel.setPosition((float) (canvasWidth * 0.5),
				(float) (canvasHeight * 0.175));
		pageNumberLabel.opacityScale = 0.5f;

		items.add(pageNumberLabel);
		listPageItems.add(pageNumberLabel);

		// Layout vars
		float leftMargin = (float) (canvasWidth * 0.1);
		float rightMargin = (float) (canvasWidth * 0.9);
		float topMargin = (float) (canvasHeight * 0.3);
		float bottomMargin = (float) (canvasHeight * 0.8);
		int rowHeight = (int) (canvasWidth * 90 / 768.0f);

		// On a 768 x 1280 canvas: rowHeight is 90, top is 384 and bottom is 1024, so (1024 - 384)
		// / 90 = 7.1 truncates to 7 rows, and the nine drills need ceil(9 / 7) = 2 pages.
		itemsPerPage = (int) ((bottomMargin - topMargin) / rowHeight);
		readPageCount = (int) Math.ceil(((float) readingList.length / itemsPerPage));
		pageCount = (int) Math.ceil(((float) drillList.length / itemsPerPage));
		
		pageButtons = new ButtonItem[itemsPerPage];
		pageLabels = new TextLabel[itemsPerPage];
		lockIcons = new BitmapItem[itemsPerPage];
		// There is one more separator than rows, so every row has a line above and below it.
		separatorLines = new LineShape[itemsPerPage + 1];
		for (int x = 0; x < itemsPerPage; x++) {

			TextLabel pageLabel = new TextLabel(0, 0, 0.040f);
			pageLabel.setSizeMode(PositionMode.Absolute);
			pageLabel.setPosition(leftMargin, topMargin + rowHeight * x);
			pageLabel.paint.setTypeface(typefaces[1]);
			pageLabel.paint.setTextAlign(Paint.Align.LEFT);
			pageLabel.centred = false;
			items.add(pageLabel);
			listPageItems.add(pageLabel);
			pageLabels[x] = pageLabel;

			BitmapItem lockIcon = new BitmapItem(0, 0, lockBitmap);
			// The lock sits 375/768 of the canvas width to the right of the label column, on the
			// same row.
			lockIcon.setPosition(leftMargin + canvasWidth * 375.0f / 768.0f, topMargin + rowHeight * x);
			lockIcon.setSizeMode(PositionMode.Absolute);
			items.add(lockIcon);
			listPageItems.add(lockIcon);
			lockIcons[x] = lockIcon;

			ButtonItem pageButton = new ButtonItem(0, 0, "", typefaces[0],
					buttonSmallBitmap, buttonSmallDownBitmap,
					buttonSmallDisabledBitmap);
			pageButton.setSizeMode(PositionMode.Absolute);
			pageButton.setPosition(
					rightMargin - canvasWidth * 100.0f/ 768.0f, 
					topMargin + rowHeight * x);
			pageButton.setTextSize(0.030f);

			items.add(pageButton);
			listPageItems.add(pageButton);
			pageButtons[x] = pageButton;
		}

		prevButton = new ButtonItem(0, 0, getString(R.string.previous_page),
				typefaces[0], buttonSmallBitmap, buttonSmallDownBitmap,
				buttonSmallDisabledBitmap);
		prevButton.setSizeMode(PositionMode.Absolute);
		// Prev and next sit at row index itemsPerPage + 1, leaving one empty row after the last
		// item row.
		prevButton.setPosition(leftMargin + canvasWidth * 150.0f / 768.0f, topMargin + rowHeight * (itemsPerPage + 1));
		prevButton.setTextSize(0.030f);
		
		items.add(prevButton);
		listPageItems.add(prevButton);

		nextButton = new ButtonItem(0, 0, getString(R.string.next_page),
				typefaces[0], buttonSmallBitmap, buttonSmallDownBitmap,
				buttonSmallDisabledBitmap);
		nextButton.setSizeMode(PositionMode.Absolute);
		nextButton.setPosition(rightMargin - canvasWidth * 150.0f / 768.0f, topMargin + rowHeight * (itemsPerPage + 1));
		nextButton.setTextSize(0.030f);
		items.add(nextButton);
		listPageItems.add(nextButton);


		// One tween object drives the alpha of every separator line.
		TimedTween tLine = new TimedTween(0.5f, 0.5f, 1000, 0);
		for (int x = 0; x < itemsPerPage + 1; x++) {

			float y = (float) (topMargin + rowHeight * (x - 0.5));
			LineShape separatorLine = new LineShape(leftMargin, y, rightMargin,
					y);
			separatorLine.setSizeMode(PositionMode.Absolute);
			separatorLine.setAlpha(tLine);
			items.add(separatorLine);
			listPageItems.add(separatorLine);
			separatorLines[x] = separatorLine;
		}

		mathButton = new ButtonItem(0, 0.6f, "", typefaces[0], mathBitmap,
				mathBitmap, mathBitmap);
		items.add(mathButton);

		// showMenu also calls showListPage(0) for any menu page above 0.
		showListPage(0);
		showMenu(menuPage);
		
		// Registered last, so every item that onPremiumChanged redraws already exists.
		PremiumManager.register(context2, this);
	}

	// principal canvas menu page rendering
	public void showListPage(int whichPage) {
		// Cleared even when the page number is rejected below.
		inputLocked = false;

		// && binds tighter than ||, so each upper bound applies only in its own mode; page 0
		// always passes and hides the list.
		if (whichPage < 0 || mode == 1 && whichPage > pageCount
				|| mode == 0 && whichPage > readPageCount)
			return;

		// Every list item shows on pages above 0 and hides on page 0; the loops below then hide
		// rows past the end of the list.
		for (Iterator iter = listPageItems.iterator(); iter.hasNext();) {
			((OverlayItem)iter.next()).setVisible(whichPage > 0);
		}

		fullVersionLabel.setVisible(fullVersion && whichPage == 0);

		// Set before the page-0 return, so page 0 is recorded as well.
		currentPage = whichPage;

		if (whichPage == 0)
			return;

		String pageTitle = mode == 1 ? getString(R.string.speed_reading_drills)
				: getString(R.string.reading_list);
		int pageItemCount = readingList.length;
		// Item count, page count, title and button text all follow mode, so one layout serves both
		// lists.
		if (mode == 1)
			pageItemCount = drillList.length;

		pageTitleLabel.setText(pageTitle);
		String pageButtonText = getString(mode == 1 ? R.string.start
				: R.string.read);
		int pages = mode == 1 ? pageCount : readPageCount;
		pageNumberLabel.setText(String.format(
				getString(R.string.page_x_of_y),
				currentPage, pages));

		// In drill mode with 7 rows per page, page 2 gives offset 7 and count min(14, 9) = 9, so
		// rows 0 and 1 show drills 7 and 8, and the next loop hides rows 2 to 6.
		int offset = (currentPage - 1) * itemsPerPage;
		int count = Math.min(offset + itemsPerPage, pageItemCount);

		int x = offset;
		for (; x < count; x++) {
			int pageLabelPos = x - offset;

			String label = "";
			if (mode == 1)
				label = drillList[x][0];
			else
				label = readingList[x][0];

			pageLabels[pageLabelPos].setText(label);
			pageLabels[pageLabelPos].setVisible(true);
			pageButtons[pageLabelPos].setVisible(true);
			pageButtons[pageLabelPos].setText(pageButtonText);

			separatorLines[pageLabelPos + 1].setVisible(true);

			// x is the absolute item index, which is what isItemLocked expects.
			lockIcons[pageLabelPos].setVisible(isItemLocked(x));
		}

		while (x < itemsPerPage + offset) {
			int pageLabelPos = x - offset;
			pageLabels[pageLabelPos].setVisible(false);
			pageButtons[pageLabelPos].setVisible(false);

			separatorLines[pageLabelPos + 1].setVisible(false);

			lockIcons[pageLabelPos].setVisible(false);
			x++;
		}

		// Runs after the loops so it overrides the button text they set; the else branch restores
		// the first button's normal label.
		if (currentPage == 1 && mode == 0) { // first reading list page
												// override
			pageButtons[0].setText(getString(R.string.browse));
			pageButtons[1].setText(getString(R.string.browse));
		} else {
			pageButtons[0].setText(pageButtonText);
		}

		// onItemTouch acts on prev and next only while these flags are set, so page 1 has no
		// previous and the last page has no next.
		prevButton.primaryVisible = currentPage > 1;
		nextButton.primaryVisible = currentPage < pages;
	}

	/**
	 * Locked only when the full version is absent and the item's flag column is exactly "1"; any
	 * mode other than 0 or 1 counts as locked.
	 */
	private boolean isItemLocked(int x) {
		boolean locked = false;
		switch (mode) {
		case 0: // reading
			locked = !fullVersion && readingList[x][1].equals("1");
			break;

		case 1: // drills
			locked = !fullVersion && drillList[x][1].equals("1");
			break;
		default:
			locked = true;
		}

		return locked;
	}

	@Override
	public void onItemTouch(OverlayItem item, TouchAction action) {
		// Hidden items are ignored, so buttons on the inactive menu or list never react.
		if (item != null && item.isVisible()) {

			// Every fourth OUT clears the bookmarks; the counter starts again after each clear.
			if (item == menuButtons[2]) { // the clear bookmarks button
				// On the main menu this is also the achievements button, so the same touch
				// sequence can reach onMenuItemClicked below.
				if (action == TouchAction.OUT) {
					bookmarkClicks++;
					if (bookmarkClicks > 3) {
						bookmarkClicks = 0;
						// Only the stored page is reset here; nothing is redrawn.
						currentPage = 0;

						BookmarkStore.clearBookmarks(context2);
						Toast.makeText(context2, "Bookmarks cleared",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			if (item == purchaseButton) {
				if (action == TouchAction.DOWN) {
					showMenu(4);
					playSoundEffect(SoundEffectConstants.CLICK);
				}
			}
			
			if (item == mathButton) {
				if(action == TouchAction.UP) {
					ShareHelper.openMathChallengePage(context2);
				}
				// Returns so that a math button touch never reaches the list or menu handling
				// below.
				return;
			}
			
			for (int x = 0; x < itemsPerPage; x++) {
				if (item == pageButtons[x] && action == TouchAction.UP) {
					// Row x maps to an absolute item index: on page 2 with 7 rows, row 3 is item
					// 10.
					onPageItemClicked((currentPage - 1) * itemsPerPage + x);
				}
			}

			if (item == nextButton && nextButton.primaryVisible) {
				if (action == TouchAction.UP) {
					showListPage(currentPage + 1);
				}
			}
			if (item == prevButton && prevButton.primaryVisible) {
				if(action == TouchAction.UP) {
					showListPage(currentPage - 1);
				}
			}

			for (int x = 0; x < 5; x++) {
				// Menu buttons check the input lock here, while page buttons check it in
				// onPageItemClicked.
				if (item == menuButtons[x] && !inputLocked && action == TouchAction.UP) {
					onMenuItemClicked(x);
				}
			}
		}
	}

	public void showMenu(int whichPage) {
		
		inputLocked = false;

		// Row i holds the five button labels for menu page i, so whichPage must be 0 to 4; an
		// empty label hides its button.
		String[][] headers = new String[][] {
				// hidden menu (list pages)
				new String[] { "", "", "", "", "" },
				// main menu
				new String[] { getString(R.string.read),
						getString(R.string.practice),
						getString(R.string.achievements),
						getString(R.string.settings),
						getString(R.string.exit), },
				// drill types
				new String[] { "Eye Motion Speed", "Vision Span Expander",
						"Back", "", "" },
				// passages
				new String[] { "Passage 1",
						"Passage 2",
						"Back", "", "" },
				// purchase menu
				new String[] { "Purchase Primium",
						"Back", "", "", "" }, };

		String[] pageItems = headers[whichPage];

		for (int x = 0; x < 5; x++) {
			menuButtons[x].setText(pageItems[x]);
			boolean visible = pageItems[x].length() > 0;
			menuButtons[x].setVisible(visible);
		}
		menuPage = whichPage;

		// The title, math button and corners show on every real menu and hide on page 0, where the
		// list takes over.
		boolean shown = menuPage > 0;
		titleLabel.setVisible(shown);
		mathButton.setVisible(shown);
		cornerDecor.setVisible(shown);

		if (shown) {
			showListPage(0);
		}
	}

	private void onMenuItemClicked(int index) {
		// Locks before acting, so even choices that do nothing, such as those on menu pages 2 and
		// 3, block taps for the lock period.
		lockInput();

		if (menuPage == 1) {
			if (index == 0) { // read
				startAfterDelay(new Intent(context2, ReadingListActivity.class));
			}
			if (index == 1) { // practice section
				// showMenu(0) does not touch the list, so showListPage(1) must follow it. That
				// call also clears the input lock.
				mode = 1;
				showMenu(0);
				showListPage(1);
			}
			if (index == 2) { // view achievements
				startAfterDelay(new Intent(context2, AchievementsActivity.class));
			}
			if (index == 3) { // preferences
				startAfterDelay(new Intent(context2, SettingsActivity.class));
			}

			// Casts context2, so this needs the scene to be hosted by an Activity.
			if (index == 4) { // end the program
				((Activity) context2).finish();
			}
		} else if (menuPage == 4) { // purchase menu
			if (index == 1) { // back button
				showMenu(1);
			}
		}
	}

	private void lockInput() {
		// Each call sets primaryVisible false on the five menu buttons and posts its own
		// MenuUnlockTask; the first task to run restores input.
		inputLocked = true;

		for (int x = 0; x < 5; x++) {
			menuButtons[x].primaryVisible = false;
		}

		Handler handler = new Handler();
		handler.postDelayed(new MenuUnlockTask(this), 500);
	}

	final void openSpeedReader(String filename, String title, int pos) {
		Intent speedReader = new Intent(context2, SpeedReaderActivity.class);
		speedReader.putExtra("FILENAME", filename);
		speedReader.putExtra("TITLE", title);
		// The position is sent as a string, so 1 becomes "1", unlike DRILL_LEVEL, which is sent as
		// an int.
		speedReader.putExtra("LINE", "" + pos);

		startAfterDelay(speedReader);
	}

	private void openDrill(String drillType, int level) {
		Intent drillIntent = new Intent(context2, DrillActivity.class);
		drillIntent.putExtra("DRILL_TYPE", drillType);
		drillIntent.putExtra("DRILL_LEVEL", level);
		
		startAfterDelay(drillIntent);
	}

	@Override
	public void onPremiumChanged(boolean isFull) {
		fullVersion = isFull;
		
		// On a menu page above 0, showMenu already resets the list to page 0, so the branch below
		// redraws page 0; with menuPage 0 the list is showing, currentPage is kept, and the list
		// is redrawn with the new lock state.
		showMenu(menuPage);
		// update the page
		if (currentPage == 0)
			showListPage(0);
		else
			showListPage(currentPage);
	}
}
