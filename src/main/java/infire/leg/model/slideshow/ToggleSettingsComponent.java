package infire.leg.model.slideshow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.net.wifi.WifiManager;

import org.xmlpull.v1.XmlPullParser;

/**
 * A switch for a device setting, named by the element's setting attribute: "wifi", or "sound" (the
 * ringer, normal or silent). It shows its on or off frame as the setting stands and flips the
 * setting when touched.
 */
public final class ToggleSettingsComponent extends Effect {

	/**
	 * Tag "off" becomes frame 0 and "on" frame 1, matching isOn() ? 1 : 0.
	 */
	private String[] stateTags = {"off", "on"};

	private String setting;

	public ToggleSettingsComponent(String name) {
		super(name);
	}

	private WifiManager wifiManager() {
		return (WifiManager) engine.getContext().getSystemService(Context.WIFI_SERVICE);
	}

	private AudioManager audioManager() {
		return (AudioManager) engine.getContext().getSystemService(Context.AUDIO_SERVICE);
	}

	private boolean isOn() {
		if ("wifi".equals(setting)) {
			return wifiManager().isWifiEnabled();
		}
		// Any setting other than "wifi" reads the ringer, and vibrate counts as off.
		return audioManager().getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
	}

	@Override
	public final boolean load(OslwEngine engine, XmlPullParser parser, int index) throws Exception {
		setting = parser.getAttributeValue(null, "setting");
		return super.load(engine, parser, index);
	}

	@Override
	public final void draw(Canvas canvas, Paint paint) {
		// Read on every draw, so a change made elsewhere shows too.
		drawFrame(findFrame(isOn() ? 1 : 0), canvas);
	}

	@Override
	public final boolean onTouchDown(int touchX, int touchY) {
		if ("wifi".equals(setting)) {
			wifiManager().setWifiEnabled(!isOn());
		}
		else {
			// Normal goes to silent; silent and vibrate both go to normal.
			audioManager().setRingerMode(isOn() ? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_NORMAL);
		}
		return true;
	}

	@Override
	public final boolean parseTag(String tag, XmlPullParser parser) {
		// Tags match ignoring case.
		int idx = Utils.indexOf(tag, stateTags);
		if (idx >= 0) {
			addFrame(new Frame(this, idx, parser));
			return true;
		}
		return false;
	}

} // ToggleSettingsComponent
