/*
 * Start-up screen that makes sure the resources packed in the assets archive are extracted before
 * GlassBreaker is launched. onCreate fills the static paths and calls initialize, which reads a
 * one-byte version marker; on a match it just waits briefly, otherwise it shows a progress dialog
 * and unzips res.zip on a worker thread, and unzip writes the marker. Both branches post back
 * through mHandler to close this activity and start GlassBreaker.
 */
package com.cytara.glassbreaker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;

import com.eltavan.libraryInterface.hdUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Intro extends Activity {
	public static final String TAG = Intro.class.getSimpleName();
	
	public static final String	PackingResourceFileName	= "res.zip";

	/**
	 * Stored as the single byte of the marker file, so changing it makes an older marker stop
	 * matching and the next start extracts again.
	 */
	public static final byte m_nVersionCode = 11;	// Version

	// Resource Path
	public static String mResourcePath = null;
	public static String mFilePath = null;

	public static final Handler mHandler = new Handler();

	ProgressDialog 	mProgress;
	
	private String resMsg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);

		hdUtil.SetDefaultScreenMode( this );

		// mkdir res folder.
		mResourcePath = hdUtil.GetExtractPath(this);
		mFilePath = hdUtil.GetSystemStoragePath(this);

		File file = new File(mFilePath);
		// If the folder neither exists nor can be created, initialize is never called and the
		// activity stays on the intro layout.
		if (file.exists() || file.mkdir()) {
			initialize();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Records a finished extraction as one byte holding m_nVersionCode in mFilePath, named
	 * sysfinish.txt when both paths are equal and finish.txt otherwise, matching what
	 * FinishFileRead opens; write errors are only logged.
	 */
	private void FinishFileWrite() {
		if (mFilePath.equals(mResourcePath)) {
			try {
				File file = new File(mFilePath + "sysfinish.txt"); // unzip
																	// finish
																	// file name
				FileOutputStream fout = new FileOutputStream(file);
				byte bytes[] = { m_nVersionCode };
				fout.write(bytes, 0, 1);
				fout.close();
			} catch (IOException e) {
				Log.w(TAG, "FinishFileWrite error");
				e.printStackTrace();
			}
		}
		else {
			try {
				File file = new File(mFilePath + "finish.txt"); // unzip finish
																// file name
				FileOutputStream fout = new FileOutputStream(file);
				byte bytes[] = { m_nVersionCode };
				fout.write(bytes, 0, 1);
				fout.close();
			} catch (IOException e) {
				Log.w(TAG, "FinishFileWrite error");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns 1 only when the marker file exists and its first byte equals m_nVersionCode; a
	 * missing file throws FileNotFoundException, caught here, so a first run returns 0.
	 */
	private byte FinishFileRead() {
		byte ret = 0;
		if (mFilePath.equals(mResourcePath)) {
			try {
				File file = new File(mFilePath + "sysfinish.txt"); // unzip
																	// finish
																	// file name
				FileInputStream fin = new FileInputStream(file);
				byte bytes[] = new byte[1];
				fin.read(bytes, 0, 1);
				fin.close();
	
				ret = (bytes[0] == m_nVersionCode) ? (byte) 1 : (byte) 0;
			} catch (IOException e) {
				Log.w(TAG, "FinishFileRead error");
				e.printStackTrace();
			}
		}
		else {
			try {
				File file = new File(mFilePath + "finish.txt"); // unzip finish
																// file name
				FileInputStream fin = new FileInputStream(file);
				byte bytes[] = new byte[1];
				fin.read(bytes, 0, 1);
				fin.close();
	
				ret = (bytes[0] == m_nVersionCode) ? (byte) 1 : (byte) 0;
			} catch (IOException e) {
				Log.w(TAG, "FinishFileRead error");
				e.printStackTrace();
			}
		}
		
		return ret;
	}

	/**
	 * Writes every entry of the zip stream directly into targetDirectory, creating that folder if
	 * needed, then writes the finish marker; the caller closes is.
	 */
	public void unzip(InputStream is, File targetDirectory) throws IOException {
		if (targetDirectory.exists() || targetDirectory.mkdir()) {// 압축을 풀 폴더를 생성했나?
			if (targetDirectory.isDirectory()) { // 지정된 위치가 폴더인가?
				ZipInputStream zinstream = new ZipInputStream(is);
				ZipEntry zentry;
				while ((zentry = zinstream.getNextEntry()) != null) { // 읽을 zip
																		// entry가
																		// 있나?
					String fName = zentry.getName();
					// Only the part after the last slash is kept, so "img/bg.png" becomes
					// targetDirectory/bg.png and the archive's folder structure is flattened.
					int n = fName.lastIndexOf("/");
					if (n != -1)
						fName = fName.substring(n + 1);

					String currentFile = targetDirectory.getAbsolutePath() + File.separator + (fName);
					Log.w(TAG, currentFile);
					if (zentry.getName().indexOf("/") != -1) {
						File dir = new File(currentFile).getParentFile(); // entry가
																			// 긴
																			// path를
																			// 가지고
																			// 있으면,
					// 필요한 폴더가 존재하나?
						if (!dir.exists() && !dir.mkdirs()) {
							throw new IOException("Unable to create folder " + dir); // 경로를
																						// 생성할
																						// 수
																						// 없음
						}
					}

					FileOutputStream fos = new FileOutputStream(currentFile);
					byte data[] = new byte[1024];
					int count;
					// Copies the current entry in 1024-byte chunks until read returns -1 at the
					// end of that entry.
					while ((count = zinstream.read(data)) != -1) { // 파일 쓰기
						fos.write(data, 0, count);
					}
					zinstream.closeEntry();
					fos.close();
				}
				zinstream.close();
				// Reached only after all entries were written; an exception above skips it,
				// leaving no marker so the next start retries.
				FinishFileWrite();
			}
			else {
				throw new IOException("Invalid Unzip destination " + targetDirectory);
			}
		}
	}

	/**
	 * The launch of GlassBreaker is posted to mHandler in both branches, so finish and
	 * startActivity run on the handler's thread, not on the worker.
	 */
	public void initialize() {
		if (FinishFileRead() == 1) { // resources already extracted
			Thread loadingThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException ie) {
					}

					// Processing Done
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							finish();
							startActivity(new Intent(Intro.this, GlassBreaker.class));
						}
					});
				}
			});
			loadingThread.start();
		} else {
			// The dialog is kept so the posted runnable can dismiss it.
			mProgress = ProgressDialog.show(this, "", "Loading...", true, false);

			Thread loadingThread = new Thread(new Runnable() {
				@Override
				public void run() {
					if (FinishFileRead() == 0) {

						try {
							File targetDirectory = new File(mResourcePath);
							
							InputStream fin = getAssets().open(PackingResourceFileName);
							try {
								unzip(fin, targetDirectory);
							} finally {
								fin.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// Processing Done
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mProgress.dismiss();
							finish();
							startActivity(new Intent(Intro.this, GlassBreaker.class));
						}
					});
				}
			});
			loadingThread.start();
		}
	}

	/**
	 * Only the first call really checks space: it writes devuser.sav holding the byte 49 before
	 * measuring, and any later call that reads 49 back returns true at once. A missing or empty
	 * file makes the read throw, and the catch leaves bFirst false.
	 */
	private boolean CheckRemainStorage() {
        //저장소 확인
        
        // 1회 실시 후
        boolean bFirst = false;
        
        
        try{
	           	FileInputStream fis = openFileInput("devuser.sav");
	           	byte[] buffer = new byte[fis.available()];
	           	fis.read( buffer );
	           	fis.close();
	           	if( buffer[0] == 49 )
	           		bFirst = true;
	           	}
        catch( Exception e ){}
	           
       
       //최초 실행시 텍스트 파일 작성
       if( !bFirst )
       {
	       try{
	           byte pBuffer[] = { 49 };
        	   FileOutputStream fos = openFileOutput("devuser.sav",MODE_PRIVATE);
               fos.write( pBuffer );
               fos.close();
               }
           catch( Exception e ){}
        }

        
        File path = Environment.getDataDirectory();
        
        StatFs stat = new StatFs(path.getPath());
      
         
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Free space in whole megabytes; 50000 blocks of 4096 bytes give 204800000 bytes, which
        // integer division turns into 195.
        long size = availableBlocks*blockSize/1024/1024;
          
        if( bFirst )
        	Log.v("devuser","devuser.sav true");
        else
        	Log.v("devuser","devuser.sav false");
         
        
        //1회 실행 후 면제
        if( bFirst )
         return true;
       
         
        //저장소 확인
        if( size < RequiredStorageSize )
        { 
       		return false;
        }
        
        return true;
	}
	
	/**
	 * Minimum free space in megabytes that the first check requires.
	 */
	public static final int RequiredStorageSize = 180;
}
