/*
 * Tests the Settings preference screen: stored values it shows, the template list, limits on the
 * timeout field, the immediate push of changes into OslwEngine's static fields, the frame colour
 * picker, link items, the multi-choice effect list, and which photo options appear. Settings is
 * opened two ways, start as a plain activity and fromCornerTap through a running wallpaper whose
 * started intent carries the layout's photo count. broadcasts counts intents sent with the
 * receiver action, showing which changes ask the wallpaper to reload. The engine settings are
 * static and outlive each test, so tearDown restores them.
 */
package infire.leg.model.slideshow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.text.InputType;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScreenHolder.class, WallpaperHost.class})
public class SettingsTest {

	// The action of the broadcasts that broadcasts() counts; WallpaperTest sends it to make the
	// wallpaper reload on its next showing.
	private static final String RECEIVER = "infire.leg.model.yen.Receiver";

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Static, so it is cleared to keep a template list from an earlier test from carrying
		// over.
		OslwEngine.templateProperties = null;
	}

	/** The engine's settings are static: puts back the ones these tests change. */
	@After
	public void tearDown() {
		OslwEngine.photoTransition = "1";
		OslwEngine.photoTransitionStep = 50;
		OslwEngine.photoNextTimeout = 1;
		OslwEngine.photoEffect = "";
		OslwEngine.photoRandomOrder = 0;
		OslwEngine.photoNextRandom = 0;
		OslwEngine.photoTouchErase = 0;
		OslwEngine.photoBorder = 0;
		OslwEngine.photoFrame = 1;
		OslwEngine.photoFrameColor = Color.BLACK;
	}

	/** Opens Settings as the wallpaper chooser does: no photo count. */
	private Settings start() {
		// setup() takes the activity through create, start and resume.
		return Robolectric.buildActivity(Settings.class).setup().get();
	}

	/** Opens Settings as the program does: a tap in the top-right corner of the running wallpaper. */
	private Settings fromCornerTap() throws Exception {
		LiveService service = Robolectric.buildService(LiveService.class).create().get();
		LiveEngine engine = (LiveEngine) service.onCreateEngine();
		// Creates the engine with a 480x800 surface and shows it, as the platform would.
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 480, 800);
		engine.onVisibilityChanged(true);
		// Steps the main looper 50 ms and sleeps 20 ms real time per round so the loader thread
		// can finish, giving up after 200 rounds, about 4 s of real time.
		for (int i = 0; i < 200 && !service.getRenderer().isReady(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		// A down event then a tap command at (470, 10), the top-right corner of the 480-wide
		// surface.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 470, 10, 0));
		engine.onCommand(WallpaperManager.COMMAND_TAP, 470, 10, 0, null, false);
		// The activity is built from the intent the engine started, so it gets whatever the corner
		// tap handed on.
		return Robolectric.buildActivity(Settings.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	private SharedPreferences oslw() {
		// The same preference file that Settings reads and writes.
		return app.getSharedPreferences("OSLW", Context.MODE_PRIVATE);
	}

	private long broadcasts() {
		// Counts every broadcast sent so far with the receiver action, not just new ones.
		return shadowOf(app).getBroadcastIntents().stream().filter(i -> RECEIVER.equals(i.getAction())).count();
	}

	private static boolean click(Settings s, String key) {
		Preference pref = s.findPreference(key);
		// Calls the listener directly; its return value tells whether the click was handled.
		return pref.getOnPreferenceClickListener().onPreferenceClick(pref);
	}

	@Test
	public void showsStoredPreferencesAndOffersTheTemplates() {
		// commit writes synchronously, so Settings sees the value when it starts.
		oslw().edit().putString("fps", "20").commit();
		Settings s = start();
		assertEquals("20", ((ListPreference) s.findPreference("fps")).getValue());

		ListPreference template = (ListPreference) s.findPreference("template");
		// The entries are template names and the values their indexes as strings.
		assertEquals("[Garden, Night]", Arrays.toString(template.getEntries()));
		assertEquals("[0, 1]", Arrays.toString(template.getEntryValues()));
		template.setValue("1");
		// Choosing a template records its value as the "default" property.
		assertEquals("1", OslwEngine.templateProperties.getProperty("default"));
	}

	@Test
	public void timeoutTakesTwoDigits() {
		Settings s = start();
		EditText field = ((EditTextPreference) s.findPreference("photo_next_timeout")).getEditText();
		// Only digits are accepted, and three typed digits are cut to the first two.
		assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType());
		field.setText("123");
		assertEquals("12", field.getText().toString());
	}

	@Test
	public void changesTakeEffectAtOnce() throws Exception {
		// Opened by the corner tap so the photo options exist; from start they are removed.
		Settings s = fromCornerTap();
		((ListPreference) s.findPreference("photo_transition")).setValue("2");
		((ListPreference) s.findPreference("photo_transition_step")).setValue("100");
		((EditTextPreference) s.findPreference("photo_next_timeout")).setText("7");
		((ListPreference) s.findPreference("photo_effect")).setValue("sepia");
		((CheckBoxPreference) s.findPreference("photo_next_random_order")).setChecked(true);
		((CheckBoxPreference) s.findPreference("photo_next_random")).setChecked(true);
		((CheckBoxPreference) s.findPreference("photo_touch_erase")).setChecked(true);
		// Each change reaches its static field at once, numeric strings parsed to ints and ticked
		// boxes turned into 1.
		assertEquals("2", OslwEngine.photoTransition);
		assertEquals(100, OslwEngine.photoTransitionStep);
		assertEquals(7, OslwEngine.photoNextTimeout);
		assertEquals("sepia", OslwEngine.photoEffect);
		assertEquals(1, OslwEngine.photoRandomOrder);
		assertEquals(1, OslwEngine.photoNextRandom);
		assertEquals(1, OslwEngine.photoTouchErase);
		// None of the changes above sends a broadcast.
		assertEquals(0, broadcasts());

		((ListPreference) s.findPreference("photo_border")).setValue("10");
		assertEquals(10, OslwEngine.photoBorder);
		// The border is both applied and stored as an int.
		assertEquals(10, oslw().getInt("photo_border", 0));
		((CheckBoxPreference) s.findPreference("photo_frame")).setChecked(false);
		assertEquals(0, OslwEngine.photoFrame);
		((ListPreference) s.findPreference("template")).setValue("1");
		// Border, frame and template each send one broadcast, three in all.
		assertEquals(3, broadcasts());
	}

	@Test
	public void frameColourIsPickedStoredAndBroadcast() {
		Settings s = start();
		// The click is handled and opens a ColorPickerDialog.
		assertTrue(click(s, "photo_frame_color"));
		ColorPickerDialog dialog = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		// Each swatch view is tagged with its colour value; clicking the red one picks it and
		// closes the dialog.
		dialog.getWindow().getDecorView().findViewWithTag(Color.RED).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(Color.RED, OslwEngine.photoFrameColor);
		// Stored as the decimal string of the int colour.
		assertEquals(String.valueOf(Color.RED), oslw().getString("photo_frame_color", null));
		// The one broadcast comes from the colour change.
		assertEquals(1, broadcasts());
	}

	@Test
	public void moreFreeAppAndBrowse() {
		Settings s = start();
		assertTrue(click(s, "photo_morelwp"));
		Intent market = shadowOf(s).getNextStartedActivity();
		// A view intent for a market search.
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=pub:SamplePublisher", market.getDataString());

		assertTrue(click(s, "freeapp"));

		assertTrue(click(s, "browse"));
		// Browse starts Main and finishes Settings.
		assertEquals(Main.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertTrue(s.isFinishing());
	}

	/** Opens the photo effect list as a tap on it does: its dialog. */
	private static AlertDialog effects(Settings s) {
		ListView list = s.getListView();
		ListAdapter adapter = list.getAdapter();
		// Finds the list row holding the photo_effect preference and clicks it as a user tap
		// would; idling then lets the dialog show.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == s.findPreference("photo_effect")) {
				list.performItemClick(null, i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * The effect list checks each value of the stored "a;b" and stores the checked ones joined, the
	 * value that a change listener gets; a tick that is cancelled is gone when the list opens again.
	 */
	@Test
	public void effectValueIsSplitAndJoinedWithSemicolons() {
		oslw().edit().putString("photo_effect", "gray;sepia").commit();
		Settings s = start();
		// A one-element array so the lambda can write to it; the listener accepts any non-null
		// value.
		Object[] changed = new Object[1];
		s.findPreference("photo_effect").setOnPreferenceChangeListener((preference, value) -> (changed[0] = value) != null);
		AlertDialog dialog = effects(s);
		ListView items = dialog.getListView();
		// Items 0 and 1 are the two values of the stored "gray;sepia".
		assertTrue(items.isItemChecked(0) && items.isItemChecked(1));
		// Unticking item 0 and pressing OK leaves "sepia" alone, and the same string reaches the
		// preference file, the listener and the engine.
		items.performItemClick(null, 0, 0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("sepia", oslw().getString("photo_effect", null));
		assertEquals("sepia", changed[0]);
		assertEquals("sepia", OslwEngine.photoEffect);

		dialog = effects(s);
		dialog.getListView().performItemClick(null, 0, 0);
		// Cancelling discards the untick, so the reopened list matches the stored "sepia".
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		dialog = effects(s);
		assertFalse(dialog.getListView().isItemChecked(0));
		assertTrue(dialog.getListView().isItemChecked(1));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Pressing OK without a change stores the same value again.
		assertEquals("sepia", oslw().getString("photo_effect", null));
	}

	/**
	 * The corner tap hands on the layout's two photos, so the photo options show; from the
	 * chooser, with no count, they are removed.
	 */
	@Test
	public void photoOptionsShowForTheLayoutsPhotos() throws Exception {
		Settings s = fromCornerTap();
		assertNotNull(s.findPreference("photo_next_random"));
		assertNotNull(s.findPreference("photo_border"));
		s = start();
		assertNull(s.findPreference("photo_next_random"));
		assertNull(s.findPreference("photo_border"));
	}
}
