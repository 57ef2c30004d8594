package infire.leg.model.slideshow;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The wallpaper host's part under Robolectric: the engine is attached to a home screen, not a
 * preview.
 */
@Implements(WallpaperService.Engine.class)
public class WallpaperHost {

	@Implementation
	protected boolean isPreview() {
		return false;
	}

}
