/*
 * Opens a tapped push notification: cancels it, then forwards its link or shows its message. A
 * link containing the app's marker string is passed as "groupLink" to CoviMobileApp, an http or
 * https link opens in an external viewer, and either way this activity finishes at once.
 * Otherwise, or if starting the link throws, the title and message appear in an alert whose
 * confirm button closes the activity.
 */
package com.ValdaRex.drbworld;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

public class MsgShow extends Activity {	
	
	private String TAG = "MsgShow";
	
	private int notiID = 0;
	
	public void onCreate(Bundle savedInstanceState) {
		Lib.WriteLog(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Intent intent = getIntent();
		
		String title = intent.getStringExtra("Title");
		String message = intent.getStringExtra("Msg");
		String links = intent.getStringExtra("Link");
		
		// Defaults to 0 when absent; the same id is cancelled here and later compared against 444.
		notiID = intent.getIntExtra("NotiId", 0);
		
		NotificationManager notiManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notiManager.cancel(notiID);
		
		if (links != null && !links.equals("")) {
			try {
				
				if (links.contains(getString(R.string.Uri_LinkChk))) {
					Intent intentLink = new Intent(MsgShow.this, CoviMobileApp.class);
					intentLink.putExtra("groupLink", links);
					// Brings an existing CoviMobileApp forward and clears activities above it
					// instead of stacking a new copy.
					intentLink.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | 
							Intent.FLAG_ACTIVITY_CLEAR_TOP | 
							Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intentLink);
					finish();
					return;
				} else if (links.contains("http://") || links.contains("https://")) {
					Intent intentLink = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(links));
					startActivity(intentLink);
					finish();
					return;
				}
			} catch (Exception e) {
				Lib.WriteLog(TAG, "onCreate| catch:" + e.toString());
				
				// After a failure, control falls through to the dialog below.
				notiManager.cancel(notiID);
			}
		}

		// Plain message, a link that is neither an in-app nor a web link, or a link that failed to open
		new AlertDialog.Builder(MsgShow.this)
        .setTitle(title)
        .setIcon(R.mipmap.icon)
        .setMessage(message)
        .setPositiveButton(getString(R.string.lbl_confirm), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
        	    
        	    // Only notification id 444 also brings CoviMobileApp forward; both branches
        	    // dismiss the dialog and finish.
        	    if (notiID == 444) {
        	    	Intent intentApp = new Intent(MsgShow.this, CoviMobileApp.class);
        	    	intentApp.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | 
					        				Intent.FLAG_ACTIVITY_CLEAR_TOP | 
					        				Intent.FLAG_ACTIVITY_NEW_TASK);
        	    	startActivity(intentApp);
        	    	
        	    	dialog.dismiss();
        	    	finish();
        	    } else {
        	    	dialog.dismiss();
        	    	finish();
        	    }
    		}
        })
        .show();
	}
}
