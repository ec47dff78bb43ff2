/*
 * Runs a background service that, about once a second, measures how many bytes the device sent and
 * received since the previous sample. It posts a status notification with that speed, the network
 * type and today's usage. onCreate starts a worker thread running mTask, whose loop diffs
 * TrafficStats totals against the lastRxBytes/lastTxBytes fields and hands the deltas to one of
 * two notification builders, chosen in onCreate by API level. Today's usage is read from
 * date-keyed SharedPreferences and formatted with the size helpers. onDestroy opens stopCondition,
 * which ends the loop, and cancels both notification ids.
 */
package com.cyvitix.datausage;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.TrafficStats;
import android.os.Binder;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import java.text.DecimalFormat;
import java.util.Calendar;

public class Netspeed extends Service {
 
	private NotificationManager notificationManager;
    /**
     * Starts closed; the worker waits on it between samples, and opening it in onDestroy makes
     * that wait return true so the loop exits.
     */
    private ConditionVariable stopCondition;
	private Bitmap largeIcon;
	private Context appContext;
	/**
	 * Id of the standard notification; the custom one is posted under 132594, and the loop cancels
	 * whichever one is not in use so only one shows.
	 */
	private final int notificationId = 15275;
    /**
     * Written only by the worker thread: the two totals are the baselines for the next delta, and
     * todayBytes holds the last usage figure shown.
     */
    private long lastTxBytes,lastRxBytes,todayBytes=0;
      /**
       * Static, so it can be read without a service instance; true from onCreate until onDestroy.
       */
      public static boolean isRunning = false;
  // set to false below API 23, where the custom layout notification is shown instead
      public boolean standardNotification=true;
   
