package infire.leg.model.slideshow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static final String RECEIVER = "infire.leg.model.yen.Receiver";

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	/** The engine's settings are static: puts back the ones these tests change. */
	@After
	public void tearDown() {
		OslwEngine.templateProperties = null;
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

	private Settings start(int photos) {
		Intent intent = new Intent(app, Settings.class).putExtra("photonum", photos);
		return Robolectric.buildActivity(Settings.class, intent).setup().get();
	}

	private SharedPreferences oslw() {
		return app.getSharedPreferences("OSLW", Context.MODE_PRIVATE);
	}

	private long broadcasts() {
		return shadowOf(app).getBroadcastIntents().stream().filter(i -> RECEIVER.equals(i.getAction())).count();
	}

	private static boolean click(Settings s, String key) {
		Preference pref = s.findPreference(key);
		return pref.getOnPreferenceClickListener().onPreferenceClick(pref);
	}

	@Test
	public void showsStoredPreferencesAndOffersTheTemplates() {
		oslw().edit().putString("fps", "20").commit();
		Settings s = start(2);
		assertEquals("20", ((ListPreference) s.findPreference("fps")).getValue());

		ListPreference template = (ListPreference) s.findPreference("template");
		assertEquals("[Garden, Night]", Arrays.toString(template.getEntries()));
		assertEquals("[0, 1]", Arrays.toString(template.getEntryValues()));
		template.setValue("1");
		assertEquals("1", OslwEngine.templateProperties.getProperty("default"));
	}

	@Test
	public void timeoutTakesTwoDigitsAndFewPhotosDropOptions() {
		Settings s = start(1);
		EditText field = ((EditTextPreference) s.findPreference("photo_next_timeout")).getEditText();
		assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType());
		field.setText("123");
		assertEquals("12", field.getText().toString());
		assertNull(s.findPreference("photo_next_random"));
		assertNull(s.findPreference("photo_border"));
	}

	@Test
	public void changesTakeEffectAtOnce() {
		Settings s = start(2);
		((ListPreference) s.findPreference("photo_transition")).setValue("2");
		((ListPreference) s.findPreference("photo_transition_step")).setValue("100");
		((EditTextPreference) s.findPreference("photo_next_timeout")).setText("7");
		((ListPreference) s.findPreference("photo_effect")).setValue("sepia");
		((CheckBoxPreference) s.findPreference("photo_next_random_order")).setChecked(true);
		((CheckBoxPreference) s.findPreference("photo_next_random")).setChecked(true);
		((CheckBoxPreference) s.findPreference("photo_touch_erase")).setChecked(true);
		assertEquals("2", OslwEngine.photoTransition);
		assertEquals(100, OslwEngine.photoTransitionStep);
		assertEquals(7, OslwEngine.photoNextTimeout);
		assertEquals("sepia", OslwEngine.photoEffect);
		assertEquals(1, OslwEngine.photoRandomOrder);
		assertEquals(1, OslwEngine.photoNextRandom);
		assertEquals(1, OslwEngine.photoTouchErase);
		assertEquals(0, broadcasts());

		((ListPreference) s.findPreference("photo_border")).setValue("10");
		assertEquals(10, OslwEngine.photoBorder);
		assertEquals(10, oslw().getInt("photo_border", 0));
		((CheckBoxPreference) s.findPreference("photo_frame")).setChecked(false);
		assertEquals(0, OslwEngine.photoFrame);
		((ListPreference) s.findPreference("template")).setValue("1");
		assertEquals(3, broadcasts());
	}

	@Test
	public void frameColourIsPickedStoredAndBroadcast() {
		Settings s = start(2);
		assertTrue(click(s, "photo_frame_color"));
		ColorPickerDialog dialog = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		dialog.getWindow().getDecorView().findViewWithTag(Color.RED).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(Color.RED, OslwEngine.photoFrameColor);
		assertEquals(String.valueOf(Color.RED), oslw().getString("photo_frame_color", null));
		assertEquals(1, broadcasts());
	}

	@Test
	public void moreFreeAppAndBrowse() {
		Settings s = start(2);
		assertTrue(click(s, "photo_morelwp"));
		Intent market = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=pub:SamplePublisher", market.getDataString());

		assertTrue(click(s, "freeapp"));

		assertTrue(click(s, "browse"));
		assertEquals(Main.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertTrue(s.isFinishing());
	}

	/** The effect list checks each value of the stored "a;b" and stores the checked ones joined. */
	@Test
	public void effectValueIsSplitAndJoinedWithSemicolons() {
		oslw().edit().putString("photo_effect", "gray;sepia").commit();
		Settings s = start(2);
		ListView list = s.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == s.findPreference("photo_effect")) {
				list.performItemClick(null, i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = dialog.getListView();
		assertTrue(items.isItemChecked(0) && items.isItemChecked(1));
		items.performItemClick(null, 0, 0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("sepia", oslw().getString("photo_effect", null));
		assertEquals("sepia", OslwEngine.photoEffect);
	}

	/** Photo options are removed below 2 photos, also when no count is given. */
	@Test
	public void photoOptionsStayFromTwoPhotos() {
		Settings s = start(2);
		assertNotNull(s.findPreference("photo_next_random"));
		assertNotNull(s.findPreference("photo_border"));
		s = Robolectric.buildActivity(Settings.class).setup().get();
		assertNull(s.findPreference("photo_next_random"));
		assertNull(s.findPreference("photo_border"));
	}
}
