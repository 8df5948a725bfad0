package com.ValdaRex.drbworld;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Stack;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static members and a private constructor, so every field here is one process-wide value
 * shared by all callers, with no synchronization around reads or writes.
 */
public class Lib {

	/** Language Opcion */
	enum enmgLanguage {
		/**
		 * The two languages LocaleSet can switch to; each maps to the matching java.util.Locale
		 * constant.
		 */
		English, Korean
	}
	/** Action Opcion */
	enum enmgAction {
		/**
		 * Chooses the dialog button behaviour in DlgShow: Finish closes act_covimobileapp when
		 * confirmed, Null only dismisses the dialog.
		 */
		Finish, Null
	}
	/** Device Number Opcion */
	enum enmgDeviceID {
		/**
		 * Selects the identifier DeviceIDGet reads; Any tries IMEI first, then the SIM serial,
		 * then the Android ID, taking the first one that is non-empty.
		 */
		IMEI, USIM, Android, Any
	}
	/** Wipe Opcion */
	enum enmgWipe {
		PermissionGet, WipeExecute
	}
	/** Mime Type Opcion */
	enum enmgMimeType {
		/**
		 * Extensions MimeGet accepts. The lookup uses valueOf on the lowercased extension, so a
		 * constant must match exactly; any other extension throws inside MimeGet and gives an
		 * empty string.
		 */
		accdb, ai, aif, aifc, aiff, amr, application, au, avi, bin, bmp, cab, ccad, cdf, csh, css, deploy
		, doc, docm, docx, dvi, dwg, dxf, eps, etx, gif, gzip, htm, html, hwp, ief, jpe, jpeg, jpg, js
		, latex, log, man, manifest, me, mif, mdb, mov, movie, mp4, mpe, mpeg, mpg, ms, pbm, pdf, pgm
		, png, pnm, ppm, ppt, pptm, pptx, ps, pub, qt, ras, rgb, roff, rtf, rtx, snd, src, svg, t, tcl
		, tex, texi, texinfo, tif, tiff, tr, tsv, txt, wav, xaml, xap, xbap, xbm, xpm, xht, xhtml, xls
		, xlsm, xlsx, xml, xps, xsl, xwd, zip, mp3, wma
	}
	/** Segement Opcion */
	enum enmgSegment {
		/**
		 * Which part of a URL path SegmentGet returns; the worked example there shows each value.
		 */
		FullPath, FolderHierarchy, FolderNameOnly, FileNameAndExt, FileNameOnly, ExtensionOnly
	}
	/** Response Opcion */
	enum enmgResp {
		Candidated, Disabled, Error, Invalid, Lost, Unregistered, Auto
	}

	private static String TAG_lib = "Lib";
	/**
	 * WriteLog prints nothing while this is false; no method here changes it.
	 */
	private static boolean NEED_LOG = true;	// Log일 경우 True, Release일 경우 False
	/**
	 * Holds the array reference given to setResultLast as it is, so later changes to that array
	 * are seen through getResultLast.
	 */
	private static String[] sagResultLast;
	/**
	 * Constant true, so the inner check in WriteLog always passes and only NEED_LOG decides.
	 */
	public static final boolean bJavaMode = true;
	public static enmgLanguage enmLanguage;

	/**
	 * Plain accessor pair with no copying or validation.
	 */
	public static String[] getResultLast() {
		return sagResultLast;
	}
	public static void setResultLast(String[] value) {
		sagResultLast = value;
	}
	/**
	 * The user, path and session holders below start as empty strings and are plain get/set pairs;
	 * nothing in this class reads them itself.
	 */
	private static String sgUserID = "";
	public static String getUserID() {
		return sgUserID;
	}
	public static void setUserID(String value) {
		sgUserID = value;
	}
	private static String sgPath = "";
	public static String getPath() {
		return sgPath;
	}
	public static void setPath(String value) {
		sgPath = value;
	}
	private static String sgSessionId = "";
	public static String getSessionID() {
		return sgSessionId;
	}
	public static void setSessionID(String value) {
		sgSessionId = value;
	}
	/**
	 * Starts true and only changes through setMediaMount; nothing else in this class reads it.
	 */
	private static boolean bgMediaMount = true;

	/**
	 * Name of the shared-preferences file read and written by chkGetpol, DeviceIDGet and SavePol;
	 * they open it with MODE_MULTI_PROCESS so values written by another process are read again.
	 */
	public static final String preferenceName = "DRBMobile";
	/**
	 * Prefixed to every tag in WriteLog, so every log line from this class shares one searchable
	 * prefix.
	 */
	public static final String TAG = "DRBMobile|";

	public static Stack<String> stg = new Stack<String>();
	public static Stack<String> forward = new Stack<String>();
	/**
	 * Activity used for dialogs, string resources and package queries in DlgShow with an action,
	 * MenuNavi and TypeSupp; while it is null those calls fail inside their try blocks and only
	 * log.
	 */
	public static CoviMobileApp act_covimobileapp = null;
	public static java.util.Date dateg = null;
	public static int iBack = 0;
	public static String sgLineEnd = "\r\n";

	public static final String LogFileName = "/DRBMobile/DRBLog_";

	/** 비 생성 요청 */
	private Lib() {
	}

	/**
	 * Plain getter for the flag above; the value is only as fresh as the last setMediaMount call.
	 */
	public static boolean getMediaMount() {
		return bgMediaMount;
	}

	public static void setMediaMount(boolean value) {
		bgMediaMount = value;
	}

	/* 마지막 정책 수신 시각에서 readPol 시간 이상 지났으면 정책서버 호출 */
	@SuppressLint("SimpleDateFormat")
	public static boolean chkGetpol(Context ctx_handle){
		// Must stay identical to the pattern SavePol writes "Now" with; a different pattern makes
		// the parse below throw.
		SimpleDateFormat Date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		// MODE_MULTI_PROCESS makes the file be reread, so a "Now" stored by another process is
		// seen here.
		SharedPreferences pref = ctx_handle.getSharedPreferences(preferenceName, Activity.MODE_MULTI_PROCESS);
		// Starts true so that a parse failure, caught below, still asks for a server call.
		boolean bRet = true;

		try {
			// "--" is the default for a missing key, meaning SavePol has never stored a policy, so
			// the server is always called on first use.
			if (pref.getString("Now", "--").equals("--")) {
				bRet = true;
			} else {
				Date dt_net = Date_format.parse("1970-01-01 09:00:00");
				Date dt_now = new Date(System.currentTimeMillis());
				// 저장해놓은 시간
				Date ToDay = Date_format.parse(pref.getString("Now", "--"));
				Calendar StartCal = Calendar.getInstance();
				StartCal.setTime(dt_net);
				Calendar EndCal = Calendar.getInstance();
				EndCal.setTime(dt_now);
				Calendar ToCal = Calendar.getInstance();
				ToCal.setTime(ToDay);
				// Only getTimeInMillis is read back from this Calendar, so it just carries the
				// plain difference between now and the stored time in milliseconds.
				Calendar result = Calendar.getInstance();
				// 시간 차이 (밀리초)
				result.setTimeInMillis(EndCal.getTimeInMillis() - ToCal.getTimeInMillis());

				// Dividing by 3600000 truncates to whole hours. With readPol 6, 6 h 59 min gives
				// 6, and 6 > 6 is false, so no call; 7 h gives true. Twenty-four or more hours is
				// always true, and with readPol missing (0) any full hour triggers. A stored time
				// ahead of the clock gives a negative count and false.
				if (result.getTimeInMillis() / 3600000 >= 24 || result.getTimeInMillis() / 3600000 > pref.getInt("readPol", 0)) {
					bRet = true;
				} else {
					bRet = false;
				}
			}
		} catch (java.text.ParseException e) {
			WriteLog(TAG_lib, "chkGetpol| catch(ParseException): " + e.toString());
		}

		return bRet;
	}

	/* 버전 비교 */
	public static boolean CompareVer(String stVer) {
		// Returns true only when one '|'-separated entry equals Build.VERSION.RELEASE exactly; for
		// example "4.4.2|5.0" matches release "5.0" but not "5.0.1".
		String[] verFilter_Str;
		String OS_Ver;
		boolean bRet = false;

		verFilter_Str = stVer.split("\\|"); // 필터 문자 저장

		OS_Ver = Build.VERSION.RELEASE;
		for (int ix = 0; ix < verFilter_Str.length; ix++) {
			if (verFilter_Str[ix].equals(OS_Ver)) {
				bRet = true;
				break;
			}
		}

		return bRet;
	}

