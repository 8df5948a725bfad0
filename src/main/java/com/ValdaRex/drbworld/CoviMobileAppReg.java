/*
 * Asks a server whether this Android release is supported and, if so, collects a user ID, password
 * and note for device registration and hands them back to the caller as result extras. onCreate
 * posts the platform check with Lib.HtpPst and uses the reply string it returns. A reply of "0" or
 * empty shows a denial alert that finishes with RESULT_OK and Plf=Denied. Otherwise the register
 * button opens the dialog built in add(), whose OK handler checks the fields and finishes with
 * DeviceID, USER_ID, USER_PWD and Note extras. Both outcomes finish with RESULT_OK, so the caller
 * tells them apart by the extras.
 */
package com.ValdaRex.drbworld;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

public class CoviMobileAppReg extends Activity {

	private String 		TAG 	= "CoviMobileAppReg";
	private Dialog      dialog  = null;
	private	TextView    txtvw   = null ;
	private EditText    et_userid= null,
						et_pwd  = null,
						et_Note = null ;
	private ImageButton btn     = null ;
	private ImageButton btn_ok  = null ;
	private ImageButton btn_cancle = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Lib.WriteLog(TAG, "onCreate");
		setContentView(R.layout.regconfirm);

		// The body is built by string concatenation; on Android 9, for example, it is
		// {OSName:"Android",VerName:"9"}. The port comes from a string resource, and parseInt
		// throws if that resource is not a decimal number.
		String sLst = Lib.HtpPst(
					getString(R.string.Uri_Vld2),
					Integer.parseInt(getString(R.string.Uri_PORT)),
					"PLF",
					"{OSName:\"Android\",VerName:\"" + Build.VERSION.RELEASE + "\"}"
		);
		if ( sLst.equals("0") || sLst.equals("") ) {			//device not supported
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.lbl_access)+" "+getString(R.string.lbl_denied))
					.setMessage(getString(R.string.msg_notsupported_platform))
					.setPositiveButton(R.string.lbl_confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = getIntent();
							intent.putExtra("Plf", "Denied");
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					}).show();
		} else {			//device supported
			txtvw= (TextView)findViewById(R.id.tvreg);
			btn  = (ImageButton)findViewById(R.id.imgbtnreg);

			String locale = Locale.getDefault().toString();
			if ( locale.indexOf("ko") != -1 || locale.indexOf("한국어") != -1 ) {
				String sMsg = getString(R.string.msg_device_unregistered);
				// Colors the localized message in three spans: characters 0–9 white, 10–15 orange,
				// and 16 up to but not including the last character white. For a 20-character
				// message the last span covers indexes 16–18. The message must have at least 17
				// characters, or substring throws.
				sMsg  =   "<font color=#ffffff>" + sMsg.substring(0, 10) + "</font>"
						+ " <font color=#ff6e2e>" + sMsg.substring(10, 16) + "</font>"
						+ "<font color=#ffffff>" + sMsg.substring(16, sMsg.length() - 1) + "</font>";
				txtvw.setText(Html.fromHtml(sMsg));
			}

			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					add();
				}
			});
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	protected void add() {
		Lib.WriteLog(TAG, "add");
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.reginput);

		et_userid= (EditText)dialog.findViewById(R.id.et_userid);
		et_pwd   = (EditText)dialog.findViewById(R.id.et_pwd);
		et_Note  = (EditText)dialog.findViewById(R.id.et_Note);

		btn_ok = (ImageButton)dialog.findViewById(R.id.imgbtnreg_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The user ID is checked before the password, so with both empty only the user ID
				// toast appears; the note may be empty.
				if( et_userid.getText().toString().equals("") ) {
					Toast.makeText(getBaseContext(), getString(R.string.msg_userID_no), Toast.LENGTH_SHORT).show();
					return;
				} else if( et_pwd.getText().toString().equals("") ) {
					Toast.makeText(getBaseContext(), getString(R.string.msg_userPW_no), Toast.LENGTH_SHORT).show();
					return;
				}

				try {
					Intent intent = getIntent();
					intent.putExtra("DeviceID", Lib.DeviceIDGet(Lib.enmgDeviceID.Any, getBaseContext()).toString());
					intent.putExtra("USER_ID", et_userid.getText().toString());
					intent.putExtra("USER_PWD", et_pwd.getText().toString());
					intent.putExtra("Note", et_Note.getText().toString());
					setResult(Activity.RESULT_OK, intent);
					finish();
				} catch(Exception ex) {
					Lib.WriteLog(TAG, "add| catch:" + ex.toString());
				}

				// This runs after finish() too, so the dialog is closed whether or not the result
				// was set. If building the extras threw, the activity stays open with the dialog
				// gone.
				dialog.dismiss();
			}
		});

		btn_cancle = (ImageButton)dialog.findViewById(R.id.imgbtnreg_cancle);
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
    public void onBackPressed() {
    	super.onBackPressed();
    }

}
