package app.audio.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.ralvivex.beginner.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioPlaylistTest
{
	private final List<Float> heard = new ArrayList<>();

	/** Three tracks, each {@code millis} long as the device's media player tells. */
	private AudioPlaylist playlist(int millis)
	{
		TestSupport.giveMediaDurations(millis);
		ArrayList<String> paths = new ArrayList<>();
		for (int i = 0; i < 3; i++)
		{
			paths.add("/sdcard/track" + i + ".mp3");
		}
		return AudioPlaylist.createFromPaths(paths, null, new AudioPlaylist.PlaylistListener()
		{
			@Override
			public void onProgress(float fraction)
			{
				heard.add(fraction);
			}

			@Override
			public void onComplete()
			{
			}
		});
	}

	/** Each track counts its length plus a 2 s gap; progress is the share of the whole list, within 0..1. */
	@Test
	public void progressIsTheShareOfTheWholeListWithGaps()
	{
		AudioPlaylist list = playlist(10000);
		assertEquals(36f, list.totalDuration, 1e-4f);
		list.seekTo(50);
		assertEquals(1, list.getCurrentIndex());
		assertEquals(0.5f, list.toFraction(6f), 1e-4f);
		heard.clear();
		list.new PlaylistPlayerListener().onProgress(3500, 10000);
		assertEquals((12 + 3.5f) / 36, heard.get(0), 1e-4f);
		list.seekTo(100);
		assertEquals(2, list.getCurrentIndex());
		assertEquals(1f, list.toFraction(20f), 0f);
		assertEquals(0f, list.toFraction(-30f), 0f);
		list.stop();
	}

	/** Elapsed of total, in whole minutes and seconds. */
	@Test
	public void formatTimeShowsElapsedOfTotal()
	{
		AudioPlaylist list = playlist(58000);
		assertEquals("00:00/03:00", list.formatTime());
		list.seekTo(100);
		list.sumDurationUpTo(5.7f);
		assertEquals("02:05/03:00", list.formatTime());
		list.stop();
	}

	/** The player that reads the tracks' lengths is released, for asset and for path lists. */
	@Test
	public void lengthProbesAreReleased() throws Exception
	{
		List<MediaPlayer> created = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
		TestSupport.giveMediaDurations(1000);
		ArrayList<AssetFileDescriptor> assets = new ArrayList<>();
		assets.add(RuntimeEnvironment.getApplication().getAssets().openFd("tada.wav"));
		AudioPlaylist.create(assets, null, null);
		playlist(1000);
		assertEquals(2, created.size());
		for (MediaPlayer probe : created)
		{
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(probe).getState());
		}
	}

	/** Once the last track and its gap are over, the list is no longer active, so Play starts it over. */
	@Test
	public void endedListIsNotActive()
	{
		TestSupport.giveMediaDurations(1000);
		ArrayList<String> paths = new ArrayList<>();
		paths.add("/sdcard/track.mp3");
		boolean[] complete = {false};
		AudioPlaylist list = AudioPlaylist.createFromPaths(paths, Robolectric.setupActivity(Activity.class),
				new AudioPlaylist.PlaylistListener()
				{
					@Override
					public void onProgress(float fraction)
					{
					}

					@Override
					public void onComplete()
					{
						complete[0] = true;
					}
				});
		assertTrue(list.start());
		assertTrue(list.isActive());
		TestSupport.waitUntil(() -> complete[0]);
		assertFalse(list.isActive());
	}
}
