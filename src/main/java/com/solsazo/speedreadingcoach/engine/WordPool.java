/*
 * Holds the word list and a set of picked indices in static fields shared by every caller.
 * loadWords swaps in a new list and clears the picked set. Each pick builds the list of candidate
 * indices that fit the length and uniqueness rules, chooses one at random and records it.
 */
package com.solsazo.speedreadingcoach.engine;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

/**
 * Static pool of words read from a word list asset, one word a line. Picks with unique set never
 * repeat a word picked since the last resetIndices; once no such word is left, the pool starts
 * over.
 */
public class WordPool {
	private static ArrayList<String> words = new ArrayList<String>();
	/** Indices into words picked since the last reset. */
	private static HashSet<Integer> pickedIndices = new HashSet<Integer>();
	private static Random random = new Random();

	/**
	 * Replaces the pool with the words of the asset; blank lines are skipped. If the asset can't
	 * be read, the pool is left with the words read so far.
	 */
	public static void loadWords(Context context, String asset) {
		// The words are collected in a local list first, so words changes in one assignment after
		// reading ends.
		ArrayList<String> loaded = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open(asset), "UTF8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0)
					loaded.add(line);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		words = loaded;
		// The old indices refer to the previous list, so they are dropped with it.
		pickedIndices.clear();
	}

	public static void resetIndices() {
		pickedIndices.clear();
	}

	public static String pickRandomWord(boolean unique) {
		return pickWord(0, unique);
	}

	public static String pickWordOfLength(int length, boolean unique) {
		return pickWord(length, unique);
	}

	/**
	 * length 0 accepts any word. Returns "" only when the pool holds no word of that length at
	 * all.
	 */
	private static String pickWord(int length, boolean unique) {
		ArrayList<Integer> candidates = findCandidates(length, unique);
		if (candidates.isEmpty() && unique) {
			// Every fitting word was picked already: start over.
			resetIndices();
			candidates = findCandidates(length, unique);
		}
		if (candidates.isEmpty())
			return "";
		int index = candidates.get(random.nextInt(candidates.size()));
		// Non-unique picks are recorded too, so they count against later unique picks.
		pickedIndices.add(index);
		return words.get(index);
	}

	private static ArrayList<Integer> findCandidates(int length, boolean unique) {
		ArrayList<Integer> candidates = new ArrayList<Integer>();
		for (int i = 0; i < words.size(); i++) {
			if (length > 0 && words.get(i).length() != length)
				continue;
			if (unique && pickedIndices.contains(i))
				continue;
			candidates.add(i);
		}
		return candidates;
	}
}
