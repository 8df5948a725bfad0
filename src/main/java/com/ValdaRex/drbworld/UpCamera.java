/*
 * Full-screen camera screen that takes one photo and saves it as a PNG. The surface callbacks own
 * the camera: creation opens it and attaches the preview, a size change picks preview and picture
 * sizes and starts the preview, and destruction releases it. The shutter button requests
 * autofocus, a successful focus takes the picture, and the picture callback decodes, rotates and
 * saves the image, closes the camera and finishes with RESULT_OK. bProgress blocks further shots
 * once a capture has begun, and cameraClose is the single release path used by back, surface loss
 * and errors.
 */
package com.ValdaRex.drbworld;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 촬영(화면 + 카메라)
 * 
 */
public class UpCamera extends Activity {

		//-----------------------------------------
		// 전역변수
		/** 카메라 미리보기 보여주기 위한 SurfaceView */
		private SurfaceView surfaceView;
		/** 실제 카메라 객체 선언 */
		private Camera mCamera;    //android.hardware.Camera
		/** 셔터버튼 */
		private Button btnShut;
		/** 레이아웃 액티비티 */
		private FrameLayout cameraLayout;
		/** 셔터 제어 */
		private boolean bProgress;
		/** 홀더 정의 */
		private SurfaceHolder mHolder;
		/** 로그 태그 */
		private String TAG = "UpCamera";

