/*
 * Drives the About screen's link buttons under Robolectric and checks the VIEW intent that each
 * click starts. The helper clicks a button and then takes the next started activity from the
 * shadow, so each intent is paired with the button just clicked. The second test turns on activity
 * checking and gives only the web store page a resolver, and it expects the store button to open
 * that https address.
 */
package com.landeto.ambientmaster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	private static final String STORE_PAGE =
			"https://play.google.com/store/apps/developer?id=Sample+Author";

	/**
	 * Takes the oldest started intent not yet consumed, so calling this right after each click
	 * keeps intents matched to buttons. It fails unless the action is VIEW, and returns the data
	 * URI as a string.
	 */
	private static String opened(About about, int button) {
		about.findViewById(button).performClick();
		Intent intent = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void buttonsOpenTheirPages() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		assertEquals("http://www.sampleauthor.example", opened(about, R.id.siteBt));
		assertEquals("http://www.facebook.com/sampleauthor", opened(about, R.id.facebookBt));
		assertEquals("https://plus.google.com/+SampleAuthor", opened(about, R.id.gplusBt));
		assertEquals("http://www.linkedin.com/in/sampleauthor", opened(about, R.id.linkedinBt));
		assertEquals("market://developer?id=Sample+Author", opened(about, R.id.gplayBt));
	}

	@Test
	public void storeButtonFallsBackToHttpsWithoutMarketApp() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		// With checking on, starting an intent that no registered activity resolves throws, so the
		// market: link has nowhere to go and only the https page below can open.
		shadowOf(about.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(about.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE)), browser);
		assertEquals(STORE_PAGE, opened(about, R.id.gplayBt));
	}
}
