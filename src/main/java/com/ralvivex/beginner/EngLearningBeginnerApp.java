/*
 * Runs app-wide setup at startup: it installs a 12 MiB HTTP response cache, registers the activity
 * lifecycle tracker, extends the http.agent system property, marks lessons 1 and 2 as prepared and
 * sets the lesson media URL rule. It also runs a background download for one lesson at a time.
 * startDownload creates a DownloadTask, which reads the lesson's media entries from the database,
 * copies each file into the cache and reports progress and the outcome to the attached
 * DownloadListener. A finished lesson is recorded as a "prepared_lNN" boolean in Prefs, which
 * isLessonPrepared reads back. The downloadTask field is the shared state: isDownloading is true
 * whenever it is non-null.
 */
package com.ralvivex.beginner;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.http.HttpResponseCache;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.util.DisplayMetrics;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import app.english.common.ActivityTracker;
import app.audio.lesson.DatabaseHelper;
import app.audio.lesson.CacheUtils;
import app.lesson.StudyPage;
import app.util.ConnectivityUtils;
import app.util.Prefs;
import app.util.UrlConfig;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralvivex.beginner.activity.LessonStartActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.CancellationException;

public class EngLearningBeginnerApp extends MultiDexApplication implements ComponentCallbacks2
{
	/**
	 * Set to true by onTrimMemory when the UI is hidden; nothing in this class sets it back to
	 * false.
	 */
	public static boolean lowMemory;
	/**
	 * Shared quiz counter; BookmarkActivity resets it to 0 when it opens lesson 1's quiz.
	 */
	public static int quizProgress;

	/**
	 * Fills a fresh DisplayMetrics from the activity's default display and returns its width in
	 * pixels; getScreenHeight does the same for the height.
	 */
	public static int getScreenWidth(Activity act)
	{
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int getScreenHeight(Activity act)
	{
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * Registered in onCreate before super.onCreate runs, and unregistered in onTerminate.
	 */
	public final ActivityTracker lifecycleTracker = new ActivityTracker();

	public FirebaseAnalytics analytics = null;

	/**
	 * Creates the instance on first use. The method is synchronized, so two first calls made at
	 * the same time cannot both assign the field.
	 */
	public synchronized FirebaseAnalytics getAnalytics()
	{
		if (analytics == null)
		{
			analytics = FirebaseAnalytics.getInstance(this);
		}
		return analytics;
	}

	/**
	 * The key uses a two-digit lesson number: lesson 3 gives "prepared_l03" and lesson 12 gives
	 * "prepared_l12". isLessonPrepared and onCreate use the same format.
	 */
	public void markLessonPrepared(int lessonNumber)
	{
		Prefs.putBoolean(getApplicationContext(), String.format(Locale.US, "prepared_l%02d", lessonNumber), true);
	}

	/**
	 * AsyncTask calls these from onPreExecute, onProgressUpdate and onPostExecute, which run on
	 * the main thread. In onProgress, total is the lesson's entry count and current is the number
	 * of entries handled so far.
	 */
	public interface DownloadListener
	{
		void onProgress(int total, int current);

		void onLessonReady(int lessonNumber);

		void onLessonFailed(String error, int lessonNumber);
	}

	// 백그라운드 다운로드 -------- start

	public DownloadTask downloadTask = null;

	/**
	 * Does nothing when no task exists. Passing null detaches the listener, which makes a
	 * successful task clear downloadTask and LessonStartActivity.downloadingLessonNumber instead
	 * of calling onLessonReady.
	 */
	public void setDownloadListener(DownloadListener listener)
	{
		if (downloadTask != null)
		{
			downloadTask.setListener(listener);
		}
	}

	@Override
	public void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);
		// Installs the secondary dex files before any class in them is loaded.
		MultiDex.install(this);
	}

