package infire.leg.model.slideshow;

import android.content.Intent;
import android.preference.Preference;

final class MainLaunchClickListener
implements Preference.OnPreferenceClickListener 
{
  final Settings settings;
  
  MainLaunchClickListener(Settings settings)
  {
	this.settings = settings;
  }
  
  @Override
  public final boolean onPreferenceClick (Preference pref)
  {
	settings.startActivity(new Intent(settings, Main.class));
	settings.finish();
	return true;
  }
}
