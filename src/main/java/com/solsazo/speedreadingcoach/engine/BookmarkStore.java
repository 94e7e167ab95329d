/*
 * Static helpers over one private preferences file. Every change reads the whole list with
 * getBookmarks, edits it in memory and writes it all back with saveBookmarks. Indices therefore
 * always run from 0 to Count - 1 with no gaps.
 */
package com.solsazo.speedreadingcoach.engine;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Keeps the bookmarks in their own preferences file, newest first: "Count" holds how many there
 * are and "Bookmark+0" the newest. Each is stored as the string Bookmark parses, and a path has
 * at most one bookmark.
 */
public class BookmarkStore {

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("Bookmarks", Context.MODE_PRIVATE);
	}

	private static String bookmarkKey(int index) {
		return "Bookmark+" + index;
	}

	public static ArrayList<String> getBookmarks(Context context) {
		SharedPreferences preferences = getPreferences(context);
		ArrayList<String> bookmarks = new ArrayList<String>();
		// A missing Count means there are no bookmarks; a missing entry below Count reads as an
		// empty string.
		int count = preferences.getInt("Count", 0);
		for (int i = 0; i < count; i++) {
			bookmarks.add(preferences.getString(bookmarkKey(i), ""));
		}
		return bookmarks;
	}

	/**
	 * Any earlier bookmark for the same path is dropped, so re-adding moves it to the top.
	 */
	public static void addBookmark(Context context, String path, String title, int line, int word) {
		ArrayList<String> bookmarks = getBookmarks(context);
		// Walking backwards lets remove(i) run without skipping the entry that shifts into slot i.
		for (int i = bookmarks.size() - 1; i >= 0; i--) {
			if (new Bookmark(bookmarks.get(i)).path.equals(path)) {
				bookmarks.remove(i);
			}
		}
		// Line, word, path and title joined by tabs; see Bookmark.
		bookmarks.add(0, line + "\t" + word + "\t" + path + "\t" + title);
		saveBookmarks(context, bookmarks);
	}

	/**
	 * The index counts from the newest bookmark, as getBookmarks lists them.
	 */
	public static void removeBookmark(Context context, int index) {
		ArrayList<String> bookmarks = getBookmarks(context);
		// An index outside 0 to size - 1 throws before anything is saved.
		bookmarks.remove(index);
		saveBookmarks(context, bookmarks);
	}

	public static void clearBookmarks(Context context) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		// This also clears Count, so getBookmarks afterwards returns an empty list.
		editor.clear();
		editor.commit();
	}

	private static void saveBookmarks(Context context, ArrayList<String> bookmarks) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		// Clearing first drops the keys past the new end when the list shrinks.
		editor.clear();
		editor.putInt("Count", bookmarks.size());
		for (int i = 0; i < bookmarks.size(); i++) {
			editor.putString(bookmarkKey(i), bookmarks.get(i));
		}
		editor.commit();
	}
}
