package infire.leg.model.slideshow;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;

/**
 * An image per part of the day: each hourimage frame holds the hours from its min to its max
 * (0 to 23, both inclusive), and those holding the current hour are drawn.
 */
public final class HourClockElement extends Effect {

	public HourClockElement(String name) {
		super(name);
	}

	@Override
	public final void draw(Canvas canvas, Paint paint) {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		for (int i = 0; i < frameCount(); i++) {
			Frame frame = getFrame(i);
			// Both bounds are inclusive and frames may overlap, so several frames can be drawn in
			// one pass. A frame without min or max makes parseInt throw.
			if (Integer.parseInt(frame.getAttribute("min")) <= hour && hour <= Integer.parseInt(frame.getAttribute("max"))) {
				drawFrame(frame, canvas);
			}
		}
	}

	@Override
	public final boolean parseTag(String tag, XmlPullParser parser) {
		if ("hourimage".equalsIgnoreCase(tag)) {
			addFrame(new Frame(this, 0, parser));
			return true;
		}
		return false;
	}

} // HourClockElement
