/*
 * Builds the settings screen from the setting XML, finds its auto-login list, language list and
 * version entry by matching their titles against string resources, and attaches listeners to each.
 * Results go back to the caller through the shared Lib result array, whose slot 0 carries "BACK"
 * after a language change or "RESET" after a failed credential entry. The static bgLoginAuto flag
 * lets a failed confirm in the credential dialog finish this screen and reopen the dialog on the
 * next onCreate. Leaving with the back key clears the stored ID and password whenever auto-login
 * is off. Tapping the version entry opens a store page or downloads and installs an APK on a
 * worker thread.
 */
package com.ValdaRex.drbworld;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 설정  
 * 
 */
public class Setting extends PreferenceActivity {

	/** 수신클래스 */
	public static CoviMobileApp act_covimobileapp;

    //-----------------------------------------
	// 전역변수
	/** SharedPreferences */
	SharedPreferences spref;

	/**
	 * Created and shown by AppUpdate before the download thread starts; that thread dismisses it
	 * on success and on failure.
	 */
	ProgressDialog progressDialog = null;

	/** 자동로그인 정보 입력창 다시 표시 여부 */
	private static boolean bgLoginAuto = false;

	private String TAG = "Setting";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Lib.WriteLog(TAG, "onCreate");
        try {
        	
        	// The locale is set before the preferences are inflated, so the inflated titles and
        	// the getString values they are compared with below resolve in the same language.
        	Lib.LocaleSet(getBaseContext(), Lib.enmLanguage);
    		// A fresh two-slot array replaces any earlier one, so a result code left by a previous
    		// visit is not read again.
    		Lib.setResultLast(new String[2]);                 	//결과값 배열
        	Lib.getResultLast()[0] = "";                                //결과코드 초기화
        	Lib.getResultLast()[1] = "";                                //결과값,파일경로

    		addPreferencesFromResource(R.xml.setting);

            PreferenceScreen oPS = getPreferenceScreen();
            ListAdapter la = oPS.getRootAdapter();

            ListPreference oLPLogin = null;                                    //자동로그인설정
            ListPreference oLPLanguage = null;                                    //언어설정
            Preference     oVersion = null;

            // Entries are found only by title text, so any entry not matched here stays null.
            for (int i = 0; i < la.getCount(); i++) {
                Object oItem = la.getItem(i);
                // ListPreference is itself a Preference, so it must be tested first or list
                // entries would fall into the plain Preference branch.
                if (oItem instanceof ListPreference) {      //list setting

                    ListPreference lp = (ListPreference) oItem;

                    // A list entry without a dialog title makes toString throw; the exception is
                    // swallowed and that entry is skipped.
                    try {
                        String sTitle = lp.getDialogTitle().toString();

                        if (sTitle.equals(getString(R.string.lbl_loginsetting))) {            //자동로그인설정
                            oLPLogin = lp;
                        } else if(sTitle.equals(getString(R.string.lbl_language))){        //언어설정
                            oLPLanguage = lp;
                        }
                    } catch (Exception e){

                    }
                } else if (oItem instanceof Preference) {   //text setting
                    Preference p = (Preference) oItem;

                    String sTitle = p.getTitle().toString();

                    if (sTitle.equals(getString(R.string.lbl_version))) {
                        oVersion = p;
                    }

                }
            }

            // When the main app's policy forbids auto-login the entry is greyed out and cannot be
            // tapped; with no main app reference it stays enabled.
            if(act_covimobileapp!=null && act_covimobileapp.getPol_AutoLogIn()==false){		//자동로그인 금지 상태
            	oLPLogin.setEnabled(false);
            	oLPLogin.setSelectable(false);
            }
            // Returning true lets the new value be saved as soon as the dialog opens, so the
            // dialog's cancel path has to write "0" back itself when no complete credentials
            // exist.
            oLPLogin.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                	CoviMobileApp.UpdateClose();
                    String sValue = newValue.toString();

                    if (!sValue.equals("0")) {
                        AutoLoginInfoShow();
                    }
                    return true;
                }
            });

            oLPLogin.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    CoviMobileApp.UpdateClose();
                    return false;
                }
            });

            //로그인계정 처리
            if( bgLoginAuto){
            	// The flag is cleared before the dialog is reopened, so one failed confirm reopens
            	// it just once.
            	bgLoginAuto = false;
            	AutoLoginInfoShow();
            }

            oLPLanguage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    CoviMobileApp.UpdateClose();
                    String sValue = newValue.toString();
                    // Only "0" selects Korean; every other list value selects English.
                    if (sValue.equals("0")) 	Lib.enmLanguage = Lib.enmgLanguage.Korean;   //한글
                    else                    	Lib.enmLanguage = Lib.enmgLanguage.English; //영문

                    // The new locale goes to both the main app and this screen's context.
                    Lib.LocaleSet(act_covimobileapp, Lib.enmLanguage);
            		Lib.LocaleSet(getBaseContext(), Lib.enmLanguage);

            		// Instead of redrawing in the new language, the screen closes with "BACK" as
            		// its result code.
            		Lib.getResultLast()[0] = "BACK";                //결과코드
            		finish();

                    return true;
                }
            });

            oLPLanguage.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    CoviMobileApp.UpdateClose();
                    return false;
                }
            });

            try {
                oVersion.setSummary(getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                oVersion.setSummary("0.0.0.0");
                Lib.WriteLog(TAG, "onCreate| catch(4.버전): " + e.toString());
            }

            oVersion.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                	CoviMobileApp.ResetClose();
                	AppUpdate();
                    // Returning false leaves the preference's default click handling in place.
                    return false;
                }
            });

            // Returning false only observes touches, so scrolling and item clicks still reach the
            // list.
            getListView().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					CoviMobileApp.UpdateClose();
					return false;
				}
			});

        } catch (Exception e) {
            // Any failure during setup, including a missing entry, is only logged, and listeners
            // after the failing step are not attached.
            Lib.WriteLog(TAG, "onCreate| catch:" + e.toString());
        }
    }

    /** 
     * 옵션메뉴 열기
     * @param menu menu
     * @see Activity#onPrepareOptionsMenu(Menu)
     * 
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Lib.WriteLog(TAG, "onPrepareOptionsMenu");
        CoviMobileApp.UpdateClose();
        return super.onPrepareOptionsMenu(menu);
    }

    /** 
     * 자동로그인 OFF: 패스워드 리셋
     */
    private void ResetPasswordWhenNonAuto(){
    	Lib.WriteLog(TAG, "ResetPasswordWhenNonAuto");
    	
    	spref = PreferenceManager.getDefaultSharedPreferences(this);

    	SharedPreferences.Editor editor = spref.edit();
        String sLoginAuto = spref.getString("set_login", "0"); 										//자동로그인설정상태(0:해제,1:설정)
        // The stored setting defaults to "0" when absent, so a user who never set auto-login also
        // has the ID and password cleared.
        if(sLoginAuto.equals("0")){
        	editor.putString("setting_cred_uid", "");                        //사용자ID
            editor.putString("setting_cred_pwd", "");                        //사용자PW
            editor.commit();
        }        
    }

    /** 
     * 뒤로가기
     * @see #onBackPressed()
     * 
     */
    @Override
    public void onBackPressed() {
    	Lib.WriteLog(TAG, "onBackPressed");
    	// The reset runs and the result is set before super.onBackPressed finishes the activity.
    	ResetPasswordWhenNonAuto();
    	setResult(RESULT_OK);
        super.onBackPressed();
    }
    
    /** 
     * 자동로그인 설정 화면
     * 
     */
    private void AutoLoginInfoShow(){
    	Lib.WriteLog(TAG, "AutoLoginInfoShow");

        final View vw = LayoutInflater.from(this).inflate(R.layout.autologin, null);

		spref = PreferenceManager.getDefaultSharedPreferences(this);
		
		EditText et_id = (EditText) vw.findViewById(R.id.et_userid);
		// Fields are prefilled with the saved credentials, both empty if none are stored.
		et_id.setText(spref.getString("setting_cred_uid", ""));
		EditText et_pwd = (EditText) vw.findViewById(R.id.et_pwd);
		et_pwd.setText(spref.getString("setting_cred_pwd", ""));
		
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.lbl_input_logininfo))
                .setView(vw)
                .setPositiveButton(R.string.lbl_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        SharedPreferences.Editor editor = spref.edit();

                        int iChecked = 1;
                        String tmpUserID = ((EditText) vw.findViewById(R.id.et_userid)).getText().toString();        //사용자ID
                        String tmpUserPW = ((EditText) vw.findViewById(R.id.et_pwd)).getText().toString();        //사용자PW
                        // The ID is checked first, so if both fields are empty only the ID message
                        // appears.
                        if (tmpUserID.equals("")) {
                            Toast.makeText(getBaseContext(),
                                    getString(R.string.msg_userID_no), Toast.LENGTH_SHORT).show();        //사용자ID
                            iChecked = 0;
                        } else if (tmpUserPW.equals("")) {
                            Toast.makeText(getBaseContext(),
                                    getString(R.string.msg_userPW_no), Toast.LENGTH_SHORT).show();     //사용자PW
                            iChecked = 0;
                        }
                        // On an empty field nothing is saved: the static flag and "RESET" make the
                        // screen close, and the next onCreate reopens this dialog.
                        if (iChecked == 0) {
                            bgLoginAuto = true;
                            Lib.getResultLast()[0] = "RESET";
                            finish();
                        } else {
                            // On success the credentials are written with commit, which saves
                            // before returning, and the activity result is set to RESULT_OK.
                            Intent intent = getIntent();
                            setResult(RESULT_OK, intent);
                            editor.putString("setting_cred_uid", ((EditText) vw.findViewById(R.id.et_userid)).getText().toString());                        //사용자ID
                            editor.putString("setting_cred_pwd", ((EditText) vw.findViewById(R.id.et_pwd)).getText().toString());                            //사용자PW
                            editor.commit();
                        }
                    }
                })
                .setNegativeButton(R.string.lbl_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        SharedPreferences.Editor editor = spref.edit();
                        String tmpUserID = spref.getString("setting_cred_uid", "");        //사용자ID
                        String tmpUserPW = spref.getString("setting_cred_pwd", "");        //사용자PW
                        // Cancel changes nothing if a full ID and password are already stored;
                        // otherwise it turns auto-login off, clears both fields and closes with
                        // "RESET".
                        if (tmpUserID.equals("") || tmpUserPW.equals("")) {
                            editor.putString("set_login", "0");                                    //자동로그인설정(0:해제,1:설정)
                            editor.putString("setting_cred_uid", "");                        //사용자ID
                            editor.putString("setting_cred_pwd", "");                        //사용자PW
                            editor.commit();

                            Lib.getResultLast()[0] = "RESET";
                            finish();
                        }
                    }
                })
                .show();
                                                
    }
    
    /** 
     * 어플리케이션 업데이트
     * 
     */
    private void AppUpdate(){
    	// The Uri_AppUpdate prefix picks the path: a market scheme opens the store, and any other
    	// value is used as a base URL to which the APK name is appended.
    	if(getString(R.string.Uri_AppUpdate).startsWith("market://")){
	        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.Uri_AppUpdate)));
	        startActivity(intent);
    	}else{
	        try{
				final String fn_Path = Environment.getExternalStorageDirectory()+ "/" + getString(R.string.APP_FOLDER_DIRECTORY) + "/";	//업데이터 파일 패스
				final String fn_App = fn_Path + getString(R.string.MDM_APK_NAME);							//업데이터 파일명(확장자 포함)
				final File flApp = new File(fn_App);
		    	// Removes an APK left by an earlier download before the new one is written to the
		    	// same path.
		    	if(flApp.exists())		flApp.delete();				//기존 파일 삭제

	    		progressDialog = new ProgressDialog(Setting.this);
                progressDialog.setMessage(getString(R.string.msg_wait));            //대기해주세요.
                progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.procircle));
                progressDialog.show();

	    		// The download runs off the main thread, which may not do network work; the
	    		// progress dialog was shown on the main thread first.
	    		Thread thGetApp = new Thread(new Runnable() {									//네트워크 함수 호출시 반드시 쓰레드 만들어서 실행할 것
					@Override
					public void run() {
		    	    	try {
		        	        InputStream is = Lib.HtpSrmGet(getString(R.string.Uri_AppUpdate) + getString(R.string.MDM_APK_NAME), 80);
				        	BufferedInputStream bis = new BufferedInputStream(is);
				            ByteArrayBuffer baf = new ByteArrayBuffer(50);
				            int current = 0;
				            // The whole APK is read one byte at a time into a growable in-memory
				            // buffer that starts at 50 bytes, then written to the file in one
				            // call.
				            while( (current = bis.read()) != -1){
				                baf.append((byte)current);
				            }
				        	FileOutputStream fos = new FileOutputStream(flApp);
				        	fos.write(baf.toByteArray());
				        	fos.close();
				        	bis.close();

				    		Intent intent = new Intent(Intent.ACTION_VIEW);								//설치 화면 실행
				    		intent.setDataAndType(Uri.fromFile(flApp), "application/vnd.android.package-archive");
				    		
				    		progressDialog.dismiss();
				    		
				    		startActivity(intent);
						}catch(Exception e) {
							progressDialog.dismiss();
							Lib.DlgShow(getString(R.string.lbl_fail), e.toString(), Setting.this);
						}
					}
	    		});
	    		thGetApp.start();
	        }catch (Exception e){
        		// If preparing the download throws before the thread starts, the update URI is
        		// opened in a viewer instead.
        		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.Uri_AppUpdate)));
        		startActivity(intent);
        		
        	}
    	}
    }
}
