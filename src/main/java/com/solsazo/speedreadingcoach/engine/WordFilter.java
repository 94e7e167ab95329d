package com.solsazo.speedreadingcoach.engine;

/**
 * Implementations receive whole line prefixes, spaces included, not only single words.
 */
public interface WordFilter {
	/**
	 * Decides whether a word is acceptable or not
	 * @param word test word
	 * @return true if the word is what we need
	 */
	boolean accepts (String word);
}
