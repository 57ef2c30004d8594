/*
 * Drives the live wallpaper end to end under Robolectric: LiveService creates a LiveEngine whose
 * OslwEngine renderer loads a layout on a loader thread, and tests read the drawn frames from
 * ScreenHolder.screen. create builds the service, engine and a 480x800 surface, and show makes it
 * visible and steps the main looper until the renderer reports ready. The tests cover the load
 * progress screen, frame rate, load error codes, scrolling, scaling, taps and shakes, hiding and
 * reloading, editing and saving a layout, stored preferences, and the recorded showing time.
 * newProcess resets static engine settings and clears the screen, since statics survive between
 * tests.
 */
package infire.leg.model.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScreenHolder.class, WallpaperHost.class}, qualifiers = "w480dp-h800dp")
public class WallpaperTest {

	private Context context;

	private LiveService service;

	private LiveEngine engine;

	private OslwEngine renderer;

	@Before
	public void newProcess() {
		context = RuntimeEnvironment.getApplication();
		OslwEngine.templateProperties = null;
		OslwEngine.ownBackgroundColorEnabled = 0;
		OslwEngine.lockBackground = 0;
		// Bit 1 on; the shake test adds bit 4, and the sound_shake preference gives 1 and 4
		// together.
		OslwEngine.soundFlags = 1;
		ScreenHolder.screen.eraseColor(0);
	}

	private void create() {
		service = Robolectric.buildService(LiveService.class).create().get();
		renderer = service.getRenderer();
		engine = (LiveEngine) service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		// The surface size matches the 480x800 screen in the config qualifiers.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 480, 800);
	}

