/*
 * Robolectric tests of Main, a photo viewer whose counter reads n/8 or More. Its state comes from
 * the "settings" preferences: the saved position "ShowPhoto", the offline-run count "epic" and
 * "prefer_sytle". Copies written under GirlsGallery on mounted external storage let remote photos
 * show without a download. Each action is followed by shown(), which idles the main looper until
 * the progress bar is gone and returns the counter text, so checks see a finished load. Slideshow
 * tests cancel m.timer so it stops firing.
 */
package infire.leg.model.slideshow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Main over 5 bundled photos and 3 remote ones (no network here: downloads fail). */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private Application app;
	private SharedPreferences settings;
	private Main m;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Saving photos and reading saved copies need external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		settings = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	private void start() {
		// setup() runs create, start and resume; each call makes a new activity that reads the
		// current settings.
		m = Robolectric.buildActivity(Main.class).setup().get();
	}

	/** Lets the loads in flight finish; returns the counter. */
	private String shown() throws InterruptedException {
		// Waits up to 300 x 20 ms = 6 s for the progress bar to be hidden, which marks the end of
		// the load.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.interrupted(); // the handler interrupts the main thread after each load
			if (m.findViewById(R.id.myProgressBar).getVisibility() == View.GONE) {
				break;
			}
			Thread.sleep(20);
		}
		return ((TextView) m.findViewById(R.id.myTextView)).getText().toString();
	}

	private String tap(int id) throws InterruptedException {
		m.findViewById(id).performClick();
		return shown();
	}

	private String menu(int id) throws InterruptedException {
		shadowOf(m).clickMenuItem(id);
		return shown();
	}

	private File saved(int n) {
		// The path where Main saves photo n and where it looks for that photo's saved copy.
		return new File(Environment.getExternalStorageDirectory(), "GirlsGallery/Yen" + n + ".png");
	}

	@Test
	public void opensAfterSavedPositionWithMoreEveryFifth() throws Exception {
		start();
		// With no saved position the first photo shows; with ShowPhoto 2 it is 3/8.
		assertEquals("1/8", shown());
		settings.edit().putInt("ShowPhoto", 2).commit();
		start();
		assertEquals("3/8", shown());
		settings.edit().putInt("ShowPhoto", 3).commit();
		start();
		TextView more = m.findViewById(R.id.myTextView);
		// ShowPhoto 3 opens on the red More entry instead of 4/8, and tapping it logs an ad call.
		assertEquals("More", shown());
		assertEquals(Color.RED, more.getCurrentTextColor());
		ShadowLog.clear();
		more.performClick();
		assertTrue(ShadowLog.getLogsForTag("AdStub").stream()
				.anyMatch(l -> l.msg.contains("showAd()") || l.msg.contains("showOfferWall")));
	}

	@Test
	public void nextAndPreviousWrapAroundShowingSavedCopiesAndTheSlideshowGoesOnFromOne() throws Exception {
		start();
		shown();
		saved(8).getParentFile().mkdirs();
		// Saved copies of remote photos 6 and 8 let them show without a download.
		for (int n : new int[] {6, 8}) {
			Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(saved(n)));
		}
		// Previous from 1 wraps to 8, shown from its copy; next from 8 wraps to 1.
		assertEquals("8/8", tap(R.id.previous));
		assertEquals("1/8", tap(R.id.next));
		assertEquals("2/8", tap(R.id.next));
		assertEquals("1/8", tap(R.id.previous));

		settings.edit().putInt("ShowPhoto", 4).commit();
		start();
		assertEquals("5/8", shown());
		// The slideshow steps at once to 6, which has a copy. The next step, to 7, has no copy, so
		// its download fails and a random bundled photo or More shows instead.
		assertEquals("6/8", menu(R.id.menu_slideshow));
		String next = "6/8";
		for (int i = 0; i < 80 && next.equals("6/8"); i++) {
			Thread.sleep(100);
			next = shown();
		}
		assertTrue(next, next.matches("[1-4]/8|More"));
		m.timer.cancel();
	}

	/** Before the download fails no photo is loaded, so saving says it failed. */
	@Test
	public void failedDownloadShowsRandomBundledPhoto() throws Exception {
		settings.edit().putInt("ShowPhoto", 5).commit();
		// Only create() runs, so the menu is used before any photo has loaded.
		m = Robolectric.buildActivity(Main.class).create().get();
		String s = menu(R.id.menu_save);
		assertFalse(saved(6).exists());
		assertEquals("Save failed: no photo is loaded", ShadowToast.getTextOfLatestToast());
		// ShowPhoto 5 asks for remote photo 6, which has no copy here, so the failed download
		// falls back to a bundled photo or More.
		assertTrue(s, s.matches("[1-4]/8|More"));
	}

	@Test
	public void menu() throws Exception {
		start();
		shown();
		menu(R.id.menu_save);
		// Photo 1 is saved as Yen1.png.
		assertTrue(saved(1).exists());
		assertEquals("Save to \"" + saved(1).getPath() + "\"", ShadowToast.getTextOfLatestToast());

		menu(R.id.menu_goods);
		assertEquals("market://search?q=pub:SamplePublisher", shadowOf(m).getNextStartedActivity().getDataString());
		menu(R.id.menu_puzzle);
		Intent puzzle = shadowOf(m).getNextStartedActivity();
		assertEquals(PuzzleActivity.class.getName(), puzzle.getComponent().getClassName());
		// The puzzle gets the bundled asset of the photo being shown.
		assertEquals("img/photo1.png", puzzle.getStringExtra("pngFile"));
		assertTrue(puzzle.getBooleanExtra("ass", false));
		settings.edit().putString("prefer_sytle", "1").commit();
		menu(R.id.menu_puzzle);
		// prefer_sytle 1 picks the jigsaw instead.
		assertEquals(JigsawActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());

		menu(R.id.menu_wallpaper);
		// Nothing resolves the live wallpaper chooser yet, so nothing is started; once a
		// ResolveInfo is registered for it, the chooser is started.
		assertNull(shadowOf(m).getNextStartedActivity());
		Intent chooser = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "wallpaper";
		info.activityInfo.name = "Chooser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(chooser, info);
		menu(R.id.menu_wallpaper);
		assertEquals(chooser.getAction(), shadowOf(m).getNextStartedActivity().getAction());

		assertEquals("2/8", menu(R.id.menu_slideshow));
		// The next slideshow step comes after more than 2.5 s and within about 7.5 s.
		Thread.sleep(2500);
		String next = shown();
		assertEquals("2/8", next);
		for (int i = 0; i < 50 && next.equals("2/8"); i++) {
			Thread.sleep(100);
			next = shown();
		}
		assertEquals("3/8", next);
		m.timer.cancel();

		Set<String> seen = new HashSet<>();
		// More picks a photo at random, so eight picks give more than one counter value.
		for (int i = 0; i < 8; i++) {
			seen.add(menu(R.id.menu_more));
		}
		assertTrue(seen.size() > 1);
	}

	@Test
	public void backAsksThenStoresPositionAndFinishesOnlineOrOffline() throws Exception {
		settings.edit().putInt("ShowPhoto", 1).commit();
		for (boolean online : new boolean[] {true, false}) {
			if (!online) {
				// From the second pass on, the device is offline.
				shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			}
			start();
			shown();
			m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertFalse(m.isFinishing());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// OK stores ShowPhoto 1 and finishes the activity, whether online or offline.
			assertEquals(1, settings.getInt("ShowPhoto", 0));
			assertTrue(m.isFinishing());
		}
	}

	@Test
	public void manyRunsWithoutNetworkHideControls() throws Exception {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		settings.edit().putInt("epic", 4).commit();
		start();
		shown();
		// At epic 4 the controls stay visible; at 5, a start without network hides them and shows
		// a toast.
		assertEquals(View.VISIBLE, m.findViewById(R.id.myLayout).getVisibility());
		settings.edit().putInt("epic", 5).commit();
		start();
		assertEquals(View.GONE, m.findViewById(R.id.myLayout).getVisibility());
		assertEquals("No network, Try it later!", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Renders the view into a bitmap so that two states can be compared.
	 */
	private static Bitmap drawn(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static void touch(View view, int action, int x, int y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void photoZoomsByLongPressAndDragAndPansByDrag() throws Exception {
		start();
		shown();
		View photo = m.findViewById(R.id.zoomview);
		Bitmap fitted = drawn(photo);
		touch(photo, MotionEvent.ACTION_DOWN, 150, 200);
		// Idling for a second after the down event turns it into a long press, so the drag that
		// follows zooms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(photo, MotionEvent.ACTION_MOVE, 150, 150);
		touch(photo, MotionEvent.ACTION_UP, 150, 150);
		Bitmap zoomed = drawn(photo);
		assertFalse(fitted.sameAs(zoomed));
		touch(photo, MotionEvent.ACTION_DOWN, 150, 200);
		// A horizontal drag on the zoomed photo pans it.
		touch(photo, MotionEvent.ACTION_MOVE, 50, 200);
		touch(photo, MotionEvent.ACTION_UP, 50, 200);
		assertFalse(zoomed.sameAs(drawn(photo)));
	}
}
