package com.solsazo.speedreadingcoach.engine;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Holds a single open document in static state; a document must be opened before lines or words
 * are read.
 */
public class PageReader {
	/**
	 * Counts only lines returned by readNextLine since the last open, and is saved as the bookmark
	 * position.
	 */
	private static int lineCount = 0;
	private static boolean blankLineSeen = false;
	private static String currentPath = "";
	
	private static String getFileExtension(File f){
		String fileExt = "";
		String fileName = f.getName();
		int dotLoc = fileName.lastIndexOf(".");
		if (dotLoc != -1)
		    fileExt = fileName.substring(dotLoc);
		return fileExt;
	}
	
	public static boolean isSupportedFile(File f){
		// The extension includes the dot and is compared case-insensitively, so "book.TXT" counts;
		// a name without a dot has extension "".
		boolean isTxt = getFileExtension(f).equalsIgnoreCase(".txt");
		boolean isEpub = getFileExtension(f).equalsIgnoreCase(".epub");
		return isTxt || isEpub;
	}
	
	public static boolean isLargeFile(String path){
		boolean result = false;
		try {
			File f=new File(path);
			long filesize=f.length();
			// The limit is 100 KiB, 102400 bytes; a missing file reports length 0 and is not
			// large.
			if(filesize>100*1024)
				result=true;
		} catch (Exception exc) {
			result = false;
		}
		return result;
	}
	
	private static BufferedReader reader;

	private static String wordBuffer = "";

	public static boolean finished = false;

	public static int wordCount = 0;

	/**
	 * The path is tried as an asset first, then as a file path.
	 */
	public static boolean openDocument(Context context,String path) {
		boolean result = openAssetDocument(context, path);
		if (!result) {
			result = openFileDocument(context, path);
		}
		return result;
	}
	
	private static boolean openFileDocument(Context context, String path) {
		currentPath=path;
		File file = new File(path);
		String ext = getFileExtension(file);
		if(ext.equalsIgnoreCase(".epub")){
			// Every EPUB converts to the same cache file, overwriting the previous one, while
			// currentPath keeps the .epub path for bookmarks.
			String outdir= context.getCacheDir().getAbsolutePath();
			File textFile=new File(outdir,"temp_epub.txt");
			boolean result = EpubTextConverter.convertEpubToText(file.getAbsolutePath(), textFile.getAbsolutePath(), outdir);
			if(result){
				// apply reading to temp file after conversion
				path=textFile.getAbsolutePath();
			}
			else{
				return false;
			}
		}
		
		FileInputStream fis;
		try {
			fis = new FileInputStream(path);
			openStream(fis);	
			return true;
		} catch (IOException e) {
			e.printStackTrace();		
		}
		return false;
	}

	public static void saveBookmark(Context context,String title) {
		BookmarkStore.addBookmark(context,currentPath,title,lineCount,1);
	}

	/**
	 * Reads lines-1 lines, so skipLines(5) reads 4 lines and sets lineCount to 4, whatever was
	 * read.
	 */
	public static void skipLines(int lines) {
		for (int i = 1; i < lines; i++) {
			try {
				readNextLine();				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		lineCount = lines - 1;
	}

	private static boolean openAssetDocument(Context context, String path) {
		currentPath = path;

		AssetManager am = context.getAssets();
		try {
			InputStream instr = am.open(path);
			openStream(instr);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Closes any previous reader and resets all counters; input is decoded as UTF-8.
	 */
	private static void openStream(InputStream instream)
			throws UnsupportedEncodingException {
		closeReader();
		reader = new BufferedReader(new InputStreamReader(instream, "UTF8"));
		wordBuffer = "";
		blankLineSeen = false;
		finished = false;
		wordCount = 0;
		lineCount = 0;
	}

	/**
	 * Returns "" at end of input, never null, and sets finished; a blank line is returned only
	 * while blankLineSeen is false, otherwise skipped.
	 */
	public static String readNextLine() throws IOException {
		String line;
		for (;;) {
			line = reader.readLine();
			if (line == null) {
				closeReader();
				finished = true;
				return "";
			}
			if (line.trim().length() == 0) { // encountered a blank
				if (!blankLineSeen) { // handle blank line
					blankLineSeen = true;
					break;
				} else { // subsequent blank lines are ignored
				}
			} else { // encountered non blank, return it
				break;
			}

		}
		lineCount++;
		return line;
	}
	
	/**
	 * Returns the rest of the text with each line ending in "\n", using the same blank-line rule,
	 * then closes the reader.
	 */
	public static String readRemainingText() throws IOException {
		StringBuilder sb = new StringBuilder();
		String line;
		for (;;) {
			line = reader.readLine();
			if (line == null) {
				closeReader();
				finished = true;
				return sb.toString();
			}
			
			if (line.trim().length() == 0) { // skip blanks
				if (!blankLineSeen) { // handle blank line
					blankLineSeen = true;
				} else { // subsequent blank lines are ignored
					continue;
				}
			} 
			sb.append(line);		
			sb.append("\n");
		}
	}	


	private static void closeReader() {
		try {
			if (reader != null)
				reader.close();
		} catch (IOException e1) {
		}
	}

	
	/**
	 * Returns the longest leading run of words on the current line that the
	 * filter accepts, or a single word if the filter rejects the first one.
	 * @param wordFilter word filter
	 * @return the next chunk of text, or null once the text is finished
	 */
	public static String readNextWord(WordFilter wordFilter) {
		if (!finished) {
			if (wordBuffer.length() == 0) {
				try {
					wordBuffer = readNextLine();
					if (wordBuffer == null) {
						finished = true;
						return "";
					}
					
				} catch (IOException e) {
					finished = true;
					return "";
				}
			}
			// The filter sees growing prefixes, not single words: for "a b c" with "a" and "a b"
			// accepted but "a b c" rejected, this returns "a b" and leaves "c".
			int start = 0;
			String word;
			String result = "";
			int wordsInChunk = 0;
			for (;;) {
				int spcPos = wordBuffer.indexOf(" ", start);
				if (spcPos == -1) { // No more spaces, take the rest of the line
					word = wordBuffer;
				} else { // Got a space, take the line up to it
					word = wordBuffer.substring(0, spcPos);
				}

				if (wordFilter.accepts(word)) { // chunk accepted, try to extend it
					wordsInChunk++;
					result = word;
					if (spcPos == -1) { // Line ended, return the whole rest
						wordBuffer = "";
						// An empty line yields "" without raising wordCount.
						if (word.length() > 0) {
							wordCount += wordsInChunk;
						}
						return result;
					} // next word exists
					
				}
				else // chunk rejected
				{	
					// When the very first prefix is rejected, that word alone is returned and
					// counts as one word.
					if(wordsInChunk==0)
					{
						wordCount++;
						
						if (spcPos == -1) // Line ended, get the next line
						{
							wordBuffer = ""; 					
						}
						else{
							wordBuffer = wordBuffer.substring(spcPos+1);
						}
						return word;
					}
					else
					{
						wordBuffer = wordBuffer.substring(start);
						wordCount += wordsInChunk;
						return result;
					}
					
				}
				start = spcPos + 1;
			}
		} else {
			// null appears only once finished is set; end of input itself yields "".
			return null;
		}
	}

}
