/*
 * Shows an about screen by rendering the HTML string passed in the launching intent's "about_text"
 * extra as styled text in a TextView.
 */
package com.quavomex.android.isocketsmartplugs;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_screen);
		
		Bundle extras = getIntent().getExtras();
		String aboutText = extras.getString("about_text", "");
		TextView text = (TextView) findViewById(R.id.webview);
		// Html.fromHtml turns tags into formatting spans instead of literal text; a missing extra
		// falls back to the empty default, giving an empty view.
		text.setText(Html.fromHtml(aboutText));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
