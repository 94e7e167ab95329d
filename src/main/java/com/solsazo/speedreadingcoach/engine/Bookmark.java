package com.solsazo.speedreadingcoach.engine;

/**
 * One stored bookmark, as BookmarkStore writes it: line, word, path and title joined by tabs, in
 * that order. The title comes last and may itself hold tabs.
 */
public class Bookmark {
	public String path;
	public String title;
	/**
	 * The 1-based line the reader opens at.
	 */
	public int position;
	/**
	 * The 1-based word within that line.
	 */
	public int word;

	public Bookmark(String stored) {
		String[] bits = stored.split("\t", 4);
		// If there are fewer than four parts, or the line or word is not numeric, the constructor
		// throws.
		position = Integer.parseInt(bits[0]);
		word = Integer.parseInt(bits[1]);
		path = bits[2];
		title = bits[3];
	}
}