	/**
	 * Any running task is cancelled before the field is replaced. AsyncTask skips onPostExecute
	 * for a cancelled task, so the old task cannot overwrite the new field. The new task has no
	 * listener, so callers attach one with setDownloadListener. THREAD_POOL_EXECUTOR runs it
	 * alongside other AsyncTasks rather than queued behind them.
	 */
	public void startDownload(int lessonNumber)
	{
		resetDownloadState();
		if (isDownloading())
		{
			cancelDownload();
		}
		resetPreparedCount();

		downloadTask = new DownloadTask(lessonNumber);
		downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public boolean isDownloading()
	{
		return downloadTask != null;
	}

	public void resetPreparedCount()
	{
		Prefs.getInt(getApplicationContext(), "prepared_count", 2);
	}

	/**
	 * Returns false when the key has never been written.
	 */
	public boolean isLessonPrepared(int lessonNumber)
	{
		return Prefs.getBoolean(getApplicationContext(), String.format(Locale.US, "prepared_l%02d", lessonNumber), false);
	}

	public void resetDownloadState()
	{
	}

	public void cancelDownload()
	{
		downloadTask.cancel(true);
	}

	/**
	 * Returns "SUCCESS", an error message, or null when an exception was caught. The String
	 * parameters passed to doInBackground are not read.
	 */
	public class DownloadTask extends AsyncTask<String, Integer, String>
	{
		public int lessonNumber;
		public DownloadListener listener;

		public DownloadTask(int number)
		{
			this.listener = null;
			this.lessonNumber = number;
		}

		public void setListener(DownloadListener listener)
		{
			this.listener = listener;
		}

		@Override
		public void onPreExecute()
		{
			super.onPreExecute();
			if (this.listener != null)
			{
				this.listener.onProgress(1, 0);
			}
		}

		@Override
		public void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
			if (this.listener != null)
			{
				this.listener.onProgress(values[0], values[1]);
			}
		}

		@Override
		public void onPostExecute(String result)
		{
			// A null result from a task that was not cancelled starts a fresh task for the same
			// lesson with the same listener. This happens again for every null result, with no
			// count or delay.
			super.onPostExecute(result);
			if (result == null)
			{
				if (!isCancelled())
				{
					downloadTask = new DownloadTask(this.lessonNumber);
					downloadTask.setListener(this.listener);
					downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
			else if (result.equals("SUCCESS"))
			{
				if (this.listener != null)
				{
					this.listener.onLessonReady(this.lessonNumber);
				}
				else
				{
					LessonStartActivity.downloadingLessonNumber = -1;
					downloadTask = null;
				}

				// The prepared flag is written only after onLessonReady has returned.
				markLessonPrepared(this.lessonNumber);
			}
			else
			{
				if (this.listener != null)
				{
					this.listener.onLessonFailed(result, this.lessonNumber);
				}
				downloadTask = null;
			}
		}

		@Override
		public String doInBackground(String... sUrl)
		{
			try
			{
				// Returns an error message without touching the database when there is no
				// connection.
				if (!ConnectivityUtils.isConnected(getApplicationContext()))
				{
					return "Please check your Internet connection.";
				}

				SQLiteDatabase db = DatabaseHelper.getInstance(getApplicationContext()).getReadableDatabase();
				StudyPage page = new StudyPage(this.lessonNumber);
				page.loadFromDatabase(db);
				// Example: lesson 5 gives the folder "l05". An entry in folder "l02" is skipped
				// when "prepared_l02" is true and its cache file exists, but it still counts
				// toward progress. Entries in the lesson's own folder are always downloaded again.
				String curFolder = String.format(Locale.US, "l%02d", this.lessonNumber);
				for (int i = 0; i < page.getCount(); i++)
				{
					StudyPage.MediaEntry item = page.getItem(i);
					// files already prepared for a lesson folder are not downloaded again
					if (item.getFolder() != null && !item.getFolder().equals(curFolder))
					{
						String folder = item.getFolder();
						if (Prefs.getBoolean(getApplicationContext(), "prepared_" + folder, false))
						{
							String filename = CacheUtils.getCachePath(getApplicationContext(), item.getName());
							if (new File(filename).exists())
							{
								publishProgress(page.getCount(), i + 1);
								continue;
							}
						}
					}
					if (!downloadFile(item.getPath(), CacheUtils.getCachePath(getApplicationContext(), item.getName())))
					{
						// The first failed file ends the whole lesson with a message naming its
						// folder and file.
						return "Downloading " + curFolder + "/" + item.getName() + " Failed.";
					}
					publishProgress(page.getCount(), i + 1);
				}
				return "SUCCESS";
			}
			catch (CancellationException e)
			{
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Returns true only after the whole response body has been copied to savePath. A non-200
		 * status, an exception or cancellation returns false. The copy uses 4096-byte chunks, and
		 * isCancelled is checked before each write.
		 */
		public final boolean downloadFile(String urlPath, String savePath)
		{
			try
			{
				URL url = new URL(urlPath);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				// Applies to connecting only: the connection attempt gives up after 2000 ms.
				connection.setConnectTimeout(2000);
				connection.connect();
				// expect HTTP 200 OK, so we don't mistakenly save error report
				// instead of the file
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				{
					throw new IOException();
				}

				// download the file
				File cachedir = new File(savePath);
				InputStream input = connection.getInputStream();
				OutputStream output = new FileOutputStream(cachedir);

				byte data[] = new byte[4096];
				int count;
				while ((count = input.read(data)) != -1)
				{
					if (isCancelled())
					{
						throw new CancellationException();
					}

					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
			}
			catch (CancellationException e)
			{
				return false;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
			return true;
		}

	}

	// 백그라운드 다운로드 -------- end

	@Override
	public void onCreate()
	{

		{
			// Uses the external cache directory, or internal storage when external storage is not
			// available.
			File dircache = getExternalCacheDir();
			if (dircache == null)
			{
				dircache = getCacheDir();
			}

			File cacheDir = new File(dircache, "cache");
			boolean installed = false;

			// On this path the cache is installed through reflection; if that throws, the direct
			// call below is tried. Once installed, the cache serves this process's
			// HttpURLConnection requests, including the ones made by downloadFile.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
			{
				long ocSize = 12 * 1024 * 1024;     // 12 MiB

				try
				{
					Class.forName("android.net.http.HttpResponseCache").getMethod("install", File.class, long.class).invoke(null, cacheDir, ocSize);
					installed = true;
				}
				catch (Throwable e)
				{
					installed = false;
				}
			}

			// fall back to a direct install when the reflective one has failed
			if (installed == false)
			{
				try
				{
					HttpResponseCache.install(cacheDir, 12L * 1024 * 1024);
				}
				catch (Throwable e)
				{
					e.printStackTrace();
				}
			}
		}
		super.registerActivityLifecycleCallbacks(lifecycleTracker);
		lifecycleTracker.initialize();
		super.onCreate();

		try
		{
			// Allows disk and network operations on the main thread.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.permitAll().penaltyLog().build());
		}
		catch (Throwable e)
		{

		}

		{
			// Example: the agent "A (B)" with version name "V" becomes "A (B;
			// androidx.multidexV)". An agent that does not end in ")" gets " (androidx.multidexV)"
			// appended. A null agent gives "androidx.multidexV Android". The version part stays
			// empty if the package lookup fails.
			String httpAgent = System.getProperty("http.agent");
            String httpAgentVersion = "";
			try
			{
				String pkgName = getPackageName();
				PackageInfo pkgInfo = getPackageManager().getPackageInfo(pkgName, PackageManager.GET_META_DATA);
				if (pkgInfo != null)
				{
					httpAgentVersion += pkgInfo.versionName;
				}
			}
			catch (Throwable e)
			{

			}

			System.setProperty("http.agent", httpAgent == null ? "androidx.multidex" + httpAgentVersion + " Android" : httpAgent.endsWith(")") ? httpAgent.substring(0, httpAgent.length() - 1) + "; " + "androidx.multidex" + httpAgentVersion + ")" : httpAgent + " (" + "androidx.multidex" + httpAgentVersion + ")");
		}

		try
		{
			// Forces AsyncTask's class to initialise here on the main thread, before any
			// background thread first uses it.
			Class.forName("android.os.AsyncTask");
		}
		catch (Throwable ignore)
		{

		}

		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

		{
			// Written on every start, so lessons 1 and 2 always report as prepared, and their
			// folders pass the prepared check in doInBackground.
			Prefs.putBoolean(this.getApplicationContext(), "prepared_l01", true);
			Prefs.putBoolean(this.getApplicationContext(), "prepared_l02", true);
		}

		{
			// Lesson media are fetched from this server root unless the "lessons.server" setting
			// names another one; StudyPage rewrites its base URLs through this rule.
			UrlConfig.rule.from = "https://www.lessons.example/apps/chobo/";
			// When the property is unset, both ends of the rule are the same root, so base URLs
			// stay unchanged.
			UrlConfig.rule.to = System.getProperty("lessons.server", UrlConfig.rule.from);
		}
	}

	@Override
	public void onTerminate()
	{
		super.unregisterActivityLifecycleCallbacks(this.lifecycleTracker);
		super.onTerminate();
	}

	@Override
	public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		// Only the UI-hidden level sets the flag; every other level leaves it as it is.
		if (level == TRIM_MEMORY_UI_HIDDEN)
		{
			lowMemory = true;
		}
	}
}
