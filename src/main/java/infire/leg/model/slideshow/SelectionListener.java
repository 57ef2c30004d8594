/*
 * Dialog multi-choice listener that records each item's new checked state in the preference's
 * checkedItems array.
 */
package infire.leg.model.slideshow;

import android.content.DialogInterface;

final class SelectionListener implements DialogInterface.OnMultiChoiceClickListener
{	
    SelectionListener( ListPreferenceMultiSelect preference )
	{
		this.preference = preference;		
	}

	public final void onClick( DialogInterface dialog, int which, boolean val )
	{
		// The which index is used directly as the array index, so checkedItems must have at least
		// as many entries as the dialog's item list.
		preference.checkedItems[which] = val;
	}

	private ListPreferenceMultiSelect preference;
}
