package com.example.itr;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Shared steps of the tests: the stored settings, starting screens as the app starts them, and
 * reading what went out by SMS.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void loggedIn() {
		Vars.Login = true;
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return app().getSharedPreferences("setting", Context.MODE_PRIVATE);
	}

	/** Stores key/value pairs in "setting". */
	static void store(String... pairs) {
		SharedPreferences.Editor editor = prefs().edit();
		for (int i = 0; i < pairs.length; i += 2)
			editor.putString(pairs[i], pairs[i + 1]);
		editor.commit();
	}

	static void device() {
		store("PhoneNumber", "09121234567", "Password", "1234");
	}

	/** Opens the send gap again, as if 25 s had passed. */
	static void gapOver() {
		prefs().edit().remove("SMSdate").commit();
	}

	/** Starts the activity that the launcher starts, resolved from the manifest. */
	static Activity launch() throws Exception {
		return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
	}

	/** The screen started last, to be closed as the system closes it. */
	static ActivityController<? extends Activity> last;

	/** Starts the screen that an intent names, with that intent. */
	static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return (last = Robolectric.buildActivity(cls, intent).setup()).get();
	}

	static <T extends Activity> T start(Class<T> cls) {
		ActivityController<T> controller = Robolectric.buildActivity(cls).setup();
		last = controller;
		return controller.get();
	}

	/** Closes the screen started last, as the system does after it finishes, and checks that its refresh timer ended. */
	static void closeEnds(Timer timer) {
		last.pause().stop().destroy();
		try {
			timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 0);
			fail("the refresh timer still runs");
		} catch (IllegalStateException cancelled) {
		}
	}

	/** Starts the screen that the last startActivity asked for. */
	static Activity next() throws Exception {
		return start(nextIntent());
	}

	/** Opens a screen from MainMenu by its button's label. */
	static Activity open(String label) throws Exception {
		click(start(MainMenu.class), label);
		return next();
	}

	static Intent nextIntent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Taps a button of the dialog on top: Yes or No. */
	static void answer(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	static void yes() {
		answer(AlertDialog.BUTTON_POSITIVE);
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** Number and text of the last SMS sent, or null. */
	static String lastSms() {
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		return sms == null ? null : sms.getDestinationAddress() + " " + sms.getText();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** Clicks the view whose text is given, as a user picks a button by its label. */
	static void click(Activity a, String text) {
		find(a.getWindow().getDecorView(), text).performClick();
		idle();
	}

	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The visible texts of a screen, a line each. */
	static String shown(Activity a) {
		return shown(a.getWindow().getDecorView());
	}

	static String shown(View v) {
		String all = "";
		if (v.getVisibility() != View.VISIBLE)
			return all;
		if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0)
			all += ((TextView) v).getText() + "\n";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				all += shown(((ViewGroup) v).getChildAt(i));
		return all;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static int image(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
