package infire.leg.model.slideshow;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device screen under Robolectric: the engine's surface draws into this 480x800 bitmap.
 */
@Implements(className = "com.android.internal.view.BaseSurfaceHolder", isInAndroidSdk = false)
public class ScreenHolder {

	static Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);

	static int posts;

	@Implementation
	protected Canvas lockCanvas() {
		return new Canvas(screen);
	}

	@Implementation
	protected void unlockCanvasAndPost(Canvas canvas) {
		posts++;
	}

}
