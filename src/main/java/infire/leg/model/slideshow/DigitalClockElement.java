package infire.leg.model.slideshow;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Calendar;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;

/**
 * The time as digit images: frame types are indexes into clockTags, and the digits' images come
 * from bitmap tags by key ("0" to "9"). The hours run 0 to 23, or 1 to 12 when the element's
 * format attribute is "12".
 */
public final class DigitalClockElement extends Effect {

	private String[] clockTags = {"hour10", "hour1", "colon", "minute10", "minute1"};

	private Hashtable bitmapMap = new Hashtable();

	private boolean twelveHours;

	// the largest digit frame, the size the digits are preloaded at
	private int maxWidth;

	private int maxHeight;

	public DigitalClockElement(String name) {
		super(name);
	}

	/** Draws the digit's image; a zero only when shown. */
	private void drawDigit(Frame frame, Canvas canvas, int digit, boolean zeroShown) {
		if (digit != 0 || zeroShown) {
			frame.setBitmap(engine.getResourceCache().loadBitmap((String) bitmapMap.get(String.valueOf(digit))));
			drawFrame(frame, canvas);
		}
	}

	@Override
	public final boolean load(OslwEngine engine, XmlPullParser parser, int index) throws Exception {
		twelveHours = "12".equals(parser.getAttributeValue(null, "format"));
		return super.load(engine, parser, index);
	}

	@Override
	public final void prepare() {
		for (int i = 0; i < 10; i++) {
			engine.getResourceCache().preload((String) bitmapMap.get(String.valueOf(i)), maxWidth, maxHeight);
		}
	}

	@Override
	public final void draw(Canvas canvas, Paint paint) {
		Calendar calendar = Calendar.getInstance();
		int hours = calendar.get(twelveHours ? Calendar.HOUR : Calendar.HOUR_OF_DAY);
		int minutes = calendar.get(Calendar.MINUTE);
		if (twelveHours && hours == 0) {
			hours = 12;
		}

		for (int i = 0; i < frameCount(); i++) {
			Frame frame = getFrame(i);
			switch (frame.getType()) {
			case 0: // the hour's leading zero is drawn only when showzero is "1"
				drawDigit(frame, canvas, hours / 10, "1".equals(frame.getAttribute("showzero")));
				break;
			case 1:
				drawDigit(frame, canvas, hours % 10, true);
				break;
			case 3:
				drawDigit(frame, canvas, minutes / 10, true);
				break;
			case 4:
				drawDigit(frame, canvas, minutes % 10, true);
				break;
			default: // colon
				drawFrame(frame, canvas);
			}
		}
	}

	@Override
	public final boolean parseTag(String tag, XmlPullParser parser) {
		if ("bitmap".equalsIgnoreCase(tag)) {
			bitmapMap.put(parser.getAttributeValue(null, "key"), parser.getAttributeValue(null, "bmp"));
			return true;
		}
		int idx = Utils.indexOf(tag, clockTags);
		if (idx >= 0) {
			Frame frame = new Frame(this, idx, parser);
			addFrame(frame);
			if (idx != 2) {
				maxWidth = Math.max(maxWidth, frame.getWidth());
				maxHeight = Math.max(maxHeight, frame.getHeight());
			}
			return true;
		}
		return false;
	}

} // DigitalClockElement
