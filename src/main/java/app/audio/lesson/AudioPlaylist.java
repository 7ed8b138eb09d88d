/*
 * Plays a list of tracks, taken from asset file descriptors or from paths, one AudioPlayer at a
 * time, and reports a single progress fraction across the whole list. loadFiles and loadPaths
 * prepare each track once to record its length in seconds plus a 2 s gap, summing into
 * totalDuration. start and loadCurrent then create the player for currentIndex. When a track ends,
 * PlaylistPlayerListener starts a background thread that steps progress through the gap in ten 0.2
 * s ticks. It then loads the next track or calls onComplete on the UI thread. currentIndex,
 * paused, tickCount, threadRunning and progressThread are shared by the UI thread and that thread;
 * next, seekTo and stop end the gap thread by clearing threadRunning and interrupting it.
 */
package app.audio.lesson;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class AudioPlaylist {
    public interface PlaylistListener {
        void onProgress(float fraction);

        void onComplete();
    }

    /**
     * loadCurrent checks this list before filePaths, so it wins when both are set.
     */
    public ArrayList<AssetFileDescriptor> fileDescriptors = null;
    public ArrayList<String> filePaths = null;
    /**
     * Set from the list size by the loaders; compared with currentIndex to decide whether another
     * track follows.
     */
    public int trackCount = 0;
    public int currentIndex = 0;
    public AudioPlayer player;
    /**
     * Seconds: the sum of durations, each track's 2 s gap included.
     */
    public float totalDuration;
    /**
     * Rewritten by sumDurationUpTo on every fraction conversion; formatTime reads it.
     */
    public float elapsedTime;
    /**
     * Per-track seconds with the 2 s gap added, indexed like the track lists.
     */
    public ArrayList<Float> durations;
    /**
     * The gap thread advances its ticks only while this is false.
     */
    public boolean paused = true;
    /**
     * Gap steps taken, from 0 to 10; ten steps of 0.2 s cover the 2 s gap.
     */
    public int tickCount = 0;
    public boolean threadRunning = false;

    public PlaylistListener listener;


    /**
     * Bridges an AudioPlayer's callbacks to the playlist: the int overload maps the track position
     * to a whole-list fraction, and the float overload does nothing.
     */
    public class PlaylistPlayerListener implements AudioPlayer.PlayerListener {
        @Override
        public void onProgress(float fraction) {
        }

        @Override
        public void onProgress(int position, int duration) {
            try {
                // Milliseconds become seconds within the current track. For example, with
                // durations [32, 22], total 54, currentIndex 1 and position 5000: 32 + 5 = 37, and
                // 37 / 54 is about 0.685.
                float currentProgress = toFraction((float) position / 1000);
                if (listener != null) {
                    listener.onProgress(currentProgress);
                }
            } catch (NullPointerException e) {}
        }

        @Override
        public void onComplete() {
            // player 가 완료된 다음에는 progressBar 완료되기 전에는 실행되지 않도록
            float progressDuration = durations.get(currentIndex)-2;
            // Subtracting 2 removes the gap, so this reports the exact end of the track. For
            // example, 32 - 2 = 30 s into the track.
            float fract = toFraction(progressDuration);
            if (listener != null) {
                listener.onProgress(fract);
            }
            // The AudioPlayer already stopped itself before calling onComplete, so this repeat is
            // a no-op; clearing the field leaves isActive depending on threadRunning during the
            // gap.
            player.stop();
            player = null;

            // 2초 동안 progress -- 각각 0 부터 2 sec 보다 0.2 초 마다 증가
            tickCount = 0;
            threadRunning = true;
            progressThread = new Thread(progressTask);
            progressThread.start();
        }
    }



    /**
     * The activity is kept so the gap thread can post UI work through runOnUiThread.
     */
    public AudioPlaylist(Activity activity, PlaylistListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            while (threadRunning) {
                if (!paused) {
                    float duration = durations.get(currentIndex);
                    // The gap starts at the track's end and moves 0.2 s per tick. For example,
                    // with duration 32 and tickCount 3: 30 + 0.6 = 30.6 s.
                    final float fraction = toFraction(duration-2 + (tickCount)*0.2f);
                    if (listener != null) {
                        // fraction is final because the listener reads it later, on the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(fraction);
                            }
                        });
                    }
                    tickCount++;
                    // Ten ticks at a 200 ms sleep each make the 2 s gap.
                    if(tickCount == 10)
                    {
                        if (currentIndex < trackCount - 1) {
                            currentIndex++;
                            // loadCurrent builds an AudioPlayer, whose constructor makes a
                            // Handler, so it runs on the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadCurrent()) {
                                        paused = false;
                                    }else{
                                        paused = true;
                                    }
                                }
                            });
                        }
                        else
                        {
                            if (listener != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onComplete();
                                    }
                                });
                            }
                        }

                        // Ends the loop; the runnables posted above still run on the UI thread
                        // afterwards.
                        threadRunning = false;
                        // 쓰레드를 버립니다
                        progressThread= null;
                        break;
                    }
                }
                try {
                    // While paused, the loop keeps sleeping without ticking, so resume continues
                    // the gap from the same step.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // An interrupt from next, stop or seekTo lands here; the loop then sees
                    // threadRunning false and exits.
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * next, stop and seekTo read this to interrupt the gap thread; the thread also clears it
     * itself when it finishes.
     */
    public Thread progressThread = null;

    public Activity activity; // for run Player on UI Thread


    /**
     * Returns null when any track cannot be prepared. Only durations are loaded here, and nothing
     * plays until start().
     */
    public static AudioPlaylist create(ArrayList<AssetFileDescriptor> fds, Activity activity, PlaylistListener listener) {
        AudioPlaylist mp = null;
        try {
            mp = new AudioPlaylist(activity, listener);
            mp.loadFiles(fds);
            return mp;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Path counterpart of create; a failure returns null without printing the trace.
     */
    public static AudioPlaylist createFromPaths(ArrayList<String> paths, Activity activity, PlaylistListener listener) {
        AudioPlaylist mp = null;
        try {
            mp = new AudioPlaylist(activity, listener);
            mp.loadPaths(paths);
            return mp;
        } catch (Exception e) {
            return null;
        }
    }

    public static void pausePlaylist(AudioPlaylist mp) {
        if (mp != null) {
            mp.pause();
        }
    }

    public static void release(AudioPlaylist mp) {
        if (mp != null) {
            mp.stop();
        }
    }

    /**
     * True while a track plays or during the gap between tracks.
     */
    public boolean isActive() {
        return player != null || threadRunning;
    }

    /**
     * Prepares each track once on a separate MediaPlayer, released afterwards, to read its length.
     * Each stored duration is seconds plus the 2 s gap, e.g. 30000 ms -> 32.0.
     */
    public void loadFiles(ArrayList<AssetFileDescriptor> fds) throws IOException {
        int i = 0;
        MediaPlayer mp = null;
        try {
            paused = true;
            fileDescriptors = fds;
            trackCount = fileDescriptors.size();
            mp = new MediaPlayer();

            durations = new ArrayList<Float>();

            float sum = 0;
            float dur = 0;

            for (i = 0; i < fileDescriptors.size(); ++i) {
                AssetFileDescriptor fd = fileDescriptors.get(i);

                // The one probe player is reused, so it must be reset before each new data source.
                mp.reset();
                long offset = fd.getStartOffset();
                long length = fd.getLength();
                FileDescriptor innerFd = fd.getFileDescriptor();

                mp.setDataSource(innerFd, offset, length);
                mp.prepare();
                // getDuration is in milliseconds. For example, 30000 becomes 30.0 s.
                dur = mp.getDuration() / 1000f;
                dur = dur + 2;
                durations.add(dur);
                sum += dur;
            }
            totalDuration = sum;
        } catch (IOException e) {
            // On failure the listener is cleared, so the dropped playlist reports nothing;
            // durations keeps only the tracks read before the error.
            player = null;
            listener = null;
            throw e;
        } finally {
            // The probe player is released whether the loop succeeds or throws.
            if (mp != null) {
                mp.release();
            }
        }
    }


    /**
     * Path counterpart of loadFiles, with the same duration accounting and failure handling.
     */
    public void loadPaths(ArrayList<String> paths) throws IOException {

        int i = 0;
        MediaPlayer mp = null;
        try {
            paused = true;
            filePaths = paths;
            trackCount = filePaths.size();
            mp = new MediaPlayer();

            durations = new ArrayList<Float>();

            float sum = 0;
            float dur = 0;

            for (i = 0; i < filePaths.size(); ++i) {
                String path = filePaths.get(i);
                mp.reset();

                mp.setDataSource(path);
                mp.prepare();
                dur = mp.getDuration() / 1000f;
                dur = dur + 2;
                durations.add(dur);
                sum += dur;
            }
            totalDuration = sum;
        } catch (IOException e) {
            player = null;
            listener = null;
            throw e;
        } finally {
            if (mp != null) {
                mp.release();
            }
        }
    }


    /**
     * During the gap there is no player; only paused is set, which freezes the gap thread's ticks.
     */
    public void pause() {
        if (player != null) {
            player.pause();
        }
        paused = true;
    }

    /**
     * Skips ahead: ends the current track or gap, then plays the following track. From the last
     * track, it rewinds to index 0 and calls onComplete without playing.
     */
    public void next() {
        tickCount = 0;
        if (player != null) {
            player.stop();
            player = null;
        }

        if(threadRunning)
        {
            threadRunning = false;

            // 쓰레드를 버립니다
            // The gap thread may have just cleared the field itself.
            Thread thread = progressThread;
            if (thread != null) {
                // The interrupt wakes the thread from its 200 ms sleep so it sees threadRunning
                // false promptly.
                thread.interrupt();
            }
            progressThread= null;
        }

        if (currentIndex < trackCount - 1) {
            currentIndex++;
            // If the next track fails to load, the playlist stays paused at that index.
            if(loadCurrent())
                paused = false;
            else
                paused = true;
        } else {
            elapsedTime = 0f;
            paused = true;
            currentIndex = 0;
            if (listener != null) {
                listener.onComplete();
            }
        }
    }

    /**
     * Adds the full lengths, gaps included, of the tracks before currentIndex to beyond, and also
     * stores the sum in elapsedTime. For example, currentIndex 2, durations [32, 22, ...] and
     * beyond 5 give 59.
     */
    public float sumDurationUpTo(float beyond)
    {
        elapsedTime = 0f;
        for(int i=0;i<currentIndex;i++)
        {
            Float dur = durations.get(i);
            elapsedTime += dur;
        }
        elapsedTime += beyond;
        return elapsedTime;
    }

    public float toFraction(float beyond) {
        float duration = totalDuration;
        float ratio=0;
        float inc = sumDurationUpTo(beyond);

        // A zero total, as with no tracks loaded, gives 0 instead of dividing; otherwise the ratio
        // is clamped to [0, 1].
        if ( duration != 0) {
            //현재 재생되는 path본 부분까지 >  duration.
            ratio = Math.max(0, Math.min(1, inc/duration));
        }
        return ratio;
    }

    /**
     * Formats elapsed and total time as mm:ss/mm:ss. For example, elapsedTime 75.4 and
     * totalDuration 190.0 give "01:15/03:10".
     */
    public String formatTime() {
        int intTotalSecondsRest = (int) totalDuration;
        int mTotalMinutes = intTotalSecondsRest/60;
        int mTotalSeconds = intTotalSecondsRest % 60;

        float remainSeconds = elapsedTime;
        int mMinutes = (int)remainSeconds/60;
        int mSeconds = (int)remainSeconds % 60;
        return String.format(Locale.US, "%02d:%02d/%02d:%02d", mMinutes, mSeconds, mTotalMinutes, mTotalSeconds);
    }


    /**
     * Always restarts from the first track; returns false if that track cannot be played.
     */
    public boolean start()
    {
        currentIndex = 0;
        if(loadCurrent())
        {
            paused = false;
            return true;
        }
        else
        {
            paused = true;
            return false;
        }

    }

    /**
     * Assigns a new AudioPlayer for currentIndex to player; next and seekTo stop the previous one
     * first. Returns false when both lists are empty or the player cannot be created.
     */
    public final boolean loadCurrent() {
        if (fileDescriptors != null && fileDescriptors.size() > 0) {
            AssetFileDescriptor fd = fileDescriptors.get(currentIndex);
            player = AudioPlayer.create(
                    fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength(),
                    new PlaylistPlayerListener());
            return player != null;
        } else if(filePaths != null && filePaths.size() > 0) {
            player = AudioPlayer.create(
                    filePaths.get(currentIndex),
                    new PlaylistPlayerListener());
            return player != null;
        }
        return false;
    }

    public void resume() {
        if (player != null) {
            player.resume();
        }
        paused = false;
    }

    public void stop() {
        // Rewinds to the first track and ends playback and any gap thread; nothing plays until
        // start is called again.
        currentIndex = 0;
        paused = true;
        if (player != null) {
            player.stop();
            player = null;
        }
        if(threadRunning)
        {
            threadRunning = false;
            Thread thread = progressThread;
            if (thread != null) {
                thread.interrupt();
            }
        }
    }

    public int getCurrentIndex()
    {
        return currentIndex;
    }



    /**
     * Maps a percentage to the start of a track, not to a position inside one. For example,
     * percent 50 with trackCount 4 gives 0.5 * 3 = 1.5, so index 1, which plays from its
     * beginning.
     */
    public void seekTo(int percent)
    {
        tickCount = 0;
        if (player != null) {
            player.stop();
            player = null;
        }

        if(threadRunning)
        {
            threadRunning = false;

            // 쓰레드를 버립니다
            // The gap thread may have just cleared the field itself.
            Thread thread = progressThread;
            if (thread != null) {
                thread.interrupt();
            }
            progressThread= null;
        }
        float ratio = percent / 100f;
        float lastIndex = trackCount - 1;

        // 예를 들어 seekTo(100) 이면서 trackCount = 4 이면 currentIndex = 3
        currentIndex = (int) (ratio * lastIndex);

        if(loadCurrent())
            paused = false;
        else
            paused = true;
    }
}
