/*
 * Lets the user pick one of two panels, remembered in the "setting" preferences under "Charge" as
 * 1 or 2, and send fixed or code-bearing SMS commands to the number stored under "PhoneNumber".
 * Every send goes through Send, which fills the stored password into the command, asks for
 * confirmation, and sends only when CheckTime allows it. Set builds the status text from
 * "ChargeDate" and "ChargeTXT". It runs once at start and then every 15 seconds from a Timer whose
 * task hops onto the main thread through handler; onDestroy cancels that timer.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;

public class Charge extends Activity {

	/**
	 * Created with the activity on the main thread, so Runnables posted from the timer thread run
	 * Set where views may be touched.
	 */
	final Handler handler = new Handler();
	Timer timer;
	TimerTask timerTask;

	/**
	 * Static so the dialog listener built in Send reads the values of the latest Send call; a
	 * second Send before the first dialog is confirmed overwrites them.
	 */
	static String smsMessage;
	static String phoneNumber;
	static String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge);

		try {
			SharedPreferences sp = getSharedPreferences("setting", MODE_PRIVATE);
			// -1 means nothing was saved yet, in which case neither panel handler runs and the
			// layout's own visibility stays.
			int type = sp.getInt("Charge", -1);
			// The panel handlers ignore their View argument, so null is passed; they also save the
			// same type again.
			if (type == 1)
				onimgbtnIrancellClick(null);
			if (type == 2)
				onimgbtnMciClick(null);

			// Set runs before TimerStart so the text appears at once rather than after the first
			// 15 second delay.
			Set();
			TimerStart();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.getMessage(), 1000).show();
		}

	}

	/**
	 * Shows the last update date and the stored charge text
	 */
	public void Set() {
		try {

			SharedPreferences sp = getSharedPreferences("setting", MODE_PRIVATE);
			// Empty defaults leave just the label line and an empty second line when nothing has
			// been stored.
			String chargeTXT = sp.getString("ChargeTXT", "");
			String chargeDate = sp.getString("ChargeDate", "");
			String value = "آخرین بروزرسانی :" + chargeDate;
			TextView txtCharge = (TextView) findViewById(R.id.txtCharge);
			txtCharge.setText(value + "\n" + chargeTXT);

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.getMessage(), 1000).show();
		}

	}

	/**
	 * Shows the first panel, hides the second, swaps the background and stores 1 so onCreate
	 * restores this choice next time.
	 */
	public void onimgbtnIrancellClick(View view) {
		LinearLayout llIrancell = (LinearLayout) findViewById(R.id.llIrancell);
		llIrancell.setVisibility(View.VISIBLE);
		LinearLayout llMci = (LinearLayout) findViewById(R.id.llMci);
		llMci.setVisibility(View.GONE);
		LinearLayout llmain = (LinearLayout) findViewById(R.id.llmain);
		llmain.setBackgroundResource(R.drawable.bgmtn);
		Save(1);
	}

	/**
	 * Mirror of the first panel handler; stores 2.
	 */
	public void onimgbtnMciClick(View view) {
		LinearLayout llIrancell = (LinearLayout) findViewById(R.id.llIrancell);
		llIrancell.setVisibility(View.GONE);
		LinearLayout llMci = (LinearLayout) findViewById(R.id.llMci);
		llMci.setVisibility(View.VISIBLE);
		LinearLayout llmain = (LinearLayout) findViewById(R.id.llmain);
		llmain.setBackgroundResource(R.drawable.bgmci);
		Save(2);
	}

	public void onbtnIrancellClick(View view) {

		// The waiting text is set right away, whether or not the user later confirms the dialog.
		Send("*CHpass07*141*1#");
		TextView txtCharge = (TextView) findViewById(R.id.txtCharge);
		txtCharge.setText("لطفا منتظر بمانید...");

	}

	public void onbtnMciClick(View view) {

		Send("*CHpass08*140*11#");
		TextView txtCharge = (TextView) findViewById(R.id.txtCharge);
		txtCharge.setText("لطفا منتظر بمانید...");

	}

	public void onbtnChargeIrancellClick(View view) {

		EditText txt = (EditText) findViewById(R.id.txtIrancell);
		String code = txt.getText().toString();
		// The typed code is inserted as is; empty input gives a command ending in "*141*#".
		Send("*CHpass22*141*" + code + "#");

	}

	public void onbtnChargeMciClick(View view) {

		EditText txt = (EditText) findViewById(R.id.txtMci);
		String code = txt.getText().toString();

		// A code of exactly 13 characters selects the "20" command; any other length, including
		// empty, selects the "22" command.
		if (code.length() == 13)
			Send("*CHpass20*140*#" + code + "#");
		else
			Send("*CHpass22*140*#" + code + "#");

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
			// Opens MainMenu and finishes this screen so it is not left on the back stack.
			Intent intent = new Intent(this, MainMenu.class);
			startActivity(intent);
			finish();
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
		}
		return retValue;
	}

	// Function to save to Settings
	void Save(int type) {
		// commit writes synchronously, so the choice is stored before the next onCreate reads it.
		SharedPreferences settings = getSharedPreferences("setting", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("Charge", type);
		editor.commit();
	}

	// Function to send SMS
	public void Send(String message) {

		Send(message, "آیا پیامک ارسال شود؟");
	}

	@SuppressWarnings("deprecation")
	public void Send(String message, String alertMessage) {

		SharedPreferences sp = getSharedPreferences("setting", MODE_PRIVATE);
		// Read on every call so changed settings take effect without reopening the screen.
		phoneNumber = sp.getString("PhoneNumber", "");
		password = sp.getString("Password", "");

		// Only the first "pass" is replaced, and quoteReplacement keeps any $ or \ in the password
		// literal; e.g. "*CHpass07*141*1#" with password 1234 becomes "*CH123407*141*1#".
		smsMessage = message.replaceFirst("pass", Matcher.quoteReplacement(password));

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(Charge.this);
		alertDialog.setTitle("تاییدیه");
		alertDialog.setMessage(alertMessage);

		alertDialog.setPositiveButton("بله",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// CheckTime moves the next allowed time forward on success, so it is
							// called only at the moment of sending.
							if (CheckTime()) {
								SmsManager smsManager = SmsManager.getDefault();
								// Exceptions here, such as the IllegalArgumentException raised for
								// an empty destination number, end in the failure toast below.
								smsManager.sendTextMessage(phoneNumber, null,
										smsMessage, null, null);
								Toast.makeText(getApplicationContext(),
										"پیام فرستاده شد", 1000).show();

							}
						} catch (Exception ex) {

							Toast.makeText(getApplicationContext(),
									"پیامک قابل ارسال نیست", 1000).show();
						}
					}

				});

		alertDialog.setNegativeButton("خیر",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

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

			// First refresh after 15 seconds, then every 15 seconds until cancelled.
			timer.schedule(timerTask, 15000, 15000);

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
	 * Allows a send when the current time plus one second lies after the stored "SMSdate".
	 * Example: a send at t=0 stores 25000; at t=20000 now is 21000, refused; at t=24500 now is
	 * 25500, allowed.
	 */
	boolean CheckTime() {
		SharedPreferences settings;
		SharedPreferences.Editor editor;
		boolean result;

		settings = getSharedPreferences("setting", MODE_PRIVATE);
		editor = settings.edit();

		java.sql.Date now = new java.sql.Date(System.currentTimeMillis() + 1000);
		// A missing key defaults to the current time, which the earlier now (plus 1000) exceeds,
		// so the first send ever passes.
		java.sql.Date previousDate = new java.sql.Date(settings.getLong(
				"SMSdate", System.currentTimeMillis()));

		result = now.after(previousDate);

		if (result) {
			// Next allowed time is 25 seconds ahead; "ChargeSMSdate" is also stored, 50 seconds
			// ahead.
			editor.putLong("SMSdate", System.currentTimeMillis() + 25000);
			editor.putLong("ChargeSMSdate", System.currentTimeMillis() + 50000);
			editor.commit();
		} else {

			// On refusal an error dialog is shown whose button only dismisses it, and false stops
			// the send.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					Charge.this);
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
