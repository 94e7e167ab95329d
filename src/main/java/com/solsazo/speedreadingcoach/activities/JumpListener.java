package com.solsazo.speedreadingcoach.activities;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

/**
 * Jumps to a 1-based number typed by the user. Non-numeric input becomes -1 and is ignored, as is
 * any value outside 1 to length. Seek positions are 0-based, so entering 5 seeks to 4.
 */
class JumpListener implements DialogInterface.OnClickListener
{
	final DialogReader reader;
	private final EditText text;
	private final View view;

	JumpListener(DialogReader reader, EditText text, View view) {
		this.reader = reader;
		this.text = text;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface alertDialog, int which) 
	{
		// Get the entered text
		int value = -1;
		try
		{
			value = Integer.valueOf(text.getText().toString());
		}
		catch(Exception e)
		{}

		// Determine which view is being jumped
		if(view == reader.lineProgressText && value > 0 && value <= reader.lines.length)
		{
			// Jump to the specified line
			reader.onProgressChanged(reader.lineSeekBar, value - 1, true);
		}
		else if(view == reader.wordProgressText && value > 0 && value <= reader.words.length)
		{
			// Jump to the specified passage location
			reader.onProgressChanged(reader.wordSeekBar, value - 1, true);
		}
	}
}
