/*
 * Tests the home-screen widget and the service that fills it. Fake sensors are added to the shadow
 * sensor manager, widgets are placed so the provider starts UpdateWidgetService, and sensor events
 * are pushed straight to registered listeners. Time moves only when the main looper is idled,
 * which runs the service's posted work. Whether the service is registered as a listener at a given
 * moment shows when it next polls. Settings come from the "confs" preferences, which tests write
 * before or after placing widgets.
 */
package com.landeto.ambientmaster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowSensorManager sensors =
			shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
	/**
	 * The most recent service started by placeWidgets; tests read its fields and check it as a
	 * sensor listener.
	 */
	private UpdateWidgetService service;

	private Sensor addSensor(int type) {
		Sensor sensor = ShadowSensor.newInstance(type);
		sensors.addSensor(sensor);
		return sensor;
	}

	/**
	 * Each event carries one value and goes to the listeners registered for that sensor at that
	 * moment.
	 */
	private void send(Sensor sensor, float value) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensor).setValues(new float[] {value}).setTimestamp(1).build());
	}

	/** Places widgets as the home screen does and runs the service their update starts. */
	private int[] placeWidgets(int count) {
		// Creating widgets runs the provider's update, and the started intent must carry exactly
		// these ids. The idle() afterwards runs the work the service posts at start, so the widget
		// shows its first text on return.
		int[] ids = shadowOf(AppWidgetManager.getInstance(app))
				.createWidgets(MyWidgetProvider.class, R.layout.widget_layout, count);
		Intent started = shadowOf(app).getNextStartedService();
		assertArrayEquals(ids, started.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
		service = Robolectric.buildService(UpdateWidgetService.class, started).create()
				.startCommand(0, 1).get();
		shadowOf(Looper.getMainLooper()).idle();
		return ids;
	}

	private View widget(int id) {
		return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
	}

	private static String text(View widget) {
		return ((TextView) widget.findViewById(R.id.update)).getText().toString();
	}

	/** The text colour and the drawables of the icon, the config button and the background. */
	private static void assertDrawn(View widget, int textColor, int icon, int config, int background) {
		assertEquals(textColor, ((TextView) widget.findViewById(R.id.update)).getCurrentTextColor());
		ImageView iconView = widget.findViewById(R.id.icon);
		assertEquals(icon, shadowOf(iconView.getDrawable()).getCreatedFromResId());
		assertEquals(config, shadowOf(widget.findViewById(R.id.config).getBackground()).getCreatedFromResId());
		assertEquals(background, shadowOf(widget.getBackground()).getCreatedFromResId());
	}

	private static void idle(long millis) {
		// Splits the span into steps of at most one second so the tasks due in each run in order;
		// for example, 1500 ms runs as 1000 then 500.
		for (; millis > 0; millis -= 1000) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(millis, 1000)));
		}
	}

	@Test
	public void widgetUpdateShowsReadingsOnEveryWidget() {
		Sensor temperature = addSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
		Sensor pressure = addSensor(Sensor.TYPE_PRESSURE);
		Sensor humidity = addSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
		// Two widgets must show the same text, so the update has to reach every id.
		int[] ids = placeWidgets(2);
		send(temperature, 21.6f);
		send(pressure, 1013.7f);
		send(humidity, 45.2f);
		idle(1000);
		for (int id : ids) {
			// Readings are cut to whole numbers rather than rounded: 21.6 shows as 21 and 1013.7
			// as 1013.
			assertEquals("Temperature: 21 \u00B0C\nPressure: 1013 mBars\nHumidity: 45 %", text(widget(id)));
		}
	}

	@Test
	public void firstRunStoresDefaultsAndDrawsWhiteOnBlue() {
		View widget = widget(placeWidgets(1)[0]);
		// With no sensors added, every line reads "No sensor", and the first run writes the
		// default delay and unit.
		assertEquals("Temperature: No sensor\nPressure: No sensor\nHumidity: No sensor", text(widget));
		assertEquals("5", app.getSharedPreferences("confs", Context.MODE_PRIVATE).getString("delay", null));
		assertEquals("celsius", app.getSharedPreferences("confs", Context.MODE_PRIVATE).getString("unit", null));
		assertDrawn(widget, Color.WHITE, R.drawable.white, R.drawable.configwhite, R.drawable.bluewhiteshape);
	}

	@Test
	public void widgetFollowsSettings() {
		SharedPreferences confs = app.getSharedPreferences("confs", Context.MODE_PRIVATE);
		confs.edit().putString("delay", "1").putString("textColor", "black")
				.putString("themeColor", "green").putString("unit", "celsius").commit();
		Sensor temperature = addSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
		View widget = widget(placeWidgets(1)[0]);
		// The unit changes only after the widget is placed, yet the next reading shows Fahrenheit:
		// 21.5 °C is 70.7 °F, shown as 70.
		confs.edit().putString("unit", "fahrenheit").commit();
		send(temperature, 21.5f);
		idle(1000);
		assertTrue(text(widget), text(widget).startsWith("Temperature: 70 \u00B0F\n"));
		assertDrawn(widget, Color.BLACK, R.drawable.black, R.drawable.configblack, R.drawable.greenblackshape);
		// Once read, the sensors are read again a minute later.
		send(temperature, 22);
		// Delay "1" is 60 s. At 55 s the service is not listening; by 62 s it is listening again.
		idle(55000);
		assertFalse(sensors.hasListener(service, temperature));
		idle(7000);
		assertTrue(sensors.hasListener(service, temperature));
	}

	@Test
	public void refreshChoicesMapToSeconds() {
		// Placing a widget sets service, whose loadPreferences is then called directly: 1 gives 60
		// seconds, 5 gives 300 and 30 gives 1800.
		placeWidgets(1);
		String[] choices = {"1", "5", "30"};
		int[] seconds = {60, 300, 1800};
		for (int i = 0; i < choices.length; i++) {
			app.getSharedPreferences("confs", Context.MODE_PRIVATE).edit().putString("delay", choices[i]).commit();
			service.loadPreferences();
			assertEquals(seconds[i], service.refreshIntervalSeconds);
		}
	}

	@Test
	public void missingSensorShowsNoSensorAndLoadingPollsEvery500ms() {
		Sensor temperature = addSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
		Sensor pressure = addSensor(Sensor.TYPE_PRESSURE);
		View widget = widget(placeWidgets(1)[0]);
		// A sensor that exists but hasn't reported shows "Loading...", while a missing one shows
		// "No sensor".
		assertEquals("Temperature: Loading...\nPressure: Loading...\nHumidity: No sensor", text(widget));
		send(temperature, 20);
		// After taking a reading the service stops listening; while pressure is still loading, it
		// listens again within 500 ms.
		assertFalse(sensors.hasListener(service, temperature));
		idle(500);
		assertTrue(sensors.hasListener(service, temperature));
		send(pressure, 1000);
		idle(1000);
		assertEquals("Temperature: 20 \u00B0C\nPressure: 1000 mBars\nHumidity: No sensor", text(widget));
		// With every reading in, polling slows to the refresh interval.
		send(temperature, 21);
		// The delay is unset here and the expected first-run default is 5 (300 s), so after 5 s
		// the service is still not listening.
		idle(5000);
		assertFalse(sensors.hasListener(service, temperature));
	}

	@Test
	public void nextUpdateEndsTheLoopsOfTheStoppedService() {
		Sensor temperature = addSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
		addSensor(Sensor.TYPE_PRESSURE);
		int[] ids = placeWidgets(1);
		UpdateWidgetService first = service;
		// A second update starts another service for the same ids; after a second of idling, only
		// that newer one is listening.
		new MyWidgetProvider().onUpdate(app, AppWidgetManager.getInstance(app), ids);
		UpdateWidgetService second = Robolectric.buildService(UpdateWidgetService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
		send(temperature, 20);
		idle(1000);
		// Pressure stays "Loading...", so only the newest service polls again within 500 ms.
		assertFalse(sensors.hasListener(first, temperature));
		assertTrue(sensors.hasListener(second, temperature));
	}

	@Test
	public void configButtonOpensSettings() {
		// Clicking the widget's config button is expected to start the settings activity.
		widget(placeWidgets(1)[0]).findViewById(R.id.config).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
