package infire.leg.model.slideshow;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the gallery as a first launch does, saves its screen to target/screenshots/gallery.png
 * and prints the counter it shows. Run: mvn -q test -Dtest=StartGallery
 */
@RunWith(RobolectricTestRunner.class)
public class StartGallery {

	@Test
	public void start() throws Exception {
		// Installed at target SDK 22, the app holds READ_PHONE_STATE.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Shows the first photo and lets its slide-in animation end.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		View view = main.getWindow().getDecorView();
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bmp));
		new File("target/screenshots").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screenshots/gallery.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen shows photo " + ((TextView) main.findViewById(R.id.myTextView)).getText()
				+ ": target/screenshots/gallery.png");
	}
}
