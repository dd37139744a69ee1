/*
 * Ticks the ad dialog's close button down once per second through the activity's shared
 * countdownSeconds, re-posting itself on the handler until zero, then shows "X" and enables the
 * button.
 */
package com.landeto.ambientmaster;

import android.os.Handler;
import android.widget.Button;

class CountdownTask implements Runnable {
	
	final MainActivity activity;
	
	private final Button button;
	private final Handler handler; 
	
	CountdownTask(MainActivity activity, Button button, Handler handler) 
	{
		this.activity = activity;
		this.button = button;
		this.handler = handler;
	}
          
	@Override
	public void run() {
	    activity.countdownSeconds--;
	    if(activity.countdownSeconds == 0) {
	    	this.button.setText("X");
	    	this.button.setEnabled(true);
	    } else {
	    	this.button.setText(activity.countdownSeconds + "s");
	    	this.handler.postDelayed(this, 1000);
	    }
	}
}
