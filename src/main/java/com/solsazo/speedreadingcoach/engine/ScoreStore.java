package com.solsazo.speedreadingcoach.engine;

import android.content.Context;
import android.content.SharedPreferences;

import com.solsazo.speedreadingcoach.R;

/**
 * Static score storage; init must run before any other method, since preferences stays null until
 * then.
 */
public class ScoreStore {
	private static String[] letterScores;

	private static SharedPreferences preferences;
	private static boolean initialized = false;
	private static String secondsFormat="";
	private static String wpmformat ="";


	public static void init(Context iContext) {
		if (!initialized) {
			// The application context is used so the static fields hold no activity.
			Context context = iContext.getApplicationContext();
			preferences = context.getSharedPreferences("ScoreBook", Context.MODE_PRIVATE);
			secondsFormat = context.getString(R.string.x_seconds2);
			wpmformat = context.getString(R.string.x_wpm1);
			letterScores = context.getResources().getStringArray(R.array.letter_scores);			
			initialized = true;
		}
	}

	public static void clearScores() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}

	private static String bestScoreKey(ExerciseType type, int number) {

		// For example "BestScore+SCHULTE+3".
		return "BestScore+" + type.toString() + "+" + number;
	}

	private static String countKey(ExerciseType type, int number) {
		return "Count+" + type.toString() + "+" + number;
	}

	public static int getBestScore(ExerciseType type, int number) {

		return preferences.getInt(bestScoreKey(type, number), 0);
	}

	public static boolean hasScore(ExerciseType type, int number) {
		return preferences.contains(bestScoreKey(type, number));
	}

	public static void recordScore(ExerciseType type, int number, int score) {

		// The count rises on every recorded attempt, whether or not the best score changes.
		int count = getCount(type, number) + 1;

		SharedPreferences.Editor editor = preferences.edit();
		
		int oldScore = getBestScore(type, number);    

		// The hasScore check lets a first score of 0 or below be stored, since getBestScore
		// defaults to 0 and scores may be negative.
		if (score > oldScore || !hasScore(type, number)) {
			editor.putInt(bestScoreKey(type, number), score);
		}

		
		editor.putInt(countKey(type, number), count);		

		editor.commit();
	}

	public static int getCount(ExerciseType type, int number) {
		return preferences.getInt(countKey(type, number), 0);
	}

	public static String formatBestScore(ExerciseType type, int number) {
		String result = "";
		if (hasScore(type, number)) {
			result = formatScore(type,number,getBestScore(type, number));
		} else {
			result = "-";
		}

		return result;
	}
	
	public static String formatScore(ExerciseType type, int number,int score) {
		String result = "";
		
		switch (type) {
		    case SPEEDREAD:
		    	result =  String.format(wpmformat, 1.0f * score);
			    break;
		    case VISIONSPAN:
		    	// Score 0 or above gives entry 0, -1 to -2 entry 1, -3 to -4 entry 2, -5 to -6
		    	// entry 3, below -6 entry 4; the array needs five entries.
		    	result  = letterScores[0];
	
				if (score < 0) {
					result  = letterScores[1];
				}
	
				if (score < -2) {
					result  = letterScores[2];
				}
	
				if (score < -4) {
					result  = letterScores[3];
				}
	
				if (score < -6) {
					result  = letterScores[4];
				}			
			    break;

		    case SCHULTE:
		    	// Times are stored as negative milliseconds so a higher score is better; -12500
		    	// shows as 12.5 seconds.
		    	double seconds = (1.0 * -score) / 1000;
		    	result = String.format(secondsFormat, seconds);
			    break;
		}
		return result;
	}

}
