package infire.leg.model.slideshow;

import android.graphics.Typeface;

import java.io.File;
import java.util.Hashtable;

public final class FontManager {

	private String basePath;

	private Hashtable typefaceCache;

	public FontManager(String basePath) {
		this.basePath = basePath;
	}

	/**
	 * Use to retrieve typeface of given font name.
	 * 
	 * @param fontName
	 *            the name of the font file.
	 * @return Typeface
	 */
	public final Typeface load(String fontName) {
		Typeface typeface = null;

		// A null or empty name returns null and leaves the cache untouched.
		if (fontName != null && fontName.length() != 0) {
			if (typefaceCache == null) {
				typefaceCache = new Hashtable();
			}

			// lookup typeface cache firstly
			typeface = (Typeface) typefaceCache.get(fontName);

			if (typeface == null) {
				// Only successful loads are cached, so a name that failed is retried on each call.
				typeface = Typeface.createFromFile(basePath + File.separator + fontName);

				if ( typeface == null ) {
					typeface = null;
				}
				else {
					typefaceCache.put(fontName, typeface);
				}
			}
		}

		return typeface;
	}

} // FontManager
