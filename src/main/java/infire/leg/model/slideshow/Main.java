/*
 * Runs a photo slideshow over pictures numbered 1 to PhotoCount. The first opic pictures come from
 * the bundled "img" assets, and the rest come from URLs built from list.txt; a remote picture is
 * saved to external storage the first time it is shown. The buttons, the menu and the timer all
 * change ShowPhoto and call getIMG. getIMG loads the bitmap, on the UI thread or on a worker
 * thread, and then sends GUI_STOP_NOTIFIER to myMessageHandler, which shows, animates and labels
 * the picture. The pause flag blocks navigation while a load or slide timer is pending, and every
 * handled message clears it; ads, offer walls and SharedPreferences state hang off these same
 * paths.
 */
package infire.leg.model.slideshow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.waps.AppConnect;
import cn.waps.AppListener;

import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.umeng.analytics.MobclickAgent;
import com.zoom.util.DynamicZoomControl;
import com.zoom.util.ImageZoomView;
import com.zoom.util.LongPressZoomListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Main extends Activity {

	/**
	 * Message code that GameTimerTask sends every 100 ms; the handler moves to the next slide only
	 * once remainTime has reached 0.
	 */
	protected static final int GUI_TEMER_NOTIFIER = 0X109;
	public Timer timer;

	/**
	 * Whole seconds left before the next slide, recomputed by GameTimerTask from startTime.
	 */
	private long remainTime;
	private long startTime;

//	startapp Ad
	private StartAppAd startAppAd = new StartAppAd(this);// startapp Ad
	/**
	 * Seconds each slide stays on screen.
	 */
	private long totalTime = 3;
	
	
	/**
	 * Remote picture URLs; entry i holds picture number opic + 1 + i.
	 */
	private List<String> listPhoto = new ArrayList<String>();
	/**
	 * Total picture count: the asset files plus the lines of list.txt after the first.
	 */
	private int PhotoCount = 0;
	/**
	 * Highest picture number navigation reaches: nextIMG wraps to 1 after it and prviousIMG wraps
	 * to it. When limitnum > 0, getIMGnum lowers it.
	 */
	private static int freepic = 0;
	private static int limitpic = 0;
	private static int limitnum = AppConfig.limitnum;
	private ProgressBar mProgressBar;

	/**
	 * While true, nextIMG and prviousIMG return at once and startSlideshow schedules nothing.
	 */
	private boolean pause = false;

	private static String sdPath = "";
	/**
	 * 1-based current picture; values up to opic are assets, higher values are remote.
	 */
	private int ShowPhoto = 0;

	/**
	 * Picks the slide animation; 3 marks slideshow mode. nextIMG and prviousIMG turn 3 into 0, and
	 * any lower value into 2 or 1.
	 */
	private int anim = 3;
	private String BmpPath;
	private ImageZoomView mImageView;
	private LinearLayout mLinearLayout;
	private TextView mTextview;
	private Bitmap resizeBmp;

	private DynamicZoomControl mZoomControl;
	private LongPressZoomListener mZoomListener;

	/**
	 * Run counter kept under "epic"; changeAcc raises it while it is below 200.
	 */
	private int runtimes = 0;
	/**
	 * Pictures displayed so far in this activity; changeAcc picks ads from it.
	 */
	private int shownCount = 0;

	private Handler myMessageHandler;

	protected static final int GUI_STOP_NOTIFIER = 0x108;
	protected static final int GUI_ERROR_NOTIFIER = 0x110;

	private String[] FilesList;
	/**
	 * Number of asset pictures, which is also the boundary between asset and remote numbers.
	 */
	private static int opic = 0;

	private boolean isnet = false;
	private boolean isCN = false;

	/**
	 * Set by mustpuzzle; while true, nextIMG at freepic does not wrap, so the same picture
	 * reloads.
	 */
	private boolean ispuzzle = false;
	private static String gameStyle;

	/**
	 * False right after a download, so the handler writes that bitmap to storage once.
	 */
	private boolean haveSave = true;

	private SharedPreferences preferences;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.addFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DITHER);
		
		// Order matters: getlist sets opic before getListPhoto adds the remote count, and sdPath
		// must exist before the preferences step stores it.
		getlist(); // local images
		getListPhoto(); // get web images
		sdPath = getpath(); // sdcard path
		
		initStateFromPreferencesSetting();//init preference
		initAds();// initial ads

		// findview looks views up in this layout, so it must follow setContentView.
		setContentView(R.layout.main);
		findview();

		// Set up the zoom controller
		mZoomControl = new DynamicZoomControl();
		// Set up the listener for pinch and long press zooms
		mZoomListener = new LongPressZoomListener(getApplicationContext());
		mZoomListener.setZoomControl(mZoomControl);
		mImageView.setZoomState(mZoomControl.getZoomState());
		mImageView.setOnTouchListener(mZoomListener);
		mZoomControl.setAspectQuotient(mImageView.getAspectQuotient());

		// Stays hidden until the first GUI_STOP_NOTIFIER makes it visible.
		mImageView.setVisibility(View.GONE);

		ImageView mNextView = (ImageView) findViewById(R.id.next);
		mNextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				nextIMG();
			}
		});
		ImageView mPreviousView = (ImageView) findViewById(R.id.previous);
		mPreviousView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				prviousIMG();
			}
		});
		
		mTextview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showAdOffers();
			}
		});
		
		// Built on the UI thread, so messages from worker threads and the Timer are handled here,
		// where views may be touched.
		myMessageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				setPause(false);
				switch (msg.what) {
				
				case GUI_TEMER_NOTIFIER:
					// GameTimerTask keeps sending while remainTime is at or below 0, until getIMG
					// inside nextIMG cancels its timer.
					if(remainTime<=0){
						nextIMG();
						// A remote photo's load sets pause; the slideshow goes on all the same.
						setPause(false);
						startSlideshow();
					}
					break;
				
				case GUI_STOP_NOTIFIER:
					// Checks the puzzle gate before the picture is shown.
					if (limitnum > 0 ) {
						mustpuzzle();
					}
					mProgressBar.setVisibility(View.GONE);
					mLinearLayout.setVisibility(View.VISIBLE);
					mImageView.setVisibility(View.VISIBLE);
					Thread.currentThread().interrupt();
					
					// A null bitmap means decoding failed, so a random asset is loaded instead:
					// with opic 20, Math.random()*19 truncates to 0..18, giving pictures 1..19.
					if (resizeBmp == null) {
						ShowPhoto = (int) (Math.random() * (opic - 1)) + 1;
						getIMG();
					} else if (!haveSave) {
						haveSave = true;
						try {
							saveMyBitmap(resizeBmp,
									String.valueOf(ShowPhoto));
						} catch (IOException e) {
						}
					}
					mImageView.setImage(resizeBmp);
					
					// Previous uses slide_left; every other anim value uses slide_right.
					if (anim == 1) {
						mImageView.startAnimation(AnimationUtils.loadAnimation(
								Main.this, R.anim.slide_left));
					} else if (anim == 2) {
						mImageView
								.startAnimation(AnimationUtils.loadAnimation(
										Main.this, R.anim.slide_right));
					} else {
						mImageView
								.startAnimation(AnimationUtils.loadAnimation(
										Main.this, R.anim.slide_right));
					}
					resetZoomState();
					shownCount++;
					mTextview.setTextColor(Color.YELLOW);
					// Pictures 4, 9, 14 and so on show a red "More" label instead of the counter.
					if(ShowPhoto % 5 == 4){	
					mTextview.setText("More");
					mTextview.setTextColor(Color.RED);
					} else{
					mTextview.setText(String.valueOf(ShowPhoto) + "/"
					+ String.valueOf(PhotoCount));
					}
					break;

				case GUI_ERROR_NOTIFIER:
					// Setting 0 makes nextIMG step to picture 1.
					ShowPhoto = 0;
					nextIMG();
					break;
					
				}

				super.handleMessage(msg);
			}
		};
		// With no network after more than 4 runs, the controls are hidden and pause is set, so the
		// nextIMG below returns without loading.
		if (!isnet && runtimes > 4) {
			mLinearLayout.setVisibility(View.GONE);
			Toast.makeText(this, "No network, Try it later!", Toast.LENGTH_LONG)
					.show();
			setPause(true);
		}
		nextIMG();
		if (isCN) {
			AppConnect.getInstance(this).initUninstallAd(this);
		}
	}

	/**
	 * Restores the last position and the run counter, and stores limitnum and sdPath under
	 * "prefer_limit" and "path".
	 */
	private void initStateFromPreferencesSetting(){
	    preferences = getSharedPreferences("settings", MODE_PRIVATE);
        ShowPhoto = preferences.getInt("ShowPhoto", 0);
        runtimes = preferences.getInt("epic",0);
        preferences.edit().putInt("prefer_limit", limitnum).commit();
        preferences.edit().putString("path", sdPath).commit();
	}
	
	/**
	 * getIMG calls this before each load, so shownCount counts pictures already shown when the
	 * load starts.
	 */
	private void changeAcc(){
		// Only at exactly 5 is the stored run counter raised, capped so it stops at 200.
		if(shownCount == 5){
			if(runtimes <200){
				preferences.edit().putInt("epic", runtimes+1).commit();
			}
			if (!isCN){
				MobclickAgent.onEvent(Main.this, "xBack","wp");
				MobileCore.showStickee(Main.this);
			}
		} else if(shownCount%41 == 5){
			showAdOffers();
		
		} else if(shownCount == 2 && !isCN){
			MobclickAgent.onEvent(Main.this, "xBack","st");
			StartAppAd.showSlider(Main.this);
		}
	}
	
	/**
	 * Sets isCN and isnet here; every later ad and exit decision reads them.
	 */
	private void initAds(){
	    isCN = AppConfig.isCN(this);
	    isnet = AppConfig.detect(this);
	    
	    if(isCN){
	    	AppConnect.getInstance(AppConfig.wpid, AppConfig.wpch, this);
	    	AppConnect.getInstance(this).initPopAd(this);
	    }else{
	    MobileCore.init(this, AppConfig.eID, MobileCore.LOG_TYPE.DEBUG, MobileCore.AD_UNITS.OFFERWALL, MobileCore.AD_UNITS.STICKEEZ);
	    }
	    StartAppAd.init(Main.this, AppConfig.aID, AppConfig.bID);
	}
	
	/**
	 * Does nothing without network. Otherwise the CN path prefers a pop ad over the offer list,
	 * and the other path picks between two ad types with equal odds.
	 */
	private void showAdOffers(){
		if(isnet){
		    if (isCN) {
		    	MobclickAgent.onEvent(Main.this, "xBack","wp");
//		    	根据是否加载到支持插屏对应的广告，显示或者不显示插屏广告
		    	if(AppConnect.getInstance(this).hasPopAd(this)){
		    		AppConnect.getInstance(this).showPopAd(this);
		    	} else{
		    		AppConnect.getInstance(this).showOffers(this);
		    	}
		    } else {
		        int i = (int)(Math.random()*2);
		    	if (i==0){
		    	showStartAppAd();
		    	}else {
		        MobileCore.showOfferWall(Main.this, null);
				}
		    }
			}
	}
	
	/**
	 * Shows the ad only after it has loaded; a failed load is ignored.
	 */
	private void showStartAppAd(){
		if (startAppAd != null) {
			MobclickAgent.onEvent(Main.this, "xBack","st");
			startAppAd.loadAd(new AdEventListener() {
				public void onFailedToReceiveAd(Ad arg0) {

				}

				public void onReceiveAd(Ad arg0) {
					startAppAd.showAd();
				}
			});
		}
	}
	
	@Override
	protected void onDestroy() {
		// Detaches the touch listener and the zoom observers so the zoom state no longer holds the
		// view.
		mImageView.setOnTouchListener(null);
		mZoomControl.getZoomState().deleteObservers();
		super.onDestroy();
	    if (isCN) {
	    	AppConnect.getInstance(this).close();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		startAppAd.onResume();
		MobclickAgent.onResume(this, AppConfig.ymid, AppConfig.ymch);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);  
		// Stops the slide timer; onResume does not schedule it again.
		if (timer != null) {
			timer.cancel();
			}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean menu = true;
		switch (item.getItemId()) {
		case R.id.menu_puzzle:
			puzzle(false);
			break;
		case R.id.menu_more:
			anim = 0;
			// Random picture in 1..freepic-1, picked the same way as the handler's fallback.
			ShowPhoto = (int) (Math.random() * (freepic - 1)) + 1;
			getIMG();

			break;
		case R.id.menu_goods:
			Moreapp();
			break;
		case R.id.menu_wallpaper:
			setLiveWallpaper();
			break;
		case R.id.menu_save:
			try {
				saveMyBitmap(resizeBmp, String.valueOf(ShowPhoto));
				Toast.makeText(
						this,
						"Save to \"" + sdPath + "/" + AppConfig.SAVE_DIR
								+ String.valueOf(ShowPhoto) + ".png" + "\"",
						Toast.LENGTH_LONG).show();
			} catch (IOException e) {
				Toast.makeText(this, "Save failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
			}
			break;
			
		case R.id.menu_slideshow:
			anim = 3;
			// nextIMG may set pause for a file or remote load. Restoring the earlier value lets
			// startSlideshow schedule the timer.
			boolean paused = pause;
			nextIMG();
			setPause(paused);
			startSlideshow();
			break;

		default:
			menu = super.onOptionsItemSelected(item);
		}

		return menu;
	}

	private void setLiveWallpaper() {
		final Intent intent = new Intent(
				WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		final List<ResolveInfo> list = getPackageManager()
				.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);
		// Starts the chooser only when an activity can take the intent, so startActivity cannot
		// fail for lack of one.
		boolean isIntentSafe = list.size() > 0;
		if (isIntentSafe) {
			startActivity(intent);
		}
	}

	/**
	 * Sets opic, freepic and PhotoCount to the number of files under the "img" assets.
	 */
	private void getlist() {
		AssetManager am = getAssets();
		try {
			FilesList = am.list("img");
		} catch (IOException e) {
		}
		freepic = FilesList.length;
		opic = freepic;
		PhotoCount = FilesList.length;
	}

	/**
	 * If list.txt is missing, the asset counts stay as they are. Otherwise the first line is
	 * skipped: 11 lines and opic 20 give PhotoCount 11-1+20 = 30.
	 */
	private void getListPhoto() {
		AssetManager mngr = getAssets();
		InputStream is;
		try {
			is = mngr.open("list.txt");
		} catch (IOException e) {
			return;
		}
		String[] tmplist = readTextFile(is).split("\n");
		PhotoCount = tmplist.length;
		PhotoCount = PhotoCount - 1 + opic;
		freepic = PhotoCount;
		for (int i = 1; i < tmplist.length; i++) {
			String img = "https://lh" +tmplist[i].trim().replace("photo/", ".googleusercontent.com/");
			listPhoto.add(img);
		}

	}

	/**
	 * Decodes with the platform default charset; after a read error it returns whatever was read
	 * before it.
	 */
	private String readTextFile(InputStream inputStream) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte buf[] = new byte[1024];
		int len;
		try {
			while ((len = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
			outputStream.close();
			inputStream.close();
		} catch (IOException e) {
		}
		return outputStream.toString();

	}

	private void Moreapp() {
		if (isCN && isnet) {
			AppConnect.getInstance(this).showOffers(this);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri
					.parse("market://search?q=pub:SamplePublisher"));
			startActivity(intent);
		}
	}

	/**
	 * Used on exit: the activity finishes when the offer list closes.
	 */
	private void showWapsOffers(){
		//全屏关闭
		AppConnect.getInstance(this).setOffersCloseListener(new AppListener() {
			@Override
			public void onOffersClose() {
				Main.this.finish();
			}
		});
		AppConnect.getInstance(Main.this).showOffers(this);
	}
	
	/**
	 * Used on exit: the activity finishes when the offer wall reports back.
	 */
	private void showMobileCoreOffers(){
		MobileCore.showOfferWall(this, new CallbackResponse() {

			  public void onConfirmation(CallbackResponse.TYPE arg0) {
				  Main.this.finish();
				  }
				});
	}
	
	/**
	 * Style "1" from preferences opens JigsawActivity, and any other value opens PuzzleActivity.
	 * Both get the picture path, a 0-based index and whether it is an asset; limit is not passed
	 * on.
	 */
	private void puzzle(Boolean limit) {
		gameStyle = preferences.getString("prefer_sytle", "2");
		if (gameStyle.equals("1")) {
			puzzleA(limit);
		} else {
			puzzleB(limit);
		}
	}

	private void puzzleA(Boolean limit) {

		Intent myIntent = new Intent(this, JigsawActivity.class);
		myIntent.putExtra("pngFile", BmpPath);
		myIntent.putExtra("showphoto", (ShowPhoto - 1));
		myIntent.putExtra("ass", ShowPhoto <= opic);
		startActivity(myIntent);

	}

	private void puzzleB(Boolean limit) {
		Intent myIntent = new Intent(this, PuzzleActivity.class);
		myIntent.putExtra("pngFile", BmpPath);
		myIntent.putExtra("showphoto", (ShowPhoto - 1));
		myIntent.putExtra("ass", ShowPhoto <= opic);
		startActivity(myIntent);

	}

	public void setPause(boolean b) {
		pause = b;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first press of Back is consumed and opens the exit dialog; repeats and other keys go
		// to the default handling.
		boolean k = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			dialogexit();
			k = true;

		} else {
			k = super.onKeyDown(keyCode, event);

		}

		return k;

	}

	private void dialogexit() {

		new AlertDialog.Builder(this)
				.setTitle("")
				.setCancelable(false)
				.setMessage(R.string.str_exit)
				.setPositiveButton(R.string.str_yes,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// Stores one less than the current picture, because the first
								// nextIMG of the next launch adds one back: leaving on 7 stores 6
								// and reopens 7.
								preferences.edit().putInt("ShowPhoto",
										ShowPhoto - 1).commit();
								if (isnet) {
				    				if(isCN){
				    					showWapsOffers();
				    				}else{
				    					showMobileCoreOffers();
									}
				    			} else {
				    				Main.this.finish();
				    			}
							}
						})
				.setNegativeButton(R.string.str_no,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								showAdOffers();
							}
						}).show();
	}

	/**
	 * Writes only when the file is absent, so an existing copy is kept. The bitmap is encoded as
	 * JPEG at quality 100, and a failure to open the stream returns silently.
	 */
	private void saveMyBitmap(Bitmap mBitmap, String bName) throws IOException {
		if (mBitmap == null) {
			throw new IOException("no photo is loaded");
		}
		File f = new File(sdPath + "/" + AppConfig.SAVE_DIR + bName + ".png");
		if (!f.exists()) {
			f.createNewFile();
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(f);
			} catch (FileNotFoundException e) {
				return;
			}
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			try {
				fOut.flush();
				fOut.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * With limitnum 10 and PhotoCount 30, the stored limit of 10 gives freepic 11; a limit at or
	 * above PhotoCount frees every picture.
	 */
	private void getIMGnum() {
		limitpic = preferences.getInt("limitpic", limitnum);
		if (limitpic < PhotoCount) {
			freepic = limitpic + 1;
		} else {
			freepic = PhotoCount;
		}
	}

	public void prviousIMG() {

		if (pause) {
			return;
		}
		if (limitnum>0) {
		getIMGnum();
		}
		if (anim < 3) {
			anim = 1;
		} else {
			anim = 0;
		}
		
		// Wraps from picture 1 back to freepic.
		if (ShowPhoto > 1) {
			ShowPhoto--;
		} else {
			ShowPhoto = freepic;
		}
		getIMG();
	}

	public void nextIMG() {

		if (pause == true) {
			return;
		}
		if (limitnum>0) {
		getIMGnum();
		}
		if (anim < 3) {
			anim = 2;
		} else {
			anim = 0;
		}
		// At freepic it wraps to 1, unless ispuzzle holds, in which case the number stays and that
		// picture reloads.
		if (ShowPhoto < freepic) {
			ShowPhoto++;
		} else if (!ispuzzle) {
			ShowPhoto = 1;
		}
		getIMG();
	}

	private void getIMG() {
		// Cancels the slide timer so a tick cannot start another load during this one.
		if (timer != null) {
			timer.cancel();
		}
		
		changeAcc();
		
		mProgressBar.setIndeterminate(false);
		mProgressBar.setVisibility(View.VISIBLE);
		mLinearLayout.setVisibility(View.GONE);
		// Assets decode synchronously and report at once; any higher number is looked up on
		// storage, then on the network.
		if (ShowPhoto <= opic) {
			BmpPath = "img/" + FilesList[ShowPhoto - 1];
			resizeBmp = getImageFromAssetsFile(BmpPath);
			Message m = new Message();
			m.what = GUI_STOP_NOTIFIER;
			myMessageHandler.sendMessage(m);
		} else {
			localIMG();
		}

	}

	private void localIMG() {
		// Blocks navigation until the handler clears pause.
		setPause(true);
		BmpPath = sdPath + "/" + AppConfig.SAVE_DIR + String.valueOf(ShowPhoto)
				+ ".png";

		File f = new File(sdPath + "/" + AppConfig.SAVE_DIR + String.valueOf(ShowPhoto)
				+ ".png");
		if (f.exists()) {
			new Thread(new Runnable() {
				public void run() {

					try {

						// decodeFile returns null rather than throwing, so an unreadable saved copy
						// reaches the handler's null branch, not remoteIMG.
						resizeBmp = BitmapFactory.decodeFile(f.getPath());
						Message m = new Message();
						m.what = GUI_STOP_NOTIFIER;
						myMessageHandler.sendMessage(m);

					} catch (Exception e) {
						remoteIMG();
					}

				}
			}).start();

		} else {
			// No saved copy, so the picture is downloaded.
			remoteIMG();
		}

	}

	private void remoteIMG() {
		// Restarts the slide countdown for the download.
		remainTime = totalTime;
		new Thread(new Runnable() {
			public void run() {

				setPause(true);
				Message m = new Message();
				 try {
				// With opic 20, picture 21 maps to listPhoto[0]; "w640/" is appended to the stored
				// URL.
				String uriPic = listPhoto.get(ShowPhoto - 1 - opic)
						+ "w640/";
				// getURLBitmap returns null on network errors instead of throwing, so those reach
				// the handler's null branch.
				resizeBmp = getURLBitmap(uriPic,true);
				haveSave = false;
				m.what = GUI_STOP_NOTIFIER;

				} catch (Exception e) {
				// On failure, getIMG is posted to the UI thread and m is still sent with what = 0,
				// which the handler ignores apart from clearing pause.
				ShowPhoto = (int) (Math.random() * (opic - 1)) + 1;
				myMessageHandler.post(new Runnable() {
					public void run() {
						getIMG();
					}
				});
				}

				myMessageHandler.sendMessage(m);
			}
		}).start();
	}

	/**
	 * Uses a 2 s connect and 5 s read timeout. A malformed URL or an I/O error yields null.
	 */
	private static Bitmap getURLBitmap(String uriPic, boolean resize) {
		Bitmap bitmap = null;
		URL imageUrl;
		try {
		imageUrl = new URL(uriPic);
		} catch (MalformedURLException e) {
			return bitmap;
		}
        Bitmap bitmap1;
		try {
			HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
			conn.setConnectTimeout(2000);
			conn.setReadTimeout(5000);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap1 = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			return bitmap;
		}
			if(resize){
			int intHeight = bitmap1.getHeight();
            int intWidth  = bitmap1.getWidth();
            // Landscape images are turned upright: 800x600 becomes 600x800.
            if(intHeight < intWidth){
                bitmap1 = RotateBitmap(bitmap1,90);
              }
			}
        bitmap =  bitmap1;
		return bitmap;
	}

	/** 旋转图像 **/
    private static Bitmap RotateBitmap(Bitmap bitmap,int r)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(r);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, true);
       // Recycles the source bitmap, so callers must use only the returned one.
       if (bitmap != null && !bitmap.isRecycled()) {
        bitmap.recycle();
        }
        return newbmp;
    }
    
	/**
	 * Returns null if the asset cannot be opened.
	 */
	private Bitmap getImageFromAssetsFile(String fileName) {
		Bitmap image = null;
		AssetManager am = getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;

	}

	private void mustpuzzle() {
		// Gates only when pictures remain beyond the free range, the current one is the last free
		// one, and its number is not a multiple of limitnum. With limitnum 10 and freepic 11,
		// picture 11 qualifies because 11 % 10 = 1.
		if (freepic < PhotoCount && ShowPhoto == freepic
				&& ShowPhoto % limitnum > 0) {
			if (timer != null) {
				timer.cancel();
			}
			puzzle(true);
			ispuzzle = true;
			Toast t = Toast.makeText(Main.this,
					"Solve the puzzle to view more pictures!",
					Toast.LENGTH_SHORT);
			t.setGravity(Gravity.BOTTOM, 0, 0);
			t.show();
		} else {
			ispuzzle = false;
		}
	}

	private void findview() {
		mImageView = (ImageZoomView) findViewById(R.id.zoomview);
		mTextview = (TextView) findViewById(R.id.myTextView);
		mProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);
		mLinearLayout = (LinearLayout) findViewById(R.id.myLayout);
	}

	/**
	 * Returns a fixed folder under external storage, creating it if needed. It returns "" when
	 * storage is not mounted or the folder cannot be made.
	 */
	private String getpath() {
		String path = "";
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			File sdDir = null;
			sdDir = Environment.getExternalStorageDirectory();
			path = sdDir.getPath() + "/GirlsGallery";
			File path1 = new File(path);
			if (!(path1.exists())) {
				boolean mk = path1.mkdir();
				path = "";
				if (mk) {
					path = sdDir.getPath() + "/GirlsGallery";
				}
			}
		}

		return path;

	}

	/**
	 * Recenters the pan at 0.5 and sets zoom to 1, then notifies observers so the view redraws.
	 */
	private void resetZoomState() {
		mZoomListener
				.setModeType(Main.this, LongPressZoomListener.Mode.NAV);
		mZoomControl.getZoomState().setPanX(0.5f);
		mZoomControl.getZoomState().setPanY(0.5f);
		mZoomControl.getZoomState().setZoom(1f);
		mZoomControl.getZoomState().notifyObservers();
	}

	private void startSlideshow(){
		if(!pause){
		// Pause blocks the buttons while the timer runs.
		setPause(true);
		remainTime = totalTime;
		// remainTime was just set to totalTime, so the offset is 0 and startTime is the current
		// time.
		startTime = System.currentTimeMillis() - (totalTime-remainTime)*1000;
		timer = new Timer();
		// First tick runs at once, then one every 100 ms.
		timer.schedule(new GameTimerTask(), 0, 100);
		}
	}
	private class GameTimerTask extends TimerTask {
		@Override
		public void run() {
			long now = System.currentTimeMillis();
			// Integer division: at 2999 ms this gives 3-2 = 1, and from 3000 ms it gives 0.
			remainTime = totalTime - (now - startTime)/1000;
			
			Message m = new Message();
			m.what = GUI_TEMER_NOTIFIER;
			myMessageHandler.sendMessage(m);
		}
	}
}
