/*
 * A live wallpaper service that keeps a static reference to itself, creates one OslwEngine
 * renderer sized to the default display and configured from the "OSLW" shared preferences, and
 * returns a new LiveEngine for each engine request. On destroy it records viewing time, disposes
 * the renderer and kills its own process.
 */
package infire.leg.model.slideshow;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Process;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;

public class LiveService extends WallpaperService {

	/**
	 * Set in onCreate and never cleared, so null only before the first creation.
	 */
	private static LiveService instance;

	public static LiveService getInstance(){
		return instance;
	}

	final void xSet(){
		MobclickAgent.onEvent(this, "xSet");
	}

	OslwEngine renderer;
	boolean paused;
	private LiveEngine engine;

	static boolean sInitialized = false;
	public static void markInitialized() {
		sInitialized = true;
	}

	final Handler handler = new Handler();

	public final void stopRendering() {
		if (renderer != null) {
			if (renderer.isReady() && !this.paused) {
				// Viewing time is recorded only while the renderer is ready and not paused.
				Utils.recordTime(renderer.getCurrentLwpName(), renderer.getElapsedSeconds());
			}
			renderer.dispose();
		}

	}

	public final void refreshEngine() {
		if (engine != null) {
			// Only the most recently created engine is redrawn, since each onCreateEngine
			// overwrites the field.
			LiveEngine.drawFrame(engine);
		}
	}

	public final OslwEngine getRenderer() {
		return renderer;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		OslwEngine.init(this);
		if (renderer == null) {
			renderer = new OslwEngine(this);
			WindowManager winm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			@SuppressWarnings("deprecation")
			Display d = winm.getDefaultDisplay();
			OslwEngine.viewWidth = d.getWidth();
			OslwEngine.viewHeight = d.getHeight();
			// With readAgain false, defaults are written only if they have not been applied
			// before, so user choices are kept.
			PreferenceManager.setDefaultValues(this, "OSLW", MODE_PRIVATE, R.xml.template_preference, false);
			OslwEngine.loadPreferences(getSharedPreferences("OSLW", MODE_PRIVATE));
		}

		OslwEngine.debugMode = false;
	}
	
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	@Override
	public Engine onCreateEngine() {
		engine = new LiveEngine(this);
		return engine;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.stopRendering();
		// Ending the process also clears the static fields, so the next start runs initialization
		// again.
		Process.killProcess(Process.myPid());
	}
}
