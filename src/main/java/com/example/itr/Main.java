/*
 * Main control screen for a remote unit commanded by SMS. Buttons build a command; Send fills in
 * the stored password, asks for confirmation and rate-limits through CheckTime. It then sends the
 * message and records the commanded state in the "setting" preferences. Set redraws relay, arm,
 * phone-line and power indicators from those preferences after each send and every ten seconds,
 * from a Timer whose tasks reach the UI thread through handler. The static fields carry the
 * pending command from the button handler to the dialog callback.
 */
package com.example.itr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;

public class Main extends Activity {
   
	public Main() {
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main4);
		// Exit buttons elsewhere start Main with CLEAR_TOP and this extra; the existing instance
		// is recreated, so the flag arrives here and ends the whole process.
		if(getIntent().getBooleanExtra("EXIT", false))
        {
            System.exit(1);
        	finish();
        }
		// checkInfo only prompts; the redraw and timer start whether or not phone number and
		// password are set.
		checkInfo();
		Set();
		TimerStart();
	}
	public void onResume() {
		super.onResume();
		// Redraws on every return to the foreground, so changes made on other screens, such as
		// renamed outputs, show at once.
		Set();
		// Login sets Vars.Login only on success or when no login password exists, so until then
		// every resume reopens Login.
		if(!Vars.Login)
			loginCheck();

	}
	public void loginCheck(){
		Intent myIntent = new Intent(this.getApplicationContext(), Login.class);
	    startActivity(myIntent);
	}
	public void onBackPressed(){
		new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle("خروج")
        .setMessage("آیا می خواهید خارج شوید؟")
        .setPositiveButton("بله", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Stop the activity
            	System.exit(1);
            	finish();
            }

        })
        .setNegativeButton("خیر", null)
        .show();
	}
	public void checkInfo(){
		SharedPreferences settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
		phoneNumber = settings.getString("PhoneNumber", "");
		password = settings.getString("Password", "");
		// Either value missing triggers the prompt; the dialog only offers to open Settings and
		// does not block this screen.
		if(phoneNumber.equals("") || password.equals("")){
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("تنظیمات");
        	alertDialog.setMessage("تنظیمات شماره تلفن و پسورد را وارد کنید");
        	alertDialog.setPositiveButton("بله", new DialogInterface.OnClickListener() {

        		public void onClick(DialogInterface dialog, int which) {
        			Intent myIntent = new Intent(getApplicationContext(), Settings.class);
        			startActivity(myIntent);
        		}
        	});
        	alertDialog.show();
		}
	}

	//*****************************************Button Clicks*************
	public void onPortClick(View view) {
		// The view tag holds name and value joined by "_", e.g. "r1_on" gives name r1, value on
		// and the command "*r1passon"; a tag with no "_" makes str[1] throw, which the catch shows
		// as a toast after name has already been set.
		String[] str = ((String)view.getTag()).split("_");
		try{
			name = str[0];
			value = str[1];
			Send("*" + str[0] + "pass" + str[1]);
		}catch(Exception ex){
			Toast.makeText(getApplicationContext(), ex.getMessage(), 9000).show();
		}
	}
	public void onbtnOutStatusClick(View view) {
        name = "out";
        value = "";
        Send("*CTpass");
    }
	
	public void onbtnArmClick(View view) {
        // Name "arm" routes Send into its arm branch, which also resets armType and armInfo.
        name = "arm";
        value = "on";
        Send("*ARpass");
    }
	
	public void onbtnDisArmClick(View view) {
        name = "arm";
        value = "off";
        Send("*DIpass");
    }
	
	
    //*****************************Set******************************
	
	void Set(){
		// Reads every indicator from the preferences and swaps images and labels; any failure,
		// such as a view that findViewById does not find, becomes a toast instead of a crash.
		try{
			SharedPreferences settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
			String r1 = settings.getString("r1", "off");
	        String r2 = settings.getString("r2", "off");
	        // Values other than "on" and "off" leave both relay images as they were.
	        if(r1.equals("off")){
	        	((ImageView)findViewById(R.id.imgOFF1)).setImageResource(R.drawable.off2);
	    		((ImageView)findViewById(R.id.imgON1)).setImageResource(R.drawable.on1);
	        }
	        else if(r1.equals("on")){
	        	((ImageView)findViewById(R.id.imgOFF1)).setImageResource(R.drawable.off1);
	    		((ImageView)findViewById(R.id.imgON1)).setImageResource(R.drawable.on2);
	        }
	        if(r2.equals("off")){
	        	((ImageView)findViewById(R.id.imgOFF2)).setImageResource(R.drawable.off2);
	    		((ImageView)findViewById(R.id.imgON2)).setImageResource(R.drawable.on1);
	        }
	        else if(r2.equals("on")){
	        	((ImageView)findViewById(R.id.imgOFF2)).setImageResource(R.drawable.off1);
	    		((ImageView)findViewById(R.id.imgON2)).setImageResource(R.drawable.on2);
	        }
	        
	        String out1name = settings.getString("out1name", "خروجی 1");
	        String out2name = settings.getString("out2name", "خروجی 2");
	        ((TextView)findViewById(R.id.txtOut1)).setText(out1name);
	        ((TextView)findViewById(R.id.txtOut2)).setText(out2name);
	        
	        String arm = settings.getString("arm", "off");
	        String armType = settings.getString("armType", "sms");
	        String armInfo = settings.getString("armInfo", "          ");
	        // Any arm value other than "off" is drawn as armed. The icon beside the active side
	        // comes from armType, with ic_launcher for unlisted types such as the "anik" that Send
	        // writes. The idle side gets a null bitmap and a blank text of spaces.
	        if(arm.equals("off")){
	        	((ImageView)findViewById(R.id.imgArm)).setImageResource(R.drawable.arm1);
	        	((ImageView)findViewById(R.id.imgDisArm)).setImageResource(R.drawable.disarm2);
	        	if(armType.equals("sms"))
	        		((ImageView)findViewById(R.id.imgDisArm2)).setImageResource(R.drawable.sms);
	        	else if(armType.equals("call"))
		        	((ImageView)findViewById(R.id.imgDisArm2)).setImageResource(R.drawable.phone);
	        	else if(armType.equals("remote"))
	        		((ImageView)findViewById(R.id.imgDisArm2)).setImageResource(R.drawable.remote);
				else
					((ImageView)findViewById(R.id.imgDisArm2)).setImageResource(R.drawable.ic_launcher);
		        ((ImageView)findViewById(R.id.imgArm2)).setImageBitmap(null);
		        ((TextView)findViewById(R.id.txtArm)).setText("          ");
		        ((TextView)findViewById(R.id.txtDisArm)).setText(armInfo);
	        }
	        else{
	        	((ImageView)findViewById(R.id.imgArm)).setImageResource(R.drawable.arm2);
	        	((ImageView)findViewById(R.id.imgDisArm)).setImageResource(R.drawable.disarm1);
	        	if(armType.equals("sms"))
		        	((ImageView)findViewById(R.id.imgArm2)).setImageResource(R.drawable.sms);
	        	else if(armType.equals("call"))
		        	((ImageView)findViewById(R.id.imgArm2)).setImageResource(R.drawable.phone);
	        	else if(armType.equals("remote"))
	        		((ImageView)findViewById(R.id.imgArm2)).setImageResource(R.drawable.remote);
				else
					((ImageView)findViewById(R.id.imgArm2)).setImageResource(R.drawable.ic_launcher);
		        ((ImageView)findViewById(R.id.imgDisArm2)).setImageBitmap(null);
	        	((TextView)findViewById(R.id.txtArm)).setText(armInfo);
		        ((TextView)findViewById(R.id.txtDisArm)).setText("          ");
	        }
	        String line = settings.getString("line", "off");
	        // Anything but "off" counts as connected; power below follows the same rule.
	        if(line.equals("off")){
	        	((ImageView)findViewById(R.id.imgphone)).setImageResource(R.drawable.phone2);
	        	((TextView)findViewById(R.id.txtphone)).setText("تلفن قطع");
	        }
	        else{
	        	((ImageView)findViewById(R.id.imgphone)).setImageResource(R.drawable.phone1);
	        	((TextView)findViewById(R.id.txtphone)).setText("تلفن وصل");
	        }

	        String power = settings.getString("power", "off");
	        if(power.equals("off")){
	        	((ImageView)findViewById(R.id.imgpower)).setImageResource(R.drawable.power2);
	        	((TextView)findViewById(R.id.txtpower)).setText("برق قطع");
	        }
	        else{
	        	((ImageView)findViewById(R.id.imgpower)).setImageResource(R.drawable.power1);
	        	((TextView)findViewById(R.id.txtpower)).setText("برق وصل");
	        }
		}
		catch(Exception ex){
			Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	void SetMom(String r){
		// Lowercased so the key matches those Set reads, e.g. "R1" becomes "r1".
		final String s = r.toLowerCase();
		SharedPreferences settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	// Momentary output: the state is written "on" and drawn, then at once stored back as
    	// "off", so the preferences never stay on while the screen shows on until the delayed
    	// redraw.
    	editor.putString(s, "on");
    	editor.commit();
    	Set();
		editor.putString(s, "off");
    	editor.commit();
        
		// The one-shot redraw goes on the periodic timer from TimerStart, which keeps its own
		// schedule, so no further timer thread is started.
    	timerTask = new TimerTask(){
    		public void run(){
    			handler.post(new Runnable(){
    				public void run(){
    					Set();
    				}
    			});
    		}
    	};
    	// Runs once after 3000 ms; it needs the timer from TimerStart, and timerTask no longer
    	// refers to the periodic task, which keeps running.
    	timer.schedule(timerTask, 3000);
	}
    
    //***************************** Menu **********************
    
  	public boolean onCreateOptionsMenu(Menu menu) {
  	    MenuInflater inflater = getMenuInflater();
  	    inflater.inflate(R.layout.menu, menu);
  	    return true;
  	}
  	public boolean onOptionsItemSelected(MenuItem item) {
  	    // Handle item selection
  	    switch (item.getItemId()) {
  	    case R.id.menu_setting:
  	    	Intent intent = new Intent(this, MainMenu.class);
  	        startActivity(intent);
  	        return true;
  	    default:
  	        return super.onOptionsItemSelected(item);
  	    }
  	}
	
  //************************** Sending SMS *******************
  	static String phoneNumber;
	/**
	 * Static, so shared by all Main instances; the dialog callback in Send reads them at click
	 * time, not when Send was called.
	 */
	static String password;
	static String smsMessage;
	static String name;
	static String value;
	static boolean result;
  	/**
  	 * Created with the Activity on the UI thread, so posts from the Timer thread run Set where
  	 * view updates are allowed.
  	 */
  	final Handler handler = new Handler();
    Timer timer;
    TimerTask timerTask;    

    public void Send(String message){
    	Send(message, "آیا پیامک ارسال شود؟");
    }
    public void Send(String message, String alertMessage){
    	SharedPreferences settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
    	phoneNumber = settings.getString("PhoneNumber", "");
    	password = settings.getString("Password", "");
    	
    	// Only the first "pass" is replaced, and quoteReplacement keeps "$" or "\" in the password
    	// literal; with password 1234, "*ARpass" becomes "*AR1234".
    	smsMessage = message.replaceFirst("pass", Matcher.quoteReplacement(password));
    	
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("تاییدیه");
    	alertDialog.setMessage(alertMessage);
    	alertDialog.setPositiveButton("بله", new DialogInterface.OnClickListener() {

    		public void onClick(DialogInterface dialog, int which) {
    			try {
    				// A refused CheckTime shows its own dialog, and nothing is sent or stored.
    				if(CheckTime()){
	                    SmsManager smsManager = SmsManager.getDefault();
	                    smsManager.sendTextMessage(phoneNumber, null, smsMessage, null, null); 
	                    
		                SharedPreferences settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
		                SharedPreferences.Editor editor = settings.edit();
		                // State is stored right after sending, before any reply, so the screen
		                // shows the commanded state.
		                if(name.equals("arm")){
		                	editor.putString(name.toLowerCase(), value.toLowerCase());
		                	editor.putString("armType", "anik");
			                editor.putString("armInfo", "          ");
			                editor.commit();
			                Set();
		                }
		                else {
		                	if(value.equals("NF"))
		                		SetMom(name);
		                	else{
				                editor.putString(name.toLowerCase(), value.toLowerCase());
				                editor.commit();
				                Set();
		                	}
		                }
		                Toast.makeText(getApplicationContext(), "پیام فرستاده شد", Toast.LENGTH_SHORT).show();
    				}
                }
                catch (Exception e) {
                	// Any exception, from sending or from the state updates, ends here with a
                	// single failure toast.
                	Toast.makeText(getApplicationContext(), "پیامک قابل ارسال نیست", Toast.LENGTH_SHORT).show();
                	return;
                }
    		}
    	});
    	alertDialog.setNegativeButton("خیر", new DialogInterface.OnClickListener() {

    		public void onClick(DialogInterface dialog, int which) {
    			Toast.makeText(getApplicationContext(), "پیام فرستاده نشد", Toast.LENGTH_SHORT).show();
    			dialog.cancel();
    		}
    	});
    	alertDialog.show(); 
    }
    
    private void TimerStart(){
    	try{
    		timer = new Timer();
        	timerTask = new TimerTask(){
        		public void run(){
        			handler.post(new Runnable(){
        				public void run(){
        					Set();
        				}
        			});
        		}
        	};
        	// Waits 10000 ms before the first redraw, then repeats every 10000 ms; the task only
        	// posts Set to the UI thread.
        	timer.schedule(timerTask, 10000, 10000);
    	}catch(Exception ex){
    		Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
    	}
    }
    
    // Ends the refresh, and a pending momentary redraw, with the screen.
    protected void onDestroy(){
    	timer.cancel();
    	super.onDestroy();
    }
    
    boolean CheckTime(){
    	SharedPreferences settings = getSharedPreferences("setting",Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	// Trace: a send at time T stores T+25000; a check at T+24500 gives d1 = T+25500, which is
    	// after it, so a message passes once just over 24 s have gone by. With no stored value d2
    	// defaults to now, and the 1000 ms lead on d1 makes the first check pass.
    	Date d1 = new Date(System.currentTimeMillis() + 1000);
    	Date d2 = new Date(settings.getLong("SMSdate", System.currentTimeMillis()));
    	boolean result = d1.after(d2);
    	if(result){
    		// The next allowed time is reserved as soon as the check passes, before the SMS is
    		// actually sent.
    		editor.putLong("SMSdate", System.currentTimeMillis() + 25000);
    		editor.commit();
    	}
    	else{
    		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    		alertDialog.setTitle("خطا");
        	alertDialog.setMessage("فاصله زمانی بین دو پیام باید حداقل 25 ثانیه باشد");
        	alertDialog.setPositiveButton("بله", new DialogInterface.OnClickListener() {

        		public void onClick(DialogInterface dialog, int which) {
        		}
        	});
        	alertDialog.show();
    	}
    	return result;
    }
    
}
