package infire.leg.model.slideshow;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * List preference whose entry values are numbers, stored as an int (read with getInt) rather than
 * as the chosen String.
 */
public class IntListPreference extends ListPreference {

	public IntListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean persistString(String value) {
		// Every entry value of the list must be an integer. Any other value makes parseInt throw
		// here.
		return persistInt(Integer.parseInt(value));
	}

	// ListPreference reads the stored value only when there is one, so the fallback is unused.
	@Override
	protected String getPersistedString(String defaultReturnValue) {
		return String.valueOf(getPersistedInt(0));
	}
}
