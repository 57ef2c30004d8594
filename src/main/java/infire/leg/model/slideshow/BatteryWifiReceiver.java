/*
 * Broadcast receiver that copies battery and Wi-Fi broadcasts into fields of the owning
 * PhotoSource. A battery broadcast sets the battery percentage, or -1 when the level or scale
 * extra is missing, and also stores the status extra in wifiState. A Wi-Fi state broadcast asks
 * the system WifiManager whether Wi-Fi is enabled.
 */
package infire.leg.model.slideshow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

final class BatteryWifiReceiver extends BroadcastReceiver 
{
    BatteryWifiReceiver( PhotoSource owner )
    {
        this.owner = owner;
    }
    
	public final void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		if ( action.equals(Intent.ACTION_BATTERY_CHANGED ) )
		{
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            owner.wifiState = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);            
			// The level is reset to -1 first, so a broadcast without usable extras never leaves an
			// older reading in place.
			owner.batteryLevel = -1;
			// A scale of zero is rejected to avoid dividing by it; for example, level 45 and scale
			// 50 give 45 * 100 / 50 = 90 percent, with integer division truncating any fraction.
			if ( level >= 0 && scale > 0 )
				owner.batteryLevel = level * 100 / scale;													
		}		
		else if ( action.equals( WifiManager.WIFI_STATE_CHANGED_ACTION ) )
		{			
			WifiManager mgr = (WifiManager)context.getSystemService( Context.WIFI_SERVICE );
			owner.wifiEnabled = mgr.isWifiEnabled();			
		}
	}

	private PhotoSource owner;
	
}
