/*
 * Takes the launcher activity through the package manager, then adds one widget and runs the
 * service that widget's update starts. The order matters: creating the widget makes the provider
 * start the service, that intent is fed to buildService, and only after three seconds of looper
 * time is the widget's text read. Nothing is asserted; the printed radio states, dialog state and
 * widget text are the only output.
 */
package com.landeto.ambientmaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in Robolectric as a phone's home screen would: the launcher activity, then one
 * widget of the app's provider. Prints what shows. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class is loaded by the name in the launch intent's component, so the manifest's
		// launcher entry decides which activity starts.
		Activity settings = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		System.out.println("Settings screen (" + launch.getComponent().getShortClassName() + "):");
		int[] radios = {R.id.oneMinValue, R.id.fiveMinValue, R.id.thirtyMinValue, R.id.whiteValue,
				R.id.blackValue, R.id.blueValue, R.id.greenValue, R.id.redValue, R.id.celsius, R.id.fahrenheit};
		for (int id : radios) {
			RadioButton radio = settings.findViewById(id);
			System.out.println("  (" + (radio.isChecked() ? "x" : " ") + ") " + radio.getText());
		}
		System.out.println("Ad dialog showing: " + ShadowDialog.getLatestDialog().isShowing());

		int widgetId = shadowOf(AppWidgetManager.getInstance(app))
				.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
		// Widget creation makes the provider start the service; taking that intent gives the
		// service the same widget ids the provider passed.
		Intent started = shadowOf(app).getNextStartedService();
		// startCommand(0, 1) means no flags and start id 1.
		Robolectric.buildService(UpdateWidgetService.class, started).create().startCommand(0, 1);
		// Idling one second at a time runs the service's delayed posts in order before the text is
		// read.
		for (int second = 0; second < 3; second++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		TextView update = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId)
				.findViewById(R.id.update);
		System.out.println("Widget " + widgetId + ":\n" + update.getText());
	}
}
