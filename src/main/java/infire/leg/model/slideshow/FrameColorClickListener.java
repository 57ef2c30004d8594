package infire.leg.model.slideshow;

import android.preference.Preference;

final class FrameColorClickListener
implements Preference.OnPreferenceClickListener {
	 private Settings settings;
	 
	 FrameColorClickListener(Settings settings) {
	  this.settings = settings;
	 }
	 
	 @Override
	 public final boolean onPreferenceClick (Preference pref) {
	  ColorPickerDialog cpd = new ColorPickerDialog(settings, 
			  settings, "photo_frame_color", OslwEngine.photoFrameColor);
	  cpd.show();
	  return true;
	 }
	 }
