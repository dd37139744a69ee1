/*
 * Closes the ad dialog when its button is clicked and clears the activity's dialogShowing flag so
 * it matches the dialog's state.
 */
package com.landeto.ambientmaster;

import android.app.Dialog;
import android.view.View;

class DialogDismissListener implements View.OnClickListener {

	final MainActivity activity;	
	
	private final Dialog dialog;
	
	DialogDismissListener(MainActivity activity, Dialog dialog)
	{
		this.activity = activity;
		this.dialog = dialog;
	}
	
    @Override
    public void onClick(View v) {
          dialog.dismiss();
          this.activity.dialogShowing = false;
    }
}
