/*
 * Shows four input states stored under "in1" to "in4", each with a fixed default text when absent,
 * and lets the user request them by SMS. The request goes through Send, which fills the stored
 * password into "*CZpass", asks for confirmation and sends only if CheckTime allows a new message.
 * The shown values are read from preferences on start and then every 10 seconds by a Timer whose
 * task posts Set to the main thread, so values written to preferences appear without reopening the
 * screen. onDestroy stops that timer.
 */
package com.example.itr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;

public class InStatus extends Activity {

	/**
	 * Created on the main thread with the activity, so Set posted from the timer thread runs where
	 * views may be changed.
	 */
	final Handler handler = new Handler();
	Timer timer;
	TimerTask timerTask;

	/**
	 * Static so the confirmation listener reads the number and message prepared by the latest Send
	 * call.
	 */
	static String smsMessage;
	static String phoneNumber;
	static String password;
	static String name;
	static String value;

	static boolean result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.instatus);
		// Fills the views at once instead of waiting for the first 10 second tick.
		Set();
	
		TimerStart();
	}

	void Set() {

		SharedPreferences sp = getSharedPreferences("setting", MODE_PRIVATE);
		String in1 = sp.getString("in1", "بسته");
		String in2 = sp.getString("in2", "بسته");
		String in3 = sp.getString("in3", "بسته");
		String in4 = sp.getString("in4", "بسته");

		TextView txtIn = (TextView) findViewById(R.id.txtIn1);
		txtIn.setText(in1);

		txtIn = (TextView) findViewById(R.id.txtIn2);
		txtIn.setText(in2);

		txtIn = (TextView) findViewById(R.id.txtIn3);
		txtIn.setText(in3);

		txtIn = (TextView) findViewById(R.id.txtIn4);
		txtIn.setText(in4);
	}

	public void onbtnInStatusClick(View view) {

		// Sets name to "in" and clears value before sending the fixed status request.
		name = "in";
		value = "";
		Send("*CZpass");

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean retValue = true;
		switch (item.getItemId()) {
		case R.id.menu_home:
			finish();
			break;
		case R.id.menu_setting:
			Intent intent = new Intent(this, MainMenu.class);
			startActivity(intent);
			finish();
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
		}
		return retValue;
	}

	// Function to send SMS
	public void Send(String message) {

		Send(message, "آیا پیامک ارسال شود؟");
	}

	@SuppressWarnings("deprecation")
	public void Send(String message, String alertMessage) {

		SharedPreferences sp = getSharedPreferences("setting", MODE_PRIVATE);
		phoneNumber = sp.getString("PhoneNumber", "");
		password = sp.getString("Password", "");

		// With password 1234 the command becomes "*CZ1234"; with an empty password it becomes
		// "*CZ".
		smsMessage = message.replaceFirst("pass", Matcher.quoteReplacement(password));

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				InStatus.this);
		alertDialog.setTitle("تاییدیه");
		alertDialog.setMessage(alertMessage);

		alertDialog.setPositiveButton("بله",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// CheckTime moves the next allowed time forward on success, so it runs
							// only at the moment of sending.
							if (CheckTime()) {
								SmsManager smsManager = SmsManager.getDefault();
								smsManager.sendTextMessage(phoneNumber, null,
										smsMessage, null, null);
								Toast.makeText(getApplicationContext(),
										"پیام فرستاده شد", Toast.LENGTH_SHORT).show();

							}
						} catch (Exception ex) {

							Toast.makeText(getApplicationContext(),
									"پیامک قابل ارسال نیست", Toast.LENGTH_SHORT).show();
						}
					}

				});

		alertDialog.setNegativeButton("خیر",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Declining shows a toast that nothing was sent before closing the dialog.
						Toast.makeText(getApplicationContext(),
								"پیام فرستاده نشد", Toast.LENGTH_SHORT).show();

						dialog.cancel();
					}
				});

		alertDialog.show();
	}

	// Timer for load detail
	private void TimerStart() {

		try {

			timer = new Timer();

			timerTask = new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() {

						@Override
						public void run() {

							Set();
						}
					});
				}
			};

			// First refresh after 10 seconds, then every 10 seconds until cancelled.
			timer.schedule(timerTask, 10000, 10000);

		} catch (Exception e) {

			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}

	}

	// Ends the refresh with the screen, so its thread does not hold the closed activity.
	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Allows a send when now plus one second lies after "SMSdate". Example: a send at t=0 stores
	 * 25000; at t=20000 now is 21000, refused; at t=24500 now is 25500, allowed.
	 */
	boolean CheckTime() {
		SharedPreferences settings;
		SharedPreferences.Editor editor;
		boolean result;

		settings = getSharedPreferences("setting", MODE_PRIVATE);
		editor = settings.edit();

		java.sql.Date now = new java.sql.Date(System.currentTimeMillis() + 1000);
		// A missing key defaults to the current time, which the earlier now plus 1000 exceeds, so
		// the first send passes.
		java.sql.Date previousDate = new java.sql.Date(settings.getLong(
				"SMSdate", System.currentTimeMillis()));

		result = now.after(previousDate);

		if (result) {
			// Next send is allowed 25 seconds from now; commit writes it synchronously.
			editor.putLong("SMSdate", System.currentTimeMillis() + 25000);
			editor.commit();
		} else {

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					InStatus.this);
			alertDialog.setTitle("خطا");
			alertDialog.setMessage("فاصله زمانی بین دو پیام باید حداقل 25 ثانیه باشد");
			alertDialog.setPositiveButton("بله",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}

					});

			alertDialog.show();

		}
		return result;
	}
}
