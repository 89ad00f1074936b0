/*
 * Keeps three lists of ten phone numbers each, stored in the "setting" preferences under keys
 * SA0–SA9, GA0–GA9 and LA0–LA9, and sends SMS commands that change or query them on a device whose
 * number and password are also held there. A tab button loads the spinner items, shows one table
 * and sets the static selectedTab. onbtnSendClick then builds a command from that tab, the spinner
 * position and the typed number. Send asks for confirmation, and a confirmed send must pass
 * CheckTime's minimum gap before the number is stored and the tables redrawn. A timer also redraws
 * the tables from preferences every ten seconds until onDestroy.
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
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;

public class Phones extends Activity
{	
	Timer                timer;
	TimerTask            timerTask;
	final Handler        handler	= new Handler();
	/**
	 * Button id of the shown tab; onbtnSendClick maps it to a command code and sends an empty code
	 * if it matches none of the three.
	 */
	static int           selectedTab;
	static String        phoneNumber;
	static String        smsMessage;
	static String        password;
	/**
	 * Set before Send: the key, such as "SA3", and the number that a confirmed send stores. An
	 * empty name stores nothing.
	 */
	static String        name = "";
	/**
	 * Number stored under name once a send is confirmed and goes out.
	 */
	static String        value;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// A failure anywhere in setup shows its message as a toast; the refresh timer below still
    	// starts.
    	try{
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.phone);
        
        ImageButton btnSMS = (ImageButton)findViewById(R.id.btnSMS);
        btnSMS.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setSpinner(R.array.smsNum);
            	setTables(R.id.tblSMS);
            	selectedTab = R.id.btnSMS;
            	ScrollView s=(ScrollView)findViewById(R.id.llmain);
            	s.setBackgroundResource(R.drawable.bgsms);
            	LinearLayout l=(LinearLayout)findViewById(R.id.llmain2);
            	l.setBackgroundResource(R.drawable.bgsms);
            	}
        });
        
        ImageButton btnGSM = (ImageButton)findViewById(R.id.btnGSM);
        btnGSM.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	setSpinner(R.array.gsmNum);
            	setTables(R.id.tblGSM);
            	selectedTab = R.id.btnGSM;
            	ScrollView s=(ScrollView)findViewById(R.id.llmain);
            	s.setBackgroundResource(R.drawable.bggsm);
            	LinearLayout l=(LinearLayout)findViewById(R.id.llmain2);
            	l.setBackgroundResource(R.drawable.bggsm);

            	}
        });
        
        ImageButton btnPhone = (ImageButton)findViewById(R.id.btnPhone);
        btnPhone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setSpinner(R.array.phoneNum);
                setTables(R.id.tblPhone);
                selectedTab = R.id.btnPhone;
                ScrollView s=(ScrollView)findViewById(R.id.llmain);
            	s.setBackgroundResource(R.drawable.bgphone);
            	LinearLayout l=(LinearLayout)findViewById(R.id.llmain2);
            	l.setBackgroundResource(R.drawable.bgphone);
            	}
        });
		// All three tables are filled before the click picks the SMS tab, so the first screen
		// shows the SMS spinner and table.
		setNumbers();
		btnSMS.performClick();
        }catch(Exception ex){
			Toast.makeText(this.getApplicationContext(),
	 		   ex.getMessage(), 1000).show();
        }
        
           
        TimerStart();
         
    }

    /**
     * Example: SMS tab, spinner position 3, typed "12345" gives msg "*SApass312345", name "SA3"
     * and value "12345"; Send swaps "pass" for the stored password.
     */
    public void onbtnSendClick(View view)
	{
		String code = "";
		switch (selectedTab) 
		{
            case R.id.btnSMS:
                code = "SA";
                break;
            case R.id.btnGSM:
                code = "GA";
                break;
            case R.id.btnPhone:
                code = "LA";
                break;
        }
		Spinner spinner = (Spinner) findViewById(R.id.spnNum);
		int mem=spinner.getSelectedItemPosition();
		EditText txt = (EditText)findViewById(R.id.txtNumber);
		String num = txt.getText().toString();
		String msg="*"+code+"pass"+mem+num;
		name = code+mem;
		value = num;
		Send(msg);
	}
	
	/**
	 * Clearing name makes a confirmed status request store nothing. The waiting text is set at
	 * once, before the dialog is answered, and the next setNumbers run overwrites it.
	 */
	public void onbtnNumsStatusClick(View view)
	{
		name = "";
		Send("*CApass");
		TextView txt=(TextView)findViewById(R.id.txtDate);
		txt.setText("لطفا منتظر بمانید...");
	}
    
    /**
     * Hides all three tables first, so exactly the one whose id is passed stays visible.
     */
    public void setTables(int id)
	{
    	TableLayout tbl=(TableLayout)findViewById(R.id.tblSMS);
       	tbl.setVisibility(View.GONE);
       	tbl=(TableLayout)findViewById(R.id.tblGSM);
       	tbl.setVisibility(View.GONE);
       	tbl=(TableLayout)findViewById(R.id.tblPhone);
       	tbl.setVisibility(View.GONE);
       	
	       	tbl=(TableLayout)findViewById(id);
	       	tbl.setVisibility(View.VISIBLE);
	}
    
    /**
     * Swaps in a new adapter built from the given string array, replacing the previous tab's
     * items.
     */
    public void setSpinner(int id)
   	{
       	Spinner spinner = (Spinner) findViewById(R.id.spnNum);       
       	ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
       		     this, id, android.R.layout.simple_spinner_item);
        
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
     	    
        spinner.setAdapter(adapter);
   	}
    
    /**
     * Rebuilds every table from preferences, so it can be called repeatedly: after a stored send
     * and on each timer tick.
     */
    public void setNumbers()
   	{
    	SharedPreferences sp = getSharedPreferences("setting",MODE_PRIVATE);
    	String date=sp.getString("PhoneDate", "");
    	TextView txtDate=(TextView)findViewById(R.id.txtDate);
    	txtDate.setText("آخرین بروز رسانی : "+date);
    	
    	String[] ss={"SA","GA","LA"};
    
    	// One params object with 20-pixel margins is shared by all thirty rows.
    	TableLayout.LayoutParams tableRowParams=new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
		tableRowParams.setMargins(20,20,20,20);
    	TableLayout tbl=(TableLayout)findViewById(R.id.tblSMS);
    	// Old rows are removed so each call leaves ten rows rather than adding more.
    	tbl.removeAllViewsInLayout();
    	for(int j=0;j<10;j++)
    	{
	    	// A key never stored reads as "", giving a row with an empty number beside its label.
	    	String num=sp.getString("SA"+j, "");
	    	TableRow row=new TableRow(this.getApplicationContext());
	    	TextView txt=new TextView(this.getApplicationContext());
	    	txt.setText(num);
	    	txt.setTextAppearance(this.getApplicationContext(), R.style.myText);
	    	// The number view is added before the label view, and right gravity pushes the row's
	    	// content to the right edge.
	    	row.addView(txt);
	    	txt=new TextView(this.getApplicationContext());
	    	txt.setText("شماره "+j+": ");
	    	txt.setTextAppearance(this.getApplicationContext(), R.style.myText);
	    	row.addView(txt);
	    	row.setLayoutParams(tableRowParams);
	    	tbl.addView(row);
	    	row.setGravity(Gravity.RIGHT);
    	}

    	tbl=(TableLayout)findViewById(R.id.tblGSM);
    	tbl.removeAllViewsInLayout();
    	for(int j=0;j<10;j++)
    	{
	    	String num=sp.getString("GA"+j, "");
	    	TableRow row=new TableRow(this.getApplicationContext());
	    	TextView txt=new TextView(this.getApplicationContext());
	    	txt.setText(num);
	    	txt.setTextAppearance(this.getApplicationContext(), R.style.myText);
	    	row.addView(txt);
	    	txt=new TextView(this.getApplicationContext());
	    	txt.setText("شماره "+j+": ");
	    	txt.setTextAppearance(this.getApplicationContext(), R.style.myText);
	    	row.addView(txt);
	    	row.setLayoutParams(tableRowParams);
	    	tbl.addView(row);
	    	row.setGravity(Gravity.RIGHT);
    	}
    	
    	tbl=(TableLayout)findViewById(R.id.tblPhone);
    	tbl.removeAllViewsInLayout();
    	for(int j=0;j<10;j++)
    	{
	    	String num=sp.getString("LA"+j, "");
	    	TableRow row=new TableRow(this.getApplicationContext());
	    	TextView txt=new TextView(this.getApplicationContext());
	    	txt.setText(num);
	    	txt.setTextAppearance(this.getApplicationContext(), R.style.myText);
	    	row.addView(txt);
	    	txt=new TextView(this.getApplicationContext());
	    	txt.setText("شماره "+j+": ");
	    	txt.setTextAppearance(this.getApplicationContext(), R.style.myText);
	    	row.addView(txt);
	    	row.setLayoutParams(tableRowParams);
	    	tbl.addView(row);
	    	row.setGravity(Gravity.RIGHT);
    	}
    	
   	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
        getMenuInflater().inflate(R.layout.menu, menu);
        return true;
        
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item){
    	boolean result=true;
		switch(item.getItemId()){
	    	case R.id.menu_home:{
	    		finish();
	    		break;
		    	}
	    	
	    	case R.id.menu_setting:{
	    		Intent intent = new Intent(Phones.this
	    				,MainMenu.class);
    			startActivity(intent);
	    		finish();
	     		break;
	     		 
	    	}
	    	default: {
	        		result=super.onOptionsItemSelected(item);
	          		break;
	        		}
	    	}
    	return result;
		}
    
    /**
     * Uses the default confirmation text.
     */
    public void Send(String message)
    {
    	Send(message,"آیا پیامک ارسال شود؟");
    }
    
    public void Send(String message,String alertMessage)
    {
    	
    	// Phone number and password are read again on each call, so changed settings apply to the
    	// next message.
    	SharedPreferences sp = getSharedPreferences("setting",MODE_PRIVATE);
    	phoneNumber=sp.getString("PhoneNumber", "");
    	password=sp.getString("Password", "");
    	// replaceFirst reads "pass" as a regex; the password is quoted, so a backslash or dollar
    	// sign in it is sent as literal text. Only the first "pass" is replaced.
    	smsMessage = message.replaceFirst("pass", Matcher.quoteReplacement(password));
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("تاییدیه");
		alertDialog.setMessage(alertMessage);
		alertDialog.setPositiveButton("بله", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try
				{
					// If CheckTime refuses, nothing is sent or stored and only its own error
					// dialog appears.
					if(!CheckTime())
						return;
					SmsManager smsManager = SmsManager.getDefault();
					// phoneNumber, smsMessage, name and value are static fields read only when Yes is
					// tapped. A second Send before then overwrites them, so the earlier dialog sends
					// the newer message.
					smsManager.sendTextMessage(phoneNumber, null, smsMessage, null, null);
					// The number is stored and shown only once its message has gone out.
					if(!name.equals(""))
					{
						// commit writes before setNumbers redraws, so the new number shows at
						// once.
						SharedPreferences settings = getSharedPreferences("setting",MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString(name, value);
						editor.commit();
						setNumbers();
					}
					Toast.makeText(getApplicationContext(),
			 				   "پیام فرستاده شد", 1000).show();
				}catch(Exception ex){
					// Any exception from sending or storing ends here with a failure toast;
					// CheckTime has already recorded the time by then.
					Toast.makeText(getApplicationContext(),
					   "پیامک قابل ارسال نیست", 1000).show();
				}
				
			}
		});
		// No only closes the dialog; the static fields keep the values set for this message.
		alertDialog.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
		
    }
    
    /**
     * The Timer runs its task on a background thread, so the task posts setNumbers through a
     * handler created on the UI thread, the only thread allowed to change views. The first run
     * comes ten seconds after start, then every ten seconds.
     */
    private void TimerStart()
	{
    	try
    	{
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						setNumbers();
					}
				});
			}
		};
	  
		timer.schedule(timerTask, 10000, 10000);
    	}catch(Exception ex){
    		Toast.makeText(this.getApplicationContext(),
  	 		   ex.getMessage(), Toast.LENGTH_SHORT).show();
    	}
	}
    
    // Ends the refresh with the screen, so its thread does not hold the closed activity.
    @Override
    protected void onDestroy()
    {
    	timer.cancel();
    	super.onDestroy();
    }

    /**
     * Allows a send when now plus one second is after the stored "SMSdate", which defaults to now,
     * so the first ever call passes. On success it stores now plus 25 seconds. Example: allowed at
     * time T, it stores T+25000; a call at T+20000 compares T+21000 with T+25000 and is refused,
     * while one after T+24000 passes.
     */
    boolean CheckTime(){
		SharedPreferences settings = getSharedPreferences("setting",MODE_PRIVATE);
		  SharedPreferences.Editor editor = settings.edit();
		  // java.sql.Date serves only as a millisecond timestamp for the comparison.
		  Date d1 = new Date(System.currentTimeMillis()+1000);
		  Date d2 = new Date(settings.getLong("SMSdate", System.currentTimeMillis()));
		  boolean result = d1.after(d2);
		  
		  
		  if(result)
		  {
			  // The next allowed time is saved before the message is sent, so a failed send still
			  // starts the wait.
			  editor.putLong("SMSdate", System.currentTimeMillis()+25000);
			  editor.commit();
		  }
		  else
		  {
				// A refusal shows an error dialog whose button only closes it; the caller then
				// returns without sending.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle("خطا");
				alertDialog.setMessage("فاصله زمانی بین دو پیام باید حداقل 25 ثانیه باشد");
				alertDialog.setPositiveButton("بله", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}
				});
				alertDialog.show();
		  }
		  return result;
		 
	}
    
    
}
