/*
 * Handles incoming Firebase messages by reading the link and body entries of their data map and
 * choosing one of three actions. It shows a link notification when both entries are set, updates
 * the approval badge count when the body is an APPRCNT message, and shows a plain message
 * otherwise.
 */
package com.ValdaRex.drbworld;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FCMService extends FirebaseMessagingService {

    private static String   TAG = "FCMService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Lib.WriteLog(TAG, "onMessageReceived| From: " + remoteMessage.getFrom());

        // Both strings stay empty unless the data map holds them. Only the data map is read, so a
        // message with no data entries shows nothing.
        String link = "";
        String sMsg = "";
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Lib.WriteLog(TAG, "onMessageReceived| Message data payload: " + remoteMessage.getData());
            if (remoteMessage.getData().get("link") != null) {
                link = remoteMessage.getData().get("link");
            } else link = "";
            if (remoteMessage.getData().get("body") != null) {
                sMsg = remoteMessage.getData().get("body");
            } else sMsg = "";
        } else {
            link = "";
            sMsg = "";
        }

        Lib.WriteLog(TAG, "onMessageReceived| getNotification: " + link + ", sMsg: " + sMsg);

        // A link that arrives without a body shows nothing.
        if (!link.equals("")) {
            if (!sMsg.equals("")) {
                //Handle the notification
                Lib.MsgShowLink(sMsg, link, 0, getBaseContext());
            }
        } else {
            if (!sMsg.equals("")) {
                // For "APPRCNT|5" (length 9, above 8), indexOf finds the | at index 7 and the
                // parsed count is 5. The text after the first | must be a decimal integer, or
                // parseInt throws out of this method.
                if (sMsg.length() > 8 && sMsg.substring(0, 7).equals("APPRCNT")) {// if contain "APPRCNT|...", then set badge count & do not show message dialog
                    int cnt = 0;
                    cnt = Integer.parseInt(sMsg.substring(sMsg.indexOf("|") + 1, sMsg.length()));
                    Lib.WriteLog(TAG, "onMessageReceived| " + "(" + "APPRCNT" + ")" + " | COUNT: " + cnt );
                    Lib.setBadgeCnt_Approval(getBaseContext(), cnt);
                } else {
                    Lib.MsgShowGen(sMsg, 0, getBaseContext());
                }
            }
        }
    }

}
