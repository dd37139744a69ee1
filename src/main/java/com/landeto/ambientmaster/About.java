package com.landeto.ambientmaster;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;

public class About extends Activity implements View.OnClickListener{
	Button siteButton;
	Button facebookButton;
	Button gplusButton;
	Button linkedinButton;
	Button gplayButton;
	TextView versionText;
	
	public void initViews(){
		facebookButton = (Button) findViewById(R.id.facebookBt);
		facebookButton.setOnClickListener(this);
		
		gplusButton = (Button) findViewById(R.id.gplusBt);
		gplusButton.setOnClickListener(this);
		
		linkedinButton = (Button) findViewById(R.id.linkedinBt);
		linkedinButton.setOnClickListener(this);
		
		gplayButton = (Button) findViewById(R.id.gplayBt);
		gplayButton.setOnClickListener(this);
		
		siteButton = (Button) findViewById(R.id.siteBt);
		siteButton.setOnClickListener(this);
		
		versionText = (TextView) findViewById(R.id.version);
		// Version info is read from the package manager for this app's own package; flag 0 asks
		// for no extra details.
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		Calendar date = Calendar.getInstance();
		
		String version = "<h3>" + getString(R.string.app_name) + " v" + pInfo.versionName.toString() + "</h3><p>\u00a9 Copyright 2012-"
				+ date.get(Calendar.YEAR) + " - Sample Author</p>";
		
		versionText.setText(Html.fromHtml(version));
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Starts empty, so a click on a button with no web address leaves length 0 and skips the
		// browser launch below.
		String url = new String();
		
		if(v.getId() == facebookButton.getId())
			url = "http://www.facebook.com/sampleauthor";
		
		if(v.getId() == gplusButton.getId())
			url = "https://plus.google.com/+SampleAuthor";
		
		if(v.getId() == linkedinButton.getId())
			url = "http://www.linkedin.com/in/sampleauthor";
		
		if(v.getId() == siteButton.getId())
			url = "http://www.sampleauthor.example";
		
		// Only the profile and site buttons set a URL, each longer than five characters; the store
		// button falls through to its own branch.
		if(url.length() > 5){
			intent = new Intent(
					android.content.Intent.ACTION_VIEW,
					Uri.parse(url));
			startActivity(intent);
		}
		if(v.getId() == gplayButton.getId()) {
			// Tries the store app's market: scheme first; if no app handles it,
			// ActivityNotFoundException is caught and the same developer page opens over https.
			try {
				intent = new Intent(
						android.content.Intent.ACTION_VIEW,
						Uri.parse("market://developer?id=Sample+Author"));
				startActivity(intent);
			} catch(ActivityNotFoundException ex) {
				startActivity(new Intent(
						android.content.Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Author")));
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		initViews();
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
}
