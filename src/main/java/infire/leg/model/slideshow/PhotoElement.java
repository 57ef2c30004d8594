package infire.leg.model.slideshow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.SystemClock;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Shows the photo source's photos in its area, fitted, the next one every photoNextTimeout
 * seconds (a random other one when photoRandomOrder is 1) through the chosen transition and
 * effects, in a frame when photoFrame is 1. A touch rubs the photo out where touched
 * (photoTouchErase) or jumps to a random photo (photoNextRandom).
 */
public final class PhotoElement extends Effect {

	/**
	 * The photos, fitted to the element. They are mutable: a touch erases them, and
	 * BitmapRenderTask's copy of one is then a true copy, which it may recycle.
	 */
	Bitmap[] bitmaps;

	/** The photo shown; during a transition, the one coming in. */
	int currentIndex;

	/** Whether a transition runs; BitmapRenderTask hands over the previous photo meanwhile. */
	volatile boolean running;

	/**
	 * The photo to come in. Without a transition it becomes currentIndex at once; otherwise it
	 * does so in setRenderBitmap.
	 */
	private int nextIndex;

	/** BitmapRenderTask's copy of the previous photo, while a transition runs. */
	private Bitmap previous;

	/** How far the transition has come, in percent. */
	private int progress;

	/**
	 * Uptime in milliseconds when the current photo came in; tick counts photoNextTimeout from it.
	 */
	private long shownTime;

	/** The effects photoPaint's filter was made for. */
	private String effect;

	/**
	 * Filtered so the fitted photos scale smoothly. Its alpha changes per photo, so drawPhoto sets
	 * it before every draw.
	 */
	private Paint photoPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	private Paint framePaint = new Paint();

