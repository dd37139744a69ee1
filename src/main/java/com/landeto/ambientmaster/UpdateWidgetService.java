/*
 * Reads the ambient temperature, pressure and humidity sensors and renders the readings into every
 * home-screen widget of this app, styled by the preferences MainActivity saves. onStart sets each
 * line to a loading text, loads preferences, registers the sensors, and starts two self-repeating
 * runnables: SensorRegistrationTask re-registers sensors, and WidgetRefresher rebuilds the text
 * each second and pushes it through updateWidgets. onSensorChanged stores one reading per sensor
 * and then unregisters, so each registration yields one value. The runnables share the text
 * fields, readings and static handlers with this class, all on the main thread.
 */
package com.landeto.ambientmaster;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

public class UpdateWidgetService extends Service implements SensorEventListener{
	int[] widgetIds;
	/**
	 * Ids queried directly from the widget manager; only logged, while updateWidgets draws the ids
	 * from the start intent.
	 */
	int[] installedWidgetIds;
	
	AppWidgetManager appWidgetManager;
	
	Sensor temperatureSensor;
	Sensor pressureSensor;
	Sensor humiditySensor;
	
	SensorManager temperatureSensorManager;
	SensorManager pressureSensorManager;
	SensorManager humiditySensorManager;
	
	String temperatureText;
	String pressureText;
	String humidityText;
	
	// Static, so that a new start can end the loops of the earlier, stopped service.
	static Handler pollHandler;
	static Handler updateHandler;
	
	String textColor = "white";
	String themeColor = "blue";
	String unit = "celsius";
	
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	
	// NaN until the first temperature reading arrives.
	float temperature = Float.NaN;
	float pressure = 0;
	float humidity = 0;
	
	int refreshIntervalSeconds = 300;
	
	String initialText = "";
	String displayText = "";
	
	private Runnable refreshRunnable = new WidgetRefresher(this);
	private Runnable sensorRunnable = new SensorRegistrationTask(this);
	
	final void registerSensors() {		
		temperatureSensorManager = 
				(SensorManager) getSystemService(SENSOR_SERVICE);
		// For each sensor type: no hardware gives a "no sensor" line; a failed registration gives
		// a loading line ending "...", which SensorRegistrationTask takes as a sign to retry after
		// 500 ms. Only the first sensor of each type is used.
		if(temperatureSensorManager.getSensorList(Sensor.TYPE_AMBIENT_TEMPERATURE).size()==0){
			temperatureText = getResources().getString(R.string.update_temperature) + ": " +
					getResources().getString(R.string.update_nosensor) + "\n";
		} else {
			temperatureSensor = 
					temperatureSensorManager.getSensorList(
							Sensor.TYPE_AMBIENT_TEMPERATURE).get(0);
			// SENSOR_DELAY_FASTEST asks for the quickest first event; the listener is removed in
			// onSensorChanged after one reading.
			boolean registered = temperatureSensorManager.registerListener(
					UpdateWidgetService.this,
					temperatureSensor, SensorManager.SENSOR_DELAY_FASTEST);
			if(!registered) {
				temperatureText = getResources().getString(R.string.update_temperature) + ": " +
						getResources().getString(R.string.update_loading) + "...\n";
			}
		}
		
		pressureSensorManager = 
				(SensorManager) getSystemService(SENSOR_SERVICE);
		if(pressureSensorManager.getSensorList(Sensor.TYPE_PRESSURE).size()==0){
			pressureText = getResources().getString(R.string.update_pressure) + ": " +
					getResources().getString(R.string.update_nosensor) + "\n";
		} else {
			pressureSensor = 
					pressureSensorManager.getSensorList(
							Sensor.TYPE_PRESSURE).get(0);
			boolean registered = pressureSensorManager.registerListener(
					UpdateWidgetService.this,
					pressureSensor, SensorManager.SENSOR_DELAY_FASTEST);
			if(!registered) {
				pressureText = getResources().getString(R.string.update_pressure) + ": " +
							getResources().getString(R.string.update_loading) + "...\n";
			}
		}
		
		humiditySensorManager = 
				(SensorManager) getSystemService(SENSOR_SERVICE);
		if(humiditySensorManager.getSensorList(Sensor.TYPE_RELATIVE_HUMIDITY).size()==0){
			humidityText = getResources().getString(R.string.update_humidity) + ": " +
					getResources().getString(R.string.update_nosensor);
		} else {
			humiditySensor = 
					humiditySensorManager.getSensorList(
							Sensor.TYPE_RELATIVE_HUMIDITY).get(0);
			boolean registered = humiditySensorManager.registerListener(
					UpdateWidgetService.this,
					humiditySensor, SensorManager.SENSOR_DELAY_FASTEST);
			if(!registered) {
				humidityText = getResources().getString(R.string.update_humidity) + ": " +
						getResources().getString(R.string.update_loading) + "...";
			}
		}
	}
	
