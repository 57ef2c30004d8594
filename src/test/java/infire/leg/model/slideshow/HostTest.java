/*
 * Robolectric tests of the Service receiver, the Open activity and HostActivity. receive() stores
 * a start count ("rts") and a version ("ver") in the "settings" preferences, calls
 * Service.onReceive directly and reads the count back. The tests then check the activities
 * started, the notifications posted and the AdStub log lines. The static debug mode and
 * LiveService instance are reset before each test, and settle() polls the main looper while
 * HostActivity's progress dialog is still up.
 */
package infire.leg.model.slideshow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Service's starts and ads, Open, and HostActivity's progress dialog and notice. */
@RunWith(RobolectricTestRunner.class)
public class HostTest {

	/**
	 * The action that, sent to Service, asks it to open the offers.
	 */
	private static final String OWN = "infire.leg.model.yen.Service";

	private Application app;

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Reading the subscriber ID needs this permission.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		prefs = app.getSharedPreferences("settings", 0);
		// As in a new process: no debug mode, no wallpaper running.
		OslwEngine.debugMode = false;
		// LiveService keeps its running instance in a static field; null means no wallpaper is
		// running.
		ReflectionHelpers.setStaticField(LiveService.class, "instance", null);
	}

	private void subscriber(String id) {
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId(id);
	}

	/** Broadcasts to Service after the given count and version; returns the stored count. */
	private int receive(int starts, int ver, String action) {
		// commit() writes synchronously, so Service reads these values.
		prefs.edit().putInt("rts", starts).putInt("ver", ver).commit();
		new Service().onReceive(app, new Intent(action));
		return prefs.getInt("rts", -1);
	}

	private static boolean logged(String call) {
		// The ad calls are seen only as log lines under the AdStub tag, matched by prefix.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdStub")) {
			if (item.msg.startsWith(call)) return true;
		}
		return false;
	}

	/** Waits for HostActivity's background work and its ExitDialogTask. */
	private static void settle(Activity a) throws InterruptedException {
		// Polls for up to 1000 x 10 ms = 10 s while the activity is not finishing and the latest
		// dialog is still the progress dialog, idling the main looper so posted results run.
		for (int i = 0; i < 1000 && !a.isFinishing() && ShadowDialog.getLatestDialog() instanceof ProgressDialog; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void serviceOpensTheOffersOnItsOwnAction() {
		// At the current version with a count of anum, the action adds one start and starts Open
		// with act 0.
		assertEquals(AppConfig.anum + 1, receive(AppConfig.anum, AppConfig.aver, OWN));
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Open.class.getName(), open.getComponent().getClassName());
		assertEquals(0, open.getIntExtra("act", -1));
	}

	@Test
	public void serviceNotifiesAChineseSubscriberOfAnAd() {
		subscriber("460001234567890");
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// A broadcast does not post a notification every time, so it is repeated up to 200 times
		// until one appears.
		for (int i = 0; i < 200 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
			receive(AppConfig.anum, AppConfig.aver, OWN);
		}
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("placeholder-ad name", n.extras.getCharSequence(Notification.EXTRA_TITLE));
		assertEquals("placeholder-ad text", n.extras.getCharSequence(Notification.EXTRA_TEXT));
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Open.class.getName(), tap.getComponent().getClassName());
		assertEquals(1, tap.getIntExtra("act", 0));
		assertEquals("placeholder-ad", tap.getStringExtra("adId"));
		// For this subscriber the ad arrives as a notification, and no activity is started
		// directly.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void startsAreCountedPerVersionWhileOnline() {
		// With an older stored version, 50 becomes 2 and the version is updated, and 2 becomes 3.
		// At the current version 200 stays 200, and nothing is opened.
		assertEquals(2, receive(50, AppConfig.aver - 1, null));
		assertEquals(AppConfig.aver, prefs.getInt("ver", 0));
		assertEquals(3, receive(2, AppConfig.aver - 1, null));
		assertEquals(200, receive(200, AppConfig.aver, null));
		assertNull(shadowOf(app).getNextStartedActivity());
		// Without an active network, the own action leaves the count at 5 and opens nothing.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertEquals(5, receive(5, AppConfig.aver, OWN));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void chineseSubscriberPrefixes() {
		// Subscriber IDs starting 46000 to 46003 count as Chinese; 46004 and a null ID do not.
		for (String id : new String[] {"46000", "46001", "46002", "46003"}) {
			subscriber(id + "1234567890");
			assertTrue(id, AppConfig.isCN(app));
		}
		subscriber("460041234567890");
		assertFalse(AppConfig.isCN(app));
		subscriber(null);
		assertFalse(AppConfig.isCN(app));
	}

	@Test
	public void openShowsWhatActAsksThenFinishes() {
		Intent ad = new Intent().putExtra("act", 1).putExtra("adId", "ad7");
		// act 1 clicks the ad named by adId, and act 0 shows offers whose kind depends on the
		// subscriber; Open finishes in both cases.
		assertTrue(Robolectric.buildActivity(Open.class, ad).setup().get().isFinishing());
		assertTrue(logged("AppConnect.clickAd(ad7)"));
		Intent offers = new Intent().putExtra("act", 0);
		assertTrue(Robolectric.buildActivity(Open.class, offers).setup().get().isFinishing());
		assertTrue(logged("StartAppAd.showAd()") || logged("MobileCore.showOfferWall()"));
		assertFalse(logged("AppConnect.showOffers()"));
		subscriber("460021234567890");
		Robolectric.buildActivity(Open.class, offers).setup();
		assertTrue(logged("AppConnect.showOffers()"));
	}

	@Test
	public void hostShowsProgressThenTheNoticeWhoseOkFinishes() throws Exception {
		Activity a = Robolectric.buildActivity(HostActivity.class).setup().get();
		// The first dialog shown is the progress dialog opened on create.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
		settle(a);
		assertFalse(progress.isShowing());
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		// The notice is titled with the app name and keeps the activity open until OK is pressed.
		assertEquals(app.getString(R.string.app_name), shadowOf(notice).getTitle().toString());
		assertFalse(a.isFinishing());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void hostJustFinishesInDebugModeOrWhileTheWallpaperRuns() throws Exception {
		OslwEngine.debugMode = true;
		Activity a = Robolectric.buildActivity(HostActivity.class).setup().get();
		settle(a);
		assertTrue(a.isFinishing());
		OslwEngine.debugMode = false;
		// A non-null instance makes the activity act as though the wallpaper were running.
		ReflectionHelpers.setStaticField(LiveService.class, "instance", new LiveService());
		a = Robolectric.buildActivity(HostActivity.class).setup().get();
		settle(a);
		assertTrue(a.isFinishing());
		// The activity finishes without replacing the progress dialog with a notice.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void hideOnlyDismissesTheProgressDialog() throws Exception {
		Activity a = Robolectric.buildActivity(HostActivity.class).setup().get();
		// The progress dialog is read as an AlertDialog to reach its negative Hide button.
		AlertDialog progress = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("Hide", progress.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(progress.isShowing());
		assertFalse(a.isFinishing());
		// Lets the background work finish so it does not run into the next test.
		settle(a);
	}
}
