/*
 * Browses folders on external storage, lists only the files that pass the extension, size,
 * name-length and name-fragment filters, and uploads the checked files to a server as multipart
 * HTTP POSTs. onCreate reads the session and limits from the launching intent, opens the last used
 * folder and wires the upload button. ListFill rebuilds the list for one folder, and
 * onListItemClick calls it again to move between folders. On upload, a background thread walks the
 * list, splits files over 4096000 bytes with Lib.FileChunk, sends each part and any media
 * thumbnail through FileUpload, then finishes the screen. FileUpload appends the results to the
 * two strings in Lib.getResultLast and counts sent files for the progress bar.
 */
package com.ValdaRex.drbworld;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class UpFileList extends ListActivity {
	
	private String TAG = "UpFileList";
	
	private String sSessionId = "";
	private String sWaitMsg = "";
	/**
	 * Upper-cased in onCreate and matched with indexOf, so any extension that appears as a
	 * substring of this string hides the file.
	 */
	private String sExtFilter = "";	//업로드 확장자 filter
	private String sFilenameFilter = "";	//업로드 파일명 filter
	/**
	 * Static limits from the intent; an upload is refused when the checked count plus
	 * iCurrentCount exceeds iMaxCount.
	 */
	private static int iMaxCount; 	//최대 등록 파일 건수
	private static int iCurrentCount;
	/**
	 * Byte totals: iMaxFileSize caps the checked files' summed length plus iCurrentFileSize, while
	 * iLimitFileSize and iLimitFileName hide single files in ListFill.
	 */
	private static int iMaxFileSize;
	private static int iLimitFileSize;
	private static int iCurrentFileSize;
	private static int iLimitFileName;
	
	/**
	 * The folder currently listed.
	 */
	private File file=null;

	private UpFileListAdapter adapter = null;
	private ProgressDialog progressDialog=null;
	private TextView tvTitle=null;
	private Timer timer = null;
	
	private AlertDialog.Builder alertDialog=null;
	
	/**
	 * Static so UploadBtnView can reach it; it holds the button of the most recently created
	 * screen.
	 */
	private static ImageButton ibUpload;
	
	/**
	 * Raised by FileUpload once for each sent file whose encoded name lacks ".chunk" (thumbnails
	 * included) and once for each call with bFinal true; used as the progress value.
	 */
	private int iTotalUploadCount = 0; 	//파일 업로드 횟수, ChunkFinal=true인 횟수


	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.up_filelist_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.up_filelist_title);
		
		tvTitle = (TextView)findViewById(R.id.tvFileTitle);
		
		Bundle extras = getIntent().getExtras();
		// "FileExtFilter" must be present, since toUpperCase is called on it directly.
		sSessionId =extras.getString("SessionID");
		iMaxCount =extras.getInt("MaxCount");
		iCurrentCount =extras.getInt("CurrCount");
		sExtFilter =extras.getString("FileExtFilter").toUpperCase(Locale.US);
		sFilenameFilter =extras.getString("FileNameFilter");
		iMaxFileSize =extras.getInt("MaxFileSize");
		iLimitFileSize =extras.getInt("LimitFileSize");
		iCurrentFileSize =extras.getInt("CurrFileSize");
		iLimitFileName =extras.getInt("LimitFileName");
		// Two fresh empty strings: index 0 gathers "sessionId|" per uploaded file, index 1 the
		// matching name entries built in FileUpload.
		Lib.setResultLast(new String[2]);
		Lib.getResultLast()[0]="";
		Lib.getResultLast()[1]="";
		
		progressDialog = new ProgressDialog (this);
		progressDialog.setProgressStyle (ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle(getString(R.string.lbl_inprogress));
		progressDialog.setMessage(getString(R.string.msg_wait));
		
		String sQRoot=Environment.getExternalStorageDirectory().getAbsolutePath();
		String slast=sQRoot;
		try
		{
			// "setting_fol_last" is written by FileUpload; an empty value, an exception, a missing
			// path or a path to a file all fall back to the storage root.
			slast = Lib.act_covimobileapp.sharedPref.getString("setting_fol_last", sQRoot);
			if(slast.equals("")){slast=sQRoot;};
		}
		catch(Exception ex){}
		
		file =new File(slast);
		if(!file.exists()||file.isFile()){file =new File(sQRoot);};
		
		ListFill(file);

		// The positive button does nothing, so these alerts only inform.
		alertDialog = new AlertDialog.Builder(UpFileList.this);
		alertDialog.setPositiveButton(R.string.lbl_confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
			}
			
		});
		
		ibUpload = (ImageButton) findViewById(R.id.ibUpload);
		ibUpload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Lib.WriteLog(TAG,"onCreate| Upload onClick");
				
				CoviMobileApp.UpdateClose ();
				int iTotal = adapter.getCount();

				//업로드 대상 파일을 선별
				if ((adapter.hashmapCheckbox.size() + iCurrentCount) > iMaxCount)	//업로드 대상 파일이 최대 등록 파일 건수보다 큰 경우
				{
					// Example: 3 checked files with iCurrentCount 8 and iMaxCount 10 gives 11 >
					// 10, so the message shows and nothing is sent.
					alertDialog.setMessage(String.format(getString(R.string.msg_fileupload_maxnum), iMaxCount));

				    alertDialog.show();
				    return;
				}
				//선별된 파일의 총 용량을 구한다.
				long uploadFileSize = 0;
				// hashmapCheckbox is keyed by file name, so each entry's name is looked up to find
				// the checked ones and their lengths are summed.
				for (int i = 0; i < iTotal; i++) 
				{
					try {
						if (adapter.hashmapCheckbox.containsKey(adapter.getItem(i).getName())) 
						{
							String sPath = adapter.getItem(i).getPath();
							uploadFileSize = uploadFileSize + new File(sPath).length();
						}
					} catch (Exception ex2) {
						Lib.WriteLog(TAG, "onCreate| Upload onClick| catch(업로드 파일 용량 계산): " + ex2.toString());
					}
					
				}
				
				// Example: checked files of 3,000,000 bytes plus iCurrentFileSize 2,500,000
				// against iMaxFileSize 5,000,000 fails and stops here.
				if((uploadFileSize + iCurrentFileSize) > iMaxFileSize){
					alertDialog.setMessage(String.format(getString(R.string.msg_fileupload_maxsize),Lib.FormattedFileSize(iMaxFileSize)));
					
				    alertDialog.show();
				    return;
				}
				
				// The count rule already passed above; this also requires at least one checked
				// file.
				if ((adapter.hashmapCheckbox.size() > 0) && (adapter.hashmapCheckbox.size() + iCurrentCount) <= iMaxCount)
				{
					// A showing dialog means an upload is running, so a second tap starts nothing.
					if (progressDialog.isShowing ()==false)
					{
						// This thread only creates the Timer; the TimerTask runs on the Timer's
						// own thread every 1024 ms after a 1024 ms delay.
						Thread aTimer = new Thread (new Runnable () 
						{
							
							@Override
							public void run() 
							{
								timer = new Timer ();
								timer.schedule (new TimerTask ()
								{
									public void run () {
										// Since the text is reloaded from the resource on every
										// tick, the shown message is that string with one "."
										// added, unless it already contains "....", in which case
										// that run is removed.
										sWaitMsg = getString(R.string.msg_wait);
										if (sWaitMsg.indexOf ("....") == -1)
										{
											sWaitMsg = sWaitMsg + ".";
										}
										else
										{
											sWaitMsg = sWaitMsg.replace ("....", "");
										}
										// The dialog is a view, so its message is set on the UI
										// thread.
										runOnUiThread (new Runnable ()
										{
											public void run () 
											{
												progressDialog.setMessage (sWaitMsg);
											}
										});
									}
								}, 1024, 1024);
							}
						});
						aTimer.start ();
						
						progressDialog.setProgress (0);
						progressDialog.show();
						
						
						
						
						// The upload loop runs off the UI thread; i is a field so the progress
						// runnables below can log it.
						new Thread (new Runnable()
						{
							int i = 0;
							@Override
							public void run () 
							{
								String sExtName;	//확장자
								String sThumPath = "";
								
								// Extensions whose thumbnail or audio details are looked up;
								// compared against the upper-cased extension.
								String[] mediaExt = {"AMR", "MP3", "MPEG", "MP4", "3GA", "3GP", "AVI"};
								
								
								
								// The maximum is the number of checked files.
								progressDialog.setMax (adapter.hashmapCheckbox.size());
								
								// Every list entry is visited and only checked names are sent; an
								// exception for one file is logged and the loop goes on.
								for (i = 0; i < iTotal; i++)
								{
									try
									{
										if (adapter.hashmapCheckbox.containsKey(adapter.getItem(i).getName()))
										{
											String sPath = adapter.getItem(i).getPath();
											
											sExtName = Lib.SegmentGet(sPath, Lib.enmgSegment.ExtensionOnly);
											/****** 미디어 확장자인 경우 썸네일 정보 얻기 *************/
											//미디어 파일의 썸네일 관련한 비트맵을 디바이스 메모리에 저장합니다.
											//성공 시, 파일의 경로, 실패 시, Error를 반환합니다.
											File file = new File(sPath);
											// getMediaInfo returns "V:" plus a thumbnail path,
											// "M:" plus audio details, "" when nothing is found,
											// or "Error".
											sThumPath = Arrays.asList(mediaExt).contains(sExtName.toUpperCase(Locale.US)) ? getMediaInfo (sPath) : "";
											long sFileSize = file.length();


											
											// Example: if Lib.FileChunk returns three part paths,
											// the first two are sent with ChunkFinal false and the
											// third with true, and each part file is deleted after
											// its upload.
											if (sFileSize > 4096000L)		//분할 대상
											{
												String[] sChunkFile = Lib.FileChunk (sPath, 4096000);
												for (int fileID = 0; fileID < sChunkFile.length; fileID++)	//분할된 파일은
												{
													Boolean bFinalChunk = false;
													if (fileID == sChunkFile.length - 1)
														bFinalChunk = true;
													FileUpload (sChunkFile[fileID], bFinalChunk, sThumPath, (int)sFileSize);
													
													File fChun = new File(sChunkFile[fileID]);
													fChun.delete ();
												}
												/**** Thumnail을 따로 전송하기 위한 조작 **********/
												if (Arrays.asList(mediaExt).contains(sExtName.toUpperCase(Locale.US)) && sThumPath.startsWith("V:"))
												{
													// The thumbnail is passed as its own sThumPath,
													// which makes FileUpload skip saving its folder and
													// adding a result entry; size 0 is sent, and the
													// cached picture is deleted afterwards.
													FileUpload(sThumPath.replaceFirst("V:", ""), false, sThumPath.replaceFirst("V:", ""), 0);	//섬네일 전송
													
													File fChun = new File(sThumPath.replaceFirst("V:", ""));
													fChun.delete ();
												}
												// Progress is set on the UI thread from the running
												// count.
												runOnUiThread(new Runnable()
												{
													@Override
													public void run()
													{
														Lib.WriteLog(TAG,"FileUpload| runOnUiThread(분할): setProgress | i:" + i + ", totalcount: " + iTotalUploadCount);
														progressDialog.setProgress(iTotalUploadCount);
													}
												});
											}
											else
											{
												FileUpload(sPath, false, sThumPath, (int)sFileSize);
												
												/**** Thumnail을 따로 전송하기 위한 조작 **********/
												if (Arrays.asList(mediaExt).contains(sExtName.toUpperCase(Locale.US)) && sThumPath.startsWith("V:"))
												{
													FileUpload(sThumPath.replaceFirst("V:", ""), false, sThumPath.replaceFirst("V:", ""), 0);	//섬네일 전송
													
													File fChun = new File(sThumPath.replaceFirst("V:", ""));
													fChun.delete ();
												}
												
												
												runOnUiThread(new Runnable()
												{
													@Override
													public void run()
													{
														Lib.WriteLog(TAG,"FileUpload| runOnUiThread(분할아님): setProgress | i:" + i + ", totalcount: " + iTotalUploadCount);
														progressDialog.setProgress(iTotalUploadCount);
													}
												});
											}
										}
									}
									catch (Exception ex)
									{
										Lib.WriteLog(TAG,"onCreate|Upload onClick| catch: " + ex.toString());
									}
								}
								// After the loop the dot timer stops, the dialog closes and the
								// screen finishes, leaving the results in Lib.getResultLast.
								timer.cancel ();
								progressDialog.dismiss();
								finish();
							}
						}).start();
					}
				}
			}
		});

		ListView oListView = getListView();
		oListView.setOnTouchListener(new ListView.OnTouchListener () 
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				CoviMobileApp.UpdateClose ();
				return false;
			}
		});
	}
	

	
	/**
	 * Lists folders first, then filtered files, each group sorted by the holder's ordering, with
	 * ".." at the top when a parent exists.
	 */
	private void ListFill(File f)
	{
		// listFiles returns null for an unreadable folder; the loop then throws, the catch logs
		// it, and only ".." is listed.
		File[] files=f.listFiles();
		
		tvTitle.setText(getString(R.string.lbl_folder_name) + ": " + f.getName());
		
		List<UpFileListHolder> folder = new ArrayList<UpFileListHolder>();
		List<UpFileListHolder> fileList = new ArrayList<UpFileListHolder>();
		
		try
		{
			for(File file: files){
				if( file.isDirectory() ) {
					// The data text is lbl_folder, which onListItemClick uses to tell folders from
					// files.
					folder.add(new UpFileListHolder (file.getName(),getString(R.string.lbl_folder),file.getAbsolutePath()));
				}
				else
				{
					String sExtName;	//확장자
					String sDisplayName=file.getName();
					
					//필터링
					Boolean bRet = false;
					// A file is hidden when its upper-cased extension occurs in sExtFilter, its
					// length exceeds iLimitFileSize or its name is longer than iLimitFileName;
					// example: filter ".EXE.BAT" hides "a.exe".
					sExtName = Lib.SegmentGet(sDisplayName, Lib.enmgSegment.ExtensionOnly);
					/******* 화이트/블랙 필터 처리 *********************/
					if ((sExtFilter.indexOf(sExtName.toUpperCase(Locale.US)) > -1) || (file.length() > iLimitFileSize) || (file.getName().length() > iLimitFileName))
					{
						bRet = false;
					}else{
						// 마침표로 구분된 파일명 필터 목록과 파일명의 비교
						bRet = true;		//default
						
						String sFilterList = sFilenameFilter;
						
						// 업/다운로드 금지 파일 목록중 목록 순회
						String[] spSplitFilenameFilter = sFilterList.split("\\.");
						for(int fileID = 0; fileID < spSplitFilenameFilter.length; fileID++) {
							
							String sBlockName = spSplitFilenameFilter[fileID];
							if(sBlockName.length() > 0 && (sDisplayName.replace("."+Lib.SegmentGet(sDisplayName, Lib.enmgSegment.ExtensionOnly),"").indexOf(sBlockName) != -1)) {
								bRet = false;
								break;
							}
						}
					}
					
					if (bRet) 
					{
						// The data text carries the length in bytes.
						fileList.add(new UpFileListHolder (sDisplayName, "" + file.length(),file.getAbsolutePath()));
					}else{
						continue;
					}
				}
			}
		}
		catch(Exception ex)
		{
			Lib.WriteLog(TAG,"ListFill| catch:" + ex.toString());
		}

		Collections.sort(folder);
		Collections.sort(fileList);;
		folder.addAll(fileList);
		
		// The ".." entry is added everywhere except in a folder named "sdcard" and the root, and it
		// leads to f.getParent().
		if(f.getName().equalsIgnoreCase("sdcard")==false && f.getParent() != null){
			folder.add(0, new UpFileListHolder("..", getString(R.string.lbl_up), f.getParent()));
		}
		
		// A new adapter replaces the old one each time a folder is opened.
		adapter=new UpFileListAdapter(this,R.layout.up_filelist_view,folder);
		this.setListAdapter(adapter);
		
		
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{ 
		super.onListItemClick(l, v, position, id); 
		
		// Only folder and ".." rows navigate; file rows do nothing here.
		UpFileListHolder it=adapter.getItem(position);

		if (it.getData().equalsIgnoreCase(getString(R.string.lbl_folder)) || it.getData().equalsIgnoreCase(getString(R.string.lbl_up)))
		{
			// Hidden on every move between folders; UploadBtnView sets it again.
			ibUpload.setVisibility(View.INVISIBLE);
			file =new File(it.getPath());
			
			ListFill(file);
		}
	}

	
	/**
	 * Sends one file in a single multipart POST to the upload URL with the session id and
	 * ChunkFinal appended, reads the whole reply for the log, then records the result and updates
	 * the count.
	 */
	private void FileUpload(String sPath, boolean bFinal, String sThumPath, int iFileSize)
	{
		Lib.WriteLog(TAG, "FileUpload| sPath: " + sPath + ", bFinal: " + bFinal + ", sThumPath: " + sThumPath + ", iFileSize: " + iFileSize);
		String sUploadURL = getString(R.string.Uri_Upload) + sSessionId;
		try 
		{

			SharedPreferences.Editor editor = Lib.act_covimobileapp.sharedPref.edit();
			// Saving the folder of sPath first lets the next opening of this screen start there. A
			// thumbnail's folder is not saved.
			if (!sThumPath.equals(sPath)) editor.putString("setting_fol_last", Lib.SegmentGet(sPath, Lib.enmgSegment.FolderHierarchy));
			// commit writes synchronously, so the folder is stored before the network work starts.
			editor.commit();
			
			FileInputStream fileInputStream = new FileInputStream(new File(sPath) );
			String sFinalURL = sUploadURL + "&ChunkFinal=" + bFinal;
			
			URL url = new URL(sFinalURL);
			
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// With chunked streaming (0 picks the default size) the body is sent without a
			// Content-Length.
			conn.setChunkedStreamingMode(0);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			// The boundary "*****" must match the "--*****" opening and "--*****--" closing lines
			// written below.
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.writeBytes("--*****" + Lib.sgLineEnd); 
			// The name is URL-encoded as UTF-8, so a space arrives as "+", and this encoded name
			// is also what the result strings store.
			String sName = URLEncoder.encode(Lib.SegmentGet(sPath, Lib.enmgSegment.FileNameAndExt), "UTF-8");
			dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + sName + "\"" + Lib.sgLineEnd);
			dos.writeBytes(Lib.sgLineEnd);
			
			// Reads in pieces of at most 1 MB sized by available(); the loop ends when read
			// returns 0 or -1, and an empty file sends no bytes.
			int bytesAvailable = fileInputStream.available();
			int maxBufferSize = 1024 * 1024;
			int bufferSize = Math.min(bytesAvailable, maxBufferSize);
			byte[] buffer = new byte[bufferSize];

			int bytesRead = fileInputStream.read(buffer, 0, bufferSize);    
			while  (bytesRead > 0)
			{
				dos.write(buffer, 0, bytesRead);
				bytesAvailable = fileInputStream.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			}
			dos.writeBytes(Lib.sgLineEnd);
			dos.writeBytes("--*****--" + Lib.sgLineEnd);
			
			// Reading the response completes the request; an error status throws, which the catch
			// reports.
			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			
			String line = null;
			StringBuilder sb = new StringBuilder();
			while((line = br.readLine()) != null)
			{
				sb.append(line + "\n");
			}
			br.close();
			conn.disconnect();
			
			fileInputStream.close();
			dos.flush();
			dos.close();
			
			Lib.WriteLog(TAG, "FileUpload| sPath: " + sName);
			Lib.WriteLog(TAG, "FileUpload| ====== end =====");
			Lib.WriteLog(TAG, "FileUpload| " + sb.toString());
			
			//결과 저장
			String sFID = "";
			// Example: "a.mp3" of 3000000 bytes with details "M:audio/mpeg 03:25" adds
			// "M:audio/mpeg 03:25$$a.mp3@@3000000|" to index 1; video adds "V:$$name@@size|", and
			// other files "name@@size|".
			if (sName.indexOf(".chunk") == -1)	//분할되지 않은 파일
			{
				if (!sThumPath.equals(sPath)){
					Lib.getResultLast()[0] = Lib.getResultLast()[0] + sSessionId + "|";
					if (!sThumPath.equals("") && !sThumPath.equals("Error"))
					{
						if (sThumPath.startsWith("V:"))
						{
							Lib.getResultLast()[1] = Lib.getResultLast()[1] + "V:$$" + sName + "@@" + iFileSize + "|";
						}
						if (sThumPath.startsWith("M:"))
						{
							Lib.getResultLast()[1] = Lib.getResultLast()[1] + sThumPath + "$$" + sName + "@@" + iFileSize + "|";
						}
					}
					else
					{
						Lib.getResultLast()[1] = Lib.getResultLast()[1] + sName + "@@" + iFileSize + "|";
					}
				}
				
				iTotalUploadCount++;
				
			}
			else
			{
				// Of a chunked file, only the part whose name ends with ".chunk1" adds a result
				// entry, so each split file is recorded once.
				if (sName.endsWith(".chunk1"))
				{
					// The name before ".chunk" ends with "_ext"; example "clip_mp4.chunk1" gives
					// sFID "clip_mp4", chunkExt "mp4" and originalFName "clip.mp4".
					sFID = sName.split("\\.chunk")[0];
					String chunkExt = sFID.substring(sFID.lastIndexOf("_") + 1);
					String originalFName = sFID.substring(0, sFID.lastIndexOf("_"));
					originalFName = originalFName + "." + chunkExt;
					
					Lib.getResultLast()[0] = Lib.getResultLast()[0] + sSessionId + "|";
					if (!sThumPath.equals("") && !sThumPath.equals("Error"))
					{
						if (sThumPath.startsWith("V:"))
						{
							Lib.getResultLast()[1] = Lib.getResultLast()[1] + "V:$$" + originalFName + "@@" + iFileSize +  "|";
						}
						if (sThumPath.startsWith("M:"))
						{
							Lib.getResultLast()[1] = Lib.getResultLast()[1] + sThumPath + "$$" + originalFName + "@@" + iFileSize + "|";
						}
					}	
					else
					{
						Lib.getResultLast()[1] = Lib.getResultLast()[1] + originalFName + "@@" + iFileSize + "|";
					}
				}
			}

			// A split file is counted once, when its last part is sent.
			if (bFinal) {
				iTotalUploadCount++;
			}
			
		} catch(Exception ex) 	{
			String sException = ex.toString();
			Lib.WriteLog(TAG, "FileUpload| catch:" + sException);
			// Failures are logged and shown in a dialog; the calling loop moves on to the next
			// file.
			Lib.DlgShow(getString(R.string.lbl_fail), sException, this);
		}
	}
	
	/************Thumnail 섬네일 생성 기능***************/
	private String getMediaInfo(String sPath)
	{
		// The video table is searched by display name first; when it has no match, the audio table
		// is tried.
		String StrRet = "";
		OutputStream fOutput = null;
		
		try
		{
			Cursor cursor = getBaseContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" },"_display_name = ?", new String[] { Lib.SegmentGet(sPath, Lib.enmgSegment.FileNameAndExt) }, null);
			
			if (cursor.getCount() == 0) 
			{
				cursor.close();
				{
					// audio
					cursor = getBaseContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "mime_type", "duration" },"_display_name = ?", new String[] { Lib.SegmentGet(sPath, Lib.enmgSegment.FileNameAndExt) }, null);
					// With no audio match either, "" is returned and no thumbnail is sent.
					if (cursor.getCount() == 0)
					{
						cursor.close();
						return StrRet;
					} 
					else
					{
						cursor.moveToFirst();
	
						// The mime type and the "mm:ss" length from GetDuration are joined by a
						// space.
						String aud_info = cursor.getString(cursor.getColumnIndexOrThrow("mime_type")) + " " + GetDuration(cursor.getString(cursor.getColumnIndexOrThrow("duration")));
						cursor.close();
						
						// M:MIME_TYPE DURATION(mm:ss format)
						StrRet = "M:" + aud_info;
						return StrRet;
					}
				}
			} 
			else
			{
					cursor.moveToFirst();
					// A micro-size thumbnail of the first matching video row.
					Bitmap objThumb = MediaStore.Video.Thumbnails.getThumbnail(getBaseContext().getContentResolver(), cursor.getLong(cursor.getColumnIndexOrThrow("_id")), MediaStore.Video.Thumbnails.MICRO_KIND, null);
					cursor.close();
					
					//*******DiskStorage에 미디어 파일의 thumnail을 저장하기 위한 부분********//
					//미디어 파일의 경로 뒷부분의 .xxx를 .jpg로 치환한다.
					String sThumPath = getCacheDir() + sPath.substring(sPath.lastIndexOf("/"), sPath.lastIndexOf(".")) + ".jpg";

					// The thumbnail is made in the app's cache folder, so a picture of that name beside the
					// media file stays.
					File file = new File(sThumPath);
					// The JPEG is named after the media file with its extension replaced, inside
					// getCacheDir.
					file.createNewFile();
					
					fOutput = new FileOutputStream(file);
					
					// Bitmap을 OutputStream에 쓰기 전 지정된 Format(JPEG), Qulity(100)로 변환(Compress)합니다. 
					objThumb.compress(Bitmap.CompressFormat.JPEG, 100, fOutput);
					
					//파일 생성 후 비트맵을 저장한 파일의 경로를 전달합니다.
					StrRet = "V:" + sThumPath;
					// The "V:" prefix tells the upload loop to send this file and FileUpload to
					// write a video entry.
					return StrRet;
			}
		}
		catch (Exception ex)
		{
			Lib.WriteLog(TAG, "getMediaInfo| catch:" + ex.toString());
			// "Error" is treated like "" by FileUpload, giving a plain name entry.
			StrRet = "Error";
			return StrRet;
		}
		finally
		{
			try
			{
				// fOutput is only set on the video path; on the others close fails on null and the
				// empty catch absorbs it.
				fOutput.close();
			}
			catch(Exception ex)
			{
			}
		}
	}
	
	private String GetDuration(String sDuration)
	{
		//*******MP3 재생길이 계산******//
		String sRet = "";
		// sDuration is milliseconds as a decimal string.
		BigDecimal bdBig = new BigDecimal(sDuration);
		BigDecimal bdBig1000 = new BigDecimal("1000");
		BigDecimal bdBig60 = new BigDecimal("60");
		
		// Example: "205000" gives 205.00, so 205 / 60 = 3 and 205 % 60 = 25, giving "03:25".
		BigDecimal bdDuration = bdBig.divide(bdBig1000,2, BigDecimal.ROUND_HALF_UP);
		// From 60 seconds on, the whole minutes fill the first field and the seconds left over the
		// second.
		if (bdDuration.intValue() >= 60)
		{
			String sMin = "" + bdDuration.intValue() / bdBig60.intValue();
			String sSec = "" + bdDuration.intValue() % bdBig60.intValue();
			sMin = String.format("%02d", Integer.parseInt(sMin));
			sSec = String.format("%02d", Integer.parseInt(sSec));
			sRet = sMin + ":" + sSec;
			
		}
		else
		{
			// Below 60 the whole seconds are the text before the decimal point; example: "45300"
			// gives 45.30, so "00:45".
			String sTemp = bdDuration.toString();
			sRet = sTemp.substring(0, sTemp.indexOf ("."));
			sRet = String.format("%02d", Integer.parseInt(sRet));
			sRet = "00:" + sRet;
		}
		
		return sRet;
	}

	/**
	 * Shows or hides the upload button of the most recently created screen.
	 */
	public static void UploadBtnView(boolean bView) 
	{
		if (bView)
			ibUpload.setVisibility(View.VISIBLE);
		else
			ibUpload.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Calls the same CoviMobileApp.UpdateClose as the button and list touch handlers.
		CoviMobileApp.UpdateClose ();
		return super.onPrepareOptionsMenu(menu);
	}
}
