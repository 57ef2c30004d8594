package infire.leg.model.slideshow;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;

/**
 * One picture of an element: its image (the bmp attribute, loaded through the engine's resource
 * cache), its bounds within the element and the tag's other attributes.
 */
public final class Frame {

	private Effect effect;

	private int type;

	private Rect bounds;

	private String image;

	private Drawable drawable;

	private Hashtable<String, String> attributes = new Hashtable<String, String>();

	public Frame(Effect effect, int type, XmlPullParser parser) {
		this.effect = effect;
		this.type = type;

		// Copies every attribute of the tag, so getAttribute later finds x, y, w, h, bmp and any
		// tag-specific ones such as delay, min or max.
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
		}

		// The fallbacks are 0 for x and y, and the rest of the element for w and h. Example: in an
		// element 200 wide with x = 50, the w fallback is 150.
		int left = Effect.dimension(getAttribute("x"), effect.width, 0);
		int top = Effect.dimension(getAttribute("y"), effect.height, 0);
		int width = Effect.dimension(getAttribute("w"), effect.width, effect.width - left);
		int height = Effect.dimension(getAttribute("h"), effect.height, effect.height - top);
		bounds = new Rect(left, top, left + width, top + height);
		image = getAttribute("bmp");

		// Only asks the cache to preload at the frame's size. The Drawable itself is fetched on
		// first use by getDrawable.
		if (image != null) {
			effect.engine.getResourceCache().preload(image, width, height);
		}
	}

	/**
	 * Builds a frame from a drawable already in hand. It has no image name, so getDrawable returns
	 * only what was given or later set.
	 */
	public Frame(Effect effect, int type, Drawable drawable, int x, int y, int width, int height) {
		this.effect = effect;
		this.type = type;
		this.drawable = drawable;
		bounds = new Rect(x, y, x + width, y + height);
	}

	public final int getType() {
		return type;
	}

	public final String getAttribute(String name) {
		return attributes.get(name);
	}

	public final void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public final Rect getBounds() {
		return bounds;
	}

	public final int getWidth() {
		return bounds.width();
	}

	public final int getHeight() {
		return bounds.height();
	}

	/** The name of the frame's image in the layout, or null. */
	public final String getImage() {
		return image;
	}

	/** The image, loaded from the cache on first use. */
	public final Drawable getDrawable() {
		// With no cache yet, the drawable stays null and the next call tries again.
		if (drawable == null && image != null && effect.engine.getResourceCache() != null) {
			drawable = effect.engine.getResourceCache().loadBitmap(image);
		}
		return drawable;
	}

	public final void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public final void setBitmap(Drawable drawable) {
		setDrawable(drawable);
	}

} // Frame
