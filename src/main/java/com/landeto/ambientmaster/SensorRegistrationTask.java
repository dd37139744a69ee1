package com.landeto.ambientmaster;

/**
 * Re-registers the sensors, every 500 ms while any line still shows "...", then once per refresh
 * interval.
 */
class SensorRegistrationTask implements Runnable {		
		
		final UpdateWidgetService service;		
		
		SensorRegistrationTask(UpdateWidgetService service) 
		{
			this.service = service;			
		}
	          
		@Override
		public void run() {
			service.registerSensors();
			//If sensor value hasn't been refreshed yet, run in short interval
			//If it has already been done, run again after the refresh rate interval
			if(service.displayText.contains("...")){
				service.pollHandler.postDelayed(this, 500);
			} else {
				// Converts seconds to milliseconds: the 300 s default gives a 300000 ms delay.
				service.pollHandler.postDelayed(this, 
						service.refreshIntervalSeconds*1000);
			}
	    }
}
