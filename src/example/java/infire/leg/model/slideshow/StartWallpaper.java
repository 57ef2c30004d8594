package infire.leg.model.slideshow;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the live wallpaper as a home screen would: the service, its engine attached to a 480x800
 * screen and shown. Saves what the screen shows to target/screenshots/wallpaper.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScreenHolder.class, WallpaperHost.class}, qualifiers = "w480dp-h800dp")
public class StartWallpaper {

	@Test
	public void start() throws Exception {
		LiveService service = Robolectric.buildService(LiveService.class).create().get();
		LiveEngine engine = (LiveEngine) service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 480, 800);
		engine.onVisibilityChanged(true);

		// The engine loads on its own thread while the screen shows the progress.
		for (int i = 0; i < 100 && !service.getRenderer().isReady(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		engine.loaderThread.join(10000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		Field state = LiveEngine.class.getDeclaredField("pendingState");
		state.setAccessible(true);
		int result = state.getInt(engine);
		System.out.println("load result: " + result + (result == 0 ? "" : " " + service.getRenderer().getErrorMessage(result)));
		System.out.println("layout: " + service.getRenderer().getCurrentLwpName() + ", elements: "
				+ (service.getRenderer().elements == null ? 0 : service.getRenderer().elements.size()));

		new File("target/screenshots").mkdirs();
		FileOutputStream out = new FileOutputStream("target/screenshots/wallpaper.png");
		ScreenHolder.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/screenshots/wallpaper.png");
	}

}
