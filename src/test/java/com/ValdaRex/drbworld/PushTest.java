/*
 * Tests how push messages become notifications, badge counts and history records. It also covers
 * how the message screen acts on a tapped notification, when a refreshed push token is sent, and
 * how the history screen lists and deletes records. receive() hands a message straight to the
 * app's messaging service. The notification manager's shadow, the broadcasts and the history file
 * in the app folder are then read back.
 */
package com.ValdaRex.drbworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Push messages received and shown, the push token, the message history. */
public class PushTest extends AppTestBase {

    /**
     * A link into the app's own site, so the message screen opens it in the main activity rather
     * than a browser.
     */
    private static final String LINK = "http://127.0.0.1:18765/WebSite/Approval/Doc.aspx?id=7";

    /** The push service hands a message to the app's service. */
    private void receive(String... keyValues) {
        Map<String, String> data = new HashMap<String, String>();
        // Arguments come as key, value pairs; an odd count would read past the end of the array.
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        // A fresh service is created for each message.
        Robolectric.buildService(FCMService.class).create().get().onMessageReceived(new RemoteMessage("sender-1", data));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private File history() {
        return new File(appFolder(), app.getString(R.string.PUSH_HISTORY_TXT));
    }

    @Test
    public void messagesBecomeNotificationsAndHistory() throws Exception {
        // Creates the app folder that the history file goes into.
        Lib.CreateFolder(app);
        receive("body", "Approve the report", "link", LINK);
        // The notification's tap intent is read from the shadow of its PendingIntent.
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MsgShow.class.getName(), tap.getComponent().getClassName());
        assertEquals(LINK, tap.getStringExtra("Link"));

        receive("body", "Lunch at noon");
        Notification last = notifications().get(notifications().size() - 1);
        assertEquals("Lunch at noon", shadowOf(last).getContentText());
        assertEquals(null, shadowOf(last.contentIntent).getSavedIntent().getStringExtra("Link"));
        // Records are separated by commas. A link record starts with LINK and holds body, link and
        // time; a plain one holds body and time. Both are timed to the minute.
        String[] lines = read(history()).split(",");
        assertTrue(lines[0].matches("LINK\\|Approve the report\\|" + LINK.replace("?", "\\?") + "\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertTrue(lines[1].matches("Lunch at noon\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
    }

    @Test
    public void badgeCountMessageSetsTheCountOnly() {
        // A body of APPRCNT, a bar and a number is taken as a badge count.
        receive("body", "APPRCNT|12");

        assertEquals(12, PreferenceManager.getDefaultSharedPreferences(app).getInt("BADGE_COUNT_UPDATE", 0));
        Intent badge = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(12, badge.getIntExtra("badge_count", 0));
        // A badge message shows no notification.
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void tappedInAppLinkOpensTheAppOnIt() throws Exception {
        device("Registered");
        receive("body", "Approve the report", "link", LINK);
        MsgShow shown = open(MsgShow.class, shadowOf(notifications().get(0).contentIntent).getSavedIntent());

        // The local app hides the field. Opening a message with an in-app link starts the main
        // activity with the link as groupLink and closes the message screen.
        Intent app = nextStarted();
        assertEquals(CoviMobileApp.class.getName(), app.getComponent().getClassName());
        assertEquals(LINK, app.getStringExtra("groupLink"));
        assertTrue(shown.isFinishing());
        // Launching the main activity with that intent loads the link.
        assertEquals(LINK, loaded(launch(app)));
    }

    @Test
    public void webLinkOpensTheBrowserAndPlainMessageItsDialog() throws Exception {
        // A link outside the app opens a viewing activity.
        Intent intent = new Intent(app, MsgShow.class).putExtra("Title", "T").putExtra("Msg", "M").putExtra("Link", "https://example.org/a");
        open(MsgShow.class, intent);
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/a", browser.getDataString());

        // putExtra changes the same intent, so the second open has an empty link. It shows the
        // message with a confirm button instead.
        open(MsgShow.class, intent.putExtra("Link", ""));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("M", shadowOf(dialog).getMessage());
        assertEquals(app.getString(R.string.lbl_confirm), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
    }

    @Test
    public void refreshedTokenReachesTheServerOnlyAfterThePermissionAlert() throws Exception {
        device("Registered");
        FCMIDService service = Robolectric.buildService(FCMIDService.class).create().get();
        service.onTokenRefresh();
        // Until permission_alert is Y, the refreshed token is not sent.
        assertFalse(mdmLog().contains("pushid"));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("permission_alert", "Y").commit();
        service.onTokenRefresh();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), device().getProperty("pushId"));
    }

    @Test
    public void historyDeletesTheSelectedLine() throws Exception {
        Lib.CreateFolder(app);
        // Four records: a plain one, a link one, another plain one, and a last one with no time.
        // The text ends with a comma.
        Files.write(history().toPath(), ("one|2026-12-01 09:00,LINK|two|" + LINK + "|2026-12-01 10:00,three|2026-12-01 11:00,four,")
                .getBytes(StandardCharsets.UTF_8));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        boolean listed = false;
        // The history screen must be listed among the launcher activities.
        for (android.content.pm.ResolveInfo entry : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            listed |= entry.activityInfo.name.equals(MsgHistory.class.getName());
        }
        assertTrue(listed);

        MsgHistory history = open(MsgHistory.class, launcher.setClassName(app, MsgHistory.class.getName()));
        ListView list = (ListView) history.findViewById(R.id.main_listview);
        assertEquals(4, list.getAdapter().getCount());
        // The row button shows only on link rows.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.button1).getVisibility());
        View linkRow = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, linkRow.findViewById(R.id.button1).getVisibility());
        // Reusing the link row's view for a plain row hides the button again.
        assertEquals(View.GONE, list.getAdapter().getView(3, linkRow, list).findViewById(R.id.button1).getVisibility());

        // Selecting row 1 and confirming the selected delete rewrites the file without that
        // record. The other records and the final comma stay.
        list.performItemClick(null, 1, 0);
        history.findViewById(R.id.del_select).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("one|2026-12-01 09:00,three|2026-12-01 11:00,four,", read(history()));
    }

    @Test
    public void emptyHistoryHasNothingToDelete() throws Exception {
        Lib.CreateFolder(app);
        MsgHistory history = open(MsgHistory.class, new Intent(app, MsgHistory.class));
        // With an empty history, delete all only shows a toast.
        history.findViewById(R.id.del_all).performClick();
        assertEquals(app.getString(R.string.msg_del_nolist), ShadowToast.getTextOfLatestToast());
    }
}
