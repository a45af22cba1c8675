/*
 * Lets the user enter the tracking interval in seconds and saves it as "refresh_time" in the
 * "state" preferences, where Service_Log reads it before each sleep.
 */
package com.alnonor.netnotify;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class Setting extends Activity {
	
	EditText edit_time;
	Button btn_set;
	int refresh_time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refreshsetting);
		
		
		edit_time=(EditText) findViewById(R.id.editText_time);
		
		
		btn_set=(Button) findViewById(R.id.button_time_set);
	
		
		
		btn_set.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Empty or non-numeric text saves nothing.
				try {
					refresh_time=Integer.parseInt(edit_time.getText().toString());
				} catch (NumberFormatException e) {
					return;
				}
				// This is the same "state" file the services read, so the new value applies to the
				// next tracking pass without a restart.
				SharedPreferences shared_pref=  getSharedPreferences("state", MODE_PRIVATE);	
				 
				SharedPreferences.Editor editor=shared_pref.edit();
				editor.putInt("refresh_time", refresh_time);
				editor.commit();
				
				// The toast echoes the parsed number, e.g. "Refresh rate set to 5 seconds".
				Toast.makeText(Setting.this, "Refresh rate set to "+refresh_time+" seconds", Toast.LENGTH_SHORT).show();

				
			}
			
			
		});
		
		
		
	
		
		
		
	
	}

	

}
