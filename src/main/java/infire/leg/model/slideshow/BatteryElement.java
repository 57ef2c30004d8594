/*
 * Shows the battery level with digit frames, optional level images and static dial, percent and
 * cover frames. parseTag records bitmap file names and adds frames typed by their position in
 * levelTags; level images get types from levelTags.length upward. prepare registers a
 * battery-changed receiver and preloads the digit bitmaps, and dispose unregisters the receiver.
 * draw uses batteryLevel, the digit strings and animationState to choose the frames to show.
 */
package infire.leg.model.slideshow;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;

public final class BatteryElement extends Effect {

	int batteryLevel;

	int animationState;

	private BroadcastReceiver batteryReceiver;

	private String[] levelTags = {"dial", "leveltext100", "leveltext10", "leveltext1", "leveltextpercent", "cover"};

	private int levelImageCount = 0;

	private int levelImageIndex = 0;

	/**
	 * Time of the last level image step; with animationState 2 the shown image moves on once more
	 * than 500 ms have passed.
	 */
	private long lastIndexTime = 0L;

	int percentWidth;

	String onesDigit = "0";

	String tensDigit = "0";

	String hundredsDigit = "0";

	int tensWidth;

	int hundredsWidth;

	/**
	 * Maps bitmap keys from bitmap tags to file names; digits are looked up as "0" to "9".
	 */
	private Hashtable bitmapMap = new Hashtable();

	// used to find out the value of framewidth, frameheight
	private int maxWidth;

	private int maxHeight;

	public BatteryElement(String name) {
		super(name);
	}

	/**
	 * referencePoint is the digit's place value. Example: level 5 has tensDigit "0", and 5 is not
	 * above 10, so the tens frame is skipped; at level 100 the same "0" is drawn. The bitmap is
	 * fetched through the resource cache on every draw.
	 */
	private void drawLevelDigit(Frame frame, Canvas canvas, String levelDigit, int referencePoint) {
		// a leading zero is drawn only when "showzero" is set or the level has that many digits
		if (!"0".equalsIgnoreCase(levelDigit) || "1".equalsIgnoreCase(frame.getAttribute("showzero")) || batteryLevel > referencePoint) {
			frame.setBitmap(engine.getResourceCache().loadBitmap((String) bitmapMap.get(levelDigit)));
			drawFrame(frame, canvas);
		}
	}

	@Override
	public final void prepare() {
		// Paired with unregisterReceiver in dispose(). A prepare without a dispose leaves the receiver
		// registered.
		batteryReceiver = new BatteryReceiver(this);
		IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		engine.getContext().registerReceiver(batteryReceiver, batteryFilter);

		// preload the level digits
		for (int i = 0; i < 10; i++) {
			String key = String.valueOf(i);
			String filename = (String) bitmapMap.get(key);

			if (filename != null) {
				ResourceCache cache = engine.getResourceCache();
				cache.preload(filename, maxWidth, maxHeight);
			}
		}
	}

	@Override
	public final void draw(Canvas canvas, Paint paint) {
		if (visible) {
			int framesize = frameCount();
			int type = 0;
			Frame frame;

			for (int i = 0; i < framesize; i++) {
				frame = getFrame(i);
				type = frame.getType();

				switch (type) {
				case 0: // background
				case 5: // cover
				case 4: // percentage
					drawFrame(frame, canvas);

					break;

				case 3: // one
					drawLevelDigit(frame, canvas, onesDigit, 1);

					break;

				case 2: // ten
					drawLevelDigit(frame, canvas, tensDigit, 10);

					break;

				case 1: // hundred
					drawLevelDigit(frame, canvas, hundredsDigit, 100);

					break;

				default: // Level Image
					if (animationState == 2) {
						long timeinterval = System.currentTimeMillis() - lastIndexTime;
						final long intervalConst = 500; // change every half
														// second

						if (timeinterval > intervalConst) {
							levelImageIndex++;

							if (levelImageIndex >= levelImageCount) {
								levelImageIndex = 0;
							}

							lastIndexTime = System.currentTimeMillis();
						}

						// Level image types start at levelTags.length, so image 0 is type 6. Only
						// the current index is drawn, so with three images the types cycle 6, 7,
						// 8, 6.
						if (type == levelTags.length + levelImageIndex) {
							drawFrame(frame, canvas);
						}
					}
					else if (type >= levelTags.length && type < levelTags.length + levelImageCount) {
						// check type, find out what level
						int min = Integer.parseInt(frame.getAttribute("min"));
						int max = Integer.parseInt(frame.getAttribute("max"));

						if (min <= batteryLevel && batteryLevel <= max) {
							drawFrame(frame, canvas);
						}
					}
				}
			}
		}
	}

	@Override
	public final boolean parseTag(String tag, XmlPullParser parser) {
		try {
			if ("bitmap".equalsIgnoreCase(tag)) {
				String key = parser.getAttributeValue(null, "key");
				String bmp = parser.getAttributeValue(null, "bmp");
				bitmapMap.put(key, bmp);

				return true;
			}
			else {
				int idx = Utils.indexOf(tag, levelTags);

				if (idx >= 0) {
					Frame frame = new Frame(this, idx, parser);
					addFrame(frame);

					switch (idx) {
					case 1: // hundreds
					case 2: // tens
					case 3: // ones
						// Only the three digit frames count toward the size used for preloading
						// digit bitmaps in prepare.
						if (frame.getWidth() > maxWidth) {
							maxWidth = frame.getWidth();
						}

						if (frame.getHeight() > maxHeight) {
							maxHeight = frame.getHeight();
						}

						break;

					default:
						break;
					}

					return true;
				}
				else if ("levelimage".equalsIgnoreCase(tag)) {
					// Level images get consecutive types, and levelImageCount bounds both the
					// animation cycle and the type range that draw checks.
					addFrame(new Frame(this, levelTags.length + levelImageCount, parser));
					levelImageCount++;

					return true;
				}
			}
		}
		catch (Exception e) {
			Log.e("OSLW2.5.0", "SLBatteryLevel.initComponent <" + tag + "> exception:" + e.toString());
		}

		return false;
	}

	@Override
	public final void dispose() {
		super.dispose();

		if (batteryReceiver != null) {
			// Exceptions are ignored, so dispose still completes if the receiver is no longer
			// registered.
			try {
				engine.getContext().unregisterReceiver(batteryReceiver);
			}
			catch (Exception ignore) {
			}
		}
	}

} // BatteryElement
