/*
 * Tests the settings screen's four radio groups (refresh delay, text colour, theme colour, unit)
 * against the "confs" shared preferences, plus the ad dialog shown on open and the About menu
 * item. The helpers write or read all four string keys and build a fully set-up activity each
 * time, so what a screen shows reflects the preferences at the moment it is opened. The defaults
 * test expects preferences to start empty in each test.
 */
package com.landeto.ambientmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.ads.AdView;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static SharedPreferences confs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("confs", Context.MODE_PRIVATE);
	}

	/**
	 * commit() writes synchronously, so a screen opened right after this sees the values.
	 */
	private static void save(String delay, String textColor, String themeColor, String unit) {
		confs().edit().putString("delay", delay).putString("textColor", textColor)
				.putString("themeColor", themeColor).putString("unit", unit).commit();
	}

	/**
	 * setup() takes the activity through create, start, resume and visible, so its views exist
	 * when this returns.
	 */
	private static MainActivity open() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Each id is the checked button of its radio group. */
	private static void assertChecked(MainActivity screen, int... ids) {
		for (int id : ids) {
			// Assumes each radio button's direct parent is its group, and compares the group's
			// checked id with the button's own id.
			RadioGroup group = (RadioGroup) screen.findViewById(id).getParent();
			assertEquals(id, group.getCheckedRadioButtonId());
		}
	}

	/**
	 * Reads with a null default, so a missing key fails as a null mismatch and can't pass on a
	 * default.
	 */
	private static void assertSaved(String delay, String textColor, String themeColor, String unit) {
		assertEquals(delay, confs().getString("delay", null));
		assertEquals(textColor, confs().getString("textColor", null));
		assertEquals(themeColor, confs().getString("themeColor", null));
		assertEquals(unit, confs().getString("unit", null));
	}

	@Test
	public void settingsScreenShowsDefaultsThenSavedChoices() {
		assertChecked(open(), R.id.fiveMinValue, R.id.whiteValue, R.id.blueValue, R.id.celsius);
		save("30", "black", "red", "fahrenheit");
		assertChecked(open(), R.id.thirtyMinValue, R.id.blackValue, R.id.redValue, R.id.fahrenheit);
	}

	@Test
	public void storedValueOfWrongTypeStoresAndShowsDefaults() {
		// The delay is stored as an int where a string is expected. The test expects the screen to
		// show the defaults and to rewrite all four keys, including textColor, whose stored
		// "black" becomes "white".
		confs().edit().putInt("delay", 1).putString("textColor", "black").commit();
		assertChecked(open(), R.id.fiveMinValue, R.id.whiteValue, R.id.blueValue, R.id.celsius);
		assertSaved("5", "white", "blue", "celsius");
	}

	@Test
	public void saveStoresChoicesToastsAndCloses() {
		MainActivity screen = open();
		// A click checks a button within its group, so this picks one minute, black text, green
		// theme and Fahrenheit before saving.
		for (int id : new int[] {R.id.oneMinValue, R.id.blackValue, R.id.greenValue, R.id.fahrenheit}) {
			screen.findViewById(id).performClick();
		}
		screen.findViewById(R.id.saveButton).performClick();
		assertSaved("1", "black", "green", "fahrenheit");
		assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void defaultButtonStoresAndChecksDefaultsAndStaysOpen() {
		save("1", "black", "red", "fahrenheit");
		MainActivity screen = open();
		screen.findViewById(R.id.defaultButton).performClick();
		assertChecked(screen, R.id.fiveMinValue, R.id.whiteValue, R.id.blueValue, R.id.celsius);
		assertSaved("5", "white", "blue", "celsius");
		assertFalse(screen.isFinishing());
	}

	@Test
	public void adDialogCountsDownAndOnlyItsCloseButtonDismissesIt() {
		open();
		// The dialog appears during setup without any click; getLatestDialog returns the most
		// recently shown one.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(((LinearLayout) dialog.findViewById(R.id.adLayout)).getChildAt(0) instanceof AdView);
		Button close = dialog.findViewById(R.id.Button01);
		// Each idleFor moves the main looper clock on by one second and runs the posts due in that
		// time. The label counts 5s down to 1s while the button is disabled, then reads "X" and is
		// enabled.
		for (String label : new String[] {"5s", "4s", "3s", "2s", "1s"}) {
			assertEquals(label, close.getText().toString());
			assertFalse(close.isEnabled());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals("X", close.getText().toString());
		assertTrue(close.isEnabled());
		// Back is expected to leave the dialog open; only the close button dismisses it.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		close.performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aboutMenuItemOpensAboutWithNameVersionAndYear() {
		MainActivity screen = open();
		RoboMenu menu = new RoboMenu(screen);
		// The menu has to be filled into the RoboMenu before item 1 can be found and clicked.
		screen.onCreateOptionsMenu(menu);
		assertEquals("About", menu.findItem(1).getTitle().toString());
		shadowOf(screen).clickMenuItem(1);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(About.class.getName(), next.getComponent().getClassName());
		About about = Robolectric.buildActivity(About.class, next).setup().get();
		String shown = ((TextView) about.findViewById(R.id.version)).getText().toString();
		assertTrue(shown, shown.startsWith("Ambient Master v1.0"));
		assertTrue(shown, shown.contains("Copyright 2012-" + Calendar.getInstance().get(Calendar.YEAR)));
	}
}
