/*
 * Runs a layered live-wallpaper scene. Static init must run first: it picks standalone mode, sets
 * every storage path and reads the bundled template, and loadPreferences then copies user settings
 * into shared static fields. load or reload unpacks a wallpaper package, parses its XML layout
 * into an ordered list of Effect elements and fits that layout to the view size. Element 0 is
 * treated as the background: draw paints the whole list in order, drawWallpaper paints only the
 * background bitmap, and touch handlers walk the list from the top. In edit mode a selected index
 * routes the setSelected and getSelected calls to one element, and saveLayout and
 * applyElementSettings store and restore per-element settings as "sl.<index>.<key>" properties.
 */
package infire.leg.model.slideshow;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class OslwEngine
{
	/*
	 * global parameters configured by user
	 */
	public static int fps = 10;
	/**
	 * Bit flags: loadPreferences sets bit 0 from "sound_touch" and bit 2 from "sound_shake".
	 */
	public static int soundFlags = 1;
	public static int landscapeMode = 0;
	public static int stepSize = 10;
	public static int lockBackground = 0; //1:on, 0:off
	public static int ownBackground = 0; // 1 on, 0 mean off
	public static String ownBackgroundImage = ""; // path to bg img or ""
	/**
	 * Fit mode passed to Utils.computeRects when the user's own background image is fitted into
	 * the layout.
	 */
	public static int ownBackgroundFitMode = 1;
	public static int shortcutMode = 1;
	
	/**
	 * saveLayout sets each photo element's border to twice this value before storing.
	 */
	public static int photoBorder = 0;	// photo frame expand size
	public static int photoFrame = 1;	// photo frame enable
	public static int photoFrameColor = Color.BLACK;		// photo frame color
	
	public static int photoWebWifi = 0;			// web img update: only on wifi
	public static int photoWebBatteryLevel = 0;	// web img update: depends on battery level
	public static int photoWebBatteryCharging = 0;	// web img update: only when battery is charging
	
	public static int ownBackgroundColorEnabled = 0; // 1 on, 0 mean off
	public static int ownBackgroundColor = Color.BLACK; // use solid color
	
	/**
	 * Passed with photoFolder to the PhotoSource that loadLwp builds.
	 */
	public static int photoSource = 0;
	public static String photoFolder = "";
	public static int photoRandomOrder = 0;
	public static int photoWebSource = 0; // web img source
	public static String photoWebKeyword = ""; // web img key word
	public static String photoWebUsername = ""; // web img username
	public static String photoTransition = "1";
	public static int photoTransitionStep = 50;
	public static int photoNextTimeout = 1;
	public static String photoEffect = "";
	public static int photoNextRandom = 0;
	public static int photoTouchErase = 0;
	/**
	 * Set by init when the package name ends with "_pm".
	 */
	public static boolean isPmPackage = false;
	
	/*
	 * runtime parameters
	 */
	public static boolean standalone;
	/**
	 * View size in pixels; loadLwp fits the layout to it and draw skips elements that fall outside
	 * it.
	 */
	public static int viewWidth;
	public static int viewHeight;
	/**
	 * Factor from layout units to screen pixels; it stays 1.0 when the layout already matches the
	 * view.
	 */
	public static float scale;
	/**
	 * Layout size parsed from the screen tag, then multiplied by scale.
	 */
	public static int scaledWidth;
	public static int scaledHeight;
	/**
	 * Share of the overflow scrolled when the scaled layout is larger than the view: 0 keeps the
	 * left or top edge, 1 shows the right or bottom edge.
	 */
	public static float offsetRatioX;
	public static float offsetRatioY;
	/**
	 * Position of the scaled layout's top-left corner relative to the view; drawWallpaper adds it
	 * when the background is locked.
	 */
	public static int offsetX;
	public static int offsetY;
	/**
	 * Stage marker set during loadLwp: 30 before unpacking, 70 after it, then 80, 90, 95 and 99.
	 */
	public static int loadProgress;
	public static boolean loadFailed;
	public static int screenMode;
	public static int shiftX;
	
	/*
	 * system 
	 */
	public static boolean debugMode;
	/**
	 * Bundled template.ini, loaded once by init in standalone mode; loadPreferences may overwrite
	 * its "default" key.
	 */
	public static Properties templateProperties = null;
	/**
	 * True when the assets hold an "img" folder that has entries.
	 */
	public static boolean hasImages = false;
	public static int reserved;
	
	/*
	 * layout elements
	 */
	Vector<Effect> elements;
	
	/*
	 * directory Strings
	 */
	private static String baseDir;
	/**
	 * Scratch folder where standalone mode unpacks the bundled wallpaper; loadLwp keeps a
	 * "version" file in it.
	 */
	private static String tmpDir;
	/**
	 * Holds wallpaper packages by name; outside standalone mode loadLwp reads lwpDir/<name> as the
	 * zip.
	 */
	public static String lwpDir;
	private static String userFile;
	private static String lwpXmlName;
	/**
	 * Per-wallpaper layout overrides, one file per wallpaper name, written by saveLayout and read
	 * by applyElementSettings.
	 */
	public static String modDir;
	public static String cacheDir;
	/**
	 * Always in app-private storage. Outside standalone mode each wallpaper is unpacked here into
	 * a folder named after its zip, and that folder is reused while it is non-empty.
	 */
	public static String lwpCacheDir;
	/**
	 * Holds the name of the wallpaper to show; load returns 1001 while this file is missing, and
	 * reload loads the name read from it.
	 */
	public static String defaultFile;
	public static String listFile;
	public static String bidFile;
	public static String resHackFile;
	public static String ownBackgroundFile;
	
	/*
	 * engine helpers
	 */
	private ResourceCache resourceCache;
	private SoundManager soundManager;
	private FontManager fontManager;
	PhotoSource photoLoader;
	/**
	 * Name of the loaded wallpaper; it keys the mod file and decides whether loadLwp resets the
	 * timer.
	 */
	private String currentLwpName;
	/**
	 * elapsedRealtime value at the last reset, the base for getElapsedSeconds.
	 */
	private long lastResetTime;
	/**
	 * Set for the span of load or reload; a call that finds it set returns 1007.
	 */
	private boolean loadingInProgress;
	/**
	 * Set at the end of a successful loadLwp; drawWallpaper and startAnimation do nothing while it
	 * is false.
	 */
	private boolean ready;
	/**
	 * Edit mode: it enables selection and the setSelected and getSelected calls, and it stops
	 * loadLwp from starting animation on its own.
	 */
	private boolean interactive;
	private boolean visible;
	/**
	 * True when the last actor element loaded from the XML reports an event.
	 */
	private boolean hasActor;
	/**
	 * Index into elements of the selected element; -1 means no selection.
	 */
	private int selectedIndex;
	/**
	 * Number of photo elements loaded; the photo thread only starts when this is positive.
	 */
	private int photoCount;
	/**
	 * Set by startAnimation and cleared by stopAnimation.
	 */
	boolean animating;
	/**
	 * Wall-clock millis of the last thread started by triggerInteraction, used for its 3 second
	 * throttle.
	 */
	private long lastInteractionTime;
	private Paint paint = new Paint();
	private Runnable touchRunnable = new TouchRunnable(this);
	private Context context;
	
	/**
	 * Thread fields are replaced once a thread has run, because a Java thread can be started only
	 * once.
	 */
	Thread photoThread = null;
	private Runnable photoRunnable = new ElementRefresher(this);
	Thread animationThread = null;
	private Runnable animationRunnable = new AnimationRunnable(this);

	/**
	 * Only sets the flags. init must already have set the static paths, and load or reload must
	 * succeed before anything draws.
	 */
	public OslwEngine(Context context) {
		this.context = context;
		ready = false;
		interactive = false;
		visible = true;
		hasActor = false;
		selectedIndex = -1;
	}

	/**
	 * Restores saved per-element settings from modDir/<currentLwpName>, matching each element to
	 * keys "sl.<i>.<key>" by its index i. Each key is applied in its own try, so a missing key or
	 * a bad value leaves only that one setting as the XML loaded it. Positions and pivots are
	 * parsed against the scaled layout size, so loadLwp must set scaledWidth and scaledHeight
	 * before calling this.
	 */
	private void applyElementSettings() {
		if (Utils.exists(OslwEngine.modDir + "/" + currentLwpName, false)) {
			try {
				Properties properties = Utils.loadProperties(OslwEngine.modDir + "/" + currentLwpName);

				int i = 0;
				// Settings are matched by list index only, so they must come from a layout with
				// the same element order as the one saveLayout wrote.
				while (elements != null && i < elements.size()) {
					Effect s = elements.get(i);
					try {
						s.setAlpha(Integer.parseInt(properties.getProperty("sl." + i + ".alpha")));
					} catch (Exception ex) {}
					
					try {
						s.setFadeStep(Integer.parseInt(properties.getProperty("sl." + i + ".alphad")));
					} catch (Exception ex) {}
					
					try {
						s.setScale(Float.parseFloat(properties.getProperty("sl." + i + ".scale")));
					} catch (Exception ex) {}
					
					try {
						s.setPosition(Utils.parseDimension(properties.getProperty("sl." + i + ".x"), OslwEngine.scaledWidth), 
								Utils.parseDimension(properties.getProperty("sl." + i + ".y"), OslwEngine.scaledHeight));
					} catch (Exception ex) {}
					
					try {
						s.setPivot(Utils.parseDimension(properties.getProperty("sl." + i + ".px"), OslwEngine.scaledWidth), 
								Utils.parseDimension(properties.getProperty("sl." + i + ".py"), OslwEngine.scaledHeight));
					} catch (Exception ex) {}
					
					try {
						s.setSpeedX(Integer.parseInt(properties.getProperty("sl." + i + ".sx")));
					} catch (Exception ex) {}
					
					try {
						s.setSpeedY(Integer.parseInt(properties.getProperty("sl." + i + ".sy")));
					} catch (Exception ex) {}
					
					try {
						s.setRotation(Integer.parseInt(properties.getProperty("sl." + i + ".r")));
					} catch (Exception ex) {}
					
					try {
						s.setOpacity(Integer.parseInt(properties.getProperty("sl." + i + ".a")));
					} catch (Exception ex) {}
					
					try {
						// Only "1" hides the element and any other value shows it; a missing key
						// throws on equals and leaves the flag as it was.
						s.setHidden(properties.getProperty("sl." + i + ".d").equals("1"));
					} catch (Exception ex) {}
					
					try {
						s.setFilter(Integer.parseInt(properties.getProperty("sl." + i + ".cf")));
					} catch (Exception ex) {}
					
					try {
						// The current text is the default, so a missing "sc" key keeps the text.
						s.setText(properties.getProperty("sl." + i + ".sc", s.getText()));
					} catch (Exception ex) {}
					i++;
				}
			} catch (Exception ex) {}
		}
	}

	/**
	 * Sums the chars at odd indices of the package name; for "ab.cd" that is 'b' (98) + 'c' (99) =
	 * 197. loadLwp compares the result with Utils.getChecksum().
	 */
	private int packageChecksum() {
		String str = context.getPackageName();
		int i = 0;
		for (int j = 1; j < str.length(); j += 2) {
			i += str.charAt(j);
		}

		return i;
	}

	/**
	 * Parses the template's "total" entry; Integer.parseInt throws NumberFormatException when that
	 * entry is absent or not a number.
	 */
	public static int getTotal() {
		return (templateProperties == null) ? 0 : Integer.parseInt(templateProperties.getProperty("total"));
	}

	/**
	 * Must run before load or reload. It decides standalone mode, sets every path under baseDir
	 * and, in standalone mode, reads template.ini once. Errors are printed, and any fields not yet
	 * reached stay unset.
	 */
	public static void init(Context paramContext) {
		AssetManager am = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			am = paramContext.getAssets();
			// Whether the template.ini asset opens is the only thing that selects standalone mode.
			try {
				is = am.open("template.ini");
				standalone = true;
			} catch (Exception e) {
				standalone = false;
			}
			// Standalone packages keep their data in app-private storage; otherwise it lives in an
			// "ownskin" folder on external storage.
			baseDir = OslwEngine.standalone ? paramContext.getDir("ownskin", Context.MODE_PRIVATE).getAbsolutePath() : Environment.getExternalStorageDirectory().getAbsoluteFile() + "/ownskin";
			OslwEngine.tmpDir = baseDir + "/tmp";
			OslwEngine.lwpDir = baseDir + "/lwp";
			OslwEngine.modDir = baseDir + "/mod";
			OslwEngine.cacheDir = baseDir + "/cac";
			OslwEngine.lwpCacheDir = paramContext.getDir("ownskin", Context.MODE_PRIVATE).getAbsolutePath() + "/lwp";
			OslwEngine.defaultFile = baseDir + "/oslw.default";
			OslwEngine.listFile = baseDir + "/oslw.list";
			OslwEngine.bidFile = baseDir + "/oslw.bid";
			OslwEngine.userFile = baseDir + "/oslw.user";
			OslwEngine.lwpXmlName = "oslw.xml";
			OslwEngine.resHackFile = baseDir + "/reshack.ini";
			OslwEngine.ownBackgroundFile = baseDir + "/ownbgimg";
			// The folders are created only in standalone mode; otherwise load returns 1000 unless
			// they already exist.
			if (OslwEngine.standalone) {
				new File(OslwEngine.tmpDir).mkdirs();
				new File(OslwEngine.lwpDir).mkdirs();
				new File(OslwEngine.modDir).mkdirs();
				new File(OslwEngine.cacheDir).mkdirs();
			}
			
			// The template loads once per process, so a later init keeps any "default" value that
			// loadPreferences set. Writing defaultFile here lets load get past its 1001 check.
			if (OslwEngine.standalone && OslwEngine.templateProperties == null) {
				OslwEngine.templateProperties = new Properties();
				OslwEngine.templateProperties.load(is);
				Utils.writeText(OslwEngine.defaultFile, "NOTDEFINE");
			}
			isPmPackage = paramContext.getPackageName().endsWith("_pm");
			String[] arrayOfString = am.list("img");
			OslwEngine.hasImages = (arrayOfString != null) && (arrayOfString.length > 0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
			fos.close();
			} catch (Exception ex) {}

		// The template stream stays open while the template loads and is closed here; if the asset
		// was absent the close error is ignored.
		try {
			is.close();
			} catch (Exception ex) {}

		}
	}

	/**
	 * Copies each preference into its static field. Every read sits in its own try, so a malformed
	 * value keeps the current field value. Many numbers are stored as strings and parsed, so an
	 * "fps" of "15" gives 15.
	 */
	public static void loadPreferences(SharedPreferences paramSharedPreferences) {
		try {
			OslwEngine.fps = Integer.parseInt(paramSharedPreferences.getString("fps", String.valueOf(OslwEngine.fps)));
		} catch (Exception ex) {}

		try {
			OslwEngine.stepSize = Integer.parseInt(paramSharedPreferences.getString("step", String.valueOf(OslwEngine.stepSize)));
		} catch (Exception ex) {}

		try {
			boolean touchSound = paramSharedPreferences.getBoolean("sound_touch", true);
			// Setting ORs bit 0 in; clearing ANDs with 254, which keeps bits 1 to 7 of the low
			// byte.
			if (touchSound)
				OslwEngine.soundFlags |= 1;
			else
				OslwEngine.soundFlags &= 254;
		} catch (Exception ex) {}

		try {
			boolean shakeSound = paramSharedPreferences.getBoolean("sound_shake", false);
			// Same scheme for bit 2, using 4 and 251.
			if (shakeSound)
				OslwEngine.soundFlags |= 4;
			else
				OslwEngine.soundFlags &= 251;
		} catch (Exception ex) {}

		try {
			OslwEngine.landscapeMode = Integer.parseInt(paramSharedPreferences.getString("landscape_mode", String.valueOf(OslwEngine.landscapeMode)));
		} catch (Exception ex) {}

		try {
			// The current field is the default, so an absent key keeps the field as it is.
			boolean lock = paramSharedPreferences.getBoolean("lock_background", OslwEngine.lockBackground == 1);
			OslwEngine.lockBackground = (lock ? 1 : 0);
		} catch (Exception ex) {}

		try {
			boolean own = paramSharedPreferences.getBoolean("own_background", OslwEngine.ownBackground == 1);
			OslwEngine.ownBackground = (own ? 1 : 0);
		} catch (Exception ex) {}

		try {
			OslwEngine.ownBackgroundImage = paramSharedPreferences.getString("own_background_img", "");
		} catch (Exception ex) {}
		
		try {
			OslwEngine.ownBackgroundFitMode = Integer.parseInt(paramSharedPreferences.getString("own_background_fitmode", String.valueOf(OslwEngine.ownBackgroundFitMode)));
		} catch (Exception ex) {}
		
		try {
			OslwEngine.shortcutMode = Integer.parseInt(paramSharedPreferences.getString("shortcut_mode", String.valueOf(OslwEngine.shortcutMode)));
		} catch (Exception ex) {}

		try {
			OslwEngine.photoSource = Integer.parseInt(paramSharedPreferences.getString("photo_source", String.valueOf(OslwEngine.photoSource)));
		} catch (Exception ex) {}

		try {
			OslwEngine.photoFolder = paramSharedPreferences.getString("photo_folder", OslwEngine.photoFolder);
		} catch (Exception ex) {}

		try {
			OslwEngine.photoWebSource = Integer.parseInt(paramSharedPreferences.getString("photo_websource", String.valueOf(OslwEngine.photoWebSource)));
		} catch (Exception ex) {}
		
		try {
			OslwEngine.photoWebKeyword = paramSharedPreferences.getString("photo_web_keyword", OslwEngine.photoWebKeyword);
		} catch (Exception ex) {}
		
		try {
			OslwEngine.photoWebUsername = paramSharedPreferences.getString("photo_web_username", OslwEngine.photoWebUsername);
		} catch (Exception ex) {}
		
		try {
			OslwEngine.photoTransition = paramSharedPreferences.getString("photo_transition", OslwEngine.photoTransition);
		} catch (Exception ex) {}

		try {
			OslwEngine.photoTransitionStep = Integer.parseInt(paramSharedPreferences.getString("photo_transition_step", String.valueOf(OslwEngine.photoTransitionStep)));
		} catch (Exception ex) {}

		try {
			OslwEngine.photoNextTimeout = Integer.parseInt(paramSharedPreferences.getString("photo_next_timeout", String.valueOf(OslwEngine.photoNextTimeout)));
		} catch (Exception ex) {}

		try {
			OslwEngine.photoEffect = paramSharedPreferences.getString("photo_effect", OslwEngine.photoEffect);
		} catch (Exception ex) {}

		try {
			boolean randomOrder = paramSharedPreferences.getBoolean("photo_next_random_order", OslwEngine.photoRandomOrder == 1);
			OslwEngine.photoRandomOrder = (randomOrder ? 1 : 0);
		} catch (Exception ex) {}

		try {
			boolean nextRandom = paramSharedPreferences.getBoolean("photo_next_random", OslwEngine.photoNextRandom == 1);
			OslwEngine.photoNextRandom = (nextRandom ? 1 : 0);
		} catch (Exception ex) {}

		try {
			boolean touchErase = paramSharedPreferences.getBoolean("photo_touch_erase", OslwEngine.photoTouchErase == 1);
			OslwEngine.photoTouchErase = (touchErase ? 1 : 0);
		} catch (Exception ex) {}

		try {
			// A non-empty "template" replaces the template's "default" entry, which loadLwp uses
			// to find the package id; when no template is loaded the exception is swallowed.
			String str = paramSharedPreferences.getString("template", "");
			if (str.length() > 0)
				OslwEngine.templateProperties.setProperty("default", str);
		} catch (Exception ex) {}

		try {
			boolean ownColor = paramSharedPreferences.getBoolean("own_background_color", OslwEngine.ownBackgroundColorEnabled == 1);
			OslwEngine.ownBackgroundColorEnabled = (ownColor ? 1 : 0);
		} catch (Exception ex) {}

		try {
			// Colors are stored as decimal strings of ARGB ints and parsed here.
			OslwEngine.ownBackgroundColor = Integer.parseInt(paramSharedPreferences.getString("own_background_color_val", String.valueOf(OslwEngine.ownBackgroundColor)));
		} catch (Exception ex) {}

		// Read as a stored int, not as a parsed string.
		photoBorder = paramSharedPreferences.getInt("photo_border", photoBorder);
		
		try {
			boolean frame = paramSharedPreferences.getBoolean("photo_frame", photoFrame == 1);
			photoFrame = (frame ? 1 : 0);
		} catch (Exception ex) {}
		
		try {
			photoFrameColor = Integer.parseInt(paramSharedPreferences.getString("photo_frame_color", String.valueOf(photoFrameColor)));
		} catch (Exception ex) {}
		
		try {
			boolean wifiOnly = paramSharedPreferences.getBoolean("photo_web_wifi", OslwEngine.photoWebWifi == 1);
			OslwEngine.photoWebWifi = (wifiOnly ? 1 : 0);
		} catch (Exception ex) {}

		try {
			boolean batteryLevel = paramSharedPreferences.getBoolean("photo_web_battery_level", OslwEngine.photoWebBatteryLevel == 1);
			OslwEngine.photoWebBatteryLevel = (batteryLevel ? 1 : 0);
		} catch (Exception ex) {}

		try {
			boolean batteryCharging = paramSharedPreferences.getBoolean("photo_web_battery_charging", OslwEngine.photoWebBatteryCharging == 1);
			OslwEngine.photoWebBatteryCharging = (batteryCharging ? 1 : 0);
		} catch (Exception ex) {}
	}
	
	public static Properties getTemplateProperties() {
		return templateProperties;
	}

	/**
	 * Unpacks and builds the wallpaper named paramString. It returns 0 on success, 1 when a
	 * checksum check fails, 1004 when the layout XML cannot be parsed, or the unzip result when
	 * unpacking fails. Standalone mode only ever uses the template's default package from assets,
	 * so on success the name becomes the default id. Other modes unzip lwpDir/<name> into a cached
	 * folder.
	 */
	private int loadLwp(String paramString) {
		int i = -1;
		loadFailed = false;
		loadProgress = 0;
		
		loadProgress = 30;
		String dir = OslwEngine.tmpDir;
		String zipPath = OslwEngine.lwpDir + "/" + paramString;
		
		if (OslwEngine.standalone) {
			String versionFile = dir + "/version";
			String installedVersion = Utils.readText(versionFile);
			// Looks up "<default>.id" in the template; a default of "t1" reads the key "t1.id".
			String defaultId = templateProperties == null ? null : templateProperties.getProperty(templateProperties.getProperty("default") + ".id");
			
			String apkVersion = "";
			
			String message = "OSLWEngine.loadLWP(): installed ver: " + installedVersion + ", apk ver: " + apkVersion + ", def: " + defaultId + ", t: " + templateProperties.getProperty("total");
			// An empty version file together with a request for the default id skips unpacking and
			// uses tmpDir as it is.
			if (("".equals(installedVersion)) && (paramString.equals(defaultId))){
				paramString = defaultId;
				i = 0;
			} else {
				// Clears tmpDir before unpacking so files from an earlier package are not left
				// behind.
				Utils.deleteDir(new File(dir), false);
				AssetManager am = context.getAssets();
				InputStream is = null; 
				try {
					is = am.open(defaultId);
				} catch (Exception e) {
					is = null;
				}
				// The return code of Utils.unzip decides the rest of the load: 0 means the package
				// was unpacked.
				i = Utils.unzip(is, dir);
				if (i == 0) {
					Utils.writeText(versionFile, apkVersion);
					// On success the default id becomes the package name and is written to
					// defaultFile for reload.
					zipPath = OslwEngine.lwpDir + "/" + defaultId;
					Utils.writeText(defaultFile, defaultId);
					paramString = defaultId;
				}
			}
		} else {
			String zipName = new File(zipPath).getName();
			dir = OslwEngine.lwpCacheDir + "/" + zipName;
			File localFile = new File(dir);
			// A non-empty cache folder counts as unpacked and is reused without opening the zip
			// again.
			if ((localFile.exists()) && (localFile.list().length > 0)) {
				i = 0;
			} else {
				localFile.mkdirs();
				i = Utils.unzipFile(zipPath, dir);
			}
		}
		
		loadProgress = 70;
		if (i == 0) {
			// The helpers are rebuilt on each load, and each reads from the unpacked folder dir.
			resourceCache = new ResourceCache(context, dir);
			soundManager = new SoundManager(context, dir);
			fontManager = new FontManager(dir);
			photoLoader = new PhotoSource(context, OslwEngine.photoFolder, false, OslwEngine.photoSource);
			loadProgress = 80;
			// Sounds and fonts are registered by file name, and image files are skipped in this
			// pass. Sounds load only when the supportinteractive string is "1"; a file that fails
			// to load is skipped.
			File[] files = new File(dir).listFiles();
			for(int m = 0; m < files.length; m ++) {
				String path = files[m].getAbsolutePath().toLowerCase();
				if (!(path.endsWith(".gif") || path.endsWith(".png") || path.endsWith(".jpg"))) {
					if (context.getString(R.string.supportinteractive).equals("1") && (path.endsWith(".mp3") || path.endsWith(".wav") || path.endsWith(".ogg") || path.endsWith(".mid"))) {
						if (soundManager.load(files[m].getName()) == null) {
							String message = "OSLWEngine.loadLWP(): unable to load sound: " + path;
						}
					} else if ((path.endsWith(".ttf")) && (fontManager.load(files[m].getName()) == null)) {
						String message = "OSLWEngine.loadLWP(): unable to load font: " + path;
					}
					
				}
			}
			loadProgress = 90;
			this.photoCount = 0;
			this.hasActor = false;
			FileReader reader = null;
			try {
				XmlPullParserFactory xmlfactory = XmlPullParserFactory.newInstance();
				xmlfactory.setNamespaceAware(true);
				XmlPullParser xpp = xmlfactory.newPullParser();
				// The layout is the oslw.xml file in the unpacked folder.
				reader = new FileReader(dir + "/" + lwpXmlName);
				xpp.setInput(reader);
				// Walks every parser event but acts only on start tags, and tag names match
				// case-insensitively.
				while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
					if (xpp.getEventType() == XmlPullParser.START_TAG) {
						String tagName = xpp.getName();
						if ("screen".equalsIgnoreCase(tagName)) {
							// Each screen tag starts a new element list, so it must come before
							// the elements. An element tag before it hits a null list, and the
							// catch below returns 1004.
							this.elements = new Vector<Effect>();
							// The w and h attributes are parsed against the view size.
							OslwEngine.scaledWidth = Utils.parseDimension(xpp.getAttributeValue(null, "w"), viewWidth);
							OslwEngine.scaledHeight = Utils.parseDimension(xpp.getAttributeValue(null, "h"), viewHeight);
							scale = 1.0F;
							// When the layout matches the view, scale stays 1 and no resizing
							// happens.
							if ((OslwEngine.scaledWidth != OslwEngine.viewWidth) || (OslwEngine.scaledHeight != OslwEngine.viewHeight)) {
								float widthRatio;
								float heightRatio;
								int n;
								if (viewWidth < viewHeight) {
									// In portrait the width ratio is doubled, so a layout twice
									// the view width fits by height. Example: a 480x800 view with
									// a 480x400 layout gives widthRatio = 960/480 = 2 and heightRatio = 800/400 =
									// 2. The scale is 2 and the layout becomes 960x800.
									widthRatio = (float)(viewWidth * 2) / OslwEngine.scaledWidth;
									heightRatio = (float)OslwEngine.viewHeight / OslwEngine.scaledHeight;
									n = OslwEngine.viewHeight;
								} else {
									// In landscape both ratios compare the view with the layout
									// directly, and n is the view width that the enlarge step
									// below must reach.
									widthRatio = (float)OslwEngine.viewWidth / OslwEngine.scaledWidth;
									heightRatio = (float)OslwEngine.viewHeight / OslwEngine.scaledHeight;
									n = OslwEngine.viewWidth;
								}
								// The smaller ratio becomes the scale, so neither side overshoots
								// its target.
								if (widthRatio < heightRatio) {
									heightRatio = widthRatio;
								}
								scale = heightRatio;
								OslwEngine.scaledWidth = (int)(OslwEngine.scaledWidth * OslwEngine.scale);
								OslwEngine.scaledHeight = (int)(OslwEngine.scaledHeight * OslwEngine.scale);
								// If the fitted layout is still narrower than n (or, failing that,
								// shorter), both sides grow by n over that side. Example: an
								// 800x400 landscape view with a 400x400 layout gives ratios 2 and
								// 1, so scale 1 and a 400x400 layout; enlarge is then 800/400 = 2,
								// giving scale 2 and an 800x800 layout.
								if (OslwEngine.scaledWidth < n) {
									float enlarge = (float)n / OslwEngine.scaledWidth;
									scale *= enlarge;
									OslwEngine.scaledWidth = (int)(OslwEngine.scaledWidth * enlarge);
									OslwEngine.scaledHeight = (int)(enlarge * OslwEngine.scaledHeight);
								} else if (OslwEngine.scaledHeight < n) {
									float enlarge = (float)n / OslwEngine.scaledHeight;
									scale *= enlarge;
									OslwEngine.scaledWidth = (int)(OslwEngine.scaledWidth * enlarge);
									OslwEngine.scaledHeight = (int)(enlarge * OslwEngine.scaledHeight);
								}
							}
							
						} else if ("background".equalsIgnoreCase(tagName)) {
							GradientEffect background = new GradientEffect(tagName);
							// Each component reads its own attributes from the parser and is
							// passed the index it will get if added. Only components whose load
							// returns true join the list, so indices stay contiguous.
							if (background.load(this, xpp, elements.size())) {
								elements.add(background);
							}
						} else if ("wallpaper".equalsIgnoreCase(tagName)) {
							FrameAnimationComponent wallpaper = new FrameAnimationComponent(tagName);
							if (wallpaper.load(this, xpp, elements.size())) {
								elements.add(wallpaper);
							}
						} else if ("animator".equalsIgnoreCase(tagName)) {
							FrameAnimationComponent animator = new FrameAnimationComponent(tagName);
							if (animator.load(this, xpp, elements.size())) {
								elements.add(animator);
							}
						} else if ("text".equalsIgnoreCase(tagName)) {
							FrameAnimationComponent text = new FrameAnimationComponent(tagName);
							if (text.load(this, xpp, elements.size())) {
								elements.add(text);
							}
						} else if ("analogueclock".equalsIgnoreCase(tagName)) {
							AnalogClockElement analogueClock = new AnalogClockElement(tagName);
							if (analogueClock.load(this, xpp, elements.size())) {
								elements.add(analogueClock);
							}
						} else if ("digitalclock".equalsIgnoreCase(tagName)) {
							DigitalClockElement digitalClock = new DigitalClockElement(tagName);
							if (digitalClock.load(this, xpp, elements.size())) {
								elements.add(digitalClock);
							}
						} else if ("hourclock".equalsIgnoreCase(tagName)) {
							HourClockElement hourClock = new HourClockElement(tagName);
							if (hourClock.load(this, xpp, elements.size())) {
								elements.add(hourClock);
							}
						} else if ("calendar".equalsIgnoreCase(tagName)) {
							CalendarElement calendar = new CalendarElement(tagName);
							if (calendar.load(this, xpp, elements.size())) {
								elements.add(calendar);
							}
						} else if ("batterylevel".equalsIgnoreCase(tagName)) {
							BatteryElement batteryLevel = new BatteryElement(tagName);
							if (batteryLevel.load(this, xpp, elements.size())){
								elements.add(batteryLevel);
							}
						} else if ("battery".equalsIgnoreCase(tagName)) {
							BatteryElement battery = new BatteryElement(tagName);
							if (battery.load(this, xpp, elements.size())){
								elements.add(battery);
							}
						} else if ("compass".equalsIgnoreCase(tagName)) {
							CompassElement mCompass = new CompassElement(tagName);
							if (mCompass.load(this, xpp, elements.size())) {
								elements.add(mCompass);
							}
						} else if ("smsbox".equalsIgnoreCase(tagName)) {
							SmsTextComponent mSmsbox = new SmsTextComponent(tagName);
							if (mSmsbox.load(this, xpp, elements.size())) {
								elements.add(mSmsbox);
							}
						} else if ("actor".equalsIgnoreCase(tagName)) {
							SequenceEffect actor = new SequenceEffect(tagName);
							if (actor.load(this, xpp, elements.size())) {
								elements.add(actor);
								// hasActor reflects only the last actor loaded, because each one
								// overwrites it.
								hasActor = actor.hasEvent();
							}
						} else if ("photo".equalsIgnoreCase(tagName)) {
							PhotoElement photo = new PhotoElement(tagName);
							if (photo.load(this, xpp, elements.size())) {
								elements.add(photo);
								// This count lets startAnimation start the photo thread only when
								// photos exist, and lets the photo source be closed when there are
								// none.
								++photoCount;
							}
						} else if ("eventnotifier".equalsIgnoreCase(tagName)) {
							EventNotifierElement eventNotifier = new EventNotifierElement(tagName);
							if (eventNotifier.load(this, xpp, elements.size())) {
								elements.add(eventNotifier);
							}
						} else if ("controller".equalsIgnoreCase(tagName)) {
							ToggleSettingsComponent controller = new ToggleSettingsComponent(tagName);
							if (controller.load(this, xpp, elements.size())) {
								elements.add(controller);
							}
						}
					}
					xpp.next();
				}
			} catch(Exception e) {
				// Any parse or component error removes the unpacked folder and returns 1004, the
				// layout XML error.
				Utils.deleteDir(new File(dir), !standalone);
				return 1004;
			} finally {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
			
			loadProgress = 95;
			// The resource cache loads before ready is set, and applyElementSettings then runs
			// with the final scaled size.
			this.resourceCache.load();
			this.ready = true;
			// The timer restarts only when a different wallpaper loads; reloading the same name
			// keeps getElapsedSeconds counting.
			if (!paramString.equals(currentLwpName)) {
				this.lastResetTime = SystemClock.elapsedRealtime();
			}
			currentLwpName = paramString;
			loadProgress = 99;
			applyElementSettings();
			// A layout smaller than the view is centered; a larger one is shifted by offsetRatioX
			// of the overflow. Example: a 960 wide layout on a 480 wide view with ratio 0.5 gives
			// offsetX = -(480 * 0.5) = -240.
			if (viewWidth >= OslwEngine.scaledWidth) {
				offsetX = (viewWidth - OslwEngine.scaledWidth) / 2;
			} else {
				offsetX = (int)((OslwEngine.scaledWidth - viewWidth) * offsetRatioX * -1.0D);
			}
			if (viewHeight >= OslwEngine.scaledHeight) {
				offsetY = (viewHeight - OslwEngine.scaledHeight) / 2;
			} else {
				offsetY = (int)((OslwEngine.scaledHeight - viewHeight) * offsetRatioY * -1.0D);
			}
			
			if (elements != null && elements.size() > 0) {
				// A locked background pins element 0's pivot to (0, 0); otherwise the pivot is set
				// to (-1, -1).
				if (this.lockBackground == 1) {
					elements.get(0).setPivot(0, 0);
				} else {
					elements.get(0).setPivot(-1, -1);
				}
				
				// the first element may get the user's own background image or a solid color
				if (this.ownBackground == 1 && !"".equals(this.ownBackgroundImage) && "wallpaper".equalsIgnoreCase(elements.get(0).getType())) {
					// Runs only when element 0 is a wallpaper and an image path is set. The user's
					// image is fitted into a bitmap of the scaled layout size with the old
					// bitmap's config, swapped into frame 0 and recorded in the resource cache;
					// both source bitmaps are then recycled. Out-of-memory and other errors keep
					// the original background.
					try {
						Frame df = elements.get(0).getFrame(0);
						Bitmap oldBmp = (((BitmapDrawable)df.getDrawable()).getBitmap());
						
						int realWidth = scaledWidth;
						int realHeight = scaledHeight;
						Bitmap bmp = Utils.loadBitmap(ownBackgroundImage, realWidth, realHeight, false);
						
						Bitmap fitted = Bitmap.createBitmap(realWidth, realHeight, oldBmp.getConfig());
						Canvas c = new Canvas(fitted);
						
						// result holds the source rectangle in slots 0 to 3 and the destination in
						// slots 4 to 7, chosen by ownBackgroundFitMode.
						int [] result = Utils.computeRects(ownBackgroundFitMode, bmp.getWidth(), bmp.getHeight(), realWidth, realHeight);
						int srcx = result[0]; // left of source rect
						int srcy = result[1];
						int srcw = result[2];
						int srch = result[3];
						int dstx = result[4]; // left of dst rect
						int dsty = result[5];
						int dstw = result[6];
						int dsth = result[7];
						
						c.drawBitmap(bmp, new Rect(srcx, srcy, srcw, srch), new Rect(dstx, dsty, dstw, dsth), null);
						
						BitmapDrawable bd = new BitmapDrawable(context.getResources(), fitted);
						df.setDrawable(bd);
						// change cache data, remember String->Drawable
						resourceCache.put("ext.own_background_img", bd);
						
						bmp.recycle();
						oldBmp.recycle();
					} catch (OutOfMemoryError e) {
					} catch (Exception err) {
					}
				} else if (this.ownBackgroundColorEnabled == 1) {
					try {
						// the first element is the background element
						Frame f = elements.get(0).getFrame(0);
						Bitmap oldbmp = ((BitmapDrawable)f.getDrawable()).getBitmap();
						
						// A single pixel of the color is enough, because drawWallpaper stretches
						// element 0's bitmap to the scaled layout size.
						Bitmap bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
						Canvas c = new Canvas(bmp);
						c.drawColor(ownBackgroundColor);
						
						BitmapDrawable bd = new BitmapDrawable(context.getResources(), bmp);
						f.setDrawable(bd);
						// change cache data, remember String->Drawable
						resourceCache.put("ext.own_background_img", bd);
						oldbmp.recycle();
						
					} catch (OutOfMemoryError e) {
					} catch (Exception err) {
					}
				}
			} 
			// Every element is prepared after the settings and background changes, before
			// animation can start.
			Iterator<Effect> it = this.elements.iterator();
			while (it.hasNext()) {
				Effect element = it.next();
				element.prepare();
			}
			
			// Outside edit mode, animation starts as soon as loading is done.
			if (!interactive) {
				startAnimation();
			}
			
			// When the package name sum differs from Utils.getChecksum, ready is cleared and 1 is
			// returned.
			if (Utils.getChecksum() != packageChecksum()) {
				ready = false;
				return 1;
			}
			
			// Without photo elements the photo source is closed and dropped, so getPhotoLoader
			// then returns null.
			if ((this.photoCount <= 0) && (photoLoader != null)) {
				photoLoader.close();
				photoLoader = null;
			}
			
			// Two stored key and checksum pairs must also match checksum(key); otherwise ready is
			// cleared and 1 is returned.
			if (Utils.getStoredChecksum(0) != checksum(Utils.getStoredKey(0))) {
				this.ready = false;
				return 1;
			}
			
			if (Utils.getStoredChecksum(1) != checksum(Utils.getStoredKey(1))) {
				this.ready = false;
				return 1;
			}
			
			return 0;
			
		} else {
			// Unpacking failed: the folder is removed and the unpack code is returned.
			Utils.deleteDir(new File(dir), !standalone);
			return i;
		}
	}

	/**
	 * Sums the chars at even indices and triples the sum; for "abc" that is 3 * ('a' 97 + 'c' 99)
	 * = 588.
	 */
	private static int checksum(String paramString)
	{
		int i = 0;
		for (int j = 0; j < paramString.length(); j += 2)
		{
			i += paramString.charAt(j);
		}

		return 3 * i;
	}

	/**
	 * True while defaultFile does not exist, the case in which load returns 1001.
	 */
	public static boolean isDefaultMissing() {
		return !Utils.exists(OslwEngine.defaultFile, false);
	}

	public static String readDefaultFile() {
		return Utils.readText(defaultFile);
	}

	/**
	 * The selection getters and setters share one guard: edit mode, a selection and a list;
	 * otherwise getters return neutral defaults. selectedIndex must be a valid index into the
	 * current list.
	 */
	public final boolean isSelectedActive() {
		return ((this.interactive) && (this.selectedIndex >= 0) && (this.elements != null)) && (this.elements.get(this.selectedIndex).isActive());
	}

	/**
	 * Returns the selected element's X speed, or 0 without a selection.
	 */
	public final int getSelectedX() {
		return (this.interactive && this.selectedIndex >= 0 && this.elements != null) ? this.elements.get(this.selectedIndex).getSpeed().x : 0;
	}

	public final int getSelectedY() {
		return (this.interactive && this.selectedIndex >= 0 && this.elements != null) ? this.elements.get(this.selectedIndex).getSpeed().y : 0;
	}

	public final int getSelectedAngle() {
		return (this.interactive && this.selectedIndex >= 0 && this.elements != null) ? this.elements.get(this.selectedIndex).getRotation() : 0;
	}

	/**
	 * Writes each element's settings to modDir/<currentLwpName> under "sl.<index>.<key>" and
	 * returns whether the file was stored; a failed write deletes the partial file. Before reading
	 * values, every photo element's border is set to twice photoBorder.
	 */
	public final boolean saveLayout() {
		String str = OslwEngine.modDir + "/" + this.currentLwpName;
		Properties localProperties = new Properties();
		int i = 0;
		while ((this.elements != null) && (i < this.elements.size())) {
			Effect localEffect = this.elements.get(i);
			
			if ("photo".equals(localEffect.getType())) {
				localEffect.setBorder(photoBorder * 2, photoBorder * 2);
			}
			
			int alpha = localEffect.getAlpha();
			int fadeStep = localEffect.getFadeStep();
			float elementScale = localEffect.getScale();
			Rect localRect = localEffect.getBounds();
			Point pivot = localEffect.getPosition();
			Point speed = localEffect.getSpeed();
			int opacity = localEffect.getOpacity();
			int rotation = localEffect.getRotation();
			int filter = localEffect.getFilter();
			String text = localEffect.getText();
			String hidden = localEffect.isHidden() ? "1" : "0";
			
			localProperties.setProperty("sl." + i + ".alpha", String.valueOf(alpha));
			localProperties.setProperty("sl." + i + ".scale", String.valueOf(elementScale));
			// When the layout matches the view, the position is stored as a percentage of the
			// layout size and the pivot as -1; a left of 120 on a 480 wide layout stores "25.0%".
			// Otherwise absolute pixels and the pivot are stored.
			if ((OslwEngine.scaledWidth == OslwEngine.viewWidth) && (OslwEngine.scaledHeight == OslwEngine.viewHeight)) {
				localProperties.setProperty("sl." + i + ".x", String.valueOf(100.0F * localRect.left / OslwEngine.scaledWidth) + "%");
				localProperties.setProperty("sl." + i + ".y", String.valueOf(100.0F * localRect.top / OslwEngine.scaledHeight) + "%");
				
				localProperties.setProperty("sl." + i + ".px", String.valueOf(-1));
				localProperties.setProperty("sl." + i + ".py", String.valueOf(-1));
			} else {
				localProperties.setProperty("sl." + i + ".x", String.valueOf(localRect.left));
				localProperties.setProperty("sl." + i + ".y", String.valueOf(localRect.top));
				localProperties.setProperty("sl." + i + ".px", String.valueOf(pivot.x));
				localProperties.setProperty("sl." + i + ".py", String.valueOf(pivot.y));
			}
			
			localProperties.setProperty("sl." + i + ".sx", String.valueOf(speed.x));
			localProperties.setProperty("sl." + i + ".sy", String.valueOf(speed.y));
			localProperties.setProperty("sl." + i + ".a", String.valueOf(opacity));
			localProperties.setProperty("sl." + i + ".r", String.valueOf(rotation));
			localProperties.setProperty("sl." + i + ".alphad", String.valueOf(fadeStep));
			localProperties.setProperty("sl." + i + ".d", hidden);
			localProperties.setProperty("sl." + i + ".cf", String.valueOf(filter));
			// A null text is stored as an empty string, because Properties cannot hold null
			// values.
			localProperties.setProperty("sl." + i + ".sc", (text == null) ? "" : text);
			++i;
		}
		
		FileOutputStream fileOutput = null;
		boolean status = false;
		try {
			fileOutput = new FileOutputStream(str);
			localProperties.store(fileOutput, "");
			status = true;
		} catch (Exception e) {
			new File(str).delete();
			status = false;
		} finally {
			try {
				fileOutput.close();
			} catch (Exception ex) {}
		}
		
		return status;
	}

	public final String getCurrentLwpName() {
		return this.currentLwpName;
	}

	/**
	 * Whole seconds since the last reset; 2500 ms gives 2.
	 */
	public final long getElapsedSeconds() {
		return (SystemClock.elapsedRealtime() - this.lastResetTime) / 1000L;
	}

	public final void resetTimer() {
		this.lastResetTime = SystemClock.elapsedRealtime();
	}

	/**
	 * Does nothing until ready. It sets animating and starts the animation thread if that thread
	 * is not running, replacing a thread that has already run. The photo thread follows the same
	 * rule, but only when photo elements exist.
	 */
	public final void startAnimation() {
		if (ready) {
			animating = true;
			if (animationThread == null) {
				animationThread = new Thread(animationRunnable);
			}
			if (!animationThread.isAlive()) {
				if (animationThread.getState() != Thread.State.NEW) {
					animationThread = new Thread(animationRunnable);
				}
				animationThread.start();
			}
			if (this.photoCount > 0) {
				if(photoThread == null) {
					photoThread = new Thread(photoRunnable);
				}
				if (!this.photoThread.isAlive()) {
					if (this.photoThread.getState() != Thread.State.NEW) {
						this.photoThread = new Thread(this.photoRunnable);
					}
					this.photoThread.start();
				}
			}
		}
	}

	/**
	 * Only clears the flag; the threads are neither interrupted nor joined here.
	 */
	public final void stopAnimation() {
		if (this.animating) {
			this.animating = false;
		}
	}

	public final int getSoundCount() {
		return soundManager == null ? 0 : soundManager.getCount();
	}

	public final int getPhotoCount() {
		return this.photoCount;
	}

	/**
	 * Returns 1000 unless lwpDir, tmpDir and modDir exist, and 1001 unless defaultFile exists;
	 * otherwise it loads paramString. ready is cleared first, and loadingInProgress is reset in
	 * finally even if loadLwp throws.
	 */
	public final synchronized int load(String paramString) {
		int n = -1;
		if (loadingInProgress) {
			n = 1007;
		} else {
			try {
				this.loadingInProgress = true;
				this.ready = false;
				if (Utils.exists(OslwEngine.lwpDir, true) && Utils.exists(OslwEngine.tmpDir, true) && Utils.exists(OslwEngine.modDir, true)) {
					if (!Utils.exists(OslwEngine.defaultFile, false)) {
						n = 1001;
					} else {
						n = loadLwp(paramString);
					}
				} else {
					n = 1000;
				}
			} finally {
				this.loadingInProgress = false;
			}
		}
		
		return n;
	}

	public final void setSelectedScale(float paramFloat) {
		if (this.interactive && this.selectedIndex >= 0 && this.elements != null) {
			this.elements.get(this.selectedIndex).setScale(paramFloat);
		}
	}

	public final void setSelectedAlpha(int paramInt)
	{
		if (this.interactive && this.selectedIndex >= 0 && this.elements != null) {
			this.elements.get(this.selectedIndex).setAlpha(paramInt);
		}
	}

	public final void setSelectedPosition(int paramInt1, int paramInt2)
	{
		if (this.interactive && this.selectedIndex >= 0 && this.elements != null) {
			this.elements.get(this.selectedIndex).setDragPosition(paramInt1, paramInt2);
		}
	}

	/**
	 * Paints the elements in list order, so later ones appear on top. An element whose rectangle
	 * misses the view is skipped; intersect also trims rect1 to the view, so selection frames are
	 * clipped to it.
	 */
	public final void draw(Canvas canvas) {
		if (this.elements == null) {
			return;
		}
		
		for (int i = 0; i < this.elements.size(); i++) {
			Effect effect = this.elements.get(i);
			boolean selected = this.selectedIndex == i;
			Rect rect1 = effect.getRect();
			if (rect1.intersect(0, 0, viewWidth, viewHeight)) {
				if ((!effect.isHidden()) && (!effect.isLocked())) {
					effect.draw(canvas, paint);
				}
				
				// In edit mode the frame style is chosen in order: movable, scalable, hidden, then
				// a plain frame for any element except the background at index 0.
				if (!this.interactive) {
					continue;
				}
				if (effect.isActive()) {
					Utils.drawSelection(this.context, canvas, paint, rect1, Utils.SELECTION_MOVABLE, selected);
				} else if (effect.isScalable()) {
					Utils.drawSelection(this.context, canvas, paint, rect1, Utils.SELECTION_SCALABLE, selected);
				} else if (this.elements.get(i).isHidden()) {
					Utils.drawSelection(this.context, canvas, paint, rect1, Utils.SELECTION_LOCKED, selected);
				} else if (i > 0) {
					Utils.drawSelection(this.context, canvas, paint, rect1, -1, selected);
				}
			}
		}
	}

	/**
	 * Paints only the background bitmap from element 0's first render frame. The bitmap is
	 * stretched to the scaled layout size, shifted by (x, y) plus the layout offset when the
	 * background is locked, and rotated by -angle around the canvas center. The caller supplies
	 * paint and matrix, and the matrix is reset here.
	 */
	public final void drawWallpaper(Canvas canvas, int x, int y, int angle, Paint paint, Matrix matrix) {
		if (!ready || (elements == null)) {
			return;
		}
		
		if (lockBackground == 1) {
			x += offsetX;
			y += offsetY;
		}
		// The frame's drawable must be a BitmapDrawable.
		Bitmap localBitmap = ((BitmapDrawable)this.elements.get(0).getRenderFrame(0).getDrawable()).getBitmap();
		canvas.save();
		matrix.reset();
		matrix.postScale((float)OslwEngine.scaledWidth / localBitmap.getWidth(), (float)OslwEngine.scaledHeight / localBitmap.getHeight());
		matrix.postTranslate(-x, -y);
		if (angle != 0) {
			matrix.postRotate(-angle, canvas.getWidth() / 2, canvas.getHeight() / 2);
		}
		canvas.drawBitmap(localBitmap, matrix, paint);
		canvas.restore();
	}

	/**
	 * Indices outside the list are ignored.
	 */
	public final void setElementText(String paramString, int paramInt)
	{
		if ((this.elements != null) && (paramInt < this.elements.size()) && (paramInt >= 0))
			this.elements.get(paramInt).setText(paramString);
	}

	public final void setInteractive(boolean paramBoolean)
	{
		this.interactive = paramBoolean;
	}

	/**
	 * Hit-tests from the top element down and stops at index 1, so the background at index 0 can
	 * never be selected. With no hit, the previous selection is kept and returned; outside edit
	 * mode -1 is returned.
	 */
	public final int selectElementAt(int paramInt1, int paramInt2)
	{
		int i = -1;
		if (interactive && elements != null) {
			int j = elements.size() - 1;
			while (j > 0) {
				if (elements.get(j).getRect().contains(paramInt1, paramInt2)) {
					selectedIndex = j;
					break;
				}
				j--;
			}
			i = selectedIndex;
		}
		return i;
	}

	/**
	 * Stores the value as the selected element's X speed, but only while that element is not
	 * active.
	 */
	public final void setSelectedWidth(int paramInt)
	{
		if (this.interactive && this.selectedIndex >= 0 && !isSelectedActive() && this.elements != null) {
			this.elements.get(this.selectedIndex).setSpeedX(paramInt);
		}
	}

	public final void setSelectedText(String paramString)
	{
		if (this.interactive && this.selectedIndex >= 0 && this.elements != null) {
			this.elements.get(this.selectedIndex).setText(paramString);
		}
	}

	public final void setVisible(boolean paramBoolean)
	{
		this.visible = paramBoolean;
	}

	/**
	 * Uses the same checks and codes as load, but takes the name from defaultFile; a null read
	 * gives 1000.
	 */
	public final synchronized int reload() {
		int i = -1;
		if (loadingInProgress) {
			i = 1007;
		} else {
			try {
				loadingInProgress = true;
				ready = false;
				if (Utils.exists(OslwEngine.lwpDir, true) && Utils.exists(OslwEngine.tmpDir, true) && Utils.exists(OslwEngine.modDir, true)) {
					if (!Utils.exists(OslwEngine.defaultFile, false)) {
						i = 1001;
					} else {
						String str = readDefaultFile();
						if (str == null) {
							i = 1000;
						} else {
							i = this.loadLwp(str);
						}
					}
				} else {
					i = 1000;
				}
			} finally {
				loadingInProgress = false;
			}
		}
		
		return i;
	}

	public final void setSelectedHeight(int paramInt) {
		if (interactive && selectedIndex >= 0 && !isSelectedActive() && elements != null) {
			elements.get(selectedIndex).setSpeedY(paramInt);
		}
	}

	/**
	 * Sets interactivity on every visible, unlocked element, then starts or stops animation to
	 * match.
	 */
	public final void setElementsInteractive(boolean paramBoolean) {
		int i = 0;
		while ((elements != null) && (i < elements.size())) {
			Effect effect = elements.get(i);
			if ((!effect.isHidden()) && (!effect.isLocked())) {
				effect.setInteractive(paramBoolean);
			}
			i++;
		}
		
		if (paramBoolean) {
			startAnimation();
		} else {
			stopAnimation();
		}
	}

	/**
	 * Works only when the supportinteractive string is "1". The touch goes to elements from top to
	 * bottom, and the first visible, unlocked element whose rectangle contains the point and whose
	 * handler returns true consumes it.
	 */
	public final boolean onTouchDown(int x, int y) {
		Effect element = null;
		int i = 0;
		
		if (!context.getString(R.string.supportinteractive).equals("1")) {
			return false;
		} else if (elements != null) {
			i = elements.size() - 1;
			while (i >= 0) {
				element = elements.get(i);
				if ((!element.isHidden()) && (!element.isLocked()) && (element.getRect().contains(x, y)) && (element.onTouchDown(x, y)))
					return true;
				i--;
			}
		} else {
			return false;
		}
		
		return false;
	}

	/**
	 * Stops animation, clears ready, releases the cache, sounds and photo source, then disposes
	 * each element; the element list itself is kept.
	 */
	public final synchronized void dispose() {
		int i = 0;
		
		stopAnimation();
		this.ready = false;
		if (resourceCache != null) {
			resourceCache.release();
			resourceCache = null;
		}
		
		if (soundManager != null) {
			soundManager.release();
			soundManager = null;
		}
		
		if (photoLoader != null) {
			photoLoader.close();
			photoLoader = null;
		}
		
		if (elements != null)
			while (i < elements.size())
			{
				elements.get(i).dispose();
				i++;
			}
	}

	public final void setSelectedFilter(int paramInt)
	{
		if (this.interactive && this.selectedIndex >= 0 && this.elements != null)
			this.elements.get(this.selectedIndex).setFilter(paramInt);
	}

	/**
	 * Starting a move also zeroes both speeds; stopping only calls stopMoving.
	 */
	public final void setSelectedMoving(boolean paramBoolean)
	{
		if (this.interactive && this.selectedIndex >= 0 && this.elements != null)
			if (paramBoolean)
			{
				this.elements.get(this.selectedIndex).startMoving();
				this.elements.get(this.selectedIndex).setSpeedX(0);
				this.elements.get(this.selectedIndex).setSpeedY(0);
			}
			else
			{
				this.elements.get(this.selectedIndex).stopMoving();
			}
	}

	/**
	 * Same top-to-bottom dispatch as onTouchDown, for the release.
	 */
	public final boolean onTouchUp(int x, int y)
	{
		Effect element = null;
		int i = 0;
		if (!context.getString(R.string.supportinteractive).equals("1"))
		{
			return false;
		}
		
		if (this.elements == null) {
			return false;
		}
		
		i = this.elements.size() - 1;
		while (i >= 0)
		{
			element = this.elements.get(i);
			if ((!element.isHidden()) && (!element.isLocked()) && (element.getRect().contains(x, y)) && (element.onTouchUp(x, y)))
				return true;
			i--;
		}
		return false;
	}

	public final boolean isReady()
	{
		return this.ready;
	}

	public final void setSelectedHidden(boolean paramBoolean)
	{
		if (this.interactive && this.selectedIndex >= 0 && this.elements != null)
			this.elements.get(this.selectedIndex).setHidden(paramBoolean);
	}

	public final void setSelectedOpacity(int paramInt)
	{
		if (this.interactive && this.selectedIndex >= 0 && this.elements != null)
			this.elements.get(this.selectedIndex).setOpacity(paramInt);
	}

	public final boolean isLoading()
	{
		return this.loadingInProgress;
	}

	public final void setSelectedFadeStep(int paramInt)
	{
		if (this.interactive && this.selectedIndex >= 0 && this.elements != null)
			this.elements.get(this.selectedIndex).setFadeStep(paramInt);
	}

	public final void setSelectedRotation(int paramInt)
	{
		if (this.interactive && this.selectedIndex >= 0 && this.elements != null)
			this.elements.get(this.selectedIndex).setRotation(paramInt);
	}

	public final ResourceCache getResourceCache()
	{
		return this.resourceCache;
	}

	/**
	 * Maps the codes returned by load and reload to messages. Unlisted codes such as 1 and 1007
	 * get the generic text.
	 */
	public final String getErrorMessage(int paramInt)
	{
		String str = null;
		switch (paramInt) {
		case 0:
			str = context.getString(R.string.errnone);
			break;
		case 1000:
			str = context.getString(R.string.errio);
			break;
		case 1001:
			str = context.getString(R.string.errnodefault);
			break;
		case 1002:
			str = context.getString(R.string.errlwpfile);
			break;
		case 1003:
			str = context.getString(R.string.errbmp);
			break;
		case 1004:
			str = context.getString(R.string.errlwpxml);
			break;
		default:
			str = context.getString(R.string.errgeneric);
		}
		return str;
	}

	public final FontManager getFontManager() {
		return this.fontManager;
	}

	public final SoundManager getSoundManager() {
		return this.soundManager;
	}

	public final PhotoSource getPhotoLoader() {
		return this.photoLoader;
	}

	public final Context getContext() {
		return this.context;
	}

	public final boolean isInteractive() {
		return this.interactive;
	}

	/**
	 * Returns -1 outside edit mode, even if a selection index is stored.
	 */
	public final int getSelectedIndex() {
		return !this.interactive ? -1 : this.selectedIndex;
	}
	
	public final void clearSelection() {
		if (this.interactive) {
			this.selectedIndex = -1;
		}
	}

	/**
	 * Starts touchRunnable on a low-priority thread at most once per 3000 ms, and only when
	 * supportinteractive is "1".
	 */
	public final void triggerInteraction() {
		if ((this.context.getString(R.string.supportinteractive).equals("1")) && (System.currentTimeMillis() - this.lastInteractionTime >= 3000L)) {
			Thread localThread = new Thread(this.touchRunnable);
			localThread.setPriority(Thread.MIN_PRIORITY);
			localThread.start();
			this.lastInteractionTime = System.currentTimeMillis();
		}
	}

	// -1 if the selected element sticks out on the left by more than half its width, 1 on the right, else 0
	public final int getSelectedEdge()
	{
		int i = 0;
		if (this.interactive && this.selectedIndex >= 0 && this.elements != null)
		{
			Rect rect = this.elements.get(this.selectedIndex).getRect();
			int half = (rect.right - rect.left) / 2;
			// Example: a 100 wide rectangle with left -60 has half 50, and -60 < -50, so the
			// result is -1.
			i = rect.left < 0 - half ? -1 : rect.right > half + OslwEngine.viewWidth ? 1 : 0;
		}
		return i;
	}

	/**
	 * Calls stopMoving on each element, and only in edit mode.
	 */
	public final void stopAllElements()
	{
		if ((this.interactive) && (this.elements != null)) {
			Iterator<Effect> localIterator = this.elements.iterator();
			while (localIterator.hasNext())
				localIterator.next().stopMoving();
		}
	}

	public final float getSelectedScale() {
		return (this.interactive && this.selectedIndex >= 0 && this.elements != null) ? this.elements.get(this.selectedIndex).getScale() : 1.0F;
	}

	public final String getSelectedText() {
		return (this.interactive && this.selectedIndex >= 0 && this.elements != null) ? this.elements.get(this.selectedIndex).getText() : "";
	}

	public final int getSelectedFilter() {
		return (this.interactive && this.selectedIndex >= 0 && this.elements != null) ? this.elements.get(this.selectedIndex).getFilter() : 0;
	}

	public final int getSelectedAlpha() {
		return (this.interactive && this.selectedIndex >= 0 && this.elements != null) ? this.elements.get(this.selectedIndex).getAlpha() : 255;
	}

	public final int getSelectedShade() {
		return (this.interactive && this.selectedIndex >= 0 && this.elements != null) ? this.elements.get(this.selectedIndex).getOpacity() : 0;
	}

	public final int getSelectedFadeStep()
	{
		return (this.interactive && this.selectedIndex >= 0 && this.elements != null) ? this.elements.get(this.selectedIndex).getFadeStep() : 255;
	}

	/**
	 * Returns the selected element's hidden flag, or false without a selection.
	 */
	public final boolean isSelectedLocked() {
		return (this.interactive && this.selectedIndex >= 0 && this.elements != null) ? this.elements.get(this.selectedIndex).isHidden() : false;
	}
}
