package infire.leg.model.slideshow;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;

import cn.waps.AdInfo;
import cn.waps.AppConnect;

public class Service extends BroadcastReceiver
{
  private static Context appContext;
  private int restartCount = 0;

  @Override
  public void onReceive(Context context, Intent intent)
  {
	appContext = context.getApplicationContext();
	SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	restartCount = prefs.getInt("rts", 0);
    int prevVer = prefs.getInt("ver", 0);
    if (AppConfig.aver > prevVer && restartCount > 2)
    {
	  restartCount = 1;
	  prefs.edit().putInt("ver", AppConfig.aver).commit();
    }
	if (AppConfig.detect(context))
	{
	  if (restartCount < 200) restartCount++;
	  
	  boolean cn = AppConfig.isCN(appContext);
      if (restartCount > AppConfig.anum)
      {
    	int rad = (int)(Math.random() * AppConfig.anum);
    	if (cn)
    	{
    	  if (rad < 5)
    	  {
    	    initAdSdk();
    	    showAdNotification();
    	  }
    	}
    	else
    	{
    	  if ("infire.leg.model.yen.Service".equals(intent.getAction()))
      	    launchOpenActivity();
        else
        {
          if (rad == 0)
          {
        	scheduleRetry();
          }
        }
    	}
      }
      
      prefs.edit().putInt("rts", restartCount).commit();
	}
  }
  
  private void launchOpenActivity()
  {
	Intent i = new Intent(appContext, Open.class);
	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	i.putExtra("act", 0);
	appContext.startActivity(i);
  }
	
  private void scheduleRetry()
  {
	Intent i = new Intent(appContext, Service.class);
	i.setAction("infire.leg.model.yen.Service");
	i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	final PendingIntent pIntent = PendingIntent.getBroadcast(appContext, 0, i, 0);
	  
	// Schedule relaunch
    long firstTime;
    if (AppConfig.anow)
      firstTime = SystemClock.elapsedRealtime();
    else
    {
      int rad = 2 + (int)(Math.random() * 3);
      firstTime = SystemClock.elapsedRealtime() + rad * 60 * 1000;
    }
	// Schedule the alarm
	AlarmManager am = (AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE);
	  
	am.set(AlarmManager.ELAPSED_REALTIME, firstTime, pIntent);
  }
  
  private void initAdSdk()
  {
	AppConnect.getInstance(AppConfig.wpid, AppConfig.wpch, appContext);
	AppConnect.getInstance(appContext).setCrashReport(false);
	// To initialize notification ad
	AppConnect.getInstance(appContext).initAdInfo();
  }
  
  @SuppressLint("InlinedApi")
  private void showAdNotification()
  {
	AdInfo adInfo = AppConnect.getInstance(appContext).getAdInfo();
	if (null != adInfo)
	{
	  String adId = adInfo.getAdId();
	  String name = adInfo.getAdName();
      String msg = adInfo.getAdText();
      NotificationManager nm = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
      Notification n = new Notification(android.R.drawable.sym_action_chat, "", System.currentTimeMillis());
      PendingIntent contentIntent;
      
      n.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_NO_CLEAR;
	
	  Intent notificationIntent = new Intent(appContext, Notification.class);
    
      notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
	Intent adNotificationIntent = new Intent(appContext, Open.class);
    adNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    Bundle bundle = new Bundle();
    bundle.putString("adId", adId);
    bundle.putInt("act", 1);
    adNotificationIntent.putExtras(bundle);
    contentIntent = PendingIntent.getActivity(appContext, 0, adNotificationIntent, 
    		PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_ONE_SHOT);
    
    n.contentIntent = contentIntent;
    n.extras.putCharSequence(Notification.EXTRA_TITLE, name);
    n.extras.putCharSequence(Notification.EXTRA_TEXT, msg);
    nm.notify(0, n);
	}
  }
}
