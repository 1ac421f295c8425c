package com.elvalia.nocrop;

import android.app.Activity;
import android.os.Bundle;

/** Closes the app: finishes every activity of the task. */
public class ExitActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finishAffinity();
	}
}
