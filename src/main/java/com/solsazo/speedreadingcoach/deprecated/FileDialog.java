/*
 * Lets the user browse external storage and pick a file, keeping the chosen absolute path in
 * selectedPath. The list shows the names of the current directory's entries. Tapping a directory
 * lists it, while tapping a file highlights it and enables Open. Helper listeners wire the up,
 * cancel and open buttons and clear the highlight on scroll. FileOpenClickListener runs the file
 * checks defined here before dismissing the dialog. currentDir is static, so a new dialog opens in
 * the last directory any dialog listed.
 */
package com.solsazo.speedreadingcoach.deprecated;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solsazo.speedreadingcoach.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * File selection dialog that uses a ListView as the basis of the dialog,
 * so other views can be added to it.
 *
 */
public class FileDialog extends Dialog implements android.widget.AdapterView.OnItemClickListener {

	Context context;
	/**
	 * Shared by all instances. It starts null and is set to the external storage root by the first
	 * dialog created.
	 */
	static File currentDir = null;
	ListView listView;
	TextView pathText;
	Button upButton, openButton, cancelButton;
	ArrayAdapter adapter;
	/**
	 * Entries of the listed directory, in the same order as names, so one list position indexes
	 * both.
	 */
	File[] files;
	File selectedFile;
    /**
     * Row highlighted by the last file tap; clearSelection resets its background to none.
     */
    View selectedView = null;
    
    /**
     * Stays empty until Open accepts a file; FileOpenClickListener resets it on every attempt.
     */
    String selectedPath = "";

	/**
	 * Matched case-insensitively by hasRejectedExtension; FileOpenClickListener rejects files that
	 * match.
	 */
	final String[] rejectedExtensions = { "pdf", "mp3", "doc", "docx", "epub", "htm", "html" };
	/**
	 * Backing list of the adapter. listDirectory clears and refills it in place, then notifies the
	 * adapter.
	 */
	private List names = new ArrayList();

	public FileDialog(Context context) {
		super(context);


		this.context = context;
		// Set the View for the Dialog
		setContentView(R.layout.file_dialog_layout);

		File selectFrom = new File(android.os.Environment.getExternalStorageDirectory().getPath());

		// Only the first dialog falls back to the storage root; later ones reopen the previous
		// directory.
		if (currentDir == null) {
			currentDir = selectFrom;
		}

		setTitle(context.getString(R.string.select_file));

		listView = (ListView)findViewById(R.id.listView1);
		upButton = (Button)findViewById(R.id.button1);
		openButton = (Button)findViewById(R.id.button2);
		cancelButton = (Button)findViewById(R.id.button3);
		pathText = (TextView)findViewById(R.id.textView2);

		// Set the adapter and some listeners
		adapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, names);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new DialogScrollListener(this));
		
		upButton.setOnClickListener(new ParentDirClickListener(this));
		cancelButton.setOnClickListener(new DismissClickListener(this, this));
		openButton.setOnClickListener(new FileOpenClickListener(this, context, this));

		listDirectory(currentDir);

	}

	@Override
	public void onItemClick(AdapterView parent, View listItemView, int position, long id) {
		// Ignores taps while no listing is available.
		if (this.files == null) {
			return;
		}

		selectedFile = files[position];
		// The old highlight is removed and Open is disabled before either branch, so a directory
		// tap leaves nothing selected.
		clearSelection();
		boolean isDir = selectedFile.isDirectory();
		if (isDir) {
			listDirectory(selectedFile);
		} else {
			listItemView.setBackgroundResource(android.R.color.holo_blue_light);
			openButton.setEnabled(true);
			this.selectedView = listItemView;
		}
	}

	
	final void clearSelection() {
		openButton.setEnabled(false);
		if (this.selectedView != null) {
			this.selectedView.setBackgroundResource(0);
		}
		
	}

	void showToast(String message) {
		Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show();
	}
	
	void listDirectory(File dir) {
		if (dir != null) {

			// listFiles returns null when dir can't be read. In that case the old directory is
			// relisted and a toast is shown, leaving names and the path label unchanged.
			files = dir.listFiles();
			if (files != null) {
				names.clear();
				for (File file : files) {
					names.add(file.getName());
				}
				adapter.notifyDataSetChanged();
				currentDir = dir; // set the new current directory...

				String absPath = dir.getAbsolutePath(); // ...and update the display
				pathText.setText(absPath);
				return;
			}
			// directory can't be read: stay in the current one
			files = currentDir.listFiles();
			showToast(context.getString(R.string.access_denied));
		}
	}

    public String getSelectedPath() {
              return selectedPath;
    }
    
    /**
     * Compares the text after the last dot, ignoring case, so "report.PDF" matches. With no dot,
     * lastIndexOf gives -1, so the whole name is compared.
     */
    final boolean hasRejectedExtension(String filename) {
        boolean match = false;
        String fileExt = filename.substring(filename.lastIndexOf(".") + 1);
        for (int i = 0; i < this.rejectedExtensions.length; i++) {
                  if (fileExt.equalsIgnoreCase(this.rejectedExtensions[i])) {
                        match = true;
                        break;
                  }
        }
        return match;
  }

  /**
   * True only for an existing file whose stream reports fewer than 4 available bytes, such as a
   * 3-byte file. A missing file or any exception gives false.
   */
  final boolean isNearlyEmpty(String path) {
        boolean isEmpty = false;
        try {
              File file = new File(path);
              if (file.exists()) {
                    // return false if at least 4 bytes exist
                    FileInputStream inputStream = new FileInputStream(file);
                    int available = inputStream.available();
                    inputStream.close();
                    if (available < 4) {
                          isEmpty = true;
                    }
              }
        } catch (Exception e) {
              // consume any errors
        }
        return isEmpty;
  }

  
  final boolean isAcceptable(String path) {
	  return true; // every path is currently accepted
	  
  }

}
