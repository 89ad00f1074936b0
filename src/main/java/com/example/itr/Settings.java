/*
 * Lets the user save a target phone number and password in the private "setting" preferences, set
 * a local login password, and send SMS commands to that number. Each command button builds a body
 * with a literal "pass" placeholder and passes it to Send. Send swaps in the stored password,
 * keeps the result in static fields, and sends it only after a yes in a confirmation dialog. The
 * static name field records which command started the send, so the callback knows when to blank
 * the stored password. CheckTime keeps a timestamp in the same preferences to space out the soft
 * reset.
 */
package com.example.itr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Date;
import java.util.regex.Matcher;

public class Settings extends Activity {

	/**
	 * Command tag set just before Send ("PS" or "RS"); static, so it keeps the last value across
	 * instances until the next command overwrites it.
	 */
	static String name = "";
	/**
	 * Filled by Send and read later by its dialog callback, so a second Send before the user
	 * answers replaces what the first dialog would send.
	 */
	static String phoneNumber;
	static String smsMessage;
	static String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.settings);

		// Prefills the form from saved preferences, with empty strings when nothing was saved yet;
		// the locals shadow the static fields and leave them unchanged.
		SharedPreferences sp = getSharedPreferences("setting",
				MODE_PRIVATE);
		String phoneNumber = sp.getString("PhoneNumber", "");
		String password = sp.getString("Password", "");
		((EditText) findViewById(R.id.edittxtNumber)).setText(phoneNumber);
		((EditText) findViewById(R.id.edittxtPassword)).setText(password);

		Button btn = (Button) findViewById(R.id.btnOK);
		// Saves both fields as typed, with no checks, so an empty number or password is stored as
		// empty and later used as such.
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				SharedPreferences settings = getSharedPreferences("setting",
						MODE_PRIVATE);
				Editor editor = settings.edit();
				String strPhoneNumber = ((TextView) findViewById(R.id.edittxtNumber))
						.getText().toString();
				String strPassword = ((TextView) findViewById(R.id.edittxtPassword))
						.getText().toString();

				editor.putString("PhoneNumber", strPhoneNumber);
				editor.putString("Password", strPassword);
				// commit writes synchronously, so the values are stored before finish closes the
				// screen.
				editor.commit();
				Toast.makeText(getApplicationContext(),
						"تنظیمات اعمال شد.", 1000).show();
				finish();
			}
		});
	}

	/**
	 * Builds "*PSpass" plus the new password; Send replaces only the first "pass", which is always
	 * the one in the prefix, so a new password containing "pass" stays intact. Example: stored
	 * "0000" and new "1234" give "*PS00001234".
	 */
	public void onbtnChangeClick(View view) {
		name = "PS";
		String newPass = ((EditText) findViewById(R.id.txtNewPass)).getText()
				.toString();
		Send("*PSpass" + newPass);
	}

	/**
	 * Stores the login password locally only; nothing is sent.
	 */
	public void onbtnLoginChangeClick(View view) {
		SharedPreferences settings = getSharedPreferences("setting",
				MODE_PRIVATE);
		Editor editor = settings.edit();
		String newPass = ((EditText) findViewById(R.id.txtNewLoginPass))
				.getText().toString();
		editor.putString("LoginPass", newPass);
		editor.commit();
		finish();
	}

	/**
	 * The user confirms twice: here, then in Send's own dialog.
	 */
	public void onbtnResetClick(View view) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// Setting Dialog Title
		alertDialog.setTitle("تاییدیه");
		// Setting Dialog Message
		alertDialog.setMessage("سیستم ریست می شود آیا مطمئن هستید؟");
		// Setting Positive "Yes" Button
		alertDialog.setPositiveButton("بله",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Set before Send so the send callback leaves the stored password alone,
						// which it blanks only for "PS".
						name = "RS";
						Send("*RSpass");
					}
				});
		// Setting Negative "NO" Button
		alertDialog.setNegativeButton("خیر",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Clears every key in "setting" after confirmation, but only if CheckTime allows it; otherwise
	 * CheckTime shows its own error dialog and nothing is cleared.
	 */
	public void onbtnResetSoftClick(View view) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// Setting Dialog Title
		alertDialog.setTitle("تاییدیه");
		// Setting Dialog Message
		alertDialog.setMessage("نرم افزار ریست می شود آیا مطمئن هستید؟");
		// Setting Positive "Yes" Button
		alertDialog.setPositiveButton("بله",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (CheckTime() == true) {
							SharedPreferences settings = getSharedPreferences(
									"setting", MODE_PRIVATE);
							Editor editor = settings.edit();
							editor.clear().commit();
							finish();
						}
					}
				});
		// Setting Negative "NO" Button
		alertDialog.setNegativeButton("خیر",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		// Showing Alert Message
		alertDialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue;

		switch (item.getItemId()) {
		case R.id.menu_setting:
			// Opens MainMenu and closes this screen; menu_home only closes it.
			Intent intent = new Intent(this, MainMenu.class);
			startActivity(intent);
			finish();
			retValue = true;
			break;
		case R.id.menu_home:
			finish();
			retValue = true;
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
		}
		return retValue;
	}

	public void Send(String smbody) {
		Send(smbody, "آیا پیامک ارسال شود؟");
	}

	/**
	 * The number and password are read when Send is called, not when the user answers the dialog.
	 */
	public void Send(String smbody, String msg) {
		SharedPreferences sp = getSharedPreferences("setting",
				MODE_PRIVATE);
		phoneNumber = sp.getString("PhoneNumber", "");
		password = sp.getString("Password", "");
		// quoteReplacement keeps $ and \ in the password literal instead of reading them as group
		// references; a body without "pass" is sent unchanged.
		smsMessage = smbody.replaceFirst("pass", Matcher.quoteReplacement(password));
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// Setting Dialog Title
		alertDialog.setTitle("تاییدیه");
		// Setting Dialog Message
		alertDialog.setMessage(msg);
		// Setting Positive "Yes" Button
		alertDialog.setPositiveButton("بله",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							SmsManager smsManager = SmsManager.getDefault();
							// No sent or delivery intents are passed, so reaching the toast only
							// means this call did not throw.
							smsManager.sendTextMessage(phoneNumber, null,
									smsMessage, null, null);
							// After a "PS" command the stored password becomes empty, so later
							// commands put an empty string where "pass" was until a new one is
							// saved in the form.
							if (name.equals("PS")) {
								SharedPreferences settings = getSharedPreferences(
										"setting", MODE_PRIVATE);
								Editor editor = settings.edit();
								editor.putString("Password", "").commit();
							}
							Toast.makeText(getApplicationContext(),
									"پیام فرستاده شد", 1000).show();
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(),
									"پیامک قابل ارسال نیست", 1000).show();
						}
					}
				});
		// Setting Negative "No" Button
		alertDialog.setNegativeButton("خیر",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Rate limit backed by "SMSdate", which holds the earliest time the next action may run. It
	 * passes when now plus 1 s is after that time, then moves the stored time to now plus 25 s.
	 * Example: a pass at T stores T+25000; a call at T+24500 gives T+25500, which is after the
	 * stored time, so it passes, while T+20000 fails. With no stored value the default is now, so
	 * the first call passes.
	 */
	boolean CheckTime() {
		SharedPreferences settings = getSharedPreferences("setting",
				MODE_PRIVATE);
		Editor editor = settings.edit();
		Date d1 = new Date((System.currentTimeMillis()) + 1000);
		Date d2 = new Date(settings.getLong("SMSdate",
				System.currentTimeMillis()));
		boolean res = d1.after(d2);
		if (res == true) {
			editor.putLong("SMSdate", (System.currentTimeMillis()) + 25000)
					.commit();
		} else {
			// On failure shows an error dialog whose button only dismisses it, and returns false.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			// Setting Dialog Title
			alertDialog.setTitle("خطا");
			// Setting Dialog Message
			alertDialog
					.setMessage("فاصله زمانی بین دو پیام باید حداقل 25 ثانیه باشد");
			// Setting Positive "Yes" Button
			alertDialog.setPositiveButton("بله",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			// Showing Alert Message
			alertDialog.show();
		}
		return res;
	}
}
