package app.audio.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class CacheUtilsTest
{
	private final Context app = RuntimeEnvironment.getApplication();

	/** A cached file is named by the MD5 (32 hex digits) of the trimmed name, under externalFilesDir/bigenner_cache. */
	@Test
	public void cacheFilesAreNamedByTheMd5OfTheTrimmedName() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String dir = app.getExternalFilesDir(null).getPath() + "/bigenner_cache";
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("l03_red.jpg".getBytes())));
		assertEquals(dir + "/" + md5, CacheUtils.getCachePath(app, " l03_red.jpg "));
		assertTrue(new File(dir).isDirectory());
		assertEquals("0cc175b9c0f1b6a831c399e269772661", CacheUtils.md5("a"));
	}

	/** Without mounted storage there is no cache folder, so a download into it fails. */
	@Test
	public void noCacheWithoutMountedStorage()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertNull(CacheUtils.getCacheDir(app));
		assertTrue(CacheUtils.getCachePath(app, "03.mp3").startsWith("null/"));
	}
}
