/*
 * Draws today's date from frames defined in XML: a day name, a month name, two day-of-month
 * digits, four year digits, and dial and cover frames. parseTag fills bitmapMap with key-to-file
 * entries and adds frames typed by their position in calendarTags. prepare preloads the digit, day
 * and month bitmaps, and draw reads the date on every call. A name reaches its bitmap in two
 * steps: a Calendar field value maps to a short name, and that name is the bitmapMap key.
 */
package infire.leg.model.slideshow;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;

public final class CalendarElement extends Effect {

	/**
	 * Frame types are indices into this array: 0 dial, 1 day of week, 2 month, 3 and 4 day digits,
	 * 5 to 8 year digits, 9 cover.
	 */
	private String[] calendarTags = {"dial", "dayofweek", "month", "dayofmonth10", "dayofmonth1", "year1000", "year100", "year10", "year1", "cover"};

	private Hashtable bitmapMap = new Hashtable();

	/**
	 * Keys are Calendar day constants as strings; for example, "1" (Sunday) maps to "sun".
	 */
	private Hashtable dayNames = new Hashtable();

	/**
	 * Month keys start at "0" because Calendar months are zero-based.
	 */
	private Hashtable monthNames = new Hashtable();

	private String monthName;

	private String dayName;

	private String yearThousandsDigit;

	private String yearHundredsDigit;

	private String yearTensDigit;

	private String yearOnesDigit;

	private String dayTensDigit;

	private String dayOnesDigit;

	// used to find out the value of framewidth, frameheight
	private int maxWidth;

	private int maxHeight;

	private int year;

	private int dayOfMonth;

	public CalendarElement(String name) {
		super(name);

		dayNames.put(String.valueOf(Calendar.SUNDAY), "sun");
		dayNames.put(String.valueOf(Calendar.MONDAY), "mon");
		dayNames.put(String.valueOf(Calendar.TUESDAY), "tue");
		dayNames.put(String.valueOf(Calendar.WEDNESDAY), "wed");
		dayNames.put(String.valueOf(Calendar.THURSDAY), "thu");
		dayNames.put(String.valueOf(Calendar.FRIDAY), "fri");
		dayNames.put(String.valueOf(Calendar.SATURDAY), "sat");
		monthNames.put(String.valueOf(Calendar.JANUARY), "jan");
		monthNames.put(String.valueOf(Calendar.FEBRUARY), "feb");
		monthNames.put(String.valueOf(Calendar.MARCH), "mar");
		monthNames.put(String.valueOf(Calendar.APRIL), "apr");
		monthNames.put(String.valueOf(Calendar.MAY), "may");
		monthNames.put(String.valueOf(Calendar.JUNE), "jun");
		monthNames.put(String.valueOf(Calendar.JULY), "jul");
		monthNames.put(String.valueOf(Calendar.AUGUST), "aug");
		monthNames.put(String.valueOf(Calendar.SEPTEMBER), "sep");
		monthNames.put(String.valueOf(Calendar.OCTOBER), "oct");
		monthNames.put(String.valueOf(Calendar.NOVEMBER), "nov");
		monthNames.put(String.valueOf(Calendar.DECEMBER), "dec");
	}

	/**
	 * reference is the digit's place value; a "0" is skipped unless showzero is 1 or value exceeds
	 * reference. Example: day 7 gives tens digit "0", and 7 is not above 10, so the tens frame
	 * stays hidden.
	 */
	private void drawValueDigit(Frame frame, Canvas canvas, String digit, int value, int reference) {
		if (!"0".equalsIgnoreCase(digit) || "1".equalsIgnoreCase(frame.getAttribute("showzero")) || value > reference) {
			frame.setBitmap(engine.getResourceCache().loadBitmap((String) bitmapMap.get(digit)));
			drawFrame(frame, canvas);
		}
	}

