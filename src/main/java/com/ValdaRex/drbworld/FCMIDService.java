package com.ValdaRex.drbworld;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FCMIDService extends FirebaseInstanceIdService {

    private static String TAG = "FCMIDService";
    /**
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when
     * the InstanceID token is initially generated so this is where you would
     * retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Lib.WriteLog(TAG, "onTokenRefresh| Refreshed token: " + refreshedToken);

        // register with the server only if the permission alert was accepted
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The token is registered only after "permission_alert" has been set to "Y". With the
        // default "N", a refresh is only logged.
        String Permission_alert  = pref.getString("permission_alert","N");
        if(Permission_alert.equals("Y"))
            IdRegHandler(getBaseContext(), refreshedToken);
    }

    /**
     * MDM 서버에 전달
     * @param context
     * @param token
     */
    public static void IdRegHandler (Context context, String token) {
        Lib.WriteLog(TAG, "IdRegHandler");
        String wParam = "";
        // The body has the form {DvcId:"<id>",BcRegId:"<token>",Enabled:"1",Note:""}, with keys
        // unquoted.
        wParam = "{DvcId:\"" + Lib.DeviceIDGet(Lib.enmgDeviceID.Any, context) + "\",";
        wParam += "BcRegId:\"" + token + "\",";
        wParam += "Enabled:\"1\",";
        wParam += "Note:\"\"";
        wParam += "}";
        // The server reply is not read.
        Lib.HtpPst(
                context.getString(R.string.Uri_Vld2),
                Integer.parseInt(context.getString(R.string.Uri_PORT)),
                "PUSH",
                wParam);
    }
}
