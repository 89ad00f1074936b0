/*
 * Guards the app with an optional password stored under "LoginPass" in the "setting" preferences;
 * success sets Vars.Login, which Main checks in onResume before reopening this screen.
 */
package com.example.itr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class Login extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		SharedPreferences settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
		String pass = settings.getString("LoginPass", "");
		// No stored password means no lock, so the screen closes at once.
		if(pass.equals("")){
			Vars.Login = true;
			finish();
		}
	}
	
	public void onbtnLoginClick(View view) {
		SharedPreferences settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
		String pass = settings.getString("LoginPass", "");
		String pass2 = ((EditText)findViewById(R.id.txtLogin)).getText().toString();
    	// Exact, case-sensitive match; a miss only shows the error text and keeps the screen open.
    	if(!pass.equals(pass2))
    		findViewById(R.id.txtError).setVisibility(View.VISIBLE);
    	else{
			Vars.Login = true;
			finish();
    	}
	}
	
	public void onbtnExitClick(View view) {
		Intent i = new Intent(getApplicationContext(), Main.class);
        // Main is recreated by CLEAR_TOP and ends the process when it sees EXIT.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("EXIT", true);
        startActivity(i);
    	
	}
}
