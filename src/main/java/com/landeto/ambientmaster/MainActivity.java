/*
 * Lets the user choose the widget's refresh interval, text color, theme color and temperature
 * unit, stored as strings in the "confs" shared preferences that the widget service reads.
 * onCreate binds views, mirrors stored values into the radio buttons, then shows a non-cancelable
 * ad dialog whose close button unlocks after a five-second countdown run by CountdownTask. Saving
 * writes the checked options and closes the screen; the default button restores and commits the
 * defaults at once.
 */
package com.landeto.ambientmaster;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.HashSet;
import java.util.Set;

public class MainActivity extends Activity implements View.OnClickListener
{
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	
	Button defaultButton;
	Button saveButton;
	
	RadioButton oneMinRadio;
	RadioButton fiveMinRadio;
	RadioButton thirtyMinRadio;
	
	RadioButton whiteRadio;
	RadioButton blackRadio;
	
	RadioButton blueRadio;
	RadioButton greenRadio;
	RadioButton redRadio;
	
	RadioButton celsiusRadio;
	RadioButton fahrenheitRadio;
	
	int unusedCounter = 0;
	
	/**
	 * Seconds left on the dialog countdown; reset to 5 by showAdDialog and decremented by
	 * CountdownTask on each tick.
	 */
	int countdownSeconds = 5;
	int refreshIntervalSeconds = 3600;
	
	/**
	 * Set true when the ad dialog is shown and false by DialogDismissListener when it is
	 * dismissed.
	 */
	boolean dialogShowing = false;   
	
	// Kept so that onDestroy can close the ad dialog and end its countdown.
	Dialog adDialog;
	Handler countdownHandler;
	
	/**
	 * Must run before loadSettings or resetToDefaults, which use the editor and every radio field
	 * bound here.
	 */
	public void bindViews(){
		prefs = getSharedPreferences("confs", MODE_PRIVATE);				
		prefsEditor = prefs.edit();
		
		saveButton = (Button) findViewById(R.id.saveButton);
		saveButton.setOnClickListener(this);
		
		defaultButton = (Button) findViewById(R.id.defaultButton);
		defaultButton.setOnClickListener(this);
		
		oneMinRadio = (RadioButton) findViewById(R.id.oneMinValue);
		fiveMinRadio = (RadioButton) findViewById(R.id.fiveMinValue);
		thirtyMinRadio = (RadioButton) findViewById(R.id.thirtyMinValue);
		
		whiteRadio = (RadioButton) findViewById(R.id.whiteValue);
		blackRadio = (RadioButton) findViewById(R.id.blackValue);
		
		blueRadio = (RadioButton) findViewById(R.id.blueValue);
		greenRadio = (RadioButton) findViewById(R.id.greenValue);
		redRadio = (RadioButton) findViewById(R.id.redValue);
		
		celsiusRadio = (RadioButton) findViewById(R.id.celsius);
		
		fahrenheitRadio = 
				(RadioButton) findViewById(R.id.fahrenheit);
	}
	
	/**
	 * Each group reads its key with the same default that resetToDefaults writes; any exception
	 * thrown while reading or checking falls back to resetToDefaults.
	 */
	public void loadSettings(){
		try {
			//Check refresh rate settings saved
			String delayValue = prefs.getString("delay","5");
							
			// The stored delay is minutes as a string; "5" is used when the key is absent, and any
			// other value leaves all three radios as the layout set them.
			if(delayValue.equals("1")){
				oneMinRadio.setChecked(true);
				fiveMinRadio.setChecked(false);
				thirtyMinRadio.setChecked(false);
			} else if(delayValue.equals("5")){
				oneMinRadio.setChecked(false);
				fiveMinRadio.setChecked(true);
				thirtyMinRadio.setChecked(false);
			} else if(delayValue.equals("30")){
				oneMinRadio.setChecked(false);
				fiveMinRadio.setChecked(false);
				thirtyMinRadio.setChecked(true);
			}
			
			//Check text color settings saved
			String textColorValue = prefs.getString("textColor", "white");
			
			if(textColorValue.equals("white")){
				whiteRadio.setChecked(true);
				blackRadio.setChecked(false);
			} else if(textColorValue.equals("black")) {
				whiteRadio.setChecked(false);
				blackRadio.setChecked(true);
			}
			
			//Check theme color settings saved
			String themeColorValue = prefs.getString("themeColor", "blue");
			
			if(themeColorValue.equals("blue")){
				blueRadio.setChecked(true);
				greenRadio.setChecked(false);
				redRadio.setChecked(false);
			} else if(themeColorValue.equals("green")) {
				blueRadio.setChecked(false);
				greenRadio.setChecked(true);
				redRadio.setChecked(false);
			} else if(themeColorValue.equals("red")) {
				blueRadio.setChecked(false);
				greenRadio.setChecked(false);
				redRadio.setChecked(true);
			}
			
			//Check measurement unit settings saved
			String measurementUnitValue = prefs.getString("unit", "celsius");
			
			if(measurementUnitValue.equals("celsius")){
				celsiusRadio.setChecked(true);
				fahrenheitRadio.setChecked(false);
			} else if(measurementUnitValue.equals("fahrenheit")) {
				celsiusRadio.setChecked(false);
				fahrenheitRadio.setChecked(true);
			}
			
		} catch (Exception e){
			resetToDefaults();
		}
	}
	
