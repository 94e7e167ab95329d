/*
 * Loads each typeface from the typefaces/ asset folder once per name and returns that same
 * instance afterwards; the lock on the shared table serializes callers.
 */
package com.solsazo.scene;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceCache {
	private static final Hashtable cache = new Hashtable();

	public static Typeface loadTypeface(Context context, String typefaceName) {
		synchronized (cache) {
			if (!cache.containsKey(typefaceName)) {
				Typeface t = Typeface.createFromAsset(context.getAssets(),
						"typefaces/" + typefaceName);
				cache.put(typefaceName, t);
			}
			return (Typeface) cache.get(typefaceName);
		}
	}
}