	/**
	 * Reloaded by WidgetRefresher every second so saved changes take effect without a restart. A
	 * delay of "1", "5" or "30" minutes maps to 60, 300 or 1800 seconds; e.g. "30" gives 1800 s
	 * and a sensor re-check every 1,800,000 ms. A missing delay key makes getString return null,
	 * the equals call throws, and resetPreferences writes and applies the defaults.
	 */
	public void loadPreferences(){
		prefs = getSharedPreferences("confs", MODE_PRIVATE);				
		prefsEditor = prefs.edit();

		try {
			//Check refresh rate settings saved
			String delayValue = prefs.getString("delay",null);
							
			if(delayValue.equals("1")){
				refreshIntervalSeconds = 60;
			} else if(delayValue.equals("5")){
				refreshIntervalSeconds = 300;
			} else if(delayValue.equals("30")){
				refreshIntervalSeconds = 1800;
			}
			
			//Load stored color preferences
			textColor = prefs.getString("textColor", null);				
			themeColor = prefs.getString("themeColor", null);
			
			//Load stored measurement unit preference
			unit = prefs.getString("unit", null);
		} catch (Exception e){
			resetPreferences();
		}
	}
	
	/**
	 * Rebuilds the whole RemoteViews for each id from the start intent, so each update replaces
	 * the widget's previous content. Text color picks the icon and config drawables, and the pair
	 * of text and theme colors picks one of six backgrounds; e.g. black and green give
	 * greenblackshape. A text color other than white or black sets only the text.
	 */
	public void updateWidgets(String update){
		for (int widgetId: widgetIds) {          
			//Build an update that holds the updated widget contents
			RemoteViews updateViews = new RemoteViews(
					getApplicationContext().getPackageName(),
					R.layout.widget_layout);
									
			//Makes the button open the configuration screen
			Intent configIntent = new Intent(this, MainActivity.class);
			// Every widget uses request code 0 and the same intent, so they share one
			// PendingIntent opening MainActivity; FLAG_UPDATE_CURRENT reuses it rather than
			// creating another.
			PendingIntent configPendingIntent = PendingIntent.getActivity(this, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			updateViews.setOnClickPendingIntent(R.id.config, configPendingIntent);

			updateViews.setTextViewText(R.id.update,update);	
			
			if(textColor.equals("white")){
				updateViews.setInt(R.id.update, "setTextColor", Color.WHITE);
				updateViews.setInt(R.id.icon, "setImageResource", R.drawable.white);
				updateViews.setInt(R.id.config, "setBackgroundResource", R.drawable.configwhite);
				
				if(themeColor.equals("blue"))
					updateViews.setInt(R.id.layout, "setBackgroundResource", R.drawable.bluewhiteshape);
				else if(themeColor.equals("green"))
					updateViews.setInt(R.id.layout, "setBackgroundResource", R.drawable.greenwhiteshape);
				else if(themeColor.equals("red"))
					updateViews.setInt(R.id.layout, "setBackgroundResource", R.drawable.redwhiteshape);				
				
			} else if(textColor.equals("black")){
				updateViews.setInt(R.id.update, "setTextColor", Color.BLACK);
				updateViews.setInt(R.id.icon, "setImageResource", R.drawable.black);
				updateViews.setInt(R.id.config, "setBackgroundResource", R.drawable.configblack);

				if(themeColor.equals("blue"))
					updateViews.setInt(R.id.layout, "setBackgroundResource", R.drawable.blueblackshape);
				else if(themeColor.equals("green"))
					updateViews.setInt(R.id.layout, "setBackgroundResource", R.drawable.greenblackshape);
				else if(themeColor.equals("red"))
					updateViews.setInt(R.id.layout, "setBackgroundResource", R.drawable.redblackshape);				
			}			
            
            // Request that the AppWidgetManager updates the application widget
            appWidgetManager.updateAppWidget(widgetId, updateViews);          
            }
	}	
	
	/**
	 * Writes the four defaults and also applies them to the fields, so the current refresh uses
	 * them before preferences are read again; 300 s matches delay "5".
	 */
	public void resetPreferences(){	
		//Default settings
		prefsEditor.putString("delay", "5");
		refreshIntervalSeconds = 300;
		
		prefsEditor.putString("textColor", "white");
		textColor = "white";
		
		prefsEditor.putString("themeColor", "blue");
		themeColor = "blue";
		
		prefsEditor.putString("unit", "celsius");
		unit = "celsius";		
		
		prefsEditor.commit();
	}	

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Temperature only stores the raw Celsius value; WidgetRefresher formats it by unit, e.g.
		// 21.5 gives 21 °C or (int)(21.5*1.8+32) = 70 °F.
		if(event.sensor.getType() == Sensor.TYPE_AMBIENT_TEMPERATURE){
			temperature = event.values[0];
			temperatureSensorManager.unregisterListener(UpdateWidgetService.this,
					temperatureSensorManager
					.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE));
		}
		if(event.sensor.getType() == Sensor.TYPE_PRESSURE){
			pressure = event.values[0];
			// Readings are cast to int, so they truncate: 1013.8 shows as 1013 mBars and, below,
			// 45.9 as 45 %.
			pressureText = getResources().getString(R.string.update_pressure) + ": " +
					((int) pressure) + " mBars\n";
			pressureSensorManager.unregisterListener(UpdateWidgetService.this,
					temperatureSensorManager
					.getDefaultSensor(Sensor.TYPE_PRESSURE));
		
		}
		if(event.sensor.getType() == Sensor.TYPE_RELATIVE_HUMIDITY){
			humidity = event.values[0];
			humidityText = getResources().getString(R.string.update_humidity) + ": " +
					((int) humidity) + " %";
			humiditySensorManager.unregisterListener(UpdateWidgetService.this,
					temperatureSensorManager
					.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY));
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("AmbientMaster", "Called");

