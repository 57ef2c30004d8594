package infire.leg.model.slideshow;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import cn.waps.AppConnect;

import com.ironsource.mobilcore.MobileCore;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.umeng.analytics.MobclickAgent;

import java.util.Properties;
import java.util.Timer;

public class Settings extends PreferenceActivity
implements SharedPreferences.OnSharedPreferenceChangeListener, FrameColorCallback
{
  private int            clickCount     = 0;
  private int            showCount      = 0;
  private boolean        paused         = false;
  private Timer          timer;

  private Properties     templateProperties = null;

  private int            templateCount  = 0;
  private int            photoNum;
  private boolean        iscn       = false;
  private boolean        isnet      = false;
  private StartAppAd     startAppAd = new StartAppAd(this);

  private void initAds() 
  {
    iscn = AppConfig.isCN(this);
    isnet = AppConfig.detect(this);
    if (iscn)
    {
      AppConnect.getInstance(AppConfig.wpid, AppConfig.wpch, this);
      AppConnect.getInstance(this).initPopAd(this);
    }
    else
    {
	  MobileCore.init(this, AppConfig.eID, MobileCore.LOG_TYPE.DEBUG, MobileCore.AD_UNITS.OFFERWALL,
	      MobileCore.AD_UNITS.STICKEEZ);
    }
    // Init StartApp Ads
    StartAppAd.init(this, AppConfig.cID, AppConfig.dID);
  }

  @SuppressLint("NewApi")
  private void initImagePreference()
  {
	final String[] app = AppPicker.RamdomApp();
	IconPref imgPref = new IconPref(this);
	imgPref.setTxt(app[1]);
	Resources res = getResources();
	final int iconID = res.getIdentifier(app[0], "drawable", getPackageName());
	imgPref.setIcon(iconID);
	final Intent intent = new Intent(Intent.ACTION_VIEW, 
			Uri.parse("market://details?id=" + app[2]));
	imgPref.setIntent(intent);
	PreferenceCategory setCat 
	  = (PreferenceCategory)findPreference("settings");
	setCat.addPreference(imgPref);
  }

  private void showStartAppAd()
  {
    if (startAppAd != null)
    {
      MobclickAgent.onEvent(this, "xBack", "st");
      startAppAd.loadAd(new AdEventListener()
      {
		@Override
		public void onReceiveAd(Ad arg0)
		{
		  startAppAd.showAd();
		}
		@Override
		public void onFailedToReceiveAd(Ad arg0){}
	  });
    }
  }
  
  final void showInterstitial()
  {
	if (isnet)
	{
	  StartAppAd.showSlider(Settings.this);
	  if (iscn)
	  {
	    MobclickAgent.onEvent(this, "xBack", "wp");
	    if (AppConnect.getInstance(this).hasPopAd(this))
	      AppConnect.getInstance(this).showPopAd(this);
	    else
	      AppConnect.getInstance(this).showOffers(this);
	  }
	  else
	  {
		int rad = (int)(Math.random() * 2);
		MobileCore.showStickee(this);
		if (rad == 0)
		  showStartAppAd();
		else
  		  MobileCore.showOfferWall(Settings.this, null);
	  }
	}
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
	super.onCreate(savedInstanceState);
	initAds();
	OslwEngine.init(this);
    Bundle b = getIntent().getExtras();
    if (b != null)
      photoNum = b.getInt("photonum");
	setTitle(getString(R.string.setting));
	
	// Use the "OSLW" preference file instead of the default one.
	getPreferenceManager().setSharedPreferencesName("OSLW");

	addPreferencesFromResource(R.xml.template_preference);
	setContentView(R.layout.settings);

    getPreferenceManager().getSharedPreferences()
    	                  .registerOnSharedPreferenceChangeListener(this);

    templateProperties = OslwEngine.getTemplateProperties();

    templateCount = OslwEngine.getTotal();
    ListPreference lp = (ListPreference)findPreference("template");
	if (lp != null)
	{
      if (templateProperties != null && templateCount > 1)
      {
		int tmpCount = templateCount;
        CharSequence[] templateNumbers = new CharSequence[tmpCount];
        CharSequence[] templateNames   = new CharSequence[tmpCount];
        for (int index = 0; index < tmpCount; index++)
		{
		  templateNumbers[index] = String.valueOf(index);
		  templateNames[index] = templateProperties
				  .getProperty(String.valueOf(index) + ".name");
		}
        lp.setEntries(templateNames);
        lp.setEntryValues(templateNumbers);
      }
	}
    // More LWPs
    final Preference morePref = findPreference("photo_morelwp");
    if (morePref != null)
    {
      morePref.setOnPreferenceClickListener(new MoreLwpClickListener(this));
      final Preference pref = findPreference("freeapp");
      pref.setOnPreferenceClickListener(new ShowAdClickListener(this));
      final Preference bPref = findPreference("browse");
      bPref.setOnPreferenceClickListener(new MainLaunchClickListener(this));
    }

    final Preference fcPref = findPreference("photo_frame_color");
    if (fcPref != null)
      fcPref.setOnPreferenceClickListener(
    		  new FrameColorClickListener(this));

    // If there's less than 2 photos, remove some photo related settings.
    if (photoNum < 2)
    {
      PreferenceScreen ps
	    = (PreferenceScreen)findPreference("lwp_settings");

      Preference photoPref
        = findPreference("photo_next_random");
      if (photoPref != null)
        ps.removePreference(photoPref);

      photoPref = findPreference("photo_border");
      if (photoPref != null)
        ps.removePreference(photoPref);
	}

	Preference tpPref = findPreference("photo_next_timeout");
	if (tpPref != null)
	{
	  EditText tf = ((EditTextPreference)tpPref).getEditText();
	  tf.setInputType(InputType.TYPE_CLASS_NUMBER);
	  InputFilter[] FilterArray = new InputFilter[1];
	  FilterArray[0] = new InputFilter.LengthFilter(2);
	  tf.setFilters(FilterArray);
	}
	showInterstitial();
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    if (iscn)
      AppConnect.getInstance(this).close();
  }
  
  @Override
  protected void onPause()
  {
	super.onPause();
    if (timer != null && !OslwEngine.isPmPackage)
    {
    	timer.cancel();
    	timer = null;
    }
    
    MobclickAgent.onPause(this);
  }
  
  @Override
  protected void onRestart()
  {
	super.onRestart();
  }
  
  @Override
  protected void onResume()
  {
	super.onResume();
	startAppAd.onResume();
	
	MobclickAgent.onResume(this, AppConfig.ymid, AppConfig.ymch);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences prefs,
                                        String key)
  {
    // If the pref key is photo_transition, set the value
    if ("photo_transition".equals(key))
    {
      try
      {
        OslwEngine.photoTransition = prefs.getString(key, String.valueOf(OslwEngine.photoTransition));
      }
      catch (Exception ex)
      {
        // Ignore with no action.
      }
    }
    
    if ("photo_transition_step".equals(key))
    {
      try
      {
        OslwEngine.photoTransitionStep
          = Integer.parseInt(prefs.getString(key, String.valueOf(OslwEngine.photoTransitionStep)));
      }
      catch (Exception ex)
      {
        // Ignore with no action.
      }
    }

    // If the pref key is photo_next_timeout, set the value
    if ("photo_next_timeout".equals(key))
    {
      try
      {
        OslwEngine.photoNextTimeout
          = Integer.parseInt(prefs.getString(key, String.valueOf(OslwEngine.photoNextTimeout)));
      }
      catch (Exception ex)
      {
        // Ignore with no action.
      }
    }

    // If the pref key is photo_effect, set the value
    if ("photo_effect".equals(key))
    {
      try
      {
        OslwEngine.photoEffect = prefs.getString(key, String.valueOf(OslwEngine.photoEffect));
      }
      catch (Exception ex)
      {
        // Ignore with no action.
      }
    }

    // If the pref key is photo_next_random_order, set the value
    if ("photo_next_random_order".equals(key))
    {
      try
      {
        OslwEngine.photoRandomOrder = prefs.getBoolean(key, false) ? 1 : 0;
      }
      catch (Exception ex)
      {
        // Ignore with no action.
      }
    }

    // If the pref key is photo_next_random, set the value
    if ("photo_next_random".equals(key))
    {
      try
      {
        OslwEngine.photoNextRandom = prefs.getBoolean(key, false) ? 1 : 0;
      }
      catch (Exception ex)
      {
        // Ignore with no action.
      }
    }

    // If the pref key is photo_touch_erase, set the value
    if ("photo_touch_erase".equals(key))
    {
      try
      {
        OslwEngine.photoTouchErase = prefs.getBoolean(key, false) ? 1 : 0;
      }
      catch (Exception ex)
      {
        // Ignore with no action.
      }
    }
    // If the pref key is photo_border, set the value
    if ("photo_border".equals(key))
    {
      OslwEngine.photoBorder
    	= prefs.getInt(key, OslwEngine.photoBorder);

      Intent intent = new Intent();
      intent.setAction("infire.leg.model.yen.Receiver");
      sendBroadcast(intent);
    }
    
    // If the pref key is photo_frame, set the value
    if (key.equalsIgnoreCase("photo_frame"))
    {
      try
      {
        OslwEngine.photoFrame = prefs.getBoolean(key, false) ? 1 : 0;
      }
      catch (Exception ex)
      {
        // Ignore with no action.
      }
      Intent intent = new Intent();
      intent.setAction("infire.leg.model.yen.Receiver");
      sendBroadcast(intent);
    }
    
    // If the pref key is template, set the value
    if (key.equalsIgnoreCase("template"))
    {
      String def = prefs.getString(key, "");
      if (def.length() > 0)
      {
        OslwEngine.templateProperties.setProperty("default", def);
      }

      Intent intent = new Intent();
      intent.setAction("infire.leg.model.yen.Receiver");
      sendBroadcast(intent);
    }
  }

@Override
public final void onColorChanged(int color) {
	OslwEngine.photoFrameColor = color;
	final Preference pref = findPreference("photo_frame_color");
	final SharedPreferences.Editor editor = pref.getEditor();
    editor.putString("photo_frame_color", String
            .valueOf(OslwEngine.photoFrameColor));
    editor.commit();
    Intent intent = new Intent();
    intent.setAction("infire.leg.model.yen.Receiver");
    sendBroadcast(intent);
}

public final void onFrameCleared() {
}

public final void onFrameReset() {
}

public final String getTemplateTitle() {
	return Utils.getTitle(1);
}
}
