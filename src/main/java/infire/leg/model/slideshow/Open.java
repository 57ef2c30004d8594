package infire.leg.model.slideshow;

import android.app.Activity;
import android.os.Bundle;

import cn.waps.AppConnect;

import com.ironsource.mobilcore.MobileCore;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;

/**
 * Started by Service: shows what the extra "act" asks, 0 the offers, 1 the ad of "adId", then
 * finishes.
 */
public class Open extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing act counts as 0. Whichever branch runs, the activity finishes right after, so
		// it shows no screen of its own.
		if (getIntent().getIntExtra("act", 0) == 1) {
			AppConnect.getInstance(AppConfig.wpid, AppConfig.wpch, this).clickAd(this, getIntent().getStringExtra("adId"));
		} else if (AppConfig.isCN(this)) {
			AppConnect.getInstance(AppConfig.wpid, AppConfig.wpch, this).showOffers(this);
		} else if ((int)(Math.random() * 2) == 0) {
			// Picks between the two ad providers with equal odds, as Main does.
			StartAppAd.init(this, AppConfig.aID, AppConfig.bID);
			final StartAppAd startAppAd = new StartAppAd(this);
			// The ad is shown only once it arrives. A failed load is dropped silently.
			startAppAd.loadAd(new AdEventListener() {
				public void onReceiveAd(Ad ad) {
					startAppAd.showAd();
				}

				public void onFailedToReceiveAd(Ad ad) {
				}
			});
		} else {
			MobileCore.init(this, AppConfig.eID, MobileCore.LOG_TYPE.DEBUG, MobileCore.AD_UNITS.OFFERWALL);
			MobileCore.showOfferWall(this, null);
		}
		finish();
	}
}
