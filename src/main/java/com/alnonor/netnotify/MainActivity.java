/*
 * Shows the running data totals and lets the user switch two background jobs on and off: the
 * toggles write the "state" and "track" flags into the "state" preferences, and the two services
 * read those flags to decide whether to keep looping. Totals come back as "NetNotify_Speed"
 * broadcasts caught by SpeedReceiver, which updates the two text views and saves the values so
 * StartUpShow can redraw them on the next launch. Reset zeroes both the running totals that
 * Service_Log adds to and the saved display values. An interstitial ad is requested on create and
 * shown once it finishes loading.
 */
package com.alnonor.netnotify;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.DecimalFormat;

public class MainActivity extends ActionBarActivity {
	
	

	double start_down;
	double start_up;
	
	
	SharedPreferences shared_pref;
	
	TextView txt_view; 
	TextView txt_download; 
	TextView txt_upload;

	Button btn_reset;
	Button btn_track;
	Button btn_track_stop;
	
	ToggleButton tog_start_stop;
	ToggleButton  toggle_track;	
	Intent intent;
	IntentFilter filter;
	Intent intenttrack;
	Intent intent_track;
	
	 boolean flag ;
	TextView txt_static_dwnload;
	TextView txt_static_upload;
	
	
	boolean track_flag=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Log.e("Create", "------------");

		// finding views.
		tog_start_stop= (ToggleButton) findViewById(R.id.toggleButton_start_stop);
		txt_download = (TextView) findViewById(R.id.textView_Download);
		txt_upload = (TextView) findViewById(R.id.textView_Upload);
		btn_reset = (Button) findViewById(R.id.button_reset);
		toggle_track=(ToggleButton) findViewById(R.id.toggleButton_track);
		
		tog_start_stop.setText("START");
		
		shared_pref=  getSharedPreferences("state", MODE_PRIVATE);
		// flag mirrors the saved "state" key so the start toggle reopens as it was left; the
		// default false means off on first run.
		flag=shared_pref.getBoolean("state", false);
	
	    //initializing admob....
		AdRequest adRequest = new AdRequest.Builder().build();
		final InterstitialAd inters=new InterstitialAd(this);
        inters.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        inters.loadAd(adRequest);
        // The listener is attached right after loadAd is called; onAdLoaded shows the ad as soon
        // as loading completes.
        inters.setAdListener(new AdListener(){
        	
        	@Override
        	public void onAdLoaded() {
        	  super.onAdLoaded();
        	  if(inters.isLoaded())
        	  inters.show();
        	      
        	}
        	
        	
        	
        });
        //restores the checked state of the toggle buttons
		StartupToggleState(tog_start_stop,flag);
		track_flag= shared_pref.getBoolean("track", true);
		StartupToggleState(toggle_track,track_flag);
		
		
		// intent_track is only set by the track toggle's click, so on create this check holds and
		// the receiver is registered whether or not tracking is on.
		if(intent_track==null)
		{	
			getSpeed();}
		
