/*
 * A list preference whose dialog lets the user check several entries, storing the checked entry
 * values joined by ";" as the single preference value. Each time the dialog is built, the stored
 * value is parsed back into checkedItems, and that array is passed to the multi-choice dialog
 * along with a SelectionListener. On a positive close the checked values are joined in entry
 * order, offered to the change listener, and saved only if it accepts.
 */
package infire.leg.model.slideshow;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.Arrays;

public class ListPreferenceMultiSelect extends ListPreference {
	/**
	 * Indexed like getEntries() and getEntryValues(); reallocated whenever the entries change so
	 * its length follows the entries array.
	 */
	boolean[] checkedItems;

	public ListPreferenceMultiSelect(Context paramContext,
			AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);

		// The entries attribute must already be set here, since its length sizes the array.
		this.checkedItems = new boolean[getEntries().length];
	}

	// Checks exactly the entries whose value appears in the stored ";"-separated value.
	private void restoreChecked() {
		Arrays.fill(this.checkedItems, false);
		CharSequence[] arrayOfCharSequence = getEntryValues();
		String strValues = getValue();
		String[] values;
		if (strValues == null || "".equals(strValues))
			values = null;
		else
			values = strValues.split(";");
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				// Trimming lets a stored "a; b" still match the value "b".
				String str = values[i].trim();
				for (int j = 0; j < arrayOfCharSequence.length; j++)
					if (arrayOfCharSequence[j].equals(str)) {
						this.checkedItems[j] = true;
						// Only the first entry with an equal value is checked, so duplicate entry
						// values leave later ones unchecked.
						break;
					}
			}
		}
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		CharSequence[] arrayOfCharSequence = getEntryValues();
		if ((positiveResult) && (arrayOfCharSequence != null)) {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < arrayOfCharSequence.length; i++)
				if (this.checkedItems[i]) {
					buffer.append(arrayOfCharSequence[i]).append(";");
				}
			String str = buffer.toString();
			// Drops the single trailing ";", so "a;c;" is stored as "a;c"; with nothing
			// checked the empty string is stored. The listener receives that value.
			str = str.length() > 0 ? str.substring(0, str.length() - ";".length()): str;
			// A listener returning false vetoes the change and the old value is kept.
			if (callChangeListener(str)) {
				setValue(str);
			}
		}
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		CharSequence[] entries = getEntries();
		CharSequence[] entryValues = getEntryValues();
		if (entries == null || entryValues == null
				|| entries.length != entryValues.length) {
			throw new IllegalStateException(
					"ListPreference requires an entries array and an entryValues array which are both the same length");
		}
		// Rebuilding from the stored value discards checks left over from a dialog that was
		// cancelled.
		restoreChecked();
		builder.setMultiChoiceItems(entries, this.checkedItems,
				new SelectionListener(this));
	}

	@Override
	public void setEntries(CharSequence[] entries) {
		super.setEntries(entries);
		this.checkedItems = new boolean[entries.length];
	}
}