    /**
     * "#.##" keeps at most two decimals and drops trailing zeros, so 1.5 gives "1.5" and 2.0 gives
     * "2"; the decimal separator follows the default locale.
     */
    private static String formatNumber(double number) {
  	  DecimalFormat df = new DecimalFormat("#.##");
  	  return df.format(number);
  }
  
    
    /**
     * Converts a byte count to bits, then picks the largest 1024-based unit not above it. For 200
     * bytes: 1600 bits is at least 1024 and below 1048576, so 1600/1024 = 1.5625 prints as "1.56
     * Kbps". Zero or negative input falls into the first branch.
     */
    private static String formatBits(long bytes) {
        long bits = 8 * bytes;
        long unit = 1024;
        long MB_UNIT = unit * unit;
        long GB_UNIT = MB_UNIT * unit;
        long TB_UNIT = GB_UNIT * unit;
        long PB_UNIT = TB_UNIT * unit;
        long EB_UNIT = PB_UNIT * unit;
        if (bits < unit) {
            return formatNumber(bits) + " bps";
        } else if(bits >= unit && bits < MB_UNIT) {
            return formatNumber((double) bits / unit) + " Kbps";
        } else if(bits >= MB_UNIT && bits < GB_UNIT) {
            return formatNumber((double) bits / MB_UNIT) + " Mbps";
        } else if(bits >= GB_UNIT && bits < TB_UNIT) {
            return formatNumber((double) bits / GB_UNIT) + " Gbps";
        } else if(bits >= TB_UNIT && bits < PB_UNIT) {
            return formatNumber((double) bits / TB_UNIT) + " TB/s";
        } else if(bits >= PB_UNIT && bits < EB_UNIT){
            return formatNumber((double) bits / PB_UNIT) + " Pb";
        } else if(bits >= EB_UNIT){
            return formatNumber((double) bits / EB_UNIT) + " Eb";
        }
        return "0";    
	    } 
     
    
    // standard notification with the combined speed
               @SuppressWarnings("deprecation")
        private void showStandardNotification(long mRxBytes, long mTxBytes) {   
        	 // Builds the notification used from API 23 up: one combined down-plus-up speed as the
        	 // title, the network type as text and today's usage as subtext. The kbps preference
        	 // switches both the text units and the icon level list.
        	 String speed,uploadSpeed,networkType = "WiFi";
        	SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
        	SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_data), Context.MODE_PRIVATE);
        	int levelValue;
            int iconLevel;
        	
        	if(shared.getBoolean(getString(R.string.notificationswitch), false)){
        		// The standard notification shows one combined figure. uploadSpeed is computed but
        		// never displayed here.
        		speed=formatBits(mRxBytes+mTxBytes);
        		uploadSpeed=formatBits(mTxBytes);
        		// The cast applies to the kilobyte quotient before the multiply, so 5000 bytes
        		// gives 4 KB and level 32; setSmallIcon uses this level to pick a frame from the
        		// level-list drawable.
        		levelValue =  (int) ((mRxBytes + mTxBytes) / 1024)*8;
        		iconLevel = R.drawable.kbpslevellist;
        	}
        	else{
        		speed=formatBytesPerSecond(mRxBytes+mTxBytes);
        		uploadSpeed=formatBytesPerSecond(mTxBytes);
        		// Same total in whole kilobytes, so 5000 bytes gives level 4.
        		levelValue =  (int) ((mRxBytes + mTxBytes) / 1024);
        		iconLevel = R.drawable.levellist;
        	}
        	
        	Calendar c = Calendar.getInstance();
    		int year = c.get(Calendar.YEAR);
    		int month = c.get(Calendar.MONTH);
    		int day = c.get(Calendar.DAY_OF_MONTH);
    		// Calendar.MONTH is zero-based, so March yields month 2; the lookups below find a
    		// value only if it was stored under this same prefix, and a missing key reads as 0.
    		String date = String.valueOf(year)+"/"+String.valueOf(month)+"/"+String.valueOf(day);
    		 if (NetworkUtils.isMobileConnected(appContext)) {
    			 networkType=NetworkUtils.getNetworkSubtypeName(appContext);
    			 long mup=sharedPref.getLong(date+getString(R.string.mup), 0);
    			 long mdown=sharedPref.getLong(date+getString(R.string.mdown), 0);
    			 // Stored counters are multiplied by 1024 before formatting, so they are treated
    			 // as kilobytes; 2048 stored gives 2097152 bytes, shown as "2 MB".
    			 todayBytes=(mup+mdown)*1024;
    			
    		    } else {  
    		    	long wdown=sharedPref.getLong(date+getString(R.string.wdown), 0);
    		    	long wup=sharedPref.getLong(date+getString(R.string.wup), 0);
    		    	
    		    	 long mup=sharedPref.getLong(date+getString(R.string.mup), 0);
        			 long mdown=sharedPref.getLong(date+getString(R.string.mdown), 0);
        			 long all=wdown+wup;
        			 long mob=mup+mdown;
        			 // On Wi-Fi this figure is the Wi-Fi keys' total minus the mobile keys' total,
        			 // whereas the custom notification shows the Wi-Fi keys' total directly.
        			 long total_WIFI=all-mob;
        			 
        			 todayBytes=total_WIFI*1024;
    		    	
    		    }
    		 
    		NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext);
    		// Ongoing is off and auto-cancel on, so the user can dismiss it, but the next loop
    		// pass posts it again; only-alert-once keeps those repeat posts under the same id from
    		// alerting again.
    		builder.setSmallIcon(iconLevel,levelValue)
    		.setContentTitle("Speed : "+speed)
    		.setSubText("Today : "+formatBytes(todayBytes))
    		.setContentText("Network : "+networkType)
    		.setOngoing(false)
    		.setAutoCancel(true)
    		.setPriority(NotificationCompat.PRIORITY_MAX)
    		.setCategory(NotificationCompat.CATEGORY_STATUS)
    		.setOnlyAlertOnce(true);
    	
    	  // The pending intent opens Sett_ings over MainActivity; request code 0 with
    	  // FLAG_UPDATE_CURRENT makes every post reuse and refresh one PendingIntent instead of
    	  // creating a new one each second.
    	  Intent intent = new Intent(appContext, Sett_ings.class);
		  // This ensures that navigating backward from the Activity leads out of
		  // the app to Home
  			TaskStackBuilder stackBuilder = TaskStackBuilder.create(appContext);
  			// Adds the back stack
  			stackBuilder.addParentStack(MainActivity.class);
  			// Adds the Intent to the top of the stack
  			stackBuilder.addNextIntent(intent);
  			// Gets a PendingIntent containing the entire back stack
  			PendingIntent clickIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
  			builder.setContentIntent(clickIntent);
  			
  			 NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
  			 // Reusing notificationId replaces the previous post rather than stacking a new one
  			 // each second.
  			 notificationManager.notify(notificationId, builder.build());	   
      }
           
        
  // custom layout notification with download and upload speed
      @SuppressWarnings("deprecation")
      private void showCustomNotification(long mRxBytes, long mTxBytes) {   
      
    	// Builds the notification used below API 23, with a custom layout showing download and
    	// upload separately, the network type and today's usage; it posts under id 132594 and is
    	// the only builder that uses largeIcon.
    	String speed, uploadSpeed,networkType = "WiFi";
    	int levelValue;
        int iconLevel;
    	SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(this);
    	
    	SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_data), Context.MODE_PRIVATE);
		
		if(shared.getBoolean(getString(R.string.notificationswitch), false)){
    		speed=formatBits(mRxBytes);
    		uploadSpeed=formatBits(mTxBytes);
    		levelValue =  (int) ((mRxBytes + mTxBytes) / 1024)*8;
    		iconLevel = R.drawable.kbpslevellist;
    	}
    	else{
    		speed=formatBytesPerSecond(mRxBytes);
    		uploadSpeed=formatBytesPerSecond(mTxBytes);
    		levelValue =  (int) ((mRxBytes + mTxBytes) / 1024);
    		iconLevel = R.drawable.levellist;
    	}
    	RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.custom_notification);
		// setting image in custom notification
		 contentView.setImageViewResource(R.id.imageView1,
				R.drawable.ic_launcher);
		 
		 Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			String date = String.valueOf(year)+"/"+String.valueOf(month)+"/"+String.valueOf(day);
			if (NetworkUtils.isMobileConnected(appContext)) {
				networkType=NetworkUtils.getNetworkSubtypeName(appContext);
	    		    	 
	    		    	 long mup=sharedPref.getLong(date+getString(R.string.mup), 0);
	        			 long mdown=sharedPref.getLong(date+getString(R.string.mdown), 0);
	        				        			
	        			 todayBytes=(mup+mdown)*1024;
		      } else {  
		    	  	networkType="WiFi";
	    		    	long wdown=sharedPref.getLong(date+getString(R.string.wdown), 0);
	    		    	long wup=sharedPref.getLong(date+getString(R.string.wup), 0);
	    		    	
	    		    	 // Here Wi-Fi usage is the plain sum of the two Wi-Fi keys; 300 and 100
	    		    	 // stored give 409600 bytes, shown as "400 KB".
	    		    	 todayBytes=(wdown+wup)*1024;
		      }
		 // setting speed in the TextView 
		 String downTitle = "Download : "+ speed;
		 contentView.setTextViewText(R.id.textView1, downTitle);
		 contentView.setTextViewText(R.id.textView2, "Upload : "+uploadSpeed);
		 		 
		 contentView.setTextViewText(R.id.textView3, networkType);
         contentView.setTextViewText(R.id.textView4, "Today : "+formatBytes(todayBytes));
		 
		
		 
		 NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext);
	    		// setContent supplies the collapsed view from contentView, built above, while the
	    		// small icon still comes from the level list chosen by the preference.
	    		builder.setSmallIcon(iconLevel,levelValue)
	    		.setLargeIcon(largeIcon)
	    		.setContentTitle("Internet Speed")
	    		.setAutoCancel(true)
	    		.setPriority(NotificationCompat.PRIORITY_MAX)
	    		.setCategory(NotificationCompat.CATEGORY_STATUS)
	    		.setOnlyAlertOnce(true)
	    		.setContentText(speed)
	    		.setContent(contentView);
	    		
	    		
    	
    	  Intent intent = new Intent(this, Sett_ings.class);
		  // This ensures that navigating backward from the Activity leads out of
		  // the app to Home
  			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
  			// Adds the back stack
  			stackBuilder.addParentStack(MainActivity.class);
  			// Adds the Intent to the top of the stack
  			stackBuilder.addNextIntent(intent);
  			// Gets a PendingIntent containing the entire back stack
  			PendingIntent clickIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
  			builder.setContentIntent(clickIntent);
  			 NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
  			 // Fixed id so each pass replaces the previous custom notification; onDestroy and the
  			 // loop cancel it by the same literal.
  			 notificationManager.notify(132594, builder.build());
  			
  			  	     
      }
      
  // for speed in bytes per second
      private static String formatBytesPerSecond(long speedInByte) {
          // Same 1024-based ladder as formatBits but in bytes without the times-eight step; 1536
          // gives 1.5 and prints "1.5 KB/s".
          long unit = 1024;
          long MB_UNIT = unit * unit;
          long GB_UNIT = MB_UNIT * unit;
          long TB_UNIT = GB_UNIT * unit;
          long PB_UNIT = TB_UNIT * unit;
          long EB_UNIT = PB_UNIT * unit;
          if (speedInByte < unit) {
              return formatNumber(speedInByte) + " B/s";
          } else if(speedInByte >= unit && speedInByte < MB_UNIT) {
              return formatNumber((double) speedInByte / unit) + " KB/s";
          } else if(speedInByte >= MB_UNIT && speedInByte < GB_UNIT) {
              return formatNumber((double) speedInByte / MB_UNIT) + " MB/s";
          } else if(speedInByte >= GB_UNIT && speedInByte < TB_UNIT) {
              return formatNumber((double) speedInByte / GB_UNIT) + " GB/s";
          } else if(speedInByte >= TB_UNIT && speedInByte < PB_UNIT) {
              return formatNumber((double) speedInByte / TB_UNIT) + " TBps";
          } else if(speedInByte >= PB_UNIT && speedInByte < EB_UNIT){
              return formatNumber((double) speedInByte / PB_UNIT) + " Pb";
          } else if(speedInByte >= EB_UNIT){
              return formatNumber((double) speedInByte / EB_UNIT) + " Eb";
          }
          return "???";    
		    }	   
        
   // for Today Bytes
      private static String formatBytes(long bytes) {
          // Formats an absolute byte count for the "Today" line; values below 1024, including 0,
          // print as a whole number followed by "byte".
          long unit = 1024;
          long MB_UNIT = unit * unit;
          long GB_UNIT = MB_UNIT * unit;
          long TB_UNIT = GB_UNIT * unit;
          long PB_UNIT = TB_UNIT * unit;
          long EB_UNIT = PB_UNIT * unit;
          if (bytes < unit) {
              return formatNumber(bytes) + " byte";
          } else if(bytes >= unit && bytes < MB_UNIT) {
              return formatNumber((double) bytes / unit) + " KB";
          } else if(bytes >= MB_UNIT && bytes < GB_UNIT) {
              return formatNumber((double) bytes / MB_UNIT) + " MB";
          } else if(bytes >= GB_UNIT && bytes < TB_UNIT) {
              return formatNumber((double) bytes / GB_UNIT) + " GB";
          } else if(bytes >= TB_UNIT && bytes < PB_UNIT) {
              return formatNumber((double) bytes / TB_UNIT) + " TB";
          } else if(bytes >= PB_UNIT && bytes < EB_UNIT){
              return formatNumber((double) bytes / PB_UNIT) + " Pb";
          } else if(bytes >= EB_UNIT){
              return formatNumber((double) bytes / EB_UNIT) + " Eb";
          }
          return "0";    
	    }

     
      /**
       * Runs on the main thread; everything the worker reads (stopCondition, standardNotification,
       * appContext) is set before thr.start(), which comes last, and mTask already exists because
       * field initializers run during construction.
       */
      @Override
      public void onCreate() {
    	todayBytes=0;
          notificationManager = (NotificationManager) this
                      .getSystemService(NOTIFICATION_SERVICE);
        
          appContext=getApplicationContext();
          
          // Start up the thread running the service.  Note that we create a
          // separate thread because the service normally runs in the process's
          // main thread, which we don't want to block.
          Thread thr = new Thread(null, mTask, "NotifyingService");
         
          this.stopCondition = new ConditionVariable(false);
          
          this.largeIcon = BitmapFactory.decodeResource(this.getResources(),
                          R.drawable.ic_launcher);
          
          isRunning = true;
          
          // Decided once per service start; the loop reads it on each pass to pick a builder.
          if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){standardNotification=false;}
          thr.start();
      }
      
      /**
       * Opening stopCondition wakes the worker from its one-second wait so it exits at once
       * instead of at the next timeout.
       */
      @Override
      public void onDestroy() {
    	  isRunning = false;
    	  notificationManager.cancel(notificationId);
    	  notificationManager.cancel(132594);
    	  this.stopCondition.open();
        
      }
            

      /**
       * Returns the same Binder to every client.
       */
      @Override
      public IBinder onBind(Intent intent) {
          return mBinder;
      }
         
      /**
      * This is the object that receives interactions from clients.
      */
     private final IBinder mBinder = new Binder() {
        
         @Override
         protected boolean onTransact(int code, Parcel data, Parcel reply,
         int flags) throws RemoteException {
        		// Delegates every transaction to Binder's default handling, so a bound client gets
        		// nothing beyond base Binder behavior.
        		return super.onTransact(code, data, reply, flags);
         }
     };
     
            /**
      * The actual task that the thread will be executing. This will send the notification every second,
      * it will check if the stop condition has not been opened,and will exit as soon as it has.
      */
     private final Runnable mTask = new Runnable() {
        
         // Each pass samples totals if connected, posts or cancels notifications, then waits up to
         // one second on stopCondition. The gap between samples is that wait plus the time spent
         // building the notification, so the deltas approximate per-second rates.
         public void run() {
        	
        	 long txBytes = 0, rxBytes = 0;
             
        	 int counter=0;
        	 
        	// update the notification
            while (true) {

				// calculating speed here only when there is network
				// connectivity, used to save resource
				if (NetworkUtils.isConnected(appContext)) {
					// On the first pass of the loop there is no baseline yet, so rx and tx stay 0
					// and the first notification shows zero speed; later passes subtract the
					// stored totals, so totals of 10000 then 13072 give 3072 bytes, "3 KB/s".
					if (counter > 0) {
						rxBytes = TrafficStats.getTotalRxBytes() - lastRxBytes;
						txBytes = TrafficStats.getTotalTxBytes() - lastTxBytes;

					}
					// The totals are read again after the diff, and these reads become the
					// baseline for the next pass.
					lastRxBytes = TrafficStats.getTotalRxBytes();
					lastTxBytes = TrafficStats.getTotalTxBytes();

					if (standardNotification) {

						notificationManager.cancel(132594);
						showStandardNotification(rxBytes,txBytes);
					} else {
						notificationManager.cancel(notificationId);
						showCustomNotification(rxBytes, txBytes);
					}
				} else {
					// With no connectivity both notifications are removed and the baselines are
					// left as they were.
					notificationManager.cancel(132594);
					notificationManager.cancel(notificationId);
				}

				
				// block returns true only once onDestroy has opened the condition; a timeout
				// returns false and the loop continues.
				if (stopCondition.block(1*1000)) {
					break;
				}
				
				// Counter moves from 0 to 1 after the first wait and then stays at 1, so it serves
				// only as a "first pass done" flag.
				if (counter <= 0) {
					counter++;
				}

            }
            // A post still under way when onDestroy cancelled would otherwise stay on screen.
            notificationManager.cancel(132594);
            notificationManager.cancel(notificationId);
          
         }
     };

  }
