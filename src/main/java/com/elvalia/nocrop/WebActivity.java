package com.elvalia.nocrop;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.nortario.jalverix2018.R;

/** Shows the privacy policy, a page shipped in the assets. */
public class WebActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		WebView webView = findViewById(R.id.web_privacy);
		webView.loadUrl("file:///android_asset/privacy_policy.html");
	}
}