	/**
	 * OnCreate 함수 오버라이딩
	 * 
	 * @param savedInstanceState savedInstanceState
	 * @see Activity#onCreate(Bundle)
	 * 
	 */
	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.up_camera);

        // In a new instance mCamera is still null here, so this does nothing; the camera is opened
        // later in surfaceCreated.
        cameraClose();        //카메라 사용중이면 닫기
		initWidget();        //위젯초기화
		initListener();        //리스너초기화

        // Keeps the screen on while the preview runs and hides the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);        //상태바 숨김 모드

    }

	/** 
	 * 카메라 사용중이면 닫기
	 * 
	 */
	private void cameraClose() {

	    // Each step has its own try so a failure in stopPreview still lets release run, and the
	    // field is nulled so the other callbacks see the camera as closed.
	    if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (Exception e) {
                Lib.WriteLog(TAG, "cameraClose|catch1:" + e.toString());
            }
            try {
                mCamera.release();
            } catch (Exception e) {
                Lib.WriteLog(TAG, "cameraClose|catch2:" + e.toString());
            }
            try {
                mCamera = null;
            } catch (Exception e) {
                Lib.WriteLog(TAG, "cameraClose|catch3:" + e.toString());
            }

        }
	};

	/** 
	 * 뒤로가기 버튼 처리
	 * 
	 * @see #onBackPressed()
	 */
	@Override
    public void onBackPressed(){
		cameraClose();        //카메라 사용중이면 닫기
	    super.onBackPressed();
	}

	/** 
	 * 위젯 초기화
	 * 
	 * @see #initWidget()
	 */
	private void initWidget(){
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		btnShut = (Button) findViewById(R.id.btnShut);
		cameraLayout=(FrameLayout)findViewById(R.id.cameraLayout);
	}
	
	/** 
	 * 리스너 초기화
	 * 
	 * @see #initListener()
	 */
	private void initListener(){
		btnShut.setOnClickListener(mButtonShutListener);
		// Camera opening and release follow this holder's callbacks; the push-buffer type is what
		// older Android versions need for a camera preview surface.
		mHolder = surfaceView.getHolder();                        //SurfaceHolder 객체 얻어옴
		mHolder.addCallback(mSurfaceListener);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        cameraLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				CoviMobileApp.UpdateClose();
				// Returning false only observes the touch and passes it on.
				return false;
			}
		});
		 
	}
	
	/**
	 * 셔터버튼 이벤트 발생
	 * 
	 * @see #mButtonShutListener
	 */
	private OnClickListener mButtonShutListener = new OnClickListener() {
        @Override
        public void onClick(View v) {                
        	// Taps are ignored until the camera is open and after a capture has started.
        	if(mCamera != null && bProgress != true)
        		mCamera.autoFocus(myAutoFocusCallback);                                //오토 포커스
        }
    };
    
	/**
	 * 셔터
	 * 
	 * @see #mShutterListener
	 */
    private ShutterCallback mShutterListener = new ShutterCallback(){
        // Nothing runs at the shutter moment.
        public void onShutter() {
        }
    };
    
	/**
	 * 촬영 후 콜백
	 * 
	 * @see #mPictureListener
	 */
    private PictureCallback mPictureListener = new PictureCallback(){
        public void onPictureTaken(byte[] data, Camera camera){
        	// With null data nothing is saved and the screen stays open.
        	if (data != null) {
        		BitmapFactory.Options options = new BitmapFactory.Options();
        	    options.outWidth = 800;
        	    options.outHeight = 480;
        		// BitmapFactory treats a sample size of 1 or less as 1, so with 0 the image is
        		// decoded at full resolution.
        		options.inSampleSize = IN_SAMPLE_SIZE;
        		Bitmap bmp = BitmapFactory.decodeByteArray( data, 0, data.length, options );
        	    // The 90-degree turn matches the portrait preview orientation set in
        	    // surfaceCreated.
        	    bmp = rotate(bmp, 90);//setting the amout of degree for the rotation required 

        		savePng(bmp);			//모두 저장 처리함

	            // The camera is released before finishing so it is free for the next user.
	            cameraClose();
	            
        		setResult(RESULT_OK);
        		finish();
        	}
        }        
    };


    /**
	 * 초점 정하기
	 * 
	 * @see #myAutoFocusCallback
	 */
    AutoFocusCallback myAutoFocusCallback = new AutoFocusCallback(){
        @Override
        public void onAutoFocus(boolean bSuccess, Camera camera) {
            // Only a successful focus takes the picture; a failed focus leaves bProgress false so
            // the button can be tapped again.
            if (bSuccess) {
                camera.takePicture(mShutterListener, null, mPictureListener);
                bProgress = true;
            }
        }
    };

	/**
	 * surface 생성 및 콜백
	 * 
	 * @see #mSurfaceListener
	 */
    private SurfaceHolder.Callback mSurfaceListener = new SurfaceHolder.Callback() {
        public void surfaceCreated(SurfaceHolder holder) {
        	// Camera.open() with no argument opens the first back-facing camera.
        	mCamera = Camera.open();                                //카메라 인스턴스 얻어옴(내부 객체)
			
            mCamera.setDisplayOrientation(90);

        	// surface과 camera 연결
            try {
                mCamera.setPreviewDisplay(holder);
            } catch(IOException exception) {
			       Lib.WriteLog(TAG, "mSurfaceListener| surfaceCreated| catch:" + exception.toString());
                // After a failed attach the camera is closed and mCamera is null, so
                // surfaceChanged returns early.
                cameraClose();
            }
        }
        
        public void surfaceDestroyed(SurfaceHolder holder) {
            cameraClose();
        }
        
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        	if (mCamera == null) return;        // surfaceCreated could not attach the preview
        	try {
	            Camera.Parameters parameters = mCamera.getParameters();
	            List<Size> sizes = parameters.getSupportedPreviewSizes();
	            List<Size> picturesizes= parameters.getSupportedPictureSizes();
				int index1=0;
				int index2=0;
				// Index 0 doubles as "not found": if no width is 480 or less, or the first entry
				// already is, a height of 480 or less is sought next, and 0 is used if neither
				// pass matches. For sizes 1280x720, 640x480, 320x240 the widths are 1280, 640,
				// 320, so index1 becomes 2.
				for(int i=0;i<sizes.size();i++){
					if(sizes.get(i).width <=480){
						index1=i;
						break;
					}
			}
				if(index1==0){
					for(int i=0;i<sizes.size();i++){
					if(sizes.get(i).height <=480){
						index1=i;
						break;
					}
				}
			}
				// Picture sizes go through the same two passes with the same 480 limit and
				// fallback to index 0.
				for(int i=0;i<picturesizes.size();i++){
					if(picturesizes.get(i).width <=480){
						index2=i;
						break;
					}
			}
				if(index2==0){
					for(int i=0;i<picturesizes.size();i++){
						if(picturesizes.get(i).height <=480){
							index2=i;
							break;
						}
					}
				}

	            parameters.setPreviewSize(sizes.get(index1).width, sizes.get(index1).height);
	            parameters.setPictureSize(picturesizes.get(index2).width,picturesizes.get(index2).height);

	            // If reading or applying parameters fails, the error is logged and the preview
	            // starts with the camera's current settings.
	            mCamera.setParameters(parameters);
        	} catch (Exception e){
        		Lib.WriteLog(TAG, "mSurfaceListener| surfaceChanged| catch:" + e.toString());
	            e.printStackTrace();
        	}
            // The preview starts outside the try, so it runs even when parameter setup failed.
            mCamera.startPreview();
        }
    };


	/** 비트맵을 PNG 파일로 저장 */
	private void savePng(Bitmap bmp){
		String ss_PictureFilePath = Lib.getPath();				//PNG 저장시
		try {
			FileOutputStream fos = new FileOutputStream(ss_PictureFilePath);		//*.png 파일
			// PNG is lossless, so Android ignores the quality value of 80 for this format.
			bmp.compress(Bitmap.CompressFormat.PNG, 80, fos);
			fos.close();
        } catch (Exception e){
        	Lib.WriteLog(TAG, "savePng|catch:" + e.toString());
        }
	}
	/** 비트맵 회전 */
	public Bitmap rotate(Bitmap bitmap,int degrees){            //degrees:90,180,270
	    // A zero angle or null bitmap is returned unchanged.
	    if(degrees!=0&&bitmap!=null){
	        Matrix m=new Matrix();
	        // The rotation is about the bitmap's centre, and createBitmap with filtering sizes the
	        // result to hold the turned image.
	        m.setRotate(degrees,( float ) bitmap.getWidth() / 2,( float ) bitmap.getHeight() / 2 );
	        try{
	            Bitmap bitmap1=Bitmap.createBitmap( bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),m,true );
	            // The source is recycled only when a new bitmap was made; on OutOfMemoryError the
	            // unrotated bitmap is returned.
	            if(bitmap!=bitmap1){
	                bitmap.recycle();
	                bitmap=bitmap1;
	            }
	        }catch(OutOfMemoryError ex){
	        	Lib.WriteLog(TAG, "rotate| catch:" + ex.toString());
	        }
	    }
	    return bitmap;
	}

	private final static int IN_SAMPLE_SIZE = 0;

}
