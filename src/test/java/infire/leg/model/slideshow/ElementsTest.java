/*
 * Robolectric tests that write small layouts, load them into an OslwEngine and check each element
 * by reading single pixels of a 480x800 bitmap the engine draws into. load writes the XML and
 * solid test images through Layouts, loads the layout, then stops and joins the animation thread
 * so each test drives tick() and drawing itself. pixel clears the screen before every draw, so a
 * pixel no element paints reads 0. Clock tests move the default time zone with time() rather than
 * the clock, and reset() restores the zone and the engine's static background flags after each
 * test.
 */
package infire.leg.model.slideshow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ElementsTest {

	/**
	 * A full-screen background whose colour 0 is drawn opaque, so spots no element covers read K
	 * in the tests that use it.
	 */
	static final String BG = "<background w=\"480\" h=\"800\"><color value=\"0\"/></background>";
	static final int R = 0xFFFF0000, G = 0xFF00FF00, K = 0xFF000000;
	/**
	 * Bitmap entries that map keys 0 to 9 to the images 0.png to 9.png, shared by the clock and
	 * battery layouts.
	 */
	static String digits = "";

	static {
		for (int d = 0; d < 10; d++) {
			digits += "<bitmap key=\"" + d + "\" bmp=\"" + d + ".png\"/>";
		}
	}

	final Context context = RuntimeEnvironment.getApplication();
	final Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
	OslwEngine engine;

	@After
	public void reset() {
		TimeZone.setDefault(null);
		// The engine keeps these flags in static fields, so a value set by one test would
		// otherwise carry into later tests.
		OslwEngine.lockBackground = OslwEngine.ownBackgroundColorEnabled = 0;
	}

	/** Digit d's image colour. */
	static int digit(int d) {
		// Steps each channel by 0x14, so 0 gives 0xFF141414 and 9 gives 0xFFC8C8C8: ten opaque
		// greys, distinct from K and from each other.
		return K + (d + 1) * 0x141414;
	}

	/** Loads the layout with images r, g and 0-9.png: its last element. */
	Effect load(String body) throws Exception {
		Layouts.xml(context, "<oslw><screen w=\"480\" h=\"800\"/>" + body + "</oslw>");
		// The images must be written after xml(), which picks and empties the folder they go into.
		Layouts.image("r.png", 10, 10, R);
		Layouts.image("g.png", 10, 10, G);
		for (int d = 0; d < 10; d++) {
			Layouts.image(d + ".png", 10, 10, digit(d));
		}
		engine = new OslwEngine(context);
		assertEquals(0, Layouts.load(engine));
		// With the animation thread stopped and joined, ticks and draws are left to the test, so
		// nothing changes state between two pixel reads.
		engine.stopAnimation();
		engine.animationThread.join();
		return engine.elements.lastElement();
	}

	int pixel(int x, int y) {
		// Erasing to transparent 0 first means a pixel no element paints reads 0, not whatever the
		// previous draw left there.
		screen.eraseColor(0);
		engine.draw(new Canvas(screen));
		return screen.getPixel(x, y);
	}

	/** Sets the zone where the time is h:m. */
	static void time(int h, int m) throws InterruptedException {
		// A minute that turns while the clock is drawn would move its hands.
		while (Calendar.getInstance().get(Calendar.SECOND) >= 58) {
			Thread.sleep(100);
		}
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Minutes to add to UTC so the local time reads h:m, kept in 0 to 1439; adding 2 * 1440
		// keeps the sum positive because Java's % keeps a negative sign. For example, at 22:10 UTC
		// with h 7 and m 0: (-15 * 60 - 10 + 2880) % 1440 = 530, which gives GMT+08:50, and 22:10
		// plus 8:50 is 07:00.
		int offset = ((h - utc.get(Calendar.HOUR_OF_DAY)) * 60 + m - utc.get(Calendar.MINUTE) + 2 * 1440) % 1440;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", offset / 60, offset % 60)));
	}

	@Test
	public void wallpaperScrollsUnlessLockedAndABandStandsWhereItsTagPutsIt() throws Exception {
		load("<background y=\"300\" w=\"480\" h=\"100\"><color value=\"0xFF0000\"/></background>");
		assertEquals(R, pixel(5, 350));
		// The band covers only rows 300 to 399 and there is no full-screen background, so row 650
		// stays transparent.
		assertEquals(0, pixel(5, 650));
		String xml = "<wallpaper w=\"480\" h=\"800\"><frame bmp=\"r.png\"/></wallpaper>";
		load(xml);
		// With offsetX at -100 the wallpaper is drawn 100 pixels to the left, so columns 380 to
		// 479 are empty while column 370 is still red.
		OslwEngine.offsetX = -100;
		assertEquals(0, pixel(470, 400));
		assertEquals(R, pixel(370, 400));
		OslwEngine.lockBackground = 1;
		// A locked background ignores the offset and covers the whole width again.
		assertEquals(R, pixel(470, 400));
		OslwEngine.ownBackgroundColorEnabled = 1;
		OslwEngine.ownBackgroundColor = G;
		// After a reload with these flags set, the own colour G shows where the wallpaper image
		// was.
		load(xml);
		assertEquals(G, pixel(470, 400));
	}

	@Test
	public void animatorFrameDelays() throws Exception {
		Effect animator = load(BG + "<animator w=\"9\" h=\"9\"><frame bmp=\"r.png\" delay=\"100\"/><frame bmp=\"g.png\" delay=\"300\"/></animator>");
		// The cumulative times are 90, 110, 360 and 420 ms. The first frame shows from 0 to 99 ms,
		// the second from 100 to 399 ms, and then the 400 ms cycle starts over with red.
		int[] steps = {90, 20, 250, 60}, shown = {R, G, G, R};
		for (int i = 0; i < steps.length; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(steps[i]));
			animator.tick();
			assertEquals(shown[i], pixel(5, 5));
		}
	}

	@Test
	public void textShowsWhatIsSet() throws Exception {
		load(BG + "<text w=\"480\" h=\"99\" text=\"WWW\" size=\"80\" color=\"0x00FF00\"/>");
		assertTrue(green() > 500);
		// Index 1 is the text element, which follows the background at index 0; with empty text no
		// green pixel is left.
		engine.setElementText("", 1);
		assertEquals(0, green());
	}

	int green() {
		pixel(0, 0);
		int n = 0;
		// Counts G pixels in the top 100 rows (480 x 100 = 48000), which hold the 99-pixel-high
		// text element.
		for (int i = 0; i < 48000; i++) {
			n += screen.getPixel(i % 480, i / 480) == G ? 1 : 0;
		}
		return n;
	}

	@Test
	public void digitalClockHoursAndLeadingZero() throws Exception {
		String frames = "<hour10 w=\"9\"/><hour1 x=\"10\" w=\"9\"/><colon x=\"20\" w=\"9\" bmp=\"r.png\"/><minute10 x=\"30\" w=\"9\"/><minute1 x=\"40\" w=\"9\"/>";
		load(BG + "<digitalclock h=\"9\">" + digits + frames + "</digitalclock><digitalclock y=\"20\" h=\"9\" format=\"12\">"
				+ digits + frames.replace("<hour10", "<hour10 showzero=\"1\"") + "</digitalclock>");
		// hour; 24-hour tens, ones; 12-hour tens, ones
		int[][] cases = {{7, K, 7, 0, 7}, {17, 1, 7, 0, 5}, {0, K, 0, 1, 2}};
		for (int[] c : cases) {
			time(c[0], 0);
			// Without showzero, an hour under 10 leaves the tens frame blank and the background K
			// shows. The 12-hour clock with showzero reads 07, 05 and 12 for hours 7, 17 and 0.
			assertEquals(c[1] == K ? K : digit(c[1]), pixel(5, 5));
			assertEquals(digit(c[2]), pixel(15, 5));
			assertEquals(digit(c[3]), pixel(5, 25));
			assertEquals(digit(c[4]), pixel(15, 25));
		}
		// The last time() call set the minute to 0; reading the local minute again keeps the check
		// valid even if it has turned since.
		int minute = Calendar.getInstance().get(Calendar.MINUTE);
		// The colon frame, at x 20 to 28, shows its own bitmap, r.png.
		assertEquals(R, pixel(25, 5));
		assertEquals(digit(minute / 10), pixel(35, 5));
		assertEquals(digit(minute % 10), pixel(45, 5));
	}

	@Test
	public void hourClockImageForTheHour() throws Exception {
		load(BG + "<hourclock w=\"9\" h=\"9\"><hourimage min=\"0\" max=\"11\" bmp=\"r.png\"/><hourimage min=\"12\" max=\"23\" bmp=\"g.png\"/></hourclock>");
		// Hour 11 falls in the 0 to 11 range and gets r.png; hour 12 falls in 12 to 23 and gets
		// g.png.
		time(11, 0);
		assertEquals(R, pixel(5, 5));
		time(12, 0);
		assertEquals(G, pixel(5, 5));
	}

	@Test
	public void compassTurnsAgainstAzimuth() throws Exception {
		SensorManager sensors = context.getSystemService(SensorManager.class);
		// The sensor is added before the load, so the compass can find it and register the
		// listener that dispose later removes.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		load(BG + "<compass w=\"40\" h=\"40\"><dial y=\"15\" h=\"10\" bmp=\"r.png\"/><cover w=\"5\" h=\"5\" bmp=\"g.png\"/></compass>");
		// At azimuth 0 the 10-pixel dial band covers rows 15 to 24, so row 5 above it shows the
		// background.
		assertEquals(K, pixel(20, 5));
		Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		for (int t = 1; t < 30; t++) { // the old API smooths the azimuth over time
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {90, 0, 0}).setTimestamp(t * 20000000L).build());
		}
		// After the 90-degree turn the band runs vertically through the centre (20, 20) and
		// reaches row 5, while the cover in the corner is not turned.
		assertEquals(R, pixel(20, 5));
		assertEquals(G, pixel(2, 2));
		engine.dispose();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void controllerTogglesSetting() throws Exception {
		String frames = "w=\"9\" h=\"9\"><off bmp=\"r.png\"/><on bmp=\"g.png\"/></controller>";
		load(BG + "<controller setting=\"wifi\" " + frames + "<controller setting=\"sound\" y=\"20\" " + frames);
		WifiManager wifi = context.getSystemService(WifiManager.class);
		AudioManager audio = context.getSystemService(AudioManager.class);
		assertEquals(G, pixel(5, 5));
		// onTouchDown returns true when the touch hits an element; here it turns wifi off and the
		// controller switches to its off image.
		assertTrue(engine.onTouchDown(5, 5));
		assertFalse(wifi.isWifiEnabled());
		assertEquals(R, pixel(5, 5));
		// A tap on the sound controller sets the ringer to silent and shows its off image.
		engine.onTouchDown(5, 25);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertEquals(R, pixel(5, 25));
	}

	/** The angle, clockwise from twelve (-45 to 315), from the bundled clock's centre to the pixels of the colour. */
	float angle(int color) {
		pixel(0, 0);
		float dx = 0, dy = 0;
		// The box x 20 to 179, y 130 to 289 is the 160-pixel clock area centred at (100, 210).
		for (int y = 130; y < 290; y++) {
			for (int x = 20; x < 180; x++) {
				if ((screen.getPixel(x, y) & 0xFFFFFF) == color) {
					// Summing the offsets from the centre gives the direction of the colour's
					// centroid; alpha is masked off above, so only RGB is compared.
					dx += x - 100;
					dy += y - 210;
				}
			}
		}
		// atan2(dx, -dy) is 0 for a point straight above the centre and 90 for one to its right,
		// within -180 to 180. Adding 405, taking % 360 and subtracting 45 moves it into -45 to
		// 315, so -90 (nine o'clock) becomes 270 and -30 stays -30.
		return (float) ((Math.toDegrees(Math.atan2(dx, -dy)) + 405) % 360 - 45);
	}

	@Test
	public void bundledClockHandsAndCalendarFollowTheTime() throws Exception {
		// Clearing templateProperties makes init read the template again; no layout is written
		// here, so the engine loads the bundled default.
		OslwEngine.templateProperties = null;
		OslwEngine.init(context);
		OslwEngine.viewWidth = 480;
		OslwEngine.viewHeight = 800;
		engine = new OslwEngine(context);
		assertEquals(0, Layouts.load(engine));
		engine.stopAnimation();
		engine.animationThread.join();
		// hour, minute; where the hour and minute hands point
		int[][] times = {{3, 0, 90, 0}, {19, 30, 225, 180}};
		for (int[] t : times) {
			time(t[0], t[1]);
			// At 19:30 the hour hand is at 7.5 x 30 = 225 degrees; the tolerance is 4 degrees.
			assertEquals(t[2], angle(0x263238), 4);
			assertEquals(t[3], angle(0x37474F), 4);
		}

		CalendarElement calendar = null;
		// Keeps the last CalendarElement in the element list.
		for (Object element : engine.elements) {
			calendar = element instanceof CalendarElement ? (CalendarElement) element : calendar;
		}
		String[] days = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
		String[] months = {"jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec"};
		// GMT-12 and GMT+14 are 26 hours apart, so their local dates always differ and two
		// different days are checked.
		for (String zone : new String[] {"GMT-12:00", "GMT+14:00"}) {
			TimeZone.setDefault(TimeZone.getTimeZone(zone));
			Calendar date = Calendar.getInstance();
			// Drawing first lets the calendar pick its frames for the zone just set.
			pixel(0, 0);
			String[] shown = {days[date.get(Calendar.DAY_OF_WEEK) - 1], months[date.get(Calendar.MONTH)],
					"clock" + date.get(Calendar.DATE) / 10, "clock" + date.get(Calendar.DATE) % 10};
			for (int type = 1; type <= 4; type++) {
				// Types 1 to 4 are day of week, month, date tens and date ones. assertSame checks
				// that the frame holds the very bitmap the cache returns for that file.
				assertSame(engine.getResourceCache().loadBitmap(shown[type - 1] + ".png"), calendar.findFrame(type).getDrawable());
			}
		}
	}

	@Test
	public void analogueClockOnAGmtTagWhileTheLocalZoneIsOnSummerTime() throws Exception {
		// Leaves the default zone as the last listed zone now on daylight time; the assertion
		// below checks that one was found.
		for (String zone : TimeZone.getAvailableIDs()) {
			if (TimeZone.getTimeZone(zone).inDaylightTime(new Date())) {
				TimeZone.setDefault(TimeZone.getTimeZone(zone));
			}
		}
		assertTrue(TimeZone.getDefault().inDaylightTime(new Date()));
		// The hand sits just above the pivot at (100, 210), so at 0 degrees it points to twelve;
		// gmt 0 makes the clock follow UTC rather than the local zone.
		load(BG + "<analogueclock x=\"20\" y=\"130\" w=\"160\" h=\"160\"><gmt value=\"0\"/><hhand x=\"75\" y=\"40\" w=\"10\" h=\"40\" bmp=\"r.png\"/></analogueclock>");
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// HOUR runs 0 to 11, and the hand moves 30 degrees per hour plus half a degree per minute,
		// so 14:30 UTC gives 2 x 30 + 15 = 75.
		float hour = utc.get(Calendar.HOUR) * 30 + utc.get(Calendar.MINUTE) / 2f;
		// Maps the angle into angle()'s -45 to 315 range, so 330 becomes -30.
		assertEquals((hour + 45) % 360 - 45, angle(0xFF0000), 4);
	}

	@Test
	public void actorWithOnlyATouchEventShowsItOnATouchThenNothing() throws Exception {
		Effect actor = load(BG + "<actor w=\"9\" h=\"9\"><event action=\"1\" loop=\"0\" weight=\"1\"/><frame bmp=\"r.png\" delay=\"0\"/></actor>");
		// Until it is touched, the actor draws nothing over the background.
		assertEquals(K, pixel(5, 5));
		assertTrue(engine.onTouchDown(5, 5));
		assertEquals(R, pixel(5, 5));
		for (int i = 0; i < 3; i++) {
			// Real sleeps let time pass between ticks, so the zero-delay frame ends.
			Thread.sleep(10);
			actor.tick();
		}
		assertEquals(K, pixel(5, 5));
	}

	/** The level image's and digits' colours after a battery broadcast. */
	int[] battery(int level, int scale, int status) {
		context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale).putExtra("status", status));
		// Running the main looper delivers the broadcast to the battery element's receiver before
		// the screen is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		// Reads the level image, then the hundreds, tens and ones digit frames.
		return new int[] {pixel(5, 5), pixel(15, 5), pixel(25, 5), pixel(35, 5)};
	}

	@Test
	public void batteryBroadcastLevelAndCharging() throws Exception {
		load(BG + "<battery w=\"40\" h=\"9\">" + digits + "<levelimage w=\"9\" min=\"0\" max=\"50\" bmp=\"r.png\"/><levelimage w=\"9\" min=\"51\" max=\"100\" bmp=\"g.png\"/>"
				+ "<leveltext100 x=\"10\" w=\"9\"/><leveltext10 x=\"20\" w=\"9\"/><leveltext1 x=\"30\" w=\"9\"/></battery>");
		// 150 of 200 is 75 percent: the 51 to 100 image (g.png), a blank hundreds frame, then 7
		// and 5.
		assertArrayEquals(new int[] {G, K, digit(7), digit(5)}, battery(150, 200, 3));
		assertArrayEquals(new int[] {G, digit(1), digit(0), digit(0)}, battery(100, 100, 3));
		// At 8 percent the hundreds and tens frames stay blank and the 0 to 50 image shows.
		assertArrayEquals(new int[] {R, K, K, digit(8)}, battery(8, 100, 3));
		// charging (status 2) cycles the level images whatever the level
		assertEquals(G, battery(8, 100, 2)[0]);
	}

}