		// Each line starts as a loading text containing "...", so until readings arrive
		// displayText keeps SensorRegistrationTask polling every 500 ms.
		temperatureText = getResources().getString(R.string.update_temperature) + ": " +
				getResources().getString(R.string.update_loading) + "...\n";
		pressureText = getResources().getString(R.string.update_pressure) + ": " +
						getResources().getString(R.string.update_loading) + "...\n";
		humidityText = getResources().getString(R.string.update_humidity) + ": " +
						getResources().getString(R.string.update_loading) + "...";
		initialText = temperatureText + pressureText + humidityText;
		
		prefs = getSharedPreferences("confs", MODE_PRIVATE);				
		prefsEditor = prefs.edit();
		
		loadPreferences();		
		
		// Cancels every pending run of both runnables from an earlier start before new handlers
		// replace them, so only one pair of loops stays alive.
		if(pollHandler != null) {
			pollHandler.removeCallbacksAndMessages(null);
			updateHandler.removeCallbacksAndMessages(null);
		}
		pollHandler = new Handler();
		updateHandler = new Handler();
		
		registerSensors();
		
		appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		// Ids come from the extra MyWidgetProvider puts in the start intent; updateWidgets
		// iterates them.
		widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);				

		ComponentName thisWidget = new ComponentName(getApplicationContext(), 
				MyWidgetProvider.class);
		installedWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);  
		
		Log.w("AmbientMaster","From Intent" + String.valueOf(widgetIds.length));
		Log.w("AmbientMaster","Direct" + String.valueOf(installedWidgetIds.length));
		
		// Both loops run on the main-thread handlers; refreshRunnable reschedules
		// itself on updateHandler.
		pollHandler.post(refreshRunnable);
		updateHandler.post(sensorRunnable);
		
		// The service stops itself at once, yet the posted runnables keep running on the handlers;
		// the next onStart cancels them.
		this.stopSelf();
		
		super.onStart(intent, startId);
	}
}
