/*
 * Settings hub reached from Main's options menu: each button opens one configuration or
 * information screen and finishes this menu, so going back from that screen skips the menu and
 * returns to whatever lay beneath it.
 */
package com.example.itr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public class MainMenu extends Activity {
public MainMenu() {
		
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu2);
	}
	
	//*****************************************Button Click*************
		public void onbtnInStatusClick(View view) {
			Intent myIntent = new Intent(MainMenu.this, InStatus.class);
			startActivity(myIntent);
	        // Finishing here keeps the menu off the back stack; each button below repeats this.
	        finish();
		}
		
		public void onbtnSettingClick(View view) {
			Intent myIntent = new Intent(MainMenu.this, Settings.class);
			startActivity(myIntent);
        	finish();
		}
		
		public void onbtnNumbersClick(View view) {
			Intent myIntent = new Intent(MainMenu.this, Phones.class);
			startActivity(myIntent);
        	finish();
		}
		
		public void onbtnTextClick(View view) {
			Intent myIntent = new Intent(MainMenu.this, EnSMStext.class);
			startActivity(myIntent);
        	finish();
		}
		
		public void onbtnOutStatusClick(View view) {
			Intent myIntent = new Intent(MainMenu.this, OutNames.class);
			startActivity(myIntent);
        	finish();
		}
		
		public void onbtnAboutUsClick(View view) {
			Intent myIntent = new Intent(MainMenu.this, AboutUs.class);
			startActivity(myIntent);
        	finish();
		}
		
		public void onbtnExitClick(View view) {
			Intent i = new Intent(getApplicationContext(), Main.class);
	        // Like Login's exit button, except this menu also finishes itself; Main is recreated
	        // with EXIT and ends the process.
	        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        i.putExtra("EXIT", true);
	        startActivity(i);
	    	finish();
		}
		public void onbtnHelpClick(View view) {
			Intent myIntent = new Intent(MainMenu.this, Help.class);
			startActivity(myIntent);
        	finish();
		}
		public void onbtnChargeClick(View view) {
			Intent myIntent = new Intent(MainMenu.this, Charge.class);
			startActivity(myIntent);
        	finish();
		}
		public void onbtnSignalClick(View view) {
			Intent myIntent = new Intent(MainMenu.this, Signal.class);
			startActivity(myIntent);
        	finish();
		}
		
		//***************************** Menu **********************
	    
	  	public boolean onCreateOptionsMenu(Menu menu) {
	  	    MenuInflater inflater = getMenuInflater();
	  	    // Same menu resource as Main, but here only menu_home is handled, and it simply closes
	  	    // this menu to reveal the screen beneath.
	  	    inflater.inflate(R.layout.menu, menu);
	  	    return true;
	  	}
	  	public boolean onOptionsItemSelected(MenuItem item) {
	  	    // Handle item selection
	  	    switch (item.getItemId()) {
	  	    case R.id.menu_home:
	  	    	finish();
	  	    	return true;
	  	    default:
	  	        return super.onOptionsItemSelected(item);
	  	    }
	  	}
}
