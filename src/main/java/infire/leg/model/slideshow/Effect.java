package infire.leg.model.slideshow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

/**
 * Base of every layout element. Positions are in scaled layout pixels; the screen position adds
 * the engine's scroll offset, or is the pivot itself when one is set.
 */
public class Effect {

	/** The engine that loaded this element. */
	protected OslwEngine engine;

	protected int x;

	protected int y;

	protected int width;

	protected int height;

	/** The pivot: a fixed screen position, or -1,-1 when the element scrolls with the layout. */
	protected Point anchor = new Point(-1, -1);

	protected Point border = new Point();

	protected boolean enabled = true;

	/** Whether the wallpaper is shown, as the engine hands it on through setInteractive. */
	protected boolean visible = true;

	private String type;

	private Vector<Frame> frames = new Vector<Frame>();

	/** Saved as sl.N.d: the engine neither draws, touches nor moves a hidden element, and marks it locked. */
	private boolean hidden;

	private boolean scalable;

	private boolean active;

	private boolean loaded;

	private boolean failed;

	private int alpha = 255;

	private int shownAlpha = 255;

	private int fadeStep = 255;

	private float scale = 1.0f;

	private Point speed = new Point();

	private int rotation;

	private int opacity;

	private int filter;

	private String text;

	public Effect(String type) {
		this.type = type;
	}

	/**
	 * A layout size: "50%" of the given size, or layout pixels times the engine's scale. A missing
	 * value gives the default.
	 */
	static int dimension(String value, int size, int missing) {
		if (value == null) {
			return missing;
		}
		int pixels = Utils.parseDimension(value, size);
		return value.endsWith("%") ? pixels : (int) (pixels * OslwEngine.scale);
	}

	/**
	 * Reads the element's tag and hands each child tag to parseTag, up to the element's end tag.
	 * Errors are left to the engine, which fails the load with them.
	 */
	public boolean load(OslwEngine engine, XmlPullParser parser, int index) throws Exception {
		this.engine = engine;
		x = dimension(parser.getAttributeValue(null, "x"), OslwEngine.scaledWidth, 0);
		y = dimension(parser.getAttributeValue(null, "y"), OslwEngine.scaledHeight, 0);
		width = dimension(parser.getAttributeValue(null, "w"), OslwEngine.scaledWidth, 0);
		height = dimension(parser.getAttributeValue(null, "h"), OslwEngine.scaledHeight, 0);
		scalable = "1".equals(parser.getAttributeValue(null, "scalable"));
		int depth = parser.getDepth();
		int event = parser.next();

		while (event != XmlPullParser.END_DOCUMENT && (event != XmlPullParser.END_TAG || parser.getDepth() > depth)) {
			if (event == XmlPullParser.START_TAG) {
				parseTag(parser.getName(), parser);
			}
			event = parser.next();
		}

		// Without a size of its own the element spans its frames.
		if (width == 0 || height == 0) {
			Rect all = new Rect();
			for (int i = 0; i < frames.size(); i++) {
				all.union(frames.get(i).getBounds());
			}
			width = all.right;
			height = all.bottom;
		}

		return true;
	}

	/** A frame tag adds a frame, numbered in turn. */
	public boolean parseTag(String name, XmlPullParser parser) {
		if ("frame".equalsIgnoreCase(name)) {
			addFrame(new Frame(this, frameCount(), parser));
			return true;
		}
		return false;
	}

