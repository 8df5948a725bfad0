/*
 * Shows a document converted by a remote conversion server in a WebView, with a progress dialog
 * over the load. onCreate reads FullURI and FlExt, unescapes the source address, loads the
 * converter with it as the url parameter and starts MyAsyncTask. The static isLoadFinish flag
 * links the parts: MyAsyncTask clears it, WebViewClientDocConverter sets it when a page finishes
 * or a result or error page starts, and the background loop polls it to decide when to close the
 * dialog. JavaScript alerts become toasts, and confirms become native dialogs.
 */
package com.ValdaRex.drbworld;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Locale;

public class DocToImageConvert extends Activity{
	
	private String TAG = "DocToImageConvert";
	private WebView webview;
	private String targetURL = "";
	private String sourceURI;
	private String extensionType;
	static boolean isLoadFinish;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any missing input lands in the catch. A null extras bundle fails at b.getString, and a
		// missing FullURI or FlExt key yields null, which then fails at replace or toLowerCase.
		try {
			Bundle b = getIntent().getExtras();
			sourceURI = b.getString("FullURI");
			// Turns escaped ampersands and encoded spaces back into characters, e.g.
			// "a.doc?x=1&amp;n=a%20b" becomes "a.doc?x=1&n=a b".
			sourceURI = sourceURI.replace("&amp;", "&");
			sourceURI = sourceURI.replace("%20", " ");
			extensionType = b.getString("FlExt");
			extensionType = extensionType.toLowerCase(Locale.US);

		} catch(Exception ex) {
			Lib.DlgShow(
					getString(R.string.lbl_attached) + " " + getString(R.string.lbl_read),
					getString(R.string.msg_attached_notready),
					Lib.enmgAction.Null);
			// super.onCreate must still be called before finish, because an Activity whose
			// onCreate skips it fails with SuperNotCalledException.
			super.onCreate(savedInstanceState);
			finish();
			return;
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doc_to_image_convert);

		webview = (WebView) findViewById(R.id.webView);

		//웹뷰 기본세팅
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDefaultTextEncodingName("utf-8");
		// Overview mode together with the wide viewport lays the page out at its own width, then
		// zooms out to fit it on screen.
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);

		//웹 캐시 초기화
		webview.clearCache(true);
		//웹 캐시 사용않기
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		//줌 및 더블 터치 기능 사용하기
		webview.getSettings().setSupportZoom( true );
		webview.getSettings().setBuiltInZoomControls(true);

		//웹 크롬 클라이언트 설정
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				
			}
			
			
			/**
			 * alert 처리
			 */
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				// Confirming releases the page script that is waiting on alert(). Returning true
				// tells the WebView the app handled it, so no default dialog appears.
				Toast.makeText(DocToImageConvert.this, message, Toast.LENGTH_SHORT).show();
				result.confirm();
				
				return true;
			}
			
			/**
			 * confirm 처리
			 */
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				new AlertDialog.Builder(DocToImageConvert.this)
				.setTitle(getString(R.string.APP_ALERT_TITLE))
				.setMessage(message)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							// confirm() and cancel() make the page's confirm() call return true
							// and false respectively.
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.cancel();
							}
						})
				.create()
				.show();
				
				return true;
			};
			
		});

		//웹 뷰 클라이언트 설정
		webview.setWebViewClient(new WebViewClientDocConverter(this));
		webview.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Returning false leaves the event unconsumed, so the WebView still scrolls and
				// zooms.
				CoviMobileApp.UpdateClose();
				return false;
			}
		});
		// sourceURI is URL-encoded, so its own query stays inside the url parameter.
		targetURL = getString(R.string.Uri_DocConverterServer) + "?url="+Uri.encode(sourceURI);

		//Open the web page
		webview.loadUrl(targetURL);
		Lib.WriteLog(TAG, "onCreate| loadURL:"+targetURL);

		// execute runs onPreExecute at once on this thread. That clears isLoadFinish before any
		// WebView callback can run, since those arrive later on this same main thread.
		new MyAsyncTask().execute();
	}
	
	@Override
	public void onBackPressed() {
		// Closes the activity directly instead of stepping back through the WebView's page
		// history.
		finish();
	}
	
	//과도한 웹사이트 다이얼로그 계속 로딩시
	class MyAsyncTask extends AsyncTask<Void, Void, Void>{
		private ProgressDialog progressDialog;
		int i=0;
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Polls every 5 seconds. i reaches 101 after 102 sleeps, so if no page finishes,
				// the dialog stays up at most about 510 seconds.
				while(true){
					Thread.sleep(5*1000);
					if(isLoadFinish || i > 100)
						break;
					i++;
				}
			} catch(Exception ex){
				Lib.WriteLog(TAG, "MyAsyncTask| catch: "+ex.toString());
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(DocToImageConvert.this, "", getString(R.string.lbl_inprogress) + "...\n" + getString(R.string.msg_wait));
			progressDialog.setCancelable(true);
			isLoadFinish = false;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(progressDialog != null){
				progressDialog.dismiss();
			}
		}
	}

	//######## WebView Client for Doc Converter ########
	class WebViewClientDocConverter extends WebViewClient {
		public WebViewClientDocConverter(Context context) {
		
		}

		//페이지 로드 시작할 때
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Lib.WriteLog(TAG, "onPageStarted| URL => " + url);
			// Upper-casing with Locale.US keeps the match stable under locales with special case
			// rules. A URL containing CONVERTOUTPUT or ALERT/ERROR.HTM in any case counts as
			// finished as soon as it starts.
			if(url.toUpperCase(Locale.US).contains("CONVERTOUTPUT") || url.toUpperCase(Locale.US).contains("ALERT/ERROR.HTM")) {
				isLoadFinish = true;
			}
		}
		
		//페이지 로드 종료 됐을 때
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Lib.WriteLog(TAG, "onPageFinished| URL => " + url);
			isLoadFinish = true;
			
		}
		
		/**
		 *  웹뷰에서 ssl 에러 발생 시
		 */
		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			Lib.WriteLog(TAG, "onReceivedError");
			// Cancelling stops the load of a page that has a certificate error instead of
			// proceeding with it.
			handler.cancel();
		}
	}

}
