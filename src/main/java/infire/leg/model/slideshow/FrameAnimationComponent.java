package infire.leg.model.slideshow;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;

import org.xmlpull.v1.XmlPullParser;

/**
 * The wallpaper, animator and text tags. A wallpaper is the layout's background image, stretched to
 * the layout and scrolled with it; an animator shows its frames in turn, each for its delay in ms;
 * a text draws its text in the layout's font.
 */
public final class FrameAnimationComponent extends Effect {

	private Matrix matrix = new Matrix();

	private Paint textPaint;

	private String font;

	private int frameIndex;

	private long lastFrameTime;

	public FrameAnimationComponent(String name) {
		super(name);
	}

	/** Reads the text's attributes from the element's tag: text, font, color ("0xRRGGBB") and size. */
	@Override
	public final boolean load(OslwEngine engine, XmlPullParser parser, int index) throws Exception {
		setText(parser.getAttributeValue(null, "text"));
		font = parser.getAttributeValue(null, "font");
		// The paint is built for every tag type, because prepare sets its typeface whatever the
		// type.
		textPaint = textPaint(parser);
		return super.load(engine, parser, index);
	}

	@Override
	public final boolean parseTag(String tag, XmlPullParser parser) {
		boolean handled = super.parseTag(tag, parser);
		// An animator frame without a delay gets "0", so tick can parse it without a null check. A
		// 0 delay advances the animation on every tick.
		if (handled && getFrame(frameCount() - 1).getAttribute("delay") == null) {
			getFrame(frameCount() - 1).setAttribute("delay", "0");
		}
		return handled;
	}

	@Override
	public final void prepare() {
		// Runs after load, so engine and font are set. It also restarts the frame timer, so the
		// first frame gets its full delay.
		textPaint.setTypeface(engine.getFontManager().load(font));
		lastFrameTime = SystemClock.uptimeMillis();
	}

	@Override
	public final void draw(Canvas canvas, Paint paint) {
		if ("wallpaper".equalsIgnoreCase(getType())) {
			// The engine draws the bitmap at -x,-y, adding the scroll back itself when the background
			// is locked: so it scrolls with the layout, or stays put when locked.
			engine.drawWallpaper(canvas, -(x + OslwEngine.offsetX), -(y + OslwEngine.offsetY), getRotation(), paint, matrix);
		}
		else if ("animator".equalsIgnoreCase(getType())) {
			drawFrame(getFrame(frameIndex), canvas);
		}
		else if (getText() != null) {
			Rect rect = getRect();
			// drawText takes a baseline. Subtracting the negative ascent puts the top of the text
			// at rect.top.
			canvas.drawText(getText(), rect.left, rect.top - textPaint.ascent(), textPaint);
		}
	}

	/** Moves an animator on to its next frame once the shown one's delay has passed. */
	@Override
	public final void tick() {
		super.tick();
		if ("animator".equalsIgnoreCase(getType())) {
			long now = SystemClock.uptimeMillis();
			if (now - lastFrameTime >= Integer.parseInt(getFrame(frameIndex).getAttribute("delay"))) {
				// Wraps to frame 0 after the last one. Example: with 3 frames, index 2 moves to 0.
				frameIndex = (frameIndex + 1) % frameCount();
				lastFrameTime = now;
			}
		}
	}

} // FrameAnimationComponent
