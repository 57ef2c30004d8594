package infire.leg.model.slideshow;

import android.preference.Preference;

final class ShowAdClickListener 
implements Preference.OnPreferenceClickListener
{
  final Settings settings;

  ShowAdClickListener(Settings settings)
  {
	this.settings = settings;
  }

  @Override
  public final boolean onPreferenceClick (Preference pref)
  {
	settings.showInterstitial();
	return true;
  }
}
