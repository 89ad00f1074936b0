/*
 * Activity that only shows the aboutus layout; it holds no logic or state.
 */
package com.example.itr;

import android.app.Activity;
import android.os.Bundle;

public class AboutUs extends Activity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
	}
}
