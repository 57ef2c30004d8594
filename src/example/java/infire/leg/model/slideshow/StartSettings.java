package infire.leg.model.slideshow;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.Preference;
import android.view.View;
import android.widget.ListAdapter;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opens the wallpaper's Settings, saves its 480x800 window to target/screenshots/settings.png and
 * prints the titles of the preferences shown.
 */
@RunWith(RobolectricTestRunner.class)
public class StartSettings {

	@Test
	public void start() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();

		View view = settings.getWindow().getDecorView();
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		new File("target/screenshots").mkdirs();
		FileOutputStream out = new FileOutputStream("target/screenshots/settings.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/screenshots/settings.png");

		ListAdapter adapter = settings.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			System.out.println(((Preference) adapter.getItem(i)).getTitle());
		}
	}

}
