package com.ralvivex.beginner.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.lesson.StudyPage;
import app.util.StorageUtil;
import app.util.UrlConfig;

import com.ralvivex.beginner.EngLearningBeginnerApp;
import com.ralvivex.beginner.R;

/**
 * Launcher. Offers the instruction video (download or skip) until it is downloaded or skipped,
 * then opens the home screen; opened from the menu ("Launching" false) it plays the video once it
 * is there.
 */
public class SplashActivity extends AppCompatActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		SharedPreferences prefs = getSharedPreferences("Splash", MODE_PRIVATE);
		if (prefs.getInt("Downloaded", 0) == 1 || prefs.getInt("Skipped", 0) == 1)
		{
			goOn();
			return;
		}

		new AlertDialog.Builder(this, R.style.MyDialogStyle)
				.setTitle("Instructions")
				.setMessage("Download the instruction video?")
				.setCancelable(false)
				.setPositiveButton("Download", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						download();
					}
				})
				.setNegativeButton("Skip", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						getSharedPreferences("Splash", MODE_PRIVATE).edit().putInt("Skipped", 1).apply();
						goOn();
					}
				})
				.show();
	}

	/**
	 * Fetches the video into the download folder through the lesson downloader's file copy. Only a
	 * complete download is recorded; a failed one is offered again next time.
	 */
	public void download()
	{
		final String url = StudyPage.INSTRUCTION_VIDEO_URL.replace(UrlConfig.getRule().from, UrlConfig.getRule().to);
		final String path = StorageUtil.getDownloadDir(this) + "/instruction.mp4";
		final EngLearningBeginnerApp.DownloadTask loader = ((EngLearningBeginnerApp) getApplication()).new DownloadTask(0);
		final AlertDialog progress = new AlertDialog.Builder(this, R.style.MyDialogStyle)
				.setMessage("Downloading...")
				.setCancelable(false)
				.show();

		new AsyncTask<Void, Void, Boolean>()
		{
			@Override
			public Boolean doInBackground(Void... params)
			{
				return loader.downloadFile(url, path);
			}

			@Override
			public void onPostExecute(Boolean downloaded)
			{
				progress.dismiss();
				if (downloaded)
				{
					getSharedPreferences("Splash", MODE_PRIVATE).edit().putInt("Downloaded", 1).apply();
				}
				goOn();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void goOn()
	{
		if (getIntent().getBooleanExtra("Launching", true))
		{
			startActivity(new Intent(this, MainActivity.class));
		}
		else if (getSharedPreferences("Splash", MODE_PRIVATE).getInt("Downloaded", 0) == 1)
		{
			startActivity(new Intent(this, VideoActivity.class));
		}
		finish();
	}
}