		//On startup show download,upload from shared preferences
		StartUpShow();			
		
		
		tog_start_stop.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// The toggle has already flipped when onClick runs, so isChecked gives the new
				// state.
				if(tog_start_stop.isChecked())
			 {
				intent =new Intent(MainActivity.this, Notification_Thread.class );
				
				SharedPreferences.Editor editor1= shared_pref.edit();		
				editor1.putBoolean("state", true);
				editor1.commit();		
				startService(intent);
				Toast.makeText(MainActivity.this, "Speed monitoring started", Toast.LENGTH_SHORT).show();
				
			}else
				{Toast.makeText(MainActivity.this, "Speed monitoring stopped", Toast.LENGTH_SHORT).show();
					
					// Stopping only clears the flag; Notification_Thread's loop reads false after
					// its next sleep, cancels its notifications and ends.
					SharedPreferences.Editor editor= shared_pref.edit();		
					editor.putBoolean("state", false);
					editor.commit();				
				}
		
			}			
		});
		
		
		toggle_track.setOnClickListener(new View.OnClickListener(){

		
			public void onClick(View v) {
				
				// "track" is saved before Service_Log starts, so its thread reads true when it
				// begins.
				if(toggle_track.isChecked())
				{
					SharedPreferences.Editor editor= shared_pref.edit();		
					editor.putBoolean("track", true);
					editor.commit();	
					
					intent_track=new Intent(MainActivity.this,Service_Log.class);
					startService(intent_track);
					
					//to receive the download upload value and display
					getSpeed();}
				else
				{
					SharedPreferences.Editor editor= shared_pref.edit();		
					editor.putBoolean("track", false);
					editor.commit();
					
					if(intent_track!=null)
						stopService(intent_track);
					// Unregistering stops screen updates; Service_Log itself stops only after its
					// current sleep, when it re-reads "track".
					if(speed_receiver!=null)
					unregisterReceiver(speed_receiver);
				}
				
			}
			
			
		});
		

		
		
		
		// Zeroing download_long and upload_long restarts the totals Service_Log adds to each
		// interval; the Startup keys reset what StartUpShow displays.
		btn_reset.setOnClickListener(new View.OnClickListener(){              

			@Override
              public void onClick(View v) {
				 //to reset on the ease of user.....      
			     SharedPreferences.Editor editor= shared_pref.edit();	
			     
			     editor.putLong("download_long",0);
			     
			     editor.putLong("upload_long", 0);
			    
				 editor.putString("Download_Startup_String",  " KB");
				 
				 
		         editor.putString("Upload_Startup_String", " KB");
		        
		         editor.putFloat("Download_Startup",  0);
		        
		         editor.putFloat("Upload_Startup",  0);

				editor.commit();	
				
				txt_download.setText("0 KB");
				txt_upload.setText("0 KB");
				
				// StartUpShow formats the zeros with "#.00", which prints ".00", so the views end
				// up showing ".00 KB" instead of the "0 KB" just set.
				StartUpShow();
      
               }


          });
		
		
		
	

	
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	
	


 @Override
	public boolean onOptionsItemSelected(MenuItem menuitem) {
		// Refresh redraws the saved values and registers the receiver again.
		switch(menuitem.getItemId())
		{
			case R.id.item_refresh:
				StartUpShow();
				getSpeed();
			break;
			case R.id.item_setting:
					Intent intent_settings=new Intent(this,Setting.class);
					startActivity(intent_settings);						
			break;

			case R.id.item_help:
				Dialog  dialog=new Dialog(this);

				dialog.setContentView(R.layout.dialog);
			
				dialog.setTitle("\t \t \t\t \t \t\t \t \t HELP");
				dialog.show();
				
			break;
			
			case R.id.item_about:
					Intent intent_about=new Intent(this,About.class);
					startActivity(intent_about);				
	
			break;
			default:
				
				break;
			
		}
		return super.onOptionsItemSelected(menuitem);
	}
	 
 
 
 /**
  * setChecked does not fire the OnClickListeners, so restoring the saved state starts or stops no
  * service.
  */
 void StartupToggleState(ToggleButton toggle,boolean flag)
 {
	 if(flag==true)
		 toggle.setChecked(true);
	 else toggle.setChecked(false);
	 
 }
 
 
 
 
 
 
 
 
SpeedReceiver speed_receiver=new SpeedReceiver();
String start_func_return=new String();
String start_speed[]=new String[2];

/**
 * Registers speed_receiver for the action Service_Log broadcasts; onCreate, the track toggle and
 * the refresh item all call this, registering the same receiver again each time.
 */
void getSpeed()
{
	IntentFilter filter=new IntentFilter();
	filter.addAction("NetNotify_Speed");
	registerReceiver(speed_receiver, filter);
}

/**
 * Unregisters the receiver so that it does not outlive this screen.
 */
@Override
protected void onDestroy() {
	super.onDestroy();
	try {
		unregisterReceiver(speed_receiver);
	} catch (IllegalArgumentException e) {
		// The track toggle has unregistered it already.
	}
}


/**
 * Reads the values SpeedReceiver last saved, falling back to 0 and " KB" on first run, and shows
 * them with two decimals; for example 1.5 with " MB" shows "1.50 MB".
 */
void StartUpShow()
{
	
	 shared_pref=getSharedPreferences("state", MODE_PRIVATE);
	   
    float  download=shared_pref.getFloat("Download_Startup", 0);   
    float  upload=shared_pref.getFloat("Upload_Startup", 0);   
	String  str_download=shared_pref.getString("Download_Startup_String", " KB");   
	String  str_upload=shared_pref.getString("Upload_Startup_String", " KB");  
	DecimalFormat df=new DecimalFormat("#.00");	 


	txt_download.setText(df.format(download)+str_download);
	txt_upload.setText(df.format(upload)+str_upload);

}


/**
 * Takes the scaled totals and unit strings from a "NetNotify_Speed" broadcast, shows them and
 * saves them under the Startup keys; an absent number falls back to 1212 and an absent unit is
 * null, which concatenation prints as "null".
 */
class SpeedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		
			double download=intent.getDoubleExtra("download", 1212);
			double upload=intent.getDoubleExtra("upload", 1212);
			String str_download=intent.getStringExtra("DownloadStr");
			String str_upload=intent.getStringExtra("UploadStr");
			
			
			DecimalFormat df=new DecimalFormat("#.00");
			txt_download.setText(df.format(download)+str_download);
			txt_upload.setText(df.format(upload)+str_upload);
				 
			Log.e("LOLWA", download+""+str_download);

			SharedPreferences.Editor editor= shared_pref.edit();
			
			editor.putString("Download_Startup_String", str_download);
			editor.putString("Upload_Startup_String", str_upload);

			
			// Stored as float for StartUpShow's getFloat; these keys hold the scaled display
			// number, not the KB totals kept in download_long and upload_long.
			editor.putFloat("Download_Startup", (float) download);
			editor.putFloat("Upload_Startup", (float) upload);
			
			editor.commit();
				
		}
		
		
		
		
	}	



	
	
	
}