	/**
	 * Writes all four defaults and checks the matching radios; commit at the end persists them
	 * synchronously, so the widget service sees them on its next preference reload.
	 */
	public void resetToDefaults(){
		//Default settings
		prefsEditor.putString("delay", "5");
		prefsEditor.putString("textColor", "white");
		prefsEditor.putString("themeColor", "blue");
		prefsEditor.putString("unit", "celsius");
		
		//Checks default settings on UI
		oneMinRadio.setChecked(false);
		fiveMinRadio.setChecked(true);
		thirtyMinRadio.setChecked(false);
		
		whiteRadio.setChecked(true);
		blackRadio.setChecked(false);
		
		blueRadio.setChecked(true);
		greenRadio.setChecked(false);
		redRadio.setChecked(false);
		
		celsiusRadio.setChecked(true);
		fahrenheitRadio.setChecked(false);
		
		prefsEditor.commit();
	}
	
	/**
	 * Builds the dialog with no title and the inflated admob layout, inserts a banner ad view into
	 * its adLayout, and keeps the dialog and handler in fields so onDestroy can tear them down.
	 */
	public void showAdDialog(){
		final Dialog dialog = new Dialog(this);  
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		dialog.setContentView(R.layout.admob);  
		LayoutInflater li = (LayoutInflater)
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.admob, null);
		// The inflated view replaces the layout set two lines above, so the findViewById calls
		// below search this view.
		dialog.setContentView(view);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Create the AdView inside the dialog layout and load a request.
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.adLayout);
		AdView adView = new AdView(this, AdSize.BANNER, "ca-app-pub-0000000000000000/0000000000");
		// Initiate a keyword request to load it with an ad
		AdRequest adRequest = new AdRequest();
		Set<String> keywords = new HashSet<String>();
		keywords.add("game");
		adRequest.setKeywords(keywords);
		layout.addView(adView);
		adView.loadAd(adRequest);

		// Not cancelable, so back cannot close it; the only way out is the button, which stays
		// disabled until the countdown reaches zero.
		dialog.setCancelable(false);
		Button dialogButton = (Button) dialog.findViewById(R.id.Button01);
		dialogButton.setText("5s");
		dialogButton.setEnabled(false);		
		
		// Trace: the first tick runs one second after posting and sets 4 and "4s"; the fifth tick,
		// at about five seconds, reaches 0, shows "X" and enables the button.
		countdownSeconds = 5;
		Handler handler = new Handler();
		Runnable countdownTask = new CountdownTask(this, dialogButton, handler);
		adDialog = dialog;
		countdownHandler = handler;
		
		dialogButton.setOnClickListener(new DialogDismissListener(this, dialog));
		
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.show();
		this.dialogShowing = true;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().getAttributes().width  = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
		try {
			handler.removeCallbacks(countdownTask);
		} catch (Exception e) {
		}
		// Starts the countdown; each later tick is scheduled by CountdownTask itself.
		handler.postDelayed(countdownTask, 1000);
	}

	@Override
	public void onClick(View v) {
		// Views are compared by reference to the bound fields; within each group the first checked
		// option wins, and a group with none checked keeps its stored value.
		if(v==saveButton) {
			//Save refresh rate preferences on SharedPreferences
			if(oneMinRadio.isChecked()){ 
				prefsEditor.putString("delay", "1");
			} else if(fiveMinRadio.isChecked()){
				prefsEditor.putString("delay", "5");
			} else if(thirtyMinRadio.isChecked()){
				prefsEditor.putString("delay", "30");
			}
			
			//Save text color preference
			if(whiteRadio.isChecked()){
				prefsEditor.putString("textColor", "white");
			} else if(blackRadio.isChecked()) {
				prefsEditor.putString("textColor", "black");
			}
			
			//Save theme color preference
			if(blueRadio.isChecked()){
				prefsEditor.putString("themeColor", "blue");
			} else if(greenRadio.isChecked()) {
				prefsEditor.putString("themeColor", "green");
			} else if(redRadio.isChecked()){
				prefsEditor.putString("themeColor", "red");
			}
			
			//Save measurement unit preference
			if(celsiusRadio.isChecked()){
				prefsEditor.putString("unit", "celsius");
			} else if(fahrenheitRadio.isChecked()){
				prefsEditor.putString("unit", "fahrenheit");
			}
			
			// Changes are committed before finish() closes the screen, and the toast confirms the
			// save.
			prefsEditor.commit();
			
			Toast.makeText(MainActivity.this, 
					getResources().getString(R.string.settings_saved),
					Toast.LENGTH_SHORT).show();
			finish();
		}
		
		if(v==defaultButton)
			resetToDefaults();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		bindViews();
		loadSettings();
		showAdDialog();
	}
	
	@Override
	protected void onDestroy() {
		// Relies on showAdDialog having run in onCreate; removes every pending countdown tick so
		// none touches the button after the activity is gone, then dismisses the dialog.
		countdownHandler.removeCallbacksAndMessages(null);
		adDialog.dismiss();
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the About entry matched in onOptionsItemSelected.
		menu.add(Menu.FIRST, 1, Menu.NONE, R.string.main_about);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retorno = true;	 
		// Opens About for item 1; other items go to the default handling, whose result is
		// returned.
		if (item.getItemId() == 1) {
			Intent i = new Intent(this, About.class);
			startActivity(i);
		} else {
			retorno = super.onOptionsItemSelected(item);	 
		}
	 
		return retorno;
	}
}
