/*
 * Drives the main screen, its settings screen and the web page's calls under Robolectric. Each
 * test first marks the device and any policy values with device() and policy(), then starts the
 * main activity with launch() and acts on its views, WebView clients and listeners. page() invokes
 * the page's interface methods by reflection. After trapExit(), an exit's status shows up in
 * exitStatus. idle() runs posted work so that toasts and dialogs exist before they are read.
 */
package com.ValdaRex.drbworld;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import stubs.StandIns;

/** Bottom bar, settings, update, web calls, auto logout, clean up; the web page's links and location. */
public class MainScreenTest extends AppTestBase {

    @Test
    public void bottomBarButtons() throws Exception {
        device("Registered");
        CoviMobileApp main = launch();
        String home = app.getString(R.string.Uri_MobileMain);
        String organization = app.getString(R.string.Uri_MobileOrganization);

        // The clicks only load. Pushing each loaded page into the shadow WebView's history gives
        // back and forward something to walk.
        main.findViewById(R.id.ivBtmHome).performClick();
        assertEquals(home, loaded(main));
        shadowOf(main.webvw).pushEntryToHistory(home);
        main.findViewById(R.id.ivBtmOrganization).performClick();
        assertEquals(organization, loaded(main));
        shadowOf(main.webvw).pushEntryToHistory(organization);

        // Back moves to the earlier entry without a new load, so the URL is read from the view;
        // refresh then reloads that entry.
        main.findViewById(R.id.ivBtmBack).performClick();
        assertEquals(home, main.webvw.getUrl());
        main.findViewById(R.id.ivBtmRefresh).performClick();
        assertEquals(home, loaded(main));
        main.findViewById(R.id.ivBtmForward).performClick();
        assertEquals(organization, main.webvw.getUrl());

        main.findViewById(R.id.ivBtmSetting).performClick();
        // The settings screen is started for a result, so its answer returns to the main activity
        // under code 2.
        ShadowActivity.IntentForResult setting = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Setting.class.getName(), setting.intent.getComponent().getClassName());
        assertEquals(2, setting.requestCode);
    }

    @Test
    public void backTwiceOnTheMainPageEndsTheApp() throws Exception {
        device("Registered");
        CoviMobileApp main = launch();
        // The first back only warns with a toast and leaves the activity running.
        main.onBackPressed();
        assertEquals(app.getString(R.string.msg_back_finish), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // From here System.exit is turned into a SecurityException and its status is kept. The
        // second back therefore both finishes the activity and asks for exit status -1.
        trapExit();
        try {
            main.onBackPressed();
        } catch (SecurityException exit) {
            // System.exit, trapped
        }
        assertTrue(main.isFinishing());
        assertEquals(Integer.valueOf(-1), exitStatus);
    }

    @Test
    public void settingsShowVersionAndSwitchToKorean() throws Exception {
        device("Registered");
        CoviMobileApp main = launch();
        Setting setting = open(Setting.class, new Intent(app, Setting.class));
        // The third preference on the screen shows the app version as its summary.
        assertEquals("1.0.0", setting.getPreferenceScreen().getPreference(2).getSummary());

        ListPreference language = (ListPreference) setting.findPreference("set_lng");
        // The listener is called directly, which stands for picking language value 0. The screen
        // closes with result BACK, and the main activity's confirm label comes out in Korean.
        language.getOnPreferenceChangeListener().onPreferenceChange(language, "0");
        assertEquals("BACK", Lib.getResultLast()[0]);
        assertTrue(setting.isFinishing());
        assertEquals("확인", main.getString(R.string.lbl_confirm));
    }

    @Test
    public void autoLoginAsksForCredentialsUnlessThePolicyForbidsIt() throws Exception {
        device("Registered");
        launch();
        Setting setting = open(Setting.class, new Intent(app, Setting.class));
        ListPreference login = (ListPreference) setting.findPreference("set_login");
        assertTrue(login.isEnabled());
        // Choosing value 1 asks for confirmation. Confirming with no stored user ID shows the
        // missing-ID toast and leaves RESET as the last result.
        login.getOnPreferenceChangeListener().onPreferenceChange(login, "1");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirmation before the toast is read.
        idle();
        assertEquals(app.getString(R.string.msg_userID_no), ShadowToast.getTextOfLatestToast());
        assertEquals("RESET", Lib.getResultLast()[0]);

        // With the policy forbidding automatic login, a fresh launch leaves the preference
        // disabled.
        policy("LogInAuto", "false");
        launch();
        setting = open(Setting.class, new Intent(app, Setting.class));
        assertFalse(setting.findPreference("set_login").isEnabled());
    }

    @Test
    public void updateDownloadsTheApkAndStartsTheInstaller() throws Exception {
        byte[] apk = "new version".getBytes("UTF-8");
        // The package to fetch is placed in the server's state folder before launch.
        new File(standIns.state, "files/update").mkdirs();
        Files.write(new File(standIns.state, "files/update/DRBMobile.apk").toPath(), apk);
        device("Registered");
        // A policy version above the installed 1.0.0 makes launch offer the update.
        policy("AppVer", "{\"Android\":\"1.0.1\"}");
        launch();
        // The splash screen starts first; taking it off the queue makes the next intent the
        // installer.
        nextStarted(); // the splash

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent installer = nextStarted();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        File downloaded = new File(appFolder(), "DRBMobile.apk");
        // The installer gets the downloaded copy in the app folder, and its bytes equal the
        // server's file.
        assertEquals(downloaded.getAbsolutePath(), installer.getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void failedUpdateClosesItsWaitAndSaysWhy() throws Exception {
        device("Registered");
        launch();
        Setting setting = open(Setting.class, new Intent(app, Setting.class));
        // The server is stopped after the screen opens, so the update check behind the version
        // click fails.
        StandIns.stop();
        Preference version = setting.getPreferenceScreen().getPreference(2);
        version.getOnPreferenceClickListener().onPreferenceClick(version);
        assertEquals(app.getString(R.string.lbl_fail), nextStarted(MsgShow.class).getStringExtra("Title"));
        // Once posted work runs, the wait dialog is no longer showing.
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void linkToAnotherHostOpensTheBrowser() throws Exception {
        device("Registered");
        CoviMobileApp main = launch();
        WebViewClient client = shadowOf(main.webvw).getWebViewClient();
        // The app's own page stays in the WebView. The intents started so far are then cleared, so
        // only the browser's can follow.
        assertFalse(client.shouldOverrideUrlLoading(main.webvw, app.getString(R.string.Uri_MobileMain)));
        shadowOf(app).clearNextStartedActivities();

        // A link to another host goes to a viewing activity and is never loaded in the WebView.
        assertTrue(client.shouldOverrideUrlLoading(main.webvw, "http://example.org/page"));
        assertEquals("http://example.org/page", shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse("http://example.org/page".equals(loaded(main)));
    }

    @Test
    public void pageGetsTheLocationOnlyWhenThePermissionIsGranted() throws Exception {
        device("Registered");
        CoviMobileApp main = launch();
        // With both location permissions denied, the prompt does not answer the page yet. It asks
        // for the permission with request code 1005.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        final List<Boolean> answers = new ArrayList<Boolean>();
        String page = app.getString(R.string.Uri_MobileMain);
        shadowOf(main.webvw).getWebChromeClient().onGeolocationPermissionsShowPrompt(page, new GeolocationPermissions.Callback() {
            public void invoke(String origin, boolean allow, boolean retain) {
                answers.add(allow);
            }
        });
        assertTrue(answers.isEmpty());
        assertEquals(1005, shadowOf(main).getLastRequestedPermission().requestCode);

        // Only a grant result is given, and the denied result answers the page's callback with
        // false.
        main.onRequestPermissionsResult(1005, new String[0], new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList(false), answers);
    }

    @Test
    public void pageCallsCheckTheBoundUserAndSetTheLanguage() throws Exception {
        device("Registered");
        // The bound user name is stored on the device record before launch.
        device().setProperty("user", "alice");
        saveDevice();
        policy("UidBind", "true");
        CoviMobileApp main = launch();
        // Takes the splash screen off the queue.
        nextStarted();

        // The bound-user check ignores case. A different user gives false and starts a message
        // screen with the mismatch text.
        assertEquals(true, page(main, "GetUidBindChk", "ALICE"));
        assertEquals(false, page(main, "GetUidBindChk", "bob"));
        assertEquals(app.getString(R.string.msg_userIDdiff_desc), nextStarted().getStringExtra("Msg"));

        assertEquals("en", page(main, "GetAppLang"));
        // The new language is what the page reads back, and the login ID is stored under
        // MailAttachedID.
        page(main, "SetLoginIDLanguage", "alice", "ko");
        assertEquals("ko", page(main, "GetAppLang"));
        assertEquals("alice", PreferenceManager.getDefaultSharedPreferences(app).getString("MailAttachedID", ""));

        trapExit();
        try {
            // page() calls by reflection, so the trapped exit arrives wrapped in
            // InvocationTargetException.
            page(main, "CloseMDM");
        } catch (InvocationTargetException exit) {
            // System.exit, trapped
        }
        assertTrue(main.isFinishing());
        assertEquals(Integer.valueOf(-1), exitStatus);
    }

    @Test
    public void idleTimeEndsTheAppAndTouchesResetIt() throws Exception {
        device("Registered");
        policy("LogOutAuto", "true");
        // Automatic logout is on with a limit of 6, and the running count appears in text01.
        policy("LogOutAutoTimeLimit", 6);
        final CoviMobileApp main = launch();
        // The page-finished callback is made by hand before the countdown is awaited.
        shadowOf(main.webvw).getWebViewClient().onPageFinished(main.webvw, loaded(main));
        final TextView count = (TextView) main.findViewById(R.id.text01);
        trapExit();

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return count.getText().toString().equals("2");
            }
        });
        // A touch on the WebView sets the count back. The test then waits for it to reach 1 and
        // for the exit.
        main.webvw.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return count.getText().toString().equals("1");
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return exitStatus != null;
            }
        });
        assertTrue(ShadowToast.showedToast(String.format(app.getString(R.string.msg_autoclose_noti), 5, "DRBMobile")));
        assertTrue(main.isFinishing());
    }

    @Test
    public void returnFromAnotherScreenLeavesOneIdleTimer() throws Exception {
        device("Registered");
        CoviMobileApp main = launch();
        // The private timer is read by reflection before the return from another screen.
        Timer before = ReflectionHelpers.getField(main, "timer");
        main.onActivityResult(200, Activity.RESULT_OK, null);
        try {
            // java.util.Timer refuses new tasks with IllegalStateException once cancelled. A
            // successful schedule would therefore mean the old timer was still running.
            before.schedule(new TimerTask() {
                public void run() {
                }
            }, 0);
            fail("the earlier idle timer still counts");
        } catch (IllegalStateException cancelled) {
            // Timer already cancelled
        }
    }

    @Test
    public void cleanUpKeepsHistoryAndLog() throws Exception {
        device("Registered");
        CoviMobileApp main = launch();
        File history = new File(appFolder(), app.getString(R.string.PUSH_HISTORY_TXT));
        File log = new File(appFolder(), "DRBLog_20261217.txt");
        File temp = new File(appFolder(), "report.pdf");
        assertTrue(log.createNewFile() && temp.createNewFile());

        // Clean-up must keep the history file and the log file but delete the other file in the
        // app folder.
        Lib.FinishPrepare(main, app);
        assertTrue(history.exists() && log.exists());
        assertFalse(temp.exists());
    }
}
