package com.landeto.ambientmaster;

/**
 * Once per second, reloads preferences and redraws every widget from the latest readings.
 */
class WidgetRefresher implements Runnable {		
		
		final UpdateWidgetService service;		
		
		WidgetRefresher(UpdateWidgetService service) 
		{
			this.service = service;			
		}
	          
		@Override
		public void run() {
			//Reload preferences in case user has changed them
			service.loadPreferences();
			
			if(Float.isNaN(service.temperature)) {
				// No reading yet: the "no sensor" or "loading" line from registerSensors stays.
			} else if(service.unit.equals("celsius")) {
			
				//Update temperature value	
				service.temperatureText = service.getResources().getString(R.string.update_temperature) + ": " +
						((int) service.temperature) + " \u00B0C\n";				
			} else if(service.unit.equals("fahrenheit")) {
				// Celsius to Fahrenheit, cut toward zero: 21.5 gives 70.7, shown as 70.
				int fahrenheit = (int) (service.temperature * 1.8 + 32);
				service.temperatureText = service.getResources().getString(R.string.update_temperature) + ": " +
						fahrenheit + " \u00B0F\n";
			}
			
			service.displayText = service.temperatureText + service.pressureText + service.humidityText;						
		
			service.updateWidgets(service.displayText);			
		
			// Posts to updateHandler, which is also on the main thread, so the redraw repeats
			// every second whatever the refresh interval.
			service.updateHandler.postDelayed(this, 1000);
		}
}
