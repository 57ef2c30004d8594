package infire.leg.model.slideshow;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Static settings: ad and analytics identifiers, preference keys, and network and subscriber
 * checks.
 */
public class AppConfig {
	public static final String SAVE_DIR = "Yen";	
	public static final String aID = "YOUR_AD_APP_ID";
	public static final String cID = "YOUR_AD_CHANNEL_ID";
	public static final String eID = "YOUR_AD_SECRET_KEY";
	public static int anum = 15;
	public static int aver = 1;
	public static boolean anow = false;
	public static String ymid = "YOUR_ANALYTICS_APP_KEY";
	public static String ymch = "Opera";
	private static String wpids[]= {"YOUR_WALL_ID_1", 
			   "YOUR_WALL_ID_2", 
			   "YOUR_WALL_ID_3"};
	public static final String iGameStyle = "2";		
    /**
     * The ID is picked once, when the class loads, and stays fixed for the life of the process.
     * The same holds for bID and dID.
     */
    public static String wpid = get_id(wpids);
	public static String wpch = "Opera";
	public static int limitnum = 0;

	private static String[] bids = {"YOUR_BANNER_ID_1", 
							         "YOUR_BANNER_ID_2", 
							         "YOUR_BANNER_ID_3",
							         "YOUR_BANNER_ID_4", 
							         "YOUR_BANNER_ID_5", 
							         "YOUR_BANNER_ID_6",
							         "YOUR_BANNER_ID_7", 
							         "YOUR_BANNER_ID_8", 
							         "YOUR_BANNER_ID_9"};
    public static final String bID = get_id(bids);

	private static String[] dids = {"YOUR_INTERSTITIAL_ID_1", 
								    "YOUR_INTERSTITIAL_ID_2", 
								    "YOUR_INTERSTITIAL_ID_3",
								    "YOUR_INTERSTITIAL_ID_4", 
								    "YOUR_INTERSTITIAL_ID_5", 
								    "YOUR_INTERSTITIAL_ID_6",
								    "YOUR_INTERSTITIAL_ID_7", 
								    "YOUR_INTERSTITIAL_ID_8", 
								    "YOUR_INTERSTITIAL_ID_9",
								    "YOUR_INTERSTITIAL_ID_10", 
								    "YOUR_INTERSTITIAL_ID_11", 
								    "YOUR_INTERSTITIAL_ID_12",
								    "YOUR_INTERSTITIAL_ID_13", 
								    "YOUR_INTERSTITIAL_ID_14", 
								    "YOUR_INTERSTITIAL_ID_15"};
    public static final String dID  = get_id(dids);

    public static final String KEY_PREFERENCES_AUDIO_SETTING_MODIFIED   = "preferences_audio_setting_modified";
    public static final String KEY_PREFERENCES_LEVEL_SETTING_MODIFIED   = "preferences_level_setting_modified";
    public static final String KEY_PREFERENCES_STYLE_SETTING_MODIFIED   = "preferences_style_setting_modified";

    public static final String KEY_PREFER_AUDIO = "prefer_audio";
    public static final String KEY_PREFER_LIMIT = "prefer_limit";
    public static final String KEY_PREFER_STYLE = "prefer_sytle";
    public static final String KEY_PREFER_NUMBER = "prefer_number";
    public static final String KEY_PREFER_LEVEL = "prefer_level";
	
	/**
	 * Math.random() is below 1.0, so the index stays below the length. For example, 9 ids give an
	 * index from 0 to 8. An empty array would throw.
	 */
	private static String get_id(String[] ids) {
		int idsNum = ids.length;
		int idsIndex = (int)(idsNum * Math.random());
		return ids[idsIndex];
	}

    /**
     * Returns true only for an active network that reports itself available. A missing
     * ConnectivityManager counts as offline.
     */
    public static boolean detect(Context context) {		
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
        	NetworkInfo networkinfo = manager.getActiveNetworkInfo();
        	if ((networkinfo != null)&&(networkinfo.isAvailable())) {
        		return true;
        	}
        }
        return false;
    }
    
    /**
     * Returns true when the subscriber ID starts with one of the listed prefixes. A null ID gives
     * false.
     */
    public static Boolean isCN(Context context) {
    	String numeric = getIMSI(context);
    	if (numeric != null) {
        	if (numeric.startsWith("46000") || numeric.startsWith("46002")) {
        		return true;
        	}
        	else if (numeric.startsWith("46001")) {
        		return true;
        	}
        	else if (numeric.startsWith("46003")) {
        		return true;
        	}
    	}
		return false;
    }
    
	private static String getIMSI(Context context) {
	    String numeric = "";
	    // getSubscriberId requires the phone-state permission.
	    TelephonyManager telmgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    numeric = telmgr.getSubscriberId();
	    return numeric;
	}

}
