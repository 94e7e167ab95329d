/*
 * Shows the bundled whatsnew.htm asset in a WebView, in a window without a title bar, with an
 * options menu taken from the dialog_whats_new resource.
 */
package com.solsazo.speedreadingcoach.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.webkit.WebView;

import com.solsazo.speedreadingcoach.R;

public class DialogWhatsNew extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialog_whats_new);
        
        WebView webView=(WebView)findViewById(R.id.webView1);
		webView.loadUrl("file:///android_asset/whatsnew.htm");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dialog_whats_new, menu);
		return true;
	}

}