	/* 버전 비교 2 */
	public static boolean CompareVer(String verBase, String verCurr) {
		// Returns true when verBase is less than or equal to verCurr, comparing either plain
		// integers or dot-separated versions segment by segment.
		WriteLog(TAG_lib, "CompareVer 2| verBase:" + verBase + ", verCurr:" + verCurr);

		boolean bRet = false;
		String  verBase_Tmp;
		String  verCurr_Tmp;

		try {
			// Without a dot both strings are compared as plain ints; a non-numeric value throws
			// NumberFormatException, which is caught, and the result stays false.
			if (verBase.indexOf(".") == -1) {
				if (Integer.parseInt(verBase) <= Integer.parseInt(verCurr)) {
					bRet = true;
				}
			} else {
				String[] verBase_Str = verBase.split("\\.");
				String[] verCurr_Str = verCurr.split("\\.");

				// Versions with different segment counts are never compared and return false; for
				// example "1.2" against "1.2.1".
				if (verBase_Str.length == verCurr_Str.length) {
					verBase_Tmp = "";
					verCurr_Tmp = "";

					for (int i = 0; i < verBase_Str.length; i++) {
						// Each pair of segments is zero-padded by DigitFil to the longer of the
						// two lengths, so joining them keeps numeric order. Example: base "1.10",
						// current "1.9": the second pair becomes "10" and "09", giving 110 against
						// 109, so the result is false.
						if (verBase_Str[i].length() > verCurr_Str[i].length()) {
							verBase_Tmp = verBase_Tmp + DigitFil(verBase_Str[i], verBase_Str[i].length());
							verCurr_Tmp = verCurr_Tmp + DigitFil(verCurr_Str[i], verBase_Str[i].length());
						} else {
							verBase_Tmp = verBase_Tmp + DigitFil(verBase_Str[i], verCurr_Str[i].length());
							verCurr_Tmp = verCurr_Tmp + DigitFil(verCurr_Str[i], verCurr_Str[i].length());
						}
					}

					// Both joined strings must fit in an int; longer totals throw
					// NumberFormatException, caught above, and give false.
					if (Integer.parseInt(verBase_Tmp) <= Integer.parseInt(verCurr_Tmp)) {
						bRet = true;
					}
				}
			}
		} catch (Exception e) {
			WriteLog(TAG_lib, "CompareVer 2| catch:" + e.toString());
		}

		WriteLog(TAG_lib, "CompareVer 2| return:" + bRet);

		return bRet;
	}

