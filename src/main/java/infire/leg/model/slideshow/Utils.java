package infire.leg.model.slideshow;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Engine helpers: files and layout archives, bitmaps, drawing of messages and selections, the
 * product's integrity values, and small lookups.
 */
public final class Utils {

	/**
	 * Kinds for drawSelection: green, cyan and red outlines.
	 */
	public static final int SELECTION_MOVABLE = 0;

	public static final int SELECTION_SCALABLE = 1;

	public static final int SELECTION_LOCKED = 2;

	/** The checksum of the product's own package name. */
	private static final int PACKAGE_CHECKSUM = 1388;

	/** The checksums of the keys the product was built with. */
	private static final int[] KEY_CHECKSUMS = {2739, 2160};

	private static Random random = new Random();

	private Utils() {
	}

	public static boolean exists(String path, boolean directory) {
		File file = new File(path);
		return directory ? file.isDirectory() : file.isFile();
	}

	public static Properties loadProperties(String path) throws Exception {
		Properties properties = new Properties();
		FileInputStream in = new FileInputStream(path);
		try {
			properties.load(in);
		}
		finally {
			in.close();
		}
		return properties;
	}

	/** "50%" is half the size; anything else is pixels. A null or bad value throws. */
	public static int parseDimension(String value, int size) {
		// Percent values round and pixel values truncate. "12.7%" of 100 is 13, but "12.7" is 12.
		value = value.trim();
		if (value.endsWith("%")) {
			return Math.round(Float.parseFloat(value.substring(0, value.length() - 1)) * size / 100);
		}
		return (int) Float.parseFloat(value);
	}