	/**
	 * A paint for the tag's text: its color ("0xRRGGBB", white when missing) and size (layout
	 * pixels or "%" of the layout's height).
	 */
	static Paint textPaint(XmlPullParser parser) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		String color = parser.getAttributeValue(null, "color");
		paint.setColor(color == null ? Color.WHITE : Integer.decode(color) | 0xFF000000);
		paint.setTextSize(dimension(parser.getAttributeValue(null, "size"), OslwEngine.scaledHeight, (int) (20 * OslwEngine.scale)));
		return paint;
	}

	/** Called once the whole layout is loaded. */
	public void prepare() {
	}

	/** Called when the engine lets the layout go. */
	public void dispose() {
	}

	/** Loads every frame's image; an image that can't be had fails the element. */
	public void load() {
		for (int i = 0; i < frames.size(); i++) {
			Frame frame = frames.get(i);
			if (frame.getImage() != null && frame.getDrawable() == null) {
				failed = true;
			}
		}
		loaded = true;
	}

	public final boolean isLoaded() {
		return loaded;
	}

	public final boolean isFailed() {
		return failed;
	}

	public final boolean isLocked() {
		return failed;
	}

	public void draw(Canvas canvas, Paint paint) {
		for (int i = 0; i < frames.size(); i++) {
			drawFrame(frames.get(i), canvas);
		}
	}

	/** Fades towards the set alpha and moves by the speed, wrapping round the layout. */
	public void tick() {
		if (shownAlpha < alpha) {
			shownAlpha = Math.min(alpha, shownAlpha + fadeStep);
		}
		else if (shownAlpha > alpha) {
			shownAlpha = Math.max(alpha, shownAlpha - fadeStep);
		}

		if (!active && (speed.x != 0 || speed.y != 0)) {
			x += speed.x;
			y += speed.y;
			if (x > OslwEngine.scaledWidth) {
				x = -width;
			}
			else if (x < -width) {
				x = OslwEngine.scaledWidth;
			}
			if (y > OslwEngine.scaledHeight) {
				y = -height;
			}
			else if (y < -height) {
				y = OslwEngine.scaledHeight;
			}
		}
	}

	protected final void drawFrame(Frame frame, Canvas canvas) {
		Drawable drawable = frame.getDrawable();
		if (drawable == null) {
			return;
		}

		Rect rect = getRect();
		Rect bounds = frame.getBounds();
		drawable.setBounds(rect.left + bounds.left, rect.top + bounds.top, rect.left + bounds.right, rect.top + bounds.bottom);
		drawable.setAlpha(shownAlpha);
		drawable.setColorFilter(colorFilter());
		canvas.save();
		if (rotation != 0) {
			canvas.rotate(rotation, rect.centerX(), rect.centerY());
		}
		canvas.scale(scale, scale, rect.left, rect.top);
		drawable.draw(canvas);
		canvas.restore();
	}

	/** The filter colour multiplies the image, and the opacity darkens it; null when neither is set. */
	private ColorFilter colorFilter() {
		if (filter == 0 && opacity == 0) {
			return null;
		}
		int color = filter == 0 ? 0xFFFFFF : filter;
		int keep = 255 - opacity;
		int r = ((color >> 16) & 0xFF) * keep / 255;
		int g = ((color >> 8) & 0xFF) * keep / 255;
		int b = (color & 0xFF) * keep / 255;
		return new LightingColorFilter((r << 16) | (g << 8) | b, 0);
	}

	public final boolean usesAnchor() {
		return anchor.x >= 0 && anchor.y >= 0;
	}

	/** Where the element stands on the screen, scaled. */
	public final Rect getRect() {
		int left = usesAnchor() ? anchor.x : x + OslwEngine.offsetX;
		int top = usesAnchor() ? anchor.y : y + OslwEngine.offsetY;
		return new Rect(left, top, left + (int) (width * scale), top + (int) (height * scale));
	}

	/** Where the element stands in the layout. */
	public final Rect getBounds() {
		return new Rect(x, y, x + width, y + height);
	}

	public final void addFrame(Frame frame) {
		frames.add(frame);
	}

	public final Frame getFrame(int index) {
		return frames.get(index);
	}

	public final Frame getRenderFrame(int index) {
		return getFrame(index);
	}

	/** The frame at the index, or null past the frames. */
	public final Frame selectFrame(int index) {
		return index >= 0 && index < frames.size() ? frames.get(index) : null;
	}

	/** The first frame of the type, or null. */
	public final Frame findFrame(int type) {
		for (int i = 0; i < frames.size(); i++) {
			if (frames.get(i).getType() == type) {
				return frames.get(i);
			}
		}
		return null;
	}

	public final int frameCount() {
		return frames.size();
	}

	public final String getType() {
		return type;
	}

	public boolean isFlagAllowed(int flag) {
		return true;
	}

	public boolean onTouchDown(int touchX, int touchY) {
		return false;
	}

	public boolean onTouchUp(int touchX, int touchY) {
		return false;
	}

	public boolean onTouchCancel() {
		return false;
	}

	public void setInteractive(boolean interactive) {
		visible = interactive;
	}

	/** Scales the element by its own factor; only a scalable element takes one. */
	public boolean scaleLayout(float scale) {
		if (!scalable) {
			return false;
		}
		this.scale = scale;
		return true;
	}

	public final boolean isScalable() {
		return scalable;
	}

	public final void setScale(float scale) {
		scaleLayout(scale);
	}

	public final float getScale() {
		return scale;
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/** Centres the element on a screen point. */
	public final void setDragPosition(int screenX, int screenY) {
		Rect rect = getRect();
		int left = screenX - rect.width() / 2;
		int top = screenY - rect.height() / 2;
		if (usesAnchor()) {
			anchor.set(left, top);
		}
		else {
			setPosition(left - OslwEngine.offsetX, top - OslwEngine.offsetY);
		}
	}

	public final void setPivot(int x, int y) {
		anchor.set(x, y);
	}

	public final Point getPosition() {
		return anchor;
	}

	public final void startMoving() {
		active = true;
	}

	public final void stopMoving() {
		active = false;
	}

	public final boolean isActive() {
		return active;
	}

	public final void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public final int getAlpha() {
		return alpha;
	}

	public final void setFadeStep(int fadeStep) {
		this.fadeStep = fadeStep;
	}

	public final int getFadeStep() {
		return fadeStep;
	}

	public final void setSpeedX(int speedX) {
		speed.x = speedX;
	}

	public final void setSpeedY(int speedY) {
		speed.y = speedY;
	}

	public final Point getSpeed() {
		return speed;
	}

	public final void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public final int getRotation() {
		return rotation;
	}

	public final void setOpacity(int opacity) {
		this.opacity = opacity;
	}

	public final int getOpacity() {
		return opacity;
	}

	public final void setFilter(int filter) {
		this.filter = filter;
	}

	public final int getFilter() {
		return filter;
	}

	public void setText(String text) {
		this.text = text;
	}

	public final String getText() {
		return text;
	}

	public final void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public final boolean isHidden() {
		return hidden;
	}

	public final void setBorder(int width, int height) {
		border.set(width, height);
	}

} // Effect
