package infire.leg.model.slideshow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Hands the battery's state, from ACTION_BATTERY_CHANGED, to its element: the level in percent,
 * its three digits, and animation state 2 while charging (the level images cycle), else 0.
 */
final class BatteryReceiver extends BroadcastReceiver {

	private BatteryElement element;

	BatteryReceiver(BatteryElement element) {
		this.element = element;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		element.batteryLevel = level;
		element.hundredsDigit = String.valueOf(level / 100);
		element.tensDigit = String.valueOf(level / 10 % 10);
		element.onesDigit = String.valueOf(level % 10);
		boolean charging = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0) == BatteryManager.BATTERY_STATUS_CHARGING;
		element.animationState = charging ? 2 : 0;
	}

} // BatteryReceiver
