/*
 * Draws a twelve-hour analog clock from frames defined in XML. parseTag turns the dial, hand and
 * cover tags into frames, reads an optional center and reads an optional GMT offset. prepare fixes
 * the rotation center, and scaleLayout later rescales it from the stored base values. On each draw
 * the current time, shifted by the offset, sets the angle at which each hand frame is rotated
 * about that center.
 */
package infire.leg.model.slideshow;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Calendar;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;

// clock element supports only twelve hour clocks
public final class AnalogClockElement extends Effect {

	/**
	 * The index in this array becomes the frame type that draw switches on: 0 dial, 1 hour, 2
	 * minute, 3 second, 4 cover.
	 */
	private String[] handTags = {"dial", "hhand", "mhand", "shand", "cover"};

	/**
	 * -1 means no center was parsed from XML; prepare checks both coordinates against zero.
	 */
	private int centerY = -1;

	private int gmtValue;

	private int localGmtOffset;

	/**
	 * Minutes added to the local time so that the clock shows the zone given in gmtValue; zero
	 * keeps local time.
	 */
	private int gmtDelta;

	private int seconds;

	private int minutes;

	private int hours;

	private int centerX = -1;

	private int centerXBase;

	private int centerYBase;

	public AnalogClockElement(String name) {
		super(name);

		// Offset in minutes now, daylight saving included as in the local time; e.g. +8 hours gives 480.
		localGmtOffset = gmtValue = (TimeZone.getDefault().getOffset(System.currentTimeMillis())) / 1000 / 60;

		gmtDelta = 0;
	}

	private void drawRotatedHand(Frame frame, Canvas canvas, float angle) {
		// save and restore bracket the rotation so it does not carry over to the frames drawn
		// after this hand.
		canvas.save();

		if (usesAnchor()) {
			canvas.rotate(angle, anchor.x + centerX, anchor.y + centerY);
		}
		else {
			canvas.rotate(angle, x + centerX + OslwEngine.offsetX, y + centerY + OslwEngine.offsetY);
		}

		drawFrame(frame, canvas);
		canvas.restore();
	}

	@Override
	public final void prepare() {
		// A center parsed from XML is scaled by OslwEngine.scale. Otherwise the dial's center is
		// used, e.g. left 10 and right 110 give x 60.
		if (centerX >= 0 && centerY >= 0) {
			centerXBase = centerX = (int) (centerX * OslwEngine.scale);
			centerYBase = centerY = (int) (centerY * OslwEngine.scale);
		}
		else {
			Frame dial = findFrame(0);

			if (dial != null) {
				// set the center of dial as the center to draw
				Rect rect = dial.getBounds();
				centerXBase = centerX = (rect.right - rect.left) / 2 + rect.left;
				centerYBase = centerY = (rect.bottom - rect.top) / 2 + rect.top;
			}
			else {
				// use the center of the component as the center to draw
				centerXBase = centerX = width / 2;
				centerYBase = centerY = height / 2;
			}
		}
	}

	@Override
	public final void draw(Canvas canvas, Paint paint) {
		if (visible) {
			int framesize = frameCount();
			int type = 0;
			Frame frame;
			// angle of the hour hand
			float hourAngle;

			// setup time calculation and drawing
			Calendar calendar = Calendar.getInstance();

			if (gmtDelta != 0) {
				calendar.add(Calendar.MINUTE, gmtDelta);
			}

			// HOUR runs from 0 to 11, so noon and midnight both give 0. Example at 3:30: 3 * 30 +
			// 30 / 2 gives 105 degrees for the hour hand, and the minute hand gets 30 * 6 = 180.
			hours = calendar.get(Calendar.HOUR);
			minutes = calendar.get(Calendar.MINUTE);
			seconds = calendar.get(Calendar.SECOND);
			hourAngle = (hours * 360.0f / 12) + (minutes / 2.0f);

			for (int i = 0; i < framesize; i++) {
				frame = getFrame(i);
				type = frame.getType();

				switch (type) {
				case 0: // background
				case 4: // cover
					drawFrame(frame, canvas);

					break;

				case 1:
					drawRotatedHand(frame, canvas, hourAngle);

					break;

				case 2:
					drawRotatedHand(frame, canvas, (minutes * 360.0f / 60));

					break;

				case 3:
					drawRotatedHand(frame, canvas, (seconds * 360.0f / 60));

					break;
				}
			}
		}
	}

	@Override
	public final boolean scaleLayout(float scale) {
		boolean scaled = false;

		if (super.scaleLayout(scale)) {
			// Scaling starts from the base values, so repeated calls do not compound. The center
			// changes only when the superclass reports a rescale.
			centerX = (int) (centerXBase * scale);
			centerY = (int) (centerYBase * scale);
			scaled = true;
		}

		return scaled;
	}

	@Override
	public final boolean parseTag(String tag, XmlPullParser parser) {
		try {
			if ("center".equalsIgnoreCase(tag)) {
				centerXBase = centerX = Integer.parseInt(parser.getAttributeValue(null, "x"));
				centerYBase = centerY = Integer.parseInt(parser.getAttributeValue(null, "y"));

				return true;
			}
			else if ("gmt".equalsIgnoreCase(tag)) {
				// The value is in minutes, like localGmtOffset. Example: local 480 with gmt 540
				// gives a delta of 60, and local 480 with gmt 0 gives -480; every branch amounts
				// to gmtValue minus localGmtOffset.
				gmtValue = Integer.parseInt(parser.getAttributeValue(null, "value"));

				if (gmtValue > localGmtOffset) {
					gmtDelta = (gmtValue - localGmtOffset);
				}
				else if (localGmtOffset > gmtValue) {
					gmtDelta = (localGmtOffset - gmtValue) * (-1);
				}
				else {
					gmtDelta = 0;
				}

				return true;
			}
			else {
				// Each matching tag adds one frame, so frames are drawn in the order their tags
				// appear in the XML; unknown tags and parse exceptions return false.
				int idx = Utils.indexOf(tag, handTags);

				if (idx >= 0) {
					addFrame(new Frame(this, idx, parser));

					return true;
				}
			}
		}
		catch (Exception ignore) {
		}

		return false;
	}

} // AnalogClockElement
