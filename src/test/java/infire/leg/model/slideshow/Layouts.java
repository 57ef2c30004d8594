package infire.leg.model.slideshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.FileOutputStream;

/**
 * Test layouts: puts oslw.xml and its images in the engine's unpack folder, as a finished unpack
 * leaves them, and has the engine load them.
 */
final class Layouts {

	/**
	 * This is set by xml(), so image() and load() need xml() called first.
	 */
	private static String dir;

	private Layouts() {
	}

	/** Makes the engine ready for a 480x800 screen and writes the layout's XML. */
	static void xml(Context context, String xml) {
		// A new test has a new data folder: the template is read again, as by a new process.
		OslwEngine.templateProperties = null;
		OslwEngine.init(context);
		// The unpack folder is "tmp" inside the app's "ownskin" directory.
		dir = context.getDir("ownskin", 0).getAbsolutePath() + "/tmp";
		OslwEngine.viewWidth = 480;
		OslwEngine.viewHeight = 800;
		OslwEngine.offsetRatioX = 0;
		OslwEngine.offsetRatioY = 0;
		// Clears files left by an earlier layout, so only this layout's files are there.
		Utils.deleteDir(new java.io.File(dir), false);
		Utils.writeText(dir + "/oslw.xml", xml);
		// A finished unpack also leaves a version file beside the XML.
		Utils.writeText(dir + "/version", "");
	}

	/** Writes a solid image of the colour into the unpack folder. */
	static void image(String name, int width, int height, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(color);
		FileOutputStream out = new FileOutputStream(dir + "/" + name);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Loads what was written, as the wallpaper does: the load's result code. */
	static int load(OslwEngine engine) {
		// The template's "default" value names a key prefix. For example, default=x makes "x.id"
		// the id to load.
		String id = OslwEngine.templateProperties.getProperty(OslwEngine.templateProperties.getProperty("default") + ".id");
		return engine.load(id);
	}

}
