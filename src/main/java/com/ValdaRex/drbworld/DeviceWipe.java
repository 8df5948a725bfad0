package com.ValdaRex.drbworld;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Bundle;

/**
 * 원격 초기화 화면 (MDM_WIPE_NAME): Lib.SendLocation("WipeExecute")가 시작
 * MDM 서버에 초기화를 알린 후(WIP) 기기 초기화, 종료
 */
public class DeviceWipe extends Activity {

	private static final String TAG = "DeviceWipe";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String strGps = getIntent().getStringExtra("Gps");

		new Thread(new Runnable() {											//네트워크 함수 호출시 반드시 쓰레드 만들어서 실행할 것
			public void run() {
				String DATA = "{DvcId:\"" + Lib.DeviceIDGet(Lib.enmgDeviceID.Any, getApplicationContext()) + "\",";
				DATA += "Cood:\"" + strGps + "\"";
				DATA += "}";

				String sRet = Lib.HtpPst(getString(R.string.Uri_Vld2), Integer.parseInt(getString(R.string.Uri_PORT)), "WIP", DATA);
				Lib.WriteLog(TAG, "WIP: " + DATA + " " + sRet);

				runOnUiThread(new Runnable() {
					public void run() {
						try {
							((DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE)).wipeData(0);
						} catch (Exception e) {
							Lib.WriteLog(TAG, "wipeData| catch: " + e.toString());			//기기 관리자가 아니면 거부됨
						}
						finish();
					}
				});
			}
		}).start();
	}
}
