/*
 * Opens the remote conversion server in a WebView for the file given by the FlID, FlExt and
 * FullURI extras, asking it to convert that file synchronously and show the result. onCreate reads
 * the extras, sets up the WebView, builds the converter URL with the file address as a URL-encoded
 * filePath parameter, loads it and starts MyAsyncTask. The static isLoadFinish flag is cleared in
 * MyAsyncTask.onPreExecute and set in WebViewClientDocConverter.onPageFinished. The background
 * loop polls that flag to know when to dismiss the progress dialog. JavaScript alerts become
 * toasts, and confirms become native dialogs.
 */
package com.ValdaRex.drbworld;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class DocToImageConvert1 extends Activity{
    
    private String TAG = "DocToImageConvert1";
    private WebView webview;
    private String fileID;
    private String fileExt;
    private String fileUrl;
    private String targetURL;
    static boolean isLoadFinish;
    public static CoviMobileApp act_covimobileapp;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A missing extras bundle or "FullURI" is caught here. getString returns null for another
        // absent key, so those fields can stay null.
        try {
            Bundle b = getIntent().getExtras();
            fileID = b.getString("FlID");
            fileExt = b.getString("FlExt");
            fileUrl = b.getString("FullURI");
            if (fileUrl == null) throw new IllegalArgumentException("FullURI");
        } catch(Exception ex) {
            Lib.DlgShow(
                getString(R.string.lbl_attached) + " " + getString(R.string.lbl_read),
                getString(R.string.msg_attached_notready),
                Lib.enmgAction.Null);
            // super.onCreate must run even on this path, because an Activity that finishes without
            // calling it fails with SuperNotCalledException.
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doc_to_image_convert);
        
        webview = (WebView) findViewById(R.id.webView);

        //웹뷰 기본세팅
        webview.setInitialScale(1);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setBuiltInZoomControls(true); 
        webview.getSettings().setSupportZoom(true);//화면 확대 축소 여부 (기본값 : true : 지원)
        webview.getSettings().setAppCacheEnabled(true);// HTML5 Application Cache 기능을 사용할 것인지 설정. (기본 값 : 미지원)

        //웹 로딩시 이미지를 불러올 지 설정합니다. (기본 값 : true : 불러옴)
        webview.getSettings().setLoadsImagesAutomatically(true);
        //웹뷰 로딩시 컨텐츠 사이즈에 맞추어 화면 크기를 설정합니다. (기본 값 : false)
        webview.getSettings().setUseWideViewPort(true);        
        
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
                Toast.makeText(DocToImageConvert1.this, message,Toast.LENGTH_SHORT).show();
                // Confirming releases the page script waiting on alert(). Returning true marks the
                // alert as handled, so the WebView shows no dialog of its own.
                result.confirm();
                
                return true;
            }
            
            /**
             * confirm 처리
             */
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                
                new AlertDialog.Builder(DocToImageConvert1.this)
                .setTitle(getString(R.string.APP_ALERT_TITLE))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // confirm() and cancel() make the page's confirm() call return
                                // true and false respectively.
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
                // Returning false leaves the touch unconsumed, so scrolling and zooming still
                // work.
                CoviMobileApp.UpdateClose();
                return false;
            }
        });
        
        // UTF-8 is a charset every Java platform must support, so URLEncoder does not throw here
        // in practice.
        try {
        	if(fileUrl.toLowerCase(Locale.US).contains(getString(R.string.Uri_indimail))){
        		targetURL = getString(R.string.Uri_DocConverterServer) + "?fid="+fileID+
                        "&convertType=1&sync=true&fileType=URL&filePath="+
                        URLEncoder.encode(fileUrl, "UTF-8");
        	}else{
        		targetURL = getString(R.string.Uri_DocConverterServer) + "?fid="+fileID+
                        "&convertType=1&sync=true&fileType=URL&filePath="+
                        URLEncoder.encode(fileUrl, "UTF-8");
        	}
            
            Lib.WriteLog(TAG, "onCreate| loadURL:"+targetURL);
            
            webview.loadUrl(targetURL);
    
            // execute calls onPreExecute at once on the main thread, so isLoadFinish is cleared
            // before the load's callbacks, which arrive later on that thread, can set it.
            new MyAsyncTask().execute();
        } catch (UnsupportedEncodingException e) {
            
        }
    }
    
    @Override
    public void onBackPressed() {
        // Closes the activity directly rather than going back through the WebView's history.
        finish();
    }
    
    //과도한 웹사이트 다이얼로그 계속 로딩시
    class MyAsyncTask extends AsyncTask<Void, Void, Void>{
        private ProgressDialog progressDialog;
        int i=0;
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Polls once a second. i reaches 101 after 102 sleeps, so if no page finishes, the
                // dialog stays up at most about 102 seconds.
                while(true){
                    Thread.sleep(1*1000);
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
            progressDialog = ProgressDialog.show(DocToImageConvert1.this, "", getString(R.string.lbl_inprogress) + "...\n" + getString(R.string.msg_wait));
            // Because the dialog is cancelable, the user can dismiss it with back before the load
            // ends.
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
        }
        
        //페이지 로드 종료 됐을 때
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Any finished page ends the wait. Unlike DocToImageConvert, onPageStarted here never
            // sets the flag.
            isLoadFinish = true;
            Lib.WriteLog(TAG, "onPageFinished| URL => " + url);

        }
        
        /**
         *  웹뷰에서 ssl 에러 발생 시
         */
        @Override
        public void onReceivedSslError(WebView view,
                SslErrorHandler handler, SslError error) {
            Lib.WriteLog(TAG, "onReceivedError| error: " + error.toString());
            // Cancelling stops loading a page whose certificate failed instead of proceeding with
            // it.
            handler.cancel();
        }
    }
}
