/*
 * Starts UpdateWidgetService whenever the system asks for a widget update, handing it the widget
 * ids to redraw.
 */
package com.landeto.ambientmaster;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyWidgetProvider extends AppWidgetProvider {
	
	@Override
	public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {					
		Log.w("AmbientMaster","onUpdate method called");		
		
		// Uses every id installed for this provider, not only the appWidgetIds passed in, so all
		// widgets are redrawn together.
		int[] widgetIds = manager.getAppWidgetIds
				(new ComponentName(context,MyWidgetProvider.class));
				
		Intent updaterIntent = new Intent(context.getApplicationContext(),UpdateWidgetService.class);
	    updaterIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,widgetIds);
	    context.startService(updaterIntent);
	}
}