	@Override
	public final void prepare() {
		// preload images which can be one digits from 0 to 9
		for (int i = 0; i < 10; i++) {
			String key = String.valueOf(i); // digit
			String filename = (String) bitmapMap.get(key);

			if (filename != null) {
				ResourceCache cache = engine.getResourceCache();
				cache.preload(filename, maxWidth, maxHeight);
			}
		}

		// preload day name
		Frame dayofweek = findFrame(1);
		String filename = null;
		// elements() yields the map values, so names such as "sun" are the bitmap keys preloaded
		// here, at the size of the day-of-week frame.
		Enumeration keys = dayNames.elements();

		while (keys.hasMoreElements()) {
			String daynameKey = (String) keys.nextElement();

			if (daynameKey != null) {
				filename = (String) bitmapMap.get(daynameKey);

				if (filename != null) {
					engine.getResourceCache().preload(filename, dayofweek.getWidth(), dayofweek.getHeight());
				}
			}
		}

		Frame month = findFrame(2);
		// As with day names, month names serve as the keys and are preloaded at the size of the
		// month frame.
		keys = monthNames.elements();

		while (keys.hasMoreElements()) {
			String monthnameKey = (String) keys.nextElement();

			if (monthnameKey != null) {
				filename = (String) bitmapMap.get(monthnameKey);

				if (filename != null) {
					engine.getResourceCache().preload(filename, month.getWidth(), month.getHeight());
				}
			}
		}
	}

	@Override
	public final void draw(Canvas canvas, Paint paint) {
		if (visible) {
			int framesize = frameCount();
			Frame frame;
			int type = 0;
			Calendar calendar = Calendar.getInstance();
			dayName = (String) dayNames.get(String.valueOf(calendar.get(Calendar.DAY_OF_WEEK)));
			monthName = (String) monthNames.get(String.valueOf(calendar.get(Calendar.MONTH)));
			dayOfMonth = calendar.get(Calendar.DATE);
			year = calendar.get(Calendar.YEAR);

			// Both branches give the same digits for 1 to 9. For example, 7 gives "0" and "7", and
			// 23 gives "2" and "3".
			if (dayOfMonth < 10) {
				dayTensDigit = "0";
				dayOnesDigit = String.valueOf(dayOfMonth);
			}
			else {
				dayTensDigit = String.valueOf(dayOfMonth / 10);
				dayOnesDigit = String.valueOf(dayOfMonth % 10);
			}

			String yearValue = String.valueOf(year);
			// The substrings take exactly four characters, so the year must have four digits. For
			// years above 1000 the value exceeds every reference, so a zero in any year position
			// is still drawn.
			yearThousandsDigit = yearValue.substring(0, 1);
			yearHundredsDigit = yearValue.substring(1, 2);
			yearTensDigit = yearValue.substring(2, 3);
			yearOnesDigit = yearValue.substring(3, 4);

			for (int i = 0; i < framesize; i++) {
				frame = getFrame(i);
				type = frame.getType();

				switch (type) {
				case 0: // background
				case 9: // cover
					drawFrame(frame, canvas);

					break;

				case 1: // day of week
					// Value 1 with reference 0 means the name frame is drawn whenever its name is
					// not "0".
					drawValueDigit(frame, canvas, dayName, 1, 0);

					break;

				case 2:
					drawValueDigit(frame, canvas, monthName, 1, 0);

					break;

				case 3: // day of month 10 digit
					drawValueDigit(frame, canvas, dayTensDigit, dayOfMonth, 10);

					break;

				case 4: // dayOfMonth
					drawValueDigit(frame, canvas, dayOnesDigit, dayOfMonth, 1);

					break;

				case 5:

					drawValueDigit(frame, canvas, yearThousandsDigit, year, 1000);

					break;

				case 6:

					drawValueDigit(frame, canvas, yearHundredsDigit, year, 100);

					break;

				case 7:

					drawValueDigit(frame, canvas, yearTensDigit, year, 10);

					break;

				case 8:
					drawValueDigit(frame, canvas, yearOnesDigit, year, 1);

					break;

				default:
					break;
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
				int idx = Utils.indexOf(tag, calendarTags);

				if (idx >= 0) {
					Frame frame = new Frame(this, idx, parser);
					addFrame(frame);

					// Only digit frames set the preload size for digit bitmaps; in prepare, name
					// frames use their own sizes.
					switch (idx) {
					case 3: // day of month tens
					case 4: // day of month ones
					case 8: // year ones
					case 7: // year tens
					case 6: // year hundreds
					case 5: // year thousands
						// tracks the max width
						if (frame.getWidth() > maxWidth) {
							maxWidth = frame.getWidth();
						}

						// tracks the max height
						if (frame.getHeight() > maxHeight) {
							maxHeight = frame.getHeight();
						}

						break;
					}

					return true;
				}
			}
		}
		catch (Exception e) {
			Log.e("OSLW2.5.0", "SLCalendar.initComponent() <" + tag + "> exception: " + e.toString());
		}

		return false;
	}

} // CalendarElement