	public static boolean writeText(String path, String text) {
		try {
			FileWriter writer = new FileWriter(path);
			writer.write(text);
			writer.close();
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}

	/** The file's text, trimmed, or null when it can't be read. */
	public static String readText(String path) {
		try {
			FileReader reader = new FileReader(path);
			StringBuilder text = new StringBuilder();
			char[] buffer = new char[1024];
			// read gives -1 at the end of the file.
			for (int n = reader.read(buffer); n > 0; n = reader.read(buffer)) {
				text.append(buffer, 0, n);
			}
			reader.close();
			return text.toString().trim();
		}
		catch (Exception e) {
			return null;
		}
	}

	/** Deletes what the folder holds, and the folder too when asked. */
	public static void deleteDir(File dir, boolean self) {
		// listFiles gives null for a missing or unreadable folder, which then leaves nothing to
		// delete.
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory()) {
				// Emptied first, since File.delete removes only empty folders.
				deleteDir(files[i], true);
			}
			else {
				files[i].delete();
			}
		}
		if (self) {
			dir.delete();
		}
	}

	/** Unpacks a layout archive into the folder: 0, or 1002 when there is none or it is broken. */
	public static int unzip(InputStream in, String dir) {
		if (in == null) {
			return 1002;
		}
		try {
			ZipInputStream zip = new ZipInputStream(in);
			byte[] buffer = new byte[8192];
			int count = 0;
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				File file = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// A file's entry may come without its folder entries, so the parents are made for
				// each file.
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				for (int n = zip.read(buffer); n > 0; n = zip.read(buffer)) {
					out.write(buffer, 0, n);
				}
				out.close();
				count++;
			}
			zip.close();
			// An archive holding only folders counts as none.
			return count > 0 ? 0 : 1002;
		}
		catch (Exception e) {
			return 1002;
		}
	}

	public static int unzipFile(String path, String dir) {
		try {
			return unzip(new FileInputStream(path), dir);
		}
		catch (Exception e) {
			return 1002;
		}
	}

	/**
	 * Decodes an image file no larger than it needs to be for width x height; exact scales it to
	 * that size. A size of 0 keeps the image's own. Null when it can't be decoded.
	 */
	public static Bitmap loadBitmap(String path, int width, int height, boolean exact) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the size, not the pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = 1;
			// Halves while the next halving still covers the size. 4000x3000 for 800x600 gives 4
			// (1000x750), not 8 (500x375).
			while (width > 0 && height > 0 && options.outWidth / (options.inSampleSize * 2) >= width
					&& options.outHeight / (options.inSampleSize * 2) >= height) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap != null && exact && width > 0 && height > 0
					&& (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
				bitmap.recycle();
				bitmap = scaled;
			}
			return bitmap;
		}
		catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Source and destination rectangles, as left, top, right, bottom each, for an image of
	 * srcW x srcH shown in dstW x dstH: mode 0 stretches, 1 crops to fill, any other fits inside.
	 */
	public static int[] computeRects(int mode, int srcW, int srcH, int dstW, int dstH) {
		// Indices 0 to 3 hold the source rect and 4 to 7 the destination.
		int[] rects = {0, 0, srcW, srcH, 0, 0, dstW, dstH};
		if (mode == 1) {
			// Compares the aspects without division: srcW / srcH > dstW / dstH. For 1000x500 into
			// 400x400 it takes the middle 500x500, from x 250 to 750.
			if (srcW * dstH > dstW * srcH) {
				int w = srcH * dstW / dstH;
				rects[0] = (srcW - w) / 2;
				rects[2] = rects[0] + w;
			}
			else {
				int h = srcW * dstH / dstW;
				rects[1] = (srcH - h) / 2;
				rects[3] = rects[1] + h;
			}
		}
		else if (mode != 0) {
			// The same 1000x500 fitted into 400x400 lands at y 100 to 300.
			if (srcW * dstH > dstW * srcH) {
				int h = dstW * srcH / srcW;
				rects[5] = (dstH - h) / 2;
				rects[7] = rects[5] + h;
			}
			else {
				int w = dstH * srcW / srcH;
				rects[4] = (dstW - w) / 2;
				rects[6] = rects[4] + w;
			}
		}
		return rects;
	}

	/** Outlines an element while the layout is edited, in a colour for its kind. */
	public static void drawSelection(Context context, Canvas canvas, Paint paint, Rect rect, int kind, boolean selected) {
		int color;
		switch (kind) {
		case SELECTION_MOVABLE:
			color = Color.GREEN;
			break;
		case SELECTION_SCALABLE:
			color = Color.CYAN;
			break;
		case SELECTION_LOCKED:
			color = Color.RED;
			break;
		default:
			color = Color.GRAY;
		}
		// The caller's paint is put back afterwards, since other drawing shares it.
		Paint.Style style = paint.getStyle();
		float stroke = paint.getStrokeWidth();
		int oldColor = paint.getColor();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(selected ? 4.0f : 1.0f);
		paint.setColor(color);
		canvas.drawRect(rect, paint);
		paint.setStyle(style);
		paint.setStrokeWidth(stroke);
		paint.setColor(oldColor);
	}

	public static int getChecksum() {
		return PACKAGE_CHECKSUM;
	}

	public static String getStoredKey(int index) {
		return index == 0 ? AppConfig.ymid : AppConfig.eID;
	}

	public static int getStoredChecksum(int index) {
		return KEY_CHECKSUMS[index];
	}

	/** Stands for the licence server, which this project has none of: it always refuses. */
	public static boolean isLicensed(Context context) {
		return false;
	}

	/** Adds the seconds a layout was shown to its total, kept in the engine's cache folder. */
	public static void recordTime(String name, long seconds) {
		if (name == null || OslwEngine.cacheDir == null) {
			return;
		}
		// The times file holds name=seconds lines; a name not yet seen starts at 0.
		String path = OslwEngine.cacheDir + "/time.ini";
		Properties times = new Properties();
		try {
			if (exists(path, false)) {
				times = loadProperties(path);
			}
			// A total that doesn't parse throws, and the file is then left as it was.
			long total = Long.parseLong(times.getProperty(name, "0")) + seconds;
			times.setProperty(name, String.valueOf(total));
			FileOutputStream out = new FileOutputStream(path);
			times.store(out, "");
			out.close();
		}
		catch (Exception ignore) {
		}
	}

	/** Whether a network is connected, a Wi-Fi one when asked. */
	public static boolean checkNetwork(boolean wifiOnly) {
		LiveService service = LiveService.getInstance();
		if (service == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected() && (!wifiOnly || info.getType() == ConnectivityManager.TYPE_WIFI);
	}

	/** Draws the message in white on black across the whole surface. */
	public static void drawMessage(Context context, Paint paint, SurfaceHolder holder, String message) {
		Canvas canvas = holder.lockCanvas();
		if (canvas == null) {
			return;
		}
		try {
			canvas.drawColor(Color.BLACK);
			paint.setColor(Color.WHITE);
			paint.setTextSize(25.0f);
			paint.setAntiAlias(true);
			// Wrapped to the surface width and centred, starting a third of the way down.
			StaticLayout layout = new StaticLayout(message, new TextPaint(paint), canvas.getWidth(),
					Layout.Alignment.ALIGN_CENTER, 1.2f, 1.2f, true);
			canvas.save();
			canvas.translate(0.0f, canvas.getHeight() / 3);
			layout.draw(canvas);
			canvas.restore();
		}
		finally {
			// Posted in finally, so the surface is unlocked even when drawing throws.
			holder.unlockCanvasAndPost(canvas);
		}
	}

	/** The name of template number n. */
	public static String getTitle(int n) {
		// Template 3's name is under "3.name". It is null before the template properties load.
		return OslwEngine.templateProperties == null ? null : OslwEngine.templateProperties.getProperty(n + ".name");
	}

	/** The index of the name among the names, ignoring case, or -1. */
	public static int indexOf(String name, String[] names) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	/** A random number from 0 to n - 1; 0 when n is not above 0. */
	public static int nextRandom(int n) {
		// Random.nextInt throws for n <= 0, hence the 0.
		return n > 0 ? random.nextInt(n) : 0;
	}

	/** The contact's name for a phone number, or null. */
	public static String getContactName(Context context, String number) {
		Cursor cursor = null;
		try {
			// Encoded so the number stays one path segment.
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			cursor = context.getContentResolver().query(uri, new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
			return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
		}
		catch (Exception e) {
			return null;
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

} // Utils
