/*
 * Preference click handler that opens a market search for one publisher's apps, started through
 * the Settings activity it holds.
 */
package infire.leg.model.slideshow;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * Opens the market's search for the publisher's other wallpapers.
 */
final class MoreLwpClickListener
implements Preference.OnPreferenceClickListener
{
  final Settings settings;

  MoreLwpClickListener(Settings settings)
  {
	this.settings = settings;
  }

  @Override
  public final boolean onPreferenceClick (Preference pref)
  {
	Intent intent = new Intent(Intent.ACTION_VIEW);
	intent.setData(Uri.parse("market://search?q=pub:SamplePublisher"));
	settings.startActivity(intent);
	// Returning true tells the preference the click was handled, so no further handling runs.
	return true;
  }
}
