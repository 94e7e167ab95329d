/*
 * Keeps the unread rest of the current line in a static buffer. nextToken refills the buffer from
 * PageReader only when it is empty, then cuts off the text up to the next space.
 */
package com.solsazo.speedreadingcoach.engine;

import android.content.Context;

import java.io.IOException;

/**
 * Splits the document open in PageReader into space-separated tokens, one line at a time. Blank
 * lines and runs of spaces give empty tokens; "-+EOF+-" comes once the document is finished.
 */
public class WordTokenizer {
	private static final String EOF = "-+EOF+-";

	private static String lineBuffer = "";
	private static boolean opened = false;

	/**
	 * Opens the document through PageReader, so PageReader.skipLines moves this tokenizer too. A
	 * document that cannot be opened is at its end at once.
	 */
	public static void open(Context context, String fileName) {
		lineBuffer = "";
		opened = PageReader.openDocument(context, fileName);
	}

	public static String nextToken() {
		if (lineBuffer.length() == 0) {
			// Once PageReader reports finished, every later call returns the EOF marker again.
			if (!opened || PageReader.finished)
				return EOF;
			try {
				// "" at the end of the text, which sets finished for the next call.
				lineBuffer = PageReader.readNextLine();
			} catch (IOException e) {
				e.printStackTrace();
				// Marking the tokenizer as not opened makes every later call return EOF without
				// reading.
				opened = false;
				return EOF;
			}
		}
		String token;
		// Example: "the  cat" yields "the", then "" for the second space, then "cat".
		int spcPos = lineBuffer.indexOf(" ");
		if (spcPos == -1) { // last token of the line
			token = lineBuffer;
			lineBuffer = "";
		} else {
			token = lineBuffer.substring(0, spcPos);
			lineBuffer = lineBuffer.substring(spcPos + 1);
		}
		return token;
	}
}
