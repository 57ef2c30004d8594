package infire.leg.model.slideshow;

import android.content.Context;
import android.preference.Preference;

/**
 * Preference showing an app's name (and the icon its caller sets).
 */
final class IconPref extends Preference {

	/**
	 * Built in code with only a context, so no XML attributes apply.
	 */
	IconPref(Context context) {
		super(context);
	}

	/** Sets the title. */
	final void setTxt(String txt) {
		setTitle(txt);
	}
}
