/*
 * Covers the device-management side of the main activity. This includes start-up for a registered,
 * unknown, candidate, disabled or unreachable device, the platform check and the version check. It
 * also covers per-module logging of finished pages, location reports and remote wipe. Tests mark
 * the device's status with device() before launch, then read back what the server stored through
 * device().getProperty or mdmLog(). Results of screens started for a result are passed back with
 * receiveResult, because separately opened activities do not deliver them on their own.
 */
package com.ValdaRex.drbworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubs.StandIns;

/** Start, registration, policy, page logging, location and wipe. */
public class MdmTest extends AppTestBase {

    @Test
    public void registeredDeviceLoadsTheLoginPage() throws Exception {
        device("Registered");
        CoviMobileApp main = launch();

        assertEquals(app.getString(R.string.Uri_Login), loaded(main));
        // The splash screen is the first activity started.
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("1.0.0", app.getSharedPreferences(Lib.preferenceName, 0).getString("AppVer", ""));
        // The push token is sent on launch and stored on the device record.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), device().getProperty("pushId"));
    }

    @Test
    public void unknownDeviceRequestsRegistration() throws Exception {
        // With no device() call the device is unknown, so launch starts the registration screen.
        CoviMobileApp main = launch();
        Intent regIntent = nextStarted();
        CoviMobileAppReg reg = open(CoviMobileAppReg.class, regIntent);

        reg.findViewById(R.id.imgbtnreg).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        // Confirming with empty fields only shows the missing-ID toast and keeps the dialog.
        input.findViewById(R.id.imgbtnreg_ok).performClick();
        assertEquals(app.getString(R.string.msg_userID_no), ShadowToast.getTextOfLatestToast());

        ((EditText) input.findViewById(R.id.et_userid)).setText("alice");
        ((EditText) input.findViewById(R.id.et_pwd)).setText("secret");
        input.findViewById(R.id.imgbtnreg_ok).performClick();
        // With both fields filled, the registration screen finishes, and its result is handed to
        // the main activity by hand.
        assertTrue(reg.isFinishing());
        shadowOf(main).receiveResult(regIntent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        // idle() lets the main activity handle the result and show its dialog. dialogText() reads
        // it back as title and message joined by a bar.
        idle();

        assertEquals("Request Complete | " + app.getString(R.string.msg_device_cand_complete), dialogText());
        assertEquals("Candidated", device().getProperty("status"));
        assertEquals("alice", device().getProperty("user"));
    }

    @Test
    public void candidatedOrDisabledDeviceGetsItsDialogAndEnds() throws Exception {
        device("Candidated");
        CoviMobileApp main = launch();
        // A candidate device ends the main activity at once and starts a message screen with the
        // waiting text.
        assertTrue(main.isFinishing());
        assertEquals(app.getString(R.string.msg_device_cand_wait), nextStarted().getStringExtra("Msg"));

        device("Disabled");
        main = launch();
        assertTrue(main.isFinishing());
        Intent shown = nextStarted();
        assertEquals(app.getString(R.string.lbl_device_disabled), shown.getStringExtra("Title"));
        // When opened, the message screen shows its text in an alert dialog.
        open(MsgShow.class, shown);
        assertEquals(app.getString(R.string.msg_device_disabled_desc), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void unreachableServerShowsConnectionFailed() throws Exception {
        // With the server stopped and no device state set, start-up shows the connection failure
        // dialog.
        StandIns.stop();
        launch();
        assertEquals("Connection Failed | DRBMobile cannot reach its server. Check the network and try again.", dialogText());
    }

    @Test
    public void deniedPlatformEndsTheApp() throws Exception {
        // A platform setting of 0 makes the registration screen show the not-supported dialog.
        setting("plf=0");
        CoviMobileApp main = launch();
        Intent regIntent = nextStarted();
        CoviMobileAppReg reg = open(CoviMobileAppReg.class, regIntent);
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.msg_notsupported_platform), shadowOf(denied).getMessage());

        trapExit();
        // Confirming exits with -1. The registration result handed back afterwards finishes the
        // main activity.
        denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf(main).receiveResult(regIntent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        assertTrue(main.isFinishing());
        assertEquals(Integer.valueOf(-1), exitStatus);
    }

    @Test
    public void newerAppVersionAsksForAnUpdate() throws Exception {
        device("Registered");
        policy("AppVer", "{\"Android\":\"1.0.1\"}");
        CoviMobileApp main = launch();
        assertEquals(app.getString(R.string.msg_update_confirm), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // While the update question is open, no page has been loaded.
        assertEquals(null, loaded(main));
    }

    @Test
    public void finishedPagesAreLoggedByModule() throws Exception {
        device("Registered");
        CoviMobileApp main = launch();
        String mail = "http://127.0.0.1:18765/WebSite/Mail/List.aspx";
        main.webvw.loadUrl(mail);
        // The page-finished callback is made by hand. The module in the finished URL picks the log
        // entry, which carries the device ID and the full URL.
        shadowOf(main.webvw).getWebViewClient().onPageFinished(main.webvw, mail);

        assertTrue(mdmLog().contains("device_mail {\"DvcId\":\"test-device\",\"FullURL\":\"" + mail + "\"}"));
    }

    @Test
    public void locationIsReported() throws Exception {
        device("Registered");
        // A GET report stores the coordinates as location. A LOST report stores them as lost,
        // together with its time.
        assertEquals("SUC", Lib.SendLocation("GET", "37.5_127.0_10.0", "2026-12-17 10:00", app));
        assertEquals("SUC", Lib.SendLocation("LOST", "35.1_129.0_5.0", "2026-12-17 11:00", app));

        assertEquals("37.5_127.0_10.0", device().getProperty("location"));
        assertEquals("35.1_129.0_5.0", device().getProperty("lost"));
        assertEquals("2026-12-17 11:00", device().getProperty("lostTime"));
    }

    @Test
    public void wipeIsReportedThenTheDeviceWiped() throws Exception {
        device("Registered");
        assertEquals("SUC", Lib.SendLocation("WipeExecute", "36.5_127.9_4.0", "2026-12-17 11:00", app));
        // A WipeExecute report also starts the wipe screen. It finishes on its own after logging
        // the wipe with the device's coordinates and wiping the device once.
        final DeviceWipe wipe = open(DeviceWipe.class, nextStarted());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return wipe.isFinishing();
            }
        });
        assertTrue(mdmLog().contains("wipe {\"DvcId\":\"" + DEVICE + "\",\"Cood\":\"36.5_127.9_4.0\"}"));
        assertEquals(1, shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).getWipeCalledTimes());
    }

    @Test
    public void versionsCompareSegmentBySegment() {
        // CompareVer is true when the first version is not newer than the second, including when
        // both are equal.
        assertTrue(Lib.CompareVer("1.0.0", "1.0.0"));
        assertFalse(Lib.CompareVer("1.0.1", "1.0.0"));
        // Segments compare as numbers, so 9 is below 10. 1.1 is above 1.0.9 because its second
        // segment already wins.
        assertTrue(Lib.CompareVer("1.0.9", "1.0.10"));
        assertFalse(Lib.CompareVer("1.1", "1.0.9"));
        // Single segments compare as numbers too, so 3 is below 12 even though it sorts after it
        // as text.
        assertTrue(Lib.CompareVer("3", "12"));
    }
}
