/*
 * Runs a WebView portal that opens only on a device the server has registered and validated.
 * onCreate first gets phone-state permission. deviceRegistCheck then asks the server (REGCHK)
 * about the device, and ConnOpen validates it (VLD), saves the returned policy and picks the first
 * page: the login page, a stored-credential auto-login or a push link. One static Timer drives
 * either a status-text dot animation or an idle counter that closes the app under the auto-logout
 * policy. Page JavaScript calls native code through the "HybridApp" interface to download, pick,
 * photograph or record files. Two AsyncTasks do the network transfer off the UI thread. Lib
 * statics carry the state shared across these steps: the back-press time, the last sub-activity
 * result, and the capture path and session ID.
 */
package com.ValdaRex.drbworld;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class CoviMobileApp extends Activity {

    /**
     * Filled in deviceRegistCheck; the download task sends it in its TRDT request, while other
     * requests fetch the ID again from Lib.
     */
    private String sgDEVICEID = "";
    /**
     * Stays null until registration passes and WebvwIni runs, which is why onResume and onPause
     * check it before touching cookie sync.
     */
    public WebView webvw = null;
    private ImageView ivBtmHome, ivBtmBack, ivBtmForward, ivBtmRefresh, ivBtmSetting, ivBtmOrganization;
    private ProgressBar progressBar = null;
    private ProgressDialog progressDialog = null;
    private TextView txtvw_status = null;
    /**
     * Created on the thread that builds the activity, so posted Runnables run on the UI thread;
     * JavaScript-interface callbacks, which arrive on a WebView worker thread, use it to reach UI
     * code.
     */
    private final Handler handler = new Handler();
    private static String TAG = "CoviMobileApp";
    /**
     * Partial wake lock taken the first time onPageFinished records a new URL and released in
     * onDestroy; it keeps the CPU running so the idle timer keeps counting while the screen is
     * off.
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Default preferences (language, stored credentials, badge count, mail attachment ID); public
     * because the upload task reaches it through Lib.act_covimobileapp.
     */
    public SharedPreferences sharedPref = null;
    /**
     * The multi-process "DRBMobile" store that holds the device ID and the error log line
     * "txtView"; it is cleared whenever the server reports the device as candidated, disabled or
     * unregistered.
     */
    private SharedPreferences sharedPref_pol = null;

    /**
     * Set when the launch intent carries "groupLink"; UriLoad then loads that link instead of the
     * login page.
     */
    private boolean bgStartedPushClick = false;
    /**
     * Marks that an auto-login is pending: onPageFinished consumes it once to inject the login
     * script, and the page can clear it through doAutoLogin_Loadjs; UriLoad skips navigation while
     * it is set.
     */
    private boolean bgStartAutoLogin = false;
    /**
     * Set just before a downloaded file is opened in another app, so onResume can restart the idle
     * timer and delete temporary files once the user comes back.
     */
    private boolean bgAfterFileView = false; /*파일 VIEW*/

    /**
     * The user ID bound to this device, from the "Uid" field of the validation response; compared
     * case-insensitively with the login ID when the UniqueID policy is on.
     */
    private String sgUserID_db = "";
    private String sgPushGWLink = "";
    private String sgLoginID = "";

    /**
     * Auto-logout limit from "LogOutAutoTimeLimit", counted in idle ticks of ActivityChkAct; one
     * tick is 1024 ms, so 300 means about five minutes.
     */
    private int iLogoutTime = 0;
    /**
     * Idle ticks since the last activity; static so the static UpdateClose and ResetClose can zero
     * it from other screens.
     */
    private static int int_finish_cnt = 0;

    /**
     * Set from other classes through setCloseTimerReset; onResume consumes it and restarts the
     * idle timer.
     */
    private static boolean bgCloseTimerReset = false;
    private static boolean bgTempFileClear = false;
    /**
     * Upload limits set by FlSelCam and FlSelRec and read by AsyncTaskFileUpload: the max and
     * limit sizes are stored in bytes (megabytes times 1024*1024), the current size as received.
     */
    private static int igMaxFileSize;
    private static int igLimitFileSize;
    private static int igCurrFileSize;
    /**
     * One Timer shared by all instances; it runs either the status dot animation scheduled by
     * ConnOpen or the idle check scheduled by TimerReset, and each replacement cancels the
     * previous one first.
     */
    private static Timer timer;

    /**
     * Time of the last page start, set by onPageStarted and at setup.
     */
    private Date dategProgressShownAt = null;
    public Date getProgressShownAt() {return dategProgressShownAt;}
    public void setProgressShownAt(Date _dategProgressShownAt) {dategProgressShownAt = _dategProgressShownAt;}

    private String sgUriPre = "";
    public String getUriPrev() { return sgUriPre; }
    public void setUriPrev(String sgUri) {
        if(sgUri.indexOf("about:blank")==-1) {
            Lib.MenuNavi(CoviMobileApp.this, sgUri);

            if(sgUri.indexOf("javascript:")>-1){
            }else{
                try {
                    String _lastString = sgUri.substring(sgUri.length() - 1, sgUri.length());
                    if (!_lastString.equals("#")) {
                        Lib.stg.push(sgUri);
                    }
                } catch (Exception e) {
                    Lib.WriteLog(TAG, "setUriPrev|catch:" + e.toString());
                }
            }
        }
        this.sgUriPre = sgUri;
    }

    /**
     * Scroll position seen at the last idle tick; a change between ticks counts as user activity.
     */
    private int igScrolYPre = 0;
    public int getScrollYPre() { return igScrolYPre; }
    public void setScrollYPre(int igScrolY) { igScrolYPre = igScrolY; }

    public static void setCloseTimerReset(boolean _bgTimerReset) { bgCloseTimerReset = _bgTimerReset; }

    private boolean bgPol_DocToImg = false;
    public boolean getPol_DocToImg() {return bgPol_DocToImg;}
    public void setPol_DocToImg(boolean bgPol_DocToImg) {this.bgPol_DocToImg = bgPol_DocToImg;}

    public static boolean getTempFileClear() {return bgTempFileClear;}
    public static void setTempFileClear(boolean bgTempFileClear) {CoviMobileApp.bgTempFileClear = bgTempFileClear;}

    private boolean gbPol_AutoLogin = false;
    public boolean getPol_AutoLogIn() { return gbPol_AutoLogin; }
    public void setPol_AutoLogIn(boolean gbPol_AutoLogin) { this.gbPol_AutoLogin = gbPol_AutoLogin; }

    private boolean gbPol_AutoLogout = false;
    public boolean getPol_AutoLogout() { return gbPol_AutoLogout; }
    public void setPol_AutoLogout(boolean gbPol_AutoLogout) { this.gbPol_AutoLogout = gbPol_AutoLogout; }

    private boolean gbPol_UniqueID = false;
    public boolean getPol_UniqueID() { return gbPol_UniqueID; }
    public void setPol_UniqueID(boolean gbPol_UniqueID) { this.gbPol_UniqueID = gbPol_UniqueID; }

    /**
     * The geolocation callback and origin are kept because, when permission must first be
     * requested, the answer arrives later in onRequestPermissionsResult with code 1005.
     */
    private android.webkit.GeolocationPermissions.Callback geolocationCallback;
    private String geolocationOrigin;

    @Override
    public void onStart() {
        Lib.WriteLog(TAG, "onStart");
        super.onStart();
    }
    @Override
    public void onRestart() {
        Lib.WriteLog(TAG, "onRestart");
        super.onRestart();
    }
    @Override
    public void onResume() {
        Lib.WriteLog(TAG, "onResume");
        super.onResume();
        // Cookie syncing runs only while the activity is in the foreground, matching stopSync in
        // onPause.
        if (this.webvw != null) {CookieSyncManager.getInstance().startSync();}
        // Back from viewing a downloaded file in another app: the idle counter restarts and the
        // temporary download files are removed.
        if (bgAfterFileView) { /*파일 VIEW*/
            bgAfterFileView = false;
            TimerReset();
            Lib.TempFileDel(getBaseContext());
        }
        // The flag is cleared before restarting so the restart happens once per request.
        if(bgCloseTimerReset) {
            bgCloseTimerReset = false;
            timer.cancel();
            TimerReset();
        }
    }
    @Override
    public void onPause() {
        Lib.WriteLog(TAG, "onPause");
        super.onPause();
        if (this.webvw != null) {CookieSyncManager.getInstance().stopSync();}
    }
    @Override
    public void onStop() {
        Lib.WriteLog(TAG, "onStop");
        super.onStop();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Lib.WriteLog(TAG, "onCreate");
        sharedPref = PreferenceManager.getDefaultSharedPreferences(CoviMobileApp.this);
        sharedPref_pol = getSharedPreferences("DRBMobile", Context.MODE_MULTI_PROCESS);
        if (sharedPref.getString("permission_alert", "N").equals("Y")) {
            deviceRegistCheck();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (getBaseContext().checkSelfPermission(
                        Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Request code 1004; its result handler runs deviceRegistCheck whether or not
                    // the permission was granted.
                    requestPermissions(
                            new String[]{Manifest.permission.READ_PHONE_STATE},
                            1004);
                } else {
                    deviceRegistCheck();
                }
            } else {
                deviceRegistCheck();
            }
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads the device ID, notes a push link from the launch intent, then asks the server whether
     * the device is registered. Only for a registered device does it build the UI (language,
     * layout, WebView, user agent) and call ConnOpen; any exception is logged and the screen stays
     * unbuilt.
     */
    public void deviceRegistCheck() {
        this.sgDEVICEID = Lib.DeviceIDGet(Lib.enmgDeviceID.Any, getBaseContext());
        Intent intent = getIntent();
        if(intent.getStringExtra("groupLink")!=null){
            sgPushGWLink = intent.getStringExtra("groupLink");
            bgStartedPushClick = true;
        }
        try {
            // Static references so Lib and the settings screen can call back into this activity.
            Lib.act_covimobileapp = this;
            Setting.act_covimobileapp = this;
            String sResp = DeviceRegChk();
            // DeviceRegChk returns the server's JSON for a registered device and the markers
            // "Error", "REG" or "CAND" otherwise; any of those three markers stops setup here.
            if (!(sResp.contains("Error") || sResp.contains("REG") || sResp.contains("CAND"))) {
                if (getString(R.string.MDM_USE_SPLASH).equals("Y")) {
                    Intent splashIntent = new Intent(CoviMobileApp.this, SplashActivity.class);
                    startActivity(splashIntent);
                }
                Lib.CreateFolder(getBaseContext());
                sharedPref = PreferenceManager.getDefaultSharedPreferences(CoviMobileApp.this);
                sharedPref_pol = getSharedPreferences("DRBMobile", Context.MODE_MULTI_PROCESS);
                // Language setting "0" is Korean and "1" English; "" or "-1" means unset, and it
                // is then guessed from the device display language. An English device gives
                // "english", which holds neither "ko" nor the Korean word, so "1" (English) is
                // chosen and saved.
                final String DISPLAY_LANG = Locale.getDefault().getDisplayLanguage().toLowerCase(Locale.US);
                String set_lng = sharedPref.getString("set_lng", "");
                if (set_lng.equals("-1") || set_lng.equals("")) {
                    if ((DISPLAY_LANG.indexOf("ko") == -1) && (DISPLAY_LANG.indexOf("한국어") == -1)) {
                        set_lng = "1";
                    } else {
                        set_lng = "0";
                    }
                    sharedPref.edit().putString("set_lng", set_lng).commit();
                }
                if (set_lng.equals("0")) {
                    Lib.enmLanguage = Lib.enmgLanguage.Korean;
                } else {
                    Lib.enmLanguage = Lib.enmgLanguage.English;
                }
                Lib.LocaleSet(getBaseContext(), Lib.enmLanguage);
                // The device ID is saved into the policy store on each start.
                sharedPref_pol.edit().putString("DeviceID", Lib.DeviceIDGet(Lib.enmgDeviceID.Any, getBaseContext())).commit();
                // The progress window feature must be requested before setContentView, so this
                // order has to stay.
                requestWindowFeature(Window.FEATURE_PROGRESS);
                setContentView(R.layout.main);
                txtvw_status = (TextView) findViewById(R.id.text01);
                WebvwIni();
                setProgressShownAt(new Date());
                // On the first run only, the approval badge counter is initialised to 0 and the
                // "IS_FIRST" marker is set.
                if (sharedPref.getInt("IS_FIRST",0)==0){
                    sharedPref.edit().putInt("BADGE_COUNT_UPDATE",0).commit();
                    sharedPref.edit().putInt("IS_FIRST",1).commit();
                }

                Lib.setBadgeCnt_Approval(getBaseContext(), sharedPref.getInt("BADGE_COUNT_UPDATE", 0));
                // The user agent is changed before ConnOpen so the first page load already carries
                // the app marker.
                SetUserAgent();
                ConnOpen();
            }
        } catch (Exception e2) {
            Lib.WriteLog(TAG, "onCreate| catch:" + e2.toString());
        }
    }

    @Override
    public void onDestroy() {
        Lib.WriteLog(TAG, "onDestroy");
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        int_finish_cnt=0;
        Lib.FinishPrepare(CoviMobileApp.this, getBaseContext());
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Lib.WriteLog(TAG, "onBackPressed");
        Date date = null;
        // t stays 0 when there was no previous press; the checks below also require Lib.dateg to
        // be non-null, so 0 alone never counts as a quick repeat.
        long t = 0;
        try {
            date = new Date();
            String currUrl = this.webvw.getUrl();
            if (currUrl != null) {
                currUrl = currUrl.toUpperCase(Locale.US);
            }
            if (Lib.dateg != null) {
                t = date.getTime() - Lib.dateg.getTime();
            }
            // Uri_MobileMain2 must hold at least three '|'-separated main-page URL fragments; with
            // fewer the index throws, the catch logs it, and the press is handled by the main-page
            // logic below.
            if((currUrl != null) && (!currUrl.toUpperCase(Locale.US).contains(getString(R.string.Uri_MobileMain2).split("\\|")[0].toUpperCase(Locale.US))) &&
                    (!currUrl.toUpperCase(Locale.US).contains(getString(R.string.Uri_MobileMain2).split("\\|")[1].toUpperCase(Locale.US))) &&
                    (!currUrl.toUpperCase(Locale.US).contains(getString(R.string.Uri_MobileMain2).split("\\|")[2].toUpperCase(Locale.US))) &&
                    (!(currUrl.toUpperCase(Locale.US).indexOf("LOGIN") > -1))) {
                if ((Lib.dateg != null) && (t < 2048)) {
                    // Second quick press on a sub page: the state moves to 2 and the hint tells
                    // the user that one more quick press goes to the main page.
                    if (Lib.iBack == 1) {
                        Lib.iBack = 2;
                        Lib.dateg = date;
                        Toast.makeText(CoviMobileApp.this, getString(R.string.msg_back_main), Toast.LENGTH_SHORT).show();
                        if (this.webvw.canGoBack()) {this.webvw.goBack();}
                        return;
                    } else if (Lib.iBack == 2) {
                        Lib.iBack = 0;
                        Lib.dateg = null;
                        this.webvw.stopLoading();
                        this.webvw.loadUrl(getString(R.string.Uri_MobileMain));
                    }
                }
                Lib.dateg = date;
                Lib.iBack = 1;
                if (this.webvw.canGoBack()) {this.webvw.goBack();}
                return;
            }
        } catch (Exception e) {
            Lib.WriteLog(TAG, "onBackPressed| catch:" + e.toString());
        }
        // Reached on the main or login page, when the URL is null, or after an exception. It exits
        // only on a quick repeat with iBack 0, so arriving from a sub page with iBack 1 costs one
        // extra press.
        if ((Lib.dateg != null) && (t < 2048) && (Lib.iBack == 0)) {
            this.webvw.stopLoading();
            Lib.FinishPrepare(CoviMobileApp.this, getBaseContext());
            ResetClose();
            finish();
            Lib.WriteLog(TAG, "ActionBack -클릭두번으로 종료 ---------- finish");
            System.exit(-1);
        } else {
            Lib.iBack = 0;
            Lib.dateg = date;
            Toast.makeText(CoviMobileApp.this, getString(R.string.msg_back_finish), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Lib.WriteLog(TAG, "onActivityResult| code:" + String.valueOf(requestCode) + ", result:" + String.valueOf(resultCode));
        String[] alsResInfo = null;
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                try {
                    if (resultCode == RESULT_OK) {
                        // The registration form reports an unsupported platform with Plf "Denied",
                        // which closes the app at once.
                        if ((data.getStringExtra("Plf") != null) && (data.getStringExtra("Plf").equals("Denied"))) {
                            //지원하지 않는 플랫폼으로 종료
                            finish();
                            Lib.WriteLog(TAG, "onActivityResult CASE1 -지원하지 않는 플랫폼으로 종료 ---------- finish");
                            System.exit(-1);
                            return;
                        } else {
                            // Builds the registration request by string concatenation with
                            // unquoted keys, inserting the form values as they are; the server
                            // must accept this relaxed JSON.
                            String Json = "{";
                            Json += "DvcId:\"" + data.getStringExtra("DeviceID") + "\",";
                            Json += "Uid:\"" + data.getStringExtra("USER_ID") + "\",";
                            Json += "Pwd:\"" + data.getStringExtra("USER_PWD") + "\",";
                            Json += "Brnd:\"" + Build.MODEL + "\",";
                            String tMfrt = Build.BRAND;
                            // Capitalises the first letter of the brand, e.g. "samsung" becomes
                            // "Samsung"; an empty brand would make substring throw, which the
                            // catch logs.
                            tMfrt = tMfrt.substring(0, 1).toUpperCase(Locale.US) + tMfrt.substring(1);
                            Json += "Ven:\"" + tMfrt + "\",";
                            Json += "Os:\"Android\",";
                            Json += "OsFullName:\"Android\",";
                            Json += "VerNm:\"" + Build.VERSION.RELEASE + "\",";
                            Json += "VerCd:\"" + Build.ID + "\",";
                            Json += "Note:\"" + data.getStringExtra("Note") + "\",";
                            String lan = Locale.getDefault().getLanguage().toLowerCase(Locale.US);
                            // Only an "en" system language sends en-US; every other language is
                            // reported as ko-KR.
                            if (lan.equals("en")) { Json += "Lng:\"en-US\""; } else { Json += "Lng:\"ko-KR\""; }
                            Json += "}";
                            String sResp = Lib.HtpPst(getString(R.string.Uri_Vld2),
                                    Integer.parseInt(getString(R.string.Uri_PORT)), "REG", Json);
                            // Lib.HtpPst signals a connection failure with the "F:CONN:" marker
                            // instead of JSON.
                            if(sResp.contains("F:CONN:")){
                                Lib.DlgShow(getString(R.string.lbl_request) + " " + getString(R.string.lbl_fail), getString(R.string.msg_device_cand_error), Lib.enmgAction.Finish);
                            }else{
                                JSONObject jObjectcand = new JSONObject(sResp);
                                // The Status text must match an enmgResp constant; an unknown
                                // value makes valueOf throw, and the catch only logs it. Every
                                // handled status shows a dialog whose Finish action ends the app.
                                switch (Lib.enmgResp.valueOf(jObjectcand.getString("Status"))) {
                                    case Candidated:
                                        Lib.DlgShow(getString(R.string.lbl_request) + " " + getString(R.string.lbl_complete), getString(R.string.msg_device_cand_complete), Lib.enmgAction.Finish);
                                        break;
                                    case Invalid:
                                        Lib.DlgShow(getString(R.string.lbl_request) + " " + getString(R.string.lbl_fail), getString(R.string.msg_device_cand_invalid), Lib.enmgAction.Finish);
                                        break;
                                    case Error:
                                        Lib.DlgShow(getString(R.string.lbl_request) + " " + getString(R.string.lbl_fail), getString(R.string.msg_device_cand_error), Lib.enmgAction.Finish);
                                        break;
                                    case Auto:
                                        Lib.DlgShow(getString(R.string.lbl_request) + " " + getString(R.string.lbl_complete), getString(R.string.msg_device_reg_complete), Lib.enmgAction.Finish);
                                        break;
                                    default:
                                        Lib.DlgShow(getString(R.string.lbl_request) + " " + getString(R.string.lbl_fail),
                                                getString(R.string.msg_device_cand_error), Lib.enmgAction.Finish);
                                        break;
                                }
                            }
                        }
                        return;
                    } else {
                        //기기등록 신청안하고 종료
                        finish();
                        Lib.WriteLog(TAG, "onActivityResult CASE1 -기기등록 신청안하고 종료 ---------- finish");
                        return;
                    }
                } catch (Exception e) {
                    Lib.WriteLog(TAG, "onActivityResult| (" + String.valueOf(requestCode) + ")| catch: " + e.toString());
                    return;
                }
            case 2:
                try {
                    // Settings may have changed the stored credentials or login option, so
                    // preferences are read again.
                    sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    // The settings screen leaves its outcome in Lib.getResultLast()[0]; "RESET"
                    // reopens settings.
                    if (Lib.getResultLast()[0] == "RESET") {
                        startActivityForResult(new Intent(CoviMobileApp.this, Setting.class), 2);
                        return;
                    } else {
                        if (getPol_AutoLogIn()) {
                            // Auto-login is attempted only when the policy allows it, the user
                            // enabled it ("set_login" = "1") and the WebView is on the login page.
                            // ConnOpen revalidates the device while the flag is set, so UriLoad
                            // does not navigate away before the login script is injected.
                            if ((sharedPref.getString("set_login", "").equals("1")) && (webvw.getUrl().toLowerCase(Locale.US).indexOf("website/login.aspx") > -1)) {
                                bgStartAutoLogin = true;
                                timer.cancel();
                                ConnOpen();
                                doAutoLogIn(sharedPref.getString("setting_cred_uid", ""), sharedPref.getString("setting_cred_pwd", ""));
                            }
                        }
                    }
                    // "BACK" reopens settings and restarts login: without stored credentials on a
                    // blank or authentication page, with the stored ones otherwise.
                    if (Lib.getResultLast()[0] == "BACK") {
                        startActivityForResult(new Intent(CoviMobileApp.this, Setting.class), 2);
                        if ((webvw.getUrl().toUpperCase(Locale.US).indexOf("ABOUT:BLANK")>-1) || (webvw.getUrl().toUpperCase(Locale.US).indexOf("/AUTHENTICATION") > -1)) {
                            bgStartAutoLogin = false;
                            timer.cancel();
                            goLogIn(null, null);
                        } else {
                            goLogIn(sharedPref.getString("setting_cred_uid", ""), sharedPref.getString("setting_cred_pwd", ""));
                        }
                    }
                    return;
                } catch (Exception e) {
                    Lib.WriteLog(TAG, "onActivityResult| (" + String.valueOf(requestCode) + ")| catch: " + e.toString());
                    return;
                }

            case 11:
                try {
                    // The picker returns '|'-separated file entries in [1] and path parts in [0];
                    // each entry's file name holds "name@@size". An entry without "@@" makes the
                    // [1] index throw, and the catch drops the remaining entries.
                    alsResInfo = Lib.getResultLast()[1].split("\\|");
                    String[] alsFilePath = Lib.getResultLast()[0].split("\\|");
                    for (int igIdx = 0; igIdx < alsResInfo.length; igIdx++) {
                        String FileInfo = Lib.SegmentGet(alsResInfo[igIdx],Lib.enmgSegment.FileNameAndExt);
                        if(FileInfo.equals("")){
                            continue;
                        }
                        FileInfo = FileInfo.replace('+',' ');
                        String FileName="", FileSize="", PathInfo="";
                        FileName = FileInfo.split("\\@@")[0];
                        FileSize = FileInfo.split("\\@@")[1];
                        // Entries starting with "V:" or "M:" carry a prefix up to "$$" that is
                        // removed, and their path comes from the path list at the same index.
                        // Others use parts 1 to 3, e.g. parts {x, a, b, c} and name "doc.pdf" give
                        // "/a/b/file/c/doc.pdf".
                        if(FileInfo.startsWith("V:") || FileInfo.startsWith("M:")){
                            FileName = FileName.substring(FileName.indexOf("$$") + 2, FileName.length());
                            PathInfo = String.format("/%1$s/%2$s", alsFilePath[igIdx], FileName);
                        } else{
                            PathInfo = String.format("/%1$s/%2$s","" + alsFilePath[1] + "/" + alsFilePath[2] + "/file/" + alsFilePath[3], FileName);
                        }
                        String FlInfo = FileName + "|" + Lib.SegmentGet(FileName,Lib.enmgSegment.ExtensionOnly) + "|" + FileSize + "|" + PathInfo + ";";

                        // The page function DrawImageTable receives "name|ext|size|path;" for each
                        // file, the same format the upload task sends after a camera or recorder
                        // upload.
                        webvw.loadUrl("javascript: DrawImageTable('" + FlInfo + "');");
                    }
                } catch (Exception e) {
                    Lib.WriteLog(TAG, "onActivityResult| (" + String.valueOf(requestCode) + ")| catch: " + e.toString());
                }
                return;
            case 80:
                try {
                    // Returning from the camera restarts the idle timer whatever the outcome.
                    TimerReset();
                    if (resultCode == RESULT_CANCELED) {
                        return;
                    } else {
                        if (resultCode == RESULT_OK) {
                            try {
                                // The media-scanner broadcast makes the new photo visible to other
                                // apps before the upload task sends the file stored in
                                // Lib.getPath().
                                Intent fallbackIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Lib.getPath()));
                                getBaseContext().sendBroadcast(fallbackIntent);
                                new AsyncTaskFileUpload().execute(Lib.getPath());
                            } catch (Exception e) {
                                Lib.DlgShow(getString(R.string.lbl_fail), e.toString(), CoviMobileApp.this);
                            }
                        } else {
                            Lib.DlgShow(getString(R.string.lbl_fail), getString(R.string.msg_camupload_error), CoviMobileApp.this);
                            finish();
                            Lib.WriteLog(TAG, "onActivityResult CASE80 -사진촬영 후 종료 ---------- finish");
                        }
                    }
                } catch (Exception e) {
                    Lib.WriteLog(TAG, "onActivityResult| (" + String.valueOf(requestCode) + ")| catch: " + e.toString());
                }
                return;
            case 90:
                try {
                    TimerReset();
                    if (resultCode == RESULT_CANCELED) {
                        return;
                    } else {
                        if (resultCode == RESULT_OK) {
                            try {
                                Lib.WriteLog(TAG, "onActivityResult CASE90 - 녹음 후 1");
                                Intent fallbackIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Lib.getPath()));
                                getBaseContext().sendBroadcast(fallbackIntent);
                                Lib.WriteLog(TAG, "onActivityResult CASE90 - 녹음 후 2 | " + Lib.getPath());
                                //웹함수로 전송
                                new AsyncTaskFileUpload().execute(Lib.getPath());
                            } catch (Exception e) {
                                Lib.DlgShow(getString(R.string.lbl_fail), e.toString(), CoviMobileApp.this);
                            }
                        } else {
                            Lib.DlgShow(getString(R.string.lbl_fail), getString(R.string.msg_recupload_error), this);
                            finish();
                            Lib.WriteLog(TAG, "onActivityResult CASE90 - 녹음 후 종료 ---------- finish");
                        }
                    }
                } catch (Exception e) {
                    Lib.WriteLog(TAG, "onActivityResult| (" + String.valueOf(requestCode) + ")| catch: " + e.toString());
                }
                return;
            // No break, so after restarting the timer it falls into the default return.
            case 200:
                try {
                    TimerReset();
                } catch (Exception e) {
                    Lib.WriteLog(TAG, "onActivityResult| (" + String.valueOf(requestCode) + ")| catch: " + e.toString());
                }
            default:
                return;
        }
    }

    /**
     * Asks the server with a REGCHK request whether this device ID is registered. A registered
     * device gets its push token re-registered if needed, and the whole response is returned. An
     * unregistered one either waits for approval ("CAND", activity finished) or is sent to the
     * registration form ("REG", request code 1). Connection failures and exceptions return "Error"
     * after a dialog whose Finish action ends the app.
     */
    private String DeviceRegChk() {
        String sgRet = "Error";
        String sgDIVCID = Lib.DeviceIDGet(Lib.enmgDeviceID.Any, getBaseContext());
        String sgUri = getString(R.string.Uri_Vld2);
        try {
            String sResp = Lib.HtpPst(sgUri,
                    Integer.parseInt(getString(R.string.Uri_PORT)), "REGCHK", "{DvcId:\"" + sgDIVCID + "\"}");
            Lib.WriteLog(TAG, "DeviceRegChk| Response: " + sResp);
            if (sResp.indexOf("F:CONN:")>-1) {
                Lib.DlgShow(getString(R.string.lbl_connection) + " " + getString(R.string.lbl_fail), String.format(getString(R.string.msg_conn_unreachable_desc), getString(R.string.app_name)), Lib.enmgAction.Finish);
                return "Error";
            } else {
                JSONObject jObjectvld = new JSONObject(sResp);
                boolean blReg = jObjectvld.getBoolean("Registered");
                if (blReg) {
                    // The current FCM token is re-registered when the server holds "NA" or a
                    // different token; a null token (not yet issued) is never sent.
                    String sPgwId = FirebaseInstanceId.getInstance().getToken();
                    if (jObjectvld.getString("PushID").equals("NA")) {
                        if (sPgwId != null) {
                            FCMIDService.IdRegHandler(getBaseContext(), sPgwId);
                        }
                    } else {
                        String sParentId = jObjectvld.getString("PushID");
                        if (sPgwId == null || ((sPgwId != null) && (!sParentId.equals(sPgwId)))) {
                            if (sPgwId != null) {
                                FCMIDService.IdRegHandler(getBaseContext(), sPgwId);
                            }
                        }
                    }
                    sgRet = sResp;
                } else {
                    this.sharedPref_pol = getSharedPreferences("DRBMobile", Context.MODE_MULTI_PROCESS);
                    // The key is read exactly as "Cnadidated", as spelled in the server response;
                    // a missing key throws into the catch below.
                    boolean blCand = jObjectvld.getBoolean("Cnadidated");
                    if (blCand) {
                        this.sharedPref_pol.edit().clear().commit();
                        Lib.DlgShow(getString(R.string.lbl_device_candidated), getString(R.string.msg_device_cand_wait), CoviMobileApp.this);
                        finish();
                        sgRet = "CAND";
                    } else {
                        //기기미등록 후 기기등록요청창
                        this.sharedPref_pol.edit().clear().commit();
                        Intent intent = new Intent(CoviMobileApp.this, CoviMobileAppReg.class);
                        startActivityForResult(intent, 1);
                        sgRet = "REG";
                    }
                }
            }
        } catch (Exception e3) {
            Lib.WriteLog(TAG, "DeviceRegChk| catch 2: " + e3.toString());
            // The failure time is saved under "txtView" in the policy store, formatted as
            // yyyy-MM-dd HH:mm:ss with the US locale.
            Date _oDate = new Date(System.currentTimeMillis());
            SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String _sDate = _dateFormat.format(_oDate);
            this.sharedPref_pol = getSharedPreferences("DRBMobile", Context.MODE_MULTI_PROCESS);
            this.sharedPref_pol.edit().putString("txtView","연결 오류 발생(DeviceRegChk catch 2) | " + _sDate).commit();
            Lib.DlgShow(getString(R.string.lbl_connection) + " " + getString(R.string.lbl_fail), String.format(getString(R.string.msg_conn_unreachable_desc), getString(R.string.app_name)), Lib.enmgAction.Finish);
        }
        return sgRet;
    }

    /**
     * Binds the layout views and configures the WebView; it must run after setContentView, since
     * every findViewById here depends on R.layout.main.
     */
    private void WebvwIni() {
        Lib.WriteLog(TAG, "WebvwIni");
        this.webvw = (WebView) findViewById(R.id.webview01);
        this.progressBar = (ProgressBar) findViewById(R.id.prBar);

        this.ivBtmHome = (ImageView) findViewById(R.id.ivBtmHome);
        this.ivBtmBack = (ImageView) findViewById(R.id.ivBtmBack);
        this.ivBtmForward = (ImageView) findViewById(R.id.ivBtmForward);
        this.ivBtmRefresh = (ImageView) findViewById(R.id.ivBtmRefresh);
        this.ivBtmSetting = (ImageView) findViewById(R.id.ivBtmSetting);
        this.ivBtmOrganization = (ImageView) findViewById(R.id.ivBtmOrganization);

        this.ivBtmHome.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View view) {
                // Home always loads the fixed main URL; the back button goes through onBackPressed
                // so it follows the same two-press rules as the hardware key.
                webvw.loadUrl(getString(R.string.Uri_MobileMain));
            }
        });
        this.ivBtmBack.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
        this.ivBtmForward.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View view) {
                if (webvw.canGoForward()) {
                    webvw.goForward();
                }
            }
        });
        this.ivBtmRefresh.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View view) {
                // Refresh reloads the current URL rather than calling reload(), so it is a fresh
                // navigation.
                webvw.loadUrl(webvw.getUrl());
            }
        });
        this.ivBtmOrganization.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View view) {
                webvw.loadUrl(getString(R.string.Uri_MobileOrganization));
            }
        });
        this.ivBtmSetting.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View view) {
                // Settings is opened with code 2, so onActivityResult can react to "RESET" or
                // "BACK".
                startActivityForResult(new Intent(getBaseContext(), Setting.class), 2);
            }
        });

        webvw.setVerticalScrollBarEnabled(true);
        webvw.setVerticalScrollbarOverlay(true);
        webvw.requestFocus(View.FOCUS_DOWN);
        // Any touch counts as activity and zeroes the idle counter. Down and up events also
        // refocus the WebView so page inputs get the keyboard. Returning false lets the WebView
        // still handle the touch.
        webvw.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                if (event.getPointerCount() > 0) {
                    UpdateClose();
                }
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        webvw.getSettings().setJavaScriptEnabled(true);
        webvw.getSettings().setGeolocationEnabled(true);
        webvw.getSettings().setSupportZoom(true);
        webvw.getSettings().setBuiltInZoomControls(true);
        webvw.getSettings().setUseWideViewPort(true);
        // Password and form-data saving are turned off for the WebView.
        webvw.getSettings().setSavePassword(false);
        webvw.getSettings().setSaveFormData(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, compatibility mode lets a secure page load some insecure
            // subresources, as the platform allowed by default before that release.
            webvw.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Page scripts reach WebToApp as "HybridApp"; only its @JavascriptInterface methods are
        // callable from JavaScript.
        webvw.addJavascriptInterface(new WebToApp(), "HybridApp");

        webvw.setWebChromeClient(new WebChromeClient(){

            // JavaScript alerts become short toasts and are confirmed at once, so the script never
            // blocks waiting for a dialog.
            public boolean onJsAlert(WebView view, String url, String message, JsResult result)
            {
                Toast.makeText(CoviMobileApp.this, message, Toast.LENGTH_SHORT).show();
                result.confirm();
                return true;
            }

            // Confirms are shown as a modal dialog; the page's confirm() call gets true from OK
            // and false from Cancel.
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
            {
                new AlertDialog.Builder(CoviMobileApp.this)
                        .setTitle(getString(R.string.APP_ALERT_TITLE))
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        result.cancel();
                                    }
                                })
                        .create()
                        .show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The bar is shown for any progress below 100 and hidden at exactly 100.
                if (progress != 100) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (progress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                progressBar.setProgress(progress);
            }

            // Grants location to the page at once when either location permission is already held
            // (or before Marshmallow). Otherwise it asks for both and answers the saved callback
            // in onRequestPermissionsResult. The final false means the grant is not remembered, so
            // each request comes back here.
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);

                geolocationCallback = callback;
                geolocationOrigin = origin;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getBaseContext().checkSelfPermission(
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED &&
                            getBaseContext().checkSelfPermission(
                                    Manifest.permission.ACCESS_FINE_LOCATION)
                                    != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(
                                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                1005);
                    } else {
                        geolocationCallback.invoke(geolocationOrigin, true, false);
                    }
                } else {
                    geolocationCallback.invoke(geolocationOrigin, true, false);
                }
            }

        });
        webvw.setWebViewClient(new WebvwClient());
    }

    /**
     * Appends the hybrid marker to the WebView's default user agent; each call appends again, so
     * it runs once after WebvwIni.
     */
    private void SetUserAgent() {
        Lib.WriteLog(TAG, "SetUserAgent");
        try {
            String userAgent = webvw.getSettings().getUserAgentString();
            webvw.getSettings().setUserAgentString(userAgent + " COVI_HYBRID(ANDROID) ");
        } catch (Exception e4) {
            Lib.WriteLog(TAG, "SetUserAgent| catch: " + e4.toString());
        }
    }
    /**
     * Validates the device, handles the statuses that block access (candidated, disabled,
     * unregistered), then starts the status dot animation and loads the first page. When DeviceVld
     * fails it returns "Error", parsing that throws and the catch swallows it, and the check below
     * then skips loading.
     */
    private void ConnOpen() {
        Lib.WriteLog(TAG, "ConnOpen");
        String sResp = "";
        try {
            sResp = DeviceVld();
            JSONObject jObjectvld = new JSONObject(sResp);
            switch (Lib.enmgResp.valueOf(jObjectvld.getString("Status"))) {
                case Candidated:
                    this.sharedPref_pol.edit().clear().commit();
                    Lib.DlgShow(getString(R.string.lbl_device_candidated), getString(R.string.msg_device_cand_wait), CoviMobileApp.this);
                    Lib.WriteLog(TAG, "ConnOpen| Candidated 종료 ---------- finish");
                    finish();
                    return;
                case Disabled:
                    this.sharedPref_pol.edit().clear().commit();
                    Lib.DlgShow(getString(R.string.lbl_device_disabled), getString(R.string.msg_device_disabled_desc), CoviMobileApp.this);
                    Lib.WriteLog(TAG, "ConnOpen| Disabled 종료 ---------- finish");
                    finish();
                    return;
                case Unregistered:
                    // 기기 미등록자 접근 불가 처리
                    this.sharedPref_pol.edit().clear().commit();
                    txtvw_status.setText("Unregistered user. Please register your device first.");
                    Intent intent = new Intent(CoviMobileApp.this, CoviMobileAppReg.class);
                    startActivityForResult(intent, 1);
                    return;
            }
        } catch (Exception e) {
        }
        if (!sResp.equals("Error")) {
            timer = new Timer();
            // The dot animation starts after 4096 ms and then ticks every 1024 ms until Timer_Tick
            // sees four dots and cancels it.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {TimerMethod();}
            }, 4096, 1024);
            txtvw_status.setText(getString(R.string.msg_valid_proceed));
            UriLoad(sResp);
        }
    }
    /**
     * Posts a VLD request with the device ID, OS release and installed app version. The response
     * must carry an "AppVer" object keyed by the APP_VERSION resource; if CompareVer says the
     * installed version is not current, the update dialog appears and "Error" is returned.
     * Otherwise the push token is refreshed and the policy saved, and the whole response is
     * returned.
     */
    private String DeviceVld() {
        String sgRet = "Error";
        Lib.WriteLog(TAG, "DeviceVld");
        String sgDIVCID = Lib.DeviceIDGet(Lib.enmgDeviceID.Any, getBaseContext());
        txtvw_status.setText("Your device's ID \"" + sgDIVCID + "\" being validated..");
        String sgUri = getString(R.string.Uri_Vld2);
        try {
            String AppVer = Lib.installedAppVer(getBaseContext());
            String sResp = Lib.HtpPst(sgUri,
                    Integer.parseInt(getString(R.string.Uri_PORT)), "VLD", "{DvcId:\"" + sgDIVCID + "\",VerName:\"" + Build.VERSION.RELEASE + "\",InstalledAppVer:\"" + AppVer + "\"}");
            JSONObject jObjectvld = new JSONObject(sResp);
            final String AppVerServer = new JSONObject(jObjectvld.getString("AppVer")).getString(getString(R.string.APP_VERSION));
            Boolean isLatestVer = Lib.CompareVer(AppVerServer, AppVer);
            if(isLatestVer){
            }else{
                callDialog();
                return "Error";
            }

            String sPgwId = FirebaseInstanceId.getInstance().getToken();
            if (jObjectvld.getString("PushID").equals("NA")) {
                if (sPgwId != null) {
                    FCMIDService.IdRegHandler(getBaseContext(), sPgwId);
                }
            } else {
                String sParentId = jObjectvld.getString("PushID");
                if (sPgwId == null || ((sPgwId != null) && (!sParentId.equals(sPgwId)))) {
                    if (sPgwId != null) {
                        FCMIDService.IdRegHandler(getBaseContext(), sPgwId);
                    }
                }
            }
            // A Status holding "F:CONN:" is a server-side connection failure; the dialog is posted
            // through the handler and sgRet stays "Error".
            if (jObjectvld.getString("Status").indexOf("F:CONN:")>-1) {
                Lib.WriteLog(TAG, "DeviceVld| F:CONN");
                Date _oDate = new Date(System.currentTimeMillis());
                SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                String _sDate = _dateFormat.format(_oDate);
                this.sharedPref_pol.edit().putString("txtView","연결 오류 발생(DeviceVld Status=F:CONN) | " + _sDate).commit();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Lib.DlgShow(getString(R.string.lbl_connection) + " " + getString(R.string.lbl_fail), String.format(getString(R.string.msg_conn_unreachable_desc), getString(R.string.app_name)), Lib.enmgAction.Finish);
                    }
                });
            } else {
                // Lib.SavePol stores the policy fields from the response before the caller reads
                // them again in UriLoad.
                Lib.SavePol(jObjectvld, this);
                sgRet = sResp;
            }
        } catch (Exception e5) {
            Lib.WriteLog(TAG, "DeviceVld|catch 2: " + e5.toString());
            Date _oDate = new Date(System.currentTimeMillis());
            SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String _sDate = _dateFormat.format(_oDate);
            this.sharedPref_pol.edit().putString("txtView","연결 오류 발생(DeviceVld catch 2) | " + _sDate).commit();
            Lib.DlgShow(getString(R.string.lbl_connection) + " " + getString(R.string.lbl_fail), String.format(getString(R.string.msg_conn_unreachable_desc), getString(R.string.app_name)), Lib.enmgAction.Finish);
        }
        return sgRet;
    }

    /**
     * Applies the policy from the validation response and chooses the first page. Stored
     * credentials with auto-login enabled go through goLogIn with bgStartAutoLogin set, so
     * onPageFinished injects the login script. Otherwise a push link or the plain login page is
     * loaded. Nothing loads while an auto-login is already pending. A missing policy key throws
     * and shows an initialisation failure that ends the app.
     */
    private void UriLoad(String sResp) {
        Lib.WriteLog(TAG, "UriLoad");
        // Resets the shared last result to a one-element array holding null, so later screens
        // start without a stale "RESET" or "BACK".
        Lib.setResultLast(new String[1]);
        try {
            sharedPref = PreferenceManager.getDefaultSharedPreferences(CoviMobileApp.this);
            JSONObject jObjectvld = new JSONObject(sResp);
            iLogoutTime = jObjectvld.getInt("LogOutAutoTimeLimit");
            setPol_DocToImg(Boolean.parseBoolean(jObjectvld.getString("DocToImg")));
            // TempFileClear is "1" or "0"; the other flags are parsed with Boolean.parseBoolean,
            // so anything but "true" (in any case) reads as false.
            setTempFileClear(jObjectvld.getString("TempFileClear").equals("1"));
            setPol_AutoLogIn(Boolean.parseBoolean(jObjectvld.getString("LogInAuto")));
            setPol_AutoLogout(Boolean.parseBoolean(jObjectvld.getString("LogOutAuto")));
            setPol_UniqueID(Boolean.parseBoolean(jObjectvld.getString("UidBind")));
            sgUserID_db = jObjectvld.getString("Uid");
            if (!bgStartAutoLogin) {
                if (getPol_AutoLogIn()) {
                    if (sharedPref.getString("set_login", "").equals("1")) {
                        bgStartAutoLogin = true;
                        goLogIn(sharedPref.getString("setting_cred_uid", ""), sharedPref.getString("setting_cred_pwd", ""));
                    }else {
                        if(bgStartedPushClick){
                            webvw.loadUrl(sgPushGWLink);
                        } else {
                            goLogIn(null, null);
                        }
                    }
                } else {
                    if(bgStartedPushClick){
                        webvw.loadUrl(sgPushGWLink);
                    } else {
                        goLogIn(null, null);
                    }
                }
            }
            return;
        } catch (Exception e) {
            Lib.WriteLog(TAG, "UriLoad| catch: " + e.toString());
            Lib.DlgShow(getString(R.string.lbl_ini) + " " + getString(R.string.lbl_fail), getString(R.string.app_name) + getString(R.string.msg_inifail), Lib.enmgAction.Finish);
            return;
        }
    }
    /**
     * Runs the login on the current page: jQuery's $.getScript loads DoAutoLogin.js from the same
     * site and then calls GoLogin with the user ID, password and "ko" or "en". The values go
     * inside single-quoted JavaScript literals as they are.
     */
    private void doAutoLogIn(String lsUid, String lsPwd) {
        Lib.WriteLog(TAG, "doAutoLogIn");
        String lsLng = (Lib.enmLanguage == Lib.enmgLanguage.Korean) ? "ko" : "en";
        this.webvw.loadUrl("javascript: $.getScript('/WebSite/MDM/Js/DoAutoLogin.js',function(){GoLogin('"+lsUid+"','"+lsPwd+"', '"+lsLng+"');});");
    }
    /**
     * Decides which page to load for a login attempt; it does not send the credentials itself.
     * Missing or empty credentials load the login page. With the UniqueID policy the ID must match
     * the bound user, ignoring case, or a dialog appears and the login page loads. Otherwise the
     * push link is loaded if one came with the launch, else the login page.
     */
    private void goLogIn(String sLoginID, String sLoginPW) {
        Lib.WriteLog(TAG, "goLogIn");
        Boolean blLogin = false;
        try {
            if ((sLoginID == null) || (sLoginPW == null) ||
                    (sLoginID.equals("")) || (sLoginPW.equals(""))) {
                //자동로그인 설정사용, 미리 저장된 로그인 정보 없음
                this.webvw.loadUrl(getString(R.string.Uri_Login));
            } else {
                //자동로그인 설정사용, 미리 저장된 로그인 정보 존재
                sgLoginID = sLoginID;
                if (getPol_UniqueID()) {
                    if ((sgLoginID != null) && (sgUserID_db.toUpperCase().equals(sgLoginID.toUpperCase()))) {
                        blLogin = true;
                    } else {
                        //바인드된 기기ID와 로그인ID 불일치 존재
                        Lib.DlgShow(getString(R.string.lbl_loginfail), getString(R.string.msg_userIDdiff_desc), CoviMobileApp.this);
                        this.webvw.loadUrl(getString(R.string.Uri_Login));
                        return;
                    }
                } else {
                    blLogin = true;
                }
                if (blLogin) {
                    if ((sLoginID == null) || (sLoginPW == null) ||
                            (sLoginID.equals("")) || (sLoginPW.equals(""))) {
                        bgStartAutoLogin = false;
                    }
                    if(sgPushGWLink.equals("")){
                        this.webvw.loadUrl(getString(R.string.Uri_Login));
                    } else {
                        this.webvw.loadUrl(sgPushGWLink);
                    }
                }
            }
        } catch (Exception e6) {
            Lib.WriteLog(TAG, "goLogIn| catch 2:" + e6.toString());
        }
    }

    /**
     * Runs on the UI thread through TimerMethod and adds one dot to the status text per tick. Once
     * the text holds "...." it cancels the shared timer and clears the text, so a text that starts
     * with three dots stops after a single tick.
     */
    private Runnable Timer_Tick = new Runnable() {
        public void run() {
            try {
                if (txtvw_status.getText().toString().indexOf("....") == -1) {
                    txtvw_status.setText(txtvw_status.getText() + ".");
                } else {
                    timer.cancel();
                    txtvw_status.setText("");
                }
            } catch (Exception e) {
                Lib.WriteLog(TAG, "Timer_Tick catch: " + e.toString());
            }
        }
    };

    private void TimerMethod() {this.runOnUiThread(Timer_Tick);}
    /**
     * Replaces the shared timer with the idle check: the counter is zeroed and ActivityChk runs
     * after 1024 ms and then every 1024 ms. Timer tasks run on the Timer's own thread, so
     * ActivityChk moves the work to the UI thread.
     */
    private void TimerReset() {
        Lib.WriteLog(TAG, "TimerReset");
        try {
            if (timer != null) timer.cancel();
            timer = new Timer();
            txtvw_status.setText("null (TimerReset)");
            int_finish_cnt = 0;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ActivityChk();
                }
            }, 1024, 1024);
        } catch (Exception e) {
            Lib.WriteLog(TAG, "TimerReset| catch: " + e.toString());
        }
    }

    /**
     * One idle tick. With auto-logout, the user is warned when 10 and when 5 ticks remain, and the
     * app exits once the count passes iLogoutTime. For example a limit of 300 warns at ticks 290
     * and 295 and exits at tick 301. Without the policy, reaching the limit simply zeroes the
     * counter.
     */
    private Runnable ActivityChkAct = new Runnable() {
        public void run() {
            try {
                int_finish_cnt++;
                if (getPol_AutoLogout()) {
                    int timeLeft = iLogoutTime - int_finish_cnt;
                    if((timeLeft == 10) || (timeLeft == 5)){
                        Toast.makeText(getBaseContext(),
                                String.format(getString(R.string.msg_autoclose_noti),timeLeft,getString(R.string.app_name)),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                if (int_finish_cnt > iLogoutTime) {
                    if (getPol_AutoLogout()) {
                        Lib.FinishPrepare(CoviMobileApp.this, getBaseContext());
                        timer.cancel();
                        finish();
                        Lib.WriteLog(TAG, "ActivityChkAct 자동종료 정책으로 종료 ---------- finish");
                        System.exit(-1);
                    } else {
                        UpdateClose();
                    }
                } else {
                    // A scroll change between ticks counts as activity, but only when the previous
                    // sample was not 0; scrolling away from the very top is therefore noticed one
                    // tick later.
                    if ((getScrollYPre() != 0) && (getScrollYPre() != webvw.getScrollY())) {
                        UpdateClose();
                        setScrollYPre(webvw.getScrollY());
                        txtvw_status.setText("" + CoviMobileApp.int_finish_cnt);
                    } else {
                        setScrollYPre(webvw.getScrollY());
                        txtvw_status.setText("" + CoviMobileApp.int_finish_cnt);
                    }
                }
            } catch (Exception e) {
                Lib.WriteLog(TAG, "ActivityChkAct| catch:" + e.toString());
            }
        }
    };
    private void ActivityChk() {this.runOnUiThread(ActivityChkAct);}
    /**
     * Zeroes the idle counter; called on every touch, from the page's approval close and when the
     * limit passes without the auto-logout policy.
     */
    public static void UpdateClose() {
        Lib.WriteLog(TAG, "UpdateClose");
        int_finish_cnt = 0;
    }
    /**
     * Canonical paths resolve ".." and symbolic links, so "base/../x.png" ends up outside the base
     * and is refused. Adding the separator rejects the base folder itself and sibling folders such
     * as "base2". Any IOException counts as outside.
     */
    private static boolean isInsideFolder(String sBase, File target) {
        try {
            String basePath = new File(sBase).getCanonicalPath();
            return target.getCanonicalPath().startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * Zeroes the idle counter and stops the shared timer; if no timer exists yet, the exception is
     * caught and logged.
     */
    public static void ResetClose() {
        Lib.WriteLog(TAG, "ResetClose");
        int_finish_cnt=0;
        try {
            timer.cancel();
        } catch (Exception e9) {
            Lib.WriteLog(TAG, "ResetClose| catch:" + e9.toString());
        }
    }
    private void AppUpdate(){
        Lib.WriteLog(TAG, "AppUpdate");
        if (getString(R.string.Uri_AppUpdate).startsWith("market://")){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.Uri_AppUpdate)));
            startActivity(intent);
        }else{
            try {
                Lib.CreateFolder(getBaseContext());
                String appUpdateFolderPath = Environment.getExternalStorageDirectory()
                        + "/" + getString(R.string.APP_FOLDER_DIRECTORY) + "/" + getString(R.string.MDM_APK_NAME);
                final File appFile = new File(appUpdateFolderPath);
                // A stale APK from an earlier update is deleted so the new download replaces it.
                if (appFile.exists())
                    appFile.delete();
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.msg_update_wait));
                progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.procircle));
                progressDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            InputStream is = Lib.HtpSrmGet(getString(R.string.Uri_AppUpdate) + getString(R.string.MDM_APK_NAME), 80);
                            BufferedInputStream bis = new BufferedInputStream(is);
                            // The whole APK is buffered in memory one byte at a time and written
                            // to the file in one go after the stream ends.
                            ByteArrayBuffer baf = new ByteArrayBuffer(50);
                            int current = 0;
                            while ((current = bis.read()) != -1) {
                                baf.append((byte) current);
                            }
                            FileOutputStream fos = new FileOutputStream(appFile);
                            fos.write(baf.toByteArray());
                            fos.close();
                            bis.close();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(appFile), "application/vnd.android.package-archive");
                            progressDialog.dismiss();
                            startActivity(intent);
                        } catch (Exception e) {
                            Lib.WriteLog(TAG, "AppUpdate| catch: " + e.toString());
                            progressDialog.dismiss();
                            Lib.DlgShow(getString(R.string.lbl_fail), e.toString(), CoviMobileApp.this);
                        }
                    }
                }).start();
            } catch (Exception e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.Uri_AppUpdate)));
                startActivity(intent);
            }
        }
    }
    /**
     * Shown when DeviceVld finds a newer version. The dialog cannot be dismissed by tapping
     * outside: confirm starts AppUpdate, and cancel closes the activity, so the portal is never
     * loaded on an outdated app.
     */
    private void callDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.msg_update_confirm))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.lbl_confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    AppUpdate();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                )
                .setNegativeButton(getString(R.string.lbl_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                finish();
                            }
                        }
                );
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        // Codes 1001 to 1003 only warn on denial; the camera, recording or file action that asked
        // for the permission is not retried, so the user must trigger it again.
        switch (requestCode) {
            case 1001: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(getBaseContext(), getString(R.string.msg_permission_camera_deny), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 1002: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(getBaseContext(), getString(R.string.msg_permission_record_audio_deny), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 1003: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(getBaseContext(), getString(R.string.msg_permission_read_external_storage_deny), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 1004: {
                // Registration goes ahead whatever the user chose, and "permission_alert" = "Y"
                // keeps later launches from asking again.
                deviceRegistCheck();
                sharedPref.edit().putString("permission_alert", "Y").commit();
                return;
            }
            case 1005: {
                // Answers the geolocation callback saved in onGeolocationPermissionsShowPrompt,
                // granting or refusing location to the page.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    geolocationCallback.invoke(geolocationOrigin, true, false);
                } else {
                    geolocationCallback.invoke(geolocationOrigin, false, false);
                    Toast.makeText(getBaseContext(), getString(R.string.msg_permission_location_deny), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * The methods the page calls through window.HybridApp; they run on a WebView worker thread
     * rather than the UI thread, which is why several post their UI work through handler or
     * webvw.post.
     */
    private class WebToApp {
        @JavascriptInterface
        public void FlDn(String FULL_URI, String FILENAME, String CVT, String FLEID) {
            Lib.WriteLog(TAG, "WebToApp| FlDn | " + FILENAME + ", " + FULL_URI);
            Lib.WriteLog(TAG, "WebToApp| FlDn | " + CVT + ", " + FLEID);
            if (!Lib.getMediaMount()) {
                Lib.DlgShow(getString(R.string.lbl_usb_inused), getString(R.string.msg_usb_inused_noti), CoviMobileApp.this);
            } else {
                FlDn(FULL_URI, FILENAME, CVT, FLEID, "Web");
            }
        }
        @JavascriptInterface
        public void FlDn(final String FULL_URI, String FILENAME, String CVT, String FLEID, String sourceType) {
            Lib.WriteLog(TAG, "WebToApp| FlDn | " + FILENAME + ", " + FULL_URI);
            Lib.WriteLog(TAG, "WebToApp| FlDn | " + CVT + ", " + FLEID + ", " + sourceType);
            if (!Lib.getMediaMount()) {
                Lib.DlgShow(getString(R.string.lbl_usb_inused), getString(R.string.msg_usb_inused_noti), CoviMobileApp.this);
            } else {
                // The arguments are passed in the order the download task reads them: URI, file
                // name, converter type, file ID, source type.
                new AsyncTaskFileDownload().execute(FULL_URI, FILENAME, CVT, FLEID, sourceType);
            }
        }

        @JavascriptInterface
        public void FlSel(final String sSessionId, final int iMaxCnt, final int iCurFileCnt, final String sFileExtFilter, final String sFileNameFilter, final int iMaxFileSize, final int iLimitFileSize, final int iCurFileSize, final int iLimitFileName){
            Lib.WriteLog(TAG, "WebToApp| FlSel -FileInfo:" + sSessionId + "," + "최대개수:" + iMaxCnt + "," + "업로드된개수:" + iCurFileCnt + "," + "전체최대용량:" + iMaxFileSize + "," + "개별최대용량:" + iLimitFileSize + "," + "업로드된용량:" + iCurFileSize);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getBaseContext().checkSelfPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        1003);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!Lib.getMediaMount()) {
                            Lib.DlgShow(getString(R.string.lbl_usb_inused), getString(R.string.msg_usb_inused_noti), CoviMobileApp.this);
                        } else {
                            try {
                                Intent intent = new Intent();
                                intent.setClass(CoviMobileApp.this, UpFileList.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("SessionID", sSessionId);
                                bundle.putInt("MaxCount", iMaxCnt);
                                bundle.putInt("CurrCount", iCurFileCnt);
                                bundle.putString("FileExtFilter", sFileExtFilter);
                                bundle.putString("FileNameFilter", sFileNameFilter);
                                bundle.putInt("MaxFileSize", iMaxFileSize * 1024 * 1024);
                                bundle.putInt("LimitFileSize", iLimitFileSize * 1024 * 1024);
                                bundle.putInt("CurrFileSize", iCurFileSize);
                                bundle.putInt("LimitFileName", iLimitFileName);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 11);
                            } catch (Exception e) {
                                Lib.DlgShow(getString(R.string.lbl_fail), e.toString(), CoviMobileApp.this);
                            }
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void FlSelCam(final String sessionId, final String boardTitle, final int maxSize, final int limitSize, final int currSize, final int limitNameSize){
            Lib.WriteLog(TAG, "WebToApp|FlSelCam");
            if (!Lib.getMediaMount()) {
                Lib.DlgShow(getString(R.string.lbl_usb_inused), getString(R.string.msg_usb_inused_noti), CoviMobileApp.this);
            } else {
                CoviMobileApp.igMaxFileSize = maxSize * 1024 * 1024;
                CoviMobileApp.igLimitFileSize = limitSize * 1024 * 1024;
                CoviMobileApp.igCurrFileSize = currSize;

                String sBase = Environment.getExternalStorageDirectory() + "/" + getString(R.string.APP_FOLDER_DIRECTORY) + "/";
                String sPath = sBase;
                if (boardTitle != null) {
                    sPath += (boardTitle + "_");
                }
                String datetime = Lib.NowGet("");
                sPath += datetime;
                sPath += ".png";
                // The board title comes from the page and may hold path separators or "..", so the
                // finished path must still resolve inside the app folder.
                if (!isInsideFolder(sBase, new File(sPath))) {
                    Lib.DlgShow(getString(R.string.lbl_fail), "Invalid file name: " + sPath, CoviMobileApp.this);
                    return;
                }
                Lib.setSessionID(sessionId);
                Lib.setPath(sPath);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getBaseContext().checkSelfPermission(
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(
                            new String[]{Manifest.permission.CAMERA},
                            1001);
                } else {
                    Intent intent = new Intent(CoviMobileApp.this, UpCamera.class);
                    startActivityForResult(intent, 80);
                }
            }
        }

        @JavascriptInterface
        public void FlSelRec(final String sSessionId, final String sBoardTitle, final int maxSize, final int limitSize, final int currSize, final int limitFileName){
            Lib.WriteLog(TAG, "WebToApp|FlSelRec");
            if (!Lib.getMediaMount()) {
                Lib.DlgShow(getString(R.string.lbl_usb_inused), getString(R.string.msg_usb_inused_noti), CoviMobileApp.this);
            } else {
                CoviMobileApp.igMaxFileSize = maxSize * 1024 * 1024;
                CoviMobileApp.igLimitFileSize = limitSize * 1024 * 1024;
                CoviMobileApp.igCurrFileSize = currSize;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getBaseContext().checkSelfPermission(
                        Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            1002);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!Lib.getMediaMount()) {
                                Lib.DlgShow(getString(R.string.lbl_usb_inused),
                                        getString(R.string.msg_usb_inused_noti), CoviMobileApp.this);
                            } else {
                                try {
                                    Intent intent = new Intent(CoviMobileApp.this, UpRecord.class);
                                    Bundle bundle = new Bundle();

                                    String sBase = Environment.getExternalStorageDirectory() + "/" + getString(R.string.APP_FOLDER_DIRECTORY) + "/";
                                    String sPath = sBase;
                                    if (sBoardTitle != null) {
                                        sPath += (sBoardTitle + "_");
                                    }
                                    String datetime = Lib.NowGet("");
                                    sPath += datetime;
                                    sPath += ".mp4";
                                    if (!isInsideFolder(sBase, new File(sPath))) {
                                        throw new IOException("Invalid file name: " + sPath);
                                    }
                                    Lib.setSessionID(sSessionId);
                                    Lib.setPath(sPath);
                                    bundle.putString("Path", sPath);
                                    startActivityForResult(intent, 90);
                                } catch (Exception e) {
                                    Lib.DlgShow(getString(R.string.lbl_fail), e.toString(), CoviMobileApp.this);
                                }
                            }
                        }
                    });
                }
            }
        }

        @JavascriptInterface
        public boolean GetUidBindChk(String sLoginID) {
            Lib.WriteLog(TAG, "WebToApp| GetUidBindChk");
            Boolean blLogin = false;
            if (getPol_UniqueID()) {
                if ((sLoginID == null) || (sgUserID_db.toUpperCase().equals(sLoginID.toUpperCase()))) {
                    blLogin = true;
                } else {
                    //바인드된 기기ID와 로그인ID 불일치 존재
                    Lib.DlgShow(getString(R.string.lbl_loginfail), getString(R.string.msg_userIDdiff_desc), CoviMobileApp.this);
                    blLogin = false;
                }
            } else {
                blLogin = true;
            }
            return blLogin;
        }

        @JavascriptInterface
        public String GetAppLang(){
            Lib.WriteLog(TAG, "WebToApp| GetAppLang");
            return (Lib.enmLanguage == Lib.enmgLanguage.Korean) ? "ko" : "en";
        }

        /**
         * 메인메뉴 종료버튼 핸들러
         **/
        @JavascriptInterface
        public void CloseMDM() {
            Lib.WriteLog(TAG, "WebToApp| CloseMDM");
            webvw.stopLoading();
            Lib.FinishPrepare(CoviMobileApp.this, getBaseContext());
            ResetClose();
            finish();
            Lib.WriteLog(TAG, "CloseMDM - 종료버튼 클릭으로 종료 ---------- finish");
            System.exit(-1);
        }

        /**
         * 전자결재 Close버튼 핸들러
         **/
        @JavascriptInterface
        public void CloseApproval() {
            Lib.WriteLog(TAG, "WebToApp| CloseApproval");
            // The back navigation is posted to the WebView's thread because this method is called
            // from a JavaScript worker thread.
            UpdateClose();
            webvw.post(new Runnable() {
                public void run() {
                    onBackPressed();
                }
            });
        }

        /**
         * 전자결재 로그인ID 전달
         **/
        @JavascriptInterface
        public void SetLoginIDLanguage(String sLoginID, String sLang) {
            Lib.WriteLog(TAG, "WebToApp| SetLoginIDLanguage - sLoginID: " + sLoginID + ", sLang: " + sLang);
            sharedPref = PreferenceManager.getDefaultSharedPreferences(CoviMobileApp.this);
            sharedPref.edit().putString("MailAttachedID", sLoginID).commit();

            String set_lng = "1";
            if (sLang.equalsIgnoreCase("ko")) {
                Lib.enmLanguage = Lib.enmgLanguage.Korean;
                set_lng = "0";
            } else {
                Lib.enmLanguage = Lib.enmgLanguage.English;
                set_lng = "1";
            }
            sharedPref.edit().putString("set_lng", set_lng).commit();
            Lib.LocaleSet(getBaseContext(), Lib.enmLanguage);
        }

        /**
         * 자동로그인
         **/
        @JavascriptInterface
        public void doAutoLogin_Loadjs() {
            Lib.WriteLog(TAG, "WebToApp| doAutoLogin_Calljs | ");
            // Clearing the flag here stops onPageFinished from injecting the login script again.
            bgStartAutoLogin = false;
        }
    }
    /**
     * Uploads the file at Lib.getPath() as multipart form data to Uri_Upload followed by the
     * session ID, then adds the file to the page's attachment table. Size checks and failures
     * leave isTaskFinished false and put the message in sTmp, which onPostExecute shows.
     */
    class AsyncTaskFileUpload extends AsyncTask<String,Void,Void> {
        private ProgressDialog FlUp_progressDialog;
        private int iByteRead=0, iByteAvailable=0, iBuffSize=0, iFlSize=0, iChkFlSize=0, iBuffSizeMax=1024*1024;
        private byte abyt[]=null;
        private String sPath="", sTmp="", sUrl = "";
        private boolean isTaskFinished = false;
        private URL url=null;
        private HttpURLConnection conn=null;
        private DataOutputStream output=null;
        private File file = null;
        private FileInputStream filestr=null;
        public int getFlSize() { return iFlSize; }

        @Override
        protected Void doInBackground(String... pars) {
            Lib.WriteLog(TAG, "AsyncTaskFileUpload| doInBackground");
            try {
                sUrl = getString(R.string.Uri_Upload) + Lib.getSessionID();
                sPath = pars[0];
                SharedPreferences.Editor prefsEditor = Lib.act_covimobileapp.sharedPref.edit();
                // The folder of the uploaded file is saved as "setting_fol_last".
                prefsEditor.putString("setting_fol_last", Lib.SegmentGet(sPath, Lib.enmgSegment.FolderHierarchy));
                prefsEditor.commit();

                file = new File(sPath);
                iFlSize = (int) file.length();
                // Checks both the per-file limit and the total. With a 5 MB limit (5242880) and 3
                // MB already uploaded, a 2.5 MB file passes the per-file check, but 3145728 +
                // 2621440 = 5767168 exceeds a 5 MB total, so it is refused.
                iChkFlSize = igCurrFileSize + iFlSize;
                if (iFlSize > igLimitFileSize) {
                    sTmp = String.format(getString(R.string.msg_fileupload_maxsize), Lib.FormattedFileSize(igLimitFileSize));
                    return null;
                }
                if (iChkFlSize > igMaxFileSize) {
                    sTmp = String.format(getString(R.string.msg_fileupload_maxsize), Lib.FormattedFileSize(igMaxFileSize));
                    return null;
                }
                filestr=new FileInputStream(file);
                url = new URL(sUrl);
                conn=(HttpURLConnection)url.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                // Chunked streaming with 0 uses the default chunk size, so the file body is sent
                // as it is read rather than buffered for a Content-Length.
                conn.setChunkedStreamingMode(0);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
                output=new DataOutputStream(conn.getOutputStream());
                output.writeBytes("--*****" + Lib.sgLineEnd);
                // Only the URL-encoded file name, never the local folder, goes into the
                // Content-Disposition header.
                sPath = Lib.SegmentGet(sPath,Lib.enmgSegment.FileNameAndExt);
                sPath = URLEncoder.encode(sPath, "UTF-8");
                output.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + sPath + "\"" + Lib.sgLineEnd);
                output.writeBytes(Lib.sgLineEnd);
                iByteAvailable=filestr.available();
                // The buffer is sized from the bytes still available, capped at 1 MB. Later reads
                // never need more because the remainder only shrinks. When nothing remains, a
                // zero-length read returns 0 and ends the loop; an empty file sends an empty part.
                iBuffSize=Math.min(iByteAvailable, iBuffSizeMax);
                abyt=new byte[iBuffSize];
                iByteRead=filestr.read(abyt, 0, iBuffSize);
                while (iByteRead > 0) {
                    output.write(abyt, 0, iByteRead);
                    iByteAvailable=filestr.available();
                    iBuffSize=Math.min(iByteAvailable, iBuffSizeMax);
                    iByteRead=filestr.read(abyt, 0, iBuffSize);
                }
                output.writeBytes(Lib.sgLineEnd);
                output.writeBytes("--*****--" + Lib.sgLineEnd);
                // The response is read to the end so the request completes; its content is not
                // used.
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String strline;
                while ((strline = in.readLine()) != null) {//한줄씩읽기.
                    sb.append(strline + "\n");
                }
                filestr.close();
                output.flush();
                output.close();
                in.close();
                conn.disconnect();
                isTaskFinished = true;
            } catch (Exception e) {
                Lib.WriteLog(TAG, "AsyncTaskFileUpload| doInBackground| catch:" + e.toString());
                sTmp = e.toString();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FlUp_progressDialog = ProgressDialog.show(CoviMobileApp.this,"",getString(R.string.msg_dataload_wait));
            FlUp_progressDialog.setCancelable(true);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (isTaskFinished) {
                // An empty file is uploaded but not added to the table. The entry uses the same
                // "name|ext|size|path;" format as the picker results, with the path
                // "/<session>/<name>".
                if(iFlSize>0) {
                    String fl_ID_SY = "/%1$s/%2$s";
                    sTmp = String.format(fl_ID_SY, Lib.getSessionID(), Lib.SegmentGet(Lib.getPath(),Lib.enmgSegment.FileNameAndExt));
                    String lsFilename = Lib.SegmentGet(Lib.getPath(),Lib.enmgSegment.FileNameAndExt);
                    String lsFileExt = Lib.SegmentGet(Lib.getPath(),Lib.enmgSegment.ExtensionOnly);
                    String lsFileSize = String.valueOf(iFlSize);
                    String lsFilePath = sTmp;
                    String lsTmp = lsFilename + "|" + lsFileExt + "|" + lsFileSize + "|" + lsFilePath + ";";
                    webvw.loadUrl("javascript: DrawImageTable('"+lsTmp+"');");
                }
            } else {
                Lib.DlgShow(getString(R.string.lbl_fail), sTmp, CoviMobileApp.this);
            }
            if(null != FlUp_progressDialog) FlUp_progressDialog.dismiss();
        }
    }
    /**
     * Opens an attachment the page asked for. With the DocToImg policy and a convertible
     * extension, it builds an intent for the converter matching the type ("0", "1" or "2").
     * Otherwise it downloads the file into the app folder and opens it with a matching app. Errors
     * are logged and shown in dialogs.
     */
    class AsyncTaskFileDownload extends AsyncTask<String,Void,Void> {
        private ProgressDialog FlDn_progressDialog;
        private String fileExt;
        private String sUri, sFileName, sConverterType, sFID, sException, sPathBase;
        private String sSourceType;
        private boolean bCheckFileExtDoc = false;
        private boolean isTaskFinished = false;
        private Intent intent = null;
        private Bundle bundle = null;
        private File file = null;

        @Override
        protected Void doInBackground(String... pars) {
            Lib.WriteLog(TAG, "AsyncTaskFileDownload| doInBackground");
            String sgDIVCID = Lib.DeviceIDGet(Lib.enmgDeviceID.Any, getBaseContext());
            String sgUri = getString(R.string.Uri_Vld2);
            String sResp = "";
            try{
                sUri = pars[0];
                sFileName = pars[1];
                sConverterType = pars[2];
                sFID = pars[3];
                sSourceType = pars[4];
                sPathBase = Environment.getExternalStorageDirectory() + "/" + getString(R.string.APP_FOLDER_DIRECTORY) + "/";
                sharedPref = PreferenceManager.getDefaultSharedPreferences(CoviMobileApp.this);
                Lib.CreateFolder(getBaseContext());
                if (!Lib.getMediaMount()) {
                    Lib.DlgShow(getString(R.string.lbl_usb_inused), getString(R.string.msg_usb_inused_noti), CoviMobileApp.this);
                    return null;
                }

                // 변환 유형별 변환 대상 확장자 확인
                this.fileExt = Lib.SegmentGet(sFileName, Lib.enmgSegment.ExtensionOnly).toLowerCase(Locale.US);
                // Each converter type has its own extension list: type 0 adds tif, tiff and jpeg;
                // type 1 has jpeg and tiff but not tif; type 2 adds bmp and dwg but lacks jpeg and
                // tiff. Any other type leaves bCheckFileExtDoc false, so only types 0 to 2 reach
                // the conversion branch.
                if (sConverterType.equals("0")) {
                    if (fileExt.equals("hwp") || fileExt.equals("pdf") || fileExt.equals("doc") || fileExt.equals("docx") || fileExt.equals("ppt") || fileExt.equals("pptx") || fileExt.equals("xls") || fileExt.equals("xlsx") || fileExt.equals("txt") || fileExt.equals("png") || fileExt.equals("jpg") || fileExt.equals("jpeg") || fileExt.equals("gif") || fileExt.equals("tif") || fileExt.equals("tiff")) {
                        bCheckFileExtDoc = true;
                    }
                } else if(sConverterType.equals("1")) {
                    if (fileExt.equals("hwp") || fileExt.equals("pdf") || fileExt.equals("doc") || fileExt.equals("docx") || fileExt.equals("ppt") || fileExt.equals("pptx") || fileExt.equals("xls") || fileExt.equals("xlsx") || fileExt.equals("txt") || fileExt.equals("png") || fileExt.equals("jpeg") || fileExt.equals("jpg") || fileExt.equals("gif") || fileExt.equals("tiff")) {
                        bCheckFileExtDoc = true;
                    }
                } else if(sConverterType.equals("2")) {
                    if (fileExt.equals("hwp") || fileExt.equals("pdf") || fileExt.equals("doc") || fileExt.equals("docx") || fileExt.equals("ppt") || fileExt.equals("pptx") || fileExt.equals("xls") || fileExt.equals("xlsx") || fileExt.equals("txt") || fileExt.equals("png") || fileExt.equals("bmp") || fileExt.equals("jpg")||fileExt.equals("gif") || fileExt.equals("tif") || fileExt.equals("dwg")) {
                        bCheckFileExtDoc = true;
                    }
                }
                //메일첨부파일 사용자ID Parameter 추가
                if (sUri.toUpperCase(Locale.US).contains("/MAIL/")) {
                    sUri += "&userid=" + sharedPref.getString("MailAttachedID", "");
                } else {
                    if(getString(R.string.Use_indimail).equals("Y")){
                        if (sUri.toLowerCase(Locale.US).contains(getString(R.string.Uri_indimail))) {
                            sUri += "&userid=" + sharedPref.getString("MailAttachedID", "");
                        }
                    }
                }
                Lib.WriteLog(TAG, "AsyncTaskFileDownload| fullUri=>" + sUri);
                if (getPol_DocToImg() && bCheckFileExtDoc) {
                    try{
                        // The DCON request only reports the conversion to the server; its response
                        // is logged and not used.
                        sResp = Lib.HtpPst(sgUri, Integer.parseInt(getString(R.string.Uri_PORT)),
                                "DCON", "{DvcId:\"" + sgDIVCID + "\",FullURL:\"" + sUri + "\"}");
                        Lib.WriteLog(TAG, "AsyncTaskFileDownload| sResp(파일변환): " + sResp);
                    }catch (final Exception e) {
                        Lib.WriteLog(TAG, "AsyncTaskFileDownload| catch(파일변환): " + e.toString());
                    }
                    bundle = new Bundle();
                    if(sConverterType.equals("0")) {
                        bundle.putString("FlExt", fileExt);
                        bundle.putString("FullURI", sUri);
                        intent = new Intent(CoviMobileApp.this, DocToImageConvert.class);
                        intent.putExtras(bundle);
                    }else if(sConverterType.equals("1")) {
                        bundle.putString("FlID", sFID);
                        bundle.putString("FlExt", fileExt);
                        bundle.putString("FullURI", sUri);
                        intent = new Intent(CoviMobileApp.this, DocToImageConvert1.class);
                        intent.putExtras(bundle);
                    }else if(sConverterType.equals("2")) {
                        //1. WebService : 변환서버로 파일전환요청
                        sResp = Lib.HtpPst(getString(R.string.Uri_DocConverterServer_type2_Server), Integer.parseInt(getString(R.string.Uri_PORT)),
                                "CONVERT", "{SourceType:\"" + sSourceType + "\",Url:\"" + sUri + "\",Extension:\"."+fileExt+"\",UserID:null,Password:null}");
                        Lib.WriteLog(TAG, "AsyncTaskFileDownload| type2 sResp: " + sResp);

                        //2. 변환서버 연결앱에 전달후 Result WebPage Open
                        String sUrl = "Error";
                        try{
                            JSONObject jObjectvld = new JSONObject(sResp);
                            sUrl = getString(R.string.Uri_DocConverterServer_type2_Viewer)
                                    + fileExt
                                    + "/" + jObjectvld.getString("SourceType")
                                    + "/" + URLEncoder.encode(jObjectvld.getString("Url"),"UTF-8");
                            Lib.WriteLog(TAG, "AsyncTaskFileDownload| type2 sUrl: " + sUrl);
                            intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(sUrl));
                        }
                        catch(Exception e){
                            Lib.WriteLog(TAG,"WebToApp| AsyncTaskFileDownload-type2-catch - " + e.toString());
                            intent = new Intent(Intent.ACTION_VIEW,Uri.parse(getString(R.string.Uri_DocConverterServer_type2_Install)));
                        }
                    }
                    isTaskFinished = true;
                    return null;
                }

                //Download창을 OPEN할 수 있도록 WRITE_STORAGE권한이 필요함
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getBaseContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1003);
                } else {
                    try{
                        // The TRDT request reports the download to the server; its response is
                        // only logged.
                        sResp = Lib.HtpPst(sgUri, Integer.parseInt(getString(R.string.Uri_PORT)),
                                "TRDT", "{DvcId:\"" + sgDEVICEID + "\",Type:\"FileDown\",FullURL:\"" + sUri + "\"}");
                        Lib.WriteLog(TAG, "AsyncTaskFileDownload| sResp(파일다운): " + sResp);
                    }catch (final Exception e) {
                        Lib.WriteLog(TAG, "AsyncTaskFileDownload| catch(파일다운): " + e.toString());
                    }

                    // 모든 파일 다운로드 처리
                    try {
                        File target = new File(sPathBase + sFileName);
                        // The file name comes from the page, so the target must resolve inside the
                        // app folder before anything is written.
                        if (!isInsideFolder(sPathBase, target)) {
                            throw new IOException("Invalid file name: " + sFileName);
                        }
                        // '+' in the URI becomes "%20" so spaces encoded as '+' survive the
                        // request. The whole file is buffered in memory one byte at a time and
                        // written after the stream ends.
                        InputStream is = Lib.HtpSrmGet(sUri.replace("+", "%20"), 80);
                        BufferedInputStream bis=new BufferedInputStream(is);
                        ByteArrayBuffer baf=new ByteArrayBuffer(50);

                        int current=0;
                        while((current=bis.read())!=-1){
                            baf.append((byte)current);
                        }
                        file = target;
                        FileOutputStream fos=new FileOutputStream(file);
                        fos.write(baf.toByteArray());
                        bis.close();
                        fos.close();
                    }catch(final ActivityNotFoundException e){
                        sException = "ActivityNotFoundException-" + e.toString();
                        Lib.DlgShow(getString(R.string.lbl_fail), "doInBackground| No proper application.", CoviMobileApp.this);
                    }catch(final IOException e){
                        sException = "IOException-" + e.toString();
                        Lib.WriteLog(TAG, "AsyncTaskFileDownload| catch: " + e.toString());
                        Lib.DlgShow(getString(R.string.lbl_fail), "doInBackground| " + e.toString(), CoviMobileApp.this);
                    }
                }
                // Set even when the inner download failed, since those errors were already
                // reported above; only an exception from the outer steps leaves it false.
                isTaskFinished = true;
            }catch(Exception e){
                Lib.WriteLog(TAG, "AsyncTaskFileDownload| catch: " + e.toString());
            }

            return null;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FlDn_progressDialog = ProgressDialog.show(CoviMobileApp.this,"",getString(R.string.msg_dataload_wait));
            FlDn_progressDialog.setCancelable(true);
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(isTaskFinished){
                // Converted documents open straight into the intent built in doInBackground.
                // Otherwise the downloaded file is opened by MIME type, after a notice when the
                // policy is on but the extension can't be converted.
                if (getPol_DocToImg() && bCheckFileExtDoc) {
                    startActivity(intent);
                } else {
                    if (getPol_DocToImg())
                        Toast.makeText(getBaseContext(),String.format(getString(R.string.msg_notsupported_extension),getString(R.string.APP_FOLDER_DIRECTORY)),Toast.LENGTH_LONG).show();

                    try {
                        Uri data = Uri.fromFile(file);
                        String mime = Lib.MimeGet(fileExt);

                        intent = new Intent(android.content.Intent.ACTION_VIEW);
                        intent.setAction(android.content.Intent.ACTION_VIEW);

                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        intent.setDataAndType(data, mime);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // Lib.TypeSupp decides whether an app can open the intent. The idle timer
                        // is stopped while another app shows the file, and onResume restarts it
                        // because bgAfterFileView is set.
                        if (Lib.TypeSupp(intent)) {
                            bgAfterFileView = true; /*파일 VIEW*/
                            timer.cancel();
                            startActivity(intent);
                        } else {
                            Lib.DlgShow(getString(R.string.lbl_fail), String.format(getString(R.string.msg_notfound_app),getString(R.string.APP_FOLDER_DIRECTORY)), CoviMobileApp.this);
                        }
                    } catch (Exception e) {

                    }
                }
            }else{
                // Reached only when an exception stopped the task before isTaskFinished was set;
                // sException may then still be null.
                Lib.DlgShow(getString(R.string.lbl_fail), sException, CoviMobileApp.this);
            }
            if(null != FlDn_progressDialog) FlDn_progressDialog.dismiss();
        }
    }
    /**
     * Keeps navigation to the portal's own host inside the WebView and hands everything else to
     * other apps. After each page load it handles the auto-login, menu history, wake lock and idle
     * timer.
     */
    private class WebvwClient extends WebViewClient {

        /**
         * Worked out when the client is built in WebvwIni; the host of Uri_MobileMain decides
         * which links stay inside the WebView.
         */
        final String indexUrl = getString(R.string.Uri_MobileMain);
        final String indexHost = Uri.parse(indexUrl).getHost();

        /**
         * Compares hosts ignoring case. Empty URLs and URLs without a host, such as about:blank,
         * never match.
         */
        private boolean isSameWithIndexHost(String url, String indexHost) {
            if (TextUtils.isEmpty(url)) return false;

            Uri uri = Uri.parse(url);
            if (uri != null && !TextUtils.isEmpty(uri.getHost())) {
                return uri.getHost().equalsIgnoreCase(indexHost);
            }

            return false;
        }

        /**
         * tel: links start a call directly and mailto:/sms: links open the composer; any other
         * host opens in an external app. Returning false lets the WebView load same-host pages
         * itself.
         */
        private boolean handleUrlLoading(WebView view, String url) {
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                startActivity(intent);
                return true;
            } else if (url.startsWith("mailto:") || url.startsWith("sms:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                startActivity(intent);
                return true;
            } else if (!isSameWithIndexHost(url, indexHost)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }

            return false;
        }

        /**
         * Newer platforms call the WebResourceRequest form and older ones the String form; both
         * share handleUrlLoading.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final WebResourceRequest request) {
            return handleUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            return handleUrlLoading(webview, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Lib.WriteLog(TAG, "onPageFinished| " + url);
            // Cookies are flushed after every page so the session survives a restart.
            CookieSyncManager.getInstance().sync();
            try{
                webvw.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                final String CurrUrl = webvw.getUrl();
                if((!(url.toUpperCase(Locale.US).indexOf("NULL")>-1)) &&
                        (!(url.toUpperCase(Locale.US).indexOf("/AUTHENTICATION")>-1)) &&
                        (!(url.toUpperCase(Locale.US).indexOf("/LOGOUT")>-1))) {
                    webvw.setVisibility(View.VISIBLE);
                }
                // A pending auto-login is consumed here: the script is injected into the page that
                // just loaded, and the rest of the bookkeeping is skipped for this load.
                if (bgStartAutoLogin) {
                    bgStartAutoLogin = false;
                    sharedPref = PreferenceManager.getDefaultSharedPreferences(CoviMobileApp.this.getBaseContext());
                    doAutoLogIn(sharedPref.getString("setting_cred_uid", ""), sharedPref.getString("setting_cred_pwd", ""));
                    return;
                }else {
                    // A page whose URL equals the previous one (for example a refresh) is not
                    // recorded again and does not restart the idle timer.
                    if (CurrUrl.equals(getUriPrev())) {
                        return;
                    } else {
                        setUriPrev(CurrUrl);
                    }
                    if (wakeLock == null) {
                        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "autologout");
                        wakeLock.acquire();
                    }
                    // Each new page restarts the idle count from zero.
                    timer.cancel();
                    TimerReset();
                }
            }catch (Exception e){
                Lib.WriteLog(TAG, "onPageFinished| catch: " + e.toString());
            }
            if (progressBar.isShown()) {
                progressBar.setVisibility(View.INVISIBLE);
            }
            // If the dot animation has reached four dots the timer is stopped; this also covers a
            // page that finishes before Timer_Tick has run.
            if (txtvw_status.getText().toString().indexOf("....") > -1) {
                timer.cancel();
            }
            view.setVisibility(View.VISIBLE);
        }
        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            Lib.WriteLog(TAG, "onPageStarted| " + url);
            // Approval form pages start at 50% zoom.
            if(url.contains("/Approval/Forms/")) {
                view.setInitialScale(50);
            }

            try {
                Date oDate = new Date(System.currentTimeMillis());
                setProgressShownAt(oDate);
            }catch (Exception e) {
                Lib.WriteLog(TAG, "onPageStarted|catch:" + e.toString());

                if(progressDialog != null)
                    progressDialog.hide();

                if (progressBar.isShown()) {progressBar.setVisibility(View.INVISIBLE);}
            }

            super.onPageStarted(view, url, favicon);
        }
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Lib.WriteLog(TAG, "onReceivedError| url: " + failingUrl + ", Description: " + description);
            if (progressBar.isShown()) {progressBar.setVisibility(View.INVISIBLE);}
        }
        @Override
        public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {
            Lib.WriteLog(TAG, "onReceivedSslError| error: " + error.toString());
            // Any certificate error cancels the load, so pages with invalid certificates are never
            // shown.
            handler.cancel();
        }
    }
}