	private Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PhotoElement(String tag) {
		super(tag);
		framePaint.setStyle(Paint.Style.STROKE);
		// CLEAR makes whatever this paint draws transparent instead of coloured, which is how a
		// touch rubs the photo out.
		erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	/** Loads the source's photos, fitted to the element: the engine calls it on its photo thread. */
	@Override
	public final void load() {
		PhotoSource source = engine.getPhotoLoader();
		Vector<Bitmap> loaded = new Vector<Bitmap>();
		// With no source nothing loads and bitmaps keeps what it had.
		for (int i = 0; source != null && i < source.getPhotos().size(); i++) {
			Bitmap photo = source.loadBitmap(source.getPhotos().get(i), width, height);
			if (photo != null) {
				// Mode 2 fits inside and keeps the aspect. For example, 1000x500 in 400x400 gives
				// a 400x200 copy.
				int[] fit = Utils.computeRects(2, photo.getWidth(), photo.getHeight(), width, height);
				Bitmap bitmap = Bitmap.createBitmap(fit[6] - fit[4], fit[7] - fit[5], Bitmap.Config.ARGB_8888);
				new Canvas(bitmap).drawBitmap(photo, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
				// The decoded original is done with once it is drawn into the copy.
				photo.recycle();
				loaded.add(bitmap);
			}
		}
		// The new set and its index are swapped in together under the lock. The new set may be
		// shorter, so an old currentIndex could fall outside it.
		synchronized (this) {
			if (loaded.size() > 0) {
				bitmaps = loaded.toArray(new Bitmap[loaded.size()]);
				currentIndex = nextIndex = OslwEngine.photoRandomOrder == 1 ? Utils.nextRandom(bitmaps.length) : 0;
			}
			// The timeout restarts even when nothing loaded.
			shownTime = SystemClock.uptimeMillis();
		}
		super.load();
	}

	@Override
	public final void dispose() {
		// Only ends a transition; the photos are not recycled here.
		running = false;
	}

	/** Moves a transition on, or to the next photo once the timeout is up. */
	@Override
	public final synchronized void tick() {
		super.tick();
		if (running) {
			// A step of 10 ends the transition on the tenth tick. Progress may pass 100 on the
			// last step, but draw no longer uses it then.
			progress += OslwEngine.photoTransitionStep;
			running = progress < 100;
		}
		else if (bitmaps != null && bitmaps.length > 1 && SystemClock.uptimeMillis() - shownTime >= OslwEngine.photoNextTimeout * 1000L) {
			show(OslwEngine.photoRandomOrder == 1);
		}
	}

	/** Goes on to the next photo, or to a random other one, through the chosen transition. */
	private void show(boolean random) {
		int count = bitmaps.length;
		// The random part adds 0 to count - 2 to the step of 1, so it never lands on the current
		// photo. With 5 photos from 2, it lands on 3, 4, 0 or 1. With one photo, nextRandom(0)
		// gives 0 and the photo stays.
		nextIndex = (currentIndex + 1 + (random ? Utils.nextRandom(count - 1) : 0)) % count;
		shownTime = SystemClock.uptimeMillis();
		// Transition "0" switches at once.
		if ("0".equals(OslwEngine.photoTransition)) {
			currentIndex = nextIndex;
		}
		else if (!running) {
			progress = 0;
			running = true;
			// While a transition runs no second task starts; only nextIndex and the timer move.
			new Thread(new BitmapRenderTask(this)).start();
		}
	}

	/**
	 * BitmapRenderTask's hand-over, once its copy of the previous photo is made: the copy while
	 * the transition runs, none once it ends (the task then recycles it).
	 */
	final synchronized void setRenderBitmap(Bitmap bitmap, boolean transition) {
		previous = transition ? bitmap : null;
		currentIndex = nextIndex;
	}

	@Override
	public final synchronized void draw(Canvas canvas, Paint paint) {
		if (bitmaps == null) {
			return;
		}
		// The filter is rebuilt only when photoEffect changes, not every frame.
		if (!OslwEngine.photoEffect.equals(effect)) {
			effect = OslwEngine.photoEffect;
			photoPaint.setColorFilter(effectFilter(effect));
		}
		framePaint.setColor(OslwEngine.photoFrameColor);
		framePaint.setStrokeWidth(frameWidth());

		Rect rect = getRect();
		// Until the copy is handed over, currentIndex is still the old photo, and it is drawn
		// alone.
		if (running && previous != null) {
			canvas.save();
			// Clipped so that sliding photos don't spill outside the element.
			canvas.clipRect(rect);
			if ("2".equals(OslwEngine.photoTransition)) {
				// Transition "2" slides. At 30% of a 400-wide rect, the old photo is 120 pixels
				// left and the new one starts at 280.
				int shift = rect.width() * progress / 100;
				drawPhoto(canvas, previous, rect, -shift, 255);
				drawPhoto(canvas, bitmaps[currentIndex], rect, rect.width() - shift, 255);
			}
			else {
				drawPhoto(canvas, previous, rect, 0, 255);
				// Any other transition fades the new photo in: alpha 255 * 40 / 100 = 102 at 40%.
				drawPhoto(canvas, bitmaps[currentIndex], rect, 0, 255 * progress / 100);
			}
			canvas.restore();
		}
		else {
			drawPhoto(canvas, bitmaps[currentIndex], rect, 0, 255);
		}
	}

	/** Draws a photo in its place, moved right by shift, in its frame. */
	private void drawPhoto(Canvas canvas, Bitmap bitmap, Rect rect, int shift, int alpha) {
		Rect place = place(bitmap, rect);
		place.offset(shift, 0);
		if (OslwEngine.photoFrame == 1) {
			// The stroke is centred on its line, so moving out by half its width puts its inner
			// edge on the photo's edge.
			float half = frameWidth() / 2f;
			canvas.drawRect(place.left - half, place.top - half, place.right + half, place.bottom + half, framePaint);
		}
		photoPaint.setAlpha(alpha);
		canvas.drawBitmap(bitmap, null, place, photoPaint);
	}

	/** Where a photo stands: fitted in the rect, inside the frame. */
	private static Rect place(Bitmap bitmap, Rect rect) {
		// The frame takes its width on every side. A 3-pixel frame leaves 194 of a 200-wide rect
		// for the photo.
		int inset = OslwEngine.photoFrame == 1 ? frameWidth() : 0;
		int[] fit = Utils.computeRects(2, bitmap.getWidth(), bitmap.getHeight(), rect.width() - 2 * inset, rect.height() - 2 * inset);
		return new Rect(rect.left + inset + fit[4], rect.top + inset + fit[5], rect.left + inset + fit[6], rect.top + inset + fit[7]);
	}

	/** The frame is 2 pixels wide, widened by photoBorder. */
	private static int frameWidth() {
		return 2 + OslwEngine.photoBorder;
	}

	/** The ";"-joined effects as one filter: "gray" takes the colour out, "sepia" tints it brown. */
	private static ColorMatrixColorFilter effectFilter(String effect) {
		// No effect means no filter at all.
		if (effect.length() == 0) {
			return null;
		}
		List<String> names = Arrays.asList(effect.split(";"));
		ColorMatrix matrix = new ColorMatrix();
		// Sepia starts from gray, then scales red, green and blue by 1, 0.95 and 0.82.
		if (names.contains("gray") || names.contains("sepia")) {
			matrix.setSaturation(0);
		}
		if (names.contains("sepia")) {
			ColorMatrix tint = new ColorMatrix();
			tint.setScale(1f, 0.95f, 0.82f, 1f);
			matrix.postConcat(tint);
		}
		return new ColorMatrixColorFilter(matrix);
	}

	@Override
	public final synchronized boolean onTouchDown(int touchX, int touchY) {
		if (bitmaps == null) {
			return false;
		}
		// Erasing wins over jumping when both are on.
		if (OslwEngine.photoTouchErase == 1) {
			Bitmap bitmap = bitmaps[currentIndex];
			Rect place = place(bitmap, getRect());
			// Fitting keeps the aspect, so one ratio serves both axes. A photo drawn at half size
			// gives 2, so 10 pixels into the place is 20 in the bitmap.
			float ratio = (float) bitmap.getWidth() / place.width();
			// The photo itself is changed, so it is still rubbed out when it comes round again.
			// The radius is a tenth of its width.
			new Canvas(bitmap).drawCircle((touchX - place.left) * ratio, (touchY - place.top) * ratio, bitmap.getWidth() / 10f, erasePaint);
			return true;
		}
		if (OslwEngine.photoNextRandom == 1) {
			show(true);
			return true;
		}
		return false;
	}

} // PhotoElement
