/*
 * Runs a background thread that, while the "state" preference is true, measures bytes received and
 * sent over about one second and posts them as a notification. The activity starts the service and
 * stops the loop by writing "state" false, which the thread re-reads after each sleep.
 */
package com.alnonor.netnotify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.IBinder;

public class Notification_Thread extends Service {

	// One loop at a time: a start while the last one still sleeps leaves that one running, as it
	// re-reads "state" after each sleep.
	static Mythread t;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if(t==null || !t.isAlive())
		{
			t=new Mythread();
			t.start();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	class Mythread extends Thread
	{  
		String u_speed="KB/s";
		String d_speed="KB/s";
		boolean flag;
		SharedPreferences shared_pref;
		Notification.Builder notification;
		NotificationManager noti_man;
		
		@Override
		public void run() {
			super.run();
			
			
			  shared_pref=  getSharedPreferences("state", MODE_PRIVATE);	
			 flag=shared_pref.getBoolean("state", false);
				Intent intent=new Intent(Notification_Thread.this, MainActivity.class);
	         	// Tapping the notification reopens MainActivity; FLAG_UPDATE_CURRENT reuses the
	         	// PendingIntent for request code 1, updating it with this intent's extras.
	         	PendingIntent pendingintent=PendingIntent.getActivity(Notification_Thread.this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT); 
		         	 
		         notification = new Notification.Builder(Notification_Thread.this)
				.setTicker("Internet Speed").setSmallIcon(R.drawable.ic_launcher).setContentTitle("Download : "+"0 KBytes/Sec").setContentIntent(pendingintent);	
		        noti_man=(NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);

			
		// flag is read once before the loop, so if "state" is already false the thread ends
		// without posting anything.
		while(flag==true)
			{
				
				long Rx_before;
				long Tx_before;
				
					Rx_before=TrafficStats.getTotalRxBytes();
					
					Tx_before=TrafficStats.getTotalTxBytes();
					
								
					try {	
						Thread.sleep(980);
						
					} catch (InterruptedException interruptedexception) {
						
						interruptedexception.printStackTrace();
						
					}
					
					long Rx_After=TrafficStats.getTotalRxBytes();
					long Tx_After = TrafficStats.getTotalTxBytes();
				
							
					// Byte deltas become whole KB by integer division over a 980 ms window; for
					// example 2,500,000 bytes gives 2500, which the step below shows as 2 MB/s.
					int Rx=(int) ((Rx_After-Rx_before)/1000);
				
					int Tx=(int) ((Tx_After-Tx_before)/1000);
					
					
					flag=shared_pref.getBoolean("state", false);
					
					
					if(true==flag)
					{
					
					// The unit follows this pass's rate alone: KB/s up to 1000, MB/s above.
					if(Rx<=1000)
					{
						d_speed="KB/s";
					
					}
					else
					{
					    d_speed="MB/s";
					    Rx=Rx/1000;
					}
					
					
					if(Tx<=1000)
					{
						u_speed="KB/s";
					}else
					{ 
						u_speed="MB/s";
						 Tx=Tx/1000;
					}
					
					
	
					notification.setContentText("Upload : "+Tx+" "+u_speed)
								.setContentTitle("Download : "+Rx+" "+d_speed);
					
	
					// Id 1 replaces the same notification on each pass instead of adding new ones.
					noti_man.notify(1, notification.build());

					}else
					{
			
						// On stop the flag is written false again and cancelAll removes the speed
						// notification; the while test then ends the loop.
						SharedPreferences.Editor editor= shared_pref.edit();		
						editor.putBoolean("state", false);
						editor.commit();	
						
						noti_man.cancelAll();
						
					}
				
			}
			
			
		}
		
	
		
		
		
		
		
	}
}
