package com.solsazo.speedreadingcoach.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solsazo.speedreadingcoach.deprecated.BookmarkAdapter;
import com.solsazo.speedreadingcoach.FileListAdapter;
import com.solsazo.speedreadingcoach.R;
import com.solsazo.speedreadingcoach.ReadingListAdapter;
import com.solsazo.speedreadingcoach.engine.Bookmark;
import com.solsazo.speedreadingcoach.engine.BookmarkStore;
import com.solsazo.speedreadingcoach.engine.PageReader;
import com.solsazo.speedreadingcoach.engine.PremiumManager;
import com.solsazo.speedreadingcoach.engine.PremiumStateListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lets the user pick bundled passages, bookmarks or files on external storage, then launches a
 * reader. mode records which list the list view shows, and selectedIndex indexes into that list.
 */
public class ReadingListActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, PremiumStateListener {
	private Button startButton;
	private Button passagesButton;
	private Button bookmarksButton;
	private Button customFilesButton;
	private ListView listView;
	private TextView emptyListText;
	private TextView dirText;
	private TextView titleText;
	private View selectedView;
	/**
	 * Reset to 0, not -1. Start stays disabled until a row is clicked, which keeps openSelected
	 * from reading an unchosen row.
	 */
	private int selectedIndex = 0;
	/**
	 * Rows of [title, premium flag, file name] read from the index asset. A flag of "1" marks a
	 * passage that needs premium.
	 */
	private String[][] passages;
	private File currentDir;
	private ArrayList currentFiles;
	private ArrayList bookmarks;
	private FileListAdapter fileAdapter;
	private ReadingListSection mode;
	private RadioButton radioButton;
	/**
	 * Only ever set to true, by onPremiumChanged.
	 */
	private boolean premium = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		PremiumManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reading_list);

		// Load the passage index file
		passages = loadPassageIndex();

		// Estabish references to the UI elements		
		startButton = (Button) findViewById(R.id.btnStart);
		passagesButton = (Button) findViewById(R.id.btnPassages);
		bookmarksButton = (Button) findViewById(R.id.btnBookmarks);
		customFilesButton = (Button) findViewById(R.id.btnCustomFiles);
		listView = (ListView) findViewById(R.id.listView1);
		emptyListText = (TextView) findViewById(R.id.textViewEmptyList);
		dirText = (TextView) findViewById(R.id.textViewDir);
		titleText = (TextView) findViewById(R.id.textView1);
		radioButton = (RadioButton)findViewById(R.id.radio1);

		// Attach touch listener to the list view
		listView.setOnItemClickListener(this);

		// Attach scroll listener to the list view
		listView.setOnScrollListener(this);
		
		// Attach button click listeners
		startButton.setOnClickListener(this);
		passagesButton.setOnClickListener(this);
		bookmarksButton.setOnClickListener(this);
		customFilesButton.setOnClickListener(this);

		// Show the contents of the default directory
		currentDir = Environment.getExternalStorageDirectory();

		// Prepare for file list
		showDirectory(currentDir);
		// showDirectory ran before this adapter existed, so it only filled currentFiles. This
		// adapter starts with premium false, and onPremiumChanged replaces it.
		fileAdapter = new FileListAdapter(this, currentFiles, false);

		// Show the passage list when the activity starts
		showPassages();

		// Register for premium state changes
		PremiumManager.register(this, this);		
	}

	private void showPassages() {
		// Attach the text passages to the list view
		ReadingListAdapter readingListAdapter = new ReadingListAdapter(this, passages, premium);
		listView.setAdapter(readingListAdapter);
		listView.setVisibility(View.VISIBLE);
		emptyListText.setVisibility(View.GONE);
		dirText.setVisibility(View.GONE);
		startButton.setEnabled(false);
		mode = ReadingListSection.Passages;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Clear item selection
		resetSelection();
	}

	/**
	 * readerType 0 opens SpeedReaderActivity and any other value opens DialogReader. Both receive
	 * the same extras.
	 */
	private void startReader(String fileName, String title, int line, int readerType, int word)
	{
		// Determine which reading activity to use based on the selected reader type
		if(readerType == 0)
		{
			Intent intent = new Intent(ReadingListActivity.this, SpeedReaderActivity.class);
			intent.putExtra("FILENAME", fileName);
			intent.putExtra("TITLE", title);
			// LINE is sent as a string because SpeedReaderActivity reads it with getString. WORD
			// stays an int.
			intent.putExtra("LINE", "" + line);	
			intent.putExtra("WORD", word);
			startReaderDelayed(intent);
		}
		else
		{
			Intent intent = new Intent(ReadingListActivity.this, DialogReader.class);
			intent.putExtra("FILENAME", fileName);
			intent.putExtra("TITLE", title);
			intent.putExtra("LINE", "" + line);
			intent.putExtra("WORD", word);
			startReaderDelayed(intent);
		}
	}

	private void startReaderDelayed(Intent intent) {
		Handler h = new Handler();
		// The reader starts 200 ms later, on the looper of the thread that calls this.
		h.postDelayed(new StartActivityRunnable(this, this, intent), 200);
	}

	/**
	 * selectedView keeps pointing at the last row; only its background is cleared.
	 */
	private void resetSelection()
	{
		// Clear item selection
		startButton.setEnabled(false);
		selectedIndex = 0;
		if(selectedView != null)
		{
			selectedView.setBackgroundResource(0);
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {

		// Clear item selection
		resetSelection();

		// Save item state
		view.setBackgroundResource(R.drawable.selectgray);
		startButton.setEnabled(true);
		selectedView = view;
		selectedIndex = position;

		if(mode == ReadingListSection.CustomFiles)
		{
			// Obtain the selected file
			File selectedFile = (File)currentFiles.get(position);

			if(selectedFile.isDirectory())
			{
				// Display the subdirectory entries
				showDirectory(selectedFile);
				resetSelection();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.reading_list, menu);
		return true;
	}

	/**
	 * The index asset has two header lines, then comma-separated rows whose first three fields are
	 * kept after trimming. Blank lines are skipped. A read error is printed and reading stops.
	 */
	private String[][] loadPassageIndex() {
		// Open the passage index file
		final String filename = getString(R.string.index_file);
		AssetManager assetManager = getAssets();
		int lines = 0;
		ArrayList leftColumn = new ArrayList();
		ArrayList middleColumn = new ArrayList();
		ArrayList rightColumn = new ArrayList();
		try
		{
			InputStream assetStream = assetManager.open(filename);
			InputStreamReader reader = new InputStreamReader(assetStream, "UTF8");  
			BufferedReader bufferedReader = new BufferedReader(reader);
			String line;
			while((line = bufferedReader.readLine()) != null)
			{
				// Skip the two header lines and blank lines
				lines++;
				if(lines > 2 && line.trim().length() > 0)
				{
					String[] bits = line.split(",");
					leftColumn.add(bits[0].trim());
					middleColumn.add(bits[1].trim());
					rightColumn.add(bits[2].trim());
				}
			}
			bufferedReader.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Combine contents into a single array
		String[][] passageArray = new String[leftColumn.size()][3];
		for(int i = 0; i < leftColumn.size(); i++)
		{
			passageArray[i][0] = (String)leftColumn.get(i);
			passageArray[i][1] = (String)middleColumn.get(i);
			passageArray[i][2] = (String)rightColumn.get(i);
		}

		return passageArray;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	private void showBookmarks() {
		bookmarks = BookmarkStore.getBookmarks(this);
		if(bookmarks.size() == 0)
		{
			listView.setVisibility(View.GONE);
			emptyListText.setVisibility(View.VISIBLE);
		}
		else
		{
			listView.setVisibility(View.VISIBLE);
			emptyListText.setVisibility(View.GONE);
			BookmarkAdapter bookmarkAdapter = new BookmarkAdapter(this, bookmarks, listView, emptyListText, startButton);
			listView.setAdapter(bookmarkAdapter);
		}
		startButton.setEnabled(false);
		dirText.setVisibility(View.GONE);
		mode = ReadingListSection.Bookmarks;
	}

	private void openSelected() {
		int readerType = 0;
		if(radioButton.isChecked())
			readerType = 1;
		if(mode == ReadingListSection.Passages)
		{
			// Show the premium version message if the passage is for the full version only
			if(passages[selectedIndex][1].equals("1") && !premium)
			{
				// Prompt to purchase
				PremiumManager.promptUpgrade(this);
			}
			else
			{
				// Open the text file
				String title = passages[selectedIndex][0];
				startReader(passages[selectedIndex][2], title, 1, readerType, 1);
			}
		}
		else if(mode == ReadingListSection.Bookmarks)
		{
			// Get the selected bookmark
			String selectedBookmark = (String) bookmarks.get(selectedIndex);

			// Parse the bookmark data
			Bookmark bookmark = new Bookmark(selectedBookmark);

			// Restart the reader so the bookmark shows up in the list based on the last open time
			startReader(bookmark.path, bookmark.title, 
					bookmark.position, readerType, 
					bookmark.word);

			// Refresh the bookmarks
			showBookmarks();
		}
		else if(mode == ReadingListSection.CustomFiles)
		{
			// Obtain the selected file
			File selectedFile = (File)currentFiles.get(selectedIndex);

			openFile(selectedFile, readerType);			
		}
	}

	/**
	 * The file checks run before the premium check, so non-premium users still see the unsupported
	 * and too-small messages. Opening any custom file requires premium.
	 */
	private void openFile(File selectedFile, int readerType) {

		// Check if file can be displayed
		if(!PageReader.isSupportedFile(selectedFile))
		{
			Toast.makeText(this, getString(R.string.bad_file_msg1), Toast.LENGTH_SHORT).show();
		}
		else if(isTooSmall(selectedFile))
		{
			// Warn the user that the selected file is too small
			Toast.makeText(this, getString(R.string.bad_file_msg3), Toast.LENGTH_SHORT).show();
		}
		else if(!premium)
		{
			// Prompt to purchase
			PremiumManager.promptUpgrade(this);			
		}
		else
		{
			// Open the file
			startReader(selectedFile.getAbsolutePath(), selectedFile.getName(), 
					1, readerType, 1);
		}		
	}

	/**
	 * A file counts as too small when available() reports fewer than 4 bytes. A missing file or a
	 * read error counts as not too small.
	 */
	private boolean isTooSmall(File selectedFile) {
		boolean tooSmall = false;
		try
		{
			// Check if file exists
			if (selectedFile.exists())
			{ 
				FileInputStream fis = new FileInputStream(selectedFile); 
				// First check that we have enough data to read
				int bytesAvailable = fis.available();

				// Fewer than 4 bytes counts as too small
				if(bytesAvailable < 4)
				{
					tooSmall = true;
				}

				fis.close();
			}
		} catch (Exception ex) {
		}


		return tooSmall;
	}

	@Override
	public void onClick(View view) {
		// Buttons are matched by reference.
		if(view == startButton)
		{
			openSelected();	
		}
		else if(view == passagesButton)
		{
			showPassages();
		}
		else if(view == bookmarksButton)
		{
			showBookmarks();
		}
		else if(view == customFilesButton)
		{
			showCustomFiles();
		}
	}

	/**
	 * If the directory can't be listed, a toast is shown and currentDir and currentFiles stay
	 * unchanged. Otherwise index 0 always holds the parent directory, or the directory itself at
	 * "/".
	 */
	private void showDirectory(File directory) {
		File[] fileArray = directory.listFiles();

		if(fileArray == null)
		{
			// Warn user that we don't have access to the external storage
			Toast.makeText(this, getString(R.string.access_denied), Toast.LENGTH_SHORT).show();
		}
		else
		{
			currentFiles = new ArrayList(Arrays.asList(fileArray));
			currentDir = directory;
			File parentDir = currentDir;
			if(! currentDir.getAbsolutePath().equals("/"))
				parentDir = new File(currentDir.getParent());
			currentFiles.add(0, parentDir);
			dirText.setText(currentDir.getAbsolutePath());
			// The adapter is refilled in place only once it exists. The first call from onCreate
			// only sets currentFiles.
			if(fileAdapter != null)
			{
				fileAdapter.clear();
				for(File f : (ArrayList<File>)currentFiles)
				{
					fileAdapter.add(f);
				}
				fileAdapter.notifyDataSetChanged();
				listView.invalidateViews();
			}
		}
	}

	private void showCustomFiles() {
		// An existing adapter is reused so it keeps the current directory contents.
		if(fileAdapter == null)
			fileAdapter = new FileListAdapter(this, currentFiles, premium);
		listView.setAdapter(fileAdapter);
		startButton.setEnabled(false);
		listView.setVisibility(View.VISIBLE);
		dirText.setVisibility(View.VISIBLE);
		emptyListText.setVisibility(View.GONE);
		mode = ReadingListSection.CustomFiles;
	}

	@Override
	public void onPremiumChanged(boolean isPremium) {
		// Only upgrades are handled. A false value leaves premium unchanged.
		if(isPremium)
		{
			premium = isPremium;

			// Add a name to the title bar
			String titlebarText = getString(R.string.reading_list) + " (" + getString(R.string.full_version) + ")";
			titleText.setText(titlebarText);
	
			// Redraw the page list if we are showing it
			fileAdapter = new FileListAdapter(this, currentFiles, premium);
			if(mode == ReadingListSection.Passages)
			{
				showPassages();
			}
			else if(mode == ReadingListSection.CustomFiles)
			{
				showCustomFiles();
			}
		}
	}
}