	/** Shows the wallpaper and runs its frames until the layout is drawn. */
	private void show() throws Exception {
		engine.onVisibilityChanged(true);
		// Steps looper time and real time in turn until ready, at most 200 rounds; idle(200) then
		// lets frames of the loaded layout draw.
		for (int i = 0; i < 200 && !renderer.isReady(); i++) {
			idle(50);
			Thread.sleep(20);
		}
		idle(200);
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static int pixel(int x, int y) {
		// Masks off alpha so colours compare as 0xRRGGBB.
		return ScreenHolder.screen.getPixel(x, y) & 0xFFFFFF;
	}

	private void tap(int x, int y) {
		// A down event followed by a tap command, as the platform delivers a tap.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		engine.onCommand(WallpaperManager.COMMAND_TAP, x, y, 0, null, false);
	}

	private boolean played(String sound) throws Exception {
		// The pool field is private, so reflection reads it to ask the shadow whether the file
		// under ownskin/tmp was played.
		Field pool = SoundManager.class.getDeclaredField("pool");
		pool.setAccessible(true);
		return shadowOf((SoundPool) pool.get(renderer.getSoundManager())).wasPathPlayed(
				context.getDir("ownskin", 0).getAbsolutePath() + "/tmp/" + sound);
	}

	@Test
	public void showsProgressThenDrawsTheBundledLayoutAtItsFrameRate() throws Exception {
		create();
		// create stores the default fps of "10".
		assertEquals("10", context.getSharedPreferences("OSLW", 0).getString("fps", null));
		// Holding the renderer's monitor keeps the loader waiting, so the frames show progress: a
		// black corner and white text on row 280.
		synchronized (renderer) {
			// The loader waits here, so the frames show its progress.
			engine.onVisibilityChanged(true);
			idle(150);
			assertEquals(0x000000, pixel(2, 2));
			boolean text = false;
			for (int x = 0; x < 480; x++) {
				text |= pixel(x, 280) == 0xFFFFFF;
			}
			assertTrue(text);
		}
		show();
		assertEquals("garden.zip", renderer.getCurrentLwpName());
		// The bundled garden layout's colour at (100, 420).
		assertEquals(0x203050, pixel(100, 420));
		int posts = ScreenHolder.posts;
		idle(1000);
		// At 10 fps, one second of looper time posts about 10 frames, within one.
		assertEquals(10.0, ScreenHolder.posts - posts, 1.0);
	}

	@Test
	public void loadErrorsAreCodesWithMessages() throws Exception {
		create();
		Layouts.xml(context, "<oslw><screen w=\"480\" h=\"800\"/><text x=\"0\"</oslw>");
		// An unclosed text tag gives 1004, with the XML error message.
		assertEquals(1004, Layouts.load(renderer));
		assertEquals(context.getString(R.string.errlwpxml), renderer.getErrorMessage(1004));

		// Set by create's load, since newProcess cleared it.
		OslwEngine.templateProperties.setProperty("default", "1");
		OslwEngine.templateProperties.setProperty("1.id", "missing.zip");
		// A template naming a missing file gives 1002.
		assertEquals(1002, renderer.reload());
		assertEquals(context.getString(R.string.errlwpfile), renderer.getErrorMessage(1002));

		new File(OslwEngine.defaultFile).delete();
		// Deleting the default file gives 1001, and deleting the mod directory too gives 1000.
		assertEquals(1001, renderer.reload());
		Utils.deleteDir(new File(OslwEngine.modDir), true);
		assertEquals(1000, renderer.reload());
		// Code 1007 maps to the generic message.
		assertEquals(context.getString(R.string.errgeneric), renderer.getErrorMessage(1007));
	}

	@Test
	public void scrollingPansAWideLayout() throws Exception {
		// Template "1" selects night.zip.
		context.getSharedPreferences("OSLW", 0).edit().putString("template", "1").commit();
		create();
		show();
		assertEquals("night.zip", renderer.getCurrentLwpName());
		// The night layout is 960 wide, twice the screen.
		assertEquals(960, OslwEngine.scaledWidth);
		int left = pixel(5, 700);
		engine.onOffsetsChanged(1.0f, 0, 0.25f, 0, 0, 0);
		idle(200);
		// Offset 1.0 shifts the 960-wide layout left by the 480 pixels that lie beyond the screen.
		assertEquals(-480, OslwEngine.offsetX);
		assertEquals(-1920, OslwEngine.shiftX);
		assertNotEquals(left, pixel(5, 700));
	}

	@Test
	public void aScreenSmallerThanTheLayoutScalesItToCover() throws Exception {
		create();
		Layouts.xml(context, "<oslw><screen w=\"480\" h=\"400\"/><background><color value=\"0x00FF00\"/></background></oslw>");
		assertEquals(0, Layouts.load(renderer));
		// Scaling 480x400 to cover 480x800 takes the larger ratio, 800/400 = 2 over 480/480 = 1,
		// giving 960x800 with no offset.
		assertEquals(2.0f, OslwEngine.scale, 0.001f);
		assertEquals(960, OslwEngine.scaledWidth);
		assertEquals(800, OslwEngine.scaledHeight);
		assertEquals(0, OslwEngine.offsetX);
	}

	@Test
	public void tapsOpenSettingsOrPlayTheActorAndShakesPlayItsShakeSound() throws Exception {
		create();
		show();
		// A tap in the top-right corner opens Settings.
		tap(470, 10);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Settings.class.getName(), started.getComponent().getClassName());

		// Tapping the actor at (400, 525) shows one of its two colours and plays beep.wav.
		tap(400, 525);
		idle(100);
		int actor = pixel(400, 525);
		assertTrue(actor == 0xF06292 || actor == 0xEC407A);
		assertTrue(played("beep.wav"));

		Field pool = SoundManager.class.getDeclaredField("pool");
		pool.setAccessible(true);
		// Clears earlier plays and turns on the shake bit.
		shadowOf((SoundPool) pool.get(renderer.getSoundManager())).clearPlayed();
		OslwEngine.soundFlags |= 4;
		// A resting reading, then 150 ms later a large one, counts as a shake; playback is checked
		// by polling up to 100 times 20 ms.
		engine.onSensorChanged(SensorManager.SENSOR_ACCELEROMETER, new float[] {0, 0, 0});
		Thread.sleep(150);
		engine.onSensorChanged(SensorManager.SENSOR_ACCELEROMETER, new float[] {20, 20, 20});
		for (int i = 0; i < 100 && !played("beep.wav"); i++) {
			Thread.sleep(20);
		}
		assertTrue(played("beep.wav"));
	}

