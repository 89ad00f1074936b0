/*
 * Lets the user rename the two outputs shown on Main: the fields start from the stored "out1name"
 * and "out2name" values, with the same defaults Main's Set uses, and OK writes both back.
 */
package com.example.itr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

public class OutNames extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.outnames);
        SharedPreferences settings = getSharedPreferences("setting",Context.MODE_PRIVATE);
        String out1name = settings.getString("out1name", "خروجی 1");
        String out2name = settings.getString("out2name", "خروجی 2");
        EditText out1 = (EditText)findViewById(R.id.txtOut1);
        EditText out2 = (EditText)findViewById(R.id.txtOut2);
        out1.setText(out1name);
        out2.setText(out2name);
    }
    public void onbtnOKClick(View view) {
    	EditText out1 = (EditText)findViewById(R.id.txtOut1);
    	EditText out2 = (EditText)findViewById(R.id.txtOut2);
        // Text is saved as typed, so an empty field stores an empty name rather than bringing back
        // the default.
        String out1name = out1.getText().toString();
        String out2name = out2.getText().toString();
        SharedPreferences settings = getSharedPreferences("setting",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("out1name", out1name);
        editor.putString("out2name", out2name);
        // commit writes synchronously before finish, so Main's onResume redraw already sees the
        // new names.
        editor.commit();
        finish();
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
  	    // Home leaves by finishing without writing, so unsaved edits are dropped.
  	    case R.id.menu_home:
  	    	finish();
  	    	return true;
  	    // Opens MainMenu and finishes this screen, which also drops any unsaved edits.
  	    case R.id.menu_setting:
  	    	Intent intent = new Intent(this, MainMenu.class);
  	        startActivity(intent);
  	        finish();
  	        return true;
  	    default:
  	        return super.onOptionsItemSelected(item);
  	    }
  	}
}
