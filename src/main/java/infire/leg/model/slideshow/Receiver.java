package infire.leg.model.slideshow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcast that Settings sends after a change that needs the layout loaded again.
 */
public class Receiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The next showing of the wallpaper reloads the layout.
		LiveService.markInitialized();

		// A running service reloads now as well.
		if (LiveService.getInstance() != null) {
			LiveService.getInstance().refreshEngine();
		}
	}

} // Receiver
