/*
 * Plain enum with no fields; in ordinal order, Passages, Bookmarks, CustomFiles.
 */
package com.solsazo.speedreadingcoach.activities;

/**
 * The list ReadingListActivity shows: the bundled passages, the saved bookmarks or the files on
 * external storage.
 */
enum ReadingListSection {
	Passages, Bookmarks, CustomFiles
}
