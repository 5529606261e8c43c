/*
 * Splash screen that decides whether to replace the local route database before opening
 * MainActivity. It compares the version stored in the database with an online config parameter.
 * When the online version is larger, it deletes the database and downloads a zip whose entries are
 * written to the database path, showing progress in a dialog. Both paths end in doForward, which
 * opens MainActivity after SPLASH_TIME milliseconds and finishes this screen.
 */
package com.melrobex.szbus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Toast;

import com.melrobex.sql.MyDatabase;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class InitPage extends Activity {
	
	private static String DB_NAME = "suzhou";
	private static long SPLASH_TIME = 500;
	public static boolean flag;
	
	Handler mHandler;
	ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		MobclickAgent.updateOnlineConfig(this);
		final MyDatabase myDatabase = new MyDatabase(this);
		String dbVersion = myDatabase.getDBVersion();
		// getDBVersion must return an integer string; parseInt throws otherwise.
		int oldVersion = Integer.parseInt(dbVersion);
		
		String configParams = MobclickAgent.getConfigParams(this, "szdbversion");
		// A missing or non-numeric parameter leaves 0, which does not exceed a non-negative stored
		// version, so no download starts.
		int newVersion = 0;
		try {
			newVersion = Integer.parseInt(configParams);
		} catch (NumberFormatException e) {}
		
		if(newVersion > oldVersion) {
			// The old file is removed first so the unzipped data becomes the database at that
			// name.
			this.deleteDatabase(DB_NAME);
			new DownloadFile().execute("http://data.example/szbus/suzhou.zip");
		}else{
			doForward(SPLASH_TIME);
		}
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Finishing after starting MainActivity keeps Back from returning to the splash screen.
	 */
	private Runnable forwardRunnable = new Runnable() {

		public void run() {

			Intent i = new Intent();
			i.setClass(InitPage.this, MainActivity.class);
			InitPage.this.startActivity(i);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			InitPage.this.finish();
		}

	};	
	
	/**
	 * The Handler binds to the calling thread. Both callers, onCreate and onPostExecute, run on
	 * the main thread, so the runnable starts the activity there.
	 */
	public void doForward(long time) {
		Handler mHandler = new Handler();
		mHandler.postDelayed(forwardRunnable, time);
	}
	
	private class DownloadFile extends AsyncTask<String, Integer, Integer> {
		/**
		 * Set from Content-Length, which URLConnection reports as -1 when unknown. It is also the
		 * success value passed to onPostExecute.
		 */
		int fileLength = 0;
		
		@Override
		protected Integer doInBackground(String... sUrl) {
			ZipInputStream zis = null;
			FileOutputStream fout = null;
			try {
				URL url = new URL(sUrl[0]);
				URLConnection connection = url.openConnection();
				connection.connect();
				fileLength = connection.getContentLength();
				// mProgressDialog already exists here because onPreExecute runs before
				// doInBackground.
				mProgressDialog.setMax(fileLength);
				
				InputStream input = new BufferedInputStream(url.openStream());
				zis = new ZipInputStream(new BufferedInputStream(input));
				File path = InitPage.this.getDatabasePath(DB_NAME);
				ZipEntry ze;
				
				byte []data = new byte[1024];
				int count;
				
				long total = 0;
				// Every file entry is written to the same database path, so a later entry replaces
				// an earlier one. total counts decompressed bytes across all entries.
				while((ze = zis.getNextEntry()) != null) {
					if (ze.isDirectory()) {
						File fmd = new File(path.toString());
						fmd.mkdirs();
						continue;
					}
					fout = new FileOutputStream(path.toString());
					
					while((count=zis.read(data))!=-1) {
						total += count;
						
						fout.write(data, 0, count);
						
						publishProgress((int)total);
					}
					
					fout.close();
					zis.closeEntry();
				}
				zis.close();
			} catch(Exception e) {
				try {
					if(fout != null) fout.close();
					if(zis != null) zis.close();
				} catch(Exception ex) {}
				// A part written database is dropped, so the shipped one is opened again.
				InitPage.this.deleteDatabase(DB_NAME);
				return 0;
			}
			
			// 0 is reserved for failure, which onPostExecute reports with a toast.
			return fileLength;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(InitPage.this);
			mProgressDialog.setTitle("线路更新");
			mProgressDialog.setMessage("数据下载中...");
			// Not cancelable, so the user cannot dismiss the dialog while the database is being
			// replaced.
			mProgressDialog.setCancelable(false);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.show();
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			mProgressDialog.setProgress(progress[0]);
			// Once progress reaches fileLength, the message switches to the processing text.
			if(mProgressDialog.getProgress() == fileLength) {
				mProgressDialog.setMessage("数据处理中,请稍等...");
			}
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			mProgressDialog.setProgress(result);
			mProgressDialog.cancel();
			// Even after a failed update the app still moves on to MainActivity.
			if(result == 0) {
				Toast.makeText(InitPage.this, "线路更新失败，请稍后再试", Toast.LENGTH_LONG).show();
			}
			doForward(SPLASH_TIME);
		}
		
	}

}
