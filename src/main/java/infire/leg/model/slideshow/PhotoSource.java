package infire.leg.model.slideshow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

/**
 * The photos the photo elements show, by name: the bundled img/ assets (source 0) or the image
 * files of a folder (source 1). It follows the battery and wifi until close().
 */
public final class PhotoSource {

	/** The battery in percent, -1 when unknown; BatteryWifiReceiver sets it. */
	int batteryLevel = -1;

	/** The battery's status, as BatteryWifiReceiver stores it. */
	int wifiState;

	boolean wifiEnabled;

	private Context context;

	private int source;

	private Vector<PhotoInfo> photos = new Vector<PhotoInfo>();

	private BroadcastReceiver receiver = new BatteryWifiReceiver(this);

	public PhotoSource(Context context, String folder, boolean recursive, int source) {
		this.context = context;
		this.source = source;

		// Asset keys carry the "img/" prefix; folder keys carry the folder's path.
		String dir = source == 1 ? folder : "img";
		String[] names;
		try {
			// File.list gives null for a missing folder, and an assets failure is treated the same
			// way: no photos.
			names = source == 1 ? new File(folder).list() : context.getAssets().list(dir);
		}
		catch (IOException e) {
			names = null;
		}
		if (names != null) {
			// Sorted, so the photos come in name order.
			Arrays.sort(names);
			for (int i = 0; i < names.length; i++) {
				// Matched on the lower-cased name, so "A.JPG" counts, as do both ".jpg" and
				// ".jpeg".
				if (names[i].toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp)")) {
					photos.add(new PhotoInfo(dir + "/" + names[i], names[i], "", "", null));
				}
			}
		}

		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// Stays registered with the context until close() is called.
		context.registerReceiver(receiver, filter);
	}

	final Vector<PhotoInfo> getPhotos() {
		return photos;
	}

	/**
	 * Decodes a photo; a folder's photo no larger than it needs to be for width x height. Null
	 * when it can't be read.
	 */
	final Bitmap loadBitmap(PhotoInfo photo, int width, int height) {
		if (source == 1) {
			// Folder photos are scaled down as they decode; assets decode at full size.
			return Utils.loadBitmap(photo.getKey(), width, height, false);
		}
		try {
			InputStream in = context.getAssets().open(photo.getKey());
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		}
		catch (IOException e) {
			return null;
		}
	}

	/** Stops following the battery and wifi. */
	public final void close() {
		context.unregisterReceiver(receiver);
	}

} // PhotoSource