	/* 폴더생성 (DRBMobile) */
	public static void CreateFolder(Context applicationContext) {
		try {
			// The app folder sits directly under the external storage root, named by the
			// APP_FOLDER_DIRECTORY string resource; SaveHistory, FinishPrepare and TempFileDel use
			// the same path.
			String dirName = Environment.getExternalStorageDirectory() + "/" + applicationContext.getString(R.string.APP_FOLDER_DIRECTORY) + "/";
			File dir = new File(dirName);

			// mkdirs also creates missing parent folders; its result is not checked, and a failure
			// only shows when the file below cannot be created.
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}

			dirName = Environment.getExternalStorageDirectory() + "/" + applicationContext.getString(R.string.APP_FOLDER_DIRECTORY) + "/"
					+ applicationContext.getString(R.string.PUSH_HISTORY_TXT);
			dir = new File(dirName);

			// The history file is never a directory, so this runs on every call; createNewFile
			// leaves an existing file untouched, so history already saved by SaveHistory is kept.
			if (!dir.isDirectory()) {
				dir.createNewFile();
			}
		} catch (Exception e) {
			WriteLog(TAG_lib, "CreateFolder| catch:" + e.toString());
		}
	}

	/* 패키지 폴더 삭제 (shared_prefs, files 폴더와 쿠키 등은 제외) */
	private static void DeletePackageFolder(String fullPath) {
		// Any path containing "shared_prefs" or "/files", in any letter case, is skipped along
		// with its whole subtree, because each recursive call checks its own path here first.
		if (fullPath.toLowerCase(Locale.US).contains("shared_prefs")) {
			return;
		} else if (fullPath.toLowerCase(Locale.US).contains("/files")) {
			return;
		}

		WriteLog(TAG_lib, "deletePackageFolder| " + fullPath);

		File projDir = new File(fullPath);

		// A missing folder is silently ignored, so calling this on an already-cleared tree is
		// harmless.
		if (!projDir.exists()) {
			return;
		}

		// list() gives null when the folder cannot be read; the check below then skips straight to
		// deleting the folder itself.
		String fileList[] = projDir.list();

		if (fileList != null && fileList.length > 0) {
			for (int i = 0, n = fileList.length; i < n; i++) {
				String fullPath_Tmp = fullPath + "/" + fileList[i];
				File tmp = new File(fullPath_Tmp);

				// Depth-first: subfolders are emptied before the files of this level are removed.
				if (tmp.isDirectory()) {
					DeletePackageFolder(fullPath_Tmp);
				} else {
					// Files whose path contains "com.google." or "cookies" are kept, which also
					// stops their parent folders from being deleted.
					if (tmp.toString().contains("com.google.") || tmp.toString().toLowerCase(Locale.US).contains("cookies")) {
						continue;
					}

					boolean success = tmp.delete();
					WriteLog(TAG_lib, "deletePackageFolder| 01/ del(" + success + "): " + tmp.toString());
				}
			}
		}

		// The folder itself is deleted last; this fails and logs false whenever a kept file or
		// skipped subfolder is still inside.
		File proj = new File(fullPath);
		boolean success = proj.delete();
		WriteLog(TAG_lib, "deletePackageFolder| 02/ del(" + success + "): " + proj.toString());
	}

	/* 패키지 삭제 */
	public static void DelPackage(Context applicationContext, String strPackageName) {
		// Opens the system uninstall prompt for the named package rather than removing it
		// directly; the user still has to confirm.
		Uri packageUri = Uri.fromParts("package", strPackageName, null);
		Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);

		// NEW_TASK is required because the context passed in may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		applicationContext.startActivity(intent);
	}

	/* Device ID 가져오기	(imei, sim serial, android id)	*/
	public static String DeviceIDGet(enmgDeviceID iType, Context ctx_handle) {
		SharedPreferences pref = ctx_handle.getSharedPreferences(preferenceName, Activity.MODE_MULTI_PROCESS);
		// Once an ID is stored under "DeviceID", every later call returns it and ignores iType;
		// "NA" is the default for a missing value.
		String dvcId = pref.getString("DeviceID", "NA");
		String sRet = "";

		try {
			if (dvcId.equals("NA") || dvcId.length() <= 0) {
				TelephonyManager tmgr = (TelephonyManager) ctx_handle.getSystemService(Context.TELEPHONY_SERVICE);
				// Reading the IMEI and SIM serial needs phone-state permission; a
				// SecurityException is caught below and the Android ID is used instead.
				String imei = tmgr.getDeviceId();

				String simSerial = tmgr.getSimSerialNumber();

				String android_id = Settings.Secure.getString(ctx_handle.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

				// IMEI and USIM may return null here; storing null with putString removes the key,
				// so the next call computes the ID again.
				switch (iType) {
				case IMEI:
					sRet = imei;
					break;
				case USIM:
					sRet = simSerial;
					break;
				case Android:
					sRet = android_id;
					break;
				// Example: no IMEI and an empty SIM serial fall through to the Android ID, and a
				// null Android ID becomes an empty string.
				case Any:
					if (imei == null || imei.equals("")) {
						if (simSerial == null || simSerial.equals("")) {
							if (android_id == null) {
								android_id = "";
							}

							sRet = android_id;
						} else {
							sRet = simSerial;
						}
					} else {
						sRet = imei;
					}
					break;
				default:
					sRet = "";
				}
			} else {
				sRet = dvcId;
			}
		} catch (Exception e) {
			WriteLog(TAG_lib, "DeviceIDGet| catch:" + e.toString());
			// Fallback when anything above throws; this value is stored and returned like any
			// other.
			sRet = Settings.Secure.getString(ctx_handle.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		}

		// Whatever type the first successful caller asked for becomes the cached ID for every
		// later call; commit writes synchronously.
		pref.edit().putString("DeviceID", sRet).commit();
		return sRet;
	}

	/**
	 * Left-pads sDigit with zeros to exactly iLength characters, cutting from the left when it is
	 * longer.
	 */
	public static String DigitFil(String sDigit, int iLength) {
		String sRet = "";

		// Prepends 30 zeros and keeps the last iLength characters: ("7", 2) gives "07", ("123", 2)
		// gives "23", and iLength 0 gives "". A negative iLength, or one longer than 30 plus the
		// input length, throws StringIndexOutOfBoundsException to the caller.
		sRet = "000000000000000000000000000000" + sDigit;
		sRet = sRet.substring(sRet.length() - iLength, sRet.length());

		return sRet;
	}

	/**
	 * MsgShow 화면으로 메시지 표시
	 */
 	public static void DlgShow(String sTitle, String sMsg, Context ctx_handle) {
		WriteLog(TAG_lib, "DlgShow1| title:" + sTitle + ", msg:" + sMsg + ", context:" + ctx_handle);

		try {
			// Waits 200 ms on the calling thread before starting the screen; an interruption is
			// only logged.
			Thread.sleep(200);
		} catch (Exception e) {
			WriteLog(TAG_lib, "DlgShow1| catch:" + e.toString());
		}

		// MsgShow reads the "Title" and "Msg" extras set below.
		Intent intent2 = new Intent(ctx_handle, MsgShow.class);

		Bundle bun = new Bundle();
		bun.putString("Title", sTitle);
		bun.putString("Msg", sMsg);
		intent2.putExtras(bun);

		// For the disabled and lost titles NEW_TASK is left out, so ctx_handle must then be an
		// Activity, since starting an activity from another context needs that flag.
		if (sTitle.contains(ctx_handle.getString(R.string.lbl_device_disabled)) || sTitle.contains(ctx_handle.getString(R.string.lbl_device_lost))) {
			intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		} else {
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}

		ctx_handle.startActivity(intent2);
	}

	/**
	 * Shows an AlertDialog on act_covimobileapp with one confirm button; must run where that
	 * activity can show UI, and any failure is only logged.
	 */
	public static void DlgShow(final String sTitle, final String sMsg, enmgAction iType) {
		WriteLog(TAG_lib, "DlgShow2| title:" + sTitle + ", msg:" + sMsg + ", enmgAction:" + iType);

		try {
			Thread.sleep(200);

			switch (iType) {
				// Null: the button does nothing beyond the default dismissal.
				case Null :
					new AlertDialog.Builder(act_covimobileapp).setTitle(sTitle).setMessage(sMsg).setPositiveButton(act_covimobileapp.getString(R.string.lbl_confirm), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
					break;
				// Finish: the dialog cannot be cancelled, so the only way out is the button, which
				// finishes act_covimobileapp.
				case Finish :
					new AlertDialog.Builder(act_covimobileapp).setTitle(sTitle).setMessage(sMsg).setPositiveButton(act_covimobileapp.getString(R.string.lbl_confirm), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							act_covimobileapp.finish();
							WriteLog(TAG, "DlgShow-" + sMsg + " ---------- finish");
						}
					}).setCancelable(false).show();
					break;
			}
		} catch (Exception e) {
			WriteLog(TAG_lib, "DlgShow2| catch:" + e.toString());
		}
	}

	/* 앱 종료 전 캐시, 패키지 데이터, 임시파일 삭제 */
	@SuppressWarnings("deprecation")
	public static void FinishPrepare(Activity activity, Context context) {
		// Clears the WebView cache, the package data folders and, when enabled, the temporary
		// files in the app folder; a failure at any step skips the rest.
		WriteLog(TAG_lib, "FinishPrepare");

		int ifilelen;

		try {
			// WebView 캐쉬 삭제
			if (activity != null) {
				// The WebView is found only in the given activity; with a null activity or no such
				// view only the database deletes below clear WebView data.
				WebView webView = (WebView) activity.findViewById(R.id.webview01);
				if (webView != null) webView.clearCache(true);
			}
			// Deletes WebView databases by these file names; a missing database is not an error.
			context.deleteDatabase("webview.db");
			context.deleteDatabase("webviewCache.db");

			// data/data/패키지명 하위 폴더 데이터 삭제
			String curFolder = context.getFilesDir().toString();
			// Cuts the trailing "/files" (6 characters) to get the package data root, for example
			// "/data/data/pkg/files" becomes "/data/data/pkg"; DeletePackageFolder then skips
			// shared_prefs and files.
			curFolder = curFolder.substring(0, curFolder.length() - 6);
			DeletePackageFolder(curFolder);

			// /mnt/sdcard/Android/data/패키지명 하위 폴더 데이터 삭제
			curFolder = context.getExternalFilesDir(null).toString();
			// Same cut on the external files path; if getExternalFilesDir returned null the
			// toString above already threw, and the remaining steps are skipped.
			curFolder = curFolder.substring(0, curFolder.length() - 6);
			DeletePackageFolder(curFolder);

			// /mnt/sdcard/DRBMobile 폴더 하위 폴더 데이터 삭제
			curFolder = Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.APP_FOLDER_DIRECTORY);
			File items = new File(curFolder + "/");

			// Temporary files are only removed when the setting read from getTempFileClear is on
			// and the folder exists.
			if (CoviMobileApp.getTempFileClear() && items.exists()) {
				ifilelen = 0;

				// listFiles gives null if the folder cannot be read; the loop then throws and the
				// catch ends clean-up.
				File[] files = items.listFiles();
				for (File file : files) {
					// Keeps the push-history file and any file whose name contains the LOG_TXT
					// string; everything else at this level is deleted.
					if (file.getName().equals(context.getString(R.string.PUSH_HISTORY_TXT)) || file.getName().contains(context.getString(R.string.LOG_TXT))) {
						continue;
					}

					WriteLog(TAG, "FinishPrepare| del: " + file.getName());
					file.delete();
					ifilelen++;
				}

				// Only after at least one deletion is ACTION_MEDIA_MOUNTED broadcast for the
				// storage root, so media listeners can refresh their view.
				if (ifilelen > 0) {
					Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
					context.getApplicationContext().sendBroadcast(intent);
				}
			}
		} catch (Exception e) {
			WriteLog(TAG_lib, "FinishPrepare| catch: " + e.toString());
		}
	}

	/* 파일 쪼개기 */
	public static String[] FileChunk(String sPth, int iMax) {
		// Splits the file at sPth into numbered chunk files next to it and returns their paths in
		// order; on failure, or for an empty file, the result is a one-element array holding "".
		int iNdx = 1;
		int TempdataSize = 0;
		int TotalSize = 0;
		String fileNameForUpload = "";
		String sRet = "";
		String[] sNme;

		WriteLog(TAG_lib, "FileChunk| sPth:" + sPth);

		try {
			File sourceFile = new File(sPth);
			RandomAccessFile sourceRaf = new RandomAccessFile(sourceFile, "r");
			// The buffer holds 40 KiB, but every read below asks for at most 4096 bytes.
			byte[] data = new byte[1024 * 10 * 4];
			TempdataSize = sourceRaf.read(data, 0, 1024 * 4);

			// Shrinks the buffer to the bytes actually read, because write(data) writes the whole
			// array.
			if (TempdataSize != -1 && TempdataSize < 1024 * 10 * 4) {
				byte[] checkByte = new byte[TempdataSize];

				for (int i = 0; i < TempdataSize; i++) {
					checkByte[i] = data[i];
				}

				data = checkByte;
			}

			// Each pass of the outer loop creates one chunk file and fills it.
			while (TempdataSize != -1) {
				// The dot before the extension becomes an underscore and ".chunkN" is added:
				// "/a/b.txt" gives "/a/b_txt.chunk1", "/a/b_txt.chunk2", and so on. A path with no
				// dot throws here and ends in the catch.
				fileNameForUpload = sPth.substring(0, sPth.lastIndexOf("."))
						+ sPth.substring(sPth.lastIndexOf(".")).replace(".", "_") + ".chunk" + iNdx;
				sRet = sRet + fileNameForUpload + "|";
				iNdx++;
				RandomAccessFile resultCut = new RandomAccessFile(new File(fileNameForUpload), "rw");

				// Size is checked before each write, so a chunk can pass iMax by up to one read;
				// with iMax 10000 and 4096-byte reads a chunk holds 12288 bytes.
				while (TempdataSize != -1 && TotalSize < iMax) {
					resultCut.write(data);
					TotalSize += data.length;
					// Each read asks for no more than the previous read returned, and the bytes
					// read become the data carried into the next write, even across a chunk
					// boundary.
					TempdataSize = sourceRaf.read(data, 0, TempdataSize);

					if (TempdataSize != -1 && TempdataSize < data.length) {
						byte[] checkByte = new byte[TempdataSize];

						for (int i = 0; i < TempdataSize; i++) {
							checkByte[i] = data[i];
						}

						data = checkByte;
					}
				}

				// Reset so the next chunk file starts counting from zero.
				TotalSize = 0;
				resultCut.close();
			}
			sourceRaf.close();
		} catch (Exception e) {
			WriteLog(TAG_lib, "FileChunk| catch: " + e.toString());
		}

		// Drops the trailing '|' so the split yields only real paths; when nothing was written
		// sRet is "" and the split gives [""].
		if (sRet.lastIndexOf("|") > -1) sRet = sRet.substring(0, sRet.lastIndexOf("|"));
		sNme = sRet.split("\\|");

		return (sNme);
	}

	/* 파일사이즈 계산 (Byte->KB, MB, GB) */
	public static String FormattedFileSize(int iSiz) {
		String sRet = "";
		// Returns "Empty" for 0, plain bytes below 1024, and KB, MB or GB with one decimal place
		// above that; negative sizes match no branch and give "".
		BigDecimal bdSiz = new BigDecimal(iSiz);

		try {
			if (iSiz == 0) {
				sRet = "Empty";
			}

			if (iSiz > 0 && iSiz < 1024) {
				sRet = String.format(Locale.US, "%d bytes", iSiz);
			}

			if ((iSiz >= 1024) && (iSiz < Math.pow(1024, 2))) {
				// One decimal, always rounded up: 1536 gives "1.5 KB", and 1025 (1.00098) gives
				// "1.1 KB".
				BigDecimal CalSize = bdSiz.divide(new BigDecimal(1024), 1, BigDecimal.ROUND_UP);
				sRet = CalSize + " KB";
			}

			if (iSiz >= Math.pow(1024, 2) && iSiz < Math.pow(1024, 3)) {
				BigDecimal CalSize = bdSiz.divide(new BigDecimal(Math.pow(1024, 2)), 1, BigDecimal.ROUND_UP);
				sRet = CalSize + " MB";
			}

			// Because iSiz is an int, the largest value, 2147483647, gives "2.0 GB".
			if (iSiz >= Math.pow(1024, 3)) {
				BigDecimal CalSize = bdSiz.divide(new BigDecimal(Math.pow(1024, 3)), 1, BigDecimal.ROUND_UP);
				sRet = CalSize + " GB";
			}
		} catch (Exception e) {
			WriteLog(TAG_lib, "FormattedFileSize| catch:" + e.toString());
		}

		return sRet;
	}

	/* Http-POST 통신 */
	public static String HtpPst(String sUri, int iPrt, String sMod, String sDta) {
		// iPrt is not read here; the port comes from the URL itself.
		String responseData = "";
		WriteLog(TAG_lib, "HtpPst");

		try {
			// Allows network access on the calling thread, so a call from the main thread is not
			// rejected; disk access is only logged. Errors setting the policy are ignored.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().permitNetwork().build());
		} catch (Exception e) {
		}

		if (sUri.contains("https://")) {
			responseData = HttpPostDatahttps(sUri, sMod, sDta);
		} else {
			responseData = HttpPostData(sUri, sMod, sDta);
		}

		return responseData;
	}

	/**
	 * Sends a GET to sUri and returns the body stream, or null when the status is 400 or above or
	 * the request fails; callers must check for null and close the stream themselves.
	 */
	public static InputStream HtpSrmGet(String sUri, int iPrt) {
		WriteLog(TAG_lib, "HtpSrmGet");

		HttpResponse resp;
		InputStream sm;
		SchemeRegistry schemeRegistry = null;
		HttpParams params = null;
		SingleClientConnManager conMgr = null;
		DefaultHttpClient hc_get;
		BasicHttpContext httpContext;

		schemeRegistry = new SchemeRegistry();
		// iPrt is the default port for plain http URLs that name none; https is fixed at 443.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), iPrt));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		params = new BasicHttpParams();
		params.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30);
		params.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean(30));
		params.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, true);

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

		// A single-connection manager: the client built here serves one request at a time.
		conMgr = new SingleClientConnManager(params, schemeRegistry);
		hc_get = new DefaultHttpClient(conMgr, params);
		httpContext = new BasicHttpContext();

		HttpGet request = new HttpGet(sUri);

		try {
			resp = hc_get.execute(request, httpContext);
			// Statuses 400 and above return null before the entity is touched.
			if (resp.getStatusLine().getStatusCode() >= 400) return null;
			HttpEntity resEntityGet = resp.getEntity();
			sm = resEntityGet.getContent();
			return sm;
		} catch (ClientProtocolException e) {
			WriteLog(TAG_lib, "HtpSrmGet| catch(ClientProtocolException):" + e.toString());
		} catch (IOException e) {
			WriteLog(TAG_lib, "HtpSrmGet| catch(IOException):" + e.toString());
		}

		return null;
	}

	/**
	 * Sends one POST over plain HttpURLConnection and returns the Response field, the whole
	 * decoded JSON for REG and CONVERT, or a string starting with "F:CONN:" on any failure.
	 */
	public static String HttpPostData(String sUri, String sMod, String sDta) {
		// Maps the mode code to an endpoint appended to sUri, so sUri must already end with the
		// path separator; codes are matched case-sensitively except CONVERT.
		if (sMod.equals("REGCHK")) {
			sUri = sUri + "regcheck";
		} else if (sMod.equals("VLD")) {
			sUri = sUri + "policy";
		} else if (sMod.equals("DCON")) {
			sUri = sUri + "device_fileView";
		} else if (sMod.equals("TRDT")) {
			sUri = sUri + "device_fileDownload";
		} else if (sMod.equals("PLF")) {
			sUri = sUri + "plfcheck";
		} else if (sMod.equals("PUSH")) {
			sUri = sUri + "pushid";
		} else if (sMod.equals("APPINST")) {
			sUri = sUri + "notiinstall";
		} else if (sMod.equals("GPS")) {
			sUri = sUri + "device_location";
		} else if (sMod.equals("LOSS")) {
			sUri = sUri + "loss";
		} else if (sMod.equals("WIP")) {
			sUri = sUri + "wipe";
		} else if (sMod.equals("REG")) {
			sUri = sUri + "device_register";
		} else {
			// Unknown modes are appended as they are, which is how MenuNavi's names such as
			// "device_mail" become endpoints; CONVERT leaves sUri unchanged.
			if (!sMod.toUpperCase().equals("CONVERT")) {
				sUri = sUri + sMod;
			}
		}

		WriteLog(TAG_lib, "==================================================");
		WriteLog(TAG_lib, "HttpPostData| mod : " + sMod);
		WriteLog(TAG_lib, "HttpPostData| data: " + sDta);

		String sRet = "";

		try {
			URL url = new URL(sUri);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setDefaultUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// 30-second read timeout; no connect timeout is set here, so the platform default
			// applies.
			conn.setReadTimeout(30 * 1000);

			// CONVERT posts sDta as raw JSON text; every other mode posts a form body.
			if (sMod.toUpperCase().equals("CONVERT")) {
				conn.setRequestProperty("content-type", "text/json");
			} else {
				conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");
			}

			StringBuffer buffer = new StringBuffer();

			if (sMod.toUpperCase().equals("CONVERT")) {
				buffer.append(sDta);
			} else {
				// A new key for each request: the payload is parsed with stringTojson,
				// re-serialized, encoded with the key, and the key is sent beside it. A payload
				// that is not valid JSON makes stringTojson return null, and the toString call
				// throws into the catch.
				String EncKey = AES256Cipher.AES_GenerateKey();
				buffer.append("data").append("=");
				buffer.append(AES256Cipher.AES_Encode(stringTojson(sDta).toString(), EncKey));
				buffer.append("&");
				buffer.append("key").append("=");
				buffer.append(EncKey);
			}

			// The body is written as UTF-8 and flushed; the request completes when the response
			// stream is opened below.
			OutputStreamWriter outStream = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
			PrintWriter writer = new PrintWriter(outStream);
			writer.write(buffer.toString());
			writer.flush();

			WriteLog(TAG_lib, "HttpPostData| send Data: " + buffer.toString());

			// A non-success HTTP status makes getInputStream throw, and the catch turns that into
			// "F:CONN:" plus the exception text.
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String decodedString = "";
			StringBuilder sb = new StringBuilder();

			// Every line gets a "\n" back, so multi-line replies are rebuilt line by line.
			while ((decodedString = in.readLine()) != null) {
				sb.append(decodedString + "\n");
			}
			in.close();
			conn.disconnect();

			sRet = sb.toString();

			if (sMod.toUpperCase().equals("CONVERT")) {
				;
			} else {
				// Non-CONVERT replies must be JSON with "Data" and "key"; Data is decoded with the
				// key the server returned.
				JSONObject jsonobj = new JSONObject(sRet);
				sRet = AES256Cipher.AES_Decode(jsonobj.getString("Data"), jsonobj.getString("key"));
			}

			WriteLog(TAG_lib, "HttpPostData| return Data: " + sRet);

			// The decoded text must itself be JSON in every mode, including CONVERT and REG, or
			// the catch returns "F:CONN:…".
			JSONObject jsonObj = new JSONObject(sRet);

			// REG and CONVERT return the whole decoded JSON; other modes return Response when
			// Result is exactly "OK", else "F:CONN:ERROR". Callers such as SendLocation test only
			// for the "F:CONN:" prefix.
			if (sMod.equals("REG") || sMod.toUpperCase().equals("CONVERT")) {
				;
			} else {
				if (jsonObj.getString("Result").equals("OK")) {
					sRet = jsonObj.getString("Response");
				} else {
					sRet = "F:CONN:ERROR";
				}
			}
		} catch (Exception e) {
			WriteLog(TAG_lib, "HttpPostData| catch: " + e.toString());
			sRet = "F:CONN:" + e.toString();
		}

		WriteLog(TAG_lib, "HttpPostData| return(" + sMod + "): " + sRet);

		return sRet;
	}

	/**
	 * Same mode mapping, encoding and reply handling as HttpPostData but over HttpsURLConnection;
	 * an http URL fails the cast below and returns "F:CONN:…". A change to one of the two methods
	 * is needed in both.
	 */
	public static String HttpPostDatahttps(String sUri, String sMod, String sDta) {
		if (sMod.equals("REGCHK")) {
			sUri = sUri + "regcheck";
		} else if (sMod.equals("VLD")) {
			sUri = sUri + "policy";
		} else if (sMod.equals("DCON")) {
			sUri = sUri + "device_fileView";
		} else if (sMod.equals("TRDT")) {
			sUri = sUri + "device_fileDownload";
		} else if (sMod.equals("PLF")) {
			sUri = sUri + "plfcheck";
		} else if (sMod.equals("PUSH")) {
			sUri = sUri + "pushid";
		} else if (sMod.equals("APPINST")) {
			sUri = sUri + "notiinstall";
		} else if (sMod.equals("GPS")) {
			sUri = sUri + "device_location";
		} else if (sMod.equals("LOSS")) {
			sUri = sUri + "loss";
		} else if (sMod.equals("WIP")) {
			sUri = sUri + "wipe";
		} else if (sMod.equals("REG")) {
			sUri = sUri + "device_register";
		} else {
			if (!sMod.toUpperCase().equals("CONVERT")) {
				sUri = sUri + sMod;
			}
		}

		WriteLog(TAG_lib, "==================================================");
		WriteLog(TAG_lib, "HttpPostDatahttps| url: " + sUri);
		WriteLog(TAG_lib, "HttpPostDatahttps| mod : " + sMod);
		WriteLog(TAG_lib, "HttpPostDatahttps| data: " + sDta);

		String sRet = "";

		try {
			URL url = new URL(sUri);
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

			conn.setDefaultUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setReadTimeout(30 * 1000);

			if (sMod.toUpperCase().equals("CONVERT")) {
				conn.setRequestProperty("content-type", "text/json");
			} else {
				conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");
			}

			StringBuffer buffer = new StringBuffer();

			if (sMod.toUpperCase().equals("CONVERT")) {
				buffer.append(sDta);
			} else {
				String EncKey = AES256Cipher.AES_GenerateKey();
				buffer.append("data").append("=");
				buffer.append(AES256Cipher.AES_Encode(stringTojson(sDta).toString(), EncKey));
				buffer.append("&");
				buffer.append("key").append("=");
				buffer.append(EncKey);
			}
			OutputStreamWriter outStream = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
			PrintWriter writer = new PrintWriter(outStream);
			writer.write(buffer.toString());
			writer.flush();

			WriteLog(TAG_lib, "HttpPostDatahttps| send Data: " + buffer.toString());

			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String decodedString = "";
			StringBuilder sb = new StringBuilder();

			while ((decodedString = in.readLine()) != null) {
				sb.append(decodedString + "\n");
			}
			in.close();
			conn.disconnect();

			sRet = sb.toString();

			if (sMod.toUpperCase().equals("CONVERT")) {
				;
			} else {
				JSONObject jsonobj = new JSONObject(sRet);
				sRet = AES256Cipher.AES_Decode(jsonobj.getString("Data"), jsonobj.getString("key"));
			}

			WriteLog(TAG_lib, "HttpPostDatahttps| return Data: " + sRet);

			JSONObject jsonObj = new JSONObject(sRet);

			// The same return rules as HttpPostData: the whole JSON for REG and CONVERT, otherwise
			// Response only when Result is "OK".
			if (sMod.equals("REG") || sMod.toUpperCase().equals("CONVERT")) {
				;
			} else {
				if (jsonObj.getString("Result").equals("OK")) {
					sRet = jsonObj.getString("Response");
				} else {
					sRet = "F:CONN:ERROR";
				}
			}
		} catch (Exception e) {
			WriteLog(TAG_lib, "HttpPostDatahttps| catch: " + e.toString());
			sRet = "F:CONN:" + e.toString();
		}

		WriteLog(TAG_lib, "HttpPostDatahttps| return(" + sMod + "): " + sRet);

		return sRet;
	}

	/* 설치된 버전 */
	public static String installedAppVer(Context ctx_handle) {
		// Returns the versionName from this package's manifest, or "Error" when the package info
		// cannot be found.
		String version = "";

		try {
			PackageInfo pinfo = ctx_handle.getPackageManager().getPackageInfo(ctx_handle.getPackageName(), 0);
			version = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			WriteLog(TAG_lib, "installedAppVer| catch : " + e.toString());
			version = "Error";
		}

		return version;
	}

	public static boolean isInstalledApplication(Context applicationContext, String packageName) {
		WriteLog(TAG_lib, "isInstalledApplication| package:" + packageName);

		PackageManager pm = applicationContext.getPackageManager();

		try {
			// Presence is decided only by whether this lookup throws NameNotFoundException; the
			// returned info is not used.
			pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			WriteLog(TAG_lib, "isInstalledApplication| catch:" + e.toString());
			return false;
		}

		return true;
	}

	public static void LocaleSet(Context ctx_handle, enmgLanguage lng) {
		// lng must not be null: toString here runs before the try and would throw to the caller.
		WriteLog(TAG_lib, "LocaleSet| lng:" + lng.toString());

		// The configuration object is changed in place, then pushed back with updateConfiguration
		// so resources load in the new language.
		Configuration config = ctx_handle.getResources().getConfiguration();

		try {
			switch (lng) {
				case English :
					Locale.setDefault(Locale.ENGLISH); // EN
					config.locale = Locale.ENGLISH;
					break;
				case Korean :
					Locale.setDefault(Locale.KOREAN);
					config.locale = Locale.KOREAN;
					break;
				default :
					Locale.setDefault(Locale.ENGLISH); // EN
					config.locale = Locale.ENGLISH;
			}

			ctx_handle.getResources().updateConfiguration(config, ctx_handle.getResources().getDisplayMetrics());
		} catch (Exception e) {
			WriteLog(TAG_lib, "LocaleSet| catch:" + e.toString());
		}
	}

	/* 앱 대분류 메뉴별 기록 */
	public static void MenuNavi(Activity applicationContext, String sLog) {
		// The uppercased copy is only for matching; the original sLog is what gets sent.
		String sLogUpper = sLog.toUpperCase(Locale.US);

		try {
			// Uses act_covimobileapp for the server address and port, so it must be set; if not,
			// the failure is caught and only logged.
			String dummyUri = act_covimobileapp.getString(R.string.Uri_Vld2);
			// Payload: the cached device ID and the visited URL, as a JSON-like string that
			// HttpPostData parses with stringTojson.
			String DATA = "{DvcId:\"" + DeviceIDGet(enmgDeviceID.Any, applicationContext.getBaseContext()) + "\",";
			DATA += "FullURL:\"" + sLog;
			DATA += "\"}";

			// 모듈 추가시 계속 추가해야 함
			String sMod = "device_etc";
			// First match wins in this order, so "/MAIL/MAIN.do" is logged as device_main;
			// anything unmatched stays device_etc.
			if (sLogUpper.indexOf("/MAIN.") > -1) {
				sMod = "device_main";
			} else if (sLogUpper.indexOf("/MAIL/") > -1) {
				sMod = "device_mail";
			} else if (sLogUpper.indexOf("/APPROVAL/") > -1) {
				sMod = "device_approval";
			} else if (sLogUpper.indexOf("/BOARD/") > -1) {
				sMod = "device_board";
			} else if (sLogUpper.indexOf("/SCHEDULE/") > -1) {
				sMod = "device_schedule";
			} else if (sLogUpper.indexOf("/ORGANIZATION/") > -1) {
				sMod = "device_organization";
			} else if (sLogUpper.indexOf("/CONFIGURATION/") > -1) {
				sMod = "device_configuration";
			}
			// These mode names are not in HttpPostData's list, so each is appended to the server
			// address as the endpoint; the reply is ignored.
			HtpPst(dummyUri, Integer.parseInt(act_covimobileapp.getString(R.string.Uri_PORT)), sMod, DATA);
		} catch (Exception e) {
			WriteLog(TAG_lib, "MenuNavi| catch:" + e.toString());
		}
	}

	/* Mime Type 구하기 */
	public static String MimeGet(String strExt) {
		WriteLog(TAG_lib, "MimeGet");

		String sMim = "";
		// Lowercased because the enum constants are lowercase; a null extension throws here,
		// outside the try, to the caller.
		strExt = strExt.toLowerCase(Locale.US);

		try {
			// Unknown extensions make valueOf throw IllegalArgumentException, caught below, and
			// the result stays "".
			enmgMimeType mime = enmgMimeType.valueOf(strExt);
	
			switch (mime) {
				case aifc :
				case aif :
				case aiff :
					sMim = "audio/x-aiff";
					break;
				case amr :
					sMim = "audio/amr";
					break;
				case application :
					sMim = "application/x-ms-application";
					break;
				case au :
				case snd :
					sMim = "audio/basic";
					break;
				case avi :
					sMim = "video/x-msvideo";
					break;
				case bin :
				case deploy :
					sMim = "application/octet-stream";
					break;
				case bmp :
					sMim = "image/bmp";
					break;
				case cab :
					sMim = "application/vnd.ms-cab-compressed";
					break;
				case ccad :
					sMim = "application/clariscad";
					break;
				case cdf :
					sMim = "application/x-cdf";
					break;
				case csh :
					sMim = "application/x-csh";
					break;
				case css :
					sMim = "text/css";
					break;
				case dwg :
					sMim = "application/acad";
					break;
				case dxf :
					sMim = "application/dxf";
					break;
				case dvi :
					sMim = "application/x-dvi";
					break;
				// docx and docm share one type here, as do xlsx/xlsm and pptx/pptm further down.
				case docx :
					sMim = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
					break;
				case docm :
					sMim = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
					break;
				case doc :
					sMim = "application/msword";
					break;
				case hwp :
					sMim = "application/haansofthwp";
					break;
				case xlsx :
					sMim = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
					break;
				case xlsm :
					sMim = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
					break;
				case xls :
					sMim = "application/vnd.ms-excel";
					break;
				case pptx :
					sMim = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
					break;
				case pptm :
					sMim = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
					break;
				case ppt :
					sMim = "application/vnd.ms-powerpoint";
					break;
				case pdf :
					sMim = "application/pdf";
					break;
				case ief :
					sMim = "image/ief";
					break;
				case gif :
					sMim = "image/gif";
					break;
				case gzip :
					sMim = "multipart/x-gzip";
					break;
				case htm :
				case html :
				// log files are given text/html here, like htm and html.
				case log :
					sMim = "text/html";
					break;
				case jpeg :
				case jpe :
					sMim = "image/jpeg";
					break;
				// jpg gets its own "image/jpg" value, separate from jpeg and jpe above.
				case jpg :
					sMim = "image/jpg";
					break;
				case js :
					sMim = "application/x-javascript";
					break;
				case latex :
					sMim = "application/x-latex";
					break;
				case man :
					sMim = "application/x-troff-man";
					break;
				case me :
					sMim = "application/x-troff-me";
					break;
				case manifest :
					sMim = "application/manifest";
					break;
				case mif :
					sMim = "application/x-mif";
					break;
				case mdb :
				case accdb :
					sMim = "application/msaccess";
					break;
				case mov :
				case qt :
					sMim = "video/quicktime";
					break;
				case movie :
					sMim = "video/x-sgi-movie";
					break;
				case mp4 :
					sMim = "video/mp4";
					break;
				case mp3 :
					sMim = "audio/mp3";
					break;
				case wma :
					sMim = "audio/x-ms-wma";
					break;
				case mpeg :
				case mpe :
				case mpg :
					sMim = "video/mpeg";
					break;
				case ms :
					sMim = "application/x-troff-ms";
					break;
				case pbm :
					sMim = "image/x-portable-bitmap";
					break;
				case pgm :
					sMim = "image/x-portable-graymap";
					break;
				case png :
					sMim = "image/png";
					break;
				case pnm :
					sMim = "image/x-portable-anymap";
					break;
				case ppm :
					sMim = "image/x-portable-pixmap";
					break;
				case ai :
				case ps :
				case eps :
					sMim = "application/postscript";
					break;
				case pub :
					sMim = "application/x-mspublisher";
					break;
				case ras :
					sMim = "image/x-cmu-raster";
					break;
				case rgb :
					sMim = "image/x-rgb";
					break;
				case roff :
				case t :
				case tr :
					sMim = "application/x-troff";
					break;
				case rtf :
					sMim = "application/rtf";
					break;
				case rtx :
					sMim = "text/richtext";
					break;
				case src :
					sMim = "application/x-wais-source";
					break;
				case svg :
					sMim = "image/svg+xml";
					break;
				case tcl :
					sMim = "application/x-tcl";
					break;
				case tex :
					sMim = "application/x-tex";
					break;
				case texi :
				case texinfo :
					sMim = "application/x-texinfo";
					break;
				case etx :
					sMim = "text/x-setext";
					break;
				case tif :
				case tiff :
					sMim = "image/tiff";
					break;
				case tsv :
					sMim = "text/tab-separated-values";
					break;
				case txt :
					sMim = "text/plain";
					break;
				case wav :
					sMim = "audio/x-wav";
					break;
				case xbm :
					sMim = "image/x-xbitmap";
					break;
				case xsl :
					sMim = "text/xsl";
					break;
				case xml :
					sMim = "text/xml";
					break;
				case xaml :
					sMim = "application/xaml+xml";
					break;
				case xap :
					sMim = "application/x-silverlight-app";
					break;
				case xbap :
					sMim = "application/x-ms-xbap";
					break;
				case xwd :
					sMim = "image/x-xwindowdump";
					break;
				case xpm :
					sMim = "image/x-xpixmap";
					break;
				case xht :
				case xhtml :
					sMim = "application/xhtml+xml";
					break;
				case xps :
					sMim = "application/vnd.ms-xpsdocument";
					break;
				case zip :
					sMim = "multipart/x-zip";
					break;
			}	
		} catch (Exception e) {
			WriteLog(TAG_lib, "MimeGet| catch:" + e.toString());
		}

		return sMim;
	}

	/* 메시지 알림 */
	public static void MsgShow(String sMsg, int iNum, Context ctx_handle) {
		WriteLog(TAG_lib, "MsgShow| msg:" + sMsg);

		try {
			// Thin wrapper that adds a catch around MsgShowGen so a failure there only logs.
			MsgShowGen(sMsg, iNum, ctx_handle);
		} catch (Exception e) {
			WriteLog(TAG_lib, "MsgShow| catch:" + e.toString());
		}
	}

	/* 메시지 알림 단순히 보이기만 함 */
	@SuppressLint("SimpleDateFormat")
	@SuppressWarnings("deprecation")
	public static void MsgShowGen(String message, int iNum, Context applicationContext) {
		WriteLog(TAG_lib, "MsgShowGen");

		// Picks the PendingIntent request code below.
		Random rd = new Random();
		try {
			NotificationManager notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.mipmap.icon, applicationContext.getString(R.string.lbl_msg_arrive) + ":", System.currentTimeMillis());

			Intent intent = new Intent(applicationContext, MsgShow.class);
			Bundle bundle = new Bundle();
			// 현재 시각(HHmmss)으로 알림 ID 생성
			int iNtfId = Integer.parseInt(NowGet("").substring(8)) + iNum;
			// Notification ID is the current time as HHmmss plus iNum: NowGet("") gives
			// yyyyMMddHHmmss and substring(8) keeps the last six digits, so 14:05:09 with iNum 3
			// gives 140512. The same second and iNum reuse the ID and replace the earlier
			// notification.
			bundle.putString("Title", applicationContext.getString(R.string.APP_ALERT_TITLE));
			bundle.putString("Msg", message);
			bundle.putInt("NotiId", iNtfId);
			intent.putExtras(bundle);
			// setFlags replaces any flags, then the addFlags calls add to them, so all three end
			// up set.
			intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			// A random request code from 0 to 299 keeps most pending intents separate; when two
			// match, FLAG_UPDATE_CURRENT replaces the older one's extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(applicationContext, rd.nextInt(300), intent, PendingIntent.FLAG_UPDATE_CURRENT);

			Notification.Builder builder = new Notification.Builder(applicationContext) // Builder : Api레벨11 이상
					.setContentIntent(pendingIntent).setSmallIcon(R.mipmap.icon) // small icon 지정
					.setContentTitle(applicationContext.getString(R.string.APP_ALERT_TITLE)).setContentText(message)
					.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE) // 시스템에 설정된 소리, 진동으로 알림
					.setAutoCancel(true); // 클릭하면 자동 취소

			// notify with the computed ID shows the notification; a later call with the same ID
			// replaces it.
			notificationManager.notify(iNtfId, // 알림 ID
					builder.build()// 알림 객체
			);

			Date dt_now = new Date(System.currentTimeMillis());
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
			// Appends "message|yyyy-MM-dd HH:mm" to the push-history file; SaveHistory adds the
			// trailing comma.
			SaveHistory(message + "|" + format.format(dt_now), applicationContext);

		} catch (Exception e) {
			WriteLog(TAG_lib, "MsgShowGen| catch: " + e.toString());
		}
	}

	/* 메시지 알림 링크포함 단순히 보이기만 함 */
	@SuppressWarnings("deprecation")
	@SuppressLint("SimpleDateFormat")
	public static void MsgShowLink(String message, String sUrl, int iNum, Context applicationContext) {
		WriteLog(TAG_lib, "MsgShowLink");

		Random rd = new Random();

		try {
			NotificationManager notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);

			Intent intent = new Intent(applicationContext, MsgShow.class);
			Bundle bun = new Bundle();

			// Same HHmmss-plus-iNum ID scheme as MsgShowGen.
			int NtfId = Integer.parseInt(NowGet("").substring(8)) + iNum;
			bun.putString("Title", applicationContext.getString(R.string.APP_ALERT_TITLE));
			bun.putString("Msg", message);
			bun.putString("Link", sUrl);

			if (message.startsWith("Todo:")) {
				NtfId = 555;
			}

			bun.putInt("NotiId", NtfId);
			intent.putExtras(bun);
			intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

			// Random request code as in MsgShowGen; the "Link" extra travels with the intent to
			// MsgShow.
			PendingIntent pendingIntent = PendingIntent.getActivity(applicationContext, rd.nextInt(300), intent, PendingIntent.FLAG_UPDATE_CURRENT);

			Notification.Builder builder = new Notification.Builder(applicationContext) // Builder : Api레벨11 이상
					.setContentIntent(pendingIntent) // 알림 실행 시 Intent
					.setSmallIcon(R.mipmap.icon) // small icon 지정
					.setContentTitle(applicationContext.getString(R.string.APP_ALERT_TITLE)).setContentText(message)
					.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE) // 시스템에 설정된 소리, 진동으로 알림
					.setAutoCancel(true); // 클릭하면 자동 취소

			notificationManager.notify(NtfId, // 알림 ID
					builder.build()// 알림 객체
			);

			Date dt_now = new Date(System.currentTimeMillis());
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US);

			// History entries with links hold four '|' fields, starting with "LINK", so readers
			// can tell them from plain "message|time" entries.
			SaveHistory("LINK" + "|" + message + "|" + sUrl + "|" + format.format(dt_now), applicationContext);

		} catch (Exception e) {
			WriteLog(TAG_lib, "MsgShowGen| catch: " + e.toString());
		}
	}

	/* SharedPreferences에 BADGE_COUNT_UPDATE값 설정 set */
	public static void setBadgeCnt_Approval(Context ctx_handle, int iNum) {
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx_handle);
			// Stored in the default shared preferences, not in the preferenceName file the other
			// methods use.
			pref.edit().putInt("BADGE_COUNT_UPDATE", iNum).commit();

			// The count is broadcast with the package and main class names taken from resources,
			// for any receiver that handles this action.
			Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
			intent.putExtra("badge_count", iNum);
			intent.putExtra("badge_count_package_name", ctx_handle.getString(R.string.MDM_PACKAGE_NAME));
			intent.putExtra("badge_count_class_name", ctx_handle.getString(R.string.MDM_MAIN_NAME));
			ctx_handle.sendBroadcast(intent);
		} catch (Exception e) {
			WriteLog(TAG_lib, "setBadgeCnt_Approval| catch: " + e.toString());
		}
	}

	/* 현재 날짜정보 가져오기 */
	public static String NowGet(String sDlm) {
		String sRet = "";

		try {
			// A null sDlm throws at this call and ends in the catch, so the result is "".
			if (sDlm.equals(null)) {
				sDlm = "-";
			}

			String TimeDlm = ":";
			// "-" keeps ":" for the time; any other delimiter is used for both date and time, so
			// "/" gives yyyy/MM/dd HH/mm/ss.
			if (sDlm.equals("-")) {
				TimeDlm = ":";
			} else {
				TimeDlm = sDlm;
			}

			String Spc = " ";
			// An empty delimiter also drops the space, giving the 14-digit yyyyMMddHHmmss form
			// that the notification IDs are cut from.
			if (sDlm.equals("")) {
				Spc = "";
			}

			// Uses the device's default time zone, as Calendar.getInstance does.
			Calendar now = Calendar.getInstance();
			String year = "" + now.get(Calendar.YEAR);
			String month = "" + (now.get(Calendar.MONTH) + 1);
			String date = "" + now.get(Calendar.DATE);
			String hour = "" + now.get(Calendar.HOUR_OF_DAY);
			String min = "" + now.get(Calendar.MINUTE);
			String second = "" + now.get(Calendar.SECOND);

			// DigitFil pads each field to two digits, so fields always keep fixed positions.
			sRet = year + sDlm + DigitFil(month, 2) + sDlm + DigitFil(date, 2) + Spc + DigitFil(hour, 2) + TimeDlm + DigitFil(min, 2) + TimeDlm
					+ DigitFil(second, 2);

		} catch (Exception e) {
			WriteLog(TAG_lib, "NowGet| catch:" + e.toString());
		}

		return sRet;
	}

	/* URL Segment 구분 */
	public static String SegmentGet(String strFullUrl, enmgSegment iTyp) {
		// On any failure the full input URL is returned unchanged.
		String strRet = strFullUrl;
		String strFile = "";

		try {
			Uri uri = Uri.parse(strFullUrl);
			int size = uri.getPathSegments().size();
			// A URL with no path segments asks for index -1 and throws, which returns the input
			// unchanged.
			strFile = uri.getPathSegments().get(size - 1);

			switch (iTyp) {
				case FullPath :
					strRet = uri.getPath();
					break;
				case FileNameOnly :
					// A name with no dot is returned whole.
					strRet = strFile.lastIndexOf(".") > -1 ? strFile.substring(0, strFile.lastIndexOf(".")) : strFile;
					break;
				case FileNameAndExt :
					strRet = strFile;
					break;
				case ExtensionOnly :
					// With no dot lastIndexOf gives -1, so substring(0) returns the whole name
					// rather than "".
					strRet = strFile.substring(strFile.lastIndexOf(".") + 1);
					break;
				case FolderHierarchy :
					// replace removes every occurrence of the file name in the path, not only the
					// last segment.
					strRet = uri.getPath().replace(strFile, "");
					break;
				case FolderNameOnly :
					// A single-segment path asks for index -1 and falls back to the input URL.
					strRet = uri.getPathSegments().get(size - 2);
					break;
			}
		} catch (Exception e) {
			WriteLog(TAG_lib, "SegmentGet| catch:" + e.toString());
		}

		return strRet;
	}

	public static String SendLocation(String strMod, String strGps, String strDvc, Context applicationContext) {
		String sRet = "";
		// Modes "GET" and "LOST" post to this server; "WipeExecute" starts a local screen; any
		// other mode returns "".
		String sUri = applicationContext.getString(R.string.Uri_Vld2);

		try {
			if (strMod.equals("GET")) {
				String DATA = "";

				// "0.0_0.0_0.0" marks no current fix, so the last stored location from the default
				// preferences is sent instead, and its stored time replaces strDvc when present.
				if (strGps.equals("0.0_0.0_0.0")) {
					SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(applicationContext);
					strGps = setting.getString("lastLocation_location", "0.0_0.0_0.0");

					if (setting.getString("lastLocation_time", "") != "") {
						strDvc = setting.getString("lastLocation_time", "");
					}
				}

				// Payload: the cached device ID, coordinates and time; the GPS mode maps to the
				// device_location endpoint.
				DATA = "{DvcId:\"" + DeviceIDGet(enmgDeviceID.Any, applicationContext) + "\",";
				DATA += "Cood:\"" + strGps + "\",";
				DATA += "Time:\"" + strDvc + "\"";
				DATA += "}";

				sRet = HtpPst(sUri, Integer.parseInt(applicationContext.getString(R.string.Uri_PORT)), "GPS", DATA);

				// Any reply without "F:CONN:" counts as success and is reduced to "SUC"; on
				// failure the "F:CONN:" string is returned.
				if (sRet.indexOf("F:CONN:") == -1) {
					sRet = "SUC";
				}

				WriteLog(TAG_lib, "SendLocation|(GET): " + DATA);
				WriteLog(TAG_lib, "SendLocation|(GET): " + sRet);
			} else if (strMod.equals("LOST")) {
				String DATA = "";

				DATA = "{DvcId:\"" + DeviceIDGet(enmgDeviceID.Any, applicationContext) + "\",";
				DATA += "Cood:\"" + strGps + "\",";
				DATA += "Time:\"" + strDvc + "\"";
				DATA += "}";

				// LOSS maps to the loss endpoint; the result handling matches GET.
				sRet = HtpPst(sUri, Integer.parseInt(applicationContext.getString(R.string.Uri_PORT)), "LOSS", DATA);

				if (sRet.indexOf("F:CONN:") == -1) {
					sRet = "SUC";
				}

				WriteLog(TAG_lib, "SendLocation|(LOST): " + DATA);
				WriteLog(TAG_lib, "SendLocation|(LOST): " + sRet);
			} else if (strMod.equals("WipeExecute")) {
				// Nothing is posted in this mode: the coordinates go as extras to the component
				// named by MDM_WIPE_NAME inside this package.
				Bundle bun = new Bundle();
				bun.putString("Mod", "WipeExecute");
				bun.putString("Gps", strGps);

				Intent dialogIntent = new Intent(Intent.ACTION_CALL);
				// setClassName makes the intent explicit, so the ACTION_CALL action only labels it
				// and does not pick the receiver.
				dialogIntent.setClassName(applicationContext.getPackageName(), applicationContext.getString(R.string.MDM_WIPE_NAME));
				dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				dialogIntent.putExtras(bun);
				applicationContext.startActivity(dialogIntent);

				// "SUC" only means the activity was started, not that anything else finished.
				sRet = "SUC";

				WriteLog(TAG_lib, "SendLocation|(WipeExecute): " + strGps);
			}
		} catch (Exception e) {
			WriteLog(TAG_lib, "SendLocation| catch(" + strMod + "): " + e.toString());
		}

		return sRet;
	}

	/**
	 * Appends one entry followed by a comma, so the push-history file is a comma-separated list
	 * read in arrival order.
	 */
	public static void SaveHistory(String in, Context applicationContext) {
		FileOutputStream fos;

		try {
			// Same path CreateFolder creates; if the folder is missing, opening the stream throws
			// and is only logged.
			String filepath = Environment.getExternalStorageDirectory() + "/" + applicationContext.getString(R.string.APP_FOLDER_DIRECTORY) + "/"
					+ applicationContext.getString(R.string.PUSH_HISTORY_TXT);
			File file = new File(filepath);

			// true opens in append mode, so earlier entries are kept.
			fos = new FileOutputStream(file, true);

			try {
				FileWriter fw = new FileWriter(fos.getFD());
				fw.write(in + ",");
				fw.close();
			} catch (Exception e) {
				WriteLog(TAG_lib, "SaveHistory| catch1:" + e.toString());
			} finally {
				// sync is meant to push the bytes to storage before the stream closes; errors at
				// this point reach the outer catch.
				fos.getFD().sync();
				fos.close();
			}
		} catch (Exception e) {
			WriteLog(TAG_lib, "SaveHistory| catch2:" + e.toString());
		}
	}

	/**
	 * Copies each policy value into preferenceName and stamps "Now". All puts share one editor
	 * committed at the end, so any missing key or bad number throws before commit and nothing is
	 * saved.
	 */
	@SuppressLint("DefaultLocale")
	public static void SavePol(JSONObject jsnPol, Context applicationContext) {
		WriteLog(TAG_lib, "SavePol| jsn:" + jsnPol);

		SharedPreferences.Editor edit = applicationContext.getSharedPreferences(preferenceName, Activity.MODE_MULTI_PROCESS).edit();

		try {
			// getString throws JSONException for a missing key, which aborts the whole save.
			edit.putString("Status", jsnPol.getString("Status"));

			// parseBoolean gives true only for "true" in any letter case; every other value, "1"
			// included, is false.
			edit.putBoolean("AntiVir", Boolean.parseBoolean(jsnPol.getString("AntiVir")));
			edit.putString("AntivirList", jsnPol.getString("AntivirList"));
			edit.putBoolean("Rooting", Boolean.parseBoolean(jsnPol.getString("Rooting")));
			edit.putBoolean("Screen", Boolean.parseBoolean(jsnPol.getString("Screen")));
			edit.putBoolean("SpecExplicit", Boolean.parseBoolean(jsnPol.getString("SpecExplicit")));
			edit.putBoolean("SSLVPN", Boolean.parseBoolean(jsnPol.getString("SslVpn")));

			// Wifi 정책
			edit.putBoolean("Intranet", Boolean.parseBoolean(jsnPol.getString("WifiIntranet")));
			edit.putString("IntranetAps", jsnPol.getString("WifiIntranetAps"));
			edit.putBoolean("IntranetSelective", Boolean.parseBoolean(jsnPol.getString("WifiIntranetSelective")));
			edit.putBoolean("Internet", Boolean.parseBoolean(jsnPol.getString("WifiInternet")));

			// 앱 차단, 필수 설치, 비인가 앱 삭제
			edit.putBoolean("AppBlock", Boolean.parseBoolean(jsnPol.getString("AppBlock")));
			edit.putString("BlockAppList", jsnPol.getString("BlockAppList"));
			edit.putBoolean("NecessaryAppInstall", Boolean.parseBoolean(jsnPol.getString("NecessaryAppInstall")));
			edit.putString("NecessaryAppList", jsnPol.getString("NecessaryAppList"));
			edit.putBoolean("UnauthorizedAppDel", Boolean.parseBoolean(jsnPol.getString("UnauthorizedAppDel")));
			edit.putString("UnauthorizedAppList", jsnPol.getString("UnauthorizedAppList"));

			// 기능 차단
			edit.putBoolean("DisCam", Boolean.parseBoolean(jsnPol.getString("DisCam")));
			edit.putBoolean("DisRec", Boolean.parseBoolean(jsnPol.getString("DisRec")));
			edit.putBoolean("DisBlu", Boolean.parseBoolean(jsnPol.getString("DisBlu")));
			edit.putBoolean("DisWifi", Boolean.parseBoolean(jsnPol.getString("DisWifi")));
			edit.putBoolean("Dis3g", Boolean.parseBoolean(jsnPol.getString("Dis3g")));
			edit.putBoolean("DisUsb", Boolean.parseBoolean(jsnPol.getString("DisUsb")));
			edit.putBoolean("DisTethe", Boolean.parseBoolean(jsnPol.getString("DisTethe")));

			// 기능 차단 시작/종료 시간
			edit.putInt("sDisCam", Integer.parseInt(jsnPol.getString("sDisCam")));
			// Start and end times for each blocked function are stored as ints; a non-numeric
			// value throws NumberFormatException and aborts the save.
			edit.putInt("eDisCam", Integer.parseInt(jsnPol.getString("eDisCam")));
			edit.putInt("sDisRec", Integer.parseInt(jsnPol.getString("sDisRec")));
			edit.putInt("eDisRec", Integer.parseInt(jsnPol.getString("eDisRec")));
			edit.putInt("sDisBlu", Integer.parseInt(jsnPol.getString("sDisBlu")));
			edit.putInt("eDisBlu", Integer.parseInt(jsnPol.getString("eDisBlu")));
			edit.putInt("sDisWifi", Integer.parseInt(jsnPol.getString("sDisWifi")));
			edit.putInt("eDisWifi", Integer.parseInt(jsnPol.getString("eDisWifi")));
			edit.putInt("sDis3g", Integer.parseInt(jsnPol.getString("sDis3g")));
			edit.putInt("eDis3g", Integer.parseInt(jsnPol.getString("eDis3g")));
			edit.putInt("sDisUsb", Integer.parseInt(jsnPol.getString("sDisUsb")));
			edit.putInt("eDisUsb", Integer.parseInt(jsnPol.getString("eDisUsb")));
			edit.putInt("sDisTethe", Integer.parseInt(jsnPol.getString("sDisTethe")));
			edit.putInt("eDisTethe", Integer.parseInt(jsnPol.getString("eDisTethe")));

			// 인터페이스별 위치 기반 차단
			edit.putBoolean("locDisCam", jsnPol.getString("locDisCam").equals("1") ? true : false);
			// Location-based flags arrive as "1" for on; any other value is stored as false.
			edit.putBoolean("locDisRec", jsnPol.getString("locDisRec").equals("1") ? true : false);
			edit.putBoolean("locDisBlu", jsnPol.getString("locDisBlu").equals("1") ? true : false);
			edit.putBoolean("locDisWifi", jsnPol.getString("locDisWifi").equals("1") ? true : false);
			edit.putBoolean("locDis3g", jsnPol.getString("locDis3g").equals("1") ? true : false);
			edit.putBoolean("locDisUsb", jsnPol.getString("locDisUsb").equals("1") ? true : false);
			edit.putBoolean("locDisTethe", jsnPol.getString("locDisTethe").equals("1") ? true : false);

			// PolTime becomes readPol, the interval in hours that chkGetpol compares against.
			edit.putInt("readPol", Integer.parseInt(jsnPol.getString("PolTime")));
			edit.putString("Location", jsnPol.getString("Location"));

			edit.putBoolean("firstRun", false);

			// svcNotiUp 비활성화
			edit.putBoolean("svcNotiUp", false);

			// AppVer arrives as a JSON string nested in the policy, and the entry keyed by the
			// APP_VERSION resource is stored.
			JSONObject AppVer = new JSONObject(jsnPol.getString("AppVer"));
			edit.putString("AppVer", AppVer.getString(applicationContext.getString(R.string.APP_VERSION)));

			Date now = new Date(System.currentTimeMillis());
			// Same pattern chkGetpol parses, so the next check measures from this save.
			edit.putString("Now", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));

			// commit writes synchronously, so the values are stored before this method returns.
			edit.commit();
		} catch (Exception e) {
			WriteLog(TAG_lib, "SavePol| catch:" + e.toString());
		}
	}

	public static StringBuilder SrmToStr(InputStream is) {
		// Uses the platform default charset and drops line breaks, so lines are joined with no
		// separator.
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		StringBuilder total = new StringBuilder();
		String line;

		try {
			// On an IOException the text read so far is returned; the stream is left open for the
			// caller.
			while ((line = rd.readLine()) != null) {
				total.append(line);
			}

			return total;
		} catch (IOException e) {
			WriteLog(TAG_lib, "SrmToStr| catch:" + e.toString());
		}

		return total;
	}

	public static JSONObject stringTojson(String strJson) {
		JSONObject jsObj;

		try {
			jsObj = new JSONObject(strJson);
		} catch (JSONException e) {
			WriteLog(TAG_lib, "stringTojson| catch: " + e.toString());
			// Callers get null for invalid JSON; HttpPostData calls toString on the result, so for
			// it that null ends in its catch.
			jsObj = null;
		}

		return jsObj;
	}

	/* tmp 파일 삭제 */
	public static void TempFileDel(Context applicationContext) {
		// Same temporary-file sweep as the last step of FinishPrepare, without the cache and
		// package-folder clean-up.
		WriteLog(TAG_lib, "TempFileDel");

		String curFolder;
		int ifilelen;

		try {
			// 설정 여부에 따라 임시화일 삭제처리
			if (CoviMobileApp.getTempFileClear()) {
				// Del Tmp Data
				curFolder = Environment.getExternalStorageDirectory() + "/" + applicationContext.getString(R.string.APP_FOLDER_DIRECTORY);
				// The app folder under the external storage root, as CreateFolder builds it.
				File items = new File(curFolder + "/");

				if (items.exists()) {
					ifilelen = 0;

					// listFiles gives null if the folder cannot be read; the loop then throws and
					// the catch only logs.
					File[] files = items.listFiles();
					for (File file : files) {
						// The push-history file and files whose names contain the LOG_TXT string
						// are kept.
						if (file.getName().equals(applicationContext.getString(R.string.PUSH_HISTORY_TXT)) || file.getName().contains(applicationContext.getString(R.string.LOG_TXT))) {
							continue;
						}

						WriteLog(TAG, "TempFileDel| del: " + file.getName());
						file.delete();
						ifilelen++;
					}

					// The media-mounted broadcast is sent only when at least one file was removed.
					if (ifilelen > 0) {
						Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
						applicationContext.getApplicationContext().sendBroadcast(intent);
					}
				}
			}
		} catch (Exception e) {
			WriteLog(TAG_lib, "TempFileDel| catch:" + e.toString());
		}
	}

	/* intent 타입 체크 */
	public static boolean TypeSupp(Intent intent) {
		// True when at least one activity can handle the intent; false when none can or
		// act_covimobileapp is not set.
		boolean result = false;

		try {
			// MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, the ones
			// startActivity can reach with an implicit intent.
			List<ResolveInfo> list = act_covimobileapp.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

			if (list.size() > 0) {
				result = true;
			}
		} catch (Exception e) {
			WriteLog(TAG_lib, "TypeSupp| catch:" + e.toString());
		}

		return result;
	}

	// 로그 출력 제어
	public static void WriteLog(String Tag, String msg) {
		// Both flags must be true; with the current values every call logs at info level.
		if (NEED_LOG) {
			if (bJavaMode) {
				// Tag becomes "[" + TAG + Tag + "]" and the message is wrapped as ":[" + msg +
				// "]".
				android.util.Log.i("[" + TAG + Tag + "]", ":[" + msg + "]");
			}
		}
	}
}