	@Test
	public void hidingStopsAnimationAndSensorAndABroadcastReloadsOnTheNextShowing() throws Exception {
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Adds an accelerometer so registered listeners can be counted.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		create();
		show();
		assertTrue(renderer.animating);
		assertEquals(1, shadowOf(sensors).getListeners().size());

		engine.onVisibilityChanged(false);
		// Hiding stops the animation and unregisters the sensor listener.
		assertFalse(renderer.animating);
		assertEquals(0, shadowOf(sensors).getListeners().size());

		context.sendBroadcast(new Intent("infire.leg.model.yen.Receiver"));
		// idle(0) delivers the broadcast queued on the main looper.
		idle(0);
		// Kept to show that the reload built a new element list.
		Object elements = renderer.elements;
		synchronized (renderer) { // the load waits here and ends once the wallpaper is hidden
			engine.onVisibilityChanged(true);
			idle(50);
			engine.onVisibilityChanged(false);
		}
		engine.loaderThread.join();
		// Hidden again, so no listener is registered.
		assertEquals(0, shadowOf(sensors).getListeners().size());
		show();
		assertTrue(renderer.animating);
		assertEquals(1, shadowOf(sensors).getListeners().size());
		// The showing after the broadcast built a new element list.
		assertNotEquals(elements, renderer.elements);

		// Offline, the reload disposes the layout and loads none; the service's end disposes it again.
		engine.onVisibilityChanged(false);
		context.sendBroadcast(new Intent("infire.leg.model.yen.Receiver"));
		idle(0);
		// A null active network means offline.
		shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		engine.onVisibilityChanged(true);
		idle(200);
		// With no network the reload leaves no layout ready.
		assertFalse(renderer.isReady());
		service.onDestroy();
	}

	@Test
	public void editedElementsAreDrawnSoAndASavedLayoutComesBack() throws Exception {
		create();
		show();
		// Before editing, this pixel shows the background colour.
		assertEquals(0x203050, pixel(420, 650));
		renderer.setInteractive(true);
		int actor = renderer.selectElementAt(400, 525);
		renderer.setSelectedScale(2.0f);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		renderer.draw(new Canvas(bitmap));
		// At twice the scale the actor covers (420, 650).
		assertNotEquals(0x203050, bitmap.getPixel(420, 650) & 0xFFFFFF);

		renderer.setSelectedHidden(true);
		renderer.setSelectedPosition(105, 600); // left 5, which a truncated percentage loads at 4
		// Records the placed rect to compare with the reloaded one.
		Rect placed = renderer.elements.get(actor).getRect();
		assertTrue(renderer.saveLayout());
		renderer.setInteractive(false);
		// 0 means success; the saved scale, hidden flag and rect come back.
		assertEquals(0, renderer.reload());
		Effect reloaded = renderer.elements.get(actor);
		assertEquals(2.0f, reloaded.getScale(), 0.001f);
		assertTrue(reloaded.isHidden());
		assertEquals(placed, reloaded.getRect());
		renderer.draw(new Canvas(bitmap));
		// Hidden, the actor no longer covers the pixel.
		assertEquals(0x203050, bitmap.getPixel(420, 650) & 0xFFFFFF);
	}

	@Test
	public void storedPreferencesTakeEffectAtStart() throws Exception {
		// The stored fps, shake sound, locked background and own red background are read when the
		// service is created.
		context.getSharedPreferences("OSLW", 0).edit().putString("fps", "20").putBoolean("sound_shake", true)
				.putBoolean("lock_background", true).putBoolean("own_background_color", true)
				.putString("own_background_color_val", String.valueOf(0xFFFF0000)).commit();
		create();
		assertEquals(20, OslwEngine.fps);
		// soundFlags holds both bits 1 and 4, so masking with 5 gives 5.
		assertEquals(5, OslwEngine.soundFlags & 5);
		show();
		// The own background colour replaces the layout's at (100, 420).
		assertEquals(0xFF0000, pixel(100, 420));
		// With lock_background set, the background element at index 0 reports usesAnchor.
		assertTrue(renderer.elements.get(0).usesAnchor());
	}

	@Test
	public void theTimeALayoutIsShownIsRecorded() throws Exception {
		create();
		show();
		service.stopRendering();
		// Stopping rendering records garden.zip in time.ini under cacheDir.
		assertTrue(Utils.loadProperties(OslwEngine.cacheDir + "/time.ini").containsKey("garden.zip"));
	}

}
