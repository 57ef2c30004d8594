/*
 * Tests, under Robolectric, the layout elements that show photos, an incoming SMS and an
 * unread-message count. Each test builds a one-element layout with load, which waits for the
 * layout's threads and stops animation so only the test's own draw and tick calls change anything.
 * The tests then render through lit or centre into one shared 480x800 bitmap and check pixel
 * counts or colours. The engine's photo settings are static fields, so set zeroes photoTransition
 * and photoFrame before each test and reset restores them and clears the random-order, touch-erase
 * and next-random flags afterwards.
 */
package infire.leg.model.slideshow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class PhotoElementsTest {

	final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Shared draw target for lit and centre; its size matches the screen size declared in load's
	 * layout.
	 */
	final Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
	/**
	 * Assigned by load and read by lit, centre and the tests.
	 */
	OslwEngine engine;

	/** A stand-in SMS store: unread rows, and the last query's uri and selection. */
	public static class Sms extends ContentProvider {
		/**
		 * Static so a test can set it before Robolectric builds the provider instance itself.
		 */
		static int unread;
		static String query;
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			query = u + "?" + s;
			MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
			// One row per unread message, so the cursor's count equals unread.
			for (int i = 0; i < unread; i++) cursor.addRow(new Object[] {i});
			return cursor;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void set() {
		OslwEngine.photoTransition = "0";
		OslwEngine.photoFrame = 0;
	}

	@After
	public void reset() {
		OslwEngine.photoTransition = "1";
		OslwEngine.photoFrame = 1;
		OslwEngine.photoRandomOrder = OslwEngine.photoTouchErase = OslwEngine.photoNextRandom = 0;
	}

	/** Loads a layout of a black background and the element, as the wallpaper does; the element. */
	Effect load(String element) throws Exception {
		// The background comes first, so the element under test is elements.get(1) when load
		// returns.
		Layouts.xml(context, "<oslw><screen w=\"480\" h=\"800\"/><background w=\"480\" h=\"800\"><color value=\"0\"/></background>" + element + "</oslw>");
		engine = new OslwEngine(context);
		// 0 is the success code; WallpaperTest shows nonzero codes such as 1004 for failed loads.
		assertEquals(0, Layouts.load(engine));
		// Waits for the photo loader only when one was started, before anything is drawn.
		if (engine.photoThread != null) engine.photoThread.join();
		engine.stopAnimation();
		// Waiting for the animation thread to end means no frame can be drawn concurrently with
		// the test's own draws.
		engine.animationThread.join();
		return engine.elements.get(1);
	}

	/** The screen's pixels that aren't black. */
	int lit() {
		int[] pixels = new int[480 * 800];
		// eraseColor(0) leaves transparent pixels, which also count as lit, so a result of 0 means
		// the black background covered every pixel.
		screen.eraseColor(0);
		engine.draw(new Canvas(screen));
		screen.getPixels(pixels, 0, 480, 0, 0, 480, 800);
		int n = 0;
		for (int p : pixels) if (p != 0xFF000000) n++;
		return n;
	}

	int centre() {
		lit();
		// The middle of the 480x800 screen, where the full-screen photo element's centre lands.
		return screen.getPixel(240, 400);
	}

	/** The centre colour of bundled photo i. */
	int photo(int i) throws Exception {
		String[] names = context.getAssets().list("img");
		// Sorted so that index i matches the order the tests expect the element to show photos in,
		// photo(0) first.
		Arrays.sort(names);
		Bitmap b = BitmapFactory.decodeStream(context.getAssets().open("img/" + names[i]));
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	@Test
	public void smsBoxShowsIncomingMessage() throws Exception {
		load("<smsbox x=\"0\" y=\"0\" w=\"480\" h=\"100\" color=\"0xFFFFFF\" size=\"40\"/>");
		// Nothing is lit until a message arrives.
		assertEquals(0, lit());
		// An SMS-DELIVER from 5551234 saying "hellohello".
		String hex = "00040781551532F40000521011214365000AE8329BFD4697D9EC37";
		// Two hex digits per byte, so pdu has half as many bytes as the string has characters.
		byte[] pdu = new byte[hex.length() / 2];
		for (int i = 0; i < pdu.length; i++) pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		// The PDUs travel in the "pdus" extra as an array of raw byte arrays, one per part.
		context.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu}));
		// Runs the receiver queued on the main looper before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("5551234", ((SmsTextComponent) engine.elements.get(1)).sender);
		assertTrue(lit() > 0);
	}

	@Test
	public void notifierShowsUnreadCount() throws Exception {
		// No SMS store: no count, nothing drawn.
		load("<eventnotifier x=\"0\" y=\"0\" w=\"100\" h=\"100\"/>");
		assertEquals(0, lit());
		// Set before the provider is registered under the authority "sms", so its first query
		// returns three rows.
		Sms.unread = 3;
		Robolectric.buildContentProvider(Sms.class).create("sms");
		// A change to a single inbox item makes the notifier query again.
		context.getContentResolver().notifyChange(Uri.parse("content://sms/inbox/7"), null);
		assertEquals(3, ((EventNotifierElement) engine.elements.get(1)).unreadCount);
		// The notifier queries the inbox uri, not the changed item's, with the selection "read =
		// 0".
		assertEquals("content://sms/inbox?read = 0", Sms.query);
		assertTrue(lit() > 0);
	}

	@Test
	public void photoChangesOnTimeoutAndTouch() throws Exception {
		Effect photo = load("<photo x=\"0\" y=\"0\" w=\"480\" h=\"800\"/>");
		assertEquals(photo(0), centre());
		// The photo changes only once a full second has passed: after 999 ms photo 0 remains, and
		// 1 ms more brings photo 1.
		ShadowSystemClock.advanceBy(Duration.ofMillis(999));
		photo.tick();
		assertEquals(photo(0), centre());
		ShadowSystemClock.advanceBy(Duration.ofMillis(1));
		photo.tick();
		assertEquals(photo(1), centre());
		// With next-random on, a touch moves away from the current photo.
		OslwEngine.photoNextRandom = 1;
		engine.onTouchDown(240, 400);
		assertNotEquals(photo(1), centre());
		// With touch erase on, a touch removes the photo so the black background shows at the
		// centre.
		OslwEngine.photoTouchErase = 1;
		engine.onTouchDown(240, 400);
		assertEquals(0xFF000000, centre());
	}

	@Test
	public void photosGoRandomly() throws Exception {
		PhotoElement photo = (PhotoElement) load("<photo x=\"0\" y=\"0\" w=\"480\" h=\"800\"/>");
		int count = photo.bitmaps.length, jumps = 0;
		// More than two photos are needed so a random step can differ from a move to the next
		// photo.
		assertTrue(count > 2);
		OslwEngine.photoRandomOrder = 1;
		for (int i = 0; i < 30; i++) {
			int last = photo.currentIndex;
			ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
			photo.tick();
			assertNotEquals(last, photo.currentIndex);
			// A jump is any move other than to the next index modulo count; with count 4, 3 to 0
			// is not a jump but 3 to 1 is.
			if (photo.currentIndex != (last + 1) % count) jumps++;
		}
		// At least one of the 30 steps must be a jump, since a purely sequential order would give
		// none.
		assertTrue(jumps > 0);
	}

}
