/*
 * Keeps a running total of data received and sent while the "track" preference is true. Each pass
 * of TrackThread measures the KB moved during the "refresh_time" interval, adds it to the totals
 * saved as download_long and upload_long, picks a unit with checkInputString, scales the totals to
 * it and broadcasts them as "NetNotify_Speed" for MainActivity's receiver, then saves the new
 * totals. State between passes lives in the preferences, so totals persist across service restarts
 * and are zeroed by the activity's reset.
 */
package com.alnonor.netnotify;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.IBinder;
import android.widget.ToggleButton;

public class Service_Log extends Service{
	SharedPreferences shared_pref;
	String result_dwn;
	String result_up;
	String start_func_return=new String();
	
	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}
	
	
	
	// One tracking thread at a time: a start while the last one still sleeps leaves that one
	// running, as it re-reads "track" after its sleep.
	static TrackThread thrd;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if(thrd==null || !thrd.isAlive())
		{
			thrd=new TrackThread();
			thrd.start();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	/**
	 * Counter readings in whole KB: the long division by 1000 drops the remainder before the value
	 * is widened to double.
	 */
	double dwnload_before;
	double upload_before;
	double dwnload_after;
	double upload_after;
	
	double dwnload=0;
	double upload=0;
	
	double dwn_total=0;
	double up_total=0;
	boolean track_flag=true;
		class TrackThread extends Thread
		{
				
			@Override
			public void run() {
				super.run();
				
				 shared_pref=  getSharedPreferences("state", MODE_PRIVATE);	
				 track_flag=shared_pref.getBoolean("track", true);
				 
				// One intent is reused for every broadcast; its extras are overwritten on each
				// pass.
				Intent intent_broadcast=new Intent();
				 
				 while(track_flag)
				{
					
					 //in KB
					 dwnload_before=TrafficStats.getTotalRxBytes()/1000;					 
					 upload_before=TrafficStats.getTotalTxBytes()/1000;
					
					//---seconds thread sleeping
					
					 int track_delay=(shared_pref.getInt("refresh_time", 2))*1000;
					// The interval is "refresh_time" seconds times 1000, so the default 2 gives
					// 2000 ms; a value saved in Setting takes effect on the next pass.
					try {
						  Thread.sleep(track_delay);
						}
						catch (InterruptedException e) {
							
						e.printStackTrace();
						}
					
					
					
					//IN KB
					
					 dwnload_after=TrafficStats.getTotalRxBytes()/1000;
					 upload_after =TrafficStats.getTotalTxBytes()/1000;
					
					 // KB moved during this interval, added below to the saved totals.
					 dwnload=dwnload_after-dwnload_before;
					 upload= upload_after-upload_before;
					
					
					// The totals read from the preferences are KB, saved as long.
					
					
					 d_sp=shared_pref.getLong("download_long",  0);
					 u_sp=shared_pref.getLong("upload_long",  0);
				
					// Example: a saved 1500 KB plus 30 this pass gives 1530, which
					// checkInputString marks " MB" and the branch below divides to 1.53.
					dwn_total=d_sp+dwnload;
					up_total=u_sp+upload;
					
					
					//function call check which output is : MB,KB,GB
					function_return_speed=	checkInputString(dwn_total,up_total);
					
					// returning value is String[2] with the units of download,upload
					seperated_speed=function_return_speed.split(",");
					
					
					//calculating correct speeds and store acording
					
					if(seperated_speed[0].equals(" KB"))
						display_down=dwn_total;
					else
						if(seperated_speed[0].equals(" MB"))
							display_down=dwn_total/1000;
						else
							if(seperated_speed[0].equals(" GB"))
								display_down=dwn_total/1000000;
						
					if(seperated_speed[1].equals(" KB"))
						display_up=up_total;
					else
						if(seperated_speed[1].equals(" MB"))
							display_up=up_total/1000;
						else
							if(seperated_speed[1].equals(" GB"))
								display_up=up_total/1000000;
							

				
					// The broadcast carries the scaled numbers and unit strings that SpeedReceiver
					// shows and saves.
					intent_broadcast.putExtra("download", display_down);
					intent_broadcast.putExtra("upload", display_up);
					intent_broadcast.putExtra("DownloadStr", seperated_speed[0]);
					intent_broadcast.putExtra("UploadStr", seperated_speed[1]);
					intent_broadcast.setAction("NetNotify_Speed");
					sendBroadcast(intent_broadcast);				
				
					

					SharedPreferences.Editor editor= shared_pref.edit();
					// Totals are saved after the broadcast; the cast to long loses nothing, as
					// both parts are whole KB.
					editor.putLong("download_long", (long) dwn_total);
					editor.putLong("upload_long", (long) up_total);
					editor.commit();
					
					//---fetching the track value
					track_flag=shared_pref.getBoolean("track", true);
						}
			
				

			}
				
		}
		
	
		
	String function_return_speed= new String();
	String seperated_speed[]=new String[2];
	double display_down;
	double display_up;
		/**
		 * Picks a unit for each total by strict thresholds on KB: over 1,000,000 is " GB", over
		 * 1000 is " MB", else " KB", so exactly 1000 stays " KB". Both units are joined by a
		 * comma, e.g. 1530 and 200 give " MB, KB", which the caller splits.
		 */
		String checkInputString(double dwn_total,double up_total)
		{
						String string_down;
						String string_up;
						
						if(dwn_total>1000000)
							string_down=" GB";
							
						else
							if(dwn_total>1000)
								string_down=" MB";
							else 
								string_down=" KB";
							
							
						if(up_total>1000000)
							string_up=" GB";
							
						else
							if(up_total>1000)
							string_up=" MB";
							
								else  string_up=" KB";
						
						
							
							return string_down+","+string_up;
							
				}
		
		double d_sp;
		double u_sp;
		
	
	
		void StartupToggleState(ToggleButton toggle,boolean flag)
		{
			 if(flag==true)
				 toggle.setChecked(true);
			 else toggle.setChecked(false);
		
		}
	
	
}
