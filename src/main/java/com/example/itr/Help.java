/*
 * Activity that only shows the help layout; it holds no state.
 */
package com.example.itr;

import android.app.Activity;
import android.os.Bundle;

public class Help extends Activity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}
