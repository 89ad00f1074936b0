/*
 * Shows the last stored signal level as one of six bar images with its update time, both read from
 * the "setting" preferences, and redraws them every 15 seconds while the screen lives. onCreate
 * draws once through Set, then TimerStart posts later redraws to the main thread, and onDestroy
 * cancels the timer. The update button sends an SMS command through Send, which fills the stored
 * password into the body and sends after a confirmation dialog. The send is gated by the same
 * 25-second "SMSdate" limit that CheckTime applies.
 */
package com.example.itr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;

public class Signal extends Activity {
	/**
	 * Filled by Send and read by its dialog callback; static, so every instance shares them.
	 */
	static String phoneNumber;
	static String smsMessage;
	Timer timer;
	TimerTask timerTask;

	/**
	 * Created during construction on the main thread, so posted work runs there and Set touches
	 * views on the UI thread.
	 */
	final Handler handler = new Handler();
	static String password;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.signal);
		Set();
		TimerStart();
	}

	/**
	 * The wait text stays until the next timer tick redraws from preferences, at most 15 s later,
	 * whether or not new data arrived or the user declined to send.
	 */
	public void onbtnSignalUpdateClick(View v) {
		Send("*ANpass");
		((TextView) findViewById(R.id.txtDate))
				.setText("لطفا منتظر بمانید...");
	}

	/**
	 * Picks the image with strict thresholds: level 16 fails the over-18 test and passes over 15,
	 * giving s4. 18 itself also gives s4, and the default 0 gives s0.
	 */
	void Set() {
		SharedPreferences sp = getSharedPreferences("setting",
				MODE_PRIVATE);
		Float level = sp.getFloat("Signal", 0);
		String date = sp.getString("SignalDate", "");
		ImageView img = (ImageView) findViewById(R.id.imgSignal);
		if (level > 18)
			img.setImageResource(R.drawable.s5);
		else if (level > 15)
			img.setImageResource(R.drawable.s4);
		else if (level > 13)
			img.setImageResource(R.drawable.s3);
		else if (level > 10)
			img.setImageResource(R.drawable.s2);
		else if (level > 5)
			img.setImageResource(R.drawable.s1);
		else
			img.setImageResource(R.drawable.s0);
		((TextView) findViewById(R.id.txtDate)).setText("آخرین بروز رسانی : "
				+ date);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if
		// it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue;

		switch (item.getItemId()) {
		// Opens MainMenu and closes this screen; menu_home only closes it.
		case R.id.menu_setting:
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
	 * Here CheckTime runs inside the yes callback. A passing check starts the 25-second wait
	 * before sendTextMessage is tried, even if that call then throws.
	 */
	public void Send(String smbody, String msg) {
		SharedPreferences sp = getSharedPreferences("setting",
				MODE_PRIVATE);
		phoneNumber = sp.getString("PhoneNumber", "");
		password = sp.getString("Password", "");
		// quoteReplacement keeps $ and \ in the password literal.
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
							if (CheckTime() == true) {
								SmsManager smsManager = SmsManager.getDefault();
								smsManager.sendTextMessage(phoneNumber, null,
										smsMessage, null, null);
								
								Toast.makeText(getApplicationContext(),
										"پیام فرستاده شد", 1000).show();
							}
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(),
									"پیامک قابل ارسال نیست", 1000).show();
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

	/**
	 * First tick comes after 15 s, then every 15 s; the timer thread only posts to the handler,
	 * because views may be changed only from the main thread.
	 */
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
			timer.schedule(timerTask, 15 * 1000, 15 * 1000);
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(), ex.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	// Ends the refresh with the screen, so its thread does not hold the closed activity.
	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Same rule and same "SMSdate" key as in Settings, so an action on either screen delays the
	 * other.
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
