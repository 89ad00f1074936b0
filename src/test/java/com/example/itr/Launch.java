package com.example.itr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;

/**
 * The README's start command (mvn -q test -Dtest=Launch): starts the app under Robolectric as the
 * phone's launcher does and prints the screen that opened and the texts it shows.
 */
public class Launch extends AppTest {

	@Test
	public void start() throws Exception {
		Vars.Login = false;
		Activity activity = launch();
		System.out.println("Screen: " + activity.getClass().getName() + " - " + activity.getTitle());
		System.out.print(shown(activity));
		AlertDialog dialog = dialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " - " + message(dialog));
	}
}
