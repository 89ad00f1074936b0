/*
 * Edits the texts kept for six entries, MA and Z1 to Z5, by sending them as SMS commands and
 * saving each one locally once it is sent. A spinner selection runs Set(int), which picks the
 * preference key, its default text and the allowed length, 40 for the first entry and 10 for the
 * others. It then shows the stored text and clamps the input field. onbtnSendClick builds the
 * command from the selected entry and the typed text. Send asks for confirmation, applies the send
 * spacing through CheckTime, sends, then stores the text under the entry's key and refreshes the
 * view.
 */
package com.example.itr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;

public class EnSMStext extends Activity {

	/**
	 * Length limit of the selected entry; it stays 0 until the first Set call, so the counter only
	 * makes sense once the spinner has reported a selection.
	 */
	int maxLength;

	/**
	 * Static so the confirmation listener reads the command, key and text prepared by
	 * onbtnSendClick and Send.
	 */
	static String smsMessage;
	static String phoneNumber;
	static String password;
	static String name;
	static String value;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.ensmstext);

			Spinner spinner = (Spinner) findViewById(R.id.spnEnsmsText);
			ArrayAdapter<CharSequence> adapter = ArrayAdapter
					.createFromResource(this, R.array.EnSmsTXT,
							android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);

			// The spinner reports its initial selection after layout, and that callback is what
			// first runs Set(0).
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parentView,
						View selectedItemView, int position, long id) {
					Spinner spinner = (Spinner) findViewById(R.id.spnEnsmsText);
					// Read from the spinner, which gives the same index as position.
					int index = spinner.getSelectedItemPosition();

					Set(index);

				}

				@Override
				public void onNothingSelected(AdapterView<?> parentView) {
				}

			});
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.getMessage(), 1000).show();
		}
		// Registered outside the try, so the counter is wired even if the spinner setup threw.
		EditText txt = (EditText) findViewById(R.id.txtText);

		txt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				EditText txt = (EditText) findViewById(R.id.txtText);
				String data = txt.getText().toString();

				TextView txtCount = (TextView) findViewById(R.id.txtCount);
				// Shows remaining over limit; e.g. 7 characters typed with limit 10 gives "3/10".
				txtCount.setText((maxLength - data.length()) + "/" + maxLength);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	void Set(int index) {

		String value = "";
		String settingname = "";
		String defaultText = "";
		String data = "";
		// Default limit for the zone entries; case 0 raises it to 40.
		maxLength = 10;

		SharedPreferences sp = getSharedPreferences("setting", MODE_PRIVATE);

		switch (index) {
		case 0:
			settingname = "MA";
			defaultText = "ALARM1";
			maxLength = 40;
			break;

		case 1:
			settingname = "Z1";
			defaultText = "Zone1";
			break;
		case 2:
			settingname = "Z2";
			defaultText = "Zone2";
			break;
		case 3:
			settingname = "Z3";
			defaultText = "Zone3";
			break;
		case 4:
			settingname = "Z4";
			defaultText = "Zone4";
			break;
		case 5:
			settingname = "Z5";
			defaultText = "Zone5";
			break;
		}

		// An index outside 0 to 5 leaves key and default empty, so the "" key is read with an
		// empty default.
		value = sp.getString(settingname, defaultText);

		// The LengthFilter stops further typing past the limit but does not trim text already
		// present, hence the truncation below.
		InputFilter[] fArray = new InputFilter[1];
		fArray[0] = new InputFilter.LengthFilter(maxLength);
		EditText editText = (EditText) findViewById(R.id.txtText);
		editText.setFilters(fArray);

		TextView txtCurrent = (TextView) findViewById(R.id.txtCurrent);
		txtCurrent.setText(value);

		EditText txt = (EditText) findViewById(R.id.txtText);
		data = txt.getText().toString();
		// Example: 15 characters left from entry 0 become their first 10 after switching to Z1,
		// and the counter shows "0/10".
		if (data.length() > maxLength) {
			data = data.substring(0, maxLength);
		}
		// setText also fires the TextWatcher, which recomputes the same counter.
		txt.setText(data);
		TextView txtCount = (TextView) findViewById(R.id.txtCount);
		txtCount.setText((maxLength - data.length()) + "/" + maxLength);
	}

	public void onbtnSendClick(View view) {

		Spinner spinner = (Spinner) findViewById(R.id.spnEnsmsText);
		int index = spinner.getSelectedItemPosition();

		String message = "";
		switch (index) {
		case 0:
			message = "*MA";
			break;

		case 1:
			message = "*Z1";
			break;
		case 2:
			message = "*Z2";
			break;
		case 3:
			message = "*Z3";
			break;
		case 4:
			message = "*Z4";
			break;
		case 5:
			message = "*Z5";
			break;
		}

		// Drops the leading "*" to get the preference key Set(int) reads, so the Save after
		// sending updates the value shown for this entry.
		name = message.substring(1);

		EditText txt = (EditText) findViewById(R.id.txtText);
		value = txt.getText().toString();

		// Example: entry Z2 with text "Door" gives "*Z2passDoor", which Send turns into
		// "*Z21234Door" for password 1234.
		message = message + "pass" + value;

		Send(message, "آیا پیامک ها ارسال شود؟");
	}

	void Save(String settingname, String value) {
		// commit writes synchronously, so the following Set(int) reads the new value.
		SharedPreferences settings = getSharedPreferences("setting", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(settingname, value);
		editor.commit();
	}

	/**
	 * Shows the stored value with an empty default, without touching the length filter or the
	 * counter.
	 */
	void Set(String settingname) {

		String value = "";
		SharedPreferences sp = getSharedPreferences("setting", MODE_PRIVATE);
		value = sp.getString(settingname, "");
		TextView txtCurrent = (TextView) findViewById(R.id.txtCurrent);
		txtCurrent.setText(value);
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
	@SuppressWarnings("deprecation")
	public void Send(String message, String alertMessage) {

		SharedPreferences sp = getSharedPreferences("setting", MODE_PRIVATE);
		phoneNumber = sp.getString("PhoneNumber", "");
		password = sp.getString("Password", "");

		// Only the first "pass" is replaced, and quoteReplacement keeps any $ or \ in the password
		// literal.
		smsMessage = message.replaceFirst("pass", Matcher.quoteReplacement(password));

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				EnSMStext.this);
		alertDialog.setTitle("تاییدیه");
		alertDialog.setMessage(alertMessage);

		alertDialog.setPositiveButton("بله",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {

							if (CheckTime()) {
								SmsManager smsManager = SmsManager.getDefault();
								smsManager.sendTextMessage(phoneNumber, null,
										smsMessage, null, null);
								// Saved only after sendTextMessage returns without an exception,
								// so a failed send leaves the stored text unchanged.
								Save(name, value);
								Toast.makeText(getApplicationContext(),
										"پیام فرستاده شد", 1000).show();

								Spinner spinner = (Spinner) findViewById(R.id.spnEnsmsText);
								// Running Set again shows the newly saved text in txtCurrent and
								// recomputes the limit and counter.
								Set(spinner.getSelectedItemPosition());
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

	/**
	 * Same spacing rule as the other screens but stores only "SMSdate". Example: a send at t=0
	 * stores 25000; at t=24500 now is 25500, which is after it, so the send is allowed.
	 */
	boolean CheckTime() {
		SharedPreferences settings;
		SharedPreferences.Editor editor;
		boolean result;

		settings = getSharedPreferences("setting", MODE_PRIVATE);
		editor = settings.edit();

		java.sql.Date now = new java.sql.Date(System.currentTimeMillis() + 1000);
		java.sql.Date previousDate = new java.sql.Date(settings.getLong(
				"SMSdate", System.currentTimeMillis()));

		result = now.after(previousDate);

		if (result) {
			editor.putLong("SMSdate", System.currentTimeMillis() + 25000);
			editor.commit();
		} else {

			// On refusal an error dialog is shown whose button only dismisses it, and false stops
			// the send.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					EnSMStext.this);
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
